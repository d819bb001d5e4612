/*
 * Implements a screen for composing or editing a timeline record: a description with an emoji
 * panel, up to 20 photos or a single video, an optional audio clip, a record time, a location, a
 * privacy choice and a first-time milestone. onCreate fills the shared state from the launching
 * intent, from saved state, or from shared URIs that a worker thread copies before onPhotosAdded
 * runs on the UI thread. mFiles, mGsonList and mDates are kept index-aligned: each picker
 * callback, drag exchange and large-view result rewrites all three, and the photo or video zone is
 * then redrawn from them. Child screens report back through onActivityResult request codes and
 * AddPhotoHelper callbacks. Saving, going back, clipping, edit data and change detection are
 * protected hooks that do nothing or return false or null here, so a subclass supplies that
 * behaviour.
 */
package com.dw.btime;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTThumbnailUtils;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.FileCacheMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.media.VideoActivity;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.imageloader.CustomOriginalCacheInterceptor;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLocationUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.SoftKeyInputHelper;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ExpressionBar;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.drag.DragScrollView;
import com.dw.btime.view.drag.NewActDragRecyclerView;
import com.dw.btime.view.drag.OnExchangeListener;
import com.dw.btime.view.drag.OnThumbClickListener;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own listener for clicks, touches, picker-helper results, keyboard show and hide,
 * drag reordering and thumbnail taps. Because of this, each callback below can read and change the
 * same fields directly.
 */
