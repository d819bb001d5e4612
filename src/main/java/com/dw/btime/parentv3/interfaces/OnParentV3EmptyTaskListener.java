package com.dw.btime.parentv3.interfaces;

/**
 * Callback fired when an empty task row asks to add a task, passing its url and tracking info.
 */
public interface OnParentV3EmptyTaskListener {
    void onEmptyTaskAdd(String url, String logTrackInfo);
}
