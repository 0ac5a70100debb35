/*
 * Opens the options from the third main-menu item with sound off. It checks that back discards a
 * picked liga, while ok applies it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
   @Test
   public void okAppliesTheChoiceAndBackDropsIt() throws Exception {
      Emulator.toMainMenu(); // sound off
      MenuScreen menu = Emulator.engine.menuController;
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.OK);
      assertEquals(2, menu.state);
      Emulator.key(Emulator.LEFT); // liga
      Emulator.key(Emulator.BACK);
      assertEquals(0, menu.state);
      assertEquals(2, menu.menuIndex);
      assertFalse(GameUtil.soundOn);

      // Ok on the third item, still selected, reopens the options. Left picks liga again and ok
      // applies it, which returns to the menu.
      Emulator.key(Emulator.OK);
      Emulator.key(Emulator.LEFT);
      Emulator.key(Emulator.OK);
      assertEquals(0, menu.state);
      assertTrue(GameUtil.soundOn);
   }
}
