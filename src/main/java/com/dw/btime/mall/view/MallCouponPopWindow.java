/*
 * Shows a bottom popup that lists the coupons available for one mall item and lets the user claim
 * them. show registers two message receivers and then requests the list. The list reply fills a
 * RecyclerView through CouponAdapter and CouponHolder, and a claim reply marks the matching
 * CouponItem as received and redraws that row. Dismissing the window broadcasts that the detail
 * background should be restored and unregisters both receivers through onDestroy, so each
 * show/dismiss cycle pairs registration with unregistration. Progress, empty, list and error views
 * are toggled together by updateViewState.
 */
package com.dw.btime.mall.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTMessageLooper;
import com.bravero.webser.commons.api.CommonRes;
import com.dw.btime.dto.mall.MallItemDetailCoupon;
import com.dw.btime.dto.mall.MallItemDetailCouponListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情中优惠券领取
 */
public class MallCouponPopWindow {
    /**
     * The item whose coupons are requested, both on show and on reload after an error.
     */
    private long itemId = -1;
    private RecyclerView recyclerView;
    private View progressView, emptyView, netErrorView;
    private TextView titleView;

    private CouponAdapter adapter;
    private PopupWindow popupWindow;
    private View anchorView;
    /**
     * Rebuilt on every list reply and cleared on destroy. markCouponReceived searches it, so it
     * must stay the same list the adapter holds.
     */
    private List<BaseItem> items;

