/*
 * Creates a new prenatal care record, or edits an existing one, for the baby whose id arrives in
 * the "bid" extra. onCreate reads the intent and any saved state. In edit mode it loads the stored
 * record from PregnantMgr and deep-copies it into careItem, the working copy. It then builds the
 * header, the item list, the index list, the photo zone and the impression text from careItem.
 * User actions change careItem, photoFiles and localPaths in place, and child screens
 * (PgntPrenatalCustom, DeleteLargeViewActivity and the photo helper's picker) report back through
 * onActivityResult. Saving builds a fresh PrenatalCareData, copies local report files either
 * inline or on a worker thread that posts back through uiHandler, hands the data to PregnantMgr
 * and finishes with RESULT_OK, while deleting closes the screen only after the registered delete
 * message reports success.
 */
package com.dw.btime.bpgnt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.view.PrenatalCareDataItem;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.PregnantMgr;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AutoFixedAddCareThumbView;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own AddPhotoHelper result listener and thumb-click listener, so gallery
 * picks and taps on the photo zone arrive back in the callback methods further down this class.
 */
@SuppressLint({"SimpleDateFormat", "InflateParams", "ClickableViewAccessibility", "HandlerLeak"})
public class PgntPrenatalCareAdd extends BTUrlBaseActivity implements AddPhotoHelper.OnHelperResultListener, AutoFixedThumbBaseView.OnThumbClickListener {
    // Working copy that every edit on this screen writes into. In edit mode it wraps
    // copyData(originalData), so the stored record stays untouched until a save. It is written to
    // the Bundle as JSON under "tmpItem" and parsed back from there.
    private PrenatalCareDataItem careItem;
    private BTDatePickerDialog datePicker;
    private EditText suggestionEdit;
    // Passed to DeleteLargeViewActivity as "gson_list" next to photoFiles. buildPhotoPaths adds
    // each FileItem's gsonData to it, and new picks add their path strings.
    private ArrayList<String> localPaths;
    private AddPhotoHelper photoHelper;
    private TextView impressTitle;
    // The pattern comes from R.string.data_format_1. It formats examDate for timeText and serves
    // as the fallback text in formatPregnancyWeek.
    private SimpleDateFormat dateFormat;
    private TextView timeText;
    private TextView nameText;
    private TextView titleText;
    private View timeLayout;
    private View deleteLayout;
    // The exam date that is shown in timeText and written into saved data. It comes from careItem
    // in edit mode, from the current time in add mode, or from the picker with the time of day set
    // to midnight.
    private Date examDate;
    private LinearLayout itemContainer;
    private AutoFixedAddCareThumbView photoZone;
    // Strings the photo zone displays: the source path for local files, or a fit-in URL at the
    // thumb size for remote files. It is null while there are no photos, and its size counts
    // against the 12-photo quota.
    private ArrayList<String> photoFiles = null;
    private LinearLayout indexContainer;
    // Millisecond time from the baby's getEdcTime. It stays 0 when the baby or that time is
    // missing, and formatPregnancyWeek then returns an empty string.
    private long pregnancyTime;
    // Starts from a dimension resource and is overridden by positive sizes reported by the photo
    // zone. The same size builds remote URLs in buildPhotoPaths and matches them again in
    // findReportItem.
    private int thumbWidth;
    private int thumbHeight;
    private long babyId;
    private long careId;
    // Passed to PregnantMgr.isLocal to choose between the local lookup and the regular lookup for
    // originalData.
    private int localFlag;
    private String careName;
    private boolean isEdit;
    // A custom record shows the delete row and a name that opens PgntPrenatalCustom. Other records
    // show a title that opens their description URL.
    private boolean isCustom = false;
    private boolean changed = false;
    // Set when the date is changed in edit mode. It is forwarded as "pgnt_need_sort" by
    // finishWithEditedCare.
    private boolean needSort = false;
    // The record as PregnantMgr holds it. This screen never edits it. It is the baseline for
    // change detection, the first argument to editCareData and the target of deleteCareData. It is
    // not put in the Bundle and is looked up again by careId after re-creation.
    private PrenatalCareData originalData;
    // Set at the start of either save method and cleared only on their early returns. Once a save
    // goes ahead, any further save tap is ignored.
    private boolean saving = false;
    private Thread saveThread = null;
    // Runs on the main thread and receives the what-0 message that postSaveResult sends from the
    // save worker. onDestroy nulls this field, after which postSaveResult sends nothing.
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Closes the wait dialog that the save method opened before it started the
                    // worker thread.
                    hideBTWaittingDialog();
                    // arg1: 2 = new care saved, 1 = existing care edited
                    if (msg.arg1 == 2) {
                        finishWithNewCare((PrenatalCareData) msg.obj);
                    } else if (msg.arg1 == 1) {
                        finishWithEditedCare((PrenatalCareData) msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before any state handling because onSaveInstanceState and
        // onRestoreInstanceState pass the Bundle on to it.
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        thumbHeight = thumbWidth = getResources().getDimensionPixelSize(R.dimen.pgnt_check_img_width);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent. The saved-state branch below can replace it.
        babyId = intent.getLongExtra("bid", 0);
        BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
        // Without a baby or a getEdcTime value, pregnancyTime stays 0 and no week text is
        // produced.
        if (baby != null && baby.getEdcTime() != null) {
            pregnancyTime = baby.getEdcTime().getTime();
        }
        careId = intent.getLongExtra("pgnt_care_id", 0);
        localFlag = intent.getIntExtra("pgnt_data_local", 0);
        isCustom = intent.getBooleanExtra("pgnt_is_custom", false);
        isEdit = intent.getBooleanExtra("from_edit", false);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.data_format_1));
        setContentView(R.layout.pgnt_addcheck);
        photoZone = findViewById(R.id.photo_zone);
        // Only positive entries replace the dimension default. For example, sizes {0, 240} keep
        // the default width and set the height to 240, and a null array keeps both defaults.
        final int[] sizes = photoZone.getSize();
        if (sizes != null) {
            if (sizes[0] > 0) {
                thumbWidth = sizes[0];
            }
            if (sizes[1] > 0) {
                thumbHeight = sizes[1];
            }
        }
        PregnantMgr pregnantMgr = BTEngine.singleton().getPregnantMgr();
        // On re-creation, the Bundle values replace the ones just read from the intent. The keys
        // match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            photoFiles = savedInstanceState.getStringArrayList("files");
            needSort = savedInstanceState.getBoolean("needsort", false);
            changed = savedInstanceState.getBoolean("changed", false);
            long time = savedInstanceState.getLong("examTime", 0);
            // onSaveInstanceState writes "examTime" only for a non-null date, so a missing key
            // restores null rather than the epoch.
            examDate = savedInstanceState.containsKey("examTime") ? new Date(time) : null;
            babyId = savedInstanceState.getLong("bid", 0);
            isCustom = savedInstanceState.getBoolean("iscustom", false);
            isEdit = savedInstanceState.getBoolean("isedit");
            pregnancyTime = savedInstanceState.getLong("pretime");
            careId = savedInstanceState.getLong("pid");
            localFlag = savedInstanceState.getInt("local");
            Gson gson = GsonUtil.createGson();
            String str = savedInstanceState.getString("tmpItem");
            // A missing or unparsable "tmpItem" leaves careItem null, and the branches below then
            // rebuild it.
            if (!TextUtils.isEmpty(str)) {
                try {
                    careItem = gson.fromJson(str, PrenatalCareDataItem.class);
                } catch (Exception e) {
                }
            }
            // originalData is not stored in the Bundle, so it is fetched again from PregnantMgr
            // with the restored babyId, careId and localFlag.
            if (isEdit) {
                if (PregnantMgr.isLocal(localFlag)) {
                    originalData = pregnantMgr.findLocalPrenatalCareData(babyId, careId);
                } else {
                    originalData = pregnantMgr.findPrenatalCareData(babyId, careId);
                }
                if (careItem == null) {
                    // copyData makes a deep copy through a Gson round trip, so edits to careItem
                    // never reach originalData. saveEditedCare compares the two to detect changes.
                    careItem = new PrenatalCareDataItem(0, copyData(originalData));
                }
                // Rebuilds photoFiles from careItem.fileItemList. When that list is non-empty,
                // this replaces the list restored from "files", and it also appends to localPaths.
                buildPhotoPaths();
            } else {
                if (careItem == null) {
                    careItem = new PrenatalCareDataItem(0, new PrenatalCareData());
                }
            }
        } else {
            // First launch: in edit mode the working copy comes from the stored record, and in add
            // mode it starts as an empty PrenatalCareData.
            if (isEdit) {
                if (PregnantMgr.isLocal(localFlag)) {
                    originalData = pregnantMgr.findLocalPrenatalCareData(babyId, careId);
                } else {
                    originalData = pregnantMgr.findPrenatalCareData(babyId, careId);
                }
                careItem = new PrenatalCareDataItem(0, copyData(originalData));
                buildPhotoPaths();
            } else {
                careItem = new PrenatalCareDataItem(0, new PrenatalCareData());
            }
        }
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(isEdit ? R.string.str_pgnt_nav2 : R.string.str_pgnt_add_care);
        if (isEdit) {
            // setLeftTool returns the created button view, which is cast to TextView so the shared
            // title-bar background can be applied.
            TextView btnCancel = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(btnCancel);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                public void onCancel(View v) {
                    hideKeyboard(suggestionEdit);
                    // changed is set before saving only by date picks and by renaming a custom
                    // record. Photo, item, index and impression differences are detected in
                    // saveEditedCare.
                    if (changed) {
                        confirmSaveEdits();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            // In add mode, cancelling discards everything without asking.
            TextView btnCancel = (TextView) titleBar.setLeftTool(5);
            BTViewUtils.setTitleBarLeftBg(btnCancel);
            titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                public void onCancel(View v) {
                    hideKeyboard(suggestionEdit);
                    finish();
                }
            });
        }
        // The right tool is the save button. Its handler closes the keyboard first and then picks
        // the save path by isEdit.
        TextView btnSend = (TextView) titleBar.setRightTool(6);
        BTViewUtils.setTitleBarRightBg(btnSend);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            public void onSave(View v) {
                hideKeyboard(suggestionEdit);
                if (isEdit) {
                    saveEditedCare();
                } else {
                    saveNewCare();
                }
            }
        });

        final ScrollView scrollView = findViewById(R.id.scroll_view);
        // A double tap on the title scrolls the form back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });
        impressTitle = findViewById(R.id.impress_title);
        // Tapping the impression title only dismisses the keyboard.
        impressTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(suggestionEdit);
            }
        });
        suggestionEdit = findViewById(R.id.suggestion);
        // While a finger is on the impression field, the parent is told not to intercept touches,
        // so the field's own text can scroll inside the scroll view. ACTION_UP releases that hold.
        // Returning false lets the EditText still handle the event.
        suggestionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.suggestion) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        suggestionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field clears impressStr, so the saved impression becomes an empty
                // string.
                if (TextUtils.isEmpty(s)) {
                    if (careItem != null && !TextUtils.isEmpty(careItem.impressStr)) {
                        careItem.impressStr = "";
                    }
                    return;
                }
                // Text over 200 characters is cut by Utils.afterBeyondMaxText around the cursor
                // and set again. That setText fires this watcher a second time, and impressStr is
                // stored on that pass, not on this one.
                int textMaxSize = 200;
                if (s.length() > textMaxSize) {
                    String str = Utils.afterBeyondMaxText(suggestionEdit.getSelectionStart(), textMaxSize, s.toString());
                    suggestionEdit.setText(str);
                    suggestionEdit.setSelection(str.length());
                    CommonUI.showTipInfo(PgntPrenatalCareAdd.this, R.string.str_comment_text_count_limit);
                } else {
                    if (careItem != null) {
                        careItem.impressStr = s.toString();
                    }
                }
            }
        });

        titleText = findViewById(R.id.tv_title_text);
        timeText = findViewById(R.id.tv_time);
        nameText = findViewById(R.id.tv_name);
        timeLayout = findViewById(R.id.ll_time);
        // The date row opens the exam date picker, which ensureDatePicker has created by the end
        // of onCreate.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExamDatePicker();
            }
        });
        View line = findViewById(R.id.ll_project);
        itemContainer = line.findViewById(R.id.proj_group);
        // Container for the index rows. fillIndexes rebuilds it.
        indexContainer = findViewById(R.id.zhibiao_group);
        deleteLayout = findViewById(R.id.del_ll);
        // Order matters. The first call sets examDate and fills the header, items and indexes. The
        // photo zone then reads photoFiles, which buildPhotoPaths has already filled in edit
        // mode. The date picker is created last.
        bindCareData();
        initPhotoZone();
        ensureDatePicker();
        // Logs a page view under the name returned by getPageName.
        AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the static AddPhotoHelper.mFrom field every time this screen comes to the front.
        AddPhotoHelper.mFrom = -99;
    }

    private void hideKeyboard(EditText secondEdit) {
        KeyBoardUtils.hideSoftKeyBoard(this, secondEdit);
    }

    // Creates the dialog only once. showExamDatePicker does nothing while it is null, and
    // destroyDatePicker releases it.
    private void ensureDatePicker() {
        if (datePicker == null) {
            datePicker = new BTDatePickerDialog(this, true, 0, 0);
        }
    }

    private void showExamDatePicker() {
        if (datePicker != null) {
            // The picker opens on examDate, or on today when no date is set yet.
            final Calendar calendar = Calendar.getInstance();
            if (examDate != null) {
                calendar.setTime(examDate);
            } else {
                calendar.setTime(new Date());
            }
            // Calendar months are zero-based, so one is added before the month is handed to the
            // picker.
            datePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            // The listener is replaced on every show, so it always sees the current examDate and
            // header state.
            datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
                @Override
                public void onBTDateSet(int year, int month, int day) {
                    // The chosen day is stored at 00:00:00.000 in the device time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date newDate = calendar.getTime();
                    examDate = newDate;
                    String dateString = dateFormat.format(examDate);
                    timeText.setText(dateString);
                    // Only edit mode refreshes the title and marks the record as changed and
                    // needing a sort. Add mode only shows the new date.
                    if (isEdit) {
                        String week = formatPregnancyWeek(examDate);
                        String space = getResources().getString(R.string.str_pgnt_space);
                        // Custom records keep their fixed title label, so only non-custom titles
                        // get the name and week text.
                        if (!isCustom) {
                            // The title is the name and the week joined by the spacer string when
                            // both exist, otherwise whichever one is non-empty. When both are
                            // empty, the title keeps its previous text.
                            if (!TextUtils.isEmpty(careName) && !TextUtils.isEmpty(week)) {
                                titleText.setText(careName + space + week);
                            } else if (!TextUtils.isEmpty(careName)) {
                                titleText.setText(careName);
                            } else if (!TextUtils.isEmpty(week)) {
                                titleText.setText(week);
                            }
                        }
                        needSort = true;
                        changed = true;
                    }
                }
            });
            datePicker.show();
        }
    }

    // Confirming saves through saveEditedCare. Cancelling discards the edits and closes.
    private void confirmSaveEdits() {
        // This dialog is reached only from the edit-mode cancel button, and only when changed is
        // already true.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_pgnt_has_edited_tip, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                saveEditedCare();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("files", photoFiles);
        outState.putBoolean("needsort", needSort);
        outState.putBoolean("changed", changed);
        // The key is written only for a non-null date, so the restore code can use containsKey to
        // tell a missing date apart from a zero time.
        if (examDate != null) {
            outState.putLong("examTime", examDate.getTime());
        }
        outState.putLong("bid", babyId);
        outState.putBoolean("iscustom", isCustom);
        outState.putBoolean("isedit", isEdit);
        outState.putLong("pretime", pregnancyTime);
        outState.putLong("pid", careId);
        outState.putInt("local", localFlag);
        Gson gson = GsonUtil.createGson();
        outState.putString("tmpItem", gson.toJson(careItem));
        // Passes the Bundle on so the photo helper can keep its own pending-selection state.
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFiles = savedInstanceState.getStringArrayList("files");
        needSort = savedInstanceState.getBoolean("needsort", false);
        changed = savedInstanceState.getBoolean("changed", false);
        long time = savedInstanceState.getLong("examTime", 0);
        examDate = savedInstanceState.containsKey("examTime") ? new Date(time) : null;
        babyId = savedInstanceState.getLong("bid", 0);
        isCustom = savedInstanceState.getBoolean("iscustom", false);
        isEdit = savedInstanceState.getBoolean("isedit");
        pregnancyTime = savedInstanceState.getLong("pretime");
        careId = savedInstanceState.getLong("pid");
        localFlag = savedInstanceState.getInt("local");
        Gson gson = GsonUtil.createGson();
        String str = savedInstanceState.getString("tmpItem");
        if (!TextUtils.isEmpty(str)) {
            try {
                careItem = gson.fromJson(str, PrenatalCareDataItem.class);
            } catch (Exception e) {
            }
        }
        if (photoHelper != null) {
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    // Deep-copies through a JSON round trip, so changes to the copy never reach the source.
    // Returns null for null input, and also when Gson throws, because the exception is swallowed.
    private PrenatalCareData copyData(PrenatalCareData data) {
        PrenatalCareData copy = null;
        if (data == null) {
            return null;
        }
        try {
            Gson gson = GsonUtil.createGson();
            String str = gson.toJson(data);
            copy = gson.fromJson(str, PrenatalCareData.class);
        } catch (Exception e) {

        }
        return copy;
    }

    // Builds the week label from days = 280 - calculatePregDate(pregnancyTime, examDate). If that
    // call returns 100, days is 180, which gives 25 weeks and 5 days and uses format5. A return of
    // 175 gives 105 days, exactly 15 weeks, and uses format6. A return of 276 gives 4 days and
    // uses format9. A result of 0 or less shows the exam date itself. The result is empty without
    // an exam date or a positive pregnancyTime.
    private String formatPregnancyWeek(Date examDate) {
        String formatStr = "";
        if (examDate != null && pregnancyTime > 0) {
            int days = 280 - BTDateUtils.calculatePregDate(pregnancyTime, examDate);
            if (days <= 0) {
                formatStr = dateFormat.format(examDate);
            } else {
                int weeks = days / 7;
                int extraDays = days % 7;
                if (weeks > 0) {
                    if (extraDays == 0) {
                        formatStr = getResources().getString(R.string.str_pgnt_format6, weeks);
                    } else {
                        formatStr = getResources().getString(R.string.str_pgnt_format5, weeks, extraDays);
                    }
                } else {
                    if (extraDays == 0) {
                        formatStr = "";
                    } else {
                        formatStr = getResources().getString(R.string.str_pgnt_format9, extraDays);
                    }
                }
            }
        }
        return formatStr;
    }

    // Fills the header, items, indexes and impression from careItem. Edit mode takes the date from
    // the record and chooses the custom or non-custom header. Add mode sets defaults for name,
    // lists and date. It must run before initPhotoZone and before any showExamDatePicker, because
    // it sets examDate.
    private void bindCareData() {
        if (isEdit) {
            String timeString = "";
            // When the record has no exam date, examDate keeps whatever value it already had,
            // which is either the restored value or null.
            if (careItem.examDate != null) {
                examDate = careItem.examDate;
                timeString = dateFormat.format(careItem.examDate);
            }
            if (!TextUtils.isEmpty(timeString)) {
                timeText.setText(timeString);
            } else {
                timeText.setText("");
            }
            if (isCustom) {
                deleteLayout.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editCustomName();
                    }
                });
                // For custom records the title row is a fixed label. The record's name goes into
                // nameText, and a tap there opens PgntPrenatalCustom to rename it.
                titleText.setText(R.string.str_pgnt_care_name);
                careName = careItem.name;
                if (!TextUtils.isEmpty(careName)) {
                    nameText.setText(careName);
                } else {
                    nameText.setText("");
                }
            } else {
                deleteLayout.setVisibility(View.GONE);
                // With a description URL, nameText is shown with empty text as an extra tap
                // target. The title opens the same URL.
                if (!TextUtils.isEmpty(careItem.desUrl)) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText("");
                    nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDescUrl();
                        }
                    });
                } else {
                    nameText.setVisibility(View.GONE);
                }
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDescUrl();
                    }
                });
                careName = careItem.name;
                String space = getResources().getString(R.string.str_pgnt_space);
                // When the week text is empty, the title becomes the name followed by the spacer
                // string alone.
                String title = careName + space + formatPregnancyWeek(examDate);
                if (!TextUtils.isEmpty(careName)) {
                    titleText.setText(title);
                } else {
                    titleText.setText("");
                }
            }
            // The delete listener is attached in both edit branches, but the row is visible only
            // for custom records.
            TextView tv = deleteLayout.findViewById(R.id.del_tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteCare();
                }
            });
            fillItems(careItem.items);
            fillIndexes(careItem.indexs);
        } else {
            nameText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            nameText.setText(R.string.str_pgnt_check_before_pre);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editCustomName();
                }
            });
            titleText.setText(R.string.str_pgnt_care_name);
            // Null lists are replaced by empty lists stored back on careItem, so a new record is
            // saved with lists rather than null.
            List<PrenatalCareIndex> indexes = careItem.indexs != null ? careItem.indexs : new ArrayList<PrenatalCareIndex>();
            careItem.indexs = indexes;
            List<PrenatalCareItem> items = careItem.items != null ? careItem.items : new ArrayList<PrenatalCareItem>();
            careItem.items = items;
            if (TextUtils.isEmpty(careItem.name)) {
                careItem.name = getResources().getString(R.string.str_pgnt_check_before_pre);
            }
            nameText.setText(careItem.name);
            // examDate may already be restored from saved state. Otherwise it is the current
            // moment, with its time of day, until the user picks a date.
            if (examDate == null) {
                examDate = new Date();
            }
            // Keeping careItem.examDate in step means the "tmpItem" JSON carries the date as well.
            careItem.examDate = examDate;
            timeText.setText(dateFormat.format(examDate));
            fillItems(items);
            fillIndexes(indexes);
        }
        if (!TextUtils.isEmpty(careItem.impressStr)) {
            suggestionEdit.setText(careItem.impressStr);
        } else {
            suggestionEdit.setText("");
        }
    }

    // A URL that BTUrl can parse is routed inside the app through loadBTUrl. Any other non-empty
    // string opens in the Help web view.
    private void openDescUrl() {
        if (!TextUtils.isEmpty(careItem.desUrl)) {
            BTUrl url = BTUrl.parser(careItem.desUrl);
            if (url != null) {
                loadBTUrl(url, null, 0, getPageName());
            } else {
                Intent intent = new Intent(PgntPrenatalCareAdd.this, Help.class);
                intent.putExtra("webview_url", careItem.desUrl);
                startActivity(intent);
            }
        }
    }

    private void confirmDeleteCare() {
        // Deletes originalData, the stored record, not the working copy. The "No" button does
        // nothing.
        BTDialog.showCommonDialog(PgntPrenatalCareAdd.this, R.string.str_prompt, R.string.str_pgnt_del_care, R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // The outcome arrives as the "/pregnant/baby/data/delete" message. On success,
                // onRegisterMessageReceiver closes the screen through finishWithDeleteResult.
                BTEngine.singleton().getPregnantMgr().deleteCareData(originalData);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    // Reports the deletion to the caller with the care id and the edit flag, then closes.
    private void finishWithDeleteResult() {
        Intent intent = new Intent();
        intent.putExtra("is_pgnt_delete", true);
        intent.putExtra("pgnt_care_id", careId);
        intent.putExtra("from_edit", isEdit);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Sends the current name, trimmed, with "is_pgnt_add" set. onActivityResult uses that flag in
    // the result to route this answer to updateName instead of addFromJson, because both share
    // request code 131.
    private void editCustomName() {
        Intent intent = new Intent(PgntPrenatalCareAdd.this, PgntPrenatalCustom.class);
        intent.putExtra("is_pgnt_add", true);
        intent.putExtra("pgnt_care_name", nameText.getText().toString().trim());
        startActivityForResult(intent, 131);
    }

    // Rebuilds every item row from the list. Each non-null item adds one child in list order, and
    // updateItemStatus relies on that order to find an item's view by its list index. The add row
    // is always appended last.
    private void fillItems(List<PrenatalCareItem> items) {
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            int height = getResources().getDimensionPixelSize(R.dimen.pgnt_proj_item_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            int itemCount = 0;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    PrenatalCareItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    // The divider is hidden only under the last list entry.
                    boolean needLine = (i != items.size() - 1);
                    View itemView = createItemView(item, needLine, i);
                    if (itemView != null) {
                        itemContainer.addView(itemView, params);
                        ++itemCount;
                    }
                }
            }
            // The add row's line is shown when at least one item view was added above it.
            itemContainer.addView(createAddItemView(itemCount > 0), params);
        }
    }

    // The final row of the item list. A tap opens PgntPrenatalCustom in item mode.
    private View createAddItemView(boolean first) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.pgnt_custom_proj_item, null);
        ImageView line = itemView.findViewById(R.id.line);
        if (first) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomPage(false);
            }
        });
        return itemView;
    }

    // Builds one item row. The position captured by its listeners is the list index at build time.
    // Every add or remove calls fillItems again, so those positions are rebuilt as well.
    private View createItemView(PrenatalCareItem item, boolean needLine, final int position) {
        if (item == null) {
            return null;
        }
        final String url = item.getUrl();
        // Only a status of exactly 1 counts as selected. For example, null or 2 both become 0.
        final int status = (item.getStatus() != null && item.getStatus() == 1) ? 1 : 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.pgnt_proj_list_item, null);
        ImageView line = itemView.findViewById(R.id.iv_line);
        if (needLine) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        // Removal is confirmed in a dialog first, and the dialog then calls removeItem with this
        // position.
        ImageView deleteView = itemView.findViewById(R.id.iv_del);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveItem(position, false);
            }
        });
        // Opens the item's URL in the Help web view. The detail view and its divider are hidden
        // when the URL is empty.
        TextView detailView = itemView.findViewById(R.id.iv_detail);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage(url);
            }
        });
        // Tapping the check icon or the title toggles the item and writes its status back.
        ImageView selectView = itemView.findViewById(R.id.select_iv);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateItemStatus(position, false);
            }
        });
        TextView titleView = itemView.findViewById(R.id.tv_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateItemStatus(position, false);
            }
        });
        ImageView div = itemView.findViewById(R.id.iv_div);
        if (!TextUtils.isEmpty(url)) {
            div.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
        } else {
            div.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }
        // Stored as the view's tag. updateItemStatus reads the selected flag and selectView from
        // it, so it can change the icon without rebuilding the list.
        ProjectItemHolder holder = new ProjectItemHolder();
        holder.dividerView = deleteView;
        holder.detailView = detailView;
        holder.selectView = selectView;
        holder.titleView = titleView;
        holder.dividerView = div;
        String title = item.getName();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(item.getName());
        } else {
            titleView.setText(item.getName());
        }
        if (status != 0) {
            selectView.setImageResource(R.drawable.ic_pgnt_proj_sel);
            holder.selected = true;
        } else {
            selectView.setImageResource(R.drawable.ic_pgnt_proj_nor);
            holder.selected = false;
        }
        itemView.setTag(holder);
        return itemView;
    }

    // Indexes out of range are ignored. A valid removal redraws the list so later rows get their
    // new positions.
    private void removeItem(int position) {
        if (careItem.items != null && position >= 0 && position < careItem.items.size()) {
            careItem.items.remove(position);
            fillItems(careItem.items);
        }
    }

    // One confirmation dialog serves both lists. isIndex decides whether removeIndex or removeItem
    // runs on positive.
    private void confirmRemoveItem(final int position, final boolean isIndex) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_pgnt_confirm_del, R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (isIndex) {
                    removeIndex(position);
                } else {
                    removeItem(position);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    private void openHelpPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(PgntPrenatalCareAdd.this, Help.class);
            intent.putExtra("webview_url", url);
            startActivity(intent);
        }
    }

    // With single set to true, the item is forced to selected, as selectExistingItem does. With
    // false, the selection toggles. The new state is written back as status 1 or 0 on the list
    // item, which is what a save reads, and only the icon is updated.
    private void updateItemStatus(int position, boolean single) {
        if (careItem.items == null || position < 0 || position >= careItem.items.size()) {
            return;
        }
        PrenatalCareItem item = careItem.items.get(position);
        if (item == null) {
            return;
        }
        // The view is found by child index. A missing view or tag makes the call a no-op, leaving
        // the item's status unchanged.
        if (itemContainer == null || position >= itemContainer.getChildCount()) {
            return;
        }
        View itemView = itemContainer.getChildAt(position);
        if (itemView == null) {
            return;
        }
        ProjectItemHolder holder = (ProjectItemHolder) itemView.getTag();
        if (holder == null) {
            return;
        }
        if (single) {
            holder.selected = true;
        } else {
            holder.selected = !holder.selected;
        }
        item.setStatus(holder.selected ? 1 : 0);
        if (holder.selected) {
            holder.selectView.setImageResource(R.drawable.ic_pgnt_proj_sel);
        } else {
            holder.selectView.setImageResource(R.drawable.ic_pgnt_proj_nor);
        }
    }

    // The limit of 12 matches the gallery quota in selectPhotosFromGallery. In edit mode the
    // existing file items are passed along with the paths.
    private void initPhotoZone() {
        photoZone.setMaxPhotoCount(12);
        photoZone.setListener(this);
        if (isEdit) {
            photoZone.setFiles(careItem.fileItemList, photoFiles);
        } else {
            photoZone.setFiles(photoFiles);
        }
    }

    // Rebuilds every index row from the list, skipping nulls, and always adds the custom-index row
    // at the end.
    private void fillIndexes(List<PrenatalCareIndex> indexes) {
        if (indexContainer != null) {
            indexContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (indexes != null) {
                for (int i = 0; i < indexes.size(); i++) {
                    PrenatalCareIndex index = indexes.get(i);
                    if (index == null) {
                        continue;
                    }
                    boolean needLine = i != indexes.size() - 1;
                    View itemView = createIndexView(index, needLine, i);
                    if (itemView != null) {
                        indexContainer.addView(itemView, params);
                    }
                }
            }
            View line = createCustomIndexRow();
            indexContainer.addView(line, params);
        }
    }

    // One index row shows the index name as its title, an editable value, a suffix and a delete
    // icon. The suffix icon opens a chooser only when there is more than one option.
    private View createIndexView(final PrenatalCareIndex index, boolean needLine, final int position) {
        if (index == null) {
            return null;
        }
        final List<String> suffixList = index.getSuffixList();
        final String item = index.getName();
        final String name = index.getValue();
        final String initialSuffix = index.getSuffix();
        String suffix = initialSuffix;
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.pgnt_zhibiao_text_item, null);
        int margin = getResources().getDimensionPixelSize(R.dimen.pgnt_addcheck_thumb_margin);
        ImageView line = itemView.findViewById(R.id.line);
        TextView itemText = itemView.findViewById(R.id.tv_title);
        ImageView suffixIcon = itemView.findViewById(R.id.iv_suffix);
        final EditText valueEdit = itemView.findViewById(R.id.tv_value);
        // The cursor stays hidden until the field is touched. Returning false leaves normal touch
        // handling in place.
        valueEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.equals(valueEdit)) {
                    valueEdit.setCursorVisible(true);
                }
                return false;
            }
        });
        valueEdit.setCursorVisible(false);
        // The keyboard action moves focus to the next field instead of closing the keyboard.
        valueEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        TextView suffixText = itemView.findViewById(R.id.tv_suffix);
        ImageView deleteView = itemView.findViewById(R.id.iv_del);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a chooser
        // line up.
        setViewVisible(suffixIcon, suffixList != null && suffixList.size() > 1);
        suffixIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens on the position of the suffix stored when the row was built,
                // or on 0 when that suffix is missing.
                showSuffixDialog(suffixList, indexOfSuffix(suffixList, initialSuffix), position);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveItem(position, true);
            }
        });
        // A record without a suffix displays the first option. This changes only the display and
        // not the index object.
        if (TextUtils.isEmpty(suffix) && suffixList != null && !suffixList.isEmpty()) {
            suffix = suffixList.get(0);
        }
        if (!TextUtils.isEmpty(item)) {
            itemText.setText(item);
        } else {
            itemText.setText("");
        }
        if (!TextUtils.isEmpty(name)) {
            valueEdit.setText(name);
        } else {
            valueEdit.setText("");
        }

        // The string from R.string.str_pgnt_no_suffix is shown as blank text rather than
        // literally.
        if (!TextUtils.isEmpty(suffix)) {
            String nosuffix = getResources().getString(R.string.str_pgnt_no_suffix);
            if (suffix.equals(nosuffix)) {
                suffixText.setText("");
            } else {
                suffixText.setText(suffix);
            }
        } else {
            // With no suffix at all, the suffix view is removed from the layout.
            suffixText.setText("");
            suffixText.setVisibility(View.GONE);
        }
        // Rows other than the last indent their divider by the thumb margin. The last row's
        // divider spans the full width.
        if (needLine) {
            line.setPadding(margin, 0, 0, 0);
        } else {
            line.setPadding(0, 0, 0, 0);
        }
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(itemParams);
        // Each edit is stored at once through downloadImageThenShare without rebuilding the rows,
        // so focus and cursor stay put. The value was set before this watcher was attached, so the
        // initial fill does not trigger it.
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String value = s.toString();
                    downloadImageThenShare(value, position);
                }
            }
        });
        return itemView;
    }

    // Hides with INVISIBLE instead of GONE, so the view keeps its space. A null view is ignored.
    private void setViewVisible(ImageView view, boolean show) {
        if (view != null) {
            if (show) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Returns the list position of the suffix, or 0 when it is empty or not found. For example,
    // ["a", "b", "c"] with "b" gives 1, and with "x" gives 0.
    private int indexOfSuffix(List<String> suffixList, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return 0;
        }
        if (suffixList != null) {
            for (int i = 0; i < suffixList.size(); ++i) {
                if (TextUtils.equals(suffix, suffixList.get(i))) {
                    return i;
                }
            }
        }
        return 0;
    }

    // Copies the options into an array for the single-choice dialog. A choice in range is applied
    // through setIndexSuffix.
    private void showSuffixDialog(List<String> suffixList, int selection, final int position) {
        if (suffixList != null && suffixList.size() > 1) {
            final String[] suffixes = new String[suffixList.size()];
            for (int i = 0; i < suffixList.size(); ++i) {
                suffixes[i] = suffixList.get(i);
            }
            BTDialog.showSingleChoiceDialog(this, R.string.str_pgnt_suffix, suffixes, selection, true, new BTDialog.OnDlgListItemClickListener() {
                @Override
                public void onListItemClick(int which) {
                    if (which >= 0 && which < suffixes.length) {
                        String suffix = suffixes[which];
                        setIndexSuffix(position, suffix);
                    }
                }
            });
        }
    }

    // Sets the suffix and then redraws every index row. Values typed so far come back from
    // careItem.indexs, where the text watchers already stored them.
    private void setIndexSuffix(int position, String suffix) {
        if (careItem.indexs != null && position >= 0 && position < careItem.indexs.size()) {
            PrenatalCareIndex index = careItem.indexs.get(position);
            if (index != null) {
                index.setSuffix(suffix);
            }
        }
        fillIndexes(careItem.indexs);
    }

    // Positions out of range are ignored. A valid removal redraws the rows so their captured
    // positions match the list again.
    private void removeIndex(int position) {
        if (careItem.indexs != null && position >= 0 && position < careItem.indexs.size()) {
            careItem.indexs.remove(position);
            fillIndexes(careItem.indexs);
        }
    }

    // Stores the typed text as the value of the index at this position. Out-of-range positions and
    // null entries are ignored.
    private void downloadImageThenShare(String s, int position) {
        if (careItem.indexs != null && position >= 0 && position < careItem.indexs.size()) {
            PrenatalCareIndex index = careItem.indexs.get(position);
            if (index != null) {
                index.setValue(s);
            }
        }
    }

    // Last row of the index list. A tap opens PgntPrenatalCustom in index mode.
    private View createCustomIndexRow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.pgnt_custom_zhibiao_item, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomPage(true);
            }
        });
        return itemView;
    }

    // Sends the current list as JSON so PgntPrenatalCustom can see what the record already has.
    // The answer arrives under request code 131 as one JSON object, which addFromJson appends.
    private void openCustomPage(boolean isIndex) {
        Intent intent = new Intent(PgntPrenatalCareAdd.this, PgntPrenatalCustom.class);
        intent.putExtra("pgnt_is_index", isIndex);
        Gson gson = GsonUtil.createGson();
        if (isIndex) {
            intent.putExtra("pgnt_index_custom", gson.toJson(careItem.indexs));
        } else {
            intent.putExtra("pgnt_index_custom", gson.toJson(careItem.items));
        }
        startActivityForResult(intent, 131);
    }

    // Turns each FileItem into a displayable string. Local files give their source path, and
    // remote files give the second entry of the fit-in URL pair at thumbWidth x thumbHeight. Items
    // whose file data cannot be resolved add nothing to paths.
    private void buildPhotoPaths() {
        int count = 0;
        if (careItem.fileItemList != null) {
            count = careItem.fileItemList.size();
        }
        if (count > 0) {
            ArrayList<String> paths = new ArrayList<>(count);
            for (FileItem item : careItem.fileItemList) {
                if (localPaths == null) {
                    localPaths = new ArrayList<>();
                }
                localPaths.add(item.gsonData);
                // Parsed file data is cached on the FileItem, so later calls and the photo zone
                // reuse it.
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }
                if (item.fileData != null) {
                    if (item.local) {
                        if (item.fileData instanceof LocalFileData) {
                            String path = ((LocalFileData) item.fileData).getSrcFilePath();
                            paths.add(path);
                        }
                    } else {
                        if (item.fileData instanceof FileData) {
                            String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData, thumbWidth, thumbHeight, true);
                            if (urls != null) {
                                paths.add(urls[1]);
                            }
                        }
                    }
                }
            }
            // photoFiles is replaced only when the record has at least one file item. Otherwise
            // the current list is kept.
            photoFiles = paths;
        }
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    @Override
    public void onAdd() {
        // A tap on the add tile opens the gallery with the remaining quota.
        selectPhotosFromGallery();
    }

    @Override
    public void onThumbClick(int position) {
        if (photoFiles != null && photoFiles.size() > 0) {
            Intent intent = new Intent(PgntPrenatalCareAdd.this, DeleteLargeViewActivity.class);
            intent.putStringArrayListExtra("gson_list", localPaths);
            intent.putStringArrayListExtra("filename", photoFiles);
            intent.putExtra("view_local_file", true);
            intent.putExtra("position", position);
            intent.putExtra("edit_show", false);
            startActivityForResult(intent, 40);
        }
    }

    // The quota is 12 minus the photos already chosen. For example, 5 photos allow 7 more, and
    // with no list all 12 are allowed.
    private void selectPhotosFromGallery() {
        if (photoHelper == null) {
            return;
        }
        if (photoFiles != null) {
            photoHelper.selectPhotoFromGallery(12 - photoFiles.size(), true, babyId, false, false);
        } else {
            photoHelper.selectPhotoFromGallery(12, true, babyId, false, false);
        }
    }

    // Video capture, video selection and video editing callbacks are left empty, so such results
    // change nothing on this screen.
    @Override
    public void onCaptureVideo(String filePath, Uri mediaUri, int fileType, int imgType, long duration, int dispTime, int slideMode, int effect, int width, int height, int rotation, int isOriginal) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> imgGsons, long duration[], int width[], int height[], long localDate[]) {

    }

    @Override
    public void onEditVideo(String path, int imgType, int oldEffect, long dispTime, int width, String newEffects) {

    }

    // A single pick is appended to both lists. The zone is then redrawn, and edit mode also passes
    // the record's file items.
    @Override
    public void onSelectPhoto(String path, long localDate, boolean needCompress) {
        if (photoFiles == null) {
            photoFiles = new ArrayList<>();
        }
        if (localPaths == null) {
            localPaths = new ArrayList<>();
        }
        localPaths.add(path);
        photoFiles.add(path);
        if (photoZone != null) {
            if (isEdit) {
                photoZone.setFiles(careItem.fileItemList, photoFiles);
            } else {
                photoZone.setFiles(photoFiles);
            }
        }

    }

    // Each returned string is appended to both photoFiles and localPaths in the same order. A null
    // or empty batch changes nothing.
    @Override
    public void onSelectPhotoList(ArrayList<String> imgGsons, long[] times, int[] imgWidths, int[] imgHeights, boolean originalPic, int type) {
        if (imgGsons == null || imgGsons.size() <= 0) {
            return;
        }
        if (photoFiles == null) {
            photoFiles = new ArrayList<>();
        }
        if (localPaths == null) {
            localPaths = new ArrayList<>();
        }
        for (int i = 0; i < imgGsons.size(); i++) {
            photoFiles.add(imgGsons.get(i));
            localPaths.add(imgGsons.get(i));
        }
        if (photoZone != null) {
            if (isEdit) {
                photoZone.setFiles(careItem.fileItemList, photoFiles);
            } else {
                photoZone.setFiles(photoFiles);
            }
        }
    }

    // Cloud photo, cloud video and photo-edit results are ignored.
    @Override
    public void onSelectCloudPhotos(List<String> photoUrls, ArrayList<String> deleteDfids) {
    }

    @Override
    public void onSelectCloudVideo(String videoUrl) {

    }

    @Override
    public void onEditPhoto(String originalPath, String path) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        // The viewer returns the lists that remain after deletions. An empty or missing list
        // clears all photos.
        if (requestCode == 40) {
            if (data != null) {
                ArrayList<String> files = data.getStringArrayListExtra("filename");
                localPaths = data.getStringArrayListExtra("gson_list");
                if (files != null && files.size() > 0) {
                    photoFiles = files;
                    if (photoZone != null) {
                        photoZone.setFiles(photoFiles);
                    }
                } else {
                    if (photoZone != null) {
                        photoZone.setFiles(null);
                    }
                    photoFiles = null;
                }
            }
        } else if (requestCode == 131) {
            // A result from PgntPrenatalCustom that carries "is_pgnt_add" is a name edit. Any
            // other result is a new item or index given as JSON.
            if (data == null) {
                return;
            }
            String json = data.getStringExtra("pgnt_index_custom");
            boolean isIndex = data.getBooleanExtra("pgnt_is_index", false);
            boolean isAdvance = data.getBooleanExtra("is_pgnt_add", false);
            String name = data.getStringExtra("pgnt_care_name");
            if (isAdvance) {
                updateName(name);
            } else {
                addFromJson(isIndex, json);
            }
        }
    }

    // An empty name is ignored. Only custom records raise changed here, because only their cancel
    // button checks that flag before a save.
    private void updateName(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
            careItem.name = name;
            if (isCustom) {
                changed = true;
            }
        }
    }

    // An item matches when its name equals the target's name and either both ids are non-zero and
    // equal, or both are zero or null. For example, existing {5, "A"} matches target {5, "A"}, but
    // not {null, "A"}. A match is forced to selected, and the method returns true so the caller
    // does not append a duplicate.
    private boolean selectExistingItem(PrenatalCareItem targetItem) {
        if (careItem.items == null || targetItem == null) {
            return false;
        }
        for (int i = 0; i < careItem.items.size(); ++i) {
            PrenatalCareItem item = careItem.items.get(i);
            if (item != null) {
                int itemId = 0;
                if (item.getId() != null) {
                    itemId = item.getId();
                }
                String itemTitle = item.getName();
                int targetId = 0;
                if (targetItem.getId() != null) {
                    targetId = targetItem.getId();
                }
                if (TextUtils.equals(itemTitle, targetItem.getName()) &&
                        ((itemId != 0 && targetId != 0 && itemId == targetId) ||
                                (itemId == 0 && targetId == 0))) {
                    updateItemStatus(i, true);
                    return true;
                }
            }
        }
        return false;
    }

    // An index is always appended. An item is either merged into an existing matching row or
    // appended. Both lists are then redrawn. Parse errors are swallowed, and the lists are left as
    // they were.
    private void addFromJson(boolean isIndex, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        try {
            if (isIndex) {
                PrenatalCareIndex index = gson.fromJson(json, PrenatalCareIndex.class);
                if (careItem.indexs == null) {
                    careItem.indexs = new ArrayList<>();
                }
                careItem.indexs.add(index);
                fillIndexes(careItem.indexs);
            } else {
                PrenatalCareItem itemData = gson.fromJson(json, PrenatalCareItem.class);
                if (careItem.items == null) {
                    careItem.items = new ArrayList<>();
                }
                if (!selectExistingItem(itemData)) {
                    careItem.items.add(itemData);
                }
                fillItems(careItem.items);
            }
        } catch (Exception e) {

        }
    }

    // Builds a new record from the working copy. Each photo becomes a local report of type 0 whose
    // data is the JSON of a LocalFileData, holding the file type found from the extension, the
    // source path, the farm "carereport" and the measured image size.
    private void saveNewCare() {
        if (saving) {
            return;
        }
        saving = true;
        if (careItem == null) {
            saving = false;
            return;
        }

        Gson gson = GsonUtil.createGson();
        PrenatalCareData data = new PrenatalCareData();
        List<PrenatalCareReportItem> reports = new ArrayList<>();
        // Decides where the file copy runs. With two or more photos it runs on a worker thread
        // behind a wait dialog, and with zero or one it runs on the main thread.
        int size = photoFiles != null ?
                photoFiles.size() : 0;
        if (photoFiles != null && photoFiles.size() > 0) {
            for (int i = 0; i < photoFiles.size(); i++) {
                String item = photoFiles.get(i);
                PrenatalCareReportItem report = new PrenatalCareReportItem();
                LocalFileData fileData = new LocalFileData();
                String fileName = BTFileUtils.getFileType(item);
                int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                fileData.setFileType(fileType);
                fileData.setSrcFilePath(item);
                fileData.setFarm("carereport");
                int[] sizes = BTBitmapUtils.getImageSize(item, true);
                fileData.setWidth(sizes[0]);
                fileData.setHeight(sizes[1]);
                String fileGson = gson.toJson(fileData);
                report.setData(fileGson);
                report.setLocal(1);
                report.setType(0);
                reports.add(report);
            }
        }
        data.setExamDate(examDate);
        data.setReportList(reports);
        data.setBid(babyId);
        data.setItems(careItem.items);
        data.setIndexs(careItem.indexs);
        // A new record is saved with no id, lid 0, local 1 and status 1.
        data.setId(null);
        data.setName(careItem.name);
        data.setLid(0L);
        data.setLocal(1);
        data.setStatus(1);
        data.setCheckImpression(careItem.impressStr);
        if (size > 1) {
            showBTWaittingDialog(getString(R.string.load_data), false);
            saveThread = new Thread() {
                @Override
                public void run() {
                    // The worker copies the files and then posts event 2. On the main thread,
                    // uiHandler turns that into finishWithNewCare.
                    copyReportFiles(data);
                    postSaveResult(data, 2);
                    saveThread = null;
                }
            };
            saveThread.start();
        } else {
            copyReportFiles(data);
            finishWithNewCare(data);
        }
    }

    // Rebuilds the record from the working copy and compares it with originalData. Photos that
    // match an old report keep that report object, and other photos become new local reports. The
    // photo count and the JSON of items, indexes and impression are also checked, and any
    // difference sets changed. With no change, the screen just closes.
    private void saveEditedCare() {
        if (saving) {
            return;
        }
        saving = true;
        if (originalData == null) {
            saving = false;
            return;
        }
        Gson gson = GsonUtil.createGson();
        int originalSize = originalData.getReportList() != null ? originalData.getReportList().size() : 0;
        PrenatalCareData data = new PrenatalCareData();
        List<PrenatalCareReportItem> reports = new ArrayList<>();
        // number of newly added local photos
        int size = 0;
        if (photoFiles != null && photoFiles.size() > 0) {
            // A different photo count alone marks the record as changed. For example, 3 stored
            // reports and 2 photos now.
            if (photoFiles.size() != originalSize) {
                changed = true;
            }
            List<PrenatalCareReportItem> oldReports = originalData.getReportList();
            for (int i = 0; i < photoFiles.size(); i++) {
                String item = photoFiles.get(i);
                // A photo that matches an old report of type 0 keeps that report, with its local
                // flag reset to 1 or 0 according to PregnantMgr.isLocal.
                PrenatalCareReportItem oldItem = findReportItem(oldReports, item, 0);
                if (oldItem != null) {
                    if (PregnantMgr.isLocal(oldItem)) {
                        oldItem.setLocal(1);
                    } else {
                        oldItem.setLocal(0);
                    }
                    reports.add(oldItem);
                } else {
                    // A photo with no matching old report counts as new, adds to size, and is
                    // saved as a local report like those in saveNewCare.
                    changed = true;
                    PrenatalCareReportItem report = new PrenatalCareReportItem();
                    LocalFileData fileData = new LocalFileData();
                    String fileName = BTFileUtils.getFileType(item);
                    int fileType = BTEngine.singleton().getConfig().getFileTypeByExt(fileName);
                    fileData.setFileType(fileType);
                    fileData.setSrcFilePath(item);
                    fileData.setFarm("carereport");
                    int[] sizes = BTBitmapUtils.getImageSize(item, true);
                    fileData.setWidth(sizes[0]);
                    fileData.setHeight(sizes[1]);
                    String fileGson = gson.toJson(fileData);
                    report.setData(fileGson);
                    report.setLocal(1);
                    report.setType(0);
                    reports.add(report);
                    size++;
                }
            }
        } else {
            // Removing every photo from a record that had reports counts as a change.
            if (originalSize > 0) {
                changed = true;
            }
        }
        data.setReportList(reports);
        data.setBid(careItem.bid);
        data.setExamDate(examDate);
        if (itemsChanged(careItem.items, originalData.getItems())) {
            changed = true;
        }
        if (indexesChanged(careItem.indexs, originalData.getIndexs())) {
            changed = true;
        }
        if (!TextUtils.equals(careItem.impressStr, originalData.getCheckImpression())) {
            changed = true;
        }
        data.setItems(careItem.items);
        data.setIndexs(careItem.indexs);
        // The edit keeps the record's dataid, sets lid to null, and sets local to 1 for a local
        // original or 5 otherwise.
        data.setId(careItem.dataid);
        data.setName(careItem.name);
        data.setCheckImpression(careItem.impressStr);
        data.setLid(null);
        data.setStatus(1);
        if (PregnantMgr.isLocal(originalData)) {
            data.setLocal(1);
        } else {
            data.setLocal(5);
        }
        // Without any change, PregnantMgr is not called and no result is set. changed may also
        // have been set earlier by a date pick or a rename.
        if (changed) {
            // size counts only the new photos. Two or more of them move the copy to a worker
            // thread, which posts event 1 for finishWithEditedCare.
            if (size > 1) {
                showBTWaittingDialog(getString(R.string.load_data), false);
                saveThread = new Thread() {
                    @Override
                    public void run() {
                        copyReportFiles(data);
                        postSaveResult(data, 1);
                        saveThread = null;
                    }
                };
                saveThread.start();
            } else {
                copyReportFiles(data);
                finishWithEditedCare(data);
            }
        } else {
            finish();
        }
    }

    // Called from the save worker to hand the result to the main thread. arg1 carries the event, 2
    // for new and 1 for edited. After onDestroy, the handler is null and the result is dropped.
    private void postSaveResult(PrenatalCareData data, int event) {
        Handler handler = uiHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(0);
            msg.obj = data;
            msg.arg1 = event;
            handler.sendMessage(msg);
        }
    }

    // Stores the new record in PregnantMgr and always asks the caller to re-sort.
    private void finishWithNewCare(PrenatalCareData data) {
        BTEngine.singleton().getPregnantMgr().addCareData(data);
        Intent intent = new Intent();
        intent.putExtra("pgnt_care_id", data.getId());
        intent.putExtra("from_edit", isEdit);
        intent.putExtra("pgnt_need_sort", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Replaces originalData with the new data in PregnantMgr. A re-sort is requested only when the
    // date was changed. cancelEditLocalCareData runs for the record's dataid after the result is
    // set.
    private void finishWithEditedCare(PrenatalCareData data) {
        BTEngine.singleton().getPregnantMgr().editCareData(originalData, data);
        Intent intent = new Intent();
        intent.putExtra("pgnt_care_id", careItem.dataid);
        intent.putExtra("from_edit", isEdit);
        if (needSort) {
            intent.putExtra("pgnt_need_sort", true);
        }
        setResult(RESULT_OK, intent);
        BTEngine.singleton().getPregnantMgr().cancelEditLocalCareData(babyId, careItem.dataid);
        finish();
    }

    // Copies the file of every report whose type is 0 and that PregnantMgr.isLocal reports as
    // local, using the LocalFileData parsed from its data. When parsing fails, copyFile receives
    // null. This can run on the save worker thread.
    private void copyReportFiles(PrenatalCareData data) {
        if (data == null) {
            return;
        }
        List<PrenatalCareReportItem> oldReport = data.getReportList();
        if (oldReport != null) {
            for (int i = 0; i < oldReport.size(); i++) {
                PrenatalCareReportItem item = oldReport.get(i);
                if ((item != null) && (item.getType() != null) && (item.getType() == 0)
                        && (PregnantMgr.isLocal(item))) {
                    LocalFileData fileData = null;
                    try {
                        fileData = FileDataUtils.createLocalFileData(item.getData());
                    } catch (Exception e) {

                    }
                    BTFileUtils.copyFile(fileData);
                }
            }
        }
    }

    // Compares the two lists as Gson JSON, so order and every serialized field count. Gson writes
    // a null list as "null" and an empty list as "[]". So a null original against an empty current
    // list counts as changed.
    private boolean itemsChanged(List<PrenatalCareItem> currentItems, List<PrenatalCareItem> originalItems) {
        Gson gson = GsonUtil.createGson();
        String currentJson = gson.toJson(currentItems);
        String originalJson = gson.toJson(originalItems);
        return !TextUtils.equals(currentJson, originalJson);
    }

    // Same JSON comparison as itemsChanged, applied to the index lists.
    private boolean indexesChanged(List<PrenatalCareIndex> currentIndexes, List<PrenatalCareIndex> originalIndexes) {
        Gson gson = GsonUtil.createGson();
        String currentJson = gson.toJson(currentIndexes);
        String originalJson = gson.toJson(originalIndexes);
        return !TextUtils.equals(currentJson, originalJson);
    }

    // Finds the old report of the given type that a photo string came from. It returns null when
    // none matches or when oldItems is null.
    private PrenatalCareReportItem findReportItem(List<PrenatalCareReportItem> oldItems, String path, int type) {
        if (oldItems != null) {
            for (int i = 0; i < oldItems.size(); i++) {
                PrenatalCareReportItem item = oldItems.get(i);
                if ((item != null)
                        && (item.getType() != null) && (item.getType() == type)) {
                    // Local reports match on a case-insensitive comparison of the stored source
                    // path with the photo string.
                    if (PregnantMgr.isLocal(item)) {
                        LocalFileData fileData = null;
                        try {
                            fileData = FileDataUtils.createLocalFileData(item.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fileData != null && path.equalsIgnoreCase(fileData.getSrcFilePath())) {
                            return item;
                        }
                    } else {
                        FileData fileData = null;
                        try {
                            fileData = FileDataUtils.createFileData(item.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The remote match compares file names of fit-in URLs built at thumbWidth
                        // x thumbHeight, the same size buildPhotoPaths uses for photoFiles.
                        // If either size changes on one side only, existing remote photos stop
                        // matching and are saved again as new local reports.
                        String[] oldPaths = ImageUrlUtil.getFitinImageUrl(fileData, thumbWidth, thumbHeight, true);
                        if (oldPaths != null && oldPaths[1] != null && !TextUtils.isEmpty(oldPaths[1]) && BTFileUtils.getFileNameByPath(oldPaths[1]).equals(BTFileUtils.getFileNameByPath(path))) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    // View-holder stored as each item row's tag. selected mirrors the item's status so
    // updateItemStatus can toggle it without reading the list item again.
    static class ProjectItemHolder {
        public TextView titleView;

        public ImageView selectView;
        public ImageView dividerView;
        public TextView detailView;
        public boolean selected = false;

        private ProjectItemHolder() {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            itemContainer = null;
        }
        if (indexContainer != null) {
            indexContainer.removeAllViews();
            indexContainer = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        destroyDatePicker();
    }

    // Releases the picker dialog if one was created.
    private void destroyDatePicker() {
        if (datePicker != null) {
            datePicker.destory();
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/pregnant/baby/data/delete",
                new BTMessageLooper.OnMessageListener() {

                    @Override
                    public void onMessage(Message msg) {

                        if (BaseActivity.isMessageOK(msg)) {
                            finishWithDeleteResult();
                        } else {
                            CommonUI.showError(PgntPrenatalCareAdd.this, getErrorInfo(msg));
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "Pregnant_Inspection_Add";
    }

}
