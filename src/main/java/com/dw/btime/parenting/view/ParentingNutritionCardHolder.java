/*
 * Renders a nutrition-advice card in a recycler list. The card has a darkened banner image with
 * its title and action text, a heading, and below them a horizontal strip of food thumbnails sized
 * so three fit across the screen. setInfo copies a ParentingNutritionCardItem into the views and
 * passes its food items to an inner adapter that is created once and reused. That adapter's
 * holders load their thumbnails through BTImageLoader. A click on the banner or on a food item
 * goes to the OnQbburlJumpListener with that target's URL and log-track info. Each attached food
 * holder reports a "View" event to the OnLogListener, and font changes are passed down from the
 * card to the visible food holders.
 */
package com.dw.btime.parenting.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;
import com.dw.btime.view.recyclerview.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentingNutritionCardHolder extends BaseRecyclerImgHolder
        implements View.OnClickListener, ITarget<Bitmap> {
    private ImageView bannerView;
    private TextView titleView;
    private TextView bannerTitleView;
    private TextView actionView;
    private TextView foodTitleView;
    private RecyclerListView recyclerView;
    private ParentingNutritionCardAdapter adapter;
    /**
     * Translucent black layer drawn over the banner bitmap; 0x66 alpha is 102 of 255, roughly 40
     * percent, so the white banner texts stay readable.
     */
    private Drawable overlay;
    private Context context;
    private int itemWidth;
    /**
     * Same list the adapter was last filled from; stays at its previous value when setInfo returns
     * early on a null item.
     */
    private List<ParentingNutritionFoodItem> foodItems;
    private OnQbburlJumpListener jumpListener;
    private LinearLayoutManager layoutManager;
    private OnLogListener logListener;

    private String bannerUrl;
    public String headLogTrackInfo;

    public ParentingNutritionCardHolder(View itemView) {
        super(itemView);
        // Created once and shared by every banner bitmap this holder shows, so the overlay is not
        // allocated on each image load.
        overlay = new ColorDrawable(0x66000000);
        context = itemView.getContext();
        final int horizontalMargin = context.getResources().getDimensionPixelSize(
                R.dimen.parenting_nutrition_horizontal_margin);
        final int foodTopMargin = context.getResources().getDimensionPixelSize(
                R.dimen.parenting_nutrition_food_top_margin);
        final int itemInterval = context.getResources().getDimensionPixelSize(
                R.dimen.parenting_nutrition_food_item_interval);
        // Width each food cell gets: the screen minus two gaps and both outer margins, split three
        // ways with integer division. Example: screen 1080, interval 10, margin 20 gives (1080 -
        // 20 - 40) / 3 = 340 px.
        itemWidth = (ScreenUtils.getScreenWidth(context) - itemInterval * 2 - horizontalMargin * 2) / 3;
        titleView = (TextView) itemView.findViewById(R.id.title_tv);
        bannerView = (ImageView) itemView.findViewById(R.id.banner_photo_iv);
        // The inherited img field is what setImg draws into, so the banner view must be assigned
        // here before any image result arrives.
        img = bannerView;
        img.setOnClickListener(this);
        bannerTitleView = (TextView) itemView.findViewById(R.id.banner_title_tv);
        actionView = (TextView) itemView.findViewById(R.id.action_tv);
        foodTitleView = (TextView) itemView.findViewById(R.id.food_title_tv);
        recyclerView = (RecyclerListView) itemView.findViewById(R.id.recycler_view);
        // Every cell gets itemInterval on its left and foodTopMargin on top. The first cell's left
        // is widened to horizontalMargin and the last cell gets horizontalMargin on its right, so
        // the strip lines up with the card's outer margins. A single cell receives both edge
        // margins.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = itemInterval;
                outRect.top = foodTopMargin;
                // The decoration is added before the adapter exists; until setInfo creates one,
                // only the default offsets apply.
                if (recyclerView != null && adapter != null) {
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (position == 0) {
                        outRect.left = horizontalMargin;

                    }
                    if (position == (adapter.getItemCount() - 1)) {
                        outRect.right = horizontalMargin;
                    }
                }
            }
        });
        // Horizontal and not reversed; callBottomMore reads visible positions from this same
        // manager.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder iHolder, int position) {
                if (adapter == null) {
                    return;
                }
                // Guards against stale positions, for example a click that arrives after
                // notifyDataSetChanged shrank the list.
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                BaseItem item = (BaseItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (jumpListener != null) {
                    // The cast holds because the adapter is only filled from foodItems in setInfo.
                    ParentingNutritionFoodItem foodItem = (ParentingNutritionFoodItem) item;
                    jumpListener.onJump(foodItem.url, "Click", foodItem.logTrackInfo, null);
                }
            }
        });
    }

    public List<ParentingNutritionFoodItem> getSubItems() {
        return foodItems;
    }

    /**
     * Stacks the bitmap under the shared overlay in a LayerDrawable. The placeholder and error
     * callbacks pass null, so the banner then shows the overlay layer over an empty bitmap
     * drawable.
     */
    @Override
    public void setImg(Bitmap bmp) {
        Drawable bd = new BitmapDrawable(img.getResources(), bmp);
        Drawable[] array = new Drawable[]{bd, overlay};
        LayerDrawable bjDrawable = new LayerDrawable(array);
        img.setImageDrawable(bjDrawable);
    }

    /**
     * Call on each bind. A null item is ignored and leaves the previous content in place. A null
     * food list hides the strip but leaves the old adapter items as they were. An empty list keeps
     * the strip visible with no cells.
     */
    public void setInfo(ParentingNutritionCardItem item) {
        if (item == null) {
            return;
        }
        // Stored in inherited fields; headLogTrackInfo is sent with banner clicks, logTrackInfo
        // belongs to the card as a whole.
        logTrackInfo = item.logTrackInfo;
        headLogTrackInfo = item.headLogTrackInfo;

        bannerUrl = item.mBannerUrl;
        titleView.setText(item.mTitle);
        bannerTitleView.setText(item.mBannerTitle);
        actionView.setText(item.mAction);
        foodTitleView.setText(item.mFoodTitle);
        foodItems = item.mParentingNutritionFoodItems;
        if (foodItems == null) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        // Copied into a new List<BaseItem> because the adapter works on BaseItem.
        List<BaseItem> items = new ArrayList<>();
        items.addAll(foodItems);
        // The first non-null list creates and attaches the adapter; later binds reuse it and force
        // a full refresh.
        if (adapter == null) {
            adapter = new ParentingNutritionCardAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setJumpListener(OnQbburlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setLogListener(OnLogListener logListener) {
        this.logListener = logListener;
    }

    /**
     * Only the banner image is registered with this listener, so every click here is a banner
     * click. It uses the URL and head log info saved by the last setInfo.
     */
    @Override
    public void onClick(View v) {
        if (jumpListener != null) {
            jumpListener.onJump(bannerUrl, "Click", headLogTrackInfo, null);
        }
    }

    /**
     * First refreshes the food holders currently on screen. It then resizes this card's own texts
     * only when the large-font setting differs from the value cached in largeFont, and stores the
     * new value so repeated calls do nothing.
     */
    @Override
    public void onFontChanged() {
        if (adapter != null) {
            adapter.callBottomMore();
        }
        boolean largeFont = BTEngine.singleton().getConfig().isLargeFont();
        if ((largeFont && !this.largeFont)
                || (!largeFont && this.largeFont)) {
            BTViewUtils.updateTextSizeAfterFontChange(titleView);
            BTViewUtils.updateTextSizeAfterFontChange(bannerTitleView);
            BTViewUtils.updateTextSizeAfterFontChange(actionView);
            BTViewUtils.updateTextSizeAfterFontChange(foodTitleView);
        }
        this.largeFont = largeFont;
    }

    /**
     * Placeholder and error both fall back to the overlay-only banner described in setImg.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int id) {
        setImg(null);
    }

    @Override
    public void loadError(Drawable drawable, int id) {
        setImg(null);
    }

    @Override
    public void loadResult(Bitmap bitmap, int id) {
        setImg(bitmap);
    }

    public interface OnLogListener {
        void onLog(String logKey, String logParam, HashMap<String, String> timeInfo);
    }

    /**
     * Inner class so it can read the holder's context, itemWidth, layoutManager and logListener
     * directly.
     */
    class ParentingNutritionCardAdapter extends BaseRecyclerAdapter {
        public ParentingNutritionCardAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public String getCacheDir() {
            return Config.getTreasuryCachePath();
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.parenting_nutrition_sub_item_view, parent,false);
            // Fixed width so exactly three cells fill the visible strip; height follows the
            // content.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new ParentingNutritionFoodHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            ParentingNutritionFoodItem item = (ParentingNutritionFoodItem) getItem(position);
            ParentingNutritionFoodHolder viewHolder = (ParentingNutritionFoodHolder) holder;
            // Key and text are set, then the old thumbnail is cleared, because a recycled holder
            // would otherwise show the previous food's image until the new load finishes.
            viewHolder.setKey(item.key);
            viewHolder.setInfo(item);
            viewHolder.setImg(null);
            // Display size is written into the item's FileItem before loading so the loader can
            // request that size; a null avatarItem is still passed on to the loader.
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_nutrition_food_item_thumbnail_width);
                item.avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_nutrition_food_item_thumbnail_height);
            }
            // Requires the holder's context to be an Activity; any other context fails this cast.
            BTImageLoader.loadImage((Activity) context, item.avatarItem, viewHolder);
        }

        /**
         * Runs each time a cell scrolls into view, so one food item can log several "View" events.
         * It also syncs the cell's font, because the setting may have changed while the cell was
         * off screen.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder == null) {
                return;
            }
            if (holder instanceof ParentingNutritionFoodHolder) {
                if(logListener != null) {
                    logListener.onLog("View", holder.logTrackInfo, null);
                }
            }
            holder.onFontChanged();
        }

        /**
         * Calls onFontChanged on every holder between the first and last visible positions.
         * Example: positions 0 to 2 visible refreshes holders 0, 1 and 2. It stops early when
         * there are no items or either position is outside the list, such as -1 before layout.
         */
        public void callBottomMore() {
            if (layoutManager == null || items == null || items.isEmpty()) {
                return;
            }
            int minIndex = layoutManager.findFirstVisibleItemPosition();
            int maxIndex = layoutManager.findLastVisibleItemPosition();
            if (minIndex < 0 || minIndex >= items.size()) {
                return;
            }
            if (maxIndex < 0 || maxIndex >= items.size()) {
                return;
            }
            for (int i = minIndex; i <= maxIndex; i++) {
                // May be null for a position that has no laid-out holder, so each result is
                // checked.
                BaseRecyclerHolder holder = (BaseRecyclerHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if(holder != null) {
                    holder.onFontChanged();
                }
            }
        }
    }
}
