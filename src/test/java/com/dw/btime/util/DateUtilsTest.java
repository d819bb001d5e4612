/*
 * Tests DateUtils' solar-to-lunar conversion and week comparison, and BTDateUtils' start and end
 * of a day. As the assertions read, a lunar result is {year, month, day, leap flag}, and a date
 * before the table gives null.
 */
package com.dw.btime.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void solarDayToLunarDate() {
        // Spring Festival 2024
        assertArrayEquals(new long[]{2024, 1, 1, 0}, DateUtils.calLunarDate(2024, 2, 10));
        // first day of the leap 4th month of 2020
        assertArrayEquals(new long[]{2020, 4, 1, 1}, DateUtils.calLunarDate(2020, 5, 23));
        // the day after it is the 5th month's first day
        assertArrayEquals(new long[]{2020, 5, 1, 0}, DateUtils.calLunarDate(2020, 6, 21));
    }

    @Test
    public void dayBeforeTableIsOutOfRange() {
        assertNull(DateUtils.calLunarDate(1900, 1, 1));
    }

    @Test
    public void weeksAcrossNewYear() {
        // Each instant is set at noon, well inside its day.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2024, java.util.Calendar.DECEMBER, 31, 12, 0, 0);
        long lastDay = c.getTimeInMillis();
        c.set(2025, java.util.Calendar.JANUARY, 2, 12, 0, 0);
        long nextThursday = c.getTimeInMillis();
        c.set(2024, java.util.Calendar.JANUARY, 2, 12, 0, 0);
        long yearBefore = c.getTimeInMillis();
        // Tuesday 2024-12-31 and Thursday 2025-01-02 fall in one week even though the year changes
        // between them.
        assertTrue(DateUtils.isTheSameWeek(lastDay, nextThursday));
        // The same calendar day a year apart is a different week.
        assertFalse(DateUtils.isTheSameWeek(lastDay, yearBefore));
    }

    @Test
    public void aDaysTrafficWindowRunsFromMidnightToMidnight() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2024, java.util.Calendar.JUNE, 3, 0, 0, 0);
        // Calendar.set leaves the milliseconds alone, so they are cleared to get an exact
        // midnight; later sets keep them at 0.
        c.set(java.util.Calendar.MILLISECOND, 0);
        long midnight = c.getTimeInMillis();
        c.set(2024, java.util.Calendar.JUNE, 3, 9, 30, 0);
        // The end of the day is midnight + 86,400,000 − 1 ms, its last millisecond, whatever the
        // hour passed in.
        assertEquals(midnight + 86400000L - 1, BTDateUtils.getCurrentEndTime(c.getTimeInMillis()));
        c.set(2024, java.util.Calendar.JUNE, 3, 15, 30, 0);
        assertEquals(midnight, BTDateUtils.getCurrentStartTime(c.getTimeInMillis()));
    }
}
