/*
 * Keeps a row of TextView tabs in step with a ViewPager. notifyDataSetChanged rebuilds the row
 * from the adapter's count and titles; afterwards a tab tap or setCurrentItem moves the pager, and
 * the pager's onPageSelected restyles the tabs and centres the chosen one. This view registers
 * itself as the pager's page change listener, so the outside listener given to
 * setOnPageChangeListener receives page events through it. The style setters restyle the existing
 * tabs at once.
 */
package com.dw.btime.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page title of a ViewPager. Tapping a tab turns the pager; a
 * page change marks and scrolls its tab into view and goes on to the page change listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the one tab drawn in the selected colour and size.
     */
    private int mSelectedIndex;
    private int mSelectedColor = 0xff333333;
    private int mNormalColor = 0xff777777;
    private float mTextSize = 15f;
    private float mSelectedTextSize = 15f;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitleColor(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
        updateTabs();
    }

    /** In sp. */
    public void setTabTextSize(float size) {
        mTextSize = size;
        updateTabs();
    }

    /** In sp. */
    public void setSelectedTabTextSize(float size) {
        mSelectedTextSize = size;
        updateTabs();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing, so this listener is not added twice; a new
        // pager first takes it off the old one.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared and rebuilt on every call, so the tab count always matches the adapter's page
        // count.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            // Copy of i for the click listener below, so each tab moves the pager to its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            // 12 dp on each side, converted by the display density: 24 pixels at density 2.
            tab.setPadding((int) (12 * d), 0, (int) (12 * d), 0);
            if (adapter instanceof IconPagerAdapter) {
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (mViewPager != null) {
            mSelectedIndex = mViewPager.getCurrentItem();
        }
        // Keeps the index within the new tab count; with no pages it becomes 0 and updateTabs
        // marks nothing, as no tab exists.
        if (mSelectedIndex >= count) {
            mSelectedIndex = Math.max(0, count - 1);
        }
        setCurrentItem(mSelectedIndex);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mViewPager == null) {
            return;
        }
        mSelectedIndex = item;
        mViewPager.setCurrentItem(item, smoothScroll);
        updateTabs();
        scrollToTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == mSelectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? mSelectedColor : mNormalColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? mSelectedTextSize : mTextSize);
        }
    }

    private void scrollToTab(final int index) {
        final View tab = mTabLayout.getChildAt(index);
        if (tab == null) {
            return;
        }
        // Posted so it runs after layout, when the tab's left edge and width are known; the target
        // centres the tab: a 200-pixel tab at left 900 in a 1080-wide view gives 900 - 440 = 460.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The scroll and state callbacks only pass through to the outside listener; onPageSelected
        // alone also updates the tabs.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedIndex = position;
        updateTabs();
        scrollToTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
