/*
 * Response that wraps one BabyInvitation on top of the CommonRes base.
 */
package com.bravero.webser.baby.api;

import com.dw.btime.dto.baby.BabyInvitation;
import com.bravero.webser.commons.api.CommonRes;

public class BabyInvitationRes extends CommonRes {

    /**
     * Package-private, so classes in the same package can reach it directly as well as through the
     * getter and setter.
     */
    BabyInvitation invitation;

    public BabyInvitation getInvitation() {
        return invitation;
    }

    public void setInvitation(BabyInvitation invitation) {
        this.invitation = invitation;
    }


}
