// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: the share result callback.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
