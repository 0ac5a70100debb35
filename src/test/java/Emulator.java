import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the bricks game as MicroEmulator's headless host does and drives it with keys, as a
 * player would. The emulator and the MIDlet are static: one start per JVM (surefire forks a new
 * JVM per test class).
 */
final class Emulator {
   // Key codes as GameScreen maps them: the soft keys are -1 (ok) and -4 (back).
   static final int OK = -1, BACK = -4, UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';

   static LegoBricksMIDlet midlet;
   static GameEngine engine;
   static GameScreen screen;

   static void start(String... extra) throws Exception {
      String[] args = new String[5 + extra.length];
      String[] base = { "--rms", "memory", "--appclassloader", "system", "LegoBricksMIDlet" };
      System.arraycopy(base, 0, args, 0, 5);
      System.arraycopy(extra, 0, args, 5, extra.length);
      System.setProperty("java.awt.headless", "true");
      Headless.main(args);
      waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof LegoBricksMIDlet
            && get(MIDletBridge.getCurrentMIDlet(), "engine") != null);
      midlet = (LegoBricksMIDlet) MIDletBridge.getCurrentMIDlet();
      engine = (GameEngine) get(midlet, "engine");
      screen = engine.gameView;
   }

   /** Writes a descriptor of the given lines, for --propertiesjad. */
   static String descriptor(String lines) throws IOException {
      File jad = File.createTempFile("bricks", ".jad");
      jad.deleteOnExit();
      Files.write(jad.toPath(), lines.getBytes("UTF-8"));
      return jad.getPath();
   }

   /** Starts the game and waits through the intro to the first sound question. */
   static void toSoundQuestion(String... extra) throws Exception {
      start(extra);
      waitFor("the sound question after the intro", () -> engine.state == 1 && engine.menuController.state == 5);
   }

   /** Answers the sound question with its default, "desl.", and waits for the main menu. */
   static void toMainMenu(String... extra) throws Exception {
      toSoundQuestion(extra);
      key(OK);
      waitFor("the main menu", () -> engine.menuController.state == 0);
   }

   /** Chooses "jogar partida" and waits for play. */
   static BrickBoard play() throws Exception {
      key(OK);
      waitFor("play", () -> engine.state == 2);
      return (BrickBoard) get(engine, "board");
   }

   /** Presses and releases a key, then waits until the loop has taken it. */
   static void key(int code) {
      screen.keyPressed(code);
      screen.keyReleased(code);
      waitFor("the key " + code + " to be taken", () -> !engine.keyHandled && GameEngine.lastKeyCode == 0);
      // The main menu moves only on a key that differs from the one of the frame before.
      if (engine.state == 1) {
         waitFor("a frame without a key", () -> ((Integer) get(engine.menuController, "lastKey")) == 0);
      }
   }

   static void waitFor(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 90000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   static Object get(Object target, String name) {
      try {
         Field field = target.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(target);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }
}
