/*
 * A zero-indexed list of media store entries backed by a cursor. FolderListView closes every list
 * it opens with close().
 */
package com.dw.btime.mediapicker;

import android.net.Uri;

import java.util.HashMap;

/**
 * A list of media store entries read through a cursor.
 */
public interface IImageList {
    /**
     * FolderListView uses each key as a bucket id and each value as the folder's name.
     */
    HashMap<String, String> getBucketIds();

    int getCount();

    boolean isEmpty();

    IImage getImageAt(int i);

    IImage getImageForUri(Uri uri);

    boolean removeImage(IImage image);

    boolean removeImageAt(int i);

    int getImageIndex(IImage image);

    void close();

    void setLimit(boolean limit);

    void openCursor();

    void closeCursor();
}
