/*
 * Shows one to three sale coupons side by side in a padded frame and reports taps on them to a
 * caller-supplied listener. setInfo clears the frame and, depending on the list size, adds a
 * single, two or three coupon layout that fills it. Each coupon view carries a CouponHolder as its
 * tag, which fills its text views from a MallCouponModel using the outer price and condition
 * formatters. The shared itemClickListener reads that tag back on a tap and passes the coupon mid
 * and sale id to the listener.
 */
package com.dw.btime.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.MallCouponModel;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券组控件, 水平排列显示1到3张优惠券
 */
public class MallCouponSetView extends FrameLayout {
    private OnCouponViewClickListener couponClickListener;

    /**
     * Shared by every coupon view. It acts only when a listener is set and the tapped view's tag
     * is a CouponHolder. The listener field is read at tap time, so it can be set before or after
     * setInfo.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (couponClickListener != null && v.getTag() != null && v.getTag()
                    instanceof CouponHolder) {
                couponClickListener.onCouponViewClick(((CouponHolder) v.getTag()).couponMid,
                        ((CouponHolder) v.getTag()).saleId);
            }
        }
    };

    public MallCouponSetView(Context context) {
        this(context, null);
    }

    public MallCouponSetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only horizontal padding is applied; top and bottom stay zero.
     */
    public MallCouponSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = getResources().getDimensionPixelOffset(R.dimen.mall_coupon_set_padding);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * 设置该优惠券组要显示的信息
     *
     * @param saleId  关联的商品id
     * @param coupons 要显示的优惠券信息列表
     */
    public void setInfo(long saleId, List<SaleCouponData> coupons) {
        // Clearing first makes repeated calls replace the previous layout instead of stacking new
        // ones, and a null or empty list leaves the frame blank.
        removeAllViews();
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        if (coupons.size() == 1) {
            addSingleCoupon(saleId, coupons.get(0));
        } else if (coupons.size() == 2) {
            addTwoCoupons(saleId, coupons);
        } else if (coupons.size() >= 3) {
            addThreeCoupons(saleId, coupons.subList(0, 3));
        }
    }

    /**
     * 设置优惠券点击事件
     */
    public void setOnCouponViewClickListener(OnCouponViewClickListener l) {
        // Only one listener is kept, and passing null turns tap reporting off.
        this.couponClickListener = l;
    }

    /**
     * 添加3张优惠券
     */
    private void addThreeCoupons(long saleId, List<SaleCouponData> coupons) {
        // A new layout is built on every setInfo call; nothing is reused from the previous one.
        ThreeCouponLayout layout = new ThreeCouponLayout(getContext());
        addView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        layout.bind(saleId, coupons);
    }

    /**
     * 添加2张优惠券
     */
    private void addTwoCoupons(long saleId, List<SaleCouponData> coupons) {
        TwoCouponLayout layout = new TwoCouponLayout(getContext());
        addView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        layout.bind(saleId, coupons);
    }

    /**
     * 添加1张优惠券
     */
    private void addSingleCoupon(long saleId, SaleCouponData coupon) {
        SingleCouponLayout layout = new SingleCouponLayout(getContext());
        addView(layout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        layout.bind(saleId, coupon);
    }

    /**
     * 格式化优惠券的价格文案
     *
     * @param fee 优惠券价格 ,单位为分
     */
    private String formatPrice(long fee) {
        // Amounts are in fen and are shown in yuan without trailing zeros: 500 gives "5", 550
        // gives "5.5", 555 gives "5.55". The decimal separator follows the default locale.
        if (fee % 100 == 0) {
            return String.valueOf(fee / 100);
        } else if (fee % 10 == 0) {
            return String.format(Locale.getDefault(), "%.1f", (fee / 100f));
        }
        return String.format(Locale.getDefault(), "%.2f", (fee / 100f));
    }
    
    /**
     * 格式化优惠券的使用条件文案
     *
     * @param condition 满多少元, 单位为分
     */
    private String formatCondition(long condition) {
        // Zero gets a dedicated "no condition" string. Other amounts choose a format string by how
        // many decimals they need: 10000 passes the long 100, 9990 passes the float 99.9, and 9999
        // passes 99.99. condition_5 therefore takes an integer argument, while condition_6 and
        // condition_7 take floats.
        if (condition == 0) {
            return getResources().getString(R.string.no_condition);
        }
        if (condition % 100 == 0) {
            return String.format(Locale.getDefault(),
                    getResources().getString(R.string.str_mall_coupon_condition_5), condition/100);
        } else if (condition % 10 == 0) {
            return String.format(Locale.getDefault(),
                    getResources().getString(R.string.str_mall_coupon_condition_6), condition / 100f);
        }
        return String.format(Locale.getDefault(),
                getResources().getString(R.string.str_mall_coupon_condition_7), condition / 100f);
    }

    /**
     * 获取优惠券之间的分割线
     */
    private ImageView getDivider() {
        // A new ImageView is built on each call because a view can have only one parent. Its
        // LinearLayout params suit the two LinearLayout containers below. The width follows the
        // drawable, the height fills the row, and the 10dp vertical padding keeps the line short
        // of the top and bottom edges.
        ImageView divider = new ImageView(getContext());
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.mall_coupon_divider_margin);
        lp.setMargins(margin , 0, margin, 0);
        divider.setLayoutParams(lp);
        int padding= ScreenUtils.dp2px(getContext(), 10);
        divider.setPadding(0,padding,0,padding);
        divider.setImageResource(R.drawable.mall_coupon_divider);
        return divider;
    }

