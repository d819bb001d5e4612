// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: the installed Weibo app's details.
package com.sina.weibo.sdk.auth;

public class WbAppInfo {
    private final String packageName;
    private final int supportApi;

    public WbAppInfo(String packageName, int supportApi) {
        this.packageName = packageName;
        this.supportApi = supportApi;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isLegal() {
        return packageName != null && packageName.length() > 0 && supportApi > 0;
    }
}
