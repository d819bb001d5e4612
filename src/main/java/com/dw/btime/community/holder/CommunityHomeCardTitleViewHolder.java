/*
 * Holder for a card title row whose item view is itself a MonitorTextView; setInfo writes the
 * item's title into it.
 */
package com.dw.btime.community.holder;

import android.view.View;

import com.dw.btime.community.item.CardTitleItem;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityHomeCardTitleViewHolder extends BaseRecyclerHolder{

    public MonitorTextView mTitleText;

    public CommunityHomeCardTitleViewHolder(View itemView) {
        super(itemView);
        mTitleText = (MonitorTextView)itemView;
    }

    public void setInfo(CardTitleItem cardTitleItem){
        // Only the title is used here; the item's bottom padding is not applied by this holder.
        mTitleText.setBTText(cardTitleItem.getTitle());

    }

}
