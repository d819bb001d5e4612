/*
 * Edits one line of text and applies it in a way chosen by the extras. In update mode, updateType
 * picks the action: 0, 1 and 2 write the class name, description or school name to the server; 6,
 * 7 and 8 return the text to the caller as a result; and 9 binds a card number for a student.
 * Otherwise, type picks an option list (class type, teacher job or teacher subject), and the text
 * is stored locally if it is new, then returned as the result. A text watcher enforces the length
 * limit and toggles the save button. Server replies come back through the registered message paths
 * and close the screen on success.
 */
package com.dw.btime.litclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.bravero.webser.litclass.api.LitClassType;
import com.bravero.webser.litclass.api.TeacherJob;
import com.bravero.webser.litclass.api.TeacherSubject;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.Gson;

public class LitClassAddTypeActivity extends BaseActivity{
    private MonitorEditText inputEdit;
    private MonitorTextView saveButton;
    private int type;
    /**
     * While paused, failure replies are not shown as tips, so no message appears over another
     * screen.
     */
    private boolean paused;
    private boolean isInfoUpdate = false;
    /**
     * Meaningful only when isInfoUpdate is true; -1 matches none of the handled values.
     */
    private int updateType = -1;
    /**
     * Class id. It is used to load the class for field updates, for card binding and as the
     * analytics extra.
     */
    private long id;
    private long studentId;
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        String data = getIntent().getStringExtra("data");
        type = getIntent().getIntExtra("type", LitClassUtils.ISelect.NONE);
        isInfoUpdate = getIntent().getBooleanExtra("lit_info_update", false);
        updateType = getIntent().getIntExtra("lit_update_type", -1);
        id = getIntent().getLongExtra("id", 0);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        setContentView(R.layout.lit_class_add_type);
        initViews();
        // Prefills the current value with the cursor at its end. The save button is disabled after
        // the prefill, so the unchanged value cannot be saved even if the prefill triggered the
        // text watcher.
        if (isInfoUpdate) {
            if (!TextUtils.isEmpty(data)) {
                inputEdit.setBTText(data);
                try {
                    inputEdit.setSelection(data.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes key-down so that back is handled only on key-up, and only for a press that
        // began in this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            cancelAndFinish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to updateLitClassField. Success closes the screen; network errors are never shown
        // here, and other errors appear only while the screen is visible.
        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if (isMessageOK(message)) {
                    cancelAndFinish();
                } else if (!paused && !BTNetWorkUtils.isNetworkError(message.arg1)) {
                    CommonUI.showError(LitClassAddTypeActivity.this, getErrorInfo(message));
                }
            }
        });
        registerMessageReceiver("/litclass/student/card/bind", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideWaitDialog();
                if (isMessageOK(message)) {
                    // After a bind succeeds, card information for this class and student is
                    // requested again before the screen closes.
                    BTEngine.singleton().getLitClassMgr().requestCardInfos(id, studentId);
                    hideKeyboard(inputEdit);
                    finish();
                } else if (!paused) {
                    if (!BTNetWorkUtils.isNetworkError(message.arg1)) {
                        CommonUI.showError(LitClassAddTypeActivity.this, getErrorInfo(message));
                    } else {
                        CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_net_not_avaliable);
                    }
                }
            }
        });
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        if (isInfoUpdate) {
            // Update types 6 and 7 share a title. Values outside the listed ones keep the layout's
            // default title.
            if (updateType == 0) {
                titleBar.setTitle(R.string.str_lit_edit_class_name);
            } else if (updateType == 1) {
                titleBar.setTitle(R.string.str_lit_edit_class_des);
            } else if (updateType == 2) {
                titleBar.setTitle(R.string.str_lit_edit_school_name);
            } else if (updateType == 6) {
                titleBar.setTitle(R.string.str_lit_class_edit_baby_name);
            } else if (updateType == 7) {
                titleBar.setTitle(R.string.str_lit_class_edit_baby_name);
            } else if (updateType == 8) {
                titleBar.setTitle(R.string.str_lit_class_edit_qin_nickname);
            } else if (updateType == 9) {
                titleBar.setTitle(R.string.str_lit_check_in_bind_card_title);
            }
        } else if (type == LitClassUtils.ISelect.CLASS_TYPE) {
            titleBar.setTitle(R.string.str_lit_class_type_add);
        } else if (type == LitClassUtils.ISelect.TEACH_JOB) {
            titleBar.setTitle(R.string.str_lit_class_teacher_job_add);
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            titleBar.setTitle(R.string.str_lit_class_teacher_sub_add);
        }
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                cancelAndFinish();
            }
        });
        inputEdit = (MonitorEditText)findViewById(R.id.custom_et);
        addInputWatcher(inputEdit);
        saveButton = (MonitorTextView)findViewById(R.id.save_tv);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInput();
            }
        });
        MonitorTextView inputTipTv = findViewById(R.id.input_tip);
        // The tip shows the same limit that getMaxLength enforces in the text watcher.
        inputTipTv.setText(getResources().getString(R.string.str_lit_class_add_type_tip, getMaxLength()));
        // Card binding takes digits only and hides the length tip, because the watcher skips the
        // length limit for this type.
        if (updateType == 9) {
            inputTipTv.setVisibility(View.INVISIBLE);
            saveButton.setText(R.string.str_lit_check_in_bind);
            inputEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            inputEdit.setHint(R.string.str_lit_check_in_bind_card_hint);
        } else {
            saveButton.setText(R.string.str_save);
            inputTipTv.setVisibility(View.VISIBLE);
        }
    }

    private void cancelAndFinish() {
        hideKeyboard(inputEdit);
        finish();
    }

    private void saveInput() {
        hideKeyboard(inputEdit);
        String input = null;
        if (inputEdit != null) {
            input = inputEdit.getText().toString();
        }
        // Empty input is ignored. Otherwise, the trimmed text goes down exactly one path: returned
        // as a result, card bind, server update or option add.
        if (!TextUtils.isEmpty(input)) {
            input = input.trim();
            if (isInfoUpdate) {
                if (updateType == 6
                        || updateType == 7
                        || updateType == 8) {
                    // These types save nothing here; the caller gets the text in the "data" extra
                    // with RESULT_OK.
                    Intent datIntent = new Intent();
                    datIntent.putExtra("data", input);
                    setResult(Activity.RESULT_OK, datIntent);
                    finish();
                } else if (updateType == 9) {
                    bindCard(input);
                } else {
                    updateLitClassField(input);
                }
            } else {
                addOption(input);
            }
        }
    }

    private void bindCard(String cardId) {
        logEvent("Bind_Card", null);
        showWaitDialog();
        // Finished in the "/litclass/student/card/bind" receiver, which hides the wait dialog
        // shown here.
        BTEngine.singleton().getLitClassMgr().requestBindCard(cardId, studentId, id);
    }

    private void addOption(String input) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        // A null query result means the text is not yet in this option list. For example, adding
        // an existing class type only shows the duplicate tip and keeps the screen open.
        if (mgr.query(input, type) == null) {
            LitClassOptionData litClassOptionData = new LitClassOptionData();
            litClassOptionData.setContent(input);
            litClassOptionData.setServerDefinate(2);
            insertOption(input);
            Intent datIntent = new Intent();
            datIntent.putExtra("data", input);
            setResult(Activity.RESULT_OK, datIntent);
            finish();
        } else {
            if (type == LitClassUtils.ISelect.CLASS_TYPE){
                CommonUI.showTipInfo(this, R.string.str_lit_class_add_type_duplicate_tip);
            }else if (type == LitClassUtils.ISelect.TEACH_JOB){
                CommonUI.showTipInfo(this, R.string.str_lit_class_add_job_duplicate_tip);
            }else if (type == LitClassUtils.ISelect.TEACH_SUB){
                CommonUI.showTipInfo(this, R.string.str_lit_class_add_sub_duplicate_tip);
            }
        }
    }

    private void updateLitClassField(String input) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        LitClass litClass = mgr.getLitClass(id);
        if (litClass == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        // The JSON round trip yields a separate LitClass, so the setter below changes a copy and
        // not the instance returned by getLitClass.
        String str = gson.toJson(litClass);
        LitClass tmpClass = null;
        try {
            tmpClass = gson.fromJson(str, LitClass.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tmpClass == null) {
            return;
        }
        // Only types 0, 1 and 2 change a field; the copy and updateType are then sent together.
        if (updateType == 0) {
            tmpClass.setName(input);
        } else if (updateType == 1) {
            tmpClass.setDes(input);
        } else if (updateType == 2) {
            tmpClass.setSchoolName(input);
        }
        showBTWaittingDialog();
        mgr.requestUpdateLitClass(tmpClass, updateType);
    }

    /**
     * Builds the DTO class that matches the current list type and inserts it through the manager;
     * a type outside the three lists inserts nothing.
     */
    private void insertOption(String input) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (type == LitClassUtils.ISelect.CLASS_TYPE){
            LitClassType data = new LitClassType();
            data.setContent(input);
            data.setServerDefinate(2);
            mgr.insertLitClassType(data);
        }else if (type == LitClassUtils.ISelect.TEACH_JOB){
            TeacherJob data = new TeacherJob();
            data.setContent(input);
            data.setServerDefinate(2);
            mgr.insertLitTeachJob(data);
        }else if (type == LitClassUtils.ISelect.TEACH_SUB){
            TeacherSubject data = new TeacherSubject();
            data.setContent(input);
            data.setServerDefinate(2);
            mgr.insertLitTeachSub(data);
        }
    }

    private void addInputWatcher(final MonitorEditText input) {
        if (input == null) {
            return;
        }
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, with a limit of 10 and 12 characters entered, the text is shortened
                // around the cursor position, the cursor is moved to the end and a tip is shown.
                // Card binding is exempt.
                if (updateType != 9
                        && s.length() > getMaxLength()) {
                    String newString = Utils.afterBeyondMaxText(input.getSelectionStart(), getMaxLength(), s.toString());
                    input.setText(newString);
                    input.setSelection(newString.length());
                    CommonUI.showTipInfo(LitClassAddTypeActivity.this, R.string.str_comment_text_count_limit);
                }
                String str = s.toString().trim();
                // Save is enabled only for text with non-whitespace content, which is why
                // saveInput can trim without re-checking.
                saveButton.setEnabled(str.length() > 0);
            }
        });
    }

    /**
     * Returns 10 for name-like fields (update types 0, 2, 6, 7 and 8), and 20 for the description,
     * card binding and every option-add list.
     */
    private int getMaxLength() {
        if (isInfoUpdate) {
            if (updateType == 0 || updateType == 8
                    || updateType == 7
                    || updateType == 6
                    || updateType == 2) {
                return 10;
            }
        }
        return 20;
    }

    private void hideKeyboard(MonitorEditText monitorEditText) {
        KeyBoardUtils.hideSoftKeyBoard(monitorEditText);
    }

    @Override
    public String getPageName() {
        // Gives the card-bind mode its own page name, which logEvent also reports.
        if (isInfoUpdate && updateType == 9) {
            return "LitClass_Bind_Card";
        }
        return super.getPageName();
    }

    private void logEvent(String key, String arg) {
        // Attaches the class id as the extra info on each analytics event from this page.
        AliAnalytics.logLitClassV3(getPageName(), key, arg, AliAnalytics.getLitClassExtInfo(String.valueOf(id), null));
    }
}
