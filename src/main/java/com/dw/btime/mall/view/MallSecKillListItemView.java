/*
 * Shows one flash-sale item: title, current and original price, a status text and a buy button.
 * setInfo stores the item id and custom value, then picks visibility, text and colours from the
 * prices, the stock and the preview and promotion flags. A tap on the buy button reports those
 * stored values to the listener set through setListener. setThumb sets the photo separately.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class MallSecKillListItemView extends LinearLayout implements View.OnClickListener {
    private ImageView thumbView;
    private TextView titleView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView customTextView;
    private Button buyButton;
    /**
     * Copied from the item last bound in setInfo and sent with each buy click, so a click reports
     * whichever item was bound most recently.
     */
    private long itemId;
    private int custom;
    private MallSecKillListItemView.OnSecKillClickListener listener;

    public MallSecKillListItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(2130903295, this, true);
        thumbView = (ImageView)view.findViewById(R.id.iv_photo);
        titleView = (TextView) view.findViewById(R.id.title);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        originalPriceView = (TextView) view.findViewById(R.id.tv_original_price);
        customTextView = (TextView) view.findViewById(R.id.custom_tv);
        buyButton = (Button) view.findViewById(R.id.buy_btn);
        buyButton.setOnClickListener(this);
    }

    public void setListener(MallSecKillListItemView.OnSecKillClickListener listener) {
        this.listener = listener;
    }

    public void setInfo(MallRecommItem info, boolean isPreview, boolean inPromotion){
        if (info == null) {
            return;
        }
        this.itemId = info.num_iid;
        custom = info.custom;
        if(!TextUtils.isEmpty(info.title)) {
            titleView.setText(info.title);
        }else {
            titleView.setText("");
        }
        // A price of -1 hides its view. When both prices are equal, including both being -1, the
        // current price is hidden too, leaving only the original price.
        if (-1 == info.price) {
            priceView.setVisibility(GONE);
        }else {
            priceView.setVisibility(VISIBLE);
            // Prices are in hundredths, so for example 2500 reaches the format as 25.0.
            priceView.setText(getResources().getString(2131297998) +
                    getResources().getString(2131298054, info.price / 100f));
        }
        if (-1 == info.price_pro) {
            originalPriceView.setVisibility(GONE);
        }else {
            originalPriceView.setVisibility(VISIBLE);
            originalPriceView.setText(getResources().getString(2131298054, info.price_pro / 100f));
        }
        if (info.price == info.price_pro) {
            priceView.setVisibility(GONE);
        }

        // With stock and outside preview, the item's own status string shows, coloured by whether
        // customType is 1, and inPromotion picks the button background. Otherwise a fixed status
        // text, its colour and the non-promotion background are used.
        if (info.quantity > 0  && !isPreview){
            customTextView.setText(info.customString);
            if (info.customType == 1) {
                customTextView.setTextColor(getResources().getColor(2131099756));
            }else {
                customTextView.setTextColor(getResources().getColor(2131099774));
            }
            if (inPromotion) {
                buyButton.setBackgroundResource(2130837855);
            }else {
                buyButton.setBackgroundResource(2130837847);
            }
        }else {
            buyButton.setBackgroundResource(2130837847);
            customTextView.setText(2131297986);
            customTextView.setTextColor(getResources().getColor(2131099774));
        }

        // Padding goes after the background change, because setting a background resource can
        // replace the view's padding with the drawable's.
        int buyPaddingH = getResources().getDimensionPixelSize(2131165548);
        int buyPaddingV = getResources().getDimensionPixelSize(2131165549);
        buyButton.setPadding(buyPaddingH, buyPaddingV, buyPaddingH, buyPaddingV);
    }

    /**
     * A null bitmap shows a light grey fill in place of any earlier image.
     */
    public void setThumb(Bitmap thumb) {
        if (thumb != null) {
            thumbView.setImageBitmap(thumb);
        }
        else {
            Drawable drawable = new ColorDrawable(0xfff0f0f0);
            thumbView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buyButton && listener != null) {
            listener.onSeckClik(v, false, itemId, custom);
        }
    }

    public interface OnSecKillClickListener {
        void onSeckClik(View item, boolean isPreView, long itemId, int custom);
    }
}
