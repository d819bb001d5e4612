/*
 * Lets a caller fix where a request's processed result is cached: a non-empty filePath, from the
 * constructor or setFilePath, replaces the parent's path, while a null or empty one falls back to
 * it.
 */
package com.dw.btime.core;

import android.text.TextUtils;

import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.request.Request;

/**
 * 类描述：自定义目标缓存路径
 */
public class CustomResultCacheInterceptor extends DefaultCacheInterceptor {
    private String filePath;

    public CustomResultCacheInterceptor(String url) {
        this.filePath = url;
    }

    @Override
    public String getResultCacheFilePath(Request request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getResultCacheFilePath(request);
        }
        return filePath;
    }

    /**
     * Can change after construction; the next getResultCacheFilePath call returns the new value.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
