/*
 * Static helpers that turn message data into display strings. One maps a quick-like type code to
 * an analytics event label, and the other maps a baby's age to localized text.
 */
package com.dw.btime.usermsg;

import android.content.Context;

import com.dw.btime.R;

public class MsgUtils {
    /**
     * Types 3 and 5 share one label; any type other than 1 to 5 returns null.
     */
    public static String getIAliAnalyticStrByType(int type) {
        String eventLabel = null;
        if (type == 2) {
            eventLabel = "QuickLike_Love";
        } else if (type == 4) {
            eventLabel = "QuickLike_Risus";
        } else if (type == 3 || type == 5) {
            eventLabel = "QuickLike_Embarrass";
        } else if (type == 1) {
            eventLabel = "QuickLike_Cute";
        }
        return eventLabel;
    }
    /**
     * Chooses a string resource by which of year, month and day are zero or positive, and passes
     * the non-zero parts as format arguments.
     */
    public static String getBirthStr(Context context, int year, int month, long day){
        String oneMonthStr = context.getResources().getString(R.string.str_parent_task_birth1);
        String hundredDaysStr = context.getResources().getString(R.string.str_parent_task_birth2);
        String bornTodayStr = context.getResources().getString(R.string.str_parent_task_birth10);

        if (year == 0) {
            if (month == 0) {
                if (day == 0) {
                    return bornTodayStr;
                } else if (day > 0) {
                    // With year and month both zero, days 30 and 99 have their own fixed strings;
                    // day 45, for example, gives the birth3 format filled with 45.
                    if (day == 30) {
                        return oneMonthStr;
                    } else if (day == 99) {
                        return hundredDaysStr;
                    } else {
                        return context.getResources().getString(R.string.str_parent_task_birth3, day);
                    }
                }
            } else if (month > 0) {
                if (day == 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth4, month);
                } else {
                    return context.getResources().getString(R.string.str_parent_task_birth5, month, day);
                }
            }
        } else if (year > 0) {
            if (month == 0) {
                if (day == 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth6, year);
                } else if (day > 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth7, year, day);
                }
            } else if (month > 0) {
                if (day == 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth8, year, month);
                } else if (day > 0) {
                    return context.getResources().getString(R.string.str_parent_task_birth9, year, month, day);
                }
            }
        }
        // Reached for a negative year, a negative month, or a negative day that no branch handles,
        // for example year 0, month 0, day -1.
        return "";
    }
}
