/*
 * Transcodes a local video into 128 KB block files with a native splitter and uploads each block
 * as soon as the splitter reports it ready. run() checks the source, picks the upload host, opens
 * the upload session through start() to get the secret and file id, then configures and starts the
 * splitter; from then on control arrives through the onOneBlockReady and onProgress callbacks.
 * Each ready block becomes a BlockUploadTask on a shared five-thread executor: the task records
 * the block in the block-upload table, uploads it with up to three attempts, and the task that
 * sees every block uploaded assembles them and calls end(). Any failure sets splitterStopped,
 * cancels the other tasks and stops the splitter, while doneNotified lets the listener hear the
 * outcome at most once.
 */
package com.dw.btime.engine;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.commons.ClientVideoBitrateData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.util.BBActivityUploadLog;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.LogUtils;
import com.dw.btime.util.Utils;
import com.dw.ffwrapper.TMediaInfo;
import com.dw.ffwrapper.TVideoSplitter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TransBlockFileUploadRunnable extends BlockFileUploadBaseRunnable implements TVideoSplitter.TVideoSplitterCallback {

    /**
     * Created in run() and cleared only by stopVideoSplitter(); the failure paths call stop() on
     * it but keep the reference.
     */
    private TVideoSplitter videoSplitter;
    /**
     * Once true, newly reported blocks are dropped in onOneBlockReady, and a later splitter status
     * of 4 or 6 in onProgress triggers the final notification.
     */
    private boolean splitterStopped = false;
    /**
     * Stays true until the first empty block file has been reported, so the server receives at
     * most one such report per upload.
     */
    private boolean emptySourceChecked = true;
    private static final String splitterTag = "TransBlockFileUploadRunnable";
    /**
     * Passed to end() as the extension of the assembled file.
     */
    static String videoExtension = ".mp4";
    /**
     * Tasks that are queued or running and have not yet removed themselves; created lazily and
     * guarded by blockTasksLock when changed or iterated. An empty list is how the stop paths tell
     * that the temp files can be deleted.
     */
    private Vector<BlockUploadTask> blockTasks;
    /**
     * Static, so every instance shares one pool of five threads, built by the first constructor
     * that finds it null.
     */
    private static ExecutorService uploadExecutor;
    /**
     * Stays 0 until the task for the last block runs and sets it to index + 1. Because at least
     * the current block is registered, the completion check cannot pass before that.
     */
    private int totalBlockCount;
    /**
     * Unbounded, so when all five threads are busy execute() queues blocks instead of rejecting
     * them.
     */
    private static LinkedBlockingQueue<Runnable> uploadQueue;
    private final Object blockTasksLock = new Object();
    /**
     * Used with assembled so that only one task assembles the file, even if two tasks see the
     * complete block set at nearly the same time.
     */
    private final Object assemblyLock = new Object();
    private volatile boolean assembled;
    // Ensures the upload result is reported only once
    private AtomicBoolean doneNotified = new AtomicBoolean(true);
    /**
     * Numbers the pool threads so each gets a distinct name.
     */
    private static AtomicInteger threadCounter = new AtomicInteger();

    public TransBlockFileUploadRunnable(LocalFileData fileData, long id, FileUploadListener listener, long actRelativeId, long activityId, int mode) {
        super(fileData, id, listener, actRelativeId, activityId, mode);
        splitterStopped = false;
        alreadyStopped = false;

        // The first instance builds the pool and later instances reuse it, so the concurrency of 5
        // applies across all transcoded uploads together.
        if (uploadExecutor == null) {
            int concurrency = 5;
            uploadQueue = new LinkedBlockingQueue<Runnable>();
            uploadExecutor = new ThreadPoolExecutor(concurrency
                    , concurrency
                    , 10, TimeUnit.SECONDS
                    , uploadQueue, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "BT-TRANS-Upload" + threadCounter.getAndIncrement());
                }
            });
            ((ThreadPoolExecutor) uploadExecutor).allowCoreThreadTimeOut(true);
        }
    }

    /**
     * External stop. It marks splitterStopped only when a splitter exists, but it always cancels
     * the block tasks. The listener is told later, either when the splitter reports status 4 or 6
     * or when a cancelled task reaches checkIfAlreadyStopped.
     */
    public void stopVideoSplitter() {
        if (videoSplitter != null) {
            mRunning = false;
            videoSplitter.stop();
            videoSplitter = null;
            splitterStopped = true;
        }
        stopBlockTasks();
    }

    /**
     * File the splitter writes its log to; uploadSplitterLog later reads it, sends it and deletes
     * it.
     */
    private static String getSplitterLogPath() {
        return Config.LOG_DIR + File.separator + "video_splitter.log";
    }

    @Override
    public void run() {
        if (mLocalFile == null) {
            mRunning = false;
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: mLocalFile == null");
            return;
        }
        farm = mLocalFile.getFarm();
        if (isCanceled()) {
            mRunning = false;
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: isCanceled");
            return;
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Reset for this run; onOneBlockReady raises it and onProgress scales progress by it.
        mCurVideoBlockIndex = 0;
        String activeFileName = mLocalFile.getUploadTempPath();
        String fileName = mLocalFile.getUploadTempPath();
        String filePath = mLocalFile.getSrcFilePath();
        TableBlockUpload btu = TableBlockUpload.Instance();
        BlockUploadDBAdapter db = BlockUploadDBAdapter.Instance();
        // Block records left by an earlier run for the same temp path.
        ArrayList<TableBlockUpload.FileBlock> blocks = btu.getFileBlocks(db, activeFileName);
        boolean needSplit = needVideoSplitter(mLocalFile);
        // Blocks of an unfinished split cannot be resumed, so start over
        if (blocks.size() > 0 && needSplit && !btu.haveLastBlocks(db, activeFileName)) {
            TableBlockUpload.FileBlock block = blocks.get(0);
            long fileId = 0;
            if (block != null)
                fileId = block.fileId;
            // Removes the block files of the abandoned attempt, found through the file id stored
            // in its first record, before the records themselves are deleted.
            BTFileUtils.deleteFolder(new File(getTempPath(fileId)));
            btu.delete(db, activeFileName);
            blocks.clear();
        }
        // Both stay 0 when the local file has no trim positions.
        int startTime = 0;
        int endTime = 0;
        if (mLocalFile.getVideoStartPos() != null)
            startTime = mLocalFile.getVideoStartPos().intValue();
        if (mLocalFile.getVideoEndPos() != null)
            endTime = mLocalFile.getVideoEndPos().intValue();

        boolean fileExist = false;
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            fileExist = true;
        }
        // The temp upload file must already exist. Otherwise the upload ends at once with a null
        // result, before any session is opened.
        if (!fileExist) {
            logConvertError(0, "no_video");
            notifyFileUploadDone(mLocalFile, null, null);
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: fileNotExist");
            return;
        }

        if (isCanceled()) {
            mRunning = false;
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: isCanceled");
            return;
        }

        // With region files the host comes from getServerHost(), and an empty host ends the
        // upload; otherwise the default host is used.
        if (canUseRegionFile()) {
            getServerHost();
            if (TextUtils.isEmpty(mHost)) {
                notifyFileUploadDone(mLocalFile, null, null);
                BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: canUseRegionFile host is empty");
                return;
            }
        } else {
            mHost = TableBlockUpload.DefaultHost.getDetaultHost();
        }
        
        if (mLocalFile != null) {
            mLocalFile.setServerHost(mHost);
        }
        BTLog.d("qbb6", "run: start===>canUseRegionFile=" + canUseRegionFile());
        // Opens the upload session. The returned secret and file id are stored on every block
        // record and used by uploadBlock, so a missing one ends the upload.
        FileDataRes fileDataRes = start();
        if (fileDataRes == null) {
            notifyFileUploadDone(mLocalFile, null, null);
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: start res == null");
            return;
        }
        FileData fileData = fileDataRes.getFileData();
        if (fileData == null || fileData.getSecret() == null|| fileData.getFid() == null) {
            notifyFileUploadDone(mLocalFile, null, null);
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: FileData not right");
            return;
        }

        mSecret  = fileData.getSecret();
        mFileId = fileData.getFid();

        if (isCanceled()) {
            mRunning = false;
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: isCanceled");
            return;
        }

        // Width, height, frame rate, audio format and creation time from this probe all go into
        // the splitter parameters.
        TMediaInfo info = Utils.getMediaInfo(fileName);
        if (info == null) {
            logConvertError(0, "no_video");
            notifyFileUploadDone(mLocalFile, null, null);
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: TMediaInfo == null");
            AliAnalytics.logFileUploadError(mLocalFile.getSrcFilePath(), mLocalFile.getFid() == null ? -1 : mLocalFile.getFid(), mLocalFile.getServerHost(), -500, "Split");
            return;
        }
        // The splitter start is given as the offset of startTime from this value. For example,
        // startTime 5000 and a keyFrameTime of 4000 give mStart 1000.
        int keyFrameTime = Utils.getKeyFrame(filePath, startTime, endTime, true);

        // Software codec unless the video is large enough and has even dimensions
        boolean swcodec = false;
        BTEngine engine = BTEngine.singleton();
        Config config = engine.getConfig();
        if (config.isSWDecoderOnly()) {
            swcodec = true;
        } else {
            // Hardware is kept only if the frame exceeds 480 by 854 in either orientation. For
            // example, 720x1280 fails both halves of this test and stays on hardware, while
            // 640x480 passes both and switches to software.
            if ((info.mVideoWidth <= 480 || info.mVideoHeight <= 854) && (info.mVideoWidth <= 854 || info.mVideoHeight <= 480)) {
                swcodec = true;
            }
            // Odd sizes force software even for large frames, for example 721x1280.
            if (info.mVideoWidth % 2 > 0 || info.mVideoHeight % 2 > 0) {
                swcodec = true;
            }
        }
        // Block files go into a temp folder keyed by the new file id, the same folder later
        // deleted after assembly or on restart.
        String outDir = getTempPath(mFileId);
        new File(outDir).mkdirs();
        File dir = new File(Config.LOG_DIR);
        dir.mkdirs();
        TVideoSplitter.TVideoSplitterParam param = new TVideoSplitter.TVideoSplitterParam();
        param.mInputFile = fileName;
        param.mOutDir = outDir;
        param.mCreationTime = info.mCreationTime;
        param.mStart = startTime - keyFrameTime;
        // When neither trim position is set this is 0.
        param.mLen = endTime - startTime;
        // Each block file is 128 * 1024 = 131072 bytes.
        param.mBlockSize = 128 * 1024;
        param.mBlockExt = "blk";
        param.mSWCodec = swcodec;

        // Picks a size and bitrate level from the configured list for the source dimensions, which
        // caps the output width, height and bitrate.
        ClientVideoBitrateData level = Utils.findMaxVideoSizeLevel(config.getVideoBitrateList(),
                info.mVideoWidth, info.mVideoHeight);
        param.mMaxOutWidth = level.getWidth();
        param.mMaxOutHeight = level.getHeight();
        param.mVideoBitrate = level.getVideoBitrate();
        param.crf = Utils.getVideoCRF();
        param.mHeight = info.mVideoHeight;
        param.mWidth = info.mVideoWidth;
        param.mVideoFpsDen = info.mVideoFPSDen;
        param.mVideoFpsNum = info.mVideoFPSNum;
        param.mAudioChannel = info.mAudioChannel;
        param.mAudioSampleRate = info.mAudioSampleRate;
        param.mLogFile = getSplitterLogPath();
        param.isHighDefinition = true;
        try {
            // A build failure is reported as a transcoder failure and ends the upload before
            // anything is split.
            videoSplitter = TVideoSplitter.build(param);
        } catch (Exception e) {
            logConvertError(0, "trancoder_failed");
            notifyFileUploadDone(mLocalFile, null, null);
            String message = "VideoSplitter build";
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: TVideoSplitter build exception---->" +LogUtils.makeFileUploadLogTag(message,mLocalFile.getUploadTempPath(),-1, mFileId, -1, (e.getMessage()+":"+LogUtils.getErrorMsg(e.getStackTrace())), 0));
            AliAnalytics.logFileUploadError(mLocalFile.getSrcFilePath(), mLocalFile.getFid() == null ? -1 : mLocalFile.getFid(), mLocalFile.getServerHost(), -500, "Split");
            return;
        }
        // Set before start() so that every block and progress event reaches this object.
        videoSplitter.setCallback(this);

        if (isCanceled()) {
            mRunning = false;
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: isCanceled");
            return;
        }
        // Base for the Duration reported to analytics when splitting ends or fails.
        splitStartTime = System.currentTimeMillis();
        // From here on, work continues in the splitter callbacks and the block tasks.
        videoSplitter.start();
        BBActivityUploadLog.append(mId,mActId,mLocalFile,"trans run: VideoSplitter start");
    }

    private long splitStartTime;

    @Override
    public void onDecoderChanged(boolean swcodec, boolean fallback, int codecType) {
    }

    @Override
    public void onOneBlockReady(String fileName, int index, boolean last) {
        BTLog.d("UploadTask", "filename = " + fileName + ", index = " + index + ",last = " + last + ", mSplitterStop = " + splitterStopped);
        // The last block marks a finished split, so the successful conversion is logged with State
        // 1 and the splitter log is sent.
        if (last) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Duration", String.valueOf(System.currentTimeMillis() - splitStartTime));
            params.put("State", "1");
            AliAnalytics.logEventV3(null, "upload_video_convert", null, params);
            uploadSplitterLog("onOneBlockReady");
        }
        // onProgress scales its block count by this index.
        if (index > 0) {
            mCurVideoBlockIndex = index;
        }
        // After a stop, new blocks are not uploaded and any remaining tasks are cancelled again.
        if (splitterStopped) {
            mRunning = false;
            stopBlockTasks();
            return;
        }

        // The block is queued before the empty-file check below, so an empty block is still
        // uploaded; the check only reports it.
        enqueueBlockTask(fileName, index, last);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            try {
                BBActivityUploadLog.append(mId,mActId,mLocalFile,"onOneBlockReady : filename = " + fileName + ", length = " + file.length() + ", index = " + index + ", last = " + last);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Report the first empty block once, with details of the source video
            if (file.length() <= 0 && emptySourceChecked) {
                emptySourceChecked = false;
                int start = 0;
                int end = 0;
                String sourceFile = null;
                if (mLocalFile != null) {
                    sourceFile = mLocalFile.getSrcFilePath();
                    if (mLocalFile.getVideoStartPos() != null)
                        start = mLocalFile.getVideoStartPos().intValue();
                    if (mLocalFile.getVideoEndPos() != null)
                        end = mLocalFile.getVideoEndPos().intValue();
                }
                long len = 0;
                if (!TextUtils.isEmpty(sourceFile)) {
                    try {
                        len = new File(sourceFile).length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String msg = "start=" + start + ", end=" + end + ", srcLength = " + len;
                String message = "videoSplitter";
                LogUtils.sendUploadLogToServer(LogUtils.makeFileUploadLogTag(message,
                        sourceFile, index, mFileId, -1, msg, 0));
            }
        }
    }

    @Override
    public void onProgress(int result, int err, int total, int cur) {
        // Status 4 records that the splitter has stopped, which lets checkIfAlreadyStopped finish
        // the upload once cancelled tasks drain.
        if (err == 4) {
            alreadyStopped = true;
            BTLog.d("uploadTaskList", "status: alreadyStopped");
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"onProgress : status = " + err + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped);
        }
        int block = 0;
        if (total > 0) {
            // Integer arithmetic. For example, block index 3, cur 50 and total 100 give (3 + 1) *
            // 50 / 100 = 2.
            block = ((mCurVideoBlockIndex) + 1) * cur / total;
            // The block count goes into the map for this progress type: types 0, 2, 4 and 5 key it
            // by createKey(mId, mActId), and types 1 and 3 key it by mId. Other types store
            // nothing.
            if (mProgressType == 0
                    || mProgressType == 2) {
                if (mActTotalBlocks == null)
                    mActTotalBlocks = new ConcurrentHashMap<String, Integer>();
                String key = createKey(mId, mActId);
                mActTotalBlocks.remove(key);
                mActTotalBlocks.put(key, block);
            } else if (mProgressType == 1) {
                if (mEventTotalBlocks == null)
                    mEventTotalBlocks = new ConcurrentHashMap<Long, Integer>();
                mEventTotalBlocks.remove(mId);
                mEventTotalBlocks.put(mId, block);
            } else if (mProgressType == 3) {
                if (mImTotalBlocks == null)
                    mImTotalBlocks = new ConcurrentHashMap<Long, Integer>();
                mImTotalBlocks.remove(mId);
                mImTotalBlocks.put(mId, block);
            }else if(mProgressType == 4){
                if (mLitActTotalBlocks == null)
                    mLitActTotalBlocks = new ConcurrentHashMap<String, Integer>();
                String key = createKey(mId, mActId);
                mLitActTotalBlocks.remove(key);
                mLitActTotalBlocks.put(key, block);
            }else if(mProgressType == 5){
                if (mLitWorkTotalBlocks == null)
                    mLitWorkTotalBlocks = new ConcurrentHashMap<String, Integer>();
                String key = createKey(mId, mActId);
                mLitWorkTotalBlocks.remove(key);
                mLitWorkTotalBlocks.put(key, block);
            }
        }

        // A stop status arriving after a requested stop ends the upload. The temp file is deleted
        // only if no task is still pending; otherwise the last cancelled task deletes it in
        // checkIfAlreadyStopped.
        if ((err == 4 || err == 6) && splitterStopped) {
            if (blockTasks == null || blockTasks.isEmpty()) {
                deleteTempFile(mLocalFile);
                BTLog.d("uploadTaskList", "mSplitterStop: deleteTempFile");
            }
            BTLog.d("uploadTaskList", "mSplitterStop: alreadyStopped");
            alreadyStopped = true;
            notifyFileUploadDone(mLocalFile, null, null);
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"onProgress : status = " + err + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped);
        }

        // A result of -2 is handled as a split failure: the whole upload is stopped, the splitter
        // log is sent and the conversion is logged as failed.
        if (result == -2) {
            if (mLocalFile != null && mLocalFile.isActivity()) {
                AliAnalytics.logFileUploadError(mLocalFile.getSrcFilePath(), mFileId, mLocalFile.getServerHost(), -1, "Split");
            }
            splitterStopped = true;
            mRunning = false;
            stopBlockTasks();
            if (videoSplitter != null)
                videoSplitter.stop();
            uploadSplitterLog("onProgress");
            BBActivityUploadLog.append(mId,mActId,mLocalFile,"onProgress : result = exception, status = " + err + ", mSplitterStop = " + splitterStopped + ", alreadyStopped = " + alreadyStopped);
            logConvertError(System.currentTimeMillis() - splitStartTime, "trancoder_failed");
        }
    }

    /**
     * Logs the same event as a successful conversion, but with State 0 and an error label.
     */
    private void logConvertError(long duration, String error) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Duration", String.valueOf(duration));
        params.put("State", "0");
        params.put("error", error);
        AliAnalytics.logEventV3(null, "upload_video_convert", null, params);
    }

    /**
     * The log file is deleted only after its non-empty content has been sent.
     */
    private void uploadSplitterLog(String msg) {
        String txtFile = getSplitterLogPath();
        String log = BTFileUtils.readTxtFile(txtFile);
        if (!TextUtils.isEmpty(log)) {
            LogUtils.sendVideoLogToServer(msg + ":" + log);
            BTFileUtils.deleteFile(txtFile);
        }
    }

    /**
     * The task is listed before it is submitted, so stopBlockTasks can cancel it and the stop
     * paths count it as pending.
     */
    private void enqueueBlockTask(String indexPath, int index, boolean last) {
        BlockUploadTask task = new BlockUploadTask(indexPath, index, last);
        if (blockTasks == null) {
            blockTasks = new Vector<BlockUploadTask>(10);
        }
        try {
            synchronized (blockTasksLock) {
                blockTasks.add(task);
            }
        } catch (Exception e) {
        }
        uploadExecutor.execute(task);
        BTLog.d("uploadTaskList", "sendSplitterDoneMsg: " + blockTasks.size());
    }

    /**
     * Only sets each task's cancelled flag; a task still queued exits when it starts, and a
     * running one exits at its next check. Tasks are not removed here, since each one removes
     * itself.
     */
    private void stopBlockTasks() {
        synchronized (blockTasksLock) {
            if (blockTasks != null) {
                try {
                    for (BlockUploadTask task : blockTasks) {
                        if (task == null)
                            continue;
                        task.cancel();
                    }
                } catch (Exception e) {

                }
            }
        }
        // mRunning is cleared here only once the splitter has reported that it stopped.
        if (alreadyStopped) {
            mRunning = false;
        }
    }

    /**
     * Does nothing until the splitter has stopped. After that, the last pending task to finish
     * deletes the temp file, and each call tries to notify, with only the first notification
     * getting through.
     */
    private void checkIfAlreadyStopped() {
        if (alreadyStopped) {
            if (blockTasks == null || blockTasks.isEmpty()) {
                deleteTempFile(mLocalFile);
                BTLog.d("uploadTaskList", "checkIfAlreadyStopped: deleteTempFile");
            }
            notifyFileUploadDone(mLocalFile, null, null);
        }
    }

    /**
     * The first call wins the compare-and-set and reaches the listener; every later call, such as
     * a failure path after a successful assembly, is dropped.
     */
    @Override
    protected void notifyFileUploadDone(LocalFileData fileData, FileDataRes fileDataRes, String filePath) {
        if (doneNotified.compareAndSet(true, false)) {
            super.notifyFileUploadDone(fileData, fileDataRes, filePath);
        }
    }

    /**
     * A null list or null task is only logged.
     */
    private void removeBlockTask(BlockUploadTask task) {
        if (blockTasks == null || task == null) {
            BTLog.d("uploadTaskList", "removeUploadTask: empty");
            return;
        }

        try {
            synchronized (blockTasksLock) {
                blockTasks.remove(task);
            }
        } catch (Exception e) {
        }
        BTLog.d("uploadTaskList", "removeUploadTask: " + blockTasks.size());
    }

    /**
     * Set from splitter callbacks and read on upload threads.
     */
    private volatile boolean alreadyStopped;

    class BlockUploadTask implements Runnable {
        private String filePath;
        private int index;
        private boolean last;
        /**
         * Written by stopBlockTasks on another thread and read at several checkpoints in run().
         */
        private volatile boolean cancelled = false;

        public BlockUploadTask(String filePath, int index, boolean last) {
            this.filePath = filePath;
            this.index = index;
            this.last = last;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // A task cancelled while still queued never touches the database or the network.
            if (cancelled) {
                removeBlockTask(this);
                checkIfAlreadyStopped();
                return;
            }

            // An empty path skips the upload, and the task only removes itself from the list.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                long length = file.length();
                String activeFileName = mLocalFile.getUploadTempPath();
                TableBlockUpload.FileBlock block = new TableBlockUpload.FileBlock();
                block.srcPath = activeFileName;
                block.secret = mSecret;
                block.fileId = mFileId;
                block.index = index;
                block.indexPath = filePath;
                // The block states are 0 pending, 1 uploaded (set after success) and 2 failed (set
                // after the attempts run out).
                block.state = 0;
                block.size = length;
                block.last = 0;
                block.host = mHost;
                if (last) {
                    block.last = 1;
                    // Only the last block knows how many blocks there are; for example, a last
                    // index of 9 sets the count to 10.
                    totalBlockCount = index + 1;
                }

                TableBlockUpload btu = TableBlockUpload.Instance();
                BlockUploadDBAdapter db = BlockUploadDBAdapter.Instance();
                // The block is recorded before upload so the completion check and a later resume
                // can find it.
                btu.insert(db, block);

                if (cancelled) {
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                int loop = 3;
                boolean fileNotExist = false;
                int fileUploadRes = 0;
                // Computed once and reused for all three attempts.
                boolean isHD1Area = isHD1Area();
                for (int i = 0; i < loop; i++) {
                    fileUploadRes = uploadBlock(block.index, block.indexPath, i);
                    BBActivityUploadLog.append(mId,mActId,mLocalFile,"UploadTask run: isHD1Area = " + isHD1Area + ", result = " + fileUploadRes);
                    // Since && binds tighter than ||, the host is switched with region files when
                    // the result is 6022, or outside the HD1 area when any non-zero result is
                    // below 1000. The whole upload then stops. For example, 500 outside HD1
                    // switches host, while 500 inside HD1 falls through to the retry rules below.
                    if (canUseRegionFile() && (!isHD1Area && fileUploadRes != 0 && fileUploadRes < 1000 || fileUploadRes == 6022)) {
                        BBActivityUploadLog.append(mId,mActId,mLocalFile,"UploadTask run: upload failed isHD1Area = " + isHD1Area + ", result = " + fileUploadRes + ", need change host");
                        changeHost();
                        splitterStopped = true;
                        stopBlockTasks();
                        removeBlockTask(this);
                        checkIfAlreadyStopped();
                        if (videoSplitter != null)
                            videoSplitter.stop();
                        // Uploaded block progress is reset unless a last-block record exists for
                        // this path.
                        if (!btu.haveLastBlocks(db, activeFileName))
                            resetUploadedBlock();
                        return;
                    }
                    // The uploaded state is persisted, because the completion check reads states
                    // from the table, not from this object.
                    if (fileUploadRes == 0) {
                        block.state = 1;
                        btu.updateBlockState(db, mFileId, block.index, block.state);
                        updateUploadedBlock();
                        break;
                    } else if (fileUploadRes >= 1000
                            && fileUploadRes != 6013
                            && fileUploadRes != 6008) {
                        break;
                    } else if (fileUploadRes == 6013) {
                        SystemClock.sleep(1000);
                    } else if (!new File(block.indexPath).exists()) {
                        fileNotExist = true;
                        break;
                    } else {
                        SystemClock.sleep(1000);
                    }
                }

                if (cancelled) {
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                if (fileNotExist) {
                    BBActivityUploadLog.append(mId,mActId,mLocalFile,"UploadTask run: fileNotExist===>");
                    splitterStopped = true;
                    stopBlockTasks();
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    if (videoSplitter != null)
                        videoSplitter.stop();
                    // All block records for this path are deleted because a block file has been
                    // lost.
                    btu.delete(db, activeFileName);
                    if (!btu.haveLastBlocks(db, activeFileName))
                        resetUploadedBlock();
                    return;
                }

                if (fileUploadRes != 0 ) {
                    BBActivityUploadLog.append(mId,mActId,mLocalFile,"UploadTask run: result != ok");
                    splitterStopped = true;
                    // The failed state is written before the other tasks are cancelled.
                    block.state = 2;
                    btu.updateBlockState(db, mFileId, block.index, block.state);
                    stopBlockTasks();
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    if (videoSplitter != null)
                        videoSplitter.stop();
                    if (!btu.haveLastBlocks(db, activeFileName))
                        resetUploadedBlock();
                    return;
                }

                if (cancelled) {
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                // The last block's task clears mRunning even if other blocks are still uploading.
                if (last) {
                    mRunning = false;
                }

                if (cancelled) {
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                // All blocks are uploaded when every expected block is registered with state 1
                boolean uploadSuccess = false;
                int blockCount = 0;
                // For example, a last index of 9 gives a totalBlockCount of 10, so ten registered
                // records, all in state 1, are needed.
                ArrayList<TableBlockUpload.FileBlock> registeredBlocks = btu.getFileBlocks(db, activeFileName);
                if (registeredBlocks != null) {
                    blockCount = registeredBlocks.size();
                    if (blockCount == totalBlockCount) {
                        uploadSuccess = true;
                        for (int i = 0; i < blockCount; i++) {
                            if (registeredBlocks.get(i).state != 1) {
                                uploadSuccess = false;
                                break;
                            }
                        }
                    }
                }

                if (cancelled) {
                    removeBlockTask(this);
                    checkIfAlreadyStopped();
                    return;
                }

                if (uploadSuccess) {
                    BBActivityUploadLog.append(mId,mActId,mLocalFile,"UploadTask run: upload success");
                    // A second task that also sees a complete set finds assembled true and skips
                    // assembly.
                    synchronized (assemblyLock) {
                        if (!assembled) {
                            String outPath = getAssemblyOutputFile(mFileId);
                            if (assemblyFileFromBlocks(registeredBlocks, outPath)) {
                                // md5String is set from the assembled file before end() closes the
                                // session with the block count and extension.
                                md5String = MD5Digest.getFileMD5(outPath);
                                FileDataRes resOk = end(false, blockCount, videoExtension, null);
                                BBActivityUploadLog.append(mId,mActId,mLocalFile,resOk,"mFileId = "+mFileId);
                                notifyFileUploadDone(mLocalFile, resOk, outPath);
                            } else {
                                BBActivityUploadLog.append(mId,mActId,mLocalFile,"assemblyres error  mFileId = "+mFileId);
                                notifyFileUploadDone(mLocalFile, null, outPath);
                            }
                            // The temp blocks and their records are removed whether or not
                            // assembly worked, so a failed assembly cannot be resumed from these
                            // blocks.
                            BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                            btu.delete(db, activeFileName);
                            assembled = true;
                        }
                    }
                }
            }

            // Normal completion leaves no pending entry, which the stop paths rely on to delete
            // temp files.
            removeBlockTask(this);
        }
    }
}
