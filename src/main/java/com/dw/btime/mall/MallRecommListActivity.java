/*
 * Shows a scrolling list of recommended mall items from the MallMgr cache, with a cart badge in
 * the title bar, pull-to-refresh and paging when the list reaches its end. onCreate shows any
 * cached items at once, then asks for a fresh first page and the cart count. Replies come back
 * through the receivers registered in onRegisterMessageReceiver. A reply whose request id equals
 * mMoreRequestId appends a page through onMoreRecomm; any other reply rebuilds the list through
 * updateList. mItems is shared by these methods, the inner RecommAdapter and the view tracking,
 * which logs an analytics "View" event for each item that enters the screen.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallItemRecommendListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallNewRecommItemView;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallRecommListActivity extends MallRecommBaseListActivity implements RefreshableView.RefreshListener{

    /**
     * Pixel size that getView writes into each item as its photo size before the image is loaded.
     */
    private int itemWidth;
    private int itemHeight;
    private MallRecommListActivity.RecommAdapter recommAdapter;
    private TextView cartBadge;

    /**
     * Stays true until trackVisibleItems first sees visible rows, and then every visible row is
     * logged at once. onResume sets it back to true so that coming back to the page logs the
     * screen again.
     */
    private boolean firstScrollPending = true;
    /**
     * lastFirstVisible, lastLastVisible and lastTopOffset keep the previous trackVisibleItems
     * call, so the next call can work out the scroll direction and find the row that has just
     * appeared.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTopOffset = 0;
    private boolean scrollingUp = false;

    @Override
    public String getPageName() {
        return "Mall_MamiYin";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemHeight = getResources().getDimensionPixelSize(R.dimen.mall_mamiyi_item_height);
        itemWidth = mScreenWidth;

        // Set to 1 here and back to 0 in onDestroy, so the setting lasts only as long as this
        // page.
        BTEngine.singleton().getMallMgr().setMamiType(1);

        setContentView(R.layout.refresh_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.str_crazy_buy_title_mommy_yin);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View backTool) {
                MallRecommListActivity.this.finishPage();
            }
        });
        // The cart tool view is returned here, and the badge TextView inside it is what
        // updateCartBadge changes.
        View cartItemView = titleBar.setRightTool(19);
        cartBadge = (TextView)cartItemView.findViewById(R.id.iv_card_tip);
        titleBar.setOnGoodCardListener(new TitleBar.OnGoodCardListener() {
            @Override
            public void onGoodCard(View rightTool) {
                AliAnalytics.logMallV3(getPageName(), "Open_Cart", null);
                Intent intent = new Intent(MallRecommListActivity.this, MallGoodsCardActivity.class);
                MallRecommListActivity.this.startActivity(intent);
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.mall_mamiyin_recomm_item_padding));
        //set scroller listener to pause the image loader while scrolling
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MallRecommListActivity.this.onRecommItemClick((ListView)parent, view, position, id);
            }
        });

        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        List<MallItemRecommend> recommList =
                mallMgr.getRecommItems(100L);
        // With cached items the list is drawn at once in state 0. With no cached items the page
        // starts in state 1 and the empty/progress flags are set instead.
        if(recommList != null && !recommList.isEmpty()) {
            updateList();
            setState(0, false, false);
        } else {
            setState(1, false, true);
        }

        // Always refreshes from offset 0, even when the cache was shown. The returned id is not
        // kept, so the reply is handled as a full reload through updateList.
        mallMgr.refreshRecommItems(100L, 0L, true);

        mallMgr.requestGoodsCount();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if(BaseActivity.isMessageOK(message)) {
                    MallGoodsCountRes mallGoodsCountRes = (MallGoodsCountRes) message.obj;
                    // The count stays 0 when the response or its count is null, and
                    // updateCartBadge then hides the badge.
                    int count = 0;
                    if(mallGoodsCountRes != null){
                        Integer Incount = mallGoodsCountRes.getCount();
                        if(Incount != null){
                            count = Incount;
                        }
                    }
                    updateCartBadge(count);
                }
            }
        });
        registerMessageReceiver("/mall/v4/mamiyin/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                // A missing id reads as 0. isMoreRecomm also needs mMoreRequestId to be non-zero,
                // so an id of 0 never counts as a page reply.
                int requestId = data.getInt("requestId", 0);
                // Every reply, good or bad, returns to state 0. That state is what onDoRefresh and
                // loadMoreRecommItems need before they send another request.
                setState(0, false, false);
                boolean isMoreRecomm = mMoreRequestId != 0 && mMoreRequestId == requestId;

                List<MallItemRecommend> recommItemList = null;
                if (BaseActivity.isMessageOK(message)) {
                    MallItemRecommendListRes recommListRes =
                            (MallItemRecommendListRes) message.obj;
                    if (recommListRes != null) {
                        recommItemList = recommListRes.getList();
                    }
                    boolean hasMore = false;
                    if(isMoreRecomm){
                        // hasMore is true when the page returned at least the requested count. For
                        // example, with a count of 20, a reply of 20 items keeps the "more" row
                        // and a reply of 12 drops it. A full reload rereads the manager's cache in
                        // updateList instead of using message.obj.
                        int count = data.getInt("count", 0);
                        if (recommItemList != null && recommItemList.size() >= count) {
                            hasMore = true;
                        }
                    }
                    if(isMoreRecomm){
                        onMoreRecomm(recommItemList, hasMore);
                    }else {
                        updateList();
                    }
                }  else {
                    // On failure the items already shown are kept. For a page request,
                    // onMoreRecomm(null, false) only removes the "more" row. With nothing shown,
                    // the empty view is made visible.
                    if (mItems != null && mItems.size() != 0 ) {
                        if(isMoreRecomm){
                            onMoreRecomm(null, false);
                        }
                    } else {
                        setEmptyVisible(true, true);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is reloaded from the stored cart count on each resume, so changes made on
        // other pages show up here.
        int count = BTEngine.singleton().getConfig().getMallCartCount();
        updateCartBadge(count);

        if(mListView != null){
            firstScrollPending = true;
            trackVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    private void updateCartBadge(int count) {
        setCartBadgeVisible(count > 0);
        if (count <= 0)
            return;

        if (cartBadge == null)
            return;
        // Counts from 1 to 99 are shown as digits. 100 or more is shown as "N", for example 7
        // gives "7" and 120 gives "N".
        String countStr = "" + count;
        if (count >= 100) {
            countStr = "N";
        }
        cartBadge.setText(countStr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BTEngine.singleton().getMallMgr().setMamiType(0);

        // Clears the cached list for the same key 100 that every MallMgr call on this page uses.
        BTEngine.singleton().getMallMgr().clearCache(100L);
        if(recommAdapter != null) {
            recommAdapter = null;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            default:break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        trackVisibleItems(view, firstVisibleItem, visibleItemCount);
        // Paging starts when the last adapter row is on screen, the state is 0 and the last item
        // has type 1. The number of cached items is passed as the second argument of
        // refreshRecommItems, where a full refresh passes 0. For example, 40 cached items call
        // loadMoreRecommItems(40).
        if ((firstVisibleItem + visibleItemCount) == totalItemCount &&
                mState == 0 && mItems != null && mItems.size() > 0) {
            Common.Item item = mItems.get(mItems.size() - 1);
            if(item.type == 1) {
                List<MallItemRecommend> recommList =
                        BTEngine.singleton().getMallMgr().getRecommItems(100L);
                int size = 0;
                if(recommList != null) {
                    size = recommList.size();
                }
                loadMoreRecommItems(size);
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        // A pull is honoured only in state 0, so it cannot overlap a page request, which holds
        // state 3.
        if(mState == 0) {
            BTEngine.singleton().getMallMgr().refreshRecommItems(100L, 0L, true);
            setState(2, true, false);
        }
    }

    private void setCartBadgeVisible(boolean visible){
        if (cartBadge != null) {
            if (visible) {
                // Visibility is changed only when it differs from the wanted state.
                if (cartBadge.getVisibility() == View.GONE ||
                        cartBadge.getVisibility() == View.INVISIBLE) {
                    cartBadge.setVisibility(View.VISIBLE);
                }
            } else {
                if (cartBadge.getVisibility() == View.VISIBLE) {
                    cartBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadMoreRecommItems(long itemId){
        if(mState == 0) {
            // State 3 is set before the request. onScroll fires many times and checks for state 0,
            // so the same page is not requested twice. The returned id lets the receiver tell this
            // reply apart.
            setState(3, false, false);
            mMoreRequestId = BTEngine.singleton().getMallMgr().refreshRecommItems(100L, itemId, false);
        }
    }

    private void finishPage(){
        finish();
    }

    @Override
    protected void updateList() {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        List<MallItemRecommend> items =
                mallMgr.getRecommItems(100L);
        boolean hasMore = false;
        List<Common.Item> newItems = new ArrayList<>();
        if(items != null) {
            // The "more" row is added only when the cache holds at least 20 items, for example 25
            // adds it and 15 does not. Null entries are skipped but still count toward that size.
            hasMore = items.size() >= 20;
            for(int i = 0; i < items.size(); i++){
                MallItemRecommend item = items.get(i);
                if (item == null) {
                    continue;
                }
                    MallRecommItem recommItem = new MallRecommItem(item, 0);
                    newItems.add(recommItem);
            }
            if (hasMore && newItems.size() > 0) {
                newItems.add(mMoreItem);
            }
        }
        // mItems is replaced as a whole. The adapter reads mItems on each call, so
        // notifyDataSetChanged is enough once the adapter exists.
        mItems = newItems;
        if (recommAdapter == null) {
            recommAdapter = new MallRecommListActivity.RecommAdapter(this);
            mListView.setAdapter(recommAdapter);
        }else {
            recommAdapter.notifyDataSetChanged();
        }

        if(mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    @Override
    protected void onMoreRecomm(List<MallItemRecommend> items, boolean hasMore) {
        // Only the last type-1 item, searched from the end, is removed. New items are then
        // appended after the existing ones, and the "more" row is added back only if hasMore is
        // true.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >=0 ; i--) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 1) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MallItemRecommend item = items.get(i);
                if (item == null) {
                    continue;
                }
                MallRecommItem recommItem = new MallRecommItem(item, 0);
                mItems.add(recommItem);
            }
        }

        if (hasMore) {
            mItems.add(mMoreItem);
        }
        if (recommAdapter == null) {
            recommAdapter = new MallRecommListActivity.RecommAdapter(this);
            mListView.setAdapter(recommAdapter);
        }else {
            recommAdapter.notifyDataSetChanged();
        }

    }

    private void onRecommItemClick(ListView listView, View view, int position, long id) {
        if(recommAdapter != null) {
            // Click positions include list headers but adapter positions do not, so the header
            // count is subtracted first.
            position -= mListView.getHeaderViewsCount();
            Common.Item item = (Common.Item) recommAdapter.getItem(position);
            // Only type-0 items react to a click. The click is logged, the detail page opens with
            // the item's num_iid, and a Flurry event records the title. Any exception there is
            // only printed.
            if (item != null && item.type == 0) {
                logTrackEvent(false, ((MallRecommItem)item).logTrackInfo);
                Intent intent = new Intent(this, MallItemDetailActivity.class);
                intent.putExtra("mall_numiid", ((MallRecommItem) item).num_iid);
                startActivity(intent);
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    String type = ((MallRecommItem) item).title;
                    map.put("Type", type);
                    Flurry.logEvent("Click Mamiyin Recommend", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the activity's mItems directly rather than keeping a copy. It has two view types: 0
     * for a recommendation view and anything else for the "more" row.
     */
    class RecommAdapter extends BaseAdapter {
        private Context context;

        RecommAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for positions outside the list instead of throwing.
            if (mItems != null && i >= 0 && i < mItems.size()) {
                return mItems.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            Common.Item item = (Common.Item) getItem(position);
            // Returns the item type as the view type. The platform needs this value to stay
            // between 0 and getViewTypeCount() - 1.
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final Common.Item item = (Common.Item) getItem(position);
            // A new view is built only when nothing was recycled. The recycled view has the same
            // type, so the casts below match.
            if (view == null) {
                if (item.type == 0) {
                    view = new MallNewRecommItemView(context);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }
            }
            if (item.type == 0) {
                MallRecommItem mamiItem = (MallRecommItem) item;
                try {
                    // isLast and position == 0 let the view know whether it is the last or first
                    // row. The thumb is cleared before loadImage, so a recycled view does not show
                    // the old picture while the new one loads.
                    boolean isLast = position == getCount() - 1;
                    ((MallNewRecommItemView)view).setInfo(mamiItem, mScreenWidth, isLast, position == 0);
                    mamiItem.photoWidth = itemWidth;
                    mamiItem.photoHeight = itemHeight;
                    ((MallNewRecommItemView)view).setThumb(null);
                    BTImageLoader.loadImage(MallRecommListActivity.this, mamiItem, (MallNewRecommItemView)view);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder) view.getTag();
                if (holder != null) {
                    // The spinner on the "more" row follows mIsGetMore each time the row is bound.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return view;
        }
    }

    // Logs a view event for each item that newly scrolls into sight
    private void trackVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // The first pass logs every visible row. Header rows call onHeaderVisible and other rows
        // are shifted by the header count. For example, with 1 header, first 0 and count 4, it
        // calls onHeaderVisible and then logs items 0, 1 and 2.
        if(firstScrollPending) {
            if(visibleItemCount <= 0){
                return;
            }
            firstScrollPending = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
                if(i < headerCount) {
                    onHeaderVisible();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            // Works out the direction. On the same first row, a larger top offset of the top child
            // means the content moved down, which counts as scrolling up. When the first row
            // changed, a smaller index means scrolling up.
            View topChild = view.getChildAt(0);
            int topOffset;
            if (topChild == null) {
                topOffset = 0;
            } else {
                topOffset = topChild.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (topOffset > lastTopOffset) {
                    scrollingUp = true;
                } else if (topOffset < lastTopOffset) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }

            int headerCount = getHeaderCount();
            // Scrolling up logs only the new top row, and only when the first visible index
            // changes. Scrolling down logs the new bottom row. first + count is one past the last
            // row, hence the -1: with first 3, count 5 and no headers, item 7 is logged.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount) {
                        onHeaderVisible();
                    } else {
                        logItemView(firstVisibleItem - headerCount);
                    }
                }
            } else {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem != lastLastVisible) {
                    logItemView((lastVisibleItem - headerCount) - 1);
                }
            }
            lastTopOffset = topOffset;
        }
        // Both fields are stored after either branch, so the first pass also sets the starting
        // point for direction tracking.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }

    private int getHeaderCount() {
        if (mListView != null) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    private void onHeaderVisible() {

    }

    private void logItemView(int trackIndex){
        // Out-of-range indexes and items that are not type 0, such as the "more" row, are ignored,
        // so only recommendation items are logged.
        if(mItems != null && trackIndex >= 0 && trackIndex < mItems.size()){
            Common.Item item = mItems.get(trackIndex);
            if(item != null && item.type == 0){
                logTrackEvent(true, ((MallRecommItem)item).logTrackInfo);
            }
        }
    }

    private void logTrackEvent(boolean isView, String logTrackInfo){
        // A view is sent as "View" and a click as "Click", each with the item's own track info.
        AliAnalytics.logMallV3(getPageName(), (isView ? "View" : "Click"), logTrackInfo);
    }

}
