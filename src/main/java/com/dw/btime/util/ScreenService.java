/*
 * Holds a partial wake lock while started and keeps seven static flags that other code sets and
 * clears. onCreate builds the shared lock once and registers a receiver for screen on/off
 * broadcasts. Each start command takes the lock if it is free, and onDestroy unregisters the
 * receiver and releases the lock. noUpload reads the flags to report whether every one is clear.
 */
package com.dw.btime.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenService extends Service {
    /**
     * Process-wide flags; noUpload checks exactly these seven, so a new flag only counts if it is
     * added there too.
     */
    public static AtomicBoolean actUpload = new AtomicBoolean(false);
    public static AtomicBoolean litActUpload = new AtomicBoolean(false);
    public static AtomicBoolean homeworkUpload = new AtomicBoolean(false);
    public static AtomicBoolean iMUpload = new AtomicBoolean(false);
    public static AtomicBoolean communityUpload = new AtomicBoolean(false);
    public static AtomicBoolean ideaUpload = new AtomicBoolean(false);
    public static AtomicBoolean eventUpload = new AtomicBoolean(false);
    private BlankActivity.ScreenReceiver screenReceiver;
    /**
     * Static, so one lock outlives service instances; not reference counted, so a single release
     * frees it however many acquires ran.
     */
    private static PowerManager.WakeLock wakeLock = null;

    public ScreenService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null && powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Uploader");
            wakeLock.setReferenceCounted(false);
        }
        screenReceiver = new BlankActivity.ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        // Registration failure is swallowed so the service is still created; onDestroy's
        // unregister is guarded for the same case.
        try {
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Taken only when free, so repeated starts do not extend the timeout. 1000*60*20 =
        // 1,200,000 ms: the system drops the lock after 20 minutes even if onDestroy never runs.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire(1000 * 60 * 20);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, so the call is
        // guarded.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static boolean noUpload() {
        // A null flag counts as clear. Returns true only when all seven are null or false; if
        // iMUpload alone is true, the result is false.
        if ((actUpload == null || !actUpload.get()) &&
                (litActUpload == null || !litActUpload.get()) &&
                (homeworkUpload == null || !homeworkUpload.get()) &&
                (iMUpload == null || !iMUpload.get()) &&
                (communityUpload == null || !communityUpload.get()) &&
                (ideaUpload == null || !ideaUpload.get()) &&
                (eventUpload == null || !eventUpload.get())) {
            return true;
        }
        return false;
    }
}
