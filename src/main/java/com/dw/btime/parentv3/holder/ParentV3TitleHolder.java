/*
 * Holder that only looks up a title and a subtitle view; whoever binds the row sets their text
 * through the public fields.
 */
package com.dw.btime.parentv3.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class ParentV3TitleHolder extends BaseRecyclerHolder {

    public TextView mTitle;
    public TextView mSubTitle;

    public ParentV3TitleHolder(View view) {
        super(view);
        mTitle = view.findViewById(R.id.tv_title);
        mSubTitle = view.findViewById(R.id.tv_sub_title);
    }
}
