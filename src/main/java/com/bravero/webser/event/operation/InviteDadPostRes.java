/*
 * Response wrapper carrying one InviteDadPost on top of CommonRes; the field stays null until it
 * is set.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class InviteDadPostRes extends CommonRes {

    private InviteDadPost inviteDadPost;

    public InviteDadPost getInviteDadPost() {
        return inviteDadPost;
    }

    public void setInviteDadPost(InviteDadPost inviteDadPost) {
        this.inviteDadPost = inviteDadPost;
    }
}
