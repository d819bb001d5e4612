/*
 * Shows a scrolling list of news articles plus a bottom menu bar for one message group. Articles
 * come from the news manager's cache, and each list response arrives through the "/news/get"
 * receiver. A response matching pendingRequestId is reversed and stacked above the current rows by
 * setNewsList; any other response rebuilds every row from the cache through loadCachedNews. Clicks
 * on articles, attachments and menu entries go to in-app URL handling or a web view.
 * handleListScroll logs a view event as each row comes into sight. mItems, adapter and mListView
 * are shared by all of these paths.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.msg.MsgGroupMenu;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsAttach;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitNewsMgr;
import com.dw.btime.engine.MsgMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.treasury.search.SearchContainerActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.CommonHolder;
import com.dw.btime.view.LitNewListItemView;
import com.dw.btime.view.MenuPopWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * onJump serves URL jumps coming from the menu pop windows, and onSubClick serves taps inside
 * article rows that have attachments.
 */
public class LitNewsActivity extends BTUrlBaseActivity implements OnQbbUrlJumpListener, LitNewListItemView.onSubItemClickListener {
    /**
     * Type codes stored in BaseItem.itemType. The adapter reports two view types, so these must
     * stay 0 and 1 to be valid view-type indexes.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_MORE = 1;

    private NewsListAdapter adapter;

    /**
     * The single load-more row instance. setNewsList takes it out of mItems and puts it back at
     * index 0 whenever another page is available.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Request id of the last paging request made by loadNewsBefore. The news receiver compares it
     * with each response's requestId to tell a page from a full refresh. 0 means no page has been
     * requested.
     */
    private long pendingRequestId = 0;
    /**
     * Id of the last element of the most recently received or cached list. onBTUpMore asks for
     * news before lastNewsId - 1.
     */
    private long lastNewsId = 0;

    private int screenWidth;
    private int groupType;
    private long groupId;
    private String title;
    /**
     * Picture display size, computed in onCreate and handed to every picture FileItem and to each
     * list row view.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Set by the like and unlike receivers so that the next onResume redraws the list instead of
     * starting file loads.
     */
    private boolean needsRefresh = false;

    /**
     * State for handleListScroll. firstScrollPending makes the next call log every visible row,
     * and the last* fields keep the previous first index, end index and top offset used to find
     * the scroll direction.
     */
    private boolean firstScrollPending = true;
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastChildTop = 0;
    private boolean scrollingDown = false;

    private View titleBottomLine;
    private View customBar;
    private LinearLayout menuBar;
    /**
     * Two pop-up windows that toggleMenuPopWindow uses in turn.
     */
    private MenuPopWindow menuPopWindowA;
    private MenuPopWindow menuPopWindowB;

    public static Intent buildIntent(Context context, int groupType, long groupId, boolean fromNotification)  {
        return buildIntent(context, null, groupType, groupId, fromNotification);
    }

