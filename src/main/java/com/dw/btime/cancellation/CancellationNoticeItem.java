/*
 * Row model for the notice list, with title and description defaulting to empty strings. One
 * constructor takes an explicit row type; the other takes the type from the notice.
 */
package com.dw.btime.cancellation;

import com.dw.btime.dto.cancellation.NotificationItemInfo;
import com.dw.btime.view.BaseItem;

public class CancellationNoticeItem extends BaseItem {
    public CancellationNoticeItem(int itemType) {
        super(itemType);
    }

    /**
     * The notice data itself decides the row type. A null item throws NullPointerException.
     */
    public CancellationNoticeItem(NotificationItemInfo item) {
        super(item.getType());
        this.contect = item.getDes();
        this.title = item.getTitle();
    }

    public String getContect() {
        return contect;
    }

    public String getTitle() {
        return title;
    }

    private String contect = "";
    private String title = "";

    public void setContect(String contect) {
        this.contect = contect;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
