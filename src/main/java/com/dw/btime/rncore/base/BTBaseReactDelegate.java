package com.dw.btime.rncore.base;

import android.app.Activity;
import android.text.TextUtils;

import com.dw.btime.rncore.BTDisabledDevSupportManagerImpl;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;

/**
 * Says which bundle a page runs and builds its ReactInstanceManager: from the bundle file when
 * there is one, else from the bundle in assets; with developer support, from the packager.
 * Native and JS errors of the instance go to onLoadJsError.
 */
public abstract class BTBaseReactDelegate {
    protected Activity mActivity;
    protected BTDisabledDevSupportManagerImpl mBTDisabledDevSupportManager;
    private ReactInstanceManager reactInstanceManager;

    public BTBaseReactDelegate(Activity activity) {
        mActivity = activity;
        mBTDisabledDevSupportManager = new BTDisabledDevSupportManagerImpl() {
            @Override
            public void onLoadError(Exception e) {
                onLoadJsError(e);
            }
        };
    }

    public abstract String setPageName();

    public abstract String getPageName();

    /** Finds the bundle of the page; false when there is none to run. */
    public abstract boolean initBundlePath(String pageName);

    public abstract void onLoadJsError(Exception e);

    public abstract BTBaseReactNativeHost getReactNativeHost();

    public abstract boolean getUseDeveloperSupport();

    public abstract String getBundleAssetName();

    public abstract String getJSBundleFile();

    public abstract String getJSMainModuleName();

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = createReactInstanceManager();
        }
        return reactInstanceManager;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(mActivity.getApplication())
                .setCurrentActivity(mActivity)
                .setJSMainModulePath(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
        if (!getUseDeveloperSupport() && mBTDisabledDevSupportManager != null) {
            builder.setNativeModuleCallExceptionHandler(mBTDisabledDevSupportManager);
        }
        BTBaseReactNativeHost host = getReactNativeHost();
        if (host != null) {
            builder.addPackages(host.getPackages());
        }
        String bundleFile = getJSBundleFile();
        if (!TextUtils.isEmpty(bundleFile)) {
            builder.setJSBundleFile(bundleFile);
        } else {
            builder.setBundleAssetName(getBundleAssetName());
        }
        return builder.build();
    }
}
