package com.dw.btime.core.net;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OnAliNetworkLogListener;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the network layer's questions to the app's helper and log listener, with neutral answers
 * while none is set.
 */
public class CommandHelper {
    private static final CommandHelper instance = new CommandHelper();

    private volatile ICloudCommandHelper helper;
    private volatile OnAliNetworkLogListener logListener;

    public static CommandHelper getInstance() {
        return instance;
    }

    public void initCloudCommandHelper(ICloudCommandHelper helper) {
        this.helper = helper;
    }

    public void initAliNetworkLogListener(OnAliNetworkLogListener listener) {
        this.logListener = listener;
    }

    public boolean isNewHttp() {
        return helper == null || helper.isNewHttp();
    }

    public String getApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
        return helper != null ? helper.getApiUrl(request, cmd, isSsl, params, businessType) : null;
    }

    public String getFileApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
        return helper != null ? helper.getFileApiUrl(request, cmd, isSsl, params, businessType) : null;
    }

    public String getFileApiUrl(Request request, String server, String cmd, boolean isSsl, HashMap<String, Object> params,
                                int businessType, boolean isDirect) {
        return helper != null ? helper.getFileApiUrl(request, server, cmd, isSsl, params, businessType, isDirect) : null;
    }

    public BTMessageLooper getMessageLooper() {
        return helper != null ? helper.getMessageLooper() : null;
    }

    public boolean allowHttpsFailedTrust() {
        return helper != null && helper.allowHttpsFailedTrust();
    }

    public SSLSocketFactory initBTSSLSocketFactory(boolean isTrust) throws Exception {
        return helper != null ? helper.initBTSSLSocketFactory(isTrust) : SSLSocketFactory.getSocketFactory();
    }

    public javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean isTrust) throws Exception {
        return helper != null ? helper.initBTSSLSocketFactory(request, isTrust)
                : (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
    }

    public void onSSLException(Exception e) {
        if (helper != null) {
            helper.onSSLException(e);
        }
    }

    public Map<String, String> customDefaultHttpHeaders() {
        return helper != null ? helper.customDefaultHttpHeaders() : null;
    }

    public void customRequestHeaders(Request request) {
        if (helper != null) {
            helper.customRequestHeaders(request);
        }
    }

    /** The return code of a synchronous call's reply; 100 while no helper can read it. */
    public int handleSycResponse(Object content) {
        return helper != null ? helper.handleSycResponse(content) : 100;
    }

    public int handleResponse(Object content) {
        return helper != null ? helper.handleResponse(content) : 100;
    }

    public int onTokenException() {
        return helper != null ? helper.onTokenException() : 100;
    }

    public Object logAliyunNetwork(String tag, String action, boolean isDownload) {
        return logListener != null ? logListener.logAliyunNetwork(tag, action, isDownload) : null;
    }

    public void hitAliNetWorkError(Object logHolder, Request request, String errorUrl, Throwable e) {
        if (logListener != null) {
            logListener.hitAliNetWorkError(logHolder, request, errorUrl, e);
        }
    }

    public void hitAliNetWorkError(Object logHolder, Request request, String errorUrl, String reason) {
        if (logListener != null) {
            logListener.hitAliNetWorkError(logHolder, request, errorUrl, reason);
        }
    }

    public void hitAliNetWorkFinally(Object logHolder, Request request, long allLen, String url, int rc, int httpRc) {
        if (logListener != null) {
            logListener.hitAliNetWorkFinally(logHolder, request, allLen, url, rc, httpRc);
        }
    }
}
