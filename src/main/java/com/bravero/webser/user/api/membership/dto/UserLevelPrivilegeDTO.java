/*
 * Adds one user's basic data to the level and privilege lists inherited from
 * UserLevelPrivilegeBasicDTO, so a single object carries the lists together with the user they are
 * returned for.
 */
package com.bravero.webser.user.api.membership.dto;

import com.bravero.webser.user.api.UserBasicData;

public class UserLevelPrivilegeDTO extends UserLevelPrivilegeBasicDTO {

    private static final long serialVersionUID = 9004754771235094240L;
    
    /**
     * 用户基本信息
     */
    private UserBasicData userBasicData;

    /**
     * @return the userBasicData
     */
    public UserBasicData getUserBasicData() {
        return userBasicData;
    }

    /**
     * @param userBasicData the userBasicData to set
     */
    public void setUserBasicData(UserBasicData userBasicData) {
        this.userBasicData = userBasicData;
    }
}
