/*
 * Builds and fills the rows of a list made of a head, today items, triple rows, collection heads
 * and items, dividers and a loading footer. onCreateViewHolder turns each view-type code into an
 * inflated layout, or a code-built HdMoreItemView, wrapped in its holder. onBindViewHolder takes
 * the item at the position from the inherited items list, checks its class and hands it to the
 * holder for that type. The spacing worked out in the constructor and the callback set through
 * setOnClickCallBack are passed only to the triple rows.
 */
package com.dw.btime.hardware.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.hardware.holder.HdThemeTypeCollectionHolder;
import com.dw.btime.hardware.holder.HdThemeTypeHeadHolder;
import com.dw.btime.hardware.holder.HdThemeTypeMoreHolder;
import com.dw.btime.hardware.holder.HdThemeTypeTodayHolder;
import com.dw.btime.hardware.model.HdMoreTripleItem;
import com.dw.btime.hardware.model.HdThemeAlbumItem;
import com.dw.btime.hardware.model.HdThemeTypeHeadItem;
import com.dw.btime.hardware.view.HdMoreItemView;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

public class HdThemeTypeAdapter extends BaseRecyclerAdapter {
    /**
     * Each code picks both a layout in onCreateViewHolder and a branch in onBindViewHolder, so the
     * seven values must stay distinct.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_TODAY_ITEM = 1;
    public static final int TYPE_MORE_ITEM = 2;
    public static final int TYPE_COLLECTION_HEAD = 3;
    public static final int TYPE_COLLECTION_ITEM = 4;
    public static final int TYPE_DIV = 5;
    public static final int TYPE_MORE = 6;
    private OnClickCallBack clickCallBack;
    private Context context;
    /**
     * Pixel size of 16dp, passed to triple rows at bind time; it stays 0 when the adapter is built
     * without a context.
     */
    private int spacing;

    public void setOnClickCallBack(OnClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public HdThemeTypeAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
        // Without a context no dp-to-pixel conversion can be made, so spacing keeps its default of
        // 0.
        if(this.context != null) {
            spacing = ScreenUtils.dp2px(context, 16.0f);
        }
    }


    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_MORE_ITEM: {
                // This row is built in code from the adapter's context rather than inflated, so it
                // is given full-width, wrap-content layout params here.
                HdMoreItemView itemView = new HdMoreItemView(context);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                HdThemeTypeMoreHolder moreHolder = new HdThemeTypeMoreHolder(itemView);
                return moreHolder;
            }
            case TYPE_HEAD: {
                // attachToRoot is false because the RecyclerView adds the row to its parent
                // itself.
                View view = inflater.inflate(R.layout.hd_theme_type_today_choice_head_item, parent, false);
                HdThemeTypeHeadHolder headHolder = new HdThemeTypeHeadHolder(view);
                return headHolder;
            }
            case TYPE_TODAY_ITEM: {
                View view = inflater.inflate(R.layout.hd_theme_type_today_choice_item, parent, false);
                HdThemeTypeTodayHolder todayHolder = new HdThemeTypeTodayHolder(view);
                return todayHolder;
            }
            case TYPE_COLLECTION_HEAD: {
                View view = inflater.inflate(R.layout.hd_theme_type_collection_album_item, parent, false);
                // The collection head reuses HdThemeTypeHeadHolder but gets a fixed opaque light
                // grey background. Nothing is bound to it later, so its layout shows only static
                // content.
                view.setBackgroundColor(0xfffafafa);
                HdThemeTypeHeadHolder headHolder = new HdThemeTypeHeadHolder(view);
                return headHolder;
            }
            case TYPE_COLLECTION_ITEM: {
                View view = inflater.inflate(R.layout.hd_theme_type_collection_item, parent, false);
                HdThemeTypeCollectionHolder headHolder = new HdThemeTypeCollectionHolder(view);
                return headHolder;
            }
            case TYPE_DIV: {
                View view = inflater.inflate(R.layout.item_search_type_div, parent, false);
                // Dividers need no data, so a plain base holder is enough.
                BaseRecyclerHolder divHolder = new BaseRecyclerHolder(view);
                return divHolder;
            }
            case TYPE_MORE: {
                View view = inflater.inflate(R.layout.list_more, parent, false);
                RecyclerMoreHolder moreHolder = new RecyclerMoreHolder(view);
                return moreHolder;
            }
            // Codes not listed here are left to the base adapter.
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base binding runs first, and then the position is checked against this adapter's
        // items.
        super.onBindViewHolder(holder, position);
        // This skips stale or out-of-range positions: with 3 items, position 3 returns here.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        if (item == null) {
            return;
        }
        // The branch is chosen by the holder's view type, not the item's class. The instanceof
        // checks guard the item casts, while each holder cast relies on onCreateViewHolder having
        // made that holder for the same code.
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_MORE_ITEM: {
                if(item instanceof HdMoreTripleItem) {
                    HdMoreTripleItem info = (HdMoreTripleItem) item;
                    HdThemeTypeMoreHolder holder1 = (HdThemeTypeMoreHolder) holder;
                    // Text and click handling are set before the thumbnail, with the shared
                    // spacing and the callback.
                    holder1.setInfo(info, spacing, clickCallBack);
                    holder1.setThumb(info);
                }
            }
                break;
            case TYPE_HEAD:
                if (item instanceof HdThemeTypeHeadItem) {
                    HdThemeTypeHeadItem headItem = (HdThemeTypeHeadItem) item;
                    HdThemeTypeHeadHolder holder1 = (HdThemeTypeHeadHolder) holder;
                    holder1.setHeadDes(headItem.title, headItem.subhead);
                }
                break;
            case TYPE_TODAY_ITEM:
                if (item instanceof HdThemeAlbumItem) {
                    HdThemeAlbumItem info = (HdThemeAlbumItem) item;
                    HdThemeTypeTodayHolder holder1 = (HdThemeTypeTodayHolder) holder;
                    holder1.setInfo(info);
                    holder1.setThumb(info);
                }
                break;
            case TYPE_COLLECTION_ITEM:
                if (item instanceof HdThemeAlbumItem) {
                    HdThemeAlbumItem info = (HdThemeAlbumItem) item;
                    HdThemeTypeCollectionHolder holder1 = (HdThemeTypeCollectionHolder) holder;
                    holder1.setInfo(info);
                    holder1.setThumb(info);
                }
                break;
            case TYPE_MORE: {
                RecyclerMoreHolder holder2 = (RecyclerMoreHolder) holder;
                // Whenever the footer row is bound, it is shown in its loading state.
                holder2.setLoading(true);
                break;
            }
            // Collection heads carry no per-item data, so binding does nothing for them.
            case TYPE_COLLECTION_HEAD:
            default:
                break;
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }
}
