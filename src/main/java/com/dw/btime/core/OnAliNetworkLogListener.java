package com.dw.btime.core;

import com.dw.btime.core.net.Request;

/** Network logging hooks: a holder is made when a call starts and is filled on error and at the end. */
public interface OnAliNetworkLogListener {
    Object logAliyunNetwork(String tag, String action, boolean isDownload);

    void hitAliNetWorkError(Object logHolder, Request request, String errorUrl, Throwable e);

    void hitAliNetWorkError(Object logHolder, Request request, String errorUrl, String reason);

    void hitAliNetWorkFinally(Object logHolder, Request request, long allLen, String url, int rc, int httpRc);
}
