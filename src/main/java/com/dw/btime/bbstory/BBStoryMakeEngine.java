/*
 * Prepares the inputs of a baby-story video. It fetches a template's music file and zip archive
 * into local caches and unzips the archive, turns chosen photos into locally cached 640-pixel
 * copies, checks that a player's photo and text files exist, and builds avatar and face data for
 * clips. A template fetch runs as up to two download threads; shared atomic counters decide when
 * progress, success and unzipping are reported through DownloadCallback. Photo work runs
 * PhotoDownloadTask jobs on a single-thread executor, and their results flow back through a
 * listener into PhotoProcessCallback. The engine is one shared instance, so each new download or
 * photo batch resets its state, and cancel() stops pending callbacks from reaching the caller.
 */
package com.dw.btime.bbstory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TTextInfo;
import com.dw.btime.R;
import com.dw.btime.bbstory.struct.FileClipWithUrl;
import com.dw.btime.bbstory.struct.PlayerParam;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.net.download.DownloadItem;
import com.dw.btime.core.net.download.DownloadUtils;
import com.dw.btime.core.net.download.OnDownloadListener;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.bbstory.api.FileClip;
import com.bravero.webser.bbstory.api.TemplateInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.ZipUtils;
import com.dw.btve.common.TRectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BBStoryMakeEngine {
    private static final String TAG = "BBStoryMakeEngine";

    /**
     * processPhotos passes both sizes to the fit-in image URL request, and PhotoDownloadTask uses
     * them to scale each photo's shorter side.
     */
    public static final int PIC_WIDTH = (int) (640);
    public static final int PIC_HEIGHT = (int) (640);

    /**
     * Each thread field is non-null only while its file is downloading. downloadTemplate refuses
     * to start while either is set, and the listeners clear them on finish or error.
     */
    private DownloadFileThread musicThread = null;
    private DownloadFileThread templateThread = null;
    /**
     * totalCount is the number of threads started by the current download, progressCount how many
     * have reported progress at least once, and doneCount how many have finished. Each is compared
     * with totalCount to decide when progress and success are reported.
     */
    private AtomicInteger totalCount = new AtomicInteger(0);
    private AtomicInteger progressCount = new AtomicInteger(0);
    private AtomicInteger doneCount = new AtomicInteger(0);
    /**
     * Sum of the full sizes of every file being downloaded. Each thread adds its size once, on its
     * first progress event.
     */
    private AtomicLong totalProgress = new AtomicLong(0);
    /**
     * Bytes downloaded so far for each file, passed to DownloadCallback.onProgress. When a
     * download completes, its value is set to that file's full size.
     */
    private long musicDownloadedSize;
    private long templateDownloadedSize = 0;
    /**
     * Result list for the current photo batch, with one entry per input photo in input order. An
     * entry waiting for a download holds its index as text until onPhotoDone replaces it.
     */
    private List<String> photoPaths;
    /**
     * Single-thread executor for the current batch, so photo jobs run one after another. It is
     * replaced on each processPhotos call.
     */
    private ExecutorService executor;

    private DownloadCallback callback;
    private PhotoProcessCallback processCallback;
    private String templatePath;
    private String musicPath;
    /**
     * photoTotal is the batch size, and photoDone counts photos that are ready, whether cached or
     * finished by a task. onComplete fires when the two are equal.
     */
    private int photoTotal = 0;
    private int photoDone = 0;
    /**
     * Listener of the current batch. A callback from a listener that no longer equals this field
     * is ignored, which silences tasks from replaced, failed or cancelled batches.
     */
    private PhotoDownloadTask.ResultListener photoListener;

    private static BBStoryMakeEngine instance;

    private BBStoryMakeEngine() {

    }

    /**
     * Creates the shared engine on the first call. The second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static BBStoryMakeEngine getInstance() {
        if (instance == null) {
            synchronized (BBStoryMakeEngine.class) {
                if (instance == null) {
                    instance = new BBStoryMakeEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when both the music file and the template archive, named by
     * BTFileUtils.getFileNameByPath of their URLs, exist in their cache folders. An empty file
     * name counts as not downloaded. Whether the archive was unzipped is not checked.
     */
    public boolean checkTemplateIsDownloaded(TemplateInfo templateInfo) {
        String musicUrl = templateInfo.getMusicUrl();
        String templateUrl = templateInfo.getTemplateUrl();

        String musicFileName = BTFileUtils.getFileNameByPath(musicUrl);
        String templateFileName = BTFileUtils.getFileNameByPath(templateUrl);

        if (TextUtils.isEmpty(musicFileName) || TextUtils.isEmpty(templateFileName)) {
            return false;
        }

        File musicFile = new File(Config.getBBStoryMusicCachePath(), musicFileName);
        File templateFile = new File(Config.getBBStoryTemplateCachePath(), templateFileName);

        if (!musicFile.exists() || !templateFile.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check as checkTemplateIsDownloaded for the template archive alone, ignoring the music
     * file.
     */
    public boolean checkOnlyTemplateIsDownloaded(TemplateInfo templateInfo) {
        String templateUrl = templateInfo.getTemplateUrl();
        String templateFileName = BTFileUtils.getFileNameByPath(templateUrl);

        if (!TextUtils.isEmpty(templateFileName)) {
            File templateFile = new File(Config.getBBStoryTemplateCachePath(), templateFileName);
            return templateFile.exists();
        }

        return false;
    }

    /**
     * @return 0: templates exists;
     * -1: download already running
     * -2: invalid music or template url
     * 1,2: start to download;
     */
    public int downloadTemplate(TemplateInfo templateInfo, final DownloadCallback callback) {
        // Only one template download may run at a time. Both thread fields are cleared by their
        // own onDownload and onError listeners and by cancel().
        if (musicThread != null || templateThread != null) {
            return -1;
        }

        // The callback is stored on the shared engine, and the thread listeners read it through
        // BBStoryMakeEngine.this.callback. This lets cancel() set it to null and silence them.
        this.callback = callback;

        String musicUrl = templateInfo.getMusicUrl();
        String templateUrl = templateInfo.getTemplateUrl();

        String musicFileName = BTFileUtils.getFileNameByPath(musicUrl);
        String templateFileName = BTFileUtils.getFileNameByPath(templateUrl);

        if (TextUtils.isEmpty(musicFileName) || TextUtils.isEmpty(templateFileName)) {
            return -2;
        }

        File musicFile = new File(Config.getBBStoryMusicCachePath(), musicFileName);
        File templateFile = new File(Config.getBBStoryTemplateCachePath(), templateFileName);


        // 单例会被复用，每次下载前重置计数
        totalCount = new AtomicInteger(0);
        progressCount = new AtomicInteger(0);
        doneCount = new AtomicInteger(0);
        musicDownloadedSize = 0;
        templateDownloadedSize = 0;
        totalProgress = new AtomicLong(0);
        // total counts the files missing from the cache and becomes the return value: 0 means both
        // were cached, and 1 or 2 means that many downloads were started.
        int total = 0;
        if (!musicFile.exists()) {
            total++;
        }
        if (!templateFile.exists()) {
            total++;
        }

        if (total > 0) {
            if (!musicFile.exists()) {
                // Each onDownload compares doneCount with totalCount, so onSuccess is sent only
                // after every started thread has finished. Whichever thread finishes last reports
                // success and starts the unzip.
                musicThread = new DownloadFileThread(musicUrl, musicFile.getAbsolutePath(), false, new DownloadFileThread.OnDownloadNewListener() {
                    private long lastSize = 0;

                    @Override
                    public void onDownload(int result, Bitmap bitmap, String url, String filePath) {
                        // lastSize holds the last fileSize seen, which is the same value added to
                        // totalProgress, so a finished file reports its full size.
                        musicDownloadedSize = lastSize;

                        if (doneCount != null) {
                            doneCount.getAndIncrement();
                        }
                        musicPath = filePath;

                        // Example: with both files missing, totalCount is 2. The first thread to
                        // finish makes doneCount 1 and reports nothing; the second makes it 2 and
                        // reports. If only the music was missing, totalCount is 1 and this thread
                        // reports at once, using the cached template path.
                        if (doneCount.get() == totalCount.get()) {
                            if (BBStoryMakeEngine.this.callback != null) {
                                BBStoryMakeEngine.this.callback.onSuccess(musicPath, templatePath);
                            }
                            unzipTemplate(templatePath, BBStoryMakeEngine.this.callback);
                        }

                        musicThread = null;
                    }

                    @Override
                    public void onProgress(String url, String filePath, final int totalSize, int fileSize) {
                        lastSize = fileSize;
                        // firstProgress is an instance field of this listener, declared further
                        // down, so each thread adds its file size to totalProgress exactly once.
                        if (firstProgress) {
                            firstProgress = false;
                            if (progressCount != null) {
                                progressCount.getAndIncrement();
                            }

                            totalProgress.getAndAdd(fileSize);
                        }

                        musicDownloadedSize = totalSize;
                        // Progress is held back until every started thread has reported once, so
                        // totalProgress already holds the sum of all file sizes. Example: a
                        // 3000-byte music file and a 5000-byte template give totalProgress 8000
                        // before the first report.
                        if (progressCount.get() == totalCount.get()) {
                            if (BBStoryMakeEngine.this.callback != null) {
                                BBStoryMakeEngine.this.callback.onProgress(musicDownloadedSize, templateDownloadedSize, totalProgress.get());
                            }
                        }
                    }

                    @Override
                    public void onError(String url, String errMsg) {
                        // Only this thread is cleared, and the other thread, if any, keeps
                        // running. Because doneCount then cannot reach totalCount, no success is
                        // reported for this download.
                        musicThread = null;
                        if (BBStoryMakeEngine.this.callback != null) {
                            BBStoryMakeEngine.this.callback.onError(errMsg);
                        }
                    }

                    private boolean firstProgress = true;
                });
                // totalCount is raised before any thread starts, so its value is final by the time
                // a listener compares against it.
                totalCount.getAndIncrement();
            } else {
                // A cached music file is used in place, without a thread, and is not counted in
                // totalCount.
                musicPath = musicFile.getAbsolutePath();
            }

            if (!templateFile.exists()) {
                templateThread = new DownloadFileThread(templateUrl, templateFile.getAbsolutePath(), false, new DownloadFileThread.OnDownloadNewListener() {
                    private long lastSize = 0;

                    @Override
                    public void onDownload(int result, Bitmap bitmap, String url, String filePath) {
                        templateDownloadedSize = lastSize;

                        if (doneCount != null) {
                            doneCount.getAndIncrement();
                        }
                        templatePath = filePath;
                        // Same rule as in the music listener. templatePath was set just above, and
                        // musicPath was set either by the music thread or from the cache.
                        if (doneCount.get() == totalCount.get()) {
                            if (BBStoryMakeEngine.this.callback != null) {
                                BBStoryMakeEngine.this.callback.onSuccess(musicPath, templatePath);
                            }
                            // Unzipping is queued after onSuccess and reports through onUnzipped
                            // or onError.
                            unzipTemplate(templatePath, BBStoryMakeEngine.this.callback);
                        }

                        templateThread = null;
                    }

                    @Override
                    public void onProgress(String url, String filePath, final int totalSize, int fileSize) {
                        lastSize = fileSize;
                        if (firstProgress) {
                            firstProgress = false;
                            if (progressCount != null) {
                                progressCount.getAndIncrement();
                            }

                            totalProgress.getAndAdd(fileSize);
                        }

                        templateDownloadedSize = totalSize;
                        if (progressCount.get() == totalCount.get()) {
                            if (BBStoryMakeEngine.this.callback != null) {
                                BBStoryMakeEngine.this.callback.onProgress(musicDownloadedSize, templateDownloadedSize, totalProgress.get());
                            }
                        }
                    }

                    @Override
                    public void onError(String url, String errMsg) {
                        templateThread = null;
                        if (BBStoryMakeEngine.this.callback != null) {
                            BBStoryMakeEngine.this.callback.onError(errMsg);
                        }
                    }

                    private boolean firstProgress = true;
                });
                totalCount.getAndIncrement();
            } else {
                templatePath = templateFile.getAbsolutePath();
            }

            // Threads are started only after both have been created and counted.
            try {
                if (musicThread != null) {
                    musicThread.start();
                }
                if (templateThread != null) {
                    templateThread.start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With both files cached, onSuccess is called on the caller's thread before this
            // method returns 0, and the unzip is queued right after.
            if (callback != null) {
                callback.onSuccess(musicFile.getAbsolutePath(), templateFile.getAbsolutePath());
            }
            unzipTemplate(templateFile.getAbsolutePath(), callback);
        }

        return total;
    }

    /**
     * 仅解压缩素材
     */
    public boolean onlyUnZipTemplate(final TemplateInfo templateInfo, DownloadCallback callback) {
        // Returns false only when the template URL or its file name is missing. Otherwise it
        // reports the music path and queues the unzip, without checking that either file exists.
        if (templateInfo == null || TextUtils.isEmpty(templateInfo.getTemplateUrl())) {
            return false;
        }

        String templateUrl = templateInfo.getTemplateUrl();
        String templateFileName = BTFileUtils.getFileNameByPath(templateUrl);
        if (templateFileName == null) {
            return false;
        }

        String musicUrl = templateInfo.getMusicUrl();
        String musicFileName = BTFileUtils.getFileNameByPath(musicUrl);

        // onSuccess gets a null template path here; the archive path reaches the callback only
        // through onUnzipped.
        if (musicFileName != null) {
            File musicFile = new File(Config.getBBStoryMusicCachePath(), musicFileName);
            if (callback != null) {
                callback.onSuccess(musicFile.getAbsolutePath(), null);
            }
        }

        File templateFile = new File(Config.getBBStoryTemplateCachePath(), templateFileName);
        unzipTemplate(templateFile.getAbsolutePath(), callback);

        return true;
    }

    /**
     * Extracts the archive into the template cache folder on BTExecutorService, so onUnzipped and
     * onError arrive on that executor's thread.
     */
    private void unzipTemplate(final String zipPath, final DownloadCallback callback) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtils.unZipFolder(new File(zipPath), Config.getBBStoryTemplateCachePath());
                    if (callback != null) {
                        callback.onUnzipped(zipPath, Config.getBBStoryTemplateCachePath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed extraction deletes the archive. checkTemplateIsDownloaded then
                    // returns false, and the next downloadTemplate fetches the archive again
                    // instead of reusing a damaged file.
                    File file = new File(zipPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) {
                        callback.onError(ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The engine lock is held for the whole loop, and task listeners synchronize on the engine
     * too. So no task result is applied until every placeholder is in photoPaths. A null or empty
     * list returns without any callback.
     */
    synchronized void processPhotos(ArrayList<String> photosPath, PhotoProcessCallback callback) {
        if (photosPath == null || photosPath.isEmpty()) {
            return;
        }

        processCallback = callback;
        // Clearing the listener first makes any late result from the previous batch fail the
        // identity check, so it is dropped.
        photoListener = null;
        // shutdownNow interrupts the old batch's running task and discards its queued ones.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        } else {
            photoPaths.clear();
        }

        photoTotal = photosPath.size();
        photoDone = 0;

        photoListener = new PhotoDownloadTask.ResultListener() {
            @Override
            public void onPhotoDone(String filePath, int index) {
                synchronized (BBStoryMakeEngine.this) {
                    if (photoListener != this) {
                        return;
                    }
                    photoDone++;
                    try {
                        if (photoPaths != null) {
                            // index is the photo's position in photosPath, and set replaces the
                            // text placeholder added in the loop. An index outside the list is
                            // ignored.
                            photoPaths.set(index, filePath);
                        }
                    } catch (IndexOutOfBoundsException ex) {

                    }
                    if (processCallback != null) {
                        processCallback.onProgress(photoDone, photoTotal);
                    }
                    // Example: with 4 photos and 1 cached, photoDone is 1 after the loop. The
                    // third onPhotoDone brings it to 4 and reports onComplete.
                    if (photoTotal == photoDone) {
                        if (processCallback != null) {
                            processCallback.onComplete(photoPaths);
                        }
                    }
                }
            }

            @Override
            public void onPhotoError(Exception ex, int index) {
                // One failed download fails the whole batch. The executor is stopped and the
                // listener cleared, so the remaining tasks' results are ignored.
                synchronized (BBStoryMakeEngine.this) {
                    if (photoListener != this) {
                        return;
                    }
                    if (processCallback != null) {
                        processCallback.onFailed();
                    }
                    if (executor != null) {
                        executor.shutdownNow();
                    }
                    executor = null;
                    photoListener = null;
                }
            }
        };
        FileData data;
        for (int i = 0; i < photosPath.size(); i++) {
            data = FileDataUtils.createFileData(photosPath.get(i));
            if (data != null) {
                // paths[0] is the URL to download and paths[1] the local download path. The output
                // file in the story cache reuses the file name of paths[1].
                String[] paths = ImageUrlUtil.getFitinImageUrl(data, PIC_WIDTH, PIC_HEIGHT, true);
                if (paths != null && paths.length > 0) {
                    String url = paths[0];
                    String localPath = paths[1];
                    String outFilePath = Config.getBBStoryCachePath() + File.separator + BTFileUtils.getFileNameByPath(paths[1]);
                    File file = new File(outFilePath);
                    // A non-empty output file from an earlier run is reused and counted as done
                    // without queuing a task.
                    if (file.exists() && file.length() > 0) {
                        photoPaths.add(outFilePath);
                        photoDone++;
                    } else {
                        photoPaths.add(String.valueOf(i));
                        PhotoDownloadTask task = new PhotoDownloadTask(url, data.getWidth(), data.getHeight(), localPath, outFilePath, i, photoListener);
                        executor.execute(task);
                    }

                    // Task results wait for this method's lock, so this check can succeed here
                    // only when every photo was already cached. Otherwise onComplete comes from
                    // the listener.
                    if (photoDone == photoTotal) {
                        if (processCallback != null) {
                            processCallback.onComplete(photoPaths);
                        }
                    }
                } else {
                    // A photo with no file data or no fit-in URL reports onFailed, and the loop
                    // goes on with the next photo.
                    if (processCallback != null) {
                        processCallback.onFailed();
                    }
                }
            } else {
                if (processCallback != null) {
                    processCallback.onFailed();
                }
            }
        }
    }

    /**
     * Stops both template downloads and the photo executor and clears every callback. Thread
     * listeners that still fire then find a null callback, and photo results fail the listener
     * check.
     */
    void cancel() {
        if (musicThread != null) {
            musicThread.cancel();
            musicThread.interrupt();
            musicThread = null;
        }
        if (templateThread != null) {
            templateThread.cancel();
            templateThread.interrupt();
            templateThread = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }

        photoListener = null;
        processCallback = null;
        callback = null;
    }

    /**
     * 检查图片
     *
     * @param param
     * @return <0, 图片或文件不存在, 否则返回正数
     */
    int checkPhotoFiles(PlayerParam param) {
        if (param == null) {
            return 1;
        }

        // Photos are checked before texts, so a missing photo returns -1 even when a text file is
        // missing too. Null entries and empty paths are skipped.
        if (param.photoInfos != null) {
            for (TPhotoInfo photoInfo : param.photoInfos) {
                if (photoInfo == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(photoInfo.imgPath)) {
                    File file = new File(photoInfo.imgPath);
                    if (!file.exists()) {
                        return -1;
                    }
                }
            }
        }

        if (param.textInfos != null) {
            for (TTextInfo textInfo : param.textInfos) {
                if (textInfo == null) {
                    continue;
                }
                // Each non-empty string in texts is taken as a file path that must exist.
                for (String str : textInfo.texts) {
                    if (!TextUtils.isEmpty(str)) {
                        File file = new File(str);
                        if (!file.exists()) {
                            return -2;
                        }
                    }
                }
            }
        }

        return 1;
    }

    /**
     * Blocks on a network download, hence the worker-thread annotation. Returns null when bid is
     * not positive, source is null or above 14, type is null, the baby is unknown, or type is
     * anything but 1.
     */
    @WorkerThread
    PhotoLocationResult getPhotoLocation(Context context, Integer source, Integer type,
                                         long bid) {
        if (bid <= 0 || source == null || source.intValue() > 14 || type == null) {
            return null;
        }
        if (type.intValue() == 1) {
            PhotoLocationResult locationResult = new PhotoLocationResult();
            boolean locationFound = false;
            locationResult.headUrls = new ArrayList<>(1);
            locationResult.headClips = new ArrayList<>(1);
            //head avatar
            BabyData babyData = BTEngine.singleton().getBabyMgr().getBaby(bid);
            if (babyData != null) {
                // The baby's own avatar is preferred, and the default avatar URL is used when it
                // is empty.
                String avatarUrl = babyData.getAvatar();
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarUrl = babyData.getDefAvatar();
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    FileData fileData = FileDataUtils.createFileData(avatarUrl);
                    if (fileData != null) {
                        locationFound = true;

                        FileClip fileClip = new FileClip();
                        fileClip.setBid(bid);
                        fileClip.setFile(avatarUrl);
                        locationResult.headClips.add(fileClip);

                        // The avatar is requested at the timeline head avatar size taken from the
                        // app resources.
                        Context mContext = BTEngine.singleton().getContext();
                        String[] urls = ImageUrlUtil.getFitinImageUrl(fileData,
                                mContext.getResources().getDimensionPixelOffset(R.dimen.time_line_head_avatar_width),
                                mContext.getResources().getDimensionPixelOffset(R.dimen.time_line_head_avatar_height),
                                true);
                        // headClips and headUrls stay index-aligned. When no fit-in URL is
                        // available, null is added so positions still match.
                        if (urls != null) {
                            String srcPath = urls[0];
                            String outPath = urls[1];
                            locationResult.headUrls.add(outPath);
                            // The download is skipped when the sized avatar is already cached. Its
                            // result is not checked, so headUrls may name a file that was never
                            // written.
                            if (!BTFileUtils.isFileExist(outPath)) {
                                DownloadUtils.downloadSync(new DownloadItem(srcPath, outPath,
                                        false, false, new OnDownloadListener() {
                                    @Override
                                    public void onDownload(int result, boolean needRetry, Bitmap bitmap,
                                                           String filePath) {

                                    }

                                    @Override
                                    public void onProgress(String url, int totalSize, int fileSize) {

                                    }

                                    @Override
                                    public void onError(String url, String errMsg) {

                                    }
                                }));
                            }
                        } else {
                            locationResult.headUrls.add(null);
                        }
                    }
                }
                // When no avatar URL yields file data, a bundled drawable is written once to the
                // story cache as the bid plus _default.jpg (for bid 42, 42_default.jpg) at JPEG
                // quality 85. That file is then used for both the clip and its URL.
                if (!locationFound) {
                    File file = new File(Config.getBBStoryCachePath(), (bid + "_" + "default") + ".jpg");
                    try {
                        Bitmap defBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_avatar);
                        if (!file.exists()) {
                            BTBitmapUtils.saveBitmap(file.getAbsolutePath(), defBitmap,
                                    Bitmap.CompressFormat.JPEG, 85, false, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileClip fileClip = new FileClip();
                    fileClip.setBid(bid);
                    fileClip.setFile(file.getAbsolutePath());
                    locationResult.headClips.add(fileClip);
                    locationResult.headUrls.add(file.getAbsolutePath());
                }
                return locationResult;
            }
        } else if (type.intValue() == 2) {

        }

        return null;
    }

    /**
     * Returns null when the input, its clip or imgUrl is missing, or when no face is found. Only
     * the bounds of imgUrl are decoded, which gives the picture size without loading pixels. Face
     * detection then runs on the clip's file with the screen width as both target sizes, and the
     * RectF is copied edge by edge into a TRectF.
     */
    TRectF getFaceRect(FileClipWithUrl fileClipWithUrl) {
        if (fileClipWithUrl == null || fileClipWithUrl.fileClip == null || TextUtils.isEmpty(fileClipWithUrl.imgUrl)) {
            return null;
        }

        String fileClipPath = fileClipWithUrl.fileClip.getFile();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(fileClipWithUrl.imgUrl, options);
        } catch (Exception ex) {

        }

        int picWidth = options.outWidth;
        int picHeight = options.outHeight;

        int screenWidth = ScreenUtils.getScreenWidth(BTEngine.singleton().getContext());

        RectF rectF = BTBitmapUtils.checkFaces(fileClipPath, screenWidth, screenWidth, picWidth, picHeight);

        if (rectF == null) {
            return null;
        } else {
            TRectF trectF = new TRectF();

            trectF.setTop(rectF.top);
            trectF.setBottom(rectF.bottom);
            trectF.setLeft(rectF.left);
            trectF.setRight(rectF.right);

            return trectF;
        }
    }

    /**
     * Events of downloadTemplate and onlyUnZipTemplate: progress while downloading, onSuccess once
     * the files are in place, then onUnzipped or onError from the unzip task. A download thread
     * can also send onError.
     */
    interface DownloadCallback {
        /**
         * @param musicSize    当前音乐已下载大小
         * @param templateSize 当前模板已下载大小
         * @param totalSize    各下载文件大小之和
         */
        void onProgress(long musicSize, long templateSize, long totalSize);

        void onError(String err);

        void onSuccess(String musicFilePath, String templateFilePath);

        void onUnzipped(String templateFilePath, String unzipResultPath);
    }

    /**
     * Events of processPhotos. onComplete receives photoPaths in input order; each entry is the
     * scaled copy, cached or new, or the unscaled download when scaling failed.
     */
    interface PhotoProcessCallback {
        void onComplete(List<String> paths);

        void onFailed();

        void onProgress(int done, int total);
    }

    /**
     * Downloads one photo to downloadPath unless it is already there. It then writes a scaled copy
     * to outputPath through BTBitmapUtils.copyPhoto at quality 85 and reports the result with its
     * batch index.
     */
    static class PhotoDownloadTask implements Runnable {
        String url;
        String downloadPath;
        String outputPath;
        int index;

        ResultListener listener;

        int targetWidth;
        int targetHeight;

        PhotoDownloadTask(String url, int width, int height, String downloadPath, String outputPath, int index, ResultListener listener) {
            this.url = url;
            this.downloadPath = downloadPath;
            this.outputPath = outputPath;
            this.index = index;
            this.listener = listener;

            // Scales so the shorter side becomes 640 and the other side keeps the aspect ratio.
            // Example: 1080×1920 gives 640×1137 (1920×640/1080, truncated); 4000×3000 gives
            // 853×640; a square gives 640×640. A zero width or height leaves both targets at 0.
            if (width != 0 && height != 0) {
                if (width < height) {
                    targetWidth = PIC_WIDTH;
                    targetHeight = (int) (height * (PIC_WIDTH / (width * 1.0f)));
                } else {
                    targetHeight = PIC_HEIGHT;
                    targetWidth = (int) (width * (PIC_HEIGHT / (height * 1.0f)));
                }
            }
        }

        @Override
        public void run() {
            // Returns without calling the listener when the URL or the download path is empty.
            if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(url)) {
                return;
            }

            File imgFile = new File(downloadPath);
            boolean isNotExist = false;
            // An existing download file is not fetched again; only the scaling step is repeated.
            if (!imgFile.exists()) {
                isNotExist = true;
            }
            if (isNotExist) {
                HttpURLConnection connection;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL imgUrl = new URL(url);
                    connection = (HttpURLConnection) imgUrl.openConnection();
                    // Connecting and reading each time out after 10 seconds. A timeout surfaces as
                    // an IOException, which fails the batch.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    is = connection.getInputStream();
                    if (is != null) {
                        // The download folder is created on demand.
                        if (!imgFile.getParentFile().exists()) {
                            imgFile.getParentFile().mkdirs();
                        }
                        if (imgFile.exists()) {
                            imgFile.delete();
                        } else {
                            imgFile.createNewFile();
                        }
                        fos = new FileOutputStream(imgFile);
                        byte[] buffer = new byte[1024 * 1024];
                        int len;
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        // Streams are closed before scaling so the file is complete on disk.
                        // Setting is to null stops the finally block from closing it again.
                        is.close();
                        is = null;
                        fos.close();
                        boolean copyResult = false;
                        try {
                            copyResult = BTBitmapUtils.copyPhoto(BTEngine.singleton().getContext(),
                                    imgFile.getAbsolutePath(), outputPath, targetWidth, targetHeight, 85, false, 0, 0, null);
                        } catch (OutOfMemoryException ex) {
                            ex.printStackTrace();
                        }
                        // A failed or out-of-memory scaling still counts as done, with the
                        // unscaled downloaded file as the result path.
                        if (listener != null) {
                            if (copyResult) {
                                listener.onPhotoDone(outputPath, index);
                            } else {
                                listener.onPhotoDone(downloadPath, index);
                            }
                        }
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial download is removed because run() skips downloading when the file
                    // exists, so a later run would otherwise treat it as finished.
                    try {
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    } catch (Exception ex) {
                    }
                    if (listener != null) {
                        listener.onPhotoError(e, index);
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                boolean copyResult = false;
                try {
                    copyResult = BTBitmapUtils.copyPhoto(BTEngine.singleton().getContext(),
                            imgFile.getAbsolutePath(), outputPath, targetWidth, targetHeight, 85, false, 0, 0, null);
                } catch (OutOfMemoryException ex) {
                    ex.printStackTrace();
                }
                if (listener != null) {
                    if (copyResult) {
                        listener.onPhotoDone(outputPath, index);
                    } else {
                        listener.onPhotoDone(downloadPath, index);
                    }
                }
            }
        }

        /**
         * Implemented inside processPhotos; index is the photo's position in the batch.
         */
        interface ResultListener {
            void onPhotoDone(String filePath, int index);

            void onPhotoError(Exception ex, int index);
        }
    }

    /**
     * Within a result, headClips and headUrls are filled in matching order.
     */
    static class PhotoLocationResult {
        List<FileClip> headClips;
        List<String> headUrls;

        /**
         * getPhotoLocation fills only headClips and headUrls, so these tail lists stay null in its
         * results.
         */
        List<FileClip> tailClips;
        List<String> tailUrls;
    }

}
