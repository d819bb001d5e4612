/*
 * A page of comments: the Comment list, a title, a startId and a list of User entries; the getters
 * return the stored references, and the lists may be null.
 */
package com.dw.btime.dto.community;

import java.util.List;
import java.io.Serializable;

public class CommentList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Comment> commentList;

    public List<Comment> getCommentList() {
        return commentList;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private List<User> userInfos;

    public List<User> getUserInfos() {
        return userInfos;
    }
}
