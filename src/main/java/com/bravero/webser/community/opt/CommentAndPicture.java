/*
 * Pairs a comment string with one FileData object; both are plain references, may be null, and are
 * never checked or copied.
 */
package com.bravero.webser.community.opt;

import com.dw.btime.dto.file.FileData;

public class CommentAndPicture {

	private String comment;
	private FileData fileData;
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public FileData getFileData() {
		return fileData;
	}
	public void setFileData(FileData fileData) {
		this.fileData = fileData;
	}
}
