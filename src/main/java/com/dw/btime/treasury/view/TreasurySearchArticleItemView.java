/*
 * Shows one article search result with a title, description and thumbnail, inflated from XML.
 * onFinishInflate finds the child views and records the padding the layout declared. setInfo binds
 * the text and widens the top or bottom padding for the first and last rows. setPicture fills the
 * thumbnail or paints it grey, and getPicIv exposes the ImageView to callers.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class TreasurySearchArticleItemView extends LinearLayout{
    private TextView titleView;
    private TextView descView;
    private ImageView picView;
    private int baseTop;
    private int baseBottom;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated padding is saved once, so setInfo on a reused row can restore it instead of
        // keeping the 14dp edge padding from an earlier position.
        baseTop = getPaddingTop();
        baseBottom = getPaddingBottom();
        picView = findViewById(R.id.iv_thumbnail);
        descView = findViewById(R.id.tv_description);
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * This is the two-argument constructor that XML inflation requires; the child views are only
     * available after onFinishInflate.
     */
    public TreasurySearchArticleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(TreasuryArticleItem item){
        if(item != null){
            titleView.setText(item.title);
            descView.setText(item.des);
            // Adds 14dp above the first row and below the last; a single row gets both. Other rows
            // get back the padding the view was inflated with.
            int padding = ScreenUtils.dp2px(getContext(), 14);
            if(item.first && item.last){
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            }else if(item.first){
                setPadding(getPaddingLeft(), padding, getPaddingRight(), baseBottom);
            }else if(item.last){
                setPadding(getPaddingLeft(), baseTop, getPaddingRight(), padding);
            }else{
                setPadding(getPaddingLeft(), baseTop, getPaddingRight(), baseBottom);
            }
        }
    }

    /**
     * A null bitmap shows a light grey block in place of the thumbnail.
     */
    public void setPicture(Bitmap bitmap){
        if(bitmap != null){
            picView.setImageBitmap(bitmap);
        }else{
            ColorDrawable drawable = new ColorDrawable(0xfff0f0f0);
            picView.setImageDrawable(drawable);
        }
    }

    /**
     * Exposes the ImageView so an outside loader can target it directly.
     */
    public ImageView getPicIv(){
        return picView;
    }

}
