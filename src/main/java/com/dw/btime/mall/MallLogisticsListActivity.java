/*
 * Displays the shipping packages of one mall order as a vertical list. onCreate reads the order
 * id, builds the views, then calls refreshData, which shows whatever MallMgr already holds for
 * that order and asks MallMgr for fresh data. The reply arrives as a message on
 * "/mall/express/multi/info/get". When its request id matches, updateList rebuilds mItems from
 * MallMgr's cached result and gives it to MallLogisticsAdapter. Item types pair with item classes:
 * 0 divider, 1 top status text, 2 package card, 3 bottom text. Tapping a package opens its URL,
 * either in-app or in MallLogisticsActivity.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.dto.mall.express.ExpressMultiDataRes;
import com.dw.btime.dto.mall.express.ItemInfo;
import com.dw.btime.dto.mall.express.PackageData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.ExpressBottomStrItem;
import com.dw.btime.mall.view.ExpressStatusItem;
import com.dw.btime.mall.view.PackageDataItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.AutoFixedLogisticsThumbView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.OnScrolledListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class MallLogisticsListActivity extends BTUrlBaseActivity implements OnItemClickListener, OnScrolledListener {
    private MallLogisticsAdapter adapter;
    private RecyclerListView recyclerListView;

    /**
     * Order whose packages are shown. It is read from the "mall_order_id" extra and is 0 when the
     * extra is absent; every MallMgr lookup and request in this class uses it.
     */
    private long mallOrderId;
    /**
     * Id returned by the latest MallMgr refresh call. The message listener compares replies
     * against it, so a reply to an older request does not rebuild the list.
     */
    private int pendingRequestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before refreshData, which needs mallOrderId; initViews must also run first,
        // because updateList hands the adapter to recyclerListView.
        readIntent();
        setContentView(R.layout.mall_logistics_list);
        initViews();
        refreshData();
    }

    private void readIntent() {
        Intent intent = getIntent();
        mallOrderId = intent.getLongExtra("mall_order_id", 0);
    }

    private void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(getString(R.string.str_mall_order_view_logistics));
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        recyclerListView = (RecyclerListView) findViewById(R.id.recycler);
        recyclerListView.setHasFixedSize(true);
        recyclerListView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerListView.setLayoutManager(layoutManager);
        recyclerListView.setScrolledListener(this);
        recyclerListView.setItemClickListener(this);

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
    }

    /**
     * Pull-to-refresh callback. A new request starts only while mState is 0; otherwise the pull is
     * ignored.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            pendingRequestId = BTEngine.singleton().getMallMgr().refreshMallExpressMultiInfo(mallOrderId);
            setState(2, true, false, true);
        }
    }
    /**
     * Shows cached data at once if MallMgr has any, then always issues a network refresh. A second
     * setState variant is used when nothing is cached. The returned request id is stored so the
     * later reply can be matched.
     */
    public void refreshData() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        ExpressMultiDataRes dataRes = mgr.getExpressMultiDataRes(mallOrderId);
        if(dataRes == null) {
            setState(1, false, true, true);
        }else {
            updateList();
            setState(0, false, false, true);
        }
        pendingRequestId = mgr.refreshMallExpressMultiInfo(mallOrderId);
    }

    /**
     * setState(0, ...) runs for every reply on this topic, even one with a different request id.
     * Only a matching reply rebuilds the list, or shows the empty view when the request failed and
     * nothing is displayed yet.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/express/multi/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if(requestId == pendingRequestId) {
                    if(BaseActivity.isMessageOK(msg)) {
                        updateList();
                    }else if(mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the whole item list from MallMgr's cached response for this order. The adapter is
     * created once and afterwards only gets the new list and a notifyDataSetChanged. Example:
     * packages [A, B, C] with both texts set give [status, A, divider, B, divider, C, bottom].
     */
    public void updateList() {
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        ExpressMultiDataRes expressRes = mgr.getExpressMultiDataRes(mallOrderId);

        List<BaseItem> newList = new ArrayList<>();
        if(expressRes != null) {
            List<PackageData> packageDataList = expressRes.getList();
            if(packageDataList != null) {
                for (int index = 0; index < packageDataList.size(); index++) {
                    PackageData data = packageDataList.get(index);
                    if(data == null) {
                        continue;
                    }
                    // Reuse an existing item with the same eid so its state is kept
                    PackageDataItem item = null;
                    if(mItems != null) {
                        // Packages without an eid use -1, so they can still match an old item
                        // whose eid is also -1.
                        long eid = -1;
                        if(data.getEid() != null) {
                            eid = data.getEid();
                        }
                        // Linear search through the previous list for a package card with the same
                        // eid. On a match its data is replaced through update. The old item is
                        // then removed from mItems so a later package with the same eid cannot
                        // take the same object.
                        for (int aim = 0; aim < mItems.size(); aim++) {
                            if(mItems.get(aim) == null) {
                                continue;
                            }
                            if(mItems.get(aim).itemType == 2) {
                                PackageDataItem oldItem = (PackageDataItem) mItems.get(aim);
                                if (eid == oldItem.getEid()) {
                                    item = oldItem;
                                    item.update(data);
                                    mItems.remove(aim);
                                    break;
                                }
                            }
                        }
                    }
                    if(item == null) {
                        item = new PackageDataItem(2, data);
                    }
                    newList.add(item);
                    // Dividers go only between packages; none follows the last one.
                    if(index != packageDataList.size() -1) {
                        BaseItem divider = new BaseItem(0);
                        newList.add(divider);
                    }
                }
                String topStr = expressRes.getTopStr();
                if(!TextUtils.isEmpty(topStr)) {
                    // Inserted at index 0 after the loop, so the status line sits above all
                    // packages and dividers.
                    ExpressStatusItem statusItem = new ExpressStatusItem(1, topStr);
                    newList.add(0, statusItem);
                }
                String bottomStr = expressRes.getBottomStr();
                if(!TextUtils.isEmpty(bottomStr)) {
                    ExpressBottomStrItem bottomStrItem = new ExpressBottomStrItem(3, bottomStr);
                    newList.add(bottomStrItem);
                }
            }
        }


        // The previous list, already drained of reused items, is dropped here; the adapter and
        // onItemClick both read this new list.
        mItems = newList;
        if(adapter == null) {
            adapter = new MallLogisticsAdapter(recyclerListView);
            adapter.setItems(mItems);
            recyclerListView.setAdapter(adapter);
        }else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }

        // Toggles the empty view from the final list size. A response with no packages and no
        // texts yields an empty list and shows it.
        if(mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        }else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Adapter whose view types must match the itemType values updateList assigns. onBindViewHolder
     * casts each item to the class that updateList creates for that type.
     */
    public class MallLogisticsAdapter extends BaseRecyclerAdapter {

        public MallLogisticsAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder viewHolder;
            LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
            View v;
            // One layout and holder per type. Dividers use a plain BaseRecyclerHolder with no
            // binding, and unknown types fall back to the base adapter.
            switch (viewType) {
                case 0:
                    v = inflater.inflate(R.layout.mall_logistics_divide_list_item, parent, false);
                    viewHolder = new BaseRecyclerHolder(v);
                    break;
                case 1:
                    v = inflater.inflate(R.layout.mall_logistics_package_status_list_item, parent, false);
                    viewHolder = new LogisticsPackageStatusViewHolder(v);
                    break;
                case 2:
                    v = inflater.inflate(R.layout.mall_logistics_package_info_list_item, parent, false);
                    viewHolder = new LogisticsPackageInfoViewHolder(v);
                    break;
                case 3:
                    v = inflater.inflate(R.layout.mall_logistics_other_list_item, parent, false);
                    viewHolder = new BottomViewHolder(v);
                    break;
                default:
                    viewHolder = super.onCreateViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            // Base binding runs first; type 0 and unknown types get nothing further.
            super.onBindViewHolder(holder, position);
            BaseItem item = (BaseItem) getItem(position);
            int itemType = getItemViewType(position);
            switch (itemType) {
                case 2:
                    ((LogisticsPackageInfoViewHolder) holder).setInfo((PackageDataItem) item);
                    break;
                case 3:
                    ((BottomViewHolder) holder).setInfo((ExpressBottomStrItem) item);
                    break;
                case 1:
                    ((LogisticsPackageStatusViewHolder) holder).setInfo((ExpressStatusItem)item);
                    break;
                default:
                    break;
            }
        }

        @Override
        public String getCacheDir() {
            // Supplies the base adapter with its cache directory, taken from Config's treasury
            // cache path.
            return Config.getTreasuryCachePath();
        }
    }

    /**
     * Empty: scroll events trigger nothing on this screen.
     */
    @Override
    public void onScrolled(int dx, int dy, int scrollState) {

    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // The position indexes mItems directly, the same list the adapter was given in updateList.
        BaseItem baseItem = mItems.get(position);
        if(baseItem == null) {
            return;
        }
        if(baseItem.itemType == 2){
            PackageDataItem item = (PackageDataItem)baseItem;
            String webviewUrl = item.getUrl();
            // URLs that BTUrl can parse are handled in-app by onQbb6Click. Any other URL is opened
            // as a web page in MallLogisticsActivity through the "webview_url" extra.
            if(BTUrl.parser(webviewUrl) != null) {
                onQbb6Click(webviewUrl);
            }else {
                Intent intent = new Intent(MallLogisticsListActivity.this, MallLogisticsActivity.class);
                intent.putExtra("webview_url", webviewUrl);
                startActivity(intent);
            }

            // The click is logged with the response's tracking info, and only when a cached
            // response for this order still exists.
            MallMgr mgr = BTEngine.singleton().getMallMgr();
            ExpressMultiDataRes expressRes = mgr.getExpressMultiDataRes(mallOrderId);
            if(expressRes != null){
                AliAnalytics.logMallV3(getPageName(), "Click_Logistics", expressRes.getLogTrackInfo(), null);
            }
        }
    }

    /**
     * Empty implementation of a base-class callback.
     */
    @Override
    public void onIdea() {

    }

    @Override
    public String getPageName() {
        // Page name passed to AliAnalytics when a package click is logged.
        return "Mall_Logistics_Detail";
    }

    /**
     * Holder for the type 1 row showing the response's top status text.
     */
    public static class LogisticsPackageStatusViewHolder extends BaseRecyclerHolder {
        private TextView statusView;

        public LogisticsPackageStatusViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.logistics_status_tv);
        }

        public void setInfo(ExpressStatusItem item) {
            if(item != null) {
                statusView.setText(item.getExpressStatus());
            }
        }
    }


    /**
     * Holder for the type 2 package card: status text and icon, invoice text, description, product
     * thumbnails and item count. Holders are recycled, so each setter sets or hides its view every
     * time.
     */
    public class LogisticsPackageInfoViewHolder extends BaseRecyclerHolder {
        private TextView orderStatusView;
        private ImageView orderStatusIcon;
        private TextView tradeNumView;
        private TextView descView;
        private AutoFixedLogisticsThumbView photoZoneView;
        private TextView goodNumView;
        private ArrayList<String> photoUrls = new ArrayList<>();

        public LogisticsPackageInfoViewHolder(View itemView) {
            super(itemView);
            orderStatusView = (TextView) itemView.findViewById(R.id.order_status_tv);
            orderStatusIcon = (ImageView) itemView.findViewById(R.id.order_status_iv);
            tradeNumView = (TextView) itemView.findViewById(R.id.logistics_trade_num_tv);
            descView = (TextView) itemView.findViewById(R.id.logistics_desc_tv);
            photoZoneView = (AutoFixedLogisticsThumbView) itemView.findViewById(R.id.photo_zone);
            goodNumView = (TextView) itemView.findViewById(R.id.good_num_tv);
        }

        public void setInfo(PackageDataItem item) {
            setLogisticsStatus(item.getStatusStr());
            setLogisticsTradeNum(item.getInvoiceNoInfoStr());
            setLogisticsDesc(item.getExpressInfoStr());
            setLogisticsPhotoZone(item.getItemInfoList());
            setGoodNum(item.getItemNumStr());

            if(orderStatusIcon != null){
                // The image request is tied to this holder's adapter position and to a key built
                // from the package eid.
                FileItem fileItem = new FileItem(2, getAdapterPosition(), 1, PackageDataItem.createKey(item.getEid()));
                String icon = item.getIcon();
                if(!TextUtils.isEmpty(icon)) {
                    // A value containing "http" is loaded as a URL; anything else is passed as
                    // gsonData. Both are drawn at 21dp square, with the send-goods drawable as
                    // placeholder and fallback.
                    if (icon.contains("http")) {
                        fileItem.url = icon;
                    } else {
                        fileItem.gsonData = icon;
                    }
                    fileItem.displayWidth = ScreenUtils.dp2px(itemView.getContext(), 21.0F);
                    fileItem.displayHeight = ScreenUtils.dp2px(itemView.getContext(), 21.0F);

                    BTImageLoader.loadImage(fileItem, orderStatusIcon, R.drawable.ic_mall_order_send_goods);
                }else {
                    // With no icon, the default drawable is set explicitly, replacing any image
                    // left from a previously bound package.
                    orderStatusIcon.setImageResource(R.drawable.ic_mall_order_send_goods);
                }
            }
        }

        public void setLogisticsStatus(String status) {
            if(orderStatusView != null) {
                orderStatusView.setText(status);
            }
        }

        public void setLogisticsTradeNum(String tradeNum) {
            if(tradeNumView != null) {
                tradeNumView.setText(tradeNum);
            }
        }

        /**
         * Hides the description when it is empty so a recycled card does not keep an earlier
         * package's text or spacing.
         */
        public void setLogisticsDesc(String desc) {
            if (descView == null) return;

            if (TextUtils.isEmpty(desc)) {
                ViewUtils.setViewGone(descView);
            } else {
                ViewUtils.setViewVisible(descView);
                descView.setText(desc);
            }
        }

        /**
         * The zone is hidden only when the list is null or empty. Entries without a picture are
         * skipped, but the zone stays visible even if no URL remains.
         */
        public void setLogisticsPhotoZone(List<ItemInfo> itemInfoList) {
            if(itemInfoList == null || itemInfoList.size() == 0) {
                BTViewUtils.setViewGone(photoZoneView);
            }else {
                // photoUrls belongs to the holder and is reused across binds, so it is cleared
                // before refilling.
                if(photoUrls == null) {
                    photoUrls = new ArrayList<>();
                }else {
                    photoUrls.clear();
                }

                for (int i = 0; i < itemInfoList.size(); i++) {
                    ItemInfo itemInfo = itemInfoList.get(i);
                    if(itemInfo == null)
                        continue;
                    if(!TextUtils.isEmpty(itemInfo.getItemPic())) {
                        photoUrls.add(itemInfo.getItemPic());
                    }
                }
                BTViewUtils.setViewVisible(photoZoneView);
                // Four thumbnails per row, square
                int width = (ScreenUtils.getScreenWidth(BTEngine.singleton().getContext()) - ScreenUtils.dp2px(BTEngine.singleton().getContext(), 52.0F)) / 4;
                // Worked example: on a 1080px wide screen at 3x density, 52dp is 156px, so each
                // thumbnail is (1080 - 156) / 4 = 231px wide and tall.
                photoZoneView.setItemWidth(width);
                photoZoneView.setItemHeight(width);
                photoZoneView.updateList(photoUrls);
            }
        }

        /**
         * Same hide-when-empty rule as the description, applied to the item count text.
         */
        public void setGoodNum(String goodNum) {
            if(goodNumView == null) return;
            if (TextUtils.isEmpty(goodNum)) {
                ViewUtils.setViewGone(goodNumView);
            } else {
                ViewUtils.setViewVisible(goodNumView);
                goodNumView.setText(goodNum);
            }
        }
    }

    /**
     * Holder for the type 3 row showing the response's bottom text.
     */
    public static class BottomViewHolder extends BaseRecyclerHolder {
        private TextView titleView;

        public BottomViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
        }

        public void setInfo(ExpressBottomStrItem item) {
            // A missing item or missing title view leaves the row's current text unchanged.
            if(item != null && titleView != null) {
                titleView.setText(item.getBottomStr());
            }
        }
    }
}
