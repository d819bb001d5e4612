/*
 * Gives the warning pager pages that are inflated on demand. Each page shows its position as a
 * step count and wires its three buttons to one OperateListener. The page view itself is the key
 * object, so isViewFromObject compares the two directly and destroyItem removes it.
 * getItemPosition answers POSITION_NONE, so after setItems and a data-change notice the pager
 * rebuilds every page rather than keeping old ones.
 */
package com.dw.btime.cancellation.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.cancellation.WarningItemInfo;

import java.util.List;

/**
 * One page per warning, with its step and the keep, delete and confirm buttons; the screen
 * decides where each button leads.
 */
public class CancellationAccountPagerAdapter extends PagerAdapter {
    public interface OperateListener {
        void saveOnClickLister();

        void deleteOnClickLister();

        void confirmOnClickLister();
    }

    private final Context context;
    private List<WarningItemInfo> items;
    private OperateListener listener;

    public CancellationAccountPagerAdapter(Context context, List<WarningItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<WarningItemInfo> items) {
        this.items = items;
    }

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.cancellation_warning_page, container, false);
        ((TextView) page.findViewById(R.id.tv_step)).setText((position + 1) + "/" + getCount());
        page.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the page exists is still
                // used; with none, the tap does nothing.
                if (listener != null) {
                    listener.saveOnClickLister();
                }
            }
        });
        page.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.deleteOnClickLister();
                }
            }
        });
        page.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.confirmOnClickLister();
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
