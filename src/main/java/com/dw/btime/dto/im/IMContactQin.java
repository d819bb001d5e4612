/*
 * Serializable contact record with uid, bid, avatar, screenName, relative, title and an Integer
 * relationship, each exposed only through a getter. relationship is boxed, so comparing it with
 * another Integer should use equals, because == compares references and gives false for equal
 * values outside the small cached range.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMContactQin implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
    }

    private String relative;

    public String getRelative() {
        return relative;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer relationship;

    public Integer getRelationship() {
        return relationship;
    }
}
