/*
 * Wraps a single merchant settlement invite record in a CommonRes-based result. info is null until
 * setInfo runs.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 通用seller_invite_info商户入驻邀请信息数据信息类
 */
public class SellerInviteInfoRes extends CommonRes {
    /**
     * 商户入驻邀请信息
     */
    private SellerInviteInfo info;

    public SellerInviteInfo getInfo() {
        return info;
    }

    public void setInfo(SellerInviteInfo info) {
        this.info = info;
    }
}
