/*
 * Lets the user edit a class student's avatar, name, birthday and gender, then sends the changes
 * as one update. onCreate looks up the student in the class manager, builds the rows and copies
 * the student's values into working fields. Each row handler changes one of those fields and sets
 * a modified flag. A picked avatar is uploaded right away, and the returned file record is kept as
 * JSON in the base class field mAvatar. Save either closes the screen when nothing changed or
 * sends an edited copy of the student, and the screen closes once the update message reports
 * success.
 */
package com.dw.btime.litclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.BabyInfoBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LitClassBabyInfoEditActivity extends BabyInfoBaseActivity {
    /**
     * Both ids come from the launching intent and default to 0 when absent; together they select
     * the student record in the class manager.
     */
    private long studentId;
    private long litClassId;
    /**
     * Cached record from the class manager. It is never edited here; saves go through the copy
     * made by copyStudent.
     */
    private Student student;

    /**
     * Working values shown in the rows. They start as the student's values and hold the user's
     * edits until save.
     */
    private String name;
    private Date birthday;
    private String gender;

    private View uploadPromptView;
    private ImageView avatarView;
    private MonitorTextView nameTextView;
    private MonitorTextView birthTextView;
    private MonitorTextView genderTextView;


    private BTDatePickerDialog datePickerDialog;

    /**
     * 0 before any load, 1 while an image-loader request is outstanding, and 2 once an image, the
     * default avatar or a local file has been shown.
     */
    private int avatarLoadState = 0;
    /**
     * Tag of the latest loader request. Callbacks carrying any other tag are ignored, so only the
     * newest request can change the image.
     */
    private int avatarRequestTag;

    /**
     * Set by any accepted edit or finished avatar upload; while false, the save button just closes
     * the screen.
     */
    private boolean modified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_baby_info_avatar_height);
        studentId = getIntent().getLongExtra("lit_class_student_id", 0);
        litClassId = getIntent().getLongExtra("lit_class_id", 0);
        student = BTEngine.singleton().getLitClassMgr().getStudent(litClassId, studentId);
        // Finishing before setContentView means this instance never builds its views, and the
        // return skips every later setup step.
        if (student == null) {
            finish();
            return;
        }
        // The layout must be set before startCoverCapture and bindStudentData, which find and fill
        // the rows.
        setContentView(R.layout.lit_class_edit_baby_info);
        startCoverCapture();
        bindStudentData();
        initDatePicker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (datePickerDialog != null) {
            // Releases the picker built in initDatePicker; it is null when onCreate finished
            // early.
            datePickerDialog.destory();
        }
    }

    /**
     * Wires the title bar and each row: the avatar, name, birthday and gender rows open their
     * editors, and the save button runs startAvatarCapture. It also keeps the row value views that
     * bindStudentData and the edit callbacks write to.
     */
    private void startCoverCapture() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_lit_class_edit_baby_info);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                closeEditor();
            }
        });
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView tvFavoriteState = (TextView) findViewById(R.id.tv_favorite_state);
        tvFavoriteState.setText(R.string.uploading);

        View avatarItemView = findViewById(R.id.avatar_view);
        avatarItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarClick();
            }
        });
        MonitorTextView titleView = (MonitorTextView) avatarItemView.findViewById(R.id.title_tv);
        titleView.setText(R.string.str_lit_class_baby_info_avatar);
        avatarView = (ImageView) avatarItemView.findViewById(R.id.image);

        View nameItemView = findViewById(R.id.name_view);
        nameItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNameEditor();
            }
        });
        titleView = (MonitorTextView) nameItemView.findViewById(R.id.title_tv);
        titleView.setText(R.string.str_lit_class_baby_info_name);
        nameTextView = (MonitorTextView) nameItemView.findViewById(R.id.value_tv);

        View birthItemView = findViewById(R.id.birth_view);
        birthItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBirthClick();
            }
        });
        titleView = (MonitorTextView) birthItemView.findViewById(R.id.title_tv);
        titleView.setText(R.string.str_lit_class_baby_birth);
        birthTextView = (MonitorTextView) birthItemView.findViewById(R.id.value_tv);

        View genderItemView = findViewById(R.id.gender_view);
        genderItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGenderClick();
            }
        });
        titleView = (MonitorTextView) genderItemView.findViewById(R.id.title_tv);
        titleView.setText(R.string.str_lit_class_baby_gender);
        genderTextView = (MonitorTextView) genderItemView.findViewById(R.id.value_tv);

        MonitorTextView saveButton = (MonitorTextView) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAvatarCapture();
            }
        });
    }

    /**
     * Save handler. With no edits it just closes; otherwise it applies each non-empty edited value
     * to a copy of the student and waits for the update message handled in
     * onRegisterMessageReceiver.
     */
    private void startAvatarCapture() {
        if (!modified) {
            finish();
            return;
        }
        // Edits go onto a separate object, so student keeps its values if the request fails. If
        // the copy fails, nothing is sent and no wait dialog appears.
        Student stu = copyStudent();
        if (stu != null) {
            // An empty mAvatar leaves the copy with the student's existing avatar.
            if (!TextUtils.isEmpty(mAvatar)) {
                stu.setAvatar(mAvatar);
            }
            if (!TextUtils.isEmpty(name)) {
                stu.setName(name);
            }
            if (birthday != null) {
                stu.setBirthday(birthday);
            }
            if (!TextUtils.isEmpty(gender)) {
                stu.setGender(gender);
            }
            showBTWaittingDialog();
            BTEngine.singleton().getLitClassMgr().requestUpdateStu(stu, litClassId);
        }
    }

    /**
     * Deep copy by a Gson round trip: the student is written to JSON and read back as a new
     * object. Any parse exception is logged and gives null.
     */
    private Student copyStudent() {
        if (student == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String data = gson.toJson(student);
        if (!TextUtils.isEmpty(data)) {
            try {
                return gson.fromJson(data, Student.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fills the working fields and the rows from the student. A gender other than m or f leaves
     * the gender row's text unchanged.
     */
    private void bindStudentData() {
        if (student == null) {
            return;
        }
        //name
        name = student.getName();
        if (!TextUtils.isEmpty(name)) {
            nameTextView.setBTText(name);
        } else {
            nameTextView.setBTText("");
        }
        //birthday
        birthday = student.getBirthday();
        if (birthday != null) {
            // Uses the data_format_1 pattern, the same one the birthday picker uses, so both show
            // dates alike.
            String birthString = DateUtils.getDateFormat(birthday.getTime(), getResources().getString(R.string.data_format_1));
            birthTextView.setText(birthString);
        } else {
            birthTextView.setText("");
        }
        //gender
        gender = student.getGender();
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                genderTextView.setText(R.string.str_lit_class_baby_male);
            } else if (gender.equals("f")) {
                genderTextView.setText(R.string.str_lit_class_baby_female);
            }
        } else {
            genderTextView.setText("");
        }
        //avatar
        String avatar = student.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            if (!TextUtils.equals(avatar, mAvatar)) {
                mAvatar = avatar;
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        loadAvatarImage(mAvatar);
    }

    /**
     * Fades the prompt only on a real change of visibility, so repeated calls do not restart the
     * animation. Hiding uses INVISIBLE, which keeps the prompt's space in the layout.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPromptView == null) {
            return;
        }
        if (visible) {
            if (uploadPromptView.getVisibility() == View.INVISIBLE
                    || uploadPromptView.getVisibility() == View.GONE) {
                uploadPromptView.setVisibility(View.VISIBLE);
                uploadPromptView.startAnimation(AnimationUtils.loadAnimation(
                        this, android.R.anim.fade_in));
            }
        } else {
            if (uploadPromptView.getVisibility() == View.VISIBLE) {
                uploadPromptView.setVisibility(View.INVISIBLE);
                uploadPromptView.startAnimation(AnimationUtils.loadAnimation(
                        this, android.R.anim.fade_out));
            }
        }
    }

    private void closeEditor() {
        finish();
    }

    private void onAvatarClick() {
        showAvatarSelectionDlg();
    }

    /**
     * Opens the shared edit screen in name mode with the current name. Request code 173 routes its
     * result to the matching branch in onActivityResult.
     */
    private void openNameEditor() {
        Intent intent = new Intent(this, LitClassAddTypeActivity.class);
        intent.putExtra("lit_info_update", true);
        intent.putExtra("lit_update_type", 6);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("data", name);
        }
        startActivityForResult(intent, 173);
    }

    private void onBirthClick() {
        showBirthPicker();
    }

    private void onGenderClick() {
        showGenderDialog();
    }

    /**
     * Preselects 0 for m, 1 for f, or nothing for any other value. Picking either item sets gender
     * and marks the screen modified, even when the same item is picked again.
     */
    private void showGenderDialog() {
        int curSelect = -1;
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("m")) {
                curSelect = 0;
            } else if (gender.equals("f")) {
                curSelect = 1;
            }
        }
        final String[] options = new String[2];
        options[0] = getResources().getString(R.string.str_babyinfo_boy);
        options[1] = getResources().getString(R.string.str_babyinfo_girl);
        BTDialog.showSingleChoiceDialog(this, R.string.str_person_info_gender, options, curSelect, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which >= 0 && which < options.length) {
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
                        modified = true;
                    }
                });

    }

    /**
     * When gender is empty or neither m nor f, the text stays as it is.
     */
    private void updateGenderText() {
        if (genderTextView == null) {
            return;
        }
        if (!TextUtils.isEmpty(gender)) {
            if ("m".equals(gender)) {
                genderTextView.setText(R.string.str_babyinfo_boy);
            } else if ("f".equals(gender)) {
                genderTextView.setText(R.string.str_babyinfo_girl);
            }
        }
    }

    private void initDatePicker() {
        if (datePickerDialog == null) {
            datePickerDialog = new BTDatePickerDialog(this, true, 0, System.currentTimeMillis());
        }
    }

    /**
     * Opens the picker at the current birthday, or at today when none is set. It does nothing when
     * the class is not found in the manager.
     */
    private void showBirthPicker() {
        if (datePickerDialog == null) {
            return;
        }
        if (BTEngine.singleton().getLitClassMgr().getLitClass(litClassId) == null) {
            return;
        }
        final Calendar calendar = Calendar.getInstance();
        Date date = birthday;
        if (date != null) {
            calendar.setTime(date);
        }
        // The +1 turns Calendar's 0-based month into a 1-based number: March is MONTH 2 and is
        // passed as 3.
        datePickerDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // The time of day is taken from calendar, so only the date parts change. An
                // existing birthday keeps its stored time, and a new one gets the moment the
                // picker opened.
                c.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                c.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
                Date date = c.getTime();
                birthday = date;

                SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
                String time = timeFormat.format(date);
                if (birthTextView != null) {
                    birthTextView.setText(time);
                }
                modified = true;
            }
        });
        datePickerDialog.show();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Reply to requestUpdateStu. The wait dialog is always hidden first. Success closes the
        // screen, a network error shows its code, and any other failure shows the text from
        // getErrorInfo.
        registerMessageReceiver("/litclass/student/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    finish();
                } else if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                    CommonUI.showError(LitClassBabyInfoEditActivity.this, msg.arg1);
                } else {
                    CommonUI.showError(LitClassBabyInfoEditActivity.this, getErrorInfo(msg));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 173: {
                if (data != null) {
                    String newName = data.getStringExtra("data");
                    // An empty or unchanged name is ignored and does not set modified.
                    if (!TextUtils.isEmpty(newName)) {
                        if (!TextUtils.equals(this.name, newName)) {
                            modified = true;
                            this.name = newName;
                            if (nameTextView != null) {
                                nameTextView.setBTText(this.name);
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void showAvatarSelectionDlg() {
        BTDialogV2.showListDialogV2(this,
                new ListDialogConfig.Builder()
                        .withCanCancel(true)
                        .withTitle(getString(R.string.str_lit_class_change_baby_avatar))
                        .withTypes(mDlgTypes)
                        .withValues(mDlgItems)
                        .build(),
                new BTDialogV2.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        switch (type) {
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
    public void loadAvatar() {
        if (avatarView == null) {
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = BTBitmapUtils.loadFitOutBitmap(mAvatarFile, mAvatarWidth,
                    mAvatarHeight, true);
            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the freshly uploaded local file. If a loader request is still running, clearing
     * avatarRequestTag makes its later callbacks mismatch, so an older network image cannot
     * replace the new one.
     */
    private void refreshAvatar() {
        if (existAvatar()) {
            if (avatarLoadState == 1) {
                avatarRequestTag = 0;
            }
            loadAvatar();
            avatarLoadState = 2;
        }
    }

    @Override
    public void takeAvatarDone() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("From", "update");
        if (mCamera) {
            properties.put("Type", "camera");
        } else {
            properties.put("Type", "gallery");
        }
        Flurry.logEvent("Set avatar", properties);
        mUploadAvatarId = 0;
        mAvatar = null;
        startAvatarUpload();
    }

    private void startAvatarUpload() {
        // A non-zero mUploadAvatarId means an upload is running, so a second call starts nothing.
        if (existAvatar() && mUploadAvatarId == 0) {
            setUploadPromptVisible(true);
            mUploadAvatarId = BTEngine.singleton().getLitClassMgr().uploadAvatar(mAvatarFile, new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int code, final int fileId, final FileData fileData) {
                    // The result is posted to the UI thread because onAvatarUploaded touches views
                    // and shared fields.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarUploaded(code, fileId, fileData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Only the result for the current upload id counts; any older or unknown id is dropped.
     */
    private void onAvatarUploaded(int code, int fileId, FileData fileData) {
        if (fileId == mUploadAvatarId && mUploadAvatarId != 0) {
            mUploadAvatarId = 0;
            if (ErrorCode.isOK(code)) {
                if (fileData != null) {
                    Gson gson = GsonUtil.createGson();
                    // Save sends this JSON string as the avatar, and loadAvatarImage parses it
                    // with FileDataUtils.createFileData.
                    mAvatar = gson.toJson(fileData);
                }
                setUploadPromptVisible(false);
                refreshAvatar();
                modified = true;
            } else {
                setUploadPromptVisible(false);
                // mCancelled makes the error show once; later failures stay silent while it is
                // set.
                if (ErrorCode.isError(code) && !mCancelled) {
                    CommonUI.showError(this, code);
                    mCancelled = true;
                }
            }
        }
    }

    /**
     * The new tag is made before any early return, so callbacks from earlier requests are ignored
     * even when this call loads nothing.
     */
    private void loadAvatarImage(String strFile) {
        avatarRequestTag = Request.generateRequestTag();
        if (TextUtils.isEmpty(strFile)) {
            return;
        }
        String fitinUrl = null;
        String fitinFile = null;
        // A string containing http is used as the download URL. The cache file name is the MD5 of
        // the student id joined to the URL, so student 42 with URL u hashes the text 42u. If
        // hashing fails, the name falls back to the id, as in 42.jpg.
        if (strFile.contains("http")) {
            String fileName = null;
            try {
                MD5Digest digest = new MD5Digest();
                String midName = studentId + strFile;
                fileName = digest.md5crypt(midName);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = Config.LIT_CLASS_FILES_DIR + File.separator + studentId + ".jpg";
            } else {
                fileName = Config.LIT_CLASS_FILES_DIR + File.separator + fileName + ".jpg";
            }
            fitinUrl = strFile;
            fitinFile = fileName;
        } else {
            // Any other string is read as a file record and turned into a fitted URL (element 0)
            // and local cache path (element 1).
            FileData fileData = FileDataUtils.createFileData(strFile);
            if (fileData == null) {
                return;
            }
            String[] res = ImageUrlUtil.getFitinImageUrl(fileData, mAvatarWidth, mAvatarHeight, true);
            if (res != null) {
                fitinUrl = res[0];
                fitinFile = res[1];
            }
        }
        // Without a local path nothing is loaded, so the default avatar is shown and loading
        // counts as done.
        if (!TextUtils.isEmpty(fitinFile)) {
            avatarLoadState = 1;
            BTImageLoader.loadImage(this, fitinUrl, fitinFile, 2,
                    mAvatarWidth, mAvatarHeight, avatarTarget, avatarRequestTag);
        } else {
            avatarLoadState = 2;
            setAvatarBitmap(null);
        }
    }

    private void setAvatarBitmap(Bitmap bmp) {
        if (avatarView == null) {
            return;
        }
        if (bmp == null) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarView.setImageBitmap(bmp);
        }
    }

    /**
     * Loader callbacks. Each one checks the tag, so results of replaced or cleared requests change
     * nothing.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int requestTag) {
            onAvatarImageLoaded(bitmap, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable d, int requestTag) {
            // The placeholder shows the default avatar but leaves avatarLoadState at 1.
            if (avatarRequestTag == requestTag) {
                setAvatarBitmap(null);
            }
        }

        @Override
        public void loadError(Drawable d, int requestTag) {
            if (avatarRequestTag == requestTag) {
                setAvatarBitmap(null);
                avatarLoadState = 2;
            }
        }

        public void onAvatarImageLoaded(Bitmap bmp, int requestTag) {
            if (avatarRequestTag == requestTag) {
                setAvatarBitmap(bmp);
                avatarLoadState = 2;
            }
        }
    };
}
