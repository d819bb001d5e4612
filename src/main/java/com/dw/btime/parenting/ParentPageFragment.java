/*
 * Hosts a two-page pager that switches between a parenting page (tab type 0) and a pregnancy page
 * (tab type 1), each shown by its own child fragment. The tab list comes from ParentAstMgr: a
 * cached response is applied at once, otherwise it is requested and applied when the
 * "/parenting/tab/get" message arrives. setupTabs keeps only types 0 and 1, caps the list at two,
 * and picks the starting page. Page changes then resume or pause the child fragments, restyle the
 * tab headers, clear unread badges and switch the calendar or "today" title controls. Music player
 * callbacks and analytics events are forwarded to whichever children exist, and tabItems,
 * currentPosition and pendingTabType hold the state that all of these paths share.
 */
package com.dw.btime.parenting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.bpgnt.PgntPagerFragment;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.parenting.ParentingTab;
import com.dw.btime.dto.parenting.ParentingTabListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.parenting.view.ParentingRootView;
import com.dw.btime.parenting.view.ParentingTabItem;
import com.dw.btime.parenting.view.ParentingViewPager;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment listens for clicks on the two tab header views through onClick, and for music
 * player state changes through the OnBBMusicPlayStateListener callbacks further down.
 */
public class ParentPageFragment extends BaseFragment implements View.OnClickListener, OnBBMusicPlayStateListener {

    private View titleBar;
    private View tabBarLine;
    private View emptyView;
    private View progressView;
    private View viewAnchor;

    private ImageView calendarIcon;

    private View datePickTip;
    private TextView todayText;

    private ImageView searchIcon;

    private ParentingViewPager viewPager;

    private View tab1View, tab2View;
    private ImageView tab1Line, tab2Line;
    private TextView tab1Text, tab2Text;
    private TextView tab1Count, tab2Count;
    private ImageView titleBg;

    private PgntPagerFragment pgntFragment;
    private ParentFragment parentFragment;
    private PageAdapter pageAdapter;

    /**
     * Index into tabItems of the selected page, matching the ViewPager position. getCurTabType
     * reads it, so it must be updated before any code that asks for the current tab type.
     */
    private int currentPosition = 0;
    /**
     * Holds at most two items, built by setupTabs. Index 0 is drawn by the tab1 views and index 1
     * by the tab2 views, and the order matches the pager positions.
     */
    private List<ParentingTabItem> tabItems;

    /**
     * Stays true until a tab response has been applied. The message handler applies a new response
     * only when this flag or the message's "refresh" extra is set, so later broadcasts do not
     * rebuild the pager.
     */
    private boolean needsRefresh = true;
    /**
     * Set in onCreate and cleared on the first onResume that runs while this is the visible tab.
     * Until then, onPageSelected skips the Switch_Module and back-duration logging, because
     * setupTabs may select a page during startup.
     */
    private boolean firstResume;

