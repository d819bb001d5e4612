/*
 * Serializable context for a reply to another reply, holding the Post, the Comment, the new reply
 * and the replyTo reply.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.Reply;
import java.io.Serializable;

public class MsgCommunityReply2Reply implements Serializable {

    private static final long serialVersionUID = 1L;

    private Post post;

    public Post getPost() {
        return post;
    }

    private Reply reply;

    public Reply getReply() {
        return reply;
    }

    /**
     * replyTo has the same Reply type as reply, so only the field names tell them apart. Swapping
     * the two would not be caught by the compiler.
     */
    private Reply replyTo;

    public Reply getReplyTo() {
        return replyTo;
    }

    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
