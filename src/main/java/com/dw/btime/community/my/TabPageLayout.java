/*
 * A horizontal RecyclerView of page titles that mirrors a ViewPager. setPageAndTab detaches from
 * the previous pager and adapter, then takes titles either from a given list or, through a
 * DataSetObserver, from the pager's adapter. measureTitles computes a text width for each title
 * plus a shared extraWidth, and TitleAdapter binds each title at that width, coloured by
 * currentPosition and wired to set the pager item on click. measureTitles must run before binding,
 * because bindTitleView indexes tabWidths.
 */
package com.dw.btime.community.my;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TabPageLayout extends RecyclerView {
    /**
     * This size is in sp. It is used both for measuring and for TextView.setTextSize, whose
     * default unit is sp, so measured widths match the drawn text.
     */
    private float tabTextSize = 15;
    private ViewPager pager;
    private PagerAdapter observedAdapter;
    private DataSetObserver dataObserver;
    private ViewPager.OnPageChangeListener pageListener;
    private TitleAdapter adapter;
    private List<String> titles = new ArrayList<>();
    private int currentPosition = -1;
    /**
     * Holds one text width per title, rebuilt whenever measureTitles runs with titles and a
     * positive width.
     */
    private int[] tabWidths;
    private int extraWidth = 0;
    private int visibleTabCount;
    private int textSize;
    private int normalTitleColor;
    private int selectedTitleColor;
    private int selectedTextSize;

    public TabPageLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public TabPageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TabPageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Without attrs, the size and colour fields keep their Java defaults until setTitleTextColor
     * is called.
     */
    private void initAttributes(AttributeSet attrs) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabLayout);
            selectedTextSize = a.getDimensionPixelOffset(20, 15);
            textSize = a.getDimensionPixelOffset(2, 15);
            normalTitleColor = a.getColor(19, 0xff999999);
            selectedTitleColor = a.getColor(1, 0xff333333);
            a.recycle();
        }

        setPadding(0,0,0,0);
    }

    public void setViewPager(ViewPager vp) {
        setPageAndTab(vp, null);
    }

    public void setPageAndTab(ViewPager vp, List<String> tabs) {
        // The adapter and pager from the last call are unhooked first, so neither can update this
        // list afterwards.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
            observedAdapter = null;
        }
        if (pager != null && pageListener != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = vp;
        titles.clear();
        currentPosition = 0;
        if (pager == null) {
            return;
        }
        // When tabs is null, titles are filled only after the adapter reports onChanged or
        // onInvalidated; registering the observer reads nothing.
        if (tabs == null) {
            PagerAdapter pagerAdapter = pager.getAdapter();
            if (pagerAdapter != null) {
                dataObserver = new TabPageDataObserver();
                observedAdapter = pagerAdapter;
                pagerAdapter.registerDataSetObserver(dataObserver);
            }
        } else {
            titles.addAll(tabs);
            // If this view has not been laid out, the width is 0 and measureTitles does nothing;
            // onSizeChanged measures later.
            measureTitles(getWidth());
        }

        adapter = new TitleAdapter();
        setAdapter(adapter);
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebinding every item moves the highlight. The list then scrolls half the visible
                // count ahead when moving forward, or behind when moving back. Example: middle 2,
                // moving from page 1 to page 3 scrolls to position 5.
                adapter.notifyDataSetChanged();
                int middle = visibleTabCount / 2;
                if (position > currentPosition) {
                    int next = position + middle;
                    if (next <= titles.size()) {
                        smoothScrollToPosition(next);
                    }
                } if (position < currentPosition) {
                    int pre = position - middle;
                    if (pre >= 0) {
                        smoothScrollToPosition(pre);
                    }
                }
                // bindTitleView compares against this value to pick the selected colour.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageListener);
    }

    /**
     * Null page titles become the string "null" through String.valueOf. The titles are remeasured
     * before the rebind, so tabWidths matches the new count.
     */
    private void refreshTitles() {
        PagerAdapter pagerAdapter = pager.getAdapter();
        if (pagerAdapter != null) {
            titles.clear();
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                titles.add(String.valueOf(pagerAdapter.getPageTitle(i)));
            }
            measureTitles(getWidth());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureTitles(w);
    }

    /**
     * Each title is measured as pixel text bounds at tabTextSize sp, and each width is stored in
     * tabWidths.
     */
    private void measureTitles(int w) {
        if (titles == null) {
            return;
        }
        int count = titles.size();
        if (count > 0 && w > 0) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize,
                    getResources().getDisplayMetrics()));
            Rect bounds = new Rect();
            tabWidths = new int[count];
            int sum = 0;
            for (int i = 0; i < count; i++) {
                String text = titles.get(i);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                int width = bounds.width();
                tabWidths[i] = width;
                sum += width;
            }
            int padding = ScreenUtils.dp2px(getContext(), 24);
            int margin = ScreenUtils.dp2px(getContext(), 20);
            // If the titles, a 20dp margin and 24dp per tab all fit, the leftover after text and
            // margin is split equally. Otherwise each tab gets 24dp. Example: w=1080, sum=400,
            // margin 60, padding 72 and 4 tabs give extra (1080-400-60)/4 = 155.
            if (sum + margin + count * padding < w) {
                extraWidth = (w - sum - margin) / count;
            } else {
                extraWidth = padding;
            }
        }
    }

    /**
     * No rebind happens here; the new colours appear at the next bind.
     */
    public void setTitleTextColor(int normalColor, int selectColor) {
        this.normalTitleColor = normalColor;
        this.selectedTitleColor = selectColor;
    }

    static final class TitleViewHolder extends ViewHolder{
        TextView titleView;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }

    class TitleAdapter extends Adapter {
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            bindTitleView((TitleViewHolder) holder, position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createTitleView(parent, viewType);
        }

        @NonNull
        public TitleViewHolder createTitleView(@NonNull ViewGroup parent, int viewType) {
            // The first item (type 11) gets a 10dp left margin and the last (type 12) a 10dp right
            // margin. A single title is type 11 and gets only the left margin.
            TextView textView = new TextView(getContext());
            textView.setTextSize(tabTextSize);
            textView.setGravity(Gravity.CENTER);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (viewType == 11) {
                params.leftMargin = ScreenUtils.dp2px(getContext(), 10);
            }
            if (viewType == 12) {
                params.rightMargin = ScreenUtils.dp2px(getContext(), 10);
            }
            textView.setLayoutParams(params);
            return new TitleViewHolder(textView);
        }

        public void bindTitleView(@NonNull  TitleViewHolder holder, final int position) {
            RecyclerView.LayoutParams layoutParams = (LayoutParams) holder.titleView.getLayoutParams();
            // The width is the measured text width plus the shared extra. This position must
            // already have an entry in tabWidths.
            layoutParams.width = tabWidths[position] + extraWidth;
            holder.titleView.setLayoutParams(layoutParams);
            if (currentPosition == position) {
                holder.titleView.setTextColor(selectedTitleColor);
            } else {
                holder.titleView.setTextColor(normalTitleColor);
            }
            holder.titleView.setText(titles.get(position));
            // A click only moves the pager. The pager's onPageSelected then updates the highlight
            // and the scroll position.
            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles == null? 0 : titles.size();
        }

        /**
         * Position 0 is checked first, so when the list holds one item it counts as the first
         * item, not the last.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 11;
            }
            if (position + 1 == getItemCount()) {
                return 12;
            }
            return 10;
        }
    }

    /**
     * Any change or invalidation reported by the adapter reloads every title from it.
     */
    class TabPageDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshTitles();
        }

        @Override
        public void onInvalidated() {
            refreshTitles();
        }
    }
}
