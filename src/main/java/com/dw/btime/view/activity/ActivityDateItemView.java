/*
 * Drives the date column of a schedule item. It shows either a clock icon with its line or a dot
 * icon with its line, fills the day and month labels from an activity timestamp, and shows
 * festival text in a label that also acts as a toggle. Callers pick the icon style with
 * setDateClockView or setDateDotView, then pass the time to setActDateTv, which labels today or
 * yesterday from string resources and any other date with a two-part span from BTDateUtils.
 * Tapping the festival label flips a shared engine setting and broadcasts the change; this view
 * does not redraw itself in response. Child references are bound in onFinishInflate, and before
 * that every setter does nothing because the helpers return on null views.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.MonitorTextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 日程item布局，日期部分
 */
public class ActivityDateItemView extends RelativeLayout {
    /**
     * The clock pair and the dot pair are alternatives: each of the two icon setters shows one
     * pair and hides the other.
     */
    private ImageView clockLine;
    private ImageView clockIv;
    private ImageView dateDotLine;
    private ImageView dateDotIv;
    private MonitorTextView dayTv;
    private MonitorTextView monthTv;
    /**
     * Holds the festival text and is also the tap target that switches the time display mode.
     */
    private MonitorTextView bornTv;

    public ActivityDateItemView(Context context) {
        super(context);
    }

    public ActivityDateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityDateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        clockLine = (ImageView)findViewById(R.id.clock_line);
        clockIv = (ImageView)findViewById(R.id.clock_iv);
        dateDotLine = (ImageView)findViewById(R.id.date_dot_line);
        dateDotIv = (ImageView)findViewById(R.id.date_dot_iv);
        dayTv = (MonitorTextView)findViewById(R.id.day_tv);
        monthTv = (MonitorTextView)findViewById(R.id.month_tv);
        bornTv = (MonitorTextView) findViewById(R.id.born_tv);
        //点击切换日程时间显示模式
        bornTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inverse is written before the broadcast is sent, so receivers that read the
                // config while handling it see the new mode.
                boolean isShowDays = BTEngine.singleton().getConfig().isActShowDays();
                BTEngine.singleton().getConfig().setIsActShowDays(!isShowDays);
                BTEngine.singleton().getBroadcastMgr().sendChangeActivityTimeMode();
            }
        });
    }

    /**
     * Hides with GONE, so a hidden icon frees its layout space. setVisibility is called only when
     * the state must change, and hiding leaves an already INVISIBLE view INVISIBLE rather than
     * making it GONE.
     */
    private void showOrHideView(View view, boolean isShow) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (isShow) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as showOrHideView but hides with INVISIBLE, so the day and month labels keep their
     * space when blank. When hiding, a view that is already GONE stays GONE.
     */
    private void showOrInvisibleView(View view, boolean isShow) {
        if (view == null) {
            return;
        }
        int visibility = view.getVisibility();
        if (isShow) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示时钟图标视图
     */
    public void setDateClockView() {
        showOrHideView(clockIv, true);
        showOrHideView(clockLine, true);
        showOrHideView(dateDotIv, false);
        showOrHideView(dateDotLine, false);
    }

    /**
     * 显示三个点点的图标视图
     */
    public void setDateDotView() {
        showOrHideView(dateDotIv, true);
        showOrHideView(dateDotLine, true);
        showOrHideView(clockIv, false);
        showOrHideView(clockLine, false);
    }

    /**
     * 设置日程的日期时间显示
     */
    public void setActDateTv(long actTime) {
        // A time of zero or below hides both labels in the final else branch.
        if (actTime > 0) {
            Calendar calendar = DateUtils.calendarInstance();
            calendar.setTimeInMillis(actTime);
            int actDay = calendar.get(Calendar.DAY_OF_MONTH);
            int actMonth = calendar.get(Calendar.MONTH);
            int actYear = calendar.get(Calendar.YEAR);
            // The activity's fields were read first, so the same calendar can be reused for the
            // current date.
            calendar.setTime(new Date());
            int currDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currMonth = calendar.get(Calendar.MONTH);
            int currYear = calendar.get(Calendar.YEAR);
            // Stepping back one day rolls over month and year. On the 1st of a month this gives
            // the last day of the previous month, so an activity on that day counts as yesterday
            // even though its month differs from the current one.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            boolean isYesterday = calendar.get(Calendar.DAY_OF_MONTH) == actDay
                    && calendar.get(Calendar.MONTH) == actMonth && calendar.get(Calendar.YEAR) == actYear;
            // Today is recognised within the same month and year; yesterday is recognised across
            // month and year boundaries. Later days of the current month reach the time span branch.
            if ((currMonth == actMonth && actYear == currYear) || isYesterday) {
                // In the yesterday case the two day numbers always differ, so an equal day here
                // can only mean today.
                if (actDay == currDay) {
                    //今天
                    setTextResOrBlank(dayTv, R.string.str_today);
                    showOrInvisibleView(dayTv, true);
                    showOrInvisibleView(monthTv, false);
                } else if (isYesterday){
                    //昨天
                    setTextResOrBlank(dayTv, R.string.str_yestoday);
                    showOrInvisibleView(dayTv, true);
                    showOrInvisibleView(monthTv, false);
                } else {
                    // Other days of the current month: the array's first entry goes to dayTv and
                    // its second to monthTv, and a null result hides both labels.
                    String[] timeSpan = BTDateUtils.getActTimeSpan(getContext(), actTime);
                    if (timeSpan != null) {
                        setTextOrBlank(dayTv, timeSpan[0]);
                        setTextOrBlank(monthTv, timeSpan[1]);
                        showOrInvisibleView(dayTv, true);
                        showOrInvisibleView(monthTv, true);
                    } else {
                        showOrInvisibleView(dayTv, false);
                        showOrInvisibleView(monthTv, false);
                    }
                }
            } else {
                // Dates in any other month or year that are not yesterday take the same span path.
                String[] timeSpan = BTDateUtils.getActTimeSpan(getContext(), actTime);
                if (timeSpan != null) {
                    setTextOrBlank(dayTv, timeSpan[0]);
                    setTextOrBlank(monthTv, timeSpan[1]);
                    showOrInvisibleView(dayTv, true);
                    showOrInvisibleView(monthTv, true);
                } else {
                    showOrInvisibleView(dayTv, false);
                    showOrInvisibleView(monthTv, false);
                }
            }
        } else {
            showOrInvisibleView(dayTv, false);
            showOrInvisibleView(monthTv, false);
        }
    }

    /**
     * Null or empty festival text clears the label but leaves it visible.
     */
    public void setFestival(CharSequence festival) {
        setTextOrBlank(bornTv, festival);
    }

    private void setTextOrBlank(MonitorTextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    private void setTextResOrBlank(MonitorTextView textView, int res) {
        if (textView == null) {
            return;
        }
        // Resource IDs are positive, so zero or below clears the text instead of loading a
        // resource.
        if (res > 0) {
            textView.setText(res);
        } else {
            textView.setText("");
        }
    }
}
