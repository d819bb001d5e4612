package com.dw.btime;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;

/**
 * The real application, started by AliSophixApplication through @SophixEntry. It builds the
 * engine and the process-wide helpers before any screen opens.
 */
public class MyApplication extends Application {
    /** Main-thread handler shared by the whole app. */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /** Cleared by Launcher after it logs the first start of this process. */
    public static boolean isFirstStart = true;
    /** True when the React Native libraries could be loaded in this process. */
    public static boolean isRNSoLoaded = false;

    @Override
    public void onCreate() {
        PerformanceVariable.application_onCreate_start_time = SystemClock.elapsedRealtime();
        super.onCreate();
        // The log process only runs the log service; it needs no engine.
        String processName = Utils.getProcessName(this);
        if (!TextUtils.isEmpty(processName) && !TextUtils.equals(processName, getPackageName())) {
            return;
        }
        SimpleImageLoader.init(this);
        BTEngine.singleton().init(this);
        // Screens wrap their context in the app's language, which is read here.
        BTEngine.singleton().getConfig().initLanguage(this);
        // About and the logs show the app's own version.
        try {
            BTEngine.singleton().getConfig().setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reminders and unread counts come from the notification service.
        try {
            startService(new Intent(this, NotificationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliAnalytics.init(this, this, null);
        isRNSoLoaded = loadRNSo();
        // CONNECTIVITY_CHANGE reaches only receivers registered at run time.
        registerReceiver(new NetWorkBroadcastReceiver(),
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        PerformanceVariable.application_onCreate_end_time = SystemClock.elapsedRealtime();
    }

    private static boolean loadRNSo() {
        try {
            System.loadLibrary("reactnativejni");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
