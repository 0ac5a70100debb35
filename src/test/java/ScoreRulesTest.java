/*
 * Tests GameEngine's high-score merge and its record storage on an engine built here. The test
 * calls that engine's setState, update, saveScores and loadScores itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreRulesTest {
   private static GameEngine engine;

   @BeforeClass
   public static void startTheEmulator() throws Exception {
      Emulator.start();
      engine = new GameEngine(Emulator.midlet, AppContext.display);
   }

   /** Ends a game with the score, as the game-over screen merges it (twice updated). */
   private static int[] merge(int score, int[] table) {
      engine.highScores = table;
      engine.score = score;
      engine.setState(3);
      engine.update();
      engine.update();
      return engine.highScores;
   }

   @Test
   public void aScoreEntersOnceBelowTheEntriesItDoesNotBeat() {
      // 35 goes below 40 and pushes 30 and 20 down, so 10 drops off. A tie with 35 goes after the
      // existing 35. 5 beats no entry and leaves the table as it was.
      assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, merge(35, new int[] { 50, 40, 30, 20, 10 }));
      assertArrayEquals(new int[] { 50, 40, 35, 35, 30 }, merge(35, new int[] { 50, 40, 35, 30, 20 }));
      assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, merge(5, new int[] { 50, 40, 30, 20, 10 }));
   }

   @Test
   public void theRecordHoldsFiveIntsAndTheSoundSettingAndAMissingStoreGivesTheDefaults() throws Exception {
      engine.highScores = new int[] { 9, 8, 7, 6, 5 };
      GameUtil.soundOn = false;
      // Saving twice must still leave a single record, so the second save replaces record 1
      // instead of adding another.
      engine.saveScores();
      engine.saveScores();
      RecordStore store = RecordStore.openRecordStore("PBRecords", false);
      assertEquals(1, store.getNumRecords());
      // The 21 bytes are five 4-byte ints plus one byte for the boolean, as DataInputStream reads
      // them below.
      assertEquals(21, store.getRecordSize(1));
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      for (int i = 9; i >= 5; i--) {
         assertEquals(i, in.readInt());
      }
      assertFalse(in.readBoolean());
      store.closeRecordStore();

      RecordStore.deleteRecordStore("PBRecords");
      // With the store deleted, loading gives an all-zero table and turns sound on.
      engine.loadScores();
      assertArrayEquals(new int[5], engine.highScores);
      assertTrue(GameUtil.soundOn);
   }
}
