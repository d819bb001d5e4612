/*
 * Plain holder for one exported quiz row: an Integer quizId and otherwise text fields for
 * milestone title, age, quiz content, option, gender, relation, season, area title, logic, push
 * text, time and milestone. Each field has a getter and setter that store and return the value
 * unchanged, with no validation. Unlike the basic export row it does not implement Serializable.
 */
package com.bravero.webser.parentassist.opt;

public class AssistantEvaluationQuizExportOpt {
    private Integer quizId;
    private String msTitle;
    /**
     * Age is kept as text, so this class enforces no numeric range or unit on it.
     */
    private String age;
    private String quizContent;
    /**
     * One String rather than a list, unlike the expression and condition lists on
     * AssistantEvaluationQuizOpt.
     */
    private String option;
    private String gender;
    private String relation;
    private String season;
    private String areaTitle;
    private String logic;
    private String pushQuizContent;//推送文案
    /**
     * Stored as text rather than a date type, so no parsing or format check happens on set.
     */
    private String time;//评测时间
    /**
     * Independent of msTitle: setting one never changes the other.
     */
    private String milestone;//里程碑


    public Integer getQuizId() {
        return quizId;
    }

    public void setQuizId(Integer quizId) {
        this.quizId = quizId;
    }

    public String getMsTitle() {
        return msTitle;
    }

    public void setMsTitle(String msTitle) {
        this.msTitle = msTitle;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPushQuizContent() {
        return pushQuizContent;
    }

    public void setPushQuizContent(String pushQuizContent) {
        this.pushQuizContent = pushQuizContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQuizContent() {
        return quizContent;
    }

    public void setQuizContent(String quizContent) {
        this.quizContent = quizContent;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getAreaTitle() {
        return areaTitle;
    }

    public void setAreaTitle(String areaTitle) {
        this.areaTitle = areaTitle;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getMilestone() {
        return milestone;
    }

    public void setMilestone(String milestone) {
        this.milestone = milestone;
    }
}
