package com.dw.btime.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.dw.btime.R;

import java.util.Calendar;

/**
 * DatePickerDialog whose title, below API 21, shows the chosen date in the app's format.
 */
class BTDialog$NewDatePickerDialog extends DatePickerDialog {
    public BTDialog$NewDatePickerDialog(Context context, OnDateSetListener listener,
                               int year, int month, int day) {
        super(context, listener, year, month, day);
        if (android.os.Build.VERSION.SDK_INT < 21) {//5.0以下才会执行改方法
            updateTitle(context, year, month, day);
        }

    }
    public BTDialog$NewDatePickerDialog(Context context, int themeResId, OnDateSetListener listener,
                               int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
        if (android.os.Build.VERSION.SDK_INT < 21) {//5.0以下才会执行改方法
            updateTitle(context, year, monthOfYear, dayOfMonth);
        }
    }
    /**
     * The empty body means DatePickerDialog's own onStop never runs.
     */
    @Override
    protected void onStop() {
    }
    /**
     * init is called again with this as the listener, so later changes keep coming back here and
     * updating the title.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month,
                              int day) {
        if (Build.VERSION.SDK_INT < 21) {//5.0以下才会执行改方法
            if (datePicker != null) {
                datePicker.init(year, month, day, this);
            }
            updateTitle(datePicker.getContext(), year, month, day);
        }
    }
    /**
     * If the format yields nothing, the generic "select date" string is used instead. Errors leave
     * the current title as it is.
     */
    private void updateTitle(Context context, int year, int month, int day) {
        try {
            String title = formatDate(context, year, month, day);
            if (TextUtils.isEmpty(title)) {
                setTitle(R.string.str_select_date);
            } else {
                setTitle(title);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Returns null when the pattern resource can't be loaded or parsed. Calendar starts at the
     * current time and only the date fields are set. It is lenient, so day 30 of month 1 rolls
     * forward into March.
     */
    private String formatDate(Context context, int year, int month, int day) {
        String date = null;
        java.text.SimpleDateFormat sdf = null;
        try {
            sdf = new java.text.SimpleDateFormat(context.getResources().
                    getString(R.string.str_date_title_year_to_day));
        } catch (Exception e) {
        }
        if (sdf != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            date = sdf.format(calendar.getTime());
        }
        return date;
    }
}
