/*
 * Opens ajuda from the fourth main-menu item and sobre from the fifth. It checks that paging stops
 * at the first and last page of each, that back returns to the item, and that sobre shows the
 * descriptor's MIDlet-Version.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAndAboutTest {
   @Test
   public void ajudaAndSobrePageWithinTheirBoundsAndSobreCarriesTheVersion() throws Exception {
      Emulator.toMainMenu("--propertiesjad", Emulator.descriptor("MIDlet-Version: 7.7.7\n"));
      MenuScreen menu = Emulator.engine.menuController;
      for (int i = 0; i < 3; i++) {
         Emulator.key(Emulator.DOWN);
      }
      Emulator.key(Emulator.OK);
      assertEquals(3, menu.state);
      // Up on the first page stays at 0, and five downs stop at the last page, 4.
      Emulator.key(Emulator.UP);
      assertEquals(0, menu.optionIndex);
      for (int i = 0; i < 5; i++) {
         Emulator.key(Emulator.DOWN);
      }
      assertEquals(4, menu.optionIndex);
      Emulator.key(Emulator.BACK);
      assertEquals(3, menu.menuIndex);

      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.OK);
      assertEquals(4, menu.state);
      // In sobre, three downs stop at page 2.
      for (int i = 0; i < 3; i++) {
         Emulator.key(Emulator.DOWN);
      }
      assertEquals(2, menu.optionIndex);
      Emulator.key(Emulator.UP);
      assertEquals(1, menu.optionIndex);
      assertTrue(menu.aboutLines[2].toString().indexOf("7.7.7") >= 0);
      Emulator.key(Emulator.BACK);
      assertEquals(4, menu.menuIndex);
   }
}
