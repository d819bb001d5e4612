/*
 * Shows the detail page for one community post tag: a header built from the tag, its attachment
 * rows, and a feed of posts, ads, fresh-post blocks, recommended users and tag lists, all
 * flattened into one BaseItem list that PostTagDetailAdapter renders. onCreate first fills that
 * list from the cached result in CommunityPostTagDetailDao, or from a header-only placeholder, and
 * then asks the community manager for fresh detail. Replies come back through message receivers
 * matched by request id. They either rebuild the whole list in updatePostTagDetail or extend it in
 * appendTagPostList as the user scrolls to the end. The cursor fields mStartId, mStartIndex and
 * mListId from each reply are sent with the next page request, while like, follow, comment and
 * reply results patch matching post items in place.
 */
package com.dw.btime.community.posttag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.dto.ad.AdFlow;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.FreshPosts;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.btime.dto.community.PostTagDetailRes;
import com.bravero.webser.community.api.PostTagFeedItemList;
import com.dw.btime.dto.community.RecommendUsers;
import com.bravero.webser.community.api.UserRelationRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.AdMonitor;
import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityFreshPostListActivity;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.CommunityOwnTopicActivity;
import com.dw.btime.community.CommunityTopicDetailActivity;
import com.dw.btime.community.CommunityUtils;
import com.dw.btime.community.posttag.adapter.PostTagDetailAdapter;
import com.dw.btime.community.posttag.adapter.PostTagDetailHeadViewHolder;
import com.dw.btime.community.view.CommunityFreshPostItem;
import com.dw.btime.community.view.CommunityFreshPostView;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostTagAttachItem;
import com.dw.btime.community.view.CommunityPostTagHeadItem;
import com.dw.btime.community.view.CommunityPromItem;
import com.dw.btime.community.view.CommunityRecUserItem;
import com.dw.btime.community.view.CommunityRecommendHorizontalView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.engine.dao.CommunityPostTagDetailDao;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTVideoUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity also serves as the listener for post item, fresh post and recommended-avatar
 * callbacks, so rows built by the adapter call straight back into the handlers below.
 */
public class PostTagDetailActivity extends BTUrlBaseActivity implements CommunityFreshPostView.OnFreshPostClickListener, CommunityPostItemView.OnOperListener, CommunityRecommendHorizontalView.OnRecommAvatarClickListener{
    private RecyclerListView mListView;
    private PostTagDetailAdapter mAdapter;
    private View mJoinView;
    private int mScreenWidth;
    private ImageView mTopLollipop;

    private View mRefreshView;
    /**
     * Holds the id of the pending detail request, or 0 when none is pending. The detail receiver
     * handles only a reply whose id matches, and onDoRefresh starts a new request only while this
     * is 0, so at most one detail request is in flight.
     */
    private int mDetailRequestId = 0;
    /**
     * Holds the id of the pending next-page request, or 0 when none is pending. The load-more
     * callback checks it so that scrolling cannot queue a second page request before the first
     * reply arrives.
     */
    private int mListRequestId = 0;
    /**
     * Paging cursor taken from the last reply. -1000 is stored when the reply carries no start id,
     * and -1000 together with mStartIndex == 0 means no further page is offered.
     */
    private long mStartId;
    /**
     * List id taken from the last reply, or 0 when the reply has none. It is passed back unchanged
     * with the next page request.
     */
    private long mListId;
    /**
     * Start index taken from the last reply, or 0 when absent. It is checked together with
     * mStartId to decide whether a full page may have a successor.
     */
    private int mStartIndex;
    /**
     * Starts from the "tid" extra (0 when missing) and is replaced by the tag id from a detail
     * reply when that reply carries one. The join-click log arguments read the current value.
     */
    private long mTagId = 0;
    /**
     * Starts from the "md5" extra and is used as the tag title: it is shown in the title bar,
     * hashed for the cache lookup, and replaced by the title from a detail reply.
     */
    private String mTagTitle = null;
    /**
     * Holds 20dp converted to pixels in onCreate. It is copied onto each post item that
     * updatePostTagDetail builds or reuses.
     */
    private int mSingleLineHeight = 0;
    /**
     * True between onPause and onResume. The follow and like receivers still update the items
     * while it is set, but they skip their tip and error toasts.
     */
    private boolean mPause;
    /**
     * Created on the first startRefreshRotate call and reused after that, so repeated refreshes
     * restart the same animation object.
     */
    private RotateAnimation mRefreshAnim;
    private QbbShareBar mShareBar;
    /**
     * The post chosen through the more-click callback. shareToSns reads it when the user picks a
     * target, and does nothing while it is null.
     */
    private CommunityPostItem mShareItem;

    /**
     * Fades the title bar in as the list scrolls. The bar is transparent at the top and opaque
     * once the first row has moved up by one screen width or has left the screen.
     */
    private OnScrolledListener mScrolledListener = new OnScrolledListener() {
        @Override
        public void onScrolled(int position, int dy, int offset) {
            if (position == 0) {
                // Here offset is negative while the first row is scrolled up, so its negation is
                // the scroll distance. With mScreenWidth 1080 and offset -540, alpha = (int)(255 *
                // 540/1080) = 127.
                int scrollY = -offset;
                if (scrollY > mScreenWidth) {
                    updateTitleBarAlpha(255);
                } else {
                    int alpha = (int) (255 * (scrollY / (1.0f * mScreenWidth)));
                    updateTitleBarAlpha(alpha);
                }
            } else {
                // When any row other than the first is at the top, the header has left the screen,
                // so the bar is forced fully opaque.
                updateTitleBarAlpha(255);
            }
        }

        @Override
        public void onIdea() {

        }
    };

