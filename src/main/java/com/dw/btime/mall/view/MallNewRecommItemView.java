/*
 * Displays one recommended product card with a thumbnail, title, current and original prices and
 * up to three tags. setInfo fills the text, the price and tag visibility, and the top or bottom
 * padding from the card's position in the list. The class is an image-loader target, so
 * placeholder, error and loaded results all go through setThumb. setThumb shows a solid color fill
 * when no bitmap is available.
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

public class MallNewRecommItemView extends LinearLayout
        implements ITarget<Bitmap> {
    private ImageView thumbView;
    private TextView titleView;
    private TextView originalPriceView;
    private TextView nowPriceView;
    private TextView firstTagView;
    private TextView secondTagView;
    private TextView thirdTagView;

    /**
     * The three tag views start hidden so that a card with no tags shows none, even before setInfo
     * runs.
     */
    public MallNewRecommItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mamiyin_list_item, this, true);

        thumbView = (ImageView) view.findViewById(R.id.thumb_iv);
        firstTagView = (TextView) view.findViewById(R.id.tag1);
        secondTagView = (TextView) view.findViewById(R.id.tag2);
        thirdTagView = (TextView) view.findViewById(R.id.tag3);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        originalPriceView = (TextView) view.findViewById(R.id.orignal_price_tv);
        nowPriceView = (TextView) view.findViewById(R.id.now_price_tv);

        firstTagView.setVisibility(GONE);
        secondTagView.setVisibility(GONE);
        thirdTagView.setVisibility(GONE);
    }

    /**
     * topItem takes priority over last when both are true. The else branch resets padding to zero
     * so that padding from an earlier call does not persist.
     */
    public void setInfo(MallRecommItem item, int column, boolean last, boolean topItem) {
        if (item == null) {
            return;
        }
        if (topItem) {
            setPadding(0, getResources().getDimensionPixelSize(R.dimen.mall_mamiyin_recomm_item_padding), 0, 0);
        } else if (last) {
            setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_mamiyin_recomm_item_padding));
        } else {
            setPadding(0, 0, 0, 0);
        }

        if (TextUtils.isEmpty(item.title)) {
            titleView.setText("");
        } else {
            titleView.setText(item.title);
        }

        // Prices are stored in hundredths and divided by 100.0f for display; -1 hides the price.
        // For example, 1999 is passed as 19.99 to the format string chosen by
        // MallUtils.getPriceFormat.
        long nowPrice = item.price_pro;
        long originalPrice = item.price;
        if (-1 == nowPrice) {
            nowPriceView.setVisibility(GONE);
        } else {
            nowPriceView.setVisibility(VISIBLE);
            nowPriceView.setText(getResources().getString(MallUtils.getPriceFormat(nowPrice),
                    nowPrice / 100.0f));
        }

        if (-1 == originalPrice) {
            originalPriceView.setVisibility(GONE);
        } else {
            originalPriceView.setVisibility(VISIBLE);
            originalPriceView.setText(getResources().getString(MallUtils.getPriceFormat(originalPrice),
                    originalPrice / 100.0f));
            // setFlags replaces all paint flags with strike-through plus anti-aliasing, marking
            // the original price as crossed out.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        // Equal prices hide the original price even if it was just shown. For example, if both are
        // 1999 only the current price remains, and if both are -1 neither is shown.
        if (nowPrice == originalPrice) {
            originalPriceView.setVisibility(GONE);
        }

        // All three tag slots are reset before filling. Empty entries hide their slot, and entries
        // past the third are ignored. For example, ["a", "", "c", "d"] shows "a" in slot one and
        // "c" in slot three, hides slot two, and drops "d".
        if (item.tags != null && item.tags.size() > 0) {
            firstTagView.setVisibility(GONE);
            secondTagView.setVisibility(GONE);
            thirdTagView.setVisibility(GONE);
            for (int i = 0; i < item.tags.size(); i++) {
                if (i == 0) {
                    if (TextUtils.isEmpty(item.tags.get(i))) {
                        firstTagView.setText("");
                        firstTagView.setVisibility(GONE);
                    } else {
                        firstTagView.setText(item.tags.get(i));
                        firstTagView.setVisibility(VISIBLE);
                    }
                } else if (i == 1) {
                    if (TextUtils.isEmpty(item.tags.get(i))) {
                        secondTagView.setText("");
                        secondTagView.setVisibility(GONE);
                    } else {
                        secondTagView.setText(item.tags.get(i));
                        secondTagView.setVisibility(VISIBLE);
                    }
                } else if (i == 2) {
                    if (TextUtils.isEmpty(item.tags.get(i))) {
                        thirdTagView.setText("");
                        thirdTagView.setVisibility(GONE);
                    } else {
                        thirdTagView.setText(item.tags.get(i));
                        thirdTagView.setVisibility(VISIBLE);
                    }
                }
            }
        } else {
            firstTagView.setVisibility(GONE);
            secondTagView.setVisibility(GONE);
            thirdTagView.setVisibility(GONE);
        }
    }

    /**
     * A null bitmap shows a fixed solid ColorDrawable, so the thumbnail never stays blank or keeps
     * the previous image.
     */
    public void setThumb(Bitmap bm) {
        if (bm != null) {
            thumbView.setImageBitmap(bm);
        } else {
            thumbView.setImageDrawable(new ColorDrawable(0xFFF0F0F0));
        }
    }

    /**
     * Both placeholder and error ignore the supplied drawable and route through loadResult(null),
     * which shows the solid fill.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadError(Drawable drawable, int loadFrom) {
        loadResult(null, loadFrom);
    }

    @Override
    public void loadResult(Bitmap bitmap, int loadFrom) {
        setThumb(bitmap);
    }
}
