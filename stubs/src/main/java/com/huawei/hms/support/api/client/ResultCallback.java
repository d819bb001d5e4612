// Stand-in for Huawei push (com.huawei.hms), which can't be had here: an API result callback.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
