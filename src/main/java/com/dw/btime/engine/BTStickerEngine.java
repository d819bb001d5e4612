/*
 * Manages stickers for photo editing. PasterInfo rows from StickerDao are turned into StickerData
 * whose locations are normalized rects, and the results are cached by sid. Sticker image files are
 * downloaded on a two-thread pool, and each finished download is reported through the broadcast
 * manager. generatePhotos burns stickers onto photos: it runs composePhoto for each
 * StickerPhotoData on a background executor. composePhoto first fetches a sized copy of the source
 * when the local file is missing, then draws each sticker scaled by the image's shorter side.
 * Download tasks remove their own pending entry when they end, so the same pid can be queued again
 * later.
 */
package com.dw.btime.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.dw.btime.core.utils.BitmapUtils;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.event.PasterInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.dao.StickerDao;
import com.dw.btime.media.largeview.sticker.StickerData;
import com.dw.btime.media.largeview.sticker.StickerPhotoData;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder for sticker state. It keeps a cache of StickerData keyed by sid, pending
 * download tasks keyed by pid, and the sticker photo list currently being edited. Only the
 * pending tasks are guarded, by this instance's monitor.
 */
public class BTStickerEngine {
    private static BTStickerEngine sInstance;
    /**
     * Sticker files are stored here. If mkdirs throws, initDownloadExecutor swaps in the app files
     * dir, and getLocalFilePath reads whichever directory is current at call time.
     */
    private static File stickerDir = new File(Config.getCommunityCachePath(), "Stickers");

    /**
     * Public editing state read and written by callers; deleteAll resets outId and type to -1,
     * hasDelete and autoAddSticker to false (autoAddSticker starts true) and minIndex to
     * Integer.MAX_VALUE.
     */
    public long outId = -1;
    public int type = -1;
    public boolean hasDelete = false;
    public boolean autoAddSticker = true;
    public int minIndex;//贴图的最小下标
    /**
     * Holds the caller's list by reference; getTempStickerPhotoDataList hands out copies, while
     * deleteStickerPhotoDataFromCache and deleteAll change this list itself.
     */
    private ArrayList<StickerPhotoData> tempStickerPhotoDataList = null;
    /**
     * Created lazily by initDownloadExecutor; deleteAll shuts it down and nulls it so the next
     * download call builds a fresh pool.
     */
    private ThreadPoolExecutor downloadExecutor;
    /**
     * An entry per pid means a download is queued or running; the download methods use it to avoid
     * queueing the same pid twice.
     */
    private LongSparseArray<StickerDownloadTask> downloadTasks = new LongSparseArray<>();
    /**
     * Keyed by sid; holds the instances handed out by getOriginalStickerData and copied by
     * getStickerData.
     */
    private LongSparseArray<StickerData> stickerDataCache = new LongSparseArray<>();

    /**
     * The second null check inside the lock ensures only one thread constructs the instance when
     * several pass the first check together.
     */
    public static BTStickerEngine getInstance() {
        if (sInstance == null) {
            synchronized (BTStickerEngine.class) {
                if (sInstance == null) {
                    sInstance = new BTStickerEngine();
                }
            }
        }
        return sInstance;
    }

    private BTStickerEngine() {
    }

    /**
     * The new ArrayList lets callers add or remove entries without touching the saved list, though
     * the StickerPhotoData elements are shared; returns null when nothing was saved or saved as
     * null.
     */
    @Nullable
    public ArrayList<StickerPhotoData> getTempStickerPhotoDataList() {
        if (tempStickerPhotoDataList != null) {
            return new ArrayList<>(tempStickerPhotoDataList);
        }
        return null;
    }

    /**
     * Removes only the first element whose getIndex equals inde; returning straight after remove
     * stops the for-each loop from advancing over a modified list, which would throw
     * ConcurrentModificationException.
     */
    public void deleteStickerPhotoDataFromCache(int inde) {
        if (tempStickerPhotoDataList != null) {
            for (StickerPhotoData photoData : tempStickerPhotoDataList) {
                if (photoData != null && photoData.getIndex() == inde) {
                    tempStickerPhotoDataList.remove(photoData);
                    return;
                }
            }
        }
    }

