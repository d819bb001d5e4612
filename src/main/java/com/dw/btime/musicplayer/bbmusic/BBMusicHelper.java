/*
 * Exposes one lazily created BBMusicPlayer through static methods that fetch the helper from
 * BTEngine.singleton() and forward to private instance methods of the same name. Each instance
 * method checks the player for null, so it does nothing or returns a fixed default until a
 * listener has been bound. Binding a listener is the only thing that creates a player, and quit
 * releases it and clears the reference, so the next bind builds a new one. Two further helpers use
 * the current item to decide whether playback is allowed on a mobile network and which screen to
 * open for it.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.BaseActivity;
import com.dw.btime.course.CourseChapterDetailActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.util.BTNetWorkUtils;

import java.io.File;
import java.util.List;

public class BBMusicHelper {
    /**
     * Kept only so the player can be built later on the first bind; it is not used anywhere else
     * in this class.
     */
    private Context context;
    /**
     * Assigned only in bindListenerAndStart and cleared only in quit; while it is null, every
     * getter below returns its default and every action is skipped.
     */
    private BBMusicPlayer player;

    public BBMusicHelper(Context context) {
        this.context = context;
    }

    /**
     * Binds the listener without calling ensureBound; a player is still created here if none
     * exists.
     */
    private void bindListener(OnBBMusicPlayStateListener listener) {
        bindListenerAndStart(listener, false);
    }

    /**
     * Creation happens on whichever bind comes first, with or without start; the listener is added
     * after any creation, so it is registered on the player that exists when the method returns.
     */
    private void bindListenerAndStart(OnBBMusicPlayStateListener listener, boolean start) {
        if (player == null) {
            player = new BBMusicPlayer(context);
            // The parent ast manager is set as the jump-seek listener only here, once per new player.
            // After quit and a later bind, the new player gets this listener again.
            player.setJumpSeekListener(BTEngine.singleton().getParentAstMgr());
        }
        if (start) {
            // ensureBound runs only when the caller asks for it, and it runs before the listener
            // is added.
            player.ensureBound();
        }
        player.addPlayStateListener(listener);
    }

    /**
     * Removing the last listener leaves the player alive; only quit releases it.
     */
    private void unbindListener(OnBBMusicPlayStateListener listener) {
        if (player != null) {
            player.removePlayStateListener(listener);
        }
    }

    /**
     * With no player the interceptor is dropped rather than queued, so registerInterceptor has
     * effect only after some bind has created the player.
     */
    private void addInterceptor(OnBBInterceptor interceptor) {
        if (player != null) {
            player.addInterceptor(interceptor);
        }
    }

    private void removeInterceptor(OnBBInterceptor interceptor) {
        if (player != null) {
            player.removeInterceptor(interceptor);
        }
    }

    private boolean isPlaying() {
        return player != null && player.isStopRequested();
    }

    private void stopForeground() {
        if (player != null) {
            player.stopForegroundNotification();
        }
    }

    private void startForeground() {
        if (player != null) {
            player.startForegroundNotification();
        }
    }

    private BBMusicItem getCurMusicItem() {
        if (player != null) {
            return player.getCurrentItem();
        }
        return null;
    }

    private int getProgress() {
        if (player != null) {
            return player.getProgressPercent();
        }
        return 0;
    }

    private int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentProgress();
        }
        return 0;
    }

    /**
     * Returns false, not true, when no player exists, so callers cannot tell a missing player
     * apart from a non-empty list.
     */
    private boolean isPlayListEmpty() {
        return player != null && player.isPlaylistEmpty();
    }

    private void setLimitTime(long time) {
        if (player != null) {
            player.setTimeLimit(time);
        }
    }

    private void setLimitCount(int count) {
        if (player != null) {
            player.setCountLimit(count);
        }
    }

    private void setNoneLimitMode() {
        if (player != null) {
            player.clearLimit();
        }
    }

    private BBLimitMode getLimitMode() {
        if (player != null) {
            return player.getLimitMode();
        }
        // Defaults used when no player exists: none for limit mode, order for play mode and
        // Stopped for state.
        return BBLimitMode.none;
    }

    private BBPlayMode getPlayMode() {
        if (player != null) {
            return player.getPlayMode();
        }
        return BBPlayMode.order;
    }

    private void setPlayMode(BBPlayMode playMode) {
        if (player != null) {
            player.setPlayMode(playMode);
        }
    }

    private BBState getState() {
        if (player != null) {
            return player.getState();
        }
        return BBState.Stopped;
    }

    private List<BBMusicItem> getPlayList() {
        if (player != null) {
            return player.getPlayList();
        }
        // Callers of getBBPlayList must handle null, which is returned whenever no player exists.
        return null;
    }

    private void next() {
        if (player != null) {
            player.playNext(false);
        }
    }

    private void prev() {
        if (player != null) {
            player.playPrevious();
        }
    }

    private void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    private void playById(long musicId) {
        if (player != null) {
            player.playMusicById(musicId);
        }
    }

    private void pause() {
        if (player != null) {
            player.stopServicePlayback();
        }
    }

    /**
     * The last ids are saved before stopping, so they are recorded while the player still holds
     * the current item; this path always passes false as the keeping-state flag.
     */
    private void stopPlayback() {
        if (player != null) {
            player.saveLastIds();
            player.stopPlayback(false);
        }
    }

    /**
     * Same save-then-stop order as stopPlayback, but the caller chooses the flag passed to
     * stopPlayback.
     */
    private void stopPlaybackKeepingState(boolean keepingState) {
        if (player != null) {
            player.saveLastIds();
            player.stopPlayback(keepingState);
        }
    }

    private void resume() {
        if (player != null) {
            player.startPlayback();
        }
    }

    private void initPlayList(List<BBMusicItem> items, long itemId, boolean play, boolean cleanLimit) {
        if (player != null) {
            player.setPlayList(items, itemId, play, cleanLimit);
        }
    }

    private BBSource getSource() {
        if (player != null) {
            return player.getSource();
        }
        return BBSource.None;
    }

    private long getMusicId() {
        if (player != null) {
            return player.getCurrentMusicId();
        }
        // -1 is the id reported when no player exists, for both the music id and the set id.
        return -1;
    }

    private long getSetId() {
        if (player != null) {
            return player.getCurrentSetId();
        }
        return -1;
    }

    private int getRemainCount() {
        if (player != null) {
            return player.getRemainCount();
        }
        return 0;
    }

    private int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Reports false when no player exists.
     */
    private boolean hasBought() {
        return player != null &&
                player.isFreeToPlay();
    }

    /**
     * Release happens before the reference is dropped; afterwards all static getters return
     * defaults until a listener is bound again.
     */
    private void quit() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    //for others
    public static void bindHelper(OnBBMusicPlayStateListener listener) {
        BTEngine.singleton().getBbMusicHelper().bindListener(listener);
    }

    public static void bindHelper(OnBBMusicPlayStateListener listener, boolean autoStart) {
        BTEngine.singleton().getBbMusicHelper().bindListenerAndStart(listener, autoStart);
    }

    public static void unBindHelper(OnBBMusicPlayStateListener listener) {
        BTEngine.singleton().getBbMusicHelper().unbindListener(listener);
    }

    // for parent ast
    public static void registerInterceptor(OnBBInterceptor interceptor) {
        BTEngine.singleton().getBbMusicHelper().addInterceptor(interceptor);
    }

    public static void unregisterInterceptor(OnBBInterceptor interceptor) {
        BTEngine.singleton().getBbMusicHelper().removeInterceptor(interceptor);
    }

    public static boolean isBBPlayed() {
        return BTEngine.singleton().getBbMusicHelper().isPlaying();
    }

    public static void setUpBBStopForeground() {
        BTEngine.singleton().getBbMusicHelper().stopForeground();
    }

    public static void setUpBBAsForeground() {
        BTEngine.singleton().getBbMusicHelper().startForeground();
    }

    public static BBMusicItem getBBCurMusicItem() {
        return BTEngine.singleton().getBbMusicHelper().getCurMusicItem();
    }

    public static int getBBProgress() {
        return BTEngine.singleton().getBbMusicHelper().getProgress();
    }

    public static int getBBCurrentPosition() {
        return BTEngine.singleton().getBbMusicHelper().getCurrentPosition();
    }

    public static boolean isBBPlayListEmpty() {
        return BTEngine.singleton().getBbMusicHelper().isPlayListEmpty();
    }

    public static void setBBLimitTime(long time) {
        BTEngine.singleton().getBbMusicHelper().setLimitTime(time);
    }

    public static void setBBLimitCount(int count) {
        BTEngine.singleton().getBbMusicHelper().setLimitCount(count);
    }

    public static BBPlayMode getBBPlayMode() {
        return BTEngine.singleton().getBbMusicHelper().getPlayMode();
    }

    public static void setBBPlayMode(BBPlayMode playMode) {
        BTEngine.singleton().getBbMusicHelper().setPlayMode(playMode);
    }

    public static void bbNext() {
        BTEngine.singleton().getBbMusicHelper().next();
    }

    public static void bbPrev() {
        BTEngine.singleton().getBbMusicHelper().prev();
    }

    public static void seekBBTo(int progress) {
        BTEngine.singleton().getBbMusicHelper().seekTo(progress);
    }

    public static void bbPlay(long musicId) {
        BTEngine.singleton().getBbMusicHelper().playById(musicId);
    }

    public static BBSource getBBBBSource() {
        return BTEngine.singleton().getBbMusicHelper().getSource();
    }

    public static void setBBNoneLimitMode() {
        BTEngine.singleton().getBbMusicHelper().setNoneLimitMode();
    }

    public static BBLimitMode getBBLimitMode() {
        return BTEngine.singleton().getBbMusicHelper().getLimitMode();
    }

    public static long getBBMusicId() {
        return BTEngine.singleton().getBbMusicHelper().getMusicId();
    }

    public static long getBBSetId() {
        return BTEngine.singleton().getBbMusicHelper().getSetId();
    }

    /**
     * Full form; the shorter overloads below fill the missing flags with true.
     */
    public static void initBBMusicItem(List<BBMusicItem> items, long itemId, boolean play, boolean cleanLimit) {
        BTEngine.singleton().getBbMusicHelper().initPlayList(items, itemId, play, cleanLimit);
    }

    /**
     * cleanLimit defaults to true, so a limit that has been set is passed as cleared unless the
     * four-argument form is used.
     */
    public static void initBBMusicItem(List<BBMusicItem> items, long itemId, boolean play) {
        BTEngine.singleton().getBbMusicHelper().initPlayList(items, itemId, play, true);
    }

    /**
     * Both play and cleanLimit default to true.
     */
    public static void initBBMusicItem(List<BBMusicItem> items, long itemId) {
        BTEngine.singleton().getBbMusicHelper().initPlayList(items, itemId, true, true);
    }

    public static boolean hasBBBought() {
        return BTEngine.singleton().getBbMusicHelper().hasBought();
    }

    public static BBState getBBState() {
        return BTEngine.singleton().getBbMusicHelper().getState();
    }

    public static int getBBRemainCount() {
        return BTEngine.singleton().getBbMusicHelper().getRemainCount();
    }

    public static int getBBDuration() {
        return BTEngine.singleton().getBbMusicHelper().getDuration();
    }

    public static List<BBMusicItem> getBBPlayList() {
        return BTEngine.singleton().getBbMusicHelper().getPlayList();
    }

    public static void bbPause() {
        BTEngine.singleton().getBbMusicHelper().pause();
    }

    public static void bbPlay() {
        BTEngine.singleton().getBbMusicHelper().resume();
    }

    /**
     * Equivalent to bbStop(false).
     */
    public static void bbStop() {
        BTEngine.singleton().getBbMusicHelper().stopPlayback();
    }

    public static void bbStop(boolean keepingState) {
        BTEngine.singleton().getBbMusicHelper().stopPlaybackKeepingState(keepingState);
    }

    public static void bbQuit() {
        BTEngine.singleton().getBbMusicHelper().quit();
    }

    /**
     * Off a mobile network the result is always true. On a mobile network it is true only when the
     * current item has a non-empty localFile that exists on disk. For example, on mobile data with
     * no current item, or with a localFile whose file was deleted, the result is false.
     */
    public static boolean canMusicPlayIn4G(Context context) {
        boolean result = false;

        if (BTNetWorkUtils.isMobileNetwork(context)) {

            BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
            if (bbMusicItem != null && !TextUtils.isEmpty(bbMusicItem.localFile)) {
                File file = new File(bbMusicItem.localFile);
                if (file.exists()) {
                    result = true;
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * A null item or a null bbSource opens nothing. Chapter opens the chapter detail screen, and
     * any other source opens the audio play screen with the item.
     */
    public static void toPlayingActivity(Context context) {
        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (bbMusicItem != null && bbMusicItem.bbSource != null) {
            if (bbMusicItem.bbSource == BBSource.Chapter) {
                CourseChapterDetailActivity.openChapterDetail(context);
            } else {
                TreasuryAudioPlayActivity.statAudioPlay(context, bbMusicItem);
            }
        }
    }

    /**
     * Only the non-Chapter branch uses the for-result opener; the Chapter branch opens the chapter
     * detail screen exactly as toPlayingActivity does.
     */
    public static void toPlayingActivityForResult(BaseActivity context) {
        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (bbMusicItem != null && bbMusicItem.bbSource != null) {
            if (bbMusicItem.bbSource == BBSource.Chapter) {
                CourseChapterDetailActivity.openChapterDetail(context);
            } else {
                TreasuryAudioPlayActivity.statAudioPlayForResult(context, bbMusicItem);
            }
        }
    }
}
