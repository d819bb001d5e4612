/*
 * Queues source objects of type DAO and turns them into upload tasks on one background thread,
 * handing each task to an UploadEngine. startUpload starts that thread only if none is running.
 * The thread first calls prepareSourceForQueue under the doingQueue lock, then polls the waiting
 * queue, builds tasks with getUploadTask, registers each in doingQueue and submits it to the
 * engine. A call made while the thread runs sets pendingRestart, which makes the thread refill the
 * queue and, once the queue is empty, start a new pass. Tasks leave doingQueue through finishTask,
 * and addSourceToQueue checks both queues for duplicates before enqueuing.
 */
package com.dw.btime.core.fileupload;

import android.util.Log;

import com.dw.btime.core.fileupload.engine.UploadEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

//文件上传管理器,用于管理文件上传队列
public abstract class BaseFileUploader<DAO, UT extends BaseUploadTask> {

    //文件上传队列
    protected final ConcurrentLinkedQueue<DAO> waitingQueue;

    //已经在执行上传动作的队列
    protected final List<BaseUploadTask> doingQueue;

    //标记文件上传线程状态(是否有线程正在运行)
    private final AtomicBoolean uploading = new AtomicBoolean(false);

    //标记线程运行中是否又请求了开始上传,需要重新准备队列
    private final AtomicBoolean pendingRestart = new AtomicBoolean(false);

    private Thread uploadThread;

    //上传操作执行引擎
    private UploadEngine uploadEngine;


    /**
     * Passing null makes the other constructor create a default UploadEngine.
     */
    public BaseFileUploader() {
        this(null);
    }

    public BaseFileUploader(UploadEngine uploadEngine) {
        if (uploadEngine != null) {
            this.uploadEngine = uploadEngine;
        } else {
            this.uploadEngine = new UploadEngine();
        }
        waitingQueue = new ConcurrentLinkedQueue<>();
        // The list is synchronized per call, but iterating it still needs an explicit synchronized
        // (doingQueue) block, which every loop over it in this class takes.
        doingQueue = Collections.synchronizedList(new ArrayList<BaseUploadTask>());
    }

    //开始执行文件上传
    public void startUpload() {
        // This is reachable only after setUploadEngine(null), because the constructors never leave
        // the engine null.
        if (uploadEngine == null) {
            throw new RuntimeException("UploadEngine is null");
        }
        // Only one caller can win the false-to-true switch; the others fall to the else branch and
        // just mark a restart.
        if (uploading.compareAndSet(false, true)) { //之前没有线程在进行任务
            synchronized (uploading) {
                if (uploadThread == null) {
                    uploadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Holding the doingQueue lock keeps prepareSourceForQueue from running
                            // while addSourceToQueue, pause, resume or cancel walk the running
                            // tasks.
                            synchronized (doingQueue) {
                                prepareSourceForQueue();
                            }
                            if (waitingQueue != null) {
                                Log.d("BaseFileUploader", "run: waitingQueue size=" + waitingQueue.size());

                            }
                            // The first item is polled before the loop, so getUploadTask is called
                            // once even when the queue is empty, and it then receives null.
                            DAO daoItem = waitingQueue != null ? waitingQueue.poll() : null;
                            while (true) {
                                //从准备队列中取出一个数据组装成一条任务
                                List<UT> taskCollection = getUploadTask(daoItem);
                                if (taskCollection != null && !taskCollection.isEmpty()) {
                                    for (UT task : taskCollection) {
                                        if (task != null) {
                                            // A task whose onCreate returns false is dropped
                                            // without being registered or submitted.
                                            if (task.onCreate()) {
                                                // The uploader is set before submission so that the
                                                // task's run can call finishTask on it.
                                                task.setFileUploader(BaseFileUploader.this);
                                                addToDoingQueue(task);
                                                //放进执行队列
                                                uploadEngine.executeRunnable(task);
                                            }
                                        }
                                    }
                                }
                                // A startUpload that arrives during a pass is consumed here by
                                // refilling the queue before the next poll.
                                if (pendingRestart.compareAndSet(true, false)) {
                                    synchronized (doingQueue) {
                                        prepareSourceForQueue();
                                    }
                                }
                                daoItem = waitingQueue != null ? waitingQueue.poll() : null;
                                // The pass ends when the queue is empty or the thread reference is
                                // cleared or interrupted. uploading is reset before the restart
                                // check so that the recursive startUpload can win its
                                // compare-and-set and start a fresh thread.
                                if (daoItem == null||uploadThread==null||uploadThread.isInterrupted()) {
                                    uploadThread = null;
                                    uploading.set(false);
                                    if (pendingRestart.compareAndSet(true, false)) {
                                        startUpload();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    // After an uncaught exception the flags are reset so a later startUpload can
                    // start a new thread; pendingRestart is left as it is.
                    uploadThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread thread, Throwable throwable) {
                            throwable.printStackTrace();
                            uploadThread = null;
                            uploading.set(false);
                        }
                    });
                    uploadThread.start();
                }
            }
        } else {
            // Example: two quick startUpload calls. The first starts the thread, and the second
            // only sets pendingRestart, so the running loop refreshes the queue.
            pendingRestart.compareAndSet(false, true);
        }
    }

