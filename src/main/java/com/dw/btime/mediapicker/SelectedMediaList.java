/*
 * Presents a fixed, ordered set of picked media URIs as an IImageList and turns each URI into a
 * SelectedImage or SelectedVideo on demand. The constructor copies the keys of the caller's
 * insertion-ordered map, so positions follow the order of selection. getImageAt serves positions
 * from a cache and otherwise queries the media provider through getImageForUri, which chooses the
 * wrapper by MIME type. removeImage deletes through the ContentResolver first, and only then drops
 * the URI and empties the cache, because later positions shift.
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

public class SelectedMediaList implements IImageList {
    private List<Uri> uriList;
    private ContentResolver contentResolver;

    /**
     * Keyed by list position, not by URI, so any change to uriList makes the entries stale.
     */
    private final LruCache<Integer, IImage> imageCache = new LruCache<>(512);

    /**
     * getImageForUri reads these by index: 0 id, 1 path, 2 date taken, 4 orientation, 5 title, 6
     * MIME type, 8 date modified, 9 size, 10 resolution, 11 duration.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN,
            ImageColumns.MINI_THUMB_MAGIC,
            ImageColumns.ORIENTATION,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            VideoColumns.RESOLUTION,
            VideoColumns.DURATION
    };

    public SelectedMediaList(ContentResolver contentResolver, LinkedHashMap<Uri, Util.PickerData> uriMap) {
        this.contentResolver = contentResolver;
        uriList = new ArrayList<>(uriMap.size());
        // Only the keys are kept; the PickerData values are not read here.
        for (Uri uri : uriMap.keySet()) {
            uriList.add(uri);
        }
        imageCache.clear();
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    @Override
    public int getCount() {
        return uriList.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int i) {
        IImage image = imageCache.get(i);
        if (image == null) {
            Uri uri = uriList.get(i);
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
            // A last path segment that is not a number lands in the catch and yields null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            Log.i("SelectedMediaList", "fail to get id in: " + uri + ", " + e.toString());
            return null;
        }
        String authority = uri.getAuthority();
        String encodedPath = uri.getScheme();
        List<String> segmentList = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(encodedPath);
        builder.authority(authority);
        // Drops the trailing id segment to get the collection, so segments external/video/media/42
        // become external/video/media, which is then queried with _id = 42.
        for (int i = 0; i < segmentList.size() - 1; i++) {
            builder.appendPath(segmentList.get(i));
        }
        Uri uriTmp = builder.build();
        String[] selectionArgs = {Long.toString(id)};
        Cursor c = null;
        try {
            c = contentResolver.query(uriTmp, PROJECTION, "_id = ?",
                    selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                long photoId = c.getLong(0);
                String filePath = c.getString(1);
                long dateTaken = c.getLong(2);
                // A zero date taken falls back to DATE_MODIFIED, which the media store keeps in
                // seconds, so multiplying by 1000 gives milliseconds: 1,600,000,000 becomes
                // 1,600,000,000,000.
                if (0 == dateTaken) {
                    dateTaken = c.getLong(8) * 1000;
                }
                String title = c.getString(5);
                String mimeType = c.getString(6);
                String videoResolution = null;
                long videoDuration = 0;
                if (TextUtils.isEmpty(title)) {
                    title = filePath;
                }
                // The SIZE column is passed to both wrappers, image or video.
                long videoFileSize = c.getLong(9);
                // A null or empty MIME type, or one that starts with neither video/ nor image/,
                // skips both branches and reaches the null at the end.
                if (!TextUtils.isEmpty(mimeType)) {
                    if (mimeType.startsWith("video/")) {
                        videoResolution = c.getString(10);
                        videoDuration = c.getLong(11);
                        return new SelectedVideo(this, contentResolver,
                                photoId, uri, filePath,
                                mimeType, dateTaken, title, videoResolution, videoFileSize, videoDuration);
                    } else if (mimeType.startsWith("image/")) {
                        // Orientation is read only for images; videos get resolution and duration
                        // instead.
                        int orientation = c.getInt(4);
                        return new SelectedImage(this, contentResolver,
                                photoId, uri, filePath,
                                mimeType, dateTaken, title, orientation, videoFileSize);
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Override
    public boolean removeImage(IImage image) {
        // The row is deleted from the provider before the local list changes, so a delete that
        // removes zero rows leaves the list and cache untouched.
        int count = contentResolver.delete(image.fullSizeImageUri(), null, null);
        if (count > 0) {
            uriList.remove(image.fullSizeImageUri());
            imageCache.clear();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        IImage image = getImageAt(i);
        // Short-circuits, so nothing is deleted when the position resolves to null.
        return image != null && removeImage(image);
    }

    @Override
    public int getImageIndex(IImage image) {
        // Matches by URI, so the result is -1 for an item whose URI is not in the selection.
        return uriList.indexOf(image.fullSizeImageUri());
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
