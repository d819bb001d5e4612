/*
 * Response extending CommonRes with one Comment, a postUid, a startId and a list of User entries,
 * all read-only and null until assigned.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class CommentRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    private Long postUid;

    public Long getPostUid() {
        return postUid;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }
}
