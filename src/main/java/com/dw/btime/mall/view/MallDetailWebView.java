/*
 * Shows a three-tab panel for one mall item inside a single FrameLayout: tab 0 is a detail web
 * page, tab 1 is a paged list of buyer records, and tab 2 is a notice web page. Tab clicks update
 * currentTab and swap the matching view into the container, showing a load-more placeholder until
 * that content is ready. Each web view reports progress through its own TabPageListener, which
 * sets detailPageLoaded or noticePageLoaded and swaps the page in if its tab is current. Buyer
 * records are requested through the mall manager and arrive on a message receiver registered with
 * the host activity; only the reply whose id matches pendingRequestId is appended to recordItems
 * for RecordAdapter. The host loads the detail page through loadDetailWebUrl or refresh and must
 * call onDestroy to cancel the pending request and destroy both web views.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.mall.api.MallItemBuyerRecord;
import com.dw.btime.dto.mall.MallItemBuyerRecordListRes;
import com.dw.btime.dto.mall.MallItemProp;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.EndlessRecyclerOnScrollListener;
import com.dw.btime.view.WebViewEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallDetailWebView extends LinearLayout {

    /**
     * Static so that the static BuyerRecordItem can read it when building summaries; every
     * constructed instance overwrites it from the same string resource.
     */
    private static String countLabel = "";

    private MallMommyBuyItemDetailActivity activity;
    private WebViewEx detailWeb;
    private WebViewEx noticeWeb;
    private FrameLayout container;

    private TextView detailTab;
    private TextView buyTab;
    private TextView recordTab;
    /**
     * 0 is the detail tab, 1 the record tab, 2 the notice (buy) tab; it starts at 0 because the
     * constructor adds the detail web view first.
     */
    private int currentTab = 0;
    /**
     * Makes the notice URL load only on the first switch to tab 2.
     */
    private boolean noticeRequested = false;

    private LayoutParams matchParams;

    /**
     * Set by loadDetailWebUrl so that refresh loads the detail URL at most once.
     */
    private boolean detailUrlLoaded = false;
    /**
     * Set by TabPageListener once its page finishes or reaches progress 70; tab clicks read these
     * flags to choose between the page and the placeholder.
     */
    private boolean detailPageLoaded = false;
    private boolean noticePageLoaded = false;

    private long itemId;
    private List<BuyerRecordItem> recordItems = new ArrayList<>();
    private RecordAdapter adapter;
    private RecyclerView recordList;
    /**
     * Id of the last record received, sent as the paging cursor; 0 asks for the first page.
     */
    private long recordCursor = 0;
    /**
     * Id of the outstanding record request, or -1 when none; replies with any other id are
     * ignored.
     */
    private int pendingRequestId = -1;
    /**
     * Stays true until the first matching reply arrives, whether it succeeds or fails.
     */
    private boolean recordsNotLoaded = true;
    /**
     * Set only when the first page (cursor 0) comes back without items or users.
     */
    private boolean recordsEmpty = false;

    private View loadMoreView;
    private View emptyView;

    private View titleView;
    private View titlePadding;

    /**
     * Only initialises the LinearLayout; the tabs, web views and record list are built solely by
     * the other constructor.
     */
    @Deprecated
    public MallDetailWebView(Context context) {
        super(context);
    }

    public MallDetailWebView(@NonNull MallMommyBuyItemDetailActivity context, long itemId) {
        super(context);
        activity = context;
        Resources res = context.getResources();
        countLabel = res.getString(R.string.num);
        this.itemId = itemId;
        View view = LayoutInflater.from(context).inflate(R.layout.mall_detail_info_item, this);
        titleView = view.findViewById(R.id.view_title);
        titlePadding = view.findViewById(R.id.iv_title_padding);
        // On Lollipop and later the padding view is sized to the title bar height plus the status
        // bar height, e.g. 144 px + 72 px gives 216 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayoutParams lp = (LayoutParams) titlePadding.getLayoutParams();
            int paddingHeight = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height) + ScreenUtils.getStatusBarHeight(MallDetailWebView.this.getContext());
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, paddingHeight);
            } else {
                lp.height = paddingHeight;
            }
            titlePadding.setLayoutParams(lp);
        }
        detailTab = (TextView) view.findViewById(R.id.tv_detail);
        buyTab = (TextView) view.findViewById(R.id.tv_buy);
        recordTab = (TextView) view.findViewById(R.id.tv_group_tab_record);
        detailTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab already selected is ignored, so its content is not re-added
                // or reloaded.
                if (currentTab == 0) {
                    return;
                }
                onTabChanged(0);
                // If the page is not ready, the placeholder is shown; TabPageListener replaces it
                // with the page when loading gets far enough.
                if (detailPageLoaded) {
                    setNoticeWebVisible(false);
                    setRecordVisible(false);
                    setDetailWebVisible(true);
                } else {
                    setLoadMoreVisible(true);
                }
            }
        });

        buyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 2) {
                    return;
                }
                onTabChanged(2);
                // The notice page is loaded only on the first visit to this tab.
                if (!noticeRequested) {
                    noticeRequested = true;
                    noticeWeb.loadUrl("https://www.shop.example/common/staticPage/gmxz");
                }
                // Each hide call clears the whole container, so the page is added to an empty
                // container.
                if (noticePageLoaded) {
                    setDetailWebVisible(false);
                    setRecordVisible(false);
                    setNoticeWebVisible(true);
                } else {
                    setLoadMoreVisible(true);
                }
            }
        });

        recordTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 1) {
                    return;
                }
                onTabChanged(1);
                // On the first visit the container is emptied, the placeholder is shown and the
                // first page is requested; the message receiver swaps in the list when the reply
                // arrives.
                if (recordsNotLoaded) {
                    container.removeAllViews();
                    setLoadMoreVisible(true);
                    requestRecords();
                } else if (recordsEmpty) {
                    container.removeAllViews();
                    setEmptyViewVisible(true);
                } else {
                    setNoticeWebVisible(false);
                    setDetailWebVisible(false);
                    setRecordVisible(true);
                }
            }
        });

        container = (FrameLayout) view.findViewById(R.id.view_group);
        detailWeb = createWebView();
        detailWeb.setBTWebViewListener(new TabPageListener(0));

        noticeWeb = createWebView();
        noticeWeb.setBTWebViewListener(new TabPageListener(2));

        recordList = createRecordList();
        // Inflated without a parent so it can fill the whole container as the waiting view for any
        // tab.
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.list_load_more, null);

        emptyView = createEmptyView();
        matchParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The detail page is attached up front because currentTab starts at 0.
        container.addView(detailWeb, matchParams);

        // Registered once per instance; each matching reply is applied to this view's state.
        registerRecordReceiver();
    }

    /**
     * Builds the centred grey-on-white text shown when the item has no sales records.
     */
    private View createEmptyView() {
        TextView view = new TextView(getContext());
        view.setText(R.string.str_no_sale_hurry_to_buy);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xFF646464);
        view.setBackgroundColor(0xFFFFFFFF);
        return view;
    }

    /**
     * Showing adds the view if it is detached and otherwise raises it; hiding removes only this
     * view.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                if (emptyView.getParent() == null) {
                    container.addView(emptyView, matchParams);
                } else {
                    container.bringChildToFront(emptyView);
                }
            } else {
                if (emptyView.getParent() != null) {
                    container.removeView(emptyView);
                }
            }
        }
    }

    /**
     * Showing empties the container before adding the placeholder, so it replaces whatever tab
     * content was there; hiding removes only the placeholder.
     */
    private void setLoadMoreVisible(boolean visible) {
        if (loadMoreView != null) {
            if (visible) {
                if (loadMoreView.getParent() == null) {
                    container.removeAllViews();
                    container.addView(loadMoreView, matchParams);
                } else {
                    container.bringChildToFront(loadMoreView);
                }
            } else {
                if (loadMoreView.getParent() != null) {
                    container.removeView(loadMoreView);
                }
            }
        }
    }

    /**
     * A negative cursor is reset to 0, and any outstanding request is cancelled before the new id
     * is stored, so only the newest reply is applied.
     */
    private void requestRecords() {
        if (recordCursor < 0) {
            recordCursor = 0;
        }
        if (pendingRequestId > 0) {
            BTEngine.singleton().getMallMgr().cancelRequest(pendingRequestId);
        }
        pendingRequestId = BTEngine.singleton().getMallMgr()
                .requestBuyerRecord(itemId, recordCursor);
    }

    private void registerRecordReceiver() {
        if (activity != null) {
            // Handles every buyer-record reply for this item page; it runs on the message looper
            // the activity registers it with.
            activity.registerMessageReceiver("/mall/item/buyer/record/get", new BTMessageLooper.OnMessageListener() {
                // Maps uid to display name across pages, so each buyer's name is looked up in a
                // user list only once.
                private LongSparseArray<String> nameCache = new LongSparseArray<>(20);

                @Override
                public void onMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    int requestId = bundle.getInt("requestId", 0);
                    // Replies for cancelled or superseded requests skip all state changes, but the
                    // adapter is still notified at the end.
                    if (pendingRequestId == requestId) {
                        // The first reply, even a failed one, swaps the placeholder for the list
                        // if the record tab is showing.
                        if (recordsNotLoaded) {
                            recordsNotLoaded = false;
                            if (currentTab == 1) {
                                setLoadMoreVisible(false);
                                setRecordVisible(true);
                            }
                        }
                        // The trailing load-more row from the previous page is dropped before the
                        // new page is appended.
                        removeLoadMoreItem();
                        pendingRequestId = -1;
                        if (recordTab == null) {
                            return;
                        }
                        if (BaseActivity.isMessageOK(msg)) {
                            MallItemBuyerRecordListRes recordRes = (MallItemBuyerRecordListRes) msg.obj;
                            // A page counts as data only when both the record list and the user
                            // list are present; otherwise it goes to the empty-case branch.
                            if (recordRes.getItems() != null && recordRes.getUserList() != null) {
                                recordTab.setText(R.string.str_mall_group_sales_record);
                                recordTab.setClickable(true);
                                ArrayList<MallItemBuyerRecord> items = recordRes.getItems();
                                ArrayList<UserData> userList = recordRes.getUserList();
                                for (MallItemBuyerRecord item : items) {
                                    // The name comes from the cache first, then from a scan of
                                    // userList by uid, preferring the screen name over the plain
                                    // name; with no matching user it stays null, and an empty
                                    // cached name forces a new scan.
                                    String userName = nameCache.get(item.getUid().longValue());
                                    if (TextUtils.isEmpty(userName)) {
                                        for (UserData user : userList) {
                                            if (user.getUID().longValue() == item.getUid().longValue()) {
                                                if (!TextUtils.isEmpty(user.getScreenName())) {
                                                    userName = user.getScreenName();
                                                } else {
                                                    userName = user.getName();
                                                }
                                                nameCache.put(item.getUid(), userName);
                                            }
                                        }
                                    }
                                    // Each record row is followed by a type 3 divider row, so a
                                    // page of n records adds 2n rows.
                                    BuyerRecordItem recordItem = new BuyerRecordItem(0, userName, item);
                                    recordItems.add(recordItem);
                                    recordItems.add(new BuyerRecordItem(3, null, null));
                                }
                                if (items.size() > 0) {
                                    // For example, a page whose records have ids 900 down to 801
                                    // leaves the cursor at 801 for the next request.
                                    recordCursor = items.get(items.size() - 1).getId();
                                }
                                // a full page means more records may follow
                                if (items.size() >= 100) {
                                    // This type 1 row is the footer that removeLoadMoreItem strips
                                    // when the next page arrives; a page of fewer than 100 records
                                    // gets no footer.
                                    recordItems.add(new BuyerRecordItem(1, null, null));
                                }
                            } else {
                                // An empty reply counts as "no records" only for the first page;
                                // an empty later page leaves the list unchanged.
                                if (recordCursor == 0) {
                                    if (currentTab == 1) {
                                        setRecordVisible(false);
                                        setEmptyViewVisible(true);
                                    }
                                    recordsEmpty = true;
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Only the last row is checked, since the load-more footer is only ever appended at the end.
     */
    private void removeLoadMoreItem() {
        if (recordItems == null || recordItems.size() <= 0) {
            return;
        }
        if (recordItems.get(recordItems.size() - 1).itemType == 1) {
            recordItems.remove(recordItems.size() - 1);
        }
    }

    private RecyclerView createRecordList() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(0xFFFFFFFF);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // When the list is scrolled near its end, onLoadMore requests the page after recordCursor.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(llm, 1) {
            @Override
            public void onLoadMore() {
                // Unlike requestRecords, this does not cancel an earlier request; the new id
                // replaces pendingRequestId, so any reply to the older request is ignored.
                pendingRequestId = BTEngine.singleton().getMallMgr()
                        .requestBuyerRecord(itemId, recordCursor);
            }
        });
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Row types: 0 is a buyer record, 1 the load-more footer, 2 the list-end view, and 3 a
     * one-pixel divider inset 12dp on each side.
     */
    class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return recordItems == null ? 0 : recordItems.get(position).itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_detail_record, parent, false);
                    return new RecordViewHolder(view);
                case 1: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_load_more, parent, false);
                    return new PlaceholderViewHolder(view);
                }
                case 2: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_end, parent, false);
                    return new PlaceholderViewHolder(view);
                }
                case 3: {
                    ImageView lineView = new ImageView(parent.getContext());
                    lineView.setImageDrawable(new ColorDrawable(0xFFE0E0E0));
                    RecyclerView.LayoutParams lineLLP = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 1);
                    lineView.setPadding(ScreenUtils.dp2px(getContext(), 12), 0, ScreenUtils.dp2px(getContext(), 12), 0);
                    lineView.setLayoutParams(lineLLP);
                    return new PlaceholderViewHolder(lineView);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards against a bind position outside the current row list.
            if (position < 0 || recordItems == null || position >= recordItems.size()) {
                return;
            }
            BuyerRecordItem item = recordItems.get(position);
            // Only record rows carry data; footer, end and divider rows are static.
            switch (item.itemType) {
                case 0: {
                    if (holder instanceof RecordViewHolder) {
                        RecordViewHolder viewHolder = (RecordViewHolder) holder;
                        viewHolder.setNameText(item.userName);
                        // The creation time is shown as a relative span built by
                        // Common.getTimeSpan.
                        String time = Common.getTimeSpan(getContext(), item.createTime).toString();
                        viewHolder.setDateText(time);
                        viewHolder.setPropText(item.summary);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return recordItems == null ? 0 : recordItems.size();
        }

        class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            PlaceholderViewHolder(View view) {
                super(view);
            }
        }

        class RecordViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView dateView;
            private TextView propView;

            RecordViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.tv_item_mall_detail_record_name);
                dateView = (TextView) view.findViewById(R.id.tv_item_mall_detail_record_date);
                propView = (TextView) view.findViewById(R.id.tv_sku_prop);
            }

            void setNameText(String text) {
                nameView.setText(text);
            }

            void setDateText(String text) {
                dateView.setText(text);
            }

            void setPropText(String text) {
                propView.setText(text);
            }
        }
    }

    /**
     * Creates a web view with both scroll bars hidden; callers attach their own TabPageListener.
     */
    private WebViewEx createWebView() {
        WebViewEx webViewEx = new WebViewEx(getContext());
        webViewEx.setVerticalScrollBarEnabled(false);
        webViewEx.setHorizontalScrollBarEnabled(false);
        return webViewEx;
    }

    /**
     * Sets the flag before loading, so a later refresh will not reload the page.
     */
    public void loadDetailWebUrl(String url) {
        detailUrlLoaded = true;
        detailWeb.loadUrl(url);
    }

    /**
     * Loads the URL only if no detail URL has been loaded yet; e.g. refresh(a) loads a, and a
     * following refresh(b) does nothing.
     */
    public void refresh(String url) {
        if (!detailUrlLoaded) {
            loadDetailWebUrl(url);
        }
    }

    /**
     * Showing changes GONE or INVISIBLE to VISIBLE; hiding changes only VISIBLE to GONE, so an
     * INVISIBLE title stays INVISIBLE.
     */
    public void setTitileVisible(boolean visible) {
        if (titleView != null) {
            if (visible == true) {
                if (titleView.getVisibility() == View.GONE || titleView.getVisibility() == View.INVISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses the same visibility rules as setTitileVisible, applied to the padding view below the
     * title.
     */
    public void setTitlePaddingVisible(boolean visible) {
        if (titlePadding != null) {
            if (visible == true) {
                if (titlePadding.getVisibility() == View.GONE || titlePadding.getVisibility() == View.INVISIBLE) {
                    titlePadding.setVisibility(View.VISIBLE);
                }
            } else {
                if (titlePadding.getVisibility() == View.VISIBLE) {
                    titlePadding.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hiding clears the whole container, not just this page; the tab handlers rely on this to
     * empty the container before showing a tab.
     */
    public void setDetailWebVisible(boolean visible) {
        if (detailWeb != null && container != null) {
            if (visible) {
                if (detailWeb.getParent() == null) {
                    container.addView(detailWeb, matchParams);
                } else {
                    container.bringChildToFront(detailWeb);
                }
            } else {
                container.removeAllViews();
            }
        }
    }

    /**
     * Follows the same add-or-raise and clear-all rules as setDetailWebVisible, for the notice
     * page.
     */
    public void setNoticeWebVisible(boolean visible) {
        if (noticeWeb != null && container != null) {
            if (visible) {
                if (noticeWeb.getParent() == null) {
                    container.addView(noticeWeb, matchParams);
                } else {
                    container.bringChildToFront(noticeWeb);
                }
            } else {
                container.removeAllViews();
            }
        }
    }

    /**
     * Follows the same add-or-raise and clear-all rules, for the record list.
     */
    public void setRecordVisible(boolean visible) {
        if (recordList != null) {
            if (visible) {
                if (recordList.getParent() == null) {
                    container.addView(recordList, matchParams);
                } else {
                    container.bringChildToFront(recordList);
                }
            } else {
                container.removeAllViews();
            }
        }
    }

    /**
     * Scrolls the current tab's content to the top; for web views, flingScroll(0, 0) first stops
     * any fling in progress so scrollTo is not overridden by it.
     */
    public void moveToTop() {
        if (currentTab == 0) {
            if (detailWeb != null) {
                detailWeb.flingScroll(0, 0);
                detailWeb.scrollTo(0, 0);
            }
        } else if (currentTab == 1) {
            if (recordList != null) {
                recordList.stopScroll();
                recordList.scrollToPosition(0);
            }
        } else if (currentTab == 2) {
            if (noticeWeb != null) {
                noticeWeb.flingScroll(0, 0);
                noticeWeb.scrollTo(0, 0);
            }
        }
    }

    /**
     * Only records the tab and restyles the three labels: the selected one gets colour Y2 and the
     * selected background, the others the normal colour and no background. Swapping the content is
     * left to the callers.
     */
    public void onTabChanged(int type) {
        currentTab = type;
        if (currentTab == 0) {
            detailTab.setTextColor(getResources().getColor(R.color.Y2));
            detailTab.setBackgroundResource(R.drawable.shape_mall_base_detail_tag_selected);
            recordTab.setTextColor(getResources().getColor(R.color.mall_buy_base_info_tag_nor));
            recordTab.setBackgroundResource(0);
            buyTab.setTextColor(getResources().getColor(R.color.mall_buy_base_info_tag_nor));
            buyTab.setBackgroundResource(0);
        } else if (currentTab == 1) {
            detailTab.setTextColor(getResources().getColor(R.color.mall_buy_base_info_tag_nor));
            detailTab.setBackgroundResource(0);
            recordTab.setTextColor(getResources().getColor(R.color.Y2));
            recordTab.setBackgroundResource(R.drawable.shape_mall_base_detail_tag_selected);
            buyTab.setTextColor(getResources().getColor(R.color.mall_buy_base_info_tag_nor));
            buyTab.setBackgroundResource(0);
        } else if (currentTab == 2) {
            detailTab.setTextColor(getResources().getColor(R.color.mall_buy_base_info_tag_nor));
            detailTab.setBackgroundResource(0);
            recordTab.setTextColor(getResources().getColor(R.color.mall_buy_base_info_tag_nor));
            recordTab.setBackgroundResource(0);
            buyTab.setTextColor(getResources().getColor(R.color.Y2));
            buyTab.setBackgroundResource(R.drawable.shape_mall_base_detail_tag_selected);
        }
    }

    /**
     * Cancels the outstanding record request, empties the container and destroys both web views;
     * afterwards the null checks in the web visibility and scroll methods make those calls do
     * nothing.
     */
    public void onDestroy() {
        if (pendingRequestId != -1) {
            BTEngine.singleton().getMallMgr().cancelRequest(pendingRequestId);
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (detailWeb != null) {
            detailWeb.onDestroy();
            detailWeb = null;
        }
        if (noticeWeb != null) {
            noticeWeb.onDestroy();
            noticeWeb = null;
        }
    }

    /**
     * Reports loading for one web view; tabType is 0 for the detail page or 2 for the notice page.
     * The loaded flag makes the swap from placeholder to page happen once per load, whichever
     * comes first: progress 70 or page finished.
     */
    class TabPageListener implements WebViewEx.BTWebViewListener {

        private boolean loaded = false;
        private int tabType;

        TabPageListener(int type) {
            tabType = type;
        }

        @Override
        public boolean shouldLoadingBTUrl(WebViewEx wb, BTUrl btUrl) {
            // Returning false here and in shouldOverrideUrlLoading leaves every navigation to the
            // web view's default handling.
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebViewEx webView, String s) {
            return false;
        }

        @Override
        public void onPageStarted(WebViewEx webView, String s, Bitmap bitmap) {
            // A new load resets loaded; if this tab is showing, the page is taken down and the
            // placeholder shown until loading gets far enough.
            loaded = false;
            if (currentTab == tabType) {
                if (tabType == 0) {
                    detailPageLoaded = false;
                    setDetailWebVisible(false);
                } else if (tabType == 2) {
                    noticePageLoaded = false;
                    setNoticeWebVisible(false);
                }
                setLoadMoreVisible(true);
            }
        }

        @Override
        public void onPageFinished(WebViewEx webView, String s) {
            // On the current tab the first completion signal shows the page; on a hidden tab it
            // only sets the flag, so a later click shows the page at once.
            if (currentTab == tabType) {
                if (!loaded) {
                    setLoadMoreVisible(false);
                    if (tabType == 0) {
                        detailPageLoaded = true;
                        setDetailWebVisible(true);
                    } else if (tabType == 2) {
                        noticePageLoaded = true;
                        setNoticeWebVisible(true);
                    }
                    loaded = true;
                }
            } else {
                if (tabType == 0) {
                    detailPageLoaded = true;
                } else if (tabType == 2) {
                    noticePageLoaded = true;
                }
            }
        }

        @Override
        public void onReceivedTitle(WebViewEx webView, String s) {

        }

        @Override
        public void onProgressChanged(WebViewEx webView, int i) {
            // For example, progress 70 on the visible tab shows the page before it finishes, while
            // progress 70 on a hidden tab only marks it loaded.
            if (i >= 70 && !loaded && currentTab == tabType) {
                setLoadMoreVisible(false);
                if (tabType == 0) {
                    detailPageLoaded = true;
                    setDetailWebVisible(true);
                } else if (tabType == 2) {
                    noticePageLoaded = true;
                    setNoticeWebVisible(true);
                }
                loaded = true;
            } else {
                if (i >= 70 && currentTab != tabType) {
                    if (tabType == 0) {
                        detailPageLoaded = true;
                    } else if (tabType == 2) {
                        noticePageLoaded = true;
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

        }
    }

    /**
     * Row model for the record list; only type 0 rows pass a record, so divider and footer rows
     * keep an empty summary.
     */
    static class BuyerRecordItem extends BaseItem implements Serializable {
        String userName;
        Date createTime;
        String summary = "";
        int count;

        BuyerRecordItem(int itemType, String userName, MallItemBuyerRecord item) {
            super(itemType);
            this.userName = userName;
            if (item != null) {
                // A null count stays 0 and is shown as 0 in the summary.
                if (item.getCount() != null) {
                    count = item.getCount();
                }
                createTime = item.getCreateTime();
                StringBuilder builder = new StringBuilder();
                if (item.getPropSet() != null) {
                    builder.append(formatProps(item.getPropSet()));
                }
                // For example, props "Color:Red   " and count 2 give "Color:Red   " + countLabel +
                // ":2".
                builder.append(countLabel).append(":").append(count);
                summary = builder.toString();
            }
        }

        /**
         * Parses a JSON list of MallItemProp and joins each non-null entry as "name:value"
         * followed by three spaces; empty or unparsable input yields "".
         */
        String formatProps(String content) {
            StringBuilder linkBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(content)) {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<MallItemProp>>() {
                }.getType();
                List<MallItemProp> props = null;
                try {
                    props = gson.fromJson(content, type);
                } catch (Exception e) {
                }
                if (props != null) {
                    MallItemProp prop;
                    for (int i = 0; i < props.size(); i++) {
                        prop = props.get(i);
                        if (prop != null) {
                            linkBuilder.append(prop.getName() + ":" + prop.getValue() + "   ");
                        }
                    }
                }
            }
            return linkBuilder.toString();
        }


    }
}
