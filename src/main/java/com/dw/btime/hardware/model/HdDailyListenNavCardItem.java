/*
 * Wraps a daily-listen navigation card DTO as a list row by turning its non-null tool entries into
 * at most five HdToolsItem wrappers, each with inner type 0. The constructor hands off to update,
 * and update can be called again later to refill the same list in place.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.audio.HDDailyListenNavCard;
import com.dw.btime.dto.hardware.audio.HDTools;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class HdDailyListenNavCardItem extends BaseItem {
    /**
     * This is null when the card or its list is null. Otherwise it holds up to five entries, and
     * the same list object is reused across updates.
     */
    List<HdToolsItem> toolsItems;

    public HdDailyListenNavCardItem(int type, HDDailyListenNavCard navCard) {
        super(type);
        update(navCard);
    }

    public void update(HDDailyListenNavCard navCard){
        if(navCard==null){
            toolsItems=null;
            return;
        }
        if(navCard.getList()==null){
            toolsItems=null;
            return;
        }
        if(toolsItems == null){
            toolsItems = new ArrayList<>();
        }else{
            toolsItems.clear();
        }
        for (int i = 0; i < navCard.getList().size(); i++) {
            HDTools item = navCard.getList().get(i);
            if(item==null){
                continue;
            }
            HdToolsItem toolsItem = new HdToolsItem(0,item);
            // This caps the list at five. With seven non-null tools, only the first five are kept,
            // and the wrappers for the extra two are still built and then dropped.
            if(toolsItems.size()<5){
                toolsItems.add(toolsItem);
            }
        }
    }

    public List<HdToolsItem> getToolsItems() {
        return toolsItems;
    }

    public void setToolsItems(List<HdToolsItem> toolsItems) {
        this.toolsItems = toolsItems;
    }
}
