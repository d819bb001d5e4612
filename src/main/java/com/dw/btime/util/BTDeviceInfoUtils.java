/*
 * Builds and caches a description of the device for the app's requests, and picks device-specific
 * resource strings. getDeviceInfo fills one static DeviceInfo a single time with the screen,
 * build, channel, Android id, IMEI and tablet fields. On every call it then refreshes orientation,
 * network, MAC, IP and operator, so all callers share the same object and see it change.
 * getChannel parses the packaged channel string and keeps it in cachedChannel. getUniqueDeviceId
 * falls back from the base class id to the MAC address, and finally to a random UUID stored in
 * Config.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.utils.DeviceInfoUtils;
import com.dw.btime.view.WebViewEx;
import com.leon.channel.helper.ChannelReaderUtil;

import java.util.UUID;

public class BTDeviceInfoUtils extends DeviceInfoUtils {
    /**
     * Created on the first getDeviceInfo call with a non-null context and shared by every later
     * caller; the shown code assigns it nowhere else.
     */
    private static DeviceInfo deviceInfo = null;
    /**
     * -1 means not yet parsed. It is set only after a successful parse, so a missing or
     * non-numeric channel string is read again on every call.
     */
    private static int cachedChannel = -1;

    public static final String NOKIA_8 = "Nokia 8 Sirocco";
    public static final String COR_AL10 = "COR-AL10";
    public static final String NOKIA_8_2 = "TA-1042";
    public static final String MI_8 = "MI 8";

    public static final String NOVA_3E_PREFFIX = "ANE";
    public static final String P20_PREFFIX = "EML";
    public static final String P20_PRO_PREFFIX = "CLT";

    /**
     * Prefers the base class device id. If that is empty it uses the MAC address with colons
     * turned into dashes, so aa:bb:cc becomes aa-bb-cc. If both are empty it reads a UUID from
     * Config, creating and saving one the first time so later calls return the same value.
     */
    public static String getUniqueDeviceId(Context context) {
        String uniqueDeviceId = DeviceInfoUtils.getDeviceId(context);
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            String macAddress = getMacAddressNew(context);
            if (TextUtils.isEmpty(macAddress)) {
                Config config = BTEngine.singleton().getConfig();
                uniqueDeviceId = config.getDeviceUuid();
                if (TextUtils.isEmpty(uniqueDeviceId)) {
                    uniqueDeviceId = UUID.randomUUID().toString();
                    config.setDeviceUuid(uniqueDeviceId);
                }
            }else {
                uniqueDeviceId = macAddress.replaceAll(":", "-");
            }
        }
        return uniqueDeviceId;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        if (context == null) {
            return null;
        }

        // These fields are filled only once, so the screen size captured here does not follow
        // later rotations, while orientation below is recomputed on each call.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            deviceInfo.setDW(display.widthPixels);
            deviceInfo.setDH(display.heightPixels);
            deviceInfo.setModel(Build.MODEL);
            deviceInfo.setVersion(Build.VERSION.RELEASE);
            deviceInfo.setOS("android");
            int channel = getChannel(context);
            deviceInfo.setChannel(channel);
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceInfo.setAndroidId(androidId);
            String imei = getIMEI(context);
            deviceInfo.setImeiCode(imei);

            deviceInfo.setBrand(Build.BRAND);
            deviceInfo.setScreenWidth(display.widthPixels);
            deviceInfo.setScreenHeight(display.heightPixels);
            // Stores the density in dots per inch, for example 480.
            deviceInfo.setPixelRatio(display.densityDpi);
            boolean isTable = ScreenUtils.isTablet(context);
            // 1 marks a tablet, 0 anything else.
            deviceInfo.setDeviceType(isTable ? 1 : 0);
        }
        // If Config has no user agent yet, a WebView is created on the main-thread handler to read
        // one and save it to Config. This call returns without a user agent, and a later call
        // takes it from Config.
        if (TextUtils.isEmpty(deviceInfo.getUserAgent())) {
            String userAgent = BTEngine.singleton().getConfig().getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                deviceInfo.setUserAgent(userAgent);
            } else {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // WebView must be created on the main thread, hence the post; any
                            // Exception or Error thrown here is swallowed, so building the device
                            // info goes on without it.
                            WebViewEx webView = new WebViewEx(BTEngine.singleton().getContext());
                            String userAgent = webView.getSettings().getUserAgentString();
                            BTEngine.singleton().getConfig().setUserAgent(userAgent);
                        } catch (Exception | Error e) {
                        }
                    }
                });
            }
        }
        // 0: unknown, 1: portrait, 2: landscape
        int orientation = 0;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        }
        deviceInfo.setOrientation(orientation);
        // 0: unknown, 1: wifi, 2/3/4: mobile 2G/3G/4G
        int netWorkType = 0;
        // Wi-Fi is detected by getNetworkType returning 1. The mobile generations are then checked
        // in order 2G, 3G, 4G, and anything that matches none of them stays 0.
        if (BTNetWorkUtils.getNetworkType(context) == 1) {
            netWorkType = 1;
        } else if (BTNetWorkUtils.is2GNetwork(context)) {
            netWorkType = 2;
        } else if (BTNetWorkUtils.is3GNetwork(context)) {
            netWorkType = 3;
        } else if (BTNetWorkUtils.is4GNetwork(context)) {
            netWorkType = 4;
        }
        deviceInfo.setNetwork(netWorkType);
        String macAddress = getMacAddressNew(context);
        if (!TextUtils.isEmpty(macAddress)) {
            // Stored upper-case, whereas getUniqueDeviceId keeps the address's own case.
            deviceInfo.setMacAddress(macAddress.toUpperCase());
        }
        String ipAddress = getIPAddress(context.getApplicationContext());
        if (!TextUtils.isEmpty(ipAddress)) {
            deviceInfo.setIpHost(ipAddress);
        }
        String netOperator = getNetOperator(context);
        deviceInfo.setNetOperator(netOperator);

        return deviceInfo;
    }

    /**
     * Returns the label for the first vendor check that matches, or an empty string when none
     * match.
     */
    public static String getDeviceStr(Context context) {
        if (isHuawei()) {
            return context.getResources().getString(R.string.str_device_huawei);
        } else if (isOppo()) {
            return context.getResources().getString(R.string.str_device_oppo);
        } else if (isVivo()) {
            return context.getResources().getString(R.string.str_device_vivo);
        } else if (isXiaomi()) {
            return context.getResources().getString(R.string.str_device_xiaomi);
        } else if (isSamsung()) {
            return context.getResources().getString(R.string.str_device_samsung);
        }
        return "";
    }

    /**
     * Order matters: each model-specific check comes before its vendor's general check, which
     * returns null. A listed model gets its own text, other models of that vendor get null, and
     * unmatched devices also get null.
     */
    public static String getDeviceParam(Context context) {
        if (isHuaweiMate9()) {
            return context.getResources().getString(R.string.str_device_huawei_mate9_param);
        } else if (isHuawei()) {
            return null;
        } else if (isOppo()) {
            return context.getResources().getString(R.string.str_device_oppo_param);
        } else if (isVivoX7()) {
            return context.getResources().getString(R.string.str_device_vivo_x7_param);
        } else if (isVivo()) {
            return null;
        } else if (isSamsung6()) {
            return context.getResources().getString(R.string.str_device_samsung_6_param);
        } else if (isSamsung5()) {
            return context.getResources().getString(R.string.str_device_samsung_5_param);
        } else if (isSamsung4()) {
            return context.getResources().getString(R.string.str_device_samsung_4_param);
        } else if (isSamsung()) {
            return null;
        } else if (isXiaomi()) {
            return context.getResources().getString(R.string.str_device_xiaomi_param);
        } else if (isRedmiNote()) {
            return context.getResources().getString(R.string.str_device_hongmi_param);
        }
        return null;
    }

    /**
     * Returns the negation of isHuawei().
     */
    public static boolean reuseBitmap() {
        return !isHuawei();
    }

    public static int getChannel(Context context) {
        if (cachedChannel != -1) {
            return cachedChannel;
        }
        // 1000 is the fallback when the channel string is missing or does not parse; it is not
        // stored in cachedChannel.
        int channel = 1000;
        String channelString = ChannelReaderUtil.getChannel(context.getApplicationContext());
        if (!TextUtils.isEmpty(channelString)) {
            try {
                // Integer.valueOf throws NumberFormatException for non-numeric text such as "abc",
                // which leaves channel at 1000.
                channel = Integer.valueOf(channelString);
                cachedChannel = channel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * True only when the parsed channel is 1011; the 1000 fallback never matches.
     */
    public static boolean isGoogleChannel(Context context) {
        int channel = getChannel(context);
        return channel == 1011;
    }
}
