/*
 * A horizontally scrolling row of text tabs that keeps one selected index and can follow a
 * ViewPager. Titles come from the setTabs variants or from a PagerAdapter through setPagerAdapter
 * and populateTabs. buildTabs then measures the titles, picks padding and tab widths, and decides
 * whether the row fills the view or scrolls. selectTab restyles the old and new tab, scrolls the
 * new one into view and notifies the listener. After setupWithViewPager, tab clicks move the pager
 * and page changes move the tab, and the selecting flag stops this loop from calling back into
 * itself.
 */
package com.dw.btime.community.my;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    private int unselectedColor;
    private int selectedColor;
    private float unselectedTextSize;
    private float selectedTextSize;
    /**
     * -1 means no tab is selected. buildTabs highlights the child whose position equals this
     * value, and selectTab compares against it to choose between the selected and reselected
     * callbacks.
     */
    private int selectedIndex = -1;
    /**
     * When this is 0 or more, buildTabs uses it as the fixed LayoutParams width of every tab and
     * skips the fill and scroll width calculation.
     */
    private int tabMinWidth = -1; //如果大于等于0，则都按照相同的宽度

    private ArrayList<String> tabTitles;
    private LinearLayout tabContainer;
    private boolean showIndicator = true;
    //tab的模式，1为热门
    private int tabMode = -1;
    private DataSetObserver pagerObserver;
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private TabLayoutOnPageChangeListener pageChangeListener;
    private OnTabSelectedListener tabSelectedListener;
    /**
     * True only while selectTab is running. A listener that calls back into selectTab, for example
     * through the pager's page-change callback, returns at once.
     */
    private boolean selecting = false;

    /**
     * The observer is unregistered from the old adapter before the field is replaced, so the old
     * adapter can no longer rebuild these tabs. One observer instance is reused across adapters. A
     * null adapter still reaches populateTabs, which leaves the row empty.
     */
    private void setPagerAdapter(@Nullable final PagerAdapter adapter, final boolean addObserver) {
        if (pagerAdapter != null && pagerObserver != null) {
            // If we already have a PagerAdapter, unregister our observer
            pagerAdapter.unregisterDataSetObserver(pagerObserver);
        }

        pagerAdapter = adapter;

        if (addObserver && adapter != null) {
            // Register our observer on the new adapter
            if (pagerObserver == null) {
                pagerObserver = new TabLayoutDataObserver();
            }
            adapter.registerDataSetObserver(pagerObserver);
        }

        // Finally make sure we reflect the new adapter
        populateTabs();
    }

    /**
     * clearTabs swaps in a fresh titles list, so the loop below appends page titles to an empty
     * list and buildTabs then recreates every TabView.
     */
    private void populateTabs(){
        clearTabs();
        if (pagerAdapter != null) {
            final int adapterCount = pagerAdapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                tabTitles.add(pagerAdapter.getPageTitle(i).toString());
            }

            buildTabs();

            // After a rebuild the highlight follows the pager, but only when the pager's item
            // differs from the selection and exists in the new list. Example: pager on item 2,
            // five titles and selectedIndex 0 gives selectTab(2).
            if (viewPager != null) {
                if (tabTitles.size() > 0) {
                    final int curItem = viewPager.getCurrentItem();
                    if (curItem != getSelected() && curItem < tabTitles.size()) {
                        selectTab(curItem);
                    }
                }
            }
        } else {
            // Clear out all tabs anyway
            clearTabs();
        }
    }

    /**
     * Any change or invalidation reported by the adapter rebuilds all tabs from scratch, not only
     * the tabs that changed.
     */
    class TabLayoutDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    }

    /**
     * Carries tab to pager: the pager jumps to the tab's position without animation. A reselected
     * tab leaves the pager where it is.
     */
    public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
        private ViewPager pager;

        ViewPagerOnTabSelectedListener(ViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onTabSelected(int position) {
            if (pager != null) {
                pager.setCurrentItem(position, false);
            }
        }

        @Override
        public void onTabReselected(int position) {
            // No-op
        }
    }

    /**
     * Carries pager to tab. The layout is held weakly, so the pager keeping this listener does not
     * keep the layout alive; once get() returns null the callbacks do nothing.
     */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final WeakReference<TabLayout> layoutRef;
        private int previousScrollState;
        private int scrollState;

        public TabLayoutOnPageChangeListener(TabLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                                   final int positionOffsetPixels) {
            final TabLayout tabLayout = layoutRef.get();
            if (tabLayout != null) {
                // Tabs are not updated while scrolling; selection follows onPageSelected()
            }
        }

        @Override
        public void onPageSelected(final int position) {
            final TabLayout tabLayout = layoutRef.get();
            // The index check skips positions that are already selected, so a page change the tabs
            // already show does not fire onTabReselected.
            if (tabLayout != null
                    && tabLayout.getSelected() != position) {
                tabLayout.selectTab(position);
            }
        }

        /**
         * Called before the listener is attached to a pager, so scroll states recorded on an
         * earlier pager do not carry over.
         */
        private void reset() {
            scrollState = previousScrollState = ViewPager.SCROLL_STATE_IDLE;
        }
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Text sizes are read as pixel offsets, with fallbacks of 20 and 30, and colours and indicator
     * visibility are read from the TabLayout styleable by index. A HorizontalScrollView takes one
     * direct child, so every tab goes into tabContainer.
     */
    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        unselectedTextSize = a.getDimensionPixelOffset(20, 20);
        selectedTextSize = a.getDimensionPixelOffset(2, 30);
        unselectedColor = a.getColor(19, 0xFF888888);
        selectedColor = a.getColor(1, 0xFFFF0000);
        showIndicator = a.getBoolean(0, true);
        a.recycle();

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tabTitles = new ArrayList<>();
    }

    /**
     * tabMode is stored before buildTabs because buildTabs reads it. clearTabs runs before the
     * assignment, so the caller's list becomes tabTitles and is not emptied. The first tab is
     * always selected afterwards.
     */
    public void setTabs(ArrayList<String> tabs, int mode) {
        tabMode = mode;
        clearTabs();
        tabTitles = tabs;
        buildTabs();
        selectTab(0);
    }

    //要显示的tab，保留之前选择的index
    public void setTabsWithInit(ArrayList<String> tabs, int index) {
        clearTabs();
        tabTitles = tabs;
        buildTabs();
        // A negative index is clamped to 0; for example -1 selects the first tab. An index past
        // the last tab is ignored by selectTab because getChildAt returns null.
        int selectIndex = index;
        if (selectIndex < 0) {
            selectIndex = 0;
        }
        selectTab(selectIndex);
    }

    /**
     * The same as setTabs(tabs, mode), except that the current tabMode is kept.
     */
    public void setTabs(ArrayList<String> tabs) {
        clearTabs();
        tabTitles = tabs;
        buildTabs();
        selectTab(0);
    }

    /**
     * Only stores the index. Nothing is restyled and no listener runs; the value takes effect at
     * the next buildTabs or selectTab.
     */
    public void setSelected(int index) {
        selectedIndex = index;
    }

    /**
     * The steps run in this order: adopt the pager's adapter with an observer, send tab selections
     * to the pager, then move the single page-change listener onto this pager.
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        ViewPager previousPager = this.viewPager;
        this.viewPager = viewPager;
        if (this.viewPager == null) {
            return;
        }

        setPagerAdapter(this.viewPager.getAdapter(), true);
        setOnTabSelectedListener(new ViewPagerOnTabSelectedListener(this.viewPager));
        // The listener is removed from both the previous pager and the new one before it is added,
        // so it is registered exactly once.
        if (pageChangeListener != null) {
            // If we've already registered a listener, remove it
            if (previousPager != null) {
                previousPager.removeOnPageChangeListener(pageChangeListener);
            }
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // Add our custom OnPageChangeListener to the ViewPager
        if (pageChangeListener == null) {
            pageChangeListener = new TabLayoutOnPageChangeListener(this);
        }
        pageChangeListener.reset();
        this.viewPager.addOnPageChangeListener(pageChangeListener);
    }

    //tabMinWidth -1使用分配的宽度
    public void setTabMinWidth(int tabMinWidth) {
        this.tabMinWidth = tabMinWidth;
    }

    /**
     * Out-of-range indexes and counts of zero or less are ignored, so this method never hides a
     * tip. TabView.setTipCount shows counts above 99 as "99+".
     */
    public void setTip(int index, long tip){
        if (tabContainer != null && tabContainer.getChildCount() > index && index >= 0 && tip > 0) {
            TabView child = (TabView) tabContainer.getChildAt(index);

            if(child != null){
                child.setTipCount(tip);
            }
        }
    }

    /**
     * 传入一个新的tab list，删除相邻的
     */
    public void deletedTab(boolean keep,ArrayList<String> newTab){

        // The titles are copied first so the list given to setTabs is separate from newTab.
        ArrayList<String> newData = new ArrayList<>();
        boolean hasNewData = !newTab.isEmpty();

        if(hasNewData){
            for (String data:newTab){
                newData.add(data);
            }
        }


        // With keep set, the tabs are replaced by the copy of newTab. An empty newTab leaves the
        // current tabs unchanged.
        if(keep){
            // 更新
            if(hasNewData){
                setTabs(newData);
            }
        }else{

            // Without keep, the entry at index 3 is removed only when tabs already exist and
            // newTab has more than three entries. For example [a,b,c,d,e] is shown as [a,b,c,e];
            // shorter lists change nothing.
            if(!tabTitles.isEmpty()){

                if(!newData.isEmpty() && newData.size() > 3   ){

                    newData.remove(3);
                    setTabs(newData);
                }
            }
        }
    }

    /**
     * Works in two passes. The first pass measures throwaway TabViews to get the total width and
     * the longest title length in characters. The second pass builds and adds the real tabs sized
     * from those numbers.
     */
    private void buildTabs() {

        if (tabTitles == null || tabTitles.isEmpty()) {
            return;
        }

        int maxInnerLength = 0;
        int totalInnerTabWidth = 0;
        int defaultScreenWidth = BTScreenUtils.getScreenWidth(getContext());
        for (String s : tabTitles) {
            TabView child = new TabView(getContext());
            child.setText(s);
            if (s != null && s.length() > maxInnerLength) {
                maxInnerLength = s.length();
            }

            if (tabMode == 1) {
                child.updateTipVisibility();
            }

            child.setSelectedTextSize(selectedTextSize);
            child.setUnselectedTextSize(unselectedTextSize);
            child.setSelected(false);
            child.measure(View.MeasureSpec.makeMeasureSpec(defaultScreenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(defaultScreenWidth, View.MeasureSpec.AT_MOST));
            totalInnerTabWidth += child.getMeasuredWidth();
        }
        //最大宽度
        float defaultSelectedTextScale = 0.5f;
        // Adds half the selected-minus-unselected text size for each character of the longest
        // title, leaving room for a tab to widen when it is selected. Example: sizes 30 and 20
        // with a 4-character title add 0.5*10*4 = 20px.
        float diffTextSize = defaultSelectedTextScale * (selectedTextSize - unselectedTextSize);
        int maxTotalInnerTabWidth = (int) (totalInnerTabWidth + diffTextSize * maxInnerLength);

        TabView empty = new TabView(getContext());
        // The measured width is 0 before the first layout pass, so the screen width is used
        // instead.
        int width = getMeasuredWidth();
        if(width == 0){
            width = BTScreenUtils.getScreenWidth(getContext());
        }

        // The free width is split into count+1 gaps, and half of one gap goes on each side as
        // padding. Example: width 1080, content 680 and 3 tabs give gap 100, padding 50 on each
        // side and remainWidth (1080-680-100)/3 = 100 for each tab.
        int proPadding = Math.max(0, (width - maxTotalInnerTabWidth) / (tabTitles.size() + 1));
        int leftRight = proPadding / 2;
        setPadding(leftRight, 0, leftRight, 0);
        int remainWidth = (width - maxTotalInnerTabWidth - proPadding) / tabTitles.size();


        // Chosen once from the padded estimate. This value controls both the per-tab width branch
        // below and the fill or wrap setting at the end.
        boolean needScroll = maxTotalInnerTabWidth > width;
        int position = 0;
        for (String s : tabTitles) {
            // position and owner let performClick on this tab call selectTab with the right index.
            // The first-pass views have no owner.
            TabView child = new TabView(getContext());
            child.setText(s);
            child.position = position;
            child.owner = this;

            if (tabMode == 1) {
                child.updateTipVisibility();
            }
            child.setSelectedColor(selectedColor);
            child.setUnselectedColor(unselectedColor);
            child.setSelectedTextSize(selectedTextSize);
            child.setUnselectedTextSize(unselectedTextSize);
            child.setSelected(false);
            child.measure(View.MeasureSpec.makeMeasureSpec(defaultScreenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(defaultScreenWidth, View.MeasureSpec.AT_MOST));
            LinearLayout.LayoutParams lp;

            if (tabMinWidth >= 0) {
                tabContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                lp = new LinearLayout.LayoutParams(tabMinWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                tabContainer.setGravity(Gravity.CENTER_VERTICAL);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // If the row fits, each tab gets its own width plus an equal share of the leftover
                // space. Otherwise each tab gets 16dp more than its text, which widens the touch
                // area.
                if (maxTotalInnerTabWidth <= width) {
                    child.setTabWidth(child.getMeasuredWidth() + remainWidth);
                } else {
                    //扩大点击范围
                    int expandClickPadding = ScreenUtils.dp2px(getContext(), 8) + ScreenUtils.dp2px(getContext(), 8);
                    child.setTabWidth(expandClickPadding + child.getMeasuredWidth());
                }
            }
            tabContainer.addView(child, lp);
            // Restores the highlight for the stored selectedIndex without calling the listener.
            // clearTabs does not reset that index.
            if (selectedIndex == position) {
                child.setSelected(true);
            }
            ++position;
        }

        // A scrolling row wraps its content and turns fillViewport off. A row that fits matches
        // the parent and fills the viewport, so the container's gravity can centre the tabs.
        if (needScroll) {
            setFillViewport(false);
            ViewGroup.LayoutParams layoutParams = tabContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                tabContainer.setLayoutParams(layoutParams);
            }
        } else {
            setFillViewport(true);
            ViewGroup.LayoutParams layoutParams = tabContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = LayoutParams.MATCH_PARENT;
                tabContainer.setLayoutParams(layoutParams);
            }
        }
    }


    public void selectTab(int index) {
        if (selecting || tabContainer.getChildAt(index) == null) {
            return;
        }
        selecting = true;
        // The previous tab is deselected only if its index still exists, because a rebuild may
        // have made the list shorter.
        if (getSelected() >= 0 && getSelected() < tabContainer.getChildCount()) {
            TabView v = (TabView) tabContainer.getChildAt(getSelected());
            v.setSelected(false);
        }
        TabView v = (TabView) tabContainer.getChildAt(index);

        //滑动到选中的位置
        if (v.getLeft() - getScrollX() < getPaddingLeft()) {
            smoothScrollBy(v.getLeft() - getScrollX() - getPaddingLeft(), 0);
        } else if (v.getRight() - getScrollX() > (getWidth() - getPaddingRight())) {
            smoothScrollBy(v.getRight() - getScrollX() - getWidth() + getPaddingRight(), 0);
        }
        v.setSelected(true);
        if (tabSelectedListener != null) {
            // selectedIndex is updated only after the listener runs, so getSelected still returns
            // the old index inside the callback.
            if (selectedIndex == index) {
                tabSelectedListener.onTabReselected(selectedIndex);
            } else {
                tabSelectedListener.onTabSelected(index);
            }
        }
        selectedIndex = index;
        selecting = false;
    }

    /**
     * Gives tabTitles a new empty list, so a list the caller passed to setTabs is not emptied.
     */
    private void clearTabs() {
        // selectedIndex is left unchanged, so the next buildTabs highlights the same position
        // again.
        tabContainer.removeAllViews();
        tabTitles = new ArrayList<>();
    }

    public int getSelected() {
        return selectedIndex;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(int index);

        public void onTabReselected(int index);
    }

    /**
     * One tab, inflated from a layout, with its own copies of the colours and sizes set by
     * buildTabs. Its selected state is kept in its own field rather than in View's selected flag.
     */
    class TabView extends FrameLayout {
        private TextView textView;
        private View indicatorView;
        private View tabView;
        private TextView tipView;
        public boolean selected = false;
        public int position;
        private int unselectedColor;
        private int selectedColor;
        private float selectedTextSize;
        private float unselectedTextSize;
        public TabLayout owner;

        @Override
        public boolean isSelected() {
            return selected;
        }

        public void setUnselectedColor(int unselectedColor) {
            this.unselectedColor = unselectedColor;
        }

        public void setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
        }

        public void setUnselectedTextSize(float unselectedTextSize) {
            this.unselectedTextSize = unselectedTextSize;
        }

        public void setSelectedTextSize(float selectedTextSize) {
            this.selectedTextSize = selectedTextSize;
        }

        public TabView(Context context) {
            this(context, null);
        }

        public TabView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * The layout is inflated with attachToRoot true, so topView is this frame and the lookups
         * search its children. showIndicator is read from the outer TabLayout.
         */
        public TabView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setClickable(true);

            View topView = LayoutInflater.from(context).inflate(R.layout.tablayout_tab_view, this, true);
            tabView = topView.findViewById(R.id.tab_layout);
            textView = (TextView) topView.findViewById(R.id.tv_tabview);
            indicatorView = topView.findViewById(R.id.img_line_tabview);
            tipView = (TextView) topView.findViewById(R.id.tv_tabtip);

            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);

            if (!showIndicator) {
                BTViewUtils.setViewInVisible(indicatorView);
            }

        }

        /**
         * The tab calls owner.selectTab before the default click handling. Views without an owner,
         * such as the measuring views in buildTabs, only run the default handling.
         */
        @Override
        public boolean performClick() {
            if (owner != null) {
                owner.selectTab(position);
            }
            return super.performClick();
        }

        /**
         * Text sizes are applied in pixels, so a tab changes width as it is selected. buildTabs
         * leaves room for this. The indicator is shown only when showIndicator is true, and it is
         * always hidden on deselect.
         */
        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (textView == null) {
                return;
            }
            if (selected) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                textView.setTextColor(selectedColor);
                if (showIndicator) {
                    BTViewUtils.setViewVisible(indicatorView);
                }
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
                textView.setTextColor(unselectedColor);
                BTViewUtils.setViewInVisible(indicatorView);
            }
        }

        public void setText(String text) {
            if (textView != null) {
                textView.setText(text);
            }
        }

        public void updateTipVisibility() {
            if (tipView.getVisibility() == View.GONE) {
                BTViewUtils.setViewGone(tipView);
            }
        }

        /**
         * Counts from 1 to 99 are shown as digits, counts above 99 as "99+", and zero or negative
         * counts hide the tip.
         */
        public void setTipCount(long count) {
            if (tipView != null) {
                if (count > 0 && count <= 99) {
                    BTViewUtils.setViewVisible(tipView);
                    String countStr = String.valueOf(count);
                    if (!countStr.isEmpty()) {
                        tipView.setText(countStr);
                    }
                } else if (count > 99) {
                    BTViewUtils.setViewVisible(tipView);
                    tipView.setText("99+");
                } else {
                    BTViewUtils.setViewGone(tipView);
                }
            }
        }

        /**
         * The width is set on the inner tab_layout view, not on the frame. Nothing changes if that
         * view has no LayoutParams yet.
         */
        public void setTabWidth(int width) {
            if (tabView != null) {
                ViewGroup.LayoutParams params = tabView.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    tabView.setLayoutParams(params);
                }
            }
        }
    }

}
