package com.dw.btime.module.baopai.photoeffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btime.module.baopai.base.SaveResultObj;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TRect;

public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    private TextureView textureView;
    private CropView cropView;
    private ImageView maskImage;
    private RadialGradientView radialGradientView;
    private RelativeLayout cropLayout;
    HighlightView highlightView;
    public boolean isSaving;
    private int cropWidth, cropHeight, cropHeight2, cropOffsetX;
    private int baseCropSize;
    private int cropContentWidth, cropContentHeight;
    private boolean isCropApplied;
    private float fitScaleX = 1, fitScaleY = 1;
    float baseScaleX, baseScaleY;
    private int editMode = -1, brightnessValue;
    private TRect frameRect = new TRect(0, 0, 0, 0);

    private int engineId = -1;
    private boolean isBeautyOn, isBusy, cropped, isLocked, beautifyPrepared;
    private TPhotoEditor.TSkinBrightParam skinBrightParam;
    TPhotoEditor.TSkinBrightParam baseSkinParam;
    private TPhotoEditor.TPhotoFixParam photoFixParam;
    TPhotoEditor.TSkinBrightParam defaultBeautyParam = new TPhotoEditor.TSkinBrightParam();
    private ThemeDataNew currentTheme, filterTheme;
    private SafeHandler handler = new SafeHandler(messageCallback);
    private boolean isRotating, filterApplying;
    private boolean beautifyCancelled = false;

    private Rect cropFrameRect;
    private RectF clipRectBackup, clipRect2;
    private float adjustRatio, cropScale = 1.0f, clipViewScale = 1.0f;
    private Rect clipRect;
    private int pendingRotation = -1, clipType = -1, rotationDegrees = 0, clipFlip = 0, bitmapRotation, flipVertical = 0, rotationSteps = 0;
    private int cuteBaseRadius, cuteBaseSigma;
    float currentScale = 1, filterScale = 1;
    private boolean hasWindow;
    TMediaWindow mediaWindow = null;
    private boolean isPending;
    private boolean isStopped = false;
    private long bid;
    private String extInfo;
    private DownloadItem downloadItem;

    protected void rotateAndScaleCropImageView(final int duration,
                                               final float rotateFrom, final float rotateTo,
                                               final float scaleFrom, final float scaleTo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sharing one interpolator keeps rotate and scale in step. fillAfter keeps the
                // final transform on maskImage after the animation ends.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(duration);
                animationSet.setFillAfter(true);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // isBusy is cleared only when the animation finishes; isRotating is not
                        // reset here.
                        isBusy = false;
                        if (isRotating) {
                            setCropPanelVisible(false);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Both animations pivot around the view centre, so rotating and scaling do not
                // shift it.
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
     * Runs on the UI thread. Non-positive sizes are ignored, and the view is only laid out again
     * when its size actually changes. The stored size includes CROP_CIRCLE_DIAMETER, which
     * applyCropRect and computeMosaicRect subtract again.
     */
    protected void resetCropViewSize(final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (width > 0 && height > 0) {
                    ViewGroup.LayoutParams params = cropView.getLayoutParams();
                    if (params.width != width + BPConfig.CROP_CIRCLE_DIAMETER || params.height != height + BPConfig.CROP_CIRCLE_DIAMETER) {
                        // The previous width and height are kept in these fields before being
                        // overwritten.
                        bitmapRotation = params.width;
                        brightnessValue = params.height;
                        params.width = width + BPConfig.CROP_CIRCLE_DIAMETER;
                        params.height = height + BPConfig.CROP_CIRCLE_DIAMETER;
                        cropView.setLayoutParams(params);
                    }
                }

            }
        });
    }

    /**
     * The saved crop values are copied back into the live ones before anything is sized or
     * animated, because the rotation, flip and scale read below must be the restored ones.
     */
    private void restoreCropState() {
        rotationDegrees = flipVertical;
        clipFlip = rotationSteps;
        cropScale = clipViewScale;
        clipRectBackup = new RectF(clipRect2);
        clipType = pendingRotation;
        resetCropViewSize(cropContentWidth, cropContentHeight);

        float rot = rotationDegrees;
        // A quarter turn swaps width and height, so only then is the image scaled by cropScale. At
        // 0 or 180 degrees it stays at 1.
        float v2 = (rotationDegrees == 0 || rotationDegrees == 180) ? 1 : cropScale;
        // Set before the animation starts, so its end handler hides the crop panel.
        isRotating = true;
        // A duration of 0 applies the restored rotation and scale at once.
        rotateAndScaleCropImageView(0, 0, rot, 1, v2);
        cropLayout.setAlpha(0);
        applyFlipScale();
        editMode = -1;
    }

    private void applyCropRect() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
        } else {
            if (isFinishing()) {
                return;
            }
        }

        ViewGroup.LayoutParams params = cropView.getLayoutParams();

        // Kept so that restoreCropState can lay the crop view out again at the same content size.
        cropContentWidth = params.width - BPConfig.CROP_CIRCLE_DIAMETER;
        cropContentHeight = params.height - BPConfig.CROP_CIRCLE_DIAMETER;
        if (clipRect == null) {
            clipRect = new Rect();
        }

        Rect realCropRect = highlightView.getRealCropRect();
        if (rotationDegrees == 0 && clipFlip == 0) {
            clipRectBackup = new RectF(realCropRect);
            clipRect = new Rect(realCropRect);
        } else {
            clipRectBackup = new RectF(realCropRect);
            computeMosaicRect(realCropRect);

        }
        // The mosaic rect reaches the engine before the size checks below, so it is set even when
        // the crop is rejected as too small or as having no fitted size.
        BPhotoEngine.getInstance(engineId).setMosiacRect(clipRect);
        // Both sides must be at least 10 px; otherwise message 257 is posted instead of cropping.
        if (realCropRect.right - realCropRect.left >= 10 && realCropRect.bottom - realCropRect.top >= 10) {
            int[] size = Utils.getFitInSize(realCropRect.right - realCropRect.left, realCropRect.bottom - realCropRect.top, cropHeight2, cropOffsetX);
            if (size[0] <= 0 || size[1] <= 0)
                return;

            cropWidth = size[0];
            cropHeight = size[1];
            BPhotoEngine.getInstance(engineId).setRotateFlip(rotationDegrees, clipFlip);
            frameRect = mapRectToOutput(clipRect);

            // Only the top and left edges are clamped at zero.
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
            // callback case 3 reads this flag and clears it.
            isBeautyOn = true;

            if (textureView != null) {
                ViewGroup.LayoutParams params2 = textureView.getLayoutParams();
                // When the display size changes, applyEffect is not called here, and isCropApplied
                // marks the pending resize. With no textureView, neither happens.
                if (params2.width != size[0] || params2.height != size[1]) {
                    isCropApplied = true;
                    applyDisplaySize(size[0], size[1]);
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
        // outSize holds the engine's current output size as {width, height}. After a quarter turn
        // the x axis spans outSize[1] and the y axis spans outSize[0], so the 90 and 270 branches
        // mirror against the swapped entries.
        int[] outSize = BPhotoEngine.getInstance(engineId).getCurOutputSize();
        TRect newRect = new TRect();

        // clipFlip 1 mirrors x, 2 mirrors y and 3 mirrors both. For example, with outSize {1000,
        // 800}, rotation 0 and clipFlip 1, left 100 and right 300 become left 700 and right 900.
        // Any other rotation or flip value leaves newRect as it was constructed.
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
                // A half turn combined with flip 3 cancels out, so the rect passes through
                // unchanged.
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
     * Writes into the clipRect field, which must already exist. applyCropRect allocates it first
     * and calls this only when rotation or flip is non-zero, so the identity case has no branch
     * here.
     */
    private void computeMosaicRect(Rect offsetRect) {
        Rect rect = new Rect(offsetRect);

        ViewGroup.LayoutParams layoutParams = cropView.getLayoutParams();
        // The crop view is laid out CROP_CIRCLE_DIAMETER larger than its content, so the diameter
        // is subtracted to mirror against the content size.
        int offsetWidth = layoutParams.width - BPConfig.CROP_CIRCLE_DIAMETER;
        int offsetHeight = layoutParams.height - BPConfig.CROP_CIRCLE_DIAMETER;

        if (clipFlip == 0) {
            // Quarter turns divide by cropScale, which must be non-zero, and truncate to int; half
            // turns only mirror. For example, with cropScale 2, offsetWidth 600 and rect (100, 50,
            // 300, 250), a 90 degree turn gives left 25, right 125, top 150 and bottom 250.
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
        switch (what) {
            case 3: {
                filterApplying = false;
                beautifyPrepared = false;

                adjustRatio = 1;

                // isBeautyOn is set by applyCropRect. When it is on, this branch records the crop,
                // hides the highlight and leaves edit mode.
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
                // Posted to the UI thread, so the dialog is hidden there whichever thread delivers
                // the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBTWaittingDialog();
                    }
                });

                SaveResultObj saveResultObj = (SaveResultObj) data;

                // With a result, the file is scanned and the activity finishes with it. Without
                // one, isSaving is cleared and the activity stays open.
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
                // Only a TSkinBrightParam payload is taken. It is copied, and its radius and sigma
                // are kept as the base values.
                if (data instanceof TPhotoEditor.TSkinBrightParam) {
                    beautifyPrepared = false;
                    beautifyCancelled = true;
                    skinBrightParam = new TPhotoEditor.TSkinBrightParam((TPhotoEditor.TSkinBrightParam) data);
                    cuteBaseRadius = skinBrightParam.mRad;
                    cuteBaseSigma = skinBrightParam.mSigmaSR;
                }
            }
            break;
            case 23: {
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
                if (radialGradientView != null) {
                    setRadialGradientVisible(true);
                    // The handler's message 8 follows 800 ms after the gradient is shown. Without
                    // radialGradientView, nothing is shown or sent.
                    handler.sendEmptyMessageDelayed(8, 800);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Pushes frameRect to the engine and sizes the render view to fit it. The scale factor reaches
     * the engine before any resize.
     */
    private void updateRenderSize() {
        Rect rect = new Rect(frameRect.getLeft(), frameRect.getTop(), frameRect.getRight(), frameRect.getBottom());
        BPhotoEngine.getInstance(engineId).setFrameRectF(rect);

        int[] size = Utils.getFitInSize(frameRect.getWidth(), frameRect.getHeight(), cropHeight2, cropOffsetX);
        updateScaleFactor(size[0]);

        BPhotoEngine.getInstance(engineId).setScaleFactor(filterScale);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // A changed size goes through applyDisplaySize with isLocked set. Otherwise the theme for
        // editMode is cancelled here, and edit mode 13 also re-initialises the crop dimensions.
        if (params.width != size[0] || params.height != size[1]) {
            isLocked = true;
            applyDisplaySize(size[0], size[1]);
        } else {
            BPhotoEngine.getInstance(engineId).cancelTheme(editMode);
            if (editMode == 13) {
                initCropDimensions();
            }
        }
        // Called in both branches, after any resize has been requested.
        BPhotoEngine.getInstance(engineId).setRenderViewSize(size[0], size[1]);
    }

    /**
     * filterApplying stays true until callback case 3 or 4 clears it. currentTheme must not be
     * null.
     */
    private void applyFrameAndEffect() {
        filterApplying = true;
        int[] size;

        // An empty theme uses frameRect as it is, with a fit scale of 1. Otherwise the frame size
        // comes from computeThemeFrameSize, and the engine receives cropFrameRect.
        if (currentTheme.isEmpty) {
            Rect rect = new Rect(frameRect.getLeft(), frameRect.getTop(), frameRect.getRight(), frameRect.getBottom());
            BPhotoEngine.getInstance(engineId).setFrameRectF(rect);

            fitScaleX = 1;
            fitScaleY = 1;


            size = Utils.getFitInSize(frameRect.getRight() - frameRect.getLeft(), frameRect.getBottom() - frameRect.getTop(), cropHeight2, cropOffsetX);
        } else {
            int[] mapSize = computeThemeFrameSize(frameRect);
            BPhotoEngine.getInstance(engineId).setFrameRectF(cropFrameRect);

            size = Utils.getFitInSize(mapSize[0], mapSize[1], cropHeight2, cropOffsetX);
        }

        updateScaleFactor(size[0]);

        BPhotoEngine.getInstance(engineId).setScaleFactor(filterScale);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // As in applyCropRect, applyEffect runs directly only when the view already has the fitted
        // size.
        if (params.width != size[0] || params.height != size[1]) {
            isCropApplied = true;
            applyDisplaySize(size[0], size[1]);
        } else {
            BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
        }
    }

    /**
     * The parameter hides the cropWidth field. baseCropSize must be non-zero. Without a window,
     * for example, 540 over 1080 gives 0.5.
     */
    private void updateScaleFactor(int cropWidth) {
        if (hasWindow && mediaWindow != null) {
            filterScale = cropWidth * (mediaWindow.rect.getRight() - mediaWindow.rect.getLeft()) / baseCropSize;

        } else {
            filterScale = cropWidth / (float) (baseCropSize);
        }
    }




}
