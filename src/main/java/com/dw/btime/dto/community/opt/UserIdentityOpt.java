/*
 * Serializable option pairing a display name with an Integer value; both have getters only.
 */
package com.dw.btime.dto.community.opt;

import java.io.Serializable;

public class UserIdentityOpt implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    private Integer value;

    public Integer getValue() {
        return value;
    }
}
