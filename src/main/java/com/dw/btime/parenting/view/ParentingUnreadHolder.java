/*
 * Binds a ParentingUnreadCardItem to a row that acts as one link. setInfo stores the url and the
 * log track info and formats the day and item counts into the text; a tap anywhere on the row
 * hands that url to the listener set through setJumpListener.
 */
package com.dw.btime.parenting.view;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * Row telling how many items came in over the last days; a tap opens the card's url.
 */
public class ParentingUnreadHolder extends BaseRecyclerHolder {
    private TextView unreadTv;
    private String url;
    private OnQbburlJumpListener jumpListener;

    public ParentingUnreadHolder(View itemView) {
        super(itemView);
        unreadTv = itemView.findViewById(R.id.unread_tv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the title row, the url is not checked here; the listener gets whatever
                // setInfo stored, together with the fixed "Click" string.
                if (jumpListener != null) {
                    jumpListener.onJump(url, "Click", logTrackInfo, null);
                }
            }
        });
    }

    public void setJumpListener(OnQbburlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setInfo(ParentingUnreadCardItem item) {
        if (item == null) {
            return;
        }
        url = item.url;
        logTrackInfo = item.logTrackInfo;
        // The format takes day first and itemCount second, so day 3 and itemCount 12 fill its
        // first and second placeholders.
        unreadTv.setText(getResources().getString(R.string.str_parenting_unread_format, item.day, item.itemCount));
    }

    @Override
    public void onFontChanged() {
        BTViewUtils.updateTextSizeAfterFontChange(unreadTv);
    }
}
