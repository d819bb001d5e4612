/*
 * Builds and drives the list shown on the mall order detail and order confirm screens. initDta
 * copies order totals, ID-card, coupon, rebate and first-order fields out of the MallOrdersRes
 * cached in MallMgr. updateList turns the cached order list into a flat list of typed Common.Item
 * rows in mItems, and the inner OrderDetailAdapter inflates and binds a view for each row by its
 * type. Row clicks go through onListItemClick, which opens item, coupon, logistics, add-on and
 * invoice screens or changes the pay mode. Subclasses pick the screen mode with isDetail(),
 * isConfirm() and isPrepare(), and fill in hook methods such as submitOrder and startTipCount.
 */
package com.dw.btime.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.course.CourseDetailListActivity;
import com.bravero.webser.ad.api.AdTip;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;
import com.dw.btime.dto.mall.MallFullRebateData;
import com.dw.btime.dto.mall.MallFullRebateItem;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallIDCardData;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallOrder;
import com.dw.btime.dto.mall.MallOrderDetailExpressInfo;
import com.dw.btime.dto.mall.MallOrderGroup;
import com.dw.btime.dto.mall.MallOrderTip;
import com.bravero.webser.mall.api.MallOrdersRes;
import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.MallMgr;
import com.dw.btime.mall.adapter.MallRecommendAdapter;
import com.dw.btime.mall.addon.MallAddOnListActivity;
import com.dw.btime.mall.addon.MallAddOnTipItem;
import com.dw.btime.mall.view.InvoiceItem;
import com.dw.btime.mall.view.MallDoubleRecommItem;
import com.dw.btime.mall.view.MallGoodItem;
import com.dw.btime.mall.view.MallGoodRecommendTitleItem;
import com.dw.btime.mall.view.MallImgPageView;
import com.dw.btime.mall.view.MallMyOrderGoodItemView;
import com.dw.btime.mall.view.MallOrderAddOnItemView;
import com.dw.btime.mall.view.MallOrderAddrItemView;
import com.dw.btime.mall.view.MallOrderCommonItem;
import com.dw.btime.mall.view.MallOrderDetailExpressInfoItem;
import com.dw.btime.mall.view.MallOrderGoodsPriceHolder;
import com.dw.btime.mall.view.MallPayModeBar;
import com.dw.btime.mall.view.MallRecommItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.Common;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.dialog.BTDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the shared row building and binding for the order screens. The parent supplies mItems,
 * mListView, mPayType, mAid, mSupportedPayInfos and the mode checks. As the list's scroll listener
 * it only keeps mIsScroll up to date. As the address row's listener it receives onAddrClick, which
 * does nothing here, so subclasses decide what an address tap does.
 */
