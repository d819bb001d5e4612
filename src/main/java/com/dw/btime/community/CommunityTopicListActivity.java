/*
 * Lists the posts a given user has collected, built on CommunityDetailBaseActivity, which supplies
 * the shared list state, adapter and helper methods used here. The user id arrives through
 * buildIntent, and onCreate requests the first page with start id 0. The
 * "/community/collected/post/get" receiver accepts only responses for that user. It tells a
 * load-more page from a first page by its request id, and then either appends to mItemDataList or
 * replaces it before handing the page to the base class. Refresh and load-more send requests only
 * while mState is 0, which each response restores. The comment and reply messages update counts
 * through the base helpers.
 */
package com.dw.btime.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.view.CommunityPostItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.commons.cell.MItemData;
import com.bravero.webser.community.api.ItemDataList;
import com.bravero.webser.community.api.ItemDataListRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicListActivity extends CommunityDetailBaseActivity {

    /**
     * The uid is stored under "uid", which onCreate reads back with a default of 0.
     */
    public static Intent buildIntent(Context context, long uid) {
        Intent intent = new Intent(context, CommunityTopicListActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUid = getIntent().getLongExtra("uid", 0);
        setContentView(R.layout.community_fresh_post_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.str_community_own_collect);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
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
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // ListView positions include header views, so the header count is subtracted before
        // indexing the adapter. Only rows with itemType 1 are treated as posts, which are logged
        // and then opened.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSinglePostAdapter != null && mListView != null) {
                    int index = position - mListView.getHeaderViewsCount();
                    if (index >= 0 && index < mSinglePostAdapter.getCount()) {
                        BaseItem item = (BaseItem) mSinglePostAdapter.getItem(index);
                        if (item != null && item.itemType == 1) {
                            CommunityPostItem postItem = (CommunityPostItem) item;
                            AliAnalytics.logCommunityV3(getPageName(), "Click", postItem.logTrackInfo);
                            toPostDetail(postItem.pid);
                        }
                    }
                }
            }
        });

        // Shows the loading state before the first-page request. The response handler later resets
        // the state to 0, which re-enables refresh and load-more.
        setState(1, false, true, true);
        BTEngine.singleton().getCommunityMgr().requestUserCollectPost(mUid, 0);
    }

    private void goBack() {
        finish();
    }

    /**
     * Removes from mItemDataList the first entry of type 1 whose JSON data parses to a Post with
     * the given id, then stops. Entries with no type are skipped. Only mItemDataList is changed
     * here.
     */
    @Override
    protected void deleteTopic(long tid) {
        if (mItemDataList != null) {

            Gson gson = GsonUtil.createGson();
            Post post = null;
            for (int i = 0; i < mItemDataList.size(); i++) {
                MItemData mItemData = mItemDataList.get(i);
                if (mItemData == null || mItemData.getType() == null) {
                    continue;
                }

                if (mItemData.getType() == 1) {

                    try {
                        post = gson.fromJson(mItemData.getData(), Post.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (post != null && post.getId() != null && post.getId() == tid) {
                            mItemDataList.remove(i);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // A comment add passes 0 and true to updateCommentNum, while a delete passes the message's
        // "reply_num" (default 0) and false.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = message.getData().getLong("community_post_id", 0);
                if (isMessageOK(message)) {
                    updateCommentNum(postId, 0, true);
                }
            }
        });

        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long postId = message.getData().getLong("community_post_id", 0);
                int commentNum = message.getData().getInt("reply_num", 0);
                if (isMessageOK(message)) {
                    updateCommentNum(postId, commentNum, false);
                }
            }
        });

        // The id is read under the "community_post_id" key and passed to updateReplyNum, with true
        // for an add and false for a delete.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long commentId = message.getData().getLong("community_post_id", 0);
                if (isMessageOK(message)) {
                    updateReplyNum(commentId, true);
                }
            }
        });

        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                long commentId = message.getData().getLong("community_post_id", 0);
                if (isMessageOK(message)) {
                    updateReplyNum(commentId, false);
                }
            }
        });

        registerMessageReceiver("/community/collected/post/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // With no bundle, the uid stays 0, so the response is accepted only when mUid is
                // also 0.
                Bundle bl = message.getData();
                int id = 0;
                long uid = 0;
                boolean isMore = false;
                if (bl != null) {
                    id = bl.getInt("requestId", 0);
                    uid = bl.getLong("uid", 0);
                }
                if (uid == mUid) {
                    setState(0, false, false, true);
                    // A response counts as a load-more page only when a more request was sent
                    // (mMoreRequestId is non-zero) and the response's requestId matches it. Every
                    // other response is handled as a first page.
                    if (mMoreRequestId != 0 && mMoreRequestId == id)
                        isMore = true;
                    if (isMessageOK(message)) {
                        ItemDataListRes data = (ItemDataListRes) message.obj;
                        List<MItemData> p = null;
                        if (data != null) {
                            ItemDataList dataList = data.getDataList();
                            if (dataList != null) {
                                // A missing start id stores -1000L, and the hasMore check below
                                // compares against that value.
                                if (dataList.getStartId() != null) {
                                    mStartId = dataList.getStartId().longValue();
                                } else {
                                    mStartId = -1000L;
                                }
                                p = dataList.getList();
                            }
                            if (isMore) {
                                boolean hasMore = false;
                                if (mItemDataList == null)
                                    mItemDataList = new ArrayList<>();
                                if (p != null) {
                                    mItemDataList.addAll(p);
                                    // Another page is offered only when this page had at least 20
                                    // entries and a real start id came back. For example, 20
                                    // entries with start id 57 give true, and 12 entries give
                                    // false.
                                    hasMore = p.size() >= 20 && mStartId != -1000L;
                                }
                                onMorePostList(p, hasMore);
                            } else {
                                // A null page leaves the previous mItemDataList in place, though
                                // updatePostList is still called with it.
                                if (p != null)
                                    mItemDataList = p;
                                updatePostList(p);
                            }
                        }
                    } else if (isMore) {
                        onMorePostList(null, false);
                    } else {
                        if(mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setEmptyVisible(boolean isEmpty, boolean hasError, String errorStr) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, this, isEmpty, hasError, errorStr, null);
    }

    @Override
    protected void checkEmpty() {
        // When only the title divider row remains, the empty view shows the no-collection tip
        // instead of an error.
        if (isOnlyTitleDivItem()) {
            setEmptyVisible(true, false, getResources().getString(R.string.str_community_no_collect_tip));
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    @Override
    protected void deleteByUnCollect(long noteId) {
        updateAfterDelete(noteId);
    }

    /**
     * Re-requests the first page (start id 0) only when idle, so a pull during a load or another
     * refresh sends nothing.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (mState == 0) {
            BTEngine.singleton().getCommunityMgr().requestUserCollectPost(mUid, 0);
            setState(2, false, false, true);
        }
    }

    @Override
    public void onBTMore() {
        loadMore(mStartId);
    }

    /**
     * The state is set to 3 before the request, and the returned request id is stored so that the
     * response handler recognises this page as a continuation.
     */
    private void loadMore(long startId) {
        if (mState == 0) {
            setState(3, false, false, true);
            mMoreRequestId = BTEngine.singleton().getCommunityMgr().requestUserCollectPost(mUid, startId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // File loading starts on resume only while the list isn't scrolling.
        if (!mIsScroll)
            startFileLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
            mSinglePostAdapter = null;
        }
        if (mItemDataList != null) {
            mItemDataList.clear();
            mItemDataList = null;
        }
    }

    /**
     * For request code 149, a returned "from_community_fix_action" of 1 opens
     * CommunityNewTopicActivity with the returned post id and the from-comment flag. A missing
     * intent leaves the action at -1, so nothing opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 149:
                int fixAction = -1;
                long postId = 0;
                if (intent != null){
                    fixAction = intent.getIntExtra("from_community_fix_action", -1);
                    postId = intent.getLongExtra("id", 0);
                }

                if (fixAction == 1){
                    Intent newTopicIntent = new Intent(this, CommunityNewTopicActivity.class);
                    newTopicIntent.putExtra("community_from_comment", true);
                    newTopicIntent.putExtra("community_post_id", postId);
                    startActivity(newTopicIntent);
                }
                break;
        }
    }

    @Override
    public String getPageName() {
        return "Community_Collection_List";
    }
}
