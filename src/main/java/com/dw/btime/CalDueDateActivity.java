/*
 * Lets the user pick a last menstrual date and returns a due date 279 days later. Tapping the date
 * row opens a shared date picker, whose listener stores the chosen day at midnight in
 * lastMenstrualTime and shows it. The right title button checks that the due date falls between
 * today and 279 days from today. If it does, the due date and the last menstrual time go back as
 * RESULT_OK extras; if not, an error dialog is shown.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.util.DateUtils;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalDueDateActivity extends BaseActivity {
    /**
     * Extra keys for the result intent built in confirmDueDate.
     */
    public static final String RC_EDC = "due_date";
    public static final String RC_LAST_MENSTRUAL = "last_menstrual";
    private BTDatePickerDialog datePicker;
    private TextView menDateView;
    /**
     * Quantity-string labels for counts 21 through 35, filled in setupViews.
     */
    private String[] dueDateLabels = new String[15];
    private SimpleDateFormat dateFormat = null;
    /**
     * -1 means no date yet. Opening the picker sets it to the current time, which confirmDueDate
     * then accepts as a picked value.
     */
    private long lastMenstrualTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cal_due_date);
        setupViews();
    }

    private void setupViews(){
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
        for(int i = 0; i < 15; i++){
            dueDateLabels[i] = getResources().getQuantityString(R.plurals.str_calculate_due_date_day, i + 21, i + 21);
        }
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(getResources().getString(R.string.str_calculate_due_date));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View arg0) {
                goBack();
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View arg0) {
                confirmDueDate();
            }
        });

        menDateView = (TextView) findViewById(R.id.tv_men_date);
        initDatePicker();
        findViewById(R.id.view_men_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    private void initDatePicker(){
        // The picker is built once and reused each time the date row is tapped.
        if(datePicker == null){
            datePicker = new BTDatePickerDialog(this, true, 0L, DateUtils.getCustomTimeInMillis(
                    new Date(), 0, 0, 0, 0));
        }
    }

    private void showDatePicker(){
        if(datePicker != null){
            Calendar calendar = Calendar.getInstance();
            if(lastMenstrualTime < 0){
                lastMenstrualTime = System.currentTimeMillis();
            }
            calendar.setTimeInMillis(lastMenstrualTime);
            // Calendar months are zero-based, so one is added for the picker.
            datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get
                    (Calendar.DAY_OF_MONTH));
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    if(menDateView != null){
                        // The hour, minute, second and millisecond are zeroed so the stored time
                        // is midnight of the picked day in the default time zone.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Date date = calendar.getTime();
                        lastMenstrualTime = date.getTime();
                        menDateView.setText(dateFormat.format(date));
                    }
                }
            });
            datePicker.show();
        }
    }

    private void goBack(){
        this.finish();
    }

    private void confirmDueDate(){
        if(lastMenstrualTime < 0){
            CommonUI.showTipInfo(this, R.string.str_babyinfo_due_date_error_for_last_time);
            return;
        }
        // Due date is 279 days after the last menstrual date
        long time = lastMenstrualTime + 279 * 24 * 3600 * 1000L;
        // The trailing L makes the multiplication long: 279*24*3600 = 24,105,600, times 1000L =
        // 24,105,600,000 ms. The result is then cut to midnight.
        time = DateUtils.getCustomTimeInMillis(new Date(time), 0, 0, 0, 0);
        long maxTime = DateUtils.getCustomTimeInMillis(new Date(System.currentTimeMillis() + 279 * 24 * 3600 * 1000L),
                0, 0, 0, 0);
        long today = DateUtils.getCustomTimeInMillis(new Date(System.currentTimeMillis()), 0, 0, 0, 0);
        // Only due dates from today to 279 days ahead pass. A last date 300 days ago gives a due
        // date 21 days in the past and the error dialog, while picking today gives exactly
        // maxTime, which is accepted.
        if(time < today || time > maxTime){
            showDueDateError();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(RC_EDC, time);
        intent.putExtra(RC_LAST_MENSTRUAL, lastMenstrualTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDueDateError(){
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string
                .str_babyinfo_due_date_error, R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
    }

    public static Intent makeIntent(Context context, long dueDate, long lastMenstrual, long selectDate){
        // Builds an explicit intent that starts this activity.
        Intent intent = new Intent(context, CalDueDateActivity.class);

        return intent;
    }

    @Override
    public String getPageName() {
        // Page name this activity reports through getPageName.
        return "Cal_DueDate";
    }
}
