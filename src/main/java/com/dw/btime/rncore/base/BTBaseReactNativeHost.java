package com.dw.btime.rncore.base;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

/** Host of the app's React Native pages: the main package plus the app's own packages. */
public abstract class BTBaseReactNativeHost extends ReactNativeHost {

    protected BTBaseReactNativeHost(Application application) {
        super(application);
    }

    /** Where the bundle file of a page and version is kept. */
    public abstract String getJSBundleFileName(String pageName, String rnVersion);

    public abstract List<ReactPackage> getCustomPackages();

    /** The version as it appears in file names. */
    public abstract String parseRnVersion(Double version);

    @Override
    protected List<ReactPackage> getPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        List<ReactPackage> custom = getCustomPackages();
        if (custom != null) {
            packages.addAll(custom);
        }
        return packages;
    }
}
