/*
 * Shows one order in a list: its status text, total payment, seller nick, goods count and the
 * first goods item's title, price and quantity, plus a container for an image pager the caller
 * adds. setInfo binds the order and records its list position and status. The bottom action button
 * then reports that position to the listener as a pay or confirm request, depending on the
 * recorded status. setInfo empties the image container, so addPageView must be called after it for
 * the pager to stay.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.R;

public class MallMyOrderItemView extends LinearLayout {
    private FrameLayout imageContainer;
    private TextView statusView;
    private TextView paymentView;
    private TextView sellerView;
    private TextView goodsCountView;
    private TextView goodsTitleView;
    private TextView goodsAmountView;
    private TextView goodsNumView;
    private TextView payButton;
    private View payLayout;

    private MallMyOrderItemView.OnPayClickListener onPayClickListener;
    /**
     * List position and order status from the latest setInfo, read when the action button is
     * clicked.
     */
    private int position;
    private int orderStatus;

    public MallMyOrderItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.mall_my_order_item_view, this, true);
        imageContainer = (FrameLayout) innerView.findViewById(R.id.image_container);
        statusView = (TextView) innerView.findViewById(R.id.tv_status);
        paymentView = (TextView) innerView.findViewById(R.id.tv_payment);
        sellerView = (TextView) innerView.findViewById(R.id.tv_seller);
        goodsCountView = (TextView) innerView.findViewById(R.id.tv_goods_count);
        goodsTitleView = (TextView) innerView.findViewById(R.id.tv_goods_title);
        goodsAmountView = (TextView) innerView.findViewById(R.id.tv_goods_price);
        goodsNumView = (TextView) innerView.findViewById(R.id.tv_goods_num);
        payButton = (TextView) innerView.findViewById(R.id.btn_pay);
        payLayout = innerView.findViewById(R.id.ll_bottom);
        // Status 0 requests payment and status 2 requests confirmation; any other status does
        // nothing, and setInfo hides the button's row for those statuses as well.
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPayClickListener != null) {
                    if (orderStatus == 0) {
                        onPayClickListener.onPay(position);
                    } else if (orderStatus == 2) {
                        onPayClickListener.onConfirm(position);
                    }
                }
            }
        });
    }

    /**
     * A null item updates only the position and clears the image container, and every other view
     * keeps its earlier text. The status text also keeps its earlier value when the status is not
     * one of the listed codes.
     */
    public void setInfo(MallOrderItem item, int pos, boolean communityMode) {
        position = pos;
        if (item != null) {
            orderStatus = item.status;
            if (item.status == 0) {
                statusView.setText(R.string.str_order_status_0);
            } else if (item.status == 1) {
                statusView.setText(R.string.str_order_status_1);
            } else if (item.status == 2) {
                statusView.setText(R.string.str_order_status_2);
            } else if (item.status == 3) {
                statusView.setText(R.string.str_order_status_3);
            } else if (item.status == 4) {
                statusView.setText(R.string.str_order_status_4);
            } else if (item.status == 5) {
                statusView.setText(R.string.str_order_status_5);
            } else if (item.status == 6) {
                statusView.setText(R.string.str_order_status_6);
            } else if (item.status == 10) {
                statusView.setText(R.string.str_order_status_10);
            } else if (item.status == 20) {
                statusView.setText(R.string.str_order_status_20);
            } else if (item.status == 21) {
                statusView.setText(R.string.str_order_status_21);
            } else if (item.status == 22) {
                statusView.setText(R.string.str_order_status_22);
            } else if (item.status == 100) {
                statusView.setText(R.string.str_order_status_100);
            }

            // The bottom row appears only for the two statuses that have an action, and the button
            // text matches what the click handler will request.
            if (item.status == 0 || item.status == 2) {
                if (item.status == 0) {
                    payButton.setText(R.string.str_order_operation_pay);
                } else if (item.status == 2) {
                    payButton.setText(R.string.str_order_operation_confirm);
                }
                payLayout.setVisibility(VISIBLE);
            } else {
                payLayout.setVisibility(GONE);
            }

            // payment holds hundredths: 1999, for example, becomes 19.99 after division by 100 and
            // two-decimal formatting.
            float amount = item.payment / 100f;
            paymentView.setText(getResources().getString(R.string.str_mall_order_amount_1,
                    String.format("%.2f", amount)));

            if (item.seller != null && !TextUtils.isEmpty(item.seller.getNick())) {
                sellerView.setText(item.seller.getNick());
            } else {
                sellerView.setText("");
            }

            // Only the first goods item is shown in detail, while the count covers the whole list;
            // a null or empty list shows a count of 0 and blanks the goods texts.
            int goodsCount = 0;
            MallGoods goods = null;
            if (item.goodsList != null) {
                goodsCount = item.goodsList.size();
                if (item.goodsList.size() > 0) {
                    goods = item.goodsList.get(0);
                }
            }
            goodsCountView.setText(getResources().getString(R.string.str_mall_complete_goods_count_1,
                    goodsCount));

            if (goods != null) {
                if (!TextUtils.isEmpty(goods.getTitle())) {
                    goodsTitleView.setText(goods.getTitle());
                } else {
                    goodsTitleView.setText("");
                }

                // amount is reset here so a missing goods amount shows 0.00 rather than the order
                // payment computed above.
                amount = 0;
                if (goods.getAmount() != null) {
                    amount = (float)goods.getAmount() / 100.0f;
                }
                goodsAmountView.setText(getResources().getString(R.string.str_mall_complete_goods_amount_1,
                        getResources().getString(R.string.str_mall_order_amount_1,
                                String.format("%.2f", amount))));

                int num = 0;
                if (goods.getNum() != null) {
                    num = goods.getNum();
                }
                goodsNumView.setText(getResources().getString(R.string.str_mall_complete_goods_num_1,
                        num));
            } else {
                goodsTitleView.setText("");
                goodsAmountView.setText("");
                goodsNumView.setText("");
            }
        }
        // Cleared on every bind, including for a null item, so a reused row shows no images from
        // its previous order until addPageView adds a new pager.
        if (imageContainer != null) {
            imageContainer.removeAllViews();
        }
    }

    /**
     * Replaces the container's contents with the given pager. Any exception from addView is
     * swallowed and leaves the container empty; Android raises one, for example, when the pager
     * already has a parent.
     */
    public void addPageView(MallImgPageView imgPageView) {
        if (imgPageView != null && imageContainer != null) {
            imageContainer.removeAllViews();
            try {
                imageContainer.addView(imgPageView);
            } catch (Exception e) {
            }
        }
    }

    public void setOnPayClickListener(MallMyOrderItemView.OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    /**
     * Both callbacks receive the position passed to the latest setInfo.
     */
    public interface OnPayClickListener {
        void onPay(int pos);
        void onConfirm(int pos);
    }
}
