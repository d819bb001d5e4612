/*
 * Serializable contact entry with friendId, avatar, screenName and a Date updateTime. The getter
 * returns the stored mutable Date, so changing it changes this entry.
 */
package com.dw.btime.dto.im;

import java.util.Date;
import java.io.Serializable;

public class IMContactCommunity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private Long friendId;

    public Long getFriendId() {
        return friendId;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
    }
}
