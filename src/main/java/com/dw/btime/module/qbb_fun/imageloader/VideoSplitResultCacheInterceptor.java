package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.request.Request;

/** Caches each frame taken from a video under its own file, keyed by the frame's time. */
public class VideoSplitResultCacheInterceptor extends DefaultCacheInterceptor {
    private final long frameAtTime;

    public VideoSplitResultCacheInterceptor(long frameAtTime) {
        this.frameAtTime = frameAtTime;
    }

    @Override
    public String getResultCacheFilePath(Request request) {
        String path = super.getResultCacheFilePath(request);
        return path == null ? null : path + "_" + frameAtTime;
    }
}
