/*
 * Response body that extends CommonRes with the replies under one comment: the comment id, a start
 * reply id, a total count, the reply list and a list of user records. All five fields are
 * package-private, so code in the same package can read them without the accessors.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.user.api.UserData;

import java.util.List;

public class LibraryReplyListRes extends CommonRes {
    Long commentId;
    Long replyStartId;
    Integer allCount;
    List<LibraryReply> replyList;
    List<UserData> userDataList;

    public List<LibraryReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<LibraryReply> replyList) {
        this.replyList = replyList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public Long getReplyStartId() {
        return replyStartId;
    }

    public void setReplyStartId(Long replyStartId) {
        this.replyStartId = replyStartId;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    /**
     * Stores into userDataList, the field that getUserDataList returns.
     */
    public void setUserList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }
}
