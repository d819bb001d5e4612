/*
 * Runs a one-photo editor on top of BPhotoEngine. It offers a beauty slider, crop with rotate and
 * flip, adjustments (brightness, contrast, saturation, colour temperature, focus blur, mosaic),
 * filters and stickers, and ends in a saved result or an exit result. initIntent reads the extras,
 * initDataV1 finds or downloads the source file, loadPreview sizes the views and hands the file to
 * the engine, and a background task prepares the beautified image. Each tool tab opens a bottom
 * panel: its cancel restores the engine, and its confirm commits shared flags and parameters that
 * updateConfirmState and the back and save controls read. The engine reports back through
 * callback, and startSave finishes through callback code 8 and finishWithResult.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TAspectInfo;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.bcap.videoengine.TSticker;
import com.dw.bcap.videoengine.TTemplateFrame;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mediapicker.IImage;
import com.dw.btime.mediapicker.IImageList;
import com.dw.btime.mediapicker.ImageManager;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.ResultParams;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.mgr.BPMgr;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.sticker.StickerStoreActivity;
import com.dw.btime.module.baopai.sticker.StickerStoreFragment;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.view.photoeditview.EditCellView;
import com.dw.btime.module.baopai.view.photoeditview.MosaicSeekBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.module.baopai.widget.MessageDialog;
import com.dw.btime.module.qbb_fun.imageloader.ImageUrlImpl;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.module.qbb_fun.utils.FileUtils;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btime.view.dialog.BTDatePickerDialog;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the engine listener so that engine events arrive in callback. The activity registers
 * itself in loadPreview and in onResume, and unregisters in onDestroy.
 */
