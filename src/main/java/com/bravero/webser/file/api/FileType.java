/*
 * Serializable description of one file kind. An Integer fileType code sits beside two pairs of
 * fields, an extension and a content type for the file, and an extension and a content type for
 * its thumbnail.
 */
package com.bravero.webser.file.api;

import java.io.Serializable;

public class FileType implements Serializable{
	private Integer fileType;
	/**
	 * The pairs for the file and for the thumbnail are independent, so a thumbnail may use a
	 * different extension and content type from the file itself.
	 */
	private String ext;  
	private String thumbExt;  
	private String fileContentType;
	private String thumbContentType;
	
	
	public Integer getFileType() {
		return fileType;
	}
	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public String getThumbExt() {
		return thumbExt;
	}
	public void setThumbExt(String thumbExt) {
		this.thumbExt = thumbExt;
	}
	public String getFileContentType() {
		return fileContentType;
	}
	public void setFileContentType(String fileContentType) {
		this.fileContentType = fileContentType;
	}
	public String getThumbContentType() {
		return thumbContentType;
	}
	public void setThumbContentType(String thumbContentType) {
		this.thumbContentType = thumbContentType;
	}
}
