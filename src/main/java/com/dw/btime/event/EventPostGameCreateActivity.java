/*
 * Lets the user compose a post for an event topic and saves it as an EventPost through EventMgr
 * when they submit. The topic's action value decides the layout: a photo grid, a single video
 * slot, an audio recorder with one photo, or a taller text box. Media chosen through
 * AddPhotoHelper arrives in callbacks that add to or replace photoPaths. That one list holds
 * either photo paths or the single video path, and buildEventPost reads it back according to the
 * action. Results from the sticker viewer, the large view and baby selection rewrite the same
 * list. State lives in fields that onSaveInstanceState writes and onCreate reads back, and the
 * static mBBStoryTopic holds the current BB story topic while the screen exists.
 */
package com.dw.btime.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.TitleBar;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.BTThumbnailUtils;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.AudioRecorder;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.qbb_fun.imageloader.VideoSplitThumbnailRequest;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AutoFixedNewActThumbView;
import com.dw.btime.view.AutoFixedThumbBaseView;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for clicks, touches, AddPhotoHelper results and photo grid
 * thumbnail events, so most user actions end up in methods of this class.
 */
public class EventPostGameCreateActivity extends BTUrlBaseActivity implements View.OnClickListener, View.OnTouchListener, AddPhotoHelper.OnHelperResultListener,
        AutoFixedThumbBaseView.OnThumbClickListener {
    private AutoFixedNewActThumbView photoGallery;
    private TextView addPhotoText;
    private View photoZone;
    private View videoZone;
    private ImageView videoThumb;
    private ImageView videoPlayButton;
    private ImageView videoDeleteButton;
    private EditText descriptionEdit;
    private View audioBar;
    private TextView audioTimeText;
    private TextView startRecordText;
    private ImageButton audioControlButton;
    private TextView audioDelText;
    private AudioRecorder audioRecorder;
    private AddPhotoHelper photoHelper;
    /**
     * Restored from saved state and afterwards changed by showKeyboard and hideKeyboard. Touch
     * handlers read it to decide whether a tap should just close the keyboard.
     */
    private boolean keyboardShown = false;

    /**
     * Holds the media chosen for the post. Photo topics keep one entry per photo, up to
     * maxPhotoCount. Video and BB story topics keep a single video path at index 0. An entry is
     * either a local file path or a string that FileDataUtils.createFileData parses as cloud file
     * data, and the code that reads it checks which kind it is. Null and empty both mean nothing
     * is selected.
     */
    private ArrayList<String> photoPaths = null;
    private long eventTopicId;
    private String topicScope;
    private boolean fromCamera = false;
    /**
     * Chooses which EventMgr lookup onCreate uses to resolve the topic id.
     */
    private boolean moduleSkip = false;
    /**
     * Set by onKeyDown for the back key, so onKeyUp reacts only to a back press whose key-down
     * this activity also received.
     */
    private boolean backPressed = false;

    private PermissionObj audioPermission;
    /**
     * Limits the permission rationale dialog to one showing per recording attempt;
     * handleAudioControl resets it before each request.
     */
    private boolean rationaleShown = false;
    private List<PermissionObj> permissionList;
    private EventTopic eventTopic;
    /**
     * Stays zero until the first BB story template list request, so tapping the empty video slot
     * again does not request the list again.
     */
    private int templateRequestId;
    private String topicLabel;
    private TextView countText;
    /**
     * When true, photo picking and previewing go through the sticker editor flow and its request
     * code 213.
     */
    private boolean toStickerEditor;
    /**
     * One watermark picked at random from the intent list on first launch. buildEventPost attaches
     * it to local photos.
     */
    private String adWaterMark;
    /**
     * Static, so it is not tied to this instance's fields. It holds the topic while a BB story
     * post is being composed, is cleared for other actions, and is reset in onDestroy.
     */
    public static EventTopic mBBStoryTopic;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper has to exist before state is restored, because onRestoreInstanceState passes
        // the saved bundle on to it.
        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);
        ArrayList<String> fileworks = null;
        // On recreation every value comes from the bundle written by onSaveInstanceState. The keys
        // must match that method exactly, including their existing spellings.
        if (savedInstanceState != null) {
            eventTopicId = savedInstanceState.getLong("event_topic_id", 0);
            fromCamera = savedInstanceState.getBoolean("from_camera", false);
            moduleSkip = savedInstanceState.getBoolean("is_modules_skip", false);
            keyboardShown = savedInstanceState.getBoolean("keybroad_show", false);
            photoPaths = savedInstanceState.getStringArrayList("photo");
            audioFile = savedInstanceState.getString("audio_file");
            audioTime = savedInstanceState.getLong("audio_time");
            description = savedInstanceState.getString("des");
            topicScope = savedInstanceState.getString("topic_scope");
            topicAction = savedInstanceState.getInt("topic_action", -1);

            mediaWidth = savedInstanceState.getInt("width", 0);
            mediaHeight = savedInstanceState.getInt("height", 0);

            videoChanged = savedInstanceState.getBoolean("video_changed", false);
            startPos = savedInstanceState.getInt("start_pos", 0);
            endPos = savedInstanceState.getInt("end_pos", 0);
            videoMode = savedInstanceState.getInt("video_mode", 0);
            leftTrimBarLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
            rightTrimBarLeft = savedInstanceState.getInt("right_trim_bar_left", 0);
            topicLabel = savedInstanceState.getString("topic_label");
            toStickerEditor = savedInstanceState.getBoolean("to_sticker_editor", false);
        } else {
            // First launch clears sticker editor state left over from earlier use, so the sticker
            // viewer starts with no saved photo data.
            BTStickerEngine.getInstance().autoAddSticker = true;
            BTStickerEngine.getInstance().saveTempStickerPhotoDataList(null);
            fileworks = getIntent().getStringArrayListExtra("event_ad_water_list");
            eventTopicId = getIntent().getLongExtra("event_topic_id", 0);
            topicScope = getIntent().getStringExtra("scope");
            moduleSkip = getIntent().getBooleanExtra("is_module_skip", false);
            topicLabel = getIntent().getStringExtra("event_topic_label");
            toStickerEditor = getIntent().getBooleanExtra("to_sticker_editor", false);
        }
        // fileworks is filled only on first launch. Shuffling and then taking index 0 picks one
        // entry at random; with three entries, each has one chance in three.
        if (fileworks != null &&!fileworks.isEmpty()) {
            Collections.shuffle(fileworks);
            adWaterMark = fileworks.get(0);
        }
        EventMgr mgr = BTEngine.singleton().getEventMgr();
        if (moduleSkip) {
            eventTopic = mgr.getSkipEventTopic(eventTopicId);
        } else {
            eventTopic = mgr.getEventTopic(eventTopicId);
        }
        // A missing topic ends the screen before any layout is inflated, so the code after this
        // point can assume eventTopic is not null.
        if (eventTopic == null) {
            CommonUI.showTipInfo(this, R.string.str_event_topic_not_exist);
            finish();
            return;
        }
        // The topic's own action takes precedence. The restored value, which defaults to -1, is
        // used only when the topic has no action.
        if (eventTopic.getAction() != null) {
            topicAction = eventTopic.getAction();
        }
        // This is set before the layout is built, so the static field holds the topic for the
        // whole life of a BB story screen.
        if (topicAction == 11) {
            mBBStoryTopic = eventTopic;
        } else {
            mBBStoryTopic = null;
        }
        setContentView(R.layout.event_post_game_create);
        countText = (TextView) findViewById(R.id.tv_count);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_event_create_game_post);
        titleBar.setLeftTool(5);
        // Cancel in the title bar goes through tryExit, the same path the back key uses.
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                    @Override
                    public void onCancel(View view) {
                        tryExit();
                    }
                });
        tipText = (TextView) findViewById(R.id.tv_tip);
        tipText2 = (TextView) findViewById(R.id.tv_tip_2);
        // The right-hand tool button is relabelled as submit; its share callback validates the
        // input and creates the post.
        View view = titleBar.setRightTool(10);
        Button btn = (Button) view.findViewById(R.id.btn_next);
        btn.setText(R.string.str_feedback_submit);
        titleBar.
                setOnShareListener(new TitleBar.OnShareListener() {
                    @Override
                    public void onShare(View view) {
                        // The checks run in order: text length first, then the media the action
                        // requires. Any failure shows a tip and returns, so nothing is saved and
                        // the user stays on the screen.
                        String desStr = descriptionEdit.getText().toString();
                        if (!TextUtils.isEmpty(desStr) && desStr.length() > 1000) {
                            CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_comment_text_count_limit);
                            return;
                        }
                        if (topicAction == 2) {
                            if (photoPaths == null || photoPaths.isEmpty()) {
                                CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_post_create_action_tip_1);
                                return;
                            }
                        } else if (topicAction == 3) {
                            if (photoPaths == null || photoPaths.isEmpty()) {
                                CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_post_create_action_tip_2);
                                return;
                            }
                        } else if (topicAction == 11) {
                            if (photoPaths == null || photoPaths.isEmpty()) {
                                CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_post_create_action_tip_4);
                                return;
                            }
                        } else if (topicAction == 4) {
                            // Blocks submission while the recorder has no file name.
                            if (audioRecorder != null && TextUtils.isEmpty(audioRecorder.getFileName())) {
                                CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_post_create_action_tip_3);
                                return;
                            }
                        } else if (topicAction == 5) {
                            if (audioRecorder != null && TextUtils.isEmpty(audioRecorder.getFileName())) {
                                CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_post_create_action_tip_3);
                                return;
                            }
                            if (photoPaths == null || photoPaths.isEmpty()) {
                                CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_event_post_create_action_tip_1);
                                return;
                            }
                        }
                        // buildEventPost returns null when its own checks fail, for example audio
                        // that is too short or a text-only post with no text; the screen then
                        // stays open. On success the new post id goes back to the caller with
                        // RESULT_OK.
                        EventPost post = buildEventPost();
                        if (post != null) {
                            AliAnalytics.logParentingV3WithoutBhv(getPageName(), null);
                            Intent intent = new Intent();
                            intent.putExtra("event_post_id", post.getPid());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
        descriptionEdit = (EditText) findViewById(R.id.et_des);
        // The topic label is used as the hint here, and buildEventPost also puts it in front of
        // the description.
        if(!TextUtils.isEmpty(topicLabel)){
            descriptionEdit.setHint(topicLabel);
        }
        // The counter uses the form count/1000, matching the limit enforced in afterTextChanged
        // and on submit.
        countText.setText("0/1000");
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over the limit is cut by Utils.afterBeyondMaxText using the cursor position
                // and written back. setText fires this watcher again with the shorter text, and
                // the else branch then updates the counter. The cursor is moved to the end because
                // setText does not keep the old position.
                if(s.length() > 1000){
                    String temp = Utils.afterBeyondMaxText(descriptionEdit.getSelectionStart(), 1000, s.toString());
                    descriptionEdit.setText(temp);
                    descriptionEdit.setSelection(temp.length());
                    CommonUI.showTipInfo(EventPostGameCreateActivity.this, R.string.str_comment_text_count_limit);
                }else{
                    // For example, 12 characters shows "12/1000".
                    int count = s.toString().length();
                    countText.setText(count + "/1000");
                }
            }
        });

        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                // While a finger is down on the description box, the parent is told not to
                // intercept, so the box keeps the gesture (for example to scroll its own text).
                // The hold is released when the finger lifts.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                // A tap during recording is ignored, which keeps the keyboard closed while the
                // recorder is running.
                if (action == MotionEvent.ACTION_DOWN) {
                    // 256: the recorder is currently recording
                    if (audioRecorder != null && audioRecorder.getStates() == 256) {
                        return false;
                    }
                    if (v.getId() == R.id.et_des) {
                        showKeyboard(descriptionEdit);
                    }
                }
                return false;
            }
        });
        // The topic's extra description becomes the tip. When it is empty, each action falls back
        // to its own string resource.
        String tip = eventTopic.getExtDes();
        // 2: photos, 3: video, 11: BB story, 4 and 5: audio with a photo, other: text only
        if (topicAction == 2) {
            // Photo topics allow three photos. photoLimitReached and the pickers compare against
            // this count.
            maxPhotoCount = 3;
            setupPhotoZone(maxPhotoCount);
            setPhotoZoneVisible(true);
            if (TextUtils.isEmpty(tip)) {
                tip = getResources().getString(R.string.str_event_post_create_ext_tip_1);
            }
            BTViewUtils.setViewVisible(tipText2);
        } else if (topicAction == 3) {
            // Video and BB story share the single video slot; setupVideoZone changes only the
            // label of the add text for BB story.
            setupVideoZone();
            setVideoZoneVisible(true);
            if (TextUtils.isEmpty(tip)) {
                tip = getResources().getString(R.string.str_event_post_create_ext_tip_2);
            }
            BTViewUtils.setViewVisible(tipText2);
        }else if (topicAction == 11) {
            setupVideoZone();
            setVideoZoneVisible(true);
            if (TextUtils.isEmpty(tip)) {
                tip = getResources().getString(R.string.str_event_post_create_ext_tip_5);
            }
            BTViewUtils.setViewVisible(tipText2);
        } else if (topicAction == 4
                || topicAction == 5) {
            // initAudioRecorder has to run before setAudioBarVisible, because it is where audioBar
            // is looked up. Called in the other order, the visibility call would find null and do
            // nothing.
            maxPhotoCount = 1;
            initAudioRecorder();
            setupPhotoZone(maxPhotoCount);
            setAudioBarVisible(true);
            setPhotoZoneVisible(true);
            if (topicAction == 4) {
                if (TextUtils.isEmpty(tip)) {
                    tip = getResources().getString(R.string.str_event_post_create_ext_tip_3);
                }
            } else {
                if (TextUtils.isEmpty(tip)) {
                    tip = getResources().getString(R.string.str_event_post_create_ext_tip_4);
                }
            }
            BTViewUtils.setViewGone(tipText2);
        } else {
            // Text-only topics show no media zone, so the description box gets a fixed height of
            // 275 dp instead.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descriptionEdit.getLayoutParams();
            int height = ScreenUtils.dp2px(this, 275);
            params.height = height;
        }
        setTipText(tip);
        // The permission object is built once here and reused by handleAudioControl whenever it
        // rebuilds the request list.
        audioPermission = new PermissionObj(
                "android.permission.RECORD_AUDIO",
                getString(R.string.audio_record_des));
        permissionList = new ArrayList<>();
        permissionList.add(audioPermission);
    }

    /**
     * Writes the same tip to both tip views. Which one is visible depends on the action, and the
     * null checks cover a layout that lacks one of them.
     */
    private void setTipText(String tip){
        if(tipText != null) {
            tipText.setText(tip);
        }
        if(tipText2 != null){
            tipText2.setText(tip);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPhotoZone(int maxCount) {
        photoZone = findViewById(R.id.photo_zone);
        photoGallery = (AutoFixedNewActThumbView) findViewById(R.id.photo_gallery);
        addPhotoText = (TextView) findViewById(R.id.tv_add_photo);
        photoGallery.setOnTouchListener(this);
        photoGallery.setListener(this);
        photoGallery.setMaxPhotoCount(maxCount);
        photoGallery.setFiles(photoPaths);
        setAddPhotoVisible(true);
    }

    /**
     * Changes visibility only when it differs from the current state; INVISIBLE and GONE are both
     * treated as hidden.
     */
    private void setAddPhotoVisible(boolean visible) {
        if (addPhotoText != null) {
            if(visible){
                if (addPhotoText.getVisibility() == View.INVISIBLE || addPhotoText.getVisibility() == View.GONE) {
                    addPhotoText.setVisibility(View.VISIBLE);
                }
            }else{
                if (addPhotoText.getVisibility() == View.VISIBLE) {
                    addPhotoText.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Same pattern as setAddPhotoVisible, for the whole photo area. When the zone was never set up
     * for this action it is null and the call does nothing.
     */
    private void setPhotoZoneVisible(boolean visible) {
        if (photoZone != null) {
            if(visible){
                if (photoZone.getVisibility() == View.INVISIBLE || photoZone.getVisibility() == View.GONE) {
                    photoZone.setVisibility(View.VISIBLE);
                }
            }else{
                if (photoZone.getVisibility() == View.VISIBLE) {
                    photoZone.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Does nothing for actions that never called setupVideoZone, because videoZone is then null.
     */
    private void setVideoZoneVisible(boolean visible) {
        if (videoZone != null) {
            if(visible){
                if (videoZone.getVisibility() == View.INVISIBLE || videoZone.getVisibility() == View.GONE) {
                    videoZone.setVisibility(View.VISIBLE);
                }
            }else{
                if (videoZone.getVisibility() == View.VISIBLE) {
                    videoZone.setVisibility(View.GONE);
                }
            }
        }
    }



    /**
     * Audio length in milliseconds as reported by the recorder; every display divides it by 1000
     * before calling formatTime.
     */
    private long audioTime;
    /**
     * Path of the recorded audio. A non-null value marks that a recording exists, both when the
     * recorder is restored and in tryExit.
     */
    private String audioFile;

    /**
     * Video size, start and end positions, mode, trim bar offsets and extra are kept together
     * because they are passed to clipVideo and copied into LocalFileData in buildEventPost.
     */
    private int mediaWidth = 0;
    private int mediaHeight = 0;
    /**
     * Stays zero until a photo-capable action sets it.
     */
    private int maxPhotoCount = 0;
    private TextView addVideoText;
    private int topicAction;

    private int startPos;
    private int endPos;
    private int videoMode;
    /**
     * -1 means no trim bar position is stored; the BB story result resets both values to -1.
     */
    private int leftTrimBarLeft = -1;
    private int rightTrimBarLeft = -1;
    private int videoExtra = 0;
    /**
     * Set once a video is captured or returned from baby selection, and kept across recreation.
     * While it is set, the play button goes through clipVideo or the cloud file instead of
     * openVideo.
     */
    private boolean videoChanged = false;
    private String description;
    private TextView tipText;
    private TextView tipText2;
    /**
     * Receives the thumbnails loaded by loadThumbnail. A null bitmap falls back to a flat colour
     * so the slot does not stay on the add icon.
     */
    private ITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int loadedFrom) {
            setThumbBitmap(bitmap, loadedFrom);
        }

        protected void setThumbBitmap(Bitmap bitmap, int loadedFrom) {
            if (bitmap != null) {
                videoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                videoThumb.setImageBitmap(bitmap);
            } else {
                videoThumb.setImageDrawable(new ColorDrawable(-2039584));
            }
        }
    };

    /**
     * Looks up the video views and sets the BB story label. It then calls updateVideoZone so the
     * slot matches any restored path before the click listeners are attached.
     */
    private void setupVideoZone() {
        videoZone = findViewById(R.id.video_zone);
        videoZone.setOnTouchListener(this);
        videoThumb = (ImageView) videoZone.findViewById(R.id.iv_video_thumb);
        videoPlayButton = (ImageView) videoZone.findViewById(R.id.iv_video_play);
        videoDeleteButton = (ImageView) videoZone.findViewById(R.id.iv_delete_video);
        addVideoText = (TextView) videoZone.findViewById(R.id.tv_add_video);
        if(topicAction == 11){
            addVideoText.setText(R.string.str_add_bbstory);
        }
        // With these touch listeners, a tap while the keyboard is open is consumed by onTouch and
        // only closes the keyboard, so the click listeners below do not run.
        videoPlayButton.setOnTouchListener(this);
        videoDeleteButton.setOnTouchListener(this);
        updateVideoZone();
        videoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a video produced in this session, a local path goes back to
                // AddPhotoHelper.clipVideo with the stored trim settings, and a string that parses
                // as cloud file data is opened directly. Otherwise openVideo handles both kinds.
                if(videoChanged){
                    String file = null;
                    if(photoPaths != null && !photoPaths.isEmpty()) {
                        file = photoPaths.get(0);
                    }
                    if(!TextUtils.isEmpty(file)){
                        FileData fileData = FileDataUtils.createFileData(file);
                        if(fileData == null){
                            if(photoHelper != null){
                                photoHelper.clipVideo(file, mediaWidth, mediaHeight, startPos,
                                        endPos, leftTrimBarLeft, rightTrimBarLeft, videoExtra,
                                        true);
                            }
                        }
                        else{
                            openFileData(fileData);
                        }
                    }
                } else {
                    openVideo();
                }
            }
        });
        videoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a video is present, tapping the thumbnail opens it. An empty slot starts
                // picking instead: BB story topics request the template list once and then go
                // through baby selection (request 170); other topics use selectVideo.
                if(photoPaths != null && !photoPaths.isEmpty()) {
                    openVideo();
                } else {
                    if(topicAction == 11){
                        if(templateRequestId == 0){
                            templateRequestId = BTEngine.singleton().getBBStoryMgr().requestEventTemplateList(eventTopicId);
                        }
                        Intent intent = SelectBabyActivity.buildIntent(EventPostGameCreateActivity.this, 0, 0, false, 1, null);
                        startActivityForResult(intent, 170);
                    }else{
                        selectVideo();
                    }
                }
            }
        });
        videoDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the shared list, so submit and tryExit see no media afterwards.
                clearPhotos();
                updateVideoZone();
            }
        });
    }

    private void setAddVideoVisible(boolean visible){
        if(visible) {
            BTViewUtils.setViewVisible(addVideoText);
        } else{
            BTViewUtils.setViewGone(addVideoText);
        }
    }

    /**
     * Empties the existing list object rather than replacing it; a null list stays null.
     */
    private void clearPhotos(){
        if(photoPaths != null) {
            photoPaths.clear();
        }
    }
    /**
     * An empty list shows the add placeholder centred and hides play and delete. A non-empty list
     * only shows the controls and leaves the thumbnail image to loadThumbnail.
     */
    private void updateVideoZone() {
        if(photoPaths == null || photoPaths.isEmpty()){
            videoThumb.setScaleType(ImageView.ScaleType.CENTER);
            videoThumb.setImageResource(R.drawable.btn_addnew_add_photo);
            videoPlayButton.setVisibility(View.GONE);
            videoDeleteButton.setVisibility(View.GONE);
            setAddVideoVisible(true);
        } else {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoDeleteButton.setVisibility(View.VISIBLE);
            setAddVideoVisible(false);
        }
    }

    /**
     * Opens the first entry in an external viewer through ACTION_VIEW. A local path is used as a
     * file Uri. Cloud file data is resolved by ImageUrlUtil.getFileUrl into a cloud URL at index 0
     * and a local path at index 1, and the local file is preferred when it exists. An empty path
     * or a missing URL returns without doing anything.
     */
    private void openVideo(){
        if(photoPaths != null && photoPaths.size() > 0) {
            String file = photoPaths.get(0);
            if(TextUtils.isEmpty(file)){
                return;
            }
            FileData fileData = FileDataUtils.createFileData(file);
            Intent in = new Intent(Intent.ACTION_VIEW);
            if(fileData == null){
                in.setDataAndType(Uri.fromFile(new File(file)),
                        BTFileUtils.getMimeType(file));
                // A failure to start a viewer, such as no app handling the type, is caught and
                // printed. The two Utils flags are set only after a start succeeds.
                try {
                    this.startActivity(in);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                String[] cloudPAndL = ImageUrlUtil.getFileUrl(fileData);
                String localPath = null;
                String cloudUrl = null;
                if(cloudPAndL != null){
                    cloudUrl = cloudPAndL[0];
                    localPath = cloudPAndL[1];
                }
                if(TextUtils.isEmpty(localPath)){
                    return;
                }
                File localFile = new File(localPath);
                Uri u = null;
                String type = null;
                if(localFile.exists()){
                    u = Uri.fromFile(localFile);
                    type = BTFileUtils.getMimeType(localPath);
                }
                else{
                    if(TextUtils.isEmpty(cloudUrl)){
                        return;
                    }
                    u = Uri.parse(cloudUrl);
                    type = BTFileUtils.getMimeType(cloudUrl);
                }

                in.setDataAndType(u, type);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.startActivity(in);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same resolution as the cloud branch of openVideo. The play button calls it for a
     * changed video stored as cloud file data.
     */
    private void openFileData(FileData fileData){
        if(fileData == null){
            return;
        }
        Intent in = new Intent(Intent.ACTION_VIEW);
        String[] cloudPAndL = ImageUrlUtil.getFileUrl(fileData);
        String localPath = null;
        String cloudUrl = null;
        if(cloudPAndL != null){
            cloudUrl = cloudPAndL[0];
            localPath = cloudPAndL[1];
        }
        if(TextUtils.isEmpty(localPath)){
            return;
        }
        File localFile = new File(localPath);
        Uri u = null;
        String type = null;
        if(localFile.exists()){
            u = Uri.fromFile(localFile);
            type = BTFileUtils.getMimeType(localPath);
        }
        else{
            if(TextUtils.isEmpty(cloudUrl)){
                return;
            }
            u = Uri.parse(cloudUrl);
            type = BTFileUtils.getMimeType(cloudUrl);
        }

        in.setDataAndType(u, type);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(in);
            Utils.setNeedShowGesture(false);
            Utils.setNeedAdScreenLaunch(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the bar becomes visible the keyboard is hidden first. Hiding uses INVISIBLE, so the bar
     * keeps its space in the layout.
     */
    private void setAudioBarVisible(boolean visible) {
        if (audioBar != null) {
            if(visible){
                if (audioBar.getVisibility() == View.INVISIBLE || audioBar.getVisibility() == View.GONE) {
                    hideKeyboard(descriptionEdit);
                    audioBar.setVisibility(View.VISIBLE);
                }
            }else{
                if (audioBar.getVisibility() == View.VISIBLE) {
                    audioBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The recorder callbacks keep the bar in step with the recorder. Starting to record makes the
     * description box unfocusable so no keyboard can open; stopping stores the time and file and
     * makes the box focusable again. Times arrive in milliseconds and are divided by 1000 for
     * formatTime.
     */
    private void initAudioRecorder(){
        audioRecorder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onStartRecode() {
                descriptionEdit.setFocusable(false);
                descriptionEdit.setFocusableInTouchMode(false);
                audioDelText.setVisibility(View.INVISIBLE);
                audioControlButton.setBackgroundResource(R.drawable.bg_addrecoder_audio_volume);
                audioControlButton.setImageResource(R.drawable.btn_add_new_audio_record);
                startRecordText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopRecode(long time, String filename) {
                audioTime = time;
                audioFile = filename;
                descriptionEdit.setFocusable(true);
                descriptionEdit.setFocusableInTouchMode(true);
                audioDelText.setVisibility(View.VISIBLE);
                audioControlButton.setBackgroundColor(getResources().getColor(R.color.custom_normal_holo_alert));
                audioControlButton.setImageResource(R.drawable.btn_audio_control_start);
                startRecordText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopPlay() {
                audioDelText.setVisibility(View.VISIBLE);
                audioControlButton.setImageResource(R.drawable.btn_audio_control_start);
                audioTimeText.setText(formatTime(audioTime / 1000));
            }

            @Override
            public void onStartPlay(long time) {
                audioDelText.setVisibility(View.VISIBLE);
                audioControlButton.setImageResource(R.drawable.btn_audio_control_stop);
            }

            @Override
            public void onTimer(long time) {
                audioTimeText.setText(formatTime(time / 1000));
            }

            @Override
            public void onProgress(long current) {
                audioTimeText.setText(formatTime(current / 1000));
            }

            @Override
            public void onVolume(int vol) {
                setVolume(vol);
            }
        });
        // Passes any restored file name to the recorder before the views are bound.
        audioRecorder.setFileName(audioFile);
        audioBar = findViewById(R.id.audio_bar);
        audioTimeText = (TextView) findViewById(R.id.tv_audio_time);
        audioTimeText.setTextColor(getResources().getColor(R.color.edittext_hint_color));
        startRecordText = (TextView) findViewById(R.id.tv_start_record);
        audioControlButton = (ImageButton) findViewById(R.id.btn_audio_control);
        audioControlButton.setOnClickListener(this);
        audioDelText = (TextView) findViewById(R.id.tv_audio_del);
        audioDelText.setOnClickListener(this);
        // A restored recording puts the recorder in state 257, in which the control button starts
        // playback. The bar then shows the stored time and the delete link instead of the start
        // prompt.
        if(audioFile != null){
            audioRecorder.setStates(257);
            descriptionEdit.setFocusable(true);
            descriptionEdit.setFocusableInTouchMode(true);
            audioControlButton.setImageResource(R.drawable.btn_audio_control_start);
            audioTimeText.setText(formatTime(audioTime / 1000));
            audioTimeText.setTextColor(getResources().getColor(R.color.edittext_hint_color));
            startRecordText.setVisibility(View.GONE);
            if(audioFile != null) {
                audioDelText.setVisibility(View.VISIBLE);
            }
            else{
                audioDelText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Recording is started first, then the music service is paused.
     */
    private void startRecording() {
        audioRecorder.startRecoder();
        pauseMusicService();
    }

    /**
     * One button drives the recorder according to its state: 260 asks for the microphone
     * permission and records once it is granted, 256 stops recording, 257 and 259 play, and 258
     * stops playback. Any other state does nothing.
     */
    private void handleAudioControl() {
        if (audioRecorder == null) {
            return;
        }
        if (audioControlButton == null) {
            return;
        }
        int states = audioRecorder.getStates();
        switch (states) {
            case 260:
                // no audio yet: record once the permission is granted
                List<PermissionObj> list = permissionList;
                // The list is rebuilt on each tap because checkPermissions replaces it with the
                // permissions still missing, or with null when nothing is missing.
                if (list == null) {
                    permissionList = new ArrayList<>();
                } else {
                    list.clear();
                }
                permissionList.add(audioPermission);
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if(permissionList == null){
                    startRecording();
                }
                else{
                    // Resetting the flag here lets onPermissionsDenied show one rationale dialog
                    // for this request.
                    rationaleShown = false;
                    PermissionTool.requestPermissions(this,
                            65503, permissionList);
                }
                break;
            case 256:
                audioRecorder.stopRecoder();
                break;
            case 257:
                audioRecorder.play();
                break;
            case 258:
                audioRecorder.stop();
                break;
            case 259:
                audioRecorder.play();
                break;
        }
    }

    /**
     * Clears the stored time and file, deletes the recording and returns the recorder to state
     * 260, so the next tap on the control starts a new recording.
     */
    private void deleteAudio() {
        if (audioRecorder != null) {
            audioTime = 0;
            audioFile = null;
            audioRecorder.deleteAudio();
            audioRecorder.setStates(260);
            audioControlButton.setImageResource(R.drawable.bg_addrecoder_audio_control);
            audioTimeText.setText(getResources().getString(R.string.str_add_new_audio_zero));
            audioTimeText.setTextColor(getResources().getColor(R.color.edittext_hint_color));

            startRecordText.setVisibility(View.VISIBLE);
            audioDelText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Deleting asks for confirmation; cancelling leaves the recording as it is.
     */
    private void showDeleteAudioDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_add_new_dlg_message,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteAudio();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Clamps the reported volume to the range 1 to 13 before it becomes the drawable level: 0
     * becomes 1 and 20 becomes 13.
     */
    private void setVolume(int vol) {
        if (audioControlButton != null) {
            if (vol == 0) vol++;
            if (vol > 13) vol = 13;
            if (audioControlButton.getDrawable() != null) {
                audioControlButton.getDrawable().setLevel(vol);
            }
        }
    }
    /**
     * Formats whole seconds as mm:ss with two-digit fields. 5 gives "00:05" and 42 gives "00:42";
     * 75 splits into 1 minute and 15 seconds, giving "01:15".
     */
    private String formatTime(long sec) {
        String min = null;
        String secStr = null;
        if (sec < 10) {
            min = "00";
            secStr = "0" + sec;
        } else if (sec >= 10 && sec < 60) {
            min = "00";
            secStr = "" + sec;
        } else if (sec >= 60) {
            long minL = sec / 60;
            long secL = sec % 60;
            if (minL < 10) {
                min = "0" + minL;
            } else if (minL >= 10 && minL < 60) {
                min = "" + minL;
            }

            if (secL < 10) {
                secStr = "0" + secL;
            } else if (secL >= 10 && secL < 60) {
                secStr = "" + secL;
            }
        }

        return min + ":" + secStr;
    }

    /**
     * Shows a thumbnail for the last entry in photoPaths. A local video in mode 2, which the
     * baby-selection result sets, is decoded in the background at startPos by
     * VideoSplitThumbnailRequest. Other local videos get a thumbnail built synchronously and stop
     * there, because no cloud URL is set. Cloud file data is loaded through the image loader with
     * a cache interceptor keyed on the cloud URL.
     */
    private void loadThumbnail(){
        if(photoPaths == null || photoPaths.size() <= 0){
            return;
        }
        String path = photoPaths.get(photoPaths.size() - 1);
        if(TextUtils.isEmpty(path)){
            return;
        }

        // Both sizes come from addnew_thumb_width, so the requested thumbnail is square.
        final int pw = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        final int ph = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        FileData fileData = FileDataUtils.createFileData(path);
        String localPath = null;
        String cloudUrl = null;
        Bitmap bmp = null;
        boolean splitVideo = false;
        if(fileData == null){
            if(videoMode == 2){
                splitVideo = true;
            }
            else {
                // The thumbnail is decoded on the calling thread and shown straight away; a null
                // result leaves the current image.
                bmp = BTThumbnailUtils.createVideoThumbnail(photoPaths.get(photoPaths.size() - 1), 1);
                if (bmp != null) {
                    videoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    videoThumb.setImageBitmap(bmp);
                }
            }
        } else {
            long fileId = 0;
            if(fileData.getFid() != null){
                fileId = fileData.getFid();
            }
            String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, pw, ph, true);
            if(urls != null) {
                localPath = urls[0];
                cloudUrl = urls[1];
                String type = urls[2];
                if ("larger".equals(type)) {
                    String bakUrl = urls[4];
                    long bakFid = Integer.parseInt(urls[5]);
                }
            }
        }

        // Without a cloud URL and without a split request there is nothing left to load
        // asynchronously.
        if(TextUtils.isEmpty(cloudUrl) && !splitVideo) {
            return;
        }
        RequestManager manager = SimpleImageLoader.with(this);
        if(splitVideo){
            VideoSplitThumbnailRequest request = new VideoSplitThumbnailRequest(manager, path);
            request.getFrameAtTime(startPos);
            request.setIndependence(true);
            // The tag generated for this split request is kept in requestTag.
            requestTag = Request.generateRequestTag();
            request.setRequestTag(requestTag);
            request.setWidth(pw);
            request.setHeight(ph);
            request.into(thumbTarget);
        } else {
            manager.load(localPath).addCacheInterceptor(new CustomOriginalCacheInterceptor(cloudUrl)).
                    fitIn(pw, ph).
                    into(thumbTarget);
        }
    }

    private int requestTag;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
    }

    /**
     * Request code 65503 is the one handleAudioControl uses, so a full grant goes straight into
     * recording.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        if (requestCode == 65503) {
            //audio
            startRecording();
        }
    }

    /**
     * Rechecks which permissions are still missing and returns if none are. When haveForever is
     * false, the rationale dialog is shown once per attempt; when it is true, no dialog is shown
     * here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean haveForever) {
        super.onPermissionsDenied(requestCode, perms, haveForever);
        if (requestCode == 65503) {
            if(permissionList == null || permissionList.isEmpty()) {
                return;
            }
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if(permissionList == null) {
                return;
            }
            if(!haveForever) {
                if(!rationaleShown) {
                    rationaleShown = true;
                    PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume writes -99 into AddPhotoHelper.mFrom, a static field shared with the helper.
        super.onResume();
        AddPhotoHelper.mFrom = -99;
    }

    /**
     * Releases the photo helper, the recorder and the grid, and clears the static BB story topic
     * so it does not outlive this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        if(audioRecorder != null){
            audioRecorder.release();
            audioRecorder = null;
        }
        if(photoGallery != null){
            photoGallery.unInit();
        }
        mBBStoryTopic = null;
    }

    /**
     * super.onKeyUp is not called for the back key, so the default back handling does not run
     * here. Leaving goes through tryExit and its confirmation instead.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            tryExit();
        }
        return false;
    }

    /**
     * Records the back key-down and still lets the base class handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // description is refreshed from the edit box just before saving, so the bundle carries the
        // current text. photoHelper then adds its own state to the same bundle.
        super.onSaveInstanceState(outState);
        outState.putBoolean("from_camera", fromCamera);
        outState.putBoolean("keybroad_show", keyboardShown);
        outState.putBoolean("is_modules_skip", moduleSkip);
        outState.putStringArrayList("photo", photoPaths);
        outState.putString("audio_file", audioFile);
        outState.putLong("audio_time", audioTime);
        if (descriptionEdit != null) {
            description = descriptionEdit.getText().toString();
        }
        outState.putString("des", description);
        outState.putString("topic_scope", topicScope);
        outState.putInt("topic_action", topicAction);

        outState.putInt("width", mediaWidth);
        outState.putInt("height", mediaHeight);
        outState.putLong("event_topic_id", eventTopicId);

        outState.putBoolean("video_changed", videoChanged);
        outState.putInt("start_pos", startPos);
        outState.putInt("end_pos", endPos);
        outState.putInt("video_mode", videoMode);
        outState.putInt("left_trim_bar_left", leftTrimBarLeft);
        outState.putInt("right_trim_bar_left", rightTrimBarLeft);
        outState.putString("topic_label", topicLabel);
        outState.putBoolean("to_sticker_editor", toStickerEditor);
        if(photoHelper != null){
            photoHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * This runs after onCreate, so the helper has already been initialised when its state is
     * restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(photoHelper != null){
            photoHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 170 comes from SelectBabyActivity in the BB story flow. The returned file
        // replaces any current video. The size is fixed at 640 by 640 and the range runs from 0 to
        // the returned duration. Mode 2 makes loadThumbnail take a frame from the file, and
        // videoChanged makes the play button treat the video as new.
        if(requestCode == 170){
            if(resultCode == RESULT_OK) {
                String path = data.getStringExtra("filename");
                int duration = data.getIntExtra("duration", 0);
                if(photoPaths == null){
                    photoPaths = new ArrayList<>();
                } else {
                    photoPaths.clear();
                }
                mediaWidth = 640;
                mediaHeight = 640;
                captureTime = System.currentTimeMillis();
                startPos = 0;
                endPos = duration;
                videoMode = 2;
                leftTrimBarLeft = -1;
                rightTrimBarLeft = -1;
                videoExtra = 0;
                photoPaths.add(path);
                loadThumbnail();
                updateVideoZone();
                videoChanged = true;
            }
        }else if(requestCode == 213) {
            if(resultCode == 255 || resultCode == RESULT_OK ||
                    BTStickerEngine.getInstance().hasDelete){
                BTStickerEngine.getInstance().hasDelete = false;
                ArrayList<StickerPhotoData> stickerPhotoDataList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
                if(stickerPhotoDataList != null){
                    if(photoPaths == null) {
                        photoPaths = new ArrayList<>();
                    } else {
                        photoPaths.clear();
                    }

                    // Null entries in the sticker list are skipped, so the rebuilt list can be
                    // shorter than the one returned.
                    for (StickerPhotoData stickerPhotoData : stickerPhotoDataList) {
                        if(stickerPhotoData != null){
                            String path = stickerPhotoData.getResultFile();
                            if(TextUtils.isEmpty(path)
                                    || !BTFileUtils.isFileExist(path)){
                                path = stickerPhotoData.getOriginalFile();
                            }
                            photoPaths.add(path);
                        }
                    }
                    if(photoGallery != null){
                        photoGallery.setFiles(photoPaths);
                    }
                    if(photoPaths.isEmpty()){
                        setAddPhotoVisible(true);
                    } else {
                        setAddPhotoVisible(false);
                    }
                }
            }
            return;
        }

        // Every result except 213 reaches photoHelper here, including 170 after its branch above.
        // The helper reports selections through the callbacks further down.
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Request 40 is the large view opened from onThumbClick. It returns the remaining
            // paths under gson_list.
            case 40: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    ArrayList<String> array = data.getStringArrayListExtra(
                            "gson_list");
                    // A non-empty result replaces the whole selection. An empty or missing list
                    // sets photoPaths back to null and shows the add prompt again.
                    if (array != null && array.size() > 0) {
                        photoPaths = array;

                        if(photoGallery != null){
                            photoGallery.setFiles(photoPaths);
                        }
                        setAddPhotoVisible(false);
                    } else {
                        if(photoGallery != null){
                            photoGallery.setFiles(null);
                        }
                        photoPaths = null;
                        setAddPhotoVisible(true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Leaves at once when nothing has been entered (no text, no media and no audio file);
     * otherwise asks for confirmation before dropping the input.
     */
    private void tryExit() {
        String des = descriptionEdit.getText().toString();
        if (TextUtils.isEmpty(des) && (photoPaths == null || photoPaths.isEmpty()) && TextUtils.isEmpty(audioFile)) {
            finish();
            return;
        }

        showExitDialog();
    }

    private void showExitDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_event_create_register_exit_tip,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Shared touch handler for the photo grid, the video slot and its buttons. While recording it
     * lets events pass. When the keyboard is open, a tap on the media areas only hides it and is
     * consumed, so the click behind it does not run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (audioRecorder != null && audioRecorder.getStates() == 256) {
                return false;
            }
            if (v.getId() == R.id.et_des) {
                showKeyboard(descriptionEdit);
            }else if (v.getId() == R.id.photo_zone ||
                    v.getId() == R.id.video_zone ||
                    v.getId() == R.id.iv_video_play ||
                    v.getId() == R.id.iv_delete_video) {
                if (keyboardShown) {
                    hideKeyboard(descriptionEdit);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * keyboardShown follows the calls made through these two methods and the restored value; the
     * keyboard's real state is never read back from the system.
     */
    private void hideKeyboard(EditText editText){
        KeyBoardUtils.hideSoftKeyBoard(this, editText);
        keyboardShown = false;
    }

    private void showKeyboard(EditText editText){
        KeyBoardUtils.showSoftKeyBoard(editText);
        keyboardShown = true;
    }

    /**
     * For example, audio topics allow 1 photo, so with one already selected the tip is shown and
     * picking stops. With a limit of 3 and 2 selected it returns false.
     */
    private boolean photoLimitReached(){
        if(photoPaths != null && photoPaths.size() >= maxPhotoCount){
            CommonUI.showTipInfo(this, getResources().getQuantityString(R.plurals.select_photo_up_to, photoPaths.size(), photoPaths.size()));
            return true;
        }
        return false;
    }
    /**
     * If getLastViewBaby finds a baby, the user chooses between that baby's cloud album (item 0)
     * and the gallery (item 1); otherwise the gallery opens directly.
     */
    private void selectVideo(){
        int cnt = 1;
        final long babyId = getLastViewBaby();
        if (babyId != 0) {
            cnt++;
        }
        String[] list = new String[cnt];
        if (cnt == 2) {
            list[1] = getString(R.string.str_babyinfo_dialog_choose);
            list[0] = getString(R.string.album_for_baby);
            BTDialog.showListDialog(this, R.string.str_operation, list,
                    true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if (which == 0) {
                                if (photoHelper != null) {
                                    photoHelper.selectVideoFromCloudAlbum(babyId);
                                }
                            } else if (which == 1) {
                                if (photoHelper != null) {
                                    photoHelper.selectVideoFromGallery(0, false, false, false);
                                }
                            }
                        }
                    });
        } else if (photoHelper != null) {
            photoHelper.selectVideoFromGallery(0, false, false, false);
        }
    }
    /**
     * Offers the same choice as selectVideo, but checks the photo limit before either source
     * opens. The cloud album is given the remaining slot count: with a limit of 3 and 1 selected,
     * it asks for 2.
     */
    private void selectPhoto() {
        int cnt = 1;
        final long babyId = getLastViewBaby();
        if (babyId != 0) {
            cnt++;
        }
        String[] list = new String[cnt];
        if (cnt == 2) {
            list[1] = getString(R.string.str_babyinfo_dialog_choose);
            list[0] = getString(R.string.album_for_baby);
            BTDialog.showListDialog(this, R.string.str_operation, list,
                    true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if(photoLimitReached()){
                                return;
                            }
                            if (which == 0) {
                                int selCount = 0;
                                if(photoPaths != null){
                                    selCount = photoPaths.size();
                                }
                                if(photoHelper != null){
                                    photoHelper.selectPhotoFromCloudAlbum(babyId, maxPhotoCount - selCount, false, false, true, true,
                                            toStickerEditor);
                                }
                            } else if(which == 1){
                                selectPhotoFromGallery();
                            }
                        }
                    });
        } else {
            if(photoLimitReached()){
                return;
            }
            selectPhotoFromGallery();
        }
    }

    /**
     * Returns the last viewed baby when Utils.getBabyRight gives 1 for it. Otherwise it returns
     * the first baby in the list with that value, or 0, which callers read as no baby.
     */
    @Override
    public long getLastViewBaby() {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        Config config = BTEngine.singleton().getConfig();
        long bid = config.getLastViewBaby();
        BabyData baby = mgr.getBaby(bid);
        if (Utils.getBabyRight(baby) == 1) return bid;

        List<BabyData> babyList = mgr.getBabyList();
        if (babyList != null && !babyList.isEmpty()) {
            for (int i = 0; i < babyList.size(); i++) {
                baby = babyList.get(i);
                if (baby != null && baby.getBID() != null && Utils.getBabyRight(baby) == 1) {
                    return baby.getBID();
                }
            }
        }
        return 0;
    }

    /**
     * Asks the gallery for the free slots, maxPhotoCount minus the current count. The sticker
     * editor variant is used when toStickerEditor is set.
     */
    private void selectPhotoFromGallery(){
        if(photoHelper == null){
            return;
        }
        fromCamera = false;
        if(photoPaths != null){
            if(toStickerEditor){
                photoHelper.selectPhotoFromGallery(maxPhotoCount - photoPaths.size(), true, 0, false, false, false, -1, false,
                        false, true);
            } else {
                photoHelper.selectPhotoFromGallery(maxPhotoCount - photoPaths.size(), true, 0, false, false);
            }
        } else {
            if(toStickerEditor){
                photoHelper.selectPhotoFromGallery(maxPhotoCount, true, 0, false, false, false, -1, false,
                        false, true);
            } else {
                photoHelper.selectPhotoFromGallery(maxPhotoCount, true, 0, false, false);
            }
        }
    }

    /**
     * Handles the add tile in the grid: opens the picker and hides the keyboard.
     */
    @Override
    public void onAdd() {
        selectPhoto();
        hideKeyboard(descriptionEdit);
    }

    /**
     * Returning true consumes the touch, so a tap while the keyboard is open only closes it.
     */
    @Override
    public boolean onAddTouch(){
        if(keyboardShown){
            hideKeyboard(descriptionEdit);
            return true;
        }
        return false;
    }

    /**
     * With the keyboard open, a thumbnail tap only closes it. Otherwise the tapped index opens a
     * viewer. In sticker mode that is the sticker viewer (request 213), given the saved sticker
     * data when there is any and the plain paths otherwise. Without sticker mode it is the large
     * view that can delete photos (request 40).
     */
    @Override
    public void onThumbClick(int index) {
        if(keyboardShown){
            hideKeyboard(descriptionEdit);
        }
        else{
            if(photoPaths == null || photoPaths.size() <= 0){
                return;
            }
            Intent in = new Intent(this, DeleteLargeViewActivity.class);
            in.putExtra("view_local_file", true);
            in.putExtra("position", index);
            in.putStringArrayListExtra("gson_list", photoPaths);
            if(toStickerEditor){
                Intent intent;
                ArrayList<StickerPhotoData> stickerPhotoDataList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
                if(stickerPhotoDataList == null || stickerPhotoDataList.isEmpty()){
                    intent = StickerLargeViewActivity.buildIntent(this, photoPaths, index, true);
                } else {
                    intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, stickerPhotoDataList, index, true);
                }
                startActivityForResult(intent, 213);
            } else {
                startActivityForResult(in, 40);
            }
        }
    }

    /**
     * Adds one selected file, refreshes the grid from the whole list and hides the add prompt.
     */
    @Override
    public void onSelectPhoto(final String filePath, long orientation, boolean needCompressed) {
        if(filePath != null){
            if(photoPaths == null){
                photoPaths = new ArrayList<>();
            }
            photoPaths.add(filePath);

            if(photoGallery != null){
                photoGallery.setFiles(photoPaths);
            }
            setAddPhotoVisible(false);
        }
    }

    /**
     * Adds every file from a batch selection in order; duplicates are not filtered here.
     */
    @Override
    public void onSelectPhotoList(ArrayList<String> files, long[] orientations, int[] selectIndex, int[] selectOrientation, boolean fromCamera, int cloudCount) {
        if(files != null && files.size() > 0){
            if(photoPaths == null){
                photoPaths = new ArrayList<>();
            }
            for (int i = 0; i < files.size(); ++i) {
                photoPaths.add(files.get(i));
            }

            if(photoGallery != null){
                photoGallery.setFiles(photoPaths);
            }
            setAddPhotoVisible(false);
        }
    }

    /**
     * Cloud URLs are added in order, skipping empty ones and ones already in the list, so picking
     * the same cloud photo twice leaves a single entry.
     */
    @Override
    public void onSelectCloudPhotos(List<String> urls, ArrayList<String> durls) {
        if(urls != null && urls.size() > 0){
            if(photoPaths == null){
                photoPaths = new ArrayList<>();
            }
            for(int i = 0; i < urls.size(); i++){
                String url = urls.get(i);
                if(!TextUtils.isEmpty(url) && !photoPaths.contains(url)) {
                    photoPaths.add(urls.get(i));
                }
            }

            if(photoGallery != null){
                photoGallery.setFiles(photoPaths);
            }
            setAddPhotoVisible(false);
        }
    }

    private long captureTime = 0;
    /**
     * A captured or edited video replaces any current one. Its size and trim settings are stored
     * for clipVideo and buildEventPost, then the thumbnail and controls are refreshed and
     * videoChanged is set.
     */
    @Override
    public void onCaptureVideo(String filename, Uri orientation, int width, int height,
                               long duration, int startPos, int endPos, int clipVideoPathType,
                               int videoMode, int leftTrimBarLeft, int rightTrimBarLeft,
                               int extra) {
        if(!TextUtils.isEmpty(filename)){
            if(photoPaths == null){
                photoPaths = new ArrayList<>();
            } else {
                photoPaths.clear();
            }
            mediaWidth = width;
            mediaHeight = height;
            captureTime = duration;
            this.startPos = startPos;
            this.endPos = endPos;
            this.videoMode = videoMode;
            this.leftTrimBarLeft = leftTrimBarLeft;
            this.rightTrimBarLeft = rightTrimBarLeft;
            videoExtra = extra;
            photoPaths.add(filename);
            loadThumbnail();
            updateVideoZone();
            videoChanged = true;
        }
    }

    /**
     * A cloud video also replaces the current entry, but videoChanged keeps its previous value.
     */
    @Override
    public void onSelectCloudVideo(String url) {
        if(!TextUtils.isEmpty(url)){
            if(photoPaths == null){
                photoPaths = new ArrayList<>();
            } else {
                photoPaths.clear();
            }
            photoPaths.add(url);
            loadThumbnail();
            updateVideoZone();
        }
    }

    @Override
    public void onEditVideo(String src, int mediaType, int mediaWidth, long startTime, int duration, String dst) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> videoList, long[] orientations, int[] widths,
                                  int[] heights, long[] durations) {

    }

    @Override
    public void onEditPhoto(String imagePath, String originalFile) {

    }

    /**
     * Routes the recorder's two controls; the other views have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audio_control:
                handleAudioControl();
                break;
            case R.id.tv_audio_del:
                showDeleteAudioDialog();
                break;
        }
    }

    /**
     * Builds the post's item list from photoPaths and the recorder according to topicAction, then
     * fills in the owner, topic, time and description and hands the post to EventMgr.addEventPost.
     * Entries that parse as cloud FileData are passed as they are, with local set to 0. Local
     * files become LocalFileData serialised with Gson, with local set to 1. The item type is 1 for
     * the video, 0 for photos and 2 for audio. When a check fails it shows a tip and returns null
     * without storing anything.
     */
    private EventPost buildEventPost() {
        EventPost eventPost = new EventPost();
        ArrayList<EventPostItem> itemList = new ArrayList<>();

        EventPostItem item;
        String file;

        if (topicAction == 3
        || topicAction == 11) {
            if (photoPaths != null && photoPaths.size() > 0) {
                item = new EventPostItem();
                file = photoPaths.get(0);
                if(!TextUtils.isEmpty(file)){
                    // A cloud video is referenced directly. A local one carries its size, trim
                    // range and mode in LocalFileData, so the trimmed range goes with the post.
                    FileData fileData = FileDataUtils.createFileData(file);
                    if(fileData != null){
                        item.setData(file);
                        item.setLocal(0);
                    } else {
                        LocalFileData localFile = new LocalFileData();
                        String type = BTFileUtils.getFileType(file);
                        localFile.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                        localFile.setFilePath(file);
                        localFile.setSrcFilePath(file);
                        localFile.setWidth(mediaWidth);
                        localFile.setHeight(mediaHeight);
                        localFile.setVideoStartPos(startPos);
                        localFile.setVideoEndPos(endPos);
                        localFile.setVideoMode(videoMode);
                        localFile.setFarm("event");
                        item.setData(GsonUtil.createGson().toJson(localFile));
                        item.setLocal(1);
                    }
                }
                item.setType(1);
                itemList.add(item);
            }
        }
        if(topicAction == 2){
            if(photoPaths != null && photoPaths.size() > 0){
                for(int i = 0; i < photoPaths.size(); i++){
                    file = photoPaths.get(i);
                    if(!TextUtils.isEmpty(file)){
                        item = new EventPostItem();
                        FileData fileData = FileDataUtils.createFileData(file);
                        if(fileData != null){
                            boolean isImage = true;
                            // File type 1004 and video types are not treated as images and are
                            // referenced as they are. Everything else goes through the image
                            // branch with a watermark.
                            if(fileData.getFileType() != null) {
                                if (fileData.getFileType() == 1004 || FileDataUtils.isVideo(fileData.getFileType())) {
                                    isImage = false;
                                }
                            }
                            if(isImage){
                                boolean isLongImage = FileDataUtils.isLongImage(fileData);
                                String localPath = "";
                                String cloudPath = "";
                                int width = 0;
                                int height = 0;
                                String[] urls = null;
                                // Long images keep their own size, with 1280 used for a missing
                                // dimension, and are requested without a fit size. Other images
                                // use a 1280 by 1280 fit.
                                if (isLongImage) {
                                    width = 1280;
                                    if(fileData.getWidth() != null){
                                        width = fileData.getWidth();
                                    }
                                    height = 1280;
                                    if(fileData.getHeight() != null){
                                        height = fileData.getHeight();
                                    }
                                    urls = ImageUrlUtil.getFitinImageUrl(fileData, 0, 0, false);
                                }else{
                                    width = height = 1280;
                                    urls = ImageUrlUtil.getFitinImageUrl(fileData, height, width, false);
                                }
                                if(urls != null){
                                    cloudPath = urls[0];
                                    localPath = urls[1];
                                }
                                LocalFileData localfile = new LocalFileData();
                                String type = BTFileUtils.getFileType(localPath);
                                localfile.setNeedwatermark(true);
                                localfile.setAdWaterMark(adWaterMark);
                                localfile.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                                // The file to upload is placed at a temporary path under the event
                                // upload folder, while srcFilePath keeps the source.
                                localfile.setFilePath(Utils.getUploadTempPath(localPath, Config.getUploadEventPath()));
                                localfile.setSrcFilePath(localPath);
                                localfile.setCloudUrl(cloudPath);
                                localfile.setFarm("event");
                                localfile.setWidth(width);
                                localfile.setHeight(height);
                                localfile.setOriFiledata(file);
                                item.setData(GsonUtil.createGson().toJson(localfile));
                                item.setLocal(1);
                            }
                            else{
                                item.setData(file);
                                item.setLocal(0);
                            }
                        }
                        else{
                            LocalFileData localfile = new LocalFileData();
                            String type = BTFileUtils.getFileType(file);
                            localfile.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                            localfile.setFilePath(Utils.getUploadTempPath(file, Config.getUploadEventPath()));
                            localfile.setSrcFilePath(file);
                            localfile.setNeedwatermark(true);
                            localfile.setAdWaterMark(adWaterMark);
                            // Local photos take their size from the file itself: size[0] becomes
                            // the width and size[1] the height.
                            int[] size = BTBitmapUtils.getImageSize(file, true);
                            localfile.setWidth(size[0]);
                            localfile.setHeight(size[1]);
                            localfile.setFarm("event");
                            item.setData(GsonUtil.createGson().toJson(localfile));
                            item.setLocal(1);
                        }
                        item.setType(0);
                        itemList.add(item);
                    }
                }
            }
        }
        if(topicAction == 4
                || topicAction == 5) {
            if (audioRecorder != null) {
                String audioFile = audioRecorder.getFileName();
                if (!TextUtils.isEmpty(audioFile)) {
                    // Recording and playback are stopped before the file is checked and measured.
                    audioRecorder.stopRecoder();
                    audioRecorder.stop();
                    File file1 = new File(audioFile);
                    // A missing file or one under 1024 bytes counts as too short. The tip is shown
                    // and the whole post is abandoned, including any photos.
                    if (file1.exists() && file1.length() >= 1024) {
                        item = new EventPostItem();
                        LocalFileData localfile = new LocalFileData();
                        String type = BTFileUtils.getFileType(audioFile);
                        localfile.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                        localfile.setFilePath(audioFile);
                        localfile.setSrcFilePath(audioFile);
                        localfile.setFarm("event");
                        // MediaPlayer reports the duration in milliseconds; it stays 0 when no
                        // player can be created, and the player is released right after reading
                        // it.
                        MediaPlayer player = MediaPlayer.create(this, Uri.parse(audioFile));
                        int duration = 0;
                        if (player != null) {
                            duration = player.getDuration();
                            player.release();
                        }
                        localfile.setDuration(duration);
                        item.setData(GsonUtil.createGson().toJson(localfile));
                        item.setLocal(1);
                        item.setType(2);
                        itemList.add(item);
                    } else {
                        CommonUI.showTipInfo(this, R.string.audio_time_too_short);
                        return null;
                    }
                }
            }
            // Audio topics add their photo after the audio item, so the audio comes first in the
            // list.
            if(photoPaths != null && photoPaths.size() > 0){
                for(int i = 0; i < photoPaths.size(); i++){
                    file = photoPaths.get(i);
                    if(!TextUtils.isEmpty(file)){
                        item = new EventPostItem();
                        FileData fileData = FileDataUtils.createFileData(file);
                        if(fileData != null){
                            item.setData(file);
                            item.setLocal(0);
                        }
                        else {
                            LocalFileData localfile = new LocalFileData();
                            String type = BTFileUtils.getFileType(file);
                            localfile.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(type));
                            localfile.setFilePath(Utils.getUploadTempPath(file, Config.getUploadEventPath()));
                            localfile.setSrcFilePath(file);
                            int[] size = BTBitmapUtils.getImageSize(file, true);
                            localfile.setWidth(size[0]);
                            localfile.setHeight(size[1]);
                            localfile.setFarm("event");
                            localfile.setNeedwatermark(true);
                            localfile.setAdWaterMark(adWaterMark);
                            item.setData(GsonUtil.createGson().toJson(localfile));
                            item.setLocal(1);
                        }
                        item.setType(0);
                        itemList.add(item);
                    }
                }
            }
        }

        eventPost.setUid(BTEngine.singleton().getUserMgr().getUID());
        eventPost.setTid(eventTopicId);
        eventPost.setCreateTime(new Date());
        String desStr = descriptionEdit.getText().toString();
        // Action 1 requires text. Whitespace alone fails, because the check trims before testing.
        if(topicAction == 1 && TextUtils.isEmpty(desStr.trim())){
            CommonUI.showTipInfo(this, R.string.error_add_new_no_des);
            return null;
        }
        // The label is put in front with a space: label "#Game" and text "hi" give "#Game hi", and
        // empty text gives the label followed by a space.
        if(!TextUtils.isEmpty(topicLabel)){
            desStr = topicLabel + " " + desStr;
        }
        eventPost.setDes(desStr);
        eventPost.setLocal(1);
        eventPost.setItemList(itemList);

        // The post is stored through EventMgr with local set to 1, and the caller receives only
        // its id.
        BTEngine.singleton().getEventMgr().addEventPost(eventPost);
        return eventPost;
    }

    /**
     * AliAnalytics logs this name as the page when a post is submitted.
     */
    @Override
    public String getPageName() {
        return "Event_Post_Add";
    }
}
