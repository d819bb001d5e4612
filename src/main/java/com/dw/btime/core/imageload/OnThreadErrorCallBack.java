package com.dw.btime.core.imageload;

/** Told when a loader thread dies of an error. */
public interface OnThreadErrorCallBack {
    void onThreadError(Throwable e);
}
