/*
 * Page row that holds a list of tip strings, a type and an index. The constructor's position
 * argument ends up in the type field by way of update, and index changes only through setIndex.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

import java.util.List;

public class HdPageItem extends BaseItem{
    private List<String> tips;
    /**
     * This is distinct from the view type passed to super. getType in this class returns this
     * field.
     */
    private int type;
    private int index;

    public HdPageItem(int type, int position) {
        super(type);
        update(position);
    }


    public void updateTips(List<String> tips){
        this.tips = tips;
    }
    public List<String> getTips() {
        return tips;
    }

    public void update(int position){
        this.type = position;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
