/*
 * Uploads locally created or edited activities and their media. A pass runs on a background task:
 * it loads pending activities from the local database into an in-memory queue, prepares each
 * waiting photo, video or audio item as a temporary copy, and hands that copy to FileUploaderPost.
 * When every item of an activity is DONE or ERROR, it posts the activity to the server as a new or
 * updated activity. The status codes in LocalObjectStatus, held on both activities and items,
 * decide each step. The queue and the list of in-flight requests are shared under one lock between
 * the pass, the uploader's callbacks and the public methods. Each file completion asks for another
 * pass, so the work advances one file and one request at a time until nothing is left.
 */
package com.dw.btime.engine;

import com.dw.btime.core.OutOfMemoryException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.BabyDao;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.CloudFileDao;
import com.dw.btime.engine.dao.LocalActCommentDao;
import com.dw.btime.engine.dao.LocalActQuickLikeDao;
import com.dw.btime.engine.dao.RefreshTimeDao;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BBActivityUploadLog;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenService;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.ffwrapper.TMediaInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the upload listener, so the file uploader reports progress and completion back here.
 * A single instance owns the queues and the flags that chain upload passes, and it passes itself
 * to every file it hands to the uploader.
 */
public class ActivityUploader implements FileUploadListener {
    /**
     * Subjects posted to the engine's message looper: status changes of an activity, temp-file
     * creation failures, and per-file progress keyed either by baby id or, for the pre-activity
     * variant, by activity id.
     */
    public static final String MSG_ACTIVITY_UPLOAD = "MSG.ACTIVITY.UPLOAD";
    public static final String MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL = "MSG.ACTIVITY.UPLOAD.CREATE.TEMP.FAIL";
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS = "MSG.ACTIVITY.UPLOAD.PROGRESS";
    public static final String MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT = "MSG.ACTIVITY.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_ACTIVITY_UPLOAD_FILE_NOT_EXIST = "MSG.ACTIVITY.UPLOAD.FILE.NOT.EXIST";

    /**
     * Performs the actual file transfers; this class also asks it whether its task slots are full,
     * removes its tasks by activity id or record, and stops video splitting through it.
     */
    private FileUploaderPost uploader;
    /**
     * Activities still being prepared or uploaded. It is null until the first load and is set to
     * null again when a pass finishes after stop(). Guarded by lock.
     */
    private ArrayList<Activity> activities;
    /**
     * Activities whose create or edit request has been sent. They are kept apart so that a merge
     * from the database does not queue them again while the request is in flight. Guarded by lock.
     */
    private ArrayList<Activity> creatingActivities;
    private Context context;

    /**
     * Exclusive upper bound for both the activity retry count and each file's upload retries: a
     * count of 3 still allows a retry, a count of 4 does not.
     */
    public static final int ACTIVITY_RETRY_COUNT = 4;
    public static final int EDIT_TYPE = 10000;

    /**
     * Monitor for activities, creatingActivities and the status fields of queued activities. The
     * background pass, the uploader callbacks, the network response listeners and the public
     * methods all synchronize on it.
     */
    private Object lock = null;

    /**
     * Set by start() to ask the next pass to reread local activities from the database. Cleared by
     * loadLocalActivities once it has read them.
     */
    private volatile boolean loadRequested = false;
    /**
     * Checked between the steps of a pass. When it is set, the pass returns early and its
     * completion handler drops all queued state.
     */
    private volatile boolean stopped = false;
    /**
     * True from onPreExecute to onPostExecute, both of which run on the main thread, so startTask
     * never launches a second pass while one is active.
     */
    boolean running = false;
    /**
     * Set when a file finishes during a running pass, so that the pass's completion handler starts
     * another one.
     */
    boolean rerunRequested = false;

    /**
     * Timestamp used only for the timing log lines around activity creation, and reset when an
     * activity's last in-flight item finishes.
     */
    long lastActivityTime = 0;

