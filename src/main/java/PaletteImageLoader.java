import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads an indexed-colour PNG resource and writes new colours over the first entries of its
 * palette before the image is decoded, so that one font strip can be drawn in several colours.
 */
public class PaletteImageLoader {
   private byte[] data;
   private static int[] crcTable;

   public PaletteImageLoader(String name) throws IOException {
      InputStream in = this.getClass().getResourceAsStream(name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int count;
      while ((count = in.read(buffer)) > 0) {
         out.write(buffer, 0, count);
      }
      in.close();
      this.data = out.toByteArray();
   }

   /**
    * Colours are 0xRRGGBB and replace palette entries 0, 1, ... in order. The PLTE chunk's CRC is
    * computed again, since the decoder refuses a chunk whose CRC does not match.
    */
   public void setPalette(int[] colors) {
      // Chunks follow the 8-byte signature: length, type, data, CRC of type and data.
      int pos = 8;
      while (pos + 8 <= this.data.length) {
         int length = readInt(pos);
         if (this.data[pos + 4] == 'P' && this.data[pos + 5] == 'L' && this.data[pos + 6] == 'T' && this.data[pos + 7] == 'E') {
            for (int i = 0; i < colors.length && i * 3 < length; ++i) {
               this.data[pos + 8 + i * 3] = (byte)(colors[i] >> 16);
               this.data[pos + 9 + i * 3] = (byte)(colors[i] >> 8);
               this.data[pos + 10 + i * 3] = (byte)colors[i];
            }
            int crc = crc32(pos + 4, length + 4);
            for (int i = 0; i < 4; ++i) {
               this.data[pos + 8 + length + i] = (byte)(crc >> (24 - 8 * i));
            }
            return;
         }
         pos += 12 + length;
      }
   }

   public Image getImage() {
      return Image.createImage(this.data, 0, this.data.length);
   }

   private int readInt(int pos) {
      return (this.data[pos] & 0xff) << 24 | (this.data[pos + 1] & 0xff) << 16 | (this.data[pos + 2] & 0xff) << 8 | (this.data[pos + 3] & 0xff);
   }

   // CRC-32 as PNG defines it (polynomial 0xEDB88320); CLDC has no java.util.zip.
   private int crc32(int offset, int length) {
      if (crcTable == null) {
         int[] table = new int[256];
         for (int n = 0; n < 256; ++n) {
            int c = n;
            for (int k = 0; k < 8; ++k) {
               c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            table[n] = c;
         }
         crcTable = table;
      }
      int crc = 0xFFFFFFFF;
      for (int i = offset; i < offset + length; ++i) {
         crc = crcTable[(crc ^ this.data[i]) & 0xff] ^ (crc >>> 8);
      }
      return crc ^ 0xFFFFFFFF;
   }
}
