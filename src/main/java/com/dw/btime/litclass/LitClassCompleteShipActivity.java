/*
 * Collects the details needed to attach the current user to a class as a parent: the relationship
 * to the child and, when the child's record is missing or still incomplete, the child's name,
 * birthday, gender and avatar. onCreate looks up the class by the "id" extra and keeps its
 * student. startCoverCapture then picks one of two layouts: a relationship-only form, or a full
 * child form. The invite button validates whichever fields are shown and sends one of three
 * manager requests. The replies come back through the message receivers, which close the screen
 * with RESULT_OK on success. An avatar picked from camera or gallery is uploaded on its own first,
 * and its JSON-encoded file data is kept in mAvatar for the later request.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.RelativeCodeList;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassStudentInitData;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Form screen built on BabyInfoBaseActivity, which supplies the avatar state used here: mAvatar,
 * mAvatarFile, mUploadAvatarId, mCamera, mCancelled and the avatar dialog items.
 */
public class LitClassCompleteShipActivity extends BabyInfoBaseActivity{
    private TitleBar titleBar;
    private ImageView avatarImage;
    private View uploadPrompt;
    private MonitorEditText nameEdit;
    private MonitorTextView birthText;
    private MonitorTextView genderText;
    private MonitorTextView relationshipText;
    private MonitorTextView inviteButton;
    /**
     * Relationship code returned by Utils.getRelationshipByTitle, or 1000 when the picked title
     * was not a known one.
     */
    private int relationship;
    /**
     * Either "m" or "f" once chosen; null or empty means no gender has been picked yet.
     */
    private String gender;
    private Date birthday;
    /**
     * True when relationship holds the custom code 1000; the request then also sends the typed
     * title as rsName.
     */
    private boolean customRelationship;

