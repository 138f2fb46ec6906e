/*
 * Builds a registry folder holding a serialized DES key and a registration sealed with it,
 * registered to another computer's name. It then runs RegistryManager.main on that folder and
 * reads the logged fields through a WriterAppender on the root logger. Finally, it expects
 * checkRegistration to refuse the registration, showing one "Registration is NOT Valid" dialog.
 */
package lordano.utils.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lordano.utils.DialogDriver;
import lordano.utils.Handler;

public class RegistryManagerTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Plain Java serialization of one object; a SecretKey and a SealedObject are both serializable.
    */
   private static void write(File file, Object obj) throws Exception
   {
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
      oos.writeObject(obj);
      oos.close();
   }

   @Test
   public void mainReportsTheFolderAndTheCheckRefusesAnotherComputer() throws Exception
   {
      File dir = folder.getRoot();
      SecretKey key = KeyGenerator.getInstance("DES").generateKey();
      Registration reg = new Registration();
      reg.setUserName("Ann Example");
      reg.setComputerName("another-computer");
      Cipher c = Cipher.getInstance("DES");
      c.init(Cipher.ENCRYPT_MODE, key);
      write(new File(dir, "licence_key"), key);
      // The registration is encrypted with the same key that is stored beside it, so reading it
      // needs both files.
      write(new File(dir, "registry"), new SealedObject(reg, c));

      Handler.instance().configureLog();
      StringWriter log = new StringWriter();
      // The appender is added after configureLog, and the log writes land in the StringWriter for
      // the checks below.
      Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
      // The folder path is passed with a trailing separator.
      RegistryManager.main(new String[] {dir.getPath() + File.separator});
      assertTrue(log.toString(), log.toString().contains("Name= Ann Example"));
      assertTrue(log.toString(), log.toString().contains("Computer Name= another-computer"));

      // the folder read last is where the check now looks: the name binding refuses it
      DialogDriver d = DialogDriver.drive(DialogDriver.click("OK"));
      assertFalse(RegistryManager.instance().checkRegistration());
      d.finish();
      assertEquals("Registration is NOT Valid", d.titles.get(0));
   }
}
