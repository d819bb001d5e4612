/*
 * Response wrapper that adds one IntegralTurntablePost to CommonRes; post is null until setPost is
 * called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class IntegralTurntablePostRes  extends CommonRes {
    private IntegralTurntablePost post;

    public IntegralTurntablePost getPost() {
        return post;
    }

    public void setPost(IntegralTurntablePost post) {
        this.post = post;
    }
}
