/*
 * Uploads community posts that were saved locally. Each pass of a background AsyncTask drops posts
 * flagged for deletion, loads pending posts from CommunityPostDao, starts downloads that some file
 * items need first, copies each file into a temporary folder and hands it to FileUploaderPost,
 * then submits each post whose files are finished to "/community/post/add". The in-memory posts
 * list and the Post and PostData objects in it are shared by the background task and by the upload
 * and download callbacks, and most access goes through synchronized(lock). Progress is kept as
 * integer local states on posts and on their data items, persisted through CommunityPostDao, and
 * an item's LocalFileData is stored as JSON in PostData.getData(), so changes to it must be
 * written back there. When a pass ends, another one starts if start() or a callback set
 * reloadPending or restartPending, unless stop() was called.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.CommunityPostDao;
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
import java.util.Iterator;
import java.util.List;

/**
 * Receives per-file results and progress from FileUploaderPost through the FileUploadListener
 * callbacks, and turns them into state changes on the queued posts.
 */
public class CommunityUploader implements FileUploadListener {
    /**
     * Queue of posts being worked on. It stays null until loadPendingPosts first reads the DAO,
     * and it is set back to null when a stopped pass finishes. Mutations happen under lock; a few
     * reads outside it (onUploadFinished, onFileUploadDone) only test for null or empty.
     */
    private ArrayList<Post> posts;
    private FileUploaderPost fileUploader;
    private Context context;

    /**
     * Monitor guarding posts and the Post and PostData objects inside it. It is created in the
     * constructor, so no other method may run before the constructor completes.
     */
    private Object lock = null;
    /**
     * Set by start() so the next pass re-queries CommunityPostDao; loadPendingPosts clears it once
     * it has loaded or merged. It is volatile because the background thread reads it while start()
     * may write it.
     */
    private volatile boolean reloadPending = false;
    /**
     * Used as the limit for both a post's submission count (canRetryPost) and a file's upload
     * retries (canRetryData). onFileUploadDone multiplies it by 5, giving 20 upload attempts in
     * total before a file item is dropped.
     */
    public static final int POST_RETRY_COUNT = 4;
    public static final String MSG_COMMUNITY_POST_UPLOAD_PROGRESS_PRE_ACT = "MSG.COMMUNITY_POST.UPLOAD.PROGRESS.PRE.ACT";
    public static final String MSG_COMMUNITY_POST_UPLOAD_PROGRESS = "MSG.COMMUNITY_POST.UPLOAD.PROGRESS";
    public static final String MSG_COMMUNITY_POST_UPLOAD = "MSG.COMMUNITY_POST.UPLOAD";
    public static final String MSG_COMMUNITY_POST_UPLOAD_CREATE_TEMP_FAIL = "MSG.COMMUNITY_POST.UPLOAD.CREATE.TEMP.FAIL";

