import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CheatTest {
   @Test
   public void nineRaisesTheLevelWhenTheDescriptorEnablesIt() throws Exception {
      File jad = File.createTempFile("bricks", ".jad");
      jad.deleteOnExit();
      Files.write(jad.toPath(), "Cheat-Enabled: 1\n".getBytes("UTF-8"));
      Emulator.toMainMenu("--propertiesjad", jad.getPath());
      Emulator.play();
      Emulator.key('9');
      Emulator.waitFor("level 2", () -> Emulator.engine.level == 2);
      assertEquals(0, Emulator.engine.timer);
   }
}
