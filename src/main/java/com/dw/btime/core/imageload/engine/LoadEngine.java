/*
 * Keeps one engine for the process, with two thread pools and a map from each screen to its
 * RequestManager. execute runs work on the decode pool, and the disk pool is handed out for other
 * code to use. All the with methods go through the synchronized get, which makes a manager the
 * first time an owner asks.
 */
package com.dw.btime.core.imageload.engine;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dw.btime.core.imageload.request.RequestManager;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Owns the loader threads and one RequestManager per screen (activity or fragment). */
public class LoadEngine {
    private static LoadEngine instance;

    private final ExecutorService diskCacheExecutor;
    private final ExecutorService bmpDecodeExecutor;
    /**
     * Weak keys let a finished activity or fragment, and so its manager, be collected once nothing
     * else holds it.
     */
    private final Map<Object, RequestManager> managers = new WeakHashMap<>();

    private LoadEngine(ExecutorService diskCacheExecutor, ExecutorService bmpDecodeExecutor) {
        // A null pool falls back to a fixed pool of 2 disk threads and 3 decode threads.
        this.diskCacheExecutor = diskCacheExecutor != null ? diskCacheExecutor : Executors.newFixedThreadPool(2);
        this.bmpDecodeExecutor = bmpDecodeExecutor != null ? bmpDecodeExecutor : Executors.newFixedThreadPool(3);
    }

    public static synchronized LoadEngine getInstance(ExecutorService diskCacheExecutor, ExecutorService bmpDecodeExecutor) {
        // Only the first call's pools are used; later calls ignore their arguments and return the
        // same engine.
        if (instance == null) {
            instance = new LoadEngine(diskCacheExecutor, bmpDecodeExecutor);
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        bmpDecodeExecutor.execute(runnable);
    }

    public ExecutorService getDiskCacheExecutor() {
        return diskCacheExecutor;
    }

    private synchronized RequestManager get(Object owner) {
        RequestManager manager = managers.get(owner);
        if (manager == null) {
            manager = new RequestManager(this);
            managers.put(owner, manager);
        }
        return manager;
    }

    public RequestManager with(View view) {
        // A view maps to its context, so views that share a context share a manager; a null view
        // maps to the null key, which WeakHashMap accepts.
        Context context = view != null ? view.getContext() : null;
        return get(context);
    }

    public RequestManager with(Activity activity) {
        return get(activity);
    }

    public RequestManager with(android.app.Fragment fragment) {
        return get(fragment);
    }

    public RequestManager with(android.support.v4.app.Fragment fragment) {
        return get(fragment);
    }
}
