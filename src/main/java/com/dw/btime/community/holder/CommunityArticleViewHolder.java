/*
 * Binds one article row: the title goes to a text view, the first attached picture loads into the
 * icon, and a divider line is shown or hidden. setInfo sizes the picture's FileItem from dimension
 * resources before calling BTImageLoader, which calls back into the holder's own image target with
 * the bitmap.
 */
package com.dw.btime.community.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.community.item.LibArticleItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.SimpleITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityArticleViewHolder extends BaseRecyclerHolder {
    public View line;
    public ImageView mIconImage;
    public MonitorTextView mContentText;
    /**
     * A single target per holder, so each new load for a recycled row is delivered to the same
     * ImageView.
     */
    private SimpleITarget<Bitmap> imageTarget = new SimpleITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap resource, int position) {
            setIconBitmap(resource, position);
        }

        // The position argument is ignored, and the bitmap is always set on this holder's icon.
        public void setIconBitmap(Bitmap bitmap, int position) {
            mIconImage.setImageBitmap(bitmap);
        }
    };


    public CommunityArticleViewHolder(View itemView) {
        super(itemView);
        mIconImage = (ImageView) itemView.findViewById(R.id.image_article_icon);
        mContentText = (MonitorTextView) itemView.findViewById(R.id.tv_article_content);
        line = itemView.findViewById(R.id.line_article);
    }

    public void setInfo(LibArticleItem libArticleItem) {
        if (libArticleItem != null) {
            mContentText.setBTText(libArticleItem.title);
            if (libArticleItem.fileItemList != null
                    && !libArticleItem.fileItemList.isEmpty()) {
                // Only the first file item is loaded, so extra pictures in the list are never
                // shown.
                FileItem fileItem = libArticleItem.fileItemList.get(0);
                // The pixel sizes are written onto the item before the load call, so they go with
                // the request into loadImage.
                fileItem.displayWidth = mIconImage.getContext().getResources().getDimensionPixelOffset(R.dimen.community_article_pic_width);
                fileItem.displayHeight = mIconImage.getContext().getResources().getDimensionPixelOffset(R.dimen.community_article_pic_height);
                fileItem.fitType = 2;
                BTImageLoader.loadImage(mIconImage.getContext(), fileItem, imageTarget);

                // This sits inside the non-empty picture branch, so an article without a picture
                // leaves the divider as it was.
                if (libArticleItem.isNeedLine){
                    BTViewUtils.setViewVisible(line);
                } else{
                    BTViewUtils.setViewGone(line);
                }
            }
        }
    }
}
