/*
 * Extends the after-sale application type with extra fields about the user, logistics, revision
 * and amounts, so one object carries an application together with its related details. It is a
 * plain bean: each field is set and read through its own accessor pair, with no validation,
 * defaults or derived values. All fields are object types and start as null, so readers must
 * null-check before unboxing.
 */
package com.bravero.webser.mall.opt.afterSale;

import com.bravero.webser.mall.api.afterSale.AfterSaleApply;

import java.util.Date;

/**
 * Inherited state comes from AfterSaleApply; the setters here touch only the fields declared in
 * this subclass.
 */
public class AfterSaleApplyData extends AfterSaleApply {

    private Long uid;
    private String goodsReasonDes;
    private String userName;
    private String userPhone;
    private String logistUrl;
    private String epcnCode;
    private String invoiceNo;
    private String logisticsCompany;
    /**
     * Stored and returned as the same mutable Date reference, so changing the returned object
     * changes this bean's value.
     */
    private Date logisticSendTime;
    /**
     * Held as a Long, whereas AfterSaleApplyExport carries revision as a Double; any copy between
     * the two needs a conversion that this class does not do.
     */
    private Long revision;
    private String reviseRemark;
    private Integer reviseStatus;
    /**
     * taxation, postFee, discount and rebate are Longs here but Doubles in AfterSaleApplyExport,
     * so copying them across must convert and handle null, since unboxing a null Long throws
     * NullPointerException.
     */
    private Long taxation;
    /**
     * A Long count that is null when never set, so arithmetic on it needs a null check first.
     */
    private Long remarkCount;
    private Long postFee;
    private Long discount;
    private Long sid;
    private Long rebate;
    private Long purchase;
    private String realReason;
    /**
     * Like uid and sid, a Long with no fallback: a null here stays null through getNumIId.
     */
    private Long numIId;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getGoodsReasonDes() {
        return goodsReasonDes;
    }

    public void setGoodsReasonDes(String goodsReasonDes) {
        this.goodsReasonDes = goodsReasonDes;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getLogistUrl() {
        return logistUrl;
    }

    public void setLogistUrl(String logistUrl) {
        this.logistUrl = logistUrl;
    }

    public String getEpcnCode() {
        return epcnCode;
    }

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public Date getLogisticSendTime() {
        return logisticSendTime;
    }

    public void setLogisticSendTime(Date logisticSendTime) {
        this.logisticSendTime = logisticSendTime;
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public String getReviseRemark() {
        return reviseRemark;
    }

    public void setReviseRemark(String reviseRemark) {
        this.reviseRemark = reviseRemark;
    }

    public Integer getReviseStatus() {
        return reviseStatus;
    }

    public void setReviseStatus(Integer reviseStatus) {
        this.reviseStatus = reviseStatus;
    }

    public Long getTaxation() {
        return taxation;
    }

    public void setTaxation(Long taxation) {
        this.taxation = taxation;
    }

    public Long getRemarkCount() {
        return remarkCount;
    }

    public void setRemarkCount(Long remarkCount) {
        this.remarkCount = remarkCount;
    }

    public Long getPostFee() {
        return postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getDiscount() {
        return discount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public Long getPurchase() {
        return purchase;
    }

    public void setPurchase(Long purchase) {
        this.purchase = purchase;
    }

    public String getRealReason() {
        return realReason;
    }

    public void setRealReason(String realReason) {
        this.realReason = realReason;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }
}
