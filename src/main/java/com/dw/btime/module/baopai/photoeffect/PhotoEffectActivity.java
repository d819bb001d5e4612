package com.dw.btime.module.baopai.photoeffect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TAspectInfo;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.mediapicker.IImage;
import com.dw.btime.module.baopai.mediapicker.IImageList;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.PhotoParam;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.module.baopai.widget.BTDatePickerDialog;
import com.dw.btime.module.qbb_fun.utils.ToastUtils;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TRect;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photo editing screen. Each tool tab swaps its own bottom panel into editorRootView, and edits
 * are previewed through the BPhotoEngine instance chosen by engineId.
 */
public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener{
    // ---------- Member fields ----------
    private float cropScale = 1.0F;
    private float clipViewScale = 1.0F;
    /**
     * A value of -1 means no clip ratio has been chosen yet.
     */
    private int clipType = -1;
    private int rotationDegrees = 0;
    private int clipFlip = 0;
    private int flipVertical = 0;
    private int rotationSteps = 0;
    float currentScale = 1.0F;
    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;
    public static final int RESULT_NOCHANGE_OK = 204;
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
    private int bitmapRotation;
    private float touchStartX;
    private float touchStartY;
    private float lastTouchX;
    private float centerX;
    private float centerY;
    private float savedCenterX;
    private float savedCenterY;
    private float focusX;
    private float focusY;
    private float rotationStart;
    private float rotationDelta;
    private int baseCropSize;
    private boolean touchMoved;
    private PhotoParam photoParam;
    private int fitWidth;
    private int fitHeight;
    private int aspectWidth;
    private int aspectHeight;
    private int cropWidth;
    private int cropOffsetX;
    private int cropHeight2;
    private int cropHeight;
    private int cropLeftMargin;
    private int clipLeft;
    private int clipTop;
    private boolean layoutReady;
    private boolean cropInited;
    private boolean surfaceReady;
    private boolean paused;
    private int brightnessValue;
    private int cuteSeekValue;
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
    private Bitmap editBitmap;
    private PhotoCuteBottomView cuteBottomView;
    private ClipRotateBottomView clipBottomView;
    private PhotoEditBottomView adjustBottomView;
    private PhotoFilterView filterView;
    private StickerBottomView stickerBottomView;
    private float baseScale;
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
    private TPhotoEditor.TPhotoFixParam photoFixParam;
    private TPhotoEditor.TSkinBrightParam originSkinParam;
    private TPhotoEditor.TSkinBrightParam adjustSkinParam;
    private TPhotoEditor.TPhotoFixParam adjustFixParam;
    private ThemeDataNew themeData;
    private ThemeDataNew filterTheme;
    private int cuteBaseRadius;
    private int cuteBaseSigma;
    private TextView dateTextView;
    private TextView timeTextView;
    private BTDatePickerDialog datePickerDialog;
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
    private List<StickerApplyItem> stickerItems;
    private List<StickerApplyItem> stickerItems2;
    TPhotoEditor.TSkinBrightParam skinParam;
    HighlightView highlightView;
    public boolean isSaving;
    private boolean isExiting;
    private long bid;
    private DownloadItem downloadItem;
    private String downloadFile;
    private int screenWidth;
    private int screenHeight;
    private View contentView;
    private boolean filterChanged = false;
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
    private int editPageType = -1;
    private int bottomPanelType = -1;
    private int focusBlurSize = 20;
    private float focusTouchX = -1.0F;
    private float endScale = -1.0F;
    private int focusAlpha = 50;
    private TRect cropTRect = new TRect(0, 0, 0, 0);
    /**
     * The value stays -1 until an engine is assigned, and every BPhotoEngine.getInstance call uses
     * it as is.
     */
    private int engineId = -1;
    private boolean engineReady = false;
    TPhotoEditor.TSkinBrightParam tempSkinParam = new TPhotoEditor.TSkinBrightParam();
    /**
     * A value of -1 means no cute progress has been confirmed.
     */
    private int savedCuteProgress = -1;
    private int cuteProgress = -1;
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Message 2 hides the wait dialog and reapplies the committed beauty parameters, 3 hides the
     * tip image, 8 starts the gradient animation, and 257 shows the minimum crop size toast.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    hideBTWaittingDialog();
                    // A copy is applied, so later edits to tempSkinParam leave skinParam
                    // untouched.
                    tempSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
                    BPhotoEngine.getInstance(engineId).applyBeautyParam(tempSkinParam);
                    break;
                case 3:
                    if (tipImageView != null) {
                        tipImageView.setVisibility(View.GONE);
                    }
                    tipShowing = false;
                    break;
                case 8:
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
     * The handler must stay declared after messageCallback, because field initializers run in
     * textual order and an earlier handler would be built with a null callback.
     */
    private SafeHandler handler = new SafeHandler(messageCallback);
    private boolean stickerLoaded = false;

    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The shared log parameters are built once, and each branch adds its own Type.
            HashMap<String, String> params = buildFromLog();
            if (id == R.id.tv_cute) {
                params.put("Type", "Sprout");
                logEditEvent("Click_PicEdit", null, params);
                hideStickerPages(true);
                // Every tab clears the container before adding its panel; a cached panel still
                // attached to the container could not be added again.
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                editPageType = 0;
                setConfirmEnabled(true);
                if (cuteBottomView == null) {
                    cuteBottomView = new PhotoCuteBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(cuteBottomView, layoutParams);
                } else {
                    editorRootView.addView(cuteBottomView);
                }
                // In the shown code filterChanged is set only by the cute bar's onConfirm, so this
                // branch runs until a cute result is confirmed, and the else branch restores the
                // confirmed progress.
                if (!filterChanged) {
                    // A savedCuteProgress of -1 means nothing was confirmed yet, so the default
                    // look is previewed at the midpoint; reopening before confirming keeps the
                    // earlier preview instead of reapplying it.
                    if (savedCuteProgress == -1) {
                        cropChanged = true;
                        tempSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
                        tempSkinParam.mRad = cuteBaseRadius;
                        // Alpha is half the radius in integer division, e.g. a radius of 10 gives
                        // 5 and a radius of 11 also gives 5; the cute bar's onCuteValueChanged
                        // uses the same rule.
                        tempSkinParam.mAlp = (tempSkinParam.mRad / 2);
                        tempSkinParam.mSigmaSR = cuteBaseSigma;
                        BPhotoEngine.getInstance(engineId).applyBeautyParam(tempSkinParam);
                        // This matches the seek bar set to 50 below, so a change event for 50 is
                        // skipped by the equality check in onCuteValueChanged.
                        cuteProgress = 50;
                    }
                    PhotoEditSeekBar seekBar = cuteBottomView.getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(50);
                    }
                    showBlingAnimation();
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
                editPageType = 3;
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                // An origin of 0,0 is treated as never set and is seeded from cropOffsetX and
                // cropHeight2; a real origin at 0,0 is reseeded the same way.
                if (clipLeft == 0 && clipTop == 0) {
                    clipLeft = cropOffsetX;
                    clipTop = cropHeight2;
                }
                if (clipBottomView == null) {
                    clipBottomView = new ClipRotateBottomView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(clipBottomView, layoutParams);
                    bottomPanelType = 3;
                } else {
                    editorRootView.addView(clipBottomView);
                    // The stored crop location is restored first and then captured again, so
                    // cropLocation matches what the crop view now shows.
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
                // the stored origin.
                if (clipType == -1) {
                    applyClipCrop(clipLeft, clipTop);
                }
                clipBottomView.checkClipType(clipType);
                clipBottomView.setOnClipRotateClickListener(clipRotateListener);
                // The clip panel starts from the committed rotation, flip and scale values, which
                // are copied into the working fields.
                flipVertical = rotationDegrees;
                rotationSteps = clipFlip;
                clipViewScale = cropScale;
                cropLayout.setAlpha(1.0F);
                setCropPanelVisible(true);
            } else if (id == R.id.tv_adjust) {
                params.put("Type", "Adjust");
                logEditEvent("Click_PicEdit", null, params);
                showStickerPages(true);
                editPageType = 3;
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                // Unlike the other panels, the adjust panel is rebuilt on every open. Its
                // parameters are copied, so adjusting starts from the committed values without
                // sharing the instances.
                adjustBottomView = new PhotoEditBottomView(PhotoEffectActivity.this);
                FrameLayout.LayoutParams adjustParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                editorRootView.addView(adjustBottomView, adjustParams);
                bottomPanelType = 4;
                adjustBottomView.setOnAdjustBarActionListener(adjustBarListener);
                adjustBottomView.setCurrentTab(0);
                adjustSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
                adjustFixParam = new TPhotoEditor.TPhotoFixParam(photoFixParam);
            } else if (id == R.id.tv_filter) {
                params.put("Type", "Filter");
                logEditEvent("Click_PicEdit", null, params);
                showStickerPages(true);
                editPageType = 1;
                editorRootView.removeAllViews();
                mNavTabs.clearAnimation();
                mNavTabs.startAnimation(waveAnim);
                if (filterView == null) {
                    filterView = new PhotoFilterView(PhotoEffectActivity.this);
                    FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    editorRootView.addView(filterView, filterParams);
                    filterView.setData();
                    filterView.setOnFilterBarActionListener(filterBarListener);
                    // On first open the selected theme is one with no filter applied.
                    ThemeDataNew noFilter = new ThemeDataNew();
                    noFilter.updateFilter(null, null);
                    filterTheme = noFilter;
                } else {
                    filterView.checkRequest();
                    if (filterTheme != null) {
                        filterView.checkFilter(filterTheme.ftId);
                        // An ftId of -1 means no filter, so the intensity bar is shown only when a
                        // real filter is selected.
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
                showStickerPages(false);
                Iterator<StickerApplyItem> iter;
                // Before the sticker panel opens, each placed sticker's controls are hidden and
                // its current layout is saved in uiParams.
                if (stickerItems2 != null) {
                    iter = stickerItems2.iterator();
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
                if (stickerItems2 == null) {
                    stickerItems2 = new ArrayList<StickerApplyItem>();
                }
                // The panel works on a copy of the list, so adding or removing entries in
                // stickerItems does not change stickerItems2.
                stickerItems = new ArrayList<StickerApplyItem>(stickerItems2);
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
            // This runs after every click, including an id that matches no tab.
            if (bottomBarAnimator != null) {
                bottomBarAnimator.expand();
            }
            if (displayAnimator != null) {
                displayAnimator.expand();
            }
        }
    };
    private PhotoCuteBottomView.OnCuteBarAction cuteBarListener = new PhotoCuteBottomView.OnCuteBarAction() {
        @Override
        public void onCuteValueChanged(int value) {
            // Repeated reports of the same progress do nothing. The very first event after
            // cuteProgress is -1 always applies.
            if (value == cuteProgress) return;
            cropChanged = true;
            cuteProgress = value;
            tempSkinParam = new TPhotoEditor.TSkinBrightParam(skinParam);
            // The progress is mapped on a 0 to 100 scale. On a null result nothing is sent to the
            // engine, but cropChanged and cuteProgress are already updated.
            int[] cuteVals = BPhotoEngine.transCuteProgress2Param(100, value, cuteBaseRadius, cuteBaseSigma);
            if (cuteVals != null) {
                tempSkinParam.mRad = cuteVals[0];
                tempSkinParam.mAlp = (tempSkinParam.mRad / 2);
                tempSkinParam.mSigmaSR = cuteVals[1];
                BPhotoEngine.getInstance(engineId).applyBeautyParam(tempSkinParam);
            }
        }

        @Override
        public void onCancel() {
            resetToolbarView();
            updateConfirmState();
            // Cancel puts the committed skinParam back on the engine, dropping the preview;
            // savedCuteProgress and filterChanged stay as they were.
            BPhotoEngine.getInstance(engineId).applyBeautyParam(skinParam);
        }

        @Override
        public void onConfirm() {
            // Committing copies tempSkinParam, so later previews built from skinParam never write
            // into the committed value; filterChanged takes cropChanged, which is true once any
            // cute preview was applied.
            filterChanged = cropChanged;
            savedCuteProgress = cuteProgress;
            skinParam = new TPhotoEditor.TSkinBrightParam(tempSkinParam);
            resetToolbarView();
            updateConfirmState();
        }
    };

}
