/*
 * Runs a full-screen capture screen that takes still photos or records video clips through
 * CameraCompat, then hands the results back to the caller with setResult. On each resume the
 * screen checks the pending permissions. detectCamera then picks picture, preview and video sizes
 * for the chosen lens, layoutPreview builds or animates the TextureView and bars, and the opened
 * callback in openCamera applies those sizes and starts the preview. Saved photos arrive through
 * captureCallback into capturedPaths and capturedDates, while clips collect in videoPaths and
 * videoRotations until a worker thread joins them with TFFWrapper and the result is inserted into
 * MediaStore. The flags capturing, recording, merging and cameraOpened gate camera switches, mode
 * switches and exits, and onDestroy deletes the captured photos unless finishWithResult cleared
 * deleteOnDestroy.
 */
package com.dw.btime.media.camera;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.media.CameraHolder;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.qbb_camera.ICameraStatusCallback;
import com.dw.btime.qbb_camera.ICaptureCallback;
import com.dw.btime.qbb_camera.IFocusCallback;
import com.dw.btime.qbb_camera.IRecordCallback;
import com.dw.btime.qbb_camera.compat.CameraCompat;
import com.dw.btime.qbb_camera.config.FlashMode;
import com.dw.btime.qbb_camera.config.RecorderConfig;
import com.dw.btime.qbb_camera.config.SupportSizesResult;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Camera screen shared by photo and video capture. Most of its state lives in fields that the
 * lifecycle callbacks, camera callbacks, gesture listeners and uiHandler all read and write on the
 * main thread. The merge thread and the capture save task report back through uiHandler or
 * captureCallback.
 */
public class CameraCompatActivity extends BaseActivity {
    /**
     * Values of the "type" extra. Only LAUNCH_TYPE_VIDEO selects video mode; any other value,
     * including a missing extra, starts in photo mode.
     */
    public static final int LAUNCH_TYPE_PHOTO = 0;
    public static final int LAUNCH_TYPE_VIDEO = 1;

    /**
     * Request codes passed to PermissionTool when a mode switch needs permissions first.
     * onPermissionsAllGranted matches them to finish the pending switch to photo or video mode.
     */
    public static final int REQUEST_CODE_CAPTURE = 35;
    public static final int REQUEST_CODE_VIDEO = 51;
    /**
     * Current capture mode. It is set from the intent, restored from saved state, and flipped only
     * by switchToPhotoMode and switchToVideoMode; onCameraOpened reads it to decide between
     * capture and record setup.
     */
    private boolean videoMode = false;
    /**
     * Which lens is wanted. switchCamera changes it only after detectCamera has returned a usable
     * id for the other facing, so it never points at a lens without chosen sizes.
     */
    private boolean backCamera = true;
    // 1: 16:9 sizes were found, 2: fell back to 4:3 sizes
    private int photoRatioMode = 1;
    /**
     * Same codes as photoRatioMode, for the video sizes. layoutPreview treats 2 as the expanded
     * 4:3 layout and 1 as the 16:9 layout.
     */
    private int videoRatioMode = 1;
    /**
     * Upper limit on photos per session. takePhoto refuses once the list holds this many, and
     * captureCallback deletes any saved file that would exceed it.
     */
    private int maxPhotos;
    /**
     * When true, finishWithResult returns arrays of paths, dates and sizes; when false it returns
     * scalar extras for the first photo, unless the caller came from the timeline or album with
     * more than one photo allowed.
     */
    private boolean multiSelect = true;
    /**
     * Whether the user may switch between photo and video. It defaults to false in initIntent,
     * which hides the mode labels and disables fling switching.
     */
    private boolean canChangeType = true;
    /**
     * Set by the caller to send photos to the sticker editor. It also registers the receiver that
     * drops photos removed in that editor from capturedPaths.
     */
    private boolean toStickerEditor;
    /**
     * Recording limit in milliseconds, defaulting to 180000 in initIntent. startRecording refuses
     * once recordedTime reaches it, and the per-frame surface callback stops recording when it is
     * hit.
     */
    private int maxDuration = 0;
    /**
     * Bitrate for the 720P profile. detectCamera halves it when it falls back to 480P, so the
     * default of 2560000 becomes 1280000.
     */
    private int recordBitrate;
    // photo
    private ArrayList<String> capturedPaths = new ArrayList<>();
    /**
     * Maps each saved photo path to the wall-clock time at which captureCallback stored it.
     * getCaptureDates and finishWithResult read it for the "filedate" extra.
     */
    private HashMap<String, Long> capturedDates = new HashMap<>();
    /**
     * Filled by fillSizeArrays just before results are built, with one entry per photo, all equal
     * to the current picture size.
     */
    private int[] pictureWidths;
    private int[] pictureHeights;

    // video
    private String currentVideoPath;

    /**
     * Content URI of the merged video. insertVideoToMediaStore sets it, and it is returned in the
     * "uri" extra; it stays null if the insert failed.
     */
    private Uri videoUri;
    /**
     * Path of the merged output file. prepareVideoFile creates it only when empty, so every clip
     * of one session merges into the same path; a failed merge deletes the file and nulls this
     * field, so the next recording makes a new one.
     */
    private String videoFilePath;
    /**
     * MediaStore columns prepared with the output path at the first clip. insertVideoToMediaStore
     * completes them with size and duration, then drops them.
     */
    private ContentValues videoValues;
    /**
     * Capture time of the first clip of the session. It is used for the merge's date string and
     * for the "filedate" result extra.
     */
    private long videoDate;
    /**
     * Clip paths in recording order, passed to TFFWrapper.concat. stopRecording appends to it
     * together with videoRotations, and removeLastClip takes entries off the end.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ArrayList<Integer> videoRotations = new ArrayList<>();
    /**
     * Total recorded milliseconds across all clips, taken from shootView.getAllTime() on every
     * preview frame while recording.
     */
    private long recordedTime = 0;

    // permission
    private List<PermissionObj> pendingPermissions;
    /**
     * Kept as fields so switchCaptureMode can rebuild pendingPermissions with only the camera, or
     * the camera and audio, for the target mode.
     */
    private PermissionObj cameraPermission;
    private PermissionObj coarseLocationPermission;
    private PermissionObj fineLocationPermission;
    private PermissionObj audioPermission;

    /**
     * Supplies the current location, which is passed to CaptureSaveTask, to the camera as GPS data
     * and to the video's MediaStore values. Started on resume once location is granted and stopped
     * in onStop.
     */
    private BTLocationMgr locationMgr;

    /**
     * Rounds the device angle into the orientation field and rotates the bar icons. It is enabled
     * on each resume and disabled in onStop.
     */
    private OrientationEventListener orientationListener;

    private FocusView focusView;
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private CaptureSwitch captureSwitch;
    private TextView recordTimeText;
    /**
     * Text colors for the mode labels. The label of the active mode uses selectedColor.
     */
    private int unselectedColor;
    private int selectedColor;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * With maxPhotos equal to 1, a saved photo is shown full screen in singlePhotoPreview instead
     * of being added to the thumbnail strip.
     */
    private boolean singlePreviewExtra;

    /**
     * Result intent held while PhotoEffectActivity runs for request 65450. onActivityResult
     * replaces its file list and sizes with the edited output before returning it.
     */
    private Intent pendingResultIntent;

    /**
     * onKeyUp acts on the back key only after a matching key-down reached this activity, so a
     * key-up left over from another screen is ignored.
     */
    private boolean backKeyDown;

    /**
     * The first onResume requests every missing permission at once. Later resumes only start
     * whatever has been granted so far.
     */
    private boolean firstResume = true;
    /**
     * Set when onResume issues the 65503 request. The grant callbacks act on that request code
     * only while it is true.
     */
    private boolean permissionRequested = false;
    /**
     * Limits the rationale dialog to one showing per request cycle. switchCaptureMode resets it
     * before each new request.
     */
    private boolean rationaleShown = false;
    /**
     * True from takePhoto until captureCallback or onCaptureFail reports back. It blocks new
     * captures, camera switching and finishing with results.
     */
    private boolean capturing;
    private boolean recording;
    private boolean merging;

    /**
     * Device rotation rounded by CameraHelper.roundOrientation. It is passed to CaptureSaveTask
     * for photos and used by startRecording to compute recordRotation.
     */
    private int orientation;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private ShootView shootView;

    private RotateImageView nextButton;
    private RotateImageView removeButton;
    private RotateRelativeLayout thumbLayout;
    private TextView thumbCountText;
    private ImageView thumbImage;
    private RotateImageView closeButton;
    private RotateImageView switchButton;
    private RotateImageView flashButton;

    private CameraBottomBar bottomBar;
    private CameraTopBar topBar;

    private FrameLayout rootLayout;
    private TextureView previewView;
    private SinglePhotoPreviewView singlePhotoPreview;

    /**
     * The height is the real screen height, navigation area included. The layouts use it with the
     * translucent navigation flag set in onCreate.
     */
    private int screenWidth;
    private int screenHeight;

    private CameraCompat cameraCompat;
    /**
     * True between onCameraOpened and any release, close or error. startPreview, mode switching
     * and flings check it before touching the camera.
     */
    private boolean cameraOpened;
    /**
     * Id of the camera last passed to openCamera. openCamera ignores a request for the same id,
     * and onStop clears this field so the next resume can open the camera again.
     */
    private String currentCameraId;
    /**
     * Cached camera ids, one per facing, set by detectCamera and kept across recreation through
     * the saved state. Once cached, detectCamera always returns the same id for that facing.
     */
    private String backCameraId;
    private String frontCameraId;
    private int pictureWidth;
    private int pictureHeight;
    private int previewWidth;
    private int previewHeight;
    private int videoPreviewWidth;
    private int videoPreviewHeight;
    private int videoFrameWidth;
    private int videoFrameHeight;
    /**
     * Recording setup built by detectCamera from a CamcorderProfile, with frame size and bitrate
     * overridden. It is applied by changeToVideoRecordMode.
     */
    private RecorderConfig recorderConfig;

    private BroadcastReceiver removeReceiver;
    private boolean fromTimelineOrAlbum;
    private boolean fromPregnant;
    /**
     * Rotation stored with each clip. startRecording recomputes it from orientation and facing
     * before every clip starts.
     */
    private int recordRotation = 90;
    /**
     * First press of the remove button only marks the last clip; the second press with this flag
     * set deletes it.
     */
    private boolean removeLastPending;
    /**
     * Cleared by finishWithResult so that onDestroy media-scans the photos that were handed back
     * instead of deleting them.
     */
    private boolean deleteOnDestroy = true;
    /**
     * Wanted flash state. It is applied in onCameraOpened and by toggleFlash, and only for the
     * back camera in photo mode.
     */
    private boolean flashOn = false;

    /**
     * Copy of AddPhotoHelper.mFrom taken at creation, with -99 meaning none. onResume and the
     * request-40 result write it back to the static field.
     */
    private int launchFrom = -99;

    /**
     * Whether the preview currently uses the 4:3 layout. Later layoutPreview calls animate only
     * when the target layout differs from this.
     */
    private boolean previewExpanded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the layout extend under the navigation bar. This matches the screenHeight taken
        // from the real screen height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Saved before super.onCreate so the value present at launch is kept even if the shared
        // static changes later.
        if (AddPhotoHelper.mFrom != -99) {
            launchFrom = AddPhotoHelper.mFrom;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        rootLayout = (FrameLayout) findViewById(R.id.layout_camera_root);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getRealScreenHeight(this);
        // Builds the initial permission set before onResume checks it. The audio permission is
        // added only if videoMode is already true here.
        initPermissions();
        // The down-times counter is increased in onCaptureFail when a new-API capture fails with
        // camera permission granted. From the third failure onward, and on the listed device check
        // or when the switch disables Camera2, the old camera API is forced.
        int downTimes = BTEngine.singleton().getSpMgr().getCameraDownTimes();
        if (downTimes >= 3 || DeviceInfoUtils.isSamsungS7() || !BtimeSwitcher.isSupportCamera2()) {
            cameraCompat = new CameraCompat(this, CameraCompat.CompatMode.FORCE_OLD);
        } else {
            cameraCompat = new CameraCompat(this, CameraCompat.CompatMode.AUTO);
        }
        cameraCompat.setFilterSize(640, 480);
        locationMgr = new BTLocationMgr(this);
        // Listeners and detectors are created here, but the views they act on are only built by
        // the first layoutPreview call in onResume.
        initOrientationListener();
        initGestures();
        initAnimations();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BTStatusBarUtil.fitXiaomiSdk9NotchScreen(this);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            // Defaults when extras are missing: 20 photos, photo mode, no type switching, 180000
            // ms, bitrate 2560000, and multi-select on.
            maxPhotos = intent.getIntExtra("max_photos", 20);
            videoMode = intent.getIntExtra("type", LAUNCH_TYPE_PHOTO) == LAUNCH_TYPE_VIDEO;
            canChangeType = intent.getBooleanExtra("can_change_type", false);
            maxDuration = intent.getIntExtra("max_duration", 180000);
            recordBitrate = intent.getIntExtra("recode_bitrate", 2560000);
            multiSelect = intent.getBooleanExtra("multi_sel", true);
            fromTimelineOrAlbum = intent.getBooleanExtra("extra_from_timeline_or_cloudalbum", false);
            // "from_pregnant" is read only for timeline or album callers; confirmExit uses both
            // flags to pick the exit prompt text.
            if (fromTimelineOrAlbum) {
                fromPregnant = intent.getBooleanExtra("from_pregnant", false);
            }
            singlePreviewExtra = intent.getBooleanExtra("extra_single_preview", false);
            toStickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        }

