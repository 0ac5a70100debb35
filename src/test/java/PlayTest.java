import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PlayTest {
   @Test
   public void piecesSpawnFromTheQueueMoveRotateLandAndClear() throws Exception {
      Emulator.toMainMenu();
      BrickBoard board = Emulator.play();
      // Holds the first spawn back while the queue's front is set to three bricks of colour 1.
      board.lastMoveTime = Long.MAX_VALUE / 2;
      assertNull(board.current);
      board.queueType1[0] = board.queueType2[0] = board.queueType3[0] = 1;
      board.queueFlag1[0] = board.queueFlag2[0] = board.queueFlag3[0] = 0;
      short next = board.queueType1[1];
      board.lastMoveTime = 0;
      Emulator.waitFor("a piece", () -> board.current != null);
      assertEquals(1, board.current.type);
      assertEquals(3, board.current.column);
      assertEquals(5, board.pieceThird.column);
      assertEquals(next, board.queueType1[0]);

      Emulator.key(Emulator.LEFT);
      assertEquals(2, board.current.column);
      assertEquals(4, board.pieceThird.column);
      Emulator.waitFor("the piece to fall a row", () -> board.pieceSecond != null && board.pieceSecond.row > 0);
      Emulator.key(Emulator.FIRE);
      assertEquals(3, board.current.column);
      assertEquals(3, board.pieceThird.column);

      // Held down, 8 drops the piece every frame; the column of three lands and clears.
      Emulator.screen.keyPressed(Emulator.DOWN);
      Emulator.waitFor("a score", () -> Emulator.engine.score > 0);
      Emulator.screen.keyReleased(Emulator.DOWN);
      Emulator.waitFor("the column to clear", () -> board.grid[3][11].type == 10 && board.grid[3][12].type == 10
            && board.grid[3][13].type == 10);
      assertEquals(30, Emulator.engine.score);

      // Without Cheat-Enabled in the descriptor, 9 does nothing.
      Emulator.key('9');
      assertEquals(1, Emulator.engine.level);
   }
}
