/*
 * Serializable holder of a name, a sid and an avatar string, each with its own getter and setter
 * and each null until set.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class PraiseGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxed Long, so an unset sid reads as null, and unboxing it to a long would throw
     * NullPointerException.
     */
    private Long sid;

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
