/*
 * Runs one upload as a Runnable. run calls onPreUpload, splits the returned content into blocks
 * with resolveTask and uploads each block on a private two-thread pool through
 * UploadBlockRunnable. It then waits on finishLock until the blocks have reported through
 * notifyOneBlockUploadFinish. When the count of uploaded blocks equals the block count,
 * afterBlocksUploaded chooses between the success and failure callbacks. uploadStatus drives every
 * branch: cancelUpload sets CANCEL and wakes both the pause wait and the finish wait, and pause
 * and resume act at two checkpoints around the block uploads.
 */
package com.dw.btime.core.fileupload;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.dw.btime.core.fileupload.engine.UploadBlockRunnable;
import com.dw.btime.core.fileupload.engine.UploadTaskBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

//单条上传任务
//一个任务分为准备,上传,上传结果回调三个step,做为单个runnable
public abstract class BaseUploadTask implements IUpload {

    /**
     * Matched by the uploader's pause, resume and cancel methods.
     */
    private long taskId = Integer.MIN_VALUE;
    private int index = 0;

    /**
     * Set once the async resolver hands over a block marked last; until then blockNum can still
     * grow, so reaching it does not finish the task.
     */
    private boolean asyncResolveDone = false;
    //标记总共有多少分块
    private AtomicInteger blockNum = new AtomicInteger(0);
    //标记已经完成上传的分块
    private AtomicInteger uploadedBlockNum = new AtomicInteger(0);
    private ExecutorService blockExecutor;
    /**
     * Unbounded backing queue for blockExecutor, so blocks beyond the two running ones wait here.
     */
    private LinkedBlockingQueue<Runnable> blockQueue = new LinkedBlockingQueue<>();
    private boolean asyncResolveBlock = false;

    /**
     * Results are collected in completion order, not block order, and passed as they are to
     * afterBlocksUploaded.
     */
    private List<BlockUploadResult> blockResults;
    private List<UploadTaskBlock> uploadBlocks;

    //标记整个任务的上传状态
    private UploadStatus uploadStatus = UploadStatus.WAIT;

    private final Object finishLock = new Object();
    /**
     * Guarded by finishLock; cleared at the start of run and set by notifyUploadingFinish.
     */
    private boolean uploadingFinished = false;

    private BaseFileUploader fileUploader;

    private AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();

    public BaseUploadTask(long taskId) {
        this(taskId, 0, false);
    }

    public BaseUploadTask(long taskId, int index) {
        this(taskId, index, false);
    }


    /**
     * async selects between the listener-driven and the list-returning resolveTask paths in run.
     */
    public BaseUploadTask(long taskId, int index, boolean async) {
        this.taskId = taskId;
        this.index = index;
        asyncResolveBlock = async;
        blockResults = Collections.synchronizedList(new ArrayList<BlockUploadResult>());
    }

    @WorkerThread
    public void startUpload() {
        // Runs on the calling thread, which blocks until all blocks finish.
        run();
    }

    /**
     * Wakes run() out of waitForBlockFinish or a pause wait. The CANCEL status then skips both the
     * success and failure branches.
     */
    public void cancelUpload() {
        setUploadStatus(UploadStatus.CANCEL);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        notifyUploadingFinish();
        onUploadCanceled();
    }

