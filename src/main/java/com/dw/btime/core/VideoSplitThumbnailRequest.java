/*
 * Produces a thumbnail bitmap for one frame of a local video file and delivers it to a target.
 * loadFromMemory looks it up under a key built from the file URI and frameTime, then loadFromFile
 * tries the result file cache. On a miss, loadFromFile reads the video's size and rotation, starts
 * a TThumbGenerator and blocks on lock for up to 5000 ms until the generator callback sets
 * frameDone. The callback rotates the frame and stores it in ImageCacheMgr under memoryKey, and a
 * freshly generated bitmap is also saved to fileCachePath. loadFromMemory sets memoryKey, so it
 * must run before loadFromFile for the callback to cache under the right key.
 */
package com.dw.btime.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dw.btime.core.imageload.ImageCacheMgr;
import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.interceptor.IMemoryInterceptor;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;
import com.dw.btime.core.imageload.request.target.CustomTarget;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.ImageViewTarget;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.Utils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.videosplitter.TThumbGenerator;

import java.io.File;
import java.util.List;

public class VideoSplitThumbnailRequest extends Request {
    private final String videoPath;
    private RequestManager requestManager;
    private long frameTime;
    private String fileCachePath;
    private Bitmap thumbnail;
    private Uri uri;
    private String memoryKey;

