/*
 * Response for the evaluation quiz detail request, built on the common response. It carries paging
 * fields, the quiz list, a nested milestone detail, the baby's name and birthday, a list of
 * milestone percentages, a URL and answer progress. The baby list is held in babyDataList, which
 * pairs each baby with a URL, alongside babyListStatus. Every scalar field is boxed, so a field
 * that was never set reads as null rather than zero or false.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.parentassist.api.AssistantMilestonePercent;
import com.bravero.webser.commons.api.CommonRes;

import java.util.Date;
import java.util.List;

public class AssistantEvaluationQuizDetailRes extends CommonRes {

    /**
     * The count, start, startId and listId paging fields have the same names and types as those in
     * the milestone detail response.
     */
    private Integer count;
    private Integer start;
    private Long startId;
    private Long listId;
    private List<AssistantEvaluationQuiz> list;
    private AssistantMilestoneDetail milestoneDetail;
    /**
     * Boolean has three states here: true, false, or null when it was never set. Unboxing it into
     * a boolean while it is null throws NullPointerException.
     */
    private Boolean done;
    private Integer day;
    private String babyName;
    /**
     * java.util.Date is mutable, and the getter returns this same instance, so a caller that
     * changes the returned date changes this response as well.
     */
    private Date birthday;
    private List<AssistantMilestonePercent> percentList;
    private String url;
    private Integer young;
    private Integer answerCount;
    /**
     * babyDataList and babyListStatus have package access rather than private access. Classes in
     * this package can therefore read or assign them directly without going through the accessors
     * below.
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
