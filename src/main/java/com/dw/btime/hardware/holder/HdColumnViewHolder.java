/*
 * Column header row whose only behavior is passing clicks on its "more" text to an
 * onMoreAlbumClickListener.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdColumnViewHolder extends BaseRecyclerHolder {
    private TextView moreView;
    public HdColumnViewHolder(View itemView) {
        super(itemView);
        moreView = itemView.findViewById(R.id.more_tv);
    }

    /**
     * Each bind replaces the previous click listener; with a null listener, clicks do nothing.
     */
    public void setInfo(final onMoreAlbumClickListener clickListener){
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onMoreAlbumClick(v);
                }
            }
        });
    }

    public static int getLayoutId() {
        return R.layout.item_hd_main_column;
    }


    public interface onMoreAlbumClickListener {
        void onMoreAlbumClick(View v);
    }
}
