/*
 * Shows a strip of date pages, one Sunday-to-Saturday week per page. setDates fixes the selectable
 * range, sizes a ViewPager to cover every week that touches it, and selects a date, which
 * selectDate maps to a page through indexOfDate. Each page is a PgntWeekView that reads the
 * picker's minDate, maxDate, selectedDate and viewCustom to choose each day's state, so setDates
 * must run before pages exist. A day tap goes through selectDate and then OnDateSelectedListener.
 * A swipe sends a shifted, range-clamped date to OnWeekPageChangListener, and the expand button or
 * a steep downward drag asks that listener to expand.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class PgntDatePicker extends RelativeLayout {
    private ViewPager viewPager;
    private WeekPagerAdapter pagerAdapter;
    /**
     * 可选日期范围
     */
    private Date minDate;
    private Date maxDate;
    /**
     * 由maxDate和minDate 计算得出
     */
    private int weekCount;
    /**
     * Page index last seen by onPageSelected or set by selectDate; the swipe handler measures page
     * deltas from it, so it must follow programmatic page changes too.
     */
    private int currentPage = 0;

    /**
     * 当前选中的日期
     */
    private Date selectedDate;
    /**
     * Selection before the latest selectDate call, used to redraw the page still showing the old
     * highlight; setDates makes it equal to the new selection so no change is seen at first.
     */
    private Date previousSelectedDate;

    private OnDateSelectedListener dateSelectedListener;
    private OnWeekPageChangListener weekPageChangListener;
    private OnDayViewCustom viewCustom;
    /**
     * 代码中给viewPager设置高度
     */
    private boolean relayoutDone = false;
    private View weekDaysLayout;
    private ImageView expandButton;

    /**
     * Pool of week pages detached by destroyItem and reused by instantiateItem; whichever of the
     * two runs first creates it.
     */
    private LinkedList<PgntWeekView> recycledWeekViews;
    /**
     * selectDate 执行期间为true 在此期间触发onPageSelected 不予处理
     */
    private boolean updatingPage;
    /**
     * Orders dates by calendar day in the default time zone, ignoring time of day, so only the
     * sign of the result matters: 10:00 and 23:00 on one day compare as 0, and any March day is
     * below any April day of the same year.
     */
    private Comparator<Date> dateComparator = new Comparator<Date>() {
        @Override
        public int compare(Date o1, Date o2) {

            int result;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(o1);
            int year1 = calendar.get(Calendar.YEAR);
            int month1 = calendar.get(Calendar.MONTH);
            int day1 = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(o2);
            int year2 = calendar.get(Calendar.YEAR);
            int month2 = calendar.get(Calendar.MONTH);
            int day2 = calendar.get(Calendar.DAY_OF_MONTH);

            int yearDiff = year1 - year2;
            int monthDiff = month1 - month2;
            int dayDiff = day1 - day2;

            if (yearDiff != 0) {
                result = yearDiff;
            } else if (monthDiff != 0) {
                result = monthDiff;
            } else if (dayDiff != 0) {
                result = dayDiff;
            } else {
                result = 0;
            }

            return result;

        }
    };

    /**
     * Fixed millisecond lengths that ignore daylight-saving shifts, which is why indexOfDate
     * rounds its day count.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    public static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;

    public PgntDatePicker(Context context) {
        this(context, null);
    }

    public PgntDatePicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_date_picker, this, true);
        viewPager = (ViewPager) findViewById(R.id.vp_picker_pager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so scrollIde fires whenever a drag or
                // settle comes to rest.
                if(state ==0 && weekPageChangListener != null){
                    weekPageChangListener.scrollIde();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (weekPageChangListener != null) {
                    weekPageChangListener.onPageSelected(position);
                }
                // 非正常制造的日期显示 不予处理
                if (updatingPage) {
                    // setCurrentItem calls onPageSelected before returning, so selectDate's own
                    // page change lands here; only the page is recorded and no week-change event
                    // is sent.
                    currentPage = position;
                    return;
                }

                // Only a swipe to a different page with an existing selection sends a week-change
                // event; selectedDate itself is left as it is and the listener gets the suggested
                // date.
                if (currentPage != position
                        && selectedDate != null
                        && weekPageChangListener != null) {

                    if (currentPage < position) {
                        // 从上一页 滑到 下一页
                        Date limitDate = new Date(selectedDate.getTime() + (position - currentPage) * ONE_WEEK);
                        if (limitDate.after(maxDate)) {
                            limitDate = maxDate;
                        }
                        weekPageChangListener.onWeekPageChange(limitDate);
                    } else if (currentPage > position) {
                        // 从下一页 滑回到 上一页
                        Date limitDate = new Date(selectedDate.getTime() - (-position + currentPage) * ONE_WEEK);
                        if (limitDate.before(minDate)) {
                            limitDate = minDate;
                        }
                        weekPageChangListener.onWeekPageChange(limitDate);
                    }
                }
                currentPage = position;

            }
        });

        weekDaysLayout = findViewById(R.id.layout_week_days);

        expandButton = (ImageView) findViewById(R.id.iv_expand_btn);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekPageChangListener != null) {
                    weekPageChangListener.onExpandCalendar();
                }
            }
        });

    }

    /**
     * WEEK VIEW 高度 由weekDaysLayout的高度来确定
     */
    public void checkNeedReLayout() {
        // getHeight gives the size from the latest layout pass, and relayoutDone is set whenever
        // layout params exist, so the height read at the first such call is the one kept.
        if (relayoutDone || weekDaysLayout == null) {
            return;
        }
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();

        if (lp != null) {
            relayoutDone = true;
            int topHeight = weekDaysLayout.getHeight();

            // Pager height is the day-name row plus 50dp for the date row; the same row height
            // becomes top padding so page content starts below the day names.
            lp.height = ScreenUtils.dp2px(getContext(), 50) + topHeight;
            viewPager.setPadding(viewPager.getPaddingLeft()
                    , topHeight
                    , viewPager.getPaddingRight()
                    , viewPager.getPaddingBottom());
            viewPager.setLayoutParams(lp);
        }
    }

    public boolean needRelayout() {
        return !relayoutDone;
    }


    /**
     * Dates before minDate or null give index -1 and are ignored. The selection is stored before
     * the page change so pages the pager builds during setCurrentItem already mark it.
     */
    public void selectDate(@NonNull Date date) {

        if (viewPager == null) {
            return;
        }

        int position = indexOfDate(date);

        if (position < 0) {
            return;
        }

        previousSelectedDate = selectedDate;
        selectedDate = date;

        if (viewPager.getCurrentItem() != position) {
            updatingPage = true;
            viewPager.setCurrentItem(position);
            updatingPage = false;
        } else {
            // 如果不setCurrentItem 需要手动更新currentPage
            currentPage = position;
        }

        // 找出当前可见的view刷新状态
        View currentView = viewPager.findViewWithTag(getPagerItemTag(position));
        if (currentView != null && currentView instanceof PgntWeekView) {
            ((PgntWeekView) currentView).refreshState();
        }

        // When the day changed, the page holding the old selection is redrawn to clear its
        // highlight; if both days share a week the same page is simply redrawn twice.
        if (dateComparator.compare(previousSelectedDate, selectedDate) != 0) { // 日期变了
            int lastIndex = indexOfDate(previousSelectedDate);
            if (lastIndex >= 0) {
                View lastView = viewPager.findViewWithTag(getPagerItemTag(lastIndex));
                if (lastView != null && lastView instanceof PgntWeekView) {
                    ((PgntWeekView) lastView).refreshState();
                }
            }
        }

    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Does nothing unless min is strictly before max. Installs a new adapter so every page is
     * rebuilt for the new range, then selects the given date.
     */
    public void setDates(@NonNull Date min, @NonNull Date max, @NonNull Date selected) {

        if (min.compareTo(max) >= 0) {
            return;
        }

        minDate = min;
        maxDate = max;
        selectedDate = selected;
        previousSelectedDate = selectedDate;

        // Whole weeks between the ends, plus one if max's weekday is not before min's, else two.
        // Example: min Wednesday (4), max the Tuesday (3) six days later: 6/7 is 0, 4 > 3, so 2
        // pages; Monday to Saturday of one week gives 0 + 1 = 1.
        weekCount = (int) ((max.getTime() - min.getTime()) / (ONE_DAY)) / 7;
        GregorianCalendar cMin = new GregorianCalendar();
        GregorianCalendar cMax = new GregorianCalendar();
        cMin.setTime(minDate);
        cMax.setTime(maxDate);
        if (cMin.get(Calendar.DAY_OF_WEEK) <= cMax.get(Calendar.DAY_OF_WEEK)) {
            weekCount += 1;
        } else {
            weekCount += 2;
        }

        if (weekCount < 0) {
            return;
        }

        pagerAdapter = new WeekPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        selectDate(selected);

    }

    /**
     * Returns the page of a date counted from minDate's week; no upper limit against maxDate is
     * applied.
     */
    private int indexOfDate(Date date) {

        if (date == null) {
            return -1;
        }

        long timeDiff = DateUtils.getCustomTimeInMillis(date, 0, 0, 0, 0) - DateUtils.getCustomTimeInMillis(minDate, 0, 0, 0, 0);
        if (timeDiff < 0) {
            return -1;
        }

        // Rounding absorbs a daylight-saving hour, so a 23- or 25-hour gap still counts as one
        // day.
        long dayDiff = Math.round((double) timeDiff / (ONE_DAY));
        int weeks = (int) (dayDiff / 7);
        int remain = (int) (dayDiff % 7);

        // Leftover days reach the next page when minDate's weekday (Sunday 1 to Saturday 7) plus
        // them passes 7. Example: minDate a Friday (6), date the Monday 3 days later: weeks 0, 6 +
        // 3 = 9 > 7, so page 1.
        if (remain > 0) {
            GregorianCalendar minCall = new GregorianCalendar();
            minCall.setTime(minDate);
            int dayOfWeek = minCall.get(Calendar.DAY_OF_WEEK);
            int end = dayOfWeek + remain;
            if (end > 7) {
                weeks += 1;
            }
        }
        return weeks;
    }

    /**
     * Seven dates, Sunday first, for the page at index week: steps whole weeks from minDate, then
     * backs up to that week's Sunday, keeping minDate's time of day. Example: minDate a Tuesday,
     * week 1 starts on the Sunday five days after minDate.
     */
    private List<Date> getWeekDates(int week) {

        long weekOffsetDate = minDate.getTime() + week * ONE_WEEK;

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(weekOffsetDate));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        long weekFirstDate;

        switch (dayOfWeek) {
            case Calendar.MONDAY:
                weekFirstDate = weekOffsetDate - ONE_DAY;
                break;
            case Calendar.TUESDAY:
                weekFirstDate = weekOffsetDate - 2 * ONE_DAY;
                break;
            case Calendar.WEDNESDAY:
                weekFirstDate = weekOffsetDate - 3 * ONE_DAY;
                break;
            case Calendar.THURSDAY:
                weekFirstDate = weekOffsetDate - 4 * ONE_DAY;
                break;
            case Calendar.FRIDAY:
                weekFirstDate = weekOffsetDate - 5 * ONE_DAY;
                break;
            case Calendar.SATURDAY:
                weekFirstDate = weekOffsetDate - 6 * ONE_DAY;
                break;
            default:
                weekFirstDate = weekOffsetDate;
                break;
        }

        List<Date> dates = new ArrayList<>();
        for (int i = 0; i < PgntWeekView.DAYS_NUM_PER_WEEK; i++) {
            Date date = new Date(weekFirstDate + i * ONE_DAY);
            dates.add(date);
        }

        return dates;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnWeekPageChangListener(OnWeekPageChangListener listener) {
        weekPageChangListener = listener;
    }

    /**
     * Builds a PgntWeekView per page, reusing pooled views, and tags each with its position so
     * selectDate can find it.
     */
    class WeekPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return weekCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (recycledWeekViews == null) {
                recycledWeekViews = new LinkedList<>();
            }
            PgntWeekView weekView = recycledWeekViews.poll();
            if (weekView == null) {
                weekView = new PgntWeekView(getContext());
            }
            container.addView(weekView);
            // setDates redraws every day of a reused view for the new week, so a pooled view shows
            // nothing of its previous page.
            weekView.setDates(getWeekDates(position));
            weekView.setTag(getPagerItemTag(position));
            return weekView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null) {
                return;
            }

            if (object instanceof View) {
                container.removeView((View) object);
            }

            if (object instanceof PgntWeekView) {
                if (recycledWeekViews == null) {
                    recycledWeekViews = new LinkedList<>();
                }
                recycledWeekViews.offer((PgntWeekView) object);
            }

        }
    }

    /**
     * A horizontal row of seven equal-width day views; as an inner class it reads the picker's
     * range, selection and viewCustom each time it classifies a day.
     */
    public class PgntWeekView extends LinearLayout {

        /**
         * 一周天数
         */
        public static final int DAYS_NUM_PER_WEEK = 7;
        private List<PickerDayView> dayViews;

        public PgntWeekView(Context context) {
            this(context, null);
        }

        public PgntWeekView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PgntWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initDayViews(context);
        }

        private void initDayViews(Context context) {
            setOrientation(HORIZONTAL);
            dayViews = new ArrayList<>();
            removeAllViews();
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            for (int i = 0; i < DAYS_NUM_PER_WEEK; i++) {
                PickerDayView dayText = new PickerDayView(context);
                dayText.setLayoutParams(lp);
                addView(dayText);
                dayViews.add(dayText);
            }
        }

        /**
         * Expects at least seven dates, as getWeekDates always gives. States per day: 0 outside
         * the range, 2 selected and today, 4 selected on another day, 5 today but not selected, 1
         * otherwise; the selected day also shows its month in its tag text.
         */
        public void setDates(List<Date> dates) {
            if (dates == null) {
                return;
            }

            if (dayViews == null || dayViews.size() <= 0) {
                return;
            }

            for (int i = 0; i < DAYS_NUM_PER_WEEK; i++) {
                Date date = dates.get(i);
                PickerDayView dayView = dayViews.get(i);
                if (dayView == null || date == null) {
                    continue;
                }
                dayView.setDayText(date);
                if (viewCustom != null) {
                    dayView.setDayTag(viewCustom.onDayViewTagCustom(date));
                }
                // out of range
                if (dateComparator.compare(date, minDate) < 0 || dateComparator.compare(date, maxDate) > 0) {
                    dayView.setState(0);
                    // selected date is also today date, draw 今
                } else if (isSameDay(date, selectedDate)) {
                    dayView.setMonthTitle(date);
                    if (DateUtils.isTheSameDay(date.getTime(), System.currentTimeMillis())) {
                        dayView.setState(2);
                    } else {
                        dayView.setState(4);
                    }

                } else if (DateUtils.isTheSameDay(date.getTime(), new Date().getTime())) { // not selected date, draw 今
                    dayView.setState(5);
                } else { // not selected date, draw normal number
                    dayView.setState(1);
                }

                // Every day in the row, out-of-range ones included, gets the shared listener,
                // which does its own filtering.
                dayView.setOnClickListener(dayClickListener);
            }
        }

        /**
         * Re-derives each day's text, tag and state from the date stored by
         * PickerDayView.setDayText against the current selection; click listeners stay as setDates
         * left them, and days never given a date are skipped.
         */
        public void refreshState() {
                for (int i = 0; i < DAYS_NUM_PER_WEEK; i++) {
                    PickerDayView dayView = dayViews.get(i);
                    if (dayView == null) {
                        continue;
                    }
                    Date date = dayView.getDate();
                    if (date == null) {
                        continue;
                    }

                    dayView.setDayText(date);
                    if (viewCustom != null) {

                        dayView.setDayTag(viewCustom.onDayViewTagCustom(date));
                    }
                    // out of range
                    if (dateComparator.compare(date, minDate) < 0 || dateComparator.compare(date, maxDate) > 0) {
                        dayView.setState(0);
                        // selected date is also today date, draw 今
                    } else if (isSameDay(date, selectedDate)) {
                        dayView.setMonthTitle(date);
                        if (DateUtils.isTheSameDay(System.currentTimeMillis(), selectedDate.getTime())) {
                            dayView.setState(2);
                        } else {
                            dayView.setState(4);
                        }
                    } else if (isSameDay(date, new Date())) { // not selected date, draw 今
                        dayView.setState(5);
                    } else { // not selected date, draw normal number
                        dayView.setState(1);
                    }

                }

        }
    }

    /**
     * A day view tagged with Integer 0 is ignored. Otherwise selectDate runs first, so the picker
     * is updated before OnDateSelectedListener runs; that listener is called for any non-null
     * date, whether or not selectDate accepted it.
     */
    private OnClickListener dayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof PickerDayView)) {
                return;
            }

            PickerDayView dayView = (PickerDayView) v;
            Date date = dayView.getDate();
            if (dayView.getTag() instanceof Integer && (int) dayView.getTag() == 0) {
                return;
            }
            if (date != null) {
                selectDate(date);

                if (dateSelectedListener != null) {
                    dateSelectedListener.onDateSelected(date);
                }
            }

        }
    };

    /**
     * Day cell that remembers the date given to setDayText, which refreshState and the click
     * listener read back.
     */
    class PickerDayView extends BTDatePickerNewView.DayView {
        private Date date;

        PickerDayView(Context context) {
            super(context);
        }

        @Override
        void setDayText(Date date) {
            this.date = date;
            super.setDayText(date);
        }

        public Date getDate() {
            return date;
        }

        /**
         * 在day view上显示月份
         */
        void setMonthTitle(Date date) {
            GregorianCalendar call = new GregorianCalendar();
            call.setTime(date);
            // Calendar.MONTH counts from zero, so +1 gives 1 for January through 12 for December.
            tagTv.setText(String.format(getContext().getString(R.string.pgnt_format_month), call.get(Calendar.MONTH) + 1));

        }
    }

    /**
     * Same calendar-day test as dateComparator returning 0, but false when either date is null.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        if (date2 == null || date1 == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(date2);
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);

        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * onWeekPageChange gets the swipe-shifted date, onPageSelected every page change including
     * programmatic ones, onExpandCalendar the button or a downward drag, scrollIde each return to
     * idle.
     */
    public interface OnWeekPageChangListener {
        void onWeekPageChange(Date date);
        void onPageSelected(int index);
        void onExpandCalendar();
        void scrollIde();
    }

    public interface OnDayViewCustom {
        // 天view上的标记tag
        String onDayViewTagCustom(Date date);
    }

    public void setViewCustom(OnDayViewCustom viewCustomTag) {
        viewCustom = viewCustomTag;
    }

    private String getPagerItemTag(int position) {
        return "pager_item_" + position;
    }

    float touchDownX;
    float touchDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                expandNotified = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = ev.getX() - touchDownX;
                float offsetY = ev.getY() - touchDownY;
                // Taken from the pager only if the drag goes down and at least twice as far down
                // as sideways: 10px right and 30px down gives 3 and is intercepted; no sideways
                // move gives an infinite ratio, which also counts. onExpandCalendar fires at most
                // once per gesture.
                if (offsetY > 0) {
                    // 分离出向下滑动手势
                    if (Math.abs(offsetY / offsetX) > 2) {
                        if (!expandNotified) {
                            if (weekPageChangListener != null) {
                                weekPageChangListener.onExpandCalendar();
                                expandNotified = true;
                            }
                        }
                        intercept = true;
                    }
                }
                break;
            default:
                break;
        }
        // Gestures not claimed here go to the default ViewGroup interception, leaving horizontal
        // swipes to the ViewPager.
        return intercept ? true : super.onInterceptTouchEvent(ev);
    }

    /**
     * Whether onExpandCalendar already fired for the current touch sequence; cleared on
     * touch-down.
     */
    boolean expandNotified = false;
}
