package com.dw.btime.qbb_camera;

/**
 * Focusing on a touched area: started (on the caller's thread), then succeeded or failed.
 */
public interface IFocusCallback {
    void onStartFocus();

    void onFocusSuccess();

    void onFocusFail();
}
