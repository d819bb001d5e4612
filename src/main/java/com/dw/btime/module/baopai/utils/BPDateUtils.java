/*
 * Builds an epoch-millisecond timestamp for the given date's calendar day at a chosen time of day,
 * in the default time zone.
 */
package com.dw.btime.module.baopai.utils;

import java.util.Calendar;
import java.util.Date;

public class BPDateUtils {
    /**
     * A null date gives 0. The fields are not range-checked, and a lenient Calendar rolls hour 24
     * over to the next day's midnight.
     */
    public static long getCustomTimeInMillis(Date date, int hourOfDay, int minute, int second, int millis) {
        if(date == null)
            return 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }
}
