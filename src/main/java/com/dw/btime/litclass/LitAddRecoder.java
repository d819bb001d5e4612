/*
 * Runs the screen where a record is composed or edited: a text description, photos or a single
 * video, an audio clip, a location, a record time and a privacy choice. onCreate takes its
 * starting state from the launching intent or from a saved bundle. Shared content is imported on a
 * background thread by importUris and then applied on the UI thread by afterImport. Pickers, the
 * large-image viewer, the time and location screens and the video player all report back through
 * AddPhotoHelper callbacks or onActivityResult, which update the ordered lists mFiles and
 * mGsonList and the per-file timestamps in mDates. Subclasses supply the screen-specific behaviour
 * through the protected hook methods near the end, whose defaults here return false, null or do
 * nothing.
 */
package com.dw.btime.litclass;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.LocationTabActivity;
import com.dw.btime.R;
import com.dw.btime.SelectActPrivacyActivity;
import com.dw.btime.SelectActTimeActivity;
import com.dw.btime.SmileyParser;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.dto.activity.Activity;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTThumbnailUtils;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.FileCacheMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.media.AudioRecorder;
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
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ExpressionAdapter;
import com.dw.btime.view.Indicator;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.ScrollLayout;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, touches, photo-helper results, thumbnail drags and
 * thumbnail clicks, and routes each of them through the shared panel flags (mExpressionShow,
 * mAudioShow, mFirstTimeShow, mKeyboardShow) and the recorder state.
 */