    public static Intent buildIntent(Context context, String title, int groupType, long groupId, boolean fromNotification)  {
        Intent intent = new Intent(context, LitNewsActivity.class);
        intent.putExtra("fromnotification", fromNotification);
        // Extras are written only when they carry a value. A non-positive group type or id, or an
        // empty title, is left out, so onCreate falls back to its defaults.
        if (groupType > 0) {
            intent.putExtra("group_type", groupType);
        }
        if (groupId > 0) {
            intent.putExtra("group_id", groupId);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Flurry.logEvent("Open Lit News List");
        // Picture width is the screen width minus the item padding on both sides, and the height
        // follows a fixed ratio. For example, a width of 1000 px gives 1000 / 1.79 = 558.6,
        // truncated to 558.
        screenWidth = ScreenUtils.getScreenWidth(this);
        itemWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen.litnews_list_item_padding_offset) * 2;
        itemHeight = (int) (itemWidth / 1.79f);
        setContentView(R.layout.lit_news_list);
        // These defaults are also what a caller gets by passing non-positive values to
        // buildIntent.
        groupType = getIntent().getIntExtra("group_type", 5);
        groupId = getIntent().getLongExtra("group_id", 3002L);
        title = getIntent().getStringExtra("title");
        boolean fromNotification = getIntent().getBooleanExtra("fromnotification", false);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title))
            titleBar.setTitle(title);
        else
            titleBar.setTitle(R.string.str_title_bar_title_news);
        titleBottomLine = titleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBottomLine);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setRightTool(15);
        titleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
            @Override
            public void onSearch(View v) {
                logClickEvent("Open_Search", null);
                // Opens the category search screen with this screen's search category code.
                Intent searchIntent = SearchContainerActivity.buildIntentToCategorySearch(LitNewsActivity.this, 64);
                startActivity(searchIntent);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks reach here only for rows that isEnabled reports as enabled. Articles with
                // attachments get their clicks through onSubClick instead.
                onArticleClick((ListView) parent, view, position, id);
            }

        });
        addFooter();
        sendCleanNewsCount();

        LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
        List<NewsData> dataList = mgr.getLitNewsList();
        // With an empty cache the loading state is shown and the list stays unbuilt until the
        // first response arrives. Otherwise the cached rows appear at once.
        if (dataList == null || dataList.isEmpty()) {
            setState(1, false, false, true);
        } else {
            loadCachedNews();
            setState(0, false, false, true);
        }
        // The first page is requested when nothing is cached or when the manager's update-time
        // check returns true. Its request id is not stored, so its response is handled as a full
        // rebuild through loadCachedNews.
        if (dataList == null || dataList.isEmpty() || mgr.checkLastUpdateTime()) {
            // 先获取第一页的数据
            mgr.refreshLitNewsList(20, 0, true);
        }

        customBar = findViewById(R.id.custom_bar);
        menuBar = (LinearLayout) findViewById(R.id.menu_bar);
        menuPopWindowA = (MenuPopWindow) findViewById(R.id.menu_pop_a);
        menuPopWindowB = (MenuPopWindow) findViewById(R.id.menu_pop_b);

        MsgMgr msgMgr = BTEngine.singleton().getMsgMgr();
        long lastRequestTime = msgMgr.getLastMenuRefreshTime(groupType, groupId);
        // Menu data is requested again when the screen is opened from a notification or when the
        // last refresh is more than 1,800,000 ms (30 minutes) old. updateMenuBar runs now with the
        // cached data and again when "/msg/group/get/by/gid" succeeds.
        if (fromNotification || (System.currentTimeMillis() - lastRequestTime) > 1800000L) {
            msgMgr.requestMsgGroupById(groupType, groupId);
        }
        updateMenuBar();
    }

    /**
     * The 20 dp footer's list position falls just past the end of mItems. logItemView's bounds
     * check therefore ignores it when it scrolls into view.
     */
    private void addFooter() {
        // transparent spacer at the bottom of the list
        ImageView footer = new ImageView(this);
        footer.setImageDrawable(new ColorDrawable(0));
        footer.setScaleType(ImageView.ScaleType.FIT_XY);
        footer.setBackgroundColor(0);
        AbsListView.LayoutParams pd = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        footer.setLayoutParams(pd);
        mListView.addFooterView(footer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A like change only needs a redraw. Otherwise file loading is restarted, but not while
        // the list is mid-scroll.
        if (needsRefresh) {
            needsRefresh = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!mIsScroll) {
                startFileLoad();
            }
        }

        // Resets the first-scroll flag so the rows visible after returning to the screen are all
        // logged again.
        if (mListView != null) {
            firstScrollPending = true;
            handleListScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Maps a list position to mItems by subtracting the header count. With a header present,
     * position 0 opens AlertAndNotify for a result instead. For the more row the switch's default
     * case does nothing.
     */
    private void onArticleClick(ListView listView, View view, int position, long id) {
        hideMenuPopWindows();
        if (adapter == null) {
            return;
        }
        if (position == 0 && (mListView.getHeaderViewsCount() > 0)) {
            Intent intent = new Intent(this, AlertAndNotify.class);
            intent.putExtra("is_from_litnews", true);
            startActivityForResult(intent, 121);
            return;
        }
        int index = position - mListView.getHeaderViewsCount();
        BaseItem item = (BaseItem) adapter.getItem(index);
        if (item != null) {
            switch (item.itemType) {
                case TYPE_ARTICLE: {
                    ArticleItem articleItem = (ArticleItem) item;
                    LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
                    NewsData newsData = mgr.getLitNew(articleItem.aId);
                    if (newsData != null) {
                        // An article whose attach URL parses as an in-app URL is opened directly,
                        // skipping the click logging below.
                        if (!TextUtils.isEmpty(newsData.getAttachUrl())) {
                            BTUrl btUrl = BTUrl.parser(newsData.getAttachUrl());
                            if (btUrl != null) {
                                loadBTUrl(btUrl, null, 0, getPageName());
                                return;
                            }
                        }
                    }
                    // Other articles are logged and opened with request code 76, which
                    // onActivityResult uses to sync the like flag and comment count.
                    logClickEvent("Click", articleItem.logTrackInfo);
                    AdMonitor.addMonitorLog(this, articleItem.trackApiList, 2);
                    onQbb6Click(articleItem.url, 76);
                    Flurry.logEvent("Open Lit News Details");
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onQbb6Click(String url) {
        if (!TextUtils.isEmpty(url)) {
            BTUrl btUrl = BTUrl.parser(url);
            if (btUrl != null) {
                loadBTUrl(btUrl, null, 1, getPageName());
            } else {
                Intent webIntent = new Intent(LitNewsActivity.this, Help.class);
                webIntent.putExtra("webview_url", url);
                webIntent.putExtra("webview_title_type", 1);
                startActivity(webIntent);
            }
        }
    }

    /**
     * Runs only while mState is 0; the news receiver calls setState(0, ...) on every response. The
     * returned request id is kept so that response is treated as a page.
     */
    private void loadNewsBefore(long id) {
        if (mState == 0) {
            setState(3, false, false, true);
            LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
            pendingRequestId = mgr.refreshLitNewsList(20, id, false);
        }
    }

    /**
     * Stacks a page above the current rows: the page is reversed, the more row goes on top when
     * hasMore is set, and the block is inserted before the existing items. Example: rows [more,
     * 100] and page [99, 98, 97] with hasMore give [more, 97, 98, 99, 100]. lastNewsId becomes 97
     * and the list jumps to position 4, keeping row 100 in view.
     */
    private void setNewsList(List<NewsData> newsLists, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            // Only the first more row found is removed. Whether it comes back depends on hasMore
            // below.
            if (mItems.size() > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        List<BaseItem> appendItems = new ArrayList<>();
        if (newsLists != null) {
            if (newsLists.size() > 0) {
                try {
                    // A null id makes the unboxing throw, and the catch leaves lastNewsId as it
                    // was.
                    NewsData data = newsLists.get(newsLists.size() - 1);
                    lastNewsId = data.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < newsLists.size(); i++) {
                NewsData data = newsLists.get(i);
                if (data != null) {
                    ArticleItem articleItem = new ArticleItem(data, TYPE_ARTICLE);
                    appendItems.add(0, articleItem);
                }
            }
        }

        if (hasMore) {
            appendItems.add(0, moreItem);
        }

        mItems.addAll(0, appendItems);
        stopFileLoad();
        if (adapter == null) {
            adapter = new NewsListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Scrolling to the size of the inserted block keeps the row that was on top before the
        // insert at the top of the view.
        scrollToPosition(appendItems.size());
    }

    /**
     * Rebuilds mItems from the manager's cached list, reversed as in setNewsList. An existing
     * ArticleItem with the same id is updated and reused. Any item missing from the cache is
     * dropped when mItems is replaced. The list then jumps to its last row.
     */
    private void loadCachedNews() {
        boolean hasMore = false;
        LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
        List<NewsData> newsLists = mgr.getLitNewsList();
        List<BaseItem> appendItems = new ArrayList<>();
        if (newsLists != null) {
            if (newsLists.size() > 0) {
                try {
                    NewsData data = newsLists.get(newsLists.size() - 1);
                    lastNewsId = data.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A more row is offered only when the cache holds at least 20 entries, e.g. 19 cached
            // items give none.
            if (newsLists.size() >= 20) {
                hasMore = true;
            }

            for (int i = 0; i < newsLists.size(); i++) {
                NewsData data = newsLists.get(i);
                if (data != null) {
                    // A null id is matched as 0.
                    int id = 0;
                    if (data.getId() != null) {
                        id = data.getId();
                    }
                    ArticleItem articleItem = null;
                    if (mItems != null) {
                        for (int count = 0; count < mItems.size(); count++) {
                            if (mItems.get(count) != null && mItems.get(count).itemType == TYPE_ARTICLE) {
                                ArticleItem item = (ArticleItem) mItems.get(count);
                                if (item.aId == id) {
                                    articleItem = item;
                                    articleItem.update(data);
                                    // Removing the matched old item stops the same object from
                                    // being reused for two entries and shortens later searches.
                                    mItems.remove(count);
                                    break;
                                }
                            }
                        }
                    }
                    if (articleItem == null) {
                        articleItem = new ArticleItem(data, TYPE_ARTICLE);
                    }
                    appendItems.add(0, articleItem);
                }
            }
        }

        // An empty cache gets no more row, so mItems stays empty and the empty view is shown
        // below.
        if (appendItems.size() > 0 && hasMore) {
            appendItems.add(0, moreItem);
        }

        stopFileLoad();
        mItems = appendItems;
        if (adapter == null) {
            adapter = new NewsListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
        scrollToLast();
    }

    /**
     * Sets the liked flag on the first article with this id. The redraw waits for onResume through
     * needsRefresh.
     */
    private void updateLikeState(int id, boolean liked) {
        if (mItems != null) {
            for (int count = 0; count < mItems.size(); count++) {
                if (mItems.get(count) != null && mItems.get(count).itemType == TYPE_ARTICLE) {
                    ArticleItem item = (ArticleItem) mItems.get(count);
                    if (item.aId == id) {
                        item.liked = liked;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean showNoContentMsg, String region) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, LitNewsActivity.this, visible, showNoContentMsg, region,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty view retries the first page only while mState is 0, so a tap
                        // during a pending load is ignored.
                        if (mState == 0) {
                            LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
                            mgr.refreshLitNewsList(20, 0, true);
                            setState(1, false, true, true);
                        }
                    }
                });
    }

    /**
     * Posts the clear-count broadcast 100 ms later. If mHandler is null, nothing is sent.
     */
    private void sendCleanNewsCount() {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    BTEngine.singleton().getBroadcastMgr().sendCleanNewsMsgCount();
                }
            }, 100);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/msg/group/get/by/gid", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    // Only a successful group response rebuilds the menu bar. A failure keeps the
                    // current bar.
                    updateMenuBar();
                }
            }
        });
        registerMessageReceiver("/news/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);

                // The screen state goes back to 0 on every response, so the retry and paging
                // guards are released even on failure.
                setState(0, false, false, true);
                // A response counts as a page only when pendingRequestId is non-zero and equals
                // its requestId. Other responses, such as the first-page refresh, rebuild from the
                // cache.
                boolean isCurrentRequest = pendingRequestId != 0 && pendingRequestId == requestId;
                List<NewsData> newsLists = null;
                boolean hasMore = false;
                if (isMessageOK(msg)) {
                    LibNewsDataListRes res = (LibNewsDataListRes) msg.obj;
                    if (res != null) {
                        newsLists = res.getList();
                    }
                    if (isCurrentRequest) {
                        // hasMore is set when the page is at least as long as the requested count,
                        // e.g. 20 items for a count of 20. A shorter page ends paging.
                        int count = bundle.getInt("count", 0);
                        if(newsLists != null && newsLists.size() >= count) {
                            hasMore = true;
                        }
                    }
                    if (isCurrentRequest) {
                        setNewsList(newsLists, hasMore);
                    } else {
                        loadCachedNews();
                    }
                } else {
                    // On failure with nothing listed, the empty view shows with its no-content
                    // message. A failed page response calls setNewsList with no data, which only
                    // removes the more row and jumps to position 0.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    } else {
                        if(isCurrentRequest) {
                            setNewsList(newsLists, hasMore);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("item_id", 0);
                int type = bundle.getInt("type", -1);
                // Only type 0 events touch this list, where the item id is matched against the
                // article aId.
                if (isMessageOK(msg) && type == 0) {
                    updateLikeState(id, true);
                    needsRefresh = true;
                }
            }
        });
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("item_id", 0);
                int type = bundle.getInt("type", -1);
                if (isMessageOK(msg) && type == 0) {
                    updateLikeState(id, false);
                    needsRefresh = true;
                }
            }
        });
    }

    protected void addViewBannerLog() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK is ignored.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            // Article details opened with code 76 send back the article id, liked flag and comment
            // count, where -1 means the count is unchanged. Only the first matching article is
            // updated and redrawn.
            case 76: {
                if (intent != null) {
                    int id = intent.getIntExtra("treasury_item_id", 0);
                    boolean liked = intent.getBooleanExtra("treasury_item_liked", false);
                    int commentNumNew = intent.getIntExtra("treasury_item_comment_num", -1);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i) != null && mItems.get(i).itemType == TYPE_ARTICLE) {
                                ArticleItem item = (ArticleItem) mItems.get(i);
                                if (item.aId == id) {
                                    item.liked = liked;
                                    if (commentNumNew != -1) {
                                        item.commentNum = commentNumNew;
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter and the references after super.onDestroy keeps the list from
        // holding this activity's items.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onJump(String url) {
        hideMenuPopWindows();
        onQbb6Click(url);
    }

    @Override
    public void onSubClick(int aId, int subId) {
        hideMenuPopWindows();
        LitNewsMgr mgr = BTEngine.singleton().getLitNewsMgr();
        NewsData newsData = mgr.getLitNew(aId);
        if (newsData != null) {
            if (aId == subId) {
                String url = null;
                // For the article itself, a parsable attach URL opens in-app without click
                // logging. An unparsable attach URL, or the article URL when there is no attach
                // URL, is logged and opened with request code 76.
                if (!TextUtils.isEmpty(newsData.getAttachUrl())) {
                    BTUrl btUrl = BTUrl.parser(newsData.getAttachUrl());
                    if (btUrl != null) {
                        loadBTUrl(btUrl, null, 0, getPageName());
                        return;
                    }
                    url = newsData.getAttachUrl();
                } else {
                    url = newsData.getUrl();
                }
                logClickEvent("Click", newsData.getLogTrackInfo());
                AdMonitor.addMonitorLog(this, newsData.getTrackApiList(), 2);

                onQbb6Click(url, 76);
            } else {
                List<NewsAttach> attachList = newsData.getAttachs();
                if (attachList != null && !attachList.isEmpty()) {
                    int position = (subId - aId) / 10 - 1;
                    // An out-of-range index returns here, before the details event at the end is
                    // logged.
                    if (position < 0 || position >= attachList.size()) {
                        return;
                    }
                    NewsAttach attach = attachList.get(position);
                    if (attach != null && !TextUtils.isEmpty(attach.getUrl())) {
                        logClickEvent("Click", attach.getLogTrackInfo());
                        AdMonitor.addMonitorLog(this, attach.getTrackApiList(), 2);
                        BTUrl btUrl = BTUrl.parser(attach.getUrl());
                        if (btUrl != null) {
                            loadBTUrl(btUrl, null, 0, getPageName());
                        } else {
                            // An unparsable attachment URL opens the web view without the
                            // title-type extra that onQbb6Click adds.
                            Intent webIntent = new Intent(LitNewsActivity.this, Help.class);
                            webIntent.putExtra("webview_url", attach.getUrl());
                            startActivity(webIntent);
                        }
                    }
                }
            }
        }
        // Also logged when the article is not in the manager's cache or its attachment has no URL.
        Flurry.logEvent("Open Lit News Details");
    }

    @Override
    protected String getBTCacheDirName() {
        return Config.getLitNewsCachePath();
    }

    @Override
    protected boolean isUpLoadMore() {
        return true;
    }

    @Override
    protected void onBTUpMore() {
        // Example: with lastNewsId 98, the request asks for news before 97.
        loadNewsBefore(lastNewsId - 1);
    }

    @Override
    protected int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * The adapter count excludes the footer, so getCount() - 1 is the last item in mItems.
     */
    private void scrollToLast() {
        if (adapter == null) {
            return;
        }
        scrollToPosition(adapter.getCount() - 1);
    }

    private void scrollToPosition(final int position) {
        if (adapter == null || mListView == null) {
            return;
        }
        // The runnable runs right away on the calling thread, so the selection is set
        // synchronously.
        Runnable r = new Runnable() {
            public void run() {
                mListView.setSelection(position);
            }
        };
        r.run();
    }

    /**
     * One attachment of an article, sharing the parent article's key. A picture string without
     * "http" is treated as serialized file data and turned into fileData. An http picture is kept
     * only as a string.
     */
    public static class ArticleSubItem extends BaseItem {
        public String logTrackInfo;
        public String title;
        public String picture;
        public String url;
        public List<AdTrackApi> trackApiList;

        public int subid;
        public FileData fileData;
        public int loadState;
        public Object imageLoaderTag;
        public int requestTag;

        public ArticleSubItem(NewsAttach newsAttach, int type, String id) {
            super(type);
            key = id;

            if (newsAttach != null) {
                logTrackInfo = newsAttach.getLogTrackInfo();
                title = newsAttach.getTitle();
                picture = newsAttach.getPicture();
                url = newsAttach.getUrl();
                trackApiList = newsAttach.getTrackApiList();
                if(!TextUtils.isEmpty(picture) && !picture.contains("http")) {
                    fileData = FileDataUtils.createFileData(picture);
                }
            }
        }
    }

    /**
     * Non-static because it reads the activity's itemWidth and itemHeight. The constructor and
     * update read the same NewsData fields: null type and month values become 0, and a null liked
     * or commentNum leaves the field as it is.
     */
    public class ArticleItem extends BaseItem {
        public String logTrackInfo;
        public List<AdTrackApi> trackApiList;
        public int aId;
        public List<ArticleSubItem> attachs;

        public String title;
        public String picture;
        public Date publishTime;
        public String des;
        public String shareUrl;
        public String url;
        public String secret;
        public int aType;
        public int startMonth;
        public int endMonth;
        public boolean liked;
        public int commentNum;

        public ArticleItem(NewsData newsData, int type) {
            super(type);
            if (newsData != null) {
                logTrackInfo = newsData.getLogTrackInfo();
                trackApiList = newsData.getTrackApiList();
                if (newsData.getId() != null) {
                    aId = newsData.getId();
                } else {
                    aId = 0;
                }

                // The key built from aId is shared by the sub items and the picture FileItem.
                key = createKey(aId);

                if (newsData.getAttachs() != null && newsData.getAttachs().size() > 0) {
                    for (int i = 0; i < newsData.getAttachs().size(); i++) {
                        NewsAttach newsAttach = newsData.getAttachs().get(i);
                        // attachs stays null when there are no attachments. isEnabled and getView
                        // take a null or empty list to mean the plain row layout.
                        if (attachs == null) {
                            attachs = new ArrayList<>();
                        }
                        if (newsAttach != null) {
                            ArticleSubItem articleSubItem = new ArticleSubItem(newsAttach, type, key);
                            attachs.add(articleSubItem);
                        }
                    }
                }

                title = newsData.getTitle();
                picture = newsData.getPicture();
                publishTime = newsData.getPublishTime();
                // The picture becomes one FileItem sized itemWidth by itemHeight. An http URL is
                // loaded by url with the article id; any other string is stored as gsonData.
                if (!TextUtils.isEmpty(newsData.getPicture())) {
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    fileItem.displayWidth = itemWidth;
                    fileItem.displayHeight = itemHeight;
                    if (newsData.getPicture().contains("http")) {
                        fileItem.id = aId;
                        fileItem.url = newsData.getPicture();
                    } else {
                        fileItem.gsonData = newsData.getPicture();
                    }
                    fileItemList.add(fileItem);
                }

                des = newsData.getDes();
                shareUrl = newsData.getShareUrl();
                // A non-empty attach URL takes precedence over the plain URL.
                if (TextUtils.isEmpty(newsData.getAttachUrl())) {
                    url = newsData.getUrl();
                } else {
                    url = newsData.getAttachUrl();
                }
                secret = newsData.getSecret();
                if (newsData.getType() != null) {
                    aType = newsData.getType();
                } else {
                    aType = 0;
                }
                if (newsData.getStartMonth() != null) {
                    startMonth = newsData.getStartMonth();
                } else {
                    startMonth = 0;
                }
                if (newsData.getEndMonth() != null) {
                    endMonth = newsData.getEndMonth();
                } else {
                    endMonth = 0;
                }
                if (newsData.getLiked() != null) {
                    liked = newsData.getLiked();
                }
                if (newsData.getCommentNum() != null) {
                    commentNum = newsData.getCommentNum();
                }
            }
        }

        /**
         * Refreshes the fields from newer data while keeping the same object. Attachments are
         * rebuilt from scratch and reuse the existing key.
         */
        public void update(NewsData newsData) {
            if (newsData != null) {
                logTrackInfo = newsData.getLogTrackInfo();
                trackApiList = newsData.getTrackApiList();
                if (attachs != null) {
                    attachs.clear();
                }
                if (newsData.getId() != null) {
                    aId = newsData.getId();
                } else {
                    aId = 0;
                }

                if (newsData.getAttachs() != null && newsData.getAttachs().size() > 0) {
                    for (int i = 0; i < newsData.getAttachs().size(); i++) {
                        NewsAttach newsAttach = newsData.getAttachs().get(i);
                        if (attachs == null) {
                            attachs = new ArrayList<>();
                        }
                        if (newsAttach != null) {
                            ArticleSubItem articleSubItem = new ArticleSubItem(newsAttach, itemType, key);
                            attachs.add(articleSubItem);
                        }
                    }
                }

                title = newsData.getTitle();
                // The picture FileItem is rebuilt only when the picture string changes, so an
                // unchanged picture keeps its current FileItem. A picture that becomes empty
                // leaves fileItemList empty.
                if (!TextUtils.equals(picture, newsData.getPicture())) {
                    picture = newsData.getPicture();
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(picture)) {
                        FileItem fileItem = new FileItem(itemType, 0, 2, key);
                        fileItem.displayWidth = itemWidth;
                        fileItem.displayHeight = itemHeight;
                        if (newsData.getPicture().contains("http")) {
                            fileItem.id = aId;
                            fileItem.url = newsData.getPicture();
                        } else {
                            fileItem.gsonData = newsData.getPicture();
                        }
                        fileItemList.add(fileItem);
                    }
                }
                publishTime = newsData.getPublishTime();
                des = newsData.getDes();
                shareUrl = newsData.getShareUrl();
                if (TextUtils.isEmpty(newsData.getAttachUrl())) {
                    url = newsData.getUrl();
                } else {
                    url = newsData.getAttachUrl();
                }
                secret = newsData.getSecret();
                if (newsData.getType() != null) {
                    aType = newsData.getType();
                } else {
                    aType = 0;
                }
                if (newsData.getStartMonth() != null) {
                    startMonth = newsData.getStartMonth();
                } else {
                    startMonth = 0;
                }
                if (newsData.getEndMonth() != null) {
                    endMonth = newsData.getEndMonth();
                } else {
                    endMonth = 0;
                }
                if (newsData.getLiked() != null) {
                    liked = newsData.getLiked();
                }
                if (newsData.getCommentNum() != null) {
                    commentNum = newsData.getCommentNum();
                }
            }
        }
    }

    /**
     * Reads mItems directly, so every change to mItems is followed by notifyDataSetChanged, as in
     * setNewsList, loadCachedNews and onActivityResult.
     */
    class NewsListAdapter extends BaseAdapter {
        private Context context;

        NewsListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        /**
         * Articles with attachments are disabled so list clicks skip them, and their row reports
         * taps through onSubClick. Articles without attachments and the more row stay enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            BaseItem item = (BaseItem) getItem(position);
            ArticleItem articleItem = null;
            if (item != null && item.itemType == TYPE_ARTICLE) {
                articleItem = (ArticleItem) item;
            }
            return articleItem == null || articleItem.attachs == null || articleItem.attachs.size() <= 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, such as the footer's, give null.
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
            return 2;
        }

        /**
         * The returned type must be 0 or 1 to stay within getViewTypeCount. The list then only
         * recycles a view of the same type, which the casts in getView rely on.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public View getView(int position, View view, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // New views: an article gets a LitNewListItemView, and the more row gets an inflated
            // layout with its progress bar kept in a holder tag.
            if (view == null) {
                if (item.itemType == TYPE_ARTICLE) {
                    view = new LitNewListItemView(LitNewsActivity.this, LitNewsActivity.this);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder moreItemHolder = new Common.MoreItemHolder();
                    moreItemHolder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(moreItemHolder);
                }
            }
            if (item.itemType == TYPE_ARTICLE) {
                ArticleItem articleItem = (ArticleItem) item;
                // setPadding receives true only for the first row. Any exception while binding is
                // printed and the view is still returned.
                try {
                    ((LitNewListItemView)view).setInfo(articleItem, itemWidth, itemHeight);
                    ((LitNewListItemView) view).setPadding(position == 0);

                    FileItem fitem = null;
                    if (articleItem.fileItemList != null && !articleItem.fileItemList.isEmpty()) {
                        fitem = articleItem.fileItemList.get(0);
                    }
                    // An article with attachments loads its picture into the attachment layout's
                    // image view and registers this activity for sub-item taps; others use the
                    // plain image view. fitem is null when the article has no picture.
                    if(articleItem.attachs != null && articleItem.attachs.size() > 0) {
                        BTImageLoader.loadImage(LitNewsActivity.this, fitem, ((LitNewListItemView) view).getPicNewModelIv());
                        ((LitNewListItemView)view).setListener(LitNewsActivity.this);
                    } else {
                        BTImageLoader.loadImage(LitNewsActivity.this, fitem, ((LitNewListItemView) view).getPicIv());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Common.MoreItemHolder moreItemHolder = (Common.MoreItemHolder) view.getTag();
                if (moreItemHolder != null) {
                    // The more row's spinner follows mIsGetMore each time it is bound.
                    if (mIsGetMore) {
                        moreItemHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        moreItemHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Reads the cached group for groupType and groupId, and hides the bar when there is no group
     * or no menu. Both pop windows get the menu count and editable flag before the bar is rebuilt.
     */
    private void updateMenuBar() {
        if (customBar == null || menuPopWindowA == null || menuPopWindowB == null) {
            return;
        }
        MsgMgr mgr = BTEngine.singleton().getMsgMgr();
        UserMsgGroupInfo groupInfo = mgr.getUserMsgGroup(groupType, groupId);
        if (groupInfo == null) {
            customBar.setVisibility(View.GONE);
            return;
        }
        boolean editable = false;
        if (groupInfo.getEditable() != null) {
            editable = groupInfo.getEditable().booleanValue();
        }
        List<MsgGroupMenu> list = groupInfo.getGroupMenuList();
        menuPopWindowA.initParams(list == null ? 0 : list.size(), editable, this);
        menuPopWindowB.initParams(list == null ? 0 : list.size(), editable, this);
        if (list == null || list.isEmpty()) {
            customBar.setVisibility(View.GONE);
        } else {
            customBar.setVisibility(View.VISIBLE);
            buildMenuBar(list, editable);
        }
    }

    private void buildMenuBar(List<MsgGroupMenu> list, boolean editable) {
        if (menuBar == null) {
            return;
        }
        menuBar.removeAllViews();
        // Every menu entry gets an equal share of the width. Null entries are skipped but still
        // use up their index.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1;
        for (int i = 0; i < list.size(); i++) {
            MsgGroupMenu menu = list.get(i);
            if (menu != null) {
                // The divider line is hidden only on the first entry, and only when the group is
                // not editable.
                View view = createMenuItemView(menu, editable ? false : i == 0, i);
                menuBar.addView(view, param);
            }
        }
    }

    private View createMenuItemView(MsgGroupMenu menu, boolean hideMenuLine, int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.menu_item_view, menuBar, false);
        ImageView line = (ImageView) view.findViewById(R.id.menu_line);
        line.setVisibility(hideMenuLine ? View.GONE : View.VISIBLE);
        ImageView icon = (ImageView) view.findViewById(R.id.menu_icon);
        TextView title = (TextView) view.findViewById(R.id.menu_title);
        if (!TextUtils.isEmpty(menu.getTitle())) {
            title.setText(menu.getTitle());
        } else {
            title.setText("");
        }
        String iconUrl = menu.getIcon();
        // The tag joins the slot index and the icon URL, so the same icon in two slots gets two
        // distinct tags.
        String tag = index + "_" + iconUrl;
        CommonHolder viewholder = new CommonHolder();
        viewholder.tag = tag;
        viewholder.thumb = icon;
        viewholder.titleTv = title;
        view.setTag(viewholder);
        FileItem fitem = null;
        // Icons follow the same rule as article pictures: http URLs load by url, and other strings
        // go in as gsonData. Without an icon the image view is hidden and loadImage still runs
        // with a null item.
        if (!TextUtils.isEmpty(iconUrl)) {
            fitem = new FileItem(0, index, 1, tag);
            if (iconUrl.contains("http")) {
                fitem.url = iconUrl;
            } else {
                fitem.gsonData = iconUrl;
            }
            fitem.displayWidth = getResources().getDimensionPixelSize(R.dimen.menu_icon_width);
            fitem.displayHeight = getResources().getDimensionPixelSize(R.dimen.menu_icon_height);
            icon.setVisibility(View.VISIBLE);
        } else {
            // 没有图标地址时隐藏图标
            icon.setVisibility(View.GONE);
        }
        BTImageLoader.loadImage(fitem, icon);
        view.setOnClickListener(new MenuItemClickListener(menu.getList(), menu.getUrl(), index, menu.getLogTrackInfo()));
        return view;
    }

    /**
     * Holds one menu entry's submenu list, URL, index and log info. The index of the widest
     * submenu title is measured once, at construction.
     */
    class MenuItemClickListener implements View.OnClickListener {
        private List<MsgGroupMenu> list;
        private String url;
        private int index;
        private int findLongestIndex;
        private String logInfo;

        MenuItemClickListener(List<MsgGroupMenu> menuList, String linkUrl, int menuIndex, String info) {
            list = menuList;
            url = linkUrl;
            index = menuIndex;
            findLongestIndex = findLongestMenuIndex(list);
            logInfo = info;
        }

        @Override
        public void onClick(View v) {
            logUserMsgEvent("Click_Tag", logInfo, AliAnalytics.getMenuExtInfo(String.valueOf(index), "0"));
            // An entry with submenus toggles a pop window. Without submenus, a click first closes
            // any open pop window and stops there, so a second click is needed to open the URL.
            if (list != null && !list.isEmpty()) {
                toggleMenuPopWindow(list, index, findLongestIndex);
                return;
            }
            if (hideMenuPopWindows()) {
                return;
            }
            onQbb6Click(url);
        }
    }

    /**
     * Measures each non-empty title at 15 sp with a throwaway TextView and returns the index of
     * the widest. A tie keeps the earlier index, and a null or empty list, or one with only empty
     * titles, gives 0.
     */
    private int findLongestMenuIndex(List<MsgGroupMenu> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            int longest = 0;
            int index = 0;
            TextView dummy = new TextView(this);
            dummy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            for (int i = 0; i < list.size(); i++) {
                MsgGroupMenu menu = list.get(i);
                if (menu != null && !TextUtils.isEmpty(menu.getTitle())) {
                    dummy.setText(menu.getTitle());
                    int width = (int) dummy.getPaint().measureText(menu.getTitle());
                    if (width > longest) {
                        index = i;
                        longest = width;
                    }
                }
            }
            return index;
        }
    }

    /**
     * The two windows take turns. If A is open it hides, and a different menu's submenu opens in
     * B; B to A works the same way. Example: A shows menu 0 and menu 2 is tapped, so A hides and B
     * shows menu 2. Tapping menu 2 again hides B and opens nothing.
     */
    private void toggleMenuPopWindow(List<MsgGroupMenu> list, int menuindex, int longestIndex) {
        if (menuPopWindowA == null || menuPopWindowB == null) {
            return;
        }
        boolean isAShown = menuPopWindowA.isPopWindowShow();
        boolean isBShown = menuPopWindowB.isPopWindowShow();
        int indexA = menuPopWindowA.getIndex();
        int indexB = menuPopWindowB.getIndex();
        if (isAShown) {
            menuPopWindowA.hide();
            if (menuindex != indexA) {
                menuPopWindowB.show(menuindex, list, longestIndex);
            }
        } else if (isBShown) {
            menuPopWindowB.hide();
            if (menuindex != indexB) {
                menuPopWindowA.show(menuindex, list, longestIndex);
            }
        } else {
            menuPopWindowA.show(menuindex, list, longestIndex);
        }
    }

    /**
     * Returns whether anything was open, so a caller can treat the click as only closing the
     * pop-up.
     */
    private boolean hideMenuPopWindows() {
        boolean hasHide = false;
        if (menuPopWindowA != null && menuPopWindowA.isPopWindowShow()) {
            menuPopWindowA.hide();
            hasHide = true;
        }
        if (menuPopWindowB != null && menuPopWindowB.isPopWindowShow()) {
            menuPopWindowB.hide();
            hasHide = true;
        }
        return hasHide;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The title bar's bottom line is updated from the list's scroll position on every scroll
        // callback.
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBottomLine);
        //log item view events
        handleListScroll(view, firstVisibleItem, visibleItemCount);
    }

    private void logClickEvent(String event, String logInfo) {
        AliAnalytics.logParentingV3(getPageName(), event, logInfo);
    }

    /**
     * After the first full pass, each change logs at most one row. Example with no header: rows 3
     * to 7 are visible and then rows 4 to 8. The direction is not down and the end moves from 8 to
     * 9, so item 8 is logged.
     */
    private void handleListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        //首次统计所有可见item的View事件，之后根据滑动方向只统计顶部或底部新出现的item
        if (firstScrollPending) {
            // Rows may not be laid out yet. An empty call keeps firstScrollPending set for the
            // next one.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScrollPending = false;
            int headerViewsCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerViewsCount) {
                    addViewBannerLog();
                } else {
                    logItemView(i - headerViewsCount);
                }
            }
        } else {
            int curChildTop = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
            // When the first row is the same, the direction comes from its top edge moving down or
            // up. An unchanged offset keeps the previous direction.
            if (firstVisibleItem == lastFirstVisible) {
                if (curChildTop > lastChildTop) {
                    scrollingDown = true;
                } else if (curChildTop < lastChildTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerViewsCount = getHeaderCount();
            if (scrollingDown) {
                // Moving toward earlier rows logs the new top row only when the first visible
                // index actually changed.
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerViewsCount) {
                        addViewBannerLog();
                    } else {
                        logItemView(firstVisibleItem - headerViewsCount);
                    }
                }
            } else {
                int curVisibleEnd = firstVisibleItem + visibleItemCount;
                if (curVisibleEnd != lastVisibleEnd) {
                    // curVisibleEnd - 1 is the last visible position. The footer's position lies
                    // outside mItems and is dropped by logItemView.
                    logItemView(curVisibleEnd - headerViewsCount - 1);
                }
            }
            lastChildTop = curChildTop;
        }
        // Stored on every call, including the first, so the next call compares against this one.
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    /**
     * Gives 0 when the list is gone or has no headers.
     */
    private int getHeaderCount() {
        int headerViewsCount = 0;
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            headerViewsCount = mListView.getHeaderViewsCount();
        }
        return headerViewsCount;
    }

    /**
     * Logs a view event for an article and for each of its attachments. View events pass 1 to the
     * ad monitor where clicks pass 2. More rows and out-of-range indexes log nothing.
     */
    private void logItemView(int i) {
        if (mItems != null && i >= 0 && i < mItems.size()) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                return;
            }
            switch (item.itemType) {
                case TYPE_ARTICLE: {
                    ArticleItem articleItem = (ArticleItem) item;
                    logClickEvent("View", articleItem.logTrackInfo);
                    AdMonitor.addMonitorLog(this, articleItem.trackApiList, 1);
                    if (articleItem.attachs != null && !articleItem.attachs.isEmpty()) {
                        for (ArticleSubItem subItem : articleItem.attachs) {
                            if (subItem == null) {
                                continue;
                            }
                            AliAnalytics.logParentingV3(getPageName(), "View", subItem.logTrackInfo);
                            AdMonitor.addMonitorLog(this, subItem.trackApiList, 1);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void logUserMsgEvent(String event, String logInfo, HashMap<String, String> map) {
        AliAnalytics.logUserMsgV3(getPageName(), event, logInfo, map);
    }

    /**
     * This page name is used by every analytics call and passed to loadBTUrl.
     */
    @Override
    public String getPageName() {
        return "News_List";
    }

}
