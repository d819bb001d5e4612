/*
 * Holder for a network-error row; it fills the prompt with the network-error text and exposes the
 * retry button for the adapter to wire up.
 */
package com.dw.btime.parentv3.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentV3NetErrorHolder extends BaseRecyclerHolder {
    public TextView mEmpty;
    public Button mRetry;

    public ParentV3NetErrorHolder(View itemView) {
        super(itemView);
        mEmpty = itemView.findViewById(R.id.tv_empty_prompt);
        // Unlike the prompt, this button is not null-checked here, so callers must handle a layout
        // without it.
        mRetry = itemView.findViewById(R.id.btn_retry);
        if (mEmpty != null) {
            mEmpty.setText(itemView.getContext().getString(R.string.str_parentv3_net_error));
        }
    }
}
