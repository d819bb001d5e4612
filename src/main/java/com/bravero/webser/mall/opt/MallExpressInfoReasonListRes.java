/*
 * Response object that adds the list of parcel-change channels to CommonRes. The list is null
 * until set.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 包裹信息修改渠道列表
 *
 */

public class MallExpressInfoReasonListRes extends CommonRes {
    private List<MallExpressInfoReason> reasons;

    public List<MallExpressInfoReason> getReasons() {
        return reasons;
    }

    public void setReasons(List<MallExpressInfoReason> reasons) {
        this.reasons = reasons;
    }
}
