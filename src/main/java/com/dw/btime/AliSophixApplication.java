/*
 * Sets up Sophix hot patching before the real application starts: attachBaseContext installs
 * MultiDex, then configures the shared SophixManager singleton and starts it. Configuration
 * follows a fixed order (context, app version, key metadata, tags, load listener), with initialize
 * called last. Processes with an empty name or the loghub name skip patching.
 */
package com.dw.btime;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.dw.btime.util.Utils;
import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.List;

public class AliSophixApplication extends SophixApplication {
    public final static String APP_KEY = "YOUR_APP_KEY";
    public final static String APP_SECRET = "YOUR_APP_SECRET";
    public final static String APP_RSA = "YOUR_RSA_PRIVATE_KEY";

    // 指定真正的Application，由Sophix完成实例替换
    @Keep
    @SophixEntry(MyApplication.class)
    static class RealApplicationStub {}

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed before initSophix runs in the same call.
        MultiDex.install(this);

        initSophix();
    }

    private void initSophix() {
        // The version is a fixed literal passed to setAppVersion, not read from the package.
        String appVersion = "7.2.2";
        String processName = Utils.getProcessName(this);
        // 日志进程不加载补丁
        if (TextUtils.isEmpty(processName) || TextUtils.equals(processName, "com.dw.btime:loghub"))
            return;
        final SophixManager instance = SophixManager.getInstance();

        instance.setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData(APP_KEY, APP_SECRET, APP_RSA);

        // tag
        List<String> tags = new ArrayList<>();
        // The list holds only the "release" tag.
        tags.add("release");
        instance.setTags(tags);

        // The listener ignores every load result; it is registered before initialize starts
        // loading.
        instance.setPatchLoadStatusStub(new PatchLoadStatusListener() {
            @Override
            public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
            }
        }).initialize();
    }
}
