/*
 * Slides newly added search-device rows in from the side. Before the add animation each qualifying
 * row is shifted sideways, then it is animated back into place over 500 ms.
 */
package com.dw.btime.hardware.view;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import com.dw.btime.hardware.holder.HdSearchDeviceViewHolder;
import com.dw.btime.util.ScreenUtils;

public class SearchDeviceItemAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        super.preAnimateAddImpl(holder);
        if (holder.getAdapterPosition() == 0) {
            return;
        }
        // Only HdSearchDeviceViewHolder rows after position 2 move. Position 0 returns above, and
        // rows 1 and 2 get only the base preparation.
        if (holder instanceof HdSearchDeviceViewHolder && holder.getAdapterPosition() > 2) {
            int position = holder.getAdapterPosition();
            // The shift is a quarter of the screen width minus 50dp: 1080px wide with 50dp as
            // 150px gives 930 / 4 = 232px after integer division. Odd positions start to the
            // right, even ones to the left.
            int offset = (ScreenUtils.getScreenWidth(holder.itemView.getContext()) - ScreenUtils.dp2px(holder.itemView.getContext(), 50.0F)) / 4;
            if (position % 2 == 1) {
                holder.itemView.setTranslationX(offset);
            } else {
                holder.itemView.setTranslationX(-offset);
            }
        }

    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        if (holder.getAdapterPosition() == 0) {
            return;
        }
        if (holder instanceof HdSearchDeviceViewHolder && holder.getAdapterPosition() > 2) {
            ViewCompat.animate(holder.itemView).translationX(0).setDuration(500).setListener(new DefaultAddVpaListener(holder)).start();
        }

    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
    }
}
