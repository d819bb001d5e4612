/*
 * Lets the user enter a height, weight and optional head value with a record date for one baby.
 * For a new record the values come prefilled from intent extras; for an edit they are decoded from
 * a JSON GrowthData. Values are held as floats and converted to and from the integers GrowthData
 * stores: ten times the height and head, a thousand times the weight. Saving validates the fields,
 * sends an add or update through GrowthMgr and shows a wait dialog, and delete works the same way.
 * Replies arrive as looper messages: a successful change triggers a baby data refresh, and the
 * /baby/info/get reply closes the screen with RESULT_OK and flags describing what changed.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.view.GrowthCurvesView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Form state lives in fields shared by onCreate's listeners, the date picker callback and the
 * message receivers. The save listener writes the numeric fields and requestId, and the receivers
 * read them back together with the deleted, updated and added flags.
 */
@SuppressLint("SimpleDateFormat")
public class GrowthInputActivity extends BaseActivity{

    private BabyData baby = null;
    /**
     * Form values as floats in the units the user types, where 0 means no value. Loading divides
     * the stored integers by 10 (height, head) or 1000 (weight) and saving multiplies them back,
     * so a stored height of 755 shows as 75.5.
     */
    float height = 0;
    float weight = 0;
    float headWidth = 0;
    /**
     * Set from the "add_growth" extra, defaulting to true. It decides where initial values come
     * from, the title, whether delete is shown, and whether save adds or updates.
     */
    private boolean isAdd = true;
    /**
     * Decoded only in edit mode. Save mutates this same object before passing it to updateGrowth,
     * and delete passes it to removeGrowth.
     */
    private GrowthData growthData;
    /**
     * Set in onPause and cleared in onResume; receivers read it to skip error popups while the
     * screen is not in front.
     */
    private boolean paused = false;
    /**
     * Never null after onCreate: it falls back to the current time when no record time is
     * available, and is replaced only by a date accepted in the picker.
     */
    Date recordDate;

    private EditText heightEdit = null;
    private EditText weightEdit = null;
    private EditText headWidthEdit = null;
    private EditText dateEdit = null;
    /**
     * The head row and its divider; the row's visibility decides whether the head field is
     * validated and saved.
     */
    private View hwidthView;
    private ImageView hwidthLineView;
    private BTDatePickerDialog datePicker;

    private long babyId;

    /**
     * Set by the delete and update receivers after a successful reply, and added by the add
     * receiver; all are read when the baby refresh reply builds the result intent.
     */
    private boolean deleted = false;
    private boolean updated = false;
    private boolean added = false;
    /**
     * Activity id copied from a successful update or delete response and returned to the caller as
     * the "actId" extra.
     */
    private long actId = 0;

    /**
     * Id of the pending add request, 0 when none. It blocks a second add while one is in flight
     * and filters out /growth/add messages for other requests.
     */
    private int requestId = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        babyId = intent.getLongExtra("bid", 0);
        isAdd = intent.getBooleanExtra("add_growth", true);
        if (isAdd) {
            // In add mode the caller may prefill values already in display units. Missing extras
            // leave them at 0, which fillEditTexts shows as an empty field.
            height = intent.getFloatExtra("growth_int_height_value", 0);
            weight = intent.getFloatExtra("growth_int_weight_value", 0);
            headWidth = intent.getFloatExtra("growth_int_hwidth_value", 0);
            recordDate = new Date();
        } else {
            String growthStr = intent.getStringExtra("growth_data");
            growthData = GsonUtil.createGson().fromJson(growthStr, GrowthData.class);
            if (growthData != null) {
                // Stored integers are scaled down, so height 755 becomes 75.5 and weight 3250
                // becomes 3.25. A null component maps to 0, meaning empty.
                height = growthData.getHeight() != null ? 1f * growthData.getHeight() / 10 : 0;
                weight = growthData.getWeight() != null ? 1f * growthData.getWeight() / 1000 : 0;
                headWidth = growthData.getHead() != null ? 1f * growthData.getHead() / 10 : 0;
                recordDate = growthData.getRecordTime();

            }
        }
        // Covers both a missing record time in the JSON and a null growthData, so later code can
        // format recordDate and feed it to a Calendar without null checks.
        if (recordDate == null) {
            recordDate = new Date();
        }