    /**
     * new File throws NullPointerException for a null path; the catch leaves uri null, which
     * loadFromFile turns into a FAIL response.
     */
    public VideoSplitThumbnailRequest(RequestManager requestManager, String videoPath) {
        this.requestManager = requestManager;
        this.videoPath = videoPath;
        try {
            uri = Uri.fromFile(new File(videoPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored time is part of the memory key, the tag and the generator's seek time.
     */
    public VideoSplitThumbnailRequest getFrameAtTime(long timeUs) {
        this.frameTime = timeUs;
        return this;
    }

    /**
     * Stores both values, but only the width drives the scaling in loadFromFile.
     */
    public VideoSplitThumbnailRequest outWH(int width, int height) {
        setWidth(width);
        setHeight(height);
        return this;
    }

    /**
     * Both into variants take a pooled target of the matching type from the manager when one
     * exists, rebind it, and set mTarget before run hands the request over.
     */
    public void into(ITarget<?> target) {
        CustomTarget customTarget = requestManager.getReUseTarget(CustomTarget.class);
        if (customTarget == null) {
            customTarget = new CustomTarget(requestManager, target);
        } else {
            customTarget.setTarget(target);
        }
        mTarget = customTarget;
        requestManager.run(this);
    }

    public void into(ImageView imageView) {
        ImageViewTarget imageViewTarget = requestManager.getReUseTarget(ImageViewTarget.class);
        if (imageViewTarget == null) {
            imageViewTarget = new ImageViewTarget(requestManager, imageView);
        } else {
            imageViewTarget.setImageView(imageView);
        }
        mTarget = imageViewTarget;
        requestManager.run(this);
    }

    @Override
    public void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener) {

    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Response loadFromMemory() {
        if (getUri() == null) {
            return null;
        }
        memoryKey = buildMemoryKey();
        boolean skipMemory = isSkipMemory();
        if (!skipMemory) {
            List<IMemoryInterceptor> memoryInterceptors = getMemoryInterceptors();
            Bitmap bitmap = null;
            if (memoryInterceptors == null || memoryInterceptors.isEmpty()) {
                bitmap = ImageCacheMgr.getInstance().getBitmap(memoryKey);
            } else {
                // There is no break: every non-null interceptor replaces memoryKey and repeats the
                // lookup, so the last one's key decides both the result and the key used later for
                // caching.
                for (IMemoryInterceptor interceptor : memoryInterceptors) {
                    if (interceptor == null) {
                        continue;
                    }
                    memoryKey = interceptor.getMemoryKey(this);
                    bitmap = ImageCacheMgr.getInstance().getBitmap(memoryKey);
                }
            }
            // A recycled bitmap counts as a miss, and a miss returns null so the file step runs.
            if (bitmap != null && !bitmap.isRecycled()) {
                Log.d("RequestRunnable", "doLoadCache: loadFrom memory");
                Response response = getResponse();
                response.setRetBody(bitmap);
                response.setLoadStatus(LoadStatus.SUCCESS);
                response.setRequestTag(getRequestTag());
                response.setOnPreDrawListener(getOnPreDrawListener());
                response.setTarget(getTarget());
                return response;
            }
        }
        return null;
    }

    private String buildMemoryKey() {
        if (getUri() != null) {
            return getUri().toString() + "_" + frameTime;
        }
        return "null" + "_" + frameTime;
    }

    @Override
    public Response loadFromFile() {
        // When the manager reports this request's target as reused, loading stops with null before
        // any file or decoder work.
        if (requestManager != null && requestManager.isTargetReused(this)) {
            return null;
        }
        if (getUri() == null) {
            Response response = getResponse();
            response.setErrorMsg("generate  Video thumbnail failed: Uri is null");
            response.setLoadStatus(LoadStatus.FAIL);
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setRetBody(getErrorDrawable());
            response.setTarget(getTarget());
            return response;
        }
        boolean fromCache = false;
        // The default result path is computed even when the file cache is skipped, because a newly
        // generated thumbnail is saved there at the end.
        ICacheInterceptor interceptor = new DefaultCacheInterceptor();
        fileCachePath = interceptor.getResultCacheFilePath(this);
        boolean skipFile = isSkipFileCache();
        if (!skipFile) {
            List<ICacheInterceptor> cacheInterceptors = getCacheInterceptors();
            if (cacheInterceptors == null || cacheInterceptors.isEmpty()) {
                thumbnail = loadBitmapFromFile(fileCachePath);
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    BTLog.d("VideoRequest", "doLoadCache: loadFrom file");
                }
            } else {
                // As with memory, every non-null interceptor overwrites fileCachePath and
                // thumbnail, so the last one's path is also where a new thumbnail gets saved.
                for (ICacheInterceptor fileInterceptor : cacheInterceptors) {
                    if (fileInterceptor == null) {
                        continue;
                    }
                    fileCachePath = fileInterceptor.getResultCacheFilePath(this);
                    thumbnail = loadBitmapFromFile(fileCachePath);
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        BTLog.d("VideoRequest", "doLoadCache: loadFrom file");
                    }
                }
            }
        }

        if (thumbnail != null && !thumbnail.isRecycled()) {
            fromCache = true;
        } else {
            try {
                int width = getWidth();
                getHeight();
                TMediaInfo mediaInfo = Utils.getMediaInfo(videoPath);
                // Without media info the method returns null rather than a FAIL response.
                if (mediaInfo == null) {
                    return null;
                }
                int newWidth, newHeight;
                // For 90 or 270 degrees the stored width and height are swapped, so the scaling
                // works in the displayed orientation.
                int rotation = mediaInfo.mVideoRotation;
                if (rotation == 90 || rotation == 270) {
                    newWidth = mediaInfo.mVideoHeight;
                    newHeight = mediaInfo.mVideoWidth;

                } else {
                    newWidth = mediaInfo.mVideoWidth;
                    newHeight = mediaInfo.mVideoHeight;

                }
                // 按目标宽度同比例换算高度，且不超过视频原始尺寸
                int tmpHeight = newHeight * width / newWidth;

                // For example, a 1920x1080 video rotated 90 with width 480 becomes 1080x1920 as
                // displayed. tmpHeight = 1920*480/1080 = 853, giving 480x853, which the swap below
                // turns back into 853x480 for init. A zero video width makes the division throw,
                // and the outer catch absorbs it.
                newWidth = Math.min(width, newWidth);
                newHeight = Math.min(tmpHeight, newHeight);
                // Swapping back gives the generator dimensions in the video's stored orientation,
                // because the callback rotates the frame afterwards.
                if (rotation == 90 || rotation == 270) {
                    int temp = newWidth;
                    newWidth = newHeight;
                    newHeight = temp;
                }
                // frameDone is reset under lock before the generator starts, so only a callback
                // from this run can end the wait below.
                synchronized (lock) {
                    frameDone = false;
                }
                TThumbGenerator tThumbGenerator = new TThumbGenerator();
                tThumbGenerator.init(videoPath, newWidth, newHeight);
                // Uses a single seek time, offset by 50 from frameTime.
                long[] seekTimes = {frameTime + 50};
                tThumbGenerator.generateThumbAsynchronouslyForTimes(seekTimes, new TThumbGenerator.ThumbnailCallBack() {
                    @Override
                    public void thumbnail(TThumbGenerator tThumbGenerator, String requestKey, Bitmap thumb, long pieceIndex,
                                          boolean hasMore) {
                        // A final callback without more frames only releases the generator and
                        // ends the wait, leaving thumbnail unchanged.
                        if (!hasMore) {
                            if (tThumbGenerator != null) {
                                tThumbGenerator.uninit();
                            }
                            synchronized (lock) {
                                try {
                                    frameDone = true;
                                    lock.notifyAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        // Rotation is read again from the media info; when that is unavailable the
                        // frame is treated as unrotated.
                        int rotation = 0;
                        TMediaInfo mediaInfo = Utils.getMediaInfo(videoPath);
                        if (mediaInfo != null) {
                            rotation = mediaInfo.mVideoRotation;
                        }

                        if (rotation != 0) {
                            Bitmap rotBmp = null;
                            try {
                                Matrix matrix = new Matrix();
                                int width = thumb.getWidth();
                                int height = thumb.getHeight();
                                // Rotates about the centre; createBitmap with the matrix yields
                                // swapped dimensions for 90 or 270, and the source frame is
                                // recycled once the copy exists.
                                matrix.setRotate(rotation, width / 2, height / 2);
                                rotBmp = Bitmap.createBitmap(thumb, 0, 0, width, height,
                                        matrix, true);
                                thumb.recycle();
                                thumb = rotBmp;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // After an Exception thumb becomes rotBmp, which is null if
                                // createBitmap failed; after an Error it is dropped, so only a
                                // usable frame reaches the memory cache.
                                thumb = rotBmp;
                            } catch (Error e) {
                                thumb = null;
                            }
                            if (thumb != null) {
                                ImageCacheMgr.getInstance().setBitmap(memoryKey, thumb);
                            }
                        } else {
                            if (thumb != null) {
                                ImageCacheMgr.getInstance().setBitmap(memoryKey, thumb);
                            }
                        }

                        if (tThumbGenerator != null) {
                            tThumbGenerator.uninit();
                        }
                        // The write comes before the synchronized block below, so the waiting
                        // thread sees it once it reacquires lock.
                        thumbnail = thumb;
                        synchronized (lock) {
                            try {
                                frameDone = true;
                                lock.notifyAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Waits at most 5000 ms in total. The loop recomputes the remaining time after each
            // wakeup, so an early or spurious wakeup does not restart the full wait. On timeout,
            // thumbnail may still be null and the FAIL branch runs.
            synchronized (lock) {
                try {
                    long deadline = System.currentTimeMillis() + 5000;
                    long remaining = 5000;
                    while (!frameDone && remaining > 0) {
                        lock.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a freshly generated bitmap is written to fileCachePath; one read from the file
        // cache is returned without being rewritten.
        if (thumbnail != null) {
            Response response = getResponse();
            response.setRetBody(thumbnail);
            response.setRequestTag(getRequestTag());
            response.setLoadStatus(LoadStatus.SUCCESS);
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setTarget(getTarget());
            if (!fromCache) {
                FileUtils.saveBitmapToFile(thumbnail, fileCachePath);
            }
            return response;
        } else {
            // No frame within the wait, a null media result from the generator, or a failed
            // rotation all lead here: FAIL with the error drawable.
            Response response = getResponse();
            response.setRetBody(getErrorDrawable());
            response.setRequestTag(getRequestTag());
            response.setOnPreDrawListener(getOnPreDrawListener());
            response.setLoadStatus(LoadStatus.FAIL);
            response.setTarget(getTarget());
            return response;
        }
    }

    /**
     * Guards frameDone and is the monitor that the loading thread waits on and the generator
     * callback notifies.
     */
    private final Object lock = new Object();

    /**
     * Set under lock once the frame callback has delivered its result.
     */
    private boolean frameDone;

    /**
     * 本地文件获取
     */
    private Bitmap loadBitmapFromFile(String pathName) {
        // Returns null for an empty path, for a missing file, or when BitmapUtils.loadBitmap
        // throws OutOfMemoryException.
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        File file = new File(pathName);
        if (file.exists() && file.isFile()) {
            try {
                return BitmapUtils.loadBitmap(pathName);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * hashCode keeps tags distinct between requests for the same video and frame.
     */
    @Override
    public String generateTag() {
        return hashCode() + "_" + videoPath + "_" + frameTime;
    }

    /**
     * Uses buildMemoryKey directly, so a key chosen by memory interceptors is not consulted here.
     */
    @Override
    public Bitmap getMemoryCacheBitmap() {
        return ImageCacheMgr.getInstance().getBitmap(buildMemoryKey());
    }
}
