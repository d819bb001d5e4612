/*
 * Lets an item ask for the selected baby count and report check changes.
 */
package com.dw.btime.parenting.interfaces;

import com.dw.btime.parenting.view.ParentingBabySetItem;

public interface OnParentingBabySetCheckListener {
    int getSelectBabyCount();
    void babySetCheck(ParentingBabySetItem item, boolean check);
}
