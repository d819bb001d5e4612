/*
 * Keeps a queue of locally saved homework submissions. It uploads each local media item through a
 * FileUploaderPost, then posts the finished work to the "/litclass/acti/homework/submit" endpoint.
 * Each AsyncTask pass runs fixed steps in order: prepare the temp folder, drop works flagged for
 * deletion, load works from HomeWorkSubmitDataDao, copy pending photos, hand files to the
 * uploader, then submit works whose items are all done. The pass, the uploader callbacks and the
 * public edit and delete methods all share pendingWorks, submittingWorks and each work's local
 * status, guarded by one lock. Callbacks update item state and then ask for another pass, and UI
 * updates go out through uiHandler as MessageLooper messages.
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
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.bravero.webser.litclass.api.HomeWorkSubmitDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.LitClassCloudFileDao;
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
import java.util.HashMap;
import java.util.List;

/**
 * Implements FileUploadListener so the FileUploaderPost reports completion and progress of each
 * file it was given back into this class.
 */
public class HomeWorkUploader implements FileUploadListener {
    /**
     * Exclusive upper bound used both for a work's retryCount and for an item's uploadRetries.
     * With 2, counts 0 and 1 still allow another attempt and a count of 2 does not.
     */
    public final static int ACTIVITY_RETRY_COUNT = 2;
    /**
     * The what value that makes uiHandler cancel notifications under id 1000, the same id that
     * notifyTempFileFail uses for its failure notification.
     */
    public final static int CANCEL_FAIL_NOTI = 1;

    /**
     * Message names sent through the engine's MessageLooper. There are two for per-file and
     * per-work progress, one for a temp file failure while the app is in front, and one for a
     * work's status change.
     */
    public final static String MSG_WORK_UPLOAD_PROGRESS = "MSG.LITCLASS.WORK.UPLOAD.PROGRESS";
    public final static String MSG_WORK_UPLOAD_PROGRESS_PRE_ACT = "MSG.LITCLASS.WORK.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_WORK_UPLOAD_CREATE_TEMP_FAIL = "MSG.LITCLASS.WORK.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_WORK_UPLOAD = "MSG.LITCLASS.WORK.UPLOAD";
    public static final String MSG_WORK_UPLOAD_FILE_NOT_EXIST = "MSG.LITCLASS.WORK.UPLOAD.FILE.NOT.EXIST";

    private Context context;
    private FileUploaderPost fileUploader;
    /**
     * Guards pendingWorks, submittingWorks and the status fields of the works inside them. These
     * are touched by the AsyncTask thread, the uiHandler thread and the uploader callbacks.
     */
    private final Object lock;

    /**
     * Works that are still uploading or waiting to be submitted. It is null until loadLocalWorks
     * fills it and is set back to null when onUploadFinished handles a stop.
     */
    private ArrayList<HomeWorkSubmitData> pendingWorks;
    /**
     * Works already handed to the server request. loadLocalWorks checks it so that a work in
     * flight is not queued a second time from the database.
     */
    private ArrayList<HomeWorkSubmitData> submittingWorks;
    /**
     * Set by start(). It tells loadLocalWorks to read the database, and onUploadFinished starts
     * another pass while it is still set.
     */
    private volatile boolean needRefresh = false;
    /**
     * Checked between the steps of a pass. When it is set the pass returns early, and
     * onUploadFinished cancels and drops every queued work.
     */
    private volatile boolean stopRequested = false;

