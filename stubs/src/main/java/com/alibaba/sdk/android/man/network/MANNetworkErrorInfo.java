// Stand-in for Aliyun mobile analytics network hits (com.alibaba.sdk.android.man.network), which can't be had here: an error of a network hit.
package com.alibaba.sdk.android.man.network;

public class MANNetworkErrorInfo {
    final int errorCode;
    final String errorMessage;
    final java.util.Map<String, String> extraInfo = new java.util.HashMap<>();

    MANNetworkErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void withExtraInfo(String key, String value) {
        extraInfo.put(key, value);
    }
}
