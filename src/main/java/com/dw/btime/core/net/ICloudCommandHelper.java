package com.dw.btime.core.net;

import com.dw.btime.core.BTMessageLooper;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.util.HashMap;
import java.util.Map;

/** What the app supplies to the network layer: URLs and signing, TLS, reply checks and messaging. */
public interface ICloudCommandHelper {
    boolean isNewHttp();

    String getApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType);

    String getFileApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType);

    String getFileApiUrl(Request request, String server, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType, boolean isDirect);

    BTMessageLooper getMessageLooper();

    boolean allowHttpsFailedTrust();

    SSLSocketFactory initBTSSLSocketFactory(boolean isTrust) throws Exception;

    javax.net.ssl.SSLSocketFactory initBTSSLSocketFactory(Request request, boolean isTrust) throws Exception;

    boolean isTestCustomIp();

    void onSSLException(Exception e);

    Map<String, String> customDefaultHttpHeaders();

    void customRequestHeaders(Request request);

    int handleSycResponse(Object content);

    int handleResponse(Object content);

    int onTokenException();
}
