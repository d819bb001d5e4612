/*
 * Drives the parenting home feed: it inflates a title bar, pull-to-refresh container and recycler
 * list, loads cards through the engine's parenting manager, and rebuilds or extends the list when
 * the home-page reply arrives on the message looper. homePageRequestId is the shared in-flight
 * marker: refresh, load-more, retry and resume checks all skip while it is non-zero, and the
 * home-page handler clears it. Other looper messages (task done, idea likes, comments, replies,
 * answer deletes) patch single items in place and notify the adapter by position. Album cards feed
 * the shared music player, and the parenting status in each reply decides whether an empty state
 * or the add-baby dialog appears.
 */
package com.dw.btime.parenting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AdPreViewActivity;
import com.dw.btime.AddBabyMult;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.bpgnt.ParentMainBaseFragment;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.association.api.UserAssociationRoomRes;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingHomePageRes;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProDoneRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.goodidea.IdeaAnswerItem;
import com.dw.btime.goodidea.IdeaQuestionItem;
import com.dw.btime.im.ChatActivity;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parenting.view.ParentTipCardItem;
import com.dw.btime.parenting.view.ParentingAddBabyDialog;
import com.dw.btime.parenting.view.ParentingAlbumCardItem;
import com.dw.btime.parenting.view.ParentingNoteCardItem;
import com.dw.btime.parenting.view.ParentingTaskProSubItem;
import com.dw.btime.parenting.view.ParentingTimeItem;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorEditText;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives load-more and scroll callbacks from the RecyclerListView; most list state (mItems,
 * adapter, layout manager, update bar) is inherited from ParentMainBaseFragment and filled here.
 */
public class ParentFragment extends ParentMainBaseFragment implements OnLoadMoreListener, OnScrolledListener {
    private ImageView searchIcon, operIcon;
    /**
     * Set in onPause and cleared in onResume only when this page is the current normal tab; read
     * by the delayed stop runnable and by the association-join error display.
     */
    private boolean paused = false;
    /**
     * Non-zero while a home-page request is in flight; every path that starts one first checks it
     * is zero, and the home-page message handler resets it to zero on success or failure.
     */
    private int homePageRequestId = 0;
    /**
     * Forces the next refreshHomePageIfNeeded to request the page even when the five-minute window
     * has not passed; set by the baby-select message and refreshHomePage, cleared once a request
     * is issued.
     */
    private boolean needRefreshHome = false;
    /**
     * Raised by the head-tip looper message and consumed on the next resume check, which redraws
     * the tip and time cards and lowers it again.
     */
    private boolean headTipChanged = false;

    private TitleBar titleBar;
    private ImageView titleBgView;
    private View emptyNoBabyView;
    private TextView emptyPromptView;
    private TextView addBabyView;
    private ParentingAddBabyDialog addBabyDialog;
    /**
     * Id of the pending association-join request; zero means none, so repeated taps in
     * onClickToJoin are ignored until the reply handler clears it.
     */
    private int associationRequestId = 0;
    private int ideaRequestId = 0;
    /**
     * Elapsed-realtime stamp of the last resumeRecyclerView call, used by onResume to ignore a
     * second resume within 100 ms.
     */
    private long lastPlayClickTime = 0;
    /**
     * Recorded when a note card opens the activity's overlay, together with noteLogTrackInfo; both
     * are only read back through the public getters.
     */
    private long noteOverlayShowTime;
    private String noteLogTrackInfo;
    /**
     * Scroll distance in pixels over which the title bar fades in; the first half of it keeps
     * alpha at 0 and the second half ramps to 255.
     */
    private int alphaDistance;

