package com.dw.btime.view;

/**
 * Vertical flings on the calendar date picker; each returns true when it handled the fling.
 */
public interface OnBTDatePickerSlideListener {
    boolean onSlideDown();

    boolean onSlideUp();
}
