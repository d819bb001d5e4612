/*
 * Wraps an EventTopicListItemView in a recycler holder and forwards binding and bottom-line
 * visibility to it. If the item view is of another type, the forwarding calls are skipped.
 */
package com.dw.btime.event.view;

import android.graphics.Bitmap;
import android.view.View;

import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class EventTopicItemViewHolder extends BaseRecyclerHolder {

    private EventTopicListItemView listItemView;

    public EventTopicItemViewHolder(View itemView) {
        super(itemView);
        if (itemView instanceof EventTopicListItemView) {
            listItemView = (EventTopicListItemView) itemView;
        }

    }

    public void setInfo(final EventTopicItem item){
        if(listItemView != null){
            listItemView.setInfo(item);
        }
    }

    /**
     * The row view itself serves as the image-load target. Returns null if the holder wraps
     * another view type.
     */
    public ITarget<Bitmap> getThumbTarget() {
        return listItemView;
    }

    public void hideBottomLine(){
        if(listItemView != null){
            listItemView.hideBottomLine();
        }
    }

    public void showBottomLine(){
        if(listItemView != null){
            listItemView.showBottomLine();
        }
    }
}
