/*
 * Mutable serializable bean of account and profile data, carried inside LoginBasicRes. Every field
 * except secret has a matching getter and setter. secret has only a getter and is assigned nowhere
 * in this class. All fields are object types, so any of them may be null. Time values use mixed
 * types: birthday and regTime are Date, while lastLogin is a String.
 */
package com.bravero.webser.user.api;

import com.bravero.webser.user.api.membership.dto.UserMembershipInfoDTO;
import java.util.Date;
import java.io.Serializable;

public class UserBasicData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The upper-case field name UID matches getUID/setUID, so both field-based serializers and
     * accessor-based bean tools see the property as UID.
     */
    private Long UID;

    public Long getUID() {
        return UID;
    }

    public void setUID(Long UID) {
        this.UID = UID;
    }

    /**
     * Boxed Integer; no allowed codes are defined or checked here, and the same holds for status.
     */
    private Integer accountType;

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The setter stores the caller's Date reference without copying it, so mutating that Date
     * later changes this bean.
     */
    private Date birthday;

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stored as free text, unlike the Integer gender in SnsUserDetail; any value is accepted.
     */
    private String gender;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Kept as a String rather than a Boolean, with no format enforced.
     */
    private String geoEnabled;

    public String getGeoEnabled() {
        return geoEnabled;
    }

    public void setGeoEnabled(String geoEnabled) {
        this.geoEnabled = geoEnabled;
    }

    /**
     * A String, unlike the Date in regTime; the setter stores it without parsing.
     */
    private String lastLogin;

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * maxSpace and usedSpace are both Strings, so arithmetic on them needs parsing first, and no
     * relation between the two is checked.
     */
    private String maxSpace;

    public String getMaxSpace() {
        return maxSpace;
    }

    public void setMaxSpace(String maxSpace) {
        this.maxSpace = maxSpace;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String province;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Plain field with a public getter and setter; nothing here transforms the stored value.
     */
    private String pwd;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Boxed Long that stays null until set, as does regDeviceid.
     */
    private Long regAppid;

    public Long getRegAppid() {
        return regAppid;
    }

    public void setRegAppid(Long regAppid) {
        this.regAppid = regAppid;
    }

    private Long regDeviceid;

    public Long getRegDeviceid() {
        return regDeviceid;
    }

    public void setRegDeviceid(Long regDeviceid) {
        this.regDeviceid = regDeviceid;
    }

    /**
     * Same reference semantics as birthday: the Date is stored, not copied.
     */
    private Date regTime;

    public Date getRegTime() {
        return regTime;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    private String usedSpace;

    public String getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(String usedSpace) {
        this.usedSpace = usedSpace;
    }

    /**
     * Held by reference. If it is non-null, its class must be Serializable, or Java serialization
     * of this bean fails.
     */
    private UserMembershipInfoDTO userMembershipInfoDTO;

    public UserMembershipInfoDTO getUserMembershipInfoDTO() {
        return userMembershipInfoDTO;
    }

    public void setUserMembershipInfoDTO(UserMembershipInfoDTO userMembershipInfoDTO) {
        this.userMembershipInfoDTO = userMembershipInfoDTO;
    }

    private String trackinfo;

    public String getTrackinfo() {
        return trackinfo;
    }

    public void setTrackinfo(String trackinfo) {
        this.trackinfo = trackinfo;
    }

    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Only a getter exists and nothing in this class assigns the field, so it reads null unless it
     * is filled by deserialization or reflection.
     */
    private String secret;

    public String getSecret() {
        return secret;
    }
}
