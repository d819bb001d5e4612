package com.dw.btime.qbb_camera;

/**
 * The JPEG data of a photo, or why it could not be taken.
 */
public interface ICaptureCallback {
    void onCaptureCompleted(byte[] data);

    void onCaptureFail(Throwable throwable);
}
