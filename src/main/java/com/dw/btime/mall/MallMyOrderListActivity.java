/*
 * Shows the user's mall orders as one flat list of rows, filtered by a status tab (-1 all, 0, 1 or
 * 2). addOrderItems expands each order into seller, goods, optional show-more, price and optional
 * operation rows, followed by a spacer. All rows live in the shared mItems list, which
 * OrderListAdapter draws by item type. Requests go out through MallMgr, and the receivers
 * registered in onRegisterMessageReceiver rebuild, extend or patch mItems before the adapter is
 * notified. Paging is driven from onScroll, where a trailing more row triggers loadMoreOrders with
 * the last oid as cursor, and operation buttons are routed through onOper to the base-class
 * actions.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallGoodsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallMyOrderGoodItemView;
import com.dw.btime.mall.view.MallMyOrderOperItemView;
import com.dw.btime.mall.view.MallOrderCommonItem;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的订单列表
 */

public class MallMyOrderListActivity extends MallOrderBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, MallMyOrderOperItemView.OnOperClickListener, RefreshableView.RefreshListener {
    /**
     * Created by appendOrders or showEmptyPrompt on the first response and set on mListView at
     * that point. Later changes to mItems only call notifyDataSetChanged on it.
     */
    private OrderListAdapter adapter;
    /**
     * Oid of the last order loaded. loadMoreOrders sends this value minus one as the cursor
     * for the next page.
     */
    private long lastOrderId = 0;
    //当前订单状态
    private int orderStatus = -1;

    /**
     * Text and indicator views for each status tab. updateStatusTabs enlarges the selected tab's
     * text and shows only its indicator.
     */
    private TextView tvAll;
    private ImageView ivAll;
    private TextView tvWaitPay;
    private ImageView ivWaitPay;
    private TextView tvWaitSend;
    private ImageView ivWaitSend;
    private TextView tvSended;
    private ImageView ivSended;
    /**
     * Count badges for the three filtered tabs, filled from the unpaid, unshipped and unsigned
     * totals in list, cancel and delete responses. The All tab has no badge.
     */
    private TextView tipWaitPay;
    private TextView tipWaitSend;
    private TextView tipSended;


    // data
    private int addTradeRequestId = 0;
    /**
     * Request id returned by toLogistics and given to the base class through
     * getLogisticsRequestId. addTradeRequestId above holds the id from toPay in the same way.
     */
    private int logisticsRequestId = 0;
    /**
     * firstScroll through lastChildTop keep the previous scroll position so trackVisibleItems can
     * tell the scroll direction and log only rows that newly came into view. firstScroll is reset
     * in onResume.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;
    private int lastChildTop = 0;
    private boolean scrollingDown = false;
    /**
     * Set by onKeyDown for the back key, so onKeyUp finishes the page only for a back press whose
     * key-down reached this activity.
     */
    private boolean backPressed = false;

    /**
     * Time of the last tab switch. The list receiver keeps the loading state for at least 1000 ms
     * after it. While it is still 0, responses reset the state at once.
     */
    private long lastRequestTime;
    /**
     * Order whose operation button was pressed last. It is read later by onPayModeSelected and by
     * the goods-list-add receiver, which do not receive the id themselves.
     */
    private long currentOrderId;

