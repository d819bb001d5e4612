package com.dw.btime.view;

/**
 * Taps on the photos of a record in a list: a photo, a video, or the add-photo tile.
 */
public interface OnPhotoClickListener {
    void onPhotoClick(long actId, int index);

    void onPlayVideo(long actId);

    void onAddPhotoClick(long actId);
}
