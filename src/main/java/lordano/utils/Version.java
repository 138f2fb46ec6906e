/*
 * Build date held in static fields using java.util.Date conventions (year counted from 1900,
 * zero-based month), plus a fixed version string.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Date;

public class Version implements Serializable {
   public static int Year  = 105;
   public static int Month = 6; // 0 based !!
   public static int Day   = 2;

    public static final String version = "3.0rc";

   public static Date getBuildDate() {
      return new Date(Year,Month,Day);
   }

   /**
    * Formats the date as MMDDYY. The month is shifted by one and padded, so Month 0 gives "01";
    * Day 5 gives "05". The year keeps its last two digits, which assumes a four-digit calendar
    * year.
    */
   public static String getBuildString() {
      String yy = String.valueOf(1900+Year);
      yy = yy.substring(2,4);
      String mm;
      if ((Month+1) < 10)
         mm = new StringBuffer("0").append(String.valueOf(Month+1)).toString();
      else
         mm = String.valueOf(Month+1);
      String dd;
         if (Day < 10)
            dd = new StringBuffer("0").append(String.valueOf(Day)).toString();
         else
            dd = String.valueOf(Day);
      return new StringBuffer(mm).append(dd).append(yy).toString();

   }
   public static String getVersion() {
      return version;
   }

}
