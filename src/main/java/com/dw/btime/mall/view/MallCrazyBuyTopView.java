/*
 * Builds a horizontally scrolling row of category tabs from a SaleCategory list, keeps one tab
 * highlighted and scrolled to the center, and reports choices through OnTopCatListener. initialize
 * rebuilds the row, and each tab carries a TabHolder tag holding its list index. highlightTab
 * walks the children to match that index. Taps go through CatClickListener, which highlights with
 * a smooth scroll before notifying the listener. update lets outside code move the highlight in
 * the same way.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.dto.mall.sale.SaleCategory;

import java.util.List;

public class MallCrazyBuyTopView extends HorizontalScrollView {

    private LinearLayout contentLayout;
    private Context context;
    private OnTopCatListener listener;

    /**
     * Tag on each tab view. position is the index in the source list, not the child index, because
     * skipped categories leave gaps: for [null, A, B] the tabs hold positions 1 and 2.
     */
    static class TabHolder {
        TextView titleView;
        int position;
    }

    class CatClickListener implements OnClickListener {

        private int position;

        /**
         * This is an index into the category list. highlightTab compares it with the position
         * stored in each tab's holder.
         */
        public CatClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The highlight is applied before the listener is told of the tap.
            MallCrazyBuyTopView.this.highlightTab(position, true);
            if (listener != null) {
                listener.onCatItemClick(position);
            }
        }
    }

    public MallCrazyBuyTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs, and after uninitialize, initialize and highlightTab return without
        // doing anything.
        contentLayout = (LinearLayout) findViewById(R.id.content);
    }

    public void initialize(List<SaleCategory> saleCategoryList, boolean isAverage, int itemWidth) {
        if (contentLayout == null) {
            return;
        }
        // Clearing first makes repeated calls replace the tabs instead of appending to them.
        contentLayout.removeAllViews();
        addCategoryViews(saleCategoryList, isAverage, itemWidth);
    }

    public void setOnTopCatClickListener(OnTopCatListener listener) {
        this.listener = listener;
    }

    /**
     * After this, initialize and update have no effect, because nothing assigns contentLayout
     * again.
     */
    public void uninitialize() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
    }

    private void addCategoryViews(List<SaleCategory> saleCategoryList, boolean isAverage, int itemWidth) {
        if(saleCategoryList == null){
            return;
        }

        // The last category flagged as default wins. If none is flagged, the first shown
        // category's position is used. A null list returns without calling onCatInited.
        int defaultIndex = -1;
        for (int position = 0; position < saleCategoryList.size(); position++){
            SaleCategory category = saleCategoryList.get(position);
            if(category == null || TextUtils.isEmpty(category.getName())){
                continue;
            }

            if(defaultIndex < 0 || (category.getDefaultSelect() != null && category.getDefaultSelect())){
                defaultIndex = position;
            }
            View tabView =  createTabView(category, position, isAverage, itemWidth);
            if(tabView != null){
                contentLayout.addView(tabView);
            }
        }

        // An empty list, or one whose entries are all null or unnamed, still reports position 0
        // through onCatInited, although no tab holds that position.
        if (defaultIndex < 0) {
            defaultIndex = 0;
        }
        // The first selection jumps into place without a smooth scroll.
        highlightTab(defaultIndex, false);
        if (listener != null) {
            listener.onCatInited(defaultIndex);
        }
    }

    private View createTabView(SaleCategory category, int position, boolean isAverage, int itemWidth) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View recView = inflater.inflate(R.layout.mall_top_item,
                contentLayout, false);

        TextView titleView = (TextView) recView
                .findViewById(R.id.title_tv);
        if (!TextUtils.isEmpty(category.getName())) {
            titleView.setText(category.getName());
        } else {
            titleView.setText("");
        }

        TabHolder holder = new TabHolder();
        holder.titleView = titleView;
        holder.position = position;
        recView.setTag(holder);
        recView.setOnClickListener(new CatClickListener(position));
        // With isAverage, the value passed as itemWidth becomes both the left and the right
        // padding; otherwise the dimension resource padding is used.
        final int padding = getResources().getDimensionPixelSize(
                R.dimen.community_page_top_bar_item_padding);
        if(isAverage){
            recView.setPadding(itemWidth, 0, itemWidth, 0);
        }else{
            recView.setPadding(padding, 0, padding, 0);
        }
        return recView;
    }

    public void update(int position) {
        highlightTab(position, true);
    }

    /**
     * Every tab gets either the selected or the default color and background, so the previous
     * selection is cleared in the same pass. A position that matches no tab clears all highlights
     * and does not scroll.
     */
    private void highlightTab(int postion, boolean isPlaySmooth) {
        if (contentLayout == null) {
            return;
        }

        final int textColorDef = getResources().getColor(
                R.color.life_tab_unselected_color);
        final int textColorSel = getResources().getColor(
                R.color.life_tab_selected_color);

        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentLayout.getChildAt(i);
            if (child == null) {
                continue;
            }

            TabHolder holder = null;
            // Children whose tag is not a TabHolder throw here, get logged and are skipped.
            try {
                holder = (TabHolder) child.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (holder == null) {
                continue;
            }

            if (holder.position == postion) {
                holder.titleView.setTextColor(textColorSel);
                holder.titleView
                        .setBackgroundResource(R.drawable.bg_life_category_selected);

                // scroll so that the selected tab is centered
                int left = child.getLeft();
                // For a tab at left 600 that is 200 wide in a 1000 wide view, the scroll x is 600
                // - (1000 - 200) / 2 = 200, so the tab's center lands at the view's center.
                left -= (getWidth() - child.getWidth()) / 2;
                if (isPlaySmooth) {
                    smoothScrollTo(left, 0);
                } else {
                    scrollTo(left, 0);
                }
            } else {
                holder.titleView.setBackgroundResource(0);
                holder.titleView.setTextColor(textColorDef);
            }
        }
    }

    public interface OnTopCatListener {
        void onCatItemClick(int position);

        void onCatInited(int position);
    }
}
