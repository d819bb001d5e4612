package com.dw.btime.core.net;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * One API call as the HTTP clients see it: the path, verb, body, the type the JSON reply is read
 * into, and the HttpDNS state that the URL builder fills in.
 */
public class Request {
    public int requestId;
    public CloudCommand.OnResponseListener listener;
    public CloudCommand.OnRunGetListener runGetListener;
    public String api;
    public boolean isGet;
    public boolean isSync;
    public Object requestBody;
    public Type resClass;
    public HashMap<String, Object> requestParam;
    public HashMap<String, String> customHeaders;
    public volatile boolean canceled;
    public boolean isUseHttpDNS;
    public String oriHost;
    public String url;

    public Request(int requestId, CloudCommand.OnResponseListener listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    public String getApiUrl() {
        return url != null ? url : api;
    }
}
