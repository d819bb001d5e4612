/*
 * Sends ad tracking pings: a view or click URL from each AdTrackApi has its placeholder tokens
 * filled with device, app and click values and is then fetched with an HTTP GET on a background
 * pool. Control runs from addMonitorLog or reportUrl through reportTrack and getRealUrl to
 * submitReport, which queues a ReportTask whose run calls requestUrl. The static executor and
 * queue are shared by every call; ensureExecutor creates them lazily and again after
 * unInitMonitorService has shut the pool down. Exceptions from substitution and from the request
 * are caught and printed, so a failed ping does not reach the caller.
 */
package com.dw.btime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTDeviceInfoUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdMonitor {

    /**
     * Shared pool for all reports; null until the first report and again after
     * unInitMonitorService.
     */
    private static ExecutorService executor;
    /**
     * Unbounded work queue, replaced whenever ensureExecutor builds a new pool.
     */
    private static LinkedBlockingQueue<Runnable> queue;

    /**
     * Never reset, so thread names keep counting across rebuilt pools: admonitor0, admonitor1 and
     * so on.
     */
    private static AtomicInteger threadCounter = new AtomicInteger();

    /**
     * Each token is replaced with String.replace, so every occurrence changes; a token whose value
     * comes back empty stays in the URL literally. If an exception occurs partway, the URL is
     * returned with only the replacements made before it, and an empty or null adUrl is returned
     * unchanged.
     */
    public static String getRealUrl(Context context, String adUrl) {
        try {
            if (!TextUtils.isEmpty(adUrl)) {
                // This token becomes "0" on every device.
                adUrl = adUrl.replace("__QBBOS__", "0");
                String md5IMEI = md5Encode(BTDeviceInfoUtils.getIMEI(context));
                if (!TextUtils.isEmpty(md5IMEI)) {
                    adUrl = adUrl.replace("__QBBIMEI__", md5IMEI);
                }
                // The raw ANDROID_ID fills __QBBANDROIDID1__ and its MD5 fills __QBBANDROIDID__;
                // both are skipped when the id is empty.
                String android_Id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(android_Id)) {
                    adUrl = adUrl.replace("__QBBANDROIDID1__", android_Id);
                    String md5AndroidId = md5Encode(android_Id);
                    if (!TextUtils.isEmpty(md5AndroidId)) {
                        adUrl = adUrl.replace("__QBBANDROIDID__", md5AndroidId);
                    }
                }
                String mac = BTDeviceInfoUtils.getMacAddressNew(context);
                if (!TextUtils.isEmpty(mac)) {
                    // Colons are stripped and the result uppercased before hashing, so
                    // "aa:bb:cc:dd:ee:ff" is hashed as "AABBCCDDEEFF".
                    if (mac.contains(":")) {
                        mac = mac.replaceAll(":", "");
                    }
                    String macMD5 = md5Encode(mac.toUpperCase());
                    if (!TextUtils.isEmpty(macMD5)) {
                        adUrl = adUrl.replace("__QBBMAC__", macMD5);
                    }
                }
                String appName = AppUtils.getAppName(context, context.getPackageName());
                if (!TextUtils.isEmpty(appName)) {
                    // The app name and the model name in __QBBTERM__ are URL-encoded.
                    adUrl = adUrl.replace("__QBBAPP__", URLEncoder.encode(appName, "UTF-8"));
                }
                // This inner try means a missing package or NoSuchMethodError only skips the
                // version token, and the model token below is still filled.
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        // The token receives this package's versionCode.
                        adUrl = adUrl.replace("__QBBOSVS__", String.valueOf(info.versionCode));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                }
                DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(context);
                if (deviceInfo != null) {
                    String phoneType = deviceInfo.getModel();
                    if (!TextUtils.isEmpty(phoneType)) {
                        adUrl = adUrl.replace("__QBBTERM__", URLEncoder.encode(phoneType, "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adUrl;
    }

    /**
     * Fills click-geometry tokens: overlay size into the REQ tokens, the rect size into WIDTH and
     * HEIGHT, the down point into DOWN and offsetX/offsetY into UP. A null clickInfo or empty URL
     * returns the input unchanged.
     */
    public static String replaceAdUrl(String adUrl, AdScreenActivity.ClickInfo clickInfo) {
        try {
            if (!TextUtils.isEmpty(adUrl) && clickInfo != null) {
                adUrl = adUrl.replace("__QBB_REQ_WIDTH__", String.valueOf(clickInfo.overlayWidth));
                adUrl = adUrl.replace("__QBB_REQ_HEIGHT__", String.valueOf(clickInfo.overlayHeight));

                adUrl = adUrl.replace("__QBBWIDTH__", String.valueOf(clickInfo.rectWidth));
                adUrl = adUrl.replace("__QBBHEIGHT__", String.valueOf(clickInfo.rectHeight));
                adUrl = adUrl.replace("__QBB_DOWN_X__", String.valueOf(clickInfo.downX));
                adUrl = adUrl.replace("__QBB_DOWN_Y__", String.valueOf(clickInfo.downY));
                adUrl = adUrl.replace("__QBB_UP_X__", String.valueOf(clickInfo.offsetX));
                adUrl = adUrl.replace("__QBB_UP_Y__", String.valueOf(clickInfo.offsetY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adUrl;
    }

    /**
     * Passes null click info, so click URLs reported through this overload keep their
     * click-geometry tokens; null list entries are skipped.
     */
    public static void addMonitorLog(Context context, List<AdTrackApi> trackApis, int trackType) {
        if (null != trackApis && !trackApis.isEmpty()) {
            for (AdTrackApi api : trackApis) {
                if (null != api) {
                    reportTrack(context, api, trackType, null);
                }
            }
        }
    }

    public static void addMonitorLog(Context context, List<AdTrackApi> trackApis, int trackType, AdScreenActivity.ClickInfo clickInfo) {
        if (null != trackApis && !trackApis.isEmpty()) {
            for (AdTrackApi api : trackApis) {
                if (null != api) {
                    reportTrack(context, api, trackType, clickInfo);
                }
            }
        }
    }

    // trackType 1 reports the view URL, 2 the click URL
    private static void reportTrack(Context context, AdTrackApi adTrackApi, int trackType, AdScreenActivity.ClickInfo clickInfo) {
        if (adTrackApi != null) {
            String url = null;
            // Any other trackType leaves url null, and reportUrl then returns without sending.
            if (trackType == 1) {
                url = adTrackApi.getAndroidViewApi();
            } else if (trackType == 2) {
                url = adTrackApi.getAndroidClickApi();
                if (clickInfo != null) {
                    // Click tokens are filled here, before reportUrl fills the device tokens.
                    url = replaceAdUrl(url, clickInfo);
                }
            }
            reportUrl(context, url);
        }
    }

    /**
     * Empty or null URLs are dropped before any device lookup.
     */
    public static void reportUrl(Context context, String reportUrl) {
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }
        // Substitution runs on the caller's thread; only the network request moves to the pool.
        String url = getRealUrl(context, reportUrl);
        submitReport(url);
    }

    private static void submitReport(String reportUrl) {
        // An empty result creates no task.
        if (!TextUtils.isEmpty(reportUrl)) {
            ReportTask reportTask = new ReportTask(reportUrl);
            execute(reportTask);
        }
    }

    private static void execute(Runnable runnable) {
        // Recreates the pool first, so reports made after unInitMonitorService still go out.
        ensureExecutor();
        if (executor != null) {
            executor.submit(runnable);
        }
    }

    /**
     * Builds a fixed pool of three threads on an unbounded queue, so reports beyond three wait in
     * the queue rather than being rejected.
     */
    private static void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            queue = new LinkedBlockingQueue<>();
            executor = new ThreadPoolExecutor(3, 3, 0L,
                    TimeUnit.MICROSECONDS, queue, new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            Thread thread = new Thread(r, "admonitor" + threadCounter.getAndIncrement());
                            // Report threads run at the highest thread priority.
                            thread.setPriority(Thread.MAX_PRIORITY);
                            return thread;
                        }
                    });
        }
    }

    public static void unInitMonitorService() {
        if (executor != null) {
            // shutdownNow interrupts running requests and drops queued ones; clearing the field
            // lets the next report build a fresh pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Carries one fully substituted URL to a pool thread.
     */
    static class ReportTask implements Runnable {

        private String url;

        public ReportTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            requestUrl(url);
        }
    }

    // Sends a GET to the tracking URL; the response is not read
    private static void requestUrl(String reportUrl) {
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }
        try {
            // The outer try catches a malformed URL, such as one with an unknown scheme; the inner
            // one catches connection and response errors.
            URL url = new URL(reportUrl);
            HttpURLConnection httpUrlConnection = null;
            try {
                httpUrlConnection = (HttpURLConnection) url
                        .openConnection();
                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setDoInput(true);
                // The connect and read timeouts use the same value.
                httpUrlConnection.setConnectTimeout(3000);
                httpUrlConnection.setReadTimeout(3000);
                httpUrlConnection.connect();
                // getInputStream is what sends the request and waits for the response, throwing
                // for HTTP error statuses; the body is not read.
                httpUrlConnection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != httpUrlConnection) {
                    // Runs on success and failure alike to release the connection.
                    httpUrlConnection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty input or when the digest is unavailable; callers treat that as empty
     * and leave the token in place.
     */
    private static String md5Encode(String message) {
        String digest = null;
        if (!TextUtils.isEmpty(message)) {
            try {
                MD5Digest md5Digest = new MD5Digest();
                digest = md5Digest.md5crypt(message);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }
}
