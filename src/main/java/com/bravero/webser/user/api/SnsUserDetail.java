/*
 * Write-only serializable holder of nine profile fields: every field has a setter and none has a
 * getter, so this class exposes nothing after it is filled. type and gender are boxed Integers and
 * the rest are Strings. jsonData is stored exactly as given and is never parsed here.
 */
package com.bravero.webser.user.api;

import java.io.Serializable;

public class SnsUserDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String jsonData;

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    private Integer type;

    public void setType(Integer type) {
        this.type = type;
    }

    private String unionID;

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    private String openID;

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    private String nickName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    private String avatarUrl;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    private String province;

    public void setProvince(String province) {
        this.province = province;
    }

    private String city;

    public void setCity(String city) {
        this.city = city;
    }

    private Integer gender;

    public void setGender(Integer gender) {
        this.gender = gender;
    }
}
