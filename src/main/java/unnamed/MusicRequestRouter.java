/*
 * Routes music API requests by source to a lazily created FM or chapter loader and forwards play
 * reports to them. Each loader is created on first use and kept until release, which releases both
 * and clears them so the next request builds fresh ones.
 */
package unnamed;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.musicplayer.bbmusic.BBApiRequest;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBSource;

/**
 * 将音乐请求分发给FM或课程章节的加载器.
 */
public class MusicRequestRouter {
    private FmNextLoader fmLoader;
    private ChapterAudioLoader chapterLoader;

    public void dispatchRequest(BBApiRequest bbApiRequest) {
        if (bbApiRequest.bbSource == BBSource.FM) {
            if (null == fmLoader) {
                // The first FM request's listener stays bound for the loader's lifetime; listeners
                // on later FM requests are not used.
                fmLoader = new FmNextLoader(bbApiRequest.listener);
            }
            fmLoader.requestFmNext(bbApiRequest.isNext, bbApiRequest.fmId, bbApiRequest.bbPlayMode);
        } else if (bbApiRequest.bbSource == BBSource.Chapter) {
            if (null == chapterLoader) {
                chapterLoader = new ChapterAudioLoader();
            }
            chapterLoader.requestChapter(bbApiRequest.chapterId, bbApiRequest.secret, bbApiRequest.listener);
        }
    }

    public void reportFileNotExist(BBMusicItem curItem) {
        if (null == curItem) {
            return;
        }

        // Only items with bbType 1 are reported.
        if (curItem.bbType == 1) {
            BTEngine.singleton().getTreasuryMgr().reportFileNotExit(
                    1, curItem.musicId, curItem.url, 261,
                    (int) curItem.setId, curItem.cover, curItem.setName);
        }
    }

    public void reportPlayed(BBMusicItem curItem) {
        if (null == curItem) {
            return;
        }

        if (curItem.bbType == 1) {
            // Adds one play to the count; the music id is narrowed to int.
            BTEngine.singleton().getTreasuryMgr().updatePlayNum((int) curItem.musicId, 1);
        }
    }

    public void savePlayedChapter(long courseId, long chapterId, BBSource source) {
        if (chapterLoader == null) {
            chapterLoader = new ChapterAudioLoader();
        }
        chapterLoader.savePlayedChapter(courseId, chapterId, source);
    }

    public void reportPlay(long duration, long courseId, long chapterId, BBSource source) {
        if (source != BBSource.Chapter) {
            return;
        }
        // Nothing is logged until a chapter loader exists, created either by a chapter request or
        // by savePlayedChapter.
        if (chapterLoader != null) {
            chapterLoader.reportPlay(duration, courseId, chapterId);
        }
    }

    public void reportNext(long courseId, long chapterId, BBSource source) {
        if (source != BBSource.Chapter) {
            return;
        }
        if (chapterLoader != null) {
            chapterLoader.reportNext(courseId, chapterId);
        }
    }

    public void release() {
        if (chapterLoader != null) {
            chapterLoader.release();
            chapterLoader = null;
        }

        if (fmLoader != null) {
            fmLoader.release();
            fmLoader = null;
        }
    }
}
