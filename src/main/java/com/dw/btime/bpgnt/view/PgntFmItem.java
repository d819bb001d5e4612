/*
 * Holds a list item's FM program, its display name, tracking info copied from the program when
 * built, and whether it is playing.
 */
package com.dw.btime.bpgnt.view;

import com.dw.btime.dto.library.LibFM;
import com.dw.btime.view.BaseItem;

public class PgntFmItem extends BaseItem{
    public LibFM mLibFM;
    public String name;
    public String logTrackInfo;
    public boolean isPlaying;

    public PgntFmItem(LibFM libFM, String name, int itemType) {
        super(itemType);
        this.mLibFM = libFM;
        this.name = name;
        this.logTrackInfo = libFM.getLogTrackInfo();
    }
}
