/*
 * The four public methods differ only in network type and direction, and all go through sum. sum
 * asks NetworkStatsManager for a per-UID summary over the time window and adds up the buckets that
 * belong to this process's UID. Below Android M, with a null context, or with no stats service,
 * the result is 0.
 */
package com.dw.btime.lib_monitor.monitor.flow;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;

/** Bytes this app received and sent over Wi-Fi or mobile data between two times (ms). */
public class FlowUtils {

    public static long getCurrentUidSummaryReceivedBytesWifi(Context context, long start, long end) {
        return sum(context, ConnectivityManager.TYPE_WIFI, start, end, true);
    }

    public static long getCurrentUidSummaryTransmittedBytesWifi(Context context, long start, long end) {
        return sum(context, ConnectivityManager.TYPE_WIFI, start, end, false);
    }

    public static long getCurrentUidSummaryReceivedBytesMobile(Context context, long start, long end) {
        return sum(context, ConnectivityManager.TYPE_MOBILE, start, end, true);
    }

    public static long getCurrentUidSummaryTransmittedBytesMobile(Context context, long start, long end) {
        return sum(context, ConnectivityManager.TYPE_MOBILE, start, end, false);
    }

    private static long sum(Context context, int networkType, long start, long end, boolean received) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null) {
            return 0;
        }
        NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        if (manager == null) {
            return 0;
        }
        long total = 0;
        NetworkStats stats = null;
        try {
            stats = manager.querySummary(networkType, null, start, end);
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            int uid = Process.myUid();
            // The summary holds buckets for every UID, so other apps' buckets are skipped. One app
            // can have several buckets, for example foreground and background, which is why they
            // are summed.
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                if (bucket.getUid() == uid) {
                    total += received ? bucket.getRxBytes() : bucket.getTxBytes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stats object is closed even after an exception.
            if (stats != null) {
                stats.close();
            }
        }
        return total;
    }
}