    /**
     * Any caller can post this message; this fragment's receiver only sets headTipChanged, so the
     * tip cards are redrawn later, during the next resume refresh check, not at once.
     */
    public static void sendHeadTipStatusChangedMsg() {
        BTEngine.singleton().getMessageLooper().sendMessage("parenting_head_tip_changed", Message.obtain());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 76 dp converted to device pixels; on a 3x screen this is 228 px, so fading starts after
        // 114 px of scroll.
        alphaDistance = ScreenUtils.dp2px(getContext(), 76.0f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; the setup block, including the overlay
        // receiver registration, runs only for the first inflate, which keeps that receiver
        // registered at most once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.parenting_fragment, container, false);

            mProgress = findViewById(R.id.parenting_progress);
            mEmpty = findViewById(R.id.parenting_empty);

            emptyNoBabyView = findViewById(R.id.empty_no_baby);
            // The no-baby empty view consumes touches so taps do not fall through to the list
            // underneath it.
            BTViewUtils.setOnTouchListenerReturnTrue(emptyNoBabyView);
            emptyPromptView = (TextView) emptyNoBabyView.findViewById(R.id.tv_parenting_empty_prompt);
            addBabyView = (TextView) emptyNoBabyView.findViewById(R.id.tv_parenting_add_baby);
            addBabyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addLog("Create_Baby", null, buildLogParams("Empty_Nobaby", null));
                    openAddBabyActivity(false);
                }
            });
            emptyPromptView.setText(R.string.str_babylist_empty_tip);

            titleBar = (TitleBar) findViewById(R.id.title_bar);
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.setTitle(R.string.str_parenting_title);
            titleBar.setBtLineVisible(false);
            titleBgView = (ImageView) findViewById(R.id.title_bg);
            searchIcon = (ImageView) titleBar.setRightTool(9);
            searchIcon.setPadding(ScreenUtils.dp2px(getContext(), 40.0f), 0,
                    ScreenUtils.dp2px(getContext(), 1.0f), 0);
            // The search icon itself has no click listener here; taps reach onClickSearch through
            // the title bar's more-listener.
            titleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View view) {
                    onClickSearch();
                }
            });
            searchIcon.setImageResource(R.drawable.ic_search);

            mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
            mUpdateBar.setRefreshListener(this);
            mUpdateBar.setRefreshViewVisible(false);
            mUpdateBar.setNotResetWhenRefresh(true);
            mUpdateBar.setNotPullWhenRefresh(true);
            // Only onReset is used, to hide the progress bar that onDoRefresh shows when a pull
            // refresh starts.
            mUpdateBar.setPullListener(new RefreshableView.PullListener() {
                @Override
                public void onReset(RefreshableView view) {
                    setProgressBarVisible(false);
                }

                @Override
                public void onPull(RefreshableView view, int vticalOffset, float pullFraction) {
                }
            });
            operIcon = (ImageView) findViewById(R.id.oper_iv);
            updateAdBannerVisibility();
            operIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The operator check is repeated at tap time, since the icon's visibility is
                    // only refreshed in onCreateView and onResume.
                    if (Utils.isOperator()) {
                        showPreviewDialog();
                    }
                }
            });

            mRecyclerListView = (RecyclerListView) findViewById(R.id.recycler_view);
            // With no item animator, the many notifyItemChanged calls below rebind rows directly
            // instead of cross-fading them.
            mRecyclerListView.setItemAnimator(null);
            mRecyclerListView.setScrolledListener(this);
            mRecyclerListView.setLoadMoreListener(this);
            mRecyclerListView.setItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    if (mParentingAdapter == null) {
                        return;
                    }
                    // Guards against stale click positions after the list shrank between layout
                    // and the click being delivered.
                    if (position < 0 || position >= mParentingAdapter.getItemCount()) {
                        return;
                    }
                    BaseItem item = (BaseItem) mParentingAdapter.getItem(position);
                    onListItemClick(item);
                }
            });
            mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerListView.setLayoutManager(mLinearLayoutManager);
            // Paired with the unregister in onDestroy; the receiver closes the add-baby dialog via
            // cancelCommonOverlay.
            IntentFilter filter = new IntentFilter("action_close_overlay");
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeOverlayReceiver, filter);
        } else {
            // A reused root view may still be attached to the previous container, so it is
            // detached before being returned again.
            removeRootViewParent();
        }
        return rootView;
    }

    /**
     * The operator-only preview icon is shown or removed (GONE, not just hidden) depending on
     * Utils.isOperator at the time of the call.
     */
    private void updateAdBannerVisibility() {
        if (operIcon == null) {
            return;
        }
        if (Utils.isOperator()) {
            operIcon.setVisibility(View.VISIBLE);
        } else {
            operIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for an id and a parent flag, then opens AdPreViewActivity with them; an empty input
     * closes the dialog without opening anything.
     */
    private void showPreviewDialog() {
        if (getTabActivity() == null) {
            return;
        }
        View contentView = LayoutInflater.from(getTabActivity()).inflate(R.layout.ad_preview_dlg, null);
        final MonitorEditText editText = (MonitorEditText) contentView.findViewById(R.id.et_input);
        final CheckBox parentCheckBox = (CheckBox) contentView.findViewById(R.id.cb_parent);
        BTDialog.showCommonDialog(getTabActivity(), R.string.str_ad_preview, 0, contentView,
                true, R.string.str_ok, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        try {
                            String ss = editText.getText().toString();
                            if (TextUtils.isEmpty(ss)) {
                                return;
                            }
                            // Text that is not a valid long is only logged, so id stays 0 and the
                            // preview still opens with id 0; for example input "12a" opens the
                            // preview for id 0.
                            long id = 0;
                            try {
                                id = Long.valueOf(ss);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getTabActivity(), AdPreViewActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("type", parentCheckBox.isChecked());
                            startActivity(intent);
                            KeyBoardUtils.hideSoftKeyBoard(editText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Shows cached cards immediately if the manager has any, then asks for a fresh page; the title
     * bar and status-bar padding apply only when the parent pager has fewer than two tabs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any adapter from an earlier view is dropped, so the cached cards below go through
        // updateList as a first fill.
        mParentingAdapter = null;
        if (BTEngine.singleton().getParentAstMgr().getTabCount() < 2) {//表示只有一个tab，才做沉浸式
            adjustForStatusBar();
        }
        List<ParentingCard> cardList = null;
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        List<ParentingCard> cards = parentAstMgr.getCardList();
        // Cached data from the manager lets the list render before the network reply; with no
        // cached cards the fragment starts in the loading state instead.
        if (cards != null && !cards.isEmpty()) {
            setState(0, false, true, true);
            ParentingHomePageRes res = parentAstMgr.getParentingHomeRes();
            if (res != null) {
                babyList = res.getBabyDataList();
                relativeList = res.getRelatives();
            }
            cardList = cards;
            Relative relative = null;
            if (relativeList != null && relativeList.size() > 0) {
                relative = relativeList.get(0);
            }
            updateList(cardList, relative);
        } else {
            setState(1, false, true, true);
        }
        // Only one home request at a time; the reply arrives through the
        // "/parenting/home/page/get" receiver, which also clears this id.
        if (homePageRequestId == 0) {
            homePageRequestId = parentAstMgr.requestParentingHomePage(true);
            if (isParentPageNormalTab()) {
                Config config = BTEngine.singleton().getConfig();
                // When this is the normal tab, the baby flag's local time is copied from its cloud
                // time so refreshHomePageIfNeeded does not request the page a second time for the
                // same update.
                if (Utils.isParentingBabyFlagUpdated()) {
                    config.setParentingBabyFlagLocalTime(config.getParentingBabyFlagCloudTime());
                }
            }
        }

        // With two or more tabs the surrounding pager owns the header, so this page's title bar,
        // background and search icon are removed.
        if (BTEngine.singleton().getParentAstMgr().getTabCount() >= 2) {
            BTViewUtils.setViewGone(titleBar);
            BTViewUtils.setViewGone(titleBgView);
            BTViewUtils.setViewGone(searchIcon);
        } else {
            BTViewUtils.setViewVisible(titleBar);
            BTViewUtils.setViewVisible(titleBgView);
            BTViewUtils.setViewVisible(searchIcon);
        }
    }

    /**
     * The adapter's discussion handler is stopped 500 ms after pausing rather than at once; a
     * resume within that window removes the pending runnable, and the runnable itself re-checks
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        MyApplication.mHandler.postDelayed(stopDiscussRunnable, 500);
    }

    private boolean isParentPageCurrentTab() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof ParentPageFragment) {
            return ((ParentPageFragment) fragment).isCurrentTab();
        }
        return false;
    }

    private boolean isParentPageNormalTab() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof ParentPageFragment) {
            return ((ParentPageFragment) fragment).isNormalTab();
        }
        return false;
    }

    private ParentPageFragment getParentPageFragment() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof ParentPageFragment) {
            return ((ParentPageFragment) fragment);
        }
        return null;
    }

    /**
     * Builds the clickable empty view; tapping it retries the home request only when the network
     * is up and no request is already running.
     */
    @Override
    public void setEmptyVisible(boolean on, boolean error, String errorInfo) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), on, error, errorInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    return;
                }
                if (homePageRequestId == 0) {
                    ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                    homePageRequestId = parentAstMgr.requestParentingHomePage(true);
                    setState(1, true, false, false);
                }
            }
        });
    }

    /**
     * All resume work, including clearing paused, happens only when this page is both the current
     * and the normal tab of its parent; otherwise paused stays as onPause left it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isParentPageCurrentTab() && isParentPageNormalTab()) {
            updateAdBannerVisibility();
            paused = false;
            MyApplication.mHandler.removeCallbacks(stopDiscussRunnable);
            if (mParentingAdapter != null) {
                long time = SystemClock.elapsedRealtime();
                // Two resumes 100 ms or less apart call resumeRecyclerView once; e.g. stamps 5000
                // and 5080 skip the second call, 5000 and 5200 run both.
                if (time - lastPlayClickTime > 100) {
                    lastPlayClickTime = SystemClock.elapsedRealtime();
                    mParentingAdapter.resumeRecyclerView();
                }
            }
            refreshHomePageIfNeeded();
        }
    }

    /**
     * Pull-to-refresh asks for a fresh first page; if a request is already running the pull is
     * ignored and the earlier reply completes it.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (homePageRequestId != 0) {
            return;
        }
        setProgressBarVisible(true);
        homePageRequestId = BTEngine.singleton().getParentAstMgr().requestParentingHomePage(true);
    }

    @Override
    public void onUpMore() {
    }

    /**
     * Load-more requests the next page with refresh=false, so the reply is appended through
     * onMoreList rather than replacing the list.
     */
    @Override
    public void onBTMore() {
        if (homePageRequestId != 0) {
            return;
        }
        setState(3, false, false, true);
        homePageRequestId = BTEngine.singleton().getParentAstMgr().requestParentingHomePage(false);
    }

    private void resetUpdateBarCover() {
        if (mUpdateBar != null) {
            mUpdateBar.resetCover();
        }
    }

    @Override
    public String getPageName() {
        return "Parent";
    }

    @Override
    public boolean isParent() {
        return true;
    }

    /**
     * Detaches the adapter, cancels an idea request if one is recorded, clears the recycler's
     * adapter and unregisters the overlay receiver, nulling it so a second call skips the
     * unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mParentingAdapter != null) {
            mParentingAdapter.detach();
        }
        if (ideaRequestId != 0) {
            BTEngine.singleton().getIdeaMgr().cancelRequest(ideaRequestId);
        }
        if (mRecyclerListView != null) {
            mRecyclerListView.setAdapter(null);
        }

        if (closeOverlayReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeOverlayReceiver);
            closeOverlayReceiver = null;
        }
    }

    /**
     * Each receiver keys on a looper message name; most of them locate one item in mItems and
     * notify the adapter only for that position.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/task/pro/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    final ParentingTaskProDoneRes res = (ParentingTaskProDoneRes) msg.obj;
                    // The task is marked done only when the reply carries both a task id and the
                    // relative who finished it.
                    if (res != null && res.getTaskId() != null && res.getRelative() != null) {
                        completeTaskItem(res.getTaskId(), true, res.getRelative());
                    }
                }
            }
        });

        registerMessageReceiver("parenting_head_tip_changed", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                headTipChanged = true;
            }
        });

        // Single exit point for every home request: it clears the in-flight id first, then either
        // replaces the list (refresh) or appends a page, and handles failure for both.
        registerMessageReceiver("/parenting/home/page/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                homePageRequestId = 0;
                // The manager tags each reply with whether it came from a refresh request; a
                // missing flag is treated as load-more.
                boolean refresh = msg.getData().getBoolean("refresh", false);
                if (refresh) {
                    resetUpdateBarCover();
                }
                if (isMessageOK(msg)) {
                    ParentingHomePageRes res = (ParentingHomePageRes) msg.obj;
                    if (res == null) {
                        return;
                    }
                    handleParentingStatus(res);
                    // A null load-more flag in the reply counts as no more pages.
                    loadMore = res.getLoadMore() != null && res.getLoadMore();
                    List<ParentingCard> cards = res.getCardList();
                    List<ParentingCard> succItems = cards;
                    if (refresh) {
                        // A refresh clears the remembered play ids and play list only when the
                        // player is not currently playing, so an ongoing playback keeps its card
                        // highlighted.
                        if (BBMusicHelper.getBBState() != BBState.Playing) {
                            if (getParentPageFragment() != null) {
                                getParentPageFragment().setPlayAlbumId(0);
                                getParentPageFragment().setPlayAudioId(0);
                            }
                            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                            parentAstMgr.setPlayPuid(0L);
                            parentAstMgr.setPlayList(null);
                        }
                        relativeList = res.getRelatives();
                        babyList = res.getBabyDataList();
                        Relative relative = null;
                        if (relativeList != null && relativeList.size() > 0) {
                            relative = relativeList.get(0);
                        }
                        updateList(succItems, relative);
                    } else {
                        // For an appended page the baby comes from the new reply, while the
                        // relative comes from the list kept since the last refresh, because
                        // relativeList is only replaced on refresh.
                        List<BabyData> babyDataList = res.getBabyDataList();
                        BabyData babyData = null;
                        if (babyDataList != null && babyDataList.size() > 0) {
                            babyData = babyDataList.get(0);
                        }
                        Relative relative = null;
                        if (relativeList != null && relativeList.size() > 0) {
                            relative = relativeList.get(0);
                        }
                        onMoreList(succItems, babyData, relative);
                    }
                } else {
                    // On failure with nothing shown, the error empty view appears with a fully
                    // opaque title bar, since passing alphaDistance always yields alpha 255.
                    if (mItems == null || mItems.isEmpty()) {
                        updateTitleBarAlpha(computeTitleBarAlpha(alphaDistance));
                        setEmptyVisible(true, true, null);
                    }
                    // A failed load-more still calls onMoreList with nulls so the list leaves its
                    // loading-more state.
                    if (!refresh) {
                        onMoreList(null, null, null);
                    }
                }
            }
        });

        registerMessageReceiver("/parenting/evaluation/quiz/done", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    updateEvaItem();
                }
            }
        });

        // Replies are matched by request id; replies for other requests are ignored and do not
        // clear associationRequestId.
        registerMessageReceiver("/parenting/association/join", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (associationRequestId != 0 && requestId == associationRequestId) {
                    hideBTWaittingDialog();
                    if (isMessageOK(msg)) {
                        UserAssociationRoomRes res = (UserAssociationRoomRes) msg.obj;
                        if (res != null) {
                            openChatRoom(res.getImRoom());
                        }
                    } else if (!paused) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                    }
                    associationRequestId = 0;
                }
            }
        });
        // A successful baby switch only marks the page stale; the actual reload waits for the next
        // resume check.
        registerMessageReceiver("/parenting/home/page/baby/select", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    needRefreshHome = true;
                }
            }
        });
        // Only replies from source 1 remove the unread item; other sources reuse the same message
        // name without touching this list.
        registerMessageReceiver("/parenting/news/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int source = data.getInt("key_parent_news_source", 0);
                if (isMessageOK(message) && source == 1) {
                    removeUnreadItem();
                }
            }
        });
        // Missing data leaves all three values at -1 before the lookup by question and answer id.
        registerMessageReceiver("local_like_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long questionId = -1;
                long answerId = -1;
                int likeStatus = -1;
                if (data != null) {
                    questionId = data.getLong("key_qid", -1);
                    answerId = data.getLong("key_aid", -1);
                    likeStatus = data.getInt("key_like_status", -1);
                }
                updateAnswerLikeStatus(questionId, answerId, likeStatus);
            }
        });
        // A new comment adds one to the answer's current count; markDailyNewsRead returns -1 only
        // when no matching answer exists, and then setAnswerCommentNum finds nothing to change
        // either.
        registerMessageReceiver("/idea/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                Bundle data = msg.getData();
                long qid = data.getLong("key_qid", -1);
                long aid = data.getLong("key_aid", -1);
                if (isMessageOK(msg)) {
                    int commentNum = markDailyNewsRead(aid);
                    setAnswerCommentNum(aid, commentNum + 1);
                }
            }
        });

        registerMessageReceiver("/idea/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (isMessageOK(msg) && aid > 0) {
                    int commentNum = markDailyNewsRead(aid);
                    setAnswerCommentNum(aid, commentNum + 1);
                }
            }
        });

        // The deleted comment and its replies are subtracted and the result floored at zero; e.g.
        // count 5 with 2 replies gives (5-1)-2 = 2, and count 2 with 3 replies gives 0.
        registerMessageReceiver("/idea/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long aid = data.getLong("key_aid", 0);
                int replyNum = data.getInt("reply_num", 0);
                if (isMessageOK(msg) && aid > 0) {
                    int commentNum = markDailyNewsRead(aid);
                    int num = (commentNum - 1) - (replyNum);
                    num = num < 0 ? 0 : num;
                    setAnswerCommentNum(aid, num);
                }
            }
        });
        // Same count arithmetic as the plain comment delete above, for the other delete message.
        registerMessageReceiver("/idea/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long aid = data.getLong("key_aid", 0);
                int replyNum = data.getInt("reply_num", 0);
                if (isMessageOK(msg) && aid > 0) {
                    int commentNum = markDailyNewsRead(aid);
                    int num = (commentNum - 1) - (replyNum);
                    num = num < 0 ? 0 : num;
                    setAnswerCommentNum(aid, num);
                }
            }
        });
        // Deleting one reply lowers the answer's count by exactly one; this handler and the next
        // do not check the message result.
        registerMessageReceiver("/idea/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (aid > 0) {
                    int commentNum = markDailyNewsRead(aid);
                    setAnswerCommentNum(aid, commentNum - 1);
                }
            }
        });
        registerMessageReceiver("/idea/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long aid = msg.getData().getLong("key_aid", 0);
                if (aid > 0) {
                    int commentNum = markDailyNewsRead(aid);
                    setAnswerCommentNum(aid, commentNum - 1);
                }
            }
        });
        // The answer is removed from the card whose question and answer ids both match.
        registerMessageReceiver("/idea/answer/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null) {
                    long aid = data.getLong("key_aid", 0);
                    long qid = data.getLong("key_qid", 0);
                    if (isMessageOK(msg)) {
                        removeIdeaAnswer(qid, aid);
                    }
                }
            }
        });
    }

    /**
     * Scans for the first itemType-32 item, cast to IdeaQuestionItem, matching both ids, removes
     * its answer and refreshes the whole list only when one was found.
     */
    private void removeIdeaAnswer(long qid, long aid) {
        boolean find = false;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 32) {
                    IdeaQuestionItem item = (IdeaQuestionItem) baseItem;
                    if (item.qid == qid && item.aid == aid) {
                        find = true;
                        item.removeAnswer();
                        break;
                    }
                }
            }
        }

        if (find && mParentingAdapter != null) {
            mParentingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first itemType-51 task item with the given id, marks it complete with the
     * participating relative and redraws only that row.
     */
    private void completeTaskItem(long taskId, boolean isComplete, Relative rel) {
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 51) {
                    ParentingTaskProSubItem item = (ParentingTaskProSubItem) baseItem;
                    if (item.taskId == taskId) {
                        item.completeStatus = 1;
                        item.participator = rel;
                        String name = ParentingUtils.getRelativeName(getContext(), rel);
                        if (!TextUtils.isEmpty(name)) {
                            // The status text embeds the relative's display name; when the name is
                            // empty the status title becomes that empty value.
                            item.statusTitle = getContext().getResources()
                                    .getString(R.string.str_parentv3_complete_status, name);
                        } else {
                            item.statusTitle = name;
                        }
                        if (mParentingAdapter != null) {
                            mParentingAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Despite marking nothing, this only reads: it returns the comment count of the first idea
     * item with this answer id that has an answer, or -1 when none does.
     */
    private int markDailyNewsRead(long aid) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                    if (ideaQuestionItem.aid == aid) {
                        IdeaAnswerItem ideaAnswerItem = ideaQuestionItem.answerItem;
                        if (ideaAnswerItem != null) {
                            return ideaAnswerItem.commentNum;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Writes the count into the first matching answer and redraws that row; the position is taken
     * with indexOf before notifying.
     */
    private void setAnswerCommentNum(long aid, int num) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                    if (ideaQuestionItem.aid == aid) {
                        IdeaAnswerItem ideaAnswerItem = ideaQuestionItem.answerItem;
                        if (ideaAnswerItem != null) {
                            ideaAnswerItem.commentNum = num;
                            final int position = mItems.indexOf(item);
                            if (mParentingAdapter != null) {
                                // Adapter notifications go to the main thread; from another thread
                                // the call is posted to the application handler with the position
                                // captured at lookup time.
                                if (Utils.isMainThread()) {
                                    mParentingAdapter.notifyItemChanged(position);
                                } else {
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mParentingAdapter.notifyItemChanged(position);
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same lookup and main-thread notify pattern as setAnswerCommentNum, but matching both
     * question and answer id and updating the like status instead.
     */
    private void updateAnswerLikeStatus(long qid, long aid, int status) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item instanceof IdeaQuestionItem) {
                    IdeaQuestionItem ideaQuestionItem = (IdeaQuestionItem) item;
                    if (ideaQuestionItem.aid == aid && ideaQuestionItem.qid == qid) {
                        IdeaAnswerItem ideaAnswerItem = ideaQuestionItem.answerItem;
                        if (ideaAnswerItem != null) {
                            ideaAnswerItem.updateAnswerLikeStatus(status);
                            final int position = mItems.indexOf(item);
                            if (mParentingAdapter != null) {
                                if (Utils.isMainThread()) {
                                    mParentingAdapter.notifyItemChanged(position);
                                } else {
                                    MyApplication.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mParentingAdapter.notifyItemChanged(position);
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the chat screen for the joined room; a null room id becomes 0 and an empty room name
     * falls back to the default title string.
     */
    private void openChatRoom(IMRoom room) {
        if (room == null) {
            return;
        }
        long roomId = 0;
        if (room.getRoomId() != null) {
            roomId = room.getRoomId();
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("room_id", roomId);
        String name = null;
        if (TextUtils.isEmpty(room.getName())) {
            name = getResources().getString(R.string.str_im_room_name_default);
        } else {
            name = room.getName();
        }
        intent.putExtra("im_chat_title", name);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Logs the click and ad monitor event, shows a waiting dialog and starts the join; the dialog
     * is hidden by the join reply handler.
     */
    @Override
    public void onClickToJoin(long associationId, String logInfo, List<AdTrackApi> trackApis) {
        if (associationRequestId == 0) {
            addLog("Click", logInfo, null);
            AdMonitor.addMonitorLog(getContext(), trackApis, 2);
            showBTWaittingDialog();
            associationRequestId = BTEngine.singleton().getParentAstMgr().requestPartingAssociationJoin(associationId);
        }
    }

    @Override
    public void onLog(String event, String track, HashMap<String, String> kv) {
        addLog(event, track, kv);
    }

    /**
     * Shows the note text in the main activity's overlay and records when and with which track
     * info it was opened, for the getters below.
     */
    @Override
    public void onNoteClicked(ParentingNoteCardItem noteItem) {
        MainTabActivity activity = getMainTabActivity();
        if (activity == null || noteItem == null) {
            return;
        }
        activity.setViewAllVisible(true, noteItem.content, noteItem.source);
        addLog("Click", noteItem.logTrackInfo, null);
        noteOverlayShowTime = SystemClock.elapsedRealtime();
        noteLogTrackInfo = noteItem.logTrackInfo;
    }

    /**
     * Reacts to the local "action_close_overlay" broadcast registered in onCreateView.
     */
    private BroadcastReceiver closeOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelCommonOverlay();
        }
    };

    public long getNoteOverlayShowTime() {
        return noteOverlayShowTime;
    }

    public String getNoteLogTrackInfo() {
        return noteLogTrackInfo;
    }

    /**
     * Horizontal scroll forces a fully opaque title bar; otherwise alpha follows the vertical
     * offset, and larger vertical moves show or hide the parent's music bar.
     */
    @Override
    public void onScrolled(int dx, int dy, int offset) {
        if (dx > 0) {
            updateTitleBarAlpha(255);
        } else {
            int alpha = computeTitleBarAlpha(offset);
            updateTitleBarAlpha(alpha);
        }
        // Moves of under 10 px in either direction change neither bar; the bar is not shown when
        // the last visible row is an album card.
        if (dy <= -10) {//上滑
            if (!isLastItemAlbum()) {
                if (getParentPageFragment() != null) {
                    getParentPageFragment().showMusicPlayBar();
                }
            }
        } else if (dy >= 10) {//下滑
            if (getParentPageFragment() != null) {
                getParentPageFragment().hideMusicPlayBar();
            }
        }
        // The parent's bottom line is refreshed on every scroll event, whatever its direction or
        // size.
        if (getParentPageFragment() != null) {
            getParentPageFragment().updateBottomLineUI(mRecyclerListView);
        }
    }

    /**
     * When scrolling settles with an album card as the last visible row, the music bar is hidden
     * so it does not cover that card.
     */
    @Override
    public void onIdea() {
        if (isLastItemAlbum()) {
            if (getParentPageFragment() != null) {
                getParentPageFragment().hideMusicPlayBar();
            }
        }
    }

    /**
     * Checks only the last visible position's view type against 34; no layout manager or a
     * position outside the adapter count means false.
     */
    private boolean isLastItemAlbum() {
        //最后一个是专辑的时候，不显示播放条
        if (mLinearLayoutManager != null) {
            int position = mLinearLayoutManager.findLastVisibleItemPosition();
            if (position >= 0 && position < mParentingAdapter.getItemCount()) {
                if (mParentingAdapter.getItemViewType(position) == 34) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies one alpha to the search icon, the visible title background and the title bar line,
     * and reapplies the title text each time.
     */
    @Override
    public void updateTitleBarAlpha(int alpha) {
        if (searchIcon != null) {
            searchIcon.setAlpha(alpha);
        }
        if (titleBgView != null && titleBgView.getVisibility() == View.VISIBLE) {
            titleBgView.setAlpha(alpha);
        }
        if (titleBar != null) {
            titleBar.setTitle(R.string.str_parenting_title);
            titleBar.updateBTLineAlphaAndBg(alpha);
            TextView tv = titleBar.getTitleView();
            // The title text switches from invisible to visible once alpha passes 125, i.e.
            // roughly halfway through the fade.
            if (alpha > 125) {
                BTViewUtils.setViewVisible(tv);
            } else {
                BTViewUtils.setViewInVisible(tv);
            }
        }
    }

    /**
     * With alphaDistance 228, half is 114: offset 100 gives 0, offset 171 gives 255*(57/114) =
     * 127, and offset 300 gives 510 which is clamped to 255. The sign of the offset is ignored.
     */
    private int computeTitleBarAlpha(int offset) {
        int alpha = 0;
        if (Math.abs(offset) >= alphaDistance / 2) {
            alpha = (int) (255.0f * ((float) (Math.abs(offset) - alphaDistance / 2) / (float) (alphaDistance / 2)));
        }
        return alpha > 255 ? 255 : alpha;
    }

    /**
     * From Lollipop on, the title background grows to status-bar height plus title-bar height and
     * the title bar moves down by the status-bar height; e.g. 72 + 144 gives a 216 px background
     * with a 72 px top margin.
     */
    private void adjustForStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBgView == null || titleBar == null) {
            return;
        }
        titleBgView.setVisibility(View.VISIBLE);
        int sh = ScreenUtils.getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) titleBgView.getLayoutParams();
        bgParams.height = sh;
        titleBgView.setLayoutParams(bgParams);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        RelativeLayout.LayoutParams allParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        allParams.topMargin = statusBarHeight;
        titleBar.setLayoutParams(allParams);
    }

    @Override
    public void onClickSearch() {
        addLog("Open_Search", null, null);
        Intent intent = SearchContainerActivity.buildIntentToHotKey(getContext());
        startActivity(intent);
    }

    /**
     * Returns null when the host is not a MainTabActivity, so callers must check before use.
     */
    private MainTabActivity getMainTabActivity() {
        if (getActivity() != null && getActivity() instanceof MainTabActivity) {
            return (MainTabActivity) getActivity();
        }
        return null;
    }

    /**
     * Every album row of type 34 or 48 is redrawn, but only the one whose puid and album id match
     * the current player gets the new audio id, so rows that stopped playing are refreshed too.
     */
    public void notifyPlayItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 34 ||
                        baseItem.itemType == 48) {
                    ParentingAlbumBaseItem item = (ParentingAlbumBaseItem) baseItem;
                    if (item.puId == BTEngine.singleton().getParentAstMgr().getPlayPuid()
                            && item.albumId == getCurrentAlbumId()) {
                        item.updatePlayAudio(getCurrentAudioId());
                    }
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * While audio plays, next on the same puid, set and track as the player is passed to the
     * player; a different card instead loads that album and skips from its current track.
     */
    @Override
    public void next(ParentingAlbumCardItem item) {
        if (BBMusicHelper.getBBState() == BBState.Playing) {
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            if (musicItem != null) {
                String musicTrackInfo = musicItem.getExtValue("key_log_track_info");
                addLog("Next_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, "1", null
                                , null, null, null, null, null));
                addLog("Play_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, null, null
                                , null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
            }
            if (BTEngine.singleton().getParentAstMgr().getPlayPuid() == item.puId
                    && BBMusicHelper.getBBSetId() == item.albumId
                    && BBMusicHelper.getBBMusicId() == item.playAudioId) {
                BBMusicHelper.bbNext();
            } else {
                playAlbumItem(item, true, false);
            }
        } else {
            // When nothing is playing, mobile data needs the stored permission; without it the
            // flow prompt asks first.
            if (BTNetWorkUtils.isMobileNetwork(getContext())) {
                if (BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                    playAudio(item, true, false);
                } else {
                    playAudioWithFlowPrompt((ParentingAlbumBaseItem) item, true, false);
                }
            } else {
                playAudio(item, true, false);
            }
        }
    }

    /**
     * Mirrors next: same checks, with prev logged as "Next_Audio" value "0" and bbPrev used
     * instead of bbNext.
     */
    @Override
    public void prev(ParentingAlbumCardItem item) {
        if (BBMusicHelper.getBBState() == BBState.Playing) {
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            if (musicItem != null) {
                String musicTrackInfo = musicItem.getExtValue("key_log_track_info");
                addLog("Next_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, "0", null
                                , null, null, null, null, null));
                addLog("Play_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, null, null
                                , null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
            }
            if (BTEngine.singleton().getParentAstMgr().getPlayPuid() == item.puId
                    && BBMusicHelper.getBBSetId() == item.albumId
                    && BBMusicHelper.getBBMusicId() == item.playAudioId) {
                BBMusicHelper.bbPrev();
            } else {
                playAlbumItem(item, false, true);
            }
        } else {
            if (BTNetWorkUtils.isMobileNetwork(getContext())) {
                if (BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                    playAudio(item, false, true);
                } else {
                    playAudioWithFlowPrompt((ParentingAlbumBaseItem) item, false, true);
                }
            } else {
                playAudio(item, false, true);
            }
        }
    }

    /**
     * Plain play goes through the same mobile-data check as next and prev, with both step flags
     * false.
     */
    @Override
    public void play(ParentingAlbumCardItem item) {
        if (item == null) {
            return;
        }
        if (BTNetWorkUtils.isMobileNetwork(getContext())) {
            if (BTEngine.singleton().getCommonMgr().isAllowPlayAudioIn4G()) {
                playAudio(item, false, false);
            } else {
                playAudioWithFlowPrompt((ParentingAlbumBaseItem) item, false, false);
            }
        } else {
            playAudio(item, false, false);
        }
    }

    /**
     * Confirming plays the item and stores permission for mobile-data playback, so later plays
     * skip this prompt; cancel does nothing.
     */
    private void playAudioWithFlowPrompt(final ParentingAlbumBaseItem item,
                                         final boolean next, final boolean prev) {
        BTDialog.showCommonDialog(getContext(), R.string.str_flow_prompt,
                R.string.str_play_audio_in_not_wifi_tip, R.layout.bt_custom_hdialog, false, R.string.str_treasury_flow_pid,
                R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        ParentFragment.this.playAudio(item, next, prev);
                        BTEngine.singleton().getCommonMgr().setAllowPlayAudioIn4G(true);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Card play animation is allowed only while no home request is in flight.
     */
    @Override
    public boolean canAnimPlay() {
        return homePageRequestId == 0;
    }

    /**
     * Applies the status only on the normal tab; status 0 hides the empty view and may show the
     * add-baby dialog, while 1 and 2 show the matching empty state.
     */
    private void handleParentingStatus(ParentingHomePageRes res) {
        if (res == null) {
            return;
        }
        if (!isParentPageNormalTab()) {
            return;
        }
        // status: 0 normal, 1 no baby, 2 pregnant
        int status = res.getParentingStatus() == null ?
                1 : res.getParentingStatus();
        List<BabyData> babyDatas = res.getAllBabyDataList();
        switch (status) {
            case 0:
                BTViewUtils.setViewGone(emptyNoBabyView);
                ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
                // If any baby passes Utils.closeRelative, the settings variant appears only after
                // a baby change; otherwise the add variant appears when the manager still asks for
                // it.
                if (hasSpecialItem(babyDatas)) {
                    if (parentAstMgr.isBabyChanged()) {
                        showAddBaby(babyDatas, false);
                    }
                } else if (parentAstMgr.isNeedShowAddBabyDlg()) {
                    showAddBaby(babyDatas, true);
                }
                return;
            case 1:
                showEmptyState(false);
                return;
            case 2:
                showEmptyState(true);
                return;
            default:
                break;
        }
    }

    /**
     * The dialog is blocked off-tab, on a non-normal tab, while an ad overlay is up, or for a new
     * pregnancy baby.
     */
    private boolean isAddBabyDlgBlocked() {
        if (!isParentPageCurrentTab() || !isParentPageNormalTab() || isAdOverlayShowing()) {
            return true;
        }
        BTEngine engine = BTEngine.singleton();
        if (engine.getParentAstMgr().isNewPgntBaby()) {
            return true;
        }
        return false;
    }

    /**
     * Configures the activity's shared add-baby dialog and shows it; noBaby picks between the add
     * and settings variants and which manager flag is cleared after showing.
     */
    public void showAddBaby(List<BabyData> babies, boolean noBaby) {
        if (isAddBabyDlgBlocked()) {
            return;
        }
        final boolean add = noBaby;
        final MainTabActivity activity = getMainTabActivity();
        if (activity == null) {
            return;
        }
        addBabyDialog = activity.getAddBabyDialog();
        if (addBabyDialog == null) {
            return;
        }
        // Button meanings swap by variant: in add mode negative opens AddBabyMult and positive
        // only logs; in settings mode positive opens ParentBabySetActivity and negative only logs.
        addBabyDialog.setDlgClickListener(new ParentingAddBabyDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {//选择设置的时候，去各自的设置页面
                if (add) {
                    addLog("Ensure", null, buildLogParams("Overlay_Add", null));
                } else {
                    Intent intent = new Intent(getContext(), ParentBabySetActivity.class);
                    startActivity(intent);
                    addLog("Setup", null, buildLogParams("Overlay_Set", null));
                }
            }

            @Override
            public void onNegativeClick() {
                if (add) {
                    openAddBabyActivity(true);
                    addLog("Create_Baby", null, buildLogParams("Overlay_Add", null));
                } else {
                    addLog("Ensure", null, buildLogParams("Overlay_Set", null));
                }
            }
        });
        addBabyDialog.setBabyInfos(babies, noBaby);
        // Checked again after setup; if blocked now, the dialog stays configured but hidden and
        // neither manager flag is cleared, so a later status check can retry.
        if (isAddBabyDlgBlocked()) {
            return;
        }
        addBabyDialog.show();
        // Clearing the flag after showing stops the same dialog reappearing on the next status
        // pass.
        if (noBaby) {
            BTEngine.singleton().getParentAstMgr().setNeedShowAddBaby(false);
            addLog("View", null, buildLogParams("Overlay_Add", null));
        } else {
            BTEngine.singleton().getParentAstMgr().resetBabyChanged();
            addLog("View", null, buildLogParams("Overlay_Set", null));
        }
    }

    /**
     * The pregnant variant hides the add-baby button; the no-baby variant shows it; both force the
     * title bar fully opaque.
     */
    private void showEmptyState(boolean pgnt) {
        View view = emptyNoBabyView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (pgnt) {
                addLog("View", null, buildLogParams("Empty_Pregnant", null));
                emptyPromptView.setText(getResources().getString(R.string.str_parenting_baby_empty_pgnt));
                BTViewUtils.setViewGone(addBabyView);
            } else {
                addLog("View", null, buildLogParams("Empty_Nobaby", null));
                emptyPromptView.setText(getResources().getString(R.string.str_parenting_empty_add_baby));
                BTViewUtils.setViewVisible(addBabyView);
            }
            updateTitleBarAlpha(computeTitleBarAlpha(alphaDistance));
        }
    }

    /**
     * True as soon as one baby passes Utils.closeRelative; null or empty lists give false.
     */
    private boolean hasSpecialItem(List<BabyData> babyDatas) {
        if (babyDatas != null && !babyDatas.isEmpty()) {
            for (int i = 0; i < babyDatas.size(); i++) {
                BabyData babyData = babyDatas.get(i);
                if (Utils.closeRelative(babyData)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The Flurry "From" value records whether the dialog or the empty view opened the screen; the
     * result returns under request code 226.
     */
    private void openAddBabyActivity(boolean popDialog) {
        Map<String, String> maps = new HashMap<String, String>();
        if (popDialog) {
            maps.put("From", "parenting not close relative");
        } else {
            maps.put("From", "parenting empty");
        }
        Flurry.logEvent("Open Add baby", maps);
        Intent intent = new Intent(getContext(), AddBabyMult.class);
        startActivityForResult(intent, 226);
    }

    /**
     * Only a successful add from request 226 restores the tab activity's bottom bar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //增加宝宝成功
        if (resultCode == Activity.RESULT_OK && requestCode == 226) {
            if (getTabActivity() != null) {
                getTabActivity().setBottomBarVisible(true, false);
            }
        }
    }

    @Override
    public void onFontChanged() {
        if (mParentingAdapter != null) {
            mParentingAdapter.changeFont();
        }
    }

    /**
     * Returns null when type is empty, so callers then log with no extra values; Index is added
     * only when it is non-empty.
     */
    private HashMap<String, String> buildLogParams(String type, String index) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(type)) {
            params = new HashMap<String, String>();
            params.put("Type", type);
            if (!TextUtils.isEmpty(index)) {
                params.put("Index", index);
            }
        }
        return params;
    }

    /**
     * Requests a fresh page when idle and either the no-baby view is visible, over 300000 ms (5
     * minutes) passed since the last refresh, or a stale flag, cloud flag, baby flag or unread
     * count is set.
     */
    private void refreshHomePageIfNeeded() {
        boolean needFromCloudTime = Utils.isParentingFlagUpdated();
        boolean babyFlagUpdated = Utils.isParentingBabyFlagUpdated();
        boolean needFinishTask = false;
        Config config = BTEngine.singleton().getConfig();
        int unreadNum = config.getParentingCount();
        if (unreadNum > 0) {
            needFinishTask = true;
        }
        if (homePageRequestId == 0) {
            ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
            View view = emptyNoBabyView;
            // The empty-view branch requests without clearing any flags, so they still trigger the
            // next check after that reply.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                homePageRequestId = parentAstMgr.requestParentingHomePage(true);
            } else if (System.currentTimeMillis() - parentAstMgr.getParentingRefreshTime() > 300000L
                    || needRefreshHome || needFromCloudTime || needFinishTask || babyFlagUpdated) {
                homePageRequestId = parentAstMgr.requestParentingHomePage(true);
                // After issuing the request, each trigger is consumed: local times catch up to
                // cloud times and the unread count and its message counter drop to zero.
                needRefreshHome = false;
                if (needFromCloudTime) {
                    config.setParentingFlagLocalTime(config.getParentingFlagCloudTime());
                }
                if (babyFlagUpdated) {
                    config.setParentingBabyFlagLocalTime(config.getParentingBabyFlagCloudTime());
                }
                if (needFinishTask) {
                    config.setParentingCount(0);
                    BTEngine.singleton().getMsgMgr().resetUnreadCount("parenting", 0L);
                }
            }
        }
        // Tip redraws run even when a home request is already in flight.
        if (headTipChanged) {
            refreshCardItems();
            headTipChanged = false;
        }
    }

    /**
     * Public forced refresh: marks the page stale and runs the normal check, which still does
     * nothing while a request is in flight.
     */
    public void refreshHomePage() {
        needRefreshHome = true;
        refreshHomePageIfNeeded();
    }

    /**
     * Both current-id getters return 0 when no ParentPageFragment hosts this page.
     */
    @Override
    public int getCurrentAlbumId() {
        if (getParentPageFragment() != null) {
            return getParentPageFragment().getCurrentAlbumId();
        }
        return 0;
    }

    @Override
    public int getCurrentAudioId() {
        if (getParentPageFragment() != null) {
            return getParentPageFragment().getCurrentAudioId();
        }
        return 0;
    }

    private void refreshCardItems() {
        refreshTipCardTask(false);
    }

    /**
     * Updates the text of the first itemType-25 tip card, then redraws the time rows of types 35
     * and 3, plus type 1 when not pregnant.
     */
    private void refreshTipCardTask(boolean isPregnant) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 25) {
                    ParentTipCardItem item = (ParentTipCardItem) baseItem;
                    item.updateTaskStr(getContext());
                    if (mParentingAdapter != null) {
                        mParentingAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
        if (!isPregnant) {
            refreshTimeItem(1);
        }
        refreshTimeItem(35);
        refreshTimeItem(3);
    }

    /**
     * Redraws only the first itemType-26 time item whose type matches.
     */
    private void refreshTimeItem(int type) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 26) {
                    ParentingTimeItem item = (ParentingTimeItem) baseItem;
                    if (item.type == type) {
                        if (mParentingAdapter != null) {
                            mParentingAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hands the card's audios and puid to the manager, builds player items, and starts at the
     * card's current audio; for next or prev it then steps once and logs the step.
     */
    private void playAlbumItem(ParentingAlbumCardItem item, boolean next, boolean prev) {
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        parentAstMgr.setPlayList(item.audios);
        parentAstMgr.setPlayPuid(item.puId);
        String icon = null;
        if (item.album != null) {
            icon = item.album.getPicData();
        }
        List<BBMusicItem> musicItems = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(
                item.albumId, item.audios, icon, item.parentingAlbumTitle);
        if (musicItems != null) {
            // The third argument is true only for a plain play, i.e. when neither next nor prev is
            // requested.
            BBMusicHelper.initBBMusicItem(musicItems, item.playAudioId, !next && !prev, true);
            BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
            String musicTrackInfo = null;
            if (musicItem != null) {
                musicTrackInfo = musicItem.getExtValue("key_log_track_info");
            }
            if (next) {
                addLog("Next_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, "1", null
                                , null, null, null, null, null));
                addLog("Play_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, null, null
                                , null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                BBMusicHelper.bbNext();
            } else if (prev) {
                addLog("Next_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, "0", null
                                , null, null, null, null, null));
                addLog("Play_Audio", musicTrackInfo,
                        AliAnalytics.getLogExtInfo(null, null, null
                                , null, String.valueOf(BBMusicHelper.getBBCurrentPosition()), null, null, null));
                BBMusicHelper.bbPrev();
            } else {
                addLog("Manual_Play_Audio", musicTrackInfo, null);
            }
        }
    }

    /**
     * Re-runs the status handling on the cached home reply when the manager has a pending baby
     * change or add-baby request.
     */
    public void checkBabySettingDlg() {
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        if (parentAstMgr.isBabyChanged() || parentAstMgr.isNeedShowAddBabyDlg()) {
            handleParentingStatus(parentAstMgr.getParentingHomeRes());
        }
    }

    /**
     * Posted by onPause; it stops the adapter's discussion handler only if the page is still
     * paused when it runs.
     */
    private Runnable stopDiscussRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                return;
            }
            if (mParentingAdapter != null) {
                mParentingAdapter.stopDisscussHandler();
            }
        }
    };

    /**
     * No tab activity means no overlay is assumed.
     */
    private boolean isAdOverlayShowing() {
        if (getTabActivity() != null) {
            return getTabActivity().getAdOverlayVisible();
        }
        return false;
    }

    /**
     * Sends the page-read event with this page's name, track and the elapsed duration.
     */
    public void addPageReadLog() {
        AliAnalytics.logPageEvent(getPageName(), "Page_Read", mLogTrack, AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    /**
     * True when the hosting pager has at least two pages; false without a host.
     */
    @Override
    public boolean hasTwoPage() {
        ParentPageFragment fragment = getParentPageFragment();
        if (fragment != null) {
            if (getParentPageFragment().getPagerCount() >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps to the first row and triggers the update bar's refresh, which goes through
     * onDoRefresh.
     */
    public void refreshAndScrollToTop() {
        if (mLinearLayoutManager != null) {
            mLinearLayoutManager.scrollToPosition(0);
        }
        if (mUpdateBar != null) {
            mUpdateBar.refresh();
        }
    }

    public RecyclerListView getRecyclerListView() {
        return mRecyclerListView;
    }

    /**
     * Hides the add-baby dialog if one was obtained; the dialog object stays assigned.
     */
    public void cancelCommonOverlay() {
        if (addBabyDialog != null) {
            addBabyDialog.hide();
        }
    }
}
