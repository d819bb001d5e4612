/*
 * Holds one per-channel row pairing a starting time and count with a later visit time and count, a
 * date difference and a rate, as a serializable bean. The time fields and rate are plain strings,
 * stored as given and never parsed or computed.
 */
package com.bravero.webser.system.bean;

import java.io.Serializable;

public class UserReturnRateEntity implements Serializable {


	private Integer channel;

	private String channelName;

	private String devTime;

	private Integer devCount;

	public Integer getChannel() {
		return channel;
	}

	public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	private String visitTime;

	private Integer visitCount;

	private Integer dateDiff;

	private String rate;

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public Integer getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(Integer visitCount) {
		this.visitCount = visitCount;
	}

	public Integer getDateDiff() {
		return dateDiff;
	}

	public void setDateDiff(Integer dateDiff) {
		this.dateDiff = dateDiff;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * Declaring this constructor removes Java's implicit no-argument one, so every instance needs
	 * all eight values, any of which may be null. devCount, visitCount and dateDiff share a type,
	 * so swapping two of them still compiles.
	 */
	public UserReturnRateEntity(Integer channel, String channelName,
			String devTime, Integer devCount, String visitTime,
			Integer visitCount, Integer dateDiff, String rate) {
		super();
		this.channel = channel;
		this.channelName = channelName;
		this.devTime = devTime;
		this.devCount = devCount;
		this.visitTime = visitTime;
		this.visitCount = visitCount;
		this.dateDiff = dateDiff;
		this.rate = rate;
	}

	public void setDevCount(Integer devCount) {
		this.devCount = devCount;
	}

	public Integer getDevCount() {
		return devCount;
	}

	public void setDevTime(String devTime) {
		this.devTime = devTime;
	}

	public String getDevTime() {
		return devTime;
	}
}
