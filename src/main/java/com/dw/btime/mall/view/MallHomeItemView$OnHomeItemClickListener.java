package com.dw.btime.mall.view;

/**
 * id is the row's homeId, and order is the tapped photo's index, 0 to 3.
 */
public interface MallHomeItemView$OnHomeItemClickListener {
    void onHomeItemClick(String id, int order);
}
