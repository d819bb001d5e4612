/*
 * Passes the horizontal and vertical scroll deltas on to a listener.
 */
package com.dw.btime.parentv3.interfaces;

public interface OnParentV3ScrollListener {
    void onScroll(int dx, int dy);
}
