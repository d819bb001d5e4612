/*
 * Uploads a local file to a file server in blocks over HTTP, and reports how far the upload has
 * got. getServerHost picks the upload host: it reuses a cached host fetched within the last 24
 * hours, otherwise it asks the server and stores the answer. start, uploadBlock and end then call
 * the file API on mHost. mFileId and mSecret are sent with every block, with the end call and with
 * a cancel, and they also name the local temp folder. After each block, the per-item counter kept
 * in shared maps from the base class can be bumped with updateUploadedBlock. reportProgress then
 * turns those counters into percentages for the listener. Block files can be joined back into one
 * local file.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.alibaba.sdk.android.man.network.MANNetworkErrorCodeBuilder;
import com.alibaba.sdk.android.man.network.MANNetworkErrorInfo;
import com.alibaba.sdk.android.man.network.MANNetworkPerformanceHitBuilder;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.file.FileDataRes;
import com.bravero.webser.file.api.UploadServerRes;
import com.dw.btime.AliAnalytics;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.engine.dao.ActivityDao;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.HomeWorkSubmitDataDao;
import com.dw.btime.engine.dao.LitClassActivityDao;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.LogUtils;
import com.dw.btime.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;

public class BlockFileUploadBaseRunnable extends FileUploadBaseRunnable{
    private final static String LOG_TAG = BlockFileUploadBaseRunnable.class.getSimpleName();

    /**
     * Host passed to start, end and uploadBlock when building file API URLs; it is assigned only
     * by getServerHost, so that must run first.
     */
    protected String mHost;
    protected int mCurVideoBlockIndex;

    /**
     * Upload session id and secret; they go on every block request, on the end call, and into
     * getTempPath for the local block folder. They are not assigned in this class.
     */
    protected long mFileId;
    protected String mSecret;
    /**
     * Compared with "file" by isFileFarm and canUseRegionFile; it is not assigned in this class.
     */
    protected String farm;
    /**
     * High-water marks for reportProgress, one per-item and one overall mark per progress type.
     * The listener is called only when a new value is above its mark and below 100, and
     * resetLastProgressState sets them all back to 0.
     */
    protected int mLastProgressPreAct = 0;
    protected int mLastProgress = 0;
    protected int mLastEventProgress = 0;
    protected int mLastIMProgress = 0;
    protected int mLastLitActProgress = 0;
    protected int mLastProgressPreLitAct = 0;
    protected int mLastLitWorkProgress = 0;
    protected int mLastProgressPreLitWork = 0;

    /**
     * 128 * 1024 = 131072 bytes.
     */
    public static final int BLOCK_SIZE = 128 * 1024; //每块的大小
    public static final int MAX_TRY_COUNT = 3;

    public BlockFileUploadBaseRunnable(LocalFileData localFile, long id, FileUploadListener listener, long actId, long tempActId, int progressType) {
        super(localFile, id, listener, actId, tempActId, progressType);
    }

    /**
     * Finds the block rows stored for the file's upload temp path and takes the fid from the first
     * row only. It deletes that fid's temp folder and then every row for the path. With no rows
     * nothing is deleted, and a null file returns at once.
     */
    public static void deleteTempFile(LocalFileData file){
        if (file == null) {
            return;
        }

        String filePath = file.getUploadTempPath();
        TableBlockUpload table = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<TableBlockUpload.FileBlock> blocks = table.getFileBlocks(dbAdapter, filePath);
        if (blocks.size() > 0) {
            TableBlockUpload.FileBlock block = blocks.get(0);
            long fid = block.fileId;
            BTFileUtils.deleteFolder(new File(getTempPath(fid)));

            table.delete(dbAdapter, filePath);
        }
    }

    /**
     * Builds <upload tmp dir>/block_upload/<fid> and returns its absolute path; fid 42 gives
     * ".../block_upload/42". Nothing is created on disk.
     */
    public static String getTempPath(long fid) {
        File blockFolder = new File(Config.getUploadTmpFileDir(), "block_upload" );
        File folder = new File(blockFolder, Long.toString(fid));
        return folder.getAbsolutePath();
    }

    /**
     * Needs both the global region-file switch and a farm of "file"; start consults this before
     * asking for a host change.
     */
    protected boolean canUseRegionFile() {
        return Utils.isRegionFileOpen() && TextUtils.equals("file", this.farm);
    }

    protected boolean isFileFarm(){
        return TextUtils.equals("file", this.farm);
    }

    /**
     * Returns true when mHost ends up equal to the host cached before the call. That covers the
     * fresh-cache path, a non-zero rc, and any exception, since all three keep the old host. It
     * returns false when a successful fetch yields a different host.
     */
    protected boolean getServerHost(){
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        String host = spMgr.getUploadServerHost();
        // 24L * 3600 * 1000 = 86,400,000 ms, so a cached host is reused for a day unless the
        // stored fetch time is removed, as changeHost does.
        if((System.currentTimeMillis() - spMgr.getUploadServerGetTime()) < (24l * 3600 * 1000)){//缓存的地址仍在有效期内
            BTLog.d("qbb6","getServerHost: in one hour, + oldHost = " + host);
            if(!TextUtils.isEmpty(host)) {
                mHost = host;
                return true;
            }
        }

        long time = System.currentTimeMillis();
        String newHost;
        try {
            createHttpClient();
            CloudCommand cloudCommand = BTEngine.singleton().getCloudCommand();
            // Starts as null, so an rc 0 response whose server field is absent or empty leaves
            // newHost null, and that null becomes mHost.
            newHost = null;
            // No host argument here, unlike the calls that pass mHost, so this request goes to the
            // default file API base.
            String url = cloudCommand.getFileApiUrl("/file/upload/server/get", true, null, 1000);
            HttpGet getRequest = new HttpGet(url);
            getRequest.setHeader("Accept", "application/json");
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String response = getHttpClient().execute(getRequest, responseHandler);
            UploadServerRes res = GsonUtil.createGson().fromJson(response, UploadServerRes.class);
            if(res != null && res.getRc() == 0){
                // The fetch time is refreshed on every rc 0 reply, whether or not a server came
                // back, which restarts the 24-hour window.
                spMgr.updateUploadServerGetTime();
                if(res.getServer() != null) {
                    if (!TextUtils.isEmpty(res.getServer().getServer())) {
                        newHost = res.getServer().getServer();
                        spMgr.updateUploadServerHost(newHost);
                    }
                    if (!TextUtils.isEmpty(res.getServer().getArea())) {
                        spMgr.updateUploadServerArea(res.getServer().getArea());
                    }
                    BTLog.d("qbb6", "getServerHost: rc = ok, host = " + newHost + ", area : " + res.getServer().getArea());
                }

            } else {
                // A non-zero rc keeps the previously cached host.
                newHost = host;
            }
        } catch(Exception e) {
            e.printStackTrace();
            BTLog.d("qbb6", "getServerHost: Exception host = " + host);
            // Network or parse failures also fall back to the cached host, so the method returns
            // true.
            newHost = host;
        }
        mHost = newHost;

        return TextUtils.equals(host, newHost);
    }

    /**
     * Opens a block upload session. It always sends type=file, and sends duration, farm, orgFid
     * and orgSecret only when the local file has them. It returns the parsed reply, or null on any
     * exception or when a host change is triggered.
     */
    protected FileDataRes start(){
        long time = System.currentTimeMillis();
        FileDataRes res;
        boolean needChangeHost = false;
        try {
            createHttpClient();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "file");
            if (mLocalFile.getDuration() != null) {
                params.put("duration", mLocalFile.getDuration().toString());
            }
            if(mLocalFile.getFarm() != null){
                params.put("farm", mLocalFile.getFarm());
            }

            //开始的时候，传递原fid和原secret
            if(mLocalFile.getOriFid() != null){
                params.put("orgFid", mLocalFile.getOriFid());
            }
            if(!TextUtils.isEmpty(mLocalFile.getOriSecret())){
                params.put("orgSecret", mLocalFile.getOriSecret());
            }

            CloudCommand cloudCommand = BTEngine.singleton().getCloudCommand();
            // The numeric argument switches on mIMUpload, and isFileFarm is passed through
            // alongside mHost.
            String url = cloudCommand.getFileApiUrl(mHost, "/file/block/upload/start", true, params, mIMUpload?10001:1000, isFileFarm());
            HttpPost postRequest = new HttpPost(url);
            postRequest.setHeader("Accept", "application/json");
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String response = getHttpClient().execute(postRequest, responseHandler);
            res = GsonUtil.createGson().fromJson(response, FileDataRes.class);
            // Only rc 6022 in a parsed reply marks the host for change; the reply itself is still
            // kept in res.
            if(res != null && res.getRc() == 6022){
                needChangeHost = true;
                BTLog.d("qbb6", "start: rc = 6022, need change host");
            }
        } catch(Exception e) {
            e.printStackTrace();
            res = null;
            // An exception asks for a host change unless the stored area is HD1.
            if(!isHD1Area()){
                needChangeHost = true;
                BTLog.d("qbb6", "start: exception not in hd1 and need change host");
            }
        }

        // A host change happens only when region files are usable. It clears the cached fetch time
        // and returns null, so the caller sees the same result as a failure. Otherwise res is
        // returned as is, even when its rc is 6022.
        if(canUseRegionFile() && needChangeHost){
            changeHost();
            return null;
        } else {
            return res;
        }
    }

    /**
     * Closes the session with the cancel flag, block count and extension. The md5 argument wins,
     * and the inherited md5String is used only when the argument is empty. If both are empty no
     * md5 is sent. IM uploads go to the syn/end path. Any exception yields null.
     */
    protected FileDataRes end(boolean cancel, int count, String ext, String md5){
        long time = System.currentTimeMillis();
        FileDataRes res;
        try {
            createHttpClient();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("fid", mFileId);
            params.put("secret", mSecret);
            params.put("cancel", cancel);
            params.put("count", count);
            params.put("ext",ext);
            if(!TextUtils.isEmpty(md5)){
                params.put("md5",md5);
            } else if(!TextUtils.isEmpty(md5String)){
                params.put("md5",md5String);
            }
            CloudCommand cloudCommand = BTEngine.singleton().getCloudCommand();
            String url = cloudCommand.getFileApiUrl(mHost, mIMUpload?"/file/block/upload/syn/end":"/file/block/upload/end", true, params, mIMUpload?10001:1000, isFileFarm());
            HttpPost postRequest = new HttpPost(url);
            postRequest.setHeader("Accept", "application/json");
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            String response = getHttpClient().execute(postRequest, responseHandler);
            res = GsonUtil.createGson().fromJson(response, FileDataRes.class);
        } catch(Exception e) {
            e.printStackTrace();
            res = null;
        }

        return res;
    }

    protected boolean isHD1Area() {
        String area = BTEngine.singleton().getSpMgr().getUploadServerArea();
        // Both sides are lower-cased, so "hd1" and "HD1" both match; a null or empty area gives
        // false.
        return !TextUtils.isEmpty(area) && area.toLowerCase().equals("HD1".toLowerCase());
    }

    /**
     * mHost is left as it is; a new host takes effect only after getServerHost runs again.
     */
    protected void changeHost(){
        //清掉上次获取地址的时间, 下次会重新获取上传地址
        BTEngine.singleton().getSpMgr().removeUploadServerGetTime();
    }

    /**
     * Order: delete the local block folder for mFileId, tell the server to cancel with blockCount
     * and the file's extension, then delete the block rows for filePath. The reply from end is
     * ignored, so the local cleanup happens even when the cancel call fails.
     */
    protected void cancelUpload(int blockCount, String filePath) {
        BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));

        end(true, blockCount, BTFileUtils.getFileType(filePath),null);
        TableBlockUpload table = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        table.delete(dbAdapter, filePath);
    }


    /**
     * Posts one block file as multipart field "file" with fid, secret, index and, when it can be
     * computed, the block's md5. It returns the server rc, or 100 whenever no reply was parsed
     * (exception or null JSON). Both outcomes are reported to network analytics when the hit
     * builder was created.
     */
    protected int uploadBlock(int index, String filePath, int tryCount){
        long time = System.currentTimeMillis();
        CommonRes res = null;
        String url = null;
        long loadBytes = 0;
        MANNetworkPerformanceHitBuilder builder = null;
        String msg = null;
        try {
            createHttpClient();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("fid", mFileId);
            params.put("secret", mSecret);
            params.put("index", index);
            // If hashing fails, the md5 parameter is simply left out and the upload still goes
            // ahead.
            try {
                String md5 = MD5Digest.getFileMD5(filePath);
                params.put("md5", md5);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            CloudCommand cloudCommand = BTEngine.singleton().getCloudCommand();
            url = cloudCommand.getFileApiUrl(mHost, "/file/block/upload", true, params, mIMUpload?10001:1000, isFileFarm());

            HttpPost postRequest = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            File file = new File(filePath);

            final BasicResponseHandler responseHandler = new BasicResponseHandler();
            // Held in a field while the request runs; each transfer callback calls reportProgress,
            // so progress can move during a block and not only between blocks.
            mFileBody = new FileBodyEx(file);
            // Content length is read before sending and is reported as load bytes only on success.
            loadBytes = mFileBody.getContentLength();
            mFileBody.setProgressListener(new FileBodyEx.ProgressListener() {
                @Override
                public void onProgress(long transferred, long total) {
                    reportProgress();
                }
            });
            entity.addPart("file", mFileBody);
            postRequest.setEntity(entity);
            postRequest.setHeader("Accept", "application/json");
            HttpClient httpClient = getHttpClient();
            //请求boost统计
            builder = new MANNetworkPerformanceHitBuilder(CloudCommand.getUrlHost(url), "POST");

            builder.withExtraInfo("Network_Request_Type", "Upload");

            //请求boost统计
            builder.hitRequestStart();

            String response = httpClient.execute(postRequest, responseHandler);
            // Cleared here and again after the catch, so mFileBody is null after the call on both
            // paths.
            mFileBody = null;
            res = GsonUtil.createGson().fromJson(response, CommonRes.class);
        } catch(Exception e) {
            e.printStackTrace();
            res = null;
            msg = e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace());
        }
        mFileBody = null;

        if(res == null){
            if (builder != null) {
                // The failure record carries custom code 1007, the encoded URL and the exception
                // message with its stack summary; msg is null when the reply simply failed to
                // parse.
                MANNetworkErrorInfo errorInfo = MANNetworkErrorCodeBuilder.buildCustomErrorCode(1007);
                errorInfo.withExtraInfo("error_url", Utils.paramURIEncode(url));
                errorInfo.withExtraInfo("other_info", msg);

               //请求boost统计
                builder.hitRequestEndWithError(errorInfo);
                AliAnalytics.logNetworkEvent(builder, "Upload",false);
            }

            // 100 is the local failure value returned to the caller.
            return 100;
        } else {
            if (builder != null) {
                //请求boost统计
                builder.hitRequestEndWithLoadBytes(loadBytes);
                builder.withExtraInfo("Url", Utils.paramURIEncode(url));
                builder.withExtraInfo("Rc", String.valueOf(res.getRc()));
                // The hit counts as successful only when rc is 0, though any parsed rc is
                // returned.
                AliAnalytics.logNetworkEvent(builder, "Upload", res.getRc() == 0);
            }

            return res.getRc();
        }
    }

    /**
     * True only when the file is non-null, its video mode is set and is neither 1 nor 3, and the
     * source path's media type is 3. A null mode gives false whatever the media type.
     */
    public static boolean needVideoSplitter(LocalFileData file){
        boolean need = false;
        if(file != null) {
            int type = BTFileUtils.getMediaType(file.getSrcFilePath());
            if (file.getVideoMode() != null) {
                int mode = file.getVideoMode();
                if (type == 3 && mode != 1 && mode != 3) {
                    need = true;
                }
            }
        }
        return need;
    }

    /**
     * The name is the current time in milliseconds inside the fid's temp folder; two calls in the
     * same millisecond return the same path.
     */
    protected String getAssemblyOutputFile(long fileId){
        return getTempPath(fileId) + File.separator + System.currentTimeMillis() + ".mp4";
    }
    protected String getImageAssemblyOutput(long fileId){
        return getTempPath(fileId) + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Appends each block's indexPath in list order into mixFile through one shared 100 KB buffer.
     * It stops at the first block that fails and returns false, and it also returns false for a
     * null or empty list. Null entries are skipped and keep the previous result.
     */
    protected boolean assemblyFileFromBlocks(ArrayList<TableBlockUpload.FileBlock> blocks, String mixFile){
        FileOutputStream fos = null;
        boolean result = true;
        if(blocks == null || blocks.isEmpty()){
            return false;
        }
        byte[] buff = new byte[100 * 1024];
        try {
            // Opened in append mode, so existing content at mixFile is kept; the time-stamped
            // names from the two helpers above give a fresh file.
            fos = new FileOutputStream(mixFile, true);
            for(int i=0; i<blocks.size(); i++){
                TableBlockUpload.FileBlock block = blocks.get(i);
                if(block != null){
                    result = appendFileTo(fos, block.indexPath, buff);
                }
                if(!result){
                    break;
                }
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Copies until read returns 0 or less. It returns false when the file can't be opened or
     * reports no available bytes, so an empty block aborts assembly. Data already written before a
     * mid-copy exception stays in fos.
     */
    private boolean appendFileTo(FileOutputStream fos, String from, byte[] buff) {
        boolean result = false;
        FileInputStream in = null;
        try {
            in = new FileInputStream(from);
            if (in.available() > 0) {
                int n;
                do {
                    n = in.read(buff);
                    if (n > 0) {
                        fos.write(buff, 0, n);
                    }
                } while (n > 0);
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void run() {

    }

    /**
     * mRunning is cleared before the callback, so the listener already sees the runnable as
     * stopped.
     */
    protected void notifyFileUploadDone(LocalFileData localFile, FileDataRes res, String msg) {
        mRunning = false;
        if (mListener != null) {
            mListener.onFileUploadDone(localFile, res, msg);
        }
    }

    /**
     * Branches on mProgressType. Types 0/2, 4 and 5 compute a per-item percentage for
     * createKey(mId, mActId) and an overall percentage across items. Types 1 and 3 compute a
     * single percentage keyed by mId. Each value is reported only if it beats its high-water mark
     * and stays below 100, so 100 is never sent from here.
     */
    private void reportProgress() {
        if (mProgressType == 0 || mProgressType == 2) {
            String key = createKey(mId, mActId);
            int current = 0;
            int total = 0;
            try {
                if (mActUploadedBlocks != null && mActUploadedBlocks.containsKey(key)) {
                    Integer progress = mActUploadedBlocks.get(key);
                    if (progress != null) {
                        current = progress.intValue();
                    }
                }
                if (mActTotalBlocks != null && mActTotalBlocks.containsKey(key)) {
                    Integer progress = mActTotalBlocks.get(key);
                    if (progress != null) {
                        total = progress.intValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int progress = 0;
            if (total > 0) {
                // Integer percent: 3 of 8 blocks gives 300 / 8 = 37.
                progress = current * 100 / total;
            }

            // The stored item count lets the divisor cover items that have no entry in the totals
            // map yet.
            int lineCount = ActivityDao.Instance().getLocalActivityCount(mId);
            int totalProgress = 0;
            try {
                if (mActTotalBlocks != null) {
                    // Each item's percent is divided by totalCount and summed, truncating at each
                    // step. For two items at 5/10 and 10/10 this gives 50/2 + 100/2 = 75. For
                    // three items all done it gives 33 * 3 = 99.
                    int totalCount = Math.max(getMapSize(mActTotalBlocks, mId), lineCount);
                    // Iterates a snapshot copy, so puts and removes made by other threads during
                    // the loop don't affect it.
                    HashMap<String, Integer> actTotalBlocks = new HashMap<>(mActTotalBlocks);
                    if (actTotalBlocks != null) {
                        Set<Map.Entry<String, Integer>> entrys = actTotalBlocks.entrySet();
                        Iterator<Map.Entry<String, Integer>> iterator = entrys.iterator();
                        Map.Entry<String, Integer> entry = null;
                        while (iterator.hasNext()) {
                            entry = iterator.next();
                            if (entry != null) {
                                String entryKey = null;
                                int total_num = 0;
                                int uploaded_num = 0;
                                if (entry.getKey() != null) {
                                    entryKey = entry.getKey();
                                }
                                if (entry.getValue() != null) {
                                    total_num = entry.getValue();
                                }
                                // Only entries whose key starts with mId followed by an underscore
                                // count toward this overall value.
                                if (!TextUtils.isEmpty(entryKey) && entryKey.startsWith(String.valueOf(mId) + "_")) {
                                    if (mActUploadedBlocks != null && mActUploadedBlocks.containsKey(entryKey)) {
                                        uploaded_num = mActUploadedBlocks.get(entryKey);
                                    }
                                    if(total_num > 0) {
                                        int itemProgress = uploaded_num * 100 / total_num;
                                        totalProgress += itemProgress / totalCount;
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){

            }
            if(mListener != null) {
                // The per-item and overall notifications are checked separately, so one call can
                // fire both, either, or neither.
                if (progress < 100 && progress > mLastProgressPreAct) {
                    mLastProgressPreAct = progress;
                    mListener.onNewActProgress(mLocalFile, progress, mActId);
                }
                if(totalProgress < 100 && totalProgress > mLastProgress){
                    mLastProgress = totalProgress;
                    mListener.onNewProgress(mLocalFile, totalProgress, mId);
                }
            }

        } else if(mProgressType == 1) {
            int current = 0;
            int total = 0;
            if (mEventUploadedBlocks != null && mEventUploadedBlocks.containsKey(mId)) {
                current = mEventUploadedBlocks.get(mId);
            }
            if (mEventTotalBlocks != null && mEventUploadedBlocks != null && mEventUploadedBlocks.containsKey(mId)) {
                total = mEventTotalBlocks.get(mId);
            }
            int totalProgress = 0;
            if (total > 0) {
                totalProgress = current * 100 / total;
            }
            if(mListener != null && totalProgress < 100 && totalProgress > mLastEventProgress){
                mLastEventProgress = totalProgress;
                mListener.onNewProgress(mLocalFile, totalProgress, mId);
            }
        } else if (mProgressType == 3) {
            // IM uploads likewise use one uploaded and one total count per mId.
            int current = 0;
            int total = 0;
            if (mImUploadedBlocks != null && mImUploadedBlocks.containsKey(mId)) {
                current = mImUploadedBlocks.get(mId);
            }
            if (mImTotalBlocks != null && mImTotalBlocks.containsKey(mId)) {
                total = mImTotalBlocks.get(mId);
            }
            int totalProgress = 0;
            if (total > 0) {
                totalProgress = current * 100 / total;
            }
            if(mListener != null && totalProgress < 100 && totalProgress > mLastIMProgress){
                mLastIMProgress = totalProgress;
                mListener.onNewProgress(mLocalFile, totalProgress, mId);
            }
        } else if (mProgressType == 4) {
            // Same scheme as types 0 and 2, but over the class-activity maps. totalCount uses the
            // whole map size and every non-empty key is summed, without the mId prefix filter. The
            // live map is iterated, not a copy.
            String key = createKey(mId, mActId);
            int current = 0;
            int total = 0;
            try {
                if (mLitActUploadedBlocks != null && mLitActUploadedBlocks.containsKey(key)) {
                    Integer progress = mLitActUploadedBlocks.get(key);
                    if (progress != null) {
                        current = progress.intValue();
                    }
                }
                if (mLitActTotalBlocks != null && mLitActTotalBlocks.containsKey(key)) {
                    Integer progress = mLitActTotalBlocks.get(key);
                    if (progress != null) {
                        total = progress.intValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int progress = 0;
            if (total > 0) {
                progress = current * 100 / total;
            }

            int lineCount = LitClassActivityDao.Instance().getLocalActivityCount(mId);
            int totalProgress = 0;
            try {
                if (mLitActTotalBlocks != null) {
                    int totalCount = Math.max(mLitActTotalBlocks.size(), lineCount);
                    Set<Map.Entry<String, Integer>> entrys = mLitActTotalBlocks.entrySet();
                    Iterator<Map.Entry<String, Integer>> iterator = entrys.iterator();
                    Map.Entry<String, Integer> entry = null;
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        if (entry != null) {
                            String entryKey = null;
                            int total_num = 0;
                            int uploaded_num = 0;
                            if (entry.getKey() != null) {
                                entryKey = entry.getKey();
                            }
                            if (entry.getValue() != null) {
                                total_num = entry.getValue();
                            }
                            if (!TextUtils.isEmpty(entryKey)) {
                                if (mLitActUploadedBlocks != null && mLitActUploadedBlocks.containsKey(entryKey) && mLitActUploadedBlocks.get(entryKey) != null) {
                                    uploaded_num = mLitActUploadedBlocks.get(entryKey);
                                }
                                if (total_num > 0) {
                                    // Chained integer division: 7 of 10 blocks over 2 items gives
                                    // 700 / 10 / 2 = 35.
                                    totalProgress += uploaded_num * 100 / total_num / totalCount;
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mListener != null) {
                if (progress < 100 && progress > mLastProgressPreLitAct) {
                    mLastProgressPreLitAct = progress;
                    mListener.onNewActProgress(mLocalFile, progress, mActId);
                }
                if (totalProgress < 100 && totalProgress > mLastLitActProgress) {
                    mLastLitActProgress = totalProgress;
                    mListener.onNewProgress(mLocalFile, totalProgress, mId);
                }
            }

        } else if (mProgressType == 5) {
            // Same scheme as type 4, over the homework maps, with the item count taken from the
            // homework submit data.
            String key = createKey(mId, mActId);
            int current = 0;
            int total = 0;
            try {
                if (mLitWorkUploadedBlocks != null && mLitWorkUploadedBlocks.containsKey(key)) {
                    Integer progress = mLitWorkUploadedBlocks.get(key);
                    if (progress != null) {
                        current = progress.intValue();
                    }
                }
                if (mLitWorkTotalBlocks != null && mLitWorkTotalBlocks.containsKey(key)) {
                    Integer progress = mLitWorkTotalBlocks.get(key);
                    if (progress != null) {
                        total = progress.intValue();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int progress = 0;
            if (total > 0) {
                progress = current * 100 / total;
            }

            int lineCount = HomeWorkSubmitDataDao.Instance().getLocalHomeWorkCount(mId);
            int totalProgress = 0;
            try {
                if (mLitWorkTotalBlocks != null) {
                    int totalCount = Math.max(mLitWorkTotalBlocks.size(), lineCount);
                    Set<Map.Entry<String, Integer>> entrys = mLitWorkTotalBlocks.entrySet();
                    Iterator<Map.Entry<String, Integer>> iterator = entrys.iterator();
                    Map.Entry<String, Integer> entry = null;
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        if (entry != null) {
                            String entryKey = null;
                            int total_num = 0;
                            int uploaded_num = 0;
                            if (entry.getKey() != null) {
                                entryKey = entry.getKey();
                            }
                            if (entry.getValue() != null) {
                                total_num = entry.getValue();
                            }
                            if (!TextUtils.isEmpty(entryKey)) {
                                if (mLitWorkUploadedBlocks != null && mLitWorkUploadedBlocks.containsKey(entryKey) && mLitWorkUploadedBlocks.get(entryKey) != null) {
                                    uploaded_num = mLitWorkUploadedBlocks.get(entryKey);
                                }
                                if (total_num > 0) {
                                    totalProgress += uploaded_num * 100 / total_num / totalCount;
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mListener != null) {
                if (progress < 100 && progress > mLastProgressPreLitWork) {
                    mLastProgressPreLitWork = progress;
                    mListener.onNewActProgress(mLocalFile, progress, mActId);
                }
                if (totalProgress < 100 && totalProgress > mLastLitWorkProgress) {
                    mLastLitWorkProgress = totalProgress;
                    mListener.onNewProgress(mLocalFile, totalProgress, mId);
                }
            }

        }
    }

    /**
     * Adds one to the uploaded-block counter for the current item in the map chosen by
     * mProgressType, creating that map when it is null. A missing key starts the count at 1. The
     * read, remove and put are separate steps.
     */
    protected void updateUploadedBlock() {
        if (mProgressType == 2 || mProgressType == 0) {
            int count = 0;
            String key = createKey(mId, mActId);
            if (mActUploadedBlocks == null) {
                mActUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mActUploadedBlocks.containsKey(key)) {
                if(mActUploadedBlocks.get(key) != null) {
                    count = mActUploadedBlocks.get(key);
                }
                mActUploadedBlocks.remove(key);
            }
            count = count + 1;
            BTLog.d("cd", "updateUploadedBlock: key===" + key + ", num ===" + count);
            mActUploadedBlocks.put(key, count);

        } else if (mProgressType == 1) {
            int count = 0;
            if (mEventUploadedBlocks == null) {
                mEventUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mEventUploadedBlocks.containsKey(mId)) {
                Integer progress = mEventUploadedBlocks.get(mId);
                if (progress != null) {
                    count = progress.intValue();
                }
                mEventUploadedBlocks.remove(mId);
            }
            count = count + 1;
            mEventUploadedBlocks.put(mId, count);
        } else if (mProgressType == 3) {
            int count = 0;
            if (mImUploadedBlocks == null) {
                mImUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mImUploadedBlocks.containsKey(mId)) {
                Integer progress = mImUploadedBlocks.get(mId);
                if (progress != null) {
                    count = progress.intValue();
                }
                mImUploadedBlocks.remove(mId);
            }
            count = count + 1;
            mImUploadedBlocks.put(mId, count);
        } else if (mProgressType == 4) {
            int count = 0;
            String key = createKey(mId, mActId);
            if (mLitActUploadedBlocks == null) {
                mLitActUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mLitActUploadedBlocks.containsKey(key)) {
                // Types 4 and 5 unbox the stored value directly, without the null check used
                // above.
                count = mLitActUploadedBlocks.get(key).intValue();
                mLitActUploadedBlocks.remove(key);
            }
            count = count + 1;
            mLitActUploadedBlocks.put(key, count);
        } else if (mProgressType == 5) {
            int count = 0;
            String key = createKey(mId, mActId);
            if (mLitWorkUploadedBlocks == null) {
                mLitWorkUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mLitWorkUploadedBlocks.containsKey(key)) {
                count = mLitWorkUploadedBlocks.get(key).intValue();
                mLitWorkUploadedBlocks.remove(key);
            }
            count = count + 1;
            mLitWorkUploadedBlocks.put(key, count);
        }
    }

    /**
     * Removes the current item's uploaded counter, so the next updateUploadedBlock starts again at
     * 1; the totals maps are left alone.
     */
    protected void resetUploadedBlock() {
        if (mProgressType == 2 || mProgressType == 0) {
            String key = createKey(mId, mActId);
            if (mActUploadedBlocks == null) {
                mActUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mActUploadedBlocks.containsKey(key)) {
                mActUploadedBlocks.remove(key);
            }
        } else if(mProgressType == 1){
            if (mEventUploadedBlocks == null) {
                mEventUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mEventUploadedBlocks.containsKey(mId)) {
                mEventUploadedBlocks.remove(mId);
            }
        } else if(mProgressType == 3){
            if (mImUploadedBlocks == null) {
                mImUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mImUploadedBlocks.containsKey(mId)) {
                mImUploadedBlocks.remove(mId);
            }
        } else if (mProgressType == 4) {
            String key = createKey(mId, mActId);
            if (mLitActUploadedBlocks == null) {
                mLitActUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mLitActUploadedBlocks.containsKey(key)) {
                mLitActUploadedBlocks.remove(key);
            }
        } else if (mProgressType == 5) {
            String key = createKey(mId, mActId);
            if (mLitWorkUploadedBlocks == null) {
                mLitWorkUploadedBlocks = new ConcurrentHashMap<>();
            }
            if (mLitWorkUploadedBlocks.containsKey(key)) {
                mLitWorkUploadedBlocks.remove(key);
            }
        }
    }

    /**
     * Zeros every high-water mark. Without this, after resetUploadedBlock the recomputed lower
     * percentages would not be reported until they passed the old marks.
     */
    protected void resetLastProgressState() {
        mLastEventProgress = 0;
        mLastProgress = 0;
        mLastProgressPreAct = 0;
        mLastIMProgress = 0;
        mLastLitActProgress = 0;
        mLastProgressPreLitAct = 0;
        mLastLitWorkProgress = 0;
        mLastProgressPreLitWork = 0;
    }
}
