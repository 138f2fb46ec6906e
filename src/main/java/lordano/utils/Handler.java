/*
 * Acts as the program's single shared helper for Swing work: building standard buttons, menus,
 * lists and scroll panes, showing dialogs through one hidden owner frame, choosing files, writing
 * images, printing charts and installing the look and feel. Session settings move both ways
 * between the current cache and the file init/session.data under user.dir, using the same keys and
 * record groups in each direction. checkRegistration sets the registered and evaluation flags, and
 * checkRegMessage reads them to block restricted features. Most dialog methods read the headless
 * flag first and return a preset value instead of opening a window, so a headless run still gets
 * predictable results.
 */
package lordano.utils;

import com.jgoodies.plaf.FontSizeHints;
import com.jgoodies.plaf.LookUtils;
import com.jgoodies.plaf.Options;
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.nitido.utils.toaster.Toaster;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.zfqjava.swing.event.WizardListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

import lordano.core.Store.RepositoryMerge;
import lordano.ui.dialog.ToolTipWindow;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.config.ApplicationConfig;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.registry.PasswordDialog;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

public class Handler
{
   /**
    * One log4j category is shared by the singleton and by the print thread started in printChart.
    */
   private static Category m_cat = Category.getInstance("lordano.utils.Handler");
   /**
    * Written only inside instance(); every caller works on this one object and on its lazily
    * created members.
    */
   private static volatile Handler instance_;

   /**
    * The three type strings that getMsgType maps to JOptionPane icons; any other string falls back
    * to the error icon.
    */
   public static final String INFO_MSG  = "info";
   public static final String WARN_MSG  = "warning";
   public static final String ERR_MSG   = "error";
   /**
    * Created on first use by getApplicationConfig, which configureLog depends on.
    */
   private ApplicationConfig    m_applConfig;
   /**
    * Stored by checkRegistration only when the registration matches the current user name.
    */
   private Registration         m_registry;
   /**
    * Created once by getWizard and reused; releaseWizard resets it for the next use rather than
    * discarding it.
    */
   private TFCWizard            m_wizard;
   /**
    * One tooltip window is shared by all callers of getTipWindow; each call replaces its text.
    */
   private ToolTipWindow        tipWindow;
   /**
    * Makes configureLog run its configuration at most once for the life of the singleton.
    */
   private boolean              log_properties_loaded = false;
   private boolean              m_defaultTheme;
   private boolean              m_evaluation;
   /**
    * Stays false until checkRegistration finds a matching registration; checkRegMessage uses it to
    * gate restricted features.
    */
   private boolean              m_registed;
   /**
    * Created on the first showToaster call and reused afterwards.
    */
   private Toaster              m_toaster;
   /**
    * When true, popMessage, popMessageComponent, the confirm dialogs, popOptionDialog and
    * popInputSelectDialog skip their windows and return their preset values.
    */
   private boolean              isHeadless;
   /**
    * Filled on the first call to getFrame, then used as the owner of every dialog and file chooser
    * shown here.
    */
   private Frame                m_frame;

   /**
    * Private, so instance() is the only way to obtain a Handler.
    */
   private Handler()
   {
   }

   /**
    * Double-checked lazy creation; the field is volatile, so no thread sees a partly built
    * Handler.
    */
   public static Handler instance()
   {
      if (instance_ == null)
      {
         synchronized (Handler.class)
         {
            if (instance_ == null)
            {
               instance_ =  new Handler();
            }
         }
      }
      return instance_;
   }

   /**
    * Returns the same wizard for the whole life of the singleton; callers that finish with it
    * should call releaseWizard so the next caller starts from a reset state.
    */
   public TFCWizard getWizard()
   {
      if (m_wizard == null)
      {
         m_wizard = new TFCWizard();
      }
      return m_wizard;
   }   
   
   /**
    * Puts the shared wizard back to a starting state: first page selected, all pages removed,
    * selection cleared, first control button hidden and every wizard listener removed. A change
    * listener is removed only when exactly two are registered, and then only the first, so one
    * stays; with one or three registered, none is removed. Any exception stops the remaining steps
    * and is logged without its stack trace.
    */
   public void releaseWizard()
   {
      try
      {
         if (m_wizard != null)
         {
            m_wizard.setSelectedIndex(0);
            m_wizard.removeAllPage();
            m_wizard.getSelectionModel().clearSelection();
            m_wizard.getControlButton(0).setVisible(false);
            // Each wizard listener that a previous user attached is detached, so events from the
            // next use do not reach old handlers.
            WizardListener[] listeners = m_wizard.getWizardListeners();
            if (listeners != null && listeners.length > 0)
            {
                  for (int i = 0; i< listeners.length; i++)
                  {
                        m_wizard.removeWizardListener(listeners[i]);
                  }
            }
            ChangeListener[] listn = m_wizard.getChangeListeners();
            // The count must be exactly two; the second listener, at index 1, stays attached.
            if (listn != null && listn.length == 2)
            {
                  m_wizard.removeChangeListener(listn[0]);
            }
         } 
      } 
      catch (Exception ex)
      {
         m_cat.error("Problem cleaning wizard");
      }
   }   
      
   /**
    * The notification window is built once and then reused; each call shows the large application
    * icon, loaded through getImage, next to the given text.
    */
   public void showToaster(String message)
   {
      if (m_toaster == null)
      {
         m_toaster = new Toaster();
      }
      m_toaster.showToaster(getImage("TFC_Icon_Big.gif"),message);
   }

   /**
    * Set this before asking for dialogs, because each dialog method reads the flag again on every
    * call.
    */
   public void setHeadlessMode(boolean headless)
   {
      isHeadless = headless;
   }
   
   public boolean isHeadlessMode()
   {
      return isHeadless;
   }
   
   /**
    * Reads the "log" entry from the application config and builds the path user.dir/log/<entry>.
    * For example, with user.dir /opt/app and entry log4j.properties, log4j is configured from
    * /opt/app/log/log4j.properties. The flag is set only after configure returns, so later calls
    * return at once.
    */
   public void configureLog(){
      
      if (log_properties_loaded) return;
      
      String configName = getApplicationConfig().getProperty("log");
      String log_config_file = System.getProperty("user.dir") + File.separator +
                               "log"  + File.separator + configName;
      PropertyConfigurator.configure(log_config_file);
      
      log_properties_loaded = true;
   }

   /**
    * Lazily created and then shared, so every caller reads the same configuration object.
    */
   public ApplicationConfig getApplicationConfig()
   {
      if (m_applConfig == null)
      {
         m_applConfig = new ApplicationConfig();
      }
      return m_applConfig;
   }

