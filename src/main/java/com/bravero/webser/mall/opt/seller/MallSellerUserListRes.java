/*
 * Returns, on top of CommonRes, the merchants and users tied to a discount as two lists: full
 * MallSellerUser entries and a flat list of user ids. Neither list is derived from the other; each
 * is set on its own.
 */
package com.bravero.webser.mall.opt.seller;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 商户优惠包含商户和uid的信息返回类
 */
public class MallSellerUserListRes extends CommonRes {
    /**优惠相关联的商户及uid信息*/
    private List<MallSellerUser> mallSellerUser;

    /**所有的uid*/
    private List<Long> uidlist;

    public List<MallSellerUser> getMallSellerUser() {
        return mallSellerUser;
    }

    public void setMallSellerUser(List<MallSellerUser> mallSellerUser) {
        this.mallSellerUser = mallSellerUser;
    }

    public List<Long> getUidlist() {
        return uidlist;
    }

    public void setUidlist(List<Long> uidlist) {
        this.uidlist = uidlist;
    }
}
