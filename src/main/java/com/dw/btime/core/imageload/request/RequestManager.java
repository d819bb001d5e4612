/*
 * Tracks and drives the image requests of one screen. run registers a request under its ImageView
 * and cancels whatever that view showed before. It then shows the placeholder, tries the memory
 * cache on the calling thread, and otherwise queues the request or hands it to the LoadEngine.
 * deliver moves each result to the main thread and drops any request that was cancelled or whose
 * view a newer request has taken. The view map, pending list and paused flag are guarded by the
 * instance lock, while active is a concurrent set.
 */
package com.dw.btime.core.imageload.request;

import java.util.concurrent.atomic.AtomicBoolean;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dw.btime.core.imageload.engine.AsyncRequestRunnable;
import com.dw.btime.core.imageload.engine.LoadEngine;
import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.image.BitmapRequest;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.imageload.request.target.ImageViewTarget;
import com.dw.btime.core.imageload.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests of one screen. An ImageView shows only the latest request run into it; results of
 * older ones are dropped. While paused (a list is flinging) new work waits until resume.
 */
public class RequestManager {
    /**
     * Used to post placeholder and result work to the main thread when the caller is on another
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final LoadEngine engine;
    /**
     * The latest request for each ImageView; weak keys let a discarded view drop out. It is read
     * and written only under the instance lock.
     */
    private final Map<ImageView, Request> viewRequests = new WeakHashMap<>();
    /**
     * Requests started and not yet delivered or cancelled; it is concurrent so stopAll can iterate
     * it while other threads add and remove entries.
     */
    private final Set<Request> active = ConcurrentHashMap.newKeySet();
    /**
     * Requests that missed the memory cache while paused; resume sends them to the engine.
     */
    private final List<Request> pending = new ArrayList<>();
    private boolean paused;

    public RequestManager(LoadEngine engine) {
        this.engine = engine;
    }

    public BitmapRequest load(String url) {
        Uri uri = null;
        // A null or empty url gives a null Uri. A leading slash marks a local path and becomes a
        // file Uri; anything else is parsed as given.
        if (!TextUtils.isEmpty(url)) {
            uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        }
        return new BitmapRequest(this, uri);
    }

    /** A drawable resource: shown through the request's placeholder and error steps. */
    public BitmapRequest load(int resId) {
        return new BitmapRequest(this, null).placeholder(resId).error(resId);
    }

    public BitmapRequest load(File file) {
        return new BitmapRequest(this, file != null ? Uri.fromFile(file) : null);
    }

    public VideoThumbnailRequest thumbnail(String videoPath) {
        return new VideoThumbnailRequest(this).thumbnail(videoPath);
    }

    public MultiRequest buildMulti() {
        return new MultiRequest(this);
    }

    /** A pooled target of the class, if one is free; none are pooled, so callers make their own. */
    public <T> T getReUseTarget(Class<T> cls) {
        return null;
    }

    /** True when the request's ImageView has since been given to another request. */
    public synchronized boolean isTargetReused(Request request) {
        // Only ImageView targets can be reused; a request with a custom target always answers
        // false.
        ImageView view = viewOf(request);
        return view != null && viewRequests.get(view) != request;
    }

    public void run(Request request) {
        if (request == null) {
            return;
        }
        synchronized (this) {
            // Registering before any loading means a late result from the replaced request is
            // dropped by the isTargetReused check in deliverNow.
            ImageView view = viewOf(request);
            if (view != null) {
                Request old = viewRequests.put(view, request);
                // Running the same request again on its own view keeps it; only a different
                // earlier request is cancelled.
                if (old != null && old != request) {
                    old.cancel();
                    active.remove(old);
                }
            }
        }
        // Clears a cancel left from an earlier run, which would otherwise make deliverNow drop
        // this run's result.
        request.setCancelled(false);
        request.setRunning(true);
        active.add(request);
        // The placeholder goes up before the memory check; on the main thread a memory hit
        // replaces it within this same call.
        showPlaceholder(request);
        Response memory = request.loadFromMemory();
        // A memory hit is delivered even while paused, since it needs no engine work.
        if (memory != null && memory.getLoadStatus() == LoadStatus.SUCCESS) {
            deliver(request, memory);
            return;
        }
        // The paused check and the add happen under one lock, so resume cannot drain the list
        // between them.
        synchronized (this) {
            if (paused) {
                pending.add(request);
                return;
            }
        }
        engine.execute(new AsyncRequestRunnable(this, request));
    }

