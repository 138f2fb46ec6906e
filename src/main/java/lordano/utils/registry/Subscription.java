/*
 * Stores a date as separate year, month and day fields and rebuilds a Date from them, dropping the
 * time of day.
 */
package lordano.utils.registry;

import java.io.Serializable;
import java.util.Date;

public class Subscription implements Serializable {
    private static final long serialVersionUID = 3778053037146479617L;
    private int date;
    private int month;
    private int year;

    public Subscription(Date date_){
        // The deprecated accessors return the year minus 1900 and a zero-based month, which is the
        // form the three-argument Date constructor expects, so the date survives the round trip.
        year = date_.getYear();
        month = date_.getMonth();
        date = date_.getDate();
    }
    
    public Date getDate(){
        return (new Date(year,month,date));
    }
}
