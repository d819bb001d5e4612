/*
 * Supplies the key a request's result is looked up under in memory.
 */
package com.dw.btime.core.imageload.interceptor;

import com.dw.btime.core.imageload.request.Request;

public interface IMemoryInterceptor {
    String getMemoryKey(Request request);
}
