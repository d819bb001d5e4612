/*
 * Shows a paged list of daily parenting news for the id passed in the intent. It first fills from
 * the engine's cached items, only when the source extra is 0, and then from a network request.
 * Requests go through the engine's parenting manager, and replies arrive as
 * "/parenting/news/list/get" messages. Each reply is matched against refreshRequestId or
 * moreRequestId to decide between replacing the list (setNewsList) and extending it
 * (appendNewsList). The paging cursor from each reply is sent with the next load-more request,
 * while scroll and resume events drive view-tracking logs and clicks open an item's URL.
 */
package com.dw.btime.parenting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.view.ParentingDailyNewsHolder;
import com.dw.btime.parenting.view.ParentingDailyNewsListItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentingDailyNewsListActivity extends BTUrlBaseActivity {
    /**
     * One shared type-0 "load more" row. appendNewsList removes the trailing type-0 or type-2 row
     * before appending, so this same instance is re-added at the end whenever more pages remain.
     */
    private BaseItem moreItem = new BaseItem(0);
    private NewsAdapter adapter;
    /**
     * Id from the "parenting_puid" extra, passed to every list request and to each list item
     * built.
     */
    private long puid;
    /**
     * startId, startIndex and listId form the paging cursor copied from the latest reply (0 when
     * the reply omits a field) and sent with onBTMore's request.
     */
    private long startId;
    private int startIndex;
    private long listId;
    /**
     * A reply with fewer than pageSize items ends paging: with 20, a reply of 19 items shows no
     * more row.
     */
    private int pageSize = 20;
    /**
     * Ids of the outstanding refresh and load-more calls. A reply is handled only if its id equals
     * one of them, and both are cancelled in onDestroy.
     */
    private int refreshRequestId = 0;
    private int moreRequestId = 0;
    /**
     * From "parent_source". 0 allows cached items on start, and 1 makes the first page end with a
     * type-2 footer row and sets the last flag of load-more requests to true.
     */
    private int source;
    /**
     * While true, the next logVisibleItems call that sees visible rows logs every visible row
     * instead of only the newly revealed one.
     */
    private boolean needsInitialLog = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        puid = getIntent().getLongExtra("parenting_puid", 0);
        source = getIntent().getIntExtra("parent_source", 0);

        setContentView(R.layout.refresh_list);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setLeftTool(1);
        mTitleBar.setTitle(R.string.str_parenting_daily_news_list_title);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (adapter == null) {
                    return;
                }
                final BaseItem item = (BaseItem) adapter.getItem(position);
                if (item != null) {
                    // Type 1 rows are news items, and type 2 is the footer added when the list
                    // source is 1; tapping the footer loads the next page.
                    if (item.itemType == 1) {
                        ParentingDailyNewsListItem dailyNewsListItem = (ParentingDailyNewsListItem) item;
                        boolean suc = openNewsUrl(dailyNewsListItem.url);
                        logTrack("Click", dailyNewsListItem.logTrackInfo, null);
                        // The card status change is posted only when the URL was opened and the
                        // item's aid is not positive, using the item's dnId and puId.
                        if (suc && dailyNewsListItem.aid <= 0) {
                            BTEngine.singleton().getParentAstMgr().postCardItemStatusChanged(
                                    1, dailyNewsListItem.dnId, dailyNewsListItem.puId, 0L, false);
                        }
                    } else if (item.itemType == 2) {
                        onBTMore();
                    }
                }
            }
        });

        List<ParentingDailyNewsItem> newsList;
        // With an empty cache the state is set to 1, so onDoRefresh and onBTMore, which act only
        // in state 0, stay blocked until the reply resets it.
        if (source == 0) {
            newsList = BTEngine.singleton().getParentAstMgr().getDailyNewsItemList(puid);
            if (newsList != null && newsList.size() > 0) {
                setState(0, false, false, true);
                setNewsList(newsList, source);
            } else {
                setState(1, false, false, true);
            }
        }

        // The first request asks for the first page with a zero cursor and passes the activity's
        // source, unlike onDoRefresh which passes 0.
        refreshRequestId = BTEngine.singleton().getParentAstMgr().
                requestParentingDailyNewsList(true, puid, 0, 0, 0, pageSize, source, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mListView != null) {
            // Resetting the flag makes the rows visible on resume get logged as views again.
            needsInitialLog = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getParentAstMgr().cancelRequest(refreshRequestId);
        BTEngine.singleton().getParentAstMgr().cancelRequest(moreRequestId);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/news/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Zero is the starting value of both request id fields, so without this check a
                // reply with no id would match them.
                if (requestId == 0) {
                    return;
                }
                if (refreshRequestId == requestId || moreRequestId == requestId) {
                    // Any matching reply, success or failure, returns the state to 0 so further
                    // refresh and load-more calls are accepted.
                    setState(0, false, false, source == 0);
                    // If a reply id matches both fields, it is treated as a load-more reply.
                    boolean isMore = moreRequestId != 0 && moreRequestId == requestId;
                    if (isMessageOK(msg)) {
                        List<ParentingDailyNewsItem> newsList = null;
                        boolean more = true;
                        // This local source shadows the field. It defaults to 0 and takes the
                        // reply's source, and only setNewsList receives it, so the field keeps the
                        // intent's value.
                        int source = 0;
                        ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) msg.obj;
                        if (res != null) {
                            newsList = res.getList();
                            startId = res.getStartId() != null ? res.getStartId() : 0;
                            startIndex = res.getStartIndex() != null ? res.getStartIndex() : 0;
                            listId = res.getListId() != null ? res.getListId() : 0;
                            // With pageSize 20, a reply of 20 items keeps more true, while 12
                            // items or a null list set it false.
                            if (newsList == null || newsList.size() < pageSize) {
                                more = false;
                            }

                            if (res.getSource() != null) {
                                source = res.getSource();
                            }
                        } else {
                            more = false;
                        }
                        if (isMore) {
                            appendNewsList(newsList, more);
                        } else {
                            setNewsList(newsList, source);
                        }
                    } else {
                        // On failure an empty list shows the empty view. A failed load-more on a
                        // non-empty list calls appendNewsList(null, false), which only drops the
                        // trailing more row.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        } else if (isMore) {
                            appendNewsList(null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Ignored unless idle, and it requests the first page with source 0.
        if (mState == 0) {
            setState(2, true, false, true);
            refreshRequestId = BTEngine.singleton().getParentAstMgr().
                    requestParentingDailyNewsList(true, puid, 0, 0, 0, pageSize, 0, false);
        }
    }

    /**
     * Builds a fresh row list, reusing any existing row whose dnId matches by updating it in
     * place; a null dnId counts as 0. The trailing row is the type-2 footer when source is 1,
     * otherwise moreItem only for a full, non-empty page. For example, 20 items with source 0 give
     * 20 rows plus moreItem, and 5 items give 5 rows.
     */
    private void setNewsList(List<ParentingDailyNewsItem> list, int source) {
        List<BaseItem> items = new ArrayList<>();
        boolean more = false;
        if (list != null) {
            ParentingDailyNewsListItem item;
            long id;
            if (list.size() >= pageSize) {
                more = true;
            }
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem dailyNewsItem = list.get(i);
                if (dailyNewsItem == null) {
                    continue;
                }
                id = dailyNewsItem.getDnId() == null ? 0 : dailyNewsItem.getDnId();
                item = null;
                if (mItems != null) {
                    for (int k = 0; k < mItems.size(); k++) {
                        if (mItems.get(k) != null && mItems.get(k).itemType == 1) {
                            ParentingDailyNewsListItem listItem = (ParentingDailyNewsListItem) mItems.get(k);
                            if (listItem.dnId == id) {
                                listItem.update(dailyNewsItem, puid);
                                item = listItem;
                                // Removing the matched row stops a later item with the same dnId
                                // from reusing it, so that item gets a new row instead.
                                mItems.remove(k);
                                break;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new ParentingDailyNewsListItem(1, dailyNewsItem, puid);
                }
                items.add(item);
            }
        }
        if (source == 1) {
            BaseItem footerItem = new BaseItem(2);
            items.add(footerItem);
        } else if (items.size() > 0 && more) {
            items.add(moreItem);
        }
        stopFileLoad();
        mItems = items;
        // The adapter is created lazily on the first data, and later calls only notify it.
        if (adapter == null) {
            adapter = new NewsAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view shows when no rows were built, including when only null items arrived.
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Scans from the end and removes only the first type-0 or type-2 row found. It then appends a
     * new row for each non-null item, without the dnId reuse setNewsList does, and re-adds
     * moreItem when more is true.
     */
    private void appendNewsList(List<ParentingDailyNewsItem> list, boolean more) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 0 || item.itemType == 2)) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem dailyNewsItem = list.get(i);
                if (dailyNewsItem == null) {
                    continue;
                }
                ParentingDailyNewsListItem item = new ParentingDailyNewsListItem(1,
                        dailyNewsItem, puid);
                mItems.add(item);
            }
        }
        if (more) {
            mItems.add(moreItem);
        }
        stopFileLoad();
        if (adapter == null) {
            adapter = new NewsAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty URL returns false, so the click handler skips the status post. A URL that BTUrl
     * parses goes to loadBTUrl, whose result is returned, and any other URL opens the Help web
     * view with title type 1 and counts as opened.
     */
    private boolean openNewsUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                return loadBTUrl(btUrl, null,
                        1, getPageName());
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBTMore() {
        // Acts only when idle. It sends the saved cursor with source 0, plus whether the
        // activity's source is 1 as the last flag.
        if (mState == 0) {
            setState(3, false, false, source == 0);
            moreRequestId = BTEngine.singleton().getParentAstMgr().requestParentingDailyNewsList(
                    false, puid, listId, startId, startIndex, pageSize, 0, source == 1);
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    @Override
    public String getPageName() {
        return "Parent_Assist_Daily_News_History";
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    /**
     * The first call with visible rows logs each position from start to start + count. Later calls
     * work out the scroll direction and log only the row entering at the top when scrolling up, or
     * at the bottom otherwise. Positions below the header count go to addViewBannerLog, and the
     * rest are shifted into mItems indexes.
     */
    private void logVisibleItems(AbsListView view, int start, int count) {
        if (needsInitialLog) {
            //needs initial logs for the visible items
            if (count > 0) {
                needsInitialLog = false;
            } else {
                return;
            }
            // hasListHeaders is true exactly when the list has header views, so offset is
            // always the header count.
            int offset = hasListHeaders() ? mListView.getHeaderViewsCount() : 0;
            int startPosition = start;
            int end = startPosition + count;
            for (int i = startPosition; i < end; i++) {
                if (i < offset) {
                    addViewBannerLog();
                } else {
                    int index = i - offset;
                    logItemView(index);
                }
            }
        } else {
            View firstChild = view.getChildAt(0);
            int childTopValue;
            if (firstChild == null) {
                childTopValue = 0;
            } else {
                childTopValue = firstChild.getTop();
            }
            // For an unchanged first position, a larger top means content moved down, so the list
            // is scrolling up; an equal top keeps the previous direction.
            if (start == lastFirstVisible) {
                if (childTopValue > lastChildTop) {
                    scrollingUp = true;
                } else if (childTopValue < lastChildTop) {
                    scrollingUp = false;
                }
            } else if (start < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int offset = hasListHeaders() ? mListView.getHeaderViewsCount() : 0;
            if (scrollingUp) {
                // Logs only when the first position changed: with no headers, going from first
                // position 5 to 4 logs row 4.
                if (start != lastFirstVisible) {
                    if (start < offset) {
                        addViewBannerLog();
                    } else {
                        int index = start - offset;
                        logItemView(index);
                    }
                }
            } else {
                int end = start + count;
                // Example: start 3 and count 4 give end 7; if the last end was 6, row 6 (end -
                // offset - 1) just appeared and is logged.
                if (end != lastEndIndex) {
                    int index = end - offset - 1;
                    logItemView(index);
                }
            }
            // lastChildTop is updated only on this path; the initial pass leaves it unchanged.
            lastChildTop = childTopValue;
        }
        lastFirstVisible = start;
        lastEndIndex = start + count;
    }

    private boolean hasListHeaders() {
        if (mListView != null) {
            if (mListView.getHeaderViewsCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scroll-tracking state saved by the previous logVisibleItems call.
     */
    private int lastFirstVisible = 0;
    private int lastEndIndex = 0;
    private int lastChildTop = 0;
    private boolean scrollingUp = false;

    /**
     * Only type-1 rows are logged. moreItem, the footer and indexes outside mItems are ignored.
     */
    private void logItemView(int index) {
        if (mItems == null) return;
        if (index < 0 || index >= mItems.size()) return;
        BaseItem item = mItems.get(index);
        if (item == null) return;
        if (item.itemType == 1) {
            logTrack("View", ((ParentingDailyNewsListItem) item).logTrackInfo, null);
        }
    }

    // Hook for logging views of list header items; does nothing here.
    protected void addViewBannerLog() {

    }

    /**
     * Every event is logged under the page name from getPageName.
     */
    private void logTrack(String label, String url, HashMap<String, String> kv) {
        AliAnalytics.logParentingV3(getPageName(), label, url, kv);
    }

    /**
     * Reads mItems directly, so each change to mItems is followed by notifyDataSetChanged or
     * setAdapter, as setNewsList and appendNewsList do.
     */
    class NewsAdapter extends BaseAdapter {

        private NewsAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // Three view types cover itemType 0 (more row), 1 (news) and 2 (footer), which
            // getItemViewType returns unchanged.
            return 3;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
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
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }
            // Inflation by type happens only for new views. Recycling is per view type, so a
            // reused view's tag holder matches the item's type.
            if (v == null) {
                if (item.itemType == 1) {
                    v = getLayoutInflater().inflate(R.layout.parenting_morning_read_item_view, parent, false);
                    ParentingDailyNewsHolder holder = new ParentingDailyNewsHolder(v);
                    v.setTag(holder);
                } else if (item.itemType == 2) {
                    v = getLayoutInflater().inflate(R.layout.parenting_news_more_view, parent, false);
                } else {
                    v = getLayoutInflater().inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if (item.itemType == 1) {
                ParentingDailyNewsListItem newsItem = (ParentingDailyNewsListItem) item;
                ParentingDailyNewsHolder holder = (ParentingDailyNewsHolder) v.getTag();
                holder.setInfo(newsItem, true);
                FileItem imgFile = null;
                // Only the first file is used as the thumbnail, sized from the thumbnail dimens.
                // With no files the holder image is cleared and loadImage receives null.
                if (newsItem.fileItemList != null && !newsItem.fileItemList.isEmpty()) {
                    imgFile = newsItem.fileItemList.get(0);
                } else {
                    holder.setImg(null);
                }
                if (imgFile != null) {
                    imgFile.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                    imgFile.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                }
                BTImageLoader.loadImage(ParentingDailyNewsListActivity.this, imgFile, holder.img);
            } else if (item.itemType != 2) {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) v.getTag();
                if (holder != null) {
                    // The more row's spinner shows only while mIsGetMore is set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return v;
        }
    }
}
