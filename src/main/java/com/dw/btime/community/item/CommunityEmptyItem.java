/*
 * List item for an empty-state row. It holds a general message, a message for the user's own home,
 * and a flag for whether to offer a new-topic button; CommunityEmptyViewHolder reads all three.
 */
package com.dw.btime.community.item;

import com.dw.btime.view.BaseItem;

public class CommunityEmptyItem extends BaseItem {

    public String emptyText;
    public String myEmptyText;
    public boolean isShowTopicBtn;

    public CommunityEmptyItem(int type) {
        super(type);
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getMyEmptyText() {
        return myEmptyText;
    }

    public void setMyEmptyText(String myEmptyText) {
        this.myEmptyText = myEmptyText;
    }

    public boolean isShowTopicBtn() {
        return isShowTopicBtn;
    }

    public void setShowTopicBtn(boolean showTopicBtn) {
        isShowTopicBtn = showTopicBtn;
    }
}
