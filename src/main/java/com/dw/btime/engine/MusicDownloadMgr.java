/*
 * Downloads music files one at a time on a background worker thread and records their download
 * states in TreasuryMgr. add queues a DownloadTask in pendingTasks. The worker, waiting on lock,
 * moves a task into downloadingTasks only while that list is empty, then starts a
 * DownloadFileThread. Its completion callback removes the task, stores the result for the track
 * and its album, calls the task's listener and wakes the worker for the next task. The task
 * collections and the stopped flag are guarded by lock, which pause, delete, cancel and cancelAll
 * take while editing them; the constructor starts the worker and stop ends it.
 */
package com.dw.btime.engine;

import android.graphics.Bitmap;
import android.os.Process;
import android.text.TextUtils;

import com.dw.btime.treasury.view.TreasuryAlbumItem;
import com.dw.btime.treasury.view.TreasuryAudioItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MusicDownloadMgr {
    /**
     * Holds at most one task: the worker adds only while the list is empty, and the completion
     * callback, pause, delete and cancelAll remove it.
     */
    private List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
    /**
     * Tasks waiting for the worker, taken in insertion order.
     */
    private Queue<DownloadTask> pendingTasks = new LinkedList<DownloadTask>();
    private Thread downloadThread;
    /**
     * Set under lock by stop; the worker reads it at the top of each loop pass and returns when it
     * is set.
     */
    private boolean stopped;
    /**
     * Monitor for both task collections and the stopped flag, and the object the worker waits on;
     * each wake-up goes through notifyAll on it.
     */
    private final Object lock = new Object();
    /**
     * Last DownloadFileThread the worker started; pause and delete act on it, and it stays set
     * after that download ends.
     */
    private DownloadFileThread currentDownload;
    /**
     * onDownload's state is the value returned by updateDownloadState and result is the
     * DownloadFileThread result code, or 0 when the file already exists; onChanged is only called
     * with 2, when a transfer starts.
     */
    public interface OnDownloadListener {
        void onDownload(int musicId, int albumId, boolean fromAlbum, int state, int result);
        void onProgress(int musicId, int albumId, boolean fromAlbum, String url, int progress, int max);
        void onChanged(int musicId, int albumId, boolean fromAlbum, int state);
    }

    /**
     * One queued download; inAlbum marks a track fetched as part of an album, which makes
     * completion and progress also account for the album's other tracks.
     */
    static class DownloadTask {
        int musicId;
        int albumId;
        String url;
        String localPath;
        OnDownloadListener listener;
        boolean inAlbum;

        DownloadTask(int musicId, int albumId, String url, String localPath, boolean fromAlbum, OnDownloadListener l) {
            this.musicId = musicId;
            this.albumId = albumId;
            this.url = url;
            this.localPath = localPath;
            listener = l;
            this.inAlbum = fromAlbum;
        }
    }

    public MusicDownloadMgr() {
        startThread();
    }

    /**
     * Returns early when a worker exists, so repeated calls start only one thread; stopped is
     * cleared first so a restarted worker does not exit at once.
     */
    private void startThread() {
        if(downloadThread != null) return;
        stopped = false;
        Thread th = new Thread(new DownloadRunnable());
        th.setName("download-manager");
        th.start();
        downloadThread = th;
    }

    /**
     * The flag is set and waiters notified under lock so a worker blocked in wait sees it and
     * returns; join then waits for its loop to end. A transfer already running on a
     * DownloadFileThread is not stopped. If join is interrupted, downloadThread stays set and
     * startThread will not create another worker.
     */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
        if (downloadThread != null) {
            try {
                downloadThread.join();
                downloadThread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Returns silently on a null path, URL or listener, or when the SD card check fails. A task
     * matching the active task's URL and path is dropped; only the active task is compared, not
     * the pending ones.
     */
    public void add(int musicId, int albumId, boolean inAlbum, boolean startDownload, String localPath, String url, OnDownloadListener l) {
        if(localPath == null || url == null || l == null) return;
        if(!StorageUtils.isSDCardValid()){
            BTLog.w("MusicDownLoadMgr", "sdcard invaild");
            return;
        }
        // startDownload runs after the task is queued. When startDownload is false, the task
        // waits for a later notify, such as a finished download.
        synchronized (lock) {
            DownloadTask dt = findDownloading(url, localPath);
            if (dt != null) {
                return;
            }
            dt = new DownloadTask(musicId, albumId, url, localPath, inAlbum, l);
            pendingTasks.add(dt);
        }
        if(startDownload) {
            startDownload();
        }
    }

    /**
     * Starts a new worker if stop ended the old one, then wakes the worker so it checks
     * pendingTasks.
     */
    public void startDownload() {
        if (downloadThread == null) {
            startThread();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Removes only the first pending task with this URL and reports whether one was found; the
     * active task and its transfer are left alone. A null URL returns false.
     */
    public boolean cancel(String url) {
        if (url == null) return false;

        boolean result = false;
        synchronized (lock) {
            Iterator<DownloadTask> iter = pendingTasks.iterator();
            while (iter.hasNext()) {
                DownloadTask dt = iter.next();
                if (url.equals(dt.url)) {
                    iter.remove();
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Removes the task from both collections, stops its transfer if it is the active one and
     * deletes its local file. Everything runs under lock, and the helpers re-enter it, which Java
     * monitors allow.
     */
    public void pause(String url, String localPath) {
        synchronized (lock) {
            // Cancels currentDownload only when it is fetching this task.
            DownloadTask active = removeDownloading(url, localPath);
            if(active != null && currentDownload != null){
                currentDownload.cancel();
            }
            // Also drops a pending copy with the same URL, so the worker does not start the paused
            // track again.
            cancel(url);
            if(active != null && currentDownload != null){
                currentDownload.resetDownLoadedSize();
            }
            deleteLocalFile(localPath);
            // A cancelled download never calls back, so the worker is woken here for the next
            // pending task.
            lock.notifyAll();
        }
    }

    /**
     * Removes the task from both collections like pause, but leaves the running DownloadFileThread
     * going, keeps the local file and does not wake the worker. resetDownLoadedSize is called
     * whenever a download thread has been started, whichever track it is fetching.
     */
    public void delete(String url, String localPath) {
        synchronized (lock) {
            removeDownloading(url, localPath);
            cancel(url);
            if(currentDownload != null){
                currentDownload.resetDownLoadedSize();
            }
        }
    }

    /**
     * Empties both collections; a transfer already running continues, and when it ends its
     * callback finds no task, so no state is written, though the worker is still woken.
     */
    public void cancelAll() {
        synchronized (lock) {
            pendingTasks.clear();
            downloadingTasks.clear();
        }
    }

    /**
     * Matches on both URL and path; url must be non-null since equals is called on it, and a null
     * localPath never matches. Returns the removed task or null.
     */
    private DownloadTask removeDownloading(String url, String localPath) {
        synchronized (lock) {
            for (int i = 0; i < downloadingTasks.size(); i++) {
                DownloadTask dt = downloadingTasks.get(i);
                if (url.equals(dt.url) && localPath != null && localPath.equals(dt.localPath)) {
                    downloadingTasks.remove(i);
                    return dt;
                }
            }
        }
        return null;
    }

    /**
     * Same match as removeDownloading, but the task stays in the list.
     */
    private DownloadTask findDownloading(String url, String localPath) {
        synchronized (lock) {
            for (int i = 0; i < downloadingTasks.size(); i++) {
                DownloadTask dt = downloadingTasks.get(i);
                if (url.equals(dt.url) && localPath != null && localPath.equals(dt.localPath)) {
                    return dt;
                }
            }
        }
        return null;
    }

    /**
     * Maps result to a track state: -1 to 4 with the file deleted, 0 to 0, any other value to 3
     * with the file deleted. For an album task it then derives the album state from all of that
     * album's stored tracks and returns it when set, else the track state. Both stay -1 when the
     * track is unknown and no album state is set; callers report nothing for a negative value.
     */
    private int updateDownloadState(int musicId, int albumId, int result, boolean fromAlbum){
        int musicState = -1;
        int albumState = -1;
        TreasuryMgr tMgr = BTEngine.singleton().getTreasuryMgr();
        TreasuryAudioItem music = tMgr.getDownMusic(musicId);
        if(music != null){
            if(result == -1){
                //fail
                music.downState = 4;
                musicState = 4;
                deleteLocalFile(music.localFilename);
            }else if(result == 0){
                //success
                music.downState = 0;
                musicState = 0;
            }else {
                //pause
                music.downState = 3;
                musicState = 3;
                deleteLocalFile(music.localFilename);
            }
            tMgr.updateDownMusic(music);
        }

        // A track in state 1 makes the method return -1 at once, without saving the album.
        // Otherwise all tracks done gives 0, any paused gives 3, else any in 4 or 5 gives 5, and
        // if none applies the album keeps its state but is still saved. Example: 4 tracks, 2 done,
        // 1 paused, 1 failed: no track in 1, 2 is not 4, pause count 1, so 3. An empty or null
        // track list counts as all done and gives 0.
        if(fromAlbum){
            TreasuryAlbumItem album = tMgr.getDownAlbum(albumId);
            if(album != null) {
                List<TreasuryAudioItem> musicList = tMgr.getDownMusicsByAlbumId(albumId);
                boolean downing = false;
                int allCount = 0;
                int allDoneCount = 0;
                int allFailCount = 0;
                int allPauseCount = 0;
                if(musicList != null){
                    allCount = musicList.size();
                    for(int i = 0; i < allCount; i++){
                        TreasuryAudioItem item = musicList.get(i);
                        if(item != null){
                            if(item.downState == 0){
                                allDoneCount ++;
                                continue;
                            }
                            if(item.downState == 1){
                                downing = true;
                                break;
                            }
                            if(item.downState == 5
                                    || item.downState == 4){
                                allFailCount ++;
                                continue;
                            }
                            if(item.downState == 3){
                                allPauseCount ++;
                            }
                        }
                    }
                }
                if(downing){
                    return -1;
                }else{
                    if(allCount == allDoneCount){
                        //all finished
                        albumState = 0;
                        album.downState = 0;
                    }else if(allPauseCount > 0){
                        albumState = 3;
                        album.downState = 3;
                    }else if(allFailCount > 0){
                        albumState = 5;
                        album.downState = 5;
                    }

                }
                tMgr.updateDownAlbum(album);
            }
        }
        // album state when it was changed, otherwise the music state
        return albumState != -1 ? albumState : musicState;
    }

    /**
     * Deletes the first file in localPath's directory whose absolute path contains localPath, so a
     * file named localPath plus a suffix can match too. Any exception is swallowed, including the
     * NullPointerException that new File throws when the path has no parent.
     */
    private void deleteLocalFile(String localPath){
        try{
            if(TextUtils.isEmpty(localPath)){
                return;
            }
            File file = new File(localPath);
            String parentPath = file.getParent();
            File parent = new File(parentPath);
            File[] files = parent.listFiles();
            if(files != null){
                for(File f : files){
                    if(f != null && !TextUtils.isEmpty(f.getAbsolutePath()) && f.getAbsolutePath().contains(localPath)){
                        f.delete();
                        return;
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Takes one task when none is active, otherwise waits on lock until notified. After taking a
     * task it loops without waiting, finds downloadingTasks full and waits until the completion
     * callback, pause or stop wakes it.
     */
    class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                DownloadTask dt = null;
                synchronized (lock) {
                    if (stopped) return;

                    if (!pendingTasks.isEmpty() && downloadingTasks.size() < 1) {
                        dt = pendingTasks.poll();
                        if (dt != null) {
                            // A task whose file already exists is not made active; outside the
                            // lock it is reported as finished without any transfer.
                            File file = new File(dt.localPath);
                            if (!file.exists()) {
                                downloadingTasks.add(dt);
                            }
                        }
                    } else {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                if (dt != null) {
                    final TreasuryMgr tMgr = BTEngine.singleton().getTreasuryMgr();
                    File file = new File(dt.localPath);
                    // An existing file counts as a successful download with result 0; continue
                    // then returns to the top, so the next pending task is taken without waiting.
                    if(file.exists()){
                        int state = updateDownloadState(dt.musicId, dt.albumId, 0, dt.inAlbum);
                        if(state >= 0){
                            dt.listener.onDownload(dt.musicId, dt.albumId, dt.inAlbum,state, 0);
                        }
                        continue;
                    }
                    // Creates missing parent folders before the transfer writes the file.
                    String foldPath = file.getParent();
                    if(foldPath != null){
                        File fold = new File(foldPath);
                        if(!fold.exists()){
                            fold.mkdirs();
                        }
                    }
                    DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener(){
                        @Override
                        public void onDownload(int result, Bitmap bitmap, String url, String localPath) {
                            DownloadTask task = removeDownloading(url, localPath);
                            if (task != null) {
                                int state = updateDownloadState(task.musicId, task.albumId, result, task.inAlbum);
                                if(state >= 0){
                                    task.listener.onDownload(task.musicId, task.albumId, task.inAlbum, state, result);
                                }
                            }
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onProgress(String url, String localPath, int progress, int max) {
                            // Skips reports with no known total, which also keeps the division
                            // below from using a zero divisor.
                            if(max <= 0) return;
                            DownloadTask task = findDownloading(url, localPath);
                            if(task != null) {
                                // For an album task the values cover the whole album at 100 units
                                // per track. Example: 3 tracks, 1 done, 50 of 200 units of the
                                // current file: 50*100/200 = 25, plus 100 gives 125 out of 300.
                                if(task.inAlbum) {
                                    List<TreasuryAudioItem> musicList = tMgr.getDownMusicsByAlbumId(task.albumId);
                                    int allCount = 0;
                                    int downed = 0;
                                    if(musicList != null){
                                        allCount = musicList.size();
                                        for(int i = 0; i < allCount; i++){
                                            TreasuryAudioItem item = musicList.get(i);
                                            if(item != null && item.downState == 0){
                                                downed ++;
                                            }
                                        }
                                    }
                                    progress = progress * 100 / max + 100 * downed;
                                    max = allCount * 100;
                                }
                                task.listener.onProgress(task.musicId, task.albumId, task.inAlbum, localPath, progress, max);
                            }
                        }
                    };
                    // Marks the track as state 2 before the transfer starts. An album moves to 2
                    // and fires onChanged only while it is in state 1, whereas a single track
                    // fires onChanged each time. If TreasuryMgr does not know the track, nothing
                    // is marked or reported but the download still runs.
                    TreasuryAudioItem music = tMgr.getDownMusic(dt.musicId);
                    if(music != null) {
                        music.downState = 2;
                        tMgr.updateDownMusic(music);
                        if(dt.inAlbum) {
                            TreasuryAlbumItem album = tMgr.getDownAlbum(dt.albumId);
                            if(album != null && album.downState == 1){
                                album.downState = 2;
                                tMgr.updateDownAlbum(album);
                                dt.listener.onChanged(dt.musicId, dt.albumId, dt.inAlbum, 2);
                            }
                        }else{
                            dt.listener.onChanged(dt.musicId, dt.albumId, dt.inAlbum, 2);
                        }
                    }
                    DownloadFileThread download = new DownloadFileThread(dt.url, dt.localPath, false, listener);
                    download.start();
                    // Stored so pause and delete can reach the running transfer; it is assigned
                    // only after start has been called.
                    currentDownload = download;
                }
            }
        }
    }
}
