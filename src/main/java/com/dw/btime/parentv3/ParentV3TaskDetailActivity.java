/*
 * Shows one parenting task identified by bid and taskId, which open() passes as intent extras.
 * initDataV1 requests the task, and a message receiver matches the reply by taskDetailRequestId
 * and hands it to bindTaskDetail, which lays out the title, description, optional video player,
 * optional read module, completion state and up to five completer avatars. The complete button
 * sends a done request tracked by doneRequestId; its reply goes to bindDoneResult, which opens the
 * done page and queues the button and avatar animations that onResume plays. The player reports
 * its state through the callback methods into videoState, which onPause, the network-change
 * receivers and onPlayClick read with resumeOnForeground and resumeAfter4G to decide when to pause
 * or resume. fullScreen swaps orientation and hides the surrounding content.
 */
package com.dw.btime.parentv3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBarV1;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskPro;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProDoneRes;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProRes;
import com.dw.btime.dto.parenting.parentingtaskpro.ReadModule;
import com.dw.btime.dto.parenting.parentingtaskpro.VideoModule;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.parenting.ParentingUtils;
import com.dw.btime.parentv3.interfaces.OnParentV3TaskListener;
import com.dw.btime.parentv3.interfaces.OnPlayerControllerCallback;
import com.dw.btime.parentv3.view.BtScrollView;
import com.dw.btime.parentv3.view.ParentV3PersonListView;
import com.dw.btime.parentv3.view.ParentV3TaskItemView;
import com.dw.btime.parentv3.view.ParentV3TaskPlayer;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 任务详情页
public class ParentV3TaskDetailActivity extends BTUrlBaseActivity implements OnPlayerControllerCallback {
    /**
     * Read from the intent in initIntent and sent with both the detail and done requests; 0 when
     * the extra was missing or could not be parsed in open().
     */
    private long bid;
    private long taskId;
    private TitleBarV1 titleBar;
    private ImageView topLollipop;
    private MonitorTextView titleTv;
    /**
     * Set in onAttachedToWindow; updateNotchSpace changes liuhaiSpace only when this is true.
     */
    private boolean hasNotch = false;
    private BtScrollView scrollView;
    private MonitorTextView desTv;
    private ParentV3TaskItemView readModuleView;
    /**
     * Null when the task has no video; this choice drives the title bar icon, the scroll view
     * anchor, title padding and whether scrolling toggles the title text.
     */
    private VideoModule videoModule;
    private ReadModule readModule;
    private View taskCompleteView;
    private ParentV3PersonListView personListView;
    private TextView personCompleteTv;
    private ParentV3TaskPlayer taskPlayer;
    private View progressView;
    private View emptyView;
    private Space liuhaiSpace;
    /**
     * Computed only while still zero or negative, so later attachments keep the first positive
     * value.
     */
    private int notchHeight;
    private View liuhaiView;
    /**
     * Bottom padding of contentLayout outside full screen, 58dp from initViewsV1;
     * updateContentPadding sets it to 0 in full screen.
     */
    private int contentBottomPadding;
    private View contentLayout;
    private View completeBtnView;
    private View completeBtn;
    private View completeTvView;
    private MonitorTextView completeTv;
    /**
     * Taken from the loaded task and attached to the Complete, Click_Video and Play_Video events.
     */
    private String logTrackInfo;
    /**
     * Zero means no detail request is pending; a reply whose requestId differs is ignored.
     */
    private int taskDetailRequestId = 0;
    /**
     * Nonzero while a done request is pending, so requestTaskDone skips repeated taps until the
     * reply resets it to 0.
     */
    private int doneRequestId = 0;
    /**
     * Decor system UI flags captured right after the status bar mode changes, so leaving full
     * screen can restore them exactly.
     */
    private int systemUiVisibility;
    /**
     * Lets switchFullScreenUi re-show taskCompleteView only when bindTaskDetail made it visible.
     */
    private boolean hasCompletedAvatars = false;
    /**
     * -1 until a task loads or when the server sends none; 1 selects the done label instead of the
     * complete button.
     */
    private int completeStatus = -1;
    /**
     * Set by bindDoneResult while the done page is opened on top, and consumed by onResume so the
     * animations run when this page is visible again.
     */
    private boolean pendingDoneAnim = false;
    private boolean pendingAvatarAnim = false;
    /**
     * Last state reported by onVideoStateChanged; the initial 4 matches none of the 1, 2 or 3
     * checks, so onPlayClick takes its else branch until the player reports a state.
     */
    private int videoState = 4;
    private boolean isPaused = false;
    /**
     * True after onPause paused a video in state 2, so resumePlayer resumes it on return.
     */
    private boolean resumeOnForeground = false;
    /**
     * True when a switch to mobile data paused a video in state 2 (or one waiting to resume); the
     * 4g_change_wifi receiver uses it to restart playback.
     */
    private boolean resumeAfter4G = false;
    /**
     * Ensures onKeyUp acts only on a back press whose key-down this page also received.
     */
    private boolean backPressed = false;
    /**
     * Static flag set true in onResume and false in releaseCache, readable by other classes.
     */
    public static boolean isAlive = false;

