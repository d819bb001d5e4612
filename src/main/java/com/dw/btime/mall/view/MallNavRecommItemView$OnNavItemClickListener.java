package com.dw.btime.mall.view;

/**
 * Callback receiving a url string and the clicked item's position.
 */
public interface MallNavRecommItemView$OnNavItemClickListener {
    void onNavItemCLick(String url, int position);
}
