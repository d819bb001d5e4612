/*
 * Shows the birth-package post list as a paged community feed. onCreate sets up the title bar, the
 * pull-to-refresh bar and the list, then requests the first page of 20 posts. The reply arrives
 * through the "/pregnant/childbirth/package/post/list/get" receiver, which picks between appending
 * a page (onMorePostListImpl) and rebuilding the whole list (updatePostListImpl). The cursor
 * fields startId, startIndex and listId are copied from each reply and sent back by loadMore.
 * Refresh and load-more only start while mState is 0, and every list reply sets it back to 0. The
 * comment and reply receivers adjust the counters of posts already shown.
 */
package com.dw.btime.bpgnt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.CommunityDetailBaseActivity;
import com.dw.btime.community.CommunityNewTopicActivity;
import com.dw.btime.community.adapter.SinglePostAdapter;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.pregnant.ChildbirthPackagePostListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshProgressView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class PgntBirthPackageTopicActivity extends CommunityDetailBaseActivity {
    private RefreshProgressView refreshProgressView;
    /**
     * Paging cursor from the last reply: null before the first load and after a refresh, and
     * -1000L when the reply carried no start id, which the hasMore checks read as "no further
     * page".
     */
    private Long startId;
    private Integer startIndex;
    private Long listId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when absent and is later passed to isSelf when the adapter is built.
        mUid = intent.getLongExtra("uid", 0L);
        setContentView(R.layout.birth_package_topic);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.birth_package_carefully_choose);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                // This only finishes the activity.
                goBack();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mParent = findViewById(R.id.root);
        initShareBar();
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        refreshProgressView = (RefreshProgressView) findViewById(R.id.refresh_progress_view);
        mUpdateBar.setRefreshProgressView(refreshProgressView);
        refreshProgressView.setVisibility(View.VISIBLE);
        mUpdateBar.setNeedRefreshTop(false);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(PgntBirthPackageTopicActivity.this), true,
                PgntBirthPackageTopicActivity.this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int listPosition, long id) {
                if (mSinglePostAdapter == null || mListView == null) {
                    return;
                }
                // List positions count header views, so they are shifted to adapter indexes; with
                // one header, list position 1 maps to adapter item 0.
                int position = listPosition - mListView.getHeaderViewsCount();
                if (position >= 0 && position < mSinglePostAdapter.getCount()) {
                    BaseItem item = (BaseItem) mSinglePostAdapter.getItem(position);
                    if (item != null) {
                        // Only post items (type 1) open a detail page; dividers (type 2) and the
                        // load-more footer (type 0) are ignored.
                        if (item.itemType == 1) {
                            CommunityPostItem postItem = (CommunityPostItem) item;
                            AliAnalytics.logCommunityV3(getPageName(),
                                    "Click", postItem.logTrackInfo);
                            toPostDetail(postItem.pid);
                        }
                    }
                }
            }
        });
        setState(1, false, true, true);
        // The request id is not kept here, so mMoreRequestId does not match this reply and the
        // handler rebuilds the list instead of appending.
        BTEngine.singleton().getPregnantMgr().requestBirthPackagePostList(null, 0, null, false, 20);
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The post id is read before the status check and falls back to 0 when absent.
                long tmPid = msg.getData().getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateCommentNum(tmPid, 0, true);
                }
            }
        });
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long tmPid = msg.getData().getLong("community_post_id", 0);
                int tmReplyNum = msg.getData().getInt("reply_num", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateCommentNum(tmPid, tmReplyNum, false);
                }
            }
        });
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long tmPid = msg.getData().getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateReplyNum(tmPid, true);
                }
            }
        });
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long tmPid = msg.getData().getLong("community_post_id", 0);
                if (BaseActivity.isMessageOK(msg)) {
                    updateReplyNum(tmPid, false);
                }
            }
        });
        registerMessageReceiver("/pregnant/childbirth/package/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle data = msg.getData();
                if (data != null) {
                    requestId = data.getInt("requestId", 0);
                }
                // State goes back to 0 on every reply, success or failure, so later refresh or
                // load-more calls are accepted again.
                setState(0, false, false, true);
                boolean more = false;
                // A reply counts as a load-more reply only if a load-more id was stored and it
                // matches this reply's requestId.
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    more = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    ChildbirthPackagePostListRes res = (ChildbirthPackagePostListRes) msg.obj;
                    if (res != null) {
                        if (res.getStartId() != null) {
                            startId = res.getStartId();
                        } else {
                            startId = -1000L;
                        }
                        listId = res.getListId();
                        startIndex = res.getStartIndex();
                        List<Post> list = res.getPosts();
                        if (more) {
                            boolean hasMore = false;
                            // A footer is added only for a full page with a real cursor: 20 posts
                            // with startId 5 gives hasMore true, while 19 posts or startId -1000L
                            // gives false.
                            if (list != null && list.size() >= 20 && startId != -1000L) {
                                hasMore = true;
                            }
                            onMorePostListImpl(list, hasMore);
                        } else {
                            updatePostListImpl(list);
                        }
                    }
                } else {
                    // On failure a load-more still goes through onMorePostListImpl so the old
                    // footer is removed; a first load shows the empty view only when nothing is on
                    // screen yet.
                    if (more) {
                        onMorePostListImpl(null, false);
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends one page to mItems. It first removes the last footer item (type 0), searching from
     * the end, then adds each post followed by a divider, and adds a new footer when more is true.
     */
    protected void onMorePostListImpl(List<Post> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem tmItem = mItems.get(i);
                if (tmItem != null && tmItem.itemType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Post post = list.get(i);
                CommunityPostItem item = new CommunityPostItem(1, post, this);
                mItems.add(item);
                BaseItem divItem = new BaseItem(2);
                mItems.add(divItem);
            }
        }
        if (more) {
            mItems.add(new BaseItem(0));
        }
        stopFileLoad();
        if (mSinglePostAdapter == null) {
            // The adapter is created on first use and afterwards only refreshed, so the ListView
            // keeps the same adapter instance.
            mSinglePostAdapter = new SinglePostAdapter(this, this, this, isSelf(mUid));
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.setNeedFollowBtn(true);
            mListView.setAdapter(mSinglePostAdapter);
        } else {
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.setNeedFollowBtn(true);
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the first page. Posts already shown are matched by pid and their
     * items are reused and updated instead of being recreated.
     */
    protected void updatePostListImpl(List<Post> list) {
        List<BaseItem> items = new ArrayList<>();
        addListTop(items);
        if (list != null) {
            boolean hasMore = false;
            if (list.size() >= 20 && startId != -1000L) {
                hasMore = true;
            }
            // Holds the id used to match the current post against the existing items.
            long firstPostId = -1;
            for (int i = 0; i < list.size(); i++) {
                Post post = list.get(i);
                CommunityPostItem item = null;
                if (post != null) {
                    if (post.getId() != null) {
                        firstPostId = post.getId();
                    }
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem tmItem = mItems.get(j);
                            if (tmItem != null) {
                                if (tmItem.itemType == 1) {
                                    CommunityPostItem tmPostItem = (CommunityPostItem) tmItem;
                                    if (tmPostItem.pid == firstPostId) {
                                        item = tmPostItem;
                                        item.update(post, this);
                                        // Removing the matched item from the old list means each
                                        // old item can be reused at most once.
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new CommunityPostItem(1, post, this);
                    }
                    // Reset on every item, reused or new.
                    item.singleLineHeight = mContentTvSingleHeight;
                    item.isRefresh = false;
                    items.add(item);
                    BaseItem divItem = new BaseItem(2);
                    items.add(divItem);
                }
            }
            if (hasMore) {
                items.add(new BaseItem(0));
            }
        }
        // Local topics are added after the server posts and footer, and then a leading divider is
        // put at index 0; checkEmpty relies on that divider being there.
        addLocalTopic(items);
        mItems = items;
        BaseItem divItem = new BaseItem(2);
        mItems.add(0, divItem);

        checkEmpty();
        checkUploadStatus();
        if (mSinglePostAdapter == null) {
            mSinglePostAdapter = new SinglePostAdapter(this, this, this, isSelf(mUid));
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.setNeedFollowBtn(true);
            mListView.setAdapter(mSinglePostAdapter);
        } else {
            mSinglePostAdapter.setItems(mItems);
            mSinglePostAdapter.setNeedFollowBtn(true);
            mSinglePostAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setEmptyVisible(boolean visible, boolean showTip, String emptyTip) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, showTip, null, null);
    }

    @Override
    public void checkEmpty() {
        // The list counts as empty when the leading divider is the only item left.
        if (isOnlyTitleDivItem()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_community_no_collect_tip));
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    public void deleteByUnCollect(long tmPid) {
        // Un-collecting a post removes it from the list the same way a delete does.
        updateAfterDelete(tmPid);
    }


    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Ignored while a load or load-more is running.
        if (mState == 0) {
            // Clears the cursor so the request starts from the first page, like the one sent from
            // onCreate.
            startId = null;
            startIndex = 0;
            listId = null;
            BTEngine.singleton().getPregnantMgr().requestBirthPackagePostList(null, 0, null, false, 20);
            setState(2, false, false, true);
        }
    }

    @Override
    public void onBTMore() {
        //点击列表底部的加载更多
        loadMore();
    }

    /**
     * Requests the next page using the cursor from the last response.
     */
    private void loadMore() {
        if (mState == 0) {
            // Marks the list busy before sending, so a second footer click is ignored until the
            // reply arrives.
            setState(3, false, false, true);
            // The id is stored so the list reply handler can recognise this reply as an appended
            // page.
            mMoreRequestId = BTEngine.singleton().getPregnantMgr().requestBirthPackagePostList(startId, startIndex, listId, false, 20);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loading only resumes when the list is not being scrolled.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Detaching the adapter lets it and its items be released with the activity.
            mListView.setAdapter(null);
            mSinglePostAdapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 149: when the returned action is 1, opens CommunityNewTopicActivity in
            // comment mode for the returned post id.
            case 149: {
                int action = -1;
                long postId = 0;
                if (data != null) {
                    action = data.getIntExtra("from_community_fix_action", -1);
                    postId = data.getLongExtra("id", 0);
                }
                if (action == 1) {
                    Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                    intent.putExtra("community_from_comment", true);
                    intent.putExtra("community_post_id", postId);
                    startActivity(intent);
                }
            }
            break;
        }
    }


    @Override
    public void follow(long tmPid, long targetUid, String trackInfo) {
        // Follow and unfollow log the same "Follow" event; only the boolean passed to
        // requestUserFollow tells them apart.
        addLog(null, null, "Follow", trackInfo);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(targetUid, tmPid, true);
    }

    @Override
    public void unfollow(long tmPid, long targetUid, String trackInfo) {
        addLog(null, null, "Follow", trackInfo);
        showBTWaittingDialog();
        BTEngine.singleton().getCommunityMgr().requestUserFollow(targetUid, tmPid, false);
    }

    @Override
    public String getPageName() {
        return "Child_Package_Posts";
    }

}