    /**
     * Parses both ids separately; an empty or non-numeric string leaves that id at 0 and the page
     * still opens, e.g. open(ctx, "12", "abc") starts it with bid 12 and taskId 0.
     */
    public static void open(Context context, String bid, String taskid) {
        long bidL = 0;
        long taskIdL = 0;
        try {
            if (!TextUtils.isEmpty(bid)) {
                bidL = Long.valueOf(bid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(taskid)) {
                taskIdL = Long.valueOf(taskid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, ParentV3TaskDetailActivity.class);
        intent.putExtra("task_detail_bid", bidL);
        intent.putExtra("task_detail_taskid", taskIdL);
        context.startActivity(intent);
    }

    @Override
    public void initWindow() {
        // Keeps the screen on for as long as this window is shown, for example while a video
        // plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarFullScreen(true);
    }

    private void setStatusBarFullScreen(boolean full) {
        BTStatusBarUtil.setStatusBarFullScreenV1(this, full);
        // Read after the status bar change so the stored flags reflect the new mode.
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measures the notch once the window is attached, then applies the height to liuhaiSpace
        // in the non-full-screen layout.
        hasNotch = BTScreenUtils.hasNotchInScreen(this);
        try {
            if (notchHeight <= 0) {
                notchHeight = BTScreenUtils.getNotchHeight(this);
            }
            int height = BTScreenUtils.getStatusBarHeight(this);
            // A notch shorter than the status bar is raised to the status bar height, e.g. notch
            // 80 and status bar 96 gives 96; any exception leaves the previous value.
            if (notchHeight > 0 && notchHeight < height) {
                notchHeight = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateNotchSpace(false);
    }

    @Override
    public void initIntent(Intent intent) {
        bid = intent.getLongExtra("task_detail_bid", 0);
        taskId = intent.getLongExtra("task_detail_taskid", 0);
    }

    @Override
    public void initViewsV1() {
        // Converted once here and reused each time full screen is left.
        contentBottomPadding = ScreenUtils.dp2px(this, 58);
        topLollipop = (ImageView) findViewById(R.id.top_lollipop);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View leftItem) {
                closePage();
            }
        });
        BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        BTStatusBarUtil.layoutLollipopImgRelative(topLollipop);

        contentLayout = findViewById(R.id.content_layout);
        completeBtnView = findViewById(R.id.complete_btn_view);
        completeBtn = findViewById(R.id.complete_btn);
        // The Complete event is logged on every tap, even when requestTaskDone skips the request
        // because one is already pending.
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTaskDone();
                logEvent("Complete", logTrackInfo, null);
            }
        });
        completeTv = (MonitorTextView) findViewById(R.id.complete_tv);

