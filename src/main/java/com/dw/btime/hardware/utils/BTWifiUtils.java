/*
 * Wraps Android system services to answer questions about the current Wi-Fi connection and
 * location providers, and to send one settings broadcast. Wi-Fi lookups use the application
 * context's WifiManager, while the connectivity checks use ConnectivityManager. The SSID and 5 GHz
 * checks branch on SDK level, since older releases report the SSID or frequency differently. The
 * two frequency helpers classify a value in MHz and keep no state.
 */
package com.dw.btime.hardware.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

public class BTWifiUtils {

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getConnectionInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager.getConnectionInfo();
    }

    public static boolean isWifiOpened(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Reports true only when the Wi-Fi network type is connected; any exception ends in false.
     */
    public static boolean isWifiAlive(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert manager != null;
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isConnected()) {
                return true;
            }
        }catch(Exception e){
        }
        return false;
    }

    public static String getWifiSSID(Context context) {
        if (context == null) {
            return "";
        }

        String ssid;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wifiManager != null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // From KitKat on, the quotes around the SSID are stripped, so "\"Home\"" becomes Home.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            ssid = wifiInfo.getSSID();
        }else {
            ssid = wifiInfo.getSSID().replace("\"", "");
        }

        // Fallback when no SSID came back: uses the active network's extra info with quotes
        // stripped, and stays null if that network is not connected or has no extra info.
        if (ssid == null) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            assert manager != null;
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(info.isConnected()) {
                if(info.getExtraInfo() != null)
                    ssid = info.getExtraInfo().replace("\"", "");
            }
        }
        return ssid;
    }

    /**
     * 是否是 5G wifi
     */
    public static boolean is5GWifi(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo info = wifiManager.getConnectionInfo();
        int freq = 0;
        // Above Lollipop the frequency comes from the connection info; otherwise it is looked up
        // by SSID in the latest scan results, and stays 0 (not 5 GHz) if nothing matches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            freq = info.getFrequency();
        } else {
            String ssid = info.getSSID();
            if (ssid != null && ssid.length() > 2) {
                // Cuts off the surrounding quotes so the name can match ScanResult.SSID, which has
                // none.
                ssid = ssid.substring(1, ssid.length() - 1);
                List<ScanResult> lst = wifiManager.getScanResults();
                for (ScanResult result : lst) {
                    if (result.SSID.equals(ssid)) {
                        freq = result.frequency;
                        break;
                    }
                }
            }
        }
        return freq > 4900 && freq < 5900;
    }

    public static final boolean isGpsOpen(Context context) {

        LocationManager alm =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {

            return true;
        }
        return false;
    }

    /**
     * Sends a broadcast to the settings widget provider through a PendingIntent; a cancelled
     * intent is only logged, and the caller gets no result.
     */
    public static final void openGPS(Context context) {
        Intent intent = new Intent();

        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        intent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * 2.4G
     */
    public static boolean is24GHz(int freq) {
        // Both bounds are exclusive, in MHz: 2412 counts, while 2400 and 2500 do not.
        return freq > 2400 && freq < 2500;
    }

    /**
     * 5G
     */
    public static boolean is5GHz(int freq) {
        // Same exclusive range as is5GWifi, so 5180 counts while 4900 and 5900 do not.
        return freq > 4900 && freq < 5900;
    }
}
