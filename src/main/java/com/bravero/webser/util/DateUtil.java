/*
 * Forwards to CalendarUtil.toDate with the arguments swapped: pattern comes first here but second
 * there.
 */
package com.bravero.webser.util;

import java.util.Date;

public class DateUtil {

    public static Date toDate(String pattern, String dateStr) {
        return CalendarUtil.toDate(dateStr, pattern);
    }
}