    /**
     * When this is false, tapping the calendar icon jumps back to today instead of opening or
     * closing the date picker.
     */
    private boolean calendarPickable = true;
    private ParentingRootView parentingRootView;
    /**
     * These are filled from the playing item in onPlay or by the public setters, and the child
     * fragments read them back through the getters.
     */
    private int currentAlbumId;
    private int currentAudioId;
    /**
     * Tab type requested by the tab activity, with -1 meaning no request. Either setupTabs or
     * onResume consumes it and then resets it to -1, so each request is applied once.
     */
    private int pendingTabType = -1;
    private BBMusicBar musicPlayBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting this in onCreate rather than in the field initializer also resets it when the
        // framework recreates the fragment.
        firstResume = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is recreated. On reuse it
        // is detached from its old parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.parent_main_fragment, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMusicBar();
        // Clearing this forces setupTabs to build a new adapter for the ViewPager just found,
        // instead of calling notifyDataSetChanged on an adapter bound to the previous view.
        pageAdapter = null;
        titleBar = findViewById(R.id.rl_title);
        tabBarLine = findViewById(R.id.tab_bar_line);
        BtBottomLineHelper.initTitleBarBottomLineGone(tabBarLine);
        calendarIcon = (ImageView) findViewById(R.id.iv_calendar);
        todayText = (TextView) findViewById(R.id.tv_today);
        viewAnchor = findViewById(R.id.view_anchor);
        // When picking is allowed, the tap toggles the date picker, and the tab bar line is hidden
        // while the picker is open. Otherwise it hides the picker and returns to today. Any tap
        // also hides the date-pick tip.
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgntFragment != null) {
                    if (datePickTip != null) {
                        datePickTip.setVisibility(View.GONE);
                    }
                    if (calendarPickable) {
                        if (pgntFragment.isPickingDate()) {
                            pgntFragment.hideDatePick();
                            tabBarLine.setVisibility(View.VISIBLE);
                            updateBottomLineUI(pgntFragment.getRecyclerListView());
                        } else {
                            pgntFragment.showDatePicker();
                            tabBarLine.setVisibility(View.INVISIBLE);
                            BtBottomLineHelper.initTitleBarBottomLineGone(pgntFragment.getRecyclerListView());
                        }
                        logEvent("Click_Cale", null);
                    } else {
                        pgntFragment.hideDatePick();
                        pgntFragment.back2Today();
                        tabBarLine.setVisibility(View.VISIBLE);
                        updateBottomLineUI(pgntFragment.getRecyclerListView());
                        logEvent("Click_Today", null);
                    }
                }
            }
        });
        // Tapping the "today" text always closes the picker, returns the pregnancy page to today
        // and restores the bottom line.
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pgntFragment != null) {
                    pgntFragment.hideDatePick();
                    pgntFragment.back2Today();
                    updateBottomLineUI(pgntFragment.getRecyclerListView());
                    tabBarLine.setVisibility(View.VISIBLE);
                    logEvent("Click_Today", null);
                }
            }
        });
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        searchIcon = (ImageView) findViewById(R.id.parent_search_iv);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("Open_Search", null);
                Intent intent = SearchContainerActivity.buildIntentToHotKey(getContext());
                startActivity(intent);
            }
        });
        viewPager = (ParentingViewPager) findViewById(R.id.fragment_view_pager);
        // There are at most two pages, so a limit of 1 keeps both child fragments alive. This is
        // why onPageSelected calls their onResume and onPause by hand.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This runs before currentPosition changes, so getCurTabType still reports the
                // page being left and the page-read record goes to that page.
                addPageReadLog();
                if (!firstResume && getBTActivity() != null) {
                    addBackLog(getBTActivity().getBackDuration());
                    getBTActivity().resetBackTime();
                }
                currentPosition = position;
                int type = getCurTabType();
                if (!firstResume) {
                    logEvent("Switch_Module", buildPageLog(type, false));
                }

                // The incoming page is resumed and checked for its dialog or overlay, and the
                // other page is paused. Type -1 touches neither child.
                if (type == 1) {
                    if (pgntFragment != null) {
                        pgntFragment.onResume();
                        pgntFragment.checkOverlay();
                        updateBottomLineUI(pgntFragment.getRecyclerListView());
                    }
                    if (parentFragment != null) {
                        parentFragment.onPause();
                    }
                } else if (type == 0) {
                    if (parentFragment != null) {
                        parentFragment.onResume();
                        parentFragment.checkBabySettingDlg();
                        updateBottomLineUI(parentFragment.getRecyclerListView());
                    }
                    if (pgntFragment != null) {
                        pgntFragment.onPause();
                    }
                    if (datePickTip != null) {
                        if (datePickTip.getVisibility() == View.VISIBLE) {
                            BTViewUtils.setViewGone(datePickTip);
                        }
                    }
                }
                updateTabStyles();
                // The last selected type is saved only for a real tab, so a -1 from an empty list
                // never overwrites it.
                if (type >= 0) {
                    BTEngine.singleton().getParentAstMgr().updateLastParentTab(type);
                }

                // The title shows the "today" control only when the picker is open and the picked
                // date is not today; showTitleCalendar makes that choice.
                boolean canBackTo = false;
                boolean isTheSameDay = false;
                if (pgntFragment != null) {
                    isTheSameDay = DateUtils.isTheSameDay(System.currentTimeMillis(),
                            pgntFragment.getCurrentDate().getTime());
                    canBackTo = pgntFragment.datePickerViewIsShown();
                }
                showTitleCalendar(canBackTo, isTheSameDay);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tab1View = findViewById(R.id.tab1);
        tab1View.setOnClickListener(this);
        tab2View = findViewById(R.id.tab2);
        tab2View.setOnClickListener(this);
        tab1Line = (ImageView) findViewById(R.id.tab1_line);
        tab2Line = (ImageView) findViewById(R.id.tab2_line);
        tab1Text = (TextView) findViewById(R.id.tab1_tv);
        tab2Text = (TextView) findViewById(R.id.tab2_tv);
        tab1Count = (TextView) findViewById(R.id.count_small1);
        tab2Count = (TextView) findViewById(R.id.count_small2);
        titleBg = (ImageView) findViewById(R.id.parent_title_bg);
        datePickTip = findViewById(R.id.ll_date_pick_tip);

        // Applies the large-font sizing to the tab titles. It runs before loadTabs, so the child
        // fragments are forwarded only if they were kept from an earlier view.
        if (BTEngine.singleton().getConfig().isLargeFont()) {
            onFontChanged();
        }
        parentingRootView = (ParentingRootView) rootView;
        // The "action_close_overlay" local broadcast hides the date-pick tip. onDestroy
        // unregisters the receiver.
        IntentFilter filter = new IntentFilter("action_close_overlay");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(localReceiver, filter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring the child fragments that the FragmentManager recreated lets
        // PageAdapter.getItem return them instead of creating duplicate instances.
        if (savedInstanceState != null) {
            try {
                FragmentManager fm = getChildFragmentManager();
                if (fm != null) {
                    parentFragment = (ParentFragment) fm.getFragment(savedInstanceState, "parentFragment");
                    pgntFragment = (PgntPagerFragment) fm.getFragment(savedInstanceState, "pgntFragment");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bindMusicHelper();
        pageAdapter = null;
        // The activity's requested tab type is read once and then reset to -1 there, so setupTabs
        // can apply it when it picks the first page.
        if (getTabActivity() != null) {
            int parentQbbUrlType = getTabActivity().getQbburlTypeParent();
            if(parentQbbUrlType >=0)
                pendingTabType = parentQbbUrlType;
            getTabActivity().setQbburlTypeParent(-1);
        }
        loadTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both child fragments are stored under fixed keys, and onActivityCreated reads them back
        // under the same keys.
        try {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                if (parentFragment != null) {
                    fm.putFragment(outState, "parentFragment", parentFragment);
                }
                if (pgntFragment != null) {
                    fm.putFragment(outState, "pgntFragment", pgntFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCurrentTab() {
        return getTabActivity() != null && getTabActivity().isParentTab();
    }

    public boolean isPgntTab() {
        return getCurTabType() == 1;
    }

    public boolean isNormalTab() {
        return getCurTabType() == 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (parentFragment != null) {
            parentFragment.onPause();
        }
        if (pgntFragment != null) {
            pgntFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below runs only while this fragment is the selected tab of the hosting tab
        // activity.
        if (!isCurrentTab()) {
            return;
        }
        // Start is "1" only on the first visible resume.
        logEvent("Switch_Module", buildPageLog(getCurTabType(), firstResume));
        firstResume = false;
        if (getTabActivity() != null) {
            int parentQbbUrlType = getTabActivity().getQbburlTypeParent();
            if(parentQbbUrlType >=0)
                pendingTabType = parentQbbUrlType;
            getTabActivity().setQbburlTypeParent(-1);
        }
        // A tab request that arrives while the fragment already exists is applied here. An unknown
        // type gives index -1 and is dropped, but the request is cleared either way.
        if (viewPager != null && pendingTabType >= 0) {
            int index = findTabIndex(pendingTabType);
            if (index >= 0 && index != currentPosition) {
                viewPager.setCurrentItem(index, false);
            }
            pendingTabType = -1;
        }
        Config config = BTEngine.singleton().getConfig();
        // On the parenting page, its badge is cleared and the baby flag is marked as seen. On the
        // pregnancy page, the parenting tab's badge is shown when there is an unread count or an
        // updated baby flag, and hidden otherwise.
        if (getCurTabType() == 0) {
            if (isVisible(tab1Count) || isVisible(tab2Count)) {
                config.setParentingBabyFlagLocalTime(config.getParentingBabyFlagCloudTime());
                if (currentPosition == 0) {
                    setCountVisible(tab1Count, false);
                } else if (currentPosition == 1) {
                    setCountVisible(tab2Count, false);
                }
            }
            if (parentFragment != null) {
                parentFragment.onResume();
                parentFragment.checkBabySettingDlg();
            }
        } else {
            // The lookup is by type 0 rather than by currentPosition, because the badge belongs to
            // the parenting tab even while the other tab is shown.
            int index = findTabIndex(0);
            if (config.getParentingCount() > 0 || Utils.isParentingBabyFlagUpdated()) {
                if (index == 0) {
                    setCountVisible(tab1Count, true);
                } else if (index == 1) {
                    setCountVisible(tab2Count, true);
                }
            } else {
                if (isVisible(tab1Count) || isVisible(tab2Count)) {
                    if (index == 0) {
                        setCountVisible(tab1Count, false);
                    } else if (index == 1) {
                        setCountVisible(tab2Count, false);
                    }
                }
            }

            if (datePickTip != null) {
                if (datePickTip.getVisibility() == View.VISIBLE) {
                    BTViewUtils.setViewGone(datePickTip);
                }
            }
            if (pgntFragment != null) {
                pgntFragment.onResume();
                pgntFragment.checkOverlay();
            }
        }
        // Opening this tab marks the parenting flag as seen and resets any unread count, on both
        // the local config and the message manager.
        config.setParentingFlagLocalTime(config.getParentingFlagCloudTime());
        if (config.getParentingCount() > 0) {
            config.setParentingCount(0);
            BTEngine.singleton().getMsgMgr().resetUnreadCount("parenting", 0L);
        }
        // The music bar is hidden when nothing is playing or paused, so a bar left from an earlier
        // session disappears.
        if (!isMusicActive() && musicPlayBar != null) {
            musicPlayBar.clearAnimation();
            BTViewUtils.setViewGone(musicPlayBar);
        }
    }

    public void showMusicPlayBar() {
        musicPlayBar.showMusicPlayBar();
    }

    /**
     * This does nothing when there is no pregnancy fragment. While a date is being picked the line
     * is kept gone; otherwise the helper decides from recyclerView whether to show it.
     */
    public void updateBottomLineUI(RecyclerView recyclerView) {
        if (pgntFragment != null) {
            if (pgntFragment.isPickingDate()) {
                BtBottomLineHelper.initTitleBarBottomLineGone(tabBarLine);
            } else {
                BtBottomLineHelper.displayTitleBarBottomLine(recyclerView, tabBarLine);
            }
        }
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first position whose item has the given type, or -1 when tabItems is null or no
     * item matches.
     */
    private int findTabIndex(int type) {
        if (tabItems != null) {
            for (int i = 0; i < tabItems.size(); i++) {
                ParentingTabItem item = tabItems.get(i);
                if (item != null && item.tabType == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here pairs with bindMusicHelper in onActivityCreated. The receiver is set to
        // null so it is unregistered only once.
        BBMusicHelper.unBindHelper(this);
        if (localReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(localReceiver);
            localReceiver = null;
        }
    }

    public void hideMusicPlayBar() {
        musicPlayBar.hideMusicPlayBar();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A successful response is applied only when a refresh is pending. A failure shows a
        // reloadable empty view only when there is no cached response to fall back on.
        registerMessageReceiver("/parenting/tab/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                boolean refresh = msg.getData().getBoolean("refresh", false);
                ParentingTabListRes res = BTEngine.singleton().getParentAstMgr().getParentingTabInfoRes();
                if (isMessageOK(msg)) {
                    if (needsRefresh || refresh) {
                        applyTabResponse(res);
                    }
                } else {
                    if (res == null) {
                        showEmptyView(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result for this request code goes to the pregnancy fragment when it exists.
        // Otherwise the import prompt is flagged and, if data was returned, the activity selects
        // the returned bid, which defaults to 0 when absent.
        if (requestCode == 132) {
            if (pgntFragment != null) {
                pgntFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                BTEngine.singleton().getParentAstMgr().setNeedShowImport(true);
                if (getTabActivity() != null && data != null) {
                    getTabActivity().setForceBirthGuideVisible(false);
                    long bid = data.getLongExtra("bid", 0L);
                    getTabActivity().onSelected(bid);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (viewPager == null)
            return;
        // Tapping the tab that is already selected does nothing. Selecting through the pager
        // triggers onPageSelected, which does the rest of the switch.
        if (v == tab1View) {
            if (currentPosition != 0)
                viewPager.setCurrentItem(0, false);
        } else if (v == tab2View) {
            if (currentPosition != 1)
                viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public String getPageName() {
        // Type -1, meaning no tab is selected yet, gives the combined page name.
        int tabType = getCurTabType();
        if (tabType == 0) {
            return "Parent";
        }

        if (tabType == 1) {
            return "Pregnant";
        }
        return "Pregnant_Parenting";
    }

    @Override
    public void onPlay(BBMusicItem item) {
        if (item != null) {
            // Both children are told about the new item. The pregnancy fragment gets a play event
            // and the parenting fragment refreshes its playing item.
            currentAudioId = (int) item.musicId;
            currentAlbumId = (int) item.setId;

            if (pgntFragment != null) {
                pgntFragment.onPlay();
            }
            if (parentFragment != null) {
                parentFragment.notifyPlayItem();
            }
        }
    }

    public int getCurrentAlbumId() {
        return currentAlbumId;
    }

    public void setPlayAlbumId(int albumId) {
        this.currentAlbumId = albumId;
    }

    public int getCurrentAudioId() {
        return currentAudioId;
    }

    public void setPlayAudioId(int audioId) {
        this.currentAudioId = audioId;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStopped() {
        // Stop and pause both update both children, so their play indicators match the player.
        if (pgntFragment != null) {
            pgntFragment.onStopped();
        }
        if (parentFragment != null) {
            parentFragment.notifyPlayItem();
        }
    }

    @Override
    public void onPaused() {
        if (pgntFragment != null) {
            pgntFragment.onPaused();
        }
        if (parentFragment != null) {
            parentFragment.notifyPlayItem();
        }
    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onRemain(int remain, long pos) {

    }

    @Override
    public void onSeekToLast(int position) {

    }

    /**
     * Tab clicks, the calendar icon and the close-overlay broadcast hide this tip, and other
     * callers can show it.
     */
    public void showDatePickTip(boolean bTipShow) {
        if (datePickTip != null) {
            datePickTip.setVisibility(bTipShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each fragment is identified by tab type, not by position, and at most one instance of each
     * type exists.
     */
    class PageAdapter extends FragmentPagerAdapter {
        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created lazily and cached in the outer fields, so a type always maps
            // to the same instance, including one restored in onActivityCreated. Any other type
            // returns null, and filterTabs keeps those types out.
            if (position >= 0 && position < getCount()) {
                ParentingTabItem item = tabItems.get(position);
                if (item != null) {
                    if (item.tabType == 0) {
                        if (parentFragment == null) {
                            parentFragment = new ParentFragment();
                        }
                        return parentFragment;
                    } else if (item.tabType == 1) {
                        if (pgntFragment == null) {
                            pgntFragment = new PgntPagerFragment();
                        }
                        return pgntFragment;
                    }
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (position >= 0 && position < getCount()) {
                ParentingTabItem item = tabItems.get(position);
                if (item != null) {
                    return item.tabType;
                }
            }
            return 0;
        }

        @Override
        public int getCount() {
            // The cap of two matches the two tab header views and the limit applied in setupTabs.
            return Math.min(tabItems == null ? 0 : tabItems.size(), 2);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged re-place every page, so a rebuilt
            // tab list is reflected even when the item ids are unchanged.
            return POSITION_NONE;
        }

        public void scrollPregnancyPageToTop() {
            // Only page 0 is checked, so this scrolls only when the pregnancy tab comes first.
            // Calling getItem can also create the fragment for that position if none is cached
            // yet.
            Fragment fragment = pageAdapter.getItem(0);
            if (fragment != null && fragment instanceof PgntPagerFragment) {
                ((PgntPagerFragment) fragment).scrollToTop();
            }
        }
    }

    private void loadTabs() {
        ParentAstMgr astMgr = BTEngine.singleton().getParentAstMgr();
        ParentingTabListRes res = astMgr.getParentingTabInfoRes();
        // With no cached response, the progress view is shown and needsRefresh is set, so the
        // message handler applies the response when it arrives.
        if (res == null) {
            needsRefresh = true;
            setProgressVisible(true);
            astMgr.requestParentingTab(false);
        } else {
            setProgressVisible(false);
            applyTabResponse(res);
        }
    }

    private void applyTabResponse(ParentingTabListRes res) {
        // The flag is cleared before the null check, so even an empty result stops later
        // broadcasts from being applied until a reload sets it again.
        needsRefresh = false;
        if (res == null) {
            showEmptyView(true, true, null);
            return;
        }
        List<ParentingTab> tabs = res.getTabs();
        setupTabs(tabs);
    }

    private void setupTabs(List<ParentingTab> tabs) {
        if (viewPager == null) {
            return;
        }
        // The same list instance is reused, so the adapter sees the new contents through getCount
        // and getItem.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
        } else {
            tabItems.clear();
        }
        // The selection is chosen in rising priority: the first item marked selected, then the
        // last saved tab type, then the pending requested type. For example, with tabs [type 1
        // selected, type 0], saved type 0 and pending type 1, select goes 0, then 1, then 0.
        int select = -1;
        if (tabs != null && !tabs.isEmpty()) {
            // Filtering happens before the cap, so an unsupported type in the first two entries
            // does not use up a slot.
            tabs = filterTabs(tabs);
            int max = Math.min(tabs.size(), 2);
            for (int i = 0; i < max; i++) {
                ParentingTab tab = tabs.get(i);
                if (tab != null) {
                    ParentingTabItem item = new ParentingTabItem(0, tab);
                    if (select < 0 && item.selected) {
                        select = i;
                    }
                    if (i == 0) {
                        if (tab1Text != null)
                            tab1Text.setText(item.title);
                    } else if (i == 1) {
                        if (tab2Text != null)
                            tab2Text.setText(item.title);
                    }
                    tabItems.add(item);
                }
            }
            int savedTabType = BTEngine.singleton().getParentAstMgr().getLastParentTab();
            if (savedTabType >= 0) {
                for (int i = 0; i < tabItems.size(); i++) {
                    ParentingTabItem item = tabItems.get(i);
                    if (item != null && item.tabType == savedTabType) {
                        select = i;
                        break;
                    }
                }
            }
            if (pendingTabType >= 0) {
                for (int i = 0; i < tabItems.size(); i++) {
                    ParentingTabItem item = tabItems.get(i);
                    if (item != null && item.tabType == pendingTabType) {
                        select = i;
                        break;
                    }
                }
                pendingTabType = -1;
            }
        } else {
            //use default tab
            ParentingTab tab = new ParentingTab();
            tab.setType(0);
            tab.setSelected(true);
            tab.setTitle(getResources().getString(R.string.str_main_tab_parent));

            select = 0;
            tabItems.add(new ParentingTabItem(0, tab));
        }
        if (select < 0) {
            select = 0;
        }
        // With one tab the title bar and its background are hidden. With two, both are laid out
        // for the status bar.
        if (tabItems.size() == 1) {
            BTViewUtils.setViewGone(titleBar);
            BTViewUtils.setViewGone(titleBg);
        } else if (tabItems.size() == 2) {
            BTViewUtils.setViewVisible(titleBar);
            BTStatusBarUtil.layoutLollipopImg(titleBg);
            BTStatusBarUtil.layoutTitleBarRelativeParams(titleBar);
        }
        if (tabItems == null || tabItems.isEmpty()) {
            showEmptyView(true, false, null);
        } else {
            showEmptyView(false, false, null);
        }
        boolean isTheSameDay = false;
        boolean canCalendarPick = false;
        // Any open date picker is closed before the pager is rebuilt, and today's-date state is
        // read first for the title controls.
        if (pgntFragment != null) {
            isTheSameDay = DateUtils.isTheSameDay(System.currentTimeMillis(),
                    pgntFragment.getCurrentDate().getTime());
            pgntFragment.hideDatePick();
        }
        // A new adapter is attached on the first build after view creation. Later builds only
        // notify the adapter, and POSITION_NONE makes that re-place both pages.
        if (pageAdapter == null) {
            pageAdapter = new PageAdapter(getChildFragmentManager());
            viewPager.setAdapter(pageAdapter);
        } else {
            pageAdapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(select, false);
        // This uses the outer check, which returns false unless this is the visible tab, so the
        // title starts with the calendar icon.
        canCalendarPick = datePickerViewIsShown();
        showTitleCalendar(canCalendarPick, isTheSameDay);
    }

    private List<ParentingTab> filterTabs(List<ParentingTab> tabs) {
        if (tabs == null || tabs.isEmpty()) {
            return tabs;
        }
        List<ParentingTab> filterTabs = new ArrayList<>();
        for (ParentingTab tab : tabs) {
            // Only tabs of type 0 or 1 are kept, in their original order, and null tabs or tabs
            // with a null type are dropped. A null or empty list is returned as it is.
            if (tab != null && tab.getType() != null) {
                if (tab.getType() == 0 || tab.getType() == 1) {
                    filterTabs.add(tab);
                }
            }
        }
        return filterTabs;
    }


    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showEmptyView(boolean visible, boolean enableReload, String msg) {
        // The retry click hides the empty view, shows progress and sets needsRefresh, so the next
        // tab response is applied.
        BTViewUtils.setClickableEmptyViewVisible(emptyView, getContext(), visible, enableReload, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmptyView(false, false, null);
                setProgressVisible(true);
                needsRefresh = true;
                BTEngine.singleton().getParentAstMgr().requestParentingTab(false);

            }
        });
    }

    public int getCurTabType() {
        // Returns -1 when the tabs are not loaded or currentPosition is out of range, and callers
        // treat -1 as neither page.
        if (tabItems != null && currentPosition >= 0 && currentPosition < tabItems.size()) {
            ParentingTabItem item = tabItems.get(currentPosition);
            if (item != null) {
                return item.tabType;
            }
        }
        return -1;
    }

    private void updateTabStyles() {
        if (tab1Line == null || tab2Line == null || tab1Text == null || tab2Text == null) {
            return;
        }

        // The selected tab shows its underline and gets size 17 text, and the other tab gets size
        // 16.
        if (currentPosition == 0) {
            tab1Line.setVisibility(View.VISIBLE);
            tab2Line.setVisibility(View.INVISIBLE);
            tab1Text.setTextColor(0xff181818);
            tab2Text.setTextColor(0xff181818);
            tab1Text.setTextSize(17);
            tab2Text.setTextSize(16);
        } else if (currentPosition == 1) {
            tab1Line.setVisibility(View.INVISIBLE);
            tab2Line.setVisibility(View.VISIBLE);
            tab1Text.setTextColor(0xff181818);
            tab2Text.setTextColor(0xff181818);
            tab1Text.setTextSize(16);
            tab2Text.setTextSize(17);
        }
        // Entering the parenting page marks both parenting flags as seen and hides the badge at
        // the current position.
        if (getCurTabType() == 0) {
            Config config = BTEngine.singleton().getConfig();
            config.setParentingFlagLocalTime(config.getParentingFlagCloudTime());
            config.setParentingBabyFlagLocalTime(config.getParentingBabyFlagCloudTime());
            if (currentPosition == 0) {
                setCountVisible(tab1Count, false);
            } else if (currentPosition == 1) {
                setCountVisible(tab2Count, false);
            }
        }
    }

    private void setCountVisible(TextView countView, boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(countView);
        } else {
            BTViewUtils.setViewGone(countView);
        }
    }

    private void logEvent(String eventId, HashMap<String, String> hashMap) {
        String pageName = getPageName();
        // Switch_Module is always logged under the combined page name, whatever tab is current.
        // Other events use the current tab's page name.
        if ("Switch_Module".equals(eventId)) {
            pageName = "Pregnant_Parenting";
        }
        AliAnalytics.logParentingV3(pageName, eventId, null, hashMap);
    }

    @Deprecated
    public void updateCalendarState(boolean pickTime) {
        // On the pregnancy page, pickTime chooses between the calendar icon and the "today" text.
        // On any other page both are hidden.
        if (isPgntTab()) {
            if (pickTime) {
                BTViewUtils.setViewVisible(calendarIcon);
                BTViewUtils.setViewGone(todayText);
            } else {
                BTViewUtils.setViewGone(calendarIcon);
                BTViewUtils.setViewVisible(todayText);
            }
        } else {
            BTViewUtils.setViewGone(calendarIcon);
            BTViewUtils.setViewGone(todayText);
        }
    }

    public void setTouchIntercept(boolean touchIntercept) {
        if (viewPager != null) {
            viewPager.setTouchIntercept(touchIntercept);
        }
    }

    private void initMusicBar() {
        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        // When the player is paused or playing as the view is created, the bar is refreshed to
        // show the current item.
        if (BBMusicHelper.getBBState() == BBState.Paused ||
                BBMusicHelper.getBBState() == BBState.Playing) {
            musicPlayBar.updateMusicPlayBar();
        }
    }

    private void bindMusicHelper() {
        BBMusicHelper.bindHelper(this);
    }

    private boolean isMusicActive() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    /**
     * This is created with the fragment, so it exists before onViewCreated registers it.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideDatePickTip();
        }
    };

    public ParentingRootView getRootView() {
        return parentingRootView;
    }

    public void checkIfNeedOverlay() {
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        // This runs only when this is the visible tab and a new pregnancy baby has been flagged.
        // It switches to the pregnancy tab if one exists and saves that type as the last tab.
        if (isCurrentTab() && mgr.isNewPgntBaby()) {
            if (!isPgntTab()) {
                int position = findTabIndex(1);
                if (position >= 0) {
                    currentPosition = position;
                    mgr.updateLastParentTab(1);
                }
                if (viewPager != null && position >= 0) {
                    viewPager.setCurrentItem(position, false);
                }
            }

            // The pregnancy page is scrolled to the top, and the guide is shown 100 ms later,
            // sized by the fragment's header height.
            if (getTabActivity() != null && pgntFragment != null) {
                pageAdapter.scrollPregnancyPageToTop();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTabActivity().showNewPgntGuide(pgntFragment.getHeadHeight());
                    }
                }, 100);
            }
            // Both flags are cleared so the switch and the guide happen once per new baby.
            mgr.setNewPgntBaby(false);
            mgr.setNeedShowPgntChanged(false);
        }
    }

    public void toBabyCreate(boolean b, boolean babyCreate) {
        if (pgntFragment != null) {
            pgntFragment.toBabyCreate(b, babyCreate);
        }
    }

    @Deprecated
    public void setTitleBarCalendarState(boolean calendarVisible) {
        // True shows the calendar icon and false shows the "today" text, whatever the current tab
        // is.
        if (calendarVisible) {
            BTViewUtils.setViewVisible(calendarIcon);
            BTViewUtils.setViewGone(todayText);
        } else {
            BTViewUtils.setViewGone(calendarIcon);
            BTViewUtils.setViewVisible(todayText);
        }
    }

    public void showTitleCalendar(boolean canBackTo, boolean isTheSameDay) {
        if (isPgntTab()) {
            // On the pregnancy page the calendar icon is shown unless the picker is open on a day
            // other than today, in which case the "today" text replaces it. For example, canBackTo
            // true and isTheSameDay false shows "today". Other pages hide both controls.
            if (isTheSameDay || !canBackTo) {
                BTViewUtils.setViewVisible(calendarIcon);
                BTViewUtils.setViewGone(todayText);
            } else {
                BTViewUtils.setViewVisible(todayText);
                BTViewUtils.setViewGone(calendarIcon);
            }
        } else {
            BTViewUtils.setViewGone(calendarIcon);
            BTViewUtils.setViewGone(todayText);
        }

    }

    public void checkDialog() {
        // When this is the visible tab, the current page checks its own prompt: the baby-setting
        // dialog for parenting, or the overlay for pregnancy.
        if (!isCurrentTab()) {
            return;
        }
        if (isNormalTab()) {
            if (parentFragment != null) {
                parentFragment.checkBabySettingDlg();
            }
        } else if (isPgntTab()) {
            if (pgntFragment != null) {
                pgntFragment.checkOverlay();
            }
        }
    }

    public void hideDatePick() {
        // When this is the visible tab, the pregnancy page is returned to today before its picker
        // is hidden.
        if (!isCurrentTab()) {
            return;
        }
        if (pgntFragment != null) {
            pgntFragment.back2Today();
            pgntFragment.hideDatePick();
        }
    }

    public boolean datePickerViewIsShown() {
        // Returns false while another main tab is showing, even if the pregnancy picker was left
        // open.
        if (!isCurrentTab()) {
            return false;
        }
        if (pgntFragment != null) {
            return pgntFragment.datePickerViewIsShown();
        }
        return false;
    }

    @Override
    public void onFontChanged() {
        // Each child fragment that exists is forwarded the change, and then both tab titles are
        // resized.
        if (pgntFragment != null) {
            pgntFragment.onFontChanged();
        }
        if (parentFragment != null) {
            parentFragment.onFontChanged();
        }
        BTViewUtils.updateTextSizeAfterFontChange(tab1Text);
        BTViewUtils.updateTextSizeAfterFontChange(tab2Text);
    }

    private HashMap<String, String> buildPageLog(int type, boolean start) {
        // Start is "1" only for the first visible resume. For example, type 0 with an unread count
        // of 3 gives Start "0", Type "Parenting" and State "1". Type -1 gives only the Start
        // entry.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Start", start ? "1" : "0");
        if (type == 1) {
            hashMap.put("Type", "Pregnant");
            hashMap.put("State", "0");
            if (pgntFragment != null) {
                hashMap.put("bid", String.valueOf(pgntFragment.getCurBid()));
            }
        } else if (type == 0) {
            hashMap.put("Type", "Parenting");
            Config config = BTEngine.singleton().getConfig();
            boolean isUpdateFlag = config.getParentingCount() > 0
                    || Utils.isParentingFlagUpdated()
                    || Utils.isParentingBabyFlagUpdated();
            hashMap.put("State", isUpdateFlag ? "1" : "0");
        }
        return hashMap;
    }

    private void hideDatePickTip() {
        showDatePickTip(false);
    }

    /**
     * 向log增加page_read记录
     */
    public void addPageReadLog() {
        // The record goes to the page at currentPosition, and -1 records nothing.
        int type = getCurTabType();
        if (type == 0) {
            if (parentFragment != null) {
                parentFragment.addPageReadLog();
            }
        } else if (type == 1) {
            if (pgntFragment != null) {
                pgntFragment.addPageReadLog();
            }
        }
    }

    public int getPagerCount() {
        if (viewPager != null) {
            // This counts the page views attached to the pager, not the adapter's item count.
            return viewPager.getChildCount();
        }
        return 0;
    }

    public void refreshAfterPaySuccess() {
        // Only the parenting page is refreshed, whichever tab is current.
        if (parentFragment != null)
            parentFragment.refreshHomePage();
    }

    public void refreshAndScrollToTop() {
        // Only the current page is refreshed and scrolled, and type -1 does nothing.
        int type = getCurTabType();
        if (type == 0) {
            if (parentFragment != null) {
                parentFragment.refreshAndScrollToTop();
            }
        } else if (type == 1) {
            if (pgntFragment != null) {
                pgntFragment.refreshAndScrollToTop();
            }
        }
    }

    public View getViewAnchor() {
        return viewAnchor;
    }
}
