/*
 * Shows the chapters of one course as a playlist and hands the tapped chapter id back to the
 * caller as the activity result. onCreate builds the title bar and list in hidePayAlertDialog,
 * then showPayAlertDialog reads the intent extras and the cached chapters and progress, and
 * showChapters merges them into list items. Player callbacks and looper messages then keep the
 * shared state current: the playing chapter highlight, completion flags in both progressList and
 * mItems, and chapter URLs patched into the chapters list before the music queue is rebuilt. After
 * a purchase or a login during payment, the list is rebuilt with the new bought state.
 */
package com.dw.btime.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.course.view.CourseChapterItem;
import com.dw.btime.course.view.CoursePlaylistChapterHolder;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.dao.ChapterProgress;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the play-state listener so the bound music helper can trigger row refreshes while
 * playback changes.
 */
public class CoursePlaylistActivity extends BTUrlBaseActivity implements OnBBMusicPlayStateListener {
    private RecyclerListView listView;
    private CoursePlaylistAdapter adapter;
    private long courseId;
    private boolean hasBought;
    private long playingChapterId;//播放语音的chapterId
    private View emptyView;
    /**
     * Cached chapter list; updateChapter edits its objects in place and initMusicList builds the
     * player queue from it.
     */
    private List<ParentingCourseChapter> chapters;
    /**
     * Cover of the track playing when the page opened, reused for every queue item built in
     * initMusicList; stays null if nothing was playing.
     */
    private String coverUrl;
    /**
     * Compared with the requestId of chapter URL responses and reset to 0 after each handled
     * response.
     */
    private int requestId = 0;
    /**
     * Local playback progress for this course, read once at startup and later edited in place by
     * openOrderConfirm.
     */
    private List<ChapterProgress> progressList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_course);
        // Views must be looked up before the data step below, because showChapters writes to
        // listView and emptyView.
        hidePayAlertDialog();
        showPayAlertDialog();
        BBMusicHelper.bindHelper(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onStop, which calls setUpBBAsForeground only while playing with the app not
        // resumed.
        BBMusicHelper.setUpBBStopForeground();
    }

    /**
     * 返回章节的已播放时长和完成状态
     */
    private int[] setupPayAlertDialog(long chapterId) {
        // Linear search for the first non-null progress entry with this chapterId: slot 0 is
        // playedTime, slot 1 is completed. With no match or a null list both stay 0 through Java's
        // array zeroing, e.g. an entry {chapter 5, 120, 1} gives {120, 1} for chapter 5 and {0, 0}
        // for chapter 9.
        int[] values = new int[2];
        if (progressList != null) {
            for (ChapterProgress chapterProgress : progressList) {
                if (chapterProgress == null) {
                    continue;
                }
                if (chapterProgress.chapterId == chapterId) {
                    values[0] = chapterProgress.playedTime;
                    values[1] = chapterProgress.completed;
                    return values;
                }
            }
        }
        return values;
    }

    /**
     * chapter item
     */
    private void showChapters(List<ParentingCourseChapter> list) {
        // Null chapters are skipped, so item positions can differ from indices in the source list.
        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ParentingCourseChapter chapter = list.get(i);
                if (chapter == null) {
                    continue;
                }
                CourseChapterItem item = new CourseChapterItem(1, chapter);
                item.hasBought = hasBought;
                // Progress is merged at build time, so later changes to progressList show only
                // after another rebuild or a direct item update.
                int[] values = setupPayAlertDialog(item.chapterId);
                item.playedTime = values[0];
                item.completed = values[1];
                items.add(item);
            }
        }
        mItems = items;
        // Runs on the freshly built items, so no stale last flag survives from an earlier build.
        isPayAlertShowing();
        // The adapter is created on the first build only; later builds reuse it and force a full
        // refresh.
        if (adapter == null) {
            adapter = new CoursePlaylistAdapter(listView);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
        // The empty view also shows when every chapter in the list was null.
        if (!(mItems != null && !mItems.isEmpty())) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
    }

    public void scrollToPlayingPosition() {
        BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (bbMusicItem == null) {
            return;
        }
        if (mItems != null) {
            // Stays 0 when the current track matches no chapter row, so the list then scrolls to
            // the top.
            int position = 0;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null || baseItem.itemType != 1) {
                    continue;
                }
                CourseChapterItem chapterItem = (CourseChapterItem) mItems.get(i);
                if (chapterItem == null) {
                    continue;
                }
                if (bbMusicItem.musicId == chapterItem.chapterId) {
                    position = i;
                    break;
                }
            }
            if (position > adapter.getItemCount() - 1 || position < 0) {
                return;
            }
            listView.scrollToPosition(position);
        }
    }

    /**
     * 标记最后一个章节项
     */
    private void isPayAlertShowing() {
        // Only the final element is checked; if it is not a type 1 item, no row gets the last
        // flag.
        if (!(mItems != null && !mItems.isEmpty())) {
            return;
        }
        BaseItem baseItem = mItems.get(mItems.size() - 1);
        if (baseItem != null && baseItem.itemType == 1) {
            CourseChapterItem chapterItem = (CourseChapterItem) baseItem;
            chapterItem.last = true;
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            // mProgress is found in hidePayAlertDialog; it is shown by updateRelatedUI and hidden
            // by the course detail response.
            BTViewUtils.setViewVisible(mProgress);
        } else {
            BTViewUtils.setViewGone(mProgress);
        }
    }

    /**
     * 初始化标题栏和列表
     */
    private void hidePayAlertDialog() {
        // Must run after setContentView, since every view here is fetched from that layout.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        mTitleBar.setTitle(R.string.course_playlist);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.empty);
        listView = (RecyclerListView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Clicks pass the adapter position to toResultCodeFromType, which does its own bounds
        // check.
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                toResultCodeFromType(position);
            }
        });
        mProgress = findViewById(R.id.progress);
    }

    /**
     * 读取课程数据并展示章节
     */
    private void showPayAlertDialog() {
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        // Both extras default to 0 when absent; the chapter id seeds the playing highlight before
        // any player callback arrives.
        playingChapterId = getIntent().getLongExtra("chapter_id", 0);
        courseId = getIntent().getLongExtra("course_id", 0);
        hasBought = BTEngine.singleton().getParentAstMgr().isHasBought(courseId);
        // When this returns null, nothing is shown and this.chapters stays null, so updateChapter
        // later returns early.
        List<ParentingCourseChapter> chapters = mgr.getChapterPlayList(courseId);
        progressList = mgr.queryProgressListByCourseId(courseId);
        if (chapters != null) {
            showChapters(chapters);
            this.chapters = chapters;
        }
        BBMusicItem bbCurMusicItem = BBMusicHelper.getBBCurMusicItem();
        if (bbCurMusicItem != null) {
            coverUrl = bbCurMusicItem.cover;
        }
    }

    /**
     * 支付成功后
     */
    @Override
    public void updateListAfterPaySuccess(long courseId, boolean isSuccess) {
        // Reacts only to this page's course and ignores isSuccess, re-reading the bought flag from
        // the manager. progressList is not re-queried, so items keep the progress already loaded.
        // chapters is reassigned even when the new list is null.
        if (courseId == this.courseId) {
            ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
            hasBought = mgr.isHasBought(courseId);
            chapters = mgr.getChapterPlayList(courseId);
            if (chapters != null) {
                showChapters(chapters);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a playing track with the app in the background moves the helper into foreground
        // mode.
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding stops player callbacks from reaching this destroyed activity's views.
        BBMusicHelper.unBindHelper(this);
        if (adapter != null) {
            adapter.detach();
        }
        if (progressList != null) {
            progressList.clear();
            progressList = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("audio_auto_end", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                long chapterId = b.getLong("id", 0);
                // A zero or missing id leaves the highlight unchanged; otherwise the full refresh
                // makes each bound row read the new playingChapterId.
                if (chapterId > 0) {
                    playingChapterId = chapterId;
                    isAudioStopShowing();
                }
            }
        });

        registerMessageReceiver("/parenting/course/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only hides the spinner shown by updateRelatedUI; the response body is not read
                // here.
                setProgressVisible(false);
            }
        });
        registerMessageReceiver("key_completed_chapter_play_state", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long courseId = bundle.getLong("course_id", 0);
                long chapterId = bundle.getLong("chapter_id", 0);
                // The progress model is updated before the visible item, so a later rebuild
                // through showChapters still carries the completed flag.
                openOrderConfirm(courseId, chapterId);
                setupAudioStopDialog(courseId, chapterId);
            }
        });
        registerMessageReceiver("/parenting/course/chapter/url/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                // Responses whose requestId differs from the field are dropped without touching
                // requestId.
                if (reqId != requestId) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    // On success msg.obj carries the response; its chapter is patched into the
                    // cached list before the queue is rebuilt from that list.
                    ParentingCourseChapterRes chapterRes = (ParentingCourseChapterRes) msg.obj;
                    if (chapterRes != null) {
                        ParentingCourseChapter chapter = chapterRes.getCourseChapter();
                        updateChapter(chapter);
                        initMusicList(chapter);
                    }
                } else {
                    // Network failures are reported by error code, other failures by the message
                    // text from getErrorInfo.
                    if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                        CommonUI.showError(CoursePlaylistActivity.this, msg.arg1);
                    } else {
                        CommonUI.showError(CoursePlaylistActivity.this, getErrorInfo(msg));
                    }
                }
                // Reset on both success and failure.
                requestId = 0;
            }
        });
    }

    private void updateChapter(ParentingCourseChapter chapter) {
        if (chapter == null || chapters == null) {
            return;
        }
        // A null chapter id becomes 0, which only matches a cached chapter whose id is also 0.
        long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        for (int i = 0; i < chapters.size(); i++) {
            ParentingCourseChapter chapter1 = chapters.get(i);
            if (chapter1 != null && chapter1.getChapterId() != null && chapterId == chapter1.getChapterId()) {
                // Only duration and url are copied, and only into the first matching chapter.
                chapter1.setDuration(chapter.getDuration());
                chapter1.setUrl(chapter.getUrl());
                break;
            }
        }
    }

    private void initMusicList(ParentingCourseChapter chapter) {
        if (chapter == null) {
            return;
        }
        long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        // The queue covers the whole chapters list, not just the fetched chapter, and uses
        // coverUrl for every item.
        List<BBMusicItem> musicList = BBMusicItemFactory.generateBBMusicItemListWithChapter(chapters, coverUrl);
        if (musicList == null) {
            return;
        }
        // chapterId picks the starting track; hasBought is passed so the helper knows the purchase
        // state.
        BBMusicHelper.initBBMusicItem(musicList, chapterId, true, hasBought);
    }

    /**
     * 点击章节：满足条件时弹出支付框，否则返回所选章节
     */
    private void toResultCodeFromType(int position) {
        if (adapter == null) {
            return;
        }
        // Guards against stale positions, e.g. a click that arrives after the items shrank.
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }

        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == 1) {
            CourseChapterItem cci = (CourseChapterItem) item;

            // When not bought and allowTry is non-zero, the pay dialog opens and the page stays.
            // For example hasBought false with allowTry 1 opens the dialog, while hasBought true
            // always returns the chapter.
            if (!hasBought && cci.allowTry != 0) {
                setPayAlertDialog(true, courseId);
                return;
            }

            // The result uses the same chapter_id key that the page reads from its launch intent.
            Intent intent = new Intent();
            intent.putExtra("chapter_id", cci.chapterId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setEmptyVisible(boolean visible) {
        // Delegates to the shared empty-view helper, passing visibility plus fixed false and null
        // arguments.
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, false, null);

    }

    @Override
    public void onPrepare() {

    }

    /**
     * 刷新列表
     */
    private void isAudioStopShowing() {
        // A full refresh is needed because every row compares itself with playingChapterId when it
        // is bound.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onRemain(int position, long cacheSize) {

    }

    @Override
    public void onPlay(BBMusicItem item) {
        // Play, stop and pause all redraw the rows; position, remaining-cache and seek callbacks
        // are ignored.
        isAudioStopShowing();
    }

    @Override
    public void onStopped() {
        isAudioStopShowing();
    }

    @Override
    public void onPaused() {
        isAudioStopShowing();
    }

    @Override
    public void onSeekToLast(int second) {
    }

    class CoursePlaylistAdapter extends BaseRecyclerAdapter {
        /**
         * Released in detach, so no holders can be created after onDestroy.
         */
        private LayoutInflater inflater = LayoutInflater.from(CoursePlaylistActivity.this);

        public CoursePlaylistAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void detach() {
            super.detach();
            inflater = null;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Only type 1 rows get a holder; any other view type yields null.
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.course_playlist_item, viewGroup, false);
                return new CoursePlaylistChapterHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final int viewType = getItemViewType(position);
            Object item = getItem(position);
            if (viewType == 1) {
                CoursePlaylistChapterHolder chapterHolder = (CoursePlaylistChapterHolder) holder;
                // Each bind pushes the current playingChapterId, which is why a plain
                // notifyDataSetChanged is enough after it changes.
                chapterHolder.setPlayingChapterId(playingChapterId);
                chapterHolder.setChapter((CourseChapterItem) item);
            }
        }

        @Override
        public String getCacheDir() {
            // Returns null, so the base adapter gets no cache directory.
            return null;
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder != null) {
                if (holder instanceof CoursePlaylistChapterHolder) {
                    // Logs a View event each time a chapter row attaches, so scrolling a row back
                    // into view logs it again.
                    logEvent("View", holder.logTrackInfo, null);
                }
            }
        }
    }

    /**
     * 将本地进度中对应章节标记为已完成
     */
    private void openOrderConfirm(long courseId, long chapterId) {
        // Marks only the first entry matching both ids; when none matches, nothing is added to the
        // list.
        if (progressList != null) {
            for (ChapterProgress chapterProgress : progressList) {
                if (chapterProgress == null) {
                    continue;
                }
                if (chapterProgress.courseId == courseId && chapterProgress.chapterId == chapterId) {
                    chapterProgress.completed = 1;
                    return;
                }
            }
        }
    }

    /**
     * 将列表中对应章节标记为已完成并刷新该项
     *
     * @param courseId
     * @param chapterId
     */
    private void setupAudioStopDialog(long courseId, long chapterId) {
        // Matches on both course and chapter id and refreshes only that row, leaving other rows
        // unbound.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null || baseItem.itemType != 1) {
                    continue;
                }
                CourseChapterItem chapterItem = (CourseChapterItem) baseItem;
                if (chapterItem.courseId == courseId && chapterItem.chapterId == chapterId) {
                    chapterItem.completed = 1;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    private void logEvent(String action, String trackInfo,
                          HashMap<String, String> params) {
        // Every event carries getPageName as the page and the row's trackInfo from the holder.
        AliAnalytics.logParentingV3(getPageName(), action,
                trackInfo, params);
    }

    @Override
    public void updateRelatedUI(boolean isLogin) {
        // Only a login during a payment flow triggers a reload: the spinner shows and the course
        // detail is requested, and the detail response handler hides the spinner.
        if (isLogin && isCurrentPay) {
            setProgressVisible(true);
            requestCourseDetail(courseId);
        }
        super.updateRelatedUI(isLogin);
    }

    @Override
    public String getPageName() {
        // Used by logEvent as the analytics page name.
        return "Course_Audio_List";
    }
}
