/*
 * Reads the active network through ConnectivityManager and answers whether it is connected, what
 * type it is and, for mobile data, which generation. Every public method goes through activeInfo,
 * which turns a null context, a missing service or any exception into null. Each method treats
 * null, or a network that is not connected, as no network.
 */
package com.dw.btime.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Questions about the active network. Types are ConnectivityManager's (TYPE_WIFI is 1). */
public class NetWorkUtils {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean networkIsAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when the active, connected network is of the given ConnectivityManager type. */
    public static boolean networkIsAvailable(Context context, int type) {
        NetworkInfo info = activeInfo(context);
        // Being connected is not enough: with Wi-Fi active, asking for TYPE_MOBILE gives false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /** The active network's type, or -1 without a connection. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isMobileNetwork(Context context) {
        return networkIsAvailable(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean is2GNetwork(Context context) {
        return mobileClass(context) == 2;
    }

    public static boolean is3GNetwork(Context context) {
        return mobileClass(context) == 3;
    }

    public static boolean is4GNetwork(Context context) {
        return mobileClass(context) == 4;
    }

    /** 2, 3 or 4 for the generation of the mobile network in use, 0 when not on mobile data. */
    private static int mobileClass(Context context) {
        NetworkInfo info = activeInfo(context);
        // Any absent or non-mobile network gives 0, so all three isXGNetwork checks are then
        // false.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // Every subtype not listed above, NETWORK_TYPE_UNKNOWN included, counts as 3G.
            default:
                return 3;
        }
    }
}
