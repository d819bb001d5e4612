/*
 * A dialog with year, month and day wheels that only offer dates between a lower and an upper
 * bound. A bound of 0 or less defaults to 1 January 1900 at the low end and to 31 December a
 * hundred years from now at the high end. The picker keeps the selected year, month and day (month
 * 1-based) in fields. refresh rebuilds all three wheel lists from these values, in that order,
 * because the months offered depend on the year and the days depend on both. Confirm reports the
 * date with a 0-based month. A picker built with the month-only row reports day 9999 when that row
 * is chosen.
 */
package com.dw.btime.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dw.btime.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels limited to [minTime, maxTime] (0 leaves that end open). Confirm
 * reports the date with a 0-based month, like Calendar; a picker built with the month-only row
 * reports day 9999 when that row is chosen.
 */
@SuppressLint("InflateParams")
public class BTDatePickerDialog extends BTWheelBaseDialog {

    public interface OnBTDateSetListener {
        void onBTDateSet(int year, int month, int dayOfMonth);

        default void onBTDateCancel() {
        }
    }

    /**
     * The id of the month-only row in the day list. It cannot clash with a real day, since days
     * only run from 1 to 31.
     */
    private static final int DAY_MONTH_ONLY = 9999;
    /**
     * Passed to each wheel as its order, and returned in onSelected to tell which wheel moved.
     */
    private static final int ORDER_YEAR = 1, ORDER_MONTH = 2, ORDER_DAY = 3;

    private final BTWheelView mYearWheel, mMonthWheel, mDayWheel;
    private final boolean mMonthOnlyItem, mShowDay, mShowUnit;
    private final Calendar mMin, mMax;
    private OnBTDateSetListener mListener;
    private List<BTWheelView.WheelItem> mYears, mMonths, mDays;
    private int mYear, mMonth, mDay;

    public BTDatePickerDialog(Context context, boolean cancelOnTouchOutside, long minTime, long maxTime) {
        this(context, cancelOnTouchOutside, minTime, maxTime, false, true, true);
    }

    public BTDatePickerDialog(Context context, boolean cancelOnTouchOutside, long minTime, long maxTime,
                              boolean monthOnlyItem) {
        this(context, cancelOnTouchOutside, minTime, maxTime, monthOnlyItem, true, true);
    }

    public BTDatePickerDialog(Context context, boolean cancelOnTouchOutside, long minTime, long maxTime,
                              boolean monthOnlyItem, boolean showDay) {
        this(context, cancelOnTouchOutside, minTime, maxTime, monthOnlyItem, showDay, true);
    }

