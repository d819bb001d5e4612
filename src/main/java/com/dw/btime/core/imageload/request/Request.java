/*
 * Keeps the settings and state of one image load and declares the memory, file and network steps
 * that each kind of load supplies. Most setters are plain field writes; a few return the request
 * for chaining. The interceptor lists are made on the first add. The cancelled and running flags
 * are volatile because a worker thread reads them while another thread may change them.
 */
package com.dw.btime.core.imageload.request;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.interceptor.ICacheInterceptor;
import com.dw.btime.core.imageload.interceptor.IMemoryInterceptor;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.target.ITarget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One image load. The engine asks the memory step on the caller's thread, then the file step and,
 * if that gives nothing, the network step on a worker; whatever Response comes out goes to the
 * target on the main thread.
 */
public abstract class Request {
    /**
     * Shared by every Request in the process; incrementAndGet makes the first tag 1 and keeps tags
     * distinct across threads until the int wraps.
     */
    private static final AtomicInteger tagSeed = new AtomicInteger(0);

    /**
     * Where results go; MultiRequest, in this package, sets it directly to a CustomTarget wrapper.
     */
    protected ITarget mTarget;
    private int requestTag;
    private int width;
    private int height;
    private Drawable placeholderDrawable;
    private Drawable errorDrawable;
    private boolean onlyCache;
    private boolean skipMemory;
    private boolean skipFileCache;
    private boolean disableFileCache;
    private boolean independence;
    private boolean allowRetry = true;
    /** The part of the image to keep when cropping, in 0..1 fractions of its size. */
    private RectF rect;
    private volatile boolean cancelled;
    private volatile boolean running;
    private OnPreDrawListener onPreDrawListener;
    private List<ICacheInterceptor> cacheInterceptors;
    private List<IMemoryInterceptor> memoryInterceptors;

    public static int generateRequestTag() {
        return tagSeed.incrementAndGet();
    }

    /**
     * getCacheKey and the default cache interceptor build file names from this value.
     */
    public abstract Uri getUri();

    public abstract Bitmap getMemoryCacheBitmap();

    public abstract Response loadFromMemory();

    /**
     * AsyncRequestRunnable treats a null result or a NET status as a miss that sends the load on
     * to the network; any other status ends the run there.
     */
    public abstract Response loadFromFile();

    /**
     * Reports through the listener instead of returning, so the result can arrive later;
     * AsyncRequestRunnable passes it on to the manager's deliver.
     */
    public abstract void loadFromNet(AsyncRequestRunnable.AsyncRequestListener listener);

    public abstract String generateTag();

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    /** The key the sized result is cached under; the URI plus the output size by default. */
    public String getCacheKey() {
        // Example: a URI a.jpg sized 200 by 100 gives a.jpg_200x100; unset sizes give 0x0, and a
        // null URI puts the text null in front.
        return getUri() + "_" + width + "x" + height;
    }

    /** Called when the request is dropped, to stop work still running. */
    public void cancel() {
        // Only sets the flag. AsyncRequestRunnable checks it before and after the file step, so
        // this call does not stop a network step that is already running.
        cancelled = true;
    }

    public Response getResponse() {
        // Returns a new, empty Response on every call; AsyncRequestRunnable fills one in as the
        // failure for an only-cache miss.
        return new Response();
    }

    public ITarget getTarget() {
        return mTarget;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public void setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    public boolean isOnlyCache() {
        return onlyCache;
    }

    /** With onlyCache the network step is skipped; a miss ends as an error. */
    public void setOnlyCache(boolean onlyCache) {
        this.onlyCache = onlyCache;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public void setSkipMemory(boolean skipMemory) {
        this.skipMemory = skipMemory;
    }

    public boolean isSkipFileCache() {
        return skipFileCache;
    }

    public void setSkipFileCache(boolean skipFileCache) {
        this.skipFileCache = skipFileCache;
    }

    public boolean isDisableFileCache() {
        return disableFileCache;
    }

    public void setDisableFileCache(boolean disableFileCache) {
        this.disableFileCache = disableFileCache;
    }

    public boolean isIndependence() {
        return independence;
    }

    /** An independent request is not stopped by its manager's stopAll. */
    public Request setIndependence(boolean independence) {
        this.independence = independence;
        return this;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public void setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
    }

    public List<ICacheInterceptor> getCacheInterceptors() {
        return cacheInterceptors;
    }

    /**
     * The list is created on the first add, so the getter returns null until then; order of adding
     * is kept and duplicates are not removed.
     */
    public Request addCacheInterceptor(ICacheInterceptor interceptor) {
        if (cacheInterceptors == null) {
            cacheInterceptors = new ArrayList<>();
        }
        cacheInterceptors.add(interceptor);
        return this;
    }

    public List<IMemoryInterceptor> getMemoryInterceptors() {
        return memoryInterceptors;
    }

    /**
     * Uses the same lazy list as the cache interceptors and returns this so calls can be chained.
     */
    public Request addMemoryInterceptor(IMemoryInterceptor interceptor) {
        if (memoryInterceptors == null) {
            memoryInterceptors = new ArrayList<>();
        }
        memoryInterceptors.add(interceptor);
        return this;
    }
}
