/*
 * Shows a row of sale child items in a BTRecyclerView that acts as its own
 * RecyclerAdapter.IAdapter. Each row has a title, a struck-through original price, a promo price,
 * a status overlay and a cover image. setInfo stores the SaleLayoutUIItem and passes its c1_3List
 * through updateItems, which also restores the scroll position saved on that item. onResultScroll
 * writes the position back into the same object, so the layout item carries scroll state between
 * rebinds. Taps on a row go to the IQbb6UrlListener, and scroll events go to the
 * IScrollLogListener, each with the row's id, data source and tracking info.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BTRecyclerView;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.IQbb6UrlListener;
import com.dw.btime.view.RecyclerAdapter;

import java.util.List;

public class MallCrazyBuyC2View extends BTRecyclerView implements RecyclerAdapter.IAdapter {
    /**
     * Last item given to setInfo; updateItems reads its position and left fields, and
     * onResultScroll overwrites them.
     */
    private SaleLayoutUIItem layoutItem;
    /**
     * Created on the first updateItems call and reused after that, so later lists only swap the
     * items.
     */
    private RecyclerAdapter adapter;
    private IQbb6UrlListener qbb6UrlListener;
    private IScrollLogListener scrollLogListener;

    public void setScrollLogListener(IScrollLogListener scrollLogListener) {
        this.scrollLogListener = scrollLogListener;
    }

    public void setQbb6UrlListener(IQbb6UrlListener qbb6UrlListener) {
        this.qbb6UrlListener = qbb6UrlListener;
    }

    public MallCrazyBuyC2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRecyclerScrolled(int position, BaseItem baseItem) {
        // A baseItem that is not a SaleChildUIItem throws ClassCastException, which is swallowed,
        // so nothing is logged for it; a null item is skipped silently.
        SaleChildUIItem childUIItem = null;
        if (baseItem != null) {
            try{
                childUIItem = (SaleChildUIItem) baseItem;
                if (scrollLogListener != null) {
                    scrollLogListener.onScrollLoged(position, childUIItem.childId, childUIItem.dataSrc, childUIItem.logTrackInfo);
                }
            }catch (Exception e) {
            }
        }
    }
    /**
     * A null item is ignored and keeps the previous list and state. A null c1_3List hides the view
     * with INVISIBLE, which keeps its layout space, and leaves the adapter's old items in place.
     */
    public void setInfo(final SaleLayoutUIItem item) {
        if (item != null) {
            // Assigned before updateItems because updateItems reads the saved scroll position from
            // this object.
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
     * The list is handed to both the adapter and this view, whichever branch runs; the first call
     * also attaches the adapter.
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
            // A -1 in either field means no saved position. For example, position 3 with left -1
            // restarts at (0, 0).
            if (position != -1 && left != -1) {
                setSelectionFromOffset(position, left);
            } else {
                setSelectionFromOffset(0, 0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_crazy_recyle_item_c2, parent, false);
        return new ChildItemHolder(view);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, BaseItem item, int position) {
        try {
            ChildItemHolder childItemHolder = (ChildItemHolder) holder;
            childItemHolder.bindData((SaleChildUIItem) item);
            // Middle rows get the 10px divider on both sides. Row 0 widens only its left side and
            // the last row only its right side. With a single row, position 0 takes the first
            // branch, so only its left side is widened.
            int leftPadding = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_10px_div), rightPadding = leftPadding;
            int defPadding = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_20px_div);
            // first and last items get the wider outer padding
            if(position == 0){
                leftPadding = defPadding;
            } else if(position == adapter.getItemCount() - 1) {
                rightPadding = defPadding;
            }
            childItemHolder.thumbLayout.setPadding(leftPadding, 0, rightPadding, 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResultScroll(int position, int top) {
        super.onResultScroll(position, top);
        if (layoutItem != null) {
            layoutItem.position = position;
            layoutItem.left = top;
        }
    }

    /**
     * Keeps the click data of the bound item in fields, because the click listener is attached
     * once and reads them at tap time.
     */
    class ChildItemHolder extends RecyclerView.ViewHolder {
        private String url;
        private long childId;
        private int dataSrc;
        private String logTrackInfo;
        private ImageView thumb;
        private TextView titleView;
        private TextView priceView;
        private TextView pricePromoView;
        private ImageView emptyView;
        public View thumbLayout;

        public ChildItemHolder(View itemView) {
            super(itemView);
            // Reads the fields when clicked, so a recycled holder reports the item it was last
            // bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qbb6UrlListener != null) {
                        qbb6UrlListener.onQbb6Click(childId, url, dataSrc, logTrackInfo);
                    }
                }
            });
            thumbLayout = itemView.findViewById(R.id.thumb_ll);
            thumb = itemView.findViewById(R.id.thumb);
            titleView = itemView.findViewById(R.id.title_tv);
            priceView = itemView.findViewById(R.id.price_tv);
            pricePromoView = itemView.findViewById(R.id.pricepro_tv);
            emptyView = itemView.findViewById(R.id.empty_iv);
        }

        /**
         * A null item leaves the views and the click data from the previous bind unchanged.
         */
        public void bindData(SaleChildUIItem sdItem) {
            if (sdItem != null) {
                url = sdItem.url;
                childId = sdItem.childId;
                dataSrc = sdItem.dataSrc;
                logTrackInfo = sdItem.logTrackInfo;
                SaleExtraInfo extraInfo = sdItem.extraInfo;
                if (extraInfo != null) {
                    if (!TextUtils.isEmpty(extraInfo.getTitle())) {
                        titleView.setText(extraInfo.getTitle());
                        // Two lines are set only for a non-empty title; an empty title keeps
                        // whatever line count the recycled view had.
                        titleView.setLines(2);
                    } else {
                        titleView.setText("");
                    }

                    // -1 marks a missing price. Values are divided by 100 for the format chosen by
                    // MallUtils.getPriceFormat, so 1999 is passed as 19.99.
                    long price = -1, pricePromo= -1;
                    if(extraInfo.getPrice() != null)
                      price = extraInfo.getPrice();
                    if(extraInfo.getPricePro() != null)
                      pricePromo = extraInfo.getPricePro();

                    if (-1 == price) {
                        priceView.setVisibility(GONE);
                    } else {
                        priceView.setVisibility(VISIBLE);
                        priceView.setText(getResources().getString(MallUtils.getPriceFormat(price), price / 100f));
                        // setFlags replaces all paint flags with strike-through plus
                        // anti-aliasing, marking this as the original price.
                        priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                    if (-1 == pricePromo) {
                        pricePromoView.setVisibility(GONE);
                    } else {
                        pricePromoView.setVisibility(VISIBLE);
                        pricePromoView.setText(getResources().getString(MallUtils.getPriceFormat(pricePromo), pricePromo / 100f));
                    }
                    // Equal prices show only the promo one. For example, 1999 and 1999 hides
                    // priceView; if both are -1, both views are already gone.
                    if (price == pricePromo) {
                        priceView.setVisibility(GONE);
                    }
                    int status = 0;
                    if(extraInfo.getStatus() != null)
                        status = extraInfo.getStatus();
                    // A null status counts as 0; only status 3 shows the overlay image.
                    if (status == 3) {
                        emptyView.setVisibility(VISIBLE);
                    } else {
                        emptyView.setVisibility(GONE);
                    }
                } else {
                    // Without extraInfo the texts are cleared, but the price views keep the
                    // visibility left by the previous bind.
                    titleView.setText("");
                    priceView.setText("");
                    pricePromoView.setText("");
                    emptyView.setVisibility(GONE);
                }
                // Only the first file is used as the cover. Its display size is set to the fixed
                // item dimensions before loading.
                FileItem cover = null;
                if (sdItem.fileItemList != null && !sdItem.fileItemList.isEmpty()) {
                    cover = sdItem.fileItemList.get(0);
                }
                if (cover != null) {
                    cover.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_c2_width);
                    cover.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_crazy_buy_recyle_item_c2_height);
                }
                BTImageLoader.loadImage(getContext(), cover, thumb);
            }
        }
    }
}
