/*
 * Runs API calls over OkHttp and turns each reply into an HttpResponse. One static client is
 * shared by all instances, guarded by clientLock, and its timeouts depend on network speed.
 * doingRequest builds that client on first use, then makes a per-call copy with its own SSL socket
 * factory and hostname verifier. It merges headers, sends a GET or a JSON POST (gzipped when
 * asked), reads and maybe gunzips the reply, parses it into request.resClass and gets the result
 * code from CommandHelper. The allowFailedTrust flag is set by the SSL error path and cleared by
 * switchNetworkType, which needs httpClient to be built already.
 */
package com.dw.btime.core.net.impl;

import android.content.Context;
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

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BTOkHttpClient implements IHttpClient {
    /**
     * Shared by every instance; built once by initHttpClient and replaced by switchNetworkType,
     * both under clientLock.
     */
    private static OkHttpClient httpClient;
    private static final Object clientLock = new Object();
    /**
     * Media type for every non-empty POST body, whether it is sent as gzip bytes or as a plain
     * string.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType BYTES = MediaType.parse("application/octet-stream");

    /**
     * Per instance, not static: doingRequest sets it after an SSLException when CommandHelper
     * allows it, and switchNetworkType sets it back to false.
     */
    private boolean allowFailedTrust = false;
    private Context context;

    public BTOkHttpClient(Context context) {
        this.context = context;
    }

    @Override
    public void initHttpClient(Object param) {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check stops two threads that both saw null from each building a client.
        if (httpClient == null) {
            synchronized (clientLock) {
                if (httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // A null context counts as a fast network; otherwise
                    // networkIsAvailable(context, 1) decides.
                    boolean isFastNetWork = this.context == null || NetWorkUtils.networkIsAvailable(this.context, 1);

                    // Fast network: 20s connect, call and read, 30s write; slow network: 30s
                    // connect and call, 40s read, 90s write.
                    if (isFastNetWork) {
                        builder.connectTimeout(20_000, TimeUnit.MILLISECONDS) //连接超时
                                .callTimeout(20_000, TimeUnit.MILLISECONDS) //请求超时
                                .readTimeout(20_000, TimeUnit.MILLISECONDS) //读取超时
                                .writeTimeout(30_000, TimeUnit.MILLISECONDS); //写入超时
                    } else {
                        builder.connectTimeout(30_000, TimeUnit.MILLISECONDS) //连接超时
                                .callTimeout(30_000, TimeUnit.MILLISECONDS) //请求超时
                                .readTimeout(40_000, TimeUnit.MILLISECONDS) //读取超时
                                .writeTimeout(90_000, TimeUnit.MILLISECONDS); //写入超时
                    }
                    builder.retryOnConnectionFailure(true);
                    httpClient = builder.build();
                }
            }
        }
    }

    @Override
    @Nullable
    public Map<String, String> customRequestHeaders(Request request) {
        // A new mutable map on each call, so doingRequest can merge the request's own headers into
        // it.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");

        // When HttpDNS is in use, Host is set to request.oriHost instead of the host taken from
        // the URL.
        if (null != request && request.isUseHttpDNS) {
            headers.put("Host", request.oriHost);
        }
        return headers;
    }

    @Override
    @Nullable
    public HttpResponse doingRequest(Request request, String fullUrl) {
        // A null request or an empty URL returns null before any logging hook runs.
        if (null == request || TextUtils.isEmpty(fullUrl)) {
            return null;
        }

        Object logger = null;
        Exception ex = null;
        // Defaults left in place if the call fails early: stateCode -1 until a response arrives,
        // returnCode 100 until the body has been parsed and handled.
        int stateCode = -1;
        long responseBodyTotalSize = 0;
        int returnCode = 100;
        Object returnObject = null;
        Response okResponse = null;
        try {
            // newBuilder gives a copy that shares the static client's pool and timeouts, so
            // per-call SSL settings never change httpClient itself.
            initHttpClient(null);
            OkHttpClient.Builder newBuilder = httpClient.newBuilder();
            newBuilder.sslSocketFactory(CommandHelper.getInstance().initBTSSLSocketFactory(request, allowFailedTrust), new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            });

            if (CommandHelper.getInstance().allowHttpsFailedTrust() && allowFailedTrust) {
                newBuilder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            } else {
                // Standard hostname check; with HttpDNS it checks against oriHost, because the
                // URL's host is not the name the server presents.
                newBuilder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (request.isUseHttpDNS && request.oriHost != null) {
                            hostname = request.oriHost;
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }

            OkHttpClient okHttpClient = newBuilder.build();

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(fullUrl);

            Map<String, String> header = customRequestHeaders(request);

            // Custom headers go in after the defaults, so they replace defaults with the same key.
            if (request.customHeaders != null) {
                if (header == null) {
                    header = new HashMap<>();
                }
                header.putAll(request.customHeaders);
            }

            if (header != null && !header.isEmpty()) {
                Set<String> keys = header.keySet();
                for (String key : keys) {
                    String value = header.get(key);
                    // Null or empty values are skipped, so customHeaders {"Accept": ""} overwrites
                    // the default and no Accept header is sent.
                    if (!TextUtils.isEmpty(value)) {
                        builder.addHeader(key, value);
                    }
                }
            }

            if (Logger.LOG_ENABLE) Log.d("ApiReq", "=== ===>\n" + fullUrl + "\n=== ===>");

            // Any request that is not a GET is sent as a POST.
            if (!request.isGet) {
                //如果非Get请求;
                String reqBodyStr = null;
                if (request.requestBody != null) {
                    reqBodyStr = GsonUtil.createGson().toJson(request.requestBody);
                }

                if (!TextUtils.isEmpty(reqBodyStr)) {
                    byte[] bodyBytes = null;
                    // Gzip is used only when the outgoing headers carry Content-Encoding: gzip; if
                    // compression yields null or no bytes, the plain string is posted instead.
                    if (null != header && "gzip".equalsIgnoreCase(header.get("Content-Encoding"))) {
                        //数据压缩
                        bodyBytes = GzipUtils.compressGzipToBytes(reqBodyStr);
                    }

                    //如果不为空，表示压缩成功
                    if (null != bodyBytes && bodyBytes.length > 0) {
                        builder.post(RequestBody.create(JSON, bodyBytes));
                    } else {
                        builder.post(RequestBody.create(JSON, reqBodyStr));
                    }
                } else {
                    // An empty body with no media type, because OkHttp's post needs a body.
                    builder.post(RequestBody.create(null, ""));
                }
            } else {
                builder.get();
            }

            okhttp3.Request okRequest = builder.build();
            logger = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(fullUrl), request.isGet ? "GET" : "POST", false);

            if (Logger.LOG_ENABLE) Log.d("ApiReq", "=== ===>\n" + okRequest.toString() + "\n=== ===>");
            logger = CommandHelper.getInstance().logAliyunNetwork(CloudCommand.getUrlHost(fullUrl), request.isGet ? "GET" : "POST", false);

            okResponse = okHttpClient.newCall(okRequest).execute();
            stateCode = okResponse.code();

            ResponseBody responseBody = okResponse.body();
            String resultData = null;
            //数据解压缩
            boolean zipEnable = header != null && "gzip".equalsIgnoreCase(header.get("Accept-Encoding"));
            //如果接收数据压缩
            if (responseBody != null) {
                if (zipEnable) {

                    if ("gzip".equalsIgnoreCase(okResponse.header("Content-Encoding"))) {
                        resultData = GzipUtils.decodeGzipStream(responseBody.byteStream());
                    } else {
                        resultData = responseBody.string();
                    }
                } else {
                    resultData = responseBody.string();
                }
            }
            try {
                okResponse.close();
            } catch (Exception e) {
                //IGNORE
            }

            if (!TextUtils.isEmpty(resultData)) {
                // Counts characters of the decoded text, not bytes received.
                responseBodyTotalSize = resultData.length();
            }

            if (Logger.LOG_ENABLE)
                Log.d("ApiRes", "=== ===>\n[" + request.getApiUrl() + "]\n" + resultData + "\n=== ===>");
            // A null or String resClass returns the raw text; otherwise Gson parses it, and null
            // or empty text parses to null, which keeps returnCode at 100.
            if (request.resClass != null && request.resClass != String.class) {
                returnObject = GsonUtil.createGson().fromJson(resultData, request.resClass);
            } else {
                returnObject = resultData;
            }

            if (returnObject == null) {
                returnCode = 100;
            } else {
                ex = null;
                // String results skip the command handling and get code 0; other results go to
                // handleSycResponse or handleResponse, chosen by isSync.
                if (request.resClass == String.class) {
                    // 不走处理命令格式
                    returnCode = 0;
                } else {
                    if (request.isSync) {
                        returnCode = CommandHelper.getInstance().handleSycResponse(returnObject);
                    } else {
                        returnCode = CommandHelper.getInstance().handleResponse(returnObject);
                    }
                }
            }
        } catch (SSLException e) {
            // If CommandHelper allows it, later calls on this instance take the other hostname
            // verifier branch, and this request is marked canceled so it returns -1.
            ex = e;
            //SSL 异常下需要判断
            if (CommandHelper.getInstance().allowHttpsFailedTrust()) { //如果方法里判定需要放行
                allowFailedTrust = true;
                request.canceled = true;
            }
            CommandHelper.getInstance().onSSLException(ex);
            CommandHelper.getInstance().hitAliNetWorkError(logger, request, fullUrl, ex);
        } catch (Exception e) {
            ex = e;
            CommandHelper.getInstance().hitAliNetWorkError(logger, request, fullUrl, ex);
        } finally {
            // Closes the response when an exception skipped the close inside the try block.
            if (okResponse != null) {
                try {
                    okResponse.close();
                } catch (Exception e) {
                    //IGNORE
                }
            }
            // Runs on every path past the null check, including failures, where it gets returnCode
            // 100 and stateCode -1.
            CommandHelper.getInstance().hitAliNetWorkFinally(logger, request, responseBodyTotalSize, fullUrl, returnCode, stateCode);
        }
        // A canceled request always reports -1, whatever the handler returned.
        returnCode = request.canceled ? -1 : returnCode;
        // An exception takes priority: the result then carries the exception and drops any parsed
        // object.
        return ex != null ? new HttpResponse(returnCode, stateCode, ex) : new HttpResponse(returnCode, stateCode, returnObject);
    }

    @Override
    public void switchNetworkType() {
        // Rebuilds from the current client, so the pool is kept but the timeouts follow the
        // current network; httpClient is not null-checked, so initHttpClient must have run first.
        synchronized (clientLock) {
            allowFailedTrust = false;
            OkHttpClient.Builder builder = httpClient.newBuilder();
            boolean isFastNetWork = this.context == null || NetWorkUtils.networkIsAvailable(this.context, 1);
            if (isFastNetWork) {
                builder.connectTimeout(20_000, TimeUnit.MILLISECONDS) //连接超时
                        .callTimeout(20_000, TimeUnit.MILLISECONDS) //请求超时
                        .readTimeout(20_000, TimeUnit.MILLISECONDS) //读取超时
                        .writeTimeout(30_000, TimeUnit.MILLISECONDS); //写入超时
            } else {
                builder.connectTimeout(30_000, TimeUnit.MILLISECONDS) //连接超时
                        .callTimeout(30_000, TimeUnit.MILLISECONDS) //请求超时
                        .readTimeout(40_000, TimeUnit.MILLISECONDS) //读取超时
                        .writeTimeout(90_000, TimeUnit.MILLISECONDS); //写入超时
            }
            httpClient = builder.build();
        }
    }

    /**
     * Nothing is released here; the shared static client stays open.
     */
    @Override
    public void close() {

    }

}
