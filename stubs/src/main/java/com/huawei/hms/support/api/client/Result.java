// Stand-in for Huawei push (com.huawei.hms), which can't be had here: an API result.
package com.huawei.hms.support.api.client;

public abstract class Result {
}
