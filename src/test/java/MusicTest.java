/*
 * Starts the MIDlet without the system class-loader option, answers the sound question with liga,
 * and checks that a music player starts and that hiding the screen releases it. Every game object
 * is held as Object and read by field or method name. A cast to this test's own GameEngine or
 * MenuScreen types would not match classes loaded by another loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game finds /lego2.mid only through the emulator's own MIDlet class loader, so this starts
 * the MIDlet there and reaches its classes by reflection.
 */
public class MusicTest {
   @Test
   public void withSoundOnTheMusicPlaysAndHidingStopsIt() throws Exception {
      Headless.main(new String[] { "--rms", "memory", "LegoBricksMIDlet" });
      Emulator.waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null
            && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("LegoBricksMIDlet")
            && Emulator.get(MIDletBridge.getCurrentMIDlet(), "engine") != null);
      Object engine = Emulator.get(MIDletBridge.getCurrentMIDlet(), "engine");
      Object menu = Emulator.get(engine, "menuController");
      Object screen = Emulator.get(engine, "gameView");
      Object music = Emulator.get(engine, "soundPlayer");
      // state is read as a Byte, so the menu's state and menuIndex fields are bytes. State 5 is
      // the sound question, the same state Emulator waits for.
      Emulator.waitFor("the sound question", () -> ((Byte) Emulator.get(menu, "state")) == 5);
      Method pressed = screen.getClass().getMethod("keyPressed", int.class);
      pressed.invoke(screen, Emulator.LEFT); // liga
      Emulator.waitFor("liga", () -> ((Byte) Emulator.get(menu, "menuIndex")) == 1);
      pressed.invoke(screen, Emulator.OK);
      Emulator.waitFor("the music", () -> Emulator.get(music, "player") != null
            && ((Player) Emulator.get(music, "player")).getState() == Player.STARTED);
      // 400 is the value of Player.STARTED.
      assertEquals(400, ((Player) Emulator.get(music, "player")).getState());

      screen.getClass().getMethod("hideNotify").invoke(screen);
      // Hiding sets the player field to null rather than leaving a stopped player there.
      assertNull(Emulator.get(music, "player"));
   }
}
