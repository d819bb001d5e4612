/*
 * Lays out a horizontal row of TabView tabs from a list of titles and reports taps by index.
 * initView rebuilds the row and selects the first tab. A tap only calls the listener, so callers
 * move the highlight with setCurrentTab.
 */
package com.dw.btime.goodidea;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dw.btime.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TabIndicatorView extends LinearLayout {
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private List<TabView> tabViews;
    private ViewPager viewPager;
    private Context context;

    public TabIndicatorView(Context context) {
        this(context, null);
        this.context = context;
    }

    public TabIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public TabIndicatorView(
            Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL
        );
    }

    /**
     * Null titles leave the row untouched. Otherwise old tabs are removed before new ones are
     * added, so calling it again replaces the row rather than appending to it.
     */
    public void initView(List<String> tabTitles, final OnTabClickListener tabClickListener) {
        if (tabTitles == null) {
            return;
        }
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        } else {
            tabViews.clear();
        }
        removeAllViews();
        for (int i = 0; i < tabTitles.size(); i++) {
            String mt = tabTitles.get(i);
            TabView tabView = new TabView(context);
            tabView.setTitle(mt);
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // The first tab keeps its default layout params; every later tab gets a 35dp left
            // margin as spacing.
            if (i != 0) {
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ScreenUtils.dp2px(context, 35);
                tabView.setLayoutParams(params);
            }
            tabViews.add(tabView);
            addView(tabView);
        }
        setCurrentTab(0);
    }

    public void setAdapter(ViewPager vp) {
        this.viewPager = vp;
    }

    /**
     * Out-of-range positions, or an empty or dropped tab list, are ignored; otherwise all tabs are
     * unselected first so only one stays highlighted.
     */
    public void setCurrentTab(int position) {
        if (tabViews == null || position < 0 || position >= tabViews.size()) {
            return;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setUnSelected();
        }
        tabViews.get(position).setSelected();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the list is dropped, so setCurrentTab does nothing until initView runs
        // again.
        if (tabViews != null) {
            tabViews = null;
        }
    }
}
