package com.dw.btime.qbb_camera;

/**
 * How opening a camera ended.
 */
public interface ICameraStatusCallback {
    void onCameraOpened();

    void onCameraClose();

    void onCameraError(Throwable e);
}
