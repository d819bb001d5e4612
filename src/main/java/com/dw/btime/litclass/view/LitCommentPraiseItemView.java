/*
 * Shows the praise section of an activity: a title line and a praise text. setInfo reads
 * praiseData and praiseStr from a LitActivityItem, and both views are bound in onFinishInflate.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class LitCommentPraiseItemView extends LinearLayout {


    public LitCommentPraiseItemView(Context context) {
        super(context);
    }

    public LitCommentPraiseItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LitCommentPraiseItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView titleView;
    private TextView praiseView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title_tv);
        praiseView = (TextView) findViewById(R.id.praise_tv);
    }

    public void setInfo(LitActivityItem info) {
        if (info != null) {
            // Without praiseData, both the title and the praise text are hidden; a null info
            // leaves everything unchanged.
            if (info.praiseData != null) {
                titleView.setVisibility(VISIBLE);
                // The title uses the praise description, or the default praise-baby title when the
                // description is empty.
                if (!TextUtils.isEmpty(info.praiseData.getDes())) {
                    titleView.setText(info.praiseData.getDes());
                } else {
                    titleView.setText(R.string.str_lit_class_praise_baby_title);
                }
                // When praiseStr is empty, the title set just above is replaced by the shorter
                // praise string and the praise text is cleared and hidden.
                if (!TextUtils.isEmpty(info.praiseStr)) {
                    praiseView.setText(info.praiseStr);
                    praiseView.setVisibility(VISIBLE);
                } else {
                    titleView.setText(R.string.str_lit_class_praise);
                    praiseView.setText("");
                    praiseView.setVisibility(GONE);
                }
            } else {
                titleView.setVisibility(GONE);
                praiseView.setVisibility(GONE);
            }
        }
    }
}
