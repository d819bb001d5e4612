/*
 * States a task's uploadStatus moves through: WAIT, then UPLOADING, then SUCCESS, FAIL or CANCEL.
 */
package com.dw.btime.core.fileupload;

public enum UploadStatus {

    WAIT, UPLOADING, SUCCESS, FAIL, CANCEL
}
