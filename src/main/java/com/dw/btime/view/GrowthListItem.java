/*
 * Holds one growth record, its baby and the allowed ranges that a list row uses to check each
 * measure.
 */
package com.dw.btime.view;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.growth.GrowthData;

public class GrowthListItem extends BaseItem {
    public BabyData baby;
    public long gid;
    public GrowthData growthData;    
    /**
     * Range bounds for height, weight and head, compared by GrowthListItemView after rounding;
     * they are not set here.
     */
    public float hMaxValue;
    public float hMinValue;
    public float wMaxValue;
    public float wMinValue;
    public float hwMaxValue;
    public float hwMinValue;

    /**
     * A null record or baby leaves that field at its default.
     */
    public GrowthListItem(GrowthData g, BabyData b, int type) {
        super(type);
    	if (g != null) {
            growthData = g;
            if (g.getActid() != null) {
                gid = g.getActid();
            }
            
        }
        if (b != null) {
            baby = b;
        }
    }
    
    /**
     * Null arguments keep the earlier values. gid (the record's actid) stays unchanged when the record has none.
     */
    public void update(GrowthData g, BabyData b) {
        if (g != null) {
            growthData = g;
            if (g.getActid() != null) {
                gid = g.getActid();
            }
        }
        if (b != null) {
            baby = b;
        }
    }
}
