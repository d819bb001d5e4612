/*
 * Drives a class's home timeline inside the main tab activity: a header with cover, avatar, name,
 * shortcut tabs, an upload status bar and an invite or tip bar, above a list that mixes activity
 * entries with monthly and yearly count entries. loadActivities builds the inherited mItems from
 * LitClassMgr's cached activities and statistics, and TimelineAdapter displays them. refreshAll
 * asks the manager for fresh data; the list reply and the statistics reply arrive as separate
 * looper messages, and their pending flags are joined in finishRefreshing. Other messages patch
 * single entries in place (new, updated, uploaded, deleted activities), and some of them only set
 * mDataChanged while the fragment is paused so that onResume refreshes the adapter later. Media
 * picked through the tab activity goes to the recorder, the activity list page or the video
 * clipper, and their results return through onActivityResult, mostly ending in
 * addOrReplaceActivity or a reload.
 */
package com.dw.btime.litclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MainTabActivity;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimeLineStatisActivity;
import com.dw.btime.TitleBar;
import com.dw.btime.album.AlbumActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.Request;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.media.clipper.MainActivity;
import com.dw.btime.media.clipper.VideoClipper;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.ActiStatItemView;
import com.dw.btime.view.AddActiActionBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Extends ActiListFragment, from which it inherits the list state it works on (mItems, mAdapter,
 * mListView, mCurCid, mLitClass, mPause, mDataChanged, mAddCommentHelper). The tab activity calls
 * the OnMediaSelectListener methods below once the user has picked photos or videos.
 */
public class LitClassZoneFragment extends ActiListFragment implements MainTabActivity.OnMediaSelectListener, AddActiActionBaseView.OnAddActiActionListener {
    private ImageView coverView;
    private ProgressBar avatarProgress;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private MonitorTextView desView;
    private View inviteZone;
    private ImageView inviteLine;
    private MonitorTextView inviteButton;
    private MonitorTextView inviteTipView;
    private MonitorTextView noticeTipView;
    private MonitorTextView homeworkTipView;
    private MonitorTextView checkInView;
    private Space tabSpace;
    private View tabBar;
    private ImageView inviteThumbView;
    private View uploadBar;
    private ImageView uploadProgressView;
    private AnimationDrawable uploadAnimation;
    private ImageView uploadDoneView;
    private TextView uploadStateView;
    private View babyTipView;
    /**
     * Target size of the cover request; initHeadView sets both this and coverHeight to the screen
     * width, so the request is square.
     */
    private int coverWidth;
    private int coverHeight;
    private String coverUrl;
    /**
     * Id of an ad banner request; onDestroy cancels it only when it is nonzero.
     */
    private int adRequestId = 0;
    /**
     * Cover load progress as the code sets it: 1 while a request is in flight, 2 once a bitmap is
     * shown, 3 after a failed load, 0 when idle. loadCoverImage skips a new request for the same
     * URL in states 1 and 2.
     */
    private int coverLoadState = 0;
    /**
     * Tag of the newest cover request. applyCoverBitmap ignores any callback that carries another
     * tag, so a slow earlier request cannot overwrite a newer cover.
     */
    private int coverRequestTag = 0;
    /**
     * Avatar load progress using the same 0 to 3 values as coverLoadState; applyAvatarBitmap acts
     * only while it is 1.
     */
    private int avatarLoadState = 0;
    /**
     * Tag of the newest avatar request, regenerated on every scrollListBy call and compared in
     * avatarTarget.
     */
    private int avatarRequestTag = 0;
    /**
     * Set together with pendingListLoad whenever refreshAll is sent. Each reply handler clears its
     * own flag and calls finishRefreshing only when the other flag is already clear, so the list
     * is rebuilt once per refresh, after both replies.
     */
    private boolean pendingStatisLoad = false;
    private boolean pendingListLoad = false;
    /**
     * Set when either refresh reply succeeds. finishRefreshing rebuilds the list only when this is
     * set or the list helper was in state 1, and then clears it.
     */
    private boolean listLoaded = false;
    private int avatarWidth;
    private int avatarHeight;
    /**
     * Id returned by requestMoreActivity; list replies carrying this id are handled as a load-more
     * page rather than as a refresh reply.
     */
    private int loadMoreRequestId = 0;
    private ForegroundColorSpan[] timelineSpans = new ForegroundColorSpan[2];
    /**
     * True while the invite list dialog is open; appendActivities holds back the offline prompt
     * during that time.
     */
    private boolean listDialogShowing;
    /**
     * Set by the class dynamic message for the current class; onResume then runs refreshTimeline
     * once and clears it.
     */
    private boolean needRefreshOnResume = false;
    /**
     * 1 for the default invite bar, 2 for a server tip; the invite button and exposure logging
     * branch on it.
     */
    private int inviteType = 1;
    /**
     * Thumbnail for the invite bar; null hides the thumb view. A new item is built only when
     * setInviteThumbUrl finds a change.
     */
    private FileItem inviteThumbItem;
    /**
     * When true, the next trackVisibleItems call logs every visible row instead of only the row
     * that scrolled in; onResume sets it again.
     */
    private boolean needInitialExposure = true;
    /**
     * Scroll snapshot from the previous trackVisibleItems call, used to tell the scroll direction
     * and which edge row is new.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingUp = false;
    /**
     * Source code and role sent with invite analytics; applyInviteBarState copies them from the
     * bar state, and openInviteActivity overwrites the role.
     */
    private String inviteSource;
    private String inviteRole;

    /**
     * Arguments stay empty; the class to show is read from the tab activity in onActivityCreated
     * and onResume.
     */
    public static LitClassZoneFragment newInstance() {
        Bundle args = new Bundle();
        LitClassZoneFragment fragment = new LitClassZoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired once and then reused when the fragment view is recreated.
        // A reused view goes through removeRootViewParent before it is returned, because Android
        // refuses to add a view that still has a parent to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lit_class_zone, container, false);
            initViews();
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dropping the adapter makes the first list build create a fresh TimelineAdapter instead
        // of notifying an old one.
        mAdapter = null;
        mFromLitClass = true;
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.time_line_head_avatar_height);

        // Without a tab activity, mCurCid keeps whatever value it already had.
        if (getTabActivity() != null) {
            mCurCid = getTabActivity().getCurCid();
        }
        BTEngine engine = BTEngine.singleton();
        mLitClass = engine.getLitClassMgr().getLitClass(mCurCid);
        // If the manager has no class for this id there is nothing to show, so the host is
        // finished before any list work.
        if (mLitClass == null) {
            finish();
            return;
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurCid(mCurCid);
            mAddCommentHelper.setTimeline(false);
            mAddCommentHelper.setFromLitClass(true);
        }
        Config config = engine.getConfig();
        // Records this class as the last viewed one and resets the last viewed baby to 0.
        config.setLastViewLitClass(mCurCid);
        config.setLastViewBaby(0);
        initRoot();
        initEmptyHook();

