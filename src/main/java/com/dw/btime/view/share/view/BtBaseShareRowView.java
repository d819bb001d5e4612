/*
 * Shows share items in one horizontally scrolling row. setInfo takes IShareConst codes and has the
 * subclass create and bind one holder per code. It adds each root view to an inner horizontal
 * LinearLayout in array order, with a click listener that reports the code. It then calls
 * layoutChildView to set the gaps and edge padding. layoutFlex and the padding and gap settings
 * take effect only in that layout pass, so set them before setInfo.
 */
package com.dw.btime.view.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dw.btime.module.qbb_fun.utils.BTScreenUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.share.IShareConst;
import com.dw.btime.view.share.holder.BtBaseShareViewHolder;

/**
 * 分享行的基础View，仅提供分享行最基本的功能
 * 具体的ViewHolder创建和绑定由子类实现
 */
public abstract class BtBaseShareRowView extends HorizontalScrollView implements IShareRowView {

    /**
     * Set by setInfo before any holder is bound, so subclasses read the current style in
     * onBindViewHolder.
     */
    protected int mStyle;
    // 靠近屏幕边缘的间隔
    private int needContainerPadding;
    private int minDividerWidth;
    private LinearLayout containerView;
    /**
     * Keyed by code. A code that appears twice in a group adds two views, but only the later
     * holder is kept here.
     */
    private SparseArray<BtBaseShareViewHolder> holderMap;
    private int layoutFlex = IShareConst.S_SHARE_LAYOUT_FLEX_CENTER;
    private int dividerWidth;
    private int containerPadding;
    private OnShareItemClickListener itemClickListener;

    public BtBaseShareRowView(Context context) {
        super(context);
        initView();
    }

    public BtBaseShareRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BtBaseShareRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        this.needContainerPadding = ScreenUtils.dp2px(getContext(), 16);
        this.minDividerWidth = ScreenUtils.dp2px(getContext(), 4);
        // HorizontalScrollView takes a single direct child, so every item lives in this container
        // rather than in the scroll view itself.
        containerView = new LinearLayout(getContext());
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        holderMap = new SparseArray<>();
    }

    /**
     * An empty or null group returns early. The old items stay shown and are not rebound, although
     * mStyle has already changed.
     */
    @Override
    public void setInfo(int style, int... group) {
        this.mStyle = style;
        if (group == null || group.length == 0) {
            return;
        }
        containerView.removeAllViews();
        holderMap.clear();
        setInfoInternal(group);
        layoutChildView();
    }

    private void setInfoInternal(int[] group) {
        for (int i = 0; i < group.length; i++) {
            final int type = group[i];
            BtBaseShareViewHolder holder = onCreateViewHolder(containerView, type);
            // Stored before the null check, so a null holder is still recorded while its code is
            // skipped below.
            holderMap.put(type, holder);
            if (holder == null || holder.rootView == null) {
                continue;
            }
            // Android refuses to add a view that already has a parent, so a reused root view is
            // detached first.
            if (holder.rootView.getParent() != null) {
                //如果被重新复用，需要进行解绑
                ((ViewGroup) (holder.rootView.getParent())).removeView(holder.rootView);
            }
            onBindViewHolder(holder, type);
            // The listener captures this item's code and reads itemClickListener at click time, so
            // a listener set after setInfo still receives clicks.
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onShareItemClick(v, type);
                    }
                }
            });
            containerView.addView(holder.rootView);
        }
    }

    /**
     * In center mode with spare width, both edges end up needContainerPadding wide and the inner
     * gaps share the rest. Example with screen 1080, five items of 150, pad 48 and min 12:
     * remainWidth 330 exceeds 96 + 48. dividerWidth = (330 - 96) / 4 = 58, and containerPadding =
     * (330 - 290) / 2 = 20. Each item's 29 px margins then make each edge 49 wide and the row 1080
     * wide.
     */
    protected void layoutChildView() {
        int childCount = containerView.getChildCount();
        int dividerNum = childCount - 1;
        int mWidth = BTScreenUtils.getScreenWidth(getContext(), true);
        int needWidthForMatchParent = 0;
        //wrap content
        for (int i = 0; i < childCount; i++) {
            View v = containerView.getChildAt(i);
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST));
                needWidthForMatchParent += v.getMeasuredWidth();
            }
        }
        if (layoutFlex == IShareConst.S_SHARE_LAYOUT_FLEX_CENTER) {
            //计算剩余空间
            int remainWidth = mWidth - needWidthForMatchParent;
            if (remainWidth > getNeedContainerPadding() * 2 + getMinDividerWidth() * dividerNum) {
                // A single item has no divider to split the width by, so it takes the minimum gap
                // and the padding centers it: remain 500 and min 12 give padding 244.
                if (childCount == 1) {
                    dividerWidth = minDividerWidth;
                } else {
                    dividerWidth = (int) ((remainWidth - getNeedContainerPadding() * 2) / (dividerNum * 1.0f));
                }
                //左右分别预留空间
                containerPadding = (int) ((remainWidth - dividerWidth * childCount) / (2.0f));
            } else {
                // Overflow case: gaps take the minimum width, and the padding is trimmed by half a
                // gap. Padding plus the first item's margin still equals needContainerPadding, and
                // the row scrolls.
                dividerWidth = getMinDividerWidth();
                //以 minDividerWidth / 2.0f 作为间隔进行计算
                containerPadding = (int) (getNeedContainerPadding() - dividerWidth / 2.0f);
            }
        } else {
            // Any non-center layoutFlex packs the items from the left, with the same spacing as
            // the overflow case.
            dividerWidth = getMinDividerWidth();
            containerPadding = (int) (getNeedContainerPadding() - dividerWidth / 2.0f);
        }
        containerView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        containerView.setPadding(containerPadding, 0, containerPadding, 0);

        //设置分割线
        for (int i = 0; i < childCount; i++) {
            View v = containerView.getChildAt(i);
            if (v != null) {
                // addView has already given each child LinearLayout params, so this cast holds.
                // Half the gap goes on each side, which puts adjacent items dividerWidth apart.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                layoutParams.leftMargin = layoutParams.rightMargin = (int) (dividerWidth / 2.0f);
                v.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void fling(int velocityX) {
        // Quarter speed: a fling of 4000 px/s scrolls as if it were 1000.
        super.fling(velocityX / 4);
    }

    public BtBaseShareViewHolder getHolder(final int type) {
        return holderMap == null ? null : holderMap.get(type);
    }

    public LinearLayout getContainerView() {
        return containerView;
    }

    public void setLayoutFlex(int layoutFlex) {
        this.layoutFlex = layoutFlex;
    }

    public int getLayoutFlex() {
        return layoutFlex;
    }

    public int getNeedContainerPadding() {
        return needContainerPadding;
    }

    public void setNeedContainerPadding(int needContainerPadding) {
        this.needContainerPadding = needContainerPadding;
    }

    public int getMinDividerWidth() {
        return minDividerWidth;
    }

    public void setMinDividerWidth(int minDividerWidth) {
        this.minDividerWidth = minDividerWidth;
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public int getContainerPadding() {
        return containerPadding;
    }

    public void setContainerPadding(int containerPadding) {
        this.containerPadding = containerPadding;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(View view, int type);
    }
}
