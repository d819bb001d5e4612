/*
 * Row shown when no baby is linked; tapping its relate-baby text forwards the click to a listener
 * registered by the owner.
 */
package com.dw.btime.hardware.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class HdNoBabyBindHolder extends BaseRecyclerHolder {
    private OnToBindListener toBindListener;

    private TextView relateBabyView;
    public HdNoBabyBindHolder(View itemView) {
        super(itemView);
        relateBabyView = (TextView) findViewById(R.id.relate_baby_tv);
        relateBabyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setToBindListener supplies a listener, taps do nothing.
                if(toBindListener != null) {
                    toBindListener.toBind();
                }
            }
        });
    }

    public static int getLayoutId() {
        return R.layout.hd_no_baby_bind_item_view;
    }

    public interface OnToBindListener {
        void toBind();
    }

    /**
     * Replaces any earlier listener; passing null turns clicks off again.
     */
    public void setToBindListener(OnToBindListener listener) {
        this.toBindListener = listener;
    }
}
