/*
 * Mutable bean for one award entry: an id, an event code, a price, an award code, a host and a
 * uid, a status, and recipient name, phone and address. All fields are boxed or strings with plain
 * getters and setters, so any of them can be null. The bean does not implement Serializable.
 */
package com.bravero.webser.event.award.bean;

public class AwardPool {
    private Long id;
    private Integer eventCode;
    private Integer price;
    private String awardCode;
    /**
     * host and uid are stored independently; setting one does not clear or check the other.
     */
    private String host;
    private Long uid;
    /**
     * No allowed values are enforced here, and setStatus accepts any Integer, including null.
     */
    private Integer status;
    /**
     * The contact fields are stored exactly as given, with no trimming, validation or formatting
     * on set.
     */
    private String userName;
    private String phone;
    private String address;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getEventCode() {
        return eventCode;
    }

    public void setEventCode(Integer eventCode) {
        this.eventCode = eventCode;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getAwardCode() {
        return awardCode;
    }

    public void setAwardCode(String awardCode) {
        this.awardCode = awardCode;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
