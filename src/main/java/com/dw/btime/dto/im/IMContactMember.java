/*
 * Serializable contact record with uid, cid, avatar, screenName, title and an Integer
 * relationship, each read through a getter only. It shares uid, avatar, screenName, title and
 * relationship with IMContactQin, which has bid and a relative string in place of cid.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMContactMember implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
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
