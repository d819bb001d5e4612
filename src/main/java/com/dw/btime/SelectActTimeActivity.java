/*
 * Offers up to three dates for a record as radio buttons and returns the one the user taps.
 * onCreate reads the capture, current and custom times and the previous choice from the extras. It
 * labels each button with its formatted date and checks the previous choice if that choice's time
 * is still there. Tapping current or capture returns at once through done. Tapping custom opens a
 * date picker, and only a date up to today is stored, relabelled and returned.
 */
package com.dw.btime;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Chooses the date of a record: now (or the record's own date while editing, type 0), the
 * capture date of its media (type 1), or a date picked by hand (type 2). Returns "date_type"
 * and "selected_time".
 */
public class SelectActTimeActivity extends BaseActivity {
    private static final int TYPE_CURRENT = 0;
    private static final int TYPE_CAPTURE = 1;
    private static final int TYPE_CUSTOM = 2;

    /**
     * Capture time of the media, or -1 when none was given; the capture button is shown only for
     * values above 0.
     */
    private long captureTime;
    private long currentTime;
    /**
     * A custom date chosen earlier, or -100 meaning none; every check in this class compares
     * against -100.
     */
    private long customTime;
    private RadioButton customButton;
    private SimpleDateFormat format;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        captureTime = intent.getLongExtra("capture_time", -1);
        boolean fromEdit = intent.getBooleanExtra("from_edit", false);
        // Outside edit mode the current option is always now, even if a current_time extra is
        // present.
        currentTime = fromEdit ? intent.getLongExtra("current_time", System.currentTimeMillis()) : System.currentTimeMillis();
        customTime = intent.getLongExtra("custom_time", -100);
        int type = intent.getIntExtra("date_type", TYPE_CURRENT);
        format = new SimpleDateFormat(getResources().getString(R.string.data_format_3));

        setContentView(R.layout.select_act_time);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_record_time);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        RadioButton currentButton = (RadioButton) findViewById(R.id.rb_current_time);
        RadioButton captureButton = (RadioButton) findViewById(R.id.rb_capture_time);
        customButton = (RadioButton) findViewById(R.id.rb_custom_time);
        currentButton.setText(getString(fromEdit ? R.string.str_record_time_edit : R.string.str_record_time_now, format.format(new Date(currentTime))));
        if (captureTime > 0) {
            captureButton.setText(getString(R.string.str_record_time_capture, format.format(new Date(captureTime))));
        } else {
            captureButton.setVisibility(View.GONE);
        }
        updateCustomText();
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_time);
        // A remembered choice falls back to current when its time is missing; for example, type 1
        // with capture_time -1 checks the current button.
        if (type == TYPE_CAPTURE && captureTime > 0) {
            group.check(R.id.rb_capture_time);
        } else if (type == TYPE_CUSTOM && customTime != -100) {
            group.check(R.id.rb_custom_time);
        } else {
            group.check(R.id.rb_current_time);
        }
        // Each tap returns straight away, so the initial check alone never sets a result.
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(TYPE_CURRENT, currentTime);
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(TYPE_CAPTURE, captureTime);
            }
        });
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
    }

    private void updateCustomText() {
        if (customTime != -100) {
            customButton.setText(getString(R.string.str_record_time_custom_date, format.format(new Date(customTime))));
        } else {
            customButton.setText(R.string.str_record_time_custom);
        }
    }

    private void pickDate() {
        final Calendar cal = Calendar.getInstance();
        // With no custom date yet, the picker opens on today.
        if (customTime != -100) {
            cal.setTimeInMillis(customTime);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields are set, so the time of day stays that of the moment of
                // picking; choosing today gives about now and passes the future check.
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                // A later date is refused with a tip and nothing is returned; this repeats, on the
                // chosen value, the limit the picker's max date sets.
                if (picked.getTimeInMillis() > System.currentTimeMillis()) {
                    CommonUI.showTipInfo(SelectActTimeActivity.this, R.string.str_record_time_future);
                    return;
                }
                customTime = picked.getTimeInMillis();
                updateCustomText();
                done(TYPE_CUSTOM, customTime);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Days after today cannot be chosen in the picker.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Returns the option's type with its time in milliseconds and closes; for capture this is the
     * capture time exactly as it was given.
     */
    private void done(int type, long time) {
        Intent data = new Intent();
        data.putExtra("date_type", type);
        data.putExtra("selected_time", time);
        setResult(RESULT_OK, data);
        finish();
    }
}
