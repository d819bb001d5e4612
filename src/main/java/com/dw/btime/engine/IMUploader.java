/*
 * Runs a background pipeline that takes queued IM messages carrying local media, copies or
 * compresses each file into a temp file, and hands it to a single-slot FileUploaderPost. When an
 * upload finishes, the message content is replaced with the returned file data and the message is
 * sent through ImMgr. Each pass is an UploadTask with fixed steps: remove messages deleteMsg
 * marked, merge rows from the three message DAOs, reset messages that need no upload, copy,
 * upload, then send. The messages list is shared across threads and guarded by lock. Status and
 * progress go to the engine's message looper under the two MSG_IM_UPLOAD keys.
 */
package com.dw.btime.engine;

import com.dw.btime.core.OutOfMemoryException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenService;
import com.dw.btime.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Gets the uploader's done and progress callbacks through FileUploadListener, so one instance both
 * queues files and finishes their messages.
 */
public class IMUploader implements FileUploadListener {
    /**
     * In-memory queue of messages in flight; each message's local field moves through the values
     * the steps below test. Every access that changes it holds lock. onTaskDone sets it to null
     * after stop(), and loadMsgsFromDb treats null like an empty list.
     */
    private ArrayList<IMBaseMsgV1> messages = new ArrayList<IMBaseMsgV1>();
    private Object lock = null;
    private FileUploaderPost uploader;
    /**
     * Set by start() and cleared once loadMsgsFromDb has merged the database rows. It is volatile
     * because the background pass reads it.
     */
    private volatile boolean loadPending = false;
    private volatile boolean stopped = false;
    private Context context;
    /**
     * running and restartPending are changed only in onPreExecute, onTaskDone and the handler
     * runnable. restartPending is set when an upload finishes mid-pass, so onTaskDone runs another
     * pass.
     */
    private boolean running = false;
    private boolean restartPending = false;
    /**
     * Bound to the looper of the thread that builds the uploader. Upload restarts and every
     * notification are posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Keys under which status and progress messages are sent on the engine's message looper;
     * listeners read the "type", "status", "id" and "upload_progress" bundle entries set below.
     */
    public static final String MSG_IM_UPLOAD = "IM.MSG.UPLOAD";
    public static final String MSG_IM_UPLOAD_PROGRESS = "IM.MSG.UPLOAD.PROGRESS";

    /**
     * Keeps the application context rather than the one passed in, because the uploader outlives
     * callers and uses the context for network checks, compression and uploads.
     */
    public IMUploader(Context context) {
        this.context = context.getApplicationContext();
        BlockUploadDBAdapter.Instance(this.context);
        uploader = new FileUploaderPost();
        uploader.setCustomMaxUploadTask(1);//只上传一个文件
        lock = new Object();
    }

    /**
     * Messages are matched by id, not by reference. A queued copy gets local 4, so the next pass's
     * removeDeletedMsgs cancels its upload file and drops it. The return skips the temp-file
     * cleanup below, which that later step does instead.
     */
    public void deleteMsg(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }

        synchronized (lock) {
            if (messages != null) {
                for (IMBaseMsgV1 tmp : messages) {
                    if (tmp != null && tmp.getMsgId() == msg.getMsgId()) {
                        tmp.setLocal(4);
                        return;
                    }
                }
            }
        }

