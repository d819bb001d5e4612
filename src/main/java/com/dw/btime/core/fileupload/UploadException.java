/*
 * Checked upload error with a numeric errorCode; the message-only constructor leaves the code at
 * 0, as in the task's pause and afterBlocksUploaded failures.
 */
package com.dw.btime.core.fileupload;

public class UploadException extends Exception {

    private int errorCode=0;

    public UploadException(int code){
        errorCode=code;
    }

    public UploadException(int code,String msg){
        super(msg);
        errorCode=code;
    }

    public UploadException(int code, Throwable cause) {
        super(cause);
        errorCode=code;
    }

    public UploadException(String detailMessage) {
        super(detailMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
