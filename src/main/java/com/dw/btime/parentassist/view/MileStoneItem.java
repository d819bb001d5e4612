/*
 * Turns an AssistantMilestone into a list item and works out the child's age when the milestone
 * was completed. The constructor and update copy the DTO fields with defaults: editable null
 * becomes 1, a null id or dateType becomes 0, and bornMilestone null becomes false. Both also
 * clear the first and last flags. computeTimeSpan then compares the birth date with the completion
 * date to get a years/months/days breakdown, a whole-day difference and a display string.
 * updateCompletedDate changes only the completion date and recomputes. A null birth or completion
 * date is replaced by the current date.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;

import com.bravero.webser.parentassist.api.AssistantMilestone;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.BaseItem;

import java.util.Calendar;
import java.util.Date;

public class MileStoneItem extends BaseItem {
    /**
     * Start of the age span; null means the current date is used.
     */
    private Date baseDate;
    public String babyNick;

    public int msId;
    public String title;
    public String detail;
    public Date completedTime;
    public int dateType;
    public boolean bornMilestone;

    public int editable;
    public String logTrackInfo;
    public boolean isFirst;
    public boolean isLast;
    //属于同一个分组的数量
    public int groupCount;
    public boolean isGroupFirst = false;
    public boolean isGroupLast = false;

    /**
     * Cleared by update; the constructor keeps the initial false.
     */
    public boolean edited = false;

    /**
     * diffDay, year, month, day and timeStr are all written only by computeTimeSpan.
     */
    public long diffDay;
    public int year;
    public int month;
    public int day;
    public String timeStr;

    public MileStoneItem(int id, AssistantMilestone assistantMilestone, Date babyBornDate, String nick, Context context) {
        super(id);
        baseDate = babyBornDate;
        babyNick = nick;
        isFirst = false;
        isLast = false;
        isGroupFirst = false;
        isGroupFirst = false;
        if(assistantMilestone != null){
            // An absent editable flag becomes 1, unlike the other numeric fields, which become 0.
            editable = assistantMilestone.getEditable() == null ? 1 : assistantMilestone.getEditable();
            logTrackInfo = assistantMilestone.getLogTrackInfo();
            msId = assistantMilestone.getMsId() == null ? 0 : assistantMilestone.getMsId();
            title = assistantMilestone.getTitle();
            detail = assistantMilestone.getDetail();
            completedTime = assistantMilestone.getCompletedTime();
            dateType = assistantMilestone.getDateType() == null ? 0 : assistantMilestone.getDateType();
            bornMilestone = assistantMilestone.getBornMilestone() == null ? false : assistantMilestone.getBornMilestone();
            computeTimeSpan(context);
        }
    }

    /**
     * Refills a reused item from a new DTO; unlike the constructor it also clears edited.
     */
    public void update(AssistantMilestone assistantMilestone, Date babyBornDate, String nick, Context context){
        baseDate = babyBornDate;
        babyNick = nick;
        edited = false;
        isFirst = false;
        isLast = false;
        isGroupFirst = false;
        isGroupFirst = false;
        if(assistantMilestone != null) {
            editable = assistantMilestone.getEditable() == null ? 1 : assistantMilestone.getEditable();
            logTrackInfo = assistantMilestone.getLogTrackInfo();
            msId = assistantMilestone.getMsId() == null ? 0 : assistantMilestone.getMsId();
            title = assistantMilestone.getTitle();
            detail = assistantMilestone.getDetail();
            completedTime = assistantMilestone.getCompletedTime();
            dateType = assistantMilestone.getDateType() == null ? 0 : assistantMilestone.getDateType();
            bornMilestone = assistantMilestone.getBornMilestone() == null ? false : assistantMilestone.getBornMilestone();
            computeTimeSpan(context);
        }
    }

    /**
     * Both dates pass through BTDateUtils.getCustomTimeInMillis with zero time arguments before
     * their calendar fields and millis are read.
     */
    private void computeTimeSpan(Context context){
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date(BTDateUtils.getCustomTimeInMillis((baseDate == null ? new Date() : baseDate), 0, 0, 0, 0)));
        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH);
        int startDay = startCalendar.get(Calendar.DATE);
        long startTime = startCalendar.getTimeInMillis();

        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(new Date(BTDateUtils.getCustomTimeInMillis((completedTime == null ? new Date() : completedTime), 0, 0, 0, 0)));
        int lastYear = lastCalendar.get(Calendar.YEAR);
        int lastMonth = lastCalendar.get(Calendar.MONTH);
        int lastDay = lastCalendar.get(Calendar.DATE);
        long lastTime = lastCalendar.getTimeInMillis();

        year = lastYear - startYear;
        month = lastMonth - startMonth;
        day = lastDay - startDay;
        // Borrows a month when the end day is before the start day. E.g. a start on day 20 and an
        // end on day 5 two months later, where the month before the end has 31 days: day = 5 - 20
        // = -15, so month drops from 2 to 1 and day = 31 - 20 + 5 = 16.
        if(day < 0){
            month -= 1;
            lastCalendar.add(Calendar.MONTH, -1);
            int maxDay = lastCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if(maxDay > startCalendar.get(Calendar.DATE)){
                day = maxDay - startCalendar.get(Calendar.DATE) + lastCalendar.get(Calendar.DATE);
            }else{
                day = lastCalendar.get(Calendar.DATE);
            }
        }
        if(month < 0){
            // Borrows a year for a negative month, e.g. month -3 becomes 9 and year goes down by
            // 1.
            month = (month + 12) % 12;
            year -= 1;
        }

        // Rounding to whole days absorbs daylight-saving shifts. A completion before birth gives negative values.
        diffDay = Math.round((lastTime - startTime) / (24.0 * 60 * 60 * 1000));
        // The display text is built from both the whole-day count and the year/month/day
        // breakdown.
        timeStr = ParentingUtils.getEvaluationTimeSpan(context, diffDay, year, month, day);
    }

    /**
     * Keeps the birth date and recomputes every span field from the new completion date; null
     * again means the current date.
     */
    public void updateCompletedDate(Date date, Context context){
        completedTime = date;
        computeTimeSpan(context);
    }
}
