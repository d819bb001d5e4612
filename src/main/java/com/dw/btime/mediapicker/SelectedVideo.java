/*
 * Wraps one picked video row as an IImage, holding the metadata read from the media store and
 * loading pixels lazily through BitmapManager and Util. Width and height are not set by the
 * constructor; they come from parsing the resolution string the first time they are requested.
 * Identity is the content URI: equals and hashCode both use it, so two wrappers of the same row
 * built separately compare equal. Rotation is fixed at zero, so each rotate step asks for no turn.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SelectedVideo implements IImage {
    protected ContentResolver mContentResolver;
    private long id;
    private Uri uri;

    private String dataPath;
    private String mimeType;
    private final long dateTaken;
    private String title;
    private String resolution;
    private long size;
    private long duration;
    /**
     * -1 means the resolution has not been parsed yet, or parsing gave no value; the getters parse
     * again while it holds.
     */
    private int width = -1;
    private int height = -1;
    private final IImageList container;
    /**
     * Requested display size, read only by miniThumbBitmap to choose the thumbnail kind; the 128
     * by 128 default selects MINI_KIND.
     */
    private int expectWidth = 128;
    private int expectHeight = 128;

    public SelectedVideo(final IImageList container,
                         ContentResolver cr, long id, Uri uri, String dataPath, String mimeType, long dateTaken,
                         String title, String resolution, long size, long duration) {
        this.container = container;
        mContentResolver = cr;
        this.id = id;
        this.uri = uri;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
        this.resolution = resolution;
        this.size = size;
        this.duration = duration;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SelectedVideo) {
            return uri.equals(((SelectedVideo) obj).uri);
        }
        // Besides another SelectedVideo, an Image counts as equal when its mUri matches; null and
        // every other type are unequal.
        if (obj == null || !(obj instanceof Image)) {
            return false;
        }
        return uri.equals(((Image) obj).mUri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public boolean isReadonly() {
        final String mimeType = getMimeType();
        // Only the MPEG, AVI, MP4 and 3GPP MIME types count as writable; any other value,
        // including null, reports read-only.
        return !("video/mpeg".equals(mimeType) ||
                "video/x-msvideo".equals(mimeType) ||
                "video/mp4".equals(mimeType) ||
                "video/3gpp".equals(mimeType)
        );
    }

    @Override
    public int getDegreesRotated() {
        return 0;
    }

    @Override
    public boolean rotateImageBy(final int degrees) {
        return false;
    }

    @Override
    public Bitmap thumbBitmap(boolean rotateAsExif) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Requests the mini thumbnail keyed by row id and file path, decoded as 32-bit ARGB
        // without dithering.
        Bitmap b = BitmapManager.instance().getThumbnail(dataPath, mContentResolver, id,
                android.provider.MediaStore.Images.Thumbnails.MINI_KIND, opt, false);
        // getDegreesRotated always returns 0, so this asks for no turn.
        if (b != null && rotateAsExif)
            b = Util.rotate(b, getDegreesRotated());
        return b;
    }

    @Override
    public IImageList getContainer() {
        return container;
    }

    @Override
    public Bitmap fullSizeBitmap(final int minSideLength, final int maxNumberOfPixels) {
        // Defaults to applying rotation and not using the native decoder.
        return fullSizeBitmap(minSideLength, maxNumberOfPixels, true, false);
    }

    @Override
    public Bitmap fullSizeBitmap(final int minSideLength, final int maxNumberOfPixels,
                                 boolean rotateAsExif, boolean useNative) {
        // Decodes from the content URI, not from dataPath, bounded by the minimum side and the
        // pixel budget passed in.
        Bitmap b = Util.makeBitmap(minSideLength, maxNumberOfPixels, uri, mContentResolver, useNative);
        if (b != null && rotateAsExif)
            b = Util.rotate(b, getDegreesRotated());
        return b;
    }

    public String getResolution() {
        return resolution;
    }


    @Override
    public boolean isDrm() {
        return false;
    }

    @Override
    public InputStream fullSizeImageData() {
        try {
            // A missing or unreadable item surfaces as an IOException and yields null instead of
            // throwing; the caller receives the open stream and must close it.
            return mContentResolver.openInputStream(uri);
        } catch (final IOException ex) {
            return null;
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Uri fullSizeImageUri() {
        return uri;
    }

    @Override
    public String getDataPath() {
        return dataPath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getDateTaken() {
        // A missing date, stored as 0 or less, is replaced by the current time, so repeated calls
        // return different values.
        if (dateTaken <= 0) {
            return System.currentTimeMillis();
        }
        return dateTaken;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    private void parseResolution() {
        if (!TextUtils.isEmpty(resolution)) {
            try {
                String tmpRes = resolution.toLowerCase();
                // Lower-casing lets "1920X1080" split like "1920x1080" into width 1920 and height
                // 1080. A value such as "1920" sets width, then fails on the missing second part
                // and leaves height at -1; the exception is printed, not thrown.
                String resArray[] = tmpRes.split("x");
                width = Integer.valueOf(resArray[0]);
                height = Integer.valueOf(resArray[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getWidth() {
        // With an empty or unparsable resolution the field stays -1, so every call parses again
        // and returns -1.
        if (width == -1)
            parseResolution();
        return width;
    }

    @Override
    public int getHeight() {
        if (height == -1)
            parseResolution();
        return height;
    }

    @Override
    public void setExpectWidth(int width) {
        this.expectWidth = width;
    }

    @Override
    public void setExpectHeight(int height) {
        this.expectHeight = height;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        Bitmap ret = null;
        try {
            // The row id serves as the thumbnail's magic id.
            long magicID = id;

            // The micro thumbnail is used only when both expected sides are 96 or less: 96 by 96
            // picks MICRO_KIND, while 128 by 96 picks MINI_KIND.
            int kind = (expectWidth <= 96 && expectHeight <= 96) ? Images.Thumbnails.MICRO_KIND : Images.Thumbnails.MINI_KIND;
            ret = BitmapManager.instance().getThumbnail(dataPath, mContentResolver, magicID, kind, null, false);
        } catch (final Throwable ex) {
            Log.e("BaseImage", "miniThumbBitmap got exception", ex);
            return null;
        }
        if (ret != null)
            ret = Util.rotate(ret, getDegreesRotated());
        return ret;
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getDuration() {
        return duration;
    }

}
