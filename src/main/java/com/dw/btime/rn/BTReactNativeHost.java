/*
 * Supplies the app-specific parts of the React Native host: where bundle files live under the
 * app's internal files directory, the extra native packages, the main module name, and developer
 * support tied to the debuggable flag. getJsBundlePath builds a per-page, per-version file path
 * whose name is an MD5 of the page and version. parseRnVersion turns a numeric version into the
 * underscore form that those paths use.
 */
package com.dw.btime.rn;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.rn.provider.BTReactPackage;
import com.dw.btime.rn.view.refreshView.smartrefreshlayout.SmartRefreshLayoutPackage;
import com.dw.btime.rncore.base.BTBaseReactNativeHost;
import com.facebook.react.ReactPackage;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class BTReactNativeHost extends BTBaseReactNativeHost {

    public BTReactNativeHost(Application application) {
        super(application);
    }

    @Override
    public String getJSBundleFileName(String currentPageName, String rnVersion) {
        String rootPath = getApplication().getFilesDir().getAbsolutePath();

        return rootPath + File.separator + "bundle" + File.separator + currentPageName;
    }

    public static String getJsBundleRootPath(Context context) {
        String jsBundleRootPath;
        jsBundleRootPath = context.getFilesDir().getAbsolutePath();

        return jsBundleRootPath;
    }

    /**
     * jsBundlePath
     * @param context
     * @param pageName
     * @param rnVersion
     * @param ext  the file extension , e.g. .android.bundle/.android.bundle.zip
     * @return
     *
     */
    public static String getJsBundlePath(Context context,
                                         String pageName,
                                         String rnVersion,
                                         String ext) {
        String jsBundleRootPath;
        String finallyPath;
        String fileMd5Name = null;
        try {
            fileMd5Name = new MD5Digest().md5crypt(pageName + "_" + rnVersion);
        } catch (NoSuchAlgorithmException e) {
            // 无法计算md5时使用原始名称
        }
        // If MD5 is unavailable or empty, the raw "page_version" string becomes the file name, so
        // only the name changes and not the directories.
        if(TextUtils.isEmpty(fileMd5Name)){
            fileMd5Name = pageName + "_" + rnVersion;
        }

        finallyPath = fileMd5Name ;

        jsBundleRootPath = getJsBundleRootPath(context);
        return jsBundleRootPath + File.separator + pageName
                + File.separator +  rnVersion + File.separator +  finallyPath + ext;
    }

    @Override
    public List<ReactPackage> getCustomPackages() {
        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new BTReactPackage());
        reactPackages.add(new SmartRefreshLayoutPackage());
        return reactPackages;
    }

    @Override
    public String parseRnVersion(Double version) {
        // Example: 2.5 becomes "2.5" and then "2_5"; 3.0 becomes "3_0"; null falls back to "1".
        if (version == null){
            return "1";
        }
        String ver = String.valueOf(version);
        if (TextUtils.isEmpty(ver)){
            return "1";
        }

        return ver.replace(".","_");    //替换小数点的实现方法：replaceAll()需要的是正则表达式
    }

    @Override
    public String getJSMainModuleName() {
        return "indexAlias";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // Depends only on the APK's debuggable flag, independent of the static
        // BTReactDelegate.DEV_SUPPORT.
        return (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
