// Stand-in for Huawei push (com.huawei.hms), which can't be had here: the token request's result.
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Result;

public class TokenResult extends Result {
}
