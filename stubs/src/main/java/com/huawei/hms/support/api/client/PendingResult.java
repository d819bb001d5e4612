// Stand-in for Huawei push (com.huawei.hms), which can't be had here: a pending API result.
package com.huawei.hms.support.api.client;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<R> callback);
}
