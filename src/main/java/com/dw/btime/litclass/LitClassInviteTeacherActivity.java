/*
 * Collects a teacher's phone number, name, job and (except in kindergarten classes) subjects, then
 * sends an invite for the class whose id arrives in the launching intent. Jobs and subjects are
 * picked on a separate select screen. Its result returns through onActivityResult, which stores
 * the raw JSON in jobData or subData and shows a readable label. Pressing the invite button runs
 * validateInput, and submitInvite then checks the phone format, shows a waiting dialog and asks
 * the class manager to send the request. The reply reaches the registered message receiver, which
 * either opens the invite result screen or shows an error; an OK result from that screen also
 * finishes this one.
 */
package com.dw.btime.litclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.RegexUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class LitClassInviteTeacherActivity extends BaseActivity {
    private TitleBar titleBar;
    private MonitorEditText nameEdit;
    private MonitorEditText phoneEdit;
    private View jobView;
    private View subView;
    private MonitorTextView jobText;
    private MonitorTextView subText;
    private MonitorTextView inviteBtn;

    /**
     * Read once in onCreate from the "id" extra, defaulting to 0, and used for every class manager
     * lookup, the invite request and the result screen.
     */
    private long classId;
    /**
     * True between onPause and onResume; the message listener uses it to skip error popups while
     * the screen is not in front.
     */
    private boolean paused;
    /**
     * Computed once in onCreate. When true, the subject row is hidden and validateInput stops
     * after the job check, so subData may still be null when the invite is submitted.
     */
    private boolean kindergartenClass;
    /**
     * Raw JSON of the chosen job option as it came back from the select screen; it is sent
     * unchanged as the teacher's job and handed back as the "data" extra when the select screen is
     * reopened.
     */
    private String jobData;
    /**
     * Raw JSON array of the chosen subject options, sent unchanged as the teacher's subject; null
     * when nothing was chosen or after the selection was cleared.
     */
    private String subData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
        // classId must be set before isKindergartenClass runs, because that lookup reads it, and
        // both must come before initViews, which hides the subject row based on the flag.
        classId = getIntent().getLongExtra("id", 0L);
        kindergartenClass = isKindergartenClass();
        setContentView(R.layout.lit_class_invite_teacher);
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
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the title bar, the button, both selector rows and both inputs hides
            // the keyboard and drops focus. Returning true consumes it, so it is not dispatched to
            // any view underneath.
            if (!BTViewUtils.isTouchInView(ev, titleBar)
                    && !BTViewUtils.isTouchInView(ev, inviteBtn)
                    && !BTViewUtils.isTouchInView(ev, jobView)
                    && !BTViewUtils.isTouchInView(ev, subView)
                    && !BTViewUtils.isTouchInView(ev, phoneEdit)
                    && !BTViewUtils.isTouchInView(ev, nameEdit)) {
                hideKeyboard(phoneEdit);
                clearInputFocus();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results from either child screen are ignored, so current selections stay
        // untouched.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // 172: job/subject selection, 175: invite result page
        if (requestCode == 172) {
            handleSelectResult(data);
        } else if (requestCode == 175) {
            // An OK from the invite result screen closes this form as well, hiding the keyboard
            // first.
            hideKeyboard(phoneEdit);
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Receives the reply to the request made by requestTeacherInviteTeacher; the waiting
        // dialog shown in submitInvite is dismissed on both success and failure.
        registerMessageReceiver("/litclass/teacher/invite/teacher/info/create", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    showInviteResult();
                } else {
                    if (!paused) {
                        // Network errors are dropped without a message; other failures show the
                        // server's error text, but only while the activity is resumed.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            return;
                        }
                        CommonUI.showError(LitClassInviteTeacherActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    private void showInviteResult() {
        // A member list refresh is requested before moving on. Phone and name are read again from
        // the inputs rather than saved at submit time, so they reflect what the fields hold when
        // the reply arrives.
        BTEngine.singleton().getLitClassMgr().refreshMemberList(classId);
        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        Intent intent = new Intent(this, LitClassInviteResultActivity.class);
        intent.putExtra("lit_class_phone", phone);
        intent.putExtra("lit_class_name", name);
        intent.putExtra("lit_class_id", classId);
        startActivityForResult(intent, 175);
    }


    /**
     * Applies a select screen result. The "type" extra picks the job or subject branch, "data"
     * holds the JSON, and the removed and changed flags signal clearing. A result with an unknown
     * type, unparsable JSON or no displayable content is ignored and keeps the previous choice.
     */
    private void handleSelectResult(Intent data) {
        if (data == null) {
            return;
        }
        String item = data.getStringExtra("data");
        boolean changed = data.getBooleanExtra("lit_data_changed", false);
        boolean removed = data.getBooleanExtra("lit_data_removed", false);
        int type = data.getIntExtra("type", LitClassUtils.ISelect.NONE);
        Gson gson = GsonUtil.createGson();
        if (type == LitClassUtils.ISelect.TEACH_JOB) {
            // A removed job clears both the stored JSON and the label; otherwise the single parsed
            // option's content becomes the label.
            if (removed) {
                jobData = null;
                setTextIfNotNull(jobText, "");
            } else {
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                LitClassOptionData option = null;
                try {
                    option = gson.fromJson(item, LitClassOptionData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (option == null) {
                    return;
                }
                String content = option.getContent();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // jobData is replaced only after the JSON parsed and had content, so a bad result
                // never wipes a valid earlier choice.
                jobData = item;
                setTextIfNotNull(jobText, content);
            }
        } else if (type == LitClassUtils.ISelect.TEACH_SUB) {
            // An empty subject result clears the selection only when the changed flag is set; an
            // unchanged empty result is ignored.
            if (TextUtils.isEmpty(item)) {
                if (!changed) {
                    return;
                }
                subData = null;
                setTextIfNotNull(subText, "");
            } else {
                Type listType = new TypeToken<List<LitClassOptionData>>() {
                }.getType();
                List<LitClassOptionData> optionList = null;
                try {
                    optionList = gson.fromJson(item, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (optionList == null) {
                    return;
                }
                // Builds the label by joining non-empty contents with "、" and skipping null
                // entries; for example, contents "Math", "" and "Art" give "Math、Art".
                StringBuilder info = new StringBuilder();
                for (LitClassOptionData option : optionList) {
                    if (option == null || TextUtils.isEmpty(option.getContent())) {
                        continue;
                    }
                    if (info.length() > 0) {
                        info.append("、");
                    }
                    info.append(option.getContent());
                }
                // If the list was empty or every entry was null or blank, the old subject choice
                // stays.
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                subData = item;
                setTextIfNotNull(subText, info);
            }
        }
    }

    /**
     * Returns 0 when the form is complete; otherwise it returns the code of the first missing
     * field in screen order: -1 name, -2 phone, -3 job, -4 subjects. Fields are judged by their
     * trimmed text, so whitespace counts as empty. For example, name "Li" with phone "  " returns
     * -2 without checking further. Phone format is checked later, in submitInvite.
     */
    private int validateInput() {
        if (nameEdit == null ? true : TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            return -1;
        }
        if (phoneEdit == null ? true : TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            return -2;
        }
        if (jobText == null ? true : TextUtils.isEmpty(jobText.getText().toString().trim())) {
            return -3;
        }
        // Kindergarten classes have the subject row hidden, so subjects are not required for them.
        if (kindergartenClass) {
            return 0;
        }
        if (subText == null ? true : TextUtils.isEmpty(subText.getText().toString().trim())) {
            return -4;
        }
        return 0;
    }

    private void setTextIfNotNull(MonitorTextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        textView.setBTText(text);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_invite_teacher);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                exitPage();
            }
        });
        // The phone, name, job and subject rows reuse the same child ids, so each title_tv,
        // name_et or name_tv is looked up inside its own container rather than on the activity.
        View phoneView = findViewById(R.id.phone_view);
        MonitorTextView textView = (MonitorTextView) phoneView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_invite_teacher_phone_title);
        phoneEdit = (MonitorEditText) phoneView.findViewById(R.id.name_et);
        phoneEdit.setHint(R.string.str_lit_class_invite_teacher_phone_hint);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        bindTouchCursor(phoneEdit);
        limitTextLength(phoneEdit);
        // The keyboard's Next action on the phone field moves focus to the name field and consumes
        // the action; other actions fall through to default handling.
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (nameEdit != null) {
                        nameEdit.setCursorVisible(true);
                        nameEdit.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        View nameView = findViewById(R.id.name_view);
        textView = (MonitorTextView) nameView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_invite_teacher_name_title);
        nameEdit = (MonitorEditText) nameView.findViewById(R.id.name_et);
        nameEdit.setHint(R.string.str_lit_class_invite_teacher_name_hint);
        bindTouchCursor(nameEdit);
        limitTextLength(nameEdit);

        // The job and subject rows are tappable containers that open the select screen, and their
        // name_tv holds the chosen label that validateInput reads.
        jobView = findViewById(R.id.job_view);
        jobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJobSelect();
            }
        });
        textView = (MonitorTextView) jobView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_invite_teacher_job_title);
        jobText = (MonitorTextView) jobView.findViewById(R.id.name_tv);
        jobText.setHint(R.string.str_lit_class_invite_teacher_job_hint);

        subView = findViewById(R.id.sub_view);
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubSelect();
            }
        });
        textView = (MonitorTextView) subView.findViewById(R.id.title_tv);
        textView.setText(R.string.str_lit_class_teacher_sub);

        subText = (MonitorTextView) subView.findViewById(R.id.name_tv);
        subText.setHint(R.string.str_lit_class_invite_teacher_sub_hint);
        // Kindergarten classes need no subject, so the row is hidden; validateInput skips the
        // subject check by the same flag.
        if (kindergartenClass) {
            subView.setVisibility(View.GONE);
        }
        inviteBtn = (MonitorTextView) findViewById(R.id.invite_btn);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing field is reported. A code not listed in the switch leaves
                // errorInfo null and shows nothing.
                int validate = validateInput();
                if (validate == 0) {
                    submitInvite();
                } else {
                    String errorInfo = null;
                    switch (validate) {
                        case -1:
                            errorInfo = getString(R.string.str_please_input_name);
                            break;
                        case -2:
                            errorInfo = getString(R.string.str_please_input_phone_num);
                            break;
                        case -3:
                            errorInfo = getString(R.string.str_please_select_job);
                            break;
                        case -4:
                            errorInfo = getString(R.string.str_please_select_sub_job);
                            break;
                    }
                    if (!TextUtils.isEmpty(errorInfo)) {
                        CommonUI.showError(LitClassInviteTeacherActivity.this, errorInfo);
                    }
                }
            }
        });
    }

    /**
     * The phone format is validated here, after the emptiness checks, and a bad number stops with
     * a tip before any request. The Teacher carries the name and the job and subject JSON, while
     * phone and class id are passed separately. subData is null for a kindergarten class with no
     * subject chosen.
     */
    private void submitInvite() {
        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        if (!RegexUtils.isValidPhoneNum(phone)) {
            CommonUI.showTipInfo(this, R.string.err_phone_number_invaild);
            return;
        }
        Teacher teacher = new Teacher();
        teacher.setSubject(subData);
        teacher.setJob(jobData);
        teacher.setName(name);
        // The dialog is shown before the request; the message listener hides it when the reply
        // arrives.
        showBTWaittingDialog();
        BTEngine.singleton().getLitClassMgr().requestTeacherInviteTeacher(phone, classId, teacher);
    }

    private void exitPage() {
        hideKeyboard(phoneEdit);
        finish();
    }

    /**
     * Touching an input makes its cursor visible and focuses it. Returning false lets the edit
     * text still handle the touch in its usual way.
     */
    private void bindTouchCursor(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.equals(editText)) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    private void limitTextLength(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // only the name field is limited to 10 characters
                int limitCount = Integer.MAX_VALUE;
                if (editText.equals(nameEdit)) {
                    limitCount = 10;
                }
                // When the text is over the limit, the result of Utils.afterBeyondMaxText replaces
                // it, the cursor moves to its end and a tip is shown. Calling setText here runs
                // this watcher again on the new text.
                if (s.length() > limitCount) {
                    String cutText = Utils.afterBeyondMaxText(editText.getSelectionStart(), limitCount, s.toString());
                    editText.setText(cutText);
                    editText.setSelection(cutText.length());
                    CommonUI.showTipInfo(LitClassInviteTeacherActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void hideKeyboard(MonitorEditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    /**
     * Focus is cleared only when both inputs exist, and only from whichever one holds it.
     */
    private void clearInputFocus() {
        if (nameEdit != null && phoneEdit != null) {
            if (nameEdit.hasFocus()) {
                nameEdit.clearFocus();
            }
            if (phoneEdit.hasFocus()) {
                phoneEdit.clearFocus();
            }
        }
    }

    /**
     * Both select screens use request code 172, and handleSelectResult routes the result by its
     * "type" extra. The current JSON and the class type are attached only when they are present.
     */
    private void openJobSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_JOB);
        if (!TextUtils.isEmpty(jobData)) {
            intent.putExtra("data", jobData);
        }
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if (litClass != null) {
            intent.putExtra("lit_class_type", litClass.getLitClassType());
        }
        startActivityForResult(intent, 172);
    }

    private void openSubSelect() {
        Intent intent = new Intent(this, LitClassTypeSelectActivity.class);
        intent.putExtra("type", LitClassUtils.ISelect.TEACH_SUB);
        if (!TextUtils.isEmpty(subData)) {
            intent.putExtra("data", subData);
        }
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if (litClass != null) {
            intent.putExtra("lit_class_type", litClass.getLitClassType());
        }
        startActivityForResult(intent, 172);
    }

    /**
     * Parses the class type JSON as a single option and compares its content with the localized
     * kindergarten label. A missing class, an empty type, bad JSON or empty content all count as
     * not kindergarten.
     */
    private boolean isKindergartenClass() {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        if (litClass == null) {
            return false;
        }
        if (TextUtils.isEmpty(litClass.getLitClassType())) {
            return false;
        }
        Gson gson = GsonUtil.createGson();
        LitClassOptionData litClassTypeData = null;
        try {
            litClassTypeData = gson.fromJson(litClass.getLitClassType(), LitClassOptionData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (litClassTypeData == null) {
            return false;
        }
        if (TextUtils.isEmpty(litClassTypeData.getContent())) {
            return false;
        }
        if (litClassTypeData.getContent().equals(getResources().getString(R.string.str_lit_class_type_kindergarten))) {
            return true;
        }
        return false;
    }
}
