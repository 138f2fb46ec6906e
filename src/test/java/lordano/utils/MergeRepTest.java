/*
 * Tests merging of a zip repository. setUp writes a config entry, a target zip with entries a and
 * b and an update zip with b, c and d, each entry holding its zip's name plus its own. After a
 * commit, the target must hold the update's new entries and keep its own copy of b. A rollback or
 * a broken source leaves the target byte for byte as it was, and no extra file may stay in the
 * folder. tearDown removes every file in the folder, the folder and the config.
 */
package lordano.utils;

import static lordano.utils.DialogDriver.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import lordano.core.Store.RepositoryMerge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MergeRepTest
{
   private final File config = new File("init", "TFConfig.properties");
   private final File dir = new File("merge_rep");
   private final File target = new File(dir, "stacks.zip");
   private final File update = new File(dir, "update_flm.zip");

   @Before
   public void setUp() throws Exception
   {
      // The two values match the folder and the target file name used by these tests.
      Files.write(config.toPath(), "22=merge_rep\n23=stacks.zip\n".getBytes());
      dir.mkdir();
      zip(target, "a", "b");
      zip(update, "b", "c", "d");
   }

   @After
   public void tearDown()
   {
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
      config.delete();
   }

   /** Each entry holds its zip's name and its own, so a kept entry shows where it came from. */
   private static void zip(File f, String... names) throws Exception
   {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
      for (String n : names)
      {
         out.putNextEntry(new ZipEntry(n));
         // Content is the zip name followed by the entry name, for example "stacks.zipb".
         out.write((f.getName() + n).getBytes());
      }
      out.close();
   }

   private static Map<String,String> entries(File f) throws Exception
   {
      Map<String,String> m = new TreeMap<String,String>();
      ZipFile z = new ZipFile(f);
      for (ZipEntry e : Collections.list(z.entries()))
      {
         // TreeMap sorts the entry names, so keySet prints as a stable list such as "[a, b, c,
         // d]".
         m.put(e.getName(), new String(z.getInputStream(e).readAllBytes()));
      }
      z.close();
      return m;
   }

   private DialogDriver merge(String results) throws Exception
   {
      // Two Yes answers, then the given answer to the results question (Yes commits, No rolls
      // back), then OK on the last message.
      DialogDriver d = DialogDriver.drive(click("Yes"), click("Yes"), click(results), click("OK"));
      Handler.instance().MergeRep(1);
      d.finish();
      return d;
   }

   @Test
   public void commitAddsNewItemsWithInfoIcon() throws Exception
   {
      DialogDriver d = merge("Yes");
      Map<String,String> after = entries(target);
      assertEquals("[a, b, c, d]", after.keySet().toString());
      // b was in both zips; the target's own content is kept.
      assertEquals("stacks.zipb", after.get("b"));
      assertEquals("update_flm.zipc", after.get("c"));
      assertEquals(Arrays.asList("Merge Repository Info", "Source Selection", "Successful copy",
                                 "Merge Results"), d.titles);
      assertEquals(JOptionPane.INFORMATION_MESSAGE, (int)d.types.get(3));
      // Only the target and update zips remain, so no staged copy is left behind.
      assertEquals(2, dir.list().length);
   }

   @Test
   public void rollbackLeavesTargetAndNoStagedFile() throws Exception
   {
      byte[] before = Files.readAllBytes(target.toPath());
      merge("No");
      assertArrayEquals(before, Files.readAllBytes(target.toPath()));
      assertEquals(2, dir.list().length);
   }

   @Test
   public void brokenSourceCopiesNothing() throws Exception
   {
      byte[] before = Files.readAllBytes(target.toPath());
      Files.write(update.toPath(), "not a zip".getBytes());
      ArrayList copied = new ArrayList();
      RepositoryMerge merge = new RepositoryMerge(1);
      merge.mergeRepositories("stacks.zip", update, copied);
      assertTrue(copied.isEmpty());
      // With nothing copied, commitChanges returns false and the target bytes stay unchanged.
      assertFalse(merge.commitChanges(true));
      assertArrayEquals(before, Files.readAllBytes(target.toPath()));
      assertEquals(2, dir.list().length);
   }

   @Test
   public void missingTargetGetsAllAndNothingNewStagesNothing() throws Exception
   {
      File created = new File(dir, "new.zip");
      ArrayList copied = new ArrayList();
      RepositoryMerge merge = new RepositoryMerge(0);
      // The target does not exist yet, so every entry of the update is copied.
      merge.mergeRepositories(created.getName(), update, copied);
      assertEquals("[b, c, d]", copied.toString());
      assertTrue(merge.commitChanges(true));
      assertEquals("[b, c, d]", entries(created).keySet().toString());
      copied.clear();
      // Merging the same update again into the now complete target copies nothing, and the folder
      // keeps just three files with no staged copy.
      merge.mergeRepositories(created.getName(), update, copied);
      assertTrue(copied.isEmpty());
      assertEquals(3, dir.list().length);
   }
}
