/*
 * Response wrapper carrying a single Post alongside the fields inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.commons.api.CommonRes;

public class PostRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Post post;

    public Post getPost() {
        return post;
    }
}
