/*
 * Lets a user write a trial report for an event topic, or view an existing one read-only. A report
 * id above zero loads that report and shows it locked, with its photos laid out full width.
 * Otherwise the screen starts from the manager's default report and shows score bars, two text
 * fields, a photo picker and a submit bar. Each picked photo is uploaded through EventMgr and kept
 * by local path in fileList, with the returned FileData in fileDataMap. Submit builds a
 * TrialReport from the bars, texts and that map, sends it, and closes with RESULT_OK when the
 * "/event/trial/report/add" message reports success.
 */
package com.dw.btime.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialScore;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.event.view.EventReportRadioBar;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedAddCareThumbView;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the photo helper listener to receive gallery picks, and the thumb listener to react
 * to the add tile and thumbnail taps in the photo zone.
 */
public class EventCreateReportActivity extends BaseActivity implements AddPhotoHelper.OnHelperResultListener,
        AutoFixedThumbBaseView.OnThumbClickListener {
    /**
     * Created in onCreate and released in onDestroy; the saved-state and activity-result callbacks
     * are forwarded to it.
     */
    private AddPhotoHelper photoHelper;

    /**
     * Inflated only in editable mode, so it stays null when viewing a report and every use checks
     * for null.
     */
    private AutoFixedAddCareThumbView photoZone;

    private View progressView;
    private View emptyView;
    private View uploadPromptView;
    private TextView nameView;
    private TextView submitView;
    private TextView experienceCountView;
    private TextView advantageCountView;
    private LinearLayout radioLayout;
    private EditText experienceEdit;
    private EditText advantageEdit;
    private LinearLayout photoLayout;
    private View bottomBar;
    private View marginView;
    /**
     * Display width in pixels, used to size report photos and to lay out score bar titles.
     */
    private int screenWidth;
    private long eventTopicId;
    /**
     * A value above zero selects read-only view of that stored report; zero means a new report.
     */
    private long eventReportId;
    private EventTopic eventTopic;
    /**
     * Topic label of a new report; shown as the hint of both fields and put in front of both texts
     * on submit.
     */
    private String topicLabel;
    /**
     * True only for a new report; it decides the mode in bindReport and whether each score bar can
     * be changed.
     */
    private boolean editable = false;

    /**
     * Local paths of uploaded photos in pick order, or null when there are none; this list is
     * handed to the photo zone and the large-view screen.
     */
    private ArrayList<String> fileList = null;
    /**
     * Upload results keyed by the same local path as in fileList; collectPhotos reads from it.
     */
    private HashMap<String, FileData> fileDataMap;
    /**
     * Id returned by the latest uploadReportImg call; zero means no upload is awaited, and only a
     * callback with this id is accepted.
     */
    private int pendingUploadId = 0;
    /**
     * Blocks a second submit while one is in flight; it is reset on a validation failure or on the
     * server reply.
     */
    private boolean submitting = false;
    /**
     * Set on key down so that key up runs handleBack only for a back press whose down event
     * reached this activity.
     */
    private boolean backPressed = false;

    /**
     * Values sent as shareToCommunity: 0 when the share box is checked, 1 when it is not.
     */
    public static final int S_SHARE_TO_COMMUNITY = 0;
    public static final int S_SHARE_TO_COMMUNITY_NOT = 1;
    /**
     * Compared with the topic's shareReport value to show (0) or hide (1) the share checkbox.
     */
    public static final int S_SHOW_REPORT_VISIBLE = 0;
    public static final int S_SHOW_REPORT_GONE = 1;
    /**
     * Starts hidden and changes only when a new report's topic is found, so existing reports never
     * show the checkbox.
     */
    private int shareReportState = S_SHOW_REPORT_GONE;
    private View shareReportView;
    private CheckBox shareReportCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set up before state is read, so onRestoreInstanceState can hand saved
        // helper state to it.
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        // After recreation the ids and upload state come from the bundle, not the intent; missing
        // ids default to 0.
        if (savedInstanceState != null) {
            eventTopicId = savedInstanceState.getLong("event_topic_id", 0l);
            eventReportId = savedInstanceState.getLong("event_report_id", 0l);
            fileList = savedInstanceState.getStringArrayList("files");
            // Reads back the map stored by onSaveInstanceState; it is null if none was saved.
            fileDataMap = (HashMap<String, FileData>) savedInstanceState.getSerializable("file_data");
        } else {
            eventTopicId = getIntent().getLongExtra("event_topic_id", 0l);
            eventReportId = getIntent().getLongExtra("event_report_id", 0l);
        }
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        EventMgr mgr = BTEngine.singleton().getEventMgr();
        TrialReport report;
        // An existing report opens in view mode, and editable stays false.
        if (eventReportId > 0)
            report = mgr.getTrialReport(eventTopicId, eventReportId);
        else {
            // A new report starts from the manager's default; the topic supplies label and share
            // flag, and the screen becomes editable even if the topic is not found.
            report = mgr.getDefaultReport();
            eventTopic = mgr.getEventTopic(eventTopicId);
            if (eventTopic != null) {
                topicLabel = eventTopic.getTopicLabel();
                shareReportState = eventTopic.getShareReport();
            }
            editable = true;
        }
        // Closes the screen before any layout is set when there is no report, such as an unknown
        // id.
        if (report == null) {
            finish();
            return;
        }
        // The layout must be set before the title bar and bindReport look up views, and
        // setProgressState must run after bindReport because it assigns progressView.
        setContentView(R.layout.event_create_report);
        initTitleBar();
        bindReport(report);
        setProgressState(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }

        // Drops the photo paths and upload results held for this screen.
        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }

        if (fileDataMap != null) {
            fileDataMap.clear();
            fileDataMap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the press; the back action itself runs on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up, and the method returns false whether or not it acted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            handleBack();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null) {
            photoHelper.onSaveInstanceState(outState);
        }
        // Keys match those read in onCreate; fileList and fileDataMap are stored even when null.
        outState.putLong("event_topic_id", eventTopicId);
        outState.putLong("event_report_id", eventReportId);
        outState.putStringArrayList("files", fileList);
        outState.putSerializable("file_data", fileDataMap);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null)
            photoHelper.onRestoreInstanceState(savedInstanceState);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_event_report_title);
        titleBar.setLeftTool(1);
        // The title bar back button takes the same path as the hardware back key.
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View target) {
                handleBack();
            }
        });
    }

    /**
     * Looks up the views, fills them from the report, then switches between edit mode and view
     * mode by editable. It is called once, from onCreate, with a non-null report.
     */
    private void bindReport(TrialReport report) {
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        uploadPromptView = findViewById(R.id.upload_prompt);
        TextView upLoaderTv = (TextView) findViewById(R.id.tv_favorite_state);
        upLoaderTv.setText(R.string.str_forum_post_uploading);
        nameView = (TextView) findViewById(R.id.tv_name);
        // A missing title shows as blank text.
        if (report != null && !TextUtils.isEmpty(report.getTrialTitle())) {
            nameView.setText(report.getTrialTitle());
        } else {
            nameView.setText("");
        }

        radioLayout = (LinearLayout) findViewById(R.id.view_radio);
        List<TrialScore> list = report != null ? report.getTrialScores() : null;
        // With no scores the whole score area is hidden.
        if (list == null || list.isEmpty()) {
            radioLayout.setVisibility(View.GONE);
        } else {
            // The first bar gets only side margins; each later bar also gets a top margin, so bars
            // are spaced apart while the first sits flush.
            int padding = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = padding;
            lp.rightMargin = padding;

            LinearLayout.LayoutParams lpOther = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpOther.leftMargin = padding;
            lpOther.rightMargin = padding;
            lpOther.topMargin = getResources().getDimensionPixelSize(R.dimen.event_report_radio_top_marin);

            radioLayout.setVisibility(View.VISIBLE);
            // A null score gives no bar, so the layout can hold fewer children than the list has
            // entries.
            for (int i = 0; i < list.size(); i++) {
                EventReportRadioBar view = createScoreBar(list.get(i));
                if (view != null) {
                    if (i == 0) {
                        radioLayout.addView(view, lp);
                    } else {
                        radioLayout.addView(view, lpOther);
                    }
                }
            }
        }

        experienceEdit = (EditText) findViewById(R.id.et_exp);
        advantageEdit = (EditText) findViewById(R.id.et_advance);
        experienceCountView = (TextView) findViewById(R.id.tv_exp_count);
        advantageCountView = (TextView) findViewById(R.id.tv_advance_count);

        bottomBar = findViewById(R.id.bottom_bar);
        submitView = (TextView) bottomBar.findViewById(R.id.tv_submit);
        photoLayout = (LinearLayout) findViewById(R.id.view_photo);
        marginView = findViewById(R.id.view_margin);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        experienceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Over 1000 characters the text is cut by Utils.afterBeyondMaxText around the cursor
            // and written back; setText fires this watcher again, and if the cut text is within
            // the limit that pass updates the counter.
            @Override
            public void afterTextChanged(Editable s) {
                int maxCharCount = 1000;
                if (s.length() > maxCharCount) {
                    int last = experienceEdit.getSelectionStart();
                    String afterStr = Utils.afterBeyondMaxText(last, maxCharCount, s.toString());
                    experienceEdit.setText(afterStr);
                    experienceEdit.setSelection(afterStr.length());
                    CommonUI.showTipInfo(EventCreateReportActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    int textCount = s.toString().length();
                    updateExperienceCount(textCount);
                }
            }
        });

        // Same limit, trimming and counter rules as the experience field.
        advantageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxCharCount = 1000;
                if (s.length() > maxCharCount) {
                    int last = advantageEdit.getSelectionStart();
                    String afterStr = Utils.afterBeyondMaxText(last, maxCharCount, s.toString());
                    advantageEdit.setText(afterStr);
                    advantageEdit.setSelection(afterStr.length());
                    CommonUI.showTipInfo(EventCreateReportActivity.this, R.string.str_comment_text_count_limit);
                } else {
                    int textCount = s.toString().length();
                    updateAdvantageCount(textCount);
                }
            }
        });

        // Text is loaded after the watchers are attached, so the counters show the loaded length;
        // the cursor goes to the end.
        if (report != null && !TextUtils.isEmpty(report.getTrialExperience())) {
            experienceEdit.setText(report.getTrialExperience());
            experienceEdit.setSelection(report.getTrialExperience().length());
        }
        if (report != null && !TextUtils.isEmpty(report.getAdvantage())) {
            advantageEdit.setText(report.getAdvantage());
            advantageEdit.setSelection(report.getAdvantage().length());
        }

        // setCompoundDrawables uses the drawable's bounds as given, so they are set first to a
        // 17dp square.
        shareReportView = findViewById(R.id.share_report_fl);
        shareReportCheck = (CheckBox) findViewById(R.id.share_report_cb);
        Drawable drawable = getResources().getDrawable(R.drawable.checkbox_event_report_selector);
        drawable.setBounds(0, 0, ScreenUtils.dp2px(this, 17), ScreenUtils.dp2px(this, 17));
        shareReportCheck.setCompoundDrawables(drawable,null,null,null);
        shareReportCheck.setBackground(null);
        // Shows the share checkbox only when the topic's flag equals S_SHOW_REPORT_VISIBLE.
        if (shareReportState == S_SHOW_REPORT_VISIBLE) {
            BTViewUtils.setViewVisible(shareReportView);
        } else {
            BTViewUtils.setViewGone(shareReportView);
        }

        // Edit mode: fields enabled and limited to 5 lines, topic label as hint, photo zone
        // inflated, counters shown; photoLayout is left as the layout defines it.
        if (editable) {
            setMarginVisible(true);
            setBottomBarVisible(true);
            advantageEdit.setEnabled(true);
            experienceEdit.setEnabled(true);
            experienceEdit.setMaxLines(5);
            advantageEdit.setMaxLines(5);

            if (!TextUtils.isEmpty(topicLabel)) {
                experienceEdit.setHint(topicLabel);
                advantageEdit.setHint(topicLabel);
            }

            initPhotoZone();
            setCountVisible(true);
        } else {
            setMarginVisible(false);
            setBottomBarVisible(false);
            setCountVisible(false);
            advantageEdit.setEnabled(false);
            experienceEdit.setMaxLines(Integer.MAX_VALUE);
            advantageEdit.setMaxLines(Integer.MAX_VALUE);
            experienceEdit.setEnabled(false);
            List<FileData> photos = report != null ? report.getPhotos() : null;
            if (photos != null && !photos.isEmpty()) {
                setPhotoLayoutVisible(true);
                addPhotoViews(photos);
            } else {
                setPhotoLayoutVisible(false);
            }
        }
    }

    /**
     * Stacks one centred ImageView per non-null FileData, each full width minus the side margins,
     * with height kept to the photo's aspect ratio.
     */
    private void addPhotoViews(List<FileData> list) {
        int padding = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
        for (int i = 0; i < list.size(); i++) {
            FileData fd = list.get(i);
            if (fd != null) {
                // Missing width or height becomes 0, which computeImageSize treats as a square
                // image.
                int[] size = computeImageSize(fd.getWidth() != null ? fd.getWidth() : 0,
                        fd.getHeight() != null ? fd.getHeight() : 0, screenWidth);
                LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(size[0], size[1]);
                // One photo gets only a bottom margin; with several, the first has no top margin,
                // middle ones a top margin, and the last both. A skipped null entry still counts
                // toward the index.
                if (list.size() <= 1) {
                    imageLp.topMargin = 0;
                    imageLp.bottomMargin = padding;
                } else {
                    if (i == 0) {
                        imageLp.topMargin = 0;
                    } else if (i == list.size() - 1) {
                        imageLp.topMargin = padding;
                        imageLp.bottomMargin = padding;
                    } else {
                        imageLp.topMargin = padding;
                    }
                }

                imageLp.gravity = Gravity.CENTER_HORIZONTAL;
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoLayout.addView(imageView, imageLp);
                loadPhoto(fd, size[0], size[1], imageView);
            }
        }
    }

    /**
     * Returns {width, height}: width is screenWidth minus both side margins. Example: screenWidth
     * 1080 and margin 30 give 1020; a 2000x1500 photo gives 1020*1500/2000 = 765. A zero width, or
     * a height that works out to zero or less, gives a square.
     */
    private int [] computeImageSize(int width, int height, int screenWidth) {
        int [] size = new int[2];
        int padding = getResources().getDimensionPixelSize(R.dimen.event_report_margin_l_and_r);
        size[0] = screenWidth - padding * 2;
        if  (width > 0) {
            size[1] = size[0] * height / width;
        } else {
            size[1] = size[0];
        }
        if (size[1] <= 0)
            size[1] = size[0];
        return size;
    }

    private void loadPhoto(FileData fileData, int width, int height, ImageView imageView) {
        if (fileData == null || imageView == null) {
            return;
        }
        String prefix = null;
        String url = null;
        // The helper returns the URL at index 0 and a prefix at index 1; when it returns null both
        // stay null.
        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
        if (urls != null) {
            url = urls[0];
            prefix = urls[1];
        }
        // Shows the grey placeholder until the loader sets the image.
        setThumbBitmap(imageView, null);
        BTImageLoader.loadImage(this, url, prefix, 2, width, height, imageView);
    }

    /**
     * A null bitmap shows a solid light grey color instead.
     */
    private void setThumbBitmap(ImageView thumb, Bitmap bmp) {
        if (thumb == null) {
            return;
        }
        if (bmp != null) {
            thumb.setImageBitmap(bmp);
        } else {
            thumb.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Inflated without a parent; bindReport supplies the layout params. A missing score starts the
     * bar at 0, and the bar can be changed only in edit mode.
     */
    private EventReportRadioBar createScoreBar(TrialScore trialScore) {
        if (trialScore == null)
            return null;
        EventReportRadioBar reportRadioBar = (EventReportRadioBar) LayoutInflater.from(this).inflate(R.layout.event_report_radio_bar, null);
        reportRadioBar.setSid(trialScore.getId());
        reportRadioBar.setTitle(trialScore.getScoreFactor(), screenWidth);
        reportRadioBar.updateSeekBar(trialScore.getScore() != null ? trialScore.getScore() : 0);
        reportRadioBar.setEditable(editable);
        return reportRadioBar;
    }

    /**
     * Changes visibility and plays a fade only when the state really changes; hiding uses
     * INVISIBLE, so the view keeps its space.
     */
    private void setUploadPromptVisible(boolean visible) {
        if (uploadPromptView == null) {
            return;
        }
        int oldVisibility = uploadPromptView.getVisibility();
        if (visible) {
            if (oldVisibility == View.INVISIBLE || oldVisibility == View.GONE) {
                uploadPromptView.setVisibility(View.VISIBLE);
                uploadPromptView.startAnimation(AnimationUtils.loadAnimation(
                        this, android.R.anim.fade_in));
            }
        } else {
            if (oldVisibility == View.VISIBLE) {
                uploadPromptView.setVisibility(View.INVISIBLE);
                uploadPromptView.startAnimation(AnimationUtils.loadAnimation(
                        this, android.R.anim.fade_out));
            }
        }
    }

    /**
     * Like the other visibility helpers below, this sets visibility only when it differs, and
     * hiding uses GONE.
     */
    private void setCountVisible(boolean visible) {
        if (experienceCountView != null) {
            int visibility = experienceCountView.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    experienceCountView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    experienceCountView.setVisibility(View.GONE);
                }
            }
        }
        if (advantageCountView != null) {
            int visibility = advantageCountView.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    advantageCountView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    advantageCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            int visibility = bottomBar.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setMarginVisible(boolean visible) {
        if (marginView != null) {
            int visibility = marginView.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    marginView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    marginView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setPhotoLayoutVisible(boolean visible) {
        if (photoLayout != null) {
            int visibility = photoLayout.getVisibility();
            if (visible) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    photoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility == View.VISIBLE) {
                    photoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counter text has the form "count/1000", for example "42/1000".
     */
    private void updateExperienceCount(int count) {
        if (experienceCountView != null) {
            experienceCountView.setText(count + "/1000");
        }
    }

    private void updateAdvantageCount(int count) {
        if (advantageCountView != null) {
            advantageCountView.setText(count + "/1000");
        }
    }

    /**
     * States 0 and 2 hide the progress view and 1 shows it; any other value falls into the default
     * case, which runs case 0.
     */
    private void setProgressState(int state) {
        switch (state) {
            default:
            case 0:
                progressView.setVisibility(View.GONE);
                break;
            case 1:
                progressView.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressView.setVisibility(View.GONE);
                break;
            case 3:
                // state 3 leaves the progress view as it is
                break;
        }
    }

    /**
     * The stub can be inflated only once; this runs only from the edit-mode branch of bindReport.
     */
    private void initPhotoZone() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.photo_zone);
        View view = viewStub.inflate();
        photoZone = (AutoFixedAddCareThumbView) view;
        // Caps the zone at 8 photos and seeds it with fileList, so photos restored from saved
        // state reappear.
        photoZone.setMaxPhotoCount(8);
        photoZone.setListener(this);
        photoZone.setFiles(fileList);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Receives the reply to refreshAddTrialReport; both outcomes clear submitting and close
        // the waiting dialog.
        registerMessageReceiver("/event/trial/report/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        submitting = false;
                        hideBTWaittingDialog();
                        // Success returns RESULT_OK to the caller and closes; failure shows the
                        // error from msg.arg1 and keeps the form for another try.
                        if (BaseActivity.isMessageOK(msg)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            CommonUI.showError(EventCreateReportActivity.this, msg.arg1);
                        }
                    }
                });
    }

    /**
     * Asks before leaving only in edit mode when something has been entered; otherwise it hides
     * the keyboard and closes.
     */
    private void handleBack() {
        if (editable && hasContent()) {
            showLeaveDialog();
        } else {
            hideKeyboard(experienceEdit);
            finish();
        }
    }

    private void showLeaveDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_event_report_back_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    // Confirming discards the unsent report; cancelling stays on the screen.
                    @Override
                    public void onPositiveClick() {
                        hideKeyboard(experienceEdit);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Opens the gallery through the helper; the gallery's result reaches the helper through
     * onActivityResult.
     */
    private void pickPhoto() {
        if (photoHelper != null) {
            photoHelper.selectPhotoFromGallery(1,
                    false, 0, false, false, true);
        }
    }

    @Override
    public void onSelectPhoto(String path, long id, boolean cloud) {
        if (!TextUtils.isEmpty(path)) {
            EventMgr mgr = BTEngine.singleton().getEventMgr();
            pendingUploadId = mgr.uploadReportImg(path, new EventMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int uploadType, final int id,
                                         final String path, final FileData fileData) {
                    // The result is posted to the UI thread because it updates views and the photo
                    // fields read there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFileUploaded(uploadType, id, path, fileData);
                        }
                    });
                }
            });
            setUploadPromptVisible(true);
        }
    }

    /**
     * The upload prompt is hidden for every callback, even one that is ignored.
     */
    private void onFileUploaded(int uploadType, int id, String path, FileData fileData) {
        setUploadPromptVisible(false);
        // Only the awaited upload counts; resetting the id to 0 makes a repeated callback for it a
        // no-op.
        if (id == pendingUploadId && pendingUploadId != 0) {
            pendingUploadId = 0;
            // On success the path joins fileList and the zone is refreshed, and the FileData is
            // kept under that path for collectPhotos.
            if (ErrorCode.isOK(uploadType)) {
                if (fileList == null) {
                    fileList = new ArrayList<>();
                }
                fileList.add(path);
                if (photoZone != null)
                    photoZone.setFiles(fileList);

                if (fileDataMap == null) {
                    fileDataMap = new HashMap<>();
                }
                fileDataMap.put(path, fileData);
            } else {
                CommonUI.showTipInfo(this, R.string.str_forum_post_uploading_falied);
            }
        }
    }

    /**
     * The flag is set first and cleared on each validation failure; after sending it stays set
     * until the message handler clears it.
     */
    private void submitReport() {
        if (submitting) {
            return;
        }
        submitting = true;
        // Checks run in order (every score chosen, experience text, advantage text), and the first
        // failure shows its tip and stops.
        if (!allScoresChosen()) {
            CommonUI.showTipInfo(this, R.string.str_event_report_radio_not_changed);
            submitting = false;
            return ;
        }
        // TextUtils.isEmpty checks only length, so text made only of spaces passes.
        if (TextUtils.isEmpty(experienceEdit.getText().toString())) {
            CommonUI.showTipInfo(this, R.string.str_event_report_exp_empty);
            submitting = false;
            return ;
        }
        if (TextUtils.isEmpty(advantageEdit.getText().toString())) {
            CommonUI.showTipInfo(this, R.string.str_event_report_adv_empty);
            submitting = false;
            return ;
        }
        AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        TrialReport report = new TrialReport();
        report.setTrialScores(collectScores());
        report.setUid(BTEngine.singleton().getUserMgr().getUID());
        report.setTid(eventTopicId);
        // The label is put in front of each text with nothing between; for example label "L" and
        // text "abc" send "Labc".
        if (!TextUtils.isEmpty(topicLabel)) {
            report.setTrialExperience(topicLabel + experienceEdit.getText().toString());
            report.setAdvantage(topicLabel + advantageEdit.getText().toString());
        } else {
            report.setTrialExperience(experienceEdit.getText().toString());
            report.setAdvantage(advantageEdit.getText().toString());
        }
        report.setPhotos(collectPhotos());
        // The checkbox is read even when hidden; unchecked sends S_SHARE_TO_COMMUNITY_NOT.
        if (shareReportCheck.isChecked()) {
            report.setShareToCommunity(S_SHARE_TO_COMMUNITY);
        } else {
            report.setShareToCommunity(S_SHARE_TO_COMMUNITY_NOT);
        }
        mgr.refreshAddTrialReport(report);
        // The dialog stays up until the "/event/trial/report/add" message closes it.
        showBTWaittingDialog();
    }

    /**
     * Builds a score per bar, in layout order, from the bar's value, title and id; returns null
     * rather than an empty list when there are no bars.
     */
    private List<TrialScore> collectScores() {
        List<TrialScore> scores = null;
        if (radioLayout != null) {
            for (int i = 0; i < radioLayout.getChildCount(); i++) {
                // The cast holds because bindReport adds only score bars to this layout.
                EventReportRadioBar radioBar = (EventReportRadioBar) radioLayout.getChildAt(i);
                if (radioBar != null) {
                    TrialScore trialScore = new TrialScore();
                    trialScore.setScore(radioBar.getRadio());
                    trialScore.setScoreFactor(radioBar.getTitle());
                    trialScore.setId(radioBar.getSid());
                    if (scores == null) {
                        scores = new ArrayList<>();
                    }
                    scores.add(trialScore);
                }
            }
        }
        return scores;
    }

    /**
     * Walks fileList in order and keeps the FileData stored for each path; a path with no stored
     * entry is skipped. Returns null when nothing is found.
     */
    private List<FileData> collectPhotos() {
        List<FileData> photos = null;
        if (fileList != null && !fileList.isEmpty()) {
            for (int i = 0; i < fileList.size(); i++) {
                String uri = fileList.get(i);
                if (!TextUtils.isEmpty(uri)) {
                    if (fileDataMap != null && fileDataMap.containsKey(uri)) {
                        FileData fileData = fileDataMap.get(uri);
                        if (fileData != null) {
                            if (photos == null) {
                                photos = new ArrayList<>();
                            }
                            photos.add(fileData);
                        }
                    }
                }
            }
        }
        return photos;
    }

    /**
     * True when every bar has a value above zero; no bars at all also gives true.
     */
    private boolean allScoresChosen() {
        if (radioLayout != null) {
            for (int i = 0; i < radioLayout.getChildCount(); i++) {
                EventReportRadioBar radioBar = (EventReportRadioBar) radioLayout.getChildAt(i);
                if (radioBar != null && radioBar.getRadio() <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True as soon as one bar has a value above zero; false when there are no bars.
     */
    private boolean anyScoreChosen() {
        if (radioLayout != null) {
            for (int i = 0; i < radioLayout.getChildCount(); i++) {
                EventReportRadioBar radioBar = (EventReportRadioBar) radioLayout.getChildAt(i);
                if (radioBar != null) {
                    if (radioBar.getRadio() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * False only when no score is chosen, both fields are empty and no photo is attached; anything
     * else counts as content.
     */
    private boolean hasContent() {
        if (!anyScoreChosen()
                && TextUtils.isEmpty(experienceEdit.getText().toString())
                && TextUtils.isEmpty(advantageEdit.getText().toString())) {
            if (fileList == null || fileList.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * This callback and the others down to onSelectCloudVideo do nothing here; photos enter only
     * through onSelectPhoto.
     */
    @Override
    public void onEditPhoto(String path, String newPath) {
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] ids, int[] widthList, int[] heightList, boolean original, int qualityTag) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> paths, long[] ids, int[] widthList, int[] heightList, long[] durations) {

    }

    @Override
    public void onCaptureVideo(String path, Uri uri, int previewWidth, int previewHeight, long dur, int opt, int videoW, int videoH, int frameRate, int audioRate, int channel, int speed) {
    }

    @Override
    public void onEditVideo(String target, int width, int height, long duration, int index, String cloudId) {
    }

    @Override
    public void onSelectCloudPhotos(List<String> path, ArrayList<String> cloudId) {
    }

    @Override
    public void onSelectCloudVideo(String cloudID) {
    }

    @Override
    public boolean onAddTouch() {
        return false;
    }

    /**
     * The add tile in the photo zone opens the gallery.
     */
    @Override
    public void onAdd() {
        pickPhoto();
    }

    /**
     * Opens the large viewer on the tapped photo with the whole path list; its result comes back
     * with request code 40.
     */
    @Override
    public void onThumbClick(int index) {
        if (fileList != null && fileList.size() > 0) {
            Intent intent = new Intent(EventCreateReportActivity.this, DeleteLargeViewActivity.class);
            intent.putExtra("view_local_file", true);
            intent.putExtra("edit_show", false);
            intent.putExtra("position", index);
            intent.putStringArrayListExtra("gson_list", fileList);
            startActivityForResult(intent, 40);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are dropped before the helper sees them.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        // The viewer returns the remaining paths. An empty or missing list clears the zone,
        // fileList and fileDataMap; a non-empty one replaces fileList, and map entries for removed
        // paths are left out by collectPhotos. Null data changes nothing.
        if (requestCode == 40) {
            if (data != null) {
                ArrayList<String> fileStr = data.getStringArrayListExtra("gson_list");
                if (fileStr == null || fileStr.size() <= 0) {
                    if (photoZone != null)
                        photoZone.setFiles(null);
                    fileList = null;
                    if (fileDataMap != null) {
                        fileDataMap.clear();
                    }
                } else {
                    fileList = fileStr;
                    if (photoZone != null)
                        photoZone.setFiles(fileList);
                }
            }
        }
    }

    /**
     * Hides the keyboard attached to the experience field; the view argument is not used.
     */
    public void onHideKeyBoard(View view) {
        hideKeyboard(experienceEdit);
    }

    private void hideKeyboard(EditText editText) {
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
    }

    /**
     * Extras use the keys onCreate reads; a report id of 0 opens a new report, above 0 views that
     * stored report.
     */
    public static Intent buildIntent(Context context, long eventtopicId, long eventreportId) {
        Intent intent = new Intent(context, EventCreateReportActivity.class);
        intent.putExtra("event_topic_id", eventtopicId);
        intent.putExtra("event_report_id", eventreportId);
        return intent;
    }

    @Override
    public String getPageName() {
        // Also used as the page name in the analytics call made on submit.
        return "Event_Report_Add";
    }
}
