/*
 * Plays a list of music items through a bound BBMusicService, which reports state changes, control
 * actions and seek events back to this object through OnBBMusicPlayerCallBack. The player keeps
 * the caller's list (sourceList) and the list that indices refer to (playList, a shuffled copy in
 * random mode), plus the current index and item. setPlayList is the entry point; playNext and
 * playPrevious then move within the list, or send a request through MusicRequestRouter whose
 * answer arrives in onResponse, which merges the items and restarts playback. A handler on the
 * creating thread ticks position every 450 ms, counts down a time limit every 500 ms and polls
 * chapter progress every 5 s; a count limit is counted on each completed track. An ongoing
 * notification with custom small and big views mirrors the current item and state, and release
 * tears everything down.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.Utils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.MusicRequestRouter;

/**
 * Glue between callers, the bound service and the request router; each public-facing method is
 * package-private and expects to be called on the thread that owns the handler.
 */
public class BBMusicPlayer implements OnBBApiResponseListener, OnBBMusicPlayerCallBack{
    private static final String TAG = "BBMusicPlayer";

    /**
     * List that playIndex points into; it is the same instance as sourceList in order, singleCycle
     * and FM modes, and a shuffled copy of it in random mode for other sources.
     */
    private List<BBMusicItem> playList;
    /**
     * List as the caller supplied it (grown by FM responses); getPlayList returns this one, not
     * the shuffled order.
     */
    private List<BBMusicItem> sourceList;
    /**
     * Set to true by startPlayback and back to false only by release; exposed through
     * isStopRequested.
     */
    private boolean stopRequested = false;
    private BBPlayMode playMode = BBPlayMode.order;
    private BBLimitMode limitMode = BBLimitMode.none;
    private int countLimit = 0;
    /**
     * Tracks completed during a count limit; incremented in onStateChanged(Completed) and reset
     * when the limit is set or reached.
     */
    private int countPlayed = 0;
    /**
     * Length of the sleep timer in milliseconds; zero means no time limit.
     */
    private long timeLimit = 0;
    /**
     * Wall-clock start of the timer; remaining time is always timeLimit minus the time elapsed
     * since this value.
     */
    private long timeLimitStart = 0;
    /**
     * True while the countdown message still has to be scheduled the next time playback enters
     * Playing; it is cleared once the message is queued.
     */
    private boolean timeLimitArmed = true;
    private long currentMusicId;
    private long currentSetId;
    /**
     * Index into playList of the item being played or about to be played.
     */
    private int playIndex;
    private BBState state;
    private BBMusicItem currentItem;
    private List<OnBBMusicPlayStateListener> playStateListeners;
    private List<OnBBInterceptor> interceptors;
    private BBMusicService musicService;
    private Context context;
    private BBProgressMgr progressMgr;
    private MusicRequestRouter playReporter;
    /**
     * Origin of the current list; set at the end of setPlayList and used to decide between local
     * stepping and server requests.
     */
    private BBSource source = BBSource.None;
    /**
     * Only used to log the actual interval between progress ticks.
     */
    private long lastTickTime;

    private Notification notification = null;
    private RemoteViews smallNotificationViews;
    private RemoteViews bigNotificationViews;
    private ServiceConnection serviceConnection;
    private boolean canPlayAll;
    private NotificationManager notificationManager;
    private OnBBJumpSeekListener jumpSeekListener;
    /**
     * True between a seek request and onSeekCompleted, so a second seek is dropped instead of
     * stacked on the first.
     */
    private boolean seeking = false;

    /**
     * Last raw position seen by the progress tick for chapters; -1 means no tick has happened yet,
     * so the first tick always runs the correction.
     */
    private int lastChapterPosition = -1;
    /**
     * lastMusicId, lastSource and lastSetId describe the item that was left, and are what
     * stopPlayback reports.
     */
    private long lastMusicId;
    private @Nullable BBSource lastSource;
    private long lastSetId;

    /**
     * Last position delivered to listeners by the progress tick; sent with the stop report for the
     * item being left.
     */
    private long lastPosition;

    /**
     * Keeps the application context so the player does not hold the caller's Activity; binding is
     * asynchronous, so musicService stays null until onServiceConnected runs and service calls are
     * guarded until then.
     */
    BBMusicPlayer(Context context) {
        this.context = context.getApplicationContext();
        state = BBState.Stopped;
        progressMgr = new BBProgressMgr();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        bindService();
    }

