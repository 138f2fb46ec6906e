package lordano.utils.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * A chart panel that prints itself on one page, scaled to fit the page's imageable area.
 */
public class PrintableChartPanel extends JPanel implements Printable
{
   /**
    * Page 0 draws the panel; any later page is NO_SUCH_PAGE. Double buffering is turned off here
    * and left off: Handler.printChart turns it back on when the job ends.
    */
   public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException
   {
      // Printing asks for pages until NO_SUCH_PAGE, so this keeps the job to one page.
      if (pageIndex > 0)
      {
         return NO_SUCH_PAGE;
      }
      // With double buffering the panel would paint into a screen-resolution image instead of the
      // printer graphics.
      RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
      int width = getWidth();
      int height = getHeight();
      // A panel with no size gives an empty page instead of an infinite scale.
      if (width > 0 && height > 0)
      {
         // A copy, so the translate, scale and clip do not reach the printer's graphics.
         Graphics2D g2 = (Graphics2D)g.create();
         try
         {
            // One scale for both directions keeps the chart's proportions.
            double scale = Math.min(format.getImageableWidth() / width,
                                    format.getImageableHeight() / height);
            g2.translate(format.getImageableX(),format.getImageableY());
            g2.scale(scale,scale);
            g2.setClip(0,0,width,height);
            paint(g2);
         }
         finally
         {
            g2.dispose();
         }
      }
      return PAGE_EXISTS;
   }
}
