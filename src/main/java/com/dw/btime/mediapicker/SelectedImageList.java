/*
 * Extends SelectedVideoList with a photo lookup. getImageForUri turns a content uri ending in a
 * row id into a query on that uri's collection, and builds a SelectedImage from the one matching
 * row. The constructor only hands the resolver and the picked-uri map to the parent.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The picked photos, in the order they were picked, each read from the media store when asked.
 */
public class SelectedImageList extends SelectedVideoList {
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN,
            ImageColumns.ORIENTATION,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE
    };

    public SelectedImageList(ContentResolver contentResolver, LinkedHashMap<Uri, Util.PickerData> uriMap) {
        super(contentResolver, uriMap);
    }

    @Override
    public IImage getImageForUri(Uri uri) {
        long id;
        try {
            // If the last path segment isn't a number, parseId throws and the lookup gives null.
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // Rebuilds the uri without its last segment, so .../images/media/42 queries
        // .../images/media with _id = 42.
        Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority());
        for (int i = 0; i < segments.size() - 1; i++) {
            builder.appendPath(segments.get(i));
        }
        Cursor c = null;
        try {
            c = mContentResolver.query(builder.build(), IMAGE_PROJECTION, "_id = ?",
                    new String[]{Long.toString(id)}, null);
            if (c != null && c.moveToFirst()) {
                String filePath = c.getString(1);
                long dateTaken = c.getLong(2);
                // date_modified is in seconds, so it is scaled to milliseconds when no date taken
                // is stored.
                if (0 == dateTaken) {
                    dateTaken = c.getLong(6) * 1000;
                }
                String title = c.getString(4);
                if (TextUtils.isEmpty(title)) {
                    title = filePath;
                }
                // IMAGE_PROJECTION puts orientation at 3 and size at 7, so these indexes differ
                // from the picker list's projection.
                return new SelectedImage(this, mContentResolver, c.getLong(0), uri, filePath,
                        c.getString(5), dateTaken, title, c.getInt(3), c.getInt(7));
            }
            return null;
        } catch (Exception e) {
            // Any failure is logged and yields null; the finally block closes the cursor in every
            // case.
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
