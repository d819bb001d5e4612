/*
 * Response object for a list of parcel entries, each a MallExpressInfoData, plus a count, on top
 * of CommonRes.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 包裹信息列表
 *
 */

public class MallExpressInfoListRes extends CommonRes {
    private List<MallExpressInfoData> infos; //包裹信息

    /**
     * count is set on its own and is not taken from the size of infos, so it can report a total
     * larger than the page returned.
     */
    private Integer count;

    public List<MallExpressInfoData> getInfos() {
        return infos;
    }

    public void setInfos(List<MallExpressInfoData> infos) {
        this.infos = infos;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
