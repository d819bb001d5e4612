/*
 * Base screen for mall order pages that places trades, routes payment outcomes and keeps
 * order-list rows in step with loading and image state. toPay builds a MallTrade either from one
 * cached order or from a copy of the temporary order set with undeliverable goods removed, then
 * sends it through MallMgr and returns the request id. Three message-looper receivers handle the
 * add-trade, pay and logistics replies, and act only when the reply's request id matches one that
 * subclasses expose through getAddTradeRequestId, mPayRequestId or getLogisticsRequestId.
 * onPayReturn then opens the result screen, sets a result or finishes, depending on role flags
 * that subclasses override and that all default to false here. The list helpers share mItems and
 * mListView: setState drives the progress and refresh views, setIsGetMore updates the load-more
 * row, and loadImageDone matches image results to goods rows by an "oid-gid" key, the same key
 * used by the page view cache.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AddPhotoHelper;
import com.dw.btime.AliAnalytics;
import com.dw.btime.BTUrlBaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.img.ImgPage;
import com.bravero.img.ImgPageSet;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallGoods;
import com.bravero.webser.mall.api.MallLogistics;
import com.dw.btime.dto.mall.MallLogisticsRes;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.dto.mall.MallTrade;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.dto.mall.MallTradeRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallMyOrderGoodItemView;
import com.dw.btime.mall.view.MallPayModeBar;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most callbacks from the photo helper, return-click and pay-mode interfaces are empty here and
 * are left for subclasses to fill in.
 */
