/*
 * Draws album thumbnails on top of the checkable image from CheckImageView. Each image is
 * centre-cropped and may show the video length in white text at the bottom right. A dark veil
 * marks media with an upload state, and a light veil marks media already picked. The setters for
 * drawn state call invalidate, so the next onDraw shows the change. The id setters and
 * setFromCommunity only store values and do not redraw.
 */
package com.dw.btime.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A thumbnail of the album list: its activity and item, the video length, the upload state and
 * whether the file was already picked elsewhere.
 */
public class AlbumThumbnailView extends CheckImageView {
    public int requestTag;
    private long mActId;
    private long mItemId;
    private int mUploadStatus;
    private long mVideoDuration;
    private boolean mIsVideo;
    private boolean mAlreadySelected;
    private boolean mFromCommunity;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlbumThumbnailView(Context context) {
        this(context, null);
    }

    public AlbumThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mTextPaint.setColor(0xffffffff);
        // The text size is 11 times the display density, which is 11dp in pixels. Half of it is
        // reused as the padding in onDraw.
        mTextPaint.setTextSize(getResources().getDisplayMetrics().density * 11);
    }

    public long getActId() {
        return mActId;
    }

    public void setActId(long actId) {
        mActId = actId;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public void setUploadStatus(int status) {
        mUploadStatus = status;
        invalidate();
    }

    public void setVideoDuration(long duration) {
        mVideoDuration = duration;
        invalidate();
    }

    public void setIsVideoThumbnail(boolean isVideo) {
        mIsVideo = isVideo;
        invalidate();
    }

    public void setIsSelected(boolean selected) {
        mAlreadySelected = selected;
        invalidate();
    }

    public boolean isAlreadySelected() {
        return mAlreadySelected;
    }

    public void setFromCommunity(boolean fromCommunity) {
        mFromCommunity = fromCommunity;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled thumbnail is drawn at half opacity, and CheckImageView also ignores corner
        // taps while it is disabled.
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = mTextPaint.getTextSize() / 2;
        if (mIsVideo) {
            // Rounds milliseconds to the nearest second. For example, 59600 ms gives 60100 / 1000
            // = 60 s, shown as 1:00.
            long seconds = (mVideoDuration + 500) / 1000;
            String text = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
            // The text is right-aligned: its width plus half the text size is taken off the right
            // edge, and the baseline sits half a text size above the bottom.
            canvas.drawText(text, getWidth() - mTextPaint.measureText(text) - pad, getHeight() - pad, mTextPaint);
        }
        if (mUploadStatus > 0) {
            // Any positive upload status darkens the whole image with about 40% black. It is drawn
            // after the text, so the duration is darkened too.
            canvas.drawColor(0x66000000);
        }
        if (mAlreadySelected) {
            canvas.drawColor(0x33ffffff);
        }
    }
}