    public static final String MSG_COMMUNITY_POST_UPLOAD_FILE_NOT_EXIST = "MSG.COMMUNITY_POST.UPLOAD.FILE.NOT.EXIST";
    /**
     * Set by stop() and cleared by start(). uploadInBackground checks it between steps to end a
     * pass early, and onUploadFinished then cancels the queued uploads and throws the list away.
     */
    private volatile boolean stopped = false;
    /**
     * True from onPreExecute until onUploadFinished. startUploadTask does nothing while it is set,
     * so at most one pass runs at a time.
     */
    boolean running = false;
    /**
     * Requests one more pass once the current one ends. It is set when a download is in flight or
     * has just reported, or when a file finishes while a pass is running. onPreExecute clears it
     * so that only requests made during the pass count.
     */
    boolean restartPending = false;
    /**
     * The only message code uiHandler handles. postPostNotification sends it 5000 ms after a
     * failure so that the engine's notify manager cancels with the argument 1000.
     */
    public static final int CANCEL_FAIL_NOTI = 1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the uploader. Restarts, progress and status messages all go through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_FAIL_NOTI:
                    BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
                    break;
            }
        }
    };

    /**
     * Initialises the block-upload database adapter with the engine context before this uploader
     * creates its own FileUploaderPost and lock.
     */
    public CommunityUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        fileUploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * A post still in the queue is only flagged with state 4, and the method returns at once. The
     * next pass removes it and its uploads in removeDeletedPosts. A post that is not queued has
     * the temp files of its local file items deleted right away instead.
     */
    public void deletePost(Post post) {
        if (post == null) {
            return;
        }
        synchronized (lock) {
            if (this.posts != null) {
                Iterator<Post> localPostIterator = this.posts.iterator();
                while (localPostIterator.hasNext()) {
                    Post localPost = localPostIterator.next();
                    if ((localPost != null) && (localPost.getId() != null)
                            && (localPost.getId().longValue() == post.getId().longValue())) {
                        // The post is flagged rather than removed because a pass may be iterating
                        // posts. Removing it here would also skip the upload cancellation done by
                        // removePostUploadFiles.
                        localPost.setLocal(4);
                        return;
                    }
                }
            }
        }
        //next, start delete local files
        List<PostData> dataList = post.getPostDataList();
        // This point is reached only when no queued post matched the id, so no upload pass owns
        // these items any more.
        if (dataList != null && !dataList.isEmpty()) {
            for (PostData data : dataList) {
                if (data == null) {
                    continue;
                }
                // Only local items of the file types 1 and 4 have temp files to delete. Each item
                // is rebuilt from its JSON before deletion.
                if ((CommunityMgr.isLocal(data)) && isFileType(data)) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
                    BlockFileUploadBaseRunnable.deleteTempFile(fileData);
                }
            }
        }
    }

    /**
     * Forces a DAO reload and clears any earlier stop. If a pass is already running,
     * startUploadTask returns, and that pass's onUploadFinished sees reloadPending and starts
     * again.
     */
    public void start() {
        reloadPending = true;
        stopped = false;
        startUploadTask();
    }

    /**
     * AsyncTask.execute must be called on the main thread. The argument 0 is never read by
     * uploadInBackground, and only Error is caught here, so a failed launch leaves running false.
     */
    final void startUploadTask() {
        if (running) {
            return;
        }
        try {
            new UploadTask().execute(0);
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /**
     * Only raises the flag. A running pass stops at its next check, and onUploadFinished then
     * removes every queued upload. If no pass is running, nothing is cleared until a later pass
     * finishes.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Finds a post that is flagged as deleted.
     */
    private Post findDeletedPost() {
        // Called only from removeDeletedPosts, which already holds lock. It returns the first post
        // whose local state is 4, or null.
        if (posts == null || posts.size() <= 0) {
            return null;
        }

        for (Post local_post : posts) {
            if (local_post == null) continue;
            // get local flag
            if (local_post.getLocal() != null && (local_post.getLocal() == 4)) {
                // found
                return local_post;
            }
        }
        return null;
    }

    /**
     * After each removal the scan starts again from the front, because removing from posts inside
     * a for-each over it would throw ConcurrentModificationException. For example, two flagged
     * posts take three scans: two find a post and the third returns null.
     */
    private void removeDeletedPosts() {
        synchronized (lock) {
            if (posts == null) {
                return;
            }

            Post toDelete = findDeletedPost();
            while (toDelete != null) {
                //del uploaded and saved files
                removePostUploadFiles(toDelete);
                posts.remove(toDelete);
                toDelete = findDeletedPost();
            }
        }
    }

    /**
     * Only file items in state 2 have been handed to fileUploader. Each one is rebuilt with the
     * post id and item index that nextFileToUpload stamps on a file before upload, so removeFile
     * receives the same keys that addFile was given.
     */
    private void removePostUploadFiles(Post post) {
        if (post == null) {
            return;
        }
        List<PostData> dataList = post.getPostDataList();
        if (dataList == null) {
            return;
        }
        for (PostData data : dataList) {
            if (data == null) continue;
            if (data.getLocal() != null && (data.getLocal() == 2) && isFileType(data)) {
                LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
                if (fileData != null) {
                    fileData.setPid(post.getId());
                    fileData.setItemIndex(dataList.indexOf(data));
                    fileUploader.removeFile(fileData);
                }
            }
        }
    }

    /**
     * Types 1 and 4 carry a file, and the file loops here skip every other type. A null item or a
     * null type counts as no file, which also protects loops from null entries.
     */
    private boolean isFileType(PostData data) {
        if (data == null || data.getType() == null) {
            return false;
        }
        int type = data.getType();
        if (type == 1 || type == 4) {
            return true;
        }
        return false;
    }

    /**
     * The caller must hold lock and posts must be non-null. Long ids are unboxed for the
     * comparison, posts with a null id never match, and the first match wins.
     */
    private Post findPostById(long post_id) {
        for (Post local_post : posts) {
            if (local_post == null) continue;

            if (local_post.getId() != null && local_post.getId() == post_id) {
                return local_post;
            }
        }
        return null;
    }

    private Post findPostByIdLocked(long post_id) {
        synchronized (lock) {
            return findPostById(post_id);
        }
    }

    /**
     * One pass over the queue. The main-thread hooks keep running and the foreground service in
     * step with the background work.
     */
    class UploadTask extends AsyncTask<Object, Void, Integer> {
        private UploadTask() {
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return uploadInBackground(params);
        }

        /**
         * Each step is followed by a stopped check, so stop() takes effect between steps. Any
         * Exception is caught, so onPostExecute always runs and running is always cleared. The
         * result is always 0.
         */
        protected Integer uploadInBackground(Object... param) {
            try {
                File tmpDir = new File(getUploadTmpDir());
                // create if not exist
                if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                } else {
                    // A plain file at the folder's path is deleted first, because mkdirs cannot
                    // create a directory over it.
                    if (tmpDir.isFile()) {
                        tmpDir.delete();
                        tmpDir.mkdirs();
                    }
                }

                removeDeletedPosts();
                if (stopped) {
                    return 0;
                }

                loadPendingPosts();
                if (stopped) {
                    return 0;
                }

                resumeDownloads();
                if (stopped) {
                    return 0;
                }

                uploadNextFiles();
                if (stopped) {
                    return 0;
                }

                submitPosts();
                // The temp folder is deleted only when the queue is empty. Temp copies that
                // in-flight uploads still read are therefore kept.
                synchronized (lock) {
                    if (posts == null || posts.size() <= 0) {
                        BTFileUtils.deleteFolder(tmpDir);
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUploadFinished(result);
        }

        /**
         * Runs on the main thread before doInBackground. Clearing restartPending here means only
         * requests made during this pass trigger a follow-up pass.
         */
        @Override
        protected void onPreExecute() {
            running = true;
            restartPending = false;
            BTEngine.singleton().startForegroundService(ScreenService.communityUpload);
        }

        /**
         * A stopped pass cancels the uploads of every queued post and drops the list, so the next
         * start() reloads from the DAO. The foreground service is stopped when nothing is queued
         * or there is no network. For example, if onFileUploadDone set restartPending during the
         * pass, a new pass starts here.
         */
        protected void onUploadFinished(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (posts != null) {
                        for (Post post : posts) {
                            removePostUploadFiles(post);
                        }
                        posts.clear();
                        posts = null;
                    }
                }
            }
            running = false;

            if (posts == null || posts.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.communityUpload);
            }
            if (!stopped && (reloadPending
                    || restartPending)) {
                startUploadTask();
            }
        }
    }

    /**
     * There are two paths. If the queue already holds posts, a pending reload merges new DAO posts
     * in front of it. If the queue is null or empty, a pending reload replaces it with the DAO
     * list. Without reloadPending, nothing changes. In both reload paths, posts in state 3 that
     * may retry go back to 1, and failed type-1 items that still have upload retries go back to 1.
     */
    private void loadPendingPosts() {
        synchronized (lock) {
            // merge unsent local posts into the running list
            if (posts != null && posts.size() > 0) {
                if (reloadPending) {
                    ArrayList<Post> tmpPosts = CommunityPostDao.Instance().queryLocalPostList();
                    if (tmpPosts != null) {
                        // The loop walks backwards and inserts at index 0, so DAO order is kept at
                        // the front. For example, DAO [A,B,C] adds C, then B, then A, which gives
                        // [A,B,C,...existing].
                        for (int i = tmpPosts.size() - 1; i >= 0; i--) {
                            Post post = tmpPosts.get(i);
                            if (post == null || post.getLocal() == null) {
                                continue;
                            }

                            // Posts in states 3, 6 or 2 are merged only if canRetryPost allows
                            // another attempt. Posts in any other state are merged without this
                            // check.
                            if (post.getLocal() == 3 || post.getLocal() == 6 || post.getLocal() == 2) {
                                if (!canRetryPost(post)) continue;
                                if (post.getLocal() == 3) {
                                    post.setLocal(1);
                                }
                            }

                            // A post that is already queued keeps its in-memory state, because the
                            // DAO copy is skipped by id.
                            if (findPostById(post.getId()) != null) continue;

                            List<PostData> dataList = post.getPostDataList();
                            if (dataList != null) {
                                for (PostData data : dataList) {
                                    if (data == null || !isFileType(data)) continue;
                                    Integer local = data.getLocal();
                                    // Items in state 0 or -3 count as finished for allFilesDone
                                    // and are left alone.
                                    if ((local != null && local == 0) ||
                                            (local != null && local == -3)) {
                                        continue;
                                    }
                                    if (local == null || local == 1) continue;
                                    // Only local type-1 items with fewer than 4 upload retries
                                    // pass canRetryData, so type-4 items are never reset here.
                                    // Items of a post in state 6 keep their state.
                                    if (canRetryData(data) && post.getLocal() != 6) {
                                        data.setLocal(1);
                                    }
                                }
                            }
                            posts.add(0, post);
                        }
                    }
                    reloadPending = false;
                }
                // The existing list is kept even when no reload was pending.
                return;
            } else if (!reloadPending) {
                return;
            }
            // The old list is replaced, and every post from the DAO is reconsidered, including
            // ones that cannot retry.
            posts = CommunityPostDao.Instance().queryLocalPostList();
            if (posts != null && posts.size() > 0) {
                // The backwards loop lets posts.remove(i) run without shifting entries that have
                // not been visited yet.
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Post post = posts.get(i);
                    if (post == null || post.getLocal() == null) {
                        continue;
                    }
                    long act_log_id = 0;
                    if (post.getId() != null) act_log_id = post.getId();

                    if (post.getLocal() == 3 || post.getLocal() == 6 || post.getLocal() == 2) {
                        if (canRetryPost(post)) {
                            if (post.getLocal() == 3) {
                                post.setLocal(1);
                            }
                        } else {
                            // A post that cannot retry but still has an upload running in
                            // fileUploader is taken out of the queue. Other posts that cannot
                            // retry stay, and those in state 2 are set back to 1.
                            if (fileUploader != null && fileUploader.hasUploadingByActId(act_log_id)) {
                                posts.remove(i);
                                continue;
                            }
                            if (post.getLocal() == 2) {
                                post.setLocal(1);
                            }
                        }
                    }

                    List<PostData> dataList = post.getPostDataList();
                    if (dataList != null) {
                        for (PostData data : dataList) {
                            if (data == null || !isFileType(data)) continue;
                            Integer local = data.getLocal();
                            if ((local != null && local == 0) ||
                                    (local != null && local == -3)) {
                                continue;
                            }
                            // Applies the same reset rule as the merge path: only items whose
                            // state is neither null nor 1, and which may still retry, are set back
                            // to 1.
                            if (local != null && local != 1 && canRetryData(data) && post.getLocal() != 6) {
                                data.setLocal(1);
                            }
                        }
                    }
                }
            }
            reloadPending = false;
        }
    }

    /**
     * A null retry count is taken as 0, and nextPostToSubmit adds 1 on each submission. For
     * example, a count of 3 still passes if allFilesReady holds, while a count of 4 fails.
     */
    private boolean canRetryPost(Post post) {
        if (post == null) return false;
        int count = 0;
        if (post.getRetryCount() != null) {
            count = post.getRetryCount();
        }
        if (count < POST_RETRY_COUNT) {
            List<PostData> dataList = post.getPostDataList();
            if (!allFilesReady(dataList)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * A null list counts as ready. Any local type-1 item that has used up its upload retries makes
     * the whole post not ready.
     */
    private boolean allFilesReady(List<PostData> dataList) {
        if (dataList != null) {
            for (PostData data : dataList) {
                if (data == null) continue;
                if (CommunityMgr.isLocal(data) && data.getType() != null
                        && data.getType() == 1 && !canRetryData(data)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The upload retry count is read from the LocalFileData parsed out of the item's JSON, with
     * null taken as 0. Non-local items and types other than 1 always give false.
     */
    private boolean canRetryData(PostData data) {
        if (data == null) return false;
        if ((CommunityMgr.isLocal(data)) && data.getType() != null
                && data.getType() == 1) {
            LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
            int upload_retries = 0;
            if (fileData != null && fileData.getUploadRetries() != null) {
                upload_retries = fileData.getUploadRetries();
            }
            if (upload_retries < POST_RETRY_COUNT) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Files are picked one at a time and prepared on this thread. The loop stops when nothing is
     * left, or when fileUploader reports that the task for the file just added is full. Failed
     * preparations move the item out of state 2, so the same file is not returned again.
     */
    private void uploadNextFiles() {
        LocalFileData nextFile = nextFileToUpload();
        while (nextFile != null) {
            // try upload
            prepareAndUpload(nextFile);

            if (fileUploader.isTaskFull(nextFile)) {
                break;
            }
            nextFile = nextFileToUpload();
        }
    }

    /**
     * Checks that the source exists, then writes a temp copy into the upload folder. Non-GIF
     * pictures are resized with quality 85 and an optional watermark, videos that need splitting
     * are clipped, and anything else is copied byte for byte. The temp path is then handed to
     * fileUploader with this object as listener. A missing source marks the item -3; any failure
     * creating or filling the copy marks it 3 and reports the post.
     */
    private void prepareAndUpload(LocalFileData fileData) {
        String srcFilePath = fileData.getExistFilePath();

        // check file path
        if (srcFilePath == null || srcFilePath.equals("")) {
            markDataInvalid(fileData);
            return;
        }

        File file = new File(srcFilePath);
        if (!file.exists()) {
            markDataInvalid(fileData);
            return;
        }

        String tmpPath = getUploadTmpDir();

        // temp file suffix
        String tempFileName;
        // Videos that need splitting get their suffix passed through Utils.transferExtForFFmpeg;
        // all other files keep their source suffix.
        if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
            tempFileName = Utils.transferExtForFFmpeg(BTFileUtils.getFileType(srcFilePath));
        } else {
            tempFileName = BTFileUtils.getFileType(srcFilePath);
        }

        File targetFile = null;
        try {
            // createTempFile gives every copy a unique name that starts with "tmp" and ends with
            // the chosen suffix inside the upload folder.
            targetFile = File.createTempFile("tmp", tempFileName,
                    new File(tmpPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The argument of notifyTempFail decides whether a UI message can be sent: true sends it
        // if the app is resumed, false never sends it.
        if (targetFile == null) {
            Post post = findPostByIdLocked(fileData.getPid());
            if (post != null) {
                // post failed
                markFileFailed(fileData, false);
                postPostNotification(post, false, false, null);
                notifyTempFail(true);
            }
            return;
        }

        // createTempFile leaves an empty file behind. It is removed so that the copy routines
        // write to a fresh path.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        // create temp file
        if (BTFileUtils.getMediaType(srcFilePath) == 1 && !FileDataUtils.isGIF(srcFilePath)) {
            // this is a picture, resize
            boolean ret = false;
            try {
                boolean needWaterMark = false;
                if (fileData.getNeedwatermark() != null) {
                    needWaterMark = fileData.getNeedwatermark();
                }
                // The target width is derived from the decoded image size through the Utils
                // helpers. Both values are truncated to int for copyPhoto.
                int[] imageSizes = BTBitmapUtils.getImageSize(srcFilePath, false);
                float originWidth = Utils.calculateMinWidth(imageSizes);
                float width = Utils.getWidth(imageSizes, originWidth);
                ret = BTBitmapUtils.copyPhoto(context, srcFilePath,
                        targetFile.getAbsolutePath(), (int) width,
                        (int) originWidth, 85, needWaterMark, 0, 0, null);
            } catch (OutOfMemoryException ex) {
                ex.printStackTrace();
            }

            if (!ret) {
                Post post = findPostByIdLocked(fileData.getPid());
                if (post != null) {
                    // post failed
                    markFileFailed(fileData, false);
                    postPostNotification(post, false, false, null);
                    notifyTempFail(false);
                }
                return;
            }
        } else {
            boolean ret;
            if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                ret = FileDataUtils.clipVideo(fileData, targetFile.getAbsolutePath());
            } else {
                ret = BTFileUtils.copyFile(new File(srcFilePath), targetFile);
            }
            if (!ret) {
                Post post = findPostByIdLocked(fileData.getPid());
                if (post != null) {
                    // post failed
                    markFileFailed(fileData, false);
                    postPostNotification(post, false, false, null);
                    notifyTempFail(false);
                }
                return;
            }
        }

        // A zero-length copy counts as a failure even when the copy call reported success.
        if (targetFile.length() <= 0) {
            Post post = findPostByIdLocked(fileData.getPid());
            if (post != null) {
                // post failed
                markFileFailed(fileData, false);
                postPostNotification(post, false, false, null);
                notifyTempFail(true);
            }
            return;
        }

        fileData.setUploadTempPath(targetFile.getAbsolutePath());
        // A null post id is passed as 0.
        long aid = 0;
        if (fileData.getPid() != null) {
            aid = fileData.getPid();
        }
        fileUploader.addFile(context, fileData, targetFile.length(), this, 0, aid, 0, false);
    }

    /**
     * Only the first file item in state 1 is checked, and fileUploader decides whether its task is
     * full. nextFileToUpload skips the whole post when this returns true.
     */
    private boolean isUploadFull(Post post) {
        if (post == null) return false;
        List<PostData> dataList = post.getPostDataList();
        if (dataList != null) {
            for (PostData data : dataList) {
                if (data == null || !isFileType(data)) continue;
                Integer local = data.getLocal();
                if (local != null && local == 1) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
                    return fileUploader.isTaskFull(fileData);
                }
            }
        }
        return false;

    }

    /**
     * Handles file items that need a watermark, in posts in state 1 or 2, whose item state is 1.
     * After 3 download attempts without success, the original data is used and the item is set to
     * 0. A load state of 1 means a download is running. A load state of 0 or 3 starts a
     * DownloadFileThread for the cloud URL into the source path and records state 1. One Gson
     * instance is created lazily per pass.
     */
    private void resumeDownloads() {
        synchronized (lock) {
            Gson gson = null;
            for (Post post : posts) {
                if (post == null) continue;
                List<PostData> dataList = post.getPostDataList();
                if (dataList == null) continue;
                long act_log_id = 0;
                if (post.getId() != null) act_log_id = post.getId();

                for (int i = 0; i < dataList.size(); i++) {
                    PostData data = dataList.get(i);
                    if (data == null) continue;
                    if (!isFileType(data)) continue;

                    if (gson == null) {
                        gson = GsonUtil.createGson();
                    }
                    // The post state is checked per item, so a post outside states 1 and 2 skips
                    // every item.
                    if (post.getLocal() == null ||
                            (post.getLocal() != 1 && post.getLocal() != 2)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(data.getData())) {
                        continue;
                    }
                    if (data.getLocal() == null || data.getLocal() != 1) {
                        continue;
                    }
                    LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
                    if (fileData == null) continue;
                    int loadState = 0;
                    if (fileData.getLoadState() != null) {
                        loadState = fileData.getLoadState();
                    }
                    if (fileData.getNeedwatermark() == null || !fileData.getNeedwatermark()) {
                        continue;
                    }

                    int downTry = 0;
                    if (fileData.getDownTryCount() != null) {
                        downTry = fileData.getDownTryCount();
                    }
                    // After 3 download attempts without a successful download the original file
                    // data is used and the item is set to 0, so it counts as done without an upload.
                    if (downTry >= 3 && loadState != 2) {
                        //download watermark failed, use origin file
                        data.setData(fileData.getOriFiledata());
                        data.setLocal(0);
                        // The fallback is persisted at once, so a reload does not try the download
                        // again.
                        CommunityPostDao.Instance().update(post);
                        restartPending = true;
                    } else if (loadState == 1) {
                        // download still running
                        restartPending = true;
                    } else if (TextUtils.isEmpty(fileData.getCloudUrl())) {
                        // Without a cloud URL there is nothing to download. nextFileToUpload then
                        // uploads the item without waiting for a load state.
                        continue;
                    } else if (loadState == 0
                            || loadState == 3) {
                        String cloudUrl = fileData.getCloudUrl();
                        String filePath = fileData.getSrcFilePath();
                        // The callback gets the post id and item index, not the objects, because
                        // the queue can change before it fires. onDownloadResult looks both up
                        // again and checks the bounds.
                        final long finalPostId = act_log_id;
                        final int dataIndex = i;
                        DownloadFileThread download = new DownloadFileThread(cloudUrl, filePath, false,
                                new DownloadFileThread.OnDownloadListener() {
                                    @Override
                                    public void onProgress(String fileName, String objUrl,
                                                           int currentSize, int totalSize) {
                                    }

                                    @Override
                                    public void onDownload(int errCode, Bitmap bitmap, String fileName,
                                                           String objUrl) {
                                        onDownloadResult(finalPostId, dataIndex, errCode);
                                    }
                                });
                        download.start();
                        // A follow-up pass is requested so the queue is re-examined once this pass
                        // ends, while the download is still in state 1 or after it has reported.
                        restartPending = true;
                        fileData.setLoadState(1);
                        // Later passes rebuild the LocalFileData from data.getData(), so the new
                        // load state is stored back into the JSON.
                        data.setData(gson.toJson(fileData));
                    }
                }
            }
        }
    }

    /**
     * Every result, success or not, adds 1 to the download try count. Success records load state 2
     * only while the item is still in state 1; failure records 3, which resumeDownloads retries.
     * For example, the third failure leaves the count at 3, and the next pass switches to the
     * original file. The post is persisted, and restartPending takes effect only when a running
     * pass reaches onUploadFinished.
     */
    private void onDownloadResult(long actId, int dataIndex, int errCode) {
        synchronized (lock) {
            if (posts == null) {
                return;
            }
            Post post = findPostById(actId);
            if (post == null) {
                return;
            }
            List<PostData> dataList = post.getPostDataList();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            if (dataIndex < 0 || dataIndex >= dataList.size()) {
                return;
            }
            PostData data = dataList.get(dataIndex);
            if (data == null) return;
            if (TextUtils.isEmpty(data.getData())) {
                return;
            }
            Gson gson = GsonUtil.createGson();
            LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
            if (fileData == null) return;
            int downTry = 0;
            if (fileData.getDownTryCount() != null) {
                downTry = fileData.getDownTryCount();
            }
            downTry++;
            fileData.setDownTryCount(downTry);
            if (ErrorCode.isOK(errCode)) {
                if (data.getLocal() != null && data.getLocal() == 1) {
                    fileData.setLoadState(2);
                    String fileDataStr = gson.toJson(fileData);
                    data.setData(fileDataStr);
                    data.setLocal(1);
                }
            } else {
                fileData.setLoadState(3);
                String fileDataStr = gson.toJson(fileData);
                data.setData(fileDataStr);
            }
            restartPending = true;
            CommunityPostDao.Instance().update(post);
        }
    }

    /**
     * Posts in queue order, skipping any whose uploader task is full. A post with no data list, or
     * whose files are all done, moves from state 1 to 2 and is saved and reported. The first file
     * item in state 1 whose download is not needed or has finished is set to 2, stamped with post
     * id, item index and status 0, and given one more uploadRetriesInAll before it is returned.
     */
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (Post post : posts) {
                if (post == null) continue;
                if (isUploadFull(post)) {
                    continue;
                }
                List<PostData> dataList = post.getPostDataList();
                if (dataList == null) {
                    // A post without a data list has no files to upload. Moving it to state 2 lets
                    // nextPostToSubmit pick it up.
                    if (post.getLocal() == 1) {
                        post.setLocal(2);
                        CommunityPostDao.Instance().update(post);
                        postPostNotification(post, false, true, null);
                    }
                    // Posts in state 5 are reported on every scan, while their state is left
                    // unchanged.
                    if (post.getLocal() == 5) {
                        postPostNotification(post, false, true, null);
                    }
                    continue;
                }
                //change new post state
                if (post.getLocal() == 1 && allFilesDone(post)) {
                    post.setLocal(2);
                    CommunityPostDao.Instance().update(post);
                    postPostNotification(post, false, true, null);
                }

                if (post.getLocal() == 5) {
                    postPostNotification(post, false, true, null);
                }

                for (PostData data : dataList) {
                    if (data == null) continue;
                    if (!isFileType(data)) continue;
                    Integer local = data.getLocal();
                    if (local == null || local != 1) {
                        continue;
                    }
                    LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
                    // An item with a cloud URL and a load state other than null or 2 is still
                    // waiting for its download and is skipped for now.
                    if (fileData == null || (!TextUtils.isEmpty(fileData.getCloudUrl())
                            && fileData.getLoadState() != null && fileData.getLoadState() != 2)) {
                        continue;
                    }

                    // change state
                    data.setLocal(2);
                    if (post.getLocal() == 1) {
                        post.setLocal(2);
                        CommunityPostDao.Instance().update(post);
                        postPostNotification(post, false, true, null);
                    }
                    fileData.setPid(post.getId());
                    fileData.setItemIndex(dataList.indexOf(data));
                    fileData.setStatus(0);
                    int upRetryInAll = 0;
                    if (fileData.getUploadRetriesInAll() != null) {
                        upRetryInAll = fileData.getUploadRetriesInAll();
                    }
                    // The total attempt count is compared with 20 in onFileUploadDone. It is
                    // stored in the item's JSON only when a failure writes fileData back.
                    upRetryInAll++;
                    fileData.setUploadRetriesInAll(upRetryInAll);
                    return fileData;
                }
            }
            return null;
        }
    }

    /**
     * True while any file item of the post is still in state 2, that is, handed to the uploader.
     * Failure handling waits for this to be false before the post leaves the queue.
     */
    private boolean hasPendingFile(Post post) {
        if (post == null) {
            return false;
        }
        List<PostData> dataList = post.getPostDataList();
        if (dataList == null) {
            return false;
        }
        for (PostData item : dataList) {
            if (!isFileType(item)) {
                continue;
            }
            Integer local = item.getLocal();
            if (local == null) {
                continue;
            }
            if (local == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null post or null list counts as done. Items with a null state are ignored, and every
     * other file item must be 0 or -3. For example, states [0,-3] give true, and [0,3] give false.
     */
    private boolean allFilesDone(Post post) {
        if (post == null) return true;
        List<PostData> dataList = post.getPostDataList();
        if (dataList == null) {
            return true;
        }
        for (PostData item : dataList) {
            if (!isFileType(item)) {
                continue;
            }
            Integer local = item.getLocal();
            if (local == null) {
                continue;
            }
            if (local != 0 && local != -3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the first post in state 2 or 5 whose files are all done. It adds 1 to its retry count,
     * with null becoming 1, and removes -3 items before returning it.
     */
    private Post nextPostToSubmit() {
        synchronized (lock) {
            for (Post post : posts) {
                if (post == null) continue;
                if ((post.getLocal() == 2 || post.getLocal() == 5) && allFilesDone(post)) {
                    int count = 0;
                    if (post.getRetryCount() != null) {
                        count = post.getRetryCount();
                    }
                    count++;
                    post.setRetryCount(count);
                    return removeFailedData(post);
                }
            }
            return null;
        }
    }

    /**
     * Ends because submitPost always removes the post from the queue before sending, so each post
     * is picked at most once per pass.
     */
    private void submitPosts() {
        Post post = nextPostToSubmit();
        while (post != null) {
            // submit posts
            submitPost(post);
            post = nextPostToSubmit();
        }
    }

    /**
     * The post leaves the queue before the request. Without network it is set to 3, saved and
     * reported, and no request is sent. On success the server's post is stored as state 0, the
     * local row is deleted and the user's post count rises. On failure the post is set to 3 and
     * saved. afterResponse also updates CommunityMgr and records the local and server ids in
     * requestInfo.
     */
    private void submitPost(final Post post) {
        synchronized (lock) {
            posts.remove(post);
        }
        final CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestID, int rc, Object response) {
                synchronized (lock) {
                    if (rc == 0) {
                        PostRes postResult = (PostRes) response;
                        if (postResult == null || postResult.getPost() == null) {
                            return;
                        }

                        // The server post is saved with state 0 before the local draft is deleted
                        // from the DAO.
                        postResult.getPost().setLocal(0);
                        CommunityPostDao.Instance().insert(postResult.getPost());
                        CommunityPostDao.Instance().deletePost(post);
                        //update post number
                        User user = BTEngine.singleton().getCommunityMgr().getOwnUser();
                        BTEngine.singleton().getCommunityMgr().addPostNumAndUpdateInDb(user);
                    } else {
                        if (post != null) {
                            post.setLocal(3);
                            CommunityPostDao.Instance().update(post);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object response,
                                      final Bundle requestInfo) {
                synchronized (lock) {
                    CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
                    Post postResult = null;
                    if (rc == 0) {
                        PostRes res = (PostRes) response;
                        if (res != null) {
                            postResult = res.getPost();
                        }
                        mgr.updatePost(post, postResult);
                        BTEngine.singleton().getCommunityMgr().updateAfterAddPost(post);
                    } else {
                        if (post != null) {
                            post.setLocal(3);
                            mgr.updatePost(post, post);
                            String errorInfo = "";
                            PostRes res = (PostRes) response;
                            if (res != null) {
                                errorInfo = res.getErrorInfo();
                            }
                            // Any error text from the server response is passed on, so the UI
                            // message can carry it as "error_info".
                            postPostNotification(post, false, true, errorInfo);
                        }
                    }
                    if (post != null) {
                        // Both ids go into the request bundle so code receiving it can relate the
                        // local draft to the created server post.
                        requestInfo.putLong("community_local_post_id", post.getId());
                    }
                    if (postResult != null) {
                        requestInfo.putLong("community_post_id", postResult.getId());
                    }
                }
            }
        };

        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (post != null) {
                post.setLocal(3);
                CommunityPostDao.Instance().update(post);
                BTEngine.singleton().getCommunityMgr().updatePost(post, post);
                postPostNotification(post, false, true, null);
            }
            return;
        }
        // send a copy without the local retry count
        Post newPost = copyPost(post);
        if (newPost != null) {
            newPost.setRetryCount(null);
        }
        BTEngine.singleton().getCloudCommand().runPostHttps("/community/post/add", null,
                newPost, PostRes.class, responseListener);
    }

    /**
     * Makes a deep copy by a Gson round trip. Any serialization exception is printed, and null is
     * returned.
     */
    private Post copyPost(Post post) {
        if (post != null) {
            Gson gson = GsonUtil.createGson();
            try {
                String postStr = gson.toJson(post);
                Post postRes = null;
                postRes = gson.fromJson(postStr, Post.class);
                return postRes;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks backwards so dataList.remove(i) does not shift items not yet visited. Only file items
     * in state -3 are removed; null items fail isFileType and stay. The same post object is
     * changed and returned.
     */
    private Post removeFailedData(Post post) {
        if (post != null) {
            List<PostData> dataList = post.getPostDataList();
            if (dataList != null) {
                for (int i = dataList.size() - 1; i >= 0; i--) {
                    PostData item = dataList.get(i);
                    if (!isFileType(item)) {
                        continue;
                    }
                    Integer local = item.getLocal();
                    if (local != null && local == -3) {
                        dataList.remove(i);
                    }
                }
            }
        }
        return post;
    }

    /**
     * Called when a file is uploaded completely
     *
     * @param fileData file data to upload
     * @param fileRes  file result returned by server
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, FileDataRes fileRes, String fileName) {
        // On failure the item becomes -3 once 20 attempts are used, or 3 otherwise. Its JSON is
        // saved, a post not in state 5 becomes 3, and the temp copy is deleted. When no file is
        // still in state 2, the post leaves the queue and is reported. On success the item gets
        // the server file JSON and state 0, and local copies are tidied. In both cases another
        // pass is requested, except after the early return for a missing item.
        Gson gson = GsonUtil.createGson();
        if (posts == null || posts.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
            BTEngine.singleton().stopForegroundService(ScreenService.communityUpload);
        }

        synchronized (lock) {
            Post post = findPostById(fileData.getPid());
            if (post != null) {
                final PostData data = getPostData(post, fileData.getItemIndex());
                if (data == null) {
                    return;
                }

                if (fileRes == null || fileRes.getRc() != 0) {
                    final boolean notifyFail = true;
                    int uploadRetriesAll = 0;
                    if (fileData.getUploadRetriesInAll() != null) {
                        uploadRetriesAll = fileData.getUploadRetriesInAll();
                    }
                    // For example, after the 20th attempt, uploadRetriesAll is 20, so the item
                    // becomes -3. allFilesDone then treats it as finished, and removeFailedData
                    // drops it before submission.
                    if (uploadRetriesAll >= POST_RETRY_COUNT * 5) {
                        data.setLocal(-3);
                    } else {
                        data.setLocal(3);
                    }
                    String fileDataStr = null;
                    try {
                        fileDataStr = gson.toJson(fileData);
                        data.setData(fileDataStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posts in state 5 keep their state; any other post becomes 3 and is
                    // persisted.
                    if (post.getLocal() == null || post.getLocal() != 5) {
                        post.setLocal(3);
                        CommunityPostDao.Instance().update(post);
                    }
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                    // check if there is any task unfinished in the post
                    if (!hasPendingFile(post)) {
                        posts.remove(post);
                        // For a post in state 5 the report also sets the "update_invite_bar" flag.
                        if (post.getLocal() != null && post.getLocal() == 5) {
                            postPostNotification(post, true, notifyFail, null);
                        } else {
                            postPostNotification(post, false, notifyFail, null);
                        }
                    }
                } else {
                    String fileDataStr = gson.toJson(fileRes.getFileData());

                    String coverUrl[] = null;
                    // For non-GIF pictures the original file path is deleted after upload.
                    if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 1 &&
                            !FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                        // normal picture file
                        coverUrl = ImageUrlUtil.getLargeImageUrl(fileRes.getFileData());

                        // delete the original file
                        BTFileUtils.deleteFile(fileData.getFilePath());
                    } else {
                        // video, audio or gif
                        coverUrl = ImageUrlUtil.getFileUrl(fileRes.getFileData());
                        if (BTFileUtils.getMediaType(fileData.getUploadTempPath()) == 3) {
                            String srcFile = fileData.getSrcFilePath();
                            // Only sources under the capture temp path are deleted; other source
                            // videos stay on disk.
                            if (!TextUtils.isEmpty(srcFile) && srcFile.startsWith(Config.getCaptureTempPath())) {
                                // clean up temp capture video file
                                File tmpFile = new File(srcFile);
                                tmpFile.delete();
                            }
                        } else if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                            // delete the original file
                            BTFileUtils.deleteFile(fileData.getFilePath());
                        }
                    }
                    // The uploaded bytes are renamed to the path in coverUrl[1] and registered
                    // with FileCacheMgr. The uploader's fileName is preferred over the temp path
                    // when it is given.
                    if (coverUrl != null) {
                        File oldFile;
                        if (!TextUtils.isEmpty(fileName)) {
                            oldFile = new File(fileName);
                        } else {
                            oldFile = new File(fileData.getUploadTempPath());
                        }
                        File newFile = new File(coverUrl[1]);
                        oldFile.renameTo(newFile);

                        // cache new file
                        FileCacheMgr.Instance().addFile(coverUrl[1]);
                    }

                    data.setData(fileDataStr);
                    data.setLocal(0);
                    CommunityPostDao.Instance().update(post);

                    // A post already set to 3 by a sibling failure leaves the queue and is
                    // reported once its last in-flight upload has finished.
                    if (post.getLocal() == 3 &&
                            !hasPendingFile(post)) {
                        posts.remove(post);
                        postPostNotification(post, false, true, null);
                    }
                }
            } else {
                // The post is no longer queued, for example after stop or deletion, so only the
                // temp copy is removed.
                BTFileUtils.deleteFile(fileData.getUploadTempPath());
            }

        }

        //kick off a new task
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on uiHandler's thread. If no pass is running, one is started; otherwise the
                // running pass is asked to run once more when it finishes.
                if (!running) {
                    startUploadTask();
                } else {
                    restartPending = true;
                }
            }
        });
    }


    /**
     * Called when progress for an upload task changed
     *
     * @param fileData file data just uploaded
     * @param progress progress of uploading
     */
    @Override
    public void onNewProgress(LocalFileData fileData, final int progress, final long post_id) {
        postProgress(fileData, progress, post_id);
    }

    @Override
    public void onNewActProgress(LocalFileData fileData, int progress, final long post_id) {
        postProgress(fileData, progress, post_id);
    }

    /**
     * Both progress callbacks end here. The message carries the LocalFileData as obj, the
     * percentage under "upload_progress" and the post id under "community_post_id", and it is sent
     * from uiHandler's thread.
     */
    private void postProgress(final LocalFileData data, final int progress, final long postId) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = data;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                bundle.putLong("community_post_id", postId);
                BTEngine.singleton().getMessageLooper()
                        .sendMessage(MSG_COMMUNITY_POST_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * MSG_COMMUNITY_POST_UPLOAD_CREATE_TEMP_FAIL is sent only when isAppResumeCheck is true and
     * the app is resumed at the time the runnable runs.
     */
    private void notifyTempFail(final boolean isAppResumeCheck) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                if (AppUtils.isAppResume(context) && isAppResumeCheck) {
                    BTEngine.singleton().getMessageLooper()
                            .sendMessage(MSG_COMMUNITY_POST_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    context.getResources().getString(R.string.str_act_create_temp_file_fail);
                }
            }

        });

    }

    /**
     * Id, status and uid are read at call time, with null becoming 0, so the message reports the
     * state the post had when it was queued, even if it changes before the runnable runs. The
     * runnable updates CommunityMgr's status and sends MSG_COMMUNITY_POST_UPLOAD. For state 3 with
     * showErrorBar, while the app is resumed, it also schedules CANCEL_FAIL_NOTI after 5000 ms.
     */
    public void postPostNotification(final Post post, final boolean showInviteBar,
                                     final boolean showErrorBar, final String errorInfo) {
        if (post == null) {
            return;
        }
        final long actId = post.getId() != null ? post.getId() : 0;
        final int status = post.getLocal() != null ? post.getLocal() : 0;
        final long uid = post.getUid() != null ? post.getUid() : 0;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getCommunityMgr().updatePostStatus(actId, status);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle bundle = msg.getData();
                bundle.putLong("community_post_id", actId);
                bundle.putInt("status", status);
                bundle.putLong("uid", uid);
                if (!TextUtils.isEmpty(errorInfo)) {
                    bundle.putString("error_info", errorInfo);
                }
                if (showInviteBar) {
                    bundle.putBoolean("update_invite_bar", true);
                }
                BTEngine.singleton().getMessageLooper()
                        .sendMessage(MSG_COMMUNITY_POST_UPLOAD, msg);
                if (status == 3 && showErrorBar) {
                    if (AppUtils.isAppResume(context) && uiHandler != null) {
                        Message cancelNotiMsg = uiHandler.obtainMessage(CANCEL_FAIL_NOTI);
                        uiHandler.sendMessageDelayed(cancelNotiMsg, 5000);
                    }
                }
            }
        });
    }

    /**
     * Any exception, such as a null list or an index out of range, gives null. For example, index
     * 5 on a 3-item list returns null.
     */
    private PostData getPostData(Post post, int index) {
        try {
            return post.getPostDataList().get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the item 3 like an upload failure, but leaves retry counters and the temp file alone.
     * Posts in state 5 keep their state. The post leaves the queue and is reported only once no
     * sibling file is still in state 2.
     */
    private void markFileFailed(LocalFileData fileData, boolean showErrorBar) {
        synchronized (lock) {
            Post post = findPostById(fileData.getPid());
            if (post != null) {
                final PostData data = getPostData(post, fileData.getItemIndex());
                if (data == null || !isFileType(data)) {
                    return;
                }
                data.setLocal(3);
                if (post.getLocal() == null || post.getLocal() != 5) {
                    post.setLocal(3);
                    CommunityPostDao.Instance().update(post);
                }
                if (!hasPendingFile(post)) {
                    posts.remove(post);
                    if (post.getLocal() != null && post.getLocal() == 5) {
                        postPostNotification(post, true, showErrorBar, null);
                    } else {
                        postPostNotification(post, false, showErrorBar, null);
                    }
                }
            }
        }
    }

    /**
     * Sets the item to -3 without changing the post. allFilesDone then counts it as finished, and
     * removeFailedData removes it before the post is submitted.
     */
    private void markDataInvalid(LocalFileData fileData) {
        synchronized (lock) {
            Post post = findPostById(fileData.getPid());
            if (post != null) {
                final PostData data = getPostData(post, fileData.getItemIndex());
                if (data == null || !isFileType(data)) {
                    return;
                }
                data.setLocal(-3);
            }
        }
    }

    /**
     * Every temp copy goes into this one subfolder, which uploadInBackground recreates at each
     * pass and deletes when the queue is empty.
     */
    private String getUploadTmpDir() {
        File fileTmpDir = new File(Config.getUploadTmpFileDir(), "tmp_community_upload");
        return fileTmpDir.getAbsolutePath();
    }

    /**
     * Takes no action; upload results are handled by the three-argument overload.
     */
    @Override
    public void onFileUploadDone(LocalFileData fileData, int result) {
    }
}
