/*
 * Holds one exported row of daily-news article statistics for a span: article identity and display
 * text, targeting values as text, one period's view and click counts with rate strings, and rate
 * averages. Setters store each value and getters return it unchanged, with nothing computed or
 * validated. Unlike ParentingDailyNewsDayStatisExportOpt, it has a single set of counts rather
 * than a Month and Week pair.
 */
package com.bravero.webser.parenting.opt;

import java.util.Date;

/**
 * Not Serializable; it is a plain holder filled through its setters.
 */
public class ParentingDailyNewsSpanStatisExportOpt {
	//bizDay:2017-02-02
    private Date bizDay;
	//dnId:文章编号
    private Long dnId;
	//status:文章状态
    private String status;
	//title:文章名称
    private String title;
	//cover
    private String cover;
	//associationTitle
    private String associationTitle;
	//associationUrl
    private String associationUrl;
	//time:发布时间
    private String time;
	//priority:首页排序
    private Integer priority;
	//age:年龄维度
    private String age;
	//gender:性别维度
    private String gender;
	//relation：关系维度
    private String relation;
	//season:季节维度
    private String season;
	//areaTitle:节气维度
    private String areaTitle;

	/**
	 * Three more String values, stored the same plain way as the fields above. Their accessors are
	 * at the end of the class.
	 */
	private String logic;
	private String milestone;
	private String festival;
	//viewUserNum：30日浏览人数
    private Long viewUserNum;
	//clickUserNum：30日点击量
    private Long clickUserNum;
	//clickRate：30日点击率
    private String clickRate;
	//disapproveRate:30日采纳率
    private String disapproveRate;

    //clickRateAvg:日点击率均值
    private String clickRateAvg;
    //disapproveRateAvg:日采纳率均值
    private String disapproveRateAvg;

    /**
     * bizDay is a Date here, whereas the other export rows hold their day as a String. Any text
     * form such as 2017-02-02 must therefore be produced outside this class.
     */
    public Date getBizDay() {
        return bizDay;
    }

    /**
     * The setter keeps the caller's Date instance, so changing that Date after setting also
     * changes this row's bizDay.
     */
    public void setBizDay(Date bizDay) {
        this.bizDay = bizDay;
    }

    public Long getDnId() {
        return dnId;
    }

    public void setDnId(Long dnId) {
        this.dnId = dnId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAssociationTitle() {
        return associationTitle;
    }

    public void setAssociationTitle(String associationTitle) {
        this.associationTitle = associationTitle;
    }

    public String getAssociationUrl() {
        return associationUrl;
    }

    public void setAssociationUrl(String associationUrl) {
        this.associationUrl = associationUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    /**
     * Counts are boxed Long and may be null. The rates beside them are Strings, so nothing here
     * checks that a rate matches clickUserNum over viewUserNum.
     */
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

    public String getClickRate() {
        return clickRate;
    }

    public void setClickRate(String clickRate) {
        this.clickRate = clickRate;
    }

    public String getDisapproveRate() {
        return disapproveRate;
    }

    public void setDisapproveRate(String disapproveRate) {
        this.disapproveRate = disapproveRate;
    }

    /**
     * The Avg rates are stored separately and are not derived from clickRate or disapproveRate.
     */
    public String getClickRateAvg() {
        return clickRateAvg;
    }

    public void setClickRateAvg(String clickRateAvg) {
        this.clickRateAvg = clickRateAvg;
    }

    public String getDisapproveRateAvg() {
        return disapproveRateAvg;
    }

    public void setDisapproveRateAvg(String disapproveRateAvg) {
        this.disapproveRateAvg = disapproveRateAvg;
    }

	/**
	 * The accessors for logic, milestone and festival follow the same store-and-return pattern as
	 * the others.
	 */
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

	public String getFestival() {
		return festival;
	}

	public void setFestival(String festival) {
		this.festival = festival;
	}
}
