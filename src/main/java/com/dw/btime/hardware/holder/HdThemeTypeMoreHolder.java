/*
 * Binds a row of up to three album tiles held by an HdMoreItemView, which is the item view itself.
 * setInfo hands the click callback and data to that view. setThumb clears the view's images and
 * loads each tile's first file into that view's matching thumbnail target.
 */
package com.dw.btime.hardware.holder;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.hardware.model.HdMoreTripleItem;
import com.dw.btime.hardware.model.HdThemeAlbumItem;
import com.dw.btime.hardware.view.HdMoreItemView;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdThemeTypeMoreHolder extends BaseRecyclerHolder {
    private HdMoreItemView moreView;
    public HdThemeTypeMoreHolder(View itemView) {
        super(itemView);
        // The cast requires the inflated item view to be an HdMoreItemView.
        moreView = (HdMoreItemView) itemView;
    }

    public void setInfo(HdMoreTripleItem albumItem, int position, OnClickCallBack callBack){
        moreView.setOnMoreItemClickCallBack(callBack);
        moreView.setInfo(albumItem);
    }

    public void setThumb(HdMoreTripleItem item){
        // Images are reset first, so a tile whose album or file is missing stays blank instead of
        // showing a picture from a recycled row.
        moreView.resetImageView();
        loadThumb(item.item1, moreView.getThumb1());
        loadThumb(item.item2, moreView.getThumb2());
        loadThumb(item.item3, moreView.getThumb3());
    }

    /**
     * Loads nothing when the album, its first file or the target is missing. Otherwise it requests
     * the file at the more-tile width and height dimensions.
     */
    private void loadThumb(HdThemeAlbumItem item, ITarget<Bitmap> target) {
        if (item == null) {
            return;
        }
        List<FileItem> fileItems = item.fileItemList;
        FileItem fileItem = null;
        if(fileItems != null && !fileItems.isEmpty()){
            fileItem = fileItems.get(0);
        }
        if (fileItem != null && target != null) {
            fileItem.displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.hd_theme_type_thumb_more_weight);
            fileItem.displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.hd_theme_type_thumb_more_height);
            BTImageLoader.loadImage(getContext(), fileItem, target);
        }
    }
}
