package com.dw.btime.qbb_camera;

/**
 * A recording that could not start or broke off.
 */
public interface IRecordCallback {
    void onError(Throwable throwable);
}
