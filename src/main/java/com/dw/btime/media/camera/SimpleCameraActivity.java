/*
 * Runs a full-screen camera screen on the android.hardware.Camera API that either takes still
 * photos or records video segments, then returns what was captured to the caller through
 * setResult. onCreate reads the intent extras, sizes the views and queues permission checks.
 * onResume then opens the camera through openCamera and setupCamera, and the TextureView callbacks
 * attach the live preview to it; onPause and onDestroy release the camera, the recorder and the
 * location manager. Each photo arrives in pictureCallback and is saved by PhotoSaveTask on a
 * background thread, which adds it to capturedPhotos and photoDates and reports back through
 * mHandler. Recording time is measured on each preview frame, and the next button joins the video
 * segments with TFFWrapper on a worker thread; the CONCAT_FINISH message then stores the merged
 * file in the media store. captureMode holds the current state, and setCaptureState,
 * resetCameraBottomBarUI and the click listener all branch on it.
 */
package com.dw.btime.media.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTStickerEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.media.BTLocationMgr;
import com.dw.btime.media.largeview.DeleteLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerLargeViewActivity;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.permission.PermissionObj;
import com.dw.btime.permission.PermissionTool;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.ffwrapper.TFFWrapper;
import com.dw.ffwrapper.TMediaInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("SimpleDateFormat")
public class SimpleCameraActivity extends BaseActivity
        implements TextureView.SurfaceTextureListener, TFFWrapper.TCallback {

    /**
     * Log tag used by the recorder error listener in stopRecording.
     */
    private static final String TAG = "SimpleCameraActivity";

    /**
     * Request code passed to the permission tool when switching to photo mode;
     * onPermissionsAllGranted matches it to call switchToPhotoUi.
     */
    public static final int REQUEST_CODE_CAPTURE = 35;
    /**
     * Request code used for the camera and audio permission request made when switching to video
     * mode; onPermissionsAllGranted matches it to call switchToVideoUi.
     */
    public static final int REQUEST_CODE_VIDEO = 51;

    /**
     * Minimum recording length in milliseconds (5000). The next button is enabled only once
     * elapsedTime reaches it, and it is passed to the progress view as a time mark in layoutViews.
     */
    public static int RECORDING_TIME_MIN = 5 * 1000;
    /**
     * Values of the "type" extra: 0 starts in photo mode and 1 starts in video mode, which also
     * adds the audio permission to the first request in onCreate.
     */
    public static final int LAUNCH_TYPE_PHOTO = 0;
    public static final int LAUNCH_TYPE_VIDEO = 1;

    // 拍摄状态
    private static final int RECORDING_INITIAL = 256;
    /**
     * captureMode takes one of these values, and every UI branch compares against them. The
     * initial recording state is 256, so none of them collides with the zero default of
     * captureMode, which lets the first setCaptureState call in layoutViews always go through.
     */
    private static final int CAPTURING_INITIAL = 258;
    private static final int RECORDING_START = 259;
    private static final int RECORDING_LESS_THAN_MIN = 260;
    private static final int RECORDING_MORE_THAN_MIN = 261;

    /**
     * Request code for the batch of permissions requested on the first resume;
     * onPermissionsAllGranted and onPermissionsGranted act on it only while
     * awaitingLocationPermission is set.
     */
    private static final int PERMISSION_REQUEST_CODE = 65503;
    /**
     * Request code for the sticker preview screen; a RESULT_OK for it makes this activity finish
     * with result code 255.
     */
    private static final int REQUEST_CODE_FROM_STICKER_LARGE_VIEW = 65535;

    private TextureView textureView;
    private SinglePhotoPreviewView singlePreview;
    private CameraTopBar topBar;
    private CameraBottomBar bottomBar;
    private ProgressView progressView;
    private RotateImageView nextButton;
    private RotateImageView removeButton;
    private RotateImageView closeButton;
    private RotateRelativeLayout thumbLayout;
    private TextView thumbCountText;
    private ImageView thumbImage;
    private RotateImageView switchButton;
    private RotateImageView flashButton;
    private RotateTextView hintText;
    private FocusView focusView;
    private CaptureSwitch captureSwitch;
    private TextView leftLabel, centerLabel, rightLabel;
    private Camera cameraDevice;
    private Display display;
    private FocusAdaptor focusAdaptor;
    /**
     * orientation is the rounded device orientation kept up to date by the orientation listener
     * and read by savePhoto to rotate saved JPEGs; videoOrientation starts at 90 and is stored
     * with each finished segment.
     */
    private int orientation, videoOrientation = 90;
    /**
     * Set only by a back key down seen by this activity, so onKeyUp reacts only to a press that
     * started here.
     */
    private boolean backKeyDown;
    /**
     * Remembered flash choice; setupCamera applies FLASH_MODE_ON again whenever the camera is
     * reopened or switched.
     */
    private boolean flashOn = false;

    //拍照
    private ArrayList<String> capturedPhotos = new ArrayList<>();
    /**
     * Maps each saved photo path to the System.currentTimeMillis value at the moment it was saved;
     * buildPhotoDates reads it back by path.
     */
    HashMap<String, Long> photoDates = new HashMap<>();
    private int captureMode;
    private int maxPhotos;
    /**
     * Parallel arrays filled by recordPhotoSizes just before the result intent is built; entry i
     * matches capturedPhotos entry i.
     */
    private int photoWidths[];
    private int photoHeights[];
    private Size currentPreviewSize;
    private Size currentPictureSize;

    //录像
    private RelativeLayout mainLayout;
    private MediaRecorder mediaRecorder;
    private int frameRate = 30;
    /**
     * Length of one frame at frameRate, truncated to a long: 1.0 / 30 * 1000 = 33.33, stored as
     * 33. It is subtracted from pause lengths and elapsed time to account for a one-frame offset.
     */
    private long frameIntervalMs = (long) (1.0 / Double
            .valueOf(frameRate) * 1000);
    /**
     * True from the first RECORDING_START until every segment has been undone or rolled back; it
     * tells setCaptureState whether to start the timer or resume from a pause. It is volatile
     * because it is read in onSurfaceTextureUpdated.
     */
    volatile boolean recordingActive = false;
    /**
     * Timing fields for the recording clock. elapsedTime = now - recordStartTime -
     * totalPauseDuration - frameIntervalMs, so each pause and each undone segment is added to
     * totalPauseDuration rather than moving the start time.
     */
    long recordStartTime = 0;
    long pauseStartTime = 0;
    long pauseEndTime = 0;
    long lastPauseDuration = 0;
    long totalPauseDuration = 0;
    /**
     * True while time is being counted, that is, between RECORDING_START and a LESS or MORE than
     * minimum state; onSurfaceTextureUpdated updates elapsedTime only while it and recordingActive
     * are both set.
     */
    volatile boolean progressRunning = false;
    /**
     * When set, the next button calls stopRecording(false) instead of concatenating; stopRecording
     * clears it again.
     */
    private boolean stopRequested = false;
    /**
     * Recorded length in milliseconds, updated per preview frame and reset to the previous
     * progress mark on undo or rollback.
     */
    long elapsedTime = 0;
    private int recordBitrate;
    private int maxDuration;
    private String videoPath;
    private String videoFile;
    private BTLocationMgr locationMgr;
    /**
     * Three lists kept in step: the path, the orientation and the camera facing of each finished
     * segment. They are appended together in stopRecording and cleared together on camera switch,
     * on a failed concat, on undo of the last segment, and in onDestroy.
     */
    private ArrayList<String> videoSegments = new ArrayList<>();
    private ArrayList<Integer> segmentOrientations = new ArrayList<>();
    private ArrayList<Integer> segmentCameraIds = new ArrayList<>();
    /**
     * Capture time given to the concatenated video; formatVideoDate falls back to the current time
     * while it is not positive.
     */
    private long fileDate;
    private boolean canChangeType;
    private int launchType;
    private boolean multiSelect = true;
    private int highlightColor;
    private int switchButtonColor;
    /**
     * First press of the remove button sets this and marks the last segment in the progress view;
     * the second press deletes that segment.
     */
    private boolean undoPending;
    private boolean fromTimelineOrAlbum;
    /**
     * With maxPhotos equal to 1, a saved photo is shown in the singlePreview overlay instead of
     * the thumbnail strip.
     */
    private boolean singlePreviewMode;
    private boolean stickerEditor;
    //动画定义
    Animation showAnimation, hideAnimation;
    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * True while a still capture is in flight. pictureCallback clears it and onResume resets it;
     * the next button and switchCamera refuse to act while it is set.
     */
    private boolean capturing;
    /**
     * stopping is set for the duration of stopRecording and cleared on its normal exits and by the
     * RECORDING_LESS dialog.
     */
    private volatile boolean recording = false;
    private volatile boolean stopping = false;
    /**
     * Set once concatenation starts, so repeated presses of the next button do not start a second
     * merge; it is cleared only when a merge fails.
     */
    private boolean concatenating;

    //媒体库保存
    private ContentResolver contentResolver;
    private ContentValues videoValues;
    private Uri videoUri;
    /**
     * Decides what clearCapturedPhotos does with the photos: delete the files while true, or run a
     * media scan on them once finishCapture has set it to false.
     */
    private boolean deleteOnCleanup = true;
    /**
     * Number of photos taken but not yet saved: pictureCallback increments it and savePhoto
     * decrements it in its finally block, so it returns to zero even if saving throws. Finishing
     * is allowed only when it is zero.
     */
    private AtomicInteger pendingCaptures = new AtomicInteger();

    /**
     * 检查权限
     */
    PermissionObj cameraPermission, coarseLocationPermission, fineLocationPermission, audioPermission;
    /**
     * Permissions still to be granted. PermissionTool.checkPermissions replaces the list each
     * time, and the code treats a null result as nothing left to request.
     */
    private List<PermissionObj> pendingPermissions;
    /**
     * Distinguishes the first onResume, which requests all queued permissions at once, from later
     * resumes, which only start whatever is already granted.
     */
    private boolean firstResume = true;
    /**
     * Set on the first resume when a permission request is made; only while it is set do the
     * PERMISSION_REQUEST_CODE results open the camera and start location.
     */
    private boolean awaitingLocationPermission = false;
    /**
     * Limits the rationale dialog to one showing per request; switchMode resets it before each new
     * request.
     */
    private boolean rationaleShown = false;
    private BroadcastReceiver deleteReceiver;
    /**
     * Guards switchCamera against re-entry while the camera is being reopened.
     */
    private boolean switchingCameraFlag = false;
    /**为了拍照和录像代码复用，设置camera的type，默认为后置camera
     * type取值0--后置，1--前置**/
    private int cameraFacing = 0;
    /**
     * Worker thread that runs the merge; it is created only while null and set back to null after
     * a failed merge, so a retry can start a new one.
     */
    private Thread concatThread = null;

    /**
     * Launch overload without the pregnancy flag; it passes false for it.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhotos, boolean multiSelect,
                                           int type, boolean canChange, boolean fromTimelineOrAlbum,
                                           boolean singlePreviewMode) {
        startCameraActivity(activity, requestCode, maxPhotos, multiSelect,
                type, canChange, fromTimelineOrAlbum, singlePreviewMode, false);
    }

    /**
     * Fills in the video duration and bitrate limits from Utils and passes false for the sticker
     * editor flag.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhotos, boolean multiSelect,
                                           int type, boolean canChange, boolean fromTimelineOrAlbum,
                                           boolean singlePreviewMode, boolean fromPregnant) {
        startCameraActivity(activity, requestCode, maxPhotos, multiSelect,
                type, canChange, Utils.getMaxVideoDuration(), Utils.getMaxVideoRecodeBitrate(),
                fromTimelineOrAlbum, singlePreviewMode, false, fromPregnant);
    }

    /**
     * Starts CameraCompatActivity for a result with the extras that onCreate reads back under the
     * same keys. A null activity returns without doing anything.
     */
    public static void startCameraActivity(Activity activity, int requestCode,
                                           int maxPhotos, boolean multiSelect,
                                           int type, boolean canChange, int videoDuration, int videoBitrate,
                                           boolean fromTimelineOrAlbum, boolean singlePreviewMode, boolean stickerEditor, boolean isFromPregnant) {
        if (activity == null) {
            return;
        }

        // The "from_pregnant" extra is written here but is not read in onCreate.
        Intent intent = new Intent(activity, CameraCompatActivity.class);
        intent.putExtra("max_photos", maxPhotos);
        intent.putExtra("multi_sel", multiSelect);
        intent.putExtra("type", type);
        intent.putExtra("can_change_type", canChange);
        intent.putExtra("max_duration", videoDuration);
        intent.putExtra("recode_bitrate", videoBitrate);
        intent.putExtra("extra_from_timeline_or_cloudalbum", fromTimelineOrAlbum);
        intent.putExtra("from_pregnant", isFromPregnant);
        intent.putExtra("extra_single_preview", singlePreviewMode);
        intent.putExtra("to_sticker_editor", stickerEditor);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Reads the launch options, builds and sizes the views, and queues the permissions that
     * onResume will check. When an extra is missing, or the intent is null, the defaults are 20
     * photos, photo mode, 180000 ms and 2560000 bits per second.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();
        setContentView(R.layout.camera);
        ScaleUtils.scaleInit(this, 1280, 720, 320);
        Intent intent = getIntent();
        if (intent != null) {
            // When the intent is null the fields keep their Java defaults instead, for example
            // maxPhotos 0 and multiSelect true.
            maxPhotos = intent.getIntExtra("max_photos", 20);
            launchType = intent.getIntExtra("type", LAUNCH_TYPE_PHOTO);
            canChangeType = intent.getBooleanExtra("can_change_type", false);
            maxDuration = intent.getIntExtra("max_duration", 180 * 1000);
            recordBitrate = intent.getIntExtra("recode_bitrate", 2560000);
            multiSelect = intent.getBooleanExtra("multi_sel", true);
            fromTimelineOrAlbum = intent.getBooleanExtra("extra_from_timeline_or_cloudalbum", false);
            singlePreviewMode = intent.getBooleanExtra("extra_single_preview", false);
            stickerEditor = intent.getBooleanExtra("to_sticker_editor", false);
        }
        initViews();
        Window window = getWindow();
        display = getWindowManager().getDefaultDisplay();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initOrientationListener();
        // The list is emptied before any capture can happen, so every photo counted here was taken
        // in this session.
        capturedPhotos.clear();
        // The gesture detector is created before layoutViews because the click and touch handlers
        // that layoutViews wires up can use it as soon as the view is shown.
        gestureDetector = new GestureDetector(this, gestureListener);
        layoutViews();
        locationMgr = new BTLocationMgr(this);

        //检测权限
        pendingPermissions = new ArrayList<>();
        // Camera, coarse location and fine location are always requested; audio is added only when
        // the screen opens in video mode. Switching modes later builds its own list in switchMode.
        cameraPermission = new PermissionObj(Manifest.permission.CAMERA,
                getString(R.string.camera_des));
        pendingPermissions.add(cameraPermission);
        coarseLocationPermission = new PermissionObj(Manifest.permission.ACCESS_COARSE_LOCATION,
                getString(R.string.location_coarse_des));
        pendingPermissions.add(coarseLocationPermission);

        fineLocationPermission = new PermissionObj(Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.location_fine_des));
        pendingPermissions.add(fineLocationPermission);
        audioPermission = new PermissionObj(Manifest.permission.RECORD_AUDIO,
                getString(R.string.audio_record_des));
        if (launchType == LAUNCH_TYPE_VIDEO) {
            pendingPermissions.add(audioPermission);
        }
        // The sticker preview screen broadcasts the file a user removed there; the receiver drops
        // the matching path from capturedPhotos so the thumbnail count stays in step. It is
        // registered only in sticker mode and unregistered in onDestroy.
        if (stickerEditor) {
            IntentFilter filter = new IntentFilter("delete_select_file_from_sticker_large_view");
            deleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        StickerPhotoData fileData = intent.getParcelableExtra("removed_file");
                        if (fileData != null) {
                            // The backup original path is preferred and the plain original path is
                            // the fallback, because capturedPhotos holds the paths of the files as
                            // they were saved here.
                            String file = fileData.getOriginalBackFile();
                            if (file == null) {
                                file = fileData.getOriginalFile();
                            }
                            if (capturedPhotos != null) {
                                for (String sticker : capturedPhotos) {
                                    if (sticker != null) {
                                        // Returning right after the remove means the for-each loop
                                        // never advances over the changed list, and only the first
                                        // matching path is removed.
                                        if (TextUtils.equals(sticker, file)) {
                                            capturedPhotos.remove(sticker);
                                            refreshThumbnail();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // Registered with the app's local broadcast manager, so only broadcasts sent through
            // that manager reach it.
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(deleteReceiver, filter);
        }
    }


    /**
     * Looks up every child view of the camera layout and loads the two label colors and the fade
     * animations. singlePreview is created here but added to mainLayout only when a single photo
     * is shown.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.camera_main);
        singlePreview = new SinglePhotoPreviewView(this);
        textureView = (TextureView) findViewById(R.id.svCamera);
        topBar = (CameraTopBar) findViewById(R.id.cameraTopBar);
        bottomBar = (CameraBottomBar) findViewById(R.id.cameraBottomBar);
        progressView = (ProgressView) findViewById(R.id.progressBar);
        nextButton = (RotateImageView) findViewById(R.id.btn_camera_next);
        removeButton = (RotateImageView) findViewById(R.id.btn_camera_remove);
        thumbLayout = (RotateRelativeLayout) findViewById(R.id.layout_thumb);
        thumbCountText = (TextView) findViewById(R.id.tv_thumb);
        thumbImage = (ImageView) findViewById(R.id.iv_thumb);
        closeButton = (RotateImageView) findViewById(R.id.btn_camera_close);
        switchButton = (RotateImageView) findViewById(R.id.btn_camera_switch);
        flashButton = (RotateImageView) findViewById(R.id.btn_camera_switch_flash);
        focusView = (FocusView) findViewById(R.id.focusView);
        leftLabel = (TextView) findViewById(R.id.left);
        centerLabel = (TextView) findViewById(R.id.center);
        rightLabel = (TextView) findViewById(R.id.right);
        captureSwitch = (CaptureSwitch) findViewById(R.id.bottom_switch_button);
        hintText = (RotateTextView) findViewById(R.id.tv_camera_hint);
        switchButtonColor = getResources().getColor(R.color.camera_bottom_switch_button);
        highlightColor = getResources().getColor(R.color.Y1);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.cm_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.cm_fade_out);
    }

    /**
     * Sizes all views from the screen size through ScaleUtils, sets the starting mode labels and
     * capture state, and wires the click listeners. It runs after initViews and before the camera
     * exists, so it touches no camera parameters.
     */
    private void layoutViews() {
        //少于两个摄像头时隐藏切换按钮
        try {
            // Camera.getNumberOfCameras can throw on some devices; the switch button is hidden
            // both when fewer than two cameras exist and when the count cannot be read.
            int cameraNum = Camera.getNumberOfCameras();
            if (cameraNum < 2) {
                switchButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            switchButton.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = null;
        //设置拍摄进度条的宽和高
        params = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        params.height = ScaleUtils.scale(16);
        progressView.setLayoutParams(params);
        //设置顶部控制按钮栏的高度
        params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        params.height = ScaleUtils.scale(88);
        singlePreview.setPhotoMarginTop(params.height);
        topBar.setLayoutParams(params);
        //设置关闭按钮的宽和间隔
        params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.width = ScaleUtils.scale(94);
        closeButton.setPadding(ScaleUtils.scale(24), 0, ScaleUtils.scale(24), 0);
        closeButton.setLayoutParams(params);
        //设置切换相机按钮的宽和间隔
        params = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
        params.width = ScaleUtils.scale(94);
        switchButton.setPadding(ScaleUtils.scale(24), 0, ScaleUtils.scale(24), 0);
        switchButton.setLayoutParams(params);
        //设置闪光灯的宽和间隔
        params = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
        params.width = ScaleUtils.scale(46);
        params.height = ScaleUtils.scale(42);
        params.setMargins(0, 0, ScaleUtils.scale(110), 0);
        flashButton.setLayoutParams(params);
        //设置顶部按钮的文本大小
        hintText.setTextSize(0, ScaleUtils.scale(30));
        // Display.getWidth and getHeight give the usable display size; screenSize is reused later
        // by onSingleTapUp to ignore taps over the bars.
        screenSize.x = display.getWidth();
        screenSize.y = display.getHeight();

        params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        params.width = screenSize.x;
        // The preview is sized for a 4:3 picture in portrait: a 1080 pixel wide screen gives a
        // 1440 pixel tall preview, which matches the 4:3 sizes that setupCamera asks for.
        params.height = screenSize.x * 4 / 3;
        singlePreview.setPhotoImageHeight(params.height);
        params.addRule(RelativeLayout.BELOW, R.id.cameraTopBar);
        textureView.setLayoutParams(params);

        //设置预览view聚焦的区域
        focusArea.set(0, switchButton.getLayoutParams().height, params.width, params.height);

        // The bottom bar fills the space left below the preview and top row, but never shrinks
        // below the scaled 244 units. For example, 1920 - 88 - 1440 = 392 pixels when the switch
        // button is 88 pixels tall.
        int bottomHeight = screenSize.y
                - switchButton.getLayoutParams().height
                - params.height;
        //底部控制栏高度
        params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        int btHeight = ScaleUtils.scale(244);
        params.height = Math.max(btHeight, bottomHeight);
        singlePreview.setBottomLayoutHeight(params.height);
        bottomBar.setLayoutParams(params);

        //完成按钮控制栏参数
        params = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
        params.leftMargin = ScaleUtils.scale(30);
        params.height = ScaleUtils.scale(94);
        params.width = ScaleUtils.scale(94);
        thumbLayout.setLayoutParams(params);

        //预览缩略图
        params = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
        params.width = ScaleUtils.scale(94);
        params.height = ScaleUtils.scale(94);
        thumbImage.setLayoutParams(params);

        //预览文本
        params = (RelativeLayout.LayoutParams) thumbCountText.getLayoutParams();
        params.height = ScaleUtils.scale(30);
        thumbCountText.setLayoutParams(params);
        thumbCountText.setTextSize(0, ScaleUtils.scale(22));

        //移除按钮
        params = (RelativeLayout.LayoutParams) removeButton.getLayoutParams();
        params.leftMargin = ScaleUtils.scale(30);
        params.width = ScaleUtils.scale(90);
        params.height = ScaleUtils.scale(90);
        removeButton.setLayoutParams(params);

        //完成按钮
        params = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        params.rightMargin = ScaleUtils.scale(30);
        params.width = ScaleUtils.scale(90);
        params.height = ScaleUtils.scale(90);
        nextButton.setLayoutParams(params);

        // Gives the progress view the full length and the 5 second mark to draw.
        progressView.setTimePoints(maxDuration, RECORDING_TIME_MIN);
        textureView.setSurfaceTextureListener(this);
        // Registering the listener here means onSurfaceTextureAvailable attaches the camera
        // preview once the texture is ready, even if openCamera ran before the surface existed.
        textureView.setScaleX(1.00001f);

        // The label row reads left, center, right. In video mode the right label offers photo, and
        // in photo mode the left label offers video; without canChangeType all three labels are
        // hidden and onFling ignores swipes.
        if (canChangeType) {
            if (launchType == LAUNCH_TYPE_VIDEO) {
                leftLabel.setVisibility(View.INVISIBLE);
                centerLabel.setText(getResources().getString(R.string.video));
                centerLabel.setTextSize(0, ScaleUtils.scale(30));
                centerLabel.setTextColor(highlightColor);
                rightLabel.setTextSize(0, ScaleUtils.scale(26));
                rightLabel.setTextColor(switchButtonColor);
                rightLabel.setVisibility(View.VISIBLE);
            } else {
                leftLabel.setTextSize(0, ScaleUtils.scale(26));
                leftLabel.setTextColor(switchButtonColor);
                leftLabel.setVisibility(View.VISIBLE);
                centerLabel.setTextColor(highlightColor);
                centerLabel.setTextSize(0, ScaleUtils.scale(30));
                centerLabel.setText(getResources().getString(R.string.photo));
                rightLabel.setVisibility(View.INVISIBLE);
            }
        } else {
            leftLabel.setVisibility(View.INVISIBLE);
            centerLabel.setVisibility(View.INVISIBLE);
            rightLabel.setVisibility(View.INVISIBLE);
        }
        // This first call always takes effect because captureMode is still 0, and it sets up the
        // bottom bar for the starting mode.
        setCaptureState(launchType == LAUNCH_TYPE_VIDEO
                ? RECORDING_INITIAL
                : CAPTURING_INITIAL);

        // Mode switches dim the preview to 15 percent over 500 ms and then, from the end listener,
        // fade it back over another 500 ms.
        showAnimation = new AlphaAnimation(0.15f, 1f);
        showAnimation.setDuration(500);
        hideAnimation = new AlphaAnimation(1f, 0.15f);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textureView.startAnimation(showAnimation);
            }
        });

        closeButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        thumbImage.setOnClickListener(clickListener);
        leftLabel.setOnClickListener(clickListener);
        rightLabel.setOnClickListener(clickListener);
        // In the single photo overlay, back discards the photo and next finishes with the same
        // guard the next button uses: no save still pending and no capture in flight.
        singlePreview.setOnActionButtonClickListener(new SinglePhotoPreviewView.OnActionButtonClickListener() {
            @Override
            public void onBackClick() {
                exitSinglePreview();
            }

            @Override
            public void onNextClick() {
                if (captureMode == CAPTURING_INITIAL) {
                    if (pendingCaptures.get() == 0 && !capturing) {
                        finishCapture();
                    }
                }
            }
        });
    }

    /**
     * Leaves the single photo overlay. The shown photo is discarded through clearCapturedPhotos,
     * and the preview is restarted because the SHOW_SINGLE_PREVIEW_VIEW handler stopped it.
     */
    private void exitSinglePreview() {
        // 删除照片并保持预览界面
        clearCapturedPhotos(false);
        if (photoDates != null) {
            photoDates.clear();
        }
        // startPreview can throw if the camera is in a bad state; the overlay is still removed.
        try {
            if (cameraDevice != null) {
                cameraDevice.startPreview();
            }
        } catch (Exception e) {
            // ignore
        }
        // A view without a parent is not showing, so there is nothing to animate away.
        if (singlePreview != null && singlePreview.getParent() != null) {
            try {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(250);
                // With fill disabled the overlay does not keep its faded state; it is removed from
                // the layout in onAnimationEnd instead, after the full 250 ms.
                animation.setFillEnabled(false);
                animation.setInterpolator(new LinearInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        singlePreview.clearAnimation();
                        mainLayout.removeView(singlePreview);
                    }
                });
                // The overlay fades out while the preview fades in over the same 250 ms, so the
                // two cross-fade.
                singlePreview.startAnimation(animation);

                AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
                animation1.setDuration(250);
                animation1.setFillEnabled(false);
                animation1.setInterpolator(new LinearInterpolator());
                animation1.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textureView.clearAnimation();
                    }
                });
                textureView.startAnimation(animation1);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 停止录像
     */
    private void stopRecording(final boolean finish) {
        // Closes the current segment. The state change records the progress mark and the pause
        // start before the recorder stops, then the segment is checked and added to the segment
        // lists. With finish true the camera is also released, as onPause needs.
        stopRequested = false;
        stopping = true;
        // Whether the next button may finish depends on which side of the 5 second minimum the
        // total is on, for example 4200 ms gives the LESS state.
        if (elapsedTime >= RECORDING_TIME_MIN) {
            setCaptureState(RECORDING_MORE_THAN_MIN);
        } else {
            setCaptureState(RECORDING_LESS_THAN_MIN);
        }
        // While mediaRecorder is null the stop step is skipped and the method goes straight to
        // checking the segment file.
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    BTLog.i(TAG, "----MediaRecorder error:" + what);
                }
            });
            // The error listener is replaced with one that only logs, and the preview display is
            // detached before stop, so errors raised while stopping do not go through other
            // handlers.
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException stopException) {
                // Message 4 is RECORDING_LESS, whose dialog also clears stopping and releases the
                // recorder; rollbackRecording removes the progress mark of the failed segment.
                mHandler.sendEmptyMessage(4);
                rollbackRecording();
                stopException.printStackTrace();
                if (finish) {
                    releaseMediaRecorder();
                    releaseCamera();
                }
                return;
            }
        }
        // Releasing the recorder also relocks the camera inside releaseMediaRecorder.
        releaseMediaRecorder();
        if (videoPath != null) {
            File videoFile = new File(videoPath);
            // A zero byte file is treated as a failed recording, but only when it is deleted; the
            // encoding error dialog (code 5) is shown and the segment is not added.
            if (videoFile.length() == 0 && videoFile.delete()) {
                showErrorDialog(5);
                mHandler.sendEmptyMessage(1);
                if (cameraDevice != null) {
                    cameraDevice.lock();
                }
                if (finish) {
                    releaseCamera();
                }
                stopping = false;
                return;
            }
        }
        // hasCurrentSegment prevents the same path from being added twice when stopRecording runs
        // again for a segment that has already been stopped.
        if (!hasCurrentSegment()) {
            videoSegments.add(videoPath);
            segmentOrientations.add(videoOrientation);
            segmentCameraIds.add(cameraFacing);
        }

        // lock gives this process back control of the camera after recording; releaseMediaRecorder
        // may have locked it already.
        if (cameraDevice != null) {
            cameraDevice.lock();
        }
        if (finish) {
            releaseCamera();
        }
        stopping = false;
    }

    /**
     * True when the current videoPath is already among the recorded segments; false when the list
     * has been set to null.
     */
    private boolean hasCurrentSegment() {
        return videoSegments != null && videoSegments.contains(videoPath);
    }

    /**
     * Resets and releases the recorder and then relocks the camera. Runtime errors from a recorder
     * in a bad state are caught so that cleanup can continue.
     */
    protected void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                if (cameraDevice != null) {
                    cameraDevice.lock();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    //切换拍摄模式
    private void switchMode(int to) {
        // The argument names the side that was triggered, not the target. Each case acts only when
        // the center label shows the matching mode, and then switches to the other mode after
        // checking its permissions.
        switch (to) {
            case LAUNCH_TYPE_PHOTO:
                // Photo to video is allowed only while nothing has been captured and no save is
                // pending, because switching would leave those photos out of a video result.
                if (centerLabel.getText().toString().equals(getResources().getString(R.string.photo))) {
                    if (captureMode == RECORDING_INITIAL ||
                            (captureMode == CAPTURING_INITIAL
                                    && (capturedPhotos == null || capturedPhotos.isEmpty())
                                    && !capturing
                                    && pendingCaptures.get() == 0)) {
                        // A fresh list with camera and audio is checked; a null result switches at
                        // once, and otherwise the REQUEST_CODE_VIDEO result switches once
                        // everything is granted.
                        if (pendingPermissions == null) {
                            pendingPermissions = new ArrayList<>();
                        } else {
                            pendingPermissions.clear();
                        }
                        rationaleShown = false;
                        pendingPermissions.add(cameraPermission);
                        pendingPermissions.add(audioPermission);
                        pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);

                        if (pendingPermissions == null) {
                            switchToVideoUi();
                        } else {
                            PermissionTool.requestPermissions(this, REQUEST_CODE_VIDEO, pendingPermissions);
                        }
                    }
                }
                break;
            case LAUNCH_TYPE_VIDEO:
                if (centerLabel.getText().toString().equals(getResources().getString(R.string.video))) {
                    // Video to photo is allowed only from the idle video state, so a recording
                    // that has started must be finished or undone first.
                    if (captureMode == RECORDING_INITIAL ||
                            captureMode == CAPTURING_INITIAL) {
                        if (pendingPermissions == null) {
                            pendingPermissions = new ArrayList<>();
                        } else {
                            pendingPermissions.clear();
                        }
                        rationaleShown = false;
                        pendingPermissions.add(cameraPermission);
                        // Photo mode needs only the camera permission.
                        pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);

                        if (pendingPermissions == null) {
                            switchToPhotoUi();
                        } else {
                            PermissionTool.requestPermissions(this, REQUEST_CODE_CAPTURE, pendingPermissions);
                        }
                    }
                }
                break;
            default: break;
        }
    }

    /**
     * Shows the video labels, dims and restores the preview, enters RECORDING_INITIAL (which also
     * turns the flash off) and sets the zoom back to 0, since pinch zoom works only in photo mode.
     */
    private void switchToVideoUi() {
        // The mode switch analytics event is sent at most once per activity, whichever direction
        // comes first.
        if (firstSwitchLog) {
            Flurry.logEvent("capture switch to video");
            firstSwitchLog = false;
        }
        leftLabel.setVisibility(View.INVISIBLE);
        centerLabel.setText(getResources().getString(R.string.video));
        centerLabel.setTextSize(0, ScaleUtils.scale(30));
        centerLabel.setTextColor(highlightColor);
        rightLabel.setTextSize(0, ScaleUtils.scale(26));
        rightLabel.setTextColor(switchButtonColor);
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.startAnimation(fadeInAnimation);
        leftLabel.startAnimation(fadeOutAnimation);
        centerLabel.startAnimation(fadeInAnimation);

        textureView.startAnimation(hideAnimation);
        setCaptureState(RECORDING_INITIAL);
        //进入视频拍摄模式清除缩放比例
        if (cameraDevice != null) {
            // setParameters can throw a RuntimeException on a camera that is no longer available;
            // the mode change still stands.
            try {
                Camera.Parameters cameraParams = cameraDevice.getParameters();
                cameraParams.setZoom(0);
                cameraDevice.setParameters(cameraParams);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both switch methods, so only the first switch in either direction is logged.
     */
    private boolean firstSwitchLog = true;

    /**
     * Mirror of switchToVideoUi for photo mode; the zoom level is left as it is because pinch zoom
     * is allowed here.
     */
    private void switchToPhotoUi() {
        if (firstSwitchLog) {
            Flurry.logEvent("capture switch to photo");
            firstSwitchLog = false;
        }
        leftLabel.setTextSize(0, ScaleUtils.scale(26));
        leftLabel.setTextColor(switchButtonColor);
        leftLabel.setVisibility(View.VISIBLE);
        centerLabel.setTextColor(highlightColor);
        centerLabel.setTextSize(0, ScaleUtils.scale(30));
        centerLabel.setText(getResources().getString(R.string.photo));
        rightLabel.setVisibility(View.INVISIBLE);
        leftLabel.startAnimation(fadeInAnimation);
        rightLabel.startAnimation(fadeOutAnimation);
        centerLabel.startAnimation(fadeInAnimation);
        textureView.startAnimation(hideAnimation);
        setCaptureState(CAPTURING_INITIAL);
    }

    /**
     * Kept so onResume can enable it and onPause can disable it.
     */
    private OrientationEventListener orientationListener;

    /**
     * Tracks the physical device rotation while the activity's own layout orientation stays
     * unchanged, and turns the bars to match. The rounded value is also read when photos are
     * saved.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int newRotation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat; the last known
                // orientation is kept.
                if (newRotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // CameraHelper.roundOrientation receives the previous value, so its rounding can
                // take into account the orientation already held.
                int newOrientation = CameraHelper.roundOrientation(newRotation, orientation);
                if (newOrientation != orientation) {
                    orientation = newOrientation;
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
        orientationListener.enable();
    }

    /**
     * Routes touches: the single photo overlay takes them when shown, two-finger gestures zoom in
     * photo mode, and single-finger gestures go to the gesture detector for taps and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (singlePreview != null && singlePreview.getParent() != null) {
            return super.onTouchEvent(event);
        }
        // Multi-touch in video mode returns false and does not reach the gesture detector, so two
        // fingers never focus or switch modes.
        if (event.getPointerCount() > 1) {
            // 拍照模式下双指缩放
            if (captureMode == CAPTURING_INITIAL) {
                // ACTION_POINTER_DOWN records the starting distance between fingers, and each
                // later ACTION_MOVE compares against the last distance.
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_MOVE) {
                    if (cameraDevice != null) {
                        Camera.Parameters parameters = cameraDevice.getParameters();
                        if (parameters != null && parameters.isZoomSupported()) {
                            // Cancelling autofocus before changing zoom keeps a running focus pass
                            // from acting on parameters that are about to change.
                            cameraDevice.cancelAutoFocus();
                            zoomOnPinch(event, parameters);
                        }
                    }
                } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    // Records the starting finger distance, so the first move compares against the
                    // moment the second finger went down.
                    lastPinchSpan = getPinchSpan(event);
                }
                return true;
            }
            return false;
        }
        // Single-finger events go to the gesture detector, which decides between a tap to focus
        // and a fling to switch modes.
        return gestureDetector.onTouchEvent(event);
    }

    // Used for Zooming
    float lastPinchSpan;

    /**
     * Straight-line distance between the first two pointers; for example points (0,0) and (30,40)
     * give 50.
     */
    private float getPinchSpan(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves the zoom by at most one step per move event, toward the direction of the pinch, and
     * keeps it between 0 and getMaxZoom. For example, at zoom 3 out of 10, a span growing from 200
     * to 215 sets zoom 4.
     */
    private void zoomOnPinch(MotionEvent motionEvent, Camera.Parameters parameters) {
        if (parameters == null || motionEvent == null) {
            return;
        }
        try {
            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom();
            float newSpan = getPinchSpan(motionEvent);
            //推开手指，放大镜头
            if (newSpan > lastPinchSpan) {
                // Each move changes the zoom by at most one step, so a fast pinch needs many move
                // events to reach the limit.
                if (currentZoom < maxZoom) {
                    currentZoom += 1;
                }
            } else if (newSpan < lastPinchSpan) {
                if (currentZoom > 0) {
                    currentZoom -= 1;
                }
            }
            // The span is stored even when the zoom is already at a limit, so reversing the pinch
            // responds right away.
            lastPinchSpan = newSpan;
            parameters.setZoom(currentZoom);
            cameraDevice.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    //手势识别
    private GestureDetector gestureDetector;

    /**
     * Single-finger gestures: a horizontal fling switches mode, and a tap inside the preview area
     * focuses there.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX, float velocityY) {
            // Returning true while mode changes are off still consumes the fling.
            if (!canChangeType) {
                return true;
            }
            if (e1 != null && e2 != null) {
                float dx = e2.getX() - e1.getX();
                // A rightward swipe (positive dx) acts like the left label and a leftward swipe
                // acts like the right label; a purely vertical fling does nothing.
                if (dx > 0) {
                    switchMode(LAUNCH_TYPE_PHOTO);
                } else if (dx < 0) {
                    switchMode(LAUNCH_TYPE_VIDEO);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a focus adaptor, for example before the camera opens or while the camera is
            // switching, taps are ignored.
            if (focusAdaptor != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                int topHeight = topBar.getHeight();
                int bottomHeight = bottomBar.getHeight();
                // Taps over the top bar or the bottom bar are ignored; for example, with a 1920
                // pixel screen and a 392 pixel bottom bar, y above 1528 does not focus.
                if (y < topHeight || y > screenSize.y - bottomHeight) {
                    return true;
                } else {
                    focusAdaptor.touchToFocus(x, y);
                }
            }
            return true;
        }
    };

    /**
     * Moves to a new capture state, refreshes the bottom bar and drives the recording clock.
     * Repeating the current state returns at once, which is why onPause can set the state and then
     * call stopRecording without adding a second progress mark.
     */
    private void setCaptureState(int state) {
        if (captureMode == state) {
            return;
        }

        captureMode = state;
        resetCameraBottomBarUI(captureMode);
        switch (captureMode) {
            // Starting a segment either starts the clock for the first time or ends a pause.
            case RECORDING_START:
                progressRunning = true;
                // recordingActive is false only before the first segment or after every segment
                // has been undone, so those cases restart the clock from zero.
                if (!recordingActive) {
                    startRecordingTimer();
                } else {
                    // resume
                    pauseEndTime = System.currentTimeMillis();
                    // Pause length, less one frame. For example, a pause from 4000 to 6000 ms adds
                    // 2000 - 33 = 1967 to totalPauseDuration; a frame at 9000 ms then gives
                    // elapsedTime 9000 - 1967 - 33 = 7000, that is, 4000 ms plus 3000 ms of
                    // recording.
                    lastPauseDuration = pauseEndTime - pauseStartTime - frameIntervalMs;
                    totalPauseDuration += lastPauseDuration;
                }
                progressView.setCurrentState(ProgressView.State.START);
                break;
            // Both stop states freeze the clock, store the current elapsed time as a segment
            // boundary in the progress view, and mark when the pause began.
            case RECORDING_MORE_THAN_MIN:
            case RECORDING_LESS_THAN_MIN:
                progressRunning = false;
                progressView.setCurrentState(ProgressView.State.PAUSE);
                progressView.putProgressList((int) elapsedTime);
                pauseStartTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the clock for a new recording; pause totals from segments undone earlier are
     * discarded.
     */
    private void startRecordingTimer() {
        recordStartTime = System.currentTimeMillis();
        recordingActive = true;
        lastPauseDuration = 0;
        totalPauseDuration = 0;
    }

    /**
     * Shows, hides, enables and disables the bottom bar controls for a state. States not listed
     * leave the views unchanged, and buttons not named in a case keep their previous state.
     */
    protected void resetCameraBottomBarUI(int state) {
        switch (state) {
            case RECORDING_INITIAL:
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setEnabled(false);
                thumbLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                captureSwitch.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                // Entering the idle video state also turns the flash off in the camera parameters.
                setFlashOn(false);
                break;
            case RECORDING_START:
                removeButton.setEnabled(false);
                // Resuming a recording that has already passed the 5 second mark keeps the next
                // button available.
                if (elapsedTime >= RECORDING_TIME_MIN) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                captureSwitch.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                switchButton.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                break;
            case RECORDING_LESS_THAN_MIN:
                removeButton.setEnabled(true);
                captureSwitch.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                break;
            case RECORDING_MORE_THAN_MIN:
                removeButton.setEnabled(true);
                removeButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                captureSwitch.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                break;
            // Photo mode hides the segment controls; the thumbnail and next button appear again
            // when the first photo is saved.
            case CAPTURING_INITIAL:
                removeButton.setVisibility(View.GONE);
                thumbLayout.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                captureSwitch.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the icon, the camera flash mode and flashOn. The field changes even when there is no
     * camera or the parameters call fails, so setupCamera applies the choice later.
     */
    private void setFlashOn(boolean on) {
        if (on) {
            flashButton.setImageResource(R.drawable.icon_light_on);
            if (cameraDevice != null) {
                try {
                    Camera.Parameters cameraParams = cameraDevice.getParameters();
                    //照片拍摄保持闪光灯一直打开，如果用户要需要关闭，则需要用户手动关闭
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    cameraDevice.setParameters(cameraParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            flashOn = true;
        } else {
            flashButton.setImageResource(R.drawable.icon_light_off);
            if (cameraDevice != null) {
                try {
                    Camera.Parameters cameraParams = cameraDevice.getParameters();
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    cameraDevice.setParameters(cameraParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            flashOn = false;
        }
    }

    /**
     * Creates a new focus adaptor bound to the current camera, the preview focus rectangle and the
     * focus indicator; it is called after each successful camera setup.
     */
    private void initFocus() {
        focusAdaptor = new FocusAdaptor();
        focusAdaptor.init(cameraDevice, focusArea, focusView);
    }

    /**
     * Checks permissions again on each resume, because they can change while the activity is in
     * the background, and then opens the camera and starts location as far as they are granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Replaces the queued list with what is still missing; after all are granted the field
        // becomes null, and later resumes go straight to startCameraFlow.
        if (pendingPermissions != null) {
            pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
        }

        if (pendingPermissions == null) {
            startCameraFlow();
        } else if (firstResume) {
            //首次进入时，已有相机权限则先打开相机，再请求其余权限
            awaitingLocationPermission = true;
            // The preview can appear before the location answer comes back; startCameraFlow
            // reopens the camera after all permissions are granted.
            if (PermissionTool.checkPermissions(this, Manifest.permission.CAMERA)) {
                openCamera();
            }
            PermissionTool.requestPermissions(this, PERMISSION_REQUEST_CODE, pendingPermissions);
        } else {
            // Later resumes with permissions still missing start whatever is already granted and
            // do not ask again.
            if (PermissionTool.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationMgr.startLocation();
            }
            if (PermissionTool.checkPermissions(this, Manifest.permission.CAMERA)) {
                openCamera();
            }
        }
        // Cleared only after the branch above, so the first resume alone requests the whole batch.
        firstResume = false;

        if (orientationListener != null) {
            orientationListener.enable();
        }
        // A capture cut off by leaving the activity would otherwise keep the next button and
        // switchCamera blocked.
        capturing = false;
    }

    /**
     * Called when every permission in a request is granted. The first-resume batch starts location
     * and the camera, while the mode switch requests finish the switch that switchMode began.
     */
    @Override
    public void onPermissionsAllGranted(int requestCode, List<String> permissions) {
        super.onPermissionsAllGranted(requestCode, permissions);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (awaitingLocationPermission) {
                startCameraFlow();
                awaitingLocationPermission = false;
            }
        }
        if (requestCode == REQUEST_CODE_CAPTURE) {
            switchToPhotoUi();
        }

        if (requestCode == REQUEST_CODE_VIDEO) {
            switchToVideoUi();
        }
    }

    /**
     * Called for a partial grant of the first-resume batch: the camera opens if camera was
     * granted, and location starts only when both location permissions are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (awaitingLocationPermission) {
                //用户有可能仅授予位置权限,不拍摄照片或录像
                if (PermissionTool.checkPermission(this, Manifest.permission.CAMERA)) {
                    openCamera();
                }

                if (PermissionTool.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    locationMgr.startLocation();
                }
            }
        }
    }

    /**
     * After a denial, the list is narrowed to what is still missing, and a rationale dialog is
     * shown once, unless the user chose never ask again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions, boolean never) {
        super.onPermissionsDenied(requestCode, permissions, never);
        if (pendingPermissions != null && !pendingPermissions.isEmpty()) {
            pendingPermissions = PermissionTool.checkPermissions(this, pendingPermissions);
            if (pendingPermissions != null && !never && !rationaleShown) {
                PermissionTool.showRationalesDialog(this, requestCode, pendingPermissions, true);
                rationaleShown = true;
            }
        }
    }

    /**
     * Starts location first, so setupCamera can already write GPS parameters when a fix is
     * available.
     */
    private void startCameraFlow() {
        locationMgr.startLocation();
        openCamera();
    }

    /**
     * Opens and configures the camera for the current facing and starts the preview; a setup
     * failure shows the camera error dialog through the handler.
     */
    private void openCamera() {
        boolean res = setupCamera(cameraFacing, true);
        // A first failure is retried without GPS parameters, because setParameters can reject them
        // on some devices.
        if (!res) {
            //带定位信息设置失败时，再尝试不传入定位信息
            res = setupCamera(cameraFacing, false);
        }

        // Focus setup needs an open, configured camera, so it runs only on success.
        if (res) {
            initFocus();
        } else {
            Message msg = new Message();
            msg.what = CAMERA_INIT_FAIL;
            mHandler.sendMessage(msg);
        }

        if (cameraDevice != null) {
            try {
                if (textureView != null) {
                    // Until the TextureView is available its SurfaceTexture is null;
                    // onSurfaceTextureAvailable attaches the preview once the surface exists.
                    cameraDevice.setPreviewTexture(textureView.getSurfaceTexture());
                }
                cameraDevice.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            } catch (Exception ex){

            }

        }
    }

    /**
     * Stops recording or the preview and releases the camera, so another app can use it while this
     * activity is in the background; onResume opens it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // An active recording is frozen at its current length and closed as a segment, releasing
        // the camera; the state call here makes the one inside stopRecording return early.
        if (captureMode == RECORDING_START) {
            if (elapsedTime >= RECORDING_TIME_MIN) {
                setCaptureState(RECORDING_MORE_THAN_MIN);
            } else {
                setCaptureState(RECORDING_LESS_THAN_MIN);
            }
            stopRecording(true);
        } else {
            // In photo mode, and in video mode while nothing is being recorded, the preview stops
            // and the camera is released; the focus adaptor is also unbound because it holds the
            // released camera.
            if (cameraDevice != null) {
                cameraDevice.stopPreview();
                releaseCamera();
            }
            if (focusAdaptor != null) {
                focusAdaptor.uninit();
            }
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        locationMgr.stopLocation();
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // Safe to call repeatedly; a null camera is skipped and the field is cleared after
        // release.
        if (cameraDevice != null) {
            cameraDevice.release();
            cameraDevice = null;
        }
    }

    /**
     * Final cleanup: photo files are deleted or scanned depending on deleteOnCleanup, the
     * temporary video folder is removed on a background thread, and the location manager,
     * recorder, camera and receiver are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true sets capturedPhotos to null, so code that runs after this point must not
        // use it.
        clearCapturedPhotos(true);
        if (photoDates != null) {
            photoDates.clear();
            photoDates = null;
        }

        // The recorded segments under the temporary folder are removed with it; the merged output
        // in videoFile is not touched here.
        deleteTempDir();

        if (videoSegments != null) {
            videoSegments.clear();
            videoSegments = null;
        }

        if (segmentOrientations != null) {
            segmentOrientations.clear();
            segmentOrientations = null;
        }

        if (segmentCameraIds != null) {
            segmentCameraIds.clear();
            segmentCameraIds = null;
        }

        if (locationMgr != null) {
            locationMgr.stopLocation();
            locationMgr.setOnLocationListener(null);
            locationMgr.release();
            locationMgr = null;
        }
        releaseMediaRecorder();
        releaseCamera();
        if (focusAdaptor != null) {
            focusAdaptor.uninit();
        }

        if (textureView != null) {
            textureView.clearAnimation();
        }

        if (singlePreview != null) {
            singlePreview.clearAnimation();
        }

        if (deleteReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(deleteReceiver);
            deleteReceiver = null;
        }
    }

    /**
     * Deletes the whole temporary capture folder on a new thread so that onDestroy does not wait
     * on file I/O.
     */
    private void deleteTempDir() {
        new Thread() {
            @Override
            public void run() {
                File folder = new File(Config.VIDEO_CAPTURE_TEMP_DIR);
                BTFileUtils.deleteFolder(folder);
            }
        }.start();
    }

    /**
     * Work runs on a new thread and this returns at once; the delete branch copies and clears the
     * list first. With release true, the list is set to null, so nothing may read capturedPhotos
     * after onDestroy.
     */
    private void clearCapturedPhotos(final boolean release) {
        // Nothing is done for an empty or null list.
        if (capturedPhotos != null && !capturedPhotos.isEmpty()) {
            if (deleteOnCleanup) {
                // The paths are copied before the thread starts, so the background loop works on
                // its own list while the field is cleared or nulled.
                final ArrayList<String> paths = new ArrayList<>(capturedPhotos);
                capturedPhotos.clear();
                if (release) {
                    capturedPhotos = null;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < paths.size(); i++) {
                                BTFileUtils.deleteFile(paths.get(i));
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } else {
                // Once the photos have been returned to the caller, each file is announced to the
                // media scanner so it appears in the gallery.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < capturedPhotos.size(); i++) {
                                File file = new File(capturedPhotos.get(i));
                                BTEngine.singleton().getBroadcastMgr()
                                        .sendSystemMediaScan(file);
                            }
                            capturedPhotos.clear();
                            if (release) {
                                capturedPhotos = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Shows the dialog for an error code; mHandler calls it with every message's what value, and
     * codes 2 to 5 are the only ones that show anything. Dialogs for the fatal cases release the
     * recorder and camera and then finish with RESULT_CANCELED.
     */
    private void showErrorDialog(final int errorCode) {
        switch (errorCode) {
            // Camera setup failure; the dialog cannot be cancelled (the false flag) and offers
            // only OK, which exits.
            case CAMERA_INIT_FAIL: {
                BTDialog.showCommonDialog(this, R.string.camera_error, R.string.camera_exit_msg,
                        R.layout.bt_custom_hdialog, false, R.string.str_ok, 0,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                SimpleCameraActivity.this.releaseMediaRecorder();
                                SimpleCameraActivity.this.releaseCamera();
                                SimpleCameraActivity.this.setResult(Activity.RESULT_CANCELED);
                                SimpleCameraActivity.this.finish();
                            }

                            @Override
                            public void onNegativeClick() {
                                // do nothing
                            }
                        });
                break;
            }
            case CAPTURE_FAIL: {
                BTDialog.showCommonDialog(this, R.string.capture_error, R.string.capture_exit_msg,
                        R.layout.bt_custom_hdialog, false, R.string.str_ok, 0,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                SimpleCameraActivity.this.releaseMediaRecorder();
                                SimpleCameraActivity.this.releaseCamera();
                                SimpleCameraActivity.this.setResult(Activity.RESULT_CANCELED);
                                SimpleCameraActivity.this.finish();
                            }

                            @Override
                            public void onNegativeClick() {
                                // do nothing
                            }
                        });
                break;
            }
            // Recording too short or stop failed: the dialog only informs, and recording can
            // continue, so it clears stopping and releases the recorder here instead of exiting.
            case RECORDING_LESS: {
                BTDialog.showCommonDialog(this, R.string.record_error, R.string.record_too_short,
                        R.layout.bt_custom_hdialog, true, R.string.str_ok, 0,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // do nothing
                            }

                            @Override
                            public void onNegativeClick() {
                                // do nothing
                            }
                        });
                stopping = false;
                releaseMediaRecorder();
                break;
            }
            case ERR_ENCODERING: {
                BTDialog.showCommonDialog(this, R.string.record_error,
                        R.string.error_msg_video_not_exist,
                        R.layout.bt_custom_hdialog, false, R.string.str_ok, 0,
                        new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                SimpleCameraActivity.this.releaseMediaRecorder();
                                SimpleCameraActivity.this.releaseCamera();
                                SimpleCameraActivity.this.setResult(Activity.RESULT_CANCELED);
                                SimpleCameraActivity.this.finish();
                            }

                            @Override
                            public void onNegativeClick() {
                                // do nothing
                            }
                        });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Confirms leaving when photos or segments would be lost; OK releases the recorder, camera and
     * focus adaptor and finishes with RESULT_CANCELED, while Cancel stays on the screen.
     */
    private void showBackPrompt(int promptContent) {
        BTDialog.showCommonDialog(this, R.string.str_prompt, promptContent,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        SimpleCameraActivity.this.releaseMediaRecorder();
                        SimpleCameraActivity.this.releaseCamera();
                        if (focusAdaptor != null) {
                            focusAdaptor.uninit();
                        }
                        SimpleCameraActivity.this.setResult(Activity.RESULT_CANCELED);
                        SimpleCameraActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        // do nothing
                    }
                });
    }

    /**
     * @param filter 宽高比选项
     */
    private Size choosePreviewSize(int filter) {
        // Returns the largest supported preview size by area among those with the exact ratio
        // chosen by filter: 1 for height/width 0.75 (4:3), 2 for 0.5625 (16:9), anything else for
        // no ratio filter.
        List<Size> previewSizes = null;
        previewSizes = cameraDevice.getParameters().getSupportedPreviewSizes();

        // Despite its name this holds the best area seen so far; starting the index at 0 means the
        // first listed size is returned when no size matches the ratio.
        int currentOptimalWidth = 0;
        int currentOptimalIndex = 0;

        for (int i = 0; i < previewSizes.size(); i++) {
            switch (filter) {
                // The float division must equal the ratio exactly, so 1440x1080 matches 0.75 but a
                // size whose ratio only rounds to it does not.
                case 1:
                    if ((previewSizes.get(i).height * 1.0f / previewSizes
                            .get(i).width) == 0.75f) {
                        if (previewSizes.get(i).width
                                * previewSizes.get(i).height > currentOptimalWidth) {
                            currentOptimalWidth = previewSizes.get(i).width
                                    * previewSizes.get(i).height;
                            currentOptimalIndex = i;
                        }
                    }
                    break;
                case 2:
                    if ((previewSizes.get(i).height * 1.0f / previewSizes
                            .get(i).width) == 0.5625f) {
                        if (previewSizes.get(i).width
                                * previewSizes.get(i).height > currentOptimalWidth) {
                            currentOptimalWidth = previewSizes.get(i).width
                                    * previewSizes.get(i).height;
                            currentOptimalIndex = i;
                        }
                    }
                    break;
                default:
                    if (previewSizes.get(i).width * previewSizes.get(i).height > currentOptimalWidth) {
                        currentOptimalWidth = previewSizes.get(i).width * previewSizes.get(i).height;
                        currentOptimalIndex = i;
                    }
                    break;
            }
        }
        // Never returns null for a camera with at least one preview size.
        return previewSizes.get(currentOptimalIndex);
    }

    /**
     * 计算最佳拍摄尺寸，照片面积不超过3145728
     */
    private Size choosePictureSize(int filter, int width, int height) {
        // Chooses the 4:3 or 16:9 picture size (by filter) whose area is closest to width * height
        // without exceeding 3145728 pixels; 2048x1536 is returned at once when supported. If
        // nothing qualifies, chooseLargestPictureSize picks the largest size with that ratio.
        List<Size> picSizes = null;
        picSizes = cameraDevice.getParameters().getSupportedPictureSizes();
        int picWidth = 0;
        int picHeight = 0;
        int currentOptimalWidth = 0;
        // currentOptimalWidth holds the area difference of the best size so far, and 0 means no
        // candidate yet; the index starts at -1 so that case can be told apart at the end.
        int currentOptimalIndex = -1;

        for (int i = 0; i < picSizes.size(); i++) {
            switch (filter) {
                case 1:
                    picWidth = picSizes.get(i).width;
                    picHeight = picSizes.get(i).height;
                    if ((picHeight * 1.0f / picWidth) == 0.75f) {
                        // 3145728 is exactly 2048 * 1536, so with the 2048x1536 target used in
                        // setupCamera every candidate has a difference of zero or more.
                        if (picWidth * picHeight <= 3145728) {
                            if (picWidth == 2048 && 1536 == picHeight) {
                                currentOptimalIndex = i;
                                return picSizes.get(currentOptimalIndex);
                            }
                            // Target area minus candidate area. For example, 3145728 - 1600 * 1200
                            // = 1225728.
                            int min = (int) ((width * height)
                                    - (picWidth * picHeight));
                            // A later candidate replaces the best one only when it is strictly
                            // closer. For example, 1600x1200 (difference 1225728) beats a later
                            // 1280x960 (difference 1916928).
                            if (Math.abs(min) < currentOptimalWidth) {
                                currentOptimalWidth = min;
                                currentOptimalIndex = i;
                            }
                            // The first qualifying candidate is taken here, because the check
                            // above cannot succeed while the best difference is 0.
                            if (0 == currentOptimalWidth) {
                                currentOptimalWidth = min;
                                currentOptimalIndex = i;
                            }
                        }
                    }
                    break;
                case 2:
                    picWidth = picSizes.get(i).width;
                    picHeight = picSizes.get(i).height;
                    if ((picHeight * 1.0f / picWidth) == 0.5625f) {
                        if (picWidth * picHeight <= 3145728) {
                            if (picWidth == 2048 && 1536 == picHeight) {
                                currentOptimalIndex = i;
                                return picSizes.get(currentOptimalIndex);
                            }
                            int min = (int) ((width * height)
                                    - (picWidth * picHeight));
                            if (Math.abs(min) < currentOptimalWidth) {
                                currentOptimalWidth = min;
                                currentOptimalIndex = i;
                            }
                            if (0 == currentOptimalWidth) {
                                currentOptimalWidth = min;
                                currentOptimalIndex = i;
                            }
                        }
                    }
                    break;
                default:
                    picWidth = picSizes.get(i).width;
                    picHeight = picSizes.get(i).height;
                    if (picWidth * picHeight <= 3145728) {
                        if (picWidth == 2048 && 1536 == picHeight) {
                            currentOptimalIndex = i;
                            return picSizes.get(currentOptimalIndex);
                        }
                        int min = (int) ((width * height)
                                - (picWidth * picHeight));
                        if (Math.abs(min) < currentOptimalWidth) {
                            currentOptimalWidth = min;
                            currentOptimalIndex = i;
                        }
                        if (0 == currentOptimalWidth) {
                            currentOptimalWidth = min;
                            currentOptimalIndex = i;
                        }
                    }
                    break;
            }
        }
        // The fallback runs only when no size passed the ratio and area checks.
        if (currentOptimalIndex > -1) {
            return picSizes.get(currentOptimalIndex);
        } else {
            return chooseLargestPictureSize(filter);
        }
    }

    /**
     * Returns the largest supported picture size by area with the ratio chosen by filter, or the
     * first listed size when none matches.
     */
    private Size chooseLargestPictureSize(int filter) {
        List<Size> picSizes = null;
        picSizes = cameraDevice.getParameters().getSupportedPictureSizes();
        int currentOptimalWidth = 0;
        int currentOptimalIndex = 0;

        for (int i = 0; i < picSizes.size(); i++) {
            Size s = picSizes.get(i);
            switch (filter) {
                case 1:
                    if ((s.height * 1.0f / s.width) == 0.75f) {
                        int newWidth = picSizes.get(i).width
                                * picSizes.get(i).height;
                        if (newWidth > currentOptimalWidth) {
                            currentOptimalWidth = newWidth;
                            currentOptimalIndex = i;
                        }
                    }
                    break;
                case 2:
                    if ((s.height * 1.0f / s.width) == 0.5625f) {
                        int newWidth = picSizes.get(i).width
                                * picSizes.get(i).height;
                        if (newWidth > currentOptimalWidth) {
                            currentOptimalWidth = newWidth;
                            currentOptimalIndex = i;
                        }
                    }
                    break;
                default:
                    int newWidth = picSizes.get(i).width
                            * picSizes.get(i).height;
                    if (newWidth > currentOptimalWidth) {
                        currentOptimalWidth = newWidth;
                        currentOptimalIndex = i;
                    }
                    break;
            }
        }
        // Index 0 is the fallback when no size has the wanted ratio.
        return picSizes.get(currentOptimalIndex);
    }

    /**
     * 切换前后置相机
     */
    private boolean switchCamera() {
        // Switching while the focus indicator is showing, while another switch is running, or
        // during a capture is refused and returns false.
        if (focusView != null && focusView.getVisibility() == View.VISIBLE) {
            //正在聚焦，退出
            return false;
        }
        if (switchingCameraFlag || capturing) {
            return false;
        }
        // Everything bound to the old camera is torn down before the facing changes: the focus
        // adaptor first, then the preview and the device.
        switchingCameraFlag = true;
        if (focusAdaptor != null) {
            focusAdaptor.uninit();
            focusAdaptor = null;
        }
        if (cameraDevice != null) {
            cameraDevice.stopPreview();
            releaseCamera();
        }

        //切换camera取值：0--后置，1--前置
        if (cameraFacing == 0) {
            // Switching in either direction hides the flash button and drops every recorded
            // segment from the three parallel lists; the segment files themselves stay until the
            // temporary folder is deleted.
            cameraFacing = 1;
            flashButton.setVisibility(View.INVISIBLE);
            //切换camera后清除已拍摄的片段
            if (videoSegments != null) {
                videoSegments.clear();
            }
            if (segmentOrientations != null) {
                segmentOrientations.clear();
            }
            if (segmentCameraIds != null) {
                segmentCameraIds.clear();
            }
        } else if (cameraFacing == 1) {
            cameraFacing = 0;
            flashButton.setVisibility(View.INVISIBLE);
            //切换camera后清除已拍摄的片段
            if (videoSegments != null) {
                videoSegments.clear();
            }
            if (segmentOrientations != null) {
                segmentOrientations.clear();
            }
            if (segmentCameraIds != null) {
                segmentCameraIds.clear();
            }
        }
        // The same two-step setup as openCamera, first with GPS parameters and then without them.
        boolean res = setupCamera(cameraFacing, true);
        if (!res) {
            //带定位信息设置失败时，再尝试不传入定位信息
            res = setupCamera(cameraFacing, false);
        }
        if (res) {
            initFocus();
            if (cameraDevice != null) {
                try {
                    // Unlike openCamera, this assumes the TextureView is already showing, which
                    // holds whenever the switch button can be pressed.
                    cameraDevice.setPreviewTexture(textureView.getSurfaceTexture());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    cameraDevice.startPreview();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        // The flag is cleared on both success and failure; a failed switch leaves cameraDevice
        // null and returns false.
        switchingCameraFlag = false;
        return res;
    }

    /**
     * 设置相机参数
     */
    private boolean setupCamera(int cameraFacing, boolean hasLocation) {

        // Opens the camera for the given facing and applies the preview and picture sizes, focus,
        // antibanding, flash and optional GPS settings in one setParameters call. It returns
        // false, with no camera held, when the device cannot be opened or rejects the parameters.
        releaseCamera();
        // The facing field is updated even when opening fails, so the next attempt uses the same
        // camera.
        cameraDevice = CameraHelper.getDefaultCamera(cameraFacing);
        this.cameraFacing = cameraFacing;
        if (cameraDevice == null) {
            return false;
        }

        try {
            final Camera.Parameters parameters = cameraDevice
                    .getParameters();

            // The saved flash choice is reapplied because a reopened camera starts with its
            // default flash mode.
            if (flashOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            // A 4:3 preview matches the 4:3 TextureView sized in layoutViews, so the picture is
            // not stretched.
            currentPreviewSize = choosePreviewSize(1);
            if (null == currentPreviewSize) {
                currentPreviewSize = parameters.getPreviewSize();
            }
            final int pw = currentPreviewSize.width;
            final int ph = currentPreviewSize.height;
            parameters.setPreviewSize(pw, ph);
            // Pictures aim for 2048x1536 (3.1 megapixels) at 4:3.
            currentPictureSize = choosePictureSize(1, 2048, 1536);
            if (null == currentPictureSize) {
                currentPictureSize = parameters.getPictureSize();
            }
            parameters.setPictureSize(currentPictureSize.width, currentPictureSize.height);
            // Continuous picture focus is preferred and auto focus is the fallback; with neither,
            // the camera keeps its default mode.
            List<String> focusModes = parameters.getSupportedFocusModes();
            String focusMode = null;
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                }
            }
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }
            // Automatic antibanding lets the camera cancel flicker from mains-powered lights
            // whatever their frequency.
            List<String> antibandingModes = parameters.getSupportedAntibanding();
            if (antibandingModes != null && !antibandingModes.isEmpty()) {
                if (antibandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                    parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                }
            }
            // GPS parameters are written only when a location fix exists, so the first attempt can
            // still succeed without a fix.
            if (hasLocation) {
                Location location = locationMgr.getCurrentLocation();
                if (location != null) {
                    parameters.setGpsLatitude(location.getLatitude());
                    parameters.setGpsLongitude(location.getLongitude());
                    parameters.setGpsAltitude(location.getAltitude());
                }
            }
            cameraDevice.setParameters(parameters);
        } catch (RuntimeException runtimeException) {
            cameraDevice.release();
            cameraDevice = null;
            return false;
        }
        // 相机出错时提示并退出
        cameraDevice.setErrorCallback(new Camera.ErrorCallback() {

            @Override
            public void onError(int errno, Camera camera) {
                // CAMERA_ERROR_EVICTED means another client took the camera; that case is ignored,
                // and any other error shows an exit dialog unless the activity is already
                // finishing.
                if (errno != Camera.CAMERA_ERROR_EVICTED) {
                    if (!isFinishing()) {
                        BTDialog.showCommonDialog(SimpleCameraActivity.this,
                                R.string.camera_error, R.string.camera_exit_msg,
                                R.layout.bt_custom_hdialog, true,
                                R.string.str_ok, 0, new BTDialog.OnDlgClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        SimpleCameraActivity.this
                                                .setResult(Activity.RESULT_CANCELED);
                                        SimpleCameraActivity.this.finish();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // do nothing
                                    }
                                });
                    }
                }
            }
        });
        // The display rotation is read when the camera is configured and is not updated later.
        setCameraDisplayOrientation(display.getRotation());
        return true;
    }

    /*
     * degrees 的取值为，Activity.getWindoManager().getDefaultDisplay().getRotation()
     * Surface.ROTATION_0:        0
     * Surface.ROTATION_90:       1
     * Surface.ROTATION_180:      2
     * Surface.ROTATION_270:      3
     * */
    private int setCameraDisplayOrientation(int surfaceRotation) {
        // Computes the display orientation that makes the preview upright for the current display
        // rotation, following the standard Camera.setDisplayOrientation calculation, applies it
        // and returns it.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(this.cameraFacing, info);
        int degrees = 0;
        switch (surfaceRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        // The front camera's preview is mirrored, so its angle is added and then reversed. For
        // example, sensor 270 at rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 =
        // 90.
        if (this.cameraFacing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera example: sensor 90 at rotation 0 gives (90 - 0 + 360) % 360 = 90; at
            // rotation 90 it gives 0.
            result = (info.orientation - degrees + 360) % 360;
        }
        cameraDevice.setDisplayOrientation(result);
        return result;
    }

    /**
     * screenSize is filled in layoutViews; focusArea is the preview region handed to the focus
     * adaptor in initFocus.
     */
    Point screenSize = new Point();
    Rect focusArea = new Rect();

    /**
     * Builds an mm:ss string from the elapsed time, capped at maxDuration. For example, 65000 ms
     * gives 1 minute and 5 seconds, "01:05".
     */
    private void updateTimeText() {
        long time = elapsedTime > this.maxDuration ? this.maxDuration : elapsedTime;
        // Integer division truncates, so 65999 ms still shows 5 seconds.
        long seconds = time / 1000 % 60;
        long minutes = time / 1000 / 60;
        String str = "";
        if (minutes < 10) {
            str += "0" + minutes;
        } else if (minutes < 60) {
            str += "" + minutes;
        }
        str += ":";
        if (seconds < 10) {
            str += "0" + seconds;
        } else if (seconds < 60) {
            str += "" + seconds;
        }
        if (!TextUtils.isEmpty(str)) {
        }
    }

    /**
     * Notes that the back key was pressed here, so onKeyUp can tell a full press apart from a key
     * release that began elsewhere.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is handled in order: close the single photo overlay, then ask before discarding photos,
     * then ask before discarding segments; with none of these it falls through to normal back
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            if (singlePreview.getParent() != null) {
                exitSinglePreview();
                return true;
            }
            if (capturedPhotos != null && !capturedPhotos.isEmpty()) {
                showBackPrompt(R.string.camera_photo_back_prompt);
                return true;
            }
            if (videoSegments != null && !videoSegments.isEmpty()) {
                showBackPrompt(R.string.camera_video_back_prompt);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds the photo result and either returns it or hands the photos to the sticker editor.
     * deleteOnCleanup is cleared first, so clearCapturedPhotos in onDestroy scans the files
     * instead of deleting them.
     */
    private void finishCapture() {
        deleteOnCleanup = false;
        Intent data = new Intent();
        // The size arrays must be filled before they are put into the intent.
        recordPhotoSizes();
        // Multi-select results carry parallel arrays: path list, dates, widths and heights.
        if (multiSelect) {
            data.putExtra("filename", capturedPhotos);
            data.putExtra("filedate", buildPhotoDates());
            data.putExtra("width", photoWidths);
            data.putExtra("height", photoHeights);
        } else {
            // 来自时间线或云相册且可选多张时，返回列表
            if (fromTimelineOrAlbum && maxPhotos > 1) {
                // Single-select callers from the timeline or cloud album that allow several photos
                // still get the list form, with multi_sel forced to true, and the result is
                // returned right away.
                data.putExtra("filename", capturedPhotos);
                data.putExtra("filedate", buildPhotoDates());
                data.putExtra("width", photoWidths);
                data.putExtra("height", photoHeights);
                data.putExtra("media_type", 1);
                data.putExtra("multi_sel",true);
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
            }
            // Otherwise only the first photo's path, date and size are returned as single values;
            // an extra is skipped when its source is empty.
            if (capturedPhotos != null && !capturedPhotos.isEmpty()) {
                data.putExtra("filename", capturedPhotos.get(0));
            }
            if (photoDates != null && !photoDates.isEmpty()
                    && capturedPhotos != null && !capturedPhotos.isEmpty()) {
                data.putExtra("filedate", photoDates.get(capturedPhotos.get(0)));
            }
            if (photoWidths != null && photoWidths.length > 0) {
                data.putExtra("width", photoWidths[0]);
            }
            if (photoHeights != null && photoHeights.length > 0) {
                data.putExtra("height", photoHeights[0]);
            }
        }

        // media_type 1 marks a photo result; the video result uses 3.
        data.putExtra("media_type", 1);
        data.putExtra("multi_sel",multiSelect);
        // The sticker editor is used only when the sticker engine has a target id and type set,
        // that is, both are zero or more; otherwise the result goes straight back to the caller.
        if (stickerEditor && BTStickerEngine.getInstance().outId >= 0 && BTStickerEngine.getInstance().type >= 0) {
            openStickerEditor(capturedPhotos);
        } else {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Appends the new photos to the sticker engine's temporary list and opens the sticker preview
     * at the first new photo; its RESULT_OK is handled in onActivityResult.
     */
    private void openStickerEditor(ArrayList<String> list) {
        ArrayList<StickerPhotoData> stickerPhotoDataList = BTStickerEngine.getInstance().getTempStickerPhotoDataList();
        if (stickerPhotoDataList == null) {
            stickerPhotoDataList = new ArrayList<>();
        }
        // The size before appending is the index of the first new photo. For example, 3 earlier
        // photos plus 2 new ones opens at index 3.
        int size = stickerPhotoDataList.size();
        stickerPhotoDataList.addAll(StickerLargeViewActivity.convertUrlToPhotoData(list));
        Intent intent = StickerLargeViewActivity.buildIntentWithPhotoData(this, stickerPhotoDataList, size);
        startActivityForResult(intent, REQUEST_CODE_FROM_STICKER_LARGE_VIEW);
    }

    /**
     * Returns capture times in the order of capturedPhotos, or null when there are no photos.
     */
    private long[] buildPhotoDates() {
        long[] dates = null;
        if (capturedPhotos != null && !capturedPhotos.isEmpty()) {
            dates = new long[capturedPhotos.size()];
            for (int i = 0; i < capturedPhotos.size(); i++) {
                String fileUrl = capturedPhotos.get(i);
                if (!TextUtils.isEmpty(fileUrl)) {
                    try {
                        // A path without a stored date unboxes a null Long and throws; the
                        // exception is caught and that entry stays 0.
                        dates[i] = photoDates.get(fileUrl);
                    } catch (Exception e) {
                        // ignore
                        e.printStackTrace();
                    }
                }
            }
        }
        return dates;
    }

    /**
     * Every entry gets the current picture size from setupCamera, since the photos are not decoded
     * here.
     */
    private void recordPhotoSizes() {
        if (capturedPhotos != null && !capturedPhotos.isEmpty()) {
            photoWidths = new int[capturedPhotos.size()];
            photoHeights = new int[capturedPhotos.size()];
            for (int i = 0; i < capturedPhotos.size(); i++) {
                photoWidths[i] = currentPictureSize.width;
                photoHeights[i] = currentPictureSize.height;
            }
        }
    }

    /**
     * 完成视频的拍摄或者片段的拼接
     */
    private void concatVideos() {
        // With no segments there is nothing to merge, so the activity exits with RESULT_CANCELED.
        if (videoSegments == null || videoSegments.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // A non-cancelable waiting dialog covers the screen until CONCAT_FINISH hides it.
        concatenating = true;
        showBTWaittingDialog(false);
        // A thread that already exists is not started again; the failure path in mHandler sets it
        // back to null so a retry can run.
        if (concatThread == null) {
            concatThread = new Thread() {
                @Override
                public void run() {
                    // If the wrapper cannot be created, the thread returns without sending
                    // CONCAT_FINISH.
                    TFFWrapper wrapper = null;
                    try {
                        wrapper = new TFFWrapper();
                        wrapper.sCallback = SimpleCameraActivity.this;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // The merge runs off the main thread; its return code arrives as arg1 of
                        // CONCAT_FINISH, and mHandler treats 0 as success.
                        int res = wrapper.concat(videoSegments, formatVideoDate(),
                                getConcatOrientation(), videoFile);
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(CONCAT_FINISH);
                            msg.arg1 = res;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception ignored) {
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(CONCAT_FINISH);
                            msg.arg1 = -1;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            };
            concatThread.start();
        }
    }

    /**
     * The merged video's rotation comes from the first segment and is passed negated; for example,
     * 90 becomes -90, and no segments gives 0.
     */
    private int getConcatOrientation() {
        int orientation = 0;
        if (segmentOrientations != null && !segmentOrientations.isEmpty()) {
            orientation = segmentOrientations.get(0);
        }
        return -orientation;
    }

    /**
     * Formats the capture time as "yyyy-MM-dd HH:mm:ss" for the merged file's metadata, returning
     * null if formatting throws.
     */
    private String formatVideoDate() {
        String date = null;
        long time = fileDate > 0 ? fileDate : System.currentTimeMillis();
        // The time is passed through BTDateUtils.transferGMC2UTC before formatting, so the text is
        // produced from the converted value.
        time = BTDateUtils.transferGMC2UTC(time);
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            date = simpleDateFormat.format(new Date(time));
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Adds the merged file to the external video table of the media store with its size and
     * duration, then announces it with the NEW_VIDEO broadcast. videoValues must already be
     * filled, and it is set to null afterwards.
     */
    private void insertVideoIntoMediaStore(int duration) {
        Uri videoTable = Uri.parse("content://media/external/video/media");
        File videoF = new File(videoFile);
        // A missing file gives length 0, which is stored as the size.
        videoValues.put("_size", videoF.length());
        if (duration > 0) {
            videoValues.put("duration", duration);
        }
        try {
            videoUri = contentResolver.insert(videoTable, videoValues);
            // The NEW_VIDEO broadcast is sent only on API level 14 and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                sendBroadcast(new Intent(
                        "android.hardware.action.NEW_VIDEO", videoUri));
            }
        } catch (Exception e) {
            // ignore error
            videoUri = null;
            videoFile = null;
        }
        // On an insert failure videoUri and videoFile are both null, so the result intent carries
        // neither.
        videoValues = null;
    }

    /**
     * 删除最后一个视频片段：第一次点击时标记该片段，再次点击时删除
     */
    private void undoLastSegment() {
        // The second press performs the removal that the first press only marked.
        if (undoPending) {
            // The last segment is removed from the list and its file is deleted.
            int lastSegmentIndex = videoSegments.size() - 1;
            if (lastSegmentIndex >= 0) {
                String videoPath = videoSegments
                        .remove(lastSegmentIndex);
                BTFileUtils.deleteFile(videoPath);
                if (progressView != null) {
                    // Dropping the last progress mark moves the clock back to the previous
                    // boundary. The gap is added to totalPauseDuration so the elapsed formula
                    // agrees: if the marks were 4000 and 7000, elapsedTime becomes 4000 and 7000 -
                    // 4000 - 33 = 2967 is added.
                    long cur = progressView.removeLastProgress();
                    elapsedTime = progressView.getLastProgress();
                    totalPauseDuration += cur - elapsedTime - (frameIntervalMs);
                    updateTimeText();
                    if (elapsedTime < RECORDING_TIME_MIN) {
                        nextButton.setEnabled(false);
                    }
                }
                undoPending = false;
                // Removing the only segment returns the screen to the idle video state, and the
                // next segment restarts the clock.
                if (lastSegmentIndex == 0) {
                    // means we removed last segment
                    removeButton.setEnabled(false);
                    recordingActive = false;
                    captureMode = RECORDING_INITIAL;
                    resetCameraBottomBarUI(captureMode);
                }
                // The orientation and camera lists are cleared only once no path remains.
                if (videoSegments.size() <= 0) {
                    videoSegments.clear();
                    if (segmentOrientations != null) {
                        segmentOrientations.clear();
                    }
                    if (segmentCameraIds != null) {
                        segmentCameraIds.clear();
                    }
                }
                return;
            }

        } else {
            // First press: nothing happens without a segment; otherwise the last one is marked for
            // removal in the progress view.
            if (videoSegments.size() <= 0) {
                return;
            }
            undoPending = true;
            if (progressView != null) {
                progressView.preRemoveLastProgress(undoPending);
            }
        }
    }

    /**
     * 查看已拍摄的照片
     */
    private void openPhotoList() {
        // Opens the large photo viewer at the newest photo; the viewer's result list replaces
        // capturedPhotos.
        if (capturedPhotos == null || capturedPhotos.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, DeleteLargeViewActivity.class);
        intent.putExtra("view_local_file", true);
        intent.putExtra("edit_show", false);
        intent.putExtra("position", capturedPhotos.size() - 1);
        intent.putStringArrayListExtra("gson_list", capturedPhotos);
        startActivityForResult(intent, REQUEST_VIEW_LARGE_PHOTO);
    }

    /**
     * Handles two results: the photo viewer, whose list replaces capturedPhotos, and the sticker
     * preview, which ends this activity with result code 255.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled viewer leaves capturedPhotos unchanged.
        if (requestCode == REQUEST_VIEW_LARGE_PHOTO) {
            if (resultCode != Activity.RESULT_OK){
                return;
            }
            if (data != null) {
                // The returned list replaces the whole field, so photos deleted in the viewer
                // disappear from the result; a missing extra sets it to null, which
                // refreshThumbnail handles.
                capturedPhotos = data
                        .getStringArrayListExtra("gson_list");
                refreshThumbnail();
            }
        }
        if (requestCode == REQUEST_CODE_FROM_STICKER_LARGE_VIEW && resultCode == RESULT_OK) {
            setResult(255);
            finish();
        }
    }

    /**
     * Redraws the thumbnail and count after the photo list changes; with no photos left it hides
     * the thumbnail and next button and brings the mode switch back.
     */
    private void refreshThumbnail() {
        if (capturedPhotos == null || capturedPhotos.isEmpty()) {
            thumbLayout.setVisibility(View.INVISIBLE);
            if (nextButton.getVisibility() == View.VISIBLE) {
                nextButton.setVisibility(View.INVISIBLE);
            }
            if (captureSwitch.getVisibility() != View.VISIBLE) {
                captureSwitch.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The newest photo is the thumbnail, and the count reads taken/max, for example "3/20".
        String lastPhotoPath = capturedPhotos.get(capturedPhotos.size() - 1);
        File photo = new File(lastPhotoPath);
        Uri imageUri = Uri.fromFile(photo);
        thumbImage.setImageURI(imageUri);
        thumbCountText.setText(capturedPhotos.size() + "/" + maxPhotos);
    }

    /**
     * Attaches the camera preview once the TextureView's surface exists; a RuntimeException while
     * starting the preview is reported as a camera setup failure.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                          int width, int height) {
        try {
            if (cameraDevice != null) {
                try {
                    // Without a camera, for example while permissions are still pending, nothing
                    // is attached; openCamera attaches the surface later.
                    cameraDevice.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                }
                cameraDevice.startPreview();
            }
        } catch (RuntimeException runtimeException) {
            Message msg = new Message();
            msg.what = CAMERA_INIT_FAIL;
            mHandler.sendMessage(msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                            int width, int height) {

    }

    /**
     * Called on every preview frame; while a segment is running it updates elapsedTime, enables
     * the next button past the minimum and ends the segment at maxDuration.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (recordingActive && progressRunning) {
            // Worked example: started at 0, paused from 4000 to 6000 (1967 stored), so a frame at
            // 9000 gives 9000 - 0 - 1967 - 33 = 7000 ms.
            elapsedTime = System.currentTimeMillis() - recordStartTime - totalPauseDuration - (frameIntervalMs);
            if (elapsedTime >= RECORDING_TIME_MIN) {
                nextButton.setEnabled(true);
            }
            updateTimeText();
            // Reaching the limit closes the segment without releasing the camera, so the user can
            // still merge or undo.
            if (elapsedTime >= maxDuration) {
                stopRecording(false);
            }
        }
    }

    /**
     * Undoes the progress mark of a segment whose stop failed. With no recorded segments left, the
     * recording state goes back to idle.
     */
    private void rollbackRecording() {
        if (progressView != null) {
            long cur = progressView.removeLastProgress();
            elapsedTime = progressView.getLastProgress();
            totalPauseDuration += cur - elapsedTime - (frameIntervalMs);
            updateTimeText();
            if (elapsedTime < RECORDING_TIME_MIN) {
                // Unlike undoLastSegment, this hides the next button instead of disabling it when
                // the total falls below the minimum.
                nextButton.setVisibility(View.GONE);
            }
        }
        // The failed segment was never added to videoSegments, so an empty list means no recording
        // remains.
        if (videoSegments == null || videoSegments.isEmpty()) {
            removeButton.setVisibility(View.INVISIBLE);
            recordingActive = false;
            captureMode = RECORDING_INITIAL;
            resetCameraBottomBarUI(captureMode);
        }
    }

    /**
     * Dispatches every button on the screen by view id; the labels switch modes, and the next
     * button finishes photos or stops and merges video.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right:
                    switchMode(LAUNCH_TYPE_VIDEO);
                    break;
                case R.id.left:
                    switchMode(LAUNCH_TYPE_PHOTO);
                    break;
                case R.id.btn_camera_switch:
                    switchCamera();
                    break;
                case R.id.btn_camera_close:
                    finish();
                    break;
                case R.id.btn_camera_remove:
                    undoLastSegment();
                    break;
                case R.id.btn_camera_next:
                    // Photo results are returned only after every save has finished and no capture
                    // is running, so the photo list is complete.
                    if (captureMode == CAPTURING_INITIAL) {
                        if (pendingCaptures.get() == 0 && !capturing) {
                            finishCapture();
                        }
                    } else {
                        // A pending stop request is served first, and the merge waits for a later
                        // press.
                        if(stopRequested){
                            stopRecording(false);
                            break;
                        }
                        // concatenating stays set after a successful merge, since the activity
                        // finishes; after a failure it is cleared so the user can try again.
                        if(!concatenating) {
                            concatVideos();
                        }
                    }
                    break;
                case R.id.btn_camera_switch_flash:
                    setFlashOn(!flashOn);
                    break;
                case R.id.iv_thumb:
                    openPhotoList();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handler message codes; 2 to 5 also select dialogs in showErrorDialog, since every message is
     * passed to it.
     */
    private final static int CAMERA_INIT_FAIL = 2;
    private final static int CAPTURE_FAIL = 3;
    private final static int RECORDING_LESS = 4;
    private final static int ERR_ENCODERING = 5;
    private final static int CAPTURING_SUCCESS = 6;
    private final static int REACH_MAX_PHOTO_COUNT = 7;
    private final static int SHOW_SINGLE_PREVIEW_VIEW = 8;
    private final static int CONCAT_FINISH = 261;
    /**
     * Request code for the large photo viewer opened by openPhotoList.
     */
    private final static int REQUEST_VIEW_LARGE_PHOTO = 40;

    /**
     * Runs on the main thread and receives results from PhotoSaveTask, the merge thread and camera
     * setup. After the case for its code, every message is also handed to showErrorDialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String filePath;
            switch (msg.what) {
                // A saved photo swaps the mode switch for the next button and thumbnail, then
                // shows the newest image and the count.
                case CAPTURING_SUCCESS:
                    filePath = (String) msg.obj;
                    if (captureSwitch.getVisibility() == View.VISIBLE) {
                        captureSwitch.setVisibility(View.INVISIBLE);
                    }
                    if (nextButton.getVisibility() != View.VISIBLE) {
                        nextButton.setEnabled(true);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    if (thumbLayout.getVisibility() != View.VISIBLE) {
                        thumbLayout.setVisibility(View.VISIBLE);
                    }
                    thumbCountText.setText(capturedPhotos.size() + "/"
                            + maxPhotos);
                    File file = new File(filePath);
                    Uri imageUri = Uri.fromFile(file);
                    thumbImage.setImageURI(imageUri);
                    break;
                // Merge finished: arg1 0 is success, and any other value is failure, -1 included.
                case CONCAT_FINISH:
                    hideBTWaittingDialog();
                    // On success the recorder and camera are released, the output's size and
                    // duration are read, the file is stored in the media store, and the activity
                    // finishes with media_type 3.
                    if (msg.arg1 == 0) {
                        releaseMediaRecorder();
                        releaseCamera();
                        int mDuration = 0, mWidth = 0, mHeight = 0, mRotate = 0;
                        TMediaInfo info = TMediaInfo.getMediaInfo(videoFile);
                        if (info != null) {
                            mDuration = info.mDuration;
                            mWidth = info.mVideoWidth;
                            mHeight = info.mVideoHeight;
                            mRotate = info.mVideoRotation;
                        }
                        // A 90 or 270 degree rotation swaps the reported sides, so 1280x720 at 90
                        // is returned as 720 wide by 1280 high.
                        if (mRotate == 90 || mRotate == 270) {
                            int temp = mWidth;
                            mWidth = mHeight;
                            mHeight = temp;
                        }
                        // When the media info is missing or has no dimensions, 640x480 is used.
                        if (mWidth <= 0) {
                            mWidth = 640;
                        }
                        if (mHeight <= 0) {
                            mHeight = 480;
                        }
                        final int fileDuration = mDuration;
                        // insertVideoIntoMediaStore sets videoUri, which is then put into the
                        // result intent; it is null if the insert failed.
                        insertVideoIntoMediaStore(fileDuration);
                        Intent intent = new Intent();
                        intent.putExtra("width", mWidth);
                        intent.putExtra("height", mHeight);
                        intent.putExtra("uri", videoUri);
                        intent.putExtra("filedate", fileDate);
                        intent.putExtra("filename", videoFile);
                        intent.putExtra("duration", mDuration);
                        intent.putExtra("media_type", 3);
                        intent.putExtra("is_capture", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Each pass sets undoPending so the next undoLastSegment call deletes a
                        // segment directly; the loop runs once per segment, from the last to the
                        // first.
                        if(videoSegments != null){
                            for (int i = videoSegments.size() - 1; i >= 0; i--) {
                                undoPending = true;
                                undoLastSegment();
                            }
                        }
                        if (segmentOrientations != null) {
                            segmentOrientations.clear();
                        }
                        if (segmentCameraIds != null) {
                            segmentCameraIds.clear();
                        }
                        BTFileUtils.deleteFile(videoFile);
                        videoFile = null;
                        // These are reset so the next button can start a fresh merge.
                        concatenating = false;
                        concatThread = null;
                    }
                    break;
                case REACH_MAX_PHOTO_COUNT:
                    CommonUI.showTipInfo(
                            SimpleCameraActivity.this,
                            getResources().getString(
                                    R.string.err_take_photo_max, maxPhotos));
                    break;
                // Single photo mode: the preview is frozen and the saved bitmap is shown full
                // screen in the overlay until the user goes back or continues.
                case SHOW_SINGLE_PREVIEW_VIEW:
                    try {
                        if (cameraDevice != null) {
                            cameraDevice.stopPreview();
                        }
                        Bitmap bitmap = (Bitmap) msg.obj;
                        singlePreview.setPhotoBitmap(bitmap);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        mainLayout.addView(singlePreview, params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // 错误消息与错误对话框使用相同的编号
            showErrorDialog(msg.what);
        }
    };

    /**
     * TFFWrapper callback; it ignores every notification and returns 0.
     */
    @Override
    public int onNotifyCallback(int what, int arg1, int arg2) {
        return 0;
    }

    /**
     * Saves one JPEG from pictureCallback on a background thread. doInBackground returns 0 when
     * the save finished or was refused at the limit, and 1 when saving failed.
     */
    class PhotoSaveTask extends AsyncTask<Object, Integer, Integer> {
        private byte[] jpegData;

        PhotoSaveTask(byte[] jpegData) {
            this.jpegData = jpegData;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Object... objects) {
            return savePhoto(objects);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onSaveResult(integer);
        }

        /**
         * Called on the main thread with the save result; it has no body here.
         */
        protected void onSaveResult(Integer integer) {

        }

        /**
         * Rotates and, for the front camera, mirrors the JPEG for the device orientation, saves it
         * with the current location, and records it in capturedPhotos and photoDates.
         */
        protected Integer savePhoto(Object... objects) {
            try {
                // Back camera: the sensor is assumed to sit 90 degrees from the rounded device
                // orientation, so orientation 0 saves at 90 and orientation 90 saves at 180.
                int degree = (orientation + 90) % 360;
                BitmapUtils.Direction direction = BitmapUtils.Direction.NONE;
                // Front camera: Java's remainder keeps the sign, so orientation 0 gives -270, 90
                // gives -180 and 270 gives 0. Mirroring is horizontal for 90 and 270 and vertical
                // for 0 and 180.
                if (cameraFacing == 1) {
                    degree = (orientation - 270) % 360;
                    if (orientation == 90 || orientation == 270) {
                        direction = BitmapUtils.Direction.HORIZONTAL;
                    } else if (orientation == 0 || orientation == 180) {
                        direction = BitmapUtils.Direction.VERTICAL;
                    }
                }

                // Location is optional; a null location is passed on to the save call as is.
                Location location = null;
                if (locationMgr != null) {
                    location = locationMgr.getCurrentLocation();
                }
                // The trailing arguments are handed to BTBitmapUtils.saveJPGForClass unchanged; a
                // null result counts as a failed save and returns 1 without a dialog.
                BTBitmapUtils.BitmapSaveResult result = BTBitmapUtils.saveJPGForClass(jpegData, degree, direction, location, 0, 0, -1, -1);
                // Returning here still runs the finally block, so pendingCaptures is decremented.
                if (result == null) {
                    return 1;
                }

                String fileUrl = result.path;
                if (fileUrl != null && new File(fileUrl).exists()) {
                    if (capturedPhotos == null) {
                        capturedPhotos = new ArrayList<String>();
                    }
                    // Photos past maxPhotos are saved and then deleted, and the limit tip is
                    // shown.
                    if (capturedPhotos.size() < maxPhotos) {
                        capturedPhotos.add(fileUrl);
                        photoDates.put(fileUrl, System.currentTimeMillis());
                        // Only a single-photo session in preview mode gets the full-screen
                        // preview; every other case updates the thumbnail strip.
                        if (maxPhotos == 1 && singlePreviewMode) {
                            // preview mode, show single preview image
                            Message msg = new Message();
                            msg.what = SHOW_SINGLE_PREVIEW_VIEW;
                            msg.obj = result.bitmap;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = CAPTURING_SUCCESS;
                            msg.obj = fileUrl;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        BTFileUtils.deleteFile(fileUrl);
                        Message msg = new Message();
                        msg.what = REACH_MAX_PHOTO_COUNT;
                        mHandler.sendMessage(msg);
                        return 0;
                    }
                } else {
                    // A save that reports a path but leaves no file raises the capture failure
                    // dialog, which exits the activity.
                    Message msg = new Message();
                    msg.what = CAPTURE_FAIL;
                    mHandler.sendMessage(msg);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            } finally {
                // Runs after every return and exception, keeping the counter paired with the
                // increment in pictureCallback.
                pendingCaptures.getAndDecrement();
            }
        }
    }

    /**
     * Receives the JPEG from a still capture: it restarts the preview, clears capturing and queues
     * the save in the background.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {


        @Override
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            // The camera stops its preview after takePicture, so it is restarted here, before
            // saving, to keep the viewfinder live.
            try {
                 if (cameraDevice != null) {
                    cameraDevice.startPreview();
                 }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // capturing is cleared as soon as the data arrives; pendingCaptures takes over
            // guarding the next button until the file is saved.
            capturing = false;
            // The counter goes up before the task is queued, so a tap on next between the two can
            // never see zero while a save is outstanding.
            pendingCaptures.getAndIncrement();
            new PhotoSaveTask(jpegData).execute(0);
        }
    };
}
