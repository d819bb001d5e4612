/*
 * Holds one pregnancy reminder row for a list: its description, link and tracking info, copied
 * from a server reminder item when one is given.
 */
package com.dw.btime.bpgnt.view;

import com.bravero.webser.pregnant.api.PregnantRemindItem;
import com.dw.btime.view.BaseItem;

public class PregRemindItem extends BaseItem {
    public String des;
    public String url;
    public String logTrackInfo;
    public boolean need;
    public PregRemindItem(int viewType) {
        super(viewType);
    }
    public PregRemindItem(int viewType, PregnantRemindItem orgItem){
        super(viewType);
        // With a null source item the fields stay null; need is never set by either constructor.
        if(orgItem != null){
            this.des = orgItem.getDes();
            this.url = orgItem.getUrl();
            logTrackInfo = orgItem.getLogTrackInfo();
        }
    }
}
