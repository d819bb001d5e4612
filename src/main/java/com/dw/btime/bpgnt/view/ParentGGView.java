/*
 * Banner view holding a single image, usable as an image-loading target for bitmaps. setBanner
 * sizes the image view from the banner's first file item, scaled to the screen width, while the
 * loader callbacks fill it. A loaded bitmap is shown, and both placeholder and error calls show a
 * flat colour fill instead of the supplied drawables.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.AdBannerItem;

public class ParentGGView extends RelativeLayout implements ITarget<Bitmap> {

    private ImageView picView;

    public ParentGGView(Context context) {
        this(context, null);
    }

    public ParentGGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentGGView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_closeable_parent_ad, this, true);
        picView = (ImageView) findViewById(R.id.img_banner_pic);

        //设置间距
        ScreenUtils.dp2px(context, 4);
        setPadding(0, 0, 0, 0);
    }

    public ImageView getPicImg() {
        return picView;
    }

    public void setBanner(AdBannerItem item) {
        if (item != null) {
            FileItem fileItem = null;
            // Only the first file item is used; with no items, or with a null banner, the view
            // keeps its current size.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
            }

            if (fileItem != null) {
                // The item's height is recomputed for a width equal to the screen width, and the
                // image view is then sized from the adjusted item.
                FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, ScreenUtils.getScreenWidth(getContext()),
                        0.3f);
                fileItem.index = 0;
                FileDataUtils.adjustViewSizeWithFileItem(picView, fileItem);
            }
        }
    }

    public void setThumb(Bitmap bitmap) {
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        } else {
            picView.setImageDrawable(new ColorDrawable(0xffeeeeee));
        }
    }

    /**
     * The placeholder and error drawables are ignored; both routes end in setThumb(null).
     */
    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable errorDrawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadResult(Bitmap resource, int from) {
        setThumb(resource);
    }
}
