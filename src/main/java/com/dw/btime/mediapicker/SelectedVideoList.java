/*
 * Exposes a video-only selection as an IImageList, and every URI that resolves becomes a
 * SelectedVideo without any MIME type check. Positions follow the insertion order of the caller's
 * map. getImageAt caches wrappers by position, and getImageForUri looks up the row in the
 * collection that the URI belongs to. Deleting goes to the provider first; the local list and
 * cache change only afterwards.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectedVideoList implements IImageList {
    protected ContentResolver mContentResolver;
    protected List<Uri> mVideoUriList;
    /**
     * Narrower than the mixed-media projection, with no orientation or media type columns, so the
     * indices differ: 4 title, 5 MIME type, 6 date modified, 7 size, 8 resolution, 9 duration.
     */
    static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN,
            ImageColumns.MINI_THUMB_MAGIC,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            VideoColumns.RESOLUTION,
            VideoColumns.DURATION
    };
    /**
     * Keyed by position, so removeImage clears it because a delete shifts the later positions.
     */
    private final LruCache<Integer, IImage> imageCache = new LruCache<>(512);

    public SelectedVideoList(ContentResolver contentResolver, LinkedHashMap<Uri, Util.PickerData> uriMap) {
        this.mContentResolver = contentResolver;
        mVideoUriList = new ArrayList<>(uriMap.size());
        for (Uri uri : uriMap.keySet()) {
            mVideoUriList.add(uri);
        }
        imageCache.clear();
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    @Override
    public int getCount() {
        return mVideoUriList.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int i) {
        IImage image = imageCache.get(i);
        if (image == null) {
            Uri uri = mVideoUriList.get(i);
            IImage temp = getImageForUri(uri);
            imageCache.put(i, temp);
            return temp;
        }
        return image;
    }

    @Override
    public IImage getImageForUri(Uri uri) {
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            // A non-numeric last segment gives null.
            Log.i("SelectedImageList", "fail to get id in: " + uri + ", " + e.toString());
            return null;
        }
        String authority = uri.getAuthority();
        String encodedPath = uri.getScheme();
        List<String> segmentList = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(encodedPath);
        builder.authority(authority);
        // Strips the trailing id, so segments external/video/media/42 become external/video/media,
        // which is queried with _id = 42.
        for (int i = 0; i < segmentList.size() - 1; i++) {
            builder.appendPath(segmentList.get(i));
        }
        Uri uriTmp = builder.build();
        String[] selectionArgs = {Long.toString(id)};
        Cursor c = null;
        try {
            c = mContentResolver.query(uriTmp, PROJECTION, "_id = ?",
                    selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                long photoId = c.getLong(0);
                String filePath = c.getString(1);
                long dateTaken = c.getLong(2);
                if (0 == dateTaken) {
                    // DATE_MODIFIED is in seconds; multiplying by 1000 matches the millisecond
                    // DATE_TAKEN.
                    dateTaken = c.getLong(6) * 1000;
                }
                long magicId = c.getLong(3);
                String videoResolution = c.getString(8);
                String title = c.getString(4);
                String mimeType = c.getString(5);
                if (TextUtils.isEmpty(title)) {
                    title = filePath;
                }
                long videoDuration = c.getLong(9);
                long videoFileSize = c.getLong(7);
                // Any matching row becomes a SelectedVideo, whatever its MIME type.
                return new SelectedVideo(this, mContentResolver,
                        photoId, uri, filePath,
                        mimeType, dateTaken, title, videoResolution, videoFileSize, videoDuration);
            } else {
                return null;
            }
        } catch (Exception e) {
            // Query or column errors are printed and mapped to null; the finally block closes the
            // cursor on every path.
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean removeImage(IImage image) {
        // The list and the cache change only when the provider reports at least one deleted row.
        int count = mContentResolver.delete(image.fullSizeImageUri(), null, null);
        if (count > 0) {
            mVideoUriList.remove(image.fullSizeImageUri());
            imageCache.clear();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        IImage image = getImageAt(i);
        // A null wrapper short-circuits, so nothing is deleted.
        return image != null && removeImage(image);
    }

    @Override
    public int getImageIndex(IImage image) {
        // Returns -1 when the URI is not in the selection.
        return mVideoUriList.indexOf(image.fullSizeImageUri());
    }

    @Override
    public void close() {

    }

    @Override
    public void setLimit(boolean limit) {

    }

    @Override
    public void openCursor() {

    }

    @Override
    public void closeCursor() {

    }
}
