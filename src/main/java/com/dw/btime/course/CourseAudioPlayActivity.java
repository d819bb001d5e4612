/*
 * Full-screen player for course chapter audio that drives the shared BBMusicHelper player and
 * mirrors its state in the views. onCreate binds the helper, wires the views, then either requests
 * chapter detail from the parenting manager (intent flag is_skip) or rebuilds the screen from
 * whatever chapter the player already holds. The detail response, matched by requestId, builds a
 * playlist and hands it to the helper, pausing and asking first when mobile-data playback is not
 * allowed. Player callbacks update the play icon, time labels and a 0–100 seek bar scaled against
 * the manager's chapter duration, while the seeking flag stops position updates during a drag. The
 * page closes through the arrow button, a back-key release or a downward fling in the top area,
 * and onDestroy unbinds the helper and cancels any pending request.
 */
package com.dw.btime.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.List;

public class CourseAudioPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnBBMusicPlayStateListener {
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only for a non-Activity context, because startActivity needs it
     * there; the custom enter transition can only be applied to an Activity. The intent carries no
     * extras, so is_skip reads false and the screen takes the restore path.
     */
    public static void startAudioPlay(Context context) {
        Intent intent = new Intent(context, CourseAudioPlayActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
        }
    }

    private boolean isSkip;     // 判断是否是点击首页列表的item直接跳进来的，还是之前已经进去就放在后台
    /**
     * Set from the "id" extra (default 0), but replaced by the course's last unfinished chapter
     * when the manager reports one greater than 0.
     */
    private long chapterId;
    private long courseId;
    private String coverUrl;
    private String secret;
    /**
     * Comes either from the helper's current list (restore path) or from the course chapters built
     * in the detail response.
     */
    private List<BBMusicItem> playList;
    /**
     * Position of the helper's current item in playList, found by musicId in refreshPlayInfo and
     * used for the order-list label.
     */
    private int currentIndex;
    private boolean hasBought;
    /**
     * Computed once in onCreate as 360dp in pixels and compared against the Y of a fling's first
     * event; e.g. at density 3.0 it is 1080px.
     */
    private int topAreaHeight;      // 页面可滑动关闭的顶部高度
    private GestureDetector gestureDetector;
    private ImageView coverView;
    private ImageView arrowDownButton;
    private TextView courseNameView;
    private TextView chapterNameView;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView orderListView;
    private TextView contentView;
    private TextView curPosView;
    private TextView durationView;
    private SeekBar seekBar;
    private View progressView;
    private LinearLayout titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density-dependent, so it must be computed from this context before any touch arrives.
        topAreaHeight = ScreenUtils.dp2px(this, 360.0F);
        setContentView(R.layout.activity_course_audio_play);
        // Paired with unBindHelper(this) in onDestroy; it runs before loadChapterData, which reads
        // and commands the helper.
        BBMusicHelper.bindHelper(this);
        // initViews must run before loadChapterData, because the restore path writes into the
        // views straight away.
        initViews();
        loadChapterData();
    }

    private void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        BTStatusBarUtil.setDefaultStatusBarColor(this, 0);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleLayout);
        coverView = (ImageView) findViewById(R.id.iv_head);
        arrowDownButton = (ImageView) findViewById(R.id.iv_arrow_down);
        courseNameView = (TextView) findViewById(R.id.tv_course_name);
        chapterNameView = (TextView) findViewById(R.id.tv_chapter_name);
        playButton = (ImageView) findViewById(R.id.iv_play);
        prevButton = (ImageView) findViewById(R.id.iv_pre);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        orderListView = (TextView) findViewById(R.id.tv_order_list);
        contentView = (TextView) findViewById(R.id.tv_content);
        curPosView = (TextView) findViewById(R.id.tv_cur_pos);
        durationView = (TextView) findViewById(R.id.tv_duration);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        progressView = findViewById(R.id.progress);

        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        orderListView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        arrowDownButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // The detector is fed from dispatchTouchEvent, so it sees flings before any child view
        // handles the touch.
        gestureDetector = new GestureDetector(this, flingListener);
    }

    // 如果是正主动点击首页列表item跳转进来播放音频则对应播放id,否则直接判断当前状态是否播放
    private void loadChapterData() {
        // Missing extra defaults to false, which sends the screen down restorePlayState.
        isSkip = getIntent().getBooleanExtra("is_skip", false);
        if (isSkip) {
            setProgressVisible(true);
            chapterId = getIntent().getLongExtra("id", 0);
            secret = getIntent().getStringExtra("secret");
            // Kept so the response listener reacts only to this request and onDestroy can cancel
            // it while it is pending.
            requestId = BTEngine.singleton().getParentAstMgr().requestChapterDetail(chapterId, secret);
        } else {
            restorePlayState();
        }
    }

    // 恢复当前播放的状态
    private void restorePlayState() {
        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
        // Only an item whose source is Chapter is restored; for any other source the views keep
        // their layout defaults.
        if (bbMusicItem != null && bbMusicItem.bbSource == BBSource.Chapter) {
            playList = BBMusicHelper.getBBPlayList();
            coverUrl = bbMusicItem.cover;
            courseId = bbMusicItem.setId;
            loadCover();
            refreshPlayInfo();
            if (BBMusicHelper.getBBCurrentPosition() >= 0) {
                int curPos = BBMusicHelper.getBBCurrentPosition();
                if (curPosView != null) {
                    curPosView.setText(formatTime(curPos));
                }
                int duration = getChapterDuration();
                if (seekBar != null && duration > 0) {
                    // Progress is a whole percentage, e.g. 90000 ms of 300000 ms gives 9000000 /
                    // 300000 = 30.
                    int progress = curPos * 100 / duration;
                    seekBar.setProgress(progress);
                }
            }
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                // If playback is running over mobile data without the stored permission, it is
                // paused and the user is asked; the dialog's positive button stores the permission
                // and resumes.
                if (!BBMusicHelper.canMusicPlayIn4G(CourseAudioPlayActivity.this)
                        && !BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                    BBMusicHelper.bbPause();
                    showMobileDataDialog();
                }
            }
            // Read after the possible pause, so the icon matches the final state.
            setPlayIcon(BBMusicHelper.getBBState() == BBState.Playing);
        }
    }

    // 刷新当前播放章节的信息
    private void refreshPlayInfo() {
        // Works from the helper's current item rather than currentIndex, so after next or previous
        // it shows the chapter actually playing.
        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (bbMusicItem != null) {
            int duration = getChapterDuration();
            // With no positive duration the duration label keeps its previous text.
            if (duration > 0) {
                String durationStr = formatTime(duration);
                if (durationView != null) {
                    if (!TextUtils.isEmpty(durationStr)) {
                        durationView.setText(durationStr);
                    } else {
                        durationView.setText("");
                    }
                }
                // The position label is reset only when the player is exactly at 0; otherwise
                // onPosition keeps it current.
                if (BBMusicHelper.getBBCurrentPosition() == 0) {
                    if (curPosView != null) {
                        curPosView.setText(formatTime(0));
                    }
                }
            }
            if (chapterNameView != null) {
                if (!TextUtils.isEmpty(bbMusicItem.musicName)) {
                    chapterNameView.setText(bbMusicItem.musicName);
                } else {
                    chapterNameView.setText("");
                }
            }
            if (courseNameView != null) {
                if (!TextUtils.isEmpty(bbMusicItem.setName)) {
                    courseNameView.setText(bbMusicItem.setName);
                } else {
                    courseNameView.setText(bbMusicItem.setName);
                }
            }
            if (playList != null) {
                for (int i = 0; i < playList.size(); i++) {
                    BBMusicItem item = playList.get(i);
                    // Matching is by musicId; the label gets currentIndex + 1 and the list size,
                    // e.g. index 2 in a list of 10 passes 3 and 10.
                    if (item != null && item.musicId == bbMusicItem.musicId) {
                        currentIndex = i;
                        if (orderListView != null) {
                            orderListView.setText(getResources().getString(R.string.str_course_audio_order_list,
                                    currentIndex + 1, playList.size()));
                        }
                        break;
                    }
                }
            }
            // The text button is shown only when the matching chapter has a content URL; when no
            // chapter matches, its visibility is left unchanged.
            List<ParentingCourseChapter> chapters = BTEngine.singleton().getParentAstMgr().getChapterPlayList(bbMusicItem.setId);
            if (chapters != null) {
                for (int i = 0; i < chapters.size(); i++) {
                    ParentingCourseChapter chapter = chapters.get(i);
                    if (chapter != null && chapter.getChapterId() != null && bbMusicItem.musicId == chapter.getChapterId()) {
                        if (!TextUtils.isEmpty(chapter.getContentUrl())) {
                            BTViewUtils.setViewVisible(contentView);
                        } else {
                            BTViewUtils.setViewGone(contentView);
                        }
                        break;
                    }
                }
            }
        }
    }

    private void loadCover() {
        if (!TextUtils.isEmpty(coverUrl)) {
            // A nanoTime string gives every load a fresh key.
            String key = String.valueOf(System.nanoTime());
            FileItem fileItem = new FileItem(0, 0, key);
            fileItem.fitType = 1;
            // A value containing "http" is treated as a URL; anything else goes into gsonData for
            // the loader to interpret.
            if (coverUrl.contains("http")) {
                fileItem.url = coverUrl;
            } else {
                fileItem.gsonData = coverUrl;
            }
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_play_cover_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_play_cover_height);
            // The result comes back through coverTarget, which fills coverView via showCover.
            BTImageLoader.loadImage(coverView, fileItem, coverTarget, 0, false);
        } else {
            showCover(null);
        }
    }

    /**
     * Placeholder and error callbacks both fall back to the plain white cover, so a failed load
     * never leaves an old image shown.
     */
    ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {

        @Override
        public void loadResult(Bitmap target, int datumTag) {
            applyBitmap(target, datumTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int datumTag) {
            showCover(null);
        }

        @Override
        public void loadError(Drawable placeholder, int datumTag) {
            showCover(null);
        }

        public void applyBitmap(Bitmap bitmap, int datumTag) {
            showCover(bitmap);
        }
    };

    private void showCover(Bitmap bitmap) {
        if (coverView != null) {
            if (bitmap != null) {
                coverView.setImageBitmap(bitmap);
            } else {
                // No bitmap means an opaque white fill.
                coverView.setImageDrawable(new ColorDrawable(0xffffffff));
            }
        }
    }

    private void setPlayIcon(boolean isPlay) {
        if (playButton != null) {
            if (isPlay) {
                playButton.setImageResource(R.drawable.ic_course_audio_btn_pause);
            } else {
                playButton.setImageResource(R.drawable.ic_course_audio_btn_play);
            }
        }
    }

    private void setProgressVisible(boolean isShow) {
        if (isShow) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Toggles on the helper's state; the icon changes later through onPlay or
                // onPaused.
                if (BBMusicHelper.getBBState() == BBState.Playing) {
                    BBMusicHelper.bbPause();
                } else {
                    BBMusicHelper.bbPlay();
                }
                break;
            case R.id.iv_next:
                // Next and previous both need a network connection and stop with an error message
                // without one.
                if (!BTNetWorkUtils.networkIsAvailable(CourseAudioPlayActivity.this)) {
                    CommonUI.showError(CourseAudioPlayActivity.this, getResources().getString(R.string.err_network));
                    return;
                }
                BBMusicItem bbNextItem = BBMusicHelper.getBBCurMusicItem();
                if (bbNextItem != null) {
                    // Logged before bbNext, so the events carry the item being left and its
                    // current position; "1" marks next and "0" marks previous.
                    trackEvent("Next_Audio", bbNextItem.getExtValue("key_log_track_info"),
                            AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                    trackEvent("Play_Audio", bbNextItem.getExtValue("key_log_track_info"),
                            AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                }
                BBMusicHelper.bbNext();
                break;
            case R.id.iv_pre:
                if (!BTNetWorkUtils.networkIsAvailable(CourseAudioPlayActivity.this)) {
                    CommonUI.showError(CourseAudioPlayActivity.this, getResources().getString(R.string.err_network));
                    return;
                }
                BBMusicItem bbPreItem = BBMusicHelper.getBBCurMusicItem();
                if (bbPreItem != null) {
                    trackEvent("Next_Audio", bbPreItem.getExtValue("key_log_track_info"),
                            AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                    trackEvent("Play_Audio", bbPreItem.getExtValue("key_log_track_info"),
                            AliAnalytics.getLogExtInfo(null, null, null, null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                }
                BBMusicHelper.bbPrev();
                break;
            case R.id.tv_order_list:
                BBMusicItem bbOrderItem = BBMusicHelper.getBBCurMusicItem();
                if (bbOrderItem != null)
                    trackEvent("Click_List", bbOrderItem.getExtValue("key_log_track_info"), null);
                Intent listIntent = new Intent(this, CoursePlaylistActivity.class);
                // courseId is 0 if neither the restore path nor the detail response has set it.
                listIntent.putExtra("course_id", courseId);
                startActivity(listIntent);
                break;
            case R.id.tv_content:
                BBMusicItem bbContentItem = BBMusicHelper.getBBCurMusicItem();
                if (bbContentItem != null) {
                    trackEvent("Click_Text", bbContentItem.getExtValue("key_log_track_info"), null);
                    List<ParentingCourseChapter> chapters = BTEngine.singleton().getParentAstMgr().getChapterPlayList(bbContentItem.setId);
                    if (chapters != null) {
                        for (int i = 0; i < chapters.size(); i++) {
                            ParentingCourseChapter chapter = chapters.get(i);
                            // The chapter must match the helper's current item and have a
                            // non-empty content URL; break only leaves the loop once a page has
                            // been opened.
                            if (chapter != null && chapter.getChapterId() != null && BBMusicHelper.getBBCurMusicItem() != null
                                    && BBMusicHelper.getBBCurMusicItem().musicId == chapter.getChapterId()
                                    && !TextUtils.isEmpty(chapter.getContentUrl())) {
                                Intent intent = new Intent(this, CourseContentActivity.class);
                                intent.putExtra("webview_url", chapter.getContentUrl());
                                intent.putExtra("webview_title_type", 0);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
                break;
            case R.id.iv_arrow_down:
                closePage();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label, previewing the target time; the player itself is not
        // moved until onStopTrackingTouch. E.g. progress 30 of 300000 ms gives seekPos 90000,
        // shown as "01:30".
        if (fromUser) {
            int duration = getChapterDuration();
            if (duration > 0) {
                int seekPos = progress * duration / 100;
                if (curPosView != null) {
                    String curPosStr = formatTime(seekPos);
                    if (!TextUtils.isEmpty(curPosStr)) {
                        curPosView.setText(curPosStr);
                    } else {
                        curPosView.setText(formatTime(0));
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While true, onPosition leaves the bar and label alone, so player updates do not pull the
        // thumb back during a drag.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (BBMusicHelper.getBBCurMusicItem() != null) {
            seeking = false;
            int progress = seekBar.getProgress();
            int duration = getChapterDuration();
            // Maps the percentage back to milliseconds, e.g. 300000 * 30 / 100 = 90000.
            BBMusicHelper.seekBBTo(duration * progress / 100);
        }
    }

    private String formatTime(int ms) {
        String time = "";
        // Negative input returns "". Example: 3725000 ms is 3725 s, giving hour 1, 125 s left,
        // minute 2, second 5, so "01:02:05"; 90000 ms has no hours and gives "01:30".
        if (ms >= 0) {
            int second = ms / 1000;
            long hour = second / 3600;
            second %= 3600;
            int minute = second / 60;
            second %= 60;

            if (hour > 0) {
                time = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                time = String.format("%02d:%02d", minute, second);
            }
        }
        return time;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPlay(BBMusicItem item) {
        // Called for each new item as well, so refreshPlayInfo updates the labels after next or
        // previous.
        setPlayIcon(true);
        refreshPlayInfo();
    }

    @Override
    public void onStopped() {
        // On stop the bar and position return to zero before the labels are refreshed.
        if (seekBar != null)
            seekBar.setProgress(0);
        if (curPosView != null)
            curPosView.setText(formatTime(0));
        setPlayIcon(false);
        refreshPlayInfo();
    }

    @Override
    public void onPaused() {
        setPlayIcon(false);
    }

    /**
     * Set by onStartTrackingTouch and cleared in onStopTrackingTouch when a current item exists.
     */
    private boolean seeking = false;

    @Override
    public void onPosition(int position) {
        if (!seeking) {
            if (curPosView != null) {
                curPosView.setText(formatTime(position));
            }
            int duration = getChapterDuration();
            if (seekBar != null && BBMusicHelper.getBBCurMusicItem() != null && duration > 0) {
                // Position is in milliseconds, like getBBCurrentPosition, and is scaled to the
                // same 0–100 range used for seeking.
                int progress = position * 100 / duration;
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onRemain(int position, long remain) {

    }

    @Override
    public void onSeekToLast(int lastSeekPosition) {

    }

    private int getChapterDuration() {
        // Duration comes from the parenting manager's current play chapter, not from the music
        // item, and is treated as milliseconds by every caller.
        return BTEngine.singleton().getParentAstMgr().getCurrentPlayChapterUIDuration();
    }

    /**
     * 0 means no request is pending; it is reset to 0 once a matching response has been handled.
     */
    private int requestId = 0;

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/course/chapter/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses to other requests on the same path are ignored.
                int rid = msg.getData().getInt("requestId", 0);
                if (rid == requestId) {
                    // The spinner is hidden whatever the outcome.
                    setProgressVisible(false);
                    if (isMessageOK(msg)) {
                        ParentingCourseChapterDetailRes res = (ParentingCourseChapterDetailRes) msg.obj;
                        if (res != null) {
                            ParentingCourseDetail detail = res.getCourse();
                            if (detail != null) {
                                // Null fields fall back to 0, "" and false so later steps get
                                // usable values.
                                courseId = (detail.getCourseId() == null ? 0 : detail.getCourseId());
                                coverUrl = (detail.getHeadPic() == null ? "" : detail.getHeadPic());
                                hasBought = (detail.getHasBought() == null ? false : detail.getHasBought());
                                List<ParentingCourseChapter> chapters = BTEngine.singleton().getParentAstMgr().getChapterPlayList(courseId);
                                loadCover();
                                // A positive last-chapter id overrides the requested chapter, so
                                // playback resumes where the course was left.
                                long unFinishedId = BTEngine.singleton().getParentAstMgr().queryCourseLastChapterId(courseId);
                                if (unFinishedId > 0) {
                                    chapterId = unFinishedId;
                                }
                                if (chapters != null && chapters.size() > 0) {
                                    playList = BBMusicItemFactory.generateBBMusicItemListWithChapter(chapters, coverUrl, hasBought);
                                    if (playList == null) {
                                        return;
                                    }
                                    // Both branches load the list the same way; the difference is
                                    // the follow-up: a toast when mobile playback is allowed,
                                    // otherwise an immediate pause and the permission dialog.
                                    if (!BBMusicHelper.canMusicPlayIn4G(CourseAudioPlayActivity.this)) {
                                        boolean allowPlay = BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G();
                                        BBMusicHelper.initBBMusicItem(playList, chapterId, true, hasBought);

                                        if (allowPlay) {
                                            CommonUI.showTipInfo(CourseAudioPlayActivity.this, R.string.str_play_video_in_not_wifi_toast);
                                        } else {
                                            BBMusicHelper.bbPause();
                                            showMobileDataDialog();
                                        }
                                    } else {
                                        BBMusicHelper.initBBMusicItem(playList, chapterId, true, hasBought);
                                    }
                                    // Read after initBBMusicItem and any pause, so the icon
                                    // matches the helper.
                                    setPlayIcon(BBMusicHelper.getBBState() == BBState.Playing);
                                    refreshPlayInfo();
                                    // 如果是主动点击列表过来播放则打点
                                    if (isSkip) {
                                        BBMusicItem bbRequestItem = BBMusicHelper.getBBCurMusicItem();
                                        if (bbRequestItem != null) {
                                            trackEvent("Manual_Play_Audio", bbRequestItem.getExtValue("key_log_track_info"), null);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On failure, a chapter that is still playing or paused is shown again
                        // through restorePlayState; with nothing to show, the page closes.
                        CommonUI.showTipInfo(CourseAudioPlayActivity.this, R.string.err_network);
                        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
                        if (bbMusicItem != null && bbMusicItem.bbSource == BBSource.Chapter
                                && (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused)) {
                            restorePlayState();
                        } else {
                            closePage();
                        }
                    }
                    requestId = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        // Cancels only a request that is still pending.
        if (requestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(requestId);
        }
    }

    /**
     * Closing waits for the back key release, and only when this activity saw the matching key
     * down.
     */
    private boolean backKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyDown = true;
            // Consuming the key down stops the default back handling, so the page closes through
            // closePage with its exit animation.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDown) {
            backKeyDown = false;
            closePage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void closePage() {
        finish();
        // The exit animation is applied right after finish.
        overridePendingTransition(0, R.anim.course_play_hide);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground mode is dropped while this screen is visible; onStop turns it back on when
        // audio is playing and the app is not resumed.
        BBMusicHelper.setUpBBStopForeground();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    // 打点
    private void trackEvent(String itemKey, String track, HashMap<String, String> extInfo) {
        AliAnalytics.logParentingV3(getPageName(), itemKey, track, extInfo);
    }

    @Override
    public String getPageName() {
        return "Course_Audio_Play";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes an event, such as the fling that closes the page, children do
        // not receive it.
        if (gestureDetector == null || !gestureDetector.onTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Closes when the fling starts above topAreaHeight, moves more vertically than
            // horizontally, and ends with a positive (downward) Y velocity.
            if (isInTopArea(e1) && isHorizontalSwipe(e1, e2) && velocityY > 0) {
                closePage();
                return true;
            }

            return false;
        }
    };

    // 手势是否出现在划动区域
    private boolean isInTopArea(MotionEvent e1) {
        boolean isInTopArea = false;

        // A null first event counts as outside the area.
        if (e1 != null) {
            float fstY = e1.getY();
            if (fstY < topAreaHeight) {
                isInTopArea = true;
            }
        }

        return isInTopArea;
    }

    private boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2) {
        boolean isHorizontalSwipe = false;

        if (e1 != null && e2 != null) {
            float fstX = e1.getX();
            float sndX = e2.getX();
            float fstY = e1.getY();
            float sndY = e2.getY();

            // True when vertical travel exceeds horizontal travel, e.g. dx 20 and dy 200 give
            // true; null events give false.
            if (Math.abs(sndX - fstX) < Math.abs(sndY - fstY)) {
                isHorizontalSwipe = true;
            }
        }

        return isHorizontalSwipe;
    }

    private void showMobileDataDialog() {
        // Positive stores permission to play over mobile data and resumes playback; negative does
        // nothing, so playback stays paused.
        BTDialog.showCommonDialog(this, R.string.str_flow_prompt, R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                        BBMusicHelper.bbPlay();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
}
