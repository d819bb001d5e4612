/*
 * Runs story video preview and export for the process through one background HandlerThread. The
 * control methods queue a Message, first dropping any still-pending message of the same kind, and
 * MessageHandler calls the private handlers on that thread. initDisplayContext also stores the
 * SurfaceTexture directly. setDataSource builds the TStory that both the preview TPlayer and the
 * export TProducer are given. ensurePlayer needs the SurfaceTexture, and the display context is
 * sized from the last setDisplaySize. Progress is forwarded through the two listener interfaces,
 * and releaseEngine tears everything down and quits the thread.
 */
package com.dw.btime.engine;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TPlayer;
import com.dw.babystory.TProducer;
import com.dw.babystory.TStory;
import com.dw.babystory.TTextInfo;
import com.dw.btime.bbstory.struct.PlayerParam;
import com.dw.btime.util.DateUtils;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BTVideoEngine {
    /**
     * Frame size of every exported video, used for the producer's display context whatever size
     * the on-screen display has.
     */
    public final static int VIDEO_OUTPUT_WIDTH = 640;
    public final static int VIDEO_OUTPUT_HEIGHT = 640;

    private final static String TAG = "BTVideoEngine";
    /**
     * Created lazily by getInstance and cleared by releaseEngine, after which getInstance builds a
     * new engine.
     */
    private static BTVideoEngine instance;
    private SurfaceTexture surfaceTexture;
    /**
     * True only in a short window after ensurePlayer creates a player. It is cleared when creation
     * fails, on a player progress event with operation 9, or by resetInitializedRunnable 1000 ms
     * later. A call to ensurePlayer that finds an existing player also clears it.
     */
    private boolean playerInitialized = false;
    /**
     * Written by handleDisplaySize and zeroed by releasePlayer(true); read only when
     * handleDisplayContext runs.
     */
    private int displayWidth, displayHeight;
    private TDisplayContext displayContext;
    /**
     * Path of the most recent export. handleSaveVideo checks whether this file exists to decide
     * between exporting again and reporting the existing file.
     */
    private String outputVideoPath;
    private TPlayer player;
    private TStory story;
    private TProducer producer;
    private OnSaveProgressListener saveProgressListener;
    private OnPlayProgressListener playProgressListener;
    /**
     * Posted on the engine handler 1000 ms after a player is created, so the flag drops even if no
     * progress event arrives.
     */
    private Runnable resetInitializedRunnable = new Runnable() {
        @Override
        public void run() {
            playerInitialized = false;
        }
    };

    public boolean isPlayerInit() {
        return playerInitialized;
    }

    public interface OnSaveProgressListener {
        /**
         * outputPath is the file of the export being reported. savePlay is true for every producer
         * callback and false for the two reports handleSaveVideo sends itself.
         */
        void onSaveProgressChanged(int operation, int level1Progress, int level2Progress, int level2Code, String outputPath, boolean savePlay);
    }

    /**
     * Holds one listener; a new one replaces the previous one.
     */
    public void setOnSaveProgressListener(OnSaveProgressListener listener) {
        this.saveProgressListener = listener;
    }

    /**
     * Clears the listener only if it is the same instance, so removing a stale listener keeps a
     * newer one in place.
     */
    public void removeOnSaveProgressListener(OnSaveProgressListener listener) {
        if (saveProgressListener == listener) {
            saveProgressListener = null;
        }
    }

    public interface OnPlayProgressListener {
        /**
         * Arguments are passed on unchanged from the TPlayer progress callback.
         */
        void onPlayProgressChanged(TPlayer player, int operation, int level1Progress, int level2Progress, int level2Code);
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener) {
        this.playProgressListener = listener;
    }

    public void removeOnPlayProgressListener(OnPlayProgressListener listener) {
        if (playProgressListener == listener) {
            playProgressListener = null;
        }
    }

    private HandlerThread handlerThread;
    private MessageHandler handler;
    /**
     * Message codes, all distinct, for the switch in MessageHandler.
     */
    public final static int MSG_INIT = 40;
    public final static int MSG_UINIT = 41;
    public final static int MSG_VIDEO_SAVE = 37;
    public final static int MSG_VIDEO_SAVE_QUIT = 38;
    public final static int MSG_VIDEO_PRODUCER_UNINIT = 39;
    public final static int MSG_PLAYER_PLAY = 32;
    public final static int MSG_PLAYER_PAUSE = 33;
    public final static int MSG_PLAYER_RESUME = 34;
    public final static int MSG_PLAYER_SEEK = 35;
    public final static int MSG_PLAYER_STOP = 36;
    public final static int MSG_SET_DISPLAY_WIDTH_HEIGHT = 42;
    public final static int MSG_SET_DATA_SOURCE = 43;

    /**
     * The handler is bound to the new thread's looper, so every handleMessage and posted runnable
     * runs on that thread.
     */
    private BTVideoEngine() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper());
    }

    public static BTVideoEngine getInstance() {
        if (instance == null)
            instance = new BTVideoEngine();
        return instance;
    }

    public static boolean isEngineValid() {
        return instance != null;
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }

    /**
     * The same directory that createOutputVideoFile places its file in.
     */
    public static File getOutputVideoDir() {
        String dirPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "bbstory";
        return new File(dirPath);
    }

    /**
     * Builds the name VID_<local time to the second>.mp4 under DCIM/bbstory. Only the File object
     * is made here; no file is created.
     */
    private static File createOutputVideoFile() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = simpleDateFormat.format(new Date());
        String outputVideoPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "bbstory" + File.separator +
                "VID_" + timeStamp + ".mp4";
        return new File(outputVideoPath);
    }

    public void setDisplaySize(int width, int height) {
        // Only the latest pending size is kept. The size has no effect on an existing context
        // until the next MSG_INIT is handled.
        handler.removeMessages(MSG_SET_DISPLAY_WIDTH_HEIGHT);
        Message msg = handler.obtainMessage(MSG_SET_DISPLAY_WIDTH_HEIGHT);
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);
    }

    public void initDisplayContext(SurfaceTexture surfaceTexture) {
        // The field is set at once on the caller's thread, while the display context that uses it
        // is built later on the engine thread.
        if (this.surfaceTexture == null || !this.surfaceTexture.equals(surfaceTexture)) {
            this.surfaceTexture = surfaceTexture;
        }

        // Collapses repeated init requests into one rebuild.
        handler.removeMessages(MSG_INIT);
        handler.sendEmptyMessage(MSG_INIT);
    }

    public void unInitDisplayContext(boolean uninitEglContext) {
        handler.removeMessages(MSG_UINIT);
        Message msg = handler.obtainMessage(MSG_UINIT);
        // Boxed into msg.obj and unboxed by the cast in handleMessage.
        msg.obj = uninitEglContext;
        handler.sendMessage(msg);
    }

    /**
     * true plays from the start; false rewinds to the start and pauses.
     */
    public void playVideo(boolean play) {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_PLAY);
            Message msg = handler.obtainMessage(MSG_PLAYER_PLAY);
            msg.obj = play;
            handler.sendMessage(msg);
        }
    }

    public void pauseVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_PAUSE);
            Message msg = handler.obtainMessage(MSG_PLAYER_PAUSE);
            handler.sendMessage(msg);
        }
    }

    public void stopVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_STOP);
            Message msg = handler.obtainMessage(MSG_PLAYER_STOP);
            handler.sendMessage(msg);
        }
    }

    public void resumeVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_RESUME);
            Message msg = handler.obtainMessage(MSG_PLAYER_RESUME);
            handler.sendMessage(msg);
        }
    }

    public void seekVideo(int time, boolean autoStart) {
        if (handler != null) {
            handler.removeMessages(MSG_PLAYER_SEEK);
            Message msg = handler.obtainMessage(MSG_PLAYER_SEEK);
            msg.arg1 = time;
            // Time goes in arg1 and autoStart in arg2 as 1 or 0; handleSeek reads back arg2 == 1.
            msg.arg2 = autoStart ? 1 : 0;
            handler.sendMessage(msg);
        }
    }

    public void unInitVideoProducer() {
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_PRODUCER_UNINIT);
            Message msg = handler.obtainMessage(MSG_VIDEO_PRODUCER_UNINIT);
            handler.sendMessage(msg);
        }
    }

    public void saveVideo(boolean overwrite, boolean savePlay) {
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_SAVE);
            Message msg = handler.obtainMessage(MSG_VIDEO_SAVE);
            msg.obj = overwrite;
            // Stored inverted: arg1 0 means savePlay is true, and handleSaveVideo decodes it with
            // arg1 == 0.
            msg.arg1 = savePlay ? 0 : 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Handled by handleQuitSaveVideo, which also deletes the partly written output file.
     */
    public void quitSaveVideo() {
        if (handler != null) {
            handler.removeMessages(MSG_VIDEO_SAVE_QUIT);
            Message msg = handler.obtainMessage(MSG_VIDEO_SAVE_QUIT);
            handler.sendMessage(msg);
        }
    }

    public void setDataSource(PlayerParam playerParam) {
        // A null playerParam is dropped here, so no story rebuild is queued.
        if (playerParam != null && handler != null) {
            handler.removeMessages(MSG_SET_DATA_SOURCE);
            Message msg = handler.obtainMessage(MSG_SET_DATA_SOURCE);
            msg.obj = playerParam;
            handler.sendMessage(msg);
        }
    }

    class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;

            switch (msg.what) {
                case MSG_SET_DATA_SOURCE:
                    prepareStory(msg);
                    break;
                case MSG_SET_DISPLAY_WIDTH_HEIGHT:
                    handleDisplaySize(msg);
                    break;
                case MSG_INIT:
                    handleDisplayContext(msg);
                    break;
                case MSG_UINIT:
                    releasePlayer((boolean) msg.obj);
                    break;
                case MSG_PLAYER_PLAY:
                    // Play and resume create the player first if none exists. Pause, seek and stop
                    // act only on an existing player.
                    ensurePlayer();
                    handlePlay(msg);
                    break;
                case MSG_PLAYER_PAUSE:
                    handlePause(msg);
                    break;
                case MSG_PLAYER_RESUME:
                    ensurePlayer();
                    handleResume(msg);
                    break;
                case MSG_PLAYER_SEEK:
                    handleSeek(msg);
                    break;
                case MSG_PLAYER_STOP:
                    handleStop(msg);
                    break;
                case MSG_VIDEO_SAVE:
                    handleSaveVideo(msg);
                    break;
                case MSG_VIDEO_SAVE_QUIT:
                    handleQuitSaveVideo(msg);
                    break;
                case MSG_VIDEO_PRODUCER_UNINIT:
                    releaseProducer();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * The player is discarded first because it was initialized with the old story. Then the old
     * story is uninitialized and a new one is built. The order is music directory, photos, texts,
     * theme, then music. If any step throws, story keeps the new TStory with whatever was added
     * before the failure.
     */
    private void prepareStory(Message msg) {
        PlayerParam playerParam = (PlayerParam) msg.obj;
        if (playerParam != null) {
            try {
                // Kept in its own try so a failing player teardown still leads to a story rebuild;
                // player ends up null either way.
                if (player != null) {
                    player.stop();
                    player.unInit();
                    player = null;
                }
            } catch (TException te) {
                player = null;
                te.printStackTrace();
            }

            try {

                if (story != null) {
                    story.unInit();
                    story = null;
                }

                story = new TStory();
                story.init(playerParam.musicDir);

                //底图照片
                if (playerParam.getAllPhotoInfos() != null && !playerParam.getAllPhotoInfos().isEmpty()) {
                    for (TPhotoInfo photoInfo : playerParam.getAllPhotoInfos()) {
                        // Copies only imgPath, startRect, endRect and rotation into a fresh
                        // TPhotoInfo, so the story never gets the caller's objects.
                        TPhotoInfo info = new TPhotoInfo();
                        info.imgPath = photoInfo.imgPath;
                        info.startRect = photoInfo.startRect;
                        info.endRect = photoInfo.endRect;
                        info.rotation = photoInfo.rotation;
                        story.insertPhoto(info);
                    }
                }

                //动态贴纸
                if (playerParam.textInfos != null && !playerParam.textInfos.isEmpty()) {
                    for (TTextInfo textInfo : playerParam.textInfos) {
                        // Text infos are inserted as given, not copied.
                        story.insertText(textInfo);
                    }
                }

                //模板
                story.applyTheme(playerParam.templatePath);

                //音乐
                story.setMusic(playerParam.musicInfo);
            } catch (TException te) {
                te.printStackTrace();
            }
        }
    }

    private void handleDisplaySize(Message msg) {
        this.displayWidth = msg.arg1;
        this.displayHeight = msg.arg2;
    }

    /**
     * An existing context is kept only if its size still matches. For example, a 1080x1080 context
     * with the display size now 720x720 is dropped and rebuilt at 720x720. A new SurfaceTexture at
     * the same size reuses the old context.
     */
    private void handleDisplayContext(Message msg) {
        if (msg == null) return;
        try {
            if (displayContext != null) {
                if (displayContext.getWidth() != displayWidth || displayContext.getHeight() != displayHeight) {
                    displayContext = null;
                }
            }

            if (displayContext == null) {
                displayContext = TDisplayContext.newInstance(new TRect(0, 0, displayWidth, displayHeight),
                        surfaceTexture);
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    /**
     * player is null afterwards in every case. The display context and size are reset only when
     * uninitEglContext is true, so a later MSG_INIT builds a 0x0 context unless setDisplaySize is
     * called first.
     */
    private void releasePlayer(boolean uninitEglContext) {
        try {
            if (player != null) {
                player.stop();
                player.unInit();
                player = null;//有可能unInit会失败
            }
        } catch (TException te) {
            player = null;
            te.printStackTrace();
        }

        if (uninitEglContext) {
            displayWidth = 0;
            displayHeight = 0;
            if (displayContext != null) {
                displayContext = null;
            }
        }
    }

    /**
     * Returns the existing player, or creates one with whatever displayContext and story currently
     * hold. It returns null when no SurfaceTexture is set or when init throws.
     */
    private TPlayer ensurePlayer() {

        if (player == null) {
            this.playerInitialized = true;
            if (surfaceTexture == null) {
                this.playerInitialized = false;
                return null;
            }
            try {
                player = new TPlayer();
                player.init(displayContext, story,
                        new TPlayer.IPlayerProgressListener() {
                            @Override
                            public void onProgress(TPlayer source, int operation, int level1Progress, int level2Progress, int level2Code) {
                                // Operation 9 ends the initializing window before the 1000 ms
                                // timer does.
                                if (operation == 9) {
                                    playerInitialized = false;
                                }

                                if (playProgressListener != null) {
                                    playProgressListener.onPlayProgressChanged(source, operation, level1Progress,
                                            level2Progress, level2Code);
                                }
                            }
                        });

                handler.postDelayed(resetInitializedRunnable, 1000);

            } catch (TException te) {
                te.printStackTrace();
                this.playerInitialized = false;
                player = null;
            }
        } else {
            this.playerInitialized = false;
        }
        return player;
    }

    private void handlePlay(Message msg) {
        try {
            if (player != null) {
                // Rewinding first makes play always begin at time 0, whether it starts or pauses.
                player.seek(0);
                if ((boolean) msg.obj) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    private void handlePause(Message msg) {
        if (player != null) {
            try {
                player.pause();
            } catch (TException te) {
                te.printStackTrace();
            }
        }
    }

    private void handleResume(Message msg) {
        try {
            if (player != null) {
                player.resume();
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    private void handleStop(Message msg) {
        if (player != null) {
            try {
                player.stop();
            } catch (TException te) {
                te.printStackTrace();
            }
        }
    }

    private void handleSeek(Message msg) {
        final int msec = msg.arg1;
        final boolean autoPlay = (msg.arg2 == 1);
        try {
            if (player != null) {
                player.seek(msec);
                if (autoPlay) {
                    player.start();
                }
            }
        } catch (TException te) {
            te.printStackTrace();
        }
    }

    private void releaseProducer() {
        // producer is set to null even if stop or unInit throws.
        if (producer != null) {
            try {
                producer.stop();
                producer.unInit();
            } catch (TException te) {
                te.printStackTrace();
            }
            producer = null;
        }
    }

    /**
     * A new export runs only when overwrite is set or the last output file is missing. For
     * example, if the last export still exists and overwrite is false, nothing is produced and the
     * listener gets that path with level1Progress 1.
     */
    private void handleSaveVideo(Message msg) {
        boolean overwrite = (boolean) msg.obj;
        boolean savePlay = msg.arg1 == 0;

        // A null or empty path counts as a missing file.
        boolean outputFileExist = !TextUtils.isEmpty(outputVideoPath) ?
                (new File(outputVideoPath)).exists() : false;

        if (overwrite || !outputFileExist) {
            try {
                // The preview player is discarded before exporting; the next play or resume
                // recreates it through ensurePlayer.
                if (player != null) {
                    player.stop();
                    player.unInit();
                    player = null;
                }

                File outputDir = getOutputVideoDir();
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                // A new timestamped path is used for each export, even with overwrite. The earlier
                // file is not deleted here.
                outputVideoPath = createOutputVideoFile().getAbsolutePath();
                producer = new TProducer();

                // This local context is separate from the preview field. With savePlay it gets no
                // SurfaceTexture; otherwise it gets the preview's one.
                TDisplayContext displayContext = TDisplayContext.newInstance(new TRect(0, 0,
                        VIDEO_OUTPUT_WIDTH, VIDEO_OUTPUT_HEIGHT), savePlay ? null : surfaceTexture);

                // The current time is passed through DateUtils.transferGMC2UTC, formatted as
                // yyyy-MM-dd HH:mm:ss, and given to producer.init as displayTime.
                long utcTime = DateUtils.transferGMC2UTC((new Date()).getTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String displayTime = simpleDateFormat.format(new Date(utcTime));

                // A final copy is taken so callbacks keep reporting this export's path even if
                // outputVideoPath changes later.
                final String outputPath = outputVideoPath;
                producer.init(displayContext, story, new TProducer.IProducerProgressListener() {
                    @Override
                    public void onProgress(TProducer source, int operation, int level1Progress, int level2Progress, int level2Code) {
                        if (saveProgressListener != null) {
                            saveProgressListener.onSaveProgressChanged(
                                    operation, level1Progress, level2Progress, level2Code, outputPath, true);
                        }
                    }
                }, outputVideoPath, displayTime, savePlay);

                producer.start();
            } catch (TException te) {
                te.printStackTrace();
                // Reported as a save that stopped short of its end, so the caller ends its wait.
                if (saveProgressListener != null) {
                    saveProgressListener.onSaveProgressChanged(6, 0, 1, 0, outputVideoPath, false);
                }
            }
        } else {
            // Same operation code as the failure report, but with level1Progress 1 instead of 0,
            // and the existing file's path.
            if (saveProgressListener != null) {
                saveProgressListener.onSaveProgressChanged(6, 1, 1, 0,
                        outputVideoPath, false);
            }
        }
    }

    private void handleQuitSaveVideo(Message msg) {
        // Runs only while a producer exists. The file is deleted before stopping, and if stop or
        // unInit throws, producer stays set.
        if (producer != null) {
            try {
                if (outputVideoPath != null) {
                    File file = new File(outputVideoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                producer.stop();
                producer.unInit();
                producer = null;
            } catch (TException te) {
                te.printStackTrace();
            }
        }
    }

    /**
     * The release is posted to the front of the engine thread's queue and the looper quits there.
     * Messages still queued when the looper quits are not handled. Clearing instance makes the
     * next getInstance build a new engine with a new thread.
     */
    public void releaseEngine() {
        // The thread is kept in a local because the field is cleared at once, while quit runs
        // later inside the posted runnable.
        final HandlerThread thread = handlerThread;
        handlerThread = null;
        if (handler != null) {
            // Posted at the front so teardown runs before any message already queued.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    releasePlayer(true);
                    releaseProducer();
                    if (story != null) {
                        story.unInit();
                        story = null;
                    }
                    surfaceTexture = null;
                    // Cleared on the engine thread; later calls that check handler for null then
                    // do nothing.
                    handler = null;
                    if (thread != null) {
                        thread.quit();
                    }
                }
            });
        }
        // Cleared right away on the calling thread, before the posted teardown has run.
        instance = null;
    }
}