    /**
     * Reads the tag extras, sets up the title bar, the join button, the list and its listeners,
     * and registers the ad-close receiver. It then shows cached detail, or a header-only
     * placeholder, and always starts a network detail request with the refresh spinner running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_tag_detail);
        mTagId = getIntent().getLongExtra("tid", 0);
        mTagTitle = getIntent().getStringExtra("md5");
        // Converted once here so that each post item gets the same pixel height without repeating
        // the conversion per row.
        mSingleLineHeight = ScreenUtils.dp2px(this, 20);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        // Tool type 1 gives the left view that is reused as the title bar's left text view. Back
        // presses close this page.
        View v = mTitleBar.setLeftTool(1, false, false);
        mTitleBar.setLeftTv((TextView) v);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                PostTagDetailActivity.this.finish();
            }
        });
        if (!TextUtils.isEmpty(mTagTitle)) {
            // The title text is only set when a title came in the intent. Otherwise it stays blank
            // until a detail reply supplies the tag title.
            mTitleBar.setTitleNoEmoji(getString(R.string.str_post_tag_detail_sign_des_format, mTagTitle));
        }
        // Tool type 27 gives the view that is rotated as the refresh spinner. It stays hidden
        // until a pull or a request shows it.
        mRefreshView = mTitleBar.setRightTool(27);
        BTViewUtils.setViewGone(mRefreshView);
        mTopLollipop = (ImageView) findViewById(R.id.top_lollipop);
        BTStatusBarUtil.layoutLollipopImg(mTopLollipop);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        // The bar starts fully transparent over the header cover. The scroll listener raises its
        // alpha from here.
        updateTitleBarAlpha(0);
        mJoinView = findViewById(R.id.layout_topic_tag_detail_join);
        // Opens the new-topic screen with "to_own_after_add_post" set to false, and with the
        // formatted tag text prefilled when a title is known. It then logs Click_Join with the
        // current tag id as an argument.
        mJoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostTagDetailActivity.this, CommunityNewTopicActivity.class);
                intent.putExtra("to_own_after_add_post", false);
                if (!TextUtils.isEmpty(mTagTitle)) {
                    intent.putExtra("community_post_topic_tag", getString(R.string.str_post_tag_detail_sign_des_format, mTagTitle));
                }
                PostTagDetailActivity.this.startActivity(intent);
                PostTagDetailActivity.this.logCommunityEvent("Click_Join", null, PostTagDetailActivity.this.getTagLogArgs());
            }
        });
        mListView = (RecyclerListView) findViewById(R.id.list_view);
        mUpdateBar = (RefreshableView) findViewById(R.id.refresh_view);
        // Must run after mUpdateBar is found, because setupHead configures the refreshable view's
        // cover, size and pull listener.
        setupHead();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLayoutManager);
        mListView.setScrolledListener(mScrolledListener);
        mListView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // A new page is requested only when no page request is pending and mState is 0.
                // setState(3, ...) runs first, so a second scroll event fails the mState check
                // even before the request id is stored.
                if (mListRequestId == 0 && mState == 0) {
                    PostTagDetailActivity.this.setState(3, false, false, true);
                    mListRequestId = BTEngine.singleton().getCommunityMgr().requestTagPostList(mTagId, mStartId, mStartIndex, mListId);
                }
            }

            @Override
            public void onUpMore() {

            }
        });
        // Dispatches row clicks by item type. Each branch casts the row to the item class that
        // updatePostTagDetail and appendTagPostList create for that type, so the type-to-class
        // pairing there must stay in step with this switch.
        mListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (mAdapter == null) {
                    return;
                }
                // Guards against positions outside the adapter's range, such as a click arriving
                // while the list is being swapped.
                if (position >= 0 && position < mAdapter.getItemCount()) {
                    BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
                    if (baseItem == null) {
                        return;
                    }
                    // For post rows, the code logs the click, reports the post's ad tracking list
                    // to AdMonitor with code 2, and then opens the post detail screen.
                    if (baseItem.itemType == 6) {
                        CommunityPostItem item = (CommunityPostItem)baseItem;
                        logCommunityEvent("Click", item.logTrackInfo, null);
                        AdMonitor.addMonitorLog(PostTagDetailActivity.this, item.adTrackApiList, 2);
                        toPostDetail(item.pid);
                    }else if(baseItem.itemType == 9
                            || baseItem.itemType == 10
                            || baseItem.itemType == 11){
                        // Ad rows of types 9 to 11 are opened by URL through onQbb6Click. Type 12
                        // instead plays the ad's video item, and logs Click_Video rather than
                        // Click.
                        CommunityPromItem item = (CommunityPromItem)baseItem;
                        logAdEvent("Click", item.logTrackInfo, null);
                        AdMonitor.addMonitorLog(PostTagDetailActivity.this, item.adTrackApiList, 2);
                        onQbb6Click(item.url);
                    }else if(baseItem.itemType == 12){
                        CommunityPromItem item = (CommunityPromItem)baseItem;
                        logAdEvent("Click_Video", item.logTrackInfo,null);
                        AdMonitor.addMonitorLog(PostTagDetailActivity.this,item.adTrackApiList,2);
                        playAdVideo(item.videoItem);
                    } else if(baseItem.itemType == 3 || baseItem.itemType == 4){
                        // Attachment rows of type 3 or 4 open their URL and then log the click
                        // with the attachment's track info.
                        CommunityPostTagAttachItem attachItem = (CommunityPostTagAttachItem)baseItem;
                        onQbb6Click(attachItem.url);
                        logCommunityEvent("Click", attachItem.logTrackInfo, null);
                    }
                }

            }
        });

        // Listens for the local "ad_tag_detail_closed" broadcast so a closed ad can be removed
        // from the list. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_tag_detail_closed");
        BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(mAdCloseReceiver, filter);
        // The cache key is the MD5 of the tag title. When the title is empty, or hashing throws,
        // encipherText stays null and the DAO is queried with only the tag id and a null key.
        String encipherText = null;
        if (!TextUtils.isEmpty(mTagTitle)) {
            try {
                encipherText = new MD5Digest().md5crypt(mTagTitle);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        PostTagDetailRes res = CommunityPostTagDetailDao.Instance().queryPostTagDetail(mTagId, encipherText);
        // A cache hit is shown at once, so the page is not blank while the network request runs.
        // The network reply rebuilds the list through the same updatePostTagDetail path.
        if (res != null) {
            setState(0, false, false, true);
            updatePostTagDetail(res);
        } else {
            // On a cache miss, the list holds only a title-only header item, so the cover and
            // title can still show before data arrives.
            setState(1, false, true, true);
            List<BaseItem> items = new ArrayList<>();
            CommunityPostTagHeadItem postTagHeadItem = createPostTagHeadItem();
            items.add(postTagHeadItem);
            mItems = items;
            mAdapter = new PostTagDetailAdapter(this, mListView);
            mAdapter.setItems(mItems);
            mListView.setAdapter(mAdapter);
        }
        // The network request is made even after a cache hit, so the cached content is always
        // refreshed. The detail receiver stops the spinner when the matching reply comes back.
        startRefreshRotate();
        mDetailRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagDetail(mTagId, mTagTitle);
    }

    /**
     * Builds a header item from a PostTag that carries only the current title. It is used when
     * there is no cache and when a detail reply has no tag.
     */
    private CommunityPostTagHeadItem createPostTagHeadItem() {
        PostTag postTag = new PostTag();
        postTag.setTitle(mTagTitle);
        CommunityPostTagHeadItem item = new CommunityPostTagHeadItem(1, postTag);
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    /**
     * Releases the share bar listener, the Weibo share handler and the adapter. It also clears the
     * list's adapter and unregisters the ad-close receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareBar != null) {
            mShareBar.setOnShareBarListener(null);
            mShareBar.unInit();
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
        if (mAdapter != null) {
            mAdapter.detach();
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mAdCloseReceiver != null) {
            BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(mAdCloseReceiver);
        }
    }

    /**
     * Registers receivers for detail, next page, follow, like, comment and reply results. The
     * detail and page receivers act only on their own pending request id. The others patch every
     * item whose post or user id matches.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A reply without a request id cannot belong to this page's detail request, so it
                // is ignored.
                if (requestId == 0) {
                    return;
                }
                // Clearing the id here lets onDoRefresh start a new request. The spinner is
                // stopped on both success and failure.
                if (mDetailRequestId == requestId) {
                    mDetailRequestId = 0;
                    stopRefreshAnimation();
                    setState(0, false, false, true);
                    if (isMessageOK(msg)) {
                        PostTagDetailRes detail = (PostTagDetailRes)msg.obj;
                        if (detail != null) {
                            updatePostTagDetail(detail);
                        }
                    } else {
                        // On failure, existing content is left in place. The error for code 16023
                        // is shown only when the list is empty, and other error codes show nothing
                        // here.
                        if (mItems == null || mItems.isEmpty()) {
                            if (msg.arg1 == 16023) {
                                CommonUI.showError(PostTagDetailActivity.this, getResources().getString(R.string.str_community_post_not_exsit));
                            }
                        }
                    }
                }
            }
        });
        // Handles next-page replies. The cursors are updated from the reply before
        // appendTagPostList adds the rows, so the next load-more call sends the new cursor.
        registerMessageReceiver("/community/post/tag/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                if(msg != null){
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        requestId = bundle.getInt("requestId");
                    }
                }
                // The state is reset to 0 before the request id is checked, so any reply on this
                // path reopens load-more, including one that belongs to another request.
                setState(0, false, false, true);
                if(requestId != 0 && requestId == mListRequestId){
                    mListRequestId = 0;
                    if(isMessageOK(msg)){
                        List<MItemData> list = null;
                        PostTagDetailRes res =(PostTagDetailRes) msg.obj;
                        if(res != null){
                            // Missing cursor fields fall back to -1000, 0 and 0, the same defaults
                            // updatePostTagDetail uses, so the hasMore test reads them the same
                            // way.
                            if(res.getStartId() != null){
                                mStartId = res.getStartId().longValue();
                            }else{
                                mStartId = -1000L;
                            }
                            if(res.getListId() != null){
                                mListId = res.getListId().longValue();
                            }else{
                                mListId = 0;
                            }
                            if(res.getStartIndex() != null){
                                mStartIndex = res.getStartIndex();
                            }else {
                                mStartIndex = 0;
                            }
                            if(res.getList() != null){
                                list = res.getList().getList();
                            }
                        }
                        // A further page is offered only for a full page of at least 20 entries
                        // whose cursor is not at its end value. For example, 20 entries with
                        // mStartId -1000 and mStartIndex 0 give no load-more row, while 20 entries
                        // with mStartIndex 40 do.
                        boolean hasMore = false;
                        if(list != null && list.size() >= 20){
                            if(mStartId != -1000L || mStartIndex != 0){
                                hasMore = true;
                            }
                        }
                        appendTagPostList(list, hasMore);
                    }else{
                        // On failure with rows already shown, appending a null list removes the
                        // trailing load-more row so the list stops asking. With nothing shown, the
                        // empty view is displayed instead.
                        if(mItems != null && mItems.size() != 0){
                            appendTagPostList(null, false);
                        }else{
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        // Hides the wait dialog opened by followUser. On success it copies the new relation onto
        // every post by that user, and shows a follow tip for relation 1 or 2 and an unfollow tip
        // otherwise.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                PostTagDetailActivity.this.hideWaitDialog();
                if(isMessageOK(msg)) {
                    int relation = 0;
                    UserRelationRes res = (UserRelationRes) msg.obj;
                    if (res != null) {
                        if (res.getRelation() != null) {
                            relation = res.getRelation();
                        }
                    }
                    Bundle bundle = msg.getData();
                    long uid = 0;
                    if (bundle != null) {
                        uid = bundle.getLong("uid", 0);
                    }
                    updateUserRelation(uid, relation);
                    if(!mPause){
                        if(relation == 1 || relation == 2){
                            CommonUI.showTipInfo(PostTagDetailActivity.this, R.string.str_community_follow_success);
                        }else{
                            CommonUI.showTipInfo(PostTagDetailActivity.this, R.string.str_community_unfollow_success);
                        }
                    }
                }else{
                    if(!mPause) {
                        //提示
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(PostTagDetailActivity.this, msg.arg1);
                        }else{
                            CommonUI.showError(PostTagDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // The bundle carries the requested like state. On failure it is inverted, so
        // updateLikeState puts the post back in its previous state and leaves its count unchanged.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean isLike = false;
                long postId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    postId = bundle.getLong("community_post_id", 0);
                    isLike = bundle.getBoolean("community_post_like", false);
                }

                boolean isOK;
                if (isMessageOK(msg)) {
                    isOK = true;
                } else {
                    isOK = false;
                    isLike = !isLike;
                    if (!mPause) {
                        //提示
                        if(BTNetWorkUtils.isNetworkError(msg.arg1)){
                            CommonUI.showError(PostTagDetailActivity.this, msg.arg1);
                        }else {
                            CommonUI.showError(PostTagDetailActivity.this, getErrorInfo(msg));
                        }
                    }
                }
                updateLikeState(postId, isLike, isOK);
            }
        });
        // A successful comment add raises the matching post's comment count by one. The reply
        // count is not touched on this path.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(postId, 0, true);
                }
            }
        });
        // A deleted comment also takes its replies with it, so "reply_num" is subtracted from the
        // post's reply count along with the one comment.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                int replyNum = msg.getData().getInt("reply_num", 0);
                if (isMessageOK(msg)) {
                    updateCommentNum(postId, replyNum, false);
                }
            }
        });
        // Reply add and delete change only the reply count, by one each way.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyNum(postId, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("community_post_id", 0);
                if (isMessageOK(msg)) {
                    updateReplyNum(postId, false);
                }
            }
        });
    }

    /**
     * A pull to refresh starts a new detail request only when none is pending. Otherwise the
     * refresh gesture relies on the reply already on its way.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (mDetailRequestId == 0) {
            setState(2, true, false, false);
            startRefreshRotate();
            mDetailRequestId = BTEngine.singleton().getCommunityMgr().requestPostTagDetail(mTagId, mTagTitle);
        }
    }

    /**
     * Inflated once by initHeadView and reused. Its view holder supplies the cover view that the
     * refreshable view stretches on pull.
     */
    public View mHeadView;
    public PostTagDetailHeadViewHolder mHeadViewHolder;

    /**
     * 初始化头布局
     */
    public View initHeadView() {
        // Inflates the head layout on the first call only, so setupHead and later callers share
        // the same view.
        if (mHeadView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mHeadView = inflater.inflate(R.layout.view_topic_tag_detail_head, null);
        }
        return mHeadView;
    }

    /**
     * Sets up the pull-to-refresh cover from the head view. Pulling only rotates the spinner icon,
     * because the refreshable view is told not to show its own refresh view and not to reset or
     * pull again while a refresh runs.
     */
    public void setupHead() {
        initHeadView();
        mScreenWidth = ScreenUtils.getScreenWidth(this);
        mHeadViewHolder = new PostTagDetailHeadViewHolder(mHeadView);
        mUpdateBar.setCoverView(mHeadViewHolder.mCoverView);
        int coverHeight = getResources().getDimensionPixelOffset(R.dimen.topic_tag_detail_cover_height);
        // On Lollipop and later, the cover height grows by the status bar height, which matches
        // the title bar being laid out under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coverHeight += ScreenUtils.getStatusBarHeight(this);
        }
        mUpdateBar.setCoverWAndH(mScreenWidth, coverHeight);
        mUpdateBar.setRefreshListener(this);
        mUpdateBar.setRefreshViewVisible(false);
        mUpdateBar.setNotResetWhenRefresh(true);
        mUpdateBar.setNotPullWhenRefresh(true);
        mUpdateBar.setNormalPullListener(new RefreshableView.NormalPullListener() {
            private int pullDistance;

            @Override
            public void onPull(RefreshableView rView, int pullHeight, float pullRatio) {
                BTViewUtils.setViewVisible(mRefreshView);
                // The pull distance builds up across onPull calls until onReset. The icon makes
                // one full turn per 0.8 screen widths: with a width of 1080, 432 px of pulling
                // gives 432 / 864 × 360 = 180 degrees.
                pullDistance += pullHeight;
                float rotation = 360 * (pullDistance / (0.8f * mScreenWidth));
                mRefreshView.setRotation(rotation);
            }

            @Override
            public void onReset(RefreshableView rView) {
                // Clears the built-up distance so the next pull starts from zero rotation, and
                // hides the icon again.
                pullDistance = 0;
                mRefreshView.setRotation(0);
                BTViewUtils.setViewGone(mRefreshView);
            }
        });
    }

