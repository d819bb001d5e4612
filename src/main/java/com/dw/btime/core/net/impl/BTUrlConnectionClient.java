/*
 * Sends HTTP GET or POST requests over HttpURLConnection for the app's Request objects and turns
 * each reply into an HttpResponse. doingRequest opens the connection and passes it, wrapped with
 * its request in a ConnectionHolder, to initHttpClient for timeouts and TLS setup. It then merges
 * customRequestHeaders with the request's own headers, writes the JSON body (gzipped when a gzip
 * Content-Encoding header is set), reads and parses the reply with Gson, and asks CommandHelper
 * for a status. The static methods createHttpURLConnection, dealWithUrlAndParams and doHttpAction
 * form a second path: they build a configured connection with query parameters appended, then send
 * it and return the raw text. Instance state is the latest network check and a flag set after an
 * allowed SSL failure.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class BTUrlConnectionClient implements IHttpClient {

    private Context                context;
    /**
     * Overwritten by every initHttpClient call; it only chooses which timeout pair is applied.
     */
    private boolean                networkAvailable    = true;
    private Gson                   gson                = GsonUtil.createGson();
    /**
     * Set to true in doingRequest's SSLException branch when CommandHelper allows https failure
     * trust; nothing in this class resets it.
     */
    private boolean                httpsTrustOverridden = false;

    public BTUrlConnectionClient(Context context) {
        // The context must be non-null because getApplicationContext is called on it; only the
        // application context is kept.
        this.context = context.getApplicationContext();
    }


    @Override
    public void switchNetworkType() {

    }

    @Override
    public void initHttpClient(Object httpClient) {
        // Anything other than a ConnectionHolder is ignored without error, and null fails the
        // instanceof test as well.
        if (httpClient == null || !(httpClient instanceof ConnectionHolder)) {
            return;
        }


        final ConnectionHolder holder = (ConnectionHolder) httpClient;
        HttpURLConnection mHttpConn = holder.connection;
        final Request request = holder.request;

        networkAvailable = NetWorkUtils.networkIsAvailable(context, 1);

        // Timeouts are 20 s for both connect and read when the check passes, and 30 s connect and
        // 40 s read when it fails.
        if (networkAvailable) {
            mHttpConn.setConnectTimeout(20000);
            mHttpConn.setReadTimeout(20000);
        } else {
            mHttpConn.setConnectTimeout(30000);
            mHttpConn.setReadTimeout(40000);
        }
        mHttpConn.setDoInput(true);
        // TLS setup runs only when the URL scheme is https and the runtime returned an
        // HttpsURLConnection.
        if (mHttpConn.getURL() != null && "https".equals(mHttpConn.getURL().getProtocol()) &&
                (mHttpConn instanceof HttpsURLConnection)) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) mHttpConn;
            try {
                SSLSocketFactory sslSocketFactory = CommandHelper.getInstance().initBTSSLSocketFactory(request, false);
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                // With HTTP DNS the URL carries a resolved host, so the certificate is checked
                // against request.oriHost instead, using the platform default verifier.
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String newHostname = hostname;
                        if(request.isUseHttpDNS && request.oriHost != null){
                            newHostname = request.oriHost;
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(newHostname, session);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                // If building the custom factory throws, the platform default factory is used, and
                // the custom hostname verifier is never installed.
                httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            }
        }
    }

    @Override
    public Map<String, String> customRequestHeaders(Request request) {
        Map<String, String> headers = new HashMap<>();

        // Every request asks for a closed connection and declares JSON for both the reply and the
        // body.
        headers.put("Connection", "Close");
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // Under HTTP DNS the Host header restores the original name that the URL no longer
        // contains.
        if(request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)){
            headers.put("Host", request.oriHost);
        }

        return headers;
    }

    @Nullable
    @Override
    public HttpResponse doingRequest(Request mBTRequest, String requestUrl) {
        // Returns null, not an HttpResponse, for a null request or an empty URL.
        if (mBTRequest == null || TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        HttpURLConnection mHttpConn = null;
        HttpResponse httpResponse = null;
        Object result = null;
        // Defaults: responseCode stays -1 until a reply is read, status 100 marks failure, and
        // length stays 0 when the body is empty.
        int responseCode = -1;
        Object mediaData = null;
        long length = 0;
        int status = 100;
        Exception error = null;
        try {
            URL url = new URL(requestUrl);
            mHttpConn = (HttpURLConnection) url.openConnection();
            ConnectionHolder holder = new ConnectionHolder(mHttpConn, mBTRequest);

            // Must run before connect, since timeouts and the SSL factory cannot be changed once
            // the connection is open.
            initHttpClient(holder);

            if (mBTRequest.isGet) {
                mHttpConn.setRequestMethod("GET");
            } else {
                // setDoOutput is required for a POST body to be written through getOutputStream.
                mHttpConn.setDoOutput(true);
                mHttpConn.setRequestMethod("POST");
            }
            //初始化自定义header
            Map<String, String> headers = customRequestHeaders(mBTRequest);
            // putAll lets the request's own headers replace defaults that share the same key.
            HashMap<String, String> customHttpHeaders = mBTRequest.customHeaders;
            if (customHttpHeaders != null) {
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.putAll(customHttpHeaders);
            }
            if (headers != null && !headers.isEmpty()) {
                Set<String> set = headers.keySet();
                for (String key : set) {
                    String value = headers.get(key);
                    // Null or empty header values are skipped rather than sent.
                    if (!TextUtils.isEmpty(value)) {
                        mHttpConn.addRequestProperty(key, value);
                    }
                }

            }

            if (Logger.LOG_ENABLE) {
                Log.d("ApiReq", "=== ===>\n" + requestUrl + "\n=== ===>");
            }
            String domain = CloudCommand.getUrlHost(requestUrl);
            // The handle returned by the logging hook is passed to the error and finally hooks; it
            // stays null if an exception occurs earlier.
            mediaData = CommandHelper.getInstance().logAliyunNetwork(domain, mBTRequest.isGet ? "GET" : "POST", false);

            // A cancel here returns null from the method, but the finally block still disconnects,
            // sets status to -1 and calls the finally hook.
            if (mBTRequest.canceled) {
                return httpResponse;
            }

            mHttpConn.connect();

            String reqBodyString = null;
            if (mBTRequest.requestBody != null) {
                reqBodyString = gson.toJson(mBTRequest.requestBody);
            }
            if (reqBodyString != null) {
                byte[] reqBodyBytes = null;
                // The Content-Encoding request property can only come from customRequestHeaders or
                // the request's custom headers; if compression returns null, the body is sent as
                // plain UTF-8 text instead.
                String acceptEncoding = mHttpConn.getRequestProperty("Content-Encoding");
                if ("gzip".equalsIgnoreCase(acceptEncoding)) {
                    reqBodyBytes = GzipUtils.compressGzipToBytes(reqBodyString);
                }

                if (reqBodyBytes != null) {
                    OutputStream os = mHttpConn.getOutputStream();
                    os.write(reqBodyBytes);
                    os.flush();
                    os.close();
                } else {
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(mHttpConn.getOutputStream(), "UTF-8"));
                    out.write(reqBodyString);
                    out.flush();
                    out.close();
                }
            }
            //response data
            responseCode = mHttpConn.getResponseCode();
            InputStream is;
            // Codes of 400 and above read the error stream, which can be null; the body then
            // becomes an empty string.
            if (responseCode >= 400) {
                is = mHttpConn.getErrorStream();
            } else {
                is = mHttpConn.getInputStream();
            }
            //gzip input stream
            String body;
            String contentEncoding = mHttpConn.getHeaderField("Content-Encoding");
            if (is == null) {
                body = "";
            } else if ("gzip".equalsIgnoreCase(contentEncoding)) {
                // A gzip reply is decoded by GzipUtils and never passes through the line reader
                // below.
                body = GzipUtils.decodeGzipStream(is);
            } else {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line breaks, so a multi-line body is joined with no separators.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                is.close();
                body = builder.toString();
            }

            if(!TextUtils.isEmpty(body)){
                // Length is the count of chars in the decoded body, not of bytes received.
                length = (long)(body.length());
            }

            if (Logger.LOG_ENABLE) {
                Log.d("ApiRes", "=== ===>\n[" + mBTRequest.getApiUrl() + "]\n" + body + "\n=== ===>");
            }

            if (mBTRequest.resClass == String.class) {
                result = body;
            } else {
                // Gson returns null for an empty body, and that leads to status 100 below.
                result = gson.fromJson(body, mBTRequest.resClass);
            }

            if (result == null) {
                status = 100;
            } else {
                // String results get status 0 without inspection; object results are judged by
                // CommandHelper, through the sync or async handler chosen by request.isSync.
                if (mBTRequest.resClass == String.class) {
                    status = 0;
                } else {
                    if (mBTRequest.isSync) {
                        status =CommandHelper.getInstance().handleSycResponse(result);
                    } else {
                        status =CommandHelper.getInstance().handleResponse(result);
                    }
                }
            }

        } catch (SSLException e){
            // When failure trust is allowed, the request is marked canceled, so the finally block
            // reports status -1 instead of 100.
            error = e;
            status = 100;
            if(CommandHelper.getInstance().allowHttpsFailedTrust()) {
                httpsTrustOverridden = true;
                mBTRequest.canceled = true;
            }
            CommandHelper.getInstance().onSSLException(e);
            CommandHelper.getInstance().hitAliNetWorkError(mediaData, mBTRequest, requestUrl, error);
        } catch (Exception e) {
            error = e;
            status = 100;
            CommandHelper.getInstance().hitAliNetWorkError(mediaData, mBTRequest, requestUrl, error);
        } finally {

            // Disconnect runs on every path, including the early return for a canceled request;
            // any exception it throws is swallowed.
            if(mHttpConn != null){
                try {
                    mHttpConn.disconnect();
                }catch (Exception e){

                }
            }
            // Cancellation overrides any status computed above, even a successful one.
            if (mBTRequest.canceled) {
                status = -1;
            }

            CommandHelper.getInstance().hitAliNetWorkFinally(mediaData, mBTRequest, length, requestUrl, status, responseCode);

        }

        // An error takes priority over any partial result; the response carries the exception
        // together with the last status and code.
        if (error != null) {
            httpResponse = new HttpResponse(status, responseCode, error);
        } else {
            httpResponse = new HttpResponse(status, responseCode, result);
        }
        return httpResponse;
    }

    @Override
    public void close() {

    }

    /**
     * Bundles the connection with its request so that both can pass through initHttpClient's
     * Object parameter.
     */
    static class ConnectionHolder {
        HttpURLConnection connection;
        Request           request;

        ConnectionHolder(HttpURLConnection connection, Request request) {
            this.connection = connection;
            this.request = request;
        }
    }

    /**
     * Intended for connections from createHttpURLConnection. A null connection yields status -1
     * with a NullPointerException; otherwise the status is always 0 and the raw body is returned.
     */
    public static HttpResponse doHttpAction(HttpURLConnection httpURLConnection, Request request) throws IOException {
        if (httpURLConnection == null) {
            return new HttpResponse(-1, -1, new NullPointerException("httpURLConnection is null"));
        }
        httpURLConnection.connect();

        // Only POST requests with a body write anything, and any failure while writing is printed,
        // after which the method still goes on to read the response.
        if(request != null && !request.isGet && request.requestBody != null){
            try{
                Gson gson = GsonUtil.createGson();
                String reqBodyString = gson.toJson(request.requestBody);
                if(reqBodyString != null){
                    byte[] reqBodyBytes = null;
                    String acceptEncoding = httpURLConnection.getRequestProperty("Content-Encoding");
                    if ("gzip".equalsIgnoreCase(acceptEncoding)) {
                        reqBodyBytes = GzipUtils.compressGzipToBytes(reqBodyString);
                    }

                    if (reqBodyBytes != null) {
                        OutputStream os = httpURLConnection.getOutputStream();
                        os.write(reqBodyBytes);
                        os.flush();
                        os.close();
                    } else {
                        PrintWriter out = new PrintWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"));
                        out.write(reqBodyString);
                        out.flush();
                        out.close();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        // getResponseCode is what actually sends the request and waits for the reply, so the code
        // is read before the body.
        int resultCode = httpURLConnection.getResponseCode();

        InputStream inputStream = null;
        BufferedReader reader = null;
        String result = null;
        StringBuilder builder = new StringBuilder();
        try {
            // Only the normal input stream is read; for error codes it throws IOException, which
            // disconnects the connection and propagates to the caller.
            inputStream = httpURLConnection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                builder.append(inputLine);
            }
        } catch (IOException e) {
            try {
                httpURLConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            throw e;
        }

        // Each close is wrapped on its own so that a failure in one still lets the others run.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //服务器返回的JSON字符串
        result = builder.toString();

        return new HttpResponse(0, resultCode, result);
    }

    /**
     * Appends the request's query parameters to the URL and applies 20 s timeouts plus the same
     * default headers as customRequestHeaders.
     */
    @NonNull
    public static HttpURLConnection createHttpURLConnection(@NonNull final String requestString,
                                                            @NonNull final Request request) throws IOException {
        String requestParamResult = dealWithUrlAndParams(requestString, request.requestParam);
        URL url = new URL(requestParamResult);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(20*1000);
        httpURLConnection.setReadTimeout(20*1000);

        String asterisk = "Connection";
        String closed = "Close";
        httpURLConnection.addRequestProperty(asterisk, closed);
        String responseFormat = "Accept";
        String jsonFormat = "application/json";
        httpURLConnection.addRequestProperty(responseFormat, jsonFormat);
        String formatFormat = "Content-Type";
        httpURLConnection.addRequestProperty(formatFormat, jsonFormat);
        httpURLConnection.setDoInput(true);
        if(request.isGet){
            httpURLConnection.setRequestMethod("GET");
        }else {
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
        }
        if (request.isUseHttpDNS && !TextUtils.isEmpty(request.oriHost)) {
            String hostKey = "Host";
            httpURLConnection.addRequestProperty(hostKey, request.oriHost);
        }

        // Unlike initHttpClient, the custom SSL factory and hostname verifier are installed only
        // when HTTP DNS is in use.
        if(httpURLConnection instanceof HttpsURLConnection && request.isUseHttpDNS){
            HttpsURLConnection httpsURLConnection =(HttpsURLConnection)httpURLConnection;
            try {
                SSLSocketFactory sslSocketFactory = CommandHelper.getInstance().initBTSSLSocketFactory(request, false);
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String newHostname = hostname;
                        if(request.isUseHttpDNS && request.oriHost != null){
                            newHostname = request.oriHost;
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(newHostname, session);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            }
        }

        return httpURLConnection;
    }

    public static String dealWithUrlAndParams(String host, HashMap<String, Object> param) {
        if (param == null || param.isEmpty()) {
            return host;
        }
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        String fixedHost = host;
        String anchor = "";
        // The last '#' is taken as the start of the fragment, and that fragment is re-attached
        // after the new parameters.
        int anchorIndex = host.lastIndexOf("#");
        if (anchorIndex != -1) {
            fixedHost = host.substring(0, anchorIndex);
            anchor = host.substring(anchorIndex, host.length());
        }
        Set<String> keys = param.keySet();
        StringBuilder builder = new StringBuilder();
        // Parameters follow HashMap iteration order; keys are added unencoded, and only values go
        // through encodeParam.
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object object = param.get(key);
            // Entries with empty keys or null values are dropped; if every entry is dropped, the
            // input is returned unchanged.
            if (object == null) {
                continue;
            }
            builder.append(key);
            builder.append("=");
            builder.append(encodeParam(object.toString()));
            builder.append("&");
        }
        if (builder.length() > 0) {
            // Removes the trailing '&' left after the last pair.
            builder.deleteCharAt(builder.length() - 1);
            // A URL that already has a query gets '&' added unless it already ends with one;
            // otherwise '?' starts a new query.
            if (!fixedHost.contains("?")) {
                fixedHost += "?";
            } else if (!fixedHost.endsWith("&")) {
                fixedHost += "&";
            }
            fixedHost += builder.toString();
            fixedHost += anchor;
            host = fixedHost;
        }
        return host;
    }

    private static String encodeParam(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+'; UTF-8 is always available, so
            // the fallback returns the raw value only in theory.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
