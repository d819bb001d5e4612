/*
 * Holds one ExpandTextView that shows a tag description, put into its collapsed state once at
 * construction; setContent swaps in new text.
 */
package com.dw.btime.community.posttag.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.goodidea.ExpandTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class PostTagDesHolder extends BaseRecyclerHolder {
    private ExpandTextView desView;
    public PostTagDesHolder(Context context, View itemView) {
        super(itemView);
        desView = (ExpandTextView) itemView.findViewById(R.id.tv_topic_tag_home_item_des);
        desView.setExpand(false);
    }

    public void setContent(String des) {
        // Null or empty input is replaced by "" so that a recycled holder never keeps the previous
        // item's description.
        if (!TextUtils.isEmpty(des)) {
            desView.setOriginalText(des);
        } else {
            desView.setOriginalText("");
        }
    }
}
