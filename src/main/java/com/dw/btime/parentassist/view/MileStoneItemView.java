/*
 * Renders one entry of a milestone timeline from a MileStoneItem. Position flags decide which
 * connector lines, spacers, the dot, the date label and the count label are shown. onFinishInflate
 * caches the child views by id, so setInfo works only after inflation. Every visibility toggle in
 * setInfo is set on both branches, and the background, bottom line image and padding are reset
 * before their conditional overrides. That lets one view be rebound to items in different
 * positions without keeping stale state.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.MonitorTextView;

public class MileStoneItemView extends RelativeLayout {
    private TextView desTv;
    private TextView titleTv;
    private ImageView evaluationDot;
    private TextView birthTv;
    private MonitorTextView abilityCount;
    private Space topSpace, lineSpace;
    private ImageView topLine, bottomLine;
    private ImageView arrowIv;
    private View contentView;

    public MileStoneItemView(Context context) {
        super(context);
    }

    public MileStoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MileStoneItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids are resolved once after inflation, and setInfo dereferences all of these fields
        // without null checks.
        evaluationDot = findViewById(R.id.evaluation_dot);
        birthTv = findViewById(R.id.birth_tv);
        titleTv = findViewById(R.id.milestone_title_tv);
        desTv = findViewById(R.id.milestone_des_tv);
        topSpace = findViewById(R.id.top_space_help);
        lineSpace = findViewById(R.id.line_space_help);
        topLine = findViewById(R.id.top_line);
        bottomLine = findViewById(R.id.buttom_line);
        abilityCount = findViewById(R.id.ablity_count);
        arrowIv = findViewById(R.id.arrow_iv);
        contentView = findViewById(R.id.milestone_content_view);
    }

    /**
     * A null item is ignored and the view keeps whatever it showed before.
     */
    public void setInfo(MileStoneItem info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.detail)) {
                desTv.setText(info.detail);
                desTv.setVisibility(View.VISIBLE);
            } else {
                desTv.setText("");
                desTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.title)) {
                titleTv.setText(info.title);
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setText("");
                titleTv.setVisibility(View.GONE);
            }
            // Reset to the middle segment first because only the last item of the last group
            // switches to the bottom image; without this a reused view would keep the bottom
            // image.
            bottomLine.setImageResource(R.drawable.ic_evaluation_line_middle);
            if (info.isFirst) {
                topLine.setVisibility(View.VISIBLE);
                topSpace.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
                topSpace.setVisibility(View.GONE);
            }
            // editable == 0 shows the arrow. Any other value hides it with INVISIBLE, which keeps
            // its space so the text column does not shift.
            if (info.editable == 0){
                arrowIv.setVisibility(View.VISIBLE);
            }else {
                arrowIv.setVisibility(View.INVISIBLE);
            }
            // White is the default and is replaced only when the item is both group-last and last,
            // so a reused view drops the bottom background.
            this.setBackgroundColor(Color.WHITE);
            if (info.isGroupLast) {
                lineSpace.setVisibility(View.VISIBLE);
                if (info.isLast) {
                    bottomLine.setImageResource(R.drawable.ic_evaluation_line_buttom);
                    this.setBackgroundResource(R.drawable.evaluation_item_bg_buttom);
                }
            } else {
                lineSpace.setVisibility(View.GONE);
            }
            // Default 12dp top and bottom padding. A born-milestone group head drops the top
            // padding below.
            int pad = ScreenUtils.dp2px(getContext(), 12);
            contentView.setPadding(0,pad, 0,pad);
            if (info.isGroupFirst) {
                evaluationDot.setVisibility(View.VISIBLE);
                // A born milestone has no ability count, so the label is hidden and the top
                // padding removed.
                if (info.bornMilestone){
                    abilityCount.setVisibility(View.GONE);
                    contentView.setPadding(0,0,0,pad);
                }else {
                    abilityCount.setVisibility(View.VISIBLE);
                    // With an empty nickname "" is passed into the same format, so the count still
                    // appears. For example nick "Tom" with groupCount 3 passes ("Tom", 3), and no
                    // nick passes ("", 3).
                    if (!TextUtils.isEmpty(info.babyNick)) {
                        abilityCount.setText(getResources().getString(R.string.str_evaluation_item_format, info.babyNick,info.groupCount));
                    }else {
                        abilityCount.setText(getResources().getString(R.string.str_evaluation_item_format,"",info.groupCount));
                    }
                }


                if (!TextUtils.isEmpty(info.timeStr)) {
                    birthTv.setText(info.timeStr);
                    birthTv.setVisibility(View.VISIBLE);
                } else {
                    birthTv.setText("");
                    // INVISIBLE rather than GONE keeps the date column's width, so rows stay
                    // aligned.
                    birthTv.setVisibility(View.INVISIBLE);
                }
            } else {
                // Rows after the group head hide the dot and date with INVISIBLE, keeping them
                // aligned under the head's timeline column.
                abilityCount.setVisibility(View.GONE);
                birthTv.setVisibility(View.INVISIBLE);
                evaluationDot.setVisibility(View.INVISIBLE);
            }
        }
    }
}
