/*
 * Shows one recommended product row with its thumbnail, title, original price and discounted
 * price. It also serves as an image-loader target for the thumbnail. setInfo fills the texts; the
 * image loader then calls loadPlaceholder, loadError or loadResult, and each ends in setThumb.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.mall.MallUtils;

public class MallLikeListItemView extends LinearLayout implements ITarget<Bitmap> {
    private ImageView thumbView;
    private TextView titleText;
    private TextView priceText;
    private TextView discountPriceText;
    private ImageView lineView;

    public MallLikeListItemView(Context context) {
        super(context);
        // Inflates with attachToRoot true, so the found views are children of this row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_user_like_list_item, this, true);

        thumbView = view.findViewById(R.id.iv_thumb);
        lineView = view.findViewById(R.id.iv_line);
        priceText = view.findViewById(R.id.tv_price);
        titleText = view.findViewById(R.id.tv_title);
        discountPriceText = view.findViewById(R.id.tv_price_pro);
    }

    /**
     * Position 0 or less gets top padding and a visible separator line; every later row has no
     * padding and no line. A null item leaves the row unchanged.
     */
    public void setInfo(MallDetailRecommItem recommItem, int position) {
        if (recommItem != null) {
            if (position <= 0) {
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.mall_like_list_item_padding), 0, 0);
                lineView.setVisibility(VISIBLE);
            }else {
                lineView.setVisibility(GONE);
                setPadding(0, 0, 0, 0);
            }

            if (!TextUtils.isEmpty(recommItem.title)) {
                titleText.setText(recommItem.title);
            }else {
                titleText.setText("");
            }

            // A price of -1 hides that text. Other values are divided by 100 and passed as a float
            // to the format string that MallUtils.getPriceFormat picks for the value. Example:
            // 1999 is shown through the format with 19.99.
            long price = recommItem.price;
            long price_pro = recommItem.price_pro;

            if (-1 == price) {
                priceText.setVisibility(GONE);
            }else {
                priceText.setVisibility(VISIBLE);
                priceText.setText(getResources().getString(MallUtils.getPriceFormat(price)
                        , (float)price / 100));
                // The original price is drawn struck through; the anti-alias flag is set again
                // because setFlags replaces all paint flags.
                priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            if (-1 == price_pro) {
                discountPriceText.setVisibility(GONE);
            }else {
                discountPriceText.setVisibility(VISIBLE);
                discountPriceText.setText(getResources().getString(MallUtils.getPriceFormat(price_pro)
                            , (float)price_pro / 100));
            }

            // Equal prices show only the discounted price, so no struck-through duplicate appears.
            // This runs after the visibility set above and overrides it.
            if (price == price_pro) {
                priceText.setVisibility(GONE);
            }
        }
    }

    /**
     * A null bitmap shows a solid opaque color instead of leaving the previous row's image in a
     * reused view.
     */
    public void setThumb(Bitmap bm) {
        if (bm != null) {
            thumbView.setImageBitmap(bm);
        } else {
            thumbView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
        }
    }

    /**
     * The placeholder and error drawables are ignored; both cases show the same solid color as a
     * null result.
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int flag) {
        loadResult(null, flag);
    }

    @Override
    public void loadResult(Bitmap bitmap, int flag) {
        setThumb(bitmap);
    }
}
