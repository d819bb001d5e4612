package com.dw.btime.view;

import android.widget.TimePicker;

/**
 * Gets the time picked in the 24-hour dialog, with hourOfDay from 0 to 23.
 */
public interface BTDialog$OnDlgTimePickerListener {
    public void onTimeSeted(TimePicker timePicker, int hourOfDay, int minute);
}
