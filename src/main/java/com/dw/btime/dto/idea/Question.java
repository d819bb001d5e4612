/*
 * Serializable question record. It holds a qid, title, author uid, raw data, a list of ContentData
 * parts, answerNum and a list of AnswerItem in answerList. It also has baby type and birthday,
 * creation time, needAnswer, logTrackInfo and two CommentInfo groups, hotCommentList and
 * commentList. Setters exist only for answerList, answerNum, title, uid and data. QuestionItem,
 * QuestionRes and UserIdeaItemListRes all carry Question instances.
 */
package com.dw.btime.dto.idea;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AnswerItem> answerList;

    public List<AnswerItem> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerItem> answerList) {
        this.answerList = answerList;
    }

    private Long qid;

    public Long getQid() {
        return qid;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Integer here but Long in QuestionData.answerNum, so copying a value between the two types
     * needs an explicit conversion.
     */
    private Integer answerNum;

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private List<ContentData> contentDatas;

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Integer babyType;

    public Integer getBabyType() {
        return babyType;
    }

    private Date babyBirthday;

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    /**
     * The getter returns the stored mutable Date, so changes made to it alter this question's
     * createTime.
     */
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    private Integer needAnswer;

    public Integer getNeedAnswer() {
        return needAnswer;
    }

    private CommentInfo hotCommentList;

    public CommentInfo getHotCommentList() {
        return hotCommentList;
    }

    private CommentInfo commentList;

    public CommentInfo getCommentList() {
        return commentList;
    }
}
