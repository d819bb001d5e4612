package com.dw.btime.mall.view;

import android.view.View;

/**
 * Receives buy-button clicks. itemId and custom come from the MallRecommItem last bound to the
 * row.
 */
public interface MallSecKillListItemView$OnSecKillClickListener {
    void onSeckClik(View item, boolean isPreView, long itemId, int custom);
}
