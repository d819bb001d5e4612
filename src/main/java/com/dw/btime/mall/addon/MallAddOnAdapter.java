/*
 * Shows the add-on goods list as rows of two goods, plus a load-more row and fixed-height spacer
 * rows, in a RecyclerView. onCreateViewHolder picks a holder by view type. onBindViewHolder gives
 * each MallAddOnGoodLineItem's left and right goods to a MallAddOnItemLineHolder and starts
 * thumbnail loads into that holder's image targets. "View" analytics events are logged in two
 * places: when a goods row is attached to the window, and from logData for the rows currently
 * visible. The items list and recyclerView fields come from BaseRecyclerAdapter and are read here
 * without being set.
 */
package com.dw.btime.mall.addon;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.utils.ScreenUtils;
import com.dw.btime.engine.Config;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.RecyclerMoreHolder;

/**
 * View type constants; an item's itemType must use them. logData casts any item whose type is
 * TYPE_GOODS to MallAddOnGoodLineItem, so goods-typed items must be of that class.
 */
public class MallAddOnAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DIV = 3;
    private Activity activity;
    /**
     * Passed to every goods holder, where it chooses the add button's text and width.
     */
    private boolean addToOrderMode;

    private MallAddOnItemLineHolder.OnGoodItemClick goodItemClickListener;

    MallAddOnAdapter(Activity activity, RecyclerView recyclerView, MallAddOnItemLineHolder.OnGoodItemClick itemClickListener, boolean addToOrderMode) {
        super(recyclerView);
        this.addToOrderMode = addToOrderMode;
        this.activity = activity;
        goodItemClickListener = itemClickListener;
    }


    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Logs both sides each time a goods row comes on screen. The holder's track info fields
        // are filled by bindGoodInfo, and RecyclerView binds a holder before attaching it.
        if(holder != null && holder instanceof MallAddOnItemLineHolder){
            MallAddOnItemLineHolder holder1 = (MallAddOnItemLineHolder) holder;
            AliAnalytics.logMallV3("Mall_Add_On", "View",holder1.leftLogTrackInfo,null);
            AliAnalytics.logMallV3("Mall_Add_On", "View",holder1.rightLogTrackInfo,null);
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Any view type other than the three constants makes this method return null.
        if (viewType == TYPE_GOODS) {
            view = inflater.inflate(R.layout.mall_coudan_item_line_view, parent, false);
            return new MallAddOnItemLineHolder(view, addToOrderMode);
        }
        else if(viewType == TYPE_MORE){
            view = inflater.inflate(R.layout.list_more, parent, false);
            return new RecyclerMoreHolder(view);
        }else if(viewType == TYPE_DIV){
            // The spacer row is a bare View 14dp high with nothing bound to it.
            view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(parent.getContext(),14)));
            return new BaseRecyclerHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (items == null || items.isEmpty()) {
            return;
        }
        if (position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // Both checks must hold, so a goods holder that receives some other item class is left
            // as it is.
            if (holder instanceof MallAddOnItemLineHolder &&
                    item instanceof MallAddOnGoodLineItem) {
                MallAddOnGoodLineItem itemLineItem = (MallAddOnGoodLineItem) item;
                MallAddOnItemLineHolder holder1 = (MallAddOnItemLineHolder) holder;
                // The listener is set again on every bind because holders are recycled between
                // rows.
                holder1.setOnGoodItemClick(goodItemClickListener);

                // The good info is set before the image load so that thumbPic already carries the
                // display size the holder computed when the loader reads it. A null side gives a
                // null FileItem to the loader.
                holder1.setLeftGoodInfo(itemLineItem.leftGoodItem);
                final FileItem leftFileItem = itemLineItem.leftGoodItem == null ?
                        null : itemLineItem.leftGoodItem.thumbPic;
                // A placeholder is requested on the target before the new load starts.
                holder1.getLeftThumbTarget().loadPlaceholder(null, 0);
                BTImageLoader.loadImage(activity, leftFileItem, holder1.getLeftThumbTarget());

                holder1.setRightGoodInfo(itemLineItem.rightGoodItem);
                final FileItem rightFileItem = itemLineItem.rightGoodItem == null ?
                        null : itemLineItem.rightGoodItem.thumbPic;
                holder1.getRightThumbTarget().loadPlaceholder(null, 0);
                BTImageLoader.loadImage(activity, rightFileItem, holder1.getRightThumbTarget());
            }
        }
    }

    @Override
    public String getCacheDir() {
        return Config.getMallGoodCachePath();
    }

    /**
     * Logs a "View" event for each non-null good in the goods rows between the first and last
     * visible positions, both included. For example, first 3 and last 6 scans items 3, 4, 5 and 6.
     * The method does nothing unless the layout manager is a LinearLayoutManager or a subclass of
     * it.
     */
    public void logData(){
        if(recyclerView == null){
            return;
        }
        if(items == null || items.isEmpty()){
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(!(lm instanceof LinearLayoutManager)){
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        int startIndex = llm.findFirstVisibleItemPosition();
        int endIndex = llm.findLastVisibleItemPosition();
        // Nothing is logged if either index is out of range, as with -1 (NO_POSITION) when no rows
        // are laid out.
        if(startIndex < 0 || startIndex >= items.size() ||
                endIndex < 0 || endIndex >= items.size()){
            return;
        }

        for(int i = startIndex;i <= endIndex;i ++){
            BaseItem baseItem = items.get(i);
            // Spacer, more and null rows are skipped, so only goods rows are cast.
            if(baseItem == null || baseItem.itemType != TYPE_GOODS){
                continue;
            }
            MallAddOnGoodLineItem item = (MallAddOnGoodLineItem) baseItem;
            if(item.leftGoodItem != null){
                AliAnalytics.logMallV3("Mall_Add_On", "View",item.leftGoodItem.logtrackInfo,null);
            }
            if(item.rightGoodItem != null){
                AliAnalytics.logMallV3("Mall_Add_On", "View",item.rightGoodItem.logtrackInfo,null);
            }
        }
    }
}
