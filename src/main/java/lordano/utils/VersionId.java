/*
 * Per-instance, serializable copy of Version's build date and version string, with setters so each
 * object can carry its own date.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Date;

public class VersionId implements Serializable {
   private int Year  = 105;
   private int Month = 6; // 0 based !!
   private int Day   = 2;

    public final String version = "3.0rc";

   public Date getBuildDate() {
      return new Date(Year,Month,Day);
   }

   /**
    * Same MMDDYY rule as Version.getBuildString, applied to this object's fields. setMonth expects
    * a zero-based month, and setYear expects a year counted from 1900.
    */
   public String getBuildString() {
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
   public String getVersion() {
      return version;
   }

   /**
    * The setters store values unchecked; an out-of-range month or day is passed straight on to
    * java.util.Date and to the build string.
    */
   public void setYear(int yy) { this.Year = yy;}
   public void setMonth(int mm) {this.Month = mm;}
   public void setDate(int dd) { this.Day = dd;}
}
