package com.dw.btime.module.baopai.photoeffect;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.mgr.BPSpMgr;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerAddPage;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import com.dw.btve.common.TRect;
import java.util.List;

/**
 * Photo editing screen rendered by the BPhotoEngine instance for engineId onto a TextureView.
 * Touch input drives mosaic drawing in edit mode 12 and a movable, pinch-resizable focus circle in
 * edit mode 13.
 */
public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener {
    float baseScale;
    private TextureView textureView;
    private View editorRootView;
    private ImageView cancelButton;
    private RadialGradientView radialGradientView;
    private RelativeLayout editContainer;
    private ImageView previewImage;
    private StickerAddPage stickerAddPage;
    private ImageView confirmView;
    private boolean isLocked;

    private FrameLayout bottomPanel;
    private FrameLayout bottomContainer;
    private LinearLayout tabLayout;
    private TextView cuteLabel;
    private TextView clipLabel;
    private TextView adjustLabel;
    private TextView filterLabel;
    private TextView stickerLabel;
    private TextView cuteValueText;
    private TextView adjustValueText;
    private RelativeLayout cropLayout;
    private CropView cropView;
    private ImageView maskImage;
    private View contentView;
    private boolean displayContextReady;
    private View bodyView;
    private BottomBarLayoutAnimator bottomBarAnimator;

    private boolean cropDirty;
    private String photoPath;
    private String leftButtonText;
    private List<StickerApplyItem> stickerItems;
    TPhotoEditor.TSkinBrightParam skinBrightParam;
    private boolean filterChanged = false;
    private boolean cropChanged = false;
    private boolean clipCommitted = false;
    private boolean adjustCommitted = false;
    private boolean adjustChanged = false;
    private boolean cropApplied = false;
    private boolean hasStickers = false;
    public boolean isSaving;
    private int editMode = -1;
    private int clipRight;
    private boolean gridEnabled;

    private float touchStartX;
    private float touchStartY;
    private float focusX;
    private float lastTouchX;
    private float centerX;
    private float centerY;
    float filterScale = 1.0f;
    private int circleRadius;
    /**
     * endScale and focusTouchX start at -1 and collect drag offsets in frame coordinates. centerX
     * and centerY hold the circle centre in view pixels.
     */
    private float endScale = -1.0f;
    private float focusTouchX = -1.0f;
    private int filterIndex;
    private TRect frameRect = new TRect(0, 0, 0, 0);

    private int engineId = -1;
    private int outWidth;
    private int outHeight;
    private ThemeDataNew currentTheme;
    private int clipMode = -1;
    private int rotationDegrees = 0;
    private boolean isCropApplied;
    private int clipFlip = 0;

    float currentScale = 1.0f;
    private SurfaceTexture previewSurface;

    TMediaWindow mediaWindow = null;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViewsV1() {
        contentView = findViewById(R.id.pg_downloading);
        editorRootView = findViewById(R.id.layout_sticker_overlay);
        // Tapping the sticker overlay hides it and records through BPSpMgr that it has been shown.
        editorRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.setViewGone(editorRootView);
                BPSpMgr.getInstance().hasShowStickerOverlay();
            }
        });
        // contentView consumes all touches, so views beneath it get none while it is shown.
        ViewUtils.setOnTouchListenerReturnTrue(contentView);
        bottomPanel = (FrameLayout) findViewById(R.id.title_bar);
        bodyView = findViewById(R.id.displayContainer);

        stickerAddPage = (StickerAddPage) findViewById(R.id.sticker_add_page);
        stickerAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sticker page hides the controls of every applied sticker. A null or
                // empty list does nothing.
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
        radialGradientView = (RadialGradientView) findViewById(R.id.focusView);
        confirmView = (ImageView) findViewById(R.id.effect_compare);
        // Confirm starts disabled and is enabled by the first touch in focus mode.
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

        bottomContainer = (FrameLayout) findViewById(R.id.layout_bottom);
        bottomBarAnimator = new BottomBarLayoutAnimator(bottomContainer);

        cuteValueText = (TextView) findViewById(R.id.iv_back);
        cuteValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button asks before discarding if any of these five edit flags is set,
                // otherwise it cancels at once. The save button checks the same five flags.
                if (filterChanged || adjustCommitted || clipCommitted || adjustChanged || hasStickers) {
                    showDropEditDialog();
                } else {
                    cancelEdit();
                }
            }
        });
        adjustValueText = (TextView) findViewById(R.id.tv_save_result);
        // photoPath and leftButtonText are read here, so they must be set before this method runs.
        if (!TextUtils.isEmpty(photoPath)) {
            adjustValueText.setText(photoPath);
        }
        // An empty left-button text shows only a back-arrow icon. Any other text replaces the
        // icon.
        if (TextUtils.isEmpty(leftButtonText)) {
            cuteValueText.setText("");
            cuteValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back_arrow, 0, 0, 0);
        } else {
            cuteValueText.setText(leftButtonText);
        }
        adjustValueText.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing edited, the screen exits with a result of true instead of saving.
                if (filterChanged || adjustCommitted || clipCommitted || adjustChanged || hasStickers) {
                    startSave();
                } else {
                    exitWithResult(true);
                }
            }
        }));

        // Holding the confirm view shows the top layout and releasing hides it. Returning true is
        // needed to receive the ACTION_UP after ACTION_DOWN.
        confirmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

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
                previewSurface = surface;
                // The display context is created only on the first surface. Later surfaces resume
                // rendering on the new SurfaceTexture.
                if (!displayContextReady) {
                    BPhotoEngine.getInstance(engineId).initDisplayContext(surface);
                    displayContextReady = true;
                } else {
                    BPhotoEngine.getInstance(engineId).resumeRender(surface);
                }


            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // isCropApplied and isLocked are one-shot flags consumed by the next size change.
                // The display size is set before the effect or theme call, so that call uses the
                // new size.
                if (isCropApplied) {
                    isCropApplied = false;
                    BPhotoEngine.getInstance(engineId).setDisplaySize(width, height);
                    BPhotoEngine.getInstance(engineId).applyEffect(currentTheme);
                }
                if (isLocked) {
                    isLocked = false;
                    // In focus mode the crop dimensions are rebuilt before the display size
                    // changes.
                    if (editMode == 13) {
                        initCropDimensions();
                    }
                    BPhotoEngine.getInstance(engineId).setDisplaySize(width, height);
                    BPhotoEngine.getInstance(engineId).cancelTheme(editMode);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (displayContextReady) {
                    // Without cropDirty, rendering is only paused so the next available surface
                    // can resume it. With cropDirty, the display context is released instead.
                    if (!cropDirty) {
                        BPhotoEngine.getInstance(engineId).pauseRender();
                    } else {
                        releaseDisplayContext();
                    }
                }
                previewSurface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself. No
                // rendering may target it after this returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Each new frame hides the cancel button unless a save is running.
                if (!isSaving) {
                    ViewUtils.setViewGone(cancelButton);
                }
            }
        });

        textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches reach the drawing and focus logic only when clipMode is 3. Otherwise the
                // handler returns false and the event passes on unhandled.
                if (clipMode != 3) {

                    return false;
                }
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel. For example, 10.6 becomes 11.
                int touchX = (int) (event.getX() + 0.5f);
                int touchY = (int) (event.getY() + 0.5f);
                //画笔
                if (editMode == 12) {
                    // Masking strips the pointer index, so multi-touch actions compare as plain
                    // action codes.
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
                    // Returning true in drawing mode keeps MOVE and UP events coming after DOWN.
                    return true;
                    //追焦
                } else if (editMode == 13) {
                    // Any touch in focus mode enables the confirm view, which starts disabled.
                    setConfirmEnabled(true);
                    int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (actionMask) {
                        case MotionEvent.ACTION_UP:
                            // Lifting the last finger resets the pointer count, hides the gradient
                            // and applies the focus once per gesture.
                            clipRight = 0;
                            setRadialGradientVisible(false);
                            applyFocus();
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            gridEnabled = false;
                            // clipRight counts the pointers down, and touchStartX keeps the
                            // spacing the pinch measures from.
                            touchStartX = Utils.spacing(event);
                            clipRight += 1;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Dragging is enabled only by a fresh ACTION_DOWN. Any second pointer
                            // going down or up clears it, so after a pinch the circle stays still
                            // until the next gesture.
                            gridEnabled = true;
                            clipRight = 1;
                            // touchStartY holds the last x and lastTouchX holds the last y. The
                            // drag code reads them the same way.
                            touchStartY = touchX;
                            lastTouchX = touchY;
                            setRadialGradientVisible(true);
                            BPhotoEngine.getInstance(engineId).focusSetAlpha(0);
                            BPhotoEngine.getInstance(engineId).drawFocus();
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            gridEnabled = false;
                            clipRight -= 1;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Two or more pointers down means a pinch. The break inside this
                            // branch keeps the drag code below from also running.
                            if (clipRight >= 2) {
                                float endX = Utils.spacing(event);
                                // Spacing changes of one pixel or less are ignored, so small
                                // jitter in a pinch does not redraw the circle.
                                if (endX > touchStartX + 1 || endX < touchStartX - 1) {
                                    // The pinch scales the radius by the ratio of new to old
                                    // finger spacing, clamped to the range filterIndex to
                                    // circleRadius. For example, radius 100 with spacing growing
                                    // from 200 to 220 gives 110.
                                    float radius = focusX * endX / touchStartX;
                                    if (radius <= filterIndex) {
                                        focusX = filterIndex;
                                        radialGradientView.setRadius(focusX);
                                    } else if (radius >= circleRadius) {
                                        focusX = circleRadius;
                                        radialGradientView.setRadius(focusX);
                                    } else {
                                        focusX = radius;
                                        radialGradientView.setRadius(focusX);
                                    }
                                    // The baseline moves to the current spacing, so each move
                                    // scales from the previous one rather than from the pinch
                                    // start.
                                    touchStartX = endX;
                                    radialGradientView.invalidate();
                                }
                                break;
                            }
                                if (gridEnabled) {
                                    ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                                    float pointX = touchX;
                                    float pointY = touchY;
                                    float getDx = pointX - touchStartY;
                                    float getDy = pointY - lastTouchX;

                                    float customPointX = centerX + getDx;
                                    float customPointY = centerY + getDy;

                                    // The circle centre is clamped to the view's layout width and
                                    // height. The delta is then recomputed so the image-space
                                    // position moves only by the clamped amount. For example,
                                    // centerX 10 with a drag of -30 stops at 0 and applies -10.
                                    if (customPointX < 0) {
                                        customPointX = 0;
                                        getDx = customPointX - centerX;
                                    } else if (customPointX > layoutParams.width) {
                                        customPointX = layoutParams.width;
                                        getDx = customPointX - centerX;
                                    }
                                    centerX = customPointX;
                                    if (customPointY < 0) {
                                        customPointY = 0;
                                        getDy = customPointY - centerY;
                                    } else if (customPointY > layoutParams.height) {
                                        customPointY = layoutParams.height;
                                        getDy = customPointY - centerY;
                                    }
                                    centerY = customPointY;
                                    radialGradientView.setCircleCenter(centerX, centerY);
                                    touchStartY = pointX;
                                    lastTouchX = pointY;
                                    radialGradientView.invalidate();
                                    float width = frameRect.getWidth();
                                    // View pixels are divided by this scale to get frame pixels.
                                    // For example, a 1080 px view over a 2160 px frame gives 0.5,
                                    // so a 10 px drag moves the focus 20 px.
                                    float scale = layoutParams.width / width;
                                    // map the drag delta into image coordinates by rotation and flip mode
                                    if (rotationDegrees == 0) {
                                        // rotationDegrees is matched only at 0, 90, 180 and 270,
                                        // and clipFlip only at 0 to 3. Any other value leaves
                                        // focusTouchX and endScale unchanged.
                                        if (clipFlip == 0) {
                                            focusTouchX = focusTouchX + getDx / scale;
                                            endScale = endScale + getDy / scale;
                                        } else if (clipFlip == 1) {
                                            focusTouchX = focusTouchX - getDx / scale;
                                            endScale = endScale + getDy / scale;
                                        } else if (clipFlip == 2) {
                                            focusTouchX = focusTouchX + getDx / scale;
                                            endScale = endScale - getDy / scale;
                                        } else if (clipFlip == 3) {
                                            focusTouchX = focusTouchX - getDx / scale;
                                            endScale = endScale - getDy / scale;
                                        }
                                    } else if (rotationDegrees == 90) {
                                        if (clipFlip == 0) {
                                            endScale = endScale - getDx / scale;
                                            focusTouchX = focusTouchX + getDy / scale;
                                        } else if (clipFlip == 1) {
                                            endScale = endScale + getDx / scale;
                                            focusTouchX = focusTouchX + getDy / scale;
                                        } else if (clipFlip == 2) {
                                            endScale = endScale - getDx / scale;
                                            focusTouchX = focusTouchX - getDy / scale;

                                        } else if (clipFlip == 3) {
                                            focusTouchX = focusTouchX + getDx / scale;
                                            endScale = endScale - getDy / scale;
                                        }
                                    } else if (rotationDegrees == 180) {
                                        if (clipFlip == 0) {
                                            focusTouchX = focusTouchX - getDx / scale;
                                            endScale = endScale - getDy / scale;

                                        } else if (clipFlip == 1) {
                                            focusTouchX = focusTouchX + getDx / scale;
                                            endScale = endScale - getDy / scale;

                                        } else if (clipFlip == 2) {
                                            focusTouchX = focusTouchX - getDx / scale;
                                            endScale = endScale + getDy / scale;

                                        } else if (clipFlip == 3) {
                                            focusTouchX = focusTouchX + getDx / scale;
                                            endScale = endScale + getDy / scale;

                                        }
                                    } else if (rotationDegrees == 270) {
                                        if (clipFlip == 0) {
                                            endScale = endScale + getDx / scale;
                                            focusTouchX = focusTouchX - getDy / scale;

                                        } else if (clipFlip == 1) {
                                            endScale = endScale - getDx / scale;
                                            focusTouchX = focusTouchX - getDy / scale;

                                        } else if (clipFlip == 2) {
                                            endScale = endScale + getDx / scale;
                                            focusTouchX = focusTouchX + getDy / scale;
                                        } else if (clipFlip == 3) {
                                            focusTouchX = focusTouchX - getDx / scale;
                                            endScale = endScale + getDy / scale;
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

}
