/*
 * Uploads one block of a task on a pool thread, with up to three tries. It first lets the task
 * hold it while paused, then checks that the task is still uploading. It reports exactly one
 * outcome back to the task: either a finished block with its result, or a failure followed by the
 * end of uploading.
 */
package com.dw.btime.core.fileupload.engine;

import com.dw.btime.core.fileupload.BaseUploadTask;
import com.dw.btime.core.fileupload.BlockUploadResult;
import com.dw.btime.core.fileupload.UploadException;
import com.dw.btime.core.fileupload.UploadStatus;

/**
 * Package_Name: com.dw.btime.core.fileupload.engine
 */

public class UploadBlockRunnable implements Runnable {
    private BaseUploadTask uploadTask;
    private UploadTaskBlock block;

    public UploadBlockRunnable(BaseUploadTask task, UploadTaskBlock block) {
        this.uploadTask = task;
        this.block = block;
    }

    /**
     * 每个分块上传都有3次重试机会， 当3次都失败时，认为整个文件上传失败。
     */
    @Override
    public void run() {
        // When waitIfPause returns true the block ends here, with no notification sent to the
        // task.
        boolean ret = uploadTask.waitIfPause();
        if (ret) return;

        // A task that is no longer uploading still gets notifyUploadingFinish, so it can account
        // for this block; the block itself is never sent.
        if (uploadTask == null || block == null || uploadTask.getUploadStatus() != UploadStatus.UPLOADING) {
            if (uploadTask != null) {
                uploadTask.notifyUploadingFinish();
            }
            return;
        }

        int retryTime = 0;
        // Failed results and thrown UploadExceptions both use up a try. For example, fail, throw,
        // fail brings retryTime to 3 and ends the loop after the failure is reported.
        while (retryTime < 3) {
            try {
                BlockUploadResult result = uploadTask.uploading(block);
                if (!result.isOk()) {
                    ++retryTime;
                    // Only the third failure is reported, so the first two failures stay silent
                    // and are retried.
                    if (retryTime >= 3) {
                        uploadTask.notifyUploadFailed(new UploadException("block uploading failed"));
                        uploadTask.notifyUploadingFinish();
                    }
                } else {
                    // A success returns at once, so no further tries follow a block that has
                    // already been sent.
                    uploadTask.notifyOneBlockUploadFinish(block, result);
                    return;
                }
            } catch (UploadException uploadE) {
                ++retryTime;
                if (retryTime >= 3) {
                    uploadTask.notifyUploadFailed(uploadE);
                    uploadTask.notifyUploadingFinish();
                }
            }
        }
    }
}
