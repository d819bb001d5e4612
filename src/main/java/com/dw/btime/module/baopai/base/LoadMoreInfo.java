package com.dw.btime.module.baopai.base;

/** Paging cursor of a sticker list, as the server returned it. */
public class LoadMoreInfo {
    public Long startId;
    public Integer startIndex;
    public Long listId;

    public LoadMoreInfo(Long startId, Integer startIndex, Long listId) {
        this.startId = startId;
        this.startIndex = startIndex;
        this.listId = listId;
    }

    /** True when the server gave no cursor, i.e. there is no further page. */
    public boolean isEmpty() {
        return startId == null && startIndex == null && listId == null;
    }
}
