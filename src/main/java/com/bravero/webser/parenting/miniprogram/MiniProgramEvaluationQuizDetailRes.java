/*
 * Gathers into one CommonRes response a baby's name and birthday, a day count, milestone
 * percentages and detail, a list of evaluation quizzes, a URL, and a list of baby entries with a
 * status. It computes nothing: each value comes from the caller through a setter and is returned
 * as is. Most fields are private, but babyDataList and babyListStatus have package access. Code in
 * the same package can therefore read or replace those two without going through the accessors.
 */
package com.bravero.webser.parenting.miniprogram;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.parentassist.api.AssistantEvaluationBabyData;
import com.bravero.webser.parentassist.api.AssistantEvaluationQuiz;
import com.bravero.webser.parentassist.api.AssistantMilestoneDetail;
import com.bravero.webser.parentassist.api.AssistantMilestonePercent;

import java.util.Date;
import java.util.List;

public class MiniProgramEvaluationQuizDetailRes extends CommonRes {

    private Integer day;

    private String babyName;

    /**
     * java.util.Date is mutable and is stored by reference, so changing the Date object after
     * setBirthday also changes what getBirthday returns.
     */
    private Date birthday;

    private List<AssistantMilestonePercent> percentList;

    /**
     * start, startId, listId and count are independent boxed values; nothing here derives one from
     * another or from the length of list.
     */
    private Integer start;

    private Long startId;

    private Long listId;

    private Integer count;

    /**
     * Boxed Boolean, so besides true and false it can be null when never set; unboxing it into a
     * primitive boolean would then throw NullPointerException.
     */
    private Boolean done;

    /**
     * Set on its own; nothing here recomputes it from the quizzes held in list.
     */
    private Integer answerCount;

    private AssistantMilestoneDetail milestoneDetail;

    private List<AssistantEvaluationQuiz> list;

    private String url;

    /**
     * Boxed Integer, so a reader can tell null (never set) apart from 0.
     */
    private Integer young;

    List<AssistantEvaluationBabyData> babyDataList;

    Integer babyListStatus;

    public Integer getYoung() {
        return young;
    }

    public void setYoung(Integer young) {
        this.young = young;
    }

    public List<AssistantEvaluationQuiz> getList() {
        return list;
    }

    public void setList(List<AssistantEvaluationQuiz> list) {
        this.list = list;
    }

    public AssistantMilestoneDetail getMilestoneDetail() {
        return milestoneDetail;
    }

    public void setMilestoneDetail(AssistantMilestoneDetail milestoneDetail) {
        this.milestoneDetail = milestoneDetail;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public List<AssistantMilestonePercent> getPercentList() {
        return percentList;
    }

    public void setPercentList(List<AssistantMilestonePercent> percentList) {
        this.percentList = percentList;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Boolean getDone() {
        return done;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<AssistantEvaluationBabyData> getBabyDataList() {
        return babyDataList;
    }

    public void setBabyDataList(List<AssistantEvaluationBabyData> babyDataList) {
        this.babyDataList = babyDataList;
    }

    public Integer getBabyListStatus() {
        return babyListStatus;
    }

    public void setBabyListStatus(Integer babyListStatus) {
        this.babyListStatus = babyListStatus;
    }

}
