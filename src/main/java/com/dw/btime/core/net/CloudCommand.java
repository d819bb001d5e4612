/*
 * Sends API calls through an HTTP client and routes each reply back to its caller. runGetHttps and
 * runPostHttps build a Request with a new id, record it in running and run it on a four-thread
 * pool. The worker may answer a GET locally through OnRunGetListener; otherwise it builds the URL
 * through CommandHelper and calls the client. onResponse then drops cancelled calls and reports
 * the rest, first on the worker thread and then on the main thread. runGetSync takes the same
 * execute path on the calling thread with no reporting.
 */
package com.dw.btime.core.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.net.ihttp.IHttpClient;
import com.dw.btime.core.net.impl.BTHttpClient;
import com.dw.btime.core.net.impl.BTOkHttpClient;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs API calls on worker threads. Each call gets an id; its reply goes to the listener's
 * onResponse on the worker thread, then afterResponse on the main thread, and finally to the
 * message looper's receivers of the API path as a Message: arg1 the return code (0 is OK), obj the
 * reply, data the listener's extras plus "requestId".
 */
public class CloudCommand {

    public interface OnResponseListener {
        void onResponse(int requestId, int rc, Object arg);

        void afterResponse(int requestId, int rc, Object arg, Bundle extarg);
    }

    /** Asked before a GET goes out; a non-null answer is taken as the reply and nothing is sent. */
    public interface OnRunGetListener {
        Object onRunGet(HashMap<String, Object> params);
    }

    public static class TokenException extends Exception {
        public TokenException(String msg) {
            super(msg);
        }
    }

    /** Business types of the URL builder: the API and the IM servers. */
    public static final int BUSINESS_API = 1000;
    public static final int BUSINESS_IM = 10001;

    /**
     * Static, so ids are unique across every instance in the process; the first id is 1, and the
     * count wraps to negative past Integer.MAX_VALUE.
     */
    private static final AtomicInteger requestIdSeed = new AtomicInteger(0);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String name;
    private Context context;
    private IHttpClient httpClient;
    private ExecutorService executor;
    /**
     * Calls submitted and not yet answered, keyed by id; cancel and cancelAll take entries out and
     * mark them.
     */
    private final Map<Integer, Request> running = new ConcurrentHashMap<>();

    public CloudCommand(String name) {
        this.name = name;
    }

