/*
 * Shows one day's page of a pregnancy home feed inside a pager, tracking the current baby id
 * (mCurBid) and the selected date. loadPgntInfo first renders the cached home-page cards for that
 * baby and date, then asks ParentAstMgr for fresh data when nothing is cached, when forced, or
 * when the last refresh is more than five minutes old. Results come back through message receivers
 * registered by URI, and each receiver checks the stored request id before it touches the item
 * list. Paged community posts and ad flows are appended as the list scrolls, using the startIndex,
 * listId and startId cursors. Media picked or captured through AddPhotoHelper is routed to the
 * recorder, list or clipper activities.
 */
package com.dw.btime.bpgnt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dw.btime.AddBabyRecorder;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.bpgnt.view.PgntFmItem;
import com.dw.btime.bpgnt.view.PgntHeadAdBannerView;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.ad.AdFlow;
import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.library.LibFM;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingPregHomePageRes;
import com.bravero.webser.pregnant.api.FetusInfo;
import com.dw.btime.dto.pregnant.ParentingPregPostItemDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.engine.TreasuryMgr;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.mediapicker.cache.MD5FileNameGenerator;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicItemFactory;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parenting.ParentPageFragment;
import com.dw.btime.parenting.view.ParentingTitleItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AddActiActionBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the feed, the fragment handles three kinds of callback: AddPhotoHelper results, media
 * selection from the tab activity, and the buttons of the add-record action view. All of them end
 * up starting recorder-style activities for the current baby id.
 */