   /**
    * Copies the known session settings from the current cache into a Properties object and writes
    * it to init/session.data under user.dir. Records that are absent from the cache are skipped.
    * The file is written only when at least one value was found, and it is overwritten as a whole,
    * so a key missing from the cache this time is also missing from the new file. Returns true
    * only when something was found and the write did not fail.
    */
   public boolean saveSessionData()
   {
      // Turns true as soon as any setting is found; it decides whether a file is written at all.
      boolean ret = false;

      Properties prop = new Properties();

      Cache cache_ = CacheMgr.instance().getCurrentCache();

      // Directory strings are kept in cache group 7 and are saved whenever they are non-null, even
      // when empty.
      String temp = (String)cache_.getRecord(7,"batch_mes_dir");
      if (temp != null)
      {
         prop.setProperty("batch_mes_dir",temp);
         ret = true;
      }
      temp = (String)cache_.getRecord(7,"mes_dir");
      if (temp != null)
      {
         prop.setProperty("mes_dir",temp);
         ret = true;
      }
      temp = (String)cache_.getRecord(7,"image_dir");
      if (temp != null)
      {
         prop.setProperty("image_dir",temp);
         ret = true;
      }
      // Colors are saved as the signed int from getRGB, alpha included. For example, opaque red
      // 0xFFFF0000 is saved as "-65536".
      Color color_ = (Color)cache_.getRecord(8,"simulation_color");
      if (color_ != null)
      {
         prop.setProperty("simulation_color",String.valueOf(color_.getRGB()));
         ret = true;
      }
      color_ = (Color)cache_.getRecord(8,"calculated_color");
      if (color_ != null)
      {
         prop.setProperty("calculated_color",String.valueOf(color_.getRGB()));
         ret = true;
      }
      color_ = (Color)cache_.getRecord(8,"measured_color");
      if (color_ != null)
      {
         prop.setProperty("measured_color",String.valueOf(color_.getRGB()));
         ret = true;
      }
      // Boolean and Integer records are written as their plain text forms, which loadSessionData
      // parses back with Boolean.valueOf and Integer.valueOf.
      Boolean color_code = (Boolean)cache_.getRecord(8,"enable_color_coding");
      if (color_code != null)
      {
         prop.setProperty("enable_color_coding",Boolean.toString(color_code.booleanValue()));
         ret = true;
      }
      Integer line_weight = (Integer)cache_.getRecord(8,"color_coded_weight");
      if (line_weight != null)
      {
         prop.setProperty("color_coded_weight",String.valueOf(line_weight.intValue()));
         ret = true;
      }      
      // Unlike the directory strings, a blank or whitespace-only reminder is not saved.
      String remTime = (String)cache_.getRecord(9,"sub_reminder");
      if (StringUtils.isNotBlank(remTime))
      {
         prop.setProperty("sub_reminder",remTime);
         ret = true;
      }
      Boolean remRange = (Boolean)cache_.getRecord(9,"data_range_reminder");
      if (remRange != null)
      {
         prop.setProperty("data_range_reminder",Boolean.toString(remRange.booleanValue()));
         ret = true;
      }
      Boolean templateRange = (Boolean)cache_.getRecord(9,"meas_template_reminder");
      if (templateRange != null)
      {
         prop.setProperty("meas_template_reminder",Boolean.toString(templateRange.booleanValue()));
         ret = true;
      }
      // Only elements 0 and 1 are written, each trimmed to two decimals and wrapped as "[a,b]",
      // the form loadSessionData parses between the brackets.
      double[] wavelengthTemplate = (double[])cache_.getRecord(10,"meas_wavelength_range") ;
      if (wavelengthTemplate != null)
      {
         String data_ = "[" + UtilsLeo.trimDoubleToString(wavelengthTemplate[0],2) + ","
                            + UtilsLeo.trimDoubleToString(wavelengthTemplate[1],2) + "]";   
         prop.setProperty("meas_wavelength_range",data_);
         ret = true;
      }
      double[] angleTemplate = (double[])cache_.getRecord(10,"meas_angle_range") ;
      if (angleTemplate != null)
      {
         String data_ = "[" + UtilsLeo.trimDoubleToString(angleTemplate[0],2) + ","
                            + UtilsLeo.trimDoubleToString(angleTemplate[1],2) + "]";   
         prop.setProperty("meas_angle_range",data_);
         ret = true;
      }
      // Saved after the ranges, but it uses the same group 7 as the other directory strings.
      temp = (String)cache_.getRecord(7,"calc_results_dir");
      if (temp != null)
      {
         prop.setProperty("calc_results_dir",temp);
         ret = true;
      }
      
      

      if (ret)
      {
         // The same path that loadSessionData and loadDataServerProperties read, so the three
         // methods share one file.
         String path = System.getProperty("user.dir") + File.separator +
                       "init" + File.separator + "session.data";
         FileOutputStream fos = null;
         try
         {
            File file_ = new File(path);
            fos = new FileOutputStream(file_);
            String comments = "TFC latest session data ";
            prop.store(fos,comments);
         }
         catch (FileNotFoundException nfe)
         {
            // Returning false tells the caller nothing was saved; a missing init directory, for
            // example, ends up here.
            m_cat.error("Cannot save session info",nfe);
            ret = false;
         }
         catch (Exception ex)
         {
            m_cat.error("Cannot save session info",ex);
            ret = false;
         }
         finally
         {
            // Close errors are ignored because the result has already been decided.
            try
            {
               if (fos != null)
               fos.close();
            }
            catch (Exception ex)
            {}
         }
      }
      return ret;
   }

   /**
    * Loads the raw session.data file into a new Properties object without touching the cache. A
    * missing file gives an empty result, and a read error is logged and leaves whatever was
    * loaded. The result is never null.
    */
   public Properties loadDataServerProperties()
   {
      String path = System.getProperty("user.dir") + File.separator +
                    "init" + File.separator + "session.data";
      File file_ = new File(path);
      Properties prop = new Properties();
      if (file_.exists())
      {
         FileInputStream fis = null;
         try
         {
            prop.load(fis = new FileInputStream(file_));
         }
         catch (IOException io)
         {
            m_cat.error("Problem reading data server configuration",io);
         }
         catch (Exception ex)
         {
            m_cat.error("Problem reading data server configuration",ex);
         }
         finally
         {
            try
            {
               if (fis != null)
               fis.close();
            }
            catch (Exception ex)
            {}
         }
      }
      return prop;
   }

