/*
 * Holds one social-network user's profile as plain read/write properties; every field has a getter
 * and a setter and nothing is checked, so any field may be null except type, which defaults to 0.
 */
package com.dw.btime.engine;

/** The profile a social network returned at login. */
public class SNSUserDetail {
    /**
     * A primitive int, so an unset type reads as 0 rather than null.
     */
    private int type;
    private String unionid;
    private String openId;
    private String screenName;
    private String avatar;
    private String province;
    private String city;
    /**
     * Stored as a free String, not an enum or number, so its values are whatever the caller puts
     * in.
     */
    private String gender;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