public class MallOrderDetailBaseActivity extends MallOrderBaseActivity implements AbsListView.OnScrollListener,
        MallOrderAddrItemView.OnAddrClickListener{


    /**
     * View-type codes for rows added by this class. The adapter returns item.type directly as the
     * Android view type, so every code must stay below the 23 returned by getViewTypeCount. That
     * includes these constants, the TYPE_ block further down, and the literal 0, 1 and 2 used for
     * seller, goods and tip rows.
     */
    public static final int TYPE_MALL_RECOMMEND_GOOD = 20;
    public static final int TYPE_MALL_RECOMMEND_TITLE = 21;
    protected static final int TYPE_ADTIP = 18;
    protected static final int TYPE_ADDON = 19;
    public static final int TYPE_INVOICE = 22;


    /**
     * Created on the first updateList call and reused after that, so later calls only notify it.
     * onDestroy sets it to null, and onListItemClick and notifyDataChanged check for null before
     * using it.
     */
    protected OrderDetailAdapter mAdapter;
    /**
     * Order-level money values that initDta copies from the cached response. They are whole
     * numbers that the price row divides by 100 and prints with two decimals, so 12990 shows as
     * 129.90. Each one stays 0 when the response leaves it null.
     */
    protected long mAmount = 0;
    protected long mDiscount = 0;
    protected long mPayment = 0;
    protected long mPostfee = 0;
    protected long mRebate = 0;
    protected String mIDCardRule;
    protected MallIDCardData mIDCard;
    /**
     * updateList adds an ID-card row only when this value is above 0. It is also passed to
     * MallIDCardActivity as mall_id_card_type.
     */
    protected int mIDCardType = 0;
    protected String mLogisticsCompany;
    protected MallOrderDetailExpressInfo mMallOrderDetailExpressInfo;
    protected String mInvoiceNo;
    protected String mOrderStatusText;
    protected String mOrderTips;
    protected Date mOrderCreateTime;
    /**
     * Holds -1 until initDta reads a status. -1 falls into getStatusIcon's default branch, and
     * because it is not 0 it still shows the seller phone and allows buying again.
     */
    protected int mOrderStatue = -1;
    protected int mOrderTrack = -1;
    protected int mOrderSource;
    protected boolean mCommented = false;
    protected MallOrderTip mMallOrderTip;
    protected int mOrderReject;
    protected String mIMUrl;
    protected String mPhone;
    /**
     * Order id of the first cached order. The status row shows it, and item-detail, add-on and
     * analytics lookups send it along. It stays 0 when the order has no id.
     */
    protected long mCurOid;
    /**
     * Set just before the dialer opens from the call dialog. onResume uses it to undo the gesture
     * and ad-launch flags exactly once when the user comes back.
     */
    private boolean mCallingPhone = false;
    /**
     * Activity offer shown as a checkbox row on the confirm screen. Its selected flag and aid
     * decide mAid, which stays -1 whenever the offer is absent, unchecked or has no aid.
     */
    protected AdTip mAdTip;
    protected MallCouponData mUserCouponData;
    protected MallFullRebateData mFullRebateData;
    /**
     * Coupons the user can pick. When this list is null or empty, the coupon row hides its
     * triangle drawable. onDestroy clears it and sets it to null.
     */
    protected List<MallCouponItem> mCanUserCouponItems;
    protected List<MallFullRebateItem> mRebateItems;
    protected boolean mContainRealia;
    /**
     * Kept from the most recently bound status row, so a subclass's startTipCount can keep
     * updating the tip text after binding.
     */
    protected TextView mTipTv;
    /**
     * Starts true. initDta turns it off only when the first order explicitly says it needs no
     * address, and that hides the address row and its divider.
     */
    protected boolean mNeedAddr = true;

    /**
     * Must run before updateList and before any binding that reads these fields. Every value comes
     * from MallMgr's temporary MallOrdersRes, and nothing changes when that response is null.
     * Nullable boxed numbers are copied only when present, so missing ones keep their field
     * defaults instead of failing on unboxing.
     */
    protected void initDta(){
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        MallOrdersRes mallOrders = mgr.getTempMallOrdersRes();
        if (mallOrders != null){
            if (mallOrders.getAmount() != null)
                mAmount = mallOrders.getAmount();
            if (mallOrders.getPostfee() != null)
                mPostfee = mallOrders.getPostfee();
            if (mallOrders.getDiscount() != null)
                mDiscount = mallOrders.getDiscount();
            if (mallOrders.getPayment() != null)
                mPayment = mallOrders.getPayment();
            if (mallOrders.getRebate() != null)
                mRebate = mallOrders.getRebate();
            if (mallOrders.getIdcardType() != null)
                mIDCardType = mallOrders.getIdcardType();
            mAdTip = mallOrders.getAdTip();
            mIDCard = mallOrders.getIdcard();
            mIDCardRule = mallOrders.getIdcardRule();
            mFullRebateData = mallOrders.getRebateData();
            mRebateItems = mallOrders.getRebateItems();
            mUserCouponData = mallOrders.getCoupon();
            mCanUserCouponItems = mallOrders.getCouponItems();

            // Only the first order in the response supplies order-level fields such as status,
            // track status, seller phone and oid. Fields of later orders are read only in
            // updateList.
            List<MallOrder> orderList = mallOrders.getList();
            if (orderList != null && !orderList.isEmpty()){
                MallOrder order = orderList.get(0);
                if (order != null){
                    // A null needAddress counts as needing an address. Only an explicit false
                    // clears mNeedAddr.
                    if (order.getNeedAddress() != null && !order.getNeedAddress())
                        mNeedAddr = false;

                    mContainRealia = order.getContainRealia() != null
                            && order.getContainRealia();
                    mOrderStatusText = order.getStatusText();
                    mOrderCreateTime = order.getCreateTime();
                    mLogisticsCompany = order.getLogisticsCompany();
                    mMallOrderDetailExpressInfo = order.getOrderDetailExpressInfo();
                    mInvoiceNo = order.getInvoiceNo();
                    if (order.getStatus() != null)
                        mOrderStatue = order.getStatus();
                    if (order.getTrackStatus() != null)
                        mOrderTrack = order.getTrackStatus();
                    if (order.getReject() != null)
                        mOrderReject = order.getReject();
                    mIMUrl = order.getImUrl();
                    MallSeller seller = order.getSeller();
                    if (seller != null) {
                        mPhone = seller.getPhone();
                    }
                    if(order.getOid()!=null)
                        mCurOid = order.getOid();
                    // A missing source becomes 0. MallUtils.commented decides the comment flag
                    // from the whole order.
                    mOrderSource = order.getSource() != null? order.getSource() : 0;
                    mCommented = MallUtils.commented(order);
                }
            }
        }
    }

    /**
     * Maps mOrderStatue to a drawable for the status row. Status 7 gets the refund icon, 5 the
     * success icon, 6 and 10 share the failure icon, 0 gets wait-pay, 1 gets wait-send, and 2 and
     * every other value, including the initial -1, get the send-goods icon. The result is
     * therefore never 0, although the binder still checks for that.
     */
    public int getStatusIcon(){
        int iconId = 0;
        switch (mOrderStatue) {
            case 7:
                iconId = R.drawable.ic_mall_order_refund;
                break;
            case 5:
                iconId = R.drawable.ic_mall_order_success;
                break;
            case 6:
            case 10:
                iconId = R.drawable.ic_mall_order_failure;
                break;
            case 0:
                iconId = R.drawable.ic_mall_order_wait_pay;
                break;
            case 1:
                iconId = R.drawable.ic_mall_order_wait_send_goods;
                break;
            case 2:
                iconId = R.drawable.ic_mall_order_send_goods;
                break;
            default:
                iconId = R.drawable.ic_mall_order_send_goods;
        }
        return iconId;
    }


    /**
     * Additional view-type codes. They share one space with the public constants above and the
     * literals 0 to 2, so a new code must not reuse a number already in use and must stay under
     * 23.
     */
    protected static final int TYPE_COUPON = 10;
    protected static final int TYPE_MANJIAN = 11;
    protected static final int TYPE_ORDDER_PRICE_INFO = 12;
    protected static final int TYPE_PHONE = 13;
    protected static final int TYPE_DIVIDER = 14;
    protected static final int TYPE_OPER = 15;
    protected static final int TYPE_PAY_MODE_CONFIRM = 16;
    protected static final int TYPE_PAY_MODE_SELECT = 17;
    protected static final int TYPE_LOGISTICS = 9;
    protected static final int TYPE_ORDER_STATUS = 8;
    protected static final int TYPE_IDCARD = 6;
    protected static final int TYPE_GOOD_PRICE_INFO = 7;
    protected static final int TYPE_PAY_MODE = 5;
    protected static final int TYPE_ADDRESS = 4;

    /**
     * Row model for the receiver address. It copies the Location fields so MallOrderAddrItemView
     * can bind without the DTO.
     */
    public class MallOrderAddressItem extends Common.Item{
        public boolean hasAddress;
        public String zip;
        public String address;
        public String city;
        public String province;
        public String country;
        public String district;
        public String name;
        public String phone;

        /**
         * With a null location, hasAddress is false and every text field stays null. The address
         * view receives that state together with a flag that is true outside detail mode.
         */
        public MallOrderAddressItem(Location loc, int type) {
            super(type);
            if (loc != null){
                hasAddress = true;
                zip = loc.getZip();
                address = loc.getAddress();
                city = loc.getCity();
                province = loc.getProvince();
                country = loc.getCountry();
                district = loc.getDistrict();
                name = loc.getName();
                phone = loc.getPhone();
            } else {
                hasAddress = false;
            }
        }
    }

    /**
     * Returns the activity-wide rebate data no matter which position is passed. The position
     * parameter lets a subclass return per-order data. The TYPE_MANJIAN binder and toRebate pass
     * the row's id as the position.
     */
    protected MallFullRebateData getMallFullRebateData(int position){
        return mFullRebateData;
    }

    protected List<MallFullRebateItem> getMallFullRebateItems(int position){
        return mRebateItems;
    }

    /**
     * Model shared by the single pay-mode summary row (TYPE_PAY_MODE) and the selectable pay-mode
     * rows (TYPE_PAY_MODE_SELECT). bottom marks the last selectable row, which the binder pads
     * differently.
     */
    public class PayModeItem extends Common.Item {
        public String payModeTitle;
        public int payModeType;
        public boolean selected;
        public boolean bottom;

        /**
         * Chooses the title from fixed strings for types 2, 10 and 21. Any other type falls back
         * to the type-2 string.
         */
        public PayModeItem(int type, int payModeType) {
            super(type);
            this.payModeType = payModeType;
            if (this.payModeType == 2) {
                this.payModeTitle = getResources().
                        getString(R.string.str_mall_order_detail_pay_type_1);
            } else if (this.payModeType == 10) {
                this.payModeTitle = getResources().
                        getString(R.string.str_mall_order_detail_pay_type_wx);
            } else if (this.payModeType == 21) {
                this.payModeTitle = getResources().
                        getString(R.string.str_mall_order_detail_pay_type_btime);
            } else {
                // Creating an item with an unrecognized type also resets the activity's mPayType
                // to 2, so this constructor changes shared pay state, not just the item.
                mPayType = 2;
                this.payModeTitle = getResources().
                        getString(R.string.str_mall_order_detail_pay_type_1);
            }
        }

        /**
         * A null payInfo leaves the type 0, the title null and the item unselected. A null type
         * inside payInfo leaves payModeType at 0, which then takes the fallback branch below.
         */
        public PayModeItem(int type, MallTradePayInfo payInfo) {
            super(type);
            if (payInfo != null) {
                if (payInfo.getType() != null) {
                    this.payModeType = payInfo.getType();
                }
                // A non-empty description from the server wins over the built-in strings. Only
                // without it does the type decide the title, with the same fallback to type 2 that
                // also resets mPayType.
                if (!TextUtils.isEmpty(payInfo.getPayTypeDes())) {
                    this.payModeTitle = payInfo.getPayTypeDes();
                } else {
                    if (this.payModeType == 2) {
                        this.payModeTitle = getResources().
                                getString(R.string.str_mall_order_detail_pay_type_1);
                    } else if (this.payModeType == 10) {
                        this.payModeTitle = getResources().
                                getString(R.string.str_mall_order_detail_pay_type_wx);
                    } else if (this.payModeType == 21) {
                        this.payModeTitle = getResources().
                                getString(R.string.str_mall_order_detail_pay_type_btime);
                    } else {
                        mPayType = 2;
                        this.payModeTitle = getResources().
                                getString(R.string.str_mall_order_detail_pay_type_1);
                    }
                }
                this.selected = payInfo.isSelected();
            }
        }
    }

    /**
     * Cached in the TYPE_PAY_MODE view's tag when the view is inflated, and read back on every
     * bind.
     */
    public static class PayModeViewHolder {
        TextView modeTv;
        ImageView arrowIv;
    }

    static class PayModeSelectViewHolder {
        public TextView titleTv;
        public ImageView stateIv;
        public ImageView bottomLineIv;
        public View itemView;
    }

    /**
     * Per-order price summary row used outside detail mode. The constructor sets the money values
     * and remark. faraway, isKnowLedge and containRealia are set afterwards by updateList, and
     * position is not set there.
     */
    public class MallOrderGoodInfoItem extends Common.Item{
        public long goodsDeals;
        public long postfee;
        public long orderAmount;
        public int num;
        public String tip;
        public int position;
        public boolean isKnowLedge;
        public boolean containRealia;
        public boolean faraway;

        public MallOrderGoodInfoItem(long goodsDeals,long postfee, int num, long orderAmount,
                                     String tip, int type) {
            super(type);
            this.goodsDeals = goodsDeals;
            this.postfee = postfee;
            this.num = num;
            this.tip = tip;
            this.orderAmount = orderAmount;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Both thumbnail sizes read the same width dimension, so goods thumbnails and page views are
     * requested as squares.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
        mThumbHeight = getResources().getDimensionPixelSize(R.dimen.mall_order_thumb_new_width);
    }

    /**
     * Dispatches a tap by the tapped item's row type. Items that are not Common.Item instances
     * would fail the cast, so mItems must hold only Common.Item rows.
     */
    protected void onListItemClick(AdapterView<?> parent, View v, int position,
                                   long id) {
        if(mAdapter == null)
            return;
        Common.Item item;
        // The list's position counts header views, while the adapter's does not. With one header,
        // a tap at list position 3 reads mItems index 2. A tap on the header itself gives a
        // negative index, and getItem returns null for it.
        int pos = position - mListView.getHeaderViewsCount();
        if (mAdapter.getItem(pos) != null) {
            item = (Common.Item) mAdapter.getItem(pos);
            if (item.type == TYPE_COUPON) {
                toCouponSelect();
            }else if(item.type == 1){
                MallGoodItem gItem = (MallGoodItem) item;
                // Goods rows branch on the item's custom code. Codes 0, 2, 8, 9 and 11 open
                // MallMommyBuyItemDetailActivity with only the num_iid. Code 1 opens
                // MallItemDetailActivity. Code 4 opens the course list, but only in detail mode.
                // Any other code does nothing.
                if (gItem.custom == 0
                        || gItem.custom == 2
                        || gItem.custom == 8
                        || gItem.custom == 9
                        || gItem.custom == 11) {
                    addViewLog(false, gItem.logTrackInfo);
                    Intent intent = new Intent(MallOrderDetailBaseActivity.this,
                            MallMommyBuyItemDetailActivity.class);
                    intent.putExtra("mall_numiid", gItem.num_iid);
                    startActivity(intent);
                } else if(gItem.custom == 1){
                    addViewLog(false, gItem.logTrackInfo);
                    // This path also passes the goods id, the order id and the buy-again flag. It
                    // caches the item in MallMgr so the detail screen can read its custom data.
                    Intent intent = new Intent(MallOrderDetailBaseActivity.this, MallItemDetailActivity.class);
                    intent.putExtra("mall_numiid", gItem.num_iid);
                    intent.putExtra("from_mall_order", true);
                    intent.putExtra("mall_goods_id", gItem.gid);
                    intent.putExtra("mall_allow_buy_again", allowBuyAgain());
                    intent.putExtra("mall_order_id", mCurOid);
                    BTEngine.singleton().getMallMgr().cacheGoodCustomData(gItem);
                    startActivity(intent);
                } else if (gItem.custom == 4
                        && isDetail()) {
                    Intent intent = CourseDetailListActivity.buildIntent(this, gItem.outIId, false);
                    startActivity(intent);
                }
            }  else if (item.type == TYPE_PAY_MODE) {
                // The summary pay-mode row opens the pay bar only when canPayModeClick allows it.
                // In every other case the tap is ignored.
                if (canPayModeClick()) {
                    showPayModeBar();
                }
            } else if (item.type == TYPE_PHONE) {
                // Matches the binder, which hides the phone text when the status is 0, so a tap
                // there never opens the call dialog.
                if (mOrderStatue != 0) {
                    showCallPhoneDialog();
                }
            }  else if (item.type == TYPE_PAY_MODE_SELECT) {
                // pos is the adapter index, the same index space selectPayMode compares against
                // mItems.
                selectPayMode(pos);
            } else if (item.type == TYPE_LOGISTICS) {
                MallOrderDetailExpressInfoItem expressInfoItem = (MallOrderDetailExpressInfoItem) item;
                if (!TextUtils.isEmpty(expressInfoItem.getUrl())) {
                    String url = expressInfoItem.getUrl();
                    // URLs that BTUrl cannot parse open in MallLogisticsActivity as a web page.
                    // Parsed URLs go to onQbb6Click for in-app routing. An empty URL does nothing
                    // and logs nothing.
                    BTUrl btUrl = BTUrl.parser(url);
                    if (btUrl == null) {
                        Intent intent = new Intent(MallOrderDetailBaseActivity.this, MallLogisticsActivity.class);
                        intent.putExtra("webview_url", url);
                        startActivity(intent);
                    } else {
                        onQbb6Click(url);
                    }
                    // The click is logged only when MallMgr still has the order for mCurOid,
                    // because the log needs its track info.
                    MallMgr mgr = BTEngine.singleton().getMallMgr();
                    MallOrder mallOrder = mgr.getMallOrder(mCurOid);
                    if (mallOrder != null) {
                        HashMap<String, String> args = new HashMap<>();
                        args.put("Type", "up");
                        AliAnalytics.logMallV3(getPageName(), "Click_Logistics"
                                , mallOrder.getLogTrackInfo(), args);
                    }
                }
            } else if(item.type == TYPE_ADDON) {
                MallAddOnTipItem mallAddOnTipItem = (MallAddOnTipItem) item;
                // The add-on list opens only when the tip has positive id and sid and non-empty
                // data. It receives the current coupon, the cached order list and mPayType, so the
                // add-on flow starts from the same order state.
                if (mallAddOnTipItem.id > 0 && mallAddOnTipItem.sid > 0
                        && !TextUtils.isEmpty(mallAddOnTipItem.data)) {
                    Intent intent = MallAddOnListActivity.buildIntent(this, mallAddOnTipItem.id, mallAddOnTipItem.sid,
                            mallAddOnTipItem.subTitle, true, mCurOid, mUserCouponData,
                            BTEngine.singleton().getMallMgr().getTempOrderList(),
                            mPayType);
                    startActivity(intent);
                    AliAnalytics.logMallV3(getPageName(), "Click_Gather", null);
                }
            } else if (item.type == TYPE_INVOICE) {
                InvoiceItem invoiceItem = (InvoiceItem) item;
                // Invoice rows are clickable only when they carry a URL. The click is logged
                // before routing.
                if (!TextUtils.isEmpty(invoiceItem.url)) {
                    AliAnalytics.logMallV3(getPageName(),
                            "Click_Invoice", null);
                    onQbb6Click(invoiceItem.url);
                }
            }
        }
    }

    /**
     * Called each time the status row is bound. It does nothing here, and a subclass can use it to
     * refresh mTipTv.
     */
    protected void startTipCount(){

    }

    /**
     * Buying again is offered only on the detail screen and only when the status is not 0. The
     * initial -1 therefore allows it.
     */
    private boolean allowBuyAgain() {
        return isDetail() && mOrderStatue != 0;
    }

    /**
     * Passes the applied coupon's cpid, or 0 when there is none. It waits for a result under
     * request code 110, which a subclass must handle to apply the pick.
     */
    private void toCouponSelect() {
        Intent intent = new Intent(MallOrderDetailBaseActivity.this, MallCouponSelectActivity.class);
        long cpid = 0;
        if (mUserCouponData != null && mUserCouponData.getCpid() != null) {
            cpid = mUserCouponData.getCpid();

        }
        intent.putExtra("id", cpid);
        startActivityForResult(intent, 110);
    }

    /**
     * After a call started from the dialog, restores gesture display and turns off the ad launch
     * screen that onPositiveClick had set up. The flag is cleared first so this runs only once per
     * call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCallingPhone) {
            mCallingPhone = false;
            Utils.setNeedShowGesture(true);
            Utils.setNeedAdScreenLaunch(false);
        }
    }

    /**
     * Only goods rows take loaded bitmaps. Any exception from setting the thumb is printed and
     * swallowed so it cannot crash the callback.
     */
    @Override
    protected void onImageLoaded(View view, Bitmap bitmap) {
        try {
            if (view instanceof MallMyOrderGoodItemView) {
                ((MallMyOrderGoodItemView) view).setThumb(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears MallMgr's temporary order cache, which initDta, updateList and hasAddress read. After
     * this, those methods see no orders for the finished screen. Lists are cleared before being
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MallMgr mgr = BTEngine.singleton().getMallMgr();
        mgr.clearTempOrderCache();
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mCanUserCouponItems != null) {
            mCanUserCouponItems.clear();
            mCanUserCouponItems = null;
        }
        if (mUserCouponData != null){
            mUserCouponData = null;
        }

        if (mFullRebateData != null){
            mFullRebateData = null;
        }

        if (mRebateItems != null) {
            mRebateItems.clear();
            mRebateItems = null;
        }
    }

    @Override
    public void onEmpty() {

    }

    /**
     * Tag holder for the activity-offer row. It is created only by the adapter when that row is
     * inflated.
     */
    static class AdTipViewHolder {
        CheckBox checkBox;
        MonitorTextView contentTv;

        private AdTipViewHolder() {
        }
    }

    /**
     * Opens the ID-card screen. The adapter attaches it to the ID-card row only outside detail
     * mode.
     */
    class IdCardClickListener implements View.OnClickListener {

        private IdCardClickListener() {
        }

        @Override
        public void onClick(View v) {
            toIdCard();
        }
    }

    /**
     * The current ID card goes to MallIDCardActivity as JSON under filedate, together with the
     * rule text and type. If serialization throws, the screen still opens without that extra. The
     * result comes back under request code 126.
     */
    @Override
    protected void toIdCard() {
        Intent intent = new Intent(MallOrderDetailBaseActivity.this,
                MallIDCardActivity.class);
        if (mIDCard != null){
            try {
                String strIdCard = GsonUtil.createGson().toJson(mIDCard);
                intent.putExtra("filedate", strIdCard);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("mall_id_card_rule", mIDCardRule);
        intent.putExtra("mall_id_card_type", mIDCardType);
        startActivityForResult(intent, 126);
    }

    /**
     * Safe to call before the adapter exists. It then does nothing, and the next updateList
     * creates the adapter.
     */
    protected void notifyDataChanged(){
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Remembers the row id given at bind time and passes it to toRebate, so the rebate screen can
     * be opened for a specific position.
     */
    class RebateClickListener implements View.OnClickListener {
        private int position;

        RebateClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            toRebate(position);
        }
    }

    protected void setTitleBarTitle(int id){
        mTitleBar.setTitle(id);
    }

    /**
     * Serializes the rebate items for the position into mall_rebate_item_list. A null list is
     * still serialized. The rebate amount is added as a long only when the data and its rebate
     * value are non-null.
     */
    protected void toRebate(int position){
        Intent intent = new Intent(MallOrderDetailBaseActivity.this,
                MallFullRebateActivity.class);
        intent.putExtra("mall_rebate_item_list"
                , GsonUtil.createGson().toJson(getMallFullRebateItems(position)));
        MallFullRebateData mallFullRebateData = getMallFullRebateData(position);
        if (mallFullRebateData != null && mallFullRebateData.getRebate() != null )
            intent.putExtra("mall_rebate"
                    , mallFullRebateData.getRebate().longValue());
        startActivity(intent);
    }

    /**
     * Bound to the operation row's button only while the row is payable. It forwards the row's pos
     * to submitOrder.
     */
    class SubmitOrderClickListener implements View.OnClickListener {
        private int position;

        SubmitOrderClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            submitOrder(position);
        }
    }

    /**
     * Does nothing here. Subclasses that add operation rows implement the actual submit.
     */
    protected void submitOrder(int position){

    }

    /**
     * Rebuilds mItems from MallMgr's cached order list and response, then binds them. The rows go
     * in a fixed order: the order tip, then for each order its seller, goods and price rows, then
     * the coupon row, the split-off faraway goods, the activity offer, and in detail mode the pay
     * mode, totals and phone rows. The recommendations come last. It reads the fields set by
     * initDta, so initDta must run first.
     */
    protected void updateList(){
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        ArrayList<MallOrder> mallOrderList = mgr.getTempOrderList();
        MallOrdersRes ordersRes = mgr.getTempMallOrdersRes();
        List<Common.Item> items = new ArrayList<>();

        // order tip
        if (mMallOrderTip != null && !TextUtils.isEmpty(mMallOrderTip.getTitle())) {
            // The tip row has no model of its own. Its binder reads mMallOrderTip directly, so the
            // tip is shown only when a title is present at build time.
            items.add(new Common.Item(2));
        }

        if (mallOrderList != null && !mallOrderList.isEmpty()) {
            List<Common.Item> goodItems = new ArrayList<>();
            // Set only from the first good of the first order, and then used for every later
            // order. Custom code 4 there hides logistics and ID-card rows and changes the price
            // row.
            boolean isKnowLedge = false;
            for (int i=0; i<mallOrderList.size(); i++) {
                MallOrder order = mallOrderList.get(i);
                if(order == null)
                    continue;
                // Decides per order whether every good is faraway. Such an order gets no seller
                // row, no price row and no trailing divider here, and its goods are shown only
                // through the deferred list.
                boolean allGoodIsFarawayLocal = isAllGoodsFaraway(order);
                // The status, address, logistics, ID-card and pay-mode rows are added once, ahead
                // of the first order's own rows. Their data comes from activity fields, not from
                // later orders.
                if (i == 0) {
                    if (isDetail()) {
                        items.add(new Common.Item(TYPE_ORDER_STATUS));
                        items.add(new Common.Item(TYPE_DIVIDER));
                    }

                    if (order.getGoodsList() != null){
                        List<MallGoods> goodsList = order.getGoodsList();
                        if (goodsList != null && goodsList.size() > 0){
                            MallGoods goods = goodsList.get(0);
                            if (goods != null && goods.getCustom() != null
                                    && goods.getCustom() == 4)
                                isKnowLedge = true;
                        }
                    }

                    if (mNeedAddr) {
                        items.add(new MallOrderAddressItem(order.getReceiver(), TYPE_ADDRESS));
                        items.add(new Common.Item(TYPE_DIVIDER));
                    }
                    if (isDetail()) {
                        if (mMallOrderDetailExpressInfo != null && !isKnowLedge) {
                            items.add(new MallOrderDetailExpressInfoItem(TYPE_LOGISTICS, mMallOrderDetailExpressInfo));
                            items.add(new Common.Item(TYPE_DIVIDER));
                        }
                        if (mIDCardType > 0 && !isKnowLedge) {
                            items.add(new Common.Item(TYPE_IDCARD));
                            items.add(new Common.Item(TYPE_DIVIDER));
                        }
                    } else {
                        if(mIDCardType > 0 && !isKnowLedge) {
                            items.add(new Common.Item(TYPE_IDCARD));
                            items.add(new Common.Item(TYPE_DIVIDER));
                        }
                        items.add(new Common.Item(TYPE_PAY_MODE_CONFIRM));
                        // Filters mSupportedPayInfos in place before rows are made, so
                        // canPayModeClick later counts the filtered list. The selected entry sets
                        // mPayType, and a null type counts as 2.
                        MallPayModeBar.filterList(mSupportedPayInfos);
                        if (mSupportedPayInfos != null && !mSupportedPayInfos.isEmpty()) {
                            for (int payIndex = 0; payIndex < mSupportedPayInfos.size(); payIndex++) {
                                MallTradePayInfo payInfo = mSupportedPayInfos.get(payIndex);
                                if (payInfo != null) {
                                    if (payInfo.isSelected()) {
                                        int type = (payInfo.getType() == null) ? 2 : payInfo.getType();
                                        mPayType = type;
                                    }
                                    PayModeItem payModeItem = new PayModeItem(TYPE_PAY_MODE_SELECT, payInfo);
                                    // Marks only the last selectable row as bottom, which moves
                                    // its padding from the top to the bottom when bound.
                                    if (payIndex == mSupportedPayInfos.size() - 1) {
                                        payModeItem.bottom = true;
                                    } else {
                                        payModeItem.bottom = false;
                                    }
                                    items.add(payModeItem);
                                }
                            }
                        }
                        items.add(new Common.Item(TYPE_DIVIDER));
                    }
                }

                // Missing post fee, amount or count become 0, so the price row shows 0.00 instead
                // of failing.
                long postfee = 0;
                if (order.getPostFee() != null){
                    postfee = order.getPostFee();
                }
                long amount = 0;
                if (order.getAmount() != null){
                    amount = order.getAmount();
                }
                int num = 0;
                if (order.getNum() != null){
                    num = order.getNum();
                }
                String tip = order.getRemark();

                if (order.getSeller() != null) {
                    if (!allGoodIsFarawayLocal)
                        items.add(new MallOrderCommonItem(order, 0));
                }
                long goodsDeals = 0;
                if (order.getGoodsDeals() != null) {
                    goodsDeals = order.getGoodsDeals();
                }

                // Non-faraway goods are appended to items directly. The returned list holds the
                // faraway group, which is kept back and appended once after all orders and the
                // coupon row.
                List<Common.Item> tempItems = addOrderGoodsItems(order, items);
                // Price summary and add-on tips appear only outside detail mode, and only for
                // orders that are not entirely faraway.
                if (!isDetail()) {
                    if (!allGoodIsFarawayLocal) {
                        MallOrderGoodInfoItem goodInfoItem =
                                new MallOrderGoodInfoItem(goodsDeals
                                        ,postfee, num, amount, tip, TYPE_GOOD_PRICE_INFO);
                        goodInfoItem.faraway = allGoodIsFarawayLocal;
                        goodInfoItem.isKnowLedge = isKnowLedge;
                        goodInfoItem.containRealia = mContainRealia;
                        items.add(goodInfoItem);
                        if (order.getAddOnTip() != null) {
                            SaleCartBarTip addOnTip = order.getAddOnTip();
                            MallAddOnTipItem mallAddOnTipItem = new MallAddOnTipItem(TYPE_ADDON, addOnTip);
                            items.add(mallAddOnTipItem);
                        }
                    }
                }

                if (!allGoodIsFarawayLocal)
                    items.add(new Common.Item(TYPE_DIVIDER));

                if (tempItems != null && !tempItems.isEmpty())
                    goodItems.addAll(tempItems);

                // The invoice row needs either a title or a buyer name. An invoice info object
                // with both empty adds nothing.
                if (isDetail()) {
                    if (order.getInvoiceStatusInfo() != null && (!TextUtils.isEmpty(order.getInvoiceStatusInfo().getTitle())
                            || !TextUtils.isEmpty(order.getInvoiceStatusInfo().getInvoiceBuyerName()))) {
                        items.add(new InvoiceItem(TYPE_INVOICE, order.getInvoiceStatusInfo()));
                        items.add(new Common.Item(TYPE_DIVIDER));
                    }
                }
            }

            // Outside detail mode, the coupon row appears when the response has an applied coupon
            // or any usable coupon item, followed by a divider. It is decided once for all orders.
            boolean isNeed = false;
            if (!isDetail()) {
                if(ordersRes != null) {
                    if ((ordersRes.getCoupon() != null || (ordersRes.getCouponItems() !=null
                            && !ordersRes.getCouponItems().isEmpty()))) {
                        items.add(new Common.Item(TYPE_COUPON));
                        isNeed = true;
                    }
                }
                if(isNeed)
                    items.add(new Common.Item(TYPE_DIVIDER));
            }

            if(!goodItems.isEmpty()){
                items.addAll(goodItems);
            }

            /*
                活动
             */
            if (!isDetail()) {
                // The offer row appears only when the offer has content and both selected and aid
                // are set. It replaces a trailing divider so the two are not stacked. Any other
                // case, including detail mode being false with no offer, resets mAid to -1.
                if (mAdTip != null && !TextUtils.isEmpty(mAdTip.getContent())) {//活动
                    if (mAdTip.getSelected() == null || mAdTip.getAid() == null) {
                        mAid = -1;
                    } else {
                        if (items.size() > 0 && items.get(items.size()-1).type== TYPE_DIVIDER){
                            items.remove(items.size()-1);
                        }
                        items.add(new Common.Item(TYPE_ADTIP));
                    }
                } else {
                    mAid = -1;
                }
            }

            // Detail mode ends with the pay summary, the totals, and the phone and time rows, each
            // followed by a divider except the pay row.
            if (isDetail()){
                items.add(new PayModeItem(TYPE_PAY_MODE, mPayType));
            }

            if (isDetail()) {
                items.add(new Common.Item(TYPE_ORDDER_PRICE_INFO));
                items.add(new Common.Item(TYPE_DIVIDER));
            }

            if (isDetail()){
                items.add(new Common.Item(TYPE_PHONE));
                items.add(new Common.Item(TYPE_DIVIDER));
            }
        }

        // Recommendations are appended even when the order list is empty. In that case the screen
        // can show only recommendations and skip the empty state.
        MallRecommendDTO mallRecommend = null;
        if (mgr.getTempMallOrdersRes() != null)
            mallRecommend = mgr.getTempMallOrdersRes().getMallRecommend();
        addRecommendItems(items, mallRecommend);

        // The adapter reads mItems on every call, so replacing the list and notifying is enough.
        // The first run creates the adapter and attaches it to the list view instead.
        mItems = items;
        if (mAdapter == null){
            mAdapter = new OrderDetailAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view shows only when no rows at all were built, orders and recommendations
        // included.
        if(mItems!=null && mItems.size()>0)
            setEmptyVisible(false, false);
        else
            setEmptyVisible(true, false);
    }

    /**
     * Adds the title row when the title is present, then packs recommendations two to a row. With
     * three non-null recommendations, the first row holds items one and two and the second row
     * holds only item three. Null entries are skipped without breaking the pairing.
     */
    private void addRecommendItems(List<Common.Item> items, MallRecommendDTO mallRecommend){
        if (mallRecommend == null)
            return;
        if (!TextUtils.isEmpty(mallRecommend.getTitle())){
            MallGoodRecommendTitleItem mallGoodRecommTitleItem = new MallGoodRecommendTitleItem(TYPE_MALL_RECOMMEND_TITLE, mallRecommend.getTitle());
            items.add(mallGoodRecommTitleItem);
        }
        List<MallItemRecommend> itemRecommends = mallRecommend.getItemRecommends();
        if (itemRecommends == null || itemRecommends.isEmpty())
            return;
        MallDoubleRecommItem doubleRecommItem = null;
        boolean isItem2 = false;
        for (MallItemRecommend recomItem : itemRecommends){
            if (recomItem == null)
                continue;
            if (!isItem2){
                isItem2 = true;
                doubleRecommItem = new MallDoubleRecommItem(TYPE_MALL_RECOMMEND_GOOD);
                MallRecommItem recommItem = new MallRecommItem(recomItem, TYPE_MALL_RECOMMEND_GOOD);
                doubleRecommItem.recommItem1 = recommItem;
                items.add(doubleRecommItem);
            }else {
                isItem2 = false;
                MallRecommItem recommItem2 = new MallRecommItem(recomItem, TYPE_MALL_RECOMMEND_GOOD);
                doubleRecommItem.recommItem2 = recommItem2;
                doubleRecommItem = null;
            }
        }
    }

    /**
     * Adds the order's deliverable goods to items; returns the faraway goods items to be appended later.
     */
    private List<Common.Item> addOrderGoodsItems(MallOrder order, List<Common.Item> items){
        // Returns null when the order, the target list or the goods list is missing. Outside
        // confirm mode it returns an empty list after adding every good to items.
        if (order == null || items == null)
            return null;
        long orderID = 0;
        if (order.getOid() != null){
            orderID = order.getOid();
        }
        List<MallGoods> goodsList = order.getGoodsList();
        if(goodsList==null || goodsList.isEmpty())
            return null;

        List<Common.Item> goodsItems = new ArrayList<Common.Item>();
        // In confirm mode, non-faraway goods go straight into items. Faraway ones go into the
        // returned list with their own seller row, marked limited so the seller text uses the
        // limit colour, and a closing divider. If no good is faraway, the returned list is empty.
        if (isConfirm()) {
            List<MallGoods> confirmGoods = new ArrayList<>();
            List<MallGoods> nonConfirmGoods = new ArrayList<>();
            for (int i = 0; i < goodsList.size(); i++) {
                MallGoods goods = goodsList.get(i);
                if (goods == null) {
                    continue;
                }
                if (MallUtils.isFarawayLocal(goods)) {
                    nonConfirmGoods.add(goods);
                    continue;
                }
                confirmGoods.add(goods);
            }

            addGoodItems(confirmGoods, items, orderID, false);
            if (!nonConfirmGoods.isEmpty()) {
                if (order.getSeller() != null) {
                    MallOrderCommonItem mallOrderCommonItem = new MallOrderCommonItem(order, 0);
                    mallOrderCommonItem.limited = true;
                    goodsItems.add(mallOrderCommonItem);
                }
                addGoodItems(nonConfirmGoods, goodsItems, orderID, true);
                goodsItems.add(new Common.Item(TYPE_DIVIDER));
            }
        } else {
            addGoodItems(goodsList, items, orderID, false);
        }

        return goodsItems;
    }

    /**
     * Wraps each non-null good as an expanded type-1 row. The loop index counts nulls too, so a
     * null last entry leaves the previous good with needBottomLineMargin true.
     */
    private void addGoodItems(List<MallGoods> goods, List<Common.Item> results,
                   long orderID, boolean shadow) {
        for (int i = 0; i < goods.size(); i++) {
            MallGoods good = goods.get(i);
            if(good==null)
                continue;
            MallGoodItem goodItem =
                    new MallGoodItem(good, orderID, 1);
            goodItem.isExpanded = true;
            // Both branches give the same result. needBottomLineMargin is false only for the last
            // index of the list passed in, whether or not it is the faraway group.
            if (shadow) {
                if (i == goods.size() - 1) {
                    goodItem.needBottomLineMargin = false;
                } else goodItem.needBottomLineMargin = true;
            } else {
                if (i == goods.size() - 1) {
                    goodItem.needBottomLineMargin = false;
                } else goodItem.needBottomLineMargin = true;
            }
            results.add(goodItem);
        }
    }

    /**
     * Builds a new MallOrder that carries over only the listed fields. Fields not listed, such as
     * remark, goods deals, track status or need-address, keep the new object's defaults. A null
     * order gives null.
     */
    protected MallOrder copyOrder(MallOrder order){
        if (order == null){
            return null;
        }
        MallOrder o = new MallOrder();
        o.setCoupon(order.getCoupon());
        o.setCouponItems(order.getCouponItems());
        o.setCreateTime(order.getCreateTime());
        o.setDiscount(order.getDiscount());
        o.setEndTime(order.getEndTime());
        o.setGoodsList(order.getGoodsList());
        o.setInvoiceNo(order.getInvoiceNo());
        o.setLogisticsCompany(order.getLogisticsCompany());
        o.setNum(order.getNum());
        o.setOid(order.getOid());
        o.setOutTradeNo(order.getOutTradeNo());
        o.setPayment(order.getPayment());
        o.setPostFee(order.getPostFee());
        o.setReceiver(order.getReceiver());
        o.setSeller(order.getSeller());
        o.setStatus(order.getStatus());
        o.setUid(order.getUid());
        o.setUpdateTime(order.getUpdateTime());
        o.setAmount(order.getAmount());
        return o;
    }

    /**
     * Checks only the first cached order's receiver, matching the address row, which is built from
     * that same order.
     */
    protected boolean hasAddress(){
        MallMgr mgr = BTEngine.singleton().getMallMgr();
        ArrayList<MallOrder> mallOrderList = mgr.getTempOrderList();
        if (mallOrderList != null && !mallOrderList.isEmpty()) {
            MallOrder order = mallOrderList.get(0);
            if (order != null && order.getReceiver() != null)
                return true;
        }
        return false;
    }

    /**
     * Returns false for a null list and true for an empty one. Null orders and orders with a null
     * goods list are skipped, so a list that contains only such orders also counts as all faraway.
     * The outer loop stops at the first non-faraway good.
     */
    protected boolean isAllOrderFaraway(List<MallOrder> orderList) {
        boolean isFaraway = true;
        if (orderList == null) {
            return false;
        }
        for (MallOrder order : orderList) {
            if (order == null) {
                continue;
            }
            if (isFaraway) {
                List<MallGoods> goods = order.getGoodsList();
                if (goods == null) {
                    continue;
                }
                for (MallGoods good : goods) {
                    if (!MallUtils.isFarawayLocal(good)) {
                        isFaraway = false;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        return isFaraway;
    }

    /**
     * Unlike isAllOrderFaraway, a null goods list gives false here. An empty goods list gives
     * true, so an order with no goods loses its seller and price rows in updateList.
     */
    protected boolean isAllGoodsFaraway(MallOrder order) {
        if(order == null) {
            return false;
        }

        List<MallGoods> list = order.getGoodsList();
        if (list == null) {
            return false;
        }
        for (MallGoods good : list){
            if (!MallUtils.isFarawayLocal(good)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAddrClick() {

    }

    /**
     * Fling and touch scroll both set mIsScroll, and only idle clears it. Other scroll states
     * leave the flag as it was.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
        }
    }

    /**
     * Keeps mAdTip's selected flag (1 or 0) and mAid in sync with the checkbox. mAid becomes the
     * offer's aid only when checked and the aid is present, otherwise -1.
     */
    class AdTipCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private AdTipCheckedListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mAdTip == null) {
                return;
            }
            mAdTip.setSelected(isChecked ? 1 : 0);
            if (isChecked) {
                if (mAdTip.getAid() != null) {
                    mAid = mAdTip.getAid();
                } else {
                    mAid = -1;
                }
            } else {
                mAid = -1;
            }
        }
    }

    /**
     * Passed to each goods row view when it is bound. Subclasses return true to get the order-list
     * style.
     */
    protected boolean isOrderDetailList(){
        return false;
    }

    /**
     * Linear scan of the current rows. The rebate binder uses it to hide its top line when a
     * coupon row is present.
     */
    private boolean hasItemType(int type) {
        boolean result = false;
        if (mItems == null) return result;
        for (int i = 0; i < mItems.size(); i++) {
            Common.Item item = mItems.get(i);
            if (item != null && item.type == type) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Adapter over the activity's mItems. Recommendation rows are handed to MallRecommendAdapter
     * through the recommend hooks, and every other row is inflated and bound here by type.
     */
    class OrderDetailAdapter extends MallRecommendAdapter {
        private Context context;

        OrderDetailAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range and negative positions return null instead of throwing. Header and
            // footer offsets from onListItemClick can produce such positions.
            return mItems != null && position >= 0 && position < mItems.size() ?
                    mItems.get(position) : null;
        }

        @Override
        public int getViewTypeCount() {
            // Must exceed the largest row type in use. TYPE_INVOICE is 22, so 23 covers types 0 to
            // 22.
            return 23;
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes every position in range holds a non-null item. A null row would throw here.
            Common.Item it = (Common.Item)getItem(position);
            return it.type;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding in two passes: the view is created only when there is nothing to recycle,
            // then it is filled by type. A recycled view always matches the type because
            // getItemViewType returns the type itself.
            View recycledView = convertView;
            Common.Item item = (Common.Item)getItem(position);
            if(item == null)
                return null;
            if (recycledView == null) {
                if (item.type == 1) {
                    recycledView = new MallMyOrderGoodItemView(context);
                } else if (item.type == 2) {
                    recycledView =
                            LayoutInflater.from(context).inflate(R.layout.mall_notification, parent, false);
                } else if (item.type == 0) {
                    recycledView =
                            LayoutInflater.from(context).inflate(R.layout.mall_my_order_seller_list_item, parent, false);
                } else if (item.type == TYPE_ADDRESS) {
                    recycledView = new MallOrderAddrItemView(context);
                } else if (item.type == TYPE_DIVIDER) {
                    // Divider rows are plain ImageViews with a transparent drawable at the
                    // divider-height dimension, so they only add vertical space.
                    recycledView = new ImageView(context);
                    recycledView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT
                            , getResources().getDimensionPixelSize(R.dimen.mall_order_list_divider_height)));
                    ((ImageView) recycledView).setImageDrawable(new ColorDrawable(0x00000000));
                    ((ImageView) recycledView).setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item.type == TYPE_PAY_MODE) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_pay_mode_list_item, parent, false);
                    PayModeViewHolder holder = new PayModeViewHolder();
                    holder.modeTv = (TextView) recycledView.findViewById(R.id.tv_mode);
                    holder.arrowIv = (ImageView) recycledView.findViewById(R.id.iv_arrow);
                    recycledView.setTag(holder);
                } else if (item.type == TYPE_PAY_MODE_CONFIRM) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_pay_mode_confirm_list_item, parent, false);
                } else if (item.type == TYPE_PAY_MODE_SELECT) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_pay_mode_select_list_item, parent, false);
                    PayModeSelectViewHolder holder = new PayModeSelectViewHolder();
                    holder.itemView = recycledView;
                    holder.titleTv = (TextView)recycledView.findViewById(R.id.title_tv);
                    holder.stateIv = (ImageView)recycledView.findViewById(R.id.iv_state);
                    holder.bottomLineIv = (ImageView)recycledView.findViewById(R.id.iv_bottom_line);
                    recycledView.setTag(holder);
                } else if (item.type == TYPE_LOGISTICS) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_logistics_list_item, parent, false);
                } else if (item.type == TYPE_IDCARD) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_idcard_list_item, parent, false);
                } else if (item.type == TYPE_GOOD_PRICE_INFO) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_good_price_list_item, parent, false);
                    MallOrderGoodsPriceHolder holder = new MallOrderGoodsPriceHolder();
                    holder.postFeeTv = (TextView) recycledView.findViewById(R.id.tv_post_fee);
                    holder.coupActTv = (TextView) recycledView.findViewById(R.id.tv_coup_activity);
                    holder.goodsCountTv = (TextView) recycledView.findViewById(R.id.tv_good_count);
                    holder.goodsPriceTv = (TextView) recycledView.findViewById(R.id.tv_good_price);
                    holder.tipTv = (TextView) recycledView.findViewById(R.id.tv_tip);
                    holder.goodsInfoView = recycledView.findViewById(R.id.goods_info);
                    recycledView.setTag(holder);
                } else if (item.type == TYPE_ORDER_STATUS) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_status_list_item, parent, false);
                } else if (item.type == TYPE_ORDDER_PRICE_INFO) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_price_list_item, parent, false);
                } else if (item.type == TYPE_COUPON) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_coupon_list_item, parent, false);
                } else if (item.type == TYPE_MANJIAN) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_manjian_list_item, parent, false);
                } else if (item.type == TYPE_PHONE) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_phone_list_item, parent, false);
                } else if (item.type == TYPE_OPER) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_prepare_order_oper_list_item, parent, false);
                } else if (item.type == TYPE_ADTIP) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_event_apply_item, parent, false);
                    final AdTipViewHolder adTipViewHolder = new AdTipViewHolder();
                    adTipViewHolder.checkBox = (CheckBox) recycledView.findViewById(R.id.cb_item_adtip);
                    adTipViewHolder.contentTv = (MonitorTextView) recycledView.findViewById(R.id.tv_item_adtip);
                    recycledView.setTag(adTipViewHolder);
                } else if (item.type == TYPE_ADDON) {
                    recycledView = LayoutInflater.from(context).
                            inflate(R.layout.mall_order_addon_item, parent, false);
                } else if (item.type == TYPE_INVOICE) {
                    recycledView = LayoutInflater.from(context).inflate(R.layout.mall_order_invoice_list_item,
                            parent, false);
                    InvoiceViewHolder holder = new InvoiceViewHolder();
                    holder.titleTv = (MonitorTextView) recycledView.findViewById(R.id.tv_invoice_title);
                    holder.userTv = (MonitorTextView) recycledView.findViewById(R.id.tv_invoice_user);
                    recycledView.setTag(holder);
                }

            }
            // Goods rows copy the current mPayType onto the item before binding, so a pay-mode
            // change appears after the next notify.
            if (item.type == 1) {
                if (recycledView instanceof MallMyOrderGoodItemView) {
                    MallGoodItem good = (MallGoodItem)item;
                    good.payType = mPayType;
                    MallMyOrderGoodItemView view = (MallMyOrderGoodItemView)recycledView;
                    view.setInfo(good, good.needBottomLineMargin, isOrderDetailList());
                    view.setListener(MallOrderDetailBaseActivity.this);
                    // Items with an image page set reuse a page view cached by oid and gid, or
                    // build one and cache it. loadState becomes 0 only when no page view could be
                    // made. Plain items clear the old thumb first and load the photo into the
                    // view's thumb target.
                    if (good.imgPageSet != null) {
                        MallImgPageView pageView =
                                getPageViewFromCache(good.oid, good.gid);
                        if(pageView != null) {
                            good.loadState = 2;
                            view.addPageView(pageView);
                        } else {
                            pageView =
                                    initPageView(good.imgPageSet, mThumbWidth,
                                            mThumbHeight, mDensity, mHandler);
                            if(pageView!=null) {
                                view.addPageView(pageView);
                                addPageViewToCache(good.oid, good.gid, pageView);
                                good.loadState = 2;
                            } else {
                                good.loadState = 0;
                            }
                        }
                    } else {
                        view.setThumb(null);
                        good.loadState = 2;
                        BTImageLoader.loadImage(MallOrderDetailBaseActivity.this,
                                good.photo, mThumbWidth, mThumbHeight,
                                view.getThumbTarget());
                    }
                }
            } else if (item.type == 2) {
                TextView notiView = (TextView) recycledView.findViewById(R.id.tv_mall_noti);
                ImageView rightArrow = (ImageView) recycledView.findViewById(R.id.arrow_iv);
                // An absent tip leaves the recycled view's text as it was. The arrow and click
                // handler appear only when the tip has a target URL.
                if (mMallOrderTip != null) {
                    if (!TextUtils.isEmpty(mMallOrderTip.getTitle())) {
                        notiView.setText(mMallOrderTip.getTitle());
                    } else {
                        notiView.setText("");
                    }

                    if (!TextUtils.isEmpty(mMallOrderTip.getTargetUrl())) {
                        BTViewUtils.setViewVisible(rightArrow);
                        recycledView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onQbb6Click(mMallOrderTip.getTargetUrl());
                            }
                        });
                    } else {
                        BTViewUtils.setViewGone(rightArrow);
                    }
                }
            } else if (item.type == 0) {
                MallOrderCommonItem mei = (MallOrderCommonItem)item;
                TextView seller = (TextView)recycledView.findViewById(R.id.tv_seller);
                // Seller rows marked limited, which are the faraway group's seller rows, use the
                // limit colour. The status text is always hidden and the line always shown.
                seller.setTextColor(getResources().getColor(mei.limited ? R.color.mall_limit_seller : R.color.text_color_mall_good_name));
                seller.setText(mei.sellerNick);
                TextView status = (TextView)recycledView.findViewById(R.id.tv_status);
                status.setVisibility(View.GONE);
                ImageView line = (ImageView)recycledView.findViewById(R.id.iv_line);
                line.setVisibility(View.VISIBLE);
            } else if (item.type == TYPE_ADDRESS) {
                if (recycledView instanceof MallOrderAddrItemView) {
                    MallOrderAddressItem addressItem = (MallOrderAddressItem) item;
                    MallOrderAddrItemView view = (MallOrderAddrItemView) recycledView;
                    view.setOnAddrClickListener(MallOrderDetailBaseActivity.this);
                    view.setInfo(addressItem, !isDetail());
                }
            } else if (item.type == TYPE_INVOICE) {
                Object holderObj = recycledView.getTag();
                if (holderObj instanceof InvoiceViewHolder) {
                    InvoiceViewHolder holder = (InvoiceViewHolder) holderObj;
                    InvoiceItem invoiceItem = (InvoiceItem) item;
                    holder.titleTv.setText(invoiceItem.title);
                    holder.userTv.setText(invoiceItem.user);
                }
            } else if (item.type == TYPE_PAY_MODE) {
                PayModeViewHolder holder = (PayModeViewHolder) recycledView.getTag();
                PayModeItem payModeItem = (PayModeItem) item;
                if (holder != null) {
                    if (!TextUtils.isEmpty(payModeItem.payModeTitle))
                        holder.modeTv.setText(payModeItem.payModeTitle);
                    else
                        holder.modeTv.setText("");
                    // The arrow and pressable background appear only when canPayModeClick allows
                    // opening the pay bar, so the row looks the same way its tap behaves.
                    if (canPayModeClick()) {
                        recycledView.setBackgroundResource(R.drawable.btn_settings_alone);
                        holder.arrowIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrowIv.setVisibility(View.GONE);
                        recycledView.setBackgroundColor(Color.WHITE);
                    }
                }
            } else if (item.type == TYPE_PAY_MODE_SELECT) {
                PayModeSelectViewHolder holder = (PayModeSelectViewHolder) recycledView.getTag();
                PayModeItem payModeItem = (PayModeItem) item;
                if (holder != null) {
                    // Only types 2 and 10 get a left icon, and only they get built-in fallback
                    // titles. Any other type keeps whatever icon the recycled view already had.
                    if (payModeItem.payModeType == 2) {
                        holder.titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_alipay,
                                0, 0, 0);
                    } else if (payModeItem.payModeType == 10) {
                        holder.titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pay_mode_wechatpay,
                                0, 0, 0);
                    }
                    if (!TextUtils.isEmpty(payModeItem.payModeTitle)) {
                        holder.titleTv.setText(payModeItem.payModeTitle);
                    } else {
                        if (payModeItem.payModeType == 2) {
                            holder.titleTv.setText(R.string.str_mall_order_detail_pay_type_1);
                        } else if (payModeItem.payModeType == 10) {
                            holder.titleTv.setText(R.string.str_mall_order_detail_pay_type_wx);
                        }
                    }
                    if (payModeItem.selected) {
                        holder.stateIv.setImageResource(R.drawable.ic_mall_card_default_sel);
                    } else {
                        holder.stateIv.setImageResource(R.drawable.ic_mall_card_default_nor);
                    }
                    int dp7_5 = ScreenUtils.dp2px(MallOrderDetailBaseActivity.this, 7);
                    // Padding is 7 dp on one side: at the bottom for the last selectable row and
                    // at the top for the others. The unset side is reset to 0 either way.
                    if (payModeItem.bottom) {
                       holder.itemView.setPadding(0, 0, 0, dp7_5);
                    } else {
                        recycledView.setPadding(0, dp7_5, 0, 0);
                    }

                }
            } else if (item.type == TYPE_PAY_MODE_CONFIRM) {

            } else if (item.type == TYPE_LOGISTICS) {
                // The arrow shows only when the express info has a URL, which matches the click
                // rule. An empty icon shows the default express drawable. Otherwise the icon
                // string is stored as url when it contains http, or as gsonData, in a FileItem.
                if (item instanceof MallOrderDetailExpressInfoItem) {
                    MallOrderDetailExpressInfoItem expressInfoItem = (MallOrderDetailExpressInfoItem) item;

                    String url = expressInfoItem.getUrl();
                    ImageView arrowIv = (ImageView) recycledView.findViewById(R.id.iv_arrow);
                    if (TextUtils.isEmpty(url))
                        BTViewUtils.setViewGone(arrowIv);
                    else
                        BTViewUtils.setViewVisible(arrowIv);

                    TextView nameTv = (TextView) recycledView.findViewById(R.id.tv_name);
                    nameTv.setText(expressInfoItem.getTextLeft());

                    TextView tradeNumTv = (TextView) recycledView.findViewById(R.id.tv_trade_num);
                    tradeNumTv.setText(expressInfoItem.getTextRight());

                    ImageView iconIv = (ImageView) recycledView.findViewById(R.id.iv_icon);
                    String icon = expressInfoItem.getIcon();
                    FileItem fileItem = new FileItem(item.type, position, 1, "0");
                    if (!TextUtils.isEmpty(icon)) {
                        if (icon.contains("http"))
                            fileItem.url = icon;
                        else
                            fileItem.gsonData = icon;
                    } else {
                        iconIv.setImageResource(R.drawable.ic_mall_order_express);
                    }
                }
            } else if (item.type == TYPE_IDCARD) {
                TextView nameTv = (TextView) recycledView.findViewById(R.id.tv_name);
                TextView titleTv = (TextView) recycledView.findViewById(R.id.tv_title);
                // Without an ID card the name is cleared and the other title string is used. The
                // recycled row never keeps an old name.
                if (mIDCard != null) {
                    nameTv.setText(mIDCard.getName());
                    titleTv.setText(R.string.str_mall_order_detail_id_card_title_1);
                } else {
                    nameTv.setText("");
                    titleTv.setText(R.string.str_mall_order_detail_id_card_title);
                }
                ImageView arrowIv = (ImageView) recycledView.findViewById(R.id.iv_arrow);
                // The ID-card row is editable only outside detail mode. There the arrow shows and
                // the row opens the ID-card screen. In detail mode no listener is set.
                if (isDetail()){
                    arrowIv.setVisibility(View.GONE);
                } else {
                    recycledView.setOnClickListener(new IdCardClickListener());
                    arrowIv.setVisibility(View.VISIBLE);
                }
            } else if (item.type == TYPE_GOOD_PRICE_INFO) {
                try {
                    MallOrderGoodsPriceHolder holder = (MallOrderGoodsPriceHolder) recycledView.getTag();
                    MallOrderGoodInfoItem goodInfoItem = (MallOrderGoodInfoItem) item;
                    // Faraway orders render every text in the disabled style, and the others in
                    // colour 777. All four text views are restyled on each bind because views are
                    // recycled.
                    boolean isFaraway =  goodInfoItem.faraway;

                    float deal = 0;

                    // Values are divided by 100 to get display units. For example, goodsDeals 500
                    // becomes a deal of 5.00.
                    deal = goodInfoItem.goodsDeals / 100.0f;

                    if (isFaraway) {
                        MallUtils.setTextViewDisenable(MallOrderDetailBaseActivity.this, holder.postFeeTv);
                    } else {
                        MallUtils.setTextViewEnable(MallOrderDetailBaseActivity.this, holder.postFeeTv, R.color.color_777);
                    }

                    float temp = goodInfoItem.postfee / 100.0f;
                    String value = String.format("%.2f", temp);
                    String postFeeStr;
                    postFeeStr = getResources().getString(R.string.str_mall_detail_post_fee_2, value);
                    SpannableString postFeeSS = new SpannableString(postFeeStr);
                    holder.postFeeTv.setText(postFeeSS);
                    boolean needShowPostFee = true;
                    // Post fee is hidden for knowledge orders that contain no physical item. The
                    // goods count below is hidden for every knowledge order.
                    if (goodInfoItem.isKnowLedge && !goodInfoItem.containRealia){
                        holder.postFeeTv.setVisibility(View.GONE);
                        needShowPostFee = false;
                    } else {
                        holder.postFeeTv.setVisibility(View.VISIBLE);
                    }

                    if (isFaraway) {
                        MallUtils.setTextViewDisenable(MallOrderDetailBaseActivity.this, holder.goodsCountTv);
                    } else {
                        MallUtils.setTextViewEnable(MallOrderDetailBaseActivity.this, holder.goodsCountTv, R.color.color_777);
                    }

                    String str = getResources().getString(R.string.str_mall_order_confirm_good_count, goodInfoItem.num);
                    SpannableString ss = new SpannableString(str);
                    holder.goodsCountTv.setText(ss);
                    if (goodInfoItem.isKnowLedge) {
                        holder.goodsCountTv.setVisibility(View.GONE);
                    } else {
                        holder.goodsCountTv.setVisibility(View.VISIBLE);
                    }

                    if (isFaraway) {
                        MallUtils.setTextViewDisenable(MallOrderDetailBaseActivity.this, holder.goodsPriceTv);
                    } else {
                        MallUtils.setTextViewEnable(MallOrderDetailBaseActivity.this, holder.goodsPriceTv, R.color.color_777);
                    }
                    // The shown price is the amount plus post fee minus deal. With orderAmount
                    // 12990, postfee 1000 and goodsDeals 500 this is 129.90 + 10.00 - 5.00 =
                    // 134.90, formatted with the default locale.
                    temp = goodInfoItem.orderAmount / 100.0f;
                    temp = temp + goodInfoItem.postfee / 100.0f - deal;
                    value = String.format(Locale.getDefault(), "%.2f", temp);
                    str = getResources().getString(R.string.str_mall_order_confirm_good_price, value);
                    ss = new SpannableString(str);
                    holder.goodsPriceTv.setText(ss);
                    boolean needShowRemark = false;
                    if (isFaraway) {
                        MallUtils.setTextViewDisenable(MallOrderDetailBaseActivity.this, holder.tipTv);
                    } else {
                        MallUtils.setTextViewEnable(MallOrderDetailBaseActivity.this, holder.tipTv, R.color.color_777);
                    }
                    if (!TextUtils.isEmpty(goodInfoItem.tip)) {
                        holder.tipTv.setText(goodInfoItem.tip);
                        holder.tipTv.setVisibility(View.VISIBLE);
                        needShowRemark = true;
                    } else {
                        holder.tipTv.setVisibility(View.GONE);
                        needShowRemark = false;
                    }

                    if (isFaraway) {
                        MallUtils.setTextViewDisenable(MallOrderDetailBaseActivity.this, holder.coupActTv);
                    } else {
                        MallUtils.setTextViewEnable(MallOrderDetailBaseActivity.this, holder.coupActTv, R.color.color_777);
                    }
                    
                    String couponStr = getResources().getString(
                            R.string.str_mall_detail_coupon_activity_format, String.format("%.2f", deal));
                    SpannableString coupSS = new SpannableString(couponStr);
                    boolean needShowDiscount = false;
                    // The coupon and activity line shows only when the deal is positive. Zero or
                    // negative deals hide it.
                    if (deal > 0) {
                        holder.coupActTv.setText(coupSS);
                        holder.coupActTv.setVisibility(View.VISIBLE);
                        needShowDiscount = true;
                    } else {
                        holder.coupActTv.setVisibility(View.GONE);
                        needShowDiscount = false;
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.goodsInfoView.getLayoutParams();
                    if (layoutParams != null) {
                        // The info block's top margin drops to 0 when the discount, post fee and
                        // remark lines are all hidden, and is 9 dp otherwise.
                        if (!needShowDiscount && !needShowPostFee && !needShowRemark) {
                            layoutParams.topMargin = 0;
                        } else {
                            layoutParams.topMargin = ScreenUtils.dp2px(MallOrderDetailBaseActivity.this, 9);
                        }
                        holder.goodsInfoView.setLayoutParams(layoutParams);
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else if (item.type == TYPE_ORDER_STATUS) {
                // Stores this row's tip view in mTipTv, then calls startTipCount, so a subclass
                // timer always updates the most recently bound status row.
                mTipTv = (TextView) recycledView.findViewById(R.id.tv_status_tip);
                mTipTv.setText(mOrderTips);
                if (TextUtils.isEmpty(mOrderTips)) {
                    BTViewUtils.setViewGone(mTipTv);
                } else {
                    BTViewUtils.setViewVisible(mTipTv);
                }
                startTipCount();
                TextView statusTv = (TextView) recycledView.findViewById(R.id.tv_status);
                statusTv.setText(mOrderStatusText);

                TextView orderNoTv = (TextView) recycledView.findViewById(R.id.tv_order_no);
                orderNoTv.setText(getResources().
                        getString(R.string.str_mall_order_detail_id, String.valueOf(mCurOid)));
                ImageView statusIv = (ImageView) recycledView.findViewById(R.id.iv_status);
                int iconId = getStatusIcon();
                if (iconId > 0)
                    statusIv.setImageResource(iconId);
                else
                    statusIv.setImageResource(R.drawable.ic_mall_order_send_goods);
            } else if (item.type == TYPE_ORDDER_PRICE_INFO) {
                ImageView topLineIv = (ImageView) recycledView.findViewById(R.id.iv_top_line);
                // The top line is hidden in detail mode, where this row is the only place the
                // totals appear.
                if (isDetail())
                    topLineIv.setVisibility(View.GONE);
                else
                    topLineIv.setVisibility(View.VISIBLE);

                TextView amountTv = (TextView) recycledView.findViewById(R.id.tv_amount);
                float amount = mAmount / 100.0f;
                amountTv.setText(getResources().getString(R.string.str_mall_price,
                        String.format("%.2f", amount)));

                View couponView = recycledView.findViewById(R.id.view_coupon);
                // Coupon discount and rebate lines appear only for positive values and are shown
                // with a leading minus sign. For example, mDiscount 2000 shows as -20.00 inside
                // the price string.
                if (mDiscount > 0) {
                    TextView couponTv = (TextView) couponView.findViewById(R.id.tv_coupon);
                    float discount = mDiscount / 100.0f;
                    couponTv.setText("-" + getResources().
                            getString(R.string.str_mall_price,
                                    String.format("%.2f", discount)));
                    couponView.setVisibility(View.VISIBLE);
                } else {
                    couponView.setVisibility(View.GONE);
                }

                View manjianView = recycledView.findViewById(R.id.view_manjian);
                if (mRebate > 0) {
                    TextView manjianTv = (TextView) manjianView.findViewById(R.id.tv_manjian);
                    float manjian = mRebate / 100.0f;
                    manjianTv.setText("-" + getResources().
                            getString(R.string.str_mall_price,
                                    String.format("%.2f", manjian)));
                    manjianView.setVisibility(View.VISIBLE);
                } else {
                    manjianView.setVisibility(View.GONE);
                }

                TextView postFeeTv = (TextView) recycledView.findViewById(R.id.tv_postfee);
                float postFee = mPostfee / 100.0f;
                postFeeTv.setText(getResources().getString(R.string.str_mall_price,
                        String.format("%.2f", postFee)));

                TextView paymentTv = (TextView) recycledView.findViewById(R.id.tv_payment);
                float payment = mPayment / 100.0f;
                paymentTv.setText(getResources().getString(R.string.str_mall_price,
                        String.format("%.2f", payment)));
            } else if (item.type == TYPE_COUPON) {
                // The model fee is the amount shown as the coupon value, and the model condition
                // is the spending threshold. A use title from the model replaces both in the info
                // text.
                if (mUserCouponData != null) {
                    TextView infoTv = (TextView) recycledView.findViewById(R.id.tv_info);

                    float condition = 0;
                    if (mUserCouponData != null && mUserCouponData.getModel() != null
                            && mUserCouponData.getModel().getFee() != null)
                        condition = mUserCouponData.getModel().getFee();
                    condition = condition / 100.0f;

                    float discount = 0;
                    if (mUserCouponData != null && mUserCouponData.getDiscount() != null) {
                        discount = mUserCouponData.getDiscount();
                    }
                    discount =  discount / 100.0f;
                    if (mUserCouponData.getModel() != null
                            && !TextUtils.isEmpty(mUserCouponData.getModel().getUseTitle())) {
                        infoTv.setText(mUserCouponData.getModel().getUseTitle());
                    } else {

                        float payThreshold = 0;
                        if (mUserCouponData.getModel() != null
                                && mUserCouponData.getModel().getCondition() != null) {
                            payThreshold = mUserCouponData.getModel().getCondition();
                        }
                        payThreshold /= 100.0f;
                        // A positive threshold uses the two-value string, for example threshold
                        // 9900 and fee 1000 give 99.00 and 10.00. With no threshold, a model gives
                        // the one-value string. With no model at all, the no-condition prefix is
                        // added first.
                        if (payThreshold > 0) {
                            infoTv.setText(getResources().getString(R.string.str_mall_coupon_condition_2,
                                    String.format("%.2f", payThreshold), String.format("%.2f", condition))
                                    + getResources().
                                    getString(R.string.str_mall_coupon));
                        } else {
                            if (mUserCouponData.getModel() != null) {
                                infoTv.setText(getResources().getString(R.string.str_mall_coupon_condition_3,
                                        String.format("%.2f", condition))
                                        + getResources().
                                        getString(R.string.str_mall_coupon));
                            } else {
                                infoTv.setText(getResources().
                                        getString(R.string.str_mall_coupon_no_condition) +
                                        getResources().
                                                getString(R.string.str_mall_coupon_condition_3,
                                                        String.format("%.2f", condition))
                                        + getResources().
                                        getString(R.string.str_mall_coupon));
                            }

                        }
                    }

                    TextView valueTv = (TextView) recycledView.findViewById(R.id.tv_value);
                    String value = getResources().
                            getString(R.string.str_mall_save) +
                            getResources().
                            getString(R.string.str_mall_price,
                                    String.format("%.2f", discount));
                    SpannableString ss = new SpannableString(value);
                    valueTv.setText(ss);
                } else {
                    // Without an applied coupon the row shows the not-used text and an empty
                    // value.
                    TextView infoTv = (TextView) recycledView.findViewById(R.id.tv_info);
                    infoTv.setText(R.string.str_mall_coupon_use_not);
                    TextView valueTv = (TextView) recycledView.findViewById(R.id.tv_value);
                    valueTv.setText("");
                }
                // The triangle depends only on whether any coupon can be picked, not on whether
                // one is applied.
                TextView valueTv = (TextView) recycledView.findViewById(R.id.tv_value);
                if (mCanUserCouponItems == null || mCanUserCouponItems.isEmpty())
                    valueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                else
                    valueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.triangle, 0);
            } else if (item.type == TYPE_MANJIAN) {
                // The row's id serves as the rebate position. In this class the position is
                // ignored and the activity-wide data is returned. A null result leaves the
                // recycled view unbound.
                MallFullRebateData mallFullRebateData = getMallFullRebateData((int) item.id);
                if (null != mallFullRebateData) {
                    ImageView topLineIv = (ImageView) recycledView.findViewById(R.id.iv_top_line);
                    // Hides the top line when a coupon row is present or in prepare mode.
                    if (hasItemType(TYPE_COUPON) || isPrepare()) {
                        topLineIv.setVisibility(View.GONE);
                    } else {
                        topLineIv.setVisibility(View.VISIBLE);
                    }
                    TextView infoTv = (TextView) recycledView.findViewById(R.id.tv_info);
                    if(!TextUtils.isEmpty(mallFullRebateData.getTitle())){
                        infoTv.setText(mallFullRebateData.getTitle());
                    }else{
                        infoTv.setText("");
                    }
                    TextView valueTv = (TextView) recycledView.findViewById(R.id.tv_value);
                    float manjian = 0;
                    if (mallFullRebateData.getRebate() != null) {
                        manjian = mallFullRebateData.getRebate();
                    }
                    manjian = manjian / 100.0f;
                    String value = getResources().
                            getString(R.string.str_mall_save) +
                            getResources().
                            getString(R.string.str_mall_price,
                                    String.format("%.2f", manjian));
                    SpannableString ss = new SpannableString(value);
                    valueTv.setText(ss);
                    List<MallFullRebateItem> mallFullRebateItems = getMallFullRebateItems((int) item.id);
                    // The row opens the rebate screen and shows the triangle only when there are
                    // rebate items. Otherwise the listener is removed so a recycled view cannot
                    // keep an old one.
                    if (null != mallFullRebateItems && !mallFullRebateItems.isEmpty()) {
                        recycledView.setOnClickListener(new RebateClickListener((int) item.id));
                        valueTv.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.triangle, 0);
                    } else {
                        recycledView.setOnClickListener(null);
                        valueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else if (item.type == TYPE_PHONE) {
                TextView phoneTv = (TextView) recycledView.findViewById(R.id.tv_phone);
                ImageView ivDivider = (ImageView) recycledView.findViewById(R.id.iv_divider);
                // Status 0 hides the seller phone and its divider, matching the click rule that
                // blocks calls at status 0.
                if (mOrderStatue == 0){
                    phoneTv.setVisibility(View.GONE);
                    ivDivider.setVisibility(View.GONE);
                } else {
                    phoneTv.setVisibility(View.VISIBLE);
                    ivDivider.setVisibility(View.VISIBLE);
                    phoneTv.setText(getResources().getString(R.string.str_mall_order_detail_receiver_phone,
                            mPhone));
                }

                TextView timeTv = (TextView) recycledView.findViewById(R.id.tv_time);
                // The time line always formats mOrderCreateTime with the data_format_8 pattern, so
                // this row requires a non-null create time.
                SimpleDateFormat format = new SimpleDateFormat(getResources().getString(R.string.data_format_8));
                timeTv.setText(getResources().
                        getString(R.string.str_mall_order_detail_time, format.format(mOrderCreateTime)));
            } else if (item.type == TYPE_OPER) {
                MallOrderOperItem operItem = (MallOrderOperItem) item;
                Button btn = (Button) recycledView.findViewById(R.id.btn_oper);
                // Payable rows get an enabled orange button that submits this group's pos. Other
                // rows get a disabled button with its listener removed.
                if (operItem.payable) {
                    btn.setEnabled(true);
                    btn.setBackgroundResource(R.drawable.btn_mall_order_orange);
                    btn.setTextColor(getResources().getColor(R.color.orange_order_good_item_operate_text_color));
                    btn.setOnClickListener(new SubmitOrderClickListener(operItem.pos));
                } else {
                    btn.setEnabled(false);
                    btn.setBackgroundResource(R.drawable.btn_mall_pink_dis);
                    btn.setTextColor(getResources().getColor(android.R.color.white));
                    btn.setOnClickListener(null);
                }
                TextView priceTv = (TextView) recycledView.findViewById(R.id.tv_price_all);
                float payment = operItem.payment / 100.0f;
                priceTv.setText(getResources().getString(R.string.str_mall_price,
                        String.format("%.2f", payment)));
                TextView messageTv = (TextView) recycledView.findViewById(R.id.tv_message);
                if (!TextUtils.isEmpty(operItem.message)) {
                    messageTv.setText(operItem.message);
                    messageTv.setVisibility(View.VISIBLE);
                } else {
                    messageTv.setVisibility(View.GONE);
                }
            } else if (item.type == TYPE_ADTIP) {
                final AdTipViewHolder adTipViewHolder = (AdTipViewHolder) recycledView.getTag();
                if (adTipViewHolder != null) {
                    adTipViewHolder.contentTv.setText(mAdTip.getContent());
                    boolean isSelected = false;
                    // Binding also writes mAid from the offer's selected flag. Rebinding after the
                    // user toggles the box therefore keeps mAid in line with mAdTip.
                    if (mAdTip != null) {
                        if (mAdTip.getSelected() != null && mAdTip.getSelected() == 1) {
                            isSelected = true;
                        }
                        if (mAdTip.getAid() != null) {
                            mAid = isSelected ? mAdTip.getAid() : -1;
                        } else {
                            mAid = -1;
                        }
                        adTipViewHolder.checkBox.setChecked(isSelected);
                    }
                    // The checked listener is attached after setChecked, so restoring the state
                    // while binding does not fire it. Tapping the text toggles the checkbox, which
                    // then does fire it.
                    adTipViewHolder.checkBox.setOnCheckedChangeListener(new AdTipCheckedListener());
                    adTipViewHolder.contentTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked = adTipViewHolder.checkBox.isChecked();
                            adTipViewHolder.checkBox.setChecked(!isChecked);
                        }
                    });
                }
            } else if (item.type == TYPE_ADDON) {
                if (recycledView instanceof MallOrderAddOnItemView) {
                    MallAddOnTipItem addOnTipItem = (MallAddOnTipItem) item;
                    ((MallOrderAddOnItemView) recycledView).setInfo(addOnTipItem.mSaleCartBarTip);
                }
            }
            // Recommendation rows are built by the parent adapter instead. The view prepared above
            // is discarded for them.
            if (isRecommendType(position, convertView, parent)) {
                return super.getView(position, convertView, parent);
            }
            return recycledView;
        }

        @Override
        public Common.Item getRecommendItemData(int position) {
            return (Common.Item) getItem(position);
        }

        /**
         * The title hook matches only TYPE_MALL_RECOMMEND_TITLE rows. Together with the goods hook
         * below it tells the parent adapter which rows are its own.
         */
        @Override
        public boolean isMallRecommendTitle(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item)this.getItem(position);
            return item != null && item.type == TYPE_MALL_RECOMMEND_TITLE;
        }

        @Override
        public boolean isMallRecommendGood(int position, View convertView, ViewGroup parent) {
            Common.Item item = (Common.Item)this.getItem(position);
            return item != null && item.type == TYPE_MALL_RECOMMEND_GOOD;
        }

        @Override
        public Activity getActivity() {
            return MallOrderDetailBaseActivity.this;
        }

        @Override
        public String getPageName() {
            return MallOrderDetailBaseActivity.this.getPageName();
        }
    }

    /**
     * Stores the chosen mode and renames the first pay summary row. Only modes 2 and 10 change the
     * title, so any other mode keeps the old text while mPayType still changes. The list is
     * refreshed only when a summary row exists.
     */
    @Override
    public void onPayModeSelected(int payMode) {
        mPayType = payMode;
        boolean changed = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == TYPE_PAY_MODE) {
                    PayModeItem payModeItem = (PayModeItem) item;
                    if (payMode == 2) {
                        payModeItem.payModeTitle = getResources().
                                getString(R.string.str_mall_order_detail_pay_type_1);
                    } else if (payMode == 10)  {
                        payModeItem.payModeTitle = getResources().
                                getString(R.string.str_mall_order_detail_pay_type_wx);
                    }
                    changed = true;
                    break;
                }
            }
        }
        if (changed) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Opening the pay bar needs at least two supported pay options. It is never allowed in confirm
     * mode, and otherwise only when MallUtils.allowPay accepts the status.
     */
    @Override
    protected boolean canPayModeClick() {
        if (mSupportedPayInfos == null || mSupportedPayInfos.size() <= 1) {
            return false;
        }
        return !isConfirm() && MallUtils.allowPay(mOrderStatue);
    }

    /**
     * Confirms before dialing the seller's phone. Cancel does nothing.
     */
    private void showCallPhoneDialog() {
        String msg = getResources().getString(R.string.str_mall_order_detail_call_phone, mPhone);
        BTDialog.showCommonDialog(this,
                getResources().getString(R.string.str_prompt),
                msg,
                R.layout.bt_custom_hdialog,
                true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel),
                new BTDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Set before dialing so onResume knows to restore the flags changed here.
                        mCallingPhone = true;
                        Utils.showDial(MallOrderDetailBaseActivity.this, mPhone);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Deselects every selectable pay row except the one at pos. If that row was not already
     * selected it is selected and mPayType follows it. The list is redrawn only in that case, so
     * tapping the selected row again changes nothing visible.
     */
    private void selectPayMode(int pos) {
        boolean needNotify = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                Common.Item item = mItems.get(i);
                if (item != null && item.type == TYPE_PAY_MODE_SELECT) {
                    PayModeItem payModeItem = (PayModeItem) item;
                    if (i != pos) {
                        payModeItem.selected = false;
                    } else {
                        if (!payModeItem.selected) {
                            payModeItem.selected = true;
                            needNotify = true;
                            mPayType = payModeItem.payModeType;
                        }
                    }
                }
            }
        }
        if (needNotify) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tag holder for invoice rows, made when the row is inflated. The binder checks the tag's type
     * before using it.
     */
    static class InvoiceViewHolder {
        MonitorTextView titleTv;
        MonitorTextView userTv;

        private InvoiceViewHolder() {
        }
    }

    /**
     * Hook called before opening an item detail page from a goods row. It does nothing here.
     */
    protected void addViewLog(boolean order, String path){

    }

    /**
     * Model for a submit row of an order group. The binder reads payment, payable and message, and
     * pos is passed to submitOrder.
     */
    public class MallOrderOperItem extends Common.Item {
        public int pos;
        public long payment;
        public boolean payable;
        public String message;

        /**
         * A null group leaves payment 0, payable false and message null, so the button shows
         * disabled with a price of 0.00.
         */
        public MallOrderOperItem(MallOrderGroup orderGroup, int pos, int type) {
            super(type);
            this.pos = pos;
            if (orderGroup != null) {
                if (orderGroup.getPayment() != null)
                    this.payment = orderGroup.getPayment();
                if (orderGroup.getPayable() != null)
                    this.payable = orderGroup.getPayable();
                this.message = orderGroup.getMessage();
            }
        }
    }
}
