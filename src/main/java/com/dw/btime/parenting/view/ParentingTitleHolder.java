/*
 * Binds a ParentingTitleItem to a card's title row. setInfo stores the more url and the log track
 * info that the more link's click handler reads later, and it shows the link only when there is a
 * url, so a visible link has something to open. The listener comes separately through
 * setJumpListener.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.parenting.interfaces.OnQbburlJumpListener;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * Section title of a card, with a "more" link when the card has a more url.
 */
public class ParentingTitleHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private TextView moreTv;
    private View divView;
    private String moreUrl;
    private OnQbburlJumpListener jumpListener;

    public ParentingTitleHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.title_tv);
        moreTv = itemView.findViewById(R.id.more_tv);
        divView = itemView.findViewById(R.id.div_view);
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check matches the visibility rule, and a tap does nothing if no
                // listener was set; the listener gets the fixed "Click_More" string, the stored
                // logTrackInfo and a null last argument.
                if (jumpListener != null && !TextUtils.isEmpty(moreUrl)) {
                    jumpListener.onJump(moreUrl, "Click_More", logTrackInfo, null);
                }
            }
        });
    }

    public void setJumpListener(OnQbburlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setInfo(ParentingTitleItem item) {
        if (item == null) {
            return;
        }
        moreUrl = item.moreUrl;
        logTrackInfo = item.logTrackInfo;
        titleTv.setText(item.title == null ? "" : item.title);
        if (TextUtils.isEmpty(moreUrl)) {
            BTViewUtils.setViewGone(moreTv);
        } else {
            BTViewUtils.setViewVisible(moreTv);
        }
        // showDiv is taken from the item as it was built, not worked out from this row's position.
        if (item.showDiv) {
            BTViewUtils.setViewVisible(divView);
        } else {
            BTViewUtils.setViewGone(divView);
        }
    }

    @Override
    public void onFontChanged() {
        BTViewUtils.updateTextSizeAfterFontChange(titleTv);
        BTViewUtils.updateTextSizeAfterFontChange(moreTv);
    }
}
