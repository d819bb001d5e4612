/*
 * CommonRes response adding one Comment, which getComment returns as stored, possibly null.
 */
package com.dw.btime.dto.idea;

import com.bravero.webser.commons.api.CommonRes;

public class CommentRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

}
