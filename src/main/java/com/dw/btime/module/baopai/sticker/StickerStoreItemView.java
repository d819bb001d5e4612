/*
 * Draws one sticker tile: a thumbnail fed by the image loader, with this view acting as the
 * ITarget, and a fan-shaped percent overlay while the sticker downloads. The child views are
 * looked up in onFinishInflate, so the tile has to be inflated from a layout that holds both ids.
 * Download callbacks may arrive off the main thread, so hideDownloadView and postDownloadProgress
 * change visibility through the main thread.
 */
package com.dw.btime.module.baopai.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.view.FanPercentProgressView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

public class StickerStoreItemView extends FrameLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private FanPercentProgressView progressView;

    public StickerStoreItemView(Context context) {
        this(context, null);
    }

    public StickerStoreItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerStoreItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.img_sticker_store_item);
        progressView = (FanPercentProgressView) findViewById(R.id.pv_sticker_store_item);
    }

    /**
     * Every bind hides the progress overlay first, so a recycled tile never shows a previous
     * sticker's download. A null item makes the tile invisible while still taking up its space.
     */
    public void setInfo(StickerItem item) {
        ViewUtils.setViewGone(progressView);
        if (item != null) {
            ViewUtils.setViewVisible(this);
            ImageLoaderUtil.loadImage(this, item.mThumbFileItem, this);
        } else {
            ViewUtils.setViewInVisible(this);
        }
    }


    /**
     * Placeholder and error both go to loadResult with a null bitmap, which shows the flat grey
     * fill.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolder, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable errorDrawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadResult(Bitmap bitmap, int from) {
        if (bitmap != null) {
            thumbView.setImageBitmap(bitmap);
        } else {
            thumbView.setImageDrawable(new ColorDrawable(0xffe0e0e0));
        }
    }

    /**
     * The overlay is hidden at once on the main thread; from any other thread the change is posted
     * to the view.
     */
    public void hideDownloadView() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ViewUtils.setViewGone(progressView);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewGone(progressView);
                }
            });
        }
    }

    /**
     * setProgress runs on the caller's thread; only the first update that finds the overlay hidden
     * posts the change that makes it visible.
     */
    public void postDownloadProgress(final int percent) {
        progressView.setProgress(percent);
        if (progressView.getVisibility() != View.VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewVisible(progressView);
                }
            });
        }
    }
}
