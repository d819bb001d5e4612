/*
 * Shows a paged list of hot post tags. onCreate first fills the list from the locally cached tags,
 * then requests the first page. The message listener matches each reply by requestId, stores the
 * paging cursor (startId, startIndex, listId), and then either replaces the list through setTags
 * or extends it through appendTags. Pull-to-refresh and load-more send a request only while
 * requestId is 0, so at most one request is outstanding. Tapping a tag row opens
 * PostTagHostActivity for that tag and logs a click.
 */
package com.dw.btime.community.posttag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.community.posttag.adapter.HotPostTagAdapter;
import com.dw.btime.community.posttag.items.PostTagItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.CommunityPostTagDao;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MorePostTagActivity extends BTUrlBaseActivity implements OnLoadMoreListener {

    private RecyclerListView listView;
    private HotPostTagAdapter adapter;
    /**
     * Id of the outstanding tag-list request. 0 means none is pending, and that is the gate
     * onDoRefresh and onBTMore check.
     */
    private int requestId = 0;
    /**
     * startId, startIndex and listId form the paging cursor copied from the latest reply and sent
     * back by onBTMore. They stay 0 until a reply carries them.
     */
    private long startId;
    private int startIndex;
    private long listId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic_tag);

        initViews();

        // Replaces the list made in initViews; the adapter is pointed at this one.
        mItems = new ArrayList<BaseItem>(20);
        if (adapter != null) {
            adapter.setItems(mItems);
        }
        // Cached tags are shown with hasMore false, so no load-more row appears until the server
        // reply replaces them.
        setTags(CommunityPostTagDao.Instance().queryPostTagList(), false);
        setEmptyState(false, false);
        // A zero cursor with refresh true asks for the first page. The reply arrives in the
        // listener registered in onRegisterMessageReceiver.
        requestId = BTEngine.singleton().getCommunityMgr().requestPostTagList(0, 0, 0, true);
        setState(1, false, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a pending request, meaning a non-zero id, is cancelled.
        if (requestId != 0) {
            BTEngine.singleton().getCommunityMgr().cancelRequest(requestId);
        }
        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                boolean refresh = bundle.getBoolean("refresh", true);
                // An id of 0 is dropped outright, and only the reply to this activity's current
                // request is handled.
                if (requestId == 0){
                    return;
                }
                if (MorePostTagActivity.this.requestId == requestId){
                    // The id is cleared before anything else, which reopens refresh and load-more
                    // whatever this reply contains.
                    MorePostTagActivity.this.requestId = 0;
                    setState(0, false, false, true);
                    if (isMessageOK(msg)) {
                        PostTagListRes res = (PostTagListRes) msg.obj;
                        if (res != null) {
                            // Each cursor field is overwritten only when the reply carries it, so
                            // a missing value keeps the previous cursor.
                            if (res.getStartId() != null) startId = res.getStartId();
                            if (res.getStartIndex() != null) startIndex = res.getStartIndex();
                            if (res.getListId() != null) listId = res.getListId();
                            // A refresh reply replaces the whole list with the load-more row
                            // allowed. A load-more reply appends a page.
                            if (refresh) {
                                setTags(res.getList(), true);
                            } else {
                                appendTags(res.getList());
                            }
                        } else {
                            if (refresh) {
                                // A null body empties the list on refresh, and setTags then shows
                                // the empty view. On load-more it only drops the old load-more
                                // row.
                                setTags(null, false);
                            } else {
                                appendTags(null);
                            }
                        }
                    } else {
                        CommonUI.showError(MorePostTagActivity.this, getErrorInfo(msg));
                        // The error empty view is shown only when a refresh failed and nothing is
                        // listed, so cached or already loaded tags stay visible.
                        if (refresh && mItems != null && mItems.isEmpty()) {
                            MyApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setEmptyState(true, true);
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView updateBar) {
        super.onDoRefresh(updateBar);
        // Ignored while any request is pending, so a refresh never overlaps a load-more.
        if (requestId == 0) {
            setState(2, true, false, false);
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagList(0, 0, 0, true);
        }
    }

    @Override
    public void onBTMore() {
        if (requestId == 0) {
            setState(3, false, false, false);
            // Continues from the cursor saved from the last reply, with refresh false so the reply
            // is appended.
            requestId = BTEngine.singleton().getCommunityMgr().requestPostTagList(startId, startIndex, listId, false);
        }
    }

    @Override
    public void onUpMore() {

    }
    private void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.hot_post_tag);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        listView = (RecyclerListView) findViewById(R.id.list_view_hot_topic);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.refresh_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new HotPostTagAdapter(this, listView);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Out-of-range positions are ignored. Only PostTagItem rows react, so the type-2
                // load-more row does nothing when tapped.
                if (position < 0 || mItems == null || position >= mItems.size()) {
                    return;
                }
                BaseItem item = mItems.get(position);
                if (item instanceof PostTagItem) {
                    PostTagItem tagItem = (PostTagItem) item;
                    if (tagItem.mPostTag != null) {
                        // A null tid falls back to 0 instead of unboxing null.
                        long tagId = 0;
                        if (tagItem.mPostTag.getTid() != null) {
                            tagId = tagItem.mPostTag.getTid();
                        }
                        Intent intent = PostTagHostActivity.buildIntent(MorePostTagActivity.this, tagId, tagItem.mPostTag.getTitle());
                        startActivity(intent);
                        logEvent("Click", tagItem.mPostTag.getLogTrackInfo(), null);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(this);
        mUpdateBar.setRefreshListener(this);
        mItems = new ArrayList<BaseItem>();
        if (adapter != null) {
            adapter.setItems(mItems);
        }
    }

    private void setTags(List<PostTag> tags, boolean hasMore) {
        // An existing list is cleared in place so the adapter keeps the same instance. Only a null
        // list is replaced and handed to the adapter again.
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>(20);
            if (adapter != null) {
                adapter.setItems(mItems);
            }
        } else {
            mItems.clear();
        }
        if (tags != null) {
            for (PostTag postTag : tags) {
                if (postTag != null) {
                    // Each non-null tag becomes a row of item type 1. Null entries are skipped.
                    PostTagItem item = new PostTagItem(postTag, 1);
                    mItems.add(item);
                }
            }
        }
        // A trailing type-2 load-more item is added only when more are allowed and the page held
        // at least 20 entries, nulls included. For example, 20 tags give 21 items, while 19 tags
        // give 19 items and no load-more row.
        if (hasMore && tags != null && tags.size() >= 20) {
            mItems.add(new BaseItem(2));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An empty result shows the empty view without the error state.
        if (mItems.isEmpty()) {
            setEmptyState(true, false);
        }
    }

    private void appendTags(List<PostTag> tags) {
        // Scans from the end and removes only the last type-2 item, so the old load-more row is
        // gone before the new page is added.
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (tags != null) {
            for (PostTag postTag : tags) {
                if (postTag != null) {
                    PostTagItem item = new PostTagItem(postTag, 1);
                    mItems.add(item);
                }
            }
        }
        // As in setTags, a new load-more row follows only a page of 20 or more entries.
        if (mItems != null && tags != null && tags.size() >= 20) {
            mItems.add(new BaseItem(2));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setEmptyState(boolean visible, boolean hasError) {
        BTViewUtils.setEmptyViewVisible(mEmpty, this, visible, hasError);
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, MorePostTagActivity.class);
        return intent;
    }

    @Override
    public String getPageName() {
        // This page name is sent with every analytics event from logEvent.
        return "Community_Tag_More";
    }

    private void logEvent(String name, String trackInfo, HashMap<String, String> params) {
        AliAnalytics.logCommunityV3(getPageName(), name, trackInfo, params);
    }
}
