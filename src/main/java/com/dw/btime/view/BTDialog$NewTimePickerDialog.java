package com.dw.btime.view;

import android.app.TimePickerDialog;
import android.content.Context;

import com.dw.btime.R;

/**
 * TimePickerDialog that always uses the "please select time" title.
 */
class BTDialog$NewTimePickerDialog extends TimePickerDialog {
    public BTDialog$NewTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                               int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        setTitle(R.string.str_please_select_time);
    }

    public BTDialog$NewTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                               int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
        setTitle(R.string.str_please_select_time);
    }

    /**
     * The empty body means TimePickerDialog's own onStop never runs.
     */
    @Override
    protected void onStop() {
    }
}
