/*
 * Tests EvaluationManager against a key file at init/evaluation, which is deleted after each test.
 * main must write that file, and reading it back must give the same text as a new Evaluation.
 * checkIfValid must refuse a missing key, a corrupt key and an expired key, each with its own
 * titled dialog.
 */
package lordano.utils;

import static lordano.utils.DialogDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class EvaluationManagerTest
{
   private final File key = new File(System.getProperty("user.dir"), "init/evaluation");

   @After
   public void removeKey()
   {
      key.delete();
   }

   @Test
   public void mainWritesTheKeyAndReadsItBack()
   {
      EvaluationManager.main(new String[0]);
      assertTrue(key.exists());
      assertEquals(new Evaluation().toString(), new EvaluationManager().getEvaluation().toString());
   }

   @Test
   public void checkIfValidRefusesAMissingCorruptOrExpiredKey() throws Exception
   {
      // Three OK answers, one for each refusing call below; their titles are checked in order at
      // the end.
      DialogDriver d = DialogDriver.drive(click("OK"), click("OK"), click("OK"));
      assertFalse(new EvaluationManager().checkIfValid());
      // Three arbitrary bytes stand in place of a readable key to produce the read-problem dialog.
      Files.write(key.toPath(), new byte[] {1, 2, 3});
      assertFalse(new EvaluationManager().checkIfValid());
      // A freshly saved initial evaluation is expected to be refused with the "Evaluation Expired"
      // dialog.
      new EvaluationManager().saveInitEvaluation();
      assertFalse(new EvaluationManager().checkIfValid());
      d.finish();
      assertEquals(Arrays.asList("Evaluation key is not found", "Problem Reading Evaluation Key",
                                 "Evaluation Expired"), d.titles);
   }
}
