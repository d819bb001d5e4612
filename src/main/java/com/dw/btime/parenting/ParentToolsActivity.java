/*
 * Shows a grid of parenting tools: it fills the grid at once from the manager's cached list for
 * the intent's type, then always sends a network request whose reply replaces that list or, for
 * paging, extends it. Replies come in through a registered message listener, which tells a paging
 * reply from a first-page reply by comparing request ids. The paging cursor (startId, startIndex,
 * listId) from each reply is sent with the next request. mItems holds the display rows: tool
 * items, at most one shared more row, and blank cells that pad the count to a multiple of three.
 * Scroll callbacks track the visible range to log view events for newly revealed items, and clicks
 * log the tool and open its url.
 */
package com.dw.btime.parenting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AdMonitor;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.dto.parenting.ParentingToolListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ParentAstMgr;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.view.ParentToolItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentToolsActivity extends BTUrlBaseActivity {
    /**
     * Row kinds are stored in BaseItem.itemType, and getItemViewType returns them as adapter view
     * types, so they must stay within 0..2 to match getViewTypeCount.
     */
    public static final int TYPE_ITEM       = 0;
    public static final int TYPE_MORE       = 1;
    public static final int TYPE_EMPTY      = 2;

    /**
     * Page size for each request. A page holding at least this many tools is taken to mean more
     * exist, so a page of 20 adds the more row and a page of 19 does not.
     */
    public static final int MAX_COUNT       = 20;
    private GridView gridView;
    private ToolAdapter adapter;

    /**
     * Ids of the pending first-page and paging requests, with 0 meaning none is pending. The
     * listener compares each reply's requestId against moreRequestId to route it, and onDestroy
     * cancels any nonzero id.
     */
    private int loadRequestId = 0;
    private int moreRequestId = 0;

    /**
     * One more-row instance is shared across rebuilds, so it is re-added rather than recreated
     * whenever the list changes.
     */
    private ParentToolItem moreItem = new ParentToolItem(TYPE_MORE);
    /**
     * Paging cursor, copied from each successful reply and sent back with the next request; all
     * three start at 0 for the first page.
     */
    private long startId = 0;
    private long startIndex = 0;
    private long listId = 0;

    /**
     * While true, the next logVisibleItems call logs every visible position at once instead of
     * only the newly revealed ones; onResume sets it again.
     */
    private boolean firstScrollPending = true;
    /**
     * Visible range and first child's top from the previous scroll callback, used to work out the
     * scroll direction and which positions are new.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;

    /**
     * Intent extra "type": 0 or 1 picks the title and which cached list is read, and the value is
     * passed to every request. Any other value leaves the title unset and reads no cache.
     */
    private int type = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_tools);
        initViews();
        loadData();
    }
    private void initViews(){
        type = getIntent().getIntExtra("type", 0);
        gridView = (GridView) findViewById(R.id.gv_tools);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if(type == 0){
            titleBar.setTitle(R.string.str_parent_tools);
        }else if(type == 1){
            titleBar.setTitle(R.string.str_pgnt_tools);
        }
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks on positions with no item. Only TYPE_ITEM rows react, so taps on
                // the more row and on padding cells do nothing.
                if(adapter != null && position >= 0 && adapter.getItem(position) != null){
                    BaseItem item = (BaseItem) adapter.getItem(position);
                    if(item.itemType == TYPE_ITEM){
                        ParentToolItem toolItem = (ParentToolItem) item;
                        logEvent("Click", toolItem.logTrackInfo, null);
                        // Click monitoring passes kind 2, while logItemView reports views with
                        // kind 1.
                        AdMonitor.addMonitorLog(ParentToolsActivity.this, toolItem.trackApiList, 2);
                        if(toolItem.url != null){
                            onQbb6Click(toolItem.url);
                        }
                    }
                }
            }
        });

        // The activity is its own scroll listener; its onScroll calls the base version and then
        // logVisibleItems.
        gridView.setOnScrollListener(this);
    }

    /**
     * 读取本地缓存数据并请求网络数据
     */
    private void loadData(){
        ParentAstMgr mgr = BTEngine.singleton().getParentAstMgr();
        List<ParentingTool> tools = null;
        if(type == 0){
            tools = mgr.getParentingTools();
        }else if(type == 1){
            tools = mgr.getPgntTools();
        }
        // Cached tools are shown at once with state 0; with no cache, state 1 is set while the
        // request runs. The request is sent either way, and its reply replaces the list through
        // setItems.
        if(tools != null && !tools.isEmpty()){
            setItems(tools);
            setState(0, false, false, false);
        }else{
            setState(1, false, false, false);
        }
        // This call passes true where loadMore passes false. The returned id is kept so that any
        // reply clears it and onDestroy can cancel it.
        loadRequestId = mgr.requestParentingTools(startId, startIndex, listId, MAX_COUNT, type, true);
    }

    /**
     * 用新的工具列表刷新UI
     */
    private void setItems(List<ParentingTool> tools){
        // Rebuilds mItems from a full page and reuses old items by tid so their state carries
        // over. For example, if the old list held tid 5 and the new page has tid 5, that item is
        // updated in place and moved to the new list.
        boolean hasMore = false;
        List<BaseItem> items = new ArrayList<BaseItem>();
        if(tools != null && !tools.isEmpty()){
            hasMore = tools.size() >= MAX_COUNT;
            for(int i = 0; i < tools.size(); i++){
                ParentingTool tool = tools.get(i);
                if(tool != null){
                    // A null tid counts as 0 when matching against old items.
                    long tid = tool.getTid() == null ? 0 : tool.getTid();
                    ParentToolItem item = null;
                    if(mItems != null){
                        for(int j = 0; j < mItems.size(); j++){
                            BaseItem baseItem = mItems.get(j);
                            if(baseItem != null && baseItem.itemType == TYPE_ITEM){
                                ParentToolItem toolItem = (ParentToolItem)baseItem;
                                if(toolItem.tid == tid){
                                    toolItem.update(tool);
                                    item = toolItem;
                                    // Removing the matched item from the old list stops a later
                                    // tool with the same tid from matching it again.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(item == null){
                        item = new ParentToolItem(tool, TYPE_ITEM);
                    }
                    items.add(item);
                }
            }
            // The more row goes after all tools and before any padding.
            if(hasMore){
                items.add(moreItem);
            }
        }
        mItems = items;
        // The empty view is decided before padding is added, so an empty or null page shows the
        // empty state without an error.
        if (mItems == null || mItems.isEmpty()) {
            updateEmptyView(true, false);
        }else{
            updateEmptyView(false, false);
        }
        if(mItems != null && mItems.size() > 0){
            // Pads the list to a multiple of three with TYPE_EMPTY cells. With 7 items, 7 % 3 = 1
            // and num = 2, so two cells are added to make 9; with 6 items num is 3 and nothing is
            // added.
            int cnt = 3;
            int size = mItems.size() % cnt;
            int num = cnt - size;
            if(num > 0 && num < cnt){
                for(int j = 0; j < num; j++){
                    mItems.add(new ParentToolItem(TYPE_EMPTY));
                }
            }
        }

        // The adapter reads mItems directly, so it is created once and afterwards only notified
        // when mItems is replaced.
        if (adapter == null) {
            adapter = new ToolAdapter(this);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 分页数据返回后追加到列表并刷新UI
     */
    private void appendItems(List<ParentingTool> tools,  boolean hasMore){
        // Appends a paging result. The trailing more row and padding cells are stripped first so
        // that new tools follow the last real tool, then the more row and padding are added back.
        if(mItems == null){
            mItems = new ArrayList<BaseItem>();
        }else if(mItems.size() > 0){
            // Walks backwards so that removals don't shift indexes still to be visited; tool items
            // are kept.
            for(int i = mItems.size() - 1; i >= 0; i--){
                BaseItem item = mItems.get(i);
                if(item != null){
                    if(item.itemType == TYPE_MORE || item.itemType == TYPE_EMPTY){
                        mItems.remove(i);
                    }else{
                        continue;
                    }
                }
            }
        }
        if(tools != null){
            for(int i = 0; i < tools.size(); i++){
                ParentingTool tool = tools.get(i);
                if(tool != null){
                    // Unlike setItems, appended tools always become new items, with no reuse by
                    // tid.
                    ParentToolItem toolItem = new ParentToolItem(tool, TYPE_ITEM);
                    mItems.add(toolItem);
                }
            }

            // When a page holds exactly one tool, its view event is logged here directly.
            if(tools.size() == 1 && mItems != null && !mItems.isEmpty()){
                BaseItem item = mItems.get(mItems.size() - 1);
                if(item != null && item.itemType == TYPE_ITEM){
                    ParentToolItem toolItem = (ParentToolItem) item;
                    logEvent("View", toolItem.logTrackInfo, null);
                }
            }

        }

        if(hasMore){
            mItems.add(moreItem);
        }

        stopFileLoad();
        if(mItems != null && mItems.size() > 0){
            int cnt = 3;
            int size = mItems.size() % cnt;
            int num = cnt - size;
            if(num > 0 && num < cnt){
                for(int j = 0; j < num; j++){
                    mItems.add(new ParentToolItem(TYPE_EMPTY));
                }
            }
        }
        if (adapter == null) {
            adapter = new ToolAdapter(this);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyView(boolean isEmpty, boolean isError){
        BTViewUtils.setEmptyViewVisible(mEmpty, this, isEmpty, isError);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/tips/card/tool/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Every reply clears loadRequestId and sets state 0, which lets onBTMore start
                // paging again.
                loadRequestId = 0;
                setState(0, false, false, false);
                boolean isMoreMsg = false;
                boolean hasMore = false;
                int requestId = msg.getData().getInt("requestId", 0);
                // A reply counts as paging only when its requestId equals the pending
                // moreRequestId. Every other reply, including the first-page one, is rebuilt
                // through setItems.
                if(moreRequestId != 0 && moreRequestId == requestId){
                    isMoreMsg = true;
                }
                if(isMoreMsg){
                    moreRequestId = 0;
                    updateMoreProgress(false);
                }
                if(isMessageOK(msg)){
                    ParentingToolListRes res = (ParentingToolListRes) msg.obj;
                    if(res != null){
                        // Cursor fields are overwritten only when present, so a reply that lacks
                        // them keeps the previous cursor.
                        if (res.getListId() != null) {
                            listId = res.getListId();
                        }
                        if (res.getStartId() != null) {
                            startId = res.getStartId();
                        }
                        if (res.getStartIndex() != null) {
                            startIndex = res.getStartIndex();
                        }
                        List<ParentingTool> list = res.getList();
                        if(isMoreMsg){
                            // hasMore is used only on the paging path; setItems works it out
                            // itself from the list size.
                            hasMore = list != null && list.size() >= MAX_COUNT;
                        }
                        if(isMoreMsg){
                            appendItems(list, hasMore);
                        }else{
                            setItems(list);
                        }
                    }
                } else if(isMessageError(msg)){
                    // On error with rows already shown, a paging failure calls appendItems(null,
                    // false), which drops the more row and pads again. With no rows, the empty
                    // view is shown in error mode.
                    if(mItems != null && !mItems.isEmpty()){
                        if(isMoreMsg ){
                            appendItems(null, false);
                        }
                    }else{
                        setEmptyVisible(true, true, null);
                    }
                }

            }
        });
    }

    /**
     * 分页加载数据
     */
    private void loadMore(){
        // Paging starts only when mState is 0. State 3 is set before the request is sent, and the
        // reply handler calls setState(0, ...) again.
        if(mState == 0){
            setState(3, false, false, true);
            updateMoreProgress(true);
            moreRequestId = BTEngine.singleton().getParentAstMgr().requestParentingTools(
                    startId, startIndex, listId, MAX_COUNT, type, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by id, then the adapter is detached and mItems is
        // released.
        if (loadRequestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(loadRequestId);
        }
        if (moreRequestId != 0) {
            BTEngine.singleton().getParentAstMgr().cancelRequest(moreRequestId);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    /**
     * more提示更新
     */
    private void updateMoreProgress(boolean progress) {
        // Stores the flag that getView reads for more rows bound later, then updates the on-screen
        // more row's progress view directly without a full notify.
        mIsGetMore = progress;
        if (gridView != null) {
            int headerViewCount = 0;
            int first = gridView.getFirstVisiblePosition();
            int count = gridView.getChildCount();
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == getBTItemMoreType()) {
                        // Turns the list index into a child index. With the first visible position
                        // at 12 and the more row at index 20, the child is getChildAt(8). If the
                        // row is off screen nothing changes here, and getView applies mIsGetMore
                        // when the row is bound.
                        int position = i + headerViewCount;
                        if (position >= first && position < first + count) {
                            position = i - first + headerViewCount;
                            View view = gridView.getChildAt(position);
                            if (view != null) {
                                View progressView = view.findViewById(R.id.more_item_progress);
                                if (mIsGetMore) {
                                    if (progressView != null) {
                                        progressView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (progressView != null) {
                                        progressView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // Only the first more row found is handled.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBTMore() {
        super.onBTMore();
        // Paging is skipped while loadRequestId is nonzero, that is, until a reply has reached the
        // listener.
        if (loadRequestId == 0) {
            loadMore();
        }
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * 工具列表item的适配器
     */
    class ToolAdapter extends BaseAdapter {
        private Context context;
        public ToolAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns itemType as the view type, so a recycled convertView always has the layout
            // of its own type.
            BaseItem baseItem = (BaseItem) getItem(position);
            if(baseItem != null){
                return baseItem.itemType;
            }
            // Positions with no item map to view type 0.
            return 0;
        }

        @Override
        public int getCount() {
            return mItems == null? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems != null && position >= 0 && position < mItems.size()){
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(mItems == null){
                return null;
            }
            BaseItem baseItem = mItems.get(position);
            if(baseItem == null){
                return null;
            }
            switch(baseItem.itemType){
                case TYPE_ITEM:
                    ToolViewHolder viewHolder = null;
                    if(convertView == null){
                        viewHolder = new ToolViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_tools, parent, false);
                        viewHolder.icon = (ImageView)convertView.findViewById(R.id.item_parent_tools_iv);
                        viewHolder.title = (TextView)convertView.findViewById(R.id.item_parent_tools_tv);
                        convertView.setTag(viewHolder);
                    }else{
                        viewHolder = (ToolViewHolder)convertView.getTag();
                    }
                    FileItem fileItem = baseItem.avatarItem;
                    if(fileItem != null){
                        // The image is requested square, using the tool width dimension for both
                        // sides.
                        fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_tool_width);
                        fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_tool_width);
                        fileItem.index = 0;
                    }
                    BTImageLoader.loadImage(ParentToolsActivity.this, fileItem, viewHolder.icon);
                    ParentToolItem toolItem = (ParentToolItem) baseItem;
                    if(toolItem.title != null && viewHolder.title != null){
                        viewHolder.title.setText(toolItem.title);
                    }
                    break;
                case TYPE_EMPTY:
                    // Padding cells are blank layouts with no data bound to them.
                    if(convertView == null){
                        convertView = LayoutInflater
                                .from(context)
                                .inflate(R.layout.item_parent_tools_empty, parent, false);
                    }
                    break;
                case TYPE_MORE:
                    Common.MoreItemHolder moreItemHolder;
                    if (convertView == null) {
                        moreItemHolder = new Common.MoreItemHolder();
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.grid_list_more, parent, false);
                        moreItemHolder.progressBar = convertView.findViewById(R.id.more_item_progress);
                        convertView.setTag(moreItemHolder);
                    } else {
                        moreItemHolder = (Common.MoreItemHolder) convertView.getTag();
                    }
                    // The spinner follows mIsGetMore, so a rebound more row keeps the state set by
                    // updateMoreProgress.
                    if (moreItemHolder.progressBar != null) {
                        if (mIsGetMore) {
                            moreItemHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            moreItemHolder.progressBar.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return convertView;
        }

        class ToolViewHolder{
            public ImageView icon;
            public TextView title;
        }
    }

    @Override
    public String getPageName() {
        // Used as the analytics page for every logEvent call.
        return "Parent_Assist_More_Tool";
    }

    private void logEvent(String event, String extraInfo, HashMap<String, String> args) {
        AliAnalytics.logParentingV3(getPageName(), event, extraInfo, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            //重新上报一次当前页面可见item的log
            firstScrollPending = true;
            // Uses the current first position and child count as the visible range, the same
            // inputs that onScroll passes.
            int first = gridView.getFirstVisiblePosition();
            int count = gridView.getChildCount();
            logVisibleItems(gridView, first, count);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }
    private void logVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount){
        // The first pass logs every visible position. A callback with no visible items returns
        // early and leaves the flag set.
        if(firstScrollPending){
            if(visibleItemCount <= 0){
                return;
            }
            firstScrollPending = false;
            int count = getBannerCount();
            for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++){
                if(i < count){
                    addViewBannerLog();
                }else{
                    logItemView(i - count);
                }
            }
        }else{
            View firstVisibleView = view.getChildAt(0);
            int top = firstVisibleView == null ? 0 : firstVisibleView.getTop();
            // Direction: when the first position is unchanged, a larger top for the first child
            // means scrolling up; otherwise a smaller first position means up and a larger one
            // means down.
            if(firstVisibleItem == lastFirstVisible){
                if(top > lastTop){
                    scrollingUp = true;
                }else if(top < lastTop){
                    scrollingUp = false;
                }
            }else if(firstVisibleItem < lastFirstVisible){
                scrollingUp = true;
            }else{
                scrollingUp = false;
            }
            int count = getBannerCount();
            if(scrollingUp){
                // Scrolling up logs the positions revealed above: going from lastFirstVisible 6 to
                // a first position of 3 logs 5, 4 and 3.
                if(firstVisibleItem != lastFirstVisible){
                    if(firstVisibleItem < count){
                        addViewBannerLog();
                    }else{
                        for(int i = lastFirstVisible - 1; i >= firstVisibleItem; i--){
                            logItemView(i);
                        }
                    }
                }
            }else{
                // Scrolling down logs the positions revealed below: if the previous range ended at
                // 15 and the new one ends at 18, positions 15, 16 and 17 are logged.
                if(firstVisibleItem + visibleItemCount != lastLastVisible){
                    for(int i = lastLastVisible; i < firstVisibleItem + visibleItemCount; i++){
                        logItemView(i);
                    }
                }
            }

            // lastTop is updated only after the first pass.
            lastTop = top;
        }

        // The range is saved on every call, the first pass included.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    /**
     * Empty hook, called for visible positions below getBannerCount.
     */
    protected void addViewBannerLog(){}

    /**
     * Positions outside mItems and rows that are not tools are ignored, so the more row and
     * padding cells log nothing.
     */
    private void logItemView(int i){
        if(mItems != null && i >= 0 && i < mItems.size()){
            BaseItem item = mItems.get(i);
            if(item == null){
                return;
            }
            if(item.itemType == TYPE_ITEM){
                ParentToolItem toolItem = (ParentToolItem) item;
                logEvent("View", toolItem.logTrackInfo, null);
                AdMonitor.addMonitorLog(this, toolItem.trackApiList, 1);
            }
        }
    }

    /**
     * No banner rows come before the tools, so visible positions map straight to mItems indexes.
     */
    private int getBannerCount(){
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 129 && resultCode == RESULT_OK) {
            BTEngine.singleton().getBroadcastMgr().sendPgntBabyInfoChanged();
        }
    }
}
