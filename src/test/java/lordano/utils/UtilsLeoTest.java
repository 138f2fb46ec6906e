/*
 * Checks that UtilsLeo formats dates as MMddyyyy and parses them back to the same Date, and that
 * malformed or empty text and null parse to null.
 */
package lordano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilsLeoTest
{
   /** RegistryManager falls back to the subscription file when the key's date reads as null. */
   @Test
   public void datesGoToMMddyyyyAndBackAndNonDatesGiveNull()
   {
      // Calendar months start at 0, so month 2 is March and the string is "03072021".
      Date date = new GregorianCalendar(2021, 2, 7).getTime();
      assertEquals("03072021", UtilsLeo.getDateString(date));
      assertEquals(date, UtilsLeo.convertStringToDate("03072021"));
      // The inputs are month 13, 30 February, seven digits, a trailing letter, an inner space,
      // empty text and null; a lenient parse would roll 30 February over into March, so null is
      // expected.
      for (String bad : new String[] {"13072021", "02302021", "0307202", "03072021x", "0307 021", "", null})
      {
         assertNull(bad, UtilsLeo.convertStringToDate(bad));
      }
   }
}