    /**
     * Stores the given list itself, not a copy, so the caller's later changes and deleteAll's
     * clear both affect it.
     */
    public void saveTempStickerPhotoDataList(ArrayList<StickerPhotoData> stickerPhotoDataList) {
        tempStickerPhotoDataList = stickerPhotoDataList;
    }

    public boolean hasStickers(long postId, int itemKey) {
        return StickerDao.Instance().queryCountPasterInfo(postId, itemKey) > 0;
    }

    /**
     * Loads every PasterInfo row for the post and item key, converts and caches each by sid, and
     * returns them in DAO order; returns an empty list when there are none. Each call replaces
     * cached entries for those sids with fresh objects.
     */
    public List<StickerData> prepareStickers(long postId, int itemKey) {
        List<PasterInfo> pasterInfoList = StickerDao.Instance().queryPasterInfoList(postId, itemKey);
        List<StickerData> stickers = new ArrayList<>();
        if (pasterInfoList != null && !pasterInfoList.isEmpty()) {
            for (PasterInfo pasterInfo : pasterInfoList) {
                StickerData sticker = convertPasterInfoToStickerData(pasterInfo);
                if (sticker != null) {
                    saveStickerData(sticker);
                    stickers.add(sticker);
                }
            }
        }
        return stickers;
    }

    /**
     * A later sticker with the same sid overwrites the earlier entry; null is ignored.
     */
    public void saveStickerData(StickerData stickerData) {
        if (stickerData != null)
            stickerDataCache.put(stickerData.getSid(), stickerData);
    }

    /**
     * Tries the cache first, then the DAO by sid, caching a converted hit. Returns the cached
     * instance, so edits made by the caller show up in later getStickerData copies.
     */
    @Nullable
    public StickerData getOriginalStickerData(long sid) {
        StickerData stickerData = null;
        if (stickerDataCache != null) {
            stickerData = stickerDataCache.get(sid);
            if (stickerData == null) {
                PasterInfo pasterInfo = StickerDao.Instance().queryPasterInfo(sid);
                if (pasterInfo != null) {
                    stickerData = convertPasterInfoToStickerData(pasterInfo);
                    if (stickerData != null) {
                        saveStickerData(stickerData);
                    }
                }
            }
        }
        //注意，这里返回的是原始对象
        return stickerData;
    }

    /**
     * Same cache-then-DAO lookup as getOriginalStickerData, but the cache keeps the untouched
     * instance while the caller gets stickerData.copy(); null when neither source has the sid.
     */
    @Nullable
    public StickerData getStickerData(long sid) {
        StickerData result = null;
        if (stickerDataCache != null) {
            StickerData stickerData = stickerDataCache.get(sid);
            if (stickerData == null) {
                PasterInfo pasterInfo = StickerDao.Instance().queryPasterInfo(sid);
                if (pasterInfo != null) {
                    stickerData = convertPasterInfoToStickerData(pasterInfo);
                    if (stickerData != null) {
                        saveStickerData(stickerData);
                        result = stickerData.copy();
                    }
                }
            } else {
                result = stickerData.copy();
            }
        }
        //注意，这里返回的是copy一份的新的对象
        return result;
    }

    /**
     * Clears the DAO, the sid cache and the pending map. shutdownNow interrupts running downloads
     * and drops queued ones. Being synchronized like the download methods, it cannot interleave
     * with queueing a task.
     */
    public synchronized void deleteAll() {
        StickerDao.Instance().deleteAll();
        if (stickerDataCache != null)
            stickerDataCache.clear();
        if (downloadExecutor != null) {
            downloadExecutor.shutdownNow();
            downloadExecutor = null;
        }
        if (downloadTasks != null)
            downloadTasks.clear();

        outId = -1;
        type = -1;
        hasDelete = false;
        autoAddSticker = false;
        minIndex = Integer.MAX_VALUE;
        if (tempStickerPhotoDataList != null)
            tempStickerPhotoDataList.clear();
    }

