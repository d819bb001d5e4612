/*
 * Shows the outcome of a mall payment: a success or failure icon and text, receiver and amount
 * details, and a row of pay modes to pick from when more than one remains. setInfo is the main
 * entry; it stores the item's payType, then runs updateViews, updatePayItemView and
 * setTradePayResult in that order, and sets the description visibility last. The payType field is
 * shared state: createPayModeView compares each new row against it, and OnPayModeClickListener
 * overwrites it and calls updatePaySelected to repaint the rows. Taps on the buttons and pay-mode
 * changes go to the OnPayResultInfoClickListener set through setOnPayResultListener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.MallTradePayInfo;
import com.dw.btime.dto.mall.sale.TradePayResult;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.List;

public class PayResultView extends LinearLayout implements View.OnClickListener {
    private OnPayResultInfoClickListener listener;
    private ImageView payStateIcon;
    private Button homePageButton;
    private TextView payStateText;
    private View succeedView;
    private View failedView;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView paymentText;
    private TextView failedTipText;
    private TextView descText;

    private LinearLayout payModeContainer;
    /**
     * Currently selected pay mode, 0 until setInfo or a pay-mode click sets it. Each row keeps its
     * own type as a tag, and updatePaySelected compares that tag against this field.
     */
    private int payType;

    public PayResultView(Context context) {
        this(context, null);
    }

    public PayResultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the parent, so initViews can look up the children by id right
        // away.
        inflate(context, R.layout.view_item_pay_result, this);
        initViews();
    }

    private void initViews() {
        payModeContainer = findViewById(R.id.viewgroup);
        payStateIcon = findViewById(R.id.iv_pay_state);
        payStateText = findViewById(R.id.tv_pay_state);
        succeedView = findViewById(R.id.view_succeed);
        failedView = findViewById(R.id.view_failed);
        // The order and pay buttons share onClick below. The home page button gets its own
        // listener in updateViews, because that listener has to carry the current url.
        findViewById(R.id.btn_order).setOnClickListener(this);
        homePageButton = findViewById(R.id.btn_home_page);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        nameText = findViewById(R.id.tv_name);
        phoneText = findViewById(R.id.tv_phone);
        addressText = findViewById(R.id.tv_address);
        paymentText = findViewById(R.id.tv_payment);
        failedTipText = findViewById(R.id.tv_failed_tip);
        descText = findViewById(R.id.tv_des);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_order: {
                listener.onOrderClick();
                break;
            }
            case R.id.btn_pay: {
                listener.onPayClick();
                break;
            }
        }
    }

    public void setInfo(PayResultInfoItem payResultInfoItem) {
        if (payResultInfoItem == null) {
            return;
        }
        payType = payResultInfoItem.payType;
        TradePayResult result = payResultInfoItem.result;
        String title = result == null ? null : result.getToBuyBtnTitle();
        String url = result == null ? null : result.getToBuyUrl();
        // A null result leaves the title and url null, so the home page button falls back to the
        // default back text.
        updateViews(payResultInfoItem.isPaySucceed, title, url);
        updatePayItemView(payResultInfoItem.mallTradePayInfos);
        // setTradePayResult hides descText when there is no customer-service text. The check below
        // runs after it, so its visibility decision is the one that holds.
        setTradePayResult(payResultInfoItem.result);
        // The description is hidden only after a successful payment that has recommended goods. A
        // failed payment, or an empty recommendation list, keeps it visible.
        if (payResultInfoItem.isPaySucceed && !payResultInfoItem.isRecommendGoodEmpty) {
            BTViewUtils.setViewGone(descText);
        } else {
            BTViewUtils.setViewVisible(descText);
        }
    }

    public void setTradePayResult(TradePayResult result) {
        if (result == null) {
            return;
        }
        if (nameText != null) {
            // Each receiver field is formatted and shown only when its value is non-empty, and
            // hidden otherwise. This way, text from an earlier call is never left on screen.
            if (!TextUtils.isEmpty(result.getReceiverName())) {
                nameText.setText(getResources().getString(R.string.str_mall_pay_result_name,
                        result.getReceiverName()));
                nameText.setVisibility(VISIBLE);
            } else {
                nameText.setVisibility(GONE);
            }
        }

        if (phoneText != null) {
            if (!TextUtils.isEmpty(result.getReceiverPhone())) {
                phoneText.setText(getResources().getString(R.string.str_mall_pay_result_phone,
                        result.getReceiverPhone()));
                phoneText.setVisibility(VISIBLE);
            } else {
                phoneText.setVisibility(GONE);
            }
        }

        if (addressText != null) {
            if (!TextUtils.isEmpty(result.getShipAddress())) {
                addressText.setText(getResources().getString(R.string.str_mall_pay_result_address,
                        result.getShipAddress()));
                addressText.setVisibility(VISIBLE);
            } else {
                addressText.setVisibility(GONE);
            }
        }

        if (failedTipText != null) {
            if (!TextUtils.isEmpty(result.getTip())) {
                failedTipText.setText(result.getTip());
                failedTipText.setVisibility(VISIBLE);
            } else {
                failedTipText.setVisibility(GONE);
            }
        }

        if (paymentText != null) {
            // Payment is counted in hundredths, and null counts as 0. For example, 12345 gives
            // 123.45, which is formatted with two decimals.
            long payment = result.getPayment() == null ? 0 : result.getPayment();
            float priceFloat = payment / (float) 100;
            paymentText.setText(getResources()
                    .getString(R.string.str_mall_price, String.format("%.2f", priceFloat)));
        }

        if (descText != null) {
            if (!TextUtils.isEmpty(result.getCustomerServiceInfo())) {
                descText.setText(result.getCustomerServiceInfo());
                descText.setVisibility(VISIBLE);
            } else {
                descText.setVisibility(GONE);
            }
        }
    }

    /**
     * 为ViewGroup创建支付方式的View
     */
    private View createPayModeView(MallTradePayInfo payInfo) {
        // A null entry gives a null view, and updatePayItemView skips null views.
        if (payInfo == null) {
            return null;
        }
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.mall_pay_mode_item_in_result, null);
        TextView mTitleText = v.findViewById(R.id.tv_title);
        ImageView state = v.findViewById(R.id.iv_state);
        ImageView icon = v.findViewById(R.id.iv_icon);
        // This local variable shadows the field. It holds this entry's type, 2 or 10, and stays 0
        // for any other type.
        int payType = 0;
        if (payInfo.getType() != null && payInfo.getType() == 2) {
            payType = 2;
            mTitleText.setText(R.string.str_mall_order_detail_pay_type_1);
            icon.setImageResource(R.drawable.ic_pay_mode_alipay);
        } else if (payInfo.getType() != null && payInfo.getType() == 10) {
            payType = 10;
            mTitleText.setText(R.string.str_mall_order_detail_pay_type_wx);
            icon.setImageResource(R.drawable.ic_pay_mode_wechatpay);
        }
        // The row starts selected when its type equals the field payType. For example, field 10
        // and entry type 10 give the selected icon, while field 2 gives the normal one.
        if (this.payType == payType) {
            state.setImageResource(R.drawable.ic_mall_card_default_sel);
        } else {
            state.setImageResource(R.drawable.ic_mall_card_default_nor);
        }
        // Both the row and its state icon select this row's type when tapped.
        v.setOnClickListener(new OnPayModeClickListener(payType));
        state.setOnClickListener(new OnPayModeClickListener(payType));
        // Only rows with type 2 or 10 get a tag, and updatePaySelected repaints only tagged rows.
        if (payType > 0) {
            v.setTag(payType);
        }
        return v;
    }

    // Keeps only Alipay (2) and WeChat (10) pay modes
    private void removeUnsupportedPayModes(List<MallTradePayInfo> mallTradePayInfos) {
        if (mallTradePayInfos != null) {
            int type = 0;
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited.
            for (int i = mallTradePayInfos.size() - 1; i >= 0; i--) {
                MallTradePayInfo info = mallTradePayInfos.get(i);
                // Null entries stay in the list; createPayModeView later returns null for them.
                if (info != null) {
                    // Reset for each entry, so a null type counts as 0 and is removed instead of
                    // reusing the previous entry's type.
                    type = 0;
                    if (info.getType() != null) {
                        type = info.getType();
                    }
                    if (type != 2 && type != 10) {
                        mallTradePayInfos.remove(i);
                    }
                }
            }
        }
    }

    public void updatePayItemView(List<MallTradePayInfo> mallTradePayInfos) {
        if (payModeContainer == null) {
            return;
        }
        // Old rows are cleared first, so repeated calls do not stack duplicate rows.
        payModeContainer.removeAllViews();
        // Filters the passed list in place, so the removals are visible through the caller's
        // reference as well.
        removeUnsupportedPayModes(mallTradePayInfos);
        // The selector is shown only when more than one entry remains after filtering. With one
        // entry or none there is nothing to choose, so the container is hidden.
        if (mallTradePayInfos != null && mallTradePayInfos.size() > 1) {
            payModeContainer.setVisibility(VISIBLE);
            for (int i = 0; i < mallTradePayInfos.size(); i++) {
                View v = createPayModeView(mallTradePayInfos.get(i));
                if (v != null) {
                    payModeContainer.addView(v);
                }
            }
        } else {
            payModeContainer.setVisibility(GONE);
        }
    }

    public void updatePaySelected() {
        if (payModeContainer == null) {
            return;
        }
        int count = payModeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = payModeContainer.getChildAt(i);
            if (view == null) {
                continue;
            }
            // Only rows tagged by createPayModeView take part; the tag is the row's pay type.
            Object tag = view.getTag();
            if (tag != null) {
                // The cast to Integer is inside try, so a tag of another type is logged instead of
                // ending the loop.
                try {
                    ImageView stateImageView = view.findViewById(R.id.iv_state);
                    if (stateImageView != null) {
                        if (payType == (Integer) tag) {
                            stateImageView.setImageResource(R.drawable.ic_mall_card_default_sel);
                        } else {
                            stateImageView.setImageResource(R.drawable.ic_mall_card_default_nor);
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    public void updateViews(boolean success, String buttonTitle, String buttonUrl) {
        if (payStateIcon != null) {
            payStateIcon.setImageResource(success ? R.drawable.ic_mall_pay_return_success :
                    R.drawable.ic_mall_pay_return_failure);
            // Assumes the icon's parent is a RelativeLayout. The right margin becomes 16dp on
            // success and 42dp on failure.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    payStateIcon.getLayoutParams();
            if (params != null) {
                if (success) {
                    params.rightMargin = ScreenUtils.dp2px(getContext(), 16);
                } else {
                    params.rightMargin = ScreenUtils.dp2px(getContext(), 42);
                }
                payStateIcon.setLayoutParams(params);
            }
        }
        if (homePageButton != null) {
            if (!TextUtils.isEmpty(buttonTitle)) {
                homePageButton.setText(buttonTitle);
            } else {
                homePageButton.setText(getResources().getString(R.string.str_mall_pay_result_back));
            }
            // A new listener is set on each call. It captures this call's buttonUrl, which may be
            // null.
            homePageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHomePageClick(buttonUrl);
                    }
                }
            });
        }
        if (payStateText != null) {
            payStateText.setText(success ? R.string.str_mall_pay_result_succeed :
                    R.string.str_mall_pay_result_failed);
        }
        // Exactly one of the success and failure groups is visible after this call.
        if (succeedView != null) {
            succeedView.setVisibility(success ? VISIBLE : GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(success ? GONE : VISIBLE);
        }
    }

    public void setOnPayResultListener(OnPayResultInfoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's pay type. On click it stores that type as the view's selection, notifies the
     * listener, then repaints every row.
     */
    public class OnPayModeClickListener implements OnClickListener {

        private int payType;

        public OnPayModeClickListener(int payType) {
            this.payType = payType;
        }

        @Override
        public void onClick(View v) {
            // The shared field must be set before updatePaySelected, which compares each row's tag
            // against it.
            PayResultView.this.payType = this.payType;
            if (listener != null) {
                listener.onPayTypeChange(PayResultView.this.payType);
            }
            updatePaySelected();
        }
    }

    public interface OnPayResultInfoClickListener {
        /**
         * 立即支付
         */
        void onPayClick();

        /**
         * 查看订单
         */
        void onOrderClick();

        /**
         * 去首页
         */
        void onHomePageClick(String url);

        /**
         * 修改支付方式
         *
         * @param payType 修改的支付方式
         */
        void onPayTypeChange(int payType);
    }
}
