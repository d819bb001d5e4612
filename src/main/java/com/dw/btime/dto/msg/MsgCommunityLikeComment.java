/*
 * Serializable record of a like on a community Comment. It holds the Post, the Comment, the id of
 * the liking user (likeUid) and the like time.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import java.util.Date;
import java.io.Serializable;

public class MsgCommunityLikeComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Post post;

    public Post getPost() {
        return post;
    }

    /**
     * Mutable Date returned as the stored instance, so changes to the result change this record.
     */
    private Date likeTime;

    public Date getLikeTime() {
        return likeTime;
    }

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    private Long likeUid;

    public Long getLikeUid() {
        return likeUid;
    }
}
