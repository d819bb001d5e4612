/*
 * Builds one row per item from the babylist_item layout, fills it from a Common.BabyItem and
 * starts the avatar load through BTImageLoader with the owning fragment. The items list comes from
 * the base adapter. Entries that are not BabyItem, and holders that are not BabyViewHolder, are
 * left unbound.
 */
package com.dw.btime.fragment.tools.babylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.BaseFragment;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.Common;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class DefaultBabyListAdapter extends BaseRecyclerAdapter{
    private BaseFragment fragment;
    public static final int TYPE_BABY = 1;

    DefaultBabyListAdapter(BaseFragment fragment, RecyclerView recyclerView){
        super(recyclerView);
        this.fragment = fragment;
    }
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.babylist_item, parent, false);
        return new BabyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Skips the bind when the list is not set or the position is stale, so no out-of-range get
        // is made.
        if (items == null || position < 0 || position >= items.size()){
            return;
        }
        BaseItem item = items.get(position);
        if(item instanceof Common.BabyItem) {
            if(holder instanceof BabyViewHolder){
                Common.BabyItem info = (Common.BabyItem) item;
                BabyViewHolder babyHolder = (BabyViewHolder) holder;
                // The arrow is off, the video icon shows only for parent entries, and the task
                // count is on.
                babyHolder.setInfo(info, false, info.isParent, true);
                // Only the final row gets the last-row line style; with 3 items, only position 2
                // does.
                babyHolder.setBottomLineStyle(position == getItemCount() - 1);
                if (item.avatarItem != null) {
                    // The square list-icon size is written onto the avatar item before loadImage
                    // receives it.
                    item.avatarItem.isSquare = true;
                    item.avatarItem.displayWidth = BTEngine.singleton().getContext().getResources().getDimensionPixelOffset(R.dimen.list_headicon_width);
                    item.avatarItem.displayHeight = BTEngine.singleton().getContext().getResources().getDimensionPixelOffset(R.dimen.list_headicon_height);
                }
                BTImageLoader.loadImage(fragment, item.avatarItem, babyHolder.getAvatarView());
            }
        }
    }

    @Override
    public String getCacheDir() {
        return null;
    }
}
