/*
 * Exposes the core cache interceptor under this module's package, passing the url straight to its
 * constructor.
 */
package com.dw.btime.module.qbb_fun.imageloader;

/** Stands elsewhere: see {@link com.dw.btime.core.CustomOriginalCacheInterceptor}. */
public class CustomOriginalCacheInterceptor extends com.dw.btime.core.CustomOriginalCacheInterceptor {
    public CustomOriginalCacheInterceptor(String url) {
        super(url);
    }
}
