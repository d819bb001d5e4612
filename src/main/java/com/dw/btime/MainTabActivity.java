/*
 * Hosts four tab fragments in tab_content under fixed tags and switches between them by hiding and
 * showing them. The baby tab is the exception: its fragment is removed and rebuilt whenever its
 * content (mBabyContent) changes between the baby list, a baby timeline and a class zone. A first
 * launch starts from the last viewed baby or class in Config, then handles the launch intent,
 * which can open a baby, a vaccine screen or a stored url; new intents take the same path. Picked
 * media and activity results are forwarded to the current tab fragment. Avatar and cover changes
 * upload a file, store it on the baby or class, and send an update.
 */
package com.dw.btime;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.BTMoreFragment;
import com.dw.btime.fragment.BabyListFragment;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.parenting.ParentPageFragment;
import com.dw.btime.parenting.view.ParentingAddBabyDialog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;

import java.util.ArrayList;

/**
 * The main screen after sign-in: a bottom bar with the baby, parenting, life (shop and community)
 * and more tabs. The baby tab shows the baby list, or the timeline of the chosen baby or class.
 */
public class MainTabActivity extends BabyInfoBaseActivity {
    /**
     * Tab indices. They index TAB_TAGS and mTabViews, so their order must match the ids array in
     * onCreate.
     */
    public static final int TAB_BABY = 0;
    public static final int TAB_PARENT = 1;
    public static final int TAB_LIFE = 2;
    public static final int TAB_MORE = 3;
    private static final String[] TAB_TAGS = {"tab_baby", "tab_parent", "tab_life", "tab_more"};
    /**
     * What the baby tab shows, kept in mBabyContent and read by createBabyFragment.
     */
    private static final int BABY_LIST = 0;
    private static final int BABY_TIMELINE = 1;
    private static final int BABY_LITCLASS = 2;
    /**
     * Delay in milliseconds between merge checks, so the check repeats every 3 seconds.
     */
    private static final long MERGE_CHECK_DELAY = 3000;

    /** Request id of the invitation-code post sent from the clipboard check. */
    public static int mGetCodeRequestId = 0;

    public View mThumbLargeView;
    /**
     * Public flags of the class guide: startClassOverlay is set when the guide starts,
     * showNextClassOverlay on each later step, and both are cleared when the guide ends.
     */
    public boolean startClassOverlay = false;
    public boolean showNextClassOverlay = false;

    /**
     * One bar view per tab. The selected state marks the current tab.
     */
    private final View[] mTabViews = new View[4];
    private View mBottomBar;
    private View mBabyTip;
    private TextView mLifeCount;
    private View mUploadPrompt;
    private View mMergeZone;
    private View mViewAll;
    private TextView mViewAllContent;
    private TextView mViewAllSource;
    private View mGuideView;
    private ParentingAddBabyDialog mAddBabyDialog;

    /**
     * Stays -1 until the first showTab. While it is -1, getCurFragment returns null, so no media
     * or results are forwarded.
     */
    private int mCurTab = -1;
    private int mBabyContent = BABY_LIST;
    /**
     * Current baby and class ids. They are saved with the instance state and restored on
     * re-creation.
     */
    private long mCurBid;
    private long mCurCid;
    /**
     * The "from_url" extra of the latest intent. When it is set, handleIntent falls back to the
     * url stored in Config.
     */
    private boolean mFromUrl;
    private boolean mCanMerge = true;
    /**
     * Keeps the merge-check runnable reposting itself; stopCheckMergeBaby clears it.
     */
    private boolean mChecking = false;
    /**
     * The pair of babies from Config. Element 0 and element 1 are passed to both the merge and the
     * merge-check requests.
     */
    private long[] mMergeBids;
    /**
     * Request id set by the baby list through setRequestId and also taken from a baby avatar or
     * cover update. The config reply listener compares it to close the fragment's wait dialog.
     */
    private int mRequestId;
    /**
     * Class guide step: 0 when no guide runs, otherwise 1 to 3.
     */
    private int mGuideState = 0;
    private boolean mForceBirthGuideVisible;
    /**
     * Set once the force birth guide has been made visible, and never cleared by this class.
     */
    private boolean mForceBirthGuideShown;
    private boolean mPgntGuideVisible;
    private boolean mHasForceOverlay;
    private int mQbburlType = -1;
    private int mQbburlTypeParent = -1;
    private long mQbburlCid;
    private int mMallPageIndex;
    /**
     * Target of the avatar or cover dialog. Together with mDlgForClass it decides whether the
     * upload goes to a baby or a class, captured when the dialog opens.
     */
    private long mDlgId;
    private boolean mDlgForClass;
    private AddPhotoHelper mAddPhotoHelper;
    /**
     * Reentrancy guard for the back key, so a fragment that calls back into onKeyDown is not asked
     * a second time.
     */
    private boolean mInKeyDown;
    /**
     * Null until the service connection reports in, and null again after a disconnect or
     * onDestroy.
     */
    private MusicService mMusicService;
    private final ServiceConnection mMusicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMusicService = ((MusicService.BTBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicService = null;
        }
    };

