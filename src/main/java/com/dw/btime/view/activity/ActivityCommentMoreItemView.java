/*
 * A text row that reports a tap as an "all comments" request for one activity through the shared
 * comment listener, passing comment id 0 and true. Its text is a plural-aware "view all" label.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.TextViewEx;

public class ActivityCommentMoreItemView extends TextViewEx {

    private long actId;
    private ActiListItemView.OnCommentClickListener commentClickListener;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        commentClickListener = listener;
    }

    public ActivityCommentMoreItemView(Context context) {
        super(context);
    }

    public ActivityCommentMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCommentMoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(commentClickListener != null) {
                    commentClickListener.onCommentClick(actId, 0, true);
                }
            }
        });
        // A fixed 15 sp base size; changeLargeTextSize() adjusts it only when the large-font
        // setting is on.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    public void changeLargeTextSize() {
        if (BTEngine.singleton().getConfig().isLargeFont()) {
            BTViewUtils.updateTextSizeAfterFontChange(this);
        }
    }

    public void setInfo(int count, long actId) {
        this.actId = actId;
        // The count picks the plural form and also fills the format argument, so 1 and 5 can use
        // different wording.
        String text = getResources().getQuantityString(R.plurals.str_comment_view_all, count, count);
        setText(text);
    }
}
