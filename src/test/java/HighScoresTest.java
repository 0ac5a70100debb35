/*
 * Ends a 5000-point game through the pause menu's sair, reloads the saved record into an empty
 * table, and shows it under recordes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HighScoresTest {
   @Test
   public void aQualifyingScoreIsSavedLoadedBackAndShown() throws Exception {
      Emulator.toMainMenu(); // sound off
      GameEngine engine = Emulator.engine;
      Emulator.play();
      engine.score = 5000;
      // Back pauses the game. Three downs reach sair, then left picks sim and ok confirms, which
      // reaches the game-over state 3.
      Emulator.key(Emulator.BACK);
      for (int i = 0; i < 3; i++) {
         Emulator.key(Emulator.DOWN);
      }
      Emulator.key(Emulator.OK);
      Emulator.key(Emulator.LEFT);
      Emulator.key(Emulator.OK);
      assertEquals(3, engine.state);
      Emulator.key(Emulator.OK);
      assertEquals(1, engine.state);

      // The table is cleared and soundOn set to true, so loadScores must bring back both the score
      // and the sound-off setting saved with it.
      engine.highScores = new int[5];
      GameUtil.soundOn = true;
      engine.loadScores();
      assertEquals(5000, engine.highScores[0]);
      assertEquals(0, engine.highScores[1]);
      assertFalse(GameUtil.soundOn);

      Emulator.key(Emulator.DOWN); // recordes
      Emulator.key(Emulator.OK);
      assertEquals(1, engine.menuController.state);
      Emulator.key(Emulator.BACK);
      assertEquals(0, engine.menuController.state);
      assertEquals(1, engine.menuController.menuIndex);
   }
}
