/**
 * Called by LegoBricksMIDlet.destroyApp before the scores are saved. GameEngine writes scores and
 * the sound setting straight to the record store, so no write is ever pending here.
 */
public class GameStorage {
   public static void flush() {
   }
}
