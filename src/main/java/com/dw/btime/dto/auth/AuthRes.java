/*
 * Response that adds a token string, a UserData object and two Integer values, regUI and
 * privacyPolicySwitch, to CommonRes. All of them can be null, so unbox the Integer values only
 * after a null check.
 */
package com.dw.btime.dto.auth;

import com.bravero.webser.user.api.UserData;
import com.bravero.webser.commons.api.CommonRes;

public class AuthRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String token;

    public String getToken() {
        return token;
    }

    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    private Integer regUI;

    public Integer getRegUI() {
        return regUI;
    }

    private Integer privacyPolicySwitch;

    public Integer getPrivacyPolicySwitch() {
        return privacyPolicySwitch;
    }
}
