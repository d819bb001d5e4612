/*
 * Loads an animated GIF into a target without using the memory cache. loadFromFile picks a cache
 * path through the cache interceptors and decodes any file found there into a GifDrawable; when
 * there is none, it returns a NET status so that loadFromNet downloads the URL. The
 * originalCachePath field carries that path from the file step to the network step, so
 * loadFromFile has to run first. Network failures all pass through deliverError, and into binds a
 * reusable CustomTarget before handing the request to the RequestManager.
 */
package com.dw.btime.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.target.CustomTarget;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * gif 请求
 */
public class GifRequest extends Request {
    private final RequestManager requestManager;
    private String url;
    private String originalCachePath;
    private Uri uri;

    /**
     * A null or empty url leaves uri null, which makes loadFromFile return null and loadFromNet
     * report an invalid URL.
     */
    public GifRequest(RequestManager requestManager, String url) {
        this.requestManager = requestManager;
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
    }


    @Override
    public Uri getUri() {
        return uri;
    }

    public void into(ITarget target) {
        // Takes a pooled CustomTarget from the manager when one exists and rebinds it; mTarget
        // must be set before run hands the request over.
        CustomTarget customTarget = requestManager.getReUseTarget(CustomTarget.class);
        if (customTarget == null) {
            customTarget = new CustomTarget(requestManager, target);
        } else {
            customTarget.setTarget(target);
        }
        mTarget = customTarget;
        requestManager.run(this);
    }

    /**
     * Both memory hooks return null, so this request never gets a memory-cache hit and always goes
     * on to the file step.
     */
    @Override
    public Bitmap getMemoryCacheBitmap() {
        return null;
    }

    @Override
    public Response loadFromMemory() {
        return null;
    }

    @Override
    public Response loadFromFile() {
        if (getUri() == null) {
            return null;
        }
        List<ICacheInterceptor> cacheInterceptors = getCacheInterceptors();
        // With no interceptors the default path is used directly; otherwise the first non-null
        // interceptor whose path names an existing file wins, and if none does, the last non-null
        // one's path stays in originalCachePath as the download destination.
        if (cacheInterceptors == null || cacheInterceptors.isEmpty()) {
            ICacheInterceptor interceptor = new DefaultCacheInterceptor();
            originalCachePath = interceptor.getOriginalCacheFilePath(this);
        } else {
            for (ICacheInterceptor interceptor : cacheInterceptors) {
                if (interceptor == null) {
                    continue;
                }
                originalCachePath = interceptor.getOriginalCacheFilePath(this);
                File file = new File(originalCachePath);
                if (file.exists() && file.isFile()) {
                    break;
                }
            }
        }
        // A decodable file gives a SUCCESS response carrying the drawable; anything else returns
        // NET so the network step runs next.
        GifDrawable gifDrawable = loadGifDrawable(originalCachePath);
        if (gifDrawable != null) {
            Response response = getResponse();
            response.setRequestTag(getRequestTag());
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setTarget(getTarget());
            response.setRetBody(gifDrawable);
            return response;
        }
        Response response = getResponse();
        response.setLoadStatus(LoadStatus.NET);
        return response;
    }

    /**
     * Returns null when the path is not an existing regular file or when GifDrawable throws
     * IOException, for example on a file that is not a valid GIF.
     */
    private GifDrawable loadGifDrawable(String create) {
        File file = new File(create);
        if (file.exists() && file.isFile()) {
            try {
                return new GifDrawable(file);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void loadFromNet(final AsyncRequestRunnable.AsyncRequestListener listener) {
        final Uri uri = getUri();
        if (uri == null) {
            deliverError(listener, "gif url is invalid(" + url + ")");
            return;
        }
        // Only http and https URIs are downloaded; file or other schemes fail as invalid.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // Passes originalCachePath, the same path loadFromFile checks, as the download's file
            // path.
            DownloadItem downloadItem = new DownloadItem(uri.toString(), originalCachePath, false, new OnDownloadListener() {
                @Override
                public void onProgress(String url, int loaded, int totalSize) {

                }

                @Override
                public void onDownload(int errCode, boolean bContinue, Bitmap bmp, String fileName) {
                    // errCode 0 counts as success, and the downloaded file is decoded as a GIF. If
                    // that decode throws IOException, the file is decoded again as a still bitmap,
                    // so a static image served at a GIF URL still loads.
                    if (errCode == 0) {
                        try {
                            Response response = getResponse();
                            response.setLoadStatus(LoadStatus.SUCCESS);
                            response.setRequestTag(getRequestTag());
                            response.setTarget(getTarget());
                            response.setRetBody(new GifDrawable(fileName));
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        } catch (IOException e) {
                            // 针对gif转静态场景处理
                            Bitmap retBitmap = BitmapFactory.decodeFile(fileName);
                            if (retBitmap != null) {
                                Response response = getResponse();
                                response.setLoadStatus(LoadStatus.SUCCESS);
                                response.setRequestTag(getRequestTag());
                                response.setTarget(getTarget());
                                response.setRetBody(retBitmap);
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            } else {
                                deliverError(listener, "new GifDrawable error:" + e.getMessage());
                            }
                        }
                    } else {
                        // Any non-zero code becomes a FAIL response whose message carries the
                        // code.
                        deliverError(listener, "download Error:" + errCode);
                    }
                }

                @Override
                public void onError(String url, String errMsg) {
                    deliverError(listener, errMsg);
                }
            });
            downloadItem.setHttpConnectTimeOut(12000);
            downloadItem.setHttpReadTimeOut(12000);
            DownloadUtils.downloadSync(downloadItem);
        } else {
            deliverError(listener, "gif url is invalid(" + getUri().toString() + ")");
        }
    }

    /**
     * Without a listener the failure is dropped; otherwise the FAIL response carries the error
     * drawable and the message.
     */
    private void deliverError(AsyncRequestRunnable.AsyncRequestListener listener, String msg) {
        if (listener != null) {
            Response response = getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            response.setRetBody(getErrorDrawable());
            response.setErrorMsg(msg);
            listener.onResponse(response);
        }
    }

    /**
     * hashCode makes the tag differ between two requests for the same URL.
     */
    @Override
    public String generateTag() {
        return hashCode() + "_" + url;
    }
}
