/*
 * An ImageView that keeps the display counts in ImageCacheMgr in step with the bitmap it shows.
 * Whenever its content is replaced or the view is detached, the count for the old BitmapDrawable
 * goes down, and a newly set bitmap gets its count raised. Only bitmaps held in the cache are
 * counted, since the manager ignores any others.
 */
package com.dw.btime.core.imageload;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView内存泄漏防护，参见：{@link ImageCacheMgr#decreaseDisplayCount(Bitmap)}
 */
public class CachedImageView extends ImageView {
    /**
     * Set just before super.setImageBitmap runs. In the platform ImageView that call passes
     * through setImageDrawable, and this flag makes the nested call skip a second release.
     */
    private boolean bitmapSet = false;

    public CachedImageView(Context context) {
        super(context);
    }

    public CachedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CachedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmapSet = true;
        releaseOldBitmap();
        super.setImageBitmap(bm);
        trackNewBitmap(bm);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // When the flag is set, the old bitmap was already released in setImageBitmap. The flag is
        // cleared here so that later direct calls release as normal.
        if (!bitmapSet)
            releaseOldBitmap();
        else
            bitmapSet = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resid) {
        releaseOldBitmap();
        super.setImageResource(resid);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The drawable stays set after detaching, but its count has already gone down.
        releaseOldBitmap();
    }

    private void releaseOldBitmap() {
        Drawable drawable = getDrawable();
        // Drawables other than BitmapDrawable, such as vector drawables or colors, have no cached
        // bitmap, so nothing is counted for them.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap oldBmp = ((BitmapDrawable) drawable).getBitmap();
            ImageCacheMgr.getInstance().decreaseDisplayCount(oldBmp);
            Logger.d("CachedImageView", "removeOld : oldBmp = " + oldBmp);
        }
    }

    private void trackNewBitmap(Bitmap bm) {
        ImageCacheMgr.getInstance().increaseDisplayCount(bm);
        Logger.d("CachedImageView", "addNew : bmp = " + bm);
    }
}
