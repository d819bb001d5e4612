/*
 * Groups a list of Text entries with a file start index, a file count and a type; AndroidTextClip
 * mirrors it with AndroidText.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the id is computed from the class structure and changes with
 * its members.
 */
public class TextClip implements Serializable {
	private List<Text> textList;
	private Integer fileStartIndex; //文件start index （0 或者１）
	private Integer fileLength; //文件数量
	private Integer type;
	public List<Text> getTextList() {
		return textList;
	}
	public void setTextList(List<Text> textList) {
		this.textList = textList;
	}
	public Integer getFileStartIndex() {
		return fileStartIndex;
	}
	public void setFileStartIndex(Integer fileStartIndex) {
		this.fileStartIndex = fileStartIndex;
	}
	public Integer getFileLength() {
		return fileLength;
	}
	public void setFileLength(Integer fileLength) {
		this.fileLength = fileLength;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	

}