    /**
     * Creates the sticker directory if needed and builds the pool once. It has two core and two
     * max threads on an unbounded queue, so extra tasks wait instead of being rejected, and
     * allowCoreThreadTimeOut lets idle threads exit after 20 seconds. Callers hold the instance
     * lock.
     */
    private void initDownloadExecutor() {
        if (!stickerDir.exists()) {
            try {
                stickerDir.mkdirs();
            } catch (Exception e) {
                // Only reached when mkdirs throws; if mkdirs just returns false, stickerDir stays
                // as it was.
                stickerDir = BTEngine.singleton().getContext().getFilesDir();
            }
        }
        if (downloadExecutor == null) {
            downloadExecutor = new ThreadPoolExecutor(2, 2, 20, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            downloadExecutor.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Queues one task per PasterInfo that has a pid not already pending. A pid repeated in the
     * list is queued once, because the first put makes later get calls non-null. A task object is
     * built before that check and dropped when the pid is already pending.
     */
    public synchronized void downloadStickerList(List<PasterInfo> infoList) {
        if (infoList != null && !infoList.isEmpty()) {
            initDownloadExecutor();
            for (PasterInfo pasterInfo : infoList) {
                // Skipping null pids here means tasks queued from this method never use the 0
                // fallback pid.
                if (pasterInfo.getPid() == null) {
                    continue;
                }
                StickerDownloadTask task = new StickerDownloadTask(pasterInfo);
                if (downloadTasks == null) {
                    downloadTasks = new LongSparseArray<>();
                }
                if ((downloadTasks.get(pasterInfo.getPid())) == null) {
                    downloadTasks.put(task.getPid(), task);
                    downloadExecutor.execute(task);
                }
            }
        }
    }

    /**
     * Wraps the sticker's sid and url in a PasterInfo so the same task type can run it. The key is
     * the sid, which shares the map with pids from downloadStickerList, so a sticker queued by
     * either path is not queued again.
     */
    public synchronized void downloadSticker(StickerData sticker) {
        if (sticker != null) {
            initDownloadExecutor();
            if (downloadTasks == null) {
                downloadTasks = new LongSparseArray<>();
            }
            if ((downloadTasks.get(sticker.getSid())) == null) {
                PasterInfo pasterInfo = new PasterInfo();
                pasterInfo.setPid(sticker.getSid());
                pasterInfo.setMaterial(sticker.getUrl());
                StickerDownloadTask task = new StickerDownloadTask(pasterInfo);
                downloadTasks.put(task.getPid(), task);
                downloadExecutor.execute(task);
            }
        }
    }

    /**
     * Each task calls this when it ends; after removal the same pid can be queued again.
     */
    public synchronized void removeDownloadTask(long pid) {
        if (downloadTasks != null) {
            downloadTasks.remove(pid);
        }
    }

    /**
     * Names the file as the MD5 of the url plus the extension from BTFileUtils.getFileType. The
     * same url then always maps to the same file, which lets run() skip downloads already on disk.
     * If MD5 is unavailable it falls back to the url's file name, then to the current time plus
     * extension, which differs on every call.
     */
    private static String getLocalFilePath(String url) {
        String type = BTFileUtils.getFileType(url);
        String name;
        try {
            name = new MD5Digest().md5crypt(url) + type;
        } catch (NoSuchAlgorithmException e) {
            name = BTFileUtils.getFileNameByPath(url);
            if (name == null) {
                name = String.valueOf(System.currentTimeMillis()) + type;
            }
        }
        File file = new File(stickerDir, name);
        return file.getAbsolutePath();
    }

    /**
     * Copies thumbnail and material (as url), derives the local path from material, and uses pid
     * as sid (0 when null). The location is a normalized rect from (0,0) to (scale,scale) with
     * scale defaulting to 0.3; scale 0.5 gives RectF(0,0,0.5,0.5), which calculateRealRectF turns
     * into a 300x300 pixel box in an 800x600 container.
     */
    @Nullable
    public static StickerData convertPasterInfoToStickerData(PasterInfo pasterInfo) {
        if (pasterInfo == null) {
            return null;
        }
        StickerData data = StickerData.buildSticker();
        data.setThumb(pasterInfo.getThumbnail());
        data.setUrl(pasterInfo.getMaterial());
        data.setDetach(true);
        data.setLogTrackInfo(pasterInfo.getLogTrackInfo());
        data.setLocalPath(getLocalFilePath(pasterInfo.getMaterial()));
        data.setSid(pasterInfo.getPid() == null ? 0 : pasterInfo.getPid());
        float scale = pasterInfo.getScale() == null ? 0.3f : pasterInfo.getScale();
        data.setLocation(new RectF(0, 0, scale, scale));
        return data;
    }

    /**
     * Downloads one sticker file to its MD5-derived path. Once a url is known, every outcome
     * removes the pid from the pending map and broadcasts a finish event with a success flag.
     */
    static class StickerDownloadTask implements Runnable {

        private PasterInfo pasterInfo;
        private long pid;

        StickerDownloadTask(PasterInfo pasterInfo) {
            this.pasterInfo = pasterInfo;
            if (this.pasterInfo != null) {
                // A null pid becomes 0, the same fallback convertPasterInfoToStickerData uses for
                // sid.
                pid = this.pasterInfo.getPid() == null ? 0 : this.pasterInfo.getPid();
            }
        }

        public long getPid() {
            return pid;
        }

        @Override
        public void run() {
            if (pasterInfo == null || pasterInfo.getMaterial() == null) {
                return;
            }
            final String url = pasterInfo.getMaterial();
            final String localPath = getLocalFilePath(url);
            // The file is already on disk, so success is reported at once with the local path and
            // nothing is downloaded.
            if (BTFileUtils.isFileExist(localPath)) {
                BTStickerEngine.getInstance().removeDownloadTask(this.pid);
                BTEngine.singleton().getBroadcastMgr().sendStickerDownloadFinish(this.pid, true, localPath);
                return;
            }
            DownloadItem downloadItem = new DownloadItem(url, localPath, false,
                    new OnDownloadListener() {
                        @Override
                        public void onProgress(String url, int progress, int totalSize) {

                        }

                        // Success means code == 0; the third argument passed on is the url from
                        // the callback, unlike the local path sent when the file already existed.
                        @Override
                        public void onDownload(int code, boolean cancel, Bitmap bmp, String url) {
                            BTStickerEngine.getInstance().removeDownloadTask(StickerDownloadTask.this.pid);
                            BTEngine.singleton().getBroadcastMgr().sendStickerDownloadFinish(
                                    StickerDownloadTask.this.pid, code == 0, url);
                        }

                        // On error the failure broadcast carries the error message in place of a
                        // path.
                        @Override
                        public void onError(String url, String errorMsg) {
                            BTStickerEngine.getInstance().removeDownloadTask(StickerDownloadTask.this.pid);
                            BTEngine.singleton().getBroadcastMgr().sendStickerDownloadFinish(
                                    StickerDownloadTask.this.pid, false, errorMsg);
                        }
                    });
            // Uses 10 second connect and read timeouts. downloadSync blocks the pool thread until
            // the transfer ends, so at most two sticker downloads run at once.
            downloadItem.setHttpConnectTimeOut(10 * 1000);
            downloadItem.setHttpReadTimeOut(10 * 1000);
            DownloadUtils.downloadSync(downloadItem);
        }
    }

    /**
     * Multiplies all four edges by the container's shorter side, so a sticker's aspect ratio does
     * not depend on the container's shape; width and height are truncated to int before being
     * added. Example: area (0.1,0.2,0.4,0.5) in 1000x500 gives minWidth 500, left 50, top 100,
     * right 200, bottom 250. A null area or zero dimension gives an empty rect.
     */
    public static RectF calculateRealRectF(RectF area, int containerWidth, int containerHeight) {
        if (area == null || containerWidth == 0 || containerHeight == 0) {
            return new RectF(0, 0, 0, 0);
        }
        RectF rectF = new RectF();
        int minWidth = Math.min(containerWidth, containerHeight);
        float realWidth = (area.right - area.left) * minWidth;
        float realHeight = (area.bottom - area.top) * minWidth;
        rectF.left = area.left * minWidth;
        rectF.right = rectF.left + (int) realWidth;
        rectF.top = area.top * minWidth;
        rectF.bottom = rectF.top + (int) realHeight;
        return rectF;
    }

    public static interface OnGeneratePhotosFinishListener {
        void onFinish();
    }

    /**
     * Composes each non-null photo one after another on BTExecutorService, then calls onFinish on
     * that background thread. Each result reaches its StickerPhotoData through setResultFile, and
     * the returned paths are discarded. With a null or empty list, onFinish runs at once on the
     * caller's thread.
     */
    public static void generatePhotos(final ArrayList<StickerPhotoData> photoDataList, final OnGeneratePhotosFinishListener listener) {
        if (photoDataList != null && !photoDataList.isEmpty()) {
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (StickerPhotoData photoData : photoDataList) {
                        if (photoData != null) {
                            composePhoto(photoData);
                        }
                    }
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Cap in pixels on the longer side, used both for the size requested when fetching a source
     * and for decoding it.
     */
    private static final int MAX_DIMENSION = 1280;

    @WorkerThread
    private static String composePhoto(@NonNull StickerPhotoData photoData) {
        if (photoData == null) {
            return null;
        }
        try {
            // An unchanged photo returns its stored result without redrawing. A changed one
            // deletes its old result first so stale composites do not pile up, and an exception
            // while deleting is swallowed.
            if (photoData.isChanged()) {
                BTFileUtils.deleteFileOrFolder(photoData.getResultFile());
            } else {
                return photoData.getResultFile();
            }
        } catch (Exception e) {
            //ignore
        }

        String srcFile = photoData.getOriginalFile();
        File originalFile = new File(srcFile);
        if (photoData.getStickers() != null
                && !photoData.getStickers().isEmpty()) {
            // A missing source file is only fetched when there are stickers to draw.
            if (!TextUtils.isEmpty(srcFile) && !originalFile.exists()) {
                FileData fileData = FileDataUtils.createFileData(srcFile);
                if (fileData != null) {
                    // Box for the fetch: longer side 1280 with the other side scaled by aspect.
                    // For example, 4000x3000 has ratio 0.75, giving 1280x960, while 3000x4000
                    // gives 960x1280. Without stored dimensions the box is 1280x1280.
                    int imgWidth = MAX_DIMENSION;
                    int imgHeight = MAX_DIMENSION;
                    if (fileData.getWidth() != null && fileData.getHeight() != null) {
                        float ratio = (fileData.getHeight().intValue() * 1.0f) / (fileData.getWidth().intValue() * 1.0f);
                        if (ratio < 1) {
                            imgHeight = (int) (imgHeight * ratio);
                        } else {
                            imgWidth = (int) (imgWidth / ratio);
                        }
                    }
                    // urls[0] is the download url and urls[2] the local target path. When a file
                    // already exists there, the source switches to it at once, and
                    // setOriginalBackFile keeps the previous path.
                    String[] urls = ImageUrlUtil.getFitinImageUrl(fileData, imgWidth, imgHeight, FileDataUtils.isGIF(fileData));
                    String url = null, tempSrcFile = null;
                    if (urls != null) {
                        url = urls[0];
                        tempSrcFile = urls[2];
                        if (FileUtils.isFileExist(tempSrcFile)) {//本地已有对应大小的文件， 则直接使用
                            photoData.setOriginalBackFile(srcFile);
                            photoData.setOriginalFile(tempSrcFile);
                            srcFile = tempSrcFile;
                        } else if ("larger".equals(urls[2])) {//如果是larger，先下载larger
                            tempSrcFile = urls[4];//获取larger文件路径
                            photoData.setOriginalBackFile(srcFile);
                            photoData.setOriginalFile(tempSrcFile);
                            srcFile = tempSrcFile;
                        }
                    }
                    // Downloads synchronously with 5 second timeouts. The listener does nothing,
                    // so success is judged afterwards by whether the file exists; the source is
                    // swapped only when that file now exists and differs from the current srcFile.
                    if (!TextUtils.isEmpty(url) && !FileUtils.isFileExist(tempSrcFile)) {//本地文件不存在，同步下载
                        DownloadItem downloadItem = new DownloadItem(url, tempSrcFile, false, new OnDownloadListener() {
                            @Override
                            public void onProgress(String url, int progress, int totalSize) {

                            }

                            @Override
                            public void onDownload(int result, boolean complete,
                                                   Bitmap bitmap, String fullUrl) {

                            }

                            @Override
                            public void onError(String url, String errorMsg) {

                            }
                        });
                        downloadItem.setHttpReadTimeOut(5 * 1000);
                        downloadItem.setHttpConnectTimeOut(5 * 1000);
                        DownloadUtils.downloadSync(downloadItem);
                        if (FileUtils.isFileExist(tempSrcFile) && !TextUtils.equals(srcFile, tempSrcFile)) {
                            photoData.setOriginalBackFile(srcFile);
                            photoData.setOriginalFile(tempSrcFile);
                            srcFile = tempSrcFile;
                        }
                    }
                }
            }
        }

        // preHandlePath keeps the source actually used. resultFile starts equal to it, so when
        // nothing is drawn the source path is returned and the photo's result file is left alone.
        String preHandlePath = srcFile;
        originalFile = new File(preHandlePath);
        String resultFile = preHandlePath;
        try {
            if (!TextUtils.isEmpty(srcFile) &&
                    photoData.getStickers() != null
                    && !photoData.getStickers().isEmpty()
                    && originalFile.exists()) {

                String type = BTFileUtils.getFileType(srcFile);
                // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
                // flag passed to the options builder is true for .png sources.
                BitmapFactory.Options options = BTBitmapUtils.createNativeAllocOptions(type != null && type.equalsIgnoreCase(".png"));
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(srcFile, options);
                int imgWidth;
                int imgHeight = MAX_DIMENSION;
                // Fits the decode into a 1280 box. For example, 4000x3000 has ratio 1.333 above 1,
                // giving 1280x960; 3000x4000 has ratio 0.75, giving 960x1280.
                float ratio = (options.outWidth * 1.0f) / (options.outHeight * 1.0f);
                if (ratio > 1) {
                    imgHeight = (int) (imgHeight / ratio);
                    imgWidth = MAX_DIMENSION;
                } else {
                    imgWidth = (int) (imgHeight * ratio);
                }

                Bitmap loadBitmap = BTBitmapUtils.loadFitInBitmap(srcFile, imgWidth, imgHeight);//最大1280
                // Canvas needs a mutable bitmap, so an immutable result is copied as mutable
                // ARGB_8888.
                if (!loadBitmap.isMutable()) {
                    loadBitmap = loadBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // Sticker locations scale by the bitmap's shorter side, the same rule as
                // calculateRealRectF. Example: in a 1280x960 bitmap a rect (0.1,0.1,0.4,0.4) gives
                // w=h=288 and x=y=96.
                int containerWidth = Math.min(loadBitmap.getWidth(), loadBitmap.getHeight());
                Canvas canvas = new Canvas(loadBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);

                for (StickerData sticker : photoData.getStickers()) {
                    if (sticker != null) {
                        try {
                            String stickerPath = sticker.getLocalPath();
                            if (BTFileUtils.isFileExist(stickerPath)) {
                                RectF location = sticker.getLocation();
                                int rotate = (int) sticker.getRotation();
                                boolean isVerticalFlip = sticker.isVerticalFlip();
                                boolean isHorizontalFlip = sticker.isHorizontalFlip();
                                int w = (int) (containerWidth * location.width());
                                int h = (int) (containerWidth * location.height());
                                int x = (int) (location.left * containerWidth);
                                int y = (int) (location.top * containerWidth);
                                // Each transform step recycles the previous bitmap only when the
                                // helper returned a new object, and a null result skips this
                                // sticker. The order is vertical flip, then horizontal flip, then
                                // rotation.
                                Bitmap stickerBitmap = BTBitmapUtils.loadFitCenterBitmap(stickerPath, w, h);
                                if (stickerBitmap == null) {
                                    continue;
                                }
                                Bitmap flipBitmap = stickerBitmap;
                                if (isVerticalFlip) {
                                    flipBitmap = BTBitmapUtils.flip(stickerBitmap, BitmapUtils.Direction.VERTICAL);
                                    if (flipBitmap != null && stickerBitmap != flipBitmap) {
                                        stickerBitmap.recycle();
                                    }
                                }
                                if (flipBitmap == null) {
                                    continue;
                                }

                                Bitmap rotateBitmap = flipBitmap;
                                if (isHorizontalFlip) {
                                    rotateBitmap = BTBitmapUtils.flip(flipBitmap, BitmapUtils.Direction.HORIZONTAL);
                                    if (rotateBitmap != null && flipBitmap != rotateBitmap) {
                                        flipBitmap.recycle();
                                    }
                                }

                                if (rotateBitmap == null) {
                                    continue;
                                }

                                int offsetX = 0;
                                int offsetY = 0;
                                // Multiples of 360 skip rotation. When rotation enlarges the
                                // bitmap, the offsets keep it centred on the unrotated box: a
                                // 288x288 sticker turned 45 degrees to about 407x407 gets offsets
                                // of (288-407)/2 = -59, so it is drawn at 37,37.
                                if (rotate != 0 && rotate % 360 != 0) {
                                    Bitmap rotatedBitmap = BTBitmapUtils.rotate(rotateBitmap, rotate, false);
                                    if (rotatedBitmap != null && rotateBitmap != rotatedBitmap) {
                                        rotateBitmap.recycle();
                                    }
                                    rotateBitmap = rotatedBitmap;
                                    if (rotateBitmap != null) {
                                        offsetX = (w - rotateBitmap.getWidth()) / 2;
                                        offsetY = (h - rotateBitmap.getHeight()) / 2;
                                    }
                                }

                                if (rotateBitmap == null) {
                                    continue;
                                }

                                canvas.drawBitmap(rotateBitmap, x + offsetX, y + offsetY, paint);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                canvas.save();
                canvas.restore();

                // The name is the source file name, an underscore, the current millis and the
                // source extension, placed in Config.FORUM_FILES_DIR, so each compose writes a new
                // file.
                String extName = BTFileUtils.getFileType(preHandlePath);
                String newFilePath = originalFile.getName() + "_" + System.currentTimeMillis() + extName;
                File newFile = new File(Config.FORUM_FILES_DIR, newFilePath);
                resultFile = newFile.getAbsolutePath();
                FileUtils.saveBitmapToFile(loadBitmap, resultFile);
            }
        } catch (OutOfMemoryException e) {
            e.printStackTrace();
        }
        // The changed flag is cleared whatever the outcome, so the next call returns
        // getResultFile() until the photo is marked changed again.
        photoData.setChanged(false);
        BTLog.d("BTStickerEngine", preHandlePath + " ----- " + resultFile);
        //当且仅当原始图片preHandlePath和贴过图resultFile不同时，进行赋值结果文件
        if (!TextUtils.equals(preHandlePath, resultFile)) {
            photoData.setResultFile(resultFile);
        }
        return resultFile;
    }
}
