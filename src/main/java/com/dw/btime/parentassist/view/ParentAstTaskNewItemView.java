/*
 * Shows a task row inflated from XML. onFinishInflate finds the child views and wires two clicks:
 * the detail text reports onDetail, and the whole row reports onSelected. Both pass the position
 * and task id held in fields. setInfo copies a ParentTask's id, description, detail visibility and
 * status icon, and aligns the bottom line to the left edge for the first row or under the title
 * for the others. setPosition and setInfo must run on each bind so the callbacks carry the current
 * row.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.parentassist.ParentTask;

public class ParentAstTaskNewItemView extends RelativeLayout {
    private ImageView selectIcon;
    private TextView titleView;
    private TextView detailView;
    private ImageView lineIcon;

    private OnDetailClickListener detailListener;
    private int position;
    private int taskId;

    private OnSelectedListener selectedListener;
    /**
     * Only the inflation constructor exists, and the child views are looked up in onFinishInflate,
     * so this row must be created from XML.
     */
    public ParentAstTaskNewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectIcon = findViewById(R.id.iv_select);
        titleView = findViewById(R.id.title_tv);
        lineIcon = findViewById(R.id.line_iv);
        detailView = findViewById(R.id.tv_detail);
        // Because the detail text has its own click listener, tapping it is handled there and not
        // by the row's selection listener below.
        detailView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(detailListener != null){
                    detailListener.onDetail(position, taskId);
                }
            }
        });
        setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(selectedListener != null){
                    selectedListener.onSelected(position, taskId);
                }
            }
        });
    }


    public void setPosition(int position) {
        this.position = position;
    }
    public void setDetailListener(OnDetailClickListener listener){
        this.detailListener = listener;
    }

    public void setSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setInfo(ParentTask task, boolean isFirst){
        if(task == null){
            return;
        }
        // A null task id leaves the previous taskId in place, so a reused view keeps reporting the
        // id from its last bind.
        if(task.getTaskId() != null){
            taskId = task.getTaskId();
        }
        if (!TextUtils.isEmpty(task.getDes())) {
            titleView.setText(task.getDes());
        } else {
            titleView.setText("");
        }
        if(!TextUtils.isEmpty(task.getDetails())){
            detailView.setVisibility(VISIBLE);
        }else{
            detailView.setVisibility(GONE);
        }
        // A null status is treated as 0 and shows the uncompleted icon.
        int status = 0;
        if(task.getStatus() != null){
            status = task.getStatus();
        }
        if(status == 1){
            selectIcon.setImageResource(R.drawable.ic_parent_ast_task_compelete);
        }else{
            selectIcon.setImageResource(R.drawable.ic_parent_ast_task_uncompelete);
        }
        LayoutParams layoutParams = (LayoutParams) lineIcon.getLayoutParams();
        if(layoutParams == null){
            // When the line has no layout params, full-width params 1 px high are used.
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        }
        if(isFirst){
            // Passing 0 as the anchor clears ALIGN_LEFT, so the line starts at the parent's left
            // edge; this also undoes the title alignment on a reused view.
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
        }else{
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineIcon.setLayoutParams(layoutParams);
    }
    public interface OnDetailClickListener{
        void onDetail(int position, int taskId);
    }

    public interface OnSelectedListener{
        void onSelected(int position, int taskId);
    }
}