    /**
     * 优惠券组中的一个优惠券控件的holder
     */
    class CouponHolder {
        /**
         * Stays 0 when the model has no mid, and a tap then reports 0.
         */
        long couponMid = 0;
        long saleId;

        TextView titleView;
        TextView priceView;
        TextView conditionView;
        TextView validPeriodView;

        CouponHolder(View view) {
            // With a null view all four text fields stay null, and bind checks each of them before
            // use.
            if (view == null) {
                return;
            }
            titleView = (TextView) view.findViewById(R.id.tv_mall_coupon_title);
            priceView = (TextView) view.findViewById(R.id.tv_mall_coupon_price);
            conditionView = (TextView) view.findViewById(R.id.tv_mall_coupon_condition);
            validPeriodView = (TextView) view.findViewById(R.id.tv_mall_coupon_valid_period);
        }

        /**
         * 设置优惠券的显示信息
         *
         * @param model 显示的优惠券信息
         */
        public void bind(long saleId, MallCouponModel model) {
            // A null model leaves the ids and texts unchanged. This includes saleId, which then
            // keeps its default of 0.
            if (model == null) {
                return;
            }
            this.saleId = saleId;
            if (model.getMid() != null) {
                couponMid = model.getMid();
            }
            // An empty title leaves whatever text the view already shows.
            if (titleView != null && !TextUtils.isEmpty(model.getTitle())) {
                titleView.setText(model.getTitle());
            }
            if (priceView != null) {
                if (model.getFee() != null) {
                    priceView.setText(formatPrice(model.getFee()));
                } else {
                    priceView.setText("0");
                }
            }
            if (conditionView != null) {
                // A missing condition is treated as 0, so it shows the "no condition" text.
                long condition = 0;
                if (model.getCondition() != null) {
                    condition = model.getCondition();
                }
                conditionView.setText(formatCondition(condition));
            }
            if (validPeriodView != null) {
                Date startTime = model.getStartTime();
                Date endTime = model.getEndTime();
                // If either date is missing, the period text is left untouched.
                if (startTime != null && endTime != null) {
                    String start = BTDateUtils.getDateFormat(startTime, "MM.dd");
                    String end = BTDateUtils.getDateFormat(endTime, "MM.dd");
                    // Drops a leading zero from the month only, so "03.05" and "12.31" give
                    // "3.05-12.31". The day keeps its zero.
                    if (start.startsWith("0")) {
                        start = start.replaceFirst("0", "");
                    }
                    if (end.startsWith("0")) {
                        end = end.replaceFirst("0", "");
                    }
                    String validPeriod = start + "-" + end;
                    validPeriodView.setText(validPeriod);
                }
            }
        }
    }

    /**
     * 三张优惠券的布局
     */
    class ThreeCouponLayout extends LinearLayout {
        /**
         * The first and last coupon views are built once here. Any middle view is inflated fresh
         * during bind.
         */
        private View startView;
        private View endView;

        public ThreeCouponLayout(Context context) {
            this(context, null);
        }

