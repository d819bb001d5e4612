/*
 * Sends API requests through one shared Apache HttpClient and returns an HttpResponse holding a
 * result code, the HTTP status, and either the parsed body or the exception. doingRequest builds
 * the client under the lock on first use and adds the request's own headers, then the headers from
 * customRequestHeaders. It may gzip the POST body, runs the request, decodes the reply with
 * GzipResponseHandler and Gson, and asks CommandHelper for the code. An SSL failure can flag the
 * next client build for a browser-compatible hostname verifier and mark the request canceled,
 * which drops the shared client so the next call rebuilds it.
 */
package com.dw.btime.core.net.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.core.imageload.Logger;
import com.dw.btime.core.net.CloudCommand;
import com.dw.btime.core.net.CommandHelper;
import com.dw.btime.core.net.HttpResponse;
import com.dw.btime.core.net.Request;
import com.dw.btime.core.net.ihttp.IHttpClient;
import com.dw.btime.core.utils.GsonUtil;
import com.dw.btime.core.utils.NetWorkUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class BTHttpClient implements IHttpClient {
    private Context appContext;
    private HttpClient httpClient = null;
    private HttpParams httpParams = null;
    private Gson gson = GsonUtil.createGson();
    private final Object lock = new Object();
    /**
     * Set by doingRequest on an SSLException when CommandHelper allows it, and cleared by the next
     * initHttpClient that uses it, so the relaxed verifier covers one rebuild.
     */
    private boolean httpsTrustFailed = false;

    public BTHttpClient(@NonNull Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public void initHttpClient(Object httpC) {
        // The params are built only once, so the timeouts chosen by the network check at first use
        // stay for every later rebuild.
        if (httpParams == null) {
            httpParams = createHttpParams(appContext);
        }
        // The old connection manager is shut down before it is replaced, so its pooled connections
        // are released.
        if (httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            httpClient = null;
        }
        try {
            SSLSocketFactory sslSF;
            // Both branches get the same socket factory. The flagged branch only adds the
            // browser-compatible hostname verifier and clears the flag.
            if (CommandHelper.getInstance().allowHttpsFailedTrust()
                    && httpsTrustFailed) {
                sslSF = CommandHelper.getInstance().initBTSSLSocketFactory(false);
                sslSF.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                httpsTrustFailed = false;
            } else {
                sslSF = CommandHelper.getInstance().initBTSSLSocketFactory(false);
            }
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSF, 443));
            // A thread-safe manager lets concurrent doingRequest calls share this one client.
            ThreadSafeClientConnManager sccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(sccm, httpParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> customRequestHeaders(Request req) {
        HashMap<String, String> headers = new HashMap<>();
        // On 2G the connection is not kept alive after the response.
        if (NetWorkUtils.is2GNetwork(appContext)) {
            headers.put("Connection", "Close");
        }
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");
        // With HTTP DNS the Host header is set to req.oriHost. If that is null, the empty value is
        // later skipped and no Host header is added.
        if (req != null && req.isUseHttpDNS) {
            String ori = req.oriHost;
            headers.put("Host", ori);
        }
        return headers;
    }

    @Override
    public void close() {
        // Unlike switchNetworkType, this leaves the field pointing at the shut-down client.
        synchronized (lock) {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void switchNetworkType() {
        synchronized (lock) {
            if (httpClient != null) {
                // Clearing the field makes the next doingRequest build a new client, which reuses
                // the existing httpParams.
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }
    }

    @Override
    @Nullable
    public HttpResponse doingRequest(Request req, String finalUrl) {
        if (req == null || TextUtils.isEmpty(finalUrl)) {
            return null;
        }
        HttpRequestBase httpReq = null;
        int code = -1;
        Object resInfo = null;
        Object logs = null;
        Exception exception = null;
        String resText = null;
        int status = -1;
        long resSize = 0;
        try {
            HttpClient client;
            // The client is copied to a local under the lock, so a concurrent reset of the field
            // does not change it during this request.
            synchronized (lock) {
                if (httpClient == null) {
                    initHttpClient(null);
                }
                client = httpClient;
            }
            if (req.isGet) {
                httpReq = new HttpGet(finalUrl);
                setHeaders(httpReq, req.customHeaders);
            } else {
                httpReq = new HttpPost(finalUrl);
                setHeaders(httpReq, req.customHeaders);
                String postBody = null;
                // The body goes through Gson only when present. A POST with a null requestBody is
                // sent with no entity.
                if (req.requestBody != null) {
                    postBody = gson.toJson(req.requestBody);
                }
                if (postBody != null) {
                    byte[] bodyByte = null;
                    HttpPost httpPost = (HttpPost) httpReq;
                    // The body is gzipped only when the request's own headers set Content-Encoding
                    // to gzip. Otherwise it is sent as a UTF-8 string.
                    Header[] headers = httpReq.getHeaders("Content-Encoding");
                    if (headers != null && headers.length > 0) {
                        for (Header header : headers) {
                            if ("gzip".equalsIgnoreCase(header.getValue())) {
                                bodyByte = GzipUtils.compressGzipToBytes(postBody);
                            }
                        }
                    }

                    if (bodyByte != null) {
                        httpPost.setEntity(new ByteArrayEntity(bodyByte));
                    } else {
                        httpPost.setEntity(new StringEntity(postBody, HTTP.UTF_8));
                    }
                }
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "=== ===>\n" + httpReq.getURI().toString() + "\n=== ===>");
            }

            // These are set after setHeaders, so defaults such as Accept and Content-type replace
            // same-named headers given by the request.
            Map<String, String> customHeaders = customRequestHeaders(req);
            if (customHeaders != null && !customHeaders.isEmpty()) {
                Set<String> keys = customHeaders.keySet();
                for (String key : keys) {
                    String value = customHeaders.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        httpReq.setHeader(key, value);
                    }
                }
            }
            ResponseHandler<String> responseHandler = new GzipResponseHandler();
            //ApiLog
            logs = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(finalUrl), req.isGet ? "GET" : "POST", false);

            org.apache.http.HttpResponse response = client.execute(httpReq);
            if (response != null && response.getStatusLine() != null) {
                // The status is read before the handler consumes the response, so it is known even
                // if decoding fails.
                status = response.getStatusLine().getStatusCode();
            }
            resText = responseHandler.handleResponse(response);
            if (!TextUtils.isEmpty(resText)) {
                resSize = resText.length();
            }
            if (Logger.LOG_ENABLE) {
                Log.d("ApiRes", "=== ===>\n[" + req.getApiUrl() + "]\n" + resText + "\n=== ===>");
            }
            // A String result class gets the raw text. For any other class an empty body makes
            // Gson return null, which gives code 100 below.
            if (req.resClass == String.class) {
                resInfo = resText;
            } else {
                resInfo = gson.fromJson(resText, req.resClass);
            }
            if (resInfo == null) {
                code = 100;
            } else if (req.resClass == String.class) {
                code = 0;
            } else if (req.isSync) {
                code = CommandHelper.getInstance().handleSycResponse(resInfo);
            } else {
                code = CommandHelper.getInstance().handleResponse(resInfo);
            }
        } catch (SSLException sslE) {
            exception = sslE;
            code = 100;
            // Example: a certificate error with trust fallback allowed sets code 100, flags
            // httpsTrustFailed and cancels the request. The finally block then drops the client,
            // and the next call builds one with the relaxed verifier.
            if (CommandHelper.getInstance().allowHttpsFailedTrust()) {
                httpsTrustFailed = true;
                req.canceled = true;
            }
            CommandHelper.getInstance().onSSLException(sslE);
            CommandHelper.getInstance().hitAliNetWorkError(logs, req, finalUrl, sslE);
        } catch (Exception e) {
            exception = e;
            code = 100;
            CommandHelper.getInstance().hitAliNetWorkError(logs, req, finalUrl, e);
        } catch (Throwable t) {
            // errors are still reported as failed before being rethrown
            code = 100;
            // Errors skip the exception field and are rethrown, but the finally block still
            // reports code 100 before that.
            throw t;
        } finally {
            //ApiLog
            CommandHelper.getInstance().hitAliNetWorkFinally(logs, req, resSize, finalUrl, code, status);
            synchronized (lock) {
                // A canceled request, whether canceled by the caller or by the SSL path, closes
                // only idle connections, discards the client, and overrides the code with -1
                // whatever the outcome.
                if (req.canceled) {
                    if (httpClient != null) {
                        try {
                            // Other requests may still run on this client, so only its idle
                            // connections are closed.
                            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    httpClient = null;
                    code = -1;
                }
            }
        }
        // When an exception was caught, it is returned instead of any partial result.
        if (exception != null) {
            return new HttpResponse(code, status, exception);
        } else {
            return new HttpResponse(code, status, resInfo);
        }
    }

    /**
     * Headers with null or empty values are skipped. setHeader replaces any earlier header with
     * the same name.
     */
    private void setHeaders(HttpRequestBase req, HashMap<String, String> headers) {
        if (req == null || headers == null || headers.isEmpty()) {
            return;
        }
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            String value = headers.get(key);
            if (!TextUtils.isEmpty(value)) {
                req.setHeader(key, value);
            }
        }
    }

    private static HttpParams createHttpParams(Context ctx) {
        final HttpParams httpParams = new BasicHttpParams();
        // When the network check with argument 1 passes, the connect and read timeouts are 20 s
        // each. Otherwise the connect timeout is 30 s and the read timeout is 40 s.
        boolean isWifi = NetWorkUtils.networkIsAvailable(ctx, 1);
        if (isWifi) {
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
        } else {
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 40000);
        }
        // Socket buffers are 8192 bytes whatever the network type.
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        return httpParams;
    }
}
