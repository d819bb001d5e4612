/*
 * Shows one sale tip row as an icon and a title and reports taps on the whole row. setInfo writes
 * the title, sizes the icon when the tip gives a positive width and height, and clears the icon. A
 * bitmap loaded later is passed to setIcon, which makes the icon visible and shows it. A tap only
 * goes through when a listener has been set.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Sale tip row at the top of the sale list: an icon and the tip's title. A tap reports onTipClick.
 */
public class MallCrazyBuyNoticeItemView extends LinearLayout {

    public interface OnSaleTipClickListener {
        void onTipClick();
    }

    private ImageView mIconIv;
    private TextView mTitleTv;
    private OnSaleTipClickListener mListener;

    public MallCrazyBuyNoticeItemView(Context context) {
        super(context);
    }

    public MallCrazyBuyNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconIv = (ImageView) findViewById(R.id.iv_icon);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        // The listener is on the whole row, so a tap on the title or on empty space both count as
        // a tip click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTipClick();
                }
            }
        });
    }

    public void setOnSaleTipClickListener(OnSaleTipClickListener listener) {
        mListener = listener;
    }

    public void setInfo(SaleFieldTipItem item) {
        mTitleTv.setText(item != null ? item.title : null);
        // Both sizes must be positive; otherwise the icon keeps its earlier layout size.
        if (item != null && item.displayWidth > 0 && item.displayHeight > 0) {
            mIconIv.getLayoutParams().width = item.displayWidth;
            mIconIv.getLayoutParams().height = item.displayHeight;
        }
        // Always clears the icon, so any bitmap must be set after setInfo.
        setIcon(null);
    }

    public void setIcon(Bitmap bitmap) {
        if (bitmap != null) {
            // Visibility is set explicitly because the view may have been hidden elsewhere; null
            // only clears the image and leaves visibility as it is.
            mIconIv.setVisibility(View.VISIBLE);
            mIconIv.setImageBitmap(bitmap);
        } else {
            // Clearing the drawable does not hide the view, so the icon space stays reserved.
            mIconIv.setImageDrawable(null);
        }
    }
}
