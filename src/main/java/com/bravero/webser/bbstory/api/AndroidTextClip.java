/*
 * Groups a list of AndroidText entries with a file start index, a file count and a type; it has
 * the same shape as TextClip but holds AndroidText rather than Text.
 */
package com.bravero.webser.bbstory.api;

import java.io.Serializable;
import java.util.List;

public class AndroidTextClip implements Serializable {
	/**
	 * Stored and returned as the same list reference, not copied.
	 */
	private List<AndroidText> textList;
	private Integer fileStartIndex; //文件start index （0 或者１）
	private Integer fileLength; //文件数量
	private Integer type;
	public List<AndroidText> getTextList() {
		return textList;
	}
	public void setTextList(List<AndroidText> textList) {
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
