/*
 * Walks the pause menu's four items in order. Continuar resumes with the score and piece kept, som
 * toggles sound on each ok, and ajuda opens help pages that back leaves. Sair asks first, then
 * ends the game with its score in the table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
   @Test
   public void backPausesAndTheMenuResumesTogglesSoundShowsHelpAndQuits() throws Exception {
      Emulator.toMainMenu();
      GameEngine engine = Emulator.engine;
      BrickBoard board = Emulator.play();
      Emulator.waitFor("a piece", () -> board.current != null);
      short type = board.current.type;
      engine.score = 777;
      Emulator.key(Emulator.BACK);
      assertEquals(4, engine.state);
      Emulator.key(Emulator.OK); // continuar
      assertEquals(2, engine.state);
      assertEquals(777, engine.score);
      assertEquals(type, board.current.type);

      Emulator.key(Emulator.BACK);
      // toMainMenu leaves sound off, so the first ok turns it on and the second turns it off
      // again.
      Emulator.key(Emulator.DOWN); // som
      Emulator.key(Emulator.OK);
      assertTrue(GameUtil.soundOn);
      Emulator.key(Emulator.OK);
      assertFalse(GameUtil.soundOn);

      Emulator.key(Emulator.DOWN); // ajuda
      Emulator.key(Emulator.OK);
      assertEquals(5, engine.state);
      Emulator.key(Emulator.DOWN);
      assertEquals(1, engine.menuController.optionIndex);
      Emulator.key(Emulator.BACK);
      assertEquals(4, engine.state);

      Emulator.key(Emulator.DOWN); // sair
      Emulator.key(Emulator.OK);
      // State 45 is the question shown before sair ends the game.
      assertEquals(45, engine.state);
      Emulator.key(Emulator.LEFT); // sim
      Emulator.key(Emulator.OK);
      assertEquals(3, engine.state);
      Emulator.waitFor("the score in the table", () -> engine.highScores[0] == 777);
   }
}