    /**
     * lazy bind the player of service.
     */
    private void bindService() {
        // The connection object is created once and reused, so ensureBound can rebind with the
        // same instance.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The service must hand back a MusicBinder; the cast fails for any other
                    // binder.
                    musicService = ((BBMusicService.MusicBinder) service).getService();
                    // From here on state changes, notification buttons and seek events of the
                    // service are routed to this player.
                    musicService.setCallback(BBMusicPlayer.this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clears the callback so a disconnected service no longer calls into this
                    // player.
                    if (musicService != null) {
                        musicService.setCallback(null);
                        musicService = null;
                    }
                }
            };
        }

        Intent intent = new Intent(context, BBMusicService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rebinds only when no service reference is held; after release the connection was nulled, so
     * bindService builds a fresh one.
     */
    void ensureBound() {
        if (musicService == null) {
            bindService();
        }
    }

    BBState getState() {
        return state;
    }

    /**
     * release the music player
     */
    void release() {
        // Cancels the progress and time-limit messages and then every other pending message and
        // callback, including the chapter polling runnable, so no tick fires on a torn-down
        // player.
        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS);
            handler.removeMessages(MSG_TIME_LIMIT);
            handler.removeCallbacksAndMessages(null);
        }

        if (playList != null)
            playList.clear();

        if (sourceList != null) {
            sourceList.clear();
        }

        if (playReporter != null) {
            playReporter.release();
            playReporter = null;
        }

        // Unbinds before detachService shuts the service down; the connection is nulled so a later
        // ensureBound starts over.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }

        detachService();

        // Resets playback bookkeeping; playMode, limitMode, source, the listener and interceptor
        // lists and progressMgr are left as they were.
        stopRequested = false;
        currentMusicId = 0;
        currentSetId = 0;
        playIndex = 0;
        state = BBState.Stopped;
        currentItem = null;
        countLimit = 0;
        timeLimit = 0;
        countPlayed = 0;
        timeLimitStart = 0;
        timeLimitArmed = true;
        notification = null;
        smallNotificationViews = null;
        bigNotificationViews = null;
        canPlayAll = true;
        jumpSeekListener = null;
        seeking = false;
        lastChapterPosition = -1;
        lastSetId = 0;
        lastMusicId = 0;
        lastSource = BBSource.None;
    }

    /**
     * Stops chapter polling, drops the foreground notification and shuts the service down, then
     * forgets the reference.
     */
    private void detachService() {
        stopChapterPolling();
        if (musicService != null) {
            musicService.stopForeground(true);
            musicService.setIsForeground(false);
            musicService.shutdown(true);
            musicService = null;
        }
    }

    /**
     * Posts under id 1, the same id startForegroundNotification uses, so this replaces the
     * foreground notification in place; any exception from the manager is printed and ignored.
     */
    private void postNotification() {
        if (notification != null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (notificationManager != null) {
                try {
                    notificationManager.notify(1, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the whole notification from the current item and state; buildNotification may
     * return null, in which case nothing is posted.
     */
    private void updateNotification() {
        notification = buildNotification();
        postNotification();
    }

    /**
     * Targets the class of the activity on top of ActivityStack when it can be resolved, otherwise
     * the intent carries only the launcher category and flags.
     */
    private PendingIntent buildContentIntent() {
        Intent intent = new Intent();
        Activity activity = ActivityStack.getTopActivity();
        String activityName = activity != null ? activity.getComponentName().getClassName() : null;

        if (!TextUtils.isEmpty(activityName)) {
            try {
                intent.setComponent(new ComponentName(context, Class.forName(activityName)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // R.string.app_name is used as the request code; FLAG_UPDATE_CURRENT makes a later call
        // with the same code replace the intent inside the existing PendingIntent.
        return PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when there is no current item, when not even the default thumbnail decodes, or
     * when the builder throws. Covers that are URLs are cached under the MD5 of the URL (or the
     * music id if hashing fails); other covers go through ImageUrlUtil to get a URL and a local
     * path. An existing file is decoded synchronously; otherwise the thumb loader is asked, and a
     * bitmap that arrives later is applied through applyThumbnail.
     */
    private Notification buildNotification() {
        String strUrl = null;
        String strFilePath = "";
        Notification ret = null;

        if (currentItem != null) {
            int smallWidth = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_small_thumb_width);
            int smallHeight = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_small_thumb_height);

            if (!TextUtils.isEmpty(currentItem.cover)) {
                // Any cover string containing "http" is treated as a remote URL.
                if (currentItem.cover.contains("http")) {
                    String mediaName = null;
                    try {
                        MD5Digest md5 = new MD5Digest();
                        mediaName = md5.md5crypt(currentItem.cover);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    if (TextUtils.isEmpty(mediaName)) {
                        strFilePath = Config.BBMUSIC_CACHE + File.separator + currentMusicId + ".jpg";
                    } else {
                        strFilePath = Config.BBMUSIC_CACHE + File.separator + mediaName + ".jpg";
                    }

                    strUrl = currentItem.cover;
                } else {
                    String[] result = ImageUrlUtil.getFitInImageUrl(FileDataUtils.createFileData(currentItem.cover),
                            smallWidth, smallHeight, true, false);
                    if (result != null) {
                        // Index 0 of the result is used as the download URL and index 1 as the
                        // local cache path.
                        strUrl = result[0];
                        strFilePath = result[1];
                    }
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "music_notification");
            builder.setSmallIcon(R.drawable.drawable_album_default_thumb)
                    .setWhen(System.currentTimeMillis());

            if (smallNotificationViews == null) {
                smallNotificationViews = new RemoteViews(context.getPackageName(), R.layout.treasury_status_bar_smallview);
            }

            // File existence decides between a synchronous decode and the loader below.
            boolean fileExist = false;
            try {
                File file = new File(strFilePath);
                fileExist = file.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bitmap small = null;
            if (fileExist) {
                try {
                    small = BTBitmapUtils.loadFitOutBitmap(strFilePath, smallWidth, smallHeight, true);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            } else {
                // The loader may return a bitmap at once; when it delivers later, loadResult
                // patches the small view and reposts the notification.
                small = BBMusicThumbLoader.loadThumb(strFilePath, strUrl, smallWidth, smallHeight,
                        new ITarget() {
                            @Override
                            public void loadPlaceholder(Drawable placeHolderDrawable, int loadId) {
                            }

                            @Override
                            public void loadResult(Object result, int loadId) {
                                if (result != null) {
                                    applyThumbnail((Bitmap) result, false);
                                }
                            }

                            @Override
                            public void loadError(Drawable errorDrawable, int loadId) {
                            }
                        });
            }

            // Falls back to the default album thumbnail; if even that resource fails to decode, no
            // notification is built.
            if (small == null) {
                small = BitmapFactory.decodeResource(context.getResources(), R.drawable.drawable_album_default_thumb);
                if (small == null) {
                    return null;
                }
            }

            smallNotificationViews.setImageViewBitmap(R.id.iv_status_bar_small_thumb, small);
            updateSmallNotificationViews();

            builder.setCustomContentView(smallNotificationViews);

            // Expanded custom views exist only from API 16 on, so the big view is built only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (bigNotificationViews == null) {
                    bigNotificationViews = new RemoteViews(context.getPackageName(), R.layout.treasury_status_bar_bigview);
                }

                int width = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_big_thumb_width);
                int height = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_big_thumb_height);

                // The big view needs its own bitmap at the big dimensions, so the variable is
                // reset and loaded again rather than reusing the small one.
                small = null;
                if (fileExist) {
                    try {
                        small = BTBitmapUtils.loadFitOutBitmap(strFilePath, width, height, true);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                } else {
                    small = BBMusicThumbLoader.loadThumb(strFilePath, strUrl, width, height,
                            new ITarget() {
                                @Override
                                public void loadPlaceholder(Drawable placeHolderDrawable, int loadId) {
                                }

                                @Override
                                public void loadResult(Object result, int loadId) {
                                    if (result != null) {
                                        applyThumbnail((Bitmap) result, true);
                                    }
                                }

                                @Override
                                public void loadError(Drawable errorDrawable, int loadId) {
                                }
                            });
                }
                if (small == null) {
                    small = BitmapFactory.decodeResource(context.getResources(), R.drawable.drawable_album_default_thumb);
                    if (small == null) {
                        return null;
                    }
                }
                bigNotificationViews.setImageViewBitmap(R.id.iv_status_bar_thumb, small);
                updateBigNotificationViews();

                builder.setCustomBigContentView(bigNotificationViews);
            }

            builder.setContentIntent(buildContentIntent());

            try {
                ret = builder.build();
            } catch (Exception e) {
                return null;
            }
            // Ongoing and foreground-service flags keep the notification from being swiped away
            // while playback runs.
            ret.flags |= Notification.FLAG_ONGOING_EVENT;
            ret.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        }

        return ret;
    }

    /**
     * Fills titles and wires the buttons; the play/pause button shows pause with the PAUSE action
     * while Playing and play with the PLAY action while Paused or Stopped, and keeps its previous
     * setting in any other state.
     */
    private void updateBigNotificationViews() {
        if (currentItem != null) {
            bigNotificationViews.setTextViewText(R.id.tv_status_bar_music_title, currentItem.musicName);
            bigNotificationViews.setTextViewText(R.id.tv_status_bar_album_title, currentItem.setName);
        }

        bigNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_del, buildControlIntent("com.dw.btime.musicplayer.action.STOP"));
        bigNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_prev, buildControlIntent("com.dw.btime.musicplayer.action.PREV"));

        if (state == BBState.Playing) {
            bigNotificationViews.setImageViewResource(R.id.iv_status_bar_playback, R.drawable.btn_treasury_music_noti_pause);
            bigNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_playback, buildControlIntent("com.dw.btime.musicplayer.action.PAUSE"));
        }
        if (state == BBState.Paused || state == BBState.Stopped) {
            bigNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_playback, buildControlIntent("com.dw.btime.musicplayer.action.PLAY"));
            bigNotificationViews.setImageViewResource(R.id.iv_status_bar_playback, R.drawable.btn_treasury_music_noti_play);
        }
        bigNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_next, buildControlIntent("com.dw.btime.musicplayer.action.NEXT"));
    }

    /**
     * Same wiring as the big view, for the collapsed layout, with play/pause, next and delete
     * buttons.
     */
    private void updateSmallNotificationViews() {
        if (currentItem != null) {
            smallNotificationViews.setTextViewText(R.id.tv_status_bar_music_title, currentItem.musicName);
            smallNotificationViews.setTextViewText(R.id.tv_status_bar_album_title, currentItem.setName);
        }

        if (state == BBState.Playing) {
            smallNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_small_playback, buildControlIntent("com.dw.btime.musicplayer.action.PAUSE"));
            smallNotificationViews.setImageViewResource(R.id.iv_status_bar_small_playback, R.drawable.btn_treasury_music_noti_pause);
        }

        if (state == BBState.Paused || state == BBState.Stopped) {
            smallNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_small_playback, buildControlIntent("com.dw.btime.musicplayer.action.PLAY"));
            smallNotificationViews.setImageViewResource(R.id.iv_status_bar_small_playback, R.drawable.btn_treasury_music_noti_play);
        }

        smallNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_small_next, buildControlIntent("com.dw.btime.musicplayer.action.NEXT"));
        smallNotificationViews.setOnClickPendingIntent(R.id.iv_status_bar_small_del, buildControlIntent("com.dw.btime.musicplayer.action.STOP"));
    }

    /**
     * Called by the thumbnail loader when a bitmap arrives after buildNotification returned; it
     * writes the bitmap into the retained RemoteViews of the given size, rebuilds a notification
     * around them and posts it, replacing the one shown.
     */
    private void applyThumbnail(Bitmap result, boolean isBigView) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "music_notification");
        builder.setSmallIcon(R.drawable.drawable_album_default_thumb).setWhen(System.currentTimeMillis());

        if (isBigView) {
            if (bigNotificationViews != null) {
                bigNotificationViews.setImageViewBitmap(R.id.iv_status_bar_thumb, result);
                updateBigNotificationViews();
                builder.setCustomBigContentView(bigNotificationViews);
            }
        } else {
            if (smallNotificationViews != null) {
                smallNotificationViews.setImageViewBitmap(R.id.iv_status_bar_small_thumb, result);
                updateSmallNotificationViews();
                builder.setCustomContentView(smallNotificationViews);
            }
        }

        builder.setContentIntent(buildContentIntent());

        Notification ret = null;
        try {
            ret = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret != null) {
            ret.flags |= Notification.FLAG_ONGOING_EVENT;
            ret.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            ret.when = -1000;

            notification = ret;
            postNotification();
        }
    }

    /**
     * Control intents come from the service; while no service is bound this returns null.
     */
    private PendingIntent buildControlIntent(String action) {
        if (musicService != null) {
            return musicService.getControlMusicIntent(action);
        }
        return null;
    }

    /**
     * Leaves the foreground state and removes its notification without stopping the service.
     */
    void stopForegroundNotification() {
        if (musicService != null) {
            musicService.stopForeground(true);
            musicService.setIsForeground(false);
        }
    }

    /**
     * Builds the notification and promotes the service to the foreground with id 1; when building
     * returns null the service is left as it was, and any exception thrown while starting is
     * printed.
     */
    void startForegroundNotification() {
        notification = buildNotification();
        if (notification != null) {
            try {
                musicService.startForeground(1, notification);
                musicService.setIsForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False while unbound, so callers never touch a null service.
     */
    private boolean isServicePlaying() {
        return musicService != null && musicService.isPlaying();
    }

    private int getServicePosition() {
        return musicService != null ? musicService.getCurrentPosition() : 0;

    }

    /**
     * Returns 0 while Stopped or Preparing, when the media length is not yet known, or while
     * unbound.
     */
    int getDuration() {
        int duration = 0;
        if (musicService != null && state != BBState.Stopped && state != BBState.Preparing) {
            duration = musicService.getDuration();
        }

        return duration;
    }

    /**
     * Returns the unshuffled list, which keeps the caller's order even in random mode.
     */
    List<BBMusicItem> getPlayList() {
        return sourceList;
    }

    /**
     * For chapters the raw player position is mapped to the UI position through jumpSeekListener
     * before listeners see it; other sources pass it through unchanged.
     */
    private void notifyPosition(int position) {
        if (source == BBSource.Chapter) {
            position = toUiPosition(position);
        }
        if (playStateListeners != null) {
            for (int i = 0; i < playStateListeners.size(); i++) {
                OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                if (listener != null) {
                    listener.onPosition(position);
                }
            }
        }
    }
    /**
     * Drops the request while a seek is pending, while unbound or for a negative position; seeking
     * is cleared again by onSeekCompleted or by the Stopped state.
     */
    private void seekServiceTo(int position) {
        if (!seeking && musicService != null && position >= 0) {
            seeking = true;
            musicService.seekTo(position);
        }
    }

    /**
     * Example: countLimit 5 and countPlayed 2 gives 3. Returns 0 with no count limit or once the
     * limit is used up, and pulls a negative countPlayed back to 0 as a side effect.
     */
    int getRemainCount() {
        int remainCount = 0;
        if (countLimit > 0 && countLimit > countPlayed) {
            if (countPlayed <= 0) {
                countPlayed = 0;
            }
            remainCount = countLimit - countPlayed;
        }
        return remainCount;
    }

    /**
     * Tells listeners how many tracks remain under the count limit; the time argument is 0 because
     * this is the count mode.
     */
    private void notifyRemainCount() {
        // count limit check
        if (countLimit > 0 && countLimit > countPlayed) {
            if (countPlayed <= 0) {
                countPlayed = 0;
            }
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                    if (listener != null) {
                        listener.onRemain(countLimit - countPlayed, 0);
                    }
                }
            }
        }
    }

    /**
     * Out-of-range indices are ignored. The previous source and set id are saved before switching,
     * and lastMusicId changes only when the id actually changes, so reloading the same item keeps
     * the older last id; currentSetId itself is set by setPlayList.
     */
    private void loadItemAt(int index) {
        if (playList != null && index >= 0 && index < playList.size()) {
            BBMusicItem item = playList.get(index);

            lastSource = source;
            lastSetId = currentSetId;
            long tmp = currentMusicId;
            currentMusicId = item.musicId;
            if (tmp != currentMusicId) {
                lastMusicId = tmp;
            }
            currentItem = item;
        }
    }

    /**
     * Falls back to the item at playIndex when no item has been loaded yet; null when both are
     * missing.
     */
    @Nullable
    BBMusicItem getCurrentItem() {
        BBMusicItem ret = currentItem;

        if (ret == null) {
            if (playList != null && playIndex >= 0 && playIndex < playList.size()) {
                ret = playList.get(playIndex);
            }
        }

        return ret;
    }

    /**
     * Only meaningful while Playing or Paused; example: position 30000 ms of 120000 ms gives 25.
     */
    int getProgressPercent() {
        int percent = 0;
        if (state == BBState.Playing || state == BBState.Paused) {
            int duration = getDuration();
            if (duration <= 0) {
                return percent;
            }
            int position = getServicePosition();

            percent = position * 100 / duration;
        }
        return percent;
    }

    int getCurrentProgress() {
        int result = 0;
        if (state == BBState.Playing || state == BBState.Paused) {
            result = getServicePosition();
        }
        return result;
    }

    BBSource getSource() {
        return source;
    }

    long getCurrentMusicId() {
        return currentMusicId;
    }

    long getCurrentSetId() {
        return currentSetId;
    }

    boolean isPlaylistEmpty() {
        return playList == null || playList.isEmpty();
    }

    /**
     * Removes both limits and the pending countdown; countPlayed and timeLimitStart are left as
     * they are.
     */
    void clearLimit() {
        limitMode = BBLimitMode.none;
        countLimit = 0;
        timeLimit = 0;
        if (handler != null) {
            handler.removeMessages(MSG_TIME_LIMIT);
        }
    }

    BBLimitMode getLimitMode() {
        return limitMode;
    }

    /**
     * Equal values and values of 0 or less are ignored, so clearing goes through clearLimit. A
     * positive value switches to time mode, drops any count limit and starts the countdown from
     * now; if the service is already playing the first check is queued at once, otherwise the
     * armed flag leaves it to the Playing branch of onStateChanged.
     */
    void setTimeLimit(long limit) {
        if (limit == this.timeLimit) {
            return;
        }
        if (limit > 0) {
            limitMode = BBLimitMode.time;
            this.timeLimit = limit;
            timeLimitArmed = true;
            countLimit = 0;
            timeLimitStart = System.currentTimeMillis();

            if (isServicePlaying()) {
                timeLimitArmed = false;
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_TIME_LIMIT);
                    handler.sendMessageDelayed(msg, TIME_LIMIT_CHECK_GAP);
                }
            }

        }
    }

    /**
     * Equal values and values of 0 or less are ignored. A positive value switches to count mode,
     * restarts the count at 0, and drops the time limit together with its pending countdown
     * message.
     */
    void setCountLimit(int limit) {
        if (limit == this.countLimit) {
            return;
        }
        if (limit > 0) {
            limitMode = BBLimitMode.count;
            countLimit = limit;
            timeLimit = 0;
            countPlayed = 0;
            if (handler != null) {
                handler.removeMessages(MSG_TIME_LIMIT);
            }
        }
    }

    BBPlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Rebuilds playList for the new mode; the current item keeps playing and only its index is
     * recomputed.
     */
    void setPlayMode(BBPlayMode playMode) {
        if (this.playMode == playMode) {
            return;
        }
        this.playMode = playMode;
        reshufflePlayList();
    }

    boolean isFreeToPlay() {
        return canPlayAll;
    }

    /**
     * Order and singleCycle share sourceList; random shuffles a copy (empty when there is no
     * source list); reloadCurrent then moves playIndex to the current music id in the new order.
     */
    private void reshufflePlayList() {
        if (playMode == BBPlayMode.order || playMode == BBPlayMode.singleCycle) {
            playList = sourceList;
        } else if (playMode == BBPlayMode.random) {
            if (sourceList != null) {
                playList = new ArrayList<>(sourceList);
            } else {
                playList = new ArrayList<>();
            }
            Collections.shuffle(playList);
        }
        reloadCurrent();
    }

    private void reloadCurrent() {
        selectMusicIndex(currentMusicId);
    }

    /**
     * Picks the first entry with the id; when none matches, playIndex stays as it was. A null
     * playList becomes an empty list first.
     */
    private void selectMusicIndex(long id) {
        if (playList == null) {
            playList = new ArrayList<>();
        }
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).musicId == id) {
                playIndex = i;
                break;
            }
        }
    }

    boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Duplicate registrations are ignored, so each listener gets every event once.
     */
    void addPlayStateListener(OnBBMusicPlayStateListener listener) {
        if (playStateListeners == null) {
            playStateListeners = new ArrayList<>();
        }
        if (!playStateListeners.contains(listener)) {
            playStateListeners.add(listener);
        }
    }

    void removePlayStateListener(OnBBMusicPlayStateListener listener) {
        if (playStateListeners != null) {
            playStateListeners.remove(listener);
        }
    }

    /**
     * Same duplicate check as the listeners; interceptors are told when the next or previous item
     * may not be played.
     */
    void addInterceptor(OnBBInterceptor interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    void removeInterceptor(OnBBInterceptor interceptor) {
        if (interceptors != null) {
            interceptors.remove(interceptor);
        }
    }

    void setJumpSeekListener(OnBBJumpSeekListener listener) {
        jumpSeekListener = listener;
    }

    /**
     * implements OnBBMusicPlayerCallBack callback
     */
    @Override
    public void onLogicAction(BBLogicAction action) {
        // notification_update reposts the notification; report_to_server reports a missing file
        // unless the item is downloading while playing; play_num_update reports one more play of
        // the current item.
        if (action == BBLogicAction.notification_update) {
            updateNotification();
        } else if (action == BBLogicAction.report_to_server) {
            if (currentItem != null && !currentItem.downloadWhenPlaying) {
                ensureReporter();
                playReporter.reportFileNotExist(currentItem);
            }
            hideLoading();
        } else if (action == BBLogicAction.play_num_update) {
            ensureReporter();
            playReporter.reportPlayed(currentItem);
        }
    }

    @Override
    public void onStateChanged(BBState newState) {
        // The new state is stored before listeners run, so getters called from a listener already
        // see it.
        state = newState;
        if (newState == BBState.Preparing) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                    if (listener != null) {
                        listener.onPrepare();
                    }
                }
            }

        } else if (newState == BBState.Playing) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                    if (listener != null) {
                        listener.onPlay(currentItem);
                    }
                }
            }
            // The progress tick and the time-limit countdown are scheduled here only when the
            // service does not report isPlaying at this moment.
            if (!isServicePlaying()) {
                handler.removeMessages(MSG_PROGRESS);
                handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_CHECK_GAP);

                // The armed flag lets only one countdown be started per arming; setTimeLimit and
                // checkTimeLimitExpired set it again.
                if (timeLimitArmed) {
                    if (timeLimit > 0) {
                        timeLimitArmed = false;
                        handler.removeMessages(MSG_TIME_LIMIT);
                        handler.sendEmptyMessageDelayed(MSG_TIME_LIMIT, TIME_LIMIT_CHECK_GAP);
                    }
                }
            }
            // Chapter sources start the 5 s progress polling; other sources stop it.
            startOrStopChapterPolling();
        } else if (newState == BBState.Paused) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                    if (listener != null) {
                        listener.onPaused();
                    }
                }
            }
            stopChapterPolling();
        } else if (newState == BBState.Stopped) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            }
            // No position or countdown ticks are kept after a stop; seeking is cleared because a
            // pending seek will not complete.
            if (handler != null) {
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIME_LIMIT);
            }
            stopChapterPolling();
            seeking = false;
        } else if (newState == BBState.Completed) {
            // count limit check
            if (countLimit > 0) {
                // Example with countLimit 3: the first two completions report 2 and 1 remaining
                // and move on; the third reports 0, stops with hasRemain true and clears the
                // limit, so playNext is not reached.
                countPlayed++;

                if (countLimit < countPlayed) {
                    stopPlayback(true);
                    return;
                } else {
                    if (playStateListeners != null) {
                        for (int i = 0; i < playStateListeners.size(); i++) {
                            OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                            if (listener != null) {
                                listener.onRemain(countLimit - countPlayed, 0);
                            }
                        }
                    }

                    if (countLimit == countPlayed) {
                        stopPlayback(true);
                        countPlayed = 0;
                        countLimit = 0;
                        return;
                    }
                }
            }
            // Without a count limit, or with tracks left, a finished track advances as a routine
            // move, which keeps the same item in singleCycle mode.
            playNext(true);
        }
        handleStateSideEffects(newState);
    }

    /**
     * A track that has started or paused no longer needs the loading indicator.
     */
    private void handleStateSideEffects(BBState newState) {
        if (newState == BBState.Playing || newState == BBState.Paused) {
            hideLoading();
        }
    }

    /**
     * Only the chapter flow shows the music bar loading indicator, so other sources skip it.
     */
    private void hideLoading() {
        if (source == BBSource.Chapter) {
            Utils.hideMusicBarLoading();
        }
    }

    /**
     * implements OnBBMusicPlayerCallBack callback
     */
    @Override
    public void onControlAction(String action) {
        // NEXT from the notification is a user move (isRoutine false), so it advances even in
        // singleCycle; other action strings are ignored by this method.
        if (action.equals("com.dw.btime.musicplayer.action.NEXT")) {
            playNext(false);
        } else if (action.equals("com.dw.btime.musicplayer.action.PREV")) {
            playPrevious();
        } else if (action.equals("com.dw.btime.musicplayer.action.PLAY")) {
            playCurrentItem();
        }
    }

    /**
     * stop the playback
     */
    void stopPlayback(boolean hasRemain) {
        if (state != BBState.Stopped) {
            reportStopSnapshot();
            logLastIds();
            if (musicService != null) {
                musicService.stop(hasRemain);
            }
        }
    }

    /**
     * Pauses the service, keeping the loaded source, which playNext relies on to rewind to 0 at
     * the end of a chapter list.
     */
    void stopServicePlayback() {
        if (musicService != null) {
            musicService.pause(false);
        }
    }

    /**
     * Requests audio focus from the service; startPlayback calls it before starting or resuming.
     */
    private void resumeServicePlayback() {
        if (musicService != null) {
            musicService.requestAudioFocus();
        }
    }

    /**
     * Tells the service to start playing its loaded source; startPlayback uses it to continue from
     * Paused.
     */
    private void pauseServicePlayback() {
        if (musicService != null) {
            musicService.startPlaying();
        }
    }

    /**
     * Example: a 600000 ms limit started 700000 ms ago leaves -100000, so the timer is re-armed
     * and listeners get the full limit as the remaining time.
     */
    private void checkTimeLimitExpired() {
        if (timeLimit > 0) {
            long limit = timeLimit - (System.currentTimeMillis() - timeLimitStart);
            if (limit <= 0) {
                timeLimitArmed = true;
                if (playStateListeners != null) {
                    for (int i = 0; i < playStateListeners.size(); i++) {
                        OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                        if (listener != null) {
                            listener.onRemain(0, timeLimit);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues the next countdown check only while time is left, replacing any pending one.
     */
    private void rescheduleTimeLimit() {
        if (timeLimit > 0) {
            long limit = timeLimit - (System.currentTimeMillis() - timeLimitStart);
            if (limit > 0) {
                handler.removeMessages(MSG_TIME_LIMIT);
                handler.sendEmptyMessageDelayed(MSG_TIME_LIMIT, TIME_LIMIT_CHECK_GAP);
            }
        }
    }

    /**
     * start play
     */
    void startPlayback() {
        notifyRemainCount();
        checkTimeLimitExpired();
        resumeServicePlayback();
        if (state == BBState.Stopped) {
            playCurrentItem();
        } else if (state == BBState.Paused) {
            pauseServicePlayback();
        }
        rescheduleTimeLimit();
        stopRequested = true;
    }

    /**
     * play current item.
     */
    private void playCurrentItem() {
        // A play counts as new only when the item differs from lastMusicId, which saveLastIds and
        // loadItemAt maintain.
        BBMusicItem item = getCurrentItem();
        boolean refreshState = item != null && item.musicId != lastMusicId;

        if (item != null) {
            String filename = null;
            // Prefers the local file, then the cached file, each only if it exists and is
            // non-empty; otherwise filename stays empty and the URL is streamed.
            if (!TextUtils.isEmpty(item.localFile)) {
                File file = new File(item.localFile);
                if (file.exists() && file.length() > 0) {
                    filename = item.localFile;
                }
            }

            if (TextUtils.isEmpty(filename) && !TextUtils.isEmpty(item.cachedFile)) {
                File file = new File(item.cachedFile);
                if (file.exists() && file.length() > 0) {
                    filename = item.cachedFile;
                }
            }

            // With no file and no URL there is nothing to play: the loading indicator is hidden
            // and the "key_music_not_exist" message is posted through the engine's message looper.
            if (TextUtils.isEmpty(filename) && TextUtils.isEmpty(item.url)) {
                hideLoading();
                BTEngine.singleton().getMessageLooper().sendMessage("key_music_not_exist", Message.obtain());
                return;
            }
            startPlay(filename, item.url, item.cachedFile, item.downloadWhenPlaying);

            // Counting the play and logging the event only for a new item keeps replays of the
            // same track from being counted twice; reportPlayAdd does nothing until the reporter
            // exists.
            if (refreshState) {
                reportPlayAdd();
                HashMap<String, String> m = new HashMap<>();
                m.put("Url", item.url);
                AliAnalytics.logEventV3("EventV3", "", "Play_Audio_Add_Up", null, m);
            }
        }
    }

    /**
     * start to play
     */
    private void startPlay(String filename, String url, String secretFile, boolean downloadWhenPlaying) {
        // The cached file path is passed as the third argument so the service can use it for the
        // download-while-playing case.
        BTLog.d(TAG, "startPlay: " + "filename = " + filename + ", " + "url = " + url + ", cachedFile = " + secretFile);
        if (musicService != null) {
            musicService.playSource(filename, url, secretFile, downloadWhenPlaying);
        }
    }

    /**
     * Describes the current position for the router; the (int) cast keeps only the low 32 bits of
     * the set id, and the secret is copied only when an item is loaded.
     */
    private BBApiRequest buildApiRequest(boolean isNext) {
        BBApiRequest request = new BBApiRequest();
        request.fmId = (int) currentSetId;
        request.bbPlayMode = playMode;
        request.chapterId = currentMusicId;
        request.isNext = isNext;
        request.bbSource = source;
        request.listener = this;
        if (currentItem != null) {
            request.secret = currentItem.secret;
        }
        return request;
    }

    /**
     * The router is created lazily, and release drops it, so calls that need it call this first.
     */
    private void ensureReporter() {
        if (playReporter == null) {
            playReporter = new MusicRequestRouter();
        }
    }

    /**
     * Position ticks run every 450 ms and countdown ticks every 500 ms.
     */
    private static final int PROGRESS_CHECK_GAP = 450;
    private static final int MSG_PROGRESS = 100;
    private static final int MSG_TIME_LIMIT = 101;
    private static final int TIME_LIMIT_CHECK_GAP = 500;

    /**
     * Handler() binds to the Looper of the thread that constructs the player, so the player must
     * be created on a Looper thread; all ticks and polling run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                // While the service plays, the position is read and sent to listeners; the tick is
                // rescheduled even when not playing, until a Stopped state or release removes it.
                if (isServicePlaying()) {
                    int position = getServicePosition();
                    BTLog.d(TAG, "handleMessage: pos = " + position);
                    if (source == BBSource.Chapter) {
                        // For chapters the correction runs only when the position moved since the
                        // last tick; a corrected value that differs is sought to and reported
                        // instead of the raw one.
                        if (lastChapterPosition < 0 || lastChapterPosition != position) {
                            lastChapterPosition = position;

                            int correctPosition = toCorrectedPosition(position);
                            if (correctPosition != position) {
                                seekServiceTo(correctPosition);
                                position = correctPosition;
                            }
                        }
                    }
                    notifyPosition(position);
                    lastPosition = position;
                }

                handler.removeMessages(MSG_PROGRESS);
                handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_CHECK_GAP);

                BTLog.d(TAG, "handleMessage: " + (System.currentTimeMillis() - lastTickTime));
                lastTickTime = System.currentTimeMillis();
            } else if (msg.what == MSG_TIME_LIMIT) {
                // Example: a 60000 ms limit started 59800 ms ago leaves 200 ms, so listeners get
                // 200 and another check is queued; the next tick sees -300 and stops playback and
                // clears the limit.
                if (timeLimit > 0) {
                    long limit = timeLimit - (System.currentTimeMillis() - timeLimitStart);
                    if (playStateListeners != null) {
                        for (int i = 0; i < playStateListeners.size(); i++) {
                            OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                            if (listener != null) {
                                listener.onRemain(0, limit);
                            }
                        }
                    }
                    if (limit <= 0) {
                        stopPlayback(false);
                        timeLimit = 0;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_TIME_LIMIT, 500);
                    }
                }
            }
        }
    };
    /**
     * Saves the current position for the current item, which onSeekToLast later restores.
     */
    private void updateProgress() {
        if (progressMgr == null) {
            progressMgr = new BBProgressMgr();
        }
        progressMgr.update(currentItem, getServicePosition());
    }

    /**
     * The adjacent item wraps around the list; it is playable when the whole list is free or the
     * item allows a trial.
     */
    private boolean hasPlayableNext(boolean isNext) {
        BBMusicItem nextItem = getAdjacentItem(isNext);
        return nextItem != null && (canPlayAll || nextItem.allowTry);
    }

    /**
     * Only chapter lists have hard ends; other sources wrap around instead.
     */
    private boolean isChapterBoundary(boolean isNext) {
        if (source == BBSource.Chapter) {
            return isAdjacentOutOfRange(isNext);
        }
        return false;
    }

    private void notifyPayInterceptors() {
        if (interceptors != null) {
            for (OnBBInterceptor interceptor : interceptors) {
                if (interceptor != null) {
                    interceptor.onPayInterceptor();
                }
            }
        }
    }

    /**
     * The index moves and the item loads before stopping, so stopPlayback reports the item being
     * left through the last ids loadItemAt just saved.
     */
    private void moveAndPlay(boolean toNext, boolean isRoutine) {
        advanceIndex(toNext, isRoutine);
        loadItemAt(playIndex);
        stopPlayback(false);
        startPlayback();
    }

    /**
     * Progress of the item being left is saved first. At the end of a chapter list a routine move
     * pauses and rewinds to 0, while a user move does nothing. Source None steps locally; an
     * unplayable next item goes to the interceptors. FM steps locally inside the list and asks the
     * server at its end; other sources load the next item and ask the server for its details, and
     * onResponse starts it.
     */
    void playNext(boolean isRoutine) {
        updateProgress();

        if (isRoutine) {
            if (isChapterBoundary(true)) {
                stopServicePlayback();
                seekServiceTo(0);
                notifyPosition(0);
                return;
            }
        } else if (isChapterBoundary(true)) {
            return;
        }

        if (source == BBSource.None) {
            moveAndPlay(true, isRoutine);
            return;
        }
        if (!hasPlayableNext(true)) {
            notifyPayInterceptors();
            if (isRoutine) {
                notifyPayInterceptors();
                stopServicePlayback();
                seekServiceTo(0);
                notifyPosition(0);
            }
            return;
        }
        if (source == BBSource.FM) {
            if (!isAdjacentOutOfRange(true)) {
                moveAndPlay(true, isRoutine);
                return;
            }
        } else {
            advanceIndex(true, isRoutine);
            loadItemAt(playIndex);
        }
        ensureReporter();
        playReporter.dispatchRequest(buildApiRequest(true));
    }

    /**
     * Mirrors playNext for the previous item; it is always a user move, so singleCycle mode still
     * steps back.
     */
    void playPrevious() {
        updateProgress();
        if (isChapterBoundary(false)) {
            return;
        }
        if (source == BBSource.None) {
            moveAndPlay(false, false);
            return;
        }
        if (!hasPlayableNext(false)) {
            notifyPayInterceptors();
            return;
        }
        if (source == BBSource.FM) {
            if (!isAdjacentOutOfRange(false)) {
                moveAndPlay(false, false);
                return;
            }
        } else {
            advanceIndex(false, false);
            loadItemAt(playIndex);
        }
        ensureReporter();
        playReporter.dispatchRequest(buildApiRequest(false));
    }

    /**
     * Chapter seeks arrive in UI positions and are mapped to player positions before reaching the
     * service.
     */
    void seekTo(int progress) {
        if (source == BBSource.Chapter) {
            progress = toPlayerPosition(progress);
        }
        seekServiceTo(progress);
    }

    /**
     * The three helpers below pass the value through unchanged when no jumpSeekListener is set.
     */
    private int toPlayerPosition(int progress) {
        if (jumpSeekListener != null) {
            progress = jumpSeekListener.correctUIToPlayer(progress);
        }
        return progress;
    }

    private int toUiPosition(int progress) {
        if (jumpSeekListener != null) {
            progress = jumpSeekListener.correctPlayerToUI(progress);
        }
        return progress;
    }

    private int toCorrectedPosition(int progress) {
        if (jumpSeekListener != null) {
            progress = jumpSeekListener.correctPlayer(progress);
        }
        return progress;
    }

    /**
     * When the id is not in playList, playIndex is unchanged and the item at the current index is
     * restarted.
     */
    void playMusicById(long id) {
        selectMusicById(id);
        loadItemAt(playIndex);
        stopPlayback(false);
        startPlayback();
    }

    private void selectMusicById(long id) {
        if (playList != null && !playList.isEmpty()) {
            BBMusicItem item;
            for (int i = 0; i < playList.size(); i++) {
                item = playList.get(i);
                if (item != null && item.musicId == id) {
                    playIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * is the next item out of range.
     *
     * @param forward true, forward direction, false, reverse direction
     */
    private boolean isAdjacentOutOfRange(boolean forward) {
        int nextIndex = playIndex;
        if (forward) {
            nextIndex++;
        } else {
            nextIndex--;
        }

        return nextIndex < 0 || (playList != null && nextIndex >= playList.size());

    }

    /**
     * query next item by moving direction.
     *
     * @param forward true, next item, false, reverse item.
     * @return BBMusicItem, null if not exist.
     */
    private BBMusicItem getAdjacentItem(boolean forward) {
        int nextIndex = playIndex;
        if (forward) {
            nextIndex++;

            if (playList == null || nextIndex >= playList.size()) {
                nextIndex = 0;
            }
        } else {
            nextIndex--;

            if (nextIndex < 0) {
                if (playList == null || playList.isEmpty()) {
                    nextIndex = 0;
                } else {
                    nextIndex = playList.size() - 1;
                }
            }
        }

        return getItemAt(nextIndex);
    }

    private BBMusicItem getItemAt(int index) {
        if (playList != null && index >= 0 && index < playList.size()) {
            return playList.get(index);
        }
        return null;
    }

    /**
     * advance the index of the player chapter.
     *
     * @param forward   true, next item, false, reverse item.
     * @param isRoutine true when advancing after a track completes, false for a user request.
     */
    private void advanceIndex(boolean forward, boolean isRoutine) {
        if (playMode != BBPlayMode.singleCycle || !isRoutine) {
            if (forward) {
                playIndex++;

                if (playList == null || playIndex >= playList.size()) {
                    playIndex = 0;
                }
            } else {
                playIndex--;

                if (playIndex < 0) {
                    if (playList == null || playList.isEmpty()) {
                        playIndex = 0;
                    } else {
                        playIndex = playList.size() - 1;
                    }
                }
            }
        }
    }

    /**
     * Falls back to the first element when the id is missing, so only a null or empty list yields
     * null.
     */
    private BBMusicItem findItemById(List<BBMusicItem> list, long musicId) {
        if (list != null && !list.isEmpty()) {
            for (BBMusicItem item : list) {
                if (item != null && item.musicId == musicId) {
                    return item;
                }
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * FM lists switch to random mode but keep their given order, Chapter lists switch to order
     * mode, and other sources keep the current mode. When the source is unchanged and the same
     * item is already playing, only the UI is refreshed; otherwise the old item's progress is
     * saved, the new one is loaded and stopped, and started if autoPlay is set.
     */
    void setPlayList(List<BBMusicItem> newList, long targetMusicId, boolean autoPlay, boolean isFree) {
        if (newList == null || newList.isEmpty()) {
            return;
        }
        BBMusicItem item = findItemById(newList, targetMusicId);
        if (item == null) {
            return;
        }
        long musicId = item.musicId;
        canPlayAll = isFree;
        sourceList = newList;
        BBSource newSource = item.bbSource;
        if (newSource == BBSource.FM) {
            playMode = BBPlayMode.random;
        } else if (newSource == BBSource.Chapter) {
            playMode = BBPlayMode.order;
        }

        if (playMode == BBPlayMode.random) {
            if (newSource == BBSource.FM) {
                playList = sourceList;
            } else {
                playList = new ArrayList<>(sourceList);
                Collections.shuffle(playList);
            }
        } else {
            playList = sourceList;
        }
        selectMusicIndex(musicId);
        if (newSource == source) {
            if (state == BBState.Playing && musicId == currentMusicId) {
                notifyRemainCount();
                hideLoading();
                notifyProgressPosition();
            } else {
                if (state == BBState.Playing || state == BBState.Paused) {
                    updateProgress();
                }
                loadItemAt(playIndex);
                stopPlayback(false);

                if (autoPlay) {
                    startPlayback();
                }
            }
        } else {
            if (state == BBState.Playing || state == BBState.Paused) {
                updateProgress();
            }
            loadItemAt(playIndex);
            stopPlayback(false);

            if (autoPlay) {
                startPlayback();
            }
        }

        // source is assigned only after the calls above, so stopPlayback and startPlayback still
        // see the previous source; currentSetId then follows the loaded item.
        source = newSource;
        currentSetId = currentItem.setId;
    }

    /**
     * implements interface of OnBBApiResponseListener
     */
    @Override
    public void onResponse(BBApiResponse response) {
        if (!response.success) {
            stopPlayback(false);
            hideLoading();
        } else if (source == response.bbSource) {
            if (response.bbSource == BBSource.FM) {
                appendResponseList(response.bbMusicItemList, response.isNext);
            } else if (response.bbSource == BBSource.Chapter) {
                updateItemsFromResponse(response.bbMusicItemList);
            }
            stopPlayback(false);
            startPlayback();
        }
    }

    /**
     * Example: list [A, B] with [C, D] next gives [A, B, C, D] and selects C; with [C, D] previous
     * it gives [C, D, A, B] and selects D. playList is pointed at sourceList so indices match the
     * grown list.
     */
    private void appendResponseList(List<BBMusicItem> tmpList, boolean isNext) {
        if (tmpList != null && !tmpList.isEmpty()) {
            if (sourceList == null) {
                sourceList = new ArrayList<>();
            }
            BBMusicItem item;
            if (isNext) {
                item = tmpList.get(0);
                sourceList.addAll(tmpList);
            } else {
                sourceList.addAll(0, tmpList);
                item = tmpList.get(tmpList.size() - 1);
            }

            playList = sourceList;
            if (item == null) {
                playIndex = 0;
            } else {
                selectMusicIndex(item.musicId);
            }
            loadItemAt(playIndex);
        }
    }

    /**
     * Only the first returned item is used; its URL and duration are copied into the matching
     * entry of each list, and that entry becomes the loaded item.
     */
    private void updateItemsFromResponse(List<BBMusicItem> tmp) {
        if (tmp != null && !tmp.isEmpty()) {
            BBMusicItem item = tmp.get(0);
            if (item == null) {
                return;
            }
            if (playList != null) {
                for (int i = 0; i < playList.size(); i++) {
                    BBMusicItem tmpItem = playList.get(i);
                    if (tmpItem != null && tmpItem.musicId == item.musicId) {
                        tmpItem.url = item.url;
                        tmpItem.duration = item.duration;
                        break;
                    }
                }
            }
            if (sourceList != null) {
                for (int i = 0; i < sourceList.size(); i++) {
                    BBMusicItem tmpItem = sourceList.get(i);
                    if (tmpItem != null && tmpItem.musicId == item.musicId) {
                        tmpItem.url = item.url;
                        tmpItem.duration = item.duration;
                        break;
                    }
                }
            }
            selectMusicIndex(item.musicId);
            loadItemAt(playIndex);
        }

    }

    /**
     * The flag lets a runnable that already started after stopChapterPolling skip its work and not
     * reschedule itself.
     */
    private boolean chapterPolling = false;
    private Runnable chapterCheck = new Runnable() {
        @Override
        public void run() {
            // Saves chapter progress every 5 s while polling, in addition to the saves made on
            // track changes.
            if (chapterPolling) {
                BTLog.d(TAG, "run: checking");
                updateProgress();
                scheduleChapterCheck();
            }
        }
    };

    private void startOrStopChapterPolling() {
        if (source == BBSource.Chapter) {
            startChapterPolling();
        } else {
            stopChapterPolling();
        }
    }

    /**
     * Posts the first check at once; later checks are chained by scheduleChapterCheck.
     */
    private void startChapterPolling() {
        chapterPolling = true;
        if (handler != null) {
            handler.post(chapterCheck);
        }
    }

    private void scheduleChapterCheck() {
        if (handler != null) {
            handler.postDelayed(chapterCheck, 5000L);
        }
    }

    /**
     * Removes any queued check before clearing the flag, so polling ends after at most a check
     * that is already running.
     */
    private void stopChapterPolling() {
        if (handler != null) {
            handler.removeCallbacks(chapterCheck);
        }
        chapterPolling = false;
    }

    private void notifySeekToLast(int progress) {
        if (playStateListeners != null) {
            for (int i = 0; i < playStateListeners.size(); i++) {
                OnBBMusicPlayStateListener listener = playStateListeners.get(i);
                if (listener != null) {
                    listener.onSeekToLast(progress);
                }
            }
        }
    }

    /**
     * Restores the saved position of the current item and tells listeners the percentage. Example:
     * 45000 ms of 180000 ms gives 25; -1 when the duration is not known yet.
     */
    @Override
    public void onSeekToLast() {
        if (progressMgr == null) {
            progressMgr = new BBProgressMgr();
        }
        int progress = progressMgr.seekTo(currentItem);
        BTLog.d(TAG, "onSeekToLast: " + progress + "ms");
        seekServiceTo(progress);
        int duration = getDuration();
        int percent = -1;
        if (duration > 0) {
            percent = progress * 100 / duration;
        }
        notifySeekToLast(percent);
    }

    /**
     * Same percentage from the live position; setPlayList uses it when the requested item is
     * already playing.
     */
    private void notifyProgressPosition() {
        int percent = -1;
        int duration = getDuration();
        int progress = getServicePosition();
        if (duration > 0) {
            percent = progress * 100 / duration;
        }
        notifySeekToLast(percent);
    }

    /**
     * Clears the seek guard so the next seek is accepted, saves the new position and reports it,
     * mapped to UI for chapters by notifyPosition.
     */
    @Override
    public void onSeekCompleted() {
        seeking = false;
        updateProgress();
        notifyPosition(getCurrentProgress());
    }

    /**
     * Logs the ids and has the reporter store the item being left; nothing is stored until the
     * reporter has been created.
     */
    private void logLastIds() {
        BTLog.d("LastIds", "currentMusicId = " + currentMusicId + ", lastMusicId = " + lastMusicId
                + ", currentSetId = " + currentSetId + ", lastSetId = " + lastSetId
                + ", bbSource = " + source
                + ", lastSource = " + lastSource);
        if (playReporter != null) {
            playReporter.savePlayedChapter(lastMusicId, lastSetId, lastSource);
        }
    }

    /**
     * Reports the last delivered position together with the ids of the item being left.
     */
    private void reportStopSnapshot() {
        if (playReporter != null) {
            playReporter.reportPlay(lastPosition, lastSetId, lastMusicId, lastSource);
        }
    }

    /**
     * Reports the start of the current item to the router.
     */
    private void reportPlayAdd() {
        if (playReporter != null) {
            playReporter.reportNext(currentSetId, currentMusicId, source);
        }
    }

    /**
     * Marks the current item as already counted, so the next playCurrentItem of the same id is not
     * treated as a new play.
     */
    void saveLastIds() {
        lastMusicId = currentMusicId;
        lastSetId = currentSetId;
        lastSource = source;
    }
}
