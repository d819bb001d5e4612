/*
 * Holds one exported row of course statistics for a business day: identifying text, view, click
 * and approval counts with their rates, and sale totals. Setters store each value as given and
 * getters return it. Nothing is computed here, so the rates agree with the counts only if whoever
 * fills the row derived them from the same numbers.
 */
package com.bravero.webser.parenting.opt;

/**
 * Unlike CourseSaleData, it is not Serializable. Its sale figures are Strings, so numeric sale
 * values have to be turned into text before they are set.
 */
public class ParentingCourseSpanStatisExportOpt {
    //bizDay:2017-02-02
    private String bizDay;
    //courseId:456
    private Long courseId;
    //name:课程名称
    private String name;
    //speaker:主讲人
    private String speaker;
    //status:课程状态
    private String status;
    //viewUserNum:浏览人数
    private Long viewUserNum;
    //clickUserNum:点击量
    private Long clickUserNum;
    //clickRate:点击率(课程点击率：（点击量/浏览量)*100%)
    private Double clickRate;
    //approveUserNum:采纳人数
    private Long approveUserNum;
    //approveRate:采纳率（今日采纳量/点击量）
    private Double approveRate;

    //课程累计销售量
    private String totalSaleCount;
    //课程销售总额
    private String totalSaleAmount;
    //昨日销售量
    private String yestSaleCount;
    //昨日销售额
    private String yestSaleAmount;

    /**
     * bizDay is plain text, so it keeps whatever format the caller sets. Nothing parses or checks
     * it.
     */
    public String getBizDay() {
        return bizDay;
    }

    public void setBizDay(String bizDay) {
        this.bizDay = bizDay;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getViewUserNum() {
        return viewUserNum;
    }

    public void setViewUserNum(Long viewUserNum) {
        this.viewUserNum = viewUserNum;
    }

    public Long getClickUserNum() {
        return clickUserNum;
    }

    public void setClickUserNum(Long clickUserNum) {
        this.clickUserNum = clickUserNum;
    }

    /**
     * Rates are stored as Double with no rounding or scaling. A rate set as 30/200 reads back as
     * 0.15, so a percent form has to be applied before setting.
     */
    public Double getClickRate() {
        return clickRate;
    }

    public void setClickRate(Double clickRate) {
        this.clickRate = clickRate;
    }

    public Long getApproveUserNum() {
        return approveUserNum;
    }

    public void setApproveUserNum(Long approveUserNum) {
        this.approveUserNum = approveUserNum;
    }

    public Double getApproveRate() {
        return approveRate;
    }

    public void setApproveRate(Double approveRate) {
        this.approveRate = approveRate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sale counts and amounts are Strings, so an unset value reads back as null, and a set value
     * is whatever text the caller chose.
     */
    public String getYestSaleCount() {
        return yestSaleCount;
    }

    public void setYestSaleCount(String yestSaleCount) {
        this.yestSaleCount = yestSaleCount;
    }

    public String getYestSaleAmount() {
        return yestSaleAmount;
    }

    public void setYestSaleAmount(String yestSaleAmount) {
        this.yestSaleAmount = yestSaleAmount;
    }

    public String getTotalSaleCount() {
        return totalSaleCount;
    }

    public void setTotalSaleCount(String totalSaleCount) {
        this.totalSaleCount = totalSaleCount;
    }

    public String getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(String totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }
}
