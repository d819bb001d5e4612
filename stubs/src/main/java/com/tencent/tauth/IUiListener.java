// Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here: the result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
