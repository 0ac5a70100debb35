/*
 * Waits through the intro, then checks the menu state, that both fonts are loaded with the light
 * one current, and that the game screen is shown on the Display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
   @Test
   public void theIntroEndsInTheMenuWithTheFontsLoaded() throws Exception {
      Emulator.toSoundQuestion();
      assertEquals(1, Emulator.engine.state);
      assertNotNull(Emulator.screen.lightFont);
      assertNotNull(Emulator.screen.darkFont);
      assertEquals(Emulator.screen.lightFont, Emulator.screen.currentFont);
      assertEquals(Emulator.screen, AppContext.display.getCurrent());
      // 'a' is 5 px wide plus 1 px of spacing.
      assertEquals(6, Emulator.screen.lightFont.measure("a"));
   }
}
