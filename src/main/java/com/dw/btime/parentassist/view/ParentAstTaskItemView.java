/*
 * Renders one task row. The constructor inflates the row layout into this view and wires the
 * detail text so that a click reports the stored position to the listener. setInfo fills in the
 * description, a completed or uncompleted icon, and whether the detail link is shown, all from a
 * ParentAstTaskItem. It also moves the bottom divider so it starts under the description text,
 * except for the last item, where it starts at the left edge. setPosition has to be called on each
 * bind so that clicks report the correct row.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class ParentAstTaskItemView extends LinearLayout{
    private TextView desView;
    private TextView detailView;
    private TextView dividerView;
    private OnDetailClickListener listener;
    private int position;
    public ParentAstTaskItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added under this view and the returned view is this
        // view itself, so the lookups below search this row's own children.
        View view = inflater.inflate(R.layout.parent_ast_task_item, this, true);
        desView = view.findViewById(R.id.tv_des);
        detailView = view.findViewById(R.id.tv_detail);
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that happen before setListener are ignored, and the reported position is
                // whatever setPosition last stored, which is 0 by default.
                if(listener != null){
                    listener.onDetail(position);
                }
            }
        });
        dividerView = view.findViewById(R.id.tv_divider_bottom);
    }

    public void setInfo(ParentAstTaskItem item){
        if(item != null) {
            if (!TextUtils.isEmpty(item.des)) {
                desView.setText(item.des);
            } else {
                // The text is cleared explicitly so that a reused row does not keep the previous
                // item's description.
                desView.setText("");
            }
            Drawable drawable;
            // Only status 1 counts as completed; any other value shows the uncompleted icon.
            if(item.status == 1){
                drawable = getResources().getDrawable(R.drawable.ic_parent_ast_task_compelete);
            }else{
                drawable = getResources().getDrawable(R.drawable.ic_parent_ast_task_uncompelete);
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // here to the icon's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            desView.setCompoundDrawables(drawable, null, null, null);
            if(!TextUtils.isEmpty(item.details)){
                detailView.setVisibility(VISIBLE);
            }else{
                detailView.setVisibility(GONE);
            }
            // The cast requires the divider's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            if(item.last){
                layoutParams.leftMargin = 0;
            }else{
                // The inset is the description's left margin plus its drawable padding plus the
                // icon width, which puts the divider's start under the start of the text. For
                // example, 15 + 10 + 20 gives 45 px.
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.parent_ast_task_item_des_margin_left)
                        + getResources().getDimensionPixelSize(R.dimen.parent_ast_task_item_des_drawable_padding)
                        + drawable.getMinimumWidth();
            }
            dividerView.setLayoutParams(layoutParams);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnDetailClickListener listener) {
        this.listener = listener;
    }

    public interface OnDetailClickListener{
        void onDetail(int position);
    }
}
