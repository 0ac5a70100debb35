/*
 * Plays a looping background MIDI resource while bit 0 of soundEnabled is set. play() restarts an
 * existing Player or builds a new one from /lego2.mid through createPlayer(). stop() releases and
 * clears the Player, so the next play() creates a fresh one.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
   public int soundEnabled = 1;
   private Player player;

   public void play() {
      if ((soundEnabled & 1) == 0) {
         return;
      }
      try {
         if (player != null) {
            // An existing player is resumed rather than recreated.
            if (player.getState() != Player.STARTED)
               player.start();
            return;
         }
         this.stop();
         player = createPlayer("/lego2.mid");
         if (player != null) {
            // A loop count of -1 repeats indefinitely; realize and prefetch acquire resources
            // before start.
            player.setLoopCount(-1);
            player.realize();
            player.prefetch();
            player.start();
         }
      } catch (Exception e) {
         // Closing and clearing the player on failure lets the next play() build a new one.
         if (player != null)
            player.close();
         player = null;
      }
   }

   public void stop() {
      if (this.player != null) {
         try {
            player.stop();
         } catch (Exception ex) {
         }
         player.deallocate();
         player.close();
         player = null;
      }
   }

   private Player createPlayer(String name) {
      // name.getClass() is String's class, so the absolute path resolves from the resource root.
      // The stream is closed here only if player creation fails.
      InputStream is = name.getClass().getResourceAsStream(name);
      if (is != null) {
         Player p = null;
         try {
            p = Manager.createPlayer(is, "audio/midi");
         } catch (Exception e) {
            p = null;
            try {
               is.close();
            } catch (Exception ex) {
            }
         }
         return p;
      }
      return null;
   }
}