   /**
    * Reverses saveSessionData: each known key found in session.data is parsed into its typed form
    * and stored in the current cache under the group it was saved from. Returns true when the file
    * does not exist, since there is nothing to load. Keys are applied in order, so an exception
    * part way through leaves the earlier records in the cache, skips the later ones and returns
    * false.
    */
   public boolean loadSessionData()
   {
      boolean ret = true;

      String path = System.getProperty("user.dir") + File.separator +
                    "init" + File.separator + "session.data";
      File file_ = new File(path);
      if (file_.exists())
      {
         Properties prop = new Properties();
         Cache cache_ = CacheMgr.instance().getCurrentCache();
         FileInputStream fis = null;
         try
         {
            prop.load(fis = new FileInputStream(file_));
            String temp = prop.getProperty("batch_mes_dir");
            if (temp != null)
            {
               cache_.addCacheRecord(7,"batch_mes_dir",temp);
            }
            temp = prop.getProperty("mes_dir");
            if (temp != null)
            {
               cache_.addCacheRecord(7,"mes_dir",temp);
            }
            temp = prop.getProperty("image_dir");
            if (temp != null)
            {
               cache_.addCacheRecord(7,"image_dir",temp);
            }
            temp = prop.getProperty("simulation_color");
            if (temp != null)
            {
               // Parsed through a double and cast back to int; "-65536" becomes -65536, and new
               // Color(int) ignores the alpha bits, which gives opaque red.
               cache_.addCacheRecord(8,"simulation_color",
                                        new Color((int)UtilsLeo.stringToDouble(temp)));
            }
            temp = prop.getProperty("calculated_color");
            if (temp != null)
            {
               cache_.addCacheRecord(8,"calculated_color",
                                        new Color((int)UtilsLeo.stringToDouble(temp)));
            }
            temp = prop.getProperty("measured_color");
            if (temp != null)
            {
               cache_.addCacheRecord(8,"measured_color",
                                        new Color((int)UtilsLeo.stringToDouble(temp)));
            }
            temp = prop.getProperty("enable_color_coding");
            if (temp != null)
            {
               // Any text other than "true", in any letter case, becomes FALSE.
               cache_.addCacheRecord(8,"enable_color_coding",Boolean.valueOf(temp));
            }
            temp = prop.getProperty("color_coded_weight");
            if (temp != null)
            {
               // A bad weight is dropped on its own, so it does not reach the outer catch and stop
               // the keys after it.
               try
               {
                  cache_.addCacheRecord(8,"color_coded_weight",Integer.valueOf(temp));
               }
               catch(NumberFormatException nfe)
               {}
            }
             temp = prop.getProperty("sub_reminder");
            if (temp != null)
            {
               cache_.addCacheRecord(9,"sub_reminder",temp);
            }
            temp = prop.getProperty("data_range_reminder");
            if (temp != null)
            {
               cache_.addCacheRecord(9,"data_range_reminder",Boolean.valueOf(temp));
            }
            temp = prop.getProperty("meas_template_reminder");
            if (temp != null)
            {
               cache_.addCacheRecord(9,"meas_template_reminder",Boolean.valueOf(temp));
            }
            temp = prop.getProperty("meas_wavelength_range");
            if (temp != null)
            {
               // The text between the first '[' and the first ']' is split on commas;
               // "[400.00,800.00]" gives {400.0, 800.0}. commons-lang split drops empty tokens, so
               // "[5,]" gives one token, and reading index 1 throws into the outer catch.
               int idx1 = temp.indexOf('[');
               int idx2 = temp.indexOf(']');
               // Without both brackets the key is skipped silently and loading goes on.
               if (idx1 >=0 && idx2>=0)
               {
                  temp = temp.substring(idx1+1,idx2);
                  String[] data_ = StringUtils.split(temp,',');
                  double[] range = new double[2];
                  range[0] = UtilsLeo.stringToDouble(data_[0].trim());
                  range[1] = UtilsLeo.stringToDouble(data_[1].trim());
                  cache_.addCacheRecord(10,"meas_wavelength_range",range);
               }
            }
            temp = prop.getProperty("meas_angle_range");
            if (temp != null)
            {
               int idx1 = temp.indexOf('[');
               int idx2 = temp.indexOf(']');
               if (idx1 >=0 && idx2>=0)
               {
                  temp = temp.substring(idx1+1,idx2);
                  String[] data_ = StringUtils.split(temp,',');
                  double[] range = new double[2];
                  range[0] = UtilsLeo.stringToDouble(data_[0].trim());
                  range[1] = UtilsLeo.stringToDouble(data_[1].trim());
                  cache_.addCacheRecord(10,"meas_angle_range",range);

               }
            }
            temp = prop.getProperty("calc_results_dir");
            if (temp != null)
            {
               cache_.addCacheRecord(7,"calc_results_dir",temp);
            }            
         }
         catch (Exception ex)
         {
            ret = false;
            m_cat.error("Problem reading session data",ex);
         }
         finally
         {
            try
            {
               if (fis != null)
               fis.close();
            }
            catch (Exception ex)
            {
               // A failure to close the file also makes the method report false, even after every
               // key was read.
               ret = false;
            }
         }
      }
      return ret;
   }

   /**
    * Written by checkRegistration; read by isRegisted, which checkRegMessage calls.
    */
   public void setRegisted(boolean reg)
   {
      m_registed = reg;
   }

   public boolean isRegisted()
   {
      return m_registed;
   }

   /**
    * checkRegistration sets this from the stored registration, or to true when no registration
    * exists.
    */
   public void setEvaluation(boolean eval)
   {
      m_evaluation = eval;
   }

   public boolean isEvaluation()
   {
      return m_evaluation;
   }

   public void setRegistry(Registration reg)
   {
      m_registry = reg;
   }

   public Registration getRegistry()
   {
      return m_registry;
   }

   /**
    * Looks for icons/<name> on the class path first. If it is not there, prints a line to standard
    * output and builds the icon from a file under Constants.icons_directory. An icon object is
    * returned either way, never null.
    */
   public ImageIcon getImage(String name) {
      URL loc = getClass().getClassLoader().getResource("icons/"+name);
      if (loc != null) {
              return new ImageIcon(loc);
      } else {
              System.out.println("Resource not found");
              return new ImageIcon(Constants.icons_directory+ name);
      }
}

   /**
    * The gate for restricted features: returns false and shows an information dialog when the copy
    * is not registered, and true otherwise. In headless mode the dialog is skipped but false is
    * still returned.
    */
   public boolean checkRegMessage()
   {
      if (!isRegisted())
      {
         String[] message = new String[7];
         message[0] = "You Have Unregisted, Evaluation Copy";
         message[1] = "Of TFCompanion. Some Function such as";
         message[2] = "Printing and saving data are Disabled";
         message[3] = "After Purchase of TFCompanion" ;
         message[4] = "You will Receive a Key that Unlocks";
         message[5] = "Full Functionality. If You have Any Questions" ;
         message[6] = "Please Contact Vendor Labs at support@vendor.example";
         instance().popMessage(message,"Restricted Feature",Handler.INFO_MSG);
         return false;
      }
      
      return true;
   }

   /**
    * Starts in the remembered image directory, or in user.dir/simulation when none is cached. It
    * asks for a format from the names ImageIO can write, with "jpeg" preselected, then asks for a
    * destination named image.<format>. In headless mode the format question returns "jpeg" without
    * asking, but the save chooser still opens. Returns true only when ImageIO reports the image
    * written.
    */
   public boolean writeImage(BufferedImage img)
   {
      String dir = null;
      boolean ret_v = false;
      Cache cache_ = CacheMgr.instance().getCurrentCache();
      if ((dir = (String)cache_.getRecord(7,"image_dir")) == null)
      {
         dir = System.getProperty("user.dir") +
               File.separator + "simulation";
      }
      String[] message = new String[2];
      message[0] = "Please select the image type";
      message[1] = "From the list";
      String result = popInputSelectDialog(message,"Image type encoding",
                                           ImageIO.getWriterFormatNames(),
                                           "jpeg");
      // no format chosen (dialog cancelled)
      if (result == null)
      {
         return ret_v;
      }
      File f_dest = saveFile(dir,"Saving Image in " +result+" format","image."+result);
      try
      {
         if (f_dest != null)
         {
            // The folder is remembered before the write, so even a failed write changes where the
            // next chooser opens.
            cache_.addCacheRecord(7,"image_dir",f_dest.getParent());
            // false when the format has no writer for this image type
            ret_v = ImageIO.write(img, result, f_dest);
         }
      }
      catch (IOException io)
      {
         m_cat.error("Problem writing image",io);
      }
      return ret_v;
   }

