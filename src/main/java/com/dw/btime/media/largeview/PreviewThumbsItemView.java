/*
 * A thumbnail cell for a preview strip that is also an image-load target. The owner calls
 * setRequestTag before starting a load. loadResult and loadError then drop any callback whose tag
 * differs, so a late reply to an earlier request cannot replace the current picture. select,
 * setMaskVisible and setIsVideo switch the stroke, grey and video overlays on and off, and
 * addPadding adds a fixed gap at either side.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import pl.droidsonroids.gif.GifDrawable;

public class PreviewThumbsItemView extends FrameLayout implements ITarget {
    private View strokeMask;
    private View greyMask;
    private View videoMask;
    private ImageView thumbView;

    /**
     * Tag of the load this cell is waiting for; it is compared with the tag of each callback.
     */
    private int requestTag;

    /**
     * The 7dp gap in pixels, worked out once in initViews and reused by addPadding.
     */
    private int paddingPx;

    public PreviewThumbsItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_preview_thumbs, this, true);
        int parentHeight = getResources().getDimensionPixelSize(R.dimen.preview_thumbs_size);
        // 宽度包裹，高度设置为父布局的高度
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, parentHeight);
        setLayoutParams(params);

        thumbView = findViewById(R.id.iv_preview_thumbs);
        strokeMask = findViewById(R.id.v_preview_mask_stroke);
        greyMask = findViewById(R.id.v_preview_mask_grey);
        videoMask = findViewById(R.id.v_preview_mask_video);

        paddingPx = ScreenUtils.dp2px(getContext(), 7);
    }

    public void addPadding(boolean needStartPadding, boolean needEndPadding) {
        // setPadding takes left and right, so the "start" gap always goes on the left and the
        // "end" gap on the right, whatever the layout direction.
        setPadding(needStartPadding ? paddingPx : 0, 0, needEndPadding ? paddingPx : 0, 0);
    }

    public void select(boolean select) {
        if (select) {
            strokeMask.setVisibility(VISIBLE);
        } else {
            strokeMask.setVisibility(GONE);
        }
    }

    /**
     * Unlike select and setIsVideo, this goes through BTViewUtils to show or hide the grey
     * overlay.
     */
    public void setMaskVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(greyMask);
        } else {
            BTViewUtils.setViewGone(greyMask);
        }
    }

    public void setIsVideo(boolean isVideo) {
        videoMask.setVisibility(isVideo ? VISIBLE : GONE);
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int tag) {
    }

    public void setImage(@Nullable Drawable medRect) {
        thumbView.setImageDrawable(medRect);
    }

    public void setImage(@NonNull Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
    }

    @Override
    public void loadError(Drawable errDrawable, int tag) {
        if (tag != requestTag) return;
        // A failed load shows a flat colour fill instead of an error drawable.
        thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
    }

    @Override
    public void loadResult(Object result, int tag) {
        if (tag != requestTag) return;
        // Bitmaps and GIF drawables are shown. Any other result, including null, gets the same
        // flat fill as loadError.
        if (result instanceof Bitmap) {
            thumbView.setImageBitmap((Bitmap) result);
        } else if (result instanceof GifDrawable) {
            thumbView.setImageDrawable((GifDrawable) result);
        } else {
            thumbView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }
}
