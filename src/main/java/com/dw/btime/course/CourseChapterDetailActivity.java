/*
 * Plays course chapters either as video through the embedded CCVideoPlayerController or as audio
 * through the shared BBMusicHelper player, and keeps the header, seek bar and play, previous and
 * next buttons in step with whichever one is active. The chapter list and course detail come from
 * ParentAstMgr, either from its cache or from a chapter-detail request when the page is opened
 * through jumpToChapterDetail. Starting a chapter first requests its URL, tracked in
 * chapterUrlRid, and the response handler for that request starts playback. Click handlers, player
 * callbacks and message receivers share playState, chapterIndex, playChapterId and the 4G flags.
 * Playback on a mobile network is gated by confirmation dialogs, and the static isAlive flag lets
 * other screens reuse a live instance through CLEAR_TOP and SINGLE_TOP.
 */
package com.dw.btime.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.interfaces.PlayerControllerCallback;
import com.dw.btime.course.view.CCVideoPlayerController;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.dao.ChapterProgress;
import com.dw.btime.module.qbb_fun.FileItem;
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
import com.dw.btime.util.Utils;
import com.dw.btime.view.dialog.BTDialog;

import java.util.HashMap;
import java.util.List;

public class CourseChapterDetailActivity extends BTUrlBaseActivity implements View.OnClickListener,
        PlayerControllerCallback, OnBBMusicPlayStateListener {

    /**
     * Message name registered in onRegisterMessageReceiver; its handler reads a long "id" from the
     * message data and plays that chapter of the current list.
     */
    public static final String ACTION_AUDIO_AUTO_END = "audio_auto_end";
    /**
     * Intent extra keys read in initIntent; onNewIntent reads the literal "chapter_Id", which
     * matches KEY_CHAPTER_ID.
     */
    private static final String KEY_COURSE_ID = "course_Id";
    private static final String KEY_CHAPTER_ID = "chapter_Id";
    private static final String KEY_QBB_JUMP = "qbb_jump";
    private static final String KEY_SECRET_CHAPTER = "secret_chapter";

    //player status
    private static final int M_STATUS_PREPARED = 1;
    private static final int M_STATUS_PLAYING = 2;

    /**
     * Last video state from onVideoStateChanged. It starts at 4, which is neither prepared nor
     * playing, so seeking and the play button go through the audio branches until the video
     * controller reports a state.
     */
    private int playState = 4;
    /**
     * isAlive is set in onResume and cleared in onDestroy; being static, it lets the open helpers
     * decide whether to reuse a running instance. pause is true from onPause until onResume and
     * decides whether the auto-end and 4G-to-wifi handlers act now or defer.
     */
    public static boolean isAlive, pause;
    /**
     * System UI flags captured in initWindow, restored by setFullScreenUi when leaving full
     * screen.
     */
    private int titleVisibility;
    /**
     * Set by onPause when the video was playing, or by the 4G-to-wifi handler while the page is
     * paused; onResume consumes it and resumes the video once.
     */
    private boolean mNeedResume = false;
    //之前是否因為4g點播
    private boolean mIs4GChange = false;
    /**
     * True between the start and the release of a seek bar drag; onPosition skips updates while it
     * is set, so audio position ticks do not move the thumb under the finger.
     */
    private boolean mIsSeeking = false;
    /**
     * Seek bar percentage kept from the last release; the next openOrderConfirm with a known
     * length shows it once instead of the computed value and resets it to -1, so the thumb does
     * not jump back before the player reports its new position.
     */
    private int mCurrentProgress = -1;
    // Height of the top area in which a downward fling closes the page
    private int mTopHeight;
    /**
     * Fed every touch from dispatchTouchEvent before normal dispatch.
     */
    private GestureDetector mGestureDetector;

    private View titleView;
    private View operateView;
    private CCVideoPlayerController videoController;
    private View coverView;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView courseTextView;
    private TextView currentTimeTextView;
    private SeekBar seekBar;
    private TextView durationTextView;
    private ImageView startButton;
    private ImageView preButton;
    private ImageView nextButton;
    private TextView listButton;
    private TextView contentButton;
    private View playView,videoView,
            courseView,space_3;

    /**
     * Stays 0 when the page is opened through jumpToChapterDetail, until applyCourseDetail copies
     * the id from the loaded course detail.
     */
    private long courseId;
    private long chapterId;
    private boolean jumpFromQbb;
    /**
     * Passed with chapterId to requestChapterDetail; null for the plain open helpers.
     */
    private String secretChapter;

    /**
     * Loaded by applyCourseDetail and cleared in onDestroy.
     */
    private List<ChapterProgress> progressList;
    /**
     * Null until applyCourseDetail runs; its order defines chapterIndex, and every lookup helper
     * returns null, 0 or false while it is null or empty.
     */
    private List<ParentingCourseChapter> chapterList;
    /**
     * Starts the page for one chapter with all extras; when the caller is an Activity the
     * course_play_show enter animation replaces the default transition.
     */
    public static void openChapterDetail(Context context, long courseId, long chapterId,String secretChapter,boolean jumpFromQbb) {
        Intent intent = new Intent(context, CourseChapterDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_CHAPTER_ID, chapterId);
        intent.putExtra(KEY_QBB_JUMP, jumpFromQbb);
        intent.putExtra(KEY_SECRET_CHAPTER,secretChapter);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
        }
    }

    public static void openChapterDetail(Context context, long courseId, long chapterId) {
        openChapterDetail(context, courseId, chapterId,null,false);
    }

    /**
     * Passes courseId 0 and jumpFromQbb true, so initDataV1 asks the server for the chapter detail
     * instead of reading cached course data.
     */
    public static void jumpToChapterDetail(Context context, long chapterId, String secret) {
        openChapterDetail(context, 0, chapterId, secret, true);
    }
    // opens the chapter currently held by the music player
    public static void openChapterDetail(Context context) {
        // Course and chapter ids come from what the music player currently holds.
        final long courseId = BBMusicHelper.getBBSetId();
        final long chapterId = BBMusicHelper.getBBMusicId();
        Intent intent = new Intent(context, CourseChapterDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_CHAPTER_ID, chapterId);
        // A running instance is brought to the front instead of stacking a new one; no need_update
        // extra is added, so onNewIntent leaves the current chapter as it is.
        if (isAlive) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
        }
    }

    /**
     * Opens a video chapter without the custom animation; when an instance is alive, need_update
     * makes onNewIntent play the given chapter through playChapterById instead of recreating the
     * page.
     */
    public static void openChapterDetailForVideo(Context context, long courseId, long chapterId) {
        Intent intent = new Intent(context, CourseChapterDetailActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        intent.putExtra(KEY_CHAPTER_ID, chapterId);
        if (isAlive) {
            intent.putExtra("need_update", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    public void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // default status bar color
        BTStatusBarUtil.setDefaultStatusBarColor(this, 0);
        // 360 dp in pixels; a downward fling that starts above this y closes the page.
        mTopHeight = ScreenUtils.dp2px(this, 360);
        // Captured before any full-screen change so the original flags can be restored later.
        titleVisibility = getWindow().getDecorView().getSystemUiVisibility();
    }

    @Override
    public void initIntent(Intent intent) {
        // Missing extras default to 0, which getChapterById never matches unless a chapter has id
        // 0.
        courseId = intent.getLongExtra(KEY_COURSE_ID, 0);
        chapterId = intent.getLongExtra(KEY_CHAPTER_ID, 0);
        jumpFromQbb = intent.getBooleanExtra(KEY_QBB_JUMP, false);
        secretChapter = intent.getStringExtra(KEY_SECRET_CHAPTER);
    }

    @Override
    public void initViewsV1() {
        // Shows or hides the sp_1 and sp_2 spacers depending on the screen aspect check.
        showSkuDialog();
        space_3 = findViewById(R.id.sp_3);
        operateView = findViewById(R.id.bottom_bar);
        playView = findViewById(R.id.main_view);
        videoView = findViewById(R.id.display_view);
        courseView = findViewById(R.id.chapter_course_name_view);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The listener returns true so touches on the empty view do not reach the views beneath
        // it.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        videoController = (CCVideoPlayerController) findViewById(R.id.player_controller);
        // The first argument matches what onConfigurationChanged passes for portrait.
        videoController.switchPlayerUI(true, true);
        videoController.setCallback(this);

        titleView = findViewById(R.id.ll_title);
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleView);
        titleView.setOnClickListener(this);

        coverView = findViewById(R.id.fl_thumb);
        imageView = (ImageView) findViewById(R.id.iv_head);

        titleTextView = (TextView) findViewById(R.id.tv_chapter_name);
        courseTextView = (TextView) findViewById(R.id.tv_course_name);

        currentTimeTextView = (TextView) findViewById(R.id.tv_cur_pos);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        durationTextView = (TextView) findViewById(R.id.tv_duration);

        startButton = (ImageView) findViewById(R.id.iv_play);
        startButton.setOnClickListener(this);

        preButton = (ImageView) findViewById(R.id.iv_pre);
        preButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);
        listButton = (TextView) findViewById(R.id.tv_order_list);
        listButton.setOnClickListener(this);

        contentButton = (TextView) findViewById(R.id.tv_content);
        contentButton.setOnClickListener(this);

        // Shrinks the text on 480P screens and gives the video area its portrait height before any
        // chapter loads.
        showAudioStopDialog();
        updateVideoLayout(false);

        //init the service
        BBMusicHelper.bindHelper(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restores the normal thumb that onStartTrackingTouch replaced while dragging.
                seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_thumb));
                if (mIsSeeking) {
                    int progress = seekBar.getProgress();
                    // The actual seek happens only here, on release; onProgressChanged just
                    // updates the time labels during the drag.
                    toResultCodeFromType(progress);
                    mIsSeeking = false;
                    // Keeps the released percentage so the next progress refresh shows it instead
                    // of the player's not yet updated position.
                    mCurrentProgress = progress;
                    CCVideoPlayerController controller = videoController;
                    if (controller != null) {
                        // Saves the new position and restarts the checker that
                        // onStartTrackingTouch stopped.
                        controller.saveChapterProgress();
                        controller.startProgressChecker();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar skb) {
                skb.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
                mIsSeeking = true;
                CCVideoPlayerController controller = videoController;
                if (controller != null) {
                    // Stops periodic progress updates so they do not fight the user's drag.
                    controller.stopProgressChecker();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled; the percentage becomes a preview time, e.g. 40 of a
                // 300000 ms video gives 40 * 300000 / 100 = 120000 ms, and the multiplication is
                // done in long because duration is long.
                if (fromUser) {
                    long duration = 0;
                    // Video in a prepared or playing state wins over audio; when neither is active
                    // the labels show the formatted zero and the seek bar is left alone because
                    // the length is 0.
                    if (playState == M_STATUS_PLAYING || playState == M_STATUS_PREPARED) {
                        CCVideoPlayerController controller = videoController;
                        if (controller != null) {
                            duration = controller.getDuration();
                        }
                        long currentProgress = 0;
                        if (duration > 0) {
                            currentProgress = progress * duration / 100;
                            if (currentProgress > duration) {
                                currentProgress = duration;
                            }
                            if (currentProgress < 0) {
                                currentProgress = 0;
                            }
                        }
                        openOrderConfirm(currentProgress, duration);
                    } else if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
                        duration = BBMusicHelper.getBBDuration();
                        long currentProgress = 0;
                        if (duration > 0) {
                            currentProgress = progress * duration / 100;
                            if (currentProgress > duration) {
                                currentProgress = duration;
                            }
                            if (currentProgress < 0) {
                                currentProgress = 0;
                            }
                        }
                        openOrderConfirm(currentProgress, duration);
                    } else {
                        openOrderConfirm(0, 0);
                    }
                }
            }
        });
        // mOnGestureListener is a field initializer, so it is already set when this runs.
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
    }

    /**
     * Chapter whose URL was last requested; the play button, playlist, retry and URL response
     * handler all act on it, with playChapterSecret as its matching secret.
     */
    private long playChapterId = 0;
    private String playChapterSecret;

    @Override
    public void initDataV1() {
        // Jump path: the /parenting/course/chapter/detail/get handler later loads the course
        // detail and starts the chapter.
        if(jumpFromQbb)
        {
            mHttpRequestId = BTEngine.singleton().getParentAstMgr().requestChapterDetail(chapterId,secretChapter);
            setProgressVisible(true);
        }else {
            // Loads the cached course detail and chapter list for courseId and fills the header
            // and cover.
            hidePayAlertDialog();
            playChapterId = chapterId;
            // When the music player already holds this exact chapter of this course and is playing
            // or paused, the page only mirrors its position and button state instead of restarting
            // it.
            if (BBMusicHelper.getBBBBSource() == BBSource.Chapter &&
                    (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused)
                    && BBMusicHelper.getBBSetId() == courseId
                    && BBMusicHelper.getBBMusicId() == chapterId) {
                openOrderConfirm(BBMusicHelper.getBBCurrentPosition(), BBMusicHelper.getBBDuration());
                updatePlayButton(BBMusicHelper.getBBState() == BBState.Playing);
            } else {
                // loadPosition true shows the chapter right away and requests its URL; with an
                // empty list getChapterById returns null and nothing plays.
                playChapterWithCheck(getChapterById(chapterId), true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar closes the page, the previous button goes through updateShareTitleTool and
        // the next button through unregisterPayInfoListener.
        if (v == titleView) {
            hideAudioStopDialog();
        } else if (v == startButton) {
            onClickPlay(playChapterId);
        } else if (v == preButton) {
            updateShareTitleTool();
        } else if (v == nextButton) {
            unregisterPayInfoListener();
        } else if (v == listButton) {
            Intent intent = new Intent(this, CoursePlaylistActivity.class);
            intent.putExtra("course_id", courseId);
            // The current chapter is sent only when the video state is 5, prepared or playing; the
            // choice returns in onActivityResult under request code 1.
            if (playState == 5
                    || playState == M_STATUS_PREPARED
                    || playState == M_STATUS_PLAYING) {
                intent.putExtra("chapter_id", playChapterId);
            }
            startActivityForResult(intent, 1);
            logPlayEvent("Click_List", getChapterLogTrackById(playChapterId), null);
        } else if (v == contentButton) {
            Intent intent = new Intent(this, CourseContentActivity.class);
            // contentUrl belongs to the chapter last shown in the header.
            intent.putExtra("webview_url", contentUrl);
            intent.putExtra("webview_title_type", 0);
            startActivity(intent);
        }
    }

    /**
     * Converts a 0-100 seek bar value to milliseconds and seeks whichever player is active, video
     * first; e.g. 75 of 200000 ms gives 150000 ms. Nothing happens when the duration is 0 or less,
     * and the audio position is cast to int.
     */
    private void toResultCodeFromType(int progress) {
        if (playState == M_STATUS_PREPARED || playState == M_STATUS_PLAYING) {
            CCVideoPlayerController controller = videoController;
            long duration = 0;
            if (controller != null) {
                duration = controller.getDuration();
            }
            if (duration > 0) {
                long msec = progress * duration / 100;
                if (msec > duration) {
                    msec = duration;
                }
                if (msec < 0) {
                    msec = 0;
                }
                // Reads the field again in case the controller was replaced since the duration was
                // fetched.
                controller = videoController;
                if (controller != null) {
                    controller.seekTo(msec);
                }
            }
        } else if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
            final long duration = BBMusicHelper.getBBDuration();
            if (duration > 0) {
                long msec = progress * duration / 100;
                if (msec > duration) {
                    msec = duration;
                }
                if (msec < 0) {
                    msec = 0;
                }
                BBMusicHelper.seekBBTo((int) msec);
            }
        }
    }

    private void showLoading(boolean show) {
        CCVideoPlayerController controller = this.videoController;
        if (controller != null) {
            controller.displayLoading(show);
        }
    }

    /**
     * Clears the controller's error display; requestAgain calls it before retrying.
     */
    private void isPayAlertShowing() {
        CCVideoPlayerController controller = this.videoController;
        if (controller != null) {
            controller.hideErrorMode();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mProgress);
        } else {
            BTViewUtils.setViewGone(mProgress);
        }
    }

    /**
     * contentUrl, courseName and headPic are refreshed by applyCourseDetail and showChapterInfo;
     * hasBought gates canPlayChapter; chapterIndex is the current chapter's position in
     * chapterList and drives the order text and previous and next.
     */
    private String contentUrl, courseName, headPic;
    private boolean hasBought;
    private int chapterIndex;
    /**
     * Re-reads the cached course detail for courseId and applies it; updateListAfterPaySuccess
     * also calls it so hasBought and the chapter list refresh after a purchase.
     */
    private void hidePayAlertDialog() {
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        ParentingCourseDetail courseDetail = mgr.getMusicCourseDetail(courseId);
        applyCourseDetail(courseDetail);
    }

    /**
     * A null detail keeps courseId and hasBought as they are, but the progress and chapter lists
     * are still reloaded from the manager. A non-empty list fills the header and cover and zeroes
     * the time labels; an empty one shows the empty view.
     */
    private void applyCourseDetail(ParentingCourseDetail courseDetail) {
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        String headPic = null;
        if (courseDetail != null) {
            headPic = courseDetail.getHeadPic();
            // Null ids and flags are unboxed with defaults to avoid a NullPointerException.
            courseId = courseDetail.getCourseId() == null ? 0 : courseDetail.getCourseId();
            hasBought = courseDetail.getHasBought() != null && courseDetail.getHasBought();
            this.headPic = courseDetail.getHeadPic();
            this.courseName = courseDetail.getName();
        }
        progressList = mgr.queryProgressListByCourseId(courseId);
        chapterList = mgr.getChapterPlayList(courseId);
        if (chapterList != null && !chapterList.isEmpty()) {
            showPayAlertDialog();
            // Uses the local headPic, which stays null when the detail is null and so gives a
            // blank cover.
            toPayResultCode(headPic);
            openOrderConfirm(0, 0);
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, true, false);
        }
    }

    /**
     * A value containing "http" is loaded as a URL and anything else as JSON data for FileItem.
     * The nanoTime key makes each load request distinct, and an empty value clears the cover to
     * white.
     */
    private void toPayResultCode(String fileJson) {
        if (!TextUtils.isEmpty(fileJson)) {
            ImageView ivPic = imageView;
            String key = String.valueOf(System.nanoTime());
            FileItem item = new FileItem(0, 0, key);
            item.fitType = 1;
            if (fileJson.contains("http")) {
                item.url = fileJson;
            } else {
                item.gsonData = fileJson;
            }
            item.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_course_play_cover_width);
            item.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_course_play_cover_height);
            BTImageLoader.loadImage(ivPic, item, coverTarget, 0, false);
        } else {
            setCoverBitmap(null);
        }
    }

    /**
     * Raw ITarget for the cover load: a result or an error both reach setCoverBitmap, and
     * placeholders are ignored so the previous image stays until the load finishes.
     */
    private ITarget<Bitmap> coverTarget = new ITarget() {
        public void setBitmapFromLoad(Bitmap bitmap, int from) {
            setCoverBitmap(bitmap);
        }

        @Override
        public void loadResult(Object result, int success) {
            setBitmapFromLoad((Bitmap) result, success);
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorCode) {
            setCoverBitmap(null);
        }

        @Override
        public void loadPlaceholder(Drawable prDrawable, int loadType) {

        }
    };

    private void setCoverBitmap(Bitmap bitmap) {
        ImageView ivCoverPic = imageView;
        if (ivCoverPic != null) {
            if (bitmap == null) {
                // A white ColorDrawable replaces a missing bitmap instead of leaving the previous
                // cover.
                ivCoverPic.setImageDrawable(new ColorDrawable(0xffffffff));
            } else {
                ivCoverPic.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Finds chapterId in chapterList, sets chapterIndex, the name and contentUrl, and shows the
     * order text; e.g. a match at position 2 of 10 chapters formats 3 and 10. Without a match
     * chapterIndex keeps its old value and the name is empty.
     */
    private void showPayAlertDialog() {
        ParentingCourseChapter tempDetail;
        String chapterName = "";
        for (int i = 0; i < chapterList.size(); i++) {
            tempDetail = chapterList.get(i);
            if (tempDetail != null && tempDetail.getChapterId() != null && tempDetail.getChapterId() == chapterId) {
                chapterIndex = i;
                chapterName = tempDetail.getName();
                contentUrl = tempDetail.getContentUrl();
                break;
            }
        }
        updateHeaderText(chapterName, getResources().getString(
                R.string.str_course_audio_order_list, chapterIndex + 1, chapterList.size()));
    }

    private void isAudioStopShowing() {
        // Refreshes the header from whatever chapter sits at chapterIndex.
        ParentingCourseChapter detail = toResultStatusFromType(chapterIndex);
        showChapterInfo(detail);
    }

    /**
     * Takes the course name from the chapter itself, overwriting the value from the course detail;
     * a null chapter leaves the header untouched.
     */
    private void showChapterInfo(ParentingCourseChapter detail){
        if (detail == null) {
            return;
        }
        this.courseName = detail.getCourseName();
        String chapterName = detail.getName();
        this.contentUrl = detail.getContentUrl();
        updateHeaderText(chapterName, getResources().getString(
                R.string.str_course_audio_order_list, chapterIndex + 1, chapterList.size()));
    }

    /**
     * Null or empty texts are written as "" so stale values from the previous chapter are cleared;
     * the content button is shown only when contentUrl is non-empty.
     */
    private void updateHeaderText(String chapterName, String order) {
        if (courseTextView != null) {
            if (!TextUtils.isEmpty(courseName)) {
                courseTextView.setText(courseName);
            } else {
                courseTextView.setText("");
            }
        }
        if (titleTextView != null) {
            if (!TextUtils.isEmpty(chapterName)) {
                titleTextView.setText(chapterName);
            } else {
                titleTextView.setText("");
            }
        }
        if (!TextUtils.isEmpty(contentUrl)) {
            BTViewUtils.setViewVisible(contentButton);
        } else {
            BTViewUtils.setViewGone(contentButton);
        }
        if (listButton != null) {
            if (!TextUtils.isEmpty(order)) {
                listButton.setText(order);
            } else {
                listButton.setText("");
            }
        }
    }

    /**
     * Callers pass true while something is playing, which shows the pause icon.
     */
    private void updatePlayButton(boolean isPause) {
        if (startButton != null) {
            startButton.setImageResource(isPause ? R.drawable.ic_course_audio_btn_pause : R.drawable.ic_course_audio_btn_play);
        }
    }

    /**
     * True shows the video controller and hides the cover image; false does the opposite.
     */
    private void switchPlayerView(boolean isPlayer) {
        if (isPlayer) {
            BTViewUtils.setViewGone(coverView);
            BTViewUtils.setViewVisible(videoController);
        } else {
            BTViewUtils.setViewVisible(coverView);
            BTViewUtils.setViewGone(videoController);
        }
    }

    /**
     * Forces portrait before finishing so a landscape page closes with the course_play_hide exit
     * animation in portrait.
     */
    private void hideAudioStopDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
        overridePendingTransition(0, R.anim.course_play_hide);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves landscape, then closes a visible SKU dialog, and only otherwise closes
        // the page; every back key up is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CCVideoPlayerController controller = videoController;
            if (controller != null && !controller.isPortrait()) {
                fullScreen(false);
                return true;
            }
            if (canShowPayAlertDlg() && isSkuDlgShow()) {
                hideSkuDlg();
                return true;
            }
            hideAudioStopDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false;
        isAlive = true;
        CCVideoPlayerController controller = videoController;
        if (controller != null) {
            controller.updatePlayerState();
            // Resumes a video paused by onPause or by the 4G-to-wifi handler and clears the 4G
            // flag; on devices before Lollipop without a pending resume, the prepared state saved
            // in onPause is restored instead.
            if (mNeedResume) {
                mNeedResume = false;
                mIs4GChange = false;
                controller.resume();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                controller.onRestoreWhenResume();
            }
        }
        // The page is in front again, so the music player no longer needs to run in the
        // foreground.
        BBMusicHelper.setUpBBStopForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
        if (videoController != null) {
            // A playing video is paused and marked for resume; on Lollipop and later the early
            // return only skips saving a prepared player's state.
            if (playState == M_STATUS_PLAYING) {
                videoController.pause();
                mNeedResume = true;
            } else if (playState == M_STATUS_PREPARED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                videoController.onSaveStateWhenPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the app is no longer resumed, playing audio is moved to the foreground so it keeps
        // running without this page.
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
        if (!AppUtils.isAppResume(this)) {
            Utils.setNeedAdScreenLaunch(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        // Cleared before the cleanup so later open helpers start a fresh instance; pending chapter
        // detail and URL requests are cancelled and the player released.
        isAlive = false;
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        if (mHttpRequestId != 0) {
            mgr.cancelRequest(mHttpRequestId);
        }
        if (chapterUrlRid != 0) {
            mgr.cancelRequest(chapterUrlRid);
        }
        CCVideoPlayerController controller = videoController;
        if (controller != null) {
            controller.release();
        }
        if (progressList != null) {
            progressList.clear();
            progressList = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step; only intents carrying need_update switch the chapter,
        // through playChapterById's pay and network checks.
        setIntent(intent);
        boolean shouldUpdate = intent.getBooleanExtra("need_update", false);
        long newChapterId = intent.getLongExtra("chapter_Id", 0L);
        if (shouldUpdate) {
            playChapterById(newChapterId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first; when it reports the event handled, such as
        // a closing fling, normal dispatch is skipped.
        boolean result = mGestureDetector != null && mGestureDetector.onTouchEvent(ev)
                || super.dispatchTouchEvent(ev);
        return result;
    }

    private boolean isTouchInTopArea(MotionEvent e) {
        // Compares the touch y with the 360 dp limit from initWindow; a null event gives false.
        return e != null && e.getY() < mTopHeight;
    }

    private boolean isVerticalSwipe(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();
        // Vertical when the vertical distance is larger, e.g. dx 30 and dy 200 gives true; equal
        // distances give false.
        return Math.abs(x2 - x1) < Math.abs(y2 - y1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the controller to its landscape UI and hides the status bar with
        // FLAG_FULLSCREEN; portrait reverses both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoController.switchPlayerUI(false, false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoController.switchPlayerUI(true, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Answer to requestCourseDetail issued after a payment; it hides the progress view and
        // re-applies the detail, and a failed response only hides the progress view.
        registerMessageReceiver("/parenting/course/detail/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) msg.obj;
                    if (res != null) {
                        ParentingCourseDetail courseDetail = res.getCourseDetail();
                        applyCourseDetail(courseDetail);
                    }
                }
            }
        });
        registerMessageReceiver("/parenting/course/chapter/url/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Only the pending URL request is accepted; stale or zero ids are ignored.
                final int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == chapterUrlRid && requestId != 0) {
                    // Looked up by playChapterId, which requestChapterUrl set when it issued this
                    // request.
                    ParentingCourseChapter detail = getChapterById(playChapterId);
                    if (isMessageOK(msg)) {
                        playChapter(detail);
                    } else {
                        // Network errors are shown by code and other errors by the server message;
                        // the video area is only put into error mode while it is visible.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(CourseChapterDetailActivity.this, msg.arg1);
                        } else {
                            CommonUI.showError(CourseChapterDetailActivity.this, getErrorInfo(msg));
                        }
                        if (videoController != null && videoController.getVisibility() == View.VISIBLE) {
                            videoController.loadChapter(detail);
                            videoController.showErrorMode(R.string.str_cc_player_video_error);
                        }
                        showLoading(false);
                    }
                    //complete
                    chapterUrlRid = 0;
                }
            }
        });
        registerMessageReceiver(ACTION_AUDIO_AUTO_END, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // The chapter is played directly without a URL request, then chapterIndex and
                    // the header follow it; while the page is paused, a video is rewound and
                    // paused. Any exception, such as one from setupSkuView while chapterList is
                    // still null, is caught and printed.
                    long chapterId = msg.getData().getLong("id", 0);
                    ParentingCourseChapter detail = getChapterById(chapterId);
                    playChapter(detail);
                    setupPayAlertDialog(chapterId);
                    showChapterInfo(detail);
                    if (pause && videoController != null) {
                        videoController.seekTo(0);
                        videoController.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        registerMessageReceiver("/parenting/course/chapter/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if (isMessageOK(msg)) {
                    ParentingCourseChapterDetailRes res = (ParentingCourseChapterDetailRes) msg.obj;
                    if (res != null) {
                        // Uses courseId as it stands before applyCourseDetail updates it from the
                        // response; a positive result replaces chapterId as the chapter to play.
                        long courseId = BTEngine.singleton().getParentAstMgr().queryCourseLastChapterId(
                                CourseChapterDetailActivity.this.courseId);
                        if(courseId > 0){
                            CourseChapterDetailActivity.this.chapterId = courseId;
                        }
                        ParentingCourseDetail courseDetail = res.getCourse();
                        applyCourseDetail(courseDetail);
                        ParentingCourseChapter temp = getChapterById(CourseChapterDetailActivity.this.chapterId);
                        if (temp != null) {
                            // The view matches the chapter type before playChapter runs, since
                            // this path skips playChapterWithCheck.
                            switchPlayerView(!TextUtils.isEmpty(temp.getMediaUrl()));
                            playChapterId = CourseChapterDetailActivity.this.chapterId;
                            playChapterSecret = temp.getSecret();
                            playChapter(temp);
                        }
                    }
                } else {
                    // The clickable empty view's listener in setEmptyVisible retries the chapter
                    // detail request.
                    setEmptyVisible(true, true, null);
                }
            }
        });
        registerMessageReceiver("wifi_change_4g", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Pauses a playing video when the network turns mobile and video on 4G is not
                // allowed, and remembers that so the wifi handler can restart it.
                if (BTNetWorkUtils.isMobileNetwork(CourseChapterDetailActivity.this)
                        && !Utils.isAllowPlayVideoIn4G
                        && playState == M_STATUS_PLAYING
                        && videoController != null) {
                    videoController.pause();
                    videoController.load4GUI(true);
                    mIs4GChange = true;
                }
            }
        });
        registerMessageReceiver("4g_change_wifi", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Restarts only a video that the 4G handler paused (prepared state plus
                // mIs4GChange); while the page is paused, the restart waits for onResume.
                if (BTNetWorkUtils.networkIsAvailable(CourseChapterDetailActivity.this, 1)
                        && playState == M_STATUS_PREPARED
                        && mIs4GChange) {
                    mIs4GChange = false;
                    CCVideoPlayerController controller = videoController;
                    if (controller != null) {
                        if (pause) {
                            mNeedResume = true;
                        } else {
                            controller.play();
                        }
                        controller.reset4GUI();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; a missing chapter_id gives 0, which getChapterById does
        // not find, so nothing new plays.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (data != null) {
                    long chapterId = data.getLongExtra("chapter_id", 0);
                    // Picking the chapter that is already playing does not restart it.
                    if (chapterId != playChapterId) {
                        this.playChapterById(chapterId);
                    }
                }
                break;
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean clickable, String msg) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry first checks the network so a failed request does not replace the empty
                // view with an endless spinner.
                if (!BTNetWorkUtils.networkIsAvailable(CourseChapterDetailActivity.this)) {
                    CommonUI.showError(CourseChapterDetailActivity.this,
                            getResources().getString(R.string.err_network));
                    return;
                }
                setEmptyVisible(false, false, null);
                setProgressVisible(true);
                mHttpRequestId = BTEngine.singleton().getParentAstMgr().requestChapterDetail(chapterId,secretChapter);
            }
        };
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, clickable, null, clickListener);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.chapter_player;
    }

    @Override
    public String getPageName() {
        return "Course_Audio_Play";
    }

    /**
     * Moves chapterIndex to the given chapter; an id that is not in the list gives position 0.
     */
    private void setupPayAlertDialog(long musicId) {
        int position = setupSkuView(musicId);
        chapterIndex = position;
    }

    /**
     * Linear search of chapterList; a missing id returns 0 rather than -1. chapterList must not be
     * null here.
     */
    private int setupSkuView(long musicId) {
        ParentingCourseChapter detail = null;
        int position = 0;
        for (int i = 0; i < chapterList.size(); i++) {
            detail = chapterList.get(i);
            if (detail != null && detail.getChapterId() != null && detail.getChapterId() == musicId) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Starts a chapter whose URL is already known. A video stops the music player and starts at
     * once unless the network is mobile without video consent, in which case it only loads the
     * chapter and shows the 4G UI; audio stops the video and starts the music list when any of the
     * three 4G permissions allows it, or asks otherwise.
     */
    private void playChapter(ParentingCourseChapter detail) {
        String url = null;
        if (detail == null) {
            showLoading(false);
            return;
        }
        url = detail.getMediaUrl();
        boolean isVideo = !TextUtils.isEmpty(url);
        if (isVideo) {
            switchPlayerView(true);
            BBMusicHelper.bbStop(true);
            if (videoController != null) {
                if (BTNetWorkUtils.isMobileNetwork(this) && !Utils.isAllowPlayVideoIn4G) {
                    videoController.loadChapter(detail);
                    videoController.load4GUI(false);
                } else {
                    videoController.initPlayer(detail);
                }
            }
        } else {
            switchPlayerView(false);
            showLoading(false);
            if (videoController != null) {
                videoController.stop();
            }
            if (BBMusicHelper.canMusicPlayIn4G(this)) {
                initBBMusicList(detail.getChapterId() == null ? 0 : detail.getChapterId(), true);
            } else {
                boolean isAllow = BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G();
                if (Utils.isAllowPlayVideoIn4G || isAllow) {
                    initBBMusicList(detail.getChapterId() == null ? 0 : detail.getChapterId(), true);
                } else {
                    showNotWifiDialog(detail, false);
                }
            }
        }
    }

    private void initBBMusicList(long musicId, boolean autoPlay) {
        // The whole chapter list is handed over with the course cover so the music player can move
        // between chapters itself; a null list leaves the player unchanged.
        List<BBMusicItem> musicItemList = BBMusicItemFactory.generateBBMusicItemListWithChapter(chapterList, headPic);
        if(musicItemList == null){
            return;
        }
        BBMusicHelper.initBBMusicItem(musicItemList, musicId, autoPlay, hasBought);
    }

    /**
     * The positive button stores consent (the global video flag or the stored audio setting) and
     * starts playback; the negative button still loads the chapter, the video without playing and
     * the audio list with autoPlay false.
     */
    private void showNotWifiDialog(final ParentingCourseChapter detail, final boolean isVideo) {
        BTDialog.showCommonDialog(this,
                R.string.str_flow_prompt,
                isVideo ? R.string.str_play_video_in_not_wifi_tip1 : R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isVideo) {
                            Utils.isAllowPlayVideoIn4G = true;
                            if (videoController != null) {
                                videoController.initPlayer(detail);
                            }
                        } else {
                            BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                            if (detail != null) {
                                long id = detail.getChapterId() == null ? 0 : detail.getChapterId();
                                initBBMusicList(id, true);
                            }
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        if (isVideo) {
                            if (videoController != null) {
                                videoController.loadChapter(detail);
                            }
                        } else {
                            if (detail != null) {
                                long id = detail.getChapterId() == null ? 0 : detail.getChapterId();
                                initBBMusicList(id, false);
                            }
                        }
                    }
                });
    }

    /**
     * The positive button stores consent and requests the URL, and the URL response handler then
     * starts playback; the negative button does nothing, leaving the current chapter in place.
     */
    private void showNotWifiDialogForChapter(final long chapterId,final String secret,final boolean isVideo) {
        BTDialog.showCommonDialog(this,
                R.string.str_flow_prompt,
                isVideo ? R.string.str_play_video_in_not_wifi_tip1 : R.string.str_play_audio_in_not_wifi_tip,
                R.layout.bt_custom_hdialog,
                true,
                R.string.str_treasury_flow_pid, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (isVideo) {
                            Utils.isAllowPlayVideoIn4G = true;
                            requestChapterUrl(chapterId,secret);
                        } else {
                            switchPlayerView(false);
                            BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                            requestChapterUrl(chapterId,secret);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }
    private void showVideoFlowDialog(final long chapterId,final String secret, long needSize) {

        // needSize is in megabytes; a positive size uses the message with the size filled in, and
        // 0 falls back to the generic tip.
        String msg;
        if (needSize > 0) {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(needSize));
        } else {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_flow_prompt),
                msg,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_treasury_flow_pid), getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Loads the chosen chapter into the controller and shows it before the URL
                        // request, so the video area switches at once.
                        if(videoController != null){
                            videoController.loadChapter(getChapterById(chapterId));
                        }
                        switchPlayerView(true);
                        Utils.isAllowPlayVideoIn4G = true;
                        requestChapterUrl(chapterId,secret);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Same flow prompt for the video already loaded in the controller, using its own size; the
     * positive button plays directly, since no URL request is needed, and clears the 4G pause
     * flag.
     */
    private void advanceWebProgress() {
        long needSize = 0;
        if (videoController != null) {
            needSize = videoController.getPlayerNeedSize();
        }
        String msg;
        if (needSize > 0) {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(needSize));
        } else {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_flow_prompt),
                msg,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_treasury_flow_pid), getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Utils.isAllowPlayVideoIn4G = true;
                        if (videoController != null) {
                            videoController.play();
                        }
                        mIs4GChange = false;
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }


    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Closes the page only for a downward (positive velocityY) vertical fling that starts
            // in the top area while the player is in portrait; returning true stops
            // dispatchTouchEvent from passing the touch on.
            if (videoController != null && videoController.isPortrait() && isTouchInTopArea(e1) && isVerticalSwipe(e1, e2) && velocityY > 0) {
                hideAudioStopDialog();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onPrepare() {
    }

    public void onClickPlay(long controlChapterId) {
        // A prepared or playing video takes precedence: playing pauses, and prepared checks the
        // network and 4G consent before playing and logging.
        if (playState == M_STATUS_PLAYING || playState == M_STATUS_PREPARED) {
            if (videoController != null) {
                if (playState == M_STATUS_PLAYING) {
                    videoController.pause();
                } else {
                    if (!BTNetWorkUtils.networkIsAvailable(this)) {
                        CommonUI.showError(this, getResources().getString(R.string.err_network));
                        return;
                    }
                    if (BTNetWorkUtils.isMobileNetwork(this) && !Utils.isAllowPlayVideoIn4G) {
                        advanceWebProgress();
                        return;
                    }
                    videoController.play();
                    mIs4GChange = false;
                    logPlayEvent(getPlayLogType(playChapterId), getChapterLogTrackById(playChapterId), null);
                }
            }
        } else {
            BBState state = BBMusicHelper.getBBState();
            // For audio, a player already holding this course chapter is toggled; a stopped player
            // or any other chapter goes through playChapterById. The toggle branches log
            // playChapterId while the start branches log controlChapterId.
            if (BBMusicHelper.getBBBBSource() == BBSource.Chapter &&
                    BBMusicHelper.getBBSetId() == courseId &&
                    BBMusicHelper.getBBMusicId() == controlChapterId) {
                if (state == BBState.Playing) {
                    BBMusicHelper.bbPause();
                } else if (state == BBState.Paused) {
                    if (!BTNetWorkUtils.networkIsAvailable(this)) {
                        CommonUI.showError(this, getResources().getString(R.string.err_network));
                        return;
                    }
                    BBMusicHelper.bbPlay();
                    logPlayEvent(getPlayLogType(playChapterId), getChapterLogTrackById(playChapterId), null);
                } else {
                    playChapterById(controlChapterId);
                    logPlayEvent(getPlayLogType(controlChapterId), getChapterLogTrackById(controlChapterId), null);
                }
            } else {
                playChapterById(controlChapterId);
                logPlayEvent(getPlayLogType(controlChapterId), getChapterLogTrackById(controlChapterId), null);
            }
        }
    }


    /**
     * A locked chapter opens the pay dialog for the current course; with no network an error is
     * shown; otherwise the chapter starts as a user navigation with loadPosition false.
     */
    private void playChapterById(long chapterId) {
        ParentingCourseChapter tempDetail = getChapterById(chapterId);
        if (!canPlayChapter(tempDetail)) {
            setPayAlertDialog(true, this.courseId);
            return;
        }
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, getResources().getString(R.string.err_network));
            return;
        }
        playChapterWithCheck(tempDetail, false);
    }

    /**
     * Linear search by id; chapters with a null id are skipped, and the Long id is unboxed for a
     * numeric comparison.
     */
    private ParentingCourseChapter getChapterById(long chapterId) {
        if (chapterList == null || chapterList.isEmpty()) {
            return null;
        }
        ParentingCourseChapter tempDetail;
        for (int i = 0; i < chapterList.size(); i++) {
            tempDetail = chapterList.get(i);
            if (tempDetail != null && tempDetail.getChapterId() != null && tempDetail.getChapterId() == chapterId) {
                return tempDetail;
            }
        }
        return null;
    }


    private void unregisterPayInfoListener() {
        // The next button goes here with playControl true, so the last chapter shows a tip instead
        // of the replay view.
        moveToNextChapter(true);
    }

    /**
     * Returns true only when playControl is false and either the list is at its last chapter or
     * the next chapter is locked, which tells onVideoStateChanged to show the replay view; e.g. 5
     * chapters with chapterIndex 4 counts as the last. chapterIndex moves only when
     * playChapterWithCheck returns true, so a 4G dialog leaves it unchanged.
     */
    private boolean moveToNextChapter(boolean playControl) {
        if (chapterList == null || chapterList.isEmpty()) {
            return false;
        }
        ParentingCourseChapter detail = null;
        if (chapterIndex < chapterList.size() - 1) {
            int index = chapterIndex + 1;
            detail = toResultStatusFromType(index);
            // The Next event with State 1 is logged before the pay and network checks, so it is
            // recorded even when the move fails.
            logPlayEvent(getPlayActionName(detail, false), getChapterLogTrack(detail),
                    createLogMap("State", "1"));
            if (!canPlayChapter(detail)) {
                if (!videoController.isPortrait()) {
                    fullScreen(false);
                }
                setPayAlertDialog(true, this.courseId);
                return !playControl;
            }
            // An audio chapter has no video to show, so landscape is left first.
            if (detail != null && TextUtils.isEmpty(detail.getMediaUrl())) {
                if (!videoController.isPortrait()) {
                    fullScreen(false);
                }
            }
            if (!BTNetWorkUtils.networkIsAvailable(this)) {
                CommonUI.showError(this, getResources().getString(R.string.err_network));
                return false;
            }
            if (playChapterWithCheck(detail, false)) {
                chapterIndex = index;
            }
            CCVideoPlayerController videoPlayerController = videoController;
            if (videoPlayerController != null) {
                videoPlayerController.hideNextTip();
            }
        } else {
            if (!playControl) {
                return true;
            }
            CommonUI.showTipInfo(this, R.string.str_cc_player_last_chapter_tip);
        }
        return false;
    }

    /**
     * Moves to the previous chapter, with the Next event logged as State 0; nothing happens at
     * index 0. The network is checked before the list, and unlike the next button this path does
     * not leave landscape.
     */
    private void updateShareTitleTool() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, getResources().getString(R.string.err_network));
            return;
        }
        if (chapterList == null || chapterList.isEmpty()) {
            return;
        }
        ParentingCourseChapter detail = null;
        if (chapterIndex > 0) {
            int index = chapterIndex - 1;
            detail = toResultStatusFromType(index);
            logPlayEvent(getPlayActionName(detail, false), getChapterLogTrack(detail),
                    createLogMap("State", "0"));
            if (!canPlayChapter(detail)) {
                setPayAlertDialog(true, this.courseId);
                return;
            }
            if (!BTNetWorkUtils.networkIsAvailable(this)) {
                CommonUI.showError(this, getResources().getString(R.string.err_network));
                return;
            }
            CCVideoPlayerController videoPlayerController = videoController;

            if (videoPlayerController != null) {
                videoPlayerController.hideNextTip();
            }
            if (playChapterWithCheck(detail, false)) {
                chapterIndex = index;
            }
        }
    }

    /**
     * Bounds-checked access that returns null for an out-of-range index or an empty list.
     */
    private ParentingCourseChapter toResultStatusFromType(int index) {
        if (chapterList == null || chapterList.isEmpty()) {
            return null;
        }
        if (index >= 0 && index < chapterList.size()) {
            return chapterList.get(index);
        }
        return null;
    }

    /**
     * Returns true when a URL request was issued, or one was already pending, and false for a null
     * chapter or when 4G consent is needed. loadPosition true is the first load: the chapter is
     * shown at once and video on 4G gets the 4G UI. false is user navigation: the running video
     * stops and portrait video on 4G gets the size dialog.
     */
    private boolean playChapterWithCheck(ParentingCourseChapter detail, boolean loadPosition) {
        if (detail == null) {
            return false;
        }
        long chapterId = detail.getChapterId() == null ? 0 : detail.getChapterId();
        String secret = detail.getSecret();
        boolean isVideo = !TextUtils.isEmpty(detail.getMediaUrl());
        long videoSize = 0;
        if (isVideo) {
            if (loadPosition) {
                if (videoController != null) {
                    videoController.loadChapter(detail);
                }
                switchPlayerView(true);
            } else {
                if (videoController != null) {
                    videoController.stop();
                }
            }
            // Any audio stops before video starts so both players never sound together.
            BBMusicHelper.bbStop();
            if (detail.getVideoSize() != null) {
                videoSize = detail.getVideoSize();
            }
            if (BTNetWorkUtils.isMobileNetwork(this) && !Utils.isAllowPlayVideoIn4G) {
                if (loadPosition) {
                    if (videoController != null) {
                        videoController.load4GUI(false);
                    }
                } else if (videoController != null && videoController.isPortrait()) {
                    // Bytes to megabytes, e.g. 104857600 / 1024 / 1024 = 100; in landscape no
                    // dialog is shown and the method simply returns false.
                    showVideoFlowDialog(chapterId,secret,videoSize / 1024 / 1024);
                }
                return false;
            } else {
                if (!loadPosition) {
                    if (videoController != null) {
                        videoController.loadChapter(detail);
                    }
                    switchPlayerView(true);
                }
            }
        } else {
            if (loadPosition) {
                switchPlayerView(false);
            } else {
                if (videoController != null) {
                    videoController.stop();
                }
            }
            // Audio on a mobile network needs the helper's permission, the global video flag or
            // the stored audio setting; otherwise the dialog's positive button requests the URL.
            if (!BBMusicHelper.canMusicPlayIn4G(this)) {
                boolean is4GEnableDown = BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G();
                if (!Utils.isAllowPlayVideoIn4G && !is4GEnableDown) {
                    showNotWifiDialogForChapter(chapterId,secret,false);
                    return false;
                }
            }
            if (!loadPosition) {
                switchPlayerView(false);
            }
        }
        CCVideoPlayerController controller = videoController;
        if (controller != null) {
            controller.reset4GUI();
        }
        requestChapterUrl(chapterId, secret);
        // The first load already filled the header through applyCourseDetail, so only navigation
        // refreshes it here.
        if (!loadPosition) {
            showChapterInfo(detail);
        }
        return true;
    }


    private void requestChapterUrl(long chapterId, String secret) {
        // Only one URL request at a time: while one is pending, later calls are dropped along with
        // their chapter id.
        if (chapterUrlRid == 0) {
            ParentAstMgr parentingMgr = BTEngine.singleton().getParentAstMgr();
            // Set before the request so the response handler plays the chapter that was asked for.
            playChapterId = chapterId;
            this.playChapterSecret = secret;
            chapterUrlRid = parentingMgr.requestChapter(chapterId, secret);
            showLoading(true);
        }
    }

    /**
     * 0 means no URL request is pending; the response handler resets it and onDestroy cancels it.
     * mHttpRequestId holds the chapter detail request.
     */
    private int chapterUrlRid = 0;
    private int mHttpRequestId = 0;

    /**
     * Retry from the controller's error view for playChapterId; it is skipped while a URL request
     * is pending.
     */
    @Override
    public void requestAgain() {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showError(this, getResources().getString(R.string.err_network));
            return;
        }
        if (chapterUrlRid == 0) {
            isPayAlertShowing();
            showLoading(true);
            chapterUrlRid = BTEngine.singleton().getParentAstMgr().requestChapter(playChapterId, playChapterSecret);
        }
    }

    //Used for next tip
    @Override
    public boolean canNextTipShow(long chapterId) {
        // True when the chapter after chapterId exists and can be played: bought, or allowTry
        // equal to 0. Unlike canPlayChapter, a null allowTry counts as locked here, and an unknown
        // chapterId checks the chapter at position 1.
        if (chapterList == null || chapterList.isEmpty()) {
            return false;
        }
        int index = setupSkuView(chapterId);
        ParentingCourseChapter tempChapter = toResultStatusFromType(index + 1);
        if (tempChapter != null) {
            return hasBought || (tempChapter.getAllowTry() != null && tempChapter.getAllowTry() == 0);
        }
        return false;
    }

    /**
     * Chapter id loaded in the video controller, 0 without a controller.
     */
    private long registerShareReceiver() {
        if (this.videoController != null) {
            return this.videoController.getChapterId();
        }
        return 0;
    }

    @Override
    public void onPlay(BBMusicItem bbMusicItem) {
        // Music player callbacks for another course are ignored; for this course chapterIndex, the
        // header, the controller and both play buttons follow the chapter being played.
        if(BBMusicHelper.getBBSetId() == courseId){
            setupPayAlertDialog(BBMusicHelper.getBBMusicId());
            ParentingCourseChapter detail = toResultStatusFromType(chapterIndex);
            showChapterInfo(detail);
            if(videoController != null){
                videoController.loadChapter(detail);
                videoController.updatePlayerState();
                videoController.updatePlayBtn(true);
            }
            updatePlayButton(true);
        }
    }

    @Override
    public void onStopped() {
        // Stopped and paused behave the same: the header is refreshed and the play icon shown; the
        // controller's button resets only when no video is playing.
        if(BBMusicHelper.getBBSetId() == courseId){
            isAudioStopShowing();
            if (playState != M_STATUS_PLAYING) {
                if(videoController != null){
                    videoController.updatePlayBtn(false);
                }
            }
            updatePlayButton(false);
        }
    }

    @Override
    public void onPaused() {
        if(BBMusicHelper.getBBSetId() == courseId){
            isAudioStopShowing();
            if (playState != M_STATUS_PLAYING) {
                if(videoController != null){
                    videoController.updatePlayBtn(false);
                }
            }
            updatePlayButton(false);
        }
    }

    @Override
    public void onRemain(int count, long seconds) {

    }

    @Override
    public void onPosition(int position) {
        // Audio position in milliseconds; the duration stays 0 unless the player is playing or
        // paused, which leaves the seek bar untouched in openOrderConfirm.
        if(BBMusicHelper.getBBSetId() == courseId){
            if (!mIsSeeking) {
                long duration = 0;
                if (BBMusicHelper.getBBState() == BBState.Playing
                        || BBMusicHelper.getBBState() == BBState.Paused) {
                    duration = BBMusicHelper.getBBDuration();
                }
                if (videoController != null) {
                    videoController.updateUI(position);
                }
                openOrderConfirm(position, duration);
                if (seekBar != null) {
                    // Audio has no buffer indicator, so the secondary progress left from a video
                    // is cleared.
                    seekBar.setSecondaryProgress(0);
                }
            }
        }
    }

    @Override
    public void onSeekToLast(int position) {

    }

    /**
     * Writes both time labels and sets the seek bar as a truncated percentage, e.g. 90000 of
     * 360000 ms gives 25. A length of 0 or less skips the seek bar, which also avoids dividing by
     * zero.
     */
    private void openOrderConfirm(long currentProgress, long totalLength) {
        String time = CCVideoPlayerController.getDurationString(currentProgress);
        String duration = CCVideoPlayerController.getDurationString(totalLength);
        if (currentTimeTextView != null) {
            if (!TextUtils.isEmpty(time)) {
                currentTimeTextView.setText(time);
            } else {
                currentTimeTextView.setText("");
            }
        }
        if (durationTextView != null) {
            if (!TextUtils.isEmpty(duration)) {
                durationTextView.setText(duration);
            } else {
                durationTextView.setText("");
            }
        }
        if (seekBar != null && totalLength > 0) {
            // Integer division truncates, so 1999 of 4000 ms gives 49, not 50.
            int progress = (int) (currentProgress * 100 / totalLength);
            if (mCurrentProgress >= 0) {
                progress = mCurrentProgress;
                mCurrentProgress = -1;
            }
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onVideoStateChanged(int videoState) {
        // Stored first so the handlers below and the seek and play logic see the new state.
        playState = videoState;
        if (videoState == M_STATUS_PLAYING) {
            // chapterIndex follows the chapter loaded in the controller before the header is
            // refreshed.
            setupPayAlertDialog(registerShareReceiver());
            isAudioStopShowing();
            updatePlayButton(true);
        } else if (videoState == M_STATUS_PREPARED) {
            isAudioStopShowing();
            updatePlayButton(false);
        } else if (videoState == 3) {
            // In state 3 the page tries to move on; a true result, meaning no next chapter or a
            // locked one, shows the replay view, rewinds and leaves landscape instead.
            if (moveToNextChapter(false)) {
                if (videoController != null) {
                    videoController.showReplayView();
                    videoController.backTo0();
                    if (!videoController.isPortrait()) {
                        fullScreen(false);
                    }
                }
            }
        } else if (videoState == 4) {
            isAudioStopShowing();
            updatePlayButton(false);
        } else if (videoState == 5) {
            isAudioStopShowing();
            updatePlayButton(false);
        }
    }

    @Override
    public void onPlayerProgress(long progress, long duration, int bufferPercent) {
        openOrderConfirm(progress, duration);
        // A negative buffer percentage leaves the secondary progress as it was.
        if (seekBar != null && bufferPercent >= 0) {
            seekBar.setSecondaryProgress(bufferPercent);
        }
    }

    @Override
    public void playCurrentVideoOrAudio(long chapterId) {
        onClickPlay(chapterId);
    }

    @Override
    public void playNext() {
        moveToNextChapter(true);
    }

    @Override
    public void fullScreen(boolean fullScreen) {
        // Views are rearranged before the orientation request; onConfigurationChanged then
        // switches the controller UI and the status bar flag.
        setFullScreenUi(fullScreen);//视图更新
        if (fullScreen) {
            //切换到全屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //切换到窗口模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void addPlayerLog(long duration, long chapterId) {
        logPlayEvent("Play_Video",
                getChapterLogTrackById(chapterId), createLogMap("Duration", String.valueOf(duration)));
    }

    private boolean canPlayChapter(ParentingCourseChapter detail) {
        // Playable when bought, when no chapter is given, or when allowTry is null or 0; any other
        // allowTry value locks it for a user who has not bought the course.
        return (hasBought || detail == null || detail.getAllowTry() == null
                || detail.getAllowTry() == 0);
    }

    @Override
    public void onPayInterceptor() {
        // The pay dialog uses the music player's set id and appears only when the music player's
        // source is a chapter, after leaving landscape.
        if (canShowPayBar()) {
            if (videoController != null) {
                if (!videoController.isPortrait()) {
                    fullScreen(false);
                }
                //pay and show dialog
                BBSource source = BBMusicHelper.getBBBBSource();
                if (source == BBSource.Chapter) {
                    setPayAlertDialog(true, BBMusicHelper.getBBSetId());
                }
            }
        }
    }

    @Override
    public void updateRelatedUI(boolean success) {
        // After a successful payment for this course the course detail is requested again, and the
        // /parenting/course/detail/get receiver applies it.
        if (success && isCurrentPay && courseId == currentPayCourseId) {
            setProgressVisible(true);
            requestCourseDetail(courseId);
        }
        super.updateRelatedUI(success);
    }

    @Override
    public void updateListAfterPaySuccess(long actionId, boolean isGift) {
        super.updateListAfterPaySuccess(actionId, isGift);
        // Reloads the cached course detail only when the purchased item is this course.
        if (actionId == courseId) {
            hidePayAlertDialog();
        }
    }

    private void logPlayEvent(String trackName, String logTrack, HashMap<String, String> properties) {
        AliAnalytics.logParentingV3(getPageName(), trackName, logTrack, properties);
    }

    private String getChapterLogTrackById(long chapterId) {
        ParentingCourseChapter chapter = getChapterById(chapterId);
        return chapter == null ? null : chapter.getLogTrackInfo(); 
    }

    private String getChapterLogTrack(ParentingCourseChapter chapter) {
        return chapter == null ? null : chapter.getLogTrackInfo();
    }

    private String getPlayLogType(long chapterId) {
        ParentingCourseChapter chapter = getChapterById(chapterId);
        return getPlayActionName(chapter, true);
    }

    private String getPlayActionName(ParentingCourseChapter chapter, boolean manualPlay) {
        // A null chapter counts as audio.
        boolean isVideo = !TextUtils.isEmpty(chapter == null ? null : chapter.getMediaUrl());
        if (isVideo) {
            return manualPlay ? "Manual_Play_Video" : "Next_Video";
        }
        return manualPlay ? "Manual_Play_Audio" : "Next_Audio";
    }

    private HashMap<String, String> createLogMap(String key, String value) {
        HashMap<String, String> result = new HashMap<>();
        result.put(key, value);
        return result;
    }

    private void setFullScreenUi(boolean fullScreen) {
        if (fullScreen) {
            // Full screen hides the spacer, bottom bar, course name and title and, from KitKat on,
            // makes the navigation bar hide in sticky immersive mode.
            BTViewUtils.setViewGone(space_3);
            BTViewUtils.setViewGone(operateView);
            BTViewUtils.setViewGone(courseView);
            BTViewUtils.setViewGone(titleView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            // The spacer comes back only on screens that showAudioStopDialog did not mark as 480P,
            // matching its hiding there.
            if (!ScreenUtils.is480P(this)) {
                BTViewUtils.setViewVisible(space_3);
            }
            BTViewUtils.setViewVisible(operateView);
            BTViewUtils.setViewVisible(courseView);
            BTViewUtils.setViewVisible(titleView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(titleVisibility);
            }
        }
        // Both layouts are updated after the visibility changes so the player fills the freed
        // space.
        updatePlayerLayout(fullScreen);
        updateVideoLayout(fullScreen);
    }

    private void updatePlayerLayout(boolean fullScreen) {
        View playerView = playView;
        if (playerView == null) {
            return;
        }
        // The cast relies on the player view sitting in a RelativeLayout.
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) (playerView.getLayoutParams());
        if (parentParams != null) {
            if (fullScreen) {
                parentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                parentParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                // addRule with 0 removes the ABOVE and BELOW anchors so the player can fill the
                // parent; in portrait it sits again between the title and the bottom bar.
                parentParams.addRule(RelativeLayout.ABOVE, 0);
                parentParams.addRule(RelativeLayout.BELOW, 0);
            } else {
                parentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                parentParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                parentParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
                parentParams.addRule(RelativeLayout.BELOW, R.id.ll_title);
            }
            playView.setLayoutParams(parentParams);
        }
    }

    private void updateVideoLayout(boolean fullScreen) {
        View view = videoView;
        if (view == null) {
            return;
        }
        // The cast relies on the video view sitting in a LinearLayout.
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) (view.getLayoutParams());
        if (videoParams != null) {
            if (fullScreen) {
                videoParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                videoParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                int screenWidth = ScreenUtils.getScreenWidth(this);
                // 9/16 of the screen width, e.g. 1080 px wide gives (int) 607.5 = 607 px high.
                videoParams.height = (int)(screenWidth * 0.5625f);
                videoParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            videoView.setLayoutParams(videoParams);
        }
    }

    private void showAudioStopDialog() {
        // On 480P screens the course and chapter names use smaller text and the spacer is hidden.
        boolean is480 = ScreenUtils.is480P(this);
        if (is480) {
            if (courseTextView != null) {
                courseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            if (titleTextView != null) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            }
            BTViewUtils.setViewGone(space_3);
        }
    }

    private void showSkuDialog() {
        Space space1 = (Space) findViewById(R.id.sp_1);
        Space space2 = (Space) findViewById(R.id.sp_2);
        // The two spacers are visible only when the screen passes the 18:9 check and gone
        // otherwise.
        if (ScreenUtils.isScreenBig18To9(this)) {
            BTViewUtils.setViewVisible(space1);
            BTViewUtils.setViewVisible(space2);
        } else {
            BTViewUtils.setViewGone(space1);
            BTViewUtils.setViewGone(space2);
        }
    }
}
