/*
 * Shows one parenting course as a scrolling page: a header, an optional web description, a chapter
 * list whose tail is folded behind a "more" row, a buy bar and a try-listen button, all tied to a
 * shared background audio player. On creation it reads the intent, wires the views, binds any
 * cached course detail at once and then asks ParentAstMgr for a fresh copy, either by out code or
 * by id and secret. Message receivers accept only replies whose request id matches the one stored,
 * then rebuild the list through bindCourseDetail, which reuses the header and chapter items
 * already shown. The last-played chapter id and the progress list must be loaded before each bind,
 * because every chapter row copies its progress and "last listen" flag from them; player callbacks
 * later refresh only the chapter rows.
 */
package com.dw.btime.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.course.interfaces.OnChapterDetailClickListener;
import com.dw.btime.course.view.CourseChapterHolder;
import com.dw.btime.course.view.CourseChapterItem;
import com.dw.btime.course.view.CourseDetailHeadItem;
import com.dw.btime.course.view.CourseDetailTitleItem;
import com.dw.btime.course.view.CourseDetailWebInfoHolder;
import com.dw.btime.course.view.CourseDetailWebInfoItem;
import com.dw.btime.course.view.CourseHeadHolder;
import com.dw.btime.course.view.CourseMoreChapterHolder;
import com.dw.btime.course.view.CourseTitleHolder;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailModule;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.dao.ChapterProgress;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CourseDetailListActivity extends BTUrlBaseActivity
        implements View.OnClickListener,
        OnChapterDetailClickListener,
        OnBBMusicPlayStateListener,
        OnScrolledListener {

    /**
     * Intent extra keys; the id and secret extras use the plain keys "id" and "secret" instead.
     */
    private final static String KEY_COURSE_OUT_CODE = "course_out_code";
    private final static String KEY_IS_SKIP = "is_skip";
    private final static String KEY_CHAPTER_RIGHT_PLAY = "chapter_right_play";

    private RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;
    private CourseDetailAdapter adapter;

    private View emptyView;
    private View progressView;

    private View recurAnchor;

    private View bottomBar;
    private TextView buyButton;
    private View tryListenView;
    private BBMusicBar musicPlayBar;

    private ImageView titleBg;
    private TitleBar titleBar;
    private TextView backTextView;

    /**
     * Pixel height of one 14sp line with 5dp extra spacing at full screen width, measured once per
     * process by shareToCommunity; -1 means not yet measured, and being public static it is shared
     * by every instance.
     */
    public static int singleLineHeight = -1;

    /**
     * Set to true when any chapter has allowTry equal to 0, which this page treats as a chapter
     * that may be played or opened without buying; only ever assigned true here, and it decides
     * whether the try-listen button shows.
     */
    private boolean hasTryChapter = false; //是否有试听章节为0的

    private long courseId;
    private String courseOutCode;
    private String secret;
    /**
     * Request id of the pending chapter URL request; 0 means none is pending, and
     * playLastOrFirstChapter only issues a new request while it is 0.
     */
    private int chapterRequestId = 0;
    private boolean hasBought;
    private int chapterNum;
    private String courseName;
    private String headPic;

    /**
     * Rows backing the adapter, in display order; chapter rows hold CourseChapterItem objects.
     */
    private List<BaseItem> items; //主列表数据
    /**
     * Chapters past chapterShowCount, taken as a subList of the parsed chapter list, and turned
     * into rows only when the "more" row is expanded.
     */
    private List<ParentingCourseChapter> moreChapters;  //更多章节数据
    /**
     * Full parsed chapter list of the course, used for play lists, index lookups and media URL
     * updates.
     */
    private List<ParentingCourseChapter> chapterList;

    /**
     * Saved per-chapter play progress for this course; each bind and each expansion copies
     * playedTime and completed from it into the rows.
     */
    private List<ChapterProgress> progressList; //语音播放进度

    /**
     * Price in hundredths of the currency unit; -1 when the server sends none.
     */
    private long sellPrice;
    private int chapterShowCount; //显示的章节数量

    private boolean isSkip = false;
    private boolean chapterRightPlay = false;

    /**
     * Chapter the page offers to scroll back to; chosen by showPayAlertDialog before each bind.
     */
    private long lastPlayedChapterId;
    /**
     * Request id of the pending by-out-code detail request; 0 means none is pending.
     */
    private int outCodeRequestId = 0;

    /**
     * Builds an intent that looks the course up by out code; is_skip is false, so the auto-play
     * branch of the detail reply never runs for this entry, and the id extra stays unset until the
     * reply supplies a course id.
     */
    public static Intent buildIntent(Context context, String courseOutCode, boolean chapterRightPlay) {
        Intent intent = new Intent(context, CourseDetailListActivity.class);
        intent.putExtra(KEY_COURSE_OUT_CODE, courseOutCode);
        intent.putExtra(KEY_CHAPTER_RIGHT_PLAY, chapterRightPlay);
        intent.putExtra(KEY_IS_SKIP, false);
        return intent;
    }

    /**
     * Builds an intent for a known course id and secret with is_skip true, so when
     * chapterRightPlay is also true the detail reply resumes or starts a try chapter
     * automatically.
     */
    public static Intent buildIntent(Context context, long id, String secret, boolean chapterRightPlay) {
        Intent intent = new Intent(context, CourseDetailListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("secret", secret);
        intent.putExtra(KEY_IS_SKIP, true);
        intent.putExtra(KEY_CHAPTER_RIGHT_PLAY, chapterRightPlay);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read first because each later step uses courseId, secret or the out code; a
        // missing id leaves courseId at 0.
        super.onCreate(savedInstanceState);
        secret = getIntent().getStringExtra("secret");
        courseId = getIntent().getLongExtra("id", 0);
        courseOutCode = getIntent().getStringExtra(KEY_COURSE_OUT_CODE);
        isSkip = getIntent().getBooleanExtra(KEY_IS_SKIP, false);
        chapterRightPlay = getIntent().getBooleanExtra(KEY_CHAPTER_RIGHT_PLAY, false);
        // Measures the shared single-line height before the layout is built, so it is ready before
        // any row binds.
        shareToCommunity();
        setContentView(R.layout.course_detail_list);
        // Views must be found and wired before the data load below, because bindCourseDetail
        // writes to buyButton, the bottom bar and the recycler view.
        isPayAlertShowing();
        // Loads cached data and starts the network request; the player helper is bound last and
        // unbound again in onDestroy.
        hidePayAlertDialog();
        BBMusicHelper.bindHelper(this);
    }

    /**
     * Finds and wires every view of the page: list, empty and progress overlays, title bar, bottom
     * bar, try-listen and buy buttons and the scroll-back anchor.
     */
    private void isPayAlertShowing() {
        recyclerView = (RecyclerListView) findViewById(R.id.recycler_view);
        recyclerView.setScrolledListener(this);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder itemHolder, int rawPosition) {
                onItemClicked(itemHolder, rawPosition);
            }
        });
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.empty);
        // The empty and progress overlays swallow touches so the list under them cannot be tapped
        // while they show.
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        BTViewUtils.setOnTouchListenerReturnTrue(progressView);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Keeps the back TextView so the title fade can swap its icon between a dark and a light
        // arrow.
        backTextView = (TextView) titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                onBackClicked();
            }
        });
        titleBar.setBackgroundColor(Color.WHITE);
        titleBg = (ImageView) findViewById(R.id.title_bg);

        tryListenView = findViewById(R.id.try_listen_view);
        // Both buttons route through the activity's onClick, which tells them apart by view
        // identity.
        tryListenView.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        buyButton = (TextView) findViewById(R.id.buy_immediate_tv);
        buyButton.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        bottomBar = findViewById(R.id.bottom_bar);

        recurAnchor = findViewById(R.id.recur_anchor);
        // Tapping the anchor scrolls the list back to the last played chapter.
        recurAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAudioStopShowing();
            }
        });

        // Title layout under the status bar is set up before the music bar, as the last steps of
        // view setup.
        updateShareTitleTool();
        showSkuDialog();
    }

    /**
     * Handles a list tap by row type: the "more" row expands the hidden chapters, a chapter row
     * opens its detail page or, when locked, calls setPayAlertDialog; other row types ignore taps.
     */
    private void onItemClicked(BaseRecyclerHolder itemHolder, int rawPosition) {
        if (adapter == null) {
            return;
        }
        // The raw position is checked against the adapter count because a tap can arrive for a
        // position no longer in the list.
        if (rawPosition >= 0 && rawPosition < adapter.getItemCount()) {
            BaseItem item = (BaseItem) adapter.getItem(rawPosition);
            if (item == null) {
                return;
            }
            if (item.itemType == CourseDetailAdapter.TYPE_MORE_CHAPTER) {
                expandMoreChapters();
            } else if (item.itemType == CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                CourseChapterItem chapterItem = (CourseChapterItem) item;
                // A chapter opens when the course is bought or the chapter is a try chapter
                // (allowTry 0); otherwise the tap is logged as Click_Lock instead of Click.
                if (hasBought || chapterItem.allowTry == 0) {
                    logTrackEvent("Click", chapterItem.logTrackInfo, null);
                    CourseChapterDetailActivity.openChapterDetail(this, chapterItem.courseId, chapterItem.chapterId);
                } else {
                    setPayAlertDialog(true, courseId);
                    logTrackEvent("Click_Lock", chapterItem.logTrackInfo, null);
                }
            }
        }
    }

    /**
     * Loads what the page can show at once and then asks for fresh data; the last-played id and
     * progress list come first so the cached bind below can mark rows.
     */
    private void hidePayAlertDialog() {
        showPayAlertDialog();
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        progressList = parentAstMgr.queryProgressListByCourseId(courseId);
        ParentingCourseDetail courseDetail = parentAstMgr.getCourseDetail(courseId, secret);
        // With no cached detail the spinner stays up until a reply arrives; with a cache the page
        // is bound right away and refreshed later.
        if (courseDetail == null) {
            setProgressVisible(true);
        } else {
            setProgressVisible(false);
            bindCourseDetail(courseDetail);
        }

        // A non-empty out code wins over the id; in that case courseId is still 0 here, and the
        // out-code reply later supplies the real id and rebinds.
        if (!TextUtils.isEmpty(courseOutCode)) {
            outCodeRequestId = parentAstMgr.requestCourseDetailByOutCode(courseOutCode);
        } else {
            requestId = parentAstMgr.requestCourseDetail(courseId, secret, false, false);
        }
    }

    /**
     * Chooses lastPlayedChapterId: the player's current chapter when the player is paused on a
     * chapter of this course, otherwise the chapter saved for this course. A course that is
     * actively playing falls through to the saved value.
     */
    private void showPayAlertDialog() {
        if (BBMusicHelper.getBBBBSource() == BBSource.Chapter &&
                BBMusicHelper.getBBSetId() == courseId &&
                BBMusicHelper.getBBState() == BBState.Paused &&
                BBMusicHelper.getBBMusicId() > 0) {
            lastPlayedChapterId = BBMusicHelper.getBBMusicId();
        } else {
            lastPlayedChapterId = BTEngine.singleton().getSpMgr().getLastPlayedChapter(courseId);
        }
    }


    /**
     * Scrolls to the last played chapter and hides the anchor. Its position in chapterList decides
     * whether the hidden chapters must first be expanded; for example with chapterShowCount 8 and
     * the chapter at index 10, expansion runs and the scroll waits for the next layout pass. When
     * the chapter is not in the list nothing happens and the anchor stays.
     */
    private void isAudioStopShowing() {
        if (items == null || items.isEmpty()) {
            return;
        }
        int cPos = findChapterIndex(lastPlayedChapterId, chapterList);
        if (cPos >= 0) {
            if (cPos >= chapterShowCount) {
                expandMoreChapters();
                // Posted so the scroll runs after the recycler view has laid out the rows just
                // inserted by the expansion.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int ePos = setupPayAlertDialog(lastPlayedChapterId);
                        toResultCodeFromType(ePos);
                    }
                });
            } else {
                int layoutY = setupPayAlertDialog(lastPlayedChapterId);
                toResultCodeFromType(layoutY);
            }
            BTViewUtils.setViewGone(recurAnchor);
        }
    }


    /**
     * Scrolls so that the row at toPos lines up with the anchor; positions outside items are
     * ignored, as is any offset of 0 or less.
     */
    private void toResultCodeFromType(int toPos) {
        if (toPos < 0 || items == null || items.isEmpty() || toPos >= items.size()) {
            return;
        }

        if (recyclerView == null || layoutManager == null) {
            return;
        }
        // Scroll failures are caught and printed so a bad position or layout state cannot crash
        // the page.
        try {
            int toOffset = hideAudioStopDialog();
            if (toOffset > 0) {
                layoutManager.scrollToPositionWithOffset(toPos, toOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the top offset that centres a row of the course_detail_last_listen_height dimension
     * on the anchor's vertical centre, or -1 without an anchor. Example: anchor top 600, anchor
     * height 40, row height 80 gives 600 + 20 - 40 = 580.
     */
    private int hideAudioStopDialog() {
        if (recurAnchor == null) {
            return -1;
        }
        int viewHeight = getResources().getDimensionPixelOffset(R.dimen.course_detail_last_listen_height);
        return recurAnchor.getTop() + recurAnchor.getHeight() / 2 - viewHeight / 2;
    }

    /**
     * Returns the index in items of the chapter row with the given id, or -1; rows of other types
     * and non-chapter items are skipped, so folded chapters are only found after expansion.
     */
    private int setupPayAlertDialog(long lastPlayedChapterId) {
        if (items == null || items.isEmpty() || lastPlayedChapterId < 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType != CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                continue;
            }
            if (item instanceof CourseChapterItem) {
                CourseChapterItem chapterItem = (CourseChapterItem) item;
                if (lastPlayedChapterId == chapterItem.chapterId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the chapter in the full chapterList, counting folded chapters too; a
     * chapter with a null id is compared as 0.
     */
    private int findChapterIndex(long lastPlayedChapterId, List<ParentingCourseChapter> courseChapters) {
        if (courseChapters == null || courseChapters.isEmpty() || lastPlayedChapterId < 0) {
            return -1;
        }
        for (int i = 0; i < courseChapters.size(); i++) {
            ParentingCourseChapter chapter = courseChapters.get(i);
            if (chapter == null) {
                continue;
            }
            long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            if (lastPlayedChapterId == chapterId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the scroll-back anchor only while the "last listen" chapter row is off screen; an id
     * of 0 or less hides it. If the visible range is not a valid range of items the anchor is
     * shown.
     */
    private void setupSkuView(long imMsgCourseId) {
        if (imMsgCourseId <= 0) {
            BTViewUtils.setViewGone(recurAnchor);
            return;
        }
        boolean isVisible = false;
        if (items != null) {
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            int lastItem = layoutManager.findLastVisibleItemPosition();
            if (firstItem >= 0 && firstItem < items.size() && lastItem >= 0 && lastItem < items.size()) {
                for (int i = firstItem; i <= lastItem; i++) {
                    BaseItem item = items.get(i);
                    if (item == null || item.itemType != CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                        continue;
                    }
                    CourseChapterItem chapterItem = (CourseChapterItem) item;
                    if (chapterItem.isLastListen) {
                        isVisible = true;
                        break;
                    }
                }
            }
        }
        if (isVisible == false) {
            BTViewUtils.setViewVisible(recurAnchor);
        } else {
            BTViewUtils.setViewGone(recurAnchor);
        }
    }

    /**
     * Finds the shared music bar and brings it up to date with the player's state.
     */
    private void showSkuDialog() {
        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
    }

    /**
     * True when the player is playing or paused, for any course.
     */
    private boolean advanceWebProgress() {
        BBState playState = BBMusicHelper.getBBState();
        boolean backCallBack = false;
        if (playState != BBState.Playing && playState != BBState.Paused) {
            backCallBack = false;
        } else {
            backCallBack = true;
        }
        return backCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The paired call in onStop runs when the app leaves the foreground while playing; this
        // one runs on every resume.
        BBMusicHelper.setUpBBStopForeground();

        // With nothing playing or paused the music bar is hidden, and its animation cleared first
        // so the hide takes effect at once.
        if (!advanceWebProgress()) {
            if (musicPlayBar != null) {
                musicPlayBar.clearAnimation();
                BTViewUtils.setViewGone(musicPlayBar);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BBState bbStatus = BBMusicHelper.getBBState();
        // Only when audio is playing and the app is no longer resumed does the player get the
        // foreground call.
        if (bbStatus == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        // Detaching the adapter also destroys the visible web-info holders, and the progress list
        // is cleared so the page holds no progress data once gone.
        if (adapter != null) {
            adapter.detach();
        }
        if (progressList != null) {
            progressList.clear();
            progressList = null;
        }
    }

    private void onBackClicked() {
        finish();
    }

    /**
     * Run when a reply turns the course from unbought to bought; if this course is in the player,
     * the play list is rebuilt around the current chapter so it carries the new bought flag.
     */
    private void unregisterPayInfoListener() {
        if (isCurrentCoursePlaying()) {
            initBBMusicList(BBMusicHelper.getBBMusicId());
        }
    }

    /**
     * Marks the first saved progress entry for the course and chapter as completed, so a later
     * bind or expansion shows it completed.
     */
    private void openOrderConfirm(long chParam, long chapterId) {
        if (progressList != null) {
            for (ChapterProgress pgs : progressList) {
                if (pgs == null) {
                    continue;
                }
                if (pgs.courseId == chParam && pgs.chapterId == chapterId) {
                    pgs.completed = 1;
                    break;
                }
            }
        }
    }

    /**
     * Marks the visible row of the given course and chapter as completed and redraws only that
     * row; a folded chapter has no row and is not touched here.
     */
    private void setupAudioStopDialog(long chParam, long chapterId) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                CourseChapterItem chapterItem = (CourseChapterItem) item;

                if (chapterItem.courseId == chParam && chapterItem.chapterId == chapterId) {
                    chapterItem.completed = 1;
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to the by-out-code detail request; replies with another request id or id 0 are
        // ignored.
        registerMessageReceiver("/parenting/course/detail/get/by/outcode", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId != 0 && requestId == outCodeRequestId) {
                    setProgressVisible(false);

                    ParentingCourseDetailRes extra = null;
                    if (isMessageOK(msg)) {
                        extra = (ParentingCourseDetailRes) msg.obj;
                        if (extra != null) {
                            ParentingCourseDetail courseDetail = extra.getCourseDetail();
                            if (courseDetail != null) {
                                // The real course id, secret and log info come from the reply; the
                                // last-played id and progress are then reloaded for that id before
                                // binding, since at request time courseId was still 0.
                                courseId = courseDetail.getCourseId() == null ? 0 : courseDetail.getCourseId().longValue();
                                secret = courseDetail.getSecret();
                                mLogTrack = courseDetail.getLogTrackInfo();
                                ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                                showPayAlertDialog();
                                progressList = parentAstMgr.queryProgressListByCourseId(courseId);
                                ParentingCourseDetail cache = parentAstMgr.getCourseDetail(courseId, secret);
                                // Binds from the manager's cache rather than the reply object,
                                // using the id and secret just adopted.
                                bindCourseDetail(cache);
                            } else {
                                // The empty view only replaces the page when nothing is shown yet;
                                // the error flag is set only when the request itself failed.
                                if (items == null || items.isEmpty()) {
                                    setEmptyState(true, false);
                                }
                            }
                        } else {
                            if (items == null || items.isEmpty()) {
                                setEmptyState(true, false);
                            }
                        }
                    } else {
                        if (items == null || items.isEmpty()) {
                            setEmptyState(true, true);
                        }
                    }
                    // Cleared so a late duplicate reply cannot rebind.
                    outCodeRequestId = 0;
                }
            }
        });

        // Posted when a chapter finishes playing: the data is updated first so later rebinds agree
        // with the row redrawn next.
        registerMessageReceiver("key_completed_chapter_play_state", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long chParam = bundle.getLong("course_id", 0);
                long chapterId = bundle.getLong("chapter_id", 0);
                //更新播放进度数据
                openOrderConfirm(chParam, chapterId);
                //更新列表UI
                setupAudioStopDialog(chParam, chapterId);
            }
        });

        // Reply to the detail request by id and secret, sent at start-up or after a payment.
        registerMessageReceiver("/parenting/course/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int bundleRequestId = bundle.getInt("requestId", 0);
                if (bundleRequestId != 0 && bundleRequestId == requestId) {
                    setProgressVisible(false);
                    ParentingCourseDetailRes extra = null;
                    if (isMessageOK(msg)) {
                        // The bought flag is saved before binding so a change from unbought to
                        // bought can be detected after the bind updates it.
                        boolean oldBought = hasBought;
                        extra = (ParentingCourseDetailRes) msg.obj;
                        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                        ParentingCourseDetail cache = parentAstMgr.getCourseDetail(courseId, secret);
                        mLogTrack = cache.getLogTrackInfo();
                        bindCourseDetail(cache);

                        if (!oldBought && hasBought) {
                            unregisterPayInfoListener();
                        }
                        // Auto-play only for intents built with is_skip and chapterRightPlay: a
                        // paused chapter of this course is resumed, a playing one is left alone,
                        // and otherwise the last or first try chapter is played.
                        if (isSkip && chapterRightPlay) {
                            BBState playState = BBMusicHelper.getBBState();
                            if (isCurrentCoursePlaying()) {
                                if (playState == BBState.Paused) {
                                    BBMusicHelper.bbPlay();
                                }
                                if (extra.getCourseDetail() != null) {
                                    String logTrackInfo = extra.getCourseDetail().getLogTrackInfo();
                                    logTrackEvent("Manual_Play_Audio",
                                            logTrackInfo, buildPlayLogParams(false, true));
                                }
                            } else {
                                playLastOrFirstChapter(false);
                            }
                        }
                    } else {
                        if (items == null || items.isEmpty()) {
                            setEmptyState(true, true);
                        }
                        // A failed reply on the auto-play path also tells the user the free listen
                        // could not start.
                        if (isSkip && chapterRightPlay) {
                            CommonUI.showTipInfo(CourseDetailListActivity.this,
                                    R.string.str_free_listen_play_error);
                        }
                    }
                    requestId = 0;
                }
            }
        });

        // Reply to a chapter URL request: the media data is merged into chapterList and playback
        // starts at that chapter.
        registerMessageReceiver("/parenting/course/chapter/url/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == chapterRequestId) {
                    ParentingCourseChapterRes extra = null;
                    if (isMessageOK(msg)) {
                        data.getLong("id", 0);
                        data.getString("secret", null);
                        extra = (ParentingCourseChapterRes) msg.obj;
                        if (extra != null) {
                            ParentingCourseChapter chapter = extra.getCourseChapter();
                            updateChapterMedia(chapter);
                            playChapterMusic(chapter);
                        }
                    } else {
                        // Network failures show a message built from the error code, other
                        // failures the server's error text.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CourseDetailListActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CourseDetailListActivity.this, getErrorInfo(msg));
                        }
                    }
                    // Reset so another chapter request can be started.
                    chapterRequestId = 0;
                }
            }
        });

        // Shows an error when the player reports the chosen audio does not exist.
        registerMessageReceiver("key_music_not_exist", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                CommonUI.showError(CourseDetailListActivity.this, getResources().getString(R.string.str_course_audio_not_exist));
            }
        });
    }

    /**
     * Copies the duration and URL from the fetched chapter into the matching entry of chapterList,
     * so the play list built next carries the media; chapters with a null id never match.
     */
    private void updateChapterMedia(ParentingCourseChapter chapter) {
        if (chapter == null || chapterList == null) {
            return;
        }
        long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        for (int i = 0; i < chapterList.size(); i++) {
            ParentingCourseChapter chapterContent = chapterList.get(i);
            if (chapterContent == null) {
                continue;
            }
            if (chapterContent.getChapterId() != null && chapterId == chapterContent.getChapterId()) {
                chapterContent.setDuration(chapter.getDuration());
                chapterContent.setUrl(chapter.getUrl());
                break;
            }
        }
    }

    /**
     * Starts playback of the whole chapter list at the given chapter; a null chapter id becomes 0.
     */
    private void playChapterMusic(ParentingCourseChapter chapter) {
        if (chapter == null) {
            return;
        }
        long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        initBBMusicList(chapterId);
    }

    /**
     * Builds the player list from every chapter in chapterList with the course head picture and
     * hands it to the player starting at chapterId with the current bought flag; nothing happens
     * when the factory returns null.
     */
    private void initBBMusicList(long chapterId) {
        List<BBMusicItem> musicList = BBMusicItemFactory.generateBBMusicItemListWithChapter(chapterList, headPic);
        if (musicList == null) {
            return;
        }
        BBMusicHelper.initBBMusicItem(musicList, chapterId, true, hasBought);
    }


    /**
     * On each scroll: fades the title bar, shows or hides the music bar by scroll direction,
     * updates the scroll-back anchor and logs reaching the bottom.
     */
    @Override
    public void onScrolled(int firstVisiblePosition, int dy, int scrollY) {
        // Once the first visible row is past the header the title is fully opaque; only while the
        // header row is first does the fade follow the scroll offset.
        if (firstVisiblePosition > 0) {
            toResultStatusFromType(255);
        } else {
            toResultStatusFromType(shareByType(scrollY));
        }
        // Only moves of 10 pixels or more change the music bar: scrolling up shows it, scrolling
        // down hides it, smaller moves leave it as it is.
        if (dy <= -10) {
            musicPlayBar.showMusicPlayBar();
        } else if (dy >= 10) {
            musicPlayBar.hideMusicPlayBar();
        }

        shareToIM();

        // Logged on every scroll callback while the list cannot scroll further down.
        if (recyclerView != null && !recyclerView.canScrollVertically(1)) {
            logTrackEvent("Reach_Bottom", mLogTrack, null);
        }
    }

    /**
     * Applies a 0 to 255 alpha to the title background and title bar. Above 125 the title text
     * shows with the dark back icon; at 125 or below the title is hidden and the other back icon
     * is used for the see-through bar.
     */
    private void toResultStatusFromType(int alpha) {
        if (titleBg != null && titleBg.getVisibility() == View.VISIBLE) {
            titleBg.setAlpha(alpha);
        }
        if (titleBar != null) {
            if (!TextUtils.isEmpty(courseName)) {
                titleBar.setTitle(courseName);
            }
            titleBar.updateBTLineAlphaAndBg(alpha);
            TextView titleView = titleBar.getTitleView();
            if (alpha > 125) {
                BTViewUtils.setViewVisible(titleView);
                if (backTextView != null) {
                    backTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_b_small, 0, 0, 0);
                }
            } else {
                BTViewUtils.setViewInVisible(titleView);
                if (backTextView != null) {
                    backTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_detail_back, 0, 0, 0);
                }
            }
        }
    }


    /**
     * Maps the scroll offset to a title alpha over the lower half of a 172dp span. Example with
     * 172dp = 516px: half is 258, so scrollY 258 gives 0, 387 gives (129 / 258) * 255 = 127, and
     * 516 or more gives 255; anything under 258 stays 0.
     */
    private int shareByType(int scrolledY) {
        int minPX = ScreenUtils.dp2px(this, 172);
        int alpha = 0;
        if (Math.abs(scrolledY) >= minPX / 2) {
            alpha = (int) ((Math.abs(scrolledY) - minPX / 2) / ((float) (minPX / 2)) * 255);
        }
        if (alpha > 255) {
            alpha = 255;
        }
        return alpha;
    }

    /**
     * From Lollipop on, the title background is stretched to status bar height plus title bar
     * height and the title bar is pushed down by the status bar height; the casts need both views
     * to sit in a RelativeLayout.
     */
    private void updateShareTitleTool() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBg == null || titleBar == null) {
            return;
        }
        titleBg.setVisibility(View.VISIBLE);
        int sbHeight = ScreenUtils.getStatusBarHeight(this);
        int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int height = sbHeight + titleHeight;
        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) titleBg.getLayoutParams();
        llParams.height = height;
        titleBg.setLayoutParams(llParams);

        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        barParams.topMargin = sbHeight;
        titleBar.setLayoutParams(barParams);
    }


    @Override
    public void onIdea() {
        // Delegates to the adapter, which reloads the image of the first visible web-info row.
        if (adapter != null) {
            adapter.callBottomMore();
        }
    }

    @Override
    public void onClick(View v) {
        // The try-listen button: for this course while playing it opens the chapter detail page
        // (logged with State 1), while paused it resumes playback (State 0); when this course is
        // not in the player it plays the last or first try chapter.
        if (v == tryListenView) {
            BBState playState = BBMusicHelper.getBBState();
            if (isCurrentCoursePlaying()) {
                if (playState == BBState.Playing) {
                    CourseChapterDetailActivity.openChapterDetail(this);
                    if (BBMusicHelper.getBBCurMusicItem() != null) {
                        logTrackEvent("Manual_Play_Audio",
                                BBMusicHelper.getBBCurMusicItem().getExtValue("key_log_track_info"),
                                buildPlayLogParams(true, true));
                    }
                } else if (playState == BBState.Paused) {
                    BBMusicHelper.bbPlay();
                    if (BBMusicHelper.getBBCurMusicItem() != null) {
                        logTrackEvent("Manual_Play_Audio",
                                BBMusicHelper.getBBCurMusicItem().getExtValue("key_log_track_info"),
                                buildPlayLogParams(false, true));
                    }
                }
            } else {
                playLastOrFirstChapter(true);
            }
        } else if (v == buyButton) {
            handleCourseBuy(courseId);
        }
    }

    //播放上次收听的可试听章节，没有则播放第一个可试听章节
    private void playLastOrFirstChapter(boolean isFromTry) {
        if (chapterList == null) {
            return;
        }
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        long chapterId = parentAstMgr.queryCourseLastChapterId(courseId);
        if (chapterId > 0) {
            for (int i = 0; i < chapterList.size(); i++) {
                ParentingCourseChapter chapter = chapterList.get(i);
                if (chapter == null || chapter.getChapterId() == null) {
                    continue;
                }
                if (chapterId == chapter.getChapterId() && chapter.getAllowTry().intValue() == 0) {
                    if (TextUtils.isEmpty(chapter.getMediaUrl())) {
                        if (chapterRequestId == 0) {
                            chapterRequestId = BTEngine.singleton().getParentAstMgr().requestChapter(chapter.getChapterId(), chapter.getSecret());
                            logTrackEvent("Manual_Play_Audio", chapter.getLogTrackInfo(), buildPlayLogParams(false, true));
                        }
                    } else {
                        if (isFromTry) {
                            logTrackEvent("Manual_Play_Video", chapter.getLogTrackInfo(), buildPlayLogParams(false, true));
                            CourseChapterDetailActivity.openChapterDetail(this, courseId, chapterId);
                        }
                    }
                    return;
                }
            }
        }
        // Second pass: the first try chapter in list order with the same rules. When a try chapter
        // has a media URL and the call is not from the button, the loop moves on to the next try
        // chapter instead of returning.
        for (int j = 0; j < chapterList.size(); j++) {
            ParentingCourseChapter chapter = chapterList.get(j);
            if (chapter == null || chapter.getChapterId() == null) {
                continue;
            }
            if (chapter.getAllowTry().intValue() == 0) {
                if (TextUtils.isEmpty(chapter.getMediaUrl())) {
                    if (chapterRequestId == 0) {
                        chapterRequestId = BTEngine.singleton().getParentAstMgr().requestChapter(chapter.getChapterId(), chapter.getSecret());
                        logTrackEvent("Manual_Play_Audio", chapter.getLogTrackInfo(), buildPlayLogParams(false, true));
                    }
                    return;
                }
                if (isFromTry) {
                    logTrackEvent("Manual_Play_Video", chapter.getLogTrackInfo(), buildPlayLogParams(false, true));
                    CourseChapterDetailActivity.openChapterDetail(this, courseId, chapter.getChapterId());
                    return;
                }
            }
        }
    }


    /***
     * 设置空视图
     *
     * @param visible 是否可见
     * @param isError 是否错误
     */
    private void setEmptyState(boolean visible, boolean isError) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, visible, isError, null);
    }


    /***
     * 设置进度条
     *
     * @param visible progressView是否可见
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }


    /**
     * Replaces the single "more" row with rows for every folded chapter, built the same way as in
     * bindCourseDetail. Example: 12 chapters with 8 shown turns the "more" row into 4 chapter rows
     * at its position, the fourth flagged last. Without a "more" row, as after an earlier
     * expansion, nothing changes.
     */
    private void expandMoreChapters() {
        if (moreChapters == null || moreChapters.isEmpty()) {
            return;
        }
        if (items == null) {
            return;
        }
        //移除原来的提示
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == CourseDetailAdapter.TYPE_MORE_CHAPTER) {
                items.remove(i);
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            List<BaseItem> addItems = new ArrayList<>();
            for (int i = 0; i < moreChapters.size(); i++) {
                ParentingCourseChapter chapter = moreChapters.get(i);
                if (chapter == null) {
                    continue;
                }
                long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
                CourseChapterItem chapterItem = new CourseChapterItem(CourseDetailAdapter.TYPE_CHAPTER_ITEM, chapter);
                chapterItem.hasBought = hasBought;
                chapterItem.last = i == moreChapters.size() - 1;

                int[] progress = getChapterProgress(chapterItem.chapterId);
                chapterItem.playedTime = progress[0];
                chapterItem.completed = progress[1];

                chapterItem.isLastListen = chapterId == lastPlayedChapterId;
                addItems.add(chapterItem);
            }
            items.addAll(pos, addItems);
            if (adapter != null) {
                // The removal and insertion are reported at the same position so the adapter
                // animates the swap without a full redraw.
                adapter.notifyItemRemoved(pos);
                adapter.notifyItemRangeInserted(pos, addItems.size());
            }
        }
    }


    /**
     * Returns {playedTime, completed} for the chapter from the saved progress, first match only,
     * or {0, 0} when there is no record.
     */
    private int[] getChapterProgress(long chapterId) {
        int[] progress = new int[2];
        if (progressList != null) {
            for (ChapterProgress pgs : progressList) {
                if (pgs == null) {
                    continue;
                }
                if (pgs.chapterId == chapterId) {
                    progress[0] = pgs.playedTime;
                    progress[1] = pgs.completed;
                    break;
                }
            }
        }
        return progress;
    }

    /**
     * Rebuilds items from a course detail. Header and chapter items already shown are reused and
     * removed from the old list as they are matched, so each is reused once. The order is header,
     * divider, at most one web-info row with a divider, then per chapter module a title, the first
     * chapterShowCount chapters, an optional "more" row and a divider, and a bottom row for
     * unbought courses. A null detail gives an empty list and the empty view.
     */
    private void bindCourseDetail(ParentingCourseDetail courseDetail) {
        List<BaseItem> modules = new ArrayList<>();
        if (courseDetail != null) {
            courseName = courseDetail.getName();
            sellPrice = courseDetail.getSellPrice() == null ? -1 : courseDetail.getSellPrice();
            chapterNum = courseDetail.getChapterNum() == null ? 0 : courseDetail.getChapterNum();
            hasBought = courseDetail.getHasBought() == null ? false : courseDetail.getHasBought();
            headPic = courseDetail.getHeadPic();
            // A missing or negative show count falls back to 8; 0 is kept, which folds every
            // chapter behind the "more" row.
            chapterShowCount = courseDetail.getChapterShowCount() == null ? 8 : courseDetail.getChapterShowCount();
            if(chapterShowCount < 0){
                chapterShowCount = 8;
            }
            //购买viewText更改
            if (sellPrice >= 0) {
                // The price is in hundredths; for example 1990 is shown as "19.90" in the default
                // locale's number format.
                String value = String.format(Locale.getDefault(), "%.2f", sellPrice / (float) 100);
                buyButton.setText(getResources().getString(R.string.str_course_buy_immediate_format, value));
            } else {
                buyButton.setText(getResources().getString(R.string.str_course_buy_immediate_format_null));
            }

            //课程信息
            CourseDetailHeadItem headItem = null;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == CourseDetailAdapter.TYPE_HEAD) {
                        headItem = (CourseDetailHeadItem) item;
                        headItem.update(courseDetail.getCoverPic());
                        items.remove(i);
                        break;
                    }
                }
            }
            if (headItem == null) {
                headItem = new CourseDetailHeadItem(CourseDetailAdapter.TYPE_HEAD, courseDetail.getCoverPic());
            }
            headItem.ageGroup = courseDetail.getAgeGroup();
            headItem.chapterNum = chapterNum;
            headItem.learnNum = courseDetail.getLearnNum();
            headItem.name = courseName;
            headItem.giftTag = courseDetail.getGiftTag();
            modules.add(headItem);

            //附加分割线
            BaseItem item = new BaseItem(CourseDetailAdapter.TYPE_DIV);
            modules.add(item);

            //课程详情信息
            Gson gson = GsonUtil.createGson();
            List<ParentingCourseDetailModule> moduleList = courseDetail.getModules();
            boolean isWeb = false;
            if (moduleList != null && !moduleList.isEmpty()) {
                for (int i = 0; i < moduleList.size(); i++) {
                    ParentingCourseDetailModule mItem = moduleList.get(i);
                    if (mItem == null || mItem.getType() == null) {
                        continue;
                    }
                    String data = mItem.getData();
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }
                    // 2: 网页详情模块, 1: 章节列表模块
                    if (mItem.getType().intValue() == 2) {
                        if (isWeb == false) {
                            CourseDetailWebInfoItem detailInfoItem
                                    = new CourseDetailWebInfoItem(CourseDetailAdapter.TYPE_CHAPTER_HEAD2);
                            detailInfoItem.webUrl = mItem.getData();
                            modules.add(detailInfoItem);

                            BaseItem detailItem = new BaseItem(CourseDetailAdapter.TYPE_DIV);
                            modules.add(detailItem);
                            isWeb = true;
                        }
                    } else if (mItem.getType().intValue() == 1) {
                        Type type = new TypeToken<List<ParentingCourseChapter>>() {
                        }.getType();
                        List<ParentingCourseChapter> chapterContents = null;
                        // Chapter data that fails to parse is printed and the module skipped, as
                        // is an empty list; a later chapter module replaces chapterList and
                        // moreChapters.
                        try {
                            chapterContents = (List<ParentingCourseChapter>) gson.fromJson(data, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (chapterContents == null || chapterContents.isEmpty()) {
                            continue;
                        }
                        chapterList = chapterContents;
                        // The play list and bought state are handed to the manager before the rows
                        // are built.
                        BTEngine.singleton().getParentAstMgr().setChapterPlayList(courseId, courseName, chapterContents);
                        //提前更新购买状态
                        BTEngine.singleton().getParentAstMgr().setHasBought(courseId, hasBought);

                        CourseDetailTitleItem titleItem
                                = new CourseDetailTitleItem(CourseDetailAdapter.TYPE_CHAPTER_HEAD1);
                        titleItem.title = mItem.getTitle();
                        titleItem.type = mItem.getType();
                        modules.add(titleItem);
                        for (int index = 0; index < chapterList.size(); index++) {
                            ParentingCourseChapter courseChapterContent = chapterContents.get(index);
                            if (courseChapterContent != null && courseChapterContent.getAllowTry().intValue() == 0) {
                                hasTryChapter = true;
                            }
                        }
                        // Example: 5 chapters with a show count of 8 gives 5 rows and flags the
                        // fifth as last; 12 chapters gives 8 rows, none flagged last, a "more"
                        // row, and moreChapters holding chapters 8 to 11.
                        int chapterShowSize = Math.min(chapterContents.size(), chapterShowCount);
                        for (int index = 0; index < chapterShowSize; index++) {
                            ParentingCourseChapter course = chapterContents.get(index);
                            if (course == null) {
                                continue;
                            }
                            long chapterId = course.getChapterId() == null ? 0 : course.getChapterId();
                            CourseChapterItem courseItem = null;
                            // A chapter row already on screen is updated in place with the new
                            // data instead of being recreated.
                            if (items != null) {
                                for (int j = 0; j < items.size(); j++) {
                                    BaseItem chapterItem = items.get(j);
                                    if (chapterItem != null
                                            && chapterItem.itemType == CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                                        if (((CourseChapterItem) chapterItem).chapterId == chapterId) {
                                            courseItem = (CourseChapterItem) chapterItem;
                                            courseItem.update(course);
                                            items.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (courseItem == null) {
                                courseItem = new CourseChapterItem(CourseDetailAdapter.TYPE_CHAPTER_ITEM, course);
                            }
                            courseItem.hasBought = hasBought;

                            int[] progress = getChapterProgress(chapterId);
                            courseItem.playedTime = progress[0];
                            courseItem.completed = progress[1];
                            if (chapterContents.size() <= chapterShowCount) {
                                courseItem.last = index == chapterShowSize - 1;
                            } else {
                                courseItem.last = false;
                            }

                            courseItem.isLastListen = chapterId == lastPlayedChapterId;
                            modules.add(courseItem);
                        }

                        if (chapterContents.size() > chapterShowCount) {
                            BaseItem chapterItem = new BaseItem(CourseDetailAdapter.TYPE_MORE_CHAPTER);
                            modules.add(chapterItem);
                            moreChapters = chapterContents.subList(chapterShowCount, chapterContents.size());
                        }

                        BaseItem itemDiv = new BaseItem(CourseDetailAdapter.TYPE_DIV);
                        modules.add(itemDiv);
                    }
                }
            }
            // The bottom row is added only for an unbought course with at least one row.
            if (!modules.isEmpty() && !hasBought) {
                modules.add(new BaseItem(CourseDetailAdapter.TYPE_BOTTOM_VIEW));
            }
        }

        items = modules;

        //更新购买状态相关的UI
        shareToSina2();
        unregisterShareReceiver();
        updateTryListenView();

        if (items.isEmpty()) {
            setEmptyState(true, false);
        } else {
            setEmptyState(false, false);
        }

        // The adapter is created on the first bind; later binds swap the list and redraw
        // everything.
        if (adapter == null) {
            adapter = new CourseDetailAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // Scroll errors, for example on an empty list, are caught and printed.
        try {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            recyclerView.smoothScrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buy bar is hidden once the course is bought and shown otherwise.
     */
    private void unregisterShareReceiver() {
        //已购买
        if (hasBought) {
            BTViewUtils.setViewGone(bottomBar);
        } else {
            BTViewUtils.setViewVisible(bottomBar);
        }
    }

    /**
     * The music bar sits 12dp from the bottom when bought and 58dp when the buy bar is showing
     * below it.
     */
    private void shareToSina2() {
        //调整播放Bar的底部边距
        if (musicPlayBar != null) {
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams) musicPlayBar.getLayoutParams();
            if (hasBought) {
                layoutParams.bottomMargin = ScreenUtils.dp2px(this, 12);
            } else {
                layoutParams.bottomMargin = ScreenUtils.dp2px(this, 58);
            }
            musicPlayBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * The scroll-back anchor is only offered for bought courses.
     */
    private void shareToIM() {
        if (hasBought) {
            setupSkuView(lastPlayedChapterId);
        } else {
            BTViewUtils.setViewGone(recurAnchor);
        }
    }


    /***
     * 测量单行文本的高度
     */
    private void shareToCommunity() {
        // Measured with a throwaway TextView only while the cached value is still -1.
        if (singleLineHeight < 0) {
            TextView tempView = new TextView(this);
            tempView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tempView.setTextColor(0xFF323232);
            tempView.setText(R.string.app_name);
            tempView.setLineSpacing(ScreenUtils.dp2px(this, 5), 0);
            singleLineHeight = BTViewUtils.measureTextViewHeight(tempView, ScreenUtils.getScreenWidth(this));
        }
    }



    /***
     * 点击章节文稿
     *
     * @param chapterId 章节Id,根据章节Id查找到相应的ChapterItem
     */
    @Override
    public void onChapterDetailClick(long chapterId) {
        // Only chapters with a row in items are found, so folded chapters cannot be opened this
        // way until expanded.
        CourseChapterItem courseItem = findChapterItem(chapterId);
        if (courseItem == null) {
            return;
        }
        // Same access rule as a row tap: bought course or try chapter; a chapter without a content
        // URL opens nothing.
        if (hasBought || courseItem.allowTry == 0) {
            if (!TextUtils.isEmpty(courseItem.contentUrl)) {
                logTrackEvent("Click_Text", courseItem.logTrackInfo, null);
                Intent intent = new Intent(this, CourseContentActivity.class);
                intent.putExtra("webview_url", courseItem.contentUrl);
                intent.putExtra("webview_title_type", 0);
                startActivity(intent);
            }
        }
    }


    //根据chapterId查找到相应的item
    private CourseChapterItem findChapterItem(long chapterId) {
        // Ids of 0 or less never match, and the first row with the id wins.
        if (chapterId <= 0 || items == null) {
            return null;
        }
        CourseChapterItem courseItem = null;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                CourseChapterItem courseChapterItem = (CourseChapterItem) item;
                if (courseChapterItem.chapterId == chapterId) {
                    courseItem = courseChapterItem;
                    break;
                }
            }
        }
        return courseItem;
    }

    /**
     * Returns the index of the first chapter row, or -1 when there is none.
     */
    private int findFirstChapterIndex() {
        int firstChapterIndex = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                } else if (item.itemType == CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                    firstChapterIndex = i;
                    break;
                }
            }
        }
        return firstChapterIndex;
    }

    /**
     * Counts chapter rows, folded chapters excluded until expanded.
     */
    private int countChapterItems() {
        int size = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item == null) {
                    continue;
                } else if (item.itemType == CourseDetailAdapter.TYPE_CHAPTER_ITEM) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Redraws chapter rows from the first one over as many rows as there are chapter rows; with
     * one chapter module they are contiguous, since expansion inserts the folded rows where the
     * "more" row was.
     */
    private void refreshChapterItems() {
        int start = findFirstChapterIndex();
        int size = countChapterItems();
        if (start < 0 || size <= 0) {
            return;
        }
        if (adapter != null) {
            adapter.notifyItemRangeChanged(start, size);
        }
    }

    /**
     * True only when the player is playing or paused and its set id equals this course id.
     */
    private boolean isCurrentCoursePlaying() {
        BBState playState = BBMusicHelper.getBBState();
        boolean isPlaying = false;
        if (playState == BBState.Playing || playState == BBState.Paused) {
            if (BBMusicHelper.getBBSetId() == courseId) {
                isPlaying = true;
            } else {
                isPlaying = false;
            }
        } else {
            isPlaying = false;
        }
        return isPlaying;
    }

    /***
     * 更新“立即收听”按钮
     */
    private void updateTryListenView() {
        // Visibility only changes for unbought courses; for a bought course the button is left as
        // is, inside the hidden bottom bar.
        if (!hasBought) {
            if (hasTryChapter) {
                BTViewUtils.setViewVisible(tryListenView);
            } else {
                BTViewUtils.setViewGone(tryListenView);
            }
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPlay(BBMusicItem item) {
        // Each player state change redraws the chapter rows and the try-listen button so play
        // indicators follow the player.
        refreshChapterItems();
        updateTryListenView();
    }

    @Override
    public void onPaused() {
        refreshChapterItems();
        updateTryListenView();

    }

    @Override
    public void onStopped() {
        refreshChapterItems();
        updateTryListenView();
    }

    @Override
    public void onSeekToLast(int bingoTime) {
    }

    @Override
    public void onPosition(int time) {
    }

    @Override
    public void onRemain(int remainTime, long pTime) {
    }

    @Override
    public void updateListAfterPaySuccess(long courseId, boolean isShowLoadLayout) {
        // A payment result for this course that needs no loading screen is bound straight from the
        // manager's music course detail.
        if (!isShowLoadLayout && courseId == this.courseId) {
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            ParentingCourseDetail extra = parentAstMgr.getMusicCourseDetail(courseId);
            bindCourseDetail(extra);
        }
    }

    @Override
    public void updateRelatedUI(boolean needRequest) {
        // After a payment that needs a refresh: for this course a new detail request is sent with
        // the spinner shown, unless one is pending; for another course requestCourseDetail runs
        // for that id.
        if (needRequest && isCurrentPay) {
            if (courseId == currentPayCourseId) {
                if (requestId == 0) {
                    setProgressVisible(true);
                    requestId = BTEngine.singleton().getParentAstMgr().requestCourseDetail(courseId, secret, true, true);
                }
            } else {
                requestCourseDetail(currentPayCourseId);
            }
        }
        super.updateRelatedUI(needRequest);
    }

    /**
     * Every event is logged under this page's name, Course_Detail.
     */
    private void logTrackEvent(String name, String subName, HashMap<String, String> params) {
        AliAnalytics.logParentingV3(getPageName(), name, subName, params);
    }

    /**
     * Encodes the two flags as "1" or "0" under the State and Down keys.
     */
    private HashMap<String, String> buildPlayLogParams(boolean state, boolean down) {
        HashMap<String, String> params = new HashMap<>();
        params.put("State", state ? "1" : "0");
        params.put("Down", down ? "1" : "0");
        return params;
    }

    @Override
    public String getPageName() {
        return "Course_Detail";
    }

    /**
     * Adapter for the detail rows, mapping each row type to its layout and holder and reading the
     * activity's items, layout manager and recycler view.
     */
    class CourseDetailAdapter extends BaseRecyclerAdapter {
        static final int TYPE_HEAD = 0;
        static final int TYPE_CHAPTER_HEAD1 = 1;
        static final int TYPE_CHAPTER_ITEM = 2;
        static final int TYPE_MORE_CHAPTER = 3;
        static final int TYPE_DIV = 4;
        static final int TYPE_BOTTOM_VIEW = 5;
        static final int TYPE_CHAPTER_HEAD2 = 6;

        /**
         * Cleared in detach, after which no new holders can be created.
         */
        private LayoutInflater inflater;

        public CourseDetailAdapter(RecyclerView recyclerView) {
            super(recyclerView);
            inflater = LayoutInflater.from(CourseDetailListActivity.this);
        }

        /**
         * Asks the first visible web-info holder to reload its image; only visible rows with a
         * holder are checked.
         */
        public void callBottomMore() {
            if (CourseDetailListActivity.this.layoutManager != null) {
                int firstItem = CourseDetailListActivity.this.layoutManager.findFirstVisibleItemPosition();
                int lastItem = CourseDetailListActivity.this.layoutManager.findLastVisibleItemPosition();
                if (firstItem >= 0 && firstItem < items.size() && lastItem >= 0 && lastItem < items.size()) {
                    for (int i = firstItem; i <= lastItem; i++) {
                        BaseRecyclerHolder holder = (BaseRecyclerHolder) CourseDetailListActivity.this.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder == null) {
                            continue;
                        }
                        if (holder instanceof CourseDetailWebInfoHolder) {
                            ((CourseDetailWebInfoHolder) holder).relaodImage();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Destroys every visible web-info holder; positions past the adapter count and rows
         * without a holder are skipped.
         */
        private void callUpMore() {
            if (CourseDetailListActivity.this.recyclerView == null || CourseDetailListActivity.this.layoutManager == null
                    || items == null || items.isEmpty()) {
                return;
            }
            int firstItem = CourseDetailListActivity.this.layoutManager.findFirstVisibleItemPosition();
            int lastItem = CourseDetailListActivity.this.layoutManager.findLastVisibleItemPosition();
            if (firstItem >= 0 && firstItem < items.size() && lastItem >= 0 && lastItem < items.size()) {
                for (int i = firstItem; i <= lastItem; i++) {
                    BaseItem tempItem = (BaseItem) items.get(i);
                    if (tempItem == null || i >= getItemCount()) {
                        continue;
                    }
                    BaseRecyclerHolder holder = (BaseRecyclerHolder) CourseDetailListActivity.this.recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder == null) {
                        continue;
                    }
                    if (holder instanceof CourseDetailWebInfoHolder) {
                        ((CourseDetailWebInfoHolder) holder).destroy();
                    }
                }
            }
        }

        @Override
        public void detach() {
            // The web-info holders are destroyed after the base detach and before the inflater is
            // dropped.
            super.detach();
            callUpMore();
            inflater = null;
        }

        @Override
        public String getCacheDir() {
            return Config.getCourseCachePath();
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            // An unknown view type returns null.
            if (viewType == TYPE_HEAD) {
                View headView = inflater.inflate(R.layout.course_head_item_view, parent, false);
                holder = new CourseHeadHolder(headView);
            } else if (TYPE_CHAPTER_HEAD1 == viewType) {
                View headView = inflater.inflate(R.layout.course_detail_title_item_view, parent, false);
                holder = new CourseTitleHolder(headView);
            } else if (TYPE_DIV == viewType) {
                View headView = inflater.inflate(R.layout.course_detail_div_item_view, parent, false);
                holder = new BaseRecyclerHolder(headView);
            } else if (TYPE_CHAPTER_ITEM == viewType) {
                View headView = inflater.inflate(R.layout.course_detail_chapter_item_view, parent, false);
                holder = new CourseChapterHolder(headView);
            } else if (TYPE_MORE_CHAPTER == viewType) {
                View headView = inflater.inflate(R.layout.course_detail_more_chapter_item_view, parent, false);
                holder = new CourseMoreChapterHolder(headView);
            } else if (TYPE_BOTTOM_VIEW == viewType) {
                View headView = inflater.inflate(R.layout.course_detail_bottom_item_view, parent, false);
                holder = new BaseRecyclerHolder(headView);
            } else if (TYPE_CHAPTER_HEAD2 == viewType) {
                View headView = inflater.inflate(R.layout.course_detail_webinfo_item_view, parent, false);
                holder = new CourseDetailWebInfoHolder(headView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            int viewType = getItemViewType(position);
            BaseItem item = (BaseItem) getItem(position);
            // The header binds its text, then loads the avatar through the image loader; a missing
            // header item passes a null file item.
            if (viewType == TYPE_HEAD) {
                CourseDetailHeadItem headItem = (CourseDetailHeadItem) item;
                CourseHeadHolder headHolder = (CourseHeadHolder) holder;
                headHolder.setInfo(headItem);
                FileItem fileItem = null;
                if (headItem != null) {
                    headHolder.setKey(headItem.key);
                    fileItem = headItem.avatarItem;
                }
                BTImageLoader
                        .loadImage(CourseDetailListActivity.this, fileItem, headHolder.getIvAvatar(), 0, true);
            } else if (TYPE_CHAPTER_HEAD2 == viewType) {
                CourseDetailWebInfoItem detailInfoItem = (CourseDetailWebInfoItem) item;
                CourseDetailWebInfoHolder infoHolder = (CourseDetailWebInfoHolder) holder;
                infoHolder.setInfo(detailInfoItem);
            } else if (TYPE_CHAPTER_ITEM == viewType) {
                CourseChapterItem chapterItem = (CourseChapterItem) item;
                CourseChapterHolder chapterHolder = (CourseChapterHolder) holder;
                chapterHolder.setInfo(chapterItem);
                // Chapter rows report transcript taps back to the activity's onChapterDetailClick.
                chapterHolder.setDetailClickListener(CourseDetailListActivity.this);
            } else if (TYPE_MORE_CHAPTER == viewType) {
                CourseMoreChapterHolder chapterHolder = (CourseMoreChapterHolder) holder;
                // The "more" row shows the course's total chapter count, not the folded count;
                // dividers and the bottom row need no binding.
                chapterHolder.setChapterTv(chapterNum);
            } else if (TYPE_CHAPTER_HEAD1 == viewType) {
                CourseDetailTitleItem titleItem = (CourseDetailTitleItem) item;
                CourseTitleHolder titleHolder = (CourseTitleHolder) holder;
                titleHolder.setInfo(titleItem);
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // A View event is logged each time a chapter row is attached, so a row scrolled back
            // on screen is logged again.
            if (holder != null && holder instanceof CourseChapterHolder) {
                logTrackEvent("View", holder.logTrackInfo, null);
            }
        }
    }

}
