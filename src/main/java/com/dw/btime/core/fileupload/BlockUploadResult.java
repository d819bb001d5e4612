/*
 * Holds one block's success flag and its upload response; the task collects these and hands them
 * to afterBlocksUploaded.
 */
package com.dw.btime.core.fileupload;

public class BlockUploadResult {

    private boolean ok;

    private Object uploadRes;

    public BlockUploadResult(boolean ok, Object uploadRes) {
        this.ok = ok;
        this.uploadRes = uploadRes;
    }

    public boolean isOk() {
        return ok;
    }

    public Object getUploadRes() {
        return uploadRes;
    }
}
