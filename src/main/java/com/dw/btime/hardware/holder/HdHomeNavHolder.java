/*
 * Binds a row of up to five navigation entries into a horizontal LinearLayout and sends a tap on
 * any entry to one shared click callback. setInfo takes one of two paths. If the layout already
 * has as many children as entries to show, it rebinds them in place. Otherwise it clears the
 * layout and re-adds entry views, each sized to an equal share of the screen width. Entry views
 * are cached by position in navHolders, so a rebuild reuses them instead of inflating again.
 * NavHolder fills one entry's title and icon.
 */
package com.dw.btime.hardware.holder;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.hardware.model.HdHomeNavDataItem;
import com.dw.btime.hardware.utils.StringUtils;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.view.OnClickCallBack;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.HashMap;
import java.util.Map;

public class HdHomeNavHolder extends BaseRecyclerHolder {

    private LinearLayout navLayout;

    /**
     * Keys only run from 0 to 4, because positions stay below showLength, which is capped at five.
     * Entries past the current count stay cached, so they can be reused if the count grows again.
     */
    private Map<Integer, NavHolder> navHolders = new HashMap<>();
    /**
     * The callback is read when a tap happens, so it may be set before or after setInfo.
     */
    private OnClickCallBack onNavClickCallBack;

    public HdHomeNavHolder(View itemView) {
        super(itemView);
        navLayout = (LinearLayout) itemView.findViewById(R.id.lay_nav);
    }

    public void setInfo(HdHomeNavDataItem dataItem) {
        if (dataItem == null || dataItem.navigationItems == null) {
            return;
        }
        // A list longer than five is cut to its first five entries. An empty list gives zero,
        // which matches a layout with no children, so nothing is done.
        int showLength = Math.min(5, dataItem.navigationItems.size());
        int navLayoutSize = navLayout.getChildCount();

        // If the child count already matches, only the text, icons and click listeners are
        // rebound. The views and widths from the last full rebuild stay in place.
        if (navLayoutSize == showLength) {
            for (int i = 0; i < showLength; i++) {
                NavHolder navHolder = navHolders.get(i);
                final HdHomeNavDataItem.HdHomeNavSubItem navSubItem = dataItem.navigationItems.get(i);
                if (navHolder != null) {
                    // Each listener captures its own navSubItem, so a tap reports the item bound
                    // at that position by the latest setInfo.
                    navHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onNavClickCallBack != null) {
                                onNavClickCallBack.onClickCallBack(navSubItem);
                            }
                        }
                    });
                    navHolder.setInfo(navSubItem);
                }
            }
        } else {
            navLayout.removeAllViews();
            // Each entry's width is the screen width minus 16dp, divided by the count. For
            // example, a 1080px screen at density 3 with four entries gives (1080 - 48) / 4 =
            // 258px. Math.max guards the division when the count is zero; the loop then adds
            // nothing and the layout stays empty.
            int itemW = (ScreenUtils.getScreenWidth(itemView.getContext())
                    - ScreenUtils.dp2px(itemView.getContext(), 16)) / Math.max(1, showLength);
            for (int i = 0; i < showLength; i++) {
                final HdHomeNavDataItem.HdHomeNavSubItem navItem = dataItem.navigationItems.get(i);
                NavHolder navHolder = navHolders.get(i);
                if (navHolder == null) {
                    View itemView = LayoutInflater.from(this.itemView.getContext())
                            .inflate(R.layout.item_hd_main_nav_sub, navLayout, false);
                    itemView.setLayoutParams(new ViewGroup.LayoutParams(itemW, ViewGroup.LayoutParams.MATCH_PARENT));
                    navHolder = new NavHolder(itemView);
                    navHolders.put(i, navHolder);
                }
                // Cached views get fresh params because the width depends on the current count,
                // which may differ from when the view was inflated.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemW, ViewGroup.LayoutParams.MATCH_PARENT);
                navHolder.mRootView.setLayoutParams(params);

                // addView rejects a child that still has a parent, so a cached view attached
                // elsewhere is detached first.
                if (navHolder.mRootView.getParent() != null) {
                    ((ViewGroup)navHolder.mRootView.getParent()).removeView(navHolder.mRootView);
                }
                navLayout.addView(navHolder.mRootView);
                navHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onNavClickCallBack != null) {
                            onNavClickCallBack.onClickCallBack(navItem);
                        }
                    }
                });
                navHolder.setInfo(navItem);
            }
        }
    }

    public void setOnNavClickCallBack(OnClickCallBack navClickCallBack) {
        this.onNavClickCallBack = navClickCallBack;
    }

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_hd_home_nav;
    }

    public static class NavHolder {
        public View mRootView;
        public TextView mTitleTv;
        ImageView iconIv;

        NavHolder(View rootView) {
            this.mRootView = rootView;
            mTitleTv = (TextView) mRootView.findViewById(R.id.title_tv);
            iconIv = (ImageView) mRootView.findViewById(R.id.icon_iv);
        }

        public void setInfo(HdHomeNavDataItem.HdHomeNavSubItem navItem) {
            if (navItem == null) {
                return;
            }
            mTitleTv.setText(StringUtils.getNoNullString(navItem.title));
            // With no file item the icon is cleared, so a reused entry does not keep its earlier
            // image.
            if (navItem.fileItemList != null && navItem.fileItemList.size() > 0) {
                FileItem fileItem = navItem.fileItemList.get(0);
                // The icon is requested at 44dp on each side. The sizes are written onto the
                // FileItem inside the data item's list, so the data item keeps them after binding.
                fileItem.displayWidth = ScreenUtils.dp2px(mRootView.getContext(), 44);
                fileItem.displayHeight = ScreenUtils.dp2px(mRootView.getContext(), 44);
                BTImageLoader.loadImage(fileItem, iconIv);
            } else {
                iconIv.setImageDrawable(null);
            }
        }
    }
}
