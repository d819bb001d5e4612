/*
 * Shows a screen of add-on goods that help an order or cart reach a threshold, with a bottom bar
 * that shows the running amount and a tip text. Two requests start in parallel at launch: the
 * paged goods list, and the bar info. The bar info comes from the order add-on call when the
 * screen is in order mode, or from the cart add-on call otherwise. Message receivers match
 * responses by request id, and an atomic counter holds the first display until both initial
 * responses have arrived. Later responses refresh the bar, replace the list or append to it. A
 * lazily inflated SKU panel turns a pick into a new add request, and cart-changing events
 * elsewhere trigger a silent refresh of the bar.
 */
package com.dw.btime.mall.addon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseRecycleViewOnScrollListener;
import com.dw.btime.dto.mall.GoodsAddReqDTO;
import com.dw.btime.dto.mall.MallAddOnBarTip;
import com.dw.btime.dto.mall.MallAddOnItemDataListRes;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallGoods;
import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderAddOnData;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.dto.mall.sale.SaleCartAddOnRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallMommyBuyItemDetailActivity;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.view.recyclerview.RecyclerListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MallAddOnListActivity extends BTUrlBaseActivity implements OnLoadMoreListener {

    /**
     * Private, so order mode can only be turned on through the long buildIntent overload.
     */
    private static final String KEY_UPDATE_ORDER = "key_update_order";

    public static final String KEY_ID = "key_id";
    public static final String KEY_SID = "key_sid";
    public static final String KEY_OID = "key_oid";
    private static final String KEY_TITLE = "key_title";
    public static final String KEY_COUPONID = "key_couponid";
    public static final String KEY_JUST_REFRESH = "key_just_refresh";
    public static final String KEY_PAY_TYPE = "key_pay_type";
    /**
     * Carries the order ids as a JSON array string, not as a list extra; buildIntent writes it and
     * initDataV1 parses it back.
     */
    private static final String KEY_ORDER_LIST = "key_order_list";

    private RecyclerListView listView;
    private MallAddOnAdapter adapter;
    private ViewStub skuViewStub;
    private View skuView;
    private View skuBgView;
    private SkuViewHolder skuViewHolder;

    private MallAddOnBottomBar bottomBar;

    /**
     * Paging cursor: the three values come from each goods response and are sent back with the
     * next page request; onDoRefresh resets all three to zero.
     */
    private int startIndex;
    private long startId;
    private long listId;
    private boolean loadingMore;

    /**
     * Id of the goods-list request in flight, or 0 when none is; onDoRefresh and onBTMore send
     * nothing while it is non-zero, and the list receiver drops any response whose id does not
     * match.
     */
    private int goodListRequestId = 0;

    /**
     * Id of this screen's own add request, for either the order or the cart call, or 0. Responses
     * with this id count as this screen's own, so they get success tips, error toasts and a place
     * in the initial count.
     */
    private int addRequestId = 0;

    /**
     * Read in initUIParams and passed to the adapter, so it is fixed for the screen's lifetime and
     * picks which add request every path uses.
     */
    private boolean updateOrder;      //标记是否是订单内加购
    private long orderId;
    private long addOnId;
    private long saleId;

    /**
     * True until both initial responses have been handled; while true, the receivers only store
     * results and count them instead of updating the UI.
     */
    private boolean initialLoading = true;
    /**
     * Counts initial responses, failed ones included; the receiver that brings it to 2 ends
     * loading and calls showInitialData.
     */
    private AtomicInteger pendingResponses = new AtomicInteger(0);

    /**
     * Amount last shown on the bottom bar; a null amount in the response becomes 0.
     */
    private long totalAmount = 0;

    private String title;
    private MallAddOnGoodItem pendingGoodItem;
    /**
     * Set in onPause and cleared in onResume; while set, failed requests show no error toast.
     */
    private boolean paused;
    private MallCouponData coupon;
    private int payType;

    /**
     * Goods response kept only for the initial display, since the goods list may arrive before the
     * bar info; it stays null when the request failed.
     */
    private MallAddOnItemDataListRes addOnItemList;
    /**
     * Latest bar info; it is also handed to the mall manager before opening a goods detail screen.
     */
    private SaleCartAddOnRes addOnBarInfo;
    /**
     * Stays null when the extra is absent, empty or not valid JSON, because the parse exception is
     * swallowed.
     */
    private ArrayList<Long> orderIdList;

    @Override
    public void initUIParams() {
        super.initUIParams();
        Intent intent = getIntent();

        updateOrder = intent.getBooleanExtra(KEY_UPDATE_ORDER, false);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();

        bottomBar = (MallAddOnBottomBar) findViewById(R.id.view_mall_addon_bottom_bar);
        skuViewStub = (ViewStub) findViewById(R.id.vs_mall_addon_sku);
        skuBgView = findViewById(R.id.sku_bg);

        listView = (RecyclerListView) findViewById(R.id.list_view);
        listView.setLoadMoreListener(this);
        mUpdateBar = (RefreshableView) findViewById(R.id.refresh_view);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.addon_no_freight);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finish();
            }
        });

        BTStatusBarUtil.layoutLollipopImg((ImageView) findViewById(R.id.top_lollipop));
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);

        RecyclerView.LayoutManager mMainLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mMainLayoutManager);

        listView.addOnScrollListener(new PauseRecycleViewOnScrollListener(
                SimpleImageLoader.with(this), true, null));

        // Line items hold two goods each; the adapter reports taps on a good and on its add button
        // back through this callback.
        adapter = new MallAddOnAdapter(this, listView, new MallAddOnItemLineHolder.OnGoodItemClick() {
            @Override
            public void onGoodClick(long numIId, String title) {
                Intent intent = new Intent(MallAddOnListActivity.this, MallMommyBuyItemDetailActivity.class);

                //把addOnBarInfo放到临时变量中
                BTEngine.singleton().getMallMgr().setTempAddonBarInfo(addOnBarInfo);

                intent.putExtra("order_add_on", updateOrder);
                intent.putExtra("mall_order_id", orderId);
                intent.putExtra("mall_numiid", numIId);
                intent.putExtra("extra_addon_bar_id", addOnId);
                intent.putExtra("extra_addon_coupon_data", coupon);
                intent.putExtra("mall_pay_type", payType);
                // The same JSON order list goes under two keys. If serialization throws, both
                // extras are left out and the detail screen still opens.
                try {
                    String s = GsonUtil.createGson().toJson(orderIdList);
                    intent.putExtra("extra_addon_order_list", s);
                    intent.putExtra("key_order_list", s);
                } catch (Exception e) {
                }
                // Request code 171 is matched in onActivityResult: when the detail screen returns
                // RESULT_OK, this screen finishes too.
                startActivityForResult(intent, 171);
                AliAnalytics.logMallV3("Mall_Add_On", "Click", title, null);
            }

            @Override
            public void onAddToCartClick(long numIId, MallAddOnGoodItem addOnGoodItem) {
                if (addOnGoodItem != null) {
                    // Kept so the SKU panel knows which good it was opened for; the panel itself
                    // gets the item's SKU data.
                    pendingGoodItem = addOnGoodItem;
                    showSkuDialog(addOnGoodItem);
                }
            }
        }, updateOrder);
        mItems = new ArrayList<>();
        adapter.setItems(mItems);
        listView.setAdapter(adapter);

        // The bottom bar's pay button only closes this screen and logs the click; it starts no
        // payment here.
        bottomBar.setOnPayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                AliAnalytics.logMallV3("Mall_Add_On", "Click_Back", null, null);
            }
        });
    }

    @Override
    public void initDataV1() {
        super.initDataV1();

        Intent intent = getIntent();
        // Missing extras fall back to -1 for order id, add-on id, sale id and pay type. A pay type
        // of -1 is later left out of the order request.
        orderId = intent.getLongExtra(KEY_OID, -1l);
        addOnId = intent.getLongExtra(KEY_ID, -1L);
        saleId = intent.getLongExtra(KEY_SID, -1);
        title = intent.getStringExtra(KEY_TITLE);
        coupon = (MallCouponData) intent.getSerializableExtra(KEY_COUPONID);
        payType = intent.getIntExtra(KEY_PAY_TYPE, -1);
        String orderList = intent.getStringExtra(KEY_ORDER_LIST);
        try {
            if (!TextUtils.isEmpty(orderList)) {
                orderIdList = GsonUtil.createGson().fromJson(orderList, new TypeToken<ArrayList<Long>>() {
                }.getType());
            }
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        }

        // Both initial requests go out together, and either may answer first; the receivers count
        // them through pendingResponses.
        setState(1, false, true, false);
        goodListRequestId = BTEngine.singleton().getMallMgr().requestAddOnGoodList(
                addOnId, saleId, startIndex, startId, listId);

        if (updateOrder) {
            // Passing null goods makes buildAddOnOrderData leave goods unset, so this call only
            // fetches the order's bar tip and adds nothing.
            addRequestId = BTEngine.singleton().getMallMgr().requestAddAddonToOrder(buildAddOnOrderData(null, null, null));
        } else {
            // Null goods here as well: the response only supplies the cart's current add-on bar
            // info.
            addRequestId = BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (adapter != null) {
            // Runs each time the screen comes back into view, not only on first show.
            adapter.logData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight and zeroes its id, so the matching receivers find no
        // own request.
        if (goodListRequestId != 0) {
            BTEngine.singleton().getMallMgr().cancelRequest(goodListRequestId);
            goodListRequestId = 0;
        }
        if (addRequestId != 0) {
            BTEngine.singleton().getMallMgr().cancelRequest(addRequestId);
            addRequestId = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 171
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        //订单内加购
        registerMessageReceiver("/mall/v5/order/addon/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        long oId = bundle.getLong(KEY_OID, -1l);
                        boolean justRefresh = bundle.getBoolean(KEY_JUST_REFRESH, false);
                        // An id of 0 marks a response that no tracked request can match, so it is
                        // dropped at once.
                        if (requestId == 0) {
                            return;
                        }
                        if (initialLoading) {
                            if (addRequestId == requestId) {
                                addRequestId = 0;
                                if (isMessageOK(msg)) {
                                    List<MallOrder> list = ((MallOrdersRes) msg.obj).getList();
                                    if (list != null && !list.isEmpty()) {
                                        // Scans for the order whose oid equals this screen's
                                        // orderId; the loop breaks only once that order also has a
                                        // tip, so a match without a tip keeps scanning.
                                        for (MallOrder order : list) {
                                            if (order != null && order.getOid() != null
                                                    && order.getOid().longValue() == orderId) {
                                                MallAddOnBarTip tip = order.getAddOnBarTip();
                                                if (tip != null) {
                                                    addOnBarInfo = new SaleCartAddOnRes();
                                                    // Only on the first load, a tip with no amount takes
                                                    // the order's amount. Without it, the null check in
                                                    // showInitialData would show the empty view.
                                                    if (tip.getAmount() == null) {
                                                        tip.setAmount(order.getAmount());
                                                    }
                                                    addOnBarInfo.setAmount(tip.getAmount());
                                                    addOnBarInfo.setAffixDes(tip.getAffixDes());
                                                    addOnBarInfo.setDeliveryDes(tip.getDeliveryDes());
                                                    addOnBarInfo.setPrefixDes(tip.getPrefixDes());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Counted even when the request failed, so the screen never waits
                                // for ever. Loading ends only when both initial responses (the
                                // goods list and the add-on bar info) have arrived, in either
                                // order; showInitialData then shows the empty view if either one
                                // is missing.
                                int count = pendingResponses.incrementAndGet();

                                if (count == 2) {
                                    initialLoading = false;
                                    setState(0, false, true, true);
                                    showInitialData();
                                }
                            }
                        } else {
                            boolean out = false;
                            // out marks the response as this screen's own request and clears the
                            // id, so a second response with the same id is not treated as own.
                            if (addRequestId == requestId) {
                                addRequestId = 0;
                                out = true;
                            }
                            // A successful response still updates the bar when out is false, for
                            // example after an add started on another screen for the same order.
                            if (isMessageOK(msg)) {
                                MallOrdersRes res = (MallOrdersRes) msg.obj;
                                List<MallOrder> list = res.getList();
                                if (list != null && !list.isEmpty()) {
                                    for (MallOrder order : list) {
                                        if (order != null && order.getOid() != null
                                                && order.getOid().longValue() == orderId) {
                                            MallAddOnBarTip tip = order.getAddOnBarTip();
                                            if (tip != null) {
                                                addOnBarInfo = new SaleCartAddOnRes();
                                                addOnBarInfo.setAmount(tip.getAmount());
                                                addOnBarInfo.setAffixDes(tip.getAffixDes());
                                                addOnBarInfo.setDeliveryDes(tip.getDeliveryDes());
                                                addOnBarInfo.setPrefixDes(tip.getPrefixDes());
                                                updateCartInfo(addOnBarInfo);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // justRefresh marks a bar-only refresh, so no success tip or
                                // add-to-cart analytics are logged for it.
                                if (!justRefresh && out) {
                                    CommonUI.showTipInfo(MallAddOnListActivity.this, R.string.str_add_success);

                                    HashMap<String, String> m = new HashMap<String, String>(1);
                                    m.put("from", "Order");
                                    AliAnalytics.logMallV3("Mall_Add_On", "Add_Cart", res.getLogTrackInfo(), m);
                                }
                            } else if (!paused && out) {
                                CommonUI.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                            }
                        }
                        // Runs after both branches, even while initial loading is still in
                        // progress, whenever the response is for this order and was not only a
                        // refresh.
                        if (oId == orderId && !justRefresh) {
                            BTEngine.singleton().getBroadcastMgr().sendRefreshGoodCard();
                        }
                    }
                });

        //获取商品列表
        registerMessageReceiver("/mall/v4/goods/addon/items",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        int requestId = msg.getData().getInt("requestId", 0);
                        if (goodListRequestId != requestId || requestId == 0) {
                            return;
                        }
                        if (initialLoading) {
                            // The id is cleared even on failure, so a later refresh or load-more
                            // can start another request.
                            goodListRequestId = 0;

                            MallAddOnItemDataListRes res = null;
                            if (isMessageOK(msg)) {
                                res = (MallAddOnItemDataListRes) msg.obj;
                                addOnItemList = res;
                            }

                            int count = pendingResponses.incrementAndGet();

                            if (count == 2) {
                                initialLoading = false;
                                setState(0, false, true, true);
                                showInitialData();
                            }
                        } else {
                            goodListRequestId = 0;
                            setState(0, false, true, true);

                            if (isMessageOK(msg)) {
                                MallAddOnItemDataListRes res = (MallAddOnItemDataListRes) msg.obj;
                                if (loadingMore) {
                                    loadingMore = false;
                                    appendGoodList(res);
                                } else {
                                    refreshGoodList(res);
                                }
                            } else {
                                // On a failed load-more, appending null still removes the
                                // load-more row, so the list does not keep a spinner that never
                                // loads. A failed refresh leaves the current list as it is.
                                if (loadingMore) {
                                    loadingMore = false;
                                    appendGoodList(null);
                                }
                                if (!paused) {
                                    CommonUI.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                                }
                            }
                        }
                    }
                });
        //购物车加购
        registerMessageReceiver("/mall/v4/goods/addon/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        // These locals shadow the fields of the same names, which is why the field
                        // comparisons below go through MallAddOnListActivity.this.
                        long addOnId = bundle.getLong(KEY_ID, -1l);
                        long saleId = bundle.getLong(KEY_SID, -1l);
                        boolean justRefresh = bundle.getBoolean(KEY_JUST_REFRESH, false);
                        if (requestId == 0) {
                            return;
                        }
                        if (MallAddOnListActivity.this.addRequestId == requestId) {
                            MallAddOnListActivity.this.addRequestId = 0;
                            if (initialLoading) {
                                if (isMessageOK(msg)) {
                                    SaleCartAddOnRes data = (SaleCartAddOnRes) msg.obj;
                                    addOnBarInfo = data;
                                }
                                // Counted whether or not the call succeeded; a failure leaves
                                // addOnBarInfo null, and showInitialData then shows the empty
                                // view.
                                int count = pendingResponses.incrementAndGet();

                                if (count == 2) {
                                    initialLoading = false;
                                    setState(0, false, true, true);
                                    showInitialData();
                                }
                            } else {
                                boolean ok = isMessageOK(msg);

                                if (ok) {
                                    SaleCartAddOnRes data = (SaleCartAddOnRes) msg.obj;
                                    updateCartInfo(data);

                                    if (!justRefresh) {
                                        BTEngine.singleton().getBroadcastMgr().sendRefreshGoodCard();
                                        CommonUI.showTipInfo(MallAddOnListActivity.this, R.string.str_add_success);

                                        HashMap<String, String> m = new HashMap<String, String>(1);
                                        m.put("from", "Cart");
                                        if (data != null) {
                                            AliAnalytics.logMallV3("Mall_Add_On", "Add_Cart", data.getLogTrackInfo(), m);
                                        }
                                    }
                                } else if (!paused) {
                                    CommonUI.showError(MallAddOnListActivity.this, getErrorInfo(msg));
                                }
                            }
                        } else if (addOnId == MallAddOnListActivity.this.addOnId && saleId == MallAddOnListActivity.this.saleId) {
                            if (isMessageOK(msg)) {
                                SaleCartAddOnRes data = (SaleCartAddOnRes) msg.obj;
                                updateCartInfo(data);

                                if (!justRefresh) {
                                    BTEngine.singleton().getBroadcastMgr().sendRefreshGoodCard();
                                }
                            }
                        }
                    }
                });
        // Each of the following cart and order events triggers a cart add-on refresh. The returned
        // id is not stored in addRequestId, so the response reaches the same-ids branch of the
        // cart receiver and updates the bar silently. These refreshes go through the cart call
        // even in order mode.
        registerMessageReceiver("/mall/v4/goods/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        boolean ok = isMessageOK(msg);
                        if (!ok) {
                            return;
                        }
                        BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, true);
                    }
                });
        registerMessageReceiver("/mall/v4/goods/check/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        boolean ok = isMessageOK(msg);
                        if (!ok) {
                            return;
                        }
                        BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, true);
                    }
                });
        registerMessageReceiver("/mall/v4/goods/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        boolean ok = isMessageOK(msg);
                        if (!ok) {
                            return;
                        }
                        BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, true);
                    }
                });
        registerMessageReceiver("/mall/v4/goodss/delete",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        boolean ok = isMessageOK(msg);
                        if (!ok) {
                            return;
                        }
                        BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, true);
                    }
                });

        registerMessageReceiver("/mall/v5/trade/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        boolean ok = isMessageOK(msg);
                        if (!ok) {
                            return;
                        }
                        BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, true);
                    }
                });
        registerMessageReceiver("/mall/v4/orders/add",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        boolean ok = isMessageOK(msg);
                        if (!ok) {
                            return;
                        }
                        BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, null, true);
                    }
                });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Skipped while a goods request is in flight, including the initial one. Because
        // loadingMore stays false, the response goes to refreshGoodList and replaces the list.
        super.onDoRefresh(view);

        int state = 2;
        if (goodListRequestId == 0) {
            setState(state, true, false, false);

            // Zeroing the cursor asks for the first page again; the response then sets a new
            // cursor.
            startIndex = 0;
            startId = 0;
            listId = 0;

            goodListRequestId = BTEngine.singleton().getMallMgr().requestAddOnGoodList(
                    addOnId, saleId, startIndex, startId, listId);
        }
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Reuses the cursor from the last page. loadingMore makes the response append rather than
        // replace; the guard keeps a second scroll event from sending a duplicate page request.
        int state = 3;
        if (goodListRequestId == 0) {
            setState(state, true, false, false);

            loadingMore = true;
            goodListRequestId = BTEngine.singleton().getMallMgr().requestAddOnGoodList(
                    addOnId, saleId, startIndex, startId, listId);
        }
    }

    // 两个初始请求都返回后展示凑单信息和商品列表
    private void showInitialData() {
        // A bar response without an amount counts as missing here. The order path fills it from
        // the order on first load, but the cart path has no such fallback.
        if (addOnItemList == null || addOnBarInfo == null ||
                addOnBarInfo.getAmount() == null) {
            setEmptyVisible(true, true, null);
        } else {
            updateCartInfo(addOnBarInfo);
            refreshGoodList(addOnItemList);
        }
    }

    private void updateCartInfo(SaleCartAddOnRes data) {
        if (data == null) {
            return;
        }
        // Updates the amount first, then builds the tip as prefix + delivery text + suffix and
        // colours only the delivery part. Example: prefix "Buy " (4 chars) and delivery "20 more"
        // (7 chars) give start 4 and end 11, so "20 more" is coloured.
        totalAmount = data.getAmount() == null ? 0 : data.getAmount();
        bottomBar.setPriceText(totalAmount);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String p1 = data.getPrefixDes();
        String affix2 = data.getDeliveryDes();
        String affix = data.getAffixDes();
        int start = (p1 == null) ? 0 : p1.length();
        // With no delivery text, end equals start and the span covers nothing, so the whole tip
        // keeps the default colour.
        int end = (affix2 == null) ? start : start + affix2.length();
        if (!TextUtils.isEmpty(p1)) {
            builder.append(p1);
        }
        if (!TextUtils.isEmpty(affix2)) {
            builder.append(affix2);
        }
        if (!TextUtils.isEmpty(affix)) {
            builder.append(affix);
        }
        // The span needs a non-empty builder; start and end always fit, because null or empty
        // parts add 0 to both the offsets and the text.
        if (builder.length() > 0) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#151515")), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        bottomBar.setDesText(builder);
    }

    /**
     * Replaces the list with one page. A null response returns early, so the current rows stay.
     */
    private void refreshGoodList(MallAddOnItemDataListRes res) {
        if (res == null) {
            return;
        }

        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
            adapter.setItems(mItems);
        } else {
            mItems.clear();
        }

        // Any non-null cursor field means more pages exist. Fields that come back null keep their
        // previous values rather than being reset.
        boolean hasMore = false;
        if (res.getStartIndex() != null) {
            startIndex = res.getStartIndex();
            hasMore = true;
        }
        if (res.getStartId() != null) {
            startId = res.getStartId();
            hasMore = true;
        }
        if (res.getListId() != null) {
            listId = res.getListId();
            hasMore = true;
        }
        List<MallItemData> datas = res.getItemDatas();
        MallAddOnGoodLineItem lineItem = null;
        // Goods are paired two per row, skipping null entries. For example, 5 goods give rows
        // (1,2), (3,4) and (5, empty right), and the last row's right slot stays null.
        if (datas != null && !datas.isEmpty()) {
            for (MallItemData data : datas) {
                if (data == null) {
                    continue;
                }
                if (lineItem == null) {
                    lineItem = new MallAddOnGoodLineItem(1);
                    lineItem.leftGoodItem = new MallAddOnGoodItem(data);
                    mItems.add(lineItem);
                } else {
                    lineItem.rightGoodItem = new MallAddOnGoodItem(data);
                    lineItem = null;
                }
            }
            // The load-more row is added only when this page had goods, so an empty page ends
            // paging even if the response has a cursor.
            if (hasMore) {
                BaseItem moreItem = new BaseItem(2);
                mItems.add(moreItem);
            }
        }

        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, false, getString(R.string.str_donot_have_relative_goods));
        } else {
            // A header row goes at index 0 only when there are goods; otherwise the empty view is
            // shown with a "no related goods" message.
            BaseItem headerItem = new BaseItem(3);
            mItems.add(0, headerItem);
        }
        notifyAdapter();
    }

    /**
     * Appends one page. The old load-more row is removed first, searching from the end, so at most
     * one such row exists at a time.
     */
    private void appendGoodList(MallAddOnItemDataListRes res) {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        // A null response, which comes from a failed load-more, only removes the load-more row and
        // redraws.
        if (res == null) {
            notifyAdapter();
            return;
        }

        boolean hasMore = false;

        if (res.getStartIndex() != null) {
            startIndex = res.getStartIndex();
            hasMore = true;
        }
        if (res.getStartId() != null) {
            startId = res.getStartId();
            hasMore = true;
        }
        if (res.getListId() != null) {
            listId = res.getListId();
            hasMore = true;
        }

        BaseItem item;
        MallAddOnGoodLineItem lineItem = null;
        // If the last row has an empty right slot, filling resumes there. For example, after 5
        // goods the row (5, empty) takes the next good, and a 3-good page gives (5,6) and (7,8).
        // The header row is not a line item, so it is never filled.
        if (!mItems.isEmpty()) {
            item = mItems.get(mItems.size() - 1);
            if (item != null && item instanceof MallAddOnGoodLineItem) {
                lineItem = (MallAddOnGoodLineItem) item;
                if (lineItem.rightGoodItem != null) {
                    lineItem = null;
                }
            }
        }
        List<MallItemData> datas = res.getItemDatas();
        if (datas != null && !datas.isEmpty()) {
            for (MallItemData data : datas) {
                if (data == null) {
                    continue;
                }
                if (lineItem == null) {
                    lineItem = new MallAddOnGoodLineItem(1);
                    lineItem.leftGoodItem = new MallAddOnGoodItem(data);
                    mItems.add(lineItem);
                } else {
                    lineItem.rightGoodItem = new MallAddOnGoodItem(data);
                    lineItem = null;
                }
            }
            // As in refreshGoodList, a page without goods adds no load-more row, which ends
            // paging.
            if (hasMore) {
                BaseItem moreItem = new BaseItem(2);
                mItems.add(moreItem);
            }
        }

        notifyAdapter();
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showSkuDialog(MallAddOnGoodItem addOnGoodItem) {
        // Goods with no SKU data open no panel, and the tap does nothing.
        if (addOnGoodItem == null || addOnGoodItem.skuDataItem == null) {
            return;
        }

        if (skuViewHolder == null) {
            initSkuView();
        }

        // A single holder is reused for every good: it is given new SKU data and reset each time
        // before it is shown.
        skuViewHolder.setItemData(addOnGoodItem.skuDataItem);
        skuViewHolder.init();
        skuViewHolder.toggleVisual(true);
    }

    private void initSkuView() {
        // The stub is inflated once and then dropped, since a stub can only be inflated once;
        // later calls reuse skuView.
        if (skuViewStub != null && skuView == null) {
            skuView = skuViewStub.inflate();
            skuViewStub = null;
        }

        if (skuViewHolder == null) {
            skuViewHolder = new SkuViewHolder(skuView, skuBgView);
            skuViewHolder.setOnSkuOkClickListener(new SkuViewHolder.OnSkuOkClickListener() {
                @Override
                public void onSkuOnClick(MallItemModel model, int count) {
                    if (model != null && model.getNumIId() != null) {
                        // goodItem is only used by the cart call; the order call builds its own
                        // goods DTO from the same count, model id and item id.
                        MallGoods goodItem = new MallGoods();
                        goodItem.setNumIId(model.getNumIId());
                        goodItem.setModelId(model.getMid());
                        goodItem.setNum(count);

                        if (updateOrder) {
                            addRequestId = BTEngine.singleton().getMallMgr().requestAddAddonToOrder(
                                    buildAddOnOrderData(count, model.getMid(), model.getNumIId()));
                        } else {
                            addRequestId = BTEngine.singleton().getMallMgr().requestAddToAddOnCart(addOnId, saleId, goodItem, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the order add-on request. Goods are set only when numIId is non-null, which lets
     * initDataV1 pass all nulls to fetch bar info without adding anything. The add-on id, coupon,
     * order id and order-id list are always copied from the screen's state.
     */
    private MallOrderAddOnData buildAddOnOrderData(Integer count, Long modelId, Long numIId) {
        MallOrderAddOnData data = new MallOrderAddOnData();
        if (numIId != null) {
            GoodsAddReqDTO goodsDto = new GoodsAddReqDTO();
            goodsDto.setModelId(modelId);
            goodsDto.setNum(count);
            goodsDto.setNumIId(numIId);
            data.setGoods(goodsDto);
        }
        data.setId(addOnId);
        data.setCoupon(coupon);
        data.setAddOnOid(orderId);
        // -1 is the default when the launching intent had no pay type, and in that case the field
        // is left unset.
        if (payType != -1) {
            data.setPayType(payType);
        }
        data.setOidList(orderIdList);

        return data;
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_mall_coudan;
    }

    public static Intent buildIntent(Context c, long addOnId, long saleId, String title) {
        // Cart-mode launch: no order, coupon or order list, and -1 for the order id and pay type.
        return buildIntent(c, addOnId, saleId, title, false, -1, null, null, -1);
    }

    public static Intent buildIntent(Context c, long addOnId, long saleId, String title, boolean updateOrder, long orderId, MallCouponData coupon, List<MallOrder> orderList, int payType) {
        Intent intent = new Intent(c, MallAddOnListActivity.class);
        intent.putExtra(KEY_UPDATE_ORDER, updateOrder);
        intent.putExtra(KEY_OID, orderId);
        intent.putExtra(KEY_ID, addOnId);
        intent.putExtra(KEY_SID, saleId);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_COUPONID, coupon);
        intent.putExtra(KEY_PAY_TYPE, payType);
        // Only non-null order ids are kept. They travel as a JSON string, and if serialization
        // throws the extra is left out, so the new screen ends up with a null order list.
        if (orderList != null && !orderList.isEmpty()) {
            List<Long> orderIds = new ArrayList<>();
            for (MallOrder order : orderList) {
                if (order != null && order.getOid() != null) {
                    orderIds.add(order.getOid());
                }
            }
            try {
                String s = GsonUtil.createGson().toJson(orderIds);
                intent.putExtra(KEY_ORDER_LIST, s);
            } catch (Exception ex) {
            }
        }

        return intent;
    }

}
