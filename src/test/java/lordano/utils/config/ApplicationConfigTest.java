/*
 * Runs ApplicationConfig.main against a TFC.properties written into INIT_DIR and captures what it
 * prints. A value in the file replaces its default while the other defaults still print. A file
 * that cannot be parsed prints an error and leaves every default in place. The file is deleted
 * after each test.
 */
package lordano.utils.config;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ApplicationConfigTest
{
   private final File file = new File(ApplicationConfig.INIT_DIR, "TFC.properties");

   @After
   public void removeFile()
   {
      file.delete();
   }

   private String runMain(String content) throws Exception
   {
      // ISO-8859-1 is the encoding Properties.load uses for a byte stream.
      Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
      PrintStream out = System.out;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Autoflush keeps every println in the buffer, and the finally block restores the real
      // System.out even when main throws.
      System.setOut(new PrintStream(bytes, true));
      try
      {
         ApplicationConfig.main(new String[0]);
      }
      finally
      {
         System.setOut(out);
      }
      return bytes.toString();
   }

   @Test
   public void mainPrintsTheFileSettingsOverTheDefaults() throws Exception
   {
      String printed = runMain("Name=Coater\n");
      assertTrue(printed, printed.contains("Application= Coater"));
      assertTrue(printed, printed.contains("Splash= splash.jpg"));
      assertTrue(printed, printed.contains("Web= http://www.vendor.example/html/download/update/update.zip"));
   }

   @Test
   public void anUnreadableFileLeavesTheDefaults() throws Exception
   {
      String printed = runMain("Name=\\uZZZZ\n");
      assertTrue(printed, printed.contains("Can NOT read Configuration file"));
      assertTrue(printed, printed.contains("Application= TFCompanion"));
   }
}
