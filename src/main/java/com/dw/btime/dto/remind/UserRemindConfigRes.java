/*
 * Response carrying a Long UID and a UserRemindConfig beside the CommonRes fields; both have
 * getters only and may be null.
 */
package com.dw.btime.dto.remind;

import com.bravero.webser.remind.api.UserRemindConfig;
import com.bravero.webser.commons.api.CommonRes;

public class UserRemindConfigRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long UID;

    public Long getUID() {
        return UID;
    }

    private UserRemindConfig config;

    public UserRemindConfig getConfig() {
        return config;
    }
}
