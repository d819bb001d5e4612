/*
 * Response that carries three independent result parts on top of CommonRes: a SearchItem list, a
 * User list and an ItemDataList.
 */
package com.bravero.webser.community.api;

import com.dw.btime.dto.community.User;
import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.commons.api.SearchItem;

import java.util.List;

public class SearchItemListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    /**
     * Each of the three parts is set on its own and may be null or empty, so a caller must check
     * each one before use rather than assume the others are filled.
     */
    private List<SearchItem> adList;
    private List<User> resultUserList;
    private ItemDataList itemDataList;

    public List<SearchItem> getAdList() {
        return adList;
    }

    public void setAdList(List<SearchItem> adList) {
        this.adList = adList;
    }

    public List<User> getResultUserList() {
        return resultUserList;
    }

    public void setResultUserList(List<User> resultUserList) {
        this.resultUserList = resultUserList;
    }

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }
}