public class LitAddRecoder extends BTUrlBaseActivity implements View.OnClickListener,
        View.OnTouchListener, AddPhotoHelper.OnHelperResultListener, OnExchangeListener, OnThumbClickListener {
    protected static final int REQUEST_CODE_TO_CAMERA = 172;
    /**
     * Threshold compared with BTLocationUtils.getDistance in checkActivityLatLong: a photo closer
     * than this to the activity location counts as the same place, and a photo at this distance or
     * farther sets mIsCurrent.
     */
    protected static final double MAX_OFFSET = 1;
    protected TextView mLocationTv;
    protected int mYear;
    protected int mMonth;
    /**
     * JSON of this list is compared with JSON of mFiles in swapped(), so it only matters if a
     * subclass fills it with a snapshot of the file order.
     */
    protected ArrayList<String> mCopyedFiles = null;
    /**
     * Paths of the chosen media in display order, capped at 20 by the import and pick paths.
     * Reorders in onExchange move the same index in mGsonList, so the two lists have to be changed
     * together.
     */
    protected ArrayList<String> mFiles = null;
    /**
     * Original video paths for the new-record video flow; afterImport and onCaptureVideo put the
     * first video path in it.
     */
    protected ArrayList<String> mOriFiles = null;

    /**
     * One timestamp per entry of mFiles, appended in the same order as the files. getLatelyDate
     * takes the largest entry for the record time.
     */
    protected long[] mDates = null;
    /**
     * -100 marks "no custom date". The value is only shown when mActiDateType is 2, and it is sent
     * to the time picker only when it differs from -100.
     */
    protected long mCustomActiDate = -100L;
    /**
     * Selects the branch taken in setRecordTime: 1 shows the newest media date (or mEditActiTime
     * when editing), 0 shows the current time (or mEditActiTime when editing or sharing), 2 shows
     * mCustomActiDate. The value -1 lasts only until onCreate sets it to 0 or 1.
     */
    protected int mActiDateType = -1;
    protected ArrayList<Long> mVisibles = null;
    protected ArrayList<Long> mOriVisibles = null;
    protected boolean mExpressionShow = false;
    protected boolean mAudioShow = false;
    protected boolean mFirstTimeShow = false;
    protected boolean mKeyboardShow = false;
    protected int mActionType = -1;
    protected boolean mIsCurrent = false;
    protected boolean mIsManual = false;
    protected boolean mLocationAdded = false;
    protected boolean mIsEdit = false;
    protected boolean mIsCliped = false;
    protected boolean isBBStory=false;
    protected boolean fromBBStoryCreate = false;
    protected boolean mFromActiShare = false;
    protected String mOriAudioFilename = null;
    protected String mAudioFilename = null;
    protected long mAudioTime = 0;
    protected String mOriVideoFilename = null;
    protected String mVideoRecoderFilename = null;
    protected String mRecoderOriVideo = null;
    protected long mOriActiTime = 0;
    protected long mEditActiTime = 0;
    protected long mOriCreateTime = 0;
    protected SmileyParser mSmileyParser;
    protected DownloadFileThread mDownloadAudioThread = null;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mThumbWidth = 0;
    protected int mThumbHeight = 0;
    /**
     * Set before saveActivity is called so that repeated taps on the save button are ignored while
     * it is true.
     */
    protected boolean mIsSaving = false;
    protected boolean mFromMsg = false;
    protected boolean mFromLocalTimeline = false;
    /**
     * Records that the back key went down while this screen was in front, so onKeyUp ignores a
     * key-up whose key-down it never saw.
     */
    protected boolean mPressKeyDown = false;
    protected long mActId = 0L;
    protected boolean mIsSend = false;
    protected boolean mIsBCamera = false;
    protected MonitorEditText mDesEt;
    protected boolean mVideoChanged = false;
    protected boolean mFromFirstTime = false;
    protected boolean mVideoSelected = false;
    protected boolean mAudioSelected = false;
    protected long mCurBabyId = 0L;
    protected long mCurCid = 0;
    protected boolean mFromHomeWork=false;
    protected int mQualityType = -1;
    /**
     * Working copy of the quality choice. The viewer and the photo pickers update it, while
     * mQualityType keeps the value from the intent.
     */
    protected int mTmpQualityType = -1;
    protected ImageView mDragCancleIv;
    boolean mPhotoShopIndicatorShown=false;
    boolean mDragIndicatorShown=false;
    /**
     * Once either tip has been shown on this screen, showDragIndicator and showPhotoShopIndicator
     * refuse to show another one for the rest of the screen's life.
     */
    boolean mIndicatorShown=false;
    protected RelativeLayout mClipVideoIndicatorView;
    protected ImageView mClipVideoIndicatorCancleIv;
    protected TextView mDragIndicatorTv;
    protected LinearLayout mDragIndicatorView;
    private PermissionObj audioPermission;
    private List<PermissionObj> permissionList;
    /**
     * Set only by the two cancel paths (title-bar cancel and back). deleteTempAudioFiles reads it
     * to decide whether to keep a local activity's original audio file.
     */
    private boolean mCancelled;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created before anything else because onActivityResult and every picker
        // path call into it.
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false, this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These dimension values are only a starting size; initPhotoZone later replaces them with
        // the size reported by the photo zone.
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.addnew_thumb_height);
        Intent intent = getIntent();
        mQualityType =intent.getIntExtra("selected_quality_type", -1);
        mIsEdit = intent.getBooleanExtra("from_edit", false);
        // The intent defaults differ from the bundle defaults: -1 here and 0 on restore. A share
        // with no baby id therefore fails the mCurBabyId <= 0 test and finishes.
        mCurBabyId = intent.getLongExtra("bid", -1L);
        mCurCid = intent.getLongExtra("lit_class_id", -1L);
        mIsSend = intent.getBooleanExtra("is_intent_share", false);
        mIsBCamera = intent.getBooleanExtra("is_bcamera", false);
        mFromMsg = intent.getBooleanExtra("frommsg", false);
        mFromLocalTimeline = intent.getBooleanExtra("from_local_timeline", false);
        mFromTimelineCamera = intent.getBooleanExtra("from_time_line_camera", false);
        mFromActiShare = intent.getBooleanExtra("from_activity_share", false);
        mTmpQualityType = mQualityType;
        // mActId, mYear and mMonth must be set before initEditActivityInfo runs, because that hook
        // is called right after this block.
        if (mIsEdit) {
            mActId = intent.getLongExtra("actId", 0);
            mYear = intent.getIntExtra("year", 0);
            mMonth = intent.getIntExtra("month", 0);
        }
        initEditActivityInfo();
        String type = intent.getStringExtra("type");
        mActionType = intent.getIntExtra("action_type", -1);
        mFromFirstTime = intent.getBooleanExtra("from_first_time", false);
        // A saved bundle wins over the intent for every key it holds, including mIsSend and the
        // ids. mFromTimelineCamera is the exception; it comes back in onRestoreInstanceState.
        if (savedInstanceState != null) {
            mCurBabyId = savedInstanceState.getLong("bid", 0);
            mCurCid = savedInstanceState.getLong("lit_class_id", 0);
            mVideoRecoderFilename = savedInstanceState.getString("recodevideopath");
            mOriVideoFilename = savedInstanceState.getString("orivideopath");
            mRecoderOriVideo = savedInstanceState.getString("recoderorivideo");
            mVideoWidth = savedInstanceState.getInt("width", 0);
            mVideoHeight = savedInstanceState.getInt("height", 0);
            mFiles = savedInstanceState.getStringArrayList("photo");
            mOriFiles = savedInstanceState.getStringArrayList("ori_files");
            // When editing, the loader rebuilds mGsonList from the stored activity.
            if (!mIsEdit) {
                mGsonList = savedInstanceState.getStringArrayList("gson_list");
            }
            mDates = savedInstanceState.getLongArray("dates");
            mCustomActiDate = savedInstanceState.getLong("acti_date", -100L);
            mActiDateType = savedInstanceState.getInt("acti_date_type", -1);
            mOriAudioFilename = savedInstanceState.getString("ori_audio_file");
            mAudioFilename = savedInstanceState.getString("audio_file");
            mAudioTime = savedInstanceState.getLong("audio_time", 0);
            mOriActiTime =  savedInstanceState.getLong("ori_acti_time", 0);
            mEditActiTime =  savedInstanceState.getLong("edit_acti_time", 0);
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
            mIsSend = savedInstanceState.getBoolean("is_intent_share", false);
            mVideoChanged = savedInstanceState.getBoolean("video_changed", false);
            mStartPos = savedInstanceState.getInt("start_pos", 0);
            mEndPos = savedInstanceState.getInt("end_pos",0);
            mVideoMode = savedInstanceState.getInt("video_mode", 0);
            mLeftTrimBarLeft = savedInstanceState.getInt("left_trim_bar_left", 0);
            mRightTrimBarLeft = savedInstanceState.getInt("right_trim_bar_left",0);
            mScrollPos = savedInstanceState.getInt("scroll_pos", 0);
            mOriLeftTrimBarLeft = savedInstanceState.getInt("ori_left_trim_bar_left", 0);
            mOriRightTrimBarLeft = savedInstanceState.getInt("ori_right_trim_bar_left",0);
        } else {
            // Only a fresh start allows the first location to be filled in automatically; a
            // restore takes the value from the bundle.
            mFirstLocation = true;
            if (!mIsEdit) {
                if (mIsSend) {
                    // A shared item cannot be filed without a target baby, so the screen closes
                    // right away.
                    if (mCurBabyId <= 0L) {
                        finish();
                        return;
                    }
                    ArrayList<Uri> uris = intent
                            .getParcelableArrayListExtra("filename");
                    if ("image/*".equals(type)) {
                        mActionType = 3;
                    } else if ("video/*".equals(type)) {
                        mActionType = 1;
                    }
                    // Runs asynchronously; mFiles and mDates are only complete once afterImport
                    // runs on the UI thread.
                    getFiles(uris);
                } else {
                    // The single-video path: one path, its original path, its size, its trim and
                    // scroll positions and one date are all taken from the intent, so mFiles,
                    // mOriFiles and mDates each hold exactly one entry.
                    if (mActionType == 1) {
                        String path = intent.getStringExtra("filename");
                        mFiles = new ArrayList<String>(1);
                        mFiles.add(path);
                        copyFiles2GsonList(mFiles);
                        String oriPath = intent.getStringExtra("ori_filename");
                        mOriFiles = new ArrayList<String>(1);
                        mOriFiles.add(oriPath);
                        mVideoWidth = intent.getIntExtra("width", 0);
                        mVideoHeight = intent.getIntExtra("height", 0);
                        mVideoMode = intent.getIntExtra("video_mode", 0);
                        mStartPos = intent.getIntExtra("video_start_pos", 0);
                        mEndPos = intent.getIntExtra("video_end_pos", 0);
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
                // Incoming media makes the record time default to the media date (type 1) and
                // starts the photo location lookup.
                if (mFiles != null && mFiles.size() > 0) {
                    getPhotoLatLong();
                    mActiDateType = 1;
                }
            }
            // Anything still unset falls back to type 0, the current time.
            if (mActiDateType < 0) {
                mActiDateType = 0;
            }
        }
        // This one-entry list is what handleAudioControl and the permission callbacks re-check
        // against the system.
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO, getString(R.string.audio_record_des));
        permissionList = new ArrayList<>();
        permissionList.add(audioPermission);
    }
    /**
     * The drag tip and the photo-edit tip share one view and one text field; only the text and the
     * two shown-flags tell them apart.
     */
    protected void initPhotoTipView() {
        mDragIndicatorView = (LinearLayout) findViewById(R.id.drag_indicator_rl);
        mDragIndicatorTv = (TextView)mDragIndicatorView.findViewById(R.id.drag_indicator_tv);

        mDragCancleIv = (ImageView) findViewById(R.id.drag_indicator_cancel_iv);

        mDragCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIndicators();
            }
        });

    }
    /**
     * Acts only when the drag tip is the one marked as shown and the shared view is visible. It
     * stores the flag in LitClassMgr and then hides the view.
     */
    private void hideDragIndicator() {
        if (!mDragIndicatorShown)
            return;
        if(mDragIndicatorView!=null && mDragIndicatorView.getVisibility()==View.VISIBLE){
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            litClassMgr.setShowDragIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            mDragIndicatorShown = false;
        }
    }

    /**
     * Same pattern as hideDragIndicator, but for the photo-edit tip and its own LitClassMgr flag.
     */
    private void hidePhotoShopIndicator() {
        if (!mPhotoShopIndicatorShown)
            return;
        if(mDragIndicatorView!=null && mDragIndicatorView.getVisibility()==View.VISIBLE){
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            litClassMgr.setShowPhotoShopIndicatorFlag(true);
            mDragIndicatorView.setVisibility(View.GONE);
            mPhotoShopIndicatorShown = false;
        }
    }

    /**
     * Java gives && a higher precedence than ||, so videoType is 1 when the action type is 1 or
     * when (editing or sharing) and the activity is a video type. Tips are only considered for
     * photo content. The photo-edit tip wins over the drag tip: with three photos and both
     * LitClassMgr flags true, the photo-edit tip appears, and mIndicatorShown then blocks the drag
     * tip.
     */
    private void refreshIndicators() {
        int videoType = (mActionType == 1)
                || (mIsEdit || mFromActiShare) && (isVideoActType())?1:0;
        if(mFiles!=null && mActionType != 1){
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            boolean showDrag = mFiles.size()>=2 && litClassMgr.isShowDragIndicator();
            boolean showPs = !mFiles.isEmpty() && litClassMgr.isShowPhotoShopIndicator();
            if(mPhotoZone!=null && videoType==0){
                if (showPs) {
                    showPhotoShopIndicator();
                } else if (showDrag) {
                    showDragIndicator();
                }
            }
        }
    }

    private void hideIndicators() {
        if (mPhotoShopIndicatorShown) {
            hidePhotoShopIndicator();
        }
        if (mDragIndicatorShown) {
            hideDragIndicator();
        }
    }

    /**
     * Needs at least two files, since dragging only makes sense with something to swap. When the
     * conditions fail, the shared view is hidden and the drag flag is cleared.
     */
    private void showDragIndicator() {
        if(mFiles==null){
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        if(mFiles.size()>=2 && litClassMgr.isShowDragIndicator() && !mIndicatorShown){
            if(mDragIndicatorView!=null){
                mDragIndicatorShown = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_lit_add_picture_indicator);
                mIndicatorShown=true;
            }
        }else {
            if(mDragIndicatorView!=null){
                mDragIndicatorView.setVisibility(View.GONE);
                mDragIndicatorShown = false;
            }
        }
    }

    /**
     * Needs at least one file. Like showDragIndicator, it hides the shared view when the
     * conditions fail or a tip has already been shown.
     */
    private void showPhotoShopIndicator() {
        if(mFiles==null){
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        if(!mFiles.isEmpty() && litClassMgr.isShowPhotoShopIndicator() && !mIndicatorShown){
            if(mDragIndicatorView!=null){
                mPhotoShopIndicatorShown = true;
                mDragIndicatorView.setVisibility(View.VISIBLE);
                mDragIndicatorTv.setText(R.string.str_click_to_photo_shop_pic);
                mIndicatorShown=true;
            }
        }else {
            if(mDragIndicatorView!=null){
                mDragIndicatorView.setVisibility(View.GONE);
                mPhotoShopIndicatorShown = false;
            }
        }
    }

    /**
     * Must run after initVideoZone, because setClipVideoIndicatorStat only acts when mVideoZone is
     * already visible.
     */
    protected void initClipVideoIndicatorView(){
        mClipVideoIndicatorView = (RelativeLayout)findViewById(R.id.clip_video_indicator_rl);
        mClipVideoIndicatorCancleIv = (ImageView)findViewById(R.id.clip_video_indicator_cancel_iv);
        mClipVideoIndicatorCancleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideClipVideoIndicator();
            }
        });
        if(toClip()){
            setClipVideoIndicatorStat();
        }
    }
    /**
     * Dismissing stores the current time in LitClassMgr. setClipVideoIndicatorStat measures its
     * 30-day wait from that time.
     */
    private void hideClipVideoIndicator() {
        if (mClipVideoIndicatorView != null
                && mClipVideoIndicatorView.getVisibility() == View.VISIBLE) {
            BTEngine.singleton().getLitClassMgr().setShowClipVideoIndicatorFlag(System.currentTimeMillis());
            mClipVideoIndicatorView.setVisibility(View.GONE);
        }
    }

    protected void setClipVideoIndicatorStat(){
        if(mVideoZone!=null && mVideoZone.getVisibility()==View.VISIBLE){
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            long now = System.currentTimeMillis();
            long last = litClassMgr.getLastShowClipVideoIndicatorTime();
            // 2,592,000,000 ms is 30 days. The tip comes back when the last dismissal is older
            // than that, or when the stored time lies in the future, which happens if the clock
            // was moved back.
            if(now-last>2592000000L || last>now){
                //超过一个月
                if(mClipVideoIndicatorView!=null){
                    mClipVideoIndicatorView.setVisibility(View.VISIBLE);
                }
            }else {
                if(mClipVideoIndicatorView!=null){
                    mClipVideoIndicatorView.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void initDesEt() {
        mDesEt = (MonitorEditText) findViewById(R.id.et_des);
        // The description box gets 4 lines on screens narrower than 720 px and 6 lines otherwise.
        if(ScreenUtils.getScreenWidth(this)<720){
            mDesEt.setLines(4);
        }else{
            mDesEt.setLines(6);
        }
        mDesEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text past 1000 characters is trimmed by Utils.afterBeyondMaxText around the
                // cursor position. The cursor is then moved to the end, and setSelection is
                // wrapped in try because the trimmed length may not match what the view holds.
                if (s.length() > 1000) {
                    String content = Utils.afterBeyondMaxText(mDesEt.getSelectionStart(), 1000, s.toString());
                    mDesEt.setBTText(content);
                    try {
                        mDesEt.setSelection(content.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUI.showTipInfo(LitAddRecoder.this, R.string.str_addnew_text_count_beyond_max);
                }
            }
        });
        mDesEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Keeps the scrolling parent from taking the gesture while the finger is inside
                // the text box, and gives it back on ACTION_UP so page scrolling works again.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    if (mAudioRecoder != null) {
                        int states = mAudioRecoder.getStates();
                        // In recorder state 256 touches on the text box do nothing. The same check
                        // guards the other panels, the thumbnails and the add button.
                        if (states == 256){
                            return false;
                        }
                    }
                    int id = v.getId();
                    if (id == R.id.et_des) {
                        setExpressionVisible(false);
                        setAudioBarVisible(false);
                        setFTVisible(false);
                        showSoftKeyBoard(mDesEt);
                    }
                }
                return false;
            }
        });
    }

    protected void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        setTitle(titleBar);
        titleBar.setLeftTool(5);
        titleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
            @Override
            public void onCancel(View v) {
                // The flag is set before onBack so that deleteTempAudioFiles, run later in
                // onDestroy, knows the user cancelled.
                mCancelled = true;
                hideSoftKeyBoard(mDesEt);
                onBack();
            }
        });
        titleBar.setRightTool(6);
        titleBar.setOnSaveListener(new TitleBar.OnSaveListener() {
            @Override
            public void onSave(View v) {
                if (mIsSaving)
                    return;
                mIsSaving = true;
                saveActivity();
            }
        });
    }

    /**
     * Deletes every recorded audio file queued by deleteAudioRecord, skipping empty entries. For a
     * local activity that was cancelled, the original audio file is kept so the stored record
     * still has its audio. The list is then dropped.
     */
    private void deleteTempAudioFiles() {
        if (mTempAudioFileList != null) {
            Iterator<String> it = mTempAudioFileList.iterator();
            while (it.hasNext()) {
                String ss = it.next();
                if (TextUtils.isEmpty(ss)) {
                    continue;
                } else {
                    if (isLocalActivity() && !TextUtils.isEmpty(mOriAudioFilename) && ss.equals(mOriAudioFilename)) {
                        //本地编辑音频未保存直接取消则不删除原有音频
                        if (mCancelled) {
                            continue;
                        }
                    }
                    BTFileUtils.deleteFile(ss);
                }
            }
            mTempAudioFileList.clear();
            mTempAudioFileList = null;
        }
    }

    /**
     * Appends each non-empty path to mGsonList and does not clear it first. A null or empty input
     * clears the existing list instead.
     */
    protected void copyFiles2GsonList(ArrayList<String> paths){
        if (paths != null && !paths.isEmpty()) {
            for(String path : paths){
                if(TextUtils.isEmpty(path))
                    continue;
                if (mGsonList == null) {
                    mGsonList = new ArrayList<String>();
                }
                mGsonList.add(path);
            }
        } else {
            if (mGsonList != null) {
                mGsonList.clear();
            }
        }
    }

    protected void initPhotoZone() {
        mScrollParent = (DragScrollView)findViewById(R.id.scroll_view);
        mPhotoZone = (NewActDragRecyclerView) findViewById(R.id.photo_zone);
        mPhotoZone.setScrollView(mScrollParent);
        // 添加拖拽监听

        mPhotoZone.setExchangeListener(this);
        // The zone reports the thumbnail size it lays out with. This value replaces the dimension
        // values from onCreate and is later used for the video zone and for thumbnail URLs.
        int[] size = mPhotoZone.getSize();
        mThumbWidth = size[0];
        mThumbHeight = size[1];
        mPhotoZone.setOnTouchListener(this);
        // 20 is the same cap used by importUris, afterImport and pickMedia.
        mPhotoZone.setMaxPhoto(20);
        mPhotoZone.setVisibility(View.VISIBLE);
        mPhotoZone.setListener(this);
        // The photo grid is hidden whenever the screen is in a video mode, using the same
        // condition as refreshIndicators and initVideoZone.
        if ((mActionType == 1 || (mIsEdit || mFromActiShare) && isVideoActType())) {
            mPhotoZone.setVisibility(View.GONE);
        }else{
            mPhotoZone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In edit or share mode the grid is built from the stored FileItems together with the paths,
     * unless a new video was chosen, in which case it is emptied. After each update the tips are
     * re-evaluated.
     */
    protected void updatePhotoZone(){
        if (mPhotoZone != null) {
            if (mIsEdit || mFromActiShare) {
                if(mVideoSelected){
                    mPhotoZone.setFiles(null);
                }else{
                    mPhotoZone.setFiles(getFileItemList(), mFiles);
                }
            } else {
                mPhotoZone.setFiles(mFiles);
            }
            refreshIndicators();
        }
    }

    protected void initVideoZone() {
        mVideoZone = findViewById(R.id.video_zone);
        mVideoZone.setOnTouchListener(this);
        mVideoThumbIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_thumb);
        mVideoPlayIv = (ImageView) mVideoZone.findViewById(R.id.iv_video_play);
        mVideoPlayIv.setOnTouchListener(this);
        mVideoPlayIv.setOnClickListener(videoClickListener);
        if (mActionType == 1 || (mIsEdit || mFromActiShare) && (isVideoActType())) {
            mVideoZone.setVisibility(View.VISIBLE);
            refreshVideoState();
        } else {
            mVideoZone.setVisibility(View.GONE);
        }
        applyVideoZoneMargins();
    }

    /**
     * The video zone takes the photo thumbnail size and the same padding on all four sides. It
     * creates layout params only when the view has none yet.
     */
    private void applyVideoZoneMargins() {
        if (mVideoZone == null)
            return;
        int padding = getResources().getDimensionPixelSize(R.dimen.auto_fixed_padding);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoZone.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
        } else {
            params.width = mThumbWidth;
            params.height = mThumbHeight;
        }
        params.topMargin = params.leftMargin = params.rightMargin = params.bottomMargin = padding;
        mVideoZone.setLayoutParams(params);
    }

    protected void initRecord(){
        View viewRecord = findViewById(R.id.record);
        viewRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityTimePicker();
            }
        });
        viewRecord.setOnTouchListener(this);
        mRecordTimeTv = (TextView) viewRecord.findViewById(R.id.iv_record_time);
    }

    /**
     * The picker gets the newest media date, the original creation time when editing, any custom
     * date and the current type. Its answer comes back in onActivityResult under request code 90.
     */
    private void openActivityTimePicker() {
        Intent intent = new Intent(this, SelectActTimeActivity.class);
        if (mDates != null && mDates.length > 0) {
            intent.putExtra("capture_time", getLatelyDate());
        }
        intent.putExtra("from_edit", mIsEdit || mFromActiShare);
        if (mIsEdit || mFromActiShare) {
            intent.putExtra("current_time", mOriCreateTime);
        }
        if (mCustomActiDate != -100L) {
            intent.putExtra("custom_time", mCustomActiDate);
        }
        intent.putExtra("date_type", mActiDateType);
        startActivityForResult(intent, 90);
    }

    private void openPrivacySelect() {
        // Only editing can deny the change. Changing privacy needs the creator of the activity, a
        // baby right of 1, or a local-timeline record.
        boolean mHaveCreatorRight = true;
        if (mIsEdit) {
            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(mCurBabyId, mActId);
            BabyData mBaby = BTEngine.singleton().getBabyMgr().getBaby(mCurBabyId);
            if (!Utils.isActivityCreator(activity) && Utils.getBabyRight(mBaby) != 1 && !mFromLocalTimeline) {
                mHaveCreatorRight = false;
            }
        }
        if(mHaveCreatorRight) {
            Intent intent = new Intent(this, SelectActPrivacyActivity.class);
            intent.putExtra("is_edited", mIsEdit);
            intent.putExtra("actId", mActId);
            intent.putExtra("bid", mCurBabyId);
            intent.putExtra("from_local_timeline", mFromLocalTimeline);
            ArrayList<String> ids = null;
            // Null ids are skipped and the list is sent as strings. The extra is left off when no
            // id remains.
            if (mVisibles != null && !mVisibles.isEmpty()) {
                Iterator<Long> it = mVisibles.iterator();
                while (it.hasNext()) {
                    Long value = it.next();
                    if (value != null) {
                        if (ids == null) {
                            ids = new ArrayList<String>();
                        }
                        ids.add(String.valueOf(value.longValue()));
                    }
                }
            }
            if (ids != null) {
                intent.putStringArrayListExtra("ids", ids);
            }
            startActivityForResult(intent, 91);
        }else{
            CommonUI.showTipInfo(this, R.string.str_have_no_right_to_change);
        }
    }

    /**
     * The parameter has the same name as the field and is the value actually used. Types 1 and 2
     * use the normal text colour; type 0 and the fallback (including type 2 with no custom date)
     * use the disabled colour.
     */
    protected void setRecordTime(int mActiDateType) {
        if (mRecordTimeTv == null) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(
                getResources().getString(R.string.data_format_3));
        Date curDate = null;
        if (mActiDateType == 1) {
            // When editing, the stored activity time is shown rather than a time taken from the
            // media.
            long tmptime = (mIsEdit) ? mEditActiTime : getLatelyDate();
            curDate = new Date(tmptime);
            mRecordTimeTv.setText(formatter.format(curDate));
            mRecordTimeTv.setTextColor(getResources().getColor(
                    R.color.title_bar_white_bg_text_color));
        } else if (mActiDateType == 0) {
            long tmpTime = System.currentTimeMillis();
            if (mIsEdit || mFromActiShare) {
                tmpTime = mEditActiTime;
            }
            curDate = new Date(tmpTime);
            mRecordTimeTv.setText(formatter.format(curDate));
            mRecordTimeTv.setTextColor(getResources().getColor(
                    R.color.textcolor_person_info_unenable));
        } else if (mActiDateType == 2
                && mCustomActiDate != -100) {
            curDate = new Date(mCustomActiDate);
            mRecordTimeTv.setText(formatter.format(curDate));
            mRecordTimeTv.setTextColor(getResources().getColor(R.color.title_bar_white_bg_text_color));
        } else {
            //初始化默认为当前时间
            curDate = new Date(System.currentTimeMillis());
            mRecordTimeTv.setText(formatter.format(curDate));
            mRecordTimeTv.setTextColor(getResources().getColor(
                    R.color.textcolor_person_info_unenable));
        }
    }

    /**
     * Parses a JSON array of numbers, for example "[12,34]" into [12, 34]. An empty input or a
     * parse failure gives null.
     */
    protected ArrayList<Long> getVisibleList(String visibles) {
        ArrayList<Long> infos = null;
        if (!TextUtils.isEmpty(visibles)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<ArrayList<Long>>() {
            }.getType();
            try {
                infos = gson.fromJson(visibles, type);
            } catch (Exception e) {
                e.printStackTrace();
                infos = null;
            }
        }
        return infos;
    }

    protected void initPrivacy() {
        View privacy = findViewById(R.id.privacy);
        privacy.setOnTouchListener(this);
        mPrivacyTv = (TextView) findViewById(R.id.iv_privacy_name);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacySelect();
            }
        });
    }

    @Override
    public void onResume() {
        // Resets the shared static pick origin on every resume.
        AddPhotoHelper.mFrom = -99;
        // When opened from the timeline camera, the gesture lock is flagged as shown and the five
        // ad-screen ids are turned off, so neither appears over this screen after the camera
        // returns.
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
        // While one of the bottom panels is open, the keyboard is kept hidden so it does not cover
        // the panel.
        if (mExpressionShow || mAudioShow || mFirstTimeShow) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("photo", mFiles);
        outState.putStringArrayList("ori_files", mOriFiles);
        outState.putStringArrayList("gson_list", mGsonList);
        outState.putInt("width", mVideoWidth);
        outState.putInt("height", mVideoHeight);
        outState.putLongArray("dates", mDates);
        outState.putLong("acti_date", mCustomActiDate);
        outState.putInt("acti_date_type", mActiDateType);
        outState.putString("recodevideopath", mVideoRecoderFilename);
        outState.putString("orivideopath", mOriVideoFilename);
        outState.putString("recoderorivideo", mRecoderOriVideo);
        outState.putString("ori_audio_file", mOriAudioFilename);
        outState.putLong("audio_time", mAudioTime);
        outState.putString("audio_file", mAudioFilename);
        outState.putLong("ori_acti_time", mOriActiTime);
        outState.putLong("edit_acti_time", mEditActiTime);
        outState.putLong("ori_create_time", mOriCreateTime);
        // The text box holds the live description, so mDes is refreshed from it before being
        // saved.
        if(mDesEt!=null) {
            mDes = mDesEt.getText().toString();
        }
        outState.putString("des", mDes);
        outState.putString("address", mAddress);
        outState.putDouble("latitude", mLatitude);
        outState.putDouble("longitude", mLongitude);
        outState.putString("title", mLocationTitle);
        outState.putString("distance", mLocationDistance);
        outState.putSerializable("photo_loc", mPhotoLatLong);
        outState.putSerializable("activity_loc", mActivityLatLong);
        outState.putBoolean("first_loc", mFirstLocation);
        outState.putBoolean("location_added", mLocationAdded);
        outState.putBoolean("is_intent_share", mIsSend);
        outState.putBoolean("video_changed", mVideoChanged);
        outState.putLong("bid", mCurBabyId);
        outState.putLong("lit_class_id", mCurCid);
        // Saved here, but read back in onRestoreInstanceState rather than in onCreate.
        outState.putBoolean("from_time_line_camera", mFromTimelineCamera);
        outState.putInt("start_pos", mStartPos);
        outState.putInt("end_pos", mEndPos);
        outState.putInt("video_mode",mVideoMode);
        outState.putInt("left_trim_bar_left", mLeftTrimBarLeft);
        outState.putInt("right_trim_bar_left", mRightTrimBarLeft);
        outState.putInt("scroll_pos", mScrollPos);
        outState.putInt("ori_left_trim_bar_left", mOriLeftTrimBarLeft);
        outState.putInt("ori_right_trim_bar_left", mOriRightTrimBarLeft);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFromTimelineCamera = savedInstanceState.getBoolean("from_time_line_camera", false);
    }

    /**
     * Returns {path, MIME type, date taken}. A file: URI gives its path, the MIME type taken from
     * the extension, and "0" as the date. A content: URI is queried for the _data, mime_type and
     * datetaken columns, and the resolver's type is used when the row has no MIME type. Any other
     * scheme, or a null URI, returns null.
     */
    private String[] queryMediaInfo(Uri uri) {
        if (uri == null)
            return null;

        String[] mediaInfo = new String[3];
        mediaInfo[0] = null;
        mediaInfo[1] = null;
        mediaInfo[2] = null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            mediaInfo[0] = uri.getPath();
            mediaInfo[1] =BTFileUtils.getMimeType(mediaInfo[0]);
            mediaInfo[2] = "0";
            return mediaInfo;
        } else if ("content".equals(scheme)) {
            ContentResolver resolver = getContentResolver();
            Cursor cursor = null;
            String[] columns = {"_data", "mime_type", "datetaken"};
            try {
                cursor = resolver.query(uri, columns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mediaInfo[0] = cursor.getString(0);
                    mediaInfo[1] = cursor.getString(1);
                    mediaInfo[2] = Long.toString(cursor.getLong(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (mediaInfo[1] == null) {
                mediaInfo[1] = resolver.getType(uri);
            }
            return mediaInfo;
        }
        return null;
    }

    /**
     * Copies a URI into a temp file under Config.CACHE_DIR. The suffix comes from the MIME type:
     * .gif, .png, .mp4 for videos, else .jpg. Returns the path; when the copy fails it deletes the temp file and
     * returns null.
     */
    private String saveUriToTempFile(Uri uri, String type) {
        String suffix = ".jpg";
        if ("image/gif".equals(type)) {
            suffix = ".gif";
        } else if ("image/png".equals(type)){
            suffix = ".png";
        } else if (type != null && type.startsWith("video/")) {
            suffix = ".mp4";
        } else {
            suffix = ".jpg";
        }
        // A failure to create the file ends the copy at once with null.
        File tempFile = null;
        try {
            tempFile = File.createTempFile("temp", suffix, new File(
                    Config.CACHE_DIR));
        } catch (IOException e) {
            e.printStackTrace();
            tempFile = null;
        }
        if (tempFile == null)
            return null;
        ContentResolver resolver = getContentResolver();
        String path = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = resolver.openInputStream(uri);
            os = new FileOutputStream(tempFile);
            byte[] buffer = new byte[32768];
            int len = 0;
            // Copies in 32 KB chunks and stops early when the user has cancelled loading.
            while (is != null && (len = is.read(buffer)) > 0) {
                if (mLoadAborted)
                    break;
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            path = tempFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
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
        if (path == null) {
            // delete the bad temp file
            tempFile.delete();
        }
        return path;
    }

    /**
     * True when the path resolves inside this app's data directory.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve "..", so "dataDir/../pkg/x" is compared in its resolved
            // form. The separator check keeps a sibling such as dataDir + "2" from matching. An
            // IOException counts as inside, which makes importUris skip that URI.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Builds a new mFiles from the shared URIs and returns how many were kept. Each URI must have
     * one of the listed image or video MIME types, must not point into the app's own data
     * directory, and must be at least 1024 bytes. Content without a readable file path is copied
     * to a temp file first. Dates come from the media store, then EXIF, then the file's
     * modification time. Import stops at 20 files or when loading is aborted.
     */
    private int importUris(ArrayList<Uri> uris) {
        ArrayList<String> files = new ArrayList<String>();
        // Assigned before any early return, so afterImport always finds a non-null list, even when
        // it is empty.
        mFiles = files;
        if (uris == null) {
            return 0;
        }

        List<Long> tmpDates = new ArrayList<Long>();
        Iterator<Uri> it = uris.iterator();
        while (it.hasNext()) {
            Uri uri = it.next();
            if (mLoadAborted) {
                break;
            }
            String[] info = queryMediaInfo(uri);
            if (info == null || info[1] == null
                    || (!"image/gif".equals(info[1]) && !"image/png".equals(info[1])
                        && !"image/jpeg".equals(info[1]) && !"image/bmp".equals(info[1])
                        && !"image/jpg".equals(info[1])&& !"image/x-ms-bmp".equals(info[1])
                        && !"video/mp4".equals(info[1]) && !"video/3gp".equals(info[1])
                        && !"video/3gpp2".equals(info[1]) && !"video/ext-mp4".equals(info[1])
                        && !"video/3gpp".equals(info[1])
                    )) {
                continue;
            }
            if (info[0] != null && isInAppDataDir(info[0])) {
                continue;
            }
            // When the media store gives no path or the file is missing, the stream is copied into
            // the cache. Temp files are registered with FileCacheMgr.
            if (info[0] == null || !new File(info[0]).exists()) {
                String tmpPath = saveUriToTempFile(uri, info[1]);
                if (!TextUtils.isEmpty(tmpPath)) {
                    File tmpFile = new File(tmpPath);
                    if (tmpFile.exists()) {
                        if (tmpFile.length() < 1024) {
                            //避免一些不存在的原始文件被保存为空文件到本地
                            tmpFile.delete();
                            continue;
                        }
                        files.add(tmpPath);
                        if (info[2] != null) {
                            tmpDates.add(Long.parseLong(info[2]));
                        } else {
                            tmpDates.add(Long.valueOf(0));
                        }
                        FileCacheMgr.Instance().addFile(tmpPath);
                    }
                }
            } else {
                if (new File(info[0]).length() < 1024) {
                    //避免一些不存在的原始文件被加入, 最小1K
                    continue;
                }
                files.add(info[0]);
                if (info[2] != null) {
                    tmpDates.add(Long.parseLong(info[2]));
                } else {
                    tmpDates.add(Long.valueOf(0));
                }
            }
            // Matches the 20-photo limit. Extra URIs are counted by afterImport but never read.
            if (files.size() >= 20) {
                break;
            }
        }
        copyFiles2GsonList(files);
        if (mLoadAborted)
            return files.size();
        // files and tmpDates are filled in step, so index i of one matches index i of the other. A
        // media-store date of 0 or less falls back to the EXIF time and then to lastModified.
        if (files.size() > 0) {
            this.mDates = new long[files.size()];
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i);
                long date = tmpDates.get(i);
                if (date <= 0) {
                    this.mDates[i] = BTBitmapUtils.getExifDateTime(path, 0);
                    if (this.mDates[i] <= 0) {
                        this.mDates[i] = new File(path).lastModified();
                    }
                } else {
                    this.mDates[i] = date;
                }
                if (mLoadAborted)
                    break;
            }
        }
        return files.size();
    }

    /**
     * The size argument is the number of URIs received, not the number kept. For example, 25 URIs
     * show the "up to 20" tip and count becomes 20; if only 18 survived, the bad-photo tip is
     * shown as well.
     */
    private void afterImport(int size) {
        hideLoadingDialog();
        int count = size;
        if (count > 20) {
            CommonUI.showTipInfo(LitAddRecoder.this,
                    getString(R.string.send_photo_up_to,
                    20));
            count = 20;
        }
        if (count != mFiles.size()) {
            CommonUI.showTipInfo(LitAddRecoder.this, R.string.have_bad_photo);
        }
        if (mFiles.size() > 0) {
            mActiDateType = 1;
            // Video import: the first file becomes the original, the mode is 3 for the bundled
            // camera and 2 otherwise, and the clip runs from 0 to the shorter of the media
            // duration and 60,000 ms. A duration of 0 or less means the file cannot be played, so
            // the screen closes.
            if (mActionType == 1) {
                if (mOriFiles == null) {
                    mOriFiles = new ArrayList<String>(1);
                }
                mOriFiles.add(mFiles.get(0));
                if (mVideoZone != null) {
                    mVideoZone.setVisibility(View.VISIBLE);
                    refreshVideoState();
                }
                if (mIsBCamera) {
                    mVideoMode = 3;
                } else {
                    mVideoMode = 2;
                }
                mStartPos = 0;
                mScrollPos = 0;
                TMediaInfo mediaInfo = Utils.getMediaInfo(mFiles.get(0));
                if (mediaInfo != null) {
                    mEndPos = Math.min(mediaInfo.mDuration, 60 * 1000);
                }
                if(mEndPos<=0){
                    CommonUI.showTipInfo(this, R.string.str_video_play_error);
                    finish();
                }
            } else {
                if (mPhotoZone != null) {
                    if (mIsEdit) {
                        mPhotoZone.setFiles(getFileItemList(), mFiles);
                    } else {
                        mPhotoZone.setFiles(mFiles);
                    }
                }
            }
            getPhotoLatLong();
            setRecordTime(mActiDateType);
        }
    }

    /**
     * Sets mIsCurrent when editing or sharing and there is either no photo location or the first
     * local or remote photo with a readable location lies at least MAX_OFFSET from the activity
     * location. Only the first photo with a usable location decides. A new record, or a missing
     * activity location, leaves mIsCurrent as it is.
     */
    protected void checkActivityLatLong() {
        if (mActivityLatLong == null) {
            return;
        }
        if (mIsEdit || mFromActiShare) {
            if (mPhotoLatLong == null) {
                mIsCurrent = true;
                return;
            }
        } else {
            return;
        }
        if (mFiles == null || mFiles.size() <= 0) {
            return;
        }
        float[] latlongs = new float[2];
        for (String path : mFiles) {
            FileItem fileItem = getItemPhoto(path);
            if (fileItem == null) {
                continue;
            }
            if (fileItem.fileData == null)
                continue;
            if (fileItem.local) {
                if (BTBitmapUtils.getLatLong(
                        ((LocalFileData) fileItem.fileData).getExistFilePath(), latlongs)) {
                    double distance = BTLocationUtils.getDistance(mActivityLatLong.latitude,
                            mActivityLatLong.longitude, latlongs[0], latlongs[1]);
                    if (distance < MAX_OFFSET) {
                        return;
                    } else {
                        mIsCurrent = true;
                        return;
                    }
                }
            } else {
                FileData fileData = (FileData) fileItem.fileData;
                String gpsInfo = fileData.getGpsInfo();
                if (TextUtils.isEmpty(gpsInfo))
                    continue;
                // Remote GPS data is a JSON object with rational latitude and longitude strings
                // plus their reference fields. A parse error moves on to the next file.
                try {
                    JSONObject json = new JSONObject(gpsInfo);
                    String latR = json.optString("latiR");
                    String longR = json.optString("longR");
                    String latStr = json.optString("lati");
                    String longStr = json.optString("long");
                    float lat = Utils.convertRationalLatLonToFloat(latStr, latR);
                    float lon = Utils.convertRationalLatLonToFloat(longStr, longR);
                    double distance = BTLocationUtils.getDistance(mActivityLatLong.latitude,
                            mActivityLatLong.longitude, lat, lon);
                    if (distance < MAX_OFFSET) {
                        return;
                    } else {
                        mIsCurrent = true;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills mPhotoLatLong from the first file whose location can be read and then stops. It
     * returns at once when a location is already cached, so callers that change the file list set
     * mPhotoLatLong to null before calling it again, as the viewer result does.
     */
    protected void getPhotoLatLong() {
        if(isNotice())return;
        if (mPhotoLatLong != null)
            return;
        if (mFiles == null || mFiles.size() <= 0)
            return;
        float[] latlongs = new float[2];
        if (mIsEdit || mFromActiShare) {
            for (String path : mFiles) {
                FileItem fileItem = getItemPhoto(path);
                // A path with no matching stored item is a newly added local file, so its EXIF
                // location is read directly.
                if (fileItem == null) {
                    if (BTBitmapUtils.getLatLong(path, latlongs)) {
                        mPhotoLatLong = new Utils.LatLong();
                        mPhotoLatLong.latitude = latlongs[0];
                        mPhotoLatLong.longitude = latlongs[1];
                        break;
                    }
                    continue;
                }
                if (fileItem.fileData == null) {
                    continue;
                }
                if (fileItem.local) {
                    if (BTBitmapUtils.getLatLong(
                            ((LocalFileData) fileItem.fileData).getExistFilePath(), latlongs)) {
                        mPhotoLatLong = new Utils.LatLong();
                        mPhotoLatLong.latitude = latlongs[0];
                        mPhotoLatLong.longitude = latlongs[1];
                        break;
                    }
                } else {
                    FileData fileData = (FileData) fileItem.fileData;
                    String gpsInfo = fileData.getGpsInfo();
                    if (TextUtils.isEmpty(gpsInfo))
                        continue;
                    try {
                        JSONObject json = new JSONObject(gpsInfo);
                        String latR = json.optString("latiR");
                        String longR = json.optString("longR");
                        String latStr = json.optString("lati");
                        String longStr = json.optString("long");
                        float lat = Utils.convertRationalLatLonToFloat(latStr, latR);
                        float lon = Utils.convertRationalLatLonToFloat(longStr, longR);
                        mPhotoLatLong = new Utils.LatLong();
                        mPhotoLatLong.latitude = lat;
                        mPhotoLatLong.longitude = lon;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (String path : mFiles) {
                if (BTBitmapUtils.getLatLong(path, latlongs)) {
                    mPhotoLatLong = new Utils.LatLong();
                    mPhotoLatLong.latitude = latlongs[0];
                    mPhotoLatLong.longitude = latlongs[1];
                    break;
                }
            }
        }
    }

    /**
     * The import runs off the UI thread behind a cancellable wait dialog. If the user cancels,
     * mLoadAborted is set, the thread skips afterImport and the screen has already finished.
     */
    protected void getFiles(final ArrayList<Uri> uris) {
        showLoadingDialog();
        mLoadThread = new Thread("loading data") {
            @Override
            public void run() {
                importUris(uris);
                if (mLoadAborted)
                    return;
                // The URI count, not the number of kept files, is passed on so afterImport can
                // warn about the 20-file cap and about rejected items.
                final int size = uris != null ? uris.size() : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afterImport(size);
                    }
                });
            }
        };
        mLoadThread.start();
    }

    private void showLoadingDialog() {
        // Any earlier dialog is dismissed first so only one wait dialog is open at a time.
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
                mLoadAborted = true;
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

    protected void initViews() {
        if (TextUtils.isEmpty(mDes)) {
            mDesEt.setText("");
        } else {
            try {
                // Smiley codes in the saved description become image spans, and the cursor is
                // placed at the end. Parse exceptions are swallowed and leave the box unchanged.
                CharSequence content = SmileyParser.getInstance().addSmileySpans(this, mDes, false);
                if (!TextUtils.isEmpty(content)) {
                    mDesEt.setText(content);
                    mDesEt.setSelection(content.length());
                } else {
                    mDesEt.setText("");
                }
            } catch (StringIndexOutOfBoundsException e) {
            } catch (Exception e) {
            }
        }
        // The location line is filled only when a title or address exists and it was marked as
        // added.
        if ((!TextUtils.isEmpty(mAddress) || !TextUtils.isEmpty(mLocationTitle))
                && mLocationAdded) {
            updateLocationText(true);
        } else {
            updateLocationText(false);
        }
    }

    /**
     * Prefers the EXIF capture time and falls back to the modification time, which java.io.File
     * reports as 0 for a missing file.
     */
    protected long getFileTimestamp(String path) {
        long filestamp = BTBitmapUtils.getExifDateTime(path, 0);
        if (filestamp <= 0) {
            try {
                File file = new File(path);
                filestamp = file.lastModified();
            } catch (Exception e) {
            }
        }
        return filestamp;
    }

    /**
     * Returns the largest timestamp, for example 1000 for [0, 1000, 500]. A null array, or one
     * whose largest value is 0 or less, gives the current time.
     */
    protected long getLatelyDate() {
        if (mDates == null) {
            return System.currentTimeMillis();
        }
        long lastDate = mDates[0];
        for (int i = 1; i < mDates.length; i++) {
            if (lastDate < mDates[i])
                lastDate = mDates[i];
        }
        if (lastDate <= 0)
            lastDate = System.currentTimeMillis();
        return lastDate;
    }

    /**
     * Opens the panel chosen by a type code and sets the three panel flags so only one is marked
     * open. Type 1 shows the first-time panel only when the screen was opened from the first-time
     * entry; type 8 shows it always.
     */
    protected void displayViewByType(int mType){
        switch (mType){
            case 2:
                showAudioBar();
                mExpressionShow = false;
                mAudioShow = true;
                mFirstTimeShow = false;
                break;
            case 7:
                showExpressionBar();
                mExpressionShow = true;
                mAudioShow = false;
                mFirstTimeShow = false;
                break;
            case 1:
                if(mFromFirstTime) {
                    showFirstTimeBar();
                    mExpressionShow = false;
                    mAudioShow = false;
                    mFirstTimeShow = true;
                }
                break;
            case 8:
                showFirstTimeBar();
                mExpressionShow = false;
                mAudioShow = false;
                mFirstTimeShow = true;
                break;
        }
    }

    protected void initSmiley(){
        mSmileyParser = SmileyParser.getInstance();
        mExpression = findViewById(R.id.expression_bar);

        final Indicator indicator = (Indicator) findViewById(R.id.exp_indicator);
        mScrollView = (ScrollLayout) findViewById(R.id.sv_expression);
        // Each page holds 31 cells, so the page count rounds up. For example, 100 smileys give
        // ceil(3.23) = 4 pages. combineHash turns a page and cell back into an index with the same
        // 31.
        double d = SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length
                / 31.0;
        int page = (int) Math.ceil(d);
        for (int i = 0; i < page; i++) {
            GridView gridView = (GridView) LayoutInflater.from(LitAddRecoder.this).inflate(
                    R.layout.expression_grid, null);
            gridView.setAdapter(new ExpressionAdapter(LitAddRecoder.this, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2,
                    i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onExpressionItemClick(parent, view, position, id);
                }
            });
            mScrollView.addView(gridView);
        }
        mScrollView.setPageCount(page);
        indicator.setPageCount(page, R.drawable.page_exp_indicator_focused,
                R.drawable.page_exp_indicator_unfocused, getResources()
                        .getDimensionPixelSize(R.dimen.indicator_left_margin));
        mScrollView.setPageSelectListener(new ScrollLayout.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int cur) {
                indicator.setCurrentPage(cur, R.drawable.page_exp_indicator_focused,
                        R.drawable.page_exp_indicator_unfocused);
            }
        });
    }

    protected void initAudio(){
        // The recorder reports times in milliseconds, and each time callback shows them as whole
        // seconds. While recording, text, photo and location input are turned off; they are turned
        // back on when recording stops with a non-empty file.
        mAudioRecoder = new AudioRecorder(this, new AudioRecorder.OnAudioRecoderListener() {
            @Override
            public void onTimer(long time) {
                mAudioTimeTv.setText(formatAudioTime(time / 1000L));
            }

            @Override
            public void onProgress(long progress) {
                mAudioTimeTv.setText(formatAudioTime(progress / 1000L));
            }

            @Override
            public void onStartPlay(long all) {
                mDelTv.setVisibility(View.VISIBLE);
                mAudioBtn
                        .setImageResource(R.drawable.btn_audio_control_stop);
            }

            @Override
            public void onStopPlay() {
                mDelTv.setVisibility(View.VISIBLE);
                mAudioBtn
                        .setImageResource(R.drawable.btn_audio_control_start);
                mAudioTimeTv.setText(formatAudioTime(mAudioTime / 1000L));
            }

            @Override
            public void onStartRecode() {
                if (mAudioBar != null) {
                    mAudioBar.requestFocus();
                }
                mDesEt.setFocusable(false);
                mDesEt.setFocusableInTouchMode(false);
                if (mPhotoZone != null) {
                    mPhotoZone.setEnabled(false);
                }
                if (mLocationView != null) {
                    mLocationView.setEnabled(false);
                }
                mDelTv.setVisibility(View.INVISIBLE);
                mAudioBtn.setBackgroundResource(R.drawable.bg_addrecoder_audio_volume);
                mAudioBtn
                        .setImageResource(R.drawable.btn_add_new_audio_record);
                mStartRecordTv.setVisibility(View.GONE);
            }

            @Override
            public void onStopRecode(long all, String file) {
                //录音采集失败时，file生成的文件长度为0时，返回
                if (TextUtils.isEmpty(file)) {
                    return;
                }
                File tempFile = new File(file);
                // An empty recording is deleted and the audio state is reset before the user is
                // told. The delete must succeed for this branch to run.
                if (tempFile.length() <= 0 && tempFile.delete()) {
                    deleteAudioRecord();
                    BTDialog.showCommonDialog(LitAddRecoder.this,
                            R.string.str_prompt,
                            R.string.error_msg_audio_not_exist,
                            R.layout.bt_custom_hdialog, false, R.string.str_ok, 0, null);
                    return;
                }
                mAudioSelected = true;
                mAudioTime = all;
                mAudioFilename = file;
                mDesEt.setFocusable(true);
                mDesEt.setFocusableInTouchMode(true);
                if (mPhotoZone != null) {
                    mPhotoZone.setEnabled(true);
                }
                if (mLocationView != null) {
                    mLocationView.setEnabled(true);
                }
                mDelTv.setVisibility(View.VISIBLE);
                mAudioBtn.setBackgroundColor(getResources().getColor(
                        R.color.custom_normal_holo_alert));
                mAudioBtn.setImageResource(
                        R.drawable.btn_audio_control_start);
                mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio_sel);
                mStartRecordTv.setVisibility(View.GONE);
            }

            @Override
            public void onVolume(int value) {
                updateVolumeLevel(value);
            }
        });
        // mToolAudioBtn must already be assigned before this method runs, because both branches
        // below set its image.
        mAudioRecoder.setFileName(mAudioFilename);

        mAudioBar = findViewById(R.id.audio_bar);
        mAudioBar.setOnTouchListener(this);
        mAudioTimeTv = (TextView) findViewById(R.id.tv_audio_time);
        mAudioBtn = (ImageButton) findViewById(R.id.btn_audio_control);
        mStartRecordTv = (TextView) findViewById(R.id.tv_start_record);

        mAudioBtn.setOnClickListener(this);
        mDelTv = (TextView) findViewById(R.id.tv_audio_del);
        mDelTv.setOnClickListener(this);
        // Without a recorded file or a stored audio item, only the tool icon is reset. Otherwise
        // the recorder is put into state 257 with either the stored file or the new file, and the
        // saved length is shown.
        if (mAudioFilename == null && !((mIsEdit || mFromActiShare) && hasAudioItem())) {
            mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio);
        } else {
            if ((mIsEdit || mFromActiShare) && hasAudioItem()) {
                mAudioRecoder.setFileName(mOriAudioFilename);
            }
            mAudioRecoder.setStates(257);
            mDesEt.setFocusable(true);
            mDesEt.setFocusableInTouchMode(true);
            mAudioBtn.setImageResource(
                    R.drawable.btn_audio_control_start);
            mAudioTimeTv.setText(formatAudioTime(mAudioTime / 1000L));
            mStartRecordTv.setVisibility(View.GONE);
            if (mAudioFilename == null && !((mIsEdit || mFromActiShare) && hasAudioItem())) {
                mDelTv.setVisibility(View.INVISIBLE);
            } else {
                mDelTv.setVisibility(View.VISIBLE);
            }
            mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio_sel);
        }
    }

    /**
     * Limits the volume to drawable levels 1 to 13: 0 becomes 1 and 20 becomes 13.
     */
    private void updateVolumeLevel(int value) {
        if (mAudioBtn != null) {
            int level = value;
            if (level == 0) {
                level = 1;
            }
            if (level > 13) {
                level = 13;
            }
            if (mAudioBtn.getDrawable() != null) {
                mAudioBtn.getDrawable().setLevel(level);
            }
        }
    }

    /**
     * Formats seconds as mm:ss, for example 5 gives "00:05" and 75 gives "01:15".
     */
    private String formatAudioTime(long time){
        String min=null;
        String sec=null;
        if (time < 10) {
            min = "00";
            sec = "0" + time;
        } else if (time >= 10 && time < 60) {
            min = "00";
            sec = "" + time;
        } else if (time >= 60) {
            long sectime = time % 60;
            time /= 60;
            if (time < 10) {
                min = "0" + time;
            } else if (time >= 10 && time < 60) {
                min = "" + time;
            }
            if (sectime < 10) {
                sec = "0" + sectime;
            } else if (sectime >= 10 && sectime < 60) {
                sec = "" + sectime;
            }
        }
        return min+":"+sec;
    }

    @Override
    public void onPause() {
        super.onPause();
        mFromTimelineCamera = false;
        // When the screen goes into the background during state 256, handleAudioControl calls
        // stopRecoder, so the recording ends and is reported through onStopRecode.
        if (mAudioRecoder != null
                && mAudioRecoder.getStates() == 256) {
            handleAudioControl();
        }
    }

    @Override
    public void onDestroy() {
        // The tips are hidden first, and the flags they store in LitClassMgr are written before
        // the views go away.
        hideIndicators();
        hideClipVideoIndicator();
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        // Queued temp audio files are removed before the recorder is released, and mCancelled
        // decides whether the local original audio is kept.
        deleteTempAudioFiles();
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            mAudioRecoder = null;
        }
        super.onDestroy();
        if (mDownloadAudioThread != null) {
            mDownloadAudioThread.cancel();
            mDownloadAudioThread = null;
        }
        // Each page of the smiley grid has its adapter detached before the pages are removed.
        if (mScrollView != null) {
            int childCount = mScrollView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mScrollView.getChildAt(i);
                if (view != null) {
                    ((GridView) view).setAdapter(null);
                }
            }
            mScrollView.removeAllViews();
            mScrollView = null;
        }

        if (mCopyedFiles != null) {
            mCopyedFiles.clear();
            mCopyedFiles = null;
        }

        if (mFiles != null) {
            mFiles.clear();
            mFiles = null;
        }

        if (mGsonList != null) {
            mGsonList.clear();
            mGsonList = null;
        }

        if (mOriFiles != null) {
            mOriFiles.clear();
            mOriFiles = null;
        }
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // 65503 is the audio request made by handleAudioControl. Once granted, recording starts at
        // once.
        if (requestCode == 65503){
            startAudioRecording();
        }
        if (requestCode == 171){
            openLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms,
            boolean rationaleShown) {
        super.onPermissionsDenied(requestCode, perms, rationaleShown);
        // After a denial the list is re-checked. Unless the system or this screen has already
        // shown a rationale since the last user-started request, the rationale dialog is shown
        // once.
        if (requestCode == 65503 || requestCode==171) {
            if (permissionList != null && !permissionList.isEmpty()){
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList != null && !rationaleShown && !mRationaleShown){
                    mRationaleShown = true;
                    PermissionTool.showRationalesDialog(this, requestCode, permissionList, true);
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees every result first, so its pick and clip callbacks run before the cases
        // below.
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
        // 204 is the clip editor's result. It records whether the video was trimmed and
        // re-evaluates the clip tip.
        if (requestCode == 204){
            if(data!=null) {
                mIsCliped = data.getBooleanExtra("video_cliped", false);
            }
            if (toClip()) {
                setClipVideoIndicatorStat();
            }
        }
        switch (requestCode) {
            // On return from the permission flow the audio permission is checked again, and an
            // error is shown if it is still missing.
            case 65503:
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                } else {
                    permissionList.clear();
                }
                permissionList.add(audioPermission);
                permissionList = PermissionTool.checkPermissions(this, permissionList);
                if (permissionList != null){
                    CommonUI.showError(this, this.getString(R.string.no_necessary_permission_to_run_function));
                }
                break;
            // Result of the large-image viewer started in onThumbClick. It replaces mFiles and
            // mGsonList and rebuilds mDates from each file's EXIF time or modification time.
            case 40:
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    ArrayList<String> filename = data
                            .getStringArrayListExtra("filename");
                    mGsonList = data.getStringArrayListExtra("gson_list");
                    mTmpQualityType = data.getIntExtra("selected_quality_type",-1);
                    if (filename != null && filename.size() > 0) {
                        long[] dates = new long[filename.size()];
                        for (int i = 0; i < filename.size(); i++) {
                            dates[i] = getFileTimestamp(filename.get(i));
                        }
                        mFiles = filename;
                        mDates = dates;
                        if (mPhotoZone != null){
                            mPhotoZone.setFiles(mFiles);
                            if(mFiles.size()<=1 && mDragIndicatorShown){
                                hideDragIndicator();
                            }
                            if(mPhotoShopIndicatorShown){
                                hidePhotoShopIndicator();
                            }
                        }
                        setRecordTime(mActiDateType);
                    } else {
                        if (mPhotoZone != null){
                            mPhotoZone.setFiles(null);
                            hideIndicators();
                        }
                        mFiles = null;
                        mDates = null;
                        // When every photo was removed, the time can no longer follow the media.
                        // It becomes type 0 if the edit time falls on the creation day, and type 2
                        // with the edit time as custom date otherwise.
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
                    // The location cache is cleared so it is recomputed from the new list.
                    mPhotoLatLong = null;
                    getPhotoLatLong();
                }
                break;
            case 70:
                long babyId = 0;
                if (resultCode == RESULT_OK && data != null) {
                    babyId = data.getLongExtra("bid", 0);
                }
                // A missing or zero baby id closes the screen, since the record has no target.
                if (babyId == 0) {
                    finish();
                    return;
                }
                getPhotoLatLong();
                mCurBabyId = babyId;
                break;
            case 90:
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    int type = data.getIntExtra("date_type", -1);
                    if (type >= 0) {
                        mActiDateType = type;
                    }
                    long tmptime = data.getLongExtra("selected_time", -100);
                    if (tmptime != -100) {
                        // Type 2 stores the picked time as the custom date; any other type stores
                        // it as the edit time that types 0 and 1 show while editing.
                        if (type == 2) {
                            mCustomActiDate = tmptime;
                        } else {
                            mEditActiTime = tmptime;
                        }
                    }
                    setRecordTime(mActiDateType);
                }
                break;
            // Result of the location screen opened by openLocation. It also turns off automatic
            // first-location filling.
            case 94:
                if (resultCode != RESULT_OK) {
                    break;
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
                break;
            case 111:
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    mFirstLocation = false;
                    mLocationTitle = data.getStringExtra("address");
                    mIsManual = data.getBooleanExtra("manual", false);
                    refreshLocationText();
                }
                break;
            // Result of VideoActivity started by playVideo. It is handled as a new capture with
            // mode 3, no trim positions and no scroll.
            case 135:
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data != null) {
                    String localFile = data.getStringExtra("filename");
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    int type = 3;
                    long tmptime = data.getLongExtra("filedate", -1);
                    int duration = data.getIntExtra("duration", 0);
                    onCaptureVideo(localFile, null, width, height, tmptime, 0, 0, duration,
                            type, -1, -1, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditPhoto(String path, String oriFilename) {

    }

    /**
     * Appends one photo to mFiles, mGsonList and mDates together and grows the date array by one.
     * A photo that was not "added" makes the time follow the media, except when editing or when a
     * custom date is set.
     */
    @Override
    public void onSelectPhoto(String path, long date, boolean isAdd) {
        if (path != null && mFiles == null) {
            mFiles = new ArrayList<String>();
        }
        if (path != null && mGsonList == null) {
            mGsonList = new ArrayList<String>();
        }
        if (path != null) {
            mGsonList.add(path);
            mFiles.add(path);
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
            if (!isAdd) {
                if (!mIsEdit && mActiDateType != 2) {
                    mActiDateType = 1;
                }
            }
            if (mPhotoZone != null) {
                if (mIsEdit) {
                    mPhotoZone.setFiles(getFileItemList(), mFiles);
                } else {
                    mPhotoZone.setFiles(mFiles);
                }
                refreshIndicators();
            }
            setRecordTime(mActiDateType);
        }
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] dates, int[] widths, int[] heights,
                                  boolean isAdd, int qualityType) {
        mTmpQualityType = qualityType;
        if (paths != null && paths.size() > 0) {
            if (mFiles == null) {
                mFiles = new ArrayList<String>();
            }
            if (mGsonList == null) {
                mGsonList = new ArrayList<String>();
            }
            // mDates is cut or padded to the current file count before the new dates are added, so
            // it stays aligned with mFiles. For example, 2 existing files and 3 new ones end with
            // 5 dates.
            if (mFiles.size() <= 0) {
                mDates = null;
            } else {
                long[] tmpDates = new long[mFiles.size()];
                System.arraycopy(mDates, 0, tmpDates, 0, mDates.length);
                mDates = tmpDates;
            }
            for (int i = 0; i < paths.size(); i++) {
                mFiles.add(paths.get(i));
                mGsonList.add(paths.get(i));
            }
            if (mDates == null) {
                mDates = new long[dates.length];
                System.arraycopy(dates, 0, mDates, 0, dates.length);
            } else {
                long[] tmpDates = new long[mDates.length + dates.length];
                System.arraycopy(mDates, 0, tmpDates, 0, mDates.length);
                System.arraycopy(dates, 0, tmpDates, mDates.length, dates.length);
                mDates = tmpDates;
            }
            if (!mIsEdit && mActiDateType != 2) {
                mActiDateType = 1;
            }
            if (mPhotoZone != null) {
                if (mIsEdit) {
                    mPhotoZone.setFiles(getFileItemList(), mFiles);
                } else {
                    mPhotoZone.setFiles(mFiles);
                }
                refreshIndicators();
            }
            setRecordTime(mActiDateType);
            getPhotoLatLong();
        }
    }

    @Override
    public void onSelectCloudPhotos(List<String> paths, ArrayList<String> widthAndHeightList) {
    }

    @Override
    public void onSelectCloudVideo(String filename) {
    }

    /**
     * Only the first selected video is used. Each missing array entry is caught and leaves its
     * default, and the clip editor starts with no trim bars (-1) and no scroll.
     */
    @Override
    public void onSelectVideoList(ArrayList<String> paths, long[] dates, int[] widths,
                                  int[] heights, long[] durations) {
        String path = null;
        int width = 0;
        int height = 0;
        try {
            path = paths.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            width = widths[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            height = heights[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mAddPhotoHelper!=null) {
            mAddPhotoHelper.clipVideo(path, width, height,0,0, -1, -1, 0, true);
        }
    }

    /**
     * A new record replaces its file list with the capture, first deleting earlier files from the
     * capture temp folder. Editing or sharing keeps the original and only swaps
     * mVideoRecoderFilename, deleting the previous capture when it is a temp file and not the
     * original.
     */
    @Override
    public void onCaptureVideo(String recoderPath, Uri baseUri, int width, int height,
                                  long date, int startPos, int endPos, int duration,
                                  int videoMode,int leftTrimBarLeft,int rightTrimBarLeft,int scrollPos) {
        if (recoderPath != null) {
            if(!mIsEdit && !mFromActiShare){
                if(mFiles==null){
                    mFiles = new ArrayList<String>();
                    mOriFiles = new ArrayList<String>();
                }else{
                    deleteCaptureTempFiles();
                    mFiles.clear();
                    if (mOriFiles == null) {
                        mOriFiles = new ArrayList<String>();
                    } else {
                        mOriFiles.clear();
                    }
                }
                mFiles.add(recoderPath);
                mOriFiles.add(recoderPath);
            }else {
                mRecoderOriVideo = recoderPath;
                if(!TextUtils.isEmpty(mVideoRecoderFilename) && !mVideoRecoderFilename.equals(mOriVideoFilename) && mVideoRecoderFilename.startsWith(Config.getCaptureTempPath())) {
                    File temp = new File(mVideoRecoderFilename);
                    temp.delete();
                }
                mVideoRecoderFilename = recoderPath;
            }
            // A capture date of 0 or less keeps the existing dates.
            if (date > 0) {
                mDates = new long[1];
                mDates[0] = date;
            }
            mVideoWidth = width;
            mVideoHeight = height;
            mStartPos = startPos;
            mEndPos = endPos;
            mVideoMode = videoMode;
            mLeftTrimBarLeft = leftTrimBarLeft;
            mRightTrimBarLeft = rightTrimBarLeft;
            mScrollPos = scrollPos;
            // The record time follows the video only for a new record whose time type is neither 0
            // nor 2.
            if (!mIsEdit && mActiDateType != 2 && mActiDateType != 0) {
                mActiDateType = 1;
            }
            mVideoChanged = true;
            mVideoSelected = true;
            refreshVideoState();
            setRecordTime(mActiDateType);
            setVideoAudioState();
        }
    }

    /**
     * In these screens a video and an audio clip cannot both be attached. Choosing a video hides
     * the audio tool and the photo grid, and clearing it restores them. It does nothing unless all
     * four views exist.
     */
    protected void setVideoAudioState() {
        if ((isPraiseOrWork() || isHomeworkSubmit() || isBaby() || mFromActiShare)
                && mToolAudioBtn != null && mToolVideoBtn!=null && mVideoZone!=null && mPhotoZone!=null) {
            if(mVideoSelected){
                mToolAudioBtn.setVisibility(View.GONE);
                mToolVideoBtn.setVisibility(View.VISIBLE);
                mVideoZone.setVisibility(View.VISIBLE);
                mPhotoZone.setVisibility(View.GONE);
            }else{
                mToolAudioBtn.setVisibility(View.VISIBLE);
                mToolVideoBtn.setVisibility(View.GONE);
                mVideoZone.setVisibility(View.GONE);
                mPhotoZone.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadThumbFromPath(String path){
        try {
            Bitmap bitmap = BTBitmapUtils.loadFitOutBitmap(path, mThumbWidth,
                    mThumbHeight, true);
            if (bitmap != null) {
                setVideoThumbnail(bitmap);
            }
        }catch (OutOfMemoryException e){
            e.printStackTrace();
        }
    }
    private void setVideoThumbnail(Bitmap bitmap){
        if(bitmap==null){
            return;
        }
        if(mVideoThumbIv!=null)
            mVideoThumbIv.setImageBitmap(bitmap);
    }

    /**
     * Each load takes a new request tag, so mThumbTarget ignores late results from earlier
     * requests. Mode 2 loads the frame at mStartPos asynchronously; other modes read a frame
     * directly. With no capture on disk, it falls back to the last local file or to the first
     * stored remote item.
     */
    private void loadRecordVideoThumb() {
        if (mVideoRecoderFilename != null && new File(mVideoRecoderFilename).exists()) {
            mRequestTag = Request.generateRequestTag();
            if (mVideoMode == 2) {
                setVideoThumbnail(null);
                BTImageLoader.loadVideoThumbnail(this, this.mVideoRecoderFilename, mThumbWidth,
                        mThumbHeight, true,mStartPos,mThumbTarget, mRequestTag);
            } else {
                Bitmap bitmap;
                BTImageLoader.loadVideoThumbnail(this, "", mThumbWidth, mThumbHeight, true,
                        mStartPos,mThumbTarget, mRequestTag);
                if (fromBBStoryCreate||isBBStory) {
                    bitmap = BTBitmapUtils.getVideoThumbnail(mVideoRecoderFilename, 0);

                } else {
                    bitmap = BTBitmapUtils.createVideoThumbnailInPreviousFrame(mVideoRecoderFilename, mStartPos * 1000L);
                }
                if (bitmap != null) {
                    setVideoThumbnail(bitmap);
                }
            }
        }else if (mFiles != null && mFiles.size() > 0) {
            String file = mFiles.get(mFiles.size() - 1);
            if (new File(file).exists()) {
                mRequestTag = Request.generateRequestTag();
                loadThumbFromPath(file);
            } else {
                //load thumb from fileItem
                List<FileItem> fileItemList = getFileItemList();
                FileItem fileItem = null;
                if(fileItemList!=null && !fileItemList.isEmpty()){
                    fileItem = fileItemList.get(0);
                }
                loadFileItemThumbnail(fileItem);
            }
        }

    }

    /**
     * Shows the last file of mFiles, asynchronously at mStartPos in mode 2 and otherwise from a
     * frame read directly.
     */
    private void loadLastFileVideoThumb(){
        if (mFiles != null && mFiles.size() > 0) {
            mRequestTag = Request.generateRequestTag();
            if (mVideoMode == 2) {
                setVideoThumbnail(null);
                BTImageLoader.loadVideoThumbnail(this, mFiles.get(mFiles.size() - 1),
                        mThumbWidth, mThumbHeight, true,mStartPos,mThumbTarget, mRequestTag);
            } else {
                Bitmap bitmap;
                if (fromBBStoryCreate||isBBStory) {
                    bitmap = BTBitmapUtils.getVideoThumbnail(mFiles.get(mFiles.size() - 1), 0);

                } else {
                    bitmap = BTThumbnailUtils.createVideoThumbnail(mFiles.get(mFiles.size() - 1), 1);
                }
                if (bitmap != null) {
                    setVideoThumbnail(bitmap);
                }
            }
        }
    }

    /**
     * Searches the stored items from the end for the one whose local source path or remote
     * full-size URL equals the given path. Items without parsed data are parsed from gsonData on
     * the way, and the parsed data is kept on the item. No match returns null.
     */
    protected FileItem getItemPhoto(String origFilename) {
        List<FileItem> fileItemList = getFileItemList();
        if(fileItemList!=null) {
            for (int i = fileItemList.size() - 1; i >= 0; i--) {
                FileItem fileItem = fileItemList.get(i);
                String filePath = null;
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    if (fileItem.local) {
                        if (fileItem.fileData instanceof LocalFileData) {
                            filePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
                        }
                    } else {
                        if (fileItem.fileData instanceof FileData) {
                            // Index 1 of the fit-in URL pair is the full-size address that the
                            // grid uses as the remote item's path.
                            String[] tempUrl = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, mThumbWidth,mThumbHeight, true);
                            if (tempUrl != null) {
                                String fullPath = tempUrl[1];
                                filePath = fullPath;
                            }
                        }
                    }
                }
                if (filePath != null && filePath.equals(origFilename)) {
                    return fileItem;
                }
            }
        }
        return null;
    }

    /**
     * The default list is null, so edit-mode lookups find no stored item and fall back to plain
     * file paths.
     */
    protected List<FileItem> getFileItemList(){
        return null;
    }

    /**
     * New records show the last picked file. Edit and share modes show the captured or stored
     * video. Other cases leave the thumbnail alone.
     */
    private void refreshVideoState() {
        if (mActionType == 1 || (isPraiseOrWork() || isHomeworkSubmit() || mVideoSelected) && !(mIsEdit||mFromActiShare)) {
            loadLastFileVideoThumb();
        } else if ((mIsEdit||mFromActiShare)
                && (isVideoActType()|| isPraiseOrWork() || isHomeworkSubmit()|| mVideoSelected)) {
            loadRecordVideoThumb();
        }
    }

    /**
     * Reports whether the stored item's path or full-size URL is still in mFiles, compared without
     * regard to case. An item without parsed data counts as absent.
     */
    protected boolean containActiItem(FileItem fileItem) {
        if (fileItem.fileData == null)
            return false;
        String filePath = null;
        if (fileItem.local) {
            filePath = ((LocalFileData) fileItem.fileData).getSrcFilePath();
        } else {
            String tempUrl[] = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                    mThumbWidth, mThumbHeight, true);
            if (tempUrl != null) {
                filePath = tempUrl[1];
            }
        }
        if (filePath == null)
            return false;
        Iterator<String> it = mFiles.iterator();
        while (it.hasNext()) {
            String path = it.next();
            if (filePath.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Toggles the audio panel. It is blocked during state 256.
            case R.id.btn_audio:
                if (mAudioRecoder != null) {
                    int states = mAudioRecoder.getStates();
                    if (states == 256){
                        break;
                    }
                }
                if (mAudioShow) {
                    setAudioBarVisible(false);
                } else {
                    showAudioBar();
                    mExpressionShow = false;
                    mAudioShow = true;
                    mFirstTimeShow = false;
                }
                break;
            case R.id.btn_audio_control:
                handleAudioControl();
                break;
            case R.id.btn_biaoqing:
                if (mAudioRecoder != null) {
                    int states = mAudioRecoder.getStates();
                    if (states == 256){
                        break;
                    }
                }
                if (mExpressionShow) {
                    setExpressionVisible(false);
                } else {
                    showExpressionBar();
                    mExpressionShow = true;
                    mAudioShow = false;
                    mFirstTimeShow = false;
                }
                break;
            case R.id.btn_video:
                showVideoOperDialog();
                hideSoftKeyBoard(mDesEt);
                break;
            case R.id.location:
                mRationaleShown = false;
                openLocation();
                break;
            case R.id.tv_audio_del:
                confirmDeleteAudio();
                break;
        }
    }

    private void updateLocationText(boolean isLocationAdd) {
        if (mLocationTv != null) {
            String content = "";
            if (isLocationAdd) {
                // The place title is preferred and the address is used when no title exists.
                String addr = TextUtils.isEmpty(mLocationTitle) ? mAddress
                        : mLocationTitle;
                content = BTLocationUtils.getLocation(this, addr);
                mLocationAdded = true;
            } else {
                mLocationAdded = false;
            }
            mLocationTv.setText(content);
        }
    }

    private void showGpsDialog() {
        BTDialog.showCommonDialog(LitAddRecoder.this,
                R.string.str_prompt,
                R.string.err_gps_msg, R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTLocationUtils
                                .openGPSSetting(LitAddRecoder.this);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Without GPS the user is only offered the settings screen. Otherwise the picker receives the
     * current location state and answers under request code 94.
     */
    private void openLocation() {
        if (mAudioShow) {
            setAudioBarVisible(false);
        }
        if (!mLocationManager.isGpsOpened(this)) {
            showGpsDialog();
        } else {
            //跳转到选择地址
            Intent intent = new Intent(LitAddRecoder.this,
                    LocationTabActivity.class);
            intent.putExtra("photo_loc", mPhotoLatLong);
            intent.putExtra("activity_loc", mActivityLatLong);
            intent.putExtra("address", mAddress);
            intent.putExtra("title", mLocationTitle);
            intent.putExtra("distance", mLocationDistance);
            intent.putExtra("isCurrent", mIsCurrent);
            intent.putExtra("manual", mIsManual);
            startActivityForResult(intent, 94);
        }
    }

    private void refreshLocationText() {
        if (TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mLocationTitle)) {
            mLocationAdded = false;
            mLocationTv.setText("");
        } else {
            String addr = TextUtils.isEmpty(mLocationTitle) ? mAddress : mLocationTitle;
            mLocationAdded = true;
            mLocationTv.setText(BTLocationUtils.getLocation(this, addr));
        }
    }

    private void confirmDeleteAudio() {
        BTDialog.showCommonDialog(LitAddRecoder.this,
                R.string.str_prompt,
                R.string.str_add_new_dlg_message,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteAudioRecord();
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * For a local activity the recorded file is kept on disk and queued in mTempAudioFileList, so
     * deleteTempAudioFiles can decide later whether to delete it. Other records have their audio
     * deleted now. State 260 makes the next control tap start the permission check and then
     * recording.
     */
    private void deleteAudioRecord() {
        if (mAudioRecoder != null) {
            mAudioTime = 0;
            if (isLocalActivity()) {
                if (mTempAudioFileList == null) {
                    mTempAudioFileList = new ArrayList<>();
                }
                if (!TextUtils.isEmpty(mAudioRecoder.getFileName())) {
                    mTempAudioFileList.add(mAudioRecoder.getFileName());
                }
                mAudioRecoder.deleteAudioWithoutDeleteFile();
            } else {
                mAudioRecoder.deleteAudio();
            }
            mAudioRecoder.setStates(260);
            mAudioBtn.setImageResource(R.drawable.bg_addrecoder_audio_control);
            mAudioTimeTv
                    .setText(getResources().getString(R.string.str_add_new_audio_zero));
            mStartRecordTv.setVisibility(View.VISIBLE);
            mDelTv.setVisibility(View.INVISIBLE);
            mToolAudioBtn.setImageResource(R.drawable.ic_addrecoder_audio);
            mAudioSelected = false;
        }
    }

    /**
     * Each recorder state maps to one action: 256 stops recording, 257 runs the operRecord hook,
     * 258 stops playback, 259 plays, and 260 checks the microphone permission and then records or
     * requests it with code 65503.
     */
    private void handleAudioControl() {
        if (mAudioRecoder != null && mAudioBtn != null) {
            int states = mAudioRecoder.getStates();
            switch (states) {
                case 256:
                    mAudioRecoder.stopRecoder();
                    break;
                case 257:
                    operRecord();
                    break;
                case 258:
                    mAudioRecoder.stop();
                    break;
                case 259:
                    mAudioRecoder.play();
                    break;
                case 260:
                    if (permissionList == null) {
                        permissionList = new ArrayList<>();
                    } else {
                        permissionList.clear();
                    }
                    permissionList.add(audioPermission);
                    permissionList = PermissionTool.checkPermissions(LitAddRecoder.this, permissionList);
                    if (permissionList == null) {
                        startAudioRecording();
                    } else{
                        mRationaleShown = false;
                        PermissionTool.requestPermissions(this, 65503, permissionList);
                    }
                    break;
            }
        }
    }

    private void startAudioRecording() {
        mAudioRecoder.startRecoder();
        // Other music playback is paused so it is not picked up by the microphone.
        pauseMusicService();
    }

    /**
     * Showing the panel hides the keyboard but does not set mExpressionShow; callers set it.
     * Hiding always clears the flag.
     */
    private void setExpressionVisible(boolean show) {
        if (mExpression == null) {
            return;
        } else {
            if (show) {
                if (mExpression.getVisibility() == View.INVISIBLE
                        || mExpression.getVisibility() == View.GONE) {
                    hideSoftKeyBoard(mDesEt);
                    mExpression.setVisibility(View.VISIBLE);
                }
            } else {
                if (mExpression.getVisibility() == View.VISIBLE) {
                    mExpression.setVisibility(View.GONE);
                }
                mExpressionShow = false;
            }
        }
    }

    private void setAudioBarVisible(boolean show) {
        if (mAudioBar == null) {
            return;
        } else {
            if (show) {
                if (mAudioBar.getVisibility() == View.INVISIBLE
                        || mAudioBar.getVisibility() == View.GONE) {
                    hideSoftKeyBoard(mDesEt);
                    mAudioBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (mAudioBar.getVisibility() == View.VISIBLE) {
                    mAudioBar.setVisibility(View.GONE);
                }
                mAudioShow = false;
            }
        }
    }

    private boolean isAudioBarVisible() {
        return (mAudioBar != null && mAudioBar.getVisibility() == View.VISIBLE);
    }

    private void showExpressionBar() {
        setAudioBarVisible(false);
        setExpressionVisible(true);
        setFTVisible(false);
    }

    private void showAudioBar() {
        setAudioBarVisible(true);
        setExpressionVisible(false);
        setFTVisible(false);
    }

    private void showFirstTimeBar() {
        setAudioBarVisible(false);
        setExpressionVisible(false);
        setFTVisible(true);
    }

    /**
     * Offered only when a video exists. In praise, homework, baby or share screens item 0 removes
     * the video and restores the photo and audio tools, and item 1 picks a new one. In other
     * screens item 0 picks a new one.
     */
    private void showVideoOperDialog(){
        if ((mFiles != null && mFiles.size() > 0)||((mIsEdit||mFromActiShare) && !TextUtils.isEmpty(mVideoRecoderFilename))) {
            final boolean isPraise = isPraiseOrWork() || isHomeworkSubmit() || isBaby() || mFromActiShare;
            BTDialog.showListDialog(this, R.string.str_operation,
                    getResources().getStringArray(isPraise ? R.array.video_oper_praise : R.array.video_oper), true, new BTDialog.OnDlgListItemClickListener() {
                        @Override
                        public void onListItemClick(int which) {
                            if(which==0){
                                if(isPraise) {
                                    deleteCaptureTempFiles();
                                    if(mFiles!=null) {
                                        mFiles.clear();
                                    }
                                    hideClipVideoIndicator();
                                    updatePhotoZone();
                                    mVideoSelected = false;
                                    setVideoAudioState();
                                    if(clipedActIds!=null){
                                        clipedActIds.clear();
                                        clipedActIds = null;
                                    }
                                }else{
                                    if(mAddPhotoHelper!=null) {
                                        mAddPhotoHelper.selectVideoFromGallery(mCurBabyId, true, false, isBaby()||mFromActiShare);
                                    }
                                }
                            }else if(which==1){
                                if(isPraise) {
                                    if(mAddPhotoHelper!=null) {
                                        mAddPhotoHelper.selectVideoFromGallery(mCurBabyId, true, false, isBaby()||mFromActiShare);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void onExpressionItemClick(AdapterView<?> parent,
                                       View view, int position, long id) {
        if (mDesEt == null)
            return;
        int startPos = mScrollView.getCurScreen();
        String content = "";
        int beginPos;
        // The delete cell removes the smiley token that ends at the cursor when
        // Utils.checkExpression finds one, and one character otherwise. A cursor at position 1
        // drops the first character.
        if (SmileyParser.isDelete(
                position, startPos, mScrollView.getPageCount())) {
            content = (mDesEt.getText()).toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            beginPos = mDesEt.getSelectionStart();
            if (beginPos == 0)
                return;
            if (beginPos == 1) {
                content = content.substring(beginPos, content.length());
                beginPos--;
            } else if (beginPos > 1) {
                int len = Utils.checkExpression(beginPos, content);
                if (len > 0) {
                    Editable edit = mDesEt.getEditableText();
                    beginPos -= len;
                    content = edit.delete(beginPos, beginPos + len).toString();
                } else {
                    Editable edit = mDesEt.getEditableText();
                    beginPos--;
                    content = edit.delete(beginPos, beginPos + 1).toString();
                }
            }
        } else {
            // The cell index becomes a smiley with combineHash. The 1000-character limit is
            // checked against the cursor position plus the smiley length; for example, a cursor at
            // 5 and a 4-character smiley give 9, so it is inserted at 5 and the cursor ends at 9.
            beginPos = mDesEt.getSelectionStart();
            int pos = combineHash(startPos, position);
            CharSequence smiley = mSmileyParser.getText(pos);
            String s = smiley.toString();
            Map<String, String> map = new HashMap<String, String>();
            map.put("Result", s);
            Flurry.logEvent("Click Expression", map);
            int strLen = (TextUtils.isEmpty(s)) ? 0 : s.length();
            int currentLen = beginPos + strLen;
            if (currentLen >= 1000) {
                CommonUI.showTipInfo(LitAddRecoder.this,
                        R.string.str_addnew_text_count_beyond_max);
                return;
            } else {
                content = (mDesEt.getText()).toString();
                if (beginPos >= 0 && beginPos != content.length()) {
                    content = content.substring(0, beginPos) + s
                            + content.substring(beginPos, content.length());
                } else {
                    content = content + s;
                }
            }
            if (TextUtils.isEmpty(content))
                return;
            beginPos += s.length();
        }
        // The whole text is re-parsed so the inserted or remaining codes show as images.
        CharSequence smiley = mSmileyParser.addSmileySpans(this, content, false);
        if (smiley != null && !TextUtils.isEmpty(smiley.toString())) {
            try {
                mDesEt.setText(smiley);
                mDesEt.requestFocus();
                if (beginPos >= 0) {
                    mDesEt.setSelection(beginPos);
                } else {
                    mDesEt.setSelection(0);
                }
            } catch (Exception e) {
            }
        } else {
            mDesEt.setText("");
        }
    }

    protected void hideSoftKeyBoard(EditText v) {
        KeyBoardUtils.hideSoftKeyBoard(this, v);
        mKeyboardShow = false;
    }

    protected void showSoftKeyBoard(EditText v) {
        KeyBoardUtils.showSoftKeyBoard(v);
        mKeyboardShow = true;
    }

    /**
     * A touch-down on the text box opens the keyboard. A touch-down on the photo or video zone
     * closes every panel. The record, privacy, video and play controls first only close open
     * panels and consume the touch. Touches on the audio bar are always consumed. Any touch in
     * recorder state 256 is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        final int id = v.getId();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mAudioRecoder != null) {
                int states = mAudioRecoder.getStates();
                if (states == 256){
                    return true;
                }
            }
            if (id == R.id.et_des) {
                setExpressionVisible(false);
                setAudioBarVisible(false);
                setFTVisible(false);
                showSoftKeyBoard(mDesEt);
            }  else if (id == R.id.photo_zone
                    ||id ==R.id.video_zone) {
                hideAllPanels();
            } else if (id == R.id.record
                    || id == R.id.privacy
                    || id == R.id.btn_video
                    || id == R.id.iv_video_play) {
                if(isAnyPanelShown()){
                    hideAllPanels();
                    return true;
                }
            } else if (id == R.id.audio_bar) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPressKeyDown)
                return false;
            mPressKeyDown = false;
            if (mExpression != null
                    && mExpression.getVisibility() == View.VISIBLE) {
                setExpressionVisible(false);
            } else if (mAudioBar != null
                    && mAudioBar.getVisibility() == View.VISIBLE) {
                setAudioBarVisible(false);
            } else if (isFTVisible()) {
                setFTVisible(false);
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
     * Deletes only those of mFiles that sit in the capture temp folder, so gallery originals are
     * never removed.
     */
    private void deleteCaptureTempFiles(){
        if(mActionType == 1 || isPraiseOrWork() || isHomeworkSubmit() || isBaby()){
            if(mFiles!=null && mFiles.size()>0){
                String parent = Config.getCaptureTempPath();
                File temp = null;
                for(String path : mFiles){
                    if(!TextUtils.isEmpty(path)){
                        if(path.startsWith(parent)){
                            temp = new File(path);
                            temp.delete();
                            temp = null;
                        }
                    }
                }
            }
        }
    }

    protected boolean showPromptDlg() {
        return showPromptDlg(-1);
    }

    /**
     * A discard prompt is needed when there is text, picked media or audio, or when the
     * isDataChanged hook reports changes. Returns true when the dialog was shown. Confirming
     * deletes temp captures and audio, reports a cancelled share with share_result 1 when mIsSend
     * is true, and finishes.
     */
    protected boolean showPromptDlg(int titleId) {
        boolean needSave = false;
        if (!mDesEt.getText().toString().trim().equals("")) {
            needSave = true;
        }
        if (mActionType == 1) {
            if (needSave || mFiles != null && !mFiles.isEmpty()) {
                needSave = true;
            } else {
                needSave = false;
            }
        } else {
            if (!needSave) {
                if (mFiles != null && mFiles.size() > 0) {
                    needSave = true;
                }
            }
            if (!needSave) {
                if (mAudioRecoder != null && mAudioRecoder.getFileName() != null
                    && !mAudioRecoder.getFileName().equals("")) {
                    needSave = true;
                }
                if (!needSave) {
                    if (hasAudioItem()) {
                        needSave = true;
                    }
                }
            }
        }
        if (!needSave) {
            needSave = isDataChanged();
        }
        if (needSave) {
            BTDialog.showCommonDialog(LitAddRecoder.this,
                    R.string.str_prompt,
                    titleId > 0 ? titleId : R.string.str_add_new_back_prompt,
                    R.layout.bt_custom_hdialog, true,
                    R.string.str_confirm, R.string.str_cancel,
                    new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            deleteCaptureTempFiles();
                            if (mAudioRecoder != null) {
                                mAudioRecoder.release();
                                mAudioRecoder.deleteAudio();
                                mAudioRecoder = null;
                            }
                            hideSoftKeyBoard(mDesEt);
                            if (mIsSend) {
                                onBcameraResult(false,
                                        1);
                            }
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
        return needSave;
    }

    /**
     * Sets the share result code and the share_result extra returned to the caller.
     */
    protected void onBcameraResult(boolean save, int result) {
        Intent intent = new Intent();
        intent.putExtra("share_result", result);
        if (save) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
    }

    /**
     * Only one audio download runs at a time. The finish callback is moved to the UI thread
     * because onAudioDownloaded changes views.
     */
    protected void downloadAudioFile(String path, String audioPath) {
        if (mDownloadAudioThread == null) {
            DownloadFileThread.OnDownloadListener onDownloadListener = new DownloadFileThread.OnDownloadListener() {

                @Override
                public void onProgress(String url, String file, int offset, int length) {
                }

                @Override
                public void onDownload(final int err, final Bitmap bitmap, String url,
                                       final String file) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAudioDownloaded(err, file);
                        }
                    });
                }
            };
            mDownloadAudioThread = new DownloadFileThread(audioPath, path, false,
                    onDownloadListener);
            mDownloadAudioThread.start();
        }
    }

    /**
     * Results for any file other than the original audio are ignored. Success (code 0) loads the
     * file into the recorder and plays it; otherwise an error is shown when ErrorCode says the
     * code is one. The thread slot is freed in both cases.
     */
    private void onAudioDownloaded(int code, String file) {
        if (!TextUtils.isEmpty(mOriAudioFilename) && mOriAudioFilename.equals(file)) {
            if (code == 0) {
                mOriAudioFilename = file;
                mAudioRecoder.setStates(257);
                mDelTv.setVisibility(View.VISIBLE);
                mAudioRecoder.setFileName(file);
                mAudioRecoder.play();
            } else {
                if (ErrorCode.isError(code)) {
                    CommonUI.showError(this, code);
                }
            }
            mDownloadAudioThread = null;
        }
    }

    /**
     * Only remote items are loaded, through the image loader with the full-size URL as the cache
     * key. The wait dialog opened here is closed by mThumbTarget once the result with the current
     * tag arrives.
     */
    private void loadFileItemThumbnail(FileItem fileItem){
        if (fileItem != null && !fileItem.local) {
            if(fileItem.fileData==null){
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
            if(fileItem.fileData==null){
                return;
            }
            String thumbUrl = null;
            String fullUrl = null;
            String[] urls = ImageUrlUtil.getFitinImageUrl((FileData)fileItem.fileData,mThumbWidth,mThumbHeight, true);
            if (urls != null) {
                thumbUrl = urls[0];
                fullUrl = urls[1];
            }
            if (TextUtils.isEmpty(fullUrl)) {
                return;
            }
            mRequestTag = Request.generateRequestTag();
            setVideoThumbnail(null);
            showWaitDialog();
            CustomOriginalCacheInterceptor cacheInterceptor = new CustomOriginalCacheInterceptor(fullUrl);
            BitmapRequest bitmapRequest = SimpleImageLoader.with(this).load(thumbUrl);
            bitmapRequest.setRequestTag(mRequestTag);
            bitmapRequest.addCacheInterceptor(cacheInterceptor).into(mThumbTarget);

        }
    }

    /**
     * Called from onCreate after mActId, mYear and mMonth are read from the intent and before the
     * saved state is applied.
     */
    protected void initEditActivityInfo() {

    }

    protected boolean isPraiseOrWork() {
        return false;
    }

    protected boolean isVideoActType() {
        return false;
    }

    protected boolean isBaby() {
        return false;
    }

    protected boolean isLocalActivity() {
        return false;
    }

    protected boolean isLitClass() {
        return false;
    }

    /**
     * When true, getPhotoLatLong does nothing.
     */
    protected boolean isNotice() {
        return false;
    }

    /**
     * Called from the title-bar save button after mIsSaving is set.
     */
    protected void saveActivity() {

    }

    protected boolean isDataChanged() {
        return false;
    }

    protected void setFTVisible(boolean b) {

    }

    protected boolean isFTVisible() {
        return false;
    }

    protected boolean hasAudioItem() {
        return false;
    }

    protected boolean isHomeworkSubmit() {
        return false;
    }

    /**
     * Only while editing: sends the playback position through the engine's message looper under
     * the audio progress key.
     */
    protected void resetAudioProgressNotify(long progress) {
        if (mIsEdit) {
            Message msg = new Message();
            msg.obj = progress;
            BTEngine.singleton().getMessageLooper().sendMessage("key_audio_play_progress", msg);
        }

    }

    protected void addLog(String s, String s1, HashMap<String,String> map) {
        AliAnalytics.logActivityV3(getPageName(),s,s1,map);
    }

    /**
     * Turns a page and cell back into a smiley index with 31 cells per page; page 2, cell 5 gives
     * 67.
     */
    private int combineHash(int page, int position) {
        return page * 31 + position;
    }

    private void onVideoPlayClick() {
        int width = 0;
        int height = 0;
        String path = null;
        String url = null;
        boolean needDownload = false;
        int duration = 0;
        int startPos=0;
        int endPos = 0;
        // New records play the first picked file with the current trim range. Edit mode needs a
        // video activity type, and the stored item supplies the size, trim range and local path,
        // or the remote URL and cached path when the file must be downloaded.
        if (mActionType == 1
                || (isPraiseOrWork() || isHomeworkSubmit()) && !(mIsEdit)) {
            if (mFiles == null || mFiles.size() <= 0) {
                return;
            }
            path = mFiles.get(0);
            needDownload = !new File(path).exists();
            startPos = mStartPos;
            endPos = mEndPos;

        } else {
            path = mVideoRecoderFilename;
            needDownload = !new File(path).exists();
            if (!isVideoActType()) {
                return;
            }
            List<FileItem> fileItemList = getFileItemList();
            FileItem fileItem = null;
            if (fileItemList != null && !fileItemList.isEmpty()) {
                fileItem = fileItemList.get(0);
            }
            if (fileItem != null && fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }
            if (!needDownload) {
                if (fileItem != null && fileItem.fileData != null) {
                    if (fileItem.local) {
                        if (fileItem.fileData instanceof LocalFileData) {
                            LocalFileData localData = (LocalFileData) fileItem.fileData;
                            path = localData.getSrcFilePath();
                            width = localData.getWidth() != null ? localData.getWidth() : 0;
                            height = localData.getHeight() != null ? localData.getHeight() : 0;
                            startPos = localData.getVideoStartPos() != null ? localData.getVideoStartPos() : 0;
                            endPos = localData.getVideoEndPos() != null ? localData.getVideoEndPos() : 0;
                        }
                    }
                }

            } else {
                if (fileItem != null) {
                    if (fileItem.fileData == null) {
                        return;
                    }
                    if (fileItem.local) {
                        if (fileItem.fileData instanceof LocalFileData) {
                            LocalFileData localData = (LocalFileData) fileItem.fileData;
                            path = localData.getSrcFilePath();
                            needDownload = !new File(path).exists();
                            width = localData.getWidth() != null ? localData.getWidth() : 0;
                            height = localData.getHeight() != null ? localData.getHeight() : 0;
                            startPos = localData.getVideoStartPos() != null ? localData.getVideoStartPos() : 0;
                            endPos = localData.getVideoEndPos() != null ? localData.getVideoEndPos() : 0;
                        }
                    } else {
                        if (fileItem.fileData instanceof FileData) {
                            FileData fileData = (FileData) fileItem.fileData;
                            duration = fileData.getDuration() != null ? fileData.getDuration() : 0;
                            width = fileData.getWidth() != null ? fileData.getWidth() : 0;
                            height = fileData.getHeight() != null ? fileData.getHeight() : 0;
                            String[] fileUrls = ImageUrlUtil.getFileUrl(fileData);
                            if (fileUrls != null) {
                                path = fileUrls[1];
                                url = fileUrls[0];
                                needDownload = !new File(path).exists();
                            }
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(url)) {
            return;
        }
        // On mobile data a download plays at once with a toast when the settings allow it, and
        // asks for confirmation otherwise.
        if (needDownload && BTNetWorkUtils.isMobileNetwork(this)) {
            if (BTEngine.singleton().getCommonMgr().isAllowPlayVideoIn4G()) {
                playVideo(path, url, width, height, duration, startPos, endPos, false);
                CommonUI.showTipInfo(this, R.string.str_play_video_in_not_wifi_toast);
            } else {
                final String tmpPath = path;
                final String tmpUrl = url;
                final int tmpWidth = width;
                final int tmpHeight = height;
                final int tmpDuration = duration;
                final int tmpStartPos = startPos;
                final int tmpEndPos = endPos;
                Utils.showPlayVideoNotInWifiDlg(this, new Utils.OnCheckVideoPlayListener() {
                    @Override
                    public void goPlayVideo() {
                        playVideo(tmpPath, tmpUrl, tmpWidth, tmpHeight, tmpDuration, tmpStartPos, tmpEndPos, false);
                    }
                });
            }
        } else {
            playVideo(path, url, width, height, duration, startPos, endPos, !needDownload);
        }
    }

    private void playVideo(String path, String url, int width, int height, int duration, int startPos, int endPos, boolean isLocal) {
        // Devices for which Utils.isCantPlayVideo is true get the system viewer for the local file
        // or URL instead of the built-in player.
        if (Utils.isCantPlayVideo(Build.MODEL) && !TextUtils.isEmpty(path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mimeType = null;
            Uri uri = null;
            if (new File(path).exists()) {
                uri = Uri.fromFile(new File(path));
                mimeType = BTFileUtils.getMimeType(path);
            } else {
                if (TextUtils.isEmpty(url)) {
                    return;
                } else {
                    uri = Uri.parse(url);
                    mimeType = BTFileUtils.getMimeType(url);
                }
            }
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        // A missing duration or size is read by briefly opening a MediaPlayer on the path or URL.
        if (duration <= 0 || width <= 0 || height <= 0) {
            if (!TextUtils.isEmpty(path)) {
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(path));
                if (player != null) {
                    if (duration <= 0) {
                        duration = player.getDuration();
                    }
                    if (width <= 0) {
                        width = player.getVideoWidth();
                    }
                    if (height <= 0) {
                        height = player.getVideoHeight();
                    }
                    player.release();
                    player = null;
                }

            } else if (!TextUtils.isEmpty(url)) {
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(url));
                if (player != null) {
                    if (duration <= 0) {
                        duration = player.getDuration();
                    }
                    if (width <= 0) {
                        width = player.getVideoWidth();
                    }
                    if (height <= 0) {
                        height = player.getVideoHeight();
                    }
                    player.release();
                    player = null;
                }
            }
        }
        Intent intent = new Intent(this, VideoActivity.class);
        Uri uri = null;
        String mimeType = null;
        if (isLocal) {
            uri = Uri.fromFile(new File(path));
            mimeType = BTFileUtils.getMimeType(path);
        } else {
            if (TextUtils.isEmpty(url)) {
                return;
            } else {
                uri = Uri.parse(url);
                mimeType = BTFileUtils.getMimeType(url);
            }
        }
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("local_file", path);
        intent.putExtra("video_url", url);
        intent.putExtra("download_file", true);
        intent.putExtra("duration", duration);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("view_video_only", fromBBStoryCreate);
        intent.putExtra("from_home_work_edit", mFromHomeWork);
        intent.putExtra("video_start_pos",startPos);
        intent.putExtra("video_end_pos",endPos);
        try {
            // Started with request code 135; its result is turned into a capture by
            // onActivityResult.
            startActivityForResult(intent, 135);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected boolean toClip() {
        return false;
    }

    protected boolean qualityShow() {
        return false;
    }

    protected void onBack() {
    }


    /**
     * Tapping add first closes the audio bar (unless recording) or any open panel. Praise and
     * homework screens then pick more photos when media or audio exists, and otherwise offer photo
     * or video. Class screens and action type 2 pick photos only, and the rest pick photos or
     * videos.
     */
    @Override
    public void onAdd() {
        if (isAudioBarVisible()){
            if (mAudioRecoder == null || mAudioRecoder.getStates() != 256){
                setAudioBarVisible(false);
            }
            return;
        }

        if(isAnyPanelShown()){
            hideAllPanels();
            return;
        }

        if (isPraiseOrWork() || isHomeworkSubmit()) {
            if ((mFiles != null && mFiles.size() > 0) || mAudioSelected) {
                pickMedia(true,false);
            } else {
                showImportMediaDialog();
            }
        } else {
            if (isLitClass()
                    || mActionType == 2) {
                pickMedia(true,false);
            } else {
                pickMedia(true,true);
            }
        }
        hideSoftKeyBoard(mDesEt);
    }

    private void showImportMediaDialog() {
        BTDialog.showListDialog(this, R.string.str_operation,
                getResources().getStringArray(R.array.import_media_5), true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        if (which == 0) {
                            pickMedia(true,false);
                        } else if (which == 1) {
                            if (mAddPhotoHelper != null) {
                                mAddPhotoHelper.selectVideoFromGallery(0, false, false, isBaby());
                            }
                        }
                    }
                });
    }

    /**
     * The photo picker is offered the room left under 20; for example, 7 files leave 13. The
     * gallery record notes the target: type 2 with the class id for class screens, and type 1 with
     * the baby id for baby or share screens.
     */
    private void pickMedia(boolean importPhoto,boolean importVideo){
        if (mAddPhotoHelper == null) {
            return;
        }
        int count = 20;
        if (mFiles != null) {
            count -= mFiles.size();
        }
        if(importPhoto && importVideo){
            // A mixed import becomes photo-only once any media or audio is attached.
            if ((mFiles != null && mFiles.size() > 0) || mAudioSelected) {
                mAddPhotoHelper.selectPhotoFromGallery(count,
                        true, mCurBabyId, true, false, false,mTmpQualityType,qualityShow(),isBaby()||mFromActiShare);
            } else {
                mAddPhotoHelper.importMediaFromGallery(20, mCurBabyId, true, true, qualityShow(), true);
            }
        }else if(importPhoto){
            mAddPhotoHelper.selectPhotoFromGallery(count,
                    true, mCurBabyId, true, false, false,mTmpQualityType,qualityShow(),isBaby()||mFromActiShare);
        }
        if (isLitClass()||isBaby()||mFromActiShare) {
            LocalGalleryRecord.enter=true;
            if(isLitClass()){
                LocalGalleryRecord.id=mCurCid;
                LocalGalleryRecord.type= 2;
            }else if(isBaby()||mFromActiShare){
                LocalGalleryRecord.id=mCurBabyId;
                LocalGalleryRecord.type= 1;
            }
        }
    }

    /**
     * Returns true to stop the grid handling the touch while in recorder state 256 or while a
     * panel is open; in the panel case it also closes the panels.
     */
    @Override
    public boolean onAddTouch() {
        if (mAudioRecoder != null) {
            int states = mAudioRecoder.getStates();
            if (states == 256){
                return true;
            }
        }
        if (isAnyPanelShown()) {
            hideAllPanels();
            return true;
        }
        return false;
    }

    /**
     * With a panel open, the tap only closes it, unless in recorder state 256. Otherwise the
     * viewer opens at the tapped position with both lists, and its result comes back as request
     * code 40.
     */
    @Override
    public void onThumbClick(int pos) {
        if (isAnyPanelShown()) {
            if (mAudioRecoder != null) {
                int states = mAudioRecoder.getStates();
                if (states == 256){
                    return;
                }
            }
            hideAllPanels();
        } else {
            if (mFiles != null && mFiles.size() > 0) {
                Intent tag = new Intent(this, DeleteLargeViewActivity.class);
                if(isBaby()){
                    tag.putExtra("bid",mCurBabyId);
                }
                tag.putExtra("selected_quality_type", mTmpQualityType);
                tag.putExtra("quality_chooice_show", qualityShow());
                tag.putExtra("view_local_file", true);
                tag.putExtra("position", pos);
                tag.putExtra("from_timeline", true);
                tag.putStringArrayListExtra("filename", mFiles);
                tag.putStringArrayListExtra("gson_list", mGsonList);
                startActivityForResult(tag, 40);
                if (focusView != null) {
                    focusView.requestFocus();
                }
            }
        }
    }

    @Override
    public void onThumbSpread() {
        addLog("Click_Spread",null,null);
    }

    /**
     * A long press while the keyboard is up only hides the keyboard and returns true.
     */
    @Override
    public boolean onThumbLongClick() {
        if (mKeyboardShow) {
            hideSoftKeyBoard(mDesEt);
            return true;
        } else {
            return false;
        }
    }

    private boolean isAnyPanelShown(){
        return mExpressionShow||mAudioShow||mFirstTimeShow||mKeyboardShow;
    }

    private void hideAllPanels(){
        setExpressionVisible(false);
        setAudioBarVisible(false);
        setFTVisible(false);
        hideSoftKeyBoard(mDesEt);
    }

    /**
     * Releases and deletes the audio and removes a temp capture that is not the original. It then
     * returns act_deleted with the intent's activity id.
     */
    protected void deleteOk() {
        if (mAudioRecoder != null) {
            mAudioRecoder.release();
            mAudioRecoder.deleteAudio();
            mAudioRecoder = null;
        }
        hideSoftKeyBoard(mDesEt);
        if (!TextUtils.isEmpty(mVideoRecoderFilename) && !mVideoRecoderFilename.equals(mOriVideoFilename)
                && mVideoRecoderFilename.startsWith(Config.getCaptureTempPath())) {
            new File(mVideoRecoderFilename).delete();
            mVideoRecoderFilename = null;
        }
        Intent intent = new Intent();
        intent.putExtra("act_deleted", true);
        intent.putExtra("actId", getIntent().getLongExtra("actId", 0L));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Moves one item in both lists; for example, from 0 to 2 turns [a, b, c] into [b, c, a]. An
     * index out of range is caught and printed.
     */
    @Override
    public void onExchange(int from, int to) {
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
    }

    @Override
    public void onDragging() {
        hideDragIndicator();
    }

    /**
     * Comparing the JSON of the two lists detects any change in order or content. It returns false
     * when either list is null.
     */
    protected boolean swapped() {
        if (mCopyedFiles != null && mFiles != null) {
            Gson gson = GsonUtil.createGson();
            return !TextUtils.equals(gson.toJson(mCopyedFiles), gson.toJson(mFiles));
        }
        return false;
    }

    private Thread mLoadThread;
    private BTWaittingDialog mWaitDialog;
    protected ArrayList<Long> clipedActIds;
    protected ArrayList<String> mGsonList;
    protected boolean mFromTimelineCamera;
    protected int mVideoMode;
    protected boolean mFirstLocation;
    protected String mAddress;
    protected Utils.LatLong mPhotoLatLong;
    protected Utils.LatLong mActivityLatLong;
    protected String mLocationDistance;
    protected ImageView mVideoThumbIv;
    protected double mLatitude;
    protected View mVideoZone;
    protected String mLocationTitle;
    protected int mStartPos;
    protected int mScrollPos;
    protected int mEndPos;
    protected ImageView mVideoPlayIv;
    protected BTLocationMgr mLocationManager;
    private int mRequestTag;
    protected String mDes;
    protected DragScrollView mScrollParent;
    protected NewActDragRecyclerView mPhotoZone;
    /**
     * Written by the UI thread when the wait dialog is cancelled and read by the loader thread;
     * volatile makes the write visible across threads.
     */
    private volatile boolean mLoadAborted = false;
    protected double mLongitude;
    protected View mLocationView;
    protected AddPhotoHelper mAddPhotoHelper;
    private boolean mRationaleShown = false;
    protected TextView mPrivacyTv;
    protected TextView mRecordTimeTv;
    protected View mExpression;
    /**
     * Audio files waiting for deleteTempAudioFiles, filled by deleteAudioRecord for local
     * activities.
     */
    protected List<String> mTempAudioFileList;
    protected ScrollLayout mScrollView;
    protected View mAudioBar;
    /**
     * -1 means no trim bar position; the clip editor gets these values unchanged.
     */
    protected int mLeftTrimBarLeft = -1;
    protected int mRightTrimBarLeft = -1;
    protected int mOriLeftTrimBarLeft = -1;
    protected int mOriRightTrimBarLeft = -1;
    protected TextView mAudioTimeTv;
    protected TextView mStartRecordTv;
    protected ImageButton mAudioBtn;
    protected View focusView;
    protected TextView mDelTv;
    protected ImageButton mToolVideoBtn;
    protected ImageButton mToolAudioBtn;
    protected View mDeleteView;
    protected AudioRecorder mAudioRecoder;
    private SimpleITarget<Bitmap> mThumbTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int tag) {
            onLoaded(bitmap, tag);
        }
        // Only the result for the latest request tag is shown and closes the wait dialog; results
        // from replaced requests are dropped.
        public void onLoaded(Bitmap b, int tag) {
            if(mRequestTag == tag) {
                hideWaitDialog();
                setVideoThumbnail(b);
            }
        }
    };

    @Override
    public void onEditVideo(String videoPath, int width, int height, long time, int videoMode, String frameUri) {
    }

    @Override
    public void onRegisterMessageReceiver() {
    }

    protected void operRecord() {
    }

    protected void setTitle(TitleBar titleBar) {
    }

    /**
     * In screens where toClip() is true, tapping the video opens the clip editor (result 204) with
     * the current trim state and dismisses the clip tip. Otherwise the video plays.
     */
    protected View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toClip()) {
                String path = null;
                if (mIsEdit || mFromActiShare) {
                    path = mVideoRecoderFilename;
                } else {
                    if (mFiles != null && !mFiles.isEmpty()) {
                        path = mFiles.get(0);
                    }
                }
                if (!TextUtils.isEmpty(path) && mAddPhotoHelper != null) {
                    mAddPhotoHelper.clipVideo(path, mVideoWidth, mVideoHeight, mStartPos, mEndPos, mLeftTrimBarLeft, mRightTrimBarLeft, mScrollPos, !fromBBStoryCreate);
                }
                hideClipVideoIndicator();
            } else {
                onVideoPlayClick();
            }
        }
    };


}
