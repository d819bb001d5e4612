package com.dw.btime.view.drag;

/**
 * Taps on the photo strip of a new record: the add tile, a thumbnail, a long press, and the
 * "more" tile that spreads the strip open.
 */
public interface OnThumbClickListener {
    void onAdd();

    /** True when the touch on the add tile was handled and onAdd should not follow. */
    boolean onAddTouch();

    void onThumbClick(int position);

    boolean onThumbLongClick();

    void onThumbSpread();
}
