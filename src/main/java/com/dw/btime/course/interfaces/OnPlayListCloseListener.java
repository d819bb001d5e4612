/*
 * Callback with no arguments, fired when the play list is closed.
 */
package com.dw.btime.course.interfaces;

public interface OnPlayListCloseListener {
    void onPlayListClose();
}
