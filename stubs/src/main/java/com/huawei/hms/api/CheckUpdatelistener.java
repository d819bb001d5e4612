// Stand-in for Huawei push (com.huawei.hms), which can't be had here: the update check callback.
package com.huawei.hms.api;

public interface CheckUpdatelistener {
    void onResult(int result);
}
