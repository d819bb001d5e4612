/*
 * Shows a scrolling list of event posts for a topic and handles what the user does with them.
 * mItems holds the rows in order: an optional scope header, the post rows, an optional topic title
 * row and an optional trailing "more" row. EventPostAdapter renders those rows, and the hook
 * methods near the top supply the scope, topic, counts and topic type; here they return neutral
 * defaults. The message receivers react to upload progress, upload status, new posts and likes.
 * Each finds the row with the matching pid, then either draws on that row's visible child view or
 * updates the item and notifies the adapter. All rows share one AudioPlayer, whose
 * EventAudioHolder tag records the playing post, and a share goes from showShareBar through the
 * share bar listener (and an optional login) to onShareTo.
 */
package com.dw.btime.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.btime.AgencySNS;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.community.my.MyCommunityActivity;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ClipboardUtils;
import com.dw.btime.core.utils.MD5Digest;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.file.FileData;
import com.bravero.webser.share.api.ShareTag;
import com.bravero.webser.share.api.ShareTagRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.event.view.EventPostListItem;
import com.dw.btime.event.view.EventPostListItemView;
import com.dw.btime.event.view.EventPostScopeItemView;
import com.dw.btime.media.AudioPlayer;
import com.dw.btime.media.largeview.BaseLargeViewActivity;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ShortUrlUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.QbbShareBar;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.activity.ActivityAudioZone;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The listener interfaces let each post row and the scope header report audio, reupload, scope,
 * topic, bottom-bar, content and ellipsize events back to this activity; getView attaches the
 * activity to each post view as all of these listeners on every bind.
 */
