/*
 * Hosts a horizontal category strip with a pull button, and hides its root layout when there is at
 * most one set to choose from. setInfo hands the listener, set item and scroll flag to the strip,
 * and registers this view for the strip's callbacks that show or hide the pull button.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.engine.MallMgr;

public class MallPinnedListItemView extends RelativeLayout implements MallCrazyCategoryHorizonal.OnPullUIListener {
    private MallCrazyCategoryHorizonal category;
    private View pullView;
    private boolean scrollFlag;
    private OnSetItemClickListener itemClickListener;
    private View rootView;

    public MallPinnedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        category = (MallCrazyCategoryHorizonal) findViewById(R.id.scroll);
        pullView = findViewById(R.id.iv_pull);
        // Tapping the pull button reports the fixed "more" set id with the scroll flag from the
        // last setInfo call, and asks for the set list to be opened.
        pullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onSetItemClick(MallMgr.RECOMM_SET_MORE_ID, scrollFlag, true);
                }
            }
        });
        rootView = findViewById(R.id.layout_mall_pinned_root);

    }

    public void setInfo(OnSetItemClickListener listener, MallSetListItem setItem,
                        boolean scrollFlag) {
        this.itemClickListener = listener;
        this.scrollFlag = scrollFlag;
        if (category != null) {
            category.setOnPullUIListener(this);
            category.setInfo(setItem, scrollFlag);
            category.setListener(listener);
        }

        // With 0 or 1 set items the root layout is hidden; with more it is shown. A null set item
        // or a null set list leaves the visibility as it was, and the current visibility is
        // checked first so an unchanged state makes no call.
        if (setItem != null && setItem.setItems != null) {
            if (rootView != null) {
                if (setItem.setItems.size() <= 1) {
                    if (rootView.getVisibility() != View.GONE) {
                        rootView.setVisibility(View.GONE);
                    }
                } else {
                    if (rootView.getVisibility() != View.VISIBLE) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    public void updateHorizontalIndex(int index) {
        if (category != null) {
            category.updateCategory(index);
        }
    }

    public MallCrazyCategoryHorizonal getBTHorizontal() {
        return category;
    }

    @Override
    public void onPullVisible(boolean visible) {
        if (pullView != null) {
            if (visible) {
                pullView.setVisibility(View.VISIBLE);
            } else {
                pullView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback for set taps. isScroll is not called anywhere in this class.
     */
    public interface OnSetItemClickListener {
        boolean isScroll();
        void onSetItemClick(long setId, boolean scrollToTop, boolean tryOpenSetList);
    }
}
