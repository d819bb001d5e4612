/*
 * Lets the user add or edit one pregnancy weight entry for a baby, in one of two modes: a dated
 * current-weight entry (type 0) or a pre-pregnancy entry holding height and weight (type 1, the
 * BMI mode). initIntent fixes the mode and prefilled values from the launch intent, and
 * initViewsV1 arranges the form for that mode. saveRecord and deleteWeight validate input and send
 * add, update or status requests through the pregnant manager, keeping each request id. The
 * registered message receivers accept only responses carrying the kept id, chain a second add in
 * BMI add mode, and hand the saved record back to the caller through setResult before leaving.
 */
package com.dw.btime.bpgnt;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PgntWeightAddRecordActivity extends BaseActivity {
    private View deleteView;
    private MonitorEditText dateEdit;
    private MonitorEditText weightEdit;
    private MonitorEditText heightEdit;
    private MonitorEditText prePgntWeightEdit;
    private RelativeLayout afterPgntContainer;
    private LinearLayout prePgntContainer;
    /**
     * Baby whose records are edited; read from the "bid" extra and sent with every request.
     */
    private long babyId;
    /**
     * Current weight in thousandths of the typed number (typed 62.5 gives 62500), filled by
     * validateWeight or from the edited record.
     */
    private int weight;
    /**
     * Set only by a back key-down seen by this screen, so onKeyUp closes only on a complete press
     * that started here.
     */
    private boolean backPressed;
    private boolean isEdit;
    private RelativeLayout weightContainer;
    private RelativeLayout dateContainer;
    private View lineView;
    /**
     * Built lazily on the first showDatePicker call and reused afterwards.
     */
    private BTDatePickerDialog datePickerDialog;
    private BabyData baby;
    /**
     * Height in tenths of the typed number (typed 165 gives 1650), filled by validateHeight or
     * from the edited record.
     */
    private int height;
    private boolean isBmi;
    private int prePgntWeight;
    /**
     * Id of the outstanding add or update request; 0 when none, and responses with another id are
     * ignored.
     */
    private int pendingRequestId;
    private PregnantWeight originalWeight;
    private long weightId;
    private SimpleDateFormat dateFormat;
    private Date recordDate;
    /**
     * True only between sending the pre-pregnancy add in BMI add mode and receiving its response,
     * which then triggers the second add.
     */
    private boolean addingWeight;
    /**
     * Kept apart from pendingRequestId so a delete response is matched independently of save
     * responses.
     */
    private int statusRequestId = 0;
    @Override
    public void initIntent(Intent intent) {
        // A zero id means no baby was passed, so the screen is closed.
        babyId = intent.getLongExtra("bid", 0);
        if(babyId == 0){
            finish();
        }
        baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        if(baby == null){
            finish();
        }
        // Edit intents from buildEditPgntWeightIntent carry no BMI flag; in edit mode the record's
        // own type decides the mode below.
        isEdit = intent.getBooleanExtra("is_edit", false);
        isBmi = intent.getBooleanExtra("pgnt_weight_is_BMI", false);
        if(isEdit){
            originalWeight = (PregnantWeight) intent.getSerializableExtra("pgnt_weight_data_body");
            if(originalWeight != null){
                // Type 1 is the pre-pregnancy entry, whose weight field holds the pre-pregnancy
                // weight next to a height; any other type, including null, is handled as a dated
                // current-weight entry.
                int type = originalWeight.getType() == null ? 0 : originalWeight.getType();
                if(type == 1) {
                    isBmi = true;
                    height = originalWeight.getHeight() == null ? 0 : originalWeight.getHeight();
                    prePgntWeight = originalWeight.getWeight() == null ? 0 : originalWeight.getWeight();
                }else {
                    weight = originalWeight.getWeight() == null ? 0 : originalWeight.getWeight();
                    isBmi = false;
                }
            // The record id is needed for update and delete requests; a missing record time falls
            // back to now.
            weightId = originalWeight.getWid() == null ? 0 : originalWeight.getWid();
            recordDate = originalWeight.getRecordTime() == null ? new Date() : originalWeight.getRecordTime();
            }else {
                finish();
            }
        }
        // Add mode starts with today as the record date, which the date field shows at first.
        if(recordDate == null){
            recordDate = new Date();
        }
    }

    @Override
    public void initViewsV1() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView leftTool = (TextView) titleBar.setLeftTool(5);
        BTViewUtils.setTitleBarLeftBg(leftTool);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
               onBackPressed();
            }
        });
        TextView rightTool = (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(rightTool);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                PgntWeightAddRecordActivity.this.saveRecord();
            }
        });
        deleteView = findViewById(R.id.tv_delete);
        // Delete is offered only when editing a current-weight (non-BMI) record that the signed-in
        // user created, or when Utils.getBabyRight returns 1 for this baby.
        if(isEdit&&!isBmi&&originalWeight!= null&&((originalWeight.getUid() != null && originalWeight.getUid() == BTEngine.singleton().getUserMgr().getUID())||Utils.getBabyRight(baby) == 1)) {
            BTViewUtils.setViewVisible(deleteView);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWeight();
            }
        });
        dateEdit = (MonitorEditText) findViewById(R.id.et_date);
        weightEdit = (MonitorEditText) findViewById(R.id.et_weight);
        heightEdit = (MonitorEditText) findViewById(R.id.et_pre_pgnt_height);
        prePgntWeightEdit = (MonitorEditText) findViewById(R.id.et_pre_pgnt_weight);
        afterPgntContainer = (RelativeLayout) findViewById(R.id.rl_after_pgnt_container);
        prePgntContainer = (LinearLayout) findViewById(R.id.ll_pre_pgnt_container);
        dateContainer = (RelativeLayout) findViewById(R.id.current_date_container);
        weightContainer = (RelativeLayout) findViewById(R.id.rl_weight_container);
        lineView = findViewById(R.id.iv_line);
        // Pattern from CommonUI, used for every date written into dateEdit.
        dateFormat = new SimpleDateFormat(CommonUI.getDataFormat(this));
        // Layout params are read once, changed per mode below and written back together at the
        // end; a null params object leaves that view where it was inflated.
        RelativeLayout.LayoutParams weightContainerLp = (RelativeLayout.LayoutParams)weightContainer.getLayoutParams();
        RelativeLayout.LayoutParams dateContainerLp = (RelativeLayout.LayoutParams)dateContainer.getLayoutParams();
        RelativeLayout.LayoutParams lineViewLp = (RelativeLayout.LayoutParams)lineView.getLayoutParams();
        // BMI edit shows only the height and pre-pregnancy weight fields, since type 1 records are
        // saved without a date.
        if (isBmi) {
            if (isEdit) {
                titleBar.setTitle(R.string.pgnt_weight_and_height_edit);
                BTViewUtils.setViewVisible(prePgntContainer);
                BTViewUtils.setViewGone(afterPgntContainer);
                prePgntContainer.setPadding(0, 0, 0, 0);
                // Stored integers are turned back into display text by GrowthMgr, and the cursor
                // is placed at the end of the text.
                if(height > 0) {
                    String height = GrowthMgr.height2String(this.height);
                    heightEdit.setText(height);
                    heightEdit.setSelection(height.length());
                }
                if(prePgntWeight > 0) {
                    String pre = GrowthMgr.weight2String(this.prePgntWeight);
                    prePgntWeightEdit.setText(pre);
                    prePgntWeightEdit.setSelection(pre.length());
                }
            }else {
                // BMI add shows both groups; inside the current-weight group the date row sits at
                // the top and the weight row below it.
                titleBar.setTitle(R.string.pgnt_weight_add_record_title);
                BTViewUtils.setViewVisible(prePgntContainer);
                BTViewUtils.setViewVisible(afterPgntContainer);
                // The weight row is pushed down by one item height plus one pixel, leaving room
                // for the divider line placed at exactly one item height.
                if (weightContainerLp != null) {
                    weightContainerLp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height) + 1;
                }
                if (dateContainerLp != null) {
                    dateContainerLp.topMargin = 0;
                }
                if (lineViewLp != null) {
                    lineViewLp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height);
                }
                // The keyboard offers Next on the weight field because more fields remain to fill
                // in this mode.
                weightEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                if (recordDate != null) {
                    dateEdit.setText(dateFormat.format(recordDate));
                }
            }
        }else {
            // Plain weight mode shows only the current-weight group, with the weight row on top
            // and the date row one item height plus one pixel below it.
            if (isEdit) {
                titleBar.setTitle(R.string.pgnt_weight_record_weight_of_pgnt_edit);
                if (weight > 0) {
                    String w = GrowthMgr.weight2String(weight);
                    weightEdit.setText(w);
                    weightEdit.setSelection(w.length());
                }
            }else {
                titleBar.setTitle(R.string.pgnt_weight_record_weight_of_pgnt);
            }
            BTViewUtils.setViewGone(prePgntContainer);
            BTViewUtils.setViewVisible(afterPgntContainer);
            if (weightContainerLp != null) {
                weightContainerLp.topMargin = 0;
            }
            if (dateContainerLp != null) {
                dateContainerLp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height) + 1;
            }
            if (lineViewLp != null) {
                lineViewLp.topMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_weight_edit_item_height);
            }
            if (recordDate != null) {
                dateEdit.setText(dateFormat.format(recordDate));
            }
        }
        if (weightContainerLp != null) {
            weightContainer.setLayoutParams(weightContainerLp);
        }
        if (dateContainerLp != null) {
            dateContainer.setLayoutParams(dateContainerLp);
        }
        if (lineViewLp != null) {
            lineView.setLayoutParams(lineViewLp);
        }
        // No input type means typing never changes the date; the field acts only as a trigger for
        // the picker.
        dateEdit.setInputType(InputType.TYPE_NULL);
        dateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens on finger up, and returning false lets the field still handle
                // the touch normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                return false;
            }
        });
        // Asks for the soft keyboard to be shown when the screen opens, so a number field can be
        // typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void initDataV1() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any of the four fields may hold focus, so the keyboard is hidden from each before the
        // screen is paused.
        hideKeyboard(dateEdit);
        hideKeyboard(heightEdit);
        hideKeyboard(prePgntWeightEdit);
        hideKeyboard(weightEdit);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Response to requestWeightUpdate from saveRecord in either edit mode.
        registerMessageReceiver("/pregnant/weight/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // A response whose id is not the pending one belongs to another request and is
                // dropped; clearing the id afterwards stops a repeated delivery being handled
                // twice.
                int requestId = msg.getData().getInt("requestId", 0);
                if(pendingRequestId != requestId){
                    return;
                }
                pendingRequestId = 0;
                if (PgntWeightAddRecordActivity.isMessageOK(msg) ) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes)msg.obj;
                        // 0 stands for no linked activity when the response carries none.
                        long actId = res.getActivity() != null && res.getActivity().getActid() != null
                                ? res.getActivity().getActid() : 0;
                        PregnantWeight pw = res.getWeight();
                        returnUpdateResult(pw, actId);
                    }
                }else {
                    // The server's error text is shown when present, otherwise CommonUI.showError
                    // is given the error code in arg1.
                    String error = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Handles both adds in BMI add mode as well as the single add in plain weight mode.
        registerMessageReceiver("/pregnant/weight/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if(pendingRequestId != requestId){
                    return;
                }
                pendingRequestId = 0;
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes)msg.obj;
                        PregnantWeight pw = res.getWeight();
                        // Pre-pregnancy record saved; now add the current weight record
                        if(!isEdit && isBmi && addingWeight && pw != null&& pw.getType() != null&& pw.getType() == 1) {
                            addingWeight = false;
                            if (recordDate == null) {
                                CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_record_date_tip, 0);
                                hideBTWaittingDialog();
                                return;
                            }
                            // The weight was validated in saveRecord; it is checked again against
                            // the same 30000 to 150000 range before the second request goes out.
                            if (!(weight != 0 && weight >= 30000 && weight <= 150000)) {
                                CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_record_right_weight_tip, 0);
                                hideBTWaittingDialog();
                                return;
                            }
                            PregnantWeight pregnantWeight = new PregnantWeight();
                            pregnantWeight.setBid(babyId);
                            pregnantWeight.setWeight(weight);
                            pregnantWeight.setRecordTime(recordDate);
                            pregnantWeight.setType(0);
                            showBTWaittingDialog();
                            // The new id replaces the pending one so this receiver accepts the
                            // second response; addingWeight is already false, so that response
                            // takes the else branch and returns the result.
                            pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightAdd(pregnantWeight);
                        }else {
                            hideBTWaittingDialog();
                            long actId = res.getActivity() != null && res.getActivity().getActid() != null
                                    ? res.getActivity().getActid() : 0;
                            returnAddResult(pw, actId);
                        }
                    }else {
                        hideBTWaittingDialog();
                    }
                } else {
                    hideBTWaittingDialog();
                    // Clearing the flag on failure stops a later add response from starting the
                    // chained second add.
                    addingWeight = false;
                    String error = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
        // Response to the delete request sent by deleteWeight.
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if(statusRequestId != requestId){
                    return;
                }
                statusRequestId = 0;
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes)msg.obj;
                        // Only a returned record with status 1 confirms the delete; any other
                        // answer shows the delete-failed tip and keeps the screen open.
                        if(res.getWeight() != null && res.getWeight().getStatus() != null && res.getWeight().getStatus() == 1){
                            // Unlike the other handlers, a missing activity id is reported as -1
                            // here.
                            long actId = -1;
                            if(res.getActivity() != null && res.getActivity().getActid() != null){
                                actId = res.getActivity().getActid();
                            }
                            returnUpdateResult(res.getWeight(), actId);
                        }else {
                            CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.str_delete_failed, 0);
                        }
                    }
                }else {
                    String error = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(PgntWeightAddRecordActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * The confirmation prompt comes from CommonUI.getDeleteActPrompt using the record's activity
     * id, or 0 when it has none.
     */
    private void deleteWeight() {
        long actId = originalWeight != null && originalWeight.getActid() != null ? originalWeight.getActid() : 0;
        String prompt = CommonUI.getDeleteActPrompt(this, baby, actId, 0);
        BTDialog.showCommonDialog(this, getResources().getString(R.string.str_prompt), prompt,
                R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        // Marks the record with status 1 rather than removing it; the answer
                        // arrives on "/pregnant/weight/status/update".
                        statusRequestId = BTEngine.singleton().getPregnantMgr()
                                .requestWeightStatusUpdate(
                                        babyId, weightId, 1);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }
        );
    }

    /**
     * Sets the add result, with a "pgnt_weight_add" flag, the activity id and the saved record, or
     * a bare RESULT_OK when no record came back, and only then calls onBackPressed so the result
     * is in place before the screen goes.
     */
    private void returnAddResult(PregnantWeight pregnantWeight, long actId) {
        if(pregnantWeight != null){
            Intent intent = new Intent();
            intent.putExtra("pgnt_weight_add", true);
            intent.putExtra("actId", actId);
            intent.putExtra("pgnt_weight_data_body", pregnantWeight);
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * Same as returnAddResult but flagged "pgnt_weight_update"; also used after a confirmed delete
     * to return the record with its new status.
     */
    private void returnUpdateResult(PregnantWeight pregnantWeight, long actId) {
        if(pregnantWeight != null){
            Intent intent = new Intent();
            intent.putExtra("pgnt_weight_update", true);
            intent.putExtra("actId", actId);
            intent.putExtra("pgnt_weight_data_body", pregnantWeight);
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }

    /**
     * The validators store the parsed numbers in weight, height and prePgntWeight as a side
     * effect, so they must run before the request objects below read those fields.
     */
    private void saveRecord() {
        String heightStr = heightEdit.getText().toString().trim();
        String prePgntWeightStr = prePgntWeightEdit.getText().toString().trim();
        String weightStr = weightEdit.getText().toString().trim();
        // Reset on every save so a flag left from an earlier attempt cannot chain a second add.
        addingWeight = false;
        if (isBmi) {
            // Editing a pre-pregnancy record sends only height and weight with the record id; no
            // date is included.
            if (isEdit) {
                if (!validateHeight(heightStr)
                        || !validatePrePgntWeight(prePgntWeightStr)) {
                    return;
                }
                PregnantWeight pw = new PregnantWeight();
                pw.setBid(babyId);
                pw.setWeight(prePgntWeight);
                pw.setHeight(height);
                pw.setWid(weightId);
                pw.setType(1);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightUpdate(pw);
            }else{
                // Checks run in this order and the first failure stops the save, so only one tip
                // is shown at a time.
                if(!isRecordDateValid()) {
                    return;
                }
                if(!validateWeight(weightStr)) {
                    return;
                }
                if(!validateHeight(heightStr)) {
                    return;
                }
                if(!validatePrePgntWeight(prePgntWeightStr)) {
                    return;
                }
                // BMI add is two requests: the type 1 pre-pregnancy record goes first, and the add
                // receiver sends the type 0 current weight after it succeeds.
                addingWeight = true;
                PregnantWeight pregnantWeight = new PregnantWeight();
                pregnantWeight.setBid(babyId);
                pregnantWeight.setWeight(prePgntWeight);
                pregnantWeight.setHeight(height);
                pregnantWeight.setType(1);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightAdd(pregnantWeight);
            }
        }else {
            // Plain weight mode needs a valid date and weight; editing sends the record id with
            // the new values, while adding omits it.
            if(!isRecordDateValid()){
                return;
            }
            if(!validateWeight(weightStr)){
                return;
            }
            if(isEdit){
                PregnantWeight pregnantWeight = new PregnantWeight();
                pregnantWeight.setBid(babyId);
                pregnantWeight.setWid(weightId);
                pregnantWeight.setWeight(weight);
                pregnantWeight.setRecordTime(recordDate);
                pregnantWeight.setType(0);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightUpdate(pregnantWeight);
            } else {
                PregnantWeight pregnantWeight = new PregnantWeight();
                pregnantWeight.setBid(babyId);
                pregnantWeight.setWeight(weight);
                pregnantWeight.setRecordTime(recordDate);
                pregnantWeight.setType(0);
                showBTWaittingDialog();
                pendingRequestId = BTEngine.singleton().getPregnantMgr().requestWeightAdd(pregnantWeight);
            }
        }
    }

    /**
     * Typed centimetres become tenths: "165" gives (165 + 0.01) * 10 = 1650.1, truncated to 1650.
     * The small addition keeps a value whose float form sits just below the typed decimal from
     * being cut one unit low.
     */
    private boolean validateHeight(String heightStr) {
        if(TextUtils.isEmpty(heightStr)){
            CommonUI.showTipInfo(this, R.string.pgnt_weight_pre_record_height_tip, 0);
            return false;
        }
        try {
            height = (int) ((Float.valueOf(heightStr) + 0.01f) * 10);
        } catch (NumberFormatException e) {
            CommonUI.showTipInfo(this, R.string.pgnt_weight_pre_record_right_height_tip, 0);
            return false;
        }
        // Accepted range is 500 to 3000 tenths, which is 50 to 300 as typed; text that does not
        // parse shows the same tip.
        if(height == 0 || height < 500 || height > 3000){
            CommonUI.showTipInfo(this, R.string.pgnt_weight_pre_record_right_height_tip, 0);
            return false;
        }
        return true;
    }

    /**
     * Like validateWeight, but writes prePgntWeight and shows the pre-pregnancy tips: "55.2" gives
     * (55.2 + 0.0001) * 1000, truncated to 55200, which lies inside the allowed 30000 to 150000
     * range.
     */
    private boolean validatePrePgntWeight(String weightStr) {
        if(TextUtils.isEmpty(weightStr)){
            CommonUI.showTipInfo(this, R.string.pgnt_weight_pre_record_weight_tip, 0);
            return false;
        }
        try {
            prePgntWeight = (int) ((Float.valueOf(weightStr) + 0.0001f) * 1000);
        } catch (NumberFormatException e) {
            CommonUI.showTipInfo(this, R.string.pgnt_weight_pre_record_right_weight_tip, 0);
            return false;
        }
        if(!(prePgntWeight != 0 && prePgntWeight >= 30000 && prePgntWeight <= 150000)){
            CommonUI.showTipInfo(this, R.string.pgnt_weight_pre_record_right_weight_tip, 0);
            return false;
        }
        return true;
    }

    /**
     * Writes weight in thousandths: "62.5" gives (62.5 + 0.0001) * 1000 = 62500.1, truncated to
     * 62500; values outside 30000 to 150000, that is 30 to 150 as typed, are refused.
     */
    private boolean validateWeight(String weightStr) {
        if(TextUtils.isEmpty(weightStr)){
            CommonUI.showTipInfo(this, R.string.pgnt_weight_record_weight_tip, 0);
            return false;
        }
        try {
            weight = (int) ((Float.valueOf(weightStr) + 0.0001f) * 1000);
        } catch (NumberFormatException e) {
            CommonUI.showTipInfo(this, R.string.pgnt_weight_record_right_weight_tip, 0);
            return false;
        }
        if(!(weight != 0 && weight >= 30000 && weight <= 150000)){
            CommonUI.showTipInfo(this, R.string.pgnt_weight_record_right_weight_tip, 0);
            return false;
        }
        return true;
    }

    /**
     * Only a null date or the epoch start counts as invalid; no tip is shown from here.
     */
    private boolean isRecordDateValid() {
        if (recordDate == null || recordDate.getTime() == 0) {
            return false;
        }
        return true;
    }

    /**
     * The picker range runs from the pregnancy start, computed from the baby's expected due date,
     * up to now; without a baby or a due date no picker is built and nothing opens.
     */
    private void showDatePicker() {
        hideKeyboard(dateEdit);
        if(datePickerDialog == null) {
            if(baby == null){
                baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            }
            if (baby == null)
                return;
            Date edcTime = baby.getEdcTime();
            if (edcTime == null)
                return;
            long datOriginalTimeMillis = edcTime.getTime();
            // 40 weeks in milliseconds: 40 * 7 * 24 * 3600 = 24192000 still fits an int, and the
            // 1000L multiplier turns the product into a long, 24192000000 ms, which is 280 days.
            long weeks40ForTimeMillis = 40*7*24*3600*1000L;
            long timeMills = datOriginalTimeMillis - weeks40ForTimeMillis;
            // A due date less than 280 days after the epoch gives no start, so the picker stays
            // unbuilt.
            if (timeMills > 0) {
                Date originalDate = new Date(timeMills);
                // The start is normalised with DateUtils.getCustomTimeInMillis with all time
                // fields set to 0, so the first allowed day is included whole.
                long time = DateUtils.getCustomTimeInMillis(originalDate, 0, 0, 0, 0);
                originalDate = new Date(time);
                Calendar start = Calendar.getInstance();
                start.clear();
                start.setTime(originalDate);
                datePickerDialog = new BTDatePickerDialog(this, true, start.getTimeInMillis(), System.currentTimeMillis());
            }
        }
        if(datePickerDialog == null){
            return;
        }
        if (recordDate == null) {
            recordDate = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(recordDate);
        // Calendar.MONTH counts from 0, so 1 is added before the date is passed to setDate.
        datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // The listener is set again on each show; the pregnancy start is recomputed here the same
        // way as above.
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int day) {
                if (baby == null)
                    baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                if (baby == null)
                    return;
                Date edcTime = baby.getEdcTime();
                if (edcTime == null)
                    return;
                long datOriginalTimeMillis = edcTime.getTime();
                long weeks40ForTimeMillis = 40 * 7 * 24 * 3600 * 1000L;
                long timeMills = datOriginalTimeMillis - weeks40ForTimeMillis;
                Date parentDat = null;
                if (timeMills > 0) {
                    Date originalDate = new Date(timeMills);
                    long time = DateUtils.getCustomTimeInMillis(originalDate, 0, 0, 0, 0);
                    originalDate = new Date(time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    Date datPicker = calendar.getTime();
                    // The picked day is normalised the same way before comparing, so a pick on the
                    // start day is not lost to its time of day.
                    Date datCompare = new Date(DateUtils.getCustomTimeInMillis(datPicker, 0, 0, 0, 0));
                    // Accepted when the picked day lies between the pregnancy start and the due
                    // date, both ends included; otherwise a tip is shown and the previous date is
                    // kept.
                    if (datCompare.compareTo(originalDate) >= 0 && datCompare.compareTo(edcTime) <= 0) {
                        parentDat = datPicker;
                    }
                    if(parentDat == null){
                        CommonUI.showTipInfo(PgntWeightAddRecordActivity.this, R.string.pgnt_weight_time_out_of_range, 0);
                        return;
                    }
                    // Keeps the picked date itself rather than the normalised one, and shows it in
                    // the date field.
                    recordDate = parentDat;
                    dateEdit.setText(dateFormat.format(recordDate));
                }
            }

        });
        datePickerDialog.show();
    }

    private void hideKeyboard(View edit){
        KeyBoardUtils.hideSoftKeyBoard(this, edit);
    }

    /**
     * The back key-down is consumed and only recorded; the screen closes on the matching key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // All four fields release the keyboard before finish(), the same as in onPause.
        if(keyCode == KeyEvent.KEYCODE_BACK && backPressed){
            hideKeyboard(dateEdit);
            hideKeyboard(heightEdit);
            hideKeyboard(prePgntWeightEdit);
            hideKeyboard(weightEdit);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * No BMI flag is passed; initIntent takes the mode from the record's type.
     */
    public static Intent buildEditPgntWeightIntent(Context context, long bid, @NonNull PregnantWeight pregnantWeight){
        Intent weightRecordIntent = new Intent(context, PgntWeightAddRecordActivity.class);
        weightRecordIntent.putExtra("bid", bid);
        weightRecordIntent.putExtra("pgnt_weight_data_body", pregnantWeight);
        weightRecordIntent.putExtra("is_edit", true);
        return weightRecordIntent;
    }

    /**
     * Opens an empty form; isBmi chooses between the two-step pre-pregnancy entry and a plain
     * weight entry.
     */
    public static Intent buildAddPgntWeightIntent(Context context, long bid, boolean isBmi){
        Intent weightRecordIntent = new Intent(context, PgntWeightAddRecordActivity.class);
        weightRecordIntent.putExtra("bid", bid);
        weightRecordIntent.putExtra("pgnt_weight_is_BMI", isBmi);
        weightRecordIntent.putExtra("is_edit", false);
        return weightRecordIntent;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_add_record_add;
    }
}