        if (toStickerEditor) {
            // The media from sticker large view had been deleted, here finds and removes them by broadcast
            IntentFilter filter = new IntentFilter("delete_select_file_from_sticker_large_view");
            removeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    StickerPhotoData data = intent.getParcelableExtra("removed_file");
                    if (data == null) {
                        return;
                    }
                    // Matches on the original back file when present, otherwise on the original
                    // file, comparing with TextUtils.equals so a null path matches nothing.
                    String path = data.getOriginalBackFile();
                    if (path == null) {
                        path = data.getOriginalFile();
                    }
                    if (capturedPaths == null) {
                        return;
                    }
                    // Removes only the first equal entry. The break right after the removal ends
                    // the for-each, so the iterator is not advanced after the list has changed.
                    for (String p : capturedPaths) {
                        if (p != null && TextUtils.equals(p, path)) {
                            capturedPaths.remove(p);
                            refreshThumbnail();
                            break;
                        }
                    }
                }
            };
            // Registered with the app's local broadcast manager and unregistered in onDestroy.
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(removeReceiver, filter);
        }
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        super.initSavedBundle(savedInstanceState);
        // Restores mode, facing and cached camera ids. This lets detectCamera return the same
        // cameras after recreation; onRestoreInstanceState repeats the same reads.
        if (savedInstanceState != null) {
            videoMode = savedInstanceState.getBoolean("isVideoRecorder");
            backCamera = savedInstanceState.getBoolean("isBackCamera");
            backCameraId = savedInstanceState.getString("mBackCameraId");
            frontCameraId = savedInstanceState.getString("mFrontCameraId");
        }
    }

    @Override
    public void onResume() {
        // Hides the status and navigation bars and lays content out full screen. Sticky immersive
        // mode is added only from KitKat on.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // Restores the launch source in the shared static on every resume.
        AddPhotoHelper.mFrom = launchFrom;
        super.onResume();
        // Rechecks what is still missing, so permissions granted in a dialog or in settings leave
        // the list; an all-granted result turns it into null.
        if (pendingPermissions != null) {
            pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
        }
        // Everything is granted. The views are built once, then location and the camera are
        // started.
        if (pendingPermissions == null) {
            if (!viewsInitialized) {
                // detectCamera can throw, for example from Integer.valueOf on a camera id. The
                // error dialog is shown and the rest of onResume is skipped, including enabling
                // the orientation listener and clearing firstResume.
                try {
                    detectCamera(backCamera);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraErrorDialog();
                    return;
                }
                // Must run after detectCamera, because the layout depends on photoRatioMode or
                // videoRatioMode chosen there.
                layoutPreview(videoMode);
            }
            AliAnalytics.logEventV3(getPageName(), "View", null, null);
            startLocationAndCamera();
        } else {
            // On the first resume with something missing, the preview starts at once if the camera
            // is already allowed. The remaining permissions are then requested together under code
            // 65503.
            if (firstResume) {
                permissionRequested = true;
                if (PermissionTool.checkPermissions(this, "android.permission.CAMERA")) {
                    if (!viewsInitialized) {
                        try {
                            detectCamera(backCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCameraErrorDialog();
                            return;
                        }
                        layoutPreview(videoMode);
                    }
                    startLocationAndCamera();
                }
                PermissionTool.requestPermissions(this, 65503, pendingPermissions);
            } else {
                if (PermissionTool.checkPermissions(this, "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION")) {
                    locationMgr.startLocation();
                }
                if (PermissionTool.checkPermissions(this, "android.permission.CAMERA")) {
                    if (!viewsInitialized) {
                        try {
                            detectCamera(backCamera);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showCameraErrorDialog();
                            return;
                        }
                        layoutPreview(videoMode);
                    }
                    if (videoMode) {
                        if (PermissionTool.checkPermission(this, "android.permission.RECORD_AUDIO")) {
                            AliAnalytics.logEventV3(getPageName(), "View", null, null);
                            startLocationAndCamera();
                        }
                    } else {
                        AliAnalytics.logEventV3(getPageName(), "View", null, null);
                        startLocationAndCamera();
                    }
                }
            }
        }
        // Cleared only when this point is reached; the early returns after a detection error leave
        // it true.
        firstResume = false;
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends an active recording so the current clip is finalized before the camera is released.
        if (videoMode && recording) {
            stopRecording();
        }
        if (cameraCompat != null) {
            cameraCompat.releaseCamera();
        }
        // Forgetting the current id lets openCamera reopen the same camera on the next resume
        // instead of treating it as already open.
        currentCameraId = null;
        cameraOpened = false;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (locationMgr != null) {
            locationMgr.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationListener = null;
        if (cameraCompat != null) {
            cameraCompat.destroy();
            cameraCompat = null;
        }
        if (locationMgr != null) {
            locationMgr.setOnLocationListener(null);
            locationMgr.release();
            locationMgr = null;
        }
        // The background tasks check uiHandler for null before sending, so results that arrive
        // after this point are dropped.
        uiHandler = null;
        // Captured photos are deleted here unless finishWithResult cleared deleteOnDestroy; in
        // that case they are media-scanned and kept. Either way the work runs on the executor,
        // and capturedPaths is then nulled.
        clearCapturedFiles(true);
        if (capturedDates != null) {
            capturedDates.clear();
            capturedDates = null;
        }
        // Deletes the temporary capture directory on the executor.
        clearTempDir();

        if (videoPaths != null) {
            videoPaths.clear();
            videoPaths = null;
        }
        if (videoRotations != null) {
            videoRotations.clear();
            videoRotations = null;
        }
        // Detaches the listeners first so no frame or surface callback reaches a destroyed
        // activity. The surface texture is released explicitly only from KitKat on.
        if (previewView != null) {
            previewView.clearAnimation();
            previewView.setSurfaceTextureListener(null);
            try {
                SurfaceTexture texture = previewView.getSurfaceTexture();
                if (texture != null) {
                    texture.setOnFrameAvailableListener(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        texture.release();
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            try {
                rootLayout.removeAllViews();
            } catch (Exception e) {
                // do nothing
            }
            previewView = null;
        }
        if (singlePhotoPreview != null) {
            singlePhotoPreview.clearAnimation();
        }
        if (removeReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(removeReceiver);
            removeReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of PhotoEffectActivity started by startSinglePicEdit. On RESULT_OK or 204 with
        // data, the held result intent gets the single edited path and its output size as
        // one-element arrays, is flagged as edited, and is returned.
        if (requestCode == 65450) {
            if ((resultCode == Activity.RESULT_OK || resultCode == 204)
                    && data != null) {
                String path = data.getStringExtra("saved_path");
                int width = data.getIntExtra("out_width", 0);
                int height = data.getIntExtra("out_height", 0);
                if (pendingResultIntent != null) {
                    ArrayList<String> files = new ArrayList<>(1);
                    files.add(path);
                    pendingResultIntent.putExtra("filename", files);
                    pendingResultIntent.putExtra("width", new int[]{width});
                    pendingResultIntent.putExtra("height", new int[]{height});
                    pendingResultIntent.putExtra("has_single_edit", true);
                    setResult(Activity.RESULT_OK, pendingResultIntent);
                    finish();
                }
            }
            return;
        }
        // Result of the captured-photo viewer opened by openCapturedList. The returned "gson_list"
        // replaces capturedPaths, so deletions made in the viewer take effect, and "call_next"
        // finishes at once when in photo mode and no capture is pending.
        if (requestCode == 40) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            AddPhotoHelper.mFrom = launchFrom;
            if (data != null) {
                capturedPaths = data.getStringArrayListExtra("gson_list");
                refreshThumbnail();
                boolean callNext = data.getBooleanExtra("call_next", false);
                if (callNext && !videoMode && !capturing) {
                    finishWithResult();
                }
            }
        } else if (requestCode == 65535) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(255);
                finish();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up. If the single-photo preview is showing, it is
        // dismissed, the photo is discarded and the camera preview resumes; otherwise the exit
        // prompt decides. Returning true in both cases stops the default back handling from
        // finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            if (singlePhotoPreview != null && singlePhotoPreview.getParent() != null) {
                rootLayout.removeView(singlePhotoPreview);
                resetCaptured();
                resumePreview();
                return true;
            }
            confirmExit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what initSavedBundle and onRestoreInstanceState read back: mode, facing and the
        // cached camera ids.
        outState.putBoolean("isVideoRecorder", videoMode);
        outState.putBoolean("isBackCamera", backCamera);
        outState.putString("mBackCameraId", backCameraId);
        outState.putString("mFrontCameraId", frontCameraId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoMode = savedInstanceState.getBoolean("isVideoRecorder");
        backCamera = savedInstanceState.getBoolean("isBackCamera");
        backCameraId = savedInstanceState.getString("mBackCameraId");
        frontCameraId = savedInstanceState.getString("mFrontCameraId");
    }

    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> perms) {
        super.onPermissionsAllGranted(requestCode, perms);
        // The initial 65503 request was fully granted. The views are built if onResume could not
        // build them yet, then location and the camera start.
        if (requestCode == 65503 && permissionRequested) {
            if (!viewsInitialized) {
                detectCamera(backCamera);
                layoutPreview(videoMode);
            }
            startLocationAndCamera();
            permissionRequested = false;
        }
        // A switch to photo mode that was waiting for the camera permission completes here, using
        // the same steps switchCaptureMode takes when nothing is missing.
        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (cameraCompat != null) {
                cameraCompat.setPreviewSize(previewWidth, previewHeight);
                cameraCompat.setPictureSize(pictureWidth, pictureHeight);
                switchToPhotoMode();
            }
            preparePhotoPreview();
        }
        // A switch to video mode that was waiting for camera and audio completes here. The preview
        // size is set before the mode change and the preview restart.
        if (requestCode == REQUEST_CODE_VIDEO) {
            if (cameraCompat != null) {
                cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                switchToVideoMode();
            }
            prepareVideoPreview();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Partial grant of the initial request. The camera opens with detection rerun if the
        // camera permission is among those granted, and location starts if both location
        // permissions are.
        if (requestCode == 65503 && permissionRequested) {
            if (PermissionTool.checkPermission(this, "android.permission.CAMERA")) {
                openDefaultCamera(true);
            }
            if (PermissionTool.checkPermissions(this, "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION")) {
                locationMgr.startLocation();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean showDlg) {
        super.onPermissionsDenied(requestCode, perms, showDlg);
        // Nothing is done when no request is pending. Otherwise the missing set is recomputed
        // first.
        if (pendingPermissions == null || pendingPermissions.isEmpty()) {
            return;
        }
        pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
        // When the system will not show its own dialog, the rationale dialog is shown once, and
        // rationaleShown blocks repeats until switchCaptureMode resets it.
        if (pendingPermissions != null && !showDlg && !rationaleShown) {
            PermissionTool.showRationalesDialog(this, requestCode, pendingPermissions, true);
            rationaleShown = true;
        } else if (showDlg && (requestCode == REQUEST_CODE_CAPTURE || requestCode == 65503)) {
            if (!PermissionTool.checkPermission(this, "android.permission.CAMERA")) {
                finish();
            }
        }
    }

    /**
     * Prompts before discarding work: photos are checked first, then clips, and the message
     * depends on whether the caller is the pregnancy, baby timeline or album flow, or another one.
     * With nothing captured it finishes directly.
     */
    private void confirmExit() {
        if (capturedPaths != null && !capturedPaths.isEmpty()) {
            if (fromTimelineOrAlbum) {
                if (fromPregnant) {
                    showExitDialog(R.string.pgnt_activity_not_upload);
                } else {
                    showExitDialog(R.string.baby_activity_not_upload);
                }
            } else {
                showExitDialog(R.string.camera_photo_back_prompt);
            }
        } else if (videoPaths != null && !videoPaths.isEmpty()) {
            if (fromTimelineOrAlbum) {
                if (fromPregnant) {
                    showExitDialog(R.string.pgnt_activity_not_upload);
                } else {
                    showExitDialog(R.string.baby_activity_not_upload);
                }
            } else {
                showExitDialog(R.string.camera_video_back_prompt);
            }
        } else {
            finish();
        }
    }

    /**
     * Errors from releasing are only logged. cameraOpened is cleared either way, so later calls do
     * not use the released camera.
     */
    private void releaseCamera() {
        if (cameraCompat != null) {
            try {
                cameraCompat.releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraOpened = false;
    }

    /**
     * The preview starts only when the camera is open and the TextureView already has a surface.
     * Whichever of onCameraOpened and onSurfaceTextureAvailable comes second starts it.
     */
    private void startPreview() {
        if (cameraCompat != null && previewView != null
                && previewView.getSurfaceTexture() != null && cameraOpened) {
            try {
                cameraCompat.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareVideoPreview() {
        if (cameraCompat == null) {
            return;
        }
        // With the new API, starting and orienting the preview is posted to uiHandler and runs
        // after the current main-thread work. With the old API it runs at once, and only if the
        // surface already exists.
        if (cameraCompat.isNewApi()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                    cameraCompat.correctDisplayOrientation(previewView);
                }
            });
        } else {
            if (previewView != null && previewView.getSurfaceTexture() != null) {
                startPreview();
                cameraCompat.correctDisplayOrientation(previewView);
            }
        }
    }

    private void preparePhotoPreview() {
        if (cameraCompat == null) {
            return;
        }
        // Unlike the video path, the display orientation is corrected even when the surface is not
        // ready yet; startPreview still needs the surface.
        if (cameraCompat.isNewApi()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (previewView != null && previewView.getSurfaceTexture() != null) {
                        startPreview();
                    }
                    cameraCompat.correctDisplayOrientation(previewView);
                }
            });
        } else {
            if (previewView != null && previewView.getSurfaceTexture() != null) {
                startPreview();
            }
            cameraCompat.correctDisplayOrientation(previewView);
        }
    }

    /**
     * Errors are logged and ignored, like the other preview helpers.
     */
    private void stopPreview() {
        if (cameraCompat != null) {
            try {
                cameraCompat.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used after the single-photo preview is dismissed, to restart the frames that showPreview
     * stopped.
     */
    private void resumePreview() {
        if (cameraCompat != null) {
            try {
                cameraCompat.resumePreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the time as whole seconds and one digit of tenths, capped at maxDuration. For example,
     * 12345 ms gives s = 12 and ms = 345, then 345 * 10 / 1000 = 3, so "12.3"; 180500 ms with the
     * default cap shows "180.0".
     */
    private void updateRecordTime() {
        long time = recordedTime;
        if (time > maxDuration) {
            time = maxDuration;
        }
        long s = time / 1000;
        long ms = time % 1000;
        String str = String.valueOf(s) + "." + String.valueOf(ms * 10 / 1000);
        recordTimeText.setText(str);
    }

    private void layoutPreview(boolean videoMode) {
        // 1: exactly 16:9, 2: taller than 16:9, 3: exactly 4:3, 0: other
        int screenRatioType;
        // Compares height over width with exact float constants. A 1080x1920 screen gives
        // 1.7777778 and type 1, 1080x2340 gives about 2.17 and type 2, and 768x1024 gives
        // 1.3333334 and type 3.
        float screenRatio = screenHeight / (screenWidth * 1.0f);
        if (screenRatio < 1.7777778f) {
            if (screenRatio == 1.3333334f) {
                screenRatioType = 3;
            } else {
                screenRatioType = 0;
            }
        } else if (screenRatio == 1.7777778f) {
            screenRatioType = 1;
        } else {
            screenRatioType = 2;
        }
        // Bars are 120 dp at the bottom and 40 dp at the top. The top bar grows by the notch
        // height, and topBar.setTopSpace pads its content below the notch.
        int bottomBarHeight = ScreenUtils.dp2px(this, 120);
        int topBarHeight = ScreenUtils.dp2px(this, 40);
        int topSpace = 0;
        if (BTScreenUtils.hasNotchInScreen(this)) {
            topSpace = BTScreenUtils.getNotchHeight(this);
            topBarHeight += topSpace;
        }
        // The first call builds the views and places them directly. Later calls keep the views and
        // animate between the 16:9 and 4:3 layouts.
        if (!viewsInitialized) {
            viewsInitialized = true;
            // Children are added in z-order: preview first, then the bars and focus view on top of
            // it.
            rootLayout.removeAllViews();
            previewView = new TextureView(this);
            previewView.setOnTouchListener(touchListener);
            previewView.setSurfaceTextureListener(surfaceListener);

            topBar = new CameraTopBar(this);
            bottomBar = new CameraBottomBar(this);
            focusView = new FocusView(this);
            BTViewUtils.setViewGone(focusView);
            initViews();

            rootLayout.addView(previewView);
            rootLayout.addView(topBar);
            rootLayout.addView(bottomBar);
            rootLayout.addView(focusView);
            topBar.setTopSpace(topSpace);

            // The 4:3 layout is used when detectCamera fell back to 4:3 sizes (ratio mode 2) for
            // the current mode. The preview is then screenWidth * 4 / 3 tall, for example 1440 px
            // on a 1080 px wide screen.
            int isFullScreen = 0;
            if (!videoMode) {
                if (photoRatioMode == 2) {
                    isFullScreen = 1;
                }
            } else {
                if (videoRatioMode == 2) {
                    isFullScreen = 1;
                }
            }
            if (isFullScreen != 0) {
                previewExpanded = true;
                // On a 4:3 screen the 4:3 preview fills the screen from the top, and the bottom
                // bar is drawn over its lower 120 dp.
                if (screenRatioType == 3) {
                    FrameLayout.LayoutParams previewLayout = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 3.0f * 4.0f));
                    previewLayout.gravity = Gravity.TOP;
                    previewView.setLayoutParams(previewLayout);
                    FrameLayout.LayoutParams topBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
                    topBarLayout.gravity = Gravity.TOP;
                    topBar.setLayoutParams(topBarLayout);
                    FrameLayout.LayoutParams bottomBarLayout = new FrameLayout.LayoutParams(screenWidth, bottomBarHeight);
                    bottomBarLayout.topMargin = screenHeight - bottomBarHeight;
                    bottomBarLayout.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(bottomBarLayout);
                } else {
                    FrameLayout.LayoutParams topBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
                    topBarLayout.gravity = Gravity.TOP;
                    topBar.setLayoutParams(topBarLayout);
                    FrameLayout.LayoutParams previewLayout = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 3.0f * 4.0f));
                    previewLayout.topMargin = topBarHeight;
                    previewLayout.gravity = Gravity.TOP;
                    previewView.setLayoutParams(previewLayout);
                    FrameLayout.LayoutParams bottomBarLayout = new FrameLayout.LayoutParams(screenWidth, screenHeight - topBarHeight - previewLayout.height);
                    bottomBarLayout.topMargin = topBarHeight + previewLayout.height;
                    bottomBarLayout.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(bottomBarLayout);
                }
            } else {
                previewExpanded = false;
                // On an exact 16:9 screen the preview covers the whole screen (1080 wide gives
                // 1920 tall), with both bars laid over it.
                if (screenRatioType == 1) {
                    FrameLayout.LayoutParams previewLayout = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 9.0f * 16.0f));
                    previewLayout.gravity = Gravity.TOP;
                    previewView.setLayoutParams(previewLayout);
                    FrameLayout.LayoutParams topBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
                    topBarLayout.gravity = Gravity.TOP;
                    topBar.setLayoutParams(topBarLayout);
                    FrameLayout.LayoutParams bottomBarLayout = new FrameLayout.LayoutParams(screenWidth, bottomBarHeight);
                    bottomBarLayout.topMargin = screenHeight - bottomBarHeight;
                    bottomBarLayout.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(bottomBarLayout);
                } else if (screenRatioType == 2) {
                    FrameLayout.LayoutParams topBarLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
                    topBarLayout.gravity = Gravity.TOP;
                    topBar.setLayoutParams(topBarLayout);
                    FrameLayout.LayoutParams previewLayout = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / 9.0f * 16.0f));
                    previewLayout.topMargin = topBarHeight;
                    previewLayout.gravity = Gravity.TOP;
                    previewView.setLayoutParams(previewLayout);
                    FrameLayout.LayoutParams bottomBarLayout = new FrameLayout.LayoutParams(screenWidth, bottomBarHeight);
                    bottomBarLayout.topMargin = topBarHeight + previewLayout.height - bottomBarHeight;
                    bottomBarLayout.gravity = Gravity.TOP;
                    bottomBar.setLayoutParams(bottomBarLayout);
                }
            }
        } else {
            // Same target choice as the first call, compared with previewExpanded to decide which
            // animation to run.
            int isFullScreen = 0;
            if (!videoMode) {
                if (photoRatioMode == 2) {
                    isFullScreen = 1;
                }
            } else {
                if (videoRatioMode == 2) {
                    isFullScreen = 1;
                }
            }
            // Going from the 4:3 layout back to 16:9. Only type 1 and type 2 screens animate; the
            // others keep their current params while previewExpanded still changes.
            if (previewExpanded) {
                if (isFullScreen == 0) {
                    previewExpanded = false;
                    if (screenRatioType == 1) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        // Keeps the top bar drawn above the preview as the preview grows under it
                        // during the 500 ms animation.
                        topBar.bringToFront();

                        FrameLayout.LayoutParams previewLayout = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderTopMargin;
                        PropertyValuesHolder propertyValuesHolderHeight;
                        // Animates the preview to the full-screen 16:9 position of the static
                        // type-1 layout: top margin 0 and height screenWidth * 16 / 9.
                        propertyValuesHolderTopMargin = PropertyValuesHolder.ofInt("topMargin", previewLayout.topMargin, 0);
                        propertyValuesHolderHeight = PropertyValuesHolder.ofInt("height", previewLayout.height, (int) (screenWidth / 9.0f * 16.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderTopMargin, propertyValuesHolderHeight);
                        previewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewView != null) {
                                    Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation.getAnimatedValue("height");

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                                    if (topMargin != null) {
                                        layoutParams.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        layoutParams.height = height;
                                    }
                                    previewView.setLayoutParams(layoutParams);
                                }
                            }
                        });

                        FrameLayout.LayoutParams bottomBarLayout = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderBottomTopMargin;
                        PropertyValuesHolder propertyValuesHolderBottomHeight;
                        propertyValuesHolderBottomTopMargin = PropertyValuesHolder.ofInt("topMargin", bottomBarLayout.topMargin, screenHeight - bottomBarHeight);
                        // A height holder is added only when the bottom bar's height actually
                        // changes. Without it, getAnimatedValue("height") returns null and the
                        // listener leaves the height alone.
                        if (bottomBarLayout.height != bottomBarHeight) {
                            propertyValuesHolderBottomHeight = PropertyValuesHolder.ofInt("height", bottomBarLayout.height, bottomBarHeight);
                        } else {
                            propertyValuesHolderBottomHeight = null;
                        }
                        ValueAnimator bottomBarAnim;
                        if (propertyValuesHolderBottomHeight != null) {
                            bottomBarAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderBottomTopMargin, propertyValuesHolderBottomHeight);
                        } else {
                            bottomBarAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderBottomTopMargin);
                        }
                        bottomBarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    layoutParams.topMargin = topMargin;
                                }
                                if (height != null) {
                                    layoutParams.height = height;
                                }
                                bottomBar.setLayoutParams(layoutParams);
                            }
                        });
                        animatorSet.playTogether(previewAnim, bottomBarAnim);
                        animatorSet.start();
                    } else if (screenRatioType == 2) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        topBar.bringToFront();

                        FrameLayout.LayoutParams previewLayout = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderHeight;
                        // On tall screens the preview keeps its margin under the top bar, so only
                        // its height animates, back to screenWidth * 16 / 9.
                        propertyValuesHolderHeight = PropertyValuesHolder.ofInt("height", previewLayout.height, (int) (screenWidth / 9.0f * 16.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderHeight);
                        previewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewView != null) {
                                    int height = (Integer) animation.getAnimatedValue("height");

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                                    layoutParams.height = height;
                                    previewView.setLayoutParams(layoutParams);
                                }
                            }
                        });

                        FrameLayout.LayoutParams bottomBarLayout = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderBottomTopMargin;
                        PropertyValuesHolder propertyValuesHolderBottomHeight;
                        // Targets the overlay position of the static type-2 layout: the top bar
                        // height plus the 16:9 preview height, minus the bottom bar height.
                        propertyValuesHolderBottomTopMargin = PropertyValuesHolder.ofInt("topMargin", bottomBarLayout.topMargin, topBarHeight + (int) (screenWidth / 9.0f * 16.0f) - bottomBarHeight);
                        if (bottomBarLayout.height != bottomBarHeight) {
                            propertyValuesHolderBottomHeight = PropertyValuesHolder.ofInt("height", bottomBarLayout.height, bottomBarHeight);
                        } else {
                            propertyValuesHolderBottomHeight = null;
                        }
                        ValueAnimator bottomBarAnim;
                        if (propertyValuesHolderBottomHeight != null) {
                            bottomBarAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderBottomTopMargin, propertyValuesHolderBottomHeight);
                        } else {
                            bottomBarAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderBottomTopMargin);
                        }
                        bottomBarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    layoutParams.topMargin = topMargin;
                                }
                                if (height != null) {
                                    layoutParams.height = height;
                                }
                                bottomBar.setLayoutParams(layoutParams);
                            }
                        });
                        animatorSet.playTogether(previewAnim, bottomBarAnim);
                        animatorSet.start();
                    }
                }
            } else {
                // Going from 16:9 to the 4:3 layout. The preview moves under the top bar and
                // shrinks to screenWidth * 4 / 3, and the bottom bar grows to fill the space left
                // below it.
                if (isFullScreen != 0) {
                    previewExpanded = true;
                    if (screenRatioType == 1) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        FrameLayout.LayoutParams previewLayout = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderTopMargin;
                        PropertyValuesHolder propertyValuesHolderHeight;
                        propertyValuesHolderTopMargin = PropertyValuesHolder.ofInt("topMargin", previewLayout.topMargin, topBarHeight);
                        propertyValuesHolderHeight = PropertyValuesHolder.ofInt("height", previewLayout.height, (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderTopMargin, propertyValuesHolderHeight);
                        previewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewView != null) {
                                    Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                    Integer height = (Integer) animation.getAnimatedValue("height");

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                                    if (topMargin != null) {
                                        layoutParams.topMargin = topMargin;
                                    }
                                    if (height != null) {
                                        layoutParams.height = height;
                                    }
                                    previewView.setLayoutParams(layoutParams);
                                }
                            }
                        });

                        FrameLayout.LayoutParams bottomBarLayout = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderBottomTopMargin;
                        PropertyValuesHolder propertyValuesHolderBottomHeight;
                        // The bottom bar ends right under the 4:3 preview, and its height becomes
                        // whatever remains of the screen, as in the static 4:3 layout.
                        propertyValuesHolderBottomTopMargin = PropertyValuesHolder.ofInt("topMargin", bottomBarLayout.topMargin, topBarHeight + (int) (screenWidth / 3.0f * 4.0f));
                        propertyValuesHolderBottomHeight = PropertyValuesHolder.ofInt("height", bottomBarLayout.height, screenHeight - topBarHeight - (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator bottomBarAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderBottomTopMargin, propertyValuesHolderBottomHeight);
                        bottomBarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    layoutParams.topMargin = topMargin;
                                }
                                if (height != null) {
                                    layoutParams.height = height;
                                }
                                bottomBar.setLayoutParams(layoutParams);
                            }
                        });
                        animatorSet.playTogether(previewAnim, bottomBarAnim);
                        animatorSet.start();
                    } else if (screenRatioType == 2) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);

                        FrameLayout.LayoutParams previewLayout = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderHeight;
                        // On tall screens the preview's top margin already equals the top bar
                        // height, so only the height is animated.
                        propertyValuesHolderHeight = PropertyValuesHolder.ofInt("height", previewLayout.height, (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator previewAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderHeight);
                        previewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (previewView != null) {
                                    int height = (Integer) animation.getAnimatedValue("height");

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                                    layoutParams.height = height;
                                    previewView.setLayoutParams(layoutParams);
                                }
                            }
                        });

                        FrameLayout.LayoutParams bottomBarLayout = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                        PropertyValuesHolder propertyValuesHolderBottomTopMargin;
                        PropertyValuesHolder propertyValuesHolderBottomHeight;
                        propertyValuesHolderBottomTopMargin = PropertyValuesHolder.ofInt("topMargin", bottomBarLayout.topMargin, topBarHeight + (int) (screenWidth / 3.0f * 4.0f));
                        propertyValuesHolderBottomHeight = PropertyValuesHolder.ofInt("height", bottomBarLayout.height, screenHeight - topBarHeight - (int) (screenWidth / 3.0f * 4.0f));
                        ValueAnimator bottomBarAnim = ValueAnimator.ofPropertyValuesHolder(propertyValuesHolderBottomTopMargin, propertyValuesHolderBottomHeight);
                        bottomBarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer topMargin = (Integer) animation.getAnimatedValue("topMargin");
                                Integer height = (Integer) animation.getAnimatedValue("height");
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                                if (topMargin != null) {
                                    layoutParams.topMargin = topMargin;
                                }
                                if (height != null) {
                                    layoutParams.height = height;
                                }
                                bottomBar.setLayoutParams(layoutParams);
                            }
                        });
                        animatorSet.playTogether(previewAnim, bottomBarAnim);
                        animatorSet.start();
                    }
                }
            }
        }
    }

    /**
     * Chooses sizes for the first camera of the wanted facing that offers picture, preview and
     * video sizes in the wanted ratios, stores them in fields, and returns its id. Returns null
     * after showing the error dialog when no camera ids exist, and null at the end when no camera
     * qualifies and none was cached.
     */
    private String detectCamera(boolean isBack) {
        if (cameraCompat == null) {
            finish();
            return null;
        }
        String[] cameraIds = cameraCompat.getCameraIds();
        if (cameraIds == null || cameraIds.length == 0) {
            BTLog.e("Camera", "cameraIds == null");
            showCameraErrorDialog();
            return null;
        }
        float screenRatio = screenHeight / (screenWidth * 1.0f);
        BTLog.i("Camera", "detectedParams screenRatio=" + screenRatio
                + " screenWidth=" + screenWidth
                + " screenHeight=" + screenHeight);
        // Screens shorter than 16:9 use 4:3 sizes only. A ratio of 0 means 16:9 is tried first and
        // 4:3 is the fallback.
        float ratio = screenRatio < 1.7777778f ? 1.3333334f : 0f;
        for (String cameraId : cameraIds) {
            BTLog.e("Camera", "detectedParams cameraId=" + cameraId);
            // Once the id for this facing is cached, every iteration is redirected to it. Its
            // sizes are recomputed, and the facing branch below returns it, so the first suitable
            // camera stays the chosen one.
            if (isBack && backCameraId != null) {
                cameraId = backCameraId;
            }
            boolean isBackCamera = cameraCompat.isBackCamera(cameraId);
            if (isBack) {
                if (!isBackCamera) {
                    continue;
                }
            } else {
                if (isBackCamera) {
                    continue;
                }
            }
            SupportSizesResult result = cameraCompat.getAllSupportSize(cameraId);
            List<Rect> supportPictureSize = result.mSupportPictureSizes;
            List<Rect> supportPreviewSize = result.mSupportPreviewSizes;
            List<Rect> supportVideoSize = result.mSupportVideoSizes;
            // Cameras that report no sizes in any of the three lists are skipped.
            if (supportPictureSize == null || supportPictureSize.isEmpty() ||
                    supportVideoSize == null || supportVideoSize.isEmpty() ||
                    supportPreviewSize == null || supportPreviewSize.isEmpty()) {
                continue;
            }
            // sorts by area, largest first
            Comparator<Rect> comparator = new Comparator<Rect>() {
                @Override
                public int compare(Rect o1, Rect o2) {
                    return compareArea(o1, o2);
                }

                public int compareArea(Rect o1, Rect o2) {
                    // Compares width times height as int, so a larger area sorts earlier.
                    if (o1.width() * o1.height() < o2.width() * o2.height()) {
                        return 1;
                    } else if (o1.width() * o1.height() > o2.width() * o2.height()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
            // Sorting happens in place on the lists held by the result object, so
            // CameraHelper.findNestedSize scans them from the largest size down.
            Collections.sort(supportPictureSize, comparator);
            Collections.sort(supportVideoSize, comparator);
            Collections.sort(supportPreviewSize, comparator);
            BTLog.i("Camera", "detectedParams cameraId=" + cameraId + " resultRatio=" + ratio);
            boolean photoFullRatio = false;
            Rect[] picResultRects;
            if (ratio != 0f) {
                // Picture search bounds: at most 1440x2560, and at least the screen width, lowered
                // to 720 on screens 1440 px or wider. For example, a 1080 px screen in the 4:3
                // branch asks for at least 1080x1440.
                int maxWidth = 1440;
                int maxHeight = 2560;
                int minWidth = screenWidth;
                if (minWidth >= 1440) {
                    minWidth = 720;
                }
                picResultRects = findPreviewRects(supportPictureSize, supportPreviewSize, ratio, 0f, maxWidth, maxHeight, minWidth, (int) (minWidth * ratio));
            } else {
                int maxWidth = 1440;
                int maxHeight = 2560;
                int minWidth = screenWidth;
                if (minWidth >= 1440) {
                    minWidth = 720;
                }
                // 16:9 pictures are matched with a 0.05 tolerance. When none fit, exact 4:3 is
                // tried with minimum height minWidth * 4 / 3.
                picResultRects = findPreviewRects(supportPictureSize, supportPreviewSize, 1.7777778f, 0.05f,
                        maxWidth, maxHeight, minWidth, (int) (minWidth / 9.0f * 16.0f));
                if (picResultRects == null) {
                    picResultRects = findPreviewRects(supportPictureSize, supportPreviewSize, 1.3333334f, 0f,
                            maxWidth, maxHeight, minWidth, (int) (minWidth / 3.0f * 4.0f));
                } else {
                    photoFullRatio = true;
                }
            }
            if (picResultRects == null) {
                BTLog.e("Camera", "detectedParams cameraId=" + cameraId + " picResultRects is null");
                continue;
            }

            pictureWidth = picResultRects[0].width();
            pictureHeight = picResultRects[0].height();
            previewWidth = picResultRects[1].width();
            previewHeight = picResultRects[1].height();
            // Mode 2 is also the result on screens shorter than 16:9, because that path never sets
            // photoFullRatio; layoutPreview then uses the 4:3 layout there.
            photoRatioMode = photoFullRatio ? 1 : 2;
            boolean videoFullRatio = false;
            // Without a 720P profile, video falls back to 4:3. ratio is declared outside the loop,
            // so this also changes the picture branch of any later iteration. Integer.valueOf
            // throws NumberFormatException for a non-numeric camera id, and the exception leaves
            // detectCamera.
            if (!CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_720P)) {
                ratio = 1.3333334f;
            }
            Rect[] videoResultRects;
            if (ratio != 0f) {
                // 4:3 video uses 640x480 as both maximum and minimum.
                videoResultRects = findPreviewRects(supportVideoSize, supportPreviewSize, 1.3333334f, 0f, 640, 480, 640, 480);
            } else {
                // 16:9 video is searched between 640x480 and 1280x720, with 4:3 at 640x480 as the
                // fallback.
                videoResultRects = findPreviewRects(supportVideoSize, supportPreviewSize, 1.7777778f, 0f, 1280, 720, 640, 480);
                if (videoResultRects == null) {
                    videoResultRects = findPreviewRects(supportVideoSize, supportPreviewSize, 1.3333334f, 0f, 640, 480, 640, 480);
                } else {
                    videoFullRatio = true;
                }
            }
            if (videoResultRects == null) {
                BTLog.e("Camera", "detectedParams cameraId=" + cameraId + " videoResultRects is null");
                continue;
            }
            videoFrameWidth = videoResultRects[0].width();
            videoFrameHeight = videoResultRects[0].height();
            videoPreviewWidth = videoResultRects[1].width();
            videoPreviewHeight = videoResultRects[1].height();
            videoRatioMode = videoFullRatio ? 1 : 2;

            // Starts from the 720P or 480P camcorder profile matching the result, then overrides
            // its frame size with the chosen video size. The bitrate is halved for 480P, so the
            // default 2560000 becomes 1280000.
            recorderConfig = new RecorderConfig();
            recorderConfig.baseProfile = CamcorderProfile.get(Integer.valueOf(cameraId), videoFullRatio ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_480P);
            recorderConfig.baseProfile.videoFrameWidth = videoFrameWidth;
            recorderConfig.baseProfile.videoFrameHeight = videoFrameHeight;
            recorderConfig.baseProfile.videoBitRate = videoFullRatio ? recordBitrate : recordBitrate / 2;

            // The first qualifying camera is cached and the loop goes on. Later iterations are
            // redirected to it, so its id is returned on the next pass or after the loop.
            if (isBack) {
                if (backCameraId != null) {
                    BTLog.i("Camera", "detectedParams1 backCameraId=" + backCameraId);
                    return backCameraId;
                } else {
                    backCameraId = cameraId;
                    BTLog.i("Camera", "detectedParams2 backCameraId=" + backCameraId);
                }
            } else {
                if (frontCameraId != null) {
                    BTLog.i("Camera", "detectedParams3 frontCameraId=" + frontCameraId);
                    return frontCameraId;
                } else {
                    frontCameraId = cameraId;
                    BTLog.i("Camera", "detectedParams4 frontCameraId=" + frontCameraId);
                }
            }
        }
        // Reached when no camera returned early: the id cached during this call, an id cached
        // earlier, or null if neither exists.
        if (isBack) {
            BTLog.i("Camera", "detectedParams5 backCameraId=" + backCameraId);
            return backCameraId;
        } else {
            BTLog.i("Camera", "detectedParams6 frontCameraId=" + frontCameraId);
            return frontCameraId;
        }
    }

    // returns {size, preview size}, or null when either is not found
    @Nullable
    private Rect[] findPreviewRects(List<Rect> sizes, List<Rect> previewSizes, float ratio, float tolerance,
                                    int maxWidth, int maxHeight, int minWidth, int minHeight) {
        // Both sizes must be found, otherwise null is returned. The picture or video size is
        // searched with the given bounds and tolerance. The preview size is searched with the
        // exact ratio, no minimum, and at most screenWidth by screenWidth * ratio, for example
        // 1080x1920 for 16:9 on a 1080 px screen.
        Rect[] rects = new Rect[2];
        Rect size = CameraHelper.findNestedSize(sizes, maxWidth, maxHeight, minWidth, minHeight, ratio, tolerance);
        if (size != null) {
            Rect previewSize = CameraHelper.findNestedSize(previewSizes, screenWidth, (int) (screenWidth * ratio), 0, 0, ratio, 0f);
            if (previewSize != null) {
                rects[0] = size;
                rects[1] = previewSize;
                return rects;
            }
        }
        return null;
    }

    private void openCamera(String cameraId) {
        // A null id means detectCamera found no usable camera, so the screen cannot continue.
        if (cameraId == null) {
            BTLog.e("Camera", "cameraId == null");
            showCameraErrorDialog();
            return;
        }
        // Repeated calls from onResume and the permission callbacks do not reopen the camera that
        // is already in use. The id is recorded before the asynchronous open completes.
        if (cameraId.equals(currentCameraId)) {
            return;
        }
        currentCameraId = cameraId;
        cameraCompat.openCamera(cameraId, new ICameraStatusCallback() {
            @Override
            public void onCameraOpened() {
                // Setup order after opening: attach the TextureView, restore the flash for
                // back-camera photos, pass the last known location, apply sizes, switch the
                // capture or record mode, then start and orient the preview.
                cameraOpened = true;
                cameraCompat.setSurfaceView(previewView);
                if (!videoMode && backCamera) {
                    if (flashOn) {
                        cameraCompat.setFlashMode(FlashMode.FLASH_MODE_ON, false);
                    } else {
                        cameraCompat.setFlashMode(FlashMode.FLASH_MODE_OFF, false);
                    }
                }
                if (locationMgr != null && locationMgr.getCurrentLocation() != null) {
                    cameraCompat.setGpsInfo(locationMgr.getCurrentLocation());
                }
                if (!videoMode) {
                    if (cameraCompat != null) {
                        cameraCompat.setPreviewSize(previewWidth, previewHeight);
                        cameraCompat.setPictureSize(pictureWidth, pictureHeight);
                        cameraCompat.changeToCaptureMode();
                    }
                    preparePhotoPreview();
                } else {
                    if (cameraCompat != null) {
                        cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                        cameraCompat.changeToVideoRecordMode(recorderConfig);
                    }
                    prepareVideoPreview();
                }
            }

            @Override
            public void onCameraClose() {
                cameraOpened = false;
            }

            // Any open or runtime camera error marks the camera closed and shows the dialog that
            // finishes the screen.
            @Override
            public void onCameraError(Throwable e) {
                cameraOpened = false;
                BTLog.e("Camera", "onCameraError");
                if (e != null) {
                    e.printStackTrace();
                }
                showCameraErrorDialog();
            }
        });
    }

    /**
     * The wanted state and the icon always toggle. The camera is told immediately only when it
     * exists and the back camera is in use; otherwise onCameraOpened applies the stored state
     * later.
     */
    private void toggleFlash() {
        flashOn = !flashOn;
        if (flashOn) {
            flashButton.setImageResource(R.drawable.icon_light_on);
        } else {
            flashButton.setImageResource(R.drawable.icon_light_off);
        }
        if (cameraCompat == null || !backCamera) {
            return;
        }
        if (flashOn) {
            cameraCompat.setFlashMode(FlashMode.FLASH_MODE_ON, true);
        } else {
            cameraCompat.setFlashMode(FlashMode.FLASH_MODE_OFF, true);
        }
    }

    private void switchCamera() {
        // Switching lenses is refused while a photo is being saved or a clip is recording.
        if (capturing || recording) {
            return;
        }
        // The current camera is released before detection. backCamera changes only when detection
        // finds a camera for the other facing, and on failure the error dialog is shown.
        boolean tempBack = !backCamera;
        if (cameraCompat != null) {
            cameraCompat.releaseCamera();
        }
        cameraOpened = false;
        String cameraId;
        try {
            cameraId = detectCamera(tempBack);
        } catch (Exception e) {
            e.printStackTrace();
            showCameraErrorDialog();
            return;
        }
        if (cameraId != null) {
            backCamera = tempBack;
            if (!videoMode && backCamera) {
                BTViewUtils.setViewVisible(flashButton);
            } else {
                BTViewUtils.setViewGone(flashButton);
            }
            // Running detection again for the now-current facing returns the cached id and reloads
            // that camera's sizes. layoutPreview then animates if its ratio mode differs from the
            // previous lens.
            detectCamera(backCamera);
            layoutPreview(videoMode);
            openCamera(cameraId);
        } else {
            BTLog.e("Camera", "cameraId == null");
            showCameraErrorDialog();
        }
    }

    private void switchCaptureMode(boolean toVideoMode) {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        // The switch is ignored while merging or when the target equals the current mode. The
        // fade-out starts before the checks below, so a refused switch still fades the preview.
        if (cameraCompat == null || merging || toVideoMode == videoMode) {
            return;
        }
        if (previewView != null) {
            previewView.startAnimation(fadeOutAnimation);
        }
        // If the camera is closed, the current lens is reopened and the mode is left unchanged;
        // the user has to switch again.
        if (!cameraOpened) {
            if (backCamera) {
                openCamera(backCameraId);
            } else {
                openCamera(frontCameraId);
            }
            return;
        }
        if (toVideoMode) {
            // Video mode is refused once photos exist or a capture is still being saved.
            if ((capturedPaths != null && !capturedPaths.isEmpty()) || capturing || merging) {
                return;
            }
            if (pendingPermissions == null) {
                pendingPermissions = new ArrayList<>();
            } else {
                pendingPermissions.clear();
            }
            rationaleShown = false;
            pendingPermissions.add(cameraPermission);
            pendingPermissions.add(audioPermission);
            // When camera or audio is missing, they are requested under REQUEST_CODE_VIDEO and the
            // switch completes in onPermissionsAllGranted.
            pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
            if (pendingPermissions != null) {
                PermissionTool.requestPermissions(this, REQUEST_CODE_VIDEO, pendingPermissions);
            } else {
                if (cameraCompat != null) {
                    cameraCompat.setPreviewSize(videoPreviewWidth, videoPreviewHeight);
                    stopPreview();
                }
                // layoutPreview gets the target mode explicitly, because videoMode only flips
                // inside switchToVideoMode.
                layoutPreview(!videoMode);
                switchToVideoMode();
                prepareVideoPreview();
            }
        } else {
            // Photo mode is refused while clips exist or recording or merging is active. The check
            // runs only while videoPaths is not null.
            if (videoPaths != null && (!videoPaths.isEmpty() || recording || merging)) {
                return;
            }
            if (pendingPermissions == null) {
                pendingPermissions = new ArrayList<>();
            } else {
                pendingPermissions.clear();
            }
            rationaleShown = false;
            pendingPermissions.add(cameraPermission);
            pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
            if (pendingPermissions == null) {
                if (cameraCompat != null) {
                    cameraCompat.setPreviewSize(previewWidth, previewHeight);
                    cameraCompat.setPictureSize(pictureWidth, pictureHeight);
                    stopPreview();
                }
                layoutPreview(!videoMode);
                switchToPhotoMode();
                preparePhotoPreview();
            } else {
                PermissionTool.requestPermissions(this, REQUEST_CODE_CAPTURE, pendingPermissions);
            }
        }
    }

    /**
     * A photo is taken only in photo mode, with a camera present and no capture in progress. The
     * max-photo check shows a tip instead of capturing.
     */
    private void takePhoto() {
        if (cameraCompat == null || videoMode || capturing) {
            return;
        }
        if (capturedPaths != null && capturedPaths.size() >= maxPhotos) {
            CommonUI.showTipInfo(this, getResources().getString(R.string.err_take_photo_max, maxPhotos));
            return;
        }
        capturing = true;
        cameraCompat.takePicture(new ICaptureCallback() {
            @Override
            public void onCaptureCompleted(byte[] data) {
                // The JPEG bytes are saved by CaptureSaveTask with the current location, rounded
                // orientation and facing. Its result comes back through captureCallback, which
                // also clears capturing.
                CaptureSaveTask task = new CaptureSaveTask(data, locationMgr.getCurrentLocation(), orientation, backCamera, captureCallback);
                task.execute(0);
            }

            @Override
            public void onCaptureFail(Throwable throwable) {
                capturing = false;
                BTLog.e("Camera", "takePicture error:");
                throwable.printStackTrace();
                CommonUI.showTipInfo(CameraCompatActivity.this, R.string.capture_photo_error);
                // Failures with the new API and the camera permission granted are counted. After
                // three, onCreate forces the old camera API.
                if (cameraCompat != null && cameraCompat.isNewApi() && PermissionTool.checkPermission(CameraCompatActivity.this, "android.permission.CAMERA")) {
                    BTEngine.singleton().getSpMgr().increaseCameraDownTimes();
                }
            }
        });
    }

    private void startRecording() {
        // Checks audio with Utils.hasAudioPermission before anything changes; a failure shows the
        // dialog that closes the screen.
        if (!Utils.hasAudioPermission()) {
            showRecordErrorDialog();
            return;
        }
        if (recordedTime >= maxDuration) {
            return;
        }
        // Clears any pending clip removal and hides the controls that must not be used while
        // recording. The bottom bar becomes transparent, and the timer text appears.
        removeLastPending = false;
        removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        shootView.clearChosen();
        bottomBar.setBackgroundColor(Color.TRANSPARENT);
        BTViewUtils.setViewGone(removeButton);
        BTViewUtils.setViewGone(nextButton);
        BTViewUtils.setViewGone(captureSwitch);
        BTViewUtils.setViewGone(switchButton);
        BTViewUtils.setViewVisible(recordTimeText);
        recording = true;

        videoUri = null;
        currentVideoPath = CommonUI.getVideoFileNameForCameraCapture();
        // Stored rotation per clip. The back camera uses (90 + orientation) % 360 and the front
        // uses 270 - orientation, so orientation 0 gives 90 or 270, and orientation 90 gives 180
        // for either lens.
        if (!backCamera) {
            recordRotation = 270 - orientation;
        } else {
            recordRotation = 90 + orientation;
            recordRotation = recordRotation % 360;
        }
        // Creates the merged output path and MediaStore values only for the first clip of a
        // session. Other music players are asked to pause before recording starts.
        prepareVideoFile();
        pauseMusic();
        pauseMusicService();
        if (cameraCompat != null) {
            cameraCompat.startRecord(currentVideoPath, new IRecordCallback() {
                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    showRecordErrorDialog();
                }
            });
        }
        shootView.startRecording();
    }

    private void stopRecording() {
        // Restores the remove and next buttons, and adds a segment mark in the shoot view at the
        // end of this clip.
        BTViewUtils.setViewVisible(removeButton);
        BTViewUtils.setViewVisible(nextButton);
        shootView.stopRecording();
        shootView.mark();
        if (cameraCompat != null) {
            cameraCompat.stopRecord();
        }
        recording = false;
        if (currentVideoPath != null) {
            File file = new File(currentVideoPath);
            // An empty file means nothing was recorded. It is deleted, the error dialog is shown,
            // and the clip is not added to the list.
            if (file.length() == 0) {
                if (file.delete()) {
                    showRecordErrorDialog();
                    return;
                }
            }
        }
        // A clip path is added only once, with its rotation at the same index.
        if (!isCurrentVideoSaved()) {
            videoPaths.add(currentVideoPath);
            videoRotations.add(recordRotation);
        }
    }

    /**
     * True when the current clip is already in the list. This keeps a second stop from adding it
     * twice.
     */
    private boolean isCurrentVideoSaved() {
        return videoPaths != null && videoPaths.contains(currentVideoPath);
    }

    private void prepareVideoFile() {
        // A non-empty path means this session already has its output file and values.
        if (!TextUtils.isEmpty(videoFilePath)) {
            return;
        }
        File cameraDir = new File(Config.getVideoPath());
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        long mCaptureTime = System.currentTimeMillis();
        String fileName = Utils.createCaptureVideoName(mCaptureTime);
        String fullName = fileName + ".mp4";
        // The file name comes from Utils.createCaptureVideoName with the capture time and an
        // ".mp4" suffix. The same time is stored in videoDate and in the DATE_TAKEN column.
        videoFilePath = Config.VIDEO_DIR + "/" + fullName;
        videoValues = new ContentValues(7);
        videoValues.put(MediaStore.Video.Media.TITLE, fileName);
        videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, fullName);
        videoValues.put(MediaStore.Video.Media.DATE_TAKEN, mCaptureTime);
        videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        videoValues.put(MediaStore.Video.Media.DATA, videoFilePath);
        videoValues.put(MediaStore.Video.Media.RESOLUTION,
                String.valueOf(videoFrameWidth) + "x" + String.valueOf(videoFrameHeight));
        // Coordinates are added only when a location is already known.
        Location location = locationMgr.getCurrentLocation();
        if (location != null) {
            videoValues.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            videoValues.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }
        videoDate = mCaptureTime;
    }

    private void removeLastClip() {
        // Second press: delete the last clip file and its mark, then recompute the total time from
        // the shoot view. Only the first entry of videoRotations is read by getVideoRotation, and
        // this method clears that list only when no clips are left.
        if (removeLastPending) {
            int size = videoPaths.size();
            if (size - 1 >= 0) {
                String path = videoPaths.remove(size - 1);
                BTFileUtils.deleteFile(path);
                shootView.removeMark();
                recordedTime = shootView.getAllTime();
                updateRecordTime();
                removeLastPending = false;
                // With no clips left, the screen returns to its pre-recording state: timer hidden,
                // bar background restored, mode switch shown if allowed, and lens switching
                // enabled again.
                if (videoPaths.size() <= 0) {
                    videoPaths.clear();
                    if (videoRotations != null) {
                        videoRotations.clear();
                    }
                    shootView.reset();
                    bottomBar.setBackgroundColor(Color.parseColor("#59000000"));
                    BTViewUtils.setViewGone(recordTimeText);
                    if (canChangeType) {
                        BTViewUtils.setViewVisible(captureSwitch);
                    }
                    BTViewUtils.setViewGone(removeButton);
                    BTViewUtils.setViewGone(nextButton);
                    BTViewUtils.setViewVisible(switchButton);
                }
            }
            removeButton.setImageResource(R.drawable.icon_pre_remove_normal);
        } else {
            // First press: mark the last clip for removal and highlight it. Nothing happens when
            // there are no clips.
            int size = videoPaths.size();
            if (size <= 0) {
                return;
            }
            removeLastPending = true;
            removeButton.setImageResource(R.drawable.icon_pre_remove_checked);
            shootView.chooseLastMark();
        }
    }

    /**
     * Receives results from the merge thread and from captureCallback. onDestroy nulls it, and
     * senders check for null first.
     */
    private ActivityHandler uiHandler = new ActivityHandler(this);

    /**
     * Holds the activity through a WeakReference and drops messages once it is gone.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<CameraCompatActivity> wr;

        ActivityHandler(CameraCompatActivity activity) {
            wr = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || wr == null) {
                return;
            }
            CameraCompatActivity activity = wr.get();
            if (activity == null) {
                return;
            }
            // Message codes used in this class: 255 shows the record error dialog, 6 refreshes the
            // thumbnail, 7 shows the max-photos tip, 8 shows a bitmap in the single preview, and 9
            // reports the merge result in arg1.
            switch (msg.what) {
                case 255:
                    activity.showRecordErrorDialog();
                    break;
                case 6:
                    activity.refreshThumbnail();
                    break;
                case 7:
                    activity.showMaxPhotosTip();
                    break;
                case 8:
                    activity.showPreview((Bitmap) msg.obj);
                    break;
                case 9:
                    activity.onMergeFinished(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getPageName() {
        return "Camera";
    }

    /**
     * Overridden with an empty body, so no status bar setup runs for this screen.
     */
    @Override
    public void setUpStatusBar() {
        // do nothing
    }

    private void refreshThumbnail() {
        // With photos present, the mode switch is hidden, and the thumbnail, next button and count
        // text (for example "3/20") show the newest photo. With none, these are hidden, the
        // translucent bar background returns, and the switch reappears when type changes are
        // allowed.
        if (capturedPaths != null && !capturedPaths.isEmpty()) {
            BTViewUtils.setViewInVisible(captureSwitch);
            BTViewUtils.setViewVisible(thumbLayout);
            BTViewUtils.setViewVisible(nextButton);
            if (bottomBar != null) {
                bottomBar.setBackground(null);
            }
            String lastPicturePath = capturedPaths.get(capturedPaths.size() - 1);
            int padding = getResources().getDimensionPixelOffset(R.dimen.camera_capture_thumb_width_height);
            SimpleImageLoader.with(this).load(new File(lastPicturePath)).fitOut(padding, padding).into(thumbImage);
            thumbCountText.setText(capturedPaths.size() + "/" + maxPhotos);
        } else {
            BTViewUtils.setViewInVisible(thumbLayout);
            BTViewUtils.setViewInVisible(nextButton);
            thumbImage.setImageBitmap(null);
            if (bottomBar != null) {
                bottomBar.setBackgroundColor(Color.parseColor("#59000000"));
            }
            if (canChangeType) {
                BTViewUtils.setViewVisible(captureSwitch);
            }
        }
    }

    /**
     * Receives CaptureSaveTask results. Code 254 shows the capture error dialog, and code 1
     * carries a BitmapSaveResult. capturing is cleared in every case, even when the message is
     * null or the activity is finishing.
     */
    private CaptureSaveTask.CaptureResultMsgCallback captureCallback = new CaptureSaveTask.CaptureResultMsgCallback() {
        @Override
        public void handleMsg(Message msg) {
            if (msg != null && !isFinishing()) {
                switch (msg.what) {
                    case 254:
                        showCaptureErrorDialog();
                        break;
                    case 1:
                        BTBitmapUtils.BitmapSaveResult saveResult = (BTBitmapUtils.BitmapSaveResult) msg.obj;
                        String path = saveResult.path;
                        if (capturedPaths == null) {
                            capturedPaths = new ArrayList<>();
                        }
                        // A photo is accepted only under the limit. A file saved beyond it is
                        // deleted, and a tip is posted instead.
                        if (capturedPaths.size() < maxPhotos) {
                            capturedPaths.add(path);
                            if (capturedDates == null) {
                                capturedDates = new HashMap<>();
                                capturedDates.put(path, System.currentTimeMillis());
                            } else {
                                capturedDates.put(path, System.currentTimeMillis());
                            }
                            // Single-photo mode with preview shows the saved bitmap full screen;
                            // otherwise the thumbnail strip is refreshed. Both go through
                            // uiHandler messages.
                            if (maxPhotos == 1 && singlePreviewExtra) {
                                Message msg1 = new Message();
                                msg1.what = 8;
                                msg1.obj = saveResult.bitmap;
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(msg1);
                                }
                            } else {
                                Message msg1 = new Message();
                                msg1.what = 6;
                                msg1.obj = path;
                                if (uiHandler != null) {
                                    uiHandler.sendMessage(msg1);
                                }
                            }
                        } else {
                            BTFileUtils.deleteFile(path);
                            Message msg1 = new Message();
                            msg1.what = 7;
                            if (uiHandler != null) {
                                uiHandler.sendMessage(msg1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            capturing = false;
        }
    };

    /**
     * Stops the camera frames and lays the preview view over the whole root layout. onKeyUp and
     * onBackClick remove it again.
     */
    private void showPreview(Bitmap bitmap) {
        try {
            stopPreview();
            singlePhotoPreview.setPhotoBitmap(bitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(singlePhotoPreview, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error dialogs offer only an OK button that releases the camera and finishes with
     * RESULT_CANCELED.
     */
    private void showCameraErrorDialog() {
        BTDialog.showCommonDialog(this, R.string.camera_error,
                R.string.camera_exit_msg, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showRecordErrorDialog() {
        BTDialog.showCommonDialog(this, R.string.record_error,
                R.string.error_msg_video_not_exist, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showCaptureErrorDialog() {
        BTDialog.showCommonDialog(this, R.string.capture_error,
                R.string.capture_exit_msg, R.layout.bt_custom_hdialog,
                false, R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Unlike the error dialogs, this prompt has a cancel button that keeps the user on the screen.
     * Confirming releases the camera and finishes cancelled, and onDestroy then deletes the photos
     * because deleteOnDestroy is still true.
     */
    private void showExitDialog(int msgId) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, msgId,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        releaseCamera();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showMaxPhotosTip() {
        CommonUI.showTipInfo(this, getResources().getString(R.string.err_take_photo_max, maxPhotos));
    }

    /**
     * Every entry gets the picture size of the camera in use when finishing. The arrays stay as
     * they were when no photos exist.
     */
    private void fillSizeArrays() {
        if (capturedPaths != null && !capturedPaths.isEmpty()) {
            pictureWidths = new int[capturedPaths.size()];
            pictureHeights = new int[capturedPaths.size()];
            for (int i = 0; i < capturedPaths.size(); i++) {
                pictureWidths[i] = pictureWidth;
                pictureHeights[i] = pictureHeight;
            }
        }
    }

    /**
     * Returns dates parallel to capturedPaths, or null when there are none. A path with no
     * recorded date, for example one that is not in capturedDates, makes the Long unboxing throw,
     * and the catch leaves a 0 entry.
     */
    private long[] getCaptureDates() {
        long[] dates = null;
        if (capturedPaths != null && !capturedPaths.isEmpty()) {
            dates = new long[capturedPaths.size()];
            for (int i = 0; i < capturedPaths.size(); i++) {

                String captureFileName = capturedPaths.get(i);
                if (!TextUtils.isEmpty(captureFileName)) {
                    try {
                        if (capturedDates == null) {
                            capturedDates = new HashMap<>();
                        }
                        dates[i] = capturedDates.get(captureFileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dates;
    }

    private void finishWithResult() {
        // Marks the photos as handed over, so onDestroy media-scans them instead of deleting them.
        deleteOnDestroy = false;
        Intent intent = new Intent();
        fillSizeArrays();
        if (multiSelect) {
            intent.putExtra("filename", capturedPaths);
            intent.putExtra("filedate", getCaptureDates());
            intent.putExtra("width", pictureWidths);
            intent.putExtra("height", pictureHeights);
        } else {
            // Timeline or album callers that allow several photos get arrays even in single-select
            // mode. These results may still pass through the single-photo editor.
            if (fromTimelineOrAlbum && maxPhotos > 1) {
                intent.putExtra("filename", capturedPaths);
                intent.putExtra("filedate", getCaptureDates());
                intent.putExtra("width", pictureWidths);
                intent.putExtra("height", pictureHeights);
                intent.putExtra("media_type", 1);
                intent.putExtra("multi_sel", true);
                if (!startSinglePicEdit(intent)) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                return;
            }
            // Plain single-select results carry only the first photo's path, date and size as
            // scalar extras. Because "filename" is then a String, startSinglePicEdit finds no list
            // and returns false.
            if (capturedPaths != null && !capturedPaths.isEmpty()) {
                intent.putExtra("filename", capturedPaths.get(0));
            }
            if (capturedDates != null && !capturedDates.isEmpty()
                    && capturedPaths != null && !capturedPaths.isEmpty()) {
                intent.putExtra("filedate", capturedDates.get(capturedPaths.get(0)));
            }
            if (pictureWidths != null && pictureWidths.length > 0) {
                intent.putExtra("width", pictureWidths[0]);
            }
            if (pictureHeights != null && pictureHeights.length > 0) {
                intent.putExtra("height", pictureHeights[0]);
            }
        }
        intent.putExtra("media_type", 1);
        intent.putExtra("multi_sel", multiSelect);
        // The sticker editor takes over when the caller asked for it and the sticker engine has an
        // out id and type of at least 0. Otherwise the single-photo editor is tried, and if it
        // does not start, the result is returned directly.
        if (toStickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
            startStickerEditor(capturedPaths);
        } else if (!startSinglePicEdit(intent)) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Opens PhotoEffectActivity for exactly one photo in the "filename" list when editing is
     * enabled, no sticker editor is requested, and a launch source of at least 0 is set. The
     * intent is kept in pendingResultIntent and completed by the 65450 result.
     */
    private boolean startSinglePicEdit(Intent intent) {
        pendingResultIntent = null;
        if (!toStickerEditor && intent != null && BtimeSwitcher.isEnableSinglePicEdit()
                && AddPhotoHelper.mFrom >= 0) {
            ArrayList<String> files = intent.getStringArrayListExtra("filename");
            if (files != null && !files.isEmpty() && files.size() <= 1) {
                pendingResultIntent = intent;
                String path = files.get(0);
                String page = AddPhotoHelper.checkFrom(AddPhotoHelper.mFrom);
                Intent editIntent = PhotoEffectActivity.buildIntent(this, path, null, getString(R.string.str_title_bar_rbtn_next),
                        false, -1L, null,
                        pictureWidth, pictureHeight, page);
                startActivityForResult(editIntent, 65450);
                return true;
            }
        }
        return false;
    }

    /**
     * The temporary capture directory is deleted on the executor, so onDestroy does not wait for
     * disk work.
     */
    private void clearTempDir() {
        BTExecutorService.execute(new Runnable() {
            public void run() {
                File dir = new File(Config.VIDEO_CAPTURE_TEMP_DIR);
                BTFileUtils.deleteFolder(dir);
            }
        });
    }

    /**
     * Discards the photo shown in the single preview. With deleteOnDestroy still true, the files
     * are deleted in the background and the list is emptied at once.
     */
    private void resetCaptured() {
        clearCapturedFiles(false);
        if (capturedDates != null) {
            capturedDates.clear();
        }
    }

    /**
     * Runs on the executor; the delete branch copies and clears capturedPaths first. release also
     * nulls the list, which onDestroy uses.
     */
    private void clearCapturedFiles(final boolean release) {
        if (capturedPaths == null || capturedPaths.isEmpty()) {
            return;
        }
        if (deleteOnDestroy) {
            // The copy lets the background deletion go on after the live list is cleared or nulled
            // on the main thread.
            final ArrayList<String> paths = new ArrayList<>(capturedPaths);
            capturedPaths.clear();
            if (release) {
                capturedPaths = null;
            }
            BTExecutorService.execute(new Runnable() {
                public void run() {
                    try {
                        for (int i = 0; i < paths.size(); i++) {
                            String captureFileName = paths.get(i);
                            BTFileUtils.deleteFile(captureFileName);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        } else {
            // In this branch the photos are kept: each path is sent to the system media scan, then
            // the list is emptied on the executor thread.
            BTExecutorService.execute(new Runnable() {
                public void run() {
                    try {
                        for (int i = 0; i < capturedPaths.size(); i++) {
                            String captureFileName = capturedPaths.get(i);
                            File deleteFile = new File(captureFileName);
                            BTEngine.singleton().getBroadcastMgr().sendSystemMediaScan(deleteFile);
                        }
                        capturedPaths.clear();
                        if (release) {
                            capturedPaths = null;
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        }
    }

    /**
     * Updates the labels and shoot view for photo mode and shows the flash button. The camera mode
     * changes only when the camera is open; otherwise onCameraOpened picks it from videoMode.
     */
    private void switchToPhotoMode() {
        videoMode = false;
        BTViewUtils.setViewVisible(flashButton);
        leftText.setTextColor(unselectedColor);
        BTViewUtils.setViewVisible(leftText);
        centerText.setTextColor(selectedColor);
        centerText.setText(getResources().getString(R.string.photo));
        BTViewUtils.setViewInVisible(rightText);
        shootView.setViewMode(0);
        if (cameraCompat != null && cameraOpened) {
            cameraCompat.changeToCaptureMode();
        }
    }

    /**
     * Skipped while finishing or destroyed, because it may run from a permission callback after
     * the screen is closing. The flash button is hidden because flash is applied only in photo
     * mode.
     */
    private void switchToVideoMode() {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        videoMode = true;
        BTViewUtils.setViewGone(flashButton);
        BTViewUtils.setViewInVisible(leftText);
        centerText.setText(getResources().getString(R.string.video));
        centerText.setTextColor(selectedColor);
        rightText.setTextColor(unselectedColor);
        BTViewUtils.setViewVisible(rightText);
        shootView.setViewMode(1);
        if (cameraCompat != null && cameraOpened) {
            cameraCompat.changeToVideoRecordMode(recorderConfig);
        }
    }

    /**
     * Location starts before the camera so a fix may be ready for the GPS data set in
     * onCameraOpened.
     */
    private void startLocationAndCamera() {
        locationMgr.startLocation();
        openDefaultCamera(false);
    }

    /**
     * With detect set, detection reruns for the current facing before opening. A null id from
     * detection ends in openCamera's error dialog.
     */
    private void openDefaultCamera(boolean detect) {
        if (backCamera) {
            if (detect) {
                try {
                    detectCamera(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraErrorDialog();
                    return;
                }
            }
            openCamera(backCameraId);
        } else {
            if (detect) {
                try {
                    detectCamera(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    showCameraErrorDialog();
                    return;
                }
            }
            openCamera(frontCameraId);
        }
    }

    /**
     * Set by the first layoutPreview call. onResume and the permission callbacks use it to build
     * the views only once.
     */
    private boolean viewsInitialized = false;

    private ShootView.OnEventListener shootEventListener = new ShootView.OnEventListener() {
        @Override
        public void onShootClick() {
            AliAnalytics.logEventV3(getPageName(), "ClickCapture", null, null);
            takePhoto();
        }

        @Override
        public void onRecordClick(boolean record) {
            AliAnalytics.logEventV3(getPageName(), "ClickRecord", null, null);
            if (!record) {
                startRecording();
            } else {
                stopRecording();
            }
        }
    };

    private View.OnClickListener clickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes taps from the bars. The next button finishes photo mode when no capture is
            // pending, or merges clips when none is recording or merging. The left label switches
            // to video and the right label switches to photo.
            switch (v.getId()) {
                case R.id.btn_camera_close:
                    confirmExit();
                    break;
                case R.id.btn_camera_next:
                    if (!videoMode) {
                        if (!capturing) {
                            AliAnalytics.logEventV3(getPageName(), "ClickNext", null, null);
                            finishWithResult();
                        }
                    } else {
                        if (!recording && !merging) {
                            AliAnalytics.logEventV3(getPageName(), "ClickNext", null, null);
                            mergeVideos();
                        }
                    }
                    break;
                case R.id.btn_camera_switch:
                    switchCamera();
                    break;
                case R.id.btn_camera_switch_flash:
                    toggleFlash();
                    break;
                case R.id.left:
                    switchCaptureMode(true);
                    break;
                case R.id.right:
                    switchCaptureMode(false);
                    break;
                case R.id.btn_camera_remove:
                    removeLastClip();
                    break;
                case R.id.iv_thumb:
                    openCapturedList();
                    break;
            }
        }
    }, 600);

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The tap and fling detector gets the first chance, then pinch scaling, then the
            // view's own click handling.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (scaleDetector.onTouchEvent(event)) {
                return true;
            }
            return v.isClickable() && v.performClick();
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Covers the case where the camera opened before the surface existed.
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true tells the TextureView the surface may be released. The camera is
            // released first, so it stops rendering into it.
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Each preview frame updates the recording timer and stops the clip once the total
            // reaches maxDuration.
            if (videoMode && recording) {
                recordedTime = shootView.getAllTime();
                updateRecordTime();
                if (recordedTime >= maxDuration) {
                    stopRecording();
                }
            }
        }
    };

    private void initViews() {
        // All controls are looked up inside the bars built by layoutPreview, so this must run
        // after they are created and before they are added to the root layout.
        singlePhotoPreview = new SinglePhotoPreviewView(this);
        nextButton = (RotateImageView) bottomBar.findViewById(R.id.btn_camera_next);
        removeButton = (RotateImageView) bottomBar.findViewById(R.id.btn_camera_remove);
        thumbLayout = (RotateRelativeLayout) bottomBar.findViewById(R.id.layout_thumb);
        thumbCountText = (TextView) bottomBar.findViewById(R.id.tv_thumb);
        thumbImage = (ImageView) bottomBar.findViewById(R.id.iv_thumb);
        shootView = (ShootView) bottomBar.findViewById(R.id.shootview_camera);
        shootView.setMaxTime(maxDuration);
        closeButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_close);
        switchButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_switch);
        flashButton = (RotateImageView) topBar.findViewById(R.id.btn_camera_switch_flash);
        leftText = (TextView) bottomBar.findViewById(R.id.left);
        centerText = (TextView) bottomBar.findViewById(R.id.center);
        rightText = (TextView) bottomBar.findViewById(R.id.right);
        recordTimeText = (TextView) bottomBar.findViewById(R.id.tv_camera_record_time);
        captureSwitch = (CaptureSwitch) bottomBar.findViewById(R.id.bottom_switch_button);
        unselectedColor = getResources().getColor(R.color.camera_bottom_switch_button);
        selectedColor = getResources().getColor(R.color.Y1);

        // Labels show the current mode only when type changes are allowed; otherwise all mode
        // labels and the switch are hidden.
        if (canChangeType) {
            if (videoMode) {
                BTViewUtils.setViewInVisible(leftText);
                centerText.setText(getResources().getString(R.string.video));
                centerText.setTextColor(selectedColor);
                rightText.setTextColor(unselectedColor);
                BTViewUtils.setViewVisible(rightText);
            } else {
                leftText.setTextColor(unselectedColor);
                BTViewUtils.setViewVisible(leftText);
                centerText.setTextColor(selectedColor);
                centerText.setText(getResources().getString(R.string.photo));
                BTViewUtils.setViewInVisible(rightText);
            }
        } else {
            BTViewUtils.setViewInVisible(leftText);
            BTViewUtils.setViewInVisible(centerText);
            BTViewUtils.setViewInVisible(rightText);
            BTViewUtils.setViewInVisible(captureSwitch);
        }

        closeButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        thumbImage.setOnClickListener(clickListener);
        leftText.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        shootView.setOnEventListener(shootEventListener);

        singlePhotoPreview.setOnActionButtonClickListener(new SinglePhotoPreviewView.OnActionButtonClickListener() {
            @Override
            public void onBackClick() {
                rootLayout.removeView(singlePhotoPreview);
                resetCaptured();
                resumePreview();
            }

            @Override
            public void onNextClick() {
                if (!videoMode) {
                    if (!capturing) {
                        AliAnalytics.logEventV3(getPageName(), "ClickNext", null, null);
                        finishWithResult();
                    }
                }
            }
        });

        // Applies the initial mode to the labels and shoot view. The camera mode is not changed
        // yet, because the camera is not open.
        if (!videoMode) {
            switchToPhotoMode();
        } else {
            switchToVideoMode();
        }
        // Hides the labels again because the switch methods above make one of them visible.
        if (!canChangeType) {
            BTViewUtils.setViewInVisible(leftText);
            BTViewUtils.setViewInVisible(rightText);
        }
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (cameraCompat == null || previewView == null) {
                return false;
            }

            // The focus area uses coordinates inside the preview, and the focus ring uses screen
            // coordinates. With a 200 px box, a tap at raw (540, 960) puts the ring's corner at
            // (440, 860).
            final float x = e.getX();
            final float y = e.getY();
            final float rawX = e.getRawX();
            final float rawY = e.getRawY();
            final int focusing = 200;
            cameraCompat.setFocusArea(x, y, 200,
                    previewView.getWidth(), previewView.getHeight(),
                    new IFocusCallback() {
                        @Override
                        public void onStartFocus() {
                            BTViewUtils.setViewVisible(focusView);
                            focusView.bringToFront();
                            ViewGroup.LayoutParams layoutParams = focusView.getLayoutParams();
                            FrameLayout.LayoutParams focusViewLayout;
                            if (layoutParams == null) {
                                focusViewLayout = new FrameLayout.LayoutParams(focusing, focusing);
                            } else {
                                focusViewLayout = (FrameLayout.LayoutParams) layoutParams;
                            }
                            focusViewLayout.width = focusing;
                            focusViewLayout.height = focusing;
                            focusViewLayout.leftMargin = (int) (rawX - focusing / 2);
                            focusViewLayout.topMargin = (int) (rawY - focusing / 2);
                            focusView.setLayoutParams(focusViewLayout);
                            focusView.startFocus();
                            // The ring hides after 3000 ms if no result arrives, or 100 ms after
                            // focus succeeds or fails. Results are posted to uiHandler before the
                            // view is touched.
                            focusView.setInvisibilityDelayed(3000);
                        }

                        @Override
                        public void onFocusSuccess() {
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        focusView.focusSucceed();
                                        focusView.setInvisibilityDelayed(100);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFocusFail() {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    focusView.focusFailed();
                                    focusView.setInvisibilityDelayed(100);
                                }
                            });
                        }
                    });
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings switch modes only when type changes are allowed, the camera is open, and
            // nothing is recorded, merging or captured.
            if (!canChangeType || recording || merging || !cameraOpened) {
                return true;
            }
            if (capturedPaths != null && !capturedPaths.isEmpty()) {
                return true;
            }
            if (videoPaths != null && !videoPaths.isEmpty()) {
                return true;
            }
            if (e1 != null && e2 != null) {
                float diffX = e2.getX() - e1.getX();
                // Horizontal movement over 10 px to the right switches to video, and over 10 px to
                // the left switches to photo. Smaller movements are ignored but still consumed.
                if (diffX > 10) {
                    switchCaptureMode(true);
                } else if (diffX < -10) {
                    switchCaptureMode(false);
                }
            }
            return true;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener onScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom works only in photo mode. Each scale event steps the zoom once in the pinch
            // direction, whatever its magnitude, and zoom errors are ignored.
            if (videoMode) {
                return false;
            }
            try {
                float scale = detector.getScaleFactor();
                if (scale < 1) {
                    if (cameraCompat != null) {
                        cameraCompat.zoomOut();
                    }
                } else if (scale > 1) {
                    if (cameraCompat != null) {
                        cameraCompat.zoomIn();
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            return true;
        }
    };

    private void initPermissions() {
        // Camera and both location permissions are always requested. The audio object is created
        // every time, but it joins the initial list only in video mode.
        pendingPermissions = new ArrayList<>();
        cameraPermission = new PermissionObj("android.permission.CAMERA", getString(R.string.camera_des));
        pendingPermissions.add(cameraPermission);
        coarseLocationPermission = new PermissionObj("android.permission.ACCESS_COARSE_LOCATION", getString(R.string.location_coarse_des));
        pendingPermissions.add(coarseLocationPermission);
        fineLocationPermission = new PermissionObj("android.permission.ACCESS_FINE_LOCATION", getString(R.string.location_fine_des));
        pendingPermissions.add(fineLocationPermission);
        audioPermission = new PermissionObj("android.permission.RECORD_AUDIO", getString(R.string.audio_record_des));
        if (videoMode) {
            pendingPermissions.add(audioPermission);
        }
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int currentOrientation) {
                // Unknown angles, such as a device lying flat, leave the orientation unchanged.
                if (currentOrientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // The window orientation is sent to the camera only when the rounded value
                // changes. The bars and thumbnail are given the orientation on every callback.
                int canOrientation = CameraHelper.roundOrientation(currentOrientation, orientation);
                if (canOrientation != orientation) {
                    orientation = canOrientation;
                    if (cameraCompat != null) {
                        int displayOrientation = CameraHolder.getDisplayRotation(CameraCompatActivity.this);
                        cameraCompat.setWindowOrientation(displayOrientation);
                    }
                }
                if (topBar != null) {
                    topBar.setOrientation(orientation, true);
                }
                if (bottomBar != null) {
                    bottomBar.setOrientation(orientation, true);
                }
                if (thumbLayout != null) {
                    thumbLayout.setOrientation(orientation, true);
                }
            }
        };
    }

    private void initAnimations() {
        // A mode switch dims the preview to 15% over 500 ms, then this listener fades it back in
        // over another 500 ms.
        fadeInAnimation = new AlphaAnimation(0.15f, 1);
        fadeInAnimation.setDuration(500);

        fadeOutAnimation = new AlphaAnimation(1, 0.15f);
        fadeOutAnimation.setDuration(500);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (previewView != null) {
                    previewView.startAnimation(fadeInAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initGestures() {
        gestureDetector = new GestureDetector(this, onGestureListener);
        scaleDetector = new ScaleGestureDetector(this, onScaleListener);
    }

    /**
     * Created once per merge attempt. onMergeFinished sets it back to null only after a failed
     * merge, which allows another try.
     */
    private Thread mergeThread = null;

    private void mergeVideos() {
        // With no clips, the next button just finishes cancelled. Otherwise merging blocks other
        // actions while a waiting dialog is shown.
        if (videoPaths != null && !videoPaths.isEmpty()) {
            merging = true;
            showBTWaittingDialog(false);
            if (mergeThread == null) {
                mergeThread = new Thread() {
                    public void run() {
                        TFFWrapper ff;
                        try {
                            ff = new TFFWrapper();
                            // The TFFWrapper progress callback ignores its arguments and returns
                            // 0.
                            ff.sCallback = new TFFWrapper.TCallback() {
                                public int onNotifyCallback(int i, int i1, int i2) {
                                    return 0;
                                }
                            };
                        } catch (Exception e) {
                            e.printStackTrace();
                            merging = false;
                            if (uiHandler != null) {
                                Message msg = uiHandler.obtainMessage(255);
                                uiHandler.sendMessage(msg);
                            }
                            return;
                        }
                        try {
                            // Joins the clips in order into videoFilePath, using the formatted
                            // date string and the negated rotation of the first clip. The return
                            // code goes to onMergeFinished through message 9.
                            int ret = ff.concat(videoPaths, getVideoDateString(),
                                    getVideoRotation(), videoFilePath);
                            if (uiHandler != null) {
                                Message msg = uiHandler.obtainMessage(9);
                                msg.arg1 = ret;
                                uiHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            merging = false;
                            if (uiHandler != null) {
                                Message msg = uiHandler.obtainMessage(255);
                                uiHandler.sendMessage(msg);
                            }
                        }
                    }
                };
                mergeThread.start();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void onMergeFinished(int ret) {
        hideBTWaittingDialog();
        // A return code of 0 means success. The camera is released, and the file's duration, size
        // and rotation are read back for the result.
        if (ret == 0) {
            releaseCamera();
            int duration = 0;
            int width = 0;
            int height = 0;
            int rotation = 0;
            TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(videoFilePath);
            if (mediaInfo != null) {
                duration = mediaInfo.mDuration;
                width = mediaInfo.mVideoWidth;
                height = mediaInfo.mVideoHeight;
                rotation = mediaInfo.mVideoRotation;
            }
            // Rotated video has its dimensions swapped, so a 1280x720 file with rotation 90 is
            // reported as 720x1280. Unknown sizes fall back to the recorded frame size.
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            if (width <= 0) {
                width = videoFrameWidth;
            }
            if (height <= 0) {
                height = videoFrameHeight;
            }
            final int finalDuration = duration;
            // The file is registered in MediaStore before the result is built, so the "uri" extra
            // holds the new content URI, or null if the insert failed.
            insertVideoToMediaStore(finalDuration);
            Intent intent = new Intent();
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("uri", videoUri);
            intent.putExtra("filedate", videoDate);
            intent.putExtra("filename", videoFilePath);
            intent.putExtra("duration", duration);
            intent.putExtra("media_type", 3);
            intent.putExtra("is_capture", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // On failure, every clip is removed: each loop pass arms removeLastPending so
            // removeLastClip deletes the last remaining clip. The partial output is deleted and
            // its path nulled, so a new file is prepared for the next attempt.
            if (videoPaths != null) {
                for (int i = videoPaths.size() - 1; i >= 0; i--) {
                    removeLastPending = true;
                    removeLastClip();
                }
            }
            if (videoRotations != null) {
                videoRotations.clear();
            }
            BTFileUtils.deleteFile(videoFilePath);
            videoFilePath = null;
            merging = false;
            mergeThread = null;
        }
    }

    /**
     * Adds the final size and, when known, the duration to the values prepared at the first clip,
     * inserts them into the external video table, and sends the new-video broadcast. On failure
     * both the URI and the path are nulled, and the result built afterwards carries null for them.
     */
    private void insertVideoToMediaStore(int duration) {
        Uri videoTable = Uri.parse("content://media/external/video/media");
        File sourceFile = new File(videoFilePath);
        long size = sourceFile.length();
        videoValues.put(MediaStore.Video.Media.SIZE, size);
        if (duration > 0) {
            videoValues.put(MediaStore.Video.Media.DURATION, duration);
        }
        try {
            videoUri = getContentResolver().insert(videoTable, videoValues);
            sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", videoUri));
        } catch (Exception e) {
            videoUri = null;
            videoFilePath = null;
        }
        videoValues = null;
    }

    /**
     * Sends the stock music service's pause command. A SecurityException from the broadcast is
     * ignored.
     */
    private void pauseMusic() {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        try {
            sendBroadcast(intent);
        } catch (SecurityException se) {
            // do nothing
        }
    }

    /**
     * Only the first clip's rotation is used, negated, so a stored 90 becomes -90. With no
     * rotations, 0 is returned.
     */
    private int getVideoRotation() {
        if (videoRotations != null && !videoRotations.isEmpty()) {
            int ret = videoRotations.get(0);
            return -ret;
        }
        return 0;
    }

    /**
     * Uses the session's capture time, or the current time when none is set. The time is converted
     * with BTDateUtils.transferGMC2UTC and formatted as "yyyy-MM-dd HH:mm:ss". Returns null if
     * formatting throws.
     */
    private String getVideoDateString() {
        Date cur = new Date(videoDate > 0 ? videoDate : System.currentTimeMillis());
        long date = BTDateUtils.transferGMC2UTC(cur.getTime());
        Date d = new Date(date);
        String datestring = null;
        try {
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datestring = dataFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datestring;
    }

    /**
     * Opens the viewer on the newest photo, with deletion allowed and a next button. The edited
     * list comes back through request 40 and replaces capturedPaths.
     */
    private void openCapturedList() {
        if (capturedPaths != null && !capturedPaths.isEmpty()) {
            Intent intent = new Intent(this, DeleteLargeViewActivity.class);
            intent.putExtra("view_local_file", true);
            intent.putExtra("edit_show", false);
            intent.putExtra("show_next_btn", true);
            intent.putExtra("position", capturedPaths.size() - 1);
            intent.putStringArrayListExtra("gson_list", capturedPaths);
            startActivityForResult(intent, 40);
        }
    }

    /**
     * Appends the new photos to the sticker engine's temporary list and opens the editor at the
     * first new item; for example, with 2 existing items it opens at position 2. The editor's
     * result arrives as request 65535.
     */
    private void startStickerEditor(ArrayList<String> files) {
        ArrayList<StickerPhotoData> list = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
        if (list == null) {
            list = new ArrayList<>();
        }
        int position = list.size();
        list.addAll(StickerLargeViewActivity.convertUrlToPhotoData(files));
        Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, list, position);
        startActivityForResult(intent, 65535);
    }
}
