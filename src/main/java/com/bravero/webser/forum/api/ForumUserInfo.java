/*
 * Serializable read-only forum profile with a uid, a babyBirthday date and location, province and
 * city strings.
 */
package com.bravero.webser.forum.api;

import java.util.Date;
import java.io.Serializable;

public class ForumUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long uid;

    public Long getUid() {
        return uid;
    }

    private Date babyBirthday;

    /**
     * Returns the stored Date instance itself, so a caller that changes it also changes this
     * object.
     */
    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private String location;

    public String getLocation() {
        return location;
    }

    private String province;

    public String getProvince() {
        return province;
    }

    private String city;

    public String getCity() {
        return city;
    }
}
