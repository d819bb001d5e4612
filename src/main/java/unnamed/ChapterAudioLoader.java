/*
 * Fetches a course chapter's details through ParentAstMgr and turns the asynchronous reply into a
 * BBApiResponse for one waiting listener. requestChapter starts a request and stores its id. The
 * message listener is registered in the constructor on the chapter-url channel; it matches each
 * reply against that id and then resets the id to 0 so the next request can start. Every
 * successful reply on that channel also records the course's last chapter on a background
 * executor, whether or not it matches. The other methods save the last played chapter and log play
 * and next events, and release unregisters the receiver.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.course.CourseChapterDetailActivity;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTExecutorService;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.musicplayer.bbmusic.BBApiResponse;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.OnBBApiResponseListener;
import com.dw.btime.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

class ChapterAudioLoader {
    /**
     * Id of the pending chapter request; 0 means idle, which is the only state in which
     * requestChapter starts a new one.
     */
    private int requestId = 0;
    private ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
    /**
     * Listener for the pending request, set in requestChapter and cleared by release.
     */
    private OnBBApiResponseListener responseListener;
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            // Replies carry the id returned by requestChapter; a missing id reads as 0.
            int requestId = msg.getData().getInt("requestId", 0);
            boolean succeeded = msg.arg1 == 0;
            ParentingCourseChapter chapter = null;
            if (succeeded) {
                ParentingCourseChapterRes res = (ParentingCourseChapterRes) msg.obj;
                if (res != null) {
                    chapter = res.getCourseChapter();
                    // Runs before the id check, so replies meant for other requesters on this
                    // channel also update the stored last chapter.
                    saveLastChapter(chapter);
                }
            }

            // Replies for other requests stop here and leave the pending id untouched.
            if (requestId != ChapterAudioLoader.this.requestId) {
                return;
            }

            if (chapter != null) {
                String chapterInputMediaUrl = chapter.getMediaUrl();
                if (!TextUtils.isEmpty(chapterInputMediaUrl)) {
                    // Counts as foreground only when the app is resumed and the chapter detail
                    // activity reports itself alive.
                    boolean isInForeground = isAppInForeground() && CourseChapterDetailActivity.isAlive;
                    sendAudioAutoEnd(chapter.getChapterId() == null ? 0 : chapter.getChapterId(), isInForeground);
                    showAudioStopDialog(chapter.getCourseId() == null ? 0 : chapter.getCourseId(), chapter.getChapterId() == null ? 0 : chapter.getChapterId());
                    // A chapter with a non-empty media URL is delivered with success false, after
                    // the auto-end and stop-dialog messages have been sent; a chapter without one
                    // keeps the reply's success flag.
                    succeeded = false;
                }
            }
            deliverResponse(chapter, succeeded);
            // Reset after delivery so requestChapter accepts the next call.
            ChapterAudioLoader.this.requestId = 0;
        }
    };

    ChapterAudioLoader() {
        // Receives replies from the engine's message looper until release unregisters it.
        BTEngine.singleton().getMessageLooper().registerReceiver("/parenting/course/chapter/url/get", messageListener);
    }

    /**
     * Posts the course and chapter ids on the stop-dialog action for whichever receiver listens to
     * it; null ids arrive here as 0.
     */
    private void showAudioStopDialog(long courseId, long chapterId) {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putLong("course_id", courseId);
        b.putLong("chapter_id", chapterId);
        msg.setData(b);
        BTEngine.singleton().getMessageLooper().sendMessage("show_audio_stop_dlg_action", msg);

    }

    private boolean isAppInForeground() {
        return AppUtils.isAppResume(BTEngine.singleton().getContext());
    }

    private void sendAudioAutoEnd(long id, boolean fore_ground) {
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putLong("id", id);
        b.putBoolean("fore_ground", fore_ground);
        msg.setData(b);
        BTEngine.singleton().getMessageLooper().sendMessage("audio_auto_end", msg);
    }

    void release() {
        BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
        responseListener = null;
    }

    /**
     * Ignored while a request is pending: the new listener and ids are dropped, not queued. The id
     * returned by the manager becomes the key that the message listener matches.
     */
    void requestChapter(long chapterId, String secret, OnBBApiResponseListener listener) {
        if (0 == requestId) {
            responseListener = listener;
            requestId = parentAstMgr.requestChapter(chapterId, secret);
        }
    }

    /**
     * A non-null chapter is wrapped as a one-item music list; with a null chapter the list stays
     * unset. Nothing is delivered once release has cleared the listener.
     */
    private void deliverResponse(ParentingCourseChapter chapter, boolean isSuccessful) {
        if (null == responseListener) {
            return;
        }

        BBApiResponse response = new BBApiResponse();
        if (null != chapter) {
            BBMusicItem bbMusicItem = BBMusicItemFactory.bbMusicItem(chapter);
            response.bbMusicItemList = new ArrayList<>();
            response.bbMusicItemList.add(bbMusicItem);
        }
        response.bbSource = BBSource.Chapter;
        response.success = isSuccessful;
        responseListener.onResponse(response);
    }

    /**
     * Tries an update first and falls back to an insert when the update returns 0 or less. Null
     * course or chapter ids are stored as 0.
     */
    private void saveLastChapter(final ParentingCourseChapter chapter) {
        if (chapter == null) {
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long cId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
                long chId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
                int ret = parentAstMgr.updateCourseLastChapter(cId, chId);
                if (ret <= 0) {
                    parentAstMgr.insertCourseLastChapter(cId, chId);
                }
            }
        });

    }

    /**
     * Stores only chapters from the Chapter source, and only when both ids are positive; the store
     * call takes the chapter id before the course id.
     */
    public void savePlayedChapter(long cId, long chId, BBSource source) {
        if (cId <= 0 || chId <= 0) {
            return;
        }
        if (source != null && source == BBSource.Chapter) {
            BTEngine.singleton().getSpMgr().setLastPlayedChapter(chId, cId);
        }
    }

    /**
     * Looks up the chapter to attach its log-track info; if none is found, the rule id passed is
     * null. The duration is sent as a string parameter.
     */
    public void reportPlay(long duration, long cid, long chid) {
        ParentingCourseChapter chapter = parentAstMgr.getChapterById(cid, chid);
        logEvent("Play_Audio", chapterLogTrack(chapter), buildParams("Duration", String.valueOf(duration)));
    }

    /**
     * Logs a Next_Audio event with State set to 1.
     */
    public void reportNext(long cid, long chid) {
        ParentingCourseChapter chapter = parentAstMgr.getChapterById(cid, chid);
        logEvent("Next_Audio", chapterLogTrack(chapter), buildParams("State", "1"));
    }

    private void logEvent(String logKey, String ruleId, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(null, logKey, ruleId, params);
    }

    private String chapterLogTrack(ParentingCourseChapter td) {
        if (td == null) {
            return null;
        }
        return td.getLogTrackInfo();
    }

    private HashMap<String, String> buildParams(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
