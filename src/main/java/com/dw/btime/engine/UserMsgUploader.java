/*
 * Uploads user messages that are stored locally, then sends them to the server. A background pass
 * removes messages marked for deletion and merges messages from LocalUserMsgDao into the shared
 * list. It hands messages with files to FileUploaderPost and posts every message whose local state
 * is 0 to the conversation endpoint. All access to the list is guarded by lock, and progress is
 * tracked in each message's local state: 4 marks a deletion, 3 a failure, and 1, 7 and 2 are the
 * stages before and during a file upload. Upload callbacks update that state, then restart the
 * pass or set reloadRequested. Status and progress are posted to the engine's message looper.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.msg.MsgData;
import com.bravero.webser.msg.api.UserMsgRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.LocalUserMsgDao;
import com.dw.btime.engine.dao.UserMsgDao;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UserMsgUploader implements FileUploadListener {
    public static final String USER_MSG_UPLOAD = "USER.MSG.UPLOAD";
    public static final String USER_MSG_UPLOAD_PROGRESS = "USER.MSG.UPLOAD.PROGRESS";
    
    private Context context;
    private FileUploaderPost fileUploader;
    private ArrayList<UserMsg> messages = new ArrayList<UserMsg>();

    /**
     * Created in the constructor without an explicit Looper, so it posts to the thread that built
     * this object, and that thread must have a Looper.
     */
    private Handler handler;
    private final Object lock = new Object();
    /**
     * Set by start and cleared by loadMsgs once the database has been read, so the list is only
     * refreshed after a start request.
     */
    private volatile boolean pendingLoad = false;
    private volatile boolean stopped = false;
    private boolean running = false;
    /**
     * Set when an upload finishes while a pass is running, so finishTask knows to schedule another
     * pass.
     */
    private boolean reloadRequested= false;
    
    public UserMsgUploader(Context context) {
        this.context = context;
        handler = new Handler();
        // BlockUploadDBAdapter.Instance receives the engine's context, not the constructor
        // argument, and is called before the file uploader is created.
        BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
        fileUploader = new FileUploaderPost();
        // Caps the uploader at one task; uploadPendingFiles and isUploadQueueFull stop handing out
        // files once isTaskFull reports true.
        fileUploader.setCustomMaxUploadTask(1);
    }

    /**
     * A message that is still queued is only flagged here, because the background pass may be
     * iterating the list. A message that is not queued only has its local temp file removed.
     */
    public void deleteMsg(UserMsg msg) {
        if (msg == null || msg.getMid() == null) {
            return;
        }
        synchronized (lock) {
            if (messages != null) {
                for (UserMsg m : messages) {
                    if (m != null && m.getMid().longValue() == msg.getMid().longValue()) {
                        // 队列中的消息只做删除标记，由上传任务移除
                        m.setLocal(4);
                        return;
                    }
                }
            }
        }
        String path = extractFilePath(msg);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A path that already parses as file data refers to an uploaded file, so there is no local
        // temp copy to remove.
        if (FileDataUtils.isFileData(path)) {
            return;
        }
        BlockFileUploadBaseRunnable.deleteTempFile(FileDataUtils.createLocalFileData(path));
    }
    
    /**
     * Parses the message's JSON data as MsgData and returns its file field, or null when the data
     * is empty or cannot be parsed.
     */
    private String extractFilePath(UserMsg m) {
        if (m == null) {
            return null;
        }
        String data = m.getData();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        MsgData md = null;
        try {
            Gson gson = GsonUtil.createGson();
            md = gson.fromJson(data, MsgData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (md == null) {
            return null;
        }
        return md.getFile();
    }

    /**
     * Builds the same key that nextFileToUpload gives a queued file (actid set to the message id,
     * item index 0), so that removeFile can find the matching upload entry.
     */
    private void cancelMsgUpload(UserMsg m) {
        if (m == null) {
            return;
        }
        String path = extractFilePath(m);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        LocalFileData fd = FileDataUtils.createLocalFileData(path);
        if (fd != null) {
            fd.setActid(m.getMid());
            fd.setItemIndex(0);
            fileUploader.removeFile(fd);
        }        
    }
    
    /**
     * Cancels and removes messages flagged with state 4. The list is rescanned from the start
     * after each removal instead of being removed from inside a for-each loop, which would throw a
     * concurrent modification error.
     */
    private  void removeDeletedMsgs() {
        synchronized (lock) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            UserMsg m = findDeletedMsg();
            while (m != null) {
                cancelMsgUpload(m);
                messages.remove(m);
                m = findDeletedMsg();
            }
        }
    }
    
    private UserMsg findDeletedMsg() {
        if (messages == null || messages.size() <= 0) {
            return null;
        }
        for (UserMsg m : messages) {
            if (m == null) {
                continue;
            }
            if (m.getLocal().intValue() == 4) {
                return m;
            }
        }
        return null;
    }

    
    /**
     * The method takes no lock itself; markUploadFailed, removeFailedMsg, loadMsgs and
     * onFileUploadDone call it while holding lock.
     */
    public UserMsg getMsgById(long id) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        for (UserMsg av : messages) {
            if (av == null) {
                continue;
            }
            if (av.getMid().longValue() == id) {
                return av;
            }
        }
        return null;
    }
    
    private void loadMsgs() {
        synchronized (lock) {
            // The database is queried on every pass, but its result is only used when pendingLoad
            // is set.
            ArrayList<UserMsg> loadedMsgs = LocalUserMsgDao.Instance().queryList();
            // With an empty or null list, the loaded list replaces it completely. With a non-empty
            // list, only state-1 messages whose id is absent are appended. For example, if the
            // list holds id 5 and the database returns 5 and 6 at state 1 and 7 at state 3, only 6
            // is added.
            if (messages == null || messages.size() <= 0) {
                if (!pendingLoad) {
                    return;
                }
                messages = loadedMsgs;
                if (messages != null && !messages.isEmpty()) {
                    // drop failed messages whose file upload is still running
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        UserMsg m = messages.get(i);
                        if (m == null || m.getLocal().intValue() != 3) {
                            continue;
                        }
                        if(fileUploader != null && fileUploader.hasUploadingByActId(m.getMid())){
                            messages.remove(i);
                        }
                    }
                }
                pendingLoad = false;
            } else {
                if (pendingLoad) {
                    if (!loadedMsgs.isEmpty()) {
                        int count = loadedMsgs.size();
                        for (int i = 0; i < count; i++) {
                            UserMsg m = loadedMsgs.get(i);
                            if (m == null) {
                                continue;
                            }
                            if (m.getLocal().intValue() == 1) {
                                UserMsg other = getMsgById(m.getMid());
                                if (other == null) {
                                    messages.add(m);
                                }
                            }
                        }
                    }
                    pendingLoad = false;
                }
            }
        }
    }
    
    /**
     * A state-1 message that has no file path, or whose file is already uploaded file data, needs
     * no upload, so it drops to state 0 and sendNewMsgs picks it up.
     */
    private void resetLocalStates() {
        synchronized (lock) {
            if (messages == null) {
                return;
            }
            for (UserMsg m : messages) {
                if (m == null) {
                    continue;
                }
                if (m.getLocal().intValue() == 1) {
                    String path = extractFilePath(m);
                    if (TextUtils.isEmpty(path)) {
                        m.setLocal(0);
                        continue;
                    }
                    if (FileDataUtils.isFileData(path)) {
                        m.setLocal(0);
                    }
                }
            }
        }
    }

    /**
     * If a pass is already running, runUploadTask does nothing. The pendingLoad flag set here
     * makes finishTask start another pass when the current one ends.
     */
    public void start() {
        pendingLoad = true;
        stopped = false;
        runUploadTask();
    }

    private void queueLocalMsgs() {
        synchronized (lock) {
            for (UserMsg m : messages) {
                if (m == null) {
                    continue;
                }
                // Moving a message to state 7 keeps a later loadMsgs merge or queueLocalMsgs call
                // from copying the same message twice.
                if (m.getLocal().intValue() == 1) {
                    m.setLocal(7);
                    copyMsgFile(m);
                }
            }
        }
    }
    
    private void copyMsgFile(UserMsg m) {
        if (m == null) {
            return;
        }
        String path = extractFilePath(m);
        LocalFileData data = FileDataUtils.createLocalFileData(path);
        // The result of the copy is not checked; uploadFile later verifies that the source file
        // exists.
        BTFileUtils.copyFile(data);
    }
    
    /**
     * Each file that is returned has already been moved to state 2, so the loop cannot pick it
     * again. The loop ends when no state-7 message remains or the uploader is full.
     */
    private void uploadPendingFiles() {
        LocalFileData data = nextFileToUpload();
        while (data != null) {
            uploadFile(data);
            if (fileUploader.isTaskFull(data)) {
                break;
            }
            data = nextFileToUpload();
        }
    }
    
    /**
     * 找到下一个可上传的文件
     * @return 找不到返回null
     */
    private LocalFileData nextFileToUpload() {
        synchronized (lock) {
            for (UserMsg m : messages) {
                if (m == null) {
                    continue;
                }
                if (isUploadQueueFull(m)) {
                    continue;
                }
                String path = extractFilePath(m);
                // The state changes to 2 before the path check, so a message with an empty path is
                // left at state 2 without being saved. The null return then ends the current
                // upload loop even if other messages are still at state 7.
                if (m.getLocal().intValue() == 7) {
                    m.setLocal(2);
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }
                    LocalFileData data = FileDataUtils.createLocalFileData(path);
                    if (data != null) {
                        data.setActid(m.getMid());
                        data.setItemIndex(0);
                    }
                    // The state-2 change is saved and announced before the file is handed to
                    // uploadFile.
                    LocalUserMsgDao.Instance().update(m);
                    postStatus(data, 2, m.getMid());
                    return data;
                }
            }
        }
        return null;
    }
    
    private boolean isUploadQueueFull(UserMsg m) {
        boolean isFull = false;
        if (m == null) {
            return isFull;
        }
        // Only messages waiting at state 7 are checked against the uploader's capacity for their
        // file.
        if (m.getLocal().intValue() == 7) {
            LocalFileData fd = FileDataUtils.createLocalFileData(extractFilePath(m));
            isFull = fileUploader.isTaskFull(fd);
        }
        return isFull;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void runUploadTask() {
        // AsyncTask.execute runs onPreExecute synchronously on the calling thread, so running is
        // already true when execute returns.
        if (!running) {
            try {
                UploadTask ut = new UploadTask();
                ut.execute(0);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only sets the flag. A running pass checks it between steps, and finishTask then cancels
     * uploads and drops the list.
     */
    public void stop() {
        stopped = true;
    }
    
    /**
     * Stages a private copy of the source file in the temp directory and queues that copy. A
     * missing source sets the message to state -3, which is kept in memory only. Any failure while
     * staging instead marks the message 3, saves it and removes it from the list through
     * removeFailedMsg.
     */
    private void uploadFile(LocalFileData data) {
        String filename = data.getExistFilePath();
        if (filename == null || filename.equals("")) {
            markUploadFailed(data);
            return;
        }
        File of = new File(filename);
        if (!of.exists()) {
            markUploadFailed(data);
            return;
        }
        String tmpDirPath = getTmpDir();
        String zipFileName;
        File file = null;
        // When the video needs splitting, the temp file's suffix is converted with
        // transferExtForFFmpeg so that clipVideo writes a matching container.
        if (BlockFileUploadBaseRunnable.needVideoSplitter(data)) {
            zipFileName = Utils.transferExtForFFmpeg(BTFileUtils.getFileType(filename));
        } else {
            zipFileName = BTFileUtils.getFileType(filename);
        }
        try {
            file = File.createTempFile("tmp", zipFileName, new File(tmpDirPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file == null) {
            UserMsg m = getMsgById(data.getPid());
            if (m == null) {
                return;
            }
            removeFailedMsg(data);
            return;
        }
        // createTempFile has already created an empty file; it is deleted so the copy routines
        // write a new file at that unique path.
        if (file.exists()) {
            file.delete();
        }
        boolean copyResult = false;
        // For files of media type 1 that are not GIFs, the file is recompressed through copyPhoto
        // using dimensions computed from its size and a quality of 85. Every other file is clipped
        // or copied byte for byte.
        if (BTFileUtils.getMediaType(filename) == 1 && !FileDataUtils.isGIF(filename)) {
            try {
                int[] dimens = BTBitmapUtils.getImageSize(filename, false);
                float nw = Utils.calculateMinWidth(dimens);
                float nh = Utils.getWidth(dimens, nw);
                int imageQuality = 85;
                copyResult = BTBitmapUtils.copyPhoto(context, filename,
                        file.getAbsolutePath(), (int)nh, (int)nw, imageQuality, false, 320, 320, null);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
            if (!copyResult) {
                UserMsg m = getMsgById(data.getPid());
                if (m == null) {
                    return;
                }
                removeFailedMsg(data);
                return;
            }
        } else {
            if (BlockFileUploadBaseRunnable.needVideoSplitter(data)) {
                copyResult = FileDataUtils.clipVideo(data, file.getAbsolutePath());
            } else {
                copyResult = BTFileUtils.copyFile(new File(filename), file);
            }
            if (!copyResult) {
                UserMsg m = getMsgById(data.getPid());
                if (m == null) {
                    return;
                }
                removeFailedMsg(data);
                return;
            }
        }
        // An empty output is treated as a failed copy.
        if (file == null || file.length() <= 0) {
            UserMsg m = getMsgById(data.getPid());
            if (m == null) {
                return;
            }
            removeFailedMsg(data);
            return;
        }

        data.setUploadTempPath(file.getAbsolutePath());
        // A null pid becomes id 0, which is passed as both id arguments of addFile.
        long actId = data.getPid() == null ? 0 : data.getPid();
        //加入上传队列
        fileUploader.addFile(context, data, file.length(),
                this, actId, actId, 3, true);
        return;
    }
    
    /**
     * Raw AsyncTask: runUploadSteps runs in the background, while onPreExecute and finishTask run
     * on the thread that calls execute.
     */
    class UploadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return runUploadSteps(params);
        }
        @Override
        protected void onPostExecute(Object result) {
            finishTask((Integer)result);
        }
        @Override
        protected void onPreExecute() {
            running = true;
            // Clearing this before the pass starts means only uploads that finish during this pass
            // can trigger another one.
            reloadRequested = false;
        }

        protected Integer runUploadSteps(Object... params) {
            try{
                String tmpDirPath = getTmpDir();
                File file = new File(tmpDirPath);
                // A plain file sitting at the temp directory path is replaced with a directory, so
                // createTempFile in uploadFile has a valid parent.
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                        file.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
                // The order matters: deletions are removed first, then new messages are merged,
                // states are reset, files are queued and uploaded, and finally ready messages are
                // sent. The stopped flag is checked after each step so stop takes effect quickly.
                removeDeletedMsgs();
                if (stopped) {
                    return 0;
                }
                loadMsgs();
                if (stopped) {
                    return 0;
                }
                resetLocalStates();
                if (stopped) {
                    return 0;
                }
                queueLocalMsgs();
                if (stopped) {
                    return 0;
                }
                uploadPendingFiles();
                if (stopped) {
                    return 0;
                }
                sendNewMsgs();
                // Once no message remains, the temp folder and any leftovers in it are removed.
                synchronized (lock) {
                    if (messages == null || messages.size() <= 0) {
                        BTFileUtils.deleteFolder(file);
                    }
                }
            } catch(RuntimeException e){
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * After a stop, every queued upload is cancelled and the list is set to null. The next
         * loadMsgs then rebuilds the list from the database if start has set pendingLoad.
         */
        protected void finishTask(Integer count) {
            if (stopped) {
                synchronized (lock) {
                    if (messages != null) {
                        for (UserMsg m : messages) {
                            cancelMsgUpload(m);
                        }
                        messages.clear();
                        messages = null;
                    }
                }
            }
            running = false;
            // Requests that arrived while this pass was running, from start or from a finished
            // upload, are handled by a new pass.
            if (!stopped && (pendingLoad || reloadRequested)) {
                runUploadTask();
            }
        }
    }
    
    /**
     * Sets state -3 in memory only, without saving it and without removing the message from the
     * list. No finder in this class selects state -3, so the message stays untouched until it is
     * deleted or reloaded.
     */
    private void markUploadFailed(LocalFileData data) {
        UserMsg m = null;
        synchronized (lock) {
            m = getMsgById(data.getPid());
            if (m == null) {
                return;
            }
            m.setLocal(-3);
        }
        postStatus(data, -3, m.getMid());
    }

    /**
     * Unlike markUploadFailed, this saves state 3 and removes the message from the list, so later
     * passes only see it again through loadMsgs.
     */
    private void removeFailedMsg(LocalFileData data) {
        synchronized (lock) {
            UserMsg m = getMsgById(data.getPid());
            if (m == null) {
                return;
            }
            m.setLocal(3);
            LocalUserMsgDao.Instance().update(m);
            messages.remove(m);
            postStatus(data, 3, m.getMid());
        }
    }

    private String getTmpDir() {
        return new File(Config.getUploadTmpFileDir(), "tmp_user_msg_upload").getAbsolutePath();
    }
    
    /**
     * Rewrites the message's JSON data with a new file value and local flag. Nothing changes when
     * the file value is empty or the existing data is missing or cannot be parsed.
     */
    private void updateMsgData(UserMsg m, String fileData, int local) {
        if (m != null && !TextUtils.isEmpty(fileData)) {
            Gson g = GsonUtil.createGson();
            String data = m.getData();
            if (TextUtils.isEmpty(data)) {
                return;
            }
            MsgData md = null;
            try {
                md = g.fromJson(data, MsgData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (md == null) {
                return;
            }
            md.setLocal(local);
            md.setFile(fileData);
            m.setData(g.toJson(md));
        }
    }
    
    @Override
    public void onFileUploadDone(final LocalFileData data, FileDataRes res, String tempFile) {
        synchronized (lock) {
            UserMsg m = getMsgById(data.getPid());
            Gson g = GsonUtil.createGson();
            // The message was deleted or removed while uploading, so only the staged temp file is
            // removed.
            if (m == null || m.getLocal().intValue() == 4) {
                BTFileUtils.deleteFile(data.getUploadTempPath());
            } else {
                if (res != null && res.getRc() == 0) {
                    String fileData = g.toJson(res.getFileData());
                    String[] urls = null;
                    // For media type 1 files that are not GIFs, the file is stored under the
                    // large-image URL. For other files, the generic file URL is used, media type 3
                    // sources under the capture temp path are deleted, and GIFs have their file
                    // path removed.
                    if (BTFileUtils.getMediaType(data.getUploadTempPath()) == 1
                            && !FileDataUtils.isGIF(data.getUploadTempPath())) {
                        urls = ImageUrlUtil.getLargeImageUrl(res.getFileData());
                        BTFileUtils.deleteFile(data.getFilePath());
                    } else {
                        urls = ImageUrlUtil.getFileUrl(res.getFileData());
                        if (BTFileUtils.getMediaType(data.getUploadTempPath()) == 3) {
                            String path = data.getSrcFilePath();
                            if (!TextUtils.isEmpty(path) && path.startsWith(Config.getCaptureTempPath())) {
                                File srcFile = new File(path);
                                srcFile.delete();
                            }
                        } else if (FileDataUtils.isGIF(data.getUploadTempPath())) {
                            BTFileUtils.deleteFile(data.getFilePath());
                        }
                    }
                    if (urls != null) {
                        // The uploaded bytes are moved to the cache path in urls[1] and registered
                        // with FileCacheMgr, so the file can be served locally without downloading
                        // it. The tempFile argument is used when present, otherwise the staged
                        // path.
                        File file = TextUtils.isEmpty(tempFile) ? new File(data.getUploadTempPath()) : new File(tempFile);
                        File files = new File(urls[1]);
                        file.renameTo(files);
                        FileCacheMgr.Instance().addFile(urls[1]);
                    }
                    // Replacing the local path with the server's file data and setting state 0
                    // lets the next pass send this message through sendNewMsgs.
                    updateMsgData(m, fileData, 0);
                    m.setLocal(0);
                    LocalUserMsgDao.Instance().update(m);
                    postStatus(res.getFileData(), 0, m.getMid());
                } else {
                    // On failure, the local file data is written back into the message with state
                    // 3 and the staged copy is deleted.
                    updateMsgData(m, g.toJson(data), 3);
                    m.setLocal(3);
                    LocalUserMsgDao.Instance().update(m);
                    BTFileUtils.deleteFile(data.getUploadTempPath());
                    postStatus(data, 3, m.getMid());
                }
            }
        }
        //当上传结束时，可能会有新任务加入，应重启上传任务
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    runUploadTask();
                } else {
                    reloadRequested = true;
                }
            }
        });
    }

    @Override
    public void onNewProgress(LocalFileData data, final int progress, final long msgId) {
        postProgress(data, progress, msgId);
    }

    @Override
    public void onFileUploadDone(LocalFileData data, int status) {

    }

    @Override
    public void onNewActProgress(LocalFileData data, final int progress, final long msgId) {
        postProgress(data, progress, msgId);
    }
    /**
     * Progress is delivered on the handler thread under USER_MSG_UPLOAD_PROGRESS, with the
     * percentage stored under "upload_progress" and the message id under "id" in the Message
     * bundle.
     */
    private void postProgress(final LocalFileData data, final int progress, final long msgId){
        handler.post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = data;
                Bundle bundle = msg.getData();
                bundle.putInt("upload_progress", progress);
                bundle.putLong("id", msgId);
                BTEngine.singleton().getMessageLooper().sendMessage(USER_MSG_UPLOAD_PROGRESS, msg);
            }
        });
    }
    /**
     * Status updates go out under USER_MSG_UPLOAD with keys "status" and "id"; data is a
     * LocalFileData, the server file data, or null.
     */
    private void postStatus(final Object data, final int status, final long msgId){
        handler.post(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = data;
                Bundle bundle = msg.getData();
                bundle.putInt("status", status);
                bundle.putLong("id", msgId);
                BTEngine.singleton().getMessageLooper().sendMessage(USER_MSG_UPLOAD, msg);
            }
        });
    }
    
    
    /**
     * The loop ends because sendMsg removes each message from the list before sending it, so
     * findNewMsg cannot return the same message again.
     */
    private void sendNewMsgs() {
        UserMsg msg = findNewMsg();
        while (msg != null) {
            sendMsg(msg);
            msg = findNewMsg();
        }
    }
    
    private UserMsg findNewMsg() {
        synchronized (lock) {
            for (UserMsg msg : messages) {
                if (msg == null) {
                    continue;
                }
                if (msg.getLocal().intValue() == 0) {
                    return msg;
                }
            }
            return null;
        }
    }
    
    private void sendMsg(final UserMsg msg) {
        synchronized (lock) {
            // The message leaves the in-memory list before the request, so from here on its state
            // lives only in the DAO and in the callbacks.
            this.messages.remove(msg);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int result, Object response) {
                if (result == 0) {
                    UserMsgRes res = (UserMsgRes) response;
                    if (res != null) {
                        UserMsg userMsg = res.getUserMsg();
                        if (userMsg != null) {
                            // On success, the local draft is deleted by its local id and the
                            // server's copy is stored by group id, type and message id. The copy
                            // is inserted when the update reports that no rows were affected.
                            LocalUserMsgDao.Instance().delete(
                                    msg.getMid() == null ? 0 : msg.getMid());
                            int updateType = (userMsg.getGroupType() == null ? 0 : userMsg
                                    .getGroupType());
                            long updateGid = (userMsg.getGid() == null ? 0 : userMsg.getGid());
                            long updateMid = userMsg.getMid() == null ? 0 : userMsg.getMid();
                            int r = UserMsgDao.Instance().update(updateGid,
                                    updateType,
                                    updateMid, userMsg);
                            if (r <= 0) {
                                UserMsgDao.Instance().insert(userMsg);
                            }
                        }
                    }
                }
            }
            
            @Override
            public void afterResponse(int requestId, int result, Object response,
                    Bundle extraData) {
                // These defaults (0 for ids, -1 for type) are what callers receive in extraData
                // when the send fails or the response has no message.
                long gid = 0;
                long msgId = 0;
                int type = -1;
                if (result == 0) {
                    UserMsgRes res = (UserMsgRes) response;
                    if (res != null) {
                        UserMsg msg = res.getUserMsg();
                        if (msg != null) {
                            type = (msg.getGroupType() == null ? 0 : msg
                                    .getGroupType());
                            gid = (msg.getGid() == null ? 0 : msg.getGid());
                            msgId = msg.getMid() == null ? 0 : msg.getMid();
                            BTEngine.singleton().getMsgMgr()
                                    .addUserMsg(gid, type, msg);
                        }
                    }
                } else {
                    //发送失败，改变消息状态
                    msg.setLocal(3);
                    LocalUserMsgDao.Instance().update(msg);
                    postStatus(null, 3, msg.getMid());
                }
                extraData.putLong("msg_group_id", gid);
                extraData.putInt("type", type);
                // This refers to the local message from the outer scope, so im_local_id carries
                // the local id while id carries the server-assigned id.
                extraData.putLong("im_local_id", msg.getMid() == null ? 0 : msg.getMid());
                extraData.putLong("id", msgId);
            }
        };
        // With no network, the message is failed straight away and saved with state 3 instead of
        // waiting for the request to time out.
        if(!BTNetWorkUtils.networkIsAvailable(context)){
            if(msg != null){
                msg.setLocal(3);
                LocalUserMsgDao.Instance().update(msg);
                postStatus(null, 3, msg.getMid());
            }
            return;
        }
        BTEngine.singleton().getCloudCommand().runPostHttps("/msg/conversation/add", null, msg, UserMsgRes.class, listener);
    }
}