   /**
    * Always writes JPEG through the com.sun codec and asks only for a destination, starting in the
    * remembered image directory or user.dir/simulation. After any failure the partial file is
    * deleted and an error dialog names the path.
    */
   public void writeImageToFile(BufferedImage img)
   {
      String dir = null;
      Cache cache_ = CacheMgr.instance().getCurrentCache();
      if ((dir = (String)cache_.getRecord(7,"image_dir")) == null)
      {
         dir = System.getProperty("user.dir") +
               File.separator + "simulation";
      }
      File f_dest = saveFile(dir,"Saving Image in JPEG Format","image.jpeg");
      if (f_dest != null)
      {
         cache_.addCacheRecord(7,"image_dir",f_dest.getParent());
         FileOutputStream fout = null;
         boolean written = false;
         try
         {
            fout = new FileOutputStream(f_dest);
            BufferedOutputStream bout = new BufferedOutputStream(fout);
            JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(fout);
            enc.encode(img);
            bout.flush();
            bout.close();
            // Set only after encode and flush finish, so the finally block can tell a complete
            // file from a broken one.
            written = true;
         }
         catch (FileNotFoundException fne)
         {
            m_cat.error("Cannot open image file",fne);
         }
         catch (IOException io)
         {
            m_cat.error("Problem writing image",io);
         }
         finally
         {
            if (fout != null)
            {
               try
               {
                  fout.close();
               }
               catch (IOException io)
               {}
               // a partly written file is not left behind
               if (!written) f_dest.delete();
            }
         }
         // Runs after the finally block, so the partial file is already gone when the message
         // appears.
         if (!written)
         {
            String[] message = {"Problem writing image to file", f_dest.getPath()};
            popMessage(message,"Image is NOT saved",Handler.ERR_MSG);
         }
      }
   }

   /**
    * Opens in dir, or in user.dir when dir is null, with file_name preselected inside that folder.
    * Returns the chosen file on approve and null on cancel or close; the file is not created here.
    */
   public File saveFile(String dir, String title, String file_name)
   {
      if (dir == null)
      {
         dir = System.getProperty("user.dir");
      }
      JFileChooser fc = new JFileChooser(dir);
      fc.setDialogTitle(title);
      fc.setSelectedFile(new File(dir,file_name));
      int result = fc.showSaveDialog(getFrame());
      if (result == JFileChooser.APPROVE_OPTION)
      {
         return fc.getSelectedFile();
      }
      return null;
   }
 
   /**
    * Builds a chooser without approve and cancel buttons, for use inside another panel. With an
    * extension, that filter is active and an accept-all filter is also offered; with a null
    * extension, only the chooser's defaults apply. Files and directories are both selectable.
    */
   public JFileChooser createFileChooser(String dir,String ext)
   {
      if (dir == null)
      {
         dir = System.getProperty("user.dir");
      }
      JFileChooser fc = new JFileChooser(dir);
     
      FileFilter ff = null;
      if (ext != null)
      {
         ff = new Filter(ext);
         fc.addChoosableFileFilter(ff);
         fc.addChoosableFileFilter(fc.getAcceptAllFileFilter());
         fc.setFileFilter(ff);
      }
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fc.setControlButtonsAreShown(false);

      return fc;
   }

   /**
    * Shows an open dialog that accepts a file or a directory and returns the one selection, or
    * null when cancelled. A non-null ext adds the Filter below and makes it the active one.
    */
   public File getFile(String dir, String title, String ext)
   {  
      File ret_v = null;
      if (dir == null)
      {
         dir = System.getProperty("user.dir");
      }
      JFileChooser fc = new JFileChooser(dir);
     fc.setDialogTitle(title);
      FileFilter ff = null;
      if (ext != null)
      {
         ff = new Filter(ext);
         fc.addChoosableFileFilter(ff);
         fc.addChoosableFileFilter(fc.getAcceptAllFileFilter());
         fc.setFileFilter(ff);
      }
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      int result = fc.showOpenDialog(getFrame());
      if (result == JFileChooser.APPROVE_OPTION)
      {
         ret_v =  fc.getSelectedFile();
      }
      ff = null;
      fc = null;
      return ret_v;
   }

   /**
    * Like getFile, but only files can be picked and several may be chosen; returns them all, or
    * null when cancelled.
    */
   public File[] getSelectedFiles(String dir, String title, String ext)
   {
      File[] ret_v = null;
      if (dir == null)
      {
         dir = System.getProperty("user.dir");
      }
      JFileChooser fc = new JFileChooser(dir);
      fc.setDialogTitle(title);
      FileFilter ff = null;
      if (ext != null)
      {
         ff = new Filter(ext);
         fc.addChoosableFileFilter(ff);
         fc.addChoosableFileFilter(fc.getAcceptAllFileFilter());
         fc.setFileFilter(ff);
      }
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setMultiSelectionEnabled(true);
      int result = fc.showOpenDialog(getFrame());
      if (result == JFileChooser.APPROVE_OPTION)
      {
         ret_v = fc.getSelectedFiles();
      }
      ff = null;
      fc = null;

      return ret_v;
   }

   /**
    * Lets the user pick either a folder or a file and lists the folder itself, or the file's
    * folder; picking /data/a.txt lists /data. Returns null when cancelled, and also when listFiles
    * cannot read the folder.
    */
   public File[] listDirectory(String dir, String title, String ext)
   {
      File[] ret_v = null;
      if (dir == null)
      {
         dir = System.getProperty("user.dir");
      }
      JFileChooser fc = new JFileChooser(dir);
      fc.setDialogTitle(title);
      FileFilter ff = null;
      if (ext != null)
      {
         ff = new Filter(ext);
         fc.addChoosableFileFilter(ff);
         fc.addChoosableFileFilter(fc.getAcceptAllFileFilter());
         fc.setFileFilter(ff);
      }
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      int result = fc.showOpenDialog(getFrame());
      if (result == JFileChooser.APPROVE_OPTION)
      {
         File f = fc.getSelectedFile();
         File dir_ = null;
         String path = f.getPath();
         if (f.isDirectory())
         {
            dir = path;
         }
         else
         {
            // The folder that holds the file, even when the file's name also appears earlier in
            // the path.
            dir = f.getParent();
         }
         dir_ = new File(dir);
         ret_v = dir_.listFiles();
      }
      ff = null;
      fc = null;
      return ret_v;
   }

   /**
    * In headless mode select is returned unchanged, which is why writeImage falls back to "jpeg".
    * Otherwise it returns the chosen entry, or null when cancelled.
    */
   public String popInputSelectDialog(String[] message,String title,
                                      String[] objects, String select)
   {
      String ret_v = select;
      if (!isHeadless)
      {
         ret_v=(String)JOptionPane.showInputDialog(getFrame(),message,title,
                                      JOptionPane.INFORMATION_MESSAGE, null,
                                      objects, select);
      }
      return ret_v;
   }

   /**
    * Opens the dialog even in headless mode, since this method does not read the flag. The type
    * string picks the icon through getMsgType; the result is the typed text, or null on cancel.
    */
   public String popInputDialog(String[] message, String title, String type)
   {
      String ret_v = null;
      int msg_type = getMsgType(type);
      ret_v = JOptionPane.showInputDialog(getFrame(),message,title,msg_type);
      return ret_v;
   }

   /**
    * The field starts filled with initValue; returns the edited text, or null on cancel.
    */
   public String popInputDialog(String[] message, String initValue)
   {
      return JOptionPane.showInputDialog(getFrame(),message,initValue);
   }

