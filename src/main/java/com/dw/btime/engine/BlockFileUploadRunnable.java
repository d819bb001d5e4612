/*
 * Splits a local file into 128 KB block files, uploads them one at a time, and finishes the upload
 * through the base class's start and end calls. run first decides whether block rows saved in
 * TableBlockUpload for the same source path can be resumed on the current host. If not,
 * createFileBlocks gets a file id and secret from start(), cuts the file into numbered .tmp files
 * and stores one row per block. Each pending block is sent with up to three attempts, and its
 * state is written back to the table so a later run skips finished blocks. Progress maps inherited
 * from the base class receive total and uploaded block counts, and once every block is uploaded
 * end() is called, sometimes after the blocks are rejoined locally, before temp files and rows are
 * removed and the listener is notified.
 */
package com.dw.btime.engine;

import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.TableBlockUpload;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.util.BBActivityUploadLog;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads one LocalFileData. Host, secret, file id, progress maps and the running flag are fields
 * of BlockFileUploadBaseRunnable, and run sets mHost, mSecret and mFileId before any block upload
 * reads them.
 */
public class BlockFileUploadRunnable extends BlockFileUploadBaseRunnable {
    private static final String TAG = "BlockFileUploadRunnable";
    public BlockFileUploadRunnable(LocalFileData info, long id, FileUploadListener cbListener, long actId, long fileLength, int progressType){
        super(info, id, cbListener, actId, fileLength, progressType);
    }