    /**
     * Applies alpha (0 to 255) to the bar background and to the title colour, a grey of 50,50,50
     * with the same alpha. It also fades the status bar backing image while that image is visible.
     */
    private void updateTitleBarAlpha(int alpha){
        if(mTitleBar != null){
            mTitleBar.updateAlpha(alpha, true, false);
            int color = Color.argb(alpha, 50, 50, 50);
            mTitleBar.setTitleColor(color);
        }
        if(mTopLollipop != null && mTopLollipop.getVisibility() == View.VISIBLE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mTopLollipop.setAlpha(alpha);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // On Android M and later, the status bar icon colour switches once the bar is more
                // than half opaque, at an alpha of 128 or more.
                boolean is50Color = alpha > 127 ? true : false;
                BTStatusBarUtil.setStatusFontColor(this, is50Color);
            }
        }
    }

    /**
     * Spins the refresh icon about its centre, one turn every 500 ms and repeating without end,
     * until stopRefreshAnimation cancels it.
     */
    private void startRefreshRotate() {
        if (this.mRefreshView != null) {
            if (mRefreshAnim == null) {
                mRefreshAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            mRefreshAnim.setDuration(500);
            mRefreshAnim.setInterpolator(new LinearInterpolator());
            mRefreshAnim.setRepeatCount(Animation.INFINITE);
            mRefreshAnim.setRepeatMode(Animation.RESTART);
            BTViewUtils.setViewVisible(mRefreshView);
            this.mRefreshView.startAnimation(mRefreshAnim);
        }
    }

    /**
     * Cancels the spin, hides the icon and resets the stretched cover. This is called when the
     * matching detail reply arrives.
     */
    public void stopRefreshAnimation() {
        if (mRefreshAnim != null) {
            mRefreshAnim.cancel();
        }
        if (mRefreshView != null) {
            mRefreshView.clearAnimation();
            BTViewUtils.setViewGone(mRefreshView);
        }
        if (mUpdateBar != null) {
            mUpdateBar.resetCover();
        }
    }

    /**
     * Builds the intent this activity reads in onCreate. The tag title travels under the "md5"
     * key, and onPostTagClick uses this to open another tag's page.
     */
    public static Intent buildIntent(Context context, long tid, String md5) {
        Intent intent = new Intent(context, PostTagDetailActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("md5", md5);
        return intent;
    }

    /**
     * Rebuilds the whole list from a detail response: header, attachment rows, then feed entries,
     * with a type 8 row after each entry. Post, ad, fresh-post and recommended-user rows that
     * match an existing item are updated and reused, and each reused item is removed from mItems,
     * so it can be matched only once. The new list then replaces mItems.
     */
    private void updatePostTagDetail(PostTagDetailRes res) {
        if (res != null) {
            ItemDataList itemDataList = res.getList();
            // The paging cursors are reset from this response, so a refresh restarts paging from
            // the server's new position.
            mListId = res.getListId() == null ? 0 : res.getListId();
            mStartId = res.getStartId() == null ? -1000L : res.getStartId();
            mStartIndex = res.getStartIndex() == null ? 0 : res.getStartIndex();
            List<BaseItem> items = new ArrayList<>();
            PostTag postTag = res.getPostTag();
            // When the response carries a tag, its id and title replace the ones from the intent
            // and the title bar is updated.
            if (postTag != null) {
                if (postTag.getTid() != null) {
                    mTagId = postTag.getTid();
                }
                mTagTitle = postTag.getTitle();
                if (!TextUtils.isEmpty(mTagTitle)) {
                    mTitleBar.setTitleNoEmoji(getString(R.string.str_post_tag_detail_sign_des_format, mTagTitle));
                }
                CommunityPostTagHeadItem postTagHeadItem = new CommunityPostTagHeadItem(1, postTag);
                items.add(postTagHeadItem);
                // BaseItem(8) goes after each row added in this method and in appendTagPostList,
                // so removing a row should also remove the following type 8 row, as the ad-close
                // receiver does.
                items.add(new BaseItem(8));
                List<PostTagAttachItem> attachItems = postTag.getAttachItems();
                if(attachItems != null && !attachItems.isEmpty()){
                    for(int i = 0; i < attachItems.size(); i++){
                        PostTagAttachItem attachItem = attachItems.get(i);
                        if(attachItem == null || attachItem.getType() == null){
                            continue;
                        }
                        // Attachment types map to item types 0→2, 1→4, 2→5 and 3→3. Any other type
                        // adds no row, but still adds the type 8 row that follows the switch.
                        switch (attachItem.getType()){
                            case 0:
                                CommunityPostTagAttachItem linkItem = new CommunityPostTagAttachItem(2, attachItem);
                                items.add(linkItem);
                                break;
                            case 1:
                                CommunityPostTagAttachItem feedsItem = new CommunityPostTagAttachItem(4, attachItem);
                                items.add(feedsItem);
                                break;
                            case 2:
                                CommunityPostTagAttachItem shareItem = new CommunityPostTagAttachItem(5, attachItem);
                                items.add(shareItem);
                                break;
                            case 3:
                                CommunityPostTagAttachItem cookbookItem = new CommunityPostTagAttachItem(3, attachItem);
                                items.add(cookbookItem);
                                break;
                            default:
                                break;
                        }
                        items.add(new BaseItem(8));
                    }
                }
            } else {
                // Without a tag, a title-only header keeps the page shape the same as with a tag.
                CommunityPostTagHeadItem postTagHeadItem = createPostTagHeadItem();
                items.add(postTagHeadItem);
                items.add(new BaseItem(8));
            }
            if (itemDataList != null) {
                Gson gson = GsonUtil.createGson();
                List<MItemData> dataList = itemDataList.getList();
                Post post;
                AdFlow adFlow;
                FreshPosts freshPosts;
                RecommendUsers recommendUser;
                PostTagFeedItemList postFeedList;
                // aid is declared once outside the loop and is overwritten only when a post or ad
                // carries an id, so its value carries over from earlier entries.
                long aid = -1L;
                boolean hasMore = false;
                Config config = BTEngine.singleton().getConfig();
                // The blacklist map is read once and used for every ad entry in this response.
                HashMap<Long, Long> blackMap = config.getAdBannerBlackMap();
                if (dataList != null && !dataList.isEmpty()) {
                    // Same rule as the page receiver: at least 20 entries and a cursor not at its
                    // end value. Only then is a type 7 load-more row appended after the feed.
                    if (dataList.size() >= 20) {
                        if (mStartId != -1000L || mStartIndex != 0) {
                            hasMore = true;
                        }
                    }
                    post = null;
                    adFlow = null;
                    freshPosts = null;
                    recommendUser = null;
                    postFeedList = null;
                    for (int i = 0; i < dataList.size(); i++) {
                        MItemData data = dataList.get(i);
                        if (data == null || data.getType() == null) {
                            continue;
                        }
                        int type = data.getType();
                        // Type 1 entries are posts, decoded from the JSON in the data field.
                        // Decode errors are printed and leave the entry skipped unless post still
                        // holds an earlier value.
                        if (type == 1) {
                            if (!TextUtils.isEmpty(data.getData())) {
                                try {
                                    post = gson.fromJson(data.getData(), Post.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (post != null) {
                                    if (post.getId() != null) {
                                        aid = post.getId();
                                    }
                                    CommunityPostItem item = null;
                                    // The first existing post item with the same id is updated in
                                    // place and reused, which keeps any per-item view state. It is
                                    // removed from mItems so a later duplicate id gets a new item.
                                    if (mItems != null) {
                                        for (int j = 0; j < mItems.size(); j++) {
                                            BaseItem baseItem = mItems.get(j);
                                            if (baseItem != null
                                                    && baseItem.itemType == 6) {
                                                CommunityPostItem oldItem = (CommunityPostItem) baseItem;
                                                if (oldItem.pid == aid) {
                                                    oldItem.update(post, PostTagDetailActivity.this);
                                                    item = oldItem;
                                                    mItems.remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (item == null) {
                                        item = new CommunityPostItem(6, post, this);
                                    }
                                    // Reused items get the height again, because it is set on
                                    // every item placed into the list.
                                    item.singleLineHeight = mSingleLineHeight;
                                    items.add(item);
                                    items.add(new BaseItem(8));
                                }
                            }
                        } else if (type == 5) {
                            // Type 5 entries are ads. Only ad type 1320 with a flow type is kept.
                            // Flow types 6, 7, 8 and 9 become item types 9, 10, 11 and 12, any
                            // other flow type is dropped, and blacklisted ads are skipped.
                            if (!TextUtils.isEmpty(data.getData())) {
                                try {
                                    adFlow = gson.fromJson(data.getData(), AdFlow.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (adFlow != null) {
                                    if (adFlow.getAid() != null) {
                                        aid = adFlow.getAid();
                                    }
                                    if(adFlow.getType() == null || adFlow.getType() != 1320){
                                        continue;
                                    }
                                    if (adFlow.getFlowType() == null) {
                                        continue;
                                    }
                                    int position = adFlow.getFlowType();
                                    if (!config.isInAdBlackList(blackMap, adFlow)) {
                                        CommunityPromItem puItem = null;
                                        if(position == 6){
                                            if (mItems != null) {
                                                for (int j = 0; j < mItems.size(); j++) {
                                                    BaseItem baseItem = mItems.get(j);
                                                    if (baseItem != null
                                                            && baseItem.itemType == 9) {
                                                        CommunityPromItem oldItem = (CommunityPromItem) baseItem;
                                                        if (oldItem.pid == aid) {
                                                            oldItem.update(adFlow);
                                                            puItem = oldItem;
                                                            mItems.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (puItem == null) {
                                                puItem = new CommunityPromItem(9, adFlow);
                                            }
                                        }else if(position == 7){
                                            if (mItems != null) {
                                                for (int j = 0; j < mItems.size(); j++) {
                                                    BaseItem baseItem = mItems.get(j);
                                                    if (baseItem != null
                                                            && baseItem.itemType == 10) {
                                                        CommunityPromItem oldItem = (CommunityPromItem) baseItem;
                                                        if (oldItem.pid == aid) {
                                                            oldItem.update(adFlow);
                                                            puItem = oldItem;
                                                            mItems.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (puItem == null) {
                                                puItem = new CommunityPromItem(10, adFlow);
                                            }
                                        }else if(position == 8){
                                            if (mItems != null) {
                                                for (int j = 0; j < mItems.size(); j++) {
                                                    BaseItem baseItem = mItems.get(j);
                                                    if (baseItem != null
                                                            && baseItem.itemType == 11) {
                                                        CommunityPromItem oldItem = (CommunityPromItem) baseItem;
                                                        if (oldItem.pid == aid) {
                                                            oldItem.update(adFlow);
                                                            puItem = oldItem;
                                                            mItems.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (puItem == null) {
                                                puItem = new CommunityPromItem(11, adFlow);
                                            }
                                        }else if (position == 9){
                                            if(mItems != null){
                                                for(int j = 0; j < mItems.size(); j++){
                                                    BaseItem baseItem = mItems.get(j);
                                                    if(baseItem != null
                                                            && baseItem.itemType == 12){
                                                        CommunityPromItem oldItem = (CommunityPromItem) baseItem;
                                                        if(oldItem.pid == aid){
                                                            oldItem.update(adFlow);
                                                            puItem = oldItem;
                                                            mItems.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if(puItem == null){
                                                puItem = new CommunityPromItem(12,adFlow);
                                            }
                                        }
                                        if (puItem != null) {
                                            // positionInItems records the entry's index in the
                                            // server list, not its index in items, and
                                            // lastInScreen is cleared for the new placement.
                                            puItem.positionInItems = i;
                                            puItem.lastInScreen = false;
                                            items.add(puItem);
                                            items.add(new BaseItem(8));
                                        }
                                    }
                                }
                            }
                        } else if (type == 4) {
                            // Type 4 entries are fresh-post blocks. The first existing type 13
                            // item is reused whatever its id. It is dropped from mItems even when
                            // the block is then hidden because its post list is empty.
                            if (!TextUtils.isEmpty(data.getData())) {
                                try {
                                    freshPosts = gson.fromJson(data.getData(), FreshPosts.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (freshPosts != null) {
                                    boolean ishow = false;
                                    if (freshPosts.getPostList() != null && !freshPosts.getPostList().isEmpty()) {
                                        ishow = true;
                                    }
                                    int id = data.getId() == null ? 0 : data.getId();
                                    CommunityFreshPostItem postItem = null;
                                    if (mItems != null) {
                                        for (int j = 0; j < mItems.size(); j++) {
                                            BaseItem baseItem = mItems.get(j);
                                            if (baseItem != null
                                                    && baseItem.itemType == 13) {
                                                postItem = (CommunityFreshPostItem) baseItem;
                                                postItem.update(freshPosts, this);
                                                mItems.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    if (ishow) {
                                        if (postItem == null) {
                                            postItem = new CommunityFreshPostItem(13, freshPosts, this);
                                        }
                                        postItem.mid = id;
                                        postItem.mType = type;
                                        items.add(postItem);
                                        items.add(new BaseItem(8));
                                    }
                                }
                            }
                        } else if (type == 3) {
                            // Type 3 entries are recommended-user blocks. The first existing type
                            // 14 item is reused and updated, otherwise a new one is created.
                            if (!TextUtils.isEmpty(data.getData())) {
                                try {
                                    recommendUser = gson.fromJson(data.getData(), RecommendUsers.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (recommendUser != null) {
                                    CommunityRecUserItem recommItem = null;
                                    if (mItems != null) {
                                        for (int j = 0; j < mItems.size(); j++) {
                                            BaseItem baseItem = mItems.get(j);
                                            if (baseItem != null
                                                    && baseItem.itemType == 14) {
                                                recommItem = (CommunityRecUserItem) baseItem;
                                                recommItem.update(recommendUser);
                                                mItems.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    if (recommItem == null) {
                                        recommItem = new CommunityRecUserItem(14, recommendUser);
                                    }
                                    items.add(recommItem);
                                    items.add(new BaseItem(8));
                                }
                            }
                        } else if(type == 6){
                            // Type 6 entries are tag lists. They are always built as new type 15
                            // items, and there is no reuse.
                            if(!TextUtils.isEmpty(data.getData())){
                                try {
                                    postFeedList = gson.fromJson(data.getData(), PostTagFeedItemList.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(postFeedList != null){
                                    CommunityPostTagsItem postTagsItem = new CommunityPostTagsItem(postFeedList.getList(),
                                            15);
                                    items.add(postTagsItem);
                                    items.add(new BaseItem(8));
                                }
                            }
                        }
                    }
                    if (hasMore) {
                        items.add(new BaseItem(7));
                    }
                }
            }
            // File loading for the old rows is stopped before mItems is swapped, then the adapter
            // is created the first time or given the new list and refreshed.
            stopFileLoad();
            mItems = items;
            if (mItems.isEmpty()) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
            }
            if (mAdapter == null) {
                mAdapter = new PostTagDetailAdapter(this, mListView);
                mAdapter.setItems(mItems);
                mListView.setAdapter(mAdapter);
            }else{
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends one page of feed entries to the current list. It first removes the last type 7
     * load-more row, searching from the end, and then adds a new one if hasMore. Unlike
     * updatePostTagDetail, it always builds new items and places ads by their ad type rather than
     * their flow type.
     */
    private void appendTagPostList(List<MItemData> list, boolean hasMore){
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            // Only the last load-more row is removed. Any earlier one would remain.
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem tmpItem = mItems.get(i);
                    if (tmpItem != null && tmpItem.itemType == 7) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        Post post;
        CommunityPostItem item;
        AdFlow adFlow;
        FreshPosts freshPosts;
        Gson gson = GsonUtil.createGson();
        RecommendUsers recommendUser;
        PostTagFeedItemList postFeedList;
        CommunityPromItem puItem;
        Config config = BTEngine.singleton().getConfig();
        HashMap<Long, Long> blackMap = config.getAdBannerBlackMap();
        // A null list adds no rows. The load-more row has already been removed above, and the
        // adapter is still refreshed, so the list ends without a loader.
        if (list != null) {
            post = null;
            item = null;
            adFlow = null;
            freshPosts = null;
            recommendUser = null;
            postFeedList = null;
            puItem = null;
            for (int i = 0; i < list.size(); i++) {
                MItemData data = list.get(i);
                if (data == null || data.getType() == null) {
                    continue;
                }
                int type = data.getType();
                if (type == 1) {
                    if (!TextUtils.isEmpty(data.getData())) {
                        // post is cleared before each decode, so an entry that fails to decode
                        // cannot add the previous entry's post again.
                        post = null;
                        try {
                            post = gson.fromJson(data.getData(), Post.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (post != null) {
                            item = new CommunityPostItem(6, post, PostTagDetailActivity.this);
                            mItems.add(item);
                            mItems.add(new BaseItem(8));
                        }
                    }
                } else if (type == 5) {
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            adFlow = gson.fromJson(data.getData(), AdFlow.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adFlow != null) {
                            puItem = null;
                            // position stays -1 when the ad has no type. Only ad types 1300 to
                            // 1303 map to item types 9 to 12, and any other value adds nothing.
                            int position = -1;
                            if (adFlow.getType() != null) {
                                position = adFlow.getType();
                            }
                            if (!config.isInAdBlackList(blackMap, adFlow)) {
                                if (position == 1300) {
                                    puItem = new CommunityPromItem(9, adFlow);
                                } else if (position == 1301) {
                                    puItem = new CommunityPromItem(10, adFlow);
                                } else if (position == 1302) {
                                    puItem = new CommunityPromItem(11, adFlow);
                                } else if (position == 1303) {
                                    puItem = new CommunityPromItem(12, adFlow);
                                }
                                if (puItem != null) {
                                    // As in updatePostTagDetail, the stored index is the entry's
                                    // position in this page's server list.
                                    puItem.positionInItems = i;
                                    puItem.lastInScreen = false;
                                    mItems.add(puItem);
                                    mItems.add(new BaseItem(8));
                                }
                            }
                        }
                    }
                } else if (type == 4) {
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            freshPosts = gson.fromJson(data.getData(), FreshPosts.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (freshPosts != null) {
                            CommunityFreshPostItem postItem = new CommunityFreshPostItem(13, freshPosts, this);
                            mItems.add(postItem);
                            mItems.add(new BaseItem(8));
                        }
                    }
                } else if (type == 3) {
                    if (!TextUtils.isEmpty(data.getData())) {
                        try {
                            recommendUser = gson.fromJson(data.getData(), RecommendUsers.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (recommendUser != null) {
                            CommunityRecUserItem recommItem = new CommunityRecUserItem(14, recommendUser);
                            mItems.add(recommItem);
                            mItems.add(new BaseItem(8));
                        }
                    }
                } else if(type == 6){
                    if(!TextUtils.isEmpty(data.getData())){
                        try{
                            postFeedList = gson.fromJson(data.getData(), PostTagFeedItemList.class);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(postFeedList != null){
                            CommunityPostTagsItem postTagsItem = new CommunityPostTagsItem(postFeedList.getList(),
                                    15);
                            mItems.add(postTagsItem);
                            mItems.add(new BaseItem(8));
                        }
                    }
                }
            }
            // The load-more row goes after everything appended, so the list's load-more callback
            // fires again when it scrolls into view.
            if (hasMore) {
                mItems.add(new BaseItem(7));
            }
        }

        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new PostTagDetailAdapter(this, mListView);
            mAdapter.setItems(mItems);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The like request is sent 200 ms later on the application handler. If that handler is null,
     * no request is made and no like reply arrives to update the item.
     */
    @Override
    public void onLike(final long pid, final long uid, final boolean isLike, String source) {
        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            BTEngine.singleton().getCommunityMgr().requestPostLike(pid, uid, isLike);
                        }

                    }, 200);
        }
    }

    /**
     * For a reply, a user without a name gets the fix-name dialog. Otherwise the new-topic screen
     * opens in comment mode for the post. For a non-reply, the post detail screen opens with
     * "community_from_comment" set.
     */
    @Override
    public void onComment(long pid, boolean isReply, String source) {
        if (isReply) {
            if (Utils.isEmptyUserName()) {
                CommonUI.showFixNameErrorDlg(PostTagDetailActivity.this, 1, pid);
            } else {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    /**
     * Hands the item returned by findPostItem to sharePost. When no item matches, mShareItem
     * becomes null and a later share choice does nothing.
     */
    @Override
    public void onMoreClick(long pid, long uid) {
        CommunityPostItem item = findPostItem(uid);
        sharePost(item);
    }

    @Override
    public void onFollow(long uid, long eachUid, String source) {
        followUser(uid, eachUid, source);
    }

    @Override
    public void onAllTopicClick(long pid, String fullContent) {
        toPostDetail(pid);
    }

    /**
     * A single-media click behaves like a thumbnail click at index 0.
     */
    @Override
    public void onSingleClick(int type, long pid) {
        onPostMediaClick(0, pid, type);
    }

    @Override
    public void onThumbClick(int type, long pid, int index) {
        onPostMediaClick(index, pid, type);
    }

    @Override
    public void onAvatarClick(long uid) {
        Intent intent = new Intent(this, CommunityOwnTopicActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @Override
    public void onShareTagClick(String link) {
        onQbb6Click(link);
    }

    @Override
    public void onContentClick(long postId, String fullContent) {
        toPostDetail(postId);
    }

    /**
     * A tag without a URL opens a new instance of this activity for that tag. A tag with a URL is
     * opened through onQbb6Click.
     */
    @Override
    public void onPostTagClick(String url, long tagId, String tagTitle) {
        if(TextUtils.isEmpty(url)){
            Intent intent = PostTagDetailActivity.buildIntent(PostTagDetailActivity.this, tagId, tagTitle);
            startActivity(intent);
        }else{
            onQbb6Click(url);
        }
    }

    @Override
    public void onFreshPostClick(long pid) {
        toPostDetail(pid);
    }

    /**
     * Opens the fresh-post list fixed to category id 3.
     */
    @Override
    public void onMoreFreshClick() {
        Intent intent = new Intent(this, CommunityFreshPostListActivity.class);
        intent.putExtra("community_category_id", 3L);
        startActivity(intent);
    }

    @Override
    public void onRecommAvatarClick(long uid, String source) {
        AliAnalytics.logCommunityV3("Community_Batch_Follow_List", "Click", source);
        toOwn(uid);
    }

    protected void toOwn(long uid){
        Intent intent = new Intent(this, CommunityOwnTopicActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }


    /**
     * Shows a wait dialog that the follow receiver hides on both success and failure. The source
     * argument is not sent with the request.
     */
    private void followUser(long uid, long eachUid, String source) {
        showWaitDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(eachUid, uid, true);
    }


    /**
     * Updates every post by the given user, not just the first one, and marks each as not needing
     * a refresh. The adapter is refreshed only when at least one post matched.
     */
    private void updateUserRelation(long uid, int relation) {
        boolean isUpdated = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    CommunityPostItem postItem = (CommunityPostItem)item;
                    if (postItem.uid == uid) {
                        isUpdated = true;
                        if (postItem.userItem != null) {
                            postItem.userItem.relation = relation;
                            postItem.isRefresh = false;
                        }
                    }
                }
            }
        }
        if (isUpdated && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the item of the given type and post id. Only type 6 posts act: a video post plays its
     * first video file, and other posts open the image viewer at index pos. The loop stops after
     * the first match.
     */
    private void onPostMediaClick(int pos, long pid, int type) {
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == type) {
                if (type == 6) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (pid == postItem.pid) {
                        AdMonitor.addMonitorLog(this, postItem.adTrackApiList, 2);
                        if (postItem.isVideo) { // 视频布局
                            Flurry.logEventCommunityVideoPlay();
                            FileItem videoItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                            if (videoItem != null) {
                                BTVideoUtils.playVideo(this, 0, 0, videoItem.local, videoItem.fileData, false, false, false, this);
                            }
                        } else {
                            // The viewer receives parallel lists built from the same file list:
                            // paths, JSON data, thumbnails, widths, heights and fit types. The
                            // index pos must be valid for all of them.
                            ArrayList<String> images = CommunityUtils.getFiles(postItem.fileItemList);
                            ArrayList<String> origs = CommunityUtils.getGsonList(postItem.fileItemList);
                            ArrayList<String> thumbs = CommunityUtils.getRadioFiles(postItem.fileItemList);
                            ArrayList<Integer> widths = CommunityUtils.getWidths(postItem.fileItemList);
                            ArrayList<Integer> heights = CommunityUtils.getHeights(postItem.fileItemList);
                            ArrayList<Integer> fitTypes = CommunityUtils.getFitType(postItem.fileItemList);
                            toLargeView(images, pos, origs, thumbs, widths, heights, fitTypes);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Packs the parallel media lists and the start index into the intent through
     * Utils.putIntentExtra, then opens the large-image viewer.
     */
    private void toLargeView(ArrayList<String> files, int idx, ArrayList<String> gsonData,
                   ArrayList<String> radioData, ArrayList<Integer> widths, ArrayList<Integer> heights,
                   ArrayList<Integer> fitTypes) {
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        Utils.putIntentExtra(intent, files, idx, gsonData, radioData, widths, heights, fitTypes);
        startActivity(intent);
    }


    private void toPostDetail(long pid) {
        Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        startActivity(intent);
    }


    /**
     * Returns the first post item whose pid matches, or null when none does or the list is null.
     */
    private CommunityPostItem findPostItem(long pid) {
        CommunityPostItem item = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tmpItem = mItems.get(i);
                if (tmpItem != null && tmpItem.itemType == 6) {
                    item = (CommunityPostItem)tmpItem;
                    if (item.pid == pid) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes a closed ad. It finds the first ad row (types 9 to 12) whose pid equals the
     * broadcast "id", removes the type 8 row right after it if there is one, and then removes the
     * ad and refreshes. An id of 0 or less, or a missing id, is ignored.
     */
    private BroadcastReceiver mAdCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long postId = intent.getLongExtra("id", -1);
            if(postId > 0){
                if(mItems != null && !mItems.isEmpty()){
                    for(int i = 0; i < mItems.size(); i++){
                        BaseItem item = mItems.get(i);
                        if(item != null && (item.itemType == 9
                                || item.itemType == 10
                                || item.itemType == 11
                                || item.itemType == 12)){
                            CommunityPromItem adItem = (CommunityPromItem) item;
                            if(adItem.pid == postId){
                                // The divider is removed by object before the ad, so the ad's own
                                // index does not need to be adjusted.
                                int j = i + 1;
                                if(j < mItems.size()){
                                    BaseItem itemDiv = mItems.get(j);
                                    if(itemDiv.itemType == 8){
                                        mItems.remove(itemDiv);
                                    }
                                }
                                mItems.remove(adItem);
                                if(mAdapter != null){
                                    mAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Creates the share bar in mode 2. Only its share callback does anything, and it forwards the
     * chosen target to shareToSns.
     */
    private void initShareBar() {
        mShareBar = new QbbShareBar(this, 2);
        mShareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onShare(int snsType) {
                shareToSns(snsType);
            }
        });
    }

    private void showPostShareBar() {
        // Does nothing when the bar has not been created or is already showing, so repeated
        // more-clicks do not stack the bar.
        if (mShareBar == null || mShareBar.isShareBarShow()) {
            return;
        }
        mShareBar.showShareBar();
    }


    /**
     * Creates the share bar on first use, records which post is being shared, and shows the bar.
     * The actual sharing waits for the user's target choice.
     */
    private void sharePost(CommunityPostItem item) {
        if (mShareBar == null) {
            initShareBar();
        }
        mShareItem = item;
        showPostShareBar();
    }

    /**
     * Shares mShareItem to the chosen target. It logs the share, works out the text, image URL,
     * tracked link and bitmap, picks the title for the target, and calls the matching AgencySNS or
     * IM method. Targets other than 0, 1, 2, 3, 4 and 10 only log the share.
     */
    private void shareToSns(int snsType) {
        if (mShareItem == null) {
            return;
        }
        long pid = mShareItem.pid;
        logCommunityEvent("Share", mShareItem.logTrackInfo, AliAnalytics.getLogExtInfo(getSnsTypeKey(snsType), null, null, null, null, null, null, null));
        AgencySNS sns = BTEngine.singleton().getAgencySNS();
        String content = getShareContent(mShareItem);
        String imgUrl = getShareImageUrl(mShareItem);
        String url = Utils.addTrackIdToURL(this, mShareItem.shareUrl);
        Bitmap shareBmp = getShareBitmap(mShareItem);
        String title = getResources().getString(R.string.str_community_msg_topic_share_title);
        boolean isVideo = false;
        int type = 0;
        // Target 1 uses the post text as the title. Target 4 prefixes it with a second title
        // string, and the rest use the default share title.
        if (snsType == 1) {
            title = content;
        } else if (snsType == 4) {
            title = getResources().getString(R.string.str_community_msg_topic_share_title1) + content;
        }
        // The IM content type is 4 for a video post and 2 for an image post, and stays 0 when
        // there is no image URL. A post without an image is also never sent as video.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (isVideoPost(mShareItem)) {
                isVideo = true;
                type = 4;
            } else {
                isVideo = false;
                type = 2;
            }
        }
        if (snsType == 0) {
            if (isVideo) {
                sns.sendCommunityVideoToWx(title, content, url, 0, shareBmp, "community");
            } else {
                sns.sendCommunityPostToWx(title, content, url, 0, shareBmp, "community");
            }
        } else if (snsType == 1) {
            if (isVideo) {
                sns.sendCommunityVideoToWx(title, content, url, 1, shareBmp, "community");
            } else {
                sns.sendCommunityPostToWx(title, content, url, 1, shareBmp, "community");
            }
        } else if (snsType == 2) {
            // The QQ and Qzone targets need an image, so a fixed default image URL is used when
            // the post has none.
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "http://static.example/icons/logo256.png";
            }
            sns.shareToQQ(this, url, title, imgUrl, content, false, null, "community");
        } else if (snsType == 3) {
            ArrayList<String> list = null;
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "http://static.example/icons/logo256.png";
            }
            list = new ArrayList<String>();
            list.add(imgUrl);
            sns.shareToQzone(this, title, url, content, list, null, false, "community");
        } else if (snsType == 4) {
            sns.sendCommunityTopicToSina(this, title, content, url, shareBmp, "community");
            // After sending to Weibo, an auth flow starts whenever Utils.getSinaState() is not 2.
            if (Utils.getSinaState() != 2) {
                authFromSina(false, 0);
            }
        } else if (snsType == 10) {
            // The IM share uses the post's inner URL, or builds one from the post id when that is
            // empty.
            String qbb6Url = mShareItem.innerUrl;
            if (TextUtils.isEmpty(qbb6Url)) {
                qbb6Url = Utils.generateCommunityPostDetailQbb6Url(pid);
            }
            BTShareUtils.shareToIM(this, getResources().getString(R.string.str_im_share_topic_title),
                    getShareFileUrl(mShareItem), content, qbb6Url, 3, type, null,
                    "community");
        }
    }

    /**
     * Returns the first file's URL, or its JSON data when the URL is empty, or null when there is
     * no first file.
     */
    private String getShareFileUrl(CommunityPostItem item) {
        String url = null;
        if (item == null) {
            return null;
        }
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return null;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
        } else {
            url = fileItem.gsonData;
        }
        return url;
    }

    /**
     * Works out where the first file's image lives and loads it through BTImageLoader at the
     * file's display size. A URL-only file maps to a cache file path, a local file to its existing
     * path, and a remote file to a fit-in image URL.
     */
    private Bitmap getShareBitmap(CommunityPostItem item) {
        if (item == null) {
            return null;
        }
        Bitmap bmp = null;
        String imgUrl = null;
        int screenWidth = 0;
        int screenHeight = 0;
        FileItem fileItem = null;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItem = item.fileItemList.get(0);
        }
        if (fileItem != null) {
            screenWidth = fileItem.displayWidth;
            screenHeight = fileItem.displayHeight;
            imgUrl = fileItem.cachedFile;
            // A file with a URL and no JSON data is looked up in the community cache as "<md5(id +
            // url)>.jpg". If hashing fails, "<id>.jpg" is used instead.
            if (!TextUtils.isEmpty(fileItem.url) && TextUtils.isEmpty(fileItem.gsonData)) {
                String encipherText = null;
                try {
                    encipherText = new MD5Digest().md5crypt(fileItem.id + fileItem.url);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(encipherText)) {
                    imgUrl = Config.getCommunityCachePath() + File.separator + fileItem.id + ".jpg";
                } else {
                    imgUrl = Config.getCommunityCachePath() + File.separator + encipherText + ".jpg";
                }
            } else {
                // The file data is built from the JSON once and stored on the file item, so later
                // calls such as getShareImageUrl reuse it.
                if (fileItem.fileData == null) {
                    if (fileItem.local) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    } else {
                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    }
                }
                if (fileItem.fileData != null) {
                    if (fileItem.local) {
                        if (fileItem.fileData instanceof LocalFileData) {
                            LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                            imgUrl = localFileData.getExistFilePath();
                        }
                    } else {
                        if (fileItem.fileData instanceof FileData) {
                            FileData fileData = (FileData) fileItem.fileData;
                            String[] sImgUrl = ImageUrlUtil.getFitinImageUrl(fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                            if (sImgUrl != null) {
                                // Index 1 of the fit-in URL pair is used for the bitmap, while
                                // getShareImageUrl takes index 0.
                                imgUrl = sImgUrl[1];
                            }
                        }
                    }
                }
            }
        }
        bmp = BTImageLoader.getCacheBitmap(SimpleImageLoader.with(this), imgUrl, screenWidth, screenHeight, 0, 2);

        return bmp;
    }

    /**
     * Joins the non-empty content parts in order and cuts the result to 140 characters. For
     * example, 200 characters of text yield the first 140, and a post with no contents yields an
     * empty string.
     */
    private String getShareContent(CommunityPostItem item) {
        if (item == null) {
            return null;
        }
        StringBuilder builder =  new StringBuilder();
        if (item.contents != null) {
            for (String content : item.contents) {
                if (!TextUtils.isEmpty(content)) {
                    builder.append(content);
                }
            }
        }
        if (builder.length() > 140) {
           return builder.substring(0, 140);
        }
        return builder.toString();
    }

    /**
     * Decides only from the first file item. A post with no files, or a null first file, counts as
     * not a video.
     */
    private boolean isVideoPost(CommunityPostItem item) {
        if (item == null) {
            return false;
        }
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return false;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return false;
        }
        return fileItem.isVideo;
    }

    /**
     * Returns the first file's URL when it has one. Otherwise it builds the file data if needed
     * and takes index 0 of the fit-in URL pair. Any exception there is printed and null is
     * returned.
     */
    private String getShareImageUrl(CommunityPostItem item) {
        String url = null;
        if (item == null) {
            return null;
        }
        if (item.fileItemList == null || item.fileItemList.isEmpty()) {
            return null;
        }
        FileItem fileItem = item.fileItemList.get(0);
        if (fileItem == null) {
            return null;
        }
        if (!TextUtils.isEmpty(fileItem.url)) {
            url = fileItem.url;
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
                        String[] sImgUrls = ImageUrlUtil.getFitinImageUrl((FileData)fileItem.fileData, fileItem.displayWidth, fileItem.displayHeight, true);
                        if (sImgUrls != null) {
                            url = sImgUrls[0];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return url;
    }


    /**
     * Sets the like flag on the first post with this id and clears its zaning flag. The count
     * moves by one only when isOK, so a failed request restores the flag without changing the
     * count.
     */
    private void updateLikeState(long pid, final boolean isLike, boolean isOK) {
        boolean isUpdated = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        isUpdated = true;
                        postItem.isLiked = isLike;
                        postItem.zaning = false;
                        if (isOK) {
                            if (isLike) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                        }
                        break;
                    }
                }
            }
        }
        if (isUpdated && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     *  在评论删除和添加的时候做修改
     * @param pid
     * @param replyNum 如果是删除的时候，对应的有多少回复，如果是添加不用传
     * @param isAdd 是否是添加
     */
    private void updateCommentNum(long pid, int replyNum, boolean isAdd) {
        // Every post with this id is updated, not just the first. Deleting one comment with 2
        // replies from a post with commentNum 3 and replyNum 5 leaves 2 and 3, and both counts are
        // clamped at 0.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (isAdd) {
                            postItem.commentNum++;
                        } else {
                            postItem.commentNum--;
                            if (postItem.commentNum < 0) {
                                postItem.commentNum = 0;
                            }
                            postItem.replyNum -= replyNum;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                    }
                }
            }
        }
        // The adapter is refreshed even when no post matched.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every post with this id gains or loses one reply, and the count is clamped at 0 on delete.
     * The adapter is always refreshed.
     */
    private void updateReplyNum(long pid, boolean isAdd) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 6) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (isAdd) {
                            postItem.replyNum++;
                        } else {
                            postItem.replyNum--;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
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


    private void playAdVideo(FileItem item) {
        FileDataUtils.playVideo(this,item);
    }

    /**
     * Both log helpers tag their events with this page's name from getPageName, and send them to
     * the community or ad channel of AliAnalytics.
     */
    private void logCommunityEvent(String event, String id, HashMap<String, String> args) {
        AliAnalytics.logCommunityV3(getPageName(), event, id, args);
    }

    private void logAdEvent(String event, String id, HashMap<String, String> args) {
        AliAnalytics.logAdV3(getPageName(), event, id, args);
    }

    /**
     * Builds the log arguments for the join click, with the current tag id as a string under
     * "tagId".
     */
    private HashMap<String, String> getTagLogArgs() {
        HashMap<String, String> args = new HashMap<>();
        long tid = mTagId;
        args.put("tagId", String.valueOf(tid));
        return args;
    }

    /**
     * Maps a share target to its log key. Unknown targets fall back to the IM key, the same key
     * used for target 10.
     */
    private String getSnsTypeKey(int snsType) {
        String snsKey = "Sns_Type_IM";
        if (snsType == 0) {
            snsKey = "Sns_Type_Wechat";
        } else if (snsType == 1) {
            snsKey = "Sns_Type_Wechat_Quan";
        } else if (snsType == 2) {
            snsKey = "Sns_Type_QQ";
        } else if (snsType == 3) {
            snsKey = "Sns_Type_QQ_Zone";
        } else if (snsType == 4) {
            snsKey = "Sns_Type_Weibo";
        } else if (snsType == 10) {
            snsKey = "Sns_Type_IM";
        }
        return snsKey;
    }

    /**
     * This name is used by every community and ad event logged from this page.
     */
    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }
}
