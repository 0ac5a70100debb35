/*
 * Checks PaletteImageLoader's palette rewrite on a small image, and checks BitmapFont's measuring
 * and drawing against the shipped font metrics.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontRulesTest {
   @BeforeClass
   public static void startTheEmulator() throws Exception {
      Emulator.start();
   }

   @Test
   public void theFirstPaletteEntriesTakeTheNewColoursAndTheImageDecodes() throws Exception {
      // A 2x1 image of the test's own: palette red, green; pixels 0, 1.
      PaletteImageLoader loader = new PaletteImageLoader("/two_colours.png");
      // One colour replaces palette entry 0 alone, so entry 1 keeps its green, and the recomputed
      // PLTE CRC lets the image decode.
      loader.setPalette(new int[] { 0x123456 });
      Image image = loader.getImage();
      int[] rgb = new int[2];
      image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
      assertEquals(0xff123456, rgb[0]);
      assertEquals(0xff00ff00, rgb[1]);
   }

   @Test
   public void measureAddsSpacingAndGivesSpacesAndAccentsTheDefaultWidth() {
      // The shipped metrics: '!' to '~' 5 px wide, 4 px for the rest, 1 px of spacing.
      BitmapFont font = new BitmapFont("font", 0xffffff);
      // Each character adds its own width plus 1 px of spacing. '!' and '~' are 6 each, giving 12.
      // 'a b' is 6 + 5 + 6 = 17. 'nã' is 6 + 5 = 11.
      assertEquals(12, font.measure("!~"));
      assertEquals(17, font.measure("a b"));
      assertEquals(11, font.measure("n\u00e3"));
      assertEquals(17, font.measure(new StringBuffer("a b")));
   }

   @Test
   public void anAccentedLetterLeavesTheClipAsItWas() {
      BitmapFont font = new BitmapFont("font", 0xffffff);
      Graphics g = Image.createImage(40, 20).getGraphics();
      // Drawing an accented letter must leave the clip at the whole 40 by 20 image.
      font.drawString(g, new StringBuffer("n\u00e3o"), 0, 5, 0);
      assertEquals(40, g.getClipWidth());
      assertEquals(20, g.getClipHeight());
   }
}
