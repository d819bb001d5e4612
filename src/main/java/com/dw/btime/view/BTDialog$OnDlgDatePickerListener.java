package com.dw.btime.view;

import android.widget.DatePicker;

/**
 * Gets the picked date. monthOfYear is zero-based, so 0 means January.
 */
public interface BTDialog$OnDlgDatePickerListener {
    public void onDateSeted(DatePicker picker, int year,
                            int monthOfYear, int dayOfMonth);
}
