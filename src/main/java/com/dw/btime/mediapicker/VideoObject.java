/*
 * Describes one media-store video for the picker. The id, path, MIME type, date, title and size go
 * to the shared base, while duration is kept here. Width and height are read from the file's
 * metadata only when first asked for, and stay stored after that. Every bitmap request, whatever
 * its arguments, returns the mini-kind thumbnail from BitmapManager, looked up by path and video
 * id.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A video of the media store.
 */
public class VideoObject extends Image {
    private final long mDuration;
    private final long mVideoId;
    private final String mPath;
    /**
     * -1 means the size has not been read yet. readSize sets both fields in one pass, so either
     * getter's first call fills both.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;

    public VideoObject(IImageList container, ContentResolver cr, long id, Uri uri, String dataPath, String mimeType,
                       long dateTaken, String title, long size, long duration) {
        super(container, cr, id, uri, dataPath, mimeType, dateTaken, title, 0, size);
        mDuration = duration;
        mVideoId = id;
        mPath = dataPath;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public int getWidth() {
        if (mVideoWidth == -1) {
            readSize();
        }
        return mVideoWidth;
    }

    @Override
    public int getHeight() {
        if (mVideoHeight == -1) {
            readSize();
        }
        return mVideoHeight;
    }

    /**
     * The sizes are stored as displayed. For a 1920x1080 file tagged with rotation 90, width
     * becomes 1080 and height becomes 1920.
     */
    private void readSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            mVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int w = mVideoWidth;
                mVideoWidth = mVideoHeight;
                mVideoHeight = w;
            }
        } catch (Exception e) {
            // A missing metadata value makes parseInt throw, and so does an unreadable file.
            // Storing 0 rather than -1 stops the getters from retrying on every call.
            mVideoWidth = 0;
            mVideoHeight = 0;
        } finally {
            // The retriever is released on every path, and a failure while releasing is swallowed
            // so it can't replace the size already stored.
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public boolean isReadonly() {
        return false;
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsExif, boolean useNative) {
        // The size limits and flags are ignored. The mini thumbnail is the largest bitmap this
        // class gives.
        return miniThumbBitmap();
    }

    @Override
    public Bitmap thumbBitmap(boolean rotateAsExif) {
        return miniThumbBitmap();
    }

    @Override
    public Bitmap miniThumbBitmap() {
        return BitmapManager.instance().getThumbnail(mPath, mContentResolver, mVideoId,
                MediaStore.Video.Thumbnails.MINI_KIND, null, true);
    }
}
