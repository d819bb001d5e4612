/*
 * Carries a seller's details as a serializable bean: a sid, a nick, contact strings, a score, a
 * provider code and name, a free delivery flag and credit text. Each field is stored and returned
 * as given.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallSellerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sid;

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    private String nick;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * email and phone are plain Strings with no format check, so any text, including empty
     * strings, is accepted.
     */
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * score is a boxed Integer with no range applied, and reading it while null throws
     * NullPointerException when unboxed.
     */
    private Integer score;

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    /**
     * provider and providerName are set on their own; changing the code does not update the name.
     */
    private Integer provider;

    public Integer getProvider() {
        return provider;
    }

    public void setProvider(Integer provider) {
        this.provider = provider;
    }

    private String providerName;

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * freeDelivery is an Integer rather than a boolean, so callers must agree on which values mean
     * yes.
     */
    private Integer freeDelivery;

    public Integer getFreeDelivery() {
        return freeDelivery;
    }

    public void setFreeDelivery(Integer freeDelivery) {
        this.freeDelivery = freeDelivery;
    }

    private String creditTitle;

    public String getCreditTitle() {
        return creditTitle;
    }

    public void setCreditTitle(String creditTitle) {
        this.creditTitle = creditTitle;
    }

    private String creditInfo;

    public String getCreditInfo() {
        return creditInfo;
    }

    public void setCreditInfo(String creditInfo) {
        this.creditInfo = creditInfo;
    }
}