        // Shows cached activities at once and starts the network refresh; see
        // reloadActivitiesFromCache.
        reloadActivitiesFromCache();
        timelineSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.textColor_timeline_invite_bar_des));
        timelineSpans[1] = new ForegroundColorSpan(Color.parseColor("#6DDEA1"));
    }

    /**
     * True only when a tab activity exists and its class tab is selected.
     */
    private boolean isLitTabActive() {
        return getTabActivity() != null && getTabActivity().isLitClassTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        BTEngine engine = BTEngine.singleton();
        Config config = engine.getConfig();
        long litClassId = 0;
        // When the host is showing another tab, all resume work is skipped. With no host at all,
        // litClassId stays 0 and no class switch happens.
        if (getTabActivity() != null) {
            if (!isLitTabActive()) {
                return;
            }
            litClassId = getTabActivity().getCurCid();
        }
        // The tab activity may now point at a different class. In that case mCurCid is switched
        // and recorded, and the list is rebuilt from that class's cache; the host is finished if
        // the class is gone.
        if (litClassId > 0 && litClassId != mCurCid) {
            mCurCid = litClassId;
            config.setLastViewLitClass(mCurCid);
            config.setLastViewBaby(0);
            mLitClass = engine.getLitClassMgr().getLitClass(mCurCid);
            if (mLitClass == null) {
                finish();
                return;
            }
            reloadActivitiesFromCache();
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.setCurCid(mCurCid);
        }

        //跟新lit
        LitClass litClass = engine.getLitClassMgr().getLitClass(mCurCid);
        if (litClass != null) {
            mLitClass = litClass;
        }
        // Asks the manager for the visit count, passing Utils.getLitClassShip of the current
        // class.
        engine.getLitClassMgr().requestVisitNum(Utils.getLitClassShip(mLitClass), mCurCid);

        // Right 3 is the value hasManageRight counts as managing. Such a user gets the list
        // scrolled to the top and the complete-info view when the class has no student or
        // Utils.getLitClassStuShip is 0 or less. Rights 1 and 2 get the class guide when
        // Utils.needShowOverlay says so.
        int right = Utils.getLitClassRight(litClass);
        if (right == 3) {
            if (!Utils.hasLitClassStu(litClass) || Utils.getLitClassStuShip(litClass) <= 0) {
                scrollListToTop();
                if (getTabActivity() != null) {
                    getTabActivity().setCompleteLitClassShipInfoVisible(true);
                }
            }
        } else if ((right == 2 || right == 1) &&
                Utils.needShowOverlay(litClass)) {
            if (getTabActivity() != null) {
                scrollListToTop();
                getTabActivity().setupClassGuide();
            }
        }
        refreshHeaderAndUpload();
        // The tip badge on the back button shows while the host reports a new baby or one with
        // unfinished relationship info.
        if (getTabActivity() != null && (getTabActivity().hasNewBaby() || getTabActivity().hasRelationshipUnfinishedBaby())) {
            setBabyTipVisible(true);
        } else {
            setBabyTipVisible(false);
        }
        // startClassOverlay is a one-shot request from the host: the guide is switched once and
        // the flag is cleared.
        if (getTabActivity() != null && getTabActivity().startClassOverlay) {
            getTabActivity().switchClassGuide();
            getTabActivity().startClassOverlay = false;
        }
        // Delivers adapter refreshes that message handlers deferred by setting mDataChanged while
        // the fragment was paused.
        if (mDataChanged && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Cover and avatar are reloaded on each resume; loadCoverImage returns early when the same
        // URL is already loading or shown.
        loadCoverImage(coverWidth, coverHeight);
        scrollListBy(avatarWidth, avatarHeight);

        // A refresh requested by the dynamic message while the class was in the background runs
        // here, once.
        if (needRefreshOnResume) {
            refreshTimeline(true);
            needRefreshOnResume = false;
        }
        // Forces a full exposure pass over the rows that are visible right now.
        if (mListView != null) {
            needInitialExposure = true;
            trackVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending ad request and unregisters the receiver registered in initViews. Both
        // are nulled or zeroed, so a second call does nothing.
        if (adRequestId != 0) {
            BTEngine.singleton().getAdBannerMgr().cancelRequest(adRequestId);
            adRequestId = 0;
        }

        if (closeOverlayReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(closeOverlayReceiver);
            closeOverlayReceiver = null;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull-to-refresh is logged as a drop refresh.
        refreshTimeline(true);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Exposure tracking runs before the title bar update; the alpha comes from the inherited
        // getAlpha for the current scroll.
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        trackVisibleItems(view, firstVisibleItem, visibleItemCount);

        setTitleBarAlpha(getAlpha());
        changeTitleByScroll(firstVisibleItem, visibleItemCount);
    }

    public void scrollToTopAndRefresh() {
        // Acts only while the list helper is idle (state 0), so it never restarts a refresh or
        // load-more already running.
        if (mBTListViewHelper != null && mBTListViewHelper.getState() == 0) {
            if (mListView != null) {
                mListView.setSelection(0);
            }
            if (mUpdateBar != null) {
                mUpdateBar.refresh();
            }
        }
    }

    /**
     * Replaces the local placeholder of a just-published activity with an entry built from the
     * server copy. localid is the id the placeholder used, and actid is the id the manager now
     * stores the activity under. Nothing changes if the activity is unknown, mItems is null, or no
     * local entry has that id.
     */
    private void getActCommentItem(long localid, long actid) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = mgr.findActivity(mCurCid, actid);
        if (activity == null) {
            return;
        }

        if (mItems != null) {
            if (mItems.size() > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 6) {
                        LitActivityItem itemOld = (LitActivityItem) baseItem;
                        // Only entries still in a local state match, so a server entry that
                        // happens to share the number is left alone.
                        if (LitClassMgr.isLocal(itemOld.actState) && itemOld.actId == localid) {
                            LitActivityItem itemNew = new LitActivityItem(6, activity, getContext());
                            updateItemAudioProgress(itemNew);
                            // Cached files are copied index by index from the old entry, so the
                            // photos just uploaded are shown from disk rather than fetched again.
                            // The old file at index 2 goes to the new one at index 2, and old
                            // files beyond the new list's length are ignored.
                            if (itemOld.fileItemList.size() > 0) {
                                FileItem newItem = null;
                                for (int iFile = 0; iFile < itemOld.fileItemList.size(); iFile++) {
                                    newItem = null;
                                    if (itemNew.fileItemList != null && iFile < itemNew.fileItemList.size()) {
                                        newItem = itemNew.fileItemList.get(iFile);
                                    }
                                    if (newItem != null) {
                                        FileItem oldItem = itemOld.fileItemList.get(iFile);
                                        if (oldItem != null) {
                                            newItem.cachedFile = oldItem.cachedFile;
                                            // Resetting loadState to 0 and clearing loadTag leaves
                                            // the new file items in their initial, not-loaded
                                            // state.
                                            newItem.loadState = 0;
                                            newItem.loadTag = null;
                                        }
                                    }
                                }
                            }
                            mItems.set(i, itemNew);
                            // Day grouping is recomputed after every change to mItems, before the
                            // adapter is refreshed.
                            mergeLitDays();
                            stopAudioPlayer(true);
                            return;
                        }
                    }
                }
            } else {
                LitActivityItem itemNew = new LitActivityItem(6, activity, getContext());
                mItems.add(itemNew);
                mergeLitDays();
                stopAudioPlayer(true);
            }
        }
    }


    /**
     * Only refreshes the adapter. With force it calls notifyDataSetChanged whenever an adapter
     * exists; without force it does so only if mDataChanged is set. mDataChanged is cleared only
     * when the adapter was actually notified.
     */
    private void stopAudioPlayer(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }


    /**
     * Rebuilds the list entry for actId from the manager's current activity after an edit or
     * upload changes it. The fresh item replaces the old one at the same index. Nothing happens if
     * either the activity or its entry is missing.
     */
    private void getFileItems(long actId) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = mgr.findActivity(mCurCid, actId);
        if (activity == null) {
            return;
        }

        if (mItems != null) {
            LitActivityItem item;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 6
                        && ((LitActivityItem) baseItem).actId == actId) {
                    item = new LitActivityItem(6, activity, getContext());
                    updateItemAudioProgress(item);
                    mItems.set(i, item);
                    mergeLitDays();
                    stopAudioPlayer(true);
                    return;
                }
            }
        }
    }

    /**
     * Pushes an InviteBarState into the header views. It returns silently before initHeadView has
     * created those views, or for a null state.
     */
    private void applyInviteBarState(InviteBarState state) {
        if (inviteZone == null || inviteTipView == null || inviteButton == null || inviteThumbView == null || state == null) {
            return;
        }
        // A hidden bar returns early, so the text, icon and thumb keep their previous values until
        // the bar is shown again.
        if (state.visible) {
            inviteLine.setVisibility(View.VISIBLE);
            inviteZone.setVisibility(View.VISIBLE);
        } else {
            inviteZone.setVisibility(View.GONE);
            inviteLine.setVisibility(View.GONE);
            return;
        }

        inviteTipView.setText(state.title);
        // 0 selects the default color; neither builder sets textColor, so both bars currently get
        // it.
        if (state.textColor != 0) {
            inviteTipView.setTextColor(state.textColor);
        } else {
            inviteTipView.setTextColor(getResources().getColor(R.color.textColor_timeline_invite_bar_des));
        }
        // An iconRes of 0 clears the left drawable; only the default bar sets an icon.
        if (state.iconRes != 0) {
            inviteTipView.setCompoundDrawablesWithIntrinsicBounds(state.iconRes, 0, 0, 0);
        } else {
            inviteTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(state.buttonText)) {
            inviteButton.setText(state.buttonText);
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.GONE);
        }
        setInviteThumbUrl(state.thumbUrl);
        if (inviteThumbItem != null) {
            inviteThumbView.setVisibility(View.VISIBLE);
        } else {
            inviteThumbView.setVisibility(View.GONE);
        }
        BTImageLoader.loadImage(this, inviteThumbItem, inviteThumbView);
        // The type, role and track code are remembered for the invite button click and for
        // exposure logging.
        inviteType = state.type;
        inviteRole = state.role;
        inviteSource = state.trackCode;
    }

    /**
     * A non-empty thumb builds a new FileItem only when Utils.fileItemUpdate returns true for it
     * and the current item; otherwise the current item is kept, so the same thumb is not loaded
     * again. An empty or null thumb clears the item.
     */
    private void setInviteThumbUrl(String thumb) {
        if (!TextUtils.isEmpty(thumb)) {
            if (Utils.fileItemUpdate(thumb, inviteThumbItem)) {
                inviteThumbItem = new FileItem(0, 0, 1, "Lit_Activity_Tip");
                // A value containing http is used as a URL; anything else is stored in gsonData.
                if (thumb.contains("http")) {
                    inviteThumbItem.url = thumb;
                } else {
                    inviteThumbItem.gsonData = thumb;
                }
                inviteThumbItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.timeline_head_invite_thumb_width);
                inviteThumbItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.timeline_head_invite_thumb_height);
            }
        } else {
            inviteThumbItem = null;
        }
    }

    /**
     * Handles an upload progress message by showing the upload bar with the percentage, except
     * while the host's guide state is nonzero.
     */
    private void addLitQuickLike(int count) {
        if (getTabActivity() != null && getTabActivity().getGuideState() != 0) {
            return;
        }
        setUploadBarVisible(true, true);
        showUploadPercent(count);
    }

    /**
     * Lays out the header tab row. A managing user of a class that Utils.isYunEduClass accepts
     * gets 10dp side padding, no spacer and the check-in label; everyone else gets 14dp right
     * padding, the spacer and the class info label. The check-in click handler in initHeadView
     * tests the same condition.
     */
    private void initAddressRowsLayout() {
        if (tabBar == null || tabSpace == null || checkInView == null) {
            return;
        }
        if (Utils.isYunEduClass(mLitClass) && hasManageRight()) {
            int left = ScreenUtils.dp2px(getContext(), 10);
            tabBar.setPadding(left, 0, left, 0);
            tabSpace.setVisibility(View.GONE);
            checkInView.setText(R.string.str_lit_zone_tab_check_in);
        } else {
            int right = ScreenUtils.dp2px(getContext(), 14);
            tabBar.setPadding(0, 0, right, 0);
            tabSpace.setVisibility(View.VISIBLE);
            checkInView.setText(R.string.str_lit_zone_tab_info);
        }
    }

    /**
     * Refreshes the whole header (title, badges, invite bar, tab row) and then the upload bar from
     * the manager's upload counts for this class.
     */
    private void refreshHeaderAndUpload() {
        refreshTitleInfo();
        refreshBadges();
        InviteBarState state = getInviteBarState();
        applyInviteBarState(state);
        initAddressRowsLayout();

        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        // The counts array is read as published, failed, waiting and uploading, in that order.
        int[] stateNum = litClassMgr.getActLocalState(mCurCid, false);
        int pubNum = stateNum[0];
        int failedNum = stateNum[1];
        int waitingNum = stateNum[2];
        int uploadingNum = stateNum[3];

        // With nothing published, failed, waiting or uploading, the bar slides out. Otherwise it
        // slides in and one status wins: uploading first, then failed, then waiting, then
        // published. For example, 2 failed and 3 waiting show the failed text in the failure
        // color.
        if (pubNum <= 0 && waitingNum <= 0 && failedNum <= 0 && uploadingNum <= 0) {
            setUploadBarVisible(false, false);

        } else {
            setUploadBarVisible(true, true);

            if (uploadingNum > 0) {
                uploadProgressView.setVisibility(View.VISIBLE);
                uploadDoneView.setVisibility(View.GONE);
                if (null != uploadAnimation) {
                    uploadAnimation.start();
                }

                // While uploading, the text shows the class-wide progress percentage from the
                // manager.
                int percent = litClassMgr.getLitProgress(mCurCid);
                showUploadPercent(percent);
            } else {
                uploadProgressView.setVisibility(View.GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }

                if (failedNum > 0) {
                    uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                    uploadStateView.setText(getResources().
                            getQuantityString(R.plurals.uploading_fail, failedNum, failedNum));
                    uploadDoneView.setVisibility(View.GONE);
                } else if (waitingNum > 0) {
                    uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_nor));
                    uploadStateView.setText(getResources().
                            getQuantityString(R.plurals.uploading_waitting, waitingNum, waitingNum));
                    uploadDoneView.setVisibility(View.GONE);
                } else if (pubNum >= 0) {
                    uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_nor));
                    uploadDoneView.setVisibility(View.VISIBLE);
                    uploadDoneView.setImageResource(R.drawable.ic_timeline_upload_uploading_3);
                    uploadStateView.setText(getResources().
                            getQuantityString(R.plurals.uploading_activity_succeed, pubNum, pubNum));
                    uploadDoneView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A server tip wins when one exists and the host is present without a visible guide. Otherwise
     * the default bar is used, so the result is never null.
     */
    private InviteBarState getInviteBarState() {
        InviteBarState state = null;
        if (getTabActivity() != null && !getTabActivity().isGuideVisible()) {
            state = buildTipInviteBar();
        }
        if (state == null) {
            state = buildDefaultInviteBar();
        }
        return state;
    }

    /**
     * Changes visibility only when it actually changes. add picks the slide-in or slide-out
     * animation; false clears any running animation and switches at once.
     */
    private void setUploadBarVisible(boolean visible, boolean add) {
        if (uploadBar != null) {
            if (visible) {
                if (uploadBar.getVisibility() == View.GONE || uploadBar.getVisibility() == View.INVISIBLE) {
                    if (add) {
                        Animation aniRight = AnimationUtils.loadAnimation(getContext(),
                                R.anim.upload_bar_right_in);
                        uploadBar.startAnimation(aniRight);
                    } else {
                        uploadBar.clearAnimation();
                    }
                    uploadBar.setVisibility(View.VISIBLE);
                }
            } else if (uploadBar.getVisibility() == View.VISIBLE) {
                if (add) {
                    Animation animGone = AnimationUtils.loadAnimation(getContext(),
                            R.anim.upload_bar_right_out);
                    uploadBar.startAnimation(animGone);
                } else {
                    uploadBar.clearAnimation();
                }
                uploadBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows upload progress text and starts the spinner animation if it is not already running.
     * Values of 0 or less show as 1, so a just-started upload reads 1% rather than 0%.
     */
    private void showUploadPercent(int percent) {
        if (uploadStateView != null) {
            BTViewUtils.setViewVisible(uploadProgressView);
            if (!uploadAnimation.isRunning()) {
                uploadAnimation.start();
            }
            uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_nor));
            percent = percent > 0 ? percent : 1;
            uploadStateView.setText(getResources().getString(R.string.upload_progress) + percent + "%");
        }
    }

    /**
     * Called after single activities finish, fail or are deleted. It reads the counts again with
     * the second argument true. When nothing is failed, uploading or waiting, it calls
     * clearFileSize(4) and shows 100%.
     */
    private void refreshUploadState() {
        if (uploadProgressView == null || uploadStateView == null || uploadDoneView == null) {
            return;
        }
        LitClassMgr lcm = BTEngine.singleton().getLitClassMgr();
        int[] stateNum = lcm.getActLocalState(mCurCid, true);
        int pubNum = stateNum[0];
        int failedNum = stateNum[1];
        int waitingNum = stateNum[2];
        int uploadingNum = stateNum[3];

        if (failedNum <= 0 && uploadingNum <= 0 && waitingNum <= 0) {
            lcm.clearFileSize(4);//传完上传为0
            showUploadPercent(100);
        }

        // Once no upload is running, the spinner stops and the status text follows the same order
        // as refreshHeaderAndUpload: failed, then waiting, then a plain success message.
        if (uploadingNum <= 0) {
            uploadProgressView.setVisibility(View.GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }

            if (failedNum > 0) {
                uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_failed));
                uploadStateView.setText(getResources().
                        getQuantityString(R.plurals.uploading_fail, failedNum, failedNum));
                uploadDoneView.setVisibility(View.GONE);
            } else if (waitingNum > 0) {
                uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_nor));
                uploadStateView.setText(getResources().
                        getQuantityString(R.plurals.uploading_waitting, waitingNum, waitingNum));
                uploadDoneView.setVisibility(View.GONE);
            } else if (pubNum >= 0) {
                uploadStateView.setTextColor(getResources().getColor(R.color.text_color_upload_nor));
                uploadDoneView.setVisibility(View.VISIBLE);
                uploadDoneView.setImageResource(R.drawable.ic_timeline_upload_uploading_3);
                uploadStateView.setText(R.string.uploading_succeed);
                uploadDoneView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the fallback bar. Managing users get the relative invite text and role; other users
     * get the member invite text with the teacher role. For a non-managing user in a class that
     * Utils.isYunEduClass accepts, the bar is hidden. Both variants use track code L05 and the
     * invite icon.
     */
    private InviteBarState buildDefaultInviteBar() {
        InviteBarState state = new InviteBarState();
        state.type = 1;
        if (hasManageRight()) {
            state.buttonText = getString(R.string.str_lit_invite);
            state.title = getString(R.string.str_lit_class_zone_invite_relative_tip);
            state.role = "relative";
        } else {
            state.buttonText = getString(R.string.str_lit_invite);
            state.title = getString(R.string.str_lit_class_zone_invite_member_tip);
            if (Utils.isYunEduClass(mLitClass)) {
                state.visible = false;
            }
            state.role = "teacher";
        }
        state.trackCode = "L05";
        state.iconRes = R.drawable.ic_timeline_head_invite_invite;
        return state;
    }

    /**
     * Builds a type 2 bar from the manager's tip for this class, or returns null when there is
     * none. Role and track code stay empty because the click handler and exposure log read the tip
     * itself.
     */
    private InviteBarState buildTipInviteBar() {
        InviteBarState state = null;
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        ActivityTip tip = mgr.getTip(mCurCid);
        if (tip != null) {
            state = new InviteBarState();
            state.title = tip.getDes();
            state.buttonText = tip.getBtnTitle();
            state.thumbUrl = tip.getThumb();
            state.type = 2;
            state.role = "";
            state.trackCode = "";
        }
        return state;
    }

    /**
     * Reloads the class and refreshes the title; if the class has disappeared, the host goes back
     * to the baby view.
     */
    private void reloadLitClassAndHeader() {
        mLitClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
        if (mLitClass == null) {
            if (getTabActivity() != null) {
                getTabActivity().backToBaby();
            }
            return;
        }
        refreshTitleInfo();
    }

    /**
     * Same as reloadLitClassAndHeader, but it refreshes the notice and homework badges instead of
     * the title.
     */
    private void reloadLitClassAndList() {
        mLitClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
        if (mLitClass == null) {
            if (getTabActivity() != null) {
                getTabActivity().backToBaby();
            }
            return;
        }
        refreshBadges();
    }

    /**
     * Shows the notice badge only for a positive notice count; a missing class, student or count
     * hides it.
     */
    private void refreshNoticeBadge() {
        if (mLitClass != null && mLitClass.getStudent() != null && mLitClass.getStudent().getNoticeNum() != null) {
            if (mLitClass.getStudent().getNoticeNum() > 0) {
                if (noticeTipView != null) {
                    noticeTipView.setVisibility(View.VISIBLE);
                }
            } else if (noticeTipView != null) {
                noticeTipView.setVisibility(View.GONE);
            }
        } else if (noticeTipView != null) {
            noticeTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as refreshNoticeBadge, applied to the homework count.
     */
    private void refreshHomeworkBadge() {
        if (mLitClass != null && mLitClass.getStudent() != null && mLitClass.getStudent().getHomeWorkNum() != null) {
            if (mLitClass.getStudent().getHomeWorkNum() > 0) {
                if (homeworkTipView != null) {
                    homeworkTipView.setVisibility(View.VISIBLE);
                }
            } else if (homeworkTipView != null) {
                homeworkTipView.setVisibility(View.GONE);
            }
        } else if (homeworkTipView != null) {
            homeworkTipView.setVisibility(View.GONE);
        }
    }

    private void refreshBadges() {
        refreshNoticeBadge();
        refreshHomeworkBadge();
    }

    /**
     * Any caller that wants a redraw gets a forced adapter refresh.
     */
    @Override
    public void notifyDataChanged() {
        stopAudioPlayer(true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("key_class_dynamic_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // msg.obj carries the class id as a boxed long. The refresh is deferred to the
                // next onResume rather than run here.
                long cid = (long) msg.obj;
                if (cid == mCurCid) {
                    needRefreshOnResume = true;
                }
            }
        });

        // After a member quits, only the cached class object is replaced; the views use it on
        // their next refresh.
        registerMessageReceiver("/litclass/student/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                LitClass litClass = mgr.getLitClass(mCurCid);
                if (litClass != null) {
                    mLitClass = litClass;
                }
            }
        });
        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                LitClass litClass = mgr.getLitClass(mCurCid);
                if (litClass != null) {
                    mLitClass = litClass;
                }
            }
        });
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                LitClass litClass = mgr.getLitClass(mCurCid);
                if (litClass != null) {
                    mLitClass = litClass;
                }
            }
        });
        registerMessageReceiver("/litclass/class/member/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                LitClass litClass = mgr.getLitClass(mCurCid);
                if (litClass != null) {
                    mLitClass = litClass;
                }
            }
        });

        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The upload prompt is hidden for any reply, successful or not.
                hideMainUploadPrompt();
                if (isMessageOK(msg)) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    LitClass litClass = mgr.getLitClass(mCurCid);
                    if (litClass != null) {
                        mLitClass = litClass;
                    }
                    // Update type 4 is the one updateAvatar sends, so the avatar is reloaded after
                    // 200 ms.
                    int type = msg.getData().getInt("lit_update_type", -1);
                    if (type == 4) {
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollListBy(avatarWidth, avatarHeight);
                            }
                        }, 200);
                    }
                }
            }
        });

        // Rebuilds the changed entry and the upload bar, but only for the current class.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0);
                    long id = data.getLong("lit_class_id", 0);
                    if (id != mCurCid) {
                        return;
                    }
                    getFileItems(actId);
                    refreshUploadState();
                }
            }
        });

        // Same rebuild as the update message, read from different bundle keys (actId and id).
        registerMessageReceiver("update_activity_after_bcamera", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actId", 0);
                    long id = data.getLong("id", 0);
                    if (id != mCurCid) {
                        return;
                    }
                    getFileItems(actId);
                }
            }
        });

        // Removes the deleted entry. While paused, only mDataChanged is set and onResume refreshes
        // the adapter; a failed delete shows an error only when the fragment is not paused.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long actId = data.getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 6
                                    && ((LitActivityItem) mItems.get(i)).actId == actId) {
                                mItems.remove(i);
                                mergeLitDays();
                                if (mPause) {
                                    mDataChanged = true;
                                } else {
                                    stopAudioPlayer(true);
                                }
                                break;
                            }
                        }
                    }
                    refreshUploadState();
                } else if (!mPause) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });
        // A newly published activity replaces its local placeholder: lactid is the placeholder's
        // id and actid the server id.
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long localid = data.getLong("lactid", 0);
                long actid = data.getLong("actid", 0);
                long litClassId = data.getLong("lit_class_id", 0);
                if (litClassId != mCurCid) {
                    return;
                }
                if (isMessageOK(msg)) {
                    getActCommentItem(localid, actid);
                    refreshUploadState();
                }
            }
        });
        // One message carries both load-more pages and refresh replies; loadMoreRequestId tells
        // them apart.
        registerMessageReceiver("/litclass/acti/list/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestid = bundle.getInt("requestId", 0);
                        // A matching id is a load-more page; the list helper is set back to idle
                        // before the page is appended.
                        if (loadMoreRequestId != 0 && loadMoreRequestId == requestid) {
                            setState(0, false, false, true);
                            ActivityListRes res = (ActivityListRes) msg.obj;
                            if (res != null) {
                                List<Activity> activityList = res.getActivities();
                                boolean hasMore = true;
                                // The more entry is dropped only when the reply is OK, the network
                                // is up and fewer than 20 activities came back. For example, 12
                                // results mean no more pages, while a failed reply keeps the
                                // entry.
                                if (isMessageOK(msg) && activityList != null &&
                                        BTNetWorkUtils.networkIsAvailable(getContext()) &&
                                        activityList.size() < 20) {
                                    hasMore = false;
                                }
                                appendActivities(activityList, hasMore);
                            }
                        } else {
                            // A refresh reply that arrives when no refresh is pending is ignored.
                            if (!pendingListLoad) {
                                return;
                            }
                            pendingListLoad = false;
                            if (isMessageOK(msg)) {
                                listLoaded = true;
                                reloadLitClassAndList();
                            }
                            // finishRefreshing runs only once the statistics reply has also
                            // arrived.
                            if (!pendingStatisLoad) {
                                finishRefreshing();
                            }
                        }
                    }
                });
        registerMessageReceiver("/litclass/acti/statis/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Statistics reply of a refresh. On success the header, cover and avatar
                        // are refreshed; finishRefreshing rebuilds the list once the list reply
                        // has also arrived.
                        if (!pendingStatisLoad) {
                            return;
                        }
                        pendingStatisLoad = false;
                        if (isMessageOK(msg)) {
                            listLoaded = true;
                            reloadLitClassAndHeader();
                            mLitClass = BTEngine.singleton().getLitClassMgr().getLitClass(mCurCid);
                            loadCoverImage(coverWidth, coverHeight);
                            scrollListBy(avatarWidth, avatarHeight);
                        }
                        if (!pendingListLoad) {
                            finishRefreshing();
                        }
                    }
                });

        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD.PROGRESS",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            long cid = bundle.getLong("lit_class_id", 0);
                            int progress = bundle.getInt("upload_progress", 0);
                            // Progress for another class, or without a class id, is ignored.
                            if (cid <= 0 || (cid > 0 && cid != mCurCid)) {
                                return;
                            }
                            addLitQuickLike(progress);
                        }
                    }
                });

        // Updates the upload state of one entry in place. Status 5 without update_invite_bar skips
        // the upload bar refresh, and every other status refreshes it. Only the first matching
        // entry is handled.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        long actId = data.getLong("actid", 0);
                        int status = data.getInt("status", 0);
                        boolean updateInviteBar = data.getBoolean("update_invite_bar", false);
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                if (mItems.get(i).itemType == 6) {
                                    LitActivityItem item = (LitActivityItem) mItems.get(i);
                                    if (item.actId == actId) {
                                        item.actState = status;
                                        if (mPause) {
                                            mDataChanged = true;
                                        } else {
                                            stopAudioPlayer(true);
                                        }
                                        if (status == 5 && !updateInviteBar) {
                                            return;
                                        } else {
                                            refreshUploadState();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

        // The waiting dialog is closed for any sign reply.
        registerMessageReceiver("/public/litclass/student/sign", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
            }
        });
    }

    /**
     * Adds the activities whose ids the statistics page (request 37) returned.
     */
    private void handleSelectedActiIds(Intent intent) {
        if (intent != null) {
            List<String> selectedActiIds = intent.getStringArrayListExtra("actIds");
            addActivitiesFromIds(selectedActiIds);
        }
    }

    /**
     * Same handling for the month list page (request 36).
     */
    private void handleSelectedActiIdsAgain(Intent intent) {
        if (intent != null) {
            List<String> selectedActiIds = intent.getStringArrayListExtra("actIds");
            addActivitiesFromIds(selectedActiIds);
        }
    }

    /**
     * Ids are added from last to first, and only the final one, at index 0, triggers the day merge
     * and adapter refresh, so a batch costs one redraw. Each string must parse as a long, or
     * Long.valueOf throws NumberFormatException.
     */
    private void addActivitiesFromIds(List<String> selectedActiIds) {
        if (selectedActiIds != null) {
            int length = selectedActiIds.size();
            for (int i = length - 1; i >= 0; i--) {
                long actId = Long.valueOf(selectedActiIds.get(i));
                if (i == 0) {
                    addOrReplaceActivity(actId, false, true);
                } else {
                    addOrReplaceActivity(actId, false, false);
                }
            }
        }
    }

    /**
     * Adds each activity from the manager's pre-upload list, last to first. Every call merges and
     * refreshes, and isFromUpload true skips the class guide step.
     */
    private void preUploadActivities() {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> preActis = mgr.getPreUploadActis();
        if (preActis != null) {
            for (int i = preActis.size() - 1; i >= 0; i--) {
                Activity act = preActis.get(i);
                if (act != null && act.getActid() != null) {
                    addOrReplaceActivity(act.getActid(), true, true);
                }
            }
        }
    }

    /**
     * Request 136 is the video clipper. It is handled before the RESULT_OK check because it
     * answers with its own result codes 51 and 34; all other requests need RESULT_OK (-1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 136) {
            if (resultCode == 51) {
                LitClassMgr lcMgr = BTEngine.singleton().getLitClassMgr();
                ArrayList<Activity> lactiList = lcMgr.getPreUploadActis();
                if (lactiList == null || lactiList.isEmpty()) {
                    return;
                }
                // With exactly one pre-upload activity, the recorder opens directly with the clip
                // settings stored in that activity's type 1 item; its result comes back as request
                // 21.
                if (lactiList.size() == 1) {
                    Activity activity = lactiList.get(0);
                    if (activity == null) {
                        return;
                    }
                    ActivityItem item = Utils.getLitActiItem(activity.getItemList(), 1);
                    if (item == null) {
                        return;
                    }
                    LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                    if (fileData == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), AddClassRecorder.class);
                    intent.putExtra("lit_class_id", mCurCid);
                    intent.putExtra("filename", fileData.getSrcFilePath());
                    intent.putExtra("ori_filename", fileData.getSrcFilePath());
                    intent.putExtra("uri", Uri.parse(fileData.getSrcFilePath()));
                    intent.putExtra("width", fileData.getWidth());
                    intent.putExtra("height", fileData.getHeight());
                    intent.putExtra("video_mode", fileData.getVideoMode());
                    intent.putExtra("video_start_pos", fileData.getVideoStartPos());
                    intent.putExtra("video_end_pos", fileData.getVideoEndPos());
                    intent.putExtra("video_left_trim", fileData.getVideoTrimLeft());
                    intent.putExtra("video_right_trim", fileData.getVideoTrimRight());
                    intent.putExtra("scroll_pos", fileData.getVideoTrimScroll());
                    intent.putExtra("filedate", activity.getActiTime());
                    intent.putExtra("action_type", 1);
                    startActivityForResult(intent, 21);
                    return;
                }
                // Several activities go to the activity list page (type 4), carrying the clipped
                // ids from the clipper; its result is request 127.
                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);

                intent.putExtra("lit_class_id", mCurCid);
                intent.putExtra("from_lit_class", true);
                if (data != null) {
                    intent.putExtra("video_cliped_ids",
                            data.getSerializableExtra("video_cliped_ids"));
                }
                startActivityForResult(intent, 127);

            } else if (resultCode == 34) {
                //在选择视频列表继续选择视频
                ArrayList<String> videoList = new ArrayList<>();
                // Source paths are collected from the type 1 item of each pre-upload activity;
                // activities without such an item or without file data are skipped.
                ArrayList<Activity> preActList = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
                if (preActList != null) {
                    for (Activity act : preActList) {
                        ActivityItem item = Utils.getLitActiItem(act.getItemList(), 1);
                        if (item != null) {
                            LocalFileData fileData = FileDataUtils.createLocalFileData(item.getData());
                            if (fileData != null) {
                                videoList.add(fileData.getSrcFilePath());
                            }
                        }
                    }
                }
                if (getTabActivity() != null) {
                    getTabActivity().onClickVideoWithSelected(videoList);
                }
                return;
            }
        }

        if (resultCode != -1) {
            return;
        }
        // Request codes map to the screens this class starts: 21 recorder, 29 detail pages, 36
        // month list, 37 statistics page, 38 upload bar page, 65 album, 127 activity list, 176
        // class info, 180 member list, 182 notice and homework lists.
        if (requestCode == 21) {
            // recorded from camera activity
            handleRecordedActivityResult(data);
        } else if (requestCode == 176 || requestCode == 180) {
            updateListAfterRemoveClass(data);
        } else if (requestCode == 29) {
            // activity updated
            handleEditedActivityResult(data);
        } else if (requestCode == 38) {
            loadActivities(false);
        } else if (requestCode == 37) {
            handleSelectedActiIds(data);
        } else if (requestCode == 36) {
            handleSelectedActiIdsAgain(data);
        } else if (requestCode == 65) {
            loadActivities(false);
        } else if (requestCode == 127) {
            preUploadActivities();
        } else if (requestCode == 182) {
            loadActivities(false);
        }
    }

    /**
     * Called after class info or the member list returns. If the class no longer exists, the class
     * view is left, after first skipping the guide when the result came from it.
     */
    public void updateListAfterRemoveClass(Intent data) {
        boolean isLitFormGuide = false;
        if (data != null) {
            isLitFormGuide = data.getBooleanExtra("lit_from_guide", false);
        }
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        mLitClass = mgr.getLitClass(mCurCid);
        if (mLitClass == null) {
            if (getTabActivity() != null) {
                if (isLitFormGuide) {
                    getTabActivity().skipGuideByQuitClass();
                }
                getTabActivity().backToBaby();
            }
        }
    }

    /**
     * Re-inserts the recorded or edited activity by its actId extra; an id the manager cannot find
     * only refreshes the list.
     */
    private void handleRecordedActivityResult(Intent data) {
        if (data != null) {
            long actId = data.getLongExtra("actId", 0);
            addOrReplaceActivity(actId, false, true);
        }
    }

    /**
     * Places one activity at its time-ordered spot in mItems, replacing any entry with the same
     * id, and keeps activities newest first. needMerge false lets batch callers defer the day
     * merge and adapter work to their last call.
     */
    private void addOrReplaceActivity(long actId, boolean isFromUpload, boolean needMerge) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = mgr.findActivity(mCurCid, actId);
        if (activity != null) {
            // The old entry is removed first so that the fresh one can be placed by time.
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem.itemType == 6
                            && ((LitActivityItem) baseItem).actId == actId) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
            LitActivityItem item = new LitActivityItem(6, activity, getContext());
            updateItemAudioProgress(item);

            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // Insertion goes before the first activity that is strictly older: with times 300, 200
            // and 100, a new 150 lands before 100. An equal time goes after the existing entries.
            if (mItems.size() > 0) {
                int i;
                BaseItem baseItem;
                for (i = 0; i < mItems.size(); i++) {
                    baseItem = mItems.get(i);
                    if (baseItem.itemType == 6) {
                        LitActivityItem litActItem = (LitActivityItem) baseItem;
                        if (item.actTime > litActItem.actTime) {
                            mItems.add(i, item);
                            break;
                        }
                    }
                }
                // not inserted yet: append after the last activity item
                if (i >= mItems.size()) {
                    i = -1;
                }
                if (i < 0) {
                    // A time older than every entry, such as a new 50 in that list, goes right
                    // after the last activity entry, so trailing stat entries stay behind it. With
                    // no activity entry at all, it goes to the front.
                    for (i = mItems.size() - 1; i >= 0; i--) {
                        if (mItems.get(i).itemType == 6) {
                            mItems.add(i + 1, item);
                            break;
                        }
                    }
                    if (i < 0) {
                        mItems.add(0, item);
                    }
                }
            } else {
                mItems.add(item);
            }
        }
        // The adapter is created on the first insert and notified afterwards.
        if (needMerge) {
            mergeLitDays();
            if (mAdapter == null) {
                mAdapter = new TimelineAdapter(this);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // Edits and recordings advance the class guide when the host asks for the next
            // overlay; uploads from the pre-upload list do not.
            if (!isFromUpload) {
                if (getTabActivity() != null && getTabActivity().showNextClassOverlay) {
                    getTabActivity().switchClassGuide();
                }
            }
        }
        // While paused, the change is also flagged so that onResume refreshes again.
        if (mPause) {
            mDataChanged = true;
        }
    }

    /**
     * Opens the editor for an entry. An activity LitClassMgr.isLocal accepts must first pass
     * requestEditLocalActivity; a nonzero error code is shown and editing stops.
     */
    @Override
    public void editActivity(long actId) {
        LitActivityItem item = getLitActivityItem(actId);
        if (item == null) {
            return;
        }
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity act = mgr.findActivity(mCurCid, actId);
        if (act == null) {
            return;
        }

        if (LitClassMgr.isLocal(act)) {
            int errorCode = mgr.requestEditLocalActivity(mCurCid, actId);
            if (errorCode != 0) {
                CommonUI.showError(getContext(), errorCode);
                return;
            }
        }

        Intent intent;
        // Entries with praiseData open the notice editor with add type 2, and all others open the
        // recorder. Both return as request 21, which re-inserts the entry.
        if (item.praiseData != null) {
            intent = new Intent(getContext(), AddClassNoticeActivity.class);
            intent.putExtra("from_lit_class_add_type", 2);
        } else {
            intent = new Intent(getContext(), AddClassRecorder.class);
        }
        intent.putExtra("actId", actId);
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("from_edit", true);
        intent.putExtra("frommsg", false);
        intent.putExtra("year", 0);
        intent.putExtra("month", 0);
        startActivityForResult(intent, 21);
        Flurry.logEvent("Open edit activity");
    }

    /**
     * Returns the pulled cover to its resting state after a refresh.
     */
    private void resetCoverPull() {
        if (mUpdateBar != null) {
            mUpdateBar.resetCover();
        }
    }

    /**
     * Rebuilds mItems from the manager's cache: activity entries first, then the more entry, then
     * monthly and yearly stat entries for periods the loaded activities do not cover. Existing
     * entries for the same activity are reused through update rather than recreated. lastRequested
     * true forces a new adapter.
     */
    private void loadActivities(boolean lastRequested) {
        if (mLitClass == null) {
            return;
        }
        LitClassMgr lcm = BTEngine.singleton().getLitClassMgr();
        List<Activity> localLitActiList = lcm.getActivityList(mCurCid, 0, 0, 7);
        List<ActivityStatis> statisList = lcm.getStatisList(mCurCid, 0, 0);
        boolean hasMore = lcm.hasMoreActivityOnCloud(mCurCid, 0, 0);
        // count starts as the number of cached activities and is used up against the statistics
        // below to decide which periods still need a stat entry.
        int count = 0;
        boolean scrollToTop = false;

        List<BaseItem> items = new ArrayList<>();
        if (localLitActiList != null) {
            int length = localLitActiList.size();
            count = length;
            LitActivityItem item;
            Activity activity;
            for (int i = 0; i < length; i++) {
                activity = localLitActiList.get(i);
                if (activity != null && LitActivityItem.isSupportLitAct(activity)) {
                    item = null;
                    // A matching entry is removed from the old list once found, so it cannot be
                    // matched twice.
                    if (mItems != null) {
                        long actId = 0;
                        if (activity.getActid() != null) {
                            actId = activity.getActid();
                        }
                        for (int m = 0; m < mItems.size(); m++) {
                            if (mItems.get(m).itemType == 6) {
                                LitActivityItem litActItem = (LitActivityItem) mItems.get(m);
                                if (litActItem.actId == actId) {
                                    item = litActItem;
                                    item.update(activity, getContext());
                                    mItems.remove(m);
                                    break;
                                }
                            }
                        }
                    }
                    // Any activity that had no entry yet makes the list jump to the top after the
                    // rebuild.
                    if (item == null) {
                        item = new LitActivityItem(6, activity, getContext());
                        scrollToTop = true;
                    }
                    items.add(item);
                }
            }
        }

        // The more entry is added only when the cloud has more and statistics exist.
        if (hasMore && statisList != null && statisList.size() > 0) {
            BaseItem item = mMoreItem;
            items.add(item);
        }

        if (statisList != null) {
            Calendar calendar = Calendar.getInstance();
            Date today = new Date();
            calendar.setTime(today);
            // Moving to the last day of the month does not change the year or month read next;
            // curMonth is zero-based, as Calendar.MONTH is.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH);
            int yunPower = 0;
            int[] date;
            ActiStatItemView.StatItem item;
            ActivityStatis monthStatis = null;
            int i;
            // The first pass sums the counts of statistics entries for the current month onward,
            // meaning later months of this year and later years. It stops at the first earlier
            // period or at an entry without a date, and i keeps that stop position for the second
            // pass.
            for (i = 0; i < statisList.size(); i++) {
                monthStatis = statisList.get(i);
                if (monthStatis.getDate() == null) {
                    break;
                }
                date = Utils.getDateSegment(monthStatis.getDate());
                if (curYear != date[0] || curMonth > date[1]) {
                    if (curYear >= date[0]) {
                        break;
                    }
                }
                if (monthStatis.getCount() != null) {
                    yunPower += monthStatis.getCount();
                }
            }
            // Relative ages are measured from the class's creation month.
            Date createDay = mLitClass == null ? null : mLitClass.getCreateTime();
            calendar.setTime(createDay);
            int createYear = calendar.get(Calendar.YEAR);
            int createMonth = calendar.get(Calendar.MONTH);
            int calcRelativeMonth = curMonth - createMonth;
            int calcRelativeYear = curYear - createYear;
            boolean hasLine = false;
            // If the current period has more activities than were loaded, one summary entry for
            // the current month is added with the whole count, and all loaded activities count as
            // used. Otherwise the loaded activities cover the period and the remainder carries on;
            // for example, 7 loaded and 5 this month leave 2 for older periods.
            if (yunPower > count) {
                int relativeYear;
                item = new ActiStatItemView.StatItem(monthStatis, 1);
                item.year = curYear;
                item.month = curMonth;
                item.dateType = 0;
                item.count = yunPower;
                item.isYun = false;
                if (calcRelativeYear < 0) {
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                } else {
                    // A negative month difference borrows a year. A class created in month 10 and
                    // viewed in month 2 of the next year gives 2 - 10 = -8, plus 12 is 4, and 1 -
                    // 1 = 0 years. A negative year after borrowing (creation later in the same
                    // year) is shown as 0/0, and a creation year after the current one gives
                    // -1/-1.
                    if (calcRelativeMonth < 0) {
                        calcRelativeMonth += 12;
                        calcRelativeMonth %= 12;
                        relativeYear = calcRelativeYear - 1;
                    } else {
                        relativeYear = calcRelativeYear;
                    }
                    if (relativeYear < 0) {
                        item.relativeYear = 0;
                        item.relativeMonth = 0;
                    } else {
                        item.relativeYear = relativeYear;
                        item.relativeMonth = calcRelativeMonth;
                    }
                }
                item.lineInvisible = true;
                items.add(item);
                count = 0;
                hasLine = true;
            } else {
                count -= yunPower;
            }

            // In the second pass, each remaining period gets an entry only if its count exceeds
            // the activities still left over. With 2 left, a month of 4 is shown and uses them up,
            // so every later period with a count above 0 is shown too; a period of 2 or fewer
            // would be skipped and would reduce what is left.
            for (; i < statisList.size(); i++) {
                monthStatis = statisList.get(i);
                item = new ActiStatItemView.StatItem(monthStatis, 1);
                item.isYun = false;
                if (monthStatis.getDate() != null) {
                    date = Utils.getDateSegment(monthStatis.getDate());
                    // Months of the current year get month entries (dateType 1), aged with the
                    // same borrowing rule as above. Earlier or later years get one year entry
                    // (dateType 2) with month -1.
                    if (curYear == date[0]) {
                        item.year = curYear;
                        item.month = date[1];
                        item.dateType = 1;

                        int relativeMonth = item.month - createMonth;
                        int relativeYear = item.year - createYear;
                        if (relativeYear < 0) {
                            item.relativeYear = -1;
                            item.relativeMonth = -1;
                        } else {
                            if (relativeMonth < 0) {
                                relativeMonth += 12;
                                relativeMonth %= 12;
                                relativeYear--;
                            }
                            if (relativeYear < 0) {
                                item.relativeYear = 0;
                                item.relativeMonth = 0;
                            } else {
                                item.relativeYear = relativeYear;
                                item.relativeMonth = relativeMonth;
                            }
                        }
                    } else {
                        item.year = date[0];
                        item.month = -1;
                        item.dateType = 2;

                        item.relativeYear = item.year - createYear;
                        item.relativeMonth = 0;
                    }
                } else {
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                if (monthStatis.getCount() != null) {
                    item.count = monthStatis.getCount();
                } else {
                    item.count = 0;
                }
                if (item.count > count) {
                    // Only the first stat entry shown hides its line.
                    if (!hasLine) {
                        item.lineInvisible = true;
                        hasLine = true;
                    }
                    items.add(item);
                    count = 0;
                } else {
                    count -= item.count;
                }
            }

        }
        mItems = items;
        mergeLitDays();

        // Otherwise the existing adapter is notified of the new list.
        if (lastRequested || mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (scrollToTop) {
            mListView.setSelection(0);
        }
    }

    /**
     * Inserts a load-more page into the list. The previous more entry (the last type 2 entry
     * found) is removed, and new supported activities go just before the stat entries. A new more
     * entry follows them when hasMore is true.
     */
    private void appendActivities(List<Activity> items, boolean hasMore) {
        int insertIndex;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            int i;
            for (i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        int cnt = 0;
        // Counts the stat entries (type 1). The insert point is the list size minus that count,
        // which in the layout loadActivities builds lies just before them: 10 entries ending in 3
        // stat entries give index 7.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                cnt++;
            }
        }

        if (mItems.size() > 0) {
            insertIndex = mItems.size() - cnt;
        } else {
            insertIndex = 0;
        }
        insertIndex = insertIndex < 0 ? 0 : insertIndex;

        if (items != null) {
            int size = items.size();
            Activity activity;
            for (int i = 0; i < size; i++) {
                activity = items.get(i);
                if (activity != null && LitActivityItem.isSupportLitAct(activity)) {
                    BaseItem item = new LitActivityItem(6, activity, getContext());
                    mItems.add(insertIndex, item);
                    insertIndex++;
                }
            }
        }
        // The more entry goes right after the last inserted activity.
        if (hasMore) {
            BaseItem item = mMoreItem;
            mItems.add(insertIndex, item);
        }
        mergeLitDays();
        if (mAdapter == null) {
            mAdapter = new TimelineAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // While the fragment is not paused, the class guide advances if the host requested it.
        // With guide state 0 and no list dialog open, an offline prompt is shown when the network
        // is down.
        if (!mPause) {
            if (getTabActivity() != null && getTabActivity().showNextClassOverlay) {
                getTabActivity().switchClassGuide();
            }
            if (getTabActivity().getGuideState() == 0 &&
                    listDialogShowing == false && mPause == false) {
                if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
                    CommonUI.showOffLinePrompt(getContext());
                    return;
                }
            }
        }
    }

    @Override
    public Date getCreateDate() {
        return mLitClass == null ? null : mLitClass.getCreateTime();
    }

    /**
     * Loads the class avatar at the given size. A new tag is taken first, so any earlier request's
     * callback is ignored. No avatar, unusable file data or no URL shows the default avatar
     * without a request.
     */
    private void scrollListBy(int width, int height) {
        avatarRequestTag = Request.generateRequestTag();
        FileData fileData = null;
        String avatar = mLitClass != null ? mLitClass.getAvatar() : null;
        if (!TextUtils.isEmpty(avatar)) {
            fileData = FileDataUtils.createFileData(avatar);
        }
        if (fileData == null) {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
            }
            return;
        }
        String key = null;
        String url = null;
        // getFitInImageUrl returns the cache key at index 0 and the URL at index 1.
        String[] fileUrl = ImageUrlUtil.getFitInImageUrl(fileData, width, height, true, true);
        if (fileUrl != null) {
            key = fileUrl[0];
            url = fileUrl[1];
        }
        if (url == null) {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.ic_lit_class_default_avatar);
            }
            return;
        }
        if (avatarLoadState == 1) {
            avatarLoadState = 0;
        }
        avatarLoadState = 1;
        // The result comes back through avatarTarget, which passes it on only when its tag
        // matches.
        BTImageLoader.loadImage(this, key, url, 2, width, height, avatarTarget, avatarRequestTag);
    }

    /**
     * Applies an avatar result while a load is running (state 1). A bitmap is cropped to a circle
     * and shown. A null bitmap shows the default avatar and sets state 3 for a nonzero flags
     * value, or 0 otherwise. An out-of-memory failure while cropping leaves the view as it was.
     */
    private void applyAvatarBitmap(Object object, int flags, Bitmap bitmap) {
        if (avatarLoadState == 1) {
            if (bitmap != null) {
                avatarLoadState = 2;
                if (avatarView != null) {
                    try {
                        bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                        avatarView.setImageBitmap(bitmap);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (avatarView != null) {
                    avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
                }
                if (flags == 0) {
                    avatarLoadState = 0;
                } else {
                    avatarLoadState = 3;
                }
            }
        }
    }

    /**
     * Loads the class cover. No cover or no usable URL shows the default cover. The same URL
     * already loading or shown is not requested again; any other URL shows the default cover until
     * its bitmap arrives and starts a tagged request. Callers pass the coverWidth and coverHeight
     * fields, so the parameters equal the fields used below.
     */
    private void loadCoverImage(int coverWidth, int coverHeight) {
        LitClass litClass = mLitClass;
        String cover = litClass != null ? mLitClass.getCover() : null;
        FileData fileData = null;
        if (!TextUtils.isEmpty(cover)) {
            fileData = FileDataUtils.createFileData(cover);
        }
        if (fileData == null) {
            coverUrl = null;
            if (coverView != null) {
                coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
            }
            return;
        }
        long fid = 0;
        int viewType = 0;
        if (fileData.getFid() != null) {
            fid = fileData.getFid();
        }
        // The returned array holds the cache key, the URL and a view type string. For larger it
        // also holds a key at index 4 and a numeric view type at index 5, which then takes the
        // place of width, height and view type in the request.
        String[] fileUrl = ImageUrlUtil.getFitinImageUrl(fileData, coverWidth, coverHeight, true);
        String removedKey = null;
        String fileUrlKey = null;
        String url = null;
        if (fileUrl != null) {
            fileUrlKey = fileUrl[0];
            url = fileUrl[1];
            String viewTypeString = fileUrl[2];
            if ("larger".equals(viewTypeString)) {
                removedKey = fileUrl[4];
                viewType = Integer.parseInt(fileUrl[5]);
            }
        }
        if (url == null) {
            if (coverView != null) {
                coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
            }
            return;
        } else if (url.equals(coverUrl) && (coverLoadState == 2 ||
                coverLoadState == 1)) {
            return;
        }
        // A request still in flight is abandoned by clearing its state and tag, and its late
        // callback then fails the tag check.
        if (coverLoadState == 1) {
            coverLoadState = 0;
            coverRequestTag = 0;
        }
        coverUrl = url;
        if (coverView != null) {
            coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
        }
        coverRequestTag = Request.generateRequestTag();
        coverLoadState = 1;
        if (viewType > 0) {
            BTImageLoader.loadImage(this, fileUrlKey, removedKey, url, 1,
                    viewType, viewType, viewType, coverTarget, coverRequestTag);
        } else {
            BTImageLoader.loadImage(this, fileUrlKey, removedKey, url, 1,
                    this.coverWidth, this.coverHeight, viewType, coverTarget, coverRequestTag);
        }
    }

    /**
     * Applies a cover callback only for the current tag and only while the state is 1. A bitmap
     * whose height is below the cover width is first passed through getFitOutBitmap to a
     * coverWidth square, so on a 1080 px wide screen a 1080 by 720 image is fitted to 1080 by
     * 1080. A null bitmap sets state 3 for a nonzero object value, or 0 otherwise.
     */
    private void applyCoverBitmap(int requestTag, int object, Bitmap bitmap) {
        if (coverRequestTag != requestTag) {
            return;
        }
        if (coverLoadState == 1) {
            if (bitmap != null) {
                coverLoadState = 2;
                if (bitmap.getHeight() < coverWidth) {
                    try {
                        Drawable adImg = new BitmapDrawable(getResources(),
                                BTBitmapUtils.getFitOutBitmap(bitmap, coverWidth, coverWidth));
                        coverView.setImageDrawable(adImg);
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                } else {
                    Drawable adImg = new BitmapDrawable(getResources(), bitmap);
                    coverView.setImageDrawable(adImg);
                }
            } else {
                if (object == 0) {
                    coverLoadState = 0;
                } else {
                    coverLoadState = 3;
                }
            }
        }
    }

    /**
     * Applies the alpha to both the title background image and the title bar.
     */
    private void setTitleBarAlpha(int alpha) {
        if (mTitleBarBg != null) {
            mTitleBarBg.setAlpha(alpha);
        }
        if (mTitleBar != null) {
            mTitleBar.updateAlpha(alpha, false, true);
        }
    }

    /**
     * Wires the views inside rootView once, from onCreateView. The list gets its header, footer
     * and click handling here, before loadActivities sets an adapter. The overlay receiver
     * registered at the end is unregistered in onDestroy.
     */
    private void initViews() {
        View v = findViewById(R.id.punch_btn);
        v.setVisibility(View.GONE);
        mProgress = findViewById(R.id.progress);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBarBg = (ImageView) findViewById(R.id.title_bg);
        layoutTimelineTitle();
        View leftView = mTitleBar.setLeftTool(12);

        TextView vBack = (TextView) leftView.findViewById(R.id.btn_back);
        mTitleBar.setLeftTv(vBack);
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setBtLineVisible(false);

        // The title bar color comes from the configured title bar type.
        int cookie = BTEngine.singleton().getConfig().getTitlebarType();
        int baseColor = Utils.getTitlebarColor(getContext(), cookie);
        mTitleBar.setBackgroundColor(baseColor);

        babyTipView = leftView.findViewById(R.id.tv_tip);
        mTitleBar.setOnBabyListListener(new TitleBar.OnBabyListListener() {
            @Override
            public void onBabyList(View v) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setOperBarVisible(false, false);
                }
                if (getTabActivity() != null) {
                    getTabActivity().backToBaby();
                }
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mTitleBar.setRightTool(23);

        mTitleBar.setOnCameraClickListener(new TitleBar.OnCameraClickListener() {
            @Override
            public void onCameraClick(View button) {
                AliAnalytics.logLitClassV3(getPageName(),
                        "Open_Home", null,
                        AliAnalytics.getOpenHomeExtInfo("LitClassZone"));
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setOperBarVisible(false, false);
                }
                if (getTabActivity() != null) {
                    getTabActivity().showActionView(false);
                }
            }
        });
        mListView = (ListView) findViewById(R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mAdapter == null || mListView == null) {
                    return;
                }
                // Click positions include the list headers, so they are shifted back to adapter
                // positions, and anything outside the adapter is ignored.
                position -= mListView.getHeaderViewsCount();

                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                Object obj = mAdapter.getItem(position);
                if (obj == null) {
                    return;
                }
                BaseItem item = (BaseItem) obj;
                // Activity entries open their detail page, the more entry loads the next page, and
                // stat entries open the year or month page.
                if (item.itemType == 6) {
                    toActivityDetail(((LitActivityItem) item).actId, false);
                } else if (item.itemType == 2) {
                    loadMoreActivities();
                } else if (item.itemType == 1) {
                    ActiStatItemView.StatItem statItem = (ActiStatItemView.StatItem) item;
                    int year = statItem.year;
                    // The month is taken as zero-based, like Calendar.MONTH, and made one-based,
                    // so a year entry's -1 becomes 0. Entries with year 0 or less have no date and
                    // do nothing.
                    int month = statItem.month + 1;
                    if (year <= 0) {
                        return;
                    }
                    if (statItem.dateType == 2) {
                        Flurry.logEvent("Open TimeLine year");

                        Intent intent = new Intent(getContext(), TimeLineStatisActivity.class);
                        intent.putExtra("lit_class_id", mCurCid);
                        intent.putExtra("from_lit_class", true);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        startActivityForResult(intent, 37);
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("From", "timeline");
                        Flurry.logEvent("Open TimeLine month", params);

                        Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 6);
                        // The month list gets the id of the last activity entry in the list, when
                        // there is one.
                        long actId = getLatestActivityId();
                        if (actId > 0) {
                            intent.putExtra("actId", actId);
                        }
                        intent.putExtra("lit_class_id", mCurCid);
                        intent.putExtra("from_lit_class", true);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        startActivityForResult(intent, 36);
                    }
                }
            }

        });

        initHeadView();
        initCommentViewAll();

        // The footer is added as not selectable.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.timeline_footer, null);
        mListView.addFooterView(view, null, false);

        // Registered with the app's local broadcast manager; the receiver hides the comment bar.
        IntentFilter filter = new IntentFilter("action_close_overlay");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(closeOverlayReceiver, filter);
    }

    /**
     * Returns the id of the activity entry nearest the end of mItems, or 0 when there is none.
     */
    private long getLatestActivityId() {
        long actId = 0;
        if (mItems != null && mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    LitActivityItem activityItem = (LitActivityItem) item;
                    actId = activityItem.actId;
                    break;
                }
            }
        }
        return actId;
    }

    private void scrollListToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * Builds the list header (shortcut tabs, avatar, name, description, cover, upload bar and
     * invite bar) and keeps references in the fields the refresh methods use. The header is added
     * to the list last.
     */
    private void initHeadView() {
        View headView = LayoutInflater.from(getContext())
                .inflate(R.layout.lit_class_zone_head, mListView, false);

        tabBar = headView.findViewById(R.id.tab_bar);
        tabSpace = (Space) headView.findViewById(R.id.tab_space);
        View checkIn = headView.findViewById(R.id.check_in_view);
        checkInView = (MonitorTextView) headView.findViewById(R.id.check_in_tv);
        checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isYunEduClass(mLitClass) && hasManageRight()) {
                    openCheckInPage();
                } else {
                    openClassInfoPage();
                }
            }
        });

        headView.findViewById(R.id.member_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberList();
            }
        });

        headView.findViewById(R.id.album_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });

        headView.findViewById(R.id.notice_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoticeList();
            }
        });
        noticeTipView = (MonitorTextView) headView.findViewById(R.id.notice_tip);

        headView.findViewById(R.id.work_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHomeworkList();
            }
        });

        homeworkTipView = (MonitorTextView) headView.findViewById(R.id.work_tip);

        avatarProgress = (ProgressBar) headView.findViewById(R.id.avatar_progressbar);
        avatarView = (ImageView) headView.findViewById(R.id.avatar_iv);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarChooser();
                logClickEvent("Click_Avatar", null);
            }
        });

        nameView = (MonitorTextView) headView.findViewById(R.id.name_tv);
        desView = (MonitorTextView) headView.findViewById(R.id.des_tv);
        coverView = (ImageView) headView.findViewById(R.id.lit_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClassInfoPage();
            }
        });
        // The cover is requested as a screen-width square; the refresh view is given that size and
        // the header's cover height.
        coverWidth = mScreenWidth;
        coverHeight = mScreenWidth;
        coverView.setImageResource(R.drawable.ic_lit_timeline_def_cover);
        mUpdateBar.setCoverView(coverView);
        mUpdateBar.setCoverWAndH(coverHeight,
                getResources().getDimensionPixelSize(R.dimen.lit_class_head_cover_height));
        mUpdateBar.setRefreshViewVisible(false);
        mUpdateBar.setNotResetWhenRefresh(true);
        mUpdateBar.setNotPullWhenRefresh(true);
        // When the pull resets, the avatar progress shown by refreshTimeline is hidden.
        mUpdateBar.setPullListener(new RefreshableView.PullListener() {
            @Override
            public void onReset(RefreshableView view) {
                hideAvatarProgress();
            }

            @Override
            public void onPull(RefreshableView view, int state, float scale) {
            }
        });

        uploadBar = headView.findViewById(R.id.upload_bar);
        layoutUploadBar(uploadBar);
        // Tapping the upload bar opens the activity list page (type 7); its result, request 38,
        // reloads the list.
        uploadBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 7);
                intent.putExtra("lit_class_id", mCurCid);
                intent.putExtra("from_lit_class", true);
                startActivityForResult(intent, 38);
            }
        });
        uploadProgressView = (ImageView) uploadBar.findViewById(R.id.upload_pro);
        // The upload spinner is the image view's own drawable, so the layout must give upload_pro
        // an AnimationDrawable or this cast fails.
        uploadAnimation = (AnimationDrawable) uploadProgressView.getDrawable();
        uploadDoneView = (ImageView) uploadBar.findViewById(R.id.iv_upload_done);
        uploadStateView = (TextView) uploadBar.findViewById(R.id.tv_upload_state);

        inviteZone = headView.findViewById(R.id.invite_zone);
        inviteLine = (ImageView) headView.findViewById(R.id.invite_line);
        inviteButton = (MonitorTextView) headView.findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tip bar opens the tip's URL after logging the click and sending its monitor
                // calls. A default bar invites directly for managing users and asks other users
                // whom to invite.
                if (inviteType == 2) {
                    LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                    ActivityTip tip = mgr.getTip(mCurCid);
                    if (tip != null && !TextUtils.isEmpty(tip.getUrl())) {
                        if (!TextUtils.isEmpty(tip.getLogTrackInfo())) {
                            logInviteEvent(false, tip.getLogTrackInfo());
                        }
                        AdMonitor.addMonitorLog(getContext(), tip.getTrackApiList(), 2);
                        BTUrl btUrl = BTUrl.parser(tip.getUrl());
                        if (btUrl != null) {
                            loadBTUrl(btUrl, null, 0, getPageName());
                        }
                    }
                } else if (inviteType == 1) {
                    if (hasManageRight()) {
                        openInviteActivity();
                    } else {
                        showInviteDialog();
                    }
                }
            }
        });
        inviteTipView = (MonitorTextView) headView.findViewById(R.id.invite_tip);
        inviteThumbView = (ImageView) headView.findViewById(R.id.invite_thumb);

        mListView.addHeaderView(headView);
    }

    /**
     * On an avatar tap, a managing user with no avatar is sent to class info, and one with an
     * avatar sees it large. Other users get the take, choose and album dialog, plus a view-large
     * option when an avatar exists.
     */
    private void showAvatarChooser() {
        if (mLitClass == null) {
            return;
        }
        String title = getResources().getString(R.string.str_lit_class_change_avatar);
        boolean hasRightToEdit = hasManageRight();
        boolean hasAvatar = !TextUtils.isEmpty(mLitClass.getAvatar());
        if (hasRightToEdit) {
            if (!hasAvatar) {
                openClassInfoPage();
            } else {
                showLargeAvatar(mLitClass.getAvatar());
            }
        } else if (hasAvatar) {
            String[] ss = new String[4];
            ss[0] = getString(R.string.str_babyinfo_dialog_take);
            ss[1] = getString(R.string.str_babyinfo_dialog_choose);
            ss[2] = getString(R.string.str_timeline_tab_album);
            ss[3] = getString(R.string.str_babyinfo_view_large_view);

            // The ids 513 to 516 pair with the option strings at the same index.
            int[] nn = new int[]{513, 514, 515, 516};
            showAvatarDlg(true, true, nn, ss, title, mLitClass.getAvatar(),
                    mLitClass.getCid() == null ? 0 : mLitClass.getCid(), true);
        } else {
            String[] ss = new String[3];
            ss[0] = getString(R.string.str_babyinfo_dialog_take);
            ss[1] = getString(R.string.str_babyinfo_dialog_choose);
            ss[2] = getString(R.string.str_timeline_tab_album);
            int[] nn = new int[]{513, 514, 515};

            showAvatarDlg(true, false, nn, ss, title, null,
                    mLitClass.getCid() == null ? 0 : mLitClass.getCid(), true);
        }
    }

    /**
     * Teacher invites open the teacher invite page, parent invites open the common invite page,
     * and the third option only closes the dialog.
     */
    private void showInviteDialog() {
        String[] items = new String[3];
        items[0] = getString(R.string.str_lit_class_invite_teacher);
        items[1] = getString(R.string.str_lit_class_invite_parent);
        items[2] = getString(R.string.str_cancel);
        BTDialog.showListDialog(getContext(), R.string.str_prompt, items, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int position) {
                if (position == 0) {
                    logInviteEvent(false, null);
                    Intent intent = new Intent(getContext(), LitClassInviteTeacherActivity.class);
                    intent.putExtra("id", mCurCid);
                    startActivity(intent);
                } else if (position == 1) {
                    openInviteActivity();
                }
                listDialogShowing = false;
            }
        });
        // The flag is set after the dialog is shown and cleared by any option click.
        listDialogShowing = true;
    }

    /**
     * The notice and homework lists share request 182, which reloads the list when they return.
     */
    private void openNoticeList() {
        logClickEvent("Click_Notice", null);
        Intent intent = new Intent(getContext(), LitClassNoticeListActivity.class);
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 182);
    }

    private void openHomeworkList() {
        logClickEvent("Click_Homework", null);
        Intent intent = new Intent(getContext(), LitClassNoticeListActivity.class);
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 182);
    }

    private void openAlbum() {
        logClickEvent("Click_Album", null);
        Intent intent = new Intent(getContext(), AlbumActivity.class);
        intent.putExtra("from_lit_class", true);
        intent.putExtra("lit_class_id", mCurCid);
        startActivityForResult(intent, 65);
    }

    /**
     * A missing class or missing right counts as 3, the value treated as managing.
     */
    private boolean hasManageRight() {
        int right = mLitClass != null && mLitClass.getRight() != null ? mLitClass.getRight() : 3;
        return right == 3;
    }

    /**
     * The role is set before logging so the invite event carries it. A missing student id is sent
     * as 0, and the page is told the user is a teacher when the user is not managing.
     */
    private void openInviteActivity() {
        inviteRole = "relative";
        logInviteEvent(false, null);
        long sid = 0;
        if (mLitClass != null && mLitClass.getStudent() != null && mLitClass.getStudent().getSid() != null) {
            sid = mLitClass.getStudent().getSid();
        }
        Intent intent = new Intent(getContext(), LitClassInviteActivity.class);
        intent.putExtra("id", mCurCid);
        intent.putExtra("lit_class_student_id", sid);
        intent.putExtra("lit_class_is_teacher", !hasManageRight());
        startActivity(intent);
    }

    private void openMemberList() {
        logClickEvent("Click_Member", null);
        Intent intent = new Intent(getContext(), LitClassMemberListActivity.class);
        intent.putExtra("id", mCurCid);
        startActivityForResult(intent, 180);
    }

    /**
     * Entry point for the host, taking the same branch as the default invite button.
     */
    public void showInvite() {
        if (hasManageRight()) {
            openInviteActivity();
        } else {
            showInviteDialog();
        }
    }

    private void openCheckInPage() {
        logClickEvent("Click_Check", null);
        Intent intent = new Intent(getContext(), LitClassCheckInActivity.class);
        intent.putExtra("id", mCurCid);
        startActivity(intent);
    }

    /**
     * Class info returns as request 176, which leaves the class view if the class no longer
     * exists.
     */
    private void openClassInfoPage() {
        logClickEvent("Click_Class_Info", null);
        Intent intent = new Intent(getContext(), LitClassInfoActivity.class);
        intent.putExtra("id", mCurCid);
        startActivityForResult(intent, 176);
    }

    private void showAvatarProgress() {
        if (avatarProgress != null) {
            avatarProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideAvatarProgress() {
        if (avatarProgress != null) {
            avatarProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the list for the current class and fills it from the cache at once: cached activities
     * show in state 0, and no cache shows state 1. It then marks both replies pending and sends
     * refreshAll, so finishRefreshing rebuilds the list when fresh data arrives. An IM room the
     * class has but ImMgr does not know yet is requested too.
     */
    private void reloadActivitiesFromCache() {
        mItems = null;
        mAdapter = null;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        refreshTitleInfo();

        LitClassMgr lcm = BTEngine.singleton().getLitClassMgr();
        List<Activity> localLitActiList = lcm.getActivityList(mCurCid, 0, 0, 7);
        if (localLitActiList != null && !localLitActiList.isEmpty()) {
            setState(0, false, true, true);
            loadActivities(false);
        } else {
            setState(1, false, true, true);
        }
        pendingListLoad = true;
        pendingStatisLoad = true;
        lcm.refreshAll(mCurCid, 0, 0, "class");
        // mLitClass is non-null here, because both callers return earlier when it is missing.
        long roomId = mLitClass.getRoomId() == null ? 0 : mLitClass.getRoomId();
        if (roomId > 0) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            if (imMgr.getIMRoom(roomId) == null) {
                imMgr.requestIMRoom(roomId, false);
            }
        }
    }

    /**
     * Shows the name and description; a missing class finishes the host.
     */
    private void refreshTitleInfo() {
        if (mLitClass == null) {
            finish();
            return;
        }
        if (nameView != null) {
            nameView.setBTText(mLitClass.getName());
        }

        if (desView != null) {
            desView.setBTText(mLitClass.getDes());
        }
    }

    /**
     * Starts a full refresh only when the list helper is idle. It shows the avatar spinner, logs
     * the trigger, sends refreshAll, marks both replies pending and asks for the visit count.
     * byDrop also goes to setState.
     */
    private void refreshTimeline(boolean byDrop) {
        if (mBTListViewHelper == null ||
                mBTListViewHelper.getState() != 0) {
            return;
        }
        showAvatarProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        if (byDrop) {
            params.put("From", "drop");
        } else {
            params.put("From", "button");
        }
        Flurry.logEvent("Refresh TimeLine", params);
        LitClassMgr lcm = BTEngine.singleton().getLitClassMgr();
        lcm.refreshAll(mCurCid, 0, 0, "class");
        pendingStatisLoad = true;
        pendingListLoad = true;
        setState(2, byDrop, false, true);
        lcm.requestVisitNum(Utils.getLitClassShip(mLitClass), mCurCid);
    }

    /**
     * Requests the next page when idle; the list message handler recognizes the reply by
     * loadMoreRequestId.
     */
    private void loadMoreActivities() {
        if (mBTListViewHelper != null && mBTListViewHelper.getState() == 0) {
            Flurry.logEvent("Load more with TimeLine month");
            LitClassMgr lcm = BTEngine.singleton().getLitClassMgr();
            loadMoreRequestId = lcm.requestMoreActivity(mCurCid, "class", 0, 0);
            setState(3, false, false, true);
            notifyDataChanged();
        }
    }

    /**
     * Ends a refresh after both replies. The helper state is read before it is reset to 0, so a
     * list in the empty state (1) is rebuilt even when neither reply succeeded. A tip, if present,
     * then replaces the invite bar.
     */
    private void finishRefreshing() {
        hideAvatarProgress();
        resetCoverPull();
        int curState = mBTListViewHelper == null ? 0
                : mBTListViewHelper.getState();
        setState(0, false, false, true);
        if (listLoaded || curState == 1) {
            loadActivities(false);
            listLoaded = false;
            mDataChanged = false;
            InviteBarState state = buildTipInviteBar();
            if (state != null) {
                applyInviteBarState(state);
            }
        }
    }

    public void setBabyTipVisible(boolean isVisible) {
        if (babyTipView != null) {
            babyTipView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the recorder for one captured video with its trim settings, returning as request 21.
     * The gesture and ad-launch flags are set even for an empty path.
     */
    private void openRecorderWithVideo(String path, Uri uri, int width, int height, long when,
                                       int start, int end, int degree, int vmode, int leftTrim, int rightTrim, int scrollPos) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(getContext(), AddClassRecorder.class);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("filename", path);
            intent.putExtra("ori_filename", path);
            intent.putExtra("uri", uri);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("video_mode", vmode);
            intent.putExtra("video_start_pos", start);
            intent.putExtra("video_end_pos", end);
            intent.putExtra("video_left_trim", leftTrim);
            intent.putExtra("video_right_trim", rightTrim);
            intent.putExtra("scroll_pos", scrollPos);
            intent.putExtra("filedate", when);
            intent.putExtra("action_type", 1);
            startActivityForResult(intent, 21);
        }
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * Opens the recorder for one photo, passed as one-element filename and date lists.
     */
    private void openRecorderWithPhoto(String path, long when, boolean isFromLit) {
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> filenameList = new ArrayList<>(1);
            filenameList.add(path);
            long[] dateList = new long[]{when};
            Intent intent = new Intent(getContext(), AddClassRecorder.class);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putStringArrayListExtra("filename", filenameList);
            intent.putExtra("filedate", dateList);
            intent.putExtra("from_time_line_camera", true);
            startActivityForResult(intent, 21);
        }
        Utils.setNeedShowGesture(true);
        Utils.setNeedAdScreenLaunch(false);
    }

    /**
     * Turns picked videos into pre-upload activities. If all of them are within the configured
     * maximum duration, the activity list page opens (request 127). Otherwise the clipper opens
     * (request 136) with one VideoClipper for each over-long video.
     */
    private void openRecorderWithVideos(final ArrayList<String> paths,
                                        final long[] whenList,
                                        final int[] widthList,
                                        final int[] heightList,
                                        final long[] durationList) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        final ArrayList<Activity> lactiList = AddPhotoHelper.createLitVideoActivities(mCurCid, paths, whenList, widthList, heightList, durationList);
        if (lactiList == null || lactiList.isEmpty()) {
            return;
        }

        final List<VideoClipper> clipData = new ArrayList<VideoClipper>();
        boolean legal = true;
        if (durationList != null) {
            try {
                long maxTime = BTEngine.singleton().getConfig().getMaxVideoDuration();
                // Values at index i of durationList, whenList, widthList, heightList, paths and
                // lactiList are read together, so all of them must line up. An exception in this
                // loop is printed, and the videos checked so far keep their result.
                for (int i = 0; i < durationList.length; i++) {
                    long item = durationList[i];
                    if (item > maxTime) {
                        legal = false;
                        VideoClipper vc = new VideoClipper();
                        vc.setActd(lactiList.get(i).getActid());
                        vc.setCreate_time(whenList[i]);
                        vc.setDuration((int) item);
                        vc.setWidth(widthList[i]);
                        vc.setHeight(heightList[i]);
                        vc.setInput_file(paths.get(i));
                        vc.setStart_pos(0);
                        vc.setEnd_pos(0);
                        vc.setLeft_trim_bar_left(-1);
                        vc.setRight_trim_bar_left(-1);
                        vc.setScrollx(0);
                        vc.setMax_dration(BTEngine.singleton().getConfig().getMaxVideoDuration());
                        clipData.add(vc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 按照创建时间降序排列 lactiList
        Collections.sort(lactiList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Sorts newest first: times 300 and 100 compare as -1, which puts 300 first.
                // Objects that are not activities compare as equal.
                int ret = 0;
                if (o1 instanceof Activity && o2 instanceof Activity) {
                    Activity a1 = (Activity) o1;
                    Activity a2 = (Activity) o2;

                    if (a1.getActiTime() < a2.getActiTime()) {
                        ret = 1;
                    } else if (a1.getActiTime() > a2.getActiTime()) {
                        ret = -1;
                    } else {// same
                        ret = 0;
                    }
                }
                return ret;
            }
        });
        // The manager's pre-upload list is replaced in place, so later steps (preUploadActivities,
        // the clipper result) read these activities.
        ArrayList<Activity> preActs = BTEngine.singleton().getLitClassMgr().getPreUploadActis();
        preActs.clear();
        preActs.addAll(lactiList);

        // 视频拍摄页面直接跳转视频列表页面
        if (legal) {
            Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("from_lit_class", true);
            startActivityForResult(intent, 127);
        } else {
            Intent intent = MainActivity.buildIntent(getContext(), clipData, 0, true, true);
            startActivityForResult(intent, 136);
        }
    }

    /**
     * With fromRecorder, activities are built first: one activity opens the recorder, and several
     * open the activity list page. The class guide then advances if the host requested it. Without
     * fromRecorder, the recorder gets the raw path and date lists.
     */
    private void openRecorderWithPhotos(ArrayList<String> paths,
                                        long[] whenList,
                                        int[] widthList,
                                        int[] heightList,
                                        boolean fromRecorder) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        if (fromRecorder) {
            ArrayList<Activity> lactiList;
            lactiList = AddPhotoHelper.createLitActivities(mCurCid, paths, whenList, widthList, heightList, fromRecorder);
            if (lactiList != null) {
                Intent intent;
                if (lactiList.size() == 1) {
                    intent = new Intent(getContext(), AddClassRecorder.class);
                    intent.putExtra("lit_class_id", mCurCid);
                    intent.putStringArrayListExtra("filename", paths);
                    intent.putExtra("filedate", whenList);
                    startActivityForResult(intent, 21);
                } else {
                    intent = ActiListContainerActivity.buildActiIntent(getContext(), 4);

                    intent.putExtra("lit_class_id", mCurCid);
                    intent.putExtra("from_lit_class", true);
                    startActivityForResult(intent, 127);
                }
            }
            if (getTabActivity() != null && getTabActivity().showNextClassOverlay) {
                getTabActivity().switchClassGuide();
            }
        } else {
            Intent intent = new Intent(getContext(), AddClassRecorder.class);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putStringArrayListExtra("filename", paths);
            intent.putExtra("filedate", whenList);
            startActivityForResult(intent, 21);
        }
    }

    /**
     * The media callbacks below each forward to the matching openRecorder method.
     */
    @Override
    public void onCaptureVideoDone(String videoFilePath, Uri videoUri, int width, int height, long when,
                                   int start, int end, int degree, int vmode, int leftTrim, int rightTrim, int scrollPos) {
        openRecorderWithVideo(videoFilePath, videoUri, width, height, when, start, end, degree, vmode, leftTrim, rightTrim, scrollPos);
    }

    @Override
    public void onSelectVideoListDone(ArrayList<String> paths, long[] whenList, int[] widthList, int[] heightList, long[] durationList) {
        openRecorderWithVideos(paths, whenList, widthList, heightList, durationList);
    }

    @Override
    public void onSelectPhotoDone(String filename, long when, boolean isFromLit) {
        openRecorderWithPhoto(filename, when, isFromLit);
    }

    @Override
    public void onSelectMediaListDone(ArrayList<String> paths, long[] whenList, int[] widthList, int[] heightList, boolean fromRecorder, long[] contentTypeList, int cmd) {
    }

    @Override
    public void onSelectPhotoListDone(ArrayList<String> paths, long[] whenList, int[] widthList, int[] heightList, boolean fromRecorder, int contentType) {
        openRecorderWithPhotos(paths, whenList, widthList, heightList, fromRecorder);
    }

    /**
     * Key events go to the host; without a host the key is not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getTabActivity() != null && getTabActivity().onKeyDown(keyCode, event);
    }

    @Override
    public void onClickText() {

    }

    @Override
    public void onClickPhotoVideo() {

    }

    @Override
    public void onClickBBStory() {

    }

    @Override
    public void onClickTakePhotos() {

    }

    @Override
    public void onClickPhoto() {

    }

    @Override
    public void onClickVideo() {

    }

    @Override
    public void onClickAudio() {

    }

    @Override
    public void onClickNotice() {

    }

    @Override
    public void onClickWork() {

    }


    @Override
    public void onClickPraise() {

    }

    @Override
    public void onClickFirst() {

    }

    @Override
    public void onClickGrowth() {

    }

    @Override
    public void onClickPgntWeight() {

    }


    /**
     * Holds everything applyInviteBarState needs to draw the invite bar. textColor and iconRes use
     * 0 for the default color and no icon. type is 1 for the default bar and 2 for a tip. visible
     * starts true, and only the default builder clears it.
     */
    class InviteBarState {
        String buttonText;
        String thumbUrl;
        CharSequence title;
        int textColor;
        int iconRes;
        int type;
        String role;
        String trackCode;
        boolean visible = true;
    }

    @Override
    public String getPageName() {
        return "LitClass_TimeLine";
    }

    private void initEmptyHook() {

    }

    @Override
    public boolean isLitZone() {
        return true;
    }

    /**
     * Adds the class id and the from-class flag to the intent passed in.
     */
    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("from_lit_class", true);
    }

    /**
     * Notices and homework open their own detail pages. Any other entry opens the comment page
     * with the first file's cached path and URL, scrolled to the bottom when a comment is being
     * added. Results come back as request 29, which re-inserts the entry.
     */
    @Override
    public void toActivityDetail(long actId, boolean isAddComment) {
        LitActivityItem item = getLitActItemById(actId);
        if (item != null) {
            Intent intent;
            if (item.noticeData != null) {
                intent = new Intent(getContext(), LitClassNoticeDetailActivity.class);
            } else if (item.homeWorkData != null) {
                intent = new Intent(getContext(), LitClassWorkDetailActivity.class);
            } else {
                boolean isUpdate = updateAfterMoreComment(item);
                if (isUpdate) {
                    mDataChanged = true;
                }
                intent = new Intent(getContext(), LitClassCommentActivity.class);
                if (isAddComment) {
                    intent.putExtra("need_scroll_to_bottom", true);
                }
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    FileItem fileItem = item.fileItemList.get(0);
                    if (fileItem != null) {
                        intent.putExtra("filename", fileItem.cachedFile);
                        intent.putExtra("url", fileItem.url);
                    }
                }
            }
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("actId", item.actId);
            startActivityForResult(intent, 29);
        }
    }

    /**
     * Re-inserts the entry with a day merge and an adapter refresh.
     */
    @Override
    public void updateListAfterSkipComment(long actId) {
        addOrReplaceActivity(actId, false, true);
    }

    @Override
    public void setMainBottomBarVisible(boolean v) {
        if (getTabActivity() != null) {
            getTabActivity().setBottomBarVisible(v, false);
        }
    }

    /**
     * Finds a comment by activity id and comment id among the loaded entries, and returns null
     * when either one is missing.
     */
    private CommentItem findCommentItem(long actId, long cid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                if (baseItem.itemType == 6) {
                    LitActivityItem actItem = (LitActivityItem) baseItem;
                    if (actItem.actId == actId) {
                        if (actItem.commentList != null) {
                            for (int j = 0; j < actItem.commentList.size(); j++) {
                                CommentItem item = actItem.commentList.get(j);
                                if (item == null) {
                                    continue;
                                }
                                if (item.cid == cid) {
                                    return item;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prepares the comment helper with the activity. It then either opens the detail page scrolled
     * for typing or shows the comment operation bar for the tapped comment.
     */
    @Override
    public void onCommentClick(long actId, long cid, boolean isEditText) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity act = mgr.findActivity(mCurCid, actId);
        mAddCommentHelper.updateLitActivity(act);

        if (isEditText) {
            toActivityDetail(actId, true);
        } else {
            CommentItem item = findCommentItem(actId, cid);
            mAddCommentHelper.showLitCommentOper(item, actId,
                    mCurCid, true);
        }
    }

    /**
     * Same preparation as onCommentClick, then the operation bar with false as its last argument.
     */
    @Override
    public void onLongCommentClick(long actId, long cid) {
        if (mAddCommentHelper == null) {
            return;
        }
        mAddCommentHelper.setReplyActId(actId);
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity act = mgr.findActivity(mCurCid, actId);
        mAddCommentHelper.updateLitActivity(act);

        CommentItem item = findCommentItem(actId, cid);
        mAddCommentHelper.showLitCommentOper(item, actId,
                mCurCid, false);
    }

    private void handleEditedActivityResult(Intent data) {
        if (data != null) {
            long actId = data.getLongExtra("actId", 0);
            addOrReplaceActivity(actId, false, true);
        }
    }

    /**
     * Receives avatar loads. The int given to loadResult is treated as the request tag; a null
     * bitmap is forwarded with flags 200, and a bitmap with 0.
     */
    private ITarget<Bitmap> avatarTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int size) {
            applyAvatarResult(bitmap, size);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int total) {
            avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
        }

        // A failed load shows the default avatar and sets state 3 without checking the tag.
        @Override
        public void loadError(Drawable drawable, int size) {
            avatarView.setImageResource(R.drawable.ic_timeline_default_avater);
            avatarLoadState = 3;
        }

        public void applyAvatarResult(Bitmap bitmap, int requestTag) {
            if (avatarRequestTag == requestTag) {
                applyAvatarBitmap(null, bitmap == null ? 200 : 0, bitmap);
            }
        }
    };

    /**
     * Shows an avatar bitmap handed in directly, cropped to a circle; a null bitmap is ignored.
     */
    @Override
    public void loadAvatar(Bitmap avatar) {
        if (avatarView != null && avatar != null) {
            try {
                avatar = BTBitmapUtils.getCircleCornerBitmap(avatar, 0);
                avatarView.setImageBitmap(avatar);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the new avatar as a class update of type 4 on a copy, leaving mLitClass as it is. The
     * info update message later reloads the class and the avatar.
     */
    @Override
    public void updateAvatar(String avatar) {
        LitClass newLit = copyLitClassForUpdate();
        if (newLit != null) {
            newLit.setAvatar(avatar);
            BTEngine.singleton().getLitClassMgr().requestUpdateLitClass(newLit, 4);
        }
    }

    /**
     * Copies the class by writing it to JSON and reading it back with Gson, which gives a separate
     * object; returns null if parsing fails.
     */
    private LitClass copyLitClassForUpdate() {
        Gson gson = GsonUtil.createGson();
        String data = gson.toJson(mLitClass);
        LitClass newLit = null;
        try {
            newLit = gson.fromJson(data, LitClass.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newLit;
    }

    /**
     * Receives cover loads, treating the int given to each callback as the request tag. An error
     * passes 200 as the object value, so applyCoverBitmap marks the load as failed (state 3).
     */
    private ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap bitmap, int size) {
            applyCoverResult(bitmap, size);
        }

        @Override
        public void loadError(Drawable drawable, int size) {
            applyCoverBitmap(size, 200, null);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int total) {

        }

        public void applyCoverResult(Bitmap bitmap, int requestTag) {
            applyCoverBitmap(requestTag, 0, bitmap);
        }
    };
    /**
     * Receives action_close_overlay broadcasts and hides the comment operation bar.
     */
    private BroadcastReceiver closeOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideCommentOperBar();
        }
    };

    /**
     * Logs a click with the page name and the class id as text, or an empty string when there is
     * no id.
     */
    private void logClickEvent(String event, String trackInfo) {
        AliAnalytics.logLitClassV3(getPageName(), event, trackInfo,
                AliAnalytics.getLitClassExtInfo(
                        mLitClass != null && mLitClass.getCid() != null ? String.valueOf(mLitClass.getCid()) : "", null));
    }

    /**
     * isOpen true logs a View (exposure) and false a Click, both tagged with the current invite
     * source and role.
     */
    private void logInviteEvent(boolean isOpen, String trackInfo) {
        AliAnalytics.logLitClassV3(getPageName(), isOpen ? "View" : "Click", trackInfo,
                AliAnalytics.getTimeLineTipExtInfo(inviteSource, inviteRole));
    }

    /**
     * Logs exposure for rows as they become visible. Positions below the header count belong to
     * the header, which logs the invite bar; other positions are passed on as adapter indexes.
     */
    private void trackVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (needInitialExposure) {
            if (visibleItemCount <= 0) {
                return;
            }
            needInitialExposure = false;
            int headerCount = mListView.getHeaderViewsCount();
            // The first pass logs every visible row: with 1 header, first 0 and 4 visible, row 0
            // logs the invite bar and rows 1 to 3 become indexes 0 to 2.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    trackInviteBarExposure();
                } else {
                    trackItemExposure(i - headerCount);
                }
            }
        } else {
            View childView = view.getChildAt(0);
            int childTop = childView == null ? 0 : childView.getTop();
            // With the same first row, the top child moving down means scrolling up, and moving up
            // means scrolling down; an unchanged offset keeps the last direction. A changed first
            // row decides by whether it went up or down.
            if (firstVisibleItem == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollingUp = true;
                } else if (childTop < lastChildTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }

            int headerCount = mListView.getHeaderViewsCount();
            // Scrolling up logs the new top row, and only when the first row changed; scrolling
            // down logs the new bottom row, and only when the end position changed.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        trackInviteBarExposure();
                    } else {
                        trackItemExposure(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // firstVisibleItem + visibleItemCount is one past the last row, hence the extra
                // minus one: first 5 and 4 visible with 1 header give index 7.
                int lastActualVisible = firstVisibleItem + visibleItemCount;
                if (lastActualVisible != lastLastVisible) {
                    trackItemExposure(lastActualVisible - headerCount - 1);
                }
            }

            lastChildTop = childTop;
        }

        // The snapshot is saved after both passes, so the next call compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Logs the invite bar only while it is visible. For a tip bar it also sends the tip's monitor
     * calls and uses the tip's track info.
     */
    private void trackInviteBarExposure() {
        if (inviteZone != null && inviteZone.getVisibility() == View.VISIBLE) {
            String trackCode = null;
            if (inviteType == 2) {
                LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                ActivityTip tip = mgr.getTip(mCurCid);
                if (tip != null) {
                    AdMonitor.addMonitorLog(getContext(), tip.getTrackApiList(), 1);
                    trackCode = tip.getLogTrackInfo();
                }
            }
            logInviteEvent(true, trackCode);
        }
    }

    private void trackItemExposure(int itemIndex) {
    }

    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    /**
     * Retries a failed upload and needs the network. Only activities whose local value is 3 or 6
     * are retried, and their entry is set to state 1 and redrawn before reuploadActivity is
     * called.
     */
    @Override
    public void onReupload(long actId) {
        if (!BTNetWorkUtils.networkIsAvailable(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.err_network);
            return;
        }
        notifyDataChanged();
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        Activity act = mgr.findActivity(mCurCid, actId);
        if (act != null && act.getLocal() != null &&
                (act.getLocal() == 3 ||
                        act.getLocal() == 6)) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == 6) {
                        LitActivityItem item = (LitActivityItem) mItems.get(i);
                        if (item.actId == actId) {
                            item.actState = 1;
                            notifyDataChanged();
                            break;
                        }
                    }
                }
            }
            mgr.reuploadActivity(act);
        }
    }

    /**
     * Asks for confirmation before deleting; the list is updated later by the single delete
     * message.
     */
    @Override
    public void onDelete(long actId) {
        final Activity act = BTEngine.singleton().getLitClassMgr().findActivity(mCurCid, actId);
        if (act != null) {
            String prompt = CommonUI.getDeleteLitActPrompt(getContext(), act, 0);
            BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt),
                    prompt, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel), new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            Flurry.logEvent("Delete activity");
                            // The year and month of the activity time go to the manager, with the
                            // month made one-based: Calendar.MONTH 0 becomes 1.
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTimeInMillis(act.getActiTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            BTEngine.singleton().getLitClassMgr().deleteSingleActivity(act, year, month);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        }
    }

    /**
     * Hides the comment operation bar and the view-all comment view.
     */
    private void hideCommentOperBar() {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setOperBarVisible(false, true);
        }
        setCommentViewAllVisible(false, null);
    }
}
