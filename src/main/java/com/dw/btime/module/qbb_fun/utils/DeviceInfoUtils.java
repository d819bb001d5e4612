/*
 * Tells which device the app runs on by matching the build's manufacturer and model strings. It
 * also reads the telephony id, the carrier name, the wlan hardware address, an IPv4 address and
 * total memory. Each model check first requires its maker check. The id, carrier and address
 * lookups catch failures and return null.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/** Which phone this is (maker and model) and its ids and addresses. */
public class DeviceInfoUtils {

    private static String maker() {
        // Lower-cased with Locale.US so the substring checks do not depend on the device language;
        // a null field becomes "" and matches no maker.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    private static String model() {
        // Upper-cased the same way, so model prefixes and names are compared in capitals.
        return Build.MODEL == null ? "" : Build.MODEL.toUpperCase(Locale.US);
    }

    public static boolean isHuawei() {
        // Either of two manufacturer substrings passes this check.
        return maker().contains("huawei") || maker().contains("honor");
    }

    public static boolean isHuaweiMate9() {
        // A model passes either by its code prefix or by its name, whichever the build reports.
        return isHuawei() && (model().startsWith("MHA") || model().contains("MATE 9"));
    }

    public static boolean isOppo() {
        return maker().contains("oppo");
    }

    public static boolean isVivo() {
        return maker().contains("vivo");
    }

    public static boolean isVivoX7() {
        return isVivo() && model().contains("X7");
    }

    public static boolean isVivoX3L() {
        return isVivo() && model().contains("X3L");
    }

    public static boolean isMeizu() {
        return maker().contains("meizu");
    }

    public static boolean isXiaomi() {
        return maker().contains("xiaomi");
    }

    public static boolean isXiaomi8() {
        return isXiaomi() && model().startsWith("MI 8");
    }

    public static boolean isXiaomi9() {
        return isXiaomi() && model().startsWith("MI 9");
    }

    /** A Xiaomi phone on Android 9 or later. */
    public static boolean isXiaomiSdk9() {
        // Depends on the Android version, not on the model.
        return isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isRedmiNote() {
        return isXiaomi() && model().contains("REDMI NOTE");
    }

    public static boolean isSamsung() {
        return maker().contains("samsung");
    }

    public static boolean isSamsung4() {
        return isSamsung() && (model().startsWith("SM-N910") || model().startsWith("GT-I95") || model().startsWith("SM-G9006"));
    }

    public static boolean isSamsung5() {
        // One of the prefixes in the check above also begins with this one, so a model can pass
        // both; a caller that needs one answer has to test the longer prefixes first.
        return isSamsung() && model().startsWith("SM-G90");
    }

    public static boolean isSamsung6() {
        return isSamsung() && model().startsWith("SM-G92");
    }

    public static boolean isSamsungS7() {
        return isSamsung() && model().startsWith("SM-G93");
    }

    /**
     * Lint warnings for the permission and hardware-id use are suppressed. At runtime, a missing
     * phone-state permission throws SecurityException, which the catch turns into null, as it does
     * on newer Android versions that refuse the id to ordinary apps.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIMEI(Context context) {
        // Returns the same value as getDeviceId.
        return getDeviceId(context);
    }

    public static String getNetOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Also null when the telephony service is absent.
            return tm == null ? null : tm.getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    /** The wlan MAC address ("aa:bb:..."), null when none can be read. */
    public static String getMacAddressNew(Context context) {
        try {
            // Only the interface named wlan0 is used; when it has no hardware address, the scan
            // stops with null rather than trying others.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints a byte as two lower-case hex digits, and a negative byte as its
                    // unsigned value, so -85 becomes ab.
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces come in the order the system enumerates them; IPv6 addresses are skipped,
            // and the first IPv4 address on an up, non-loopback interface wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Total memory in bytes. */
    public static long getTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // 0 when no ActivityManager is available.
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
