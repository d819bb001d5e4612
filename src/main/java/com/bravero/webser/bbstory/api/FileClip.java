/*
 * Serializable record for one file in a story: the file string and its date, plus bid, ftid and
 * firstTimeDes, all nullable and set only through the setters.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Declares no serialVersionUID, so changing its fields changes the computed id.
 */
public class FileClip implements Serializable {
	private String file;
	private Date fileDate;

	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public Date getFileDate() {
		return fileDate;
	}
	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}
	
	private Long bid;
	private Long ftid;
	private String firstTimeDes;
	public Long getBid() {
		return bid;
	}
	public void setBid(Long bid) {
		this.bid = bid;
	}
	public Long getFtid() {
		return ftid;
	}
	public void setFtid(Long ftid) {
		this.ftid = ftid;
	}
	public String getFirstTimeDes() {
		return firstTimeDes;
	}
	public void setFirstTimeDes(String firstTimeDes) {
		this.firstTimeDes = firstTimeDes;
	}

	
}
