/*
 * Starts and tracks block-based file upload tasks, each on a new thread, in the shared runnables
 * list, and guards every access by synchronizing on that list. addFile first asks isTaskFull.
 * isTaskFull uses needTransCoding to choose between a single slot for transcoding uploads and a
 * limit of 3 (or a custom limit) for plain block uploads, and drops finished or canceled tasks
 * while counting. The remove methods cancel matching tasks and detach their listeners without
 * removing them from the list; a later isTaskFull scan prunes them. The query and broadcast
 * methods scan the same list.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.util.BTFileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FileUploaderPost {
    //单独设置最大的上传任务数
    public int mCustomMaxUploadTask = 0;

    //保存上传任务
    ArrayList<FileUploadBaseRunnable> runnables = new ArrayList<FileUploadBaseRunnable>();

    public void setCustomMaxUploadTask(int mCustomMaxUploadTask) {
        this.mCustomMaxUploadTask = mCustomMaxUploadTask;
    }

    /**
     * Returns true only when the video splitter is needed and there is no block state to resume:
     * either no saved blocks for the temp path or haveLastBlocks is false. For example, a video
     * with saved blocks and haveLastBlocks true returns false and resumes as a plain block upload.
     */
    public boolean needTransCoding(LocalFileData localFile) {
        if (localFile == null) {
            return false;
        }
        TableBlockUpload blockU = TableBlockUpload.Instance();
        BlockUploadDBAdapter blockUploadDB = BlockUploadDBAdapter.Instance();
        String url = localFile.getUploadTempPath();
        boolean needVideoSplitter = BlockFileUploadBaseRunnable.needVideoSplitter(localFile);
        //如果原来有已经上传的分片，不需要转码
        // A file not yet copied to its temp path has no saved blocks.
        ArrayList<TableBlockUpload.FileBlock> fileBlocks = TextUtils.isEmpty(url)
                ? new ArrayList<TableBlockUpload.FileBlock>() : blockU.getFileBlocks(blockUploadDB, url);
        boolean needSplitter = false;
        if (needVideoSplitter && (fileBlocks.size() <= 0 || !blockU.haveLastBlocks(blockUploadDB, url))) {
            needSplitter = true;
        }
        return needSplitter;
    }

    /**
     * A null file returns false, meaning not full; the two branches count separate kinds, so
     * transcoding and plain block tasks never use up each other's slots.
     */
    public boolean isTaskFull(LocalFileData localFile) {
        if (localFile == null) {
            return false;
        }

        if (needTransCoding(localFile)) {
            synchronized (runnables) {
                int iCount = 0;
                for (Iterator<FileUploadBaseRunnable> it = runnables.iterator(); it.hasNext(); ) {
                    FileUploadBaseRunnable runnable = it.next();
                    // Finished or canceled entries are dropped; live tasks of another kind stay
                    // tracked but are not counted.
                    if (!runnable.isRunning() || runnable.isCanceled()) {
                        it.remove();
                    } else if (runnable instanceof TransBlockFileUploadRunnable) {
                        iCount++;
                    }
                }
                //同时只能有一个分片任务
                return iCount >= 1 ? true : false;
            }
        } else {
            int iCount = 0;
            synchronized (runnables) {
                for (Iterator<FileUploadBaseRunnable> it = runnables.iterator(); it.hasNext(); ) {
                    FileUploadBaseRunnable runnable = it.next();
                    if (!runnable.isRunning() || runnable.isCanceled()) {
                        it.remove();
                    } else if (runnable instanceof BlockFileUploadRunnable) {
                        iCount++;
                    }

                }
            }
            // Example: with mCustomMaxUploadTask 0 the limit is 3, so three live
            // BlockFileUploadRunnable tasks make the next plain upload wait.
            int MAX_BLOCK_UPLOAD_TASK = mCustomMaxUploadTask > 0 ? mCustomMaxUploadTask : 3;
            return iCount >= MAX_BLOCK_UPLOAD_TASK ? true : false;
        }
    }

    /**
     * Returns false without starting anything when the matching slot is full; on success the
     * runnable kind follows the same needTransCoding test, and the task is added to the list
     * before its thread starts.
     */
    public boolean addFile(Context context, LocalFileData localFile, long actId, FileUploadListener listener, long ticket, long address, int type, boolean isImUpload) {
        if (isTaskFull(localFile)) {
            return false;
        }

        FileUploadBaseRunnable runnable = null;
        if (needTransCoding(localFile)) {
            runnable = new TransBlockFileUploadRunnable(localFile, actId, listener, ticket, address, type);
        } else {
            runnable = new BlockFileUploadRunnable(localFile, actId, listener, ticket, address, type);
        }
        runnable.setIMUpload(isImUpload);

        // For media type 3, an analytics start event is logged.
        int mediaType = BTFileUtils.getMediaType(localFile.getSrcFilePath());
        if(mediaType == 3){
            Flurry.logEvent("Video Uploader Start");
        }

        synchronized (runnables) {
            runnables.add(runnable);
        }
        Thread thread = new Thread(runnable);
        thread.start();
        return true;
    }

    /**
     * A task matches on both act id and item index; a missing act id becomes 0 and a missing index
     * becomes -1, and either of these skips the search.
     */
    public void removeFile(LocalFileData localFile) {
        if (localFile == null) {
            return;
        }
        long actId = (localFile.getActid() == null ? 0 : localFile.getActid());
        int pos = localFile.getItemIndex() == null ? -1 : localFile.getItemIndex();
        if (actId != 0 && pos >= 0) {
            synchronized (runnables) {
                for (FileUploadBaseRunnable runnable : runnables) {
                    if (runnable.getLocalFileData().getActid() == actId && runnable.getLocalFileData().getItemIndex() == pos) {
                        // The listener is cleared before cancel so the canceled task reports
                        // nothing, and act id 0 keeps it from matching later act-id lookups.
                        runnable.mListener = null;
                        runnable.getLocalFileData().setActid(0L);
                        runnable.cancel();
                        // Block tasks also clean up: videos that need splitting stop their
                        // splitter, and others delete their temp file. stopVideoSplitter re-enters
                        // the same lock, which Java monitors allow.
                        if (runnable instanceof BlockFileUploadBaseRunnable) {
                            if (BlockFileUploadBaseRunnable.needVideoSplitter(localFile)) {
                                stopVideoSplitter(localFile);
                            } else {
                                BlockFileUploadBaseRunnable.deleteTempFile(runnable.getLocalFileData());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels every task of the act; unlike the per-item overload, it neither stops splitters nor
     * deletes temp files.
     */
    public void removeFile(long actId) {
        synchronized (runnables) {
            for (FileUploadBaseRunnable runnable : runnables) {
                if (runnable.getLocalFileData().getActid() == actId) {
                    runnable.mListener = null;
                    runnable.getLocalFileData().setActid(0L);
                    runnable.cancel();
                }
            }
        }
    }

    /**
     * Only running, non-canceled tasks count, so entries that are canceled but not yet pruned are
     * ignored.
     */
    public boolean hasUploadingByActId(long actId) {
        boolean uploading = false;
        synchronized (runnables) {
            for (FileUploadBaseRunnable runnable : runnables) {
                if (runnable.isRunning() && !runnable.isCanceled()) {
                    if (runnable.getLocalFileData().getActid() == actId) {
                        uploading = true;
                    }
                }
            }
        }
        return uploading;
    }

    /**
     * Same check as hasUploadingByActId, but keyed by pid.
     */
    public boolean hasUploadingById(long pid) {
        boolean uploading = false;
        synchronized (runnables) {
            for (FileUploadBaseRunnable runnable : runnables) {
                if (runnable.isRunning() && !runnable.isCanceled()) {
                    if (runnable.getLocalFileData().getPid() == pid) {
                        uploading = true;
                    }
                }
            }
        }
        return uploading;
    }

    /**
     * Matches by source path, and only transcoding tasks have a splitter to stop.
     */
    public void stopVideoSplitter(LocalFileData localFile) {
        if (localFile == null) {
            return;
        }
        String path = localFile.getSrcFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        synchronized (runnables) {
            for (FileUploadBaseRunnable runnable : runnables) {
                if (path.equals(runnable.getLocalFileData().getSrcFilePath()) && (runnable instanceof TransBlockFileUploadRunnable)) {
                    ((TransBlockFileUploadRunnable) runnable).stopVideoSplitter();
                }
            }
        }
    }

    //切换网络通知
    public void switchNetworkType() {
        // Every tracked task is told, including finished ones that isTaskFull has not yet pruned.
        synchronized (runnables) {
            for (FileUploadBaseRunnable runnable : runnables) {
                if (runnable == null) {
                    continue;
                }
                runnable.switchNetworkType();
            }
        }
    }

    /**
     * Only block-based tasks keep a progress state to reset.
     */
    public void resetLastProgressState() {
        synchronized (runnables) {
            for (FileUploadBaseRunnable runnable : runnables) {
                if (runnable != null && runnable instanceof BlockFileUploadBaseRunnable) {
                    ((BlockFileUploadBaseRunnable) runnable).resetLastProgressState();
                }
            }
        }
    }
}