   /**
    * opt_type must be "YES_NO" or "YES_NO_CANCEL"; any other string, like headless mode, returns
    * -1 without showing anything. -1 equals JOptionPane.CLOSED_OPTION, so callers treat headless
    * mode as a closed dialog; MergeRep, for example, stops because -1 is not YES_OPTION.
    */
   public int popConfirmDialogIcon(String[] message, String title, String opt_type,
                              int msg_type, Icon icon_)
   {
      int ret_v = -1;
      if (!isHeadless)
      {
         if (opt_type.equals("YES_NO"))
         {
            ret_v = JOptionPane.showConfirmDialog(getFrame(),message,title,
                                           JOptionPane.YES_NO_OPTION,msg_type,icon_);
         }
         else if (opt_type.equals("YES_NO_CANCEL"))
         {
            ret_v = JOptionPane.showConfirmDialog(getFrame(),message,title,
                                           JOptionPane.YES_NO_CANCEL_OPTION,msg_type,
                                           icon_);
         }
      }
      return ret_v;
   }
   /**
    * Same behaviour as popConfirmDialogIcon, using the look and feel's default icon for msg_type.
    */
   public int popConfirmDialog(String[] message, String title, String opt_type,
                              int msg_type)
   {
      int ret_v = -1;
      if (!isHeadless)
      {
         if (opt_type.equals("YES_NO"))
         {
            ret_v = JOptionPane.showConfirmDialog(getFrame(),message,title,
                                           JOptionPane.YES_NO_OPTION,msg_type);
         }
         else if (opt_type.equals("YES_NO_CANCEL"))
         {
            ret_v = JOptionPane.showConfirmDialog(getFrame(),message,title,
                                           JOptionPane.YES_NO_CANCEL_OPTION,msg_type);
         }
      }
      return ret_v;
   }

   /**
    * type must not be null, because equals is called on it; strings other than the three constants
    * give the error icon.
    */
   private int getMsgType(String type)
   {
      int msg_type = JOptionPane.ERROR_MESSAGE;
      if (type.equals(ERR_MSG))
      {
         msg_type = JOptionPane.ERROR_MESSAGE;
      }
      else if (type.equals(WARN_MSG ))
      {
         msg_type = JOptionPane.WARNING_MESSAGE;
      }
      else if (type.equals(INFO_MSG ))
      {
         msg_type = JOptionPane.INFORMATION_MESSAGE;
      }
      return msg_type;
   }

   /**
    * Fewer than 20 lines go straight to the option pane, one line per array element. From 20 lines
    * up, the lines become one HTML label inside a scroll pane sized to the label, capped at screen
    * size minus 150 pixels. On a 1280x1024 screen, a label 900x1400 is too tall, so the else
    * branch sets both sides to the cap, 1130x874, even though the width would have fit.
    */
   public void popMessage(String[] message, String title, String type)
   {
      if (isHeadless) return;
      
      int msg_type = getMsgType(type);
      if (message.length < 20)
      {
         JOptionPane.showMessageDialog(getFrame(),message,title,msg_type);
      }
      else
      {
         JLabel label_ = new JLabel(assembleHtml(message));
         Dimension dim  = Toolkit.getDefaultToolkit().getScreenSize();
         Dimension labDim = label_.getPreferredSize();
         JScrollPane sp = null;
         if (labDim.width <= (dim.width - 150) &&
             labDim.height <= (dim.height - 150))
         {
            // The empty title is not null, so createScrolledComponent still sets a titled border
            // on the pane.
            sp = createScrolledComponent(labDim.width,labDim.height,
                                     label_, "");
         }
         else
         {
            sp = createScrolledComponent(dim.width - 150,
                                     dim.height - 150, label_, "");
         }
         JOptionPane.showMessageDialog(getFrame(),sp,title,msg_type);
      }
   }

   /**
    * Shows any component as the dialog body, with the icon chosen by type; does nothing in
    * headless mode.
    */
   public void popMessageComponent(JComponent comp, String title, String type)
   {
      if (isHeadless) return;
      
      int msg_type = getMsgType(type);
      JOptionPane.showMessageDialog(getFrame(),comp,title,msg_type);
   }

   /**
    * Returns the index of the pressed option, or -1 when the dialog is closed. In headless mode
    * the options and initValue must be Strings, and the result is whatever containString gives for
    * initValue within options.
    */
   public int popOptionDialog(String[] message, String title, String type,
                              Object[] options, Object initValue )
   {
      int result = 0;
      
      if (isHeadless)
      {
         result = UtilsLeo.containString((String[])options,(String)initValue);
      }
      else
      {
         int msg_type = getMsgType(type);
         result = JOptionPane.showOptionDialog(getFrame(),message,title,
                                            JOptionPane.DEFAULT_OPTION,
                                            msg_type,null,options,initValue);
      }
      return result;
   }

   /**
    * Creates the shared tooltip window on the first call; later calls only change its text, so all
    * callers get and move the same window.
    */
   public ToolTipWindow getTipWindow(String text)
   {
      if (tipWindow == null)
      {
         tipWindow = new ToolTipWindow(text);
      }
      else
      {
         tipWindow.setText(text);
      }
      return tipWindow;
   }

   /**
    * An iconName is loaded through getImage and wins over icon_. The button is fixed at 18x18 and
    * gets wider only when icon_ is given and wider than 22: an icon_ 30 wide gives 34x18, one 20
    * wide keeps 18x18. The width follows icon_ even when iconName chose the image.
    */
   public JButton createToolBarButton(String iconName, String toolTip,
                                      Icon icon_,ActionListener action_)
   {
      JButton button = new JButton();
      Icon b_icon = null;
      if (iconName != null)
      {
         b_icon = getImage(iconName);
         
      }
      else if (icon_ != null)
      {
         b_icon = icon_;
      }
      if (b_icon != null)
      {
         button.setIcon(b_icon);
      }
      button.setFocusPainted(false);
      button.setContentAreaFilled(true);
      Dimension dim = new Dimension(18,18);
      if (icon_ != null)
      {
         int width = icon_.getIconWidth();
         if (width > (dim.width + 4))
         {
            dim.width = width + 4;
         }  
      }
      button.setMaximumSize(dim);
      button.setPreferredSize(dim);
      button.setMinimumSize(dim);
      button.setToolTipText(toolTip);
      button.setRolloverEnabled(true);
      button.setMargin(new Insets(1,2,1,2));
      button.addActionListener(action_);
      return button;
   }

   /**
    * Same rules for icon choice and sizing as createToolBarButton, but returns a toggle button,
    * which stays selected until it is clicked again.
    */
   public JToggleButton createPalleteBarButton(String iconName, String toolTip,
                                      Icon icon_,ActionListener action_)
   {
      JToggleButton button = new JToggleButton();
      Icon b_icon = null;
      if (iconName != null) b_icon = getImage(iconName);
      else if (icon_ != null) b_icon = icon_;
      if (b_icon != null) button.setIcon(b_icon);
      button.setFocusPainted(false);
      button.setContentAreaFilled(true);
      
      Dimension dim = new Dimension(18,18);
      if (icon_ != null)
      {
         int width = icon_.getIconWidth();
         if (width > (dim.width + 4))
         {
            dim.width = width + 4;
         }  
      }
      
      button.setMaximumSize(dim);
      button.setPreferredSize(dim);
      button.setMinimumSize(dim);
      button.setToolTipText(toolTip);
      button.setRolloverEnabled(true);
      button.setMargin(new Insets(1,2,1,2));
      button.addActionListener(action_);
      return button;
   }


   /**
    * Fixes the preferred, minimum and maximum sizes to width by height, uses the shared button
    * font, and joins the tip lines into an HTML tooltip.
    */
   public JButton createButton(String text,String image_name,
                               int width,int height,String[] tip)
   {
      JButton button = new JButton();
      button.setText(text);
      button.setFont(Constants.buttons_font);
      if (image_name != null)
      {
         button.setIcon(instance().getImage(image_name));
      }
      button.setPreferredSize(new Dimension(width,height));
      button.setMaximumSize(new Dimension(width,height));
      button.setMinimumSize(new Dimension(width,height));
      if (tip != null)
      {
         button.setToolTipText(assembleHtml(tip));
      }
      return button;
   }

