/*
 * Shows one parenting-assistant task with its title, description, optional "read more" link, a
 * completion flag and a button that toggles completion. setInfo stores the item's id, url and
 * tracking info in fields that the click handlers wired in onFinishInflate read later. The toggle
 * handler works out the requested action from the button's current label, which
 * updateOperateButton sets, then logs it and reports it to the OnCompleteListener. The owner can
 * later call updateCompleteStatus to redraw the button and flag without a full rebind.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.OnQbbUrlJumpListener;
import com.dw.btime.R;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.MonitorTextView;

public class ParentTaskPageItemView extends FrameLayout {
    private MonitorTextView titleView;
    private MonitorTextView desView;
    private TextView operateBtn;
    private MonitorTextView moreReadView;
    private TextView readMoreTag;
    private ImageView completeFlag;

    /**
     * Id passed back to the complete listener; a null id from the item becomes 0.
     */
    private int itemId;
    private OnCompleteListener listener;

    /**
     * Target passed to the jump listener when either "read more" view is tapped; the arrow icon
     * appears only when it is non-empty.
     */
    private String url;
    private String logTrackInfo;
    private OnQbbUrlJumpListener jumpListener;

    public ParentTaskPageItemView(Context context) {
        super(context);
    }

    public ParentTaskPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        completeFlag = (ImageView) findViewById(R.id.complete_flag);
        titleView = (MonitorTextView) findViewById(R.id.title_tv);
        operateBtn = (TextView) findViewById(R.id.operate_btn);
        moreReadView = (MonitorTextView) findViewById(R.id.more_read_tv);
        readMoreTag = (TextView) findViewById(R.id.read_more_tag);
        desView = (MonitorTextView) findViewById(R.id.des_tv);

        // The click reports the action the button offers, not the current state: a label equal to
        // the "complete" string gives status true, and any other label gives false.
        View.OnClickListener listener = BTViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status = false;
                try {
                    status = operateBtn.getText().toString().equals(getResources().getString(R.string.str_parent_new_task_complete));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a listener nothing is logged or reported.
                if (ParentTaskPageItemView.this.listener != null) {
                    if (status) {
                        AliAnalytics.logParentingV3("Parent_Assist_Task_Detail", "Complete", ParentTaskPageItemView.this.logTrackInfo);
                    } else {
                        AliAnalytics.logParentingV3("Parent_Assist_Task_Detail", "Cancel", ParentTaskPageItemView.this.logTrackInfo);
                    }
                    ParentTaskPageItemView.this.listener.onComplete(itemId, status);
                }
            }
        });
        operateBtn.setOnClickListener(listener);

        // One handler is shared by the text and its tag, so tapping either logs one click and
        // jumps to the stored url.
        View.OnClickListener readClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpListener != null) {
                    AliAnalytics.logParentingV3("Parent_Assist_Task_Detail", "Click", logTrackInfo);
                    jumpListener.onJump(url);
                }
            }
        };
        moreReadView.setOnClickListener(readClickListener);
        readMoreTag.setOnClickListener(readClickListener);
    }

    public void setJumpListener(OnQbbUrlJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * taskItem must be non-null, and onFinishInflate must already have bound the views.
     */
    public void setInfo(AssistantTaskItem taskItem) {
        itemId = taskItem.getItemId() == null ? 0 : taskItem.getItemId().intValue();
        url = taskItem.getUrl();
        logTrackInfo = taskItem.getLogTrackInfo();
        if (!TextUtils.isEmpty(taskItem.getTitle())) {
            titleView.setBTText(taskItem.getTitle());
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(taskItem.getDes())) {
            desView.setBTText(taskItem.getDes());
        } else {
            desView.setText("");
        }

        if (!TextUtils.isEmpty(taskItem.getMoreInfo())) {
            moreReadView.setBTText(taskItem.getMoreInfo());
            moreReadView.setVisibility(VISIBLE);
            readMoreTag.setVisibility(VISIBLE);
        } else {
            moreReadView.setText("");
            moreReadView.setVisibility(GONE);
            readMoreTag.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(url)) {
            moreReadView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_arrow, 0);
        } else {
            moreReadView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        boolean complete;
        // A missing complete value counts as complete.
        if (taskItem.getComplete() == null) {
            complete = true;
        } else {
            complete = taskItem.getComplete();
        }

        // A missing status counts as 0, which takes the path that shows the operate button.
        int status = taskItem.getStatus() == null ? 0 : taskItem.getStatus();
        if (complete) {
            completeFlag.setImageResource(R.drawable.ic_parent_task_complete);
            completeFlag.setVisibility(VISIBLE);
        } else {
            completeFlag.setVisibility(GONE);
        }
        // For example, status 1 with complete false shows the "uncomplete" icon and hides the
        // button, while status 0 with complete false hides the flag and shows a yellow "complete"
        // button.
        if (status == 1) {
            // status 1 has no operate button
            if (!complete) {
                completeFlag.setImageResource(R.drawable.ic_parent_task_uncomplete);
                completeFlag.setVisibility(VISIBLE);
            }
            // INVISIBLE keeps the button's space so the row layout does not move.
            operateBtn.setVisibility(INVISIBLE);
        } else {
            operateBtn.setVisibility(VISIBLE);
            updateOperateButton(complete);
        }

    }

    /**
     * The label written here is the same text the click handler compares against, so the two must
     * use the same string resources.
     */
    private void updateOperateButton(boolean complete) {
        if (operateBtn == null) {
            return;
        }
        if (complete) {
            //已完成可以取消
            operateBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_parent_task_cancel, 0, 0, 0);
            operateBtn.setBackgroundColor(Color.TRANSPARENT);
            // Grey text on a transparent background marks the cancel action; the yellow-background
            // branch below is for completing.
            operateBtn.setTextColor(0xff929db5);
            operateBtn.setText(R.string.str_parent_new_task_cancel);
        } else {
            operateBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            operateBtn.setBackgroundResource(R.drawable.btn_yellow_bg);
            operateBtn.setTextColor(0xffffffff);
            operateBtn.setText(R.string.str_parent_new_task_complete);
        }
    }

    /**
     * Changes only the button's look and the flag, not the button's visibility, so a status 1 row
     * whose button was hidden stays hidden.
     */
    public void updateCompleteStatus(boolean complete) {
        updateOperateButton(complete);
        if (completeFlag == null) {
            return;
        }
        if (complete) {
            completeFlag.setImageResource(R.drawable.ic_parent_task_complete);
            completeFlag.setVisibility(VISIBLE);
        } else {
            // An incomplete state hides the flag here instead of showing the "uncomplete" icon.
            completeFlag.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the view is detached, taps are no longer reported until setListener is called
        // again.
        listener = null;
    }

    public interface OnCompleteListener {
        void onComplete(int itemId, boolean complete);
    }

}
