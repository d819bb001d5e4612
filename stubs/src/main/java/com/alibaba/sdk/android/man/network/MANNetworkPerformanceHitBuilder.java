// Stand-in for Aliyun mobile analytics network hits (com.alibaba.sdk.android.man.network), which can't be had here: a network hit, recorded in the log hub's builder (the app logs both kinds the same way).
package com.alibaba.sdk.android.man.network;

import com.dw.loghub.builder.QbbNetHitBuilder;

public class MANNetworkPerformanceHitBuilder extends QbbNetHitBuilder {
    public MANNetworkPerformanceHitBuilder(String host, String method) {
        super(host, method);
    }

    public void withExtraInfo(String key, String value) {
        property(key, value);
    }

    public void hitRequestStart() {
        requestStart();
    }

    public void hitRequestEndWithError(MANNetworkErrorInfo errorInfo) {
        ok(false).errorCode(errorInfo.errorCode).property("error_message", errorInfo.errorMessage);
    }

    public void hitRequestEndWithLoadBytes(long loadBytes) {
        ok(true).loadBytes(loadBytes);
    }
}
