/*
 * Carries one row of registration and activity counts, tagged with a registration time and a
 * channel, as a mutable serializable bean. Every field is a boxed type or Date with no
 * initializer, so each getter returns null until its setter has run. A bean filled only in part
 * leaves the rest null. Setters store their arguments without checks, and no count is derived from
 * another.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;
import java.util.Date;

public class RelativeKPIChannelInfo implements Serializable{

	/**
	 * setRegTime keeps the caller's Date object rather than a copy, so changing that object
	 * afterwards also changes what getRegTime returns.
	 */
	private Date regTime;

    public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

	public Date getRegTime() {
		return regTime;
	}

	/**
	 * The channel is kept as a number, and channelName is a separate field. Nothing in this class
	 * fills one from the other.
	 */
	private Integer channel;

    public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public Integer getChannel() {
		return channel;
	}

	/**
	 * Getters of these Integer counts may return null. Summing them with auto-unboxing, as in
	 * getRegUserCount() + getBabyCount(), throws NullPointerException when either was never set.
	 */
	private Integer regUserCount;

    public void setRegUserCount(Integer regUserCount) {
		this.regUserCount = regUserCount;
	}

	public Integer getRegUserCount() {
		return regUserCount;
	}

	private String channelName;

    public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelName() {
		return channelName;
	}

	private Integer userActiveCount;

    public void setUserActiveCount(Integer userActiveCount) {
		this.userActiveCount = userActiveCount;
	}

	public Integer getUserActiveCount() {
		return userActiveCount;
	}

	private Integer babyCreatorCount;

    public void setBabyCreatorCount(Integer babyCreatorCount) {
		this.babyCreatorCount = babyCreatorCount;
	}

	public Integer getBabyCreatorCount() {
		return babyCreatorCount;
	}

	/**
	 * No check ties this to babyCreatorCount or any other count; the bean accepts any value as
	 * set, including a negative one.
	 */
	private Integer babyCreatorActiveCount;

    public void setBabyCreatorActiveCount(Integer babyCreatorActiveCount) {
		this.babyCreatorActiveCount = babyCreatorActiveCount;
	}

	public Integer getBabyCreatorActiveCount() {
		return babyCreatorActiveCount;
	}

	private Integer babyCount;

    public void setBabyCount(Integer babyCount) {
		this.babyCount = babyCount;
	}

	public Integer getBabyCount() {
		return babyCount;
	}

	private Integer relBindCount;

    public void setRelBindCount(Integer relBindCount) {
		this.relBindCount = relBindCount;
	}

	public Integer getRelBindCount() {
		return relBindCount;
	}

	private Integer reltiveCount;

    public void setReltiveCount(Integer reltiveCount) {
		this.reltiveCount = reltiveCount;
	}

	public Integer getReltiveCount() {
		return reltiveCount;
	}

	private Integer relativeActiveCount;

    public void setRelativeActiveCount(Integer relativeActiveCount) {
		this.relativeActiveCount = relativeActiveCount;
	}

	public Integer getRelativeActiveCount() {
		return relativeActiveCount;
	}

	private Integer guarRelativeActiveCount;

    public void setGuarRelativeActiveCount(Integer guarRelativeActiveCount) {
		this.guarRelativeActiveCount = guarRelativeActiveCount;
	}

	public Integer getGuarRelativeActiveCount() {
		return guarRelativeActiveCount;
	}

	private Integer babyActiCount;

    public void setBabyActiCount(Integer babyActiCount) {
		this.babyActiCount = babyActiCount;
	}

	public Integer getBabyActiCount() {
		return babyActiCount;
	}

	private Integer inviteCount;

    public void setInviteCount(Integer inviteCount) {
		this.inviteCount = inviteCount;
	}

	public Integer getInviteCount() {
		return inviteCount;
	}

	private Integer inviteTotalCount;

    public void setInviteTotalCount(Integer inviteTotalCount) {
		this.inviteTotalCount = inviteTotalCount;
	}

	public Integer getInviteTotalCount() {
		return inviteTotalCount;
	}
}