public class EventPostListBaseActivity extends BTUrlBaseActivity implements AudioPlayer.OnErrorListener,
        AudioPlayer.OnStateChangedListener, EventPostListItemView.AudioPlayListener, EventPostListItemView.OnReuploadListener,
        EventPostScopeItemView.OnScopeChangeListener, EventPostListItemView.OnTopicTitleClickListener,
        EventPostListItemView.OnBottomBarClickListener, EventPostListItemView.OnPostContentClickListener,
        EventPostListItemView.OnEllipsizListener {
    /**
     * Row kinds kept in BaseItem.itemType. getViewTypeCount returns 4, so every row type must stay
     * in 0..3 for the adapter's view recycling to work.
     */
    public static final int TYPE_POST = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_SCOPE = 2;
    public static final int TYPE_TOPIC = 3;
    /**
     * The TYPE_SHARE_* values are a separate set, held in shareType and passed to onShareTo rather
     * than stored on rows, so TYPE_SHARE_POST sharing the value 3 with TYPE_TOPIC does not mix
     * them. Post and ticket shares look up a post row by the tag, topic-only uses just the topic,
     * and tell uses the current user's own post.
     */
    public static final int TYPE_SHARE_POST = 3;
    public static final int TYPE_SHARE_TOPIC_ONLY = 0;
    public static final int TYPE_SHARE_TOPIC_TELL = 1;
    public static final int TYPE_SHARE_TOPIC_TICKET = 2;
    /**
     * A single shared "more" row. onMorePosts removes the last TYPE_MORE row before it appends a
     * page and adds this one back only when more pages exist, so the list holds at most one of it.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * The request id that onMore gets back from EventMgr for the next page; 0 until a page has
     * been requested.
     */
    protected long mMoreRequestId = 0;
    /**
     * The pid of the last post of the most recent page, updated only for the latest, owned and
     * rank scopes; for any other scope it keeps its old value.
     */
    protected long mLastId = 0;
    protected float mDensity;
    protected int mScreenWidth;
    protected int mAvatarWidth;
    protected int mAvatarHeight;
    /**
     * Set by onPause and cleared by onResume. While it is true, upload-status changes only set
     * mDataChanged instead of refreshing the list, and receivers show no error toasts.
     */
    protected boolean mPause = false;
    /**
     * A pending-refresh flag. notifyChangedIfNeed clears it only when an adapter exists to notify,
     * so it stays set while there is no adapter.
     */
    protected boolean mDataChanged = false;
    /**
     * Set when the server confirms that a locally created post was published.
     */
    protected boolean mPostChanged = false;
    protected boolean mHasJoined = false;
    protected AudioPlayer mAudioPlayer;
    protected View mParent;
    protected TextView mPostEmptyView;
    /**
     * A local image path placed in shareInfo when a topic with a picture is shared to the
     * community target.
     */
    protected String mHeadPicPath;
    /**
     * A value of 0 means no share-tag request is pending. The /share/tag/get receiver acts only on
     * a response whose requestId matches, and then resets this to 0.
     */
    protected long mShareTagRequestId = 0;
    protected ShareTag mShareTag;
    /**
     * onShareTo writes this before it requests the share tag, and the tag receiver reads it when
     * the response arrives, so it must not change between the two calls.
     */
    protected String mCommunityFlurryShareType = "event_topic";
    protected EventPostAdapter mAdapter;
    public static final String TAG = "EventPostListBaseActivity";

    /**
     * shareBar exists only after initSharebar. shareType (-1 before any share) and shareId are
     * saved by showShareBar so the share bar callback and the login callbacks can replay the share
     * later.
     */
    private QbbShareBar shareBar;
    private int shareType = -1;
    private long shareId = 0;
    /**
     * The row written by the current user. updateList and refreshPostItem set it whenever they
     * build a row with the user's uid, and getOwnEventPost fills it lazily.
     */
    protected EventPostListItem mOwnPost;

    /**
     * The default scope is null, which equals none of the scope strings compared in this class, so
     * scope-specific branches are skipped.
     */
    public String getPostScope(){
        return null;
    }

    public EventPost getPost() {
        return null;
    }

    /**
     * onShareTo passes the share tag here, which is a post id for post shares, while getView and
     * updateList pass 0.
     */
    public EventTopic getTopic(long postId) {
        return null;
    }

    protected boolean isSinglePost() {
        return false;
    }

    public boolean hasTopicResult(){
        return false;
    }

    public int getTopicAction() {
        return -1;
    }

    public int getTopicPostNum() {
        return 0;
    }

    public void setTopicPostNum(int num) {

    }

    /**
     * Callers pass null to ask for the topic-wide type and a post for a per-row type. The default
     * of -1 matches neither 1 nor 2, so hasSinglePost and isLastLoadedPost both return false.
     */
    public int getTopicType(EventPost post) {
        return -1;
    }

    protected boolean isOwnPage(){
        return false;
    }

    @Override
    public void onChange() {
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
    }

    @Override
    public void onTopicTitleClick(long topicId) {
    }

    /**
     * Reads the avatar size, screen width and density, and creates the one AudioPlayer that every
     * post row shares, with this activity as its error and state listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.event_topic_detail_head_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.event_topic_detail_head_height);
        // Sets up the Weibo share handler for this activity; onDestroy releases it with the
        // matching call.
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
        mDestroy = false;
        // The screen width is passed to every post row through setInfo when it is bound.
        Display display = getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mDensity = dm.density;
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    /**
     * Every receiver here matches a message to a row by the post id in its bundle, because
     * messages arrive for any post and not only those on screen.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/share/tag/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // The requestId filter drops responses to share-tag requests made elsewhere, and
                // resetting the id to 0 makes a repeated delivery a no-op.
                if (mShareTagRequestId != 0 && mShareTagRequestId == requestId) {
                    mShareTagRequestId = 0;
                    boolean from = bundle.getBoolean("from", false);
                    int shareFrom = bundle.getInt("share_from", 0);
                    ArrayList<String> shareInfo = bundle.getStringArrayList("gson_list");
                    ArrayList<String> thumbPl = bundle.getStringArrayList("filename");
                    String shareUrl = bundle.getString("share_url");
                    // On a failed response nothing is shared. On a successful but null response,
                    // mShareTag keeps its earlier value and is still passed on.
                    if (isMessageOK(msg)) {
                        ShareTagRes response = (ShareTagRes) msg.obj;
                        if (response != null) {
                            mShareTag = response.getShareTag();
                        }
                        // The community share screen opens only when the bundle's "from" flag is
                        // true; otherwise the tag is just cached in mShareTag.
                        if (from) {
                            BTShareUtils.shareToCommunity(EventPostListBaseActivity.this, mShareTag, shareUrl, shareInfo, thumbPl, mCommunityFlurryShareType);
                        }
                    }
                }
            }
        });

        // Progress is drawn straight onto the visible row through changeUploadProgress without
        // notifying the adapter. Ids of 0 or below, which is the default when the key is missing,
        // are ignored.
        registerMessageReceiver("MSG.EVENT.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null) {
                    int progress = data.getInt("upload_progress", 0);
                    long postId = data.getLong("event_post_id", 0);
                    if (postId <= 0) {
                        return;
                    }
                    changeUploadProgress(progress, postId);
                }
            }
        });

        // Stores the new upload status on the first row whose pid matches and stops there. The
        // list refreshes at once when the screen is visible and is deferred through mDataChanged
        // when it is paused.
        registerMessageReceiver("MSG.EVENT.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long postId = data.getLong("event_post_id", 0);
                int status = data.getInt("status", 0);
                if (mItems != null) {
                    BaseItem item;
                    for (int i = 0; i < mItems.size(); i++) {
                        item = mItems.get(i);
                        if (item.itemType == TYPE_POST) {
                            EventPostListItem eventItem = (EventPostListItem) mItems.get(i);
                            if (eventItem.pid == postId) {
                                eventItem.postState = status;
                                if (mPause) {
                                    mDataChanged = true;
                                } else {
                                    notifyChangedIfNeed(true);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        });
        // The bundle carries both the temporary local id and the server id, so the local
        // placeholder row can be swapped for the published post.
        registerMessageReceiver("/event/post/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                long localPostid = data.getLong("local_event_post_id", 0);
                long newPostid = data.getLong("event_post_id", 0);
                long topicId = data.getLong("event_topic_id", 0);
                EventMgr eventMgr = BTEngine.singleton().getEventMgr();
                eventMgr.getEventPost("latest", topicId, newPostid);
                // On success, refreshPostItem reads the post from EventMgr's "latest" cache under
                // the new id and replaces the local row.
                if (isMessageOK(msg)) {
                    mPostChanged = true;
                    refreshPostItem(localPostid, newPostid, topicId);
                } else if (isMessageError(msg)) {
                    if (!mPause) {
                        CommonUI.showError(EventPostListBaseActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Only success is reported; a failed report shows nothing.
        registerMessageReceiver("/event/post/report", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    CommonUI.showTipInfo(EventPostListBaseActivity.this, R.string.str_forum_topic_detail_report_succeed);
                }
            }
        });

        registerMessageReceiver("/event/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long postId = msg.getData().getLong("event_post_id", 0);
                // 15004: the post was already liked, so it is still marked as liked
                if (BaseActivity.isMessageOK(msg) || msg.arg1 == 15004) {
                    // The loop does not stop at the first match, so every row with this pid is
                    // marked liked, and likeNum is incremented only on a real success. For
                    // example, a row with 4 likes shows 5 after success but stays at 4 when the
                    // post was already liked.
                    boolean changed = false;
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item.itemType == TYPE_POST) {
                                EventPostListItem eventItem = (EventPostListItem) mItems.get(i);
                                if (eventItem.pid == postId) {
                                    if (BaseActivity.isMessageOK(msg)) {
                                        eventItem.likeNum++;
                                    }
                                    eventItem.liked = true;
                                    changed = true;
                                }
                            }
                        }
                    }
                    if (changed) {
                        notifyChangedIfNeed(true);
                    }
                } else {
                    if (!mPause) {
                        CommonUI.showError(EventPostListBaseActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Updates the post count on the scope header only when its row is on screen. Adapter index i
     * is list position i + headerCount, and the child index is that position minus the first
     * visible position. For example, with 1 header, first visible position 3 and 5 children,
     * adapter indices 2..6 are on screen, and index 4 maps to child 4 - 3 + 1 = 2.
     */
    protected void changePostNum(int postNum) {
        if (mListView == null || mItems == null) {
            return;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int firstIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();
        int index = -1;
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == TYPE_SCOPE) {
                index = i;
                break;
            }
        }
        if (index < 0 || index < firstIndex - headerCount || index >= firstIndex - headerCount + lastIndex) {
            return;
        }
        // Off-screen headers are skipped; they pick up the count the next time getView binds them.
        View v = mListView.getChildAt(index - firstIndex + headerCount);
        if (v != null) {
            try {
                if (v instanceof EventPostScopeItemView) {
                    ((EventPostScopeItemView) v).setPostNum(postNum, getTopicType(null), getPostScope(), hasTopicResult());
                }
            } catch (ClassCastException e) {

            }
        }
    }

    /**
     * Swaps the local placeholder for the published post. If EventMgr has no cached post under the
     * new id, the row is left as it is.
     */
    private void refreshPostItem(long localPostId, long newPostid, long topicId) {
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        EventPost newPost = eventMgr.getEventPost("latest", topicId, newPostid);
        if (newPost == null) {
            return;
        }

        if (mItems == null) {
            return;
        } else if (mItems.size() <= 0) {
            // An empty list gets the new post below a fresh scope header
            EventPostListItem newEventItem = new EventPostListItem(newPost, getTopicType(newPost), 0);
            // Inserting at 0 twice leaves the scope header first and the post second.
            mItems.add(0, newEventItem);
            mItems.add(0, new BaseItem(TYPE_SCOPE));
            notifyChangedIfNeed(true);
            return;
        } else if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_POST) {
                    EventPostListItem eventItem = (EventPostListItem) item;
                    // Only a row that is still in a local state and carries the local id is
                    // replaced, so a row that was already swapped is not hit twice.
                    if (EventMgr.isLocal(eventItem.postState) && eventItem.pid == localPostId) {
                        EventPostListItem newEventItem = new EventPostListItem(newPost, getTopicType(newPost), 0);
                        if (newEventItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                            mOwnPost = newEventItem;
                        }
                        // Each non-video image of the new item takes the cachedFile of the local
                        // item's image at the same index, and its loadState and loadTag are
                        // cleared so the loader treats it as a fresh item.
                        if (eventItem.fileItemList != null && eventItem.fileItemList.size() > 0) {
                            FileItem newFileItem = null;
                            for (int j = 0; j < eventItem.fileItemList.size(); j++) {
                                if (newEventItem.fileItemList != null && j < newEventItem.fileItemList.size()) {
                                    newFileItem = newEventItem.fileItemList.get(j);
                                }
                                if (newFileItem != null && !newFileItem.isVideo) {
                                    FileItem itemFile = eventItem.fileItemList.get(j);
                                    if (itemFile != null && !itemFile.isVideo) {
                                        newFileItem.cachedFile = itemFile.cachedFile;
                                        newFileItem.loadState = 0;
                                        newFileItem.loadTag = null;
                                    }
                                }
                            }
                        }
                        // The new item replaces the old one in place, so the row keeps its
                        // position in the list.
                        mItems.set(i, newEventItem);
                        notifyChangedIfNeed(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }

    /**
     * Pausing stops audio but passes false; onDestroy passes true.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        stopAudio(false);
    }

    /**
     * After this runs, mItems, mListView and mAdapter are null. Later receiver calls and adapter
     * calls see an empty list, and the checks on mItems and mListView in the helpers make them
     * return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        stopAudio(true);
        if (shareBar != null) {
            shareBar.setOnShareBarListener(null);
            shareBar.unInit();
        }
        // Removing queued callbacks and nulling mHandler stops posted work from running after
        // destroy; authFromQQ2 posts only while mHandler is non-null.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Passes the result on to the Weibo SSO handler and the Tencent listener, when they exist, so
     * a login started from this screen can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SsoHandler handler = BTEngine.singleton().getAgencySNS().getSsoHandler();
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (BTEngine.singleton().getAgencySNS().getTencentUiListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, BTEngine.singleton().getAgencySNS().getTencentUiListener());
        }
    }

    /**
     * force=true always notifies. force=false notifies only when an earlier change was deferred
     * through mDataChanged. Without an adapter the flag stays set.
     */
    protected void notifyChangedIfNeed(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Appends a page. It first drops the existing "more" row, scanning from the end where that row
     * sits, then adds post rows without checking them against rows already shown, and adds the
     * "more" row back when hasMore is true.
     */
    protected void onMorePosts(List<EventPost> postList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            final int index = mItems.size() - 1;
            for (int i = index; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (postList != null) {
            String scope = getPostScope();
            EventPost post;
            if (("latest".equals(scope) || "owned".equals(scope) || "rank".equals(scope)) && postList.size() > 0) {
                mLastId = postList.get(postList.size() - 1).getPid();
            }
            if (postList != null) {
                for (int i = 0; i < postList.size(); i++) {
                    post = postList.get(i);
                    if (post != null) {
                        EventPostListItem eventItem = new EventPostListItem(post, getTopicType(post), 0);
                        mItems.add(eventItem);
                    }
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        // Image loads in progress are stopped before the list changes.
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new EventPostAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when mState is 0 and moves the state to 3 before the request, so a second call
     * made before the state returns to 0 does nothing. A topicId of 0 or below loads the user's
     * own posts instead of a topic's.
     */
    protected void onMore(long topicId, String postScope, long userId) {
        if (mState == 0) {
            setState(3, false, false, true);
            if (topicId <= 0) {
                mMoreRequestId = BTEngine.singleton().getEventMgr().refreshOwnEventPostList(userId, false);
            } else {
                mMoreRequestId = BTEngine.singleton().getEventMgr().refreshEventPostList(topicId, postScope, userId, false);
            }
        }
    }

    /**
     * Rebuilds the whole list from a fresh page. Rows already on screen with the same pid are
     * updated and reused, so per-row state such as isEllipsized and audioProgress is kept. A null
     * list leaves the screen as it is.
     */
    protected void updateList(List<EventPost> list) {
        List<BaseItem> newItems = new ArrayList<BaseItem>();
        // A scope header is added only for topic lists outside the owned scope, and only when
        // there is a count or at least one post to show.
        if (!isSinglePost() && !"owned".equals(getPostScope())) {
            if (getTopicPostNum() > 0 || (list != null && !list.isEmpty())) {
                newItems.add(new BaseItem(TYPE_SCOPE));
            }
        }
        if (list != null) {
            EventPost post;
            String scope = getPostScope();
            if (("latest".equals(scope) || "owned".equals(scope) || "rank".equals(scope)) && list.size() > 0) {
                mLastId = list.get(list.size() - 1).getPid();
            }
            // A page of 20 or more is taken as full, so a "more" row is added; for example, 20
            // posts give a "more" row and 19 do not.
            boolean hasMore = list.size() >= 20;
            for (int i = 0; i < list.size(); i++) {
                post = list.get(i);
                if (post == null) {
                    continue;
                }
                // the hot scope skips posts that are still local
                if ("hot".equals(getPostScope())) {
                    int local = post.getLocal() != null ? post.getLocal() : -1;
                    if (local > 0) {
                        continue;
                    }
                }
                EventPostListItem eventItem = null;
                long pid = -1;
                if (post.getPid() != null) {
                    pid = post.getPid();
                }
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_POST) {
                            if (((EventPostListItem) mItems.get(j)).pid == pid) {
                                EventPostListItem oldItem = (EventPostListItem) mItems.get(j);
                                oldItem.update(post);
                                // Removing the matched row from the old list means that a pid
                                // appearing twice in the incoming page reuses the old row only
                                // once; the second copy becomes a new item.
                                mItems.remove(j);
                                eventItem = oldItem;
                                break;
                            }
                        }
                    }
                }
                if (eventItem == null) {
                    eventItem = new EventPostListItem(post, getTopicType(post), 0);
                }
                if (eventItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                    mOwnPost = eventItem;
                }
                newItems.add(eventItem);
            }

            // On a single-post page, a topic title row follows the post when the topic is known.
            if (isSinglePost() && getTopic(0) != null) {
                newItems.add(new BaseItem(EventPostListBaseActivity.TYPE_TOPIC));
            }
            // The "more" row is not added to an otherwise empty list.
            if (newItems.size() > 0 && hasMore) {
                newItems.add(mMoreItem);
            }

            stopFileLoad();
            // The new list is assigned before the adapter is notified, because the adapter reads
            // mItems directly.
            mItems = newItems;
            if (mAdapter == null) {
                mAdapter = new EventPostAdapter(this);
                if (mListView != null) {
                    mListView.setAdapter(mAdapter);
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // Owned and single-post pages use the screen-level empty view; single-post pages pass
            // a "post does not exist" message. Topic pages instead use mPostEmptyView, which
            // appears only when both the topic count and the page are empty.
            if ("owned".equals(getPostScope()) || isSinglePost()) {
                if (mItems != null && mItems.size() > 0) {
                    setEmptyVisible(false, false, null);
                } else {
                    setEmptyVisible(true, false, isSinglePost() ? getResources().getString(R.string.str_event_post_not_exist) : null);
                }
            } else {
                if (getTopicPostNum() <= 0 && list.isEmpty()) {
                    setPostEmptyVisible(true);
                } else {
                    setPostEmptyVisible(false);
                }
                if (!list.isEmpty()) {
                    setScopeEmptyVisible(false);
                }
            }
        }
    }

    /**
     * Uses the same visible-window mapping as changePostNum, and so reaches the scope header only
     * while it is on screen.
     */
    protected void setScopeEmptyVisible(boolean empty) {
        if (mListView == null || mItems == null) {
            return;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int headerIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();
        int scopeIndex = -1;
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == TYPE_SCOPE) {
                scopeIndex = i;
                break;
            }
        }
        if (scopeIndex < 0 || scopeIndex < headerIndex - headerCount || scopeIndex >= headerIndex - headerCount + lastIndex) {
            return;
        }
        View v = mListView.getChildAt(scopeIndex - headerIndex + headerCount);
        if (v != null) {
            try {
                if (v instanceof EventPostScopeItemView) {
                    ((EventPostScopeItemView) v).setEmptyVisible(empty);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Visibility changes only when it differs from the requested state. Showing replaces both GONE
     * and INVISIBLE, and hiding always uses GONE.
     */
    protected void setPostEmptyVisible(boolean visible) {
        if (mPostEmptyView == null) {
            return;
        }
        if (visible) {
            if (mPostEmptyView.getVisibility() == View.GONE || mPostEmptyView.getVisibility() == View.INVISIBLE) {
                mPostEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPostEmptyView.getVisibility() == View.VISIBLE) {
                mPostEmptyView.setVisibility(View.GONE);
            }
        }
    }

    protected void setPopopBgVisible(boolean visible) {
    }

    /**
     * Values of 100 or more are drawn as 99; for example, 100 and 130 both show 99. The progress
     * exists only on the view, so a row that is rebound does not show it.
     */
    protected void changeUploadProgress(int progress, long postId) {
        if (mItems == null || mListView == null) {
            return;
        }
        if (progress >= 100) {
            progress = 99;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int headerIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();
        int index = -1;
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == TYPE_POST) {
                EventPostListItem eventItem = (EventPostListItem) mItems.get(i);
                if (eventItem.pid == postId) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0 || index < headerIndex - headerCount || index >= headerIndex - headerCount + lastIndex) {
            return;
        }
        View v = mListView.getChildAt(index - headerIndex + headerCount);
        if (v != null) {
            try {
                if (v instanceof EventPostListItemView) {
                    ((EventPostListItemView) v).setUploadProgress(progress);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is capped at 100 and stored on the item, and it is also drawn on the child view.
     * getChildAt returns null for an index outside its children, so an off-screen row gets only
     * the stored value.
     */
    protected void changeAudioProgress(int audioProgress, long postId) {
        if (mItems == null || mListView == null) {
            return;
        }
        if (audioProgress > 100) {
            audioProgress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int headerIndex = mListView.getFirstVisiblePosition();
        BaseItem item;
        EventPostListItem postItem;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == TYPE_POST) {
                postItem = (EventPostListItem) mItems.get(i);
                if (postItem.pid == postId) {
                    postItem.audioProgress = audioProgress;
                    View v = mListView.getChildAt(i - headerIndex + headerCount);
                    if (v != null) {
                        try {
                            if (v instanceof EventPostListItemView) {
                                ((EventPostListItemView) v).setAudioProgress(audioProgress);
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }

    // Position of the scope header item in the list, or -1
    private int indexOfScopeItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == EventPostListBaseActivity.TYPE_SCOPE) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // True when a topic of type 1 or 2 holds exactly one post
    private boolean hasSinglePost() {
        int count = 0;
        if (getTopicType(null) == 1
                || getTopicType(null) == 2) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_POST) {
                        count++;
                    }
                }
            }
        }
        return count == 1 ? true : false;
    }

    // True when the position is the last post of a fully loaded topic of type 1 or 2
    private boolean isLastLoadedPost(int position) {
        int lastPostIndex = -1;
        if (getTopicType(null) == 1
                || getTopicType(null) == 2) {
            if (mItems != null) {
                // The scan runs from the end, so a "more" row found before any post means more
                // pages exist, and no loaded post counts as the last one.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null) {
                        if (item.itemType == EventPostListBaseActivity.TYPE_POST) {
                            lastPostIndex = i;
                            break;
                        } else if (item.itemType == EventPostListBaseActivity.TYPE_MORE) {
                            return false;
                        }
                    }
                }
            }
        }
        return lastPostIndex == position ? true : false;
    }

    /**
     * Passed to setInfo as the last-row flag. Every row gets true when the topic holds one post or
     * the page shows a single post; otherwise only the last loaded post gets it.
     */
    private boolean isLastPostRow(int position) {
        return hasSinglePost() || isLastLoadedPost(position)
                || isSinglePost();
    }

    /**
     * unsetPlayer is true on destroy and when switching to another post, and false on pause.
     */
    private void stopAudio(boolean unsetPlayer) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(unsetPlayer);
        }
    }

    /**
     * Tapping the post that is playing pauses it, and tapping it again resumes it. Any other tap
     * stops the current track, and if a URL is given, starts the new one with a fresh holder as
     * the player's tag. A visit is recorded only when playback starts.
     */
    private void playAudio(long postId, String url, String id) {
        Flurry.logEvent("Event Play Audio");
        if (mAudioPlayer != null) {
            final EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null) {
                if (holder.id == postId) {
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.pausePlay();
                        return;
                    } else if (mAudioPlayer.isPaused()) {
                        mAudioPlayer.startFromPaused();
                        return;
                    }
                }
                stopAudio(true);
            }
            // When the URL is null, the earlier track has already been stopped but nothing new
            // starts.
            if (url == null) {
                return;
            }
            EventAudioHolder newHolder = new EventAudioHolder();
            newHolder.id = postId;
            mAudioPlayer.startPlay(url, id, newHolder);
            EventMgr eventMgr = BTEngine.singleton().getEventMgr();
            eventMgr.requestAddVisit(postId);
        }
    }

    private void updateAudioState(EventAudioHolder holder, int state) {
        final ActivityAudioZone playerView = findAudioZone(holder);
        if (playerView != null) {
            playerView.stateChanged(state);
        }
    }

    /**
     * Finds the audio view of the row that is playing, or returns null when the row is gone or off
     * screen; the visible-window mapping is the same as in changePostNum.
     */
    private ActivityAudioZone findAudioZone(EventAudioHolder holder) {
        int position = -1;
        if (mItems == null) {
            return null;
        }
        int i = 0;
        BaseItem item = null;
        for (i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == TYPE_POST) {
                EventPostListItem eventItem = (EventPostListItem) mItems.get(i);
                if (eventItem.pid == holder.id) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return null;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int headerIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();
        if (position < headerIndex - headerCount || position >= headerIndex - headerCount + lastIndex) {
            return null;
        }
        EventPostListItemView itemView = (EventPostListItemView) mListView.getChildAt(position - headerIndex + headerCount);
        return itemView.getAudioPlayerView();
    }

    @Override
    public void onAudioPlay(long postId, String url, String fileName) {
        playAudio(postId, url, fileName);
    }

    /**
     * The seek position is cached for any post, but the player itself seeks only when that post is
     * the one loaded. The stored progress is then updated from the new position.
     */
    @Override
    public void onSeekTo(final int msec, final long postId) {
        if (mAudioPlayer != null) {
            mAudioPlayer.updateSeekCache(msec, postId);
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null && holder.id == postId) {
                mAudioPlayer.seekTo(msec);
            }
            updateAudioPosition(msec, postId);
        }
    }

    /**
     * The item's stored progress is updated only while its row is visible, because the duration
     * comes from the row's audio view; progress = position * 100 / duration, so 30000 ms of 120000
     * ms gives 25.
     */
    private void updateAudioPosition(int position, long postId) {
        if (mItems == null) {
            return;
        }
        int id = -1;
        ActivityAudioZone playerView = null;
        EventPostListItem item = null;
        int i;
        for (i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == TYPE_POST) {
                item = (EventPostListItem) mItems.get(i);
                if (item.pid == postId) {
                    id = i;
                    break;
                }
            }
        }
        if (id == -1) {
            return;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int headerIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();
        if (id >= headerIndex - headerCount && id < headerIndex - headerCount + lastIndex) {
            EventPostListItemView itemView = (EventPostListItemView) mListView.getChildAt(id - headerIndex + headerCount);
            if (itemView != null) {
                playerView = itemView.getAudioPlayerView();
            }
        }
        if (playerView != null) {
            final int progress;
            if (playerView.getDuration() > 0 && item != null) {
                progress = position * 100 / (int) playerView.getDuration();
                item.audioProgress = progress;
            }
        }
    }

    /**
     * Reaches the view only when the playing flag is set. State 0 also resets the row's stored and
     * drawn progress to 0.
     */
    @Override
    public void onStateChanged(final int state, final boolean playing) {
        if (mAudioPlayer != null) {
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null && playing) {
                updateAudioState(holder, state);
                if (state == 0) {
                    changeAudioProgress(0, holder.id);
                }
            }
        }
    }

    /**
     * Progress is position * 100 / duration; for example, 45000 ms of 90000 ms gives 50. Positions
     * of 0 are not cached, and a progress of 0 is not drawn.
     */
    @Override
    public void onPosition(int position) {
        if (mAudioPlayer != null) {
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null) {
                ActivityAudioZone playerView = findAudioZone(holder);
                if (playerView != null) {
                    if (position > 0 && mAudioPlayer != null) {
                        mAudioPlayer.updateSeekCache(position, holder.id);
                    }
                    long duration = playerView.getDuration();
                    if (duration > 0) {
                        int progress = (int) (position * 100 / duration);
                        if (progress > 0) {
                            changeAudioProgress(progress, holder.id);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(int error) {
        CommonUI.showError(this, error);
    }

    /**
     * Returns the cached own row when there is one; otherwise it takes the first post row whose
     * uid matches the current user. It returns null when the user has no post in the list.
     */
    protected EventPostListItem getOwnEventPost() {
        if (mOwnPost == null && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_POST) {
                    EventPostListItem eventItem = (EventPostListItem) item;
                    if (eventItem.uid == BTEngine.singleton().getUserMgr().getUID()) {
                        mOwnPost = eventItem;
                        break;
                    }
                }
            }
        }
        return mOwnPost;
    }

    /**
     * Only a post whose cached local value is 3 is resent. Its row's postState becomes 1 and the
     * list refreshes before the request goes out.
     */
    @Override
    public void onReupload(long topicId, long postId) {
        if (!BTNetWorkUtils.networkIsAvailable(this)) {
            CommonUI.showTipInfo(this, R.string.err_server_exception);
            return;
        }
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        EventPost post = eventMgr.getEventPost(getPostScope(), topicId, postId);
        if (post != null && post.getLocal() != null && post.getLocal() == 3) {
            boolean changed = false;
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_POST) {
                        EventPostListItem eventItem = (EventPostListItem) mItems.get(i);
                        if (eventItem.pid == postId) {
                            eventItem.postState = 1;
                            changed = true;
                            break;
                        }
                    }
                }
            }
            if (changed) {
                notifyChangedIfNeed(true);
            }
            eventMgr.reuploadEventPost(post);
        }
    }

    /**
     * Logs the tap and sends the request; the like receiver updates the row when the result comes
     * back.
     */
    @Override
    public void onLike(long postId, long topicId, String trackInfo) {
        likePost(postId, topicId, trackInfo);
    }

    @Override
    public void onShare(long postId, long topicId) {
        showPostShareBar(postId, topicId);
    }

    private void likePost(long postId, long topicId, String trackInfo) {
        logTrackEvent("Like", trackInfo);
        BTEngine.singleton().getEventMgr().requestAddLike(getPostScope(), postId, topicId);
    }

    private void showPostShareBar(long postId, long topicId) {
        showShareBar(TYPE_SHARE_POST, postId, topicId);
    }

    /**
     * A video's file data is built lazily from gsonData, as local or remote data depending on the
     * local flag. Playback also records a visit and stops any audio.
     */
    @Override
    public void onPlayVideo(long topicId, long postId) {
        Flurry.logEvent("Event Play Video");
        if (mItems != null) {
            EventPostListItem item = null;
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_POST) {
                    item = (EventPostListItem) mItems.get(i);
                    if (item.pid == postId) {
                        break;
                    }
                }
            }
            if (item != null && item.video != null) {
                if (item.video.fileData == null) {
                    if (item.video.local) {
                        item.video.fileData = FileDataUtils.createLocalFileData(item.video.gsonData);
                    } else {
                        item.video.fileData = FileDataUtils.createFileData(item.video.gsonData);
                    }
                }
                if (item.video.fileData != null) {
                    logTrackEvent("Click_Video", item.logTrackInfo);
                    playVideo(0, 0, item.video.local, item.video.fileData, false, true, true);
                    BTEngine.singleton().getEventMgr().requestAddVisit(postId);
                    stopAudio(true);
                }
            }
        }
    }

    /**
     * The post is read from the owned-scope cache with topic 0 in the owned scope, from getPost on
     * a single-post page, and otherwise from the current scope's cache.
     */
    @Override
    public void onPhoto(long topicId, long postId) {
        Flurry.logEvent("Event View Photo");
        Intent intent = new Intent(this, BaseLargeViewActivity.class);
        ArrayList<String> hrefs = new ArrayList<String>();
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        EventPost post = null;
        if ("owned".equals(getPostScope())) {
            post = eventMgr.getEventPost("owned", 0, postId);
        } else {
            if (isSinglePost()) {
                post = getPost();
            } else {
                post = eventMgr.getEventPost(getPostScope(), topicId, postId);
            }
        }
        if (post != null) {
            logTrackEvent("View_Image", post.getLogTrackInfo());
            List<EventPostItem> items = post.getItemList();
            if (items != null) {
                for (int j = 0; j < items.size(); j++) {
                    EventPostItem item = items.get(j);
                    // Only entries whose type is 0 go into gson_list. When the post is not found,
                    // the viewer still opens with an empty list and a visit is still recorded.
                    if (item != null && item.getType() != null && item.getType() == 0) {
                        String url = item.getData();
                        hrefs.add(url);
                    }
                }
            }
        }
        intent.putStringArrayListExtra("gson_list", hrefs);
        startActivity(intent);
        eventMgr.requestAddVisit(postId);
    }


    @Override
    public void onAvatarClick(long uid) {
        startActivity(MyCommunityActivity.buildIntent(this, uid));
    }

    /**
     * Must be called before showShareBar, which does nothing while shareBar is null. For targets 4
     * and 5 the share runs at once when the saved login state is 2; otherwise a login starts, and
     * its callback replays onShareTo.
     */
    protected void initSharebar() {
        shareBar = new QbbShareBar(this, 3);
        shareBar.setOnShareBarListener(new QbbShareBar.OnQbbShareBarListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onShare(int shareTo) {
                if (shareTo == 4) {
                    if (Utils.getSinaState() == 2) {
                        onShareTo(shareTo, shareType, shareId);
                    } else {
                        authFromSina(false, 0);
                    }
                } else if (shareTo == 5) {
                    if (Utils.getTencentState() == 2) {
                        onShareTo(shareTo, shareType, shareId);
                    } else {
                        authFromQQ2(false, 0);
                    }
                } else {
                    onShareTo(shareTo, shareType, shareId);
                }
            }
        });
    }

    private EventPostListItem findPostItem(long postId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_POST) {
                    EventPostListItem eventItem = (EventPostListItem) item;
                    if (eventItem.pid == postId) {
                        return eventItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks the content type passed to the IM share: 4 when postType is 1, 3 when there is audio
     * plus at least one file item, and otherwise 2, which is also the result for a null item.
     */
    private int getShareType(EventPostListItem eventItem) {
        if (eventItem == null) {
            return 2;
        }
        if (eventItem.postType == 1) {
            return 4;
        }
        if (eventItem.audioData != null && eventItem.fileItemList != null && !eventItem.fileItemList.isEmpty()) {
            return 3;
        }
        return 2;
    }

    /**
     * Uses the video for postType 1 and otherwise the first file item. It returns "" for a null
     * item or file item, null when the media or its file data is missing, and otherwise the first
     * element of the fit-in URL pair.
     */
    private String getShareImageUrl(EventPostListItem eventItem) {
        if (eventItem == null) {
            return "";
        }
        if (eventItem.postType == 1) {
            if (eventItem.video == null) {
                return null;
            }
        } else {
            if (eventItem.fileItemList == null || eventItem.fileItemList.size() <= 0) {
                return null;
            }
        }
        FileItem fileItem;
        if (eventItem.postType == 1) {
            fileItem = eventItem.video;
        } else {
            fileItem = eventItem.fileItemList.get(0);
        }
        if (fileItem == null) {
            return "";
        }
        if (fileItem.fileData == null) {
            fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (fileItem.fileData == null) {
                return null;
            }
        }
        String imageUrl = null;
        String[] displayUrl = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                fileItem.displayWidth, fileItem.displayHeight, true);
        if (displayUrl != null) {
            imageUrl = displayUrl[0];
        }
        return imageUrl;
    }

    /**
     * Builds file data as local or remote to match the file item. A local file gives its existing
     * path, and a remote one gives the second element of the fit-in pair, whereas getShareImageUrl
     * takes the first.
     */
    private String getSharePicturePath(EventPostListItem item) {
        if (item == null) {
            return "";
        }
        if (item.postType == 1) {
            if (item.video == null) {
                return null;
            }
        } else {
            if (item.fileItemList == null || item.fileItemList.size() <= 0) {
                return null;
            }
        }
        FileItem fileItem;
        if (item.postType == 1) {
            fileItem = item.video;
        } else {
            fileItem = item.fileItemList.get(0);
        }
        if (fileItem == null) {
            return "";
        }
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
            if (fileItem.fileData == null) {
                return null;
            }
        }
        String picturePath = null;
        if (fileItem.local) {
            if (fileItem.fileData instanceof LocalFileData) {
                picturePath = ((LocalFileData) fileItem.fileData).getExistFilePath();
            }
        } else {
            if (fileItem.fileData instanceof FileData) {
                String[] displayUrl = ImageUrlUtil.getFitinImageUrl((FileData) fileItem.fileData,
                        fileItem.displayWidth, fileItem.displayHeight, true);
                if (displayUrl != null) {
                    picturePath = displayUrl[1];
                }
            }
        }
        return picturePath;
    }

    /**
     * Every image is sized to 1280 by 1280. Local files add nothing, and if any file's data cannot
     * be built the whole result is null; an empty result is also null, not an empty list.
     */
    private ArrayList<String> getShareImageUrls(EventPostListItem item) {
        ArrayList<String> imageUrls = null;
        if (item == null) {
            return null;
        }
        if (item.postType == 1) {
            if (item.video == null) {
                return null;
            }
        } else {
            if (item.fileItemList == null || item.fileItemList.size() <= 0) {
                return null;
            }
        }
        List<FileItem> itemFiles = new ArrayList<FileItem>();
        if (item.postType == 1) {
            itemFiles.add(item.video);
        } else {
            itemFiles = item.fileItemList;
        }
        if (itemFiles != null) {
            for (int count = 0; count < itemFiles.size(); count++) {
                FileItem itemFile = itemFiles.get(count);
                if (itemFile != null) {
                    if (itemFile.fileData == null) {
                        if (itemFile.local) {
                            itemFile.fileData = FileDataUtils.createLocalFileData(itemFile.gsonData);
                        } else {
                            itemFile.fileData = FileDataUtils.createFileData(itemFile.gsonData);
                        }
                        if (itemFile.fileData == null) {
                            return null;
                        }
                    }
                    String imageUrl = null;
                    if (!itemFile.local) {
                        if (itemFile.fileData instanceof FileData) {
                            String[] displayUrl = ImageUrlUtil.getFitinImageUrl((FileData) itemFile.fileData,
                                    1280, 1280, true);
                            imageUrl = null;
                            if (displayUrl != null) {
                                imageUrl = displayUrl[0];
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (imageUrls == null) {
                            imageUrls = new ArrayList<>();
                        }
                        imageUrls.add(imageUrl);
                    }
                }
            }
        }
        return imageUrls;
    }

    /**
     * An explicit share URL on the topic wins. Otherwise the link is built from a string resource,
     * a test or live host chosen by the config, the secret (empty when there is none) and the
     * topic id in base 62. A tracking id is then added, and a null topic gives "".
     */
    protected String getTopicShareUrl(EventTopic topic) {
        if (topic == null) {
            return "";
        }
        String shareUrl = "";
        if (!TextUtils.isEmpty(topic.getShareUrl())) {
            shareUrl = topic.getShareUrl();
        } else if (TextUtils.isEmpty(topic.getSecret())) {
            if (!BTEngine.singleton().getConfig().isTestServer()) {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://qbb6.com/event/topic/", "",
                        ShortUrlUtil.convertLongTo62(topic.getTid()));
            } else {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://test.qbb6.com/event/topic/", "",
                        ShortUrlUtil.convertLongTo62(topic.getTid()));
            }
        } else {
            if (!BTEngine.singleton().getConfig().isTestServer()) {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://qbb6.com/event/topic/", topic.getSecret(),
                        ShortUrlUtil.convertLongTo62(topic.getTid()));
            } else {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://test.qbb6.com/event/topic/", topic.getSecret(),
                        ShortUrlUtil.convertLongTo62(topic.getTid()));
            }
        }
        return Utils.addTrackIdToURL(this, shareUrl);
    }

    /**
     * Built the same way as the topic link, but from the post's shareUrl, secret and pid.
     */
    private String getPostShareUrl(EventPostListItem item) {
        if (item == null) {
            return "";
        }
        String shareUrl = "";
        if (!TextUtils.isEmpty(item.shareUrl)) {
            shareUrl = item.shareUrl;
        } else if (TextUtils.isEmpty(item.secret)) {
            if (!BTEngine.singleton().getConfig().isTestServer()) {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://qbb6.com/event/post/", "",
                        ShortUrlUtil.convertLongTo62((item.pid)));
            } else {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://test.qbb6.com/event/post/", "",
                        ShortUrlUtil.convertLongTo62((item.pid)));
            }
        } else {
            if (!BTEngine.singleton().getConfig().isTestServer()) {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://qbb6.com/event/post/", item.secret,
                        ShortUrlUtil.convertLongTo62((item.pid)));
            } else {
                shareUrl = getResources().getString(R.string.str_article_share_url,
                        "http://test.qbb6.com/event/post/", item.secret,
                        ShortUrlUtil.convertLongTo62((item.pid)));
            }
        }
        return Utils.addTrackIdToURL(this, shareUrl);
    }

    /**
     * A picture containing "http" maps to a cache file named by the MD5 of the topic id joined
     * with the picture, or by the topic id alone when hashing fails; topic 12 would then give
     * <cache>/12.jpg. Any other non-empty picture is parsed as file data and sized to the
     * thumbnail dimensions, and an empty picture gives null.
     */
    protected String getTopicThumbPath(long topicId, String picture) {
        if (!TextUtils.isEmpty(picture)) {
            File file = new File(Config.getEventCachePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            int w = getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_width);
            int h = getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_height);
            String path = null;
            if (picture.contains("http")) {
                String md5Str = "";
                try {
                    MD5Digest digest = new MD5Digest();
                    md5Str = digest.md5crypt(topicId + picture);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(md5Str)) {
                    path = Config.getEventCachePath() + File.separator
                            + topicId + ".jpg";
                } else {
                    path = Config.getEventCachePath() + File.separator
                            + md5Str + ".jpg";
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(picture);
                if (fileData == null) {
                    return null;
                }
                String[] sizeUrl = ImageUrlUtil.getFitinImageUrl(fileData, w, h, true);
                if (sizeUrl != null) {
                    path = sizeUrl[1];
                }
            }
            return path;
        }
        return null;
    }

    /**
     * Sends a share to one target: 4 Weibo, 9 community, 5 Tencent Weibo, 3 QQ Zone, 2 QQ, 0
     * WeChat, 1 WeChat timeline, 6 SMS, 7 copy link and 10 IM. The tag is looked up in two ways:
     * as a topic id through getTopic and as a post pid through findPostItem. Post and
     * ticket shares stop with a tip while the post is still in a local, uploading state, and in
     * that case nothing is logged.
     */
    public void onShareTo(int shareTo, int shareType, long tag) {
        // With no topic, the title and description stay empty, topicId stays 0 and logInfo stays
        // null, so topic shares still go out with blank text.
        EventTopic topic = getTopic(tag);
        String logInfo = null;
        String title = "";
        String des = "";
        String picture = "";
        long topicId = 0;
        if (topic != null) {
            logInfo = topic.getLogTrackInfo();
            title = topic.getTitle();
            des = topic.getDes();
            picture = topic.getPicture();
            if (topic.getTid() != null) {
                topicId = topic.getTid();
            }
        }
        if (shareTo == 4) {
            if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    String postUrl = getPostShareUrl(item);
                    String str = getResources().getString(R.string.str_event_post_share_sina,
                            getResources().getString(R.string.str_event_topic_qbb6), item.des, postUrl);
                    // The text is held to 140 characters by cutting the description by the
                    // overflow plus 5 and adding "...". For example, a 160-character text with a
                    // 60-character description keeps 60 - 20 - 5 = 35 characters of it.
                    int extraLen = 140;
                    if (str.length() > extraLen) {
                        String content = item.des.substring(0, item.des.length() - (str.length() - extraLen) - 5) + "...";
                        str = getResources().getString(R.string.str_event_post_share_sina,
                                getResources().getString(R.string.str_event_topic_qbb6), content, postUrl);
                    }
                    shareToSina(str, item.des, "", getSharePicturePath(item), getPostShareUrl(item), "event_post");
                }
            } else {
                if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                    EventPostListItem item = findPostItem(tag);
                    if (item != null) {
                        if (EventMgr.isLocal(item.postState)) {
                            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                            return;
                        }
                        logInfo = item.logTrackInfo;
                        shareToSina(BTShareUtils.getShareEventTopicString(this, title, getPostShareUrl(item), true, true, shareType, true),
                                item.des, "", getSharePicturePath(item), getPostShareUrl(item), "event_post");
                    }
                } else {
                    shareToSina(BTShareUtils.getShareEventTopicString(this, title, getTopicShareUrl(topic), true, true, shareType, true),
                            title, des, getTopicThumbPath(topicId, picture), getTopicShareUrl(topic), "event_topic");
                }
            }
            // Logged for every Weibo branch; when no post row was found, logInfo is still the
            // topic's value.
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_Weibo", null, null, null, null, null, null, null));
        } else if (shareTo == 9) {
            String shareUrl = null;
            String secret = null;
            ArrayList<String> shareInfo = null;
            ArrayList<String> thumbPl = null;
            int shareFrom = -1;
            long itemId = 0;
            // Post and ticket shares send the post's id, secret and link. A video contributes its
            // gsonData as the thumbnail and its cached file as share info, while images contribute
            // only their gsonData. shareFrom is 2 for the user's own post and 3 for anyone else's.
            if (shareType == TYPE_SHARE_POST || shareType == TYPE_SHARE_TOPIC_TICKET) {
                mCommunityFlurryShareType = "event_post";
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    itemId = item.pid;
                    secret = item.secret;
                    shareUrl = getPostShareUrl(item);
                    if (item.video != null) {
                        if (!TextUtils.isEmpty(item.video.gsonData)) {
                            thumbPl = new ArrayList<String>();
                            thumbPl.add(item.video.gsonData);
                        }
                        if (!TextUtils.isEmpty(item.video.cachedFile)) {
                            shareInfo = new ArrayList<String>();
                            shareInfo.add(item.video.cachedFile);
                        }
                    } else {
                        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                            for (FileItem itemFile : item.fileItemList) {
                                if (itemFile == null || TextUtils.isEmpty(itemFile.gsonData)) {
                                    continue;
                                }
                                if (thumbPl == null) {
                                    thumbPl = new ArrayList<String>();
                                }
                                thumbPl.add(itemFile.gsonData);
                            }
                        }
                    }
                    shareFrom = item.uid == BTEngine.singleton().getUserMgr().getUID() ? 2 : 3;
                }
            } else {
                // A topic share uses shareFrom 1 and pairs the topic picture with mHeadPicPath.
                // shareFrom stays -1 when neither a topic nor a post row is found.
                mCommunityFlurryShareType = "event_topic";
                if (topic != null) {
                    itemId = topic.getTid() == null ? 0 : topic.getTid();
                    secret = topic.getSecret();
                    shareUrl = getTopicShareUrl(topic);
                    logInfo = topic.getLogTrackInfo();
                    if (!TextUtils.isEmpty(topic.getPicture())) {
                        thumbPl = new ArrayList<String>();
                        shareInfo = new ArrayList<String>();
                        thumbPl.add(topic.getPicture());
                        shareInfo.add(mHeadPicPath);
                    }
                    shareFrom = 1;
                }
            }
            // Only the share-tag request is sent here; the actual community share happens in the
            // /share/tag/get receiver once the response arrives.
            mShareTagRequestId = BTEngine.singleton().getCommonMgr().refreshShareTag(itemId, secret, shareFrom,
                    1, true, shareUrl, thumbPl, shareInfo);
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_Community", null, null, null, null, null, null, null));
        } else if (shareTo == 5) {
            if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    String str = getResources().getString(R.string.str_event_post_share_detail, getPostShareUrl(item));
                    String fmt = getResources().getString(R.string.str_event_post_share, item.des, title, str);
                    int extraLen = 140;
                    if (fmt.length() > extraLen) {
                        String content = item.des.substring(0, item.des.length() - (fmt.length() - extraLen) - 5) + "...";
                        fmt = getResources().getString(R.string.str_event_post_share, content, title, str);
                    }
                    shareToTencentWeibo(fmt, getPostShareUrl(item));
                }
            } else {
                if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                    EventPostListItem item = findPostItem(tag);
                    if (item != null) {
                        if (EventMgr.isLocal(item.postState)) {
                            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                            return;
                        }
                        shareToTencentWeibo(BTShareUtils.getShareEventTopicString(this, title, getPostShareUrl(item), true, true, shareType), getPostShareUrl(item));
                    }
                } else {
                    shareToTencentWeibo(BTShareUtils.getShareEventTopicString(this, title, getTopicShareUrl(topic), true, true, shareType), getTopicThumbPath(topicId, picture));
                }
            }
        } else if (shareTo == 3) {
            if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    shareToQQZone(getResources().getString(R.string.str_event_post_share_qq, title), item.des, getPostShareUrl(item), getShareImageUrls(item), "event_post");
                }
            } else {
                if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                    EventPostListItem item = findPostItem(tag);
                    if (item != null) {
                        if (EventMgr.isLocal(item.postState)) {
                            CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                            return;
                        }
                        logInfo = item.logTrackInfo;
                        shareToQQZone(getResources().getString(R.string.str_event_topic_share_ticket_simple, title), item.des, getPostShareUrl(item), getShareImageUrls(item), "event_post");
                    }
                } else if (shareType == TYPE_SHARE_TOPIC_TELL) {
                    // Tell shares need the user's own post: its text is combined with the topic
                    // link and the topic picture, and nothing is shared when the user has no post.
                    EventPostListItem item = getOwnEventPost();
                    if (item != null) {
                        logInfo = item.logTrackInfo;
                        ArrayList<String> pl = new ArrayList<String>();
                        pl.add(picture);
                        shareToQQZone(getResources().getString(R.string.str_event_topic_share_qq_tell, title), item.des, getTopicShareUrl(topic), pl, "event_topic");
                    }
                } else {
                    String fmt = getResources().getString(R.string.str_event_topic_share_only, title);
                    ArrayList<String> pl = new ArrayList<String>();
                    pl.add(picture);
                    shareToQQZone(fmt, des, getTopicShareUrl(topic), pl, "event_topic");
                }
            }
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_QQ_Zone", null, null, null, null, null, null, null));
        } else if (shareTo == 2) {
            // Each of the four share types has its own branch; tell and ticket do nothing when the
            // needed post row is missing, but the share is still logged.
            if (shareType == TYPE_SHARE_TOPIC_ONLY) {
                String shareTitleStr = getResources().getString(R.string.str_event_topic_share_only, title);
                shareToQQ(getTopicShareUrl(topic), shareTitleStr, des, picture, "event_topic");
            } else if (shareType == TYPE_SHARE_TOPIC_TELL) {
                EventPostListItem item = getOwnEventPost();
                if (item != null) {
                    logInfo = item.logTrackInfo;
                    String shareTitleStr = getResources().getString(R.string.str_event_topic_share_qq_tell, title);
                    shareToQQ(getTopicShareUrl(topic), shareTitleStr, item.des, picture, "event_topic");
                }
            } else if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    String shareTitleStr = getResources().getString(R.string.str_event_topic_share_ticket_simple, title);
                    shareToQQ(getPostShareUrl(item), shareTitleStr, item.des, getSharePicturePath(item), "event_post");
                }
            } else if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    String shareTitleStr = getResources().getString(R.string.str_event_post_share_qq, title);
                    shareToQQ(getPostShareUrl(item), shareTitleStr, item.des, getSharePicturePath(item), "event_post");
                }
            }
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_QQ", null, null, null, null, null, null, null));
        } else if (shareTo == 0) {
            if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    shareToWX(BTShareUtils.getShareEventTopicString(this, title, getPostShareUrl(item), false, false, shareType),
                            item.des, getSharePicturePath(item), getPostShareUrl(item), "event_post");
                }
            } else if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    shareToWX(title, item.des, getSharePicturePath(item), getPostShareUrl(item), "event_post");
                }
            } else {
                if (shareType == TYPE_SHARE_TOPIC_TELL) {
                    EventPostListItem item = getOwnEventPost();
                    if (item != null) {
                        logInfo = item.logTrackInfo;
                        shareToWX(getString(R.string.str_event_topic_share_tell, title),
                                item.des, getTopicThumbPath(topicId, picture),
                                getTopicShareUrl(topic), "event_topic");
                    }
                } else {
                    // Topic shares pass an empty URL into the text builder, and the topic link
                    // goes separately as the page link.
                    shareToWX(BTShareUtils.getShareEventTopicString(this, title, "", false, false, shareType),
                            des, getTopicThumbPath(topicId, picture),
                            getTopicShareUrl(topic), "event_topic");
                }
            }
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_Wechat", null, null, null, null, null, null, null));
        } else if (shareTo == 1) {
            if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    shareToWxTimeline(BTShareUtils.getShareEventTopicString(this, title, getPostShareUrl(item), false, false, shareType),
                            item.des, getSharePicturePath(item), getPostShareUrl(item), "event_post");
                }
            } else if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    logInfo = item.logTrackInfo;
                    shareToWxTimeline(title, item.des, getSharePicturePath(item), getPostShareUrl(item), "event_post");
                }
            } else {
                if (shareType == TYPE_SHARE_TOPIC_TELL) {
                    EventPostListItem item = getOwnEventPost();
                    if (item != null) {
                        logInfo = item.logTrackInfo;
                        shareToWxTimeline(getString(R.string.str_event_topic_share_tell, title),
                                item.des, getTopicThumbPath(topicId, picture),
                                getTopicShareUrl(topic), "event_topic");
                    }
                } else {
                    shareToWxTimeline(BTShareUtils.getShareEventTopicString(this, title, "", false, false, shareType),
                            des, getTopicThumbPath(topicId, picture),
                            getTopicShareUrl(topic), "event_topic");

                }
            }
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_Wechat_Quan", null, null, null, null, null, null, null));
        } else if (shareTo == 6) {
            // When no post row is found, sendSms is still called with empty content. A post share
            // formats its text with an empty link argument.
            String content = "";
            if (shareType == TYPE_SHARE_TOPIC_ONLY) {
                content = getResources().getString(R.string.str_event_topic_share_only, title)
                        + " " + getTopicShareUrl(topic);
            } else if (shareType == TYPE_SHARE_TOPIC_TELL) {
                content = getResources().getString(R.string.str_event_topic_share_tell, title)
                        + " " + getTopicShareUrl(topic);
            } else if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    content = getResources().getString(R.string.str_event_topic_share_ticket,
                            title) + " " + getPostShareUrl(item);
                }
            } else if (shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    content = getResources().getString(R.string.str_event_post_share,
                            item.des, title, "");
                }
            }
            sendSms(content);
        } else if (shareTo == 7) {
            if (shareType == TYPE_SHARE_TOPIC_TICKET || shareType == TYPE_SHARE_POST) {
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    if (EventMgr.isLocal(item.postState)) {
                        CommonUI.showTipInfo(this, R.string.str_show_isuploading_toast);
                        return;
                    }
                    copyShareUrl(getPostShareUrl(item));
                }
            } else {
                copyShareUrl(getTopicShareUrl(topic));
            }
        } else if (shareTo == 10) {
            if (shareType == TYPE_SHARE_TOPIC_ONLY
                    || shareType == TYPE_SHARE_TOPIC_TELL) {
                if (shareType == TYPE_SHARE_TOPIC_TELL) {
                    des = getResources().getString(R.string.str_event_topic_share_tell, title);
                }
                String innerUrl = topic == null ? null : topic.getInnerUrl();
                String secret = topic == null ? null : topic.getSecret();
                if(TextUtils.isEmpty(innerUrl)) {
                    innerUrl = Utils.generateEventTopicQbb6Url(topicId, secret);
                }
                if (shareType == TYPE_SHARE_TOPIC_TELL) {
                    EventPostListItem item = getOwnEventPost();
                    if (item != null) {
                        logInfo = item.logTrackInfo;
                        BTShareUtils.shareToIM(this, des, picture, item.des,
                                innerUrl, 4, 2, null, "event_topic");
                    }
                } else {
                    BTShareUtils.shareToIM(this, title, picture, des,
                            innerUrl, 4, 2, null, "event_topic");
                }
            } else if (shareType == TYPE_SHARE_TOPIC_TICKET || shareType == TYPE_SHARE_POST) {
                String title2 = EventPostListBaseActivity.this.getResources().getString(R.string.str_im_share_event_title2);
                String content = "";
                if (shareType == TYPE_SHARE_TOPIC_TICKET) {
                    content = getResources().getString(R.string.str_event_topic_share_ticket_zan, title);
                } else {
                    content = getResources().getString(R.string.str_im_event_others_share, title);
                }
                EventPostListItem item = findPostItem(tag);
                if (item != null) {
                    logInfo = item.logTrackInfo;
                    int type = getShareType(item);
                    String innerUrl = item.innerUrl;
                    if(TextUtils.isEmpty(innerUrl)) {
                        innerUrl = Utils.generateEventTicketQbb6Url(tag, item.secret);
                    }
                    BTShareUtils.shareToIM(this, title2, getShareImageUrl(item), content,
                            innerUrl, 4, type, null, "event_post");
                }
            }
            logShareEvent(logInfo, AliAnalytics.getLogExtInfo("Sns_Type_IM", null, null, null, null, null, null, null));
        }
    }

    /**
     * Shares a web page; the 1 passed here is the only difference from shareToWX, which passes 0.
     */
    protected void shareToWxTimeline(String shareContent, String des, String imgUrl, String finalShareUrl, String type) {
        BTEngine.singleton().getAgencySNS().sendWebPageMessage(shareContent, des,
                imgUrl, finalShareUrl,
                1, false, type);
    }

    protected void shareToWX(String shareContent, String des, String imgUrl, String finalShareUrl, String type) {
        BTEngine.singleton().getAgencySNS().sendWebPageMessage(shareContent, des,
                imgUrl, finalShareUrl,
                0, false, type);
    }

    protected void sendSms(String content) {
        Utils.sendSms(this, content);
    }

    /**
     * The result callback is moved onto the UI thread before onQQShareResult hides the wait
     * dialog.
     */
    protected void shareToTencentWeibo(String str, String url) {
        BTEngine.singleton().getAgencySNS().add_t(str, url, false, new AgencySNS.OnQQShareListener() {
            @Override
            public void onShare(final int statusCode, final String errMessage) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onQQShareResult(statusCode, errMessage, 5);
                    }
                });
            }
        }, 0);
    }

    protected void shareToQQZone(String shareContent, String des, String shareUrl, ArrayList<String> images, String type) {
        BTEngine.singleton().getAgencySNS().shareToQzone(this, shareContent, shareUrl,
                des, images, null, true, type);
    }

    protected void shareToSina(String shareContent, String contentUrl, String nickTitle, String imageUrl, String jumpUrl, String type) {
        BTEngine.singleton().getAgencySNS().sendEventTopicToSina(this, shareContent,
                contentUrl, nickTitle, imageUrl, jumpUrl, type);
    }

    protected void shareToQQ(String jumpUrl, String title, String message, String imageUrl, String type) {
        BTEngine.singleton().getAgencySNS().shareToQQ(this, jumpUrl, title, imageUrl,
                message, false, null, type);
    }

    /**
     * The "copied" tip appears only when the clipboard write reports success.
     */
    protected void copyShareUrl(String finalShareUrl) {
        if (ClipboardUtils.setText(this, finalShareUrl)) {
            CommonUI.showTipInfo(this, R.string.str_article_copy);
        }
    }

    @Override
    public void authFromSina(boolean isAuthPanelPop, int autoFrom) {
        // A result of 0 replays the saved share to target 4, so the share the user picked
        // continues after login.
        BTEngine.singleton().getAgencySNS().authFromSina(this, isAuthPanelPop, autoFrom, new AgencySNS.OnSinaAuthListener() {
            @Override
            public void onAuth(int result, final String accessToken,
                               final String accessTokenSecret, final String snsUid) {
                if (result == 0) {
                    onShareTo(4, shareType, shareId);
                }
            }
        });
    }

    private void authFromQQ2(boolean isAuthPanelPop, int autoFrom) {
        BTEngine.singleton().getAgencySNS().authFromQQ(this, isAuthPanelPop, autoFrom, new AgencySNS.onQQAuthListener() {
            @Override
            public void onAuth(final String openid, final String access_token, final String expires_in, final String description) {
                // Nothing runs once onDestroy has cleared mHandler. A non-empty description is
                // shown as a tip and cancels the share; otherwise the share to target 5 is
                // replayed when openid or expires_in is non-empty.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(description)) {
                                CommonUI.showTipInfo(EventPostListBaseActivity.this, description);
                            } else {
                                if (!TextUtils.isEmpty(openid) || !TextUtils.isEmpty(expires_in)) {
                                    onShareTo(5, shareType, shareId);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Ignored while the bar is already showing, so the saved type and id stay those of the open
     * bar. The id saved for onShareTo is postid for a post share and topicId otherwise; postid is
     * the one logged.
     */
    protected void showShareBar(int type, long postid, long topicId) {
        if (shareBar != null && !shareBar.isShareBarShow()) {
            shareBar.showShareBar();
            shareType = type;
            shareId = type == TYPE_SHARE_POST ? postid : topicId;
            HashMap<String, String> properties = new HashMap<>();
            properties.put("Result", String.valueOf(postid));
            Flurry.logEvent("Event Share Click", properties);
        }
    }

    /**
     * Only hides the wait dialog; the status code and message are not used.
     */
    private void onQQShareResult(final int statusCode, String errMessage, int type) {
        hideWaitDialog();
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getEventCachePath();
    }

    @Override
    public int getBTItemMoreType() {
        return EventPostListBaseActivity.TYPE_MORE;
    }

    /**
     * Saves whether the row's text is collapsed on the item, so a recycled view shows the same
     * state when it is bound again.
     */
    @Override
    public void onEllipsize(long pid, boolean ellipsized) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_POST) {
                    EventPostListItem eventItem = (EventPostListItem) mItems.get(i);
                    if (eventItem.pid == pid) {
                        eventItem.isEllipsized = ellipsized;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Both log helpers send events under this page's name; share events always use the action
     * "Share" with the extra info for the target.
     */
    private void logTrackEvent(String action, String trackInfo) {
        AliAnalytics.logEventV3(getPageName(), action, trackInfo, null);
    }

    private void logShareEvent(String trackInfo, HashMap<String, String> extInfo) {
        AliAnalytics.logEventV3(getPageName(), "Share", trackInfo, extInfo);
    }

    /**
     * The tag given to AudioPlayer.startPlay; its id is the pid of the post being played and is
     * how callbacks find the row.
     */
    public static class EventAudioHolder {
        public long id;
    }

    /**
     * Reads the activity's mItems live, so any code that changes or replaces that list must notify
     * this adapter afterwards.
     */
    public class EventPostAdapter extends BaseAdapter {
        private Context context;

        EventPostAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Counts only post rows; the scope header falls back to this when the topic count is 0 or
         * below.
         */
        public int getPostCount() {
            int count = 0;
            if (mItems != null) {
                BaseItem item;
                for (int i = 0; i < mItems.size(); i++) {
                    item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_POST) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of row types, 0..3; a type outside that range would break view
            // recycling.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        /**
         * New views are created by row type, and the "more" row keeps a holder for its progress
         * bar. Recycled views come back with the same type, so the casts that follow hold.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            View itemView = convertView;
            if (itemView == null) {
                if (item.itemType == TYPE_POST) {
                    itemView = new EventPostListItemView(EventPostListBaseActivity.this);
                } else if (item.itemType == TYPE_SCOPE) {
                    itemView = new EventPostScopeItemView(EventPostListBaseActivity.this);
                } else if (item.itemType == TYPE_TOPIC) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.event_topic_title_list_item, parent, false);
                } else {
                    itemView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = itemView.findViewById(R.id.more_item_progress);
                    itemView.setTag(holder);
                }
            }
            // Listeners and info are set again on every bind because a recycled view may have been
            // showing a different post.
            if (item.itemType == TYPE_POST) {
                EventPostListItem eventItem = (EventPostListItem) item;
                if (itemView instanceof EventPostListItemView) {
                    EventPostListItemView itemV = (EventPostListItemView) itemView;
                    itemV.setAudioPlayListener(EventPostListBaseActivity.this);
                    itemV.setOnReuploadListener(EventPostListBaseActivity.this);
                    itemV.setOnBottombarClickListener(EventPostListBaseActivity.this);
                    itemV.setOnTopicTitltClickListener(EventPostListBaseActivity.this);
                    itemV.setOnPostContentClickListener(EventPostListBaseActivity.this);
                    itemV.setOnEllipsizListener(EventPostListBaseActivity.this);
                    itemV.setInfo(eventItem, getPostScope(), mScreenWidth,
                            position, indexOfScopeItem(), isLastPostRow(position),
                            hasTopicResult(), isOwnPage());
                    // Only the playing post's row shows the player state, and state 2 also resets
                    // its position to 0. Every other row is reset to state 0, so a recycled view
                    // does not keep another post's playback.
                    EventAudioHolder audioHolder = (EventAudioHolder) mAudioPlayer.getTag();
                    ActivityAudioZone audioZone = itemV.getAudioPlayerView();
                    if (audioHolder != null && audioHolder.id == eventItem.pid) {
                        audioZone.stateChanged(mAudioPlayer.getPlayState());
                        if (mAudioPlayer.getPlayState() == 2) {
                            audioZone.setPosition(0);
                        }
                    } else {
                        audioZone.stateChanged(0);
                    }

                    boolean isMan = false;
                    if (eventItem.userData != null) {
                        isMan = Utils.isMan(eventItem.userData.getGender());
                    }
                    // The avatar item is sized before the load so the loader fetches it at the
                    // header size.
                    if (eventItem.avatarItem != null) {
                        eventItem.avatarItem.isAvatar = true;
                        eventItem.avatarItem.displayWidth = mAvatarWidth;
                        eventItem.avatarItem.displayHeight = mAvatarHeight;
                    }
                    // Clears the recycled view's avatar and picks the default by gender before the
                    // image loads.
                    itemV.setHeadIcon(null, isMan);
                    BTImageLoader.loadImage(EventPostListBaseActivity.this, eventItem.avatarItem, itemV.getHeadIcon());
                    FileItem fileItem = null;
                    // The thumbnail comes from the video when there is one, and otherwise from the
                    // first file item; index and isVideo are set for the loader.
                    if (eventItem.video != null) {
                        eventItem.video.index = 0;
                        eventItem.video.isVideo = true;
                        fileItem = eventItem.video;
                    } else {
                        if (eventItem.fileItemList != null && eventItem.fileItemList.size() > 0) {
                            fileItem = eventItem.fileItemList.get(0);
                        }
                        if (fileItem != null) {
                            fileItem.index = 0;
                            fileItem.isVideo = false;
                        }
                    }
                    itemV.setThumb(null);
                    BTImageLoader.loadImage(EventPostListBaseActivity.this, fileItem, itemV.getThumb());
                }
            } else if (item.itemType == TYPE_TOPIC) {
                TextView text = (TextView) itemView.findViewById(R.id.tv_title);
                // The title row always reads getTopic(0). Tapping it opens that topic's full post
                // list with scope "all", using topic id 0 when the topic is unknown.
                final EventTopic topic = getTopic(0);
                long topicId = 0;
                if (topic != null && topic.getTid() != null) {
                    topicId = topic.getTid();
                }
                if (topic != null && !TextUtils.isEmpty(topic.getTitle())) {
                    text.setText(topic.getTitle());
                } else {
                    text.setText("");
                }
                final long finalTopicId = topicId;
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EventPostListBaseActivity.this, EventPostListActivity.class);
                        intent.putExtra("event_topic_id", finalTopicId);
                        intent.putExtra("scope", "all");
                        startActivity(intent);
                    }
                });
            } else if (item.itemType == TYPE_SCOPE) {
                try {
                    ((EventPostScopeItemView) itemView).setOnScopeChangeListener(EventPostListBaseActivity.this);
                    // Shows the topic's count when it is positive and otherwise the number of
                    // loaded post rows; for example, a count of 0 with 7 post rows shows 7. The
                    // scope selector is hidden for topic type 1 except in the owned scope.
                    int postNum = getTopicPostNum() <= 0 ? getPostCount() : getTopicPostNum();
                    ((EventPostScopeItemView) itemView).setPostNum(postNum, getTopicType(null),
                            getPostScope(), hasTopicResult());
                    if (getTopicType(null) == 1
                        && !"owned".equals(getPostScope())) {
                        ((EventPostScopeItemView) itemView).setScopeVisible(false);
                    } else {
                        ((EventPostScopeItemView) itemView).setScopeVisible(true);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                // The "more" row's spinner is visible only while a next page is loading.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) itemView.getTag();
                if (holder != null) {
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return itemView;
        }
    }
}
