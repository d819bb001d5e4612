/*
 * Holds the data for one block of an upload task: its place in the task, its size, the source and
 * upload paths, a secret, a file id, and a state. The block's position is kept as an index.
 * Whether it is the final block is kept as an int flag, with boolean helpers that read and write
 * that flag.
 */
package com.dw.btime.core.fileupload.engine;

public class UploadTaskBlock {
    private String srcPath;
    private String uploadFilePath;
    private String secret;
    private long fileId;

    private long taskId;
    private int index;
    private long size;
    /**
     * 是否是最后一个分片
     */
    private int last;

    private int state;

    /**
     * Leaves every number at 0 and every string at null; callers fill them in through the setters.
     */
    public UploadTaskBlock() {

    }

    public UploadTaskBlock(long taskId, int index) {
        // The two-argument form marks the block as not last.
        this(taskId, index, 0);
    }

    public UploadTaskBlock(long taskId, int index, int isLast) {
        this.last = isLast;
        this.taskId = taskId;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public boolean isLast() {
        return last == 1;
    }

    /**
     * Turns the boolean into 1 or 0, so getLast always returns one of those two values after this
     * call.
     */
    public void setIsLast(boolean isLast) {
        if (isLast)
            last = 1;
        else
            last = 0;
    }

    public int getLast() {
        return last;
    }

    /**
     * Stores any int without checking it; a value such as 2 makes isLast return false.
     */
    public void setLast(int last) {
        this.last = last;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
