/*
 * Queues locally saved class activities whose items still point at local files, uploads those
 * files through a FileUploaderPost, and then posts each activity to the cloud as a new or an
 * edited entry. The work runs in an AsyncTask (UploadTask) whose background pass deletes
 * activities marked for deletion, loads the queue from the local activity DAO, copies photos,
 * hands files to the uploader until it reports full, and finally submits activities whose items
 * have all settled. As a FileUploadListener the class gets each finished file back, updates the
 * matching item, and either starts the task again or flags a rerun. activityQueue and
 * uploadingActivities are shared between the main thread, the background pass and network
 * callbacks, and are guarded by lock; an activity moves from the queue to uploadingActivities when
 * its cloud request starts and leaves it in afterResponse. Status changes reach the UI as
 * message-looper messages and notifications posted through handler.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileDataRes;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.bravero.webser.litclass.api.ActivityRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
import com.dw.btime.engine.dao.LitClassDao;
import com.dw.btime.engine.dao.LitClassRefreshTimeDao;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenService;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The uploader calls back into onFileUploadDone, onNewProgress and onNewActProgress through the
 * FileUploadListener interface; each callback here finds its activity again by the actid and item
 * index stored on the LocalFileData.
 */
public class LitClassActivityUploader implements FileUploadListener {
    /**
     * Caps two counters: the activity's retryCount (checked in canRetryActivity, raised in
     * nextActivityToSubmit) and a file's uploadRetries (checked in isItemReady, raised in
     * nextFileToUpload). A count of 3 still passes; the next pick raises it to 4, and from then on
     * loadLocalActivities no longer re-queues that activity or resets that item.
     */
    public static final int ACTIVITY_RETRY_COUNT = 4;
    /**
     * Sent by postActivityNotification with "actid", "status" and, when asked, "update_invite_bar"
     * in the message bundle.
     */
    public static final String MSG_ACTIVITY_UPLOAD = "MSG.LITCLASS.ACTIVITY.UPLOAD";
    /**
     * Progress message for onNewProgress; its bundle carries "upload_progress" and "lit_class_id",
     * and msg.obj is the LocalFileData.
     */
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS = "MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS";
    /**
     * Progress message for onNewActProgress; same bundle as above but with "actid" in place of
     * "lit_class_id".
     */
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT = "MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_ACTIVITY_UPLOAD_FILE_NOT_EXIST = "MSG.LITCLASS.ACTIVITY.UPLOAD.FILE.NOT.EXIST";
    /**
     * Sent by notifyTempFileFailed only when the app is in the foreground and the caller passed
     * wifiNet true; otherwise a system notification is shown instead.
     */
    public static final String MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL = "MSG.LITCLASS.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL";
    /**
     * handler message code: postActivityNotification schedules it 5 seconds after showing a
     * failure notification while the app is in the foreground, and handling it cancels
     * notification id 1000.
     */
    public static final int CANCEL_FAIL_NOTI = 1;
    private FileUploaderPost uploader;
    private Context context;
    /**
     * Guards both activity lists and the status changes on queued activities and their items. The
     * lock is reentrant, so methods that already hold it (markFileFailed, onFileUploadDone) can
     * call findQueuedActivity, which takes it again.
     */
    private Object lock = null;
    /**
     * Activities waiting for file uploads or for submission. It stays null until the first load,
     * is replaced wholesale when loaded from an empty state, and is set back to null by
     * onUploadResult after a stop.
     */
    private ArrayList<Activity> activityQueue;
    /**
     * Activities whose create or update request is in flight; created lazily on the first
     * submission and emptied as afterResponse releases each one.
     */
    private ArrayList<Activity> uploadingActivities;
    /**
     * Set by start(); loadLocalActivities queries the DAO only while it is set and clears it
     * afterwards. If start() is called while a task is running, onUploadResult sees the flag and
     * runs the task again.
     */
    private volatile boolean reloadPending = false;
    /**
     * Checked between the steps of doInBackground; when set, onUploadResult cancels the queued
     * uploads and drops both lists instead of keeping them.
     */
    private volatile boolean stopped = false;
    /**
     * Set in onPreExecute and cleared in onUploadResult, both on the main thread, and read by
     * runUploadTask and by the runnable posted from onFileUploadDone; while true no second
     * UploadTask is started.
     */
    boolean running = false;
    /**
     * Set by onFileUploadDone when a file finishes during a running pass, so onUploadResult runs
     * the task once more to pick up the new state.
     */
    boolean restartRequested = false;
    /**
     * Stamped when a create request is sent, when a create succeeds, and when a successful file
     * leaves an activity with no pending items.
     */
    long lastUploadTime = 0;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this object; every runnable posted below, including the check of running, runs
     * on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_FAIL_NOTI:
                    // 1000 is the same notification id passed to showUploadFailNotification in
                    // notifyTempFileFailed and postActivityNotification, so this clears those
                    // failure notices.
                    BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * lock is created here, so every synchronized block in the class can rely on it being
     * non-null.
     */
    public LitClassActivityUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(context);
        uploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Takes one of two paths. If the activity is still queued it is only marked with local 4, its
     * uploads are removed from the uploader and video splitting is stopped for each local item;
     * deleteMarkedActivities drops it on the next pass. Otherwise its uploads are removed and each
     * local item either has its splitter stopped or its temp file deleted, depending on
     * needVideoSplitter.
     */
    public void deleteActivity(Activity activity) {
        if (activity == null || activity.getActid() == null) return;
        final long actId = activity.getActid();
        //将活动日志改为要删除状态
        synchronized (lock) {
            if (activityQueue != null) {
                for (int i = 0; i < activityQueue.size(); i++) {
                    Activity tempact = activityQueue.get(i);
                    if (tempact != null && tempact.getActid() != null && tempact.getActid() == actId) {
                        // Marking rather than removing keeps list changes inside the background
                        // pass: deleteMarkedActivities cancels the item uploads still in state 2
                        // and removes the activity from both lists.
                        tempact.setLocal(4);
                        removeFile(actId);
                        List<ActivityItem> items = tempact.getItemList();
                        if (items != null && items.size() > 0) {
                            Gson gson = GsonUtil.createGson();
                            for (int j = 0; j < items.size(); j++) {
                                ActivityItem item = items.get(j);
                                if (item != null && LitClassMgr.isLocal(item)) {
                                    LocalFileData itemDataInfo = FileDataUtils.createLocalFileData(item.getData());
                                    // On this path the splitter is stopped for every local item
                                    // without checking needVideoSplitter, and no temp file is
                                    // deleted.
                                    uploader.stopVideoSplitter(itemDataInfo);
                                }
                            }
                        }
                        // Returning here skips the second path, so a queued activity is not
                        // cleaned up twice.
                        return;
                    }
                }
            }
        }
        //从上传队列中删除。
        removeFile(actId);
        List<ActivityItem> items = activity.getItemList();
        if (items != null && items.size() > 0) {
            Gson gson = GsonUtil.createGson();
            for (int j = 0; j < items.size(); j++) {
                ActivityItem item = items.get(j);
                if (item != null && LitClassMgr.isLocal(item)) {
                    LocalFileData itemDataInfo = FileDataUtils.createLocalFileData(item.getData());
                    if(BlockFileUploadBaseRunnable.needVideoSplitter(itemDataInfo)){
                        uploader.stopVideoSplitter(itemDataInfo);
                    }else {
                        BlockFileUploadBaseRunnable.deleteTempFile(itemDataInfo);
                    }
                }
            }
        }
    }