        liuhaiView = findViewById(R.id.fit_liuhai_view);
        liuhaiSpace = (Space) findViewById(R.id.liuhai_sp);

        completeTvView = findViewById(R.id.complete_tv_view);
        taskPlayer = (ParentV3TaskPlayer) findViewById(R.id.task_video_player);
        taskPlayer.setCallback(this);
        // First argument true matches what onConfigurationChanged passes for portrait, so the
        // player starts in its portrait UI.
        taskPlayer.switchPlayerUI(true, true);
        titleTv = (MonitorTextView) findViewById(R.id.task_title_tv);
        desTv = (MonitorTextView) findViewById(R.id.task_detail_des_tv);
        readModuleView = (ParentV3TaskItemView) findViewById(R.id.read_module);
        readModuleView.setJumpListener(new OnParentV3TaskListener() {
            @Override
            public void onJumpQbb6Click(String url, String logTrackInfo) {
                onQbb6Click(url);
                logEvent("Click", logTrackInfo, null);
            }
        });
        taskCompleteView = findViewById(R.id.task_complete_view);
        personCompleteTv = (TextView) taskCompleteView.findViewById(R.id.person_complete_tv);
        personListView = (ParentV3PersonListView) taskCompleteView.findViewById(R.id.person_list_view);

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        // Sizes the player to 16:9 at screen width before any data arrives.
        updatePlayerLayout(false);
        scrollView = (BtScrollView) findViewById(R.id.scrollview);
        // Negative overscroll is clamped to 0, and scrolling only toggles the title text when the
        // task has no video.
        scrollView.setScrollListener(new BtScrollView.OnScrollListener() {
            @Override
            public void onScrollY(int y) {
                if (y < 0) {
                    y = 0;
                }
                if (videoModule == null) {
                    updateTitleVisibility(y);
                }
            }
        });
        // Starts with the title text hidden, matching scroll offset 0.
        updateTitleVisibility(0);
    }

    private void updateTitleVisibility(int y) {
        if (titleBar != null) {
            // The title text appears once the scroll offset passes 200 and hides again at 200 or
            // less.
            titleBar.setTitleTextViewVisible(y > 200);
        }
    }

    /**
     * Used for video tasks: makes the top background image and title bar fully transparent and
     * hides the title text.
     */
    private void resetTopBarAlpha() {
        if (topLollipop != null) {
            topLollipop.setAlpha(0.0f);
        }
        if (titleBar != null) {
            titleBar.updateAlpha(0);
            titleBar.setTitleTextViewVisible(false);
        }
    }

    private void showEmptyView(boolean show, boolean err) {
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, err);
    }

    private void showLoading(boolean show) {
        BTViewUtils.displayLoading(progressView, show);
    }

    @Override
    public void initDataV1() {
        // Shows the spinner until the detail receiver matches this request id and hides it.
        showLoading(true);
        taskDetailRequestId = BTEngine.singleton().getParentAstMgr().requestTaskProDetail(bid, taskId);
    }

    /**
     * If onPause paused a playing video, resumes it and clears both resume flags; otherwise, below
     * Lollipop, restores the state saved by onSaveStateWhenPause.
     */
    private void resumePlayer() {
        if (taskPlayer == null) {
            return;
        }
        if (resumeOnForeground) {
            taskPlayer.resume();
            resumeAfter4G = false;
            resumeOnForeground = false;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                taskPlayer.onRestoreWhenResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isAlive = true;
        isPaused = false;
        resumePlayer();

        // The avatar animation runs only when a new avatar was queued and the list view allows it;
        // the flag stays set otherwise, so a later resume can retry.
        if (personListView != null && personListView.allowDoAnimation() && pendingAvatarAnim) {
            personListView.doAnimation();
            pendingAvatarAnim = false;
        }
        // Plays the button-to-label transition queued by bindDoneResult.
        if (pendingDoneAnim && completeTvView != null && completeBtnView != null) {
            pendingDoneAnim = false;
            playCompleteAnimation();
        }
    }

    /**
     * Chains two animations with one listener told apart by identity: a1 animates the button out,
     * then the button is hidden, the label view shown and the label faded in over 600 ms by a2,
     * whose end hides the whole button container.
     */
    private void playCompleteAnimation() {
        final Animation a1 = AnimationUtils.loadAnimation(this, R.anim.alpha_scale_out);
        final AlphaAnimation a2 = BTViewUtils.alphaIn(600);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == a1) {
                    BTViewUtils.setViewGone(completeBtn);
                    BTViewUtils.setViewVisible(completeTvView);
                    completeTv.startAnimation(a2);
                } else {
                    BTViewUtils.setViewGone(completeBtnView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        a2.setAnimationListener(listener);
        a1.setAnimationListener(listener);
        completeBtn.startAnimation(a1);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (taskPlayer != null) {
            // A video in state 2 is paused and marked for resume; in state 1 below Lollipop the
            // player saves its state instead.
            if (videoState == 2) {
                taskPlayer.pause();
                resumeOnForeground = true;
            } else if (videoState == 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    taskPlayer.onSaveStateWhenPause();
                }
            }
        }
    }

    @Override
    public void releaseCache() {
        // Clears the static flag and releases the player when the page drops its resources.
        isAlive = false;
        if (taskPlayer != null) {
            taskPlayer.release();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // On a switch to mobile data without the shared 4G permission, a video in state 1 or 2 is
        // paused and shows the 4G prompt UI.
        registerMessageReceiver("wifi_change_4g", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BTNetWorkUtils.isMobileNetwork(ParentV3TaskDetailActivity.this)
                        && !Utils.isAllowPlayVideoIn4G) {
                    if (videoState == 2 || videoState == 1) {
                        if (taskPlayer != null) {
                            taskPlayer.pause();
                            taskPlayer.load4GUI(true);
                            // Remembers that playback should restart once Wi-Fi returns, and
                            // clears resumeOnForeground so resumePlayer will not restart it on
                            // mobile data.
                            if (videoState == 2 || resumeOnForeground) {
                                resumeAfter4G = true;
                            }
                            resumeOnForeground = false;
                        }
                    }
                }
            }
        });
        // When a network becomes available and playback was paused by the 4G switch while in state
        // 1, it plays at once, or defers to resumePlayer if the page is paused, and removes the 4G
        // prompt UI.
        registerMessageReceiver("4g_change_wifi", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BTNetWorkUtils.networkIsAvailable(ParentV3TaskDetailActivity.this, 1)) {
                    if (videoState == 1 && resumeAfter4G) {
                        resumeAfter4G = false;
                        if (taskPlayer != null) {
                            if (isPaused) {
                                resumeOnForeground = true;
                            } else {
                                taskPlayer.play();
                            }
                            taskPlayer.reset4GUI();
                        }
                    }
                }
            }
        });
        // Only the reply to the current detail request is handled: success with a body binds it,
        // success without a body shows the plain empty view, failure shows the error empty view;
        // the id is then reset so stray replies are ignored.
        registerMessageReceiver("/parenting/task/pro/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (taskDetailRequestId != 0 && reqId == taskDetailRequestId) {
                    showLoading(false);
                    if (BaseActivity.isMessageOK(msg)) {
                        ParentingTaskProRes res = (ParentingTaskProRes) msg.obj;
                        if (res != null) {
                            bindTaskDetail(res.getTask());
                        } else {
                            showEmptyView(true, false);
                        }
                    } else {
                        showEmptyView(true, true);
                    }
                    taskDetailRequestId = 0;
                }
            }
        });
        // Handles only the current done request: success binds the result, failure shows the
        // server's error text or else the code in arg1, but only while the page is in the
        // foreground; resetting the id lets the user try again.
        registerMessageReceiver("/parenting/task/pro/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (doneRequestId != 0 && reqId == doneRequestId) {
                    hideBTWaittingDialog();
                    if (BaseActivity.isMessageOK(msg)) {
                        ParentingTaskProDoneRes res = (ParentingTaskProDoneRes) msg.obj;
                        bindDoneResult(res);
                    } else {
                        if (!isPaused) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(ParentV3TaskDetailActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(ParentV3TaskDetailActivity.this, msg.arg1);
                            }
                        }
                    }
                    doneRequestId = 0;
                }
            }
        });
    }

    /**
     * A null result changes nothing. Otherwise the task is marked done, the label text is chosen
     * as in bindTaskDetail, the done page opens, and after 400 ms the new avatar is loaded and its
     * animation queued for onResume.
     */
    private void bindDoneResult(final ParentingTaskProDoneRes res) {
        if (res != null) {
            completeStatus = 1;
            pendingDoneAnim = true;
            String str = ParentingUtils.getRelativeName(this, res.getRelative());
            if (!TextUtils.isEmpty(str)) {
                // English always uses the generic done text; other languages insert the relative's
                // name, and an empty name falls back to the generic text.
                if (Config.isEnglish()) {
                    str = getResources().getString(R.string.str_parentv3_task_button_done);
                } else {
                    str = getResources().getString(R.string.str_parentv3_complete_status, str);
                }
            } else {
                str = getResources().getString(R.string.str_parentv3_task_button_done);
            }
            completeTv.setText(str);
            ParentV3TaskDoneActivity.open(ParentV3TaskDetailActivity.this,
                    res.getBabyDoneCountStr(),
                    res.getDoneContent(),
                    res.getIndicatorBtnTitle(),
                    res.getFirstTimeContent(),
                    res.getIndicatorBtnSkip() == null ? 1 : res.getIndicatorBtnSkip(),
                    bid
                    , 65281);
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (personListView != null) {
                        personListView.loadLastAvatar(res.getAvatar());
                        pendingAvatarAnim = true;
                    }
                }
            }, 400);
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Ignores taps while a done request is pending; the waiting dialog stays up until the done
     * receiver hides it.
     */
    private void requestTaskDone() {
        if (doneRequestId == 0) {
            showBTWaittingDialog();
            doneRequestId = BTEngine.singleton().getParentAstMgr().requestTaskProDone(bid, taskId);
        }
    }

    /**
     * Fills the page from a loaded task, or shows the plain empty view when the task is null.
     */
    private void bindTaskDetail(ParentingTaskPro task) {
        if (task == null) {
            showEmptyView(true, false);
            return;
        }
        logTrackInfo = task.getLogTrackInfo();
        showEmptyView(false, false);
        String title = task.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleTv.setBTText(title);
            titleBar.setTitleText(title);
        } else {
            titleTv.setText("");
        }
        if (!TextUtils.isEmpty(task.getDes())) {
            desTv.setBTText(task.getDes());
        } else {
            desTv.setBTText("");
        }
        videoModule = task.getVideoModule();
        readModule = task.getReadModule();
        // A video task leaves full-screen status bar mode on Marshmallow and above, swaps to the
        // player back icon, shows the notch view, loads the video and makes the top bar
        // transparent.
        if (videoModule != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarFullScreen(false);
            }
            titleBar.updateLeftImage(R.drawable.ic_parentv3_player_back);
            BTViewUtils.setViewVisible(liuhaiView);
            taskPlayer.loadTaskVideo(videoModule, title);
            resetTopBarAlpha();
        } else {
            titleBar.updateLeftImage(R.drawable.ic_titlebarv1_back_b);
            BTViewUtils.setViewGone(liuhaiView);
        }
        // Must run after videoModule is set, since it picks the scroll view anchor from it.
        updateScrollLayout();
        int top = ScreenUtils.dp2px(this, 20);
        int titleTop = ScreenUtils.dp2px(this, 8);
        // Video tasks get 20dp above the title, others 8dp.
        if (videoModule != null) {
            titleTv.setPadding(0, top, 0, 0);
        } else {
            titleTv.setPadding(0, titleTop, 0, 0);
        }

        if (readModule != null) {
            BTViewUtils.setViewVisible(readModuleView);
            readModuleView.setInfo(readModule);
            logEvent("View", readModule.getLogTrackInfo(), null);
        } else {
            BTViewUtils.setViewGone(readModuleView);
        }
        // A missing status becomes -1 and is treated like any status other than 1: the complete
        // button is shown.
        completeStatus = task.getCompleteStatus() == null ? -1 : task.getCompleteStatus();
        if (completeStatus == 1) {
            BTViewUtils.setViewGone(completeBtnView);
            BTViewUtils.setViewVisible(completeTvView);
            String str = ParentingUtils.getRelativeName(this, task.getParticipator());
            if (!TextUtils.isEmpty(str)) {
                if (Config.isEnglish()) {
                    str = getResources().getString(R.string.str_parentv3_task_button_done);
                } else {
                    str = getResources().getString(R.string.str_parentv3_complete_status, str);
                }
            } else {
                str = getResources().getString(R.string.str_parentv3_task_button_done);
            }
            completeTv.setText(str);
        } else {
            BTViewUtils.setViewVisible(completeBtnView);
            BTViewUtils.setViewGone(completeTvView);
        }
        // Uses at most the first five avatar strings; empty ones are skipped but still advance
        // ind, e.g. ["a", "", "c"] yields items with ind 0 and 2 and keys from createKey(0) and
        // createKey(2).
        List<String> list = task.getCompletedUserAvatars();
        if (list == null || list.isEmpty()) {
            BTViewUtils.setViewGone(taskCompleteView);
            hasCompletedAvatars = false;
        } else {
            hasCompletedAvatars = true;
            BTViewUtils.setViewVisible(taskCompleteView);
            if (!TextUtils.isEmpty(task.getUserDone())) {
                personCompleteTv.setText(task.getUserDone());
            } else {
                personCompleteTv.setText("");
            }
            List<FileItem> fitems = new ArrayList<>();
            int size = Math.min(list.size(), 5);
            int ind = 0;
            for (int i = 0; i < size; i++) {
                String avatar = list.get(i);
                if (TextUtils.isEmpty(avatar)) {
                    ind++;
                    continue;
                }
                FileItem fileItem = new FileItem(0, ind, 1, BaseItem.createKey(i));
                // Strings containing "http" are treated as image URLs; anything else is passed as
                // gsonData.
                if (avatar.contains("http")) {
                    fileItem.url = avatar;
                } else {
                    fileItem.gsonData = avatar;
                }
                fitems.add(fileItem);
                ind++;
            }
            personListView.setInfo(fitems);
        }
    }

    /**
     * Anchors the scroll view below the title bar when there is no video and below the notch view
     * otherwise; addRule replaces any earlier BELOW anchor.
     */
    private void updateScrollLayout() {
        if (scrollView != null) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            if (lp != null) {
                lp.addRule(RelativeLayout.BELOW,
                        videoModule == null ? titleBar.getId() : liuhaiView.getId());
                scrollView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Shared by play and replay. In state 2 it pauses; in state 1 it plays unless on mobile data
     * without the 4G permission, in which case it asks first.
     */
    private void onPlayClick() {
        if (videoState == 2 ||
                videoState == 1) {
            // 播放逻辑
            if (taskPlayer != null) {
                if (videoState == 2) {
                    taskPlayer.pause();
                } else {
                    if (BTNetWorkUtils.isMobileNetwork(ParentV3TaskDetailActivity.this)
                            && !Utils.isAllowPlayVideoIn4G) {
                        showMobileDataDialogForPlay();
                        return;
                    }
                    taskPlayer.play();
                    resumeAfter4G = false;
                    logEvent("Click_Video", logTrackInfo, null);
                }
            }
        } else {
            // In any other state, including the initial 4 and 3, a video starts through playVideo;
            // the data prompt is shown only in portrait, so landscape starts directly.
            if (videoModule != null) {
                if (BTNetWorkUtils.isMobileNetwork(this)
                        && !Utils.isAllowPlayVideoIn4G &&
                        taskPlayer != null && taskPlayer.isPortrait()) {
                    // 竖屏时显示流量弹层，横屏不显示
                    showMobileDataDialogForVideo();
                    return;
                }
                if (taskPlayer != null) {
                    taskPlayer.playVideo();
                }
                logEvent("Click_Video", logTrackInfo, null);
            }
        }
    }

    /**
     * Uses the player's remaining size for the prompt when it is positive, otherwise the generic
     * tip.
     */
    private void showMobileDataDialogForPlay() {
        long size = 0;
        if (taskPlayer != null) {
            size = taskPlayer.getPlayerNeedSize();
        }
        String msg;
        if (size > 0) {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(size));
        } else {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_flow_prompt), msg, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_treasury_flow_pid), getResources()
                        .getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Accepting sets the shared static permission, so later checks here and
                        // elsewhere skip the prompt, then clears the player overlays and resumes
                        // playback.
                        Utils.isAllowPlayVideoIn4G = true;
                        if (taskPlayer != null) {
                            taskPlayer.hidePlayVideoBtn();
                            taskPlayer.hideReplayView();
                            taskPlayer.hideErrorMode();
                            taskPlayer.play();
                        }
                        resumeAfter4G = false;
                        logEvent("Click_Video", logTrackInfo, null);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Converts the video size to whole megabytes by dividing by 1024 twice, e.g. 5,000,000 gives
     * 4; anything under 1048576, or a missing size, shows the generic tip.
     */
    private void showMobileDataDialogForVideo() {
        if (videoModule == null) {
            return;
        }
        long size = videoModule.getSize() == null ? 0 : videoModule.getSize();
        long mb = size / 1024 / 1024;
        String msg;
        if (mb > 0) {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip2, String.valueOf(mb));
        } else {
            msg = getResources().getString(R.string.str_play_video_in_not_wifi_tip1);
        }
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_flow_prompt), msg, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_treasury_flow_pid), getResources()
                        .getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (taskPlayer != null) {
                            taskPlayer.hidePlayVideoBtn();
                            taskPlayer.hideReplayView();
                            taskPlayer.hideErrorMode();
                            // Starts the video from the beginning through playVideo, unlike the
                            // other prompt, which resumes with play.
                            taskPlayer.playVideo();
                        }
                        Utils.isAllowPlayVideoIn4G = true;
                        logEvent("Click_Video", logTrackInfo, null);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    public void play() {
        onPlayClick();
    }

    @Override
    public void playNext() {

    }

    /**
     * Hides or restores the surrounding UI first, then requests the orientation; the resulting
     * configuration change switches the player UI and the window full-screen flag.
     */
    @Override
    public void fullScreen(boolean isFullScreen) {
        switchFullScreenUi(isFullScreen);
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void replay() {
        onPlayClick();
    }

    @Override
    public void onVideoStateChanged(int state) {
        // Stores every reported state for the pause and resume logic; only state 3 triggers a UI
        // change here, showing the replay view.
        videoState = state;
        if (videoState == 2 ||
                videoState == 1) {
        } else if (videoState == 3) {
            if (taskPlayer != null) {
                taskPlayer.showReplayView();
            }
        }
    }

    @Override
    public void onPlayerProgress(long position, long size, int sourceType) {
        // nothing
    }

    @Override
    public void addPlayerLog(long duration, long size) {
        // Sends the played duration as the Duration property of a Play_Video event.
        HashMap<String, String> props = new HashMap<>();
        props.put("Duration", String.valueOf(duration));
        logEvent("Play_Video", logTrackInfo, props);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the player UI and hides the status bar with the full-screen flag;
        // portrait does the reverse.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            taskPlayer.switchPlayerUI(false, false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            taskPlayer.switchPlayerUI(true, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back on key-down so the default handling cannot finish the page before onKeyUp
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            // While the player is not portrait, back leaves full screen instead of closing the
            // page.
            if (taskPlayer != null && !taskPlayer.isPortrait()) {
                // 全屏模式下退出
                fullScreen(false);
                return true;
            }
            closePage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Full screen fills the parent; otherwise the player is screen width at 16:9, e.g. width 1080
     * gives height 607 after truncating 607.5.
     */
    private void updatePlayerLayout(boolean isFullScreen) {
        if (taskPlayer == null) {
            return;
        }
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) taskPlayer.getLayoutParams();
        if (lp != null) {
            if (isFullScreen) {
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                lp.height = ViewGroup.LayoutParams.FILL_PARENT;
            } else {
                int w = ScreenUtils.getScreenWidth(this);
                lp.height = (int) (w * 9f / 16);
                lp.width = w;
            }
            taskPlayer.setLayoutParams(lp);
        }
    }

    /**
     * Only on notched screens: the spacer takes notchHeight in normal mode and 0 in full screen.
     */
    private void updateNotchSpace(boolean isFullScreen) {
        if (hasNotch && liuhaiSpace != null) {
            int s = notchHeight;
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) liuhaiSpace.getLayoutParams();
            if (lp != null) {
                lp.height = isFullScreen ? 0 : s;
            }
            liuhaiSpace.setLayoutParams(lp);
        }
    }

    /**
     * Full screen hides whichever of the button or label is current, the content, the read module,
     * the title bar and, from KitKat, the navigation bar with sticky immersive mode; leaving
     * restores the views and the saved system UI flags.
     */
    private void switchFullScreenUi(boolean isFullScreen) {
        if (isFullScreen) {
            if (completeStatus == 1) {
                BTViewUtils.setViewGone(completeTvView);
            } else {
                BTViewUtils.setViewGone(completeBtnView);
            }
            BTViewUtils.setViewGone(scrollView);
            BTViewUtils.setViewGone(titleTv);
            BTViewUtils.setViewGone(desTv);
            if (hasCompletedAvatars) {
                BTViewUtils.setViewGone(taskCompleteView);
            }
            if (readModule != null) {
                BTViewUtils.setViewGone(readModuleView);
            }
            BTViewUtils.setViewGone(titleBar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } else {
            if (completeStatus == 1) {
                BTViewUtils.setViewVisible(completeTvView);
            } else {
                BTViewUtils.setViewVisible(completeBtnView);
            }
            BTViewUtils.setViewVisible(scrollView);
            BTViewUtils.setViewVisible(titleTv);
            BTViewUtils.setViewVisible(desTv);
            if (hasCompletedAvatars) {
                BTViewUtils.setViewVisible(taskCompleteView);
            }
            if (readModule != null) {
                BTViewUtils.setViewVisible(readModuleView);
            }
            BTViewUtils.setViewVisible(titleBar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        }
        // Player size, content padding and notch spacer follow the mode in both directions.
        updatePlayerLayout(isFullScreen);
        updateContentPadding(isFullScreen);
        updateNotchSpace(isFullScreen);
    }

    private void updateContentPadding(boolean isFullScreen) {
        if (contentLayout != null) {
            // The bottom padding exists only outside full screen.
            contentLayout.setPadding(0, 0, 0, isFullScreen ? 0 : contentBottomPadding);
        }
    }

    /**
     * Every event is sent under this page's name with the given action, track info and optional
     * properties.
     */
    private void logEvent(String action, String logTrackInfo, HashMap<String, String> props) {
        AliAnalytics.logParentingV3(getPageName(), action, logTrackInfo, props);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.parentv3_task_detail;
    }

    @Override
    public String getPageName() {
        // Name attached to every analytics event sent through logEvent.
        return "Parent_Task_Pro_Detail";
    }
}
