package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A picked photo, read back from the media store by its uri.
 */
public class SelectedImage extends Image {
    public SelectedImage(IImageList container, ContentResolver cr, long id, Uri uri, String dataPath, String mimeType,
                         long dateTaken, String title, int rotation, long size) {
        super(container, cr, id, uri, dataPath, mimeType, dateTaken, title, rotation, size);
    }
}
