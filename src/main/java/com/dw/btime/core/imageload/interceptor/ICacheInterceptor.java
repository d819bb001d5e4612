package com.dw.btime.core.imageload.interceptor;

import com.dw.btime.core.imageload.request.Request;

/** Names the files a request caches to: the fetched original and the sized result. */
public interface ICacheInterceptor {
    String getOriginalCacheFilePath(Request request);

    String getResultCacheFilePath(Request request);
}
