package com.dw.btime.module.baopai.photoeffect;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dw.bcap.photoengine.TPhotoEditor;
import com.dw.bcap.videoengine.TAspectInfo;
import com.dw.bcap.videoengine.TMediaWindow;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.module.baopai.BPhotoEngine;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.SafeHandler;
import com.dw.btime.module.baopai.sticker.StickerApplyItem;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btime.module.baopai.view.BottomBarLayoutAnimator;
import com.dw.btime.module.baopai.view.CropView;
import com.dw.btime.module.baopai.view.DisplayViewAnimator;
import com.dw.btime.module.baopai.view.HighlightView;
import com.dw.btime.module.baopai.view.RadialGradientView;
import com.dw.btime.module.baopai.view.StickerPage;
import com.dw.btime.module.uiframe.LifeProcessorActivity;
import java.util.List;

public class PhotoEffectActivity extends LifeProcessorActivity implements BPhotoEngine.PhotoEngineListener{

    private View contentView;

    private int cropWidth, cropHeight;
    private String cacheKey;

    HighlightView highlightView;
    private DisplayViewAnimator displayAnimator;
    private BottomBarLayoutAnimator bottomBarAnimator;

    private ImageView confirmView, blingImage, snapshotView, displayImageView;

    private FrameLayout bottomContainer, bottomPanel;
    private LinearLayout tabLayout;
    private CropView cropView;
    private RelativeLayout cropLayout;
    private TextureView textureView;

    private Animation fadeOutAnim;

    private boolean blingShowing, displayContextReady;
    private boolean cropDirty;

    private boolean filterChanged = false;
    private boolean cropChanged = false;
    private boolean clipCommitted = false;
    private boolean clipDirty = false;
    private boolean adjustCommitted = false;
    private boolean adjustChanged = false;
    private boolean hasStickers = false;

    /**
     * -1 after any confirm; confirmClipAndRotate acts only on clipMode 3.
     */
    private int clipMode = -1;
    private int editMode = -1;

    private SafeHandler handler = new SafeHandler(messageCallback);

    private CropView.CropLocationInfo cropLocation;

    private RectF clipRect2;
    private RectF clipRectBackup;

    /**
     * Receives clipType when a clip/rotate is confirmed.
     */
    private int pendingRotation = -1;
    private int clipType = -1;
    float currentScale = 1.0f;

    private List<StickerApplyItem> stickerItems;

    private boolean bottomBarHidden = false;

    float filterScale = 1.0f;

    TPhotoEditor.TSkinBrightParam baseSkinParam;
    TPhotoEditor.TSkinBrightParam defaultBeautyParam = new TPhotoEditor.TSkinBrightParam();

    float baseScale, baseScaleX;

    TAspectInfo aspectInfo = null;
    TMediaWindow mediaWindow = null;

    private int canvasWidth, canvasHeight;

    /**
     * Passed to BPhotoEngine.getInstance on every engine call in this class.
     */
    private int engineId = -1;

    /**
     * The engine gets the new sticker display size on the calling thread, but the view resize is
     * posted to the UI thread.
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
                    // The texture view stays invisible until showRenderView is called, and the
                    // snapshot covers it until then.
                    ViewUtils.setViewInVisible(textureView);
                    layoutParams.width = width;
                    layoutParams.height = height;
                    textureView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    private void releaseDisplayContext() {
        // The flag is cleared only after the engine has released its display context.
        BPhotoEngine.getInstance(engineId).unInitDisplayContext();
        displayContextReady = false;
    }

    void setDisplayBitmap(Bitmap bitmap) {
        // FIT_XY stretches the bitmap to the view bounds and does not keep its aspect ratio.
        displayImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        displayImageView.setImageBitmap(bitmap);
    }

    protected void showRenderView() {
        // On the main thread the view is changed at once; from any other thread the change is
        // posted and happens later.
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

    private RadialGradientView radialGradientView;

    void setRadialGradientVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The gradient view may be absent; in that case nothing happens, and hiding uses GONE.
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

    private void updateConfirmState() {
        // Confirm turns on only when at least one of these five flags is set; clipDirty and
        // cropChanged on their own do not count.
        if (!filterChanged && !hasStickers && !adjustChanged && !clipCommitted && !adjustCommitted) {
            setConfirmEnabled(false);
        } else {
            setConfirmEnabled(true);
        }
    }

    /**
     * Enabling also shows the button and disabling hides it, so a disabled confirm is never
     * visible.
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

    private RelativeLayout editContainer;
    private ImageView previewImage;
    void setTopLayoutVisible(final boolean visible) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Each of the two views is checked for null separately, so a missing one does not stop
            // the other from updating.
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

    /**
     * The crop layout and the crop view are always shown or hidden together.
     */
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

