/*
 * Serializable message for a like on an answer. It holds the id of the like record, the user who
 * liked, the time, and the answer and its question in full. Keeping the question with the answer
 * lets a message be shown without another lookup.
 */
package com.bravero.webser.msg.api;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;

import java.io.Serializable;
import java.util.Date;

/**
 * 问题类消息
 */
public class MsgIdeaLikeAnswer implements Serializable{
	
	/**
	 * This identifies the like record, not the answer. The answer's own id lives inside answer.
	 */
	private Long answerLikeId;
	
	private Long likeUid;

	private Date likeTime;
	
	private Answer answer;

	/**
	 * Set separately from answer. Nothing here checks that the question really is the one the
	 * answer belongs to.
	 */
	private Question question;
	
	public Long getAnswerLikeId() {
		return answerLikeId;
	}
	public void setAnswerLikeId(Long answerLikeId) {
		this.answerLikeId = answerLikeId;
	}
	public Long getLikeUid() {
		return likeUid;
	}
	public void setLikeUid(Long likeUid) {
		this.likeUid = likeUid;
	}
	public Date getLikeTime() {
		return likeTime;
	}
	public void setLikeTime(Date likeTime) {
		this.likeTime = likeTime;
	}
	public Answer getAnswer() {
		return answer;
	}
	public void setAnswer(Answer answer) {
		this.answer = answer;
	}
	public Question getQuestion() {
		return question;
	}
	public void setQuestion(Question question) {
		this.question = question;
	}

    /**
     * babyBirthday and babyType can only be read here. Nothing in this class assigns them, so they
     * are null unless they are filled by deserialization.
     */
    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }
}
