/*
 * Response carrying one UserData beside the CommonRes fields; it is read through a getter only and
 * may be null.
 */
package com.dw.btime.dto.user;

import com.bravero.webser.user.api.UserData;
import com.bravero.webser.commons.api.CommonRes;

public class UserProfileRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private UserData userData;

    public UserData getUserData() {
        return userData;
    }
}
