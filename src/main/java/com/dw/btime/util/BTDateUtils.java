/*
 * Turns timestamps, birthdays and due dates into display text and day counts for baby and
 * pregnancy screens. It relies on getCustomTimeInMillis and the lunar-date and festival helpers
 * inherited from DateUtils, plus string and plural resources. Pregnancy arithmetic is anchored on
 * the due date: a pregnancy day number is 280 minus the whole days left, and calculatePregDates
 * and calculatePregIndex build and index a list of day starts around that date. Age wording rests
 * on a year/month/day difference that borrows a month when the day difference is negative. Several
 * builders try the milestone and festival checks in getSpecialDayText before falling back to
 * generic age text. Baby records are passed in as BabyData or fetched from the BTEngine singleton;
 * the class keeps only constants, and many methods read the current clock on each call.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.view.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers only. Extending DateUtils lets inherited members such as getCustomTimeInMillis,
 * calLunarDate, calculateDay(Date, Date) and getFullMonthsNoLimit be called unqualified or through
 * either class name.
 */
public class BTDateUtils extends DateUtils {

    /**
     * Millisecond spans. ONE_MIN, ONE_HOUR and ONE_DAY are the bucket limits and divisors in the
     * relative-time and day-difference code below, and 7 * ONE_DAY bounds the "days ago" range.
     */
    public static final long ONE_MIN = 60 * 1000;
    public static final long FIVE_MIN = 5 * 60 * 1000;
    public static final long ONE_HOUR = 3600000;
    public static final long TWO_HOUR = 2 * ONE_HOUR;
    public static final long ONE_DAY = 86400000;
    public static final long TWO_DAY = 2 * ONE_DAY;
    /**
     * A fixed 30-day span of 2,592,000,000 ms, not a calendar month.
     */
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long THREE_HOUR = 3 * ONE_HOUR;
    public static final long FOUR_HOUR = 4 * ONE_HOUR;
    public static final long SIX_HOUR = 6 * ONE_HOUR;

    /**
     * Day counts: 280 is 40 weeks of 7 days, and 196 and 259 are 28 and 37 weeks. The pregnancy
     * day numbers computed below are compared against these.
     */
    public static final int FORTY_WEEKS = 280;
    public static final int _28WEEKS = 196;
    public static final int _37WEEKS = 259;
    /**
     * Holds the same 280 as FORTY_WEEKS. The due-date text builders subtract the days left before
     * the due date from it to get the elapsed pregnancy days.
     */
    public static final int DUE_DATE_DAY = 280;
    public static final int DUE_DATE_WEEK = 40;
    /**
     * A week count that is multiplied by 7 where it is used, so 42 weeks becomes a 294-day limit.
     */
    public static final int PGNT_WEEKS_NUMBER = 42;
    
    /**
     * 根据时间戳返回几秒前、几分钟前、几小时前、几天前。
     */
    public static String getTimeSpan2(@NonNull Context context, Date time) {
        // A null date yields an empty string; otherwise the upload wording is forced for the "just
        // now" case.
        if (time == null) return "";
        return getTimeSpan2(context, time.getTime(), true);
    }
    
