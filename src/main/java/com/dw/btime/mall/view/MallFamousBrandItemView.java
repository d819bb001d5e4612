/*
 * Shows one row of two square brand images and reports taps to a listener with the tapped brand's
 * id and name. Callers first call setInfo, which sizes each item's photo from the row width and
 * then copies those sizes, ids and names into the two image views and fields. Bitmaps arrive
 * separately through setLeftThumb and setRightThumb, where null paints a light grey fill. The
 * click handlers read the id and name fields that setInfo fills, so a tap before setInfo reports
 * id 0 and a null name.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;

public class MallFamousBrandItemView extends LinearLayout {
    private ImageView leftThumbView;
    private ImageView rightThumbView;
    /**
     * Filled by setInfo and read by the click handlers; when a slot's item is null these keep the
     * values from the previous call.
     */
    private int leftBrandId;
    private int rightBrandId;
    private String leftName;
    private String rightName;
    private OnBrandClickListener brandClickListener;
    private int thumbGap;

    public MallFamousBrandItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.mall_home_brand_item, this, true);
        leftThumbView = (ImageView) itemView.findViewById(R.id.iv_left_brand_img);
        rightThumbView = (ImageView) itemView.findViewById(R.id.iv_right_brand_img);
        leftThumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(brandClickListener != null){
                    brandClickListener.onBrand(leftBrandId, leftName);
                }
            }
        });
        rightThumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(brandClickListener != null){
                    brandClickListener.onBrand(rightBrandId, rightName);
                }
            }
        });
        // The gap in pixels is used both to size the thumbnails and as the row's top and bottom
        // padding.
        thumbGap = context.getResources().getDimensionPixelSize(R.dimen.mall_home_item_gap);
    }

    public void setInfo(MallDoubleBrandItem info, int itemWidth, boolean isBottom, boolean isTop){
        if(info != null){
            // Sizing must run first, because the layout params below read the displayWidth and
            // displayHeight set here.
            layoutThumb(info.brandItem1, itemWidth, thumbGap);
            layoutThumb(info.brandItem2, itemWidth, thumbGap);
            // A bottom row always gets a bottom gap, plus a top gap if it is also the top row. A
            // top row gets only a top gap. Other rows get zero, which clears padding left by an
            // earlier setInfo call.
            if(isBottom){
                //底部
                setPadding(0, isTop ? getResources().getDimensionPixelSize(R.dimen.mall_home_item_gap) : 0, 0, getResources().getDimensionPixelSize(R.dimen.mall_home_item_gap));
            }else if(isTop){
                //顶部
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.mall_home_item_gap), 0, 0);
            }else{
                setPadding(0, 0, 0, 0);
            }
            if(info.brandItem1 != null){
                leftBrandId = info.brandItem1.brandid;
                leftName = info.brandItem1.name;
                leftThumbView.setVisibility(VISIBLE);
                // Width and height come from the photo that layoutThumb sized above; existing
                // params are changed in place rather than replaced.
                LinearLayout.LayoutParams lp = (LayoutParams) leftThumbView.getLayoutParams();
                if(lp == null){
                    lp = new LayoutParams(info.brandItem1.photo.displayWidth, info.brandItem1.photo.displayHeight);
                    leftThumbView.setLayoutParams(lp);
                }else{
                    lp.width = info.brandItem1.photo.displayWidth;
                    lp.height = info.brandItem1.photo.displayHeight;
                }
            }else{
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                leftThumbView.setVisibility(INVISIBLE);
            }
            if(info.brandItem2 != null){
                rightBrandId = info.brandItem2.brandid;
                rightName = info.brandItem2.name;
                rightThumbView.setVisibility(VISIBLE);
                LinearLayout.LayoutParams lp = (LayoutParams) rightThumbView.getLayoutParams();
                if(lp == null){
                    lp = new LayoutParams(info.brandItem2.photo.displayWidth, info.brandItem2.photo.displayHeight);
                    rightThumbView.setLayoutParams(lp);
                }else{
                    lp.width = info.brandItem2.photo.displayWidth;
                    lp.height = info.brandItem2.photo.displayHeight;
                }
            }else{
                rightThumbView.setVisibility(INVISIBLE);
            }

        }
    }

    private void layoutThumb(MallFamousBrandItem brandItem, int maxWidth, int gap) {
        // Items with no url are not sized.
        if(brandItem != null && !TextUtils.isEmpty(brandItem.url)){
            // Three gaps are taken from the width and the rest is halved. For example, width 720
            // and gap 20 give (720 - 60) / 2 = 330 pixels square; integer division drops an odd
            // pixel.
            int thumbSize = (maxWidth - gap * 3)/2;
            brandItem.photo.displayWidth = thumbSize;
            brandItem.photo.displayHeight = thumbSize;
        }
    }

    public void setOnBrandClickListener(OnBrandClickListener onBrandClickListener){
        this.brandClickListener = onBrandClickListener;
    }

    public void setLeftThumb(Bitmap thumb){
        if(thumb != null){
            leftThumbView.setImageBitmap(thumb);
        }else{
            // A missing bitmap shows an opaque light grey fill instead of keeping the previous
            // image.
            leftThumbView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    public void setRightThumb(Bitmap thumb){
        if(thumb != null){
            rightThumbView.setImageBitmap(thumb);
        }else{
            rightThumbView.setImageDrawable(new ColorDrawable(0xfff0f0f0));
        }
    }

    /**
     * Gets the id and name copied from the tapped slot's brand item.
     */
    public interface OnBrandClickListener{
        public void onBrand(int brandId, String name);
    }
}
