/*
 * Serializable record of one merchant taking part in a merchant discount, tying together a
 * merchant id, an operator id and a user id. All three are boxed types, so each stays null until
 * its setter runs.
 */
package com.bravero.webser.mall.opt.seller;

import java.io.Serializable;

/**商户优惠信息中参与的商户和uid
 */
public class MallSellerUser implements Serializable {

    /**商户id*/
    private Long sid;

    /**运营者id*/
    private Integer provider;

    /**当前uid*/
    private Long uid;

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Integer getProvider() {
        return provider;
    }

    public void setProvider(Integer provider) {
        this.provider = provider;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
