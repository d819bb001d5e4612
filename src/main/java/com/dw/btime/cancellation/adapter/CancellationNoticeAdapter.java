/*
 * Feeds the notice list: type 4 items get the next-button layout and all others get the shared
 * title-and-text row. bindText, which the account list also calls, renders the text as HTML with
 * the shared BTMovementMethod. That way link taps go to the listeners registered through
 * setMovementListener. The next listener is read at tap time, so it may be set after binding.
 */
package com.dw.btime.cancellation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.cancellation.CancellationNoticeItem;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * Notice rows (title and text, whose links go to the movement listener) and the trailing type 4
 * row with the next button.
 */
public class CancellationNoticeAdapter extends BaseRecyclerAdapter {
    /**
     * Compared with both viewType and itemType, so it must match the type the screen gives its
     * trailing item.
     */
    private static final int TYPE_NEXT = 4;
    private final Context context;
    private View.OnClickListener nextListener;

    public CancellationNoticeAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
    }

    public void setMovementListener(BTMovementMethod.OnBTMovementListener listener) {
        BTMovementMethod.getInstance().addOnBTMovementListener(listener);
    }

    public void setNextListener(View.OnClickListener listener) {
        this.nextListener = listener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction, not the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_NEXT) {
            return new BaseRecyclerHolder(inflater.inflate(R.layout.cancellation_notice_next, parent, false));
        }
        return new BaseRecyclerHolder(inflater.inflate(R.layout.cancellation_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        BaseItem item = (BaseItem) getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == TYPE_NEXT) {
            holder.itemView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextListener != null) {
                        nextListener.onClick(v);
                    }
                }
            });
        } else if (item instanceof CancellationNoticeItem) {
            CancellationNoticeItem notice = (CancellationNoticeItem) item;
            bindText(holder.itemView, notice.getTitle(), notice.getContect());
        }
    }

    /** Shared by the account list: empty parts are hidden, links in the text are clickable. */
    static void bindText(View itemView, String title, String content) {
        // Both ids must exist in the row; both adapters inflate cancellation_text_item for it.
        TextView titleView = itemView.findViewById(R.id.tv_title);
        TextView contentView = itemView.findViewById(R.id.tv_content);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden.
        titleView.setText(title);
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the markup into spans, and the movement method is what makes
            // link spans respond to taps.
            contentView.setText(Html.fromHtml(content));
            contentView.setMovementMethod(BTMovementMethod.getInstance());
        }
    }
}
