/*
 * Picks which locally stored JS bundle file a React Native page loads, and falls back when none
 * can be used. initBundlePath asks ReactBundleDao first for valid bundles of the page and then for
 * previously used ones. For each list it calls findNextValidBundlePath, which leaves currentBundle
 * and bundlePath on the first entry whose file exists. When loading throws a JavascriptException,
 * onLoadJsError marks the bundle failed and retries once with a used bundle through onDegrade, and
 * switches to onH5 after that. currentBundle, bundlePath and bundleList are shared mutable state
 * that these methods set as side effects, and getJSBundleFile hands out whatever bundlePath they
 * left.
 */
package com.dw.btime.rn;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.engine.dao.ReactBundleDao;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.rncore.base.BTBaseReactDelegate;
import com.dw.btime.rncore.base.BTBaseReactNativeHost;
import com.dw.btime.util.BTLog;
import com.facebook.react.common.JavascriptException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BTReactDelegate extends BTBaseReactDelegate {
    private String pageName;
    private String bundlePath;
    private List<ReactBundleItem> bundleList;
    private ReactCallback reactCallback;
    private ReactBundleItem currentBundle;
    private BTReactNativeHost reactNativeHost;
    /**
     * Static, so one value covers every delegate; when true, onH5 and onDegrade return without
     * calling the callback.
     */
    public static boolean DEV_SUPPORT;
    /**
     * Set once a JS error has been answered with a fallback bundle, so a second
     * JavascriptException goes straight to H5.
     */
    private boolean degraded = false;

    @Override
    public String setPageName() {
        return null;
    }

    public BTReactDelegate(@NonNull Activity activity, String pageName, ReactCallback reactCallback) {
        super(activity);
        this.reactCallback = reactCallback;
        this.pageName = pageName;
        reactNativeHost = new BTReactNativeHost(activity.getApplication());
    }

    @Override
    public boolean initBundlePath(String pageName) {
        try {
            bundleList = ReactBundleDao.getInstance().queryValidBundles(this.pageName);
            // The field and the argument are the same list here, so entries with missing files are
            // removed from bundleList itself.
            bundlePath = findNextValidBundlePath(bundleList);
            //没有有效的bundle，改用已使用过的bundle
            if (TextUtils.isEmpty(bundlePath)){
                bundleList = ReactBundleDao.getInstance().queryUsedBundles(this.pageName);
                bundlePath = findNextValidBundlePath(bundleList);
                //后备的bundle没有了，走H5
                if (TextUtils.isEmpty(bundlePath)){
                    onH5();
                    return false;
                }
            }

            // currentBundle is set whenever a non-empty path comes back, because
            // findNextValidBundlePath assigns it before reading the path.
            BTLog.d("ReactNative-Android", "apply bundle:" + currentBundle.getPageName() + " ver:" + currentBundle.getRnVersion() + " bundlePath:" + bundlePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param bundleItem 指定的本地bundle
     * @param bundleList 所有的可用 bundle 列表
     */
    public void initSpecialBundle(ReactBundleItem bundleItem, ArrayList<ReactBundleItem> bundleList) {
        this.bundleList = bundleList;
        currentBundle = bundleItem;
        bundlePath = currentBundle.getLocalPath();
        boolean fileExist = ReactUtils.isFileExist(mActivity, bundlePath);
        if (!fileExist) {
            currentBundle.setUseState(IReactNative.S_USE_STATE_FAILURE);
            ReactBundleDao.getInstance().update(currentBundle);
            if (this.bundleList != null) {
                this.bundleList.remove(currentBundle);
            }
            bundlePath = null;

        }

        if(TextUtils.isEmpty(bundlePath)){
            onH5();
        }

        if (!TextUtils.isEmpty(bundlePath) && currentBundle != null){
            HashMap<String, String> logValues = new HashMap<>();
            logValues.put("Rn_PageName", pageName);
            logValues.put("Rn_Rid", String.valueOf(currentBundle.getRid()));
            logValues.put("Rn_Version", String.valueOf(currentBundle.getRnVersion()));
            AliAnalytics.logPageEvent("H5", "BTAnalitics_BHV_Type_jsbundle_useInfo", null, logValues);
        }

        BTLog.d("ReactNative-Android", "apply bundle:" + currentBundle.getPageName() +
                " ver:" + currentBundle.getRnVersion() + " bundlePath:" + bundlePath);
    }

    /**
     * -1 signals that no bundle is selected; this value reaches the ReactCallback methods.
     */
    public int getCurrentBundleVersion(){
        if (currentBundle != null){
            return currentBundle.getRnVersion();
        }
        return -1;
    }

    //找到列表中下一个可用的 bundlePath  ---> 本地文件是否都存在
    public String findNextValidBundlePath(@Nullable List<ReactBundleItem> bundleList) {
        try {
            String bundlePath;
            if (bundleList == null || bundleList.size() == 0) {
                currentBundle = null;
                bundlePath = null;
            } else {
                bundlePath = null;
                // Iterates a copy so that removing from this.bundleList during the walk does not
                // disturb the loop.
                for (ReactBundleItem item : new ArrayList<>(bundleList)) {
                    currentBundle = item;
                    bundlePath = currentBundle.getLocalPath();
                    boolean fileExist = ReactUtils.isFileExist(mActivity, bundlePath);
                    if (fileExist) {
                        break;
                    }
                    //本地文件已不存在，标记为失败并从列表中移除
                    currentBundle.setUseState(IReactNative.S_USE_STATE_FAILURE);
                    ReactBundleDao.getInstance().update(currentBundle);
                    if (this.bundleList != null) {
                        this.bundleList.remove(currentBundle);
                    }
                    bundlePath = null;
                }
            }

            // The usage event is logged only when a bundle file was actually found.
            if (!TextUtils.isEmpty(bundlePath) && currentBundle != null){
                HashMap<String, String> logValues = new HashMap<>();
                logValues.put("Rn_PageName", pageName);
                logValues.put("Rn_Rid", String.valueOf(currentBundle.getRid()));
                logValues.put("Rn_Version", String.valueOf(currentBundle.getRnVersion()));
                AliAnalytics.logPageEvent("H5", "BTAnalitics_BHV_Type_jsbundle_useInfo", null, logValues);
            }

             BTLog.d("ReactNative-Android","find bundle path ======>" + bundlePath);
            return bundlePath;
        }catch (Exception e){
            // Any exception ends in null, which callers treat as having no bundle.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLoadJsError(Exception e) {
        e.printStackTrace();
        if (e instanceof JavascriptException){
            if(degraded){
                onH5();
                return;
            }

            // Only bundles whose source is S_BUNFLE_FROM_FILE are persisted as failed.
            if (currentBundle != null && currentBundle.getFrom() == IReactNative.S_BUNFLE_FROM_FILE){
                currentBundle.setUseState(IReactNative.S_USE_STATE_FAILURE);
                ReactBundleDao.getInstance().update(currentBundle);
            }
            // 加载 JS 出错，降级使用已使用过的备用bundle，没有则走H5
            bundleList = ReactBundleDao.getInstance().queryUsedBundles(this.pageName);
            bundlePath = findNextValidBundlePath(bundleList);
            if(TextUtils.isEmpty(bundlePath)){
                onH5();
                return;
            }
            // onDegrade runs before degraded is set. In MainReactActivity the callback reruns
            // initBundlePath and loadApp.
            onDegrade();
            degraded = true;
        } else {
            onH5();
        }
    }

    protected void onDegrade(){
        if (getUseDeveloperSupport()){
            return;
        }
        if (reactCallback != null){
            reactCallback.onDegrade(getCurrentBundleVersion());
        }
    }

    protected void onH5(){
        if (getUseDeveloperSupport()){
            return;
        }
        // Cleared before the callback, so getPageName, getBundleAssetName and getJSMainModuleName
        // afterwards build from null.
        pageName = null;
        if (reactCallback != null){
            reactCallback.onH5(getCurrentBundleVersion());
        }
    }

    @Override
    public BTBaseReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName){
        this.pageName = pageName;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return DEV_SUPPORT;
    }

    @Override
    public String getBundleAssetName() {
        // With "/" as separator, page "Mall_Main" gives "bundle/Mall_Main.jsbundle".
        return "bundle" + File.separator + pageName + ".jsbundle";
    }

    @Override
    public String getJSBundleFile() {
        return bundlePath;
    }

    @Override
    public String getJSMainModuleName() {
        return "index_" + pageName;
    }

    public String getBundlePath(){
        return bundlePath;
    }

    /**
     * Only a bundle still in S_USE_STATE_NOT is promoted to S_USE_STATE_USED and saved; failed or
     * already-used states stay as they are.
     */
    public void onLoadSuccess(){
        if (currentBundle != null){
            if (currentBundle.getUseState() == IReactNative.S_USE_STATE_NOT){
                currentBundle.setUseState(IReactNative.S_USE_STATE_USED);
                ReactBundleDao.getInstance().update(currentBundle);
            }
        }
    }

    public void setReactCallback(ReactCallback callback){
        this.reactCallback = callback;
    }

    public interface ReactCallback {
        void onH5(int ver);
        void onDegrade(int ver);
    }

    public void unRegisterActivity(){
        // Drops every reference to the activity side. After this, getReactNativeHost returns null
        // and callbacks are no longer delivered.
        mActivity = null;
        reactCallback = null;
        mBTDisabledDevSupportManager = null;
        reactNativeHost = null;
    }
}
