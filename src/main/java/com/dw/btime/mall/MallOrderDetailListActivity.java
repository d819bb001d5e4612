/*
 * Displays one mall order, or with the coupon flag the orders a coupon was used on, and lets the
 * user act on it from a bottom bar and a title-bar tool. onCreate inflates that bar and sends one
 * request. Each response receiver copies pay infos, end time and tips from the first returned
 * order into fields, then rebuilds data, buttons and list in a fixed order. A one-second handler
 * tick counts down to the order's end time and rewrites the tip text. Scrolling logs row exposure
 * for analytics, and both back paths go through finishWithResult to report edits or cancels to the
 * caller.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderListRes;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MallOrderDetailListActivity extends MallOrderDetailBaseActivity
        implements View.OnClickListener {
    /**
     * Bottom action bar, inflated from a ViewStub in initOperView. The button fields below are
     * found inside it and stay null until that runs.
     */
    private View operView;
    private View priceView;
    private TextView priceAllText;
    private Button delButton;
    private Button cancelButton;
    private Button logisticsButton;
    private Button afterSaleButton;
    private Button commentButton;
    private Button confirmButton;
    private Button payButton;
    private Button imButton;

    /**
     * End of the order's countdown, taken from the latest order response. When it is null,
     * updateRemainSeconds counts from the epoch and gives a large negative remainder.
     */
    private Date endTime;
    /**
     * Whole seconds left until endTime. updateRemainSeconds sets it, and onTimeUpdate lowers it by
     * one on each tick.
     */
    private long remainSeconds;
    /**
     * Reasons offered when cancelling. Only a detail response carrying a non-null list replaces
     * it, so an older list survives a response without one.
     */
    private List<String> cancelReasons;

    /**
     * Set after a successful cancel or delete. finishWithResult reports it only in the coupon
     * flow.
     */
    private boolean operationDone = false;
    /**
     * True when opened from a coupon. It selects the coupon-used-orders request in onCreate, the
     * order cache clearing in onDestroy and the coupon id result in finishWithResult.
     */
    private boolean fromCoupon = false;
    private long couponId = 0;

    /**
     * Request ids returned by toPay and toLogistics in onClick, exposed through the getters and
     * setter near the end.
     */
    private int addTradeRequestId = 0;
    private int logisticsRequestId = 0;
    /**
     * Set when an apply-return or after-sale screen comes back with RESULT_OK. It makes
     * finishWithResult return RESULT_OK without data.
     */
    private boolean orderEdited = false;

    /**
     * Scroll tracking for exposure logging. firstScroll asks for a full pass over the visible
     * rows, and the last* values remember the previous first position, end position and first
     * child's top. scrollingUp keeps the last direction when neither the position nor the top
     * changed.
     */
    private boolean firstScroll = true;
    private int lastFirstVisible = 0;
    private int lastEndVisible = 0;
    private int lastListTop = 0;
    private boolean scrollingUp = false;
    /**
     * Set by removeFarawayGoods when the first goods has custom value 4, after which
     * refreshOperButtons hides the delete button. Nothing here clears it again.
     */
    private boolean customGoodsOrder = false;
    /**
     * True between a back key-down and its key-up; onKeyUp reads and resets it.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumb sizes are base-class fields and are set here before any list row is built.
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_height);
        // With no "id" extra, mCurOid is 0 and the detail request below is still sent for that id.
        mCurOid = getIntent().getLongExtra("id", 0);
        couponId = getIntent().getLongExtra("mall_coupon_id", 0);
        fromCoupon = getIntent().getBooleanExtra("mall_from_coupon", false);
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        setContentView(R.layout.mall_order_detail_list);
        mTitleBar = (TitleBar)findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
        setTitleBarTitle(R.string.str_mall_order_detail);
        mTitleBar.setLeftTool(1);
        // Title back goes through finishWithResult, the same as the hardware back key, so the
        // result is set before finishing.
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                finishWithResult();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.list);
        // ColorDrawable(0xffffff) has alpha zero, so the list's press selector is fully
        // transparent.
        mListView.setSelector(new ColorDrawable(0xffffff));
        // The listener's last argument is this activity, whose onScroll feeds exposure logging.
        mListView.setOnScrollListener(new PauseOnScrollListener(
                SimpleImageLoader.with(this), true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });

        // The bottom bar is inflated before any request is sent, because the response handlers use
        // its buttons. updateProgress(1) shows progress; the detail and coupon responses
        // hide it again.
        initOperView();
        initPayModeBar();
        updateProgress(1);
        // The coupon flow requests the orders that used couponId. Otherwise the detail request
        // takes a JSON array of order ids written as strings.
        if (fromCoupon) {
            mallMgr.refreshCoupnUsedOrders(couponId);
        } else {
            // Example: mCurOid 123 becomes the list ["123"] and the JSON text ["123"]. If Gson
            // throws, json stays empty and the request still goes out with it.
            List<String> list = new ArrayList<String>();
            list.add(String.valueOf(mCurOid));
            String json = "";
            Gson gson;
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            try{
                gson = GsonUtil.createGson();
                json = gson.toJson(list, type);
            } catch(Exception e){
                e.printStackTrace();
            }
            mallMgr.refreshOrderDetail(json);
        }
    }

    /**
     * Shows or removes the title bar's right text tool. Tool 2 is a text button labelled delete,
     * and its click opens the cancel dialog with a flag for whether mOrderStatue is 0, the same
     * flag the cancel button computes. Passing -1 removes the tool.
     */
    private void setDeleteToolVisible(boolean visible) {
        if (mTitleBar != null) {
            if (visible) {
                Button view = (Button) mTitleBar.setRightTool(2);
                view.setText(R.string.str_mall_order_detail_delete);
                view.setTextColor(getResources().getColor(R.color.color_777));
                mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
                    @Override
                    public void onNext(View v) {
                        showCancelOrderDialog(mCurOid, mOrderStatue == 0);
                    }
                });
            } else {
                mTitleBar.setRightTool(-1);
            }
        }
    }

    @Override
    protected void showCancelReasonsDialog(final long orderId) {
        if(cancelReasons == null || cancelReasons.isEmpty()){
            BTEngine.singleton().getMallMgr().requestCancelOrder(orderId, null);
            showWaitDialog();
            return;
        }

        // The direct request above still goes out while the activity is finishing; only the dialog
        // is skipped.
        if(isFinishing()){
            return;
        }
        String[] reasonArray = new String[cancelReasons.size()];
        cancelReasons.toArray(reasonArray);
        BTDialog.showListDialog(this, R.string.choose_cancel_order_reason, reasonArray, true,
                new BTDialog.OnDlgListItemClickListener() {
                    @Override
                    public void onListItemClick(int which) {
                        String reason = cancelReasons.get(which);
                        BTEngine.singleton().getMallMgr().requestCancelOrder(orderId, reason);
                        showWaitDialog();
                    }
                });
    }

    @Override
    protected void onTimeUpdate() {
        remainSeconds=remainSeconds-1;

        updateTipText();
        if(remainSeconds > 0){
            scheduleCountdownTick();
        }else {
            stopCountdown();
        }
    }

    /**
     * Splits remainSeconds into days, hours, minutes and seconds, then picks the format whose
     * leading unit is the largest non-zero one.
     */
    private String formatRemainTime() {
        long remain = 0;
        long days = 0;
        long hour = 0;
        long min = 0;
        long second = 0;

        // 一天
        remain = remainSeconds/(24 * 60 * 60);
        // The local days holds the seconds left after whole days, and below it is reused for the
        // seconds left after whole hours. Example: 90061 gives remain 1 and a remainder of 3661,
        // then hour 1 and a remainder of 61, then min 1 and second 1.
        days = remainSeconds % (24 * 60 * 60);

        if (days > 0) {
            hour = days / (60 * 60);
            days = days % (60 * 60);
            // 1小时
            if (days > 0) {
                min = days / (60);

                second = days % (60);
                if (second <= 0) {
                    second = 0;
                }
            } else {
                min = 0;
                second = 0;
            }
        } else {
            hour = 0;
            min = 0;
            second = 0;
        }

        // For 90061 this returns format1 with 1,1,1,1. For 3600 it returns format2 with 1,0,0.
        // Zero or negative input such as -5 leaves every part at 0 and returns format4 with 0.
        if (remain > 0) {
            return getResources().getString(R.string.str_return_time_conut_format1,
                    remain, hour, min, second);
        } else if (hour > 0) {
            return getResources().getString(R.string.str_return_time_conut_format2,
                    hour, min, second);
        } else if (min > 0) {
            return getResources().getString(R.string.str_return_time_conut_format3,
                    min, second);
        } else {
            return getResources().getString(R.string.str_return_time_conut_format4, second);
        }
    }

    // 返回带倒计时的提示内容，提示中没有时间占位符时返回null
    private SpannableString buildTipText() {
        String time = formatRemainTime();
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        SpannableString spannableString = null;
        // Every "time%" is replaced with the formatted time, but only the first occurrence is
        // coloured: start is found in the original text and end adds the time's length. Example:
        // for tips "Pay in time% now", start is 7, and an 8-character time gives a span from 7 to
        // 15. Without the placeholder the method returns null.
        if (!TextUtils.isEmpty(mOrderTips) && mOrderTips.contains("time%")) {
            try {
                int start = mOrderTips.indexOf("time%");
                int end = start + time.length();
                String tips = mOrderTips.replace("time%", time);

                spannableString = new SpannableString(tips);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_b63a3a)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return spannableString;
    }

    private void updateTipText() {
        // Writes only when both the tip view and a spanned text exist, so tips without the
        // placeholder never overwrite the view here.
        SpannableString spannableString = buildTipText();
        if (mTipTv != null && spannableString != null) {
            mTipTv.setText(spannableString);
        }
    }

    /**
     * Removes any pending tick. startTipCount calls this first, so a restart never leaves two tick
     * chains running.
     */
    private void stopCountdown() {
        if (mHandler != null)
            mHandler.removeMessages(8);
    }

    /**
     * The tick is message 8 on mHandler, due one second from now.
     */
    private void scheduleCountdownTick() {
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(8, 1000);
    }

    /**
     * Integer division truncates toward zero. An end 1999 ms ahead gives 1 second, and an end 500
     * ms past gives 0 rather than -1.
     */
    private void updateRemainSeconds() {
        long endTime = 0;
        if (this.endTime != null) {
            endTime = this.endTime.getTime();
        }
        remainSeconds = (endTime - System.currentTimeMillis()) / 1000;
    }

    @Override
    protected void startTipCount() {
        if (MallUtils.allowShowCountDown(mOrderStatue)) {
            stopCountdown();
            startCountdown();
        }
    }

    /**
     * Recomputes the remainder from the clock, shows it at once, then schedules the first tick one
     * second later.
     */
    private void startCountdown() {
        updateRemainSeconds();
        updateTipText();
        scheduleCountdownTick();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("UPDATE_ORDER", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // UPDATE_ORDER carries an order id as a Long; any other payload is ignored. The id
                // is requested as a one-element JSON array, as in onCreate, and need not equal
                // mCurOid.
                if (msg != null && msg.obj instanceof Long) {
                    long id = (Long) msg.obj;
                    List<String> list = new ArrayList<String>();
                    list.add(String.valueOf(id));
                    String json = "";
                    Gson gson;
                    Type type = new TypeToken<ArrayList<String>>(){}.getType();
                    try{
                        gson = GsonUtil.createGson();
                        json = gson.toJson(list, type);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                    mallMgr.refreshOrderDetail(json);
                }
            }
        });
        registerMessageReceiver("/mall/v4/orders/detail/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The detail response hides the progress shown in onCreate, whether or not it
                // succeeded.
                updateProgress(0);
                if (isMessageOK(msg)) {
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    // Only the first order in the response is read.
                    if (res != null && res.getList() != null && !res.getList().isEmpty()) {
                        MallOrder order = res.getList().get(0);
                        if (order != null) {
                            mSupportedPayInfos = order.getSupportedPayInfos();
                            endTime = order.getEndTime();
                            mOrderTips = order.getOrderTips();

                            // Only this receiver checks for custom goods, so customGoodsOrder is
                            // never set in the coupon flow.
                            removeFarawayGoods(order);
                        }
                    }
                    if (res != null && res.getCancelReasons() != null) {
                        cancelReasons = res.getCancelReasons();
                    }

                    // The pay bar and tips are refreshed first, then initDta runs, then the
                    // buttons and the list. The countdown starts last and reads the endTime and
                    // mOrderTips stored above.
                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initDta();
                    refreshOperButtons();
                    updateList();
                    startTipCount();
                } else {
                    // A failed load shows the empty view. Error text appears only while the screen
                    // is not paused and the message carries text.
                    setEmptyVisible(true, true);
                    if (!mPause && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/mall/v4/coupon/used/orders/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Follows the detail receiver's flow, but it skips the custom-goods check, leaves
                // cancelReasons alone and does not start the countdown.
                updateProgress(0);
                if (isMessageOK(msg)) {
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    if (res != null && res.getList() != null && !res.getList().isEmpty()) {
                        MallOrder order = res.getList().get(0);
                        if (order != null) {
                            mSupportedPayInfos = order.getSupportedPayInfos();
                            endTime = order.getEndTime();
                            mOrderTips = order.getOrderTips();
                        }
                    }

                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initDta();
                    refreshOperButtons();
                    updateList();
                } else {
                    setEmptyVisible(true, true);
                    if (!mPause && !TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this, getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/mall/v5/orders/cancel", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The wait dialog is hidden before the result is checked, so it also goes away on
                // failure.
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    // Marked so that a back press in the coupon flow reports the coupon id.
                    operationDone = true;
                    MallOrderListRes res = (MallOrderListRes) msg.obj;
                    if (res != null && res.getList() != null && !res.getList().isEmpty()) {
                        MallOrder order = res.getList().get(0);
                        if (order != null) {
                            mSupportedPayInfos = order.getSupportedPayInfos();
                            endTime = order.getEndTime();
                            mOrderTips = order.getOrderTips();
                            // A track status of 26 shows the apply-to-cancel tip, and any other or
                            // null status shows the cancel success tip. No tip appears when the
                            // response has no order.
                            if (order.getTrackStatus() != null) {
                                if (order.getTrackStatus() == 26) {
                                    CommonUI.showTipInfo(
                                            MallOrderDetailListActivity.this,
                                            R.string.apply_to_cancel_order);
                                } else {
                                    CommonUI.showTipInfo(
                                            MallOrderDetailListActivity.this,
                                            R.string.cancel_order_success);
                                }
                            } else {
                                CommonUI.showTipInfo(
                                        MallOrderDetailListActivity.this,
                                        R.string.cancel_order_success);
                            }
                        }
                    }

                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initDta();
                    refreshOperButtons();
                    updateList();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/mall/v4/order/confirm", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                // isdetail is read from the message data before the status check and defaults to
                // false.
                boolean isDetail = msg.getData().getBoolean("isdetail", false);
                if (isMessageOK(msg)) {
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    if (res != null && res.getList() != null && !res.getList().isEmpty()) {
                        MallOrder order = res.getList().get(0);
                        if (order != null) {
                            mSupportedPayInfos = order.getSupportedPayInfos();
                            endTime = order.getEndTime();
                            mOrderTips = order.getOrderTips();
                        }
                    }

                    setPayModeBarData();
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    initDta();
                    refreshOperButtons();
                    updateList();
                    // The comment check reads mCurOid's order from MallMgr's cache after the
                    // refresh, not the response's first order.
                    MallOrder order = BTEngine.singleton().getMallMgr()
                            .getMallOrder(mCurOid);
                    // If the order cannot be commented, a tip joining "confirm order" and
                    // "succeed" is shown. If it can, the comment screen opens only when isdetail
                    // was set; otherwise nothing is shown.
                    if (!MallUtils.allowComment(order)) {
                        CommonUI.showTipInfo(MallOrderDetailListActivity.this,
                                getResources().getString(R.string.str_mall_confirm_order) +
                                getResources().getString(R.string.succeed));
                    } else if (isDetail) {
                        toCommentGood(mCurOid);
                    }
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/mall/order/reject/add", new BTMessageLooper.OnMessageListener() {
            // A successful reject add only rebuilds the screen from current data, and no wait
            // dialog is hidden here.
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    initDta();
                    refreshOperButtons();
                    updateList();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                msg.arg1);
                    }
                }
            }
        });
        // Finishes directly rather than through finishWithResult, so no result is set here.
        registerMessageReceiver("/mall/v4/orders/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (isMessageOK(msg)) {
                    operationDone = true;
                    finish();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                msg.arg1);
                    }
                }
            }
        });
        // A successful payment rebuilds data, buttons and list, and its errors are shown the same
        // way as in the other receivers.
        registerMessageReceiver("MSG.PAY.SUCCEED", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    initDta();
                    refreshOperButtons();
                    updateList();
                } else if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallOrderDetailListActivity.this,
                                msg.arg1);
                    }
                }
            }
        });
        // A successful comment rebuilds data and buttons but not the list, and a failure shows
        // nothing.
        registerMessageReceiver("/mall/v5/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    initDta();
                    refreshOperButtons();
                }
            }
        });
    }

    /**
     * Inflates the bottom bar, wires every button to onClick, restyles the pay button and sets the
     * first visibility from the current status fields. ViewStub.inflate removes the stub from the
     * layout, so a second call would find no stub.
     */
    private void initOperView() {
        operView = ((ViewStub) findViewById(R.id.view_oper)).inflate();
        priceView = operView.findViewById(R.id.view_prive);
        priceAllText = (TextView)operView.findViewById(R.id.tv_price_all);
        delButton = (Button)operView.findViewById(R.id.btn_del);
        cancelButton = (Button)operView.findViewById(R.id.btn_cancel);
        logisticsButton = (Button)operView.findViewById(R.id.btn_logistics);
        afterSaleButton = (Button)operView.findViewById(R.id.btn_after_sale);
        commentButton = (Button)operView.findViewById(R.id.btn_comment);
        confirmButton = (Button)operView.findViewById(R.id.btn_confirm);
        payButton = (Button)operView.findViewById(R.id.btn_pay);
        imButton = (Button)operView.findViewById(R.id.btn_im);
        ImageView iv = (ImageView)operView.findViewById(R.id.iv_line);
        iv.setVisibility(View.GONE);

        delButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        logisticsButton.setOnClickListener(this);
        afterSaleButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        imButton.setOnClickListener(this);

        // Pay button styling is done in code: wrap width, full height, no right margin, padding
        // from dimens, white text (-1 is opaque white) and a text size in pixels.
        payButton.setBackgroundResource(R.drawable.btn_mall_buy);
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) payButton.getLayoutParams();
        lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lps.height = LinearLayout.LayoutParams.MATCH_PARENT;
        lps.rightMargin = 0;
        payButton.setLayoutParams(lps);
        payButton.setPadding(getResources().getDimensionPixelSize(R.dimen.mall_detail_pay_btn_padding_left),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding),
                getResources().getDimensionPixelSize(R.dimen.mall_detail_pay_btn_padding_left),
                getResources().getDimensionPixelSize(R.dimen.mall_oper_top_Padding));
        payButton.setTextColor(-1);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_13_5));
        // The visibility rules match refreshOperButtons, except that this pass always hides the
        // cancel button and ignores customGoodsOrder for delete.
        MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(mCurOid);
        boolean allowComment = MallUtils.allowComment(order);

        if (MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject)) {
            delButton.setVisibility(View.VISIBLE);
        }else{
            delButton.setVisibility(View.GONE);
        }

        if (MallUtils.allowViewLogistics(mOrderStatue) ||
                MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack)) {
            if (mNeedAddr) {
                logisticsButton.setVisibility(View.VISIBLE);
            } else {
                logisticsButton.setVisibility(View.GONE);
            }
        }else{
            logisticsButton.setVisibility(View.GONE);
        }

        // The customer-service button shows only when the order cannot be paid and an IM url
        // exists, so it never appears beside the pay button.
        if(!MallUtils.allowPay(mOrderStatue) && !TextUtils.isEmpty(mIMUrl)) {
            imButton.setVisibility(View.VISIBLE);
        } else {
            imButton.setVisibility(View.GONE);
        }

        if (MallUtils.allowConfirm(mOrderStatue)) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        // The title tool shows when the order can be cancelled, cannot go through apply-cancel,
        // and mOrderSource is not 6.
        if (MallUtils.allowCancelOrder(mOrderStatue, mOrderReject) &&
                !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack) &&
                mOrderSource != 6) {
            setDeleteToolVisible(true);
        } else {
            setDeleteToolVisible(false);
        }

        cancelButton.setVisibility(View.GONE);
        afterSaleButton.setVisibility(View.GONE);

        // When the order can be paid, the total price row shows as well; otherwise it is hidden.
        if (MallUtils.allowPay(mOrderStatue)) {
            payButton.setVisibility(View.VISIBLE);
            setPriceViewVisible(true);
        } else {
            payButton.setVisibility(View.GONE);
            setPriceViewVisible(false);
        }
        // The comment button needs three things: no comment made yet, a status that allows
        // comments, and a cached order that allows them.
        if (!mCommented && MallUtils.allowComment(mOrderStatue) && allowComment) {
            commentButton.setVisibility(View.VISIBLE);
        }else{
            commentButton.setVisibility(View.GONE);
        }
        // The bar hides only when none of the six status checks passes, and the list then loses
        // its bottom padding. Otherwise the list gets padding of mall_order_detail_bottom_height.
        // The comment check here uses the status alone, so the bar can show while the comment
        // button is hidden.
        if(!MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject) &&
                !MallUtils.allowViewLogistics(mOrderStatue) &&
                !MallUtils.allowConfirm(mOrderStatue) &&
                !MallUtils.allowPay(mOrderStatue) &&
                !MallUtils.allowComment(mOrderStatue) &&
                !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack)){
            operView.setVisibility(View.GONE);
            if (mListView != null) {
                mListView.setPadding(0, 0, 0, 0);
            }
        } else {
            operView.setVisibility(View.VISIBLE);
            if (mListView != null) {
                mListView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_order_detail_bottom_height));
            }
        }
        updatePriceView();
    }

    /**
     * Divides mPayment by 100 and formats it with two decimals. Example: 12345 becomes "123.45"
     * inside the str_mall_price text.
     */
    private void updatePriceView() {
        if (priceAllText != null) {
            float payMon = (float)mPayment / 100;
            priceAllText.setText(getResources().getString(R.string.str_mall_price, String.format("%.2f", payMon)));
        }
    }

    /**
     * Changes visibility only when it differs. Showing switches INVISIBLE or GONE to VISIBLE,
     * hiding switches VISIBLE to GONE, and INVISIBLE is left alone when hiding.
     */
    private void setPriceViewVisible(boolean visible) {
        if (priceView != null) {
            if (visible) {
                if (priceView.getVisibility() == View.INVISIBLE || priceView.getVisibility() == View.GONE) {
                    priceView.setVisibility(View.VISIBLE);
                }
            } else {
                if (priceView.getVisibility() == View.VISIBLE) {
                    priceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recomputes every bar button from the current status fields after each response. Unlike
     * initOperView, it leaves cancelButton as it is and hides delete for custom goods orders.
     */
    private void refreshOperButtons() {
        if (MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject)) {
            if (!customGoodsOrder)
                delButton.setVisibility(View.VISIBLE);
            else
                delButton.setVisibility(View.GONE);
        }else{
            delButton.setVisibility(View.GONE);
        }

        if (MallUtils.allowViewLogistics(mOrderStatue) ||
                MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack)) {
            if (mNeedAddr) {
                logisticsButton.setVisibility(View.VISIBLE);
            } else {
                logisticsButton.setVisibility(View.GONE);
            }
        }else{
            logisticsButton.setVisibility(View.GONE);
        }
        if(!MallUtils.allowPay(mOrderStatue) && !TextUtils.isEmpty(mIMUrl)) {
            imButton.setVisibility(View.VISIBLE);
        } else {
            imButton.setVisibility(View.GONE);
        }
        if (MallUtils.allowConfirm(mOrderStatue)) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        if (MallUtils.allowCancelOrder(mOrderStatue, mOrderReject) &&
                !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack) &&
                mOrderSource != 6) {
            setDeleteToolVisible(true);
        } else {
            setDeleteToolVisible(false);
        }

        afterSaleButton.setVisibility(View.GONE);
        if (MallUtils.allowPay(mOrderStatue)) {
            payButton.setVisibility(View.VISIBLE);
            setPriceViewVisible(true);
        } else {
            payButton.setVisibility(View.GONE);
            setPriceViewVisible(false);
        }

        // Reads the cached order for mCurOid on every call, not once at creation.
        MallOrder order = BTEngine.singleton().getMallMgr().getMallOrder(mCurOid);
        boolean allowComment = MallUtils.allowComment(order);
        if (!mCommented && MallUtils.allowComment(mOrderStatue) && allowComment) {
            commentButton.setVisibility(View.VISIBLE);
        }else{
            commentButton.setVisibility(View.GONE);
        }
        if(!MallUtils.allowDeleteOrder(mOrderStatue, mOrderReject) &&
                !MallUtils.allowViewLogistics(mOrderStatue) &&
                !MallUtils.allowConfirm(mOrderStatue) &&
                !MallUtils.allowPay(mOrderStatue) &&
                !MallUtils.allowComment(mOrderStatue) &&
                !MallUtils.allowApplyCancel(mOrderStatue, mOrderTrack)){
            operView.setVisibility(View.GONE);
            if (mListView != null) {
                mListView.setPadding(0, 0, 0, 0);
            }
        } else {
            operView.setVisibility(View.VISIBLE);
            if (mListView != null) {
                mListView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_order_detail_bottom_height));
            }
        }
        updatePriceView();
    }

    /**
     * Looks only at the first goods in the order, whose custom value 4 marks the whole order. A
     * null order, a null or empty list, or a null custom value leaves the flag unchanged.
     */
    private void removeFarawayGoods(MallOrder order) {
        if (order != null) {
            List<MallGoods> list = order.getGoodsList();
            if(list != null) {
                if (list.size() > 0) {
                    MallGoods goods = list.get(0);
                    if (goods != null) {
                        if (goods.getCustom() != null && goods.getCustom() == 4) {
                            customGoodsOrder = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            firstScroll = true;
            logVisibleItems(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fromCoupon) {
            BTEngine.singleton().getMallMgr().clearOrderCache();
        }
        BTEngine.singleton().getMallMgr().clearCacheApplyRes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts. 138 comes from startApplyReturn and 140 from openApplySale.
        // Either one marks orderEdited, so back returns RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_EDIT_APPLY_RETURN || requestCode == CommonUI.REQUEST_CODE_TO_SALE_APPLY) {
            orderEdited = true;
            // Rebuilds the data and the rows; the bottom bar is not refreshed here.
            initDta();
            updateList();
        }
    }

    /**
     * Back is acted on at key-up, and only if its key-down reached this activity, so a key-up
     * without a matching key-down is ignored. It goes through finishWithResult, which sets
     * the result and finishes. Returns false in every case.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            finishWithResult();
        }
        return false;
    }

    /**
     * Records the back key-down for onKeyUp and still passes every key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the id stored from the last pay click in onClick.
     */
    @Override
    protected int getAddTradeRequestId() {
        return addTradeRequestId;
    }

    /**
     * The logistics id is set both by onClick and through setLogisticsRequestId.
     */
    @Override
    protected int getLogisticsRequestId() {
        return logisticsRequestId;
    }

    @Override
    protected void setLogisticsRequestId(int requestId) {
        logisticsRequestId = requestId;
    }

    /**
     * Type 1 shows the progress view, type 3 leaves it unchanged, and any other value, such as the
     * 0 the receivers pass, hides it.
     */
    private void updateProgress(int type) {
        if (type == 1) {
            mProgress.setVisibility(View.VISIBLE);
        }else if(type == 3){
        }else if (type == 2) {
            mProgress.setVisibility(View.GONE);
        }else{
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The condition groups as (operationDone && fromCoupon) || orderEdited. An edited order gets
     * RESULT_OK with no data, and the coupon flow after a cancel gets RESULT_OK with
     * mall_coupon_id. Example: in the coupon flow with nothing cancelled or edited, no result is
     * set and the caller sees RESULT_CANCELED, the Activity default.
     */
    private void finishWithResult() {
        if (operationDone && fromCoupon || orderEdited) {
            Intent intent = new Intent();
            intent.putExtra("mall_coupon_id", couponId);
            if (orderEdited) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                showDeleteOrderDialog(mCurOid);
                break;
            case R.id.btn_logistics:
                // Stores the logistics request id, then logs a click with Type "down" only when
                // the order is in MallMgr's cache.
                logisticsRequestId = toLogistics(mCurOid, false);
                MallOrder order = BTEngine.singleton().getMallMgr()
                        .getMallOrder(mCurOid);
                if (order != null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Type", "down");
                    AliAnalytics.logMallV3(getPageName(), "Click_Logistics", order.getLogTrackInfo(), map);
                }
                break;
            case R.id.btn_cancel:
                // The dialog's second argument is true exactly when mOrderStatue is 0.
                if (mOrderStatue != 0) {
                    showCancelOrderDialog(mCurOid, false);
                }else{
                    showCancelOrderDialog(mCurOid, true);
                }
                break;
            case R.id.btn_confirm:
                showConfirmOrderDlg(mCurOid, true);
                break;
            case R.id.btn_pay:
                // Paying needs an address first; without one, onEmpty shows the address tip. When
                // mPayType is 10 and isWechatAppInstall returns false, the click does nothing
                // here.
                if (!hasAddress()) {
                    onEmpty();
                    return;
                }
                if (mPayType == 10 && !isWechatAppInstall()) {
                    return;
                }
                addTradeRequestId = toPay(mCurOid, false, false);
                break;
            case R.id.btn_comment:
                toCommentGood(mCurOid);
                break;
            case R.id.btn_im:
                AliAnalytics.logMallV3(getPageName(), "Click_Service", null);
                openCustomerService();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmpty() {
        CommonUI.showTipInfo(this, R.string.str_mall_address_set_tip);
    }

    @Override
    public void onReturn(long goodsId, int recordStatus) {
        switch (recordStatus) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 16:
                openApplySale(goodsId);
                break;
            case 2:
            case 3:
            case 4:
                openApplySale(goodsId);
                break;
            case 1:
                startApplyReturn(false, goodsId);
                break;
            default:
                break;
        }
    }

    /**
     * The refund argument is sent as from_edit, and onReturn always passes false.
     */
    private void startApplyReturn(boolean refund, long goodsId) {
        Intent intent = new Intent(this, MallApplyReturnActivity.class);
        intent.putExtra("mall_goods_id", goodsId);
        intent.putExtra("from_edit", refund);
        intent.putExtra("mall_order_id", mCurOid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_EDIT_APPLY_RETURN);
    }

    /**
     * Sends the goods id and order id, and its result comes back under REQUEST_CODE_TO_SALE_APPLY.
     */
    private void openApplySale(long goodsId) {
        Intent intent = new Intent(this, MallApplySaleActivity.class);
        intent.putExtra("mall_goods_id", goodsId);
        intent.putExtra("mall_order_id", mCurOid);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_SALE_APPLY);
    }

    /**
     * Opens mIMUrl through the app's url router when BTUrl can parse it, otherwise in the Help web
     * view with title type 1. Either way the service is then saved as a usual IM contact, and an
     * empty url does nothing.
     */
    private void openCustomerService() {
        if (!TextUtils.isEmpty(mIMUrl)) {
            BTUrl uri =BTUrl.parser(mIMUrl);
            if (uri != null) {
                loadBTUrl(uri, null, 1, getPageName());
            } else {
                Intent i = new Intent(this, Help.class);
                i.putExtra("webview_url", mIMUrl);
                i.putExtra("webview_title_type", 1);
                startActivity(i);
            }
            saveServiceContact();
        }
    }

    /**
     * Builds a service contact with uid 0 and the localized service name, then hands it to the IM
     * manager.
     */
    private void saveServiceContact() {
        IMUsualContactV1 usualContactV1 = new IMUsualContactV1();
        usualContactV1.uid = 0;
        usualContactV1.isService = true;
        usualContactV1.nickname =  getResources().getString(R.string.str_im_service);
        BTEngine.singleton().getImMgr().saveIMUsualContact(usualContactV1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
        logVisibleItems(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * Exposure logging. The first call after create or resume logs every visible row at once.
     * Later calls log only the row that just came into view at the edge the list moves toward.
     * Rows before headerCount are skipped; getHeaderCount returns 0, so list positions map
     * straight to mItems indexes.
     */
    private void logVisibleItems(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if (firstScroll) {
            if (visibleItemCount <= 0) {
                return;
            }
            firstScroll = false;
            int headerCount = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < headerCount ) {
                    skipItem();
                } else {
                    addItemViewLog(i-headerCount);
                }
            }
        } else {
            // A smaller first position means scrolling up and a larger one means down. With the
            // same first position, a higher top of the first child means up, a lower one means
            // down, and an equal top keeps the last direction.
            View firstCell = view.getChildAt(0);
            int top = firstCell == null ? 0 : firstCell.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (top > lastListTop) {
                    scrollingUp = true;
                } else if (top < lastListTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int headerCount = getHeaderCount();
            // Scrolling up logs the new first row only when the first position changed. Scrolling
            // down logs the new last row when the end changed. Example: first 3 with 5 visible
            // gives end 8, and if the last end was 7, row 7 is logged.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < headerCount ) {
                        skipItem();
                    } else {
                        addItemViewLog(firstVisibleItem - headerCount);
                    }
                }
            } else {
                if (firstVisibleItem + visibleItemCount != lastEndVisible) {
                    addItemViewLog(firstVisibleItem + visibleItemCount - headerCount-1);
                }
            }
            lastListTop = top;
        }
        // Both positions are saved on every pass, the full pass included. The bottom check also
        // runs on every pass, so reaching the bottom can be logged more than once.
        lastFirstVisible = firstVisibleItem;
        lastEndVisible = firstVisibleItem + visibleItemCount;
        if (isListViewReachBottom(view)) {
            logReachBottom();
        }
    }

    // 列表中有推荐商品时才记录到底事件
    private void logReachBottom() {
        // Scans mItems from the end for any item of type 20, and the event is logged once if one
        // exists.
        boolean hasRecomm = false;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; --i) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == 20) {
                    hasRecomm = true;
                    break;
                }
            }
        }
        if (hasRecomm) {
            AliAnalytics.logMallV3(getPageName(), "Reach_Bottom", null);
        }
    }

    /**
     * Checks the position's bounds, then logs by item type. Type 1 is a MallGoodItem with one
     * track string. Type 20 holds two recommendations, each logged even when absent, with a null
     * string. Other types are not logged.
     */
    private void addItemViewLog(int position) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            Common.Item item = mItems.get(position);
            if (item != null) {
                if (item.type == 1) {
                    MallGoodItem mallItem = (MallGoodItem) item;
                    addViewLog(true, mallItem.logTrackInfo);
                } else if (item.type == 20) {
                    MallDoubleRecommItem mallItem = (MallDoubleRecommItem) item;
                    String log1 = mallItem.recommItem1 == null ? null : mallItem.recommItem1.logTrackInfo;
                    String log2 = mallItem.recommItem2 == null ? null : mallItem.recommItem2.logTrackInfo;
                    addViewLog(true, log1);
                    addViewLog(true, log2);
                }
            }
        }
    }

    /**
     * A true view flag logs a "View" event and false logs a "Click" event, both under this page
     * name.
     */
    @Override
    protected void addViewLog(boolean view, String logTrackInfo) {
        AliAnalytics.logMallV3(getPageName(), view ? "View" : "Click", logTrackInfo);
    }

    private void skipItem() {

    }

    private int getHeaderCount() {
        return 0;
    }

    /**
     * Page name used by every analytics call and url load on this screen.
     */
    @Override
    public String getPageName() {
        return "Mall_Order_Detail";
    }

    /**
     * Both flags return a constant true for the base class's overridable checks.
     */
    @Override
    protected boolean isDetail() {
        return true;
    }

    @Override
    protected boolean isOrderDetailList() {
        return true;
    }
}
