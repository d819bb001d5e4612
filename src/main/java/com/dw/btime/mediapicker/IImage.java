/*
 * Describes one photo or video entry from the media store: the list that holds it, its file path,
 * its metadata, bitmaps decoded at several sizes, and its rotation. The picker views here mainly
 * read getId, getDataPath and getDuration, and compare entries by identity.
 */
package com.dw.btime.mediapicker;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.InputStream;

/**
 * One photo or video of the media store, as the picker shows and returns it.
 */
public interface IImage {
    IImageList getContainer();

    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);

    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsExif, boolean useNative);

    InputStream fullSizeImageData();

    Uri fullSizeImageUri();

    String getDataPath();

    String getTitle();

    long getDateTaken();

    String getMimeType();

    int getWidth();

    int getHeight();

    void setExpectWidth(int width);

    void setExpectHeight(int height);

    long getSize();

    long getDuration();

    /**
     * The grid compares this to ImageManager.CAMERA_IMAGE_ID to find the camera cell, and keys its
     * duration cache by it.
     */
    long getId();

    boolean isReadonly();

    boolean isDrm();

    Bitmap thumbBitmap(boolean rotateAsExif);

    Bitmap miniThumbBitmap();

    boolean rotateImageBy(int degrees);

    int getDegreesRotated();
}
