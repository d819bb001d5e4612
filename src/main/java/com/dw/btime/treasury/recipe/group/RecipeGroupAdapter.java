/*
 * Binds a list of BaseItem entries into a RecyclerView of section titles and recipe-group rows,
 * choosing the row kind from each item's itemType. Only RecipeGroupItem entries are drawn; any
 * other item at a position leaves its holder untouched. Recipe rows take their image from the
 * item's first file entry. They pass taps to an OnItemClickListener as adapter positions, and
 * report their logTrackInfo to an OnItemLogListener each time they are attached to the window.
 * setItems keeps the caller's list by reference, and onDetach empties that list and drops the
 * activity and click listener.
 */
package com.dw.btime.treasury.recipe.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerImgHolder;

import java.util.List;

public class RecipeGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RECIPE = 1;

    private RecipeGroupActivity activity;
    private List<BaseItem> items;

    private OnItemClickListener itemClickListener;
    private OnItemLogListener itemLogListener;

    /**
     * The RecyclerView argument is not kept. Only the activity is stored, and it supplies
     * resources and the image-loading context during binding.
     */
    RecipeGroupAdapter(RecipeGroupActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
    }

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    /**
     * Empties the list in place, so the same list object held by the caller is emptied as well,
     * then drops the references held here.
     */
    public void onDetach() {
        if (items != null) {
            items.clear();
            items = null;
        }
        activity = null;
        itemClickListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TitleViewHolder casts the inflated root straight to a TextView, so the title layout's
        // root must be one. A view type other than the two constants gets null.
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_recipe_group_title_item, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_RECIPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_recipe_group_recipe_item, parent, false);
            return new GroupViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        if (holder == null || !(baseItem instanceof RecipeGroupItem)) {
            return;
        }
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).setTitle(((RecipeGroupItem) baseItem).title);
        } else if (holder instanceof GroupViewHolder) {
            // The listener reads getAdapterPosition at tap time instead of capturing position, so
            // it reports the row's current place even after earlier inserts or removals. A holder
            // no longer in the adapter gives RecyclerView.NO_POSITION.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            RecipeGroupItem groupItem = (RecipeGroupItem) baseItem;
            groupViewHolder.setName(groupItem.title);
            groupViewHolder.setLogTrackInfo(groupItem.logTrackInfo);
            FileItem imgFileItem = null;
            List<FileItem> fileItemList = baseItem.getAllFileList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                imgFileItem = fileItemList.get(0);
                if (imgFileItem != null) {
                    // A zero width or height means no display size is known, so both are set to
                    // the same square dimension; for example, width 0 and height 120 both become
                    // that resource value. This writes into the item's own FileItem, so later
                    // binds of the same item skip this step.
                    if (imgFileItem.displayHeight == 0 || imgFileItem.displayWidth == 0) {
                        imgFileItem.displayWidth = activity.getResources().getDimensionPixelOffset(
                                R.dimen.recipe_group_recipe_item_pic_width_height);
                        imgFileItem.displayHeight = activity.getResources().getDimensionPixelOffset(
                                R.dimen.recipe_group_recipe_item_pic_width_height);
                    }
                }
            }

            // Called even when the item has no file entry, in which case imgFileItem is null.
            BTImageLoader.loadImage(activity, imgFileItem, groupViewHolder.img);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Fires on every attach, so a row scrolled out and back in reports its logTrackInfo again.
        if (holder != null && holder instanceof GroupViewHolder) {
            if (itemLogListener != null) {
                itemLogListener.onItemLog(((GroupViewHolder) holder).getLogTrackInfo());
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report 0, which is TYPE_TITLE.
        if (items == null || position < 0 || position >= items.size()) {
            return 0;
        }
        BaseItem baseItem = items.get(position);
        return baseItem.itemType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLogListener(OnItemLogListener itemLogListener) {
        this.itemLogListener = itemLogListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLogListener {
        void onItemLog(String logTrackInfo);
    }

    public class GroupViewHolder extends BaseRecyclerImgHolder {

        private TextView nameView;

        private String logTrackInfo;

        GroupViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img_recipe_group_recipe_item_pic);
            nameView = (TextView) itemView.findViewById(R.id.tv_recipe_group_recipe_item_name);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setLogTrackInfo(String logTrackInfo) {
            this.logTrackInfo = logTrackInfo;
        }

        public String getLogTrackInfo() {
            return this.logTrackInfo;
        }

    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

}
