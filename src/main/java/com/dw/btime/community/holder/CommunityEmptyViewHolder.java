/*
 * Holder for the empty-state row of a community list. The constructor stretches the row to fill
 * the list, and setInfo picks the message and the visibility of a new-topic button depending on
 * whether the list is the user's own home.
 */
package com.dw.btime.community.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.item.CommunityEmptyItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommunityEmptyViewHolder extends BaseRecyclerHolder {
    private TextView tipText;
    private TextView newTopicText;


    public CommunityEmptyViewHolder(View itemView) {
        super(itemView);
        // Forces MATCH_PARENT in both directions, creating params if the inflated view has none,
        // so the empty message takes up the whole list area.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if(params == null){
            params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT);
        }else {
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            params.height = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(params);
        tipText = itemView.findViewById(R.id.tip_tv);
        newTopicText = itemView.findViewById(R.id.new_topic_tv);
    }

    /**
     * On the user's own home the button follows item.isShowTopicBtn and the "my" text is used.
     * Elsewhere the button is always hidden and the general text is shown. item must not be null.
     */
    public void setInfo(CommunityEmptyItem item , boolean isOneselfHome){
        if (isOneselfHome) {
            if (item.isShowTopicBtn) {
                BTViewUtils.setViewVisible(newTopicText);
            }else{
                BTViewUtils.setViewGone(newTopicText);
            }
            tipText.setText(item.getMyEmptyText());
        }else {
            newTopicText.setVisibility(View.GONE);
            tipText.setText(item.getEmptyText());
        }
    }

    /**
     * The listener only fires when the button is visible, and that happens only on the user's own
     * home.
     */
    public void setOnNewTopicClickListener(View.OnClickListener onClickListener){
        newTopicText.setOnClickListener(onClickListener);
    }
}
