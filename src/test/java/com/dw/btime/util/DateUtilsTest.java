package com.dw.btime.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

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
}
