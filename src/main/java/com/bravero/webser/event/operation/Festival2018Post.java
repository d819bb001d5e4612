/*
 * EventPost extended with per-user festival state: draw chances, a relative count, a quiz flag, a
 * follow list, an award count and results, manager flags, a user name, baby data and guardian or
 * relationship titles. init copies the six base fields from a plain EventPost, and every other
 * field is set on its own. None of these fields is derived from another here.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.baby.api.BabyData;

import java.util.List;

public class Festival2018Post extends EventPost {
	
	private Integer leftDrawChance;
	
	/**
	 * relativeNum is stored separately from follows, and nothing keeps it equal to the size of
	 * that list.
	 */
	private Integer relativeNum;
	
	/**
	 * The getter and setter use the same spelling, so a mapped property appears as hasSubimitQuiz.
	 */
	private Boolean hasSubimitQuiz;
	
	private List<Festival2018Follow> follows;
	
	/**
	 * awardsNum is independent of awardResultInfos, so the count matches the list only if the
	 * caller sets both together.
	 */
	private Integer awardsNum;
	
	private List<AwardResultInfo> awardResultInfos;
	
	private Boolean hasInviteManager;
	
	private Boolean hasManager;
	
	private String userName;
	
	private Boolean babyRelative;
	
	private BabyData babyData;
	
	/**
	 * guardian and guardianRelationShipTitle are plain fields that are set separately, and no link
	 * between the flag and the title is enforced.
	 */
	private Boolean guardian;
	
	private String guardianRelationShipTitle;
	
	private String relationShipTitle;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getBabyRelative() {
		return babyRelative;
	}

	public void setBabyRelative(Boolean babyRelative) {
		this.babyRelative = babyRelative;
	}

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public Boolean getGuardian() {
		return guardian;
	}

	public void setGuardian(Boolean guardian) {
		this.guardian = guardian;
	}

	public String getGuardianRelationShipTitle() {
		return guardianRelationShipTitle;
	}

	public void setGuardianRelationShipTitle(String guardianRelationShipTitle) {
		this.guardianRelationShipTitle = guardianRelationShipTitle;
	}

	public String getRelationShipTitle() {
		return relationShipTitle;
	}

	public void setRelationShipTitle(String relationShipTitle) {
		this.relationShipTitle = relationShipTitle;
	}

	public Integer getLeftDrawChance() {
		return leftDrawChance;
	}

	public void setLeftDrawChance(Integer leftDrawChance) {
		this.leftDrawChance = leftDrawChance;
	}

	public Integer getRelativeNum() {
		return relativeNum;
	}

	public void setRelativeNum(Integer relativeNum) {
		this.relativeNum = relativeNum;
	}

	public Boolean getHasSubimitQuiz() {
		return hasSubimitQuiz;
	}

	public void setHasSubimitQuiz(Boolean hasSubimitQuiz) {
		this.hasSubimitQuiz = hasSubimitQuiz;
	}

	public List<Festival2018Follow> getFollows() {
		return follows;
	}

	public void setFollows(List<Festival2018Follow> follows) {
		this.follows = follows;
	}

	public Integer getAwardsNum() {
		return awardsNum;
	}

	public void setAwardsNum(Integer awardsNum) {
		this.awardsNum = awardsNum;
	}
	
	/**
	 * Overwrites only the base fields. On a reused object, follows, babyData, the award fields and
	 * the rest keep their earlier values.
	 */
	public void init(EventPost post){
		super.init(post.getPid(), post.getUid(), post.getEventCode(), post.getUserType(), post.getBid(),  post.getPostData());
	}

	public List<AwardResultInfo> getAwardResultInfos() {
		return awardResultInfos;
	}

	public void setAwardResultInfos(List<AwardResultInfo> awardResultInfos) {
		this.awardResultInfos = awardResultInfos;
	}

	public Boolean getHasInviteManager() {
		return hasInviteManager;
	}

	public void setHasInviteManager(Boolean hasInviteManager) {
		this.hasInviteManager = hasInviteManager;
	}

	public Boolean getHasManager() {
		return hasManager;
	}

	public void setHasManager(Boolean hasManager) {
		this.hasManager = hasManager;
	}
}
