/*
 * Static entry point for image loading. init stores the application context, gets the shared
 * LoadEngine, and puts a .nomedia file in the default disk cache folder. The with methods check
 * that init has run and then pass the view, activity or fragment to the engine, which returns a
 * RequestManager. The thread error callback and the logging switch are static settings that other
 * code reads.
 */
package com.dw.btime.core.imageload;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dw.btime.core.imageload.engine.LoadEngine;
import com.dw.btime.core.imageload.interceptor.DefaultCacheInterceptor;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class SimpleImageLoader {
    private static Context appContext;
    private static LoadEngine loadEngine;
    private static OnThreadErrorCallBack threadErrorCallBack;

    public static Context getApplicationContext() {
        return appContext;
    }

    public static void init(@NonNull Context context) {
        init(context, null, null);
    }

    public static void init(@NonNull Context context,
                            @Nullable ExecutorService diskCacheExecutor,
                            @Nullable ExecutorService bmpDecodeExecutor) {
        // Keeps the application context rather than the one passed in, so an Activity is not held
        // by this static field.
        appContext = context.getApplicationContext();

        // Either executor may be null; both are passed to the engine as they are.
        loadEngine = LoadEngine.getInstance(diskCacheExecutor, bmpDecodeExecutor);

        File cacheDir = DefaultCacheInterceptor.getDefaultCacheDir(context);
        // Android's media scanner skips folders that contain .nomedia, so cached images stay out
        // of the gallery. If creation fails, the error is printed and init carries on.
        File f = new File(cacheDir, ".nomedia");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logger(boolean enable) {
        // Turns logging on or off for every Logger call, since LOG_ENABLE is a static flag.
        Logger.LOG_ENABLE = enable;
    }

    /**
     * Only stored here; other code reads it through getThreadErrorCallBack.
     */
    public static void setOnThreadErrorCallBack(OnThreadErrorCallBack callBack) {
        threadErrorCallBack = callBack;
    }

    public static OnThreadErrorCallBack getThreadErrorCallBack() {
        return threadErrorCallBack;
    }

    public static RequestManager with(View view) {
        checkInitialized();

        return loadEngine.with(view);
    }

    public static RequestManager with(Activity activity) {
        checkInitialized();

        return loadEngine.with(activity);
    }

    public static RequestManager with(Fragment f) {
        checkInitialized();

        return loadEngine.with(f);
    }

    public static RequestManager with(android.support.v4.app.Fragment f) {
        checkInitialized();

        return loadEngine.with(f);
    }

    public static void clearFileCache() {
        // Deletes the whole default cache folder, .nomedia included.
        File rootFile = DefaultCacheInterceptor.getDefaultCacheDir(appContext);
        FileUtils.deleteFileOrFolder(rootFile);
    }

    private static void checkInitialized() {
        // Every with method calls this first, so using the loader before init fails fast with a
        // message instead of a NullPointerException.
        if (loadEngine == null)
            throw new RuntimeException("please call SimpleImageLoader.init() first in onCreate() of Application");
    }
}
