/*
 * Connects the MIDP lifecycle to the game. The first startApp() builds and starts the GameEngine
 * and shows its view, and later calls only refresh AppContext.display. pauseApp() just sets a
 * flag, which resumeGame() clears after resuming the engine. Both exit paths flush storage and
 * save scores before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LegoBricksMIDlet extends MIDlet {
   private Display display;
   private GameEngine engine;
   public boolean paused;
   private boolean started;

   public static boolean debugMode;
   private boolean soundOn;

   public LegoBricksMIDlet() {
      this.started = false;
      this.soundOn = true;
   }

   public void startApp() {
      AppContext.display = Display.getDisplay(this);
      // startApp() runs again after a pause, so the engine is created only once.
      if (this.started == true) {
         // Already initialized
         return;
      }

      this.started = true;
      this.display = Display.getDisplay(this);
      this.engine = new GameEngine(this, this.display);
      this.engine.start();
      this.display.setCurrent(this.engine.gameView);
      this.paused = false;
   }
   public void resumeGame() {
      this.engine.resume();
      this.paused = false;
   }

   public void pauseApp() {
      this.paused = true;
   }

   public void destroyApp(boolean flag) {
      GameStorage.flush();
      this.engine.saveScores();
      this.engine = null;
      this.notifyDestroyed(); 
   }
   public void exitGame() {
      this.engine.soundPlayer.stop();
      this.engine.running = false;
      this.destroyApp(false);
   }
}