public class PhotoEffectActivity extends LifeProcessorActivity implements
        BPhotoEngine.PhotoEngineListener {
    // ---------- Member fields ----------
    private float cropScale = 1.0F;
    /**
     * savedCropScale, savedRotationDegrees and savedClipFlip are a snapshot taken each time the
     * clip panel opens. restoreCropState copies them back when that panel is cancelled.
     */
    private float savedCropScale = 1.0F;
    /**
     * Holds -1 until a ratio is picked. onClipTypeClick sets 0 to 6, and applyClipCrop forces 1
     * (free ratio), so only the first opening of the clip panel takes the -1 path.
     */
    private int clipType = -1;
    /**
     * rotateCropView steps this by 90 and reduces it modulo 360, so it stays at 0, 90, 180 or 270.
     * mapRectToOutput, computeMosaicRect and the focus drag match only those four values.
     */
    private int rotationDegrees = 0;
    /**
     * A bit set built by toggleFlip: bit 1 is toggled by the horizontal action 10 and bit 2 by the
     * vertical action 9, so the value ranges over 0 to 3. applyFlipScale mirrors the crop layout
     * from the same bits.
     */
    private int clipFlip = 0;
    private int savedRotationDegrees = 0;
    private int savedClipFlip = 0;
    /**
     * The scale the crop image animation starts from in rotateCropView. After each rotation it
     * becomes that animation's end scale.
     */
    float currentScale = 1.0F;
    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;
    /**
     * Result code used by exitWithResult(true) when the save control is pressed with no edit
     * recorded. It sits beside the platform's RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_NOCHANGE_OK = 204;
    /**
     * Static, so it is shared by every instance; initIntent overwrites it. The static buildFromLog
     * copies it into the "from" key of every log map.
     */
    private static String fromSource;
    private View rootView;
    private DisplayViewAnimator displayAnimator;
    private BottomBarLayoutAnimator bottomBarAnimator;
    private Animation waveAnim;
    private Animation fadeOutAnim;
    private Animation gradientAnim;
    private ImageView coverImageView;
    private FrameLayout mNavTabs;
    private View navMaskView;
    private StickerAddPage stickerAddPage;
    private RadialGradientView radialGradientView;
    private RelativeLayout topBarLayout;
    private ImageView backImageView;
    private LinearLayout toolsLayout;
    private ImageView statusImageView;
    private TextView cuteTextView;
    private TextView clippingTextView;
    private TextView adjustTextView;
    private TextView filterTextView;
    private TextView stickerTextView;
    private TextureView textureView;
    private RelativeLayout cropLayout;
    private CropView cropView;
    private ImageView previewImageView;
    private FrameLayout editorRootView;
    private int displayHeight;
    float touchX;
    private int canvasWidth;
    private int canvasHeight;
    private int outWidth;
    private int outHeight;
    private int horizontalPadding;
    private int gridMode;
    private int cropViewWidth;
    private float pinchSpacing;
    private float lastTouchX;
    private float lastTouchY;
    private float centerX;
    private float centerY;
    private float savedCenterX;
    private float savedCenterY;
    private float focusCircleRadius;
    private float focusY;
    private float rotationStart;
    private float rotationDelta;
    private int baseCropSize;
    private boolean touchMoved;
    /**
     * Built in loadPreview and read again by generateResult2, so a save needs loadPreview to have
     * run first.
     */
    private PhotoParam photoParam;
    private int fitWidth;
    private int fitHeight;
    private int aspectWidth;
    private int aspectHeight;
    private int cropWidth;
    private int availableHeight;
    private int availableWidth;
    private int cropHeight;
    private int cropLeftMargin;
    private int imageWidth;
    private int imageHeight;
    private boolean layoutReady;
    private boolean cropInited;
    private boolean surfaceReady;
    private boolean paused;
    private int cropViewHeight;
    private int notchHeight;
    private int beautyRadius;
    private int beautyAlpha;
    private int beautySigma;
    private boolean stickerMoved;
    float touchY;
    private int surfaceHeight;
    private SurfaceTexture surfaceTexture;
    private ImageView tipImageView;
    private boolean tipShowing;
    private String imagePath;
    private String outputPath;
    private IImageList imageList;
    private IImage image;
    private int imageIndex;
    /**
     * Decoded at most once, in loadFullBitmap. It is shown in previewImage, which the compare
     * button reveals while it is held down.
     */
    private Bitmap editBitmap;
    private PhotoCuteBottomView cuteBottomView;
    private ClipRotateBottomView clipBottomView;
    private PhotoEditBottomView adjustBottomView;
    private PhotoFilterView filterView;
    private StickerBottomView stickerBottomView;
    private float halfFitHeight;
    private boolean editChanged;
    private boolean fromCamera;
    private int viewLeft;
    private int viewTop;
    private int viewWidth;
    private int viewHeight;
    private String sourcePath;
    private String savePath;
    private String thumbPath;
    private String dateString;
    private Uri imageUri;
    private boolean hasSaved;
    private boolean needUpload;
    /**
     * The committed adjustment values, first filled from engine callback 23. The adjust sliders
     * write straight into this object through updateSeekBar, and applyEditParam sends it to the
     * engine.
     */
    private TPhotoEditor.TPhotoFixParam photoFixParam;
    private TPhotoEditor.TSkinBrightParam originSkinParam;
    /**
     * adjustSkinParam and adjustFixParam are copies taken when the adjust panel opens. The adjust
     * panel's onCancel re-applies the fix copy and makes it the current photoFixParam.
     */
    private TPhotoEditor.TSkinBrightParam adjustSkinParam;
    private TPhotoEditor.TPhotoFixParam adjustFixParam;
    private ThemeDataNew themeData;
    /**
     * The committed filter theme. A no-filter theme (ftId -1) is created the first time the filter
     * panel opens, and filterBarListener.onConfirm replaces it.
     */
    private ThemeDataNew filterTheme;
    /**
     * cuteBaseRadius and cuteBaseSigma come from engine callback 21. They are the base values that
     * transCuteProgress2Param scales by the beauty slider position.
     */
    private int cuteBaseRadius;
    private int cuteBaseSigma;
    private TextView dateTextView;
    private TextView timeTextView;
    private BTDatePickerDialog datePickerDialog;
    /**
     * CropView location saved when a crop is confirmed and restored when the clip panel reopens.
     * Confirming a rotation sets it back to null.
     */
    private CropView.CropLocationInfo cropLocation;
    private int surfaceWidth;
    private SimpleDateFormat dateFormat;
    private String dateTitle;
    private boolean dateChanged;
    private Rect cropRect;
    private RectF cropRectF;
    private Rect displayRect;
    private RectF displayRectF;
    private int clipRatioType;
    private boolean clipChanged;
    private boolean rotateChanged;
    private boolean flipChanged;
    private int adjustTab;
    /**
     * stickerItems is the working list edited while the sticker panel is open.
     * committedStickerItems is what the engine and the save use; onConfirm makes both fields point
     * to one list.
     */
    private List<StickerApplyItem> stickerItems;
    private List<StickerApplyItem> committedStickerItems;
    /**
     * The committed beauty parameters. tempSkinParam holds the working copy while the beauty
     * slider moves, and onConfirm copies it back here.
     */
    TPhotoEditor.TSkinBrightParam skinParam;
    HighlightView highlightView;
    public boolean isSaving;
    private boolean isExiting;
    private long bid;
    /**
     * Non-null while a download is running; the download callback clears it and onDestroy cancels
     * it. startSave treats a null value with no cached file as "nothing to save".
     */
    private DownloadItem downloadItem;
    private String downloadFile;
    private int screenWidth;
    private int screenHeight;
    private View contentView;
    /**
     * Set from cropChanged when the beauty panel is confirmed. It counts as an edit for the back,
     * save and compare checks and is logged under the key Sprout.
     */
    private boolean filterChanged = false;
    /**
     * Set true whenever the beauty slider applies a value. The beauty panel's confirm copies it
     * into filterChanged.
     */
    private boolean cropChanged = false;
    private boolean clipDirty = false;
    private boolean adjustDirty = false;
    private boolean adjustChanged = false;
    private boolean hasStickers = false;
    private boolean stickerDirty = false;
    private boolean filterDirty = false;
    private boolean resultChanged = false;
    private float fitScaleX = 1.0F;
    private float fitScaleY = 1.0F;
    private int bottomPanelType = -1;
    private int focusBlurSize = 20;
    /**
     * Focus centre in output-image pixels, used by applyFocus. It stays -1 until the focus tool is
     * selected, which sets it from clipRect or from the output size.
     */
    private float focusCenterX = -1.0F;
    private float focusCenterY = -1.0F;
    /**
     * Blur-area alpha for the focus tool. updateSeekBar copies the raw slider value (0 to 100)
     * here, and the slider starts at 50.
     */
    private int focusAlpha = 50;
    private TRect cropTRect = new TRect(0, 0, 0, 0);
    /**
     * Passed to every BPhotoEngine.getInstance call. It is not reassigned in this class, so all
     * calls reach the same engine instance.
     */
    private int engineId = -1;
    private boolean engineReady = false;
    TPhotoEditor.TSkinBrightParam tempSkinParam = new TPhotoEditor.TSkinBrightParam();
    /**
     * -1 means the beauty panel has never been confirmed. The beauty tab then applies the default
     * strength instead of restoring a saved position.
     */
    private int savedCuteProgress = -1;
    /**
     * Last value sent by the beauty slider. onCuteValueChanged ignores a repeat of the same value,
     * so setting the bar to 50 right after the tab applies 50 does not re-run the engine.
     */
    private int cuteProgress = -1;
    /**
     * Cached pool that runs prepareBeautifyAsync's work. onDestroy shuts it down and nulls it, and
     * prepareBeautifyAsync checks for null before submitting.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Handles the messages posted through handler on the main looper. Code 2 follows the
     * background beauty preparation, 3 follows showBling, 8 follows engine callback 55, and 257
     * reports a crop that is too small.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    hideBTWaittingDialog();
                    // The engine receives a fresh copy of skinParam, so tempSkinParam and
                    // skinParam do not share an object after preparation.
                    tempSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
                    BPhotoEngine.getInstance(engineId).applyBeautyParam(tempSkinParam);
                    break;
                case 3:
                    // Posted 1000 ms after showBling. It hides tipImageView if one is set and
                    // clears tipShowing.
                    if (tipImageView != null) {
                        tipImageView.setVisibility(View.GONE);
                    }
                    tipShowing = false;
                    break;
                case 8:
                    // gradientAnim fades the focus circle from opaque to clear over one second.
                    // Its end listener then hides the view.
                    radialGradientView.startAnimation(gradientAnim);
                    break;
                case 257:
                    ToastUtils.show(PhotoEffectActivity.this, R.string.str_crop_is_minimum);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * handler wraps messageCallback. onDestroy nulls it, and the prepare task checks it for null
     * before preparing and posting code 2.
     */
    private SafeHandler handler = new SafeHandler(messageCallback);
    private boolean stickerLoaded = false;

    /**
     * Opens one tool panel by the id of the tapped tab. Every branch clears editorRootView, plays
     * waveAnim on the top bar (whose end listener hides that bar) and sets clipMode. The shared
     * tail then expands the bottom bar and display animators.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            HashMap<String, String> params = buildFromLog();
            if (id == R.id.tv_cute) {
                params.put("Type", "Sprout");
                logEditEvent("Click_PicEdit", null, params);
                // Sticker pages are hidden and made untouchable while the beauty panel is open.
                hideStickerPages(true);
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                // clipMode 0 lets onBackPressed route a back press to this panel's cancel even
                // while editMode is -1.
                clipMode = 0;
                setConfirmEnabled(true);
                // The beauty panel is built once with match-parent width. Later openings re-add
                // the same instance to the cleared container.
                if (cuteBottomView == null) {
                    cuteBottomView = new PhotoCuteBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(cuteBottomView, layoutParams);
                } else {
                    editorRootView.addView(cuteBottomView);
                }
                // When beauty has not been committed, the first opening applies the default
                // strength. For example, a base radius of 10 gives mRad 10 and mAlp 5 at progress
                // 50. After a commit, the bar shows the saved position instead.
                if (!filterChanged) {
                    if (savedCuteProgress == -1) {
                        cropChanged = true;
                        tempSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
                        tempSkinParam.mRad = cuteBaseRadius;
                        tempSkinParam.mAlp = (tempSkinParam.mRad / 2);
                        tempSkinParam.mSigmaSR = cuteBaseSigma;
                        BPhotoEngine.getInstance(engineId).applyBeautyParam(tempSkinParam);
                        // 50 matches the bar position set below, so the bar's own report of 50 is
                        // dropped as a repeat.
                        cuteProgress = 50;
                    }
                    PhotoEditSeekBar seekBar = cuteBottomView.getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(50);
                    }
                    showBling();
                } else {
                    PhotoEditSeekBar seekBar = cuteBottomView.getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(savedCuteProgress);
                    }
                }
                cuteBottomView.setOnCuteBarAction(cuteBarListener);
            } else if (id == R.id.tv_clipping) {
                params.put("Type", "Cut_rotate");
                logEditEvent("Click_PicEdit", null, params);
                hideStickerPages(true);
                setConfirmVisible(false);
                clipMode = 3;
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                // A size of 0,0 is treated as never set and is seeded from availableHeight and
                // availableWidth.
                if (imageWidth == 0 && imageHeight == 0) {
                    imageWidth = availableHeight;
                    imageHeight = availableWidth;
                }
                // The first opening creates the panel in rotate state (type 3). Later openings
                // restore the saved crop location and show the crop frame only if the clip sub-tab
                // was left checked.
                if (clipBottomView == null) {
                    clipBottomView = new ClipRotateBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(clipBottomView, layoutParams);
                    bottomPanelType = 3;
                } else {
                    editorRootView.addView(clipBottomView);
                    if (cropView != null && cropLocation != null) {
                        cropView.recoveryLocation(cropLocation);
                    }
                    if (cropView != null) {
                        cropLocation = cropView.generateLocationInfo();
                    }
                    if (clipBottomView.isClipChecked()) {
                        cropView.showHighlightView(true);
                        bottomPanelType = 2;
                    } else {
                        cropView.showHighlightView(false);
                        bottomPanelType = 3;
                    }
                }
                // A clipType of -1 means no clip ratio has been chosen, so the crop is applied at
                // the image size.
                if (clipType == -1) {
                    // applyClipCrop sets clipType to 1, so this default free-ratio frame is built
                    // only once.
                    applyClipCrop(imageWidth, imageHeight);
                }
                clipBottomView.checkClipType(clipType);
                clipBottomView.setOnClipRotateClickListener(clipRotateListener);
                // The clip panel starts from the committed rotation, flip and scale values, which
                // are kept in the saved fields.
                savedRotationDegrees = rotationDegrees;
                savedClipFlip = clipFlip;
                savedCropScale = cropScale;
                // restoreCropState sets the alpha to 0 when a crop is cancelled, so the layout is
                // made opaque again here.
                cropLayout.setAlpha(1.0F);
                setCropPanelVisible(true);
            } else if (id == R.id.tv_adjust) {
                params.put("Type", "Adjust");
                logEditEvent("Click_PicEdit", null, params);
                showStickerPages(true);
                // clipMode 3 routes render-view touches to the mosaic and focus handlers. A new
                // adjust panel is built on every opening.
                clipMode = 3;
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                adjustBottomView = new PhotoEditBottomView(PhotoEffectActivity.this);
                FrameLayout.LayoutParams adjustParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                editorRootView.addView(adjustBottomView, adjustParams);
                bottomPanelType = 4;
                adjustBottomView.setOnAdjustBarActionListener(adjustBarListener);
                adjustBottomView.setCurrentTab(0);
                // Snapshots for cancel. The adjust panel's onCancel re-applies adjustFixParam and
                // makes it the current photoFixParam.
                adjustSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
                adjustFixParam = new TPhotoEditor.TPhotoFixParam(photoFixParam);
            } else if (id == R.id.tv_filter) {
                params.put("Type", "Filter");
                logEditEvent("Click_PicEdit", null, params);
                showStickerPages(true);
                // clipMode 1 lets onBackPressed reach the filter panel's cancel.
                clipMode = 1;
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                // The first opening loads the filter data and commits a theme with no filter (ftId
                // -1). Later openings re-check the committed filter and show the intensity bar
                // only when a real filter is set.
                if (filterView == null) {
                    filterView = new PhotoFilterView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(filterView, filterParams);
                    filterView.setData();
                    filterView.setOnFilterBarActionListener(filterBarListener);
                    ThemeDataNew noFilter = new ThemeDataNew();
                    noFilter.updateFilter(null, null);
                    filterTheme = noFilter;
                } else {
                    filterView.checkRequest();
                    if (filterTheme != null) {
                        filterView.checkFilter(filterTheme.ftId);
                        filterView.showSeekBar(filterTheme.ftId != -1L);
                        if (filterTheme.ftId != -1L) {
                            filterView.setFilterIntensity(filterTheme.filterIntensity);
                        }
                    } else {
                        filterView.checkFilter(-1L);
                        filterView.showSeekBar(false);
                    }
                    editorRootView.addView(filterView);
                }
            } else if (id == R.id.tv_sticker) {
                params.put("Type", "Sticker");
                logEditEvent("Click_PicEdit", null, params);
                // Sticker pages become visible and touchable for editing.
                showStickerPages(false);
                Iterator<StickerApplyItem> iter;
                // Each committed sticker's control frame is hidden and its current transform is
                // saved in uiParams. The panel's cancel rebuilds pages from these saved values.
                if (committedStickerItems != null) {
                    iter = committedStickerItems.iterator();
                } else {
                    iter = null;
                }
                while (iter != null && iter.hasNext()) {
                    StickerApplyItem item = iter.next();
                    if (item != null) {
                        item.ui.showControl(false);
                        item.uiParams = item.ui.getStickerInfoParams();
                    }
                }
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                if (committedStickerItems == null) {
                    committedStickerItems = new ArrayList<StickerApplyItem>();
                }
                // The panel works on a copy of the list, so adding or removing entries in
                // stickerItems does not change committedStickerItems.
                stickerItems = new ArrayList<StickerApplyItem>(committedStickerItems);
                if (stickerBottomView == null) {
                    stickerBottomView = new StickerBottomView(PhotoEffectActivity.this);
                    stickerBottomView.setOnStickerActionListener(stickerBottomListener);
                    stickerBottomView.setInfo(bid);
                    FrameLayout.LayoutParams stickerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(stickerBottomView, stickerParams);
                } else {
                    editorRootView.addView(stickerBottomView);
                }
            }
            // Both animators expand for every tab, after the panel has been added.
            if (bottomBarAnimator != null) {
                bottomBarAnimator.expand();
            }
            if (displayAnimator != null) {
                displayAnimator.expand();
            }
        }
    };
    /**
     * Beauty slider listener. Changes go to tempSkinParam and the engine; only onConfirm writes
     * skinParam, filterChanged and savedCuteProgress.
     */
    private PhotoCuteBottomView.OnCuteBarAction cuteBarListener = new PhotoCuteBottomView.OnCuteBarAction() {
        @Override
        public void onCuteValueChanged(int value) {
            if (value == cuteProgress) return;
            cropChanged = true;
            cuteProgress = value;
            // Each change starts from a fresh copy of the committed parameters, so only radius,
            // alpha and sigma differ from them.
            tempSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
            // Turns the 0 to 100 position into a radius and sigma scaled from the base values. A
            // null result leaves the engine as it was.
            int[] cuteVals = BPhotoEngine.transCuteProgress2Param(100, value, cuteBaseRadius, cuteBaseSigma);
            if (cuteVals != null) {
                tempSkinParam.mRad = cuteVals[0];
                // Alpha is half the radius in integer division, so a radius of 7 gives 3.
                tempSkinParam.mAlp = (tempSkinParam.mRad / 2);
                tempSkinParam.mSigmaSR = cuteVals[1];
                BPhotoEngine.getInstance(engineId).applyBeautyParam(tempSkinParam);
            }
        }

        // Only the engine preview returns to the committed parameters; cuteProgress and
        // cropChanged keep their working values.
        @Override
        public void onCancel() {
            resetToolbarView();
            updateConfirmState();
            BPhotoEngine.getInstance(engineId).applyBeautyParam(skinParam);
        }

        @Override
        public void onConfirm() {
            // Commits the working state: filterChanged takes cropChanged, and skinParam becomes a
            // copy of tempSkinParam.
            filterChanged = cropChanged;
            savedCuteProgress = cuteProgress;
            skinParam = new TPhotoEditor.TSkinBrightParam(tempSkinParam);
            resetToolbarView();
            updateConfirmState();
        }
    };

    /**
     * Brush widths chosen by updateMosaicBar for MosaicSeekBar levels 1, 2 and 3. Selecting the
     * mosaic tool resets the width to the middle one.
     */
    private static final int MOSAIC_THICKNESS_1 = 20;
    private static final int MOSAIC_THICKNESS_2 = 60;
    private static final int MOSAIC_THICKNESS_3 = 100;

    private static final int MOSAIC_THICKNESS_DEFAULT = MOSAIC_THICKNESS_2;
    /**
     * updateMosaicBar picks alpha 255 or 0 from its boolean argument.
     */
    private static final int MOSAIC_ALPHA_MIN = 0;
    private static final int MOSAIC_ALPHA_MAX = 255;
    private static final int MOSAIC_ALPHA_DEFAULT = MOSAIC_ALPHA_MAX;
    /**
     * The adjustment bars run from 0 to 100 and start at 50. Subtracting 50 turns a position into
     * a signed offset from -50 to 50.
     */
    private static final int EDIT_SEEK_BAR_MAX_VALUE = 100;
    private static final int EDIT_SEEK_BAR_DEFAULT_VALUE = 50;
    private static final int EDIT_SEEK_BAR_REAL_MAX_VALUE = 50;

    /**
     * Same value as the message code that starts the focus-circle fade. The adjust panel's cancel
     * and confirm remove it so a pending fade cannot fire after the tool closes.
     */
    private static final int MSG_GESTURE_DETECT = 8;

    /**
     * Equals the clipMode that the clip and adjust tabs set. The clip panel's cancel restores crop
     * state only in that mode.
     */
    private static final int BEAUTIFY_TYPE_STICKER = 3;

    private int mosaicThickness = MOSAIC_THICKNESS_2;
    private int mosaicAlpha = MOSAIC_ALPHA_DEFAULT;

    /**
     * clipCommitted and adjustCommitted are sticky. They are assigned from the dirty flag only
     * while still false, so once true they stay true.
     */
    private boolean clipCommitted = false;

    private boolean adjustCommitted = false;

    /**
     * Set true when a real filter is picked and false for "none" or cancel. The filter panel's
     * confirm copies it into adjustChanged.
     */
    private boolean cropApplied = false;
    /**
     * -1 before any tab, 0 beauty, 1 filter, 3 clip or adjust. The sticker tab leaves it
     * unchanged.
     */
    private int clipMode = -1;
    /**
     * Current sub-tool: -1 idle, 2 crop, 3 rotate, 4 brightness, 5 contrast, 6 colour temperature,
     * 7 saturation, 8 filter, 12 mosaic, 13 focus. It decides what confirm, cancel, seek-bar
     * changes and touches do.
     */
    private int editMode = -1;

    float halfFitWidth;

    /**
     * Crop rectangle with rotation and flip undone, built by applyCropRect. It is sent to the
     * engine as the mosaic rect, and the focus tool takes its centre from it.
     */
    private Rect clipRect;
    /**
     * Working crop rectangle fed to the highlight view. null tells setupHighlightView and
     * layoutCropRect to build a centred default.
     */
    private RectF clipRectBackup;

    /**
     * clipType and crop rectangle at the last crop confirm. restoreCropState puts them back on
     * cancel.
     */
    private int committedClipType = -1;

    private boolean cropAspectLocked = false;

    private boolean cropDirty;

    /**
     * Set while the beauty image is prepared and after a mosaic or focus confirm, and cleared by
     * engine callbacks 3, 21 and 32. The mosaic tool refuses to start while it is set.
     */
    private boolean beautifyPrepared;

    /**
     * Action code of the last flip or rotate, passed to ClipRotateTask for flips.
     */
    private int clipAspect;

    private ThemeDataNew currentTheme;

    /**
     * Listener of the crop and rotate panel. Rotate and flip run as ClipRotateTask work; confirm
     * and cancel commit or roll back the crop state.
     */
    private ClipRotateBottomView.OnClipRotateClickListener clipRotateListener = new ClipRotateBottomView.OnClipRotateClickListener() {
        @Override
        public void onClipNavClick() {
            // editMode 2 makes confirmClipAndRotate apply the crop rectangle.
            editMode = 2;
            cropView.showHighlightView(true);
        }

        @Override
        public void onRotateNavClick() {
            ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();

            // The crop view is one handle diameter larger than the image, so that diameter is
            // removed to get the image size.
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            cropWidth = width;
            cropHeight = height;
            // editMode 3 makes confirm apply rotation and flip with the whole frame. The current
            // crop rectangle is backed up so layoutCropRect can carry it through a rotation.
            editMode = 3;
            cropView.showHighlightView(false);
            if (highlightView != null) {
                clipRectBackup = new RectF(highlightView.getCropRect());
            }

        }

        @Override
        public void onRotate90Degree() {
            if (highlightView != null) {
                clipRectBackup = new RectF(highlightView.getCropRect());
            }
            // The task type passed is 3, which runs rotateCropView; clipAspect only records the
            // action.
            clipAspect = 0;
            // AsyncTask runs runStep on a worker thread and applyResult on the main thread, which
            // is why the crop and rotate helpers post their view changes with runOnUiThread.
            new ClipRotateTask(3).execute(0);
            clipDirty = true;
        }

        @Override
        public void onVerticalFlip() {
            // Action 9 toggles bit 2 of clipFlip in toggleFlip; action 10 below toggles bit 1.
            clipAspect = 9;
            new ClipRotateTask(clipAspect).execute(0);
            clipDirty = true;
        }

        @Override
        public void onHorizontalFlip() {
            clipAspect = 10;
            new ClipRotateTask(clipAspect).execute(0);
            clipDirty = true;
        }

        @Override
        public void onConfirm() {
            // With committed stickers present, a warning dialog appears first; its confirm button
            // runs the same commit steps as the else branch.
            if (committedStickerItems != null && !committedStickerItems.isEmpty()) {
                showClearStickersDialog();
            } else {
                confirmClipAndRotate();
                if (!clipCommitted) {
                    clipCommitted = clipDirty;
                }
                updateConfirmState();
            }
        }

        @Override
        public void onCancel() {
            // Crop state is rolled back only in clip mode, and the crop view is hidden first if
            // the crop sub-tool was active.
            if (clipMode == BEAUTIFY_TYPE_STICKER) {
                if (editMode == 2) {
                    cropView.showHighlightView(false);
                }
                restoreCropState();
                resetToolbarView();
            }
            // Working crop size returns to the committed canvas size whatever the mode.
            cropWidth = canvasWidth;
            cropHeight = canvasHeight;
            clipDirty = false;
            updateConfirmState();
        }

        // Maps the ratio button to an aspect pair: 0 original, 1 free, 2 1:1, 3 3:4, 4 4:3, 5
        // 9:16, 6 16:9. Clearing clipRectBackup makes the highlight view build a new centred
        // rectangle; free ratio keeps the current one.
        @Override
        public void onClipTypeClick(@IntRange(from = 0, to = 6) int type) {
            clipRectBackup = null;
            clipType = type;
            boolean fitCrop = false;
            switch (type) {
                case 0:
                    // The original ratio follows the displayed orientation: a 4000x3000 image
                    // turned 90 degrees gives an aspect of 3000:4000.
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        aspectWidth = imageHeight;
                        aspectHeight = imageWidth;
                    } else {
                        aspectWidth = imageWidth;
                        aspectHeight = imageHeight;
                    }
                    break;
                case 1:
                    clipRectBackup = new RectF(highlightView.getCropRect());
                    aspectWidth = 0;
                    aspectHeight = 0;
                    fitCrop = true;
                    break;
                case 2:
                    aspectWidth = 1;
                    aspectHeight = 1;
                    break;
                case 3:
                    aspectWidth = 3;
                    aspectHeight = 4;
                    break;
                case 4:
                    aspectWidth = 4;
                    aspectHeight = 3;
                    break;
                case 5:
                    aspectWidth = 9;
                    aspectHeight = 16;
                    break;
                case 6:
                    aspectWidth = 16;
                    aspectHeight = 9;
                    break;
                default:
            }

            ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            updateHighlightView(width, height, fitCrop);
            cropView.invalidate();
        }
    };

    /**
     * Set while one of the three dialogs is showing and cleared by its dismiss listener. Each
     * dialog method returns early while it is set, so only one dialog opens at a time.
     */
    private boolean bottomBarHidden = false;

    /**
     * Listener of the adjustment panel. onSelect picks the sub-tool and syncs the bar,
     * updateSeekBar turns bar positions into engine parameters, and cancel and confirm end mosaic
     * and focus editing.
     */
    private PhotoEditBottomView.OnAdjustBarAction adjustBarListener = new PhotoEditBottomView.OnAdjustBarAction() {
        @Override
        public void onCancel() {
            resetToolbarView();
            // Mosaic and focus change the engine's tool and filter setup, so cancel stops the
            // circle animation and applyEditsToEngine rebuilds the normal pipeline.
            if (editMode == 12 || editMode == 13) {
                handler.removeMessages(MSG_GESTURE_DETECT);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);
                applyEditsToEngine();
            }
            // Restores the values captured when the panel opened. photoFixParam then refers to the
            // snapshot object itself until the next opening copies it again.
            BPhotoEngine.getInstance(engineId).applyEditParam(adjustFixParam);
            photoFixParam = adjustFixParam;
            editMode = -1;
            adjustDirty = false;
            updateConfirmState();
        }

        @Override
        public void onConfirm() {
            resetToolbarView();
            if (editMode == 8) {
                editMode = -1;
            } else if (editMode == 12 || editMode == 13) {
                handler.removeMessages(MSG_GESTURE_DETECT);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);
                beautifyPrepared = true;
                BPhotoEngine.getInstance(engineId).applyMosaicFocus();
                editMode = -1;
            } else {
                editMode = -1;
            }

            // Sticky commit: adjustCommitted becomes true once any sub-tool was selected before a
            // confirm.
            if (!adjustCommitted) {
                adjustCommitted = adjustDirty;
            }
            updateConfirmState();
        }

        @Override
        public void updateMosaicBar(boolean progress, int code) {
            // Codes other than the three levels keep the previous thickness; alpha still follows
            // the boolean.
            mosaicAlpha = progress ? MOSAIC_ALPHA_MAX : MOSAIC_ALPHA_MIN;
            if (code == MosaicSeekBar.LEVEL_1) {
                mosaicThickness = MOSAIC_THICKNESS_1;
            } else if (code == MosaicSeekBar.LEVEL_2) {
                mosaicThickness = MOSAIC_THICKNESS_2;
            } else if (code == MosaicSeekBar.LEVEL_3) {
                mosaicThickness = MOSAIC_THICKNESS_3;
            }
            BPhotoEngine.getInstance(engineId).mosaicSetPaintColorAndThickness(mosaicAlpha, mosaicThickness);
        }

        // Picks the adjustment sub-tool, moves the bar to the value matching the committed
        // parameters, and marks the panel dirty. When the bar already shows that value,
        // updateSeekBar is called directly; otherwise setProgress is relied on to report it.
        @Override
        public void onSelect(@IntRange(from = 0, to = 5) int index, EditCellView view) {
            setConfirmEnabled(true);
            PhotoEditSeekBar seekBar = adjustBottomView.getSeekBarView();
            adjustDirty = true;
            if (index == 0) {
                //亮度
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                editMode = 4;
                if (photoFixParam == null) {
                    photoFixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Position is 50 plus the signed brightness, so mBrightness -10 shows 40. A value
                // outside 0 to 100 falls back to 50.
                int curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE + photoFixParam.mBrightness;
                if (curProcess < 0 || curProcess > EDIT_SEEK_BAR_MAX_VALUE) {
                    curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE;
                }
                if (seekBar != null) {
                    if (seekBar.getProgress() == curProcess) {
                        updateSeekBar(editMode, curProcess);
                    } else {
                        seekBar.setProgress(curProcess);
                    }
                }
            } else if (index == 1) {
                //对比度
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                editMode = 5;
                if (photoFixParam == null) {
                    photoFixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Inverse of updateSeekBar's contrast mapping. mContrastMin 6 (from position 70)
                // maps back to 70. A minimum of 0 is taken as the untouched state and maps through
                // (0 + 127) / 2.54 to 50.
                int contrast = photoFixParam.mContrastMin;
                if (contrast == 0) {
                    contrast += 127;
                    contrast = (int) (contrast / 2.54f);
                } else {
                    contrast += 64;
                    contrast = contrast / 1;
                }
                int curProcess = contrast;
                if (curProcess < 0 || curProcess > EDIT_SEEK_BAR_MAX_VALUE) {
                    curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE;
                }
                if (seekBar != null) {
                    if (seekBar.getProgress() == curProcess) {
                        updateSeekBar(editMode, curProcess);
                    } else {
                        seekBar.setProgress(curProcess);
                    }
                }
            } else if (index == 2) {
                //饱和度
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                editMode = 7;
                if (photoFixParam == null) {
                    photoFixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Same offset scheme as brightness: a saturation of 15 shows 65.
                int curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE + photoFixParam.mSaturation;
                if (curProcess < 0 || curProcess > EDIT_SEEK_BAR_MAX_VALUE) {
                    curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE;
                }
                if (seekBar != null) {
                    if (seekBar.getProgress() == curProcess) {
                        updateSeekBar(editMode, curProcess);
                    } else {
                        seekBar.setProgress(curProcess);
                    }
                }
            } else if (index == 3) {
                //色温
                BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554434);
                editMode = 6;
                if (photoFixParam == null) {
                    photoFixParam = new TPhotoEditor.TPhotoFixParam();
                }
                // Inverse of the temperature mapping: mColorBalanceBlue -5 shows 50 + 10 = 60. Odd
                // positions round on the way out (61 also stores -5), so they come back one lower.
                int curProcess = EDIT_SEEK_BAR_REAL_MAX_VALUE - photoFixParam.mColorBalanceBlue * 2;
                if (curProcess < 0 || curProcess > EDIT_SEEK_BAR_MAX_VALUE) {
                    curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE;
                }
                if (seekBar != null) {
                    if (seekBar.getProgress() == curProcess) {
                        updateSeekBar(editMode, curProcess);
                    } else {
                        seekBar.setProgress(curProcess);
                    }
                }
            } else if (index == 4) {
                //焦点视图
                saveCropState();
                editMode = 13;
                if (clipRect != null) {
                    // Integer halving of the clip rect, or of the output size when there is none.
                    // focusCenterX and focusCenterY hold the centre x and y: left 100 and right 301
                    // give 200.
                    focusCenterX = (clipRect.right + clipRect.left) / 2;
                    focusCenterY = (clipRect.bottom + clipRect.top) / 2;
                } else {
                    int[] size = BPhotoEngine.getInstance(engineId).getCurOutputSize();
                    focusCenterX = size[0] / 2;
                    focusCenterY = size[1] / 2;
                }
                // The engine gets the centre and editor parameters, and the filter is removed
                // while the focus is edited.
                BPhotoEngine.getInstance(engineId).setFocusSize(focusCenterX, focusCenterY);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();
                BPhotoEngine.getInstance(engineId).setFilter(null);
                // Without a frame theme the focus tool is selected and the overlay reset at once.
                // With a frame, updateRenderSize resizes the view first, and the overlay reset
                // happens after the new size arrives.
                if (currentTheme == null || currentTheme.isEmpty) {
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554436);
                    initCropDimensions();
                } else {
                    updateRenderSize();
                }
                // The bar returns to 50, so focusAlpha restarts at 50 on each selection.
                if (seekBar != null) {
                    if (seekBar.getProgress() == EDIT_SEEK_BAR_DEFAULT_VALUE) {
                        updateSeekBar(editMode, EDIT_SEEK_BAR_DEFAULT_VALUE);
                    } else {
                        seekBar.setProgress(EDIT_SEEK_BAR_DEFAULT_VALUE);
                    }
                }
            } else if (index == 5) {
                //马赛克
                if (beautifyPrepared)
                    return;
                // The render view size is given to the engine because mosaic touches arrive in
                // view pixels.
                editMode = 12;
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                BPhotoEngine.getInstance(engineId).setRenderViewSize(layoutParams.width, layoutParams.height);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();
                // Each mosaic session starts with the middle brush width and full alpha.
                mosaicThickness = MOSAIC_THICKNESS_DEFAULT;
                mosaicAlpha = MOSAIC_ALPHA_DEFAULT;
                if (filterTheme != null) {
                    BPhotoEngine.getInstance(engineId).setFilter(null);
                }
                if (currentTheme == null || currentTheme.isEmpty) {
                    BPhotoEngine.getInstance(engineId).mosaicSetPaintColorAndThickness(MOSAIC_ALPHA_MAX, mosaicThickness);
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554435);
                } else {
                    updateRenderSize();
                }
            }

        }

        // In focus mode the raw position is the blur alpha and the focus is redrawn. Otherwise the
        // position is converted for the active tool: brightness 75 stores 25, and contrast 80
        // stores min 16 and max 320 - 101 = 219. The whole parameter set is then re-applied.
        @Override
        public void updateSeekBar(@IntRange(from = 0, to = 5) int index, int process) {
            if (editMode == 13) {
                focusAlpha = process;
                BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
                BPhotoEngine.getInstance(engineId).drawFocus();
                return;
            }
            switch (editMode) {
                case 4:
                    //亮度
                    photoFixParam.mBrightness = process - EDIT_SEEK_BAR_REAL_MAX_VALUE;
                    break;
                case 5:
                    photoFixParam.mContrastMin = process * 1 - 64;
                    photoFixParam.mContrastMax = 320 - (int) (process * 1.27f);
                    break;
                case 6:
                    //色温
                    photoFixParam.mColorBalanceBlue = 25 - (int) (process * 0.5f);
                    break;
                case 7:
                    //饱和度
                    photoFixParam.mSaturation = process - EDIT_SEEK_BAR_REAL_MAX_VALUE;
                    break;
                default:
                    break;
            }
            BPhotoEngine.getInstance(engineId).applyEditParam(photoFixParam);
        }
    };

    /**
     * Request code for the sticker store; onActivityResult applies the sticker it returns.
     */
    private static final int EDIT_STICKER_CODE = 238;

    /**
     * Bound to R.id.title_bar in initViewsV1; mNavTabs refers to the same view.
     */
    private FrameLayout bottomPanel;

    private View bodyView;   // 图片预览区

    private Animation fadeInAnim, expandAnim;


    //特效类型
    private static final int EFFECT_TYPE_NULL = -1;
    /**
     * Stored in editMode while a real filter is previewed. It is not one of the values the
     * adjustment code tests.
     */
    private static final int EFFECT_TYPE_FILTER = 8;

    private boolean notchAsMargin;
    private ImageView blingImage;

    private int titleBarHeight;

    private int confirmBarHeight;
    private int bottomBarHeight;
    private int minCircleRadius;

    /**
     * Bound to R.id.iv_back in initViewsV1 and used as the back control; adjustValueText is bound
     * to R.id.tv_save_result and used as the save control. The tab-bar animations enable and
     * disable both.
     */
    private TextView cuteValueText;
    private TextView adjustValueText;


    //美颜参数
    TPhotoEditor.TSkinBrightParam baseSkinParam;
    TPhotoEditor.TSkinBrightParam defaultBeautyParam = new TPhotoEditor.TSkinBrightParam();

    //滤镜的强度
    private int filterIntensity;
    /**
     * Set when a filter is sent to the engine and cleared by engine callbacks 3 and 4. Filter taps
     * are ignored in between.
     */
    private boolean filterApplying;
    /**
     * pendingTheme and pendingFilter hold the previewed choice until confirm. They are fields of
     * this one listener, so they survive between panel openings.
     */
    private PhotoFilterView.OnFilterBarAction filterBarListener = new PhotoFilterView.OnFilterBarAction() {
        //对应的滤镜theme
        private ThemeDataNew pendingTheme;
        private AuthoringFilter pendingFilter;
        @Override
        public void onCancel() {
            resetToolbarView();
            // The committed filter is re-applied with the beauty edit parameters turned off, as in
            // onFilterNeedToApply.
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
            BPhotoEngine.getInstance(engineId).applyEffect(filterTheme);
            editMode = EFFECT_TYPE_NULL;
            pendingFilter = null;
            cropApplied = false;
            updateConfirmState();
        }

        @Override
        public void onConfirm() {
            resetToolbarView();
            // The intensity is written into the filter object's default and into the theme.
            // filterTheme becomes pendingTheme, which stays null until a filter has been picked at
            // least once.
            if (pendingFilter != null) {
                pendingFilter.setDefaultIntensity(filterIntensity);
            }
            filterTheme = pendingTheme;
            if (filterTheme != null) {
                filterTheme.filterIntensity = filterIntensity;
            }
            pendingFilter = null;
            editMode = EFFECT_TYPE_NULL;
            // If adjustChanged was already set, it is cleared only when the confirmed theme is "no
            // filter" (ftId and ftAid both -1). Otherwise it takes cropApplied, which is true
            // after a real filter was picked.
            if (adjustChanged) {
                if (filterTheme != null && filterTheme.ftId == -1 && filterTheme.ftAid == -1) {
                    adjustChanged = false;
                }
            } else {
                adjustChanged = cropApplied;
            }
            updateConfirmState();
        }

        @Override
        public void onFilterNeedToApply(long id, String imageUri) {
            if (filterApplying) {
                return;
            }
            AuthoringFilter filter = null;
            // id -1 is the "none" entry: the theme is built from a null filter, the bar is hidden
            // and the confirm state is recomputed.
            if (id == -1) {
                filterView.showSeekBar(false);
                cropApplied = false;
                updateConfirmState();
            } else {
                editMode = EFFECT_TYPE_FILTER;
                filterView.showSeekBar(true);
                filter = BPMgr.getInstance().getFilter(id);
                cropApplied = true;
                setConfirmEnabled(true);
            }
            filterView.checkFilter(id);
            ThemeDataNew theme = new ThemeDataNew();
            theme.updateFilter(filter, imageUri);
            filterIntensity = theme.filterIntensity;
            pendingTheme = theme;
            pendingFilter = filter;
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(false);
            // The new theme goes to the engine at once as a preview; filterApplying then blocks
            // further taps until an engine callback clears it.
            BPhotoEngine.getInstance(engineId).applyEffect(pendingTheme);
            filterApplying = true;
            filterView.setFilterIntensity(filterIntensity);
        }

        @Override
        public void onFilterIntensityChanged(int scale) {
            filterIntensity = scale;
            // Intensity changes go straight to the engine; the committed theme learns the value on
            // confirm.
            BPhotoEngine.getInstance(engineId).changeFilterIntensity(scale);
        }
    };

    // 贴纸编辑页
    private StickerBottomView.OnStickerBottomAction stickerBottomListener = new StickerBottomView.OnStickerBottomAction() {
        @Override
        public void onCancel() {
            // Checks whether any working sticker page shows a change. If so, all working pages are
            // removed and the committed stickers are rebuilt from the transforms saved when the
            // panel opened; with no change the pages are left as they are.
            resetToolbarView();
            boolean hasEdit = false;
            if (null != stickerAddPage) {
                if (null != stickerItems) {
                    for (StickerApplyItem item : stickerItems) {
                        if (item.ui != null && item.ui.getParent() != null && item.ui.getParent() == stickerAddPage) {
                            if (item.ui.hasChange()) {
                                hasEdit = true;
                                break;
                            }

                        }
                    }
                    if (hasEdit) {
                        for (StickerApplyItem item : stickerItems) {
                            if (item.ui != null && item.ui.getParent() != null && item.ui.getParent() == stickerAddPage) {
                                stickerAddPage.removeView(item.ui);

                            }
                        }
                    }
                }

                if (null != committedStickerItems && hasEdit) {
                    for (StickerApplyItem item : committedStickerItems) {
                        if (null != item) {
                            // Rebuilt pages are sized to the canvas and centred, the same layout
                            // applyStickerItem uses.
                            StickerPage stickerPage = new StickerPage(PhotoEffectActivity.this);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    canvasWidth,
                                    canvasHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                            stickerPage.setSVG(item.data.svg);

                            stickerPage.setOnControlClickListener(new StickerOnControlListenerImpl(stickerPage));
                            stickerAddPage.addView(stickerPage, layoutParams);

                            stickerPage.setScreenDimen(screenWidth, screenHeight);
                            stickerPage.setMargin(item.data.realRect.getLeft(), item.data.realRect.getTop());
                            // Restores position, scale and rotation from the uiParams snapshot.
                            stickerPage.recover(item.uiParams);

                            TRectF textRect = item.data.textRectF;
                            // Text stickers (type 1) also get their text box, colour and alignment
                            // back.
                            if(item.data.stickerType==1&&null!=textRect){
                                stickerPage.setTextRect(new RectF(textRect.getLeft(),textRect.getTop(),textRect.getRight(),textRect.getBottom()));
                                stickerPage.setTextColor(item.data.textColor);
                                stickerPage.setTextGravity(item.data.alignment);
                            }

                            stickerPage.showControl(false);
                            // The item now points to the new page, so later edits and saves use
                            // it.
                            item.ui = stickerPage;
                        }

                    }
                }
            }
            // hasStickers comes from the committed list, because the working changes were thrown
            // away.
            hasStickers = committedStickerItems != null && !committedStickerItems.isEmpty();
            updateConfirmState();
        }

        @Override
        public void onConfirm() {
            resetToolbarView();
            // From here on, both fields refer to the same list object. Later additions to
            // stickerItems therefore also show up in committedStickerItems.
            committedStickerItems = stickerItems;
            if (null != committedStickerItems && !committedStickerItems.isEmpty()) {
                for (StickerApplyItem item : committedStickerItems) {
                    if (null != item) {
                        item.ui.showControl(false);
                        // Controls are hidden and each transform is saved, so a later cancel can
                        // rebuild the same layout.
                        item.uiParams = item.ui.getStickerInfoParams();
                    }
                }
            }
            // The engine receives the committed list, which generateResult2 also passes to the
            // save.
            BPhotoEngine.getInstance(engineId).setItemList(committedStickerItems);
            // This reads stickerItems, which at this point is the same list as committedStickerItems.
            hasStickers = stickerItems != null && !stickerItems.isEmpty();
            updateConfirmState();
        }

        @Override
        public void onStickerStorageClick() {
            Intent stickerIntent = StickerStoreActivity.buildIntent(PhotoEffectActivity.this);
            // The chosen sticker comes back through onActivityResult with this request code.
            startActivityForResult(stickerIntent, EDIT_STICKER_CODE);
            overridePendingTransition(com.dw.btime.R.anim.bottom_to_top, com.dw.btime.R.anim.fake_anim);  // Activity跳转方式
        }

        @Override
        public void onStickerApply(long itemId, String filePath) {  // 贴纸点击
            // At most 8 stickers: with 8 in the working list, a toast is shown and nothing is
            // added.
            if (null != stickerItems && !stickerItems.isEmpty() && stickerItems.size() >= 8) {
                ToastUtils.show(PhotoEffectActivity.this, R.string.max_sticker_tips);
                return;
            }

            AuthoringSticker sticker = BPMgr.getInstance().getSticker(itemId);
            if (sticker != null) {
                addSticker(sticker, filePath);
            }
            // The confirm button is enabled even if the sticker id was not found.
            setConfirmEnabled(true);
        }
    };

    /**
     * Scale sent to the engine with setScaleFactor, computed by updateScaleFactor.
     */
    float filterScale = 1.0f;

    /**
     * Runs before setContentView. On Android M and later it draws a transparent status bar with
     * dark icons; any failure there is printed and ignored.
     */
    @Override
    public void initWindow() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                int flag = getWindow().getDecorView().getSystemUiVisibility();
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        overridePendingTransition(com.dw.btime.R.anim.right_to_left, 0);
        // CROP_CIRCLE_DIAMETER is a static in BPConfig, so this value is shared with everything
        // else that reads it.
        horizontalPadding = ScreenUtils.dp2px(this, 7.0f);
        BPConfig.CROP_CIRCLE_DIAMETER = ScreenUtils.dp2px(this, 14.0f);
	    // focusCircleRadius and minCircleRadius are computed through ScaleUtils.scale, so they must
	    // stay after scaleInit.
	    ScaleUtils.scaleInit(this, 1280, 720, 320);
	    focusCircleRadius = ScaleUtils.scale(80);
	    minCircleRadius = ScaleUtils.scale(60);
	    bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_base_height);
	    confirmBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_confirm_bar_height);
		titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.bp_title_bar_height);
	    // Screen size used by loadPreview for the available area and by stickers for their touch
	    // bounds.
	    screenWidth = ScreenUtils.getScreenWidth(this);
	    screenHeight = ScreenUtils.getScreenHeight(this);
        setContentView(R.layout.activity_photo_effect);

    }

    /**
     * Goes full screen only on devices without a notch, then reads the notch height and resizes
     * the layout for it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!BTScreenUtils.hasNotchInScreen(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        notchHeight = BTScreenUtils.getNotchHeight(this);
        // adjustForNotch does nothing until initViewsV1 has set bottomPanel and bodyView.
        adjustForNotch();
    }

    /**
     * Builds the three shared animations and the listeners that tie them to the top bar and the
     * focus circle.
     */
    @Override
    public void initUIParams() {
        blingImage = findViewById(R.id.img_bling);

        // titlebar_out, also used as waveAnim. It disables the back and save controls when it
        // starts and hides the top bar when it ends.
        fadeInAnim = AnimationUtils.loadAnimation(this, com.dw.btime.R.anim.titlebar_out);
        waveAnim = fadeInAnim;
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cuteValueText.setEnabled(false);
                adjustValueText.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setViewGone(bottomPanel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // titlebar_in, played by resetToolbarView. Its start listener re-enables the back and save
        // controls.
        fadeOutAnim = AnimationUtils.loadAnimation(this, com.dw.btime.R.anim.titlebar_in);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cuteValueText.setEnabled(true);
                adjustValueText.setEnabled(true);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A one-second fade from opaque to clear, also used as gradientAnim. Its end listener
        // hides the focus circle.
        expandAnim = new AlphaAnimation(1.0f, 0.0f);
        gradientAnim = expandAnim;
        expandAnim.setDuration(1000);
        expandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setRadialGradientVisible(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * A notch adds its height to the top bar's height and top padding and to the body's top
     * margin. One device, matched by Build.MANUFACTURER and Build.MODEL, instead gets 20 px as
     * height and margin only, with no padding.
     */
    private void adjustForNotch(){
        if (bottomPanel != null && bodyView != null) {
            if (notchHeight > 0) {
                ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
                layoutParams.height += notchHeight;
                bottomPanel.setPadding(bottomPanel.getPaddingLeft(), bottomPanel.getPaddingTop() + notchHeight, bottomPanel.getPaddingRight(), bottomPanel.getPaddingBottom());
                bottomPanel.setLayoutParams(layoutParams);
                //adjust bodyview
                ViewGroup.MarginLayoutParams bodylayoutParams = (ViewGroup.MarginLayoutParams) bodyView
                        .getLayoutParams();
                bodylayoutParams.topMargin += notchHeight;
                bodyView.setLayoutParams(bodylayoutParams);
            } else if (Build.MANUFACTURER.equals("samsung") && Build.MODEL.equals("SM-G9650")) {
                notchAsMargin = true;
                notchHeight = 20;
                ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
                layoutParams.height += notchHeight;
                bottomPanel.setLayoutParams(layoutParams);

                ViewGroup.MarginLayoutParams bodylayoutParams = (ViewGroup.MarginLayoutParams) bodyView
                        .getLayoutParams();
                bodylayoutParams.topMargin += notchHeight;
                bodyView.setLayoutParams(bodylayoutParams);
            }
            // The placeholder view takes the notch height unless that height was applied as a
            // margin.
            View notchHeightView = findViewById(R.id.img_notch_place);
            if (!notchAsMargin) {
                ViewGroup.LayoutParams bodyLinearLayoutParams = notchHeightView.getLayoutParams();
                bodyLinearLayoutParams.height = notchHeight;
                notchHeightView.setLayoutParams(bodyLinearLayoutParams);
            }
            displayAnimator = new DisplayViewAnimator(bodyView, notchHeightView, notchHeight, notchAsMargin);
        }
    }

    private ImageView cancelButton;

    private RelativeLayout editContainer;
    private ImageView previewImage;

    /**
     * Bound to R.id.effect_compare. Holding it down shows the unedited preview, and it is shown
     * and enabled only while some edit flag is set.
     */
    private ImageView confirmView;
    /**
     * Set by updateRenderSize when it has to resize the render view. The surface size-change
     * handler clears it and then calls cancelTheme.
     */
    private boolean isLocked;

    private FrameLayout bottomContainer;
    private LinearLayout tabLayout;
    private TextView cuteLabel;
    private TextView clipLabel;
    private TextView adjustLabel;
    private TextView filterLabel;
    private TextView stickerLabel;

    private ImageView maskImage;

    private boolean displayContextReady;

    private String photoPath;
    private String leftButtonText;

    private int pointerCount;
    private boolean dragEnabled;

    /**
     * Largest focus radius a pinch can reach, set by initCropDimensions to half the view's shorter
     * side plus 20.
     */
    private int circleRadius;

    /**
     * The part of the output image that is displayed, in output pixels. updateLayoutSize seeds it
     * with the view size, applyRotationAndFrame sets the whole output, and applyCropRect sets the
     * mapped crop.
     */
    private TRect frameRect = new TRect(0, 0, 0, 0);

    /**
     * Set when a resize is requested after a crop or frame change. The surface size-change handler
     * clears it and re-applies the effect at the new size.
     */
    private boolean isCropApplied;

    private SurfaceTexture previewSurface;

    /**
     * Binds the views and wires the tab, back, save and compare controls, the surface lifecycle
     * and the render-view touch handler.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViewsV1() {
        // The downloading overlay swallows touches while it is visible.
        contentView = findViewById(R.id.pg_downloading);
        editorRootView = findViewById(R.id.layout_sticker_overlay);
        // Tapping the overlay hides it and records that the sticker hint has been shown.
        editorRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.setViewGone(editorRootView);
                BPSpMgr.getInstance().hasShowStickerOverlay();
            }
        });
        ViewUtils.setOnTouchListenerReturnTrue(contentView);
        bottomPanel = (FrameLayout) findViewById(R.id.title_bar);
        mNavTabs = bottomPanel;
        bodyView = findViewById(R.id.displayContainer);

        stickerAddPage = (StickerAddPage) findViewById(R.id.sticker_add_page);
        // Tapping empty sticker space hides every working sticker's control frame.
        stickerAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerItems != null && stickerItems.size() > 0) {
                    for (StickerApplyItem item : stickerItems) {
                        item.ui.showControl(false);
                    }
                }
            }
        });
        tabLayout = (LinearLayout) findViewById(R.id.beauty_item_view);
        textureView = (TextureView) findViewById(R.id.renderView);
        cancelButton = (ImageView) findViewById(R.id.shadowView);
        // The shadow view also serves as snapshotView: it shows a still frame over the render view
        // during resizes, pauses and saves.
        snapshotView = cancelButton;
        radialGradientView = (RadialGradientView) findViewById(R.id.focusView);
        confirmView = (ImageView) findViewById(R.id.effect_compare);
        setConfirmEnabled(false);
        editContainer = (RelativeLayout) findViewById(R.id.compare_image_bg);
        previewImage = (ImageView) findViewById(R.id.compare_image);

        cuteLabel = (TextView) findViewById(R.id.tv_cute);
        cuteLabel.setOnClickListener(toolClickListener);
        clipLabel = (TextView) findViewById(R.id.tv_clipping);
        clipLabel.setOnClickListener(toolClickListener);
        adjustLabel = (TextView) findViewById(R.id.tv_adjust);
        adjustLabel.setOnClickListener(toolClickListener);
        filterLabel = (TextView) findViewById(R.id.tv_filter);
        filterLabel.setOnClickListener(toolClickListener);
        stickerLabel = (TextView) findViewById(R.id.tv_sticker);
        stickerLabel.setOnClickListener(toolClickListener);

        cropLayout = (RelativeLayout) findViewById(R.id.crop_image_bg);
        cropView = (CropView) findViewById(R.id.crop_view);
        maskImage = (ImageView) findViewById(R.id.crop_image);
        // The crop image is the bitmap that rotates, scales and mirrors while cropping;
        // setDisplayBitmap fills it.
        displayImageView = maskImage;

        bottomContainer = (FrameLayout) findViewById(R.id.layout_bottom);
        bottomBarAnimator = new BottomBarLayoutAnimator(bottomContainer);

        cuteValueText = (TextView) findViewById(R.id.iv_back);
        cuteValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same five flags as updateConfirmState. Any edit asks before discarding;
                // otherwise the editor exits with RESULT_CANCELED.
                if (filterChanged || adjustCommitted || clipCommitted || adjustChanged || hasStickers) {
                    showDropEditDialog();
                } else {
                    cancelEdit();
                }
            }
        });
        adjustValueText = (TextView) findViewById(R.id.tv_save_result);
        if (!TextUtils.isEmpty(photoPath)) {
            adjustValueText.setText(photoPath);
        }
        if (TextUtils.isEmpty(leftButtonText)) {
            cuteValueText.setText("");
            cuteValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back_arrow, 0, 0, 0);
        } else {
            cuteValueText.setText(leftButtonText);
        }
        adjustValueText.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With edits the photo is saved; without them the editor exits with
                // RESULT_NOCHANGE_OK and the unchanged input path.
                if (filterChanged || adjustCommitted || clipCommitted || adjustChanged || hasStickers) {
                    startSave();
                } else {
                    exitWithResult(true);
                }
            }
        }));

        confirmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true keeps the up event coming, so the unedited view hides when the
                // finger lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTopLayoutVisible(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTopLayoutVisible(false);
                }
                return true;
            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The first surface creates the engine's display context; later surfaces, after a
                // pause, resume rendering into it.
                previewSurface = surface;
                if (!displayContextReady) {
                    BPhotoEngine.getInstance(engineId).initDisplayContext(surface);
                    displayContextReady = true;
                } else {
                    BPhotoEngine.getInstance(engineId).resumeRender(surface);
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // A resize started by resizeRenderView finishes here. isCropApplied re-applies the
                // effect at the new size, and isLocked cancels the theme for the current tool and,
                // for focus, resets the overlay to the new size.
                if (isCropApplied) {
                    isCropApplied = false;
                    BPhotoEngine.getInstance(engineId).setDisplaySize(width, height);
                    BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
                }
                if (isLocked) {
                    isLocked = false;
                    if (editMode == 13) {
                        initCropDimensions();
                    }
                    BPhotoEngine.getInstance(engineId).setDisplaySize(width, height);
                    BPhotoEngine.getInstance(engineId).cancelTheme(editMode);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Normally rendering is only paused. When the editor is being left (cropDirty),
                // the display context is released. Returning true lets TextureView release the
                // surface.
                if (displayContextReady) {
                    if (!cropDirty) {
                        BPhotoEngine.getInstance(engineId).pauseRender();
                    } else {
                        releaseDisplayContext();
                    }
                }
                previewSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // The first new frame after a resize or resume hides the still snapshot. During a
                // save the snapshot stays visible.
                if (!isSaving) {
                    ViewUtils.setViewGone(cancelButton);
                }
            }
        });

        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches are handled only in clip or adjust mode (clipMode 3), and positions are
                // rounded to the nearest pixel.
                if (clipMode != 3) {

                    return false;
                }
                int touchX = (int) (event.getX() + 0.5f);
                int touchY = (int) (event.getY() + 0.5f);
                //画笔
                if (editMode == 12) {
                    // Mosaic strokes go to the engine in view pixels; other actions are consumed
                    // and ignored.
                    int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (actionMask) {
                        case MotionEvent.ACTION_DOWN:
                            BPhotoEngine.getInstance(engineId).mosaicStartDraw(touchX, touchY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            BPhotoEngine.getInstance(engineId).mosaicDrawTo(touchX, touchY);
                            break;
                        case MotionEvent.ACTION_UP:
                            BPhotoEngine.getInstance(engineId).mosaicEndDraw(touchX, touchY);
                            break;
                        default:
                            break;
                    }
                    return true;
                    //追焦
                } else if (editMode == 13) {
                    setConfirmEnabled(true);
                    int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (actionMask) {
                        // Lifting the last finger hides the circle and redraws the focus with the
                        // new centre and radius.
                        case MotionEvent.ACTION_UP:
                            pointerCount = 0;
                            setRadialGradientVisible(false);
                            applyFocus();
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            dragEnabled = false;
                            // pointerCount counts the pointers down, and pinchSpacing keeps the
                            // spacing the pinch measures from.
                            pinchSpacing = Utils.spacing(event);
                            pointerCount += 1;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            dragEnabled = true;
                            pointerCount = 1;
                            // lastTouchX and lastTouchY keep the point the drag measures from.
                            lastTouchX = touchX;
                            lastTouchY = touchY;
                            setRadialGradientVisible(true);
                            // While a finger is down the blur alpha drops to 0, so the circle
                            // overlay can be placed over the unblurred image.
                            BPhotoEngine.getInstance(engineId).focusSetAlpha(0);
                            BPhotoEngine.getInstance(engineId).drawFocus();
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            dragEnabled = false;
                            pointerCount -= 1;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (pointerCount >= 2) {
                                float newSpacing = Utils.spacing(event);
                                // Spacing changes of one pixel or less are ignored.
                                if (newSpacing > pinchSpacing + 1 || newSpacing < pinchSpacing - 1) {
                                    // The pinch scales the radius by the ratio of new to old
                                    // finger spacing, clamped to the range minCircleRadius to
                                    // circleRadius. For example, radius 100 with spacing growing
                                    // from 200 to 220 gives 110.
                                    float radius = focusCircleRadius * newSpacing / pinchSpacing;
                                    if (radius <= minCircleRadius) {
                                        focusCircleRadius = minCircleRadius;
                                        radialGradientView.setRadius(focusCircleRadius);
                                    } else if (radius >= circleRadius) {
                                        focusCircleRadius = circleRadius;
                                        radialGradientView.setRadius(focusCircleRadius);
                                    } else {
                                        focusCircleRadius = radius;
                                        radialGradientView.setRadius(focusCircleRadius);
                                    }
                                    pinchSpacing = newSpacing;
                                    radialGradientView.invalidate();
                                }
                                break;
                            }
                                // A drag moves the circle and clamps it to the view; dx and dy are
                                // recomputed so the image centre moves only by the clamped amount.
                                // For example, centerX 10 with dx -30 becomes 0 with dx -10.
                                if (dragEnabled) {
                                    ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                                    float pointX = touchX;
                                    float pointY = touchY;
                                    float dx = pointX - lastTouchX;
                                    float dy = pointY - lastTouchY;

                                    float customPointX = centerX + dx;
                                    float customPointY = centerY + dy;

                                    if (customPointX < 0) {
                                        customPointX = 0;
                                        dx = customPointX - centerX;
                                    } else if (customPointX > layoutParams.width) {
                                        customPointX = layoutParams.width;
                                        dx = customPointX - centerX;
                                    }
                                    centerX = customPointX;
                                    if (customPointY < 0) {
                                        customPointY = 0;
                                        dy = customPointY - centerY;
                                    } else if (customPointY > layoutParams.height) {
                                        customPointY = layoutParams.height;
                                        dy = customPointY - centerY;
                                    }
                                    centerY = customPointY;
                                    radialGradientView.setCircleCenter(centerX, centerY);
                                    lastTouchX = pointX;
                                    lastTouchY = pointY;
                                    radialGradientView.invalidate();
                                    // View pixels are converted to output pixels: a view 1000 wide
                                    // showing a frame 4000 wide gives scale 0.25, so a 10 px drag
                                    // moves the focus 40 px.
                                    float width = frameRect.getWidth();
                                    float scale = layoutParams.width / width;
                                    // map the drag delta into image coordinates by rotation and flip mode
                                    if (rotationDegrees == 0) {
                                        // rotationDegrees is matched only at 0, 90, 180 and 270,
                                        // and clipFlip only at 0 to 3. Any other value leaves
                                        // focusCenterX and focusCenterY unchanged.
                                        if (clipFlip == 0) {
                                            focusCenterX = focusCenterX + dx / scale;
                                            focusCenterY = focusCenterY + dy / scale;
                                        } else if (clipFlip == 1) {
                                            focusCenterX = focusCenterX - dx / scale;
                                            focusCenterY = focusCenterY + dy / scale;
                                        } else if (clipFlip == 2) {
                                            focusCenterX = focusCenterX + dx / scale;
                                            focusCenterY = focusCenterY - dy / scale;
                                        } else if (clipFlip == 3) {
                                            focusCenterX = focusCenterX - dx / scale;
                                            focusCenterY = focusCenterY - dy / scale;
                                        }
                                    } else if (rotationDegrees == 90) {
                                        // At 90 degrees a horizontal drag moves along the image's
                                        // y axis with the opposite sign, and a vertical drag moves
                                        // along x.
                                        if (clipFlip == 0) {
                                            focusCenterY = focusCenterY - dx / scale;
                                            focusCenterX = focusCenterX + dy / scale;
                                        } else if (clipFlip == 1) {
                                            focusCenterY = focusCenterY + dx / scale;
                                            focusCenterX = focusCenterX + dy / scale;
                                        } else if (clipFlip == 2) {
                                            focusCenterY = focusCenterY - dx / scale;
                                            focusCenterX = focusCenterX - dy / scale;

                                        } else if (clipFlip == 3) {
                                            focusCenterY = focusCenterY + dx / scale;
                                            focusCenterX = focusCenterX - dy / scale;
                                        }
                                    } else if (rotationDegrees == 180) {
                                        if (clipFlip == 0) {
                                            focusCenterX = focusCenterX - dx / scale;
                                            focusCenterY = focusCenterY - dy / scale;

                                        } else if (clipFlip == 1) {
                                            focusCenterX = focusCenterX + dx / scale;
                                            focusCenterY = focusCenterY - dy / scale;

                                        } else if (clipFlip == 2) {
                                            focusCenterX = focusCenterX - dx / scale;
                                            focusCenterY = focusCenterY + dy / scale;

                                        } else if (clipFlip == 3) {
                                            focusCenterX = focusCenterX + dx / scale;
                                            focusCenterY = focusCenterY + dy / scale;

                                        }
                                    } else if (rotationDegrees == 270) {
                                        if (clipFlip == 0) {
                                            focusCenterY = focusCenterY + dx / scale;
                                            focusCenterX = focusCenterX - dy / scale;

                                        } else if (clipFlip == 1) {
                                            focusCenterY = focusCenterY - dx / scale;
                                            focusCenterX = focusCenterX - dy / scale;

                                        } else if (clipFlip == 2) {
                                            focusCenterY = focusCenterY + dx / scale;
                                            focusCenterX = focusCenterX + dy / scale;
                                        } else if (clipFlip == 3) {
                                            focusCenterY = focusCenterY - dx / scale;
                                            focusCenterX = focusCenterX + dy / scale;
                                        }
                                    }
                                }
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Path of the image being edited. It is replaced by a resized copy, a cached fit-in file or a
     * downloaded file, depending on the path initDataV1 takes.
     */
    private String fileName;

    HighlightView mHighlightView;

    /**
     * The inverse of the need_download extra. Later code also sets it true once a local file is in
     * use.
     */
    private boolean isFromCamera;
    /**
     * Set only when the input is file data rather than a path or URL, and returned unchanged in
     * every result intent.
     */
    private String originalFileData;
    /**
     * Full-size local source used by the save. startSave generates a result at once only when this
     * file exists and is not empty.
     */
    private String cachedFilePath;

    private String extInfo;

    /**
     * The input file name as received. exitWithResult returns it when no new file was written.
     */
    private String savedFilePath;

    /**
     * Logged as ImageLevel on save; it is true once a local full or fit-in file is used.
     */
    private boolean imageLevelFlag = false;

    /**
     * Set by engine callback 21. A prepare task that has not started yet then returns without
     * running.
     */
    private boolean beautifyCancelled = false;

    private int currentImageDegrees;

    private IImage currentImage;

    /**
     * Missing output sizes default to 4096, and the engine receives them before any data source is
     * set.
     */
    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            bid = intent.getLongExtra("extra_bid", 0L);
            isFromCamera = !intent.getBooleanExtra("need_download", false);
            fileName = intent.getStringExtra("filename");
            extInfo = intent.getStringExtra("ext_info");
            outWidth = intent.getIntExtra("out_width", 4096);
            outHeight = intent.getIntExtra("out_height", 4096);
            fromSource = intent.getStringExtra("from");
            photoPath = intent.getStringExtra("extra_right_btn");
            leftButtonText = intent.getStringExtra("extra_left_btn");
        }
        savedFilePath = fileName;
        BPhotoEngine.getInstance(engineId).setOutPutSize(outWidth, outHeight);
    }

    /**
     * Committed stickers start from the engine's stored list rather than from an empty list.
     */
    @Override
    public void initDataV1() {
        super.initDataV1();
        committedStickerItems = BPhotoEngine.getInstance(engineId).getStickerItems();

        if (!TextUtils.isEmpty(fileName)) {
            // A local file is previewed directly and is also the source used for saving.
            if (isFromCamera) {
                imageLevelFlag = true;
                cachedFilePath = fileName;
                resizeAndPreview(cachedFilePath);
            } else {
                String sourceUrl = null;
                String targetUrl = null;
                String targetFitinUrlPre = null;
                // A name without "http" is treated as serialized file data. One URL pair gives the
                // source and a full-size target; a second, sized to the screen, gives a smaller
                // preview file.
                if (!fileName.contains("http")) {
                    originalFileData = fileName;
                    FileData fileData = FileDataUtils.createFileData(originalFileData);
                    if (fileData == null) {
                        showDownloadFailDialog();
                        return;
                    }
                    String url[] = ImageUrlImpl.getInstance().getFitinImageUrl(fileData,
                            0, 0, false);
                    if (url != null) {
                        sourceUrl = url[0];
                        targetUrl = url[1];
                    }

                    if (fileData.getWidth() != null && fileData.getHeight() != null) {
                        int size[] = BPBitmapUtils.getFitInSize(fileData.getWidth(),
                                fileData.getHeight(), ScreenUtils.getScreenWidth(this),
                                ScreenUtils.getScreenHeight(this));
                        url = ImageUrlImpl.getInstance().getFitinImageUrl(fileData,
                                size[0], size[1], false);
                        if (url != null) {
                            targetFitinUrlPre = url[1];
                        }

                    }
                } else {
                    // A plain URL is downloaded into the cache, and the same file serves as
                    // preview and source.
                    File dst = BPConfig.getDownloadCacheFile(this, fileName);
                    sourceUrl = fileName;
                    targetUrl = dst.getAbsolutePath();
                    imageLevelFlag = true;
                    targetFitinUrlPre = targetUrl;
                }

                if (sourceUrl == null || targetUrl == null) {
                    ViewUtils.setViewVisible(contentView);
                    ToastUtils.show(this, R.string.bp_file_error);
                    return;
                }

                // True when no usable preview file exists yet, so the download must also drive the
                // preview.
                final boolean showProgress;

                // A non-empty cached fit-in file is previewed at once, while the full file may
                // still be downloading.
                if (targetFitinUrlPre != null && FileUtils.isFileExist(targetFitinUrlPre)) {
                    File f = new File(targetFitinUrlPre);
                    if (f.length() > 0) {
                        imageLevelFlag = true;
                        fileName = targetFitinUrlPre;
                        isFromCamera = true;
                        resizeAndPreview(fileName);
                        showProgress = false;
                    } else {
                        showProgress = true;
                    }
                } else {
                    showProgress = true;
                }

                // A non-empty full file needs no download; it is previewed here only if the fit-in
                // step did not already do so.
                if (FileUtils.isFileExist(targetUrl) && new File(targetUrl).length() > 0) {
                    imageLevelFlag = true;
                    cachedFilePath = targetUrl;
                    if (showProgress) {
                        resizeAndPreview(cachedFilePath);
                    }
                } else {
                    // The progress overlay and hidden save control appear only when nothing could
                    // be previewed.
                    if (showProgress) {
                        ViewUtils.setViewVisible(contentView);
                        ViewUtils.setViewInVisible(adjustValueText);
                    }
                    downloadItem = new DownloadItem(sourceUrl, targetUrl, false, new OnDownloadListener() {
                        @Override
                        public void onDownload(int errId, boolean isHit, Bitmap bmp, String path) {
                            downloadItem = null;
                            if (errId == 0) {

                                // The downloaded file is resized and becomes the save source
                                // whatever the preview state.
                                String newFileName = BPBitmapUtils.resizeBitmap(PhotoEffectActivity.this, path);

                                cachedFilePath = newFileName;
                                if (showProgress) {
                                    imageLevelFlag = true;
                                    fileName = cachedFilePath;
                                    isFromCamera = true;
                                    // The preview is loaded on the UI thread, and only if the
                                    // activity is still alive.
                                    if (!isFinishing() && textureView != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ViewUtils.setViewGone(contentView);
                                                    ViewUtils.setViewVisible(adjustValueText);
                                                    loadPreview();
                                                } catch (Exception ee) {
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // A save pressed before the download finished resumes here.
                                    if (isSaving) {
                                        imageLevelFlag = true;
                                        generateResult2();
                                    }
                                }
                            } else {
                                // Without a preview the user gets the failure dialog. With one,
                                // the preview file becomes the save source and imageLevelFlag is
                                // cleared.
                                if (showProgress) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDownloadFailDialog();
                                        }
                                    });
                                } else {
                                    cachedFilePath = fileName;
                                    if (isSaving) {
                                        imageLevelFlag = false;
                                        generateResult2();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgress(String url, int progress, int total) {

                        }

                        @Override
                        public void onError(String url, String msg) {

                        }
                    });
                    DownloadUtils.downloadAsync(downloadItem);
                }
            }
        }
    }

    /**
     * When the file needs resizing, a plain thread writes a resized copy into fileName, then
     * loadPreview runs on the UI thread; meanwhile the progress overlay is shown. cachedFilePath
     * is not changed.
     */
    private void  resizeAndPreview(String path){
        if (BPBitmapUtils.needResize(path)) {
            ViewUtils.setViewVisible(contentView);
            ViewUtils.setViewInVisible(adjustValueText);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fileName = BPBitmapUtils.resizeBitmap(PhotoEffectActivity.this, path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.setViewGone(contentView);
                            ViewUtils.setViewVisible(adjustValueText);
                            loadPreview();
                        }
                    });
                }
            }).start();
        }else {
            loadPreview();
        }
    }

    /**
     * Order matters here: imageUri must be set before loadImageInfo, which sets currentImage and
     * the image size that loadFullBitmap and the layout sizing then use.
     */
    private void loadPreview(){
        if (FileUtils.isFileExist(fileName)) {
            File f = new File(fileName);
            if (f.length() > 0) {
                imageUri = Uri.fromFile(new File(fileName));
            }
        }
        loadImageInfo();
        photoParam = new PhotoParam();
        photoParam.previewFile = fileName;
        photoParam.frameData = currentTheme;
        photoParam.filterData = filterTheme;
        BPhotoEngine.getInstance(engineId).setDataSource(photoParam);
        loadFullBitmap();
        if (editBitmap != null) {
            previewImage.setImageBitmap(editBitmap);
        }

        int width = imageWidth;
        int height = imageHeight;
        // 旋转90/270度时宽高互换
        if (currentImageDegrees == 90 || currentImageDegrees == 270) {
            int t = width;
            width = height;
            height = t;
        }
        // On a 1080 wide screen with horizontalPadding 40, availableWidth is 1080 - 80 = 1000.
        availableWidth = screenWidth - horizontalPadding * 2;
        // Height left after the title bar, bottom bar, padding and notch. For example, 2000 - 100
        // - 300 - 80 - 0 = 1520.
        availableHeight = screenHeight - titleBarHeight - bottomBarHeight - horizontalPadding * 2 - notchHeight;
        updateLayoutSize(width, height);

        // With a zero size the engine listener is not registered and no beauty preparation starts.
        if (width != 0 && height != 0) {
            BPhotoEngine.getInstance(engineId).setPhotoEngineListener(this);
            prepareBeautifyAsync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered again because another screen may have changed it while this
        // one was paused.
        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(this);

        // Rendering resumes only if the display context exists, a surface is available and no save
        // is running.
        if (!isSaving && displayContextReady && previewSurface != null) {
            BPhotoEngine.getInstance(engineId).resumeRender(previewSurface);
        }

        logEditEvent("View_PicEdit", null, buildFromLog());

        // Only one panel's log is resumed; the filter panel is checked first.
        if (filterView != null && filterView.getParent() != null) {
            filterView.resumeLog();
        } else if (stickerBottomView != null && stickerBottomView.getParent() != null) {
            stickerBottomView.resumeLog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A still frame is captured before the surface goes away, unless the editor is exiting or
        // saving; onStop then shows it.
        if (!cropDirty && !isSaving) {
            cancelButton.setImageBitmap(textureView.getBitmap());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When the editor is exiting, cropDirty skips the still frame and the render pause.
        if (!cropDirty) {
            ViewUtils.setViewVisible(cancelButton);
            if (!isSaving && displayContextReady && previewSurface != null) {
                BPhotoEngine.getInstance(engineId).pauseRender();
            }
        }

    }

    /**
     * Static store and scroll state are reset, the download is cancelled, and the engine is
     * released before the executor, handler and surface are torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StickerStoreActivity.lastCid = -1;
        if (StickerStoreFragment.mCacheScrollY != null) {
            StickerStoreFragment.mCacheScrollY.clear();
        }

        if (downloadItem != null) {
            downloadItem.cancel();
        }

        BPhotoEngine.getInstance(engineId).setPhotoEngineListener(null);
        BPhotoEngine.getInstance(engineId).release();

        if (imageList != null) {
            imageList.close();
        }

        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception ignored) {
            }
            executor = null;
        }
        // The prepare task checks handler for null, so a pending preparation stops posting once
        // this is cleared.
        handler = null;

        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            try {
                SurfaceTexture surface = textureView.getSurfaceTexture();
                if (surface != null) {
                    surface.setOnFrameAvailableListener(null);
                    // The surface is released only on KitKat and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        surface.release();
                    }
                }
            } catch (Exception ignored) {
            }
            textureView = null;
        }

        if (filterView != null) {
            filterView.destroy();
        }
        if (stickerBottomView != null) {
            stickerBottomView.destroy();
        }
        BPMgr.getInstance().destroy();

    }

    /**
     * Back closes the sticker hint first. While a tool is active it cancels the open panel (clip,
     * adjust, filter, beauty in that order), or the sticker panel when no tool mode is set.
     * Otherwise it leaves the editor, asking first if anything was edited.
     */
    @Override
    public void onBackPressed() {
        if (editorRootView != null && editorRootView.getVisibility() == View.VISIBLE) {
            ViewUtils.setViewGone(editorRootView);
            BPSpMgr.getInstance().hasShowStickerOverlay();
            return;
        }

        if (editMode != -1 || clipMode==1 || clipMode==0) {
            if (clipBottomView != null && clipBottomView.getParent() != null && clipRotateListener != null) {
                clipRotateListener.onCancel();
                return;
            }
            if (adjustBottomView != null && adjustBottomView.getParent() != null && adjustBarListener != null) {
                adjustBarListener.onCancel();
                return;
            }
            if (filterView != null && filterView.getParent() != null && filterBarListener != null) {
                filterBarListener.onCancel();
                return;
            }
            if (cuteBottomView != null && cuteBottomView.getParent() != null && cuteBarListener != null) {
                cuteBarListener.onCancel();
                return;
            }
        } else if (stickerBottomView != null && stickerBottomView.getParent() != null && stickerBottomListener != null) {
            stickerBottomListener.onCancel();
            return;
        }
        if (filterChanged || adjustCommitted || clipCommitted || adjustChanged || hasStickers) {
            showDropEditDialog();
        } else {
            // cropDirty marks the exit, so the surface callback releases the display context
            // instead of pausing it.
            cropDirty = true;
            cancelEdit();
        }
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, com.dw.btime.R.anim.left_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_STICKER_CODE) {
            // A sticker picked in the store is applied as if it had been tapped in the panel.
            if (resultCode == RESULT_OK) {
                if (data != null && stickerBottomListener != null) {
                    long id = data.getLongExtra("extra_download_sticker_id", -1L);
                    String path = data.getStringExtra("extra_download_sticker_file_path");
                    stickerBottomListener.onStickerApply(id, path);
                }
            }
        }
    }

    /**
     * Shows a modal waiting dialog and prepares the beautified image on the executor. Message 2
     * then hides the dialog and applies skinParam. Exceptions from the preparation are swallowed.
     */
    void prepareBeautifyAsync() {
        showBTWaittingDialog(getString(R.string.initing), false);
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (beautifyCancelled) return;
                    try {
                        if (handler != null) {
                            // beautifyPrepared is set before the preparation and cleared later by
                            // engine callbacks.
                            beautifyPrepared = true;
                            BPhotoEngine.getInstance(engineId).prepareBeautifiedImage();
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Sizes every preview-related view from the image size. Returns false for a non-positive size
     * or when the aspect ratio equals the current fit, and true otherwise, including when a later
     * step bails out.
     */
    private boolean updateLayoutSize(int width, int height) {
        // 计算view的宽度，高度
        if (textureView == null) {
            return true;
        }

        if (width <= 0 || height <= 0) {
            return false;
        }

        if (fitWidth > 0 && fitHeight > 0 &&
                Float.compare(width * 1.0f / height, fitWidth * 1.0f / fitHeight) == 0) {
            return false;
        }

        int[] size = Utils.getFitInSize(width, height,
                availableWidth, availableHeight);

        // The half sizes are stored even when the fitted size turns out invalid below.
        halfFitWidth = size[0] / 2;
        halfFitHeight = size[1] / 2;

        if (size[0] <= 0 || size[1] <= 0) {
            return true;
        }

        fitWidth = size[0];
        fitHeight = size[1];
        canvasWidth = fitWidth;
        canvasHeight = fitHeight;
        cropWidth = fitWidth;
        cropHeight = fitHeight;
        // The displayed frame starts as the fitted view size until a crop or rotation replaces it
        // with output pixels.
        frameRect = new TRect(0, 0, fitWidth, fitHeight);

        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        if (lp == null) {
            return true;
        }

        // The render view, crop image and compare image take the fitted size; the shadow, crop
        // layout and compare container take the whole available area.
        lp.width = fitWidth;
        lp.height = fitHeight;

        textureView.setLayoutParams(lp);

        ViewGroup.LayoutParams tlp = cancelButton.getLayoutParams();
        tlp.width = availableWidth;
        tlp.height = availableHeight;
        cancelButton.setLayoutParams(tlp);

        ViewGroup.LayoutParams cl = cropLayout.getLayoutParams();
        cl.width = availableWidth;
        cl.height = availableHeight;
        cropLayout.setLayoutParams(cl);

        ViewGroup.LayoutParams mlp = maskImage.getLayoutParams();
        mlp.width = fitWidth;
        mlp.height = fitHeight;
        maskImage.setLayoutParams(mlp);

        lp = cropView.getLayoutParams();
        // cropView is one CROP_CIRCLE_DIAMETER wider and taller than the image. cropViewWidth and
        // cropViewHeight keep these enlarged sizes.
        lp.width = fitWidth + BPConfig.CROP_CIRCLE_DIAMETER;
        lp.height = fitHeight + BPConfig.CROP_CIRCLE_DIAMETER;
        cropView.setLayoutParams(lp);
        cropViewWidth = lp.width;
        cropViewHeight = lp.height;

        lp = previewImage.getLayoutParams();
        lp.width = fitWidth;
        lp.height = fitHeight;
        previewImage.setLayoutParams(lp);

        lp = editContainer.getLayoutParams();
        lp.width = availableWidth;
        lp.height = availableHeight;
        editContainer.setLayoutParams(lp);

        // The engine's display and sticker sizes are set to the same fitted size.
        BPhotoEngine.getInstance(engineId).setDisplaySize(fitWidth, fitHeight);
        BPhotoEngine.getInstance(engineId).setStickerDisplaySize(fitWidth, fitHeight);

        return true;
    }

    /**
     * Rebuilds the image list for imageUri and reads the image size and EXIF rotation. Returns
     * true only when the width or height differs from the stored values.
     */
    private boolean loadImageInfo() {
        boolean changed = false;
        if (!TextUtils.isEmpty(fileName) && imageUri != null) {
            if (imageList != null) {
                imageList.close();
                imageList = null;
            }

            imageList = ImageManager.makeImageList(getContentResolver(), imageUri,
                    1, 0L, -1);

            currentImage = imageList.getImageForUri(imageUri);
            if (currentImage != null) {
                int mw = currentImage.getWidth();
                int mh = currentImage.getHeight();
                currentImageDegrees = currentImage.getDegreesRotated();
                if (mw != imageWidth || mh != imageHeight) {
                    changed = true;
                    imageWidth = mw;
                    imageHeight = mh;
                }
            }
        }
        return changed;
    }

    /**
     * Shows the crop layer and decodes the edit bitmap once, passing the shorter screen side and
     * its square as the limits to fullSizeBitmap.
     */
    void loadFullBitmap() {
        setCropPanelVisible(true);

        if (editBitmap == null && currentImage != null) {
            int max = Math.min(screenWidth, screenHeight);
            editBitmap = currentImage.fullSizeBitmap(max, max * max);
        }

        if (editBitmap != null) {
            setDisplayBitmap(editBitmap);
        }

    }

    private String cacheKey;

    private ImageView snapshotView, displayImageView;

    private boolean blingShowing;

    private RectF committedClipRect;

    /**
     * Sets the sticker size at once and resizes the render view on the UI thread. The view stays
     * hidden until showRenderView; the new surface size reaches onSurfaceTextureSizeChanged, which
     * finishes the pending engine work.
     */
    void resizeRenderView(final int width, final int height) {
        BPhotoEngine.getInstance(engineId).setStickerDisplaySize(width, height);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                if (layoutParams != null) {
                    // cover the render view with its last frame while it is resized
                    snapshotView.setImageBitmap(textureView.getBitmap());
                    ViewUtils.setViewVisible(snapshotView);
                    ViewUtils.setViewInVisible(textureView);
                    layoutParams.width = width;
                    layoutParams.height = height;
                    textureView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Clears displayContextReady, so the next surface creates a new context instead of resuming.
     */
    private void releaseDisplayContext() {
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        displayContextReady = false;
    }

    /**
     * FIT_XY stretches the bitmap to the crop image, which updateLayoutSize sized to the fitted
     * aspect ratio.
     */
    void setDisplayBitmap(Bitmap bitmap) {
        displayImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        displayImageView.setImageBitmap(bitmap);
    }

    /**
     * This and the visibility helpers below run directly on the main thread and post themselves
     * with runOnUiThread otherwise, so engine callbacks and ClipRotateTask work can call them.
     */
    protected void showRenderView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewUtils.setViewVisible(textureView);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewVisible(textureView);
                }
            });
        }
    }

    void setHighlightVisible(final boolean visible) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cropView.showHighlightView(visible);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cropView.showHighlightView(visible);
                }
            });
        }
    }

    void setRadialGradientVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (radialGradientView != null)  {
                if (visible) ViewUtils.setViewVisible(radialGradientView);
                else ViewUtils.setViewGone(radialGradientView);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (radialGradientView != null) {
                        if (visible) ViewUtils.setViewVisible(radialGradientView);
                        else ViewUtils.setViewGone(radialGradientView);
                    }                }
            });
        }
    }

    void setConfirmVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (visible) {
                ViewUtils.setViewVisible(confirmView);
            } else {
                ViewUtils.setViewGone(confirmView);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        ViewUtils.setViewVisible(confirmView);
                    } else {
                        ViewUtils.setViewGone(confirmView);
                    }                }
            });
        }
    }

    /**
     * Shows and enables the compare button when any of the five edit flags is set; these are the
     * same flags the back and save controls test.
     */
    private void updateConfirmState() {
        if (!filterChanged && !hasStickers && !adjustChanged && !clipCommitted && !adjustCommitted) {
            setConfirmEnabled(false);
        } else {
            setConfirmEnabled(true);
        }
    }

    /**
     * Enabling and showing go together, so a disabled compare button is also hidden.
     */
    private void setConfirmEnabled(final boolean enabled) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            confirmView.setEnabled(enabled);
            setConfirmVisible(enabled);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmView.setEnabled(enabled);
                    setConfirmVisible(enabled);
                }
            });
        }
    }

    /**
     * Shows or hides the unedited compare preview and its container together.
     */
    void setTopLayoutVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (editContainer != null)  {
                if (visible) ViewUtils.setViewVisible(editContainer);
                else ViewUtils.setViewGone(editContainer);
            }
            if (previewImage != null) {
                if (visible) ViewUtils.setViewVisible(previewImage);
                else ViewUtils.setViewGone(previewImage);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (editContainer != null) {
                        if (visible) ViewUtils.setViewVisible(editContainer);
                        else ViewUtils.setViewGone(editContainer);
                    }
                    if (previewImage != null)  {
                        if (visible) ViewUtils.setViewVisible(previewImage);
                        else ViewUtils.setViewGone(previewImage);
                    }
                }
            });
        }
    }

    void setCropPanelVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (visible) {
                ViewUtils.setViewVisible(cropLayout);
                ViewUtils.setViewVisible(cropView);
            } else {
                ViewUtils.setViewGone(cropLayout);
                ViewUtils.setViewGone(cropView);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        ViewUtils.setViewVisible(cropLayout);
                        ViewUtils.setViewVisible(cropView);
                    } else {
                        ViewUtils.setViewGone(cropLayout);
                        ViewUtils.setViewGone(cropView);
                    }
                }
            });
        }
    }

    /**
     * Plays the sparkle animation and posts message 3 for one second later.
     */
    private void showBling() {
        blingShowing = true;
        if (blingImage != null) {
            blingImage.setVisibility(View.VISIBLE);
            blingImage.setImageResource(R.drawable.photo_effect_bling);
            ((AnimationDrawable) blingImage.getDrawable()).start();
        }
        handler.sendEmptyMessageDelayed(3, 1000L);
    }

    /**
     * Returns from a tool panel to the tab bar. Sticker pages become visible and touchable, the
     * top bar fades back in, the bottom container gets the tab layout back, and both animators
     * shrink.
     */
    private void resetToolbarView() {
        showStickerPages(false);
        ViewUtils.setViewVisible(bottomPanel);
        bottomPanel.startAnimation(fadeOutAnim);
        bottomContainer.removeAllViews();
        bottomContainer.addView(tabLayout);
        if (displayAnimator != null) {
            displayAnimator.shrink();
        }
        if (bottomBarAnimator != null) {
            bottomBarAnimator.shrink();
        }
    }

    /**
     * Commits the crop or rotation. A crop runs applyCropRect through ClipRotateTask and records
     * its type, rectangle and location for later cancels. A rotation resets the frame to the whole
     * output and clears the mosaic rect. Both remove every sticker, as the confirm dialog warns.
     */
    public void confirmClipAndRotate() {

        if (clipMode == 3 && editMode == 2) {
            new ClipRotateTask(2).execute(0);
            removeAllStickers();
            resetToolbarView();
            committedClipType = clipType;
            committedClipRect = new RectF(clipRectBackup);
            editMode = -1;
            clipDirty = true;
            cropLocation = cropView.generateLocationInfo();
        } else if (clipMode == 3 && editMode == 3) {
            removeAllStickers();
            applyRotationAndFrame();
            resetToolbarView();
            BPhotoEngine.getInstance(engineId).setMosiacRect(null);
            canvasWidth = cropWidth;
            canvasHeight = cropHeight;
            cropLocation = null;
        }

        // editMode returns to idle in every case, including when neither branch ran.
        editMode = -1;
    }

    /**
     * Asks before discarding edits. Confirm sets cropDirty and exits with RESULT_CANCELED; tapping
     * outside or cancel just closes. The dialog is 80% of the screen width.
     */
    private void showDropEditDialog() {

        if (bottomBarHidden) {
            return;
        }

        TextView titleTv = null;
        TextView msgTv = null;
        TextView cancelTv = null;
        TextView confirmTv = null;
        View dialogView = null;

        try {
            dialogView = LayoutInflater.from(this).inflate(R.layout.bp_custom_hdialog, null);
            titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            msgTv = (TextView) dialogView.findViewById(R.id.msg_tv);
            confirmTv = (TextView) dialogView.findViewById(R.id.confirm_tv);
            cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);

            titleTv.setText(R.string.bp_str_remind);
            msgTv.setText(R.string.bp_not_saving_to_drop_edit);

            cancelTv.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Dialog dialog = new Dialog(this, R.style.bp_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window w = dialog.getWindow();
        if (w != null) {
            int dialogWidth = (int) (dm.widthPixels * 0.8F);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            w.setContentView(dialogView, lp);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomBarHidden = false;
            }
        });
        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cropDirty = true;
                    cancelEdit();
                }
            });
        }

        if (!isFinishing()) {
            bottomBarHidden = true;
            dialog.show();
        }
    }

    /**
     * A non-cancellable notice with a single button that leaves the editor.
     */
    private void showDownloadFailDialog() {

        if (bottomBarHidden) {
            return;
        }

        TextView titleTv = null;
        TextView msgTv = null;
        TextView cancelTv = null;
        TextView confirmTv = null;
        View dialogView = null;

        try {
            dialogView = LayoutInflater.from(this).inflate(R.layout.bp_custom_hdialog, null);
            titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            msgTv = (TextView) dialogView.findViewById(R.id.msg_tv);
            confirmTv = (TextView) dialogView.findViewById(R.id.confirm_tv);
            cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);

            titleTv.setText(R.string.bp_str_remind);
            msgTv.setText(R.string.bp_pic_download_fail);

            cancelTv.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Dialog dialog = new Dialog(this, R.style.bp_custom_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window w = dialog.getWindow();
        if (w != null) {
            int dialogWidth = (int) (dm.widthPixels * 0.8F);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            w.setContentView(dialogView, lp);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomBarHidden = false;
            }
        });
        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancelEdit();
                }
            });
        }

        if (!isFinishing()) {
            dialog.show();
            bottomBarHidden = true;
        }
    }

    /**
     * Warns that committing the crop removes stickers. Confirm runs confirmClipAndRotate and the
     * same sticky commit as the clip panel's confirm.
     */
    private void showClearStickersDialog() {
        if (bottomBarHidden) {
            return;
        }

        TextView titleTv = null;
        TextView msgTv = null;
        TextView cancelTv = null;
        TextView confirmTv = null;
        View dialogView = null;

        try {
            dialogView = LayoutInflater.from(this).inflate(R.layout.bp_custom_hdialog, null);
            titleTv = (TextView) dialogView.findViewById(R.id.title_tv);
            msgTv = (TextView) dialogView.findViewById(R.id.msg_tv);
            confirmTv = (TextView) dialogView.findViewById(R.id.confirm_tv);
            cancelTv = (TextView) dialogView.findViewById(R.id.cancel_tv);

            titleTv.setText(R.string.bp_str_remind);
            msgTv.setText(R.string.save_operation_will_remove_all_stickers);

            cancelTv.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Dialog dialog = new Dialog(this, R.style.bp_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomBarHidden = false;
            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window w = dialog.getWindow();
        if (w != null) {
            int dialogWidth = (int) (dm.widthPixels * 0.8F);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
            w.setContentView(dialogView, lp);
        }
        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    confirmClipAndRotate();
                    if (!clipCommitted)
                        clipCommitted = clipDirty;
                    updateConfirmState();
                }
            });
        }
        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (!isFinishing()) {
            dialog.show();
            bottomBarHidden = true;
        }
    }

    /**
     * Creates a page and item for the chosen sticker and adds the item to the working list. Other
     * stickers lose their control frames, so only the new one shows controls.
     */
    private void addSticker(AuthoringSticker sticker, String sug) {
        cacheKey = null;
        if (sticker == null || sticker.getSid() == null) {
            return;
        }

        if (stickerItems != null) {
            for (StickerApplyItem item: stickerItems) {
                if (item.ui != null) {
                    item.ui.showControl(false);
                }
            }
        }
        StickerPage stickerPage = new StickerPage(this);
        bindStickerControls(stickerPage);

        StickerApplyItem item = new StickerApplyItem();
        ThemeDataNew tdn = new ThemeDataNew();
        tdn.updateSticker(sticker,sug);
        item.data = tdn;
        item.ui = stickerPage;
        stickerPage.setSVG(tdn.svg);
        applyStickerItem(item, tdn.svg);
        stickerItems.add(item);
    }

    private float focusRadius;
    private float savedFocusRadius;
    private float savedFocusTouchX;
    private float savedFocusTouchY;
    private int savedFocusAlpha;

    private int sourceWidth;
    private int sourceHeight;
    private int cropContentWidth;
    private int cropContentHeight;

    private boolean isBusy;

    private int rotateReferenceHeight;

    private boolean cropped;

    private int cropOffsetY;

    private BTDatePickerDialog datePicker;

    private String stickerTitleText;

    private RectF savedCropRect;
    private int lastClipAction;

    private boolean flipping;

    private boolean isRotating;

    private float focusTouchY = -1.0f;

    /**
     * Places a sticker on the canvas. calcRealRect gives its pixel rectangle for the canvas size;
     * PNG and SVG files are decoded at that size; text stickers get text settings; and the page is
     * added centred at canvas size. TException and OutOfMemoryError end the method without
     * rethrowing.
     */
    private void applyStickerItem(StickerApplyItem item, String fileUrl) {
        try {
            StickerPage ui = item.ui;

            TRectF rectF = item.data.locationRectF;
            TRect realRect = TSticker.calcRealRect(rectF, new TSize(canvasWidth, canvasHeight), 0, item.data.alignment);
            item.data.realRect = realRect;
            int resWidth = realRect.getWidth();
            int resHeight = realRect.getHeight();

            Bitmap bitmap = null;
            if (fileUrl.endsWith("png")) {
                BitmapFactory.Options opts = BPBitmapUtils.createNativeAllocOptions(true);
                opts.outWidth = resWidth;
                opts.outHeight = resHeight;
                bitmap = BitmapFactory.decodeFile(fileUrl, opts);
            } else if (fileUrl.endsWith("svg")) {
                TBitmap tBitmap = new TBitmap();
                tBitmap.alloc(resWidth, resHeight, TColorSpace.TPAF_RGB32_B8G8R8A8);
                try {
                    if (TImageUtils.loadFile2TBitmap(fileUrl, tBitmap)) {
                        bitmap = tBitmap.toAndroidBitmap();
                    }
                } finally {
                    // The native TBitmap is freed in finally, whether or not the load succeeded.
                    tBitmap.free();
                }
            }

            if (bitmap != null) {
                ui.setStickerImage(bitmap);
            } else {
                System.gc();
            }

            // 文字贴纸
            boolean isTextSticker = item.data.stickerType == 1;
            ui.setIsText(isTextSticker);

            if (isTextSticker) {
                // The first text sticker shows the one-time hint overlay.
                if (!BPSpMgr.getInstance().isSticekrOverlayHasShown()) {
                    ViewUtils.setViewVisible(editorRootView);
                }
                int textType = item.data.textType;
                TRectF textRect = item.data.textRectF;
                ui.setTextRect(new RectF(textRect.getLeft(), textRect.getTop(), textRect.getRight(), textRect.getBottom()));
                ui.setTextColor(item.data.textColor);
                ui.setTextGravity(textType);
                if (textType == 1) {
                    // 内容为日期格式
                    if (!TextUtils.isEmpty(item.data.content)) {
                        // The content is a date pattern. An escaped "\n" becomes a real line
                        // break, so "yyyy\nMM" formats as two lines, and today's date is
                        // displayed.
                        String dateStr = item.data.content.contains("\\n") ? item.data.content.replaceAll("\\\\n", "\n") : item.data.content;
                        if (!TextUtils.isEmpty(dateStr)) {
                            // The pattern is kept in dateFormat so the date picker can format a
                            // newly picked date the same way.
                            dateFormat = new SimpleDateFormat(dateStr, Locale.getDefault());
                            ui.setStickerText(dateFormat.format(new Date()));
                        }
                    }
                } else if (textType == 0) {
                    // A title text, when set, takes priority over the sticker's own content.
                    if (!TextUtils.isEmpty(stickerTitleText)) {
                        ui.setStickerText(stickerTitleText);
                    } else if (!TextUtils.isEmpty(item.data.content)) {
                        ui.setStickerText(item.data.content);
                    }
                }
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            stickerAddPage.addView(ui, params);

            ui.setImageInitDimen(realRect.getWidth(), realRect.getHeight());
            ui.setScreenDimen(screenWidth, screenHeight);
            ui.setMargin(realRect.getLeft(), realRect.getTop());

            ui.invalidate();
            ui.showControl(true);
        } catch (TException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // 内存不足导致加载贴纸失败
        }
    }

    private void bindStickerControls(StickerPage ui) {
        if (ui != null) {
            ui.setOnControlClickListener(new StickerOnControlListenerImpl(ui));
        }
    }

    /**
     * Opens one shared date picker set to today. Only a date-type sticker (type 1) updates its
     * text, using the last dateFormat built from that sticker's pattern.
     */
    private void showDatePicker(final StickerPage stickerPage, final int type) {
        Calendar calendar = Calendar.getInstance();
        if (type == 1) {
            long timeMillis = System.currentTimeMillis();
            if (timeMillis > 0) {
                calendar.setTime(new Date(timeMillis));
            } else {
                calendar.setTime(new Date());
            }
        }
        if (datePicker == null) {
            datePicker = new BTDatePickerDialog(this, true,
                    0, System.currentTimeMillis());
        }
        datePicker.updateTitleOnly(type);
        datePicker.setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day, 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);
                String stickerText = null;
                Date date = cal.getTime();
                if (type == 1 && dateFormat != null) {
                    stickerText = dateFormat.format(date);
                }
                if (!TextUtils.isEmpty(stickerText)) {
                    stickerPage.setStickerText(stickerText);
                }
            }

            @Override
            public void onBTDateCancel() {

            }
        });
        datePicker.show();
    }

    /**
     * Snapshots focus radius, alpha, circle centre and focus point before the focus tool resets
     * them.
     */
    private void saveCropState() {
        savedFocusRadius = focusRadius;
        savedFocusAlpha = focusAlpha;
        savedCenterX = centerX;
        savedCenterY = centerY;
        savedFocusTouchX = focusCenterX;
        savedFocusTouchY = focusTouchY;
    }

    /**
     * Rebuilds the normal engine pipeline after mosaic or focus: tool, base beauty, fix
     * parameters, filter, then either the frame path or a plain beauty re-apply.
     */
    private void applyEditsToEngine() {
        BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554434);
        BPhotoEngine.getInstance(engineId).setCurBeautyParam(baseSkinParam);
        BPhotoEngine.getInstance(engineId).setCurFixParam(photoFixParam);

        if (filterTheme != null && !filterTheme.isEmpty) {
            BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
        }
        if (currentTheme != null && !currentTheme.isEmpty) {
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            applyFrameAndEffect();
        } else {
            BPhotoEngine.getInstance(engineId).applyEditBeauty();
        }
        editMode = -1;
    }

    /**
     * Applies rotation and flip over the whole output image. For example, a 4000x3000 output
     * turned 90 degrees gives a frame 3000 wide and 4000 high.
     */
    private void applyRotationAndFrame() {
        if (cropped) {
            cropped = false;
        }

        BPhotoEngine.getInstance(engineId).setIsCroped(false);

        BPhotoEngine.getInstance(engineId).setRotateFlip(rotationDegrees, clipFlip);
        int[] outputSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            frameRect.setLeft(0);
            frameRect.setTop(0);
            frameRect.setRight(outputSize[1]);
            frameRect.setBottom(outputSize[0]);
        } else {
            frameRect.setLeft(0);
            frameRect.setTop(0);
            frameRect.setRight(outputSize[0]);
            frameRect.setBottom(outputSize[1]);
        }

        ViewGroup.LayoutParams textureParams = textureView.getLayoutParams();
        ViewGroup.LayoutParams cropParams = cropView.getLayoutParams();

        if (filterTheme != null && !filterTheme.isEmpty) {
            BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
        }

        Rect frameRectF = new Rect(frameRect.getLeft(), frameRect.getTop(), frameRect.getRight(), frameRect.getBottom());
        BPhotoEngine.getInstance(engineId).setFrameRectF(frameRectF);
        int clippedWidth = cropParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int clippedHeight = cropParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
        // If the view already has the crop size the effect is applied at once; otherwise the view
        // is resized and the surface callback applies it.
        if (textureParams.width == clippedWidth && textureParams.height == clippedHeight) {
            BPhotoEngine.getInstance(engineId).setDisplaySize(clippedWidth, clippedHeight);
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        } else {
            isCropApplied = true;
            resizeRenderView(clippedWidth, clippedHeight);
        }

        if (cropContentWidth != clippedWidth || cropContentHeight != clippedHeight) {
            cropContentWidth = clippedWidth;
            cropContentHeight = clippedHeight;
        }
    }

    /**
     * Resets the focus overlay to the view centre with a radius of scale(80). A 1000x750 view
     * gives a maximum radius of 375 + 20 = 395.
     */
    private void initCropDimensions() {
        ViewGroup.LayoutParams textureParams = textureView.getLayoutParams();

        centerX = textureParams.width / 2;
        centerY = textureParams.height / 2;
        focusRadius = ScaleUtils.scale(80);
        int minDim = textureParams.width > textureParams.height ? textureParams.height : textureParams.width;
        circleRadius = minDim / 2 + 20;
        radialGradientView.setScreenSize(textureParams.width, textureParams.height);
        radialGradientView.setRadius(ScaleUtils.scale(80));
        radialGradientView.setCircleCenter(textureParams.width / 2, textureParams.height / 2);
        radialGradientView.invalidate();
    }

    /**
     * Selects free ratio and builds a fresh default rectangle at the given size.
     */
    private void applyClipCrop(int cropWidth, int cropHeight) {
        clipRectBackup = null;
        aspectWidth = 0;
        aspectHeight = 0;
        clipType = 1;
        if (clipBottomView != null) {
            clipBottomView.checkClipType(clipType);
        }
        updateHighlightView(cropWidth, cropHeight, true);
    }

    /**
     * The highlight rectangle is the backup grown by half a handle diameter on each side;
     * savedCropRect keeps an unexpanded copy.
     */
    void updateHighlightView(int width, int height, boolean isFree) {
        setupHighlightView(width, height);
        if (clipRectBackup != null) {
            highlightView.mCropRect = new RectF(
                    clipRectBackup.left - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    clipRectBackup.top - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    clipRectBackup.right + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    clipRectBackup.bottom + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            savedCropRect = new RectF(clipRectBackup);
        }
        highlightView.setFreeRatio(isFree);
        highlightView.setFocus(true);
    }

    /**
     * Creates the highlight view once. Without a backup it builds a centred rectangle: a square of
     * the shorter side when the ratio is free, or the fitted aspect size. A 1000x750 area gives a
     * 750 square starting 125 px from the left offset.
     */
    private void setupHighlightView(int width, int height) {
        HighlightView highlightView = this.highlightView;
        if (highlightView == null) {
            highlightView = new HighlightView(cropView);
            cropView.setHView(highlightView);
            this.highlightView = highlightView;
        }

        Rect drawableRect = new Rect(availableHeight, cropOffsetY,
                availableHeight + width, cropOffsetY + height);
        RectF cropRect = clipRectBackup;
        if (cropRect == null) {
            int rectHeight = Math.min(width, height);
            int rectWidth = Math.min(width, height);
            if (aspectWidth != 0 && aspectHeight != 0) {
                int[] fittedSize = fitAspectSize(width, height);
                rectWidth = fittedSize[0];
                rectHeight = fittedSize[1];
            }
            int rectLeft = (width - rectWidth) / 2 + availableHeight;
            int rectTop = (height - rectHeight) / 2 + cropOffsetY;
            cropRect = new RectF(rectLeft + BPConfig.CROP_CIRCLE_DIAMETER / 2, rectTop + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    rectLeft + rectWidth + BPConfig.CROP_CIRCLE_DIAMETER / 2, rectTop + rectHeight + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            clipRectBackup = cropRect;
        }

        // The ratio is locked only when both aspect values are non-zero.
        boolean locked = !(aspectWidth == 0 || aspectHeight == 0);
        highlightView.setup(new Matrix(), drawableRect, cropRect, cropAspectLocked, locked);
        highlightView.setFreeRatio(!locked);
    }

    /**
     * Toggles one bit of clipFlip. With clipFlip 1, action 9 (bit 2) gives 3, and a second 9 gives
     * 1 again.
     */
    private void toggleFlip(int action) {
        flipping = true;
        // 10: 水平翻转, 9: 垂直翻转
        int flipFlag = 0;
        if (action == 10) {
            flipFlag = 1;
        } else if (action == 9) {
            flipFlag = 2;
        }
        clipFlip = (clipFlip & flipFlag) == flipFlag ? clipFlip & ~flipFlag : clipFlip | flipFlag;
        applyFlipScale();

        refreshCropRect(lastClipAction);
    }

    /**
     * A negative scale mirrors the crop layer on the axes whose flip bit is set.
     */
    void applyFlipScale() {
        if (cropLayout == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((clipFlip & 1) == 1) {
                    cropLayout.setScaleX(-1);
                } else {
                    cropLayout.setScaleX(1);
                }

                if ((clipFlip & 2) == 2) {
                    cropLayout.setScaleY(-1);
                } else {
                    cropLayout.setScaleY(1);
                }
            }
        });
    }

    /**
     * Relays the crop rectangle on the UI thread and clears isBusy and flipping, which runStep
     * checks before starting the next rotate or flip. Without a highlight view the flags are
     * cleared at once.
     */
    void refreshCropRect(final int viewType) {
        HighlightView curView = highlightView;
        if (curView == null) {
            isBusy = false;
            flipping = false;
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = cropView.getLayoutParams();
                layoutCropRect(params.width, params.height, viewType);
                if (clipRectBackup != null) {
                    highlightView.mCropRect =
                            new RectF(clipRectBackup.left - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                                    clipRectBackup.top - BPConfig.CROP_CIRCLE_DIAMETER / 2,
                                    clipRectBackup.right + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                                    clipRectBackup.bottom + BPConfig.CROP_CIRCLE_DIAMETER / 2);
                }
                highlightView.setFocus(true);
                isBusy = false;
                flipping = false;
            }
        });
    }

    /**
     * Carries the highlight rectangle through a flip or rotation, or builds a centred default when
     * there is no backup.
     */
    private void layoutCropRect(int width, int height, int viewType) {
        Rect drawableRect = new Rect(availableHeight, cropOffsetY,
                availableHeight + width - BPConfig.CROP_CIRCLE_DIAMETER, cropOffsetY + height - BPConfig.CROP_CIRCLE_DIAMETER);

        RectF cropRect;
        if (clipRectBackup != null) {
            Rect currentRect = highlightView.getCropRect();
            clipRectBackup = new RectF(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom);
            if (viewType == 10) {
                // 水平翻转
                float rightVal = width - clipRectBackup.left;
                float leftVal = width - clipRectBackup.right;
                clipRectBackup.left = leftVal;
                clipRectBackup.right = rightVal;
            } else if (viewType == 9) {
                // 垂直翻转
                float topVal = height - clipRectBackup.bottom;
                float bottomVal = height - clipRectBackup.top;
                clipRectBackup.top = topVal;
                clipRectBackup.bottom = bottomVal;
            } else if (viewType == 3) {
                // 旋转90度
                float topVal = (clipRectBackup.left - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale + BPConfig.CROP_CIRCLE_DIAMETER / 2;
                float bottomVal = (clipRectBackup.right - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale + BPConfig.CROP_CIRCLE_DIAMETER / 2;
                float leftVal = (rotateReferenceHeight - clipRectBackup.bottom - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale
                        + BPConfig.CROP_CIRCLE_DIAMETER / 2;
                float rightVal = (rotateReferenceHeight - clipRectBackup.top - BPConfig.CROP_CIRCLE_DIAMETER / 2) * cropScale
                        + BPConfig.CROP_CIRCLE_DIAMETER / 2;
                clipRectBackup.top = topVal;
                clipRectBackup.bottom = bottomVal;
                clipRectBackup.left = leftVal;
                clipRectBackup.right = rightVal;
            }
            cropRect = clipRectBackup;
        } else {
            int rectHeight = Math.min(width, height);
            int rectWidth = Math.min(width, height);
            if (aspectWidth != 0 && aspectHeight != 0) {
                int[] fitSize = fitAspectSize(width, height);
                rectWidth = fitSize[0];
                rectHeight = fitSize[1];
            }
            int leftVal = (width - rectWidth) / 2 + availableHeight;
            int topVal = (height - rectHeight) / 2 + cropOffsetY;
            cropRect = new RectF(leftVal + BPConfig.CROP_CIRCLE_DIAMETER / 2, topVal + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    leftVal + rectWidth + BPConfig.CROP_CIRCLE_DIAMETER / 2, topVal + rectHeight + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            clipRectBackup = cropRect;
        }

        boolean fixedRatio = !(aspectWidth == 0 || aspectHeight == 0);
        highlightView.setup(new Matrix(), drawableRect, cropRect, cropAspectLocked, fixedRatio);
        highlightView.setFreeRatio(!fixedRatio);
    }

    /**
     * Fits the aspect ratio into the area. Callers first check that both aspect values are
     * non-zero. A 1000x750 area with 9:16 keeps height 750 and gives width 9 * 750 / 16 = 421.
     */
    private int[] fitAspectSize(int width, int height) {
        int aw = aspectWidth;
        int ah = aspectHeight;
        int resultWidth, resultHeight;
        if (1.0F * width / aw > 1.0F * height / ah) {
            resultHeight = height;
            resultWidth = aw * resultHeight / ah;
        } else {
            resultWidth = width;
            resultHeight = ah * resultWidth / aw;
        }
        return new int[]{resultWidth, resultHeight};
    }

    /**
     * Turns the crop image by 90 degrees. The swapped size is fitted into the available area,
     * cropScale becomes the new width over the old height, and the crop view and frame are resized
     * to match. isBusy blocks overlapping rotations until the animation or refresh clears it.
     */
    private void rotateCropView() {
        if (isBusy) return;
        isBusy = true;

        ViewGroup.LayoutParams cropParams = cropView.getLayoutParams();
        int adjustedWidth = cropParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int adjustedHeight = cropParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
        rotateReferenceHeight = cropParams.height;
        sourceWidth = availableWidth;
        sourceHeight = availableHeight;

        int[] fitSize = Utils.getFitInSize(adjustedHeight, adjustedWidth, sourceWidth, sourceHeight);
        int algorithmWidth;
        int algorithmHeight;
        if (fitSize[0] > 0 && fitSize[1] > 0) {
            algorithmWidth = fitSize[0];
            algorithmHeight = fitSize[1];
        } else {
            algorithmWidth = adjustedWidth;
            algorithmHeight = adjustedHeight;
        }

        cropScale = (float) algorithmWidth / adjustedHeight;

        float currentScale = this.currentScale;
        float finalScale = cropScale;
        // Turning back from 90 or 270 degrees ends at scale 1; otherwise the image is scaled by
        // cropScale.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            finalScale = 1.0f;
        }
        int startDegrees = rotationDegrees;
        int targetDegrees;
        // 单向翻转时旋转方向相反
        if (clipFlip != 1 && clipFlip != 2) {
            targetDegrees = startDegrees + 90;
            rotationDegrees = targetDegrees;
        } else {
            targetDegrees = startDegrees - 90;
            rotationDegrees = targetDegrees < 0 ? targetDegrees + 360 : targetDegrees;
        }

        isRotating = false;
        rotateAndScaleCropImageView(200, startDegrees, targetDegrees, currentScale, finalScale);
        resetCropViewSize(algorithmWidth, algorithmHeight);
        refreshCropRect(3);
        // The animation is given the unreduced target (for example 360); the stored angle is
        // reduced, so 270 + 90 is stored as 0.
        rotationDegrees = rotationDegrees % 360;
        this.currentScale = finalScale;

        cropWidth = algorithmWidth;
        cropHeight = algorithmHeight;
    }

    float baseScaleY;

    private boolean isBeautyOn;

    private Rect cropFrameRect;

    private float adjustRatio;

    private boolean hasWindow;

    private boolean isPending;
    private boolean isStopped = false;

    /**
     * Animates the crop image's rotation and scale around its centre. fillAfter keeps the end
     * state. The end clears isBusy and, when started from restoreCropState, hides the crop panel.
     */
    protected void rotateAndScaleCropImageView(final int duration,
                                               final float rotateFrom, final float rotateTo,
                                               final float scaleFrom, final float scaleTo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(duration);
                animationSet.setFillAfter(true);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isBusy = false;
                        if (isRotating) {
                            setCropPanelVisible(false);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ScaleAnimation scaleAnimation =
                        new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                RotateAnimation rotateAnimation = new RotateAnimation(rotateFrom, rotateTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(rotateAnimation);
                animationSet.addAnimation(scaleAnimation);
                maskImage.startAnimation(animationSet);
            }
        });

    }

    /**
     * Resizes the crop view to the image size plus one handle diameter, recording the previous
     * size first; non-positive sizes are ignored.
     */
    protected void resetCropViewSize(final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (width > 0 && height > 0) {
                    ViewGroup.LayoutParams params = cropView.getLayoutParams();
                    if (params.width != width + BPConfig.CROP_CIRCLE_DIAMETER || params.height != height + BPConfig.CROP_CIRCLE_DIAMETER) {
                        cropViewWidth = params.width;
                        cropViewHeight = params.height;
                        params.width = width + BPConfig.CROP_CIRCLE_DIAMETER;
                        params.height = height + BPConfig.CROP_CIRCLE_DIAMETER;
                        cropView.setLayoutParams(params);
                    }
                }

            }
        });
    }

    /**
     * Puts back the rotation, flip, scale, ratio and rectangle committed at the last crop confirm.
     * A zero-length animation applies the angle, alpha 0 hides the layer, and the animation end
     * hides the panel.
     */
    private void restoreCropState() {
        rotationDegrees = savedRotationDegrees;
        clipFlip = savedClipFlip;
        cropScale = savedCropScale;
        clipRectBackup = new RectF(committedClipRect);
        clipType = committedClipType;
        resetCropViewSize(cropContentWidth, cropContentHeight);

        float rot = rotationDegrees;
        float scaleTo = (rotationDegrees == 0 || rotationDegrees == 180) ? 1 : cropScale;
        isRotating = true;
        rotateAndScaleCropImageView(0, 0, rot, 1, scaleTo);
        cropLayout.setAlpha(0);
        applyFlipScale();
        editMode = -1;
    }

    /**
     * Runs from ClipRotateTask and applies the highlight rectangle as the crop. It returns early
     * if the activity is going away.
     */
    private void applyCropRect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
        } else {
            if (isFinishing()) {
                return;
            }
        }

        ViewGroup.LayoutParams params = cropView.getLayoutParams();

        cropContentWidth = params.width - BPConfig.CROP_CIRCLE_DIAMETER;
        cropContentHeight = params.height - BPConfig.CROP_CIRCLE_DIAMETER;
        if (clipRect == null) {
            clipRect = new Rect();
        }

        Rect realCropRect = highlightView.getRealCropRect();
        // Without rotation or flip the rectangle is used as is; otherwise computeMosaicRect undoes
        // them.
        if (rotationDegrees == 0 && clipFlip == 0) {
            clipRectBackup = new RectF(realCropRect);
            clipRect = new Rect(realCropRect);
        } else {
            clipRectBackup = new RectF(realCropRect);
            computeMosaicRect(realCropRect);

        }
        BPhotoEngine.getInstance(engineId).setMosiacRect(clipRect);
        // Each side must be at least 10 px; a smaller crop posts message 257 and changes nothing.
        if (realCropRect.right - realCropRect.left >= 10 && realCropRect.bottom - realCropRect.top >= 10) {
            int[] size = Utils.getFitInSize(realCropRect.right - realCropRect.left, realCropRect.bottom - realCropRect.top, availableWidth, availableHeight);
            if (size[0] <= 0 || size[1] <= 0)
                return;

            cropWidth = size[0];
            cropHeight = size[1];
            BPhotoEngine.getInstance(engineId).setRotateFlip(rotationDegrees, clipFlip);
            frameRect = mapRectToOutput(clipRect);

            // Negative edges from the mapping are clamped to 0.
            if (frameRect.getTop() < 0) {
                frameRect.setTop(0);
            }
            if (frameRect.getLeft() < 0) {
                frameRect.setLeft(0);
            }

            BPhotoEngine.getInstance(engineId).setIsCroped(true);
            if (filterTheme != null && !filterTheme.isEmpty) {
                BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
            }
            Rect rect = new Rect(frameRect.getLeft(), frameRect.getTop(), frameRect.getRight(), frameRect.getBottom());
            BPhotoEngine.getInstance(engineId).setFrameRectF(rect);
            // Consumed by engine callback 3, which hides the highlight and marks the image as
            // cropped.
            isBeautyOn = true;

            if (textureView != null) {
                ViewGroup.LayoutParams params2 = textureView.getLayoutParams();
                if (params2.width != size[0] || params2.height != size[1]) {
                    isCropApplied = true;
                    resizeRenderView(size[0], size[1]);
                } else {
                    BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
                }
            }
        } else {
            // crop area is too small
            Message msg = handler.obtainMessage();

            msg.what = 257;
            handler.sendMessage(msg);
        }

    }

    // Maps a crop rect into output coordinates for the current rotation and flip.
    private TRect mapRectToOutput(Rect rect) {
        int[] outSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();
        TRect newRect = new TRect();

        if (rotationDegrees == 0) {
            if (clipFlip == 0) {
                newRect.setLeft(rect.left);
                newRect.setRight(rect.right);
                newRect.setTop(rect.top);
                newRect.setBottom(rect.bottom);
            } else if (clipFlip == 1) {
                newRect.setLeft(outSize[0] - rect.right);
                newRect.setRight(outSize[0] - rect.left);
                newRect.setTop(rect.top);
                newRect.setBottom(rect.bottom);
            } else if (clipFlip == 2) {
                newRect.setLeft(rect.left);
                newRect.setRight(rect.right);
                newRect.setTop(outSize[1] - rect.bottom);
                newRect.setBottom(outSize[1] - rect.top);
            } else if (clipFlip == 3) {
                newRect.setLeft(outSize[0] - rect.right);
                newRect.setRight(outSize[0] - rect.left);
                newRect.setTop(outSize[1] - rect.bottom);
                newRect.setBottom(outSize[1] - rect.top);
            }
        } else if (rotationDegrees == 90) {
            if (clipFlip == 0) {
                newRect.setLeft(outSize[1] - rect.bottom);
                newRect.setRight(outSize[1] - rect.top);
                newRect.setTop(rect.left);
                newRect.setBottom(rect.right);
            } else if (clipFlip == 1) {
                newRect.setLeft(rect.top);
                newRect.setRight(rect.bottom);
                newRect.setTop(rect.left);
                newRect.setBottom(rect.right);
            } else if (clipFlip == 2) {
                newRect.setLeft(outSize[1] - rect.bottom);
                newRect.setRight(outSize[1] - rect.top);
                newRect.setTop(outSize[0] - rect.right);
                newRect.setBottom(outSize[0] - rect.left);
            } else if (clipFlip == 3) {
                newRect.setLeft(rect.top);
                newRect.setRight(rect.bottom);
                newRect.setTop(outSize[0] - rect.right);
                newRect.setBottom(outSize[0] - rect.left);
            }
        } else if (rotationDegrees == 180) {
            if (clipFlip == 0) {
                newRect.setLeft(outSize[0] - rect.right);
                newRect.setRight(outSize[0] - rect.left);
                newRect.setTop(outSize[1] - rect.bottom);
                newRect.setBottom(outSize[1] - rect.top);
            } else if (clipFlip == 1) {
                newRect.setLeft(rect.left);
                newRect.setRight(rect.right);
                newRect.setTop(outSize[1] - rect.bottom);
                newRect.setBottom(outSize[1] - rect.top);
            } else if (clipFlip == 2) {
                newRect.setLeft(outSize[0] - rect.right);
                newRect.setRight(outSize[0] - rect.left);
                newRect.setTop(rect.top);
                newRect.setBottom(rect.bottom);
            } else if (clipFlip == 3) {
                newRect.setLeft(rect.left);
                newRect.setRight(rect.right);
                newRect.setTop(rect.top);
                newRect.setBottom(rect.bottom);
            }
        } else if (rotationDegrees == 270) {
            if (clipFlip == 0) {
                newRect.setLeft(rect.top);
                newRect.setRight(rect.bottom);
                newRect.setTop(outSize[0] - rect.right);
                newRect.setBottom(outSize[0] - rect.left);
            } else if (clipFlip == 1) {
                newRect.setLeft(outSize[1] - rect.bottom);
                newRect.setRight(outSize[1] - rect.top);
                newRect.setTop(outSize[0] - rect.right);
                newRect.setBottom(outSize[0] - rect.left);
            } else if (clipFlip == 2) {
                newRect.setLeft(rect.top);
                newRect.setRight(rect.bottom);
                newRect.setTop(rect.left);
                newRect.setBottom(rect.right);
            } else if (clipFlip == 3) {
                newRect.setLeft(outSize[1] - rect.bottom);
                newRect.setRight(outSize[1] - rect.top);
                newRect.setTop(rect.left);
                newRect.setBottom(rect.right);
            }
        }
        return newRect;
    }

    /**
     * Undoes rotation and flip on a crop-view rectangle. At 90 and 270 degrees values are divided
     * by cropScale, because the turned image was rescaled. Example at 180 degrees with no flip and
     * a width of 1000: left 100 and right 300 become 700 and 900. With no rotation and no flip,
     * clipRect is left unchanged.
     */
    private void computeMosaicRect(Rect offsetRect) {
        Rect rect = new Rect(offsetRect);

        ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
        int offsetWidth = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int offsetHeight = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        if (clipFlip == 0) {
            if (rotationDegrees == 90) {
                clipRect.left = (int) (rect.top / cropScale);
                clipRect.right = (int) (rect.bottom / cropScale);
                clipRect.top = (int) ((offsetWidth - rect.right) / cropScale);
                clipRect.bottom = (int) ((offsetWidth - rect.left) / cropScale);
            } else if (rotationDegrees == 180) {
                clipRect.left = offsetWidth - rect.right;
                clipRect.right = offsetWidth - rect.left;
                clipRect.top = offsetHeight - rect.bottom;
                clipRect.bottom = offsetHeight - rect.top;
            } else if (rotationDegrees == 270) {
                clipRect.top = (int) (rect.left / cropScale);
                clipRect.bottom = (int) (rect.right / cropScale);
                clipRect.left = (int) ((offsetHeight - rect.bottom) / cropScale);
                clipRect.right = (int) ((offsetHeight - rect.top) / cropScale);
            }
        } else if (clipFlip == 1) {
            if (rotationDegrees == 0) {
                clipRect.top = rect.top;
                clipRect.bottom = rect.bottom;
                clipRect.left = offsetWidth - rect.right;
                clipRect.right = offsetWidth - rect.left;
            } else if (rotationDegrees == 90) {
                clipRect.left = (int) (rect.top / cropScale);
                clipRect.right = (int) (rect.bottom / cropScale);
                clipRect.top = (int) (rect.left / cropScale);
                clipRect.bottom = (int) (rect.right / cropScale);
            } else if (rotationDegrees == 180) {
                clipRect.top = offsetHeight - rect.bottom;
                clipRect.bottom = offsetHeight - rect.top;
                clipRect.left = rect.left;
                clipRect.right = rect.right;
            } else if (rotationDegrees == 270) {
                clipRect.left = (int) ((offsetHeight - rect.bottom) / cropScale);
                clipRect.right = (int) ((offsetHeight - rect.top) / cropScale);
                clipRect.top = (int) ((offsetWidth - rect.right) / cropScale);
                clipRect.bottom = (int) ((offsetWidth - rect.left) / cropScale);
            }
        } else if (clipFlip == 2) {
            if (rotationDegrees == 0) {
                clipRect.top = offsetHeight - rect.bottom;
                clipRect.bottom = offsetHeight - rect.top;
                clipRect.left = rect.left;
                clipRect.right = rect.right;
            } else if (rotationDegrees == 90) {
                clipRect.left = (int) ((offsetHeight - rect.bottom) / cropScale);
                clipRect.right = (int) ((offsetHeight - rect.top) / cropScale);
                clipRect.top = (int) ((offsetWidth - rect.right) / cropScale);
                clipRect.bottom = (int) ((offsetWidth - rect.left) / cropScale);
            } else if (rotationDegrees == 180) {
                clipRect.top = rect.top;
                clipRect.bottom = rect.bottom;
                clipRect.left = offsetWidth - rect.right;
                clipRect.right = offsetWidth - rect.left;
            } else if (rotationDegrees == 270) {
                clipRect.left = (int) (rect.top / cropScale);
                clipRect.right = (int) (rect.bottom / cropScale);
                clipRect.top = (int) (rect.left / cropScale);
                clipRect.bottom = (int) (rect.right / cropScale);
            }

        } else if (clipFlip == 3) {
            if (rotationDegrees == 0) {
                clipRect.left = offsetWidth - rect.right;
                clipRect.right = offsetWidth - rect.left;
                clipRect.top = offsetHeight - rect.bottom;
                clipRect.bottom = offsetHeight - rect.top;
            } else if (rotationDegrees == 90) {
                clipRect.top = (int) (rect.left / cropScale);
                clipRect.bottom = (int) (rect.right / cropScale);
                clipRect.left = (int) ((offsetHeight - rect.bottom) / cropScale);
                clipRect.right = (int) ((offsetHeight - rect.top) / cropScale);
            } else if (rotationDegrees == 180) {
                clipRect.left = rect.left;
                clipRect.right = rect.right;
                clipRect.top = rect.top;
                clipRect.bottom = rect.bottom;
            } else if (rotationDegrees == 270) {
                clipRect.left = (int) (rect.top / cropScale);
                clipRect.right = (int) (rect.bottom / cropScale);
                clipRect.top = (int) ((offsetWidth - rect.right) / cropScale);
                clipRect.bottom = (int) ((offsetWidth - rect.left) / cropScale);
            }
        }
    }

    /**
     * @param what callback type
     * @param data callback params
     */
    @Override
    public void callback(int what, Object data) {
        // Dispatches engine events by code. Several paths post UI work with runOnUiThread or the
        // looper-checked helpers.
        switch (what) {
            case 3: {
                // Code 3 clears the apply and prepare flags. After a crop it hides the highlight
                // and marks the image cropped, then hides the crop layer and shows the render
                // view.
                filterApplying = false;
                beautifyPrepared = false;

                adjustRatio = 1;

                if (isBeautyOn) {
                    isBeautyOn = false;
                    cropped = true;
                    setHighlightVisible(false);
                    editMode = -1;
                }

                setCropPanelVisible(false);

                showRenderView();
            }
            break;
            case 4: {
                filterApplying = false;
                setCropPanelVisible(false);
            }
            break;
            case 8: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBTWaittingDialog();
                    }
                });

                // Code 8 carries the save result: a file is scanned into the media store and
                // returned; a null result clears isSaving so saving can be retried.
                SaveResultObj saveResultObj = (SaveResultObj) data;

                if (saveResultObj != null) {
                    Utils.scanFileAsync(this, saveResultObj.filePath);
                    finishWithResult(saveResultObj);
                } else {
                    isSaving = false;
                }
            }
            break;
            case 18:
            case 19: {
                setCropPanelVisible(false);
            }
            break;
            case 21: {
                // Code 21 gives the base beauty parameters; beautifyCancelled stops a preparation
                // task that has not started yet.
                if (data instanceof TPhotoEditor.TSkinBrightParam) {
                    beautifyPrepared = false;
                    beautifyCancelled = true;
                    skinParam = new TPhotoEditor.TSkinBrightParam((TPhotoEditor.TSkinBrightParam) data);
                    cuteBaseRadius = skinParam.mRad;
                    cuteBaseSigma = skinParam.mSigmaSR;
                }
            }
            break;
            case 23: {
                // Code 23 gives the starting adjustment values and the engine's current beauty
                // parameters.
                if (data != null) {
                    photoFixParam = new TPhotoEditor.TPhotoFixParam((TPhotoEditor.TPhotoFixParam) data);
                    baseSkinParam = BPhotoEngine.getInstance(engineId).getCurBeautyParam();
                }
            }
            break;
            case 32: {
                beautifyPrepared = false;
            }
            break;
            case 33: {
                showRenderView();
            }
            break;
            case 54: {
                applyEditsToEngine();
            }
            break;
            case 55: {
                // Code 55 shows the focus circle and starts its fade 800 ms later through message
                // 8.
                if (radialGradientView != null) {
                    setRadialGradientVisible(true);
                    handler.sendEmptyMessageDelayed(8, 800);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends the frame to the engine and fits it into the available area. A size change resizes the
     * view with isLocked set, so cancelTheme runs after the new size arrives; otherwise
     * cancelTheme runs now.
     */
    private void updateRenderSize() {
        Rect rect = new Rect(frameRect.getLeft(), frameRect.getTop(), frameRect.getRight(), frameRect.getBottom());
        BPhotoEngine.getInstance(engineId).setFrameRectF(rect);

        int[] size = Utils.getFitInSize(frameRect.getWidth(), frameRect.getHeight(), availableWidth, availableHeight);
        updateScaleFactor(size[0]);

        BPhotoEngine.getInstance(engineId).setScaleFactor(filterScale);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (params.width != size[0] || params.height != size[1]) {
            isLocked = true;
            resizeRenderView(size[0], size[1]);
        } else {
            BPhotoEngine.getInstance(engineId).cancelTheme(editMode);
            if (editMode == 13) {
                initCropDimensions();
            }
        }
        BPhotoEngine.getInstance(engineId).setRenderViewSize(size[0], size[1]);
    }

    /**
     * Without a frame theme the whole frame is fitted; with one, computeAspectLayout picks the
     * frame's aspect and window. The view is resized when needed, otherwise the effect is applied
     * now.
     */
    private void applyFrameAndEffect() {
        filterApplying = true;
        int[] size;

        if (currentTheme.isEmpty) {
            Rect rect = new Rect(frameRect.getLeft(), frameRect.getTop(), frameRect.getRight(), frameRect.getBottom());
            BPhotoEngine.getInstance(engineId).setFrameRectF(rect);

            fitScaleX = 1;
            fitScaleY = 1;

            size = Utils.getFitInSize(frameRect.getRight() - frameRect.getLeft(), frameRect.getBottom() - frameRect.getTop(), availableWidth, availableHeight);
        } else {
            int[] mapSize = computeAspectLayout(frameRect);
            BPhotoEngine.getInstance(engineId).setFrameRectF(cropFrameRect);

            size = Utils.getFitInSize(mapSize[0], mapSize[1], availableWidth, availableHeight);
        }

        updateScaleFactor(size[0]);

        BPhotoEngine.getInstance(engineId).setScaleFactor(filterScale);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (params.width != size[0] || params.height != size[1]) {
            isCropApplied = true;
            resizeRenderView(size[0], size[1]);
        } else {
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        }
    }

    /**
     * Scales the filter by the fitted width over baseCropSize, times the window's width fraction
     * when a frame window is used. For example, 1000 * 0.8 / 1000 gives 0.8.
     */
    private void updateScaleFactor(int cropWidth) {
        if (hasWindow && mediaWindow != null) {
            filterScale = cropWidth * (mediaWindow.rect.getRight() - mediaWindow.rect.getLeft()) / baseCropSize;

        } else {
            filterScale = cropWidth / (float) (baseCropSize);
        }
    }


    private boolean stateFlag;

    private int frameWidth;
    private int frameHeight;

    /**
     * Leaves without saving, with RESULT_CANCELED.
     */
    private void cancelEdit() {
        exitWithResult(false);
    }

    /**
     * Runs one crop-panel action off the main thread: 2 applies the crop, 3 rotates, 9 and 10
     * flip. Rotate and flip are skipped while another is in progress.
     */
    class ClipRotateTask extends AsyncTask {
        private int taskType;

        ClipRotateTask(int type) {
            taskType = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runStep(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((Integer) result);
        }

        protected Integer runStep(Object... params) {
            if (taskType == 3) {
                if (!isBusy && !flipping) {
                    rotateCropView();
                }
            } else if (taskType == 2) {
                applyCropRect();
            } else if ((taskType == 9 || taskType == 10) && !isBusy && !flipping) {
                toggleFlip(taskType);
            }
            return 0;
        }

        protected void applyResult(Integer r) {
            setConfirmEnabled(true);
            // Runs on the main thread: the compare button is enabled, and a crop also becomes the
            // new canvas size.
            if (taskType == 2) {
                canvasWidth = cropWidth;
                canvasHeight = cropHeight;
            }
        }
    }

    // Picks the aspect frame of the theme and fits it centred inside the container.
    private int[] computeAspectLayout(TRect container) {
        int containerW = container.getRight() - container.getLeft();
        int containerH = container.getBottom() - container.getTop();
        List<TAspectInfo> aspectList = null;
        if (currentTheme.theme != null && currentTheme.theme.frameList != null) {
            for (TTemplateFrame frame : currentTheme.theme.frameList) {
                if (frame.type == 6) {
                    aspectList = frame.aspectList;
                    break;
                }
            }
        }
        int aspectFrameW = 0;
        int aspectFrameH = 0;
        if (aspectList != null && !aspectList.isEmpty()) {
            if (aspectList.size() == 1) {
                aspectInfo = aspectList.get(0);
                aspectFrameW = aspectInfo.aspectWidth;
                aspectFrameH = aspectInfo.aspectHeight;
            } else {
                boolean matched = false;
                for (int i = 0; i < aspectList.size(); i++) {
                    TAspectInfo info = aspectList.get(i);
                    aspectFrameW = info.aspectWidth;
                    aspectFrameH = info.aspectHeight;
                    if (containerW >= containerH) {
                        if (aspectFrameW > aspectFrameH) {
                            aspectInfo = info;
                            matched = true;
                            break;
                        }
                    } else {
                        if (aspectFrameW < aspectFrameH) {
                            aspectInfo = info;
                            matched = true;
                            break;
                        }
                    }
                }
                if (!matched) {
                    aspectFrameW = 0;
                    aspectFrameH = 0;
                }
            }
        }
        // A media window shrinks the canvas by its fraction: aspect 1000x1000 with a window of 0.8
        // by 0.6 gives 800x600.
        float canvasW = aspectFrameW;
        float canvasH = aspectFrameH;
        fitScaleX = 1.0f;
        fitScaleY = 1.0f;
        hasWindow = false;
        mediaWindow = null;
        if (aspectInfo != null && aspectInfo.windowList != null
                && !aspectInfo.windowList.isEmpty()) {
            mediaWindow = aspectInfo.windowList.get(0);
            TRectF r = mediaWindow.rect;
            canvasW *= r.getRight() - r.getLeft();
            canvasH *= r.getBottom() - r.getTop();
            fitScaleX = (r.getRight() - r.getLeft());
            fitScaleY = (r.getBottom() - r.getTop());
            hasWindow = true;
        }
        // Fits the frame inside the container and centres it. A 4000x3000 container with a
        // 1000x1000 canvas keeps height 3000 and spans x 500 to 3500.
        if (canvasW > 0 && canvasH > 0) {
            float widthRatio = (float) containerW / canvasW;
            float heightRatio = (float) containerH / canvasH;
            if (widthRatio > heightRatio) {
                frameHeight = containerH;
                frameWidth = (int) ((float) containerH * canvasW / canvasH);

                cropFrameRect = new Rect(
                        container.getLeft() + (containerW - frameWidth) / 2,
                        container.getTop(),
                        container.getLeft() + (containerW + frameWidth) / 2,
                        container.getBottom());
            } else if (widthRatio < heightRatio) {
                frameWidth = containerW;
                frameHeight = (int) ((float) containerW * canvasH / canvasW);

                cropFrameRect = new Rect(
                        container.getLeft(),
                        container.getTop() + (containerH - frameHeight) / 2,
                        container.getRight(),
                        container.getTop() + (containerH + frameHeight) / 2);
            } else {
                frameWidth = containerW;
                frameHeight = containerH;

                cropFrameRect = new Rect(
                        container.getLeft(), container.getTop(),
                        container.getRight(), container.getBottom());
            }
        }
        return new int[]{aspectFrameW, aspectFrameH};
    }

    private void applyFocus() {
        // maxDistance sits ScaleUtils.scale(40) beyond minDistance. pointX and pointY come from
        // focusCenterX and focusCenterY, which start at -1.
        int minDistance = (int) focusCircleRadius;
        int maxDistance = minDistance + ScaleUtils.scale(40);
        int pointX = (int) focusCenterX;
        int pointY = (int) focusCenterY;
        // focus edit tool
        BPhotoEngine.getInstance(engineId).setPhotoEditTools(33554436);
        BPhotoEngine.getInstance(engineId).focusSetAlpha(focusAlpha);
        BPhotoEngine.getInstance(engineId).focusSetBlurSize(focusBlurSize);
        BPhotoEngine.getInstance(engineId).setFocusParam(minDistance, maxDistance, pointX, pointY);
        BPhotoEngine.getInstance(engineId).drawFocus();
    }

    /**
     * Starts a save once. A still frame covers the render view, and the result is generated now if
     * the full source exists. If a download is running, its callback generates it. With neither,
     * the save is abandoned.
     */
    private void startSave() {
        if (isSaving) {
            return;
        }

        showBTWaittingDialog(getString(R.string.bp_saving_photo), false);
        isSaving = true;
        cancelButton.setImageBitmap(textureView.getBitmap());
        ViewUtils.setViewVisible(cancelButton);
        if (cachedFilePath != null && FileUtils.isFileExist(cachedFilePath) && new File(cachedFilePath).length() > 0) {
            generateResult2();
        } else if (downloadItem == null && cachedFilePath == null) {
            hideBTWaittingDialog();
            isSaving = false;
        }
    }

    private void generateResult2() {
        // The full-size source replaces the preview file for the final render.
        photoParam.originalFile = cachedFilePath;
        ResultParams resultParams = new ResultParams();
        resultParams.holder = textureView.getSurfaceTexture();
        resultParams.list = committedStickerItems;
        resultParams.width = fitWidth;
        resultParams.height = fitHeight;
        BPhotoEngine.getInstance(engineId).generateResult(resultParams);
        if (TrackLog.Instance != null) {
            HashMap<String, String> map = buildFromLog();
            map.put("Cut_rotate", clipCommitted ? "1" : "0");
            map.put("Adjust", adjustCommitted ? "1" : "0");
            map.put("Sprout", filterChanged ? "1" : "0");
            // The filter id is logged only for a real filter, meaning both ftId and ftAid differ
            // from -1.
            if (filterTheme != null && (filterTheme.ftId != -1) && filterTheme.ftAid != -1) {
                String ftidStr = String.valueOf(filterTheme.ftId);
                map.put("ftid", ftidStr);
            }
            if (committedStickerItems != null && !committedStickerItems.isEmpty()) {
                List<Long> sidList = new ArrayList<>();
                for (StickerApplyItem item : committedStickerItems) {
                    if (item != null) {
                        sidList.add(Long.valueOf(item.data.sid));
                    }
                }
                if (!sidList.isEmpty()) {
                    // Sticker ids are logged as a JSON array, for example [12,34].
                    String trackLogStr = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new GsonUtil.UtilDateSerialization())
                            .registerTypeAdapter(Date.class, new GsonUtil.UtilDateDeserialization())
                            .registerTypeAdapter(byte[].class, new GsonUtil.UtilByteSerialization())
                            .registerTypeAdapter(byte[].class, new GsonUtil.UtilByteDeserialization())
                            .disableHtmlEscaping()
                            .create().toJson(sidList);
                    map.put("sid", trackLogStr);
                }
            }
            map.put("ImageLevel", imageLevelFlag ? "1" : "0");
            logEditEvent("Complete", null, map);
        }

    }

    /**
     * RESULT_OK and the output extras are set only when a file path came back. The engine's
     * stickers and display context are cleared before finishing.
     */
    private void finishWithResult(SaveResultObj saveResultObj) {
        Intent result = new Intent();
        if (saveResultObj.filePath != null) {
            result.putExtra("original_fileData", originalFileData);
            result.putExtra("saved_path", saveResultObj.filePath);
            result.putExtra("out_width", saveResultObj.width);
            result.putExtra("out_height", saveResultObj.height);
            result.putExtra("ext_info", extInfo);
            setResult(RESULT_OK, result);
        }
        BPhotoEngine.getInstance(engineId).clearStickerItems();
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        finish();
    }

    /**
     * When bak is true the code is RESULT_NOCHANGE_OK and no return click is logged. When false
     * the code is RESULT_CANCELED and Click_Return is logged. Both carry the current field values.
     */
    private void exitWithResult(boolean bak) {
        if (!bak) {
            HashMap<String, String> map = buildFromLog();
            logEditEvent("Click_Return", null, map);
        }
        Intent result = new Intent();
        result.putExtra("original_fileData", originalFileData);
        result.putExtra("saved_path", savedFilePath);
        result.putExtra("out_width", outWidth);
        result.putExtra("out_height", outHeight);
        result.putExtra("ext_info", extInfo);
        if (bak) {
            setResult(RESULT_NOCHANGE_OK, result);
        } else {
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }

    /**
     * Walks the children backwards so removing one does not skip the next. It also clears the
     * committed list and the engine's sticker items when that list exists.
     */
    public void removeAllStickers() {
        if (stickerAddPage != null) {
            for (int i = stickerAddPage.getChildCount() - 1; i >= 0; i--) {
                if (i < stickerAddPage.getChildCount()) {
                    View child = stickerAddPage.getChildAt(i);
                    if (child instanceof StickerPage) {
                        stickerAddPage.removeView(child);
                    }
                }
            }
            // The engine's sticker items are cleared only when committedStickerItems exists. Nothing
            // happens at all without stickerAddPage.
            if (committedStickerItems != null) {
                committedStickerItems.clear();
                BPhotoEngine.getInstance(engineId).clearStickerItems();
            }
        }

    }

    /**
     * Hides every sticker page and its controls; the flag sets whether the pages ignore touches.
     */
    private void hideStickerPages(boolean disallowTouch) {
        if (stickerAddPage != null) {
            int childCount = stickerAddPage.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerAddPage.getChildAt(i);
                if (child instanceof StickerPage) {
                    ViewUtils.setViewInVisible(child);
                    StickerPage page = (StickerPage) child;
                    page.showControl(false);
                    page.setDisallowAllTouch(disallowTouch);
                }
            }
        }
    }

    /**
     * Shows every sticker page; the flag sets whether the pages ignore touches.
     */
    private void showStickerPages(boolean disallowTouch) {
        if (stickerAddPage != null) {
            int childCount = stickerAddPage.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = stickerAddPage.getChildAt(i);
                if (child instanceof StickerPage) {
                    ViewUtils.setViewVisible(child);
                    ((StickerPage) child).setDisallowAllTouch(disallowTouch);
                }
            }
        }
    }

    /**
     * Logging is skipped when TrackLog has no instance.
     */
    private void logEditEvent(String eventKey, String value, HashMap<String, String> map) {
        if (TrackLog.Instance != null) {
            TrackLog.Instance.pushTask("TimelineV3", "BP_Photo_Edit", eventKey, value, map);
        }
    }

    /**
     * Returns a new map on each call, so callers can add keys freely.
     */
    public static HashMap<String, String> buildFromLog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", fromSource);
        return map;
    }

    /**
     * Uses the cancel string as the left button text.
     */
    public static Intent buildIntent(Context context, String fileName, String rightButtonText, boolean needDownload,
            long bid, String extInfo, int outWidth, int outHeight, String from) {
        return buildIntent(context, fileName, context.getString(R.string.bp_str_cancel), rightButtonText,
                needDownload, bid, extInfo, outWidth, outHeight, from);
    }

    public static Intent buildIntent(Context context, String fileName, String leftButtonText, String rightButtonText,
            boolean needDownload, long bid, String extInfo, int outWidth, int outHeight, String from) {
        Intent intent = new Intent(context, PhotoEffectActivity.class);
        intent.putExtra("need_download", needDownload);
        intent.putExtra("filename", fileName);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("ext_info", extInfo);
        intent.putExtra("extra_right_btn", rightButtonText);
        intent.putExtra("extra_left_btn", leftButtonText);
        // Non-positive output sizes become 4096, the same default initIntent uses.
        if (outWidth <= 0) {
            intent.putExtra("out_width", 4096);
        } else {
            intent.putExtra("out_width", outWidth);
        }
        if (outHeight <= 0) {
            intent.putExtra("out_height", 4096);
        } else {
            intent.putExtra("out_height", outHeight);
        }
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * One listener per sticker page; it finds its item in the working list by page identity.
     */
    public class StickerOnControlListenerImpl implements StickerPage.OnControlClickListener {
        private StickerPage stickerPage;

        StickerOnControlListenerImpl(StickerPage stickerPage) {
            this.stickerPage = stickerPage;
        }

        /**
         * Shows controls only on the touched sticker and brings it to the front. Its item moves to
         * the end of the list, matching the view order that bringToFront produces.
         */
        @Override
        public void onImgTouched() {
            if (stickerItems != null && !stickerItems.isEmpty()) {
                int focusChildIndex = -1;
                for (int i = 0; i < stickerItems.size(); i++) {
                    StickerApplyItem item = stickerItems.get(i);
                    if (!stickerPage.equals(item.ui)) {
                        item.ui.showControl(false);
                    } else {
                        stickerPage.bringToFront();
                        item.ui.showControl(true);
                        focusChildIndex = i;
                    }
                }
                // move the touched sticker to the end of the list
                if (focusChildIndex != -1) {
                    StickerApplyItem remove = stickerItems.remove(focusChildIndex);
                    stickerItems.add(remove);
                }
            }
        }

        @Override
        public void onDeleteClicked() {
            // Stopping right after the removal keeps the loop from touching the changed list.
            for (StickerApplyItem item : stickerItems) {
                if (stickerPage.equals(item.ui)) {
                    stickerAddPage.removeView(item.ui);
                    stickerItems.remove(item);
                    break;
                }
            }
            hasStickers = stickerItems != null && !stickerItems.isEmpty();
            updateConfirmState();
        }

        /**
         * A free-text sticker (type 0) opens an input dialog, and empty input is ignored. A date
         * sticker (type 1) rebuilds its pattern and opens the date picker.
         */
        @Override
        public void onTextClicked() {
            for (final StickerApplyItem item : stickerItems) {
                if (stickerPage.equals(item.ui)) {
                    if (item.data != null && item.data.stickerType == 1) {
                        if (item.data.textType == 0) {
                            MessageDialog messageDialog = new MessageDialog(PhotoEffectActivity.this, 2);
                            String text = item.ui.getStickerText();
                            if (!TextUtils.isEmpty(text)) {
                                messageDialog.setMessage(text);
                            }
                            messageDialog.setPositive(getResources().getString(R.string.bp_str_confirm));
                            messageDialog.setNegative(getResources().getString(R.string.bp_str_cancel));
                            messageDialog.setOnBtnListener(new MessageDialog.MessageListener() {
                                @Override
                                public void onPositive(String inputText) {
                                    if (!TextUtils.isEmpty(inputText)) {
                                        item.ui.setStickerText(inputText);
                                        item.ui.invalidate();
                                    }
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            messageDialog.show();
                        } else if (item.data.textType == 1) {
                            if (!TextUtils.isEmpty(item.data.content)) {
                                String line;
                                // turn escaped "\n" sequences into real line breaks
                                if (item.data.content.contains("\\n")) {
                                    line = item.data.content.replaceAll("\\\\n", "\n");
                                } else {
                                    line = item.data.content;
                                }
                                if (!TextUtils.isEmpty(line)) {
                                    dateFormat = new SimpleDateFormat(line, Locale.getDefault());
                                }
                            }
                            showDatePicker(stickerPage, item.data.textType);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onStickerChanged() {

        }

        @Override
        public void onImgClicked() {

        }
    }

}