        public ThreeCouponLayout(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        @SuppressLint("InflateParams")
        public ThreeCouponLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            // Orientation stays at LinearLayout's default, horizontal.
            super(context, attrs, defStyleAttr);
            // Inflated without a parent, so the XML root's layout params are ignored. bind
            // supplies weighted params when adding the view.
            startView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_three, null);
            startView.setTag(new CouponHolder(startView));
            startView.setBackgroundResource(R.drawable.mall_coupon_start);
            endView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_three, null);
            endView.setTag(new CouponHolder(endView));
            endView.setBackgroundResource(R.drawable.mall_coupon_end);
        }

        @SuppressLint("InflateParams")
        public void bind(long saleId, List<SaleCouponData> coupons) {
            if (coupons == null) {
                return;
            }
            // Required before re-adding: startView and endView would otherwise still have this
            // layout as their parent, and addView would throw.
            removeAllViews();
            for (int i = 0; i < coupons.size(); i++) {
                SaleCouponData couponData = coupons.get(i);
                if (couponData == null) {
                    continue;
                }
                View couponView;
                // The index picks the view and its background: index 0 gets the start view, the
                // last index gets the end view, and any index in between gets a newly inflated
                // middle view. With three coupons only index 1 is a middle view.
                if (i == 0) {
                    couponView = startView;
                } else if (i == coupons.size() - 1) {
                    couponView = endView;
                } else {
                    couponView = LayoutInflater.from(getContext()).inflate(R.layout.view_mall_coupon_three, null);
                    couponView.setBackgroundResource(R.drawable.mall_coupon_middle);
                    couponView.setTag(new CouponHolder(couponView));
                }
                CouponHolder holder = (CouponHolder) couponView.getTag();
                holder.bind(saleId, couponData.getModel());
                // Zero width with weight 1 splits the row evenly between the coupons.
                LinearLayout.LayoutParams couponViewLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                couponViewLp.weight = 1;
                addView(couponView, couponViewLp);
                couponView.setOnClickListener(itemClickListener);
                // Dividers go between coupons and not after the last, giving coupon, divider,
                // coupon, divider, coupon for three.
                if (i < coupons.size() - 1) {
                    ImageView divider = getDivider();
                    addView(divider);
                }
            }
        }
    }

    /**
     * 两张优惠券的布局
     */
    class TwoCouponLayout extends LinearLayout {
        private View startView;
        private View endView;

        public TwoCouponLayout(Context context) {
            this(context, null);
        }

        public TwoCouponLayout(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        @SuppressLint("InflateParams")
        public TwoCouponLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // The children are fixed at construction as start view, divider, end view. bind only
            // refreshes their texts.
            setOrientation(HORIZONTAL);
            startView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_two, null);
            startView.setTag(new CouponHolder(startView));
            startView.setBackgroundResource(R.drawable.mall_coupon_start);
            endView = LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_two, null);
            endView.setTag(new CouponHolder(endView));
            endView.setBackgroundResource(R.drawable.mall_coupon_end);
            LinearLayout.LayoutParams startViewLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            startViewLp.weight = 1;
            addView(startView, startViewLp);
            
            ImageView divider = getDivider();
            addView(divider);
            LinearLayout.LayoutParams endViewLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            endViewLp.weight = 1;
            addView(endView, endViewLp);
          
            startView.setOnClickListener(itemClickListener);
            endView.setOnClickListener(itemClickListener);
        }

        /**
         * get(1) requires at least two entries; setInfo passes exactly two. Entries past the
         * second are ignored.
         */
        public void bind(long saleId, @Size(2) List<SaleCouponData> coupons) {
            if (coupons == null) {
                return;
            }
            SaleCouponData startCoupon = coupons.get(0);
            SaleCouponData endCoupon = coupons.get(1);
            CouponHolder holder1 = (CouponHolder) startView.getTag();
            // A null entry leaves that half with its inflated layout's text.
            if (startCoupon != null) {
                holder1.bind(saleId, startCoupon.getModel());
            }
            CouponHolder holder2 = (CouponHolder) endView.getTag();
            if (endCoupon != null) {
                holder2.bind(saleId, endCoupon.getModel());
            }
        }
    }

    /**
     * 单个优惠券布局
     */
    class SingleCouponLayout extends LinearLayout {
        public SingleCouponLayout(Context context) {
            this(context, null);
        }

        public SingleCouponLayout(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SingleCouponLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // With this as the root, the layout's children attach directly to this view. The
            // holder therefore searches this view, and the tag sits on the layout itself, which is
            // the view that itemClickListener receives.
            LayoutInflater.from(context).inflate(R.layout.view_mall_coupon_single, this);
            setOrientation(HORIZONTAL);
            CouponHolder holder = new CouponHolder(this);
            setTag(holder);
        }

        public void bind(long saleId, SaleCouponData couponData) {
            // The click listener is set even when couponData is null. A tap then reports a mid and
            // sale id of 0.
            setOnClickListener(itemClickListener);
            if (couponData != null) {
                MallCouponModel model = couponData.getModel();
                CouponHolder holder = (CouponHolder) getTag();
                holder.bind(saleId, model);
            }
        }
    }

    /**
     * 优惠券点击监听
     */
    public interface OnCouponViewClickListener {
        /**
         * couponId carries the model's mid, as stored in CouponHolder.couponMid.
         */
        void onCouponViewClick(long couponId, long saleId);
    }
}
