/*
 * Converts between Date values, date strings, epoch milliseconds and Unix seconds. Each method
 * uses only the first optional pattern, defaults to yyyy-MM-dd HH:mm:ss, and creates its own
 * SimpleDateFormat per call, so no formatter is shared between threads.
 */
package com.bravero.webser.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

    public static String format(Date date, String ... patterns) {
        String pattern = patterns.length > 0 ? patterns[0] : "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date toDate(String dateStr, String ... patterns) {
        String pattern = patterns.length > 0 ? patterns[0] : "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            // Parse failures surface as an unchecked RuntimeException wrapping the ParseException.
            throw new RuntimeException(e);
        }
    }
    
    public static long toTimeStamp(String dateStr, String ... patterns) {
        String pattern = patterns.length > 0 ? patterns[0] : "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

    }

    // Returns year and month as yyyyMM
    public static int format1(Date date) {
        try {
            String tm = format(date);
            // With the default pattern yyyy-MM-dd HH:mm:ss, characters 0-3 are the year and 5-6
            // the month, skipping the dash, so the digits read as yyyyMM are parsed into an int.
            return Integer.parseInt(new StringBuffer().append(tm.substring(0,4)).append(tm.substring(5,7)).toString());
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }

    }
    
    static public String unixtime2string(int unixTime, String ... patterns) {
        String pattern = patterns.length > 0 ? patterns[0] : "yyyy-MM-dd HH:mm:ss";
        Date date;
        String result = null;
        try {
            // Multiplying by 1000L makes the product a long; an int product would overflow for any
            // time more than about 24.8 days past the epoch.
            date = new Date(unixTime * 1000L);

            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Calendar now = Calendar.getInstance();
            now.setTime(date);
            result = sdf.format(now.getTime());
        } catch (Exception e) {
        }
        
        // Any exception inside the try is swallowed, so the caller gets null instead.
        return result;
    }

}
