/*
 * Lets a caller fix where a request's original image is cached: a non-empty filePath, from the
 * constructor or setFilePath, replaces the parent's path, while a null or empty one falls back to
 * it.
 */
package com.dw.btime.core;

import android.text.TextUtils;

import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.request.Request;

/**
 * 类描述：自定义原始缓存路径
 */
public class CustomOriginalCacheInterceptor extends DefaultCacheInterceptor {

    private String filePath;

    public CustomOriginalCacheInterceptor(String url) {
        this.filePath = url;
    }

    @Override
    public String getOriginalCacheFilePath(Request request) {
        if (TextUtils.isEmpty(filePath)) {
            return super.getOriginalCacheFilePath(request);
        }
        return filePath;
    }

    /**
     * Can change after construction; the next getOriginalCacheFilePath call returns the new value.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
