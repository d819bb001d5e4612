/*
 * Shows a row of picture-only sale items in a BTRecyclerView that is its own adapter callback.
 * setInfo and updateItems load the c1_3List and restore the scroll position saved on the
 * SaleLayoutUIItem, and onResultScroll saves it back. Each cover keeps a fixed height, and its
 * width comes from the image's aspect ratio. That size is cached on the FileItem and used to size
 * the image and the frame layer behind it. Taps go to the IQbb6UrlListener and scroll events to
 * the IScrollLogListener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RecyclerAdapter;

import java.util.List;

public class MallCrazyBuyC4View extends BTRecyclerView implements RecyclerAdapter.IAdapter{
    private IQbb6UrlListener urlListener;
    private IScrollLogListener scrollLogListener;
    /**
     * Shared scroll state: read in updateItems and written in onResultScroll.
     */
    private SaleLayoutUIItem layoutItem;
    private RecyclerAdapter adapter;
    public void setScrollLogListener(IScrollLogListener scrollLogListener) {
        this.scrollLogListener = scrollLogListener;
    }

    public void setQbb6UrlListener(IQbb6UrlListener listener) {
        urlListener = listener;
    }

    public MallCrazyBuyC4View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onResultScroll(int startPosition, int offset) {
        super.onResultScroll(startPosition, offset);
        if (layoutItem != null) {
            layoutItem.position = startPosition;
            layoutItem.left = offset;
        }
    }

    @Override
    public void onRecyclerScrolled(int position, BaseItem baseItem) {
        SaleChildUIItem childUIItem = null;
        if (baseItem != null) {
            try{
                childUIItem = (SaleChildUIItem) baseItem;
                if(scrollLogListener != null) {
                    // Uses the logTrackInfo belonging to the scrolled item.
                    scrollLogListener.onScrollLoged(position, childUIItem.childId, childUIItem.dataSrc, childUIItem.logTrackInfo);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null item is ignored. A null c1_3List makes the view INVISIBLE without clearing the
     * adapter.
     */
    public void setInfo(final SaleLayoutUIItem item) {
        if (item != null) {
            layoutItem = item;
            if (item.c1_3List != null) {
                updateItems(item.c1_3List);
                setVisibility(VISIBLE);
            } else {
                setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls replace its items and refresh
     * the whole list.
     */
    private void updateItems(List<BaseItem> items) {
        if (adapter == null) {
            adapter = new RecyclerAdapter(items, this);
            setItems(items);
            setAdapter(adapter);
        } else {
            adapter.setItems(items);
            setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (layoutItem != null) {
            int position = layoutItem.position, left = layoutItem.left;
            // -1 in either saved field means nothing was saved, so the list returns to the start.
            if(position != -1 && left != -1){
                setSelectionFromOffset(position, left);
            }else {
                setSelectionFromOffset(0, 0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_recyle_item_c4, parent, false);
        return new ChildPicHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, BaseItem item, int position) {
        // Null items and mismatched holder or item types return without binding, so a recycled row
        // keeps its old content.
        if(item == null || !(holder instanceof  ChildPicHolder) || !(item instanceof  SaleChildUIItem))
            return;
        // Row 0 resets the cover width to WRAP_CONTENT and the layer width to 21dp. WRAP_CONTENT
        // never equals a positive displayWidth, so when this row has a cover, bindData then
        // applies the sized params again.
        if(position == 0){
            ChildPicHolder childPicHolder = (ChildPicHolder) holder;
            ViewGroup.LayoutParams childparam = childPicHolder.coverImage.getLayoutParams();
            childparam.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            ViewGroup.LayoutParams layerParam = childPicHolder.coverLayer.getLayoutParams();
            layerParam.width = ScreenUtils.dp2px(getContext(), 21f);

            childPicHolder.coverLayer.setLayoutParams(layerParam);
            childPicHolder.coverImage.setLayoutParams(childparam);
        }
        ChildPicHolder childPicHolder = (ChildPicHolder) holder;
        childPicHolder.bindData((SaleChildUIItem) item);
    }

    class ChildPicHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage, coverLayer;
        private String url;
        private long childId;
        private int dataSrc;
        private String logTrackInfo;

        ChildPicHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(urlListener != null) {
                        urlListener.onQbb6Click(childId, url, dataSrc, logTrackInfo);
                    }
                }
            });
            coverImage = itemView.findViewById(R.id.img_item_mall_c4_pic);
            coverLayer = itemView.findViewById(R.id.img_item_mall_c4_pic_layer);
        }

        /**
         * A null item changes nothing, including the click data.
         */
        public void bindData(SaleChildUIItem mItem) {
            if (mItem != null) {
                this.url = mItem.url;
                this.childId = mItem.childId;
                this.dataSrc = mItem.dataSrc;
                this.logTrackInfo = mItem.logTrackInfo;
                FileItem cover = null;
                if (mItem.fileItemList != null && !mItem.fileItemList.isEmpty()) {
                    cover = mItem.fileItemList.get(0);
                }
                if(cover !=  null) {
                    // The display size is computed once and cached on the FileItem, so later binds
                    // of the same item skip the size parsing.
                    if(cover.displayWidth <= 0 || cover.displayHeight <= 0){
                        FileData fileData = FileDataUtils.createFileData(cover.gsonData);
                        // Height is fixed by a dimension, and width defaults to 1.78 times the
                        // height. For example, height 200 gives width 356. An image of 400x300
                        // gives ratio 1.333 and width 266. A zero image height keeps 1.78.
                        int height = getResources().getDimensionPixelOffset(R.dimen.mall_crazy_buy_c4_item_height), width = (int)(height * 1.78f);
                        if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null) {
                            float heightWidthRatio = 1.78f;
                            if(fileData.getHeight() != 0){
                                heightWidthRatio = (fileData.getWidth() * 1.0f) / fileData.getHeight();
                            }
                            width = (int)(height * heightWidthRatio);
                        }
                        cover.displayHeight = height;
                        cover.displayWidth = width;
                    }
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
                   // Params are rewritten only when the width changes. The layer is 4 px wider and
                   // 7 px taller than the image, which matches the image margins of 2+2
                   // horizontally and 3+4 vertically, so the layer frames the image and its
                   // margins.
                   if(layoutParams.width != cover.displayWidth) {
                       layoutParams.width = cover.displayWidth;
                       layoutParams.setMargins(2, 3 , 2, 4);

                       FrameLayout.LayoutParams coverLayerLayoutParams = (FrameLayout.LayoutParams) coverLayer.getLayoutParams();
                       coverLayerLayoutParams.width = cover.displayWidth + 4;
                       coverLayerLayoutParams.height = cover.displayHeight + 7;
                       coverLayer.setLayoutParams(coverLayerLayoutParams);

                       coverImage.setLayoutParams(layoutParams);
                   }
                }
                // Loaded with coverImage as the target whether or not a cover was found.
                BTImageLoader.loadImage(getContext(), cover, coverImage);
            }
        }
    }

}