public class PgntMainFragment extends ParentMainBaseFragment implements AddPhotoHelper.OnHelperResultListener,
        MainTabActivity.OnMediaSelectListener, AddActiActionBaseView.OnAddActiActionListener {
    /**
     * Line cap used by getHeadHeight. When the tip text wraps past this many lines, the reported
     * header height is cut at this line instead of the text's real bottom.
     */
    public static final int MAX_TIP_LINE = 10;
    /**
     * Set in onPause. onResume resumes the adapter's recycler view only when this is true, then
     * clears it. A resume that skips the tab checks leaves it true, so a later qualifying resume
     * still performs the resume.
     */
    protected boolean mPause = false;
    private AddPhotoHelper addPhotoHelper;
    private View addPostView;
    /**
     * Index held for the owner of this page; written by setPosition and returned by getPosition.
     */
    private int position;
    /**
     * True from the moment the change-mode dialog is shown until its dismiss listener runs, or
     * until showing it throws. Exposed through isChangeModeDialogShowing.
     */
    private boolean changeModeDialogShowing = false;

    /**
     * Arguments are empty. The page date comes from setSelectedDate; if none is set before
     * onCreateView, the page defaults to today.
     */
    public static PgntMainFragment newInstance() {
        Bundle args = new Bundle();
        PgntMainFragment fragment = new PgntMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the date that decides isCurrentDay. That in turn controls the ad-banner font thread,
     * overlay checks, care-data refresh, and whether appended posts are accepted. Set it before
     * the view is created.
     */
    public void setSelectedDate(Date date) {
        mSelectedDate = date;
    }

    /**
     * Returns the page to a blank state. It empties the list, scrolls to the top, and cancels any
     * pending home-page request and care-data request, with id 0 meaning none is pending. It also
     * zeroes the three paging cursors, so the next loadMorePosts starts from the first page.
     */
    public void clearAll(){
        if(mItems != null){
            mItems.clear();
        }
        if(mParentingAdapter != null){
            mParentingAdapter.notifyDataSetChanged();
        }
        if (mRecyclerListView != null) {
            mRecyclerListView.scrollToPosition(0);
        }
        if(mGetPgntInfoRequestId != 0){
            BTEngine.singleton().getParentAstMgr().cancelRequest(mGetPgntInfoRequestId);
        }
        mGetPgntInfoRequestId = 0;
        if(mCareDataRequestId != 0){
            BTEngine.singleton().getPregnantMgr().cancelRequest(mCareDataRequestId);
        }
        mCareDataRequestId = 0;
        startId = 0;
        listId = 0;
        startIndex = 0;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a date, isCurrentDay would return false and every today-only step would be
        // skipped; defaulting to now treats the page as today's.
        if (mSelectedDate == null) {
            mSelectedDate = new Date();
        }
        // The view tree is inflated and wired only once per fragment. When the fragment builds its
        // view again, removeRootViewParent detaches the existing root from its old container so it
        // can be returned and attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pgnt_main_list, container, false);
            addPostView = findViewById(R.id.img_add_post);
            addPostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user without a valid name is sent to the name-fix dialog instead of the
                    // post composer.
                    if (Utils.isEmptyUserName()) {
                        CommonUI.showFixNameErrorDlg(getBTActivity(), 0, 0L);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
                    // These extras ask the composer to go to the user's own posts after posting
                    // and mark the post as started from the pregnancy page.
                    intent.putExtra("to_own_after_add_post", true);
                    intent.putExtra("community_from_pgnt", true);
                    startActivity(intent);
                    addLog("Add_Post", null, null);
                }
            });

            mProgress = findViewById(R.id.progress);
            mEmpty = findViewById(R.id.empty);
            if (mEmpty != null) {
                BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
            }

            mRecyclerListView = (RecyclerListView) findViewById(R.id.recycler_view);
            mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerListView.setLayoutManager(mLinearLayoutManager);
            // Only the bottom edge loads more. Reaching it calls loadMorePosts with the saved
            // cursors, while the upward callback does nothing.
            mRecyclerListView.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onUpMore() {
                }

                @Override
                public void onBTMore() {
                    loadMorePosts();
                }
            });
            mRecyclerListView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    if (mParentingAdapter == null) return;
                    // The position is checked against the adapter's current count, because a click
                    // can arrive after the list has shrunk.
                    if (position >= 0 && position < mParentingAdapter.getItemCount()) {
                        BaseItem item = (BaseItem) mParentingAdapter.getItem(position);
                        onListItemClick(item);
                    }
                }
            });
            mRecyclerListView.setScrolledListener(new ParentMainBaseFragment.RecyclerViewScrollListener() {
                @Override
                public void onScrolled(int firstVisibleItem, int dx, int dy) {
                    // Both handlers run on every scroll: the first updates the music bar and the
                    // add-post button, and the second only refreshes the bottom line in the parent
                    // page.
                    onMyScrolled(firstVisibleItem, dx, dy);
                    onMyScrolled(mRecyclerListView);
                }
            });
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter reference is dropped here, so the adapter is created again when the list is
        // next filled for this activity.
        mParentingAdapter = null;
        addPhotoHelper = new AddPhotoHelper();
        // The helper must exist before its saved state is restored. Otherwise a capture or pick
        // that was in progress when the activity was recreated would lose its pending data.
        addPhotoHelper.initHelper(this, false, this);
        if (savedInstanceState != null) {
            addPhotoHelper.onRestoreInstanceState(savedInstanceState);
        }

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);
        }
        // Baby id resolution order. A saved bid wins first. Without saved state, the intent's bid
        // is used when the page is opened as a module skip; otherwise the cached home response
        // supplies the baby data directly. If no data has been found after that, the baby is
        // looked up by id.
        if(savedInstanceState != null) {
            mCurBid = savedInstanceState.getLong("bid", 0L);
        } else {
            if(mIsModuleSkip) {
                if (intent != null) {
                    mCurBid = intent.getLongExtra("bid", 0L);
                }
            } else {
                ParentingPregHomePageRes pres = BTEngine.singleton().getParentAstMgr().getPgntHomeRes();
                if (pres != null)
                    mCurBabyData = pres.getBabyData();
            }
        }
        if(mCurBabyData == null) {
            mCurBabyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        }
        if(mCurBabyData != null) {
            // The id comes from the baby data only when no positive id was found earlier, so an id
            // from saved state or the intent is never overwritten.
            if(mCurBid <= 0 && mCurBabyData.getBID() != null){
                mCurBid = mCurBabyData.getBID();
            }
            if(mCurBabyData.getRelativesNum() != null)
                mRelativeNum = mCurBabyData.getRelativesNum();
            if (mCurBabyData.getEdcTime() != null) {
                mPregTime = mCurBabyData.getEdcTime().getTime();
            }
            // The tip item is built only once baby data is known. refreshTipItem later adds or
            // removes it when the user's right on the baby changes.
            tipItem = makeItemTip();
        }
        setEmptyVisible(false, false, null);
        if (mCurBabyData != null) {
            if (mCurrentBabyInfoView != null) {
                // The pregnancy edit icon is shown only when Utils.getBabyRight returns 1; every
                // other right hides it.
                if (Utils.getBabyRight(mCurBabyData) == 1)
                    mCurrentBabyInfoView.setPgntEditImageVisible(true);
                else
                    mCurrentBabyInfoView.setPgntEditImageVisible(false);
            }
        }
        // Passing true forces a network request even when cached cards exist, so the page always
        // asks for fresh data once it is created.
        loadPgntInfo(true);
        // The font thread is started only for today's page; pages for other dates skip it.
        if (isCurrentDay()) {
            updateAdBannerVisibility();
        }
    }

    /**
     * Pushes baby data to the parent pager so the pager can refresh. This happens only for today's
     * page and only when the parent is a PgntPagerFragment.
     */
    private void refreshPagerData(BabyData data) {
        if (data != null && isCurrentDay()) {
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof PgntPagerFragment) {
                ((PgntPagerFragment) fragment).refreshData(data);
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean error, String errorText) {
        // Retry handler for the error view. It does nothing when the network is down or a request
        // is already pending (id not 0). Here a null date counts as today; isCurrentDay alone
        // would return false for null.
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, error, errorText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    return;
                }
                int ct = getPregDate();
                if (mGetPgntInfoRequestId == 0) {
                    if (mSelectedDate == null) {
                        mGetPgntInfoRequestId = BTEngine.singleton().getParentAstMgr().requestPgntInfo(ct, true);
                    } else {
                        mGetPgntInfoRequestId = BTEngine.singleton().getParentAstMgr().requestPgntInfo(ct, isCurrentDay());
                    }
                    setState(true);
                }
            }
        });
    }

    @Override
    protected void onBabyInfoViewClick(FetusInfo fetusInfo) {
        if (fetusInfo != null) {
            MainTabActivity activity = getTabActivity();
            if (activity != null && !TextUtils.isEmpty(fetusInfo.getTinyAvatar())) {
                activity.showLargeAvatarView(fetusInfo.getTinyAvatar(), false, false);
            }
        }
    }

    /**
     * Holds the font thread once it has been created. It is never reset to null, so the thread is
     * created and started at most once per fragment instance.
     */
    private Thread fontDownloadThread;

    // Downloads the display font in the background once, unless it is already on disk.
    private void updateAdBannerVisibility() {
        if (fontDownloadThread == null) {
            fontDownloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String fontFileName;
                    MD5FileNameGenerator mFileNameGenerator = new MD5FileNameGenerator();
                    // File name resolution. A name already stored in Config wins. Otherwise the
                    // name is the MD5-generated name of the download URL plus ".ttf", and a fixed
                    // file name is used if hashing gives an empty result. The chosen name is
                    // written back to Config, so later runs reuse it.
                    if (!TextUtils.isEmpty(Config.font_file_name)) {
                        fontFileName = Config.font_file_name;
                    } else {
                        String createHash = mFileNameGenerator.generator("http://fonts.example/cnt0/font/FZYYS.ttf");
                        if(TextUtils.isEmpty(createHash))
                            fontFileName = "YaSong.ttf";
                        else
                            fontFileName = createHash + ".ttf";
                    }
                    Config.font_file_name = fontFileName;
                    final String filePath = Config.getFontPath();
                    // The download starts only when the file is not already present at the font
                    // path. Both listener callbacks are empty, so this code does not observe
                    // progress or the final result.
                    if (!BTViewUtils.isFontDownloaded(filePath, fontFileName)) {
                        File f = new File(filePath, fontFileName);
                        DownloadFileThread dft = new DownloadFileThread("http://fonts.example/cnt0/font/FZYYS.ttf", f.getAbsolutePath(), false, new DownloadFileThread.OnDownloadListener() {
                            @Override
                            public void onProgress(String url, String outputFile, int bytesDownloaded, int bytesTotal) {

                            }

                            @Override
                            public void onDownload(int error, Bitmap bitmap, String url, String outputFile) {

                            }
                        });
                        dft.start();
                    }
                }
            });
            fontDownloadThread.start();
        }
    }

    /**
     * Keeps the tip item in step with the user's right on the baby. With a right other than 1, an
     * existing tip is removed. With right 1 and no tip, a new tip is built and inserted. The
     * adapter is notified only when the list actually changed.
     */
    private void refreshTipItem() {
        boolean refresh = false;
        if (mCurrentBabyInfoView != null) {
            if (Utils.getBabyRight(mCurBabyData) == 1)
                mCurrentBabyInfoView.setPgntEditImageVisible(true);
            else
                mCurrentBabyInfoView.setPgntEditImageVisible(false);
        }
        if (mItems != null) {
            if (Utils.getBabyRight(mCurBabyData) != 1) {
                if (tipItem != null) {
                    mItems.remove(tipItem);
                    tipItem = null;
                    refresh = true;
                }
            } else {
                if (tipItem == null) {
                    tipItem = makeItemTip();
                    if (tipItem != null) {
                        int idx = -1;
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            // The tip goes right after the first item of type 3. For example, with
                            // type 3 at index 2 the tip is added at 3; with no type-3 item, idx
                            // stays -1 and the tip goes to index 0.
                            if (item.itemType == 3) {
                                idx = i;
                                break;
                            }
                        }
                        mItems.add(idx + 1, tipItem);
                        refresh = true;
                    }
                }
            }
            if (refresh && mParentingAdapter != null) {
                mParentingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Renders cached cards at once and then decides whether to hit the network. With no cached
     * card list, the loading state is shown and a request is forced. With cached cards, a request
     * is made only when the last refresh is more than 300000 ms old. Only one home-page request is
     * in flight at a time, because a new one starts only when the stored id is 0.
     */
    private void loadPgntInfo(boolean warn) {
        if(mCurBabyData != null) {
            refreshPagerData(mCurBabyData);
        }
        int ctime = getPregDate();
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        ParentingPregHomePageRes res = parentAstMgr.getPgntHomePageRes(mCurBid, getPregDate());
        // The general home response is a fallback for today only. Other dates rely on their
        // per-date cache entry alone.
        if(res == null && isCurrentDay()) {
            res = parentAstMgr.getPgntHomeRes();
        }
        List<ParentingCard> cardList = null;
        Relative mRelative = null;
        if (res != null) {
            cardList = res.getCardList();
            mRelative = res.getRelative();
        }
        if (cardList == null) {
            setState(true);
            warn = true;
        } else {
            updateList(cardList, mRelative);
            setState(false);
        }
        // Staleness check. For example, with the last refresh 6 minutes ago, diff is 360000 ms,
        // which exceeds 300000, so a request is made; at 4 minutes, 240000 ms, the cache is kept.
        if (!warn) {
            long now = System.currentTimeMillis();
            long createTime = parentAstMgr.getRefreshPgntInfoTime();
            long diff = now - createTime;
            if (diff > 300000L) {
                warn = true;
            }
        }
        if (warn && mGetPgntInfoRequestId == 0) {
            mGetPgntInfoRequestId = parentAstMgr.requestPgntInfo(ctime, isCurrentDay());
        }
        // Overlay checks and the care-data refresh run only for today's page. The visit count
        // below is updated for every date.
        if (isCurrentDay()) {
            checkOverlay();
        }
        if (isCurrentDay()) {
            mCareDataRequestId =  BTEngine.singleton().getPregnantMgr().refreshCareData(mCurBid);
        }
        BTEngine.singleton().getBabyMgr().updateVisitNum(mCurBid);
    }

    /**
     * True only when the selected date falls on the same calendar day as now, as judged by
     * DateUtils.isTheSameDay; a null date gives false.
     */
    @Override
    protected boolean isCurrentDay() {
        if (mSelectedDate != null && DateUtils.isTheSameDay(mSelectedDate.getTime(), System.currentTimeMillis())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected MainTabActivity getPgntMainParent() {
        // Returns the host activity only when it is a MainTabActivity, otherwise null, so callers
        // null-check before using it.
        if (getActivity() != null && getActivity() instanceof MainTabActivity) {
            return (MainTabActivity) getActivity();
        }
        return null;
    }

    /**
     * Handles a home-page result. A new non-zero bid in the bundle is adopted before the
     * request-id check, so even an unmatched message can switch the baby. A bid change or a
     * refresh flag reloads the baby data and tells the tab activity the current bid. Only a
     * message whose requestId matches the pending id clears it and rebuilds the list from the
     * cache for the now-current bid.
     */
    private void handlePgntHomeResult(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = 0;
        boolean bidChange = false;
        boolean refresh = false;
        if (bundle != null) {
            requestId = bundle.getInt("requestId", -1);
            refresh = bundle.getBoolean("refresh", false);
            long newBid = bundle.getLong("bid", 0L);
            if (newBid != 0 && newBid != mCurBid) {
                mCurBid = newBid;
                bidChange = true;
                if(isCurrentDay()) {
                    mCareDataRequestId =  BTEngine.singleton().getPregnantMgr().refreshCareData(mCurBid);
                }
                BTEngine.singleton().getBabyMgr().updateVisitNum(mCurBid);
            }
        }
        if (bidChange || refresh) {
            reloadBabyData();
            if (getTabActivity() != null) {
                getTabActivity().checkCurBid(mCurBid);
            }
        }
        // Pending ids 0 and -1 both mean no request is waiting, so nothing beyond the bid handling
        // above is done.
        if (mGetPgntInfoRequestId == 0 || mGetPgntInfoRequestId == -1) {
            return;
        }
        if (mGetPgntInfoRequestId == requestId) {
            mGetPgntInfoRequestId = 0;
        } else {
            return;
        }
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        int ctime = getPregDate();
        ParentingPregHomePageRes res = parentAstMgr.getPgntHomePageRes(mCurBid, ctime);
        // With no cached response, the error empty view appears only when nothing is shown yet; an
        // existing list stays visible.
        if (res == null) {
            if (mItems == null || mItems.isEmpty()) {
                setEmptyVisible(true, true, null);
            }
        } else {
            updateList(res.getCardList(), res.getRelative());
        }
    }

    /**
     * When refresh is requested or the last load failed on the network, the baby is re-read and
     * loadPgntInfo(false) runs, so a network call still happens if the cache is missing or stale.
     * In every case the baby data is re-read and the tip is synced. The relationship guide is
     * shown when Utils.getRelativeship is 0 or less.
     */
    @Override
    protected void refreshAll(boolean refresh) {
        BabyData babyData = null;
        if (refresh || isNetWorkError()) {
            babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
            if (babyData != null) {
                if (babyData.getEdcTime() != null) {
                    mPregTime = babyData.getEdcTime().getTime();
                }
                mCurBabyData = babyData;
                loadPgntInfo(false);
            }
        }

        if (babyData == null) {
            babyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        }
        if (babyData != null) {
            mCurBabyData = babyData;
        }
        if (mCurBabyData != null) {
            refreshTipItem();
        }
        if (babyData != null && Utils.getRelativeship(babyData) <= 0) {
            if (getPgntMainParent() != null) {
                getPgntMainParent().setFinishRelativeShipGuideVisible(true);
            }
        }
    }

    /**
     * Applies a community event to every list item of type 15 or 16 whose pid matches the bundle's
     * post id. A like adds or removes one like according to the bundle flag; a delete removes the
     * row. Comment and reply events adjust their counters by one. Events whose message fails
     * isMessageOK, or that have an empty URI, are ignored.
     */
    private void handleCommunityPostEvent(String uri, Message msg) {
        if (!isMessageOK(msg)) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Bundle bundle = msg.getData();
        long pid = bundle.getLong("community_post_id", 0);
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == 15
                            || item.itemType == 16) {
                        CommunityPostItem dayItem = (CommunityPostItem) item;
                        if (dayItem.pid == pid) {
                            if (uri.equals("/community/post/like")) {
                                Boolean isLiked = bundle.getBoolean("community_post_like", false);
                                dayItem.isLiked = isLiked;
                                if (isLiked)
                                    dayItem.likeNum = dayItem.likeNum + 1;
                                else
                                    dayItem.likeNum = dayItem.likeNum - 1;
                                refreshItemAt(i);
                            } else if (uri.equals("/community/post/delete")) {
                                removeItemAt(i);
                            } else if (uri.equals("/community/comment/add")) {
                                dayItem.commentNum = dayItem.commentNum + 1;
                                refreshItemAt(i);
                            } else if (uri.equals("/community/comment/delete")) {
                                dayItem.commentNum = dayItem.commentNum - 1;
                                refreshItemAt(i);
                            } else if (uri.equals("/community/reply/add")) {
                                dayItem.replyNum = dayItem.replyNum + 1;
                                refreshItemAt(i);
                            } else if (uri.equals("/community/reply/delete")) {
                                dayItem.replyNum = dayItem.replyNum - 1;
                                refreshItemAt(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws one row in place, keeping the scroll position; this only works after the item at i
     * has been changed in mItems.
     */
    private void refreshItemAt(int i) {
        if (mParentingAdapter != null) {
            mParentingAdapter.notifyItemChanged(i);
        }
    }

    /**
     * The removal from mItems comes before the adapter notification, so the adapter's count
     * already matches when it is told about the removal.
     */
    private void removeItemAt(int i) {
        mItems.remove(i);
        if (mParentingAdapter != null) {
            mParentingAdapter.notifyItemRemoved(i);
        }
    }

    /**
     * Registers listeners by URI. Each of the six community listeners passes its own URI string on
     * to handleCommunityPostEvent, which picks the counter change by that string.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        String uri;

        uri = "/community/post/like";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCommunityPostEvent("/community/post/like", msg);
            }
        });

        uri = "/community/post/delete";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCommunityPostEvent("/community/post/delete", msg);
            }
        });

        uri = "/community/comment/add";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCommunityPostEvent("/community/comment/add", msg);
            }
        });

        uri = "/community/comment/delete";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCommunityPostEvent("/community/comment/delete", msg);
            }
        });

        uri = "/community/reply/add";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCommunityPostEvent("/community/reply/add", msg);
            }
        });

        uri = "/community/reply/delete";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                handleCommunityPostEvent("/community/reply/delete", msg);
            }
        });

        uri = "/parenting/pregnant/homepage/get";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // requestId stays 0 when the message has no bundle, and becomes -1 when the bundle
                // lacks the key; neither value can match a real pending id.
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", -1);
                }
                if (mGetPgntInfoRequestId == 0 || mGetPgntInfoRequestId == -1) {
                    return;
                }
                if (mGetPgntInfoRequestId == requestId) {
                    // On a matching result the list is rebuilt and the loading state cleared. For
                    // today, the overlay is checked now and again after the list's next layout
                    // pass.
                    handlePgntHomeResult(msg);
                    setState(false);
                    if (isCurrentDay()) {
                        checkOverlayLater();
                        checkOverlay();
                    }
                }
            }
        });

        uri = "/parenting/pregnant/post/list/get/v2";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                List<MItemData> destList = null;
                boolean haveMore = false;
                if (isMessageOK(msg)) {
                    ParentingPregPostItemDataRes obj = (ParentingPregPostItemDataRes) msg.obj;
                    if (obj != null) {
                        List<MItemData> l = obj.getItemDataList();
                        destList = l;
                        // More posts exist when any of the three cursor fields is non-null. Null
                        // cursors are saved as 0, and loadMorePosts sends them back on the next
                        // page request.
                        haveMore = !(obj.getStartId() == null && obj.getStartIndex() == null && obj.getListId() == null);
                        startIndex = obj.getStartIndex() == null ? 0 : obj.getStartIndex();
                        startId = obj.getStartId() == null ? 0 : obj.getStartId();
                        listId = obj.getListId() == null ? 0 : obj.getListId();
                    }
                }
                // Called even when the message failed. destList is then null and haveMore false,
                // so the list is closed with the end-of-list items.
                appendDataItems(destList, haveMore);
            }
        });
        uri = "/parenting/news/list/get";
        registerMessageReceiver(uri, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int source = bundle.getInt("key_parent_news_source", 0);
                // Only news results whose source is 1 remove the unread item; other sources are
                // ignored.
                if (isMessageOK(msg) && source == 1) {
                   removeUnreadItem();
                }
            }
        });
    }

    /**
     * Posting to the list view delays the overlay check until after the view's current message
     * queue, including any pending layout, has been processed.
     */
    private void checkOverlayLater() {
        if (mRecyclerListView != null) {
            mRecyclerListView.post(new Runnable() {
                @Override
                public void run() {
                    if (getParentPageFragment() != null) {
                        getParentPageFragment().checkIfNeedOverlay();
                    }
                }
            });
        }
    }

    /**
     * True only when this fragment sits in a PgntPagerFragment inside a ParentPageFragment and
     * that page reports it is the current tab; any other parent chain gives false.
     */
    private boolean isInCurrentTab() {
        Fragment pager = getParentFragment();
        if (pager != null && pager instanceof PgntPagerFragment) {
            Fragment parent = pager.getParentFragment();
            if (parent != null && parent instanceof ParentPageFragment) {
                return ((ParentPageFragment) parent).isCurrentTab();
            }
        }
        return false;
    }

    @Override
    protected boolean isCurrentPgnt() {
        Fragment pager = getParentFragment();
        if (pager != null && pager instanceof PgntPagerFragment) {
            Fragment parent = pager.getParentFragment();
            if (parent != null && parent instanceof ParentPageFragment) {
                return ((ParentPageFragment) parent).isPgntTab();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.isAdded()) return;
        // Work on resume happens only when both the tab and the pregnancy page are current: the
        // refresh check, the play state, banner auto-scroll, and resuming the recycler view after
        // a pause.
        if (isInCurrentTab() && isCurrentPgnt()) {
            checkIfNeedRefresh();
            updatePlayState();
            startBannerAutoScroll();
            if(mPause) {
                if (mParentingAdapter != null)
                    mParentingAdapter.resumeRecyclerView();
            }
            mPause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause flag is set before auto-scroll stops, so the next qualifying onResume resumes
        // the adapter.
        mPause = true;
        stopBannerAutoScroll();
    }

    /**
     * Only children currently attached to the list are visited, so a banner view that is off
     * screen and detached is not stopped here.
     */
    private void stopBannerAutoScroll() {
        if (mRecyclerListView == null)
            return;
        int count = mRecyclerListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerListView.getChildAt(i);
            if (child != null && child instanceof PgntHeadAdBannerView) {
                ((PgntHeadAdBannerView) child).stopAutoScroll();
            }
        }
    }

    /**
     * Restarts auto-scroll for the banner views that are attached to the list right now.
     */
    private void startBannerAutoScroll() {
        if (mRecyclerListView == null)
            return;
        int count = mRecyclerListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerListView.getChildAt(i);
            if (child != null && child instanceof PgntHeadAdBannerView) {
                ((PgntHeadAdBannerView) child).startAutoScroll();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onActivityCreated reads first, so the same baby is shown after
        // recreation.
        outState.putLong("bid", mCurBid);
        if (addPhotoHelper != null) {
            addPhotoHelper.onSaveInstanceState(outState);
        }
    }

    /**
     * Back with no tab activity closes the host. With a tab activity, Back only hides a visible
     * large thumbnail. Returning false in every other case lets the default back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getTabActivity() == null) {
                finish();
                return true;
            } else {
                if(getTabActivity().mThumbLargeView != null &&
                        getTabActivity().mThumbLargeView.getVisibility() == View.VISIBLE) {
                    getTabActivity().hideThumbLargeView();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // On destroy, the photo helper is released and the treasury manager's food and
        // food-category caches are cleared.
        super.onDestroy();
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        BTEngine.singleton().getTreasuryMgr().clearFoodCache();
        BTEngine.singleton().getTreasuryMgr().clearFoodCatCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 136 is the clipper started by handleSelectedVideos. Result 51 continues to
        // recording: one pre-upload activity opens the recorder with that video's saved trim
        // settings, and several open the activity list (request 127) with any clipped ids. Result
        // 34 sends the user back to pick videos again.
        if(requestCode == 136) {
            if (resultCode == 51) {
                ArrayList<Activity> actis = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                if (actis != null && !actis.isEmpty()) {
                    if (actis.size() == 1) {
                        Activity uploadAct = actis.get(0);
                        if (uploadAct != null) {
                            ActivityItem actiItem = Utils.getActiItem(uploadAct.getItemList(), 1);
                            if (actiItem != null) {
                                LocalFileData localFileData = FileDataUtils.createLocalFileData(actiItem.getData());
                                if (localFileData != null) {
                                    Intent it = new Intent(getContext(), AddBabyRecorder.class);
                                    it.putExtra("bid", mCurBid);
                                    it.putExtra("filename", localFileData.getSrcFilePath());
                                    it.putExtra("ori_filename", localFileData.getSrcFilePath());
                                    it.putExtra("uri", Uri.parse(localFileData.getSrcFilePath()));
                                    it.putExtra("width", localFileData.getWidth());
                                    it.putExtra("height", localFileData.getHeight());

                                    it.putExtra("video_mode", localFileData.getVideoMode());
                                    it.putExtra("video_start_pos", localFileData.getVideoStartPos());
                                    it.putExtra("video_end_pos", localFileData.getVideoEndPos());
                                    it.putExtra("video_left_trim", localFileData.getVideoTrimLeft());
                                    it.putExtra("video_right_trim", localFileData.getVideoTrimRight());
                                    it.putExtra("scroll_pos", localFileData.getVideoTrimScroll());
                                    it.putExtra("filedate", uploadAct.getActiTime().getTime());
                                    it.putExtra("action_type", 1);

                                    startActivityForResult(it, 21);
                                }
                            }
                        }
                    } else {
                        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
                        intent.putExtra("bid", mCurBid);
                        if (data != null) {
                            intent.putExtra("video_cliped_ids", data.getSerializableExtra("video_cliped_ids"));
                        }
                        startActivityForResult(intent, 127);
                    }
                }
            } else if (resultCode == 34) {
                // Collects the source path of each pre-upload activity that has an item of type 1
                // and file data; these paths are passed as the already-selected videos.
                ArrayList<String> event_paths = new ArrayList<>();
                ArrayList<Activity> actis = BTEngine.singleton().getActivityMgr().getPreUploadActis();
                if (actis != null) {
                    for (Activity item : actis) {
                        ActivityItem actiItem = Utils.getActiItem(item.getItemList(), 1);
                        if (actiItem != null) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(actiItem.getData());
                            if (localFileData != null) {
                                event_paths.add(localFileData.getSrcFilePath());
                            }
                        }
                    }
                }
                if (getTabActivity() != null) {
                    getTabActivity().onClickVideoWithSelected(event_paths);
                } else {
                    if (addPhotoHelper != null) {
                        // Mode 3 reopens the mixed media picker with at least 20 slots; for
                        // example, a last maximum of 9 gives 20 and 30 stays 30. Any other mode
                        // reopens the video-only picker.
                        if (MediaPicker.mLastSelectMode == 3) {
                            addPhotoHelper.selectMediaFromGallery(Math.max(MediaPicker.mLastMaxPhotos, 20), mCurBid, true,
                                    true, true, MediaPicker.mLastExclusionStatus,
                                    MediaPicker.mLastSelectedFiles);
                        } else {
                            addPhotoHelper.selectVideoFromGallery(mCurBid, true, true,
                                    true, event_paths, true);
                        }
                    }
                    // Marks that the local gallery was entered for this baby, with type 3 as on
                    // the pregnancy path of onClickPhotoVideo.
                    LocalGalleryRecord.enter = true;
                    LocalGalleryRecord.id = mCurBid;
                    LocalGalleryRecord.type = 3;
                }
            }
        }

        // Every result, including 136, is also passed to the helper and then to onResult, so
        // capture and pick flows finish there.
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        onResult(requestCode, resultCode, data);
    }

    @Override
    public void onCaptureVideo(String filePath, Uri oriUri, int width, int height, long dateTaken,
                               int startPos, int endPos, int movie,
                               int videoMode, int videoLeftTrimX, int videoRightTrimX, int videoScrollX) {
        // Capture and selection callbacks all end in the open-recorder helpers below, so single
        // photos, photo lists and videos share one launch path each.
        openRecorderWithVideo(filePath, oriUri, width, height, dateTaken, startPos, endPos, movie, videoMode, videoLeftTrimX, videoRightTrimX, videoScrollX);
    }

    @Override
    public void onSelectPhoto(String filePath, long dateTaken, boolean more) {
        openRecorderWithPhoto(filePath, dateTaken);
    }

    @Override
    public void onSelectPhotoList(ArrayList<String> photoPaths, long[] fileDates, int[] widths, int[] heights, boolean sourceImg, int selectedQualityType) {
        openRecorderWithPhotos(photoPaths, fileDates, widths, heights, sourceImg, selectedQualityType);
    }

    @Override
    public void onCaptureVideoDone(String filePath, Uri objUri, int width, int height, long dateTaken, int startPos, int endPos, int movie, int videoMode, int videoLeftTrimX, int videoRightTrimX, int videoScrollX) {
        openRecorderWithVideo(filePath, objUri, width, height, dateTaken, startPos, endPos, movie, videoMode, videoLeftTrimX, videoRightTrimX, videoScrollX);
    }

    @Override
    public void onSelectVideoListDone(final ArrayList<String> videoPaths,
                                      final long[] fileDates, final int[] widths, final int[] heights, final long[] duras) {
        // Selected videos go through handleSelectedVideos, which may send them to the clipper
        // first.
        handleSelectedVideos(videoPaths, fileDates, widths, heights, duras);
    }

    @Override
    public void onSelectPhotoDone(String filePath, long dateTaken, boolean more) {
        openRecorderWithPhoto(filePath, dateTaken);
    }

    @Override
    public void onSelectPhotoListDone(ArrayList<String> sourcePaths, long[] fileDates, int[] widths, int[] heights, boolean sourceImg, int selectedQualityType) {
        openRecorderWithPhotos(sourcePaths, fileDates, widths, heights, sourceImg, selectedQualityType);
    }

    /**
     * Mixed media lists, cloud photos and cloud videos are accepted but not acted on by this page.
     */
    @Override
    public void onSelectMediaListDone(final ArrayList<String> mediaPaths, final long[] fileDates,
                                      final int[] widths, final int[] heights, final boolean sourceImg, final long[] duras, int selectedQualityType) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> localPaths, ArrayList<String> urlPaths) { }

    @Override
    public void onSelectCloudVideo(String videoUrl) {
    }


    /**
     * A single photo is wrapped in a one-element path list and date array. The gesture and
     * launch-ad flags are set even when the path is empty and nothing is opened.
     */
    private void openRecorderWithPhoto(String sourcePath, long dateTaken) {
        if (!TextUtils.isEmpty(sourcePath)) {
            ArrayList<String> paths = new ArrayList<>(1);
            paths.add(sourcePath);
            long[] fileDates = new long[1];
            fileDates[0] = dateTaken;

            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putStringArrayListExtra("filename", paths);
            intent.putExtra("filedate", fileDates);
            intent.putExtra("from_time_line_camera", true);
            startActivityForResult(intent, 21);
        }
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * With sourceImg set, activities are built from the files first: exactly one opens the
     * recorder, and several open the activity list (request 127). If no activities are built,
     * nothing opens. Without sourceImg, the recorder opens directly with every path. An empty or
     * null path list returns immediately.
     */
    private void openRecorderWithPhotos(final ArrayList<String> sourcePaths,
                                        final long[] fileDates, final int[] widths, final int[] heights, boolean sourceImg, final int selectedQualityType) {
        if (sourcePaths == null || sourcePaths.size() <= 0) {
            return;
        }

        if(sourceImg) {
            //多选图片创建活动
            ArrayList<Activity> activities =
                    AddPhotoHelper.createActivities(mCurBid,
                            sourcePaths, fileDates, widths, heights, true, selectedQualityType);
            if (activities != null) {
                if (activities.size() == 1) {
                    Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                    intent.putExtra("bid", mCurBid);
                    intent.putExtra("selected_quality_type", selectedQualityType);
                    intent.putStringArrayListExtra("filename", sourcePaths);
                    intent.putExtra("filedate", fileDates);
                    startActivityForResult(intent, 21);
                } else {
                    Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
                    intent.putExtra("selected_quality_type", selectedQualityType);
                    intent.putExtra("bid", mCurBid);
                    startActivityForResult(intent, 127);
                }
            }
        } else {
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("selected_quality_type", selectedQualityType);
            intent.putStringArrayListExtra("filename", sourcePaths);
            intent.putExtra("filedate", fileDates);
            startActivityForResult(intent, 21);
        }
    }

    /**
     * Sends one video with its trim and scroll positions to the recorder as a video action
     * (action_type 1). The gesture and launch-ad flags are set even when filePath is empty.
     */
    private void openRecorderWithVideo(String filePath, Uri objUri, int width,
                                       int height, long dateTaken, int startPos, int endPos, int movie, int videoMode, int videoLeftTrimX, int videoRightTrimX, int videoScrollX) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("filename", filePath);
            intent.putExtra("ori_filename", filePath);
            intent.putExtra("uri", objUri);
            intent.putExtra("width", width);
            intent.putExtra("height", height);

            intent.putExtra("video_mode", videoMode);
            intent.putExtra("video_start_pos", startPos);
            intent.putExtra("video_end_pos", endPos);
            intent.putExtra("video_left_trim", videoLeftTrimX);
            intent.putExtra("video_right_trim", videoRightTrimX);
            intent.putExtra("scroll_pos", videoScrollX);
            intent.putExtra("filedate", dateTaken);
            intent.putExtra("action_type", 1);
            startActivityForResult(intent, 21);
        }
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * Shows the forced birth guide and returns true only for a pregnancy record whose computed
     * day, pid = index + 1 - getBeforeDays(), is at least 294. The user must also have right 1 and
     * be the baby's creator. For example, with getBeforeDays() of 0 and index 293, pid is 294 and
     * the guide can show; index 292 gives 293, which returns false.
     */
    private boolean tryShowForceBirthGuide() {
        if(!Utils.isPregnancy(mCurBid)) return false;
        int index = BTDateUtils.calculatePregIndex(mPregTime, new Date(), getBeforeDays());
        int pid = index + 1 - getBeforeDays();
        if(pid < 294) return false;
        if(Utils.getBabyRight(mCurBabyData) == 1 &&
                mCurBabyData.getCreator() != null &&
                mCurBabyData.getCreator().longValue() == BTEngine.singleton().getUserMgr().getUID()) {
            if(getPgntMainParent() != null) {
                getPgntMainParent().setForceBirthGuideVisible(true);
                addLog("View", null, makeExtInfo("1"));
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds upload activities for the chosen videos. Each video longer than the configured
     * maximum becomes a VideoClipper paired with the activity at the same index. Any such video
     * sends the user to the clipper (request 136); otherwise the activity list (request 127)
     * opens. An exception while building clips is printed, and the clips built before it are kept.
     */
    private void handleSelectedVideos(ArrayList<String> sourcePaths, final long[] fileDates, final int[] widths, final int[] heights, long[] durations) {
        if (sourcePaths == null || sourcePaths.isEmpty()){
            return;
        }
        final ArrayList<Activity> activities =
                AddPhotoHelper.createVideoActivities(
                        mCurBid, sourcePaths, fileDates, widths, heights, durations);
        if (activities != null && !activities.isEmpty()) {
            boolean isNeedClip = true;
            List<VideoClipper> clips = new ArrayList<>();
            if (durations != null) {
                try {
                    long maxDuration = BTEngine.singleton().getConfig().getMaxVideoDuration();
                    for (int i = 0; i < durations.length; i++) {
                        long videoDuration = durations[i];
                        if (videoDuration > maxDuration) {
                            isNeedClip = false;
                            VideoClipper clip = new VideoClipper();
                            clip.setActd(activities.get(i).getActid());
                            clip.setCreate_time(fileDates[i]);
                            clip.setDuration((int) videoDuration);
                            clip.setWidth(widths[i]);
                            clip.setHeight(heights[i]);
                            clip.setInput_file(sourcePaths.get(i));
                            clip.setStart_pos(0);
                            clip.setEnd_pos(0);
                            clip.setLeft_trim_bar_left(-1);
                            clip.setRight_trim_bar_left(-1);
                            clip.setScrollx(0);
                            clip.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                            clips.add(clip);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Sorts newest first: an earlier activity time returns 1 and moves later in the list.
            // Activities with equal times, or null entries, compare as 0.
            Collections.sort(activities, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    int result = compareActiTime((Activity) lhs, (Activity) rhs);
                    return result;
                }

                public int compareActiTime(Activity lhs, Activity rhs) {
                    if (lhs != null && rhs != null) {
                        if (lhs.getActiTime().before(rhs.getActiTime())) {
                            return 1;
                        } else if (lhs.getActiTime().after(rhs.getActiTime())) {
                            return -1;
                        }
                    }
                    return 0;
                }
            });
            // The shared pre-upload list is replaced with these activities. The activity list and
            // the result-136 path in onActivityResult both read it back.
            ArrayList<Activity> acts = BTEngine.singleton().getActivityMgr().getPreUploadActis();
            acts.clear();
            acts.addAll(activities);


            if (isNeedClip) {
                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
                intent.putExtra("bid", mCurBid);
                startActivityForResult(intent, 127);
            } else {
                startActivityForResult(MainActivity.buildIntent(getContext(), clips, 0,
                        false, true), 136);
            }
        }
    }

    /**
     * Offers the change-mode dialog at most once per calendar day per baby. It is skipped unless
     * this is a pregnancy record, todayPreDate() is not positive, and the user holds right 1. The
     * show time is recorded before the dialog is built, so a failed show still counts for that
     * day.
     */
    private void showChangeModelDialog() {
        if (!Utils.isPregnancy(mCurBid)) return;
        int preDate = todayPreDate();
        if(preDate > 0) {
            return;
        }
        if(mCurBabyData != null && mCurBabyData.getRegTime() != null &&
                DateUtils.isTheSameDay(System.currentTimeMillis(), mCurBabyData.getRegTime().getTime())) {
            //当天注册的，不显示当天弹框
            return;
        }
        if (Utils.getBabyRight(mCurBabyData) != 1) return;
        Config config = BTEngine.singleton().getConfig();
        long cTime = config.getChangeModelTime(mCurBid);
        boolean isAddTime = false;
        long time = System.currentTimeMillis();
        if (cTime <= 0) {
            //没有显示过
            isAddTime = true;
            config.updateChangeModelTimeByBID(mCurBid, time);
        } else {
            // For example, a dialog recorded yesterday is not on the same day as now, so the time
            // is updated and the dialog shows; a second call later today finds the same day and
            // returns.
            if (!DateUtils.isTheSameDay(cTime, time)) {
                isAddTime = true;
                config.updateChangeModelTimeByBID(mCurBid, time);
            }
        }
        if (!isAddTime) {
            return;
        }
        try {
            Dialog dialog = BTDialog.showCustomDialog(getContext(), R.string.str_pgnt_change_model_title3,
                    R.string.str_pgnt_change_model_born, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            toBabyCreate(false, false);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
            // The flag is set even if showCustomDialog returns null. In that case no dismiss
            // listener is attached, and the flag stays true.
            changeModeDialogShowing = true;
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        changeModeDialogShowing = false;
                    }
                });
            }
        } catch (Exception e) {
            changeModeDialogShowing = false;
            e.printStackTrace();
        }
    }

    public boolean isChangeModeDialogShowing() {
        return changeModeDialogShowing;
    }

    @Override
    public void onClickPhotoVideo() {
        if(addPhotoHelper == null)
            return;
        logAddRecord("Photo_Video");
        // Opens the gallery import with a limit of 99 items. The gallery record type is 3 for a
        // pregnancy record and 1 otherwise.
        addPhotoHelper.importMediaFromGallery(99,
                mCurBid, true, true, true);
        LocalGalleryRecord.enter = true;
        LocalGalleryRecord.id = mCurBid;
        LocalGalleryRecord.type = Utils.isPregnancy(mCurBid) ?
                3 : 1;
    }

    @Override
    public void onClickTakePhotos() {
        if(addPhotoHelper != null) {
            // Launches combined photo and video capture through the helper with a limit of 20;
            // nothing happens if the helper has not been created yet.
            addPhotoHelper.takePhotoAndVideo(20, true, true, true);
        }
    }

    @Override
    public void onClickText() {
        logAddRecord("Text");
        // A recorder opened with only the bid and no action type starts a plain text record.
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 21);
    }

    @Override
    public void onClickWork() {

    }

    @Override
    public void onClickAudio() {
        logAddRecord("Audio");
        Intent intent = new Intent(getContext(), AddBabyRecorder.class);
        intent.putExtra("bid", mCurBid);
        // Action type 2 opens the recorder for an audio record.
        intent.putExtra("action_type", 2);
        startActivityForResult(intent, 21);
    }

    @Override
    public void onClickPhoto() {

    }

    @Override
    public void onClickVideo() {

    }

    @Override
    public void onClickBBStory() {

    }

    @Override
    public void onClickNotice() {

    }

    @Override
    public void onClickFirst() {
        // Rights 0 and 1 may add a "first time" record (action_type 8); any other right gets a
        // no-permission tip instead.
        int right = Utils.getBabyRight(mCurBabyData);
        if (right != 0
                && right != 1) {
            CommonUI.showTipInfo(getContext(), R.string.err_no_right_to_add_ft);
        } else {
            logAddRecord("FirstTime");
            Intent intent = new Intent(getContext(), AddBabyRecorder.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("action_type", 8);
            startActivityForResult(intent, 21);
        }
    }

    @Override
    public void onClickGrowth() {
        logAddRecord("Growth");
        // Growth data is entered in a separate activity under request code 30.
        Intent intent = new Intent(getContext(), GrowthInputActivity.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 30);
    }

    @Override
    public void onClickPgntWeight() {

    }

    @Override
    public void onClickPraise() {

    }

    @Override
    public void onEditPhoto(String src, String dest) {

    }

    @Override
    public void onEditVideo(String videoPath, int width, int height, long dateTaken, int startPos, String dest) {

    }

    private void logAddRecord(String extInfo) {
        // Every add-record button logs the same event on this page, with the button kind carried
        // in the pregnancy ext info.
        AliAnalytics.logTimeLineV3(getPageName(), "Add_Record", null, AliAnalytics.getPregnantLogExtInfo(extInfo));
    }

    @Override
    protected void hideForceDialog() {
        // Hides the forced birth guide on the tab activity, when there is one, after
        // tryShowForceBirthGuide has shown it.
        if(getPgntMainParent() != null) {
            getPgntMainParent().setForceBirthGuideVisible(false);
        }
    }

    /**
     * Refresh check run on resume. It is skipped while ParentAstMgr reports a new pregnancy baby.
     * Otherwise refreshAll runs every time, with refresh true only when the last home-page refresh
     * is more than 300000 ms (five minutes) old.
     */
    public void checkIfNeedRefresh() {
        if (BTEngine.singleton().getParentAstMgr().isNewPgntBaby()) {
            return;
        }
        long cTime = BTEngine.singleton().getParentAstMgr().getRefreshPgntInfoTime();
        long now = System.currentTimeMillis();
        boolean refresh = false;
        if (now - cTime > 300000L)
            refresh = true;
        refreshAll(refresh);
    }

    /**
     * Reloads the current baby's data by id after a bid change or refresh. It also updates the
     * relative count, the edit-icon visibility and the due time used for day calculations; when
     * the baby is missing, those earlier values are kept.
     */
    private void reloadBabyData() {
        mCurBabyData = BTEngine.singleton().getBabyMgr().getBaby(mCurBid);
        if (mCurBabyData != null) {
            if (mCurBabyData.getRelativesNum() != null)
                mRelativeNum = mCurBabyData.getRelativesNum();
            if (mCurrentBabyInfoView != null) {
                if (Utils.getBabyRight(mCurBabyData) == 1)
                    mCurrentBabyInfoView.setPgntEditImageVisible(true);
                else
                    mCurrentBabyInfoView.setPgntEditImageVisible(false);
            }

            if (mCurBabyData.getEdcTime() != null) {
                mPregTime = mCurBabyData.getEdcTime().getTime();
            }
        }
    }

    private ParentPageFragment getParentPageFragment() {
        Fragment pager = getParentFragment();
        if (pager != null && pager instanceof PgntPagerFragment) {
            Fragment parent = pager.getParentFragment();
            if (parent != null && parent instanceof ParentPageFragment) {
                return (ParentPageFragment) parent;
            }
        }
        return null;
    }

    /**
     * True when the last visible adapter row has view type 34. onMyScrolled uses this to keep the
     * music bar hidden while that row is on screen.
     */
    private boolean isFooterItemVisible() {
        int last;
        if (mRecyclerListView != null && mLinearLayoutManager != null) {
            last = mLinearLayoutManager.findLastVisibleItemPosition();
        } else {
            return false;
        }
        if (mParentingAdapter != null && last >= 0 && last < mParentingAdapter.getItemCount()) {
            if (mParentingAdapter.getItemViewType(last) == 34) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tapping the FM that is already loaded toggles between pause and play. A different FM clears
     * the FM history, records the new FM id, and queues its whole audio list starting from the
     * first audio. An FM without an id, or with an empty audio list, stops before playback; the
     * history is still cleared when the list is empty.
     */
    @Override
    protected void playFM(PgntFmItem item) {
        if (item == null || (item.mLibFM == null) || (item.mLibFM.getId() == null)) {
            return;
        }
        BBMusicItem bbMusic = BBMusicHelper.getBBCurMusicItem();
        boolean isSameFM = bbMusic != null && bbMusic.bbSource == BBSource.FM && item.mLibFM.getId().intValue() == bbMusic.setId;
        if (isSameFM) {
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                BBMusicHelper.bbPause();
            } else {
                BBMusicHelper.bbPlay();
                AliAnalytics.logParentingV3(getPageName(),
                        "Manual_Play_Audio", bbMusic.getExtValue("key_log_track_info"));
            }
            return;
        }
        TreasuryMgr tMgr = BTEngine.singleton().getTreasuryMgr();

        LibFM fm = item.mLibFM;
        tMgr.clearFmHistory();
        tMgr.setPlayingFmId(item.mLibFM.getId());
        if (fm == null || fm.getAudioList() == null || fm.getAudioList().isEmpty()) {
            return;
        }
        addFMAudiosToHistory(fm.getAudioList());
        LibAudio audio = (LibAudio) fm.getAudioList().get(0);
        if(audio == null || audio.getId() == null) {
            return;
        }
        tMgr.checkIsFaved(audio);
        // A missing album id is set to -200 on the first audio before the music items are built
        // from the list.
        if (audio.getAlbumId() == null) {
            audio.setAlbumId(-200);
        }
        List<BBMusicItem> bbMusicList = BBMusicItemFactory.generateBBMusicItemListWithLibAudio(
                item.mLibFM.getId().intValue(), fm.getAudioList(), null, audio.getAlbumName(), BBSource.FM);
        if (bbMusicList != null) {
            BBMusicHelper.initBBMusicItem(bbMusicList, audio.getId().intValue(), true, true);
        }
        AliAnalytics.logParentingV3(getPageName(), "Manual_Play_Audio", audio.getLogTrackInfo());
    }

    /**
     * Runs only when this page is the current tab and the pregnancy page. The tab activity must
     * show neither the pregnancy guide nor an ad overlay, and ParentAstMgr must not report a new
     * baby. The forced birth guide takes priority, and the change-mode dialog is offered only when
     * that guide was not shown.
     */
    public void checkOverlay() {
        if (isInCurrentTab() && isCurrentPgnt()) {
            if (getTabActivity() != null
                    && !getTabActivity().isPgntGuideVisible()
                    && !getTabActivity().getAdOverlayVisible()
                    && !BTEngine.singleton().getParentAstMgr().isNewPgntBaby()) {
                if (!tryShowForceBirthGuide()) {
                    showChangeModelDialog();
                }
            }
        }
    }

    public void showAddPostView() {
        // Acts only when the button is INVISIBLE. It slides up from two of its own heights below
        // over 100 ms and is enabled again, so repeated calls while it is visible do nothing.
        if (addPostView != null && addPostView.getVisibility() == View.INVISIBLE) {
            BTViewUtils.setViewVisible(addPostView);
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            ta.setDuration(100);
            addPostView.startAnimation(ta);
            addPostView.setEnabled(true);
        }
    }

    public void hideAddPostView() {
        // Mirror of showAddPostView. The button slides two heights down over 100 ms and is
        // disabled, so it cannot be tapped while hidden.
        if (addPostView != null && addPostView.getVisibility() == View.VISIBLE) {
            BTViewUtils.setViewInVisible(addPostView);
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
            ta.setDuration(100);
            addPostView.startAnimation(ta);
            addPostView.setEnabled(false);
        }
    }

    @Override
    public String getPageName() {
        return "Pregnant";
    }

    @Override
    public boolean isPregnant() {
        return true;
    }

    public long getCurBid(){
        return mCurBid;
    }

    public void addPageReadLog(){
        AliAnalytics.logPageEvent(getPageName(), "Page_Read", mLogTrack,
                AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    /**
     * A horizontal scroll of 10 px or more toward negative dx shows the music bar, unless the
     * footer row is visible. A scroll of 10 px or more the other way hides it. Smaller moves leave
     * the bar as it is. The add-post button is then decided from the visible rows.
     */
    public void onMyScrolled(int firstVisibleItem, int dx, int dy) {
        if (dx <= -10) {
            if (!isFooterItemVisible()) {
                if (getParentPageFragment() != null) {
                    getParentPageFragment().showMusicPlayBar();
                }
            }
        } else if (dx >= 10) {
            if (getParentPageFragment() != null) {
                getParentPageFragment().hideMusicPlayBar();
            }
        }
        if (getParentPageFragment() != null) {
            getParentPageFragment().updateBottomLineUI(mRecyclerListView);
        }
        if (mLinearLayoutManager == null || mRecyclerListView == null)
            return;
        if(mItems != null && mItems.size() > 0) {
            int index = mLinearLayoutManager.findLastVisibleItemPosition();
            if(index < firstVisibleItem) {
                return;
            }
            // At the end of the list, the rows from firstVisibleItem up to, but not including, the
            // last are scanned. For example, with first 5 and last 9 as the final index, rows 5
            // through 8 are checked. A title of type 10012 among them shows the button.
            if(index == mItems.size() - 1) {
                for (int offset = 0; offset < index - firstVisibleItem; offset++) {
                    int i = firstVisibleItem + offset;
                    if(i >= 0 && i < mItems.size()) {
                        BaseItem item = mItems.get(i);
                        if (item != null) {
                            if (item.itemType == 29) {
                                ParentingTitleItem titleItem = (ParentingTitleItem) item;
                                if (titleItem.type == 10012) {
                                    showAddPostView();
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                // Elsewhere, only the first visible row decides. A title of type 27 or a row of
                // types 11 to 16 shows the button; a title of another type leaves it unchanged;
                // any other row type hides it.
                BaseItem since = null;
                if(firstVisibleItem >= 0 && firstVisibleItem < mItems.size()) {
                    since = mItems.get(firstVisibleItem);
                }
                if (since != null) {
                    if (since.itemType == 29 ||
                            (since.itemType >= 11 && since.itemType <= 16)) {
                        if (since.itemType == 29) {
                            ParentingTitleItem titleItem = (ParentingTitleItem) since;
                            if (titleItem.type == 27) {
                                showAddPostView();
                            }
                        } else {
                            showAddPostView();
                        }
                    } else {
                        hideAddPostView();
                    }
                }
            }
        }
    }

    /**
     * Passes the list to the parent page so it can redraw its bottom line for the current scroll
     * position.
     */
    public void onMyScrolled(RecyclerListView recyclerView) {
        if (getParentPageFragment() != null) {
            getParentPageFragment().updateBottomLineUI(recyclerView);
        }
    }

    @Override
    protected boolean hasTwoPage() {
        // True when the parent page holds at least two pager pages; false when this fragment is
        // not inside a ParentPageFragment.
        if (getParentPageFragment() != null) {
            return getParentPageFragment().getPagerCount() >= 2;
        }
        return false;
    }

    public void scrollToTop() {
        if (mRecyclerListView != null){
            mRecyclerListView.scrollToPosition(0);
        }
    }

    /**
     * Requests the home page again for the current date, unless a request is already pending.
     */
    public void refresh() {
        ParentAstMgr parentAstMgr = BTEngine.singleton().getParentAstMgr();
        int ctime = getPregDate();
        if (mGetPgntInfoRequestId == 0) {
            mGetPgntInfoRequestId = parentAstMgr.requestPgntInfo(ctime, isCurrentDay());
        }
    }

    /**
     * Height of the header up to the tip text, or 0 when there is no header. When the tip has more
     * than MAX_TIP_LINE lines, the height stops at ten lines' worth. The per-line height uses
     * integer division: for example, a 610-px-tall, 20-line tip at y = 100 gives 610 / 20 = 30,
     * then 100 + 300 = 400.
     */
    public int getHeadHeight() {
        int height = 0;
        if (mPgntMainHeader != null) {
            if (mTipTv != null) {
                height = mTipTv.getBottom();
            }
            if(mTipTv != null && mTipTv.getLineCount() > MAX_TIP_LINE) {
                height = (int)(mTipTv.getY() + mTipTv.getHeight() / mTipTv.getLineCount()*MAX_TIP_LINE);
            }
        }
        return height;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
    /**
     * Appends one page of posts and ads. Results for a page that is not today are dropped. The
     * earlier load-more row (type 35) is removed first, then posts (type 10012) and ad flows (type
     * 5) are parsed from JSON and added. The page ends with a new load-more row when more exist,
     * or with a divider and end row (type 24) when none do. The adapter is told about the range
     * inserted from the list's size after the removal.
     */
    private void appendDataItems(List<MItemData> items, boolean haveMore) {
        if (mSelectedDate != null) {
            if (!DateUtils.isTheSameDay(new Date().getTime(), mSelectedDate.getTime())) {
                return;
            }
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if(mItems.size() > 0) {
            //先删掉下拉更多项
            for(int i = mItems.size()-1; i >= 0; i--){
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 35){
                    mItems.remove(i);
                    if(mParentingAdapter != null)
                        mParentingAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
        int insertStart = mItems.size();
        int insertCount = 0;
        // An empty or missing page closes the list with a divider and end row, so the load-more
        // row is not added back.
        if (items == null || items.isEmpty()) {
            mItems.add(new ParentMainBaseFragment.DivItem(40, true));
            insertCount++;
            mItems.add(new BaseItem(24));
            insertCount++;

            if (mParentingAdapter != null) {
                mParentingAdapter.setItems(mItems);
                mParentingAdapter.notifyItemRangeInserted(insertStart, insertCount);
            }
            return;
        }
        int count = items.size();
        HashMap<Long, Long> streamBlackBanner = BTEngine.singleton().getConfig().getAdBannerBlackMap();
        for (int i = 0; i < items.size(); i++) {
            MItemData itemData = items.get(i);
            // Entries without data text or without a type are skipped, as are entries whose JSON
            // fails to parse.
            if (itemData == null || TextUtils.isEmpty(itemData.getData()) || itemData.getType() == null) {
                continue;
            }
            int type = itemData.getType();
            if (type == 10012) {
                Post item = null;
                if (!TextUtils.isEmpty(itemData.getData())) {
                    try {
                        item = GsonUtil.createGson().fromJson(itemData.getData(), Post.class);
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
                if (item != null) {
                    addCommunityPostToList(mItems, item);
                }

            } else if (type == 5) {
                AdFlow item = null;
                if (!TextUtils.isEmpty(itemData.getData())) {
                    try {
                        item = GsonUtil.createGson().fromJson(itemData.getData(), AdFlow.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only ad flows of type 1310 with a flow type set are eligible, and any that the
                // config's banner blacklist matches are left out.
                if (item != null && item.getType() != null && item.getType() == 1310 && item.getFlowType() != null) {
                    if (!BTEngine.singleton().getConfig().isInAdBlackList(streamBlackBanner, item)) {
                        addAdFlowToList(mItems, item, false);
                    }
                }
            }
        }
        if(haveMore){
            mItems.add(new BaseItem(35));
            // The count is taken as the list growth since insertStart, so it covers however many
            // rows the add helpers appended.
            insertCount = mItems.size() - insertStart;
        } else {
            mItems.add(new ParentMainBaseFragment.DivItem(40, true));
            mItems.add(new BaseItem(24));
            insertCount = mItems.size() - insertStart;
        }
        if (mParentingAdapter != null) {
            mParentingAdapter.setItems(mItems);
            mParentingAdapter.notifyItemRangeInserted(insertStart, insertCount);
        }
    }

    /**
     * Requests the next page of pregnancy posts with the cursors saved by the last post-list
     * result; after clearAll all three are 0.
     */
    private void loadMorePosts() {
        int ctime = getPregDate();
        BTEngine.singleton().getPregnantMgr().requestPregnantMorePostList(mCurBid, ctime, startIndex, listId, startId);
    }

    /**
     * Exposes the list view so other code can reach this page's list, for example for scroll
     * state.
     */
    public RecyclerListView getRecyclerListView() {
        return mRecyclerListView;
    }
}