   /**
    * Adds the listener and the action command to the createButton result only when each is
    * non-null.
    */
   public JButton createFullButton(String text,String image_name,
                                   int width,int height,String[] tip,
                                   ActionListener action_, String actionCommand)
   {
      JButton ret_v = createButton(text,image_name,width,height,tip);
      if (action_ != null)
      {
         ret_v.addActionListener(action_);
      }
      if (actionCommand != null)
      {
         ret_v.setActionCommand(actionCommand);
      }
      return ret_v;
   }


   /**
    * Only preferred and minimum sizes are fixed, so a layout may still stretch the box.
    */
   public JCheckBox createCheckBox(String title,int width,int height,
                                   String[] tip,ActionListener action_,
                                   String actionCommand)
   {
      JCheckBox box = new JCheckBox();
      box.setText(title);
      if (tip != null)
      {
         box.setToolTipText(assembleHtml(tip));
      }
      box.setPreferredSize(new Dimension(width,height));
      box.setMinimumSize(new Dimension(width,height));
      if (action_ != null)
      {
         box.addActionListener(action_);
      }
      if (actionCommand != null)
      {
         box.setActionCommand(actionCommand);
      }
      return box;
   }

   /**
    * Fixes preferred and minimum sizes and sets the initial text; a non-null tip becomes an HTML
    * tooltip.
    */
   public JTextField createTextField(String text, int width, int height,
                                     String[] tip)
   {
      JTextField tf = new JTextField();
      tf.setPreferredSize(new Dimension(width,height));
      tf.setMinimumSize(new Dimension(width,height));
      tf.setText(text);

      if (tip != null)
      {
         tf.setToolTipText(assembleHtml(tip));
      }
      return tf;
   }

   /**
    * Returns an empty combo box with preferred and minimum sizes fixed; callers add the items.
    */
   public JComboBox createComboBox(int width, int height, String[] tip)
   {
      JComboBox cb = new JComboBox();
      cb.setPreferredSize(new Dimension(width,height));
      cb.setMinimumSize(new Dimension(width,height));
      if (tip != null)
      {
         cb.setToolTipText(assembleHtml(tip));
      }
      return cb;
   }

   /**
    * Replaces the list's model and renderer, so any items already in the list are dropped, then
    * wraps it in a fixed-size scroll pane with a titled border.
    */
   public JScrollPane createList(int width, int height, JList list_, String title)
   {
      list_.setModel(new LordanoListModel());
      list_.setCellRenderer(new LabelListCellRenderer());
      JScrollPane pane = new JScrollPane(list_);
      pane.setMinimumSize(new Dimension(width,height));
      pane.setPreferredSize(new Dimension(width,height));
      pane.setBorder(Constants.getBorder(Constants.TITLE_BORDER,title));
      return pane;
   }
   
   /**
    * A titled border is added only when title is non-null.
    */
   public JScrollPane createScrolledComponent(int width, int height,
                                              JComponent comp, String title)
   {
      JScrollPane pane = new JScrollPane(comp);
      pane.setMinimumSize(new Dimension(width,height));
      pane.setPreferredSize(new Dimension(width,height));
      if (title != null)
      {
         pane.setBorder(Constants.getBorder(Constants.TITLE_BORDER,title));
      }
      return pane;
   }
    
   /**
    * Only the preferred size is set, so the pane may shrink or grow around a large image.
    */
   public JScrollPane createScrolledImage(int width, int height,
                                          JComponent comp,String title)
   {
      JScrollPane pane = new JScrollPane(comp);
      pane.setPreferredSize(new Dimension(width,height));

      if (title != null)
      {
         pane.setBorder(Constants.getBorder(Constants.TITLE_BORDER,title));
      }
      return pane;
   }

   /**
    * An accelerator is set only when neither key nor modifier is -1; for example, a key code for S
    * with the control mask gives Ctrl+S. The accessible description is set only in that case.
    */
   public JMenuItem createMenuItem(String title, int acc_char, int acc_cntl,
                                  String description)
   {
      JMenuItem item = new JMenuItem(title);
      item.setToolTipText(description);
      if (acc_char != -1 && acc_cntl != -1)
      {
         item.setAccelerator(KeyStroke.getKeyStroke(acc_char, acc_cntl));
         item.getAccessibleContext().setAccessibleDescription(description);
      }
      return item;
   }

   public JMenuItem createMenuItemFull(String title, int acc_char, int acc_cntl,
                                  String description,ActionListener action_,
                                  String actionCommand)
   {
      JMenuItem item = createMenuItem(title,acc_char,acc_cntl,description);
      // A blank command is ignored, so the item keeps its default command, which is its text.
      if (StringUtils.isNotBlank(actionCommand))
      {
         item.setActionCommand(actionCommand);
      }
      if (action_ != null)
      {
         item.addActionListener(action_);
      }
      return item;
   }

   /**
    * Builds one item per title; tooltip and actionCmd must be at least as long as titles.
    * icon_names may be null, or hold null entries for items without an icon. All items share
    * listener_, which tells them apart by action command.
    */
   public JPopupMenu createPopupMenu(String[] titles, String[] tooltip,
                                     String[] actionCmd,
                                     ActionListener listener_,
                                     String[] icon_names)
   {
      int num = titles.length;
      JPopupMenu ret_v = new JPopupMenu();
      for (int i=0; i< num; i++)
      {
         JMenuItem item = createMenuItem(titles[i], -1, -1, tooltip[i]);
         item.setActionCommand(actionCmd[i]);
         item.addActionListener(listener_);
         if (icon_names != null &&  icon_names[i] != null)
         {
            item.setIcon(getImage(icon_names[i]));
         }
         ret_v.add(item);
      }
      return ret_v;
   }

   /**
    * The AWT version has no tooltips or icons; actionCmd must be at least as long as titles.
    */
   public PopupMenu createAWTPopupMenu(String[] titles,
                                       String[] actionCmd,
                                       ActionListener listener_)
   {
      int num = titles.length;
      PopupMenu ret_v = new PopupMenu();
      for (int i=0; i< num; i++)
      {
         MenuItem item = new MenuItem(titles[i]);
         item.setActionCommand(actionCmd[i]);
         item.addActionListener(listener_);

         ret_v.add(item);
      }
      return ret_v;
   }


   /**
    * Sets the menu's mnemonic and gives it the shared menu margin.
    */
   public JMenu createMenuElement(String name, int mnem)
   {
      JMenu menu = new JMenu(name);
      menu.setMnemonic(mnem);
      menu.setMargin(Constants.MENU_MARGIN);
      return menu;
   }

   /**
    * Returns the flag it was given, so a caller can mark a field and keep the flag in one step.
    * true removes the border; false sets the error border.
    */
   public boolean setSpecialBorder(JComponent comp, boolean empty)
   {
      if (empty)
      {
         comp.setBorder(Constants.NO_BORDER);
      }
      else
      {
         comp.setBorder(Constants.ERROR_BORDER);
      }
      return empty;
   }

   /**
    * Wraps each line in a paragraph: {"a","b"} becomes "<html><p>a</p><p>b</p></html>". A null
    * array gives "", and an empty array gives "<html></html>". Lines are inserted as they are, so
    * markup in them is rendered.
    */
   public String assembleHtml(String[] message)
   {
      if (message == null)
      return "";

      StringBuffer sb = new StringBuffer("<html>");
      for (int i=0; i< message.length; i++)
      {
         sb.append("<p>");
         sb.append(message[i]);
         sb.append("</p>");
      }
      sb.append("</html>");
      return sb.toString();
   }

