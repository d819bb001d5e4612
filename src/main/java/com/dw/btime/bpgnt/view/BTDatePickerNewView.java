/*
 * Shows a one-month calendar grid with a title row, previous/next and close buttons, and lets the
 * user pick a day between a minimum and maximum date. A caller sets the bounds and the current
 * date, then calls generateView, which builds the day list, binds it to the grid adapter and hides
 * the month arrows at the bounds. Arrow clicks and horizontal flings on the grid move currentMonth
 * one month and rebuild the grid; taps on enabled cells update selectedDate and notify the
 * listener. DayView keeps its display state in its view tag so the click handler can reject
 * disabled days.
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
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class BTDatePickerNewView extends LinearLayout {
    private OnDateSelectListener dateSelectListener;
    private OnDayViewCustom dayViewCustom;
    private OnInterceptTouchListener interceptTouchListener;
    private OnDatePickCloseListener closeListener;
    private GestureDetector gestureDetector;

    private TextView titleTv;
    private View prevMonthBtn;
    private View nextMonthBtn;
    private View closeBtn;
    private DayGridView dayGrid;

    /**
     * Inclusive selectable bounds; generateView fills either one that is null, and isMonthInRange
     * needs both to be non-null.
     */
    private Date minDate;
    private Date maxDate;
    private Date selectedDate;
    /**
     * Month on screen; only its year and month matter for building the grid, and month navigation
     * moves it to day 1 of the new month.
     */
    private Date currentMonth;
    private DayAdapter adapter;
    /**
     * Shared by the adapter and the item click handler, so a click position maps to the same list
     * the grid is showing; null entries are blank leading cells.
     */
    private DayListHolder dayList;

    public BTDatePickerNewView(Context context) {
        this(context, null);
    }

    public BTDatePickerNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTDatePickerNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // 上面部分包括上个月，下个月，Title
        View topDate = LayoutInflater.from(context).inflate(R.layout.view_date_picker_top_date, this, false);
        titleTv = (TextView) topDate.findViewById(R.id.tv_date_picker_date);
        prevMonthBtn = topDate.findViewById(R.id.img_date_picker_pre_month);
        nextMonthBtn = topDate.findViewById(R.id.img_date_picker_next_month);
        prevMonthBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevMonth();
            }
        });
        nextMonthBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
        closeBtn = topDate.findViewById(R.id.img_date_picker_close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        addView(topDate);
        //日历部分
        dayGrid = new DayGridView(context);
        // Seven columns, Sunday first because DAY_OF_WEEK values start at SUNDAY; the height fits
        // exactly five rows, which is why buildDayList folds a sixth row into the first.
        dayGrid.setNumColumns(7);
        dayGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int dayViewHeight = context.getResources().getDimensionPixelOffset(R.dimen.day_view_height);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dayViewHeight * 5);
        addView(dayGrid, params);
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The bounds check guards clicks that arrive before a list is built or after it is
                // replaced with a shorter one.
                if (null != dayList && null != dayList.dates && position >= 0 && position < dayList.dates.size()) {
                    Date newSelDate = dayList.dates.get(position);
                    if (view != null) {
                        Object status = view.getTag();
                        // The tag is the state from DayView.setState; a cell never bound through
                        // setState has no Integer tag, so clicking it selects nothing.
                        if (status instanceof Integer) {
                            int statusInt = (int) status;
                            if (statusInt != DayView.DAY_STATE_DISABLE) {
                                // Only the field and the listener change here; the highlighted
                                // cell is not redrawn until generateView runs again.
                                selectedDate = newSelDate;
                                if (null != dateSelectListener) {
                                    dateSelectListener.onDateSelected(selectedDate);
                                }
                            }
                        }
                    }
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative X velocity is a right-to-left swipe, which shows the next month; a
                // left-to-right swipe shows the previous one; slower flings return false.
                int mMinFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                if (velocityX < -mMinFlingVelocity) {
                    showNextMonth();
                    return true;
                } else if (velocityX > mMinFlingVelocity) {
                    showPrevMonth();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        setPadding(0, 0, 0, 20);
        setBackgroundColor(Color.WHITE);
    }

    protected void onCloseClick() {
        if (null != closeListener) {
            closeListener.onClose();
        }
    }

    public void setCloseClickListener(OnDatePickCloseListener listener) {
        this.closeListener = listener;
    }

    private void showPrevMonth() {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(currentMonth);
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH);
        int newMonth;
        if (month == Calendar.JANUARY) {
            year--;
            newMonth = Calendar.DECEMBER;
        } else {
            newMonth = month - 1;
        }
        gc.set(Calendar.YEAR, year);
        gc.set(Calendar.MONTH, newMonth);
        // Day 1 is set after year and month, so the day of the old month is dropped; without it,
        // 31 March minus one month would resolve to 31 February and roll into March.
        gc.set(Calendar.DATE, 1);
        Date changeDate = gc.getTime();
        // Moves that leave the min–max month range are ignored and only logged, so the view stays
        // on the current month.
        if (isMonthInRange(changeDate)) {
            currentMonth = changeDate;
            generateView();
        } else {
            Log.w("BTDatePickerView", "onFling: out of date");
        }
    }

    private void showNextMonth() {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(currentMonth);
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH);
        int newMonth;
        if (month == Calendar.DECEMBER) {
            year++;
            newMonth = Calendar.JANUARY;
        } else {
            newMonth = month + 1;
        }
        gc.set(Calendar.YEAR, year);
        gc.set(Calendar.MONTH, newMonth);
        gc.set(Calendar.DATE, 1);
        Date changeDate = gc.getTime();
        if (isMonthInRange(changeDate)) {
            currentMonth = changeDate;
            generateView();
        } else {
            Log.w("BTDatePickerView", "onFling: out of date");
        }
    }

    /**
     * Compares year and month only. With min 15 Mar 2020 and max 10 Jun 2021, any day of March
     * 2020 passes (same year, month not below the minimum), February 2020 fails, and July 2021
     * fails the max-year clause.
     */
    private boolean isMonthInRange(Date date) {
        GregorianCalendar gc_min = new GregorianCalendar();
        gc_min.setTime(minDate);
        GregorianCalendar gc_max = new GregorianCalendar();
        gc_max.setTime(maxDate);
        GregorianCalendar gc_date = new GregorianCalendar();
        gc_date.setTime(date);
        int year = gc_date.get(Calendar.YEAR);
        int month = gc_date.get(Calendar.MONTH);
        int minYear = gc_min.get(Calendar.YEAR);
        int minMonth = gc_min.get(Calendar.MONTH);
        int maxYear = gc_max.get(Calendar.YEAR);
        int maxMonth = gc_max.get(Calendar.MONTH);
        return year >= minYear && year <= maxYear
                && (year != minYear || month >= minMonth)
                && (year != maxYear || month <= maxMonth);
    }

    /* public method */
    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    public void setOnDayViewCustom(OnDayViewCustom listener) {
        this.dayViewCustom = listener;
    }

    /**
     * Sets both the selection and the month to display; the grid changes only when generateView is
     * next called.
     */
    public void setCurrentDate(Date date) {
        this.selectedDate = date;
        this.currentMonth = selectedDate;
    }

    public void setMinDate(Date date) {
        this.minDate = date;
    }

    public void setMaxDate(Date date) {
        this.maxDate = date;
    }

    /**
     * 生成日历视图，外部主动调用
     */
    public void generateView() {
        // The deprecated Date(int, int, int) constructor adds 1900 to the year, so the defaults
        // are 1 January 1901 and 1 January 2899.
        if (minDate == null) {
            minDate = new Date(1, 0, 1);
        }
        if (maxDate == null) {
            maxDate = new Date(999, 0, 1);
        }
        // The day list must be built before updateTitle, because buildDayList fills currentMonth
        // when it is null and the title formats it.
        dayList = buildDayList();
        updateTitle();
        // A new adapter is created on every call, so each month change rebinds the whole grid.
        adapter = new DayAdapter(dayList);
        dayGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Both arrows are shown first, then the one at a bound month is hidden, so an arrow hidden
        // earlier reappears after moving away from the bound.
        BTViewUtils.setViewVisible(prevMonthBtn);
        BTViewUtils.setViewVisible(nextMonthBtn);
        if (isSameMonth(currentMonth, minDate)) {
            BTViewUtils.setViewInVisible(prevMonthBtn);
        }
        if (isSameMonth(currentMonth, maxDate)) {
            BTViewUtils.setViewInVisible(nextMonthBtn);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != interceptTouchListener) {
            return interceptTouchListener.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setInterceptTouchListener(OnInterceptTouchListener interceptTouchListener) {
        this.interceptTouchListener = interceptTouchListener;
    }

    private void updateTitle() {
        // The title's date pattern comes from a string resource and is formatted in the default
        // locale.
        String pattern = getResources().getString(R.string.str_pgnt_moth_picker_title);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        String format = simpleDateFormat.format(currentMonth);
        titleTv.setText(format);
    }


    /**
     * 构造日历列表默认七列
     */
    private DayListHolder buildDayList() {
        List<Date> dates = new ArrayList<Date>();

        GregorianCalendar gcal = new GregorianCalendar();
        // With no current date set, the grid opens on the minimum date's month, which generateView
        // has already made non-null.
        if (currentMonth == null) {
            if (minDate != null) {
                currentMonth = minDate;
            } else {
                currentMonth = new Date();
            }
        }
        gcal.setTime(currentMonth);
        int firstDayOfMonth = 1;
        gcal.get(Calendar.YEAR);
        gcal.get(Calendar.MONTH);
        int maxDayOfMonth = gcal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstWeekDayOfMonth = -1;
        int lastSundayIndex = 0;
        // One Date per day of the month is added, keeping the time of day from currentMonth, and
        // the index of the last Sunday is tracked.
        for (int i = firstDayOfMonth; i <= maxDayOfMonth; i++) {
            gcal.set(Calendar.DAY_OF_MONTH, i);
            Date date = gcal.getTime();
            dates.add(date);

            if (i == firstDayOfMonth) {
                int dayOfYear = gcal.get(GregorianCalendar.DAY_OF_YEAR);
                //weekDay:第一天是周几
                int weekDay = gcal.get(GregorianCalendar.DAY_OF_WEEK);
                firstWeekDayOfMonth = weekDay;
            }
            if (i == maxDayOfMonth) {
                int dayOfYear = gcal.get(GregorianCalendar.DAY_OF_YEAR);
                //weekDay:最后一天是周几
                int weekDay = gcal.get(GregorianCalendar.DAY_OF_WEEK);
            }
            // Index i - 1 is the position of day i in dates before any blanks are inserted.
            if (gcal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                //最后一个周日在dates中的索引
                lastSundayIndex = i - 1;
            }
        }
        //dates最后一天的索引
        int maxDateIndex = dates.size() - 1;
        //firstWeekDayOfMonth:1号之前需要补的空格数
        firstWeekDayOfMonth--;
        //remLastDayCount:从最后一个周日到月末的天数，超过五行时把这几天移到第一行的空位里
        int remLastDayCount = maxDateIndex - lastSundayIndex + 1;
        // Example: a 31-day month starting on Saturday gets 6 blanks, and 37 cells need more than
        // 5 rows. The last Sunday is the 30th at index 29, so remLastDayCount is 2. Four nulls are
        // prepended, then 31 and 30 are moved to the front in turn, giving [30, 31, 4 blanks,
        // 1..29]: 35 cells, with the 30th under Sunday and the 31st under Monday.
        if ((dates.size() + firstWeekDayOfMonth) / 7f > 5) {
            if (remLastDayCount <= firstWeekDayOfMonth){
                // The moved days take the first cells of row one, so only the remaining leading
                // cells are padded with nulls.
                int allMoveRowCount = firstWeekDayOfMonth - remLastDayCount;
                for (int allMoveRowIndex = 0; allMoveRowIndex < allMoveRowCount; allMoveRowIndex++) {
                    dates.add(0,null);
                }
                for (int remLastDayIndex = 0; remLastDayIndex < remLastDayCount; remLastDayIndex++) {
                    // Removing from the end and inserting at 0 one at a time keeps the moved days
                    // in ascending order.
                    Date remLastDate = dates.remove(dates.size() - 1);
                    dates.add(0,remLastDate);
                }
            } else {
                for (int i = 0; i < firstWeekDayOfMonth; i++) {
                    dates.add(0, null);
                }
            }
        } else {
            // Five rows or fewer: the 1st is placed under its weekday by prepending one null per
            // preceding weekday.
            for (int i = 0; i < firstWeekDayOfMonth; i++) {
                dates.add(0, null);
            }
        }

        return new DayListHolder(dates);
    }

    /**
     * Wraps the day list so the view and the adapter refer to the same object.
     */
    class DayListHolder {
        List<Date> dates;

        DayListHolder(List<Date> dates) {
            this.dates = dates;
        }
    }


    class DayAdapter extends BaseAdapter {
        private DayListHolder dayList;

        DayAdapter(DayListHolder list) {
            this.dayList = list;
        }

        @Override
        public int getCount() {
            if (dayList != null && dayList.dates != null) {
                return dayList.dates.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (dayList != null && dayList.dates != null) {
                return dayList.dates.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Cells are created with a 60dp height and reused by the grid, so every bound field,
         * including state and tag, must be set again on each call.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new DayView(getContext());
                int height = ScreenUtils.dp2px(getContext(), 60);
                view.setLayoutParams(new AbsListView.LayoutParams(-1, height));
            }
            if (view instanceof DayView) {
                Date date = dayList.dates.get(position);
                if (null == date) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    DayView dayView = (DayView) view;
                    dayView.setDayText(date);
                    if (null != dayViewCustom) {
                        // The custom tag is set only when a customizer exists; otherwise the tag
                        // text shown in a reused cell is left as it was.
                        dayView.setDayTag(dayViewCustom.onDayViewTagCustom(date));
                    }

                    // Bounds are compared through BTDateUtils.date1CompareDate2; in range, the
                    // selected day wins over special and today styling.
                    if (BTDateUtils.date1CompareDate2(date, minDate) >= 0
                            && BTDateUtils.date1CompareDate2(date, maxDate) <= 0) {
                        //时间在可选区间内
                        if (isSameDay(date, selectedDate)) {
                            //是已经选中的天
                            if (isSameDay(date, new Date())) {
                                //且是当前天
                                dayView.setState(DayView.DAY_STATE_SELECTED);
                            } else {
                                //非当前天
                                dayView.setState(DayView.DAY_STATE_SELECTED_NOT_TODAY);
                            }
                        } else {
                            if (null != dayViewCustom) {
                                //定制
                                if (dayViewCustom.isSpecialDay(date)) {
                                    //是特殊天
                                    dayView.setState(DayView.DAY_STATE_SPECIAL);
                                } else {
                                    dayView.setState(DayView.DAY_STATE_NORMAL);
                                }
                            } else {
                                dayView.setState(DayView.DAY_STATE_NORMAL);
                            }
                            // Today, when not selected, overrides NORMAL or SPECIAL with its own
                            // color, because it is applied last.
                            if (isSameDay(date, new Date())) {
                                //如果没选中当前天,当前天则改为 当前天状态：DAY_STATE_TODAY_NOT_SELECT
                                dayView.setState(DayView.DAY_STATE_TODAY_NOT_SELECT);
                            }
                        }
                    } else {
                        //日期超过可选择范围
                        if (isSameDay(date, selectedDate)) {
                            //是已经选中的天
                            if (isSameDay(date, new Date())) {
                                //且Today,选中状态
                                dayView.setState(DayView.DAY_STATE_SELECTED);
                            } else {
                                //非Today已选中
                                dayView.setState(DayView.DAY_STATE_SELECTED_NOT_TODAY);
                            }
                        } else {
                            //未选中
                            if (isSameDay(date, new Date())) {
                                //且Today，则今天未选中不置灰
                                dayView.setState(DayView.DAY_STATE_NORMAL);
                            } else {
                                //非Today未选中
                                dayView.setState(DayView.DAY_STATE_DISABLE);
                            }
                        }
                    }
                }
            }
            return view;
        }
    }


    /**
     * One calendar cell: day number, optional tag text, and a selection background whose look
     * depends on the state constant.
     */
    public static class DayView extends FrameLayout {
        public static final int DAY_STATE_DISABLE = 0;
        public static final int DAY_STATE_NORMAL = 1;
        public static final int DAY_STATE_SELECTED = 2;
        public static final int DAY_STATE_SPECIAL = 3;
        //已选择，非当天
        public static final int DAY_STATE_SELECTED_NOT_TODAY = 4;
        //当天未选择
        public static final int DAY_STATE_TODAY_NOT_SELECT = 5;


        protected TextView dayTv;
        protected TextView tagTv;
        protected final ImageView selectBgImg;
        protected View todayBgImg;
        private int disabledColor = Color.parseColor("#d2d2d2");
        private int normalTextColor = Color.parseColor("#333333");
        private int normalTagColor = Color.parseColor("#999999");
        private int specialColor = Color.parseColor("#6581bb");
        private int selectedTextColor = Color.parseColor("#ffffff");
        private int todayTextColor = Color.parseColor("#F6B108");

        DayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(context).inflate(R.layout.view_date_picker_item_day_view, this, true);
            dayTv = (TextView) findViewById(R.id.tv_date_picker_day_view_day);
            tagTv = (TextView) findViewById(R.id.tv_date_picker_day_view_tag);
            selectBgImg = (ImageView) findViewById(R.id.img_date_picker_day_view_selected);
            todayBgImg = findViewById(R.id.img_date_picker_day_view_today);
        }

        DayView(Context context) {
            this(context, null);
        }

        DayView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        void setDayText(Date date) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(date);
            dayTv.setText(String.valueOf(gc.get(Calendar.DATE)));
        }

        void setDayTag(String tag) {
            if (TextUtils.isEmpty(tag)) {
                tagTv.setVisibility(GONE);
                tagTv.setText("");
            } else {
                tagTv.setVisibility(VISIBLE);
                tagTv.setText(tag);
            }
        }

        /**
         * The state is stored as the view tag for the click handler, and the selection image is
         * cleared first so a reused cell never keeps an earlier highlight.
         */
        void setState(int state) {
            setTag(state);
            selectBgImg.setVisibility(INVISIBLE);
            selectBgImg.setImageResource(0);
            selectBgImg.setBackgroundResource(0);
            switch (state) {
                case DAY_STATE_DISABLE:
                    dayTv.setTextColor(disabledColor);
                    tagTv.setTextColor(disabledColor);
                    break;
                case DAY_STATE_NORMAL:
                    dayTv.setTextColor(normalTextColor);
                    tagTv.setTextColor(normalTagColor);
                    break;
                case DAY_STATE_SELECTED:
                    selectBgImg.setVisibility(VISIBLE);
                    // Today's selection uses an image source, while a selected other day uses a
                    // background drawable; the reset above clears both.
                    selectBgImg.setImageResource(R.drawable.shape_day_view_sel_bg);
                    dayTv.setTextColor(selectedTextColor);
                    tagTv.setTextColor(selectedTextColor);
                    break;
                case DAY_STATE_SPECIAL:
                    dayTv.setTextColor(specialColor);
                    tagTv.setTextColor(specialColor);
                    break;
                case DAY_STATE_TODAY_NOT_SELECT:
                    dayTv.setTextColor(todayTextColor);
                    tagTv.setTextColor(todayTextColor);
                    break;
                case DAY_STATE_SELECTED_NOT_TODAY:
                    selectBgImg.setVisibility(VISIBLE);
                    selectBgImg.setBackgroundResource(R.drawable.shape_day_view_unsel_bg);
                    dayTv.setTextColor(selectedTextColor);
                    tagTv.setTextColor(selectedTextColor);
                    // Only this state forces the tag visible; others keep the visibility from
                    // setDayTag.
                    tagTv.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

    public interface OnDayViewCustom {
        String onDayViewTagCustom(Date date);

        boolean isSpecialDay(Date date);
    }

    public interface OnInterceptTouchListener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }

    public interface OnDatePickCloseListener {
        void onClose();
    }

    /**
     * 工具方法，判断是否是同一天
     */
    private static boolean isSameDay(Date date1, Date date2) {
        // Compares calendar fields in the default time zone, so times of day on the same date
        // count as equal.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        int year1 = cal1.get(Calendar.YEAR);
        int month1 = cal1.get(Calendar.MONTH);
        int day1 = cal1.get(Calendar.DATE);
        cal1.setTime(date2);
        int year2 = cal1.get(Calendar.YEAR);
        int month2 = cal1.get(Calendar.MONTH);
        int day2 = cal1.get(Calendar.DATE);
        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * Used by generateView to hide an arrow when the shown month equals the min or max month.
     */
    private static boolean isSameMonth(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        int year1 = cal1.get(Calendar.YEAR);
        int month1 = cal1.get(Calendar.MONTH);
        cal1.setTime(date2);
        int year2 = cal1.get(Calendar.YEAR);
        int month2 = cal1.get(Calendar.MONTH);
        return year1 == year2 && month1 == month2;
    }

    /**
     * A grid that does not scroll on drag and turns taps into item clicks, while every touch event
     * is also fed to the outer fling detector.
     */
    class DayGridView extends GridView {
        private int touchSlop;
        private float downX;
        private float downY;

        public DayGridView(Context context) {
            this(context, null);
        }

        public DayGridView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DayGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean isScrolling = false;
            try {
                switch (ev.getAction()) {
                    // The up event reaches GridView only when the finger has moved no more than
                    // the touch slop from the down point, so a swipe does not also click a day.
                    case MotionEvent.ACTION_UP:
                        float X = ev.getX();
                        float Y = ev.getY();
                        double sqrt = Math.sqrt(Math.pow(X - downX, 2) + Math.pow(Y - downY, 2));
                        if (sqrt <= touchSlop) {
                            super.onTouchEvent(ev);
                        }
                        break;
                    // Move events are withheld from GridView, which keeps the grid from scrolling
                    // while a fling is tracked.
                    case MotionEvent.ACTION_MOVE:
                        isScrolling = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        super.onTouchEvent(ev);
                        break;
                    default:
                        super.onTouchEvent(ev);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean result = true;
            // The event counts as handled when the fling detector consumes it or when it was a
            // move.
            result = gestureDetector.onTouchEvent(ev) || isScrolling;
            return result;
        }
    }
}
