/*
 * Exercises the shared Handler singleton's helpers. The tests cover session data saved and loaded
 * through the current cache, and image saving through a format dialog and file choosers answered
 * by DialogDriver. They also cover chart printing into a stub PrinterJob, list rendering, wizard
 * release, directory listing and the repeated overwrite question. Handler and the current cache
 * are shared by every test, and the session test writes init/session.data.
 */
package lordano.utils;

import static lordano.utils.DialogDriver.choose;
import static lordano.utils.DialogDriver.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zfqjava.swing.event.WizardListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.event.ChangeListener;

import lordano.utils.chart.PrintableChartPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HandlerSupportTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * One instance shared by all tests, so state left by one test stays visible to the next.
    */
   private final Handler h = Handler.instance();

   @Test
   public void sessionDataRoundTripsAndABadValueEndsTheLoad() throws Exception
   {
      // Each row holds a cache number, a key and a value, covering strings, colours, booleans, an
      // int and double pairs; calc_results_dir comes last so the bad-value load below can show it
      // is not reached.
      Object[][] records = {{7, "batch_mes_dir", "/b"}, {7, "mes_dir", "/m"}, {7, "image_dir", "/i"},
         {8, "simulation_color", Color.red}, {8, "calculated_color", Color.green},
         {8, "measured_color", Color.blue}, {8, "enable_color_coding", true},
         {8, "color_coded_weight", 3}, {9, "sub_reminder", "12"}, {9, "data_range_reminder", true},
         {9, "meas_template_reminder", false}, {10, "meas_wavelength_range", new double[] {400.5, 800}},
         {10, "meas_angle_range", new double[] {-10, 75.25}}, {7, "calc_results_dir", "/c"}};
      Cache cache = CacheMgr.instance().getCurrentCache();
      File data = new File("init", "session.data");
      Locale locale = Locale.getDefault();
      try
      {
         // The German locale writes a decimal comma, so 400.5 and 75.25 must come back exactly
         // whatever the default locale formats.
         Locale.setDefault(Locale.GERMANY);
         for (Object[] r : records) cache.addCacheRecord((Integer)r[0], (String)r[1], r[2]);
         assertTrue(h.saveSessionData());
         // Overwriting every value with "x" means a passing load has to restore each one, not just
         // leave the old value in place.
         for (Object[] r : records) cache.addCacheRecord((Integer)r[0], (String)r[1], "x");
         assertTrue(h.loadSessionData());
         for (Object[] r : records)
         {
            Object v = cache.getRecord((Integer)r[0], (String)r[1]);
            if (r[2] instanceof double[]) assertArrayEquals((double[])r[2], (double[])v, 0);
            else assertEquals((String)r[1], r[2], v);
         }
         // The value of simulation_color here makes the load fail: mes_dir, before it, is applied
         // ("/new"), while calc_results_dir, after it, keeps "/c".
         Files.write(data.toPath(), "mes_dir=/new\nsimulation_color=red\ncalc_results_dir=/late\n".getBytes());
         assertFalse(h.loadSessionData());
         assertEquals("/new", cache.getRecord(7, "mes_dir"));
         assertEquals("/c", cache.getRecord(7, "calc_results_dir"));
      }
      finally
      {
         // Restores the locale and removes the session file even when an assertion fails.
         Locale.setDefault(locale);
         data.delete();
      }
   }

   @Test
   public void saveImageWritesPngAndWriteImageToFileJpeg() throws Exception
   {
      JPanel panel = new JPanel();
      panel.setBackground(Color.red);
      panel.setSize(40, 30);
      File png = new File(tmp.getRoot(), "a.png");
      File jpg = new File(tmp.getRoot(), "b.jpeg");
      // The first dialog is the format choice (png, then OK); the two file choosers that follow
      // receive the png file and then the jpeg file.
      DialogDriver d = DialogDriver.drive(dialog -> {
         DialogDriver.find(dialog, JComboBox.class).setSelectedItem("png");
         click("OK").on(dialog);
      }, choose(png), choose(jpg));
      h.saveImage(panel);
      h.writeImageToFile(UtilsLeo.Component2Image(panel));
      d.finish();
      BufferedImage img = ImageIO.read(png);
      assertEquals(40, img.getWidth());
      // Pixel (20,15) is the centre of the 40x30 panel.
      assertEquals(Color.red.getRGB(), img.getRGB(20, 15));
      img = ImageIO.read(jpg);
      assertEquals(30, img.getHeight());
      // JPEG is lossy, so only a strong red channel is checked instead of an exact RGB value.
      assertTrue(new Color(img.getRGB(20, 15)).getRed() > 200);
   }

   @Test
   public void printChartDrawsThePanelScaledOnPageZero() throws Exception
   {
      PrintableChartPanel chart = new PrintableChartPanel();
      chart.setBackground(Color.blue);
      chart.setSize(100, 50);
      TestJob job = new TestJob();
      h.printChart(chart, job, chart);
      // printChart may return before printing ends; the latch released at the end of TestJob.print
      // signals completion, with a 10 s limit.
      assertTrue(job.done.await(10, TimeUnit.SECONDS));
      RepaintManager rm = RepaintManager.currentManager(chart);
      // Double buffering may be switched back on after print returns, so the test polls up to 5 s
      // (100 times 50 ms).
      for (int i = 0; i < 100 && !rm.isDoubleBufferingEnabled(); i++) Thread.sleep(50);
      assertTrue(rm.isDoubleBufferingEnabled());
      // buffered was captured inside print, so false shows double buffering was off while the page
      // was drawn.
      assertFalse(job.buffered);
      assertEquals(Printable.PAGE_EXISTS, job.pages[0]);
      assertEquals(Printable.NO_SUCH_PAGE, job.pages[1]);
      // A 100x50 panel fills the 468 points of the page's imageable width.
      assertEquals(Color.blue.getRGB(), job.page.getRGB(72 + 460, 72 + 200));
      // The scale is 4.68 points per pixel, so the panel's 50 pixels of height cover 234 points
      // and the blue point at +460/+200 lies inside it; (10,10) lies in the 72-point margin and
      // keeps the white fill.
      assertEquals(Color.white.getRGB(), job.page.getRGB(10, 10));
   }

   @Test
   public void createListShowsLabelItemsWithTheirText()
   {
      JList<Object> list = new JList<Object>();
      // The cast below relies on createList leaving a DefaultListModel on the list.
      h.createList(100, 100, list, "t");
      ImageIcon icon = new ImageIcon();
      ((DefaultListModel<Object>)list.getModel()).addElement(new JLabel("alpha", icon, JLabel.LEFT));
      // The renderer must copy the label's text and reuse its very icon instance.
      JLabel cell = (JLabel)list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
      assertEquals("alpha", cell.getText());
      assertSame(icon, cell.getIcon());
   }

   @Test
   public void releaseWizardLeavesItAtItsFirstState()
   {
      TFCWizard w = h.getWizard();
      JLabel p1 = new JLabel("1"), p2 = new JLabel("2");
      w.addPage(p1);
      w.addPage(p2);
      ChangeListener mine = e -> { };
      w.addChangeListener(mine);
      w.addWizardListener(new WizardListener() { });
      // Control button 1 moves the wizard on to page two, as the next two assertions show.
      w.getControlButton(1).doClick();
      assertEquals(1, w.getSelectionModel().getSelectedIndex());
      assertTrue(p2.isVisible() && !p1.isVisible());
      // Release must keep the same wizard, leave exactly one change listener (not the added one)
      // and no wizard listeners, and let setSelectedIndex(0) end with selection -1.
      h.releaseWizard();
      assertSame(w, h.getWizard());
      assertEquals(1, w.getChangeListeners().length);
      assertFalse(Arrays.asList(w.getChangeListeners()).contains(mine));
      assertEquals(0, w.getWizardListeners().length);
      w.setSelectedIndex(0);
      assertEquals(-1, w.getSelectionModel().getSelectedIndex());
   }

   @Test
   public void listDirectoryListsTheChosenFilesFolder() throws Exception
   {
      File dir = tmp.newFolder("data");
      File data = new File(dir, "data");
      File other = new File(dir, "other");
      data.createNewFile();
      other.createNewFile();
      // The chosen file only points to its folder; every file in that folder is expected back,
      // whatever start path is passed.
      DialogDriver d = DialogDriver.drive(choose(data));
      File[] files = h.listDirectory(tmp.getRoot().getPath(), "t", null);
      d.finish();
      assertEquals(new HashSet<File>(Arrays.asList(data, other)), new HashSet<File>(Arrays.asList(files)));
   }

   @Test
   public void checkFileKeepsAskingUntilCancelled() throws Exception
   {
      File a = tmp.newFile("a.txt");
      // a.txt exists, so Yes answers the first question; the chooser then picks b.txt, which also
      // exists; Yes again, and the final cancelled chooser makes checkFile return null.
      DialogDriver d = DialogDriver.drive(click("Yes"), choose(tmp.newFile("b.txt")), click("Yes"), choose(null));
      assertNull(h.checkFile(a, "t", "Store"));
      d.finish();
   }

   @Test
   public void widgetsShowWhatTheyAreGiven() throws Exception
   {
      assertEquals(Constants.MENU_MARGIN, h.createMenuElement("File", 'F').getMargin());
      Window tip = h.getTipWindow("first");
      // The tip window is reused and its label text is replaced, not added to.
      assertSame(tip, h.getTipWindow("second"));
      assertEquals("second", DialogDriver.find(tip, JLabel.class).getText());
      assertTrue(tip.getWidth() > 0);
      h.showToaster("toast");
      boolean shown = false;
      for (Window w : Window.getWindows())
      {
         JLabel l = DialogDriver.find(w, JLabel.class);
         // The toaster is found by scanning every window for a showing one whose first label reads
         // "toast".
         shown |= w.isShowing() && l != null && "toast".equals(l.getText());
      }
      assertTrue(shown);
   }

   /**
    * A PrinterJob stub for the chart test. print draws pages 0 and 1 onto a white image sized by
    * the page format and keeps both return codes. It also records whether double buffering was on
    * during drawing, then releases the latch. The format comes only from the two-argument
    * setPrintable.
    */
   static class TestJob extends PrinterJob
   {
      final CountDownLatch done = new CountDownLatch(1);
      final int[] pages = new int[2];
      volatile boolean buffered = true;
      BufferedImage page;
      private Printable printable;
      private PageFormat format;

      public boolean printDialog() { return true; }
      public PageFormat pageDialog(PageFormat f) { return f; }
      public PageFormat defaultPage(PageFormat f) { return f; }
      public PageFormat validatePage(PageFormat f) { return f; }
      public void setPrintable(Printable p) { printable = p; }
      public void setPrintable(Printable p, PageFormat f) { printable = p; format = f; }
      public void setPageable(Pageable p) { }
      public void setCopies(int c) { }
      public int getCopies() { return 1; }
      public String getUserName() { return ""; }
      public void setJobName(String n) { }
      public String getJobName() { return ""; }
      public void cancel() { }
      public boolean isCancelled() { return false; }

      public void print()
      {
         try
         {
            // One image pixel per point of the page format.
            page = new BufferedImage((int)format.getWidth(), (int)format.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = page.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, page.getWidth(), page.getHeight());
            pages[0] = printable.print(g, format, 0);
            pages[1] = printable.print(g, format, 1);
            // The cast relies on the printable being the chart panel itself.
            buffered = RepaintManager.currentManager((PrintableChartPanel)printable).isDoubleBufferingEnabled();
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         // Counting down outside the try releases the waiting test even when printing throws.
         done.countDown();
      }
   }
}
