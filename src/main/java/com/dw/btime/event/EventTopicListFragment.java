/*
 * Shows the "all" scope event topic list as a paged list of topic rows, spacer rows and a trailing
 * load-more row, and logs view and click tracking for the topics. On start it draws whatever
 * EventMgr has cached and asks the server for the first page. The "/event/topic/list/get" message
 * then either rebuilds the rows from the cache or, for the page-load request this fragment issued,
 * appends the returned page. mItems is the row list shared by the adapter, the list helper and the
 * exposure logger, so every rebuild replaces or edits it before the adapter is notified. Scroll
 * callbacks feed handleScroll, which logs topic rows as they come into view.
 */
package com.dw.btime.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.event.api.EventTopicListRes;
import com.dw.btime.AdMonitor;
import com.dw.btime.AlertAndNotify;
import com.dw.btime.AliAnalytics;
import com.dw.btime.Flurry;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTMessageLooper;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.event.view.EventTopicListItemView;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.fragment.BaseListFragment;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are kept in mItems as BaseItem objects whose itemType is one of the three TYPE_ constants
 * below, and the same values double as adapter view types.
 */
public class EventTopicListFragment extends BaseListFragment {
    private EventTopicListAdapter adapter;
    /**
     * One footer instance is reused across rebuilds; showTopics removes it from the end before
     * appending, so it stays last.
     */
    private BaseItem footerItem = new BaseItem(TYPE_MORE);
    /**
     * Id returned by refreshEventTopicList for the latest load-more request; 0 means no such
     * request was made. Only replies matching it are appended instead of rebuilt.
     */
    private long pendingRequestId = 0;
    private boolean showTitle = true;
    /**
     * When true, the next scroll pass logs every visible row as exposed instead of only the row
     * that just appeared; onResume sets it again.
     */
    private boolean initialScroll = true;
    /**
     * lastFirstVisible, lastLastVisible and lastChildTop hold the previous scroll pass, so
     * handleScroll can tell the scroll direction and which edge row is new.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingDown = false;
    /**
     * Start value of the next page, taken from the last successful response; it is 0 when the
     * response had no start.
     */
    private long loadCursor = 0;

    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_DIVIDER = 2;

    /**
     * The flag is stored under "key_need_title" and read back in onCreateView to pick the layout
     * with or without a title bar.
     */
    public static EventTopicListFragment newInstance(boolean needTitle) {
        Bundle args = new Bundle();
        args.putBoolean("key_need_title", needTitle);
        EventTopicListFragment fragment = new EventTopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            showTitle = getArguments().getBoolean("key_need_title");
        }

