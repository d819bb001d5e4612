/*
 * Shows the row of action buttons for one order in an order list and reports which action was
 * tapped. The constructor inflates the layout, binds every button and the apply-cancel text, and
 * gives each one a click handler that sends the stored order id, a localized action label and the
 * order status to the registered listener. setInfo copies the id and status from a
 * MallOrderCommonItem and sets each control's visibility from MallUtils rules plus item fields.
 * Call setInfo before the row can be tapped so clicks carry real values. setOperGravity sets a
 * fixed row height and aligns the buttons.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

public class MallMyOrderOperItemView extends LinearLayout {
    private ImageView topLineView;
    private Button deleteButton;
    private Button cancelButton;
    private Button logisticsButton;
    private Button afterSaleButton;
    private Button commentButton;
    private Button confirmButton;
    private Button payButton;
    private Button rebuyButton;
    private Button imButton;
    private TextView applyCancelView;
    /**
     * orderId and orderStatus are written only by setInfo and read by every click handler, so a
     * tap before setInfo reports 0 for both, the Java field defaults.
     */
    private long orderId;
    private int orderStatus;
    /**
     * This listener may be null; every handler checks it first, so taps are silently dropped until
     * setOnOperClickListener is called.
     */
    private OnOperClickListener operClickListener;

    public MallMyOrderOperItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_my_order_oper_list_item, this, true);
        topLineView = (ImageView) view.findViewById(R.id.iv_top_line);
        deleteButton = (Button) view.findViewById(R.id.btn_del);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        logisticsButton = (Button) view.findViewById(R.id.btn_logistics);
        afterSaleButton = (Button) view.findViewById(R.id.btn_after_sale);
        commentButton = (Button) view.findViewById(R.id.btn_comment);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        payButton = (Button) view.findViewById(R.id.btn_pay);
        rebuyButton = (Button) view.findViewById(R.id.btn_rebuy);
        imButton = (Button) view.findViewById(R.id.btn_im);
        applyCancelView = (TextView) view.findViewById(R.id.apply_cancelTv);

        // The action is identified by its displayed resource string rather than a constant. The
        // listener must compare against the same string resource, and the value follows the
        // current locale.
        applyCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_view_refund), orderStatus);
                }
            }
        });

        rebuyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_rebuy), orderStatus);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_delete_order), orderStatus);
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_detail_delete), orderStatus);
                }
            }
        });

        logisticsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_view_logistics), orderStatus);
                }
            }
        });

        afterSaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_apply_after_sale), orderStatus);
                }
            }
        });

        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_add_comment), orderStatus);
                }
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_confirm_order), orderStatus);
                }
            }
        });

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_to_pay), orderStatus);
                }
            }
        });

        imButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operClickListener != null) {
                    operClickListener.onOper(orderId, getResources().getString(R.string.str_mall_order_contact_im), orderStatus);
                }
            }
        });
    }

    /**
     * A null item changes nothing, so the previous order's id, status and button visibilities stay
     * in place.
     */
    public void setInfo(MallOrderCommonItem orderItem) {
        if (orderItem != null) {
            orderId = orderItem.oid;
            orderStatus = orderItem.status;
            int tmpOrderStatus = orderItem.status;
            int tmpReject = orderItem.reject;

            // The top divider is hidden for every item in this method.
            topLineView.setVisibility(View.GONE);

            // isCanApply is computed once because it drives two controls: the logistics button and
            // the apply-cancel text.
            boolean isCanApply = MallUtils.allowApplyCancel(tmpOrderStatus, orderItem.trackStatus);
            if (MallUtils.allowDeleteOrder(tmpOrderStatus, tmpReject)) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // isChat is set only in the non-payable branch, so the pay and IM buttons are never
            // visible together.
            boolean isChat = false;
            if (MallUtils.allowPay(tmpOrderStatus)) {
                payButton.setVisibility(View.VISIBLE);
                BTViewUtils.setViewGone(imButton);
            } else {
                if (!TextUtils.isEmpty(orderItem.imUrl)) {
                    isChat = true;
                    BTViewUtils.setViewVisible(imButton);
                } else {
                    BTViewUtils.setViewGone(imButton);
                }
                payButton.setVisibility(View.GONE);
            }

            // Logistics shows when logistics is allowed or a cancel can be applied, except when
            // both apply-cancel and chat are available. For example, with allowViewLogistics
            // false, isCanApply true and a non-empty imUrl, the button is hidden; with an empty
            // imUrl it is shown.
            if (MallUtils.allowViewLogistics(tmpOrderStatus) || isCanApply) {
                logisticsButton.setVisibility(View.VISIBLE);
                if (isCanApply && isChat) {
                    logisticsButton.setVisibility(View.GONE);
                }
            } else {
                logisticsButton.setVisibility(View.GONE);
            }

            if (MallUtils.allowConfirm(tmpOrderStatus)) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.GONE);
            }

            // Rebuy needs allowReBuy plus two exclusions taken as they stand: the first goods'
            // custom value must not be 3 and the order source must not be 6.
            if (MallUtils.allowReBuy(tmpOrderStatus) && orderItem.custom != 3
                    && orderItem.orderSrc != 6) {
                rebuyButton.setVisibility(View.VISIBLE);
            } else {
                rebuyButton.setVisibility(View.GONE);
            }

            // Cancel and after-sale are hidden for every item once setInfo runs, whatever the
            // order state; their click handlers stay wired.
            cancelButton.setVisibility(View.GONE);
            afterSaleButton.setVisibility(View.GONE);

            if (isCanApply) {
                applyCancelView.setVisibility(VISIBLE);
            } else {
                applyCancelView.setVisibility(GONE);
            }

            // All three checks must pass: not yet commented, commenting allowed for this status,
            // and the item-level flag derived from the whole order.
            if (!orderItem.commented && MallUtils.allowComment(tmpOrderStatus) && orderItem.allowComment) {
                commentButton.setVisibility(View.VISIBLE);
            } else {
                commentButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces any previous listener; passing null turns off all click reporting.
     */
    public void setOnOperClickListener(OnOperClickListener l) {
        operClickListener = l;
    }

    public interface OnOperClickListener {
        /**
         * oper is the localized label of the tapped control, and orderStatus is the status
         * captured at the last setInfo.
         */
        void onOper(long orderId, String oper, int orderStatus);
    }

    /**
     * The gravity argument affects only the button container; the root height is always set to
     * 42dp converted to pixels, whatever gravity is passed.
     */
    public void setOperGravity(int gravity) {
        View root = findViewById(R.id.root);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        Context context = getContext();
        lp.height = ScreenUtils.dp2px(context, 42);
        root.setLayoutParams(lp);
        LinearLayout operView = (LinearLayout) findViewById(R.id.view_oper);
        operView.setGravity(gravity);
    }
}
