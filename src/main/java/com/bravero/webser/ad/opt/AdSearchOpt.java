/*
 * Serializable settings for one search entry: a key and its type, an order and highlight value, a
 * redirect URL, display texts, a picture and a list of AdSearchItem entries. Each accessor only
 * reads or writes its field. Ranges and allowed values of the Integer fields are not enforced
 * here.
 */
package com.bravero.webser.ad.opt;

import java.io.Serializable;
import java.util.List;

public class AdSearchOpt implements Serializable {

    private Long aid;

    private String key;

    /**
     * A boxed Integer; it stays null until set, and assigning that null to an int throws
     * NullPointerException.
     */
    private Integer order;

    private Integer keyType;

    private Integer highlight;

    private String redirectUrl;

    /**
     * A list despite the singular name. The setter keeps the caller's reference, so later changes
     * to that list show through the getter.
     */
    private List<AdSearchItem> adSearchItem;

    private String btnTitle;

    private String displayTitle;

    private String picture;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getKeyType() {
        return keyType;
    }

    public void setKeyType(Integer keyType) {
        this.keyType = keyType;
    }

    public Integer getHighlight() {
        return highlight;
    }

    public void setHighlight(Integer highlight) {
        this.highlight = highlight;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public List<AdSearchItem> getAdSearchItem() {
        return adSearchItem;
    }

    public void setAdSearchItem(List<AdSearchItem> adSearchItem) {
        this.adSearchItem = adSearchItem;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
