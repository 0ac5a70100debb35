/*
 * From the first of the five main-menu items, up wraps to index 4, and down from there wraps back
 * to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
   @Test
   public void upAndDownMoveAndWrapOverTheFiveItems() throws Exception {
      Emulator.toMainMenu();
      MenuScreen menu = Emulator.engine.menuController;
      Emulator.key(Emulator.UP);
      assertEquals(4, menu.menuIndex);
      Emulator.key(Emulator.DOWN);
      assertEquals(0, menu.menuIndex);
      Emulator.key(Emulator.DOWN);
      assertEquals(1, menu.menuIndex);
   }
}
