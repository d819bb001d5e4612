/*
 * Plays one video full screen and lets the user share, favorite, delete, save, edit or open the
 * original of the timeline record that holds it. onCreate reads the launch extras, looks up the
 * record through the class manager or the activity manager (fromLitClass picks which), wraps it in
 * a list item whose first file item stands for the video, and builds the player. Later actions
 * read that item through getFileItem, and message receivers or edit results rebuild it when the
 * record changes. waitingForUpdate links an edit to the update message that follows it and decides
 * whether that message refreshes the item or closes the screen.
 */
package com.dw.btime.media;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AddShareRecorder;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SlideOutHelper;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.FirstTimeData;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.base.BaseObject;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.BTUriUtils;
import com.dw.btime.parentassist.ParentAstBabyList;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.SlideOutLayout;
import com.dw.btime.view.VideoActionBar;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoActivity extends BaseActivity implements
        AddPhotoHelper.OnHelperResultListener,
        BaseVideoPlayer.OnVideoPlayErrorListener, ControllerOverlay.OnActionListener,
        SlideOutLayout.OnDragListener, SlideOutLayout.OnSlideOutListener,
        VideoActionBar.OnVideoActionBarClickListener {
    /**
     * Created in onCreate and released in onDestroy. It runs the edit, rollback and original-file
     * flows and reports back through the OnHelperResultListener callbacks below, such as
     * onEditVideo.
     */
    private AddPhotoHelper photoHelper;
    /**
     * Built once in onCreate, as the Lollipop or the older player depending on API level.
     * Lifecycle, key and state-saving calls are forwarded to it, so every lifecycle method relies
     * on onCreate having set it.
     */
    private BaseVideoPlayer videoPlayer;
    private View rootView;
    /**
     * Built lazily on the first onMore call and reused after that, so its allowEdit flag is fixed
     * when it is first created.
     */
    private VideoActionBar actionBar;
    /**
     * actId can be replaced at runtime by the update and new-record message handlers when a
     * message matches this baby or class.
     */
    private long babyId, actId;
    /**
     * Cached lookup of the baby record. It stays null when the manager cannot find it, and onMore
     * retries the lookup each time it runs.
     */
    private Activity activity;
    /**
     * fromLitClass chooses between the class branch and the baby branch in nearly every method.
     * fromHomeWork only diverts onMore to the save dialog.
     */
    private boolean fromHomeWork, fromLitClass;
    private long litClassId;
    /**
     * Cached class record, looked up from litClassId and actId the same way as the baby record.
     */
    private com.bravero.webser.litclass.api.Activity litActivity;
    /**
     * Length from the launch extras, handed unchanged to the player constructor.
     */
    private long fileLength;
    /**
     * Registered in onStart and unregistered in onStop. Because it is built with the handler
     * below, its onChange runs on the main thread.
     */
    private ContentObserver rotationObserver;
    // Finishes the activity when message 1 arrives
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onVideoPlayError posts message 1 with a one second delay, so the error tip stays
            // visible before the screen closes. Any other message goes to the default handling.
            if (msg.what == 1) {
                finish();
                return;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * localFile changes after an edit. originalLocalFile keeps the launch value, so onBack can
     * tell whether an edit produced a new file.
     */
    private String videoUrl, localFile, originalLocalFile;
    /**
     * When true, the player gets false for the flag passed in its place and onCompletion closes
     * the screen.
     */
    private boolean finishOnCompletion;
    /**
     * Filled by onEditVideo only when there is no backing record, then returned to the caller by
     * onBack.
     */
    private int videoWidth, videoHeight;
    private long fileDate;
    /**
     * Starts from the "duration" extra and is overwritten by onEditVideo on the no-record path.
     */
    private int duration;
    /**
     * Upper bounds used by getFitinUrl when it asks for a share image sized to the video's aspect.
     */
    private int maxWidth = 720;
    private int maxHeight = 1280;
    /**
     * Set in onDestroy. Several message listeners check it so they skip work after the screen is
     * gone.
     */
    private boolean destroyed = false;
    private float dragOffset = 0;
    /**
     * Only one of litActiItem and actiItem is used, chosen by fromLitClass. getFileItem reads the
     * first file item of whichever one applies.
     */
    private LitActivityItem litActiItem;
    private ActiListItem actiItem;
    private TextView editTextView;
    private SlideOutLayout slideOutLayout;
    /**
     * The view reported by onDrag. slideOutAnimated animates it away, or finishes at once when it
     * is null.
     */
    private View dragView;
    /**
     * True while an edit is expected to produce an update message. The update handlers use it to
     * choose between refreshing the item and closing, and clear it afterwards.
     */
    private boolean waitingForUpdate = false;
    /**
     * Set in onCreate and cleared in onDestroy. Its only effect is setting waitingForUpdate.
     */
    private BCameraReceiver cameraReceiver;
    /**
     * On the baby branch this makes isActivityMissing return true even when both ids are present.
     */
    private boolean fromHomeWorkEdit = false;
    private boolean editFlag = false;
    private CheckBox errorPromptCheckBox;
    /**
     * When true, a slide-out finishes at once without the drag animation and posts a slide-out
     * message to the engine's looper.
     */
    private boolean needAlphaOut = false;
    /**
     * Together with the allow_delete extra, this enables the player's delete button. onDelete also
     * uses it to add the "delete" extra to its result.
     */
    private boolean fromNewAct = false;
    /**
     * topInset and notchFit are computed in onAttachedToWindow and used in onConfigurationChanged
     * to pad the content in portrait.
     */
    private int topInset;
    private boolean notchFit = false;
    /**
     * Set on back key down and consumed on key up, so a back release acts only when the matching
     * press was seen here.
     */
    private boolean backPressed = false;

    /**
     * Limits the error prompt to one showing per screen instance, even if the player reports
     * several errors.
     */
    private boolean errorDialogShown = false;

    /**
     * Runs before every other method here: it sets up the helper, the player and the observers
     * that the lifecycle, key and action callbacks rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 26 and 27 the window is made opaque before super.onCreate. onDrag makes it
        // translucent again, and onRecover reverses that.
        if (isAndroidO()) {
            BTScreenUtils.convertFromTranslucent(this);
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.photo_gallery_fade_in, R.anim.photo_gallery_fade_out2);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        photoHelper = new AddPhotoHelper();
        photoHelper.initHelper(this, false, this);

        pauseMusicService();
        destroyed = false;
        // Paired with releaseWbShareHandler in onDestroy.
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);

        setContentView(R.layout.video_view);
        rootView = findViewById(R.id.root);
        Uri videoUri = null;
        boolean needDownload = false;
        boolean canDelete = false;
        int width = 0;
        int height = 0;
        boolean viewOriVideo = false;
        boolean fromInfoStream = false;
        boolean fromEvent = false;
        boolean fromIm = false;
        boolean viewVideoOnly = false;
        Intent intent = getIntent();
        // Every missing extra falls back to false, 0 or null, so a bare intent gives a screen with
        // no record and a null uri.
        if (intent != null) {
            fromNewAct = intent.getBooleanExtra("from_new_act", false);
            needAlphaOut = intent.getBooleanExtra("need_alpha_out", false);
            fromHomeWorkEdit = intent.getBooleanExtra("from_home_work_edit", false);
            fromHomeWork = intent.getBooleanExtra("from_home_work", false);
            fromLitClass = intent.getBooleanExtra("from_lit_class", false);
            litClassId = intent.getLongExtra("lit_class_id", 0L);
            finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);
            localFile = intent.getStringExtra("local_file");
            videoUrl = intent.getStringExtra("video_url");
            needDownload = intent.getBooleanExtra("download_file", false);
            fileLength = intent.getLongExtra("file_length", 0);
            actId = intent.getLongExtra("actId", 0);
            babyId = intent.getLongExtra("bid", 0);
            viewOriVideo = intent.getBooleanExtra("view_ori_video", false);
            fromEvent = intent.getBooleanExtra("from_event", false);
            fromIm = intent.getBooleanExtra("from_im", false);
            duration = intent.getIntExtra("duration", 0);
            fromInfoStream = intent.getBooleanExtra("from_community", false);
            canDelete = intent.getBooleanExtra("allow_delete", false);
            viewVideoOnly = intent.getBooleanExtra("view_video_only", false);

            width = intent.getIntExtra("width", 0);
            height = intent.getIntExtra("height", 0);
            videoUri = intent.getData();
        }
        // On a new instance both cached records are null here, so the lookup always runs. When the
        // record, or the baby on the other branch, is not found, the build methods return null and
        // getFileItem later returns null.
        if (fromLitClass) {
            if (litActivity == null) {
                litActivity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
            }
            litActiItem = buildLitActiItem(litActivity);
        } else {
            if (activity == null) {
                activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
            }
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            actiItem = buildActiItem(activity, baby);
        }
        // Must be taken before any edit, because onBack compares the current localFile with this
        // snapshot.
        originalLocalFile = localFile;

        // The Url entry is added only when the intent carries data, so the map holds one or two
        // entries.
        HashMap<String, String> params = new HashMap<>(2);
        if (videoUri != null) {
            params.put("Url", videoUri.toString());
        }
        // The state is "1" only when the original local file does not exist and the uri is not a
        // file uri. Otherwise it is "0".
        if (!FileUtils.isFileExist(originalLocalFile) && !BTUriUtils.isFileUri(videoUri)) {
            params.put("State", "1");//video未下载
        } else {
            params.put("State", "0");//video下载
        }
        //视频播放
        AliAnalytics.logEventV3("EventV3", "Video_Play", "BTAnalitics_Video_Play", null, params);

        editTextView = findViewById(R.id.tv_edit);
        slideOutLayout = findViewById(R.id.video_content);
        slideOutLayout.setCanSlide(true);
        slideOutLayout.setListener(this);
        slideOutLayout.setDragListener(this);
        // Both branches pass the same arguments. Each anonymous subclass closes the screen on
        // completion only when finishOnCompletion was requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoPlayer = new LollipopVideoPlayer(
                    rootView,
                    this,
                    videoUri,
                    savedInstanceState,
                    !finishOnCompletion,
                    localFile,
                    needDownload,
                    fileLength, width, height, editTextView, this) {
                @Override
                public void onCompletion() {
                    if (finishOnCompletion) {
                        finish();
                    }
                }
            };
        } else {
            videoPlayer = new VideoPlayer(
                    rootView,
                    this,
                    videoUri,
                    savedInstanceState,
                    !finishOnCompletion,
                    localFile,
                    needDownload,
                    fileLength, width, height, editTextView, this) {
                @Override
                public void onCompletion() {
                    if (finishOnCompletion) {
                        finish();
                    }
                }
            };
        }
        // The orientation extra is applied only when it differs from the current request, so an
        // unchanged value triggers no new request.
        if (intent != null && intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
            int orientation = intent.getIntExtra(
                    MediaStore.EXTRA_SCREEN_ORIENTATION,
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }
        }
        videoPlayer.setVideoPlayErrorListener(this);

        // On API 26 and 27 rotation is treated as enabled whatever the system setting says.
        // Whenever it is enabled, the orientation request is reset to unspecified so the sensor
        // can rotate the screen again after onRotate pinned it.
        rotationObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                boolean enabled = isAutoRotateOn();
                if (isAndroidO()) {
                    enabled = true;
                }
                videoPlayer.autoRotation(enabled);
                if (enabled) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                Log.d("VideoActivity", "rotate " + (enabled? "on" : "off"));
            }
        };

        // The delete button is allowed only for community or new-record launches, and even then
        // only when allow_delete is true. Every other launch hides it.
        if ((fromInfoStream || fromNewAct)) {
            videoPlayer.allowDelete(canDelete);
        } else {
            videoPlayer.allowDelete(false);
        }
        editTextView.setVisibility(View.GONE);
        editFlag = false;
        // Both branches hide the more button. It stays visible only when the original video is not
        // being viewed, a record exists, and none of the event, IM, community or view-only flags
        // is set.
        if (viewOriVideo) {
            videoPlayer.setMoreBtnVisible(false);
        } else if (isActivityMissing() || fromEvent || fromIm || fromInfoStream || viewVideoOnly) {
            videoPlayer.setMoreBtnVisible(false);
        }
        registerCameraReceiver();
        // Shows a tip only. Playback setup has already finished and goes ahead without a network.
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_network);
        }
    }

    /**
     * True only for API 26 and 27, the two levels that get the translucency and rotation special
     * cases.
     */
    private boolean isAndroidO() {
        return android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 ;
    }

    @SuppressLint({"NewApi"})
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the larger of the status bar height and the notch height. For example, a 24 px
        // status bar with a 32 px notch gives 32.
        topInset = BTScreenUtils.getStatusBarHeight(this, true);
        int notchHeight = BTScreenUtils.getNotchHeight(this);
        if (notchHeight >= topInset) {
            topInset = notchHeight;
        }
        // Its result decides whether onConfigurationChanged adds and removes top padding when the
        // orientation changes.
        notchFit = BTStatusBarUtil.fitNotchScreen(this, true);
    }

    /**
     * On the class branch a record is missing when actId or litClassId is 0. On the baby branch,
     * home-work-edit launches always count as missing, and otherwise a 0 actId or babyId does.
     * onCreate, onBack and onEditVideo use this to pick their paths.
     */
    private boolean isActivityMissing() {
        if (fromLitClass) {
            return actId == 0 || litClassId == 0;
        } else {
            if (fromHomeWorkEdit) {
                return true;
            }
            return actId == 0 || babyId == 0;
        }
    }

    @Override
    public void onStart() {
        // Asks for transient audio focus before the screen starts. It is abandoned in onStop, and
        // the null listener means focus changes are not reported back.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();

        // Registers for later changes and then applies the current setting right away, since the
        // observer fires only on changes made after registration.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false, rotationObserver);
        boolean enabled = isAutoRotateOn();
        if (isAndroidO()) {
            enabled = true;
            // On API 26 and 27 every start also clears any orientation pinned earlier by onRotate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        videoPlayer.autoRotation(enabled);
    }

    @Override
    public void onStop() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(null);
        super.onStop();

        getContentResolver().unregisterContentObserver(rotationObserver);
    }

    @Override
    public void onPause() {
        // The player pauses before super.onPause, and onResume resumes it before super.onResume.
        videoPlayer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoPlayer.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The player's state is written after super's into the same bundle. onCreate later passes
        // that bundle to the player constructor.
        videoPlayer.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
        if (photoHelper != null) {
            photoHelper.unInitHelper();
        }
        // The destroyed flag is set only after the player is torn down. Listeners that check it
        // stop acting from here on.
        videoPlayer.onDestroy();
        super.onDestroy();
        destroyed = true;
        unregisterCameraReceiver();
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Marks a pending back press; keys the player does not consume are passed on to the default handling.
     */
    private boolean onBackKeyDown(int keyCode,KeyEvent event){
        // Only KEYCODE_BACK is tracked. The default handling still runs for it, and its result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private boolean onBackKeyUp(int keyCode,KeyEvent event){
        // onBack runs only when the matching down event set backPressed. The flag is cleared
        // first, so one press triggers onBack once.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player gets the first chance at every key. Back tracking runs only when the player
        // does not consume the event, and the same order is used on key up.
        return videoPlayer.onKeyDown(keyCode, event) || onBackKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return videoPlayer.onKeyUp(keyCode, event) || onBackKeyUp(keyCode, event);
    }

    @Override
    public void onBack() {
        // A result is returned only when there is no backing record and an edit replaced the file.
        // For example, launched with local_file "a", then onEditVideo with "b", gives RESULT_OK
        // carrying filename "b" and the stored size, date and duration. Otherwise no result is set
        // here.
        if (isActivityMissing() && !TextUtils.isEmpty(localFile) && !localFile.equals(originalLocalFile)) {
            Intent intent = new Intent();
            intent.putExtra("filename", localFile);
            intent.putExtra("filedate", fileDate);
            intent.putExtra("width", videoWidth);
            intent.putExtra("height", videoHeight);
            intent.putExtra("duration", duration);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private boolean isAutoRotateOn() {
        int rotate = 0;
        // A missing setting leaves rotate at 0, so auto rotation counts as off. Only the value 1
        // counts as on.
        try {
            rotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (rotate == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onRotate() {
        // Ignored on API 26 and 27, where rotation is always left to the sensor. Elsewhere a
        // landscape request becomes portrait, and any other request, including unspecified,
        // becomes landscape.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onVideoPlayError(final int what, final int extra) {
        // The player may report errors off the main thread, so the dialog and tips are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MEDIA_ERROR_UNKNOWN with a network shows the prompt, which leaves the screen
                // open. With no network, or any other error, a tip is shown and message 1 closes
                // the screen one second later.
                if (BTNetWorkUtils.networkIsAvailable(VideoActivity.this) && what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    showVideoErrorPrompt();
                } else  if(!BTNetWorkUtils.networkIsAvailable(VideoActivity.this)) {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.err_network);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }else {
                    CommonUI.showTipInfo(VideoActivity.this, R.string.err_unknown);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        });
    }

    private void showVideoErrorPrompt(){
        // Set before the config check, so a second error shows nothing even when the first one
        // went straight to the external app.
        if(errorDialogShown)
            return;
        errorDialogShown = true;
        final Config config = BTEngine.singleton().getConfig();
        boolean shounldPromptWhenVideoError = config.isPromptInVideoError();
        if (shounldPromptWhenVideoError) {
            View view = LayoutInflater.from(this).inflate(R.layout.custom_video_play_error_dialog, null);

            errorPromptCheckBox = (CheckBox) view.findViewById(R.id.cb_isShow);
            errorPromptCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box turns the config flag off, so later errors skip the dialog
                    // and open the external app at once. Unchecking turns it back on.
                    config.setPromptInVideoError(!isChecked);
                }
            });
            // Confirming opens the external app. Cancelling leaves the player screen open with
            // nothing scheduled.
            BTDialog.showCommonDialog(VideoActivity.this, R.string.str_prompt, 0, view, false, R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    openWithExternalApp();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }else{
            openWithExternalApp();
        }
    }
    private void openWithExternalApp(){
        // Tries the local file first and falls back to the url. When neither string is set,
        // nothing happens.
        if (!TextUtils.isEmpty(localFile) || !TextUtils.isEmpty(videoUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = null;
            // new File(null) throws, so a null localFile leaves file null and control falls
            // through to the url branch.
            try {
                file = new File(localFile);
            } catch (Exception e) {
            }
            String mineType;
            Uri uri;
            if (file != null && file.exists()) {
                uri = Uri.fromFile(new File(localFile));
                mineType = BTFileUtils.getMimeType(localFile);
            } else if (!TextUtils.isEmpty(videoUrl)) {
                uri = Uri.parse(videoUrl);
                mineType = BTFileUtils.getMimeType(videoUrl);
            } else {
                return;
            }
            intent.setDataAndType(uri, mineType);
            // The viewer is started in a new task. After it starts, the two Utils flags are set
            // and this screen finishes. If no app can take the intent, the exception is logged and
            // the screen stays open.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                Utils.setNeedShowGesture(false);
                Utils.setNeedAdScreenLaunch(true);
                finish();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMore() {
        BaseObject obj;
        String data = null;
        boolean hasDelete, hasFavor;
        if (fromLitClass) {
            if (fromHomeWork) {
                showSaveDialog();
                return;
            }
            // Retried on every call, since the record may have been missing in onCreate or
            // replaced by a later update.
            if (litActivity == null) {
                litActivity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
            }
            obj = litActivity;
            hasDelete = isAllowActivityDel(litActivity);
            hasFavor = isAllowActivityFavor(litActivity);
            ActivityItem item = null;
            if (obj != null) {
                // The data string of the first item of type 1 feeds FileDataUtils.createFileData.
                // When there is no record or no such item, data stays null.
                item = Utils.getLitActiItem(litActivity.getItemList(), 1);
            }
            if (item != null) {
                data = item.getData();
            }
        } else {
            if (activity == null) {
                activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
            }
            obj = activity;
            hasDelete = isAllowActivityDel(activity);
            hasFavor = isAllowActivityFavor(activity);
            com.dw.btime.dto.activity.ActivityItem item = null;
            if (obj != null) {
                item = Utils.getActiItem(activity.getItemList(), 1);
            }
            if (item != null) {
                data = item.getData();
            }
        }
        FileData fileData = FileDataUtils.createFileData(data);
        if (actionBar == null) {
            boolean allowEdit = false;
            // allowEdit is decided once, when the bar is first built. On the class branch it is
            // true when the record cannot be found or has no item of type 7.
            if (fromLitClass) {
                com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                if (activity == null || Utils.getLitActiItem(activity.getItemList(), 7) == null) {
                    allowEdit = true;
                }
            } else {
                BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                int right = Utils.getBabyRight(baby);
                // On the baby branch, a right value of 0 or 1 from Utils.getBabyRight allows
                // editing. Any other value keeps it false.
                if (right == 1 || right == 0) {
                    allowEdit = true;
                }
            }
            actionBar = new VideoActionBar(this, rootView, allowEdit);
            actionBar.setListener(this);
            actionBar.setOnShowActionBarListener(new VideoActionBar.OnShowActionBarListener() {
                @Override
                public void onHide() {
                    // Each time the action bar hides, the player's time bar is brought back.
                    if (videoPlayer != null) {
                        videoPlayer.showTimeBar();
                    }
                }

                @Override
                public void onShow() {
                }
            });
        }
        actionBar.setDeleteTvVisible(hasDelete);
        actionBar.setFavorBtnVisible(hasFavor);
        // The original-file entry shows only when the record can be deleted and its file data has
        // an original file. The edit entry is always hidden here.
        boolean isEdit = hasOriginalFile(fileData);
        actionBar.setEditTvVisible(false);
        actionBar.setOriginalTvVisible(hasDelete && isEdit, true);
        // The favor state is queried only when the favor button is visible, which saves a manager
        // lookup otherwise.
        if (hasFavor) {
            actionBar.setFavorBtnState(isFavor2());
        }
        actionBar.setShareVisible(obj != null);
        // When the player's time bar is showing, the action bar is handed to the player's time bar
        // animation instead of being shown directly.
        if (videoPlayer != null && videoPlayer.isTimeBarvisible()) {
            videoPlayer.startTimeBarAnimation(actionBar);
        } else {
            actionBar.showActionBar();
        }
    }

    private void showSaveDialog() {
        // Only index 0 of the list does anything. It saves the first file item's local flag and
        // file data when an item exists, and otherwise the raw local path and url from the launch.
        BTDialog.showListDialog(this, R.string.str_operation_more,
                getResources().getStringArray(R.array.lit_home_save_video_list),
                true, new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int index) {
                        if (index == 0) {
                            FileItem item = getFileItem();
                            if (item != null) {
                                saveVideo(item.local, item.fileData);
                            } else {
                                saveVideo(localFile, videoUrl);
                            }
                        }
                    }
                });
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/acti/item/like/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_add);
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(VideoActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/acti/item/like/del",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_remove);
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(VideoActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/item/like/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_add);
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(VideoActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/item/like/del",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            CommonUI.showTipInfo(VideoActivity.this, R.string.favorite_remove);
                        } else {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(VideoActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(VideoActivity.this, msg.arg1);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/single/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The wait dialog opened by deleteActivity is dismissed first. A
                        // successful delete closes the screen, and a failure shows the code in
                        // arg1.
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            finish();
                        } else {
                            CommonUI.showError(VideoActivity.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/acti/del/single",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            finish();
                        } else {
                            CommonUI.showError(VideoActivity.this, msg.arg1);
                        }
                    }
                });
        registerMessageReceiver("/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The wait dialog is hidden first. A successful update while
                        // waitingForUpdate is set adopts the new actId and rebuilds actiItem, but
                        // only when the bid matches this baby. Without the flag, any successful
                        // update closes the screen. The flag is cleared whatever the outcome.
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            if (waitingForUpdate) {
                                Bundle bundle = msg.getData();
                                if (bundle.getLong("bid", 0) == babyId) {
                                    actId = bundle.getLong("actid", 0);
                                    Activity act = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
                                    BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                                    actiItem = buildActiItem(act, baby);
                                }
                            } else {
                                finish();
                            }
                        } else {
                            CommonUI.showError(VideoActivity.this, msg.arg1);
                        }
                        waitingForUpdate = false;
                    }
                });
        registerMessageReceiver("/litclass/acti/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Returns early once the screen is destroyed. Otherwise it mirrors the
                        // baby update handler, matching on lit_class_id and rebuilding
                        // litActiItem.
                        if (destroyed) {
                            return;
                        }
                        hideWaitDialog();
                        if (isMessageOK(msg)) {
                            if (waitingForUpdate) {
                                Bundle bundle = msg.getData();
                                if (bundle.getLong("lit_class_id", 0) == litClassId) {
                                    actId = bundle.getLong("actid", 0);
                                    com.bravero.webser.litclass.api.Activity act =
                                            BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                                    litActiItem = buildLitActiItem(act);
                                }
                            } else {
                                finish();
                            }
                        } else {
                            CommonUI.showError(VideoActivity.this, msg.arg1);
                        }
                        waitingForUpdate = false;
                    }
                });
        registerMessageReceiver("/acti/new",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // A successful new record for this baby takes over actId and rebuilds
                        // actiItem. Other babies' records and failures are ignored.
                        if (destroyed) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            if (bundle.getLong("bid", 0) == babyId) {
                                actId = bundle.getLong("actid", 0);
                                Activity act = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
                                BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                                actiItem = buildActiItem(act, baby);
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/new",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The class version of the handler above: it matches on lit_class_id and
                        // rebuilds litActiItem.
                        if (destroyed) {
                            return;
                        }
                        if (isMessageOK(msg)) {
                            Bundle bundle = msg.getData();
                            if (bundle.getLong("lit_class_id", 0) == litClassId) {
                                actId = bundle.getLong("actid", 0);
                                com.bravero.webser.litclass.api.Activity act =
                                        BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                                litActiItem = buildLitActiItem(act);
                            }
                        }
                    }
                });
    }

    @Override
    public void onVideoAction(int action) {
        if (isUploading()) {
            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
            return;
        }
        Activity act = null;
        String url = null;
        CharSequence des = "";
        String title = "";
        com.bravero.webser.litclass.api.Activity litAct = null;
        boolean hasNoticeItem = false;
        boolean hasPraiseItem = false;
        String trackInfo = null;
        BabyData baby = null;
        if (fromLitClass) {
            LitClassMgr litMgr = BTEngine.singleton().getLitClassMgr();
            litAct = litMgr.findActivity(litClassId, actId);
            LitClass litClass = litMgr.getLitClass(litClassId);
            String litClassName = "";
            if (litClass != null) {
                litClassName = litClass.getName();
            }
            // When the class record is missing, the title is the class name plus a fixed suffix,
            // or a generic title if the name is empty, and there is no url.
            if (litAct == null) {
                if (TextUtils.isEmpty(litClassName)) {
                    title = getResources().getString(R.string.str_title_bar_title_litclass_addnew);
                } else {
                    title = litClassName + getResources().getString(R.string.str_title_bar_title_addnew1);
                }
                des = "";
                url = null;
            } else {
                trackInfo = litAct.getLogTrackInfo();
                url = Utils.getLitActiUrl(litAct);
                hasNoticeItem = (Utils.getlitActiItemCount(litAct.getItemList(), 4) > 0);
                hasPraiseItem = (Utils.getlitActiItemCount(litAct.getItemList(), 3) > 0);
                // Items of type 4 take priority over type 3. With type 4, the description is the
                // record's own text or a default notice text. With type 3, it tries praise
                // content, then the record's text, then a default.
                if (hasNoticeItem) {
                    if (!TextUtils.isEmpty(litAct.getDes())) {
                        des = litAct.getDes();
                    } else {
                        des = getResources().getString(R.string.str_lit_class_share_des_notice);
                    }
                    title = getResources().getString(R.string.str_lit_class_share_title_notice, litClassName);
                } else {
                    if (hasPraiseItem) {
                        des = Utils.getLitPraiseContent(this, litAct);
                        if (TextUtils.isEmpty(des)) {
                            des = litAct.getDes();
                        }
                        if (TextUtils.isEmpty(des)) {
                            des = getResources().getString(R.string.str_lit_class_share_des_praise);
                        }
                        title = getResources().getString(R.string.str_lit_class_share_title_praise, litClassName);
                    } else {
                        // Records with neither item type get the class-name title and the record
                        // text, or a formatted default that uses the class name.
                        title = litClassName + getResources().getString(R.string.str_title_bar_title_addnew1);
                        if (!TextUtils.isEmpty(litAct.getDes())) {
                            des = litAct.getDes();
                        } else {
                            des = getResources().getString(R.string.str_lit_share_activity_des_format, litClassName);
                        }
                    }
                }
            }
        } else {
            act = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
            baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
            // Pregnancy records get a fixed title. Otherwise the title is the baby nickname plus a
            // suffix, and it stays empty when the baby is not found.
            if (Utils.isPregnancy(baby)) {
                title = getString(R.string.str_share_sina_title_3);
            } else if (baby != null) {
                title = baby.getNickName() + getString(R.string.str_title_bar_title_addnew1);
            }
            String content = "";
            FirstTimeData ftData = null;
            // Sharing to the WeChat timeline uses the short first-time text
            boolean toWxTimeline = action == 1;
            if (act != null) {
                trackInfo = act.getLogTrackInfo();
                // When Utils.isSt returns growth data, that text becomes the content and any
                // first-time item is not read.
                GrowthData growth = Utils.isSt(act);
                if (growth != null) {
                    content = Utils.getGrowthDes(this, growth);
                } else {
                    com.dw.btime.dto.activity.ActivityItem ftItem = Utils.getActiItem(act.getItemList(), 7);
                    content = "";
                    if (!TextUtils.isEmpty(act.getDes())) {
                        content = act.getDes();
                    }
                    if (ftItem != null) {
                        String ftData1 = ftItem.getData();
                        Gson gson = GsonUtil.createGson();
                        // Empty item data leaves ftData null, so the content stays the record
                        // description and the tag below uses the plain format.
                        if (!TextUtils.isEmpty(ftData1)) {
                            ftData = gson.fromJson(ftData1,
                                    FirstTimeData.class);
                            if (ftData != null) {
                                if (toWxTimeline)
                                    content = getString(R.string.str_share_ft_content_prefix,ftData.getDes());
                                else
                                    content = getString(R.string.str_share_ft_content, ftData.getDes(), content);
                            }
                        }
                    }
                }
            }
            url = Utils.getActiUrl(act);

            // Pregnancy records get a tag from the baby BID and the record time. Other records get
            // one from the birthday and the record time. With no baby or no record, the tag stays
            // empty.
            String tag = "";
            if (Utils.isPregnancy(baby)) {
                long timeTag1 = 0;
                if (baby != null) {
                    timeTag1 = baby.getBID();
                }
                if (act != null) {
                    tag = Utils.getPregTimeString(this, timeTag1, act.getActiTime());
                }
            } else if (baby != null && act != null) {
                tag = BTShareUtils.getShareTag(this, baby.getBirthday(), act.getActiTime());
            }
            // A non-empty tag is wrapped in a format string and given a trailing space. The
            // nickname format is used only when first-time data was parsed and the baby has a
            // nickname.
            if (!TextUtils.isEmpty(tag)) {
                if (Utils.isPregnancy(baby)) {
                    tag = getResources().getString(R.string.str_share_tag1, tag) + " ";
                } else {
                    if (ftData != null && baby != null && !TextUtils.isEmpty(baby.getNickName()))
                        tag = getString(R.string.str_share_tag2, baby.getNickName(), tag) + " ";
                    else
                        tag = getString(R.string.str_share_tag, tag) + " ";
                }
            }
            // When there is no content and the baby is known, the content is the tag plus a
            // default daily or nickname text. Otherwise the tag, which may be empty, is prefixed
            // to the content.
            if (TextUtils.isEmpty(content) && baby != null) {
                if (Utils.isPregnancy(baby)) {
                    content = tag + getString(R.string.str_share_pregnant_daily);
                } else {
                    content = tag + getString(R.string.str_share_activity_des_format, baby.getNickName());
                }
            } else {
                content = tag + content;
            }
            // Falls back from the content to the title and then to a fixed string, so des is never
            // empty when it reaches the switch.
            des = content;
            if (TextUtils.isEmpty(des)) {
                des = title;
            }
            if (TextUtils.isEmpty(des)) {
                if (Utils.isPregnancy(baby)) {
                    des = getResources().getString(R.string.str_share_sina_title_3);
                } else {
                    des = getString(R.string.str_share_sina_title_1);
                }
            }
        }

        // act is set only on the baby branch, so class records never take the story-title path
        // below.
        boolean hasBtimeItem = false;
        if (act != null) {
            com.dw.btime.dto.activity.ActivityItem timeItem = Utils.getActiItem(act.getItemList(), 1000);
            if (timeItem != null) {
                hasBtimeItem = true;
            }
        }

        String shareContent = null;
        String message;
        switch (action) {
            case 0:
                shareContent = "Sns_Type_Wechat";
                // When the record has an item of type 1000, the nickname story title, or an empty
                // one if there is no nickname, and a fixed story description replace the title and
                // description built above.
                if (hasBtimeItem) {
                    baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                        title = getString(R.string.bbstory_share_to_wx_title, baby
                                .getNickName());
                    } else {
                        title = "";
                    }
                    des = getString(R.string.bbstory_share_to_wx_des);
                }
                // Cases 0 and 1 make the same call and differ only in the target argument 0 or 1,
                // and in case 1 sending message instead of title.
                BTEngine.singleton().getAgencySNS().sendActVideoMessage(title,
                        des.toString(), getFitinUrl(1), url,
                        0, "activity");
                break;
            case 1:
                shareContent = "Sns_Type_Wechat_Quan";
                message = des.toString();
                if (hasBtimeItem) {
                    baby = BTEngine.singleton().getBabyMgr().getBaby(babyId);
                    if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                        message = getString(R.string.bbstory_share_to_wx_title, baby
                                .getNickName());
                    } else {
                        message = "";
                    }
                    des = getString(R.string.bbstory_share_to_wx_des);
                }
                BTEngine.singleton().getAgencySNS().sendActVideoMessage(message,
                        des.toString(), getFitinUrl(1), url,
                        1, "activity");
                break;
            case 2:
                // Class shares send the built title. Baby shares send a fixed add-new title.
                if (fromLitClass) {
                    message = title;
                } else {
                    message = getResources().getString(R.string.str_title_bar_title_addnew);
                }
                BTEngine.singleton().getAgencySNS().shareToQQ(this,
                        url, message,
                        getFitinUrl(0), des.toString(), false, null, "activity");
                shareContent = "Sns_Type_QQ";
                break;
            case 3:
                // The photo url comes from the class record or the baby record. The other of the
                // two is null on each branch.
                BTEngine.singleton().getAgencySNS().shareToQzone(this, title, url,
                        des.toString(), fromLitClass ? Utils.getLitActPhotoUrl(litAct) : Utils.getActPhotoUrl(act),
                        null, false, "activity");
                shareContent = "Sns_Type_QQ_Zone";
                break;
            case 4:
                // When getSinaState returns 2, the record is sent directly. Any other value starts
                // authSina, and that sends the record after authorization succeeds.
                if (Utils.getSinaState() == 2) {
                    if (fromLitClass) {
                        BTEngine.singleton().getAgencySNS().sendLitActiToSina(this, litAct,
                                getFitinUrl(1), null, null, litClassId, "activity");
                    } else {
                        BTEngine.singleton().getAgencySNS().sendActiToSina(this, act,
                                getFitinUrl(1), null, null, babyId, "activity");
                    }

                } else {
                    authSina(false, 0);
                }
                shareContent = "Sns_Type_Weibo";
                break;
            case 11:
                shareContent = "Sns_Type_Timeline";
                // Opens the baby picker with request 186. onActivityResult carries on from there
                // into AddShareRecorder.
                Intent intent = new Intent(this, ParentAstBabyList.class);
                intent.putExtra("from_activity_share", true);
                startActivityForResult(intent, 186);
                break;
            case 102:
                confirmDelete();
                break;
            case 100:
                toggleFavor();
                break;
            case 101:
                FileItem item = getFileItem();
                AliAnalytics.logEventV3(getPageName(), "Download_Video", null, null);
                if (item != null) {
                    saveVideo(item.local, item.fileData);
                } else {
                    saveVideo(localFile, videoUrl);
                }
                break;
            case 103:
                AddPhotoHelper helper ;
                // The helper is read inside the condition. Nothing happens when
                // Utils.isVideoDurationShort returns true or photoHelper is null. The id passed is
                // the class id or the baby id, matching the branch.
                if (!Utils.isVideoDurationShort(this, getFileData()) && (helper = photoHelper) != null) {
                    helper.editVideoFromBCamera(fromLitClass ? litClassId : babyId, actId, 0, localFile, videoUrl);
                }
                break;
            case 104:
            case 105:
                // Codes 104 and 105 act the same. Both need file data, and they open the original
                // through the helper for the current branch.
                FileData fileData = getFileData();
                if (fileData != null) {
                    if (fromLitClass) {
                        if (photoHelper != null) {
                            photoHelper.toLitOriginFile(fileData.getFid(), fileData.getSecret(),
                                    litClassId, actId, true);
                        }
                    } else {
                        if (photoHelper != null) {
                            photoHelper.toOriginFile(fileData.getFid(), fileData.getSecret(),
                                    babyId, actId, true);
                        }
                    }
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(shareContent)) {
            logShare(trackInfo, shareContent);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        // Dialog 256 is the wait dialog used by showWaitDialog and hideWaitDialog. It is made
        // non-cancelable, so only a handler's hideWaitDialog closes it.
        if (id == 256) {
            d.setCancelable(false);
        }
    }

    @Override
    public void hideWaitDialog() {
        try {
            dismissDialog(256);
        } catch (IllegalArgumentException e) {
            //如果弹出框不存在，则不需要关掉
        }
    }

    @Override
    public void showWaitDialog() {
        try {
            // Exceptions from showing the dialog are swallowed, so callers carry on without it.
            showDialog(256);
        } catch (Exception e) {
        }
    }

    private String getFitinUrl(int typeIndex) {
        // Starts from the 720 by 1280 bounds. When the file has no width or height, for example a
        // null width treated as 0, those bounds are used unchanged. Otherwise they are narrowed to
        // the file's aspect by BTBitmapUtils.getFitInSize.
        int maxWidth1 = maxWidth;
        int maxHeight1 = maxHeight;
        String[] urls = null;
        if (getFileData() != null) {
            int imgWidth = getFileData().getWidth() != null ? getFileData().getWidth() : 0;
            int imgHeight = getFileData().getHeight() != null ? getFileData().getHeight() : 0;
            if (imgWidth > 0 && imgHeight > 0) {
                int hw[] = BTBitmapUtils.getFitInSize(imgWidth, imgHeight, maxWidth, maxHeight);
                maxWidth1 = hw[0];
                maxHeight1 = hw[1];
            }
            urls = ImageUrlUtil.getFitinImageUrl(getFileData(), maxWidth1, maxHeight1, true);
        }
        // Returns null when there is no file data or the util returns no array. Otherwise
        // typeIndex selects the entry, and callers here pass only 0 or 1.
        if (urls != null)
            return urls[typeIndex];
        return null;
    }

    private void confirmDelete() {
        // The prompt text comes from CommonUI for the class or baby record. Confirming calls
        // deleteActivity, and cancelling does nothing.
        String prompt;
        if (fromLitClass) {
            prompt = CommonUI.getDeleteLitActPrompt(this, litClassId, actId, 2);
        } else {
            prompt = CommonUI.getDeleteActPrompt(this, babyId, actId, 2);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                prompt, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteActivity();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    private void deleteActivity() {
        // Nothing happens without a first file item that has file data. The wait dialog opens only
        // when the helper reports a request was sent. The delete or update handlers close it and
        // decide whether the screen ends.
        FileItem item = getFileItem();
        if (item != null && item.fileData != null) {
            if (fromLitClass) {
                if (deleteOrUpdatePhotoLitActivity((FileData) item.fileData, litClassId, actId)) {
                    showWaitDialog();
                }
            } else {
                if (deleteOrUpdatePhotoActivity((FileData) item.fileData, babyId, actId, false)) {
                    showWaitDialog();
                }
            }
        }
    }

    private void toggleFavor() {
        // Flips the favor state of the first file item, using the current state from the manager.
        if (isFavor2()) {
            removeFavor();
        } else {
            addFavor();
        }
    }

    private void addFavor() {
        // The timeline comes from the class item's actTime or the baby item's time. It is 0 when
        // the item, or its time, is missing.
        long fileId = 0;
        long timeline;
        if (fromLitClass) {
            timeline = 0;
            if (litActiItem != null) {
                timeline = litActiItem.actTime;
            }
            fileId = getFavorFileId();
            BTEngine.singleton().getLitClassMgr().requestLikeActivity(litClassId, actId, fileId, timeline);
        } else {
            timeline = 0;
            if (actiItem != null && actiItem.time != null) {
                timeline = actiItem.time.getTime();
            }
            fileId = getFavorFileId();
            BTEngine.singleton().getActivityMgr().addFavorFiles(babyId, actId, fileId, timeline);
        }
    }

    private void removeFavor() {
        // Removes the favor for the first file item's id on the current branch. The result arrives
        // through the like/del handlers.
        long fileId;
        if (fromLitClass) {
            fileId = getFavorFileId();
            BTEngine.singleton().getLitClassMgr().requestUnLikeActivity(litClassId, actId, fileId);
        } else {
            fileId = getFavorFileId();
            BTEngine.singleton().getActivityMgr().deleteFavorFiles(babyId, actId, fileId);
        }
    }

    private long getFavorFileId() {
        // When there is no file item the id is 0, so favor queries and requests then refer to file
        // id 0.
        FileItem item = getFileItem();
        return item != null ? item.id : 0;
    }

    private boolean isFavor2() {
        if (fromLitClass) {
            return BTEngine.singleton().getLitClassMgr().isFavor(litClassId, actId, getFavorFileId());
        } else {
            return BTEngine.singleton().getActivityMgr().isFavor(babyId, actId, getFavorFileId());
        }
    }

    private boolean isUploading() {
        // A local first file item has not been uploaded yet, which is why onVideoAction refuses to
        // share it.
        FileItem item = getFileItem();
        return item != null && item.local;
    }

    private FileItem getFileItem() {
        // Only the first entry of the file item list is ever used. Null or empty lists give null.
        if (fromLitClass) {
            if (litActiItem != null && litActiItem.fileItemList != null && !litActiItem.fileItemList.isEmpty()) {
                return litActiItem.fileItemList.get(0);
            }
        } else {
            if (actiItem != null && actiItem.fileItemList != null && !actiItem.fileItemList.isEmpty()) {
                return actiItem.fileItemList.get(0);
            }
        }
        return null;
    }

    /**
     * A cast of the first item's file data. It stays null until one of the build methods fills it.
     */
    private FileData getFileData() {
        FileItem item = getFileItem();
        if (item != null) {
            return (FileData) item.fileData;
        }
        return null;
    }

    /**
     * Returns null unless both the record and the baby exist. Missing file data on the first item
     * is parsed from its gson data, with the local parser for local items and the remote parser
     * for the rest.
     */
    private ActiListItem buildActiItem(Activity act, BabyData baby) {
        if (act != null && baby != null) {
            ActiListItem activityItem = new ActiListItem(this, baby, act, 0);
            FileItem item = null;
            if (activityItem.fileItemList != null && !activityItem.fileItemList.isEmpty()) {
                item = activityItem.fileItemList.get(0);
            }
            if (item != null && item.fileData == null) {
                if (item.local) {
                    item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
                } else {
                    item.fileData = FileDataUtils.createFileData(item.gsonData);
                }
            }
            return activityItem;
        }
        return null;
    }

    /**
     * Class version of buildActiItem. Only the record must exist, and it fills the first item's
     * file data the same way.
     */
    private LitActivityItem buildLitActiItem(com.bravero.webser.litclass.api.Activity act) {
        if (act == null) {
            return null;
        }
        LitActivityItem activityItem = new LitActivityItem(0, act, this);
        FileItem item = null;
        if (activityItem.fileItemList != null && !activityItem.fileItemList.isEmpty()) {
            item = activityItem.fileItemList.get(0);
        }
        if (item != null && item.fileData == null) {
            if (item.local) {
                item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
        }
        return activityItem;
    }

    private void authSina(boolean ref, int code) {
        // Only err 0 sends anything. It looks the record up again, since actId may have changed
        // during authorization. Failures are silent.
        BTEngine.singleton().getAgencySNS().authFromSina(this,
                ref, code, new AgencySNS.OnSinaAuthListener() {
                    @Override
                    public void onAuth(int err, String accessToken,
                                       String uid, String nickName) {
                        if (err == 0) {
                            if (fromLitClass) {
                                com.bravero.webser.litclass.api.Activity act =
                                        BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                                BTEngine.singleton().getAgencySNS().sendLitActiToSina(VideoActivity.this, act, getFitinUrl(1), null,
                                        null, litClassId, "activity");
                            } else {
                                Activity act =
                                        BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
                                BTEngine.singleton().getAgencySNS().sendActiToSina(VideoActivity.this, act,
                                        getFitinUrl(1), null, null,
                                        babyId, "activity");
                            }

                        }
                    }
                });
    }

    /**
     * Logs the share with the record's track info and the shareContent label built in
     * onVideoAction.
     */
    private void logShare(String trackInfo, String contact) {
        AliAnalytics.logTimeLineV3(getPageName(), "Share", trackInfo,
                AliAnalytics.getBbstoryShareLogExtInfo(contact, "Activity"));
    }

    @Override
    public String getPageName() {
        return "Video_Play";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SSO and Tencent callbacks and the photo helper see every result first. Only after
        // that are request codes 136, 186 and 187 handled here.
        super.onActivityResult(requestCode, resultCode, data);
        SsoHandler ssoHandler = BTEngine.singleton().getAgencySNS().getSsoHandler();
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, BTEngine.singleton().getAgencySNS().getTencentUiListener());
        if (photoHelper != null) {
            photoHelper.onResult(requestCode, resultCode, data);
        }
        if (requestCode == 136) {
            // A rollback result with no data is ignored. Otherwise the helper edits the record,
            // and waitingForUpdate records whether an update message will follow.
            if (data != null) {
                FileData fileData = (FileData) data.getSerializableExtra("filedate");
                if (fromLitClass) {
                    waitingForUpdate = photoHelper.editLitActivityFromRollBack(fileData, litClassId, actId, 0, true);
                } else {
                    waitingForUpdate = photoHelper.editActivityFromRollBack(fileData, babyId, actId, 0, true, false);
                }

                int width = 0;
                int height = 0;
                if (fileData != null) {
                    width = fileData.getWidth() == null ? 0 : fileData.getWidth();
                    height = fileData.getHeight() == null ? 0 : fileData.getHeight();
                }
                // While an update is pending, entry 0 of the returned urls becomes the url and
                // entry 1 the local path. The player switches to the local file when it exists and
                // to the uri pair otherwise, and the wait dialog stays up until the update handler
                // hides it.
                if (waitingForUpdate) {
                    String[] urls = ImageUrlUtil.getFileUrl(fileData);
                    if (urls != null) {
                        videoUrl = urls[0];
                        localFile = urls[1];
                    }
                    if (BTFileUtils.isFileExist(localFile)) {
                        if (videoPlayer != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                videoPlayer.setLocalFile(localFile, width, height);
                            } else {
                                videoPlayer.setLocalFile(localFile);
                            }
                        }
                    } else {
                        if (videoPlayer != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                videoPlayer.setVideoUri(localFile, videoUrl, width, height);
                            } else {
                                videoPlayer.setVideoUri(localFile, videoUrl);
                            }
                        }
                    }
                    showWaitDialog();
                }
            }
        } else if (requestCode == 186) {
            // Continues the picker started by action 11. A confirmed baby id, or 0 when data is
            // missing, goes to AddShareRecorder with the current record attached when it is found.
            if (resultCode != RESULT_OK) {
                return;
            }
            long bid = 0;
            if (data != null) {
                bid = data.getLongExtra("bid", 0);
            }
            Intent intent = new Intent(this, AddShareRecorder.class);
            intent.putExtra("from_activity_share", true);
            intent.putExtra("bid", bid);
            intent.putExtra("from_lit_class", fromLitClass);
            intent.putExtra("timeline_share_type", 2);
            intent.putExtra("itemId", getFavorFileId());
            if (fromLitClass) {
                com.bravero.webser.litclass.api.Activity act =
                        BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId);
                if (act != null) {
                    intent.putExtra("activity_content", act);
                }
            } else {
                Activity activity = BTEngine.singleton().getActivityMgr().findActivity(babyId, actId);
                if (activity != null) {
                    intent.putExtra("activity_content", activity);
                }
            }
            startActivityForResult(intent, 187);
        } else if (requestCode == 187) {
            // The recorder result needs no handling beyond returning on failure.
            if (resultCode != RESULT_OK) {
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation change hides the action bar and the player's controls, so both are laid
        // out fresh.
        if (actionBar != null) {
            actionBar.layoutIfNeed();
            actionBar.hideActionBar();
        }
        if (videoPlayer != null) {
            videoPlayer.hideByConfigChanged();
        }
        // Padding is changed only when notchFit was set. Portrait adds the top inset, recomputing
        // it if it was not positive, and landscape removes it.
        if (notchFit) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (topInset <= 0) {
                    topInset = BTScreenUtils.getStatusBarHeight(this, true);
                }
                BTStatusBarUtil.addPaddingToContentView(this, topInset);
            } else {
                BTStatusBarUtil.removePaddingFromContentView(this);
            }
        }
        // On API 26 and 27 slide-to-dismiss is allowed only in portrait.
        if ( isAndroidO()&& slideOutLayout != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    slideOutLayout.setCanSlide(true);
                }else {
                    slideOutLayout.setCanSlide(false);
                }
            }
    }

    @Override
    public void onEditVideo(String filePath, int width, int height, long fileDate,
                            int durationMs, String degree) {
        // With no backing record, the edited file is kept here for onBack to return and is played
        // at once. With a record, the helper updates it and an update broadcast is sent. Only when
        // the helper reports a pending update is the item rebuilt and the new file played.
        if (isActivityMissing()) {
            videoWidth = width;
            videoHeight = height;
            this.fileDate = fileDate;
            localFile = filePath;
            duration = durationMs;
            if (videoPlayer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    videoPlayer.setLocalFile(filePath, width, height);
                } else {
                    videoPlayer.setLocalFile(filePath);
                }
            }
        } else {
            if (fromLitClass) {
                waitingForUpdate = photoHelper.editLitActivityFromBCamera(filePath, width, height, fileDate, degree, true);
                Utils.sendActUpdateAfterBCamera(litClassId, actId);
            } else {
                waitingForUpdate = photoHelper.editActivityFromBCamera(filePath, width, height, fileDate, degree, true, false);
                Utils.sendActUpdateAfterBCamera(babyId, actId);
            }
            if (waitingForUpdate) {
                if (fromLitClass) {
                    litActiItem = buildLitActiItem(BTEngine.singleton().getLitClassMgr().findActivity(litClassId, actId));
                } else {
                    actiItem = buildActiItem(BTEngine.singleton().getActivityMgr().findActivity(babyId, actId),
                            BTEngine.singleton().getBabyMgr().getBaby(babyId));
                }
                if (videoPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        videoPlayer.setLocalFile(filePath, width, height);
                    } else {
                        videoPlayer.setLocalFile(filePath);
                    }
                }
            }
        }
    }

    /**
     * The remaining helper callbacks do nothing on this screen.
     */
    @Override
    public void onSelectCloudPhotos(List<String> urls, ArrayList<String> desList) {
    }

    @Override
    public void onSelectCloudVideo(String url) {
    }

    @Override
    public void onSelectPhoto(String filePath, long fileDate, boolean allowEdit) {
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> filePath, long[] ids, int[] orientation, int[] scales,
                                  boolean local, int type) {
    }

    @Override
    public void onSelectVideoList(ArrayList<String> filePath, long[] ids, int[] width, int[] height,
                                  long[] durationMs) {
    }

    @Override
    public void onCaptureVideo(String filePath, Uri uri, int width, int height, long video_date,
                               int left_time, int right_time, int time, int ms, int degree, int pic_width, int pic_height) {
    }

    @Override
    public void onEditPhoto(String filePath, String fid) {
    }

    private void registerCameraReceiver() {
        // Listens for the "edit_from_bcamera" broadcast. A failed registration is swallowed.
        try {
            cameraReceiver = new BCameraReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("edit_from_bcamera");
            registerReceiver(cameraReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterCameraReceiver() {
        if (cameraReceiver != null) {
            unregisterReceiver(cameraReceiver);
            cameraReceiver = null;
        }
    }

    /**
     * Sets waitingForUpdate when the edit broadcast arrives, so the next successful update message
     * refreshes the item instead of closing the screen.
     */
    public class BCameraReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("edit_from_bcamera".equals(action)) {
                waitingForUpdate = true;
            }
        }
    }

    @Override
    public void onDelete() {
        // Confirming sets RESULT_OK and closes the screen, adding "delete" true only for
        // new-record launches. Deleting the file is left to the caller.
        BTDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_video_delete_tip,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (fromNewAct) {
                            Intent intent = new Intent();
                            intent.putExtra("delete", true);
                            setResult(RESULT_OK, intent);
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public void updateAlpha(int alpha) {
        if (rootView == null) {
            return;
        }
        Drawable drawable = rootView.getBackground();
        if (drawable == null) {
            return;
        }
        // Drawable.mutate keeps the alpha change from reaching other users of the same background
        // drawable.
        drawable.mutate().setAlpha(alpha);
    }

    @Override
    public void slideOut() {
        // needAlphaOut finishes without the drag animation. Otherwise the dragged view is animated
        // away first.
        if (needAlphaOut) {
            finishWithSlide();
        } else {
            slideOutAnimated();
        }
    }

    private void finishWithSlide() {
        // onBack runs first so any edit result is set before the exit transition is replaced by
        // the slide-out animation.
        onBack();
        overridePendingTransition(0, R.anim.photo_gallery_slide_out);
        if (needAlphaOut) {
            BTEngine.singleton().getMessageLooper().sendMessage("key_slide_out_from_video", Message.obtain());
        }
    }

    private void slideOutAnimated() {
        // Without a drag view, or without positive touch coordinates, the screen finishes at once.
        if (dragView == null || SlideOutHelper.touchX <= 0 || SlideOutHelper.touchY <= 0) {
            finishWithSlide();
            return;
        }
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            // End and cancel can both fire. The closed flag makes sure the screen finishes only
            // once, and it then resets the touch coordinates to -1 for the next drag.
            private boolean closed = false;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (closed) {
                    return;
                }
                closed = true;
                finishWithSlide();
                SlideOutHelper.touchX = -1;
                SlideOutHelper.touchY = -1;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (closed) {
                    return;
                }
                closed = true;
                finishWithSlide();
                SlideOutHelper.touchX = -1;
                SlideOutHelper.touchY = -1;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        // The background is cleared before the view animates out, so only the sliding view remains
        // visible.
        updateAlpha(0);
        SlideOutHelper.animSlideOut(dragView, listener);
    }

    @Override
    public void onDrag(View dragView) {
        // On API 26 and 27 the window is switched back to translucent when a drag starts. The
        // controls are hidden and the dragged view is kept for slideOutAnimated.
        if (isAndroidO()) {
            BTScreenUtils.convertToTranslucent(this);
        }
        if (videoPlayer != null) {
            videoPlayer.hideController();
        }
        this.dragView = dragView;
    }

    @Override
    public void onRecover() {
        // A cancelled drag undoes onDrag: the window is made opaque again on API 26 and 27 and the
        // controls come back.
        if (isAndroidO()) {
            BTScreenUtils.convertFromTranslucent(this);
        }
        if (videoPlayer != null) {
            videoPlayer.showController();
        }
    }
}
