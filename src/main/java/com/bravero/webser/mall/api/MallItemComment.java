/*
 * Groups comment data for one item: a rate string, a list of MallComment entries, a total count, a
 * good-comment count and a list of UserData. Fields are read and written independently, and
 * nothing here keeps either count in step with the size of the comment list.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.user.api.UserData;
import java.util.List;
import java.io.Serializable;

public class MallItemComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String commentRate;

    public String getCommentRate() {
        return commentRate;
    }

    public void setCommentRate(String commentRate) {
        this.commentRate = commentRate;
    }

    private List<MallComment> comments;

    public List<MallComment> getComments() {
        return comments;
    }

    public void setComments(List<MallComment> comments) {
        this.comments = comments;
    }

    /**
     * Boxed Long while goodCommentCount is an Integer, so both are null until set; unboxing an
     * unset value throws NullPointerException.
     */
    private Long commentCount;

    public Long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    private Integer goodCommentCount;

    public Integer getGoodCommentCount() {
        return goodCommentCount;
    }

    public void setGoodCommentCount(Integer goodCommentCount) {
        this.goodCommentCount = goodCommentCount;
    }

    private List<UserData> userList;

    public List<UserData> getUserList() {
        return userList;
    }
}
