/*
 * Serializable line of goods with identifiers, quantities, prices, state flags, texts and
 * timestamps, plus nested MallSeller and MallItemModel objects. The identifiers, num, checked,
 * commented, afterSaleStatus, title, customData and uid have setters. Price, payment, status,
 * seller, model and the other fields can only be read through this class.
 */
package com.dw.btime.dto.mall;

import java.util.Date;
import java.io.Serializable;

public class MallGoods implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    private Long modelId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    /**
     * num has a setter while quantity does not. They are separate fields, so setting num leaves
     * quantity unchanged.
     */
    private Integer num;

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    /**
     * custom can only be read, while customData can be set, so this class does not keep the two in
     * step.
     */
    private Integer custom;

    public Integer getCustom() {
        return custom;
    }

    private Long gid;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    /**
     * Integer rather than Boolean, and null when unset, so compare it with equals rather than
     * unboxing it.
     */
    private Integer checked;

    public Integer getChecked() {
        return checked;
    }

    public void setChecked(Integer checked) {
        this.checked = checked;
    }

    private Integer itemStatus;

    public Integer getItemStatus() {
        return itemStatus;
    }

    private String customData;

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Integer commented;

    public Integer getCommented() {
        return commented;
    }

    public void setCommented(Integer commented) {
        this.commented = commented;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer afterSaleStatus;

    public Integer getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(Integer afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    /**
     * Boxed Long that is null when absent, so sums over payment, price or amount need null checks
     * to avoid NullPointerException.
     */
    private Long payment;

    public Long getPayment() {
        return payment;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Long price;

    public Long getPrice() {
        return price;
    }

    private Long amount;

    public Long getAmount() {
        return amount;
    }

    private Integer quantity;

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Integer with no setter that is null when no value was sent; unbox it only after a null
     * check.
     */
    private Integer limitCount;

    public Integer getLimitCount() {
        return limitCount;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private String propSet;

    public String getPropSet() {
        return propSet;
    }

    /**
     * The getter returns the stored Date rather than a copy, so a caller that mutates it alters
     * this object.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    private String buyerMessage;

    public String getBuyerMessage() {
        return buyerMessage;
    }

    private String remark;

    public String getRemark() {
        return remark;
    }

    /**
     * seller and model are returned as the same objects stored here, so changes made to them
     * through the getters show up in this goods entry.
     */
    private MallSeller seller;

    public MallSeller getSeller() {
        return seller;
    }

    private MallItemModel model;

    public MallItemModel getModel() {
        return model;
    }

    /**
     * Boolean wrapper with no setter that is null when absent, so test it with
     * Boolean.TRUE.equals.
     */
    private Boolean allowComment;

    public Boolean getAllowComment() {
        return allowComment;
    }
}