    /**
     * True from onPreExecute until onUploadFinished. startUpload returns at once while it is set,
     * so a second pass is not started on top of a running one.
     */
    boolean uploading = false;
    /**
     * Set when an upload callback arrives while a pass is running; onUploadFinished then starts
     * one more pass so the callback's result is picked up.
     */
    boolean restartRequested = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this uploader.
     * Progress, status and failure messages are all posted through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CANCEL_FAIL_NOTI) {
                BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
            }
        }
    };

    public HomeWorkUploader(Context context) {
        this.context = context;
        // Initializes the block-upload database adapter singleton with the context before the
        // uploader that relies on block uploads is created.
        BlockUploadDBAdapter.Instance(context);
        fileUploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Looks only in pendingWorks and does not take the lock, so it returns null for a work that is
     * not queued even if it is in the database.
     */
    public HomeWorkSubmitData getHomeWork(long hid) {
        return findLocalWork(hid);
    }

    /**
     * If the work is queued, its queued object gets local 4 and the next pass's removeDeletedWorks
     * cancels its uploads and drops it. Otherwise the uploader entry is removed here and each
     * local item's video splitting or temp file is cleaned up at once.
     */
    public void deleteHomeWork(HomeWorkSubmitData work) {
        if (work == null || work.getHid() == null) return;
        long hid = work.getHid();
        synchronized (lock) {
            if (pendingWorks != null) {
                for (HomeWorkSubmitData data : pendingWorks) {
                    if (data == null || data.getHid() == null) continue;
                    if (data.getHid() == hid) {
                        // Local 4 is the value findDeletedWork matches. The work stays in the list
                        // until the next pass removes it, so getHomeWork can still return it until
                        // then.
                        data.setLocal(4);
                        removeFile(hid);
                        List<HomeWorkSubmitDataItem> items = data.getItemList();
                        if (items != null && items.size() > 0) {
                            for (HomeWorkSubmitDataItem item : items) {
                                if (item == null) continue;
                                if (LitClassMgr.isLocal(item)) {
                                    LocalFileData fd = FileDataUtils.createLocalFileData(item.getData());
                                    // For a queued work the splitter is stopped for each local
                                    // item directly, without the needVideoSplitter check used in
                                    // the branch below.
                                    fileUploader.stopVideoSplitter(fd);
                                }
                            }
                        }
                        // Returns after the first hid match, so the cleanup below runs only when
                        // the work is not found in pendingWorks.
                        return;
                    }
                }
            }
        }
        // Reached when pendingWorks is null or has no work with this hid.
        removeFile(hid);
        List<HomeWorkSubmitDataItem> items = work.getItemList();
        if (items != null && items.size() > 0) {
            for (HomeWorkSubmitDataItem item : items) {
                if (item == null) continue;
                if (LitClassMgr.isLocal(item)) {
                    LocalFileData fd = FileDataUtils.createLocalFileData(item.getData());
                    // Items that go through video splitting have the splitter stopped; the other
                    // local items have their temporary copy deleted instead.
                    if (BlockFileUploadBaseRunnable.needVideoSplitter(fd)) fileUploader.stopVideoSplitter(fd);
                    else BlockFileUploadBaseRunnable.deleteTempFile(fd);
                }
            }
        }
    }

    public void removeFile(long hid) {
        if (fileUploader != null) {
            fileUploader.removeFile(hid);
        }
    }

    /**
     * Asks for a database reload and clears an earlier stop before starting. If a pass is already
     * running, startUpload does nothing, and onUploadFinished sees needRefresh and starts the next
     * pass.
     */
    public void start() {
        needRefresh = true;
        stopRequested = false;
        startUpload();
    }

    public void resetLastProgressState() {
        if (fileUploader != null) {
            fileUploader.resetLastProgressState();
        }
    }

    public void switchNetworkType() {
        fileUploader.switchNetworkType();
    }

    public void stop() {
        // Only sets the flag. The running pass stops at its next check, and the cancelling and
        // list clearing happen in onUploadFinished on the main thread.
        stopRequested = true;
    }

    /**
     * Takes a work out of the upload flow so it can be edited, saving it with local 6. Returns 0
     * when the work was in pendingWorks, or in the database at any status but 2. Returns 108 for a
     * stored work at local 2, and 102 when neither source holds the hid.
     */
    public int requestEditLocalWork(long hid) {
        synchronized (lock) {
            if (pendingWorks != null) {
                for (HomeWorkSubmitData work : pendingWorks) {
                    if (work != null && work.getHid() == hid) {
                        // Cancels the uploader jobs of items at local 2 before the work leaves
                        // both lists. Returning right after the remove keeps the for-each loop
                        // from continuing over the changed list.
                        cancelWorkUploads(work);
                        pendingWorks.remove(work);
                        if (submittingWorks != null) submittingWorks.remove(work);

                        // Local 6 makes loadLocalWorks leave the work's item statuses alone, so
                        // none of its files are handed out while it is being edited.
                        work.setLocal(6);
                        HomeWorkSubmitDataDao.Instance().update(work);

                        return 0;
                    }
                }
            }

            HomeWorkSubmitData work = HomeWorkSubmitDataDao.Instance().queryLocalHomeWork(hid);
            if (work != null) {
                // A stored work at local 2 is left unchanged and the caller gets 108 instead of 0.
                if (work.getLocal() != null && work.getLocal() == 2)
                    return 108;


                work.setLocal(6);
                HomeWorkSubmitDataDao.Instance().update(work);
                List<HomeWorkSubmitDataItem> items = work.getItemList();
                if (items != null && !items.isEmpty()) {
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item != null && LitClassMgr.isLocal(item)) {
                            LocalFileData fd = FileDataUtils.createLocalFileData(item.getData());
                            if (BlockFileUploadBaseRunnable.needVideoSplitter(fd)) fileUploader.stopVideoSplitter(fd);
                            else BlockFileUploadBaseRunnable.deleteTempFile(fd);
                        }
                    }
                }
                return 0;
            }
        }
        return 102;
    }

    /**
     * Returns while a pass is running so that passes do not overlap. An Error thrown while
     * creating or starting the task is printed and swallowed, and uploading then stays false.
     */
    final void startUpload() {
        if (uploading) return;
        try {
            new UploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * One pass of the pipeline. doInBackground runs the steps off the main thread, while
     * onPreExecute and onPostExecute run on the main thread and flip the uploading flag and the
     * foreground service.
     */
    class UploadTask extends AsyncTask {
        private UploadTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doUpload(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUploadFinished((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // Set before doInBackground starts, so any startUpload call made from now on returns
            // early and callbacks fall back to restartRequested.
            uploading = true;
            // Cleared here so that only callbacks arriving during this pass ask for a follow-up
            // pass.
            restartRequested = false;
            // Keeps a foreground service up while uploading. onUploadFinished and onFileUploadDone
            // stop it when nothing is queued or the network is gone.
            BTEngine.singleton().startForegroundService(ScreenService.homeworkUpload);
        }

        /**
         * Runs the steps in a fixed order and checks stopRequested between them. It returns 0 in
         * every case, and a RuntimeException from any step is printed and ends the pass.
         */
        protected Integer doUpload(Object... params) {
            try {
                String tmpPath = getUploadTmpPath();
                File pathFile = new File(tmpPath);
                // A plain file sitting at the temp path is deleted and replaced by a directory. An
                // existing directory is kept with its contents.
                if (pathFile.exists()) {
                    if (pathFile.isFile()) {
                        BTFileUtils.deleteFile(pathFile.getAbsolutePath());
                        pathFile.mkdirs();
                    }
                } else {
                    pathFile.mkdirs();
                }

                // Drops works that deleteHomeWork flagged with local 4 before any other step looks
                // at the queue.
                removeDeletedWorks();
                if (stopRequested)
                    return 0;
                loadLocalWorks();
                if (stopRequested)
                    return 0;
                // Runs before uploadNextFile because nextFileToUpload hands out photo items only
                // at local 7, and copyPendingPhotos is what moves them there from 1.
                copyPendingPhotos();
                if (stopRequested)
                    return 0;
                // Only starts the uploads. Their results arrive later in onFileUploadDone, which
                // asks for another pass so finished works get submitted.
                uploadNextFile();
                if (stopRequested)
                    return 0;
                // Only works at 2 or 5 whose items are all at 0 or -3 are submitted here. The rest
                // wait for a later pass.
                submitPendingWorks();

                synchronized (lock) {
                    // With nothing queued the temp folder and any leftover copies are deleted and
                    // submittingWorks is emptied. A later reload may then queue those works again.
                    if (pendingWorks == null || pendingWorks.size() <= 0) {
                        BTFileUtils.deleteFolder(pathFile);
                        if (submittingWorks != null)
                            submittingWorks.clear();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Runs on the main thread after doUpload. On a stop it cancels the uploads of every queued
         * work and nulls both lists. It stops the foreground service when nothing is queued or
         * there is no network, and starts another pass if a reload or restart was asked for and no
         * stop is pending.
         */
        protected void onUploadFinished(Integer result) {
            if (stopRequested) {
                synchronized (lock) {
                    if (pendingWorks != null) {
                        for (HomeWorkSubmitData work : pendingWorks) {
                            cancelWorkUploads(work);
                        }
                        pendingWorks.clear();
                        // After this, getHomeWork and the upload callbacks find no queued work
                        // until a later pass reloads the queue from the database.
                        pendingWorks = null;
                        if (submittingWorks != null)
                            submittingWorks.clear();
                        submittingWorks = null;
                    }
                }
            }
            // Cleared before the restart check below, otherwise the startUpload call there would
            // return at once.
            uploading = false;
            if (pendingWorks == null || pendingWorks.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context))
                BTEngine.singleton().stopForegroundService(ScreenService.homeworkUpload);
            if (!stopRequested && (needRefresh || restartRequested))
                startUpload();
        }
    }

    /**
     * Calls findDeletedWork again after each removal instead of removing while iterating, which
     * would break the for-each loop. It returns at once when nothing has been loaded yet.
     */
    private void removeDeletedWorks() {
        synchronized (lock) {
            if (pendingWorks == null) return;
            HomeWorkSubmitData work = findDeletedWork();
            while (work != null) {
                cancelWorkUploads(work);
                pendingWorks.remove(work);
                if (submittingWorks != null) submittingWorks.remove(work);
                work = findDeletedWork();
            }
        }
    }


    /**
     * Removes from the uploader each item at local 2, the status nextFileToUpload gives an item
     * when it hands it out. The LocalFileData is rebuilt from the item's JSON and given the work
     * hid and item index, the same values nextFileToUpload set before the upload started.
     */
    private void cancelWorkUploads(HomeWorkSubmitData work) {
        if (work == null) return;

        final List<HomeWorkSubmitDataItem> items = work.getItemList();
        if (items != null && items.size() > 0) {
            for (HomeWorkSubmitDataItem item : items) {
                if (item != null && item.getLocal() != null && item.getLocal() == 2) {
                    LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                    if (lfd != null) {
                        lfd.setActid(work.getHid());
                        lfd.setItemIndex(items.indexOf(item));
                        fileUploader.removeFile(lfd);
                    }
                }
            }
        }
    }

    /**
     * Returns the first work at local 4, or null when there is none; works without a status are
     * skipped.
     */
    private HomeWorkSubmitData findDeletedWork() {
        if (pendingWorks == null || pendingWorks.size() <= 0) return null;
        for (HomeWorkSubmitData work : pendingWorks) {
            if (work == null || work.getLocal() == null) continue;
            if (work.getLocal() == 4) {
                return work;
            }
        }
        return null;
    }

    /**
     * Has two paths. If pendingWorks already holds works, a refresh adds database works that are
     * neither queued nor submitting to the front of the queue, skipping works whose retries are
     * used up. If the queue is null or empty, a refresh replaces it with the database list.
     * Without needRefresh the database is not read at all.
     */
    private void loadLocalWorks() {
        synchronized (lock) {
            if (pendingWorks != null && pendingWorks.size() > 0) {
                if (needRefresh) {
                    ArrayList<HomeWorkSubmitData> list = HomeWorkSubmitDataDao.Instance().queryLocalWorkList();
                    if (list != null) {
                        // Walking from the end while inserting at index 0 keeps the added works in
                        // database order ahead of the existing ones. For example, A, B, C are
                        // added as C, then B, then A, and end up as A, B, C followed by the old
                        // queue.
                        for (int i = list.size() - 1; i >= 0; --i) {
                            HomeWorkSubmitData work = list.get(i);
                            if (work == null || work.getLocal() == null) continue;
                            if (work.getLocal() == 3 ||
                                    work.getLocal() == 6 ||
                                    work.getLocal() == 2) {
                                // A work at 3, 6 or 2 that canRetryWork rejects is not added. One
                                // that passes at 3 is set back to 1 so its items can be handed out
                                // again.
                                if (!canRetryWork(work)) continue;
                                if (work.getLocal() == 3) {
                                    work.setLocal(1);
                                }
                            }

                            // Works already in pendingWorks or submittingWorks keep their queued
                            // object, so the same hid is not queued twice.
                            HomeWorkSubmitData data = findLocalWork(work.getHid());
                            if (data == null) {
                                data = findSubmittingWork(work.getHid());
                            }

                            if (data == null) {
                                List<HomeWorkSubmitDataItem> items = work.getItemList();
                                if (items != null) {
                                    for (HomeWorkSubmitDataItem item : items) {
                                        if (item == null) continue;
                                        Integer local = item.getLocal();
                                        // Items at 0 or -3 count as done in allItemsDone and are
                                        // left alone. Items at 1 already wait, and items with no
                                        // type or status are skipped. The rest go to 1 only if
                                        // their own retries allow it and the work is not at 6.
                                        if ((local != null && local == 0) ||
                                                (local != null && local == -3)) {
                                            continue;
                                        }
                                        if (item.getType() == null || local == null || local == 1)
                                            continue;
                                        if (!canUploadItem(item)) continue;
                                        if (work.getLocal() == 6) continue;

                                        item.setLocal(1);
                                    }
                                }

                                pendingWorks.add(0, work);
                            }
                        }
                    }
                    // Cleared only inside the refresh branch. When the queue is non-empty and no
                    // refresh is due, the method returns without touching anything.
                    needRefresh = false;
                }
                return;
            }

            if (!needRefresh) {
                return;
            }
            // Replaces the whole list reference under the lock. A null result from the query
            // leaves pendingWorks null.
            pendingWorks = HomeWorkSubmitDataDao.Instance().queryLocalWorkList();
            if (pendingWorks != null && pendingWorks.size() > 0) {
                for (int i = pendingWorks.size() - 1; i >= 0; --i) {
                    HomeWorkSubmitData work = pendingWorks.get(i);
                    if (work == null || work.getLocal() == null) continue;
                    // A missing hid falls back to 0 for the uploader lookup below.
                    long hid = work.getHid() != null ? work.getHid() : 0L;
                    if (work.getLocal() == 3 ||
                            work.getLocal() == 6 ||
                            work.getLocal() == 2) {
                        // For a work that the retry check rejects: if the uploader still holds
                        // uploads for its hid, the work is dropped from the queue. Otherwise a
                        // work at 2 goes back to 1, and works at 3 or 6 stay queued unchanged.
                        // Removing by index is safe because the loop walks backward.
                        if (!canRetryWork(work)) {
                            if (fileUploader != null && fileUploader.hasUploadingByActId(hid)) {
                                pendingWorks.remove(i);
                                continue;
                            } else {
                                if (work.getLocal() == 2) {
                                    work.setLocal(1);
                                }
                            }
                        } else {
                            // A retryable work at 3 goes back to 1. Retryable works at 2 or 6 keep
                            // their status.
                            if (work.getLocal() == 3) {
                                work.setLocal(1);
                            }
                        }
                    }

                    List<HomeWorkSubmitDataItem> items = work.getItemList();
                    if (items != null) {
                        for (HomeWorkSubmitDataItem item : items) {
                            if (item == null) continue;
                            Integer local = item.getLocal();
                            if ((local != null && local == 0) ||
                                    (local != null && local == -3)) {
                                continue;
                            }
                            if (item.getType() == null || local == null || local == 1)
                                continue;
                            if (!canUploadItem(item)) continue;
                            if (work.getLocal() == 6) continue;
                            item.setLocal(1);
                        }
                    }
                }
            }
            // Reached after any reload of an empty queue, including one where the database
            // returned nothing, so the next pass does not query again unless start() is called.
            needRefresh = false;
        }
    }

    /**
     * True only when the work's retryCount is below ACTIVITY_RETRY_COUNT and every local item of
     * type 0, 1 or 2 still has upload retries left. For example, a null retryCount counts as 0 and
     * passes, while a retryCount of 2 fails whatever the items hold.
     */
    private boolean canRetryWork(HomeWorkSubmitData work) {
        if (work == null) return false;
        int retries = work.getRetryCount() != null ? work.getRetryCount() : 0;
        if (retries < ACTIVITY_RETRY_COUNT) {
            if (allItemsUploadable(work.getItemList())) return true;
        }
        return false;
    }


    /**
     * Checks only local items of type 0, 1 or 2; any other item passes. A null or empty list
     * returns true.
     */
    private boolean allItemsUploadable(List<HomeWorkSubmitDataItem> items) {
        if (items != null) {
            for (HomeWorkSubmitDataItem item : items) {
                if (item != null && LitClassMgr.isLocal(item)
                        && item.getType() != null
                        && (item.getType() == 2 || item.getType() == 0
                        || item.getType() == 1)) {
                    if (!canUploadItem(item)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads uploadRetries from the LocalFileData stored as the item's JSON, counting a missing
     * object or count as 0. For example, 1 retry passes because 1 is below 2, and 2 retries fail.
     * Items that are not local, or of another type, return false.
     */
    private boolean canUploadItem(HomeWorkSubmitDataItem item) {
        if (item != null && LitClassMgr.isLocal(item) && item.getType() != null &&
                (item.getType() == 2 || item.getType() == 0
                        || item.getType() == 1)) {
            final LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
            int retries = lfd != null ? lfd.getUploadRetries() != null ? lfd.getUploadRetries() : 0 : 0;
            if (retries < ACTIVITY_RETRY_COUNT) return true;
        }
        return false;
    }

    private void copyPendingPhotos() {
        synchronized (lock) {
            // Each photo item, type 0, at local 1 is moved to 7 and handed to copyPhotoItem under
            // the lock on the pass thread, before nextFileToUpload runs.
            for (HomeWorkSubmitData work : pendingWorks) {
                if (work == null) continue;
                List<HomeWorkSubmitDataItem> items = work.getItemList();
                if (items != null) {
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item == null) continue;
                        Integer local = item.getLocal();
                        if (local != null && local == 1
                                && item.getType() != null && item.getType() == 0) {
                            item.setLocal(7);
                            copyPhotoItem(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only local photo items reach BTFileUtils.copyFile, which gets a LocalFileData built from the
     * item's JSON.
     */
    private void copyPhotoItem(HomeWorkSubmitDataItem item) {
        if (item != null && item.getType() != null && item.getType() == 0 && LitClassMgr.isLocal(item)) {
            LocalFileData fd = FileDataUtils.createLocalFileData(item.getData());
            BTFileUtils.copyFile(fd);
        }
    }

    /**
     * Does the same status move on a fresh database query, in a new thread and without the lock.
     * The items it changes belong to the queried objects, not to the ones held in pendingWorks.
     */
    public void copyPhotoIfNeed() {
        new Thread() {
            @Override
            public void run() {
                ArrayList<HomeWorkSubmitData> pendingWorks = HomeWorkSubmitDataDao.Instance().queryLocalWorkList();
                if (pendingWorks != null) {
                    for (int i = 0; i < pendingWorks.size(); i++) {
                        HomeWorkSubmitData work = pendingWorks.get(i);
                        if (work == null) continue;
                        List<HomeWorkSubmitDataItem> items = work.getItemList();
                        if (items != null) {
                            for (HomeWorkSubmitDataItem item : items) {
                                if (item == null) continue;
                                Integer local = item.getLocal();
                                if (local != null && local == 1
                                        && item.getType() != null && item.getType() == 0) {
                                    item.setLocal(7);
                                    copyPhotoItem(item);
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Hands out waiting items one at a time until none is left. It stops early when the uploader
     * reports its task queue full for the file just added, and the rest wait for a later pass.
     */
    private void uploadNextFile() {
        LocalFileData fd = nextFileToUpload();
        while (fd != null) {
            uploadFile(fd);
            if (fileUploader.isTaskFull(fd)) break;
            fd = nextFileToUpload();
        }
    }

    /**
     * Makes a temporary copy of the item's source file in the upload temp folder and passes it to
     * the uploader. Non-GIF images go through BTBitmapUtils.copyPhoto with the app's max photo
     * size and width. Files needing video splitting are clipped, and the rest are copied as they
     * are.
     */
    private void uploadFile(LocalFileData fd) {
        String srcFilePath = fd.getExistFilePath();
        // A missing or empty source path discards the item at -3 rather than failing it. Discarded
        // items count as done and are stripped before submit, so the work can still be sent
        // without them.
        if (srcFilePath == null || srcFilePath.equals("")) {
            discardItemFile(fd);
            return;
        }
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            discardItemFile(fd);
            return;
        }

        String tmpPath = getUploadTmpPath();
        String fileType = null;
        // For videos that need splitting, the extension goes through Utils.transferExtForFFmpeg,
        // and it then becomes the temp file's suffix.
        if (BlockFileUploadBaseRunnable.needVideoSplitter(fd)) {
            fileType = BTFileUtils.getFileType(srcFilePath);
            fileType = Utils.transferExtForFFmpeg(fileType);
        } else fileType = BTFileUtils.getFileType(srcFilePath);
        File tmpFile = null;

        try {
            // createTempFile uses fileType as the suffix. An IOException leaves tmpFile null,
            // which is handled just below.
            tmpFile = File.createTempFile("tmp", fileType, new File(tmpPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tmpFile == null) {
            HomeWorkSubmitData work = findLocalWork(fd.getActid());
            if (work != null) {
                markItemFailed(fd, false);
                postHomeWorkNotification(work, false, false);
                // Passing true here and in the empty-file case shows the in-app message when the
                // app is resumed. The copy failures below pass false and so show the notification
                // in every case.
                notifyTempFileFail(work, true);
            }
            return;
        }
        // createTempFile leaves an empty file behind. It is deleted so the copy routines start
        // without a file at the destination.
        if (tmpFile.exists()) tmpFile.delete();
        boolean ret = false;

        // Files that getMediaType reports as 1 go through copyPhoto, except GIFs, which take the
        // plain copy branch below.
        if (BTFileUtils.getMediaType(srcFilePath) == 1 &&
                !FileDataUtils.isGIF(srcFilePath)) {
            try {
                ret = BTBitmapUtils.copyPhoto(srcFilePath, tmpFile.getAbsolutePath(), Utils.getMaxPhotoSize(),
                        Utils.getMaxPhotoWidth(), 85, 0, 0);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            if (!ret) {
                HomeWorkSubmitData work = findLocalWork(fd.getActid());
                if (work != null) {
                    markItemFailed(fd, false);
                    postHomeWorkNotification(work, false, false);
                    notifyTempFileFail(work, false);
                }
                return;
            }
        } else {
            if (BlockFileUploadBaseRunnable.needVideoSplitter(fd)) {
                ret = FileDataUtils.clipVideo(fd, tmpFile.getAbsolutePath());
            } else ret = BTFileUtils.copyFile(srcFile, tmpFile);

            if (!ret) {
                HomeWorkSubmitData work = findLocalWork(fd.getActid());
                if (work != null) {
                    markItemFailed(fd, false);
                    postHomeWorkNotification(work, false, false);
                    notifyTempFileFail(work, false);
                }
                return;
            }
        }

        // A zero-length result is treated like a failed temp file creation, with the in-app
        // message allowed.
        if (tmpFile == null || tmpFile.length() <= 0) {
            HomeWorkSubmitData work = findLocalWork(fd.getActid());
            if (work != null) {
                markItemFailed(fd, false);
                postHomeWorkNotification(work, false, false);
                notifyTempFileFail(work, true);
            }
            return;
        }
        // The temp path is stored on fd so that onFileUploadDone can move or delete the uploaded
        // copy.
        fd.setUploadTempPath(tmpFile.getAbsolutePath());
        // cid comes from the queued work and aid is the work's hid, which nextFileToUpload stored
        // as actid. Both stay 0 when missing.
        long cid = 0;
        long aid = 0;
        if (fd.getActid() != null) {
            aid = fd.getActid();
            HomeWorkSubmitData work = findLocalWork(aid);
            if (work != null && work.getCid() != null) cid = work.getCid();
        }
        // Passes this object as the listener, so completion arrives in onFileUploadDone and
        // progress arrives in onNewProgress or onNewActProgress.
        fileUploader.addFile(this.context, fd, tmpFile.length(), this, cid, aid, 5, false);
    }

    /**
     * Asks the uploader about the first item of the work still waiting to be handed out and
     * returns that answer. When no item is waiting it returns false.
     */
    private boolean isItemTaskFull(HomeWorkSubmitData work) {
        if (work != null) {
            List<HomeWorkSubmitDataItem> items = work.getItemList();
            if (items != null) {
                for (HomeWorkSubmitDataItem item : items) {
                    if (item == null) continue;
                    Integer local = item.getLocal();
                    // pictures wait for their copy (7), other files wait at 1
                    int status = item.getType() != null && item.getType() == 0 ?
                            7 : 1;
                    if (local != null && local == status) {
                        final LocalFileData lfd = FileDataUtils.createLocalFileData(item.getData());
                        return fileUploader.isTaskFull(lfd);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans queued works in order and returns the first waiting item as LocalFileData, after
     * marking the item 2 and counting one more upload retry. Along the way, works at 1 with no
     * items or with all items done move to 2 and are saved and announced, and works at 5 are
     * announced again. Works whose next item the uploader cannot take are skipped.
     */
    @Nullable
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (HomeWorkSubmitData work : pendingWorks) {
                if (work == null) continue;
                if (!isItemTaskFull(work)) {
                    List<HomeWorkSubmitDataItem> items = work.getItemList();
                    if (items == null) {
                        // A work at 1 with no item list moves to 2 here. nextWorkToSubmit then
                        // submits it, since allItemsDone treats a null list as done.
                        if (work.getLocal() == 1) {
                            work.setLocal(2);
                            HomeWorkSubmitDataDao.Instance().update(work);
                            postHomeWorkNotification(work, false, true);
                        }
                        if (work.getLocal() == 5) {
                            postHomeWorkNotification(work, false, true);
                        }
                        continue;
                    }
                    boolean done = false;
                    if (work.getLocal() == 1) {
                        if (allItemsDone(work)) {
                            work.setLocal(2);
                            done = true;
                        }
                    }
                    if (done) {
                        HomeWorkSubmitDataDao.Instance().update(work);
                        postHomeWorkNotification(work, false, true);
                    }
                    if (work.getLocal() == 5) {
                        postHomeWorkNotification(work, false, true);
                    }
                    // The wifi-only check comes after the status updates. On a mobile network,
                    // works still advance to 2, but none of their files are handed out.
                    if (BTEngine.singleton().getConfig().isUploadInWifi() && BTNetWorkUtils.isMobileNetwork(context))
                        continue;
                    for (HomeWorkSubmitDataItem item : items) {
                        if (item == null) continue;
                        Integer local = item.getLocal();
                        int status = item.getType() != null && item.getType() == 0 ?
                                7 : 1;
                        if (local != null && local == status) {
                            // Set to 2 under the lock before returning, so the next call moves on
                            // to another item and cancelWorkUploads can find this one.
                            item.setLocal(2);
                            if (work.getLocal() == 1) {
                                work.setLocal(2);
                                HomeWorkSubmitDataDao.Instance().update(work);
                                postHomeWorkNotification(work, false, true);
                            }
                            LocalFileData fd = FileDataUtils.createLocalFileData(item.getData());
                            // Returning null here also ends uploadNextFile's loop for this pass,
                            // with the item already at 2.
                            if (fd == null) return null;
                            fd.setActid(work.getHid());
                            // actid carries the work hid and itemIndex carries the item's
                            // position. onFileUploadDone, markItemFailed and discardItemFile use
                            // both to find the item again.
                            fd.setItemIndex(items.indexOf(item));
                            fd.setStatus(0);
                            // For example, an uploadRetries of 1 becomes 2. The count reaches the
                            // stored item only through the failure branch of onFileUploadDone,
                            // which saves fd as the item's data, so canUploadItem then refuses the
                            // item.
                            int retries = fd.getUploadRetries() != null ? fd.getUploadRetries() : 0;
                            ++retries;
                            fd.setUploadRetries(retries);
                            return fd;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Linear search of pendingWorks by hid. A work without a hid never matches.
     */
    private HomeWorkSubmitData findLocalWork(long hid) {
        if (pendingWorks != null) {
            for (HomeWorkSubmitData work : pendingWorks) {
                if (work != null && work.getHid() != null && work.getHid() == hid) {
                    return work;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of submittingWorks by hid, used by loadLocalWorks to avoid queuing a work that
     * is already in flight.
     */
    private HomeWorkSubmitData findSubmittingWork(long hid) {
        if (submittingWorks != null) {
            for (HomeWorkSubmitData work : submittingWorks) {
                if (work != null && work.getHid() != null && work.getHid() == hid) {
                    return work;
                }
            }
        }
        return null;
    }

    /**
     * Any exception, such as a null item list or an index out of range, is printed and turns into
     * null.
     */
    private HomeWorkSubmitDataItem getItem(HomeWorkSubmitData work, int index) {
        try {
            return work.getItemList().get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True while any item is at 2, handed to the uploader, or at 7, set by copyPendingPhotos and
     * not yet handed out.
     */
    private boolean hasUploadingItem(HomeWorkSubmitData work) {
        List<HomeWorkSubmitDataItem> items = work.getItemList();
        if (items == null) return false;
        for (HomeWorkSubmitDataItem item : items) {
            if (item != null && item.getLocal() != null) {
                if (item.getLocal() == 2 ||
                        item.getLocal() == 7)
                    return true;
            }
        }
        return false;
    }

    /**
     * Items at 0 or -3 count as done, and so do null items and items without a status; a null list
     * is done. For example, statuses 0, -3 and null give true, and statuses 0 and 3 give false.
     */
    private boolean allItemsDone(HomeWorkSubmitData work) {
        List<HomeWorkSubmitDataItem> items = work.getItemList();
        if (items == null) return true;
        for (HomeWorkSubmitDataItem item : items) {
            if (item != null && item.getLocal() != null) {
                if (item.getLocal() != 0
                        && item.getLocal() != -3)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns the first queued work at 2 or 5 whose items are all done, after raising its
     * retryCount by one and stripping its -3 items. The work stays in pendingWorks. submitWork or
     * submitEditedWork removes it, and that removal is what lets submitPendingWorks's loop end.
     */
    private HomeWorkSubmitData nextWorkToSubmit() {
        synchronized (lock) {
            for (HomeWorkSubmitData work : pendingWorks) {
                if (work == null) continue;
                if ((work.getLocal() == 2 || work.getLocal() == 5) &&
                        allItemsDone(work)) {
                    int retries = work.getRetryCount() != null ? work.getRetryCount() : 0;
                    work.setRetryCount(++retries);
                    return removeFailedItems(work);
                }
            }
            return null;
        }
    }

    /**
     * An isEdit of 0 goes to submitEditedWork; any other value, or null, goes to submitWork. Both
     * post to the same endpoint.
     */
    private void submitPendingWorks() {
        HomeWorkSubmitData work = nextWorkToSubmit();
        while (work != null) {
            if (work.getIsEdit() != null && work.getIsEdit() == 0) {
                submitEditedWork(work);
            } else {
                submitWork(work);
            }

            work = nextWorkToSubmit();
        }
    }

    /**
     * Walks backward so that removing by index does not skip the following item. It changes the
     * work in place and returns the same object.
     */
    private HomeWorkSubmitData removeFailedItems(HomeWorkSubmitData work) {
        if (work != null) {
            List<HomeWorkSubmitDataItem> items = work.getItemList();
            if (items != null) {
                for (int i = items.size() - 1; i >= 0; --i) {
                    HomeWorkSubmitDataItem item = items.get(i);
                    if (item == null || item.getLocal() == null) continue;
                    if (item.getLocal() == -3) {
                        items.remove(i);
                    }
                }
            }
        }
        return work;
    }

    /**
     * Moves the work from pendingWorks to submittingWorks, then posts a copy of it. onResponse
     * stores the server's work with local -1 and deletes the local row, or saves the work at 3 on
     * failure. afterResponse updates LitClassMgr and fills the extra bundle. Without a network,
     * the work is saved at 3 and announced, and no request is made.
     */
    private void submitWork(final HomeWorkSubmitData work) {
        synchronized (lock) {
            pendingWorks.remove(work);
            if (submittingWorks == null)
                submittingWorks = new ArrayList<>();
            // The contains check keeps a work from being listed twice in submittingWorks.
            if (!submittingWorks.contains(work)) {
                submittingWorks.add(work);
            }
        }

        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int rc, Object data) {
                synchronized (lock) {
                    if (rc == 0) {
                        HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) data;
                        if (res != null && res.getData() != null) {
                            // The server's copy is inserted with local -1 before the local row is
                            // deleted, and then the activity is refreshed in the database.
                            res.getData().setLocal(-1);
                            HomeWorkSubmitDataDao.Instance().insert(res.getData());
                            HomeWorkSubmitDataDao.Instance().deleteAt(work);

                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            long cid = work.getCid() != null ? work.getCid() : 0;
                            long aid = work.getActid() != null ? work.getActid() : 0;
                            mgr.updateActivityInDb(cid, aid);
                        }
                    } else {
                        if (work != null) {
                            work.setLocal(3);
                            HomeWorkSubmitDataDao.Instance().update(work);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int rc, Object data, Bundle extra) {
                synchronized (lock) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    HomeWorkSubmitData submit = null;
                    if (rc == 0) {
                        lastSubmitTime = System.currentTimeMillis();
                        HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) data;
                        if (res != null) {
                            submit = res.getData();
                        }
                        mgr.updateWorkHome(work, submit);
                        long cid = work.getCid() == null ? 0 : work.getCid();
                        long aid = work.getActid() == null ? 0 : work.getActid();
                        mgr.updateActivityInCache(cid, aid);
                    } else {
                        if (work != null) {
                            work.setLocal(3);
                            mgr.updateWorkHome(work, work);
                            postHomeWorkNotification(work, false, true);
                        }
                    }

                    if (work != null) {
                        // extra gets the local hid under key_home_work_local_id and, on success,
                        // the server hid under key_home_work_id, so the two ids travel under
                        // separate keys.
                        extra.putLong("key_home_work_local_id", work.getHid() != null ? work.getHid() : 0);
                    }
                    if (work != null) {
                        extra.putLong("actid", work.getActid() != null ? work.getActid() : 0);
                    }
                    if (submit != null) {
                        extra.putLong("key_home_work_id", submit.getHid() != null ? submit.getHid() : 0);
                    }
                    if (submit != null) {
                        extra.putLong("cid", submit.getCid() != null ? submit.getCid() : 0);
                    }
                    if (submit != null) {
                        extra.putLong("sid", submit.getSid() != null ? submit.getSid() : 0);
                    }
                }
            }
        };

        // The work has already left pendingWorks above, so saving it at 3 and announcing it is all
        // that happens before returning.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (work != null) {
                work.setLocal(3);
                HomeWorkSubmitDataDao.Instance().update(work);
                BTEngine.singleton().getLitClassMgr().updateWorkHome(work, work);
                postHomeWorkNotification(work, false, true);
            }
            return ;
        }

        lastSubmitTime = System.currentTimeMillis();
        // The request body is a JSON round-trip copy with retryCount and isEdit set to null. This
        // keeps those two fields out of the body, while the queued object keeps its own values.
        HomeWorkSubmitData clone = copyWork(work);
        if (clone != null) {
            clone.setRetryCount(null);
            clone.setIsEdit(null);
        }

        lastSubmitTime = System.currentTimeMillis();
        BTEngine.singleton().getCloudCommand().runPostHttps("/litclass/acti/homework/submit", null, clone, HomeWorkSubmitDataRes.class, l);
    }

    /**
     * Same flow as submitWork, for works with isEdit 0. Here onResponse runs without the lock and
     * does not refresh the activity, and afterResponse fills the extra bundle from the local
     * work's own ids.
     */
    private void submitEditedWork(final HomeWorkSubmitData work) {
        synchronized (lock) {
            pendingWorks.remove(work);
            if (submittingWorks == null)
                submittingWorks = new ArrayList<>();
            if (!submittingWorks.contains(work)) {
                submittingWorks.add(work);
            }
        }

        CloudCommand.OnResponseListener l = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int cmd, int rc, Object data) {
                HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) data;
                if (rc == 0) {
                    if (res != null && res.getData() != null) {
                        HomeWorkSubmitDataDao.Instance().deleteAt(work);
                        res.getData().setLocal(-1);
                        HomeWorkSubmitDataDao.Instance().insert(res.getData());
                    }
                } else {
                    if (work != null) {
                        work.setLocal(3);
                        HomeWorkSubmitDataDao.Instance().update(work);
                    }
                }
            }

            @Override
            public void afterResponse(int cmd, int rc, Object data, Bundle extra) {
                synchronized (lock) {
                    HomeWorkSubmitDataRes res = (HomeWorkSubmitDataRes) data;

                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();

                    if (rc == 0) {
                        HomeWorkSubmitData submit = res.getData();
                        mgr.updateWorkHome(work, submit);
                    } else {
                        if (work != null) {
                            work.setLocal(3);
                            mgr.updateWorkHome(work, work);
                            postHomeWorkNotification(work, false, true);
                        }
                    }

                    if (work != null) {
                        extra.putLong("key_home_work_id", work.getHid() != null ? work.getHid() : 0);
                    }
                    if (work != null) {
                        extra.putLong("cid", work.getCid() != null ? work.getCid() : 0);
                    }
                    if (work != null) {
                        extra.putLong("actid", work.getActid() != null ? work.getActid() : 0);
                    }
                    if (work != null) {
                        extra.putLong("sid", work.getSid() != null ? work.getSid() : 0);
                    }
                }
            }
        };

        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (work != null) {
                work.setLocal(3);
                HomeWorkSubmitDataDao.Instance().update(work);

                BTEngine.singleton().getLitClassMgr().updateWorkHome(work, work);
                postHomeWorkNotification(work, false, true);
            }
            return ;
        }

        HomeWorkSubmitData clone = copyWork(work);

        if (clone != null) {
            clone.setRetryCount(null);
            clone.setIsEdit(null);
        }
        BTEngine.singleton().getCloudCommand().runPostHttps(
                "/litclass/acti/homework/submit", null, clone,
                HomeWorkSubmitDataRes.class, l);
    }

    /**
     * Deep copy by Gson serialization and parsing. Any exception during the round trip returns
     * null.
     */
    private HomeWorkSubmitData copyWork(HomeWorkSubmitData work) {
        if (work != null) {
            Gson gson = GsonUtil.createGson();
            try {
                String w = gson.toJson(work);
                HomeWorkSubmitData copy = gson.fromJson(w, HomeWorkSubmitData.class);
                return copy;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Runs on the uiHandler thread. With isActivity true and the app resumed, it sends
     * MSG_WORK_UPLOAD_CREATE_TEMP_FAIL. Otherwise it shows the upload-fail notification under id
     * 1000, which CANCEL_FAIL_NOTI clears.
     */
    private void notifyTempFileFail(final HomeWorkSubmitData work, final boolean isActivity) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;

                if (AppUtils.isAppResume(context) && isActivity) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_WORK_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String str = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000, str, 0L, true);
                }
            }
        });
    }

    /**
     * Reads the ids and status on the calling thread, so status changes made after the call do not
     * alter what is reported; missing values become 0. On the uiHandler thread it then updates
     * LitClassMgr and sends MSG_WORK_UPLOAD with the ids in the bundle.
     */
    public void postHomeWorkNotification(HomeWorkSubmitData work, final boolean needInvite, boolean needNoti) {
        if (work == null) return;
        final long cid = work.getCid() == null ? 0 : work.getCid();
        final long aid = work.getActid() == null ? 0 : work.getActid();
        final int status = work.getLocal() == null ? 0 : work.getLocal();
        final long sid = work.getSid() == null ? 0 : work.getSid();
        final long hid = work.getHid() != null ? work.getHid() : 0;

        uiHandler.post(new Runnable() {
            public void run() {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                mgr.updateHomeWorkStatus(cid, aid, sid, hid, status);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle bundle = msg.getData();
                bundle.putLong("actid", aid);
                bundle.putInt("status", status);
                bundle.putLong("key_home_work_id", hid);
                bundle.putLong("cid", cid);
                bundle.putLong("sid", sid);
                // The update_invite_bar flag is added only when needInvite is true, which the
                // failure paths pass for works at local 5.
                if (needInvite) bundle.putBoolean("update_invite_bar", true);

                BTEngine.singleton().getMessageLooper().sendMessage(MSG_WORK_UPLOAD, msg);
            }
        });
    }

    /**
     * Swaps the queued object for the edited one at the same index, so later passes use the new
     * items. Nothing happens when the hid is not queued.
     */
    public void updateHomeWorkAfterEditDone(HomeWorkSubmitData work) {
        if (work == null || work.getHid() == null) return;
        long hid = work.getHid();
        synchronized (lock) {
            if (pendingWorks != null) {
                for (int i = 0; i < pendingWorks.size(); ++i) {
                    HomeWorkSubmitData data = pendingWorks.get(i);
                    if (data != null && data.getHid() != null && data.getHid() == hid) {
                        pendingWorks.set(i, work);
                        return;
                    }
                }
            }
        }
    }

    /**
     * This overload does nothing; the uploader's results are handled in the three-argument form
     * below.
     */
    @Override
    public void onFileUploadDone(LocalFileData fd, int status) {

    }

    /**
     * Set to the current time when a submit starts, when it succeeds, and when a work's last
     * running upload succeeds.
     */
    long lastSubmitTime = 0L;

    /**
     * Uploader callback for one finished file, a success when res has rc 0. On success the
     * uploaded copy moves to the cache path taken from the returned file data, and the item gets
     * that data and status 0. On failure the item gets fd's JSON and status 3. In both cases
     * another pass is requested so finished works get submitted.
     */
    @Override
    public void onFileUploadDone(final LocalFileData fd, final FileDataRes res, String localPath) {
        final Gson gson = GsonUtil.createGson();

        // Checked before taking the lock. It stops the foreground service when nothing is queued
        // or the network is down.
        if (
                pendingWorks == null || pendingWorks.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)
                )
            BTEngine.singleton().stopForegroundService(ScreenService.homeworkUpload);

        synchronized (lock) {
            HomeWorkSubmitData work = findLocalWork(fd.getActid());
            if (work != null) {
                final HomeWorkSubmitDataItem item = getItem(work, fd.getItemIndex());
                // The stored index no longer matches an item, for example after an edit replaced
                // the item list. The temp copy is deleted and another pass is requested.
                if (item == null) {
                    BTFileUtils.deleteFile(fd.getUploadTempPath());
                    postRestart();
                    return;
                }

                // An rc of 6001 is only logged to Flurry here; it is still handled as a failure in
                // the branch below.
                if (res != null && res.getRc() == 6001) {
                    HashMap<String, String> oldMap = new HashMap<>();
                    oldMap.put("From", "new or edit home work");
                    Flurry.logEvent("Error File Upload Fail", oldMap);
                }

                if (res != null && res.getRc() == 0) {
                    String log = gson.toJson(res.getFileData());
                    String[] raws = null;
                    // Non-GIF images use the large image URL and have fd's file path deleted.
                    // Other files use the plain file URL.
                    if (BTFileUtils.getMediaType(fd.getUploadTempPath()) == 1 &&
                            !FileDataUtils.isGIF(fd.getUploadTempPath())) {
                        raws = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                        BTFileUtils.deleteFile(fd.getFilePath());
                    } else {
                        raws = ImageUrlUtil.getFileUrl(res.getFileData());
                        if (BTFileUtils.getMediaType(fd.getUploadTempPath()) == 3) {
                            HashMap<String, String> oldMap = new HashMap<>();
                            oldMap.put("Result", "successful");
                            Flurry.logEvent("Video Uploader End", oldMap);
                            String srcFile = fd.getSrcFilePath();
                            // A video whose source lies under the capture temp path is deleted
                            // after a successful upload; sources anywhere else are kept.
                            if (!TextUtils.isEmpty(srcFile) && srcFile.startsWith(Config.getCaptureTempPath()))
                            {
                                File file = new File(srcFile);
                                file.delete();
                            }
                        } else if (FileDataUtils.isGIF(fd.getUploadTempPath())) {
                            BTFileUtils.deleteFile(fd.getFilePath());
                        }
                    }

                    if (raws != null) {
                        File src = null;
                        // A localPath from the uploader takes precedence over fd's temp path. The
                        // file is renamed to raws[1] and registered with FileCacheMgr.
                        if (!TextUtils.isEmpty(localPath)) {
                            src = new File(localPath);
                        } else {
                            src = new File(fd.getUploadTempPath());
                        }
                        src.renameTo(new File(raws[1]));
                        FileCacheMgr.Instance().addFile(raws[1]);
                    }

                    long fid = 0;
                    if (res.getFileData() != null && res.getFileData().getFid() != null) {
                        fid = res.getFileData().getFid();
                    }
                    // Items of type 0 and 1 also get the server file id recorded in
                    // LitClassCloudFileDao under the work hid and source path.
                    if (item.getType() != null && item.getType() == 0) {
                        LitClassCloudFileDao.Instance().updateFileId(fd.getActid(), fd.getSrcFilePath(), fid);
                    } else if (item.getType() != null && item.getType() == 1) {
                        LitClassCloudFileDao.Instance().updateFileId(fd.getActid(), fd.getSrcFilePath(), fid);
                    }

                    item.setData(log);
                    // Status 0 makes the item count as done in allItemsDone, so the next pass can
                    // submit the work once its other items finish.
                    item.setLocal(0);

                    HomeWorkSubmitDataDao.Instance().update(work);

                    // A work that is already at 3 from an earlier failure leaves the queue and is
                    // announced once no item is at 2 or 7, even when this upload succeeded.
                    if (work.getLocal() == 3 && !hasUploadingItem(work)) {
                        pendingWorks.remove(work);
                        if (submittingWorks != null)
                            submittingWorks.remove(work);
                        postHomeWorkNotification(work, false, true);
                    }

                    if (!hasUploadingItem(work)) lastSubmitTime = System.currentTimeMillis();
                } else {
                    // The failed fd, carrying its increased uploadRetries, is stored as the item's
                    // data, so canUploadItem sees that count after a reload.
                    try {
                        String json = GsonUtil.createGson().toJson(fd);
                        item.setData(json);
                    } catch (Exception e) {
                    }
                    item.setLocal(3);

                    // A work at 5 keeps its status; any other work goes to 3 and is saved.
                    if (work.getLocal() == null || work.getLocal() != 5) {
                        work.setLocal(3);
                        HomeWorkSubmitDataDao.Instance().update(work);
                    }

                    BTFileUtils.deleteFile(fd.getUploadTempPath());

                    // When no other item is at 2 or 7, the work leaves the queue. Works at 5 are
                    // announced with the invite bar flag set.
                    if (!hasUploadingItem(work)) {
                        pendingWorks.remove(work);
                        if (submittingWorks != null)
                            submittingWorks.remove(work);
                        if (work.getLocal() != null && work.getLocal() == 5) {
                            postHomeWorkNotification(work, true, true);
                        } else {
                            postHomeWorkNotification(work, false, true);
                        }
                    }

                    if (BTFileUtils.getMediaType(fd.getUploadTempPath()) == 3) {
                        HashMap<String, String> oldMap = new HashMap<>();
                        oldMap.put("Result", "fail");
                        Flurry.logEvent("Video Uploader End", oldMap);
                    }
                }
            } else {
                // No queued work has this actid, for example after a stop cleared the queue, so
                // only the temp copy is removed.
                BTFileUtils.deleteFile(fd.getUploadTempPath());
            }
        }


        // Same as postRestart: start a pass now, or mark one to follow the running pass.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!uploading) startUpload();
                else restartRequested = true;

            }
        });


    }

    /**
     * Per-file progress, sent as MSG_WORK_UPLOAD_PROGRESS with actId placed under the cid key.
     */
    @Override
    public void onNewProgress(final LocalFileData fd, final int progress, final long actId) {
        postProgress(fd, progress, actId, false);
    }

    /**
     * Per-work progress, sent as MSG_WORK_UPLOAD_PROGRESS_PRE_ACT with the queued work's ids.
     */
    @Override
    public void onNewActProgress(final LocalFileData fd, final int progress, final long actId) {
        postProgress(fd, progress, actId, true);
    }


    /**
     * Builds the message on the uiHandler thread, with fd as obj and the progress in the bundle.
     * For the per-work form it looks up the queued work there and adds its hid, activity, class
     * and sid ids.
     */
    private void postProgress(final LocalFileData fd, final int progress, final long actId, final boolean isPre) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = fd;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                String what = "";
                if (isPre) {
                    HomeWorkSubmitData work = findLocalWork(actId);
                    if (work != null) {
                        long cid = work.getCid() != null ? work.getCid() : 0;
                        long aid = work.getActid() != null ? work.getActid() : 0;
                        long sid = work.getSid() != null ? work.getSid() : 0;
                        what = MSG_WORK_UPLOAD_PROGRESS_PRE_ACT;
                        bundle.putLong("key_home_work_id", actId);
                        bundle.putLong("actid", aid);
                        bundle.putLong("cid", cid);
                        bundle.putLong("sid", sid);
                    }
                } else {
                    what = MSG_WORK_UPLOAD_PROGRESS;
                    bundle.putLong("cid", actId);
                }

                BTEngine.singleton().getMessageLooper().sendMessage(what, msg);
            }
        });
    }

    /**
     * Handles a file that could not be prepared, like the failure branch of onFileUploadDone. The
     * item goes from 2 to 3 and the work to 3 unless it is at 5. The work leaves the queue and is
     * announced once no item is at 2 or 7.
     */
    private void markItemFailed(LocalFileData fd, boolean needNoti) {
        synchronized (lock) {
            HomeWorkSubmitData work = findLocalWork(fd.getActid());
            if (work != null) {
                HomeWorkSubmitDataItem item = getItem(work, fd.getItemIndex());
                if (item == null) {
                    return;
                }
                item.setLocal(3);

                if (work.getLocal() == null || work.getLocal() != 5) {
                    work.setLocal(3);
                    HomeWorkSubmitDataDao.Instance().update(work);
                }

                if (!hasUploadingItem(work)) {
                    pendingWorks.remove(work);
                    if (submittingWorks != null)
                        submittingWorks.remove(work);
                    if (work.getLocal() != null && work.getLocal() == 5) {
                        postHomeWorkNotification(work, true, needNoti);
                    } else {
                        postHomeWorkNotification(work, false, needNoti);
                    }
                }

                if (BTFileUtils.getMediaType(fd.getUploadTempPath()) == 3) {
                    HashMap<String, String> oldMap = new HashMap<>();
                    oldMap.put("Result", "fail");
                    Flurry.logEvent("Video Uploader End", oldMap);
                }
            }
        }
    }

    /**
     * Sets -3 so the item counts as done and is stripped by removeFailedItems before submit, then
     * deletes fd's file path.
     */
    private void discardItemFile(LocalFileData fd) {
        synchronized (lock) {
            HomeWorkSubmitData work = findLocalWork(fd.getActid());
            if (work != null) {
                HomeWorkSubmitDataItem item = getItem(work, fd.getItemIndex());
                if (item == null)
                    return;
                item.setLocal(-3);
                BTFileUtils.deleteFile(fd.getFilePath());
            }
        }
    }

    /**
     * A fixed folder under the upload temp directory. doUpload creates it and deletes it once the
     * queue is empty.
     */
    private String getUploadTmpPath() {
        return new File(Config.getUploadTmpFileDir(), "tmp_homwwork_upload").getAbsolutePath();
    }

    /**
     * Defers the check to uiHandler. If a pass is running, restartRequested makes onUploadFinished
     * start another one when it ends.
     */
    private void postRestart() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!uploading) startUpload();
                else restartRequested = true;
            }
        });
    }
}
