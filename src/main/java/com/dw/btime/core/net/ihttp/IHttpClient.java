package com.dw.btime.core.net.ihttp;

import com.dw.btime.core.net.HttpResponse;
import com.dw.btime.core.net.Request;

import java.util.Map;

/** One HTTP stack (OkHttp, Apache, HttpURLConnection) that runs an API request to a full URL. */
public interface IHttpClient {
    void initHttpClient(Object param);

    Map<String, String> customRequestHeaders(Request request);

    HttpResponse doingRequest(Request request, String fullUrl);

    void switchNetworkType();

    void close();
}