    @Override
    public void run() {

        // When the task runs without an uploader, onCreate is called here instead, and a false
        // result aborts the run.
        if (fileUploader == null) {
            if (!onCreate()) {
                return;
            }
        }

        // A status of UPLOADING at entry means another run is in progress, so this run only calls
        // finishTask and returns without uploading.
        if (uploadStatus == UploadStatus.CANCEL || uploadStatus == UploadStatus.UPLOADING) {
            if (fileUploader != null) {
                fileUploader.finishTask(this);
            }
            return;
        }

        // A task already marked SUCCESS reports success again without uploading.
        if (uploadStatus == UploadStatus.SUCCESS) {
            onUploadSuccess(getTaskId(), getIndex());
            if (fileUploader != null) {
                fileUploader.finishTask(this);
            }
            return;
        }

        setUploadStatus(UploadStatus.UPLOADING);
        // This must be cleared before any block can finish, or waitForBlockFinish would return at
        // once on a flag left by an earlier run.
        uploadingFinished = false;

        Object uploadContent;

        try {
            uploadContent = onPreUpload();
            // First pause checkpoint: an interrupted pause wait fails the task.
            if (waitIfPause()) {
                notifyUploadFailed(new UploadException("pauseLock occur InterruptedException"));
                return;
            }
            if (getUploadStatus() == UploadStatus.UPLOADING) {  //可能被外部停止,因此先判断任务状态
                ensureExecutor();
                //解析上传内容，将符合上传条件的内容分割为上传块
                if (isAsyncResolveBlock()) {
                    resolveTask(uploadContent, new OnResolveBlockListener() {
                        @Override
                        public void onBlockResolved(BaseUploadTask task, UploadTaskBlock block) {
                            // uploadBlocks is created lazily here because the async path never
                            // receives a list.
                            if (uploadBlocks == null) {
                                uploadBlocks = new ArrayList<>();
                            }
                            if (block != null) {
                                uploadBlocks.add(block);
                            }
                            // A null block, a missing executor or a status other than UPLOADING
                            // releases the wait at once instead of submitting; blocks submitted
                            // earlier may still report later.
                            if (block != null && blockExecutor != null && uploadStatus == UploadStatus.UPLOADING) {
                                // blockNum grows before submission so that a fast block never sees
                                // a count below its own.
                                int currentBlockNum = blockNum.incrementAndGet();
                                if (block.isLast()) {
                                    asyncResolveDone = true;
                                    Log.d("BaseUploadTask", "async onBlockResolved taskId=" + taskId + " all blockNum=" + currentBlockNum);
                                }
                                UploadBlockRunnable uploadBlockRunnable = new UploadBlockRunnable(BaseUploadTask.this, block);
                                blockExecutor.execute(uploadBlockRunnable);
                            } else {
                                notifyUploadingFinish();
                            }
                        }
                    });
                } else {
                    // Example: three blocks are returned, blockNum becomes 3, three runnables are
                    // submitted, and the task waits for the third notifyOneBlockUploadFinish.
                    List<UploadTaskBlock> uploadTaskBlocks = resolveTask(uploadContent, null);
                    uploadBlocks = uploadTaskBlocks;
                    if (uploadTaskBlocks != null && uploadStatus == UploadStatus.UPLOADING) {
                        blockNum.set(uploadTaskBlocks.size());
                        Log.d("BaseUploadTask", "onBlockResolved taskId=" + taskId + " all blockNum=" + blockNum.get());
                        for (UploadTaskBlock block : uploadTaskBlocks) {
                            UploadBlockRunnable uploadBlockRunnable = new UploadBlockRunnable(BaseUploadTask.this, block);
                            blockExecutor.execute(uploadBlockRunnable);
                        }
                    }
                    // A null or empty list releases the wait at once; blockNum stays 0, so neither
                    // success nor failure is reported below.
                    if (uploadTaskBlocks == null || uploadTaskBlocks.isEmpty()) {
                        notifyUploadingFinish();
                    }
                }
            }
            // A cancel or failure set before this point skips the wait.
            if (getUploadStatus() == UploadStatus.UPLOADING) {
                waitForBlockFinish();
            }
            if (getUploadStatus() == UploadStatus.UPLOADING&&waitIfPause()) {
                notifyUploadFailed(new UploadException("pauseLock occur InterruptedException"));
                return;
            }
            // Success needs at least one block, with every counted block reported; a CANCEL status
            // matches neither branch, so no result callback fires.
            if (blockNum.get() > 0 && uploadedBlockNum.get() == blockNum.get() && getUploadStatus() == UploadStatus.UPLOADING) {
                //全部块上传完成才会进入下一步
                if (afterBlocksUploaded(blockResults)) {
                    setUploadStatus(UploadStatus.SUCCESS);
                    onUploadSuccess(getTaskId(), getIndex());
                } else {
                    notifyUploadFailed(new UploadException("afterBlocksUploaded false"));
                }
            } else if (getUploadStatus() == UploadStatus.SUCCESS) {
                // Reached only when the status was set to SUCCESS by setUploadStatus while the
                // blocks ran.
                onUploadSuccess(getTaskId(), getIndex());
            }
        } catch (UploadException e) {
            notifyUploadFailed(e);
        } finally {
            // Runs on every exit, including failure, an interrupted pause and a thrown
            // UploadException, so the task always leaves doingQueue.
            if (fileUploader != null) {
                fileUploader.finishTask(this);
            }
        }
    }

