/*
 * Shows one category page of a post-tag detail screen as a list of trial cards, fetching data
 * through the community manager and receiving replies on a message looper. onRefresh and onBTMore
 * send the same paged request, told apart by the refreshing flag, and only when requestId is 0, so
 * at most one request is pending at a time. The registered handler drops replies whose requestId,
 * cid or position do not match, then rebuilds the list in refreshItems or extends it in
 * appendItems. Both turn each data entry's JSON into a topic row, report rows, an optional "more"
 * row and a separator, and keep the returned paging cursors for the next request. Row clicks and
 * the adapter's apply button open a parsed BTUrl, a web page or the report screen, and log a
 * tracking event.
 */
package com.dw.btime.community.posttag.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.community.posttag.PostTagHostActivity;
import com.dw.btime.community.posttag.adapter.TrialAdapter;
import com.dw.btime.community.posttag.items.PostTagTrialMoreItem;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.EventTrialReport;
import com.bravero.webser.community.api.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.event.EventCreateReportActivity;
import com.dw.btime.event.view.EventReportItem;
import com.dw.btime.event.view.EventTopicItem;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrialFragment extends BaseFragment implements IPostTagFragment, OnLoadMoreListener {
    private RecyclerListView listView;
    private TrialAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Tag and category ids read from the arguments; -1 stays if the arguments are absent, and both
     * go into every request and tracking map.
     */
    private long tid = -1;
    private long cid = -1;
    /**
     * True while the pending request is a refresh; the reply handler uses it to choose between
     * replacing the list and appending to it.
     */
    private boolean refreshing;
    /**
     * Index passed with the request and compared with the "position" in the reply; a negative
     * value makes the handler ignore every reply.
     */
    private int position = -1;
    /**
     * Id of the pending request, or 0 when none is pending; onRefresh and onBTMore send nothing
     * while it is nonzero, and the handler resets it to 0 once a matching reply arrives.
     */
    private int requestId = 0;
    /**
     * Paging cursors sent with each request: a refresh resets all three to 0, each reply
     * overwrites them, and a missing value becomes -1.
     */
    private long startId = -1;
    private long listId = -1;
    private int startIdx = -1;
    /**
     * Rows handed to the adapter through setItems; every change to it is followed by
     * notifyDataSetChanged, and click handling indexes into it directly.
     */
    private List<BaseItem> items;
    /**
     * True when onCreateView returned the kept rootView, so onViewCreated and onActivityCreated
     * skip their setup and the existing views, adapter and rows stay in place.
     */
    private boolean viewReused = false;
    private View emptyView;
    private View loadingView;

    /**
     * Stores the three values under the same keys that onActivityCreated reads back.
     */
    public static TrialFragment newInstance(long tid,
                                                long cid, int position) {
        Bundle args = new Bundle();
        args.putLong("tid", tid);
        args.putLong("cid", cid);
        args.putInt("position", position);
        TrialFragment fragment = new TrialFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view;
        // A rootView left over from an earlier view creation is returned as is instead of
        // inflating the layout again.
        if (rootView == null) {
            view = inflater.inflate(R.layout.fragment_topic_tag_detail,
                    container, false);
            viewReused = false;
        } else {
            view = rootView;
            viewReused = true;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewReused) {
            // The setup steps run only on a freshly inflated layout, because a reused view already
            // has its layout manager.
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here instead of in onCreate, so tid, cid and position are set
        // before the adapter that receives tid and cid is built.
        if (!viewReused) {
            if (getArguments() != null) {
                tid = getArguments().getLong("tid", -1);
                cid = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }
            items = new ArrayList<>();
            // The anonymous adapter overrides onApplyForClick: a non-empty url is opened as a
            // BTUrl when BTUrl.parser recognises it, otherwise in Help with the "webview_url"
            // extra, and a "Click" event is then logged with the event id; an empty url does
            // nothing.
            adapter = new TrialAdapter(this, listView, tid, cid) {
                @Override
                public void onApplyForClick(String url, String eventId) {
                    if (!TextUtils.isEmpty(url)) {
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            loadBTUrl(btUrl, null, 0, getPageName());
                        } else {
                            Intent intent = new Intent(TrialFragment.this.getContext(), Help.class);
                            intent.putExtra("webview_url", url);
                            startActivity(intent);
                        }
                        HashMap<String, String> argus = buildTrackParams();
                        AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click", eventId, argus);
                    }
                }
            };

            adapter.setItems(items);
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int index) {
                    // The index is bounds-checked against items, then the row is cast by itemType
                    // to match the class that refreshItems and appendItems create for that type: 0
                    // for EventTopicItem, 1 for EventReportItem, 2 for PostTagTrialMoreItem; any
                    // other type ignores the click.
                    if (items == null) return;
                    if (index >= 0 && index < items.size()) {
                        BaseItem baseItem = items.get(index);
                        if (baseItem.itemType == 0) {
                            EventTopicItem topicItem = (EventTopicItem) baseItem;
                            // A topic row with no action url does nothing, and unlike the other
                            // rows it logs no tracking event.
                            if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                                String url = topicItem.actionUrl;
                                BTUrl btUrl = BTUrl.parser(url);
                                if (btUrl != null) {
                                    loadBTUrl(btUrl, null, 0, getPageName());
                                } else {
                                    Intent intent = new Intent(getContext(), Help.class);
                                    intent.putExtra("webview_url", url);
                                    startActivity(intent);
                                }
                            }
                        } else if (baseItem.itemType == 1) {
                            EventReportItem reportItem = (EventReportItem) baseItem;
                            Intent intent = EventCreateReportActivity
                                    .buildIntent(getContext(), reportItem.eventId, reportItem.reportId);
                            startActivity(intent);
                            HashMap<String, String> argus = buildTrackParams();
                            AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click", reportItem.logTrackInfo, argus);
                        } else if (baseItem.itemType == 2) { //更多跳转
                            PostTagTrialMoreItem moreItem = (PostTagTrialMoreItem) baseItem;
                            onQbb6Click(moreItem.url);
                            HashMap<String, String> argus = buildTrackParams();
                            AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click_More", moreItem.logTrackInfo, argus);
                        }
                    }
                }
            });
            listView.setLoadMoreListener(this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // The reply carries the request id, category id and position in its data bundle; this
        // page's cid is compared with the bundle's "cid" value.
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int reqId = data.getInt("requestId", 0);
                long reqTid = data.getLong("cid");
                int index = data.getInt("position", -1);
                // A reply from another request, another category tab or another position, or any
                // reply while position is negative, is ignored here so that it cannot overwrite
                // this page's rows or clear requestId.
                if (requestId != reqId || reqTid != cid || position != index
                        || position < 0) {
                    return;
                }
                // Cleared before any parsing so that a later refresh or load-more can be sent even
                // if this reply turns out to be empty.
                requestId = 0;
                if (refreshing) {
                    PostTagHostActivity activity = getHostActivity();
                    if (activity != null) {
                        activity.stopRefreshAnimation();
                    }
                }
                if (isMessageOK(msg)) {
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                    // A refresh uses only the first category of the reply, and only if its type is
                    // 5; an empty data list or an empty reply clears the rows and shows the empty
                    // view.
                    if (refreshing) {
                        if (res != null) {
                            BTViewUtils.setViewGone(loadingView);
                            List<PostTagCategory> categoryList = res.getList();
                            if (categoryList != null && !categoryList.isEmpty()) {
                                PostTagCategory category = categoryList.get(0);
                                if (category != null && category.getType() != null
                                        && category.getType() == 5) {
                                    ItemDataList itemDataList = category.getItemDataList();
                                    if (itemDataList != null && itemDataList.getList() != null
                                            && !itemDataList.getList().isEmpty()) {
                                        BTViewUtils.setViewGone(emptyView);
                                        refreshItems(itemDataList);
                                    } else {
                                        refreshItems(null);
                                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                    }
                                }
                            } else {
                                BTViewUtils.setViewGone(loadingView);
                                refreshItems(null);
                                BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            }
                        } else {
                            BTViewUtils.setViewGone(loadingView);
                            refreshItems(null);
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                        }
                    } else {
                        // A load-more also uses only the first category; an empty category list
                        // still calls appendItems(null), which removes the trailing footer so the
                        // list stops offering more.
                        if (res != null) {
                            List<PostTagCategory> categoryList = res.getList();
                            if (categoryList != null && !categoryList.isEmpty()) {
                                PostTagCategory category = categoryList.get(0);
                                if (category.getType() != null
                                        && category.getType() == 5) {
                                    ItemDataList itemDataList = category.getItemDataList();
                                    appendItems(itemDataList);
                                }
                            } else {
                                appendItems(null);
                            }
                        }
                    }
                } else {
                    // A failed refresh hides the loading view and shows the empty view with its
                    // last flag set to true, but keeps the current rows; a failed load-more
                    // changes nothing on screen.
                    if (refreshing) {
                        BTViewUtils.setViewGone(loadingView);
                        BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                    }
                }
            }
        });
    }

    @Override
    public boolean isContentEmpty() {
        // Also true before onActivityCreated has created the list, when items is still null.
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Sending resets all three cursors to 0 for the first page; the return value is true only
        // when a request was actually sent, and false while another one is still pending.
        if (requestId == 0) {
            refreshing = true;
            startId = 0;
            startIdx = 0;
            listId = 0;
            requestId = BTEngine.singleton().getCommunityMgr()
                    .requestPostTagCategoryData(tid, cid, position, startId, startIdx, listId);
            return true;
        }
        return false;
    }

    @Override
    public void onVisible() {
        // Passes each row in the visible range to adapter.logItem; with no rows on screen the
        // layout manager returns -1 for both ends, so the loop runs once with index -1 and the
        // bounds check skips it.
        if (adapter != null && layoutManager != null && items != null) {
            int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
            for (int index = firstVisibleIndex; index <= lastVisibleIndex; index++) {
                if (index >= 0 && index < items.size()) {
                    BaseItem item = items.get(index);
                    adapter.logItem(item);
                }
            }
        }
    }

    @Override
    public void showLoadingView() {
        BTViewUtils.setViewVisible(loadingView);

    }

    @Override
    public long getCid() {
        return cid;
    }

    @Override
    public void onBTMore() {
        // Sends the cursors stored from the last reply; refreshing is set to false so that the
        // reply is appended instead of replacing the list.
        if (requestId == 0) {
            refreshing = false;
            requestId = BTEngine.singleton().getCommunityMgr()
                    .requestPostTagCategoryData(tid, cid, position, startId, startIdx, listId);
        }
    }

    @Override
    public void onUpMore() {

    }

    // Replaces the current items with the first page of trial data.
    private void refreshItems(ItemDataList itemDataList) {
        if (items != null) {
            items.clear();
        }
        if (itemDataList != null) {
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            } else {
                startId = -1;
            }
            if (itemDataList.getStartIdx() != null) {
                startIdx = itemDataList.getStartIdx();
            } else {
                startIdx = -1;
            }

            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            } else {
                listId = -1;
            }

            Gson gson = GsonUtil.createSimpleGson();
            List<MItemData> list = itemDataList.getList();
            if (list != null && !list.isEmpty()) {
                for (MItemData data : list) {
                    if (data != null && data.getType() != null) {
                        if (data.getType() == 10 && !TextUtils.isEmpty(data.getData())) {
                            String jsonStr = data.getData();
                            try {
                                EventTrialReport trialReport = gson.fromJson(jsonStr, EventTrialReport.class);
                                if (trialReport != null) {
                                    EventTopic eventTopic = trialReport.getEventTopic();
                                    long eventTid = -1;
                                    String eventLogTrackInfo = null;
                                    if (eventTopic != null) {
                                        String topicIcon = trialReport.getTopicIcon();
                                        eventLogTrackInfo = eventTopic.getLogTrackInfo();
                                        // eventTid stays -1 when the topic or its tid is missing,
                                        // and each report of this entry is cached under that
                                        // value.
                                        eventTid = eventTopic.getTid() == null ? -1 : eventTopic.getTid();
                                        EventTopicItem topicItem = new EventTopicItem(eventTopic, 0);
                                        if (!TextUtils.isEmpty(topicIcon)) {
                                            topicItem.topicIconItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                                            // An icon string containing "http" is stored as the
                                            // file url; any other icon string is stored in
                                            // gsonData.
                                            if (topicIcon.contains("http")) {
                                                topicItem.topicIconItem.url = topicIcon;
                                            } else {
                                                topicItem.topicIconItem.gsonData = topicIcon;
                                            }
                                        }
                                        items.add(topicItem);
                                    }

                                    String url = trialReport.getUrl();
                                    List<TrialReport> reportList = trialReport.getReports();
                                    if (reportList != null && !reportList.isEmpty()) {
                                        for (TrialReport report : reportList) {
                                            if (report != null) {
                                                BTEngine.singleton().getEventMgr().cachePostTagTrialReport(eventTid, report);
                                                EventReportItem reportItem = new EventReportItem(getContext(), report, 1);
                                                items.add(reportItem);
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        PostTagTrialMoreItem trialMoreItem = new PostTagTrialMoreItem(2, url, eventLogTrackInfo);
                                        items.add(trialMoreItem);
                                    }

                                    BaseItem base = new BaseItem(4);
                                    items.add(base);


                                }

                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
            // A footer row of type 3 is added when any cursor is still non-negative and this page
            // had entries; for example, startId null, startIdx 20 and listId null leave the
            // cursors at -1, 20 and -1, so a footer is added.
            if (startId >= 0 || startIdx >= 0 || listId >= 0) {
                if (list != null && !list.isEmpty()) {
                    BaseItem footer = new BaseItem(3);
                    items.add(footer);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    // Appends the next page of trial data, dropping the old footer first.
    private void appendItems(ItemDataList itemDataList) {
        // The footer is removed first so that it stays the last row: if it were kept, new rows
        // would end up after it. If this page adds none, the list is left without a footer.
        if (items != null && items.size() > 0) {
            BaseItem lastItem = items.get(items.size() - 1);
            if (lastItem.itemType == 3) {
                items.remove(lastItem);
            }
        }
        if (itemDataList != null) {
            if (itemDataList.getStartId() != null) {
                startId = itemDataList.getStartId();
            } else {
                startId = -1;
            }

            if (itemDataList.getStartIdx() != null) {
                startIdx = itemDataList.getStartIdx();
            } else {
                startIdx = -1;
            }

            if (itemDataList.getListId() != null) {
                listId = itemDataList.getListId();
            } else {
                listId = -1;
            }

            Gson gson = GsonUtil.createSimpleGson();
            List<MItemData> list = itemDataList.getList();
            if (list != null && !list.isEmpty()) {
                for (MItemData data : list) {
                    if (data != null && data.getType() != null) {
                        if (data.getType() == 10 && !TextUtils.isEmpty(data.getData())) {
                            String jsonStr = data.getData();
                            try {
                                EventTrialReport trialReport = gson.fromJson(jsonStr, EventTrialReport.class);

                                if (trialReport != null) {
                                    EventTopic eventTopic = trialReport.getEventTopic();
                                    long eventTid = -1;
                                    String eventLogTrackInfo = null;
                                    if (eventTopic != null) {
                                        String topicIcon = trialReport.getTopicIcon();
                                        eventLogTrackInfo = eventTopic.getLogTrackInfo();
                                        eventTid = eventTopic.getTid() == null ? -1 : eventTopic.getTid();
                                        EventTopicItem topicItem = new EventTopicItem(eventTopic, 0);
                                        if (!TextUtils.isEmpty(topicIcon)) {
                                            topicItem.topicIconItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                                            if (topicIcon.contains("http")) {
                                                topicItem.topicIconItem.url = topicIcon;
                                            } else {
                                                topicItem.topicIconItem.gsonData = topicIcon;
                                            }
                                        }
                                        items.add(topicItem);
                                    }

                                    List<TrialReport> reportList = trialReport.getReports();
                                    if (reportList != null && !reportList.isEmpty()){
                                        for (TrialReport report : reportList) {
                                            if (report != null) {
                                                BTEngine.singleton().getEventMgr().cachePostTagTrialReport(eventTid, report);
                                                EventReportItem reportItem = new EventReportItem(getContext(), report, 1);
                                                items.add(reportItem);
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(trialReport.getUrl())) {
                                        PostTagTrialMoreItem trialMoreItem = new PostTagTrialMoreItem(2, trialReport.getUrl(), eventLogTrackInfo);
                                        items.add(trialMoreItem);
                                    }

                                    BaseItem base = new BaseItem(4);
                                    items.add(base);

                                }
                            } catch (Exception e) {

                            }

                        }
                    }
                }
            }
            // The same footer rule as in refreshItems, so a page with no entries, or with all
            // cursors at -1, ends the list.
            if (startId >= 0 || startIdx >= 0 || listId >= 0) {
                if (list != null && !list.isEmpty()) {
                    BaseItem footer = new BaseItem(3);
                    items.add(footer);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null when the fragment is detached or is hosted by another activity; the reply handler then
     * skips stopping the refresh animation.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        }
        return null;
    }

    /**
     * A fresh map with the tag id and category id as strings for each tracking call, so an unset
     * id is sent as "-1".
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tagId", String.valueOf(tid));
        map.put("Cid", String.valueOf(cid));
        return map;
    }

}
