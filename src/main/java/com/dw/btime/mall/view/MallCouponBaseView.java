/*
 * Shows one tab of mall coupons as a paged list. updateList rebuilds the rows from the coupon list
 * the mall manager holds for getStatus(), reusing row objects by coupon id. onBTMore asks for the
 * page after lastCouponId, and appendCoupons adds that page to the end. onCouponGeted takes each
 * coupon response, ignores those for another status, appends the one whose request id matches
 * pendingRequestId and sends any other success to updateList. A trailing footer row of item type 1
 * marks that more may follow, while scroll and tap handlers log "View" and "Click" analytics for
 * coupon rows.
 */
package com.dw.btime.mall.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.core.utils.NetWorkUtils;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallCouponItemListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.MallCouponTabActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.BTListBaseView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses choose which coupons are listed by overriding getStatus; the two constants below are
 * the values it is compared against.
 */
public class MallCouponBaseView extends BTListBaseView implements MallCouponTabActivity.OnMallCouponGetListener, MallCouponItemView.OnDetailClickListener{
    protected static final int STATUS_ACTIVE = 0;
    protected static final int STATUS_USERD_OVER = 1;
    private MallCouponItemAdapter adapter;

    /**
     * One shared footer row of item type 1; it is added after the last coupon when more pages may
     * exist and removed again before a page is appended.
     */
    private BaseItem footerItem = new BaseItem(1);
    /**
     * Id of the last coupon in the most recent full list or appended page; it is the cursor sent
     * when the next page is requested.
     */
    private long lastCouponId = 0;
    /**
     * Request id of the outstanding load-more call, or 0 if none has been made; a response
     * carrying this id is appended rather than rebuilding the list.
     */
    private long pendingRequestId = 0;
    private int offset;
    private MonitorTextView emptyPromptView;

    /**
     * Scroll state for exposure logging: initialScroll makes the next scroll event log every
     * visible row, and the last* fields hold the previous event's first row, end row and first
     * child top for direction detection.
     */
    private boolean initialScroll = true;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastTop = 0;
    private boolean scrollingUp = false;


    public MallCouponBaseView(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.mall_coupon_list, this, true);

        mEmpty = view.findViewById(R.id.empty);
        emptyPromptView = (MonitorTextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        mProgress = view.findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnScrollListener(this);

        // The header is added here, before any adapter is set in updateList or appendCoupons,
        // because on older Android versions addHeaderView must come before setAdapter.
        View head = LayoutInflater.from(mActivity).inflate(R.layout.coupon_list_empty_head, null);
        mListView.addHeaderView(head);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions include the header rows, so the header count is subtracted to get
                // an index into mItems; with one header, tapping the first coupon gives position 1
                // and index 0.
                handleItemClick((ListView) parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
    }

    /**
     * Only coupon rows (type 0) react; the footer is ignored. A tap logs a "Click" event, then a
     * non-empty detail URL is parsed: a parsed BTUrl goes to the tab activity, and if parsing
     * gives null the raw URL opens in the Help screen through the webview_url extra.
     */
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapter == null || adapter.getItem(position) == null) return;
        BaseItem baseItem = (BaseItem) adapter.getItem(position);
        if(baseItem == null) return;

