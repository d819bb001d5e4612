/*
 * Shows one returned-goods entry: its title, its comma-joined properties, the quantity and the
 * paid amount. It also has one media area that holds either an inserted page view or a single
 * thumbnail. addPageView and setThumb each show their own view and hide the other, so the last
 * call wins.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class MallReturnTopItemView extends RelativeLayout{

    private FrameLayout pageLayout;
    private ImageView thumbView;
    private TextView titleView;
    private TextView tagView;
    private TextView payView;
    private TextView numView;

    public MallReturnTopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallReturnTopItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageLayout = (FrameLayout) findViewById(R.id.page);
        thumbView = (ImageView) findViewById(R.id.thumb);
        titleView = (TextView) findViewById(R.id.title);
        tagView = (TextView) findViewById(R.id.tag);
        payView = (TextView) findViewById(R.id.pay_tv);
        numView = (TextView) findViewById(R.id.num_tv);
    }

    /**
     * A null info leaves every field as it was. Otherwise each text is rewritten, with empty
     * strings for missing values, so a reused view keeps no stale text.
     */
    public void setInfo(MallGoodItem info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.title)) {
            titleView.setText(info.title);
        } else {
            titleView.setText("");
        }

        // Properties are joined with commas and no spaces, e.g. {"Red", "XL"} becomes "Red,XL"; a
        // null or empty array clears the tag.
        String[] props = MallGoodItem.getProp(getContext(), info.propSet);
        int length = 0;
        if (props != null) {
            length = props.length;
        }
        if (length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                if (i == (length - 1)) {
                    sb.append(props[i]);
                } else {
                    sb.append(props[i] + ",");
                }
            }
            tagView.setText(sb.toString());
        } else {
            tagView.setText("");
        }

        if (info.num > 0) {
            numView.setText(getResources().getString(R.string.str_return_buy_num, info.num));
        } else {
            numView.setText("");
        }

        // payment is in hundredths, e.g. 1999 becomes 19.99; zero or a negative value clears the
        // text.
        if (info.payment > 0) {
            float f = (float)info.payment/100;
            String afterPrice = String.format("%.2f", f);
            payView.setText(getResources().getString(R.string.str_return_really_pay, afterPrice));
        } else {
            payView.setText("");
        }
    }

    /**
     * Replaces any earlier page view, and an exception from addView is printed rather than thrown.
     * The page area is shown and the thumbnail hidden even when pageView is null.
     */
    public void addPageView(MallImgPageView pageView) {
        if (pageView != null) {
            if (pageLayout != null) {
                pageLayout.removeAllViews();
                try {
                    pageLayout.addView(pageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setPageVisible(true);
        setThumbVisible(false);
    }

    /**
     * Shows the thumbnail area, with a solid color placeholder when bitmap is null, and hides the
     * page area.
     */
    public void setThumb(Bitmap bitmap) {
        if (thumbView == null) {
            return;
        }
        if (bitmap != null) {
            thumbView.setImageBitmap(bitmap);
        } else {
            Drawable drawable = new ColorDrawable(-1118482);
            thumbView.setImageDrawable(drawable);
        }
        setPageVisible(false);
        setThumbVisible(true);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the area keeps its layout space; visibility is
     * set only when it actually changes.
     */
    private void setPageVisible(boolean visible) {
        if (pageLayout == null) {
            return;
        }
        if (visible) {
            if (pageLayout.getVisibility() == View.INVISIBLE || pageLayout.getVisibility() == View.GONE) {
                pageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (pageLayout.getVisibility() == View.VISIBLE) {
                pageLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same rule as setPageVisible, applied to the thumbnail.
     */
    private void setThumbVisible(boolean visible) {
        if (thumbView == null) {
            return;
        }
        if (visible) {
            if (thumbView.getVisibility() == View.INVISIBLE || thumbView.getVisibility() == View.GONE) {
                thumbView.setVisibility(View.VISIBLE);
            }
        } else {
            if (thumbView.getVisibility() == View.VISIBLE) {
                thumbView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
