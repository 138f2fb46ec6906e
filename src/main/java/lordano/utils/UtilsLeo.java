package lordano.utils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for numbers, string lists, dates and component images.
 */
public class UtilsLeo
{
   /**
    * Dates are kept as the 8 characters MMddyyyy, two characters for each of the hardware key's
    * four date cells.
    */
   private static final String DATE_PATTERN = "MMddyyyy";

   /**
    * Rounds to exactly that many decimals, always with '.' as the decimal point whatever the
    * default locale is, so the text can be parsed back by stringToDouble.
    */
   public static String trimDoubleToString(double value, int decimals)
   {
      // Example: 3.14159 with 2 decimals gives "3.14", never "3,14".
      return String.format(Locale.ROOT,"%." + decimals + "f",value);
   }

   /**
    * Throws NumberFormatException when the text is not a number (NullPointerException for null);
    * loadSessionData relies on this to stop reading a bad file.
    */
   public static double stringToDouble(String value)
   {
      return Double.parseDouble(value.trim());
   }

   /**
    * Returns the index of the first entry equal to s, or -1 when there is none.
    */
   public static int containString(String[] list, String s)
   {
      if (list != null)
      {
         for (int i = 0; i < list.length; i++)
         {
            // StringUtils.equals matches a null entry to a null s instead of throwing.
            if (StringUtils.equals(list[i],s))
            {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Paints the component at its size into an RGB image without alpha, which every ImageIO writer,
    * JPEG included, accepts. A component never laid out is first given its preferred size.
    */
   public static BufferedImage Component2Image(JComponent component)
   {
      // A component never laid out has size 0, and BufferedImage rejects a zero width or height.
      if (component.getWidth() <= 0 || component.getHeight() <= 0)
      {
         Dimension pref = component.getPreferredSize();
         // At least 1 by 1, since a preferred size can be zero.
         component.setSize(Math.max(pref.width,1),Math.max(pref.height,1));
         component.validate();
      }
      BufferedImage img = new BufferedImage(component.getWidth(),component.getHeight(),
                                            BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      try
      {
         // Filled first because a non-opaque component leaves pixels unpainted, and they would
         // stay black in an RGB image.
         g.setColor(component.getBackground());
         g.fillRect(0,0,img.getWidth(),img.getHeight());
         component.paint(g);
      }
      finally
      {
         g.dispose();
      }
      return img;
   }

   /**
    * Returns null for a null date.
    */
   public static String getDateString(Date date)
   {
      if (date == null)
      {
         return null;
      }
      // A new format on each call, since SimpleDateFormat is not thread safe. Example: month 3,
      // day 5 gives "0305" followed by the four-digit year.
      return new SimpleDateFormat(DATE_PATTERN).format(date);
   }

   /**
    * Reads a date written by getDateString. Anything else, such as a wrong length, a month 13, a
    * day that the month lacks or trailing characters, gives null.
    */
   public static Date convertStringToDate(String date)
   {
      // Without the length check a seven-digit text would still parse, with a short year.
      if (date == null || date.length() != DATE_PATTERN.length() || !StringUtils.isNumeric(date))
      {
         return null;
      }
      SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
      // Non-lenient, so day 32 or month 13 fail instead of rolling into the next month or year.
      format.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date ret_v = format.parse(date,pos);
      // The position check rejects text the pattern left unread.
      if (ret_v == null || pos.getIndex() != date.length())
      {
         return null;
      }
      return ret_v;
   }
}
