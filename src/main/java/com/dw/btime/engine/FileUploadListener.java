/*
 * Callbacks an upload reports through: progress per item or per activity, and completion with or
 * without the server file response and path.
 */
package com.dw.btime.engine;

import com.dw.btime.dto.file.FileDataRes;

public interface FileUploadListener {
	public void onFileUploadDone(LocalFileData localFile, int progress);
	public void onFileUploadDone(LocalFileData localFile, FileDataRes fileRes, String filePath);
	public void onNewProgress(LocalFileData localFile, int progress, long id);
	public void onNewActProgress(LocalFileData localFile, int progress, long actId);
}