    private BTDatePickerDialog datePickerDialog;
    private long litClassId;
    /**
     * The class's existing student, or null when the class has none yet. It decides which layout
     * is shown and which request is sent.
     */
    private Student student;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The avatar size is read before anything else, because loadAvatar decodes the picked
        // image to exactly this width and height.
        super.onCreate(savedInstanceState);

        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_avatar_height);

        litClassId = getIntent().getLongExtra("id", 0);
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(litClassId);
        // A class id that is missing or unknown (the default 0 included) closes the screen before
        // any view is built, so the later code can assume the class exists.
        if(litClass == null) {
            finish();
            return;
        }
        student = litClass.getStudent();
        setContentView(R.layout.lit_class_complete_ship);
        // Views must be bound before loadFromBundle runs, since restoring state writes into
        // nameEdit, birthText and relationshipText.
        startCoverCapture();
        initDatePicker();
        loadFromBundle(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (datePickerDialog != null) {
            datePickerDialog.destory();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 47 is the one used when opening RelativeCodeList from either relationship
        // view.
        if (resultCode == RESULT_OK && requestCode == 47) {
            String relationshipTitle = data.getStringExtra("select_relative_code");
            relationship = Utils.getRelationshipByTitle(relationshipTitle);
            // For example, a title that the lookup maps to -1 sets customRelationship and stores
            // 1000. The title text itself stays in relationshipText, and startAvatarCapture reads
            // it back from there as rsName.
            if (relationship < 0) {
                // title not in the known list: treat as custom relationship
                customRelationship = true;
                relationship = 1000;
            } else {
                customRelationship = false;
            }
            if (relationshipText != null) {
                relationshipText.setText(relationshipTitle);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to requestCompleteStudent. Each of the three receivers dismisses the waiting
        // dialog shown in startAvatarCapture before looking at the result.
        registerMessageReceiver("/litclass/student/info/complete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    hideKeyboard(nameEdit);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Network failures are shown through their error code; every other failure
                    // shows the message text the server sent back.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassCompleteShipActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassCompleteShipActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        // Reply to requestInitStudent, which is used when the class has no student yet.
        registerMessageReceiver("/litclass/student/init", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    hideKeyboard(nameEdit);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassCompleteShipActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassCompleteShipActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        // Reply to createParent, which is used when the student already exists. Unlike the other
        // two receivers, this one does not hide the keyboard before finishing.
        registerMessageReceiver("/litclass/parent/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (isMessageOK(msg)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(LitClassCompleteShipActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(LitClassCompleteShipActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Restores the picker state saved by onSaveInstanceState. The visible texts are put back only
     * when the class has no student, because otherwise startCoverCapture has already filled them
     * from the student.
     */
    private void loadFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            relationship = savedInstanceState.getInt("relationship", 0);
            gender = savedInstanceState.getString("gender", "");
            customRelationship = savedInstanceState.getBoolean("custom", false);
            String relationTitle = savedInstanceState.getString("relationTitle", "");
            String name = savedInstanceState.getString("babyName", "");
            long birth = savedInstanceState.getLong("birth", 0);
            if (student == null) {
                if (!TextUtils.isEmpty(relationTitle) && relationshipText != null) {
                    relationshipText.setText(relationTitle);
                }
                if (!TextUtils.isEmpty(name) && nameEdit != null) {
                    nameEdit.setBTText(name);
                }
                // onSaveInstanceState writes "birth" only when a birthday was set, so the default
                // 0 here means none was chosen.
                if (birth > 0) {
                    birthday = new Date(birth);
                    String birthdayText = new SimpleDateFormat(getResources().getString(R.string.data_format_1)).format(birthday);
                    if (birthText != null) {
                        birthText.setText(birthdayText);
                    }
                }
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("relationship", relationship);
        outState.putString("gender", gender);
        outState.putBoolean("custom", customRelationship);
        // Texts are saved only when they are non-empty, and they are trimmed first. An empty field
        // therefore restores as the default "" and is skipped by loadFromBundle.
        if (relationshipText != null && !TextUtils.isEmpty(relationshipText.getText())) {
            outState.putString("relationTitle", relationshipText.getText().toString().trim());
        }
        if (nameEdit != null && !TextUtils.isEmpty(nameEdit.getText())) {
            outState.putString("babyName", nameEdit.getText().toString().trim());
        }
        if (birthday != null) {
            outState.putLong("birth", birthday.getTime());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Binds every view and click handler, then shows the layout that fits the student's state.
     */
    private void startCoverCapture() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_complete_relationship_title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                saveAndExit();
            }
        });
        uploadPrompt = findViewById(R.id.upload_prompt);
        TextView promptView = (TextView) findViewById(R.id.tv_favorite_state);
        promptView.setText(R.string.uploading);
        View avatarView = findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarSelectionDlg();
            }
        });
        avatarImage = (ImageView) findViewById(R.id.avatar_iv);
        nameEdit = (MonitorEditText) findViewById(R.id.name_et);
        // Name input gets a cursor-on-touch handler and a 10-character cap.
        setCursorOnTouch(nameEdit);
        addNameLengthLimit(nameEdit);
        View birthView = findViewById(R.id.baby_birth_view);
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        birthText = (MonitorTextView) birthView.findViewById(R.id.birth_value_tv);
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        View genderView = findViewById(R.id.baby_gender_view);
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderDialog();
            }
        });
        genderText = (MonitorTextView) genderView.findViewById(R.id.gender_value_tv);
        genderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderDialog();
            }
        });
        View relationshipView = findViewById(R.id.relationship_view);
        relationshipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LitClassCompleteShipActivity.this, RelativeCodeList.class);
                startActivityForResult(intent, 47);
            }
        });
        relationshipText = (MonitorTextView) relationshipView.findViewById(R.id.relationship_value_tv);
        relationshipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LitClassCompleteShipActivity.this, RelativeCodeList.class);
                startActivityForResult(intent, 47);
            }
        });
        inviteButton = (MonitorTextView) findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateInput returns 0 when every shown field is filled, or a negative code for
                // the first empty one. Each code maps to its own prompt. In spite of its name,
                // startAvatarCapture is what sends the form.
                int ret = validateInput();
                if (ret == 0) {
                    startAvatarCapture();
                } else {
                    String message = null;
                    switch (ret) {
                        case -1:
                            message = getString(R.string.str_please_input_baby_name);
                            break;
                        case -2:
                            message = getString(R.string.str_please_select_baby_birthday);
                            break;
                        case -3:
                            message = getString(R.string.str_please_select_baby_gender);
                            break;
                        case -4:
                            message = getString(R.string.str_please_select_baby_relationship);
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(message)) {
                        CommonUI.showError(LitClassCompleteShipActivity.this, message);
                    }
                }
            }
        });
        MonitorTextView changeTv = (MonitorTextView) findViewById(R.id.change_avatar);
        // Relationship-only mode applies when a student exists and the class either is not a
        // YunEdu class or already has complete student info. Avatar, birthday and gender are
        // hidden, and the name is shown read-only. Every other case, including a class with no
        // student, gets the full editable form.
        if (student != null && (!Utils.isYunEduClass(litClassId) || Utils.isCompletedStuInfo(student))) {
            changeTv.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            birthView.setVisibility(View.GONE);
            genderView.setVisibility(View.GONE);
            // The placeholder text set here counts as "not chosen" in validateInput when a student
            // exists.
            relationshipText.setText(R.string.str_lit_class_select_relationship);
            relationshipText.setGravity(Gravity.RIGHT);
            nameEdit.setEnabled(false);
            nameEdit.setGravity(Gravity.RIGHT);
            if (!TextUtils.isEmpty(student.getName())) {
                nameEdit.setText(student.getName());
                // The caret is put after the prefilled name; any exception from setSelection is
                // only logged.
                try {
                    nameEdit.setSelection(student.getName().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            changeTv.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            birthView.setVisibility(View.VISIBLE);
            genderView.setVisibility(View.VISIBLE);
            // In the full form the relationship starts empty, so validateInput's empty check is
            // enough.
            relationshipText.setText("");
            relationshipText.setGravity(Gravity.LEFT);
            nameEdit.setEnabled(true);
            nameEdit.setGravity(Gravity.LEFT);
            if (student != null) {
                if (!TextUtils.isEmpty(student.getName())) {
                    nameEdit.setText(student.getName());
                    try {
                        nameEdit.setSelection(student.getName().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Prefill from a partly complete student, so the user only has to add what is
                // missing.
                if (!TextUtils.isEmpty(student.getGender())) {
                    gender = student.getGender();
                    updateGenderText();
                }
                if (student.getBirthday() != null) {
                    birthday = student.getBirthday();
                    String birthdayText = new SimpleDateFormat(getResources().getString(R.string.data_format_1)).format(birthday);
                    if (birthText != null) {
                        birthText.setText(birthdayText);
                    }

                }
            }
        }
    }

    /**
     * Sends the request that matches the layout. It builds a new student plus parent for a new or
     * incomplete student, or only a parent for an existing one. Each branch shows the waiting
     * dialog, and the matching message receiver dismisses it.
     */
    private void startAvatarCapture() {
        String name = "";
        if (relationshipText != null) {
            // The displayed relationship title doubles as the custom relationship name; it is sent
            // only when customRelationship is true.
            name = relationshipText.getText().toString();
        }
        // Same condition as the full-form branch of startCoverCapture when a student exists, so
        // the request always matches the fields that were shown.
        boolean isCompleteStudentInfo = Utils.isYunEduClass(litClassId) && !Utils.isCompletedStuInfo(student);
        if (student == null || isCompleteStudentInfo) {
            LitClassStudentInitData initData = new LitClassStudentInitData();
            // This local Student shadows the field and carries only the values typed on this
            // screen. mAvatar is null unless an avatar upload has finished successfully.
            Student student = new Student();
            student.setAvatar(mAvatar);
            student.setBirthday(birthday);
            student.setGender(gender);
            student.setName(nameEdit.getText().toString().trim());
            initData.setStudent(student);
            Parent parent = new Parent();
            parent.setRsName(customRelationship ? name.trim() : null);
            parent.setRelationShip(relationship);
            parent.setUid(BTEngine.singleton().getUserMgr().getUID());
            parent.setCid(litClassId);
            initData.setParent(parent);
            showBTWaittingDialog();
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            if (isCompleteStudentInfo) {
                long studentId = 0;
                // A student without an sid is sent with id 0.
                if (this.student != null && this.student.getSid() != null) {
                    studentId = this.student.getSid();
                }
                mgr.requestCompleteStudent(studentId, litClassId, initData);
            } else {
                mgr.requestInitStudent(litClassId, initData);
            }
        } else {
            long studentId = 0;
            if (student.getSid() != null) {
                studentId = student.getSid();
            }
            Parent parent = new Parent();
            parent.setRsName(customRelationship ? name.trim() : null);
            parent.setRelationShip(relationship);
            parent.setUid(BTEngine.singleton().getUserMgr().getUID());
            parent.setCid(litClassId);
            showBTWaittingDialog();
            BTEngine.singleton().getLitClassMgr().createParent(parent,
                    litClassId, studentId);
        }
    }

    /**
     * Checks fields in a fixed order: name, birthday, gender, relationship. The first failure
     * wins. Fields hidden by the relationship-only layout fail isShown and are skipped.
     */
    private int validateInput() {
        if (nameEdit != null && nameEdit.isShown() && TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            return -1;
        }
        if (birthText != null && birthText.isShown() && TextUtils.isEmpty(birthText.getText().toString())) {
            return -2;
        }
        if (genderText != null && genderText.isShown() && TextUtils.isEmpty(genderText.getText().toString())) {
            return -3;
        }
        if (relationshipText != null && relationshipText.isShown()) {
            String relationshipTitle = relationshipText.getText().toString();
            if (student == null) {
                if (TextUtils.isEmpty(relationshipTitle)) {
                    return -4;
                }
            } else {
                // With an existing student, the placeholder set in startCoverCapture is treated
                // the same as an empty title.
                if (TextUtils.isEmpty(relationshipTitle) || relationshipTitle.equals(getResources().getString(R.string.str_lit_class_select_relationship))) {
                    return -4;
                }
            }

        }
        return 0;
    }

    private void hideKeyboard(MonitorEditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(editText);
    }

    private void setCursorOnTouch(final MonitorEditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the cursor and takes focus on touch-down. Returning false lets the
                // EditText still handle the touch itself, such as placing the caret.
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

    private void addNameLengthLimit(final MonitorEditText editText) {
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
                //名字最大不超过10个字
                if (s.length() > 10) {
                    int editEnd = editText.getSelectionStart();
                    String afterNewStr = Utils.afterBeyondMaxText(editEnd, 10, s.toString());
                    editText.setText(afterNewStr);
                    editText.setSelection(afterNewStr.length());
                    CommonUI.showTipInfo(LitClassCompleteShipActivity.this, R.string.str_comment_text_count_limit);
                }
            }
        });
    }

    private void initDatePicker() {
        // The picker is created once per activity and released in onDestroy.
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    private void showDatePicker() {
        if (datePickerDialog != null) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            // Does nothing if the class has disappeared from the manager since onCreate.
            if (mgr.getLitClass(litClassId) == null) {
                return;
            }
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on the current birthday, or on today when none is set.
            if (birthday != null) {
                calendar.setTime(birthday);
            }
            // Calendar.MONTH counts from 0, so for example March (2) is passed to the dialog as 3.
            datePickerDialog.setDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    Calendar c = Calendar.getInstance();
                    // The chosen date keeps the hour, minute, second and millisecond of the
                    // opening calendar, which is the previous birthday's time or the moment the
                    // picker opened.
                    c.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    c.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                    Date date = c.getTime();
                    birthday = date;
                    String birthdayText = new SimpleDateFormat(getResources().getString(R.string.data_format_1)).format(date);
                    if (birthText != null) {
                        birthText.setText(birthdayText);
                    }
                }
            });
            datePickerDialog.show();
        }
    }

    private void showGenderDialog() {
        // Maps the stored gender to the dialog row: "m" to 0, "f" to 1. Anything else leaves -1,
        // which preselects no row.
        int selectIndex = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                selectIndex = 0;
            } else if (gender.equals("f")) {
                selectIndex = 1;
            }
        }
        final String[] items = {getResources().getString(R.string.str_babyinfo_boy),
                getResources().getString(R.string.str_babyinfo_girl)};
        BTDialog.showSingleChoiceDialog(this, R.string.str_person_info_gender, items, selectIndex, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                // An index outside the two rows leaves gender unchanged, but the label is still
                // refreshed.
                if (which >= 0 && which < items.length) {
                    switch (which) {
                        case 0:
                            gender = "m";
                            break;
                        case 1:
                            gender = "f";
                            break;
                    }
                }
                updateGenderText();
            }
        });
    }

    private void updateGenderText() {
        if (genderText == null) {
            return;
        }
        // Empty or unrecognised gender values leave the label as it was.
        if (!TextUtils.isEmpty(gender)) {
            if ("m".equals(gender)) {
                genderText.setText(R.string.str_babyinfo_boy);
            } else if ("f".equals(gender)) {
                genderText.setText(R.string.str_babyinfo_girl);
            }
        }
    }

    @Override
    public void showAvatarSelectionDlg() {
        ListDialogConfig lsConfig = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_lit_class_change_baby_avatar))
                .withTypes(mDlgTypes)
                .withValues(mDlgItems)
                .build();
        BTDialogV2.showListDialogV2(this, lsConfig, new BTDialogV2.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int viewType) {
                // Only the view types 513 (camera) and 514 (gallery) are acted on; any other type
                // closes the dialog without doing anything.
                switch (viewType) {
                    case 513:
                        takeAvatarFromCamera();
                        break;
                    case 514:
                        takeAvatarFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void takeAvatarDone() {
        // Logs the avatar change with its source, then clears the earlier upload id and result so
        // a fresh upload starts for the new file.
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("From", "update");
        if (mCamera) {
            args.put("Type", "camera");
        } else {
            args.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", args);
        mUploadAvatarId = 0;
        mAvatar = null;
        uploadAvatar5();
    }

    private void uploadAvatar5() {
        // Starts an upload only when an avatar file exists and no upload is pending. The returned
        // request id marks which reply is current.
        if (existAvatar() && mUploadAvatarId == 0) {
            showUploadPrompt(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int error, final int reqId, final FileData fileData) {
                    // The manager callback is moved to the UI thread, because onAvatarUploaded
                    // changes views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(error, reqId, fileData);
                        }
                    });
                }
            });
        }
    }

    private void onAvatarUploaded(int error, int requestId, FileData data) {
        // Replies that do not match the pending request id, or that arrive after it was cleared,
        // are dropped. This way a reply from a replaced upload cannot overwrite mAvatar.
        if (requestId != mUploadAvatarId || mUploadAvatarId == 0) {
            return;
        }
        mUploadAvatarId = 0;
        if (ErrorCode.isOK(error)) {
            if (data != null) {
                // The upload result is kept as JSON and later sent as the student's avatar in
                // startAvatarCapture.
                mAvatar = GsonUtil.createGson().toJson(data);
            }
            showUploadPrompt(false);
            refreshAvatar();
        } else {
            showUploadPrompt(false);
            // mCancelled latches after the first shown error, so later failures are not shown
            // again.
            if (ErrorCode.isError(error) && !mCancelled) {
                CommonUI.showError(this, error);
                mCancelled = true;
            }
        }
    }

    private void showUploadPrompt(boolean visible) {
        if (uploadPrompt != null) {
            if (visible) {
                // The fade animations run only on a real change of visibility, so repeated calls
                // do not restart them.
                if (uploadPrompt.getVisibility() == View.INVISIBLE || uploadPrompt.getVisibility() == View.GONE) {
                    uploadPrompt.setVisibility(View.VISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (uploadPrompt.getVisibility() == View.VISIBLE) {
                    uploadPrompt.setVisibility(View.INVISIBLE);
                    uploadPrompt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    @Override
    public void loadAvatar() {
        if (avatarImage == null) {
            return;
        }
        try {
            // The picked file is decoded to fit the avatar size read in onCreate. If memory runs
            // out, the error is logged and the previous image stays.
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth, mAvatarHeight, true);
            if (bitmap != null) {
                avatarImage.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    private void refreshAvatar() {
        if (existAvatar()) {
            loadAvatar();
        }
    }

    /**
     * Used by the title bar's back button. It only hides the keyboard and finishes without calling
     * setResult, so the caller gets Android's default RESULT_CANCELED.
     */
    private void saveAndExit() {
        hideKeyboard(nameEdit);
        finish();
    }
}