   /**
    * If the file is missing, warns and lets the user browse with no filter. Then, when info ends
    * with "Store", the loop below insists on a name ending in zip or ZIP. When info ends with
    * "Material", a name not ending in lowercase mat gets one warning and one new pick, which is
    * returned without being checked again. The result may be null.
    */
   public File checkFile(File check, String title, String info)
   {
      if (!check.exists())
      {
         String[] message = new String[2];
         message[0] = "File "+check.getPath()+" is not found at this location";
         message[1] = "Please browse to select " + info;
         popMessage(message,title,Handler.WARN_MSG);
         check = getFile(System.getProperty("user.dir"),title,null);
      }

      if (check != null)
      {
         if (info.endsWith("Store"))
         {
            boolean success = false;
            // Every new pick is checked again; the loop ends on a zip file, on No or a closed
            // dialog, or when the chooser is cancelled (null is returned).
            while (!success)
            {
               if (!check.getName().endsWith("zip") &
                   !check.getName().endsWith("ZIP"))
               {
                  String[] message = new String[3];
                  message[0] = "File "+check.getName()+" is not a " + info + " file";
                  message[1] = "Qualified File must have extension ZIP";
                  message[2] = "Do you want to find a correct"+info+" file";
                  int result = popConfirmDialog(message,title,
                                                "YES_NO",
                                                JOptionPane.WARNING_MESSAGE);
                  if (result == JOptionPane.NO_OPTION ||
                      result == JOptionPane.CLOSED_OPTION)
                  {
                     success = true;
                     check = null;
                  }
                  else
                  {
                     // The chooser's zip filter accepts both zip and ZIP endings, but the loop
                     // checks the new pick again either way.
                     check = getFile(System.getProperty("user.dir"),title, "zip");
                     success = (check == null);
                  }
               }
               else
               {
                  success = true;
               }
            }
         }
         else if (info.endsWith("Material") && !check.getName().endsWith("mat"))
         {
            String[] message = new String[3];
            message[0] = "File "+check.getName()+" is not a " + info + " file";
            message[1] = "Qualified File must have extension MAT";
            message[2] = "Please browse to select correct " + info;
            popMessage(message,title,Handler.WARN_MSG);
            check = getFile(System.getProperty("user.dir"),title,null);
         }
      }
      return check;
   }

   /**
    * Always accepts directories so the user can move between folders. Accepts files whose name
    * ends with the extension as given or in upper case: with "zip", a.zip and A.ZIP pass but a.Zip
    * does not. No dot is required, so foozip also passes.
    */
   class Filter extends FileFilter
   {
      public Filter(String ext)
      {
         extension_ = ext;
      }

      String extension_;
      public boolean accept(File f)
      {
         String extension2 = extension_.toUpperCase();
         
         String check = f.getName();
         if ((!check.endsWith(extension_) &&
            !check.endsWith(extension2)) &&
             !f.isDirectory())
         {
            return false;
         }
         return true;
      }

