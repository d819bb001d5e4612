/*
 * Drives the bottom action bar of a mall item detail screen. updateDetailType picks one of three
 * layouts, and the other update methods restyle, enable or show the buttons of whichever layout is
 * active. Taps on the child views go through onClick to one OnMultBottomBarClickListener. The
 * custom button and the seckill buy button pick their callback from state kept in customType,
 * secKillState and remindChecked. The child views stay null until onFinishInflate runs.
 * updateDetailType should come before the item-state and cart-badge updates, because those switch
 * on detailType and change nothing while it is still 0 (TYPE_SELECT).
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.mall.MallMommyBuyItemDetailBaseActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;

public class MallMultBottomBar extends RelativeLayout implements View.OnClickListener {
    private TextView customTv;
    private TextView buyTv;
    private ImageView collectionIv;
    private TextView addCardTv;
    private TextView addCardTv1;
    private TextView buyNowTv;
    private ImageView cardImage;
    private ImageView cardImage1;
    private TextView cardTip;
    private TextView cardTip1;
    private View operatorBar;
    private View operatorBar1;
    private View customerServiceView;

    /**
     * Receives the click callbacks; each notify helper checks it for null, so taps before
     * setOnMultBottomBarClickListener are dropped.
     */
    private OnMultBottomBarClickListener listener;
    /**
     * Holds one of the DetailType values. It starts at 0, which equals TYPE_SELECT, and it decides
     * which button group the update methods touch.
     */
    private int detailType;
    /**
     * Chooses both the label of customTv and the callback a tap on it fires; TYPE_NONE hides
     * customTv and makes taps do nothing.
     */
    private int customType = CustomType.TYPE_NONE;
    /**
     * remindChecked and secKillState are cached from the last three-argument updateItemState so
     * that onClick can decide what the buy-now button does; with the initial UNKNOWN state a tap
     * buys.
     */
    private boolean remindChecked;
    private MallMommyBuyItemDetailBaseActivity.SecKillState secKillState = MallMommyBuyItemDetailBaseActivity.SecKillState.UNKNOWN;
    /**
     * Set by updateComsumerServiceState and passed back unchanged to onCustomerService on tap.
     */
    private String customerServiceInfo;
    /**
     * Shown or hidden only by the non-operator seckill branch of updateItemState, according to
     * callbackHasExpired.
     */
    private View collectDivider;

    public MallMultBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resolves the child views once the layout has been inflated into this bar and registers the
     * bar as their click handler; the badge views and operator bars get no click handler.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        operatorBar = findViewById(R.id.ll_operator_bar);
        operatorBar1 = findViewById(R.id.ll_operator_bar1);
        customTv = (TextView) findViewById(R.id.tv_custom);
        buyTv = (TextView) findViewById(R.id.tv_buy);
        collectionIv = (ImageView) findViewById(R.id.collection_tv);
        cardImage = (ImageView) findViewById(R.id.tv_card);
        cardImage1 = (ImageView) findViewById(R.id.tv_card1);
        cardTip = (TextView) findViewById(R.id.tv_card_tip);
        cardTip1 = (TextView) findViewById(R.id.tv_card_tip_1);
        addCardTv = (TextView) findViewById(R.id.tv_add_card);
        buyNowTv = (TextView) findViewById(R.id.tv_buy1);
        addCardTv1 = (TextView) findViewById(R.id.tv_add_card1);
        customerServiceView = findViewById(R.id.rl_customer_service);
        collectDivider = findViewById(R.id.v_collect_right_divider);

        customTv.setOnClickListener(this);
        buyTv.setOnClickListener(this);
        collectionIv.setOnClickListener(this);
        cardImage.setOnClickListener(this);
        addCardTv.setOnClickListener(this);
        buyNowTv.setOnClickListener(this);
        addCardTv1.setOnClickListener(this);
        cardImage1.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
    }

    public void setOnMultBottomBarClickListener(OnMultBottomBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * For a known type, shows exactly one button group: TYPE_SELECT shows only customTv,
     * TYPE_CART_SECKILL only operatorBar1, TYPE_BUY_CART only operatorBar. Any other value is
     * stored but leaves visibility as it was.
     */
    public void updateDetailType(int type) {
        detailType = type;
        switch (type) {
            case DetailType.TYPE_SELECT:
                customTv.setVisibility(VISIBLE);
                operatorBar.setVisibility(GONE);
                operatorBar1.setVisibility(GONE);
                break;
            case DetailType.TYPE_CART_SECKILL:
                customTv.setVisibility(GONE);
                operatorBar.setVisibility(GONE);
                operatorBar1.setVisibility(VISIBLE);
                break;
            case DetailType.TYPE_BUY_CART:
                customTv.setVisibility(GONE);
                operatorBar.setVisibility(VISIBLE);
                operatorBar1.setVisibility(GONE);
                break;
        }
    }

    /**
     * The field is stored first because updateCustomText reads customType, not a parameter.
     */
    public void updateCustomType(int type) {
        this.customType = type;
        updateCustomText();
    }

    /**
     * Works as an enable switch: 0 enables the active group's buttons and any other value disables
     * them. The seckill branch also resets texts and backgrounds to the plain add-to-cart and
     * buy-now look, which replaces labels such as the reminder text set by the three-argument
     * overload.
     */
    public void updateItemState(int type) {
        if (type == 0) {
            switch (detailType) {
                case DetailType.TYPE_CART_SECKILL:
                    addCardTv1.setEnabled(true);
                    addCardTv1.setBackgroundResource(R.drawable.btn_mall_add_card_cert_seckill);
                    addCardTv1.setText(R.string.str_mall_add_goods_cart);
                    buyNowTv.setEnabled(true);
                    buyNowTv.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                    buyNowTv.setText(R.string.str_mall_buy_right_now);
                    break;
                case DetailType.TYPE_BUY_CART:
                    addCardTv.setEnabled(true);
                    buyTv.setEnabled(true);
                    break;
            }
        } else {
            switch (detailType) {
                case DetailType.TYPE_CART_SECKILL:
                    addCardTv1.setEnabled(false);
                    addCardTv1.setBackgroundResource(R.drawable.btn_mall_add_card_cert_seckill);
                    addCardTv1.setText(R.string.str_mall_add_goods_cart);
                    buyNowTv.setEnabled(false);
                    buyNowTv.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                    buyNowTv.setText(R.string.str_mall_buy_right_now);
                    break;
                case DetailType.TYPE_BUY_CART:
                    addCardTv.setEnabled(false);
                    buyTv.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Seckill-aware state update. The state and remind flag are stored before the switch, so
     * onClick sees them even when detailType matches no case and nothing is redrawn. In operator
     * mode, as reported by Utils.isOperator, both buttons get normal labels and are enabled.
     * Otherwise the labels follow secKillState and callbackHasExpired decides whether the buttons
     * are enabled.
     */
    public void updateItemState(boolean callbackHasExpired, MallMommyBuyItemDetailBaseActivity.SecKillState secKillState, boolean remindChecked) {
        this.secKillState = secKillState;
        this.remindChecked = remindChecked;
        switch (detailType) {
            case DetailType.TYPE_CART_SECKILL:
                boolean isOperator = Utils.isOperator();
                if (isOperator) {
                    //是运营模式下
                    addCardTv1.setEnabled(true);
                    addCardTv1.setBackgroundResource(R.drawable.btn_mall_add_card_cert_seckill);
                    addCardTv1.setText(R.string.str_mall_add_goods_cart);
                    buyNowTv.setEnabled(true);
                    buyNowTv.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                    buyNowTv.setText(R.string.str_mall_buy_right_now);
                    break;
                } else {
                    //不是运营模式下, 按秒杀状态更新按钮
                    if (secKillState == MallMommyBuyItemDetailBaseActivity.SecKillState.NOT_START) {
                        //尚未开始秒杀
                        addCardTv1.setText(R.string.str_mall_add_goods_cart);
                        addCardTv1.setBackgroundResource(R.drawable.btn_mall_add_card_cert_seckill);
                        buyNowTv.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                        // remindChecked true shows the already-reminded label; a tap then passes
                        // the same true flag to onRemind.
                        if (remindChecked) {
                            //已经提醒我过
                            buyNowTv.setText(R.string.str_mall_sec_kill_alredy_remind_me);
                        } else {
                            buyNowTv.setText(R.string.str_sec_kill_notice_remind);
                        }

                    } else if (secKillState == MallMommyBuyItemDetailBaseActivity.SecKillState.IMMEDIATELLY_STATY) {
                        //秒杀马上开始
                        addCardTv1.setText(R.string.str_mall_add_goods_cart);
                        addCardTv1.setBackgroundResource(R.drawable.btn_mall_add_card_cert_seckill);
                        buyNowTv.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                        buyNowTv.setText(R.string.str_mall_sec_kill_immediatelly_start);
                    } else {
                        //秒杀已经开始了,恢复普通按钮
                        addCardTv1.setBackgroundResource(R.drawable.btn_mall_add_card_cert_seckill);
                        addCardTv1.setText(R.string.str_mall_add_goods_cart);
                        buyNowTv.setBackgroundResource(R.drawable.btn_mommy_yin_detail_buy);
                        buyNowTv.setText(R.string.str_mall_buy_right_now);
                    }
                    // Enabling follows callbackHasExpired in every seckill state, so when it is
                    // false the remind and buy buttons are disabled even before the seckill
                    // starts.
                    addCardTv1.setEnabled(callbackHasExpired);
                    buyNowTv.setEnabled(callbackHasExpired);

                    if (callbackHasExpired) {
                        BTViewUtils.setViewVisible(collectDivider);
                    } else {
                        BTViewUtils.setViewGone(collectDivider);
                    }
                    // Together with the break in the operator branch, this keeps the seckill case
                    // from falling through into TYPE_BUY_CART.
                    break;
                }
            // Normal cart layout: operator mode enables both buttons, otherwise they follow
            // callbackHasExpired; secKillState is stored but does not change these labels.
            case DetailType.TYPE_BUY_CART:
                if (Utils.isOperator()) {
                    addCardTv.setEnabled(true);
                    buyTv.setEnabled(true);
                } else {
                    addCardTv.setEnabled(callbackHasExpired);
                    buyTv.setEnabled(callbackHasExpired);
                }
                break;
        }
    }

    /**
     * Sends the count to the badge of the active group; for TYPE_SELECT or an unknown type nothing
     * changes.
     */
    public void updateCardTip(int size) {
        switch (detailType) {
            case DetailType.TYPE_CART_SECKILL:
                updateCardTipView(cardTip1, size);
                break;
            case DetailType.TYPE_BUY_CART:
                updateCardTipView(cardTip, size);
                break;
        }
    }

    /**
     * Hides the badge for counts of zero or below. Counts up to 99 show their digits at
     * WRAP_CONTENT size (the -2). From 100 up, the text is cleared and the badge takes a fixed
     * square size and another background. For example, 7 shows "7" on the normal badge, while 150
     * shows an empty fixed-size badge.
     */
    private void updateCardTipView(TextView cardTip, int size) {
        if (cardTip == null) {
            return;
        }
        if (size <= 0) {
            cardTip.setVisibility(GONE);
            return;
        }
        cardTip.setVisibility(VISIBLE);
        // The cast assumes the badge sits directly in a RelativeLayout; the params are changed in
        // place and set again so the new size takes effect.
        RelativeLayout.LayoutParams lp = (LayoutParams) cardTip.getLayoutParams();

        int dimen = -2;
        String tip = size + "";
        if (size >= 100) {
            dimen = getResources().getDimensionPixelSize(R.dimen.mall_mommy_buy_cart_badge_lite);
            cardTip.setBackgroundResource(R.drawable.mall_mult_bottombar_tip_count_tip);
            tip = "";
        } else {
            cardTip.setBackgroundResource(R.drawable.mall_mult_bottombar_tip_bg);
        }
        lp.width = dimen;
        lp.height = dimen;
        cardTip.setLayoutParams(lp);
        cardTip.setText(tip);
    }

    /**
     * Sets the label for the known custom types. Only TYPE_NONE and unknown values change
     * visibility, and they hide the button; the known types never make it visible again, which is
     * left to updateDetailType.
     */
    private void updateCustomText() {
        if (customTv == null) {
            return;
        }
        switch (customType) {
            case CustomType.TYPE_SELECT_PHOTO:
                customTv.setText(R.string.select_photo);
                break;
            case CustomType.TYPE_CUSTOM_MADE:
                customTv.setText(R.string.str_mall_detail_custom);
                break;
            case CustomType.TYPE_BUY_NOW:
                customTv.setText(R.string.str_mall_buy_right_now);
                break;
            case CustomType.TYPE_SELECT_PHOTO_BOOK:
                customTv.setText(R.string.start_to_make_book);
                break;
            case CustomType.TYPE_NONE:
            default:
                customTv.setVisibility(GONE);
                break;
        }
    }

    /**
     * hasBought true labels the cart-layout buy button as buy again; a tap still calls onBuy.
     */
    public void updateBuyBtn(boolean hasBought) {
        if (buyTv == null) {
            return;
        }
        buyTv.setText(hasBought ? R.string.str_mall_buy_again : R.string.str_mall_buy_right_now);
    }

    /**
     * 更新 在线客服控件 是否显示
     */
    public void updateComsumerServiceState(String info) {
        // The info is kept even when empty, so a later tap forwards exactly what was last set; a
        // null or empty string hides the entry point.
        this.customerServiceInfo = info;
        if (TextUtils.isEmpty(info)) {
            BTViewUtils.setViewGone(customerServiceView);
        } else {
            BTViewUtils.setViewVisible(customerServiceView);
        }
    }

    /**
     * Compares the tapped view with each cached child. The custom button maps the photo,
     * custom-made and photo-book types to onCustom and TYPE_BUY_NOW to onBuy. The seckill buy
     * button uses the stored secKillState: NOT_START asks for a reminder with the stored flag,
     * IMMEDIATELLY_STATY ignores the tap, and any other state, including the initial UNKNOWN,
     * buys. Both cart icons lead to toCard.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(collectionIv)) {
            notifyCollect();
        } else if (v.equals(customTv)) {
            switch (customType) {
                case CustomType.TYPE_SELECT_PHOTO:
                    notifyCustom();
                    break;
                case CustomType.TYPE_CUSTOM_MADE:
                    notifyCustom();
                    break;
                case CustomType.TYPE_BUY_NOW:
                    notifyBuy();
                    break;
                case CustomType.TYPE_SELECT_PHOTO_BOOK:
                    notifyCustom();
                    break;
                case CustomType.TYPE_NONE:
                default:
                    break;
            }
        } else if (v.equals(addCardTv1)) {
            notifyAddCard();
        } else if (v.equals(buyNowTv)) {
            if (secKillState == MallMommyBuyItemDetailBaseActivity.SecKillState.NOT_START) {
                //尚未开始
                remind(remindChecked);
            } else if (secKillState == MallMommyBuyItemDetailBaseActivity.SecKillState.IMMEDIATELLY_STATY) {
                //秒杀马上开始, 不响应点击
            } else {
                //其他状态, 直接购买
                notifyBuy();
            }
        } else if (v.equals(cardImage)) {
            notifyToCard();
        } else if (v.equals(cardImage1)) {
            notifyToCard();
        } else if (v.equals(buyTv)) {
            notifyBuy();
        } else if (v.equals(addCardTv)) {
            notifyAddCard();
        } else if (v.equals(customerServiceView)) {
            notifyCustomerService();
        }
    }

    /**
     * Each notify helper forwards to the listener only when one has been set.
     */
    private void notifyBuy() {
        if (listener != null) {
            listener.onBuy();
        }
    }

    private void notifyCustom() {
        if (listener != null) {
            listener.onCustom();
        }
    }

    private void notifyAddCard() {
        if (listener != null) {
            listener.onAddCard();
        }
    }

    private void remind(boolean remindChecked) {
        if (listener != null) {
            listener.onRemind(remindChecked);
        }
    }

    private void notifyToCard() {
        if (listener != null) {
            listener.toCard();
        }
    }

    private void notifyCollect() {
        if (listener != null) {
            listener.onCollect();
        }
    }

    private void notifyCustomerService() {
        if (listener != null) {
            listener.onCustomerService(customerServiceInfo);
        }
    }

    /**
     * Values passed to updateDetailType; 0 is also the starting value of detailType.
     */
    public static class DetailType {
        public static final int TYPE_SELECT = 0;
        public static final int TYPE_CART_SECKILL = 1;
        public static final int TYPE_BUY_CART = 2;
    }

    /**
     * Values for updateCustomType; TYPE_NONE is -1, so it does not collide with the 0-based types,
     * and it is the initial customType.
     */
    public static class CustomType {
        public static final int TYPE_SELECT_PHOTO = 0;
        public static final int TYPE_CUSTOM_MADE = 1;
        public static final int TYPE_BUY_NOW = 2;
        public static final int TYPE_SELECT_PHOTO_BOOK = 3;//照片书
        public static final int TYPE_NONE = -1;

    }

    /**
     * Callbacks fired from onClick. onRemind gets the remind flag cached from the last seckill
     * state update, and onCustomerService gets the last info string.
     */
    public interface OnMultBottomBarClickListener {
        void onBuy();

        void onCustom();

        void onAddCard();

        void onRemind(boolean remindChecked);

        void toCard();

        void onCollect();

        void onCustomerService(String info);
    }

    /**
     * selected picks the filled or the outline collection icon; only the image changes, and taps
     * still report onCollect with no state argument.
     */
    public void updateCollectionView(boolean selected) {
        if (collectionIv == null) {
            return;
        }
        if (selected) {
            collectionIv.setImageResource(R.drawable.ic_mall_mommy_buy_collection_selected);
        } else {
            collectionIv.setImageResource(R.drawable.ic_mall_mommy_buy_collection_normal);
        }
    }
}
