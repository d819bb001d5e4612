/*
 * Lists the user's favorite news, built from the favorite list cached in LitNewsMgr and reloaded
 * from the server in pages of 20. onCreate shows any cached items at once and requests the first
 * page. Replies arrive on "/news/favorite/get" and are accepted only when their requestId equals
 * mRequestId, which each new request overwrites. Pull-to-refresh and load-more start a request
 * only while mState is 0, and the reply handler sets state 0 again. A detail page that returns to
 * request code 76 reports whether an item is still liked and its comment count, and that row is
 * removed or updated in place.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitNewsMgr;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteNewsActivity extends LitNewsBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setContentView(R.layout.refresh_list);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                closePage();
            }
        });
        titleBar.setRightTool(15);
        titleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
            @Override
            public void onSearch(View view) {
                addLog("Open_Search", null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(FavoriteNewsActivity.this, 2048);
                startActivity(intent);
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setDivider(new ColorDrawable(0x00000000));
        mListView.setDividerHeight(0);
        mListView.setSelector(new ColorDrawable(0x00000000));
        LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
        List<NewsData> list = mgr.getFavoriteList();
        // The cache decides the first state: an empty or missing list sets state 1, otherwise
        // state 0 and rows are built from the cache before any reply arrives.
        if (list == null || list.isEmpty()) {
            setState(1, false, false, true);
        } else {
            setState(0, false, false, true);
            updateItems(false);
        }
        // First page: 20 items from id 0, flagged as a refresh; the returned id is what the reply
        // handler compares against.
        mRequestId = mgr.requestFavoriteNews(20, 0, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick(adapterView, view, i, l);
            }
        });
        registerMessageReceiver("/news/favorite/get",
                new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A reply with no requestId, which also reads as the default 0, is never one of
                // this screen's requests.
                if (requestId == 0) {
                    return;
                }
                // Only the newest request counts; a slower reply to an earlier refresh or
                // load-more is dropped because mRequestId has moved on.
                if (requestId == mRequestId) {
                    setState(0, false, false, true);
                    if (isMessageOK(message)) {
                        boolean refresh = bundle.getBoolean("refresh", false);
                        int count = bundle.getInt("count", 0);
                        // On a refresh reply the rows are rebuilt from the manager's favorite
                        // list; on a load-more reply the new page is taken from message.obj and
                        // passed to onMoreNews.
                        if (refresh) {
                            updateItems(false);
                        } else {
                            LibNewsDataListRes res = (LibNewsDataListRes) message.obj;
                            List<NewsData> newsList = res.getList();
                            // A full page means more may follow: with count 20, a page of 20 gives
                            // hasMore true and a page of 7 gives false.
                            boolean hasMore = newsList.size() >= count;
                            onMoreNews(newsList, hasMore);
                        }
                    } else if (isMessageError(message)) {
                        // On an error the empty view, with its second flag set, appears only when
                        // nothing is listed; existing rows stay visible.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closePage();
                break;
            default:
                break;
        }
        // Returning false reports the key as not handled, even though the page has already been
        // closed.
        return false;
    }

    private void closePage() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is read; any other result leaves the list unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 76:
                if (data != null) {
                    int newsId = data.getIntExtra("treasury_item_id", 0);
                    boolean favorite = data.getBooleanExtra(
                            "treasury_item_liked", false);
                    // -1 marks a missing comment count, and then a still-liked item is left as it
                    // is.
                    int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            // Type-1 rows are cast to NewsItem and compared by aId; rows of other
                            // types are skipped.
                            if (item != null && item.itemType == 1) {
                                NewsItem newsItem = (NewsItem) item;
                                if (newsItem.aId == newsId) {
                                    // An item that is no longer liked leaves the list at once;
                                    // otherwise only its comment count is refreshed.
                                    if (!favorite) {
                                        mItems.remove(i);
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else if (commentNum != -1) {
                                        newsItem.commentNum = commentNum;
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Stopping at the first match also keeps the loop from going
                                    // on after remove(i) has shifted the later indices down by
                                    // one.
                                    break;
                                }
                            }
                        }
                    }
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateItems(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /********************************* Load ********************************/
    private void refreshNews(boolean isLoading) {
        // A request starts only in state 0, so repeated pulls do not stack requests; the reply
        // handler's setState(0) allows the next one.
        if (mState == 0) {
            mRequestId = BTEngine.singleton().getLitNewsMgr().requestFavoriteNews(20, 0,
                    true);
            setState(2, isLoading, false, true);
        }
    }

    private void loadMoreNews() {
        if (mState == 0) {
            // The next page is keyed by the aId of the last news row, and 0 is used when the list
            // is empty.
            int seqId = 0;
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null) {
                    // A type-0 entry at the end is skipped and the row before it supplies the id;
                    // with fewer than two entries the id stays 0.
                    if (item.itemType != 0) {
                        seqId = ((NewsItem) mItems.get(mItems.size() - 1)).aId;
                    } else {
                        if (mItems.size() > 1) {
                            NewsItem prevItem = (NewsItem) mItems.get(mItems.size() - 2);
                            if (prevItem != null)
                                seqId = prevItem.aId;
                        }
                    }
                }
            }
            mRequestId = BTEngine.singleton().getLitNewsMgr().requestFavoriteNews(20, seqId,
                    false);
            setState(3, false, false, true);
        }
    }

    /********************************* Items ********************************/
    @SuppressLint("SimpleDateFormat")
    private void updateItems(boolean refresh) {
        LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
        List<NewsData> list = mgr.getFavoriteList();
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        // Whole pages suggest more on the server: 40 cached items gives 40 % 20 == 0 and a more
        // entry, 35 gives none; an empty list also passes this test, but the size check below
        // keeps the entry out.
        boolean hasMore = (size % 20 == 0);
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (list != null) {
            SimpleDateFormat createFormat = new SimpleDateFormat(getResources()
                    .getString(R.string.data_format_3));
            for (int i = 0; i < list.size(); i++) {
                NewsData data = list.get(i);
                if (data != null) {
                    // An entry without an id gets aId -1 for matching against the old rows.
                    int aId = -1;
                    if (data.getId() != null) {
                        aId = data.getId();
                    }
                    // An existing NewsItem with the same aId is updated and reused rather than
                    // recreated; removing it from the old list once matched means each old row is
                    // reused at most once and later searches scan fewer entries.
                    NewsItem item = null;
                    if (mItems != null) {
                        for (int k = 0; k < mItems.size(); k++) {
                            if (mItems.get(k).itemType == 1) {
                                NewsItem tmpItem = (NewsItem) mItems.get(k);
                                if (tmpItem.aId == aId) {
                                    tmpItem.update(data, createFormat);
                                    mItems.remove(k);
                                    item = tmpItem;
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new NewsItem(data, createFormat);
                    }
                    items.add(item);
                }
            }
        }
        stopFileLoad();
        mItems = items;
        // The shared mMoreItem is appended only when rows exist and the page test passed.
        if (hasMore && mItems.size() > 0) {
            mItems.add(mMoreItem);
        }
        // onResume passes true and reuses the current adapter; onCreate and the refresh reply pass
        // false, so a new FavoriteNewsAdapter is created and set on the list.
        if (refresh && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new FavoriteNewsAdapter(this);
            mListView.setAdapter(mAdapter);
        }
        // The empty view follows the rebuilt list, so removing the last favorite and resuming
        // shows it.
        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /********************************* Event Handle ********************************/
    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh passes true as the loading flag, which refreshNews hands to setState(2,
        // ...).
        refreshNews(true);
    }

    @Override
    protected void onBTMore() {
        loadMoreNews();
    }

    @Override
    protected void addLog(String eventid, String args) {
        AliAnalytics.logParentingV3(getPageName(), eventid, args);
    }

    @Override
    public String getPageName() {
        return "News_Collection_List";
    }
}
