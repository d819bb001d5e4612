/*
 * Renders one coupon row from a MallCouponUIItem and reports taps back to its owner by coupon id.
 * The constructor inflates the layout and caches its child views. setInfo then fills the name,
 * validity, value, condition and status views from the item. The selector icon and the time text
 * (in the status 1 case) forward the stored couponId to the select and detail listeners. Because
 * setInfo overwrites the same views each time, one instance can be rebound to different items.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A LinearLayout that inflates its own content. Callers must call setInfo before taps mean
 * anything, because couponId stays 0 until then.
 */
public class MallCouponItemView extends LinearLayout {
    private ImageView selectView;

    private TextView nameView;
    private TextView timeView;
    private TextView fullPriceView;
    private TextView valueUnitView;
    private TextView valueView;
    private ImageView statusView;
    private View priceBgView;

    /**
     * Written by setInfo and read at click time, so both listeners always report the most recently
     * bound coupon.
     */
    private long couponId;
    private OnDetailClickListener onDetailClickListener;
    private OnSelectListener onSelectListener;
    /**
     * One shared handler instance, attached to the time view only for status 1 and detached for
     * status 0 and 2.
     */
    private DetailClickHandler detailClickHandler;

    public MallCouponItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.mall_coupon_list_item, this, true);
        selectView = root.findViewById(R.id.coupon_select_iv);
        // Fires even when no item has been bound, and is silently ignored if no select listener is
        // set.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener != null) {
                    onSelectListener.onSelect(couponId);
                }
            }
        });
        nameView = root.findViewById(R.id.tv_name);
        timeView = root.findViewById(R.id.tv_time);
        fullPriceView = root.findViewById(R.id.tv_full_price);
        valueUnitView = root.findViewById(R.id.tv_value_unit);
        valueView = root.findViewById(R.id.tv_value);
        statusView = root.findViewById(R.id.iv_status);
        priceBgView = root.findViewById(R.id.rl_prive);

        detailClickHandler = new DetailClickHandler();
    }

    /**
     * Only swaps the icon; selection state itself lives in the bound item, not in this view.
     */
    private void updateSelectState(boolean isSelected) {
        if (isSelected) {
            selectView.setImageResource(R.drawable.ic_mall_coupon_checked);
        } else {
            selectView.setImageResource(R.drawable.ic_mall_coupon_unselect);
        }
    }

    public void setSelectViewVisible(boolean visible) {
        selectView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A null item leaves every view with its previous content. Each section below also falls back
     * to its own default when model fields are missing.
     */
    public void setInfo(MallCouponUIItem item) {
        if (item == null) {
            return;
        }

        couponId = item.cid;
        // Name precedence: the model title; otherwise the seller nick plus the coupon label; an
        // empty string if the seller has no nick; the coupon label alone if there is no seller.
        if (item.model != null && !TextUtils.isEmpty(item.model.getTitle())) {
            nameView.setText(item.model.getTitle());
        } else {
            if (item.seller != null) {
                if (!TextUtils.isEmpty(item.seller.getNick())) {
                    nameView.setText(item.seller.getNick() + " " + getResources().getString(R.string.str_mall_coupon));
                } else {
                    nameView.setText("");
                }
            } else {
                nameView.setText(R.string.str_mall_coupon);
            }
        }
        // Always resets the time view to the plain style first, and the status 1 branch below may
        // then replace it with the detail link.
        setTimeInfo(false, formatValidity(item));

        // With a usage prefix the unit is shown and the value drops to 28, while without one the
        // unit is hidden and the value uses 20. If the model is null, both views keep their
        // previous text.
        if (item.model != null) {
            if (TextUtils.isEmpty(item.model.getCouponUsagePrefix())) {
                valueUnitView.setText("");
                BTViewUtils.setViewGone(valueUnitView);
                valueView.setTextSize(20);
            } else {
                valueUnitView.setText(item.model.getCouponUsagePrefix());
                BTViewUtils.setViewVisible(valueUnitView);
                valueView.setTextSize(28);
            }
            if (TextUtils.isEmpty(item.model.getCouponUsage())) {
                valueView.setText("");
            } else {
                valueView.setText(item.model.getCouponUsage());
            }
        }

        String price = "";
        float conditionAmount = 0;
        // A non-empty description wins, and the condition is read only when the description is
        // empty. For example, a condition of 5000 becomes 50.0 in the formatted string.
        if (item.model != null) {
            if (!TextUtils.isEmpty(item.model.getDes())) {
                price = item.model.getDes();
            } else {
                if (item.model.getCondition() != null) {
                    conditionAmount = item.model.getCondition() / 100.0f;
                }
            }
        }

        // A condition of zero, a negative condition or a missing one selects the no-threshold
        // string instead of the formatted amount.
        if (TextUtils.isEmpty(price)) {
            if (conditionAmount <= 0) {
                price = getResources().getString(R.string.str_mall_coupon_condition_4);
            } else {
                price = getResources().getString(R.string.str_mall_coupon_condition, conditionAmount);
            }
        }

        fullPriceView.setText(price);
        // Measures the final displayed text, so a 12-character condition is drawn at size 10 and
        // an 8-character one at 11.
        if (fullPriceView.getText().toString().length() > 10) {
            fullPriceView.setTextSize(10);
        } else {
            fullPriceView.setTextSize(11);
        }

        // Only statuses 0, 1 and 2 are handled. For any other value, the background, the status
        // icon and the time click listener keep whatever the previous bind left.
        if (item.status == 0) {
            priceBgView.setBackgroundResource(R.drawable.bg_mall_coupon_enable);

            statusView.setVisibility(GONE);
            if (item.model != null && item.model.getEndTime() != null) {
                // Fractional days, so an end time 36 hours away gives 1.5. Any value at or below
                // 3, including negative values for past end times, shows the will-outdate badge.
                float days = getRemainingDays(item.model.getEndTime());
                if (days <= 3) {
                    statusView.setVisibility(VISIBLE);
                    statusView.setImageResource(R.drawable.ic_mall_coupon_will_outdate);
                }
            }
            timeView.setOnClickListener(null);

        } else if (item.status == 1) {
            priceBgView.setBackgroundResource(R.drawable.bg_mall_coupon_disable);

            statusView.setVisibility(VISIBLE);
            statusView.setImageResource(R.drawable.ic_mall_coupon_used);
            // Replaces the validity text set earlier with the detail prompt, styled as a link with
            // an arrow.
            setTimeInfo(true, getResources().getString(R.string.str_mall_coupon_view_des));
            timeView.setOnClickListener(detailClickHandler);

        } else if (item.status == 2) {
            priceBgView.setBackgroundResource(R.drawable.bg_mall_coupon_disable);

            statusView.setVisibility(VISIBLE);
            statusView.setImageResource(R.drawable.ic_mall_coupon_outdate);
            timeView.setOnClickListener(null);
        }

        updateSelectState(item.selected);

    }

    /**
     * The plain style uses a fixed opaque dark-grey color and clears all compound drawables. The
     * detail style adds a right-hand arrow and the theme color.
     */
    private void setTimeInfo(boolean showDetail, String content) {
        if (!showDetail) {
            timeView.setTextColor(0xff212121);
            timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            timeView.setTextColor(getResources().getColor(R.color.mall_title_bar_bg));
            timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mall_coupon_used_arrow, 0);
        }
        timeView.setText(content);
    }

    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.onDetailClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    class DetailClickHandler implements OnClickListener {

        private DetailClickHandler() {
        }

        @Override
        public void onClick(View v) {
            if (onDetailClickListener != null) {
                onDetailClickListener.onDetail(couponId);
            }
        }

    }

    public interface OnDetailClickListener {
        public void onDetail(long cid);
    }

    public interface OnSelectListener {
        public void onSelect(long cid);
    }

    /**
     * Returns null without a model. With no end time it formats the current moment, so the
     * validity line then shows today's date.
     */
    private String formatValidity(MallCouponUIItem item) {
        if (item == null || item.model == null) {
            return null;
        }
        Date date;
        if (item.model.getEndTime() != null) {
            date = item.model.getEndTime();
        } else {
            date = new Date();
        }

        // The date pattern comes from a string resource, so it follows the device's localized
        // resources.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.str_my_coupon_date_format));
        return getResources().getString(R.string.str_mall_coupon_validity, simpleDateFormat.format(date));
    }

    /**
     * Divides the millisecond gap by 86,400,000, so the result is negative once the end time has
     * passed. A null date yields roughly zero.
     */
    private float getRemainingDays(Date date) {
        long curTime = System.currentTimeMillis();
        Date endDate;
        if (date != null) {
            endDate = date;
        } else {
            endDate = new Date();
        }
        float days = (endDate.getTime() - curTime) / (24f * 3600f * 1000f);
        return days;
    }


}