    /**
     * Called with doingQueue locked, right after a task is added, so an override runs inside that
     * lock.
     */
    protected abstract void onAddToDoingQueue(BaseUploadTask task);

    //将任务加入正在执行的队列
    private void addToDoingQueue(BaseUploadTask task) {
        if (doingQueue != null) {
            synchronized (doingQueue) {
                if (doingQueue.add(task)) {
                    onAddToDoingQueue(task);
                }
            }
        }
    }


    //将一个任务从正在执行的队列中删除
    public void finishTask(BaseUploadTask task) {
        if (doingQueue != null) {
            synchronized (doingQueue) {
                // Tasks call this on every exit path of their run.
                doingQueue.remove(task);
            }
        }
    }

    /**
     * Enqueues only if the source is neither waiting nor running.
     */
    public final void addSourceToQueue(DAO source) {
        addSourceToQueue(source, false);
    }

    //将数据原始对象(DAO)放入文件上传队列中,如果是相同的任务,返回false(如果需要刷新,返回true)
    public final boolean addSourceToQueue(DAO source, boolean refresh) {

        // Example: with refresh false, a source that matches a waiting item returns false and
        // nothing changes. With refresh true, the waiting copy is removed, a running task with the
        // same id is cancelled, the source is offered again and the method returns true. Only the
        // first match in each queue is handled.
        boolean isInWaitingQueue = false;
        if (waitingQueue != null) {
            // This lock is held only here; poll and offer elsewhere rely on the concurrent queue
            // alone.
            synchronized (waitingQueue) {
                for (DAO daoItem : waitingQueue) {
                    if (isSameSource(daoItem, source)) {
                        isInWaitingQueue = true;
                        if (refresh) {
                            waitingQueue.remove(daoItem);
                        }
                        break;
                    }
                }
            }
        }

        boolean isInDoingQueue = false;
        if (doingQueue != null) {
            synchronized (doingQueue) {
                for (BaseUploadTask task : doingQueue) {
                    // Running tasks are matched by id through isEqualTaskId, not through
                    // isSameSource.
                    if (task != null && isEqualTaskId(task.getTaskId(), source)) {
                        isInDoingQueue = true;
                        if (refresh) {
                            task.cancelUpload();
                        }
                        break;
                    }
                }
            }
        }

        // Enqueuing does not start the upload thread, so callers still need startUpload.
        if ((!isInWaitingQueue && !isInDoingQueue) || refresh) {
            if (waitingQueue != null) {
                waitingQueue.offer(source);
                return true;
            }
        }
        return false;
    }

    public final void pauseUpload(int taskId) {
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                // Every task with this id is paused, not only the first one.
                if (task.getTaskId() == taskId) {
                    task.pauseUpload();
                }
            }
        }
    }

    public final void resumeUpload(int taskId) {
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                if (task.getTaskId() == taskId) {
                    task.resumeUpload();
                }
            }
        }
    }

    //取消所有任务
    public final void cancelAllUpload() {
        // The waiting queue is cleared first so the upload thread polls null and exits instead of
        // building tasks from it.
        waitingQueue.clear();
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                task.cancelUpload();
            }
            // The tasks are already removed here, so their later finishTask calls find nothing to
            // remove.
            doingQueue.clear();
        }
        if (uploadEngine != null) {
            uploadEngine.stopAllUpload();
        }
    }

    //取消指定ID的任务
    public final void cancelUpload(long itemId) {
        // Only the first waiting item that matches itemId is removed, while every running task
        // with that id is cancelled.
        Iterator<DAO> it = waitingQueue.iterator();
        while (it.hasNext()) {
            DAO daoItem = it.next();
            if (isEqualTaskId(itemId, daoItem)) {
                it.remove();
                break;
            }
        }
        synchronized (doingQueue) {
            for (BaseUploadTask task : doingQueue) {
                if (task.getTaskId() == itemId) {
                    task.cancelUpload();
                }
            }
        }
    }

    //准备待执行的上传队列
    protected abstract void prepareSourceForQueue();

    //判断是否为相同的数据源
    public abstract boolean isSameSource(DAO source1, DAO source2);

    //根据数据源获取上传任务
    public abstract List<UT> getUploadTask(DAO dao);

    /**
     * Used to match a task id against a DAO, both for running tasks in addSourceToQueue and for
     * waiting items in cancelUpload.
     */
    public abstract boolean isEqualTaskId(long taskId, DAO dao);

    public final boolean isUploading() {
        // True from the moment a thread is claimed until its loop ends or it throws.
        return uploading.get();
    }

    public final void setUploadEngine(UploadEngine uploadEngine) {
        // A new engine applies only to tasks submitted after this call; null makes the next
        // startUpload throw.
        this.uploadEngine = uploadEngine;
    }
}
