/*
 * Tests registration through the key file at library/superpro.key, which is created per test and
 * deleted afterwards. One test writes fields to the key and reads them back, including a rejected
 * over-long value. Others check the dialogs Handler.checkRegistration shows for a missing, a blank
 * and an activated key, and how PasswordDialog handles right and wrong passwords, the hint, Cancel
 * and close.
 */
package lordano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Test;

import lordano.utils.registry.PasswordDialog;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;
import rainbow.HardwareKeyConnector;
import rainbow.RainbowConstants;

public class RegistrationKeyTest
{
   private static final File KEY = new File("library/superpro.key");

   @After
   public void unplugKey()
   {
      KEY.delete();
   }

   private static void plugBlankKey() throws Exception
   {
      FileOutputStream out = new FileOutputStream(KEY);
      // A new 128-byte key file into which the tests then write fields.
      out.write(new byte[128]);
      out.close();
   }

   /**
    * The modal flag decides whether setVisible blocks the test thread until a DialogDriver step
    * closes or answers the dialog.
    */
   private static PasswordDialog passwordDialog(boolean modal)
   {
      Registration reg = new Registration();
      reg.setPassword("Secret");
      reg.setHint("the usual one");
      PasswordDialog pd = new PasswordDialog(new Frame(), modal);
      pd.setRegistration(reg);
      return pd;
   }

   @Test
   public void keyFieldsReadBackWhatWasWritten() throws Exception
   {
      plugBlankKey();
      HardwareKeyConnector key = new HardwareKeyConnector();
      String[] write = {"847C"};
      String date = UtilsLeo.getDateString(new Date());
      // writeData returns 0 on success; each write passes the same kind of string array used
      // throughout.
      assertEquals(0, key.writeData(RainbowConstants.USER, "Ann Lee", new String[] {"847C", "F466", "0544"}));
      assertEquals(0, key.writeData(RainbowConstants.LEVEL, "2", write));
      assertEquals(0, key.writeData(RainbowConstants.DATE, date, write));
      assertEquals("Ann Lee", key.decodeIntArray(key.readData(RainbowConstants.USER)));
      assertEquals("2", key.decodeIntArray(key.readData(RainbowConstants.LEVEL)));
      assertEquals(date, key.decodeIntArray(key.readData(RainbowConstants.DATE)));

      // A 33-character user name is refused with TFC_DATA_TOO_LONG, and the earlier value is still
      // read back afterwards.
      char[] tooLong = new char[33];
      Arrays.fill(tooLong, 'x');
      assertEquals(RainbowConstants.TFC_DATA_TOO_LONG, key.writeData(RainbowConstants.USER, new String(tooLong), write));
      assertEquals("Ann Lee", key.decodeIntArray(key.readData(RainbowConstants.USER)));
   }

   @Test
   public void registrationTellsOfMissingAndBlankKeyAndReadsActivatedKey() throws Exception
   {
      // With no key file: a not-registered dialog and then a read problem whose labels contain
      // KEY_NOT_FOUND, and no connector is kept.
      DialogDriver d = DialogDriver.drive(DialogDriver.click("OK"), DialogDriver.click("OK"));
      Handler.instance().checkRegistration();
      assertNull(RegistryManager.instance().getHdwConnector());
      d.finish();
      assertEquals(Arrays.asList("Copy is NOT Registered", "Problem reading"), d.titles);
      assertTrue(d.texts.get(1), d.texts.get(1).contains("KEY_NOT_FOUND"));

      // A blank key gives the not-activated dialog first and then the not-registered one.
      plugBlankKey();
      d = DialogDriver.drive(DialogDriver.click("OK"), DialogDriver.click("OK"));
      Handler.instance().checkRegistration();
      d.finish();
      assertEquals(Arrays.asList("Key NOT activated", "Copy is NOT Registered"), d.titles);
      assertFalse(Handler.instance().isRegisted());

      // The connector kept from the blank-key check is used to mark the key active with password
      // "Secret", after which the check asks only for the password.
      HardwareKeyConnector key = RegistryManager.instance().getHdwConnector();
      String[] write = {"847C"};
      assertEquals(0, key.writeData(RainbowConstants.ACTIVE_STATUS, "1", write));
      assertEquals(0, key.writeData(RainbowConstants.PASSWORD_STATUS, "1", write));
      assertEquals(0, key.writeData(RainbowConstants.PASSWORD, "Secret", write));
      d = DialogDriver.drive(DialogDriver.type("Secret", "OK"));
      Handler.instance().checkRegistration();
      d.finish();
      assertEquals(Arrays.asList("Password"), d.titles);
      assertTrue(Handler.instance().isRegisted());
   }

   @Test
   public void rightPasswordAuthenticates() throws Exception
   {
      DialogDriver d = DialogDriver.drive(DialogDriver.type("Secret", "OK"));
      PasswordDialog pd = passwordDialog(true);
      // Blocks until the driver types the right password; the dialog is then disposed, so
      // isDisplayable is false.
      pd.setVisible(true);
      d.finish();
      assertTrue(pd.isAuthenticated());
      assertFalse(pd.isDisplayable());
   }

   @Test
   public void hintAndWrongPasswordKeepTheDialog() throws Exception
   {
      PasswordDialog pd = passwordDialog(false);
      // Non-modal, so the test thread presses the buttons itself; the two OKs answer the hint
      // message and the wrong-password error.
      DialogDriver d = DialogDriver.drive(DialogDriver.click("OK"), DialogDriver.click("OK"));
      DialogDriver.click("Hint").on(pd);
      DialogDriver.type("secret", "OK").on(pd);
      d.finish();
      assertTrue(d.texts.get(0), d.texts.get(0).contains("the usual one"));
      assertEquals(JOptionPane.ERROR_MESSAGE, d.types.get(1).intValue());
      assertTrue(pd.isDisplayable());
      assertFalse(pd.isAuthenticated());
      // A wrong password empties the field and keeps the dialog open.
      assertEquals(0, DialogDriver.find(pd, JPasswordField.class).getPassword().length);
   }

   @Test
   public void cancelAndCloseOnlyHide() throws Exception
   {
      // Cancel and the window close button must both only hide the dialog, leaving it displayable
      // and not authenticated.
      for (DialogDriver.Step step : new DialogDriver.Step[] {DialogDriver.click("Cancel"), DialogDriver.close()})
      {
         DialogDriver d = DialogDriver.drive(step);
         PasswordDialog pd = passwordDialog(true);
         pd.setVisible(true);
         d.finish();
         assertTrue(pd.isDisplayable());
         assertFalse(pd.isAuthenticated());
      }
   }
}
