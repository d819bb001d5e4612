/*
 * Serializable context for a reply to an idea comment, holding a Question, Answer, Comment and
 * Reply from dto.idea. MsgIdeaReply2Reply adds a replyTo reply to the same set.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.idea.Reply;
import java.io.Serializable;

public class MsgIdeaReply2Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Question question;

    public Question getQuestion() {
        return question;
    }

    private Answer answer;

    public Answer getAnswer() {
        return answer;
    }

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    private Reply reply;

    public Reply getReply() {
        return reply;
    }
}
