/*
 * Formats a baby's age at a given moment as localized resource strings, and builds an in-app
 * module link for the evaluation list. The age formatter compares the calendar fields of two dates
 * set to midnight, shows a plain day count under 100 days, and otherwise borrows a month or year
 * before picking a template. A second formatter maps years and months that are already computed to
 * templates.
 */
package com.dw.btime.parentassist;

import android.content.Context;
import android.content.res.Resources;

import com.dw.btime.R;
import com.dw.btime.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AssistUtils {
    /**
     * Returns an empty string when birthDay is null or when no template branch below matches.
     */
    public static String getBabyTime(long time, Date birthDay, Context context) {
        if(birthDay != null) {
            Calendar calendar = Calendar.getInstance();
            long birthTime = DateUtils.getCustomTimeInMillis(birthDay, 0, 0, 0, 0);
            calendar.setTimeInMillis(birthTime);
            Calendar current = Calendar.getInstance();
            long currentTime = DateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
            current.setTimeInMillis(currentTime);
            int days = current.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
            int months = current.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
            int year = current.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
            // A birthday that is not strictly before the given day, comparing year, month and day
            // fields, gets the birthday string instead of an age.
            if(year < 0 || (year == 0 && months < 0)
                    || (year == 0 && months == 0 && days <= 0)) {
                return context.getResources().getString(R.string.str_ft_birthday_item1);
            }
            // The day gap comes from DateUtils.calculateDay, and a gap under 100 is shown as a
            // plural day count.
            int di = DateUtils.calculateDay(birthDay, new Date(time));
            if(di < 100) {
                return context.getResources().getQuantityString(R.plurals.growth_age_di_days, di, di);
            }
            // Borrows a month when the day of month has not yet been reached. Example: born Jan
            // 10, now Mar 5 gives days -5 and months 1, then February's 28 days give 28 - 10 + 5 =
            // 23. If that month is too short to hold the birth day, days becomes today's day of
            // month.
            if(days < 0) {
                months--;
                current.add(Calendar.MONTH, -1);
                if(current.getActualMaximum(Calendar.DAY_OF_MONTH) > calendar.get(Calendar.DAY_OF_MONTH)) {
                    days = current.getActualMaximum(Calendar.DAY_OF_MONTH)
                            - calendar.get(Calendar.DAY_OF_MONTH) + current.get(Calendar.DAY_OF_MONTH);
                } else {
                    days = current.get(Calendar.DAY_OF_MONTH);
                }
            }
            // Borrows a year. Example: born in November, now February two years later gives months
            // -9, which becomes 3 months and one year fewer.
            if(months < 0) {
                months += 12;
                months %= 12;
                year--;
            }
            if(year > 0) {
                if(months > 0) {
                    if(days > 0) {
                        return context.getResources().getString(R.string.str_babylist_item_info_8, year, months, days);
                    } else {
                        return context.getResources().getString(R.string.str_babylist_item_info_9, year, months);
                    }
                } else {
                    if(days > 0) {
                        return context.getResources().getString(R.string.str_babylist_item_info_7, year, days);
                    } else {
                        return context.getResources().getString(R.string.str_timelinestatis_full_year, year);
                    }
                }
            } else {
                if(months > 0 && days > 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth5, months, days);
                } else if(months > 0 && days == 0) {
                    return context.getResources().getString(R.string.str_babylist_item_info_3, months);
                }
            }
        }
        return "";
    }

    public static String getBabyTime(Date birthDay, Context context) {
        return getBabyTime(System.currentTimeMillis(), birthDay, context);
    }
    /**
     * The three ids are formatted with %s into the query of an in-app module link.
     */
    public static String generateEvaluationListUrl(long evaId, long bid, long random) {
        return String.format("qbb6url://module?module=parent_assist&sub_module=evaluation_list&evaId=%s&bid=%s&random=%s",
                evaId, bid, random);
    }

    /**
     * A negative e, or zero years and zero months, gives the time1 string, while zero years with
     * nonzero months uses the months-only template. Positive years with negative months, and
     * negative years, return an empty string.
     */
    public static String getunKnowBirthStr(Context context, int years, int months, long e) {
        Resources res = context.getResources();
        if(e < 0) {
            return res.getString(R.string.str_milestone_time1);
        }
        if(years == 0 ) {
            if(months == 0){
                return res.getString(R.string.str_milestone_time1);
            }else{
                return res.getString(R.string.str_parent_task_birth4, months);

            }
        }

        if(years > 0) {
            if(months == 0) {
                return res.getString(R.string.str_parent_task_birth6, (int) (years));
            } else if(months > 0) {
                return res.getString(R.string.str_milestone_time4, (int) (years), months);
            }
        }
        return "";
    }
}
