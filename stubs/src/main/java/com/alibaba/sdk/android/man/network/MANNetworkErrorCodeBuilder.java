// Stand-in for Aliyun mobile analytics network hits (com.alibaba.sdk.android.man.network), which can't be had here: builds error infos.
package com.alibaba.sdk.android.man.network;

public class MANNetworkErrorCodeBuilder {
    public static MANNetworkErrorInfo buildCustomErrorCode(int errorCode) {
        return new MANNetworkErrorInfo(errorCode, "custom error " + errorCode);
    }
}
