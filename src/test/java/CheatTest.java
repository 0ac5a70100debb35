/*
 * Starts the game with a descriptor that sets Cheat-Enabled to 1, so that the 9 key in play raises
 * the level.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest {
   @Test
   public void nineRaisesTheLevelWhenTheDescriptorEnablesIt() throws Exception {
      Emulator.toMainMenu("--propertiesjad", Emulator.descriptor("Cheat-Enabled: 1\n"));
      Emulator.play();
      Emulator.key('9');
      Emulator.waitFor("level 2", () -> Emulator.engine.level == 2);
      // Once the level has risen, the timer reads zero.
      assertEquals(0, Emulator.engine.timer);
   }
}
