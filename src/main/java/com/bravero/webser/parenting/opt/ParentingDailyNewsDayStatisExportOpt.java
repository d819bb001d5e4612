/*
 * Holds one exported row of daily-news article statistics for a single day. It covers article
 * identity and display data, targeting values as text, view and click figures for two periods, and
 * rate averages. Counts are boxed Long while every rate is a String, so rates arrive already
 * formatted and are never computed or parsed here. Setters store and getters return each value
 * unchanged, and any field left unset reads back as null.
 */
package com.bravero.webser.parenting.opt;

/**
 * Not Serializable, and it has no behaviour beyond its accessors, so its fields can be filled in
 * any order.
 */
public class ParentingDailyNewsDayStatisExportOpt {
	//day:2017-02-02
    private String day;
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
	 * Three more String values, stored the same plain way as the fields above. Their accessors sit
	 * at the end of the class.
	 */
	private String logic;
	private String milestone;
	private String festival;
	//viewUserNumMonth：30日浏览人数
    private Long viewUserNumMonth;
	//clickUserNumMonth：30日点击量
    private Long clickUserNumMonth;
	//clickRateMonth：30日点击率
    private String clickRateMonth;
	//disapproveRateMonth:30日采纳率
    private String disapproveRateMonth;
	//viewUserNumWeek：15日浏览人数
    private Long viewUserNumWeek;
	//clickUserNumWeek：15日点击量
    private Long clickUserNumWeek;
	//clickRateWeek:15日点击率
    private String clickRateWeek;
	//disapproveRateWeek:15日采纳率
    private String disapproveRateWeek;

    //clickRateAvg:七日点击率均值
    private String clickRateAvg;
    //disapproveRateAvg:七日采纳率均值
    private String disapproveRateAvg;

    /**
     * day is text rather than a Date, so it is written out exactly as set, with no parsing or
     * format check.
     */
    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * dnId is a boxed Long. A row built without an id returns null here, and auto-unboxing that
     * null throws NullPointerException.
     */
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

    /**
     * cover is a single String here, while ParentingDailyNewsOpt holds cover as a list of
     * FileData. Building a row from that object means turning the list into one text value.
     */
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

    /**
     * priority stays an Integer while the fields around it are text, so it keeps its numeric value
     * in the row, and it may be null.
     */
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
     * The Month and Week counts are two independent sets. Nothing here checks that one period's
     * numbers relate to the other's.
     */
    public Long getViewUserNumMonth() {
        return viewUserNumMonth;
    }

    public void setViewUserNumMonth(Long viewUserNumMonth) {
        this.viewUserNumMonth = viewUserNumMonth;
    }

    public Long getClickUserNumMonth() {
        return clickUserNumMonth;
    }

    public void setClickUserNumMonth(Long clickUserNumMonth) {
        this.clickUserNumMonth = clickUserNumMonth;
    }

    /**
     * Rates are Strings, so text such as 12.50% comes back exactly as set and cannot be compared
     * as a number without parsing.
     */
    public String getClickRateMonth() {
        return clickRateMonth;
    }

    public void setClickRateMonth(String clickRateMonth) {
        this.clickRateMonth = clickRateMonth;
    }

    public String getDisapproveRateMonth() {
        return disapproveRateMonth;
    }

    public void setDisapproveRateMonth(String disapproveRateMonth) {
        this.disapproveRateMonth = disapproveRateMonth;
    }

    public Long getViewUserNumWeek() {
        return viewUserNumWeek;
    }

    public void setViewUserNumWeek(Long viewUserNumWeek) {
        this.viewUserNumWeek = viewUserNumWeek;
    }

    public Long getClickUserNumWeek() {
        return clickUserNumWeek;
    }

    public void setClickUserNumWeek(Long clickUserNumWeek) {
        this.clickUserNumWeek = clickUserNumWeek;
    }

    public String getClickRateWeek() {
        return clickRateWeek;
    }

    public void setClickRateWeek(String clickRateWeek) {
        this.clickRateWeek = clickRateWeek;
    }

    public String getDisapproveRateWeek() {
        return disapproveRateWeek;
    }

    public void setDisapproveRateWeek(String disapproveRateWeek) {
        this.disapproveRateWeek = disapproveRateWeek;
    }

    /**
     * The Avg rates are stored on their own and are not computed from the Month or Week rates
     * above.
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
	 * the rest.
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
