/*
 * Summarizes a user for messaging: display strings, a Long uid, a baby birth date and two Integer
 * codes. Fields are only read through getters, and none is assigned here.
 */
package com.dw.btime.dto.im;

import java.util.Date;
import java.io.Serializable;

public class IMUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String screenName;

    public String getScreenName() {
        return screenName;
    }

    private String nickname;

    public String getNickname() {
        return nickname;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Date babyBirth;

    /**
     * Returns the stored Date itself, and Date is mutable, so a caller using setTime on it changes
     * this object.
     */
    public Date getBabyBirth() {
        return babyBirth;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Integer process;

    public Integer getProcess() {
        return process;
    }
}