        if(baseItem.itemType == 0){
            MallCouponUIItem item = (MallCouponUIItem) baseItem;
            logMallTrack(false, item.logTrackInfo);
            if(item.model != null && !TextUtils.isEmpty(item.model.getDetailUrl())){
                String url = item.model.getDetailUrl();
                BTUrl bturl = BTUrl.parser(url);
                if (bturl != null) {
                    try {
                        ((MallCouponTabActivity)mActivity).loadBTUrl(bturl);
                    } catch (Exception e) {
                    }
                }else{
                    Intent intent = new Intent(mActivity, Help.class);
                    intent.putExtra("webview_url", url);
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Pull-to-refresh reloads from the first page (cursor 0), only while mState is 0. The request
     * id is not stored in pendingRequestId, so the response is handled by updateList.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            BTEngine.singleton().getMallMgr().refreshCouponList(getStatus(), 0, true);
            setState(2, true, false, true);
        }
    }

    private void onHeaderShown() {

    }

    /**
     * Returns 0 before the list view exists, so exposure positions are then not shifted.
     */
    private int getHeadViewCount() {
        return mListView == null ? 0 : mListView.getHeaderViewsCount();
    }

    @Override
    public int getBTItemMoreType() {
        return 1;
    }

    /**
     * Rebuilds mItems from the manager's current list for getStatus(). If that list is null,
     * nothing changes: rows, adapter and empty view stay as they were.
     */
    protected void updateList() {
        List<MallCouponItem> list = BTEngine.singleton().getMallMgr().getMallCouponList(getStatus());
        List<BaseItem> items = new ArrayList<>();
        boolean hasMoreItem = false;
        if (list != null) {
            // A list of 20 or more coupons is taken to mean more may follow, so a footer is added;
            // 19 coupons get no footer.
            if (list.size() >= 20) {
                hasMoreItem = true;
            }
            if (list.size() > 0) {
                lastCouponId = list.get(list.size() - 1).getId();
            }

            for (int i = 0; i < list.size(); i++) {
                MallCouponItem couponItem = list.get(i);
                if (couponItem == null)
                    continue;

                // An existing row with the same coupon id is updated in place and reused, then
                // taken out of the old list so it cannot match twice. With duplicate ids, the
                // first coupon reuses the old row and the second gets a new one. A null id becomes
                // -1 and only matches a row whose cid is -1.
                MallCouponUIItem item = null;
                if (mItems != null) {
                    long id = -1;
                    if (couponItem.getId() != null) {
                        id = couponItem.getId();
                    }
                    for (int index = 0; index < mItems.size(); index++) {
                        BaseItem baseItem = mItems.get(index);
                        if (baseItem == null || baseItem.itemType != 0) {
                            continue;
                        }
                        MallCouponUIItem uiItem = (MallCouponUIItem) baseItem;
                        if (uiItem.cid == id) {
                            uiItem.update(couponItem, this.getStatus());
                            item = uiItem;
                            mItems.remove(index);
                            break;
                        }
                    }
                }
                if (item == null) {
                    item = new MallCouponUIItem(couponItem, this.getStatus(), 0);
                }
                items.add(item);
            }
            // The footer is only added when at least one coupon row exists.
            if(items.size() > 0 && hasMoreItem){
                items.add(footerItem);
            }
            mItems = items;
            // The adapter is created on the first rebuild; later rebuilds only notify it, since it
            // reads mItems directly.
            if (adapter == null) {
                adapter = new MallCouponItemAdapter();
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Hides the empty view when rows exist and shows it otherwise, with the prompt text
            // for the active or the history list.
            if (mItems != null && mItems.size() > 0) {
                showEmptyView(false, false,
                        R.drawable.ic_mall_coupon_empty_tip,
                        this.getStatus()==STATUS_ACTIVE?
                                this.getResources().getString(R.string.str_mall_coupon_active_empty):
                                this.getResources().getString(R.string.str_mall_coupon_his_empty));
            } else {
                showEmptyView(true, false,
                        R.drawable.ic_mall_coupon_empty_tip,
                        this.getStatus()==STATUS_ACTIVE?
                                this.getResources().getString(R.string.str_mall_coupon_active_empty):
                                this.getResources().getString(R.string.str_mall_coupon_his_empty));
            }
        }
    }

    @Override
    public String getBTCacheDirName() {
        return Config.getFilesCachePath();
    }

    /**
     * Only starts a request when mState is 0, so a second load-more cannot be issued while one is
     * running. The returned id is kept so onCouponGeted can recognise the response.
     */
    private void requestCoupons(long lastCouponId) {
        if (mState == 0) {
            setState(3, false, false, true);
            pendingRequestId = BTEngine.singleton().getMallMgr().refreshCouponList(getStatus(), lastCouponId, false);
        }
    }

    /**
     * The base returns -1; subclasses override this, and each request and response check uses its
     * value.
     */
    public int getStatus() {
        return -1;
    }

    /**
     * Removes the footer, searching from the end and removing only the first type-1 row found,
     * then adds a new row for each non-null coupon with no reuse by id. It re-adds the footer when
     * hasMore is true. Called with a null list and false, it just drops the footer so paging
     * stops.
     */
    private void appendCoupons(List<MallCouponItem> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            if (list.size() > 0) {
                // Moves the cursor to the last coupon of this page so the next onBTMore continues
                // after it.
                lastCouponId = list.get(list.size() - 1).getId();
            }
            for (int i = 0; i < list.size(); i++) {
                MallCouponItem couponItem = list.get(i);
                if (couponItem != null) {
                    MallCouponUIItem item = new MallCouponUIItem(couponItem, this.getStatus(), 0);
                    mItems.add(item);
                }
            }
        }
        if (hasMore) {
            mItems.add(footerItem);
        }
        if (adapter == null) {
            adapter = new MallCouponItemAdapter();
            mListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleScroll(view, firstVisibleItem, visibleItemCount);

    }

    /**
     * On the first event after creation or onResume, every visible row is logged once. Later
     * events only log the row that just came into view: at the top when scrolling up, at the
     * bottom when scrolling down.
     */
    private void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount){
        if (initialScroll) {
            // With no visible rows, initialScroll stays true so the next event retries the full
            // pass.
            if (visibleItemCount <= 0) return;//如果没有item，直接返回
            initialScroll = false;
            int first = firstVisibleItem;
            // last is exclusive; with firstVisibleItem 0, 4 visible and 1 header, the header is
            // shown and positions 0, 1 and 2 are logged.
            int last = firstVisibleItem + visibleItemCount;
            int size = getHeadViewCount();
            for (int i = first; i < last; i++) {
                if (i < size) {
                    onHeaderShown();
                } else {
                    int position = i - size;
                    logItemExposure(position);
                }
            }
        } else {
            int top = 0;
            View v = view.getChildAt(0);
            if (v == null) {
                top = 0;
            } else {
                top = v.getTop();
            }

            // If the first visible row is unchanged, the direction comes from its top: a larger
            // top means content moved down, which is treated as scrolling up. An equal top leaves
            // the previous direction.
            if (firstVisibleItem == lastFirstVisible){
                if (top > lastTop){//上滑
                    scrollingUp = true;
                } else if (top < lastTop){//下滑
                    scrollingUp = false;
                }
            } else if(firstVisibleItem < lastFirstVisible){//上滑
                scrollingUp = true;
            } else {//下滑
                scrollingUp = false;
            }

            int size = this.getHeadViewCount();
            if (scrollingUp) {
                // The same first row means nothing new entered at the top, so nothing is logged.
                if (firstVisibleItem == lastFirstVisible) {


                } else {
                    // The row at firstVisibleItem has just come in at the top and is logged unless
                    // it is a header.
                    int last = firstVisibleItem;
                    if (last < size) {
                        onHeaderShown();
                    } else {
                        int position = last - size;
                        logItemExposure(position);
                    }
                }
            } else {
                // The bottom row is last - 1 in list positions. With firstVisibleItem 3, 5 visible
                // and 1 header, last is 8 and mItems position 6 is logged, unless last equals the
                // previous end.
                int last = firstVisibleItem + visibleItemCount;
                if (last == lastLastVisible) {


                } else {
                    int first = last - size - 1;
                    logItemExposure(first);
                }
            }
            // lastTop is only updated here, so the first non-initial event compares against the
            // top saved before the initial pass.
            lastTop = top;
        }

        // Saved for every event, including the initial pass, so the next event compares against
        // this one.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;

    }

    private void logItemExposure(int position) {
        // Rejects negative positions, which header rows and the bottom-row arithmetic can produce,
        // and positions past the end; footer rows are skipped by the type check.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem baseItem = mItems.get(position);
        if (baseItem != null && baseItem.itemType == 0) {
            MallCouponUIItem item = (MallCouponUIItem) baseItem;
            logMallTrack(true, item.logTrackInfo);
        }
    }

    private void logMallTrack(boolean isView, String info) {
        if (mActivity != null) {
            // The page name comes from the hosting activity; nothing is logged when there is no
            // activity.
            AliAnalytics.logMallV3(mActivity.getPageName(), isView ? "View" : "Click", info);
        }
    }

    public void onPageSelected() {
    }

    /**
     * Removes only the first coupon row whose cid matches, then refreshes the adapter; an unknown
     * id changes nothing.
     */
    public void onDeteleCoupon(long couponId){
        if(mItems == null) return;

        for(int i = 0; i <mItems.size();i++){
            BaseItem baseItem = mItems.get(i);
            if(baseItem == null || baseItem.itemType != 0) continue;
            MallCouponUIItem couponUIItem = (MallCouponUIItem) baseItem;
            if(couponUIItem.cid == couponId){
                mItems.remove(i);
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    public void onDestory() {
        super.onDestroy();
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public void onCouponGeted(Message msg) {
        Bundle bundle = msg.getData();
        int requestId = bundle.getInt("requestId", 0);
        int couponType = bundle.getInt("type", -2);
        // A response without a type reads as -2 and matches no status, so it is ignored like one
        // for another tab.
        if (couponType != this.getStatus()) {
            return;
        }
        // The state goes back to 0 before anything else, so refresh and load-more are allowed
        // again whatever the outcome.
        setState(0, false, false, true);
        // A pendingRequestId of 0 means no load-more was made, so no response is treated as an
        // appended page.
        boolean isPending = (pendingRequestId != 0 && pendingRequestId == requestId);
        boolean hasMore = false;
        if (ErrorCode.isOK(msg.arg1)) {//请求成功
            // A successful load of the active list clears the unread coupon counts in config and
            // in the message manager.
            if (couponType == STATUS_ACTIVE) {
                BTEngine.singleton().getConfig().setUnreadMallCouponCount(0);
                BTEngine.singleton().getMsgMgr().resetUnreadCount("coupon" , 0);
            }

            List<MallCouponItem> list = null;
            MallCouponItemListRes res = (MallCouponItemListRes) msg.obj;
            if (res != null) {
                list = res.getList();
            }

            // Only an appended page decides whether a footer stays: if 20 were requested as count
            // and 20 came back, more may follow; 19 would end paging.
            if (isPending) {
                int count = bundle.getInt("count", 0);
                if (list != null && list.size() >= count) {
                    hasMore = true;
                }
            }
            if (isPending) {
                appendCoupons(list, hasMore);
            }else {
                updateList();
            }
        } else {
            // With nothing on screen after a failure, the no-network icon is shown when
            // no network is connected, and the no-data icon otherwise.
            if(mItems == null || mItems.size() == 0){
                if(!NetWorkUtils.networkIsAvailable(getContext())){
                    showEmptyView(true, true, R.drawable.ic_empty_no_net, null);
                }else{
                    showEmptyView(true, true, R.drawable.ic_empty_no_data, null);
                }
            }else if (isPending) {
                appendCoupons(null, false);
            }

        }
    }

    public void onRefreshCoupon() {
        // Same first-page reload as pull-to-refresh, also only while mState is 0, but with the
        // progress-style state instead of the refresh bar.
        if (mState == 0) {
            BTEngine.singleton().getMallMgr().refreshCouponList(getStatus(), 0, true);
            setState(1, false, true, true);
        }
    }

    @Override
    public void onBTMore() {
        // Continues paging from the last loaded coupon; requestCoupons ignores the call unless
        // mState is 0.
        requestCoupons(lastCouponId);
    }

    @Override
    public void onDetail(long orderId) {
    }

    /**
     * Reads mItems on every call, so each change to mItems above is followed by
     * notifyDataSetChanged or by setting a new adapter.
     */
    class MallCouponItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if(mItems == null)
                return 0;
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if(mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }


        /**
         * The view type is the row's itemType: 0 for coupons and 1 for the footer. It must stay
         * below the count of 2 returned next, so recycled views always match their row.
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            // New views are built per type; the footer keeps its progress bar in a MoreItemHolder
            // tag so a reused view can find it again.
            if (convertView == null) {
                if (baseItem.itemType == 0) {
                    convertView = new MallCouponItemView(mActivity);
                } else {
                    convertView = LayoutInflater.from(mActivity).
                            inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (baseItem.itemType == 0) {
                MallCouponUIItem item = (MallCouponUIItem) baseItem;
                try {
                    MallCouponItemView view = (MallCouponItemView) convertView;
                    view.setInfo(item);
                    view.setOnDetailClickListener(MallCouponBaseView.this);
                } catch (Exception e) {
                }
            } else {
                // The footer's progress bar is visible only while mIsGetMore is set.
                Common.MoreItemHolder moreHolder = (Common.MoreItemHolder) convertView.getTag();
                if (moreHolder != null) {
                    if (mIsGetMore) {
                        moreHolder.progressBar.setVisibility(VISIBLE);
                    } else {
                        moreHolder.progressBar.setVisibility(GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Re-arms the initial pass and runs it at once with the current first visible position and
     * child count, so rows on screen are logged again after the page resumes.
     */
    public void onResume() {
        if (mListView != null) {
            initialScroll = true;
            handleScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    public ListView getListView(){
        return mListView;
    }

    /**
     * Styles the prompt before the empty view is shown or hidden. Non-network errors get the
     * coupon padding and 14sp text, network errors the common padding and 15sp, and both get the
     * coupon top margin. Visibility, icon and text are then set by BTViewUtils.
     */
    private void showEmptyView(boolean show, boolean isNetFail, int iconId, String text) {
        if (emptyPromptView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                    emptyPromptView.getLayoutParams();
            // Layout params can be null before the prompt has been laid out, so wrap-content
            // params are created to carry the margin.
            if (params == null) {
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            if (!isNetFail) {
                emptyPromptView.setCompoundDrawablePadding(
                        getResources().getDimensionPixelSize(
                                R.dimen.empty_drawable_padding_coupon));
                emptyPromptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                params.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.mall_coupon_empty_top_margin);
            } else {
                emptyPromptView.setCompoundDrawablePadding(
                        getResources().getDimensionPixelSize(
                                R.dimen.empty_drawable_padding_common));
                emptyPromptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                params.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.mall_coupon_empty_top_margin);
            }
            emptyPromptView.setLayoutParams(params);
        }
        BTViewUtils.setEmptyViewVisibleWithIcon(mEmpty, mActivity, show, isNetFail, iconId, text);
    }
}
