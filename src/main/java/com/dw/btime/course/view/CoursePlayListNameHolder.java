/*
 * Binds the header row of the playlist panel. It shows a course name and passes taps on its close
 * icon to the registered OnPlayListCloseListener; with no listener set, a tap does nothing.
 * fitUITop moves the row down by a top margin, such as a status bar height.
 */
package com.dw.btime.course.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.OnPlayListCloseListener;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

public class CoursePlayListNameHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private TextView nameView;
    private OnPlayListCloseListener listener;


    public CoursePlayListNameHolder(View itemView) {
        super(itemView);
        ImageView closeView = (ImageView) itemView.findViewById(R.id.close_iv);
        nameView = (TextView) itemView.findViewById(R.id.name_tv);
        closeView.setOnClickListener(this);
    }

    public void setListener(OnPlayListCloseListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        // A null or empty name clears the text, so a recycled header never keeps the previous
        // course name.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        } else {
            nameView.setText("");
        }
    }

    public void fitUITop(int fitTop) {
        if (itemView != null) {
            // The cast assumes the item view sits inside a RelativeLayout, because any other
            // parent's params would throw here. Setting the params back triggers a new layout pass
            // with the changed margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = fitTop;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onPlayListClose();
        }
    }
}
