/*
 * Extends CommonRes with one read-only list of litclass Comment objects. The list is returned as
 * stored and is null when never filled.
 */
package com.dw.btime.dto.litclass;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class CommentListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
