/*
 * Binds one ActRangeGroupItem to the row's child views. onFinishInflate looks those views up, so
 * it must have run before setInfo is called. setInfo stores the bound rangeId, and the edit button
 * hands that id to the OnGroupOperListener. setInfo also sets the separator lines: no top line on
 * the first row, and at the bottom either the full line or a middle line joining the rows below.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * A view-range row (inflated from act_range_group_item): select mark, name, member titles, and an
 * edit button for the user's own ranges (id 0 or more).
 */
public class ActRangeGroupItemView extends LinearLayout {

    public interface OnGroupOperListener {
        void onEdit(long rangeId);
    }

    private ImageView selectIconView;
    private TextView nameView;
    private TextView membersView;
    private View editView;
    private View topLineView;
    private View bottomLineView;
    private View bottomMiddleLineView;
    /**
     * Id of the item bound last; the edit click reports this value.
     */
    private long rangeId;
    private OnGroupOperListener listener;

    public ActRangeGroupItemView(Context context) {
        super(context);
    }

    public ActRangeGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectIconView = (ImageView) findViewById(R.id.iv_select);
        nameView = (TextView) findViewById(R.id.tv_name);
        membersView = (TextView) findViewById(R.id.tv_members);
        editView = findViewById(R.id.iv_edit);
        topLineView = findViewById(R.id.iv_top_line);
        bottomLineView = findViewById(R.id.iv_bottom_line);
        bottomMiddleLineView = findViewById(R.id.iv_bottom_middle_line);
        // A click with no listener set does nothing.
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(rangeId);
                }
            }
        });
    }

    public void setOnGroupOperListener(OnGroupOperListener listener) {
        this.listener = listener;
    }

    /**
     * relativeExpanded: relative rows are shown below, so the selected-relatives range (-1002)
     * links down to them when it is selected.
     */
    public void setInfo(ActRangeGroupItem item, boolean relativeExpanded) {
        if (item == null) {
            return;
        }
        rangeId = item.rangeId;
        nameView.setText(item.name == null ? "" : item.name);
        // An empty or null member list hides that line, so the row shows only the name.
        if (TextUtils.isEmpty(item.members)) {
            membersView.setVisibility(GONE);
        } else {
            membersView.setVisibility(VISIBLE);
            membersView.setText(item.members);
        }
        // A selected row shows the green mark when enabled and the grey mark when disabled; an
        // unselected row shows the same mark either way.
        if (item.selected) {
            selectIconView.setImageResource(item.enable ? R.drawable.list_ic_circle_sel_green : R.drawable.list_ic_circle_sel_dis);
        } else {
            selectIconView.setImageResource(R.drawable.list_ic_circle_nor);
        }
        // Disabled rows are drawn at half opacity, and clicks still reach them.
        setAlpha(item.enable ? 1.0f : 0.5f);
        // Negative ids, such as -1002, get no edit button.
        editView.setVisibility(item.rangeId >= 0 ? VISIBLE : GONE);
        topLineView.setVisibility(item.first ? GONE : VISIBLE);
        // e.g. range -1002, selected, with relatives expanded: the middle line shows and the full
        // bottom line is hidden even when item.bottom is true. If any of the three conditions
        // fails, the middle line hides and the full line follows item.bottom.
        boolean linkDown = item.rangeId == -1002L && item.selected && relativeExpanded;
        bottomMiddleLineView.setVisibility(linkDown ? VISIBLE : GONE);
        bottomLineView.setVisibility(item.bottom && !linkDown ? VISIBLE : GONE);
    }
}
