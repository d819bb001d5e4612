/*
 * Collects the creating teacher's name, job and, except for kindergarten classes, subject, then
 * sends a new class together with that teacher to LitClassMgr.createLitClass. The class details
 * arrive as intent extras in onCreate. Job and subject are picked on LitClassTypeSelectActivity,
 * and onActivityResult keeps its JSON results in job and subject while showing their readable
 * content. submitTeacher validates the inputs, shows a waiting dialog and fires the request. The
 * "/litclass/class/init" listener then hides the dialog and either returns the new class id with
 * RESULT_OK or shows an error. kindergarten is computed from classType before initViews, which
 * needs it to hide the subject row.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.litclass.api.LitClassInitData;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.bravero.webser.litclass.api.LitClassRes;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class LitClassTeacherInfoActivity extends BaseActivity {
    private TitleBar titleBar;
    private MonitorEditText nameEdit;
    private View jobLayout;
    private MonitorTextView jobText;
    private View subLayout;
    private MonitorTextView subText;
    /**
     * These class fields come from intent extras; classType holds a JSON option object, which
     * isKindergartenClass parses.
     */
    private String classType;
    private String className;
    private String schoolName;
    private String location;
    private String avatar;
    /**
     * job holds the JSON of one selected option and subject the JSON array of selected options,
     * exactly as the select screen returned them. Both go unchanged into the Teacher sent on
     * submit, and either may be null.
     */
    private String job;
    private String subject;
    /**
     * True between onPause and onResume; failure tips from the create request are skipped while it
     * is set.
     */
    private boolean paused;
    /**
     * Set only by a back key-down seen on this screen, so onKeyUp closes the page only for a press
     * that started here.
     */
    private boolean backKeyPressed = false;
    private boolean kindergarten;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classType = getIntent().getStringExtra("lit_class_type");
        className = getIntent().getStringExtra("lit_class_name");
        schoolName = getIntent().getStringExtra("lit_school_name");
        location = getIntent().getStringExtra("lit_location");
        avatar = getIntent().getStringExtra("lit_avatar");
        // Must run before initViews, which reads kindergarten to decide whether the subject row is
        // shown.
        kindergarten = isKindergartenClass();
        setContentView(R.layout.lit_class_teacher_info);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the title bar, the two selector rows and the name field, the
        // keyboard is hidden, focus leaves the field and the touch is consumed, so no other view
        // receives it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(!BTViewUtils.isTouchInView(ev, titleBar) && !BTViewUtils.isTouchInView(ev, jobLayout)
                        && !BTViewUtils.isTouchInView(ev, subLayout) && !BTViewUtils.isTouchInView(ev, nameEdit)) {
                hideKeyboard(nameEdit);
                if(nameEdit != null) {
                    nameEdit.clearFocus();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down is consumed and only recorded; leaving happens on the matching key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            exitPage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_teacher_info);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        // The right tool acts as the create button; its confirm logs "Complete" before submitting.
        Button rightBtn = (Button) titleBar.setRightTool(11);
        rightBtn.setText(R.string.str_lit_class_create);
        titleBar.setOnConfirmListener(new TitleBar.OnConfirmListener() {
            @Override
            public void onConfirm(View v) {
                logAnalytics("Complete", null, null);
                submitTeacher();
            }
        });
        // All three rows reuse one item layout, so title_tv and name_tv are looked up inside each
        // row's own container rather than on the activity.
        View v = findViewById(R.id.lit_class_name);
        MonitorTextView titleTv = (MonitorTextView) v.findViewById(R.id.title_tv);
        nameEdit = (MonitorEditText) v.findViewById(R.id.name_et);
        titleTv.setText(R.string.str_lit_class_teacher_name);
        nameEdit.setHint(R.string.str_lit_class_teacher_name_hint);
        setEditTouchListener(nameEdit);
        addTextLimitWatcher(nameEdit);
        jobLayout = findViewById(R.id.lit_class_job);
        jobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJobSelect();
            }
        });
        titleTv = (MonitorTextView) jobLayout.findViewById(R.id.title_tv);
        jobText = (MonitorTextView) jobLayout.findViewById(R.id.name_tv);
        titleTv.setText(R.string.str_lit_class_teacher_job);
        jobText.setHint(R.string.str_lit_class_teacher_job_hint);

        subLayout = findViewById(R.id.lit_class_sub);
        subLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubSelect();
            }
        });
        titleTv = (MonitorTextView) subLayout.findViewById(R.id.title_tv);
        subText = (MonitorTextView) subLayout.findViewById(R.id.name_tv);
        titleTv.setText(R.string.str_lit_class_teacher_sub);
        subText.setHint(R.string.str_lit_class_teacher_sub_hint);
        // Kindergarten classes have no subject to choose
        if (kindergarten) {
            subLayout.setVisibility(View.GONE);
        } else {
            subLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setEditTouchListener(final MonitorEditText editText) {
        if(editText == null) return;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the field shows the cursor and takes focus; returning false lets the
                // EditText still handle the touch normally.
                if(event.getAction() == MotionEvent.ACTION_DOWN && v.equals(editText)) {
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                }
                return false;
            }
        });
    }

    private void addTextLimitWatcher(final MonitorEditText editText) {
        if(editText == null) return;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Names are capped at 10 characters. When an edit pushes past the cap,
                // Utils.afterBeyondMaxText rebuilds the text from the cursor position, the field
                // is replaced, the cursor moves to its end and a limit tip is shown. For example,
                // pasting 3 characters into an 8-character name gives length 11 and takes this
                // path.
                int max = 10;
                if (s.length() > max) {
                    String allText = s.toString();
                    int cursor = editText.getSelectionStart();
                    String afterStr = Utils.afterBeyondMaxText(cursor, max, allText);
                    editText.setText(afterStr);
                    editText.setSelection(afterStr.length());
                    CommonUI.showTipInfo(LitClassTeacherInfoActivity.this,
                            R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void submitTeacher() {
        // Checks run in the order name, job, subject, and the first missing value shows its tip
        // and stops the submit. The subject check is skipped for kindergarten classes. The job and
        // subject checks read the shown text, which onActivityResult sets together with the stored
        // JSON.
        String name = nameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(name)) {
            CommonUI.showTipInfo(this, R.string.str_lit_teacher_into_name_empty_tip);
            return;
        }
        name = name.trim();
        if(TextUtils.isEmpty(jobText.getText().toString())) {
            CommonUI.showTipInfo(this, R.string.str_lit_teacher_into_job_empty_tip);
            return;
        }
        if(TextUtils.isEmpty(subText.getText().toString()) && !kindergarten) {
            CommonUI.showTipInfo(this, R.string.str_lit_teacher_into_sub_empty_tip);
            return;
        }
        // The class is built from the intent extras, and the teacher from the typed name, the
        // stored job and subject JSON and the current user id.
        long uid = BTEngine.singleton().getUserMgr().getUID();
        LitClass litClass = new LitClass();
        litClass.setAvatar(avatar);
        litClass.setLitClassType(classType);
        litClass.setName(className);
        litClass.setSchoolName(schoolName);
        litClass.setLocation(location);

        Teacher teacher = new Teacher();
        teacher.setName(name);
        teacher.setJob(job);
        teacher.setSubject(subject);
        teacher.setUid(uid);

        LitClassInitData initData = new LitClassInitData();
        initData.setLitClass(litClass);
        initData.setTeacher(teacher);

        // The dialog stays up until the "/litclass/class/init" message arrives, where it is hidden
        // on both success and failure.
        showBTWaittingDialog();
        BTEngine.singleton().getLitClassMgr().createLitClass(initData);
    }

    /**
     * Both the title-bar back and the hardware back come through here, so the keyboard is hidden
     * before finishing.
     */
    private void exitPage() {
        hideKeyboard(nameEdit);
        finish();
    }

    private void hideKeyboard(MonitorEditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    /**
     * Opens the shared select screen in job mode with the class type; the current job JSON, if
     * any, is passed in as "data".
     */
    private void openJobSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_JOB);
        intent.putExtra("lit_class_type", classType);
        if(!TextUtils.isEmpty(job)) {
            intent.putExtra("data", job);
        }
        // Job and subject both use request code 172; onActivityResult tells them apart by the
        // "type" extra the select screen returns.
        startActivityForResult(intent, 172);
    }

    private void openSubSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_SUB);
        intent.putExtra("lit_class_type", classType);
        if(!TextUtils.isEmpty(subject)) {
            intent.putExtra("data", subject);
        }
        startActivityForResult(intent, 172);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/class/init", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                // On success the result intent carries "lit_class_id" only when the response holds
                // a class with a cid. RESULT_OK is set either way before leaving.
                if(isMessageOK(msg)) {
                    LitClassRes res = (LitClassRes) msg.obj;
                    Intent intent = new Intent();
                    if(res != null) {
                        LitClass litClass = res.getLitClass();
                        if(litClass != null && litClass.getCid() != null) {
                            intent.putExtra("lit_class_id", litClass.getCid());
                        }
                    }
                    setResult(RESULT_OK, intent);
                    exitPage();
                }else {
                    // Errors are shown only while the page is not paused. Network errors use the
                    // code in arg1, and other errors use the text from getErrorInfo.
                    if(!paused) {
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(LitClassTeacherInfoActivity.this, msg.arg1);
                        }else {
                            CommonUI.showError(LitClassTeacherInfoActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections leave job and subject as they were.
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 172:{
                if(data != null) {
                    String backData = data.getStringExtra("data");
                    boolean dataChanged = data.getBooleanExtra("lit_data_changed", false);
                    boolean dataRemoved = data.getBooleanExtra("lit_data_removed", false);
                    int type = data.getIntExtra("type", LitClassUtils.ISelect.NONE);
                    Gson gson = GsonUtil.createGson();
                    if(type == LitClassUtils.ISelect.TEACH_JOB) {
                        // For a job, the removed flag clears it. Otherwise the JSON is kept only
                        // if it parses to an option with non-empty content, and that content
                        // becomes the shown text. Empty or unparsable data leaves the current job
                        // untouched.
                        if(dataRemoved) {
                            this.job = null;
                            setViewText(jobText, "");
                        }else {
                            if(!TextUtils.isEmpty(backData)) {
                                LitClassOptionData opData;
                                try {
                                    opData = gson.fromJson(backData, LitClassOptionData.class);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    opData = null;
                                }
                                if(opData != null) {
                                    String op = opData.getContent();
                                    if(!TextUtils.isEmpty(op)) {
                                        this.job = backData;
                                        setViewText(jobText, op);
                                    }
                                }
                            }
                        }
                    }else if(type == LitClassUtils.ISelect.TEACH_SUB) {
                        // For subjects the data is a JSON array, and the non-empty contents are
                        // joined with "、", so options "Math" and "Art" show as "Math、Art". The
                        // JSON is stored only when at least one content is non-empty; otherwise
                        // the previous subject stays.
                        if(!TextUtils.isEmpty(backData)) {
                            Type tokenType = new TypeToken<List<LitClassOptionData>>(){}.getType();
                            List<LitClassOptionData> opDatas;
                            try {
                                opDatas = gson.fromJson(backData, tokenType);
                            }catch (Exception e) {
                                e.printStackTrace();
                                opDatas = null;
                            }
                            if(opDatas != null) {
                                StringBuilder op = new StringBuilder();
                                for(LitClassOptionData opData : opDatas) {
                                    if(opData == null) continue;
                                    String content = opData.getContent();
                                    if(!TextUtils.isEmpty(content)) {
                                        if(op.length() > 0) {
                                            op.append("、");
                                        }
                                        op.append(content);
                                    }
                                }
                                if(!TextUtils.isEmpty(op)) {
                                    this.subject = backData;
                                    setViewText(subText, op);
                                }
                            }
                        }else {
                            // An empty subject result clears the selection only when the select
                            // screen reports a change.
                            if(dataChanged) {
                                this.subject = null;
                                setViewText(subText, "");
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Null-safe wrapper so callers can pass a row that was not found.
     */
    private void setViewText(MonitorTextView textView, CharSequence text) {
        if(textView == null) return;
        textView.setBTText(text);
    }

    private void logAnalytics(String itemName, String value, HashMap<String, String> map) {
        AliAnalytics.logLitClassV3(getPageName(), itemName, value, map);
    }

    /**
     * Returns true only when classType parses as an option whose content equals the kindergarten
     * string resource. Empty, unparsable or contentless input gives false.
     */
    private boolean isKindergartenClass() {
        if (TextUtils.isEmpty(classType)) {
            return false;
        }
        LitClassOptionData optionData = null;
        try {
            Gson gson = GsonUtil.createGson();
            optionData = gson.fromJson(classType, LitClassOptionData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (optionData != null && !TextUtils.isEmpty(optionData.getContent())
                && optionData.getContent().equals(getResources().getString(
                R.string.str_lit_class_type_kindergarten)));
    }

    @Override
    public String getPageName() {
        // Page name passed to analytics by logAnalytics.
        return "Teacher_Info";
    }
}
