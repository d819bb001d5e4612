/*
 * Shows a sideways strip of sale items as one row of a list, with this view serving as the
 * IAdapter callback for a RecyclerAdapter. setInfo sets the row height from the layout type, loads
 * the item list and restores the scroll position saved on the SaleLayoutUIItem; onResultScroll
 * writes position and offset back, so a rebound row resumes where it was. Each bound holder keeps
 * its item's id, url, data source and log info for taps, which go to IQbb6UrlListener, while
 * scroll callbacks report items through IScrollLogListener.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RecyclerAdapter;

import java.util.List;

public class MallCrazyBuyC1_3View extends BTRecyclerView implements RecyclerAdapter.IAdapter {

    private RecyclerAdapter adapter;
    private int layoutType;
    private int itemHeight;
    private SaleLayoutUIItem saleItem;
    private IQbb6UrlListener urlListener;
    private IScrollLogListener scrollLogListener;

    public void setScrollLogListener(IScrollLogListener scrollLogListener) {
        this.scrollLogListener = scrollLogListener;
    }

    public void setQbb6UrlListener(IQbb6UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public MallCrazyBuyC1_3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffffffff);
    }

    /**
     * A null argument is ignored entirely; a missing c1_3List hides the strip with INVISIBLE, so
     * the row keeps its height.
     */
    public void setInfo(SaleLayoutUIItem list) {
        if (list != null) {
            saleItem = list;
            layoutType = list.layoutType;
            updateLayoutParams();
            if (list.c1_3List != null) {
                setData(list.c1_3List);
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateLayoutParams() {
        // layout type 20 is C1, 22 is C3
        if (layoutType == 20) {
            // Row height is the card height plus the 20px divider dimension; a layout type other
            // than 20 or 22 leaves itemHeight as it was.
            itemHeight = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_c1_height)
                    + getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
        } else if (layoutType == 22) {
            itemHeight = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_c3_height)
                    + getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
        }
        // The cast expects the parent to have given this view AbsListView params; params of any
        // other class would throw ClassCastException here.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        } else {
            layoutParams.height = itemHeight;
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(layoutParams);
    }


    private void setData(List<BaseItem> list) {
        if (adapter == null) {
            adapter = new RecyclerAdapter(list, this);
            setItems(list);
            setAdapter(adapter);
        } else {
            adapter.setItems(list);
            setItems(list);
            adapter.notifyDataSetChanged();
        }
        if (saleItem != null) {
            int position = saleItem.position;
            int left = saleItem.left;
            // -1 in either field means no saved scroll, so the strip starts at the first item.
            if (position == -1 || left == -1) {
                setSelectionFromOffset(0, 0);
            } else {
                setSelectionFromOffset(position, left);
            }
        }
    }

    /**
     * Saves the first visible position and its offset on the sale item, which setData reads back
     * on the next bind.
     */
    @Override
    public void onResultScroll(int position, int left) {
        super.onResultScroll(position, left);
        if (saleItem != null) {
            saleItem.position = position;
            saleItem.left = left;
        }
    }

    /**
     * An item that is not a SaleChildUIItem throws on the cast, which is caught, and nothing is
     * logged for it.
     */
    @Override
    public void onRecyclerScrolled(int position, BaseItem item) {
        if (item != null) {
            try {
                SaleChildUIItem itemView = (SaleChildUIItem) item;
                if (scrollLogListener != null) {
                    scrollLogListener.onScrollLoged(position, itemView.childId, itemView.dataSrc,
                            itemView.logTrackInfo);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // View type 20 selects the C1 card layout, and any other type selects the C3 card.
        if (viewType == 20) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_buy_item_c1,
                    parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_buy_item_c3,
                    parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, BaseItem item, int position) {
        try {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The holder's stored fields are replaced on every bind, so a recycled holder's click
            // reports the item it now shows.
            itemHolder.bind(((SaleChildUIItem) item).childId, ((SaleChildUIItem) item).url, ((SaleChildUIItem) item).dataSrc,
                    ((SaleChildUIItem) item).logTrackInfo);
            FileItem fi = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fi = item.fileItemList.get(0);
            }
            if (fi != null) {
                if (layoutType == 20) {
                    fi.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.mall_crazy_buy_recyle_item_c1_width);
                    fi.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.mall_crazy_buy_recyle_item_c1_height);
                } else {
                    fi.displayWidth = getResources().getDimensionPixelSize(
                            R.dimen.mall_crazy_buy_recyle_item_c3_width);
                    fi.displayHeight = getResources().getDimensionPixelSize(
                            R.dimen.mall_crazy_buy_recyle_item_c3_height);
                }
            }
            // fi can be null here when the item has no file list.
            BTImageLoader.loadImage(getContext(), fi, itemHolder.getThumb());
            int videoSpacing = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_5px_div);
            int listPaddingLeft = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
            // The first card gets the wider list margin on its left and the last on its right,
            // while inner cards get the 5px spacing on both sides, so neighbours sit two spacings
            // apart. A single card takes the first branch and has only the left margin.
            if (position == 0) {
                itemHolder.thumbLayout.setPadding(listPaddingLeft, 0, videoSpacing, 0);
            } else if (position == adapter.getItemCount() - 1) {
                itemHolder.thumbLayout.setPadding(videoSpacing, 0, listPaddingLeft, 0);
            } else {
                itemHolder.thumbLayout.setPadding(videoSpacing, 0, videoSpacing, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listener is set once in the constructor and reads the fields that bind overwrites,
     * so it always uses the latest bound item.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        public View thumbLayout;
        private long childId;
        private String childUrl;
        private int dataSrc;
        private String logTrackInfo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbLayout = itemView.findViewById(R.id.thumb_ll);
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (urlListener != null) {
                        urlListener.onQbb6Click(childId, childUrl, dataSrc, logTrackInfo);
                    }
                }
            });
            thumb = (ImageView) itemView.findViewById(R.id.thumb);

        }

        public ImageView getThumb() {
            return thumb;
        }

        public void bind(long childId, String url, int dataSrc, String logTrack) {
            this.childUrl = url;
            this.childId = childId;
            this.dataSrc = dataSrc;
            this.logTrackInfo = logTrack;
        }
    }
}
