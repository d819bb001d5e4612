package com.dw.btime.util;

import java.util.Calendar;
import java.util.Date;

/** Solar dates of lunar-calendar birthdays. */
public class LunarSolarUtils {

    /**
     * Local midnight of the day in the current lunar year that has the lunar month and day of
     * birthday (the month's last day when it is shorter); 0 when out of the calendar's range.
     */
    public static long getTimeFromLunar(Date birthday) {
        Calendar c = Calendar.getInstance();
        c.setTime(birthday);
        long[] birth = DateUtils.calLunarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        if (birth == null) {
            return 0;
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // the lunar year starts between Jan 21 and Feb 20 of the solar year
        c.clear();
        c.set(year, Calendar.JANUARY, 21);
        long found = 0;
        for (int i = 0; i < 400; i++) {
            long[] lunar = DateUtils.calLunarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            if (lunar != null && lunar[0] == year && lunar[1] == birth[1] && lunar[3] == 0) {
                if (lunar[2] <= birth[2]) {
                    found = c.getTimeInMillis();
                }
                if (lunar[2] == birth[2]) {
                    break;
                }
            } else if (found != 0) {
                break;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return found;
    }
}
