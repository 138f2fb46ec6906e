/*
 * Overwrites the key library with plain text, expects RegistryManager to give no hardware
 * connector, and checks that two OK-clicked dialogs had the expected titles.
 */
package lordano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import lordano.utils.registry.RegistryManager;

/** In its own class: a JVM loads the key library once. */
public class DamagedKeyLibraryTest
{
   @Test
   public void damagedLibraryIsReported() throws Exception
   {
      File lib = new File("library/libsxjdk.so");
      byte[] real = Files.readAllBytes(lib.toPath());
      try
      {
         Files.write(lib.toPath(), "not a library".getBytes());
         DialogDriver d = DialogDriver.drive(DialogDriver.click("OK"), DialogDriver.click("OK"));
         assertNull(RegistryManager.instance().getHdwConnector());
         d.finish();
         assertEquals(Arrays.asList("NO Library", "Problem reading"), d.titles);
      }
      finally
      {
         // Runs even when an assertion fails, so later runs find the real library again.
         Files.write(lib.toPath(), real);
      }
   }
}
