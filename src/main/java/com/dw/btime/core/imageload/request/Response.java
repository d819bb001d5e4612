/*
 * Carries one load outcome from a request step to RequestManager.deliverNow: the status, body,
 * target, tag and pre-draw listener.
 */
package com.dw.btime.core.imageload.request;

import com.dw.btime.core.imageload.listener.OnPreDrawListener;
import com.dw.btime.core.imageload.request.target.ITarget;

/** The outcome of one load step, handed to the target on the main thread. */
public class Response {
    private int requestTag;
    /**
     * Starts as FAIL, so a response whose status is never set is handled as a failure.
     */
    private int loadStatus = LoadStatus.FAIL;
    /**
     * When set, deliverNow sends the outcome here rather than to the request's target.
     */
    private ITarget target;
    /**
     * Holds the loaded Bitmap on success. On failure a request may put its error Drawable here,
     * and deliverNow then shows it instead of the request's own.
     */
    private Object retBody;
    private String errorMsg;
    private OnPreDrawListener onPreDrawListener;

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public ITarget getTarget() {
        return target;
    }

    public void setTarget(ITarget target) {
        this.target = target;
    }

    public Object getRetBody() {
        return retBody;
    }

    public void setRetBody(Object retBody) {
        this.retBody = retBody;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public void setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
    }
}
