/*
 * Renders one vaccine entry as a list row. The constructor inflates the vaccine_item layout, finds
 * its five text views and caches three pixel sizes; setInfo then fills in name, dose count,
 * schedule text and status from a Common.VaccineItem. setInfo picks one of four states (completed;
 * incomplete and passed; incomplete and current; incomplete otherwise) and in each one sets the
 * visibility of both timeView and tipView, so a recycled row never shows both or neither by
 * accident. Tip texts for missed doses come from getDelayText, which turns the gap between a day
 * and today into days, months or years. daysUntil counts whole days to an upcoming date.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VaccineListItemView extends LinearLayout {
    private Context context;
    private TextView statusView;
    private TextView nameView;
    private TextView timesView;
    private TextView timeView;
    private TextView tipView;
    /**
     * Status padding sizes are read once in the constructor, so setInfo does not look them up for
     * every row; both are applied at the very end of setInfo.
     */
    private int statusPaddingLeft = 0;
    private int statusPaddingTop = 0;
    /**
     * Gap between the clock icon and the tip text, used whenever a clock icon is attached.
     */
    private int drawablePadding = 0;
    public VaccineListItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout becomes this LinearLayout's children and the returned
        // view is this view itself, so the lookups below find those children.
        View view = inflater.inflate(R.layout.vaccine_item, this, true);
        nameView = (TextView) view.findViewById(R.id.vaccine_name);
        timesView = (TextView) view.findViewById(R.id.tv_vaccine_times);
        timeView = (TextView) view.findViewById(R.id.vaccine_time);
        statusView = (TextView) view.findViewById(R.id.vaccine_statue);
        tipView = (TextView)view.findViewById(R.id.vaccine_tip);
        statusPaddingLeft = this.context.getResources().getDimensionPixelSize(R.dimen.vacc_item_status_padding_left);
        statusPaddingTop = this.context.getResources().getDimensionPixelSize(R.dimen.vacc_item_status_padding_top);
        drawablePadding = this.context.getResources().getDimensionPixelSize(R.dimen.vaccine_item_drawable_padding);
    }

    /**
     * A null vaccine leaves the row as it was. Without vaccDate the schedule text is an age:
     * startTime up to 24 is passed straight to str_vaccine_time_1, and larger values are divided
     * by 12 with truncation, so 30 gives 2 and 36 gives 3 for str_vaccine_time_2. birthdayTime is
     * read only in the passed, undated branch and must be non-null there.
     */
    @SuppressLint("SimpleDateFormat")
    public void setInfo(Common.VaccineItem vaccine, Date birthdayTime){
        if (vaccine == null) {
            return;
        }
        // Separator string placed between the schedule text and the prompt in the current-dose
        // tip.
        String space = getResources().getString(R.string.str_dou_hao);
        nameView.setText(TextUtils.isEmpty(vaccine.name) ? "" : vaccine.name);
        // The dose count is shown only when it is positive; zero or a negative value clears the
        // text, so a recycled row does not keep an old count.
        timesView.setText(vaccine.times > 0 ? getResources().getString(R.string.str_vaccine_times2, vaccine.times) : "");
        String vaccineTime = "";
        if(vaccine.vaccDate == null){
            if (vaccine.startTime <= 24) {
                vaccineTime = context.getResources().getString(R.string.str_vaccine_time_1, vaccine.startTime);
            } else {
                int years = vaccine.startTime / 12;
                vaccineTime = context.getResources().getString(R.string.str_vaccine_time_2, years);
            }
        }else{
            // The pattern comes from CommonUI.getDataFormat, so dated rows follow that shared
            // format; the SuppressLint above covers building a SimpleDateFormat without an
            // explicit locale.
            SimpleDateFormat formatter = new SimpleDateFormat(CommonUI.getDataFormat(context));
            vaccineTime = formatter.format(vaccine.vaccDate);
        }
        timeView.setText(vaccineTime);  //接种时间
        if(vaccine.status == CommonUI.VaccineStatus.VACCINE_STATE_COMPLETEED){
            statusView.setText(R.string.str_vaccine_status_compelete);
            // Alpha 0 makes the background fully transparent and replaces any shape drawable left
            // by an incomplete state.
            statusView.setBackgroundColor(0x00FFFFFF);
            statusView.setTextColor(getContext().getResources().getColor(R.color.textColor_vacc_completed));
            timeView.setVisibility(VISIBLE);
            tipView.setVisibility(GONE);
            // Cleared so that a clock icon from an earlier bind cannot come back if the tip is
            // shown again.
            tipView.setCompoundDrawables(null, null, null, null);

        }else{
            statusView.setText(R.string.str_vaccine_status_uncompelete);
            if(vaccine.isPassed){  //错过
                timeView.setVisibility(GONE);
                Drawable orangeClock = getResources().getDrawable(R.drawable.ic_vaccine_orange_clock);
                // Drawables passed to setCompoundDrawables are drawn only when they have bounds,
                // so the minimum size is set first.
                orangeClock.setBounds(0, 0, orangeClock.getMinimumWidth(), orangeClock.getMinimumHeight());
                statusView.setBackgroundResource(R.drawable.shape_vaccine_uncomplete_passed);
                statusView.setTextColor(getContext().getResources().getColor(R.color.Y2));

                tipView.setVisibility(VISIBLE);
                tipView.setTextColor(getResources().getColor(R.color.Y2));
                tipView.setCompoundDrawables(orangeClock,null,null,null);
                tipView.setCompoundDrawablePadding(drawablePadding);
                // Undated doses estimate the due day as birthday plus startTime months of 30 days
                // each. Dated doses use vaccDate truncated to midnight. In both cases the delay
                // suffix is empty unless that day is before today.
                if(vaccine.vaccDate == null){
                    tipView.setText(vaccineTime + getDelayTextAfterMonths(birthdayTime,vaccine.startTime));
                }else{
                    tipView.setText(vaccineTime+getDelayText(DateUtils.getCustomTimeInMillis(vaccine.vaccDate,0,0,0,0)));
                }
            }else{
                //未完成，未错过
                statusView.setBackgroundResource(R.drawable.shape_vaccine_uncomplete_unpassed);
                statusView.setTextColor(getContext().getResources().getColor(R.color.vaccine_status_uncomplete_unpassed));
                // Current dose: the tip replaces the time row and, when a date is known, tells how
                // soon the dose is due.
                if(vaccine.isCurrent){
                    Drawable greenClock = getResources().getDrawable(R.drawable.ic_vaccine_green_clock);
                    greenClock.setBounds(0, 0, greenClock.getMinimumWidth(), greenClock.getMinimumHeight());
                    tipView.setCompoundDrawables(greenClock, null, null, null);
                    tipView.setCompoundDrawablePadding(drawablePadding);
                    tipView.setVisibility(VISIBLE);
                    tipView.setTextColor(getContext().getResources().getColor(R.color.vaccine_status_uncomplete_unpassed));
                    timeView.setVisibility(GONE);
                    if(vaccine.vaccDate == null){
                        tipView.setText(vaccineTime+ space + getResources().getString(R.string.str_vaccine_list_prompt));
                    }else{
                        // Buckets: 0 means today, and a past date also gives 0 because daysUntil
                        // returns 0 for it; then 1; then 2 to 7 with the count; anything later
                        // uses the generic text.
                        int daysUntil = daysUntil(vaccine.vaccDate);
                        if(daysUntil == 0){
                            tipView.setText(vaccineTime + space + getResources().getString(R.string.str_vaccine_statues_days_3));
                        }else if(daysUntil == 1){
                            tipView.setText(vaccineTime + space + getResources().getString(R.string.str_vaccine_statues_days_2));
                        }else if (daysUntil > 1 && daysUntil <= 7) {
                            tipView.setText(vaccineTime + space + getResources().getString(R.string.str_vaccine_statues_days_1, daysUntil));
                        }else {
                            tipView.setText(vaccineTime + space + getResources().getString(R.string.str_vaccine_statues_days_0));
                        }
                    }
                }else{
                    // Upcoming but not current: only the plain time row stays visible.
                    tipView.setCompoundDrawables(null,null,null,null);
                    tipView.setVisibility(GONE);
                    timeView.setVisibility(VISIBLE);
                }
            }
        }
        // Reapplied after every state because setting a background drawable can replace the view's
        // padding with the drawable's own.
        statusView.setPadding(statusPaddingLeft,statusPaddingTop,statusPaddingLeft,statusPaddingTop);

    }

    /**
     * Both times are truncated to midnight by DateUtils.getCustomTimeInMillis, and the difference
     * is divided down to whole days; a date three days ahead gives 3. Null, today and past dates
     * all give 0.
     */
    private int daysUntil(Date vaccDate) {
        if (vaccDate == null) {
            return 0;
        }
        long curTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        long vaccTime = DateUtils.getCustomTimeInMillis(vaccDate, 0, 0, 0, 0);
        if (vaccTime > curTime) {
            return (int)((vaccTime - curTime) / 1000 / 60 / 60 / 24);
        }
        return 0;
    }

    //计算已经过去多少天
    private String getDelayText(Date vaccTime) {
        if (vaccTime == null) {
            return null;
        }
        // Only a day before today produces text; today or later returns this empty string. days is
        // the difference of whole epoch-day counts, with today taken at local midnight.
        String result = "";
        Calendar vaccCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        vaccCalendar.setTime(vaccTime);
        long v = vaccCalendar.getTimeInMillis();
        nowCalendar.setTime(new Date());
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
        long n = nowCalendar.getTimeInMillis();
        if (n > v) {
            // Up to 30 days reads as days. Over 365 it splits into years plus 30-day months: 400
            // gives 1 year and 35/30 = 1 month, while 370 gives 1 year alone because 5/30 is 0.
            // From 31 to 365 it reads as months, days/30, so 45 gives 1 and 365 gives 12.
            long days = n / (1000 * 3600 * 24) - v / (1000 * 3600 * 24);
            if (days <= 30) {
                result = getResources().getString(R.string.str_delay_n_days, days);
            } else if (days > 365) {
                long year = days / 365;
                long month = (days % 365) / 30;
                if (month < 1) {
                    result = getResources().getString(R.string.str_delay_n_years, year);
                } else {
                    result = getResources().getString(R.string.str_delay_n_years_months, year, month);
                }
            } else {
                long month = days / 30;
                result = getResources().getString(R.string.str_delay_n_months, month);
            }
        }
        return result;
    }


    //计算在出生后xx月 xx天接种已经过去多少天
    private String getDelayText(long vaccTime) {
        // Always wraps a millisecond value in a new Date, so the null return of the Date overload
        // cannot happen through this path.
        return getDelayText(new Date(vaccTime));
    }

    //计算在出生后xx月接种已经过去了多少天
    private String getDelayTextAfterMonths(Date birthdayTime, long monthTime) {
        Calendar cal = Calendar.getInstance();
        // monthTime is a long, so the whole product is computed in long arithmetic; 2 months adds
        // 60 days. The result is then truncated to local midnight before the delay is measured.
        cal.setTimeInMillis(birthdayTime.getTime()+monthTime*30*24*60*60*1000); //按照每月30天推算精确到天的接种时间
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return getDelayText(cal.getTime());
    }

}
