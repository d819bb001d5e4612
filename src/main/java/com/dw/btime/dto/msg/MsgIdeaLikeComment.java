/*
 * Serializable record of a like on an idea Comment. It holds the Question, Answer and Comment, the
 * likeUid and likeTime, and babyBirthday and babyType values.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Comment;
import com.dw.btime.dto.idea.Question;
import java.util.Date;
import java.io.Serializable;

public class MsgIdeaLikeComment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This class has two Date fields, babyBirthday and likeTime, and both are mutable and returned
     * as the stored instances.
     */
    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    /**
     * A nullable Integer code; this class defines no allowed values for it.
     */
    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Date likeTime;

    public Date getLikeTime() {
        return likeTime;
    }

    private Long likeUid;

    public Long getLikeUid() {
        return likeUid;
    }

    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    private Question question;

    public Question getQuestion() {
        return question;
    }

    private Answer answer;

    public Answer getAnswer() {
        return answer;
    }
}
