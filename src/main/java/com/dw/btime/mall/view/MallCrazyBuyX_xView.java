/*
 * Base class for LinearLayout-based mall cards whose subclasses implement setInfo. At construction
 * it caches several dimension pixel sizes and the screen width. It provides helpers that size
 * divider images and thumbnails inside a LinearLayout parent. layoutMallThumb derives a thumbnail
 * height from the thumbWidth and scale fields, which subclasses must set first (scale, for
 * example, from scale(styleID)), and it writes the resulting size back into the FileItem.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.IQbb6UrlListener;

/**
 * Qbb6 view.
 * Control size and margin of views and thumbs(FileItem)
 * according to style.
 */
public abstract class MallCrazyBuyX_xView extends LinearLayout{
    /**
     * Width-to-height ratio that layoutMallThumb uses; the default of 1 yields square thumbnails.
     */
    protected float scale = 1.f;
    /**
     * Subclasses must set this value before calling layoutMallThumb; while it is zero, thumbnails
     * get zero height.
     */
    protected int thumbWidth;
    protected int screenWidth;

    /**
     * Pixel sizes read once from dimension resources, so that subclasses can use them for margins
     * and dividers without further lookups.
     */
    protected int px_35;
    protected int px_30;
    protected int px_25;
    protected int px_20;
    protected int px_10;
    protected int px_3;

    protected IQbb6UrlListener mQbb6UrlListener;

    public MallCrazyBuyX_xView(Context context, AttributeSet attrs) {
        super(context, attrs);
        px_35 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_35px_div);
        px_30 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_30px_div);
        px_25 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_25px_div);
        px_20 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
        px_10 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div);
        px_3 = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_3px_div);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setQbb6UrlListener(IQbb6UrlListener mQbb6UrlListener) {
        this.mQbb6UrlListener = mQbb6UrlListener;
    }

    /**
     * A null bitmap shows a solid fill of fixed color as a placeholder; a null view is ignored.
     */
    protected void setThumb(ImageView imageView,Bitmap bitmap){
        if(imageView == null){
            return;
        }
        if(bitmap == null){
            imageView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Casting to LinearLayout.LayoutParams requires the image to sit in a LinearLayout. The
     * divider gets the given width and fills the parent's height.
     */
    protected void layoutVerticalMidDiv(ImageView imageView,int width){
        if(imageView == null){
            return;
        }
        LinearLayout.LayoutParams midLP = (LayoutParams) imageView.getLayoutParams();
        if(midLP == null){
            midLP = new LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            midLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            midLP.width = width;
        }
        imageView.setLayoutParams(midLP);
    }

    /**
     * Horizontal counterpart of the method above: the divider gets the given height and fills the
     * parent's width.
     */
    protected void layoutHorizontalMidDiv(ImageView imageView,int height){
        if(imageView == null){
            return;
        }
        LinearLayout.LayoutParams midLP = (LayoutParams) imageView.getLayoutParams();
        if(midLP == null){
            midLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        }else{
            midLP.height = height;
            midLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        imageView.setLayoutParams(midLP);
    }

    public abstract void setInfo(SaleLayoutUIItem uiItem);

    /**
     * Height is thumbWidth / scale, for example 500 / 1.25 = 400 px for style 7.
     */
    protected void layoutMallThumb(View imageView, FileItem fileItem){
        if(imageView == null || fileItem == null){
            return;
        }
        int height = (int) (thumbWidth / scale);
        LinearLayout.LayoutParams llp =(LayoutParams) imageView.getLayoutParams();
        if(llp == null){
            // A width of 0 with weight 1 lets the LinearLayout split its width evenly among the
            // weighted thumbnails, so only the height is fixed here.
            llp = new LayoutParams(0,height);
            llp.weight = 1;
        }else{
            llp.height = height;
            llp.weight = 1;
            llp.width =0;
        }
        imageView.setLayoutParams(llp);
        // The computed size is stored in the FileItem so that image loading can request a matching
        // size.
        fileItem.displayWidth = thumbWidth;
        fileItem.displayHeight = height;
    }

    /**
     * Maps a style id to a width-to-height ratio and returns it without changing the scale field.
     * Ids 12, 13, 15, 16 and 26, and any id not listed, return 1.
     */
    protected float scale(int styleID){
        float scale = 1.f;
        switch (styleID){
            case 7:
                scale = 1.25f;
                break;
            case 8:
                scale = 1.34f;
                break;

            case 9:
                scale = 1.94f;
                break;
            case 10:
                scale = 1.97f;
                break;
            case 11:
                scale = 0.9f;
                break;
            case 12:
            case 13:
                break;
            case 14:
                scale = 1.38f;
                break;
            case 15:
                break;
            case 16:
                break;
            case 25:
                scale = 1.42f;
                break;
            case 26:
                break;
            case 30:
                scale = 1.99f;
                break;
            case 31:
                scale = 1.79f;
                break;
            case 35:
                scale = 2.14f;
                break;
            case 36:
            case 37:
                scale = 2.48f;
                break;
        }
        return scale;
    }

}