    /**
     * reloadPending is set before runUploadTask so that, if a task is already running and the call
     * returns early, onUploadResult still reruns the task and the reload happens.
     */
    public void start() {
        reloadPending = true;
        stopped = false;
        runUploadTask();
    }

    public void resetLastProgressState(){
        if(uploader != null){
            uploader.resetLastProgressState();
        }
    }

    public void switchNetworkType(){
        uploader.switchNetworkType();
    }

    /**
     * Only raises the flag; the running pass returns at its next stopped check, and onUploadResult
     * then cancels the queued uploads and clears the lists.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Puts an activity into local state 6 for editing. Returns 0 when a queued or stored activity
     * was switched, 108 when the stored activity has local 2 (nothing is changed in that case),
     * and 102 when neither DAO query finds it. A queued activity also has its in-progress uploads
     * cancelled and is removed from both lists.
     */
    public int requestEditLocalActivity(long actId) {
        synchronized (lock) {
            //从排队的活动日志中移除，并停止其文件的上传
            if (activityQueue != null) {
                // Removing from the list inside the for-each is followed at once by return, so the
                // iterator is never advanced after the change.
                for(Activity activity : activityQueue){
                    if (activity != null && activity.getActid() == actId) {
                        cancelItemUploads(activity);
                        activityQueue.remove(activity);
                        if (uploadingActivities != null) {
                            uploadingActivities.remove(activity);
                        }
                        activity.setLocal(6);
                        LitClassActivityDao.Instance().update(activity);
                        return 0;
                    }
                }
            }

            // The local-activity query is tried first, and the general query is a fallback.
            Activity activity = LitClassActivityDao.Instance().queryLocalActivity(actId);
            if (activity == null) {
                activity = LitClassActivityDao.Instance().queryActivity(actId);
            }
            if (activity != null) {
                if (activity.getLocal() != null && activity.getLocal() == 2) {
                    return 108;
                }
                // State 6 is saved before the file clean-up below, and loadLocalActivities leaves
                // the items of an activity in state 6 untouched.
                activity.setLocal(6);
                LitClassActivityDao.Instance().update(activity);

                List<ActivityItem> items = activity.getItemList();
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        ActivityItem item = items.get(i);
                        if (item != null && LitClassMgr.isLocal(item)) {
                            LocalFileData itemDataInfo = FileDataUtils.createLocalFileData(item.getData());
                            if(BlockFileUploadBaseRunnable.needVideoSplitter(itemDataInfo)){
                                uploader.stopVideoSplitter(itemDataInfo);
                            }else {
                                BlockFileUploadBaseRunnable.deleteTempFile(itemDataInfo);
                            }
                        }
                    }
                }
                return 0;
            } else {
                return 102;
            }
        }
    }

    /**
     * The running check keeps one UploadTask at a time. Only Error is caught, so a
     * RuntimeException from creating or executing the task reaches the caller.
     */
    final void runUploadTask() {
        if (running) return;
        try {
            UploadTask task = new UploadTask();
            task.execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * findActivityToDelete restarts from the head after every removal, so removals never shift an
     * index out from under the search; each removed activity first has its in-progress uploads
     * cancelled.
     */
    private void deleteMarkedActivities() {
        synchronized (lock) {
            if (activityQueue == null) return;
            Activity act = findActivityToDelete();
            while (act != null) {
                cancelItemUploads(act);
                activityQueue.remove(act);
                if (uploadingActivities != null) {
                    uploadingActivities.remove(act);
                }
                act = findActivityToDelete();
            }
        }
    }

    /**
     * For each item in state 2 it rebuilds the LocalFileData with the same actid and item index
     * that nextFileToUpload set, so the uploader can match and drop the entry. Every shown caller
     * holds lock.
     */
    private void cancelItemUploads(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null && itemList.size() > 0) {
            for (int j = 0; j < itemList.size(); j++) {
                ActivityItem item = itemList.get(j);
                //将正在上传的文件从上传队列中移除
                if (item != null && item.getLocal() != null && item.getLocal() == 2) {
                    LocalFileData itemDataInfo = FileDataUtils.createLocalFileData(item.getData());
                    if(itemDataInfo != null){
                        itemDataInfo.setActid(activity.getActid());
                        itemDataInfo.setItemIndex(itemList.indexOf(item));
                        uploader.removeFile(itemDataInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns the first queued activity with local 4, or null; callers hold lock.
     */
    private Activity findActivityToDelete() {
        if (activityQueue == null || activityQueue.size() <= 0) {
            return null;
        }
        for (int i = 0; i < activityQueue.size(); i++) {
            Activity activity = activityQueue.get(i);
            if (activity != null && activity.getLocal() != null
                    && activity.getLocal() == 4) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Has two branches. With an empty or null queue and a pending reload, the DAO list replaces
     * the queue and is filtered in place. With a non-empty queue and a pending reload, new
     * activities from the DAO are merged in at the front. With no pending reload nothing is read.
     */
    private void loadLocalActivities() {
        synchronized (lock) {
            if (activityQueue == null || activityQueue.size() <= 0) {
                if (!reloadPending) return;
                activityQueue = LitClassActivityDao.Instance().queryLocalActivityList();
                if (activityQueue != null && activityQueue.size() > 0) {
                    // The loop runs backwards so that remove(i) does not shift the entries still
                    // to be visited.
                    for (int i = activityQueue.size() - 1; i >= 0; i--) {
                        Activity activity = activityQueue.get(i);
                        long actid = 0;
                        // An activity with null local stays in the queue with no state change.
                        if (activity == null || activity.getLocal() == null) continue;
                        if (activity.getActid() != null) {
                            actid = activity.getActid();
                        }
                        // 已在提交中的活动日志不再加入
                        if (findUploadingActivity(actid) != null) {
                            activityQueue.remove(i);
                            continue;
                        }

                        // For states 3, 6 and 2: a retryable activity in 3 goes back to 1, while 6
                        // and 2 are kept. A non-retryable one is dropped if the uploader still has
                        // files for it; otherwise 2 goes back to 1. Example: local 3 with
                        // retryCount 4 is not retryable, so with no uploads in flight it stays
                        // queued in state 3.
                        if (activity.getLocal() == 3 || activity.getLocal() == 6 ||
                                activity.getLocal() == 2) {
                            if (canRetryActivity(activity)) {
                                if (activity.getLocal() == 3) {
                                    activity.setLocal(1);
                                }
                            } else {
                                //如果当前在上传,则先不上传此时的活动日志.
                                if (uploader != null && uploader.hasUploadingByActId(actid)) {
                                    activityQueue.remove(i);
                                    continue;
                                }
                                if (activity.getLocal() == 2) {
                                    activity.setLocal(1);
                                }
                            }
                        }
                        // Items in states 0, -3 or 1, with null state or type, or not ready are
                        // skipped; every other item becomes 1 unless the activity is in 6.
                        // Example: a local item in state 3 with uploadRetries 2 becomes 1, so it
                        // can be picked again (photos after prepareLocalPhotos moves them to 7).
                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList != null) {
                            for (int j = 0; j < itemList.size(); j++) {
                                ActivityItem item = itemList.get(j);
                                if (item == null) continue;
                                Integer local = item.getLocal();
                                if ((local != null && local == 0)
                                        || (local != null && local == -3)
                                        || item.getType() == null || local == null
                                        || local == 1 || !isItemReady(item)) {
                                    continue;
                                }
                                if (activity.getLocal() != 6) {
                                    item.setLocal(1);
                                }
                            }
                        }
                    }
                }
                // The flag is cleared only after the DAO has been read, so a call that skipped the
                // read above leaves a later reload possible.
                reloadPending = false;
            } else if (reloadPending) {
                // Merge branch: the existing queue is kept, and only activities neither queued nor
                // in flight are added.
                ArrayList<Activity> list = LitClassActivityDao.Instance().queryLocalActivityList();
                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Activity activity = list.get(i);
                        if (activity == null || activity.getLocal() == null) continue;
                        if (activity.getLocal() == 3
                                || activity.getLocal() == 6
                                || activity.getLocal() == 2) {
                            // Unlike the first branch, a non-retryable activity in 3, 6 or 2 is
                            // skipped here and not added at all.
                            if (!canRetryActivity(activity)) continue;
                            if (activity.getLocal() == 3) {
                                activity.setLocal(1);
                            }
                        }
                        // 已在排队或正在提交的活动日志不再加入
                        Activity act = findQueuedActivity(activity.getActid());
                        if (act == null) {
                            act = findUploadingActivity(activity.getActid());
                        }
                        if (act != null) {
                            continue;
                        }
                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList != null) {
                            for (int j = 0; j < itemList.size(); j++) {
                                ActivityItem item = itemList.get(j);
                                if (item == null) continue;
                                Integer local = item.getLocal();
                                if ((local != null && local == 0)
                                        || (local != null && local == -3)
                                        || item.getType() == null || local == null
                                        || local == 1 || !isItemReady(item)) {
                                    continue;
                                }
                                if (activity.getLocal() != 6) {
                                    item.setLocal(1);
                                }
                            }
                        }
                        // Inserting at index 0 while walking the DAO list backwards leaves the new
                        // activities in their DAO order, ahead of those already queued.
                        activityQueue.add(0, activity);
                    }
                }
                reloadPending = false;
            }
        }
    }

    /**
     * A null retryCount counts as 0. Returns false once the count reaches ACTIVITY_RETRY_COUNT or
     * when any local file item of the checked types is no longer ready.
     */
    private boolean canRetryActivity(Activity activity) {
        if (activity == null) return false;
        int retryCount = activity.getRetryCount() != null ? activity.getRetryCount() : 0;
        if (retryCount >= ACTIVITY_RETRY_COUNT) return false;
        List<ActivityItem> itemList = activity.getItemList();
        if (!isItemListReady(itemList)) return false;
        return true;
    }

    /**
     * Null items, non-local items, items with null type and types outside 0, 1, 2, 3, 4 and 7 are
     * ignored, so a null or empty list counts as ready.
     */
    private boolean isItemListReady(List<ActivityItem> itemList) {
        if (itemList != null) {
            for (int j = 0; j < itemList.size(); j++) {
                ActivityItem item = itemList.get(j);
                if (item == null || !LitClassMgr.isLocal(item) || item.getType() == null)
                    continue;
                if (item.getType() == 2 || item.getType() == 0
                        || item.getType() == 1 ||
                        item.getType() == 4 || item.getType() == 3
                        || item.getType() == 7) {
                    if (!isItemReady(item)) return false;
                }
            }
        }
        return true;
    }

    /**
     * True only for a local item of type 0, 1, 2, 3, 4 or 7 whose file data shows fewer than
     * ACTIVITY_RETRY_COUNT upload retries. Data that does not parse, or has no count, counts as 0
     * retries. Example: 3 retries gives true, 4 gives false.
     */
    private boolean isItemReady(ActivityItem item) {
        if (item == null || !LitClassMgr.isLocal(item) || item.getType() == null) return false;
        if (item.getType() == 2 || item.getType() == 0
                || item.getType() == 1 ||
                item.getType() == 4 || item.getType() == 3
                || item.getType() == 7) {
            LocalFileData file = FileDataUtils.createLocalFileData(item.getData());
            int retryCount = file != null && file.getUploadRetries() != null ? file.getUploadRetries() : 0;
            if (retryCount < ACTIVITY_RETRY_COUNT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves each photo item (type 0) from state 1 to 7 and copies its file. nextFileToUpload only
     * picks photos in state 7, so this step has to run before processUploadQueue. The copies run
     * while lock is held.
     */
    private void prepareLocalPhotos() {
        synchronized (lock) {
            for (int i = 0; i < activityQueue.size(); i++) {
                Activity activity = activityQueue.get(i);
                if (activity == null) continue;
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList != null) {
                    for (int j = 0; j < itemList.size(); j++) {
                        ActivityItem item = itemList.get(j);
                        if (item == null) continue;
                        Integer local = item.getLocal();
                        if (local == null || local != 1) {
                            continue;
                        }
                        if (item.getType() == null || item.getType() != 0) {
                            continue;
                        }
                        item.setLocal(7);
                        copyPhotoItem(item);
                    }
                }
            }
        }
    }

    /**
     * Only acts on local items of type 0; every other item returns without copying.
     */
    private void copyPhotoItem(ActivityItem item) {
        if (item == null || item.getType() == null || item.getType() != 0
                || !LitClassMgr.isLocal(item))
            return;
        BTFileUtils.copyFile(FileDataUtils.createLocalFileData(item.getData()));
    }

    /**
     * Runs the same state-1-to-7 photo pass on a new thread, over the list returned by
     * queryLocalActivityList rather than activityQueue, and without taking lock.
     */
    public void copyPhotoIfNeed() {
        new Thread() {
            public void run() {
                ArrayList<Activity> activities =
                        LitClassActivityDao.Instance().queryLocalActivityList();
                if (activities != null) {
                    for (int i = 0; i < activities.size(); i++) {
                        Activity activity = activities.get(i);
                        if (activity == null) continue;
                        List<ActivityItem> itemList = activity.getItemList();
                        if (itemList != null) {
                            for (int j = 0; j < itemList.size(); j++) {
                                ActivityItem item = itemList.get(j);
                                if (item == null) continue;
                                Integer local = item.getLocal();
                                if (local == null || local != 1) {
                                    continue;
                                }
                                if (item.getType() == null || item.getType() != 0) {
                                    continue;
                                }
                                item.setLocal(7);
                                copyPhotoItem(item);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Each file handed out is already in state 2, so it is not picked again; the loop ends when no
     * file is ready, when nextFileToUpload returns null for unparseable data, or when the uploader
     * reports its task full for the file just added.
     */
    private void processUploadQueue() {
        LocalFileData file = nextFileToUpload();
        while (file != null) {
            prepareAndUpload(file);
            if (uploader.isTaskFull(file)) return;
            file = nextFileToUpload();
        }
    }

    /**
     * Checks the source, creates a temp file under the upload temp directory, fills it (photos
     * resized unless original quality, GIFs and other files copied, split videos clipped) and
     * hands it to the uploader. A missing source discards the item; any failure to create or fill
     * the temp file marks the file failed and tells the user.
     */
    private void prepareAndUpload(LocalFileData file) {
        // An unset quality becomes -1 before being passed to the photo size limits below.
        int qualityType = file.getQualityType() != null ? file.getQualityType() : -1;
        boolean isOriFile = false;
        if (file.isOriQuality()) {
            isOriFile = true;
        }
        String srcPath = file.getExistFilePath();
        // A discarded item gets state -3, which allItemsDone counts as settled and
        // removeFailedItems drops at submission, so the activity can still be posted.
        if (srcPath == null || srcPath.equals("")) {
            discardFile(file);
            return;
        }
        File src = new File(srcPath);
        if (!src.exists()) {
            discardFile(file);
            return;
        }

        String tmpDest = getUploadTempPath();

        String fileType = BTFileUtils.getFileType(srcPath);
        if(BlockFileUploadBaseRunnable.needVideoSplitter(file)){
            fileType = Utils.transferExtForFFmpeg(fileType);
        }
        File dest = null;
        try {
            // fileType becomes the temp file suffix, with the extension converted for FFmpeg when
            // the video is to be split.
            dest = File.createTempFile("tmp", fileType, new File(tmpDest));
        } catch (IOException e) {
            e.printStackTrace();
        }
        //临时文件建立失败，直接将该文件标记为失败
        if(dest == null){
            // wifiNet true here lets notifyTempFileFailed send the in-app message when the app is
            // in the foreground. Only a queued activity is updated; findQueuedActivity ignores
            // in-flight ones.
            Activity act = findQueuedActivity(file.getActid());
            if (act != null) {
                markFileFailed(file, false);
                postActivityNotification(act, false, false);
                notifyTempFileFailed(act, true);
            }
            return;
        }

        // createTempFile leaves an empty file at the path; it is deleted so the copy helpers below
        // write to a path that does not exist yet.
        if (dest.exists()) {
            dest.delete();
        }
        boolean copyResult = true;
        final String destPath = dest.getAbsolutePath();
        // Media type 1 that is not a GIF takes the resize path unless the file asks for original
        // quality, in which case it is copied byte for byte.
        if (BTFileUtils.getMediaType(srcPath) == 1 && !FileDataUtils.isGIF(srcPath)) {

            try{
                if (!isOriFile) {
                    copyResult = BTBitmapUtils.copyPhoto(srcPath, destPath, Utils.getMaxPhotoSize(qualityType),
                            Utils.getMaxPhotoWidth(qualityType), 85, 0, 0);
                } else {
                    copyResult = BTFileUtils.copyFile(src, dest);
                }
            }catch (OutOfMemoryException e){
                e.printStackTrace();
                copyResult = false;
            }
            if (!copyResult) {
                Activity act = findQueuedActivity(file.getActid());
                if (act != null) {
                    markFileFailed(file, false);
                /*添加notification显示*/
                    postActivityNotification(act, false, false);
                    // With wifiNet false the failure always ends as a system notification rather
                    // than an in-app message.
                    notifyTempFileFailed(act, false);
                }
                return;
            }

        } else {
            if(BlockFileUploadBaseRunnable.needVideoSplitter(file)){
                copyResult = FileDataUtils.clipVideo(file, dest.getAbsolutePath());
            }else {
                copyResult = BTFileUtils.copyFile(src, dest);
            }
            if(!copyResult) {
                Activity act = findQueuedActivity(file.getActid());
                if (act != null) {
                    markFileFailed(file, false);
                /*添加notification显示*/
                    postActivityNotification(act, false, false);
                    notifyTempFileFailed(act, false);
                }
                return;
            }
        }

        // A zero-length result counts as a failure, and on that path wifiNet true is passed on to
        // notifyTempFileFailed.
        if(dest != null && dest.length() > 0){
            final String result = dest.getAbsolutePath();
            file.setUploadTempPath(result);
            // cid stays 0 when the activity is not queued or has no class id, and actId stays 0
            // when the file carries none.
            long cid = 0;
            long actId = 0;
            if (file.getActid() != null) {
                actId = file.getActid();
                Activity act = findQueuedActivity(file.getActid());
                if (act != null && act.getCid() != null) {
                    cid = act.getCid();
                }
            }
            uploader.addFile(context, file, dest.length(), this, cid, actId, 4, false);
        }else {
            Activity act = findQueuedActivity(file.getActid());
            if (act != null) {

                markFileFailed(file, false);
                /*添加notification显示*/
                postActivityNotification(act, false, false);
                notifyTempFileFailed(act, true);
            }
        }
    }

    /**
     * Looks at the first item whose state equals its ready value (7 for photos, 1 otherwise) and
     * asks the uploader whether the task is full for that file; only that one item is checked, and
     * false is returned when no item is ready.
     */
    private boolean isUploadSlotFull(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    ActivityItem item = itemList.get(i);
                    if (item == null) continue;
                    // 图片需先拷贝(状态7)，其他文件直接从源文件(状态1)上传
                    int local = item.getType() != null && item.getType() == 0 ?
                            7
                            : 1;
                    Integer lo = item.getLocal();
                    if (lo != null && lo == local) {
                        LocalFileData file = FileDataUtils.createLocalFileData(item.getData());
                        return uploader.isTaskFull(file);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks the queue in order, updating activity status on the way, and returns the first ready
     * item's file after moving the item to state 2. Before returning it sets the file's actid,
     * item index and status 0, and raises its uploadRetries by one (null becomes 1). Returns null
     * when nothing is ready.
     */
    @Nullable
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (int i = 0; i < activityQueue.size(); i++) {

                Activity activity = activityQueue.get(i);
                if (activity == null) continue;
                if (isUploadSlotFull(activity)) continue;
                List<ActivityItem> itemList = activity.getItemList();
                if (itemList == null) {
                    // An activity with no items has nothing to upload, so state 1 moves straight
                    // to 2 and is saved, which lets nextActivityToSubmit pick it.
                    if (activity.getLocal() == 1) {
                        activity.setLocal(2);
                        LitClassActivityDao.Instance().update(activity);
                        postActivityNotification(activity, false, true);
                    }
                    if (activity.getLocal() == 5) {
                        postActivityNotification(activity, false, true);
                    }
                    continue;
                }
                // Moving 1 to 2 once every item is settled is what makes nextActivityToSubmit pick
                // the activity up.
                if (activity.getLocal() == 1
                        && allItemsDone(activity)) {
                    activity.setLocal(2);
                    LitClassActivityDao.Instance().update(activity);
                    postActivityNotification(activity, false, true);
                }
                if (activity.getLocal() == 5) {
                    postActivityNotification(activity, false, true);
                }

                // With the Wi-Fi-only setting on a mobile network, no file is handed out, but the
                // status updates above still happen.
                if (BTEngine.singleton().getConfig().isUploadInWifi() &&
                        BTNetWorkUtils.isMobileNetwork(context)) {
                    continue;
                }
                for (int j = 0; j < itemList.size(); j++) {
                    ActivityItem item = itemList.get(j);
                    if (item == null) continue;
                    int local = item.getType() != null && item.getType() == 0 ?
                            7
                            : 1;
                    Integer lo = item.getLocal();
                    if (lo != null && lo == local) {
                        // Both branches set the item to 2; the difference is that an activity in
                        // state 5 is not moved to 2 and saved.
                        if (activity.getLocal() == 5) {
                            item.setLocal(2);
                        }else {
                            item.setLocal(2);
                            if (activity.getLocal() == 1) {
                                activity.setLocal(2);
                                LitClassActivityDao.Instance().update(activity);
                                postActivityNotification(activity, false, true);
                            }
                        }
                        LocalFileData src = FileDataUtils.createLocalFileData(item.getData());
                        // Returning null here ends processUploadQueue for this pass even if other
                        // items are ready, and the item has already been set to 2.
                        if (src == null) return null;
                        src.setActid(activity.getActid());
                        src.setItemIndex(itemList.indexOf(item));

                        src.setStatus(0);
                        int retryCount = src.getUploadRetries() != null ? src.getUploadRetries() : 0;
                        src.setUploadRetries(retryCount + 1);
                        return src;
                    }
                }
            }
            return null;
        }
    }

    /**
     * True while any item is in state 2 or 7; failure handling uses it to decide whether an
     * activity can leave the queue.
     */
    private boolean hasPendingItems(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) return false;
        for (int i = 0; i < itemList.size(); i++) {
            ActivityItem item = itemList.get(i);
            if (item == null) continue;
            if (item.getLocal() != null) {
                int local = item.getLocal();
                if (local == 2
                        || local == 7) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when every non-null item with a non-null state is in 0 or -3; items with null state are
     * ignored and a null list counts as done. Example: states [0, -3, null] give true, while [0,
     * 3] give false.
     */
    private boolean allItemsDone(Activity activity) {
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList == null) return true;
        for (int i = 0; i < itemList.size(); i++) {
            ActivityItem item = itemList.get(i);
            if (item == null) continue;
            if (item.getLocal() != null) {
                int local = item.getLocal();
                if (local != 0
                        && local != -3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first queued activity in state 2 or 5 whose items are all settled, after raising
     * its retryCount (null becomes 1) and dropping its -3 items. Both submit methods remove the
     * returned activity from the queue, so the submitActivities loop moves on to the next one.
     */
    private Activity nextActivityToSubmit() {
        synchronized (lock) {
            for (int i = 0; i < activityQueue.size(); i++) {
                Activity activity = activityQueue.get(i);
                if (activity != null && (activity.getLocal() == 2
                        || activity.getLocal() == 5)
                        && allItemsDone(activity)) {
                    int retryCount = activity.getRetryCount() != null ? activity.getRetryCount() : 0;
                    retryCount++;
                    activity.setRetryCount(retryCount);
                    return removeFailedItems(activity);
                }
            }
            return null;
        }
    }

    /**
     * An isEdit of 0 sends an update; null or any other value sends a create.
     */
    private void submitActivities() {
        for (Activity activity = nextActivityToSubmit();
             activity != null; activity = nextActivityToSubmit()) {
            if (activity.getIsEdit() != null && activity.getIsEdit() == 0) {
                updateActivityOnCloud(activity);
            } else {
                createActivityOnCloud(activity);
            }
        }
    }

    /**
     * Walks backwards so removals do not skip items; the list is changed in place on the queued
     * activity, so the dropped items are also gone from the object saved later.
     */
    private Activity removeFailedItems(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (int i = itemList.size() - 1; i >= 0; i--) {
                    ActivityItem item = itemList.get(i);
                    if (item != null && item.getLocal() != null
                            && item.getLocal() == -3) {
                        itemList.remove(i);
                    }
                }
            }
        }
        return activity;
    }

    /**
     * Moves the activity from the queue into uploadingActivities, then either fails at once when
     * there is no network or posts a copy to "/litclass/acti/new". Each failure path sets state 3,
     * so the next reload can retry it until retryCount reaches ACTIVITY_RETRY_COUNT.
     */
    private void createActivityOnCloud(final Activity activity) {
        synchronized (lock) {
            // Removing it here is also what lets the loop in submitActivities advance past this
            // activity.
            activityQueue.remove(activity);
            if (uploadingActivities == null) {
                uploadingActivities = new ArrayList<Activity>();
            }
            if (!uploadingActivities.contains(activity)) {
                uploadingActivities.add(activity);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int rc, Object response) {
                // Database side of the response: on success it stores the server activity with
                // local -1, deletes the local row, re-keys cloud file rows from the local actid to
                // the server actid, resets the class's refresh time to 0 and raises the class's
                // stored activity count by one. On failure the local row is saved in state 3.
                synchronized (lock) {
                    if (rc == 0) {
                        BTEngine.singleton().getLitClassMgr().setActivityTextHistory("");
                        ActivityRes activityRes = (ActivityRes) response;
                        if (activityRes != null && activityRes.getActivity() != null) {
                            activityRes.getActivity().setLocal(-1);

                            LitClassActivityDao.Instance().insert(activityRes.getActivity());
                            LitClassActivityDao.Instance().deleteAt(activity);
                            if(activity.getActid() != null && activityRes.getActivity().getActid() != null){
                                LitClassCloudFileDao.Instance().updateActId(activity.getActid(), activityRes.getActivity().getActid());
                            }

                            long cid = 0;
                            if (activityRes.getActivity().getCid() != null) {
                                cid = activityRes.getActivity().getCid();
                            }
                            LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(cid, 0);
                            LitClass lc = LitClassDao.Instance().queryLitClass(cid);
                            if (lc != null) {
                                int num = 0;
                                if (lc.getActiNum() != null) {
                                    num = lc.getActiNum();
                                }
                                num++;
                                lc.setActiNum(num);
                                LitClassDao.Instance().update(lc);
                            }
                        }
                    } else {
                        // On this failure path the saved state 3 lets loadLocalActivities pick the
                        // activity again.
                        if (activity != null) {
                            activity.setLocal(3);
                            LitClassActivityDao.Instance().update(activity);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int what, int rc, Object response, Bundle requestInfo) {
                // Cache and UI side of the response: it releases the activity from
                // uploadingActivities, updates the manager's cached activity and class count, and
                // sends the notice message; on failure it sets 3, updates the cache and posts a
                // notification. The bundle receives the local id as "lactid" and the server ids as
                // "actid" and "lit_class_id".
                synchronized (lock) {
                    releaseUploadingActivity(activity);
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    Activity newActivity = null;
                    if (rc == 0) {
                        lastUploadTime = System.currentTimeMillis();
                        ActivityRes res = (ActivityRes) response;
                        if (res != null) {
                            newActivity = res.getActivity();
                        }
                        mgr.updateActivity(activity, newActivity, 0, 0);
                        long cid = 0;
                        if (newActivity != null && newActivity.getCid() != null) {
                            cid = newActivity.getCid();
                        }
                        LitClass litClass = mgr.getLitClass(cid);
                        if (litClass != null) {
                            int actiNum = 0;
                            if (litClass.getActiNum() != null) {
                                actiNum = litClass.getActiNum();
                            }
                            actiNum++;
                            litClass.setActiNum(actiNum);
                            mgr.updateClassInCache(litClass);
                        }
                        mgr.sendNoticeIMMsg(newActivity);
                    } else {
                        if (activity != null) {
                            activity.setLocal(3);
                            mgr.updateActivity(activity, activity, 0, 0);
                            postActivityNotification(activity, false, true);
                        }
                    }
                    if (activity != null) {
                        requestInfo.putLong("lactid", activity.getActid());
                    }
                    if (newActivity != null) {
                        requestInfo.putLong("actid", newActivity.getActid());
                    }
                    if (newActivity != null) {
                        requestInfo.putLong("lit_class_id", newActivity.getCid());
                    }
                }
            }
        };
        // Without a network nothing is sent: the activity is failed with state 3, saved, released
        // and reported, and its retryCount stays raised from nextActivityToSubmit.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (activity != null) {
                activity.setLocal(3);
                LitClassActivityDao.Instance().update(activity);
                releaseUploadingActivity(activity);
                BTEngine.singleton().getLitClassMgr().updateActivity(activity, activity, 0, 0);
                postActivityNotification(activity, false, true);
            }
            return;
        }
        lastUploadTime = System.currentTimeMillis();
        // The copy lets retryCount and isEdit be cleared for the request without changing the
        // activity still held in uploadingActivities.
        Activity request = copyActivity(activity);
        if (request != null) {
            request.setRetryCount(null);
            request.setIsEdit(null);
        }
        lastUploadTime = System.currentTimeMillis();
        BTEngine.singleton().getCloudCommand().runPostHttps("/litclass/acti/new", null,
                request, ActivityRes.class, listener);
    }

    /**
     * Same flow as createActivityOnCloud but posts to "/litclass/acti/update". On success the
     * local row is replaced by the server activity and user messages tied to it are updated in the
     * database and cache; the cache update gets the year and month of the activity time.
     */
    private void updateActivityOnCloud(final Activity activity) {
        synchronized (lock) {
            activityQueue.remove(activity);
            if (uploadingActivities == null) {
                uploadingActivities = new ArrayList<Activity>();
            }
            if (!uploadingActivities.contains(activity)) {
                uploadingActivities.add(activity);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int what, int rc, Object response) {
                // Unlike the create callback, this onResponse runs without taking lock.
                ActivityRes activityRes = (ActivityRes) response;
                if (rc == 0) {
                    if (activityRes != null && activityRes.getActivity() != null) {
                        //保存前将本地活动日志删除
                        LitClassActivityDao.Instance().deleteAt(activity);

                        activityRes.getActivity().setLocal(-1);
                        LitClassActivityDao.Instance().insert(activityRes.getActivity());
                        if (activityRes.getActivity().getCid() != null) {
                            LitClassRefreshTimeDao.Instance().replaceMediaStatisRefreshTime(activityRes.getActivity().getCid(), 0);
                        }

                        //活动更新的时候同步更新相关的用户消息
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByLitActIdInDb(activityRes.getActivity());
                        msgMgr.updateUserMsgByLitActIdInCache(activityRes.getActivity());
                    }
                } else {
                    if (activity != null) {
                        activity.setLocal(3);
                        LitClassActivityDao.Instance().update(activity);
                    }
                }
            }

            @Override
            public void afterResponse(int what, int rc, Object response, Bundle requestInfo) {
                synchronized (lock) {
                    releaseUploadingActivity(activity);
                    ActivityRes activityRes = (ActivityRes) response;
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    Activity newActivity = null;
                    // Calendar.MONTH counts from 0, so the +1 gives a 1-based month; an activity
                    // time in January gives month 1.
                    if (rc == 0) {
                        newActivity = activityRes.getActivity();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(newActivity.getActiTime());
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        mgr.updateActivity(activity, newActivity, year, month);
                        mgr.sendNoticeIMMsg(newActivity);
                    } else {
                        if (activity != null) {
                            activity.setLocal(3);
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(activity.getActiTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            mgr.updateActivity(activity, activity, year, month);
                            postActivityNotification(activity, false, true);
                        }
                    }
                    if (activity != null) {
                        requestInfo.putLong("lactid", activity.getActid());
                    }
                    if (newActivity != null) {
                        requestInfo.putLong("actid", newActivity.getActid());
                    }
                    if (newActivity != null) {
                        requestInfo.putLong("lit_class_id", newActivity.getCid());
                    }
                }
            }
        };

        // Fails the activity with state 3 when there is no network, and also passes the year and
        // month from its activity time to the cache update.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (activity != null) {
                activity.setLocal(3);
                LitClassActivityDao.Instance().update(activity);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(activity.getActiTime());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                releaseUploadingActivity(activity);
                BTEngine.singleton().getLitClassMgr().updateActivity(activity, activity, year, month);
                postActivityNotification(activity, false, true);
            }
            return;
        }

        Activity request = copyActivity(activity);
        if (request != null) {
            request.setRetryCount(null);
            request.setIsEdit(null);
        }
        BTEngine.singleton().getCloudCommand().runPostHttps("/litclass/acti/update", null,
                request, ActivityRes.class, listener);
    }

    /**
     * A Gson round trip builds a separate object graph with the same field values; any exception
     * during the round trip yields null.
     */
    private Activity copyActivity(Activity activity) {
        if (activity != null) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(gson.toJson(activity), Activity.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Runs on the handler thread. When the app is in the foreground and wifiNet is true it sends
     * MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL; otherwise it shows failure notification 1000 with
     * class id 0.
     */
    private void notifyTempFileFailed(final Activity act ,final boolean wifiNet){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && wifiNet) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL, msg);
                }else {
                    String msgStr = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000, msgStr, 0, true);
                }
            }
        });
    }


    /**
     * cid, actid and status are read now, so the runnable reports the state as of this call even
     * if the activity changes before it runs; all three must be non-null because they are unboxed.
     * In state 3 with wifiNet true it also shows a failure notification naming the class, and in
     * the foreground schedules its cancel.
     */
    public void postActivityNotification(final Activity activity, final boolean updateInviteBar
            , final boolean wifiNet) {
        if (activity == null) return;
        final long cid = activity.getCid();
        final long actid = activity.getActid();
        final int status = activity.getLocal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getLitClassMgr().updateActivityStatus(cid, actid, status, 0, 0);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle bundle = msg.getData();
                bundle.putLong("actid", actid);
                bundle.putInt("status", status);
                if (updateInviteBar) {
                    bundle.putBoolean("update_invite_bar", true);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD, msg);
                //对于进度条提示出错的显示notification.
                if (status == 3 && wifiNet) {
                    LitClass classInfo = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                    // An unknown class gives an empty name in the notification text.
                    String className = classInfo != null ? classInfo.getName() : "";
                    String msgStr = context.getResources().getString(R.string.str_act_fail_notification, className);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000, msgStr, cid, true);
                    //如果在前台发送消息.
                    if (AppUtils.isAppResume(context) && handler != null) {
                        Message msgFail = handler.obtainMessage(CANCEL_FAIL_NOTI);
                        // 5 * 1000 ms is a 5 second delay before CANCEL_FAIL_NOTI clears the
                        // notification.
                        handler.sendMessageDelayed(msgFail, 5 * 1000);
                    }
                }
            }
        });
    }

    /**
     * The search runs under the lock. Only activityQueue is searched, so a file whose activity has
     * moved to uploadingActivities is treated as having no activity.
     */
    private Activity findQueuedActivity(long actId) {
        synchronized (lock) {
            if (activityQueue != null) {
                for (Activity activity : activityQueue) {
                    if (activity != null && activity.getActid() != null
                            && activity.getActid() == actId) {
                        return activity;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Swaps in the edited activity object for the first queued entry with the same actid; it does
     * nothing when that activity is not queued and touches neither uploadingActivities nor the
     * database.
     */
    public void updateActivityAfterEditDone(Activity newActivity) {
        if (newActivity == null || newActivity.getActid() == null) return;
        long actId = newActivity.getActid();
        synchronized (lock) {
            if (activityQueue != null) {
                for (int i = 0; i < activityQueue.size(); i++) {
                    Activity activity = activityQueue.get(i);
                    if (activity != null && activity.getActid() != null
                            && activity.getActid() == actId) {
                        activityQueue.set(i, newActivity);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the uploader to drop every file queued for this actid; it does not take lock.
     */
    public void removeFile(long actId) {
        if (uploader != null) {
            uploader.removeFile(actId);
        }
    }

    /**
     * Called from both response handlers and from the no-network paths, so an activity is removed
     * from uploadingActivities once its request has finished or been abandoned.
     */
    private void releaseUploadingActivity(Activity activity) {
        synchronized (lock) {
            if (uploadingActivities != null) {
                uploadingActivities.remove(activity);
            }
        }
    }

    /**
     * Takes no lock itself; its shown caller, loadLocalActivities, already holds lock.
     */
    private Activity findUploadingActivity(long actId) {
        if (uploadingActivities != null) {
            for (Activity activity : uploadingActivities) {
                if (activity != null && activity.getActid() != null &&
                        activity.getActid() == actId) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Any exception, such as a null item list or an index past the end, is printed and gives null.
     */
    private ActivityItem getActivityItem(Activity act, int index) {
        try {
            List<ActivityItem> itemList = act.getItemList();
            return itemList.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the queued activity and item for the finished file. On success it moves the uploaded
     * temp file into the file cache, records the server file id, stores the server file data in
     * the item and sets state 0. On failure it sets the item and activity to 3 and deletes the
     * temp file. Either way the task is then started or flagged for a rerun.
     */
    @Override
    public void onFileUploadDone(final LocalFileData file, final FileDataRes response, String md5) {
        Gson gson = GsonUtil.createGson();

        //停止照片上传,或者活动删除的时候关闭服务
        if(activityQueue == null || activityQueue.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)){
            BTEngine.singleton().stopForegroundService(ScreenService.litActUpload);
        }

        synchronized (lock) {
            Activity act = findQueuedActivity(file.getActid());
            if (act != null) {
                ActivityItem item = getActivityItem(act, file.getItemIndex());
                // Returning here leaves the synchronized block and also skips the rerun posted at
                // the end.
                if (item == null) return;
                //统计文件上传失败
                if(response != null && response.getRc() == 6001){
                    Map<String, String> componetMap = new HashMap<String, String>();
                    componetMap.put("From", "new or edit activity");
                    Flurry.logEvent("Error File Upload Fail", componetMap);
                }
                if (response != null && response.getRc() == 0) {
                    String localData = gson.toJson(response.getFileData());
                    String[] urls = null;
                    // For non-GIF images it uses the large image URLs and deletes the file at
                    // getFilePath; videos (media type 3) also delete their source when it lies
                    // under the capture temp directory.
                    if (BTFileUtils.getMediaType(file.getUploadTempPath()) == 1
                            && !FileDataUtils.isGIF(file.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(response.getFileData());
                        BTFileUtils.deleteFile(file.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(response.getFileData());
                        if (BTFileUtils.getMediaType(file.getUploadTempPath()) == 3) {
                            Map<String, String> componetMap = new HashMap<String, String>();
                            componetMap.put("Result", "successful");
                            Flurry.logEvent("Video Uploader End", componetMap);

                            String srcFilePath = file.getSrcFilePath();
                            if(!TextUtils.isEmpty(srcFilePath) && srcFilePath.startsWith(Config.getCaptureTempPath())){
                                File videoSrc = new File(srcFilePath);
                                videoSrc.delete();
                            }
                        } else {
                            if(FileDataUtils.isGIF(file.getUploadTempPath())) {
                                //这种情况需要删除缓存文件
                                BTFileUtils.deleteFile(file.getFilePath());
                            }
                        }
                    }
                    if (urls != null) {
                        // A non-empty md5 string is used as the path of the file to move;
                        // otherwise the upload temp file is moved. The second URL entry is the
                        // target, which is then registered with FileCacheMgr.
                        File md5File = null;
                        if (!TextUtils.isEmpty(md5)) {
                            md5File = new File(md5);
                        } else {
                            md5File = new File(file.getUploadTempPath());
                        }
                        md5File.renameTo(new File(urls[1]));
                        FileCacheMgr.Instance().addFile(urls[1]);
                    }
                    long fileId = 0;
                    if (response.getFileData() != null && response.getFileData().getFid() != null) {
                        fileId = response.getFileData().getFid();
                    }
                    // Types 0 and 1 make the same call, recording the server file id against this
                    // activity and source path; other types record nothing.
                    if (item.getType() != null) {
                        if (item.getType() == 0) {
                            LitClassCloudFileDao.Instance().updateFileId(file.getActid(), file.getSrcFilePath(), fileId);
                        } else if(item.getType() == 1){
                            LitClassCloudFileDao.Instance().updateFileId(file.getActid(), file.getSrcFilePath(), fileId);
                        }
                    }
                    item.setData(localData);
                    item.setLocal(0);
                    LitClassActivityDao.Instance().update(act);

                    // An activity already failed in state 3 leaves both lists once nothing is
                    // pending, so it is not submitted in this run.
                    if (act.getLocal() == 3 && !hasPendingItems(act)) {
                        activityQueue.remove(act);
                        if (uploadingActivities != null) {
                            uploadingActivities.remove(act);
                        }
                        postActivityNotification(act, false, true);
                    }

                    if (!hasPendingItems(act)) {
                        lastUploadTime = System.currentTimeMillis();
                    }
                } else {
                    try{
                        // The item keeps this file's data, including its uploadRetries, so
                        // isItemReady can count the attempt on a later load; a serialization
                        // failure leaves the old data in place.
                        item.setData(GsonUtil.createGson().toJson(file));
                    }catch (Exception ex){

                    }
                    item.setLocal(3);
                    // An activity in state 5 keeps that state and is not saved here.
                    if(act.getLocal() == null || act.getLocal() != 5){
                        act.setLocal(3);
                        LitClassActivityDao.Instance().update(act);
                    }
                    BTFileUtils.deleteFile(file.getUploadTempPath());

                    // With nothing pending the activity leaves both lists; state 5 asks the UI to
                    // update its invite bar as well.
                    if (!hasPendingItems(act)) {
                        activityQueue.remove(act);
                        if (uploadingActivities != null) {
                            uploadingActivities.remove(act);
                        }
                    //添加删除的处理
                       if(act.getLocal() != null && act.getLocal() == 5){
                           postActivityNotification(act, true, true);
                       }else {
                           postActivityNotification(act, false, true);
                       }
                    }

                    //编辑统计
                    if (BTFileUtils.getMediaType(file.getUploadTempPath()) == 3) {
                        Map<String, String> componetMap = new HashMap<String, String>();
                        componetMap.put("Result", "fail");
                        Flurry.logEvent("Video Uploader End", componetMap);
                    }
                }
            } else {
                BTFileUtils.deleteFile(file.getUploadTempPath());
            }
        }

        // running is checked on the handler thread, the same thread that clears it in
        // onUploadResult, so a finished file either starts a new task or sets restartRequested for
        // the running one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    runUploadTask();
                } else {
                    restartRequested = true;
                }
            }
        });
    }

    @Override
    public void onFileUploadDone(LocalFileData file, int result) {

    }

    /**
     * preAct selects the action-level message keyed by "actid"; otherwise the class-level message
     * keyed by "lit_class_id" is sent. Both carry the file as msg.obj.
     */
    private void postProgress(final LocalFileData file, final int progress, final long id, final boolean preAct) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = file;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                String msgType = MSG_ACTIVITY_UPLOAD_PROGRESS;
                if (preAct) {
                    msgType = MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT;
                    bundle.putLong("actid", id);
                } else {
                    bundle.putLong("lit_class_id", id);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(msgType, msg);
            }
        });
    }

    @Override
    public void onNewProgress(LocalFileData file, int progress, long classId) {
        postProgress(file, progress, classId, false);
    }

    @Override
    public void onNewActProgress(LocalFileData file, int progress, long actId) {
        postProgress(file, progress, actId, true);
    }

    /**
     * Same failure handling as onFileUploadDone except that the item data is not replaced and no
     * temp file is deleted; wifiNet decides whether postActivityNotification may show the failure
     * notification. prepareAndUpload always passes false.
     */
    private void markFileFailed(LocalFileData file, final boolean wifiNet) {
        synchronized (lock) {
            Activity act = findQueuedActivity(file.getActid());
            if (act != null) {
                ActivityItem item = getActivityItem(act, file.getItemIndex());
                if (item == null) return;

                item.setLocal(3);
                if(act.getLocal() == null || act.getLocal() != 5){
                    act.setLocal(3);
                    LitClassActivityDao.Instance().update(act);
                }

                if (!hasPendingItems(act)) {
                    activityQueue.remove(act);
                    if (uploadingActivities != null) {
                        uploadingActivities.remove(act);
                    }
                    //添加删除的处理
                    if(act.getLocal() != null && act.getLocal() == 5){
                        postActivityNotification(act, true, wifiNet);
                    }else {
                        postActivityNotification(act, false, wifiNet);
                    }
                }

                //编辑统计
                if (BTFileUtils.getMediaType(file.getUploadTempPath()) == 3) {
                    Map<String, String> componetMap = new HashMap<String, String>();
                    componetMap.put("Result", "fail");
                    Flurry.logEvent("Video Uploader End", componetMap);
                }
            }
        }
    }

    /**
     * Sets the item to -3 and deletes the file at getFilePath; the activity's own state is not
     * changed.
     */
    private void discardFile(LocalFileData file) {
        synchronized (lock) {
            Activity act = findQueuedActivity(file.getActid());
            if (act != null) {
                ActivityItem item = getActivityItem(act, file.getItemIndex());
                if (item == null) return;
                item.setLocal(-3);
                BTFileUtils.deleteFile(file.getFilePath());
            }
        }
    }

    /**
     * A directory under the upload temp area; doInBackground creates it at the start of a pass and
     * deletes it when the queue ends empty.
     */
    private String getUploadTempPath(){
        return new File(Config.getUploadTmpFileDir(), "tmp_litclass_upload").getAbsolutePath();
    }

    class UploadTask extends AsyncTask<Object, Object, Integer> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; restartRequested is cleared so that
            // only files finishing during this pass cause a rerun.
            running = true;
            restartRequested = false;
            // 启动前台服务
            BTEngine.singleton().startForegroundService(ScreenService.litActUpload);
        }

        @Override
        protected void onPostExecute(Integer rc) {
            onUploadResult(rc);
        }

        /**
         * The order matters: marked deletions go first so deleted activities are never uploaded,
         * loading comes before photo copying, photos must reach state 7 before processUploadQueue
         * can pick them, and submission comes last so activities settled in this pass are sent.
         * RuntimeException is caught so onPostExecute still runs and clears running.
         */
        protected Integer doInBackground(Object... params) {
            try {
                String dir = getUploadTempPath();
                File uploadTmpDir = new File(dir);
                if (uploadTmpDir.exists()) {
                    // A regular file at the directory path is deleted and replaced with a
                    // directory, so createTempFile in prepareAndUpload has somewhere to write.
                    if (uploadTmpDir.isFile()) {
                        BTFileUtils.deleteFile(uploadTmpDir.getAbsolutePath());
                        uploadTmpDir.mkdirs();
                    }
                } else {
                    uploadTmpDir.mkdirs();
                }
                deleteMarkedActivities();
                if (stopped) return 0;
                loadLocalActivities();
                if (stopped) return 0;
                prepareLocalPhotos();
                if (stopped) return 0;
                processUploadQueue();
                if (stopped) return 0;
                submitActivities();
                // An empty queue removes the temp directory. Activities whose cloud request is
                // still in flight stay in uploadingActivities until their response arrives.
                synchronized (lock) {
                    if (activityQueue == null || activityQueue.size() <= 0) {
                        BTFileUtils.deleteFolder(uploadTmpDir);
                    }
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        /**
         * After a stop, every queued activity has its in-progress uploads cancelled and both lists
         * are dropped, so the next start() loads fresh from the DAO. A rerun follows when not
         * stopped and either a reload or a restart was requested.
         */
        protected void onUploadResult(Integer rc) {
            //如果被终止,这些没有进行上传的队列,清空相关条目
            if (stopped) {
                synchronized (lock) {
                    if (activityQueue != null) {
                        for (Activity activity : activityQueue) {
                            cancelItemUploads(activity);
                        }
                        activityQueue.clear();
                        // A null queue sends the next loadLocalActivities into its first branch,
                        // which replaces the whole queue from the DAO.
                        activityQueue = null;
                        if (uploadingActivities != null) {
                            uploadingActivities.clear();
                        }
                        uploadingActivities = null;
                    }
                }
            }

            running = false;
            // As in onFileUploadDone, an empty queue or no network stops the foreground service.
            if (activityQueue == null || activityQueue.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.litActUpload);
            }

            // Example: start() called mid-pass sets reloadPending while runUploadTask returns
            // early; this check then starts the follow-up task that performs the reload.
            if (!stopped && (reloadPending || restartRequested)) {
                runUploadTask();
            }
        }
    }
}
