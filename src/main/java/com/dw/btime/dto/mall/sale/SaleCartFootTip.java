/*
 * Holds four text values for the cart's foot tip and is carried in the footTip field of
 * SaleCartRes. Each value is an independent nullable String with a plain getter and setter, and
 * nothing links footUrl to footUrlDesc, so callers set or clear them together.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.base.BaseObject;

public class SaleCartFootTip extends BaseObject {
    /**
     * Fixed so that serialized instances stay readable after the class changes; changing it makes
     * older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -8187855220478070002L;
    private String footDesc;
    private String footUrl;
    private String footUrlDesc;
    private String membershipDiscount;

    public String getFootDesc() {
        return footDesc;
    }

    public void setFootDesc(String footDesc) {
        this.footDesc = footDesc;
    }

    public String getFootUrl() {
        return footUrl;
    }

    public void setFootUrl(String footUrl) {
        this.footUrl = footUrl;
    }

    public String getFootUrlDesc() {
        return footUrlDesc;
    }

    public void setFootUrlDesc(String footUrlDesc) {
        this.footUrlDesc = footUrlDesc;
    }

    public String getMembershipDiscount() {
        return membershipDiscount;
    }

    public void setMembershipDiscount(String membershipDiscount) {
        this.membershipDiscount = membershipDiscount;
    }
}
