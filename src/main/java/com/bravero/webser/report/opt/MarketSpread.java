/*
 * Serializable row of market spread figures: a timestamp, the counts num and activenum,
 * activeratio, and the os, urlfrom and channel dimensions. It has plain accessors only.
 */
package com.bravero.webser.report.opt;

import java.io.Serializable;
import java.util.Date;

public class MarketSpread implements Serializable {
	private Date dateTime;
	/**
	 * The numbers are primitives, so a row that was never filled reads as 0 rather than null and
	 * cannot be told apart from a real zero. Nothing here computes activeratio from activenum and
	 * num; it holds whatever value was set.
	 */
	private float activeratio;
	private long num;
	private long activenum;
	private String os;
	private String urlfrom;
	private int channel;
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public String getUrlfrom() {
		return urlfrom;
	}
	public void setUrlfrom(String urlfrom) {
		this.urlfrom = urlfrom;
	}
	public float getActiveratio() {
		return activeratio;
	}
	public void setActiveratio(float activeratio) {
		this.activeratio = activeratio;
	}
	public long getNum() {
		return num;
	}
	public void setNum(long num) {
		this.num = num;
	}
	public long getActivenum() {
		return activenum;
	}
	public void setActivenum(long activenum) {
		this.activenum = activenum;
	}
	public Date getDateTime() {
		return dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}

	
}