        if (showTitle) {
            return inflater.inflate(R.layout.event_topic_list, container, false);
        }
        return inflater.inflate(R.layout.event_topic_list_notitle, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title bar views exist only in the titled layout, so all their wiring is skipped
        // otherwise. Back finishes with RESULT_OK, a double tap scrolls to the top and the right
        // tool opens EventPostOwnListActivity.
        if (showTitle) {
            TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
            titleBar.setTitle(R.string.str_event_topic_title);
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
            titleBar.setRightTool(16);
            titleBar.setOnJoinListener(new TitleBar.OnJoinListener() {
                @Override
                public void onJoin(View v) {
                    Intent intent = new Intent(getContext(), EventPostOwnListActivity.class);
                    startActivity(intent);
                }
            });

        }
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // ColorDrawable takes an ARGB value, and 0xFFFFFF has alpha 0, so the pressed selector is
        // fully transparent.
        mListView.setSelector(new ColorDrawable(0xFFFFFF));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached topics are shown at once when present, and a first-page request (start 0) is
        // always sent afterwards whatever the cache held. Its answer arrives through the message
        // registered in onRegisterMessageReceiver.
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        List<EventTopic> eventTopicList = eventMgr.getEventTopics("all");
        if (eventTopicList == null || eventTopicList.isEmpty()) {
            setState(1, false, true, true);
        } else {
            buildItemList();
            setState(0, false, false, true);
        }
        // get data from server
        eventMgr.refreshEventTopicList(0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            // Returning to the page logs the currently visible topics again as exposures, because
            // initialScroll makes handleScroll treat this pass as a fresh screen.
            initialScroll = true;
            int first = mListView.getFirstVisiblePosition();
            int visibleItemCount = mListView.getChildCount();
            handleScroll(mListView, first, visibleItemCount);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the list's adapter and drops the references to the list and adapter once the
        // fragment is detached.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 97 is the topic post list opened from onItemClicked. On an OK result the
            // rows are rebuilt from the cache, so reused items pick up updated topic data.
            case 97:
                buildItemList();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key sets RESULT_OK on the host activity before finishing, the same as the title
        // bar back button. The key event is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Every topic list response lands here. requestId is read as an int and compared
        // numerically with the long pendingRequestId.
        registerMessageReceiver("/event/topic/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                int requestId = bd.getInt("requestId", 0);
                setState(0, false, false, true);
                // Only a load-more reply can match, because the refresh calls here do not store
                // their request ids. First-page replies therefore take the buildItemList path
                // below.
                boolean currentRequest = pendingRequestId != 0
                        && pendingRequestId == requestId;
                List<EventTopic> eventTopicList = null;
                boolean getMore = false;
                if (BaseFragment.isMessageOK(msg)) {
                    EventTopicListRes res = (EventTopicListRes) msg.obj;
                    if (res != null) {
                        eventTopicList = res.getList();
                        // loadCursor is updated from any successful reply, the first-page refresh
                        // included, so the next load-more continues from the last page received.
                        loadCursor = res.getStart() != null ? res.getStart() : 0;
                    }
                    if (currentRequest) {
                        int count = bd.getInt("count", 0);
                        // A full page means more may follow: with count 20 in the bundle, 20
                        // returned topics add the footer and 12 do not. Replies for other requests
                        // never set getMore.
                        if (eventTopicList != null && eventTopicList.size() >= count) {
                            getMore = true;
                        }
                    }
                }

                // A failed load-more reply still goes to showTopics with a null list, which only
                // removes the footer, so the load-more row stops showing.
                if (currentRequest) {
                    showTopics(eventTopicList, getMore);
                } else {
                    buildItemList();
                }
            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Pull-to-refresh starts a first-page request only while the helper reports state 0.
        if (mBTListViewHelper != null && mBTListViewHelper.getState() == 0) {
            BTEngine.singleton().getEventMgr().refreshEventTopicList(0, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
        // Loading continues from the start value of the last successful response.
        loadMoreTopics(loadCursor);
    }

    @Override
    protected void setEmptyVisible(boolean visible, boolean hasError, String errorMsg) {
        BTViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible,
                hasError, errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the empty or error view retries the first page, with the same
                        // state-0 guard as pull-to-refresh.
                        if (mBTListViewHelper != null && mBTListViewHelper.getState() == 0) {
                            BTEngine.singleton().getEventMgr().refreshEventTopicList(0, true);
                            setState(1, true, false, true);
                        }
                    }
                });
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScroll(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Sends a page request starting at cursor and records its id, so the reply is appended by
     * showTopics rather than replacing the list.
     */
    private void loadMoreTopics(long cursor) {
        if (mBTListViewHelper != null && mBTListViewHelper.getState() == 0) {
            setState(3, false, false, true);
            pendingRequestId = BTEngine.singleton().getEventMgr()
                    .refreshEventTopicList(cursor, false);
        }
    }

    /**
     * Public entry for a host to trigger the same first-page refresh as pull-to-refresh, under the
     * same guard.
     */
    public void refreshIfNeed() {
        if (mBTListViewHelper != null && mBTListViewHelper.getState() == 0) {
            BTEngine.singleton().getEventMgr().refreshEventTopicList(0, true);
            setState(2, true, false, true);
        }
    }

    /**
     * Rebuilds all rows from the EventMgr cache, reusing an existing EventTopicItem per tid so
     * that its state carries over. When the cache returns null nothing changes, not even the empty
     * view.
     */
    private void buildItemList() {
        EventMgr eventMgr = BTEngine.singleton().getEventMgr();
        List<EventTopic> eventTopicList = eventMgr.getEventTopics("all");
        List<BaseItem> items = new ArrayList<>();
        if (eventTopicList != null) {
            boolean hasMore = false;
            // The footer depends on the raw cache size, counted before filtering. For example, 20
            // cached topics with 2 of an unlisted type give 18 topic rows, 18 spacer rows and the
            // footer, 37 rows in all.
            if (eventTopicList.size() >= 20) {
                hasMore = true;
            }
            for (int i = 0; i < eventTopicList.size(); i++) {
                EventTopic eventTopic = eventTopicList.get(i);
                // Only topic types 0, 1, 2, 3, 10 and 11 are shown; null topics, null types and
                // other types are skipped. showTopics applies the same set.
                if (eventTopic != null && eventTopic.getType() != null && (eventTopic.getType() == 0
                    || eventTopic.getType() == 1 || eventTopic.getType() == 2 || eventTopic.getType() == 10
                    || eventTopic.getType() == 3 || eventTopic.getType() == 11)) {
                    EventTopicItem topicItem = null;
                    if (mItems != null) {
                        // A null tid is matched as -1, so it only reuses an old item whose tid is
                        // also -1.
                        long tid = -1;
                        if (eventTopic.getTid() != null) {
                            tid = eventTopic.getTid();
                        }

                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_TOPIC) {
                                EventTopicItem item = (EventTopicItem) mItems.get(j);
                                if (item.tid == tid) {
                                    item.update(eventTopic);
                                    // Removing the matched item from the old list stops a second
                                    // cached topic with the same tid from reusing the same object,
                                    // so each reused item appears at most once.
                                    mItems.remove(j);
                                    topicItem = item;
                                    break;
                                }
                            }
                        }
                    }
                    if (topicItem == null) {
                        topicItem = new EventTopicItem(eventTopic, TYPE_TOPIC);
                    }
                    items.add(topicItem);
                    BaseItem dividerItem = new BaseItem(TYPE_DIVIDER);
                    items.add(dividerItem);
                }
            }
            // The footer is added only when at least one row was built.
            if (items.size() > 0 && hasMore) {
                items.add(footerItem);
            }

            mItems = items;
            if (mBTListViewHelper != null) {
                mBTListViewHelper.setItems(mItems);
            }
            if (adapter == null) {
                adapter = new EventTopicListAdapter(getContext());
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // The empty view shows when the filter left no rows, for example when every cached
            // topic had an unlisted type.
            if (mItems != null && mItems.size() > 0) {
                setEmptyVisible(false, false, null);
            } else {
                setEmptyVisible(true, false, null);
            }
        }
    }

    /**
     * Appends one page of topics to mItems in place, after dropping the footer, and adds the
     * footer back when hasMore is set. It does not touch the empty view.
     */
    private void showTopics(List<EventTopic> eventTopicList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
            if (mBTListViewHelper != null) {
                mBTListViewHelper.setItems(mItems);
            }
        } else if (mItems.size() > 0) {
            // Scanning from the end removes only the last load-more row, which is where the shared
            // footer is kept.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (eventTopicList != null) {
            for (int i = 0; i < eventTopicList.size(); i++) {
                EventTopic eventTopic = eventTopicList.get(i);
                if (eventTopic == null || eventTopic.getType() == null) {
                    continue;
                }

                if (eventTopic.getType() != 0 && eventTopic.getType() != 1 && eventTopic.getType() != 2
                        && eventTopic.getType() != 10 && eventTopic.getType() != 3 && eventTopic.getType() != 11) {
                    continue;
                }

                EventTopicItem item = new EventTopicItem(eventTopic, TYPE_TOPIC);
                mItems.add(item);
                BaseItem dividerItem = new BaseItem(TYPE_DIVIDER);
                mItems.add(dividerItem);
            }
        }
        if (hasMore) {
            mItems.add(footerItem);
        }

        if (adapter == null) {
            adapter = new EventTopicListAdapter(getContext());
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * RESULT_OK is set only when the fragment is still attached to an activity; finish is called
     * either way.
     */
    private void finishWithResult() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * position is the raw list position, including header views, and it is shifted by the header
     * count before the row lookup.
     */
    private void onItemClicked(int position) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        // 点击消息提醒栏
        if (position == 0 && mListView.getHeaderViewsCount() > 0) {
            // With a header present, position 0 is that header, and it opens AlertAndNotify with
            // request 121 instead of a topic.
            Intent intent = new Intent(getContext(), AlertAndNotify.class);
            intent.putExtra("is_from_litnews", true);
            startActivityForResult(intent, 121);
            return;
        }
        // Example: with one header, list position 3 maps to mItems index 2.
        position -= mListView.getHeaderViewsCount();
        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item == null || item.itemType != TYPE_TOPIC) {
            return;
        }
        EventTopicItem topicItem = (EventTopicItem) item;
        logTrackEvent(false, topicItem.logTrackInfo);
        // The click is reported with tracking type 2, while logItemExposure reports views with
        // type 1.
        AdMonitor.addMonitorLog(getContext(), topicItem.trackApiList, 2);
        // Types 10, 3 and 11 open actionUrl: a URL that BTUrl can parse is handed to loadBTUrl,
        // and any other goes to the Help web view. Types 10 and 11 also log a Flurry event, type 3
        // does not, and an empty actionUrl does nothing.
        if (topicItem.topicType == 10) {
            if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                Map<String, String> eventMaps = new HashMap<>();
                eventMaps.put("Type", topicItem.actionUrl);
                Flurry.logEvent("Open Event Qbb6 Url", eventMaps);

                BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", topicItem.actionUrl);
                    startActivity(intent);
                }
            }
        } else if (topicItem.topicType == 3) {
            if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", topicItem.actionUrl);
                    startActivity(intent);
                }
            }
        } else if (topicItem.topicType == 11) {
            if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                Map<String, String> eventMaps = new HashMap<>();
                eventMaps.put("Type", topicItem.actionUrl);
                Flurry.logEvent("Open Event H5", eventMaps);

                BTUrl btUrl = BTUrl.parser(topicItem.actionUrl);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 0, getPageName());
                } else {
                    Intent intent = new Intent(getContext(), Help.class);
                    intent.putExtra("webview_url", topicItem.actionUrl);
                    startActivity(intent);
                }
            }
        } else {
            // The remaining shown types (0, 1 and 2) open the topic's post list for scope "all"
            // with request 97, whose OK result rebuilds the rows.
            Flurry.logEvent("Open Event Post List");

            Intent intent = new Intent(getContext(), EventPostListActivity.class);
            intent.putExtra("event_topic_id", topicItem.tid);
            intent.putExtra("scope", "all");
            startActivityForResult(intent, 97);
        }
    }

    /**
     * view selects the "View" or "Click" action name for the page's analytics event.
     */
    private void logTrackEvent(boolean view, String logTrackInfo) {
        AliAnalytics.logEventV3(getPageName(), view ? "View" : "Click", logTrackInfo, null);
    }

    /**
     * Logs topic exposures from scroll positions. firstVisibleItem and visibleItemCount count list
     * positions including headers, and the header count is subtracted before indexing mItems.
     */
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (initialScroll) {
            // Before layout there may be no visible rows; returning here leaves initialScroll set,
            // so the next call does the full pass.
            if (visibleItemCount <= 0) {
                return;
            }
            initialScroll = false;
            int headerCount = mListView.getHeaderViewsCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    placeholder();
                } else {
                    logItemExposure(i - headerCount);
                }
            }
        } else {
            // On later passes only one edge row is logged, picked by direction. With the same
            // first row, a child top that grew means the content moved down, toward the list
            // start; a smaller first position means the same.
            int top = 0;
            View v = view.getChildAt(0);
            if (v != null) {
                top = v.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastChildTop) {
                    scrollingDown = true;
                } else if (top < lastChildTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerCount = mListView.getHeaderViewsCount();
            // Moving toward the start logs the new first row, but only when the first position
            // changed.
            if (scrollingDown) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        placeholder();
                    } else {
                        logItemExposure(firstVisibleItem - headerCount);
                    }
                }
            } else {
                // Otherwise the new last row is logged when the end changed. For example, first 3
                // and count 5 give end 8, so position 7, minus headers, is logged.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != lastLastVisible) {
                    logItemExposure(lastVisibleItem - headerCount - 1);
                }
            }
            lastChildTop = top;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    // header exposure: nothing is logged
    private void placeholder() {

    }

    /**
     * Ignores indexes outside mItems and rows that are not topics, such as spacers and the footer,
     * so edge positions can be passed in unchecked.
     */
    private void logItemExposure(int index) {
        if (mItems != null && index >= 0 && index < mItems.size()) {
            BaseItem item = mItems.get(index);
            if (item != null && item.itemType == TYPE_TOPIC) {
                EventTopicItem topicItem = (EventTopicItem) item;
                logTrackEvent(true, topicItem.logTrackInfo);
                AdMonitor.addMonitorLog(getContext(), topicItem.trackApiList, 1);
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getEventCachePath();
    }

    /**
     * Lets the base list code recognise the footer row type.
     */
    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    @Override
    public String getPageName() {
        return "Event_Topic_List";
    }

    /**
     * Reads mItems straight from the fragment, so any change to that field shows after the next
     * notifyDataSetChanged or setAdapter.
     */
    class EventTopicListAdapter extends BaseAdapter {
        private Context context;
        EventTopicListAdapter(Context context) {
            this.context = context;
        }

        /**
         * The three view types match TYPE_TOPIC, TYPE_MORE and TYPE_DIVIDER, whose values 0 to 2
         * are returned as-is by getItemViewType.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return  mItems.get(position);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            // A recycled convertView comes from a row of the same view type, so views are only
            // built when none is given.
            if (convertView == null) {
                if (item.itemType == TYPE_TOPIC) {
                    convertView = new EventTopicListItemView(getContext());
                } else if (item.itemType == TYPE_DIVIDER) {
                    // Spacer rows are plain image views filled with the background colour at the
                    // item margin height.
                    convertView = new ImageView(context);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.event_topic_list_item_margin));
                    convertView.setLayoutParams(params);
                    ImageView divider = (ImageView) convertView;
                    divider.setScaleType(ImageView.ScaleType.FIT_XY);
                    divider.setImageDrawable(new ColorDrawable(getResources()
                            .getColor(R.color.bg)));
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }

            // A topic row is filled from its item and, when the item has files, the first file's
            // image is loaded into the row view.
            if (item.itemType == TYPE_TOPIC) {
                if (convertView instanceof EventTopicListItemView) {
                    EventTopicItem topicItem = (EventTopicItem) item;
                    EventTopicListItemView itemView = (EventTopicListItemView) convertView;
                    ((EventTopicListItemView) convertView).setInfo(topicItem);

                    FileItem fileItem = null;
                    if (topicItem.fileItemList != null && !topicItem.fileItemList.isEmpty()) {
                        fileItem = topicItem.fileItemList.get(0);
                    }
                    if (fileItem != null) {
                        BTImageLoader.loadImage(EventTopicListFragment.this, fileItem, itemView);
                    }
                }
            } else {
                // The load-more row shows its progress bar only while the helper reports a
                // load-more in progress.
                Common.MoreItemHolder holder = (Common.MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    if (mBTListViewHelper != null && mBTListViewHelper.isGetMore()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }
    }
}
