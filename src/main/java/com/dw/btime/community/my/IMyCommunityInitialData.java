/*
 * Declares list operations: load given list data, refresh, show loading, and report emptiness.
 */
package com.dw.btime.community.my;

import com.bravero.webser.community.api.ItemDataList;

public interface IMyCommunityInitialData {
    void initCommunityListData(ItemDataList listData, boolean showLoading);
    void refreshList();
    void showLoadingView();
    boolean isListEmpty();
}