    /**
     * 根据时间戳返回几秒前、几分钟前、几小时前、几天前。
     */
    public static String getTimeSpan2(@NonNull Context context, long time, boolean isUpload) {
        // The current time is read once and reused both for the difference and for the year
        // comparison in the final branch.
        Date nowDate = new Date();
        long nowDateTime = nowDate.getTime();

        long timeSpan = nowDateTime - time;
        // A timestamp in the future (negative span) gets the same "just now" wording as a span
        // under one minute, so a negative count is never shown.
        if (timeSpan < 0) {
            if (isUpload) {
                return context.getString(R.string.str_timeline_time_now_upload);
            } else {
                return context.getString(R.string.str_new_time_moment);
            }
        }
        if (timeSpan < ONE_MIN) {
            if (isUpload) {
                return context.getResources().getString(R.string.str_timeline_time_now_upload);
            } else {
                return context.getString(R.string.str_new_time_moment);
            }
        } else if (timeSpan < ONE_HOUR) {
            // Division truncates: 150,000 ms gives 150000 / 60 = 2500, then / 1000 = 2 minutes.
            // The same int n selects the plural form and fills the placeholder.
            int n = (int) ((timeSpan / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, n, n);
        } else if (timeSpan < ONE_DAY) {
            // Whole hours by truncation: 18,000,000 ms gives 5, and 5 hours 59 minutes still shows
            // 5.
            int n = (int) (((timeSpan / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, n, n);
        } else if (timeSpan < 7 * ONE_DAY) {
            // Whole days by truncation, so 6 days 23 hours still shows 6, and 259,200,000 ms gives
            // 3.
            int n = (int) ((((timeSpan / 24) / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, n, n);
        } else {
            Date timeDate = new Date(time);
            // Date.getYear is only compared for equality, so its offset from 1900 does not matter.
            // The year is omitted when it matches the current one.
            if (timeDate.getYear() == nowDate.getYear()) {
                return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(timeDate);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(timeDate);
            }
        }
    }

    /**
     * 根据时间戳返回几秒前、几分钟前、几小时前、几天前。
     */
    public static String getTimeSpan3(@NonNull Context context, long time) {
        // Same buckets as getTimeSpan2 with the non-upload wording. Spans of a week or more show
        // only month and day, or year-month-day, with no clock time.
        Date nowDate = new Date();
        long nowDateTime = nowDate.getTime();

        long timeSpan = nowDateTime - time;
        if (timeSpan < 0) {
            return context.getString(R.string.str_new_time_moment);
        }
        if (timeSpan < ONE_MIN) {
            return context.getString(R.string.str_new_time_moment);
        } else if (timeSpan < ONE_HOUR) {
            int n = (int) ((timeSpan / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, n, n);
        } else if (timeSpan < ONE_DAY) {
            int n = (int) (((timeSpan / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, n, n);
        } else if (timeSpan < 7 * ONE_DAY) {
            int n = (int) ((((timeSpan / 24) / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, n, n);
        } else {
            Date timeDate = new Date(time);
            if (timeDate.getYear() == nowDate.getYear()) {
                return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(timeDate);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(timeDate);
            }
        }
    }
    
    /**
     * 根据时间戳返回几秒前、几分钟前、几小时前、几天前，超过一周返回空串。
     */
    public static String getTimeSpan4(@NonNull Context context, long time) {
        // Same buckets as getTimeSpan3 up to seven days. For a week or more the caller receives an
        // empty string and must decide what to show.
        Date nowDate = new Date();
        long nowDateTime = nowDate.getTime();

        long timeSpan = nowDateTime - time;
        if (timeSpan < 0) {
            return context.getString(R.string.str_new_time_moment);
        }
        if (timeSpan < ONE_MIN) {
            return context.getString(R.string.str_new_time_moment);
        } else if (timeSpan < ONE_HOUR) {
            int n = (int) ((timeSpan / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_minute, n, n);
        } else if (timeSpan < ONE_DAY) {
            int n = (int) (((timeSpan / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_hour, n, n);
        } else if (timeSpan < 7 * ONE_DAY) {
            int n = (int) ((((timeSpan / 24) / 60) / 60) / 1000);
            return context.getResources().getQuantityString(R.plurals.str_new_time_day, n, n);
        }
        return "";
    }

    /**
     * 根据宝宝预产期计算指定日期对应的孕期天数
     * @param bid
     * @param date
     * @return
     */
    public static int calculateDay(long bid, Date date) {
        // Looks the baby up through the BTEngine singleton's baby manager and returns 0 when no
        // record exists. calculateBorn also gives 0 for a missing due date, so callers cannot tell
        // the two cases apart.
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(bid);
        if (baby != null) {
            Date edc = baby.getEdcTime();
            return calculateBorn(edc, date);
        }
        return 0;
    }
    
    /**
     * 根据宝宝预产期计算指定日期对应的孕期天数
     * @param baby
     * @param date
     * @return
     */
    public static int calculateDay(BabyData baby, Date date) {
        // Same computation for a record already in hand; a null record gives 0.
        if (baby != null) {
            Date edc = baby.getEdcTime();
            return calculateBorn(edc, date);
        }
        return 0;
    }

    /**
     * 根据预产期计算指定日期对应的孕期天数
     *
     * @param edc
     * @param date
     * @return
     */
    public static int calculateBorn(Date edc, Date date) {
        // Both instants pass through getCustomTimeInMillis with zero time-of-day arguments before
        // subtracting, and the whole-day distance to the due date is taken from 280. Due date 10
        // days after date gives 280 - 10 = 270; the same day gives 280; 5 days past due makes day
        // -5 and the result 285. A null argument gives 0.
        int result = 0;
        if (edc != null && date != null) {
            long curTime = getCustomTimeInMillis(date, 0, 0, 0, 0);
            long edcTime = getCustomTimeInMillis(edc, 0, 0, 0, 0);
            int day = (int) ((edcTime - curTime) / (ONE_DAY));
            result = FORTY_WEEKS - day;
        }
        return result;
    }
    //计算每一天对应的yun天数
    public static List<Long> calculatePregDates(long time, int offset) {
        // Builds an ascending list of day-start timestamps around the anchor day. Offset 0 gives
        // 280 entries from 279 days before the anchor through the anchor, then 14 more after it,
        // 294 in all. Offset 5 lengthens the first run to 285, and offset -20 stretches the tail
        // to 20 days. A time of 0 or less returns an empty list.
        List<Long> dateList = new ArrayList<>();
        if (time > 0) {
            Date date = new Date(time);
            long startTime = getCustomTimeInMillis(date, 0, 0, 0, 0);
            int weekEx = 0;
            int count = FORTY_WEEKS;
            if (offset != 0) {
                if (offset > 0) {
                    count += offset;
                } else {
                    weekEx = -offset;
                }
            }
            // The tail is never shorter than 14 days: an offset of -10 still gives 14, while -20
            // gives 20.
            if (weekEx <= 14) {
                weekEx = 14;
            }
            // i is an int but ONE_DAY is a long, so i * ONE_DAY is computed in long arithmetic.
            for (int i = count - 1; i >= 0; i--) {
                long d = startTime - i * ONE_DAY;
                dateList.add(d);
            }
            for (int i = 1; i <= weekEx; i++) {
                long d = startTime + i * ONE_DAY;
                dateList.add(d);
            }
        }
        return dateList;
    }

    //按年内天数计算两个日期相差的天数，time 在 date 之前时为负数
    public static int calculatePregDate(long time, Date date) {
        // Compares day-of-year numbers after normalizing both instants with getCustomTimeInMillis.
        // In the same year, days 69 and 60 give 69 - 60 = 9. With time on day 364 of a 365-day
        // year and date on day 2 of the next year, the result is 364 - (365 + 2) = -3; reversed,
        // it is (365 + 2) - 364 = 3. Only one year length is added, so the count holds for dates
        // in the same or adjacent years.
        int gap;
        Date time1 = new Date(time);
        long startTime = getCustomTimeInMillis(time1, 0, 0, 0, 0);
        long endTime = getCustomTimeInMillis(date, 0, 0, 0, 0);
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(startTime);
        int startYear = calendarStart.get(Calendar.YEAR);
        int startDays = calendarStart.get(Calendar.DAY_OF_YEAR);
        int startMaxDays = calendarStart.getActualMaximum(Calendar.DAY_OF_YEAR);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(endTime);
        int endYear = calendarEnd.get(Calendar.YEAR);
        int endDays = calendarEnd.get(Calendar.DAY_OF_YEAR);
        int endMaxDays = calendarEnd.getActualMaximum(Calendar.DAY_OF_YEAR);

        if (startYear == endYear) {
            gap = startDays - endDays;
        } else {
            if (startYear < endYear) {
                gap = startDays - (startMaxDays + endDays);
            } else {
                gap = (endMaxDays + startDays) - endDays;
            }
        }
        return gap;
    }

    //获取指定月经时间和指定日期的yun天数
    public static int calculatePregIndex(long time, Date date, int offset) {
        // 280 + offset - gap - 1 is a zero-based position in the list that calculatePregDates
        // builds for the same non-negative offset, whose anchor sits at index 279 + offset. With
        // the due date 10 days after date and offset 0, the result is 280 - 10 - 1 = 269, the
        // entry ten days before the anchor.
        int index;
        index = FORTY_WEEKS + offset - calculatePregDate(time, date) - 1;
        return index;
    }

    /**
     * @param time
     * @return 0 代表当前正处于孕期 负值表示已过预产期的天数 正值表示孕期尚未开始
     */
    public static int getDateOffset(long time) {
        // date is the whole-day distance from today to the given due date. Three days past due
        // returns -3. More than 280 days ahead, such as 300, returns 300 - 280 + 1 = 21, and 281
        // returns 2. Anything from 0 through 280 days ahead returns 0.
        long edcTime = getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
        long curTime = getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

        int date = (int) ((edcTime - curTime) / (ONE_DAY));
        if (date < 0 || date > FORTY_WEEKS) {
            if(date < 0){
                return date;
            } else {
                return date - FORTY_WEEKS + 1;
            }
        }
        return 0;
    }
    
    /**
      孕期尚未开始时返回 getDateOffset 的值，否则为 0
     */
    public static int getBeforeDays(long time) {
        // Past-due (negative) results are clamped to 0, so the value suits the non-negative offset
        // that calculatePregIndex and calculatePregDates expect.
        int beforeDays = getDateOffset(time);
        if (beforeDays >= 0) {
            return beforeDays;
        }
        return 0;
    }

    /**
     * 判断是否已到孕期第42周
     * @param time
     * @return
     */
    private static boolean isPregnantOver42Weeks(long time) {
        // The getBeforeDays value is added inside calculatePregIndex and subtracted here, so day
        // reduces to 280 - gap, the pregnancy day by day-of-year difference. 42 weeks is 294 days,
        // reached 14 days past the due date.
        int day = calculatePregIndex(time, new Date(), getBeforeDays(time)) + 1 - getBeforeDays(time);
        return day >= PGNT_WEEKS_NUMBER * 7;
    }

    /**
     * 根据本地数据判断是否是孕期42周
     * @param babyData
     * @return
     */
    public static boolean isPregnant42Weeks(BabyData babyData) {
        boolean isPregnant42Weeks = false;
        // Needs both a record and a due date; otherwise the answer is false.
        if (babyData != null && babyData.getEdcTime() != null) {
            isPregnant42Weeks = isPregnantOver42Weeks(babyData.getEdcTime().getTime());
        }
        return isPregnant42Weeks;
    }

    /**
     * 判断是否已到孕期第37周
     * @param time
     * @return
     */
    private static boolean isPregnantOver37Weeks(long time) {
        // Same reduction to 280 - gap as the 42-week check; 259 days is reached 21 days before the
        // due date.
        int day = calculatePregIndex(time, new Date(), getBeforeDays(time)) + 1 - getBeforeDays(time);
        return day >= _37WEEKS;
    }

    /**
     * 根据本地数据判断是否是孕期37周
     * @param babyData
     * @return
     */
    public static boolean isPregnant37Weeks(BabyData babyData) {
        boolean isPregnant37Weeks = false;
        // Needs both a record and a due date; otherwise the answer is false.
        if (babyData != null && babyData.getEdcTime() != null) {
            isPregnant37Weeks = isPregnantOver37Weeks(babyData.getEdcTime().getTime());
        }
        return isPregnant37Weeks;
    }

    /**
     * 判断是否已到孕期第28周
     * @param time
     * @return
     */
    private static boolean isPregnantOver28Weeks(long time) {
        // Same reduction to 280 - gap; 196 days is reached 84 days before the due date.
        int day = calculatePregIndex(time, new Date(), getBeforeDays(time)) + 1 - getBeforeDays(time);
        return day >= _28WEEKS;
    }

    /**
     * 根据本地数据判断是否是孕期28周
     * @param babyData
     * @return
     */
    public static boolean isPregnant28Weeks(BabyData babyData) {
        boolean isPregnant28Weeks = false;
        // Needs both a record and a due date; otherwise the answer is false.
        if (babyData != null && babyData.getEdcTime() != null) {
            isPregnant28Weeks = isPregnantOver28Weeks(babyData.getEdcTime().getTime());
        }
        return isPregnant28Weeks;
    }

    /**
     * 判断宝宝是否大于一岁
     *
     * @param babyData
     * @return
     */
    public static boolean overOneYearsOld(BabyData babyData) {
        // Measures age at the record's registration time, not now, and a null record counts as
        // over one year. With the birthday on the 15th and registration on the 10th of the same
        // month a year later, the differences are year 1, month 0, day -5. That gives 12 + (0 - 1)
        // = 11 months, so the result is false.
        boolean result = true;
        if (babyData == null) {
            return result;
        }
        Long birthDay = getCustomTimeInMillis(babyData.getBirthday(), 0, 0, 0, 0);
        Calendar calBirthDay = Calendar.getInstance();
        calBirthDay.setTimeInMillis(birthDay);

        Long dayTimeLong = getCustomTimeInMillis(babyData.getRegTime(), 0, 0, 0, 0);
        Calendar calCur = Calendar.getInstance();
        calCur.setTimeInMillis(dayTimeLong);

        int day = calCur.get(Calendar.DAY_OF_MONTH) - calBirthDay.get(Calendar.DAY_OF_MONTH);
        int month = calCur.get(Calendar.MONTH) - calBirthDay.get(Calendar.MONTH);
        int year = calCur.get(Calendar.YEAR) - calBirthDay.get(Calendar.YEAR);

        // A negative day difference costs one month. A negative month difference needs no separate
        // wrap because year * 12 absorbs it: year 1 with month -2 gives 10.
        int ageMonth = year * 12 + (day < 0 ? month - 1 : month);

        if (ageMonth < 12) {
            result = false;
        }
        return result;
    }

    /**
     * Picks a wording by proximity to now, testing same day, then yesterday, then same week, then
     * anything older; the first test that matches wins. Each bucket follows the device 12/24-hour
     * setting, and in 12-hour mode the AM or PM label comes before the time.
     */
    public static String getTimeSpan(Context context, long time){
        long now = System.currentTimeMillis();
        if (isTheSameDay(time, now)) {
            if(DateFormat.is24HourFormat(context)){
                SimpleDateFormat format = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                return format.format(new Date(time));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                // AM_PM 0 is Calendar.AM; the label is prepended to the time formatted with
                // data_format_14.
                if(calendar.get(Calendar.AM_PM) == 0){
                    return context.getResources().getString(R.string.str_time_am)
                            + new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time));
                } else {
                    return context.getResources().getString(R.string.str_time_pm)
                            + new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time));
                }
            }
        }else if(isYesterday(time)){
            String yes =  context.getResources().getString(R.string.str_yestoday);
            StringBuffer sb = new StringBuffer();
            // The early-morning test runs before the 12/24-hour choice, so such times always show
            // the yesterday and early-morning labels followed by a data_format_10 time.
            if(isEarlyMorning(time)){
                sb.append(yes).append(" ");
                sb.append(context.getResources().getString(R.string.str_early_morning));
                sb.append(new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault()).format(new Date(time)));
                return sb.toString();
            }
            if(DateFormat.is24HourFormat(context)){
                sb.append(yes);
                sb.append(new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault()).format(new Date(time)));
                return sb.toString();
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                if(calendar.get(Calendar.AM_PM) == 0){
                    sb.append(yes).append(" ");
                    sb.append(context.getResources().getString(R.string.str_time_am));
                    sb.append(new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time)));
                    return sb.toString();
                } else {
                    sb.append(yes).append(" ");
                    sb.append(context.getResources().getString(R.string.str_time_pm));
                    sb.append(new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time)));
                    return sb.toString();
                }
            }
        } else if(isTheSameWeek(time, now)){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives the 0-based
            // index passed to Common.toLocalWeek.
            String weekDay = Common.toLocalWeek(context, calendar.get(Calendar.DAY_OF_WEEK) - 1);
            StringBuffer sb = new StringBuffer();
            if(DateFormat.is24HourFormat(context)){
                sb.append(weekDay);
                sb.append(new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault()).format(new Date(time)));
                return sb.toString();
            }
            if(calendar.get(Calendar.AM_PM) == 0){
                sb.append(weekDay).append(" ");
                sb.append(context.getResources().getString(R.string.str_time_am));
                sb.append(new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time)));
                return sb.toString();
            } else {
                sb.append(weekDay).append(" ");
                sb.append(context.getResources().getString(R.string.str_time_pm));
                sb.append(new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time)));
                return sb.toString();
            }
        } else {
            // For older times, 24-hour mode uses the single data_format_16 pattern. 12-hour mode
            // joins a data_format_1 date, the AM/PM label and a data_format_14 time.
            if(DateFormat.is24HourFormat(context)){
                SimpleDateFormat format = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_16), Locale.getDefault());
                return format.format(new Date(time));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                StringBuffer sb = new StringBuffer();
                String day =  new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_1), Locale.getDefault()).format(new Date(time));
                if(calendar.get(Calendar.AM_PM) == 0){
                    sb.append(day).append(" ");
                    sb.append(context.getResources().getString(R.string.str_time_am));
                    sb.append(new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time)));
                    return sb.toString();
                } else {
                    sb.append(day).append(" ");
                    sb.append(context.getResources().getString(R.string.str_time_pm));
                    sb.append(new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time)));
                    return sb.toString();
                }
            }
        }
    }

    /**
     * Same buckets and order as getTimeSpan, but in 12-hour mode the AM/PM label follows the time
     * instead of preceding it. The pieces are joined by string concatenation, and the 24-hour
     * yesterday text gets a space that getTimeSpan does not add.
     */
    public static String getEnglishTimeSpan(Context context, long time){
        long now = System.currentTimeMillis();
        if (isTheSameDay(time, now)) {
            if(DateFormat.is24HourFormat(context)){
                SimpleDateFormat format = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault());
                return format.format(new Date(time));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                if(calendar.get(Calendar.AM_PM) == 0){
                    return  new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                            + context.getResources().getString(R.string.str_time_am);
                } else {
                    return  new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                            + context.getResources().getString(R.string.str_time_pm);
                }
            }
        }else if(isYesterday(time)){
            String yes =  context.getResources().getString(R.string.str_yestoday);
            if(isEarlyMorning(time)){
                return yes + " " + context.getResources().getString(R.string.str_early_morning)
                        + new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault()).format(new Date(time));
            }
            if(DateFormat.is24HourFormat(context)){
                return yes + " " + new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault()).format(new Date(time));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                if(calendar.get(Calendar.AM_PM) == 0){
                    return  yes + " " +  new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                            + context.getResources().getString(R.string.str_time_am);

                } else {
                    return yes + " " + new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                            + context.getResources().getString(R.string.str_time_pm);
                }
            }
        } else if(isTheSameWeek(time, now)){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String weekDay = Common.toLocalWeek(context, calendar.get(Calendar.DAY_OF_WEEK) - 1);
            if(DateFormat.is24HourFormat(context)){
                return weekDay + new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_10), Locale.getDefault()).format(new Date(time));
            }
            if(calendar.get(Calendar.AM_PM) == 0){
                return  weekDay + " " + new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                        + context.getResources().getString(R.string.str_time_am);
            } else {
                return  weekDay + " " + new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                        + context.getResources().getString(R.string.str_time_pm);
            }
        } else {
            if(DateFormat.is24HourFormat(context)){
                SimpleDateFormat format = new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_16), Locale.getDefault());
                return format.format(new Date(time));
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
               String day =  new SimpleDateFormat(context.getResources()
                        .getString(R.string.data_format_1), Locale.getDefault()).format(new Date(time));
                if(calendar.get(Calendar.AM_PM) == 0){
                    return day + " " + new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                            + context.getResources().getString(R.string.str_time_am);

                } else {
                    return day + " " + new SimpleDateFormat(context.getResources()
                            .getString(R.string.data_format_14), Locale.getDefault()).format(new Date(time))
                            + context.getResources().getString(R.string.str_time_pm);
                }
            }
        }
    }

    /**
     * 获取宝宝生日倒数，社区推荐的用户
     * @param context
     * @param dueDate
     * @param upload
     * @param show3
     * @param showAccurate 是否显示准确的
     * @return
     */
    public static String getCommunityRecommUserDateString(Context context, Date dueDate, Date upload, boolean show3, boolean showAccurate) {
        // diffDay is the whole-day distance from the reference day to the due date; the reference
        // is upload, or today when upload is null. 280 or more days ahead, or more than 14 days
        // past, gives the generic due-time text. Up to 14 days past goes through getWeeksDaysText,
        // and otherwise the elapsed pregnancy days are 280 - diffDay.
        if (dueDate == null) {
            return "";
        }
        Calendar dueCalendar = Calendar.getInstance();
        dueCalendar.setTime(dueDate);

        Calendar curCalendar = Calendar.getInstance();
        if (upload == null) {
            curCalendar.setTime(new Date());
        } else {
            curCalendar.setTime(upload);
        }

        int diffDay;
        if (upload == null) {
            diffDay = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0) - getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        } else {
            diffDay = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0) - getCustomTimeInMillis(upload, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        }
        if (diffDay >= DUE_DATE_DAY) {
            return context.getResources().getString(R.string.str_baby_due_time);
        }
        if (diffDay < 0) {
            if (diffDay < -14) {
                return context.getResources().getString(R.string.str_baby_due_time);
            }
            return getWeeksDaysText(context, diffDay);
        }

        // With diffDay in 0..279, days is 1..280, so at least one of week or day below is positive
        // and ret is always replaced. diffDay 100 gives days 180, which is 25 weeks 5 days;
        // diffDay 0 gives 280, exactly 40 weeks.
        int days = DUE_DATE_DAY - diffDay;
        String type3 = null;
        // The plural text counts the remaining diffDay, not the elapsed days, and stays null when
        // show3 is false.
        if (show3) {
            type3 = context.getResources().getQuantityString(R.plurals.str_community_baby_due_time_type_3,
                    diffDay, diffDay);
        }
        // With showAccurate only that remaining-days text is returned, so the result is null if
        // show3 was false.
        if (showAccurate) {
            return type3;
        }
        int week = days / 7;
        int day = days % 7;

        String ret = "";
        // Elapsed weeks and days choose one of three templates. Each is followed by a space and
        // the remaining-days text when that text is non-empty.
        if (week > 0 && day > 0) {
            String type2 = context.getResources().getString(
                    R.string.str_community_baby_due_time_type_2, week, day);
            if (!TextUtils.isEmpty(type3))  {
                ret = type2 + " " + type3;
            } else {
                ret = type2;
            }
        } else if (week > 0) {
            String type1 = context.getResources().getString(
                    R.string.str_community_baby_due_time_type_1, week);
            if (!TextUtils.isEmpty(type3))  {
                ret = type1 + " " + type3;
            } else {
                ret = type1;
            }
        } else if (day > 0) {
            String type4 = context.getResources().getString(
                    R.string.str_community_baby_due_time_type_4, day);
            if (!TextUtils.isEmpty(type3))  {
                ret = type4 + " " + type3;
            } else {
                ret = type4;
            }
        }
        return ret;
    }

    /**
     * Same day arithmetic and branch order as getCommunityRecommUserDateString, but uses the
     * str_baby_due_time_type_* templates. getBabyAge, getTimeString and getBabyAgeInChatList fall
     * back to it when the date given as a birthday lies ahead or type is 1.
     */
    public static String getDueDateString(Context context, Date dueDate, Date upload, boolean show3, boolean showAccurate) {
        if (dueDate == null) {
            return "";
        }
        Calendar dueCalendar = Calendar.getInstance();
        dueCalendar.setTime(dueDate);

        Calendar curCalendar = Calendar.getInstance();
        if (upload == null) {
            curCalendar.setTime(new Date());
        } else {
            curCalendar.setTime(upload);
        }

        int diffDay;
        if (upload == null) {
            diffDay = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0) - getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        } else {
            diffDay = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0) - getCustomTimeInMillis(upload, 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        }
        if (diffDay >= DUE_DATE_DAY) {
            return context.getResources().getString(R.string.str_baby_due_time);
        }
        if (diffDay < 0) {
            if (diffDay < -14) {
                return context.getResources().getString(R.string.str_baby_due_time);
            }
            return getWeeksDaysText(context, diffDay);
        }

        int days = DUE_DATE_DAY - diffDay;
        String type3 = null;
        if (show3) {
            type3 = context.getResources().getQuantityString(R.plurals.str_baby_due_time_type_3,
                    diffDay, diffDay);
        }
        if (showAccurate) {
            return type3;
        }
        int week = days / 7;
        int day = days % 7;

        String ret = "";
        if (week > 0 && day > 0) {
            String type2 = context.getResources().getString(
                    R.string.str_baby_due_time_type_2, week, day);
            if (!TextUtils.isEmpty(type3))  {
                ret = type2 + " " + type3;
            } else {
                ret = type2;
            }
        } else if (week > 0) {
            String type1 = context.getResources().getString(
                    R.string.str_baby_due_time_type_1, week);
            if (!TextUtils.isEmpty(type3))  {
                ret = type1 + " " + type3;
            } else {
                ret = type1;
            }
        } else if (day > 0) {
            String type4 = context.getResources().getString(
                    R.string.str_baby_due_time_type_4, day);
            if (!TextUtils.isEmpty(type3))  {
                ret = type4 + " " + type3;
            } else {
                ret = type4;
            }
        }
        return ret;
    }

    /**
     * Its callers pass diffDay from -14 to -1, so days is 281..294. For example, -3 gives 283,
     * which is 40 weeks 3 days, and -14 gives 294, exactly 42 weeks. It always uses the
     * str_baby_due_time_type_* templates, including when called from the community method.
     */
    private static String getWeeksDaysText(Context context, int diffDay) {
        String ret = "";
        int days = DUE_DATE_DAY - diffDay;
        int week = days / 7;
        int day = days % 7;
        if (week > 0) {
            if (day == 0) {
                ret = context.getResources().getString(
                        R.string.str_baby_due_time_type_1, week);
            } else {
                ret = context.getResources().getString(
                        R.string.str_baby_due_time_type_2, week, day);
            }
        } else {
            ret = context.getResources().getString(
                    R.string.str_baby_due_time_type_4, day);
        }

        return ret;
    }

    /**
     * Converts days left into elapsed pregnancy days, 280 minus days left. Weeks and days are
     * shown only while that count is between 1 and 293; due in 30 days gives 250, which is 35
     * weeks 5 days. A count of 0 or less means the due date is 280 or more days away, and 294 or
     * more means 14 or more days past it; both return the generic due-time text. A null date gives
     * an empty string.
     */
    public static String getDueDate(Context mActivity, Date dueDate) {
        if (dueDate != null) {
            long dueTime = getCustomTimeInMillis(dueDate, 0, 0, 0, 0);
            long currentTime =  getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

            int dueDay = (int) ((dueTime - currentTime) / 1000 / 60 / 60 / 24);
            dueDay = DUE_DATE_DAY - dueDay;

            int week = dueDay / 7;
            int day = dueDay % 7;
            if (dueDay > 0 && dueDay < PGNT_WEEKS_NUMBER * 7) {
                if (week > 0) {
                    if (day == 0) {
                        return mActivity.getResources().getString(R.string.str_baby_due_time_type_1, week);
                    } else {
                        return mActivity.getResources().getString(R.string.str_baby_due_time_type_2, week, day);
                    }
                } else {
                    return mActivity.getResources().getString(R.string.str_baby_due_time_type_4, day);
                }
            } else if (dueDay <= 0) {
                return mActivity.getResources().getString(R.string.str_baby_due_time);
            } else {
                return mActivity.getResources().getString(R.string.str_baby_due_time);
            }
        }
        return "";
    }

    public static String getPreDate(Context mActivity, Date dueDate) {
        String dateStr;
        // Negative values mean the due date has passed, zero means it is today, and positive
        // values are days still to go.
        int day = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0) -
                getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        if (day < 0) {
            // The after-due label is joined with the plural count of days past; the remaining-days
            // case below reuses the same plural resource with a different label.
            dateStr = mActivity.getResources().getString(R.string.str_pgnt_after_preg) +
                    mActivity.getResources().getQuantityString(R.plurals.str_pgnt_format3,
                            -day, -day);
        } else {
            if (day == 0) {
                dateStr = mActivity.getResources().getString(R.string.str_pgnt_preg);
            } else {
                dateStr = mActivity.getResources().getString(R.string.str_pgnt_preg_day_lenght) +
                        mActivity.getResources().getQuantityString(R.plurals.str_pgnt_format3,
                                day, day);
            }
        }

        return dateStr;
    }

    /**
     * Same three cases as getPreDate, but each count is fully formatted by its own plural resource
     * rather than by a label joined to a shared one.
     */
    public static String getTimeLineHeadPreDate(Context mActivity, Date dueDate) {
        String dateStr;
        int day = (int) ((getCustomTimeInMillis(dueDate, 0, 0, 0, 0) -
                getCustomTimeInMillis(new Date(), 0, 0, 0, 0)) / 1000 / 60 / 60 / 24);
        if (day < 0) {
            dateStr =
                    mActivity.getResources().getQuantityString(R.plurals.str_time_line_head_pgnt_after_preg,
                            -day, -day);
        } else {
            if (day == 0) {
                dateStr = mActivity.getResources().getString(R.string.str_pgnt_preg);
            } else {
                dateStr = mActivity.getResources().getQuantityString(R.plurals.str_time_line_head_pgnt_preg_day_lenght,
                                day, day);
            }
        }

        return dateStr;
    }

    /**
     * Builds an age string for today from a calendar year/month/day difference. A birthday later
     * than today is treated as a due date and handed to getDueDateString. Fewer than 100 days, as
     * counted by the inherited DateUtils.calculateDay(Date, Date), are shown as a plain day count.
     */
    public static String getBabyAge(Context mActivity, Date bd) {
        String bage = "";
        Long birthDay = getCustomTimeInMillis(bd, 0, 0, 0, 0);
        Calendar calBirthDay = Calendar.getInstance();
        calBirthDay.setTimeInMillis(birthDay);
        Long dayTimeLong = getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar calCur = Calendar.getInstance();
        calCur.setTimeInMillis(dayTimeLong);

        if (calBirthDay.getTimeInMillis() > calCur.getTimeInMillis()) {
            return getDueDateString(mActivity, bd, null, false, false);
        }

        int day = calCur.get(Calendar.DAY_OF_MONTH) - calBirthDay.get(Calendar.DAY_OF_MONTH);
        int month = calCur.get(Calendar.MONTH) - calBirthDay.get(Calendar.MONTH);
        int year = calCur.get(Calendar.YEAR) - calBirthDay.get(Calendar.YEAR);

        int days =  calculateDay(bd, new Date());
        if (days < 100) {
            return mActivity.getResources().getQuantityString(R.plurals.str_timelinestatis_days,
                    days, days);
        } else {
            // Borrowing example: birth on the 20th, today on the 5th and a 31-day previous month
            // give day 31 - 20 + 5 = 16, and month drops by one. If the previous month is no
            // longer than the birth day-of-month, such as a birth on the 31st and a 30-day
            // previous month, day becomes today's day-of-month.
            if (day < 0) {
                month--;
                calCur.add(Calendar.MONTH, -1);
                int daysInMon = calCur.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMon > calBirthDay.get(Calendar.DAY_OF_MONTH)) {
                    day = daysInMon - calBirthDay.get(Calendar.DAY_OF_MONTH) + calCur.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = calCur.get(Calendar.DAY_OF_MONTH);
                }
            }
            // A negative month after borrowing wraps by adding 12 and costs one year: month -3
            // becomes 9 and year drops by one.
            if (month < 0) {
                month += 12;
                month = month % 12;
                year--;
            }

            // Under two years the age is shown in total months, so year 1 and month 2 give 14,
            // plus days when day is positive. From two years on, months take precedence over days,
            // and days appear only when month is 0.
            if (year > 0) {
                if (year < 2) {
                    if (day > 0) {
                        bage = mActivity.getResources().getString(
                                R.string.str_parent_task_birth5, month + year * 12, day);
                    } else {
                        bage = mActivity.getResources().getString(
                                R.string.str_babylist_item_info_3, month + year * 12);
                    }
                } else {
                    if (month > 0) {
                        bage = mActivity.getResources().getString(
                                R.string.str_babylist_item_info_9, year, month);
                    } else {
                        if (day > 0) {
                            bage = mActivity.getResources().getString(
                                    R.string.str_babylist_item_info_7, year, day);
                        } else {
                            bage = mActivity.getResources().getString(
                                    R.string.str_timelinestatis_full_year, year);
                        }
                    }
                }
            } else {
                // Under one year only month-based texts are produced; month 0 leaves the result
                // empty.
                if (month > 0 && day > 0) {
                    bage = mActivity.getResources().getString(
                            R.string.str_parent_task_birth5, month, day);
                } else if (month > 0 && day == 0) {
                    bage = mActivity.getResources().getString(
                            R.string.str_babylist_item_info_3, month);
                }
            }
        }
        return bage;
    }

    public static String getBabyAge(Context mActivity, Date bd, Date targetDate,
                                    boolean allowOnlyMonths) {
        // The four-argument form keeps year-based wording allowed.
        return getBabyAge(mActivity, bd, targetDate, allowOnlyMonths, true);
    }

    /**
     * Same difference and borrowing as the two-argument getBabyAge, measured at targetDate.
     * allowOnlyMonths picks str_parent_task_birth5 over str_babylist_item_info_1 for month-and-day
     * texts, and str_timelinestatis_full_year over str_babylist_item_info_6 for whole years. When
     * allowYears is false, the days are dropped from the two-or-more-years, zero-months text and
     * from the under-a-year month-and-day text.
     */
    public static String getBabyAge(Context mActivity, Date bd, Date targetDate,
                                    boolean allowOnlyMonths, boolean allowYears) {
        String bage = "";
        
        Long birthDay = getCustomTimeInMillis(bd, 0, 0, 0, 0);
        Calendar calBirthDay = Calendar.getInstance();
        calBirthDay.setTimeInMillis(birthDay);
        Long dayTimeLong = getCustomTimeInMillis(targetDate, 0, 0, 0, 0);
        Calendar calCur = Calendar.getInstance();
        calCur.setTimeInMillis(dayTimeLong);

        if (calBirthDay.getTimeInMillis() > calCur.getTimeInMillis()) {
            return getDueDateString(mActivity, bd, null, false, false);
        }

        int day = calCur.get(Calendar.DAY_OF_MONTH) - calBirthDay.get(Calendar.DAY_OF_MONTH);
        int month = calCur.get(Calendar.MONTH) - calBirthDay.get(Calendar.MONTH);
        int year = calCur.get(Calendar.YEAR) - calBirthDay.get(Calendar.YEAR);

        // The day count is measured at targetDate. The due-date fallback above still measures from
        // today, because it passes a null upload.
        int days =  calculateDay(bd, targetDate);
        if (days < 100) {
            return mActivity.getResources().getQuantityString(R.plurals.str_timelinestatis_days,
                    days, days);
        } else {
            if (day < 0) {
                month--;
                calCur.add(Calendar.MONTH, -1);
                int daysInMon = calCur.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMon > calBirthDay.get(Calendar.DAY_OF_MONTH)) {
                    day = daysInMon - calBirthDay.get(Calendar.DAY_OF_MONTH) + calCur.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = calCur.get(Calendar.DAY_OF_MONTH);
                }
            }
            if (month < 0) {
                month += 12;
                month = month % 12;
                year--;
            }

            if (year > 0) {
                if (year < 2) {
                    if (day > 0) {
                        bage = mActivity.getResources().getString(
                                allowOnlyMonths ? R.string.str_parent_task_birth5 : R.string.str_babylist_item_info_1,
                                month + year * 12, day);
                    } else {
                        bage = mActivity.getResources().getString(
                                R.string.str_babylist_item_info_3, month + year * 12);
                    }
                } else {
                    // From two years on, unlike the two-argument form, year, month and day are all
                    // shown when each is positive.
                    if (month > 0) {
                        if (day > 0) {
                            bage = mActivity.getResources().getString(
                                    R.string.str_babylist_item_info_10, year, month, day);
                        } else {
                            bage = mActivity.getResources().getString(
                                    R.string.str_babylist_item_info_9, year, month);
                        }
                    } else {
                        if (day > 0) {
                            if (allowYears) {
                                bage = mActivity.getResources().getString(
                                        R.string.str_babylist_item_info_7, year, day);
                            } else {
                                bage = mActivity.getResources().getString(
                                        R.string.str_babylist_item_info_6, year);
                            }
                        } else {
                            bage = mActivity.getResources().getString(
                                    allowOnlyMonths ? R.string.str_timelinestatis_full_year : R.string.str_babylist_item_info_6,
                                    year);
                        }
                    }
                }
            } else {
                if (month > 0 && day > 0) {
                    if (allowYears) {
                        bage = mActivity.getResources().getString(
                                allowOnlyMonths ? R.string.str_parent_task_birth5 : R.string.str_babylist_item_info_1,
                                month, day);
                    } else {
                        bage = mActivity.getResources().getString(
                                R.string.str_babylist_item_info_3, month);
                    }
                } else if (month > 0 && day == 0) {
                    bage = mActivity.getResources().getString(
                            R.string.str_babylist_item_info_3, month);
                }
            }
        }
        return bage;
    }

    /**
     * True only when the due day is strictly later than today after normalizing both; on the due
     * day itself it is false.
     */
    public static boolean isDueDate(Date dueDate) {
        if (dueDate == null) {
            return false;
        }

        long dueTime = getCustomTimeInMillis(dueDate, 0, 0, 0, 0);
        long currentTime =  getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        return dueTime > currentTime;
    }

    /**
     * Labels an item time relative to a birth time, and the first matching check wins. The order
     * is: before birth, the birth day, the 31st day counting birth as day 1, the 100th day, a
     * solar birthday in a later year, a lunar birthday from getLunarBirthday, then a
     * year/month/day wording. For the first 99 days that last wording is replaced by a day-number
     * text unless it produced a whole-month text.
     */
    public static String getTimeString(long itemTime, long birthTime, Context context,boolean allowOnlyMonths){

        String string = "";
        Date itemDate = new Date(itemTime);
        Date itemDay = new Date(getCustomTimeInMillis(itemDate, 0, 0, 0, 0));
        Date birthDate = new Date(birthTime);
        Date birthDay = new Date(getCustomTimeInMillis(birthDate, 0, 0, 0, 0));
        Calendar cb =  Calendar.getInstance();
        cb.setTime(birthDay);
        Calendar cd = Calendar.getInstance();
        cd.setTime(itemDay);
        int itemYear = cd.get(Calendar.YEAR);
        int itemMonth = cd.get(Calendar.MONTH) + 1;
        int itemDayOfMouth = cd.get(Calendar.DAY_OF_MONTH);
        int birthYear = cb.get(Calendar.YEAR);
        int birthMonth = cb.get(Calendar.MONTH) + 1;
        int birthDayOfMonth = cb.get(Calendar.DAY_OF_MONTH);
        // Whole days between the normalized item and birth instants; 30 means the 31st day, which
        // the month-anniversary check matches.
        long day = (itemDay.getTime() - birthDay.getTime()) / ONE_DAY;
        if(day < 0L){
            // Before birth, the birth time serves as the due date and the item day as the
            // reference day for getDueDateString.
            string = getDueDateString(context, new Date(birthTime), itemDay, false, false);
        } else if(day == 0L){
            string = context.getResources().getString(R.string.growth_age_birthday);
        } else if((day + 1) == 31L){
            string = context.getResources().getString(R.string.growth_age_manyue);
        } else if((day + 1) == 100L){
            string = context.getResources().getString(R.string.growth_age_bairi);
        } else if(itemYear > birthYear && itemMonth == birthMonth && itemDayOfMouth == birthDayOfMonth){
            string = context.getResources().getString(R.string.growth_age_nyears_birthday, itemYear - birthYear);
        } else if(getLunarBirthday(birthYear, birthMonth, birthDayOfMonth, itemYear, itemMonth, itemDayOfMouth) > 0){
            string = context.getResources().getString(R.string.lunar_birth);
        } else{
            boolean isMonth = false;
            int year = 0, month = 0, days = 0;
            // cd is passed as the later calendar. getYearMonthDayDiff may step it back one month
            // while borrowing, and it is not read again here.
            ArrayList<Integer> interval = getYearMonthDayDiff(cd, cb);
            if(interval != null){
                year = interval.get(0);
                month = interval.get(1);
                days = interval.get(2);
            }

            // From one year on with no leftover days, the text shows whole years or years and
            // months. With leftover days, under two years with allowOnlyMonths it gives total
            // months plus days, so year 1 and month 3 give 15. Otherwise it shows years with days,
            // or years, months and days.
            if(year > 0){
                if(days == 0){
                    if(month == 0){
                        if(allowOnlyMonths){
                            string = context.getResources().getString(R.string.str_vaccine_time_2, year);
                        } else {
                            string = context.getResources().getString(R.string.growth_age_nyears, year);
                        }
                    } else {
                        if(allowOnlyMonths){
                            if(year < 2){
                                string = context.getResources().getString(R.string.str_babylist_item_info_3, year*12+month);
                            } else {
                                string = context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                            }
                        } else {
                            string = context.getResources().getString(R.string.growth_age_years_months, year, month);
                        }
                    }
                } else {
                    if(month == 0){
                        if(allowOnlyMonths){
                            if(year < 2){
                                string = context.getResources().getString(
                                        R.string.str_parent_task_birth5, month + year * 12, days);
                            } else {
                                string = context.getResources().getString(R.string.growth_age_years_days, year, days);
                            }
                        } else {
                            string = context.getResources().getString(R.string.growth_age_years_days, year, days);
                        }
                    } else {
                        if(allowOnlyMonths){
                            if(year < 2){
                                string = context.getResources().getString(
                                        R.string.str_parent_task_birth5, month + year * 12, days);
                            } else {
                                string = context.getResources().getString(R.string.growth_age_years_months_days, year, month, days);
                            }
                        } else {
                            string = context.getResources().getString(R.string.growth_age_years_months_days, year, month, days);
                        }
                    }
                }
            } else {
                if(month > 0){
                    if(days == 0){
                        // Exact whole months of 2 or more set isMonth so the day-number override
                        // below is skipped. Exactly one month leaves the text empty here, and
                        // because that is under 100 days the override fills it.
                        if (month != 1) {
                            string = context.getResources().getString(R.string.growth_age_man_nyue, month);
                            isMonth = true;
                        }
                    } else {
                        if(allowOnlyMonths){
                            string = context.getResources().getString(
                                    R.string.str_parent_task_birth5, month, days);
                        } else {
                            string = context.getResources().getString(R.string.growth_age_months_days, month, days);
                        }

                    }
                } else {
                    if(days < 0)
                        days = 0;
                    string = context.getResources().getQuantityString(R.plurals.growth_age_days, days, days);
                }
            }
            // Day 45 after birth becomes the 46th-day text through day + 1. The count used for
            // plural selection goes through CommonUI.checkPlurals, while the displayed number
            // stays day + 1.
            if(day < 100 && day >= 0 && !isMonth){
                String str = context.getResources().getQuantityString(R.plurals.growth_age_di_days, CommonUI.checkPlurals(day + 1), day + 1);
                string = str;
            }
        }
        return string;
    }

    /**
     * Same as the four-argument getTimeString, except that times before birth are measured against
     * dueDate when one is given, falling back to the birth time.
     */
    public static String getTimeString(long itemTime, long birthTime, Context context,
                                       boolean allowOnlyMonths, Date dueDate){

        String string = "";
        Date itemDate = new Date(itemTime);
        Date itemDay = new Date(getCustomTimeInMillis(itemDate, 0, 0, 0, 0));
        Date birthDate = new Date(birthTime);
        Date birthDay = new Date(getCustomTimeInMillis(birthDate, 0, 0, 0, 0));
        Calendar cb =  Calendar.getInstance();
        cb.setTime(birthDay);
        Calendar cd = Calendar.getInstance();
        cd.setTime(itemDay);
        int itemYear = cd.get(Calendar.YEAR);
        int itemMonth = cd.get(Calendar.MONTH) + 1;
        int itemDayOfMouth = cd.get(Calendar.DAY_OF_MONTH);
        int birthYear = cb.get(Calendar.YEAR);
        int birthMonth = cb.get(Calendar.MONTH) + 1;
        int birthDayOfMonth = cb.get(Calendar.DAY_OF_MONTH);
        long day = (itemDay.getTime() - birthDay.getTime()) / ONE_DAY;
        if(day < 0L){
            string = getDueDateString(context, dueDate == null ? new Date(birthTime) : dueDate, itemDay, false, false);
        } else if(day == 0L){
            string = context.getResources().getString(R.string.growth_age_birthday);
        } else if((day + 1) == 31L){
            string = context.getResources().getString(R.string.growth_age_manyue);
        } else if((day + 1) == 100L){
            string = context.getResources().getString(R.string.growth_age_bairi);
        } else if(itemYear > birthYear && itemMonth == birthMonth && itemDayOfMouth == birthDayOfMonth){
            string = context.getResources().getString(R.string.growth_age_nyears_birthday, itemYear - birthYear);
        } else if(getLunarBirthday(birthYear, birthMonth, birthDayOfMonth, itemYear, itemMonth, itemDayOfMouth) > 0){
            string = context.getResources().getString(R.string.lunar_birth);
        } else{
            boolean isMonth = false;
            int year = 0, month = 0, days = 0;
            ArrayList<Integer> interval = getYearMonthDayDiff(cd, cb);
            if(interval != null){
                year = interval.get(0);
                month = interval.get(1);
                days = interval.get(2);
            }

            if(year > 0){
                if(days == 0){
                    if(month == 0){
                        if(allowOnlyMonths){
                            string = context.getResources().getString(R.string.str_vaccine_time_2, year);
                        } else {
                            string = context.getResources().getString(R.string.growth_age_nyears, year);
                        }
                    } else {
                        if(allowOnlyMonths){
                            if(year < 2){
                                string = context.getResources().getString(R.string.str_babylist_item_info_3, year*12+month);
                            } else {
                                string = context.getResources().getString(R.string.str_babylist_item_info_9, year, month);
                            }
                        } else {
                            string = context.getResources().getString(R.string.growth_age_years_months, year, month);
                        }
                    }
                } else {
                    if(month == 0){
                        if(allowOnlyMonths){
                            if(year < 2){
                                string = context.getResources().getString(
                                        R.string.str_parent_task_birth5, month + year * 12, days);
                            } else {
                                string = context.getResources().getString(R.string.growth_age_years_days, year, days);
                            }
                        } else {
                            string = context.getResources().getString(R.string.growth_age_years_days, year, days);
                        }
                    } else {
                        if(allowOnlyMonths){
                            if(year < 2){
                                string = context.getResources().getString(
                                        R.string.str_parent_task_birth5, month + year * 12, days);
                            } else {
                                string = context.getResources().getString(R.string.growth_age_years_months_days, year, month, days);
                            }
                        } else {
                            string = context.getResources().getString(R.string.growth_age_years_months_days, year, month, days);
                        }
                    }
                }
            } else {
                if(month > 0){
                    if(days == 0){
                        if (month != 1) {
                            string = context.getResources().getString(R.string.growth_age_man_nyue, month);
                            isMonth = true;
                        }
                    } else {
                        if(allowOnlyMonths){
                            string = context.getResources().getString(
                                    R.string.str_parent_task_birth5, month, days);
                        } else {
                            string = context.getResources().getString(R.string.growth_age_months_days, month, days);
                        }

                    }
                } else {
                    if(days < 0)
                        days = 0;
                    string = context.getResources().getQuantityString(R.plurals.growth_age_days, days, days);
                }
            }
            if(day < 100 && day >= 0 && !isMonth){
                String str = context.getResources().getQuantityString(R.plurals.growth_age_di_days, CommonUI.checkPlurals(day + 1), day + 1);
                string = str;
            }
        }
        return string;
    }

    /**
     *
     * @param c1
     * @param c2
     * @return 返回宝宝年月日的差值 作为year，month，day array返回
     */
    private static ArrayList<Integer> getYearMonthDayDiff(Calendar c1, Calendar c2) {
        // c1 is the later calendar and c2 the earlier; if c1 is not after c2 the result is 0, 0,
        // 0, and null inputs give null. Borrowing follows getBabyAge and steps c1 back a month,
        // changing the caller's calendar. For example, earlier day 20 in 0-based month 1 and later
        // day 5 in month 4 a year on, with a 30-day month 3: day -15 borrows to 30 - 20 + 5 = 15,
        // month 3 - 1 = 2, giving [1, 2, 15].
        ArrayList<Integer> ret = null;
        if (c1 != null && c2 != null) {
            ret = new ArrayList<Integer>();
            Long c1TimeMillis = c1.getTimeInMillis();
            Long c2TimeMillis = c2.getTimeInMillis();
            int day = c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
            int month = c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
            int year = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
            if (c1TimeMillis <= c2TimeMillis) {
                year = 0;
                month = 0;
                day = 0;
            }
            if (day < 0) {
                month--;
                c1.add(Calendar.MONTH, -1);
                int daysInMon = c1.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMon > c2.get(Calendar.DAY_OF_MONTH)) {
                    day = daysInMon - c2.get(Calendar.DAY_OF_MONTH) + c1.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = c1.get(Calendar.DAY_OF_MONTH);
                }
            }
            if (month < 0) {
                month += 12;
                month = month % 12;
                year--;
            }
            ret.add(year);
            ret.add(month);
            ret.add(day);
        }
        return ret;
    }

    /**
     * 计算年月日的间隔
     * @param dateBehind
     * @param dateAhead
     * @return
     */
    public static ArrayList<Integer> calendarInterval(Date dateBehind, Date dateAhead) {
        // dateBehind is the later date and dateAhead the earlier one, matching the (later,
        // earlier) order of getYearMonthDayDiff. Fresh calendars are built, so the borrowing step
        // does not touch the caller's Date objects.
        ArrayList<Integer> ret = null;
        if(dateBehind != null && dateAhead != null) {
            Calendar calAhead = Calendar.getInstance();
            calAhead.setTime(dateAhead);

            Calendar calBehind = Calendar.getInstance();
            calBehind.setTime(dateBehind);

            ret = getYearMonthDayDiff(calBehind, calAhead);
        }
        return ret;
    }

    /**
     * Converts both dates with DateUtils.calLunarDate. When elements 1 and 2 match and the current
     * element 0 is larger, it returns the difference of element 0. Otherwise, or when either
     * conversion returns null, it returns -1. getTimeString treats any positive result as a lunar
     * birthday.
     */
    public static int getLunarBirthday(int bornYear, int bornMonth, int dayM, int currentYear,
                                        int currentMonth, int currentDay){
        int day = -1;
        long[] longsb = DateUtils.calLunarDate(bornYear, bornMonth, dayM);
        long[] longse = DateUtils.calLunarDate(currentYear, currentMonth, currentDay);
        if(longsb != null && longse != null){
            if(longsb[1] == longse[1] && longsb[2] == longse[2] && longse[0] > longsb[0]){
                day = (int) (longse[0] - longsb[0]);
            }

        }

        return day;
    }

    /**
     * A null birthday gives an empty string, and type 1 goes to getDueDateString. Otherwise the
     * same borrowing difference is measured today and turned into coarse wording. From two years,
     * the year count uses one of two templates split at six months; at one year, the year is shown
     * plus months when any. Under a year it shows months, or day + 1 when no whole month has
     * passed, counting the birth day as day 1.
     */
    public static String getBabyAgeInChatList(Context mActivity, Date bd, int type) {
        String bage = "";
        if(bd == null){
            return bage;
        }
        if(type == 1){
            return getDueDateString(mActivity, bd, null, false, false);
        }
        Long birthDay = getCustomTimeInMillis(bd, 0, 0, 0, 0);
        Calendar calBirthDay = Calendar.getInstance();
        calBirthDay.setTimeInMillis(birthDay);
        Long dayTimeLong = getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        Calendar calCur = Calendar.getInstance();
        calCur.setTimeInMillis(dayTimeLong);

        int day = calCur.get(Calendar.DAY_OF_MONTH) - calBirthDay.get(Calendar.DAY_OF_MONTH);
        int month = calCur.get(Calendar.MONTH) - calBirthDay.get(Calendar.MONTH);
        int year = calCur.get(Calendar.YEAR) - calBirthDay.get(Calendar.YEAR);

        if (day < 0) {
            month--;
            calCur.add(Calendar.MONTH, -1);
            int daysInMon = calCur.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (daysInMon > calBirthDay.get(Calendar.DAY_OF_MONTH)) {
                day = daysInMon - calBirthDay.get(Calendar.DAY_OF_MONTH) + calCur.get(Calendar.DAY_OF_MONTH);
            } else {
                day = calCur.get(Calendar.DAY_OF_MONTH);
            }
        }
        if (month < 0) {
            month += 12;
            month = month % 12;
            year--;
        }

        if (year > 1) {
            if (month >= 6) {
                bage = mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_4, year);
            } else {
                bage = mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, year);
            }
        } else if (year > 0){
            if (month > 0) {
                bage = mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, year);
                bage += mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, month);
            } else {
                bage = mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_3, year);
            }
        } else {
            if (month > 0) {
                bage = mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_2, month);
            } else {
                bage = mActivity.getResources().getString(R.string.str_forum_topic_chat_baby_age_1, day + 1);
            }

        }
        return bage;
    }

    /**
     * Returns two strings: the day of month padded to two digits, so 7 becomes "07", and a month
     * label formatted with the 1-based month, since Calendar.MONTH starts at 0.
     */
    public static String[] getActTimeSpan(Context mContext, long date){
        String[] times = new String[2];
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int mon = cal.get(Calendar.MONTH);
        times[0] = day > 9 ? String.valueOf(day) : "0" + day;
        times[1] = mContext.getResources().getString(R.string.str_actTime_format_month, mon + 1);
        return times;
    }

    /**
     * Maps Calendar's Sunday-first constants to the str_pgnt_* labels, with Sunday to
     * str_pgnt_seven and Monday to str_pgnt_one. A null date or null resources gives an empty
     * string.
     */
    public static String getWeek(Resources res, Date d){
        String weekStr = "";
        if(d != null && res != null){
            Calendar cd = Calendar.getInstance();
            cd.setTime(d);
            int week = cd.get(Calendar.DAY_OF_WEEK);
            switch (week) {
                case Calendar.SUNDAY:
                    weekStr = res.getString(R.string.str_pgnt_seven);
                    break;
                case Calendar.MONDAY:
                    weekStr = res.getString(R.string.str_pgnt_one);
                    break;
                case Calendar.TUESDAY:
                    weekStr = res.getString(R.string.str_pgnt_two);
                    break;
                case Calendar.WEDNESDAY:
                    weekStr = res.getString(R.string.str_pgnt_three);
                    break;
                case Calendar.THURSDAY:
                    weekStr = res.getString(R.string.str_pgnt_four);
                    break;
                case Calendar.FRIDAY:
                    weekStr = res.getString(R.string.str_pgnt_five);
                    break;
                case Calendar.SATURDAY:
                    weekStr = res.getString(R.string.str_pgnt_six);
                    break;
                default:
                    break;
            }
        }
        return weekStr;
    }

    @Nullable
    public static String getSpecialBabyAge(Context context, long bId, Date specialDate){
        // Looks up the record by id through the BTEngine singleton; an unknown id gives null, and
        // a null date means now.
        BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(bId);
        if(babyData == null) return null;
        if(specialDate == null) {
            specialDate = new Date();
        }

        return getSpecialBabyAge(context, babyData, specialDate);
    }

    /**
     * Chooses pregnancy or born wording from Utils.isPregnancy. During pregnancy, day is 280 minus
     * the days left to the due date, and days 1..294 show weeks and days from getYunDay unless
     * getSpecialDayText finds a birthday or festival. Outside that range it shows the due-time
     * text. Born records use the inherited DateUtils.calculateDay(Date, Date) count.
     */
    @Nullable
    public static String getSpecialBabyAge(Context context, BabyData babyData, Date specialDate){
        if(babyData == null || context == null) return null;
        if(specialDate == null) {
            specialDate = new Date();
        }
        String bag = null;
        boolean isPregnancy = Utils.isPregnancy(babyData);
        boolean isBorn= Utils.isBorned(babyData);
        Date bd = babyData.getBirthday();
        Resources res = context.getResources();
        int day = isPregnancy ? calculateDay(babyData, specialDate) : DateUtils.calculateDay(bd, specialDate);

        if(isPregnancy){
            if(day > 0 && day <= 7 * 42){
                bag = getSpecialDayText(context, bd, specialDate, false);
                if (TextUtils.isEmpty(bag)) {
                    bag = getYunDay(context, day);
                }
            } else {
                bag = getSpecialDayText(context, bd, specialDate, false);
                if (TextUtils.isEmpty(bag)) {
                    bag = context.getResources().getString(R.string.str_baby_due_time);
                }
            }
        } else {
            if(day >= 1){
                int year = 0, month = 0, dayM = 0;
                ArrayList<Integer> interval = calendarInterval(specialDate, bd);
                if(interval != null) {
                    year = interval.get(0);
                    month = interval.get(1);
                    dayM = interval.get(2);
                }
                // Within two years, the fixed milestones for counts 1, 31 and 100 come first and
                // take precedence over any festival. Other counts try getSpecialDayText, then a
                // day count below 100, then full months from getFullMonthsNoLimit, then
                // getBabyAge.
                if(isWithinTwoYears(year, month, dayM)){
                    if (day == 1) {
                        bag = context.getResources().getString(R.string.album_age_birth);
                    } else if (day == 31) {
                        bag = res.getString(R.string.str_babyinfo_30days_la);
                    } else if (day == 100) {
                        bag = res.getString(R.string.str_timelinestatis_days100_la);
                    } else {
                        bag = getSpecialDayText(context, bd, specialDate, false);
                        if (TextUtils.isEmpty(bag)) {
                            if (day < 100) {
                                // English wording uses a plural resource; other languages use a
                                // single format string.
                                if (Config.isEnglish()) {
                                    bag = res.getQuantityString(
                                            R.plurals.str_timelinestatis_days, day, day);
                                } else {
                                    bag = res.getString(R.string.str_timelinestatis_days2, day);
                                }
                            } else {
                                day = BTDateUtils.getFullMonthsNoLimit(bd,
                                        specialDate);
                                // A negative full-month count leaves bag null, so the getBabyAge
                                // fallback runs.
                                if (day >= 0) {
                                    bag = context.getResources()
                                            .getString(R.string.str_timelinestatis_months_la, day);
                                }
                                if (TextUtils.isEmpty(bag)) {
                                    bag = getBabyAge(context, bd, specialDate, false);
                                }
                            }
                        }
                    }
                } else {
                    bag = getSpecialDayText(context, bd, specialDate, false);
                    if (TextUtils.isEmpty(bag)) {
                        bag = getBabyAge(context, bd, specialDate, false);
                    }
                }
            } else {
                // For a count below 1, the birth label is shown when Utils.isBorned is true and
                // the due-time text otherwise, in both cases after getSpecialDayText has been
                // tried.
                if (isBorn) {
                    bag = getSpecialDayText(context, bd, specialDate, false);
                    if (TextUtils.isEmpty(bag)) {
                        bag = context.getResources().getString(R.string.album_age_birth);
                    }
                } else {
                    bag = getSpecialDayText(context, bd, specialDate, false);
                    if (TextUtils.isEmpty(bag)) {
                        bag = context.getResources().getString(R.string.str_baby_due_time);
                    }
                }
            }
        }

        return bag;
    }

    /**
     * Like getSpecialBabyAge, but a record that is not pregnant and still has a negative day count
     * moves to the pregnancy path using calculateDay(babyData, ...). Born wording has no two-year
     * limit. Milestones for counts 1, 31 and 100 win, then year-based text once past exactly one
     * year, otherwise full months with a day-count fallback.
     */
    @Nullable
    public static String getBBStoryBabyAge(Context context, BabyData babyData, Date specialDate, boolean showAccurate){
        if(babyData == null || context == null) return null;
        if(specialDate == null) {
            specialDate = new Date();
        }
        String bag = null;
        boolean isPregnancy = Utils.isPregnancy(babyData);
        boolean isBorn= Utils.isBorned(babyData);
        Date bd = babyData.getBirthday();
        Resources res = context.getResources();
        int day = isPregnancy ? calculateDay(babyData, specialDate) : DateUtils.calculateDay(bd, specialDate);
        if (!isPregnancy) {
            if (day < 0) {
                day = calculateDay(babyData, specialDate);
                isPregnancy = true;
            }
        }

        if(isPregnancy){
            if(day > 0 && day <= 7 * 42){
                bag = getSpecialDayText(context, bd, specialDate, false);
                if (TextUtils.isEmpty(bag)) {
                    bag = getYunDay(context, day);
                }
            } else {
                bag = getSpecialDayText(context, bd, specialDate, false);
                if (TextUtils.isEmpty(bag)) {
                    bag = context.getResources().getString(R.string.str_baby_due_time);
                }
            }
        } else {
            if(day >= 1){
                int year = 0, month = 0, dayM = 0;
                ArrayList<Integer> interval = calendarInterval(specialDate, bd);
                if(interval != null) {
                    year = interval.get(0);
                    month = interval.get(1);
                    dayM = interval.get(2);
                }
                if (day == 1) {
                    bag = context.getResources().getString(R.string.album_age_birth_baby);
                } else if (day == 31) {
                    bag = res.getString(R.string.str_babyinfo_30days_le);
                } else if (day == 100) {
                    bag = res.getString(R.string.str_timelinestatis_days100_le);
                } else if (year >= 2 || (year == 1 && (month > 0 || dayM > 0))){
                    if (month == 0 && dayM ==0) {
                        bag = res.getString(R.string.str_timelinestatis_full_year, year);
                    } else if (month > 0){
                        if (dayM > 0) {
                            if (showAccurate) {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_10, year, month, dayM);
                            } else {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_9, year, month);
                            }

                        } else {
                            bag = context.getResources().getString(
                                    R.string.str_babylist_item_info_9, year, month);
                        }

                    } else {
                        if (dayM > 0) {
                            if (showAccurate) {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_7, year, dayM);
                            } else {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_12, year);
                            }

                        } else {
                            bag = context.getResources().getString(
                                    R.string.str_timelinestatis_full_year, year);
                        }

                    }

                } else {
                    // Below 100 days the full-month text from getFullMonthsNoLimit is tried first,
                    // and the day count is used only when that returns a negative value.
                    if (day < 100) {
                        int fullMonths = BTDateUtils.getFullMonthsNoLimit(bd,
                                specialDate);
                        if (fullMonths >= 0) {
                            bag = context.getResources()
                                    .getString(R.string.str_timelinestatis_months_baby, fullMonths);
                        }
                        if (TextUtils.isEmpty(bag)) {
                            bag = res.getString(R.string.str_timelinestatis_days2, day);
                        }
                    } else {
                        day = BTDateUtils.getFullMonthsNoLimit(bd,
                                specialDate);
                        if (day >= 0) {
                            bag = context.getResources()
                                    .getString(R.string.str_timelinestatis_months_baby, day);
                        }
                        if (TextUtils.isEmpty(bag)) {
                            bag = getBabyAge(context, bd, specialDate, false, showAccurate);
                        }
                    }
                }

            } else {
                if (isBorn) {
                    bag = getSpecialDayText(context, bd, specialDate, false);
                    if (TextUtils.isEmpty(bag)) {
                        bag = context.getResources().getString(R.string.album_age_birth);
                    }
                } else {
                    bag = getSpecialDayText(context, bd, specialDate, false);
                    if (TextUtils.isEmpty(bag)) {
                        bag = context.getResources().getString(R.string.str_baby_due_time);
                    }
                }
            }
        }

        return bag;
    }

    /**
     * A variant that never calls getSpecialDayText, so it produces no birthday or festival
     * wording. Pregnancy days outside 1..294 show the weekday of specialDate through
     * Common.toLocalWeek. Born wording follows getBBStoryBabyAge with its own resource ids, plus a
     * full-year label at exactly one year.
     */
    @Nullable
    public static String getBBBookBabyAge(Context context, BabyData babyData, Date specialDate,
                                          boolean showAccurate){
        if(babyData == null || context == null) return null;
        if(specialDate == null) {
            specialDate = new Date();
        }
        String bag = null;
        boolean isPregnancy = Utils.isPregnancy(babyData);
        boolean isBorn= Utils.isBorned(babyData);
        Date bd = babyData.getBirthday();
        Resources res = context.getResources();
        int day = isPregnancy ? calculateDay(babyData, specialDate) : DateUtils.calculateDay(bd, specialDate);
        if (!isPregnancy) {
            if (day < 0) {
                day = calculateDay(babyData, specialDate);
                isPregnancy = true;
            }
        }

        if(isPregnancy){
            if(day > 0 && day <= 7 * 42){
                bag = getYunDay(context, day);
            } else {
                Calendar calendar = DateUtils.calendarInstance();
                calendar.setTime(specialDate);
                bag = Common.toLocalWeek(context, calendar.get(Calendar.DAY_OF_WEEK) - 1);
            }
        } else {
            if(day >= 1){
                int year = 0, month = 0, dayM = 0;
                ArrayList<Integer> interval = calendarInterval(specialDate, bd);
                if(interval != null) {
                    year = interval.get(0);
                    month = interval.get(1);
                    dayM = interval.get(2);
                }
                if (day == 1) {
                    bag = context.getResources().getString(R.string.album_age_birth);
                } else if (day == 31) {
                    bag = res.getString(R.string.str_babyinfo_30days_3);
                } else if (day == 100) {
                    bag = res.getString(R.string.str_timelinestatis_days100_2);
                } else if (year >= 2 || (year == 1 && (month > 0 || dayM > 0))){
                    if (month == 0 && dayM ==0) {
                        bag = res.getString(R.string.str_timelinestatis_full_year, year);
                    } else if (month > 0){
                        if (dayM > 0) {
                            if (showAccurate) {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_10, year, month, dayM);
                            } else {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_9, year, month);
                            }

                        } else {
                            bag = context.getResources().getString(
                                    R.string.str_babylist_item_info_9, year, month);
                        }

                    } else {
                        if (dayM > 0) {
                            if (showAccurate) {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_7, year, dayM);
                            } else {
                                bag = context.getResources().getString(
                                        R.string.str_babylist_item_info_12, year);
                            }

                        } else {
                            bag = context.getResources().getString(
                                    R.string.str_timelinestatis_full_year, year);
                        }

                    }

                } else {
                    if (day < 100) {
                        int fullMonths = BTDateUtils.getFullMonthsNoLimit(bd,
                                specialDate);
                        if (fullMonths >= 0) {
                            bag = context.getResources()
                                    .getString(R.string.str_timelinestatis_months, fullMonths);
                        }
                        if (TextUtils.isEmpty(bag)) {
                            bag = res.getQuantityString(
                                    R.plurals.str_timelinestatis_days, day, day);
                        }
                    } else {
                        // Exactly one year with no leftover month or day reaches this branch,
                        // because the year-based test above requires a leftover at one year.
                        if (year == 1 && month == 0 && dayM == 0) {
                            bag = res.getString(R.string.str_timelinestatis_full_year, year);
                        }

                        if (TextUtils.isEmpty(bag)) {
                            day = BTDateUtils.getFullMonthsNoLimit(bd,
                                    specialDate);
                            if (day >= 0) {
                                bag = context.getResources()
                                        .getString(R.string.str_timelinestatis_months, day);
                            }
                            if (TextUtils.isEmpty(bag)) {
                                bag = getBabyAge(context, bd, specialDate, false, showAccurate);
                            }
                        }
                    }
                }

            } else {
                if (isBorn) {
                    bag = context.getResources().getString(R.string.album_age_birth);
                } else {
                    bag = context.getResources().getString(R.string.str_baby_due_time);
                }
            }
        }

        return bag;
    }
    /**
     * True under two years, and at exactly two years with no leftover months or days: (2, 0, 0) is
     * within and (2, 0, 1) is not. Month and day are compared with <= 0, so negative leftovers
     * also count as within.
     */
    private static boolean isWithinTwoYears(int year, int month, int day){
        if(year < 2)return true;
        else if(year == 2 && day <= 0 && month <= 0 )return true;
        return false;
    }
    
    /**
     * Returns the first match in a fixed order, or null. The order is a solar birthday in a later
     * year, a lunar birthday, a solar festival, a lunar festival, isFatherDay or isMotherDay, then
     * the getChuxi text found by looking one day ahead. The birthday checks run only when forLunar
     * is false, and a null result from calLunarDate skips the steps that need it.
     */
    private static String getSpecialDayText(Context context, Date birth, Date current, boolean forLunar){
        String dayText = null;
        if (birth != null && current != null) {
            Resources res = context.getResources();
            Calendar calendar = calendarInstance();
            calendar.setTime(birth);
            int bMonth = calendar.get(Calendar.MONTH) + 1, bYear = calendar.get(Calendar.YEAR), bDay = calendar.get(Calendar.DATE);
            // The same calendar is reset to the current date here. It is still on that date when
            // isFatherDay and isMotherDay read it and when the last step adds a day.
            calendar.setTime(current);
            int dMonth = calendar.get(Calendar.MONTH) + 1, dYear = calendar.get(Calendar.YEAR), dDay = calendar.get(Calendar.DATE);
            long[] bLunar = calLunarDate(bYear, bMonth, bDay);
            long[] dLunar = calLunarDate(dYear, dMonth, dDay);
            // 生日与农历生日只在 forLunar 为 false 时判断
            if (!forLunar) {
                if (dMonth == bMonth && dDay == bDay && dYear > bYear) {
                    dayText = res.getString(R.string.date_birth, dYear - bYear);
                } else {
                    if (bLunar != null && dLunar != null) {
                        if (bLunar[1] == dLunar[1] && bLunar[2] == dLunar[2]) {
                            if (dLunar[0] > bLunar[0]) {
                                dayText = res.getString(R.string.lunar_birth);
                            }
                        }
                    }
                }
            }
            if (dayText == null) {
                dayText = DateUtils.getSolarFestival(context, dYear, dMonth, dDay);
            }
            if (dayText == null) {
                if (dLunar != null) {
                    dayText = DateUtils.getLunarFestival(context, dLunar);
                }
            }
            if (dayText == null) {
                if (DateUtils.isFatherDay(calendar)) {
                    dayText = res.getString(R.string.father_day);
                } else if (DateUtils.isMotherDay(calendar)) {
                    dayText = res.getString(R.string.mother_day);
                }
            }
            if (dayText == null) {
                if (dLunar != null) {
                    // Elements 1 and 2 of 12 and 28 or more trigger a look-ahead. The calendar
                    // moves one day forward and is converted again, and getChuxi is used only when
                    // the next day's elements 1 and 2 are both 1.
                    if (dLunar[1] == 12 && dLunar[2] >= 28) {
                        calendar.add(Calendar.DATE, 1);
                        dLunar = DateUtils.calLunarDate(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DATE));
                        if (dLunar != null) {
                            if (dLunar[1] == 1 && dLunar[2] == 1) {
                                dayText = DateUtils.getChuxi(res);
                            }
                        }
                    }
                }
            }
        }

        return dayText;
    }

    /**
     * 生成孕期
     * @param context
     * @return 孕周与天数的文本
     */
    public static String getYunDay(@NonNull Context context, int day) {
        // Splits a day count into weeks and remaining days: 5 gives the days-only text, 42 gives 6
        // whole weeks, and 45 gives 6 weeks 3 days.
        String ret = null;
        int week = day / 7;
        int residue = day % 7;
        if (week == 0) {
            ret = context.getResources().getString(R.string.str_pgnt_format9, residue);
        } else if (residue == 0) {
            ret = context.getResources().getString(R.string.str_pgnt_formate17, week);
        } else {
            ret = context.getResources().getString(R.string.str_pgnt_format16, week, residue);
        }
        return ret;
    }

    public static int getYear(Date date){
        // A null date gives 0.
        if(date == null){
            return 0;
        } 
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }
    
    public static int getMonth(Date date){
        // Returns the 1-based month, 1 to 12, or 0 for a null date.
        if(date == null){
            return 0;
        } 
        Calendar calendar = calendarInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }


    
    /**
     * Keeps the calendar day of current in the default time zone and clears the time to
     * 00:00:00.000.
     */
    public static long getCurrentStartTime(long current){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    /**
     * Sets each time field to its actual maximum, giving 23:59:59.999 on the same calendar day,
     * one millisecond before the next day's start.
     */
    public static long getCurrentEndTime(long current){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(current);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }
}
