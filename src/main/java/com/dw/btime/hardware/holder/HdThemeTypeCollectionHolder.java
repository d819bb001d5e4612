/*
 * Binds a collection row of a theme type list: title and description text, a help icon shown only
 * on the row flagged as bottom, and a thumbnail. Text and thumbnail are bound by separate calls,
 * setInfo and setThumb, so a caller can refresh one without the other.
 */
package com.dw.btime.hardware.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.model.HdThemeAlbumItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class HdThemeTypeCollectionHolder extends BaseRecyclerHolder {
    private ImageView collectionImage;
    private TextView titleTv;
    private TextView desTv;
    private ImageView helpImage;

    public HdThemeTypeCollectionHolder(View itemView) {
        super(itemView);
        collectionImage = itemView.findViewById(R.id.img_collection_choice);
        titleTv = itemView.findViewById(R.id.tv_song_head_collection_choice_title);
        desTv = itemView.findViewById(R.id.tv_song_head_collection_choice_des);
        helpImage = itemView.findViewById(R.id.iv_collection_bottom_help);
    }

    public void setInfo(HdThemeAlbumItem item){
        if (item == null) {
            return;
        }
        // Empty text is written as "" rather than skipped, so a recycled row never keeps the
        // previous item's title or description.
        if(!TextUtils.isEmpty(item.title)){
            titleTv.setText(item.title);
        }else{
            titleTv.setText("");
        }

        if(!TextUtils.isEmpty(item.desc)){
            desTv.setText(item.desc);
        }else{
            desTv.setText("");
        }
        if(item.bottom){
            BTViewUtils.setViewVisible(helpImage);
        }else{
            BTViewUtils.setViewGone(helpImage);
        }
    }

    /**
     * Precondition: item must not be null; unlike setInfo, this method has no check.
     */
    public void setThumb(HdThemeAlbumItem item){
        List<FileItem> fileItems = item.fileItemList;
        FileItem fileItem = null;
        if(fileItems != null && !fileItems.isEmpty()){
            fileItem = fileItems.get(0);
        }
        if (fileItem != null) {
            // Width and height both use the same dimension, so the thumbnail is requested square.
            // Without a first file, the default collection drawable is shown.
            fileItem.displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.hd_theme_type_thumb_today_weight);
            fileItem.displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.hd_theme_type_thumb_today_weight);
            BTImageLoader.loadImage(getContext(), fileItem, collectionImage);
        } else {
            collectionImage.setImageResource(R.drawable.ic_hd_collection_default);
        }
    }
}
