/*
 * Scores how notable the date of endTime is relative to the date of time, returning a level from 0
 * to 100. getFestival checks candidates in a fixed order: day gaps, weekend, date comparisons,
 * solar and lunar festival names ranked by getFestivalPriority against the fd_festival array, the
 * DateUtils father-day and mother-day checks, and a lunar check of the following day. Most steps
 * only raise the level, so the highest candidate wins.
 */
package com.dw.btime.fd;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ImportantDayUtils {
    public static int getFestival(Context context, long time, long endTime) {
        // A zero or negative value for either instant yields 0 without touching the resources.
        if (time > 0 && endTime > 0) {
            int level = 0;
            Calendar src = DateUtils.calendarInstance();
            src.setTimeInMillis(time);
            final int syear = src.get(Calendar.YEAR);
            final int sday = src.get(Calendar.DAY_OF_MONTH);
            final int smonth = src.get(Calendar.MONTH) + 1;
            final int smday = src.get(Calendar.DATE);

            src.setTimeInMillis(endTime);
            final int year = src.get(Calendar.YEAR);
            final int day = src.get(Calendar.DAY_OF_MONTH);
            final int month = src.get(Calendar.MONTH) + 1;
            final int mday = src.get(Calendar.DATE);

            // Both instants pass through the same BTDateUtils call with zeroed fields before the
            // gap is divided by one day in milliseconds; a gap of 31 days gives 99, and a gap of
            // 100 days gives 98.
            long stime = BTDateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
            long ttime = BTDateUtils.getCustomTimeInMillis(new Date(endTime), 0, 0, 0, 0);
            long days = (ttime - stime) / (1000 * 60 * 60 * 24);
            if (days == 31) {
                //满月
                level = 99;
            } else if (days == 100) {
                //宝宝100天
                level = 98;
            }

            // src now holds endTime, so this is endTime's weekday; Saturday 77 and Sunday 76 sit
            // below every festival priority, the lowest of which is 78.
            if (src.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                if (77 > level) {
                    level = 77;
                }
            } else if (src.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (76 > level) {
                    level = 76;
                }
            }
            final int mmon = month - smonth;
            int myear = year - syear;
            // True when endTime's date is on or before the start date, compared by year, then
            // month, then day; 100 overwrites the level and nothing later can exceed it.
            if (myear < 0 || (myear == 0 && mmon < 0) || (myear == 0 && mmon == 0 && mday - smday <= 0)) {
                //宝宝生日
                level = 100;
            }

            long [] ld = DateUtils.calLunarDate(year, month, day);
            // A later year's same month and day sets 97 outright; this never meets 98 to 100,
            // which need an earlier date or a 31-day or 100-day gap.
            if (month == smonth && day == sday && year > syear) {
                //同一天
                level = 97;
            }

            String[] festivals = context.getResources().getStringArray(R.array.fd_festival);
            String solarFestivalName = DateUtils.getSolarFestival(context, year, month, day);
            // Example: a name matching fd_festival index 4 gives 90, which beats a weekend 77 but
            // not a 31-day 99.
            int solarLevel = getFestivalPriority(festivals, solarFestivalName);
            if (solarLevel > level) {
                level = solarLevel;
            }
            if (ld != null) {
                String lunarFestivalName = DateUtils.getLunarFestival(context, ld);
                int lunarLevel = getFestivalPriority(festivals, lunarFestivalName);
                if (lunarLevel > level) {
                    level = lunarLevel;
                }
            }

            // These run before src is advanced below, so they test endTime itself; 91 and 92 fill
            // the gap that getFestivalPriority leaves between 93 and 90.
            if (DateUtils.isFatherDay(src) && 91 > level) {
                level = 91;
            }
            if (DateUtils.isMotherDay(src) && 92 > level) {
                level = 92;
            }
            // When lunar element 1 is 12 and element 2 is at least 28, the next day is converted,
            // and it scores 96 when that day's elements 1 and 2 are both 1; src.add mutates the
            // calendar, so this must stay its last use.
            if (ld != null && ld[1] == 12 && ld[2] >= 28) {
                src.add(Calendar.DATE, 1);
                long [] ld2 = DateUtils.calLunarDate(src.get(Calendar.YEAR), src.get(Calendar.MONTH) + 1, src.get(Calendar.DAY_OF_MONTH));
                if (ld2 != null && ld2[1] == 1 && ld2[2] == 1 && 96 > level) {
                    level = 96;
                }
            }
            return level;
        }
        return 0;
    }

    /**
     * Ranks a name by its index among the first 17 entries: index 0 gives 96 down to index 3 at
     * 93, then index 4 gives 90 down to index 16 at 78. The first matching index wins; null input,
     * no match, or an array too short to reach a match (the exception is caught) gives 0.
     */
    private static int getFestivalPriority(String[] festivals, String festival) {
        try {
            if (festivals == null || festival == null) {
                return 0;
            }
            if (TextUtils.equals(festivals[0], festival)) {
                return 96;
            } else if (TextUtils.equals(festivals[1], festival)) {
                return 95;
            } else if (TextUtils.equals(festivals[2], festival)) {
                return 94;
            } else if (TextUtils.equals(festivals[3], festival)) {
                return 93;
            } else if (TextUtils.equals(festivals[4], festival)) {
                return 90;
            } else if (TextUtils.equals(festivals[5], festival)) {
                return 89;
            } else if (TextUtils.equals(festivals[6], festival)) {
                return 88;
            } else if (TextUtils.equals(festivals[7], festival)) {
                return 87;
            } else if (TextUtils.equals(festivals[8], festival)) {
                return 86;
            } else if (TextUtils.equals(festivals[9], festival)) {
                return 85;
            } else if (TextUtils.equals(festivals[10], festival)) {
                return 84;
            } else if (TextUtils.equals(festivals[11], festival)) {
                return 83;
            } else if (TextUtils.equals(festivals[12], festival)) {
                return 82;
            } else if (TextUtils.equals(festivals[13], festival)) {
                return 81;
            } else if (TextUtils.equals(festivals[14], festival)) {
                return 80;
            } else if (TextUtils.equals(festivals[15], festival)) {
                return 79;
            } else if (TextUtils.equals(festivals[16], festival)) {
                return 78;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
