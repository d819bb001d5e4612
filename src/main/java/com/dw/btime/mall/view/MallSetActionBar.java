/*
 * Shows a grid of sale sets with a separate "more" button, highlights one set, and reports taps to
 * a single listener. The view is built from XML: onFinishInflate wires the more button and the
 * grid, and updateData must come after that because it installs the adapter on the grid. The inner
 * adapter reads the outer setItems list and selectedIndex directly, so the highlight moves by
 * changing them and calling notifyDataSetChanged. setGridViewVisible slides the grid in or out
 * with the animations preloaded in the constructor.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;

import java.util.List;

public class MallSetActionBar extends LinearLayout {
    /**
     * Kept for inflating grid cells and reading colours inside the adapter.
     */
    private Context context;
    private GridView gridView;
    private OnSetActionBarItemClickListener listener;
    private SetAdapter adapter;
    private List<MallSetListItem.SetItem> setItems;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Position in setItems that is drawn highlighted. It starts at 0, so the first set stays
     * highlighted until a matching id is found.
     */
    private int selectedIndex;

    public MallSetActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.window_top_show_anim);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.window_top_hide_anim);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            ((ImageView) findViewById(R.id.iv_more)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The more button reports id 0 with more set to true, so the listener can
                        // tell it apart from a set tap.
                        listener.onSetActionBarItemClick(0L, true);
                    }
                }
            });
            gridView = (GridView) findViewById(R.id.gv_cate);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (adapter != null) {
                        if (position >= 0 && position < adapter.getCount()) {
                            MallSetListItem.SetItem setItem = (MallSetListItem.SetItem) adapter.getItem(position);
                            if (setItem != null) {
                                // The tapped cell is highlighted first, and then the listener gets
                                // the set id with more set to false.
                                selectSetItem(setItem.setid, true);
                                if (listener != null) {
                                    listener.onSetActionBarItemClick(setItem.setid, false);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Scans the whole list and keeps the last index whose setid equals id; with no match,
     * selectedIndex keeps its old value. Example: setids [RECOMM_SET_ID, 5, 9] and id 9 give index
     * 2.
     */
    private void selectSetItem(long id, boolean needNotify) {
        if (setItems != null) {
            for (int i = 0; i < setItems.size(); i++) {
                MallSetListItem.SetItem item = setItems.get(i);
                if (item != null && item.setid == id) {
                    selectedIndex = i;
                }
            }
        }
        // needNotify redraws the grid. The first updateData passes false because setAdapter draws
        // the grid anyway.
        if (needNotify) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(OnSetActionBarItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null item or a null set list is ignored, and the previous data stays on screen. The first
     * call creates the adapter and computes the highlight before attaching it, so the first draw
     * already shows the right cell; later calls swap the list and redraw.
     */
    public void updateData(MallSetListItem listItem, long defaultSetId) {
        if (listItem == null || listItem.setItems == null) {
            return;
        }
        if (adapter == null) {
            adapter = new SetAdapter();
            setItems = listItem.setItems;
            selectSetItem(defaultSetId, false);
            gridView.setAdapter(adapter);
        } else {
            setItems = listItem.setItems;
            selectSetItem(defaultSetId, true);
        }
    }

    public void setGridViewVisible(boolean visible) {
        if (gridView == null)
            return;
        if (visible) {
            // INVISIBLE and GONE both count as hidden, so the show animation plays only on an
            // actual change, not on repeated calls.
            if (gridView.getVisibility() == View.INVISIBLE || gridView.getVisibility() == View.GONE) {
                gridView.setVisibility(View.VISIBLE);
                gridView.startAnimation(showAnimation);
            }
        } else {
            if (gridView.getVisibility() == View.VISIBLE) {
                // Hiding always ends in GONE, so the grid stops taking layout space.
                gridView.setVisibility(View.GONE);
                gridView.startAnimation(hideAnimation);
            }
        }
    }

    public interface OnSetActionBarItemClickListener {
        void onSetActionBarItemClick(long categoryId, boolean more);
    }

    class SetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer list on each call, so a replaced setItems takes effect on the next
            // notifyDataSetChanged.
            return (setItems == null) ? 0 : setItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (setItems != null && position >= 0 && position < setItems.size()) {
                return setItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallSetListItem.SetItem item = (MallSetListItem.SetItem) getItem(position);
            if (item == null) {
                return null;
            } else {
                if (convertView == null) {
                    // Each cell layout is cast straight to TextView, so the layout's root view has
                    // to be a TextView.
                    convertView = LayoutInflater.from(context).inflate(R.layout.mall_category_grid_textview, parent, false);
                }
                // The colour is set on every bind because a recycled cell may still carry the
                // previous highlight.
                if (selectedIndex != position) {
                    ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.color_mall_title_bar_text));
                } else {
                    ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.Y2));
                }
                if (!TextUtils.isEmpty(item.name)) {
                    ((TextView) convertView).setText(item.name);
                } else {
                    ((TextView) convertView).setText("");
                }
                return convertView;
            }
        }
    }
}
