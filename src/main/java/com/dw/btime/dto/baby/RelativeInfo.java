/*
 * Serializable, read-only record with a baby name and bid, a nick name, title, gender and avatar,
 * an Integer relationship and an rsName string. Every field has only a getter, so values cannot be
 * changed through this class.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

public class RelativeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String babyName;

    public String getBabyName() {
        return babyName;
    }

    private Long bid;

    public Long getBid() {
        return bid;
    }

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private Integer relationship;

    public Integer getRelationship() {
        return relationship;
    }

    private String rsName;

    public String getRsName() {
        return rsName;
    }
}
