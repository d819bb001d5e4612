/*
 * Inflates the empty-list message layout into this LinearLayout and picks its text from a
 * permission code and whether the viewer is a teacher.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.view.MonitorTextView;

// 设置消息-无消息显示
public class ReceivedEmptyView extends LinearLayout {
    private Context context;
    private MonitorTextView emptyTextView;
    public ReceivedEmptyView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout becomes this view's child and the returned view is
        // this layout itself.
        View view = layoutInflater.inflate(R.layout.lit_class_notice_received_empty, this, true);
        emptyTextView = (MonitorTextView) view.findViewById(R.id.tv_empty);
    }

    /**
     * Only permission values 4 and 7 change the text, each with a teacher and a non-teacher
     * string; any other value leaves the text already shown.
     */
    public void setInfo(boolean isTeacher, int permission) {
        if (permission == 4) {
            if (isTeacher) {
                emptyTextView.setBTText(context.getResources().getString(R.string.str_notice_received_empty));
            } else {
                emptyTextView.setBTText(context.getResources().getString(R.string.str_notice_unreceived_empty));
            }
        }else if (permission == 7) {
            if (isTeacher) {
                emptyTextView.setBTText(context.getResources().getString(R.string.str_work_submited_empty));
            } else {
                emptyTextView.setBTText(context.getResources().getString(R.string.str_work_unsubmited_empty));
            }
        }
    }
}