      public String getDescription()
      {
         return "Extension: " + extension_;
      }
   }

   
   /**
    * The print dialog runs on the calling thread; a cancel there ends the call with nothing else
    * done. After approval, the page setup dialog and the printing run on a new thread, so the
    * caller is not blocked. Double buffering on component is switched back on when that thread
    * finishes, even after a PrinterException.
    */
   public void printChart(final PrintableChartPanel chart, final PrinterJob job,final Component component)
   {
      job.setJobName("Chart Printing ");
      if (job.printDialog())
      {       
         Thread printThread = new Thread(new Runnable()
         {
            public void run()
            {
               try
               {
                  PageFormat format = job.pageDialog(job.defaultPage());
                  job.setPrintable(chart,format);
                  job.print();
               }
               catch (PrinterException e)
               {
                  m_cat.error("Printing problem",e);
               }
               RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);
            }
         });
         printThread.start();
      }
   }

   /**
    * Renders the component to an image and passes it to writeImage; the result of writeImage is
    * not returned.
    */
   public void saveImage(JComponent component)
   {
      BufferedImage img = UtilsLeo.Component2Image(component);
      writeImage(img);
   }

   /**
    * Type 1 merges a filmstack repository; any other value merges a material repository. The
    * folder and target name come from config properties 22 and 23 for type 1, and 20 and 21
    * otherwise, and the default source is update_flm.zip or update_mat.zip in that folder. The
    * steps run in order: intro confirmation, source choice, merge into copy_list, then a
    * commit-or-rollback choice over the list of copied items.
    */
   public void MergeRep(int type)
   {
      TFProperties prop = TFPropMgr.instance().getConfig(null);
      String rep_type;
      String target_dir;
      String target_name;
      String src_name;

      if (type  == 1)
      {
         rep_type = "Filmstack";
         target_dir =System.getProperty("user.dir") +
                     File.separator + prop.getProperty(22, false).getValue();
         target_name = prop.getProperty(23, false).getValue();
         src_name = "update_flm.zip";
      }
      else
      {
         rep_type = "Material";
         src_name = "update_mat.zip";

         target_dir = System.getProperty("user.dir") +
                      File.separator + prop.getProperty(20, false).getValue();
         target_name = prop.getProperty(21, false).getValue();
      }
      String[] message = new String[10];
      message[0] = "This utility will merge new " + rep_type + "s";
      message[1] = "Into current " + rep_type + " Repository";
      message[2] = "The target repository is " + target_name;
      message[3] = "The default source Repository is " + src_name;
      message[4] = "Both Target and Source repository are expected";
      message[5] = "To be in the same directory";
      message[6] = "If target repository is missing or you would like";
      message[7] = "To select alternative source, you will be given an option";
      message[8] = "To make this selection manually";
      message[9] = "Please select Yes to continue or NO to Quit";

      // In headless mode the confirm returns -1, so the method returns here without merging.
      if (instance().popConfirmDialog(message,"Merge Repository Info","YES_NO",
                                         JOptionPane.QUESTION_MESSAGE)
                                         != JOptionPane.YES_OPTION)
      {
         return;
      }

      // select the source repository to merge from
      File src_file = new File(target_dir,src_name);
      message = new String[3];
      message[0] = "The default source repository is " + src_name;
      message[1] = "in " + target_dir;
      message[2] = "Select Yes to proceed or No to select another source";

      // Yes keeps the default source and checks it through checkFile with "Store", which requires
      // a zip name. No opens a free choice through getFile, which is not checked.
      if (instance().popConfirmDialog(message,"Source Selection","YES_NO",
                                    JOptionPane.QUESTION_MESSAGE)
                                    != JOptionPane.YES_OPTION)
      {
         src_file = instance().getFile(System.getProperty("user.dir"),
                         "Source Selection", null);
      }
      else
      {
         src_file = instance().checkFile(src_file,"Selecting Source repository","Store");
      }

      if (src_file == null) return;

      RepositoryMerge merge = new RepositoryMerge(type);
      ArrayList copy_list = new ArrayList();
      // copy_list is filled by the merge with the items it copied; an empty list leads to the
      // plain completion message.
      merge.mergeRepositories(target_name,src_file,copy_list);
      message = new String[4];

      if (copy_list != null && !copy_list.isEmpty())
      {
         Object[]  obj = copy_list.toArray();
         message[0] = "Repository was updated successfully";
         message[1] = "Following item were successfully copied";
         message[2] = "Select YES to commit this update";
         message[3] = "or NO to rollback this update";
         int ret_v = SelectionOptionPane.showResultsDialog("Successful copy",
                                                                message,obj);
         // OK_OPTION and YES_OPTION are both 0, so choosing Yes in the results dialog commits.
         if (ret_v == JOptionPane.OK_OPTION)
         {
            boolean ret = merge.commitChanges(true);
            // One line on success and two on failure; the message type below is chosen from this
            // length.
            message = new String[ret ? 1 : 2];
            if (ret)
            {
               message[0] = "Update is completed successfully";
            }
            else
            {
               message[0] = "Problem commiting update";
               message[1] = "Please check the log for details";
            }
         }
         else
         {
            merge.commitChanges(false);
            message = new String[1];
            message[0] = "Update is rolled back- not changes commited";
         }
         String msg_type = Handler.INFO_MSG;
         // Two lines are used only on commit failure, so that case alone gets the error icon.
         if (message.length == 2 )msg_type = Handler.ERR_MSG;
         instance().popMessage(message,"Merge Results",msg_type);
      }
      else // no file was copied
      {
         message[0] = "Merge is completed";
         message[1] = "No items were copied to repository";
         instance().popMessage(message,"Repository updated",Handler.INFO_MSG);
      }
   }

   /**
    * One hidden Frame, made on the first call, carries the dialog icon for every dialog.
    */
   private Frame getFrame()
   {
      if (m_frame != null) return m_frame;
      Frame fr = new Frame();
      // The icon is read from the Constants.icons_directory folder on disk, not through the class
      // path lookup that getImage tries first.
      fr.setIconImage(Toolkit.getDefaultToolkit().getImage(
                                                 Constants.icons_directory +
                                                 "lordano_ico_frame.gif"));
      m_frame = fr;
      return fr;
   }

   /**
    * Sets JGoodies global options, installs Plastic3D and then calls updateTheme to set the button
    * background. An exception from either step is logged, and the remaining setup is skipped.
    */
   public void setLookFeel()
   {
      UIManager.put("Application.useSystemFontSettings",Boolean.TRUE);
      Options.setGlobalFontSizeHints(FontSizeHints.MIXED);
      Options.setDefaultIconSize(new Dimension(16,16));
      Options.setPopupDropShadowEnabled(true);
      Plastic3DLookAndFeel lf = new Plastic3DLookAndFeel();
      try
      {
           UIManager.setLookAndFeel(lf);
           updateTheme();
      }
      catch (Exception e)
      {
           m_cat.error("Problem setting L&F",e);
      }
   }

   /**
    * The current look and feel must be a Plastic one, because it is cast to one. Returns true when
    * the current theme's name equals the default theme's name, and also when either name is null.
    * The default theme gets a fixed button background; any other theme gets the ScrollBar.thumb
    * color, or the same fixed color when that key is missing. The value is stored as a
    * ColorUIResource, which Swing treats as a look and feel default.
    */
   public boolean updateTheme()
   {
      boolean ret = true;
      LookAndFeel lf = UIManager.getLookAndFeel();
      
      String defName = ((MetalTheme)LookUtils.getDefaultTheme(lf)).getName();
      PlasticLookAndFeel feel= (PlasticLookAndFeel)lf;
      String currName =PlasticLookAndFeel.getMyCurrentTheme().getName();
    
      if (defName != null && currName != null)
      {
         ret = defName.equals(currName);
      }

      Color bg = new Color(172,172,213);

      if (!ret)
      {
         bg = UIManager.getColor("ScrollBar.thumb") != null ?
         UIManager.getColor("ScrollBar.thumb"): new Color(172,172,213);
      }
      
      UIManager.put("Button.background", new ColorUIResource(bg));
      return ret;
   }

   /**
    * The current look and feel must derive from Metal; its theme is reset to the default that
    * JGoodies reports for it.
    */
   public void setDefaultTheme()
   {
      MetalLookAndFeel laf = (MetalLookAndFeel)UIManager.getLookAndFeel();
      MetalLookAndFeel.setCurrentTheme((MetalTheme)LookUtils.getDefaultTheme(laf));
   }

   /**
    * Reads the value that updateTheme stored, or the look and feel's own value if updateTheme has
    * not run.
    */
   public Color getButtonBackground()
   {
      return (Color)UIManager.get("Button.background");
   }


   /**
    * Gives the look and feel's disabled text color for buttons, so callers can draw disabled text
    * in the same color.
    */
   public Color getDisabledColor()
   {
      return UIManager.getColor("Button.disabledText");
   }

   /**
    * Has three outcomes. A registration whose computer name differs from the user.name property
    * leaves the copy unregistered and shows a warning. A matching registration marks the copy
    * registered, stores it and, when a password is enabled, shows a modal password dialog. No
    * registration marks the copy unregistered and in evaluation, then warns. Warnings are skipped
    * in headless mode, but the flags are still set.
    */
   public void checkRegistration()
   {
      RegistryManager rm = RegistryManager.instance();
      if (rm.checkRegistration())
      {
         Registration reg = rm.getRegistry();
         setEvaluation(reg.isEvaluation());
         // Compared with the login name from user.name, not with a host name.
         if (!reg.getComputerName().equals(System.getProperty("user.name")))
         {
            setRegisted(false);
            String[] message = new String[9];
            message[0] = "Registration is NOT Valid on this Computer";
            message[1] = "You Can use TFCompanion only on the Computer";
            message[2] = "For which the licence key was generated";
            message[3] = "You need to Register TFCompanion on This";
            message[4] = "Computer and Receive a Specific Licence Key";
            message[5] = "From Vendor Labs. Please contact us at ";
            message[6] = "support@vendor.example";
            message[7] = "Currently, TFCompanion will work in Evaluation";
            message[8] = "Mode. Saving and printing operation are restricted";
            popMessage(message,"Registration is NOT Valid",Handler.WARN_MSG);
         }
         else
         {
            setRegisted(true);
            setRegistry(reg);
            if (reg.isPasswordEnabled())
            {
               // A separate Frame is made only to carry the icon for the password dialog; the
               // shared frame from getFrame is not used here.
               Frame fr = new Frame();
               fr.setIconImage(Handler.instance().getImage("lordano_ico_frame.gif").getImage());
               PasswordDialog pd = new PasswordDialog(fr,true);
               pd.setRegistration(reg);
               pd.setVisible(true);
               // Checked after the modal dialog returns; an unauthenticated result while the
               // dialog is still displayable ends the program after an error message.
               if (pd != null && pd.isDisplayable() && !pd.isAuthenticated())
               {
                  String[] message = new String[3];
                  message[0] = "This Copy Of TFCompanion is Password Protected";
                  message[1] = "If you Forgotten Password, Please Try Hint";
                  message[2] = "The Program Will Exit Now. Try Again";
                  instance().popMessage(message,"Password Dialog Dismissed",
                                Handler.ERR_MSG);
                  pd.dispose();
                  System.exit(0);
               }
            }
         }
         // Runs after both branches, so the evaluation flag always follows the stored registration
         // here.
         setEvaluation(reg.isEvaluation());
      }
      else
      {
         setRegisted(false);
         setEvaluation(true);
         String[] message = new String[8];
         message[0] = "This Copy of TFCompanion is NOT Registered";
         message[1] = "Program will Work in Evaluation Mode";
         message[2] = "Please Note that Evaluation is time limited";
         message[3] = "Also Saving and Printing of the Results/Data";
         message[4] = "Is disabled. After you Purchase TFCompanion";
         message[5] = "You be Able Register and Receive a License Key";
         message[6] = "That will Unlock Full Functionality";
         message[7] = "For Info Please Contact support@vendor.example";
         popMessage(message,"Copy is NOT Registered",Handler.WARN_MSG);
      }
   }
   
   
}