public class MallOrderBaseActivity extends BTUrlBaseActivity
        implements AddPhotoHelper.OnHelperResultListener, MallMyOrderGoodItemView.OnReturnClickListener, MallPayModeBar.OnPayModeSelectedListener {
    /**
     * Row view types for mItems. setIsGetMore looks for TYPE_MORE, and loadImageDone casts
     * TYPE_GOOD rows to MallGoodItem, so a good row must be built as that class.
     */
    protected static final int TYPE_SELLER = 0;
    protected static final int TYPE_GOOD = 1;
    protected static final int TYPE_TIP = 2;
    protected static final int TYPE_MORE = 3;
    protected static final String TIME_SUFFIX = "time%";
    protected static final int OFFSET_TIME = 1000;

    protected TitleBar mTitleBar;
    protected RefreshableView mUpdateBar;
    protected View mEmpty;
    protected View mProgress;

    protected ListView mListView;
    protected List<Common.Item> mItems;
    /**
     * A single shared load-more row; a subclass can append this same instance to mItems rather
     * than build a new one.
     */
    protected Common.Item mMoreItem = new Common.Item(TYPE_MORE);

    /**
     * Holds the last value passed to setState; that method shows how each value drives the
     * progress view and the refresh bar.
     */
    protected int mState;
    protected boolean mIsGetMore;

    protected int mMoreRequestId = 0;
    /**
     * Holds the id returned by payFreeTrade. The /pay/trade receiver acts only on a reply carrying
     * this id, and 0 means no such request is pending.
     */
    protected int mPayRequestId = 0;

    protected int mThumbWidth;
    protected int mThumbHeight;
    /**
     * Screen density read in onCreate, which subclasses can use to scale sizes such as thumbnails.
     */
    protected float mDensity;
    /**
     * True between onPause and onResume. While it is true the receivers skip their error popups,
     * but they still handle successful replies.
     */
    protected boolean mPause = false;

    protected MallPayModeBar mMallPayModeBar;
    protected List<MallTradePayInfo> mSupportedPayInfos;
    /**
     * Written by setPayModeBarData from the selected pay option and copied into every trade that
     * toPay builds.
     */
    protected int mPayType;
    /**
     * Keyed by buildPageViewKey. It is created lazily in addPageViewToCache and dropped in
     * onDestroy.
     */
    protected HashMap<String, MallImgPageView> mPageViewCache;
    protected AddPhotoHelper mAddPhotoHelper;
    /**
     * Set once an add-trade reply succeeds and returned to the caller as has_order_in_cloud by
     * onPayReturn on the confirm path.
     */
    protected boolean mIsTradeAdded = false;
    /**
     * Passed unchanged to requestAddTrade; it stays -1 unless a subclass sets it.
     */
    protected long mAid = -1L;
    /**
     * One bold style instance that every call to setTextBold reuses.
     */
    private StyleSpan boldSpan;

    /**
     * Rebuilt on each successful add-trade reply from the oids of the trade's orders. Orders with
     * a null oid are left out.
     */
    private ArrayList<Long> orderIds = null;

    /**
     * Gets one list per non-null order, added even when that order has no oid. Its indexes
     * therefore follow the orders, not the entries of orderIds.
     */
    private ArrayList<ArrayList<Long>> goodsIdLists = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set up here so that onActivityResult can forward results to it and
        // onDestroy can release it.
        mAddPhotoHelper = new AddPhotoHelper();
        mAddPhotoHelper.initHelper(this, false, this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mDensity = dm.density;
        boldSpan = new StyleSpan(Typeface.BOLD);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles the reply to the trade request sent by toPay. On success it records the order
        // and goods ids, then starts the payment path chosen by the returned pay info type.
        registerMessageReceiver("/mall/v5/trade/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // This runs before the request-id check, so any add-trade reply closes the wait
                // dialog, even one meant for another screen.
                hideWaitDialog();
                Bundle bundle = msg.getData();
                // The order id comes back in the reply bundle and defaults to 0; it is passed on
                // to whichever payment path runs.
                long orderId = bundle.getLong("item_id", 0L);
                int requestId = bundle.getInt("requestId", 0);
                // The base getter returns 0, and a 0 id is rejected, so nothing happens here
                // unless a subclass returns the id it got from toPay.
                if (getAddTradeRequestId() == requestId && requestId != 0) {
                    if (isMessageOK(msg)) {
                        mIsTradeAdded = true;
                        MallTradeRes mallTradeRes = (MallTradeRes) msg.obj;
                        if (mallTradeRes != null) {
                            // The lists are reused across replies and cleared first, so they only
                            // ever hold the latest trade's contents.
                            if (orderIds == null) {
                                orderIds = new ArrayList<Long>();
                            } else {
                                orderIds.clear();
                            }
                            if (goodsIdLists == null) {
                                goodsIdLists = new ArrayList<ArrayList<Long>>();
                            } else {
                                goodsIdLists.clear();
                            }
                            MallTradePayInfo mallTradePayInfo = mallTradeRes.getPayInfo();
                            MallTrade mallTrade = mallTradeRes.getTrade();
                            long tid = 0;
                            List<MallOrder> items = null;
                            String logTrackInfo = null;
                            if (mallTrade != null) {
                                // A null tid becomes 0. That blocks the free-trade branch below,
                                // which needs a tid greater than 0.
                                tid = mallTrade.getTid() == null ? 0 : mallTrade.getTid();
                                items = mallTrade.getOrders();
                                logTrackInfo = mallTrade.getLogTrackInfo();
                            }
                            if (items != null && !items.isEmpty()) {
                                for (MallOrder order : items) {
                                    if (order == null) {
                                        continue;
                                    }
                                    if (order.getOid() != null) {
                                        orderIds.add(order.getOid());
                                    }
                                    ArrayList<Long> goodsIdList = new ArrayList<Long>();
                                    List<MallGoods> goodsList = order.getGoodsList();
                                    if (goodsList != null && !goodsList.isEmpty()) {
                                        for (MallGoods goods : goodsList) {
                                            if (goods == null) {
                                                continue;
                                            }
                                            if (goods.getGid() != null) {
                                                goodsIdList.add(goods.getGid());
                                            }
                                        }
                                    }
                                    goodsIdLists.add(goodsIdList);
                                }
                            }
                            // The branch is chosen by pay type. Type 2 calls pay with the URL and
                            // type 6, but only if the URL is non-empty. Type 20 sends payFreeTrade
                            // when tid is positive. Type 10 calls payWechat with type 19. A null
                            // pay info, a null type or any other type starts no payment.
                            if (mallTradePayInfo != null && mallTradePayInfo.getType() != null) {
                                if (mallTradePayInfo.getType() == 2) {
                                    if (!TextUtils.isEmpty(mallTradePayInfo.getUrl())) {
                                        pay(orderId, tid, mallTradePayInfo.getUrl(), 6, logTrackInfo);
                                    }
                                } else if (mallTradePayInfo.getType() == 20) {
                                    if (tid > 0) {
                                        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                                        // The id is stored so the /pay/trade receiver accepts the
                                        // matching reply. The wait dialog is shown again because
                                        // it was already hidden at the top of this handler.
                                        mPayRequestId = mallMgr.payFreeTrade(tid, orderId, logTrackInfo);
                                        showWaitDialog();
                                    }
                                } else if (mallTradePayInfo.getType() == 10) {
                                    payWechat(mallTradePayInfo.getUrl(), 19, orderId, tid, logTrackInfo);
                                }
                            }
                        }
                    } else {
                        // id card of the receiver is missing
                        if (msg.arg1 == 14060) {
                            showIdCardMissingDialog();
                        } else if (!mPause) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(MallOrderBaseActivity.this, getErrorInfo(msg));
                            } else {
                                CommonUI.showError(MallOrderBaseActivity.this, msg.arg1);
                            }
                        }
                    }
                }
            }
        });

        // Turns the reply to payFreeTrade into a call to onPayReturn. The result is 100 on success
        // and 1 otherwise, with a null URL, type 20 and tag "Pay". The trade id, order id and log
        // info are read back from the reply bundle.
        registerMessageReceiver("/pay/trade", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (mPayRequestId == requestId && requestId != 0) {
                    long tradeId = bundle.getLong("mall_trade_id", 0L);
                    long orderId = bundle.getLong("mall_order_id", 0L);
                    String logTrackInfo = bundle.getString("mall_log_track_info");
                    onPayReturn(
                            isMessageOK(msg) ? 100 : 1,
                            orderId,
                            tradeId,
                            null,
                            20,
                            "Pay",
                            logTrackInfo);
                    // Only the last two fields of the log extras are filled: the pay type 20 as a
                    // string and the success flag as "1" or "0".
                    HashMap<String, String> ext = AliAnalytics.getLogExtInfo(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            String.valueOf(20),
                            isMessageOK(msg) ? "1" : "0");
                    AliAnalytics.logMallV3(getPageName(), "Pay", logTrackInfo, ext);
                }
            }
        });
        // Handles the reply to toLogistics. A logistics URL that BTUrl.parser accepts is handled
        // in-app by onQbb6Click. Any other non-empty URL opens MallLogisticsActivity as
        // "webview_url". An empty URL does nothing.
        registerMessageReceiver("/mall/v4/logistics/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (getLogisticsRequestId() == requestId && requestId != 0) {
                    if (isMessageOK(msg)) {
                        MallLogisticsRes mallLogisticsRes = (MallLogisticsRes) msg.obj;
                        if (mallLogisticsRes != null) {
                            MallLogistics mallLogistics = mallLogisticsRes.getData();
                            if (mallLogistics != null && !TextUtils.isEmpty(mallLogistics.getUrl())) {
                                // A non-null parse result sends the URL to onQbb6Click; a null
                                // result falls back to the web screen.
                                BTUrl btUrl = BTUrl.parser(mallLogistics.getUrl());
                                if (btUrl != null) {
                                    onQbb6Click(mallLogistics.getUrl());
                                } else {
                                    Intent intent = new Intent(MallOrderBaseActivity.this, MallLogisticsActivity.class);
                                    intent.putExtra("webview_url", mallLogistics.getUrl());
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        if (!mPause) {
                            if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                                CommonUI.showError(MallOrderBaseActivity.this, getErrorInfo(msg));
                            } else {
                                // When the server sends no error text, a fixed logistics error tip
                                // is shown instead.
                                CommonUI.showError(MallOrderBaseActivity.this, getResources().getString(R.string.str_mall_order_detail_logistics_error_tip));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * This must run after the content view is set, because it looks up the bar by id. Until it
     * runs, setPayModeBarData and showPayModeBar do nothing.
     */
    protected void initPayModeBar() {
        mMallPayModeBar = (MallPayModeBar) findViewById(R.id.pay_mode_bar);
        mMallPayModeBar.setOnPayModeSelectedListener(this);
    }

    /**
     * Gives the bar the supported options, then takes mPayType from the first option that is
     * selected and has a non-null type. For example, with [null, type 2 not selected, type 10
     * selected], mPayType becomes 10. If no option is selected, mPayType keeps its earlier value.
     */
    protected void setPayModeBarData() {
        if (mMallPayModeBar != null) {
            mMallPayModeBar.setData(mSupportedPayInfos);
            if (mSupportedPayInfos != null && !mSupportedPayInfos.isEmpty()) {
                for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                    MallTradePayInfo payInfo = mSupportedPayInfos.get(i);
                    if (payInfo == null) {
                        continue;
                    }
                    if (payInfo.isSelected() && payInfo.getType() != null) {
                        mPayType = payInfo.getType();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the bar with the pay type currently held, so setPayModeBarData should run first.
     */
    protected void showPayModeBar() {
        if (mMallPayModeBar != null) {
            mMallPayModeBar.show(mPayType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onReturn(long oid, int gid) {

    }

    /**
     * A payResult of 100 counts as success. On success it marks the order paid, broadcasts
     * MSG.PAY.SUCCEED with the order id, and then checks the role flags in order: knowledge pay,
     * buy-immediately, confirm, and anything else. Only the first true flag decides what happens
     * next.
     */
    @Override
    public void onPayReturn(int payResult, long orderId, long tradeId,
                            String url, int type, String tag, String logTrackInfo) {
        if (payResult == 100) {
            BTEngine.singleton().getMallMgr().updateOrderAfterPaySucceed(this, orderId);
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.getData().putLong("item_id", orderId);
            BTEngine.singleton().getMessageLooper().sendMessage("MSG.PAY.SUCCEED", msg);
            // Knowledge pay shows only a tip and sends the course result, then closes with a
            // fade-out animation and never opens the result screen.
            if (isKnowledgePay()) {
                CommonUI.showTipInfo(this, R.string.str_mall_pay_succeed);
                MallMgr.sendCoursePayResultMsg(true);
                finish();
                overridePendingTransition(0, R.anim.largeview_fade_out);
            } else if (isBuyImmediately()) {
                startPayResultActivity(payResult, orderId, tradeId, url, type, tag, logTrackInfo);
                finish();
            } else if (isConfirm()) {
                Intent data = new Intent();
                if (isFromPrepare()) {
                    data.putExtra("id", getPreparePos());
                }
                data.putExtra("has_order_in_cloud", mIsTradeAdded);
                setResult(RESULT_OK, data);
                startPayResultActivity(payResult, orderId, tradeId, url, type, tag, logTrackInfo);
                finish();
            } else {
                // Screens that have no role flag set open the result screen but stay open
                // underneath it.
                startPayResultActivity(payResult, orderId, tradeId, url, type, tag, logTrackInfo);
            }
        } else {
            // On failure, knowledge pay shows only a tip and stays open. The confirm path still
            // returns RESULT_OK with the same extras as on success.
            if (isKnowledgePay()) {
                CommonUI.showTipInfo(this, R.string.str_mall_pay_failed);
            } else {
                if (isConfirm()) {
                    Intent data = new Intent();
                    if (isFromPrepare()) {
                        data.putExtra("id", getPreparePos());
                    }
                    data.putExtra("has_order_in_cloud", mIsTradeAdded);
                    setResult(RESULT_OK, data);
                    startPayResultActivity(payResult, orderId, tradeId, url, type, tag, logTrackInfo);
                    finish();
                } else {
                    startPayResultActivity(payResult, orderId, tradeId, url, type, tag, logTrackInfo);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAddPhotoHelper != null) {
            // Forwards results to the photo helper so that its pick and capture flows can finish.
            mAddPhotoHelper.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // After this runs mItems is null, so any late call to setIsGetMore or loadImageDone
        // returns early.
        super.onDestroy();
        if(mAddPhotoHelper != null){
            mAddPhotoHelper.unInitHelper();
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        clearPageViewCache();
        if (mMallPayModeBar != null) {
            mMallPayModeBar.destory();
        }
        if (goodsIdLists != null) {
            goodsIdLists.clear();
            goodsIdLists = null;
        }
        if (orderIds != null) {
            orderIds.clear();
            orderIds = null;
        }
    }

    /**
     * Builds a trade with the current user's uid and mPayType. In order-list mode the single
     * cached order for oid supplies the orders, coupon and rebate; if the order is not cached, all
     * three are null. Otherwise they come from the cached temporary order set, with undeliverable
     * goods filtered out. The returned request id should be exposed through getAddTradeRequestId
     * so that the add-trade receiver accepts the reply.
     */
    protected int toPay(long oid, boolean isCouponSelected, boolean isRebateSelected) {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallTrade trade = new MallTrade();
        trade.setUid(BTEngine.singleton().getUserMgr().getUID());
        ArrayList<MallOrder> newOrders = null;
        if (isOrderList()) {
            MallOrder order = mallMgr.getMallOrder(oid);
            MallCouponData coupon = null;
            MallFullRebateData rebateData = null;
            if (order != null) {
                coupon = order.getCoupon();
                rebateData = order.getRebateData();
                newOrders = new ArrayList<MallOrder>();
                newOrders.add(order);
            }
            trade.setPayType(mPayType);
            trade.setCoupon(coupon);
            trade.setRebateData(rebateData);
            trade.setOrders(newOrders);
        } else {
            MallOrdersRes mallOrdersRes = mallMgr.getTempMallOrdersRes();
            MallCouponData coupon = null;
            MallFullRebateData rebateData = null;
            if (mallOrdersRes != null) {
                // Filtering runs on a copy, so the cached temporary set keeps its undeliverable
                // goods while the trade leaves them out.
                newOrders = filterOrders(mallOrdersRes.getList());
                coupon = mallOrdersRes.getCoupon();
                rebateData = mallOrdersRes.getRebateData();
            }
            trade.setPayType(mPayType);
            trade.setCoupon(coupon);
            trade.setRebateData(rebateData);
            trade.setOrders(newOrders);
        }
        reportAlipayExist(newOrders);
        // The dialog stays up until the add-trade receiver hides it.
        showWaitDialog();
        return mallMgr.requestAddTrade(trade, oid, isCouponSelected, isRebateSelected, mAid);
    }

    /***
     * 过滤不可配送的商品
     *
     * @param orders
     */
    private ArrayList<MallOrder> filterOrders(ArrayList<MallOrder> orders) {
        // Returns null when the input is null or the copy fails. Orders whose goods are all
        // removed stay in the list with empty goods.
        if (orders == null) {
            return null;
        }
        ArrayList<MallOrder> newOrders = cloneOrders(orders);
        if (newOrders == null) {
            return null;
        }
        for (MallOrder order : newOrders) {
            removeFarawayGoods(order);
        }
        return newOrders;
    }

    /**
     * Changes the given order in place. Matches are gathered first and removed after the loop,
     * because removing from the list while iterating it would throw
     * ConcurrentModificationException.
     */
    private void removeFarawayGoods(MallOrder order) {
        if (order == null) {
            return;
        }
        List<MallGoods> goodsList = order.getGoodsList();
        List<MallGoods> delList = new ArrayList<MallGoods>();
        if (goodsList != null) {
            for (MallGoods goods : goodsList) {
                if (goods == null) {
                    continue;
                }
                if (MallUtils.isFarawayLocal(goods)) {
                    delList.add(goods);
                }
            }
            goodsList.removeAll(delList);
        }
    }

    /**
     * Makes a deep copy through a Gson JSON round trip, so the copy holds only the fields Gson
     * serialises. A parse failure is printed and null is returned.
     */
    private ArrayList<MallOrder> cloneOrders(ArrayList<MallOrder> orders) {
        if (orders == null) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        String str = gson.toJson(orders);
        ArrayList<MallOrder> newOrders = null;
        // The anonymous TypeToken subclass keeps the generic type ArrayList<MallOrder>, which
        // fromJson needs to build MallOrder elements rather than maps.
        Type type = new TypeToken<ArrayList<MallOrder>>() {
        }.getType();
        try {
            newOrders = gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newOrders;
    }

    /**
     * Checks whether a fixed package is installed and logs an analytics event whose Result is "0"
     * when it is installed and "1" when it is not.
     */
    private void reportAlipayExist(ArrayList<MallOrder> orders) {
        boolean exist = AppUtils.checkApkExist(this, "com.eg.android.AlipayGphone");
        int check = exist ? 0 : 1;
        Map<String, String> flurry = new HashMap<>();
        flurry.put("Result", String.valueOf(check));
        Flurry.logEvent("Check Alipay exist", flurry);
    }

    /**
     * The state is stored first, then applied. State 1 shows the progress view and hides the
     * refresh bar. State 3 turns on the load-more spinner and disables pull refresh. State 2 hides
     * progress and starts the refresh animation unless noRefresh is set. Any other value, such as
     * 0 from message 7, shows the bar, hides progress, clears the spinner and ends refreshing.
     */
    protected void setState(int state, boolean noRefresh, boolean isTop) {
        mState = state;
        if (mState == 1) {
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (state == 3) {
            setIsGetMore(true);
            if (null != mUpdateBar) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (state == 2) {
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }

            if (null != mUpdateBar) {
                if (!noRefresh) {
                    // startRefresh gets the inverse of isTop.
                    mUpdateBar.startRefresh(!isTop);
                }
            }

        } else {
            if (null != mUpdateBar) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
            setIsGetMore(false);
            if (null != mUpdateBar) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }

        }
    }

    @Override
    public void setIsGetMore(boolean isGet) {
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGet;
        int headerCount = mListView.getHeaderViewsCount();
        int pos = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            Common.Item item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.type == TYPE_MORE) {
                if (i >= pos - headerCount && i < pos - headerCount + count) {
                    View view = (View) mListView.getChildAt(i - pos + headerCount);
                    if (view != null) {
                        View progress = view.findViewById(R.id.more_item_progress);
                        if (mIsGetMore) {
                            if (progress != null) {
                                progress.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // The loop stops at the first more row whether or not it is visible, so only one
                // such row is ever updated.
                break;
            }
        }
    }

    /**
     * Card mode uses the shared empty view helper, and list mode fills in the empty order prompt
     * here.
     */
    protected void setEmptyVisible(boolean isVisible, boolean isCardMode) {
        if (!isCardMode) {
            showEmptyPrompt(isVisible);
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, this, isVisible, isCardMode);
        }
    }

    private void showEmptyPrompt(boolean isVisible) {
        if (mEmpty != null) {
            if (isVisible) {
                TextView textView = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
                if (textView != null) {
                    String textTipsStr = getResources().getString(R.string.empty_prompt_no_order);
                    if (!TextUtils.isEmpty(textTipsStr)) {
                        textView.setText(textTipsStr);
                    }
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mall_empty_orderlist, 0, 0);
                    // Turns 25dp into pixels for the current screen before using it as the gap
                    // between the icon and the text.
                    int pad25 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                    textView.setCompoundDrawablePadding(pad25);
                    textView.setTextColor(getResources().getColor(R.color.color_light_gray_969696));
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    // If the layout has no prompt text view, the empty view is still shown, just
                    // without the text set up here.
                    mEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                mEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hooks for subclasses: they draw a loaded bitmap into a row view and start or stop image
     * loading.
     */
    protected void onImageLoaded(View v, Bitmap image) {

    }

    protected void startImageLoad() {
    }

    protected void stopImageLoad() {
    }

    /**
     * Finds the goods row whose "oid-gid" key equals tag; for example, tag "12-34" matches oid 12
     * and gid 34. It acts only when the photo's loadState is 1, and then clears loadTag. With a
     * bitmap, a visible row gets state 2 and onImageLoaded, while an off-screen row gets 0.
     * Without a bitmap, the state becomes 0 when taskId is -1 and 3 otherwise.
     */
    protected void loadImageDone(String tag, int taskId, Bitmap image) {
        if (mItems == null || mListView == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            Common.Item item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.type == TYPE_GOOD) {
                MallGoodItem goodItem = (MallGoodItem) item;
                if (!TextUtils.isEmpty(tag)) {
                    String str = buildPageViewKey(goodItem.oid, goodItem.gid);
                    if (tag.equals(str)) {
                        if (goodItem.photo == null) {
                            // A matching row with no photo ends the search, because keys are taken
                            // to be unique across rows.
                            break;
                        }
                        ActiListItem.ItemPhoto photo = goodItem.photo;
                        if (photo.loadState == 1) {
                            int headerCount = mListView.getHeaderViewsCount();
                            int pos = mListView.getFirstVisiblePosition();
                            int count = mListView.getChildCount();
                            photo.loadTag = null;
                            if (image != null) {
                                photo.loadState = 2;
                                if (i >= pos - headerCount && i < pos - headerCount + count) {
                                    View v = mListView.getChildAt(i - pos + headerCount);
                                    onImageLoaded(v, image);
                                } else {
                                    photo.loadState = 0;
                                }
                            } else {
                                if (taskId == -1) {
                                    photo.loadState = 0;
                                } else {
                                    photo.loadState = 3;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The map is set to null rather than only cleared, so the next addPageViewToCache builds a new
     * one.
     */
    protected void clearPageViewCache() {
        if (mPageViewCache != null) {
            mPageViewCache.clear();
            mPageViewCache = null;
        }
    }

    /**
     * Null views are ignored. A view for an oid and gid already in the cache replaces the old
     * entry.
     */
    public void addPageViewToCache(long oid, long gid, MallImgPageView view) {
        if (view == null) {
            return;
        }
        if (mPageViewCache == null) {
            mPageViewCache = new HashMap<String, MallImgPageView>();
        }
        String key = buildPageViewKey(oid, gid);
        if (mPageViewCache.containsKey(key)) {
            mPageViewCache.remove(key);
        }
        mPageViewCache.put(key, view);
    }


    /**
     * Builds a view from only the first page of the set, passing the list size as the page total.
     * It returns null when the set is null or has no pages.
     */
    protected MallImgPageView initPageView(ImgPageSet pageSet, int photoWidth, int photoHeight, float density, Handler handler) {
        if (pageSet != null) {
            ArrayList<ImgPage> list = pageSet.getRetPageList();
            if (list != null && list.size() > 0) {
                MallImgPageView view = new MallImgPageView(this);
                view.init(this, list.get(0), photoWidth, photoHeight, density, 0, list.size(), -100, handler, 1.0f, false, false);
                return view;
            }
        }
        return null;
    }

    /**
     * The shared key format for the cache and for image tags; oid 12 and gid 34 give "12-34".
     */
    private String buildPageViewKey(long oid, long gid) {
        return String.format("%d-%d", oid, gid);
    }

    /**
     * Returns null when the cache has not been created or has no entry for the pair.
     */
    public MallImgPageView getPageViewFromCache(long oid, long gid) {
        MallImgPageView pageView = null;
        String key = buildPageViewKey(oid, gid);
        if (mPageViewCache != null && mPageViewCache.containsKey(key)) {
            pageView = mPageViewCache.get(key);
        }
        return pageView;
    }

    @Override
    public void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        switch (msg.what) {
            case 7:
                setState(0, false, false);
                break;
            case 8:
                onTimeUpdate();
                break;
        }
    }

    /**
     * Role flags default to false. Subclasses override them to choose the branches in onPayReturn
     * and toPay.
     */
    protected boolean canPayModeClick() {
        return false;
    }

    protected boolean isPrepare() {
        return false;
    }

    protected boolean isOrderList() {
        return false;
    }

    protected boolean isGoodCard() {
        return false;
    }

    protected boolean isBuyImmediately() {
        return false;
    }

    protected boolean isDetail() {
        return false;
    }

    protected boolean isConfirm() {
        return false;
    }

    protected boolean isKnowledgePay() {
        return false;
    }

    /**
     * Both request-id getters return 0 here, so the add-trade and logistics receivers ignore every
     * reply until a subclass returns its stored id.
     */
    protected int getAddTradeRequestId() {
        return 0;
    }

    protected int getLogisticsRequestId() {
        return 0;
    }

    /**
     * Empty hook; a subclass can store the id from toLogistics here and return it from
     * getLogisticsRequestId.
     */
    protected void setLogisticsRequestId(int requestId) {

    }

    protected void onTimeUpdate() {

    }

    /**
     * The pay URL and order id are added only on failure. A successful result carries just the
     * result, trade id, type and log info.
     */
    private void startPayResultActivity(int payResult, long orderId, long tradeId,
                                        String url, int type, String tag, String logTrackInfo) {
        boolean isPaySucceed = (payResult == 100);
        Intent intent = new Intent(MallOrderBaseActivity.this, MallPayResultActivity.class);
        intent.putExtra("mall_pay_result", payResult);
        intent.putExtra("mall_trade_id", tradeId);
        intent.putExtra("mall_pay_type", type);
        intent.putExtra("mall_log_track_info", logTrackInfo);
        if (!isPaySucceed) {
            intent.putExtra("mall_pay_url", url);
            intent.putExtra("mall_order_id", orderId);
        }
        startActivity(intent);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * The photo and video callbacks below do nothing here; subclasses that use the helper override
     * the ones they need.
     */
    @Override
    public void onSelectPhoto(String path, long tag, boolean selectFromCloud) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> paths, long[] tags, int[] seq, int[] total, boolean selectFromCloud, int ori) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> ids, ArrayList<String> localPaths) {

    }

    @Override
    public void onEditPhoto(String src, String dst) {

    }

    @Override
    public void onCaptureVideo(String url, Uri photo, int width, int height,
                               long time, int size, int mode, int seq, int total,
                               int position, int x, int y) {

    }

    @Override
    public void onEditVideo(String url, int width, int height, long time, int size, String cloudId) {

    }

    @Override
    public void onSelectCloudVideo(String cloud) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> urls, long[] tags, int[] widths, int[] heights, long[] times) {

    }

    /**
     * The OK button confirms the order. isGoodCard is passed on as the isFromCart argument of
     * confirmOrder.
     */
    protected void showConfirmOrderDlg(final long orderId, final boolean isGoodCard) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_confirm_order_text,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        confirmOrder(orderId, isGoodCard);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The request id from requestConfirmOrder is not kept, so no receiver registered in this class
     * matches its reply.
     */
    private void confirmOrder(long orderId, boolean isFromCart) {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        mallMgr.requestConfirmOrder(orderId, isFromCart);
        showWaitDialog();
    }

    /**
     * This dialog has only a confirm button, because 0 is passed as the negative label. Confirming
     * calls the toIdCard hook.
     */
    private void showIdCardMissingDialog() {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_id_card_not_exist_error,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm,
                0,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        toIdCard();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    protected void toIdCard() {

    }

    /**
     * A cancelable order goes straight to the reasons dialog. Otherwise a warning appears whose
     * negative button, labelled as confirm, goes on to the reasons dialog, while the positive undo
     * button just closes it.
     */
    protected void showCancelOrderDialog(final long oid, boolean isCanCancel) {
        if (isCanCancel) {
            showCancelReasonsDialog(oid);
        } else {
            BTDialog.showCommonDialog(
                    MallOrderBaseActivity.this,
                    R.string.str_mall_cancel_tip,
                    R.string.str_mall_cancel_order_text1,
                    R.layout.bt_custom_hdialog, true,
                    R.string.str_mall_cancel_undo,
                    R.string.str_mall_cancel_confirm,
                    new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                            showCancelReasonsDialog(oid);
                        }
                    });
        }
    }

    protected void showCancelReasonsDialog(final long oid) {

    }

    /**
     * The delete request takes a list of string ids, so the single id is wrapped as a one-element
     * list.
     */
    protected void showDeleteOrderDialog(final long id) {
        BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_mall_delete_order_text,
                R.layout.bt_custom_hdialog, true,
                R.string.str_ok,
                R.string.str_cancel,
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.add(String.valueOf(id));
                        BTEngine.singleton().getMallMgr().requestDeleteOrder(ids);
                        showWaitDialog();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Opens the comment list only for an order that is in the MallMgr cache and has a non-null
     * num.
     */
    protected void toCommentGood(long orderId) {
        MallOrder mallOrder = BTEngine.singleton().getMallMgr().getMallOrder(orderId);
        if (mallOrder != null && mallOrder.getNum() != null) {
            Intent intent = new Intent(this, MallCommentListActivity.class);
            intent.putExtra("mall_order_id", orderId);
            startActivity(intent);
        }
    }

    /**
     * Uses the same guard as toCommentGood, then adds every goods entry of the order to the cart.
     * The wait dialog is shown only when a goods list exists.
     */
    protected void toReBuy(long oid) {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallOrder mallOrder = mallMgr.getMallOrder(oid);
        if (mallOrder != null && mallOrder.getNum() != null) {
            List<MallGoods> goodsList = mallOrder.getGoodsList();
            if (goodsList != null) {
                showWaitDialog();
                mallMgr.requestAddGoodListToCard(goodsList, false);
            }

        }
    }

    /**
     * The caller should keep the returned id so that getLogisticsRequestId matches it; otherwise
     * the logistics receiver ignores the reply.
     */
    protected int toLogistics(long orderId, boolean refresh) {
        showWaitDialog();
        return BTEngine.singleton().getMallMgr().requestLogisticsInfo(orderId, refresh);
    }

    /**
     * Returns null for empty text. start and end must lie within the text, because
     * SpannableString.setSpan throws IndexOutOfBoundsException for a bad range.
     */
    protected SpannableString setTextBold(String text, int start, int end) {
        SpannableString span = null;
        if (!TextUtils.isEmpty(text)) {
            span = new SpannableString(text);
            span.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public void onPayModeSelected(int type) {

    }

    /**
     * True only when the last adapter item is on screen and its bottom edge is inside the bottom
     * padding. For example, with height 1000 and padding 20, a bottom of 980 passes and 990 fails.
     * An empty view has no child at index -1, so it returns false.
     */
    protected boolean isListViewReachBottom(AbsListView view) {
        if (view != null) {
            View bottomChildView = view.getChildAt(view.getChildCount() - 1);
            if (bottomChildView != null && view.getLastVisiblePosition() == (view.getCount() - 1)
                    && (bottomChildView.getBottom() <= view.getHeight() - view.getPaddingBottom())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to -1. It is put into the result as "id" only when isFromPrepare returns true.
     */
    protected int getPreparePos() {
        return -1;
    }

    protected boolean isFromPrepare() {
        return false;
    }

}