    private void ensureExecutor() {
        if (blockExecutor == null) {
            // Two core and maximum threads with a 30-second keep-alive; allowCoreThreadTimeOut
            // lets even the core threads end when idle, so a finished task holds no threads.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, blockQueue, new ThreadFactory() {
                private AtomicInteger threadIndex = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // The thread name carries the task id and a counter starting at 1, for example
                    // BlockUpload42-1.
                    Thread thread = new Thread(r, "BlockUpload" + getTaskId() + "-" + threadIndex.getAndIncrement());
                    // Forces non-daemon, normal-priority threads whatever the settings of the
                    // creating thread.
                    if (thread.isDaemon())
                        thread.setDaemon(false);
                    if (thread.getPriority() != Thread.NORM_PRIORITY)
                        thread.setPriority(Thread.NORM_PRIORITY);
                    return thread;
                }
            });
            executor.allowCoreThreadTimeOut(true);
            blockExecutor = executor;
        }
    }

    //等待所有分块都已经上传完成
    private void waitForBlockFinish() {
        synchronized (finishLock) {
            try {
                // The loop guards against spurious wakeups; an interrupt ends the wait early, and
                // run goes on to the result checks with whatever count has been reached.
                while (!uploadingFinished) {
                    finishLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each block runnable calls this once from a pool thread; the result is stored before the
     * count goes up, so the caller that completes the count finds every result already stored.
     */
    public void notifyOneBlockUploadFinish(UploadTaskBlock uploadTaskBlock, BlockUploadResult result) {
        if (blockResults != null) {
            blockResults.add(result);
        }
        int uploadBlockNum = uploadedBlockNum.incrementAndGet();
        Log.d("BaseUploadTask", "taskId=" + taskId + " num of uploaded block=" + uploadBlockNum);
        onBlockUploaded(uploadTaskBlock, result);
        if (asyncResolveBlock) {//异步
            // Example: in async mode with two blocks, the second marked last, completion happens
            // when the second report brings uploadBlockNum to 2; if a block finishes before the
            // last block is resolved, the wait continues.
            if (asyncResolveDone && blockNum.get() == uploadBlockNum) { //所有块读取完成，并且上传完成的块等于读出来的总块
                notifyUploadingFinish();
            }
        } else {
            // In sync mode blockNum is set before any block is submitted, so the report that
            // reaches it is the last one.
            if (blockNum.get() == uploadBlockNum) {
                notifyUploadingFinish();
            }
        }
    }

    /**
     * The flag is set under the lock so that a waiter checking it cannot miss the wakeup; cancel,
     * empty resolution and rejected blocks also call this.
     */
    public void notifyUploadingFinish() {
        synchronized (finishLock) {
            try {
                uploadingFinished = true;
                finishLock.notifyAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * FAIL is set first so that the status checks later in run skip the success branch.
     */
    public void notifyUploadFailed(UploadException e) {
        setUploadStatus(UploadStatus.FAIL);
        onUploadFailed(getTaskId(), getIndex(), e);
    }

    public void pauseUpload() {
        // Only sets the flag; run checks it at its pause checkpoints through waitIfPause.
        paused.set(true);
    }

    public void resumeUpload() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * Returns true only when the wait was interrupted, and false after a normal resume or a
     * cancel. The flag and status are checked again under the lock, so a resume or cancel between
     * the two checks does not leave the thread waiting.
     */
    public boolean waitIfPause() {
        if (paused.get()) {
            synchronized (pauseLock) {
                if (paused.get() && getUploadStatus() != UploadStatus.CANCEL) {
                    Log.d("BaseUploadTask", "task is paused=" + taskId);
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Becomes true when the async resolver delivers a block marked last.
     */
    public boolean isAsyncResolveFinish() {
        return asyncResolveDone;
    }

    public boolean isAsyncResolveBlock() {
        return asyncResolveBlock;
    }

    /**
     * Must be set before run starts, since it selects the resolution path and how
     * notifyOneBlockUploadFinish decides completion.
     */
    public void setAsyncResolveBlock(boolean asyncResolveBlock) {
        this.asyncResolveBlock = asyncResolveBlock;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setFileUploader(BaseFileUploader fileUploader) {
        this.fileUploader = fileUploader;
    }

    public BaseFileUploader getFileUploader() {
        return fileUploader;
    }


    public int getBlockNum() {
        return blockNum.get();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getUploadedBlockNum() {
        return uploadedBlockNum.get();
    }

    public List<UploadTaskBlock> getUploadBlocks() {
        return uploadBlocks;
    }
}
