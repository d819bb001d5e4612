/*
 * Response that wraps a single WeixinTokenData payload on top of the common result fields from
 * CommonRes.
 */
package com.bravero.webser.user.api;

import com.bravero.webser.commons.api.CommonRes;

public class WeixinTokenDataRes extends CommonRes {
    private WeixinTokenData data;

    public WeixinTokenData getData() {
        return data;
    }

    public void setData(WeixinTokenData data) {
        this.data = data;
    }
}
