/*
 * Lists quality configs in a RecyclerView and hides itself when one is picked. show() turns the
 * configs into adapter items and marks the row whose type equals selectedType, the first row when
 * there is no title, and the last row. It then makes the view visible. The item click handler
 * reads the picked item back from the adapter and passes its type to the listener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dw.btime.dto.commons.ClientPhotoConfigData;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.view.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo-quality picker that pops over the picture screens: an optional title row, then one
 * row per quality config (at most maxCount), the chosen one marked. Picking a row hides the
 * picker and reports its type.
 */
public class PhotoConfigView extends FrameLayout {

    public interface PhotoConfigClickListener {
        void onConfigClick(int type);
    }

    private final PhotoConfigAdapter adapter;
    private PhotoConfigClickListener listener;

    public PhotoConfigView(Context context) {
        this(context, null);
    }

    public PhotoConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PhotoConfigAdapter(recyclerView, context);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Only config rows react; a tap on the title row does nothing.
                Object item = adapter.getItem(position);
                if (item instanceof PhotoConfigItem) {
                    // The picker is hidden before the callback, so a listener that calls show()
                    // again leaves it visible.
                    hide();
                    if (listener != null) {
                        listener.onConfigClick(((PhotoConfigItem) item).type);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(PhotoConfigClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(List<ClientPhotoConfigData> configs, int maxCount, boolean showTitle, int selectedType) {
        List<BaseItem> items = new ArrayList<>();
        if (showTitle) {
            items.add(new BaseItem(PhotoConfigAdapter.TYPE_TITLE));
        }
        PhotoConfigItem last = null;
        if (configs != null) {
            for (ClientPhotoConfigData config : configs) {
                // Entries with no type are skipped and do not count toward maxCount.
                if (config == null || config.getType() == null) {
                    continue;
                }
                // The title row is left out of the count. With showTitle, maxCount 3 and five
                // configs, the list ends as the title plus three rows; maxCount 0 or less gives no
                // config rows.
                if (items.size() - (showTitle ? 1 : 0) >= maxCount) {
                    break;
                }
                last = new PhotoConfigItem(config, config.getType() == selectedType, PhotoConfigAdapter.TYPE_CONFIG);
                // True only for the first config row, and only when there is no title row above
                // it.
                last.needTopLine = items.isEmpty();
                items.add(last);
            }
        }
        // Only the row added last is flagged.
        if (last != null) {
            last.isLast = true;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
    }
}