        // Save, delete and the date check all read the baby's BID or birthday. With no baby for
        // this id the activity finishes before setContentView, so no views are bound.
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if (baby == null) {
            finish();
            return;
        }

        setContentView(R.layout.growth_input_view2);
        ViewGroup growthInfo = (ViewGroup) findViewById(R.id.growth_info);

        // The input cells are inflated with a null parent and appended to the growth_info
        // container, so the edit fields are looked up on v rather than through the activity.
        View v = LayoutInflater.from(this).inflate(R.layout.growth_input_cells, null);

        heightEdit = (EditText)v.findViewById(R.id.et_height);
        weightEdit = (EditText)v.findViewById(R.id.et_weight);
        headWidthEdit = (EditText)v.findViewById(R.id.et_hwidth);
        dateEdit = (EditText)v.findViewById(R.id.et_date);
        hwidthView = v.findViewById(R.id.view_hwidth);
        hwidthLineView = (ImageView)v.findViewById(R.id.iv_hwidth_line);

        growthInfo.addView(v);

        // Must run after the edit fields are bound, because it writes the current height, weight
        // and head values into them.
        fillEditTexts();
        dateEdit.setInputType(InputType.TYPE_NULL);//关闭软键盘
        // Lifting a finger on the date field opens the picker. Returning false still lets normal
        // touch handling run.
        dateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                return false;
            }
        });
        // Formats with the pattern from CommonUI.getDataFormat; the picker callback uses the same
        // pattern when it sets a new date.
        if (null != recordDate) {
            SimpleDateFormat sdf = new SimpleDateFormat(CommonUI.getDataFormat(this));
            dateEdit.setText(sdf.format(recordDate));
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (isAdd) {
            titleBar.setTitle(R.string.growth_add_new_growth);
        } else {
            titleBar.setTitle(R.string.growth_modify_new_growth);
        }
        // The left title tool cancels: it sets RESULT_CANCELED, finishes, then hides the keyboard
        // attached to the height field.
        TextView tv = (TextView)titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(tv);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                GrowthInputActivity.this.setResult(RESULT_CANCELED);
                finish();
                hideKeyboard(heightEdit);
            }
        });

        tv = (TextView)titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(tv);
        // Save validates the trimmed texts, converts them to scaled integers, then updates the
        // loaded record or adds a new one. Any failed check shows a prompt dialog and returns
        // without sending anything.
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                String heightStr = heightEdit.getText().toString().trim();
                String weightStr = weightEdit.getText().toString().trim();
                String headWidthStr = headWidthEdit.getText().toString().trim();

                boolean heightNull = TextUtils.isEmpty(heightStr);
                boolean weightNull = TextUtils.isEmpty(weightStr);
                boolean headNull = TextUtils.isEmpty(headWidthStr);

                // At least one field must be filled. The head field only counts while its row is
                // shown.
                if (isHwidthVisible()) {
                    if (heightNull && weightNull && headNull) {
                        BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_height_or_weight_or_hwidth),
                                R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                        return;
                    }
                } else {
                    if (heightNull && weightNull) {
                        BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_height_or_weight),
                                R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                        return;
                    }
                }

                // Half a unit of the last kept digit is added so the later (int) cast rounds to
                // one decimal: "75.46" becomes 75.51, then 755.1, stored as 755. The 30 to 220
                // check applies to this shifted value. Unparseable text lands in the catch and
                // gets the same prompt as an out-of-range value.
                if (!heightNull) {
                    try {
                        height = Float.valueOf(heightStr) + 0.05F;
                        if (height < 30.0F || height > 220.0F) {
                            BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                    getResources().getString(R.string.growth_pls_input_height_correctly),
                                    R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                            return;
                        }
                    } catch (Exception e) {
                        BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_height_correctly),
                                R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                        return;
                    }
                } else {
                    height = 0;
                }
                // Same scheme with three decimals: "3.2" becomes 3.2005, times 1000 is 3200.5,
                // stored as 3200. The accepted range is 0.5 to 150.
                if (!weightNull) {
                    try {
                        weight = Float.valueOf(weightStr) + 0.0005F;
                        if (weight < 0.5 || weight > 150.0F) {
                            BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                    getResources().getString(R.string.growth_pls_input_weight_correctly),
                                    R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                            return;
                        }
                    } catch (Exception e) {
                        BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_weight_correctly),
                                R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                        return;
                    }
                } else {
                    weight = 0;
                }

                // Head is read only while its row is visible, otherwise it is set to 0. The
                // accepted range after the 0.05 shift is 20 to 70.
                if (isHwidthVisible() && !headNull) {
                    try {
                        headWidth = Float.valueOf(headWidthStr) + 0.05F;
                        if (headWidth < 20.0F || headWidth > 70.0F) {
                            BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                    getResources().getString(R.string.growth_pls_input_hwidth_correctly),
                                    R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                            return;
                        }
                    } catch (Exception e) {
                        BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt),
                                getResources().getString(R.string.growth_pls_input_hwidth_correctly),
                                R.layout.bt_custom_hdialog, false,getResources().getString(R.string.str_ok),null ,null);
                        return;
                    }
                } else {
                    // Empty fields are saved as 0, so a value erased in edit mode replaces the
                    // stored one with 0.
                    headWidth = 0;
                }
                // Edit mode mutates the decoded record in place, including its record time, and
                // sends it without a request id; the reply arrives on /growth/update.
                if (!isAdd && null != growthData) {
                    growthData.setHeight((int)(height * 10));
                    growthData.setWeight((int)(weight * 1000));
                    growthData.setHead((int)(headWidth * 10));
                    growthData.setRecordTime(recordDate);
                    BTEngine.singleton().getGrowthMgr().updateGrowth(growthData);
                    showWaitDialog();
                } else {
                    // A new record carries the baby's BID, and the returned request id is kept so
                    // the /growth/add receiver can match its reply. While requestId is nonzero,
                    // repeated taps build the object but send nothing and show no wait dialog.
                    GrowthData growth = new GrowthData();
                    growth.setHeight((int)(height * 10));
                    growth.setWeight((int)(weight * 1000));
                    growth.setHead((int)(headWidth * 10));
                    growth.setRecordTime(recordDate);
                    growth.setBid(baby.getBID());
                    if (requestId == 0) {
                        requestId = BTEngine.singleton().getGrowthMgr().addGrowth(growth);
                        showWaitDialog();
                    }
                }

                // Runs even when nothing was sent because an add was already pending.
                hideKeyboard(heightEdit);
            }
        });

        // Delete is hidden for new records; in edit mode it asks for confirmation first.
        View deleteView = findViewById(R.id.ll_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        if (isAdd) {
            deleteView.setVisibility(View.GONE);
        }
        // The head row is hidden only when GrowthCurvesView.getBabyAgeMonth reports more than 72
        // months and there is no head value. An existing head value keeps the row visible so it
        // can still be edited.
        if (GrowthCurvesView.getBabyAgeMonth(babyId)  > 72 && headWidth <= 0) {
            setHwidthVisible(false);
        }
        // Built now so the date field's touch listener finds it; showDatePicker does nothing while
        // the picker is null.
        initDatePicker();
        // Asks for the soft keyboard to be shown on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Shows or hides the head row and its divider together. Each view changes only when its state
     * differs, and hiding uses GONE so the layout closes the gap.
     */
    private void setHwidthVisible(boolean visible) {
        if (hwidthView != null) {
            if (visible) {
                if (hwidthView.getVisibility() == View.INVISIBLE ||
                        hwidthView.getVisibility() == View.GONE) {
                    hwidthView.setVisibility(View.VISIBLE);
                }
            } else {
                if (hwidthView.getVisibility() == View.VISIBLE) {
                    hwidthView.setVisibility(View.GONE);
                }
            }
        }
        if (hwidthLineView != null) {
            if (visible) {
                if (hwidthLineView.getVisibility() == View.INVISIBLE ||
                        hwidthLineView.getVisibility() == View.GONE) {
                    hwidthLineView.setVisibility(View.VISIBLE);
                }
            } else {
                if (hwidthLineView.getVisibility() == View.VISIBLE) {
                    hwidthLineView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True only when the row exists and is VISIBLE; save uses this to decide whether the head
     * field counts and is read.
     */
    private boolean isHwidthVisible() {
        return hwidthView != null && hwidthView.getVisibility() == View.VISIBLE;
    }

    /**
     * Creates the picker once and keeps it for the life of the activity; releaseDatePicker frees
     * it in onDestroy.
     */
    private void initDatePicker() {
        if (datePicker == null) {
            datePicker = new BTDatePickerDialog(GrowthInputActivity.this,
                    true, 0, System.currentTimeMillis());
        }
    }

    /**
     * Seeds the picker from recordDate, passing Calendar.MONTH plus one, and installs a fresh
     * listener each time it opens.
     */
    private void showDatePicker() {
        if (datePicker != null) {
            hideKeyboard(dateEdit);
            Calendar cal = Calendar.getInstance();
            cal.setTime(recordDate);
            datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                    // Today, the birthday and the picked date all pass through
                    // DateUtils.getCustomTimeInMillis with zero time fields. The range test below
                    // then compares the pick against those bounds inclusively.
                    Date currDate = new Date(DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0));
                    Date birth = new Date(DateUtils.getCustomTimeInMillis(baby.getBirthday(), 0, 0, 0, 0));
                    Date selectDate = null;
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, monthOfYear, dayOfMonth);
                    Date theDate = new Date(DateUtils.getCustomTimeInMillis(cal.getTime(), 0, 0, 0, 0));
                    // Inside the range the picked Calendar time is kept. It includes the current
                    // clock time, because Calendar.getInstance starts from now and cal.set
                    // replaces only year, month and day.
                    if (theDate.compareTo(birth) >= 0 && theDate.compareTo(currDate) <= 0) {
                        selectDate = cal.getTime();
                    } else {
                        // a date on the birthday itself keeps the exact birth time
                        cal.setTime(birth);
                        // Calendar.set with year, month and date leaves the time of day unchanged,
                        // so caldate keeps the birth timestamp. It is compared with theDate in
                        // whole seconds.
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                        Date caldate = cal.getTime();
                        if (caldate.getTime()/1000 == theDate.getTime()/1000) {
                            selectDate = baby.getBirthday();
                        }
                    }
                    // A pick outside the range that does not match the birthday leaves recordDate
                    // unchanged and only shows a tip.
                    if (selectDate == null) {
                        CommonUI.showTipInfo(GrowthInputActivity.this, R.string.growth_input_datepicker_error);
                        return;
                    }

                    // Only stored here; the chosen date takes effect on the next save.
                    recordDate = selectDate;
                    SimpleDateFormat sdf = new SimpleDateFormat(CommonUI.getDataFormat(GrowthInputActivity.this));
                    dateEdit.setText(sdf.format(recordDate));
                }
            });
            datePicker.show();
        }
    }
    /**
     * The back key is handled on release and routed to onBackPressed; other keys return false
     * without reaching super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the picker after the base teardown.
        releaseDatePicker();
    }

    private void releaseDatePicker() {
        if (datePicker != null) {
            datePicker.destory();
        }
    }

    /**
     * Back always cancels and drops unsaved input.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void confirmDelete() {
        // This local shadows the actId field and comes from the loaded record, not from any server
        // reply; it is used only to build the prompt text.
        long actId = 0;
        if (growthData != null && growthData.getActid() != null) {
            actId = growthData.getActid();
        }
        String msg = CommonUI.getDeleteActPrompt(this, baby, actId, 0);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt),
                msg,
                R.layout.bt_custom_hdialog, true,getResources().getString(R.string.str_ok), getResources().getString(R.string.str_cancel),new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Only a loaded record can be removed; in add mode growthData is null and
                        // the button is hidden.
                        if (growthData != null) {
                            showWaitDialog();
                            BTEngine.singleton().getGrowthMgr().removeGrowth(growthData);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    /**
     * The receivers form a two-stage flow. A successful add, update or delete sets a flag and asks
     * BabyMgr to refresh the baby, and the /baby/info/get reply then closes the screen. Failures
     * hide the wait dialog and show an error unless paused.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/growth/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Add replies are matched by request id, so a message with no id or another id is
                // ignored. A matching reply clears requestId, which lets save send again after a
                // failure.
                int tmpRequestId = message.getData().getInt("requestId", 0);
                if (tmpRequestId == 0 || tmpRequestId != requestId) {
                    return;
                }
                requestId = 0;
                if (isMessageOK(message)) {
                    added = true;
                    BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
                } else {
                    hideWaitDialog();
                    if (!paused) {
                        // Network errors are shown by their arg1 code; other failures use the text
                        // from getErrorInfo.
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(GrowthInputActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(GrowthInputActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // Update replies are not matched by request id. Any successful /growth/update sets updated
        // when a record is loaded, and takes the activity id from the GrowthDataRes when the
        // response carries one.
        registerMessageReceiver("/growth/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    if (growthData != null) {
                        updated = true;
                    }
                    GrowthDataRes res = (GrowthDataRes)message.obj;
                    if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                        actId = res.getActivity().getActid();
                    }
                    BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
                } else {
                    hideWaitDialog();
                    if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(message.arg1)) {
                            CommonUI.showError(GrowthInputActivity.this, message.arg1);
                        } else {
                            CommonUI.showError(GrowthInputActivity.this, getErrorInfo(message));
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // A failed delete while paused only hides the dialog. Unlike the other receivers,
                // a delete failure always shows the arg1 code rather than getErrorInfo text.
                if (paused && !isMessageOK(message)) {
                    hideWaitDialog();
                    return;
                }
                if (isMessageOK(message)) {
                    if (growthData != null) {
                        deleted = true;
                    }
                    GrowthDataRes res = (GrowthDataRes)message.obj;
                    if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                        actId = res.getActivity().getActid();
                    }
                    BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
                } else {
                    hideWaitDialog();
                    if (!paused) {
                        CommonUI.showError(GrowthInputActivity.this, message.arg1);
                    }
                }
            }
        });
        // Any baby info reply received while registered ends the screen with RESULT_OK and
        // "growth_data_changed", whichever request triggered it.
        registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("growth_data_changed", true);
                // && binds tighter than ||, so this reads as (deleted or updated, with a loaded
                // record) or added. Deleted takes precedence over updated, and only those two
                // carry actId; a successful add yields "added" without "actId".
                if ((deleted || updated) && growthData != null || added) {
                    if (deleted) {
                        intent.putExtra("deleted", true);
                        intent.putExtra("actId", actId);
                    } else if (updated) {
                        intent.putExtra("updated", true);
                        intent.putExtra("actId", actId);
                    } else {
                        intent.putExtra("added", true);
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as in the background so receivers skip error popups, and hides the
        // keyboard.
        paused = true;
        hideKeyboard(heightEdit);
    }

    /**
     * Writes the floats back as scaled integers for GrowthMgr's formatters. A small bias before
     * truncation keeps float error from dropping a digit: 75.5 gives 75.51 times 10, 755.1, so 755
     * and not 754. Zero or negative values clear the field, and the cursor moves to the end of any
     * text set.
     */
    private void fillEditTexts() {
        if (heightEdit != null) {
            if (height > 0) {
                String str = GrowthMgr.height2String((int)((height + 0.01F) * 10));
                heightEdit.setText(str);
                heightEdit.setSelection(str.length());
            } else {
                heightEdit.setText(null);
            }
        }
        if (weightEdit != null) {
            if (weight > 0) {
                // Weight uses a 0.0001 bias and a factor of 1000, so 3.25 gives 3250.1 and then
                // 3250. The head value below reuses height2String.
                String str = GrowthMgr.weight2String((int)((weight + 0.0001F) * 1000));
                weightEdit.setText(str);
                weightEdit.setSelection(str.length());
            } else {
                weightEdit.setText(null);
            }
        }
        if (headWidthEdit != null) {
            if (headWidth > 0) {
                String str = GrowthMgr.height2String((int)((headWidth + 0.01F) * 10));
                headWidthEdit.setText(str);
                headWidthEdit.setSelection(str.length());
            } else {
                headWidthEdit.setText(null);
            }
        }
    }

    @Override
    public void showWaitDialog() {
        // The same adding text is shown while waiting for an add, update or delete.
        showBTWaittingDialog(getString(R.string.growth_adding_growth), false);
    }

    private void hideKeyboard(View view) {
        KeyBoardUtils.hideSoftKeyBoard(this, view);
    }

    @Override
    public String getPageName() {
        // The same page name is reported in add and edit mode.
        return "Add_Growth";
    }

}
