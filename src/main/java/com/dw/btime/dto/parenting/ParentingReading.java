/*
 * Describes one reading entry as a mutable bean whose getters and setters read and write fields
 * directly, with no checks. It shares bid, numIId, title, des, the two prices, headPic and qbb6Url
 * with the goods entry, but has rid and ageTarget instead of pgid, saleCount, isNew and moneyType.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.base.BaseObject;

public class ParentingReading extends BaseObject{

    private Long bid;
    private Long rid;
    private Long numIId;
    private String title;
    private String des;
    /**
     * The prices are Long values, and this type has no currency field; nothing here converts or
     * compares them.
     */
    private Long oriPrice;
    private Long sellPrice;
    private String headPic;
    /**
     * ageTarget is free text rather than a numeric range, so no age parsing happens here.
     */
    private String ageTarget;
    private String qbb6Url;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(Long oriPrice) {
        this.oriPrice = oriPrice;
    }

    public Long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getAgeTarget() {
        return ageTarget;
    }

    public void setAgeTarget(String ageTarget) {
        this.ageTarget = ageTarget;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }
}
