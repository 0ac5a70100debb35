import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** BrickBoard on its own engine, driven one tick or one fall at a time. */
public class BoardRulesTest {
   private static final long NEVER = Long.MAX_VALUE / 2;
   private static GameEngine engine;
   private BrickBoard board;

   @BeforeClass
   public static void startTheEmulator() throws Exception {
      Emulator.start();
      engine = new GameEngine(Emulator.midlet, AppContext.display);
   }

   @Before
   public void newBoard() {
      board = new BrickBoard();
      board.initBoard();
      engine.score = 0;
   }

   private void put(int column, int row, int type, int flags) {
      board.grid[column][row].type = (short) type;
      board.grid[column][row].height = (short) flags;
   }

   private void queue(int first, int second, int third) {
      board.queueType1[0] = (short) first;
      board.queueType2[0] = (short) second;
      board.queueType3[0] = (short) third;
      board.queueFlag1[0] = board.queueFlag2[0] = board.queueFlag3[0] = 0;
   }

   private void update(long tick, long move, int key) {
      board.lastTickTime = tick;
      board.lastMoveTime = move;
      board.update(engine, key);
   }

   /** One tick and one fall: the piece falls a row, or the next one spawns. */
   private void drop() {
      engine.gameView.redrawAll = false;
      update(0, 0, 0);
   }

   private void key(int code) {
      update(NEVER, NEVER, code);
   }

   /** Ticks, with the board being redrawn, until every brick has settled and every run cleared. */
   private void settle() {
      for (int i = 0; i < 20; i++) {
         engine.gameView.redrawAll = true;
         update(0, NEVER, 0);
      }
   }

   private void assertRow(int row, int type) {
      for (int column = 0; column < 8; column++) {
         assertEquals("column " + column, type, board.grid[column][row].type);
      }
   }

   @Test
   public void runsOfThreeClearAcrossAndDownAndARunOfTwoStays() {
      put(0, 13, 2, 0);
      put(1, 13, 2, 0);
      put(2, 12, 2, 0); // falls in beside the two
      put(5, 13, 1, 0);
      put(5, 12, 1, 0);
      put(5, 10, 1, 0); // falls onto the two
      put(7, 13, 3, 0);
      put(6, 12, 3, 0); // falls in beside one
      settle();
      for (int column = 0; column < 3; column++) {
         assertEquals(10, board.grid[column][13].type);
      }
      for (int row = 11; row < 14; row++) {
         assertEquals(10, board.grid[5][row].type);
      }
      assertEquals(3, board.grid[6][13].type);
      assertEquals(3, board.grid[7][13].type);
      assertEquals(60, engine.score);
   }

   @Test
   public void wallsAndOccupiedCellsStopASlideOrARotation() {
      queue(0, 1, 2);
      drop();
      assertEquals(3, board.current.column);
      key(100); // the pivot is on the top row
      assertEquals(5, board.pieceThird.column);
      put(6, 0, 3, 0);
      key(104);
      assertEquals(3, board.current.column);
      for (int i = 0; i < 4; i++) {
         key(103);
      }
      assertEquals(0, board.current.column); // the wall
      assertEquals(2, board.pieceThird.column);

      drop();
      put(1, 0, 3, 0); // above the pivot
      key(100);
      assertEquals(2, board.pieceThird.column);
      put(1, 0, 10, 0);
      key(100);
      assertEquals(1, board.current.column);
      assertEquals(1, board.pieceThird.column);
      key(103);
      key(100); // back across needs the pivot off the wall
      assertEquals(0, board.current.column);
      assertEquals(0, board.pieceThird.column);
   }

   @Test
   public void aBrickSlidOntoAnotherChecksItsOwnRow() {
      put(0, 13, 3, 0);
      put(1, 13, 1, 0);
      put(2, 13, 2, 0);
      put(0, 12, 0, 0);
      put(1, 12, 0, 0);
      queue(0, 1, 2);
      drop();
      while (board.current.row < 12) {
         drop();
      }
      key(103); // the first brick now sits on (2, 13), beside the two of its colour
      drop();
      settle();
      assertEquals(30, engine.score);
      for (int column = 0; column < 3; column++) {
         assertEquals(10, board.grid[column][12].type);
      }
      assertEquals(2, board.grid[2][13].type);
   }

   @Test
   public void aBombSweepsItsRowOrItsColumn() {
      put(0, 13, 2, 8); // row bomb
      put(1, 13, 2, 0);
      put(2, 12, 2, 0);
      put(6, 13, 1, 0);
      put(7, 13, 3, 0);
      settle();
      assertRow(13, 10);
      assertEquals(30 + 200, engine.score);

      engine.score = 0;
      put(4, 13, 0, 0);
      put(4, 12, 0, 16); // column bomb
      put(4, 10, 0, 0);
      put(4, 5, 9, 0); // garbage high in the column
      settle();
      for (int row = 0; row < 14; row++) {
         assertEquals(10, board.grid[4][row].type);
      }
      assertEquals(30 + 100, engine.score);
   }

   @Test
   public void theSpecialPieceLeavesAGarbageRowThatClearsOnTheSixthStack() {
      board.queueType1[0] = 8;
      drop();
      assertEquals(8, board.current.type);
      assertNull(board.pieceSecond);
      for (int i = 0; i < 14 && board.current != null; i++) {
         drop();
      }
      assertRow(13, 9);
      for (int spawn = 1; spawn <= 5; spawn++) {
         queue(0, 1, 2);
         drop();
         assertNotNull(board.current);
         assertEquals(9, board.grid[0][13].type);
         // Takes the new stack off the board so that the next one can spawn.
         put(3, 0, 10, 0);
         put(4, 0, 10, 0);
         put(5, 0, 10, 0);
         board.current = board.pieceSecond = board.pieceThird = null;
      }
      drop();
      assertRow(13, 10);
      assertEquals(800, engine.score);
   }
}
