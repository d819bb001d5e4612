/*
 * Shows one ParentingGoodsItem in a list row: title, description, sale count, a new-goods tag, a
 * currency label, the price, and a divider that is hidden on the last row. The holder is also the
 * image-load target for the head picture. Placeholder, error and success callbacks all end in
 * setAvatar, where a missing bitmap becomes a flat color fill. onFontChanged rescales the six text
 * views when the global large-font setting flips.
 */
package com.dw.btime.parenting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

public class ParentingGoodsHolder extends BaseRecyclerImgHolder implements ITarget<Bitmap> {
    private Context context;

    public ImageView ivHead;
    public TextView tvTitle;
    public TextView tvDes;
    public TextView tvPrice;
    public TextView tvSaleCount;
    public TextView tvPriceDes;
    public TextView tvNew;
    public ImageView ivBottomLine;


    public ParentingGoodsHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        ivHead = (ImageView)itemView.findViewById(R.id.iv_head);
        tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
        tvDes = (TextView)itemView.findViewById(R.id.tv_des);
        tvSaleCount = (TextView)itemView.findViewById(R.id.tv_sale_count);
        tvPrice = (TextView)itemView.findViewById(R.id.tv_price);
        tvPriceDes = (TextView)itemView.findViewById(R.id.tv_price_des);
        tvNew = (TextView)itemView.findViewById(R.id.tv_new);
        ivBottomLine = (ImageView)itemView.findViewById(R.id.iv_bottom_line);

    }

    /**
     * A null item changes no view.
     */
    public void setInfo(ParentingGoodsItem parentingGoodsItem) {
        if (parentingGoodsItem != null) {
            logTrackInfo = parentingGoodsItem.logTrackInfo;

            // Each text falls back to an empty string, so a recycled row never shows the previous
            // goods' text.
            if (!TextUtils.isEmpty(parentingGoodsItem.title)) {
                tvTitle.setText(parentingGoodsItem.title);
            }else {
                tvTitle.setText("");
            }
            if (!TextUtils.isEmpty(parentingGoodsItem.des)) {
                tvDes.setText(parentingGoodsItem.des);
            }else {
                tvDes.setText("");
            }
            if (!TextUtils.isEmpty(parentingGoodsItem.saleCount)) {
                tvSaleCount.setText(parentingGoodsItem.saleCount);
            }else {
                tvSaleCount.setText("");
            }
            // The tag shows only when isNew is exactly 1; any other value, including the item's
            // default 0, hides it.
            if (1 == parentingGoodsItem.isNew) {
                tvNew.setVisibility(View.VISIBLE);
            }else {
                tvNew.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(parentingGoodsItem.moneyType)) {
                tvPriceDes.setText(parentingGoodsItem.moneyType);
            }else {
                tvPriceDes.setText("");
            }
            // sellPrice is stored in hundredths of the displayed amount, and the item uses -1 for
            // an absent price. For example, 1999 becomes 19.99f and is formatted with the string
            // resource that MallUtils.getPriceFormat picks from the raw value; any negative value
            // shows no price.
            if (parentingGoodsItem.sellPrice >= 0) {
                float mallPriceF = (float) parentingGoodsItem.sellPrice
                        / 100.0f;
                int mallPriceFormat = MallUtils.getPriceFormat(parentingGoodsItem.sellPrice);
                tvPrice.setText(context.getResources().getString(mallPriceFormat, mallPriceF));
            }else {
                tvPrice.setText("");
            }

            // The last goods in a card hides its divider line.
            if (parentingGoodsItem.isLast) {
                ivBottomLine.setVisibility(View.GONE);
            }else {
                ivBottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFontChanged() {
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        // Same flip check as the other holders: text sizes are rescaled only when the large-font
        // flag differs from the stored one.
        if ((largeFont && !this.largeFont) || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(tvTitle);
            BTViewUtils.updateTextSizeAfterFontChange(tvDes);
            BTViewUtils.updateTextSizeAfterFontChange(tvSaleCount);
            BTViewUtils.updateTextSizeAfterFontChange(tvPrice);
            BTViewUtils.updateTextSizeAfterFontChange(tvNew);
            BTViewUtils.updateTextSizeAfterFontChange(tvPriceDes);
        }
        this.largeFont = largeFont;
    }

    @Override
    public void setAvatar(Bitmap bitmap) {
        if (null != ivHead) {
            if (null != bitmap) {
                ivHead.setImageBitmap(bitmap);
            }else {
                // A null bitmap, which the placeholder and error callbacks also pass, paints a
                // solid color, so a recycled row does not keep the old picture.
                ivHead.setImageDrawable(new ColorDrawable(0xffeeeeee));
            }
        }
    }

    /**
     * The supplied placeholder drawable and key are ignored; setAvatar's color fill is used
     * instead.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int key) {
        loadResult(null, key);
    }

    @Override
    public void loadError(Drawable drawable, int key) {
        loadResult(null, key);
    }

    /**
     * The key is not checked, so any bitmap delivered to this target is shown.
     */
    @Override
    public void loadResult(Bitmap bitmap, int key) {
        setAvatar(bitmap);
    }
}
