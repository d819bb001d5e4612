package com.dw.btime.mall.view;

import com.bravero.webser.remind.api.SaleTip;
import com.dw.btime.view.Common;

/**
 * List item copied from a SaleTip. saleId is the tip id remembered in Config once the tip is
 * clicked; id keys its image load.
 */
public class SaleFieldTipItem extends Common.Item {
    public int saleId;
    public long id;
    public String title;
    public String picture;
    public String url;
    public int displayWidth;
    public int displayHeight;
    public Object loadTag;
    public int loadState;
    public String cacheFile;

    public SaleFieldTipItem(int itemType, SaleTip saleTip) {
        super(itemType);
        update(saleTip);
    }

    public void update(SaleTip saleTip) {
        if (saleTip != null) {
            saleId = saleTip.getId() != null ? saleTip.getId() : 0;
            id = saleId;
            title = saleTip.getTitle();
            picture = saleTip.getPicture();
            url = saleTip.getUrl();
        }
    }
}
