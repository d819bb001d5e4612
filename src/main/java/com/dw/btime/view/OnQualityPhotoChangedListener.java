package com.dw.btime.view;

/**
 * Told when the user confirms a change of the photo upload quality.
 */
public interface OnQualityPhotoChangedListener {
    void onChangedConfirm();
}
