/*
 * Builds a section title row by inflating its layout into itself; setInfo then fills the title and
 * shows or hides the more link and the bottom line. The more link's click handler is wired once in
 * the constructor and reads the url, type and listener fields only when tapped, so it reports the
 * values from the last setInfo and setListener calls.
 */
package com.dw.btime.parentassist.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Section title row of the parent-assist list: the title, an optional "more" link that reports the
 * section's url and type, and an optional bottom line.
 */
public class ParentAstListTitleView extends LinearLayout {
    private TextView titleView;
    private View moreView;
    private View lineView;
    private String url;
    private int asType;
    private OnAstMoreClickListener listener;

    public ParentAstListTitleView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.parent_ast_list_title_view, this, true);
        titleView = view.findViewById(R.id.tv_title);
        moreView = view.findViewById(R.id.tv_more);
        lineView = view.findViewById(R.id.tv_divider_bottom);
        // Taps do nothing until setListener is called; before any setInfo call the handler would
        // report a null url and type 0.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAstMoreClick(url, asType);
                }
            }
        });
    }

    public void setInfo(String title, boolean more, String url, int asType, boolean needLine) {
        this.url = url;
        this.asType = asType;
        titleView.setText(title);
        moreView.setVisibility(more ? VISIBLE : GONE);
        lineView.setVisibility(needLine ? VISIBLE : GONE);
    }

    public void setListener(OnAstMoreClickListener listener) {
        this.listener = listener;
    }

    public interface OnAstMoreClickListener {
        void onAstMoreClick(String moreUrl, int asType);
    }
}
