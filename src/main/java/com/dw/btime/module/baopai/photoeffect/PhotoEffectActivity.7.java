package com.dw.btime.module.baopai.photoeffect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.bcap.videoengine.TSticker;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.BPBitmapUtils;
import com.dw.btime.module.baopai.utils.ScaleUtils;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.baopai.widget.BTDatePickerDialog;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// 照片编辑页
public class PhotoEffectActivity extends LifeProcessorActivity
        implements BPhotoEngine.PhotoEngineListener {
    private View editorRootView;
    private StickerAddPage stickerAddPage;
    private RadialGradientView radialGradientView;
    private TextureView textureView;
    private RelativeLayout cropLayout;
    private CropView cropView;

    private int canvasWidth;
    private int canvasHeight;

    float baseScaleX;
    float baseScale;

    private int screenWidth;
    private int screenHeight;

    private float centerX;
    private float centerY;
    private float savedCenterX;
    private float savedCenterY;
    private float focusRadius;
    private float savedFocusRadius;
    private float savedFocusTouchX;
    private float savedFocusTouchY;
    private int savedFocusAlpha;

    private int cropWidth;
    private int cropHeight;
    private int sourceWidth;
    private int sourceHeight;
    private int cropContentWidth;
    private int cropContentHeight;
    private boolean isCropApplied;
    private boolean isBusy;

    private int circleRadius;

    private int rotateReferenceHeight;
    private ClipRotateBottomView clipBottomView;

    private boolean cropped;

    private int cropOffsetX;
    private int cropOffsetY;

    /**
     * A value of 0 for either part means free ratio.
     */
    private int aspectWidth;
    private int aspectHeight;

    private TPhotoEditor.TPhotoFixParam photoFixParam;

    private ThemeDataNew currentTheme;

    private ThemeDataNew filterTheme;

    private BTDatePickerDialog datePicker;
    private SimpleDateFormat dateFormat;

    private String stickerTitleText;
    private RectF clipRectBackup;
    private RectF savedCropRect;
    private int lastClipAction;

    private boolean flipping;

    private boolean isRotating;

    private boolean isSaving;

    private String extInfo;

    TPhotoEditor.TSkinBrightParam baseSkinParam;
    HighlightView highlightView;
    private View contentView;

    private boolean adjustCommitted = false;
    private boolean adjustDirty = false;
    private boolean adjustChanged = false;
    private boolean cropApplied = false;
    private boolean hasStickers = false;
    private int editMode = -1;

    private float focusTouchX = -1.0f;
    private float focusTouchY = -1.0f;

    private int focusAlpha = 50;

    private TRect frameRect = new TRect(0, 0, 0, 0);
    private int engineId = -1;

    TPhotoEditor.TSkinBrightParam defaultBeautyParam = new TPhotoEditor.TSkinBrightParam();

    private boolean cropAspectLocked = false;
    private float cropScale = 1.0f;
    private int clipType = -1;
    private int rotationDegrees = 0;
    /**
     * Bit 1 is a horizontal flip and bit 2 is a vertical flip.
     */
    private int clipFlip = 0;
    float currentScale = 1.0f;
    TMediaWindow mediaWindow = null;

    private void applyStickerItem(StickerApplyItem item, String fileUrl) {
        try {
            StickerPage ui = item.ui;

            TRectF rectF = item.data.locationRectF;
            // Converts the sticker's relative location into canvas pixels and stores it back on
            // the item for later use.
            TRect realRect = TSticker.calcRealRect(rectF, new TSize(canvasWidth, canvasHeight), 0, item.data.alignment);
            item.data.realRect = realRect;
            int resWidth = realRect.getWidth();
            int resHeight = realRect.getHeight();

            Bitmap bitmap = null;
            // Only png and svg files load. Any other extension leaves bitmap null, and the sticker
            // is still added without an image.
            if (fileUrl.endsWith("png")) {
                BitmapFactory.Options opts = BPBitmapUtils.createNativeAllocOptions(true);
                opts.outWidth = resWidth;
                opts.outHeight = resHeight;
                bitmap = BitmapFactory.decodeFile(fileUrl, opts);
            } else if (fileUrl.endsWith("svg")) {
                TBitmap tBitmap = new TBitmap();
                tBitmap.alloc(resWidth, resHeight, TColorSpace.TPAF_RGB32_B8G8R8A8);
                if (TImageUtils.loadFile2TBitmap(fileUrl, tBitmap)) {
                    bitmap = tBitmap.toAndroidBitmap();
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
                        // Turns an escaped backslash-n in the content into a real line break
                        // before the content is used as a date pattern.
                        String dateStr = item.data.content.contains("\\n") ? item.data.content.replaceAll("\\\\n", "\n") : item.data.content;
                        if (!TextUtils.isEmpty(dateStr)) {
                            // The sticker's content is the date pattern. It is kept in this field
                            // so a date picked later is formatted the same way.
                            dateFormat = new SimpleDateFormat(dateStr, Locale.getDefault());
                            ui.setStickerText(dateFormat.format(new Date()));
                        }
                    }
                } else if (textType == 0) {
                    // A title text set on this page takes priority over the sticker's own content.
                    if (!TextUtils.isEmpty(stickerTitleText)) {
                        ui.setStickerText(stickerTitleText);
                    } else if (!TextUtils.isEmpty(item.data.content)) {
                        ui.setStickerText(item.data.content);
                    }
                }
            }

            // Each sticker page covers the whole canvas and is centered. Its real position comes
            // from setMargin below.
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
            // The dialog is created once and reused. The listener is replaced on every show so it
            // writes to the current page.
            datePicker = new BTDatePickerDialog(this, true,
                    0, System.currentTimeMillis());
        }
        datePicker.updateTitleOnly(type);
        // Calendar months are zero-based, so 1 is added before passing the month to the dialog.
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
                // Only date stickers that already have a pattern are updated. Other picks are
                // ignored.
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
     * Snapshot of the focus settings. The saved fields hold the only copy once the live values
     * change.
     */
    private void saveCropState() {
        savedFocusRadius = focusRadius;
        savedFocusAlpha = focusAlpha;
        savedCenterX = centerX;
        savedCenterY = centerY;
        savedFocusTouchX = focusTouchX;
        savedFocusTouchY = focusTouchY;
    }

    private void applyEditsToEngine() {
        BPhotoEngine.getInstance(engineId).selectPhotoEditTools(33554434);
        BPhotoEngine.getInstance(engineId).setCurBeautyParam(baseSkinParam);
        BPhotoEngine.getInstance(engineId).setCurFixParam(photoFixParam);

        // The filter is set before applying so it is part of either path below.
        if (filterTheme != null && !filterTheme.isEmpty) {
            BPhotoEngine.getInstance(engineId).setFilter(filterTheme);
        }
        // With a theme, the frame and effect path runs. Without one, only the beauty edit is
        // applied.
        if (currentTheme != null && !currentTheme.isEmpty) {
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            applyFrameAndEffect();
        } else {
            BPhotoEngine.getInstance(engineId).applyEditBeauty();
        }
        // -1 marks that no edit mode is active after the edits are applied.
        editMode = -1;
    }

    private void applyRotationAndFrame() {
        if (cropped) {
            cropped = false;
        }

        BPhotoEngine.getInstance(engineId).setIsCroped(false);

        BPhotoEngine.getInstance(engineId).setRotateFlip(rotationDegrees, clipFlip);
        int[] outputSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();
        // At 90 or 270 degrees the output's width and height are used in swapped order. An output
        // of 1920x1080 gives a frame 1080 wide and 1920 tall.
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
        // The crop view is one circle diameter larger than the image area in each direction, for
        // the handles.
        int clippedWidth = cropParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int clippedHeight = cropParams.height - BPConfig.CROP_CIRCLE_DIAMETER;
        // If the texture already has the inner size, the effect is reapplied directly. Otherwise
        // the display is resized first.
        if (textureParams.width == clippedWidth && textureParams.height == clippedHeight) {
            BPhotoEngine.getInstance(engineId).setDisplaySize(clippedWidth, clippedHeight);
            BPhotoEngine.getInstance(engineId).setIfNeedBeautyEditParam(true);
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        } else {
            isCropApplied = true;
            applyDisplaySize(clippedWidth, clippedHeight);
        }

        if (cropContentWidth != clippedWidth || cropContentHeight != clippedHeight) {
            cropContentWidth = clippedWidth;
            cropContentHeight = clippedHeight;
        }
    }

    private void initCropDimensions() {
        ViewGroup.LayoutParams textureParams = textureView.getLayoutParams();

        // The center is computed with integer division, so an odd width drops half a pixel.
        centerX = textureParams.width / 2;
        centerY = textureParams.height / 2;
        focusRadius = ScaleUtils.scale(80);
        int minDim = textureParams.width > textureParams.height ? textureParams.height : textureParams.width;
        // Half the shorter side plus 20 pixels, so the circle reaches just past the image edge.
        circleRadius = minDim / 2 + 20;
        radialGradientView.setScreenSize(textureParams.width, textureParams.height);
        radialGradientView.setRadius(ScaleUtils.scale(80));
        radialGradientView.setCircleCenter(textureParams.width / 2, textureParams.height / 2);
        radialGradientView.invalidate();
    }

    private void applyClipCrop(int cropWidth, int cropHeight) {
        // Clearing the backup and the ratio makes the next layout produce a fresh centered free
        // rect.
        clipRectBackup = null;
        aspectWidth = 0;
        aspectHeight = 0;
        clipType = 1;
        if (clipBottomView != null) {
            clipBottomView.checkClipType(clipType);
        }
        updateHighlightView(cropWidth, cropHeight, true);
    }

    void updateHighlightView(int width, int height, boolean isFree) {
        setupHighlightView(width, height);
        if (clipRectBackup != null) {
            // clipRectBackup holds the inner rect, while mCropRect is the same rect grown by half
            // a diameter on every side.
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

    private void setupHighlightView(int width, int height) {
        HighlightView highlightView = this.highlightView;
        if (highlightView == null) {
            highlightView = new HighlightView(cropView);
            cropView.setHView(highlightView);
            this.highlightView = highlightView;
        }

        Rect drawableRect = new Rect(cropOffsetX, cropOffsetY,
                cropOffsetX + width, cropOffsetY + height);
        RectF cropRect = clipRectBackup;
        if (cropRect == null) {
            // With no aspect ratio set, the default crop is a centered square with the shorter
            // side as its edge.
            int displayDim1 = Math.min(width, height);
            int displayDim2 = Math.min(width, height);
            if (aspectWidth != 0 && aspectHeight != 0) {
                int[] fittedSize = fitAspectSize(width, height);
                displayDim2 = fittedSize[0];
                displayDim1 = fittedSize[1];
            }
            int rectLeft = (width - displayDim2) / 2 + cropOffsetX;
            int rectTop = (height - displayDim1) / 2 + cropOffsetY;
            // The default rect is shifted inward by half a circle diameter, leaving room for the
            // handles.
            cropRect = new RectF(rectLeft + BPConfig.CROP_CIRCLE_DIAMETER / 2, rectTop + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    rectLeft + displayDim2 + BPConfig.CROP_CIRCLE_DIAMETER / 2, rectTop + displayDim1 + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            clipRectBackup = cropRect;
        }

        // A ratio is locked only when both parts are nonzero. Setting 0 and 0 means free cropping.
        boolean locked = !(aspectWidth == 0 || aspectHeight == 0);
        highlightView.setup(new Matrix(), drawableRect, cropRect, cropAspectLocked, locked);
        highlightView.setFreeRatio(!locked);
    }

    private void toggleFlip(int action) {
        flipping = true;
        // 10: 水平翻转, 9: 垂直翻转
        int flipFlag = 0;
        if (action == 10) {
            flipFlag = 1;
        } else if (action == 9) {
            flipFlag = 2;
        }
        // Toggles one bit of clipFlip. With clipFlip 0, action 10 gives 1, a second 10 gives 0
        // again, and a 9 while 1 is set gives 3. Any other action leaves flipFlag 0 and clipFlip
        // unchanged.
        clipFlip = (clipFlip & flipFlag) == flipFlag ? clipFlip & ~flipFlag : clipFlip | flipFlag;
        applyFlipScale();

        refreshCropRect(lastClipAction);
    }

    void applyFlipScale() {
        if (cropLayout == null) return;
        // Scale is a view property, so it is set on the UI thread. A negative scale mirrors the
        // whole crop layout.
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

    void refreshCropRect(final int viewType) {
        HighlightView curView = highlightView;
        // Without a highlight view, the busy flags are cleared here so rotate and flip are not
        // blocked.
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
                // The flags are cleared only after the posted layout runs. Until then
                // rotateCropView returns early.
                isBusy = false;
                flipping = false;
            }
        });
    }

    private void layoutCropRect(int width, int height, int viewType) {
        // The drawable area is shrunk by one circle diameter so the corner handles stay inside the
        // crop view.
        Rect drawableRect = new Rect(cropOffsetX, cropOffsetY,
                cropOffsetX + width - BPConfig.CROP_CIRCLE_DIAMETER, cropOffsetY + height - BPConfig.CROP_CIRCLE_DIAMETER);

        RectF cropRect;
        if (clipRectBackup != null) {
            // Reads the live rect, so any drag the user made since the last layout is kept before
            // the flip or rotate is applied.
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
            int dim1 = Math.min(width, height);
            int dim2 = Math.min(width, height);
            if (aspectWidth != 0 && aspectHeight != 0) {
                int[] fitSize = fitAspectSize(width, height);
                dim2 = fitSize[0];
                dim1 = fitSize[1];
            }
            int leftVal = (width - dim2) / 2 + cropOffsetX;
            int topVal = (height - dim1) / 2 + cropOffsetY;
            cropRect = new RectF(leftVal + BPConfig.CROP_CIRCLE_DIAMETER / 2, topVal + BPConfig.CROP_CIRCLE_DIAMETER / 2,
                    leftVal + dim2 + BPConfig.CROP_CIRCLE_DIAMETER / 2, topVal + dim1 + BPConfig.CROP_CIRCLE_DIAMETER / 2);
            clipRectBackup = cropRect;
        }

        boolean fixedRatio = !(aspectWidth == 0 || aspectHeight == 0);
        highlightView.setup(new Matrix(), drawableRect, cropRect, cropAspectLocked, fixedRatio);
        highlightView.setFreeRatio(!fixedRatio);
    }

    private int[] fitAspectSize(int width, int height) {
        int aw = aspectWidth;
        int ah = aspectHeight;
        int resultWidth, resultHeight;
        // Precondition: aw and ah are nonzero, which both callers check. The result fills the
        // limiting side. For 800x600 at 16:9, 50 is less than 66.7, so the result is 800x450.
        if (1.0F * width / aw > 1.0F * height / ah) {
            resultHeight = height;
            resultWidth = aw * resultHeight / ah;
        } else {
            resultWidth = width;
            resultHeight = ah * resultWidth / aw;
        }
        return new int[]{resultWidth, resultHeight};
    }

    private void rotateCropView() {
        // Guards against starting a new rotation while the previous layout is still pending.
        if (isBusy) return;
        isBusy = true;

        ViewGroup.LayoutParams cropParams = cropView.getLayoutParams();
        int adjustedWidth = cropParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int adjustedHeight = cropParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        // Width and height are passed in swapped order because after a quarter turn the content's
        // width has to fit the current height.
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

        // Ratio of the rotated fitted width to the old inner height. layoutCropRect multiplies the
        // rotated rect by it. For example, a fitted width of 450 over an old height of 600 gives
        // 0.75.
        cropScale = (float) algorithmWidth / adjustedHeight;

        float currentScale = this.currentScale;
        float finalScale = cropScale;
        // A turn from 90 or 270 lands back at 0 or 180, where the image fits at its natural scale
        // again, so the scale goes back to 1.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            finalScale = 1.0f;
        }
        int startDegrees = rotationDegrees;
        int targetDegrees;
        // 单向翻转时旋转方向相反
        if (clipFlip != 1 && clipFlip != 2) {
            targetDegrees = startDegrees + 90;
            // This can reach 360. The animation gets the unwrapped target so it keeps turning the
            // same way, and the value is reduced modulo 360 at the end of the method.
            rotationDegrees = targetDegrees;
        } else {
            targetDegrees = startDegrees - 90;
            // A counter-clockwise turn from 0 gives -90, which is kept as 270 so rotationDegrees
            // never goes negative.
            rotationDegrees = targetDegrees < 0 ? targetDegrees + 360 : targetDegrees;
        }

        isRotating = false;
        rotateAndScaleCropImageView(200, startDegrees, targetDegrees, currentScale, finalScale);
        // The crop view is resized before the rect refresh. The refresh runs later on the UI
        // thread and reads the new layout params.
        resetCropViewSize(algorithmWidth, algorithmHeight);
        refreshCropRect(3);
        rotationDegrees = rotationDegrees % 360;
        this.currentScale = finalScale;

        // From here on, the crop size is the fitted size for the new orientation.
        cropWidth = algorithmWidth;
        cropHeight = algorithmHeight;
    }
}
