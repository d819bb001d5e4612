/*
 * Plain bean of six fields, each with a getter and setter and no other logic. Setters store what
 * they are given with no checks, and uid reads 0 until it is set.
 */
package com.dw.btime.login.model;

/**
 * The signed-out user that the sign-in screen remembers (kept as JSON in Config).
 */
public class OfflineKeepUserInfo {
    private String areaCode;
    private String phone;
    private String avatar;
    /**
     * Held apart from avatar; nothing in this class keeps the two in step.
     */
    private String avatarLocal;
    private long uid;
    private String gender;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarLocal() {
        return avatarLocal;
    }

    public void setAvatarLocal(String avatarLocal) {
        this.avatarLocal = avatarLocal;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
