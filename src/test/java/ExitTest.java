/*
 * Drives the exit question from the main menu's third item. Back opens it, não returns to that
 * same item, and sim saves the scores record and then ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
   @Test
   public void naoReturnsToTheMenuItemAndSimEndsTheMidletAfterSaving() throws Exception {
      Emulator.toMainMenu();
      GameEngine engine = Emulator.engine;
      MenuScreen menu = engine.menuController;
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.BACK);
      assertEquals(6, menu.state);
      Emulator.key(Emulator.OK); // não
      assertEquals(0, menu.state);
      assertEquals(2, menu.menuIndex);

      // The store is deleted first, so the 21-byte record read back below can only come from this
      // exit's save.
      RecordStore.deleteRecordStore("PBRecords");
      Emulator.key(Emulator.BACK);
      Emulator.key(Emulator.LEFT); // sim
      Emulator.key(Emulator.OK);
      assertEquals(6, engine.state);
      Emulator.waitFor("the MIDlet to be destroyed", () -> Emulator.get(Emulator.midlet, "engine") == null);
      assertFalse(engine.running);
      RecordStore store = RecordStore.openRecordStore("PBRecords", false);
      assertEquals(21, store.getRecordSize(1));
   }
}
