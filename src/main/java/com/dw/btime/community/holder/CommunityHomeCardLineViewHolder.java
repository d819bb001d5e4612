/*
 * Holder for a card separator row; it binds no data and shows the item view as inflated.
 */
package com.dw.btime.community.holder;

import android.view.View;

import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityHomeCardLineViewHolder extends BaseRecyclerHolder{


    public CommunityHomeCardLineViewHolder(View itemView) {
        super(itemView);
    }
}