    /**
     * monthOnlyItem adds a "month only" row above the days; showDay false leaves year and month;
     * showUnit labels the rows with their unit.
     */
    public BTDatePickerDialog(Context context, boolean cancelOnTouchOutside, long minTime, long maxTime,
                              boolean monthOnlyItem, boolean showDay, boolean showUnit) {
        super(context);
        mMonthOnlyItem = monthOnlyItem;
        mShowDay = showDay;
        mShowUnit = showUnit;
        Calendar now = Calendar.getInstance();
        mMin = Calendar.getInstance();
        if (minTime > 0) {
            mMin.setTimeInMillis(minTime);
        } else {
            mMin.set(1900, Calendar.JANUARY, 1);
        }
        mMax = Calendar.getInstance();
        if (maxTime > 0) {
            mMax.setTimeInMillis(maxTime);
        } else {
            mMax.set(now.get(Calendar.YEAR) + 100, Calendar.DECEMBER, 31);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.bt_custom_date_picker_dialog, null);
        mTitleTv = view.findViewById(R.id.title_tv);
        mYearWheel = view.findViewById(R.id.year_wheel);
        mMonthWheel = view.findViewById(R.id.month_wheel);
        mDayWheel = view.findViewById(R.id.day_wheel);
        mConfirmTv = view.findViewById(R.id.confirm_tv);
        mCancelTv = view.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mTitleTv.setVisibility(View.GONE);
        // count is the number of wheels that share the row. It is 2 when the day wheel is hidden.
        // The wheels are laid out across three quarters of the screen width.
        int count = showDay ? 3 : 2;
        int parentWidth = (int) (mScreenWidth * 0.75f);
        setupWheel(mYearWheel, ORDER_YEAR, count, parentWidth);
        setupWheel(mMonthWheel, ORDER_MONTH, count, parentWidth);
        setupWheel(mDayWheel, ORDER_DAY, count, parentWidth);
        mDayWheel.setVisibility(showDay ? View.VISIBLE : View.GONE);
        create(cancelOnTouchOutside, view);
        // Opens on today's date, pulled into range. The month is shifted by one because setDate
        // takes it 1-based.
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private void setupWheel(BTWheelView wheel, int order, int count, int parentWidth) {
        wheel.setOnBTWheelViewSelectedListener(this);
        wheel.setWheelOrder(order);
        wheel.setWheelCount(count);
        wheel.setWheelTextSize(16);
        wheel.setHalfOffset(1);
        wheel.setParentViewWidth(parentWidth);
    }

    public void setOnBTDateSetListener(OnBTDateSetListener listener) {
        mListener = listener;
    }

    public void setBlockTitleStrId(int strId) {
        mTitleTv.setText(strId);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    /** Type 1 (a date to pick) shows the date title; other types show none. */
    public void updateTitleOnly(int type) {
        if (type == 1) {
            setBlockTitleStrId(R.string.str_select_date);
        } else {
            mTitleTv.setVisibility(View.GONE);
        }
    }

    /** month is 1-based; day 9999 picks the month-only row. Out-of-range dates are pulled into range. */
    public void setDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        refresh();
    }

    /** Rebuilds the lists for the current year and month, keeping each value where it still fits. */
    private void refresh() {
        int minYear = mMin.get(Calendar.YEAR), maxYear = mMax.get(Calendar.YEAR);
        mYear = clamp(mYear, minYear, maxYear);
        mYears = range(minYear, maxYear, R.string.str_year);
        // Months are limited only in the bound years. For example, with a minimum of 15 March
        // 2020, picking 2020 offers months 3 to 12, and a month of 1 is raised to 3.
        int minMonth = mYear == minYear ? mMin.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = mYear == maxYear ? mMax.get(Calendar.MONTH) + 1 : 12;
        mMonth = clamp(mMonth, minMonth, maxMonth);
        mMonths = range(minMonth, maxMonth, R.string.str_month);
        Calendar c = Calendar.getInstance();
        // Setting day 1 gives a valid date for every month, so getActualMaximum returns that
        // month's length, for example 29 for February 2024.
        c.set(mYear, mMonth - 1, 1);
        boolean minAtMonth = mYear == minYear && mMonth == mMin.get(Calendar.MONTH) + 1;
        boolean maxAtMonth = mYear == maxYear && mMonth == mMax.get(Calendar.MONTH) + 1;
        int minDay = minAtMonth ? mMin.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = maxAtMonth ? mMax.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDays = range(minDay, maxDay, R.string.str_day);
        if (mMonthOnlyItem) {
            // Inserted after range, at index 0, so the month-only row comes before day 1.
            mDays.add(0, new BTWheelView.WheelItem(mContext.getString(R.string.str_date_picker_month_only), DAY_MONTH_ONLY));
        }
        // 9999 is left unclamped only while the month-only row exists. Otherwise it would be
        // pulled down to the month's last day.
        if (!(mMonthOnlyItem && mDay == DAY_MONTH_ONLY)) {
            mDay = clamp(mDay, minDay, maxDay);
        }
        mYearWheel.setData(mYears);
        mYearWheel.setselection(indexOf(mYears, mYear));
        mMonthWheel.setData(mMonths);
        mMonthWheel.setselection(indexOf(mMonths, mMonth));
        mDayWheel.setData(mDays);
        mDayWheel.setselection(indexOf(mDays, mDay));
    }

    private List<BTWheelView.WheelItem> range(int from, int to, int unitRes) {
        String unit = mShowUnit ? mContext.getString(unitRes) : "";
        List<BTWheelView.WheelItem> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(new BTWheelView.WheelItem(i + unit, i));
        }
        return list;
    }

    private static int indexOf(List<BTWheelView.WheelItem> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                return i;
            }
        }
        // An id that is not in the list selects the first row.
        return 0;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }

    @Override
    public void onSelected(int index, int order) {
        // The list is picked by the reporting wheel's order. Indexes outside the list are ignored.
        List<BTWheelView.WheelItem> list = order == ORDER_YEAR ? mYears : order == ORDER_MONTH ? mMonths : mDays;
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        int value = list.get(index).id;
        if (order == ORDER_YEAR) {
            mYear = value;
            // A new year or month changes the ranges below it, so the lists are rebuilt and the
            // lower values are pulled back into range. A new day needs no rebuild.
            refresh();
        } else if (order == ORDER_MONTH) {
            mMonth = value;
            refresh();
        } else {
            mDay = value;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while any wheel is still scrolling, so the date reported is the one
        // the wheels settled on.
        if (!mYearWheel.isFinished() || !mMonthWheel.isFinished() || !mDayWheel.isFinished()) {
            return;
        }
        resetWheel();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (v == mCancelTv && mListener != null) {
            mListener.onBTDateCancel();
        }
        if (v == mConfirmTv && mListener != null) {
            // The month goes out 0-based, like Calendar. Without the day wheel, the day is
            // reported as 1.
            mListener.onBTDateSet(mYear, mMonth - 1, mShowDay ? mDay : 1);
        }
    }

    @Override
    protected void resetWheel() {
        mYearWheel.resetWheel();
        mMonthWheel.resetWheel();
        mDayWheel.resetWheel();
    }

    public void destory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mListener = null;
        // After this the wheels are released, so the dialog is not shown again.
        mYearWheel.destory();
        mMonthWheel.destory();
        mDayWheel.destory();
    }
}
