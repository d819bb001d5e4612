/*
 * Carries the fetus data shown for one baby: a baby id, a due date, two image strings, length,
 * weight, a tip text and a url. It is a plain holder with no logic: each getter returns exactly
 * what its setter last stored, and every field stays null until set.
 */
package com.bravero.webser.pregnant.api;

import com.bravero.webser.base.BaseObject;

//胎儿信息
public class FetusInfo extends BaseObject {

    private Long bid;//宝宝id
    private Integer preDate;//预产期
    private String tinyAvatar;//缩略图
    private String avatar;//图片
    /**
     * Held as an Integer with no range or sign check, so zero, negative or null values pass
     * through unchanged.
     */
    private Integer crLength;//身长
    private Integer weight;//体重
    private String tip;//提示
    private String url;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getPreDate() {
        return preDate;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }

    public String getTinyAvatar() {
        return tinyAvatar;
    }

    public void setTinyAvatar(String tinyAvatar) {
        this.tinyAvatar = tinyAvatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getCrLength() {
        return crLength;
    }

    public void setCrLength(Integer crLength) {
        this.crLength = crLength;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
