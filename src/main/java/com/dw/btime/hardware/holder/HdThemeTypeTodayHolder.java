/*
 * Binds a today row of a theme type list: title, description, a bottom line and a thumbnail.
 * setInfo handles the text and the line. setThumb loads the album's first file or sets a default
 * drawable.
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

public class HdThemeTypeTodayHolder extends BaseRecyclerHolder {
    private ImageView thumbImage;
    private TextView desTv;
    private TextView titleTv;
    private View bottomLine;

    public HdThemeTypeTodayHolder(View itemView) {
        super(itemView);
        thumbImage = itemView.findViewById(R.id.img_today_choice);
        titleTv = itemView.findViewById(R.id.tv_song_head_today_choice_title);
        desTv = itemView.findViewById(R.id.tv_song_head_today_choice_des);
        bottomLine = itemView.findViewById(R.id.bottom_line);

    }

    public void setInfo(HdThemeAlbumItem item){
        if (item == null) {
            return;
        }

        // The bottom line is hidden on the row flagged as bottom and shown on every other row.
        if(item.bottom){
            BTViewUtils.setViewGone(bottomLine);
        }else{
            BTViewUtils.setViewVisible(bottomLine);
        }
        // Empty values are written as "" so a reused row does not keep old text.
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
    }

    /**
     * Precondition: item must not be null; only its file list is read. Width and height share one
     * dimension, giving a square request. With no file, the default collection drawable is set.
     */
    public void setThumb(HdThemeAlbumItem item){
        List<FileItem> fileItems = item.fileItemList;
        FileItem fileItem = null;
        if(fileItems != null && !fileItems.isEmpty()){
            fileItem = fileItems.get(0);
        }
        if (fileItem != null) {
            fileItem.displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.hd_theme_type_thumb_today_weight);
            fileItem.displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.hd_theme_type_thumb_today_weight);
            BTImageLoader.loadImage(getContext(), fileItem, thumbImage);
        } else {
            thumbImage.setImageResource(R.drawable.ic_hd_collection_default);
        }
    }
}