    private void showBling() {
        blingShowing = true;
        if (blingImage != null) {
            blingImage.setVisibility(View.VISIBLE);
            blingImage.setImageResource(R.drawable.photo_effect_bling);
            ((AnimationDrawable) blingImage.getDrawable()).start();
        }
        // Message 3 is posted to the handler one second after the animation starts; blingShowing
        // is set whatever happens to blingImage.
        handler.sendEmptyMessageDelayed(3, 1000L);
    }

    private void resetToolbarView() {
        showStickerPages(false);
        ViewUtils.setViewVisible(bottomPanel);
        bottomPanel.startAnimation(fadeOutAnim);
        // Clearing the container first detaches tabLayout if it is already a child, since addView
        // throws IllegalStateException for a view that still has a parent.
        bottomContainer.removeAllViews();
        bottomContainer.addView(tabLayout);
        // Either animator may be absent; the reset works without them.
        if (displayAnimator != null) {
            displayAnimator.shrink();
        }
        if (bottomBarAnimator != null) {
            bottomBarAnimator.shrink();
        }
    }

    public void confirmClipAndRotate() {

        // Only clipMode 3 with editMode 2 or 3 does any work; any other pair just resets editMode
        // to -1 below.
        if (clipMode == 3 && editMode == 2) {
            // The clip/rotate task runs asynchronously, so the state set after this call is in
            // place before the task's result can be relied on.
            new ClipRotateTask(2).execute(0);
            removeAllStickers();
            resetToolbarView();
            pendingRotation = clipType;
            // Copied into a new RectF so later edits to clipRectBackup do not change the committed
            // clip rectangle.
            clipRect2 = new RectF(clipRectBackup);
            editMode = -1;
            // The clear-stickers dialog copies this flag into clipCommitted, which is what lets
            // the confirm button turn on.
            clipDirty = true;
            cropLocation = cropView.generateLocationInfo();
        } else if (clipMode == 3 && editMode == 3) {
            // Stickers are removed before the rotation and frame are applied, so none are left
            // placed against the old geometry.
            removeAllStickers();
            applyRotationAndFrame();
            resetToolbarView();
            BPhotoEngine.getInstance(engineId).setMosiacRect(null);
            // After this commit the canvas takes the crop size, and the saved crop location and
            // mosaic rect no longer apply.
            canvasWidth = cropWidth;
            canvasHeight = cropHeight;
            cropLocation = null;
        }

        editMode = -1;
    }

    private void showDropEditDialog() {

        // bottomBarHidden is the guard against stacking dialogs: it is set when a dialog is shown
        // and cleared by its dismiss listener.
        if (bottomBarHidden) {
            return;
        }

        TextView titleTv = null;
        TextView msgTv = null;
        TextView cancelTv = null;
        TextView confirmTv = null;
        View dialogView = null;

        // If inflation or lookup fails, the error is only logged; the views may then be null, so
        // the listeners below check for null.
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
            // The dialog is 80% of the screen width, for example 864 px on a 1080 px wide display.
            int dialogWidth = (int) (dm.widthPixels * 0.8F);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature has to run before setContentView, because Android rejects feature
            // requests once content is added.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent window background leaves only the inflated layout visible.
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
                    // cropDirty is set before cancelEdit so that cancelEdit sees it.
                    cropDirty = true;
                    cancelEdit();
                }
            });
        }

        // The flag is set only if the dialog is actually shown, so a finishing activity does not
        // block later dialogs.
        if (!isFinishing()) {
            bottomBarHidden = true;
            dialog.show();
        }
    }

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
        // This dialog has no cancel button and cannot be dismissed from outside, so confirm is the
        // only way out, and it cancels the edit.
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
            // Unlike the drop-edit dialog, the flag is set after show.
            dialog.show();
            bottomBarHidden = true;
        }
    }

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
                    // The commit runs first so that clipDirty holds its new value before it is
                    // read.
                    confirmClipAndRotate();
                    // clipCommitted only ever goes from false to true here; once set, a later
                    // clean clip does not clear it.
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

    private void addSticker(AuthoringSticker sticker, String sug) {
        // The cache key is cleared even when the sticker is rejected just below.
        cacheKey = null;
        // A sticker without an sid is ignored.
        if (sticker == null || sticker.getSid() == null) {
            return;
        }

        if (stickerItems != null) {
            // Controls on earlier stickers are hidden, so only the new sticker shows its controls.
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

}
