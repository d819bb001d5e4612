/*
 * Binds one goods line of an order, optionally with the order's header and its totals footer, and
 * exposes coupon taps. setInfo takes a goods item and its order. needTop shows the seller and
 * goods count; needBottom shows postage, the coupon row, payment and a hint; the goods title,
 * props, price and quantity are always written. setInfo also stores orderId, couponId and status,
 * which the three coupon click listeners attached in the constructor can read through the static
 * accessors, along with the callback from setOnCouponClickListener. Money fields are integers
 * divided by 100 and shown with two decimals. pageContainer is emptied on each binding and
 * refilled through addPageView.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.R;

import unnamed.CouponDetailClickListener;
import unnamed.CouponRowClickListener;
import unnamed.CouponSelectClickListener;

public class MallOrderDetailItemView extends LinearLayout {
    /**
     * Holds at most one page view: setInfo empties it, and addPageView replaces its content.
     */
    private FrameLayout pageContainer;
    private ImageView sellerIcon;
    private ImageView bottomIcon;
    private View topBar;
    private View bottomBar;
    private TextView sellerName;
    private TextView goodsCountText;

    private TextView titleText;
    private TextView propText1;
    private TextView propText2;
    private TextView amountText;
    private TextView numText;
    private TextView postFeeText;
    private TextView paymentText;
    private TextView hintText;

    private View couponBar;
    private TextView couponDiscountText;
    private TextView couponInfoText;
    private ImageView couponArrow;

    /**
     * orderId, couponId and status are written by setInfo and read through the static accessors.
     */
    private long orderId;
    private long couponId;
    private int status;
    private MallOrderDetailItemView.OnCouponClickListener couponClickListener;

    // Accessors used by the coupon click listeners
    public static MallOrderDetailItemView.OnCouponClickListener getCouponClickListener(MallOrderDetailItemView view) {
        return view.couponClickListener;
    }

    public static long getOrderId(MallOrderDetailItemView view) {
        return view.orderId;
    }

    public static long getCouponId(MallOrderDetailItemView view) {
        return view.couponId;
    }

    public static int getStatus(MallOrderDetailItemView view) {
        return view.status;
    }

    public MallOrderDetailItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.mall_order_detail_item, this, true);
        pageContainer = (FrameLayout)mView.findViewById(R.id.page_container);

        sellerIcon = (ImageView)mView.findViewById(R.id.seller_icon);
        bottomIcon = (ImageView)mView.findViewById(R.id.bottom_icon);
        topBar = mView.findViewById(R.id.top_bar);
        bottomBar = mView.findViewById(R.id.bottom_bar);
        sellerName = (TextView)mView.findViewById(R.id.seller_name);
        goodsCountText = (TextView)mView.findViewById(R.id.goods_count_text);

        titleText = (TextView)mView.findViewById(R.id.item_title);
        propText1 = (TextView)mView.findViewById(R.id.prop_text1);
        propText2 = (TextView)mView.findViewById(R.id.prop_text2);
        amountText = (TextView)mView.findViewById(R.id.amount_text);
        numText = (TextView)mView.findViewById(R.id.num_text);
        postFeeText = (TextView)mView.findViewById(R.id.postFee_text);
        paymentText = (TextView)mView.findViewById(R.id.payment_text);
        hintText = (TextView)mView.findViewById(R.id.hint_text);

        // The coupon views are looked up under bottomBar, so the coupon row sits inside the footer
        // and is hidden along with it.
        couponBar = bottomBar.findViewById(R.id.coupon_bar);
        couponDiscountText = (TextView)couponBar.findViewById(R.id.coupon_discount_text);
        couponInfoText = (TextView)couponBar.findViewById(R.id.coupon_info);
        couponArrow = (ImageView)couponBar.findViewById(R.id.coupon_arrow);
        couponBar.setOnClickListener(new CouponRowClickListener(this));

        View btnDetail = mView.findViewById(R.id.coupon_detail);
        btnDetail.setOnClickListener(new CouponDetailClickListener(this));

        // The detail and select buttons are found from the whole inflated tree. Each listener,
        // like the row's, is built with this view, whose current ids and callback the static
        // accessors expose.
        View btnSelect = mView.findViewById(R.id.coupon_select);
        btnSelect.setOnClickListener(new CouponSelectClickListener(this));
    }

    /**
     * If either argument is null, nothing is written and the stored ids keep their previous
     * values.
     */
    public void setInfo(MallGoodItem goodItem, MallOrderItem orderItem) {
        if (goodItem == null || orderItem == null) {
            return;
        }
        orderId = orderItem.oid;
        // Cleared on every binding, before any coupon is read.
        couponId = 0;
        status = orderItem.status;

        // When needTop is false, the seller name and count are only hidden, not rewritten. The
        // count is the size of goodsList, or 0 when it is null.
        if (goodItem.needTop) {
            topBar.setVisibility(View.VISIBLE);
            sellerIcon.setVisibility(View.VISIBLE);
            if (orderItem.seller != null && !TextUtils.isEmpty(orderItem.seller.getNick())) {
                sellerName.setText(orderItem.seller.getNick());
            } else {
                sellerName.setText("");
            }
            int count = 0;
            if (orderItem.goodsList != null) {
                count = orderItem.goodsList.size();
            }
            goodsCountText.setText(getResources().getString(R.string.mall_order_goods_count, count));
        } else {
            topBar.setVisibility(View.GONE);
            sellerIcon.setVisibility(View.GONE);
        }

        if (goodItem.needBottom) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomIcon.setVisibility(View.VISIBLE);
            // Example: a postFee of 1250 gives 12.50 in the coloured money text. A value of 0 or
            // less shows the free-postage string in a fixed colour.
            float postFee = orderItem.postFee / (float)100;
            if (postFee <= 0) {
                postFeeText.setTextColor(Color.parseColor("#424242"));
                postFeeText.setText(R.string.mall_order_postfee_free);
            } else {
                postFeeText.setTextColor(getResources().getColor(R.color.color_ed5103));
                postFeeText.setText(getResources().getString(R.string.mall_shop_money,
                        String.format("%.2f", postFee))) ;
            }

            if ((orderItem.couponItems != null && !orderItem.couponItems.isEmpty()) || orderItem.coupon != null) {
                // The row appears when the order has coupon items to choose from or already has a
                // chosen coupon. With no chosen coupon, the discount reads 0.00 and the info line
                // is built from fixed strings.
                couponBar.setVisibility(View.VISIBLE);
                //set coupon
                if (orderItem.coupon == null) {
                    //获取优惠券费用0
                    couponDiscountText.setText(getResources().getString(R.string.mall_order_discount)
                            + getResources().getString(R.string.mall_shop_money, String.format("%.2f", 0f)));
                    couponInfoText.setText(getResources().getString(2131297863)
                            + getResources().getString(R.string.mall_order_for_you));
                } else {
                    MallCouponData couponData = orderItem.coupon;
                    // couponId changes only when the chosen coupon has a cpid. Otherwise it keeps
                    // the 0 set at the start of this binding.
                    if (couponData.getCpid() != null) {
                        couponId = couponData.getCpid();
                    }

                    // A non-empty useTitle replaces the built description. Otherwise the fee and
                    // condition are divided by 100.
                    float couponFee = 0;
                    float condFee = 0;
                    if (couponData.getModel() != null) {
                        if (!TextUtils.isEmpty(couponData.getModel().getUseTitle())) {
                            couponInfoText.setText(couponData.getModel().getUseTitle());
                        } else {
                            if (couponData.getModel().getFee() != null) {
                                couponFee = couponData.getModel().getFee() / (float)100;
                            }

                            if (couponData.getModel().getCondition() != null) {
                                condFee = couponData.getModel().getCondition() / (float)100;
                            }
                            // A missing coupon sid is passed as 0. When findSellerNick finds no
                            // matching seller, a generic seller string is used instead.
                            String sellerNick = findSellerNick(couponData.getModel().getSid() != null ? couponData.getModel().getSid().longValue() : 0, orderItem);
                            if (TextUtils.isEmpty(sellerNick)) {
                                sellerNick = getResources().getString(R.string.mall_order_seller);
                            }
                            // Example: a condition of 10000 and a fee of 1000 give
                            // mall_order_coupon_info2 with 100.00 and 10.00. A condition of 0
                            // gives mall_order_coupon_info1 with only the fee.
                            String couponInfo;
                            if (condFee > 0) {
                                couponInfo = getResources().getString(R.string.mall_order_coupon_info2,
                                        String.format("%.2f", condFee), String.format("%.2f", couponFee));
                            } else {
                                couponInfo = getResources().getString(R.string.mall_order_coupon_info1,
                                        String.format("%.2f", couponFee));
                            }

                            couponInfoText.setText(getResources().getString(R.string.mall_order_can_use_coupon)
                                    + sellerNick +
                                    couponInfo +
                                    getResources().getString(R.string.mall_order_for_you));
                        }

                        // The amount shown comes from the order's discount field, not from the
                        // coupon fee, and it is written only when the coupon has a model.
                        couponDiscountText.setText(getResources().getString(R.string.mall_order_discount)
                                + getResources().getString(R.string.mall_shop_money, String.format("%.2f", orderItem.discount / (float) 100)));
                    }
                }

                // The arrow shows only for status 0 or 1000; any other status hides it.
                if (orderItem.status != 0 && orderItem.status != 1000) {
                    couponArrow.setVisibility(GONE);
                } else {
                    couponArrow.setVisibility(VISIBLE);
                }
            } else {
                couponBar.setVisibility(View.GONE);
            }

            // The payment is divided by 100; for example, 5990 shows 59.90.
            paymentText.setText(getResources().getString(R.string.mall_shop_money,
                    String.format("%.2f", orderItem.payment / (float) 100)));
            hintText.setText(getResources().getString(R.string.mall_order_contain_postfee));
        } else {
            bottomBar.setVisibility(View.GONE);
            bottomIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(goodItem.title)) {
            titleText.setText(goodItem.title);
        } else {
            titleText.setText("");
        }

        // An amount of zero or less shows 0.00.
        float salePrice = 0;
        if (goodItem.amount > 0) {
            salePrice = goodItem.amount / (float) 100;
        }
        // Two or more props fill both text views; one prop leaves the second INVISIBLE; none hides
        // both. INVISIBLE keeps their space in the layout.
        String propList[] = MallGoodItem.getProp(getContext(), goodItem.propSet);
        if (propList != null && propList.length > 0) {
            if (propList.length > 1) {
                propText1.setVisibility(VISIBLE);
                propText2.setVisibility(VISIBLE);
                propText1.setText(propList[0]);
                propText2.setText(propList[1]);
            } else {
                propText1.setText(propList[0]);
                propText1.setVisibility(VISIBLE);
                propText2.setVisibility(INVISIBLE);
            }
        } else {
            propText1.setVisibility(INVISIBLE);
            propText2.setVisibility(INVISIBLE);
        }
        amountText.setText(getResources().getString(R.string.mall_good_item_price,
                getResources().getString(R.string.mall_shop_money, String.format("%.2f", salePrice))));
        numText.setText(getResources().getString(R.string.mall_good_item_number, goodItem.num));

        // Emptied at the end of every binding, so a page view from an earlier order is dropped;
        // callers add a new one with addPageView.
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }
    }

    public void setOnCouponClickListener(MallOrderDetailItemView.OnCouponClickListener onCouponClickListener) {
        this.couponClickListener = onCouponClickListener;
    }

    /**
     * Returns the order seller's nick only when the seller's sid equals sid. Otherwise it returns
     * null, including when the order, the seller or the seller's sid is null.
     */
    private String findSellerNick(long sid, MallOrderItem orderItem) {
        String nick = null;
        if (orderItem != null && orderItem.seller != null && orderItem.seller.getSid() != null) {
            if (orderItem.seller.getSid().longValue() == sid) {
                nick = orderItem.seller.getNick();
            }
        }
        return nick;
    }

    /**
     * Replaces any current child with pageView. An exception from addView, such as when pageView
     * already has a parent, is caught and leaves the container empty.
     */
    public void addPageView(MallImgPageView pageView) {
        if (pageView != null && pageContainer != null) {
            pageContainer.removeAllViews();
            try {
                pageContainer.addView(pageView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback carrying an order id and a coupon id. The coupon id is 0 when the binding had no
     * chosen coupon with a cpid.
     */
    public interface OnCouponClickListener {
        void onCouponClick(long orderId, long couponId);
    }
}
