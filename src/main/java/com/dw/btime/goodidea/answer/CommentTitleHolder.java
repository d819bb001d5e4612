/*
 * Shows a section title in a recycler row by writing the item's title into the tv_comment_title
 * text view.
 */
package com.dw.btime.goodidea.answer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CommentTitleHolder extends BaseRecyclerHolder {
    private TextView titleView;

    public CommentTitleHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_comment_title);
    }

    public void setInfo(CommentTitleItem item) {
        if (item == null) {
            return;
        }
        // A null or empty title sets the text to "" explicitly, so a recycled row does not keep
        // the previous item's title.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }
    }
}
