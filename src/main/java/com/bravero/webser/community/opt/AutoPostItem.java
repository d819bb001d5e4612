/*
 * Holds a subject string, an int count and a list of FileData objects. It has the same shape as
 * AutoPostItemOpt, except that here the list holds FileData rather than Long ids.
 */
package com.bravero.webser.community.opt;

import com.dw.btime.dto.file.FileData;

import java.util.List;

public class AutoPostItem {
	private String subject;
	/**
	 * A primitive int, so it reads 0 when never set rather than null.
	 */
	private int thumbUpNum;
	private List<FileData> fidList;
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
	public List<FileData> getFidList() {
		return fidList;
	}
	public void setFidList(List<FileData> fidList) {
		this.fidList = fidList;
	}
	
}
