/*
 * Plain data holder with six fields, a Long id and five strings, each exposed by a getter and
 * setter. The accessors neither validate nor convert values, and setters only copy the reference
 * they are given.
 */
package com.bravero.webser.mall.opt.erp;

public class SellerErpApplyExport {
    /**
     * A boxed Long, so it stays null when no id has been set rather than defaulting to zero.
     */
    private Long sid;
    private String sellerName;
    private String businessUser;
    private String businessPhone;
    private String erpName;
    private String erpUrl;

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getBusinessUser() {
        return businessUser;
    }

    public void setBusinessUser(String businessUser) {
        this.businessUser = businessUser;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public String getErpName() {
        return erpName;
    }

    public void setErpName(String erpName) {
        this.erpName = erpName;
    }

    public String getErpUrl() {
        return erpUrl;
    }

    public void setErpUrl(String erpUrl) {
        this.erpUrl = erpUrl;
    }
}
