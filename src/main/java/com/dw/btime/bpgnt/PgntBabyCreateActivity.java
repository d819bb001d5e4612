/*
 * Creates a new pregnancy-stage baby record from an expected due date and a mom-or-dad
 * relationship, then returns the new baby id to the caller. The due date comes from the inline
 * date picker or from the due-date calculator screen; both update edcTime and the two date labels.
 * The calculator can also supply a last menstrual time. The title bar's right item sends the
 * create request. The "/baby/new" message listener matches the reply by request id, stores the
 * menstrual time for the new baby, refreshes the baby lists and finishes with the id.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CalDueDateActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.NewBabyRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.dialog.BTDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PgntBabyCreateActivity extends BTUrlBaseActivity {
    private TitleBarV1 titleBar;
    private View tvCalPgnt;

    private CheckBox cbRelativeMom;
    private CheckBox cbRelativeDad;

    private TextView tvBirth;
    private TextView tvBirthDes;

    private SimpleDateFormat dateFormat;

    private BTDatePickerDialog datePickerDialog;

    private String relationTitle;
    /**
     * Set when the user cancels the wait dialog, so that a late reply for the cancelled request is
     * ignored.
     */
    private boolean requestCancelled;
    /**
     * Id returned by the create call; replies on "/baby/new" are handled only when their
     * "requestId" equals this.
     */
    private int createRequestId;

    /**
     * Due date in epoch millis; -100 marks "not chosen yet" and blocks the create action.
     */
    private long edcTime = -100;
    /**
     * Stays -1 until the relation listener runs; with the mom box checked in init this normally
     * becomes the mom relationship id.
     */
    private int relationshipId = -1;

    /**
     * Filled from the create response and sent back to the caller as the "bid" extra; before that
     * it is 0 and is also passed to the calculator.
     */
    private long babyId = 0;
    /**
     * Positive only after the calculator returns a "last_menstrual" value; -100 or 0 means there
     * is nothing to save.
     */
    private long lastMenstrualTime = -100;
    /**
     * Makes the two boxes act as a single choice: it clears and re-enables both, then checks and
     * disables the one just turned on, so it cannot be unchecked again by tapping it. Relationship
     * code 0 is used for the mom box and 1 for the dad box, and these set both the title and the
     * id sent with the new baby.
     */
    private CompoundButton.OnCheckedChangeListener relationCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            cbRelativeMom.setChecked(false);
            cbRelativeMom.setEnabled(true);

            cbRelativeDad.setChecked(false);
            cbRelativeDad.setEnabled(true);

            if (isChecked) {
                if (buttonView.getId() == R.id.cb_relative_mom) {
                    cbRelativeMom.setChecked(true);
                    cbRelativeMom.setEnabled(false);

                    relationTitle = RelationShipUtils.getTitleByRsCode(0);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(0);
                } else if (buttonView.getId() == R.id.cb_relative_dad) {
                    cbRelativeDad.setChecked(true);
                    cbRelativeDad.setEnabled(false);

                    relationTitle = RelationShipUtils.getTitleByRsCode(1);
                    relationshipId = RelationShipUtils.getRelationshipIdByCode(1);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The due-date label format comes from a string resource, so the label follows the app's
        // localized pattern.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_3), Locale.getDefault());
        init();
    }

    public void init() {
        // Builds the screen and wires every listener. Checking the mom box here runs
        // relationCheckListener, which sets the default relation title and id before any user
        // input.
        BTStatusBarUtil.setSystemUiFullScreenForNormal(this);
        setContentView(R.layout.create_pgnt_baby);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_title_bar_title_babyinfo);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        tvCalPgnt = findViewById(R.id.tv_cal_pgnt);
        tvBirth = findViewById(R.id.tv_birth);
        tvBirthDes = findViewById(R.id.tv_birth_des);

        cbRelativeMom = findViewById(R.id.cb_relative_mom);
        cbRelativeDad = findViewById(R.id.cb_relative_dad);

        BTStatusBarUtil.setDefaultStatusBarColor(PgntBabyCreateActivity.this);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {

            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // Without a due date there is nothing to send, so the user gets a tip and no
                // request is made.
                if (edcTime == -100) {
                    CommonUI.showFastTipInfo(PgntBabyCreateActivity.this, R.string.str_pgnt_create_baby_no_edctime_tip);
                    return;
                }
                showWaitDialog();
                createBaby();
            }
        });
        BTViewUtils.setViewVisible(titleBar.getBtLine());

        tvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        tvBirthDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        tvCalPgnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current due date, menstrual time and baby id so the calculator can
                // start from them; request code 151 is the one onActivityResult handles.
                Intent intent = CalDueDateActivity.makeIntent(PgntBabyCreateActivity.this, edcTime, lastMenstrualTime, babyId);
                startActivityForResult(intent, 151);
            }
        });

        cbRelativeMom.setOnCheckedChangeListener(relationCheckListener);
        cbRelativeDad.setOnCheckedChangeListener(relationCheckListener);

        // Setting this after the listener is attached is what fills relationTitle and
        // relationshipId for the default mom choice.
        cbRelativeMom.setChecked(true);
        cbRelativeMom.setEnabled(false);

        initDatePicker();
    }

    /**
     * Builds the picker only once, with a range that starts at today's midnight, so past dates
     * cannot be picked here.
     */
    private void initDatePicker() {
        if (datePickerDialog == null) {
            long firstDate = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
            // the picker covers 279 days from today
            long endDate = firstDate + 24105600000L;
            datePickerDialog = new BTDatePickerDialog(this, true, firstDate, endDate);
        }
    }

    private void showDatePicker() {
        if (datePickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            // Opens on the chosen due date if there is one, otherwise on today.
            if (edcTime != -100) {
                calendar.setTimeInMillis(edcTime);
            } else {
                calendar.setTime(new Date());
            }
            datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                    if (tvBirth != null) {
                        // Rebuilds the picked day at midnight, so edcTime is always day-aligned
                        // and isTheSameDay compares whole days.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        Date date = c.getTime();

                        long dateMillis = date.getTime();

                        String dateText = dateFormat.format(date);
                        // A due date picked by hand that falls on a different day no longer
                        // matches the calculator's menstrual date, so that date is dropped and
                        // will not be saved.
                        if (!DateUtils.isTheSameDay(dateMillis, edcTime)) {
                            lastMenstrualTime = -100;
                        }
                        edcTime = dateMillis;
                        tvBirth.setText(dateText);

                        BTViewUtils.setViewVisible(tvBirthDes);
                        // The label shows two lines: the pregnancy week and then the days left
                        // until (or past) the due date.
                        tvBirthDes.setText(buildDueTimeText(date) + "\n" + buildDueDaysText(date));
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    /**
     * Sends the create request with the due date used as both edc time and birthday. It also sets
     * gender "n", right 1 and a default pregnancy nickname.
     */
    private void createBaby() {
        BabyData baby = new BabyData();

        baby.setEdcTime(new Date(edcTime));
        baby.setBirthday(new Date(edcTime));
        baby.setRelationship(relationshipId);
        baby.setGender("n");
        baby.setRight(1);
        baby.setNickName(getResources().getString(R.string.str_pgnt_baby));

        // Falls back to the mom title if the listener never set one.
        if (TextUtils.isEmpty(relationTitle)) {
            relationTitle = getResources().getString(R.string.str_mom);
        }

        // Reset before each request so that an earlier cancel does not hide this reply.
        requestCancelled = false;
        createRequestId = BTEngine.singleton().getBabyMgr().createBaby(baby, relationTitle);
    }

    private void finishWithBabyId() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("bid", babyId);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    @Override
    public void showWaitDialog() {
        // Cancelling the dialog aborts the pending create request and zeroes its id, so a late
        // reply no longer matches.
        setOnBTWaittingDialogCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                hideWaitDialog();
                requestCancelled = true;
                BTEngine.singleton().getBabyMgr().cancelRequest(createRequestId);
                createRequestId = 0;
            }
        });
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden for every "/baby/new" message, before the request id
                // is checked.
                hideWaitDialog();
                if (msg.getData().getInt("requestId", 0) == createRequestId) {
                    if (requestCancelled) {
                        return;
                    }
                    if (BaseActivity.isMessageOK(msg)) {
                        NewBabyRes baby = (NewBabyRes) msg.obj;
                        if (baby != null) {
                            if (baby.getBID() != null) {
                                babyId = baby.getBID();
                            }
                            // The menstrual time is stored per baby, so it can only be saved once
                            // the new baby id is known.
                            if (lastMenstrualTime > 0) {
                                BTEngine.singleton().getSpMgr().setPgntLastMenstrualTime(babyId, lastMenstrualTime);
                            }

                            finishWithBabyId();
                        }
                        // The success event, list refresh and analytics run for any OK reply, even
                        // when its body is null and the screen stays open.
                        Flurry.logEvent("Create baby successfully");
                        BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();

                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("bid", String.valueOf(babyId));
                        if (lastMenstrualTime > 0) {
                            maps.put("PeriodRecord", String.valueOf(lastMenstrualTime));
                        }
                        AliAnalytics.logLitClassV3("Cal_DueDate", "PeriodRecord", null, maps);
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(PgntBabyCreateActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(PgntBabyCreateActivity.this, getResources().getString(R.string.str_add_baby_failed));
                        }
                    }
                }
            }
        });
    }

    private boolean backPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and only acted on at key up. A key up with no matching key
        // down here does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 151:
                    if (data != null) {
                        // A missing or zero "due_date" leaves the current due date and labels
                        // unchanged.
                        long dueDateTime = data.getLongExtra("due_date", 0);
                        if (dueDateTime > 0 && tvBirth != null) {
                            Date date = new Date(dueDateTime);

                            String dateText = dateFormat.format(date);
                            edcTime = dueDateTime;
                            tvBirth.setText(dateText);

                            BTViewUtils.setViewVisible(tvBirthDes);
                            tvBirthDes.setText(buildDueTimeText(date) + "\n" + buildDueDaysText(date));
                        }

                        // This local shadows the field. A missing or zero extra keeps any earlier
                        // menstrual time instead of clearing it.
                        long lastMenstrualTime = data.getLongExtra("last_menstrual", 0);
                        if (lastMenstrualTime > 0) {
                            this.lastMenstrualTime = lastMenstrualTime;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives the pregnancy week as 280 minus the days left until the due date. For example, a due
     * date 70 days away gives 210 days, which is 30 weeks. When fewer than 7 days are counted, a
     * days-only string is used instead.
     */
    private String buildDueTimeText(Date dueDate) {
        long dueDateTime = BTDateUtils.getCustomTimeInMillis(dueDate, 0, 0, 0, 0);
        long todayTime = BTDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        int totalDays = 280 - (int) ((dueDateTime - todayTime) / 1000 / 60 / 60 / 24);

        int week = totalDays / 7;
        int day = totalDays % 7;
        String text = "";
        if (week > 0) {
            text = getResources().getString(R.string.str_baby_due_time_type_1, week);
        } else {
            text = getResources().getString(R.string.str_baby_due_time_type_4, day);
        }
        return text;
    }

    private String buildDueDaysText(Date dueDate) {
        long dueDateTime = DateUtils.getCustomTimeInMillis(dueDate, 0, 0, 0, 0);
        long todayTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        // Whole days between today's midnight and the due date's midnight. A due date 3 days ago
        // gives -3, which selects the "after" text with a count of 3.
        int days = (int) ((dueDateTime - todayTime) / 1000 / 60 / 60 / 24);

        String dueDaysText = null;
        if (days < 0) {
            dueDaysText = getResources().getString(R.string.str_pgnt_after_preg);
            dueDaysText += getResources().getQuantityString(R.plurals.str_pgnt_format3,
                    -days, -days);

        } else {
            dueDaysText = getResources().getQuantityString(R.plurals.str_pgnt_baby_due_time,
                    days, days);
        }
        return dueDaysText;
    }

    @Override
    public String getPageName() {
        return "Qbb_PregBaby_Info";
    }
}
