/*
 * Response for a quiz detail request. It extends CommonRes, so it inherits whatever fields
 * CommonRes defines. It adds several scalar fields (startId, start, day, count, answerCount, done
 * and others), baby details, a quiz list, a milestone detail, a percent list and a baby data list.
 * Fields are only assigned and returned, never checked against one another, so keeping them
 * consistent is up to whoever fills the response.
 */
package com.bravero.webser.parentassist.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.Date;
import java.util.List;

public class AssistantEvaluationQuizDetailRes extends CommonRes {

    /**
     * startId and listId are Long, while start and count are Integer. The same four names and
     * types appear in AssistantMilestoneDetailRes.
     */
    private Long startId;
    private Integer start;
    private Integer day;
    private String babyName;
    /**
     * java.util.Date is mutable and is stored without a copy, so changing the caller's Date also
     * changes this response.
     */
    private Date birthday;
    private Integer young;
    private Long listId;
    private Integer count;
    /**
     * count and answerCount are separate values; nothing ties either one to the size of list.
     */
    private Integer answerCount;
    private Boolean done;
    private String url;

    private List<AssistantEvaluationQuiz> list;
    private AssistantMilestoneDetail milestoneDetail;

    /**
     * percentList is separate from the percent held inside each quiz in list; filling one does not
     * fill the other.
     */
    private List<AssistantMilestonePercent> percentList;
    /**
     * babyDataList and babyListStatus have no access modifier, so code in the same package can
     * read and write them directly as well as through the accessors below.
     */
    List<AssistantEvaluationBabyData> babyDataList;

    Integer babyListStatus;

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

    public Integer getYoung() {
        return young;
    }

    public void setYoung(Integer young) {
        this.young = young;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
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
