/*
 * Row model for the verification list, carrying a title and description that default to empty
 * strings.
 */
package com.dw.btime.cancellation;

import com.dw.btime.dto.cancellation.VerificationItemInfo;
import com.dw.btime.view.BaseItem;

public class CancellationAccountItem extends BaseItem {
    public CancellationAccountItem(int itemType) {
        super(itemType);
    }

    /**
     * Copies des into contect and title from the item; a null item throws NullPointerException.
     */
    public CancellationAccountItem(VerificationItemInfo item, int itemType) {
        super(itemType);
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
