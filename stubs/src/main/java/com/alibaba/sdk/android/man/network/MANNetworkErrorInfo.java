// Stand-in for Aliyun mobile analytics network hits (com.alibaba.sdk.android.man.network), which can't be had here: an error of a network hit.
package com.alibaba.sdk.android.man.network;

public class MANNetworkErrorInfo {
    final int errorCode;
    final String errorMessage;

    MANNetworkErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
