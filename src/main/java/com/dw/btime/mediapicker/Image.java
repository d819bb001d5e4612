/*
 * Wraps one media store photo as an IImage. The constructor fixes its id, uri, path, type, date,
 * title, stored rotation and byte size, and the getters hand them back unchanged. Bitmaps come two
 * ways: full size through Util.makeBitmap on the uri, and thumbnails through BitmapManager by id.
 * Either can be passed through Util.rotate with the stored degrees. Width and height are read
 * lazily from the file header and cached, and equality and hashing go by the uri alone, so list
 * lookups such as indexOf and remove match on uri.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import java.io.InputStream;

/**
 * A photo of the media store, turned by its stored orientation.
 */
public class Image implements IImage {
    protected ContentResolver mContentResolver;
    protected Uri mUri;
    private final IImageList mContainer;
    private final long mId;
    private final String mDataPath;
    private final String mMimeType;
    private final long mDateTaken;
    private final String mTitle;
    private int mRotation;
    private final long mSize;
    /**
     * -1 marks the size as not yet read. readSize leaves it at -1 when the path is empty or the
     * header can't be decoded, so getWidth and getHeight try again on each later call.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Expected display size, 128 by default. miniThumbBitmap picks the micro thumbnail only when
     * both this and mExpectHeight are 96 or less.
     */
    private int mExpectWidth = 128;
    private int mExpectHeight = 128;

    public Image(IImageList container, ContentResolver cr, long id, Uri uri, String dataPath, String mimeType,
                 long dateTaken, String title, int rotation, long size) {
        mContainer = container;
        mContentResolver = cr;
        mId = id;
        mUri = uri;
        mDataPath = dataPath;
        mMimeType = mimeType;
        mDateTaken = dateTaken;
        mTitle = title;
        mRotation = rotation;
        mSize = size;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the uri is compared, and an image whose uri is null equals no other object, so
        // camera cells built with a null uri never match one another.
        return obj instanceof Image && mUri != null && mUri.equals(((Image) obj).mUri);
    }

    @Override
    public int hashCode() {
        return mUri == null ? 0 : mUri.hashCode();
    }

    @Override
    public IImageList getContainer() {
        return mContainer;
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels) {
        // Defaults to turning by the stored rotation, with useNative false.
        return fullSizeBitmap(minSideLength, maxNumberOfPixels, true, false);
    }

    @Override
    public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels, boolean rotateAsExif, boolean useNative) {
        // Decodes through the content resolver at a sample size chosen from the two limits. The
        // result is null when the uri can't be opened or decoded, and then no rotation is tried.
        Bitmap b = Util.makeBitmap(minSideLength, maxNumberOfPixels, mUri, mContentResolver, useNative);
        if (b != null && rotateAsExif) {
            // Util.rotate recycles the decoded bitmap when it makes a turned copy, so only the
            // returned bitmap may be used afterwards.
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public InputStream fullSizeImageData() {
        try {
            // The caller owns the returned stream and must close it. Any exception while opening
            // it yields null.
            return mContentResolver.openInputStream(mUri);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public Uri fullSizeImageUri() {
        return mUri;
    }

    @Override
    public String getDataPath() {
        return mDataPath;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * A missing date reads as now.
     */
    @Override
    public long getDateTaken() {
        return mDateTaken > 0 ? mDateTaken : System.currentTimeMillis();
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public int getWidth() {
        // -1 means unread; readSize fills width and height together, so either getter loads both.
        if (mWidth == -1) {
            readSize();
        }
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mHeight == -1) {
            readSize();
        }
        return mHeight;
    }

    private void readSize() {
        // Without a file path the size stays -1.
        if (TextUtils.isEmpty(mDataPath)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated; outWidth and outHeight are
        // the stored dimensions before any rotation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mDataPath, options);
        // A failed decode leaves outWidth or outHeight non-positive, and then both fields keep
        // their earlier values.
        if (options.outWidth > 0 && options.outHeight > 0) {
            mWidth = options.outWidth;
            mHeight = options.outHeight;
        }
    }

    @Override
    public void setExpectWidth(int width) {
        mExpectWidth = width;
    }

    @Override
    public void setExpectHeight(int height) {
        mExpectHeight = height;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public boolean isReadonly() {
        // Any type besides JPEG and PNG, a null type included, counts as read-only; for example
        // image/gif gives true.
        return !"image/jpeg".equals(mMimeType) && !"image/png".equals(mMimeType);
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    @Override
    public Bitmap thumbBitmap(boolean rotateAsExif) {
        // The MINI_KIND thumbnail is fetched by id and path whatever the expected size. Rotation
        // is optional here, unlike in miniThumbBitmap.
        Bitmap b = BitmapManager.instance().getThumbnail(mDataPath, mContentResolver, mId,
                Images.Thumbnails.MINI_KIND, null, false);
        if (b != null && rotateAsExif) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        // An expected 96 by 96 cell picks MICRO_KIND, while 128 by 96 picks MINI_KIND.
        int kind = (mExpectWidth <= 96 && mExpectHeight <= 96) ? Images.Thumbnails.MICRO_KIND : Images.Thumbnails.MINI_KIND;
        Bitmap b = BitmapManager.instance().getThumbnail(mDataPath, mContentResolver, mId, kind, null, false);
        // A found thumbnail is turned by the stored rotation in every case.
        return b == null ? null : Util.rotate(b, getDegreesRotated());
    }

    @Override
    public boolean rotateImageBy(int degrees) {
        // Rotation can't be changed here: the call reports false and mRotation stays as
        // constructed.
        return false;
    }

    @Override
    public int getDegreesRotated() {
        return mRotation;
    }

    @Override
    public String toString() {
        // A null uri prints as "null".
        return String.valueOf(mUri);
    }
}