        // Not queued: only content that is not yet server file data still points at a local temp
        // file worth deleting.
        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }

        if (!FileDataUtils.isFileData(msg.getContent()))
            BlockFileUploadBaseRunnable.deleteTempFile(FileDataUtils.createLocalFileData(msg.getContent()));
    }

    /**
     * If a pass is already running, startTask does nothing. onTaskDone then sees loadPending still
     * set and starts a new pass, so the database merge is never lost.
     */
    public void start() {
        loadPending = true;
        stopped = false;
        startTask();
    }

    /**
     * Works on fresh rows from the DAOs on its own thread, not on the queued instances, and takes
     * no lock. Each non-video row at local 1 is moved to 7 and its file is copied.
     */
    public void copyPhotoIfNeed() {
        new Thread() {
            @Override
            public void run() {
                ArrayList<IMRoomMessageV1> roomMsgs = IMRoomMsgV1Dao.Instance().queryLocalList();
                ArrayList<IMUserMessageV1> userMsgs = IMUserMsgV1Dao.Instance().queryLocalList();
                ArrayList<IMServiceMessageV1> serviceMsgs = IMServiceMsgV1Dao.Instance().queryLocalList();
                ArrayList<IMBaseMsgV1> msgBaseLists = new ArrayList<IMBaseMsgV1>();
                if (roomMsgs != null) {
                    msgBaseLists.addAll(roomMsgs);
                }
                if (userMsgs != null) {
                    msgBaseLists.addAll(userMsgs);
                }
                if (serviceMsgs != null) {
                    msgBaseLists.addAll(serviceMsgs);
                }

                if (!msgBaseLists.isEmpty()) {
                    for (IMBaseMsgV1 msg : msgBaseLists) {
                        if (msg != null && msg.getLocal() == 1) {
                            if (!isVideoMsg(msg)) {
                                msg.setLocal(7);
                               copyMsgFile(msg);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Builds LocalFileData from the message's content string and lets BTFileUtils copy the file it
     * describes. Video is skipped because it goes to the uploader straight from local 1.
     */
    private void copyMsgFile(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        // 视频消息不需要copy文件
        if (isVideoMsg(msg)) {
            return;
        }
        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }
            LocalFileData data = FileDataUtils.createLocalFileData(msg.getContent());
            BTFileUtils.copyFile(data);
    }

    /**
     * Called with the queue loaded. Non-video messages move from 1 to 7 after their copy, which is
     * the state nextPendingData accepts for them. Videos stay at 1, which it accepts for videos.
     */
    private void copyPendingPhotos() {
        synchronized (lock) {
            for (IMBaseMsgV1 msg : messages) {
                if (msg == null) {
                    continue;
                }
                if (msg.getLocal() == 1) {
                    if (isVideoMsg(msg)) {
                        continue;
                    }
                    msg.setLocal(7);
                    copyMsgFile(msg);
                }
            }
        }
    }

    /**
     * Checks running to keep a single pass alive. An Error thrown by execute is caught, so the
     * caller is not interrupted.
     */
    private void startTask() {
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
     * Only sets the flag. The running pass checks it between steps, and onTaskDone then cancels
     * every queued file and drops the queue.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Callers hold lock. Returns the first message marked 4 by deleteMsg.
     */
    private IMBaseMsgV1 findDeletedMsg() {
        if (messages == null || messages.size() <= 0) {
            return null;
        }
        for (IMBaseMsgV1 msg : messages) {
            if (msg != null && msg.getLocal() == 4) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Restarts the scan after every removal instead of removing inside a for-each, which would
     * throw ConcurrentModificationException. For example, three marked messages take four scans,
     * the last one returning null.
     */
    private void removeDeletedMsgs() {
        synchronized (lock) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            IMBaseMsgV1 msg = findDeletedMsg();
            while (msg != null) {
                removeMsgFile(msg);
                messages.remove(msg);
                msg = findDeletedMsg();
            }
        }
    }

    /**
     * Rebuilds the same key nextPendingData attaches (actid set to the message id, item index 0)
     * so the uploader can find and remove the matching task.
     */
    private void removeMsgFile(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }

        if (TextUtils.isEmpty(msg.getContent())) {
            return;
        }

        String value = msg.getContent();

        LocalFileData data = FileDataUtils.createLocalFileData(value);
            if (data != null) {
                data.setActid(msg.getMsgId());
                data.setItemIndex(0);
                uploader.removeFile(data);
            }
    }

    /**
     * Linear search by id. Callers that change the result hold lock.
     */
    public IMBaseMsgV1 getMsgById(long id) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }

        for (IMBaseMsgV1 msg : messages) {
            if (msg == null) {
                continue;
            }
            if (msg.getMsgId() == id) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Collects every row each DAO reports as local. Nothing happens unless start() has set
     * loadPending, and the flag is cleared after either branch.
     */
    private void loadMsgsFromDb() {
        synchronized (lock) {
            ArrayList<IMRoomMessageV1> roomMsgs = IMRoomMsgV1Dao.Instance().queryLocalList();
            ArrayList<IMUserMessageV1> userMsgs = IMUserMsgV1Dao.Instance().queryLocalList();
            ArrayList<IMServiceMessageV1> serviceMsgs = IMServiceMsgV1Dao.Instance().queryLocalList();
            ArrayList<IMBaseMsgV1> msgBaseLists = new ArrayList<IMBaseMsgV1>();
            if (roomMsgs != null) {
                msgBaseLists.addAll(roomMsgs);
            }
            if (userMsgs != null) {
                msgBaseLists.addAll(userMsgs);
            }
            if (serviceMsgs != null) {
                msgBaseLists.addAll(serviceMsgs);
            }


            // Empty or null queue: the database rows become the whole queue, whatever their local
            // value.
            if (messages == null || messages.size() <= 0) {
                if (!loadPending) {
                    return;
                }
                messages = msgBaseLists;
                // Remove the messages whose files are still being uploaded
                if (messages != null && !messages.isEmpty()) {
                    // Walks backwards so removing index i does not shift entries not yet visited.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        IMBaseMsgV1 msg = messages.get(i);
                        if (msg != null && msg.getLocal() == 3) {
                            if (uploader != null && uploader.hasUploadingByActId(msg.getMsgId())) {
                                messages.remove(i);
                            }
                        }
                    }
                }

                loadPending = false;
                return;
            }

            if (!loadPending) {
                return;
            }

            // Non-empty queue: only rows at local 1 whose id is not already queued are added. For
            // example, with id 5 queued and rows 5 (local 1), 8 (local 1) and 9 (local 3), only 8
            // is appended.
            if (!msgBaseLists.isEmpty()) {
                for (int i = 0; i < msgBaseLists.size(); i++) {
                    IMBaseMsgV1 msg = msgBaseLists.get(i);
                    if (msg != null && msg.getLocal() == 1) {
                        if (getMsgById(msg.getMsgId()) == null) {
                            messages.add(msg);
                        }
                    }
                }
            }
            loadPending = false;
        }
    }

    /**
     * Hands ready files to the uploader one at a time. It stops when nextPendingData finds none,
     * or when the uploader reports the task for the just-added data as full, which with the
     * single-slot setup keeps the rest queued for a later pass.
     */
    private void uploadPending() {
        LocalFileData data = nextPendingData();
        while (data != null) {
            compressAndUpload(data);
            if (uploader.isTaskFull(data)) {
                break;
            }
            data = nextPendingData();
        }
    }

    /**
     * Used when the source file is missing. Sets -3 in memory only, with no database write, and
     * leaves the message queued. nextPendingData accepts only 7 or 1, so it is not retried.
     */
    private void markMsgRejected(LocalFileData data) {
        synchronized (lock) {
            IMBaseMsgV1 msg = getMsgById(data.getPid());
            if (msg == null) {
                return;
            }
            msg.setLocal(-3);
            notifyUploadStatus(data, -3, msg.getMsgId(), msg.getConvertType());
        }
    }

    /**
     * Sets local and send status to 3, registers the message with ImMgr's failed list, and
     * persists it. Unlike a rejection, the message then leaves the queue, so later passes never
     * touch it.
     */
    private void markMsgFailed(LocalFileData data) {
        synchronized (lock) {
            IMBaseMsgV1 msg = getMsgById(data.getPid());
            if (msg == null) {
                return;
            }
            msg.setLocal(3);
            msg.setSendStatus(3);
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            imMgr.addFailedLocalId2List(msg);
            updateMsgInDb(msg);
            messages.remove(msg);
            notifyUploadStatus(data, 3, msg.getMsgId(), msg.getConvertType());
        }
    }

    /**
     * Every temp upload file lives in this directory. runUploadSteps creates it and deletes it
     * once the queue is empty.
     */
    private String getTmpDir() {
        File file = new File(Config.getUploadTmpFileDir(), "tmp_IM_upload");
        return file.getAbsolutePath();
    }

    /**
     * Turns a chosen LocalFileData into an uploadable temp file. A missing source path or file
     * rejects the message. A temp file that cannot be created, compressed, copied or clipped, or
     * that ends up empty, fails the message. Otherwise the temp file's path and length are given
     * to the uploader, with this object as listener.
     */
    private void compressAndUpload(LocalFileData data) {
        String filePath = data.getExistFilePath();
        if (filePath == null || filePath.equals("")) {
            markMsgRejected(data);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            markMsgRejected(data);
            return;
        }

        String path = getTmpDir();

        String fileType = BTFileUtils.getFileType(filePath);
        // Videos that need splitting get their extension mapped for FFmpeg, so the clipped output
        // has a type it can write.
        if (BlockFileUploadBaseRunnable.needVideoSplitter(data)) {
            fileType = Utils.transferExtForFFmpeg(fileType);
        }

        File uploadTmpFile = null;
        try {
            uploadTmpFile = File.createTempFile("tmp", fileType,
                    new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (uploadTmpFile == null) {
            // Uploaded temp file
            IMBaseMsgV1 msg = getMsgById(data.getPid());
            if (msg != null) {
                markMsgFailed(data);
            }
            return;
        }

        // createTempFile only reserves a unique name. The empty placeholder is removed so the copy
        // or clip below writes the file fresh.
        if (uploadTmpFile.exists()) {
            uploadTmpFile.delete();
        }
        // Media type 1 other than GIF is re-encoded by copyPhoto into the temp file. A GIF is
        // copied as is, keeping its frames.
        if (BTFileUtils.getMediaType(filePath) == 1 && !FileDataUtils.isGIF(filePath)) {
            boolean compressFail = true;
                try {
                    int[] imageSize = BTBitmapUtils.getImageSize(filePath, false);//拿到的是实际的图片大小！
                    float width = Utils.calculateMinWidth(imageSize);
                    float height;
                    // Landscape images take the computed value as width and derive the height.
                    // Portrait and square ones use it as the height and derive the width, so the
                    // value bounds the image's longer side.
                    if (imageSize[0] > imageSize[1]) {
                        height = Utils.getHeight(imageSize, width);
                    } else {
                        height = width;
                        width = Utils.getWidth(imageSize, height);
                    }
                    // Both exceptions are caught and leave compressFail true, so an out-of-memory
                    // decode fails the message instead of ending the pass.
                    compressFail = !BTBitmapUtils.copyPhoto(context, filePath, uploadTmpFile.getAbsolutePath(), (int)width, (int)height, 85, false, 320, 320, null);
                } catch (com.dw.btime.core.OutOfMemoryException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (compressFail) {
                IMBaseMsgV1 msg = getMsgById(data.getPid());
                if (msg != null) {
                    markMsgFailed(data);
                }
                return;
            }
        } else {
            boolean copyFail = true;
            // Videos that need splitting are clipped into the temp file, and everything else is
            // copied byte for byte.
            if (BlockFileUploadBaseRunnable.needVideoSplitter(data)) {
                copyFail = !FileDataUtils.clipVideo(data, uploadTmpFile.getAbsolutePath());
            } else {
                copyFail = !BTFileUtils.copyFile(new File(filePath), uploadTmpFile);
            }
            if (copyFail) {
                IMBaseMsgV1 msg = getMsgById(data.getPid());
                if (msg != null) {
                    markMsgFailed(data);
                }
                return;
            }
        }
        // Catches a copy or clip that reported success but wrote nothing.
        if (uploadTmpFile == null || uploadTmpFile.length() <= 0) {
            IMBaseMsgV1 msg = getMsgById(data.getPid());
            if (msg != null) {
                markMsgFailed(data);
            }
            return;
        }
        data.setUploadTempPath(uploadTmpFile.getAbsolutePath());
        uploader.addFile(context, data, uploadTmpFile.length(), this,
                data.getPid() != null ? data.getPid() : 0,
                data.getPid() != null ? data.getPid() : 0,
                3, true);
    }

    /**
     * The convert type picks both the DAO and the cast, so it must match the message's subclass.
     * Any other convert type is not written.
     */
    private void updateMsgInDb(IMBaseMsgV1 msg) {
        if (msg.getConvertType() == 0) {
            IMUserMsgV1Dao.Instance().update((IMUserMessageV1)msg);
        } else if (msg.getConvertType() == 1) {
            IMRoomMsgV1Dao.Instance().update((IMRoomMessageV1)msg);
        } else if (msg.getConvertType() == 2) {
            IMServiceMsgV1Dao.Instance().update((IMServiceMessageV1)msg);
        }
    }

    /**
     * Under lock, returns the first message ready to upload (non-video at 7, video at 1) whose
     * upload is not blocked. It is set to 2 before its content is read, so it is not picked again,
     * and that state is persisted and broadcast. Null also comes back when the chosen message has
     * no content.
     */
    private LocalFileData nextPendingData() {
        synchronized (lock) {
            for (IMBaseMsgV1 msg : messages) {
                if (msg == null) {
                    continue;
                }
                if (isUploadBlocked(msg)) {
                    continue;
                }
                if ((!isVideoMsg(msg) && msg.getLocal() == 7)
                        || isVideoMsg(msg) && msg.getLocal() == 1) {

                    msg.setLocal(2);

                    if (TextUtils.isEmpty(msg.getContent())) {
                        return null;
                    }

                    String value = msg.getContent();

                    LocalFileData data = FileDataUtils.createLocalFileData(value);
                        if (data != null) {
                            data.setActid(msg.getMsgId());
                            data.setItemIndex(0);
                        }
                    updateMsgInDb(msg);
                    notifyUploadStatus(data, 2, msg.getMsgId(), msg.getConvertType());
                    return data;
                }
            }
            return null;
        }
    }

    /**
     * Only messages in a ready state can be blocked. For them it asks the uploader whether the
     * task for their file is full, letting nextPendingData skip ahead to another message.
     */
    private boolean isUploadBlocked(IMBaseMsgV1 msg) {
        if (msg == null) {
            return false;
        }
        if ((!isVideoMsg(msg) && msg.getLocal() == 7)
                || (isVideoMsg(msg) && msg.getLocal() == 1)) {
            LocalFileData data = FileDataUtils.createLocalFileData(msg.getContent());
            return uploader.isTaskFull(data);
        }
        return false;
    }

    /**
     * Compares the message type with the protobuf MT_VIDEO number. A null message counts as not
     * video.
     */
    private boolean isVideoMsg(IMBaseMsgV1 msg) {
        if (msg != null && msg.getType() == Message.MessageType.MT_VIDEO.getNumber()) {
            return true;
        }
        return false;
    }

    /**
     * Local 0 marks a message whose file part is done, or that needs none, so it can be sent.
     */
    private IMBaseMsgV1 findUnsentMsg() {
        synchronized (lock) {
            for (IMBaseMsgV1 msg : messages) {
                if (msg == null) {
                    continue;
                }
                if (msg.getLocal() == 0) {
                    return msg;
                }
            }
            return null;
        }
    }

    /**
     * Ends because sendMsg removes each message from the queue before sending it, so findUnsentMsg
     * never returns it again.
     */
    private void sendUnsentMsgs() {
        IMBaseMsgV1 msg = findUnsentMsg();
        while (msg != null) {
            sendMsg(msg);
            msg = findUnsentMsg();
        }
    }

    /**
     * The message leaves the queue first in both branches. Offline, it is marked failed the same
     * way as markMsgFailed and ImMgr's record is updated. Online, ImMgr takes over sending.
     */
    private void sendMsg(IMBaseMsgV1 msg) {
        synchronized (lock) {
            messages.remove(msg);
        }
        if (!BTNetWorkUtils.networkIsAvailable(context)) {
            if (msg == null || TextUtils.isEmpty(msg.getContent())) {
                return;
            }

            LocalFileData data = FileDataUtils.createLocalFileData(msg.getContent());

            msg.setLocal(3);
            msg.setSendStatus(3);
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            imMgr.addFailedLocalId2List(msg);
            updateMsgInDb(msg);
            notifyUploadStatus(data, 3, msg.getMsgId(), msg.getConvertType());
            imMgr.updateRecordAfterAdd(msg, null);
        } else {
            BTEngine.singleton().getImMgr().sendMessage(msg);
        }
    }

    /**
     * Must run before copyPendingPhotos. Local 1 messages of type 1 or 7, and those whose content
     * is already server file data, are set to 0, so they skip copying and uploading and go
     * straight to sendUnsentMsgs.
     */
    private void resetSendingMsgs() {
        synchronized (lock) {
            if (messages == null) {
                return;
            }
            for (IMBaseMsgV1 msg : messages) {
                if (msg == null) {
                    continue;
                }
                if (msg.getLocal() == 1) {
                    if (msg.getType() == 1
                            || msg.getType() == 7) {
                        msg.setLocal(0);
                    } else {
                        if (TextUtils.isEmpty(msg.getContent())) {
                            continue;
                        }

                        if (FileDataUtils.isFileData(msg.getContent())) {
                            msg.setLocal(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The foreground-service check happens before the message is handled, so a pass is still
     * needed to stop the service later. The message is looked up by the data's pid. A missing
     * message, or one at 4, only has its temp file deleted.
     */
    @Override
    public void onFileUploadDone(LocalFileData data, FileDataRes res,
                                 String uploadPath) {
        if(messages == null || messages.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
            BTEngine.singleton().stopForegroundService(ScreenService.iMUpload);
        }
        synchronized (lock) {
            IMBaseMsgV1 msg = getMsgById(data.getPid());
            if (msg != null && msg.getLocal() != 4) {
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                if (res != null && res.getRc() == 0) {
                    // The server file data is serialised now because it becomes the message
                    // content, and is used when the message is sent.
                    String fileDataStr = GsonUtil.createGson().toJson(res.getFileData());

                    String[] urls = null;
                    // Non-GIF images delete the compressed copy at getFilePath. For media type 3,
                    // the source is deleted only if it lies under the capture temp path. GIFs
                    // delete their copy.
                    if (BTFileUtils.getMediaType(data.getUploadTempPath()) == 1 &&
                            !FileDataUtils.isGIF(data.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                        BTFileUtils.deleteFile(data.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(res.getFileData());
                        if (BTFileUtils.getMediaType(data.getUploadTempPath()) == 3) {
                            String srcPath = data.getSrcFilePath();
                            if(!TextUtils.isEmpty(srcPath) && srcPath.startsWith(Config.getCaptureTempPath())){
                                File src = new File(srcPath);
                                src.delete();
                            }
                        } else if (FileDataUtils.isGIF(data.getUploadTempPath())) {
                            BTFileUtils.deleteFile(data.getFilePath());
                        }
                    }
                    if (urls != null) {
                        File uploaded;
                        if (!TextUtils.isEmpty(uploadPath)) {
                            uploaded = new File(uploadPath);
                        } else {
                            uploaded = new File(data.getUploadTempPath());
                        }
                        // The uploaded file is renamed to the path in the second URL entry and
                        // registered with FileCacheMgr, so the local copy is served from the
                        // cache.
                        File cachedFile = new File(urls[1]);
                        uploaded.renameTo(cachedFile);
                        FileCacheMgr fcm = FileCacheMgr.Instance();
                        fcm.addFile(urls[1]);
                    }

                    msg.setContent(fileDataStr);

                    // Local 0 lets the next pass's sendUnsentMsgs send the message, which is why a
                    // restart is posted below.
                    msg.setLocal(0);
                    msg.setSendStatus(0);
                    updateMsgInDb(msg);
                    notifyUploadStatus(res.getFileData(), 0, msg
                            .getMsgId(), msg.getConvertType());
                } else {
                    // Failure keeps the message queued at 3, so the next pass does not upload it
                    // again, and deletes the temp file.
                    msg.setLocal(3);
                    msg.setSendStatus(3);
                    imMgr.addFailedLocalId2List(msg);
                    updateMsgInDb(msg);
                    BTFileUtils.deleteFile(data.getUploadTempPath());
                    notifyUploadStatus(data, 3, msg
                            .getMsgId(), msg.getConvertType());
                }
                imMgr.checkRecordStatus(msg);
            } else {
                // The message had been removed, delete the uploaded temp file
                BTFileUtils.deleteFile(data.getUploadTempPath());
            }
        }
        // Runs on the handler's thread, where running is changed. If a pass is active,
        // restartPending makes its onTaskDone start another, so this upload's result is still
        // sent.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    startTask();
                } else {
                    restartPending = true;
                }
            }
        });
    }

    /**
     * Status-only completion is ignored; all handling is in the overload that receives the server
     * response.
     */
    @Override
    public void onFileUploadDone(LocalFileData data, int status) {

    }

    /**
     * Both progress callbacks are forwarded unchanged, along with the message id the uploader
     * reports.
     */
    @Override
    public void onNewProgress(LocalFileData data, final int progress, final long msgId) {
        notifyUploadProgress(data, progress, msgId);
    }

    @Override
    public void onNewActProgress(LocalFileData data, final int progress, final long msgId) {
        notifyUploadProgress(data, progress, msgId);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread by AsyncTask's contract, keeping
     * running and restartPending on one thread. The steps run on its background thread.
     */
    class UploadTask extends AsyncTask<Object, Void, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            return runUploadSteps(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onTaskDone(result);
        }

        @Override
        protected void onPreExecute() {
            // restartPending is cleared here because this pass itself handles any upload that
            // finished before it started.
            running = true;
            restartPending = false;
            BTEngine.singleton().startForegroundService(ScreenService.iMUpload);
        }

        /**
         * Makes sure the temp path is a directory, replacing a plain file that holds its name.
         * Then it runs the steps in order and stops early when stop() has been called. A
         * RuntimeException is caught so onPostExecute still runs and running is reset. The result
         * is always 0.
         */
        protected Integer runUploadSteps(Object... params) {

            try {
                String path = getTmpDir();
                File dir = new File(path);
                if (dir.exists()) {
                    if (dir.isFile()) {
                        dir.delete();
                        dir.mkdirs();
                    }
                } else {
                    dir.mkdirs();
                }

                removeDeletedMsgs();
                if (stopped) {
                    return 0;
                }
                loadMsgsFromDb();
                if (stopped) {
                    return 0;
                }
                resetSendingMsgs();
                if (stopped) {
                    return 0;
                }

                copyPendingPhotos();
                if (stopped) {
                    return 0;
                }

                uploadPending();
                if (stopped) {
                    return 0;
                }

                sendUnsentMsgs();

                // With nothing left queued, the temp directory and any leftover files are deleted.
                synchronized (lock) {
                    if (messages == null || messages.size() <= 0) {
                        BTFileUtils.deleteFolder(dir);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * After stop(), every queued message's upload file is removed from the uploader and the
         * queue is set to null. Then running is cleared, and another pass starts if start() or an
         * upload completion asked for one during this pass.
         */
        protected void onTaskDone(Integer result) {
            if (stopped) {
                synchronized (lock) {
                    if (messages != null) {
                        for (IMBaseMsgV1 msg : messages) {
                            removeMsgFile(msg);
                        }
                        messages.clear();
                        messages = null;
                    }
                }
            }
            running = false;
            if(messages == null || messages.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
                BTEngine.singleton().stopForegroundService(ScreenService.iMUpload);
            }
            if (!stopped && (loadPending || restartPending)) {
                startTask();
            }
        }
    }

    /**
     * Posts to the handler so progress is sent on its looper. The LocalFileData travels as the
     * message object, with progress and message id in the bundle.
     */
    private void notifyUploadProgress(final LocalFileData data, final int progress, final long msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = android.os.Message.obtain();
                msg.obj = data;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                bundle.putLong("id", msgId);
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_UPLOAD_PROGRESS, msg);
            }
        });
    }

    /**
     * The object is the LocalFileData, or the server FileData on success. The status is the local
     * value just set: 2, 0, 3 or -3. The type is the message's convert type.
     */
    private void notifyUploadStatus(final Object obj, final int status, final long msgId, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = android.os.Message.obtain();
                msg.obj = obj;
                Bundle bundle = msg.getData();
                bundle.putInt("type", type);
                bundle.putInt("status", status);
                bundle.putLong("id", msgId);
                BTEngine.singleton().getMessageLooper().sendMessage(MSG_IM_UPLOAD, msg);
            }
        });
    }
}
