/*
 * Holds the left and right texts, link URL and icon of one express-info row in an order detail
 * list. It also carries public photo and loadState fields, which are not set here; loadState
 * starts at 0.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallOrderDetailExpressInfo;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

public class MallOrderDetailExpressInfoItem extends Common.Item {

    private String url;
    private String icon;
    private String textLeft;
    private String textRight;
    public ActiListItem.ItemPhoto photo;
    public int loadState = 0;

    /**
     * A null expressInfo leaves all four strings null. Otherwise each is copied as returned,
     * including null values.
     */
    public MallOrderDetailExpressInfoItem(int type,
            MallOrderDetailExpressInfo expressInfo) {
        super(type);
        if (expressInfo == null)
            return;
        this.textLeft = expressInfo.getTextLeft();
        this.textRight = expressInfo.getTextRight();
        this.url = expressInfo.getUrl();
        this.icon = expressInfo.getIcon();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTextLeft() {
        return textLeft;
    }

    public void setTextLeft(String textLeft) {
        this.textLeft = textLeft;
    }

    public String getTextRight() {
        return textRight;
    }

    public void setTextRight(String textRight) {
        this.textRight = textRight;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
