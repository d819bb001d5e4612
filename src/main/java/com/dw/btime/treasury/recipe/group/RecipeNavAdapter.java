/*
 * Shows RecipeGroupItem entries as a navigation list, each row with a title and a selection look
 * taken from the item's isSelected flag. Selected rows show a tag view and a white background,
 * while the others hide the tag and turn transparent. Taps are passed to an OnItemClickListener as
 * the holder's position. The list is held by reference, exactly as given to setItems.
 */
package com.dw.btime.treasury.recipe.group;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class RecipeNavAdapter extends RecyclerView.Adapter<RecipeNavAdapter.NavViewHolder> {

    private RecipeGroupActivity activity;
    private List<BaseItem> items;

    private OnItemClickListener itemClickListener;

    public RecipeNavAdapter(@NonNull RecipeGroupActivity activity) {
        this.activity = activity;
    }

    /**
     * Only swaps the reference. Nothing here tells the RecyclerView to redraw, so a change shows
     * only after the adapter is notified elsewhere.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_recipe_group_nav_item,
                parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        // Items that are not RecipeGroupItem are skipped, so the recycled holder keeps whatever it
        // showed before, including its old click listener.
        if (baseItem instanceof RecipeGroupItem) {
            RecipeGroupItem item = (RecipeGroupItem) baseItem;
            holder.setSelected(item.isSelected);
            holder.setTitle(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read when the tap happens, so it reflects the holder's
                        // place at that moment.
                        itemClickListener.onItemClick(holder.getPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        private View tagView;
        private TextView nameView;

        public NavViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.img_recipe_group_nav_item_tag);
            nameView = (TextView) itemView.findViewById(R.id.tv_recipe_group_nav_item_name);
        }

        public void setSelected(boolean selected) {
            if (selected) {
                BTViewUtils.setViewVisible(tagView);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                BTViewUtils.setViewInVisible(tagView);
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public void setTitle(String title) {
            nameView.setText(title);
        }
    }
}
