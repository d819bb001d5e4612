/*
 * Builds and runs a scrolling community feed. Server entries of type MItemData are parsed from
 * JSON into BaseItem rows (posts, ads, recommended users, post tags), and each content row is
 * followed by a divider row. PageListAdapter turns each row's itemType into a view. updateList
 * replaces the whole list and reuses existing rows matched by id, while onMoreList appends a page
 * and moves the trailing "more" row. Results of like, collect, follow, delete, comment and reply
 * requests arrive on listeners registered in onRegisterMessageReceiver, which patch rows in mItems
 * and then notify the adapter. Scroll callbacks drive view and ad-monitor logging, which runs only
 * while mIsCurrentTab is set and canLog() allows it.
 */
package com.dw.btime.community.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.community.posttag.CommunityPostTagsItem;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.PostTagsRecommendView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.audit.Complain;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.bravero.webser.community.api.PostTagFeedItemList;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.User;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.mall.view.MallBannerView;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The class is its own listener for every row view type it creates, so clicks, likes, follows and
 * video taps inside any row come back to the overridden callbacks further down. Several of these
 * callbacks are empty or log only here, so subclasses can give them behaviour.
 */
public class CommunityBaseListView extends BTListBaseView implements
        CommunityFollowRecommUserItemView.OnRecommUserClickListener,
        CommunityPageRecommThreeItemView.OnCommunityRecommItemClickListener,
        CommunityPostArticleItemView.OnItemArticleClickListener,
        CommunityPostItemView.OnOperListener,
        CommunityPostVideoItemView.OnItemVideoClickListener,
        CommunityRecommendHorizontalView.OnRecommAvatarClickListener {
    /**
     * Used to inflate row layouts and to show dialogs and tips. Kept apart from mActivity, which
     * is the target for starting activities and the fallback for image loading.
     */
    protected Context mContext;
    /**
     * May be null. When it is set, image loads and the scroll pause listener are bound to the
     * fragment; otherwise they go through mActivity or this view.
     */
    protected BaseFragment mFragment;

    protected int mMoreRequestId;
    /**
     * Read together with mStartId in updateList: when mStartId is -1000 and mStartIndex is 0, no
     * "more" row is appended even for a full page.
     */
    protected int mStartIndex;
    protected long mStartId;
    protected long mLastId;
    /**
     * The feed id that selects the behaviour branches here. It is 1 for the follow tab, 1 or 2 for
     * isFollowOrHot, and -1003 or -1004 for the two track modes. It also forms the page name in
     * logs and is used to ignore this view's own ad-closed broadcasts.
     */
    protected long mCid;
    /**
     * Copied into singleLineHeight of every post row that updateList builds.
     */
    protected int mContentTvSingleHeight;

    protected MallBannerView mBannerView;
    protected View mHeadView;
    protected View mCommunityEmpty;
    protected RefreshProgressView mRefreshProgressView;
    protected View mFollowBar;
    protected MonitorTextView mFollowMtv;

    protected OnUIChangedListener mOnUIChangedListener;
    protected OnQbb6UrlListener mOnQbb6UrlListener;
    protected OnPlayVideoListener mOnPlayVideoListener;

    /**
     * These values are also the adapter view types, so they must stay inside 0..16 to match
     * getViewTypeCount, which returns 17. A new type needs a larger count, or ListView may hand
     * back a recycled view of the wrong kind.
     */
    protected static final int TYPE_MORE = 0;
    protected static final int TYPE_POST = 1;
    protected static final int TYPE_DIV = 2;
    protected static final int TYPE_AD_ALPHA = 3;
    protected static final int TYPE_AD_BETA = 4;
    protected static final int TYPE_AD_GAMMA = 5;
    protected static final int TYPE_AD_VIDEO = 6;
    protected static final int TYPE_RECOMM_THREE_USER = 7;
    protected static final int TYPE_RECOMM_USER_HORIZONTAL = 8;
    protected static final int TYPE_FRESH_POST = 9;
    protected static final int TYPE_RECOMM_TIP = 10;
    protected static final int TYPE_RECOMM_USER_DIV = 11;
    protected static final int TYPE_POST_TAGS = 12;
    protected static final int TYPE_RECOMM_USER_ITEM = 13;
    protected static final int TYPE_RECOMM_USER_FOLLOW_ALL = 14;
    protected static final int TYPE_BANNER_VIDEO = 15;
    protected static final int TYPE_BANNER_ARTICLE = 16;

    /**
     * These listeners are kept in fields so that onDestroy can unregister the same instances that
     * onRegisterMessageReceiver registered.
     */
    protected BTMessageLooper.OnMessageListener mPostLikeListener;
    protected BTMessageLooper.OnMessageListener mCollectListener;
    protected BTMessageLooper.OnMessageListener mUserFollowListener;
    protected BTMessageLooper.OnMessageListener mPostComplianListener;
    protected BTMessageLooper.OnMessageListener mPostDeleteListener;
    protected BTMessageLooper.OnMessageListener mCommentAddListener;
    protected BTMessageLooper.OnMessageListener mCommentDeleteListener;
    protected BTMessageLooper.OnMessageListener mReplyAddListener;
    protected BTMessageLooper.OnMessageListener mReplyDeleteListener;

    protected OnCommunityShareListener mOnCommunityShareListener;

    protected PageListAdapter mAdapter;
    protected int mScreenWidth;
    /**
     * When true, the next logVisibleItems call logs every visible row at once and then clears the
     * flag. After that only rows entering the screen are logged. It starts as true, and
     * setCurrentTab, addLogIfNeed and onResume set it again.
     */
    private boolean mNeedLogVisible;
    //标识当前视图是否位于屏幕可见的tab
    protected boolean mIsCurrentTab;
    public static final String KEY_NEED_REFRESH_FOLLOW_TAB = "key_need_refresh_follow_tab";
    public static final String KEY_FOLLOW_RECOMM_USER = "key_follow_recomm_user";
    /**
     * Set by onPause and cleared by onResume; message listeners check it so they do not show tips
     * while the page is in the background.
     */
    protected boolean mPause = false;
    private OnCanLogListener mCanLogListener;

    /**
     * Inflates the shared page layout into this view and wires the refresh bar, the list, a
     * transparent header row and the batch-follow button. The caller must still call
     * onRegisterMessageReceiver and set mCid before data arrives.
     */
    public CommunityBaseListView(Context context, BaseFragment fragment) {
        super(context);
        mScreenWidth = ScreenUtils.getScreenWidth(context);
        mNeedLogVisible = true;
        mContext = context;
        mFragment = fragment;
        View.inflate(context, R.layout.community_page_list, this);
        mEmpty = findViewById(R.id.empty);
        mCommunityEmpty = findViewById(R.id.community_empty);
        mProgress = findViewById(R.id.progress);
        mRefreshProgressView = (RefreshProgressView) findViewById(R.id.progress_view);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(CommunityBaseListView.this);
        // The same community-specific height is given to both the refresh view and its progress
        // view, so the pull-to-refresh area matches the layout dimension.
        final int updateBarHeight = getResources().getDimensionPixelSize(R.dimen.update_bar_height_commnutity);
        mUpdateBar.setRefreshViewHeight(updateBarHeight);
        mUpdateBar.setRefreshProViewHeight(updateBarHeight);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setHeaderDividersEnabled(false);
        if (mFragment != null) {
            // This view is passed as the third argument, which is how scroll events reach this
            // class's onScroll and onScrollStateChanged, while the loader pauses image loading
            // during scrolling. The fragment variant ties the loader to the fragment when there is
            // one.
            mListView.setOnScrollListener(new PauseOnScrollListener(
                    SimpleImageLoader.with(mFragment), true, this));
        } else {
            mListView
                    .setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw position includes header views; onListItemClick removes them before
                // looking up the row.
                onListItemClick(position);
            }
        });
        // A transparent spacer added as the first header, so list positions are shifted by header
        // count. getHeadViewCount strips this spacer from the count when other headers are
        // present.
        ImageView topBar = new ImageView(getContext());
        topBar.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.community_page_top_bar_height)
        );
        topBar.setLayoutParams(lp);
        mListView.addHeaderView(topBar);

        mFollowBar = findViewById(R.id.follow_bar);
        mFollowMtv = (MonitorTextView) findViewById(R.id.follow_mtv);
        mFollowMtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedUsers also logs one batch-follow event for each selected user, so the
                // logs are sent before the request, and even when the follow later fails.
                ArrayList<Long> uids = getSelectedUsers();
                // With nothing selected, only a one-button prompt is shown; both dialog callbacks
                // are empty, so closing it just leaves the selection as it was.
                if (uids == null || uids.isEmpty()) {
                    BTDialog.showCommonDialog(mActivity,
                            R.string.str_prompt, R.string.str_community_recommend_user_empty_tip,
                            R.layout.bt_custom_hdialog, true,
                            R.string.str_confirm, 0, new BTDialog.OnDlgClickListener() {
                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {

                                }
                            });
                    return;
                }
                // The wait dialog stays up until mUserFollowListener calls hideWaitDlg when the
                // follow result arrives.
                showWaitDlg();
                BTEngine.singleton().getCommunityMgr().requestUsersFollow(uids);
            }
        });
    }

    /**
     * Removes an ad row whose close button was pressed in another feed view. Each view broadcasts
     * its own closes through sendAdClosedBroadcast together with its mCid.
     */
    private BroadcastReceiver mAdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long aid = intent.getLongExtra("id", -1L);
            long rid = intent.getLongExtra("requestId", -1L);
            // Broadcasts with no valid ad id are ignored, and so are broadcasts whose requestId
            // equals this view's mCid, because removePromItem has already taken that ad out here.
            if (aid <= 0 || rid == mCid) {
                return;
            }
            if (mItems == null || mItems.isEmpty()) {
                return;
            }
            // The iterator allows removal while scanning. Every ad row whose pid equals the
            // broadcast id is removed, along with the divider right after it. For example, [post,
            // div, ad(5), div, post] with id 5 becomes [post, div, post].
            Iterator<BaseItem> iter = mItems.iterator();
            while (iter.hasNext()) {
                BaseItem item = iter.next();
                if (item.itemType == TYPE_AD_ALPHA
                        || item.itemType == TYPE_AD_BETA
                        || item.itemType == TYPE_AD_GAMMA
                        || item.itemType == TYPE_AD_VIDEO) {
                    if (item instanceof CommunityPromItem) {
                        CommunityPromItem promItem = (CommunityPromItem) item;
                        if (promItem.pid == aid) {
                            iter.remove();
                            // Each ad is followed by its divider, so the next element is consumed
                            // and removed too when it is a TYPE_DIV.
                            if (iter.hasNext()) {
                                BaseItem nextItem = iter.next();
                                if (nextItem.itemType == TYPE_DIV) {
                                    iter.remove();
                                }
                            }
                        }
                    }
                }
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registers the local ad-closed receiver only while the view is attached, so detached views
     * get no broadcasts.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_has_been_closed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(
                mAdReceiver, filter);
    }

    /**
     * Besides unregistering the receiver, this drops several listener references; callbacks that
     * later read these fields see null and skip their work.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(mAdReceiver);
        }

        mCollectListener = null;
        mCommentAddListener = null;
        mCommentDeleteListener = null;
        mOnCommunityShareListener = null;
        mOnPlayVideoListener = null;
    }

    /**
     * Tags the broadcast with this view's mCid so that mAdReceiver in the same view ignores it.
     */
    private void sendAdClosedBroadcast(long adId) {
        BTEngine.singleton().getBroadcastMgr().sendAdBeenClosed(adId, mCid);
    }

    private void logBatchFollow(String trackInfo) {
        addLog(null, null, null, trackInfo);
    }

    /**
     * Logs under the fixed page name of the batch-follow list rather than getPageName(). eventId
     * and subItem go into the extension map, and nothing is logged unless this is the current tab.
     */
    protected void addLog(String eventId, String subItem, String action, String trackInfo) {
        if(!mIsCurrentTab){
            return;
        }
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List", action, trackInfo,
                AliAnalytics.getLogExtInfo(eventId, subItem, null, null, null, null, null, null));
    }

    /**
     * Scroll state used by logVisibleItems: the first visible position, the position just past the
     * last visible row, and the top pixel offset of the first child, all from the previous
     * callback.
     */
    private int mLastFirstPos = 0;
    private int mLastEndPos = 0;
    private int mLastTopOffset = 0;
    private boolean mScrollingDown = false;
    /**
     * Set by moveToTop so that the idle state that follows the programmatic scroll does not call
     * updateVisibleState; onScrollStateChanged clears it.
     */
    private boolean mMovedToTop;

    public void moveToTop() {
        BTViewUtils.moveListViewToTop(mListView);
        mMovedToTop = true;
    }

    public void setOnPlayVideoListener(OnPlayVideoListener mOnPlayVideoListener) {
        this.mOnPlayVideoListener = mOnPlayVideoListener;
    }

    /**
     * onPlayVideo receives a post video's local flag and fileData. onAdVideoClick receives an ad's
     * video item, or a video FileItem that has no fileData.
     */
    public interface OnPlayVideoListener {
        void onPlayVideo(boolean isLocal, Object fileData);
        void onAdVideoClick(FileItem fileItem);
    }

    protected OnAdCloseClickListener onAdCloseClickListener;

    public void setOnAdCloseClickListener(OnAdCloseClickListener onAdCloseClickListener) {
        this.onAdCloseClickListener = onAdCloseClickListener;
    }

    /**
     * Told before the ad row is removed and the close broadcast is sent.
     */
    public interface OnAdCloseClickListener {
        void onAdCloseClick(CommunityPromItem item);
    }

    public void setOnCanLogListener(OnCanLogListener listener) {
        mCanLogListener = listener;
    }

    /**
     * canLog() returns false when no listener is set, so logging is off until the host supplies
     * one that returns true.
     */
    public interface OnCanLogListener {
        boolean onCanLog();
    }

    public void setOnUIChangedListener(OnUIChangedListener onUIChangedListener) {
        mOnUIChangedListener = onUIChangedListener;
    }

    public void setOnQbb6UrlListener(OnQbb6UrlListener onQbb6UrlListener) {
        mOnQbb6UrlListener = onQbb6UrlListener;
    }

    /**
     * Receives true once the list has scrolled far enough, as computed in updateVisibleState.
     */
    public interface OnUIChangedListener {
        void onVisible(boolean visible);
    }

    /**
     * Every in-feed URL navigation goes through this listener: ad titles, ad rows, post tags,
     * articles and share tags. Nothing opens when it is null.
     */
    public interface OnQbb6UrlListener {
        void onQbb6Click(String url);
    }

    /**
     * A thin adapter over the outer mItems list. It keeps no copy, so every change to mItems must
     * be followed by notifyDataSetChanged on this adapter before the list draws again.
     */
    public class PageListAdapter extends BaseAdapter {

        protected PageListAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing. removePromItem depends on
            // this when it asks for position + 1 past the end.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct TYPE_ values (0..16), since getItemViewType
            // returns itemType directly.
            return 17;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        /**
         * Works in two passes. If there is no convertView, a view for the row's type is created or
         * inflated. Then the data is bound. Binding runs for recycled views too, so every listener
         * and image set here is reset for the current row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) return null;
            // ListView recycles per view type, so a non-null convertView already has the layout
            // for this itemType and is reused as it is.
            if (convertView == null) {
                if (item.itemType == TYPE_POST) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.community_post_item, parent, false);
                } else if (item.itemType == TYPE_BANNER_VIDEO) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.community_post_video_item, parent, false);
                } else if (item.itemType == TYPE_BANNER_ARTICLE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.community_post_article_item, parent, false);
                } else if (item.itemType == TYPE_MORE) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                } else if (item.itemType == TYPE_DIV) {
                    // The post divider is a plain ImageView filled with a light grey color
                    // drawable at the community_post_div_height dimension.
                    ImageView div = new ImageView(mContext);
                    div.setImageDrawable(new ColorDrawable(0xFFF5F5F5));
                    div.setScaleType(ImageView.ScaleType.FIT_XY);
                    div.setBackgroundColor(Color.TRANSPARENT);
                    div.setLayoutParams(new
                            AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_post_div_height)));
                    v = div;
                } else if (item.itemType == TYPE_AD_ALPHA) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.community_ad_item_for_3_img, parent, false);
                } else if (item.itemType == TYPE_AD_BETA || item.itemType == TYPE_AD_VIDEO) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.community_ad_item_for_single_vertical_img, parent, false);
                    if (item.itemType == TYPE_AD_VIDEO) {
                        final CommunityPromItem promItem = (CommunityPromItem) item;
                        if (!TextUtils.isEmpty(promItem.url)) {
                            View title = v.findViewById(R.id.tv_pgnt_topic_ad_title);
                            title.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mOnQbb6UrlListener != null) {
                                        mOnQbb6UrlListener.onQbb6Click(promItem.url);
                                        addAdLog("Click", promItem.logTrackInfo);
                                        AdMonitor.addMonitorLog(mActivity, promItem.adTrackApiList, 2);
                                    }
                                }
                            });
                        }
                    }
                } else if (item.itemType == TYPE_AD_GAMMA) {
                    v = LayoutInflater.from(mContext).inflate(R.layout.community_ad_item_for_small_img_view, parent, false);
                } else if (item.itemType == TYPE_RECOMM_TIP) {
                    v = LayoutInflater.from(mContext).inflate(
                            R.layout.community_recomm_tip_view, parent, false);
                } else if (item.itemType == TYPE_RECOMM_THREE_USER) {
                    v = LayoutInflater.from(mContext).inflate(
                            R.layout.community_recomm_3_user_item, parent, false);
                } else if (item.itemType == TYPE_RECOMM_USER_HORIZONTAL) {
                    v = LayoutInflater.from(mContext).inflate(
                            R.layout.community_recommend_user_horizontal, parent, false);
                } else if (item.itemType == TYPE_FRESH_POST) {
                    v = LayoutInflater.from(mContext).inflate(
                            R.layout.community_recommend_fresh_item, parent, false);
                } else if (item.itemType == TYPE_RECOMM_USER_DIV) {
                    // The recommend-user divider uses a transparent drawable (color 0) at its own
                    // height, so it adds space without a visible line.
                    ImageView div = new ImageView(mContext);
                    div.setImageDrawable(new ColorDrawable(0));
                    div.setScaleType(ImageView.ScaleType.FIT_XY);
                    div.setBackgroundColor(Color.TRANSPARENT);
                    div.setLayoutParams(new
                            AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.community_recomm_div)));
                    v = div;
                } else if (item.itemType == TYPE_POST_TAGS) {
                    v = new PostTagsRecommendView(mContext);
                    v.setLayoutParams(new
                            AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                } else if (item.itemType == TYPE_RECOMM_USER_ITEM) {
                    v = new CommunityFollowRecommUserItemView(getContext());
                } else if (item.itemType == TYPE_RECOMM_USER_FOLLOW_ALL) {
                    v = new CommunityFollowAllUserItemVIew(getContext());
                } else {
                    v = null;
                }
            } else {
                v = convertView;
            }

            // The three post-like types (post, video banner, article banner) bind the same way:
            // set this class as listener, set info, mark the avatar, clear the image slots, then
            // load all files. The banner types also mark their cover image.
            if (item.itemType == TYPE_POST) {
                final CommunityPostItem postItem = (CommunityPostItem) item;
                if (v instanceof CommunityPostItemView) {
                    CommunityPostItemView view = (CommunityPostItemView) v;
                    view.setOnOperListener(CommunityBaseListView.this);
                    view.setInfo(postItem, false, false, isNotHomeCid());
                    FileItem fileItem = null;
                    if (postItem.userItem != null) {
                        fileItem = postItem.userItem.avatarItem;
                    }
                    if (fileItem != null) {
                        // The avatar file is flagged as avatar and square before the load, so the
                        // loader treats it differently from content images.
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                    }
                    // Each image slot receives null before the loader is started, so a recycled
                    // row does not keep showing the previous row's picture while loading.
                    view.setAvatar(null);
                    if (postItem.fileItemList != null) {
                        // Each file's index is set to its list position, so results from the
                        // shared loader can be matched to the right image slot of this view.
                        for (int i = 0; i < postItem.fileItemList.size(); i++) {
                            final FileItem imgFileItem = postItem.fileItemList.get(i);
                            if (imgFileItem != null) {
                                imgFileItem.index = i;
                            }
                        }
                    }
                    if (mFragment != null) {
                        BTImageLoader.loadImages(mFragment, postItem.getAllFileList(), view);
                    } else {
                        BTImageLoader.loadImages(mActivity, postItem.getAllFileList(), view);
                    }
                }
            } else if (item.itemType == TYPE_BANNER_VIDEO) {
                final CommunityPostItem postItem = (CommunityPostItem) item;
                if (v instanceof CommunityPostVideoItemView) {
                    CommunityPostVideoItemView view = (CommunityPostVideoItemView) v;
                    view.setOnOperListener(CommunityBaseListView.this);
                    view.setOnVideoClickListener(CommunityBaseListView.this);
                    view.setInfo(postItem, false, false, isNotHomeCid());
                    FileItem fileItem = null;
                    if (postItem.userItem != null) {
                        fileItem = postItem.userItem.avatarItem;
                    }
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                    }
                    view.setAvatar(null);
                    if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                        FileItem imgFileItem = postItem.fileItemList.get(0);
                        if (imgFileItem != null) {
                            // The cover image gets fitType 2, the same value set on ad images
                            // below.
                            imgFileItem.fitType = 2;
                        }
                        view.setThumb(null);
                    }
                }
                // Unlike the plain post branch, this load is outside the instanceof check, so the
                // cast assumes the view created for this type is always a
                // CommunityPostVideoItemView.
                if (mFragment != null) {
                    BTImageLoader.loadImages(mFragment, postItem.getAllFileList(), (CommunityPostVideoItemView) v);
                } else {
                    BTImageLoader.loadImages(mActivity, postItem.getAllFileList(), (CommunityPostVideoItemView) v);
                }
            } else if (item.itemType == TYPE_BANNER_ARTICLE) {
                final CommunityPostItem postItem = (CommunityPostItem) item;
                if (v instanceof CommunityPostArticleItemView) {
                    CommunityPostArticleItemView view = (CommunityPostArticleItemView) v;
                    view.setOnOperListener(CommunityBaseListView.this);
                    view.setOnItemArticleClickListener(CommunityBaseListView.this);
                    view.setInfo(postItem, false, false, isNotHomeCid());
                    FileItem fileItem = null;
                    if (postItem.userItem != null) {
                        fileItem = postItem.userItem.avatarItem;
                    }
                    if (fileItem != null) {
                        fileItem.isAvatar = true;
                        fileItem.isSquare = true;
                    }
                    view.setAvatar(null);
                    if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                        FileItem imgFileItem = postItem.fileItemList.get(0);
                        if (imgFileItem != null) {
                            imgFileItem.fitType = 2;
                        }
                        view.setThumb(null);
                    }
                }
                if (mFragment != null) {
                    BTImageLoader.loadImages(mFragment, postItem.getAllFileList(), (CommunityPostArticleItemView) v);
                } else {
                    BTImageLoader.loadImages(mActivity, postItem.getAllFileList(), (CommunityPostArticleItemView) v);
                }
            } else if (item.itemType == TYPE_MORE) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    // The progress bar shows only while a more-request is in flight, as tracked by
                    // mIsGetMore.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else if (item.itemType == TYPE_AD_ALPHA) {
                final CommunityPromItem promItem = (CommunityPromItem) item;
                if (v instanceof CommunityAdItemCustomImgView) {
                    CommunityAdItemCustomImgView view = (CommunityAdItemCustomImgView) v;
                    view.setInfo(promItem);
                    // Marks the ad as on screen the first time it is bound, unless it came from
                    // cache or is already marked.
                    markLastInScreen(promItem);

                    if (promItem.fileItemList != null) {
                        for (int i = 0; i < promItem.fileItemList.size(); i++) {
                            final FileItem imgFileItem = promItem.fileItemList.get(i);
                            if (imgFileItem != null) {
                                imgFileItem.index = i;
                                imgFileItem.fitType = 2;
                                view.setThumb(null, i);
                            }
                        }
                    }
                    if (mFragment != null) {
                        BTImageLoader.loadImages(mFragment, promItem.fileItemList, view);
                    } else {
                        BTImageLoader.loadImages(mActivity, promItem.fileItemList, view);
                    }

                    // A close removes the row and its divider in this list, then broadcasts the ad
                    // id so other feed views drop it too. position is the one captured when the
                    // row was bound, and removePromItem uses it to find the divider.
                    view.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAdCloseClickListener != null) {
                                onAdCloseClickListener.onAdCloseClick(promItem);
                            }
                            removePromItem(promItem, position);
                            sendAdClosedBroadcast(promItem.pid);

                        }
                    });
                }
            } else if (item.itemType == TYPE_AD_BETA || item.itemType == TYPE_AD_VIDEO) {
                final CommunityPromItem promItem = (CommunityPromItem) item;
                if (v instanceof CommunityAdVerticalView) {
                    CommunityAdVerticalView view = (CommunityAdVerticalView) v;
                    view.setInfo(promItem);
                    markLastInScreen(promItem);

                    FileItem imgFileItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        imgFileItem = promItem.fileItemList.get(0);
                        if (imgFileItem != null) {
                            imgFileItem.fitType = 2;
                        }
                        view.setThumb(null);
                    }
                    if (mFragment != null) {
                        BTImageLoader.loadImage(mFragment, imgFileItem, view.getImageView());
                    } else {
                        BTImageLoader.loadImage(mActivity, imgFileItem, view.getImageView());
                    }

                    // The title listener is set again on every bind and cleared when there is no
                    // URL, so a recycled row cannot keep the previous ad's link.
                    if (item.itemType == TYPE_AD_VIDEO) {
                        View title = v.findViewById(R.id.tv_pgnt_topic_ad_title);
                        if (!TextUtils.isEmpty(promItem.url)) {
                            title.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mOnQbb6UrlListener != null) {
                                        mOnQbb6UrlListener.onQbb6Click(promItem.url);
                                        addAdLog("Click", promItem.logTrackInfo);
                                        AdMonitor.addMonitorLog(mActivity, promItem.adTrackApiList, 2);
                                    }
                                }
                            });
                        } else {
                            title.setOnClickListener(null);
                            title.setClickable(false);
                        }
                    }

                    view.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAdCloseClickListener != null) {
                                onAdCloseClickListener.onAdCloseClick(promItem);
                            }
                            removePromItem(promItem, position);
                            sendAdClosedBroadcast(promItem.pid);
                        }
                    });
                }
            } else if (item.itemType == TYPE_AD_GAMMA) {
                final CommunityPromItem promItem = (CommunityPromItem) item;
                if (v instanceof CommunityAdHorizontalView) {
                    CommunityAdHorizontalView view = (CommunityAdHorizontalView) v;
                    view.setInfo(promItem);
                    markLastInScreen(promItem);

                    FileItem imgFileItem = null;
                    if (promItem.fileItemList != null && !promItem.fileItemList.isEmpty()) {
                        imgFileItem = promItem.fileItemList.get(0);
                        if (imgFileItem != null) {
                            imgFileItem.fitType = 2;
                        }
                        view.setThumb(null);
                    }
                    if (mFragment != null) {
                        BTImageLoader.loadImage(mFragment, imgFileItem, view.getImageView());
                    } else {
                        BTImageLoader.loadImage(mActivity, imgFileItem, view.getImageView());
                    }

                    view.setOnCloseBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAdCloseClickListener != null) {
                                onAdCloseClickListener.onAdCloseClick(promItem);
                            }
                            removePromItem(promItem, position);
                            sendAdClosedBroadcast(promItem.pid);

                        }
                    });
                }
            } else if (item.itemType == TYPE_RECOMM_THREE_USER) {
                // Up to three recommended users; each avatar gets slot index 0, 1 or 2 to match
                // setThumb, and is flagged as not an avatar, unlike post avatars.
                final CommunityPageRecommThreeItem recommItem = (CommunityPageRecommThreeItem) item;
                if (v instanceof CommunityPageRecommThreeItemView) {
                    CommunityPageRecommThreeItemView view = (CommunityPageRecommThreeItemView) v;
                    view.setInfo(recommItem);
                    view.setListener(CommunityBaseListView.this);
                    if (recommItem.userItem1 != null) {
                        FileItem fileItem = recommItem.userItem1.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = false;
                            fileItem.index = 0;
                            view.setThumb(0, null);
                        }
                    }
                    if (recommItem.userItem2 != null) {
                        FileItem fileItem = recommItem.userItem2.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = false;
                            fileItem.index = 1;
                            view.setThumb(1, null);
                        }
                    }
                    if (recommItem.userItem3 != null) {
                        FileItem fileItem = recommItem.userItem3.avatarItem;
                        if (fileItem != null) {
                            fileItem.isAvatar = false;
                            fileItem.index = 2;
                            view.setThumb(2, null);
                        }
                    }
                    if (mFragment != null) {
                        BTImageLoader.loadImages(mFragment, recommItem.getAllFileList(), view);
                    } else {
                        BTImageLoader.loadImages(mActivity, recommItem.getAllFileList(), view);
                    }
                }
            } else if (item.itemType == TYPE_RECOMM_USER_HORIZONTAL) {
                final CommunityRecUserItem recItem = (CommunityRecUserItem) item;
                if (v instanceof CommunityRecommendHorizontalView) {
                    CommunityRecommendHorizontalView view = (CommunityRecommendHorizontalView) v;
                    view.setInfo(recItem);
                    view.setOnRecommAvatarClickListener(CommunityBaseListView.this);
                    // Null users or users without an avatar are skipped, but the index still
                    // follows list position i, so slots stay aligned with the list.
                    if (recItem.userItemList != null) {
                        for (int i = 0; i < recItem.userItemList.size(); i++) {
                            CommunityUserItem itemTemp = recItem.userItemList.get(i);
                            if (itemTemp == null || itemTemp.avatarItem == null) {
                                continue;
                            }
                            itemTemp.avatarItem.index = i;
                            itemTemp.avatarItem.isAvatar = false;
                            view.setThumb(i, null);
                        }
                    }
                    if (mFragment != null) {
                        BTImageLoader.loadImages(mFragment, recItem.getAllFileList(), view);
                    } else {
                        BTImageLoader.loadImages(mActivity, recItem.getAllFileList(), view);
                    }
                }
            } else if (item.itemType == TYPE_POST_TAGS) {
                if (item instanceof CommunityPostTagsItem) {
                    final CommunityPostTagsItem tagsItem = (CommunityPostTagsItem) item;
                    if (v instanceof PostTagsRecommendView) {
                        PostTagsRecommendView view = (PostTagsRecommendView) v;
                        view.setInfo(tagsItem, getPageName());
                        // The click index is checked against mTagItems before use; an out-of-range
                        // index or a missing URL listener does nothing.
                        view.setOnPostTagClickListener(new PostTagsRecommendView.OnPostTagClickListener() {
                            @Override
                            public void onTagClick(int i) {
                                if (tagsItem.mTagItems != null && i >= 0 && i < tagsItem.mTagItems.size()) {
                                    PostTagFeedItem pi = tagsItem.mTagItems.get(i);
                                    if (pi != null && mOnQbb6UrlListener != null) {
                                        logCommunityWithExtra("Click", pi.getLogTrackInfo(), null);
                                        mOnQbb6UrlListener.onQbb6Click(pi.getUrl());
                                    }
                                }
                            }
                        });
                        if (tagsItem.fileItemList != null) {
                            for (int i = 0; i < tagsItem.fileItemList.size(); i++) {
                                final FileItem imgFileItem = tagsItem.fileItemList.get(i);
                                if (imgFileItem != null) {
                                    imgFileItem.index = i;
                                    view.setThumb(i, null);
                                }
                            }
                        }
                        if (mFragment != null) {
                            BTImageLoader.loadImages(mFragment, tagsItem.fileItemList, view);
                        } else {
                            BTImageLoader.loadImages(mActivity, tagsItem.fileItemList, view);
                        }
                    }
                }
            } else if (item.itemType == TYPE_RECOMM_USER_ITEM) {
                final CommunityUserItem userItem = (CommunityUserItem) item;
                if (v instanceof CommunityFollowRecommUserItemView) {
                    CommunityFollowRecommUserItemView view = (CommunityFollowRecommUserItemView) v;
                    view.setInfo(userItem, CommunityBaseListView.this);
                    if (mFragment != null) {
                        // Recommended-user rows load a single avatar into the row view itself, and
                        // do not load at all when neither a fragment nor an activity is available.
                        BTImageLoader.loadImage(mFragment, item.avatarItem, view);
                    } else if (mActivity != null) {
                        BTImageLoader.loadImage(mActivity, item.avatarItem, view);
                    }
                }
            } else if (item.itemType == TYPE_RECOMM_USER_FOLLOW_ALL) {
                if (v instanceof CommunityFollowAllUserItemVIew) {
                    CommunityFollowAllUserItemVIew view = (CommunityFollowAllUserItemVIew) v;
                    view.setInfo(CommunityBaseListView.this);
                }
            }

            return v;
        }

        /**
         * The divider is looked up at position + 1 and removed before the ad, because both are
         * removed by object, and the index lookup must happen while the list is unchanged.
         */
        private void removePromItem(CommunityPromItem promItem, int position) {
            BaseItem nextItem = (BaseItem) getItem(position + 1);
            if (nextItem != null && nextItem.itemType == TYPE_DIV) {
                mItems.remove(nextItem);
            }
            mItems.remove(promItem);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnCommunityShareListener(OnCommunityShareListener onCommunityShareListener) {
        mOnCommunityShareListener = onCommunityShareListener;
    }

    public interface OnCommunityShareListener {
        void onShare(long pid, long cid);
    }

    /**
     * Returns early when the state does not change, so repeated calls do not repeat the logging.
     * Becoming current sets mNeedLogVisible and then logs every visible row at once; leaving only
     * calls checkRecommFollow.
     */
    public void setCurrentTab(boolean isCurrentPage) {
        if(mIsCurrentTab == isCurrentPage){
            return;
        }
        mIsCurrentTab = isCurrentPage;
        checkRecommFollow();
        if (isCurrentPage) {
            if (mListView != null) {
                mNeedLogVisible = true;
            }
            updateVisibleState();
            addLogIfNeed();
        }
    }

    /**
     * Tells the UI listener whether the first visible position is 32 or more. For example,
     * position 40 reports true and position 10 reports false.
     */
    private void updateVisibleState() {
        if (mListView != null) {
            int firstPos = mListView.getFirstVisiblePosition();
            if (mOnUIChangedListener != null) {
                if (firstPos >= 32) {
                    mOnUIChangedListener.onVisible(true);
                } else {
                    mOnUIChangedListener.onVisible(false);
                }
            }
        }
    }

    /**
     * lastInScreen is set only once per appearance; resetPromScreenState clears it when the ad
     * scrolls out, so the next bind can set it again.
     */
    private void markLastInScreen(CommunityPromItem promItem) {
        if (promItem == null) return;
        if (promItem.updateInCache || promItem.lastInScreen) {
            return;
        }
        promItem.lastInScreen = true;
    }

    /**
     * Forces a full log of every visible row, even if rows were already logged.
     */
    public void addLogIfNeed() {
        if (mListView != null) {
            mNeedLogVisible = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    /**
     * Marks the view destroyed and unregisters every message listener. If there is no activity,
     * they stay registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        if (mActivity != null) {
            mActivity.unregisterMessageReceiver(mPostComplianListener);
            mActivity.unregisterMessageReceiver(mPostDeleteListener);
            mActivity.unregisterMessageReceiver(mPostLikeListener);
            mActivity.unregisterMessageReceiver(mUserFollowListener);
            mActivity.unregisterMessageReceiver(mCommentAddListener);
            mActivity.unregisterMessageReceiver(mCommentDeleteListener);
            mActivity.unregisterMessageReceiver(mReplyAddListener);
            mActivity.unregisterMessageReceiver(mReplyDeleteListener);
        }
    }

    public boolean isFollowBarVisible() {
        if (mFollowBar == null) {
            return false;
        }
        return mFollowBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts only on a real change of visibility. Showing the bar also gives the list a white
     * background, and hiding it sets the background back to transparent.
     */
    protected void setFollowBarVisible(boolean visible) {
        if (mFollowBar == null) {
            return;
        }
        int oldVisible = mFollowBar.getVisibility();
        if (visible) {
            if (oldVisible == View.INVISIBLE || oldVisible == View.GONE) {
                mFollowBar.setVisibility(VISIBLE);
                if (mListView != null) {
                    mListView.setBackgroundColor(Color.WHITE);
                }
            }
        } else {
            if (oldVisible == View.VISIBLE) {
                mFollowBar.setVisibility(View.GONE);
                if (mListView != null) {
                    mListView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Empty hook, called whenever the current-tab state changes.
     */
    protected void checkRecommFollow() {
    }

    /**
     * Defaults to false; the follow and delete listeners check it to decide whether to reload
     * recommended users or schedule refreshDelay.
     */
    protected boolean showRecommed() {
        return false;
    }

    protected boolean canLog() {
        return mCanLogListener != null && mCanLogListener.onCanLog();
    }

    public void onPause() {
        mPause = true;
    }

    /**
     * Visible rows are logged again and the banner restarted only when the page is the current tab
     * and the resume comes from a previous activity.
     */
    public void onResume(boolean sourceFromPreActivity) {
        mPause = false;
        if(mListView != null && mIsCurrentTab && sourceFromPreActivity){
            mNeedLogVisible = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
            startRunning();
        }
    }

    public void startRunning() {
        // The banner resumes only when it is shown and the list is scrolled to the very top,
        // position 0.
        if (mBannerView != null && mBannerView.getVisibility() == View.VISIBLE && mListView.getFirstVisiblePosition() == 0) {
            mBannerView.onResume();
        }
    }

    public void stopRunning() {
        if (mBannerView != null && mBannerView.getVisibility() == View.VISIBLE) {
            mBannerView.onPause();
        }
    }

    protected boolean mustRefresh() {
        // True while the generic empty view is shown, meaning the last load produced no rows.
        return mEmpty != null && mEmpty.getVisibility() == VISIBLE;
    }

    protected void showWaitDlg() {
        if (mActivity != null) {
            mActivity.showBTWaittingDialog();
        }
    }

    protected void hideWaitDlg() {
        if (mActivity != null) {
            mActivity.hideBTWaittingDialog();
        }
    }

    /**
     * Appends one page of items to the current list. Unlike updateList, it does not reuse existing
     * rows, does not set singleLineHeight, and does not hide rows whose users are all followed.
     */
    protected void onMoreList(List<MItemData> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // Searching from the end finds the "more" row at the tail. Only the first one found is
            // removed, so a new one can be added after the appended items.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        // Fetched once per call and used by isInAdBlackList to drop blocked ads before any row is
        // built.
        HashMap<Long, Long> adBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();

        if (list != null) {
            Gson gson = GsonUtil.createGson();
            Post postTemp = null;
            AdFlow flowTemp = null;
            RecommendUsers recommTemp = null;
            PostTagFeedItemList postTagFeedItemList = null;
            CommunityPromItem communityPromItem = null;
            for (int i = 0; i < list.size(); i++) {
                MItemData iData = list.get(i);
                if (iData == null || iData.getType() == null) {
                    continue;
                }
                int type = iData.getType();
                if (type == 1) {
                    // post
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            // A JSON parse failure is logged and the entry is skipped, so one bad
                            // entry does not stop the rest of the page.
                            postTemp = gson.fromJson(iData.getData(), Post.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            postTemp = null;
                        }
                        if (postTemp != null) {
                            CommunityPostItem item = new CommunityPostItem(TYPE_POST, postTemp, mContext);
                            CommunityMediaBannerItem mediaBanner = null;
                            // A post whose parsed media banner has itemType 7 is rebuilt as a
                            // video banner row, and one with 8 as an article banner row. Any other
                            // value keeps the plain post row.
                            if (item.mMediaBanner != null) {
                                mediaBanner = item.mMediaBanner;
                            }
                            if (mediaBanner != null) {
                                if (mediaBanner.itemType == 7) {
                                    item = new CommunityPostItem(TYPE_BANNER_VIDEO, postTemp, false, mContext);
                                } else if (mediaBanner.itemType == 8) {
                                    item = new CommunityPostItem(TYPE_BANNER_ARTICLE, postTemp, false, mContext);
                                }
                            }
                            // Outside the follow tab (mCid 1), posts hide their community time.
                            if (mCid != 1L) {
                                item.hideCommunityTime();
                            }
                            mItems.add(item);
                            mItems.add(new BaseItem(TYPE_DIV));
                        }
                    }
                } else if (type == 5) {
                    // ad flow
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            flowTemp = gson.fromJson(iData.getData(), AdFlow.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            flowTemp = null;
                        }
                        if (flowTemp != null && flowTemp.getType() != null) {
                            int typeTemp = flowTemp.getType();
                            // Only ad flows of type 1320 with a flow type are used. Flow types 6,
                            // 7, 8 and 9 map to the alpha, beta, gamma and video layouts, and any
                            // other flow type is dropped.
                            if ((1320 == typeTemp)
                                    && flowTemp.getFlowType() != null) {
                                int flowTypeTemp = flowTemp.getFlowType();
                                if (BTEngine.singleton().getConfig().isInAdBlackList(adBlackMap, flowTemp)) {
                                    continue;
                                }
                                communityPromItem = null;
                                if (flowTypeTemp == 6) {
                                    communityPromItem = new CommunityPromItem(TYPE_AD_ALPHA, flowTemp);
                                } else if (flowTypeTemp == 7) {
                                    communityPromItem = new CommunityPromItem(TYPE_AD_BETA, flowTemp);
                                } else if (flowTypeTemp == 8) {
                                    communityPromItem = new CommunityPromItem(TYPE_AD_GAMMA, flowTemp);
                                } else if (flowTypeTemp == 9) {
                                    communityPromItem = new CommunityPromItem(TYPE_AD_VIDEO, flowTemp);
                                }
                                if (communityPromItem != null) {
                                    // positionInItems is set to i, the index within this page's
                                    // incoming list.
                                    communityPromItem.positionInItems = i;
                                    communityPromItem.lastInScreen = false;
                                    mItems.add(communityPromItem);
                                    mItems.add(new BaseItem(TYPE_DIV));
                                }
                            }
                        }
                    }
                } else if (type == 3) {
                    // recommended users
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            recommTemp = gson.fromJson(iData.getData(), RecommendUsers.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            recommTemp = null;
                        }
                        if (recommTemp != null) {
                            CommunityRecUserItem item = new CommunityRecUserItem(TYPE_RECOMM_USER_HORIZONTAL, recommTemp);
                            mItems.add(item);
                            mItems.add(new BaseItem(TYPE_DIV));
                        }
                    }
                } else if (type == 6) {
                    // post tags
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            postTagFeedItemList = gson.fromJson(iData.getData(), PostTagFeedItemList.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            postTagFeedItemList = null;
                        }
                        if (postTagFeedItemList != null) {
                            CommunityPostTagsItem item = new CommunityPostTagsItem(postTagFeedItemList.getList(), TYPE_POST_TAGS);
                            mItems.add(item);
                            mItems.add(new BaseItem(TYPE_DIV));
                        }
                    }
                }
            }
        }

        // The "more" row goes back at the tail only when the caller says more data exists;
        // otherwise the list ends with the last divider.
        if (hasMore) {
            mItems.add(new BaseItem(TYPE_MORE));
        }
        // The first call attaches the adapter to the list; later calls only notify, because the
        // adapter reads mItems directly.
        if (mAdapter == null) {
            mAdapter = new PageListAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void setCommunityEmptyVisible(boolean show, boolean focusTopic, String defaultTip) {
        BTViewUtils.setEmptyViewVisibleWithoutIcon(mCommunityEmpty, mActivity, show, focusTopic, defaultTip);
    }

    /**
     * Rebuilds the whole list from a fresh response. Rows are collected in a new list and swapped
     * in at the end. Existing rows with the same id are updated in place, which keeps their view
     * state. The empty views are then switched to match the result.
     */
    protected void updateList(List<MItemData> list, boolean cacheData) {
        List<BaseItem> newItems = new ArrayList<>();
        HashMap<Long, Long> adBlackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();

        // cid 1 is the follow tab
        boolean home = mCid == 1L;
        // An empty follow tab clears the rows and shows the generic empty view at once, skipping
        // the track-specific empty texts.
        if (home && (list == null || list.isEmpty())) {
            setCommunityEmptyVisible(false, false, null);
            setEmptyVisible(true, false, null);
            if (mItems != null) {
                mItems.clear();
                if (mAdapter == null) {
                    mAdapter = new PageListAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        if (list != null) {
            if (!list.isEmpty()) {
                // The list starts with a divider when there is any data, so the first content row
                // has spacing above it.
                newItems.add(new BaseItem(TYPE_DIV));
            }
            // A "more" row is appended only when the page has at least 20 entries, and not when
            // mStartId is -1000 with mStartIndex 0. For example, 15 entries never get one, and 20
            // entries get one unless that start state holds.
            boolean setMore = true;
            if (list.size() < 20) {
                setMore = false;
            } else if (mStartId == -1000 && mStartIndex == 0) {
                setMore = false;
            }
            Gson gson = GsonUtil.createGson();
            // Holds the id used to find an existing row: the post id for posts and the aid for
            // ads. It is declared outside the loop, so it keeps its last value across iterations.
            long lastId = -1;
            Post postTemp = null;
            AdFlow flowTemp = null;
            RecommendUsers recommTemp = null;
            PostTagFeedItemList postTagFeedItemList = null;
            for (int i = 0; i < list.size(); i++) {
                MItemData iData = list.get(i);
                if (iData == null || iData.getType() == null) {
                    continue;
                }
                int type = iData.getType();
                if (type == 1) {
                    // post
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            postTemp = gson.fromJson(iData.getData(), Post.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            postTemp = null;
                        }
                        if (postTemp != null) {
                            CommunityPostItem item = null;
                            if (postTemp.getId() != null) {
                                lastId = postTemp.getId();
                            }
                            // A matching old post row is updated with the new data and removed
                            // from mItems so it cannot be matched twice; mItems is replaced by
                            // newItems at the end anyway.
                            if (mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem itemTemp = mItems.get(j);
                                    if (itemTemp != null && itemTemp.itemType == TYPE_POST) {
                                        CommunityPostItem itemPost = (CommunityPostItem) itemTemp;
                                        if (itemPost.pid == lastId) {
                                            item = itemPost;
                                            item.update(postTemp, mContext);
                                            mItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (item == null) {
                                item = new CommunityPostItem(TYPE_POST, postTemp, mContext);
                            }

                            // Even a reused row is replaced by a new banner row when the post has
                            // a video or article banner, so the row can take the banner view type.
                            CommunityMediaBannerItem mediaBanner = null;
                            if (item.mMediaBanner != null) {
                                mediaBanner = item.mMediaBanner;
                            }
                            if (mediaBanner != null) {
                                if (mediaBanner.itemType == 7) {
                                    item = new CommunityPostItem(TYPE_BANNER_VIDEO, postTemp, false, mContext);
                                } else if (mediaBanner.itemType == 8) {
                                    item = new CommunityPostItem(TYPE_BANNER_ARTICLE, postTemp, false, mContext);
                                }
                            }

                            if (mCid != 1L) {
                                item.hideCommunityTime();
                            }
                            item.singleLineHeight = mContentTvSingleHeight;
                            newItems.add(item);
                            newItems.add(new BaseItem(TYPE_DIV));
                        }
                    }
                } else if (type == 5) {
                    // ad flow
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            flowTemp = gson.fromJson(iData.getData(), AdFlow.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            flowTemp = null;
                        }
                        if (flowTemp != null) {
                            if (flowTemp.getAid() != null) {
                                lastId = flowTemp.getAid();
                            }

                            if (flowTemp.getType() != null) {
                                int typeTemp = flowTemp.getType();
                                if ((1320 == typeTemp)
                                        && flowTemp.getFlowType() != null) {
                                    int flowTypeTemp = flowTemp.getFlowType();
                                    // Blocked ads are skipped entirely, together with their
                                    // divider.
                                    if (BTEngine.singleton().getConfig().isInAdBlackList(adBlackMap, flowTemp)) {
                                        continue;
                                    }
                                    // Each flow type looks only at old rows of its matching ad
                                    // type, so an ad whose layout type changed is rebuilt rather
                                    // than reused.
                                    CommunityPromItem item = null;
                                    if (flowTypeTemp == 6) {
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem itemTemp = mItems.get(j);
                                                if (itemTemp == null) continue;
                                                if (itemTemp.itemType == TYPE_AD_ALPHA) {
                                                    CommunityPromItem itemPost = (CommunityPromItem) itemTemp;
                                                    if (itemPost.pid == lastId) {
                                                        item = itemPost;
                                                        item.update(flowTemp);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (item == null) {
                                            item = new CommunityPromItem(TYPE_AD_ALPHA, flowTemp);
                                        }
                                    } else if (flowTypeTemp == 7) {
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem itemTemp = mItems.get(j);
                                                if (itemTemp == null) continue;
                                                if (itemTemp.itemType == TYPE_AD_BETA) {
                                                    CommunityPromItem itemPost = (CommunityPromItem) itemTemp;
                                                    if (itemPost.pid == lastId) {
                                                        item = itemPost;
                                                        item.update(flowTemp);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (item == null) {
                                            item = new CommunityPromItem(TYPE_AD_BETA, flowTemp);
                                        }
                                    } else if (flowTypeTemp == 8) {
                                        CommunityPromItem itemPost;
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem itemTemp = mItems.get(j);
                                                if (itemTemp == null) continue;
                                                if (itemTemp.itemType == TYPE_AD_GAMMA) {
                                                    itemPost = (CommunityPromItem) itemTemp;
                                                    if (itemPost.pid == lastId) {
                                                        item = itemPost;
                                                        item.update(flowTemp);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (item == null) {
                                            item = new CommunityPromItem(TYPE_AD_GAMMA, flowTemp);
                                        }
                                    } else if (flowTypeTemp == 9) {
                                        if (mItems != null) {
                                            for (int j = 0; j < mItems.size(); j++) {
                                                BaseItem itemTemp = mItems.get(j);
                                                if (itemTemp == null) continue;
                                                if (itemTemp.itemType == TYPE_AD_VIDEO) {
                                                    CommunityPromItem itemPost = (CommunityPromItem) itemTemp;
                                                    if (itemPost.pid == lastId) {
                                                        item = itemPost;
                                                        item.update(flowTemp);
                                                        mItems.remove(j);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (item == null) {
                                            item = new CommunityPromItem(TYPE_AD_VIDEO, flowTemp);
                                        }
                                    }
                                    if (item != null) {
                                        item.positionInItems = i;
                                        item.lastInScreen = false;
                                        // Ads built from cached data are flagged, so
                                        // markLastInScreen leaves lastInScreen alone for them.
                                        item.updateInCache = cacheData;
                                        newItems.add(item);
                                        newItems.add(new BaseItem(TYPE_DIV));
                                    }
                                }
                            }
                        }
                    }
                } else if (type == 3) {
                    // recommended users
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            recommTemp = gson.fromJson(iData.getData(), RecommendUsers.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            recommTemp = null;
                        }
                        if (recommTemp != null) {
                            // Only the first horizontal recommend row in the old list is reused.
                            // It is merged with the new users for this mCid, and its all-followed
                            // state is read after the merge.
                            CommunityRecUserItem item = null;
                            boolean allFollowed = false;
                            if (mItems != null) {
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem itemTemp = mItems.get(j);
                                    if (itemTemp == null) continue;
                                    if (itemTemp.itemType == TYPE_RECOMM_USER_HORIZONTAL) {
                                        CommunityRecUserItem itemPost = (CommunityRecUserItem) itemTemp;
                                        itemPost.updatedCommunityRecUsers(recommTemp, mCid);
                                        allFollowed = itemPost.isAllFollowed();
                                        item = itemPost;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                            if (item == null) {
                                item = new CommunityRecUserItem(TYPE_RECOMM_USER_HORIZONTAL, recommTemp);
                                allFollowed = item.isAllFollowed();
                            }
                            item.isUpdateList = true;
                            // When every recommended user is already followed, the row and its
                            // divider are left out of the new list.
                            if (!allFollowed) {
                                newItems.add(item);
                                newItems.add(new BaseItem(TYPE_DIV));
                            }
                        }
                    }
                } else if (type == 6) {
                    // post tags
                    if (!TextUtils.isEmpty(iData.getData())) {
                        try {
                            postTagFeedItemList = gson.fromJson(iData.getData(), PostTagFeedItemList.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            postTagFeedItemList = null;
                        }
                        if (postTagFeedItemList != null) {
                            CommunityPostTagsItem item = new CommunityPostTagsItem(postTagFeedItemList.getList(), TYPE_POST_TAGS);
                            newItems.add(item);
                            newItems.add(new BaseItem(TYPE_DIV));
                        }
                    }
                }
            }

            if (setMore) {
                newItems.add(new BaseItem(TYPE_MORE));
            }
        }
        // From here on the new list is live. Old rows that were not reused are dropped.
        mItems = newItems;
        // With no rows, the two track modes (mCid -1003 and -1004) show the community empty view
        // with their own text; every other feed shows the generic empty view.
        if (mItems == null || mItems.isEmpty()) {
            if (isTrackContent()) {
                setCommunityEmptyVisible(true, false,
                        getResources().getString(R.string.str_community_track_no_comment));
                setEmptyVisible(false, false, null);
            } else if (isTrackLike()) {
                setCommunityEmptyVisible(true, false,
                        getResources().getString(R.string.str_community_track_no_like));
                setEmptyVisible(false, false, null);
            } else {
                setCommunityEmptyVisible(false, false, null);
                setEmptyVisible(true, false, null);
            }
        } else {
            setCommunityEmptyVisible(false, false, null);
            setEmptyVisible(false, false, null);
        }

        if (mAdapter == null) {
            mAdapter = new PageListAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected boolean isHeadViewVisible() {
        return mHeadView != null && mHeadView.getVisibility() == View.VISIBLE;
    }

    /**
     * The like is logged at once, but the request is posted 200 ms later on the app handler. If
     * there is no handler, neither the log nor the request happens. The row is updated only when
     * mPostLikeListener receives the result.
     */
    @Override
    public void onLike(final long pid, final long cid, final boolean isLike, String trackInfo) {
        if (MyApplication.mHandler != null) {
            logCommunityWithExtra("Like", trackInfo,
                    AliAnalytics.getLogExtInfo(null, isLike ? "1" : "0", null, null, null, null, null, null));
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BTEngine.singleton().getCommunityMgr().requestPostLike(pid, cid, isLike);
                }
            }, 200);
        }
    }

    protected boolean isFollowOrHot() {
        // True for mCid 1 or 2. In those feeds, and in the track feeds, actions use the feed's own
        // cid rather than the post's cid.
        return mCid == 1L || mCid == 2L;
    }

    protected boolean isTrack() {
        return isTrackContent() || isTrackLike();
    }

    protected boolean isTrackContent() {
        return mCid == -1003L;
    }

    protected boolean isTrackLike() {
        return mCid == -1004L;
    }

    /**
     * For example, in a topic feed with mCid 50, a post with cid 7 shares with cid 7; in the hot
     * feed (mCid 2), the same post shares with cid 2.
     */
    private void shareItem(long pid, CommunityPostItem item) {
        if (item == null) {
            return;
        }
        long cid = !isFollowOrHot() && !isTrack() ? item.cid : mCid;
        if (mOnCommunityShareListener != null) {
            mOnCommunityShareListener.onShare(pid, cid);
        }
    }

    /**
     * Builds the action dialog from the post's owner, its collected state and the cached relation
     * to the owner. The option order differs for the user's own posts, so the click handler checks
     * both the index and the label.
     */
    protected void showOperDlg(final long pid, CommunityPostItem item) {
        if (item == null) {
            return;
        }
        final long uid = item.uid;
        final String trackInfo = item.logTrackInfo;
        final long cid = !isFollowOrHot() && !isTrack() ? item.cid : mCid;
        User user = BTEngine.singleton().getCommunityMgr().getUer(cid, uid);
        // A missing user or relation counts as 0, which offers "follow"; any other relation value
        // offers "unfollow".
        int relation = user != null && user.getRelation() != null ? user.getRelation() : 0;
        boolean isCollected = item.isCollected;
        String shareStr = getResources().getString(R.string.str_community_share);
        final String followStr = getResources().getString(R.string.str_community_follow);
        final String unfollowStr = getResources().getString(R.string.str_community_unfollow);
        final String collectStr = getResources().getString(R.string.str_community_collect);
        final String uncollectStr = getResources().getString(R.string.str_community_uncollect);
        String reportStr = getResources().getString(R.string.str_community_report);
        String deleteStr = getResources().getString(R.string.str_community_delete);
        String cancelStr = getResources().getString(R.string.str_community_cancel);
        final boolean self = isSelf(uid);
        final String[] options;
        // Own posts: share, collect or uncollect, delete, cancel. Others' posts: share, collect or
        // uncollect, follow or unfollow, report, cancel. For own posts, index 3 is cancel, which
        // the case-3 guard ignores.
        if (self) {
            options = new String[]{shareStr, isCollected ? uncollectStr : collectStr, deleteStr, cancelStr};
        } else {
            options = new String[]{shareStr, isCollected ? uncollectStr : collectStr,
                    relation == 0 ? followStr : unfollowStr, reportStr, cancelStr};
        }
        BTDialog.showListDialog(mContext, R.string.str_operation, options, true, new BTDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                switch (which) {
                    case 0:
                        if (mOnCommunityShareListener != null) {
                            mOnCommunityShareListener.onShare(pid, cid);
                        }
                        break;
                    case 1:
                        // The label shown at index 1 (or 2) decides which request to send, so the
                        // choice matches what the user saw even if the state changed after the
                        // dialog opened.
                        if (options[1].equals(collectStr)) {
                            collect(cid, pid, trackInfo);
                        } else if (options[1].equals(uncollectStr)) {
                            uncollect(cid, pid, trackInfo);
                        }
                        break;
                    case 2:
                        if (self) {
                            delete(cid, pid);
                        } else if (options[2].equals(followStr)) {
                            follow(uid, pid, trackInfo);
                        } else if (options[2].equals(unfollowStr)) {
                            unfollow(uid, pid, trackInfo);
                        }
                        break;
                    case 3:
                        if (!self) {
                            report(pid, uid, trackInfo);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Logs with subItem "1", shows the wait dialog and sends the request. The row changes only
     * when mCollectListener gets a successful result.
     */
    protected void collect(long cid, long pid, String trackInfo) {
        logCommunityWithExtra("Collect", trackInfo,
                AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
        showWaitDlg();
        BTEngine.singleton().getCommunityMgr().requestPostCollect(cid, pid, true);
    }

    protected void uncollect(long cid, long pid, String trackInfo) {
        logCommunityWithExtra("Collect", trackInfo,
                AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
        showWaitDlg();
        BTEngine.singleton().getCommunityMgr().requestPostCollect(cid, pid, false);
    }

    /**
     * Asks for confirmation first; the wait dialog and delete request start only on the positive
     * button, and the list is updated in mPostDeleteListener.
     */
    protected void delete(final long cid, final long pid) {
        BTDialog.showCommonDialog(mContext, R.string.str_prompt, R.string.str_community_sure_to_delete_this_topic,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showWaitDlg();
                        BTEngine.singleton().getCommunityMgr().requestDeletePost(cid, pid);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * The complaint carries the post owner as uid and the current user as reporter, with source
     * 21; the pid parameter is not put into it.
     */
    protected void report(long pid, final long uid, final String trackInfo) {
        BTDialog.showCommonDialog(mContext, R.string.str_prompt, R.string.str_community_sure_to_report_this_topic,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        logCommunityWithExtra("Complain", trackInfo, null);
                        showWaitDlg();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(BTEngine.singleton().getUserMgr().getUID());
                        complain.setSource(21);
                        BTEngine.singleton().getCommunityMgr().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    protected boolean isSelf(long uid) {
        return uid == BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * Any failure, such as msg.obj not being a CommonRes, is swallowed and gives null, which
     * callers pass on to showError.
     */
    protected String getErrorInfo(Message msg) {
        try {
            if (msg != null) {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getErrorInfo();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rewrites positionInItems of every ad row to its current index in mItems, so later screen
     * checks use indexes that match the list after rows were removed.
     */
    private void updatePromPositions() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if (itemTemp == null) continue;
                if (itemTemp.itemType == TYPE_AD_ALPHA
                        || itemTemp.itemType == TYPE_AD_BETA
                        || itemTemp.itemType == TYPE_AD_GAMMA
                        || itemTemp.itemType == TYPE_AD_VIDEO) {
                    CommunityPromItem itemPost = (CommunityPromItem) itemTemp;
                    itemPost.positionInItems = i;
                }
            }
        }
    }

    /**
     * Clears lastInScreen for ads whose header-shifted index is outside the visible range. For
     * example, with 1 header and visible positions 3..8, an ad at index 10 (list position 11) is
     * reset, while one at index 4 (position 5) keeps its flag.
     */
    private void resetPromScreenState() {
        if (mListView == null || mItems == null) return;
        int firstPos = mListView.getFirstVisiblePosition();
        int lastPos = mListView.getLastVisiblePosition();
        int headCount = mListView.getHeaderViewsCount();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if (itemTemp == null) continue;
                if (itemTemp.itemType == TYPE_AD_ALPHA
                        || itemTemp.itemType == TYPE_AD_BETA
                        || itemTemp.itemType == TYPE_AD_GAMMA
                        || itemTemp.itemType == TYPE_AD_VIDEO) {
                    CommunityPromItem itemPost = (CommunityPromItem) itemTemp;
                    // out of screen
                    if (itemPost.positionInItems >= 0
                            && (itemPost.positionInItems + headCount < firstPos || itemPost.positionInItems + headCount > lastPos)) {
                        itemPost.lastInScreen = false;
                    }
                }
            }
        }
    }

    /**
     * Removes the deleted post and the divider that followed it. If only dividers remain, the list
     * is cleared, and the matching empty view is shown.
     */
    protected void updateAfterDelete(long pid) {
        // Checked before removal, so it records whether the post was in this list at all; ad
        // positions are recomputed only in that case.
        boolean exist = hasPostItem(pid);
        boolean needUpdate = false;
        if (mItems != null) {
            int deletePos = -1;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.pid == pid) {
                        mItems.remove(i);
                        needUpdate = true;
                        deletePos = i;
                        break;
                    }
                }
            }

            // remove the divider that now sits at the deleted position
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_DIV && deletePos == i) {
                    mItems.remove(i);
                    needUpdate = true;
                    break;
                }
            }
        }

        // A list of nothing but dividers (for example the leading divider after the last post
        // goes) counts as empty. An empty list also counts as only dividers.
        if (isOnlyDividers()) {
            if (mItems != null) {
                mItems.clear();
            }
        }

        if (mItems == null || mItems.isEmpty()) {
            if (isTrackContent()) {
                setCommunityEmptyVisible(true, false,
                        getResources().getString(R.string.str_community_track_no_comment));
                setEmptyVisible(false, false, null);
            } else if (isTrackLike()) {
                setCommunityEmptyVisible(true, false,
                        getResources().getString(R.string.str_community_track_no_like));
                setEmptyVisible(false, false, null);
            } else {
                setCommunityEmptyVisible(false, false, null);
                setEmptyVisible(true, false, null);
            }
        } else {
            setCommunityEmptyVisible(false, false, null);
            setEmptyVisible(false, false, null);
        }

        if (exist) {
            updatePromPositions();
        }
        if (needUpdate) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    private boolean isOnlyDividers() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if (itemTemp == null) continue;
                if (itemTemp.itemType != TYPE_DIV) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Changes the stored relation on every post row by this user, and tells every horizontal
     * recommend row to update that user's relation; the adapter is refreshed if anything was
     * touched.
     */
    protected void updatePostAfterFollow(long uid, int relation) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.uid == uid) {
                        if (itemPost.userItem != null) {
                            itemPost.userItem.relation = relation;
                            itemPost.isRefresh = false;
                        }
                        needUpdate = true;
                    }
                } else if (item.itemType == TYPE_RECOMM_USER_HORIZONTAL) {
                    CommunityRecUserItem recItem = (CommunityRecUserItem) item;
                    recItem.updateShip(uid, relation);
                    needUpdate = true;
                }
            }
        }
        if (needUpdate) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void updatePostAfterCollect(long pid, boolean isCollect) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.pid == pid) {
                        itemPost.isCollected = isCollect;
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the final liked state and clears the in-progress flag. The count changes only on
     * success: +1 for a like, -1 for an unlike. A failed like keeps the count and restores the
     * state that mPostLikeListener passes in.
     */
    protected void updatePostAfterLike(long pid, boolean isLike, boolean isSucc) {
        boolean needUpdate = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.pid == pid) {
                        itemPost.isLiked = isLike;
                        itemPost.zaning = false;
                        if (isSucc) {
                            if (isLike) {
                                itemPost.likeNum++;
                            } else {
                                itemPost.likeNum--;
                            }
                        }
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only on the follow tab: one second later the follow list is refreshed through
     * refreshFollowList, which is an empty hook in this class.
     */
    protected void refreshDelay() {
        if (mCid == 1L &&
                MyApplication.mHandler != null) {
            MyApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFollowList(true);
                }
            }, 1000);
        }
    }

    protected void refreshFollowList(boolean scheduleRefresh) {
    }

    private boolean isNotHomeCid() {
        return mCid != 1L;
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {

    }

    /**
     * Registers one listener per server path on the host activity. All listeners are created here
     * and stored in fields, so this must run before onDestroy can unregister them.
     */
    protected void onRegisterMessageReceiver(BaseActivity activity) {
        mPostLikeListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // pid and the requested like state come from the message bundle; a missing bundle
                // leaves pid 0, which matches no row.
                Bundle data = msg.getData();
                boolean isLike = false;
                long pid = 0;
                if (data != null) {
                    pid = data.getLong("community_post_id", 0);
                    isLike = data.getBoolean("community_post_like", false);
                }
                boolean isSucc = false;
                if (BaseActivity.isMessageOK(msg)) {
                    isSucc = true;
                } else {
                    // On failure the requested state is flipped back. For example, a failed like
                    // (true) becomes false, so the row returns to not liked with its count
                    // unchanged.
                    if (!isLike) {
                        isLike = true;
                    } else {
                        isLike = false;
                    }
                    // Error tips appear only for the visible, active tab; a network error code is
                    // shown by code, anything else by the server's error text.
                    if (mIsCurrentTab && !mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(mContext, msg.arg1);
                        } else {
                            CommonUI.showError(mContext, getErrorInfo(msg));
                        }
                    }
                }
                updatePostAfterLike(pid, isLike, isSucc);
            }
        };
        activity.registerMessageReceiver("/community/post/like", mPostLikeListener);

        mCollectListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden on success and on failure, because collect and
                // uncollect both opened it.
                hideWaitDlg();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        long pid = data.getLong("community_post_id", 0);
                        boolean collection = data.getBoolean("community_post_collect", false);
                        updatePostAfterCollect(pid, collection);
                        // This tip checks only mPause, not mIsCurrentTab, unlike most other
                        // listeners here.
                        if (!mPause) {
                            if (collection) {
                                CommonUI.showTipInfo(mContext, R.string.str_community_collect_success);
                            } else {
                                CommonUI.showTipInfo(mContext, R.string.str_community_uncollect_success);
                            }
                        }
                    }
                } else {
                    if (!mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(mContext, msg.arg1);
                        } else {
                            CommonUI.showError(mContext, getErrorInfo(msg));
                        }
                    }
                }
            }
        };
        activity.registerMessageReceiver("/community/post/collect", mCollectListener);

        mUserFollowListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDlg();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    // The result is applied only when the request asked for a refresh. Without
                    // need_refresh the success does nothing beyond hiding the dialog.
                    boolean ref = data.getBoolean("need_refresh", false);
                    if (ref) {
                        UserRelationRes res = (UserRelationRes) msg.obj;
                        int relation = 0;
                        // A missing relation counts as 0. Relations 1 and 2 give the
                        // follow-success tip, and any other value gives the unfollow-success tip.
                        if (res != null && res.getRelation() != null) {
                            relation = res.getRelation();
                        }
                        long uid = data.getLong("uid", 0);
                        updatePostAfterFollow(uid, relation);
                        // The cached MItemData for this feed is updated as well, so later loads
                        // from that cache reflect the new relation.
                        BTEngine.singleton().getCommunityMgr().updateMItemDataAfterFollow(mCid, uid);
                        if (mIsCurrentTab && !mPause) {
                            if (relation == 1 ||
                                    relation == 2) {
                                CommonUI.showTipInfo(mContext, R.string.str_community_follow_success);
                            } else {
                                CommonUI.showTipInfo(mContext, R.string.str_community_unfollow_success);
                            }
                        }
                        // Subclasses that show recommendations reload recommended users (only on
                        // the follow tab) instead of scheduling the delayed follow-list refresh.
                        if (showRecommed()) {
                            if (mCid == 1L) {
                                BTEngine.singleton().getCommunityMgr().requestRecommUsers(0, false);
                            }
                        } else {
                            refreshDelay();
                        }
                    }
                } else {
                    if (mIsCurrentTab && !mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(mContext, msg.arg1);
                        } else {
                            CommonUI.showError(mContext, getErrorInfo(msg));
                        }
                    }
                }
            }
        };
        activity.registerMessageReceiver("/community/user/follow", mUserFollowListener);

        mPostComplianListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDlg();
                if (BaseActivity.isMessageOK(msg)) {
                    if (mIsCurrentTab && !mPause) {
                        CommonUI.showTipInfo(mContext, R.string.str_community_report_success);
                    }
                } else {
                    if (mIsCurrentTab && !mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(mContext, msg.arg1);
                        } else {
                            CommonUI.showError(mContext, getErrorInfo(msg));
                        }
                    }
                }
            }
        };
        activity.registerMessageReceiver("/audit/complain/add", mPostComplianListener);

        mPostDeleteListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDlg();
                Bundle data = msg.getData();
                long cid = 0;
                long pid = 0;
                if (data != null) {
                    cid = data.getLong("community_cid", 0);
                    pid = data.getLong("community_post_id", 0);
                }
                // On the follow tab with recommendations enabled, this reloads recommended users
                // and returns before checking the result, so no tip is shown and updateAfterDelete
                // is not called.
                if (mCid == 1L && showRecommed()) {
                    BTEngine.singleton().getCommunityMgr().requestRecommUsers(0, false);
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    if (mIsCurrentTab && !mPause) {
                        CommonUI.showTipInfo(mContext, R.string.str_community_delete_success);
                    }
                    updateAfterDelete(pid);
                } else {
                    if (mIsCurrentTab && !mPause) {
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(mContext, msg.arg1);
                        } else {
                            CommonUI.showError(mContext, getErrorInfo(msg));
                        }
                    }
                }
            }
        };
        activity.registerMessageReceiver("/community/post/delete", mPostDeleteListener);

        mCommentAddListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A new comment only raises commentNum; replyNum is left alone.
                long pid = msg.getData().getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateCommentNum(pid, 0, true);
                }
            }
        };
        activity.registerMessageReceiver("/community/comment/add", mCommentAddListener);

        mCommentDeleteListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                // The number of replies under the deleted comment is passed along so that
                // updateCommentNum can subtract it from the post's reply total.
                int replyNum = msg.getData().getInt("reply_num", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateCommentNum(pid, replyNum, false);
                }
            }
        };
        activity.registerMessageReceiver("/community/comment/delete", mCommentDeleteListener);

        mReplyAddListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateReplyNum(pid, true);
                }
            }
        };
        activity.registerMessageReceiver("/community/reply/add", mReplyAddListener);

        mReplyDeleteListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long pid = msg.getData().getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateReplyNum(pid, false);
                }
            }
        };
        activity.registerMessageReceiver("/community/reply/delete", mReplyDeleteListener);
    }

    /**
     * Returns the current user's follow count, or 0 when the user or the count is missing.
     */
    private int getFollowNum() {
        User own = BTEngine.singleton().getCommunityMgr().getOwnUser();
        int n = 0;
        if (own != null && own.getFollowNum() != null) {
            n = own.getFollowNum();
        }
        return n;
    }

    /**
     * Changes every post row with this pid. A delete clamps both counts at 0. For example,
     * commentNum 3 and replyNum 5, after deleting a comment with 2 replies, become 2 and 3. The
     * adapter is notified even when nothing matched.
     */
    protected void updateCommentNum(long pid, int replyNum, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.pid == pid) {
                        if (add) {
                            itemPost.commentNum++;
                        } else {
                            itemPost.commentNum--;
                            if (itemPost.commentNum < 0) {
                                itemPost.commentNum = 0;
                            }
                            itemPost.replyNum -= replyNum;
                            if (itemPost.replyNum < 0) {
                                itemPost.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds or removes one reply on matching post rows, never going below 0.
     */
    protected void updateReplyNum(long pid, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.pid == pid) {
                        if (add) {
                            itemPost.replyNum++;
                        } else {
                            itemPost.replyNum--;
                            if (itemPost.replyNum < 0) {
                                itemPost.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts only post, video-banner and article-banner rows, through isPostItem.
     */
    private boolean hasPostItem(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (isPostItem(item)) {
                    CommunityPostItem itemPost = (CommunityPostItem) item;
                    if (itemPost.pid == pid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always shows the clickable empty view without reason text; the reason argument is ignored.
     */
    @Override
    public void setEmptyVisible(boolean show, boolean canReload, String reason) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), show, canReload, null, null);
    }

    /**
     * An image target for a user row. A placeholder, an error and a null bitmap all end in
     * loadResult, which shows the default avatar drawable, so thumbIv must be set before any load
     * starts.
     */
    public static class UserHolder implements ITarget<Bitmap> {
        public ImageView thumbIv;
        public MonitorTextView nameTv;
        public TextView fansTv;
        public TextView followTv;
        public TextView followedTv;

        @Override
        public void loadPlaceholder(Drawable placeHolder, int from) {
            loadResult(null, from);
        }

        @Override
        public void loadError(Drawable errorDrawable, int from) {
            loadResult(null, from);
        }

        @Override
        public void loadResult(Bitmap result, int from) {
            if (result == null) {
                thumbIv.setImageResource(R.drawable.ic_relative_default_f);
            } else {
                thumbIv.setImageBitmap(result);
            }
        }
    }

    @Override
    public void onCommunityItemClick(int idx, int type) {
    }

    @Override
    public void onFollowRecommUser(long uid, String trackInfo) {

    }

    @Override
    public void onFollowAllRecommUser() {
        // Only logs here; any follow-all behaviour is left to subclasses.
        logCommunityWithExtra("Click_All", null, null);
    }

    /**
     * A single-image click opens the gallery at index 0; thumbnail clicks pass their own index.
     */
    @Override
    public void onSingleClick(int type, long pid) {
        toPhotoGallery(0, pid, type);
    }

    @Override
    public void onThumbClick(int type, long pid, int index) {
        toPhotoGallery(index, pid, type);
    }

    @Override
    public void onAvatarClick(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(mActivity, uid);
        mActivity.startActivity(intent);
    }

    @Override
    public void onRecommAvatarClick(long uid, String trackInfo) {
    }

    @Override
    public void onShareTagClick(String tagUrl) {
        if (mOnQbb6UrlListener != null) {
            mOnQbb6UrlListener.onQbb6Click(tagUrl);
        }
    }

    /**
     * Only plain TYPE_POST rows match, because both the row's type and the requested type must be
     * TYPE_POST. Banner rows never reach the gallery here. The click is monitored before choosing
     * between video and images.
     */
    protected void toPhotoGallery(int position, long postId, int type) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) continue;
            if (item.itemType == type && type == TYPE_POST) {
                CommunityPostItem itemPost = (CommunityPostItem) item;
                if (postId == itemPost.pid) {
                    AdMonitor.addMonitorLog(mActivity, itemPost.adTrackApiList, 2);
                    // For a video post, the first video file is played through the listener. If
                    // there is none, the method returns without playing, after the click has
                    // already been monitored.
                    if (itemPost.isVideo) {
                        logCommunityWithExtra("Click_Video", itemPost.logTrackInfo, null);
                        Flurry.logEventCommunityVideoPlay();
                        FileItem videoItem = CommunityUtils.getVideoFileItem(itemPost.fileItemList);
                        if (videoItem == null) {
                            return;
                        }
                        if (mOnPlayVideoListener != null) {
                            mOnPlayVideoListener.onPlayVideo(videoItem.local, videoItem.fileData);
                        }
                    } else {
                        logCommunityWithExtra("View_Image", itemPost.logTrackInfo, null);
                        // Parallel lists derived from the same file list are passed to the
                        // large-image viewer, so index i in each list describes the same image.
                        ArrayList<String> files = CommunityUtils.getFiles(itemPost.fileItemList);
                        ArrayList<String> gsonList = CommunityUtils.getGsonList(itemPost.fileItemList);
                        ArrayList<String> radio = CommunityUtils.getRadioFiles(itemPost.fileItemList);
                        ArrayList<Integer> widths = CommunityUtils.getWidths(itemPost.fileItemList);
                        ArrayList<Integer> heights = CommunityUtils.getHeights(itemPost.fileItemList);
                        ArrayList<Integer> fitTypes = CommunityUtils.getFitType(itemPost.fileItemList);
                        toPhotoGallery(files, position, gsonList, radio, widths, heights, fitTypes);
                    }
                    break;
                }
            }

        }
    }

    protected void toPhotoGallery(ArrayList<String> files, int position, ArrayList<String> gsonList,
                                  ArrayList<String> radio, ArrayList<Integer> widths, ArrayList<Integer> heights, ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(mActivity, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, position, gsonList, radio, widths, heights, fitTypes);
        mActivity.startActivity(intent);
    }

    protected void toPostDetail(long pid) {
        Intent intent = new Intent(mActivity, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        mActivity.startActivity(intent);
    }

    protected void toOwn(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(mActivity, uid);
        mActivity.startActivity(intent);
    }

    /**
     * When scrolling stops, ads that left the screen are reset and visibility is reported again,
     * except right after moveToTop. The flag is cleared here in both cases.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                resetPromScreenState();
                if(!mMovedToTop){
                    updateVisibleState();
                }
                mMovedToTop = false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base class handles its own scroll logic first; logging then runs on every scroll
        // callback.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem,
                visibleItemCount);
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getCommunityCachePath();
    }

    public String getPageName() {
        // For example, mCid 2 gives "Community_2"; it names the page in every community and ad
        // log.
        return "Community_" + mCid;
    }

    public long getCid() {
        return mCid;
    }

    /**
     * Drops the event when this view is not the current tab, so hidden tabs never log.
     */
    private void logCommunityWithExtra(String action, String trackInfo, HashMap<String, String> extra) {
        if(!mIsCurrentTab){
            return;
        }
        AliAnalytics.logCommunityV3(getPageName(), action, trackInfo, extra);
    }

    protected void addLog(AdBanner ad, String eventType) {
        if(!mIsCurrentTab){
            return;
        }
        if (ad == null) return;
        // A null banner logs nothing; otherwise the banner's track info goes through addAdLog.
        addAdLog(eventType, ad.getLogTrackInfo());
    }

    protected void addAdLog(String eventType, String trackInfo) {
        if(!mIsCurrentTab){
            return;
        }
        AliAnalytics.logAdV3(getPageName(), eventType, trackInfo);
    }

    /**
     * In full mode (mNeedLogVisible), every visible row is logged once. After that, the change in
     * first position and top offset tells the scroll direction, and only the row that just entered
     * is logged: the top row when scrolling down, the bottom row when scrolling up.
     */
    private void logVisibleItems(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount) {
        if (mIsCurrentTab && canLog()) {
            if (mNeedLogVisible) {
                // Returns before clearing mNeedLogVisible, so a callback with no visible items
                // does not use up the full log.
                if (visibleItemCount <= 0) return;
                mNeedLogVisible = false;
                int headCount = getHeadViewCount();
                for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                    int realIndex = i;
                    // Header positions log the banner through the hook; the others are shifted to
                    // mItems indexes. For example, headCount 1 and positions 0..4 give a banner
                    // log plus rows 0..3.
                    if (realIndex < headCount) {
                        addViewBannerLog();
                    } else {
                        realIndex -= headCount;
                        logItemAt(realIndex);
                    }
                }
            } else {
                View v = view.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                // In the same first row, a larger top offset means content moved down. For
                // example, top -40 becoming -10 means scrolling toward the start. A smaller first
                // position also means scrolling toward the start.
                if (firstVisibleItem == mLastFirstPos) {
                    if (top > mLastTopOffset) {
                        mScrollingDown = true;
                    } else if (top < mLastTopOffset) {
                        mScrollingDown = false;
                    }
                } else if (firstVisibleItem < mLastFirstPos) {
                    mScrollingDown = true;
                } else {
                    mScrollingDown = false;
                }

                int headCount = getHeadViewCount();
                if (mScrollingDown) {
                    // The top row is logged only when the first position changed, so small scrolls
                    // within one row do not log it again.
                    if (firstVisibleItem != mLastFirstPos) {
                        if (firstVisibleItem < headCount) {
                            addViewBannerLog();
                            startRunning();
                        } else {
                            logItemAt(firstVisibleItem - headCount);
                        }
                    }
                } else {
                    // Once the first header and one more row are gone (for example headCount 1 and
                    // first position 2), the banner is paused.
                    if (firstVisibleItem != mLastFirstPos &&
                            firstVisibleItem >= headCount + 1) {
                        stopRunning();
                    }
                    if (firstVisibleItem + visibleItemCount == mLastEndPos) {
                        //no need to do anything
                    } else {
                        // The last visible row is logged when the end position changed. For
                        // example, first 5, count 4, headCount 1 logs mItems index 7.
                        logItemAt(firstVisibleItem + visibleItemCount - headCount - 1);
                    }
                }
                mLastTopOffset = top;
            }

            // Saved after both modes, so the next callback compares against this one.
            mLastFirstPos = firstVisibleItem;
            mLastEndPos = firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * The transparent spacer header from the constructor is always counted by the list, so it is
     * subtracted when other headers exist. For example, 2 headers give 1, while 1 header stays 1.
     */
    private int getHeadViewCount() {
        int headCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headCount = mListView.getHeaderViewsCount();
            if (headCount > 1) {
                //strip off top space bar
                headCount -= 1;
            }
        }
        return headCount;
    }

    protected void addViewBannerLog() {

    }

    /**
     * Indexes outside mItems, which come from footers or offsets, are ignored. Ads and posts log a
     * view plus an ad-monitor call with code 1 (click paths use 2). Recommend and tag rows log one
     * view per user or tag.
     */
    private void logItemAt(int realIndex) {
        if (mItems == null || realIndex < 0 || realIndex >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(realIndex);
        if (item == null) {
            return;
        }

        if (item.itemType == TYPE_AD_ALPHA
                || item.itemType == TYPE_AD_BETA
                || item.itemType == TYPE_AD_GAMMA
                || item.itemType == TYPE_AD_VIDEO) {
            CommunityPromItem promItem = (CommunityPromItem) item;
            addAdLog("View", promItem.logTrackInfo);
            AdMonitor.addMonitorLog(mActivity, promItem.adTrackApiList, 1);
            return;
        } else if (isPostItem(item)) {
            CommunityPostItem itemPost = (CommunityPostItem) item;
            HashMap<String, String> stateMap = buildStateMap(itemPost.isHighlight);
            logCommunityWithExtra("View", itemPost.logTrackInfo, stateMap);
            AdMonitor.addMonitorLog(mActivity, itemPost.adTrackApiList, 1);
            return;
        } else if (item.itemType == TYPE_RECOMM_USER_HORIZONTAL) {
            CommunityRecUserItem itemPost = (CommunityRecUserItem) item;
            if (itemPost.userItemList != null) {
                for (CommunityUserItem userItem : itemPost.userItemList) {
                    if (userItem == null) continue;
                    logCommunityWithExtra("View", userItem.logTrackInfo, null);
                }
            }
        } else if (item.itemType == TYPE_POST_TAGS) {
            CommunityPostTagsItem itemPost = (CommunityPostTagsItem) item;
            if (itemPost != null && itemPost.mTagItems != null && !itemPost.mTagItems.isEmpty()) {
                for (int i = 0; i < itemPost.mTagItems.size(); i++) {
                    PostTagFeedItem pi = itemPost.mTagItems.get(i);
                    if (pi != null) {
                        logCommunityWithExtra("View", pi.getLogTrackInfo(), null);
                    }
                }
            }
        }
    }

    /**
     * Gives a "State" entry of "1" for highlighted posts and "0" otherwise.
     */
    private HashMap<String, String> buildStateMap(boolean isHighlight) {
        HashMap<String, String> map = new HashMap<>();
        map.put("State", isHighlight ? "1" : "0");
        return map;
    }

    /**
     * Removes the header count from the raw position before reading the adapter. Post rows open
     * the detail page, ad rows open their URL, video ads play through the listener, and
     * recommended user rows open the user page.
     */
    protected void onListItemClick(int position) {
        if (mAdapter == null || mListView == null) {
            return;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int p = position - headerCount;
        if (p >= 0 && p < mAdapter.getCount()) {
            BaseItem item = (BaseItem) mAdapter.getItem(p);
            if (isPostItem(item)) {
                CommunityPostItem itemPost = (CommunityPostItem) item;
                HashMap<String, String> stateMap = buildStateMap(itemPost.isHighlight);
                logCommunityWithExtra("Click", itemPost.logTrackInfo, stateMap);
                AdMonitor.addMonitorLog(mActivity, itemPost.adTrackApiList, 2);
                toPostDetail(itemPost.pid);
                return;
            } else if (item != null && (item.itemType == TYPE_AD_ALPHA
                    || item.itemType == TYPE_AD_BETA
                    || item.itemType == TYPE_AD_GAMMA)) {
                CommunityPromItem promItem = (CommunityPromItem) item;
                addAdLog("Click", promItem.logTrackInfo);
                AdMonitor.addMonitorLog(mActivity, promItem.adTrackApiList, 2);
                if (mOnQbb6UrlListener != null) {
                    mOnQbb6UrlListener.onQbb6Click(promItem.url);
                }
                return;
            } else if (item != null && item.itemType == TYPE_AD_VIDEO) {
                if (item instanceof CommunityPromItem) {
                    CommunityPromItem promItem = (CommunityPromItem) item;
                    addAdLog("Click_Video", promItem.logTrackInfo);
                    AdMonitor.addMonitorLog(mActivity, promItem.adTrackApiList, 2);
                    if (mOnPlayVideoListener != null) {
                        mOnPlayVideoListener.onAdVideoClick(promItem.videoItem);
                    }
                }
                return;
            } else if (item != null && item.itemType == TYPE_RECOMM_USER_ITEM) {
                if (item instanceof CommunityUserItem) {
                    CommunityUserItem userItem = (CommunityUserItem) item;
                    onAvatarClick(userItem.uid);
                }
                return;
            }
        }
    }

    @Override
    public void onComment(long pid, boolean isQuickComment, String trackInfo) {
        // Quick comment opens the new-topic screen in comment mode, or, if the user has no name
        // yet, the fix-name dialog. Otherwise the detail page is opened in comment mode.
        if (isQuickComment) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(mActivity, 1, pid);
            } else {
                Intent intent = new Intent(mActivity, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                mActivity.startActivity(intent);
            }
        } else {
            logCommunityWithExtra("Click", trackInfo, null);
            Intent intent = new Intent(mActivity, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onContentClick(long pid, String trackInfo) {
        logCommunityWithExtra("Click", trackInfo, null);
        toPostDetail(pid);
    }

    @Override
    public void onMoreClick(long cid, long pid) {
        // The "more" button opens sharing directly through findPostItem, not the action dialog in
        // showOperDlg.
        shareItem(pid, findPostItem(pid));
    }

    @Override
    public void onAllTopicClick(long pid, String trackInfo) {
        logCommunityWithExtra("Click", trackInfo, null);
        toPostDetail(pid);
    }

    @Override
    public void onPostTagClick(String url, long tagId, String trackInfo) {
        // Without a URL, the tag's host page is opened by tag id; with a URL, navigation goes to
        // the URL listener.
        if(TextUtils.isEmpty(url)){
            Intent intent = PostTagHostActivity.buildIntent(mActivity, tagId, trackInfo);
            mActivity.startActivity(intent);
        }else{
            if(mOnQbb6UrlListener != null){
                mOnQbb6UrlListener.onQbb6Click(url);
            }
        }
    }

    @Override
    public void onItemVideoClick(FileItem fileItem, String trackInfo) {
        if (fileItem != null && mOnPlayVideoListener != null) {
            // Files with fileData play as post videos; others go to the ad-video path. The click
            // is logged only when a listener exists.
            if (fileItem.fileData != null) {
                mOnPlayVideoListener.onPlayVideo(fileItem.local, fileItem.fileData);
            } else {
                mOnPlayVideoListener.onAdVideoClick(fileItem);
            }
            logCommunityWithExtra("Click_Video", trackInfo, null);
        }
    }

    @Override
    public void onItemArticleClick(String url, String trackInfo) {
        if (!TextUtils.isEmpty(url)) {
            if (mOnQbb6UrlListener != null) {
                mOnQbb6UrlListener.onQbb6Click(url);
                logCommunityWithExtra("Click", trackInfo, null);
            }
        }
    }

    /**
     * Scans post-like rows and stops at the one whose pid matches; shareItem ignores a null
     * result.
     */
    private CommunityPostItem findPostItem(long pid) {
        CommunityPostItem item = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem itemTemp = mItems.get(i);
                if (isPostItem(itemTemp)) {
                    item = (CommunityPostItem) itemTemp;
                    if (item.pid == pid) {
                        break;
                    }
                }
            }
        }
        return item;
    }

    @Override
    public void onFollow(long uid, long pid, String trackInfo) {
        follow(uid, pid, trackInfo);
    }

    /**
     * Logs with subItem "1" and sends the follow request with the post id. The rows are updated by
     * mUserFollowListener when the result arrives.
     */
    protected void follow(long uid, long pid, String trackInfo) {
        logCommunityWithExtra("Follow", trackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
        showWaitDlg();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(pid, uid, true);
    }

    protected void unfollow(long uid, long pid, String trackInfo) {
        logCommunityWithExtra("Follow", trackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
        showWaitDlg();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(pid, uid, false);
    }

    /**
     * Post rows, video-banner rows and article-banner rows all hold CommunityPostItem, so every
     * cast after this check relies on it.
     */
    private boolean isPostItem(BaseItem item) {
        if (item == null) return false;
        return (item.itemType == TYPE_POST
                || item.itemType == TYPE_BANNER_ARTICLE
                || item.itemType == TYPE_BANNER_VIDEO);
    }

    protected boolean refreshable() {
        return true;
    }

    public void addRecommUserLog(boolean close) {
        AliAnalytics.logCommunityV3(getPageName(),
                close ? "Close_Community_Recommend_User" : "Community_Recommend_User_Enter", null, null);
    }


    /**
     * Gathers the uids of selected users in every three-user recommend row, in row order and slot
     * order (1, 2, 3). Each selected user is also logged as a batch follow while it is collected.
     */
    public ArrayList<Long> getSelectedUsers() {
        ArrayList<Long> list = new ArrayList<>();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != TYPE_RECOMM_THREE_USER) continue;
                CommunityPageRecommThreeItem recommItem = (CommunityPageRecommThreeItem) item;
                if (recommItem.userItem1 != null && recommItem.userItem1.isSelected) {
                    list.add(recommItem.userItem1.uid);
                    logBatchFollow(recommItem.userItem1.logTrackInfo);
                }
                if (recommItem.userItem2 != null && recommItem.userItem2.isSelected) {
                    list.add(recommItem.userItem2.uid);
                    logBatchFollow(recommItem.userItem2.logTrackInfo);
                }
                if (recommItem.userItem3 != null && recommItem.userItem3.isSelected) {
                    list.add(recommItem.userItem3.uid);
                    logBatchFollow(recommItem.userItem3.logTrackInfo);
                }
            }
        }
        return list;

    }
}
