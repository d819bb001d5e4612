/*
 * Shows a recommended mall product: thumbnail, title, current price, struck-through original price
 * and the first recommendation tag. setInfo binds a MallDetailRecommItem. The image-loading
 * callbacks route loaded, placeholder and error images into setThumb, which uses a grey fill when
 * there is no bitmap. onFontChanged compares the engine's large-font setting with the last value
 * it saw and refreshes text sizes only when it changed.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.mall.view.MallDetailRecommItem;
import com.dw.btime.util.BTViewUtils;

public class ParentAstBuyItemView extends RelativeLayout implements ITarget<Bitmap> {
    private Context context;
    private ImageView thumb;
    private TextView numTv, titleTv,priceTv,amountTv;
    private int textWidth;
    private boolean isLargeFont;
    /**
     * Only the XML-inflation constructor exists, so the view is created from a layout.
     */
    public ParentAstBuyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Screen width minus thumbnail width and three margins. For example, a 1080 px screen with
        // 240 + 30 + 30 + 30 px gives 750 px.
        textWidth = getResources().getDisplayMetrics().widthPixels -
                getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_width) -
                getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_thumb_margin_left) -
                getResources().getDimensionPixelSize(R.dimen.parent_ast_buy_title_margin_right) -
                getResources().getDimensionPixelSize(R.dimen.parent_ast_fixed_textview_margin_left);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = (TextView) findViewById(R.id.title_tv);
        thumb = (ImageView) findViewById(R.id.thumb);
        amountTv = (TextView) findViewById(R.id.amount_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
        numTv = (TextView) findViewById(R.id.num_tv);
    }

    public void setInfo(MallDetailRecommItem item) {
        if (item == null){
            return;
        }
        if (titleTv != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(item.title);
            } else {
                titleTv.setText("");
                titleTv.setVisibility(View.INVISIBLE);
            }
        }
        //有促销为促销价,否则为商城价
        long price = item.price;
        // A price_pro of -1 means no promotion, and the sale price falls back to the mall price.
        // For example, price 1999 with price_pro -1 gives 1999, and with price_pro 1599 gives
        // 1599.
        long priceSale = -1 == item.price_pro ? price : item.price_pro;
        if (-1 == priceSale) {
            amountTv.setVisibility(INVISIBLE);
        } else {
            amountTv.setVisibility(VISIBLE);
            // Prices are in cents, so 1599 is formatted as 15.99 using the format chosen by
            // MallUtils.getPriceFormat.
            amountTv.setText(getResources().getString(MallUtils.getPriceFormat(priceSale),
                    (priceSale / 100f)));
        }
        if (-1 == price) {
            priceTv.setVisibility(INVISIBLE);
        } else {
            priceTv.setVisibility(VISIBLE);
            priceTv.setText(getResources().getString(MallUtils.getPriceFormat(price),
                    (price / 100f)));
            // setFlags replaces all paint flags, leaving only strike-through and anti-alias.
            priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        // Without a promotion both prices are equal, so the struck-through original is hidden. For
        // example, 1999/1999 hides priceTv, while 1999/1599 shows both.
        if (priceSale == price) {
            priceTv.setVisibility(INVISIBLE);
        }
        if (numTv != null) {
            // Only the first tag is shown; a null or empty list collapses the label.
            if (item.recommondTags != null && !item.recommondTags.isEmpty()) {
                numTv.setText(item.recommondTags.get(0));
                numTv.setVisibility(VISIBLE);
            } else {
                numTv.setText("");
                numTv.setVisibility(GONE);
            }
        }

    }


    public void setThumb(Bitmap thumbBitmap) {
        if (thumb == null)
            return;
        if (thumbBitmap == null) {
            ColorDrawable colorDrawable = new ColorDrawable(0xFFEEEEEE);
            thumb.setImageDrawable(colorDrawable);
        } else {
            thumb.setImageBitmap(thumbBitmap);
        }
    }

    public ImageView getPicImg() {
        return thumb;
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int placeHolderId) {
        this.loadResult(null,placeHolderId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorId) {
        this.loadResult(null,errorId);
    }

    @Override
    public void loadResult(Bitmap result, int resultId) {
        setThumb(result);
    }

    public void onFontChanged() {
        boolean isLargeFontTmp = BTEngine.singleton().getConfig().isLargeFont();
        // True only when the setting differs from the stored flag. isLargeFont starts false, so
        // the first call refreshes sizes only if large font is already on.
        if ((isLargeFontTmp && !isLargeFont) || (!isLargeFontTmp && isLargeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleTv);
            BTViewUtils.updateTextSizeAfterFontChange(amountTv);
            BTViewUtils.updateTextSizeAfterFontChange(priceTv);
            BTViewUtils.updateTextSizeAfterFontChange(numTv);
        }
        isLargeFont = isLargeFontTmp;
    }
}
