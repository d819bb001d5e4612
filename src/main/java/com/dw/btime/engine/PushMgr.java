/*
 * Chooses one push channel from the device's make and model: Huawei HMS when isHuaweiDevice
 * matches, else Xiaomi MiPush when isXiaomiModel matches, else Getui. openPushService turns that
 * channel's components or client on, turns the other two off, and registers with the chosen SDK.
 * Device tokens reach the bound* methods, which save them in Config. When a user is logged in,
 * they are posted to the server's /push/on/<channel> endpoint, at most once per 12 hours except at
 * login. The Huawei client is shared state that is built lazily, reconnected from its callbacks,
 * and nulled on teardown. init(context) must run first, because every method that touches
 * components or SDKs uses the stored context.
 */
package com.dw.btime.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.getui.GetuiPushService;
import com.dw.btime.getui.GetuiReceiverService;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.xiaomi.XiaomiPushMessageReceiver;
import com.huawei.hms.api.CheckUpdatelistener;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class PushMgr extends BaseMgr {
    /**
     * Null until initHuaweiClient builds it; disconnectHuaweiClient sets it back to null, so the
     * next initHuaweiClient builds a fresh client with fresh callbacks.
     */
    private HuaweiApiClient huaweiApiClient;
    private Context context;
    /**
     * Held weakly so this manager does not keep the activity alive; every use falls back to
     * ActivityStack.getTopActivity() once the reference is cleared or was never set.
     */
    private WeakReference<Activity> activityRef;
    public final static String SAMSUNG_MODEL = "SHW-M180S";
    /**
     * Each entry is lowercased and tested as a substring of the lowercased Build.MODEL, so "MI"
     * matches any model containing "mi".
     */
    public final static String[] XIAO_MI_MODEL = {
            "MI", "HM", "HMI", "Mi-4c", "RedMi"
    };
    /**
     * Matched the same way as XIAO_MI_MODEL, by lowercase substring, so short entries such as "HW"
     * or "P6" also match longer model names that contain them.
     */
    public final static String[] HUAWEI_MODEL = {
            "HUAWEI", "HW", "HONOR",
            "H60-L01",
            "H30-T00",
            "Che1-CL20",
            "H30-U10",
            "H30-T10",
            "C8817D",
            "Che2-TL00",
            "G621-TL00",
            "PE-TL20",
            "Che2-TL00M",
            "H60-L02",
            "CHM-TL00H",
            "PE-TL10",
            "H60-L03",
            "Hol-T00",
            "PLK-AL10",
            "PE-CL00",
            "H60-L11",
            "Che2-UL00",
            "PLK-TL01H",
            "CHM-CL00",
            "HONOR H30-L01",
            "H30-C00",
            "CHE-TL00H",
            "ALE-TL00",
            "HONOR H30-L01M",
            "PE-TL00M",
            "ATH-AL00",
            "CHM-UL00",
            "ALE-UL00",
            "CHM-TL00",
            "KIW-AL10",
            "SCL-AL00",
            "G620S-UL00",
            "PE-UL00",
            "SCL-TL00H",
            "KIW-TL00H",
            "SCL-TL00",
            "H60-L12",
            "PLK-UL00",
            "G621-TL00M",
            "Y511-U00",
            "Hol-U10",
            "PLK-TL00",
            "KIW-TL00",
            "PLK-CL00",
            "U8860",
            "C8650",
            "P6",
            "P7",
            "P8",
            "P9",
            "U8800Pro",
            "C8500S",
            "P6-U06",
            "hwG750-T01",
            "G610-T11"
    };

    public PushMgr() {
        super("RPC-PushMgr");
    }

    @Override
    void init(Context context) {
        super.init(context);
        // Kept for PackageManager, ComponentName and SDK calls; methods that use it fail if this
        // has not run.
        this.context = context;
    }

    public void setActivity(Activity activity){
        activityRef = new WeakReference<>(activity);
    }

    /**
     * True when the lowercased model contains any HUAWEI_MODEL entry, or when the manufacturer is
     * "huawei". For example, model "PLK-AL10" lowercases to "plk-al10" and matches that entry.
     */
    private boolean isHuaweiDevice() {
        boolean isHuaweiModel = false;
        String deviceModel = Build.MODEL;
        deviceModel = deviceModel.toLowerCase(Locale.getDefault());
        String deviceBrand = Build.MANUFACTURER;
        deviceBrand = deviceBrand.toLowerCase(Locale.getDefault());
        for (int i = 0; i < HUAWEI_MODEL.length; i++) {
            if (deviceModel.contains(HUAWEI_MODEL[i].toLowerCase(Locale.getDefault()))) {
                isHuaweiModel = true;
                break;
            }
        }

        if (deviceBrand.equals("huawei"))
            isHuaweiModel = true;
        // Checked after both other tests, so a model equal to SAMSUNG_MODEL (ignoring case) is
        // never treated as Huawei, whatever its manufacturer.
        if (SAMSUNG_MODEL.equalsIgnoreCase(deviceModel))
            isHuaweiModel = false;

        return isHuaweiModel;
    }

    /**
     * True when the lowercased model contains any XIAO_MI_MODEL entry, or when the manufacturer is
     * "xiaomi". For example, model "Redmi Note 4" becomes "redmi note 4", which contains "redmi".
     * Unlike isHuaweiDevice, there is no exclusion.
     */
    public boolean isXiaomiModel() {
        boolean isXiaomiModel = false;
        String deviceModel = Build.MODEL;
        deviceModel = deviceModel.toLowerCase(Locale.getDefault());
        String deviceBrand = Build.MANUFACTURER;
        deviceBrand = deviceBrand.toLowerCase(Locale.getDefault());
        for (int i = 0; i < XIAO_MI_MODEL.length; i++) {
            if (deviceModel.contains(XIAO_MI_MODEL[i].toLowerCase(Locale.getDefault()))) {
                isXiaomiModel = true;
                break;
            }
        }
        if (deviceBrand.equals("xiaomi")) {
            isXiaomiModel = true;
        }
        return isXiaomiModel;
    }

    /**
     * Builds the client once, attempts the HMS update check once, then either requests a token
     * right away (already connected) or starts a connection whose onConnected requests it.
     */
    private void initHuaweiClient() {
        if(huaweiApiClient == null){
            huaweiApiClient = new HuaweiApiClient.Builder(context)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected() {
                            //向服务器请求Token
                            openHuaweiPushService(true);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects the existing client with the stored or top activity, and
                            // skips the reconnect if neither is available. If the client was torn
                            // down meanwhile, it is rebuilt instead.
                            if (huaweiApiClient != null) {
                                Activity activity;
                                if (activityRef != null && activityRef.get() != null) {
                                    activity = activityRef.get();
                                } else {
                                    activity = ActivityStack.getTopActivity();
                                }
                                if (activity != null) {
                                    huaweiApiClient.connect(activity);//尝试重连
                                }
                            } else {
                                //初始化
                                initHuaweiClient();
                            }
                        }
                    })
                    .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            final int errCode = connectionResult.getErrorCode();
                            if (HuaweiApiAvailability.getInstance().isUserResolvableError(errCode)) {
                                //展示错误信息，并引导用户做下一步处理，在主线程执行
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        Activity activity = ActivityStack.getTopActivity();
                                        if(activity != null){
                                            HuaweiApiAvailability.getInstance().resolveError(activity, errCode, 0xFFBA);
                                        }
                                    }
                                });
                            } else {
                                // Codes that the user cannot resolve are handled here. Three of
                                // them reconnect through connectHMS (a no-op if already
                                // connecting), one rebuilds the client from scratch, and any other
                                // code is ignored.
                                switch (errCode) {
                                    case 907135001://重试
                                        connectHMS();
                                        break;
                                    case 907135003://杀掉后重新初始化
                                        // Disconnecting first nulls the field, so the following
                                        // initHuaweiClient really builds a new client instead of
                                        // reusing the old one.
                                        disconnectHuaweiClient();
                                        initHuaweiClient();
                                        break;
                                    case 907135004://重试
                                        connectHMS();
                                        break;
                                    case 907135006://重试
                                        connectHMS();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }).build();
        }

        //检查HMS更新
        if(!huaweiChecked) {
            // The flag is set before the activity lookup, so the update check is attempted at most
            // once per PushMgr instance, and it is skipped for good if no activity is available on
            // that first call.
            huaweiChecked = true;
            Activity activity = null;
            if(activityRef != null && activityRef.get() != null){
                activity = activityRef.get();
            }else{
                activity = ActivityStack.getTopActivity();
            }
            if (activity != null) {
                huaweiApiClient.checkUpdate(activity, new CheckUpdatelistener() {
                    @Override
                    public void onResult(int rst) {

                    }
                });
            }
        }

        // When not connected, the token request happens later from onConnected, and only if
        // connectHMS finds an activity.
        if(huaweiApiClient.isConnected()){
            openHuaweiPushService(true);
        }else {
            connectHMS();
        }
    }

    /**
     * Does nothing when there is no client, when it is already connected or connecting, or when
     * neither the stored activity nor the top activity exists.
     */
    public void connectHMS(){
        if(huaweiApiClient != null){
            //避免重复连接
            if (!huaweiApiClient.isConnected() && !huaweiApiClient.isConnecting()) {
                Activity activity;
                if(activityRef != null && activityRef.get() != null){
                    activity = activityRef.get();
                }else{
                    activity = ActivityStack.getTopActivity();
                }
                if(activity != null){
                    huaweiApiClient.connect(activity);
                }
            }
        }
    }

    /**
     * Always clears the field, even for a client that was never connected, so callers can treat
     * the client as gone afterwards.
     */
    private void disconnectHuaweiClient(){
        if(huaweiApiClient != null){
            if (huaweiApiClient.isConnected() || huaweiApiClient.isConnecting()) {
                huaweiApiClient.disconnect();
            }
        }
        huaweiApiClient = null;
    }

    /**
     * Re-enables the Getui service and receiver components that the other branches of
     * openPushService may have disabled. DONT_KILL_APP keeps the app process alive while the
     * component state changes.
     */
    private void enableGetuiService(){
        PackageManager pm = context.getPackageManager();
        ComponentName getuiServiceComponentName = new ComponentName(context, GetuiPushService.class);
        ComponentName getuiReceiverComponentName = new ComponentName(context, GetuiReceiverService.class);
        pm.setComponentEnabledSetting(
                getuiServiceComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                getuiReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Getui is stopped through its SDK rather than by disabling components, so its components stay
     * enabled.
     */
    private void stopGetuiService() {
        PushManager.getInstance().stopService(context);
    }

    /**
     * Enables the MiPush receiver and service components so the MiPush SDK can run on
     * Xiaomi-matched devices.
     */
    private void enableXiaomiService() {
        PackageManager pm = context.getPackageManager();
        ComponentName xiaomiReceiverComponentName = new ComponentName(context, XiaomiPushMessageReceiver.class);
        ComponentName xiaomiServiceComponentName = new ComponentName(context, XMPushService.class);
        pm.setComponentEnabledSetting(
                xiaomiReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                xiaomiServiceComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables the same two components on non-Xiaomi paths, which prevents MiPush from running
     * alongside the chosen channel.
     */
    private void disableXiaomiService() {
        PackageManager pm = context.getPackageManager();
        ComponentName xiaomiReceiverComponentName = new ComponentName(context, XiaomiPushMessageReceiver.class);
        ComponentName xiaomiServiceComponentName = new ComponentName(context, XMPushService.class);
        pm.setComponentEnabledSetting(
                xiaomiReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                xiaomiServiceComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    //login:是否是在登录的时候调用
    public void openPushService(boolean skipCloud, boolean login) {
        // The Huawei check comes first, so a device matching both model lists takes the Huawei
        // path. skipCloud only affects the Getui branch. login is not passed to the Huawei branch,
        // whose token sync always uses login=true.
        if (isHuaweiDevice()) {
            initHuaweiClient();
            stopGetuiService();
            disableXiaomiService();
        } else if (isXiaomiModel()) {
            enableXiaomiService();
            stopGetuiService();
            disconnectHuaweiClient();
            openXiaomiPushService(login);
        } else {
            enableGetuiService();
            disconnectHuaweiClient();
            disableXiaomiService();
            openGetuiPushService(skipCloud, login);
        }
    }
    
    //login:是否是在登录的时候调用
    public void openXiaomiPushService(boolean login) {
        // Reports any token already saved in Config before registering with MiPush, so a token
        // from an earlier run is synced even before a new one arrives. Exceptions are printed and
        // swallowed.
        Config cfg = BTEngine.singleton().getConfig();
        try {
            String clientId = cfg.getXiaomiClientId();

            if (!TextUtils.isEmpty(clientId)) {
                openCloudXiaomiPushService(clientId, login);
            }
            MiPushClient.registerPush(context.getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * An empty token is ignored. A non-empty one is saved even while logged out, so a later
     * open*PushService call can report it. When logged in, it is reported at once with login=true,
     * which bypasses the throttle.
     */
    public void boundXiaomiPushService(String clientId) {
        Config cfg = BTEngine.singleton().getConfig();
        try {
            if (TextUtils.isEmpty(clientId)) return;
            cfg.setXiaomiClientId(clientId);
            if (isUserLoggedIn()) {
                openCloudXiaomiPushService(clientId, true);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts /push/off only if a Xiaomi token has ever been saved; otherwise it does nothing.
     */
    public void closeXiaomiPushService() {
        Config cfg = BTEngine.singleton().getConfig();
        if (!TextUtils.isEmpty(cfg.getXiaomiClientId())) {
            closeCloudXiaomiPushService();
        }
    }

    //login:是否是在登录的时候调用
    public void openGetuiPushService(boolean skipCloud, boolean login) {
        // When skipCloud is true, the saved token is not reported, but the Getui SDK is still
        // initialized and its intent service registered.
        Config cfg = BTEngine.singleton().getConfig();
        try {
            String clientId = cfg.getGetuiClientId();

            if (!TextUtils.isEmpty(clientId) && !skipCloud) {
                openCloudGetuiPushService(clientId, login);
            }

            PushManager.getInstance().initialize(context.getApplicationContext(), GetuiPushService.class);
            PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GetuiReceiverService.class);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void boundGetuiPushService(String clientId) {
        Config cfg = BTEngine.singleton().getConfig();
        try {
            if (TextUtils.isEmpty(clientId)) return;
            cfg.setGetuiClientId(clientId);
            if (isUserLoggedIn()) {
                openCloudGetuiPushService(clientId, true);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeGetuiPushService() {
        Config cfg = BTEngine.singleton().getConfig();
        if (!TextUtils.isEmpty(cfg.getGetuiClientId())) {
            closeCloudGetuiPushService();
        }
    }

    //login:是否是在登录的时候调用
    public void openHuaweiPushService(boolean login) {
        // If the client is null, initHuaweiClient builds and connects it, and onConnected calls
        // back here with the client set. Otherwise a token is requested from the existing client.
        Config cfg = BTEngine.singleton().getConfig();
        try {
            String clientId = cfg.getHuaweiClientId();
            if (!TextUtils.isEmpty(clientId)) {
                openCloudHuaweiPushService(clientId, login);
            }

            if(huaweiApiClient == null){
                initHuaweiClient();
            } else {
                HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
                // The token result is delivered to an empty handler, so nothing is read from it
                // here.
                HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient).setResultCallback(new ResultCallback<TokenResult>(){
                    @Override
                    public void onResult(TokenResult result) {
                        TokenResultCallBack(result);
                    }

                    public void TokenResultCallBack(TokenResult result){
                    }
                });
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void boundHuaweiPushService(String clientId) {
        Config cfg = BTEngine.singleton().getConfig();
        try {
            if (TextUtils.isEmpty(clientId)) return;
            cfg.setHuaweiClientId(clientId);
            if (isUserLoggedIn()) {
                openCloudHuaweiPushService(clientId, true);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeHuaweiPushService() {
        Config cfg = BTEngine.singleton().getConfig();
        if (!TextUtils.isEmpty(cfg.getHuaweiClientId())) {
            closeCloudHuaweiPushService();
        }
    }

    /**
     * Delegates to UserMgr; all three cloud open methods and the bound* methods depend on this
     * check.
     */
    private boolean isUserLoggedIn() {
        return BTEngine.singleton().getUserMgr().isLogin();
    }

    //login:是否是在登陆时候调用
    public int openCloudGetuiPushService(String clientId, boolean login) {
        // Returns 0 when it skips (logged out or throttled); otherwise it returns runPostHttps's
        // result. The sync time is stored only when err is 0, so a failed post is retried on the
        // next call. For example, a last sync 5 hours ago gives an interval of 18,000,000 ms,
        // which is below 43,200,000, so the method returns 0.
        if (!isUserLoggedIn()) {
            return 0;
        }
        // 判断时间，在12小时之内的就不再调用，除非是登录的时候
        if (!login) {//非登录的时候调用
            long lastTokenSyncTime = BTEngine.singleton().getConfig().getLastSyncGetuiTokenTime();
            long interval = System.currentTimeMillis() - lastTokenSyncTime;
            // 12 * 60 * 60 * 1000 = 43,200,000 ms, that is 12 hours, despite the variable name.
            long aDay = 12 * 60 * 60 * 1000;
            if (interval < aDay) {// 在12小时之内不再调用
                return 0;
            }
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int err, Object data) {
                if (err == 0) {
                    BTEngine.singleton().getConfig().setLastSyncGetuiTokenTime(System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int id, int err, Object data, Bundle b) {
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceToken", clientId);
        return mRPCClient.runPostHttps("/push/on/getui", params, null, CommonRes.class, listener);
    }

    //login:是否是在登陆时候调用
    public int openCloudXiaomiPushService(String clientId, boolean login) {
        // Same throttle and login rule as openCloudGetuiPushService, but it keeps its own Xiaomi
        // timestamp, so each channel's 12-hour window is separate.
        if (!isUserLoggedIn()) {
            return 0;
        }
        // 判断时间，在12小时之内的就不再调用，除非是登录的时候
        if (!login) {//非登录的时候调用
            long lastTokenSyncTime = BTEngine.singleton().getConfig().getLastSyncXiaomiTokenTime();
            long interval = System.currentTimeMillis() - lastTokenSyncTime;
            long aDay = 12 * 60 * 60 * 1000;
            if (interval < aDay) {// 在12小时之内不再调用
                return 0;
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int err, Object data) {
                if (err == 0) {
                    BTEngine.singleton().getConfig().setLastSyncXiaomiTokenTime(System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int id, int err, Object data, Bundle b) {
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceToken", clientId);
        return mRPCClient.runPostHttps("/push/on/xiaomi", params, null, CommonRes.class, listener);
    }

    //login:是否是在登陆时候调用
    public int openCloudHuaweiPushService(String clientId, boolean login) {
        // Same throttle and login rule as the other two cloud open methods, with its own Huawei
        // timestamp. Only this request also carries a "sender" value of 6.
        if (!isUserLoggedIn()) {
            return 0;
        }
        // 判断时间，在12小时之内的就不再调用，除非是登录的时候
        if (!login) {//非登录的时候调用
            long lastTokenSyncTime = BTEngine.singleton().getConfig().getLastSyncHuaweiTokenTime();
            long interval = System.currentTimeMillis() - lastTokenSyncTime;
            long aDay = 12 * 60 * 60 * 1000;
            if (interval < aDay) {// 在12小时之内不再调用
                return 0;
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int err, Object data) {
                if (err == 0) {
                    BTEngine.singleton().getConfig().setLastSyncHuaweiTokenTime(System.currentTimeMillis());
                }
            }

            @Override
            public void afterResponse(int id, int err, Object data, Bundle b) {
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceToken", clientId);
        params.put("sender", 6);
        return mRPCClient.runPostHttps("/push/on/huawei", params, null, CommonRes.class, listener);
    }

    /**
     * All three close methods post the same channel-independent /push/off request, so closing any
     * one of them turns off server push entirely.
     */
    public int closeCloudGetuiPushService() {
        return closeCloudPushService();
    }

    public int closeCloudXiaomiPushService() {
        return closeCloudPushService();
    }

    public int closeCloudHuaweiPushService() {
        return closeCloudPushService();
    }

    /**
     * Sends no parameters or body, and both listener methods ignore the result, so a failure here
     * is not retried.
     */
    public int closeCloudPushService() {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int err, Object data) {
            }

            @Override
            public void afterResponse(int id, int err, Object data, Bundle b) {
            }
        };
        return mRPCClient.runPostHttps("/push/off", null, null, CommonRes.class, listener);
    }

    public void sendPushNewUnreadCountAction(int action){
        // Only action 10001 triggers the unread-count broadcast; any other value is ignored.
        if(action == 10001){
            BTEngine.singleton().getBroadcastMgr().sendPushNewUnReadCount();
        }
    }

    /**
     * Starts false; initHuaweiClient sets it on its first run so the HMS update check is attempted
     * only once per instance.
     */
    private boolean huaweiChecked;
}
