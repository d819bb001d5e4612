/*
 * Runs the three shop tabs and the cart button in the title bar. TAB_IDS, mTabs and mVisible share
 * the same index, so entry i in each describes the same tab. setModulesVisible shows or hides tabs
 * and, if the selected tab is gone, quietly selects the first one still visible. A user tap or
 * setCurrentTab goes through selectTab, which ignores hidden tabs, marks the chosen tab and tells
 * the listener the tab's position among the visible tabs.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Title bar of the shop tabs: sale (tab id 1), global (2) and mamiyin (3), plus the cart badge.
 * Visible tabs are packed in that order; their index is the pager position.
 */
public class MallCrazyBuyTitleBar extends RelativeLayout implements View.OnClickListener {

    public interface OnCrazyTitleBarSelectedListener {
        void onCrazyTabSelected(int dwTabId);

        void onCrazyGoodsCartClick();
    }

    /**
     * Index i here lines up with mTabs[i] and mVisible[i]: 0 sale, 1 global, 2 mamiyin.
     */
    private static final int[] TAB_IDS = {1, 2, 3};

    private TextView[] mTabs;
    private boolean[] mVisible = {true, true, true};
    private TextView mCardTip;
    /**
     * Holds a tab id from TAB_IDS, not an index; -1 means none is selected.
     */
    private int mCurrentTab = -1;
    private OnCrazyTitleBarSelectedListener mListener;

    public MallCrazyBuyTitleBar(Context context) {
        super(context);
    }

    public MallCrazyBuyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallCrazyBuyTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order here must match TAB_IDS, because every lookup pairs the two arrays by index.
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.tv_tab_sale),
                (TextView) findViewById(R.id.tv_tab_global),
                (TextView) findViewById(R.id.tv_tab_mamiyin)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mCardTip = (TextView) findViewById(R.id.tv_card_tip);
        findViewById(R.id.iv_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCrazyGoodsCartClick();
                }
            }
        });
    }

    public void setListener(OnCrazyTitleBarSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Must run after inflation, since it reads mTabs.
     */
    public void setModulesVisible(boolean showSale, boolean showGlobal, boolean showMamiyin) {
        mVisible = new boolean[]{showSale, showGlobal, showMamiyin};
        int first = -1;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setVisibility(mVisible[i] ? View.VISIBLE : View.GONE);
            if (mVisible[i] && first == -1) {
                first = TAB_IDS[i];
            }
            // Hiding the selected tab clears the selection, so the block below picks a new one.
            if (!mVisible[i] && mCurrentTab == TAB_IDS[i]) {
                mCurrentTab = -1;
            }
        }
        // The new pick is made without notifying. If no tab is visible, nothing is selected and
        // the current tab stays -1.
        if (mCurrentTab == -1 && first != -1) {
            selectTab(first, false);
        }
    }

    /**
     * The id of the selected tab (1, 2 or 3), or -1 when none is shown.
     */
    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int tabId) {
        selectTab(tabId, true);
    }

    /**
     * Walks TAB_IDS counting the visible tabs before the target. Example: sale hidden, global and
     * mamiyin shown; choosing id 3 skips sale (not counted), counts global (1), then stops at
     * mamiyin with position 1. Asking for a hidden tab changes nothing.
     */
    private void selectTab(int tabId, boolean notify) {
        int position = 0;
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == tabId) {
                if (!mVisible[i]) {
                    return;
                }
                mCurrentTab = tabId;
                for (int j = 0; j < mTabs.length; j++) {
                    mTabs[j].setSelected(j == i);
                }
                if (notify && mListener != null) {
                    // Sends the position among visible tabs, not the tab id, even though the
                    // listener's parameter is named as an id.
                    mListener.onCrazyTabSelected(position);
                }
                return;
            }
            if (mVisible[i]) {
                position++;
            }
        }
    }

    public void setCardTipVisible(boolean visible) {
        mCardTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getCardTip() {
        return mCardTip;
    }

    /**
     * Index 0 is the sale tab; an empty title keeps the current text.
     */
    public void setSpecTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTabs[0].setText(title);
        }
    }

    public void setGlobalTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTabs[1].setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            // Taps on the tab that is already selected are ignored, so the listener is not told
            // twice.
            if (mTabs[i] == v && TAB_IDS[i] != mCurrentTab) {
                selectTab(TAB_IDS[i], true);
            }
        }
    }
}
