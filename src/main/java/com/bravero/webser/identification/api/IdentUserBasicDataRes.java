/*
 * Response built on CommonRes that adds a code string, an existPassword flag and a UserBasicData,
 * all readable through getters only.
 */
package com.bravero.webser.identification.api;

import com.bravero.webser.user.api.UserBasicData;
import com.bravero.webser.commons.api.CommonRes;

public class IdentUserBasicDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String code;

    public String getCode() {
        return code;
    }

    /**
     * Boxed Integer rather than boolean, so it may be null; callers unboxing it must check first.
     */
    private Integer existPassword;

    public Integer getExistPassword() {
        return existPassword;
    }

    private UserBasicData userBasicData;

    public UserBasicData getUserBasicData() {
        return userBasicData;
    }
}
