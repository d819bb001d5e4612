/*
 * Loads one frame of a video as a Bitmap and shows it through RequestManager. The whole load
 * happens in the file step. It reads a cached frame file, or pulls the frame with
 * MediaMetadataRetriever and writes it to that file, and on success puts the bitmap in the memory
 * cache under the uri and frame time. The network step only reports failure. Failures carry the
 * error drawable as the response body, so deliverNow shows it.
 */
package com.dw.btime.core.imageload.request.video;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.UriUtils;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.target.CustomTarget;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.ImageViewTarget;
import com.dw.btime.core.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

/** A frame of a video (local or remote) taken with MediaMetadataRetriever and cached as a file. */
public class VideoThumbnailRequest extends Request {
    private final RequestManager requestManager;
    private String videoPath;
    private Uri uri;
    /**
     * Milliseconds into the video; it is 0 by default and after first().
     */
    private long frameTimeMs;

    public VideoThumbnailRequest(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public VideoThumbnailRequest thumbnail(String videoPath) {
        this.videoPath = videoPath;
        uri = null;
        if (!TextUtils.isEmpty(videoPath)) {
            // Follows the same rule as RequestManager.load: a leading slash is a local file path,
            // anything else is parsed, and an empty path gives a null uri.
            uri = videoPath.startsWith("/") ? Uri.fromFile(new File(videoPath)) : Uri.parse(videoPath);
        }
        return this;
    }

    public VideoThumbnailRequest first() {
        frameTimeMs = 0;
        return this;
    }

    public VideoThumbnailRequest frameAtTime(long timeMs) {
        frameTimeMs = timeMs;
        return this;
    }

    public VideoThumbnailRequest placeholder(Drawable drawable) {
        setPlaceholderDrawable(drawable);
        return this;
    }

    public VideoThumbnailRequest placeholder(int resId) {
        // Resource 0 gives no placeholder; any other id needs the application context to be set.
        setPlaceholderDrawable(resId == 0 ? null : SimpleImageLoader.getApplicationContext().getResources().getDrawable(resId));
        return this;
    }

    public VideoThumbnailRequest error(Drawable drawable) {
        setErrorDrawable(drawable);
        return this;
    }

    @Override
    public VideoThumbnailRequest setIndependence(boolean independence) {
        super.setIndependence(independence);
        return this;
    }

    public void into(ImageView imageView) {
        mTarget = new ImageViewTarget(requestManager, imageView);
        requestManager.run(this);
    }

    public void into(ITarget target) {
        mTarget = new CustomTarget(requestManager, target);
        requestManager.run(this);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getCacheKey() {
        // For example, frameAtTime(1500) keys as the uri followed by _1500, so each frame of a
        // video is cached apart.
        return uri + "_" + frameTimeMs;
    }

    @Override
    public Bitmap getMemoryCacheBitmap() {
        return ImageCacheMgr.getInstance().getBitmap(getCacheKey());
    }

    @Override
    public Response loadFromMemory() {
        // No uri or skipMemory means a miss; the file step still runs afterwards.
        if (uri == null || isSkipMemory()) {
            return null;
        }
        Bitmap bitmap = getMemoryCacheBitmap();
        return bitmap != null && !bitmap.isRecycled() ? response(LoadStatus.SUCCESS, bitmap) : null;
    }

    @Override
    public Response loadFromFile() {
        if (uri == null) {
            // Without a uri there is nothing to read or extract, so the error drawable is returned
            // at once.
            return response(LoadStatus.FAIL, getErrorDrawable());
        }
        String cachePath = new DefaultCacheInterceptor().getResultCacheFilePath(this);
        Bitmap bitmap = null;
        if (!isSkipFileCache() && FileUtils.isFileExist(cachePath)) {
            bitmap = android.graphics.BitmapFactory.decodeFile(cachePath);
        }
        // Extraction is skipped only when the request is cache-only and the uri is remote; a local
        // video is still read even in cache-only mode.
        if (bitmap == null && !(isOnlyCache() && !UriUtils.isLocalUri(uri))) {
            bitmap = extractFrame();
            // A new frame is written to the cache file unless file caching is disabled, so the
            // next load can decode it instead of extracting it again.
            if (bitmap != null && !isDisableFileCache()) {
                FileUtils.saveBitmapToFile(bitmap, cachePath);
            }
        }
        if (bitmap == null) {
            return response(LoadStatus.FAIL, getErrorDrawable());
        }
        // Stored in memory on every success, even when skipMemory is set, since that flag only
        // affects reading.
        ImageCacheMgr.getInstance().setBitmap(getCacheKey(), bitmap);
        return response(LoadStatus.SUCCESS, bitmap);
    }

    private Bitmap extractFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (UriUtils.isFileUri(uri)) {
                // File uris go by path and other local uris through the application context;
                // remote ones use the original path with no extra headers.
                retriever.setDataSource(uri.getPath());
            } else if (UriUtils.isLocalUri(uri)) {
                retriever.setDataSource(SimpleImageLoader.getApplicationContext(), uri);
            } else {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            }
            // getFrameAtTime takes microseconds, so 1500 ms becomes 1,500,000. OPTION_CLOSEST_SYNC
            // returns the nearest sync frame, which may not fall at the exact time.
            return retriever.getFrameAtTime(frameTimeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            // Any failure to open or read the source yields null, which the file step turns into a
            // FAIL response.
            return null;
        } finally {
            try {
                // Release errors are swallowed so they cannot replace the frame or null already
                // chosen.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Nothing is fetched: the file step already ends every load of this kind. */
    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {
        if (listener != null) {
            listener.onResponse(response(LoadStatus.FAIL, getErrorDrawable()));
        }
    }

    @Override
    public String generateTag() {
        // Includes the frame time, so two frames of one video get different tags.
        return hashCode() + "_" + videoPath + "_" + frameTimeMs;
    }

    private Response response(int status, Object body) {
        Response response = getResponse();
        response.setLoadStatus(status);
        response.setRequestTag(getRequestTag());
        response.setOnPreDrawListener(getOnPreDrawListener());
        // The target is copied in so deliverNow can reach it through the response.
        response.setTarget(getTarget());
        response.setRetBody(body);
        return response;
    }
}
