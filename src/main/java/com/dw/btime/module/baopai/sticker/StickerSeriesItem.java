/*
 * Holds one AuthoringStickerSeries as a list item: its category id, its series id and its title.
 * Missing ids are stored as 0, and a null series leaves every field at its default.
 */
package com.dw.btime.module.baopai.sticker;

import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.module.baopai.base.BaseItem;

public class StickerSeriesItem extends BaseItem {

    public long scid;
    public long ssid;
    public String title;

    public StickerSeriesItem(int viewtype, AuthoringStickerSeries series){
        super(viewtype);
        if(series != null){
            scid = series.getScId() == null ? 0 : series.getScId();
            ssid = series.getSsId() == null ? 0 : series.getSsId();
            title = series.getTitle();
        }
    }
}