    /**
     * What-code of the delayed message that clears the upload-failure notification.
     */
    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * this object. The notification, progress and rerun runnables posted here all run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CANCEL_FAIL_NOTI) {
                // Clears the failure notification that postActivityNotification and
                // notifyTempFileFailed show under id 1000.
                BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
            }
        }

    };

    /**
     * Initializes the block-upload database adapter singleton with the engine's context before it
     * creates the uploader. The lock is created here, so it exists before any public method can
     * use it.
     */
    public ActivityUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        uploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Values of Activity.getIsEdit. EDIT sends a ready activity to editActivity; any other value,
     * including null, sends it to createActivity.
     */
    public static class IsEdit {
        public final static int EDIT = 0;
        public final static int NOT_EDIT = 1;
    }

    /**
     * Status codes stored in the local field of activities and items. Items usually move from
     * WAITING to COPYING (photos only) to CREATING, and then to DONE, FAILED or ERROR. Activities
     * move from WAITING to CREATING, then FAILED or, once the server answers, to the stored server
     * copy.
     */
    public static class LocalObjectStatus {
        /**
         * Negative values are not part of the upload flow. DONE_LAST_RUN is set on the server's
         * activity after a successful create or edit, when that copy is stored in place of the
         * local row.
         */
        public final static int DONE_LAST_RUN = -1;
        public final static int DONE_LAST = -2;
        //0 is done, 1 is waiting to upload, 2 is creating, 3 is failed, 4 is cancel, 5 is edit, 6 is editing, 7 is copying
        public final static int DONE = 0;
        public final static int WAITING = 1;
        public final static int CREATING = 2;
        public final static int FAILED = 3;
        public final static int CANCEL = 4;
        public final static int EDIT = 5;
        public final static int EDITING= 6;
        public final static int COPYING = 7;

        /**
         * Item status for a file that can never upload. allItemsDone counts it as finished, and
         * removeDeletedItems strips it before the activity is posted.
         */
        public final static int ERROR = -3;
    }

    /**
     * If the activity is queued, it is only marked CANCEL so that the next pass removes it. In
     * both cases the uploader's tasks for the id are removed, and every local item either has its
     * video splitting stopped or its temp files deleted.
     */
    public void deleteActivity(Activity activity) {
        if (activity != null && activity.getActid() != null) {
            long lactid = activity.getActid();
            synchronized (lock) {
                if (activities != null) {
                    for (Activity item : activities) {
                        if (item == null || item.getActid() == null) {
                            continue;
                        }
                        // Unboxes the stored Long and compares it with the primitive id by value.
                        if (item.getActid() == lactid) {
                            // Marking instead of removing leaves the list unchanged during this
                            // iteration; cancelCanceledActivities does the actual removal on the
                            // next pass.
                            item.setLocal(LocalObjectStatus.CANCEL);
                            removeFile(lactid);

                            List<ActivityItem> itemList = item.getItemList();
                            if (itemList != null && itemList.size() > 0) {
                                for (ActivityItem i : itemList) {
                                    if (i == null) {
                                        continue;
                                    }
                                    if (ActivityMgr.isLocal(i)) {
                                        LocalFileData fileData = FileDataUtils.createLocalFileData(i.getData());
                                        // Items that need the video splitter have the splitting
                                        // stopped instead of having their block temp file deleted
                                        // directly.
                                        if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                                            uploader.stopVideoSplitter(fileData);
                                        } else {
                                            BlockFileUploadBaseRunnable.deleteTempFile(fileData);
                                        }

                                        // Also deletes the prepared upload copy whose path is
                                        // stored in the item's data record.
                                        deleteUploadTempFile(fileData);
                                    }
                                }
                            }
                            // The queued copy has been handled, so the fallback below runs only
                            // for activities that are not in the queue.
                            return;
                        }
                    }
                }
            }
            // Not queued: any uploads for the id are still removed, and temp files are cleaned
            // using the caller's copy of the item list.
            removeFile(lactid);
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null && itemList.size() > 0) {
                for (ActivityItem item : itemList) {
                    if (item == null) {
                        continue;
                    }
                    if (ActivityMgr.isLocal(item)) {
                        LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                        if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                            uploader.stopVideoSplitter(fileData);
                        } else {
                            BlockFileUploadBaseRunnable.deleteTempFile(fileData);
                        }

                        deleteUploadTempFile(fileData);
                    }
                }
            }

        }
    }

    /**
     * Deletes the prepared copy that uploadFile created in the upload temp directory. A null
     * record is ignored.
     */
    private void deleteUploadTempFile(LocalFileData data) {
        if (data == null) {
            return;
        }
        BTFileUtils.deleteFile(data.getUploadTempPath());
    }

    /**
     * Clears the stop flag and requests a database reload. If a pass is already running, startTask
     * does nothing, and the pending loadRequested makes onUploadPassDone start the next pass.
     */
    public void start() {
        loadRequested = true;
        stopped = false;

        startTask();
    }

    public void resetLastProgressState() {
        if (uploader != null)
            uploader.resetLastProgressState();
    }

    /**
     * Passes the change of network type on to the uploader.
     */
    public void switchNetworkType() {
        uploader.switchNetworkType();
    }

    /**
     * Only sets the flag. The running pass stops at its next check, and its completion handler
     * removes in-flight item uploads and discards both lists.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Puts a local activity into EDITING so it can be edited. If it is queued, its in-flight item
     * uploads are removed and it leaves both lists; otherwise the database copy is used. Returns 0
     * on success, 108 if the stored copy is CREATING, and 102 if no activity has that id.
     */
    public int requestEditLocalActivity(long lactid) {
        synchronized (lock) {
            if (activities != null) {
                for (Activity item : activities) {
                    if (item == null || item.getActid() == null) {
                        continue;
                    }
                    if (item.getActid() == lactid) {
                        // Cancels uploader tasks only for items whose status is CREATING; items in
                        // other states have nothing running in the uploader.
                        removeActivityFiles(item);
                        // The method returns right after this removal, so the enclosing for-each
                        // never advances past the change.
                        activities.remove(item);

                        if (creatingActivities != null) {
                            creatingActivities.remove(item);
                        }

                        item.setLocal(LocalObjectStatus.EDITING);

                        // EDITING is persisted so that the next database load does not reset this
                        // activity's items to WAITING; loadLocalActivities skips that reset for
                        // EDITING activities.
                        ActivityDao.Instance().update(item);
                        deleteActivityFiles(item);
                        return 0;
                    }
                }
            }

            // Not in memory: falls back to the stored record, and refuses it if its create request
            // is in progress.
            Activity item = ActivityDao.Instance().queryActivity(lactid);

            if (item != null) {
                if (item.getLocal() !=
                        null && item.getLocal() == LocalObjectStatus.CREATING) {
                    return 108;
                }
                item.setLocal(LocalObjectStatus.EDITING);
                ActivityDao.Instance().update(item);
                deleteActivityFiles(item);
                return 0;
            }

            return 102;
        }
    }

    /**
     * Same temp cleanup as deleteActivity, applied to every local item whatever its status.
     */
    private void deleteActivityFiles(Activity activity) {
        if (activity == null) {
            return;
        }
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null && !itemList.isEmpty()) {
            for (ActivityItem item : itemList) {
                if (item == null) {
                    continue;
                }
                if (ActivityMgr.isLocal(item)) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                        uploader.stopVideoSplitter(fileData);
                    } else {
                        BlockFileUploadBaseRunnable.deleteTempFile(fileData);
                    }
                    deleteUploadTempFile(fileData);
                }
            }

        }
    }

    /**
     * One upload pass. The steps run on a background thread, and the main thread then decides
     * whether to chain another pass.
     */
    class ActivityUploadTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Steps run in order: make sure the temp directory exists, drop canceled activities, load
         * from the database, copy waiting photos, start uploads for waiting files, and send create
         * or edit requests for activities whose items are all finished. stopped is checked between
         * steps, so a stop takes effect before the next step begins.
         */
        protected Integer runUploadPass(Object... args) {
            try {
                String path = getUploadTmpDir();
                File tmpDir = new File(path);
                // A plain file sitting at the temp directory path would make createTempFile fail
                // later, so it is deleted and a directory is made in its place.
                if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                } else if (tmpDir.isFile()) {
                    BTFileUtils.deleteFile(tmpDir.getAbsolutePath());
                    tmpDir.mkdirs();
                }

                // Runs first, so canceled entries are out of the queue before any of the upload
                // steps see them.
                cancelCanceledActivities();
                if (stopped) {
                    return 0;
                }
                loadLocalActivities();
                if (stopped) {
                    return 0;
                }
                copyPhotoFiles();
                if (stopped) {
                    return 0;
                }
                uploadWaitingFiles();
                if (stopped) {
                    return 0;
                }
                processActivities();

                // Nothing left to upload: drop the creating list as well
                synchronized (lock) {
                    if (activities == null || activities.size() <= 0) {
                        if (creatingActivities != null) {
                            creatingActivities.clear();
                        }
                    }
                }
            } catch (RuntimeException x) {
                x.printStackTrace();
            }
            return 0;
        }

        /**
         * Runs on the main thread. After a stop, every queued activity has its CREATING uploads
         * removed and both lists are discarded. The foreground service is stopped when the queue
         * is empty or there is no network. A new pass starts unless stopped, if a reload or a
         * rerun was requested.
         */
        protected void onUploadPassDone(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (activities != null) {
                        for (Activity activity : activities) {
                            removeActivityFiles(activity);
                        }
                        activities.clear();
                        activities = null;
                        if (creatingActivities != null) {
                            creatingActivities.clear();
                        }
                        creatingActivities = null;
                    }
                }
            }
            // The service that keeps uploads alive is stopped when nothing is queued or the
            // network is unavailable.
            if (activities == null || activities.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.actUpload);
            }
            // Cleared before the check below, so that startTask can launch the next pass.
            running = false;
            if (!stopped && (loadRequested || rerunRequested)) {
                startTask();
            }
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so any further startTask
            // calls are ignored until this pass ends. Clearing rerunRequested here means earlier
            // rerun requests are covered by this pass.
            running = true;
            rerunRequested = false;
            BTEngine.singleton().startForegroundService(ScreenService.actUpload);
        }

        @Override
        protected Integer doInBackground(Object... args) {
            return runUploadPass(args);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadPassDone(result);
        }

    }

    /**
     * Launches a pass only if none is running. An Error thrown while launching is printed and
     * swallowed, and the next start, rerun or completion tries again.
     */
    final void startTask() {
        if (!running) {
            try {
                new ActivityUploadTask().execute(0);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches again from the start after each removal, so the list is never modified during an
     * iteration. The caller's pass has already made sure the temp directory exists.
     */
    private void cancelCanceledActivities() {
        synchronized (lock) {
            if (activities == null) return;
            Activity item = getCanceledActivity();
            while (item != null) {
                BBActivityUploadLog.append(item, "cancelCreatingTask--->getCanceledActivity--->");
                removeActivityFiles(item);
                activities.remove(item);
                if (creatingActivities != null) {
                    creatingActivities.remove(item);
                }
                item = getCanceledActivity();
            }
        }

    }

    /**
     * Removes uploader tasks for items in CREATING. Each task is identified by activity id and
     * item index, the same way getWaitingUploadFile tags records before upload.
     */
    private void removeActivityFiles(Activity item) {
        List<ActivityItem> itemList = item.getItemList();
        if (itemList != null && itemList.size() > 0) {
            for (ActivityItem i : itemList) {
                if (i == null) {
                    continue;
                }
                if (i.getLocal() != null && i.getLocal() == LocalObjectStatus.CREATING) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(i.getData());
                    if (fileData != null) {
                        fileData.setActid(item.getActid());
                        // indexOf uses equals, so the index is that of the first equal item in the
                        // list.
                        fileData.setItemIndex(itemList.indexOf(i));
                        uploader.removeFile(fileData);
                    }
                }
            }
        }
    }

    /**
     * Returns the first activity marked CANCEL, or null if there is none. The caller holds the
     * lock.
     */
    private Activity getCanceledActivity() {
        if (activities != null && activities.size() > 0) {
            for (Activity item : activities) {
                if (item != null && item.getLocal() != null &&
                        item.getLocal().intValue() == LocalObjectStatus.CANCEL) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Works in two modes under the lock. With a non-empty queue, a requested reload merges
     * database activities that are not already tracked in either list. With an empty or null
     * queue, the database list replaces the queue. Both modes decide retries and reset retryable
     * items to WAITING, and loadRequested is cleared afterwards.
     */
    private void loadLocalActivities() {
        synchronized (lock) {
            if (activities != null && activities.size() > 0) {
                if (loadRequested) {
                    ArrayList<Activity> nlist = ActivityDao.Instance().queryLocalActivityList();
                    if (nlist != null) {
                        // Walking backward while inserting each entry at index 0 keeps the
                        // database order. For a database list [A,B,C], C is inserted first, then B
                        // before it, then A, giving [A,B,C] ahead of the activities already
                        // queued.
                        for (int i = nlist.size() - 1; i >= 0; i--) {
                            Activity item = nlist.get(i);
                            if (item == null || item.getLocal() == null) {
                                continue;
                            }
                            // FAILED, EDITING and CREATING activities are taken only while they
                            // can still retry. A FAILED one goes back to WAITING; the other two
                            // keep their status.
                            if (item.getLocal() == LocalObjectStatus.FAILED ||
                                    item.getLocal() == LocalObjectStatus.EDITING || item.getLocal() == LocalObjectStatus.CREATING) {
                                if (canRetry(item)) {
                                    if (item.getLocal() == LocalObjectStatus.FAILED) {
                                        item.setLocal(LocalObjectStatus.WAITING);
                                    }
                                } else {
                                    // Over the retry limit: the activity stays in the database but
                                    // is not queued.
                                    continue;
                                }
                            }
                            //If there is a same local activity in activities, then ignore it.
                            Activity litem = findActivity(item.getActid());
                            if (litem == null) {
                                litem = findCreatingActivity(item.getActid());
                            }
                            if (litem == null) {
                                List<ActivityItem> plist = item.getItemList();
                                if (plist != null) {
                                    for (ActivityItem k : plist) {
                                        if (k != null) {
                                            Integer p = k.getLocal();
                                            // Finished items (DONE or ERROR) keep their status and
                                            // are never retried.
                                            if (p != null && p == LocalObjectStatus.DONE) {
                                                continue;
                                            }
                                            if (p != null && p == LocalObjectStatus.ERROR) {
                                                continue;
                                            }
                                            if (k.getType() == null) {
                                                continue;
                                            }
                                            // items of type 6 and 7 have no file to upload
                                            if (k.getType() == 6 || k.getType() == 7) {
                                                k.setLocal(LocalObjectStatus.DONE);
                                                continue;
                                            }
                                            // A file item that is not WAITING and is still under
                                            // its retry limit becomes WAITING again, unless its
                                            // activity is being edited. Items with a null status
                                            // are left alone.
                                            if (p != null && p != LocalObjectStatus.WAITING && canRetryItem(k)) {
                                                if (item.getLocal() != LocalObjectStatus.EDITING) {
                                                    k.setLocal(LocalObjectStatus.WAITING);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Inserted at the front, so merged activities are handled before
                                // those that were already queued.
                                activities.add(0, item);
                            }
                        }
                    }
                    // Cleared only when a reload actually ran; when loadRequested is false, the
                    // merge mode does nothing.
                    loadRequested = false;
                }
                return;
            } else {
                // With nothing queued and no reload requested, the queue is left as it is, null or
                // empty.
                if (!loadRequested) {
                    return;
                }
                // Replaces the queue with the full list of local activities from the database.
                activities = ActivityDao.Instance().queryLocalActivityList();
                if (activities != null && activities.size() > 0) {
                    for (int i = activities.size() - 1; i >= 0; i--) {
                        Activity item = activities.get(i);
                        if (item == null || item.getLocal() == null) {
                            continue;
                        }
                        long lactid = 0;
                        if (item.getActid() != null) {
                            lactid = item.getActid();
                        }
                        if (item.getLocal() == LocalObjectStatus.FAILED ||
                                item.getLocal() == LocalObjectStatus.EDITING || item.getLocal() == LocalObjectStatus.CREATING) {
                            if (canRetry(item)) {
                                if (item.getLocal() == LocalObjectStatus.FAILED) {
                                    item.setLocal(LocalObjectStatus.WAITING);
                                }
                            } else {
                                // Not retryable but still uploading in the uploader: dropped from
                                // the queue so it is not handled twice. Removing by index is safe
                                // here because the loop walks backward.
                                if (uploader != null && uploader.hasUploadingByActId(lactid)) {
                                    activities.remove(i);
                                    continue;
                                }
                                // Not retryable and idle: a CREATING activity goes back to WAITING
                                // and re-enters the normal flow. FAILED and EDITING activities
                                // stay queued with their status.
                                if (item.getLocal() == LocalObjectStatus.CREATING) {
                                    item.setLocal(LocalObjectStatus.WAITING);
                                }
                            }
                        }

                        List<ActivityItem> plist = item.getItemList();
                        if (plist != null) {
                            for (ActivityItem k : plist) {
                                if (k != null) {
                                    Integer p = k.getLocal();
                                    if (p != null && p == LocalObjectStatus.DONE) {
                                        continue;
                                    }
                                    if (p != null && p == LocalObjectStatus.ERROR) {
                                        continue;
                                    }
                                    if (k.getType() == null) {
                                        continue;
                                    }
                                    if (k.getType() == 6 || k.getType() == 7) {
                                        k.setLocal(LocalObjectStatus.DONE);
                                        continue;
                                    }
                                    if (p != null && p != LocalObjectStatus.WAITING && canRetryItem(k)) {
                                        if (item.getLocal() != LocalObjectStatus.EDITING) {
                                            k.setLocal(LocalObjectStatus.WAITING);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                loadRequested = false;
            }
        }
    }

    /**
     * True when the activity's retry count (null counts as 0) is below the limit and every local
     * photo, video or audio item is still under its own file retry limit. Example: a retryCount of
     * 3 with every file at 2 retries gives true; a retryCount of 4 gives false.
     */
    private boolean canRetry(Activity activity) {
        if (activity == null) {
            return false;
        }
        int count = 0;
        if (activity.getRetryCount() != null) {
            count = activity.getRetryCount().intValue();
        }
        if (count < ACTIVITY_RETRY_COUNT && canRetryItems(activity.getItemList())) {
            return true;
        }
        return false;
    }

    /**
     * Only local items of types 0, 1 and 2 are checked. A null or empty list counts as retryable.
     */
    private boolean canRetryItems(List<ActivityItem> itemList) {
        if (itemList != null) {
            for (ActivityItem item : itemList) {
                if (item == null) {
                    continue;
                }
                if (!ActivityMgr.isLocal(item)) {
                    continue;
                }
                if (item.getType() == null) {
                    continue;
                }
                // 0 photo, 1 video, 2 audio
                if (item.getType() == 0 || item.getType() == 1
                        || item.getType() == 2) {
                    if (!canRetryItem(item)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads the upload retry count from the item's JSON data; a missing record or a missing count
     * counts as 0. Non-local items, items with a null type and types other than 0 to 2 cannot
     * retry.
     */
    private boolean canRetryItem(ActivityItem item) {
        if (item == null || !ActivityMgr.isLocal(item)) {
            return false;
        }
        if (item.getType() == null) {
            return false;
        }
        if (item.getType() == 0 || item.getType() == 1
                || item.getType() == 2) {
            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
            int count = 0;
            if (fileData != null && fileData.getUploadRetries() != null) {
                count = fileData.getUploadRetries();
            }
            return count < ACTIVITY_RETRY_COUNT;
        } else {
            return false;
        }
    }

    /**
     * Marks every waiting photo item (type 0) COPYING and copies its source file on the pass
     * thread. getWaitingUploadFile then looks for COPYING, not WAITING, on photo items, so this
     * step has to run before it.
     */
    private void copyPhotoFiles() {
        synchronized (lock) {
            for (Activity item : activities) {
                if (item == null)
                    continue;
                BBActivityUploadLog.append(item, "copyingPhotoFile");
                List<ActivityItem> plist = item.getItemList();
                if (plist != null) {
                    for (ActivityItem k : plist) {
                        if (k == null) continue;
                        Integer p = k.getLocal();
                        if (p != null && p == LocalObjectStatus.WAITING) {
                            LocalFileData fileData = null;
                            if (k.getType() != null && ActivityMgr.isLocal(k)) {
                                fileData = FileDataUtils.createLocalFileData(k.getData());
                                if (fileData != null) {
                                    if (k.getType() == 1) {
                                        fileData.setActType("Video");
                                    } else if (k.getType() == 2) {
                                        fileData.setActType("Audio");
                                    } else if (k.getType() == 0) {
                                        fileData.setActType("Photo");
                                    }
                                }
                            }

                            if (k.getType() != null && k.getType() == 0) {
                                // COPYING is set before the copy starts. copyPhoto swallows copy
                                // errors, so the item is picked up for upload either way.
                                k.setLocal(LocalObjectStatus.COPYING);
                                copyPhoto(k, fileData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies only local photo items, and parses the record itself if the caller had none. An
     * IOException from the copy is discarded, and the elapsed time is logged.
     */
    private void copyPhoto(ActivityItem k, LocalFileData fileData) {
        if (k != null && k.getType() != null && k.getType() == 0 &&
                                ActivityMgr.isLocal(k)) {
            if (fileData == null) {
                fileData = FileDataUtils.createLocalFileData(k.getData());
            }
            long ctime = System.currentTimeMillis();
            try {
                BTFileUtils.copyFileThrowException(fileData);
            } catch (IOException e) {
            }
            BTLog.d("ActivityUploader", "copyPhoto: cost ====== >" + (System.currentTimeMillis() - ctime));
        }
    }

    /**
     * Does the same photo copy as copyPhotoFiles, but on a new thread, without the lock, over a
     * fresh database query. The COPYING status set here lives only on those queried objects.
     */
    public void copyPhotoIfNeed() {
        new Thread() {
            @Override
            public void run() {
                ArrayList<Activity> localactivities = ActivityDao.Instance().queryLocalActivityList();
                if (localactivities != null) {
                    for (int i = 0; i < localactivities.size(); i++) {
                        Activity item = localactivities.get(i);
                        if (item == null)
                            continue;
                        List<ActivityItem> plist = item.getItemList();
                        if (plist != null) {
                            for (ActivityItem k : plist) {
                                if (k == null) continue;
                                Integer p = k.getLocal();
                                if (p != null && p == LocalObjectStatus.WAITING) {
                                    LocalFileData fileData = null;
                                    if (k.getType() != null && ActivityMgr.isLocal(k)) {
                                        fileData = FileDataUtils.createLocalFileData(k.getData());
                                    }

                                    if (k.getType() != null && k.getType() == 0) {
                                        k.setLocal(LocalObjectStatus.COPYING);
                                        copyPhoto(k, fileData);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Takes one waiting file at a time and hands it to uploadFile, until none remain or the
     * uploader reports that its slots for that file are full.
     */
    private void uploadWaitingFiles() {
        LocalFileData fileData = getWaitingUploadFile();
        while (fileData != null) {
            // Marks the record as belonging to an activity before it goes to the uploader.
            fileData.setIsActivity(true);
            uploadFile(fileData);
            if (uploader.isTaskFull(fileData)) {
                break;
            } else {
                fileData = getWaitingUploadFile();
            }
        }
    }

    /**
     * Prepares one file and queues it with the uploader. A missing source marks the item ERROR. If
     * the record names a temp copy that still exists, that copy and its length are reused.
     * Otherwise a temp file is made: images are re-encoded or copied as originals, videos that
     * need splitting are copied or clipped, and anything else is copied. On success the temp path
     * is saved in the item's data before addFile.
     */
    private void uploadFile(LocalFileData fileData) {
        AliAnalytics.logFileUploadStart(fileData.getSrcFilePath(), fileData.getActType());
        Activity activity;
        long bid = 0;
        long lactid = 0;
        int quality = -1;
        if (fileData.getActid() != null) {
            lactid = fileData.getActid();
            synchronized (lock) {
                // The baby id is read under the lock. A file whose activity is no longer queued
                // uploads with a bid of 0.
                activity = findActivity(fileData.getActid());
                if (activity != null && activity.getBID() != null) {
                    bid = activity.getBID();
                }
            }
        }
        // Quality stays -1 when it is absent, and is passed to the photo size and width helpers.
        if (fileData.getQualityType() != null) {
            quality = fileData.getQualityType();
        }
        String fileName = fileData.getExistFilePath();
        // Without a usable path the item can never upload, so it becomes ERROR instead of FAILED
        // and is later dropped from the activity.
        if (fileName == null || fileName.equals("")) {
            markFileError(fileData);
            BBActivityUploadLog.append(bid, lactid, fileData, "file path is not right");
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            markFileError(fileData);
            BBActivityUploadLog.append(bid, lactid, fileData, "fileNotExist");
            return;
        }
        boolean dbExist = false;
        long tempLen = 0;
        // An earlier prepared copy that still exists is reused as is, which skips conversion.
        if (!TextUtils.isEmpty(fileData.getUploadTempPath())) {
            file = new File(fileData.getUploadTempPath());
            if (file.exists()) {
                dbExist = true;
                tempLen = file.length();
            }
        }
        if (!dbExist) {
            String tmpDir = getUploadTmpDir();
            // For files that need the splitter, the type is converted for ffmpeg, because the type
            // becomes the suffix given to createTempFile.
            boolean isNeedClip = BlockFileUploadBaseRunnable.needVideoSplitter(fileData);
            String type = null;
            if (isNeedClip) {
                type = Utils.transferExtForFFmpeg(BTFileUtils.getFileType(fileName));
            } else {
                type = BTFileUtils.getFileType(fileName);
            }
            File tempFile = null;
            try {
                tempFile = File.createTempFile("tmp", type, new File(tmpDir));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the temp file cannot be created, the item fails (it does not become ERROR),
            // listeners are notified, and the temp failure is shown with animation allowed.
            if (tempFile == null) {
                AliAnalytics.logFileUploadError(fileData.getSrcFilePath(), fileData.getFid() == null ? -1 : fileData.getFid(), fileData.getServerHost(), -300, "Convert");

                Activity curActivity;
                synchronized (lock) {
                    curActivity = findActivity(fileData.getActid());
                }
                if (curActivity != null) {
                    markUploadFailed(fileData, false);
                    postActivityNotification(curActivity, false, false);
                    notifyTempFileFailed(curActivity, true);
                }
                BBActivityUploadLog.append(bid, lactid, fileData, "tempFile create error");
                return;
            }
            // Only the unique name is kept; the empty placeholder is removed before the conversion
            // writes to that path.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            boolean result = true;
            // Media type 1 files other than GIFs take the image path. Original quality is a byte
            // copy; otherwise the photo is re-encoded within the size and width limits for its
            // quality.
            if (BTFileUtils.getMediaType(fileName) == 1 && !FileDataUtils.isGIF(fileName)) {
                boolean original = false;
                int errType = -1;
                long ctime = System.currentTimeMillis();
                try {
                    if (fileData.isOriQuality()) {
                        original = true;
                        result = BTFileUtils.copyFile(new File(fileName), tempFile);
                        if (!result) {
                            errType = -200;
                        }
                    } else {
                        result = BTBitmapUtils.copyPhoto(fileName, tempFile.getAbsolutePath(), Utils.getMaxPhotoSize(quality), Utils.getMaxPhotoWidth(quality), 85, 0, 0);
                        if (!result) {
                            errType = -201;
                        }
                    }
                } catch (com.dw.btime.core.OutOfMemoryException e) {
                    e.printStackTrace();
                    errType = -202;
                    result = false;
                }
                String errorField = null;
                if (!result) {
                    AliAnalytics.logFileUploadError(fileData.getSrcFilePath(), fileData.getFid() == null ? -1 : fileData.getFid(), fileData.getServerHost(), errType, "Convert");
                    if (!original) {
                        errorField = "image_convert_failed";
                    } else {
                        errorField = "original_image_convert_failed";
                    }
                }

                // Conversion time and outcome are reported whether or not it succeeded. Type 1
                // means an original copy, and State 1 means success.
                HashMap<String, String> arg = new HashMap<String, String>();
                long duration = System.currentTimeMillis() - ctime;
                arg.put("Duration", String.valueOf(duration));
                arg.put("Type", original ? "1" : "0");
                arg.put("State", result ? "1" : "0");
                if (!TextUtils.isEmpty(errorField)) {
                    arg.put("error", errorField);
                }
                AliAnalytics.logEventV3(null, "upload_photo_convert", null, arg);
                // A failed conversion fails the item, persists and notifies, and shows the temp
                // failure without animation.
                if (!result) {
                    Activity curActivity;
                    synchronized (lock) {
                        curActivity = findActivity(fileData.getActid());
                    }
                    if (curActivity != null) {
                        markUploadFailed(fileData, false);
                        postActivityNotification(curActivity, false, false);
                        notifyTempFileFailed(curActivity, false);
                    }
                    BBActivityUploadLog.append(bid, lactid, fileData, "reSize photo error");
                    return;
                }
            } else {
                int errType = -1;
                if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                    // With video mode 1 the source is copied whole. Only the end position is
                    // filled in first, from the stored duration or, if there is none, from probing
                    // the file.
                    if (fileData.getVideoMode() != null && fileData.getVideoMode() == 1) {
                        fileData.setBid(bid);
                        // An end position of null or 0 is replaced. With a stored duration of
                        // 12000 the end becomes 12000; with no duration, the probed duration fills
                        // both fields.
                        if (fileData.getVideoEndPos() == null || fileData.getVideoEndPos() == 0) {
                            if (fileData.getDuration() != null && fileData.getDuration() > 0) {
                                fileData.setVideoEndPos(fileData.getDuration());
                            } else {
                                TMediaInfo mediaInfo = Utils.getMediaInfo(fileName);
                                if (mediaInfo != null) {
                                    fileData.setDuration(mediaInfo.mDuration);
                                    fileData.setVideoEndPos(mediaInfo.mDuration);
                                }
                            }
                        }
                        result = BTFileUtils.copyFile(new File(fileName), tempFile);
                        if (!result) {
                            errType = -210;
                        }
                    } else {
                        fileData.setBid(bid);
                        try {
                            // A clip result of 0 is success. -2 is reported with its own error
                            // code; any other nonzero result, or an exception, gets the generic
                            // clip code.
                            int ret = FileDataUtils.clipVideoWithException(fileData, tempFile.getAbsolutePath());
                            result = (ret == 0);
                            if (!result) {
                                errType = -211;
                                if (ret == -2) {
                                    errType = -500;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                            errType = -211;
                        }
                    }
                } else {
                    result = BTFileUtils.copyFile(new File(fileName), tempFile);
                    if (!result) {
                        errType = -210;
                    }
                }

                if (!result) {
                    AliAnalytics.logFileUploadError(fileData.getSrcFilePath(), fileData.getFid() == null ? -1 : fileData.getFid(), fileData.getServerHost(), errType, "Convert");
                    Activity curActivity;
                    synchronized (lock) {
                        curActivity = findActivity(fileData.getActid());
                    }
                    if (curActivity != null) {
                        markUploadFailed(fileData, false);
                        postActivityNotification(curActivity, false, false);
                        notifyTempFileFailed(curActivity, false);
                    }
                    BBActivityUploadLog.append(bid, lactid, fileData, "clip video error");
                    return;
                }
            }

            // A conversion that reported success but left an empty file is treated as a temp-file
            // failure.
            if (tempFile.length() <= 0) {
                Activity curActivity;
                synchronized (lock) {
                    curActivity = findActivity(fileData.getActid());
                }
                if (curActivity != null) {
                    markUploadFailed(fileData, false);
                    postActivityNotification(curActivity, false, false);
                    notifyTempFileFailed(curActivity, true);
                }
                BBActivityUploadLog.append(bid, lactid, fileData, "tempFile length <=0");
                return;
            }
            // The length of the new copy is what the uploader is told to send.
            tempLen = tempFile.length();
            fileData.setUploadTempPath(tempFile.getAbsolutePath());
            // The record, now holding its temp path, is serialized back into the item and the
            // activity is persisted, so a later pass can reuse the copy through the existence
            // check above.
            synchronized (lock) {
                Activity activity1 = findActivity(fileData.getActid());
                if (activity1 != null) {
                    ActivityItem tempItem = getItemAt(activity1, fileData.getItemIndex());
                    if (tempItem != null) {
                        tempItem.setData(GsonUtil.createGson().toJson(fileData));
                        ActivityDao.Instance().update(activity1);
                    }
                }
            }
        }
        BBActivityUploadLog.append(bid, lactid, fileData, "addFile");
        // Hands the file over with this object as listener; completion comes back through
        // onFileUploadDone and progress through onNewProgress or onNewActProgress.
        uploader.addFile(context, fileData, tempLen, this, bid, lactid, 0, false);
    }

    /**
     * Looks only at the first item that is ready to upload (COPYING for photos, WAITING otherwise)
     * and returns whether the uploader is full for it. An activity with no ready item counts as
     * not full.
     */
    private boolean isUploaderFull(Activity activity) {
        if (activity != null) {
            List<ActivityItem> plist = activity.getItemList();
            if (plist != null) {
                for (ActivityItem k : plist) {
                    if (k != null) {
                        int type = -1;
                        if (k.getType() != null) {
                            type = k.getType();
                        }
                        int localType = LocalObjectStatus.WAITING;
                        if (type == 0) {
                            localType = LocalObjectStatus.COPYING;
                        }

                        Integer p = k.getLocal();
                        if (p != null && p == localType) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(k.getData());
                            if (uploader.isTaskFull(fileData)) {
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the queue under the lock and returns the next ready file, after marking it CREATING
     * and, if needed, its activity too. It also moves activities that have no file work from
     * WAITING to CREATING, so processActivities can post them. Returns null when nothing is ready.
     */
    private LocalFileData getWaitingUploadFile() {
        synchronized (lock) {
            for (Activity item : activities) {
                if (item == null) continue;
                BBActivityUploadLog.append(item, "getWaitingUploadLocalFile");
                //If no available task for running, then don't send activity create request
                if (isUploaderFull(item)) {
                    BBActivityUploadLog.append(item, "checkTaskFullBeforeUpload");
                    continue;
                }
                // An activity with no items has no file to send; only its status is advanced.
                List<ActivityItem> plist = item.getItemList();
                if (plist == null) {
                    if (item.getLocal() == LocalObjectStatus.WAITING) {
                        item.setLocal(LocalObjectStatus.CREATING);
                        ActivityDao.Instance().update(item);
                        postActivityNotification(item, false, true);
                    }
                    if (item.getLocal() == LocalObjectStatus.EDIT) {
                        postActivityNotification(item, false, true);
                    }
                    continue;
                }
                // All items DONE or ERROR: nothing is left to upload, so the activity is ready for
                // its create request.
                if (item.getLocal() == LocalObjectStatus.WAITING && allItemsDone(item)) {
                    item.setLocal(LocalObjectStatus.CREATING);
                    ActivityDao.Instance().update(item);
                    postActivityNotification(item, false, true);
                }
                // EDIT activities only get a status notification here; their status does not
                // change.
                if (item.getLocal() == LocalObjectStatus.EDIT) {
                    postActivityNotification(item, false, true);
                }
                // When uploads are limited to wifi and the device is on a mobile network, the
                // status updates above still happen but no file is started.
                if (BTEngine.singleton().getConfig().isUploadInWifi() && BTNetWorkUtils.isMobileNetwork(context)) {
                    continue;
                }
                for (ActivityItem k : plist) {
                    if (k == null) continue;
                    Integer p = k.getLocal();
                    int type = -1;
                    if (k.getType() != null) {
                        type = k.getType();
                    }
                    // Photo items must have passed through copyPhotoFiles and be COPYING; other
                    // types are picked up straight from WAITING.
                    int localType = LocalObjectStatus.WAITING;
                    if (type == 0) {
                        localType = LocalObjectStatus.COPYING;
                    }
                    if (p != null && p == localType) {
                        // The item is claimed before the lock is released, so the next call moves
                        // on to another item.
                        k.setLocal(LocalObjectStatus.CREATING);
                        if (item.getLocal() == LocalObjectStatus.WAITING) {
                            item.setLocal(LocalObjectStatus.CREATING);
                            ActivityDao.Instance().update(item);
                            postActivityNotification(item, false, true);
                        }
                        LocalFileData fileData = FileDataUtils.createLocalFileData(k.getData());
                        if (fileData != null) {
                            fileData.setActid(item.getActid());
                            // The activity id and item index are how the upload callbacks find the
                            // item again, through findActivity and getItemAt.
                            fileData.setItemIndex(plist.indexOf(k));
                            fileData.setStatus(0);
                            int retry = 0;
                            if (fileData.getUploadRetries() != null) {
                                retry = fileData.getUploadRetries();
                            }
                            // Each hand-off counts as one upload try. A record with 3 retries
                            // becomes 4, and canRetryItem then refuses that item on the next load.
                            retry++;
                            fileData.setUploadRetries(retry);
                        }

                        // Null when the item's data cannot be parsed, and uploadWaitingFiles stops
                        // on null.
                        return fileData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True while any item is CREATING or COPYING, meaning it is still being copied or uploaded.
     * FAILED, WAITING and finished items do not count.
     */
    private boolean hasPendingItems(Activity activity) {
        List<ActivityItem> plist = activity.getItemList();
        if (plist == null) {
            return false;
        }
        for (ActivityItem k : plist) {
            if (k == null || k.getLocal() == null) continue;
            if (k.getLocal() == LocalObjectStatus.CREATING ||
                    k.getLocal() == LocalObjectStatus.COPYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every item that has a status is DONE or ERROR. Null items and items with a null
     * status are skipped, and a null list counts as done. Example: [DONE, ERROR, null status]
     * gives true; [DONE, FAILED] gives false.
     */
    private boolean allItemsDone(Activity activity) {
        List<ActivityItem> plist = activity.getItemList();
        if (plist == null) {
            return true;
        }
        for (ActivityItem k : plist) {
            if (k == null || k.getLocal() == null) continue;
            if (k.getLocal() == LocalObjectStatus.DONE) {
                continue;
            }
            if (k.getLocal() == LocalObjectStatus.ERROR) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the first CREATING or EDIT activity whose items are all finished, after adding one
     * to its retry count and stripping its ERROR items. Returns null if none qualify.
     */
    private Activity getRetryActivity() {
        synchronized (lock) {
            for (Activity item : activities) {
                if (item == null) continue;
                if (item.getLocal() == LocalObjectStatus.CREATING ||
                        item.getLocal() == LocalObjectStatus.EDIT) {
                    if (allItemsDone(item)) {
                        int count = 0;
                        if (item.getRetryCount() != null) {
                            count = item.getRetryCount();
                        }
                        // A retry count of 0 or null becomes 1 on the first attempt; canRetry
                        // compares it with ACTIVITY_RETRY_COUNT when the activity is reloaded.
                        count++;
                        item.setRetryCount(count);
                        return removeDeletedItems(item);
                    } else {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends every ready activity. createActivity and editActivity each remove the activity from
     * the queue, and that removal is what ends this loop.
     */
    private void processActivities() {
        Activity item = getRetryActivity();
        while (item != null) {
            if (item.getIsEdit() != null && item.getIsEdit() == IsEdit.EDIT) {
                editActivity(item);
            } else {
                createActivity(item);
            }
            item = getRetryActivity();
        }
    }

    /**
     * Removes ERROR items from the list in place, walking backward so each removal leaves the
     * unvisited indices unchanged.
     */
    private Activity removeDeletedItems(Activity activity) {
        if (activity != null) {
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                for (int i = itemList.size() - 1; i >= 0; i--) {
                    ActivityItem item = itemList.get(i);
                    if (item != null && item.getLocal() != null
                            && item.getLocal() == LocalObjectStatus.ERROR) {
                        itemList.remove(i);
                    }
                }
            }
        }
        return activity;
    }

    /**
     * Moves the activity from the queue to creatingActivities, then posts a copy to /acti/new
     * along with any sync baby ids. Without network it is marked FAILED at once. onResponse
     * persists the result and afterResponse updates the in-memory managers and caches, both under
     * the lock.
     */
    private void createActivity(final Activity localActivity) {
        BTLog.d("ActivityUploader", "before Activity time = " + (System.currentTimeMillis() - lastActivityTime) + " ms");
        synchronized (lock) {
            // Leaving the queue lets processActivities move on. Being tracked in
            // creatingActivities keeps a reload from queuing it again while the request is in
            // flight.
            activities.remove(localActivity);
            if (creatingActivities == null) {
                creatingActivities = new ArrayList<Activity>();
            }
            if (!creatingActivities.contains(localActivity)) {
                creatingActivities.add(localActivity);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rc, Object arg) {
                synchronized (lock) {
                    if (rc == 0) {
                        // A successful create clears the saved draft text.
                        BTEngine.singleton().getConfig().setActivityTextHistory("");
                        NewActivityRes res = (NewActivityRes) arg;
                        if (res != null && res.getActi() != null) {
                            // The server's activity is stored with DONE_LAST_RUN in place of the
                            // local row, and cloud file rows are moved from the local id to the
                            // server id.
                            res.getActi().setLocal(LocalObjectStatus.DONE_LAST_RUN);
                            ActivityDao.Instance().insert(res.getActi());
                            ActivityDao.Instance().deleteAt(localActivity);
                            if (localActivity.getActid() != null && res.getActi().getActid() != null) {
                                CloudFileDao.Instance().updateActId(localActivity.getActid(), res.getActi().getActid());
                            }

                            long bid = 0;
                            if (res.getActi().getBID() != null) {
                                bid = res.getActi().getBID();
                            }

                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(bid, 0);

                            // The stored baby's activity count goes up by one; afterResponse does
                            // the same for the cached copy.
                            BabyData item = BabyDao.Instance().queryBaby(bid);
                            if (item != null) {
                                int num = 0;
                                if (item.getActiNum() != null) {
                                    num = item.getActiNum();
                                }
                                num++;
                                item.setActiNum(num);
                                BabyDao.Instance().update(item);
                            }
                        }
                    } else {
                        // On failure only the persisted status changes here; afterResponse handles
                        // the notification.
                        if (localActivity != null) {
                            localActivity.setLocal(LocalObjectStatus.FAILED);
                            ActivityDao.Instance().update(localActivity);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int rc, Object arg, Bundle extarg) {
                synchronized (lock) {
                    HashMap<String, String> resultMap = buildResultMap(rc);
                    logMonitor("Activity_New_API", resultMap);
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    Activity activity = null;
                    if (rc == 0) {
                        BTLog.d("ActivityUploader", "create Activity time = " + (System.currentTimeMillis() - lastActivityTime) + " ms");
                        lastActivityTime = System.currentTimeMillis();
                        NewActivityRes res = (NewActivityRes) arg;
                        if (res != null) {
                            activity = res.getActi();
                        }
                        // Replaces the local activity with the server one in the activity manager.
                        // Year and month are passed as 0 here, while editActivity passes the
                        // activity's date.
                        activityMgr.updateActivity(localActivity, activity, 0, 0);

                        long bid = 0;
                        if (activity != null && activity.getBID() != null) {
                            bid = activity.getBID();
                        }
                        BabyData item = BTEngine.singleton().getBabyMgr().getBabyFromCache(bid);
                        if (item != null) {
                            int num = 0;
                            if (item.getActiNum() != null) {
                                num = item.getActiNum();
                            }
                            num++;
                            item.setActiNum(num);
                            BTEngine.singleton().getBabyMgr().updateBabyInCache(item);
                        }

                        //Update local comments
                        LocalActCommentDao comentDao = LocalActCommentDao.Instance();
                        // Comments written against the local id are deleted and reinserted,
                        // pointing at the server activity and its id.
                        List<ActiListItem.CommentEx> cmtExList = comentDao.queryCommentExs(localActivity.getActid());
                        if (cmtExList != null && !cmtExList.isEmpty()) {
                            comentDao.deleteComment(localActivity.getActid());
                            for (int i = 0; i < cmtExList.size(); i++) {
                                ActiListItem.CommentEx cmtEx = cmtExList.get(i);
                                if (cmtEx == null) {
                                    continue;
                                }
                                cmtEx.setActivity(activity);
                                Comment cmt = cmtEx.getComment();
                                if (cmt != null && activity != null) {
                                    cmt.setActid(activity.getActid());
                                }
                            }
                            comentDao.insertComments(cmtExList);
                        }

                        //Update local quick likes
                        LocalActQuickLikeDao quickLikeDao = LocalActQuickLikeDao.Instance();
                        // Quick likes are moved to the server id in the same way as the comments
                        // above.
                        List<ActiListItem.QuickLikeEx> quickLikeExList = quickLikeDao.queryQuickLikeExs(localActivity.getActid());
                        if (quickLikeExList != null && !quickLikeExList.isEmpty()) {
                            quickLikeDao.deleteQuickLike(localActivity.getActid());
                            for (int i = 0; i < quickLikeExList.size(); i++) {
                                ActiListItem.QuickLikeEx quickLikeEx = quickLikeExList.get(i);
                                if (quickLikeEx == null) {
                                    continue;
                                }
                                quickLikeEx.setActivity(activity);
                                QuickLike quickLike = quickLikeEx.getQuickLike();
                                if (quickLike != null && activity != null) {
                                    quickLike.setActid(activity.getActid());
                                }
                            }
                            quickLikeDao.insertQuickLikes(quickLikeExList);
                        }

                        //Upload the local comment again
                        activityMgr.startUploadLocalComment();
                    } else {
                        // On failure the manager gets the FAILED copy, and a failure notification
                        // is posted with animation.
                        if (localActivity != null) {
                            localActivity.setLocal(LocalObjectStatus.FAILED);
                            activityMgr.updateActivity(localActivity, localActivity, 0, 0);
                            postActivityNotification(localActivity, false, true);
                        }
                        BBActivityUploadLog.append(localActivity, "create activity error, result = " + rc);
                        BBActivityUploadLog.sendUploadLog(localActivity);
                    }
                    // The local and server ids and the baby id are added to the extra bundle that
                    // is passed on with the response.
                    if (localActivity != null) {
                        extarg.putLong("lactid", localActivity.getActid());
                    }
                    if (activity != null) {
                        extarg.putLong("actid", activity.getActid());
                    }
                    if (activity != null) {
                        extarg.putLong("bid", activity.getBID());
                    }
                    BTLog.d("ActivityUploader", "after Activity time = " + (System.currentTimeMillis() - lastActivityTime) + " ms");
                }
            }

        };
        // No network: the activity fails at once without sending. It stays in creatingActivities
        // until that list is cleared, which happens when a pass ends with an empty queue.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (localActivity != null) {
                localActivity.setLocal(LocalObjectStatus.FAILED);
                ActivityDao.Instance().update(localActivity);
                BTEngine.singleton().getActivityMgr().updateActivity(localActivity, localActivity, 0, 0);
                postActivityNotification(localActivity, false, true);
                BBActivityUploadLog.append(localActivity, "create activity error, net work error");
                BBActivityUploadLog.sendUploadLog(localActivity);
            }
        } else {
            lastActivityTime = System.currentTimeMillis();
            // A JSON round-trip copy is posted, so the retry count and edit flag can be cleared
            // and an empty item list filled in without changing the local object.
            Activity postActivity = cloneActivity(localActivity);
            if (postActivity != null) {
                postActivity.setRetryCount(null);
                postActivity.setIsEdit(null);
                if (postActivity.getItemList() == null) {
                    postActivity.setItemList(new ArrayList<ActivityItem>());
                }
            }
            BTLog.d("ActivityUploader", "clone Activity time = " + (System.currentTimeMillis() - lastActivityTime) + " ms");
            lastActivityTime = System.currentTimeMillis();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // A missing local id becomes -1 for the sync baby id lookup.
            long lactid = localActivity.getActid() == null ? -1 : localActivity.getActid();
            List<Long> bids = BTEngine.singleton().getActivityMgr().getSyncBidListByActId(lactid);
            if (bids != null && bids.size() > 0) {
                // Sync baby ids are sent as a JSON array string in the syncBids parameter, for
                // example [3,7].
                String json = GsonUtil.createSimpleGson().toJson(bids);
                params.put("syncBids", json);
            }
            BTEngine.singleton().getCloudCommand().runPostHttps("/acti/new", params, postActivity, NewActivityRes.class, listener);
        }
    }

    /**
     * Same flow as createActivity, but against /acti/update with no extra parameters. On success
     * the stored row is replaced, user messages that reference the activity are updated, and the
     * manager is given the activity's year and one-based month.
     */
    private void editActivity(final Activity localActivity) {
        synchronized (lock) {
            activities.remove(localActivity);
            if (creatingActivities == null) {
                creatingActivities = new ArrayList<Activity>();
            }
            if (!creatingActivities.contains(localActivity)) {
                creatingActivities.add(localActivity);
            }
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestCode, int rc, Object arg) {
                NewActivityRes res = (NewActivityRes) arg;
                if (rc == 0) {
                    if (res != null && res.getActi() != null) {
                        // The local row is deleted before the server copy is inserted with
                        // DONE_LAST_RUN.
                        ActivityDao.Instance().deleteAt(localActivity);
                        res.getActi().setLocal(LocalObjectStatus.DONE_LAST_RUN);
                        ActivityDao.Instance().insert(res.getActi());
                        if (res.getActi().getBID() != null) {
                            RefreshTimeDao.Instance().replaceMediaStatisRefreshTime(res.getActi().getBID(), 0);
                        }
                        // User messages that reference this activity are refreshed in both the
                        // database and the cache.
                        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
                        msgMgr.updateUserMsgByActIdInDb(res.getActi());
                        msgMgr.updateUserMsgByActIdInCache(res.getActi());
                    }
                } else {
                    if (localActivity != null) {
                        localActivity.setLocal(LocalObjectStatus.FAILED);
                        ActivityDao.Instance().update(localActivity);
                    }
                }
            }

            @Override
            public void afterResponse(int requestCode, int rc, Object arg, Bundle extarg) {
                synchronized (lock) {
                    HashMap<String, String> resultMap = buildResultMap(rc);
                    logMonitor("Activity_Update_API", resultMap);
                    NewActivityRes res = (NewActivityRes) arg;
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    Activity activity = null;
                    if (rc == 0) {
                        activity = res.getActi();
                        // Calendar.MONTH is zero-based, so an activity dated in March (2) is
                        // passed on as month 3.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(activity.getActiTime());
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        activityMgr.updateActivity(localActivity, activity, year, month + 1);

                        //Refresh local comments
                        LocalActCommentDao comentDao = LocalActCommentDao.Instance();
                        List<ActiListItem.CommentEx> cmtExList = comentDao.queryCommentExs(localActivity.getActid());
                        if (cmtExList != null && !cmtExList.isEmpty()) {
                            comentDao.deleteComment(localActivity.getActid());
                            for (int i = 0; i < cmtExList.size(); i++) {
                                ActiListItem.CommentEx cmtEx = cmtExList.get(i);
                                if (cmtEx == null) {
                                    continue;
                                }
                                cmtEx.setActivity(activity);
                                Comment cmt = cmtEx.getComment();
                                if (cmt != null) {
                                    cmt.setActid(activity.getActid());
                                }
                            }
                            comentDao.insertComments(cmtExList);
                        }

                        //Refresh local quick likes
                        LocalActQuickLikeDao quickLikeDao = LocalActQuickLikeDao.Instance();
                        List<ActiListItem.QuickLikeEx> quickLikeExList = quickLikeDao.queryQuickLikeExs(localActivity.getActid());
                        if (quickLikeExList != null && !quickLikeExList.isEmpty()) {
                            quickLikeDao.deleteQuickLike(localActivity.getActid());
                            for (int i = 0; i < quickLikeExList.size(); i++) {
                                ActiListItem.QuickLikeEx quickLikeEx = quickLikeExList.get(i);
                                if (quickLikeEx == null) {
                                    continue;
                                }
                                quickLikeEx.setActivity(activity);
                                QuickLike quickLike = quickLikeEx.getQuickLike();
                                if (quickLike != null) {
                                    quickLike.setActid(activity.getActid());
                                }
                            }
                            quickLikeDao.insertQuickLikes(quickLikeExList);
                        }

                        //Upload the local comment again
                        activityMgr.startUploadLocalComment();
                    } else {
                        // On failure the activity is marked FAILED and the manager is updated with
                        // its own date, as in the success branch.
                        BBActivityUploadLog.append(localActivity, "edit activity error, result = " + rc);
                        if (localActivity != null) {
                            localActivity.setLocal(LocalObjectStatus.FAILED);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(localActivity.getActiTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH);
                            activityMgr.updateActivity(localActivity, localActivity, year, month + 1);
                            postActivityNotification(localActivity, false, true);
                        }
                        BBActivityUploadLog.sendUploadLog(localActivity);
                    }
                    if (localActivity != null) {
                        extarg.putLong("lactid", localActivity.getActid());
                    }
                    if (activity != null) {
                        extarg.putLong("actid", activity.getActid());
                    }
                    if (activity != null) {
                        extarg.putLong("bid", activity.getBID());
                    }
                }
            }

        };
        // No network: the activity fails at once with its own year and month, and no request is
        // sent.
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (localActivity != null) {
                localActivity.setLocal(LocalObjectStatus.FAILED);
                ActivityDao.Instance().update(localActivity);
                Calendar cal = Calendar.getInstance();
                cal.setTime(localActivity.getActiTime());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                BTEngine.singleton().getActivityMgr().updateActivity(localActivity, localActivity, year, month + 1);
                postActivityNotification(localActivity, false, true);
                BBActivityUploadLog.append(localActivity, "edit activity error, net work error");
                BBActivityUploadLog.sendUploadLog(localActivity);
            }
        } else {
            Activity postActivity = cloneActivity(localActivity);
            if (postActivity != null) {
                postActivity.setRetryCount(null);
                postActivity.setIsEdit(null);
                if (postActivity.getItemList() == null) {
                    postActivity.setItemList(new ArrayList<ActivityItem>());
                }
            }
            BTEngine.singleton().getCloudCommand().runPostHttps("/acti/update", null, postActivity, NewActivityRes.class, listener);
        }
    }

    /**
     * Makes a deep copy by serializing to JSON and parsing it back with the same Gson. Returns
     * null for null input or if serializing or parsing fails.
     */
    private Activity cloneActivity(Activity localActivity) {
        if (localActivity != null) {
            Gson gson = GsonUtil.createGson();
            Activity postActivity = null;
            try {
                //clone a new activity for upload
                String json = gson.toJson(localActivity);
                postActivity = gson.fromJson(json, Activity.class);
            } catch (Exception e) {
                postActivity = null;
                e.printStackTrace();
            }
            return postActivity;
        }
        return null;
    }

    /**
     * Runs on the handler thread. With animation allowed and the app in the foreground, it posts a
     * temp-fail message for the UI; otherwise it shows the upload-failure notification under id
     * 1000.
     */
    private void notifyTempFileFailed(final Activity activity, final boolean anim) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && anim) {
                    BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    String fail_msg = context.getResources().getString(R.string.str_act_create_temp_file_fail);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000, fail_msg, 0, false);
                }
            }
        });
    }

    /**
     * Takes the baby id, activity id and status now, so later status changes do not affect the
     * message. Then, on the handler thread, it updates the manager's status and broadcasts
     * MSG_ACTIVITY_UPLOAD. A FAILED status with animation also shows a failure notification naming
     * the baby, which is cleared after 5 seconds if the app is in the foreground.
     */
    public void postActivityNotification(final Activity localActivity, final boolean fixNull, final boolean anim) {
        if (localActivity == null) {
            return;
        }
        final long lbid = localActivity.getBID();
        final long actid = localActivity.getActid();
        final int status = localActivity.getLocal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getActivityMgr().updateActivityStatus(lbid, actid, status, 0, 0);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle info = msg.getData();
                info.putLong("actid", actid);
                info.putInt("status", status);
                // fixNull adds update_invite_bar to the message; the failure paths pass true for
                // activities whose status is EDIT.
                if (fixNull) {
                    info.putBoolean("update_invite_bar", true);
                }
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_ACTIVITY_UPLOAD, msg);

                //upload failed
                if (status == LocalObjectStatus.FAILED && anim) {
                    BabyData curBaby = BTEngine.singleton().getBabyMgr().getBaby(lbid);
                    String bName = "";
                    if (curBaby != null) {
                        bName = curBaby.getNickName();
                    }
                    String fail_msg = context.getResources().getString(R.string.str_act_fail_notification, bName);
                    BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000, fail_msg, lbid, false);
                    if (AppUtils.isAppResume(context) && handler != null) {
                        Message notiMsg = handler.obtainMessage(CANCEL_FAIL_NOTI);
                        handler.sendMessageDelayed(notiMsg, 5000);
                    }
                }
            }
        });
    }

    /**
     * Linear search of the queue only, not of creatingActivities; every caller holds the lock.
     */
    private Activity findActivity(long actid) {
        if (activities != null) {
            for (Activity item : activities) {
                if (item != null && item.getActid() != null) {
                    if (item.getActid().longValue() == actid) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the tracked instance that has the same id, under lock. Nothing happens if
     * the id is not tracked.
     */
    public void updateActivityAfterEditDone(Activity activity) {
        if (activity != null && activity.getActid() != null) {
            long actid = activity.getActid();
            synchronized (lock) {
                if (activities != null) {
                    for (int i = 0; i < activities.size(); i++) {
                        Activity item = activities.get(i);
                        if (item != null && item.getActid() != null) {
                            if (item.getActid() == actid) {
                                // The new instance takes the old one's slot, so the queue order is
                                // kept.
                                activities.set(i, activity);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the uploader to drop its files for this activity id.
     */
    public void removeFile(long lactid) {
        if (uploader != null) {
            uploader.removeFile(lactid);
        }
    }

    /**
     * Searches only the activities whose request is in flight; used by the merge in
     * loadLocalActivities.
     */
    private Activity findCreatingActivity(long aid) {
        if (creatingActivities != null) {
            for (Activity item : creatingActivities) {
                if (item != null && item.getActid() != null) {
                    if (item.getActid().longValue() == aid) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Any failure, such as a null list or an index out of range, is printed and yields null.
     */
    private ActivityItem getItemAt(Activity curactivity, int index) {
        ActivityItem item = null;
        try {
            item = curactivity.getItemList().get(index);
        } catch (Exception e) {
            item = null;
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Does nothing; activity files are finished through the three-argument overload.
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, int rc) {

    }

    /**
     * Called when the uploader finishes a file. On success the server file data replaces the
     * item's record, the temp copy moves into the file cache, the item becomes DONE and the
     * activity is persisted. On failure the item, and the activity unless it is EDIT, become
     * FAILED. The activity leaves the queue once no items are in flight. Afterwards a new pass is
     * requested.
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, FileDataRes fileDataRes, String uploadTempPath) {
        Gson gson = GsonUtil.createGson();
        // Stops the foreground service early when nothing is queued or the network is gone.
        if (activities == null || activities.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
            BTEngine.singleton().stopForegroundService(ScreenService.actUpload);
        }
        synchronized (lock) {
            Activity activity = findActivity(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getItemAt(activity, fileData.getItemIndex());
                // Item index no longer valid: nothing is updated and no rerun is requested,
                // because this return skips the post at the end.
                if (item == null) {
                    return;
                }
                if (fileDataRes != null) {
                    if (fileDataRes.getRc() == 6001) {
                        Map<String, String> map = new HashMap<>();
                        map.put("From", "new or edit activity");
                        Flurry.logEvent("Error File Upload Fail", map);
                    }
                }
                // Only rc 0 counts as success; a null response or any other code takes the failure
                // branch.
                if (fileDataRes != null && fileDataRes.getRc() == 0) {

                    long fdID = 0;
                    if (fileDataRes.getFileData() != null && fileDataRes.getFileData().getFid() != null) {
                        fdID = fileDataRes.getFileData().getFid();
                    }
                    AliAnalytics.logFileUploadSuccess(fileData.getSrcFilePath(), fdID, fileData.getServerHost());
                    String jsonData = gson.toJson(fileDataRes.getFileData());
                    String[] fileUrl = null;
                    // Media type 1 files other than GIFs use the large-image URL and delete the
                    // local working copy at getFilePath; all others use the plain file URL.
                    if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 1 && !FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                        fileUrl = ImageUrlUtil.getLargeImageUrl(fileDataRes.getFileData());
                        BTFileUtils.deleteFile(fileData.getFilePath());
                    } else {
                        fileUrl = ImageUrlUtil.getFileUrl(fileDataRes.getFileData());
                        if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 3) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Result", "successful");
                            Flurry.logEvent("Video Uploader End", map);

                            String sFilePath = fileData.getSrcFilePath();
                            if (!TextUtils.isEmpty(sFilePath)) {
                                if (sFilePath.startsWith(Config.getCaptureTempPath())) { //如为拍摄的录制文件，拍摄录制过程中会先写入临时空间( 没有保存到共享目录 )
                                    File videoFileInTemp = new File(sFilePath);
                                    videoFileInTemp.delete();
                                }
                            }
                        } else {
                            if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                                BTFileUtils.deleteFile(fileData.getFilePath());
                            }
                        }
                    }
                    // fileUrl[1] is used as the local cache path. The uploaded temp copy,
                    // preferring the path the uploader reports, is renamed there and registered
                    // with the file cache.
                    if (fileUrl != null) {
                        File file;
                        if (!TextUtils.isEmpty(uploadTempPath)) {
                            file = new File(uploadTempPath);
                        } else {
                            file = new File(fileData.getUploadTempPath());
                        }
                        File real = new File(fileUrl[1]);
                        file.renameTo(real);
                        FileCacheMgr.Instance().addFile(fileUrl[1]);
                    }

                    // Items of types 0 and 1 record the server file id against the activity id and
                    // source path; a missing id is stored as 0.
                    if (item.getType() != null) {
                        if (item.getType() == 0) {
                            long fid = 0;
                            if (fileDataRes != null && fileDataRes.getFileData() != null && fileDataRes.getFileData().getFid() != null) {
                                fid = fileDataRes.getFileData().getFid();
                            }
                            CloudFileDao.Instance().updateFileId(fileData.getActid(), fileData.getSrcFilePath(), fid);
                        } else if (item.getType() == 1) {
                            long fid = 0;
                            if (fileDataRes != null && fileDataRes.getFileData() != null && fileDataRes.getFileData().getFid() != null) {
                                fid = fileDataRes.getFileData().getFid();
                            }
                            CloudFileDao.Instance().updateFileId(fileData.getActid(), fileData.getSrcFilePath(), fid);
                        }
                    }

                    item.setData(jsonData);
                    item.setLocal(LocalObjectStatus.DONE);

                    ActivityDao.Instance().update(activity);
                    // An activity already FAILED by another item leaves the queue once this was
                    // its last in-flight item, and its failure is announced.
                    if (activity.getLocal() == LocalObjectStatus.FAILED && !hasPendingItems(activity)) {
                        activities.remove(activity);
                        if (creatingActivities != null) {
                            creatingActivities.remove(activity);
                        }
                        postActivityNotification(activity, false, true);
                    }
                    // lastActivityTime is reset when the last in-flight item ends, for the timing
                    // logs.
                    if (!hasPendingItems(activity)) {
                        lastActivityTime = System.currentTimeMillis();
                    }
                    // If the rename moved the copy, nothing is left at this path.
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                } else {
                    BBActivityUploadLog.sendUploadLog(activity);
                    try {
                        gson = GsonUtil.createGson();
                        // The record, including the retry count raised in getWaitingUploadFile, is
                        // written back into the item, so canRetryItem can judge it on the next
                        // load.
                        item.setData(gson.toJson(fileData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setLocal(LocalObjectStatus.FAILED);
                    // EDIT activities keep their status, so they are still sent to the edit
                    // request.
                    if (activity.getLocal() == null || activity.getLocal() != LocalObjectStatus.EDIT) {
                        activity.setLocal(LocalObjectStatus.FAILED);
                        ActivityDao.Instance().update(activity);
                    }
                    // The activity leaves the queue only after its last in-flight item ends; until
                    // then its other uploads keep finding it through findActivity.
                    if (!hasPendingItems(activity)) {
                        activities.remove(activity);

                        if (creatingActivities != null) {
                            creatingActivities.remove(activity);
                        }
                        if (activity.getLocal() != null && activity.getLocal() == LocalObjectStatus.EDIT) {
                            postActivityNotification(activity, true, true);
                        } else {
                            postActivityNotification(activity, false, true);
                        }
                    }

                    if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 3) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Result", "fail");
                        Flurry.logEvent("Video Uploader End", map);
                    }
                }
            } else {
                // Activity no longer queued, for example canceled or already sent: only the temp
                // copy is removed.
                BBActivityUploadLog.sendUploadLog(activity);
                BTFileUtils.deleteFile(fileData.getUploadTempPath());
            }
        }
        // If a pass is running, it is asked to chain another; otherwise one starts now, so the
        // remaining waiting files and ready activities are handled.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!running) {
                    startTask();
                } else {
                    rerunRequested = true;
                }
            }

        });
    }

    /**
     * Forwards progress on the handler thread. The id goes under actid for the pre-activity
     * subject and under bid otherwise.
     */
    private void postProgress(final LocalFileData fileData, final int progress, final long bid, final boolean preAct) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = fileData;
                Bundle info = msg.getData();
                info.putInt("upload_progress", progress);
                String sub = MSG_ACTIVITY_UPLOAD_PROGRESS;
                if (preAct) {
                    sub = MSG_ACTIVITY_UPLOAD_PROGRESS_PRE_ACT;
                    info.putLong("actid", bid);
                } else {
                    info.putLong("bid", bid);
                }

                BTEngine.singleton().getMessageLooper().sendMessage(sub, msg);
            }
        });
    }

    @Override
    public void onNewProgress(LocalFileData fileData, int progress, long bid) {
        postProgress(fileData, progress, bid, false);
    }

    @Override
    public void onNewActProgress(LocalFileData fileData, int progress, long actid) {
        postProgress(fileData, progress, actid, true);
    }

    /**
     * Marks a file FAILED after a preparation error in uploadFile. It follows the failure branch
     * of onFileUploadDone but does not write the record back, and the anim flag is passed to the
     * notification.
     */
    private void markUploadFailed(LocalFileData fileData, final boolean anim) {
        synchronized (lock) {
            Activity activity = findActivity(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getItemAt(activity, fileData.getItemIndex());
                if (item != null) {
                    item.setLocal(LocalObjectStatus.FAILED);
                    if (activity.getLocal() == null || activity.getLocal() != LocalObjectStatus.EDIT) {
                        activity.setLocal(LocalObjectStatus.FAILED);
                        ActivityDao.Instance().update(activity);
                    }
                    if (!hasPendingItems(activity)) {
                        activities.remove(activity);
                        if (creatingActivities != null) {
                            creatingActivities.remove(activity);
                        }
                        if (activity.getLocal() != null && activity.getLocal() == LocalObjectStatus.EDIT) {
                            postActivityNotification(activity, true, anim);
                        } else {
                            postActivityNotification(activity, false, anim);
                        }
                    }

                    if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 3) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("Result", "fail");
                        Flurry.logEvent("Video Uploader End", map);
                    }
                }
            }
        }
    }

    /**
     * Marks the item ERROR, so allItemsDone treats it as finished and removeDeletedItems drops it
     * before posting. Both the working copy and the temp copy are deleted, and the error is
     * reported to analytics.
     */
    private void markFileError(LocalFileData fileData) {
        synchronized (lock) {
            Activity activity = findActivity(fileData.getActid());
            if (activity != null) {
                ActivityItem item = getItemAt(activity, fileData.getItemIndex());
                if (item != null) {
                    item.setLocal(LocalObjectStatus.ERROR);
                    BTFileUtils.deleteFile(fileData.getFilePath());
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                }
            }
        }
        AliAnalytics.logFileUploadError(fileData.getSrcFilePath(), fileData.getFid() == null ? -1 : fileData.getFid(), fileData.getServerHost(), -404, "Convert");
    }

    /**
     * Fixed subdirectory of the configured upload temp directory, used by the pass setup and by
     * uploadFile.
     */
    private String getUploadTmpDir() {
        File fp = new File(Config.getUploadTmpFileDir(), "tmp_upload");
        return fp.getAbsolutePath();
    }

    /**
     * Map with the response code under Rc, used for monitor logging.
     */
    private HashMap<String, String> buildResultMap(int rc) {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("Rc", String.valueOf(rc));
        return resultMap;
    }

    /**
     * Reports an API result under this class's simple name.
     */
    private void logMonitor(String type, HashMap<String, String> params) {
        AliAnalytics.logAppMonitor(type, this.getClass().getSimpleName(), params);
    }
}
