/*
 * Carries one goods entry as a plain mutable bean: each getter returns its field and each setter
 * assigns it, with no checks, defaults or derived values. Every field is a boxed or reference
 * type, so a field that was never set reads back as null.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.base.BaseObject;

public class ParentingGoods extends BaseObject{

    private Long pgid;
    private Long bid;
    private Long numIId;
    private String title;
    private String des;
    /**
     * Both prices are whole Long values held beside the separate moneyType text, and nothing here
     * converts, compares or formats them, so any unit or currency handling belongs to the code
     * that fills or reads this object.
     */
    private Long oriPrice;
    private Long sellPrice;
    /**
     * saleCount is kept as text rather than a number, so it is passed through as given and never
     * parsed here.
     */
    private String saleCount;
    private String headPic;
    /**
     * isNew is an Integer, not a Boolean, and its setter accepts any value including null.
     */
    private Integer isNew;
    private String qbb6Url;
    private String moneyType;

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

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public Long getPgid() {
        return pgid;
    }

    public void setPgid(Long pgid) {
        this.pgid = pgid;
    }
}
