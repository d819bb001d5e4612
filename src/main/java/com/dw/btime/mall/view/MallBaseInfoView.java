/*
 * Shows the price block, the discount and detail tags, the subtitle tag chips, the sale cart tip
 * rows and a trail row for a mall item detail page. setItem is the entry point: it stores the
 * item's strings and clears the price tag flow, then calls setPrice, showDetailTags, showTags and
 * showSaleCartTips in that order, and finally fills the trail row. Taps on tip rows and on the
 * trail row are passed on through OnBaseInfoListener. Tag and coupon taps open pop windows that
 * are built on first use, kept for reuse, and post a Stop_Mall_Video message through BTEngine's
 * message looper. Only the three-argument constructor inflates the layout and binds the views.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.dw.btime.dto.mall.sale.SaleCartTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.FlowLayout;

import java.util.Date;
import java.util.List;

public class MallBaseInfoView extends LinearLayout implements ITarget<Bitmap> {
    private TextView priceFlagView, proPriceView, oriPriceView;
    private FlowLayout priceTagFlowLayout;
    private View priceView;
    private String secsaleInfo;
    private String rebateTitle;
    private String activityInfoTitle;
    private MallTagsPopWindow tagsPopWindow;
    /**
     * Subtitle tags last shown by showTags, handed to the tags pop window each time it opens.
     */
    private List<MallTag> tags;
    private MallCouponPopWindow couponPopWindow;
    private Context context;
    private FlowLayout tagsFlowLayout;
    private ViewGroup rootLayout;
    private LinearLayout allTipsLayout;
    private View trailView;
    private TextView trailTitleView;
    private TextView trailDesView;
    private ImageView trailArrowView;
    /**
     * URL of the last bound trail, read when the trail row is tapped; it may be null or empty, in
     * which case the arrow is hidden but the row still reports the tap.
     */
    private String trailUrl;
    private TextView tagTitleView;
    /**
     * Item id passed to the coupon pop window; set only by the three-argument constructor.
     */
    private long itemId;
    private OnBaseInfoListener listener;

    public void setOnBaseInfoListener(OnBaseInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for taps; the view never opens URLs itself, it only forwards the url and log track
     * info it was given.
     */
    public static interface OnBaseInfoListener {
        void onTrailClick(String url);
        void onSaleInfoClick(String url, String logTrackInfo);
        void onCouponClick(String logTrackInfo);
    }

    public MallBaseInfoView(Context context, boolean isPlatformGroup, long itemId) {
        super(context);
        this.context = context;
        this.itemId = itemId;
        init(context, isPlatformGroup);
    }

    /**
     * This constructor does not run init, so every view field and the context field stay null; use
     * the three-argument constructor before calling setItem or setPrice.
     */
    public MallBaseInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MallBaseInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, boolean isPlatformGroup) {
        // Inflates into this view with attachToRoot true, so root is this layout and the lookups
        // below search the inflated children.
        View root = LayoutInflater.from(context).inflate(R.layout.mall_mommy_buy_detail_base_info, this, true);

        tagTitleView = findViewById(R.id.tv_tag_title);

        allTipsLayout = findViewById(R.id.ll_all_tips);

        tagsFlowLayout = root.findViewById(R.id.layout_tags_flow);
        View tagsOutter = findViewById(R.id.layout_tags);
        if (tagsOutter != null) {
            tagsOutter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTagsPopWindow();
                }
            });
        }

        trailView = root.findViewById(R.id.buy_trail);
        trailTitleView = trailView.findViewById(R.id.tv_trail_title);
        trailDesView = trailView.findViewById(R.id.tv_trail_des);
        trailArrowView = trailView.findViewById(R.id.iv_trail_arrow);

        rootLayout = findViewById(R.id.layout_buy_detail_base_info_root);

        // The normal price layout sits in a ViewStub; inflating it once here replaces the stub,
        // and the price view stays GONE until setPrice receives at least one price.
        ViewStub priceViewStub = findViewById(R.id.view_price_nor);
        priceView = priceViewStub.inflate();
        priceFlagView = priceView.findViewById(R.id.tv_price_flag);
        proPriceView = priceView.findViewById(R.id.pro_price_tv);
        oriPriceView = priceView.findViewById(R.id.ori_price_tv);
        priceTagFlowLayout = priceView.findViewById(R.id.viewgroup);
        priceView.setVisibility(View.GONE);

        // The listener field is read at tap time, so a listener set after init still receives
        // trail taps.
        trailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrailClick(trailUrl);
                }
            }
        });
    }

    /**
     * Builds the pop window on first use, anchored to the base info root, and resets its tags on
     * every open so it shows the data from the latest setItem.
     */
    private void showTagsPopWindow() {
        if (tagsPopWindow == null) {
            tagsPopWindow = new MallTagsPopWindow(findViewById(R.id.layout_buy_detail_base_info_root));
        }
        tagsPopWindow.setTags(tags);
        tagsPopWindow.show();
        BTEngine.singleton().getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    /**
     * Package-private so type 3 tip rows can call it; the coupon window is built once with itemId,
     * and its log listener is replaced on each call to forward coupon taps to onCouponClick.
     */
    void showCouponPopWindow() {
        if (couponPopWindow == null) {
            couponPopWindow = new MallCouponPopWindow(rootLayout, itemId);
        }
        couponPopWindow.setLogClickListener(new MallDetailListView.ICouponClickLogListener() {
            @Override
            public void onClick(String logTrackInfo) {
                if (listener != null) {
                    listener.onCouponClick(logTrackInfo);
                }
            }
        });
        couponPopWindow.show();
        BTEngine.singleton().getMessageLooper().sendMessage("Stop_Mall_Video", null);
    }

    private void showSaleCartTips(List<SaleCartTipCell> cartTipCellList) {
        // Old rows are removed before the null check, so a null or empty list clears the tip area.
        allTipsLayout.removeAllViews();
        if (cartTipCellList == null || cartTipCellList.isEmpty()) {
            return;
        }
        // Cells that are null or have no tips are skipped; every non-null tip of a cell becomes
        // one row.
        for (int i = 0; i < cartTipCellList.size(); i++) {
            SaleCartTipCell cartTipCell = cartTipCellList.get(i);
            if (cartTipCell == null ||
                    cartTipCell.getTip() == null || cartTipCell.getTip().isEmpty()) {
                continue;
            }
            List<SaleCartTip> tipList = cartTipCell.getTip();
            // Only the first row of each cell shows the cell prefix as a visible title; later rows
            // set it invisible, so they still keep its space.
            boolean showTitle = true;
            View tipView = null;
            for (int j = 0; j < tipList.size(); j++) {
                SaleCartTip cartTip = tipList.get(j);
                if (cartTip == null) {
                    continue;
                }
                // A null cell type becomes -1, so it never matches the type 3 coupon branch.
                tipView = createSaleCartTipView(cartTipCell.getType() == null ? -1 : cartTipCell.getType().intValue(), cartTip, cartTipCell.getPrefix(),
                        allTipsLayout, showTitle);
                allTipsLayout.addView(tipView);
                showTitle = false;
            }
            // tipView is the last row added for this cell, so only that row hides tv_temp; a cell
            // with three tips hides it on the third row only.
            if (tipView != null) {
                BTViewUtils.setViewGone(tipView.findViewById(R.id.tv_temp));
            }
        }
    }

    /**
     * Inflates one tip row without attaching it, and the caller adds it. The tag and the title are
     * cut to at most four characters, so a six-character tag keeps its first four.
     */
    private View createSaleCartTipView(int type, SaleCartTip saleCartTip, String title, ViewGroup parent, boolean showTitle) {
        View tipView = LayoutInflater.from(getContext()).inflate(R.layout.sale_cart_tip_item_view, parent, false);
        TextView rebateTitleView = tipView.findViewById(R.id.rebate_title_tv);
        TextView tempView = tipView.findViewById(R.id.tv_temp);
        TextView tvTag = tipView.findViewById(R.id.tv_title);
        ImageView ivArrow = tipView.findViewById(R.id.iv_arrow);
        TextView tvContent = tipView.findViewById(R.id.tv_content);
        TextView tvContent1 = tipView.findViewById(R.id.tv_content1);
        String tag = saleCartTip.getTag();
        if (!TextUtils.isEmpty(tag)) {
            if (tag.length() > 4) {
                tag = tag.substring(0, 4);
            }
            tvTag.setText(tag);
            BTViewUtils.setViewVisible(tvTag);
        } else {
            tvTag.setText("");
            BTViewUtils.setViewGone(tvTag);
        }

        if (!TextUtils.isEmpty(saleCartTip.getText())) {
            // Only the first two lines of the text are shown; with three lines the third is
            // dropped.
            String[] contents = saleCartTip.getText().split("\n");
            if (contents.length >= 2) {
                tvContent.setText(contents[0]);

                tvContent1.setVisibility(VISIBLE);
                tvContent1.setText(contents[1]);
            } else {
                tvContent.setText(contents[0]);

                tvContent1.setVisibility(GONE);
                // With a single line the second text view is hidden and the first gets a 16dp
                // bottom margin; the params are edited in place before the row is added to its
                // parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
                if (params != null) {
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, ScreenUtils.dp2px(getContext(), 16));
                }
            }
        } else {
            tvContent.setText("");
            tvContent1.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            String temp = title;
            if (temp.length() > 4) {
                temp = temp.substring(0, 4);
            }

            // rebateTitleView and tempView get the same shortened prefix; which one is seen
            // depends on showTitle and on showSaleCartTips hiding tv_temp.
            rebateTitleView.setText(temp);
            tempView.setText(temp);
        } else {
            rebateTitleView.setText("");
            tempView.setText("");
        }
        if (showTitle) {
            BTViewUtils.setViewVisible(rebateTitleView);
        } else {
            BTViewUtils.setViewInVisible(rebateTitleView);
        }
        String url = saleCartTip.getUrl();
        String logTrackInfo = saleCartTip.getLogTrackInfo();
        // type 3 tips open the coupon pop window
        if (type == 3) {
            ivArrow.setVisibility(View.VISIBLE);
            // super.onClick reports onSaleInfoClick first and then the coupon window opens; for
            // type 3 the arrow shows even when url is empty.
            tipView.setOnClickListener(new SaleInfoClickListener(url, logTrackInfo) {

                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    showCouponPopWindow();
                    BTEngine.singleton().getMessageLooper().sendMessage("Stop_Mall_Video", null);
                }
            });
        } else {
            // Rows of other types respond to taps only when they carry a url; without one the row
            // gets no click listener and no arrow.
            if (!TextUtils.isEmpty(url)) {
                ivArrow.setVisibility(View.VISIBLE);
                tipView.setOnClickListener(new SaleInfoClickListener(url, logTrackInfo));
            } else {
                ivArrow.setVisibility(View.GONE);
            }
        }
        return tipView;
    }

    /**
     * Holds the url and log track info of one tip row and passes them to onSaleInfoClick when
     * tapped; nothing happens if no listener is set.
     */
    class SaleInfoClickListener implements OnClickListener {
        String url;
        String logTrackInfo;

        SaleInfoClickListener(String url, String logTrackInfo) {
            this.url = url;
            this.logTrackInfo = logTrackInfo;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onSaleInfoClick(url, logTrackInfo);
            }
        }
    }

    /**
     * A null item leaves the current content unchanged.
     */
    public void setItem(MallMommyBuyItemBaseInfoItem infoItem, boolean stopEnv) {
        if (infoItem == null)
            return;

        secsaleInfo = infoItem.secsaleInfo;
        rebateTitle = infoItem.rebateTitle;
        activityInfoTitle = infoItem.activityInfoTitle;

        // setPrice adds the discount tag and showDetailTags adds the detail tags to this same
        // flow, so it is cleared first; the discount tag therefore comes before the detail tags.
        if (priceTagFlowLayout != null) {
            priceTagFlowLayout.removeAllViews();
        }
        setPrice(infoItem.oriPrice, infoItem.proPrice, infoItem.memberPrice,
                stopEnv);

        showDetailTags(infoItem.detailTagList);
        showTags(infoItem.subTitleTagList);

        if (!TextUtils.isEmpty(infoItem.tagTitle)) {
            BTViewUtils.setViewVisible(tagTitleView);
            tagTitleView.setText(infoItem.tagTitle);
        } else {
            BTViewUtils.setViewGone(tagTitleView);
        }

        showSaleCartTips(infoItem.cells);

        // The trail row is shown when it has a title or a description; a url alone is not enough.
        if (infoItem.trail != null && (!TextUtils.isEmpty(infoItem.trail.getTitle())
                || !TextUtils.isEmpty(infoItem.trail.getDes()))) {
            trailView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(infoItem.trail.getTitle())) {
                trailTitleView.setText(infoItem.trail.getTitle());
            } else {
                trailTitleView.setText("");
            }

            if (!TextUtils.isEmpty(infoItem.trail.getDes())) {
                trailDesView.setText(infoItem.trail.getDes());
            } else {
                trailDesView.setText("");
            }

            // trailUrl is stored even when empty, because the row's click listener reads it at tap
            // time.
            trailUrl = infoItem.trail.getUrl();
            if (!TextUtils.isEmpty(trailUrl)) {
                trailArrowView.setVisibility(View.VISIBLE);
            } else {
                trailArrowView.setVisibility(View.GONE);
            }
        } else {
            trailView.setVisibility(View.GONE);
        }
    }

    /**
     * Prices are divided by 100 for display. When both prices are present it shows the
     * struck-through original price, the promo price and possibly a discount tag. When only one is
     * present, that price alone is shown in the promo price view.
     */
    public void setPrice(Long oriPrice, Long proPrice, Long memberPrice,
                         boolean stopEnv) {
        // With no price at all only the price flag is hidden; priceView keeps its current
        // visibility, which is GONE until a price has been set.
        if (oriPrice == null && proPrice == null) {
            priceFlagView.setVisibility(View.GONE);
            return;
        } else {
            priceFlagView.setVisibility(View.VISIBLE);
            priceView.setVisibility(View.VISIBLE);
        }

        // The original price is hidden when it equals the promo price, so 5000 and 5000 show only
        // the promo price.
        if (proPrice == null || oriPrice == null || oriPrice.longValue() == proPrice.longValue()) {
            oriPriceView.setVisibility(View.GONE);
        } else {
            oriPriceView.setVisibility(View.VISIBLE);
        }
        if (proPrice != null && oriPrice != null) {
            proPriceView.setVisibility(View.VISIBLE);

            // MallUtils.getDecimalCount picks the format string; any result other than 0, 1 or 2
            // leaves the text unchanged.
            int oriPrecision = MallUtils.getDecimalCount(oriPrice.longValue());
            if (oriPrecision == 0) {
                oriPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_zero),
                        (float) oriPrice / 100));
            } else if (oriPrecision == 1) {
                oriPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_one),
                        (float) oriPrice / 100));
            } else if (oriPrecision == 2) {
                oriPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_precision_two),
                        (float) oriPrice / 100));
            }

            oriPriceView.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            int precision = MallUtils.getDecimalCount(proPrice.longValue());
            if (precision == 0) {
                proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_only_precision_zero),
                        (float) proPrice / 100));
            } else if (precision == 1) {
                proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_only_precision_one),
                        (float) proPrice / 100));
            } else if (precision == 2) {
                proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_only_precision_two),
                        (float) proPrice / 100));
            }

            // discount is the ratio times ten: an original price of 10000 and a promo price of
            // 8500 give 8.5. When the original price is 0, discount is 0.
            float discount = oriPrice == 0 ? 0 : ((float) proPrice) / oriPrice;
            discount *= 10;

            // No tag is added above 9.9: 9950 out of 10000 gives 9.95 and is skipped, and a promo
            // price above the original price also gives more than 9.9.
            if (discount > 9.9) {
                return;
            }
            try {
                // temp is the remainder of proPrice*10 divided by oriPrice, and it picks the
                // format. 8500 of 10000 gives 5000, tempF 0.5 and the str_mall_discount format;
                // 8000 of 10000 gives 0 and str_mall_discount_1. When oriPrice is 0 the modulo
                // throws ArithmeticException, the catch absorbs it, and no tag is added.
                long temp = proPrice * 10 % oriPrice;
                float tempF = temp <= 0 ? 0 : ((float) temp) / oriPrice;
                String discountStr;
                if (tempF >= 0.1) {
                    discountStr = String.format(getContext().getString(R.string.str_mall_discount), discount);
                } else {
                    discountStr = String.format(getContext().getString(R.string.str_mall_discount_1), discount);
                }
                addDiscountTag(discountStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            oriPriceView.setVisibility(View.GONE);
            proPriceView.setVisibility(View.VISIBLE);

            // Only one price is present here; the promo price is used when set, otherwise the
            // original price is shown in the promo view.
            long price = 0;
            float priceF = 0;
            if (proPrice != null) {
                price = proPrice;
                priceF = (float) proPrice / 100;
            } else if (oriPrice != null) {
                price = oriPrice;
                priceF = (float) oriPrice / 100;
            }
            int precision = MallUtils.getDecimalCount(price);
            if (precision == 0) {
                proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_only_precision_zero),
                        priceF));
            } else if (precision == 1) {
                proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_only_precision_one),
                        priceF));
            } else if (precision == 2) {
                proPriceView.setText(String.format(getContext().getString(R.string.str_mall_price_only_precision_two),
                        priceF));
            }
        }
    }

    /**
     * Appends one chip per tag to the price tag flow, after any discount tag; null tags are
     * skipped, and so are empty names because createTagView returns null for them.
     */
    private void showDetailTags(List<MallTag> tags) {
        if (priceTagFlowLayout == null || tags == null) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.mall_detail_tag_margin);
        int padding = getResources().getDimensionPixelSize(R.dimen.mall_detail_tag_padding);
        for (int i = 0; i < tags.size(); i++) {
            MallTag tagDo = tags.get(i);
            if (tagDo == null) {
                continue;
            }
            TextView tagView = createTagView(tagDo.getName());
            if (tagView != null) {
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = margin;
                params.topMargin = padding;

                priceTagFlowLayout.addView(tagView, params);
            }
        }
    }

    /**
     * Replaces the subtitle chips and keeps the list for the tags pop window; a null or empty list
     * hides the whole tags area. Each chip gets a 12dp right margin.
     */
    private void showTags(List<MallTag> tags) {
        View tagsOutter = findViewById(R.id.tags_outter_ll);
        if (tags == null || tags.isEmpty()) {
            tagsOutter.setVisibility(View.GONE);
            return;
        }
        this.tags = tags;
        tagsOutter.setVisibility(View.VISIBLE);
        tagsFlowLayout.removeAllViews();
        for (MallTag tag : tags) {
            if (tag == null) {
                continue;
            }
            View tagView = obtainInflater(getContext()).inflate(R.layout.mall_tag_item, tagsFlowLayout, false);
            ((TextView) tagView.findViewById(R.id.tv_tag_name)).setText(tag.getName());
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ScreenUtils.dp2px(context, 12);
            tagsFlowLayout.addView(tagView, params);
        }
    }

    /**
     * Returns null for a null context.
     */
    private static LayoutInflater obtainInflater(Context context) {
        if (context == null)
            return null;
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Uses the same chip style and margins as showDetailTags, so the discount tag lines up with
     * the detail tags.
     */
    private void addDiscountTag(String discount) {
        if (priceTagFlowLayout == null) {
            return;
        }
        TextView tagView = createTagView(discount);
        if (tagView != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.mall_detail_tag_margin);
            int padding = getResources().getDimensionPixelSize(R.dimen.mall_detail_tag_padding);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.topMargin = padding;

            priceTagFlowLayout.addView(tagView, params);
        }
    }

    /**
     * Builds a white, single-line, 12sp chip on mall_tag_bg with horizontal padding only, and
     * returns null for an empty name so callers add nothing. It uses the context field, which only
     * the three-argument constructor sets.
     */
    private TextView createTagView(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return null;
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.mall_detail_tag_padding);
        TextView tagView = new TextView(context);
        tagView.setTextColor(Color.WHITE);
        tagView.setSingleLine(true);
        tagView.setGravity(Gravity.CENTER);
        tagView.setBackgroundResource(R.drawable.mall_tag_bg);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setPadding(padding, 0, padding, 0);
        tagView.setText(tagName);
        return tagView;
    }

    @Override
    public void loadResult(Bitmap bitmap, int tag) {

    }

    /**
     * Placeholder and error both go to loadResult with a null bitmap.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    @Override
    public void loadError(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    public void updateDownCount(boolean isGroupEnd, boolean isOnSale,
                                long curTime, Date activityEndTime) {
        if (isOnSale)
            return;
        if (!isGroupEnd) {
            return;
        }
    }
}
