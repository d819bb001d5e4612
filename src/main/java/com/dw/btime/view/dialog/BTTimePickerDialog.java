/*
 * Shows a dialog for picking a time of day. It holds an hour wheel with rows 00–23 and a minute
 * wheel with rows 00–59, and it opens on the current time. Each wheel reports the row it comes to
 * rest on through onSelected, tagged with its order, so mHour and mMinute always hold the last
 * settled values. Because the rows are built from 0, a row's index equals its value. A tap on
 * either button is ignored while a wheel is still moving or being touched. Otherwise the wheels
 * are snapped, the dialog is dismissed, and only confirm passes the stored time to the listener.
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
import java.util.Locale;

/**
 * Hour and minute wheels; confirm reports the time shown.
 */
@SuppressLint("InflateParams")
public class BTTimePickerDialog extends BTWheelBaseDialog {

    public interface OnBTTimeSelectedListener {
        void onTimeSeted(int hour, int minute);
    }

    /**
     * Both wheels are set up once in the constructor and released in destory.
     */
    private final BTWheelView mHourWheel, mMinuteWheel;
    private OnBTTimeSelectedListener mListener;
    /**
     * These hold the time the confirm button reports: the value from setTime or the last row a
     * wheel settled on.
     */
    private int mHour, mMinute;

    public BTTimePickerDialog(Context context, boolean cancelOnTouchOutside) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bt_custom_time_picker_dialog, null);
        mTitleTv = view.findViewById(R.id.title_tv);
        mHourWheel = view.findViewById(R.id.hour_wheel);
        mMinuteWheel = view.findViewById(R.id.min_wheel);
        mConfirmTv = view.findViewById(R.id.confirm_tv);
        mCancelTv = view.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        // The wheels split this width between them, because onMeasure divides it by the wheel
        // count of 2. For example, a 1080 px screen gives 810 px, which is 405 px per wheel.
        int parentWidth = (int) (mScreenWidth * 0.75f);
        // Order 1 is the value onSelected treats as the hour; any other order counts as the
        // minute.
        setupWheel(mHourWheel, 1, parentWidth, 24);
        setupWheel(mMinuteWheel, 2, parentWidth, 60);
        create(cancelOnTouchOutside, view);
        Calendar now = Calendar.getInstance();
        // This runs after create so the wheels exist and are laid out with their data.
        // setselection(index) does not notify, which is why setTime also stores the values itself.
        setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    private void setupWheel(BTWheelView wheel, int order, int parentWidth, int count) {
        wheel.setOnBTWheelViewSelectedListener(this);
        wheel.setWheelOrder(order);
        // This is the number of wheels sharing parentWidth, not a number of rows.
        wheel.setWheelCount(2);
        wheel.setWheelTextSize(16);
        // One row above and one below the middle gives three visible rows.
        wheel.setHalfOffset(1);
        wheel.setParentViewWidth(parentWidth);
        List<BTWheelView.WheelItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // With Locale.US, "%02d" gives zero-padded digits such as "07". The id matches the
            // index, and the index is the value.
            items.add(new BTWheelView.WheelItem(String.format(Locale.US, "%02d", i), i));
        }
        wheel.setData(items);
    }

    public void setOnBTTimeSelectedListener(OnBTTimeSelectedListener listener) {
        mListener = listener;
    }

    public void setTime(int hour, int minute) {
        // Clamping keeps the stored value equal to what the wheel shows, since setselection clamps
        // too. For example, 25 becomes 23 and -3 becomes 0.
        mHour = Math.max(0, Math.min(hour, 23));
        mMinute = Math.max(0, Math.min(minute, 59));
        mHourWheel.setselection(mHour);
        mMinuteWheel.setselection(mMinute);
    }

    @Override
    public void onSelected(int index, int order) {
        // The order is the one set in setupWheel, and the index is the settled row, which equals
        // the hour or the minute.
        if (order == 1) {
            mHour = index;
        } else {
            mMinute = index;
        }
    }

    @Override
    public void onClick(View v) {
        // A wheel still scrolling has not run settle yet, so mHour or mMinute could lag behind the
        // row in view. The tap is dropped until both wheels rest.
        if (!mHourWheel.isFinished() || !mMinuteWheel.isFinished()) {
            return;
        }
        // This snaps each wheel onto its nearest row without calling onSelected.
        resetWheel();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cancel only closes the dialog. Confirm reports the values kept from onSelected or
        // setTime.
        if (v == mConfirmTv && mListener != null) {
            mListener.onTimeSeted(mHour, mMinute);
        }
    }

    @Override
    protected void resetWheel() {
        mHourWheel.resetWheel();
        mMinuteWheel.resetWheel();
    }

    public void destory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mListener = null;
        mHourWheel.destory();
        mMinuteWheel.destory();
    }
}
