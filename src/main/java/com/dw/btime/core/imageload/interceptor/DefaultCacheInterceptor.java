package com.dw.btime.core.imageload.interceptor;

import android.content.Context;
import android.net.Uri;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.UriUtils;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.utils.MD5Digest;

import java.io.File;

/**
 * Files under the loader's cache folder, named by the MD5 of the URI (the original) or of the
 * request's cache key (the sized result). A local file is its own original.
 */
public class DefaultCacheInterceptor implements ICacheInterceptor {

    public static File getDefaultCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public String getOriginalCacheFilePath(Request request) {
        Uri uri = request.getUri();
        if (uri == null) {
            return null;
        }
        if (UriUtils.isFileUri(uri)) {
            return uri.getPath();
        }
        return new File(getDefaultCacheDir(SimpleImageLoader.getApplicationContext()), MD5Digest.MD5Encode(uri.toString(), "UTF-8")).getAbsolutePath();
    }

    @Override
    public String getResultCacheFilePath(Request request) {
        if (request.getUri() == null) {
            return null;
        }
        return new File(getDefaultCacheDir(SimpleImageLoader.getApplicationContext()),
                MD5Digest.MD5Encode(request.getCacheKey(), "UTF-8") + ".r").getAbsolutePath();
    }
}