    private MallDetailListView.ICouponClickLogListener logClickListener;
    /**
     * Handles the coupon list reply, and replies that arrive after the window is closed are
     * dropped.
     */
    private BTMessageLooper.OnMessageListener couponListListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (!isWindowActive()) {
                return;
            }
            if (ErrorCode.isOK(msg.arg1)) {
                MallItemDetailCouponListRes res = (MallItemDetailCouponListRes) msg.obj;
                bindCouponList(res);
            } else {
                updateViewState(false, false, false, true);
            }
        }
    };

    /**
     * On a successful claim the coupon id is read from the message bundle and the row is updated.
     * On failure the server's error text, if any, is shown as a tip.
     */
    private BTMessageLooper.OnMessageListener receiveListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (!isWindowActive()) {
                return;
            }
            if (ErrorCode.isOK(msg.arg1)) {
                long couponId = msg.getData().getLong("mall_coupon_id", -1);
                if (couponId != -1) {
                    markCouponReceived(couponId);
                }
            } else {
                CommonRes res = (CommonRes) msg.obj;
                String error = null;
                if (res != null) {
                    error = res.getErrorInfo();
                }
                if (anchorView != null) {
                    CommonUI.showTipInfo(anchorView.getContext(), error);
                }
            }
        }
    };

    public MallCouponPopWindow(View anchor, long itemId) {
        anchorView = anchor;
        this.itemId = itemId;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(anchor.getContext())
                .inflate(R.layout.pop_mall_coupon, null);
        recyclerView = layout.findViewById(R.id.rv_coupon);
        titleView = layout.findViewById(R.id.tv_coupon_title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        netErrorView = layout.findViewById(R.id.net_error);
        DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        int screenHeight = ScreenUtils.getScreenHeight(anchor.getContext());
        // The popup is 3/5 of the screen height, for example 1200 pixels on a 2000-pixel screen,
        // and the full width.
        int popHeight = screenHeight * 3 / 5;
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, popHeight);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Gives the window a non-null, empty background drawable alongside the outside-touchable
        // and focusable settings.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(anchorView.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.action_bar_anim);
        // Every dismissal, whether from the close button, an outside touch or dismiss(), runs this
        // cleanup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BTEngine.singleton().getBroadcastMgr().sendShowMallItemDetailSkuBg(false);
                onDestroy();
            }
        });

        progressView = layout.findViewById(R.id.progress);
        emptyView = layout.findViewById(R.id.empty);
        layout.findViewById(R.id.img_pop_mall_coupon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Guarded by isShowing so a second call cannot register the receivers twice. Receivers are
     * registered before the request is sent so the reply is not missed.
     */
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            registerReceivers();
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            //通知详情页变灰
            BTEngine.singleton().getBroadcastMgr().sendShowMallItemDetailSkuBg(true);

            updateViewState(true, false, false, false);
            BTEngine.singleton().getMallMgr().requestMallItemDetailCouponList(itemId);
        }
    }

    /**
     * Skips coupons without an id. The second argument is passed as -1 unchanged.
     */
    private void requestCoupon(CouponItem couponItem) {
        if (couponItem == null || couponItem.coupon == null || couponItem.coupon.getCouponId() == null) {
            return;
        }
        BTEngine.singleton().getMallMgr().requestCouponGet(couponItem.coupon.getCouponId(), -1L);
    }

    /**
     * When there is no list, the empty state is shown instead. Otherwise only the first coupon
     * with a matching id is flipped to received.
     */
    private void markCouponReceived(long couponId) {
        if (items == null || items.isEmpty()) {
            updateViewState(false, true, false, false);
            return;
        }

        // find the item of the received coupon
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item != null) {
                // The cast holds because items is only ever filled by CouponItem.buildItems.
                CouponItem couponItem = (CouponItem) item;
                if (couponItem.coupon != null && couponItem.coupon.getCouponId() != null
                        && couponId == couponItem.coupon.getCouponId()) {
                    index = i;
                    couponItem.setReceived(true);
                    break;
                }
            }
        }
        if (index != -1) {
            if (adapter != null) {
                // Change animations are turned off in the constructor, so this redraws the row in
                // place.
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Keeps late callbacks from touching views after the window has been closed.
     */
    private boolean isWindowActive() {
        return popupWindow != null && recyclerView != null
                && popupWindow.isShowing();
    }

    /**
     * These keys must match the ones unregistered in onDestroy exactly.
     */
    private void registerReceivers() {
        BTEngine.singleton().getMessageLooper().registerReceiver("/mall/v4/sale/coupons/receive", receiveListener);
        BTEngine.singleton().getMessageLooper().registerReceiver("/mall/item/detail/coupon/list", couponListListener);
    }

    /**
     * Also called from the dismiss listener, so it runs on each dismissal.
     */
    public void onDestroy() {
        BTEngine.singleton().getMessageLooper().unregisterReceiver("/mall/v4/sale/coupons/receive", receiveListener);
        BTEngine.singleton().getMessageLooper().unregisterReceiver("/mall/item/detail/coupon/list", couponListListener);

        if (items != null) {
            items.clear();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The title is set even when the list is empty. The adapter is created once and reused, but
     * the item list is rebuilt for every reply.
     */
    private void bindCouponList(MallItemDetailCouponListRes res) {
        if (titleView != null) {
            titleView.setText(res.getTitle());
        }
        List<MallItemDetailCoupon> coupons = res.getCoupons();
        if (coupons == null || coupons.isEmpty()) {
            updateViewState(false, true, false, false);
            return;
        }
        updateViewState(false, false, true, false);
        if (adapter == null) {
            adapter = new CouponAdapter(recyclerView);
        }
        items = CouponItem.buildItems(coupons);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    public void setLogClickListener(MallDetailListView.ICouponClickLogListener logClickListener) {
        this.logClickListener = logClickListener;
    }

    /**
     * Each flag shows or hides one view independently. Every caller in this class passes exactly
     * one true flag.
     */
    private void updateViewState(boolean loading, boolean emptyData, boolean coupon, boolean error) {
        if (loading) {
            BTViewUtils.setViewVisible(progressView);
            if (progressView != null) {
                progressView.setBackgroundResource(R.color.white);
            }
        } else {
            BTViewUtils.setViewGone(progressView);
        }
        if (emptyData) {
            BTViewUtils.setViewVisible(emptyView);
        } else {
            BTViewUtils.setViewGone(emptyView);
        }
        if (coupon) {
            BTViewUtils.setViewVisible(recyclerView);
        } else {
            BTViewUtils.setViewGone(recyclerView);
        }

        if (error) {
            BTViewUtils.setViewVisible(netErrorView);
            if (netErrorView != null) {
                TextView tv = netErrorView.findViewById(R.id.tv_empty_prompt);
                TextView textView = netErrorView.findViewById(R.id.reload_btn);
                tv.setCompoundDrawables(null, null, null, null);
                // A fresh listener is attached each time the error view is shown. Reload shows the
                // progress view again and repeats the list request.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateViewState(true, false, false, false);
                        BTEngine.singleton().getMallMgr().requestMallItemDetailCouponList(itemId);
                    }
                });
            }
        } else {
            BTViewUtils.setViewGone(netErrorView);
        }

    }

    class CouponAdapter extends BaseRecyclerAdapter {
        public CouponAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.view_pop_mall_coupon_rv_item, parent, false);
            return new CouponHolder(v);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The click listener is reset on every bind, so the captured item always matches this
            // position.
            final CouponItem item = (CouponItem) getItem(position);
            ((CouponHolder) holder).bind(item);
            ((CouponHolder) holder).obtainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network only a tip is shown. The click is logged either way once the
                    // item has a coupon.
                    if (!BTNetWorkUtils.networkIsAvailable(anchorView.getContext())) {
                        CommonUI.showTipInfo(anchorView.getContext(), R.string.str_net_work_not_connect);
                    } else {
                        requestCoupon(item);
                    }
                    if (logClickListener != null && item != null && item.coupon != null) {
                        logClickListener.onClick(item.coupon.getLogTrackInfo());
                    }
                }
            });
        }

        /**
         * Supplies the cache path that the base adapter requests.
         */
        @Override
        public String getCacheDir() {
            return Config.getMallDetailCachePath();
        }
    }

    class CouponHolder extends BaseRecyclerHolder {
        private TextView
                prefixView,//￥
                priceView,//价钱
                couponTitleView, //标题
                effectiveTimeView,//使用时间
                obtainView,//领取按钮
                descView;//规则说明

        public CouponHolder(View view) {
            super(view);
            prefixView = view.findViewById(R.id.tv_prefix);
            priceView = view.findViewById(R.id.tv_price);
            couponTitleView = view.findViewById(R.id.tv_coupon_item_title);
            effectiveTimeView = view.findViewById(R.id.tv_effective_time);
            obtainView = view.findViewById(R.id.tv_obtain);
            descView = view.findViewById(R.id.tv_coupon_desc);
        }

        /**
         * A received coupon disables the button, so it can no longer trigger a claim. Its text is
         * drawn in white at about 60 percent opacity.
         */
        public void bind(CouponItem item) {
            if (item == null || item.coupon == null) {
                return;
            }
            MallItemDetailCoupon coupon = item.coupon;
            if (item.isReceived()) {
                obtainView.setEnabled(false);
                obtainView.setText(R.string.mall_detail_coupon_pop_has_received);
                obtainView.setTextColor(0x99ffffff);
            } else {
                obtainView.setEnabled(true);
                obtainView.setText(R.string.mall_detail_coupon_pop_receive);
                obtainView.setTextColor(getColor2(R.color.white));
            }
            String prefixStr = coupon.getPricePrefix();
            String priceStr = coupon.getPrice();
            // Keeps at most the first four characters, so "12345" is shown as "1234".
            if (priceStr != null && priceStr.length() > 4) {
                priceStr = priceStr.substring(0, 4);
            }
            prefixView.setText(prefixStr);
            // Without a prefix the price grows to 23sp to fill the space. With a prefix it is
            // drawn at 30sp.
            if (TextUtils.isEmpty(prefixStr)) {
                BTViewUtils.setViewGone(prefixView);
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            } else {
                BTViewUtils.setViewVisible(prefixView);
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            priceView.setText(priceStr);
            couponTitleView.setText(coupon.getCouponTitle());
            effectiveTimeView.setText(coupon.getEffectiveTime());
            descView.setText(coupon.getDesc());
        }
    }

    /**
     * Wraps one coupon and stores its received state on the coupon itself, so it survives adapter
     * rebinding.
     */
    static class CouponItem extends BaseItem {
        private MallItemDetailCoupon coupon;

        public CouponItem() {
            // All rows use view type 0.
            super(0);
        }

        /**
         * Null coupons are skipped, so list positions can differ from server positions when the
         * reply contains nulls.
         */
        public static List<BaseItem> buildItems(List<MallItemDetailCoupon> coupons) {
            List<BaseItem> items = new ArrayList<>();
            if (coupons == null || coupons.isEmpty()) {
                return items;
            }
            for (MallItemDetailCoupon coupon : coupons) {
                if (coupon == null) {
                    continue;
                }
                CouponItem item = new CouponItem();
                item.coupon = coupon;
                items.add(item);
            }
            return items;
        }

        /**
         * A receive status of 0 counts as received, while a null or any other value does not.
         */
        public boolean isReceived() {
            return coupon != null && coupon.getReceiveStatus() != null &&
                    coupon.getReceiveStatus() == 0;
        }

        /**
         * true writes 0 and false writes 1, matching isReceived.
         */
        public void setReceived(boolean received) {
            if (coupon != null) {
                coupon.setReceiveStatus(received ? 0 : 1);
            }
        }
    }

    /**
     * Returns 0 (transparent) when there is no anchor to resolve resources from.
     */
    private int getColor2(@ColorRes int id) {
        return anchorView == null ? 0 : anchorView.getContext().getResources().getColor(id);
    }
}
