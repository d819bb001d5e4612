/*
 * Response extending CommonRes that wraps one MallSetData, null until set.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 活动Sku信息管理
 *
 */
public class MallSetDataRes extends CommonRes {
    private MallSetData setData;

    public MallSetData getSetData() {
        return setData;
    }

    public void setSetData(MallSetData setData) {
        this.setData = setData;
    }
}
