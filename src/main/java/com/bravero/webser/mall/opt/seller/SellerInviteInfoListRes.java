/*
 * Wraps a list of merchant settlement invite records in a CommonRes-based result, along with a
 * total record count.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 通用seller_invite_info商户入驻邀请信息列表数据信息类
 */
public class SellerInviteInfoListRes extends CommonRes {
    /**
     * 商户入驻邀请信息列表
     */
    private List<SellerInviteInfo> infos;
    /** 记录总数目 */
    private Integer count;

    public List<SellerInviteInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<SellerInviteInfo> infos) {
        this.infos = infos;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * count is stored apart from infos and is not taken from the list's size.
     */
    public void setCount(Integer count) {
        this.count = count;
    }
}
