import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** GameUtil's key state on its own: no MIDlet runs here, so no game loop shares it. */
public class KeyRulesTest {
   @Test
   public void aSoftKeyOrAPendingActionAddsOnlyItsOwnBitsForOneFrame() {
      GameScreen.leftSoftKeyDown = true;
      GameUtil.setKeyState(0);
      assertEquals(6, GameUtil.keyState);
      GameScreen.pendingActionB = true;
      GameUtil.setKeyState(0);
      assertEquals(5, GameUtil.keyState);
      assertFalse(GameScreen.pendingActionB);
      GameUtil.setKeyState(0);
      assertEquals(0, GameUtil.keyState);
   }
}
