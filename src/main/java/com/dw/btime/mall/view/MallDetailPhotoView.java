/*
 * Shows one full-width goods detail image and receives its bitmap as an image-load target. setItem
 * sizes the image from the photo's display dimensions, and the load callbacks fill it or, on
 * placeholder or error, paint a solid color.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.ActiListItem;

public class MallDetailPhotoView extends LinearLayout implements ITarget<Bitmap> {

    private ImageView imageView;


    public MallDetailPhotoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The layout is inflated directly into this view. Its image's parent must be a
        // RelativeLayout, because setItem casts the layout params to that type.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.mall_photo_detail_item, this);
        imageView = (ImageView) root.findViewById(R.id.image_detail);
    }


    public void setItem(ActiListItem.ItemPhoto item, int screenWidth) {
        if (item == null) {
            return;
        }

        RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        // Without fileData the size is unknown, so the image takes the full width and wraps its
        // height.
        if (item.fileData != null) {
            imageViewLayoutParams.width = item.displayWidth;
            imageViewLayoutParams.height = item.displayHeight;
            // 宽度不足时按比例放大到给定宽度
            if (imageViewLayoutParams.width < screenWidth) {
                imageViewLayoutParams.width = screenWidth;
                imageViewLayoutParams.height = (int) (((float) screenWidth
                        / item.displayWidth) * item.displayHeight);
            }
        } else {
            imageViewLayoutParams.width = LayoutParams.MATCH_PARENT;
            imageViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        imageView.setLayoutParams(imageViewLayoutParams);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setImageDrawable(new ColorDrawable(-986896));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * requestTag is ignored, so any result, including null from a placeholder or an error,
     * replaces the current image.
     */
    @Override
    public void loadResult(Bitmap bitmap, int requestTag) {
        setBitmap(bitmap);
    }
}
