/*
 * Holds a subject, an int count and a list of Long ids. AutoPostItem has the same shape but holds
 * FileData, so converting between them needs a lookup done elsewhere.
 */
package com.bravero.webser.community.opt;

import java.util.List;

public class AutoPostItemOpt {
	private String subject;
	private int thumbUpNum;  //点赞数
	private List<Long> fidList;
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public int getThumbUpNum() {
		return thumbUpNum;
	}
	public void setThumbUpNum(int thumbUpNum) {
		this.thumbUpNum = thumbUpNum;
	}
	public List<Long> getFidList() {
		return fidList;
	}
	public void setFidList(List<Long> fidList) {
		this.fidList = fidList;
	}
	
}