    /**
     * Thumb sizes are read before any row can be bound, and initStatusTabs must run before
     * updateStatusTabs at the end. The first page is requested for the status in the intent extra,
     * with -1 (all orders) when the extra is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_height);
        Intent intent = getIntent();
        orderStatus = intent.getIntExtra("mall_order_status", -1);
        setContentView(R.layout.mall_order_list);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        mTitleBar.setTitle(R.string.str_mall_order_my_order);
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finishPage();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                // Double-tapping the title scrolls the order list back to its first row.
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        initStatusTabs();
        initPayModeBar();
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // A fully transparent selector, so pressed rows show no highlight.
        mListView.setSelector(new ColorDrawable(0x00ffffff));
        // The activity is passed into the wrapper, so the onScroll and onScrollStateChanged
        // methods below are reached through it.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onOrderItemClick((ListView)parent, v, position, id);
            }
        });

        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        // The loading state is set before the request. Because mState leaves 0 here, tab clicks,
        // pull-to-refresh and paging are ignored until the list response resets it.
        setState(1, false, true);
        mallMgr.refreshOrderList(orderStatus, 0, true);
        updateStatusTabs(orderStatus);
    }

   /**
    * 初始化订单状态tab
    */
   private void initStatusTabs() {
       // Binds the four status tabs and their count badges. It must run before
       // updateStatusTabs and updateBadgeCounts, which use these views.
       findViewById(R.id.view_all).setOnClickListener(this);
       tvAll = (TextView)findViewById(R.id.tv_all);
       ivAll = (ImageView)findViewById(R.id.iv_all);
       findViewById(R.id.view_wait_pay).setOnClickListener(this);
       tvWaitPay = (TextView)findViewById(R.id.tv_wait_pay);
       ivWaitPay = (ImageView)findViewById(R.id.iv_wait_pay);
       tipWaitPay = (TextView)findViewById(R.id.tip_wait_pay);
       findViewById(R.id.view_wait_send).setOnClickListener(this);
       tvWaitSend = (TextView)findViewById(R.id.tv_wait_send);
       ivWaitSend = (ImageView)findViewById(R.id.iv_wait_send);
       tipWaitSend = (TextView)findViewById(R.id.tip_wait_send);
       findViewById(R.id.view_sended).setOnClickListener(this);
       tvSended = (TextView)findViewById(R.id.tv_sended);
       ivSended = (ImageView)findViewById(R.id.iv_sended);
       tipSended = (TextView)findViewById(R.id.tip_sended);
   }
    /**
     * Tabs map to status codes: All is -1, waiting payment is 0, waiting shipment is 1 and sent is
     * 2. The same codes pick the tab style in updateStatusTabs and are passed to refreshOrderList.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            //全部
            case R.id.view_all:
               switchOrderStatus(-1);
                break;
            case R.id.view_sended:
                switchOrderStatus(2);
                break;
            case R.id.view_wait_pay:
                switchOrderStatus(0);
                break;
            case R.id.view_wait_send:
                switchOrderStatus(1);
                break;
                default:
                    break;
        }
    }

    /**
     * Ignored unless mState is 0, so a second tab click during a load does nothing. Cached image
     * page views are cleared because the whole list is rebuilt, and lastRequestTime is stamped for
     * the minimum loading time in the list receiver.
     */
    private void switchOrderStatus(int type) {
        if (mState == 0) {
            clearPageViewCache();
            orderStatus  = type;
            updateStatusTabs(orderStatus);
            BTEngine.singleton().getMallMgr().refreshOrderList(orderStatus, 0, true);
            setState(1, false, true);
            lastRequestTime = System.currentTimeMillis();
        }
    }
   /**
    * 切换订单Tab样式
    * @param type
    */
    private void updateStatusTabs(int type) {
       // Each branch styles one tab as selected (16 sp text, indicator visible) and the other
       // three as plain (15 sp, indicator gone). Any value other than 0, 1 or 2, such as -1,
       // selects All.
       if (type == 0) {
           tvAll.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvAll.setTextSize(15);
           ivAll.setVisibility(View.GONE);
           tvWaitPay.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitPay.setTextSize(16);
           ivWaitPay.setVisibility(View.VISIBLE);
           tvWaitSend.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitSend.setTextSize(15);
           ivWaitSend.setVisibility(View.GONE);
           tvSended.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvSended.setTextSize(15);
           ivSended.setVisibility(View.GONE);
       } else if (type == 1) {
           tvAll.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvAll.setTextSize(15);
           ivAll.setVisibility(View.GONE);
           tvWaitPay.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitPay.setTextSize(15);
           ivWaitPay.setVisibility(View.GONE);
           tvWaitSend.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitSend.setTextSize(16);
           ivWaitSend.setVisibility(View.VISIBLE);
           tvSended.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvSended.setTextSize(15);
           ivSended.setVisibility(View.GONE);
       } else if (type == 2) {
           tvAll.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvAll.setTextSize(15);
           ivAll.setVisibility(View.GONE);
           tvWaitPay.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitPay.setTextSize(15);
           ivWaitPay.setVisibility(View.GONE);
           tvWaitSend.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitSend.setTextSize(15);
           ivWaitSend.setVisibility(View.GONE);
           tvSended.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvSended.setTextSize(16);
           ivSended.setVisibility(View.VISIBLE);
       } else {
           tvAll.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvAll.setTextSize(16);
           ivAll.setVisibility(View.VISIBLE);
           tvWaitPay.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitPay.setTextSize(15);
           ivWaitPay.setVisibility(View.GONE);
           tvWaitSend.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvWaitSend.setTextSize(15);
           ivWaitSend.setVisibility(View.GONE);
           tvSended.setTextColor(getResources().getColor(R.color.G1_tab_or_titlebar));
           tvSended.setTextSize(15);
           ivSended.setVisibility(View.GONE);
       }

   }
    /**
     * A zero or negative count hides the badge. Counts above 99 are capped in the text: 150 shows
     * 99+ and 42 shows 42. A null badge view is ignored.
     */
    private void setBadgeCount(TextView badge, long count) {
        if (badge == null) {
            return;
        }
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            if (count > 99) {
                badge.setText("99+");
            } else {
                badge.setText(String.valueOf(count));
            }
        }
    }

    /**
     * A null total counts as zero, which hides that badge. A null response leaves every badge as
     * it was.
     */
    private void updateBadgeCounts(MallOrderListRes res) {
        if (res == null) {
            return;
        }
        long unpaid = res.getUnPaidTotal() != null ? res.getUnPaidTotal() : 0;
        long unshipped = res.getUnShippedTotal() != null ? res.getUnShippedTotal() : 0;
        long unsigned = res.getUnSignedTotal() != null ? res.getUnSignedTotal() : 0;
        setBadgeCount(tipWaitPay, unpaid);
        setBadgeCount(tipWaitSend, unshipped);
        setBadgeCount(tipSended, unsigned);
    }
   /**
    * 确认收货后，已发货数量-1
    */
    private void decreaseSentCount() {
        // Reads the sent-tab count back from the badge text. A "99+" badge is left as it is.
        // Other text that does not parse as an integer leaves count at 0, so the result is -1
        // and the badge is hidden.
        if (tipSended == null) {
            return;
        }
        /**已发货未签收**/
        String num = tipSended.getText().toString();
        int count = 0;
        try {
            count = Integer.valueOf(num);
        } catch (Exception e) {
            e.printStackTrace();
            if ("99+".equals(num)) {
                return;
            }
        }
        // For example, a badge reading 5 becomes 4, and one reading 1 becomes 0, which hides it.
        count -= 1;
        setBadgeCount(tipSended, count);
    }

    /**
     * Registers one receiver for each server call this page reacts to: order list, confirm
     * receipt, reject, cancel, delete, pay success, comment add and goods-list add. Most success
     * paths clear the image page cache, change mItems, and then show or hide the empty view
     * depending on whether mItems still has rows.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/order/list/get", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The request id tells a paging response apart from a refresh, because only
                // loadMoreOrders stores its id in mMoreRequestId.
                int requestId = bundle.getInt("requestId", 0);
                boolean isMore = false;
                boolean hasMore = false;

                // The loading state lasts at least 1000 ms after lastRequestTime. For example, a
                // response 400 ms after a tab switch posts message 7 to mHandler with a 600 ms
                // delay instead of calling setState at once.
                long now = System.currentTimeMillis();
                if (now - lastRequestTime < 1000) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(7, 1000 - (now - lastRequestTime));
                    }
                } else {
                    setState(0, false, false);
                }

                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    isMore = true;
                }
                if (isMessageOK(msg)) {
                    //清理商城消息未读数
                    BTEngine.singleton().getMsgMgr().resetUnreadCount("mall", 0l);

                    MallOrderListRes res = (MallOrderListRes)msg.obj;
                    List<MallOrder> orderList = null;
                    if (res != null) {
                        orderList = res.getList();
                        if (isMore) {
                            // count is the page size sent with the request. A page at least that
                            // long keeps the more row, and a shorter page ends paging.
                            int count = bundle.getInt("count", 0);
                            if (orderList != null && orderList.size() >= count) {
                                hasMore = true;
                            }
                        } else {
                            // Badge totals are taken only from refresh responses, never from later
                            // pages.
                            updateBadgeCounts(res);
                        }
                    }
                    if (isMore) {
                        appendOrders(orderList, hasMore);
                    } else {
                        // A refresh rebuilds every row from the manager's cached order list rather
                        // than from res, and scrolls back to the top.
                        showEmptyPrompt(true);
                    }
                } else {
                    // When there is error text, the list is left as it was. Without it, a failed
                    // page only drops the more row and stops paging, and a failed refresh shows
                    // the empty view.
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        if (!mPause) {
                            CommonUI.showError(MallMyOrderListActivity.this, getErrorInfo(msg));
                        }
                    } else {
                        if (isMore) {
                            appendOrders(null, false);
                        } else {
                            setEmptyVisible(true, true);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/mall/v4/order/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // item_id is the confirmed order. isdetail is true when the confirmation came from
                // the detail page, and in that case the comment page is not opened from here.
                hideWaitDialog();
                Bundle data = msg.getData();
                long oid = data.getLong("item_id", 0);
                boolean isdetail = data.getBoolean("isdetail", false);
                if (isMessageOK(msg)) {
                    //更新当前列表
                    clearPageViewCache();
                    // Rows are updated first, then the sent badge is lowered by one, and then the
                    // empty view is set from what is left.
                    updateAfterConfirmReceipt(oid);
                    decreaseSentCount();
                    if (mItems != null && mItems.size() > 0) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, false);
                    }
                    //确认收货后弹出评论框
                    if (MallUtils.allowComment(BTEngine.singleton().getMallMgr().getMallOrder(oid))) {
                        // Reached only when MallUtils.allowComment accepts the manager's copy of
                        // the order. Otherwise the else branch shows a confirm-succeeded tip
                        // instead.
                        if (!isdetail) {
                            toCommentGood(oid);
                        }
                    } else {
                        CommonUI.showTipInfo(MallMyOrderListActivity.this, getResources()
                                .getString(R.string.str_mall_confirm_order)
                                + getResources().getString(R.string.succeed));
                    }
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallMyOrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallMyOrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/mall/order/reject/add", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                // On success, a rejected order is handled like a confirmed receipt: it is removed
                // on a filtered tab and refreshed in place on the All tab. A failure only shows an
                // error and leaves the list alone.
                Bundle data = msg.getData();
                long oid = data.getLong("item_id", 0);
                if (isMessageOK(msg)) {
                    //更新当前列表
                    clearPageViewCache();
                    removeOrderAfterReject(oid);
                    if (mItems != null && mItems.size() > 0) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, false);
                    }
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallMyOrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallMyOrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/mall/v5/orders/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This receiver reports no failure; it only closes the wait dialog. On success the
                // response carries fresh badge totals, and the bundle holds the cancelled order id
                // under order.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    MallOrderListRes res = (MallOrderListRes)msg.obj;
                    updateBadgeCounts(res);
                    Bundle data = msg.getData();
                    long orderId = data.getLong("order", 0);
                    clearPageViewCache();
                    removeOrderAfterCancel(orderId);
                    if (mItems != null && mItems.size() > 0) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, false);
                    }
                }
            }
        });

        registerMessageReceiver("/mall/v4/orders/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    MallOrderListRes res = (MallOrderListRes)msg.obj;
                    updateBadgeCounts(res);
                    Bundle data = msg.getData();
                    // ids holds order ids as strings. removeOrdersByIds parses each one and
                    // removes all rows of those orders, whichever tab is shown.
                    ArrayList<String> ids = data.getStringArrayList("ids");
                    clearPageViewCache();
                    removeOrdersByIds(ids);
                    if (mItems != null && mItems.size() > 0) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, false);
                    }
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallMyOrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallMyOrderListActivity.this, msg.arg1);
                        }
                    }                }
            }
        });

        // Carries the paid order under item_id. The list is patched locally instead of being
        // reloaded.
        registerMessageReceiver("MSG.PAY.SUCCEED", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long id = bundle.getLong("item_id", 0);
                if (isMessageOK(msg)) {
                    //支付成功后更新当前列表
                    clearPageViewCache();
                    updateAfterPay(id);
                    if (mItems != null && mItems.size() > 0) {
                        setEmptyVisible(false, false);
                    } else {
                        setEmptyVisible(true, false);
                    }
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallMyOrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallMyOrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        //评论成功后更新订单的评论状态
        registerMessageReceiver("/mall/v5/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Finds the operation row of the commented order and copies the commented flag
                // from the manager's order. The adapter is notified only when the flag changed,
                // and the scan stops at the first matching row.
                if (isMessageOK(msg)) {
                    Bundle data = msg.getData();
                    long oid = data.getLong("mall_order_id", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            Common.Item item = mItems.get(i);
                            if (item != null && item.type == 6) {
                                MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                                if (orderItem.oid == oid) {
                                    boolean comment = orderItem.commented;
                                    boolean newComment = MallUtils.commented(BTEngine.singleton().getMallMgr().getMallOrder(oid));
                                    if (comment != newComment) {
                                        orderItem.commented = newComment;
                                        notifyAdapter();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/mall/v5/goodsList/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // On success, any info text is shown as a tip and the click is logged. The model
                // ids of the goods in currentOrderId's order are then sent to
                // MallGoodsCardActivity as a JSON array, so ids 11 and 12 become [11,12]. Nothing
                // opens when the order, its num, its goods or every model id is missing.
                MallGoodsRes res = (MallGoodsRes)msg.obj;
                if (isMessageOK(msg)) {
                    String info = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(info)) {
                        CommonUI.showTipInfo(
                                MallMyOrderListActivity.this, info);
                    }
                    if (res != null) {
                        AliAnalytics.logMallV3(getPageName(), "Click", res.getLogTrackInfo());
                        MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(currentOrderId);
                        if (order != null && order.getNum() != null) {
                            List<MallGoods> goodsList = order.getGoodsList();
                            if (goodsList != null && goodsList.size() > 0) {
                                List<Long> ids = new ArrayList<Long>();
                                for (int i = 0; i < goodsList.size(); i++) {
                                    MallGoods goods = goodsList.get(i);
                                    if (goods != null && goods.getModelId() != null) {
                                        ids.add(goods.getModelId());
                                    }

                                }
                                if (!ids.isEmpty()) {
                                    Intent intent = new Intent(MallMyOrderListActivity.this, MallGoodsCardActivity.class);
                                    String idsString = "";
                                    Type type = new TypeToken<ArrayList<Long>>() {}.getType();
                                    try {
                                        // If serialising fails, idsString stays empty and the
                                        // activity is still started with it.
                                        idsString = GsonUtil.createGson().toJson(ids, type);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("mall_check_id_list", idsString);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                } else {
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallMyOrderListActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallMyOrderListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
    }

    /**
     * 支付成功后更新产品列表
     * @param orderId
     */
    private void updateAfterPay(long orderId) {
        // On a filtered tab the paid order's rows are removed; on the All tab (orderStatus -1)
        // only its seller and operation rows are refreshed. A single item left afterwards, such as
        // the leading spacer that showEmptyPrompt adds without setting an id, is dropped so that
        // an emptied list shows as empty.
        boolean needRemoveItem = orderStatus != (-1);
        confirmOrder(orderId, needRemoveItem);
        if (mItems != null && mItems.size() == 1) {
            mItems.remove(0);
        }
        notifyAdapter();
    }
    /**
     * 确认收货后更新产品列表
     * @param orderId
     */
    private void updateAfterConfirmReceipt(long orderId) {
        // Follows the same steps as updateAfterPay, for an order whose receipt was just confirmed.
        boolean needRemoveItem = orderStatus != (-1);
        confirmOrder(orderId, needRemoveItem);
        if (mItems != null && mItems.size() == 1) {
            mItems.remove(0);
        }
        notifyAdapter();
    }
    private void removeOrderAfterReject(long orderId) {
        // Follows the same steps again, for a rejected order.
        boolean needRemoveItem = orderStatus != (-1);
        confirmOrder(orderId, needRemoveItem);
        if (mItems != null && mItems.size() == 1) {
            mItems.remove(0);
        }
        notifyAdapter();
    }

    /**
     * 取消订单
     * @param orderId
     */
    private void removeOrderAfterCancel(long orderId) {
        // On the All tab the order is never removed, only refreshed. On a filtered tab it is
        // removed only when MallUtils.allowApplyCancel no longer accepts the manager's copy; an
        // order still open to cancel stays and is refreshed instead.
        MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(orderId);
        boolean needRemoveItem = orderStatus != (-1);
        if (orderStatus != (-1)) {
            needRemoveItem = !MallUtils.allowApplyCancel(order);
        }
        confirmOrder(orderId, needRemoveItem);
        notifyAdapter();
        if (mItems != null && mItems.size() == 1) {
            mItems.remove(0);
            notifyAdapter();
        }
    }

    /**
     * Each id is removed with needRemoveItem set to true, whatever tab is shown, and the adapter
     * is notified once after all ids.
     */
    private void removeOrdersByIds(List<String> ids) {
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                long orderId = 0;
                try {
                    orderId = Long.valueOf(ids.get(i));
                } catch (Exception e) {
                }
                confirmOrder(orderId, true);
            }
            notifyAdapter();
        }

        if (mItems != null && mItems.size() == 1) {
            mItems.remove(0);
            notifyAdapter();
        }
    }

    /**
     * Walks mItems from the end so that removing index i never shifts an index still to be
     * visited; removing item 5 of 8 leaves items 0 to 4 in place. With needRemoveItem, every row
     * of the order goes: the spacer matched by id, and goods and common rows matched by oid.
     * Otherwise only the seller and operation rows are refreshed from the manager's current order.
     */
    private void confirmOrder(long orderId, boolean needRemoveItem) {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i > -1; i--) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (needRemoveItem) {
                        //删除所有子项
                        if (item.type == 7) {
                            if (item.id == orderId) {
                                mItems.remove(i);
                            }
                        } else if (item.type == 1) {
                            if (((MallGoodItem) item).oid == orderId) {
                                mItems.remove(i);
                            }
                        } else if (item.type == 4 ||
                                item.type == 6 ||
                                item.type == 5 ||
                                item.type == 0) {
                            if (((MallOrderCommonItem) item).oid == orderId) {
                                mItems.remove(i);
                            }
                        }
                    } else {
                        //不需要删除时只更新卖家项和操作项
                        if (item.type == 0 || item.type == 6) {
                            MallOrderCommonItem commonItem = ((MallOrderCommonItem)item);
                            if (commonItem.oid == orderId) {
                                commonItem.update(BTEngine.singleton().getMallMgr().getMallOrder(orderId));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the manager's order cache, which showEmptyPrompt and the receivers read orders
        // from while this page is open.
        super.onDestroy();
        BTEngine.singleton().getMallMgr().clearOrderCache();
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the order detail page rebuilds the list. It is rebuilt from the
        // manager's cache, without scrolling to the top.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CommonUI.REQUEST_CODE_TO_ORDER_DETAIL:
                showEmptyPrompt(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // A back key-up without a matching key-down seen by onKeyDown is ignored.
                // Otherwise the flag is cleared and the page finished. false is returned in every
                // case.
                if (!backPressed) {
                    return false;
                }
                backPressed = false;
                finishPage();
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh reloads the first page of the current status with cursor 0, and only
        // when mState is 0.
        if (mState == 0) {
            BTEngine.singleton().getMallMgr().refreshOrderList(orderStatus, 0, true);
            setState(2, true, false);
        }
    }
    /**
     * Adds one page of orders after the current rows. The old more row is removed first, with the
     * scan from the end stopping at the first type 3 item. Then each order's rows and a spacer are
     * added, and a new more row goes last only when hasMore. With a null list only the more row is
     * removed, which ends paging.
     */
    private void appendOrders(List<MallOrder> orderList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<Common.Item>();
        } else {
            //如果有more项，要移除更多项目，如果存在的话
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    Common.Item item = mItems.get(i);
                    if (item != null && item.type == 3) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }



        if (orderList != null) {
            if (orderList.size() > 0) {
                // The last order's oid becomes the paging cursor for loadMoreOrders.
                lastOrderId = orderList.get(orderList.size() - 1).getOid();
            }

            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null) {
                    long oid = 0;
                    if (order.getOid() != null) {
                        oid = order.getOid();
                    }
                    addOrderItems(order, mItems);
                    // A spacer follows every order and carries its oid, so confirmOrder can remove
                    // it along with the order's other rows. A null oid tags it 0.
                    Common.Item space = new Common.Item(7);
                    space.id = oid;
                    mItems.add(space);
                }
            }
        }

        if (hasMore) {
            mItems.add(mMoreItem);
        }

        if (adapter == null) {
            adapter = new OrderListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds mItems from scratch out of the manager's order list: a leading spacer when there
     * are orders, then each order's rows with a spacer after each. The more row is added when at
     * least 20 orders are cached, so 20 orders give a more row and 19 give none. includeMore only
     * decides whether the list jumps back to the first row.
     */
    private void showEmptyPrompt(boolean includeMore) {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        ArrayList<MallOrder> orderList = mallMgr.getMallOrderList();
        List<Common.Item> items = new ArrayList<Common.Item>();
        boolean hasMore = false;
        if (orderList != null) {
            if (orderList.size() > 0) {
                Common.Item space = new Common.Item(7);
                items.add(space);
                lastOrderId = orderList.get(orderList.size() - 1).getOid();
            }
            hasMore = orderList.size() >= 20;

            for (int i = 0; i < orderList.size(); i++) {
                MallOrder order = orderList.get(i);
                if (order != null) {
                    long oid = -1;
                    if (order.getOid() != null) {
                        oid = order.getOid();
                    }
                    addOrderItems(order, items);
                    // In this path a null oid tags the spacer -1 instead of 0.
                    Common.Item space = new Common.Item(7);
                    space.id = oid;
                    items.add(space);
                }
            }
        }

        if (hasMore && items.size() > 0) {
            items.add(mMoreItem);
        }

        mItems = items;
        if (adapter == null) {
            adapter = new OrderListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false);
            if (includeMore && mListView != null) {
                mListView.setSelection(0);
            }
        } else {
            setEmptyVisible(true, false);
        }
    }

    /**
     * Expands one order into rows in display order: seller (type 0), each non-null good (type 1),
     * a show-more row (type 4) when there are more than two goods, and the price row (type 5). The
     * operation row (type 6) comes last unless the first good's custom is 4. Only the first two
     * goods start expanded; with 5 goods, goods 0 and 1 are expanded and goods 2 to 4 are
     * collapsed.
     */
    private void addOrderItems(MallOrder order, List<Common.Item> items) {
        if (order == null || items == null) {
            return;
        }
        long orderId = -1;
        if (order.getOid() != null) {
            orderId = order.getOid();
        }
        //首个商品custom为4时不添加操作项
        boolean allExpanded = false;
        MallOrderCommonItem sellerItem = new MallOrderCommonItem(order, 0);
        items.add(sellerItem);
        List<MallGoods> goodsList = order.getGoodsList();
        if (goodsList != null) {
            // originalNum and orderGoodSize are the raw list size, so null entries count toward
            // the more-than-two test even though they get no row.
            int originalNum = goodsList.size();
            for (int j = 0; j < goodsList.size(); j++) {
                MallGoods good = goodsList.get(j);
                if (good != null) {
                    MallGoodItem goodItem = new MallGoodItem(good, orderId, 1);
                    if (j < 2) {
                        goodItem.isExpanded = true;
                    } else {
                        goodItem.isExpanded = false;
                    }
                    goodItem.orderGoodSize = goodsList.size();
                    goodItem.position = j;
                    //支付方式
                    if (order.getPayType() != null) {
                        goodItem.payType = order.getPayType();
                    }
                    items.add(goodItem);
                }
            }
            if (originalNum > 2) {
                MallOrderCommonItem moreItem = new MallOrderCommonItem(order, 4);
                items.add(moreItem);
            }
            if (goodsList.size() > 0 && goodsList.get(0) != null &&
                    goodsList.get(0).getCustom() != null &&
                    goodsList.get(0).getCustom().intValue() == 4) {
                allExpanded = true;
            }
        }

        MallOrderCommonItem priceItem = new MallOrderCommonItem(order, 5);
        items.add(priceItem);
        if (!allExpanded) {
            MallOrderCommonItem operItem = new MallOrderCommonItem(order, 6);
            items.add(operItem);
        }
    }

    /**
     * ListView positions include header views, so the header count is subtracted before reading
     * the adapter. The show-more row expands its order in place. Seller, price, operation and good
     * rows open the order detail page and log a click.
     */
    private void onOrderItemClick(ListView parent, View v, int position, long id) {

        if (adapter != null) {
            int pos = position - mListView.getHeaderViewsCount();
            final Common.Item item = (Common.Item)adapter.getItem(pos);
            if (item != null) {
                if (item.type == 4) {
                    MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                    expandOrderGoods(orderItem.oid);
                } else if (item.type == 5 ||
                        item.type == 0 ||
                        item.type == 6) {
                    //总价项、卖家项和操作项点击直接进入详情界面
                    MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                    openOrderDetail(orderItem.oid);
                    logOrderClick(false, orderItem.logTrackInfo);
                } else if (item.type == 1) {
                    //商品点击进入订单详情
                    MallGoodItem clickItem = (MallGoodItem)item;
                    openOrderDetail(clickItem.oid);
                    MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(clickItem.oid);
                    if (order != null) {
                        logOrderClick(false, order.getLogTrackInfo());
                    }

                }
            }
        }
    }
    /**
     * Started for a result, so an OK return from the detail page rebuilds the list in
     * onActivityResult.
     */
    private void openOrderDetail(long oid) {
        Intent intent = new Intent(MallMyOrderListActivity.this, MallOrderDetailListActivity.class);
        intent.putExtra("id", oid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_ORDER_DETAIL);
    }


    /**
     * 全部展开的订单，删除订单列表中对应订单的所有更多项
     * @param oid
     */
    private void expandOrderGoods(long oid) {
        // Marks every good of the order as expanded and removes that order's show-more row, so
        // getView now loads images for goods that were collapsed.
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                Common.Item item = mItems.get(i);
                if (item != null) {
                    if (item.type == 1) {
                        MallGoodItem goodItem = (MallGoodItem)item;
                        if (goodItem.oid == oid) {
                            goodItem.isExpanded = true;
                            goodItem.isAllExpandedInOrder = true;
                        }
                    } else if (item.type == 4) {
                        MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                        if (orderItem.oid == oid) {
                            mItems.remove(i);
                        }
                    }
                }
            }
            notifyAdapter();
        }
    }

    /**
     * 刷新列表
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when mState is 0. The cursor is one below the last loaded oid, so 1050 gives 1049.
     * The returned request id is kept so the list receiver treats the response as a page.
     */
    private void loadMoreOrders() {
        if (mState == 0) {
            setState(3, false, false);
            mMoreRequestId = BTEngine.singleton().getMallMgr().refreshOrderList(orderStatus, lastOrderId - 1, false);
        }
    }
    private void finishPage() {
        finish();
    }
    @Override
    protected void onImageLoaded(View view, Bitmap bitmap) {
        // Only good rows have a thumb. A bitmap arriving for any other view is ignored, and errors
        // from setThumb are swallowed.
        if (view != null && (view instanceof MallMyOrderGoodItemView)) {
            try {
                ((MallMyOrderGoodItemView)view).setThumb(bitmap);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mIsScroll is true while the user drags or the list flings, and false once it stops.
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
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Logs newly visible rows, then asks for the next page when the last row is on screen,
        // nothing is loading and the last item is the more row. For example, first visible 10 with
        // 5 visible and 15 in total means the bottom is reached.
        trackVisibleItems(view, firstVisibleItem, visibleItemCount);

        boolean load = false;
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            load = true;
        }

        if (load && mState == 0) {
            List<Common.Item> items = mItems;
            if (items != null && items.size() > 0) {
                Common.Item item = items.get(items.size() - 1);
                if (item != null && item.type == 3) {
                    loadMoreOrders();
                }
            }
        }
    }

    private void trackVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // The first call after creation or onResume logs every visible row. Later calls log only
        // the row that newly appears. It is taken at the top when the list moved toward its start,
        // shown by a smaller first index or, with the same first index, a lower top edge of the
        // first child. Otherwise it is taken at the bottom: first 3 with 6 visible and no headers
        // logs item 8.
        if (firstScroll) {
            // Nothing is laid out yet, so firstScroll stays set and the next call tries again.
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;
            int headerCount = getHeaderCount();
            // Rows past the headers are logged with the header offset removed, so list index i
            // maps to mItems index i minus headerCount.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount) {
                    onHeaderVisible();
                } else {
                    logItemView(i - headerCount);
                }
            }
        } else {
            View firstView = view.getChildAt(0);
            int childTop;
            if (firstView == null) {
                childTop = 0;
            } else {
                childTop = firstView.getTop();
            }
            if (firstVisibleItem == lastFirstVisible) {
                if (childTop > lastChildTop) {
                    scrollingDown = true;
                } else if (childTop < lastChildTop) {
                    scrollingDown = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingDown = true;
            } else {
                scrollingDown = false;
            }
            int headerCount = getHeaderCount();
            if (scrollingDown) {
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
                    logItemView(lastVisibleItem - headerCount - 1);
                }
            }
            lastChildTop = childTop;
        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = firstVisibleItem + visibleItemCount;
    }


    /**
     * Returns the ListView's header count, or 0 when there is no list.
     */
    private int getHeaderCount() {
        if (mListView != null && mListView.getHeaderViewsCount() > 0) {
            return mListView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Only seller rows log a View event, so each order is reported once each time its seller row
     * appears. Positions outside mItems are ignored.
     */
    private void logItemView(int position) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            Common.Item item = mItems.get(position);
            if (item != null && item.type == 0) {
                MallOrderCommonItem orderItem = (MallOrderCommonItem) item;
                logOrderClick(true, orderItem.logTrackInfo);
            }
        }
    }

    /**
     * isView chooses between the View and Click event names for the mall analytics log.
     */
    private void logOrderClick(boolean isView, String loginTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click", loginTrackInfo);
    }

    /**
     * These getters let the base class recognise responses to the pay and logistics requests
     * started from this page.
     */
    @Override
    protected int getAddTradeRequestId() {
        return addTradeRequestId;
    }

    @Override
    protected int getLogisticsRequestId() {
        return logisticsRequestId;
    }

    /**
     * Dispatches an operation button by comparing its title with string resources, so the titles
     * must match them exactly. currentOrderId is saved first for later callbacks. For cancel, pos
     * 0 is passed on as the isAlipay flag, and the view-refund title does nothing.
     */
    @Override
    public void onOper(long oid, String title, int pos){
        currentOrderId = oid;
        if (getResources().getString(R.string.str_mall_order_delete_order)
                .equals(title)) {
            showDeleteOrderDialog(oid);
        } else if (getResources().getString(R.string.str_mall_order_detail_delete)
                .equals(title)) {
            boolean isAlipay = (pos == 0);
            showCancelOrderDialog(oid, isAlipay);
        } else if (getResources().getString(R.string.str_mall_order_rebuy)
                .equals(title)) {
            toReBuy(oid);
        }  else if (getResources().getString(R.string.str_mall_order_view_logistics)
                .equals(title)) {
            // The returned id is stored so the base class can match the logistics response. The
            // click is logged only when the manager still has the order.
            logisticsRequestId = toLogistics(oid, false);
            MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(oid);
            if (order != null) {
                AliAnalytics.logMallV3(getPageName(), "Click_Logistics", order.getLogTrackInfo(), null);
            }
        }  else if (getResources().getString(R.string.str_mall_order_add_comment)
                .equals(title)) {
            toCommentGood(oid);
        } else if (getResources().getString(R.string.str_mall_confirm_order)
                .equals(title)) {//确认收货
            showConfirmOrderDlg(oid, false);
        } else if (getResources().getString(R.string.str_mall_order_to_pay)
                .equals(title)) {
            // Loads the order's payment options. With more than one, the choice bar is shown and
            // payment continues in onPayModeSelected; otherwise payment starts at once. When
            // mPayType is 10, the isWechatAppInstall check must pass or nothing happens.
            loadPayModes(oid);
            if (canPayModeClick()) {
                showPayModeBar();
            } else {
                if (mPayType == 10) {
                    if (!isWechatAppInstall()) {
                        return;
                    }
                }

                // The id from toPay is kept for getAddTradeRequestId.
                addTradeRequestId = toPay(oid, false, false);
            }
        } else if (getResources().getString(R.string.str_mall_order_view_refund)
                .equals(title)) {

        } else if (getResources().getString(R.string.str_mall_order_contact_im)
                .equals(title)) {
            // The chat link is read from the order's operation row. Nothing opens and no contact
            // is saved when the row or its imUrl is missing. A link that BTUrl can parse is
            // handled in the app, and any other link opens in a Help web page.
            MallOrderCommonItem item = findOrderItem(oid);
            AliAnalytics.logMallV3(getPageName(), "Click_Service", null);
            if (item != null && !TextUtils.isEmpty(item.imUrl)) {
                BTUrl btUrl = BTUrl.parser(item.imUrl);
                if (btUrl != null) {
                    loadBTUrl(btUrl, null, 1, getPageName());
                } else {
                    Intent intent = new Intent(MallMyOrderListActivity.this,
                            Help.class);
                    intent.putExtra("webview_url", item.imUrl);
                    intent.putExtra("webview_title_type", 1);
                    startActivity(intent);
                }
                saveServiceContact();
            }
        }
    }

    /**
     * Looks only at operation rows (type 6), which carry imUrl. Returns the first one whose oid
     * matches, or null.
     */
    private MallOrderCommonItem findOrderItem(long orderId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 6) {
                    MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                    if (orderItem.oid == orderId) {
                        return orderItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 保存客服为常用联系人
     */
    private void saveServiceContact() {
        // The service contact is saved with uid 0, the service flag set, and the str_im_service
        // string as its nickname.
        IMUsualContactV1 contactV1 = new IMUsualContactV1();
        contactV1.uid = 0L;
        contactV1.isService = true;
        contactV1.nickname = getResources().getString(R.string.str_im_service);
        BTEngine.singleton().getImMgr().saveIMUsualContact(contactV1);
    }

    /**
     * When the order is not in the manager, mSupportedPayInfos keeps its previous value. The bar
     * data is set either way.
     */
    private void loadPayModes(long oid) {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallOrder order = mallMgr.getMallOrder(oid);
        if (order != null) {
            mSupportedPayInfos = order.getSupportedPayInfos();
        }
        setPayModeBarData();
    }
    @Override
    protected boolean canPayModeClick() {
        // The choice bar is shown only with two or more payment options. With zero or one, onOper
        // pays directly.
        return mSupportedPayInfos != null &&
                mSupportedPayInfos.size() > 1;
    }

    @Override
    public void onPayModeSelected(int payType) {
        // Called from the choice bar. Pays for currentOrderId, the order whose pay button was
        // pressed in onOper.
        mPayType = payType;
        if (mPayType == 10) {
            if (!isWechatAppInstall()) {
                return;
            }
        }
        addTradeRequestId = toPay(currentOrderId, false, false);
    }

    @Override
    public void onResume() {
        // firstScroll is reset so that rows visible when the page returns are logged as viewed
        // again.
        super.onResume();
        if (mListView != null) {
            firstScroll = true;
            trackVisibleItems(mListView, mListView.getFirstVisiblePosition(),
                    mListView.getChildCount());
        }
    }

    /**
     * Called by trackVisibleItems for visible header rows; it has no body.
     */
    private void onHeaderVisible() {
    }

    @Override
    protected boolean isOrderList() {
        return true;
    }

    @Override
    public String getPageName() {
        return "Mall_My_Order";
    }

    /**
     * Draws mItems by item type and reuses recycled views per type. Its count and items always
     * reflect the activity's current mItems.
     */
    class OrderListAdapter extends BaseAdapter {
        private Context context;

        OrderListAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems != null && position >= 0
                    && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions; item identity is not tracked here.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item type, so every type stored in mItems must lie from 0 to 7
            // to fit getViewTypeCount.
            Common.Item item = (Common.Item)getItem(position);
            return item.type;
        }

        @Override
        public int getViewTypeCount() {
            return 8;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item)getItem(position);
            if (item == null) {
                return null;
            }
            // A recycled convertView only comes back for an item of the same type, because
            // recycling is keyed on item.type. That keeps the casts below in line with the view
            // built for that type.
            View v = convertView;
            if (v == null) {
                final int type = item.type;
                if (type == 1) {
                    v = new MallMyOrderGoodItemView(context);
                } else if (type == 0) {
                    v = LayoutInflater.from(context).inflate(R.layout.mall_my_order_seller_list_item, parent, false);
                } else if (type == 4) {
                    v = LayoutInflater.from(context).inflate(R.layout.mall_my_order_good_more_list_item, parent, false);
                } else if (type == 5) {
                    v = LayoutInflater.from(context).inflate(R.layout.mall_my_order_price_list_item, parent, false);
                } else if (type == 6) {
                    v = new MallMyOrderOperItemView(context);
                } else if (type == 7) {
                    v = new ImageView(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height));
                    v.setLayoutParams(lp);
                    ImageView iv = (ImageView)v;
                    iv.setImageDrawable(new ColorDrawable(0));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    // Any other type, in practice the more row (type 3), uses the list_more layout
                    // with a holder for its progress bar.
                    v = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
                    Common.MoreItemHolder holder = new Common.MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if (item.type == 1) {
                if (v instanceof MallMyOrderGoodItemView) {
                    final MallGoodItem goodItem = (MallGoodItem)item;
                    MallMyOrderGoodItemView iv = (MallMyOrderGoodItemView)v;
                    iv.setInfo(goodItem, true, false);
                    iv.setBottomLineIvMargin(goodItem);
                    // Collapsed goods are bound without loading images. An expanded good with an
                    // image page set reuses the page view cached under its oid and gid, or builds
                    // and caches a new one. loadState becomes 2 when a view is shown and 0 when
                    // none could be built. Without a page set, the thumb is cleared and the photo
                    // is loaded at thumb size.
                    if (goodItem.isExpanded) {
                        if (goodItem.imgPageSet != null) {
                            MallImgPageView pageView = getPageViewFromCache(goodItem.oid, goodItem.gid);
                            if (pageView != null) {
                                goodItem.loadState = 2;
                                iv.addPageView(pageView);
                            } else {
                                pageView = initPageView(goodItem.imgPageSet,
                                        mThumbWidth, mThumbHeight, mDensity, mHandler);
                                if (pageView != null) {
                                    iv.addPageView(pageView);
                                    addPageViewToCache(goodItem.oid, goodItem.gid, pageView);
                                    //增加商品缓存
                                    goodItem.loadState = 2;
                                } else {
                                    goodItem.loadState = 0;
                                }
                            }
                        } else {
                            iv.setThumb(null);
                            goodItem.loadState = 2;
                            BTImageLoader.loadImage(MallMyOrderListActivity.this, goodItem.photo,
                                    mThumbWidth, mThumbHeight, iv.getThumbTarget());
                        }
                    }
                }
            } else if (item.type == 0) {
                MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                //设置卖家信息
                TextView statusTv = (TextView)v.findViewById(R.id.tv_status);
                statusTv.setText(orderItem.statusText);
                TextView tvSeller = (TextView)v.findViewById(R.id.tv_seller);
                if (!TextUtils.isEmpty(orderItem.sellerNick)) {
                    tvSeller.setText(orderItem.sellerNick);
                } else {
                    tvSeller.setText("");
                }
                //卖家布局与商品之间的分割线
                ImageView lineIv = (ImageView)v.findViewById(R.id.iv_line);
                lineIv.setVisibility(View.VISIBLE);
            } else if (item.type == 4) {
                MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                TextView tvCount = (TextView)v.findViewById(R.id.tv_count);
                // Shows how many goods are hidden: goodsNum minus the two shown, so 5 goods gives
                // 3.
                String msg = getResources().getString(R.string.str_mall_order_good_more_title, orderItem.goodsNum - 2);
                if (tvCount != null) {
                    tvCount.setText(msg);
                }
            } else if (item.type == 5) {
                MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                TextView tvCount = (TextView)v.findViewById(R.id.tv_count);
                // The good count is hidden when custom is 4, the same case in which addOrderItems
                // leaves out the operation row.
                if (orderItem.custom != 4){
                    tvCount.setVisibility(View.VISIBLE);
                    String count = getResources().getString(R.string.str_mall_order_good_count, orderItem.goodCount);
                    tvCount.setText(count);
                }else{
                    tvCount.setVisibility(View.GONE);
                }
                //实付款总额
                TextView tvPrice = (TextView)v.findViewById(R.id.tv_price);
                // orderPayment is divided by 100 and shown with two decimals in the default
                // locale, so 12345 is shown as 123.45.
                float price = (float)((float)orderItem.orderPayment / 100f);
                TextView tvBWallet = (TextView)v.findViewById(R.id.tv_btime_wallet);
                String priceTxt = getResources().getString(R.string.str_mall_price, String.format(Locale.getDefault(), "%.2f", price));
                tvPrice.setText(priceTxt);
                tvBWallet.setVisibility(View.GONE);
            } else if (item.type == 6) {
                if (v instanceof MallMyOrderOperItemView) {
                    MallMyOrderOperItemView operItemView = (MallMyOrderOperItemView)v;
                    MallOrderCommonItem orderItem = (MallOrderCommonItem)item;
                    // Routes this row's buttons to onOper on this activity.
                    operItemView.setOnOperClickListener(MallMyOrderListActivity.this);
                    operItemView.setInfo(orderItem);
                    operItemView.setOperGravity(Gravity.TOP | Gravity.RIGHT);
                }
            } else {
                Common.MoreItemHolder holder = (Common.MoreItemHolder)v.getTag();
                if (holder != null) {
                    // The spinner on the more row shows only while mIsGetMore is set.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return v;
        }
    }

}
