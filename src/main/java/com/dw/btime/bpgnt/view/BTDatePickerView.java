/*
 * Month calendar widget: a title row with previous, next and close controls sits above a
 * seven-column grid whose cells come from buildMonthData. Callers set the range, the selected date
 * and optional listeners, then call generateView, which fills missing bounds, rebuilds monthData
 * and attaches a fresh DayAdapter. Every month change (arrow taps, horizontal flings, taps on
 * greyed neighbouring-month cells) updates currentDate and calls generateView again. Each DayView
 * stores its state as its view tag, and the click handler reads that tag to decide whether to
 * select the date or switch months.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class BTDatePickerView extends LinearLayout {
    private OnDateSelectListener dateSelectListener;
    private OnDayViewCustom dayViewCustom;

    /**
     * Fed every touch event by DateGridView.onTouchEvent; its listener turns horizontal flings
     * into month changes.
     */
    private GestureDetector gestureDetector;

    private TextView titleView;
    private View preMonthView;
    private View nextMonthView;
    private View closeView;
    private DateGridView gridView;
    private DayAdapter dayAdapter;

    // 当前显示的日期的月份的日期
    private Date currentDate;
    // 选择的日期
    private Date selectedDate;
    // 可选的日期范围
    private Date minDate;
    /**
     * Both bounds must be non-null before isInRange runs; generateView fills them with wide
     * defaults when they are unset.
     */
    private Date maxDate;
    // 当前显示的月份的所有日期数据
    private MonthData monthData;

    public BTDatePickerView(Context context) {
        this(context, null);
    }

    public BTDatePickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTDatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        // Inflated without attaching so that addView can place it as the first child, above the
        // grid.
        View topView = LayoutInflater.from(context).inflate(R.layout.view_date_picker_top_date, this, false);
        titleView = (TextView) topView.findViewById(R.id.tv_date_picker_date);
        preMonthView = topView.findViewById(R.id.img_date_picker_pre_month);
        nextMonthView = topView.findViewById(R.id.img_date_picker_next_month);
        preMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonth();
            }
        });
        nextMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
        closeView = topView.findViewById(R.id.img_date_picker_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        addView(topView);

        // The seven columns map to DAY_OF_WEEK Sunday through Saturday, which matches the padding
        // buildMonthData adds before and after the month.
        gridView = new DateGridView(context);
        gridView.setNumColumns(7);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps that arrive before generateView has built monthData, or on a
                // position past the list.
                if (monthData == null || monthData.days == null || position < 0 || position >= monthData.days.size()) {
                    return;
                }
                Date date = monthData.days.get(position);
                if (null != view) {
                    // The tag is the state last passed to DayView.setDayState; STATE_DISABLED has
                    // no case in the switch, so taps on disabled cells do nothing.
                    Object tag = view.getTag();
                    if (tag instanceof Integer) {
                        int dayState = (int) tag;
                        switch (dayState) {
                            case DayView.STATE_NORMAL:
                            case DayView.STATE_TODAY:
                            case DayView.STATE_SPECIAL:
                                // This only updates the field and notifies the listener; the
                                // highlighted cell is drawn from selectedDate the next time
                                // generateView runs.
                                selectedDate = date;
                                if (dateSelectListener != null) {
                                    dateSelectListener.onDateSelected(selectedDate);
                                }
                                break;

                            case DayView.STATE_OUT_OF_MONTH:
                                // A greyed neighbouring-month day moves the view to that day's
                                // month, but only when that month lies within the allowed
                                // year-and-month range.
                                if (isInRange(date)) {
                                    currentDate = date;
                                    generateView();
                                } else {
                                    Log.w("BTDatePickerView", "onItemClick: out of date");
                                }
                                break;
                        }
                    }
                }
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only horizontal velocity counts. A leftward fling (negative X) faster than the
                // system minimum shows the next month and a rightward one shows the previous
                // month; slower or purely vertical motion returns false.
                int minimumVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                if (velocityX < -minimumVelocity) {
                    showNextMonth();
                    return true;
                } else if (velocityX > minimumVelocity) {
                    showPreviousMonth();
                    return true;
                }
                return false;
            }
        });

        setPadding(0, 0, 0, 20);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Cell list for one grid page: days holds the padded dates, startOffset is the index of the
     * month's first day and endOffset is the index of its last day.
     */
    class MonthData {
        List<Date> days;
        int startOffset;
        int endOffset;

        MonthData(List<Date> days, int startOffset, int endOffset) {
            this.days = days;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }
    }

    /**
     * 显示上个月
     */
    private void showPreviousMonth() {
        // Moves to the first day of the preceding month, wrapping January back to December of the
        // previous year. The day is pinned to 1 so that a current date on the 31st cannot roll
        // past a shorter month.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(currentDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int preMonth;
        if (month == 0) {
            year--;
            preMonth = 11;
        } else {
            preMonth = month - 1;
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, preMonth);
        calendar.set(Calendar.DATE, 1);
        Date preDate = calendar.getTime();
        // Navigation stops at the months of minDate and maxDate; a move out of range is only
        // logged.
        if (isInRange(preDate)) {
            currentDate = preDate;
            generateView();
        } else {
            Log.w("BTDatePickerView", "onFling: out of date");
        }
    }

    /**
     * 显示下个月
     */
    private void showNextMonth() {
        // Mirror of showPreviousMonth, except that December wraps to January of the next year.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(currentDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int nextMonth;
        if (month == 11) {
            year++;
            nextMonth = 0;
        } else {
            nextMonth = month + 1;
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, nextMonth);
        calendar.set(Calendar.DATE, 1);
        Date nextDate = calendar.getTime();
        if (isInRange(nextDate)) {
            currentDate = nextDate;
            generateView();
        } else {
            Log.w("BTDatePickerView", "onFling: out of date");
        }
    }

    /**
     * Compares by year and month only, so any day inside the month of minDate or maxDate passes;
     * the day-level limits are applied per cell in DayAdapter.getView. For example, with minDate
     * in March of some year, any date in February of that year returns false.
     */
    private boolean isInRange(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(minDate);
        GregorianCalendar calendar1 = new GregorianCalendar();
        calendar1.setTime(maxDate);
        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTime(date);
        int dateYear = calendar2.get(Calendar.YEAR);
        int dateMonth = calendar2.get(Calendar.MONTH);
        int minYear = calendar.get(Calendar.YEAR);
        int minMonth = calendar.get(Calendar.MONTH);
        int maxYear = calendar1.get(Calendar.YEAR);
        int maxMonth = calendar1.get(Calendar.MONTH);
        if (dateYear < minYear || dateYear > maxYear) {
            return false;
        }

        if (dateYear == minYear && dateMonth < minMonth) {
            return false;
        }

        if (dateYear == maxYear && dateMonth > maxMonth) {
            return false;
        }
        return true;
    }

    public void setOnDateSelectListener(OnDateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public void setOnDayViewCustom(OnDayViewCustom dayViewCustom) {
        this.dayViewCustom = dayViewCustom;
    }

    /**
     * Sets both the highlighted day and the month to display; neither change appears until the
     * next generateView.
     */
    public void setCurrentDate(Date currentDate) {
        this.selectedDate = currentDate;
        this.currentDate = selectedDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Call this after the setters and before any navigation, because isInRange reads the bounds
     * that are filled here.
     */
    public void generateView() {
        if (minDate == null) {
            // The deprecated Date(year, month, day) constructor offsets the year by 1900, so the
            // fallback bounds fall in the years 1901 and 2899.
            minDate = new Date(1, 0, 1);
        }

        if (maxDate == null) {
            maxDate = new Date(999, 0, 1);
        }

        monthData = buildMonthData();
        updateTitle();
        // A new adapter on every rebuild binds it to the new monthData snapshot.
        dayAdapter = new DayAdapter(monthData);
        gridView.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        // Renders the shown month as a two-digit month number followed by the four-digit year.
        SimpleDateFormat format = new SimpleDateFormat("MM月 yyyy", Locale.getDefault());
        String monthText = format.format(currentDate);
        titleView.setText(monthText);
    }

    /**
     * Builds currentDate's month as Sunday-first weeks: the month's days, preceded by the last
     * days of the previous month and followed by the first days of the next. Example: a 30-day
     * month that starts on a Wednesday (DAY_OF_WEEK 4) and ends on a Thursday (5) gets 3 leading
     * and 2 trailing days, which gives 35 cells, startOffset 3 and endOffset 32.
     */
    private MonthData buildMonthData() {
        List<Date> dates = new ArrayList<>();
        GregorianCalendar calendar = new GregorianCalendar();
        // With no current date yet, the view opens on minDate's month, or on today's month if
        // minDate is also unset.
        if (currentDate == null) {
            if (minDate != null) {
                currentDate = minDate;
            } else {
                currentDate = new Date();
            }
        }
        calendar.setTime(currentDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        int firstMonthFirstDayWeek = -1;
        int firstMonthFirstDayOfYear = -1;
        int firstMonthLastDayWeek = -1;
        int firstMonthLastDayOfYear = -1;
        // Records the day-of-year and weekday of the first and last day; after the loop the
        // calendar rests on the month's last day.
        for (int i = 0; i < maxDay; i++) {
            calendar.set(Calendar.DATE, i + 1);
            dates.add(calendar.getTime());
            if (i == 0) {
                firstMonthFirstDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                firstMonthFirstDayWeek = calendar.get(Calendar.DAY_OF_WEEK);
            }
            if (i == maxDay - 1) {
                firstMonthLastDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                firstMonthLastDayWeek = calendar.get(Calendar.DAY_OF_WEEK);
            }
        }
        int dateSize = dates.size();

        // 补齐日期
        int startOffset = 0;
        GregorianCalendar calendarStart = new GregorianCalendar();
        calendarStart.setTime(calendar.getTime());

        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so a month starting on weekday w needs w -
        // 1 earlier days to fill its first row.
        if (firstMonthFirstDayWeek != Calendar.SUNDAY) {
            for (int i = 1; i <= firstMonthFirstDayWeek - 1; i++) {
                // Steps back by day-of-year. A result below 1 lies before the first of January, so
                // the year is moved back and that year's length is added; for example, day 0
                // becomes the last day of the previous year.
                int addDay = firstMonthFirstDayOfYear - i;
                if (addDay < 1) {
                    calendarStart.set(Calendar.YEAR, year - 1);
                    addDay += calendarStart.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
                calendarStart.set(Calendar.DAY_OF_YEAR, addDay);
                // Inserting at index 0 while counting backwards keeps the list in ascending order.
                dates.add(0, calendarStart.getTime());
            }
            startOffset = firstMonthFirstDayWeek - 1;
        }

        GregorianCalendar calendarEnd = new GregorianCalendar();
        calendarEnd.setTime(calendar.getTime());
        int maxDayOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        // Taken before the trailing days are appended, so it indexes the month's last day.
        int endOffset = dates.size() - 1;

        // Saturday (7) closes each row, so 7 minus the last day's weekday later days are appended.
        if (firstMonthLastDayWeek != Calendar.SATURDAY) {
            for (int i = 1; i <= Calendar.SATURDAY - firstMonthLastDayWeek; i++) {
                int addDay = firstMonthLastDayOfYear + i;
                // Past the year's last day-of-year, the date wraps into the next year by
                // subtracting this year's length.
                if (addDay > maxDayOfYear) {
                    calendarEnd.set(Calendar.YEAR, year + 1);
                    addDay -= maxDayOfYear;
                }
                calendarEnd.set(Calendar.DAY_OF_YEAR, addDay);
                dates.add(calendarEnd.getTime());
            }
        }

        return new MonthData(dates, startOffset, endOffset);
    }

    /**
     * Adapter over one MonthData; each cell's state is decided from the range bounds, the month
     * offsets, selectedDate and the optional OnDayViewCustom hooks.
     */
    class DayAdapter extends BaseAdapter {

        private MonthData monthData;

        DayAdapter(MonthData monthData) {
            this.monthData = monthData;
        }

        @Override
        public int getCount() {
            if (monthData == null || monthData.days == null) {
                return 0;
            }
            return monthData.days.size();
        }

        @Override
        public Object getItem(int position) {
            if (monthData == null || monthData.days == null) {
                return null;
            }
            return monthData.days.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are unused; every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are, while new ones get a fixed height of 60 dp.
            if (convertView == null) {
                convertView = new DayView(getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dp2px(getContext(), 60));
                convertView.setLayoutParams(layoutParams);
            }
            if (convertView instanceof DayView) {
                Date date = monthData.days.get(position);
                DayView dayView = (DayView) convertView;
                dayView.setDate(date);
                if (dayViewCustom != null) {
                    // The tag hook runs for every cell, including padding days and disabled days.
                    dayView.setTagText(dayViewCustom.onDayViewTagCustom(date));
                }
                // 判断日期是否在限定范围内
                if (BTDateUtils.date1CompareDate2(date, minDate) >= 0
                        && BTDateUtils.date1CompareDate2(date, maxDate) <= 0) {
                    // 是否在同月份内
                    if (position >= monthData.startOffset && position <= monthData.endOffset) {
                        // STATE_TODAY marks the cell that matches selectedDate, whatever the
                        // current day is.
                        if (selectedDate != null && isSameDay(date, selectedDate)) {
                            dayView.setDayState(DayView.STATE_TODAY);
                        } else {
                            if (dayViewCustom != null) {
                                if (dayViewCustom.isSpecialDay(date)) {
                                    dayView.setDayState(DayView.STATE_SPECIAL);
                                } else {
                                    dayView.setDayState(DayView.STATE_NORMAL);
                                }
                            } else {
                                dayView.setDayState(DayView.STATE_NORMAL);
                            }
                        }
                    } else {
                        // Neighbouring-month days inside the range become taps that switch months.
                        dayView.setDayState(DayView.STATE_OUT_OF_MONTH);
                    }
                } else {
                    // Days outside the range are disabled even inside the shown month, so the
                    // range check takes precedence over the month check.
                    dayView.setDayState(DayView.STATE_DISABLED);
                }

            }
            return convertView;
        }
    }

    /**
     * Grid cell showing the day number, an optional tag line and a highlight icon; its state
     * constant is stored as the view tag for the click handler.
     */
    static class DayView extends FrameLayout {

        public static final int STATE_DISABLED = 0;
        public static final int STATE_NORMAL = 1;
        public static final int STATE_OUT_OF_MONTH = 2;
        public static final int STATE_TODAY = 3;
        public static final int STATE_SPECIAL = 4;

        private TextView dayText;
        private TextView tagText;
        private final ImageView selectedIcon;

        private int disabledColor = Color.parseColor("#d2d2d2");
        private int normalColor = Color.parseColor("#333333");
        private int tagColor = Color.parseColor("#999999");
        private int specialColor = Color.parseColor("#6581bb");
        private int todayColor = Color.parseColor("#ffffff");


        DayView(Context context) {
            this(context, null);
        }

        DayView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        DayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            LayoutInflater.from(context).inflate(R.layout.view_date_picker_item_day_view, this, true);
            dayText = (TextView) findViewById(R.id.tv_date_picker_day_view_day);
            tagText = (TextView) findViewById(R.id.tv_date_picker_day_view_tag);
            selectedIcon = (ImageView) findViewById(R.id.img_date_picker_day_view_selected);
        }

        void setDate(Date date) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            dayText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }

        void setTagText(String tagDesc) {
            if (TextUtils.isEmpty(tagDesc)) {
                tagText.setVisibility(GONE);
                tagText.setText("");
            } else {
                tagText.setVisibility(VISIBLE);
                tagText.setText(tagDesc);
            }
        }

        /**
         * The icon is hidden first so a recycled cell never keeps an earlier highlight, and only
         * STATE_TODAY shows it again. Any other state value leaves the text colours unchanged.
         */
        void setDayState(int state) {
            setTag(state);
            selectedIcon.setVisibility(INVISIBLE);
            switch (state) {
                case STATE_DISABLED:
                    dayText.setTextColor(disabledColor);
                    tagText.setTextColor(disabledColor);
                    break;
                case STATE_NORMAL:
                    dayText.setTextColor(normalColor);
                    tagText.setTextColor(tagColor);
                    break;
                case STATE_OUT_OF_MONTH:
                    dayText.setTextColor(disabledColor);
                    tagText.setTextColor(disabledColor);
                    break;
                case STATE_TODAY:
                    selectedIcon.setVisibility(VISIBLE);
                    selectedIcon.setImageResource(R.drawable.ic_parenting_date_pick_today_bg);
                    dayText.setTextColor(todayColor);
                    tagText.setTextColor(todayColor);
                    break;
                case STATE_SPECIAL:
                    dayText.setTextColor(specialColor);
                    tagText.setTextColor(specialColor);
                    break;
            }
        }

    }


    /**
     * Empty hook run when the close control is tapped; it is protected so a subclass can supply
     * the behaviour.
     */
    protected void onCloseClick() {

    }

    public interface OnDateSelectListener {
        void onDateSelected(Date selectedDate);
    }

    /**
     * Queried for each cell. isSpecialDay picks STATE_SPECIAL colouring for unselected in-month
     * days, and onDayViewTagCustom supplies tag text, which is hidden when empty.
     */
    public interface OnDayViewCustom {
        boolean isSpecialDay(Date date);

        String onDayViewTagCustom(Date date);
    }

    /**
     * GridView that suppresses item clicks for drags and hands every event to the picker's gesture
     * detector.
     */
    class DateGridView extends GridView {
        private float downX, downY;
        private int touchSlop;

        public DateGridView(Context context) {
            this(context, null);
        }

        public DateGridView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }


        public DateGridView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            touchSlop = viewConfiguration.getScaledTouchSlop();
            // A transparent selector hides the default press highlight.
            setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            try {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        super.onTouchEvent(ev);
                        break;

                    case MotionEvent.ACTION_UP:
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        double dis = Math.sqrt(Math.pow(moveX - downX, 2) + Math.pow(moveY - downY, 2));
                        // An up event farther than touchSlop from the down point is not passed to
                        // GridView, so a swipe does not also count as a tap on the cell under the
                        // finger; shorter moves fall through to the default branch.
                        if (dis > touchSlop) {
                            break;
                        }
                    default:
                        super.onTouchEvent(ev);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value comes from the gesture detector, which returns true for downs and
            // for handled flings.
            return gestureDetector.onTouchEvent(ev);
        }
    }

    /**
     * Compares calendar year, month and day-of-month in the default time zone, ignoring the time
     * of day.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        int date1Year = calendar1.get(Calendar.YEAR);
        int date1Month = calendar1.get(Calendar.MONTH);
        int date1Day = calendar1.get(Calendar.DAY_OF_MONTH);

        calendar1.setTime(date2);
        int date2Year = calendar1.get(Calendar.YEAR);
        int date2Month = calendar1.get(Calendar.MONTH);
        int date2Day = calendar1.get(Calendar.DAY_OF_MONTH);

        if (date1Year == date2Year && date1Month == date2Month
                && date1Day == date2Day) {
            return true;
        }

        return false;
    }

}
