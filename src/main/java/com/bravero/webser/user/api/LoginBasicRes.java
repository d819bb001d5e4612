/*
 * Login response that extends CommonRes with three read-only fields. isNewUser returns a boxed
 * Boolean, so unboxing it needs a null check.
 */
package com.bravero.webser.user.api;

import com.bravero.webser.commons.api.CommonRes;

public class LoginBasicRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Boolean newUser;

    public Boolean isNewUser() {
        return newUser;
    }

    private Long UID;

    public Long getUID() {
        return UID;
    }

    private UserBasicData userBasicData;

    public UserBasicData getUserBasicData() {
        return userBasicData;
    }
}
