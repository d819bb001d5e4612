/*
 * Runs one request's file step and network step off the main thread and hands each outcome to the
 * RequestManager through deliver. The status from the file step picks the path: a success or
 * failure ends the run here, while null or NET goes on. A cancelled request stops without any
 * delivery.
 */
package com.dw.btime.core.imageload.engine;

import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.request.LoadStatus;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.RequestManager;
import com.dw.btime.core.imageload.request.Response;

/** The worker part of a load: the file step, then the network step unless the file step settled it. */
public class AsyncRequestRunnable implements Runnable {

    public interface AsyncRequestListener {
        void onResponse(Response response);
    }

    private final RequestManager requestManager;
    private final Request request;

    public AsyncRequestRunnable(RequestManager requestManager, Request request) {
        this.requestManager = requestManager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            if (request.isCancelled()) {
                return;
            }
            Response response = request.loadFromFile();
            if (request.isCancelled()) {
                return;
            }
            if (response != null && response.getLoadStatus() != LoadStatus.NET) {
                requestManager.deliver(request, response);
                return;
            }
            // An only-cache request that missed gets a fresh FAIL response that carries its tag,
            // so the target can tell which request failed.
            if (request.isOnlyCache()) {
                Response miss = request.getResponse();
                miss.setLoadStatus(LoadStatus.FAIL);
                miss.setRequestTag(request.getRequestTag());
                miss.setErrorMsg("not in cache");
                requestManager.deliver(request, miss);
                return;
            }
            request.loadFromNet(new AsyncRequestListener() {
                @Override
                public void onResponse(Response response) {
                    requestManager.deliver(request, response);
                }
            });
        } catch (Throwable e) {
            // Every throwable, including an Error, is caught so the worker thread is not killed;
            // the registered callback gets it, and without one it is printed.
            if (SimpleImageLoader.getThreadErrorCallBack() != null) {
                SimpleImageLoader.getThreadErrorCallBack().onThreadError(e);
            } else {
                e.printStackTrace();
            }
        }
    }
}
