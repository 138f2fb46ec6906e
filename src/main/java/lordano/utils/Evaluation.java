/*
 * Serializable record of a fixed cut-off day and a last-used timestamp, compared against the time
 * this class was loaded. Years follow java.util.Date: they are counted from 1900, and months start
 * at zero.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Date;

public class Evaluation
   implements Serializable {
      static final long serialVersionUID = -6186902256408730160L;
      /**
       * Static, so it is not serialized and is read only once per JVM. Every check compares
       * against the moment the class was loaded, not the current time.
       */
      private static Date curr_dt = new Date();
      private Date lastUsed;
      private int fix_date = 4;
      private int fix_month = 8;
      private int fix_year = 105;

      public Evaluation(){
         // Nothing -- place holder
      }

      /**
       * Compares year, then month, then day, and only moves on when the higher field is equal. It
       * returns true up to and including the cut-off day itself and false from the next day on.
       * Because the fix_ fields are restored from the stream, a loaded object uses the stored
       * cut-off, not these defaults.
       */
      public boolean checkTheEnd() {
         boolean ret_v = true;

         if (curr_dt.getYear() > fix_year) // compare years
            ret_v = false;
         else if (curr_dt.getYear() == fix_year) {
            if (curr_dt.getMonth() > fix_month)  // compare months
               ret_v = false;
            else if (curr_dt.getMonth() == fix_month) {
               if (curr_dt.getDate() > fix_date)      // compare  days of months
                  ret_v = false;
            }
         }

         return ret_v;
      }

      /**
       * Needs lastUsed to be set, either by setLastDate or by deserialization. It returns true
       * when the stored last use is not later than curr_dt.
       */
      public boolean checkConsistency() {
         boolean ret_v = false;
         if (!lastUsed.after(curr_dt)) ret_v=true;
         return ret_v;
      }

      public void setLastDate() {
         lastUsed = new Date();
      }

      public String getDisplayDate() {
         Date ret_v = new Date(fix_year, fix_month, fix_date);
         return ret_v.toLocaleString();
      }

      public String toString() {
         String ret_v =new StringBuffer("Year= ").append(String.valueOf(1900+fix_year)).append(" Month= ").
                 append(String.valueOf(1+fix_month)).append("Date= ").append(String.valueOf(fix_date)).toString();
         return ret_v;
      }

} // end of class
