package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Reads media store thumbnails for the picker.
 */
public class BitmapManager {
    private static BitmapManager sManager;

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager();
        }
        return sManager;
    }

    /**
     * The stored thumbnail of kind {@code kind} for the row {@code origId} of the video or image
     * table; null when the store has none.
     */
    public Bitmap getThumbnail(String path, ContentResolver cr, long origId, int kind,
                               BitmapFactory.Options options, boolean isVideo) {
        if (isVideo) {
            return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);
        }
        return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
    }
}
