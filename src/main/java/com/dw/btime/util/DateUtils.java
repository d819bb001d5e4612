/*
 * Calendar helpers that work in the device's default time zone, except the lunar conversion, which
 * counts days in UTC. calLunarDate walks per-year and per-month day counts taken from LUNAR_INFO
 * through leapMonth, leapDays, monthDays and yearDays. Its result feeds getLunarFestival, and its
 * month and day feed the lunar name lookups. Festival names are read once from a string array into
 * a shared cache that clearFestivalMap empties, and each table position maps to a fixed position
 * in that array.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.res.Resources;

import com.dw.btime.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Day arithmetic, the Chinese lunar calendar (1900-2049) and the festivals shown on the timeline. */
public class DateUtils {
    /**
     * Fixed at 24 h, so it doesn't follow daylight-saving days; calculateDay rounds for that
     * reason.
     */
    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    /** Per lunar year from 1900: bits 4-15 month lengths (1 = 30 days), bits 0-3 leap month, bit 16 leap month length. */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};
    /** First day of the next sign in each month; the signs are R.array.constellations, Capricorn first. */
    private static final int[] CONSTELLATION_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /** Solar festivals month*100+day, in the order of R.array.fd_festival from index 7. */
    private static final int[] SOLAR_FESTIVAL = {101, 214, 308, 312, 501, 504, 601, 910, 1001, 1225};
    /** Lunar festivals month*100+day, in the order of R.array.fd_festival from index 0. */
    private static final int[] LUNAR_FESTIVAL = {101, 115, 505, 815, 909, 707};
    /**
     * Array position read by getChuxi directly, with no date lookup.
     */
    private static final int CHUXI = 6;
    /**
     * Filled lazily and guarded by the class lock, through festival and clearFestivalMap.
     */
    private static String[] festivalNames;

    public static Calendar calendarInstance() {
        return Calendar.getInstance();
    }

    /** The time of date's day with the clock set to hour:minute:second.millis. */
    public static long getCustomTimeInMillis(Date date, int hour, int minute, int second, int millis) {
        Calendar c = calendarInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTimeInMillis();
    }

    /** date moved by years, months and days, with the clock set to hour:minute:second.millis. */
    public static long getCustomTimeInMillis(Date date, int years, int months, int days, int hour, int minute, int second, int millis) {
        Calendar c = calendarInstance();
        // The clock fields are set first, then years, months and days are added in that order, and
        // Calendar clamps the day: Jan 31 plus one month and one day gives Feb 28, then Mar 1 in a
        // non-leap year.
        c.setTime(new Date(getCustomTimeInMillis(date, hour, minute, second, millis)));
        c.add(Calendar.YEAR, years);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    public static boolean isTheSameDay(long t1, long t2) {
        Calendar a = calendarInstance();
        a.setTimeInMillis(t1);
        Calendar b = calendarInstance();
        b.setTimeInMillis(t2);
        // Year plus day-of-year identifies one calendar day in the default zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(long time) {
        // Yesterday here is the day that holds the moment exactly 24 hours before now.
        return isTheSameDay(time, System.currentTimeMillis() - DAY_IN_MILLIS);
    }

    /** Between midnight and 6 o'clock. */
    public static boolean isEarlyMorning(long time) {
        Calendar c = calendarInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) < 6;
    }

    public static boolean isTheSameWeek(long t1, long t2) {
        Calendar a = calendarInstance();
        a.setTimeInMillis(t1);
        Calendar b = calendarInstance();
        b.setTimeInMillis(t2);
        // Each time is moved back to the first day of its week under the locale's first weekday;
        // with Monday first, a Wednesday goes back (4 - 2 + 7) % 7 = 2 days, and the +7 keeps
        // Sunday at (1 - 2 + 7) % 7 = 6 instead of negative.
        a.add(Calendar.DATE, -((a.get(Calendar.DAY_OF_WEEK) - a.getFirstDayOfWeek() + 7) % 7));
        b.add(Calendar.DATE, -((b.get(Calendar.DAY_OF_WEEK) - b.getFirstDayOfWeek() + 7) % 7));
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long time) {
        return isSameYear(time, System.currentTimeMillis());
    }

    public static boolean isSameYear(long t1, long t2) {
        Calendar a = calendarInstance();
        a.setTimeInMillis(t1);
        Calendar b = calendarInstance();
        b.setTimeInMillis(t2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    public static boolean isDifferentYear(Date date) {
        // A null date counts as not different.
        return date != null && !isSameYear(date.getTime());
    }

    public static boolean isSameYearAndMonth(long t1, long t2) {
        Calendar a = calendarInstance();
        a.setTimeInMillis(t1);
        Calendar b = calendarInstance();
        b.setTimeInMillis(t2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameYearAndMonth(Date d1, Date d2) {
        // A null on either side gives false.
        return d1 != null && d2 != null && isSameYearAndMonth(d1.getTime(), d2.getTime());
    }

    /** Negative, 0 or positive as d1's day is before, on or after d2's day. */
    public static int date1CompareDate2(Date d1, Date d2) {
        long a = getCustomTimeInMillis(d1, 0, 0, 0, 0);
        long b = getCustomTimeInMillis(d2, 0, 0, 0, 0);
        return Long.compare(a, b);
    }

    /** Whole days from d1's day to d2's day. */
    public static int calculateDay(Date d1, Date d2) {
        long a = getCustomTimeInMillis(d1, 0, 0, 0, 0);
        long b = getCustomTimeInMillis(d2, 0, 0, 0, 0);
        // A midnight-to-midnight span is 23 or 25 h across a daylight-saving change, and rounding
        // turns it into one day; the result is negative when d2's day comes first.
        return (int) Math.round((b - a) / (double) DAY_IN_MILLIS);
    }

    public static boolean isSaturday(Date date) {
        Calendar c = calendarInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }

    public static long transferUTC2GMC(long time) {
        // Adds the default zone's offset at that instant, daylight saving included.
        return time + TimeZone.getDefault().getOffset(time);
    }

    public static long transferGMC2UTC(long time) {
        return time - TimeZone.getDefault().getOffset(time);
    }

    public static String getDateFormat(long time, String format) {
        // A new formatter is built on each call, so no formatter is shared between callers.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    public static String getDateFormat(Date date, String format) {
        return date == null ? null : getDateFormat(date.getTime(), format);
    }

    /** Months from birth when date falls on birth's day of a later month, else 0; at most 12. */
    public static int getFullMonths(Date birth, Date date) {
        int months = getFullMonthsNoLimit(birth, date);
        // Example: 13 whole months gives 0, as do 0 and -1 from the unlimited version.
        return months > 0 && months <= 12 ? months : 0;
    }

    /** Whole months from birth when date falls on birth's day of a later month, else -1 (as BTDateUtils' callers test). */
    public static int getFullMonthsNoLimit(Date birth, Date date) {
        if (birth == null || date == null) {
            return -1;
        }
        Calendar b = calendarInstance();
        b.setTime(birth);
        Calendar d = calendarInstance();
        d.setTime(date);
        // Example: Jan 15 to Mar 15 gives 2; the day check below then needs date's day to match
        // birth's day moved on by that many months.
        int months = (d.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + d.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        if (months <= 0) {
            return -1;
        }
        Calendar expect = calendarInstance();
        expect.setTime(birth);
        // Calendar clamps here, so birth Jan 31 plus 1 month is Feb 28 (29 in a leap year), and
        // that day counts as one full month.
        expect.add(Calendar.MONTH, months);
        return expect.get(Calendar.DAY_OF_MONTH) == d.get(Calendar.DAY_OF_MONTH) ? months : -1;
    }

    public static String getFullMonths(Context context, Date birth, Date date) {
        int months = getFullMonths(birth, date);
        // Null when the count is 0, so no label is built.
        return months > 0 ? context.getString(R.string.str_babylist_item_full_month, months) : null;
    }

    /** Start of month (1-12) of year; null when year or month is not given (0). */
    public static Long getMonthStartTimeForLong(int year, int month) {
        if (year <= 0 || month <= 0) {
            return null;
        }
        Calendar c = calendarInstance();
        // clear drops the millisecond and other fields left from now, so the result is exactly
        // midnight; with Calendar's default lenient mode, a month above 12 rolls into a later
        // year.
        c.clear();
        c.set(year, month - 1, 1, 0, 0, 0);
        return c.getTimeInMillis();
    }

    /** Last millisecond of month (1-12) of year; null when not given. */
    public static Long getMonthEndTimeForLong(int year, int month) {
        if (year <= 0 || month <= 0) {
            return null;
        }
        Calendar c = calendarInstance();
        c.clear();
        c.set(year, month - 1, 1, 0, 0, 0);
        // Month 12 rolls into January of the next year, so subtracting 1 ms gives the last instant
        // of December 31.
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /** Third Sunday of June. */
    public static boolean isFatherDay(Calendar c) {
        // (day - 1) / 7 is 0 for days 1-7, 1 for 8-14 and 2 for 15-21, which tells which Sunday of
        // the month the day is.
        return c.get(Calendar.MONTH) == Calendar.JUNE && c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                && (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 == 2;
    }

    /** Second Sunday of May. */
    public static boolean isMotherDay(Calendar c) {
        return c.get(Calendar.MONTH) == Calendar.MAY && c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                && (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 == 1;
    }

    private static int leapMonth(int y) {
        // Uses the low 4 bits, where 0 means no leap month; y must lie within the table's years,
        // or the array index throws.
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapDays(int y) {
        // When there is a leap month, bit 16 picks 30 days over 29.
        return leapMonth(y) == 0 ? 0 : ((LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29);
    }

    private static int monthDays(int y, int m) {
        // Month 1 tests 0x8000 and month 12 tests 0x10, the same bits that yearDays counts.
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        // 348 is 12 × 29; each set bit from 0x8000 down to 0x10 adds one day for a 30-day month,
        // and then the leap month's days, if any, are added.
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            if ((LUNAR_INFO[y - 1900] & i) != 0) {
                sum++;
            }
        }
        return sum + leapDays(y);
    }

    /** The lunar date of a solar day (month 1-12): {year, month, day, 1 when a leap month else 0}; null out of range. */
    public static long[] calLunarDate(int year, int month, int day) {
        // Both calendars use UTC, so no zone offset or daylight saving enters the day count; by
        // the loops below, offset 0 maps to lunar 1900, month 1, day 1.
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, 0, 31);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        long offset = (c.getTimeInMillis() - base.getTimeInMillis()) / DAY_IN_MILLIS;
        // Dates before the base give null, and so do dates past the last table year, checked
        // below.
        if (offset < 0) {
            return null;
        }
        int y = 1900;
        // Whole lunar years are taken off first, and the bound is checked before yearDays reads
        // the table.
        while (y < 1900 + LUNAR_INFO.length && offset >= yearDays(y)) {
            offset -= yearDays(y);
            y++;
        }
        if (y >= 1900 + LUNAR_INFO.length) {
            return null;
        }
        int leap = leapMonth(y);
        boolean isLeap = false;
        int m = 1;
        // After month m equal to the leap month, the next pass counts the leap month (isLeap true)
        // before moving on to m + 1. Trace: the base date itself has offset 0, breaks at m = 1 and
        // returns {1900, 1, 1, 0}.
        while (m <= 12) {
            int days = isLeap ? leapDays(y) : monthDays(y, m);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (leap == m && !isLeap) {
                isLeap = true;
            } else {
                isLeap = false;
                m++;
            }
        }
        // offset now counts days into the month from 0, hence the +1.
        return new long[]{y, m, offset + 1, isLeap ? 1 : 0};
    }

    public static String getLunarMonth(Context context, int month) {
        // An out-of-range month gives an empty string instead of throwing.
        return month >= 1 && month <= 12 ? context.getResources().getStringArray(R.array.lunar_months)[month - 1] : "";
    }

    public static String getLunarDay(Context context, int day) {
        return day >= 1 && day <= 30 ? context.getResources().getStringArray(R.array.lunar_days)[day - 1] : "";
    }

    public static String getConstellation(Context context, int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        // Before the month's start day the index is month - 1, otherwise month % 12; January 10
        // gives 0, January 25 gives 1, and December 25 wraps to 0.
        return context.getResources().getStringArray(R.array.constellations)[day < CONSTELLATION_START[month - 1] ? month - 1 : month % 12];
    }

    private static synchronized String festival(Resources res, int index) {
        if (festivalNames == null) {
            festivalNames = res.getStringArray(R.array.fd_festival);
        }
        // An index past the end of the array gives null.
        return index < festivalNames.length ? festivalNames[index] : null;
    }

    /** Drops the festival names read, so that they are read again in the new language. */
    public static synchronized void clearFestivalMap() {
        festivalNames = null;
    }

    public static String getSolarFestival(Context context, int year, int month, int day) {
        // Example: October 1 gives key 1001, which sits at table position 8, so the name is read
        // from position 15.
        int key = month * 100 + day;
        for (int i = 0; i < SOLAR_FESTIVAL.length; i++) {
            if (SOLAR_FESTIVAL[i] == key) {
                return festival(context.getResources(), 7 + i);
            }
        }
        return null;
    }

    /** For {year, month, day[, leap]} from calLunarDate; a leap month has no festival. */
    public static String getLunarFestival(Context context, long[] lunar) {
        // A three-element array is taken as not a leap month.
        if (lunar == null || lunar.length < 3 || (lunar.length > 3 && lunar[3] == 1)) {
            return null;
        }
        // Example: lunar month 8, day 15 gives key 815 at table position 3, so the name is read
        // from position 3.
        long key = lunar[1] * 100 + lunar[2];
        for (int i = 0; i < LUNAR_FESTIVAL.length; i++) {
            if (LUNAR_FESTIVAL[i] == key) {
                return festival(context.getResources(), i);
            }
        }
        return null;
    }

    public static String getChuxi(Resources res) {
        return festival(res, CHUXI);
    }

    public static String getChuxi(Context context) {
        return getChuxi(context.getResources());
    }
}
