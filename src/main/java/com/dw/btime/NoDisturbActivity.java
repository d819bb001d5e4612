/*
 * Lets the user turn notification do-not-disturb on or off and pick its start and end times,
 * reading and writing both through the shared Config from BTEngine. onCreate builds the toggle and
 * shows the time rows only while the mode is on. It fills both time labels from stored values, or
 * from defaults of 22:00 and 08:00. Tapping a row calls showTimePicker, which seeds the one reused
 * BTTimePickerDialog with the current value; on selection it saves the new time in epoch
 * milliseconds and refreshes the label. The dialog is built once at the end of onCreate and
 * released in onDestroy.
 */
package com.dw.btime;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.view.ToggleButtonH;
import com.dw.btime.view.dialog.BTTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoDisturbActivity extends BaseActivity {
    private View notifyTimeView;
    /**
     * Created once by initTimePickerDialog and shared by both time rows; showTimePicker does
     * nothing while it is null.
     */
    private BTTimePickerDialog timePickerDialog ;
    private TextView startTimeText;
    private TextView endTimeText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_disturb);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_no_disturb);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                closeActivity();
            }
        });

        final Config config = BTEngine.singleton().getConfig();
        boolean isOn = config.isNotifyNoDisturbOn();

        View noDisturbView = findViewById(R.id.no_disturb);
        TextView title = noDisturbView.findViewById(R.id.sic_content_title);
        title.setText(R.string.str_no_disturb);
        ToggleButtonH toggleButton = findViewById(R.id.tg_btn);
        toggleButton.setChecked(isOn);
        // Each toggle change is written straight to Config, so there is no separate save step.
        toggleButton.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean on) {
                config.setNotifyNoDisturbOn(on);
                // The listener is registered before notifyTimeView is assigned below, so this
                // check covers a call that arrives before that assignment.
                if (null != notifyTimeView){
                    if (on) {
                        notifyTimeView.setVisibility(View.VISIBLE);
                    } else {
                        notifyTimeView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Initial visibility follows the stored flag, so the rows match the toggle before any
        // toggle event.
        notifyTimeView = findViewById(R.id.notify_time);
        if (isOn){
            notifyTimeView.setVisibility(View.VISIBLE);
        }else{
            notifyTimeView.setVisibility(View.GONE);
        }

        startTimeText = notifyTimeView.findViewById(R.id.tv_start);
        endTimeText = notifyTimeView.findViewById(R.id.tv_end);
        notifyTimeView.findViewById(R.id.start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        });
        notifyTimeView.findViewById(R.id.end_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });

        Calendar cal = Calendar.getInstance();
        long startTMills = config.getNotifyStartTime();
        // A stored value of zero or less means no start time was saved, and the label then shows
        // 22:00 today; otherwise the stored instant is formatted as it is.
        if(startTMills<=0){
            cal.setTime(new Date());
            cal.set(Calendar.HOUR_OF_DAY, 22);
            cal.set(Calendar.MINUTE, 0);
        }else{
            cal.setTimeInMillis(startTMills);
        }
        Date date = cal.getTime();
        // The same data_format_10 pattern is used for both labels here and again in
        // showTimePicker, so a picked time displays the same way as the initial one.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
        String startTimeStr = dateFormat.format(date);
        startTimeText.setText(startTimeStr);

        long endTMills = config.getNotifyEndTime();
        if(endTMills<=0){
            // Reuses cal, but setTime resets it to now before forcing 08:00, so nothing from the
            // start time carries over.
            cal.setTime(new Date());
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
        }else{
            cal.setTimeInMillis(endTMills);
        }
        date = cal.getTime();
        String endTimeStr =dateFormat.format(date);
        endTimeText.setText(endTimeStr);

        initTimePickerDialog();
    }

    private void initTimePickerDialog(){
        if(null == timePickerDialog) {
            timePickerDialog = new BTTimePickerDialog(this, true);
        }
    }

    /**
     * isStartTime chooses which stored time, default and label are used; both rows share the
     * dialog because its listener is replaced on every call.
     */
    private void showTimePicker(final boolean isStartTime) {
        if (null != timePickerDialog){
            final SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_10));
            final Config config = BTEngine.singleton().getConfig();
            final Calendar cal = Calendar.getInstance();
            if (isStartTime){
                long startTMills = config.getNotifyStartTime();
                if(startTMills<=0){
                    cal.setTime(new Date());
                    cal.set(Calendar.HOUR_OF_DAY, 22);
                    cal.set(Calendar.MINUTE, 0);
                }else{
                    cal.setTimeInMillis(startTMills);
                }
            }else{
                long endTMills = config.getNotifyEndTime();
                if(endTMills<=0){
                    cal.setTime(new Date());
                    cal.set(Calendar.HOUR_OF_DAY, 8);
                    cal.set(Calendar.MINUTE, 0);
                }else{
                    cal.setTimeInMillis(endTMills);
                }
            }

            // Only hour and minute reach the dialog: a stored 23:45 opens the picker at 23 and 45,
            // while an unset end time opens it at 8 and 0.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            timePickerDialog.setTime(hour, minute);
            timePickerDialog.setOnBTTimeSelectedListener(new BTTimePickerDialog.OnBTTimeSelectedListener() {
                @Override
                public void onTimeSeted(int hour, int minute) {
                    if(isStartTime){
                        if(null != startTimeText) {
                            // The new value keeps the year, month and day from cal, so an unset
                            // time is saved on today's date and a stored one keeps its own date.
                            // Seconds and milliseconds stay those of the current moment unless set
                            // below.
                            Calendar c = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            c.set(year, month, day, hour, minute);
                            // A pick of 00:00 is saved as one second and one millisecond past
                            // midnight instead of keeping the current seconds.
                            if (0 == hour && 0 == minute) {
                                c.set(Calendar.SECOND, 1);
                                c.set(Calendar.MILLISECOND, 1);
                            }
                            Date date = c.getTime();
                            String timeStr = dateFormat.format(date);
                            config.setNotifyStartTime(date.getTime());
                            startTimeText.setText(timeStr);
                        }
                    }else{
                        if(null != endTimeText) {
                            // Same steps as the start branch, but the result goes to the end time
                            // and its label.
                            Calendar c = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            c.set(year, month, day, hour, minute);
                            if (0 == hour && 0 == minute) {
                                c.set(Calendar.SECOND, 1);
                                c.set(Calendar.MILLISECOND, 1);
                            }
                            Date date = c.getTime();
                            String timeStr = dateFormat.format(date);
                            config.setNotifyEndTime(date.getTime());
                            endTimeText.setText(timeStr);
                        }
                    }
                }
            });
            timePickerDialog.show();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Hands the dialog to its destory method so it is torn down together with the activity.
        releaseTimePickerDialog();
    }

    private void releaseTimePickerDialog(){
        if(null != timePickerDialog){
            timePickerDialog.destory();
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public String getPageName() {
        return "Dont_Disturb";
    }
}
