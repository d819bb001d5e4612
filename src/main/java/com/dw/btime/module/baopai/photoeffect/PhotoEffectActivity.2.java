package com.dw.btime.module.baopai.photoeffect;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TAspectInfo;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.photoeditview.EditCellView;
import com.dw.btime.module.baopai.view.photoeditview.MosaicSeekBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import java.util.List;

public class PhotoEffectActivity extends LifeProcessorActivity implements
        BPhotoEngine.PhotoEngineListener {

    private static final int MOSAIC_THICKNESS_1 = 20;
    private static final int MOSAIC_THICKNESS_2 = 60;
    private static final int MOSAIC_THICKNESS_3 = 100;

    /**
     * A new mosaic session starts at the middle thickness, 60.
     */
    private static final int MOSAIC_THICKNESS_DEFAULT = MOSAIC_THICKNESS_2;
    private static final int MOSAIC_ALPHA_MIN = 0;
    private static final int MOSAIC_ALPHA_MAX = 255;
    private static final int MOSAIC_ALPHA_DEFAULT = MOSAIC_ALPHA_MAX;
    /**
     * The slider runs 0..100. Its centre, 50, is also the offset between progress and the signed
     * brightness and saturation values.
     */
    private static final int EDIT_SEEK_BAR_MAX_VALUE = 100;
    private static final int EDIT_SEEK_BAR_DEFAULT_VALUE = 50;
    private static final int EDIT_SEEK_BAR_REAL_MAX_VALUE = 50;

    private static final int MSG_GESTURE_DETECT = 8;

    private static final int BEAUTIFY_TYPE_STICKER = 3;

    private boolean filterChanged = false;

    private SafeHandler handler = new SafeHandler(messageCallback);
    private int mosaicThickness = MOSAIC_THICKNESS_2;
    private int mosaicAlpha = MOSAIC_ALPHA_DEFAULT;

    private boolean clipCommitted = false;
    private boolean clipDirty = false;
    private boolean adjustCommitted = false;
    private boolean adjustDirty = false;
    private boolean cropApplied = false;
    private int clipMode = -1;
    /**
     * editMode: -1 none, 2 clip, 3 rotate, 4 brightness, 5 contrast, 6 colour temperature, 7
     * saturation, 12 mosaic, 13 focus.
     */
    private int editMode = -1;

    float currentScale = 1.0f;
    float baseScale;
    float baseScaleX;
    private float cropScale = 1.0f;
    private float clipViewScale = 1.0f;
    private CropView cropView;
    HighlightView highlightView;
    private Rect clipRect;
    private RectF clipRectBackup;
    private int canvasWidth;
    private int canvasHeight;
    private int cropWidth;
    private int cropHeight;
    private int clipTop;
    private int clipLeft;
    private int rotationSteps = 0;
    private int clipFlip = 0x00;
    private int flipVertical = 0x00;
    private int aspectHeight;
    private int aspectWidth;
    private int clipType = -1;
    private int pendingRotation = -1;
    TMediaWindow mediaWindow = null;
    TAspectInfo aspectInfo = null;
    private boolean cropAspectLocked = false;
    private float focusTouchX = -1F;
    private float endScale = -1F;
    private int focusAlpha = 50;
    private boolean cropDirty;

    private PhotoEditBottomView adjustBottomView;

    private TPhotoEditor.TPhotoFixParam photoFixParam;
    private TPhotoEditor.TPhotoFixParam adjustFixParam;

    private View contentView;

    private TextureView textureView;
    private RadialGradientView radialGradientView;

    private boolean beautifyPrepared;

    private int engineId = -1;
    private int rotationDegrees = 0;

    private int clipAspect;
    private DownloadItem downloadItem;
    private List<StickerApplyItem> stickerItems2;
    private ThemeDataNew currentTheme;
    private ThemeDataNew filterTheme;


    private ClipRotateBottomView.OnClipRotateClickListener clipRotateListener = new ClipRotateBottomView.OnClipRotateClickListener() {
        @Override
        public void onClipNavClick() {
            editMode = 2;
            cropView.showHighlightView(true);
        }

        @Override
        public void onRotateNavClick() {
            ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();

            // The crop area is the view size less CROP_CIRCLE_DIAMETER in each dimension.
            int width = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
            int height = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
            cropWidth = width;
            cropHeight = height;
            editMode = 3;
            cropView.showHighlightView(false);
            if (highlightView != null) {
                clipRectBackup = new RectF(highlightView.getCropRect());
            }

        }

        @Override
        public void onRotate90Degree() {
            // Rotation keeps a backup of the current crop rect; the flips do not.
            if (highlightView != null) {
                clipRectBackup = new RectF(highlightView.getCropRect());
            }
            clipAspect = 0;
            new ClipRotateTask(3).execute(0);
            clipDirty = true;
        }

        @Override
        public void onVerticalFlip() {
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
            // With stickers applied the clip is not committed here; a dialog is shown instead.
            if (stickerItems2 != null && !stickerItems2.isEmpty()) {
                showClearStickersDialog();
            } else {
                confirmClipAndRotate();
                // Same sticky rule for clipping: a later clean confirm never clears clipCommitted.
                if (!clipCommitted) {
                    clipCommitted = clipDirty;
                }
                updateConfirmState();
            }
        }

        @Override
        public void onCancel() {
            if (clipMode == BEAUTIFY_TYPE_STICKER) {
                if (editMode == 2) {
                    cropView.showHighlightView(false);
                }
                restoreCropState();
                resetToolbarView();
            }
            // Crop size resets to the canvas on every cancel, but the saved crop state is restored
            // only in sticker mode.
            cropWidth = canvasWidth;
            cropHeight = canvasHeight;
            clipDirty = false;
            updateConfirmState();
        }

        @Override
        public void onClipTypeClick(@IntRange(from = 0, to = 6) int type) {
            clipRectBackup = null;
            clipType = type;
            boolean fitCrop = false;
            switch (type) {
                case 0:
                    // For 90 and 270 degree rotations the original ratio is swapped, so the aspect
                    // follows the displayed orientation.
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        aspectWidth = clipTop;
                        aspectHeight = clipLeft;
                    } else {
                        aspectWidth = clipLeft;
                        aspectHeight = clipTop;
                    }
                    break;
                case 1:
                    // Free ratio: 0:0 with fitCrop, keeping the current rect as a backup. Every
                    // other type leaves the backup cleared. highlightView must be non-null here.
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


    private boolean bottomBarHidden = false;

    private PhotoEditBottomView.OnAdjustBarAction adjustBarListener = new PhotoEditBottomView.OnAdjustBarAction() {
        @Override
        public void onCancel() {
            resetToolbarView();
            // Modes 12 and 13 drop pending gesture messages and hide the radial gradient before
            // the saved parameters are reapplied.
            if (editMode == 12 || editMode == 13) {
                handler.removeMessages(MSG_GESTURE_DETECT);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);
                applyEditsToEngine();
            }
            BPhotoEngine.getInstance(engineId).applyEditParam(adjustFixParam);
            // From here photoFixParam and adjustFixParam refer to the same object, so later slider
            // edits change both.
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
                // Same cleanup as cancel, but the mosaic or focus result is applied instead of
                // discarded.
                handler.removeMessages(MSG_GESTURE_DETECT);
                radialGradientView.clearAnimation();
                setRadialGradientVisible(false);
                // Once this is set, later mosaic selections in onSelect return before doing
                // anything.
                beautifyPrepared = true;
                BPhotoEngine.getInstance(engineId).applyMosaicFocus();
                editMode = -1;
            } else {
                editMode = -1;
            }

            // Sticky flag: once a confirmed session was dirty, adjustCommitted stays true even if
            // later sessions change nothing.
            if (!adjustCommitted) {
                adjustCommitted = adjustDirty;
            }
            updateConfirmState();
        }

        @Override
        public void updateMosaicBar(boolean progress, int code) {
            // Alpha is only ever fully on or fully off. A code matching no level keeps the
            // previous thickness.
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
                // Brightness is stored as an offset from the centre, so mBrightness -20 shows as
                // progress 30. Results outside 0..100 snap back to 50.
                int curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE + photoFixParam.mBrightness;
                if (curProcess < 0 || curProcess > EDIT_SEEK_BAR_MAX_VALUE) {
                    curProcess = EDIT_SEEK_BAR_DEFAULT_VALUE;
                }
                if (seekBar != null) {
                    // setProgress is only called when the position changes. An unchanged position
                    // calls updateSeekBar directly, so the engine still receives the current
                    // value.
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
                // A zero minimum maps to the midpoint, since (0 + 127) / 2.54 truncates to 50. Any
                // other value reverses updateSeekBar by adding back 64, so minimum -14 gives 50.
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
                // Inverse of the colour temperature branch in updateSeekBar, where blue = 25 -
                // progress / 2. Progress 30 stores blue 10 and reads back as 50 - 20 = 30, but odd
                // progress 31 also stores 10 and reads back as 30.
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
                    // focusTouchX and endScale hold the centre x and y: left 100 and right 301
                    // give 200.
                    focusTouchX = (clipRect.right + clipRect.left) / 2;
                    endScale = (clipRect.bottom + clipRect.top) / 2;
                } else {
                    int[] size = BPhotoEngine.getInstance(engineId).getCurOutputSize();
                    focusTouchX = size[0] / 2;
                    endScale = size[1] / 2;
                }
                BPhotoEngine.getInstance(engineId).setFocusSize(focusTouchX, endScale);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();
                BPhotoEngine.getInstance(engineId).setFilter(null);
                if (currentTheme == null || currentTheme.isEmpty) {
                    // Without a theme the tool is selected directly; with one, only the render
                    // size is updated.
                    BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554436);
                    initCropDimensions();
                } else {
                    updateRenderSize();
                }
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
                // Reached only while beautifyPrepared is false, i.e. before a focus or mosaic edit
                // has been confirmed.
                editMode = 12;
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                BPhotoEngine.getInstance(engineId).setRenderViewSize(layoutParams.width, layoutParams.height);
                BPhotoEngine.getInstance(engineId).setPhotoEditorParam();
                // Each mosaic session restarts from the default thickness and full alpha.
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

        @Override
        public void updateSeekBar(@IntRange(from = 0, to = 5) int index, int process) {
            // Focus mode drives the focus alpha from the slider and redraws. It returns before
            // applyEditParam, so photoFixParam is untouched.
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
                    // Both contrast bounds come from one progress value. At 50 the minimum is -14
                    // and the maximum is 320 - 63 = 257, since 63.5 truncates.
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
}
