/*
 * RecyclerView adapter for a list of photo configuration options. It has two row types: option
 * rows, bound with a PhotoConfigItem, and title rows. Every option row gets the same title and
 * description widths from setMaxWidth. Title rows get only the base class binding.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class PhotoConfigAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_CONFIG = 0;
    public static final int TYPE_TITLE = 1;
    private LayoutInflater inflater;
    private int titleWidth;
    private int desWidth;
    public PhotoConfigAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both widths apply to every option row bound after this call. Until it is called both are 0,
     * so bound rows get zero-width text views.
     */
    public void setMaxWidth(int maxTitleWidth,int maxDesWidth){
        titleWidth = maxTitleWidth;
        desWidth = maxDesWidth;
    }

    @Override
    public String getCacheDir() {
        // Returns null, meaning this adapter supplies no cache directory.
        return null;
    }

    @Override
    public void detach() {
        super.detach();
        // The inflater is released here, so no holders can be created after detach.
        inflater = null;
    }



    private BaseRecyclerHolder onCreatePhotoConfigItemHolder(ViewGroup parent){
        View view = inflater.inflate(R.layout.photo_config_item_view,parent,false);
        return new PhotoConfigItemHolder(view);
    }

    private BaseRecyclerHolder onCreatePhotoConfigTitleHolder(ViewGroup parent){
        View view = inflater.inflate(R.layout.photo_config_title_item_view, parent,false);
        return new Common.RecyclerTitleHolder(view);
    }

    /**
     * Any view type other than the two constants returns null.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        if (viewType == TYPE_CONFIG) {
            holder = onCreatePhotoConfigItemHolder(parent);
        }else if(viewType == TYPE_TITLE){
            holder = onCreatePhotoConfigTitleHolder(parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        Object item = getItem(position);
        int type = getItemViewType(position);
        // Only option rows are bound here. The item at an option position must be a
        // PhotoConfigItem, or the cast fails.
        if (type == TYPE_CONFIG){
            PhotoConfigItem photoConfigItem = (PhotoConfigItem) item;
            final PhotoConfigItemHolder photoConfigItemHolder = (PhotoConfigItemHolder) viewHolder;
            photoConfigItemHolder.setInfo(photoConfigItem);
            photoConfigItemHolder.setWidth(titleWidth,desWidth);
        }
    }
}