    /** Hands a response to its target on the main thread, unless the request was dropped meanwhile. */
    public void deliver(final Request request, final Response response) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliverNow(request, response);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverNow(request, response);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverNow(Request request, Response response) {
        // Checked on the main thread after any post, so a cancel or a newer request that came
        // while the result was in flight still wins.
        if (request.isCancelled() || isTargetReused(request)) {
            return;
        }
        request.setRunning(false);
        active.remove(request);
        // The response's own target takes precedence; the request's target is the fallback.
        ITarget target = response.getTarget() != null ? response.getTarget() : request.getTarget();
        if (target == null) {
            return;
        }
        OnPreDrawListener preDraw = request.getOnPreDrawListener();
        int tag = request.getRequestTag();
        if (response.getLoadStatus() == LoadStatus.SUCCESS) {
            Object body = response.getRetBody();
            if (preDraw != null) {
                body = preDraw.onResultPreDraw(body, tag);
            }
            target.loadResult(body, tag);
        } else {
            // A Drawable body from a failed load, such as a video request's error drawable, is
            // used as is; otherwise the request's error drawable is shown.
            Drawable error = response.getRetBody() instanceof Drawable ? (Drawable) response.getRetBody() : request.getErrorDrawable();
            if (preDraw != null) {
                error = preDraw.onErrorDrawablePreDraw(error, tag);
            }
            target.loadError(error, tag);
        }
    }

    private void showPlaceholder(final Request request) {
        final ITarget target = request.getTarget();
        if (target == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Read inside the runnable, so a post from a worker thread uses the placeholder as
                // it stands when the post runs.
                Drawable placeholder = request.getPlaceholderDrawable();
                if (request.getOnPreDrawListener() != null) {
                    placeholder = request.getOnPreDrawListener().onPlaceHolderPreDraw(placeholder, request.getRequestTag());
                }
                target.loadPlaceholder(placeholder, request.getRequestTag());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public void resume() {
        List<Request> waiting;
        synchronized (this) {
            paused = false;
            // Copied and cleared under the lock, then run outside it, so engine.execute is never
            // called while holding the lock.
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Request request : waiting) {
            if (!request.isCancelled()) {
                engine.execute(new AsyncRequestRunnable(this, request));
            }
        }
    }

    /**
     * Returns a fresh snapshot of the flag; changing the returned object does not pause or resume
     * this manager.
     */
    public synchronized AtomicBoolean getPaused() {
        return new AtomicBoolean(paused);
    }

    /** Cancels every request of this screen except the independent ones. */
    public void stopAll() {
        // Independent requests keep running and stay in active.
        for (Request request : active) {
            if (!request.isIndependence()) {
                request.cancel();
                active.remove(request);
            }
        }
        synchronized (this) {
            // Walks backwards so that removing by index does not skip an entry; dropped requests
            // are never handed to the engine by resume.
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (!pending.get(i).isIndependence()) {
                    pending.remove(i);
                }
            }
        }
    }

    /**
     * Only an ImageViewTarget yields a view; CustomTarget wrappers give null, so they are never
     * tracked per view.
     */
    private static ImageView viewOf(Request request) {
        ITarget target = request.getTarget();
        return target instanceof ImageViewTarget ? ((ImageViewTarget) target).getImageView() : null;
    }
}
