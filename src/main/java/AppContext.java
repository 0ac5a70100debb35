import javax.microedition.lcdui.Display;

/**
 * Holds the MIDlet's Display, refreshed by LegoBricksMIDlet.startApp on every start.
 */
public class AppContext {
   public static Display display;
}
