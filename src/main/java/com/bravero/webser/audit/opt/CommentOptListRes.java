/*
 * Response that adds a list of CommentOpt items and a Long commentCount to the CommonRes base
 * fields.
 */
package com.bravero.webser.audit.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

@SuppressWarnings("serial")
public class CommentOptListRes extends CommonRes {
    private List<CommentOpt> commentOptList;
    /**
     * Set independently of commentOptList, so nothing here keeps it equal to the list's size, and
     * it stays null until set.
     */
    private Long commentCount;

    public List<CommentOpt> getCommentOptList() {
        return commentOptList;
    }

    public void setCommentOptList(List<CommentOpt> commentOptList) {
        this.commentOptList = commentOptList;
    }

    public Long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }


}
