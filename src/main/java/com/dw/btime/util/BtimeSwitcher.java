/*
 * Reads feature switches delivered by the server from the engine config and turns them into
 * booleans, numbers or objects for the rest of the app. Three JSON blobs are used: a module-switch
 * map of integers, a module-flag map whose values are themselves JSON strings, and an app-info map
 * of strings fetched through getAppInfo. Only isLogHubOpen and isHttpDNSOpen cache anything,
 * holding their result in static fields for 20 and 60 seconds of uptime. Every other call that
 * needs JSON parses it again. JSON and number parse errors are caught and replaced by a default
 * chosen per switch.
 */
package com.dw.btime.util;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.MyApplication;
import com.dw.btime.dto.remind.ModFlagInfo;
import com.dw.btime.engine.BTEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BtimeSwitcher {
    /**
     * Uptime in ms of the last app-info read done by isHttpDNSOpen. Because the field is public,
     * other code can set it to a value more than 60 s in the past to force a re-read on the next
     * call.
     */
    public static long preTime = 0;
    /**
     * Uptime in ms of the last refresh of logHubOpen. It starts at 0, so the first call refreshes
     * only once the device has been up longer than 20 s; before then it returns false.
     */
    private static long logHubCheckedAt;
    /**
     * Cached result of isLogHubOpen, kept between refreshes.
     */
    private static boolean logHubOpen;
    /**
     * Cached server flag of isHttpDNSOpen, kept between refreshes.
     */
    private static boolean httpDnsOpen;

    /**
     * Parses json as a map from module name to a long and returns the entry for mod. For example,
     * {"a":5} with mod "a" gives 5. Empty json, malformed json and an absent key all give 0.
     */
    public static long parseModUpdate(String json, String mod) {
        long updatetime = 0;
        if(!TextUtils.isEmpty(json)) {
            HashMap<String, Long> maps = null;
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Long>>(){}.getType();
            try {
                maps = gson.fromJson(json, type);
            } catch (Exception e) {}
            if(maps != null && maps.containsKey(mod)) {
                updatetime = maps.get(mod);
            }
        }
        return updatetime;
    }

    /**
     * Returns the module-switch config as a map from name to integer. It returns null when the
     * config is empty or is not a JSON object of integers. Callers decide what null means: most
     * read it as off, while isMallSaleOpen reads it as on.
     */
    public static HashMap<String, Integer> parseModSwitch() {
        HashMap<String, Integer> maps = null;
        String json = BTEngine.singleton().getConfig().getModuleSwitch();
        if(!TextUtils.isEmpty(json)) {
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            try {
                maps = gson.fromJson(json, type);
            } catch (Exception e) {
            }
        }
        return maps;
    }

    /**
     * Values in the module-flag map are JSON strings, so the entry for mod is parsed a second time
     * into a ModFlagInfo. The method returns null when the config is empty, when mod is absent, or
     * when either parse fails.
     */
    public static ModFlagInfo parseModFlag(String mod) {
        String json = BTEngine.singleton().getConfig().getModuleFlag();
        if(!TextUtils.isEmpty(json)) {
            HashMap<String, String> maps = null;
            Gson gson = GsonUtil.createGson();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            try {
                maps = gson.fromJson(json, type);
            } catch (Exception e) { }
            if (maps != null && maps.containsKey(mod)) {
                try {
                    return gson.fromJson(maps.get(mod), ModFlagInfo.class);
                } catch (Exception e) {}
            }
        }
        return null;
    }

    /**
     * Parses the app-info config into a string map, returning null on an empty config or a parse
     * error. Every string switch below calls this afresh, so each check costs one full JSON parse.
     */
    public static HashMap<String, String> getAppInfo(){
        String info = BTEngine.singleton().getConfig().getSerAppInfo();
        if(!TextUtils.isEmpty(info)){
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            Gson gson = GsonUtil.createGson();
            try{
                HashMap<String, String> infos = gson.fromJson(info, type);
                return infos;
            }catch(Exception e){}
        }
        return null;
    }


    /**
     * Shared pattern of the string switches below: the value must parse as an integer equal to 1
     * to count as on. Values such as "0" or "2" mean off. A missing key, or a non-numeric value
     * such as "yes" (whose exception is swallowed), leaves the default, which here is false.
     */
    public static boolean allowHttpsFailedTrust(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "https_failed_trust_allowed";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){ }
        }
        return opened;
    }
    /**
     * On only when the module-switch map holds exactly 1 for baby.merge. A null map or a missing
     * key gives false.
     */
    public static boolean isBabyMergeOpened() {
        HashMap<String, Integer> maps = BtimeSwitcher.parseModSwitch();
        return maps != null && maps.containsKey("baby.merge") && maps.get("baby.merge") == 1;
    }

    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean isRegionFileOpen(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "use_region_file";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){ }
        }
        return opened;
    }

    /**
     * Unlike the switches above, this defaults to true. A missing key or a non-numeric value keeps
     * the mall on, and only a number other than 1 turns it off.
     */
    public static boolean isMallOpen() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = true;
        String key = "mall_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * Same default-true rule as isMallOpen.
     */
    public static boolean isLifeOpen() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = true;
        String key = "life_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * The initial true is always overwritten below. A missing or non-numeric rn_switch gives false
     * however capable the device is.
     */
    public static boolean isRnOpen(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = true;
        String key = "rn_switch";

        boolean preCheck = false;
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                preCheck = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }

        // Even with rn_switch at 1, the result is true only if isCanLoadRN also passes.
        opened = preCheck && BtimeSwitcher.isCanLoadRN();

        return opened;
    }

    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean isMallMainRnOpen(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "rn_mall_mainpage_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    public static boolean isTimelineSearchOpen(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "activity_titlebar_search_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * True only on API 21 or later, on a device whose ABI list has no x86 entry, and when
     * MyApplication.isRNSoLoaded is set. The checks stop at the first false.
     */
    public static boolean isCanLoadRN(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isX86Abi()&& MyApplication.isRNSoLoaded;
    }

    /**
     * The prefix test matches both x86 and x86_64. A match anywhere in the list counts, not only
     * in the primary ABI.
     */
    public static boolean isX86Abi() {
        String[] abis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        if(abis != null && abis.length > 0){
            for (int i = 0; i < abis.length; i++){
                String abi = abis[i];
                if (!TextUtils.isEmpty(abi) && abi.startsWith("x86")){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isLogHubOpen() {
        // Refreshes at most once per 20 s of uptime. Between refreshes the cached value is
        // returned without reading the config.
        if(SystemClock.elapsedRealtime() - logHubCheckedAt > 20000) {
            // The time is stamped before the read, so a refresh that finds nothing usable still
            // waits the full 20 s before trying again.
            logHubCheckedAt = SystemClock.elapsedRealtime();
            HashMap<String, String> infos = BtimeSwitcher.getAppInfo();
            String key = "qbb_log_track";
            if(infos != null && infos.containsKey(key)){
                String value = infos.get(key);
                try{
                    logHubOpen = Integer.valueOf(value) == 1;
                }catch(Exception e){
                }
            } else {
                // An absent key means on. A present but non-numeric value instead keeps the
                // earlier cached value, or false if none was ever set.
                logHubOpen = true;
            }
        }
        return logHubOpen;
    }

    public static boolean isHttpDNSOpen() {
        // Uses the same caching scheme with a 60 s window, but each refresh resets the flag, so an
        // absent or non-numeric entry turns it off.
        if(SystemClock.elapsedRealtime() - preTime > 60000) {
            preTime = SystemClock.elapsedRealtime();
            HashMap<String, String> infos = BtimeSwitcher.getAppInfo();
            boolean preCheck = false;
            String key = "http_dns_switch";
            if(infos != null && infos.containsKey(key)){
                String value = infos.get(key);
                try{
                    preCheck = Integer.valueOf(value) == 1;
                }catch(Exception e){
                }
            }
            httpDnsOpen = preCheck;
        }
        return httpDnsOpen && !"btime".equals("network");
    }

    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean isUserMemberShip() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "user_membership_center";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean isFestivalDecorationOn(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "user_avatar_hat_tiger";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean allowDegradeHttp(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "https_failed_use_http_web";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * Open unless the module-switch map explicitly holds 0 for mod. A null map, an absent key or
     * any non-zero value such as 2 all give true.
     */
    public static boolean isMallSaleOpen(String mod) {
        HashMap<String, Integer> maps = BtimeSwitcher.parseModSwitch();
        return maps == null || !maps.containsKey(mod) || maps.get(mod) != 0;
    }
    /**
     * Requires more.integral to be exactly 1; anything else, including a null map, gives false.
     */
    public static boolean isIntegralOpen() {
        HashMap<String, Integer> maps = BtimeSwitcher.parseModSwitch();
        return maps != null && maps.containsKey("more.integral") && maps.get("more.integral") == 1;
    }

    /**
     * Defaults to true; only a numeric value other than 1 turns it off.
     */
    public static boolean isLitClassOpen() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = true;
        String key = "litclass_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * Requires tg.dzdp.v1 to be exactly 1 in the module-switch map.
     */
    public static boolean isDzdpOpen() {
        HashMap<String, Integer> maps = BtimeSwitcher.parseModSwitch();
        return maps != null && maps.containsKey("tg.dzdp.v1") && maps.get("tg.dzdp.v1") == 1;
    }

    /**
     * Defaults to true; only a numeric value other than 1 hides it.
     */
    public static boolean isParentTaskOpen(){
        HashMap<String, String> infos = getAppInfo();
        boolean opened = true;
        String key = "parent_assist_section_visible";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }
    /**
     * Defaults to true; only a numeric value other than 1 turns it off.
     */
    public static boolean isHDImageOpen() {
        HashMap<String, String> infos = BtimeSwitcher.getAppInfo();
        boolean opened = true;
        String key = "hdimage_upload_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }
    /**
     * Defaults to true; only a numeric value other than 1 turns it off.
     */
    public static boolean isRecommendOpen() {
        HashMap<String, String> infos = BtimeSwitcher.getAppInfo();
        boolean opened = true;
        String key = "recommend_for_gift";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return opened;
    }

    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean isQRCodeOPen(){
        HashMap<String, String> infos = getAppInfo();
        boolean open = false;
        String key = "qrCode_function_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                open = Integer.valueOf(value) == 1;
            }catch(Exception e){
            }
        }
        return open;
    }

    /**
     * Reads a numeric connection setting from the config directly, not from the app-info map; only
     * 1 gives true.
     */
    public static boolean isHttpUrlConnection() {
        return BTEngine.singleton().getConfig().getHttpConnection() == 1;
    }
    /**
     * Default false; only a value of 1 turns it on.
     */
    public static boolean isFDOpen() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "fd_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){ }
        }
        return opened;
    }

    /**
     * Defaults to true, so a missing or non-numeric value keeps Camera2 allowed.
     */
    public static boolean isSupportCamera2() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = true;
        String key = "android_camera2_api_support";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e){ }
        }
        return opened;
    }

    /**
     * Default false when the key is absent.
     */
    public static boolean isOpenHotFix() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "android_hot_fix_support";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e) {
                // A value that is present but non-numeric turns hot fix on; only a numeric value
                // other than 1 turns it off.
                opened = true;
            }
        }
        return opened;
    }

    public static boolean isOpenCommunityTimeShow() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "com_feed_post_time_show";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e) {
            }
        }
        return opened;
    }

    /**
     * Reverses the usual fallbacks: an absent key means on, while a present non-numeric value
     * leaves it off.
     */
    public static boolean isEnableSinglePicEdit() {
        HashMap<String, String> infos = getAppInfo();
        boolean opened = false;
        String key = "authoring_direct_editor_switch";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                opened = Integer.valueOf(value) == 1;
            }catch(Exception e) {
            }
        } else {
            opened = true;
        }
        return opened;
    }

    /**
     * True when the server publishes no policy version; otherwise true only when the server
     * version is newer than the one stored locally. For example, server "3" with local 2 gives
     * true, and local 3 gives false. A non-numeric value counts as 0, giving false for any local
     * version of 0 or more.
     */
    public static boolean isNeedRequestPolicyUpgrade() {
        HashMap<String, String> infos = getAppInfo();
        boolean open = true;
        String key = "privacypolicy_dialog_version";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            int localPVersion = BTEngine.singleton().getSpMgr().getLocalPolicyVersion();
            int serverPVersion = 0;
            try{
                serverPVersion = Integer.valueOf(value);
            }catch(Exception e) { }
            if (serverPVersion <= localPVersion)
                open = false;
        }
        return open;
    }

    /**
     * Returns the server policy version as an int, or 0 when it is absent or non-numeric. This is
     * the same number isNeedRequestPolicyUpgrade compares with the local version.
     */
    public static int getServerPolicyVersion() {
        HashMap<String, String> infos = getAppInfo();
        int open = 0;
        String key = "privacypolicy_dialog_version";
        if(infos != null && infos.containsKey(key)){
            String value = infos.get(key);
            try{
                open = Integer.valueOf(value);
            }catch(Exception e) { }
        }
        return open;
    }
}