    public void init(Context context) {
        this.context = context;
        // The pool is made once; a later init only replaces the context.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(4);
        }
    }

    public void uninit() {
        // Calls are cancelled before the client closes, so replies still in flight are dropped by
        // onResponse.
        cancelAll();
        IHttpClient client = httpClient;
        // The field is cleared before closing, so a later getHttpClient builds a fresh client
        // instead of returning the closed one.
        httpClient = null;
        if (client != null) {
            client.close();
        }
        if (executor != null) {
            // shutdown lets queued tasks finish; setting the field to null makes the next submit
            // create a new pool through init.
            executor.shutdown();
            executor = null;
        }
    }

    public void switchNetworkType() {
        if (httpClient != null) {
            httpClient.switchNetworkType();
        }
    }

    public int generateRequestID() {
        return requestIdSeed.incrementAndGet();
    }

    /**
     * An unknown or finished id is ignored. A task not yet started returns early; one already
     * sending still finishes, but its reply is dropped.
     */
    public void cancel(int requestId) {
        Request request = running.remove(requestId);
        if (request != null) {
            request.canceled = true;
        }
    }

    public void cancelAll() {
        for (Request request : running.values()) {
            request.canceled = true;
        }
        running.clear();
    }

    public int runGetHttps(String api, Map<String, Object> params, Type resClass, OnResponseListener listener,
                           OnRunGetListener runGetListener) {
        // The GET always goes over SSL with the API business type, because submit calls execute
        // that way.
        Request request = newRequest(api, params, null, resClass, listener, true);
        request.runGetListener = runGetListener;
        return submit(request);
    }

    public int runPostHttps(String api, Map<String, Object> params, Object body, Type resClass, OnResponseListener listener) {
        return submit(newRequest(api, params, body, resClass, listener, false));
    }

    /** Runs a GET on the calling thread and returns the reply (null on failure); no listener or message. */
    public Object runGetSync(String api, HashMap<String, Object> params, Type resClass, boolean isSsl, boolean isIm) {
        Request request = newRequest(api, params, null, resClass, null, true);
        // Never put in running, so cancel has no effect on it and onResponse is never called for
        // it.
        request.isSync = true;
        HttpResponse response = execute(request, isSsl, isIm ? BUSINESS_IM : BUSINESS_API);
        return response != null ? response.getResponseBody() : null;
    }

    public String getApiUrl(Request request, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
        return CommandHelper.getInstance().getApiUrl(request, cmd, isSsl, params, businessType);
    }

    public String getFileApiUrl(String cmd, boolean isSsl, HashMap<String, Object> params, int businessType) {
        return CommandHelper.getInstance().getFileApiUrl(null, cmd, isSsl, params, businessType);
    }

    public String getFileApiUrl(String server, String cmd, boolean isSsl, HashMap<String, Object> params, int businessType,
                                boolean isDirect) {
        return CommandHelper.getInstance().getFileApiUrl(null, server, cmd, isSsl, params, businessType, isDirect);
    }

    public Map<String, String> customDefaultHttpHeaders() {
        return null;
    }

    /** Sends a message to the receivers of {@code cmd} on the message looper. */
    public void sendCloudCommandMessage(String cmd, Message msg) {
        BTMessageLooper looper = CommandHelper.getInstance().getMessageLooper();
        if (looper != null) {
            looper.sendMessage(cmd, msg);
        }
    }

    public static String getUrlHost(String url) {
        // A null or unparsable URL gives null.
        if (url == null) {
            return null;
        }
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Delivers a finished call. A canceled call is dropped; otherwise onResponse runs here and
     * afterResponse plus the looper message follow on the main thread.
     */
    public void onResponse(final Request request, final int rc, final Object content, boolean isCompleted) {
        // Removed first, so the map drops a finished call even when it was cancelled.
        running.remove(request.requestId);
        if (request.canceled) {
            return;
        }
        final OnResponseListener listener = request.listener;
        if (listener != null) {
            try {
                // A listener exception is printed and swallowed so the main-thread step still
                // runs.
                listener.onResponse(request.requestId, rc, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because cancel can land between the post and this run.
                if (request.canceled) {
                    return;
                }
                Bundle extra = new Bundle();
                if (listener != null) {
                    listener.afterResponse(request.requestId, rc, content, extra);
                }
                // Written after afterResponse, so the call's id overrides any requestId key the
                // listener put in.
                extra.putInt("requestId", request.requestId);
                Message msg = Message.obtain();
                msg.arg1 = rc;
                msg.obj = content;
                msg.setData(extra);
                sendCloudCommandMessage(request.api, msg);
            }
        });
    }

    private Request newRequest(String api, Map<String, Object> params, Object body, Type resClass,
                               OnResponseListener listener, boolean isGet) {
        Request request = new Request(generateRequestID(), listener);
        request.api = api;
        request.isGet = isGet;
        request.requestBody = body;
        request.resClass = resClass;
        // Copied so later changes to the caller's map do not reach the request; null stays null.
        request.requestParam = params == null ? null : new HashMap<>(params);
        return request;
    }

    private int submit(final Request request) {
        // A pool shut down by uninit is rebuilt here with the last context given.
        if (executor == null) {
            init(context);
        }
        // Recorded before the task is queued, so a cancel made right after the return already
        // finds it.
        running.put(request.requestId, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.canceled) {
                    return;
                }
                if (request.runGetListener != null) {
                    // A non-null local reply is taken as the answer, and its return code comes
                    // from CommandHelper.handleSycResponse.
                    Object local = request.runGetListener.onRunGet(request.requestParam);
                    if (local != null) {
                        onResponse(request, CommandHelper.getInstance().handleSycResponse(local), local, true);
                        return;
                    }
                }
                HttpResponse response = execute(request, true, BUSINESS_API);
                // A missing response is reported with return code 100 and a null body.
                int rc = response != null ? response.getReturnCode() : 100;
                onResponse(request, rc, response != null ? response.getResponseBody() : null, true);
            }
        });
        return request.requestId;
    }

    private HttpResponse execute(Request request, boolean isSsl, int businessType) {
        CommandHelper helper = CommandHelper.getInstance();
        // Headers are set before the URL is built. The params are then moved out of the request,
        // leaving requestParam null for the rest of the call.
        helper.customRequestHeaders(request);
        HashMap<String, Object> params = request.requestParam;
        request.requestParam = null;
        String url = helper.getApiUrl(request, request.api, isSsl, params, businessType);
        if (url == null) {
            // With no URL nothing is sent, and a reply built from CommandHelper.onTokenException()
            // is returned instead.
            return new HttpResponse(helper.onTokenException(), -1, (Object) null);
        }
        request.url = url;
        return getHttpClient().doingRequest(request, url);
    }

    private synchronized IHttpClient getHttpClient() {
        if (httpClient == null) {
            // Built once: BTOkHttpClient when CommandHelper.isNewHttp is true, otherwise
            // BTHttpClient. The method is synchronized so concurrent workers share one client.
            IHttpClient client = CommandHelper.getInstance().isNewHttp() ? new BTOkHttpClient(context) : new BTHttpClient(context);
            client.initHttpClient(null);
            httpClient = client;
        }
        return httpClient;
    }
}