public class AddRecoder extends BTUrlBaseActivity
        implements View.OnClickListener,
        View.OnTouchListener,
        AddPhotoHelper.OnSimpleHelperResultListener,
        SoftKeyInputHelper.SoftKeyInputListener, OnExchangeListener, OnThumbClickListener {
    /**
     * checkActivityLatLong compares this limit with BTLocationUtils.getDistance between the
     * activity location and the first geotagged photo. A distance below it leaves mIsCurrent
     * unchanged. A distance at or above it sets mIsCurrent to true.
     */
    protected static final double MAX_OFFSET = 1;
    /**
     * onActivityResult matches this request code. An OK result with "delete" clears the audio
     * fields. Any other OK result stores the returned audio file and duration, and then the photo
     * zone is redrawn.
     */
    protected static final int REQUEST_CODE_TO_AUDIO = 0xff02;
    /**
     * This value is read once from the intent. mTmpQualityType is the working copy: the photo
     * pickers and the large-view result update it, and it goes back out to the selectors and into
     * LocalFileData in containActiItem.
     */
    protected int mQualityType = -1;
    protected int mTmpQualityType = -1;
    /**
     * The intent default here is -1. A saved-state restore uses 0 as its default instead, so an id
     * that was never saved comes back as 0 after recreation.
     */
    protected long mCurCid = 0L;
    protected long mCurBabyId = 0L;
    protected AddPhotoHelper mAddPhotoHelper;
    protected View focusView;
    protected boolean hasPhotoChanged;
    /**
     * swapped() compares this list with mFiles through their JSON forms. Nothing in this class
     * fills it, so swapped() returns false until something else assigns it.
     */
    protected ArrayList<String> mCopyedFiles = null;
    /**
     * This is the central list of local media paths. In video mode it holds exactly one path.
     * mDates and mGsonList are kept at the same indices, and the 20-item picker limit is counted
     * against this list's size.
     */
    protected ArrayList<String> mFiles = null;
    /**
     * Parallel to mFiles and passed to the photo zone and the large-view screen.
     * copyFiles2GsonList skips empty paths, so it can be shorter than the list it was built from.
     */
    protected ArrayList<String> mGsonList;  //json list

    /**
     * This list holds the unprocessed source path for a video. onCreate fills it from
     * "ori_filename", and onPhotosAdded and onCaptureVideo set it to the video's own path.
     */
    protected ArrayList<String> mOriFiles = null;
    protected MonitorEditText mDesEt;
    protected TextView mLocationTv;
    protected View mLocationView;
    protected View mPhotoVideoZone;
    protected NewActDragRecyclerView mPhotoZone;
    protected View mVideoZone;
    protected ImageView mVideoThumbIv;
    protected ImageView mVideoPlayIv;
    protected BTLocationMgr mLocationManager;
    protected boolean mFirstLocation;
    protected String mAddress;
    protected String mLocationTitle;
    protected String mLocationDistance;
    /**
     * Value 1 puts the screen into video mode, where the video zone is shown, the photo zone is
     * hidden and mFiles holds one entry. Value 2 limits the picker to photos. Value 3 is assigned
     * when a shared intent carries an image type. The default is -1.
     */
    protected int mActionType = -1;
    protected double mLatitude;
    protected double mLongitude;
    protected Utils.LatLong mPhotoLatLong;
    protected Utils.LatLong mActivityLatLong;
    protected String mDes;
    protected boolean mLocationAdded = false;
    /**
     * Capture times in milliseconds, at the same indices as mFiles. getLatelyDate takes the newest
     * one to show or to suggest a capture date, and onExchange reorders it together with the file
     * lists.
     */
    protected long[] mDates = null;
    /**
     * -100 marks "no custom date". setRecordTime, openActTimePicker and the time result handler all test
     * against this value, so a real timestamp equal to it would be read as unset.
     */
    protected long mCustomActiDate = -100;
    /**
     * Selects what setRecordTime shows: 0 is the current time or the time being edited, 1 is the
     * capture date of the media, 2 is mCustomActiDate. The time picker result, photo additions and
     * photo deletions switch between these values.
     */
    protected int mActiDateType = -1;
    /**
     * When this is 2, thumbnails are fetched asynchronously through thumbTarget, starting at
     * mStartPos. Other values decode a frame synchronously. onPhotosAdded sets 3 for B-camera
     * shares and 2 otherwise, and the player result passes 3.
     */
    protected int mVideoMode;
    protected boolean mIsCurrent = false;
    protected boolean mIsManual = false;
    protected boolean mIsEdit = false;
    protected boolean mIsCliped = false;
    protected boolean isBBStory = false;
    protected boolean fromBBStoryCreate = false;
    protected boolean mFromTimelineCamera;
    protected boolean mFromActiShare = false;
    protected String mOriAudioFilename = null;
    protected String mAudioFilename = null;
    protected String mOriVideoFilename = null;
    protected String mVideoRecoderFilename = null;
    protected String mRecoderOriVideo = null;
    protected long mOriActiTime = 0;
    protected long mEditActiTime = 0;
    protected long mOriCreateTime = 0;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mThumbWidth = 0;
    protected int mThumbHeight = 0;
    protected int mVideoThumbWidth = 0;
    protected int mVideoThumbHeight = 0;
    protected TextView mRecordTimeTv;
    protected View mDeleteView;
    protected TextView mPrivacyTv;
    protected boolean mIsSaving = false;
    protected boolean mFromMsg = false;
    protected boolean mFromLocalTimeline = false;
    /**
     * onKeyUp acts on the back key only if the matching key-down arrived here first. A back key-up
     * that belongs to a key-down handled by another window is then ignored.
     */
    protected boolean mPressKeyDown = false;
    protected long mActId = 0;
    protected boolean mIsSend = false;
    protected boolean mIsBCamera = false;
    protected boolean mVideoChanged = false;
    protected boolean mFromFirstTime = false;
    protected boolean mVideoSelected = false;
    protected boolean mAudioSelected = false;
    protected boolean mFirstSelected = false;
    /**
     * -1 means no milestone is selected. The first-time list returns -1 when the user picks
     * nothing, and onActivityResult then clears mFirstSelected.
     */
    protected long mFtId = -1;
    protected boolean mFtChecked = true;
    protected String mFtDes;
    private TextView ftTitleTv;
    private ImageView ftDeleteIv;
    protected ArrayList<Long> clipedActIds;
    /**
     * Ids of the people who can see the record. openPrivacySelect turns them into strings for the
     * privacy screen and skips null entries.
     */
    protected ArrayList<Long> mVisibles = null;
    protected ArrayList<Long> mOriVisibles = null;
    protected ExpressionBar mExpression;
    private View expressionSwitchBar;
    protected DragScrollView mScrollParent;
    /**
     * Together with mKeyboardShow this makes up isInputActive(). Taps on most controls first close
     * the active input panel instead of doing their own action.
     */
    protected boolean mExpressionShow = false;
    protected boolean mKeyboardShow = false;
    protected SoftKeyInputHelper softKeyInputHelper;
    protected int mMonth;
    protected int mYear;
    protected long mAudioTime = 0;
    protected LinearLayout mDragIndicatorView;
    protected TextView mDragIndicatorTv;
    protected ImageView mDragCancleIv;
    protected RelativeLayout mClipVideoIndicatorView;
    protected ImageView mClipVideoIndicatorCancleIv;

    private PermissionObj audioPermission;
    private List<PermissionObj> permissionList;
    private boolean mCancelled;
    /**
     * Tag of the newest thumbnail request. thumbTarget ignores any result whose tag differs, so a
     * slow earlier load cannot replace a newer thumbnail.
     */
    private int mImageRequestTag;
    private BTWaittingDialog mWaitDialog;
    /**
     * Worker that runs addMediaFiles for shared URIs. onDestroy checks whether it is still alive
     * before clearing the lists it writes.
     */
    private Thread mLoadThread;
    /**
     * Volatile because the worker thread reads it while the UI thread sets it. It is set from the
     * loading dialog's cancel button and from onDestroy.
     */
    private volatile boolean mCancelLoad = false;
    /**
     * Allows the permission rationale dialog at most once per tap on the location row. onClick
     * resets it before openLocation runs.
     */
    private boolean mPermissionRationaleShown = false;
    protected int mStartPos;
    protected int mEndPos;
    /**
     * Trim-bar positions for the clip editor. -1 is the default from the intent and from
     * onSelectVideoList, while a saved-state restore uses 0 as its default.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mScrollPos;
    protected int mOriLeftTrimBarLeft = -1;
    protected int mOriRightTrimBarLeft = -1;
    /**
     * A tap on the video area opens the clip editor when the toClip hook returns true, and
     * otherwise plays the video. toClip returns false in this class, so here a tap always leads to
     * playVideoClicked.
     */
    protected View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toClip()) {
                String videoFilename = null;
                // While editing or sharing, the working video is mVideoRecoderFilename. A new
                // record keeps its video at index 0 of mFiles.
                if (mIsEdit || mFromActiShare) {
                    videoFilename = mVideoRecoderFilename;
                } else {
                    if (mFiles != null && !mFiles.isEmpty()) {
                        videoFilename = mFiles.get(0);
                    }
                }
                if (!TextUtils.isEmpty(videoFilename)) {
                    if (mAddPhotoHelper != null) {
                        mAddPhotoHelper.clipVideo(videoFilename, mVideoWidth, mVideoHeight,
                                mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos,
                                !fromBBStoryCreate, !isBBStory);
                    }
                }
                // The clip hint is dismissed once the editor opens, which also stores the time of
                // dismissal in LitClassMgr.
                dismissClipVideoIndicator();
            } else {
                playVideoClicked();
            }
        }
    };
    private ImageView switchIv;
    /**
     * Set while the matching hint is on screen. dismissIndicators hides only the hint whose flag
     * is set.
     */
    boolean mShowPhotoShopIndicator = false;
    boolean mShowDragIndicator = false;
    /**
     * Shared by both hints, so at most one hint is shown per screen instance.
     */
    boolean mDragIndicatorShown = false;
    /**
     * Receives async thumbnail bitmaps. A result is applied only if its tag still equals
     * mImageRequestTag, and in that case the wait dialog is hidden first.
     */
    private SimpleITarget<Bitmap> thumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap obj, int requestTag) {
            showLoadedThumb(obj, requestTag);
        }

        public void showLoadedThumb(final Bitmap bmp, final int tag) {
            if (mImageRequestTag == tag) {
                hideWaitDialog();
                showThumbnail(bmp);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before the intent is read because other callbacks route through
        // it. onDestroy calls unInitHelper on it.
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false, this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);
        mVideoThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_video_width);
        mVideoThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_video_height);
        Intent intent = getIntent();
        // The intent extras are read before the saved-state branch, so any value that is also
        // saved gets overwritten by its restored copy below.
        mQualityType = intent.getIntExtra("selected_quality_type", -1);
        mIsEdit = intent.getBooleanExtra("from_edit", false);
        mCurBabyId = intent.getLongExtra("bid", -1L);
        mCurCid = intent.getLongExtra("lit_class_id", -1L);
        mIsSend = intent.getBooleanExtra("is_intent_share", false);
        mIsBCamera = intent.getBooleanExtra("is_bcamera", false);
        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromLocalTimeline = intent.getBooleanExtra("from_local_timeline", false);
        mFromTimelineCamera = intent.getBooleanExtra("from_time_line_camera", false);
        mFromActiShare = intent.getBooleanExtra("from_activity_share", false);
        mTmpQualityType = mQualityType;

        // Edit mode reads the activity id, year and month before initEditActivityInfo runs, so the
        // hook can use them.
        if (mIsEdit) {
            mActId = intent.getLongExtra("actId", 0);
            mYear = intent.getIntExtra("year", 0);
            mMonth = intent.getIntExtra("month", 0);
        }
        // The hook runs before the saved-state restore, so restored fields take priority over
        // anything it loads.
        initEditActivityInfo();
        String mime = intent.getStringExtra("type");
        mActionType = intent.getIntExtra("action_type", -1);
        mFromFirstTime = intent.getBooleanExtra("from_first_time", false);
        // Recreation path. Every field written in onSaveInstanceState is read back here with
        // matching keys. The from_time_line_camera flag is the exception and is restored in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            mCurBabyId = savedInstanceState.getLong("bid", 0);
            mCurCid = savedInstanceState.getLong("lit_class_id", 0);
            mVideoRecoderFilename = savedInstanceState.getString("recodevideopath");
            mOriVideoFilename = savedInstanceState.getString("orivideopath");
            mRecoderOriVideo = savedInstanceState.getString("recoderorivideo");
            mVideoWidth = savedInstanceState.getInt("width", 0);
            mVideoHeight = savedInstanceState.getInt("height", 0);
            mGsonList = savedInstanceState.getStringArrayList("gsonlist");
            mFiles = savedInstanceState.getStringArrayList("photo");
            mOriFiles = savedInstanceState.getStringArrayList("ori_files");
            mDates = savedInstanceState.getLongArray("dates");
            mCustomActiDate = savedInstanceState.getLong("acti_date", -100);
            mActiDateType = savedInstanceState.getInt("acti_date_type", -1);
            mOriAudioFilename = savedInstanceState.getString("ori_audio_file");
            mAudioFilename = savedInstanceState.getString("audio_file");
            mAudioTime = savedInstanceState.getLong("audio_time", 0);
            mOriActiTime = savedInstanceState.getLong("ori_acti_time", 0);
            mEditActiTime = savedInstanceState.getLong("edit_acti_time", 0);
            mOriCreateTime = savedInstanceState.getLong("ori_create_time", 0);
            mDes = savedInstanceState.getString("des");
            mAddress = savedInstanceState.getString("address");
            mLatitude = savedInstanceState.getDouble("latitude", 0);
            mLongitude = savedInstanceState.getDouble("longitude", 0);
            mLocationTitle = savedInstanceState.getString("title");
            mPhotoLatLong = (Utils.LatLong) savedInstanceState.getSerializable("photo_loc");
            mActivityLatLong = (Utils.LatLong) savedInstanceState.getSerializable("activity_loc");
            mLocationDistance = savedInstanceState.getString("distance");
            mFirstLocation = savedInstanceState.getBoolean("first_loc", false);
            mLocationAdded = savedInstanceState.getBoolean("location_added", false);
            // This replaces the intent value for mIsSend read above.
            mIsSend = savedInstanceState.getBoolean("is_intent_share", false);
            mVideoChanged = savedInstanceState.getBoolean("video_changed", false);
            mStartPos = savedInstanceState.getInt("start_pos", 0);
            mEndPos = savedInstanceState.getInt("end_pos", 0);
            mVideoMode = savedInstanceState.getInt("video_mode", 0);
            mLeftTrimBarLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
            mRightTrimBarLeft = savedInstanceState.getInt("right_trim_bar_left", 0);
            mScrollPos = savedInstanceState.getInt("scroll_pos", 0);
            mOriLeftTrimBarLeft = savedInstanceState.getInt("ori_left_trim_bar_left", 0);
            mOriRightTrimBarLeft = savedInstanceState.getInt("ori_right_trim_bar_left", 0);
        } else {
            // Fresh-start path. Media comes from a shared intent or from extras set by the screen
            // that opened this one. Edit mode loads nothing here.
            mFirstLocation = true;
            if (!mIsEdit) {
                if (mIsSend) {
                    // The bid extra defaults to -1, so only an explicit 0 ends the share here.
                    if (mCurBabyId == 0L) {
                        finish();
                        return;
                    }
                    ArrayList<Uri> uriList = intent.getParcelableArrayListExtra("filename");
                    // The shared MIME type chooses the mode: image types set 3 and video types set
                    // 1. Any other type leaves mActionType as it was.
                    if (!TextUtils.isEmpty(mime)) {
                        if (mime.startsWith("image/")) {
                            mActionType = 3;
                        } else if (mime.startsWith("video/")) {
                            mActionType = 1;
                        }
                    }
                    // Copies the shared media on a worker thread. mFiles is still null when this
                    // returns, and onPhotosAdded fills the views later.
                    getFiles(uriList);
                } else {
                    // Video mode builds one-element lists for the file, the original file and the
                    // date, together with the clip positions from the caller.
                    if (mActionType == 1) {
                        String videoFilename = intent.getStringExtra("filename");
                        mFiles = new ArrayList<String>(1);
                        mFiles.add(videoFilename);
                        copyFiles2GsonList(mFiles);
                        String oriVideoFilename = intent.getStringExtra("ori_filename");
                        mOriFiles = new ArrayList<String>(1);
                        mOriFiles.add(oriVideoFilename);
                        mVideoWidth = intent.getIntExtra("width", 0);
                        mVideoHeight = intent.getIntExtra("height", 0);
                        mVideoMode = intent.getIntExtra("video_mode", 0);
                        mStartPos = intent.getIntExtra("video_start_pos", 0);
                        mEndPos = intent.getIntExtra("video_end_pos", 0);
                        // -1 marks the trim bars as not yet placed, and clipVideo receives these
                        // values unchanged.
                        mLeftTrimBarLeft = intent.getIntExtra("video_left_trim", -1);
                        mRightTrimBarLeft = intent.getIntExtra("video_right_trim", -1);
                        mScrollPos = intent.getIntExtra("scroll_pos", 0);
                        mDates = new long[1];
                        mDates[0] = intent.getLongExtra("filedate", -1);
                    } else {
                        mFiles = intent.getStringArrayListExtra("filename");
                        copyFiles2GsonList(mFiles);
                        mDates = intent.getLongArrayExtra("filedate");
                    }
                }
                // When media arrived, the record time defaults to its capture date (type 1) and
                // the photo location is looked up.
                if (mFiles != null && mFiles.size() > 0) {
                    getPhotoLatLong();
                    mActiDateType = 1;
                }
            }
            // This fallback to type 0 applies only on a fresh start. A restored -1 stays as it is.
            if (mActiDateType < 0) {
                mActiDateType = 0;
            }
        }
        // The list initially holds only the audio permission. onPermissionsDenied and the settings
        // result check it again later.
        audioPermission = new PermissionObj("android.permission.RECORD_AUDIO",
                getString(R.string.audio_record_des));
        permissionList = new ArrayList<>();
        permissionList.add(audioPermission);
    }

    /**
     * Attaches the keyboard watcher whose callbacks, onSoftKeyInputShow and onSoftKeyInputHide,
     * drive the emoji panel and switch-bar state.
     */
    protected void setupSoftkeyInputHelper() {
        softKeyInputHelper = new SoftKeyInputHelper(this);
        softKeyInputHelper.attach(false, this);
    }

    /**
     * Expects mDesEt to be assigned already, because the emoji bar binds to it. initDesEt finds
     * the field first and then calls this method.
     */
    private void initInputBar() {
        mExpression = (ExpressionBar) findViewById(R.id.expression_bar);
        mExpression.bindEt(mDesEt);
        ImageView cameraBtn = (ImageView) findViewById(R.id.camera_iv);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected video blocks adding photos, because the screen holds either one video
                // or a set of photos.
                if (mVideoSelected) {
                    String str = getResources().getQuantityString(R.plurals.str_new_act_keboard_add_video_toast, 1, 1);
                    CommonUI.showTipInfo(AddRecoder.this, str);
                } else {
                    // Up to 19 existing files still open the picker. Example: with 20 files the
                    // limit toast is shown instead.
                    if (mFiles == null || mFiles.size() < 20) {
                        HashMap<String, String> prop = new HashMap<String, String>();
                        prop.put("Type", "down");
                        addLog("Click_Photo_Video", null, prop);
                        if (mActionType == 2) {
                            selectMedia(true, false);
                        } else {
                            selectMedia(true, true);
                        }
                        // The input panels close 200 ms later, after the picker has been started.
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideInputPanels();
                            }
                        }, 200);
                    } else {
                        String str = getResources().getString(R.string.str_new_act_keboard_add_photo_toast, 20);
                        CommonUI.showTipInfo(AddRecoder.this, str);
                    }
                }
            }
        });
        expressionSwitchBar = findViewById(R.id.expression_switch_bar);
        // The switch bar consumes touches so taps on its empty area do not reach the views beneath
        // it.
        BTViewUtils.setOnTouchListenerReturnTrue(expressionSwitchBar);
        switchIv = (ImageView) findViewById(R.id.switch_iv);
        switchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle between keyboard and emoji panel. mKeyboardShow decides the direction,
                // and the switch bar is then pinned by pinExpressionSwitchBar.
                if (mKeyboardShow) {
                    // The keyboard is closed first, and mExpressionShow tells onSoftKeyInputHide
                    // to open the emoji panel afterwards.
                    hideSoftKeyBoard(mDesEt);
                    mExpressionShow = true;
                    switchIv.setImageResource(R.drawable.ic_expression_switch_keyboard);
                } else {
                    mExpressionShow = false;
                    showSoftKeyBoard(mDesEt);
                    if (switchIv != null) {
                        switchIv.setImageResource(R.drawable.ic_expression_switch_emoji);
                    }
                }
                // Fixes the bar at its current top before the layout below it changes.
                pinExpressionSwitchBar();
            }
        });
        // The emoji panel starts hidden, and only onSoftKeyInputHide shows it.
        setExpressionVisible(false);
    }

    /**
     * Changes the switch bar from bottom gravity to top gravity at its present top offset, with a
     * height of 300 dp. This keeps it on screen while the keyboard and the emoji panel swap places
     * beneath it.
     */
    private void pinExpressionSwitchBar() {
        if (expressionSwitchBar != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expressionSwitchBar.getLayoutParams();
            params.height = ScreenUtils.dp2px(this, 300f);
            int top = expressionSwitchBar.getTop();
            params.gravity = Gravity.TOP;
            params.bottomMargin = 0;
            params.topMargin = top;
            expressionSwitchBar.setLayoutParams(params);
        }
    }

    /**
     * Places the switch bar directly above the emoji panel by using the panel's lock height as the
     * bottom margin. Both views must exist, or nothing changes.
     */
    private void placeSwitchBarAboveExpression() {
        if (expressionSwitchBar == null || mExpression == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expressionSwitchBar.getLayoutParams();
        if (params != null) {
            params.height = getResources().getDimensionPixelOffset(R.dimen.expression_switch_bar_height);
            params.gravity = Gravity.BOTTOM;
            params.topMargin = 0;
            params.bottomMargin = mExpression.getLockHeight();
            expressionSwitchBar.setLayoutParams(params);
        }
    }

    /**
     * Restores the resting layout: a 46 dp bar anchored to the bottom with no margins. It is
     * called whenever the emoji panel closes or the keyboard opens.
     */
    private void resetExpressionSwitchBar() {
        if (expressionSwitchBar == null) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expressionSwitchBar.getLayoutParams();
        if (params != null) {
            params.height = ScreenUtils.dp2px(this, 46f);
            params.gravity = Gravity.BOTTOM;
            params.topMargin = 0;
            params.bottomMargin = 0;
            expressionSwitchBar.setLayoutParams(params);
        }
    }

    /**
     * add photo shop indicate
     */
    protected void initPhotoTipView() {
        // Both hints share this container and text view, and only the text changes between them.
        // The cancel button hides whichever hint is showing.
        mDragIndicatorView = (LinearLayout) findViewById(R.id.drag_indicator_rl);
        mDragIndicatorTv = (TextView) mDragIndicatorView.findViewById(R.id.drag_indicator_tv);
        mDragCancleIv = (ImageView) findViewById(R.id.drag_indicator_cancel_iv);
        mDragCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIndicators();
            }
        });
    }

    /**
     * Does nothing unless this screen showed the drag hint. Hiding it reports the flag to
     * LitClassMgr and clears mShowDragIndicator.
     */
    private void hideDragIndicator() {
        if (!mShowDragIndicator) {
            return;
        }

        if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getLitClassMgr().setShowDragIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            mShowDragIndicator = false;
        }
    }

    /**
     * Same pattern as hideDragIndicator, but for the photo-edit hint and its own LitClassMgr flag.
     */
    private void hidePhotoShopIndicator() {
        if (!mShowPhotoShopIndicator) {
            return;
        }
        if (mDragIndicatorView != null && mDragIndicatorView.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getLitClassMgr().setShowPhotoShopIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            mShowPhotoShopIndicator = false;
        }
    }

    /**
     * Picks at most one hint for the photo zone. A video record gets none. The photo-edit hint (at
     * least one photo) takes priority over the drag hint (at least two photos), each subject to
     * its LitClassMgr flag. Example: 3 photos with both flags on shows the photo-edit hint, and
     * because mDragIndicatorShown is then set, the drag hint will not appear later on this screen.
     */
    private void updateIndicators() {
        boolean hasVideo = false;
        boolean showDragIndicator = false;
        boolean showPhotoShopIndicator = false;
        // A video counts either through video mode or through an edited or shared record whose
        // type is video.
        if (mActionType == 1 || ((mIsEdit || mFromActiShare) && isVideoActType())) {
            hasVideo = true;
        }
        if (mFiles != null && mActionType != 1) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            if (mFiles.size() >= 2 && mgr.isShowDragIndicator()) {
                showDragIndicator = true;
            }
            if (!mFiles.isEmpty() && mgr.isShowPhotoShopIndicator()) {
                showPhotoShopIndicator = true;
            }
            // The hints depend on the photo zone. Before initPhotoZone has run, nothing is shown.
            if (mPhotoZone != null) {
                if (!hasVideo) {
                    if (showPhotoShopIndicator) {
                        updatePhotoShopIndicator();
                    } else if (showDragIndicator) {
                        updateDragIndicator();
                    }
                }
            }
        }
    }

    private void dismissIndicators() {
        if (mShowPhotoShopIndicator) {
            hidePhotoShopIndicator();
        }
        if (mShowDragIndicator) {
            hideDragIndicator();
        }
    }

    /**
     * When an audio tile is present, the hint moves one thumbnail width to the right. Example:
     * padding p and thumb width w give a left margin of p + w with audio and p without it.
     */
    private void updateDragIndicatorMargin() {
        if (mDragIndicatorView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragIndicatorView.getLayoutParams();
            if (params != null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_padding);
                params.leftMargin = mAudioSelected ? (padding + mThumbWidth) : padding;
                mDragIndicatorView.setLayoutParams(params);
            }
        }
    }

    /**
     * mDragIndicatorShown is shared with updatePhotoShopIndicator, so at most one hint appears per
     * screen instance, even after the photo list changes.
     */
    private void updateDragIndicator() {
        if (mFiles == null) {
            return;
        }
        boolean showDragIndicator = false;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (mFiles.size() >= 2 && mgr.isShowDragIndicator()) {
            showDragIndicator = true;
        }
        if (showDragIndicator && !mDragIndicatorShown) {
            if (mDragIndicatorView != null) {
                updateDragIndicatorMargin();
                mShowDragIndicator = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_lit_add_picture_indicator);
                mDragIndicatorShown = true;
            }
        } else {
            if (mDragIndicatorView != null) {
                mDragIndicatorView.setVisibility(View.GONE);
                mShowDragIndicator = false;
            }
        }
    }

    /**
     * Same rules as updateDragIndicator, but for the photo-edit hint, which needs at least one
     * photo.
     */
    private void updatePhotoShopIndicator() {
        if (mFiles == null) {
            return;
        }
        boolean showPhotoShopIndicator = false;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        if (!mFiles.isEmpty() && mgr.isShowPhotoShopIndicator()) {
            showPhotoShopIndicator = true;
        }
        if (showPhotoShopIndicator && !mDragIndicatorShown) {
            if (mDragIndicatorView != null) {
                updateDragIndicatorMargin();
                mShowPhotoShopIndicator = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_click_to_photo_shop_pic);
                mDragIndicatorShown = true;
            }
        } else {
            if (mDragIndicatorView != null) {
                mDragIndicatorView.setVisibility(View.GONE);
                mShowPhotoShopIndicator = false;
            }
        }
    }

    /**
     * add clip video indicate
     */
    protected void initClipVideoIndicatorView() {
        // Shows the clip hint right away when the toClip hook allows clipping.
        mClipVideoIndicatorView = (RelativeLayout) findViewById(R.id.clip_video_indicator_rl);
        mClipVideoIndicatorCancleIv = (ImageView) findViewById(R.id.clip_video_indicator_cancel_iv);
        mClipVideoIndicatorCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissClipVideoIndicator();
            }
        });
        if (toClip()) {
            setClipVideoIndicatorStat();
        }
    }

    /**
     * Stores the dismissal time in LitClassMgr. setClipVideoIndicatorStat measures its interval
     * from that time.
     */
    private void dismissClipVideoIndicator() {
        if (mClipVideoIndicatorView != null && mClipVideoIndicatorView.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getLitClassMgr().setShowClipVideoIndicatorFlag(System.currentTimeMillis());
            mClipVideoIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the video zone is visible. The tm > now test also shows the hint when the
     * stored time is in the future, for example after the device clock was moved back.
     */
    protected void setClipVideoIndicatorStat() {
        if (mVideoZone != null && mVideoZone.getVisibility() == View.VISIBLE) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            long now = System.currentTimeMillis();
            long tm = mgr.getLastShowClipVideoIndicatorTime();
            // shown again at most every 30 days
            if (now - tm > 2592000000L || tm > now) {
                if (mClipVideoIndicatorView != null) {
                    mClipVideoIndicatorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mClipVideoIndicatorView != null) {
                    mClipVideoIndicatorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * add first time indicate
     */
    protected void initFt() {
        // The delete icon clears the milestone, and setFtTitle then shows the "add" prompt again.
        ftTitleTv = (TextView) findViewById(R.id.ft_title);
        ftDeleteIv = (ImageView) findViewById(R.id.ft_delete);
        ftDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstSelected = false;
                mFtDes = null;
                mFtId = -1;
                setFtTitle();
            }
        });
        View container = findViewById(R.id.ft_bar);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirstTimeList();
            }
        });
    }

    /**
     * Gives the list the custom date when date type 2 is active and mEditActiTime otherwise. The
     * result comes back under request code 65281.
     */
    private void openFirstTimeList() {
        long date = mActiDateType == 2 ? mCustomActiDate : mEditActiTime;
        FtListActivity.open(this, mCurBabyId, date, mFtId,
                mFtChecked, mFtDes, 65281);
        addLog("Click_FirstTime", null, null);
    }

    /**
     * With a milestone selected, the title shows its name and the delete icon, with the fixed
     * prefix only when mFtChecked is true. Otherwise it shows the add prompt, the add icon and
     * grey text.
     */
    protected void setFtTitle() {
        String content = getResources().getString(R.string.str_add_new_first_time);
        if (mFirstSelected && !TextUtils.isEmpty(mFtDes)) {
            if (mFtChecked) {
                ftTitleTv.setText(content + mFtDes);
            } else {
                ftTitleTv.setText(mFtDes);
            }
            BTViewUtils.setViewVisible(ftDeleteIv);
            ftTitleTv.setCompoundDrawables(null, null, null, null);

            ftTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ftTitleTv.setTextColor(0xFF333333);
        } else {
            String addFt = getResources().getString(R.string.str_add_new_first_time_milestone);
            ftTitleTv.setText(addFt);
            ftTitleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ft_add, 0, 0, 0);
            BTViewUtils.setViewGone(ftDeleteIv);
            ftTitleTv.setTextColor(0xFF999999);
        }
    }

    protected void initDesEt() {
        // initInputBar is called immediately after the lookup because it binds the emoji bar to
        // this field.
        mDesEt = (MonitorEditText) findViewById(R.id.et_des);
        initInputBar();
        // Screens narrower than 720 px get 2 to 4 lines instead of 3 to 6.
        boolean isSmall = ScreenUtils.getScreenWidth(this) < 720;
        mDesEt.setMinLines(isSmall ? 2 : 3);
        mDesEt.setMaxLines(isSmall ? 4 : 6);
        mDesEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than 1000 characters is cut by Utils.afterBeyondMaxText around the
                // cursor and set again, followed by a toast. setSelection is guarded because the
                // cut text may not match the expected length.
                if (s.length() > 1000) {
                    final String str = Utils.afterBeyondMaxText(mDesEt.getSelectionStart(), 1000, s.toString());
                    mDesEt.setBTText(str);
                    try {
                        mDesEt.setSelection(str.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(AddRecoder.this, R.string.str_addnew_text_count_beyond_max);
                }
            }
        });
        mDesEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Keeps the parent scroll view from taking over the gesture while the text field
                // scrolls, and gives control back on finger-up.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Only the initial down event switches from the emoji panel to the keyboard.
                // Returning false lets the field handle the touch normally.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.et_des) {
                        onDesEtTouched();
                    }
                }
                return false;
            }
        });
    }

    protected void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setBtLineVisible(false);
        // The left tool becomes a grey cancel button that routes to the onBack hook after marking
        // the screen cancelled.
        TextView cancelTv = (TextView) titleBar.setLeftTool(5);
        if (cancelTv != null) {
            cancelTv.setTextColor(0xFF999999);
        }
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                mCancelled = true;
                hideSoftKeyBoard(mDesEt);
                onBack();
            }
        });
        TextView saveTv = (TextView) titleBar.setRightTool(6);
        if (saveTv != null) {
            saveTv.setTextColor(getResources().getColor(R.color.Y2));
            BTViewUtils.setTitleBarRightBg(saveTv);
        }
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                // mIsSaving blocks repeated taps. Nothing in this class clears it, so a second
                // save can start only if the saveActivity override resets it.
                if (mIsSaving) {
                    return;
                }
                mIsSaving = true;
                saveActivity();
            }
        });
    }

    /**
     * Appends the non-empty paths to mGsonList and creates the list if needed. It does not clear
     * first, so calling it twice duplicates entries. A null or empty input clears the list
     * instead.
     */
    protected void copyFiles2GsonList(ArrayList<String> files) {
        if (files == null || files.isEmpty()) {
            if (mGsonList != null) {
                mGsonList.clear();
            }
            return;
        }
        for (String file : files) {
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            if (mGsonList == null) {
                mGsonList = new ArrayList<>();
            }
            mGsonList.add(file);
        }
    }

    protected void initPhotoZone() {
        mScrollParent = (DragScrollView) findViewById(R.id.scroll_view);
        mPhotoZone = (NewActDragRecyclerView) findViewById(R.id.photo_zone);
        // The photo grid is given the scroll view so dragging can scroll the page.
        mPhotoZone.setScrollView(mScrollParent);
        mPhotoZone.setExchangeListener(this);
        // The thumbnail size from the view replaces the dimension values read in onCreate.
        // containActiItem and getItemPhoto use it to build matching thumbnail URLs.
        int[] size = mPhotoZone.getSize();
        mThumbWidth = size[0];
        mThumbHeight = size[1];
        mPhotoZone.setOnTouchListener(this);
        mPhotoZone.setMaxPhoto(20);
        mPhotoZone.setVisibility(View.VISIBLE);
        mPhotoZone.setListener(this);
        // The grid is hidden whenever the screen shows a video, using the same test as
        // initVideoZone.
        if (mActionType == 1 || ((mIsEdit || mFromActiShare) && isVideoActType())) {
            mPhotoZone.setVisibility(View.GONE);
        } else {
            mPhotoZone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the grid from the current lists. In edit or share mode it passes the record's
     * FileItems and skips the redraw while a video is selected. The audio duration is passed only
     * when audio is selected, so 0 means no audio tile.
     */
    protected void updatePhotoZone() {
        if (mPhotoZone != null) {
            mPhotoZone.setGsonList(mGsonList);
            if (mIsEdit || mFromActiShare) {
                if (!mVideoSelected) {
                    mPhotoZone.setFiles(getFileItemList(), mFiles,
                            mAudioSelected ? mAudioTime : 0);
                }
            } else {
                mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0);
            }
            updateIndicators();
        }
    }

    protected void initPhotoVideoZone() {
        mPhotoVideoZone = findViewById(R.id.photo_video);
    }

    /**
     * Sets the bottom padding of the combined media area. A video uses padding1. Fewer than 3
     * photos with audio, fewer than 4 without audio, or no list, uses the first padding. Any other
     * case uses padding2. Example: 3 photos without audio still use the first padding, while 4
     * switch to padding2.
     */
    protected void updatePhotoVideoZone() {
        if (mPhotoVideoZone == null) {
            return;
        }
        int dragEmpty = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_sub_padding);
        int emptyAudio = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding);
        int emptyVideo = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding1);
        int emptyPhoto = getResources().getDimensionPixelSize(R.dimen.auto_fixed_act_photo_video_padding2);
        if (mVideoSelected) {
            mPhotoVideoZone.setPadding(0, 0, 0, emptyVideo - dragEmpty);
        } else {
            if (mFiles == null || ((mAudioSelected && mFiles.size() < 3)
                    || (!mAudioSelected && mFiles.size() < 4))) {
                mPhotoVideoZone.setPadding(0, 0, 0, emptyAudio - dragEmpty);
            } else {
                mPhotoVideoZone.setPadding(0, 0, 0, emptyPhoto - dragEmpty);
            }
        }
    }

    /**
     * Expands the grid unless it already holds 12 or more items with audio, or 13 or more without.
     */
    protected void setPhotoZoneToggledIfNeed() {
        if (mPhotoZone != null) {
            if (mFiles != null
                    && ((mAudioSelected && mFiles.size() >= 12)
                    || (!mAudioSelected && mFiles.size() >= 13))) {
                return;
            }
            mPhotoZone.setToggled(true);
        }
    }

    protected void initVideoZone() {
        mVideoZone = findViewById(R.id.video_zone);
        mVideoZone.setOnTouchListener(this);
        mVideoThumbIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_thumb);
        mVideoPlayIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_play);
        mVideoPlayIv.setOnTouchListener(this);
        mVideoPlayIv.setOnClickListener(videoClickListener);
        mVideoZone.setOnClickListener(videoClickListener);
        // Shows the video area and loads its thumbnail only for video mode or an edited or shared
        // video record. Otherwise it is hidden.
        if (mActionType == 1 || ((mIsEdit || mFromActiShare) && isVideoActType())) {
            mVideoZone.setVisibility(View.VISIBLE);
            updateVideoZone();
        } else {
            mVideoZone.setVisibility(View.GONE);
        }
    }

    protected void initRecord() {
        View recordTimeView = findViewById(R.id.record);
        recordTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActTimePicker();
            }
        });
        recordTimeView.setOnTouchListener(this);
        mRecordTimeTv = (TextView) recordTimeView.findViewById(R.id.iv_record_time);
    }

    /**
     * Passes the newest media date, the original create time when editing or sharing, and any
     * custom date. The -100 sentinel is left out. The result is handled under request code 90.
     */
    private void openActTimePicker() {
        Intent intent = new Intent(this, SelectActTimeActivity.class);
        if (mDates != null && mDates.length > 0) {
            long date = getLatelyDate();
            intent.putExtra("capture_time", date);
        }
        intent.putExtra("from_edit", mIsEdit || mFromActiShare);
        if (mIsEdit || mFromActiShare) {
            intent.putExtra("current_time", mOriCreateTime);
        }
        if (mCustomActiDate != -100) {
            intent.putExtra("custom_time", mCustomActiDate);
        }
        intent.putExtra("date_type", mActiDateType);
        startActivityForResult(intent, 90);
        addLog("Click_Record_Time", null, null);
    }

    /**
     * In edit mode the privacy screen opens only if the user created the activity, the baby right
     * check returns 1, or the record comes from the local timeline. Otherwise a tip is shown.
     */
    private void openPrivacySelect() {
        boolean bNext = true;
        if (mIsEdit) {
            ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
            Activity activity = actMgr.findActivity(mCurBabyId, mActId);
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mCurBabyId);
            if (!Utils.isActivityCreator(activity) &&
                    Utils.getBabyRight(baby) != 1 && !mFromLocalTimeline) {
                bNext = false;
            }
        }
        if (bNext) {
            Intent intent = new Intent(this, SelectActPrivacyActivity.class);
            intent.putExtra("is_edited", mIsEdit);
            intent.putExtra("actId", mActId);
            intent.putExtra("bid", mCurBabyId);
            intent.putExtra("from_local_timeline", mFromLocalTimeline);
            ArrayList<String> ids = null;
            // Ids go as strings, and the extra is left out entirely when there are none.
            if (mVisibles != null && !mVisibles.isEmpty()) {
                for (Long id : mVisibles) {
                    if (id == null) continue;
                    if (ids == null) {
                        ids = new ArrayList<String>();
                    }
                    ids.add(String.valueOf(id.longValue()));
                }
            }
            if (ids != null) {
                intent.putStringArrayListExtra("ids", ids);
            }
            startActivityForResult(intent, 91);
            addLog("Click_Privacy", null, null);
        } else {
            CommonUI.showTipInfo(this, R.string.str_have_no_right_to_change);
        }
    }

    /**
     * Formats one timestamp with the data_format_3 pattern. Type 1 uses the edit time when editing
     * and the newest media date otherwise. Type 0 uses the edit time when editing or sharing and
     * the current time otherwise. Type 2 uses the custom date. Example: type 2 with
     * mCustomActiDate still -100 falls through to the current time.
     */
    protected void setRecordTime(int res) {
        if (mRecordTimeTv != null) {
            long dateTime = -1;
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.data_format_3));
            if (res == 1) {//capture date
                dateTime = mIsEdit ? mEditActiTime : getLatelyDate();
                mRecordTimeTv.setText(sdf.format(new Date(dateTime)));
            } else if (res == 0) {//current date
                dateTime = (mIsEdit || mFromActiShare) ? mEditActiTime : System.currentTimeMillis();
                mRecordTimeTv.setText(sdf.format(new Date(dateTime)));
            } else if (res == 2 && mCustomActiDate != -100) {
                mRecordTimeTv.setText(sdf.format(new Date(mCustomActiDate)));
            } else {
                dateTime = System.currentTimeMillis();
                mRecordTimeTv.setText(sdf.format(new Date(dateTime)));
            }
        }
    }

    /**
     * Parses a JSON array of ids with Gson. It returns null for empty input or when parsing fails,
     * and the exception is only printed.
     */
    @SuppressWarnings("unchecked")
    protected ArrayList<Long> getVisibleList(String visibles) {
        if (TextUtils.isEmpty(visibles)) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        ArrayList<Long> visibleList = null;
        try {
            visibleList = gson.fromJson(visibles, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visibleList;
    }

    protected void initPrivacy() {
        View privacyView = findViewById(R.id.privacy);
        privacyView.setOnTouchListener(this);
        mPrivacyTv = (TextView) findViewById(R.id.iv_privacy_name);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacySelect();
            }
        });
    }

    @Override
    public void onResume() {
        // On the first resume after a launch from the timeline camera, gesture and ad-screen flags
        // are set before super.onResume. onPause clears mFromTimelineCamera, so later resumes skip
        // this.
        if (mFromTimelineCamera) {
            GesturePWDUtils.setGesturePWDUnlockShow(true);
            Config config = BTEngine.singleton().getConfig();
            config.setAdScreenCanLaunch(1001, false);
            config.setAdScreenCanLaunch(1004, false);
            config.setAdScreenCanLaunch(1003, false);
            config.setAdScreenCanLaunch(1002, false);
            config.setAdScreenCanLaunch(1005, false);
        }
        super.onResume();
        // While the emoji panel is up, the window keeps the keyboard hidden and resizes for it
        // when it does appear.
        if (mExpressionShow) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys match the reads in onCreate. Changing one side without the other loses that
        // value on recreation.
        savedInstanceState.putStringArrayList("gsonlist", mGsonList);
        savedInstanceState.putStringArrayList("photo", mFiles);
        savedInstanceState.putStringArrayList("ori_files", mOriFiles);
        savedInstanceState.putInt("width", mVideoWidth);
        savedInstanceState.putInt("height", mVideoHeight);
        savedInstanceState.putLongArray("dates", mDates);
        savedInstanceState.putLong("acti_date", mCustomActiDate);
        savedInstanceState.putInt("acti_date_type", mActiDateType);
        savedInstanceState.putString("recodevideopath", mVideoRecoderFilename);
        savedInstanceState.putString("orivideopath", mOriVideoFilename);
        savedInstanceState.putString("recoderorivideo", mRecoderOriVideo);
        savedInstanceState.putString("ori_audio_file", mOriAudioFilename);
        savedInstanceState.putLong("audio_time", mAudioTime);
        savedInstanceState.putString("audio_file", mAudioFilename);
        savedInstanceState.putLong("ori_acti_time", mOriActiTime);
        savedInstanceState.putLong("edit_acti_time", mEditActiTime);
        savedInstanceState.putLong("ori_create_time", mOriCreateTime);
        // The live text is copied first so a recreation keeps unsaved typing.
        if (mDesEt != null)
            mDes = mDesEt.getText().toString();
        savedInstanceState.putString("des", mDes);
        savedInstanceState.putString("address", mAddress);
        savedInstanceState.putDouble("latitude", mLatitude);
        savedInstanceState.putDouble("longitude", mLongitude);
        savedInstanceState.putString("title", mLocationTitle);
        savedInstanceState.putString("distance", mLocationDistance);
        savedInstanceState.putSerializable("photo_loc", mPhotoLatLong);
        savedInstanceState.putSerializable("activity_loc", mActivityLatLong);
        savedInstanceState.putBoolean("first_loc", mFirstLocation);
        savedInstanceState.putBoolean("location_added", mLocationAdded);
        savedInstanceState.putBoolean("is_intent_share", mIsSend);
        savedInstanceState.putBoolean("video_changed", mVideoChanged);
        savedInstanceState.putLong("bid", mCurBabyId);
        savedInstanceState.putLong("lit_class_id", mCurCid);
        savedInstanceState.putBoolean("from_time_line_camera", mFromTimelineCamera);
        savedInstanceState.putInt("start_pos", mStartPos);
        savedInstanceState.putInt("end_pos", mEndPos);
        savedInstanceState.putInt("video_mode", mVideoMode);
        savedInstanceState.putInt("left_trim_bar_left", mLeftTrimBarLeft);
        savedInstanceState.putInt("right_trim_bar_left", mRightTrimBarLeft);
        savedInstanceState.putInt("scroll_pos", mScrollPos);
        savedInstanceState.putInt("ori_left_trim_bar_left", mOriLeftTrimBarLeft);
        savedInstanceState.putInt("ori_right_trim_bar_left", mOriRightTrimBarLeft);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This flag is restored here instead of in onCreate. The intent value read in onCreate is
        // therefore replaced after onCreate has finished.
        mFromTimelineCamera = savedInstanceState.getBoolean("from_time_line_camera", false);
    }

    /**
     * Returns {path, MIME type, date} as strings. A file URI gives its own path, a type guessed
     * from that path and the date "0". A content URI reads the _data, mime_type and datetaken
     * columns from the first row. Other schemes, or a null URI, give null.
     */
    private String[] queryMediaInfo(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] result = new String[]{null, null, null};
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            result[0] = uri.getPath();
            result[1] = BTFileUtils.getMimeType(result[0]);
            result[2] = "0";
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver cr = getContentResolver();
            String[] projection = new String[]{"_data", "mime_type", "datetaken"};
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result[0] = cursor.getString(0);
                    result[1] = cursor.getString(1);
                    // A datetaken column that is null reads as 0, which addMediaFiles treats as no
                    // date.
                    result[2] = Long.toString(cursor.getLong(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // If the query failed or had no type, the resolver's reported type is used.
            if (result[1] == null) {
                result[1] = cr.getType(uri);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Copies a content URI into a new temp file in Config.CACHE_DIR, using .gif, .png, .mp4 for
     * video or otherwise .jpg as the suffix. Returns the absolute path, or null after deleting the temp file when the
     * copy did not finish.
     */
    private String copyUriToTempFile(Uri uri, String mime) {
        // The suffix only names the temp file. Unknown image types and a null MIME type fall back
        // to .jpg.
        String suffix = ".jpg";
        if ("image/gif".equals(mime)) {
            suffix = ".gif";
        } else if ("image/png".equals(mime)) {
            suffix = ".png";
        } else if (mime != null && mime.startsWith("video/")) {
            suffix = ".mp4";
        } else {
            suffix = ".jpg";
        }
        File dst = null;
        try {
            dst = File.createTempFile("temp", suffix, new File(
                    Config.CACHE_DIR));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the cache directory cannot hold a new file, the method returns null without opening
        // the source.
        if (dst == null) {
            return null;
        }

        String filepath = null;
        InputStream is = null;
        FileOutputStream os = null;
        ContentResolver cr = getContentResolver();
        // Copies in fixed 0x8000-byte chunks.
        byte[] buffer = new byte[0x8000];
        try {
            is = cr.openInputStream(uri);
            os = new FileOutputStream(dst);
            while (true) {
                // A resolver that returns no stream produces an empty file, which addMediaFiles
                // then drops as too small.
                if (is == null) {
                    break;
                }
                int bytes = is.read(buffer);
                if (bytes <= 0) {
                    break;
                }
                // Checks the cancel flag between chunks so a large copy stops soon after the user
                // cancels.
                if (mCancelLoad) {
                    break;
                }
                os.write(buffer, 0, bytes);
            }
            os.close();
            is.close();
            filepath = dst.getAbsolutePath();
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        if (filepath == null) {
            dst.delete();
        }
        return filepath;
    }

    /**
     * Runs on the worker thread and replaces mFiles with a new list. Only the listed image and
     * video MIME types are accepted. Readable paths outside the app data directory are used as
     * they are, and anything else is copied to a temp file. Files under 1024 bytes are skipped,
     * and the loop stops at 20 files. Returns the number accepted.
     */
    private int addMediaFiles(ArrayList<Uri> uris) {
        mFiles = new ArrayList<String>();
        if (uris == null) {
            return 0;
        }
        List<Long> datesList = new ArrayList<Long>();
        for (Uri uri : uris) {
            if (mCancelLoad) {
                break;
            }
            boolean add = false;
            String[] info = queryMediaInfo(uri);
            if (info != null && info[1] != null) {
                if ("image/gif".equals(info[1])
                        || "image/png".equals(info[1])
                        || "image/jpeg".equals(info[1])
                        || "image/bmp".equals(info[1])
                        || "image/jpg".equals(info[1])
                        || "image/x-ms-bmp".equals(info[1])) {// image
                    add = true;
                } else if ("video/mp4".equals(info[1])
                        || "video/3gp".equals(info[1])
                        || "video/3gpp2".equals(info[1])
                        || "video/ext-mp4".equals(info[1])
                        || "video/3gpp".equals(info[1])) {//video
                    add = true;
                }
            }

            if (add) {
                String filepath = null;
                // A real path outside the app's own data directory is used in place, without a
                // copy.
                if (info[0] != null && !isInAppDataDir(info[0]) && new File(info[0]).exists()) {
                    if (new File(info[0]).length() < 1024) {
                        continue;
                    }
                    mFiles.add(info[0]);
                    if (info[2] != null) {
                        datesList.add(Long.parseLong(info[2]));
                    } else {
                        datesList.add(0L);
                    }
                } else {
                    // A URI without a usable path is copied into the cache. The copy is deleted
                    // again if it turns out to be under 1024 bytes.
                    filepath = copyUriToTempFile(uri, info[1]);
                    if (!TextUtils.isEmpty(filepath)) {
                        File f = new File(filepath);
                        if (f.exists()) {
                            if (f.length() < 1024) {
                                f.delete();
                                continue;
                            }
                            mFiles.add(filepath);
                            if (info[2] != null) {
                                datesList.add(Long.parseLong(info[2]));
                            } else {
                                datesList.add(0L);
                            }
                            // Temp copies are registered with FileCacheMgr, while files used in
                            // place are not.
                            FileCacheMgr.Instance().addFile(filepath);
                        }
                    }
                }
                // Any URIs after the twentieth accepted file are not examined.
                if (mFiles.size() >= 20) {
                    break;
                }
            }
        }
        copyFiles2GsonList(mFiles);
        if (!mCancelLoad) {
            if (mFiles.size() > 0) {
                mDates = new long[mFiles.size()];
                for (int i = 0; i < mFiles.size(); i++) {
                    String photoPath = mFiles.get(i);
                    long date = datesList.get(i);
                    // A missing date falls back to the EXIF time and then to the modification
                    // time. Example: a datetaken of 0 with no EXIF date uses lastModified.
                    if (date <= 0) {
                        mDates[i] = BTBitmapUtils.getExifDateTime(photoPath, 0);
                        if (mDates[i] <= 0) {
                            mDates[i] = new File(photoPath).lastModified();
                        }
                    } else {
                        mDates[i] = date;
                    }
                    if (mCancelLoad) {
                        break;
                    }
                }
            }
        }
        return mFiles.size();
    }

    /**
     * Both paths are made canonical so links and relative segments are resolved before the prefix
     * test. The appended separator stops a sibling directory such as dataDir + "x" from matching.
     * If canonicalization fails, the path counts as inside, so the caller copies the content
     * instead.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String p = new File(path).getCanonicalPath();
            return p.equals(dataDir) || p.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Runs on the UI thread after the worker. urisCount is the number of URIs received, not the
     * number accepted. Example: 25 URIs of which 18 were usable show the 20-item limit tip, cap
     * the count at 20, and then show the bad-photo tip because 20 differs from 18.
     */
    private void onPhotosAdded(int urisCount) {
        hideLoadingDialog();
        if (urisCount > 20) {
            CommonUI.showTipInfo(this, getString(R.string.send_photo_up_to, 20));
            urisCount = 20;
        }
        if (urisCount != mFiles.size()) {
            CommonUI.showTipInfo(this, R.string.have_bad_photo);
        }
        if (mFiles.size() > 0) {
            // Loaded media makes the record time follow the capture date.
            mActiDateType = 1; //capture date
            if (mActionType == 1) {
                if (mOriFiles == null) {
                    mOriFiles = new ArrayList<String>(1);
                }
                mOriFiles.add(mFiles.get(0));
                if (mVideoZone != null) {
                    mVideoZone.setVisibility(View.VISIBLE);
                    updateVideoZone();
                }
                // A shared video gets mode 3 from the B camera and mode 2 otherwise.
                if (mIsBCamera) {
                    mVideoMode = 3;
                } else {
                    mVideoMode = 2;
                }

                mStartPos = 0;
                mScrollPos = 0;
                TMediaInfo mediaInfo = Utils.getMediaInfo(mFiles.get(0));
                if (mediaInfo != null) {
                    // The clip runs from 0 to the media duration, capped at 60000. If the duration
                    // cannot be read, the end stays at its previous value.
                    mEndPos = Math.min(mediaInfo.mDuration, 60000);
                }
                // A clip end of zero or less means the video cannot be used, so the screen shows
                // an error and closes.
                if (mEndPos <= 0) {
                    CommonUI.showTipInfo(this, R.string.str_video_play_error);
                    this.finish();
                }
            } else {
                if (mPhotoZone != null) {
                    mPhotoZone.setGsonList(mGsonList);
                    if (mIsEdit) {
                        mPhotoZone.setFiles(getFileItemList(), mFiles,
                                mAudioSelected ? mAudioTime : 0);
                    } else {
                        mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0);
                    }
                }
            }
            getPhotoLatLong();
            setRecordTime(mActiDateType);
        }
        updatePhotoVideoZone();
    }

    /**
     * Runs only for edited or shared records that have an activity location. It finds the first
     * file whose location can be read, from EXIF for local files or from the GPS JSON for uploaded
     * ones. It sets mIsCurrent to true when that photo lies MAX_OFFSET or farther away, or when no
     * photo location is known.
     */
    protected void checkActivityLatLong() {
        boolean isSuit = true;
        if (mActivityLatLong == null) {
            return;
        }
        if (mIsEdit || mFromActiShare) {
            if (mPhotoLatLong != null) {
                if (mFiles != null && mFiles.size() > 0) {
                    float[] results = new float[2];
                    for (String file : mFiles) {
                        FileItem item = getItemPhoto(file);
                        if (item != null && item.fileData != null) {
                            if (item.local) {
                                if (BTBitmapUtils.getLatLong(
                                        ((LocalFileData) item.fileData).getExistFilePath(), results)) {
                                    double dis = BTLocationUtils.getDistance(mActivityLatLong.latitude, mActivityLatLong.longitude,
                                            results[0], results[1]);
                                    if (dis < MAX_OFFSET) {
                                        isSuit = true;
                                    } else {
                                        isSuit = false;
                                    }
                                    // Only the first file with a readable location is compared.
                                    // The remaining files are not checked.
                                    break;
                                }
                            } else {
                                FileData fdata = (FileData) item.fileData;
                                if (!TextUtils.isEmpty(fdata.getGpsInfo())) {
                                    try {
                                        JSONObject o = new JSONObject(fdata.getGpsInfo());
                                        String refLatitude = o.optString("latiR");
                                        String refLongitude = o.optString("longR");
                                        String latitude = o.optString("lati");
                                        String longitude = o.optString("long");

                                        // The rational GPS strings and their reference letters are
                                        // converted to signed float degrees by the utility before
                                        // the distance is measured.
                                        float lat = Utils.convertRationalLatLonToFloat(latitude, refLatitude);
                                        float lon = Utils.convertRationalLatLonToFloat(longitude, refLongitude);

                                        double dis = BTLocationUtils.getDistance(mActivityLatLong.latitude, mActivityLatLong.longitude,
                                                lat, lon);
                                        if (dis < MAX_OFFSET) {
                                            isSuit = true;
                                        } else {
                                            isSuit = false;
                                        }
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                if (!isSuit) {
                    mIsCurrent = true;
                }
            } else {
                mIsCurrent = true;
            }
        }
    }

    /**
     * Finds the first location stored in a photo and keeps it. Because the result is cached,
     * callers that change the file list must set mPhotoLatLong to null first, as the delete result
     * does. The isNotice hook turns the lookup off.
     */
    protected void getPhotoLatLong() {
        if (isNotice()) {
            return;
        }
        if (mPhotoLatLong != null) {
            return;
        }
        if (mFiles != null && mFiles.size() > 0) {
            float[] results = new float[2];
            // Edit and share paths go through the record's FileItems: EXIF for local files, stored
            // GPS JSON for uploaded ones.
            if (mIsEdit || mFromActiShare) {
                for (String p : mFiles) {
                    FileItem item = getItemPhoto(p);
                    if (item != null && item.fileData != null) {
                        if (item.local) {
                            if (BTBitmapUtils.getLatLong(
                                    ((LocalFileData) item.fileData).getExistFilePath(), results)) {
                                mPhotoLatLong = new Utils.LatLong();
                                mPhotoLatLong.latitude = results[0];
                                mPhotoLatLong.longitude = results[1];
                                break;
                            }
                        } else {
                            FileData fdata = (FileData) item.fileData;
                            if (!TextUtils.isEmpty(fdata.getGpsInfo())) {
                                try {
                                    JSONObject o = new JSONObject(fdata.getGpsInfo());
                                    String refLatitude = o.optString("latiR");
                                    String refLongitude = o.optString("longR");
                                    String latitude = o.optString("lati");
                                    String longitude = o.optString("long");

                                    float lat = Utils.convertRationalLatLonToFloat(latitude, refLatitude);
                                    float lon = Utils.convertRationalLatLonToFloat(longitude, refLongitude);

                                    mPhotoLatLong = new Utils.LatLong();
                                    mPhotoLatLong.latitude = lat;
                                    mPhotoLatLong.longitude = lon;
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (item == null) {
                        if (BTBitmapUtils.getLatLong(p, results)) {
                            mPhotoLatLong = new Utils.LatLong();
                            mPhotoLatLong.latitude = results[0];
                            mPhotoLatLong.longitude = results[1];
                            break;
                        }
                    }
                }
            } else {
                for (String file : mFiles) {
                    if (BTBitmapUtils.getLatLong(file, results)) {
                        mPhotoLatLong = new Utils.LatLong();
                        mPhotoLatLong.latitude = results[0];
                        mPhotoLatLong.longitude = results[1];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Loads shared URIs without blocking the UI thread. The cancel flag is checked after loading
     * and again inside the posted Runnable, because the user may cancel while that Runnable waits
     * in the queue.
     */
    protected void getFiles(final ArrayList<Uri> uris) {
        showLoadingDialog();
        mLoadThread = new Thread("loading data") {
            @Override
            public void run() {
                addMediaFiles(uris);
                if (mCancelLoad) {
                    return;
                }
                final int urisCount = uris != null ? uris.size() : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCancelLoad) {
                            return;
                        }
                        onPhotosAdded(urisCount);
                    }
                });
            }
        };
        mLoadThread.start();
    }

    /**
     * Any earlier dialog is closed before a new one opens. Cancelling sets mCancelLoad so the
     * worker stops, and then closes the screen.
     */
    private void showLoadingDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.hideWaittingDialog();
            mWaitDialog = null;
        }
        mWaitDialog = new BTWaittingDialog(this, true,
                getResources().getString(R.string.send_loading));
        mWaitDialog.showWaittingDialog();
        mWaitDialog.setOnBTCancelListener(new BTWaittingDialog.OnBTCancelListener() {
            @Override
            public void onCancel() {
                mCancelLoad = true;
                finish();
            }
        });
    }

    private void hideLoadingDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.hideWaittingDialog();
            mWaitDialog = null;
        }
    }

    /**
     * Fills the form from restored or loaded state. Emoji codes in the description become image
     * spans. If span parsing throws, the raw text is shown instead.
     */
    protected void initViews() {
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                CharSequence spannable = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(spannable)) {
                    mDesEt.setText(spannable);
                    mDesEt.setSelection(spannable.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (StringIndexOutOfBoundsException e) {
                mDesEt.setText(mDes);
            } catch (Exception e) {
                mDesEt.setText(mDes);
            }
        }

        // The location line shows text only when an address or title exists and mLocationAdded was
        // already true.
        if (!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle)) {
            if (mLocationAdded) {
                setLocationShown(true);
            } else {
                setLocationShown(false);
            }
        } else {
            setLocationShown(false);
        }
    }

    /**
     * Returns the EXIF time, or the file's modification time if there is none. File.lastModified
     * gives 0 for a missing file.
     */
    protected long getFileTimestamp(String file) {
        long date = BTBitmapUtils.getExifDateTime(file, 0);
        if (date <= 0) {
            try {
                date = new File(file).lastModified();
            } catch (Exception e) {
            }
        }
        return date;
    }

    /**
     * Same fallbacks as getFileTimestamp, but a date stored by the photo editor through
     * AddPhotoHelper is preferred.
     */
    private long getMediaDate(String path) {
        long date = AddPhotoHelper.getBpEditInfoFileDate(path);
        if (date <= 0) {
            date = BTBitmapUtils.getExifDateTime(path, 0);
        }
        if (date <= 0) {
            try {
                date = new File(path).lastModified();
            } catch (Exception e) {
            }
        }
        return date;
    }

    /**
     * Returns the newest entry in mDates. If the array is empty, or the newest entry is not above
     * 57600000, the current time is returned instead.
     */
    protected long getLatelyDate() {
        if (mDates != null && mDates.length > 0) {
            long maxTime = mDates[0];
            for (int i = 1; i < mDates.length; i++) {
                if (maxTime < mDates[i]) {
                    maxTime = mDates[i];
                }
            }
            if (maxTime > 57600000L) {
                return maxTime;
            }
        }
        return System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so only the first onResume after the launch applies the camera flags.
        mFromTimelineCamera = false;
    }

    @Override
    public void onDestroy() {
        // The flag is set first so a running worker stops. The lists are then kept if that worker
        // is still alive, because it may still be writing them.
        mCancelLoad = true;
        boolean loading = mLoadThread != null && mLoadThread.isAlive();
        dismissIndicators();
        dismissClipVideoIndicator();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        if (softKeyInputHelper != null) {
            softKeyInputHelper.detach();
            softKeyInputHelper = null;
        }
        super.onDestroy();
        if (mCopyedFiles != null) {
            mCopyedFiles.clear();
            mCopyedFiles = null;
        }
        if (mFiles != null && !loading) {
            mFiles.clear();
            mFiles = null;
        }
        if (mGsonList != null && !loading) {
            mGsonList.clear();
            mGsonList = null;
        }
        if (mOriFiles != null) {
            mOriFiles.clear();
            mOriFiles = null;
        }
        // A recorded audio file that was deselected is deleted only when the isLocalActivity hook
        // reports a local record.
        if (!mAudioSelected && !TextUtils.isEmpty(mOriAudioFilename) && isLocalActivity()) {
            BTFileUtils.deleteFile(mOriAudioFilename);
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // Request 171 is the location permission request. Once granted, the location picker opens.
        if (requestCode == 171) {
            openLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms, boolean hasSystemRefused) {
        super.onPermissionsDenied(requestCode, deniedPerms, hasSystemRefused);
        // After a denial for request 65503 or 171, the permissions still missing are collected.
        // The rationale dialog opens at most once per location tap and never after the system has
        // refused outright.
        if (requestCode == 65503
                || requestCode == 171) {
            if (permissionList != null && !permissionList.isEmpty()) {
                permissionList = PermissionTool.checkPermissions(AddRecoder.this, permissionList);
                if (permissionList != null && !hasSystemRefused && !mPermissionRationaleShown) {
                    mPermissionRationaleShown = true;
                    PermissionTool.showRationalesDialog(AddRecoder.this, requestCode, permissionList, true);
                }
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper handles the result first. Its picker callbacks, such as onSelectPhoto,
        // therefore run before the request-code branches below.
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }

        // Returning from the clip editor records whether the video was clipped and refreshes the
        // clip hint.
        if (requestCode == 204) {
            if (data != null) {
                mIsCliped = data.getBooleanExtra("video_cliped", false);
            }
            if (toClip()) {
                setClipVideoIndicatorStat();
            }
        }

        // Rechecks the audio permission and shows an error if it is still missing.
        if (requestCode == 65503) {
            if (permissionList == null) {
                permissionList = new ArrayList<>();
            } else {
                permissionList.clear();
            }
            permissionList.add(audioPermission);
            permissionList = PermissionTool.checkPermissions(this, permissionList);
            if (permissionList != null) {
                CommonUI.showError(this, getString(R.string.no_necessary_permission_to_run_function));
            }
        } else if (requestCode == 40) {//delete photo
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                ArrayList<String> list = data.getStringArrayListExtra("filename");
                mGsonList = data.getStringArrayListExtra("gson_list");
                mTmpQualityType = data.getIntExtra("selected_quality_type", -1);
                if (list != null && list.size() > 0) {
                    long[] dates = new long[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        dates[i] = getMediaDate(list.get(i));
                    }
                    // Releases the editor state that onThumbClick set up with initBpEditInfos.
                    AddPhotoHelper.unInitBpEditInfos();
                    mFiles = list;
                    mDates = dates;
                    if (mPhotoZone != null) {
                        mPhotoZone.setGsonList(mGsonList);
                        mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0);
                        if (mFiles.size() <= 1 && mShowDragIndicator) {
                            hideDragIndicator();
                        }
                        if (mShowPhotoShopIndicator) {
                            hidePhotoShopIndicator();
                        }
                    }
                    setRecordTime(mActiDateType);
                } else {
                    if (mPhotoZone != null) {
                        mPhotoZone.setGsonList(mGsonList);
                        mPhotoZone.setFiles(null, mAudioSelected ? mAudioTime : 0);
                        dismissIndicators();
                    }
                    mFiles = null;
                    mDates = null;
                    // When every photo was removed, a capture-date record becomes type 0 if the
                    // original create time is on the same day as the edit time, and type 2 with
                    // that edit time otherwise.
                    if (mActiDateType == 1) {
                        if (DateUtils.isTheSameDay(mOriCreateTime, mEditActiTime)) {
                            mActiDateType = 0;
                        } else {
                            mActiDateType = 2;
                            mCustomActiDate = mEditActiTime;
                        }
                    }
                    setRecordTime(mActiDateType);
                }
                updatePhotoVideoZone();
                // The cached photo location is cleared so it is computed again from the new list.
                mPhotoLatLong = null;
                getPhotoLatLong();
            }
        } else if (requestCode == 70) {
            // Without an OK result that carries a non-zero bid, the screen closes.
            long bid = 0L;
            if (resultCode == RESULT_OK && data != null) {
                bid = data.getLongExtra("bid", 0L);
            }
            if (bid == 0L) {
                finish();
                return;
            }
            getPhotoLatLong();
            mCurBabyId = bid;
        } else if (requestCode == 90) {//time
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                int type = data.getIntExtra("date_type", -1);
                if (type >= 0) {
                    mActiDateType = type;
                }
                long settingTime = data.getLongExtra("selected_time", -100);
                if (settingTime != -100) {
                    if (type == 2) {
                        mCustomActiDate = settingTime;
                    } else {
                        mEditActiTime = settingTime;
                    }
                }
                setRecordTime(mActiDateType);
            }
        } else if (requestCode == 94) {//location
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                mFirstLocation = false;
                mLatitude = data.getDoubleExtra("latitude", 0);
                mLongitude = data.getDoubleExtra("longitude", 0);
                mLocationTitle = data.getStringExtra("title");
                mAddress = data.getStringExtra("address");
                mLocationDistance = data.getStringExtra("distance");
                mIsCurrent = data.getBooleanExtra("isCurrent", false);
                mIsManual = data.getBooleanExtra("manual", false);
                refreshLocationText();
            }
        } else if (requestCode == 111) {  //manual location
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                mFirstLocation = false;
                mLocationTitle = data.getStringExtra("address");
                mIsManual = data.getBooleanExtra("manual", false);
                refreshLocationText();
            }
        } else if (requestCode == 135) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                if (data.getBooleanExtra("delete", false)) {
                    onClipDelete();
                } else {
                    onCaptureVideo(data.getStringExtra("filename"), null,
                            data.getIntExtra("width", 0), data.getIntExtra("height", 0),
                            data.getLongExtra("filedate", -1), 0, 0, data.getIntExtra("duration", 0),
                            3, -1, -1, 0);
                }
            }
        } else if (requestCode == 65281) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                // A returned id of -1 means nothing was picked, so the selection is cleared even
                // though a name may have been returned.
                mFirstSelected = true;
                mFtDes = data.getStringExtra("extra_ft_name");
                mFtId = data.getLongExtra("extra_ft_id", -1);
                mFtChecked = data.getBooleanExtra("extra_ft_checked", false);
                if (mFtId == -1) {
                    mFirstSelected = false;
                }
            }
            setFtTitle();
        } else if (requestCode == REQUEST_CODE_TO_AUDIO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The audio fields change together, and updatePhotoZone redraws the audio tile from
            // mAudioSelected and mAudioTime.
            if (data != null) {
                if (data.getBooleanExtra("delete", false)) {
                    mAudioSelected = false;
                    mAudioFilename = null;
                    mAudioTime = 0;
                } else {
                    mAudioSelected = true;
                    mAudioFilename = data.getStringExtra("extra_audio_file");
                    mAudioTime = data.getLongExtra("extra_audio_time", 0);
                }
                updatePhotoZone();
            }
        }
    }

    /**
     * 回调单选
     */
    @Override
    public void onSelectPhoto(String filePath, long date, boolean isEditCameraDate) {
        // Appends one path to both lists and grows mDates by one so the indices stay aligned.
        // Example: dates [t1, t2] plus date t3 become [t1, t2, t3]. The grid is then redrawn and
        // the video zone is hidden.
        if (filePath != null) {
            if (mFiles == null) {
                mFiles = new ArrayList<String>();
            }
            if (mGsonList == null) {
                mGsonList = new ArrayList<String>();
            }
            mGsonList.add(filePath);
            mFiles.add(filePath);
            getPhotoLatLong();
            if (mDates == null) {
                mDates = new long[1];
                mDates[0] = date;
            } else {
                long[] dates = new long[mDates.length + 1];
                System.arraycopy(mDates, 0, dates, 0, mDates.length);
                dates[mDates.length] = date;
                mDates = dates;
            }
            if (!isEditCameraDate) {//没有修改相机拍摄时间
                // A new record switches to capture date unless the user has already picked a
                // custom date.
                if (!mIsEdit && mActiDateType != 2) {
                    mActiDateType = 1; //capture date
                }
            }
            if (mPhotoZone != null) {
                mPhotoZone.setGsonList(mGsonList);
                if (mIsEdit) {
                    mPhotoZone.setFiles(getFileItemList(), mFiles,
                            mAudioSelected ? mAudioTime : 0);
                } else {
                    mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0);
                }
                updateIndicators();
            }
            setRecordTime(mActiDateType);
            BTViewUtils.setViewGone(mVideoZone);
            BTViewUtils.setViewVisible(mPhotoZone);
            updatePhotoVideoZone();
        }
    }

    /**
     * 回调多选
     */
    @Override
    public void onSelectPhotoList(ArrayList<String> filePath, long[] date, int[] width, int[] height, boolean isEditCameraDate, int type) {
        // Appends a batch of picked photos. Before the new dates are appended, mDates is resized
        // to the current file count so each new date lands at the same index as its file. Example:
        // 3 files with 3 dates plus 2 picks give 5 dates.
        mTmpQualityType = type;
        if (filePath != null && filePath.size() > 0) {
            if (mFiles == null) {
                mFiles = new ArrayList<String>();
            }
            if (mGsonList == null) {
                mGsonList = new ArrayList<String>();
            }
            // With no existing files, the old dates are dropped and the picked dates become the
            // whole array.
            if (mFiles.size() <= 0) {
                mDates = null;
            } else {
                if (mDates != null) {
                    long[] dates = new long[mFiles.size()];
                    System.arraycopy(mDates, 0, dates, 0, mDates.length);
                    mDates = dates;
                }
            }
            for (int i = 0; i < filePath.size(); i++) {
                mFiles.add(filePath.get(i));
                mGsonList.add(filePath.get(i));
            }
            if (mDates == null) {
                mDates = new long[date.length];
                System.arraycopy(date, 0, mDates, 0, date.length);
            } else {
                long[] dates = new long[mDates.length + date.length];
                System.arraycopy(mDates, 0, dates, 0, mDates.length);
                System.arraycopy(date, 0, dates, mDates.length, date.length);
                mDates = dates;
            }
            if (!mIsEdit && mActiDateType != 2) {
                mActiDateType = 1; //capture date
            }
            if (mPhotoZone != null) {
                mPhotoZone.setGsonList(mGsonList);
                if (mIsEdit) {
                    mPhotoZone.setFiles(getFileItemList(), mFiles, mAudioSelected ? mAudioTime : 0);
                } else {
                    mPhotoZone.setFiles(mFiles, mAudioSelected ? mAudioTime : 0);
                }
                updateIndicators();
            }
            BTViewUtils.setViewGone(mVideoZone);
            BTViewUtils.setViewVisible(mPhotoZone);
            updatePhotoVideoZone();
            setRecordTime(mActiDateType);
            getPhotoLatLong();
        }
    }

    /**
     * Only the first video is used. Missing entries leave a null path or zero size, since the
     * exceptions are only printed. The video goes straight to the clip editor with trim bars unset
     * (-1).
     */
    @Override
    public void onSelectVideoList(ArrayList<String> videoPath, long[] date, int[] width, int[] height, long[] videoDurations) {
        String fullPath = null;
        int videoWidth = 0;
        int videoHeight = 0;
        try {
            fullPath = videoPath.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoWidth = width[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoHeight = height[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.clipVideo(fullPath, videoWidth, videoHeight, 0, 0, -1, -1, 0, true);
        }
    }

    @Override
    public void onCaptureVideo(String fullPath, Uri videoUri, int width, int height,
                               long fileDate, int startPos, int endPos, int duration,
                               int mode, int leftTrimBarLeft, int rightTrimBarLeft,
                               int scrollPos) {
        if (fullPath != null) {
            // Editing or sharing replaces mVideoRecoderFilename. The previous file is deleted only
            // if it is a temp capture and not the record's original video.
            if (mIsEdit || mFromActiShare) {
                mRecoderOriVideo = fullPath;
                if (!TextUtils.isEmpty(mVideoRecoderFilename)
                        && !mVideoRecoderFilename.equals(mOriVideoFilename)
                        && mVideoRecoderFilename.startsWith(Config.getCaptureTempPath())) {
                    File file = new File(mVideoRecoderFilename);
                    file.delete();
                }
                mVideoRecoderFilename = fullPath;
            } else {
                // A new record keeps the video as the single entry of mFiles. Earlier temp
                // captures are deleted before the list is cleared.
                if (mFiles == null) {
                    mFiles = new ArrayList<String>();
                } else {
                    deleteTempCaptureFiles();
                    mFiles.clear();
                }
                if (mOriFiles == null) {
                    mOriFiles = new ArrayList<String>();
                } else {
                    mOriFiles.clear();
                }
                mFiles.add(fullPath);
                mOriFiles.add(fullPath);
            }
            // A file date of 0 or less keeps the previous dates.
            if (fileDate > 0) {
                mDates = new long[1];
                mDates[0] = fileDate;
            }
            mVideoWidth = width;
            mVideoHeight = height;
            mStartPos = startPos;
            mEndPos = endPos;
            mVideoMode = mode;
            mLeftTrimBarLeft = leftTrimBarLeft;
            mRightTrimBarLeft = rightTrimBarLeft;
            mScrollPos = scrollPos;
            // A new record switches to capture date unless the user chose current time (0) or a
            // custom date (2).
            if (!mIsEdit && mActiDateType != 2) {
                if (mActiDateType != 0) {
                    mActiDateType = 1; //capture date
                }
            }
            mVideoChanged = true;
            mVideoSelected = true;
            updateVideoZone();
            setRecordTime(mActiDateType);
            BTViewUtils.setViewGone(mPhotoZone);
            BTViewUtils.setViewVisible(mVideoZone);
            updatePhotoVideoZone();
            setClipVideoIndicatorStat();
        }
    }

    @Override
    public void onClipDelete() {
        deleteTempCaptureFiles();
        if (mFiles != null) {
            mFiles.clear();
        }
        dismissClipVideoIndicator();
        mVideoSelected = false;
        updatePhotoZone();
        updatePhotoVideoZone();
        BTViewUtils.setViewGone(mVideoZone);
        BTViewUtils.setViewVisible(mPhotoZone);
        if (clipedActIds != null) {
            clipedActIds.clear();
            clipedActIds = null;
        }
    }

    /**
     * Decodes the thumbnail synchronously at video-thumb size. Running out of memory leaves the
     * previous image in place.
     */
    private void showVideoThumbnail(String file) {
        Bitmap bitmap = null;
        try {
            bitmap = BTBitmapUtils.loadFitOutBitmap(file, mVideoThumbWidth, mVideoThumbHeight, true);
            if (bitmap != null) {
                showThumbnail(bitmap);
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap is ignored, so the image view keeps whatever it showed before.
     */
    private void showThumbnail(Bitmap bitmap) {
        if (bitmap == null) return;
        if (mVideoThumbIv != null) {
            mVideoThumbIv.setImageBitmap(bitmap);
        }
    }

    /**
     * Thumbnail for an edited or shared video. Mode 2 loads the frame at mStartPos asynchronously
     * through thumbTarget. Other modes decode a frame synchronously at mStartPos scaled by 1000,
     * or the first frame for BB stories. When the working file is missing, the last entry of
     * mFiles is used, or failing that the first remote item through loadItemThumbnail.
     */
    private void loadVideoThumbnail() {
        if (mVideoRecoderFilename != null && new File(mVideoRecoderFilename).exists()) {
            mImageRequestTag = Request.generateRequestTag();
            if (mVideoMode == 2) {
                // The old image is not cleared, because showThumbnail ignores null. The request
                // tag set above makes sure only this request's result is applied.
                showThumbnail((Bitmap) null);
                BTImageLoader.loadVideoThumbnail(this, mVideoRecoderFilename,
                        mVideoThumbWidth, mVideoThumbHeight, true, mStartPos, thumbTarget, mImageRequestTag);
            } else {
                Bitmap bitmap = null;
                BTImageLoader.loadVideoThumbnail(this, "", mVideoThumbWidth, mVideoThumbHeight,
                        true, mStartPos, thumbTarget, mImageRequestTag);
                if (fromBBStoryCreate || isBBStory) {
                    bitmap = BTBitmapUtils.getVideoThumbnail(mVideoRecoderFilename, 0);
                } else {
                    bitmap = BTBitmapUtils.createVideoThumbnailInPreviousFrame(mVideoRecoderFilename, mStartPos * 1000L);
                }
                if (bitmap != null) {
                    showThumbnail(bitmap);
                }
            }
        } else {
            if (mFiles != null && mFiles.size() > 0) {
                String file = mFiles.get(mFiles.size() - 1);
                if (new File(file).exists()) {
                    mImageRequestTag = Request.generateRequestTag();
                    showVideoThumbnail(file);
                } else {
                    FileItem mVideoItem = null;
                    List<FileItem> itemList = getFileItemList();
                    if (itemList != null && !itemList.isEmpty()) {
                        mVideoItem = itemList.get(0);
                    }
                    loadItemThumbnail(mVideoItem);
                }
            }
        }
    }

    /**
     * Thumbnail for a new video held in mFiles, always from its last entry. Mode 2 loads
     * asynchronously from mStartPos, and other modes decode a frame synchronously.
     */
    private void loadVideoThumbnailFromFiles() {
        if (mFiles != null && mFiles.size() > 0) {
            mImageRequestTag = Request.generateRequestTag();
            if (mVideoMode == 2) {
                showThumbnail((Bitmap) null);
                BTImageLoader.loadVideoThumbnail(this, mFiles.get(mFiles.size() - 1),
                        mVideoThumbWidth, mVideoThumbHeight, true, mStartPos,
                        thumbTarget, mImageRequestTag);
            } else {
                Bitmap bitmap;
                if (fromBBStoryCreate || isBBStory) {
                    bitmap = BTBitmapUtils.getVideoThumbnail(mFiles.get(mFiles.size() - 1), 0);
                } else {
                    bitmap = BTThumbnailUtils.createVideoThumbnail(mFiles.get(mFiles.size() - 1), 1);
                }
                if (bitmap != null) {
                    showThumbnail(bitmap);
                }
            }
        }
    }

    /**
     * Finds the FileItem whose path matches, searching from the end of the list. It parses each
     * item's data lazily and stores the result in the item. A local item matches on its source
     * path, and a remote item matches on its cached fit-in thumbnail path. Returns null when
     * getFileItemList returns null, as it does in this class.
     */
    protected FileItem getItemPhoto(String photoPath) {
        List<FileItem> fileItemList = getFileItemList();
        if (fileItemList != null) {
            for (int i = fileItemList.size() - 1; i >= 0; i--) {
                FileItem item = fileItemList.get(i);
                if (item.fileData == null) {
                    if (item.local) {
                        item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                    } else {
                        item.fileData = FileDataUtils.createFileData(item.gsonData);
                    }
                }
                String path = null;
                if (item.fileData != null) {
                    if (item.local) {
                        if (item.fileData instanceof LocalFileData) {
                            path = ((LocalFileData) item.fileData).getSrcFilePath();
                        }
                    } else {
                        if (item.fileData instanceof FileData) {
                            String[] thumbPath = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData,
                                    mThumbWidth, mThumbHeight, true);
                            if (thumbPath != null) {
                                path = thumbPath[1];
                            }
                        }
                    }
                }
                if (path != null) {
                    if (path.equals(photoPath)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Chooses the thumbnail source. Video mode, or a new record with a picked video, reads from
     * mFiles. An edited or shared record uses the working video file or its stored items.
     */
    private void updateVideoZone() {
        if (mActionType == 1 || (mVideoSelected && (!mIsEdit && !mFromActiShare))) {
            loadVideoThumbnailFromFiles();
        } else if (mIsEdit || mFromActiShare) {
            if (isVideoActType() || mVideoSelected) {
                loadVideoThumbnail();
            }
        }
    }

    /**
     * Returns the photo item (type 0) matching a path. A local item matches on its source path,
     * ignoring case. Before the comparison its data gets the current quality type, and the updated
     * JSON is written back when it matches. A remote item matches when the file name of its
     * thumbnail URL equals the file name of the path.
     */
    protected ActivityItem containActiItem(List<ActivityItem> list, String file) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityItem item = list.get(i);
                if (item != null) {
                    if (item.getType().intValue() != 0) {
                        continue;
                    }
                    if (ActivityMgr.isLocal(item)) {
                        LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
                        if (data != null) {
                            data.setQualityType(mTmpQualityType);
                            if (file.equalsIgnoreCase(data.getSrcFilePath())) {
                                item.setData(GsonUtil.createGson().toJson(data));
                                return item;
                            }
                        }
                    } else {
                        String[] urls = ImageUrlUtil.getFitinImageUrl(FileDataUtils.createFileData(item.getData()), mThumbWidth, mThumbHeight, true);
                        if (urls != null && !TextUtils.isEmpty(urls[1])) {
                            if (BTFileUtils.getFileNameByPath(urls[1]) != null &&
                                    BTFileUtils.getFileNameByPath(urls[1]).equals(BTFileUtils.getFileNameByPath(file))) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tells whether an item's local source path, or its remote thumbnail path, appears in mFiles,
     * ignoring case. Items without parsed data return false. mFiles must be non-null when this
     * runs.
     */
    protected boolean containActiItem(FileItem item) {
        if (item.fileData == null) {
            return false;
        }
        String path = null;
        if (item.local) {
            path = ((LocalFileData) item.fileData).getSrcFilePath();
        } else {
            String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData,
                    mThumbWidth, mThumbHeight, true);
            if (urls != null) {
                path = urls[1];
            }
        }

        if (path == null) {
            return false;
        }
        for (String file : mFiles) {
            if (path.equalsIgnoreCase(file)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location) {
            // Each tap on the location row allows the rationale dialog to appear once more.
            mPermissionRationaleShown = false;
            openLocation();
        }
    }

    /**
     * Shows the title, or the address when there is no title, and sets mLocationAdded to match.
     * Hiding clears the text and the flag.
     */
    private void setLocationShown(boolean isShown) {
        if (mLocationTv != null) {
            String text = "";
            if (isShown) {
                text = BTLocationUtils.getLocation(this,
                        TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle);
                mLocationAdded = true;
            } else {
                mLocationAdded = false;
            }
            mLocationTv.setText(text);
        }
    }

    private void showGpsDialog() {
        BTDialog.showCommonDialog(this,
                R.string.str_prompt,
                R.string.err_gps_msg,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTLocationUtils.openGPSSetting(AddRecoder.this);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Opens the location picker only when GPS is on, and offers the GPS settings otherwise.
     * mLocationManager is not assigned in this class and must be set before this runs.
     */
    private void openLocation() {
        boolean open = mLocationManager.isGpsOpened(this);
        if (!open) {
            showGpsDialog();
            return;
        }
        Intent intent = new Intent(this, LocationTabActivity.class);
        intent.putExtra("photo_loc", mPhotoLatLong);
        intent.putExtra("activity_loc", mActivityLatLong);
        intent.putExtra("address", mAddress);
        intent.putExtra("title", mLocationTitle);
        intent.putExtra("distance", mLocationDistance);
        intent.putExtra("isCurrent", mIsCurrent);
        intent.putExtra("manual", mIsManual);
        startActivityForResult(intent, 94);
        addLog("Click_Location", null, null);
    }

    /**
     * Same display rule as setLocationShown. The result depends only on whether an address or
     * title is present.
     */
    private void refreshLocationText() {
        if (TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = false;
            mLocationTv.setText("");
        } else {
            String show = TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle;
            mLocationAdded = true;
            mLocationTv.setText(BTLocationUtils.getLocation(this, show));
        }
    }

    private void setExpressionVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mExpression);
        } else {
            BTViewUtils.setViewGone(mExpression);
        }
    }

    /**
     * The flag is updated here rather than waiting for the keyboard callback, so isInputActive is
     * correct immediately.
     */
    protected void hideSoftKeyBoard(EditText et) {
        KeyBoardUtils.hideSoftKeyBoard(this, et);
        mKeyboardShow = false;
    }

    protected void showSoftKeyBoard(EditText et) {
        KeyBoardUtils.showSoftKeyBoard(et);
        mKeyboardShow = true;
    }

    /**
     * Switches from the emoji panel to the keyboard: the panel closes, the bar returns to its
     * resting place and the switch icon shows the emoji symbol again.
     */
    private void onDesEtTouched() {
        mExpressionShow = false;
        resetExpressionSwitchBar();
        setExpressionVisible(false);
        showSoftKeyBoard(mDesEt);
        if (switchIv != null) {
            switchIv.setImageResource(R.drawable.ic_expression_switch_emoji);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only a finger-down is examined. For the time, privacy and video controls, returning true
        // consumes the gesture, so a tap made while typing only closes the input panel.
        if (action == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.et_des) {
                onDesEtTouched();
            } else if (v.getId() == R.id.photo_zone || v.getId() == R.id.video_zone) {
                hideInputPanels();
            } else if (v.getId() == R.id.record || v.getId() == R.id.privacy
                    || v.getId() == R.id.btn_video
                    || v.getId() == R.id.iv_video_play) {
                if (isInputActive()) {
                    hideInputPanels();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open emoji panel first. Only when no panel is visible does it mark the
        // screen cancelled and call onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPressKeyDown) {
                return false;
            } else {
                mPressKeyDown = false;
            }
            if (BTViewUtils.isViewVisible(mExpression)) {
                hideInputPanels();
            } else {
                mCancelled = true;
                onBack();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPressKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes only the entries that lie under the capture temp directory. Files picked from the
     * gallery are never touched.
     */
    private void deleteTempCaptureFiles() {
        if (mFiles != null && mFiles.size() > 0) {
            String path = Config.getCaptureTempPath();
            for (String filePath : mFiles) {
                if (!TextUtils.isEmpty(filePath) && filePath.startsWith(path)) {
                    new File(filePath).delete();
                }
            }
        }
    }

    protected boolean showPromptDlg() {
        return showPromptDlg(-1);
    }

    /**
     * Decides whether anything would be lost: description text, media, audio, or the isDataChanged
     * hook. In video mode audio is not checked. If something would be lost, a confirm dialog opens
     * with res, or the default message when res is not above 0. Returns whether the dialog was
     * shown.
     */
    protected boolean showPromptDlg(int res) {
        boolean editChanged = false;
        if (!mDesEt.getText().toString().trim().equals("")) {
            editChanged = true;
        }
        if (mActionType == 1) {
            if (!editChanged) {
                if (mFiles != null && mFiles.size() > 0) {
                    editChanged = true;
                }
            }
        } else {
            if (!editChanged) {
                if (mFiles != null && mFiles.size() > 0) {
                    editChanged = true;
                }
            }

            if (!editChanged) {
                if (!TextUtils.isEmpty(mAudioFilename)) {
                    editChanged = true;
                }
            }

            if (!editChanged) {
                editChanged = hasAudioItem();
            }
        }
        if (!editChanged) {
            editChanged = isDataChanged();
        }
        if (editChanged) {
            BTDialog.showCommonDialog(this,
                    R.string.str_prompt,
                    res > 0 ? res : R.string.str_add_new_back_prompt, R.layout.bt_custom_hdialog, true,
                    R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // Confirming throws away temp captures, and for a share returns a
                            // cancelled result with status 1 before closing.
                            deleteTempCaptureFiles();
                            hideSoftKeyBoard(mDesEt);
                            if (mIsSend) {
                                onBcameraResult(false, 1);
                            }
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        }
        return editChanged;
    }

    /**
     * Only sets the result intent. The caller still has to finish the screen.
     */
    protected void onBcameraResult(boolean isOK, int status) {
        Intent data = new Intent();
        data.putExtra("share_result", status);
        if (isOK) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
    }

    /**
     * Loads a remote item's thumbnail through the image loader with a fresh request tag and shows
     * the wait dialog until thumbTarget receives the result. The interceptor ties the request to
     * the local path from the fit-in URL. Local items and items without data are skipped.
     */
    private void loadItemThumbnail(FileItem item) {
        if (item == null || item.local) return;
        if (item.fileData == null) {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
        if (item.fileData == null) return;
        String uri = null;
        String path = null;
        String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData,
                mVideoThumbWidth, mVideoThumbHeight, true);
        if (urls != null) {
            uri = urls[0];
            path = urls[1];
        }
        if (TextUtils.isEmpty(path)) return;
        mImageRequestTag = Request.generateRequestTag();
        showThumbnail((Bitmap) null);
        showWaitDialog();
        CustomOriginalCacheInterceptor interceptor =
                new CustomOriginalCacheInterceptor(path);
        BitmapRequest request = SimpleImageLoader.with(this).load(uri);
        request.setRequestTag(mImageRequestTag);
        request.addCacheInterceptor(interceptor).into(thumbTarget);
    }

    /**
     * Resolves what to play. New videos use mFiles[0] with the stored clip range. Edited records
     * use the working file, or the first FileItem when that file is missing. A remote item
     * supplies its URL, size and duration. Without WiFi a file that is not on the device needs 4G
     * permission or a confirm dialog.
     */
    private void playVideoClicked() {
        List<FileItem> itemList = null;
        String path = null;
        String uri = null;
        int width = 0;
        int height = 0;
        int duration = 0;
        int startPos = 0;
        int endPos = 0;
        boolean fileExists = true;
        if (mActionType == 1 || (mVideoSelected && !mIsEdit && !mFromActiShare)) {
            if (mFiles == null || mFiles.size() <= 0) return;
            path = mFiles.get(0);
            fileExists = new File(path).exists();
            startPos = mStartPos;
            endPos = mEndPos;
        } else {
            path = mVideoRecoderFilename;
            fileExists = new File(path).exists();
            // Edited records that are not of video type stop here, after the file check above.
            if (!isVideoActType()) return;
            itemList = getFileItemList();
            FileItem item = null;
            if (itemList != null && !itemList.isEmpty()) {
                item = itemList.get(0);
            }
            if (item != null && item.fileData == null) {
                if (item.local) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                } else {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }

            if (!fileExists) {
                if (item != null) {
                    if (item.fileData == null) return;
                    if (item.local) {
                        if (item.fileData instanceof LocalFileData) {
                            path = ((LocalFileData) item.fileData).getSrcFilePath();
                            fileExists = new File(path).exists();
                            width = ((LocalFileData) item.fileData).getWidth() != null ?
                                    ((LocalFileData) item.fileData).getWidth() : 0;
                            height = ((LocalFileData) item.fileData).getHeight() != null ?
                                    ((LocalFileData) item.fileData).getHeight() : 0;
                            startPos = ((LocalFileData) item.fileData).getVideoStartPos() != null ?
                                    ((LocalFileData) item.fileData).getVideoStartPos() : 0;
                            endPos = ((LocalFileData) item.fileData).getVideoEndPos() != null ?
                                    ((LocalFileData) item.fileData).getVideoEndPos() : 0;
                        }
                    } else {
                        if (item.fileData instanceof FileData) {
                            duration = ((FileData) item.fileData).getDuration() != null ?
                                    ((FileData) item.fileData).getDuration() : 0;
                            width = ((FileData) item.fileData).getWidth() != null ?
                                    ((FileData) item.fileData).getWidth() : 0;
                            height = ((FileData) item.fileData).getHeight() != null ?
                                    ((FileData) item.fileData).getHeight() : 0;
                            String urls[] = ImageUrlUtil.getFileUrl((FileData) item.fileData);
                            if (urls != null) {
                                path = urls[1];
                                uri = urls[0];
                                fileExists = new File(path).exists();
                            }
                        }
                    }
                }
            } else {
                // Even with the working file present, a local item's source path and stored size
                // and trim values are used when they exist.
                if (item != null && item.fileData != null && item.local
                        && item.fileData instanceof LocalFileData) {
                    path = ((LocalFileData) item.fileData).getSrcFilePath();
                    width = ((LocalFileData) item.fileData).getWidth() != null ?
                            ((LocalFileData) item.fileData).getWidth() : 0;
                    height = ((LocalFileData) item.fileData).getHeight() != null ?
                            ((LocalFileData) item.fileData).getHeight() : 0;
                    startPos = ((LocalFileData) item.fileData).getVideoStartPos() != null ?
                            ((LocalFileData) item.fileData).getVideoStartPos() : 0;
                    endPos = ((LocalFileData) item.fileData).getVideoEndPos() != null ?
                            ((LocalFileData) item.fileData).getVideoEndPos() : 0;
                }
            }
        }
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(uri)) return;
        // Only remote playback over mobile data is gated. The isLocal flag passed in that case is
        // false.
        if (!fileExists && BTNetWorkUtils.isMobileNetwork(this)) {
            if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
                openVideoPlayer(path, uri, width, height, duration, startPos, endPos, false);
                CommonUI.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
            } else {
                final String finalPath = path;
                final String finalUri = uri;
                final int finalWidth = width;
                final int finalHeight = height;
                final int finalDuration = duration;
                final int finalStartPos = startPos;
                final int finalEndPos = endPos;
                Utils.showPlayVideoNotInWifiDlg(this,
                        new Utils.OnCheckVideoPlayListener() {
                            @Override
                            public void goPlayVideo() {
                                openVideoPlayer(finalPath, finalUri, finalWidth, finalHeight, finalDuration, finalStartPos, finalEndPos, false);
                            }
                        });
            }
        } else {
            openVideoPlayer(path, uri, width, height, duration, startPos, endPos, fileExists);
        }
    }

    /**
     * Some device models get the system viewer for the file or URL. On other models VideoActivity
     * opens under request 135, after MediaPlayer fills in any missing duration, width or height
     * from the file or URL. Without a file path or URL nothing starts.
     */
    private void openVideoPlayer(final String fullPath, String url, int width, int height,
                                 int duration, int startPos, int endPos, boolean isLocal) {
        // some models play the video with the system player instead
        if (Utils.isCantPlayVideo(Build.MODEL) && !TextUtils.isEmpty(fullPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            String type = null;
            if (new File(fullPath).exists()) {
                uri = Uri.fromFile(new File(fullPath));
                type = BTFileUtils.getMimeType(fullPath);
            } else if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url);
                type = BTFileUtils.getMimeType(url);
            } else {
                return;
            }
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                // These flags are set only after the external player has actually started.
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // fill in a missing duration or size from the media itself
            if (duration <= 0 || width <= 0 || height <= 0) {
                if (!TextUtils.isEmpty(fullPath)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(this,
                            Uri.parse(fullPath));
                    if (mediaPlayer != null) {
                        if (duration <= 0) {
                            duration = mediaPlayer.getDuration();
                        }
                        if (width <= 0) {
                            width = mediaPlayer.getVideoWidth();
                        }
                        if (height <= 0) {
                            height = mediaPlayer.getVideoHeight();
                        }
                        // The player is released right away because it is only used to read
                        // metadata.
                        mediaPlayer.release();
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(this,
                            Uri.parse(url));
                    if (mediaPlayer != null) {
                        if (duration <= 0) {
                            duration = mediaPlayer.getDuration();
                        }
                        if (width <= 0) {
                            width = mediaPlayer.getVideoWidth();
                        }
                        if (height <= 0) {
                            height = mediaPlayer.getVideoHeight();
                        }
                        mediaPlayer.release();
                    }
                }
            }

            Intent intent = new Intent(this, VideoActivity.class);
            // A local file is preferred as the video data. A non-empty URL is the fallback, and
            // with neither the method returns.
            if (isLocal) {
                intent.setDataAndType(Uri.fromFile(new File(fullPath)),
                        BTFileUtils.getMimeType(fullPath));
            } else if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, BTFileUtils.getMimeType(url));
            } else {
                return;
            }
            intent.putExtra("local_file", fullPath);
            intent.putExtra("video_url", url);
            intent.putExtra("download_file", true);
            intent.putExtra("duration", duration);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("view_video_only", fromBBStoryCreate);
            intent.putExtra("video_start_pos", startPos);
            intent.putExtra("video_end_pos", endPos);
            intent.putExtra("allow_delete", !isBBStory);
            intent.putExtra("from_new_act", true);
            try {
                startActivityForResult(intent, 135);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdd() {
        // A tap on the add tile while typing only closes the input panel.
        if (isInputActive()) {
            hideInputPanels();
            return;
        }
        HashMap<String, String> prop = new HashMap<String, String>();
        prop.put("Type", "up");
        addLog("Click_Photo_Video", null, prop);
        if (mActionType == 2) {
            selectMedia(true, false);
        } else {
            selectMedia(true, true);
        }
        hideSoftKeyBoard(mDesEt);
    }

    /**
     * Opens the gallery with the remaining room counted against 20. Example: 7 files leave 13.
     * Only an empty list without audio allows importing mixed photos and videos. Every other case
     * selects photos only.
     */
    private void selectMedia(boolean addPhoto, boolean addVideo) {
        if (mAddPhotoHelper == null) return;
        int maxPhoto = 0;
        if (mFiles != null) {
            maxPhoto = 20 - mFiles.size();
        } else {
            maxPhoto = 20;
        }
        if (addPhoto && addVideo) {
            if (mFiles == null || mFiles.size() <= 0) {
                if (!mAudioSelected) {
                    mAddPhotoHelper.importMediaFromGallery(20,
                            mCurBabyId,
                            true,
                            true,
                            qualityShow(), true);
                } else {
                    mAddPhotoHelper.selectPhotoFromGallery(maxPhoto, true,
                            mCurBabyId, true,
                            false, false, mTmpQualityType, qualityShow(), true);
                }
            } else {
                mAddPhotoHelper.selectPhotoFromGallery(maxPhoto, true,
                        mCurBabyId, true,
                        false, false, mTmpQualityType, qualityShow(), true);
            }
        } else if (addPhoto) {
            mAddPhotoHelper.selectPhotoFromGallery(maxPhoto, true,
                    mCurBabyId, true,
                    false, false, mTmpQualityType, qualityShow(), true);
        }
        // LocalGalleryRecord's static fields are set after each call, including when neither flag
        // asked for a picker.
        LocalGalleryRecord.enter = true;
        LocalGalleryRecord.id = mCurBabyId;
        LocalGalleryRecord.type = 1;
    }

    @Override
    public boolean onAddTouch() {
        if (isInputActive()) {
            hideInputPanels();
            return true;
        }
        return false;
    }

    @Override
    public void onThumbClick(int position) {
        if (isInputActive()) {
            hideInputPanels();
        } else {
            // Position -1 is the audio tile and opens the audio screen through the toAudioAct
            // hook.
            if (mAudioSelected && !TextUtils.isEmpty(mAudioFilename)
                    && position == -1) {
                toAudioAct();
                return;
            }
            if (mFiles != null && mFiles.size() > 0) {
                // Puts the editor state in place before the large view opens. The result for
                // request 40 releases it.
                AddPhotoHelper.initBpEditInfos(mFiles, mDates);
                Intent intent = new Intent(this, DeleteLargeViewActivity.class);
                intent.putExtra("bid", mCurBabyId);
                intent.putExtra("selected_quality_type", mTmpQualityType);
                intent.putExtra("quality_chooice_show", qualityShow());
                intent.putExtra("view_local_file", true);
                intent.putExtra("position", position);
                intent.putExtra("from_timeline", true);
                intent.putStringArrayListExtra("filename", mFiles);
                intent.putStringArrayListExtra("gson_list", mGsonList);
                startActivityForResult(intent, 40);
                if (focusView != null) {
                    focusView.requestFocus();
                }
            }
        }
    }

    @Override
    public void onThumbSpread() {
        addLog("Click_Spread", null, null);
    }

    @Override
    public boolean onThumbLongClick() {
        // A long press while the keyboard is up only hides the keyboard, and returning true blocks
        // dragging.
        if (mKeyboardShow) {
            hideSoftKeyBoard(mDesEt);
            return true;
        }
        return false;
    }

    private boolean isInputActive() {
        return mExpressionShow || mKeyboardShow;
    }

    /**
     * Closes both the emoji panel and the keyboard, and hides the switch bar.
     */
    private void hideInputPanels() {
        mExpressionShow = false;
        resetExpressionSwitchBar();
        setExpressionVisible(false);
        BTViewUtils.setViewGone(expressionSwitchBar);
        hideSoftKeyBoard(mDesEt);
        if (switchIv != null) {
            switchIv.setImageResource(R.drawable.ic_expression_switch_emoji);
        }
    }

    /**
     * showPromptDlg calls this as its last change check. Here it returns false, so only text,
     * media and audio count.
     */
    protected boolean isDataChanged() {
        return false;
    }

    protected boolean isLocalActivity() {
        return false;
    }

    /**
     * Deletes a temp-capture video that is not the original, then returns "act_deleted" with the
     * intent's actId and closes.
     */
    protected void deleteOk() {
        hideSoftKeyBoard(mDesEt);
        if (!TextUtils.isEmpty(mVideoRecoderFilename)
                && !mVideoRecoderFilename.equals(mOriVideoFilename)
                && mVideoRecoderFilename.startsWith(Config.getCaptureTempPath())) {
            File file = new File(mVideoRecoderFilename);
            file.delete();
            mVideoRecoderFilename = null;
        }
        Intent intent = new Intent();
        intent.putExtra("act_deleted", true);
        long actId = getIntent().getLongExtra("actId", 0);
        intent.putExtra("actId", actId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Moves the dragged entry in the file, gson and date lists to keep their order in step. Out-of-range indices are
     * swallowed.
     */
    @Override
    public void onExchange(int from, int to) {
        // List moves use remove-then-insert, which gives the same order change as the array shift
        // below.
        if (mFiles != null && !mFiles.isEmpty()) {
            try {
                mFiles.add(to, mFiles.remove(from));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mGsonList != null && !mGsonList.isEmpty()) {
            try {
                mGsonList.add(to, mGsonList.remove(from));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dates are shifted in place. Example: moving index 1 to 3 in [a,b,c,d] copies c and d
        // left and puts b at index 3, which gives [a,c,d,b].
        if (mDates != null && mDates.length > 0) {
            try {
                long d = mDates[from];
                if (from < to) {
                    System.arraycopy(mDates, from + 1, mDates, from, to - from);
                } else {
                    System.arraycopy(mDates, to, mDates, to + 1, from - to);
                }
                mDates[to] = d;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDragging() {
        hideDragIndicator();
    }

    /**
     * Comparing the JSON text catches both changed entries and changed order. Returns false when
     * either list is null.
     */
    protected boolean swapped() {
        if (mCopyedFiles != null && mFiles != null) {
            Gson gson = GsonUtil.createGson();
            String copiedFiles = gson.toJson(mCopyedFiles);
            String files = gson.toJson(mFiles);
            return !TextUtils.equals(copiedFiles, files);
        }
        return false;
    }

    /**
     * Only an edited record posts the audio playback progress to the message looper under
     * "key_audio_play_progress".
     */
    protected void resetAudioProgressNotify(long progress) {
        if (mIsEdit) {
            Message msg = new Message();
            msg.obj = progress;
            BTEngine.singleton().getMessageLooper().sendMessage(
                    "key_audio_play_progress", msg);
        }
    }

    protected void initEditActivityInfo() {

    }

    protected boolean isVideoActType() {
        return false;
    }

    protected List<FileItem> getFileItemList() {
        return null;
    }

    protected boolean hasAudioItem() {
        return false;
    }

    protected boolean isNotice() {
        return false;
    }

    /**
     * Every analytics call on this screen goes through this method with the page name from
     * getPageName.
     */
    protected void addLog(String key, String label, HashMap<String, String> prop) {
        AliAnalytics.logActivityV3(getPageName(), key, label, prop);
    }

    protected void saveActivity() {
    }

    protected void onBack() {
    }

    protected void toAudioAct() {
    }

    protected boolean toClip() {
        return false;
    }

    protected boolean qualityShow() {
        return false;
    }

    @Override
    public void onSelectCloudPhotos(List<String> listImageOriUrls, ArrayList<String> listImageFilePath) {
    }

    @Override
    public void onRegisterMessageReceiver() {
    }

    @Override
    public void onEditVideo(String fullPath, int width, int height, long date, int duration, String dstPath) {
    }

    @Override
    public void onEditPhoto(String orgPath, String editPath) {

    }

    /**
     * The keyboard has opened, so the emoji panel hides, the switch bar shows and the panel height
     * is matched to the keyboard height. The bar returns to its resting layout 50 ms later.
     */
    @Override
    public void onSoftKeyInputShow(int softKeyInputHeight) {
        mExpressionShow = false;
        setExpressionVisible(false);
        BTViewUtils.setViewVisible(expressionSwitchBar);
        mKeyboardShow = true;
        if (mExpression != null) {
            mExpression.updateExpressionBar(softKeyInputHelper.getSupportSoftInputHeight(this));
        }
        MyApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetExpressionSwitchBar();
            }
        }, 50);
    }

    /**
     * If the emoji panel was requested, it is placed and shown 50 ms after the keyboard closes.
     * Otherwise the switch bar is hidden.
     */
    @Override
    public void onSoftKeyInputHide() {
        mKeyboardShow = false;
        if (!mExpressionShow) {
            BTViewUtils.setViewGone(expressionSwitchBar);
        } else {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    placeSwitchBarAboveExpression();
                    setExpressionVisible(true);
                }
            }, 50);

        }
    }

    @Override
    public void onSelectCloudVideo(String arg1) {

    }
}
