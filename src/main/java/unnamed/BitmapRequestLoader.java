/*
 * Resolves a BitmapRequest to a Bitmap through three tiers: the in-memory cache, files on disk,
 * and finally an HTTP(S) download. Callers must run loadFromMemory, then loadCache, then load.
 * loadFromMemory fixes memoryKey, which every later saveToMemory call needs. loadCache fixes
 * resultCacheFilePath and originalCacheFilePath, which decoding writes to and which the download
 * uses as its destination file. Decoded bitmaps go into ImageCacheMgr under memoryKey and, unless
 * file caching is disabled, are written back as a processed result file; network outcomes reach
 * the caller only through the AsyncRequestListener, as the request's own Response object.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.UriUtils;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.interceptor.IMemoryInterceptor;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BitmapRequestLoader {
    private BitmapRequest request;
    /**
     * Path of the processed (resized or scaled) file. loadFromResultCache sets it, and the decode
     * paths write to it when it differs from originalCacheFilePath.
     */
    private String resultCacheFilePath;
    /**
     * Path of the unprocessed source file. loadFromOriginalCache sets it for non-local URIs, and
     * it is passed to DownloadItem as the download destination.
     */
    private String originalCacheFilePath;
    /**
     * Key used by saveToMemory. It stays null until loadFromMemory runs, and while it is empty
     * nothing is stored in memory.
     */
    private String memoryKey;
    /**
     * The download in flight, kept so cancel can stop it. It is cleared when onDownload handles a
     * result, or on reset.
     */
    private DownloadItem downloadItem;

    public BitmapRequestLoader(BitmapRequest request) {
        this.request = request;
    }

    /**
     * With memory interceptors, each non-null one supplies its own key and the first hit wins.
     * After a full miss, memoryKey is left as the last non-null interceptor's key, so later saves
     * use that key. Without interceptors, only the generated key is tried.
     */
    public Bitmap loadFromMemory() {
        if (request != null && request.getUri() == null) {
            return null;
        }

        if (request != null && !request.isSkipMemory()) {
            memoryKey = request.generateMemoryKey();
            List<IMemoryInterceptor> memoryInterceptors = request.getMemoryInterceptors();
            if (memoryInterceptors != null && !memoryInterceptors.isEmpty()) {
                for (IMemoryInterceptor interceptor : memoryInterceptors) {
                    if (interceptor == null) {
                        continue;
                    }
                    memoryKey = interceptor.getMemoryKey(request);
                    Bitmap bitmap = ImageCacheMgr.getInstance().getBitmap(memoryKey);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            } else {
                return ImageCacheMgr.getInstance().getBitmap(memoryKey);
            }
        } else {
            // Even when memory lookup is skipped, the key is still generated so that bitmaps
            // decoded later are stored in memory.
            if (request != null) {
                memoryKey = request.generateMemoryKey();
            }
        }
        return null;
    }

    /**
     * Tries the processed result file, and a hit is also put into memory. resultCacheFilePath is
     * reset before the lookup, so a path left by an earlier call is not reused.
     */
    private Bitmap loadFromResultCache() {
        if (request != null && request.getUri() == null) {
            return null;
        }

        Bitmap rbitmap = null;
        resultCacheFilePath = null;
        if (request != null && !request.isSkipFileCache()) {
            List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
            if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                for (ICacheInterceptor interceptor : cacheInterceptors) {
                    if (interceptor == null) {
                        continue;
                    }
                    resultCacheFilePath = interceptor.getResultCacheFilePath(request);
                    Bitmap tmp = loadBitmapFile(resultCacheFilePath);
                    if (tmp != null) {
                        rbitmap = tmp;
                        saveToMemory(rbitmap);
                        break;
                    }
                }
            } else {
                resultCacheFilePath = (new DefaultCacheInterceptor()).getResultCacheFilePath(request);
            }

            // After an interceptor miss, this reads the path left by the last non-null
            // interceptor. With no interceptors it is the only read, of the default path.
            // saveToMemory ignores a null bitmap.
            if (rbitmap == null) {
                rbitmap = loadBitmapFile(resultCacheFilePath);
                saveToMemory(rbitmap);
            }
        } else {
            // With the file cache skipped, the default path is still computed so the decode steps
            // have somewhere to write the result.
            if (request != null) {
                resultCacheFilePath = (new DefaultCacheInterceptor()).getResultCacheFilePath(request);
            }
        }

        return rbitmap;
    }

    /**
     * Local URIs are read through the content resolver and passed to transformBitmap; an
     * IOException yields null. For other URIs, each interceptor's original file is decoded with
     * isOriginalCache true, which may also write a sized copy, while the default path is decoded
     * without that extra copy.
     */
    private Bitmap loadFromOriginalCache() {
        if (request != null && request.getUri() == null) {
            return null;
        }

        Bitmap rBitmap = null;
        if (request != null && UriUtils.isLocalUri(request.getUri())) {
            try {
                Bitmap tmp = MediaStore.Images.Media.getBitmap(SimpleImageLoader.getApplicationContext().
                        getContentResolver(), request.getUri());
                rBitmap = transformBitmap(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reset only for non-local URIs; for a local URI the field keeps whatever an earlier
            // call set.
            originalCacheFilePath = null;
            if (request != null && !request.isSkipFileCache()) {
                List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
                if (cacheInterceptors != null && !cacheInterceptors.isEmpty()) {
                    for (ICacheInterceptor interceptor : cacheInterceptors) {
                        if (interceptor == null) {
                            continue;
                        }

                        originalCacheFilePath = interceptor.getOriginalCacheFilePath(request);
                        if (!TextUtils.isEmpty(originalCacheFilePath)) {
                            rBitmap = decodeAndCacheFile(originalCacheFilePath, true);
                            if (rBitmap != null)
                                break;
                        }
                    }
                } else {
                    originalCacheFilePath = (new DefaultCacheInterceptor()).getOriginalCacheFilePath(request);
                }

                // After a full interceptor miss, this decodes the last interceptor's path again,
                // or the default path when there are no interceptors. If that file is absent it
                // returns null, and the download later writes to this path.
                if (rBitmap == null) {
                    rBitmap = decodeFile(originalCacheFilePath);
                }
            } else {
                // Still computed when the file cache is skipped, because loadFromNetwork downloads
                // into this path.
                if (request != null) {
                    originalCacheFilePath = (new DefaultCacheInterceptor()).getOriginalCacheFilePath(request);
                }
            }
        }
        return rBitmap;
    }

    /**
     * Decodes the file at full size. An empty path, a missing file, a directory, or an
     * OutOfMemoryException from BitmapUtils all give null.
     */
    private Bitmap loadBitmapFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            try {
                return BitmapUtils.loadBitmap(filePath);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void load(final AsyncRequestRunnable.AsyncRequestListener listener) {
        loadFromNetwork(listener, false);
    }

    /**
     * Only http and https URIs are downloaded; any other scheme, or a null URI, fails through
     * notifyError. loadCache must have set originalCacheFilePath first, since it is the
     * destination file handed to DownloadItem.
     */
    void loadFromNetwork(final AsyncRequestRunnable.AsyncRequestListener listener, final boolean retried) {

        Uri uri = request.getUri();
        if (uri != null) {
            if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                notifyError(listener, "bitmap url is invalid(" + uri.toString() + ")");
            } else {
                downloadItem = new DownloadItem(uri.toString(), originalCacheFilePath, false, new OnDownloadListener() {
                    @Override
                    public void onDownload(int statusCode, boolean isFromCache, Bitmap bitmap, String fileName) {
                        // Status -1 returns without notifying the listener or clearing
                        // downloadItem.
                        if (statusCode == -1) {
                            return;
                        }
                        // Status 0 decodes the downloaded file with the request's sizing rules,
                        // which also caches it, and sends a SUCCESS response; a failed decode
                        // reports "decode File Error".
                        if (statusCode == 0) {
                            Bitmap decodedBitmap = decodeFile(fileName);
                            if (decodedBitmap != null) {
                                Response response = request.getResponse();
                                response.setLoadStatus(LoadStatus.SUCCESS);
                                response.setRequestTag(request.getRequestTag());
                                response.setOnPreDrawListener(request.getOnPreDrawListener());
                                response.setTarget(request.getTarget());
                                response.setRetBody(decodedBitmap);
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            } else {
                                notifyError(listener, "decode File Error");
                            }
                        } else if (statusCode == 109 && !retried) {
                            // status 109: retry once after a short wait
                            SystemClock.sleep(1000);
                            // retried is true on the nested call, so a second 109 falls through to
                            // the error branch. For example, 109 followed by 109 gives one 1000 ms
                            // wait and then "download Error:109".
                            loadFromNetwork(listener, true);
                        } else {
                            notifyError(listener, "download Error:" + statusCode);
                        }
                        // In the retry case this runs after the nested call returns, so it clears
                        // the item that call created.
                        downloadItem = null;
                    }

                    @Override
                    public void onProgress(String url, int count, int total) {

                    }

                    // Only logs. The listener is not notified from here, and any exception thrown
                    // while logging is swallowed.
                    @Override
                    public void onError(String url, String msg) {
                        try {
                            Logger.e("SimpleImageLoader", request.getRequestTag() + " download Error:" + msg);
                        } catch (Exception e) {

                        }
                    }
                });
                downloadItem.needALiLog = true;
                downloadItem.setHttpConnectTimeOut(12000);
                downloadItem.setHttpReadTimeOut(12000);
                DownloadUtils.downloadSync(downloadItem);
            }
        } else {
            notifyError(listener, "bitmap url is invalid(null)");
        }
    }

    /**
     * Has no effect before a download starts, or once onDownload or reset has cleared
     * downloadItem.
     */
    public void cancel() {
        if (downloadItem != null) {
            downloadItem.cancel();
        }
    }

    private Bitmap decodeFile(String imageFilePath) {
        return decodeAndCacheFile(imageFilePath, false);
    }

    /**
     * Decodes an existing file by request type, puts the result in memory and, unless file caching
     * is disabled, saves it as the result file. With isOriginalCache it can also write a sized
     * copy of the source to the last interceptor's original path. With file caching disabled for a
     * non-local URI, the source file is deleted after decoding.
     */
    private Bitmap decodeAndCacheFile(String imageFilePath, boolean isOriginalCache) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageFilePath)) {
            File filePath = new File(imageFilePath);
            if (filePath.exists() && filePath.isFile()) {
                if (request != null) {
                    try {
                        // 1: fit in, 2: fit out, 3: scale
                        switch (request.getType()) {
                            case 1:
                                bitmap = BitmapUtils.loadFitInBitmap(imageFilePath, request.getWidth(), request.getHeight());
                                break;
                            case 2:
                                bitmap = BitmapUtils.loadFitOutBitmap(imageFilePath, request.getWidth(), request.getHeight(), true, request.getRect());
                                break;
                            case 3:
                                bitmap = BitmapUtils.doScale(imageFilePath, request.getScale(), false);
                                break;
                            default:
                                bitmap = loadBitmapFile(imageFilePath);
                                break;
                        }
                    } catch (OutOfMemoryException e) {
                        // If sized decoding runs out of memory, a full-size decode is tried. That
                        // call handles its own OutOfMemoryException, and an OutOfMemoryError here
                        // yields null.
                        try {
                            bitmap = loadBitmapFile(imageFilePath);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            bitmap = null;
                        }
                    }
                }
                // Runs even when request is null or decoding failed; saveToMemory skips null
                // bitmaps.
                saveToMemory(bitmap);
                if (request != null && !request.isDisableFileCache()) {
                    if (isOriginalCache) {
                        List<ICacheInterceptor> cacheInterceptors = request.getCacheInterceptors();
                        // Needs at least two interceptors. The copy goes to the last one's
                        // original path, and this local variable hides the field only within this
                        // block.
                        if (cacheInterceptors != null && cacheInterceptors.size() > 1) {
                            String originalCacheFilePath = cacheInterceptors.get(cacheInterceptors.size() - 1)
                                    .getOriginalCacheFilePath(request);
                            if (!FileUtils.isFileExist(originalCacheFilePath)) {
                                // A getSize of zero or less skips the copy. For example, 480
                                // writes the result of loadFitInBitmap at 480 by 480.
                                int decodeSize = request.getSize();
                                if (decodeSize > 0) {
                                    Bitmap tmp = null;
                                    try {
                                        tmp = BitmapUtils.loadFitInBitmap(imageFilePath, decodeSize, decodeSize);
                                    } catch (OutOfMemoryException e) {
                                        e.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    if (tmp != null) {
                                        FileUtils.saveBitmapToFile(tmp, originalCacheFilePath);
                                        // After saving, the temporary bitmap goes to the reuse
                                        // list, or is recycled if the list does not take it.
                                        if (!tmp.isRecycled() && !ImageCacheMgr.getInstance().addToReuseList(tmp)) {
                                            tmp.recycle();
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // This refers to the field again. When the original and result paths are
                    // equal, writing here would replace the source file with the decoded bitmap,
                    // so the write is skipped.
                    if (bitmap != null && !TextUtils.equals(originalCacheFilePath, resultCacheFilePath)) {
                        FileUtils.saveBitmapToFile(bitmap, resultCacheFilePath);
                    }
                } else if (request != null && request.isDisableFileCache() && !UriUtils.isLocalUri(request.getUri())) {
                    // Limited to non-local URIs, so only the downloaded original file at
                    // originalCacheFilePath is removed.
                    FileUtils.deleteFileOrFolder(originalCacheFilePath);
                }
            }
        }

        return bitmap;
    }

    /**
     * Applies the request's sizing to an in-memory bitmap, and an unknown type leaves it
     * unchanged. When a new bitmap is produced and file caching is enabled, the source is recycled
     * after the result is saved. With file caching disabled, the source is not recycled.
     */
    private Bitmap transformBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap source = bitmap;
            if (request != null) {
                try {
                    // 1: fit in, 2: fit out, 3: scale
                    switch (request.getType()) {
                        case 1:
                            bitmap = BitmapUtils.loadFitInBitmap(bitmap, request.getWidth(), request.getHeight());
                            break;
                        case 2:
                            bitmap = BitmapUtils.getFitOutBitmap(bitmap, request.getWidth(), request.getHeight(), request.getRect());
                            break;
                        case 3:
                            bitmap = BitmapUtils.doScale(bitmap, request.getScale(), false);
                            break;
                    }
                } catch (OutOfMemoryException e) {
                    // keep the untransformed bitmap
                }
            }

            saveToMemory(bitmap);
            if (request != null && !request.isDisableFileCache() && bitmap != null) {
                // Same guard as in decodeAndCacheFile: nothing is written when the original and
                // result paths are equal.
                if (!TextUtils.equals(originalCacheFilePath, resultCacheFilePath)) {
                    FileUtils.saveBitmapToFile(bitmap, resultCacheFilePath);
                }
                // Recycling only a distinct source protects the returned bitmap, which is the same
                // object when no transform produced a new one.
                if (bitmap != source) {
                    source.recycle();
                }
            } else if (request != null && request.isDisableFileCache() && !UriUtils.isLocalUri(request.getUri())) {
                FileUtils.deleteFileOrFolder(originalCacheFilePath);
            }
        }

        return bitmap;
    }

    /**
     * Relies on memoryKey from loadFromMemory; with an empty key or a null bitmap nothing is
     * stored.
     */
    private void saveToMemory(Bitmap bitmap) {
        if (!TextUtils.isEmpty(memoryKey) && bitmap != null) {
            ImageCacheMgr.getInstance().setBitmap(memoryKey, bitmap);
        }
    }

    /**
     * Tries the result file first and the original file only on a miss, so a processed copy is
     * preferred. A cancellation seen after the result lookup returns null, even though a bitmap
     * found there has already been put into memory.
     */
    public Bitmap loadCache() {
        Bitmap bitmap = null;
        bitmap = loadFromResultCache();

        if (request != null && request.isCancelled()) {
            return null;
        }

        if (request != null) {
            if (bitmap != null) {
                Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom file:" + resultCacheFilePath);
            } else {
                bitmap = loadFromOriginalCache();
                if (bitmap != null) {
                    Logger.d("RequestRunnable", request.getRequestTag() + " doLoadCache: loadFrom original file:" + originalCacheFilePath);
                }
            }
        }

        return bitmap;
    }

    /**
     * Fills the request's shared Response with FAIL status, the error drawable and the message.
     * With a null listener, nothing is set or logged.
     */
    private void notifyError(AsyncRequestRunnable.AsyncRequestListener listener, String error) {
        if (listener != null) {
            Response response = request.getResponse();
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(request.getTarget());
            response.setRetBody(request.getErrorDrawable());
            response.setRequestTag(request.getRequestTag());
            response.setErrorMsg(error);
            listener.onResponse(response);
            Logger.w("BitmapLoad", request.getRequestTag() + " onLoadError:" + error);
        }
    }

    /**
     * Clears per-load state so the loader can run another pass. The download item is dropped
     * without being cancelled.
     */
    public void reset() {
        originalCacheFilePath = null;
        resultCacheFilePath = null;
        memoryKey = null;
        downloadItem = null;
    }
}
