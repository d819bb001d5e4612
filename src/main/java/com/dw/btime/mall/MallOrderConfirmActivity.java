/*
 * Runs the order confirmation screen for a mall order that MallMgr holds as a temporary order
 * list. onCreate sends an add-order request, and the reply on "/mall/v4/orders/add" fills the
 * list, the price and the pay-mode bar. Picking an address or a coupon sends an update request,
 * and an addon change arrives on its own message; both of those replies pass through
 * applyOrdersResult to refresh the same views. Paying goes from onPayClick into the base class's
 * toPay, and the base class reads the returned id through getAddTradeRequestId. Each listener
 * checks its request id, or the current order id, before acting, so replies meant for other
 * requests are dropped. Scrolling logs a view event for list rows as they come into sight.
 */
package com.dw.btime.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.imageload.SimpleImageLoader;
import com.dw.btime.core.imageload.listener.PauseOnScrollListener;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallOrder;
import com.bravero.webser.mall.api.MallOrderList;
import com.dw.btime.dto.mall.MallOrdersData;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;
import com.dw.btime.view.dialog.BTDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MallOrderConfirmActivity extends MallOrderDetailBaseActivity {
    /**
     * Request id returned by toPay in onPayClick; 0 until a payment has been requested.
     */
    private int addTradeRequestId = 0;
    /**
     * Read from the "mall_buy_immediately" extra. It picks the analytics event name, is passed to
     * toPay, and changes the back button text on the goods-empty view.
     */
    private boolean buyImmediately = false;
    private boolean fromPrepare = false;
    private boolean fromMommyDetail = false;
    /**
     * While true, the next handleListScroll logs every visible row instead of only newly exposed
     * ones. onResume sets it again.
     */
    private boolean initialScrollPending = true;
    /**
     * Scroll direction from the latest event. It is kept between calls, so when the first row
     * neither changes nor moves, the previous direction still applies.
     */
    private boolean scrollingUp = false;
    private boolean knowledgePay;//true 代表知识付
    /**
     * Set to 0 when the add-order reply has no coupon or no coupon id.
     */
    private long couponId;
    private View confirmView;
    private TextView priceTextView;
    private Button operButton;
    private TextView coursePayView;

    /**
     * Read from the "id" extra, defaulting to -1. It is handed back to the caller in the result
     * intent after a payment reply.
     */
    private int preparePos;
    /**
     * Non-zero only while an add-order request is pending. Its listener clears it so that a
     * repeated reply is ignored.
     */
    private int addOrderRequestId = 0;
    /**
     * Non-zero only while an update request is pending. It is set by the coupon and address paths
     * and cleared by the update listener.
     */
    private int updateRequestId = 0;

    /**
     * Scroll state from the previous call. lastVisibleEnd is exclusive: first index plus visible
     * count, e.g. 2 + 5 = 7.
     */
    private int lastFirstVisible = 0;
    private int lastVisibleEnd = 0;
    private int lastTop = 0;

    /**
     * Builds a temporary order list holding one order with one goods item from the course ids,
     * stores it in MallMgr, then opens this screen in buy-immediately mode. The quantity num goes
     * on the goods item; the order's own num is the goods-list size, 1.
     */
    public static void openOrderConfirmFromCourse(Context context, long modelId, long numIId, int num){
        MallGoods goods = createGoods(num, numIId, modelId);
        if (goods != null) {
            ArrayList<MallOrder> orderList = new ArrayList<>();
            List<MallGoods> mGoodsList = new ArrayList<>();
            mGoodsList.add(goods);
            MallOrder o = new MallOrder();
            o.setGoodsList(mGoodsList);
            o.setUid(BTEngine.singleton().getUserMgr().getUID());
            o.setNum(mGoodsList.size());
            orderList.add(o);
            MallOrderList list = new MallOrderList();
            list.setList(orderList);
            // onCreate reads this list back. If nothing were stored there, the screen would finish
            // right away.
            BTEngine.singleton().getMallMgr().setTempMallOrderList((list));
        }
        Intent intent = new Intent(context, MallOrderConfirmActivity.class);
        intent.putExtra("mall_buy_immediately", true);
        context.startActivity(intent);

    }

    private static MallGoods createGoods(int num, long numIId, long modelId){
        MallGoods goods = new MallGoods();
        goods.setNum(num);
        goods.setNumIId(numIId);
        goods.setModelId(modelId);
        return goods;
    }

    /**
     * Reads every intent extra first, then ends the screen before inflating a layout when MallMgr
     * holds no temporary order list. initConfirmBar runs after mListView is found so it can pad
     * the list. The add-order request is sent last; its reply resets the state to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallOrderList list = mallMgr.getTempMallOrderList();
        buyImmediately = getIntent().getBooleanExtra("mall_buy_immediately", false);
        fromPrepare = getIntent().getBooleanExtra("from_prepare_order", false);
        fromMommyDetail = getIntent().getBooleanExtra("is_from_mommy_detail", false);
        preparePos = getIntent().getIntExtra("id", -1);
        if (list == null) {
            finish();
            return;
        }
        setContentView(R.layout.mall_order_detail_list);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        BTStatusBarUtil.layoutTitleBarRelativeParams(mTitleBar);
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
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        coursePayView = (TextView) findViewById(R.id.course_confirm_pay_btn);
        coursePayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        // Fully transparent colour, so pressed rows show no selector highlight.
        mListView.setSelector(new ColorDrawable(0x00FFFFFF));
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });

        initPayModeBar();

        initConfirmBar();
        setState(1, false, true);
        // Only the "/mall/v4/orders/add" reply carrying this id is handled.
        addOrderRequestId = mallMgr.requestAddOrder(list);

    }

    /**
     * Turns the confirm bar's pay button on or off. The enabled state uses the buy drawable and
     * the disabled state a flat grey. It does nothing until initConfirmBar has created the button.
     */
    private void showEmptyPrompt(boolean enable) {
        if (operButton == null) {
            return;
        }
        operButton.setEnabled(enable);
        if (enable) {
            operButton.setBackgroundResource(R.drawable.btn_mall_buy);
        } else {
            operButton.setBackgroundColor(0xFFC8C8C8);
        }
    }

    /**
     * Inflates the bottom confirm bar and keeps it hidden. updatePayMode shows it, or the
     * course pay button instead, once the order result says which applies.
     */
    private void initConfirmBar() {
        ViewStub stub = (ViewStub) findViewById(R.id.view_confirm);
        View view = stub.inflate();
        confirmView = view;
        priceTextView = (TextView) view.findViewById(R.id.tv_price_all);
        operButton = (Button) view.findViewById(R.id.tv_oper);
        operButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClick();
            }
        });
        if (mListView != null) {
            // Pads the list bottom by the bar height so the last rows can scroll clear of the bar.
            mListView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_order_detail_bottom_height));
        }
        // Shows whatever mPayment holds now. The result handlers refresh it once order data
        // arrives.
        updatePriceText();
        BTViewUtils.setViewGone(confirmView);
    }

    /**
     * The tip text depends on mContainRealia. Confirming opens the create-address screen;
     * cancelling does nothing.
     */
    private void showAddressEmptyDialog(){
        boolean contain = mContainRealia;
            BTDialog.showCommonHDialog(this,
                    contain ? R.string.str_mall_address_empty_tip1 : R.string.str_mall_address_empty_tip,
                    true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            openCreateAddress();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
    }

    /**
     * Checks run in order. A missing required address stops the payment with a dialog. A payment
     * of zero or less asks for confirmation first, and toPay runs only if the user agrees.
     * Otherwise, pay type 10 with no WeChat app installed returns without paying, and any other
     * case pays at once. The ad confirm event is logged only when an ad tip exists and mAid is not
     * -1.
     */
    private void onPayClick() {
        if (mNeedAddr && !hasAddress()) {
            showAddressEmptyDialog();
            return;
        }
        if (mPayment <= 0) {
            //订单无需支付
            BTDialog.showCommonDialog(MallOrderConfirmActivity.this, R.string.str_prompt,
                    R.string.str_mall_no_payment_order_confirm_prompt,
                    R.layout.bt_custom_hdialog, true,
                    R.string.str_ok, R.string.str_cancel_nopayment_order_confirm,
                    new BTDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (mAdTip != null && mAid != -1) {
                                AliAnalytics.logMallV3(getPageName(), "Confirm_Ad", mAdTip.getLogTrackInfo());
                            }
                            addTradeRequestId = toPay(0,fromMommyDetail, buyImmediately);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
        } else {
            if (mPayType == 10
                    && !isWechatAppInstall()) {
                //未安装微信
                return;
            }
            if (mAdTip != null && mAid != -1) {
                AliAnalytics.logMallV3(getPageName(), "Confirm_Ad", mAdTip.getLogTrackInfo());
            }
            addTradeRequestId = toPay(0, fromMommyDetail, buyImmediately);
        }
    }


    /**
     * Does nothing for empty text. A ViewStub leaves the layout once inflated, so this can inflate
     * the empty view only once per screen.
     */
    private void showGoodsEmptyView(String str) {
            if (!TextUtils.isEmpty(str)) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.view_good_empty);
                View emptyView = viewStub.inflate();
                TextView tvEmptyPrompt = (TextView) emptyView.findViewById(R.id.tv_good_empty_prompt);
                Drawable img = getResources().getDrawable(R.drawable.ic_empty_no_data);
                if (img != null) {
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tvEmptyPrompt.setCompoundDrawables(null, img, null, null);
                    tvEmptyPrompt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.mall_home_category_padding));
                }
                tvEmptyPrompt.setText(str);

                Button btnBackToGoods = (Button) emptyView.findViewById(R.id.btn_back_to_buycard);
                if (isBuyImmediately()){
                    btnBackToGoods.setText(R.string.str_title_bar_lbtn_back);
                }
                btnBackToGoods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishPage();
                    }
                });
            }
    }

    /**
     * mPayment is in hundredths: 12345 becomes 123.45, shown with two decimals in the default
     * locale.
     */
    private void updatePriceText() {
        if (priceTextView != null){
            float price = mPayment / 100f;
            priceTextView.setText(getResources().getString(R.string.str_mall_price, String.format(Locale
                    .getDefault(), "%.2f", price)));
        }
    }

    /**
     * Same conversion as updatePriceText, but written into the course pay button's own format
     * string.
     */
    private void updateCoursePayText() {
        if (coursePayView != null){
            float price = mPayment / 100f;
            coursePayView.setText(getResources().getString(R.string.str_course_confirm_pay_format,
                    String.format(Locale.getDefault(), "%.2f", price)));
        }

    }

    @Override
    protected boolean isBuyImmediately() {
        return buyImmediately;
    }

    /**
     * Lets the base class match the trade reply to the request made in onPayClick.
     */
    @Override
    protected int getAddTradeRequestId() {
        return addTradeRequestId;
    }

    @Override
    protected boolean isFromPrepare() {
        return fromPrepare;
    }

    @Override
    protected int getPreparePos() {
        return preparePos;
    }

    /**
     * Pushes the supported pay infos to the bar. It keeps mPayType if any entry has that type;
     * otherwise it takes the type of the first entry flagged selected, and leaves mPayType
     * unchanged if no entry is flagged. Example: mPayType 10 with entries [type 1 selected, type
     * 2] gives mPayType 1.
     */
    @Override
    protected void setPayModeBarData() {
        if (mMallPayModeBar != null) {
            mMallPayModeBar.setData(mSupportedPayInfos);
            if (mSupportedPayInfos == null || mSupportedPayInfos.isEmpty()) {
                return;
            }
            boolean hasPayType = false;
            MallTradePayInfo payInfo;
            for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                payInfo = mSupportedPayInfos.get(i);
                // getType returns a boxed value, so it is null-checked before being unboxed for
                // the comparison.
                if (payInfo != null && payInfo.getType() != null
                        && payInfo.getType() == mPayType) {
                    hasPayType = true;
                    break;
                }
            }
            if (!hasPayType) {
                for (int i = 0; i < mSupportedPayInfos.size(); i++) {
                    payInfo = mSupportedPayInfos.get(i);
                    if (payInfo != null && payInfo.isSelected() && payInfo.getType() != null) {
                        mPayType = payInfo.getType();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Logs one make-order event for each non-null order in the reply. The event is named
     * "Instant_Make_Order" or "Open_Make_Order" depending on buyImmediately.
     */
    private void collectOrderIds(MallOrdersRes res) {
        ArrayList<Long> oidList = new ArrayList<>();
        ArrayList<List<Long>> gidListList = new ArrayList<>();
        List<MallOrder> orderList = res.getList();
        if (orderList != null && !orderList.isEmpty()) {
            for (MallOrder order : orderList) {
                if (order == null) {
                    continue;
                }
                if (buyImmediately){
                    AliAnalytics.logMallV3(getPageName(), "Instant_Make_Order", order.getLogTrackInfo());
                } else {
                    AliAnalytics.logMallV3(getPageName(), "Open_Make_Order", order.getLogTrackInfo());
                }
                if (order.getOid() != null) {
                    oidList.add(order.getOid());
                }
                List<Long> gidList = new ArrayList<>();
                List<MallGoods> goodsList = order.getGoodsList();
                if (goodsList != null && !goodsList.isEmpty()) {
                    for (MallGoods goods : goodsList) {
                        if (goods == null) {
                            continue;
                        }
                        if (goods.getGid() != null) {
                            gidList.add(goods.getGid());
                        }
                    }
                }
                gidListList.add(gidList);
            }
        }
    }

    /**
     * Shared refresh path for the addon and update replies. With a null reply it still redraws
     * from the current state. removeFarawayGoods must run before updatePayMode because it may set
     * knowledgePay. Unlike handleAddOrderResult, it leaves couponId and the ad tip selection alone
     * and logs no events.
     */
    private void applyOrdersResult(MallOrdersRes res) {
        if (res != null) {
            ArrayList<MallOrder> orders = res.getList();
            if (orders != null && !orders.isEmpty()) {
                MallOrder firstOrder = orders.get(0);
                removeFarawayGoods(firstOrder);
            }
            mSupportedPayInfos = res.getSupportedPayInfos();
            List<MallOrder> list = res.getList();
            // The pay button is disabled only when isAllOrderFaraway reports true for the whole
            // list.
            if (isAllOrderFaraway(list)) {
                showEmptyPrompt(false);
            } else {
                showEmptyPrompt(true);
            }
        }

        updatePayMode();
        setPayModeBarData();
        initDta();
        updateList();
        updatePriceText();
        updateCoursePayText();
    }

    /**
     * Adds three listeners, for addon changes, order updates and the initial add-order reply, on
     * top of those the base class registers.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Filters by order id instead of request id. Failed replies, refresh-only messages and
        // replies for another order are all dropped without notice.
        registerMessageReceiver("/mall/v5/order/addon/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long oid = bundle.getLong("key_oid", -1);
                boolean justRefresh = bundle.getBoolean("key_just_refresh", false);
                if (!isMessageOK(msg) || justRefresh || mCurOid != oid) {
                    return;
                }
                MallOrdersRes res = (MallOrdersRes) msg.obj;
                if (res != null) {
                    mMallOrderTip = res.getOrderTip();
                }
                applyOrdersResult(res);
            }
        });
        registerMessageReceiver("/mall/v4/orders/update", new BTMessageLooper
                .OnMessageListener(){
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0 || requestId != updateRequestId) {
                    return;
                }
                // Cleared before handling so a second copy of the same reply is ignored.
                updateRequestId = 0;
                hideWaitDialog();
                if (isMessageOK(msg)){
                    MallOrdersRes res = (MallOrdersRes) msg.obj;
                    if (res != null) {
                        mMallOrderTip = res.getOrderTip();
                    }
                    applyOrdersResult(res);
                } else {
                    // The error toast shows only while the screen is not paused. Server error text
                    // is preferred over the numeric code in arg1.
                    if (!mPause) {
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(MallOrderConfirmActivity.this, getErrorInfo(msg));
                        } else {
                            CommonUI.showError(MallOrderConfirmActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/mall/v4/orders/add",
                new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId == 0 || reqId != addOrderRequestId) {
                    return;
                }
                addOrderRequestId = 0;

                // The state is reset before the result is handled, so it is cleared on success and
                // on failure alike.
                setState(0, false, false);
                handleAddOrderResult(msg);
            }
        });
    }

    /**
     * Looks only at the first goods item of the given order; a custom value of 4 switches the
     * screen to knowledge pay. It never sets knowledgePay back to false, so once set, the course
     * pay mode stays for the life of the screen.
     */
    private void removeFarawayGoods(MallOrder order) {
        if (order != null) {
            List<MallGoods> list = order.getGoodsList();
            if (list != null && list.size() > 0) {
                MallGoods goods = list.get(0);
                if (goods != null && goods.getCustom() != null && goods.getCustom() == 4) {
                    knowledgePay = true;
                }
            }
        }
    }

    /**
     * Shows exactly one of the two bottom views: the course pay button or the regular confirm bar.
     * Each has its matching title.
     */
    private void updatePayMode() {
        if (knowledgePay) {
            setTitleBarTitle(R.string.str_course_confirm_pay_title);
            BTViewUtils.setViewVisible(coursePayView);
            BTViewUtils.setViewGone(confirmView);
        } else {
            setTitleBarTitle(R.string.str_mall_order_detail_order_confirm);
            BTViewUtils.setViewGone(coursePayView);
            BTViewUtils.setViewVisible(confirmView);
        }
    }

    /**
     * On success, removeFarawayGoods must run before updatePayMode, because it sets
     * knowledgePay, which picks between the course pay button and the regular confirm bar.
     */
    private void handleAddOrderResult(Message msg) {
        if (isMessageOK(msg)) {
            MallOrdersRes res = (MallOrdersRes) msg.obj;
            if (res != null) {
                List<MallOrder> orders = res.getList();
                if (orders != null && !orders.isEmpty()) {
                    MallOrder firstOrder = orders.get(0);
                    removeFarawayGoods(firstOrder);
                }
                // Logs the make-order analytics events for the returned orders.
                collectOrderIds(res);
                mSupportedPayInfos = res.getSupportedPayInfos();

                List<MallOrder> list = res.getList();
                if (isAllOrderFaraway(list)) {
                    showEmptyPrompt(false);
                } else {
                    showEmptyPrompt(true);
                }
                MallCouponData couponData = res.getCoupon();
                // couponId is reset only when there is no coupon; a coupon with an id leaves it
                // unchanged.
                if (couponData == null || couponData.getId() == null) {
                    //旧的代金券不存在,则把id归零
                    couponId = 0;

                }
                mMallOrderTip = res.getOrderTip();
            }
            updatePayMode();
            setPayModeBarData();
            initDta();
            // An ad tip with no selection, or selection 0, is marked selected before updateList
            // rebuilds the rows.
            if (mAdTip != null &&
                    (mAdTip.getSelected() == null || mAdTip.getSelected() == 0)) {
                mAdTip.setSelected(1);
            }
            updateList();
            updatePriceText();
            updateCoursePayText();
        } else {
            // Code 14013 replaces the page with the goods-empty view showing the server's text. If
            // that text is empty, nothing is shown and the empty state is not set either.
            if (msg.arg1 == 14013) {
                if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                    showGoodsEmptyView(getErrorInfo(msg));
                }
            } else {
                if (!mPause) {
                    if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(MallOrderConfirmActivity.this, getErrorInfo(msg));
                    } else {
                        CommonUI.showError(MallOrderConfirmActivity.this, msg.arg1);
                    }
                }
                // For any other failure the generic empty view is shown, whether or not a toast
                // appeared.
                setEmptyVisible(true, true);
            }

        }
    }

    private void finishPage() {
        finish();
    }

    /**
     * Passes the id of the first temporary order to the address list, or 0 when there is none or
     * it has no id.
     */
    @Override
    public void onAddrClick() {
        Intent intent;
        ArrayList<MallOrder> orders = BTEngine.singleton().getMallMgr().getTempOrderList();
        long oid = 0;
        if (orders != null && !orders.isEmpty()) {
            MallOrder order = orders.get(0);
            if (order != null && order.getOid() != null) {
                oid = order.getOid();
            }
        }

        intent = MallAddressListActivity.buildIntent(this, oid, true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_ADDRESS_LIST);
    }

    @Override
    public void onEmpty() {
        openCreateAddress();
    }


    private void openCreateAddress() {
        Intent intent = new Intent(this, MallCreateAddressActivity.class);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_CREATE_ADDRESS);
    }


    /**
     * Results other than RESULT_OK are ignored for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TO_ADDRESS_LIST) {
            if (data != null) {
                // The chosen id defaults to 0, and an id that MallMgr cannot resolve sends no
                // update.
                long addressId = data.getLongExtra("id", 0);
                MallAddress addressBean = BTEngine.singleton().getMallMgr().getAddress(addressId);
                if (addressBean != null) {
                    //选中的地址
                    requestUpdateWithAddress(addressBean);
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_CREATE_ADDRESS) {
            // Uses the first address MallMgr holds after creation; an empty list sends no update.
            ArrayList<MallAddress> addresses = BTEngine.singleton().getMallMgr().getAddresses();
            if (addresses != null && addresses.size() > 0) {
                requestUpdateWithAddress(addresses.get(0));
            }
        } else if (requestCode == 110) {
            if (data != null) {
                // Returned coupon id, defaulting to -1. An id of 0 or less, or one not found among
                // the usable coupons, leaves couponItem null, so the update is sent with a null
                // coupon.
                long mcpId = data.getLongExtra("item_id", -1);
                MallCouponItem couponItem = null;
                if (mcpId > 0 && mCanUserCouponItems != null) {
                    for (int i = 0; i < mCanUserCouponItems.size(); i++) {
                        MallCouponItem item = mCanUserCouponItems.get(i);
                        if (item != null && item.getId() != null
                                && item.getId() == mcpId) {
                            couponItem = item;
                            break;
                        }
                    }
                }
                requestUpdateWithCoupon(couponItem);
            }
        } else if (requestCode == 106){
            if (data != null){
                // Forwards the payment outcome, a "has_order_in_cloud" flag and preparePos to the
                // caller, then closes the screen.
                boolean paySucceed = data.getBooleanExtra("pay_succeed", false);
                Intent intent = new Intent();
                intent.putExtra("pay_succeed", paySucceed);
                intent.putExtra("has_order_in_cloud", true);
                intent.putExtra("id", getPreparePos());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 126) {
            if (data != null){
                String jsonData = data.getStringExtra("filedate");
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        // If parsing fails, mIDCard keeps its old value, but the list is still
                        // redrawn.
                        mIDCard = GsonUtil.createGson().fromJson(jsonData, MallIDCardData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyDataChanged();
                }
            }
        }
    }

    /**
     * Copies each non-null temporary order and attaches the marked pay infos. It sets the pay type
     * only when mPayType is positive. The copies go out with the chosen coupon and the ad tip. The
     * wait dialog shown here is hidden by the update listener.
     */
    private void requestUpdateWithCoupon(MallCouponItem couponItem) {
        MallMgr mallMgr = BTEngine.singleton().getMallMgr();
        MallCouponData couponData = null;
        if (couponItem != null) {
            couponData = new MallCouponData();
            couponData.setCpid(couponItem.getId());
            couponData.setMid(couponItem.getMid());
            couponData.setAddTime(couponItem.getAddTime());
            couponData.setModel(couponItem.getModel());
        }

        ArrayList<MallOrder> mallOrders = mallMgr.getTempOrderList();
        List<MallTradePayInfo> payInfos = selectPayInfos();
        MallOrder order;
        ArrayList<MallOrder> orders = new ArrayList<>();
        if (mallOrders != null) {
            for (int size = 0; size < mallOrders.size(); size++) {
                if (mallOrders.get(size) == null) {
                    continue;
                }
                order = copyOrder(mallOrders.get(size));
                if (order != null) {
                    if (payInfos != null) {
                        order.setSupportedPayInfos(payInfos);
                    }
                    if (mPayType > 0) {
                        order.setPayType(mPayType);
                    }
                    orders.add(order);
                }
            }
        }
        MallOrdersData data = new MallOrdersData();
        data.setList(orders);
        data.setCoupon(couponData);
        if (mAdTip != null) {
            data.setAdTip(mAdTip);
        }
        updateRequestId = mallMgr.requestUpdateOrders(data);
        showWaitDialog();
    }

    /**
     * Parses the address JSON into a Location; if that fails or gives null, no request is sent.
     * Each copied order gets the receiver and pay infos but, unlike the coupon path, no pay type.
     * The current coupon is kept.
     */
    private void requestUpdateWithAddress(MallAddress addressBean) {
        if (addressBean != null) {
            Location location = null;
            try {
                location = GsonUtil.createGson().fromJson(addressBean.getJsonData(), Location.class);
            } catch (Exception ignored) {
            }

            List<MallTradePayInfo> payInfos = selectPayInfos();

            if (location != null) {
                MallMgr mallMgr = BTEngine.singleton().getMallMgr();
                MallOrder order;
                ArrayList<MallOrder> orders = new ArrayList<>();
                ArrayList<MallOrder> mallOrders = mallMgr.getTempOrderList();
                if (mallOrders != null) {
                    for (int size = 0; size < mallOrders.size(); size++) {
                        if (mallOrders.get(size) == null) {
                            continue;
                        }
                        order = copyOrder(mallOrders.get(size));
                        if (order != null) {
                            if (payInfos != null) {
                                order.setSupportedPayInfos(payInfos);
                            }
                            order.setReceiver(location);
                            orders.add(order);
                        }
                    }
                }
                MallOrdersData data = new MallOrdersData();
                data.setList(orders);
                data.setCoupon(mUserCouponData);
                if (mAdTip != null) {
                    data.setAdTip(mAdTip);
                }
                updateRequestId = mallMgr.requestUpdateOrders(data);
                showWaitDialog();
            }
        }
    }

    /**
     * Marks each entry of mSupportedPayInfos as selected or not by whether its type equals
     * mPayType, changing those shared objects in place. It returns the non-null entries in order,
     * or null when the list is missing or holds only nulls.
     */
    private List<MallTradePayInfo> selectPayInfos() {
        List<MallTradePayInfo> payInfos = null;
        if (mSupportedPayInfos != null) {
            for (MallTradePayInfo payInfo : mSupportedPayInfos) {
                if (payInfo == null) {
                    continue;
                }
                if (payInfo.getType() != null && payInfo.getType() == mPayType) {
                    payInfo.setSelected(true);
                } else {
                    payInfo.setSelected(false);
                }

                if (payInfos == null) {
                    payInfos = new ArrayList<>();
                }
                payInfos.add(payInfo);
            }
        }
        return payInfos;
    }



    /**
     * Runs the base scroll handling first, then the exposure logging.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        handleListScroll(view, firstVisibleItem, visibleItemCount);
    }

    /**
     * 处理滚动过程中的逻辑,记录新出现的条目的曝光日志
     */
    private void handleListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // On the first call after create or resume, every visible row is logged. If no rows are
        // laid out yet, it stays pending and tries again on the next call.
        if (initialScrollPending) {
            if (visibleItemCount <= 0) {
                return;
            }

            initialScrollPending = false;
            int titleCnt = getHeaderCount();
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i < titleCnt) {
                    onHeaderVisible();
                } else {
                    // List positions map to mItems indices shifted by titleCnt.
                    // getHeaderCount returns 0, so they are equal.
                    logItemView(i - titleCnt);
                }
            }
        } else {
            // When the first row is unchanged, the top offset decides the direction. Example:
            // lastTop -40, now -10 means the content moved down, so scrollingUp is true. Equal
            // offsets keep the last direction.
            View topChild = view.getChildAt(0);
            int firstViewTop = topChild == null ? 0 : topChild.getTop();
            if (firstVisibleItem == lastFirstVisible) {
                if (firstViewTop > lastTop) {
                    scrollingUp = true;
                } else if (firstViewTop < lastTop) {
                    scrollingUp = false;
                }
            } else if (firstVisibleItem < lastFirstVisible) {
                scrollingUp = true;
            } else {
                scrollingUp = false;
            }
            int titleCnt = getHeaderCount();
            // Scrolling up logs the new first row only when the first index changed. Scrolling
            // down logs the last visible row whenever the end moved; e.g. first 2 and count 5 give
            // end 7, so row 6 is logged.
            if (scrollingUp) {
                if (firstVisibleItem != lastFirstVisible) {
                    if (firstVisibleItem < titleCnt) {
                        onHeaderVisible();
                    } else {
                        logItemView(firstVisibleItem - titleCnt);
                    }
                }
            } else {
                int visibleEnd = firstVisibleItem + visibleItemCount;
                if (visibleEnd != lastVisibleEnd) {
                    logItemView(visibleEnd - titleCnt - 1);
                }
            }
            // The offset is recorded only outside the initial pass, but both positions below are
            // recorded on every call.
            lastTop = firstViewTop;
        }
        lastFirstVisible = firstVisibleItem;
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    /**
     * Positions outside mItems, such as -1 when nothing is visible, are ignored. Type 18 rows log
     * the ad tip's tracking info when an ad tip exists, type 1 rows log the goods item's own info,
     * and other types log nothing.
     */
    private void logItemView(int position) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            Common.Item it = mItems.get(position);
            if (it != null) {
                if (it.type == 18 && mAdTip != null) {
                    addViewLog(true, mAdTip.getLogTrackInfo());
                } else if (it.type == 1) {
                    MallGoodItem item = (MallGoodItem) it;
                    addViewLog(true, item.logTrackInfo);
                }
            }
        }

    }

    /**
     * isView chooses between a "View" and a "Click" event on this page.
     */
    @Override
    protected void addViewLog(boolean isView, String s) {
        AliAnalytics.logMallV3(getPageName(), isView ? "View" : "Click", s);
    }

    @Override
    protected boolean isKnowledgePay() {
        return knowledgePay;
    }

    /**
     * Re-arms the initial pass and runs it right away, so rows visible on return are logged again
     * even without scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListView != null) {
            initialScrollPending = true;
            handleListScroll(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    private int getHeaderCount() {
        return 0;
    }

    private void onHeaderVisible() {
    }

    /**
     * Page name attached to every analytics event logged from this screen.
     */
    @Override
    public String getPageName() {
        return "Mall_Order_Confirm";
    }

    @Override
    protected boolean isConfirm(){
        return true;
    }
}
