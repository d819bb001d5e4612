/*
 * Feeds the account list. viewType picks the header layout or the shared text-row layout, and
 * binding checks the item's type again to wire the close button or to fill title and text. Text
 * rows are filled by CancellationNoticeAdapter.bindText, so both lists render their rows the same
 * way. The close click reads closeListener when tapped, so setting it after binding still works.
 */
package com.dw.btime.cancellation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.cancellation.CancellationAccountItem;
import com.dw.btime.view.BTMovementMethod;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

/**
 * What stands in the way of cancelling: a type 1 header with the close button, then one type 2
 * row per verification item.
 */
public class CancellationAccountAdapter extends BaseRecyclerAdapter {
    /**
     * Compared with both viewType and itemType, so it must match the type the screen gives its
     * header item.
     */
    private static final int TYPE_HEAD = 1;
    private View.OnClickListener closeListener;

    public CancellationAccountAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setMovementListener(BTMovementMethod.OnBTMovementListener listener) {
        // Registers on the shared BTMovementMethod instance that bindText puts on every text row,
        // so link taps in these rows reach this listener.
        BTMovementMethod.getInstance().addOnBTMovementListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD) {
            return new BaseRecyclerHolder(inflater.inflate(R.layout.cancellation_account_head, parent, false));
        }
        return new BaseRecyclerHolder(inflater.inflate(R.layout.cancellation_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Items that are neither the header nor a CancellationAccountItem bind nothing.
        BaseItem item = (BaseItem) getItem(position);
        if (item == null) {
            return;
        }
        if (item.itemType == TYPE_HEAD) {
            holder.itemView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClick(v);
                    }
                }
            });
        } else if (item instanceof CancellationAccountItem) {
            CancellationAccountItem row = (CancellationAccountItem) item;
            CancellationNoticeAdapter.bindText(holder.itemView, row.getTitle(), row.getContect());
        }
    }
}
