/*
 * Fills the three spawn cells on the top row so that the next spawn fails, then checks that the
 * game's score is the only entry in the high-score table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
   @Test
   public void aGameWhoseSpawnCellsAreFullEndsWithItsScoreInTheTable() throws Exception {
      Emulator.toMainMenu();
      BrickBoard board = Emulator.play();
      // Holds the spawn back while the cells and the score are set.
      board.lastMoveTime = Long.MAX_VALUE / 2;
      for (int column = 3; column <= 5; column++) {
         board.grid[column][0].type = 9;
      }
      Emulator.engine.score = 4321;
      board.lastMoveTime = 0;
      Emulator.waitFor("game over", () -> Emulator.engine.state == 3);
      Emulator.waitFor("the score in the table", () -> Emulator.engine.highScores[0] == 4321);
      assertEquals(0, Emulator.engine.highScores[1]);
   }
}
