/*
 * Renders one completed-tasks group as a row: a week title and one child task view per task. Host
 * code sets the position and both listeners, then calls setInfo, which rebuilds the children from
 * a ParentTaskCompletedUIItem. Each child is built by createTaskView and gets the listeners and
 * position held at that moment. The view references come from the inflated layout in
 * onFinishInflate, so setInfo relies on inflation having finished.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.parentassist.ParentTask;
import com.dw.btime.R;

public class ParentAstCompleteListItemView extends LinearLayout {
    private Context context;
    private TextView weekText;
    private ImageView topLine;
    private ImageView divBlock;
    private ImageView divLine;
    private LinearLayout container;
    /**
     * Both listeners and the position are copied into each child only when it is created, so
     * changing them later reaches existing children only after the next setInfo.
     */
    private ParentAstTaskNewItemView.OnDetailClickListener detailListener;
    private ParentAstTaskNewItemView.OnSelectedListener selectedListener;
    private int position;

    public ParentAstCompleteListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        container = (LinearLayout) findViewById(R.id.viewgroup);
        weekText = (TextView) findViewById(R.id.tv_week);
        topLine = (ImageView) findViewById(R.id.top_line);
        divBlock = (ImageView) findViewById(R.id.div_blok);
        divLine = (ImageView) findViewById(R.id.div_line);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDetailListener(ParentAstTaskNewItemView.OnDetailClickListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setSelectedListener(ParentAstTaskNewItemView.OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setInfo(ParentTaskCompletedUIItem item) {
        if (item != null) {
            if (container != null) {
                // Clears the children from an earlier call, so the group shows only the tasks of
                // this item.
                container.removeAllViews();
            }

            if (item.list != null) {
                for (int i = 0; i < item.list.size(); i++) {
                    ParentTask task = item.list.get(i);
                    // isLast is true only for the final index, e.g. i = 2 in a list of three, even
                    // when that entry is null and gets no view.
                    ParentAstTaskNewItemView view = createTaskView(task, i == item.list.size() - 1);
                    if (view != null) {
                        container.addView(view);
                    }
                }
            }

            if (weekText != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    weekText.setText(item.title);
                } else {
                    // An empty or null title still overwrites, clearing text left by an earlier
                    // setInfo call.
                    weekText.setText("");
                }
            }
        }
    }

    private ParentAstTaskNewItemView createTaskView(ParentTask parentTask, boolean isLast) {
        if (parentTask == null) {
            return null;
        }

        // Inflated without a parent, so the layout's root layout parameters are not applied, and
        // addView in setInfo gives the child the container's defaults.
        ParentAstTaskNewItemView view = (ParentAstTaskNewItemView) LayoutInflater.from(
                context).inflate(R.layout.new_parent_ast_task_item, null);
        view.setDetailListener(detailListener);
        view.setSelectedListener(selectedListener);
        view.setPosition(position);
        view.setInfo(parentTask, isLast);

        return view;
    }
}
