import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.Test;

public class InterruptionTest {
   @Test
   public void hidingStopsTheLoopShowingPausesAndAMenuMoveEndsThePause() throws Exception {
      Emulator.toMainMenu();
      GameEngine engine = Emulator.engine;
      BrickBoard board = Emulator.play();
      Emulator.waitFor("a piece", () -> board.current != null);
      Emulator.screen.hideNotify();
      assertFalse((Boolean) Emulator.get(engine, "needsUpdate"));
      // Hidden, the loop spins; once it has run long enough to be compiled, showing must still
      // reach it.
      ThreadMXBean threads = ManagementFactory.getThreadMXBean();
      long spun = threads.getThreadCpuTime(engine.thread.getId()) + 500000000L;
      Emulator.waitFor("the hidden loop to spin", () -> threads.getThreadCpuTime(engine.thread.getId()) > spun);
      Emulator.screen.showNotify();
      assertEquals(4, engine.state);
      // The loop runs again: the pause menu takes keys.
      Emulator.key(Emulator.DOWN);

      Emulator.midlet.pauseApp();
      assertTrue(Emulator.midlet.paused);
      Emulator.key(Emulator.DOWN);
      assertFalse(Emulator.midlet.paused);
   }
}
