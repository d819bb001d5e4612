/*
 * Hosts the community category feeds inside a parent LifeFragment: a top horizontal category bar
 * is kept in step with a ViewPager whose pages are CommunityPageListView instances. Categories
 * come from CommunityMgr; cached ones are shown at once, a fresh request is issued, and the
 * "/community/category/get" reply rebuilds the bar and the pager adapter. categoryRequestId is the
 * shared token that keeps at most one category request outstanding at a time. Page switches drive
 * read-time logging through currentPosition and pageStartTime. Sharing stores the chosen post's
 * ids, sizes its first image, builds text, image URL and bitmap, then dispatches by channel code.
 */
package com.dw.btime.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityOperListActivity;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityPageListView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityTopHorizontalView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.community.Category;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ExtendedViewPager;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.dialog.BTDialog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each page view built by CategoryPagerAdapter is given this fragment as its share, URL, video and
 * can-log listener, and the top bar reports clicks and its initial selection back here.
 */
public class CommunityFragment extends BaseListFragment
        implements ViewPager.OnPageChangeListener,
        CommunityBaseListView.OnCanLogListener,
        CommunityBaseListView.OnCommunityShareListener,
        CommunityBaseListView.OnPlayVideoListener,
        CommunityBaseListView.OnQbb6UrlListener,
        CommunityTopHorizontalView.OnCommunityTopItemOperListener {
    private View rootView;
    private View topView;
    private ImageView operIv;
    private ImageView bottomLineIv;
    private ImageView bgPopup;
    private QbbShareBar shareBar;
    private ExtendedViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Stays false until selectPage runs for the first time. While false, instantiateItem builds
     * only the page at topIndex at once and delays the others, and onTopInited posts its selection
     * instead of running it directly.
     */
    private boolean categoryInited = false;
    /**
     * Position that onTopInited last reported. Before categoryInited is set, instantiateItem
     * compares each position against it to decide which page is created immediately.
     */
    private int topIndex;
    /**
     * Twenty dp converted to pixels in onCreate and handed to every page's onCreate.
     */
    private int pageOffset = 0;
    private int screenWidth;
    private boolean isSmallScreen = false;
    private CommunityTopHorizontalView topHorizontalView;
    private long initialCid;
    /**
     * Zero means no category request is outstanding. Every place that calls requestCategories
     * checks for zero first, and the category reply handler only acts when the reply's requestId
     * matches, then resets this to zero.
     */
    private int categoryRequestId = 0;
    /**
     * Width of one image cell when three cells share the screen; bigImageWidth is twice this.
     * applyImageSize uses both when sizing a shared post's first image.
     */
    private int imageWidth;
    private int bigImageWidth;
    private LifeFragment.OnShouldShowTopicListener showTopicListener;
    /**
     * Deferred first category load, set when the community tab is not active at creation. It
     * clears itself when it runs, and onFragmentSelected or onDestroy cancel it if it is still
     * waiting.
     */
    private Runnable pendingTask;
    /**
     * Together with sharePostId, records the post chosen in onShare so that getSharePost can look
     * it up later, when the share bar reports the channel.
     */
    private long shareCid;
    private long sharePostId;
    /**
     * Pager position whose read time is currently being measured; -1 until logPageLeave records
     * the first position.
     */
    private int currentPosition = -1;
    /**
     * Elapsed-realtime start of the current page's read period. It is reset on resume, on each
     * logged page leave and by resetStartTime.
     */
    private long pageStartTime = 0;
    /**
     * Listens for the local "action_close_overlay" broadcast and hides the share bar. It is
     * registered in onViewCreated and unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onOverlayClosed();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are derived once per instance. Example: screenWidth 1080 with padding 30 on each
        // side and margin 10 gives space 30+30+20=80, imageWidth (1080-80)/3=333 and bigImageWidth
        // 666.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        pageOffset = ScreenUtils.dp2px(getContext(), 20.0F);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding);
        int midDis = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        // Screens narrower than 800 px are flagged; applyImageSize then divides both display
        // dimensions by 1.34.
        if (screenWidth < 800) {
            isSmallScreen = true;
        }
        int space = paddingLeft + paddingRight + midDis * 2;
        imageWidth = (screenWidth - space) / 3;
        bigImageWidth = imageWidth * 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Registered with the engine's local broadcast manager; the matching unregister in
        // onDestroy keeps the receiver from outliving the view.
        IntentFilter filter = new IntentFilter("action_close_overlay");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(overlayReceiver, filter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dropping the adapter makes the next setupPagerAdapter build a new one and attach it to
        // the pager.
        pagerAdapter = null;
        // The parent's cid is read once and then cleared to -1, so a cid handed over by the parent
        // is used for only one load.
        initialCid = getParentCid();
        setParentCid(-1);
        int type = 0;
        Intent intent = getBTActivity().getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
        }
        categoryInited = false;
        // When the community tab is not the visible one, the first load is put off by 3.5 seconds.
        // If the tab is selected sooner, onFragmentSelected cancels the delay and loads straight
        // away.
        if (isCommunityTabActive()) {
            AliAnalytics.logCommunityV3(getPageName(), "Enter_Community",
                    null, AliAnalytics.getLogExtInfo(null, String.valueOf(type),
                            null, null, null, null, null, null));
            loadCategories(initialCid);
        } else {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    pendingTask = null;
                    loadCategories(initialCid);
                }
            };
            MyApplication.mHandler.postDelayed(pendingTask, 3500);
        }
    }

    /**
     * Returns -1 unless the parent fragment is a LifeFragment; the same parent check guards the
     * setter and the tab queries below.
     */
    private long getParentCid() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof LifeFragment) {
            return ((LifeFragment) parent).getQbburlCid();
        }
        return -1;
    }

    private void setParentCid(long cid) {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof LifeFragment) {
            ((LifeFragment) parent).setQbburlCid(cid);
        }
    }

    private boolean isParentCurrentTab() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof LifeFragment) {
            return ((LifeFragment) parent).isCurrentTab();
        }
        return false;
    }

    /**
     * True only when the parent is the current tab and its community tab is selected. Logging, the
     * recommended-users dialog and red points all depend on this.
     */
    private boolean isCommunityTabActive() {
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof LifeFragment) {
            return ((LifeFragment) parent).isCurrentTab() && ((LifeFragment) parent).isCommunityTab();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages are not resumed or refreshed while the parent tab is in the background.
        if (!isParentCurrentTab()) {
            return;
        }
        resumeAllPages();
        // The hourly category check runs before the current page refreshes. If it triggered, the
        // current page also shows its refresh view while the new categories load.
        boolean refreshed = checkCategoryRefresh();
        refreshCurrentPage();
        updateOperVisibility();
        if (refreshed) {
            if (viewPager != null) {
                View current = getPageViewAt(viewPager.getCurrentItem());
                if (current instanceof CommunityPageListView) {
                    ((CommunityPageListView) current).showRefreshView();
                }
            }
        }
        // Read time for the current page restarts on every resume, so time spent away is not
        // counted.
        pageStartTime = SystemClock.elapsedRealtime();
        //根据是否有新内容设置我的tip
        checkRedPoint();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAllPages();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forced, so the current page's read time is logged even though the position has not
        // changed.
        if (viewPager != null && isCommunityTabActive()) {
            logPageLeave(viewPager.getCurrentItem(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a deferred first load that never ran, so it cannot fire on a destroyed fragment.
        if (pendingTask != null) {
            MyApplication.mHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        // Detaching the adapter makes the ViewPager destroy its items, which calls each page's
        // onDestroy through destroyItem.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (topHorizontalView != null) {
            topHorizontalView.uninitialize();
        }
        if (overlayReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(overlayReceiver);
            overlayReceiver = null;
        }
        // Clears community manager caches tied to this screen: temporary data, welcome users and
        // more-item data.
        BTEngine.singleton().getCommunityMgr().deleteTmpCache();

        BTEngine.singleton().getCommunityMgr().deleteWelcomeUsers();
        BTEngine.singleton().getCommunityMgr().removeMoreItemDataCache();
    }

    /**
     * Only pages attached as pager children are reached. With an offscreen limit of 2, that is at
     * most five pages; pages not attached were already destroyed.
     */
    private void pauseAllPages() {
        if (viewPager == null) {
            return;
        }
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);
            if (child == null || !(child instanceof CommunityPageListView)) {
                continue;
            }
            ((CommunityPageListView) child).onPause();
            ((CommunityPageListView) child).stopRunning();
        }
    }

    /**
     * Counterpart of pauseAllPages, restarting each attached page. Unlike pause, no per-page
     * resume call is made here.
     */
    private void resumeAllPages() {
        if (viewPager == null) {
            return;
        }
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);
            if (child == null || !(child instanceof CommunityPageListView)) continue;
            ((CommunityPageListView) child).startRunning();
        }
    }

    @Override
    protected void setEmptyVisible(boolean visible, boolean loading, String error) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, loading, error, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is allowed only when the loading state has finished and no category
                // request is outstanding, so repeated taps cannot queue duplicate requests.
                if (isStateFinished() && categoryRequestId == 0) {
                    categoryRequestId = BTEngine.singleton().getCommunityMgr().requestCategories(initialCid, true);
                    setState(1, false, true, true);
                    if (topHorizontalView != null) {
                        topHorizontalView.setClickIndex(-1);
                    }
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        // arg1 of 0 always asks the listener to show the topic view. Any other value hides it, but
        // only while the current page's cid is 1.
        registerMessageReceiver("show_new_topic_after_follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.arg1 == 0) {
                    if (showTopicListener != null) {
                        showTopicListener.shouldShowTopic(CommunityFragment.this, true);
                    }
                } else {
                    if (getCurrentCid() == 1L) {
                        if (showTopicListener != null) {
                            showTopicListener.shouldShowTopic(CommunityFragment.this, false);
                        }
                    }
                }
            }
        });
        // Handles only the reply to this fragment's own request, matched by requestId; replies to
        // other requesters carry other ids and are ignored.
        registerMessageReceiver("/community/category/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = 0;
                Bundle bl = msg.getData();
                if (bl != null) {
                    reqId = bl.getInt("requestId", 0);
                }
                if (reqId != 0 && reqId == categoryRequestId) {
                    categoryRequestId = 0;
                    setState(0, false, false, false);
                    List<Category> categoryList = BTEngine.singleton().getCommunityMgr().getCategoryList();
                    // The bar and the pager are rebuilt from the manager's cached list whether or
                    // not the request succeeded, so a failure still shows whatever categories were
                    // cached.
                    List<Category> validCategoryList = filterValidCategories(categoryList);
                    showCategories(validCategoryList);
                    setupPagerAdapter(validCategoryList);
                    // After a successful load, the recommended-users dialog may follow. On failure
                    // with categories already cached, the handler posts a pass over the attached
                    // pages that hides their refresh views.
                    if (isMessageOK(msg)) {
                        maybeShowRecommUsers();
                    } else {
                        if (categoryList == null || categoryList.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        } else {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewPager != null) {
                                        int childCount = viewPager.getChildCount();
                                        for (int i = 0; i < childCount; i++) {
                                            View child = viewPager.getChildAt(i);
                                            if (child == null || !(child instanceof CommunityPageListView))
                                                continue;
                                            ((CommunityPageListView) child).hideRefreshView();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // Reacts only to replies flagged as coming from the welcome flow. Even then, the dialog is
        // shown only if the static isNeedShowRecommDlg flag is still set, which showRecommDialog
        // clears.
        registerMessageReceiver("/community/recommend/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bl = msg.getData();
                boolean fromSplash = bl.getBoolean("community_from_welcome", false);
                if (fromSplash) {
                    if (isMessageOK(msg)) {
                        if (CommunityMgr.isNeedShowRecommDlg) {
                            List<User> list = BTEngine.singleton().getCommunityMgr().getWelcomeUsers();
                            showRecommDialog(list);
                        }
                    }
                }
            }
        });

        // Red points are re-evaluated only while the parent tab is current; checkRedPoint itself
        // further requires the community tab.
        registerMessageReceiver("/remind/unread_count/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isParentCurrentTab()) {
                    checkRedPoint();
                }
            }
        });

        // A successful post load for category id 1 always asks the listener to show the topic
        // view; other cids are ignored.
        registerMessageReceiver("/community/category/post/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    long cid = -1;
                    Bundle bl = msg.getData();
                    if (bl != null) {
                        cid = bl.getLong("community_cid", -1);
                    }
                    if (cid == 1L) {
                        if (showTopicListener != null) {
                            showTopicListener.shouldShowTopic(CommunityFragment.this, true);
                        }
                    }
                }
            }
        });
    }

    public void setOnShouldShowTopicListener(LifeFragment.OnShouldShowTopicListener listener) {
        showTopicListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // For request code 149, action 0 opens a blank new-topic screen. Action 1 opens it flagged
        // as a comment on the returned post id; other actions do nothing.
        if (requestCode == 149) {
            int action = -1;
            long postId = 0;
            if (data != null) {
                action = data.getIntExtra("from_community_fix_action", -1);
                postId = data.getLongExtra("id", 0);
            }
            if (action == 0) {
                openNewTopic();
            } else if (action == 1) {
                Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", postId);
                startActivity(intent);
            }
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);

        bgPopup = (ImageView) findViewById(R.id.bg_popup);

        mEmpty = findViewById(R.id.empty);
        // The empty view is made to consume touches, so taps on it do not reach views underneath.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        operIv = (ImageView) findViewById(R.id.oper_iv);
        updateOperVisibility();

        topView = findViewById(R.id.topview);
        bottomLineIv = (ImageView) findViewById(R.id.bottom_line_iv);
        BtBottomLineHelper.initTitleBarBottomLineGone(bottomLineIv);
        operIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOperator()) {
                    openOperList();
                }
            }
        });
        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // Top-bar callbacks select pages here through setCurrentItem.
        viewPager.setScrollable(false);
        viewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one attached, which bounds how many children
        // the page loops below visit.
        viewPager.setOffscreenPageLimit(2);
        topHorizontalView = (CommunityTopHorizontalView) findViewById(R.id.top_group);
        topHorizontalView.setListener(this);
    }

    private void openOperList() {
        Intent intent = new Intent(getContext(), CommunityOperListActivity.class);
        startActivity(intent);
    }

    private void updateOperVisibility() {
        if (operIv == null) return;
        if (Utils.isOperator()) {
            operIv.setVisibility(View.VISIBLE);
        } else {
            operIv.setVisibility(View.GONE);
        }
    }

    private void openNewTopic() {
        Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
        startActivity(intent);
    }

    private void loadCategories(long cid) {
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        List<Category> list = mgr.getCategoryList();
        // Cached categories, when present, are shown before the network reply. With no cache, the
        // fragment enters its loading state.
        if (list == null || list.isEmpty())
            setState(1, false, true, false);
        else {
            setState(0, false, false, false);
            List<Category> validList = filterValidCategories(list);
            showCategories(validList);
            setupPagerAdapter(validList);
        }

        // A non-positive cid is replaced with 2 before it is sent. Example: on a plain entry the
        // parent's cid is -1, so 2 is requested.
        if (cid <= 0) cid = 2L;
        // If a request is already outstanding, no second one is sent, and that request's reply
        // will refresh the screen.
        if (categoryRequestId == 0) {
            categoryRequestId = mgr.requestCategories(cid, true);
            if (topHorizontalView != null) {
                topHorizontalView.setClickIndex(-1);
            }
        }
    }

    /**
     * Returns whether the hour has elapsed, even when an outstanding request means no new one is
     * sent. Callers use that value to decide whether to show refresh views.
     */
    private boolean checkCategoryRefresh() {
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        long lastTime = mgr.getLastCategoryRefreshTime();
        // categories are re-requested at most once an hour
        boolean refresh = System.currentTimeMillis() - lastTime > 3600000L;
        if (refresh && categoryRequestId == 0) {
            long cid = getCurrentCid();
            categoryRequestId = mgr.requestCategories(cid, true);
            if (topHorizontalView != null) {
                topHorizontalView.setClickIndex(-1);
            }
        }
        return refresh;
    }

    /**
     * True only when the current page's cid is 1 and the utility reports a newer community flag.
     */
    private boolean hasNewFlag() {
        if (getCurrentCid() == 1L) {
            return Utils.isCommunityNewFlagUpdate();
        }
        return false;
    }

    /**
     * If a request is already outstanding, nothing happens and the parent's cid is left in place.
     * Otherwise the cid is consumed and cleared, as in onActivityCreated.
     */
    public void refreshByQbburl() {
        CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
        if (categoryRequestId == 0) {
            long cid = getParentCid();
            setParentCid(-1);
            categoryRequestId = mgr.requestCategories(cid, true);
            if (topHorizontalView != null) {
                topHorizontalView.setClickIndex(-1);
            }
        }
    }

    /**
     * The topic listener is updated first. Then a deferred first load, if still pending and the
     * tab is now active, runs at once.
     */
    public void onFragmentSelected() {
        if (showTopicListener != null) {
            showTopicListener.shouldShowTopic(this, isShowTopicView());
        }
        if (isCommunityTabActive()) {
            if (pendingTask != null) {
                MyApplication.mHandler.removeCallbacks(pendingTask);
                pendingTask = null;
                loadCategories(initialCid);
            }
        }

        // move to community tab, then show popup
        List<User> list = BTEngine.singleton().getCommunityMgr().getWelcomeUsers();
        // Same effect as showRecommDialog, but gated on the parent being the current tab rather
        // than on the community tab being active. The three flags are cleared before the dialog
        // opens, so it appears at most once per arming.
        if (shouldShowRecommDlg()) {
            if (list != null && list.size() > 0) {
                if (isParentCurrentTab()) {
                    BTEngine.singleton().getCommunityMgr().isVisitNumZero = false;
                    BTEngine.singleton().getSpMgr().setCommunityShowRecommUserFlag(false);
                    CommunityMgr.isNeedShowRecommDlg = false;
                    BTDialog.showCommunityRecommUsersDialog(getContext(), list, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            BTEngine.singleton().getCommunityMgr().deleteWelcomeUsers();
                            addRecommUseLog(false);
                        }

                        @Override
                        public void onNegativeClick() {
                            addRecommUseLog(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns 0 when the pager or its current page view is missing; callers compare the result
     * with 1.
     */
    public long getCurrentCid() {
        if (viewPager != null) {
            View current = getPageViewAt(viewPager.getCurrentItem());
            if (current != null && current instanceof CommunityPageListView) {
                return ((CommunityPageListView) current).getCid();
            }
        }
        return 0;
    }

    /**
     * An empty list shows the empty view and leaves the bar untouched. Otherwise the bar is
     * initialised and red points are checked.
     */
    private void showCategories(List<Category> list) {
        if (list == null || list.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
            if (topHorizontalView == null) {
                return;
            }
            // A category with id -10000 is appended unless isContainerMineCategory finds an entry
            // whose id is Long.MAX_VALUE. The list is changed in place, and callers pass the same
            // list to setupPagerAdapter, so the appended entry also becomes a pager page.
            if (!isContainerMineCategory(list)) {
                Category category = new Category();
                category.setId(-10000L);
                category.setName(getString(R.string.mine));
                if (list != null) {
                    list.add(category);
                }
            }
            topHorizontalView.initialize(list);
            checkRedPoint();
        }
    }

    /**
     * Scans for an entry whose id equals Long.MAX_VALUE, skipping null entries and null ids. It
     * returns false for a null or empty list.
     */
    public boolean isContainerMineCategory(List<Category> list) {
        boolean ret = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Category cateogry = list.get(i);
                if (cateogry != null && cateogry.getId() != null && cateogry.getId() == Long.MAX_VALUE) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Pager children are not kept in adapter order, because instantiateItem inserts each page at
     * index 0. Pages are therefore found by the position stored as their tag, and null is returned
     * if no attached child matches.
     */
    private View getPageViewAt(int pos) {
        if (viewPager == null) return null;
        int childCount = viewPager.getChildCount();
        int tag = -1;
        for (int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);
            if (child != null) {
                try {
                    tag = (int) child.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tag == pos) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * With no cached welcome users, fetches them and leaves the dialog to the
     * "/community/recommend/user/get" receiver. Otherwise the dialog is shown directly.
     */
    private void maybeShowRecommUsers() {
        if (shouldShowRecommDlg()) {
            CommunityMgr mgr = BTEngine.singleton().getCommunityMgr();
            List<User> list = mgr.getWelcomeUsers();
            if (list == null || list.isEmpty()) {
                mgr.requestRecommUsers(0, true);
            } else {
                showRecommDialog(list);
            }
        }
    }

    /**
     * Always returns a new list, never null, dropping null categories and those with a null id. A
     * null input gives an empty list.
     */
    private List<Category> filterValidCategories(List<Category> categories) {
        List<Category> filteredCategories = new ArrayList<Category>();
        if (categories != null) {
            for (Category category : categories) {
                if (category != null && category.getId() != null) {
                    filteredCategories.add(category);
                }
            }
        }
        return filteredCategories;
    }

    /**
     * The first call creates the adapter and attaches it. Later calls swap the list and notify;
     * because getItemPosition returns POSITION_NONE, every page is rebuilt.
     */
    private void setupPagerAdapter(List<Category> categories) {
        if (categories == null || categories.isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }

        if (pagerAdapter == null) {
            pagerAdapter = new CategoryPagerAdapter(categories);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setCategories(categories);
            pagerAdapter.notifyDataSetChanged();
            // Posted so that the current-tab flags are applied after the pager has laid out the
            // rebuilt pages; run directly, it would find the old children.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    updateCurrentTab(viewPager.getCurrentItem());
                }
            });
        }
    }

    /**
     * Does nothing unless the community tab is active. Clearing the visit, preference and static
     * flags before showing keeps shouldShowRecommDlg from arming the dialog again.
     */
    private void showRecommDialog(final List<User> list) {
        if (!isCommunityTabActive()) {
            return;
        }
        BTEngine.singleton().getCommunityMgr().isVisitNumZero = false;
        BTEngine.singleton().getSpMgr().setCommunityShowRecommUserFlag(false);
        CommunityMgr.isNeedShowRecommDlg = false;
        BTDialog.showCommunityRecommUsersDialog(getContext(), list, new BTDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                BTEngine.singleton().getCommunityMgr().deleteWelcomeUsers();
                addRecommUseLog(false);
            }

            @Override
            public void onNegativeClick() {
                addRecommUseLog(true);
            }
        });
    }

    /**
     * Skipped when the community tab is not active; event, track and channel label are forwarded
     * into the analytics extension info.
     */
    private void logBatchFollow(String snsType, String extra, String event, String logTrack) {
        if (!isCommunityTabActive()) {
            return;
        }
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List_Overlay", event, logTrack,
                AliAnalytics.getLogExtInfo(snsType, extra, null, null, null, null, null, null));
    }

    @Override
    public boolean onCanLog() {
        return isCommunityTabActive();
    }

    /**
     * Has a side effect: either the zero-visit flag or the stored preference sets the static
     * isNeedShowRecommDlg to true. The flag then stays true until a dialog clears it, even if both
     * sources turn false.
     */
    private boolean shouldShowRecommDlg() {
        boolean show = BTEngine.singleton().getSpMgr().isShowCommunityRecommUser();
        if (BTEngine.singleton().getCommunityMgr().isVisitNumZero || show) {
            CommunityMgr.isNeedShowRecommDlg = true;
        }
        return CommunityMgr.isNeedShowRecommDlg;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (topHorizontalView != null) {
            topHorizontalView.update(position);
        }
        // The back-duration log for the page being left is written before updateCurrentTab moves
        // currentPosition, because it needs the old position's page name.
        if (currentPosition >= 0 && currentPosition != position) {
            if (getBTActivity() != null) {
                addBackLog(getPageName(currentPosition), getBTActivity().getBackDuration());
                getBTActivity().resetBackTime();
            }
        }
        // The page moved to is refreshed, the current-tab flags and read-time logging are updated,
        // and every attached page re-evaluates auto-scrolling.
        refreshPageAt(position);
        updateCurrentTab(position);
        updateAutoScrollAll();

        if (showTopicListener != null) {
            showTopicListener.shouldShowTopic(this, isShowTopicView());
        }
        // Reads the category at the selected position from the adapter's list to log the switch
        // with its cid and no duration.
        if (pagerAdapter != null && pagerAdapter.getCategories() != null) {
            Category category = pagerAdapter.getCategories().get(position);
            if (category != null && category.getId() != null) {
                AliAnalytics.logCommunityV3("Community_Main", "Switch",
                        null, buildLogExtMap(category.getId(), -1L));
                if (category.getId() == 1L) {
                    int childCount = viewPager.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = viewPager.getChildAt(i);
                        if (child != null && child instanceof CommunityPageListView) {
                            ((CommunityPageListView) child).getCid();
                        }
                    }
                }
            }

        }
    }

    /**
     * Logs the leave of the previous position, then marks exactly the page tagged with pos as
     * current and every other attached page as not current. An analytics event records the
     * selected page's cid.
     */
    private void updateCurrentTab(int pos) {
        if (viewPager == null) return;

        // Must run before the loop, so that the read time is charged to the page being left.
        logPageLeave(pos, false);

        int childCount = viewPager.getChildCount();
        int tag = -1;
        for (int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);
            if (child == null || !(child instanceof CommunityPageListView))
                continue;
            try {
                tag = (int) child.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag == pos) {
                CommunityPageListView page = (CommunityPageListView) child;
                page.setCurrentTab(true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("Type", String.valueOf(page.getCid()));
                Flurry.logEvent("Select Community Category", map);
            } else {
                ((CommunityPageListView) child).setCurrentTab(false);
            }
        }
    }

    /**
     * Only attached pages can be refreshed; a position with no attached child is skipped.
     */
    private void refreshPageAt(int pos) {
        View current = getPageViewAt(pos);
        if (current != null && current instanceof CommunityPageListView) {
            ((CommunityPageListView) current).refresh();
        }
    }

    private void refreshCurrentPage() {
        if (viewPager != null) {
            refreshPageAt(viewPager.getCurrentItem());
        }
    }

    private void updateAutoScrollAll() {
        if (viewPager == null) return;
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewPager.getChildAt(i);
            if (child == null || !(child instanceof CommunityPageListView)) continue;
            ((CommunityPageListView) child).updateAutoScroll();
        }
    }

    /**
     * Backs the pager with one CommunityPageListView per category. Each page is created on demand
     * and fully destroyed when removed.
     */
    class CategoryPagerAdapter extends PagerAdapter {
        private List<Category> categories;
        /**
         * Remembers which cids already had a page built. Only the first build of a cid's page
         * shows the refresh view, and only while a category request is outstanding.
         */
        private LongSparseArray<Boolean> visitedCids;

        CategoryPagerAdapter(List<Category> categories) {
            this.categories = categories;
            visitedCids = new LongSparseArray<>();
        }

        public List<Category> getCategories() {
            return categories;
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        /**
         * Returns null when the position is outside the list or holds a null category.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Category category = null;
            try {
                category = categories.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (category == null) {
                return null;
            }
            final CommunityPageListView pageView = new CommunityPageListView(getContext(), CommunityFragment.this);
            // On first display, only the page at topIndex is created at once; the others are
            // created 500 ms later. After categoryInited is set, every page is created
            // immediately.
            if (!categoryInited) {
                if (position == topIndex) {
                    pageView.onCreate(getBTActivity(), category, pageOffset);
                } else if (MyApplication.mHandler != null) {
                    final Category pendingCategory = category;
                    MyApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageView.onCreate(getBTActivity(), pendingCategory, pageOffset);
                        }
                    }, 500);
                } else {
                    pageView.onCreate(getBTActivity(), category, pageOffset);
                }
            } else {
                pageView.onCreate(getBTActivity(), category, pageOffset);
            }
            if (visitedCids != null && category.getId() != null) {
                if (visitedCids.get(category.getId()) == null) {
                    if (categoryRequestId != 0) {
                        pageView.showRefreshView();
                    }
                }
                visitedCids.put(category.getId(), true);
            }
            pageView.setOnCommunityShareListener(CommunityFragment.this);
            pageView.setOnQbb6UrlListener(CommunityFragment.this);
            pageView.setOnPlayVideoListener(CommunityFragment.this);
            pageView.setOnCanLogListener(CommunityFragment.this);

            pageView.setOnAdCloseClickListener(new CommunityBaseListView.OnAdCloseClickListener() {
                @Override
                public void onAdCloseClick(CommunityPromItem item) {
                    if (item != null) {
                        BTEngine.singleton().getConfig().addAdToBlackList(item.adBaseItem);
                    }
                }
            });

            // The tag set here is the position that getPageViewAt and updateCurrentTab look up
            // later.
            container.addView(pageView, 0);
            pageView.setTag(position);
            return pageView;
        }

        /**
         * The object is the page view returned by instantiateItem, so it is torn down and removed
         * from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                ((CommunityPageListView) object).onDestroy();
                container.removeView((View) object);
            }
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
         * pages always match the current category list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * If the position changes, setCurrentItem triggers onPageSelected. Tab flags, red points and
     * topic view state are then applied again here.
     */
    @Override
    public void onTopItemClick(int pos) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pos, false);
        }
        updateCurrentTab(pos);
        //设置我的红点
        checkRedPoint();
        checkTopicViewState();
    }

    /**
     * Before the first selection, selectPage is posted rather than run, so the pager has taken in
     * the adapter first. The position is stored either way for instantiateItem.
     */
    @Override
    public void onTopInited(final int pos) {
        topIndex = pos;
        if (viewPager != null) {
            if (!categoryInited) {
                if (MyApplication.mHandler != null) {
                    MyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPage(pos);
                        }
                    });
                }
            } else {
                selectPage(pos);
            }

        }
    }

    /**
     * Marks categoryInited, which switches instantiateItem to immediate page creation and
     * onTopInited to direct selection.
     */
    private void selectPage(int pos) {
        viewPager.setCurrentItem(pos, false);
        updateCurrentTab(pos);
        categoryInited = true;
    }

    @Override
    public void onClickMe() {
        long uid = BTEngine.singleton().getUserMgr().getUID();
        openMyCommunity(uid);
    }

    /**
     * A uid of 0 is ignored and no screen opens.
     */
    private void openMyCommunity(long uid) {
        if (uid == 0) {
            return;
        }
        startActivity(MyCommunityActivity.buildIntent(getActivity(), uid));
    }

    /**
     * The share bar is built lazily on the first share. The ids are stored now because the channel
     * arrives later, through sharePost.
     */
    @Override
    public void onShare(long cid, long postId) {
        if (shareBar == null) {
            initShareBar();
        }
        shareCid = cid;
        sharePostId = postId;
        showShareBar();
    }

    /**
     * Only the channel callback does work; choosing a channel runs sharePost with its code.
     */
    private void initShareBar() {
        shareBar = new QbbShareBar(getContext(), 2);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShare(int type) {
                sharePost(type);
            }
        });
    }

    /**
     * Sets displayWidth and displayHeight on the item; maxD holds the height and minD the width.
     * Multi-image posts, or items without file data, get a square imageWidth cell. Example: a
     * single 600x900 image gives a ratio of 1.5, capped to 1.34, so the height is 666 and the
     * width (int)(666/1.34)=497.
     */
    private void applyImageSize(FileItem fi, boolean one) {
        if (fi != null) {
            int minD = imageWidth;
            int maxD = minD;
            // File data is parsed from gsonData only when needed, and the result is stored on the
            // item for later readers.
            if (!one || (fi.fileData == null && TextUtils.isEmpty(fi.gsonData))) {
                maxD = minD;
            } else {
                if (fi.fileData == null) {
                    if (fi.local) {
                        fi.fileData = FileDataUtils.createLocalFileData(fi.gsonData);
                    } else {
                        fi.fileData = FileDataUtils.createFileData(fi.gsonData);
                    }
                }
                if (fi.fileData != null) {
                    if (fi.local) {
                        if (fi.fileData instanceof LocalFileData) {
                            LocalFileData tmp = (LocalFileData) fi.fileData;
                            if (tmp.getHeight() != null) {
                                maxD = tmp.getHeight();
                            }
                            if (tmp.getWidth() != null) {
                                minD = tmp.getWidth();
                            }
                        }
                    } else {
                        if (fi.fileData instanceof FileData) {
                            FileData tmp = (FileData) fi.fileData;
                            if (tmp.getHeight() != null) {
                                maxD = tmp.getHeight();
                            }
                            if (tmp.getWidth() != null) {
                                minD = tmp.getWidth();
                            }
                        }
                    }
                }
                // A missing or non-positive dimension falls back to the square imageWidth cell.
                if (minD <= 0 || maxD <= 0) {
                    minD = imageWidth;
                    maxD = minD;
                } else {
                    // The longer side becomes bigImageWidth, and the other side is divided by the
                    // aspect ratio, capped at 1.34. Example: 800 wide by 600 high gives a ratio of
                    // 1.333, so the width is 666 and the height (int)(666/1.333)=499.
                    if (maxD > minD) {
                        float ratio = (float) maxD / minD;
                        if (ratio > 1.34F || ratio == 0) {
                            ratio = 1.34F;
                        }
                        maxD = bigImageWidth;
                        minD = (int) (maxD / ratio);
                    } else {
                        float ratio = (float) minD / maxD;
                        if (ratio > 1.34F || ratio == 0) {
                            ratio = 1.34F;
                        }
                        minD = bigImageWidth;
                        maxD = (int) (minD / ratio);
                    }
                }
            }

            // On small screens both sides shrink by 1.34. Example: 666 becomes
            // (int)(666/1.34)=497.
            fi.displayHeight = isSmallScreen ? (int) (maxD / 1.34F) : maxD;
            fi.displayWidth = isSmallScreen ? (int) (minD / 1.34F) : minD;

        }
    }

    /**
     * Looks the post up by the ids stored in onShare; it may return null if the post is no longer
     * cached.
     */
    protected Post getSharePost() {
        return BTEngine.singleton().getCommunityMgr().getPost(sharePostId, shareCid);
    }

    /**
     * If the stored post cannot be found, the share is dropped. The channel code decides the title
     * and which send call is used.
     */
    private void sharePost(int type) {
        Post post = getSharePost();
        if (post == null) {
            return;
        }

        long id = 0;
        if (post.getId() != null) {
            id = post.getId();
        }

        // If the first item has a media banner, the item is rebuilt through the four-argument
        // constructor before its files are read.
        CommunityPostItem postItem = new CommunityPostItem(0, post, getContext());
        if (postItem.mMediaBanner != null) {
            postItem = new CommunityPostItem(0, post, false, getContext());
        }
        // Only the first file is sized, and it gets the large layout only when it is the sole
        // file. This must run before getShareImageUrl and getShareBitmap, which read its display
        // size.
        if (postItem.fileItemList != null) {
            if (postItem.fileItemList.size() == 1) {
                applyImageSize(postItem.fileItemList.get(0), true);
            } else if (postItem.fileItemList.size() > 1) {
                applyImageSize(postItem.fileItemList.get(0), false);
            }
        }
        AgencySNS agencySNS;
        logBatchFollow(snsTypeName(type), null, "Share", postItem.logTrackInfo);

        agencySNS = BTEngine.singleton().getAgencySNS();

        String text = getShareText(postItem);
        String image = getShareImageUrl(postItem);
        String imageUrl = Utils.addTrackIdToURL(getContext(), post.getShareUrl());
        Bitmap bitmap = getShareBitmap(postItem);

        // Channel 1 uses the post text as the title; channel 4 prefixes a second string resource
        // to it; all other channels keep the default title.
        String signTitle = getResources().getString(R.string.str_community_msg_topic_share_title);
        if (type == 1) {
            signTitle = text;
        } else if (type == 4) {
            signTitle = getResources().getString(R.string.str_community_msg_topic_share_title1) + text;
        }

        // shareBtType is 0 without an image, 4 for a video and 2 for an image; only the channel 10
        // call uses it. shareAsVideo chooses between the video and the post send call for channels
        // 0 and 1.
        boolean shareAsVideo = false;
        int shareBtType = 0;
        if (TextUtils.isEmpty(image)) {
            shareBtType = 0;
            shareAsVideo = false;
        } else if (isShareVideo(postItem)) {
            shareBtType = 4;
            shareAsVideo = true;
        } else {
            shareBtType = 2;
            shareAsVideo = false;
        }
        if (type == 0) {
            if (shareAsVideo) {
                agencySNS.sendCommunityVideoToWx(signTitle, text, imageUrl, 0, bitmap, "community");
            } else {
                agencySNS.sendCommunityPostToWx(signTitle, text, imageUrl, 0, bitmap, "community");
            }
        } else if (type == 1) {
            if (shareAsVideo) {
                agencySNS.sendCommunityVideoToWx(signTitle, text, imageUrl, 1, bitmap, "community");
            } else {
                agencySNS.sendCommunityPostToWx(signTitle, text, imageUrl, 1, bitmap, "community");
            }

        } else if (type == 2) {
            // When the post has no image, a fixed icon URL is sent in its place.
            agencySNS.shareToQQ(getActivity(), imageUrl, signTitle, TextUtils.isEmpty(image) ? "https://static.example/icons/msg/share_icon.png" : image
                    , text, false, null, "community");
        } else if (type == 3) {
            ArrayList<String> lists = new ArrayList<>();
            lists.add(TextUtils.isEmpty(image) ? "https://static.example/icons/msg/share_icon.png" : image);
            agencySNS.shareToQzone(getActivity(), signTitle, imageUrl, text, lists, null, false, "community");
        } else if (type == 4) {
            agencySNS.sendCommunityTopicToSina(getActivity(), signTitle, text, imageUrl, bitmap, "community");
            // Any Sina state other than 2 starts authorization. Its success callback posts
            // sharePost(4) again, so the share repeats once authorized.
            if (Utils.getSinaState() != 2) {
                authFromSina(false, 0);
            }
        } else if (type == 10) {
            // Without an inner URL, a detail URL is generated from the post id, which is 0 when
            // the post has no id.
            String url = post.getInnerUrl();
            if (TextUtils.isEmpty(url)) {
                url = Utils.generateCommunityPostDetailQbb6Url(id);
            }
            String mediaUrl = getShareMediaUrl(postItem);
            BTShareUtils.shareToIM(getActivity(), getResources().getString(R.string.str_im_share_topic_title), mediaUrl, text, url, 3, shareBtType
            , null, "community");
        }
    }

    protected void authFromSina(boolean forceOauth, final int type) {
        BTEngine.singleton().getAgencySNS().authFromSina(getActivity(),
                forceOauth, type,
                new AgencySNS.OnSinaAuthListener() {
                    @Override
                    public void onAuth(int status, String token, String uid, String expiresIn) {
                        // Only status 0 repeats the share, and it is posted to the main handler
                        // rather than run inside the callback.
                        if (status == 0) {
                            if (MyApplication.mHandler != null) {
                                MyApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sharePost(4);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Uses the first file's url when set. Otherwise it builds a fit-in URL at the item's display
     * size; a local or unparsable file gives null.
     */
    private String getShareImageUrl(CommunityPostItem postItem) {
        String imageUrl = null;
        if (postItem == null) {
            return imageUrl;
        }
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    imageUrl = fileItem.url;
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    if (fileItem.fileData != null) {
                        if (fileItem.fileData instanceof FileData) {
                            try {
                                // Failures in building the fit-in URL are caught, and the method
                                // returns null.
                                String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                                if (urls != null) {
                                    imageUrl = urls[0];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return imageUrl;
    }


    /**
     * Depends only on the first file item; a post with no files counts as not a video.
     */
    private boolean isShareVideo(CommunityPostItem postItem) {
        if (postItem == null) {
            return false;
        }
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                return fileItem.isVideo;
            }
        }
        return false;
    }


    /**
     * Falls back to the raw gsonData when the first file has no url, so the result may be unparsed
     * file data rather than a URL.
     */
    private String getShareMediaUrl(CommunityPostItem postItem) {
        String mediaUrl = null;
        if (postItem == null) {
            return mediaUrl;
        }
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    mediaUrl = fileItem.url;
                } else {
                    mediaUrl = fileItem.gsonData;
                }
            }
        }
        return mediaUrl;
    }

    /**
     * Picks a path or URL for the first file and asks the image loader for a cached bitmap at the
     * item's display size. The result may be null when nothing is cached.
     */
    private Bitmap getShareBitmap(CommunityPostItem postItem) {
        Bitmap bitmap = null;
        if (postItem == null) {
            return bitmap;
        }
        String image = null;
        int dw = 0;
        int dh = 0;
        if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
            FileItem fileItem = postItem.fileItemList.get(0);
            if (fileItem != null) {
                dw = fileItem.displayWidth;
                dh = fileItem.displayHeight;
                image = fileItem.cachedFile;
                // A file with a url but no gsonData maps to a cache file named by the MD5 of id
                // plus url. If the digest fails, the name falls back to the bare id, with ".jpg"
                // in both cases.
                if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                    String md5String = null;
                    try {
                        md5String = new MD5Digest().md5crypt(fileItem.id + fileItem.url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(md5String)) {
                        image = Config.getCommunityCachePath() + File.separator + fileItem.id + ".jpg";
                    } else {
                        image = Config.getCommunityCachePath() + File.separator + md5String + ".jpg";
                    }
                } else {
                    if (fileItem.fileData == null) {
                        if (fileItem.local) {
                            fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                        } else {
                            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                        }
                    }
                    // Local files use their existing path; remote files use the fit-in URL, as in
                    // getShareImageUrl.
                    if (fileItem.fileData != null) {
                        if (fileItem.local) {
                            if (fileItem.fileData instanceof LocalFileData) {
                                image = ((LocalFileData) fileItem.fileData).getExistFilePath();
                            }
                        } else {
                            if (fileItem.fileData instanceof FileData) {
                                String[] urls = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                                if (urls != null) {
                                    image = urls[0];
                                }
                            }
                        }
                    }
                }
            }
        }
        bitmap = BTImageLoader.getCacheBitmap(SimpleImageLoader.with(this), image, dw, dh, 0.0F, 2);
        return bitmap;

    }

    /**
     * Returns null for a null item and an empty string when no content is non-empty. Otherwise it
     * joins the non-empty contents with no separator.
     */
    private String getShareText(CommunityPostItem postItem) {
        String text = null;
        if (postItem == null) {
            return text;
        }
        StringBuilder msg = new StringBuilder();
        if (postItem.contents != null) {
            for (String content : postItem.contents) {
                if (!TextUtils.isEmpty(content)) {
                    msg.append(content);
                }
            }
        }
        // Text is cut to 140 characters. Example: 200 joined characters yield the first 140.
        if (msg.length() > 140) {
            return msg.substring(0, 140);
        }
        return msg.toString();
    }

    /**
     * Shows the bar only if it exists and is hidden; hideShareBar mirrors this.
     */
    private void showShareBar() {
        if (shareBar != null) {
            if (!shareBar.isShareBarShow()) {
                shareBar.showShareBar();
            }
        }
    }

    private void hideShareBar() {
        if (shareBar != null) {
            if (shareBar.isShareBarShow()) {
                shareBar.hideShareBar();
            }
        }
    }

    /**
     * Maps channel codes to analytics labels; any unlisted code gets the same label as code 10.
     */
    private String snsTypeName(int type) {
        String snsType = "Sns_Type_IM";
        if (type == 0) {
            snsType = "Sns_Type_Wechat";
        } else if (type == 1) {
            snsType = "Sns_Type_Wechat_Quan";
        } else if (type == 2) {
            snsType = "Sns_Type_QQ";
        } else if (type == 3) {
            snsType = "Sns_Type_QQ_Zone";
        } else if (type == 4) {
            snsType = "Sns_Type_Weibo";
        } else if (type == 10) {
            snsType = "Sns_Type_IM";
        }
        return snsType;

    }

    /**
     * All playback options are passed as false or 0, with this fragment given as both host and
     * listener.
     */
    @Override
    public void onPlayVideo(boolean full, Object object) {
        BTVideoUtils.playVideo(this, 0, 0, full, object, false, false, false, this);
    }

    @Override
    public void onAdVideoClick(FileItem fileItem) {
        FileDataUtils.playVideo(getBTActivity(), fileItem);
    }

    /**
     * Every intent this fragment builds through the base class carries the "from_community" flag.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    /**
     * Falls back to "Community_Main" when no current page view is attached.
     */
    @Override
    public String getPageName() {
        if (viewPager != null) {
            View current = getPageViewAt(viewPager.getCurrentItem());
            if (current != null && current instanceof CommunityPageListView) {
                return ((CommunityPageListView) current).getPageName();
            }
        }
        return "Community_Main";
    }

    public String getPageName(int position) {
        if (viewPager != null) {
            View current = getPageViewAt(position);
            if (current != null && current instanceof CommunityPageListView) {
                return ((CommunityPageListView) current).getPageName();
            }
        }
        return "Community_Main";
    }

    /**
     * Auto-refreshes only the current page and updates the operator icon, since the operator
     * status may have changed.
     */
    public void refreshByTabClick() {
        if (viewPager != null) {
            View current = getPageViewAt(viewPager.getCurrentItem());
            if (current != null && current instanceof CommunityPageListView) {
                ((CommunityPageListView) current).autoRefresh();
            }
        }
        updateOperVisibility();
    }

    /**
     * With no request outstanding, the fragment simply leaves its loading state. With one
     * outstanding that the hourly check reports as due, the current page shows its refresh view.
     */
    public void refreshOnTabClickIfNeed() {
        BTLog.d("CommunityFragment", "refreshOnTabClickIfNeed: requestId = " + categoryRequestId);
        boolean refreshed = checkCategoryRefresh();
        if (categoryRequestId == 0) {
            setState(0, false, false, false);
        } else if (refreshed) {
            if (viewPager != null) {
                View current = getPageViewAt(viewPager.getCurrentItem());
                if (current instanceof CommunityPageListView) {
                    ((CommunityPageListView) current).showRefreshView();
                }
            }
        }
    }

    /**
     * Duration is added only when positive, so callers pass -1 for switch events that carry no
     * time.
     */
    private HashMap<String, String> buildLogExtMap(long cid, long duration) {
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Cid", String.valueOf(cid));
        if (duration > 0) {
            ext.put("Duration", String.valueOf(duration));
        }
        return ext;
    }

    /**
     * Logs read time for currentPosition when the position changes or force is set, then restarts
     * the timer at the new position. Example: leaving position 0 for 2 after 5000 ms logs page 0's
     * cid with duration 5000, and currentPosition becomes 2.
     */
    private void logPageLeave(int position, boolean force) {
        if (pagerAdapter != null) {
            if ((currentPosition >= 0) &&
                    (currentPosition != position || force)) {
                List<Category> categories = pagerAdapter.getCategories();
                // A stale currentPosition beyond the current list, which can happen after
                // categories change, is not logged, but the timer and position are still reset.
                if (categories != null && currentPosition < categories.size()) {
                    Category handleCategory = categories.get(currentPosition);
                    if (handleCategory.getId() != null) {
                        long duration = SystemClock.elapsedRealtime() - pageStartTime;
                        Log.d("CommunityFragment", "onPageSelected: " + duration);
                        AliAnalytics.logPageEvent(getPageName(currentPosition),
                                "Page_Read", null, buildLogExtMap(handleCategory.getId(), duration));
                    }
                }
                pageStartTime = SystemClock.elapsedRealtime();
                currentPosition = position;
                return;
            }
        }
        // On the first call, nothing is logged; the position and start time are only recorded.
        // Later calls with an unchanged position and no force, or before the adapter exists,
        // change nothing.
        if (currentPosition == -1) {
            pageStartTime = SystemClock.elapsedRealtime();
            currentPosition = position;
        }
    }

    /**
     * Forces a read log for the current page. It assumes the pager exists.
     */
    public void addCategoryPageReadLog() {
        logPageLeave(viewPager.getCurrentItem(), true);
    }

    public void addPageReadLog() {
        AliAnalytics.logPageEvent("Community_Main",
                "Page_Read", mLogTrack,
                AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    /**
     * Restarts both the fragment-level and the page-level read timers together.
     */
    public void resetStartTime() {
        mFragmentStartTime = SystemClock.elapsedRealtime();
        pageStartTime = SystemClock.elapsedRealtime();
    }

    public void resumeLog() {
        if (isCommunityTabActive()) {
            if (viewPager != null) {
                View current = getPageViewAt(viewPager.getCurrentItem());
                if (current != null && current instanceof CommunityPageListView) {
                    ((CommunityPageListView) current).addLogIfNeed();
                }
            }
        }
    }

    /**
     * The dialog choice is logged through whichever page is current; nothing is logged if none is
     * attached.
     */
    public void addRecommUseLog(boolean isCancel) {
        if (viewPager != null) {
            View current = getPageViewAt(viewPager.getCurrentItem());
            if (current != null && current instanceof CommunityPageListView) {
                ((CommunityPageListView) current).addRecommUserLog(isCancel);
            }
        }
    }

    /**
     * Acts only while the community tab is active. On cid 1, the follow tab is refreshed when a
     * new flag exists and the red point is always cleared; on any other cid, the red point is
     * shown when the flag is newer.
     */
    public void checkRedPoint() {
        if (isCommunityTabActive()) {
            if (getCurrentCid() == 1L) {
                if (hasNewFlag()) {
                    if (viewPager != null) {
                        View current = getPageViewAt(viewPager.getCurrentItem());
                        if (current instanceof CommunityPageListView) {
                            ((CommunityPageListView) current).refreshFollowTab();
                        }
                    }
                }

                hideCommunityRed();
            } else {
                setUpCommunityRed();
            }
        }
    }

    public void checkTopicViewState() {
        boolean isShowTopicView = isShowTopicView();
        if (showTopicListener != null) {
            showTopicListener.shouldShowTopic(this, isShowTopicView);
        }
    }

    public void setUpCommunityRed() {
        if (Utils.isCommunityNewFlagUpdate()) {
            if (topHorizontalView != null) {
                topHorizontalView.showFollowRedPoint();
            }
        }
    }

    public void hideCommunityRed() {
        if (topHorizontalView != null) {
            topHorizontalView.hideFollowRedPoint();
        }
        Config config = BTEngine.singleton().getConfig();
        // Copying the cloud time into the local time marks the flag as seen, so later checks
        // report nothing new until the cloud time advances.
        config.setCommunityFlagLocalTime(config.getCommunityFlagCloudTime());
    }

    /**
     * True on every category except cid 1 while the tab is active. On cid 1, the page view
     * decides; when the tab is inactive, the result is false.
     */
    public boolean isShowTopicView() {
        if (isCommunityTabActive()) {
            if (getCurrentCid() != 1L) {
                return true;
            }
            View current = getPageViewAt(viewPager.getCurrentItem());
            if (current instanceof CommunityPageListView) {
                return ((CommunityPageListView) current).isShowTopicView();
            }
        }
        return false;
    }

    /**
     * Called by the overlay receiver, and only hides the share bar.
     */
    private void onOverlayClosed() {
        hideShareBar();
    }

}
