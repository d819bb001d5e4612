/*
 * Holder for an empty-list row; it sets the prompt to the empty-task message once, at
 * construction.
 */
package com.dw.btime.parentv3.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentV3EmptyHolder extends BaseRecyclerHolder {
    public TextView mEmpty;

    public ParentV3EmptyHolder(View itemView) {
        super(itemView);
        mEmpty = itemView.findViewById(R.id.tv_empty_prompt);
        // The layout may lack the prompt view, and then no text is set.
        if (mEmpty != null) {
            mEmpty.setText(itemView.getContext().getString(R.string.str_parentv3_task_empty_task_content));
        }
    }
}
