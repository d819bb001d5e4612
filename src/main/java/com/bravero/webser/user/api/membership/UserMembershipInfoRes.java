/*
 * Response holding one UserMembershipInfo beside the common result fields from CommonRes; info is
 * null until set.
 */
package com.bravero.webser.user.api.membership;

import com.bravero.webser.commons.api.CommonRes;

public class UserMembershipInfoRes extends CommonRes {
    private UserMembershipInfo info;

    public UserMembershipInfo getInfo() {
        return info;
    }

    public void setInfo(UserMembershipInfo info) {
        this.info = info;
    }
}
