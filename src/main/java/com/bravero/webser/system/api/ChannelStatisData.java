/*
 * Serializable bean for one channel's figures on a recordDate: counts of devices, registrations,
 * babies, relatives and paid devices, Float cost and discount figures, and three Float ratio
 * fields. The object only stores values; none of the Float figures is computed from the counts
 * here, so they stay consistent only if the filler sets them together. All fields are nullable
 * wrappers.
 */
package com.bravero.webser.system.api;

import java.io.Serializable;
import java.util.Date;

public class ChannelStatisData implements Serializable {

	private Integer id;

	/**
	 * The Date is stored by reference, and the getter hands back the same mutable instance.
	 */
	private Date recordDate;

	private Integer channel;

	/**
	 * The accessors keep this spelling, so the bean property is chanelName rather than
	 * channelName, and any name-based mapping must match it.
	 */
	private String chanelName;

	private Integer devCount;

	private Integer regCount;

	private Integer babyCount;

	private Integer paidDevice;

	/**
	 * cost, discount, orgCpa, cpa and cpb are Float wrappers, so each can be null and holds only
	 * single-precision values.
	 */
	private Float cost;

	private Integer relativeCount;

	private Float discount;

	private Float orgCpa;

	private Float cpa;

	private Float cpb;

	/**
	 * The three Div fields are stored as given. For example, setting regCount or devCount
	 * afterwards leaves userCountDivDevice unchanged, so update them together.
	 */
	private Float userCountDivDevice;

	private Float babyCountDivDevice;

	private Float babyCountDivUser;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public Integer getChannel() {
		return channel;
	}

	public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public void setChanelName(String chanelName) {
		this.chanelName = chanelName;
	}

	public String getChanelName() {
		return this.chanelName;
	}

	public void setDevCount(Integer devCount) {
		this.devCount = devCount;
	}

	public Integer getDevCount() {
		return this.devCount;
	}

	public void setRegCount(Integer regCount) {
		this.regCount = regCount;
	}

	public Integer getRegCount() {
		return this.regCount;
	}

	public void setBabyCount(Integer babyCount) {
		this.babyCount = babyCount;
	}

	public Integer getBabyCount() {
		return this.babyCount;
	}

	public void setPaidDevice(Integer paidDevice) {
		this.paidDevice = paidDevice;
	}

	public Integer getPaidDevice() {
		return this.paidDevice;
	}

	public void setCost(Float cost) {
		this.cost = cost;
	}

	public Float getCost() {
		return this.cost;
	}

	public void setRelativeCount(Integer relativeCount) {
		this.relativeCount = relativeCount;
	}

	public Integer getRelativeCount() {
		return this.relativeCount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	public Float getDiscount() {
		return this.discount;
	}

	public void setOrgCpa(Float orgCpa) {
		this.orgCpa = orgCpa;
	}

	public Float getOrgCpa() {
		return this.orgCpa;
	}

	public void setCpa(Float cpa) {
		this.cpa = cpa;
	}

	public Float getCpa() {
		return this.cpa;
	}

	public void setCpb(Float cpb) {
		this.cpb = cpb;
	}

	public Float getCpb() {
		return this.cpb;
	}

	public void setUserCountDivDevice(Float userCountDivDevice) {
		this.userCountDivDevice = userCountDivDevice;
	}

	public Float getUserCountDivDevice() {
		return this.userCountDivDevice;
	}

	public void setBabyCountDivDevice(Float babyCountDivDevice) {
		this.babyCountDivDevice = babyCountDivDevice;
	}

	public Float getBabyCountDivDevice() {
		return this.babyCountDivDevice;
	}

	public void setBabyCountDivUser(Float babyCountDivUser) {
		this.babyCountDivUser = babyCountDivUser;
	}

	public Float getBabyCountDivUser() {
		return this.babyCountDivUser;
	}
}
