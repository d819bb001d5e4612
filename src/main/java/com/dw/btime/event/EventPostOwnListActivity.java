/*
 * Shows the current user's own event posts, the "owned" scope. onCreate first shows the posts
 * EventMgr already holds and then asks for a fresh first page. The receiver registered for
 * "/event/owned/post/list/get" then either rebuilds the list or appends a page, depending on
 * whether the reply matches the pending load-more request. Scrolling drives "View" analytics for
 * posts as they come into sight, and tapping a topic title logs a "Click" and then opens a URL or
 * the topic's post list. mItems, mState and mMoreRequestId come from the base class and are shared
 * across these paths.
 */
package com.dw.btime.event;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostListRes;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.event.view.EventPostListItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;

import java.util.List;

public class EventPostOwnListActivity extends EventPostListBaseActivity {
    /**
     * The next five fields remember the previous scroll position, so onVisibleRangeChanged can
     * tell the scroll direction and which row is newly visible.
     */
    private boolean firstScroll = true;
    private boolean scrollingDown = false;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_list);
        mParent = findViewById(R.id.root);
        initSharebar();
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.str_event_topic_own_list_title));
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

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        mUpdateBar = (RefreshableView)findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setSelector(new ColorDrawable(0x00ffffff));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        // Cached posts are shown at once. Either way, a refresh of the first page is requested,
        // and its reply arrives through the receiver registered in onRegisterMessageReceiver.
        List<EventPost> posts = eventMgr.getEventPosts(0, "owned");
        if (posts != null && !posts.isEmpty()) {
            updateList(posts);
            setState(0, false, false, true);
        } else {
            setState(1, false, true, true);
        }
        eventMgr.refreshOwnEventPostList(0, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/event/owned/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                boolean more = false;
                // A reply counts as load-more only when its requestId equals a nonzero
                // mMoreRequestId. Any other reply, including one with no requestId, is handled as
                // a refresh.
                int requestId = bd.getInt("requestId", 0);
                // The state is reset before the result is checked, so a loading indicator ends
                // whether the request succeeded or failed.
                setState(0, false, false, true);
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    more = true;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    List<EventPost> list = null;
                    EventPostListRes res = (EventPostListRes) msg.obj;
                    if (res != null) {
                        list = res.getList();
                    }
                    boolean hasMore = false;
                    if (more) {
                        int count = bd.getInt("count", 0);
                        // Another page is assumed to exist when this page came back full. For
                        // example, count 20 with 20 posts gives hasMore true, while 12 posts gives
                        // false.
                        if (list != null && list.size() >= count) {
                            hasMore = true;
                        }
                    }
                    if (more) {
                        onMorePosts(list, hasMore);
                    } else {
                        // On refresh, the list is rebuilt from EventMgr's stored owned posts
                        // rather than from res.
                        List<EventPost> posts = BTEngine.singleton().getEventMgr().getEventPosts(0, "owned");
                        updateList(posts);
                    }
                } else {
                    // On failure, posts already on screen are kept and only the load-more step is
                    // closed. The empty view appears only when nothing is listed.
                    if (mItems != null && mItems.size() != 0) {
                        if (more) {
                            onMorePosts(null, false);
                        }
                    } else {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Resetting firstScroll makes the next call report every visible row again, so each
            // return to the page logs views of what is on screen.
            firstScroll = true;
            onVisibleRangeChanged(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "Event_Own_List";
    }

    @Override
    protected boolean isOwnPage() {
        return true;
    }

    @Override
    public String getPostScope() {
        return "owned";
    }

    @Override
    public void onBTMore() {
        // mLastId tells the request where the next page of owned posts starts.
        onMore(0, getPostScope(), mLastId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // 97 is the request code onTopicTitleClick uses when it opens EventPostListActivity. A
        // RESULT_OK return reloads the list from EventMgr's stored posts.
        if (requestCode == 97) {
            EventMgr eventMgr = BTEngine.singleton().getEventMgr();
            List<EventPost> posts = eventMgr.getEventPosts(0, "owned");
            updateList(posts);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull to refresh is ignored unless mState is 0.
        if (mState == 0) {
            BTEngine.singleton().getEventMgr().refreshOwnEventPostList(0, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK through finishWithResult, the same way as the title bar back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Called for header rows, which are never reported.
     */
    private void doNothing() {
    }

    /**
     * Sets RESULT_OK and finishes.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Scans mItems for the post item (itemType 0) whose pid matches and looks up its topic by tid.
     * item is reset to null after each mismatch, so the result is null when no post matches.
     */
    @Override
    public EventTopic getTopic(long postId) {
        if (mItems != null) {
            int index = 0;
            EventPostListItem item = null;
            for (index = 0; index < mItems.size(); index++) {
                BaseItem baseItem = mItems.get(index);
                if (baseItem.itemType == 0) {
                    item = (EventPostListItem)mItems.get(index);
                    if (item.pid == postId) {
                        break;
                    }
                    item = null;
                }
            }
            EventTopic topic = null;
            if (item != null) {
                EventMgr eventMgr = BTEngine.singleton().getEventMgr();
                topic = eventMgr.getEventTopic(item.tid);
            }
            return topic;
        }
        return null;
    }

    @Override
    public int getTopicType(EventPost post) {
        if (post != null && post.getTid() != null) {
            EventMgr eventMgr = BTEngine.singleton().getEventMgr();
            EventTopic topic = eventMgr.getEventTopic(post.getTid());
            if (topic != null && topic.getType() != null) {
                return topic.getType();
            }
        }
        return -1;
    }

    @Override
    public void onTopicTitleClick(long postId) {
        if (mItems != null) {
            int index = 0;
            boolean isFind = false;
            EventPostListItem item = null;
            for (index = 0; index < mItems.size(); index++) {
                BaseItem baseItem = mItems.get(index);
                if (baseItem.itemType == 0) {
                    item = (EventPostListItem)mItems.get(index);
                    if (item.pid == postId) {
                        isFind = true;
                        break;
                    }
                }
            }
            if (isFind) {
                EventMgr eventMgr = BTEngine.singleton().getEventMgr();
                EventTopic topic = eventMgr.getEventTopic(item.tid);
                if (topic != null) {
                    // The click is logged before any navigation, using the topic's own track info.
                    logTrack(false, topic.getLogTrackInfo());

                    // A null topic type counts as 0 and takes the last branch.
                    int type = 0;
                    if (topic.getType() != null) {
                        type = topic.getType();
                    }
                    String actionUrl = topic.getActionUrl();
                    // Types 10 and 3 behave the same way. An actionUrl that BTUrl can parse goes
                    // through loadBTUrl, any other non-empty URL opens in the Help web view, and
                    // an empty one does nothing.
                    if (type == 10) {
                        if (!TextUtils.isEmpty(actionUrl)) {
                            BTUrl url = BTUrl.parser(actionUrl);
                            if (url != null) {
                                loadBTUrl(url, null, 0, getPageName());
                            } else {
                                Intent it = new Intent(this, Help.class);
                                it.putExtra("webview_url", actionUrl);
                                startActivity(it);
                            }
                        }
                    } else if (type == 3) {
                        if (!TextUtils.isEmpty(actionUrl)) {
                            BTUrl url = BTUrl.parser(actionUrl);
                            if (url != null) {
                                loadBTUrl(url, null, 0, getPageName());
                            } else {
                                Intent it = new Intent(this, Help.class);
                                it.putExtra("webview_url", actionUrl);
                                startActivity(it);
                            }
                        }
                    } else {
                        Intent it = new Intent(this, EventPostListActivity.class);
                        it.putExtra("event_topic_id", item.tid);
                        // A post with postState above 0 opens the topic's full list, and any other
                        // post opens only the owned list. The request code 97 makes the list
                        // reload on return.
                        if (item.postState > 0) {
                            it.putExtra("scope", "all");
                        } else {
                            it.putExtra("scope", "owned");
                        }
                        startActivityForResult(it, 97);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The visible range is handled before the base class sees the scroll.
        onVisibleRangeChanged(view, firstVisibleItem, visibleItemCount);
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    // Logs a view event for items that come into sight, based on scroll direction.
    private void onVisibleRangeChanged(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // If no rows are laid out yet, it returns with firstScroll still set so the next call
        // tries again. Header rows are skipped and positions are shifted past them. For example,
        // with 1 header, first row 0 and 4 visible rows, indexes 1 to 3 report positions 0 to 2.
        if (firstScroll) {
            if (visibleItemCount <= 0) return;
            firstScroll = false;
            int index = 0;
            int headerCount = mListView.getHeaderViewsCount();
            for (index = firstVisibleItem; index < firstVisibleItem + visibleItemCount; index++) {
                if (index < headerCount) {
                    doNothing();
                } else {
                    reportItemView(index - headerCount);
                }
            }
        } else {
            View c = view.getChildAt(0);
            int top = c == null ? 0 : c.getTop();
            // With the same first row, a larger top of the first child means the content moved
            // toward the list start, which is treated as scrollingDown. An unchanged top keeps the
            // previous direction. With a different first row, a smaller index means scrollingDown.
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastTop) {
                    scrollingDown = true;
                } else if (top < lastTop) {
                    scrollingDown = false;
                }
            } else {
                if (firstVisibleItem < lastFirstVisible) {
                    scrollingDown = true;
                } else {
                    scrollingDown = false;
                }
            }
            int headerCount = mListView.getHeaderViewsCount();
            // When scrollingDown, the new first row is reported only when it changed. Otherwise
            // the bottom row is reported. For example, first 5, 6 visible rows and 1 header give
            // lastVisible 11 and report position 9.
            if (scrollingDown) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        doNothing();
                    } else {
                        reportItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible != lastLastVisible) {
                    // No header check is made here, because reportItemView rejects out-of-range
                    // positions.
                    reportItemView(lastVisible - headerCount - 1);
                }
            }
            lastTop = top;
        }
        // These are updated on every call, including the first pass, so the next call compares
        // against the current range.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private void reportItemView(int position) {
        // Positions outside mItems, such as footer rows, are ignored, and only post items
        // (itemType 0) are logged.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        if (baseItem != null && baseItem.itemType == 0) {
            EventPostListItem item = (EventPostListItem) baseItem;
            logTrack(true, item.logTrackInfo);
        }
    }

    /**
     * Both events go out under this page's name, with "View" for items scrolled into sight and
     * "Click" for taps.
     */
    private void logTrack(boolean isView, String logTrackInfo) {
        if (isView) {
            AliAnalytics.logEventV3(getPageName(), "View", logTrackInfo, null);
        } else {
            AliAnalytics.logEventV3(getPageName(), "Click", logTrackInfo, null);
        }
    }
}
