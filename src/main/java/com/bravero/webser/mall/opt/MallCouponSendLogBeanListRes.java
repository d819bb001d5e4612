/*
 * Response object for coupon push logs: a list of log beans plus a total count, on top of
 * CommonRes.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallCouponSendLogBeanListRes extends CommonRes {
    //优惠券推送日志列表
    private List<MallCouponSendLogBean> lists;
    //总量
    private Integer totalCount;

    public List<MallCouponSendLogBean> getLists() {
        return lists;
    }

    public void setLists(List<MallCouponSendLogBean> lists) {
        this.lists = lists;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