    // copies length bytes of src starting at offset into dest
    private boolean createBlockFile(File src, File dest, long blockSize, long offset, int length) {
        // Both streams are declared outside the try so the catch block can close whichever one was
        // opened before the failure.
        RandomAccessFile raf = null;
        FileOutputStream fos = null;
        try {
            raf = new RandomAccessFile(src, "r");
            fos = new FileOutputStream(dest);
            // Reading starts at offset, and only length bounds how many bytes are copied, moving
            // 1024 bytes at a time.
            raf.seek(offset);
            byte[] buffer = new byte[1024];
            int total = 0;
            while (total < length) {
                int read = raf.read(buffer);
                if (read <= 0) {
                    break;
                }
                // A chunk that would pass length is cut to length - total, so a 131072-byte block
                // ends exactly after 128 chunks. If the source ends first, the loop stops early
                // and the method still returns true with a shorter block file.
                if (total + read < length) {
                    fos.write(buffer, 0, read);
                    total += read;
                } else {
                    fos.write(buffer, 0, length - total);
                    total = length;
                }
            }
            // On success both streams are closed here before returning true. The catch path logs
            // the destination path with the error, closes the streams itself and falls through to
            // return false.
            fos.close();
            raf.close();
            return true;
        } catch (Exception e) {
            BBActivityUploadLog.append(mId, mActId, mLocalFile, LogUtils.makeFileUploadLogTag("run createBlockFile", dest.getAbsolutePath(), -1, -1L, -1, e.getMessage() + ":" + LogUtils.getErrorMsg(e.getStackTrace()), 0L));
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Builds the block list for path after registering the upload with start(). Returns null when
     * start fails, when the response lacks a secret or file id, when the file is empty, or when a
     * block file cannot be written. Throws FileNotFoundException if path is not a regular file.
     * srcPath is only copied into each block as its table key.
     */
    private ArrayList<TableBlockUpload.FileBlock> createFileBlocks(String path, String srcPath) throws FileNotFoundException {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            BBActivityUploadLog.append(mId, mActId, "createBlocks ==> file not exist");
            throw new FileNotFoundException(path);
        }
        // start() must succeed first because the file id it returns names the temp folder and is
        // stored in every block.
        FileDataRes res = start();
        if (res == null) {
            BBActivityUploadLog.append(mId, mActId, "createBlocks ==> start res = null");
            return null;
        }
        FileData fileData = res.getFileData();
        if (fileData == null || fileData.getSecret() == null || fileData.getFid() == null) {
            BBActivityUploadLog.append(mId, mActId, "createBlocks ==> FileData info not collect");
            return null;
        }
        mSecret = fileData.getSecret();
        mFileId = fileData.getFid();
        long fileLen = file.length();
        // 128 KB blocks; a remainder above 1000 bytes gets a block of its own
        long blockNum = fileLen / 131072L;
        long last = fileLen % 131072L;
        // Example: 262500 bytes gives 2 full blocks with a remainder of 356, which is not over
        // 1000, so blockNum stays 2 and the last block grows to 131428 bytes. A 500-byte file has
        // no full block, so the second condition makes it 1 block.
        if (last != 0 && (last > 1000L || (blockNum <= 0 && last > 0))) {
            blockNum++;
        }
        // Only an empty file reaches here, since any non-zero length yields at least one block;
        // end is called with zero blocks before returning null.
        if (blockNum <= 0) {
            end(false, 0, BTFileUtils.getFileType(path), null);
            BBActivityUploadLog.append(mId, mActId, "createBlocks ==> blockNum <= 0");
            return null;
        }
        // Block files go into a folder derived from the file id and are named 0.tmp, 1.tmp and so
        // on by index.
        String tempPath = getTempPath(mFileId);
        new File(tempPath).mkdirs();
        ArrayList<TableBlockUpload.FileBlock> blocks = new ArrayList<>((int) blockNum);
        for (int i = 0; i < blockNum; i++) {
            File blockFile = new File(tempPath, Integer.toString(i) + ".tmp");
            long blockSize;
            // The last block takes everything after the preceding full blocks, so a small
            // remainder that did not earn its own block is sent with it.
            if (i == blockNum - 1) {
                blockSize = fileLen - (blockNum - 1) * 131072L;
            } else {
                blockSize = 131072L;
            }
            // The offset is multiplied by a long literal, so it stays a long for large indexes.
            // The int cast of blockSize stays in range because a block is at most 131072 plus 1000
            // bytes.
            if (!createBlockFile(file, blockFile, blockSize, 131072L * i, (int) blockSize)) {
                // After a failed copy the partial temp folder is removed and end is called with
                // true and the planned block count; nothing is returned, so nothing is inserted
                // into the table.
                BTFileUtils.deleteFolder(new File(tempPath));
                end(true, (int) blockNum, BTFileUtils.getFileType(path), null);
                BBActivityUploadLog.append(mId, mActId, "createBlocks ==> createBlockFile failed i=" + i + ", blockSize = " + blockSize);
                return null;
            }
            TableBlockUpload.FileBlock block = new TableBlockUpload.FileBlock();
            block.srcPath = srcPath;
            block.secret = mSecret;
            block.fileId = mFileId;
            block.index = i;
            block.indexPath = blockFile.getAbsolutePath();
            // New blocks start pending (state 0), with their on-disk length as size and the host
            // chosen in run.
            block.state = 0;
            block.size = blockFile.length();
            block.last = 0;
            block.host = mHost;
            blocks.add(block);
        }
        return blocks;
    }

    /**
     * Runs the whole upload on the calling thread, and every return path clears mRunning. From the
     * host lookup on, failures other than cancellation report through notifyFileUploadDone with a
     * null result.
     */
    @Override
    public void run() {
        if (mLocalFile == null) {
            mRunning = false;
            return;
        }
        farm = mLocalFile.getFarm();
        if(isCanceled()) {
            BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run : isCanceled");
            mRunning = false;
            return;
        }
        // Priority 10 is Android's background thread priority, which keeps this long I/O work
        // below foreground threads.
        android.os.Process.setThreadPriority(10);
        mCurVideoBlockIndex = 0;
        // Both values come from the upload temp path; srcPath is the key for block rows in
        // TableBlockUpload.
        String path = mLocalFile.getUploadTempPath();
        String srcPath = mLocalFile.getUploadTempPath();
        TableBlockUpload tb = TableBlockUpload.Instance();
        BlockUploadDBAdapter adapter = BlockUploadDBAdapter.Instance();
        // These are rows saved by an earlier run for this source path; a non-empty list means the
        // upload may be resumed.
        ArrayList<TableBlockUpload.FileBlock> blocks = tb.getFileBlocks(adapter, srcPath);
        boolean theSameHost = true;
        // With region files, getServerHost sets mHost and its result decides whether saved blocks
        // may be reused. An empty host aborts because nothing can be sent.
        if (canUseRegionFile()) {
            theSameHost = getServerHost();
            if (TextUtils.isEmpty(mHost)) {
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return;
            }
        } else {
            // Without region support the default host is used and saved blocks are always treated
            // as reusable.
            mHost = TableBlockUpload.DefaultHost.getDetaultHost();
            theSameHost = true;
        }
        if (mLocalFile != null) {
            mLocalFile.setServerHost(mHost);
        }
        BTLog.d("qbb6", "run: start===>canUseRegionFile=" + canUseRegionFile());
        // Saved blocks are discarded through deleteTempFile when the host changed. Because
        // theSameHost is false, the next branch then rebuilds the blocks from scratch.
        if (!theSameHost && blocks.size() > 0) {
            deleteTempFile(mLocalFile);
            BTLog.d("qbb6", "run: theSameHost = " + theSameHost + " and deleteTempFile");
        }
        // On resume, blocks that failed before (state 2) are set back to pending so they are
        // retried. Host, secret and file id are restored from the saved rows, and the last row's
        // values remain.
        if (theSameHost && blocks.size() > 0) {
            int size = blocks.size();
            for (int j = 0; j < size; j++) {
                TableBlockUpload.FileBlock block = blocks.get(j);
                if (block.state == 2) {
                    block.state = 0;
                }
                mHost = block.host;
                mSecret = block.secret;
                mFileId = block.fileId;
            }
        } else {
            // needEnd becomes true only when createFileBlocks returned without throwing. So the -1
            // analytics error below is logged only in that case, while a missing file is logged as
            // -404.
            boolean needEnd = false;
            try {
                blocks = createFileBlocks(path, srcPath);
                needEnd = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AliAnalytics.logFileUploadError(mLocalFile.getSrcFilePath(), mFileId, mLocalFile.getServerHost(), -404, "Split");
                blocks = null;
            }

            if (blocks == null) {
                if (mLocalFile != null && mLocalFile.isActivity() && mFileId > 0 && needEnd) {
                    AliAnalytics.logFileUploadError(mLocalFile.getSrcFilePath(), mFileId, mLocalFile.getServerHost(), -1, "Split");
                }
                BBActivityUploadLog.append(mId, mActId, mLocalFile, LogUtils.makeFileUploadLogTag("run : createBlocks", path, -1, mFileId, -1, "createBlocks failed", 0));
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return;
            } else {
                // Fresh blocks are stored before any upload so a later run can resume from them.
                tb.insert(adapter, blocks);
            }
        }
        int size = blocks.size();
        // Cancellation is checked once blocks exist, so cancelUpload can be given the block count
        // and source path.
        if(isCanceled()) {
            mRunning = false;
            cancelUpload(size, srcPath);
            BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run : isCanceled");
            return;
        }
        int mediaType = BTFileUtils.getMediaType(mLocalFile.getSrcFilePath());
        // For media type 3 the counts come from this file alone. The total is the block count and
        // the uploaded count is read from the table for srcPath, each replacing any earlier entry.
        // The key is createKey(mId, mActId) for progress types 0, 2, 4 and 5, and mId alone for
        // types 1 and 3.
        if (mediaType == 3) {
            if (mProgressType == 0 ||
                    mProgressType == 2) {
                String key = createKey(mId, mActId);
                if (mActTotalBlocks == null)
                    mActTotalBlocks = new ConcurrentHashMap<String, Integer>();
                mActTotalBlocks.remove(key);
                mActTotalBlocks.put(key, size);
                if (mActUploadedBlocks == null)
                    mActUploadedBlocks = new ConcurrentHashMap<String, Integer>();
                mActUploadedBlocks.remove(key);
                mActUploadedBlocks.put(key, tb.getuploadedBlocks(adapter, srcPath));
            } else if (mProgressType == 1) {
                if (mEventTotalBlocks == null)
                    mEventTotalBlocks = new ConcurrentHashMap<Long, Integer>();
                mEventTotalBlocks.remove(mId);
                mEventTotalBlocks.put(mId, size);
                if (mEventUploadedBlocks == null)
                    mEventUploadedBlocks = new ConcurrentHashMap<Long, Integer>();
                mEventUploadedBlocks.remove(mId);
                mEventUploadedBlocks.put(mId, tb.getuploadedBlocks(adapter, srcPath));
            }else if(mProgressType == 3){
                if (mImTotalBlocks == null)
                    mImTotalBlocks = new ConcurrentHashMap<Long, Integer>();
                mImTotalBlocks.remove(mId);
                mImTotalBlocks.put(mId, size);
                if (mImUploadedBlocks == null)
                    mImUploadedBlocks = new ConcurrentHashMap<Long, Integer>();
                mImUploadedBlocks.remove(mId);
                mImUploadedBlocks.put(mId, tb.getuploadedBlocks(adapter, srcPath));
            } else if (mProgressType == 4) {
                String key = createKey(mId, mActId);
                if (mLitActTotalBlocks == null)
                    mLitActTotalBlocks = new ConcurrentHashMap<String, Integer>();
                mLitActTotalBlocks.remove(key);
                mLitActTotalBlocks.put(key, size);
                if (mLitActUploadedBlocks == null)
                    mLitActUploadedBlocks = new ConcurrentHashMap<String, Integer>();
                mLitActUploadedBlocks.remove(key);
                mLitActUploadedBlocks.put(key, tb.getuploadedBlocks(adapter, srcPath));
            } else if (mProgressType == 5) {
                String key = createKey(mId, mActId);
                if (mLitWorkTotalBlocks == null)
                    mLitWorkTotalBlocks = new ConcurrentHashMap<String, Integer>();
                mLitWorkTotalBlocks.remove(key);
                mLitWorkTotalBlocks.put(key, size);
                if (mLitWorkUploadedBlocks == null)
                    mLitWorkUploadedBlocks = new ConcurrentHashMap<String, Integer>();
                mLitWorkUploadedBlocks.remove(key);
                mLitWorkUploadedBlocks.put(key, tb.getuploadedBlocks(adapter, srcPath));
            }
        } else {
            // For other media the total is counted across the owner's local items, and only when
            // no total is stored yet for that owner.
            calculateTotalBlocks();
        }
        TableBlockUpload.FileBlock block = null;
        // Blocks are sent in list order. Any already in state 1 are skipped, which is how a
        // resumed run continues.
        for (int i = 0; i < size; i++) {
            block = blocks.get(i);
            int result = -1;
            // state: 0 = pending, 1 = uploaded, 2 = failed
            if (block.state == 0) {
                boolean fileNotExist = false;
                // Up to three attempts per block, with a one-second sleep after each failed
                // attempt, including the last. Result 0 ends the loop and 6013 is always retried.
                // Other results of 1000 or more stop retrying at once, except 6008; lower results
                // and 6008 are retried only while the block file still exists.
                for (int k = 0; k < 3; k++) {
                    result = uploadBlock(block.index, block.indexPath, k);
                    BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run : result = " + result + ", info = " + LogUtils.makeFileUploadLogTag("uploadBlock", block.indexPath, block.index, mFileId, -1, "blockinfo", 0));
                    // With region files in use, result 6022, or outside the HD1 area any non-zero
                    // result below 1000, switches the host and ends the upload at once instead of
                    // retrying.
                    if (canUseRegionFile() && (!isHD1Area() && (result != 0 && result < 1000) || result == 6022)) {// change region and set host
                        changeHost();
                        notifyFileUploadDone(mLocalFile, null, null);
                        mRunning = false;
                        BBActivityUploadLog.append(mId, mActId, mLocalFile, "region file not in hd1 and result = " + result);
                        return;
                    }
                    if (result == 0) {
                        break;
                    } else if (result != 6013) {
                        if (result >= 1000 && result != 6008) {
                            break;
                        }
                        File file = new File(block.indexPath);
                        if(!file.exists()) {
                            fileNotExist = true;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A vanished block file cannot be re-sent, so the temp folder and all rows for
                // this source are removed and the next run starts over.
                if (fileNotExist) {
                    BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run : fileNotExist ");
                    BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                    tb.delete(adapter, srcPath);
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return;
                }
                // Each outcome is written to the table right away. Success also advances the
                // shared uploaded count; failure marks the block 2 and stops, and the next run
                // resets it to pending.
                if (result == 0) {
                    block.state = 1;
                    tb.updateBlockState(adapter, mFileId, block.index, block.state);
                    updateUploadedBlock();
                } else {
                    block.state = 2;
                    tb.updateBlockState(adapter, mFileId, block.index, block.state);
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return;
                }
            }
            // Cancellation is checked after each block, so a block already being sent completes
            // before the upload stops.
            if(isCanceled()) {
                mRunning = false;
                cancelUpload(size, srcPath);
                return;
            }
        }
        // The upload completes only if every block is in state 1; otherwise the method just clears
        // mRunning without notifying.
        boolean finish = true;
        for (int i = 0; i < size; i++) {
            block = blocks.get(i);
            if (block.state != 1) {
                finish = false;
            }
        }
        if (finish) {
            BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run : upload block success");
            // For split video the blocks are joined into the assembly output and the MD5 of that
            // file is kept in md5String; end is then called with the video extension. Temp blocks
            // and rows are removed right after joining, since the output no longer needs them.
            if (needVideoSplitter(mLocalFile)) {//assembly file
                String outputPath = getAssemblyOutputFile(mFileId);
                boolean assemblyres = assemblyFileFromBlocks(blocks, outputPath);
                BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                tb.delete(adapter, srcPath);
                BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run : needVideoSplitter ===> assemblyres = " + assemblyres + ", mFileId = " + mFileId);
                if (assemblyres) {
                    md5String = MD5Digest.getFileMD5(outputPath);
                    FileDataRes footFile = end(false, size, TransBlockFileUploadRunnable.videoExtension, null);
                    BBActivityUploadLog.append(mId, mActId, mLocalFile, footFile + ", mFileId = " + mFileId);
                    notifyFileUploadDone(mLocalFile, footFile, outputPath);
                } else {
                    // Even when joining fails, the listener receives the output path, with a null
                    // result.
                    notifyFileUploadDone(mLocalFile, null, outputPath);
                }
            } else {
                FileDataRes footFile = end(false, size, BTFileUtils.getFileType(path), null);
                BBActivityUploadLog.append(mId, mActId, mLocalFile, footFile + ", mFileId = " + mFileId);
                // Result code 6013 from end leads to joining the blocks into an image output and
                // calling end again with that file's MD5. This must happen before the temp folder
                // below is deleted, since joining reads the block files.
                if (footFile != null && footFile.getRc() == 6013) {//merge block
                    String outputPath = getImageAssemblyOutput(mFileId);
                    boolean assemblyres = assemblyFileFromBlocks(blocks, outputPath);
                    String footString = null;
                    BBActivityUploadLog.append(mId, mActId, mLocalFile, "block run :  ===> assemblyres = " + assemblyres + ", mFileId = " + mFileId);
                    if (assemblyres) {
                        footString = MD5Digest.getFileMD5(outputPath);
                        footFile = end(false, size, BTFileUtils.getFileType(path), footString);
                    }
                }
                // Cleanup runs whether or not end succeeded, and the listener gets whatever the
                // last end call returned.
                BTFileUtils.deleteFolder(new File(getTempPath(mFileId)));
                tb.delete(adapter, srcPath);
                notifyFileUploadDone(mLocalFile, footFile, null);
            }
        }
        mRunning = false;
    }

    /**
     * Stores a total block count for the current progress type only when that owner has no entry
     * yet. It sums block counts over the owner's local items of type 0, or for an IM message over
     * its single file. Each counted item adds at least one block, so an empty file still counts.
     */
    private void calculateTotalBlocks(){
        if (mProgressType == 0 || mProgressType == 2) {
            String key = createKey(mId, mActId);
            int blockNum = 0;
            // Items count only if marked local, of type 0 and carrying data, and each one uses its
            // own source file length. Example: local files of 300000 and 100 bytes add 3 and 1,
            // storing 4.
            if (mActTotalBlocks == null || !mActTotalBlocks.containsKey(key)) {
                com.dw.btime.dto.activity.Activity activity = BTEngine.singleton().getActivityMgr()
                        .findActivity(mId, mActId);
                if (activity != null) {
                    Gson gson = GsonUtil.createGson();
                    List<com.dw.btime.dto.activity.ActivityItem> items = activity.getItemList();
                    if (items != null) {
                        int itemsSize = items.size();
                        for (int i = 0; i < itemsSize; i++) {
                            com.dw.btime.dto.activity.ActivityItem info = items.get(i);
                            if (info == null)
                                continue;
                            if(info.getLocal() == null || info.getLocal() <= 0)
                                continue;
                            if (info.getType() != null && info.getType() == 0 &&
                                    !TextUtils.isEmpty(info.getData())) {
                                LocalFileData localFileData = null;
                                try {
                                    // Item data is parsed as JSON into LocalFileData; an item that
                                    // cannot be parsed or has no source path adds nothing.
                                    localFileData = gson.fromJson(info.getData(),
                                            LocalFileData.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    localFileData = null;
                                }
                                if (localFileData != null &&
                                        !TextUtils.isEmpty(localFileData.getSrcFilePath())) {
                                    File src = new File(localFileData.getSrcFilePath());
                                    long fileLen = src.length();
                                    long filesizeTmp = fileLen / 131072L;
                                    long last = fileLen % 131072L;
                                    if (last != 0
                                            && (last > 1000L
                                            || (filesizeTmp <= 0 && last > 0))) {
                                        filesizeTmp++;
                                    }
                                    blockNum = (int) (blockNum + Math.max(1L, filesizeTmp));
                                }
                            }
                        }
                    }
                }

                // If the activity is not found, the stored total is 0.
                BTLog.d("cd", "calculateImageTotalBlockNum: key===" + key + ", uploadedBlockNum ===" + blockNum);
                if (mActTotalBlocks == null)
                    mActTotalBlocks = new ConcurrentHashMap<String, Integer>();
                mActTotalBlocks.put(key, blockNum);
            } else {
                int uploadedBlocks = mActTotalBlocks.get(key) != null ? mActTotalBlocks.get(key) : 0;
            }
        } else if (mProgressType == 1) {
            int blockNum = 0;
            // Event posts count every local type-0 item with mFilelength, this runnable's file
            // length. Three such items with a length of 150000 bytes would store 3 × 2 = 6.
            if (mEventTotalBlocks == null || !mEventTotalBlocks.containsKey(mId)) {
                EventPost post = BTEngine.singleton().getEventMgr()
                        .getEventPost(mId);
                if (post != null) {
                    List<EventPostItem> list = post.getItemList();
                    if (list != null) {
                        int listSize = list.size();
                        for (int i = 0; i < listSize; i++) {
                            EventPostItem info = list.get(i);
                            if (info == null)
                                continue;
                            if (info.getLocal() == null
                                    || info.getLocal() <= 0)
                                continue;
                            if (info.getType() != null
                                    && info.getType() == 0) {
                                long fileSize = mFilelength;
                                long filesizeTmp = fileSize / 131072L;
                                long last = fileSize % 131072L;
                                if (last != 0
                                        && (last > 1000L
                                        || (filesizeTmp <= 0 && last > 0))) {
                                    filesizeTmp++;
                                }
                                blockNum = (int) (blockNum + Math.max(1L, filesizeTmp));
                            }
                        }
                    }
                }
                if (mEventTotalBlocks == null)
                    mEventTotalBlocks = new ConcurrentHashMap<Long, Integer>();
                mEventTotalBlocks.put(mId, blockNum);
            } else {
                int uploadedBlocks = mEventTotalBlocks.get(mId);
            }
        }else if(mProgressType == 3){
            int blockNum = 0;
            // The total is the block count of the one file parsed from the message content. A
            // missing message or unparsable content stores 0.
            if (mImTotalBlocks == null || !mImTotalBlocks.containsKey(mId)) {
                IMBaseMsgV1 msg = BTEngine.singleton().getImMgr().getMsgById(mId);
                if(msg != null && !TextUtils.isEmpty(msg.getContent())){
                    LocalFileData data = FileDataUtils.createLocalFileData(msg.getContent());
                    if(data != null){
                        File src = new File(data.getSrcFilePath());
                        // Same remainder rule as createFileBlocks, with a minimum of 1, so
                        // 200000 bytes counts as 2 here as well.
                        long fileLen = src.length();
                        long filesizeTmp = fileLen / 131072L;
                        long last = fileLen % 131072L;
                        if (last != 0
                                && (last > 1000L
                                || (filesizeTmp <= 0 && last > 0))) {
                            filesizeTmp++;
                        }
                        blockNum = (int) (blockNum + Math.max(1L, filesizeTmp));
                    }
                }
                if (mImTotalBlocks == null)
                    mImTotalBlocks = new ConcurrentHashMap<Long, Integer>();
                mImTotalBlocks.put(mId, blockNum);
            } else {
                int uploadedBlocks = mImTotalBlocks.get(mId);
            }
        } else if (mProgressType == 4) {
            String key = createKey(mId, mActId);
            int blockNum = 0;
            // Class activities use the same per-item rule as event posts, with mFilelength for
            // each local type-0 item, keyed by createKey(mId, mActId).
            if (mLitActTotalBlocks == null || !mLitActTotalBlocks.containsKey(key)) {
                Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mId, mActId);
                if (activity != null) {
                    List<ActivityItem> itemList = activity.getItemList();
                    if (itemList != null) {
                        int size = itemList.size();
                        for (int i = 0; i < size; i++) {
                            ActivityItem info = itemList.get(i);
                            if (info == null)
                                continue;
                            if (info.getLocal() == null || info.getLocal() <= 0)
                                continue;
                            if (info.getType() != null && info.getType() == 0) {
                                long fileSize = mFilelength;
                                long filesizeTmp = fileSize / 131072L;
                                long last = fileSize % 131072L;
                                if (last != 0
                                        && (last > 1000L
                                        || (filesizeTmp <= 0 && last > 0))) {
                                    filesizeTmp++;
                                }
                                blockNum = (int) (blockNum + Math.max(1L, filesizeTmp));
                            }
                        }
                    }
                }

                if (mLitActTotalBlocks == null)
                    mLitActTotalBlocks = new ConcurrentHashMap<String, Integer>();
                mLitActTotalBlocks.put(key, blockNum);
            } else {
                int uploadedBlocks = mLitActTotalBlocks.get(key);
            }
        } else if (mProgressType == 5) {
            String key = createKey(mId, mActId);
            int blockNum = 0;
            if (mLitWorkTotalBlocks == null || !mLitWorkTotalBlocks.containsKey(key)) {
                // Homework submissions are looked up by mActId alone and counted like class
                // activities. The total is stored under createKey(mId, mActId).
                HomeWorkSubmitData data = BTEngine.singleton().getLitClassMgr().getHomeWorkInUploader(mActId);
                if (data != null) {
                    List<HomeWorkSubmitDataItem> itemList = data.getItemList();
                    if (itemList != null) {
                        int size = itemList.size();
                        for (int i = 0; i < size; i++) {
                            HomeWorkSubmitDataItem item = itemList.get(i);
                            if (item == null)
                                continue;
                            if (item.getLocal() == null || item.getLocal() <= 0)
                                continue;
                            if (item.getType() != null && item.getType() == 0) {
                                long fileSize = mFilelength;
                                long filesizeTmp = fileSize / 131072L;
                                long last = fileSize % 131072L;
                                if (last != 0
                                        && (last > 1000L
                                        || (filesizeTmp <= 0 && last > 0))) {
                                    filesizeTmp++;
                                }
                                blockNum = (int) (blockNum + Math.max(1L, filesizeTmp));
                            }
                        }
                    }
                }
                if (mLitWorkTotalBlocks == null)
                    mLitWorkTotalBlocks = new ConcurrentHashMap<String, Integer>();
                mLitWorkTotalBlocks.put(key, blockNum);
            } else {
                int uploadedBlocks = mLitWorkTotalBlocks.get(key);
            }
        }
    }
}
