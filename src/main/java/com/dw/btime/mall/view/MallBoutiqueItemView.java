/*
 * Shows the first entry of a sale item as a thumbnail and a title. setInfo sets the title, sizes
 * the thumbnail when the entry gives a positive width and height, and then resets the image to a
 * flat placeholder. The real bitmap must be passed to setThumb after setInfo, or setInfo will
 * overwrite it.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Boutique row of the global list: the first entry of a sale item, as a picture with its name.
 */
public class MallBoutiqueItemView extends LinearLayout {
    private ImageView mThumbIv;
    private TextView mTitleTv;

    public MallBoutiqueItemView(Context context) {
        super(context);
    }

    public MallBoutiqueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
    }

    public void setInfo(MallSaleUIItem item) {
        MallSaleUIItem.MallSaleDataItem data = null;
        // A null item, a null list or an empty list all lead to a null title and the placeholder.
        if (item != null && item.dataList != null && !item.dataList.isEmpty()) {
            data = item.dataList.get(0);
        }
        mTitleTv.setText(data != null ? data.name : null);
        // The size changes only when both values are positive; otherwise the thumbnail keeps the
        // size it had before, including one left from an earlier item.
        if (data != null && data.displayWidth > 0 && data.displayHeight > 0) {
            mThumbIv.getLayoutParams().width = data.displayWidth;
            mThumbIv.getLayoutParams().height = data.displayHeight;
        }
        setThumb(null);
    }

    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            mThumbIv.setImageBitmap(bitmap);
        } else {
            // Null gets a flat color drawable, so a missing bitmap leaves a filled block instead
            // of an empty gap.
            mThumbIv.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }
}
