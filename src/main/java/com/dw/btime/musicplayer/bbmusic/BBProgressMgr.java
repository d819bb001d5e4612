/*
 * Saves and reads playback progress for chapter items through the engine's ParentAstMgr. Writes
 * run on BTExecutorService as an update followed, when no row changed, by an insert. Reads run on
 * the calling thread.
 */
package com.dw.btime.musicplayer.bbmusic;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.util.BTLog;

/**
 * 记录播放进度管理类
 */
public class BBProgressMgr {
    private ParentAstMgr astMgr;

    public BBProgressMgr() {
        astMgr = BTEngine.singleton().getParentAstMgr();
    }

    /**
     * Null items and non-Chapter sources are ignored. The ids and duration are copied into finals
     * before the task runs, so later changes to the item don't alter what is written.
     */
    public void update(final BBMusicItem musicItem, final int progress) {
        if (musicItem == null) {
            return;
        }

        if (musicItem.bbSource != BBSource.Chapter) {
            return;
        }
        final long musicId = musicItem.musicId;
        final long setId = musicItem.setId;
        final int duration = musicItem.duration;
        BTLog.d("BBProgressMgr", "update: musicId = " + musicId + " , setId = " + setId + " , duration = "
                + duration + " , current = " + progress);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int update = astMgr.updateChapterProgress(setId, musicId, duration, progress);
                // A count of zero or less means no row existed yet, so one is inserted.
                if (update <= 0) {
                    astMgr.insertChapterProgress(setId, musicId, duration, progress);
                }
            }
        });
    }

    /**
     * Returns -1 for a null item, otherwise whatever the manager has stored; unlike update, it
     * does not check the source.
     */
    public int seekTo(BBMusicItem musicItem) {
        if (musicItem != null) {
            return astMgr.getCurrentChapterProgress(musicItem.setId, musicItem.musicId);
        }
        return -1;
    }

    /**
     * Variant for callers that have only ids; it fetches the manager inside the task and does not
     * filter by source.
     */
    public static void update(final long setId, final long musicId, final int duration, final int current) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                int update = parentAstMgr.updateChapterProgress(setId, musicId, duration, current);
                if (update <= 0) {
                    parentAstMgr.insertChapterProgress(setId, musicId, duration, current);
                }
            }
        });
    }
}
