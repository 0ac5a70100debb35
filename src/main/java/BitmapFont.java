/*
 * Draws text with a proportional bitmap font whose glyphs sit in one image, packed in rows 11
 * pixels high. The constructor loads the image and a .cfo metrics stream. From these, load()
 * derives each glyph's width and image position, plus a table of extra characters outside the
 * contiguous code range. measure() and both draw methods map each character to a glyph index the
 * same way, through getCharAdvance() or drawChar(), and advance by glyph width plus spacing. When
 * bold is set, drawString() and drawWrapped() draw twice, one pixel apart, with spacing raised by
 * one for the call.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
   /**
    * drawString() reads these as bit flags: ALIGN_CENTER sets bit 1 and ALIGN_RIGHT sets bit 2,
    * while ALIGN_LEFT (0) sets neither.
    */
   public int ALIGN_LEFT;
   public int ALIGN_CENTER;
   public int ALIGN_RIGHT;
   /**
    * Characters for the glyphs after the contiguous range, in file order; entry j uses glyph
    * glyphCount - extraChars.length + j.
    */
   private char[] extraChars;
   private int[] charWidths;
   /**
    * Source position of each glyph in fontImage, filled by load(); charY is the row number times
    * 11.
    */
   private short[] charX;
   private short[] charY;
   private Image fontImage;
   /**
    * Wrap and newline count from the last drawWrapped() pass; totalLines keeps the first nonzero
    * count.
    */
   private int lineCount;
   private int totalLines;
   private int glyphCount;
   /**
    * Extra pixels after every glyph; drawString() and drawWrapped() raise it by one while bold and
    * restore it afterwards.
    */
   private int spacing;
   private int firstChar;
   private int lastChar;
   private int defaultWidth;
   private boolean shadow;
   private boolean bold;
   
   public BitmapFont(String name, int color) {
      this.ALIGN_LEFT = 0;
      this.ALIGN_CENTER = 1;
      this.ALIGN_RIGHT = 2;

      this.lineCount = 0;
      this.totalLines = 0;

      this.spacing = 1;
      this.firstChar = 32;
      this.lastChar = 127;
      this.defaultWidth = 0;

      this.shadow = false;
      this.bold = false;

      this.load(name, true, color);
      // The metrics store the range 32 below character codes, so this shift makes a character map
      // to glyph ch - firstChar for codes from firstChar up to lastChar + 31. Example: stored
      // values 0 and 95 cover codes 32 to 126 on glyphs 0 to 94.
      this.firstChar += 32;
   }

   private void load(String name, boolean paletteSwap, int paletteColor) {
      try {
         if (paletteSwap) {
            PaletteImageLoader palLoad = new PaletteImageLoader("/" + name + ".png");
            // The image goes through PaletteImageLoader with a two-entry palette whose second
            // entry is the caller's color; the other branch loads the PNG unchanged.
            palLoad.setPalette(new int[] { 9175175, paletteColor });
            this.fontImage = palLoad.getImage();
         } else {
            this.fontImage = Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
         }

         InputStream metaStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".cfo").toString());

         // Header layout: an ignored byte, first and last stored code, glyph count, another
         // ignored byte, then the width used for unmapped characters. Each read() returns one
         // unsigned byte, so every value is 0 to 255.
         metaStream.read();
         this.firstChar = metaStream.read();
         this.lastChar = metaStream.read();
         this.glyphCount = metaStream.read();
         metaStream.read();
         this.defaultWidth = metaStream.read();

         this.charWidths = new int[this.glyphCount];
         this.charX = new short[this.glyphCount];
         this.charY = new short[this.glyphCount];

         // Glyphs are packed left to right, and one that would pass the image's right edge starts
         // a new row 11 pixels lower. Example: with a 100 pixel image and x at 96, a 6 pixel glyph
         // goes to x 0 of the next row.
         int x = 0;
         for (int y = 0,j = 0; j < charWidths.length; ++j) {
            charWidths[j] = metaStream.read();
            if (x + charWidths[j] > fontImage.getWidth()) {
               x = 0;
               ++y;
            }
            charX[j] = (short)x;
            charY[j] = (short)(y * 11);
            x += charWidths[j];
         }

         // Computed before the constructor's shift, so both values are raw. Glyphs past lastChar -
         // firstChar belong to extra characters, whose codes follow the widths as single
         // ISO-8859-1 bytes.
         this.extraChars = new char[this.glyphCount - this.lastChar + this.firstChar];

         byte[] byArr = new byte[this.extraChars.length];
         for (int j = 0; j < extraChars.length; ++j) {
            byArr[j] = (byte)metaStream.read();
         }

         String str = new String(byArr, "ISO-8859-1");

         for (int j = 0; j < extraChars.length; ++j) {
            extraChars[j] = str.charAt(j);
         }

         metaStream.close();
      } catch (Exception e) {
      }
   }
   /**
    * Sums getCharAdvance(), so the result includes spacing after the last character too. Example:
    * widths 5 and 6 with spacing 1 give 13.
    */
   public int measure(String text) {
      int width = 0;
      for (int i = 0; i < text.length(); ++i) {
         width += getCharAdvance(text.charAt(i));
      }

      return width;
   }
   /**
    * Codes inside the contiguous range map by subtraction, and others are searched linearly in
    * extraChars. A character with no match advances by defaultWidth plus spacing.
    */
   private int getCharAdvance(char ch) {
      int idx = -1;
      if (ch <= firstChar-1 || ch >= lastChar + 32) {
         for (int j = 0; j < extraChars.length; ++j) {
            if (ch == extraChars[j]) {
               idx = glyphCount - extraChars.length + j;
               break;
            }
         }
      } else {
         idx = ch - this.firstChar;
      }
      int width = idx >= 0 ? this.charWidths[idx] : this.defaultWidth;
      return width + this.spacing;
   }
   public int measure(StringBuffer sb) {
      int len = 0;
      for (int i = 0; i < sb.length(); ++i) {
         len += getCharAdvance(sb.charAt(i));
      }
      return len;
   }
   /**
    * Draws one glyph with its top-left at x, y. It returns the glyph index, which the caller uses
    * to pick the advance width, or -1 when nothing maps and nothing is drawn.
    */
   private int drawChar(Graphics g, char ch, int x, int y) {
      int idx = -1;
   if (ch <= firstChar-1 || ch >= lastChar + 32) {
      for (int j = 0; j < extraChars.length; ++j) {
         if (ch == extraChars[j]) {
            idx = glyphCount - extraChars.length + j;
            break;
         }
      }
   } else {
      idx = ch - this.firstChar;
   }
   // Five accented letters that are not in the font are composed from two fixed glyph indices: a
   // mark drawn offset above or below, then the base glyph at x, y. Returning the base index makes
   // the caller advance by the base glyph's width.
   if (idx < 0) {
      /* Custom Accents Chars */
      String strCh = String.valueOf(ch);
      if (strCh.equals("\u00e3")){
         int cX = g.getClipX();
         int cY = g.getClipY();
         int cWidth = g.getClipWidth();
         int cHeight = g.getClipHeight();
         // Only this case clips the mark, to a 6 by 5 box one pixel right of x, and it restores
         // the saved clip before drawing the base.
         g.setClip(x + 1, y, 6, 5);
         GameUtil.drawClipped(g, this.fontImage, charX[93], charY[93], charWidths[93], 11, 0, x,
         y - 4, 0x0);
         g.setClip(cX, cY, cWidth, cHeight);
         GameUtil.drawClipped(g, this.fontImage, charX[64], charY[64], charWidths[64], 11, 0, x,
            y, 0x0);
         return 64;
      }
      if (strCh.equals("\u00f5")){
         int cX = g.getClipX();
         int cY = g.getClipY();
         int cWidth = g.getClipWidth();
         int cHeight = g.getClipHeight();
         GameUtil.drawClipped(g, this.fontImage, charX[93], charY[93], charWidths[93], 11, 0, x,
         y - 4, 0x0);
         GameUtil.drawClipped(g, this.fontImage, charX[78], charY[78], charWidths[78], 11, 0, x,
            y, 0x0);
         return 78;
      }
      if (strCh.equals("\u00ed")){
         int cX = g.getClipX();
         int cY = g.getClipY();
         int cWidth = g.getClipWidth();
         int cHeight = g.getClipHeight();
         GameUtil.drawClipped(g, this.fontImage, charX[6], charY[6], charWidths[6], 11, 0, x+1,
         y - 2, 0x0);
         GameUtil.drawClipped(g, this.fontImage, charX[72], charY[72], charWidths[72], 11, 0, x,
            y, 0x0);
         return 72;
      }
      if (strCh.equals("\u00e7")){
         int cX = g.getClipX();
         int cY = g.getClipY();
         int cWidth = g.getClipWidth();
         int cHeight = g.getClipHeight();
         GameUtil.drawClipped(g, this.fontImage, charX[6], charY[6], charWidths[6], 11, 0, x+2,
         y + 7, 0x0);
         GameUtil.drawClipped(g, this.fontImage, charX[66], charY[66], charWidths[66], 11, 0, x,
            y, 0x0);
         return 66;
      }
      if (strCh.equals("\u00ea")){
         int cX = g.getClipX();
         int cY = g.getClipY();
         int cWidth = g.getClipWidth();
         int cHeight = g.getClipHeight();
         GameUtil.drawClipped(g, this.fontImage, charX[61], charY[61], charWidths[61], 11, 0, x,
         y - 3, 0x0);
         GameUtil.drawClipped(g, this.fontImage, charX[68], charY[68], charWidths[68], 11, 0, x,
            y, 0x0);
         return 68;
      }


      return idx;
   }
   // The top five rows are drawn one pixel to the right and the next five at x; the eleventh row
   // lies outside both clips. Restoring the saved clip keeps later drawing from being cut to this
   // glyph.
   if (shadow) {
      int cX = g.getClipX();
      int cY = g.getClipY();
      int cWidth = g.getClipWidth();
      int cHeight = g.getClipHeight();

      // top pixels, shifted one pixel right
      g.setClip(x + 1, y, this.charWidths[idx], 5);
      GameUtil.drawClipped(g, this.fontImage, charX[idx], charY[idx], charWidths[idx], 11, 0, x + 1,
            y, 0x0);

      // bottom pixels
      g.setClip(x, y + 5, this.charWidths[idx], 5);
      GameUtil.drawClipped(g, this.fontImage, charX[idx], charY[idx], charWidths[idx], 11, 0, x,
            y, 0x0);

      // restore the original clip
      g.setClip(cX, cY, cWidth, cHeight);

   } else {
      GameUtil.drawClipped(g, this.fontImage, charX[idx], charY[idx], charWidths[idx], 11, 0, x, y, 0x0);
   }
   return idx;
   }
   /**
    * Draws sb on one row with glyph tops at y, shifting the start left by the measured width for
    * centre or right alignment. Example: a measure of 40 centred on x 100 starts at 80.
    */
   public void drawString(Graphics g, StringBuffer sb, int x, int y, int align) {
      int xPos = 0;
      int startX = x;
      int len = sb.length();
      int savedSpacing = this.spacing;
      int passCount;
      int pass;
      if (bold) {
         passCount = 2;
         ++this.spacing;
      } else {
         passCount = 1;
      }
      // Bit 1 centres on x and bit 2 ends the text at x; other align values draw from x. The
      // measure includes the bold spacing.
      if ((align & 1) != 0) {
         startX -= this.measure(sb) / 2;
      } else if ((align & 2) != 0) {
         startX -= this.measure(sb);
      }
      // Because startX takes each pass's shifted start, the second bold pass begins one pixel
      // right of the first and thickens every stroke.
      for (pass = 0; pass < passCount; ++pass) {
         xPos = startX + pass;
         startX = xPos;
         for (int i = 0; i < len; ++i) {
            int idx = this.drawChar(g, sb.charAt(i), xPos, y);
            if (idx < 0) {
               xPos += this.defaultWidth + this.spacing;
            } else {
               xPos += this.charWidths[idx] + this.spacing;
            }
         }
      }
      this.spacing = savedSpacing;
   }
   // w is the right edge (absolute x) at which lines wrap
   public void drawWrapped(Graphics g, StringBuffer sb, int x, int y, int w) {
      // Lays text out from x, y and returns to x, 11 pixels lower, for each newline or wrap; each
      // such move increments lineCount.
      int xPos = 0;
      int startX = x;
      int startY = y;
      int len = 0;
      int len2 = sb.length();
      int savedSpacing = this.spacing;
      int passCount;
      if (bold) {
         passCount = 2;
         ++this.spacing;
      } else {
         passCount = 1;
      }
      for (int pass = 0; pass < passCount; ++pass) {
         this.lineCount = 0;
         xPos = startX + pass;
         startX = xPos;
         int yPos = startY;
         for (int i = 0; i < len2; ++i) {
            char ch = sb.charAt(i);
            if (ch == '\n') {
               xPos = startX;
               yPos += 11;
               ++this.lineCount;
            } else if (xPos != startX || ch != ' ') {
               int idx = this.drawChar(g, ch, xPos, yPos);
               if (idx < 0) {
                  xPos += this.defaultWidth + this.spacing;
               } else {
                  xPos += this.charWidths[idx] + this.spacing;
               }
            }
            if (ch == ' ') {
               // wrap before the next word if it would not fit
               int len3 = xPos;
               int newLen = 1;
               // Looks ahead at most nine characters and stops at the next space (j = 20 ends the
               // loop), so a longer word is judged on its first nine. Example: at xPos 90 with w
               // 100, a following word with advances 6, 6 and 5 reaches 107 and wraps.
               for (int j = newLen; j < 10; ++j) {
                  if (i + j < len2) {
                     if (sb.charAt(i + j) != ' ') {
                        len3 += this.getCharAdvance(sb.charAt(i + j));
                     } else {
                        j = 20;
                     }
                  }
               }
               if (w <= len3) {
                  xPos = startX;
                  yPos += 11;
                  ++this.lineCount;
               }
            }
            // A word that still overruns w is broken after the character that crossed it.
            if (xPos > w) {
               xPos = startX;
               yPos += 11;
               ++this.lineCount;
            }
         }
         // totalLines is written only while it is zero, so it keeps the first nonzero count from
         // any call.
         if (totalLines == 0) {
            totalLines = lineCount;
         }
      }
      this.spacing = savedSpacing;
   }
}
