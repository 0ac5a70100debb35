/*
 * At the first sound question, left selects liga and right selects desl. Ok with liga turns sound
 * on and leaves the main menu on its first item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundQuestionTest {
   @Test
   public void leftAndRightPickAndOkAppliesTheSoundSetting() throws Exception {
      Emulator.toSoundQuestion();
      Emulator.key(Emulator.LEFT);
      // soundSelection only holds the pick, and soundOn changes only when ok is pressed.
      assertTrue("liga", GameUtil.soundSelection);
      Emulator.key(Emulator.RIGHT);
      assertFalse("desl.", GameUtil.soundSelection);
      Emulator.key(Emulator.LEFT);
      Emulator.key(Emulator.OK);
      assertTrue(GameUtil.soundOn);
      assertEquals(0, Emulator.engine.menuController.state);
      assertEquals(0, Emulator.engine.menuController.menuIndex);
   }
}
