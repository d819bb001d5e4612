/*
 * Uploads locally composed idea answers and then submits them, one background pass at a time. Each
 * pass purges answers flagged for deletion, loads pending answers from IdeaUploadAnswerDao, and
 * fetches cloud source files for items flagged for watermark. It then copies each pending file
 * into a temp directory and hands it to FileUploaderPost, and submits every answer whose files are
 * finished through IDeaMgr. The in-memory answers list is shared by the pass, by the uploader
 * callbacks and by the download callbacks, and it is iterated and changed under lock. start() must
 * come first so that the next pass reads the DAO, while stop() only sets a flag that the pass
 * checks between stages. Callbacks set restartPending or post a rerun, so passes repeat while work
 * is outstanding, and status and progress are broadcast through the engine's message looper from
 * uiHandler.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.AnswerRes;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BlockFileUploadBaseRunnable;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.FileCacheMgr;
import com.dw.btime.engine.FileUploadListener;
import com.dw.btime.engine.FileUploaderPost;
import com.dw.btime.engine.IDeaMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.IdeaUploadAnswerDao;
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
import java.util.List;

public class IdeaAnswerUploader  implements FileUploadListener {
    /**
     * Message-looper keys: the first carries an answer's status from postAnswerNotification, the
     * second per-file progress from postUploadProgress, and the third a temp-file failure sent by
     * notifyTempFileFailure.
     */
    public static final String MSG_IDEA_ANSWER_UPLOAD = "MSG.IDEA_ANSWER.UPLOAD";
    public static final String MSG_IDEA_ANSWER_UPLOAD_PROGRESS = "MSG.IDEA_ANSWER.UPLOAD.PROGRESS";
    public static final String MSG_IDEA_ANSWER_UPLOAD_CREATE_TEMP_FAIL = "MSG.IDEA_ANSWER.UPLOAD.CREATE.TEMP.FAIL";
    /**
     * Limit shared by two counters: an answer's retryCount in canRetryAnswer and a file's
     * uploadRetries in canRetryFile. Once either reaches 4, loadLocalAnswers no longer resets that
     * answer or item for another try.
     */
    public static final int ANSWER_RETRY_COUNT = 4;

    /**
     * One pass of the pipeline. runUploadTask creates a new instance only while running is false,
     * and running stays true from onPreExecute until onUploadFinished clears it.
     */
    class UploadTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            return doUpload(params);
        }

        @Override
        protected void onPostExecute(Integer ret) {
            onUploadFinished(ret);
        }

        @Override
        protected void onPreExecute() {
            // Clearing restartPending here means that only requests raised during this pass
            // trigger the follow-up pass in onUploadFinished. The foreground service started below
            // is stopped in onUploadFinished or onFileUploadDone.
            running = true;
            restartPending = false;
            BTEngine.singleton().startForegroundService(ScreenService.ideaUpload);
        }

        /**
         * The stages run in a fixed order: purge deleted answers, load from the DAO, start cloud
         * downloads, queue file uploads, submit ready answers. stopRequested is checked between
         * stages, so stop() takes effect at the next boundary. Any exception ends the pass, is
         * printed, and the method returns 0 on every path.
         */
        protected Integer doUpload(Object... params) {
            try {
                // The temp directory must be a directory before uploadFile creates temp files in
                // it, so a plain file occupying that path is deleted and replaced.
                String path = getUploadTempDir();
                File f = new File(path);
                if (!f.exists()) {
                    f.mkdirs();
                } else {
                    if (f.isFile()) {
                        f.delete();
                        f.mkdirs();
                    }
                }
                removeDeletedAnswers();
                if (stopRequested) {
                    return 0;
                }
                loadLocalAnswers();
                if (stopRequested) {
                    return 0;
                }
                downloadCloudFiles();
                if (stopRequested) {
                    return 0;
                }
                uploadPendingFiles();
                if (stopRequested) {
                    return 0;
                }
                submitAnswers();
                // Taken under lock because onFileUploadDone and markUploadFailed remove answers
                // from the list from other call paths. The directory is removed only when no
                // answers remain to use it.
                synchronized (lock) {
                    if (answers == null || answers.size() <= 0) {
                        BTFileUtils.deleteFolder(f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * After a stop, each listed answer has its files in state 2 withdrawn from the uploader,
         * and the list is set to null. The next start() therefore rebuilds the list from the DAO
         * in loadLocalAnswers.
         */
        protected void onUploadFinished(Integer ret) {
            if (stopRequested) {
                synchronized (lock) {
                    if (answers != null) {
                        for (Answer answer : answers) {
                            releaseAnswerFiles(answer);
                        }
                        answers.clear();
                        answers = null;
                    }
                }
            }
            running = false;
            // The foreground service is kept only while answers remain and the network is
            // available, and is stopped otherwise.
            if (answers == null || answers.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.ideaUpload);
            }
            // A rerun happens when start() asked for a DAO load that has not run yet, or when a
            // stage or callback set restartPending, for example a cloud download in flight. This
            // loop ends when a pass leaves both flags false.
            if (!stopRequested && (started || restartPending)) {
                runUploadTask();
            }
        }
    }

    /**
     * What-code handled by uiHandler. postAnswerNotification sends it 5 seconds after a status-3
     * broadcast while the app is resumed, and the handler then calls cancelAll on the notify
     * manager with 1000.
     */
    public static final int CANCEL_FAIL_NOTI = 1;
    private FileUploaderPost uploader;
    private Context context;
    /**
     * The working set for the passes. It is null before the first load and after a stop, and stays
     * null when the DAO returns null.
     */
    private List<Answer> answers;
    /**
     * started is set by start() and consumed by loadLocalAnswers, so only the first pass after
     * start() reads the DAO. stopRequested is set by stop() and cleared by start().
     */
    private volatile boolean started = false;
    private volatile boolean stopRequested = false;
    /**
     * running marks a live UploadTask. restartPending asks onUploadFinished, or the runnable
     * posted by onFileUploadDone, for another pass.
     */
    boolean running = false;
    boolean restartPending = false;
    private final Object lock;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     * Progress, status, reruns and the delayed cancel all run there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == CANCEL_FAIL_NOTI) {
                BTEngine.singleton().getNotifyMgr().cancelAll(context, 1000);
            }
        }
    };

    /**
     * The block-upload DB adapter singleton is initialised with the engine's context before the
     * uploader is created.
     */
    public IdeaAnswerUploader(Context context) {
        this.context = context;
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        uploader = new FileUploaderPost();
        lock = new Object();
    }

    /**
     * Yields null for a null answer or an answer without aid, so every caller handles a null list.
     * Otherwise the items come from IDeaMgr.getContentData. Callers change items in this list and
     * then write it back with IDeaMgr.saveContentData.
     */
    private List<ContentData> getContentList(Answer answer) {
        if (answer != null && answer.getAid() != null) {
            return IDeaMgr.getContentData(answer);
        }
        return null;
    }

    /**
     * If the answer is in the working set, it is only flagged with local 4. The next pass then
     * withdraws its uploads and drops it in removeDeletedAnswers. Otherwise the temp files of its
     * local file items are deleted right away. Matching is by aid value.
     */
    public void deleteAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        synchronized (lock) {
            if (answers != null) {
                for (Answer item : answers) {
                    if (item != null && item.getAid() != null &&
                            item.getAid().longValue() == answer.getAid().longValue()) {
                        item.setLocal(4);
                        return;
                    }
                }
            }
        }
        List<ContentData> contentDatas = getContentList(answer);
        if (contentDatas != null && !contentDatas.isEmpty()) {
            for (ContentData contentData : contentDatas) {
                if (contentData != null && IDeaMgr.isLocal(contentData) && isFileContent(contentData)) {
                    LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                    BlockFileUploadBaseRunnable.deleteTempFile(fileData);
                }
            }
        }
    }

    /**
     * Both flags are needed. started makes loadLocalAnswers read the DAO, and clearing
     * stopRequested lets the next pass run through all its stages.
     */
    public void start() {
        started = true;
        stopRequested = false;
        runUploadTask();
    }

    /**
     * Does nothing while a pass runs. Callers that need work picked up then set restartPending
     * instead. Only an Error thrown by execute is caught and printed.
     */
    final void runUploadTask() {
        if (running) {
            return;
        }
        try {
            new UploadTask().execute(0);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a flag and nothing else. The running pass stops at its next stage check, and
     * onUploadFinished then withdraws in-flight files and clears the working set.
     */
    public void stop() {
        stopRequested = true;
    }

    /**
     * The caller must hold lock. The scan restarts from the head each time and returns the first
     * answer whose local is 4.
     */
    private Answer findDeletedAnswer() {
        if (answers == null || answers.size() <= 0) {
            return null;
        }
        for (Answer answer : answers) {
            if (answer != null && answer.getLocal() != null &&
                    answer.getLocal() == 4) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Removal happens outside any for-each over answers. Each loop rescans with findDeletedAnswer
     * and removes one answer, so the list is never changed while being iterated.
     */
    private void removeDeletedAnswers() {
        synchronized (lock) {
            if (answers == null) {
                return;
            }
            Answer answer;
            while ((answer = findDeletedAnswer()) != null) {
                releaseAnswerFiles(answer);
                answers.remove(answer);
            }
        }
    }

    /**
     * For each file item in state 2, meaning it was handed to the uploader by nextFileToUpload,
     * the file data is stamped with the same aid and item index that nextFileToUpload set. The
     * item is then passed to uploader.removeFile. The re-serialised items are saved back at the
     * end.
     */
    private void releaseAnswerFiles(Answer answer) {
        if (answer == null) {
            return;
        }
        List<ContentData> contentDatas = getContentList(answer);
        if (contentDatas == null) {
            return;
        }
        for (ContentData contentData : contentDatas) {
            if (contentData == null || contentData.getLocal() == null) {
                continue;
            }
            if (contentData.getLocal() == 2 && isFileContent(contentData)) {
                LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                if (fileData != null) {
                    fileData.setAid(answer.getAid());
                    fileData.setItemIndex(contentDatas.indexOf(contentData));
                    contentData.setData(GsonUtil.createGson().toJson(fileData));
                    uploader.removeFile(fileData);
                }
            }
        }
        IDeaMgr.saveContentData(answer, contentDatas);
    }

    /**
     * Only items of type 1 count as files. A null item or a null type counts as not a file.
     */
    private boolean isFileContent(ContentData contentData) {
        return contentData == null || contentData.getType() == null ? false :
                contentData.getType() == 1;
    }

    /**
     * Takes lock and tolerates a null list. findAnswerById below assumes the caller already holds
     * lock and that answers is non-null.
     */
    private Answer findAnswerLocked(long aid) {
        synchronized (lock) {
            return answers == null ? null : findAnswerById(aid);
        }
    }

    private Answer findAnswerById(long aid) {
        for (Answer answer : answers) {
            if (answer != null && answer.getAid() != null &&
                    answer.getAid() == aid) {
                return answer;
            }
        }
        return null;
    }

    /**
     * There are two cases. When the working set is non-empty and start() is pending, DAO answers
     * not yet listed are merged in. When the working set is empty or null and start() is pending,
     * the DAO list replaces it. Without a pending start() the DAO is not read. In both cases,
     * answers in state 3, 6 or 2 that pass canRetryAnswer are kept, with state 3 reset to 1. File
     * items outside 0, -3, 1 and null that can still retry go back to 1 unless the answer is 6.
     */
    private void loadLocalAnswers() {
        synchronized (lock) {
            if (answers != null && answers.size() > 0) {
                if (started) {
                    List<Answer> localAnswers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
                    if (localAnswers != null) {
                        int size = localAnswers.size();
                        // Walking the DAO list backwards while inserting at index 0 keeps DAO
                        // order ahead of the existing entries. For example, DAO [a,b,c] and an
                        // existing [x] become [a,b,c,x].
                        for (int i = size - 1; i >= 0; i--) {
                            Answer answer = localAnswers.get(i);
                            if (answer != null && answer.getLocal() != null) {
                                if (answer.getLocal() == 3 ||
                                        answer.getLocal() == 6 ||
                                        answer.getLocal() == 2) {
                                    // In this merge path, an answer that can no longer retry is
                                    // not added at all and stays untouched in the DAO.
                                    if (canRetryAnswer(answer)) {
                                        if (answer.getLocal() == 3) {
                                            answer.setLocal(1);
                                        }
                                    } else {
                                        // Failed or aborted
                                        continue;
                                    }
                                }
                                // Answers already in the working set are skipped, so a second
                                // start() during uploads does not duplicate them.
                                if (findAnswerById(answer.getAid()) != null) {
                                    continue;
                                }
                                List<ContentData> contentDatas = getContentList(answer);
                                if (contentDatas != null) {
                                    for (ContentData contentData : contentDatas) {
                                        if (contentData == null || !isFileContent(contentData)) {
                                            continue;
                                        }
                                        Integer local = contentData.getLocal();
                                        // Items that are done (0), dropped (-3), unset, or already
                                        // pending (1) are left as they are. Only states such as 2
                                        // or 3 are candidates for reset.
                                        if ((local != null && (local == 0 ||
                                                local == -3)) ||
                                                local == null || local == 1) {
                                            continue;
                                        }
                                        if (canRetryFile(contentData)) {
                                            if (answer.getLocal() != 6) {
                                                contentData.setLocal(1);
                                            }
                                        }
                                    }
                                }
                                IDeaMgr.saveContentData(answer, contentDatas);
                                answers.add(0, answer);
                            }
                        }
                    }
                    // started is reset here so later passes in the same cycle skip the DAO.
                    started = false;
                }
                return;
            }
            if (!started) {
                return;
            }
            answers = IdeaUploadAnswerDao.Instance().queryLocalAnswerList();
            if (answers != null && answers.size() > 0) {
                int size = answers.size();
                // The walk goes backwards because answers.remove(i) below would otherwise shift
                // the entries still to be visited.
                for (int i = size - 1; i >= 0; i--) {
                    Answer answer = answers.get(i);
                    if (answer == null || answer.getLocal() == null) {
                        continue;
                    }
                    // A missing aid becomes 0 for the uploader lookup.
                    long aid = answer.getAid() == null ? 0 : answer.getAid();
                    if (answer.getLocal().intValue() == 3 ||
                            answer.getLocal().intValue() == 6 ||
                            answer.getLocal().intValue() == 2) {
                        // A retryable answer in state 3 is reset to 1. A retryable answer in state
                        // 2 or 6 keeps its state.
                        if (canRetryAnswer(answer)) {
                            if (answer.getLocal().intValue() == 3) {
                                answer.setLocal(1);
                            }
                        } else {
                            // Failed or aborted
                            if (uploader != null && uploader.hasUploadingByActId(aid)) {
                                answers.remove(i);
                                continue;
                            }
                            if (answer.getLocal().intValue() == 2) {
                                answer.setLocal(1);
                            }
                        }
                    }
                    List<ContentData> contentDatas = getContentList(answer);
                    if (contentDatas != null) {
                        for (ContentData contentData : contentDatas) {
                            if (contentData == null || !isFileContent(contentData)) {
                                continue;
                            }
                            Integer local = contentData.getLocal();
                            if (local != null && (local == 0 || local == -3)) {
                                continue;
                            }
                            // Unlike the merge path above, this check is written with explicit
                            // null tests. Null, 0, -3 and 1 are skipped here as well.
                            if (local != null && local != 1 && canRetryFile(contentData)) {
                                if (answer.getLocal().intValue() != 6) {
                                    contentData.setLocal(1);
                                }
                            }
                        }
                    }
                    IDeaMgr.saveContentData(answer, contentDatas);
                }
            }

            // Runs even when the DAO returned nothing, so a start() with no stored answers does
            // not keep triggering reloads.
            started = false;
        }

    }

    /**
     * An answer passes while its own retryCount is under 4 and every local file item still has
     * file retries left. For example, a retryCount of 3 with files at 0 retries passes, while a
     * retryCount of 4 fails whatever the files show.
     */
    private boolean canRetryAnswer(Answer answer) {
        if (answer == null)
            return false;
        int retries = answer.getRetryCount() == null ? 0 : answer.getRetryCount();
        return retries < ANSWER_RETRY_COUNT && allFilesReady(getContentList(answer));
    }

    /**
     * Non-local and non-file items are ignored. A null list, or an answer without local files,
     * therefore counts as ready.
     */
    private boolean allFilesReady(List<ContentData> contents) {
        if (contents != null) {
            for (ContentData content : contents) {
                if (content == null || !IDeaMgr.isLocal(content)) {
                    continue;
                }
                if (content.getType() != null && content.getType() == 1) {
                    if (!canRetryFile(content)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads uploadRetries from the item's JSON file data, and a null file data or null count is
     * taken as 0. Non-local and non-file items give false.
     */
    private boolean canRetryFile(ContentData content) {
        if (content == null || !IDeaMgr.isLocal(content)) {
            return false;
        }
        if (content.getType() != null && content.getType() == 1) {
            LocalFileData fileData = FileDataUtils.createLocalFileData(content.getData());
            int retryCount = fileData == null || fileData.getUploadRetries() == null ? 0 :
                    fileData.getUploadRetries();
            return retryCount < ANSWER_RETRY_COUNT;
        }
        return false;
    }

    /**
     * Files are queued one at a time until nextFileToUpload finds none, or until the uploader
     * reports its task queue full for the file just queued. Items not reached keep state 1 for a
     * later pass.
     */
    private void uploadPendingFiles() {
        while (true) {
            LocalFileData fileData = nextFileToUpload();
            if (fileData == null) {
                break;
            }
            uploadFile(fileData);
            if (uploader.isTaskFull(fileData)) {
                break;
            }
        }
    }

    /**
     * The source file is copied into a fresh temp file, which is then handed to the uploader. A
     * missing source path or file marks the item -3 through markFileSkipped. Any later failure
     * marks it 3 through markUploadFailed, posts a status and calls notifyTempFileFailure. That
     * call passes true only when the temp file could not be created or came out empty.
     */
    private void uploadFile(LocalFileData fileData) {
        String path = fileData.getExistFilePath();
        if (path == null || path.equals("")) {
            markFileSkipped(fileData);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            markFileSkipped(fileData);
            return;
        }
        String tmpDir = getUploadTempDir();
        String extName;
        // When the file data needs video splitting, the source extension is mapped through
        // Utils.transferExtForFFmpeg, and the clipped output is named with the mapped extension.
        if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
            String originExtName = BTFileUtils.getFileType(path);
            extName = Utils.transferExtForFFmpeg(originExtName);
        } else {
            extName = BTFileUtils.getFileType(path);
        }
        File nfile = null;
        try {
            // createTempFile reserves a unique name in the upload temp directory, and the empty
            // placeholder is deleted below before the copy writes to that path.
            nfile = File.createTempFile("tmp", extName, new File(tmpDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (nfile == null) {
            // Failure handling runs only while the answer is still in the working set. An answer
            // deleted or dropped meanwhile gets no status or message.
            Answer answer = findAnswerLocked(fileData.getAid());
            if (answer != null) {
                markUploadFailed(fileData, false);
                postAnswerNotification(answer, false, false, null);
                notifyTempFileFailure(true);
            }
            return;
        }
        if (nfile.exists()) {
            nfile.delete();
        }
        boolean copyOk = false;
        // Still images other than GIF are rewritten by copyPhoto, using sizes derived from the
        // image dimensions and the item's needwatermark flag. Other media are clipped when
        // splitting is needed, or copied as-is. An OutOfMemoryException counts as a failed copy.
        if (BTFileUtils.getMediaType(path) == 1 && !FileDataUtils.isGIF(path)) {
            try {
                boolean needMark = fileData.getNeedwatermark() == null ? false : fileData.getNeedwatermark();
                int[] wh = BTBitmapUtils.getImageSize(path, false);
                float scaleDimen = Utils.calculateMinWidth(wh);
                float targetWidth = Utils.getWidth(wh, scaleDimen);
                copyOk = BTBitmapUtils.copyPhoto(context,
                        path, nfile.getAbsolutePath(),
                        (int) targetWidth, (int) scaleDimen, 85, needMark, 0, 0, null);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                copyOk = false;
            }

            if (!copyOk) {
                Answer answer = findAnswerLocked(fileData.getAid());
                if (answer != null) {
                    markUploadFailed(fileData, false);
                    postAnswerNotification(answer, false, false, null);
                    notifyTempFileFailure(false);
                }
                return;
            }
        } else {
            if (BlockFileUploadBaseRunnable.needVideoSplitter(fileData)) {
                copyOk = FileDataUtils.clipVideo(fileData, nfile.getAbsolutePath());
            } else {
                copyOk = BTFileUtils.copyFile(new File(path), nfile);
            }
            if (!copyOk) {
                Answer answer = findAnswerLocked(fileData.getAid());
                if (answer != null) {
                    markUploadFailed(fileData, false);
                    postAnswerNotification(answer, false, false, null);
                    notifyTempFileFailure(false);
                }
                return;
            }
        }
        // A copy that reports success but leaves an empty file is treated the same as a temp file
        // that could not be created.
        if (nfile.length() <= 0) {
            Answer answer = findAnswerLocked(fileData.getAid());
            if (answer != null) {
                markUploadFailed(fileData, false);
                postAnswerNotification(answer, false, false, null);
                notifyTempFileFailure(true);
            }
            return;
        }
        // The temp path is stored on the file data so that onFileUploadDone can rename or delete
        // the file. This object is registered as the listener, and pid defaults to 0.
        fileData.setUploadTempPath(nfile.getAbsolutePath());
        long pid = fileData.getPid() == null ? 0 : fileData.getPid();
        uploader.addFile(context, fileData, nfile.length(), this, 0, pid, 0, false);
    }

    /**
     * Only the first file item in state 1 is checked, by asking the uploader whether its task
     * queue for that file is full. An answer with no such item is never considered full.
     */
    private boolean isUploadQueueFull(Answer answer) {
        if (answer != null) {
            List<ContentData> contentDatas = getContentList(answer);
            if (contentDatas != null) {
                for (ContentData contentData : contentDatas) {
                    if (contentData == null || !isFileContent(contentData)) {
                        continue;
                    }
                    Integer local = contentData.getLocal();
                    if (local == null || local != 1) {
                        continue;
                    }
                    LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                    return uploader.isTaskFull(fileData);
                }
            }
        }
        return false;
    }

    /**
     * For answers in state 1 or 2, each file item in state 1 that is flagged needwatermark and has
     * a cloud URL is downloaded to its source path before it may upload. loadState goes from 0 (or
     * 3 after a failure) to 1 when the download starts, then to 2 or 3 in onCloudFileDownloaded.
     * Each started or still-running download sets restartPending so another pass follows. The
     * caller must ensure answers is set.
     */
    private void downloadCloudFiles() {
        synchronized (lock) {
            for (Answer answer : answers) {
                if (answer == null) {
                    continue;
                }
                List<ContentData> contentDatas = getContentList(answer);
                if (contentDatas == null) {
                    continue;
                }
                long aid = answer.getAid() == null ? 0 : answer.getAid();
                Gson gson = GsonUtil.createGson();
                if (answer.getLocal() != null && (answer.getLocal().intValue() == 1 ||
                        answer.getLocal().intValue() == 2)) {
                    for (int i = 0; i < contentDatas.size(); i++) {
                        ContentData contentData = contentDatas.get(i);
                        if (contentData == null || !isFileContent(contentData)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(contentData.getData()))
                            continue;
                        if (contentData.getLocal() == null ||
                                contentData.getLocal() != 1) {
                            continue;
                        }
                        final LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                        if (fileData == null) {
                            continue;
                        }
                        int loadState = fileData.getLoadState() == null ? 0 :
                                fileData.getLoadState();
                        if (fileData.getNeedwatermark() != null && fileData.getNeedwatermark()) {
                            int downTryCount = fileData.getDownTryCount() == null ? 0 :
                                    fileData.getDownTryCount();
                            // After three counted tries, the item falls back to the data from
                            // getOriFiledata and state 0. allFilesFinished then treats it as done,
                            // and it is submitted without a new upload. For example, a
                            // downTryCount of 2 followed by a failure becomes 3, and the next pass
                            // takes this branch.
                            if (downTryCount >= 3) {
                                contentData.setData(fileData.getOriFiledata());
                                contentData.setLocal(0);
                                IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                                restartPending = true;
                                continue;
                            }
                            if (loadState == 1) {
                                restartPending = true;
                                continue;
                            }
                            if (!TextUtils.isEmpty(fileData.getCloudUrl()) && (loadState == 0 ||
                                    loadState == 3)) {
                                // aid and index identify the item when the callback fires, because
                                // the file data object here is rebuilt from JSON and not kept.
                                final int index = i;
                                DownloadFileThread downloadFileThread = new DownloadFileThread(
                                        fileData.getCloudUrl(), fileData.getSrcFilePath(), false, new DownloadFileThread.OnDownloadListener() {
                                    @Override
                                    public void onDownload(int rc, Bitmap bitmap, String s, String s1) {
                                        onCloudFileDownloaded(aid, index, rc);
                                    }

                                    @Override
                                    public void onProgress(String s, String s1, int i, int i1) {

                                    }
                                });
                                downloadFileThread.start();
                                restartPending = true;
                                // The new loadState is written back into the item's JSON.
                                // nextFileToUpload skips items whose loadState is neither null nor
                                // 2, so the upload waits for the download.
                                fileData.setLoadState(1);
                                contentData.setData(gson.toJson(fileData));
                            }
                        }
                    }
                }
                IDeaMgr.saveContentData(answer, contentDatas);
            }
        }
    }

    /**
     * The item is looked up again by aid and index under lock, and the method returns quietly if
     * the answer left the working set or the index is out of range. Every completion counts one
     * try. Success sets loadState to 2 only while the item is still in state 1. Failure sets
     * loadState 3, so downloadCloudFiles retries until the count reaches 3.
     */
    private void onCloudFileDownloaded(long aid, int index, int rc) {
        synchronized (lock) {
            Answer answer = findAnswerById(aid);
            if (answer == null) {
                return;
            }
            List<ContentData> contentDatas = getContentList(answer);
            if (contentDatas == null || contentDatas.isEmpty()) {
                return;
            }
            if (index < 0 || index >= contentDatas.size()) {
                return;
            }
            ContentData contentData = contentDatas.get(index);
            if (contentData == null) {
                return;
            }
            if (TextUtils.isEmpty(contentData.getData()))
                return;
            Gson gson = GsonUtil.createGson();
            LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
            if (fileData == null) {
                return;
            }
            int downTryCount = fileData.getDownTryCount() == null ? 0 :
                    fileData.getDownTryCount();
            downTryCount++;
            fileData.setDownTryCount(downTryCount);
            if (ErrorCode.isOK(rc)) {
                if (contentData.getLocal() != null &&
                        contentData.getLocal() == 1) {
                    fileData.setLoadState(2);
                    contentData.setData(gson.toJson(fileData));
                    contentData.setLocal(1);
                }
            } else {
                fileData.setLoadState(3);
                contentData.setData(gson.toJson(fileData));
            }
            // The pass that started this download may already have finished, so the flag makes the
            // next onUploadFinished or upload callback run another pass.
            restartPending = true;
            IDeaMgr.saveContentData(answer, contentDatas);
            IdeaUploadAnswerDao.Instance().updateAnswer(answer);
        }
    }

    /**
     * Scans answers in list order under lock. An answer in state 1 whose files are all finished,
     * or that has no content list, moves to 2 so that nextAnswerToSubmit can take it. The method
     * returns the first file item in state 1 that is not waiting on a cloud download, after
     * marking it 2, stamping aid and item index, clearing status and counting one more total try.
     */
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (Answer answer : answers) {
                if (answer == null) {
                    continue;
                }
                // An answer whose uploader queue is full is skipped entirely, including the state
                // promotions below, until a later pass.
                if (isUploadQueueFull(answer)) {
                    continue;
                }
                List<ContentData> contentDatas = getContentList(answer);
                if (contentDatas == null) {
                    if (answer.getLocal().intValue() == 1) {
                        answer.setLocal(2);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        postAnswerNotification(answer, false, true, null);
                    }
                    if (answer.getLocal().intValue() == 5) {
                        postAnswerNotification(answer, false, true, null);
                    }
                    continue;
                }
                if (answer.getLocal().intValue() == 1) {
                    if (allFilesFinished(answer)) {
                        answer.setLocal(2);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        postAnswerNotification(answer, false, true, null);
                    }
                }
                if (answer.getLocal().intValue() == 5) {
                    postAnswerNotification(answer, false, true, null);
                }
                for (ContentData contentData : contentDatas) {
                    if (contentData == null || !isFileContent(contentData)) {
                        continue;
                    }
                    Integer local = contentData.getLocal();
                    if (local == null || local != 1) {
                        continue;
                    }
                    LocalFileData fileData = FileDataUtils.createLocalFileData(contentData.getData());
                    if (fileData == null) {
                        continue;
                    }
                    // An item may upload when it has no cloud URL, has no loadState, or has
                    // finished its download (2). Items still downloading (1) or after a failed
                    // download (3) wait.
                    if (TextUtils.isEmpty(fileData.getCloudUrl()) ||
                            fileData.getLoadState() == null ||
                            fileData.getLoadState() == 2) {
                    } else {
                        continue;
                    }
                    // Moving the answer from 1 to 2 with its first queued file persists the item's
                    // new state 2 together with the answer.
                    contentData.setLocal(2);
                    if (answer.getLocal().intValue() == 1) {
                        answer.setLocal(2);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                        IDeaMgr.saveContentData(answer, contentDatas);
                        postAnswerNotification(answer, false, true, null);
                    }
                    fileData.setAid(answer.getAid());
                    fileData.setItemIndex(contentDatas.indexOf(contentData));
                    fileData.setStatus(0);
                    // uploadRetriesInAll counts every hand-off across passes. For example, a count
                    // of 19 becomes 20 here, and if that upload fails, onFileUploadDone marks the
                    // item -3 for good.
                    int totalRetries = fileData.getUploadRetriesInAll() == null ? 0 :
                            fileData.getUploadRetriesInAll();
                    totalRetries++;
                    fileData.setUploadRetriesInAll(totalRetries);
                    return fileData;
                }
            }
        }
        return null;
    }

    /**
     * True while any file item is in state 2, meaning it is with the uploader. Failure paths use
     * this to keep the answer listed until its last in-flight file reports.
     */
    private boolean hasUploadingFile(Answer answer) {
        if (answer == null)
            return false;

        List<ContentData> contentDatas = getContentList(answer);
        if (contentDatas == null) {
            return false;
        }
        for (ContentData contentData : contentDatas) {
            if (isFileContent(contentData)) {
                if (contentData.getLocal() != null) {
                    int local = contentData.getLocal();
                    if (local == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when every file item with a state is 0 or -3. Items with a null state, non-file items,
     * a null answer or a missing list do not block.
     */
    private boolean allFilesFinished(Answer answer) {
        if (answer == null)
            return true;

        List<ContentData> contentDatas = getContentList(answer);
        if (contentDatas == null) {
            return true;
        }
        for (ContentData contentData : contentDatas) {
            if (isFileContent(contentData)) {
                if (contentData.getLocal() != null) {
                    int local = contentData.getLocal();
                    if (local != 0 &&
                            local != -3) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the first answer in state 2 or 5 whose files are finished. retryCount is incremented
     * before returning, so each submission attempt counts toward the limit of 4 checked in
     * loadLocalAnswers. removeInvalidFiles strips dropped items first.
     */
    private Answer nextAnswerToSubmit() {
        synchronized (lock) {
            for (Answer answer : answers) {
                if (answer == null) {
                    continue;
                }
                if ((answer.getLocal().intValue() == 2 ||
                        answer.getLocal().intValue() == 5)
                        && allFilesFinished(answer)) {
                    int retries = answer.getRetryCount() == null ? 0 : answer.getRetryCount();
                    retries++;
                    answer.setRetryCount(retries);
                    return removeInvalidFiles(answer);
                }
            }
        }
        return null;
    }

    /**
     * The loop ends because submitAnswer removes each returned answer from the list before the
     * next lookup.
     */
    private void submitAnswers() {
        while (true) {
            Answer answer = nextAnswerToSubmit();
            if (answer == null) {
                break;
            }
            submitAnswer(answer);
        }
    }

    /**
     * The answer leaves the working set first, so it is never picked twice. From then on its
     * outcome lives only in the DAO and IDeaMgr. Without network it is marked 3 at once. Otherwise
     * a Gson deep copy with retryCount cleared is sent, so the local counter stays out of the
     * request while the original keeps it.
     */
    private void submitAnswer(final Answer answer) {
        synchronized (lock) {
            answers.remove(answer);
        }
        CloudCommand.OnResponseListener responseListener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int msgId, int rc, Object data) {
                synchronized (lock) {
                    // On rc 0, the server's answer is stored with local 0 and the local draft is
                    // deleted. Any other rc marks the draft 3 in the DAO, so a later start() can
                    // retry it while canRetryAnswer allows.
                    if (rc == 0) {
                        AnswerRes res = data == null ? null : (AnswerRes) data;
                        if (res != null && res.getAnswer() != null) {
                            res.getAnswer().setLocal(0);
                            IdeaUploadAnswerDao.Instance().insertAnswer(res.getAnswer());
                            IdeaUploadAnswerDao.Instance().delete(answer);
                        }
                    } else if (answer != null) {
                        answer.setLocal(3);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                    }
                }
            }

            @Override
            public void afterResponse(int msgId, int rc, Object data, Bundle parcelable) {
                synchronized (lock) {
                    IDeaMgr mgr = BTEngine.singleton().getIdeaMgr();
                    Answer resAnswer = null;
                    // Updates IDeaMgr's copy with the server answer, or on failure with the draft
                    // itself plus a status carrying the server's error text. The local aid and the
                    // server aid are then put into the response bundle under the keys read by
                    // listeners.
                    if (rc == 0) {
                        AnswerRes res = data == null ? null : (AnswerRes) data;
                        resAnswer = res != null ? res.getAnswer() : null;
                        mgr.updateAnswer(answer, resAnswer);
                    } else if (answer != null) {
                        answer.setLocal(3);
                        mgr.updateAnswer(answer, answer);
                        AnswerRes res = data == null ? null : (AnswerRes) data;
                        String errorInfo = res != null ? res.getErrorInfo() : "";
                        postAnswerNotification(answer, false, true, errorInfo);
                    }

                    if (answer != null) {
                        parcelable.putLong("idea_local_answer_id", answer.getAid());
                    }
                    if (resAnswer != null) {
                        parcelable.putLong("idea_answer_id", resAnswer.getAid());
                    }

                }
            }
        };

        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (answer != null) {
                answer.setLocal(3);
                IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                BTEngine.singleton().getIdeaMgr().updateAnswer(answer, answer);
                postAnswerNotification(answer, false, true, null);
            }
        } else {
            Answer copyAnswer = copyAnswer(answer);
            if (null != copyAnswer) {
                copyAnswer.setRetryCount(null);
            }
            BTEngine.singleton().getIdeaMgr().requestAddAnswer(copyAnswer, responseListener);
        }
    }

    /**
     * A deep copy made by a Gson round trip, which returns null if serialisation throws.
     */
    private Answer copyAnswer(Answer answer) {
        if (null != answer) {
            Gson gson = GsonUtil.createGson();
            try {
                return gson.fromJson(gson.toJson(answer), Answer.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Removes items in state -3 walking from the end, so that the indexes of items not yet visited
     * stay valid. The trimmed list is saved before the answer is submitted.
     */
    private Answer removeInvalidFiles(Answer answer) {
        if (answer != null) {
            List<ContentData> contentDatas = getContentList(answer);
            if (contentDatas != null) {
                for (int i = contentDatas.size() - 1; i >= 0; i--) {
                    ContentData contentData = contentDatas.get(i);
                    if (isFileContent(contentData)) {
                        if (contentData.getLocal() != null) {
                            int local = contentData.getLocal();
                            if (local == -3) {
                                contentDatas.remove(i);
                            }
                        }
                    }
                }
            }
            IDeaMgr.saveContentData(answer, contentDatas);
        }
        return answer;
    }

    /**
     * Uploader callback for one file. If the answer is gone, only the temp file is deleted. On
     * failure, the item becomes 3, or -3 once total tries reach 20. The answer becomes 3 unless it
     * is 5, and it leaves the working set when no other file of it is in flight. On success, the
     * server file data replaces the item with state 0. A rerun is then scheduled, except when the
     * item index no longer matches.
     */
    @Override
    public void onFileUploadDone(final LocalFileData fileData, final FileDataRes resp, String url) {
        Gson gson = GsonUtil.createGson();
        if (answers == null || answers.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
            BTEngine.singleton().stopForegroundService(ScreenService.ideaUpload);
        }
        synchronized (lock) {
            Answer answer = findAnswerById(fileData.getAid());
            if (answer == null) {
                BTFileUtils.deleteFile(fileData.getUploadTempPath());
            } else {
                List<ContentData> contentDatas = getContentList(answer);
                ContentData data = contentDatas == null || fileData.getItemIndex() == null ||
                        fileData.getItemIndex() >= contentDatas.size() ?
                        null : contentDatas.get(fileData.getItemIndex());
                if (data == null) {
                    return;
                }
                if (resp == null || resp.getRc() != 0) {
                    int totalRetries = fileData.getUploadRetriesInAll() == null ? 0 :
                            fileData.getUploadRetriesInAll();
                    if (totalRetries >= 20) {
                        data.setLocal(-3);
                    } else {
                        data.setLocal(3);
                    }
                    try {
                        data.setData(gson.toJson(fileData));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer.getLocal() == null || answer.getLocal() != 5) {
                        answer.setLocal(3);
                        IDeaMgr.saveContentData(answer, contentDatas);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                    }
                    BTFileUtils.deleteFile(fileData.getUploadTempPath());
                    if (hasUploadingFile(answer)) {
                        // the rest files are uploading.
                    } else {
                        answers.remove(answer);
                        if (answer.getLocal() != null && answer.getLocal() == 5) {
                            postAnswerNotification(answer, true, true, null);
                        } else {
                            postAnswerNotification(answer, false, true, null);
                        }
                    }
                } else {
                    String fileDataStr = gson.toJson(resp.getFileData());
                    String[] imageUrl;
                    // For still images and GIFs the local file at getFilePath is deleted after
                    // upload. Other media keep it.
                    if ((BTFileUtils.getMediaType(fileData.getUploadTempPath())
                            == 1) && !FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                        imageUrl = ImageUrlUtil.getLargeImageUrl(resp.getFileData());
                        BTFileUtils.deleteFile(fileData.getFilePath());
                    } else {
                        imageUrl = ImageUrlUtil.getFileUrl(resp.getFileData());
                        if (FileDataUtils.isGIF(fileData.getUploadTempPath())) {
                            BTFileUtils.deleteFile(fileData.getFilePath());
                        }
                    }
                    // The uploaded bytes, taken from the file at url when the uploader supplies
                    // one and from the temp file otherwise, are renamed to imageUrl[1] and
                    // registered with FileCacheMgr.
                    if (imageUrl != null) {
                        File f;
                        if (!TextUtils.isEmpty(url)) {
                            f = new File(url);
                        } else {
                            f = new File(fileData.getUploadTempPath());
                        }
                        f.renameTo(new File(imageUrl[1]));
                        FileCacheMgr.Instance().addFile(imageUrl[1]);
                    }
                    data.setData(fileDataStr);
                    data.setLocal(0);
                    IDeaMgr.saveContentData(answer, contentDatas);
                    IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                    // This handles a success that arrives after a sibling file failed and set the
                    // answer to 3. When this was its last in-flight file, the answer leaves the
                    // working set and its status is posted.
                    if (answer.getLocal() == 3) {
                        if (hasUploadingFile(answer)) {
                            // the rest files are uploading.
                        } else {
                            answers.remove(answer);
                            postAnswerNotification(answer, false, true, null);
                        }
                    }
                }
            }
        }

        // Run on uiHandler. If a pass is running, restartPending makes onUploadFinished start the
        // next one instead of creating a second task.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    runUploadTask();
                } else {
                    restartPending = true;
                }
            }
        });
    }

    @Override
    public void onFileUploadDone(LocalFileData fileData, int rc) {
    }

    @Override
    public void onNewProgress(final LocalFileData fileData, final int progress, final long aid) {
        postUploadProgress(fileData, progress, aid);
    }

    @Override
    public void onNewActProgress(final LocalFileData fileData, final int progress, final long aid) {
        postUploadProgress(fileData, progress, aid);
    }

    /**
     * The file data is sent as msg.obj, and the progress and answer id are put in the bundle. The
     * message is sent from the uiHandler thread.
     */
    private void postUploadProgress(final LocalFileData fileData, final int progress, final long aid) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = fileData;
                Bundle data = msg.getData();
                data.putInt("upload_progress", progress);
                data.putLong("idea_answer_id", aid);

                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IDEA_ANSWER_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * A MSG_IDEA_ANSWER_UPLOAD_CREATE_TEMP_FAIL broadcast goes out only when the app is resumed
     * and full is true.
     */
    private void notifyTempFileFailure(final boolean full) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                boolean isAppResume = AppUtils.isAppResume(context);
                if (isAppResume && full) {
                    BTEngine.singleton().getMessageLooper().
                            sendMessage(MSG_IDEA_ANSWER_UPLOAD_CREATE_TEMP_FAIL, msg);
                } else {
                    context.getResources().getString(R.string.str_act_create_temp_file_fail);
                }
            }
        });
    }

    /**
     * aid, qid, status and uid are captured now, with null taken as 0, because callers keep
     * changing the answer before the runnable runs. On uiHandler, IDeaMgr's status is updated and
     * MSG_IDEA_ANSWER_UPLOAD is broadcast. For status 3 with remindLater while the app is resumed,
     * CANCEL_FAIL_NOTI is sent 5 seconds later.
     */
    public void postAnswerNotification(Answer answer, boolean updateInviteBar,
                                       final boolean remindLater, final String errorInfo) {
        if (answer == null) {
            return;
        }
        final long aid = answer.getAid() == null ? 0 : answer.getAid();
        final long qid = answer.getQid() == null ? 0 : answer.getQid();
        final int local = answer.getLocal() == null ? 0 : answer.getLocal();
        final long uid = answer.getUid() == null ? 0 : answer.getUid();
        final boolean inviteBar = updateInviteBar;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getIdeaMgr().updateAnswerStatus(aid, local);
                Message msg = Message.obtain();
                msg.arg1 = 0;
                Bundle data = msg.getData();
                data.putLong("idea_answer_id", aid);
                data.putLong("idea_answer_qid", qid);
                data.putInt("status", local);
                data.putLong("uid", uid);
                if (!TextUtils.isEmpty(errorInfo)) {
                    data.putString("error_info", errorInfo);
                }
                if (inviteBar)
                    data.putBoolean("update_invite_bar", true);

                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IDEA_ANSWER_UPLOAD, msg);
                if (local == 3 && remindLater) {
                    boolean isAppResume = AppUtils.isAppResume(context);
                    if (isAppResume && uiHandler != null) {
                        Message cancelMsg = uiHandler.obtainMessage(CANCEL_FAIL_NOTI);
                        uiHandler.sendMessageDelayed(cancelMsg, 5000);
                    }
                }
            }
        });
    }


    /**
     * Handles local copy failures from uploadFile. The item becomes 3 rather than -3, so
     * loadLocalAnswers can set it back to 1 while canRetryFile allows. The answer becomes 3 unless
     * it is 5, and it leaves the working set once no other file of it is in flight.
     */
    private void markUploadFailed(LocalFileData fileData, boolean remindLater) {
        synchronized (lock) {
            Answer answer = findAnswerById(fileData.getAid());
            if (answer != null) {
                List<ContentData> contentDatas = getContentList(answer);
                ContentData data = contentDatas == null || fileData.getItemIndex() == null ||
                        fileData.getItemIndex() >= contentDatas.size() ?
                        null : contentDatas.get(fileData.getItemIndex());
                if (data != null && isFileContent(data)) {
                    data.setLocal(3);
                    if (answer.getLocal() == null || answer.getLocal() != 5) {
                        answer.setLocal(3);
                        IDeaMgr.saveContentData(answer, contentDatas);
                        IdeaUploadAnswerDao.Instance().updateAnswer(answer);
                    }
                    if (hasUploadingFile(answer)) {
                        // the rest files are uploading.
                    } else {
                        answers.remove(answer);
                        if (answer.getLocal() != null && answer.getLocal() == 5) {
                            postAnswerNotification(answer, true, remindLater, null);
                        } else {
                            postAnswerNotification(answer, false, remindLater, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when the source file is missing. The item becomes -3, so allFilesFinished treats it as
     * done and removeInvalidFiles drops it before submission. The answer's own state is not
     * changed.
     */
    private void markFileSkipped(LocalFileData fileData) {
        synchronized (lock) {
            Answer answer = findAnswerById(fileData.getAid());
            if (answer != null) {
                List<ContentData> contentDatas = getContentList(answer);
                ContentData data = contentDatas == null || fileData.getItemIndex() == null ||
                        fileData.getItemIndex() >= contentDatas.size() ?
                        null : contentDatas.get(fileData.getItemIndex());
                if (data != null && isFileContent(data)) {
                    data.setLocal(-3);
                }
                IDeaMgr.saveContentData(answer, contentDatas);
            }
        }
    }

    /**
     * A fixed subfolder of Config.getUploadTmpFileDir(). doUpload creates it at the start of a
     * pass and deletes it when the working set is empty.
     */
    private String getUploadTempDir() {
        return new File(Config.getUploadTmpFileDir(), "tmp_idea_upload").getAbsolutePath();
    }
}