    /** Media chosen through the tab host is handed to the fragment that asked for it. */
    public interface OnMediaSelectListener {
        void onCaptureVideoDone(String filePath, Uri uri, int width, int height, long dateTaken, int startPos,
                                int endPos, int duration, int videoMode, int leftTrim, int rightTrim, int scrollPos);

        void onSelectVideoListDone(ArrayList<String> paths, long[] dates, int[] widths, int[] heights, long[] durations);

        void onSelectPhotoDone(String filePath, long dateTaken, boolean capture);

        void onSelectMediaListDone(ArrayList<String> paths, long[] dates, int[] widths, int[] heights,
                                   boolean autoImport, long[] durations, int quality);

        void onSelectPhotoListDone(ArrayList<String> paths, long[] dates, int[] widths, int[] heights,
                                   boolean autoImport, int quality);
    }

    /** Activity results the tab host receives are passed on to the tab that listens. */
    public interface OnTabActivityResultListener {
        void onTabActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static boolean isMallOpen() {
        return BtimeSwitcher.isMallOpen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        mBottomBar = findViewById(R.id.tab_bar);
        int[] ids = {R.id.tab_baby, R.id.tab_parent, R.id.tab_life, R.id.tab_more};
        for (int i = 0; i < ids.length; i++) {
            // A final copy of the loop index, so each click listener switches to its own tab.
            final int tab = i;
            mTabViews[i] = findViewById(ids[i]);
            mTabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab);
                }
            });
        }
        // With the mall closed, the life tab is hidden, and setBuyCount keeps its count hidden
        // too.
        if (!isMallOpen()) {
            BTViewUtils.setViewGone(mTabViews[TAB_LIFE]);
        }
        mBabyTip = findViewById(R.id.tab_baby_tip);
        mLifeCount = (TextView) findViewById(R.id.tab_life_count);
        mUploadPrompt = findViewById(R.id.upload_prompt);
        mMergeZone = findViewById(R.id.merge_baby_zone);
        mMergeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeBabies();
            }
        });
        mThumbLargeView = findViewById(R.id.thumb_large_view);
        mThumbLargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideThumbLargeView();
            }
        });
        mViewAll = findViewById(R.id.view_all);
        mViewAllContent = (TextView) findViewById(R.id.view_all_content);
        mViewAllSource = (TextView) findViewById(R.id.view_all_source);
        mViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewAllVisible(false, null, null);
            }
        });
        mGuideView = findViewById(R.id.guide_overlay);
        mGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchClassGuide();
            }
        });
        mAddBabyDialog = (ParentingAddBabyDialog) findViewById(R.id.add_baby_dialog);

        // Bound here and unbound in onDestroy. getMusicService returns null until
        // onServiceConnected runs.
        bindService(new Intent(this, MusicService.class), mMusicConnection, BIND_AUTO_CREATE);
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false, mHelperListener);
        mAddPhotoHelper.setMediaSelectedListener(new AddPhotoHelper.OnMediaSelectedListener() {
            @Override
            public void onSelectMediaList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights,
                                          long[] duration, boolean autoImport, int uploadQuality) {
                OnMediaSelectListener l = getMediaListener();
                if (l != null) {
                    l.onSelectMediaListDone(filenames, fileDates, widths, heights, autoImport, duration, uploadQuality);
                }
            }
        });

        // After re-creation, the saved ids and content are reused. The fragment manager puts the
        // fragments back, so showTab runs without attach.
        if (savedInstanceState != null) {
            mCurBid = savedInstanceState.getLong("bid", 0L);
            mCurCid = savedInstanceState.getLong("cid", 0L);
            mBabyContent = savedInstanceState.getInt("baby_content", BABY_LIST);
            // The fragment manager restores the tab fragments; only the bar state is set again.
            showTab(savedInstanceState.getInt("cur_tab", TAB_BABY), false);
        } else {
            com.dw.btime.engine.Config config = BTEngine.singleton().getConfig();
            long lastBid = config.getLastViewBaby();
            long lastCid = config.getLastViewLitClass();
            // A stored baby wins over a stored class. Either is used only if its manager still has
            // it cached; otherwise the baby tab opens on the list.
            if (lastBid > 0 && BTEngine.singleton().getBabyMgr().getBaby(lastBid) != null) {
                mCurBid = lastBid;
                mBabyContent = BABY_TIMELINE;
            } else if (lastCid > 0 && BTEngine.singleton().getLitClassMgr().getLitClass(lastCid) != null) {
                mCurCid = lastCid;
                mBabyContent = BABY_LITCLASS;
            }
            // handleIntent may already have switched tabs, through backToBaby or onSelected; only
            // when it did not is the baby tab shown here.
            handleIntent(getIntent());
            if (mCurTab < 0) {
                switchTab(TAB_BABY);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent().putExtra calls write to the new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mFromUrl = intent.getBooleanExtra("from_url", false);
        // Only one branch runs: going back to the list wins over opening a new baby, and opening a
        // new baby wins over the vaccine screen. Both latter branches need a positive "bid".
        if (intent.getBooleanExtra("changetobabylist", false) || intent.getBooleanExtra("have_no_baby", false)) {
            backToBaby();
        } else if (intent.getBooleanExtra("is_new_baby", false) && intent.getLongExtra("bid", 0L) > 0) {
            onSelected(intent.getLongExtra("bid", 0L));
        } else if (intent.getBooleanExtra(CommonUI.EXTRA_FROM_VACC_NOTI, false) && intent.getLongExtra("bid", 0L) > 0) {
            startActivity(ToolsContainerActivity.buildIntentToVaccine(this, intent.getLongExtra("bid", 0L), -1, false));
        }
        // A notification url comes first. Otherwise, for a launch from a url, the url stored in
        // Config is used and cleared, so it opens only once.
        String url = intent.getStringExtra("notification_qbb6url");
        if (TextUtils.isEmpty(url) && mFromUrl) {
            url = BTEngine.singleton().getConfig().getQbb6Url();
            BTEngine.singleton().getConfig().setQbb6Url(null);
        }
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            // An unparseable url yields no BTUrl and opens nothing.
            if (btUrl != null) {
                btUrl.startIntent(this, null, getPageName(), null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cur_tab", mCurTab);
        outState.putInt("baby_content", mBabyContent);
        outState.putLong("bid", mCurBid);
        outState.putLong("cid", mCurCid);
    }

    @Override
    public void onDestroy() {
        // Stops the merge polling first, so the shared handler holds no runnable tied to this
        // activity after it is destroyed.
        stopCheckMergeBaby();
        unbindService(mMusicConnection);
        mMusicService = null;
        if (mAddPhotoHelper != null) {
            mAddPhotoHelper.unInitHelper();
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "MainTab";
    }

    // ---- tabs ----

    private void switchTab(int tab) {
        showTab(tab, true);
    }

    /**
     * With attach false, only mCurTab and the bar's selected states change; the fragments are left
     * as the fragment manager has them.
     */
    private void showTab(int tab, boolean attach) {
        if (attach) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < TAB_TAGS.length; i++) {
                Fragment f = fm.findFragmentByTag(TAB_TAGS[i]);
                // Every other existing tab fragment is hidden, so only the chosen tab shows.
                if (f != null && i != tab) {
                    ft.hide(f);
                }
            }
            Fragment cur = fm.findFragmentByTag(TAB_TAGS[tab]);
            if (cur == null) {
                // A tab's fragment is created on its first visit and then kept under its tag.
                ft.add(R.id.tab_content, createTabFragment(tab), TAB_TAGS[tab]);
            } else {
                ft.show(cur);
            }
            mCurTab = tab;
            // commitAllowingStateLoss lets a switch after onSaveInstanceState go through without
            // an exception. executePendingTransactions applies the transaction now, so
            // findFragmentByTag sees the result right away.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
            if (cur != null) {
                // Hiding and showing does not run the fragment lifecycle, so a fragment shown
                // again gets onResume by hand. A newly added fragment gets its own lifecycle
                // calls.
                cur.onResume();
            }
        }
        mCurTab = tab;
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == tab);
        }
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_PARENT:
                return new ParentPageFragment();
            case TAB_LIFE:
                return new LifeFragment();
            case TAB_MORE:
                return new BTMoreFragment();
            default:
                // Covers TAB_BABY and any index outside the three other tabs.
                return createBabyFragment();
        }
    }

    private Fragment createBabyFragment() {
        if (mBabyContent == BABY_TIMELINE) {
            return TimelineFragment.newInstance();
        } else if (mBabyContent == BABY_LITCLASS) {
            return LitClassZoneFragment.newInstance();
        }
        return new BabyListFragment();
    }

    /** Replaces what the baby tab shows and brings the baby tab to the front. */
    private void showBabyContent(int content) {
        // Set first because switchTab re-adds the baby fragment through createBabyFragment, which
        // reads this value.
        mBabyContent = content;
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(TAB_TAGS[TAB_BABY]);
        FragmentTransaction ft = fm.beginTransaction();
        if (old != null) {
            // Removing the old fragment leaves no fragment under the baby tag, so switchTab
            // creates a fresh one for the new content.
            ft.remove(old);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        setBottomBarVisible(true, false);
        switchTab(TAB_BABY);
    }

    private Fragment getCurFragment() {
        if (mCurTab < 0) {
            return null;
        }
        return getSupportFragmentManager().findFragmentByTag(TAB_TAGS[mCurTab]);
    }

    private OnMediaSelectListener getMediaListener() {
        Fragment f = getCurFragment();
        if (f instanceof OnMediaSelectListener) {
            return (OnMediaSelectListener) f;
        }
        return null;
    }

    public boolean isBabyTab() {
        // True only while the baby tab shows the list, not a timeline or a class.
        return mCurTab == TAB_BABY && mBabyContent == BABY_LIST;
    }

    public boolean isLitClassTab() {
        return mCurTab == TAB_BABY && mBabyContent == BABY_LITCLASS;
    }

    public boolean isParentTab() {
        return mCurTab == TAB_PARENT;
    }

    public boolean isPgntTab() {
        Fragment f = getCurFragment();
        return isParentTab() && f instanceof ParentPageFragment && ((ParentPageFragment) f).isPgntTab();
    }

    public boolean isLifeTab() {
        return mCurTab == TAB_LIFE;
    }

    public boolean isBuyTab() {
        return isLifeTab();
    }

    public boolean isMoreTab() {
        return mCurTab == TAB_MORE;
    }

    public boolean isFromURL() {
        return mFromUrl;
    }

    public long getCurBid() {
        return mCurBid;
    }

    /** The pregnancy page shows another baby: the tab takes it as its current one. */
    public void checkCurBid(long bid) {
        // Ignores ids of 0 or below and the current id. A new id is also written to the intent's
        // "bid" extra.
        if (bid > 0 && bid != mCurBid) {
            mCurBid = bid;
            getIntent().putExtra("bid", bid);
        }
    }

    /** The parenting-audio player, once bound; null before. */
    public MusicService getMusicService() {
        return mMusicService;
    }

    public long getCurCid() {
        return mCurCid;
    }

    /** Opens the timeline of a baby; a pregnancy opens the pregnancy page of the parenting tab. */
    public void onSelected(long bid) {
        if (bid <= 0) {
            return;
        }
        mCurBid = bid;
        getIntent().putExtra("bid", bid);
        // A pregnancy opens on the parenting tab. mBabyContent is set back to the list, so a baby
        // fragment created after this shows the list.
        if (Utils.isPregnancy(bid)) {
            mBabyContent = BABY_LIST;
            switchTab(TAB_PARENT);
            return;
        }
        showBabyContent(BABY_TIMELINE);
    }

    public void onSelectedLitClass(long cid) {
        if (cid <= 0) {
            return;
        }
        mCurCid = cid;
        showBabyContent(BABY_LITCLASS);
    }

    /**
     * Unlike onSelected, it takes any bid without the positive or pregnancy checks, and it stores
     * the two flags on the intent first.
     */
    public void toTimeLine(long bid, boolean fromNotify, boolean fromPregnant) {
        getIntent().putExtra("from_pregnant", fromPregnant);
        getIntent().putExtra("frommsg", fromNotify);
        mCurBid = bid;
        getIntent().putExtra("bid", bid);
        showBabyContent(BABY_TIMELINE);
    }

    public void backToBaby() {
        // Clears the remembered baby and class, so the next cold start opens on the list.
        BTEngine.singleton().getConfig().setLastViewBaby(0);
        BTEngine.singleton().getConfig().setLastViewLitClass(0);
        showBabyContent(BABY_LIST);
    }

    public void toCreatebaby(boolean fromGuide) {
        Intent intent = new Intent(this, BabyCreateActivity.class);
        intent.putExtra("from_guide", fromGuide);
        // The create screen starts with girl checked (and that box disabled): the gender matches it.
        intent.putExtra("baby_gender", "f");
        // Request code 25 is shared with toEnterCode; onActivityResult opens the baby whose "bid"
        // comes back under it.
        startActivityForResult(intent, 25);
    }

    public void toEnterCode(boolean fromGuide) {
        Intent intent = new Intent(this, AcceptInvite.class);
        intent.putExtra("from_guide", fromGuide);
        startActivityForResult(intent, 25);
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    // ---- bottom bar and prompts ----

    public void setBottomBarVisible(boolean visible, boolean anim) {
        if (visible) {
            BTViewUtils.setViewVisible(mBottomBar);
        } else {
            BTViewUtils.setViewGone(mBottomBar);
        }
    }

    public void setUploadPromptVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mUploadPrompt);
        } else {
            BTViewUtils.setViewGone(mUploadPrompt);
        }
    }

    public void setBabyTipVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mBabyTip);
        } else {
            BTViewUtils.setViewGone(mBabyTip);
        }
    }

    public boolean hasNewBaby() {
        // True when the sp manager's new-baby list has at least one entry.
        ArrayList<String> bids = BTEngine.singleton().getSpMgr().getNewBabyList();
        return bids != null && !bids.isEmpty();
    }

    /** True when a baby of the user still has no relationship set. */
    public boolean hasRelationshipUnfinishedBaby() {
        java.util.List<BabyData> babies = BTEngine.singleton().getBabyMgr().getBabyList();
        if (babies != null) {
            for (BabyData baby : babies) {
                // A relationship value of 0 or below counts as not set.
                if (baby != null && Utils.getRelativeship(baby) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the unread count of the life tab: the sale update count of the mall. */
    public void setLifeCount() {
        // Shows the count dot only when Utils.isSaleUpdated is true, and only while the mall is
        // open.
        setBuyCount(Utils.isSaleUpdated());
    }

    public void setBuyCount() {
        setBuyCount(true);
    }

    public void setBuyCount(boolean show) {
        // The count stays hidden while the mall is closed, whatever show says.
        if (show && isMallOpen()) {
            BTViewUtils.setViewVisible(mLifeCount);
        } else {
            BTViewUtils.setViewGone(mLifeCount);
        }
    }

    public int getMallPageIndex() {
        return mMallPageIndex;
    }

    public void setMallPageIndex(int index) {
        mMallPageIndex = index;
    }

    public int getQbburlType() {
        return mQbburlType;
    }

    public void setQbburlType(int type) {
        mQbburlType = type;
    }

    public int getQbburlTypeParent() {
        return mQbburlTypeParent;
    }

    public void setQbburlTypeParent(int type) {
        mQbburlTypeParent = type;
    }

    public long getQbburlCid() {
        return mQbburlCid;
    }

    public void setQbburlCid(long cid) {
        mQbburlCid = cid;
    }

    public void setViewAllVisible(boolean visible, String content, String source) {
        if (visible) {
            mViewAllContent.setText(content);
            mViewAllSource.setText(source);
            BTViewUtils.setViewVisible(mViewAll);
        } else {
            BTViewUtils.setViewGone(mViewAll);
        }
    }

    public ParentingAddBabyDialog getAddBabyDialog() {
        return mAddBabyDialog;
    }

    public void showActionView(boolean show) {
        setBottomBarVisible(!show, false);
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    public void showWaitDialog() {
        showBTWaittingDialog();
    }

    // ---- overlays and guides ----

    public boolean isHasForceOverlay() {
        // A force overlay, or a visible force birth guide, counts as a force overlay.
        return mHasForceOverlay || mForceBirthGuideVisible;
    }

    public boolean isAdOverlayShowing() {
        return getAdOverlayVisible();
    }

    public boolean getAdOverlayVisible() {
        return com.dw.btime.util.OverlayHelper.isHasAdOverlay;
    }

    public void showAdOverlayIfNeed() {
        if (!isHasForceOverlay() && !getAdOverlayVisible()) {
            mHasForceOverlay = false;
        }
    }

    public void setForceBirthGuideVisible(boolean visible) {
        // mForceBirthGuideShown stays true after the guide is hidden again.
        mForceBirthGuideVisible = visible;
        if (visible) {
            mForceBirthGuideShown = true;
        }
    }

    public boolean isForceBirthGuideShown() {
        return mForceBirthGuideShown;
    }

    public boolean isPgntGuideVisible() {
        return mPgntGuideVisible;
    }

    public void showNewPgntGuide(int headHeight) {
        // Set before showGuide, because showGuide shows the tip text only for the pregnancy guide.
        mPgntGuideVisible = true;
        showGuide(headHeight);
    }

    public void setFinishRelativeShipGuideVisible(boolean visible) {
        if (visible) {
            showGuide(0);
        } else {
            hideGuide();
        }
    }

    public void setCompleteLitClassShipInfoVisible(boolean visible) {
        if (visible) {
            Intent intent = new Intent(this, com.dw.btime.litclass.LitClassCompleteShipActivity.class);
            // Opens the class completion screen for the current class. Passing false does nothing.
            intent.putExtra("id", mCurCid);
            startActivity(intent);
        }
    }

    public int getGuideState() {
        return mGuideState;
    }

    public boolean isGuideVisible() {
        return mGuideView.getVisibility() == View.VISIBLE;
    }

    /** Starts the class guide; its first step shows when the class page resumes. */
    public void setupClassGuide() {
        // Step 1 of 3. switchClassGuide advances it on each tap of the guide layer.
        mGuideState = 1;
        startClassOverlay = true;
    }

    /** Moves the class guide one step on; after the last step the class stops asking for it. */
    public void switchClassGuide() {
        // An open pregnancy guide takes the tap first: the tap only hides it and leaves the class
        // guide step as it is.
        if (mPgntGuideVisible) {
            mPgntGuideVisible = false;
            hideGuide();
            return;
        }
        if (mGuideState <= 0) {
            hideGuide();
            return;
        }
        // Steps 1 and 2 advance to 2 and 3, and a tap on step 3 ends the guide. For example, after
        // setupClassGuide, taps go 1→2, 2→3, then end.
        if (mGuideState < 3) {
            mGuideState++;
            showNextClassOverlay = true;
            showGuide(0);
        } else {
            endClassGuide();
        }
    }

    public void skipGuideByQuitClass() {
        endClassGuide();
    }

    private void endClassGuide() {
        mGuideState = 0;
        showNextClassOverlay = false;
        startClassOverlay = false;
        hideGuide();
        // The current class is sent to requestUpdateShowOverlay. If that class is not cached,
        // nothing is sent.
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
        if (litClass != null) {
            BTEngine.singleton().getLitClassMgr().requestUpdateShowOverlay(litClass);
        }
    }

    private void showGuide(int top) {
        // The top padding leaves the header (headHeight for the pregnancy guide) uncovered by the
        // layer.
        mGuideView.setPadding(0, top, 0, 0);
        // The tip tells of the pregnancy head; other guides show the layer alone.
        mGuideView.findViewById(R.id.tv_guide).setVisibility(mPgntGuideVisible ? View.VISIBLE : View.GONE);
        BTViewUtils.setViewVisible(mGuideView);
    }

    private void hideGuide() {
        BTViewUtils.setViewGone(mGuideView);
    }

    // ---- merging repeated babies ----

    public boolean canMergeBaby() {
        // Offered only while merging is allowed and Config still holds a pair of repeated babies.
        return mCanMerge && !TextUtils.isEmpty(BTEngine.singleton().getConfig().getRepeatedBabysNeed2Merge());
    }

    public void setCanMerge(boolean canMerge) {
        mCanMerge = canMerge;
        if (!canMerge) {
            setMergeBabyZoneViewVisible(false);
        }
    }

    public void setMergeBabyZoneViewVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(mMergeZone);
        } else {
            BTViewUtils.setViewGone(mMergeZone);
        }
    }

    public boolean isMergeBabyZoneViewVisible() {
        return mMergeZone.getVisibility() == View.VISIBLE;
    }

    /** The pair is done with (merged or failed): it is no longer offered. */
    public void setMergedBabyIds() {
        BTEngine.singleton().getConfig().setRepeatedBabysNeed2Merge(null);
    }

    private void mergeBabies() {
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        // makeBids turns the stored pair string into ids. A null result hides the merge zone and
        // sends nothing.
        mMergeBids = mgr.makeBids(BTEngine.singleton().getConfig().getRepeatedBabysNeed2Merge());
        if (mMergeBids == null) {
            setMergeBabyZoneViewVisible(false);
            return;
        }
        showWaitDialog();
        // The wait dialog opens here; hiding it is not done in this class.
        mgr.requestMergeBaby(BTEngine.singleton().getUserMgr().getUID(), mMergeBids[0], mMergeBids[1]);
    }

    private final Runnable mCheckMergeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends one check and posts itself again for as long as mChecking is true and
            // a pair exists.
            if (mChecking && mMergeBids != null) {
                BTEngine.singleton().getBabyMgr().requestCheckMergeBaby(BTEngine.singleton().getUserMgr().getUID(),
                        mMergeBids[0], mMergeBids[1]);
                MyApplication.mHandler.postDelayed(this, MERGE_CHECK_DELAY);
            }
        }
    };

    public void startCheckMergeBaby() {
        mChecking = true;
        // Pending runs are removed before posting, so repeated starts keep a single chain of
        // checks.
        MyApplication.mHandler.removeCallbacks(mCheckMergeRunnable);
        MyApplication.mHandler.postDelayed(mCheckMergeRunnable, MERGE_CHECK_DELAY);
    }

    public void stopCheckMergeBaby() {
        mChecking = false;
        MyApplication.mHandler.removeCallbacks(mCheckMergeRunnable);
    }

    // ---- avatar, cover and large view ----

    public void showAvatarDlg(boolean isFemale, boolean isPregnancy, int[] nameValues, String[] names,
                              String selected, String avatarUrl, long bid, boolean hasAvatar) {
        mDlgId = bid;
        // The tab is captured when the dialog opens, so the upload goes to the class or baby
        // chosen then, even if the tab changes during cropping.
        mDlgForClass = isLitClassTab();
        mDlgTypes = nameValues;
        mDlgItems = names;
        mAvatar = avatarUrl;
        showAvatarSelectionDlg();
    }

    public void showCoverDlg(int[] nameValues, String[] names, String selected) {
        mDlgForClass = isLitClassTab();
        // A cover goes to the current class on the class page, otherwise to the current baby.
        mDlgId = mDlgForClass ? mCurCid : mCurBid;
        mDlgTypes = nameValues;
        mDlgItems = names;
        showCoverSelectionDlg();
    }

    @Override
    protected void showLargeView(boolean isAvatar) {
        if (isAvatar && !TextUtils.isEmpty(mAvatar)) {
            showLargeAvatarView(mAvatar, true, true);
        }
    }

    public void showLargeAvatarView(String url, boolean circle, boolean hideBar) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageView view = (ImageView) mThumbLargeView;
        // Loads the image at screen width in both dimensions into the large view.
        BTImageLoader.loadMineButtonIcon(SimpleImageLoader.with(this), url, mScreenWidth, mScreenWidth, view);
        BTViewUtils.setViewVisible(mThumbLargeView);
        if (hideBar) {
            setBottomBarVisible(false, false);
        }
    }

    public void hideThumbLargeView() {
        BTViewUtils.setViewGone(mThumbLargeView);
        setBottomBarVisible(true, false);
    }

    @Override
    protected void takePhotoFromAlbum(boolean isCover) {
        Intent intent = new Intent(this, com.dw.btime.album.AlbumActivity.class);
        intent.putExtra("from_choose_avatar", true);
        intent.putExtra("media_picker", false);
        intent.putExtra("bid", mDlgId);
        intent.putExtra("multi_sel", false);
        intent.putExtra("max_photos", 1);
        intent.putExtra("min_photos", 1);
        intent.putExtra("media_type", 1);
        // A cover is picked at cover size, an avatar at screen size.
        intent.putExtra("display_width", isCover ? mCoverWidth : mScreenWidth);
        intent.putExtra("display_height", isCover ? mCoverHeight : mScreenHeight);
        startActivityForResult(intent, isCover ? TAKE_ALBUM_PHOTO_FOR_COVER : TAKE_ALBUM_PHOTO_FOR_AVATAR);
    }

    @Override
    protected void takeAvatarDone() {
        uploadImage(true);
    }

    @Override
    protected void takeCoverDone() {
        uploadImage(false);
    }

    /** Uploads the cropped file, then stores it on the baby or the class. */
    private void uploadImage(final boolean avatar) {
        // Nothing is uploaded unless existAvatar or existCover, according to the kind, returns
        // true.
        if (!(avatar ? existAvatar() : existCover())) {
            return;
        }
        setUploadPromptVisible(true);
        String file = avatar ? mAvatarFile : mCoverFile;
        if (mDlgForClass) {
            LitClassMgr.FileUploadListener l = new LitClassMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int code, int id, final FileData data) {
                    // runOnUiThread moves the result to the UI thread before any view is touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onImageUploaded(avatar, code, data);
                        }
                    });
                }
            };
            if (avatar) {
                BTEngine.singleton().getLitClassMgr().uploadAvatar(file, l);
            } else {
                BTEngine.singleton().getLitClassMgr().uploadCover(file, l);
            }
        } else {
            BabyMgr.FileUploadListener l = new BabyMgr.FileUploadListener() {
                @Override
                public void onFileUpload(final int code, int id, final FileData data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onImageUploaded(avatar, code, data);
                        }
                    });
                }
            };
            if (avatar) {
                BTEngine.singleton().getBabyMgr().uploadAvatar(file, l);
            } else {
                BTEngine.singleton().getBabyMgr().uploadCover(file, l);
            }
        }
    }

    private void onImageUploaded(boolean avatar, int code, FileData data) {
        // On failure the prompt is hidden. An error is shown only when ErrorCode.isError says the
        // code is one.
        if (!ErrorCode.isOK(code) || data == null) {
            setUploadPromptVisible(false);
            if (ErrorCode.isError(code)) {
                CommonUI.showError(this, code);
            }
            return;
        }
        // The uploaded file data is stored as its Gson JSON on the avatar or cover field.
        String json = GsonUtil.createGson().toJson(data);
        if (mDlgForClass) {
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(mDlgId);
            if (litClass == null) {
                setUploadPromptVisible(false);
                return;
            }
            if (avatar) {
                litClass.setAvatar(json);
            } else {
                litClass.setCover(json);
            }
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(litClass, avatar ? 4 : 5);
        } else {
            BabyData baby = BTEngine.singleton().getBabyMgr().getBaby(mDlgId);
            if (baby == null) {
                setUploadPromptVisible(false);
                return;
            }
            if (avatar) {
                baby.setAvatar(json);
            } else {
                baby.setCover(json);
            }
            // The returned id replaces mRequestId, so a config reply waiting on the baby list's
            // earlier id is no longer matched.
            mRequestId = BTEngine.singleton().getBabyMgr().updateBabyData(baby, avatar ? 1 : 2);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        com.dw.btime.core.BTMessageLooper.OnMessageListener done = new com.dw.btime.core.BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(android.os.Message msg) {
                // Any baby or class update reply hides the upload prompt, whichever request it
                // answers.
                setUploadPromptVisible(false);
            }
        };
        registerMessageReceiver("/baby/info/update", done);
        registerMessageReceiver("/litclass/class/info/update", done);
        // The baby list's add buttons wait for the relationship codes (setRequestId): the reply closes its wait dialog.
        registerMessageReceiver("/commons/client/config/get", new com.dw.btime.core.BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(android.os.Message msg) {
                // The reply must carry the id the baby list set, and the current tab must be a
                // BaseFragment, before its wait dialog is closed.
                if (mRequestId != 0 && msg.getData().getInt("requestId", 0) == mRequestId && getCurFragment() instanceof BaseFragment) {
                    ((BaseFragment) getCurFragment()).hideWaitDialog();
                }
            }
        });
    }

    // ---- media picking for the tab fragments ----

    public void onClickVideoWithSelected(ArrayList<String> selected) {
        // Videos are picked for the current class on the class page, otherwise for the current
        // baby.
        mAddPhotoHelper.selectVideoFromGallery(isLitClassTab() ? mCurCid : mCurBid, true, true, true, selected, true);
    }

    private final AddPhotoHelper.OnHelperResultListener mHelperListener = new AddPhotoHelper.OnHelperResultListener() {
        @Override
        public void onSelectPhotoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights,
                                      boolean autoImport, int uploadQuality) {
            OnMediaSelectListener l = getMediaListener();
            if (l != null) {
                l.onSelectPhotoListDone(filenames, fileDates, widths, heights, autoImport, uploadQuality);
            }
        }

        @Override
        public void onSelectPhoto(String filename, long fileDate, boolean capture) {
            OnMediaSelectListener l = getMediaListener();
            if (l != null) {
                l.onSelectPhotoDone(filename, fileDate, capture);
            }
        }

        @Override
        public void onSelectVideoList(ArrayList<String> filenames, long[] fileDates, int[] widths, int[] heights,
                                      long[] durations) {
            OnMediaSelectListener l = getMediaListener();
            if (l != null) {
                l.onSelectVideoListDone(filenames, fileDates, widths, heights, durations);
            }
        }

        @Override
        public void onCaptureVideo(String filePath, Uri uri, int width, int height, long createTime, int startPos,
                                   int endPos, int duration, int videoMode, int left, int right, int scrollX) {
            OnMediaSelectListener l = getMediaListener();
            if (l != null) {
                l.onCaptureVideoDone(filePath, uri, width, height, createTime, startPos, endPos, duration,
                        videoMode, left, right, scrollX);
            }
        }

        @Override
        public void onSelectCloudPhotos(java.util.List<String> filenames, ArrayList<String> avatarFilenames) {
        }

        @Override
        public void onSelectCloudVideo(String filename) {
        }

        @Override
        public void onEditPhoto(String file, String extInfo) {
        }

        @Override
        public void onEditVideo(String file, int width, int height, long createTime, int duration, String extInfo) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra(CommonUI.EXTRA_IS_LOGOUT, false)) {
            // Signed out in the settings: back to the start screen.
            Intent intent = new Intent(this, Launcher.class);
            intent.putExtra(CommonUI.EXTRA_IS_LOGOUT, true);
            startActivity(intent);
            finish();
            return;
        }
        // The photo helper sees every result first, then the current tab fragment if it listens.
        // Neither call stops the other.
        mAddPhotoHelper.onResult(requestCode, resultCode, data);
        Fragment f = getCurFragment();
        if (f instanceof OnTabActivityResultListener) {
            ((OnTabActivityResultListener) f).onTabActivityResult(requestCode, resultCode, data);
        }
        // Code 25 comes back from baby creation or code entry. A returned positive bid opens that
        // baby.
        if (requestCode == 25 && resultCode == RESULT_OK && data != null) {
            long bid = data.getLongExtra("bid", 0L);
            if (bid > 0) {
                onSelected(bid);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes things in order: the large view, the view-all panel, the current
            // fragment, the baby content, and finally the tab.
            if (mThumbLargeView.getVisibility() == View.VISIBLE) {
                hideThumbLargeView();
                return true;
            }
            if (mViewAll.getVisibility() == View.VISIBLE) {
                setViewAllVisible(false, null, null);
                return true;
            }
            // A fragment may hand the key back here (the class page does), so it is asked once.
            Fragment f = getCurFragment();
            if (!mInKeyDown && f instanceof BaseFragment) {
                mInKeyDown = true;
                boolean handled = ((BaseFragment) f).onKeyDown(keyCode, event);
                mInKeyDown = false;
                if (handled) {
                    return true;
                }
            }
            // On the baby tab, a timeline or class goes back to the list before the key leaves the
            // activity.
            if (mCurTab == TAB_BABY && mBabyContent != BABY_LIST) {
                backToBaby();
                return true;
            }
            // On any other tab, back returns to the baby tab instead of leaving.
            if (mCurTab != TAB_BABY) {
                switchTab(TAB_BABY);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
