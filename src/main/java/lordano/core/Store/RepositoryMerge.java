package lordano.core.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

/**
 * Merges the items of an update repository (a zip file) into a repository of the same folder.
 * The merge is staged in a new zip file beside the target and only commitChanges replaces the
 * target with it.
 */
public class RepositoryMerge
{
   private static Category m_cat = Category.getInstance("lordano.core.Store.RepositoryMerge");
   private String m_type;
   private File   m_target;
   private File   m_staged;

   /**
    * Type 1 is the film-stack repository and any other value the material repository.
    */
   public RepositoryMerge(int type)
   {
      m_type = (type == 1) ? "Filmstack" : "Material";
   }

   /**
    * Stages a copy of the target holding all its entries plus each source entry whose name the
    * target lacks, and adds each such name to copied. Nothing is staged and nothing is added when
    * a repository cannot be read or no item is new; a missing target counts as an empty one.
    */
   public void mergeRepositories(String targetName, File source, ArrayList copied)
   {
      // Drops a copy staged by an earlier merge and never committed, so its file is not left
      // behind.
      commitChanges(false);
      // The target is looked up in the source's folder, so targetName is a plain file name.
      m_target = new File(source.getAbsoluteFile().getParentFile(),targetName);
      ArrayList<String> added = new ArrayList<String>();
      ZipFile src = null;
      ZipFile tgt = null;
      ZipOutputStream out = null;
      boolean done = false;
      try
      {
         src = new ZipFile(source);
         if (m_target.exists())
         {
            tgt = new ZipFile(m_target);
         }
         // Staged in the target's folder, so commitChanges moves it within one folder.
         m_staged = File.createTempFile("merge_",".zip",m_target.getParentFile());
         out = new ZipOutputStream(new FileOutputStream(m_staged));
         HashSet<String> names = new HashSet<String>();
         if (tgt != null)
         {
            // Target entries go first, so on a name clash the target's entry is kept and the
            // source's is skipped.
            copyEntries(tgt,out,names,null);
         }
         // Only source entries are recorded in added; a name repeated inside the source is written
         // once.
         copyEntries(src,out,names,added);
         out.close();
         // Cleared so the finally block does not close the stream a second time.
         out = null;
         // Set only after close succeeds, since closing writes the zip's central directory.
         done = true;
      }
      catch (IOException ex)
      {
         m_cat.error(m_type + " repository " + source.getPath() + " can NOT be merged into " +
                     m_target.getPath(),ex);
      }
      finally
      {
         close(src);
         close(tgt);
         if (out != null)
         {
            try
            {
               out.close();
            }
            catch (IOException ex)
            {
               m_cat.warn("Can NOT close " + m_staged.getPath());
            }
         }
      }

      if (done)
      {
         m_cat.info(added.size() + " new " + m_type + " items of " + source.getPath() +
                    " for " + m_target.getPath());
      }
      // A failed or empty merge deletes the staged file, so a later commitChanges(true) returns
      // false.
      if (!done || added.isEmpty())
      {
         commitChanges(false);
      }
      else
      {
         // copied is filled only when there is something staged to commit.
         copied.addAll(added);
      }
   }

   /**
    * True replaces the target with the staged copy and answers whether that worked; false drops
    * the staged copy. Either way the staged copy is gone afterwards.
    */
   public boolean commitChanges(boolean commit)
   {
      if (m_staged == null)
      {
         // With nothing staged, dropping counts as success and committing as failure.
         return !commit;
      }
      boolean ret_v = false;
      try
      {
         if (commit)
         {
            // REPLACE_EXISTING lets the staged copy take the place of an existing target; a
            // missing target is created.
            Files.move(m_staged.toPath(),m_target.toPath(),StandardCopyOption.REPLACE_EXISTING);
            m_cat.info(m_type + " repository " + m_target.getPath() + " is updated");
         }
         else
         {
            Files.deleteIfExists(m_staged.toPath());
         }
         ret_v = true;
      }
      catch (IOException ex)
      {
         m_cat.error("Can NOT " + (commit ? "commit " : "drop ") + m_staged.getPath() +
                     " for " + m_type + " repository " + m_target.getPath(),ex);
         // After a failed move or delete the staged file is removed if possible, so no later call
         // can commit it.
         if (!m_staged.delete() && m_staged.exists())
         {
            m_cat.warn("Staged file " + m_staged.getPath() + " is left behind");
         }
      }
      // Cleared on every path, so a second commit or drop finds nothing staged.
      m_staged = null;
      return ret_v;
   }

   /**
    * Writes each entry of zip whose name is not yet in names, adding the name to names and, when
    * given, to added.
    */
   private void copyEntries(ZipFile zip, ZipOutputStream out, HashSet<String> names,
                            ArrayList<String> added)
      throws IOException
   {
      byte[] buf = new byte[8192];
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements())
      {
         ZipEntry entry = entries.nextElement();
         // add is false for a name already written; a zip cannot hold a name twice and
         // putNextEntry would throw.
         if (!names.add(entry.getName()))
         {
            continue;
         }
         // A new entry carries only the name, time and comment; the read entry's compressed size
         // may not match the new compression.
         ZipEntry copy = new ZipEntry(entry.getName());
         copy.setTime(entry.getTime());
         copy.setComment(entry.getComment());
         out.putNextEntry(copy);
         InputStream in = zip.getInputStream(entry);
         try
         {
            int len;
            while ((len = in.read(buf)) > 0)
            {
               out.write(buf,0,len);
            }
         }
         finally
         {
            in.close();
         }
         out.closeEntry();
         if (added != null)
         {
            added.add(entry.getName());
         }
      }
   }

   /**
    * Logs instead of throwing, so a close failure in the finally block does not hide the merge
    * outcome.
    */
   private void close(ZipFile zip)
   {
      if (zip != null)
      {
         try
         {
            zip.close();
         }
         catch (IOException ex)
         {
            m_cat.warn("Can NOT close " + zip.getName());
         }
      }
   }
}
