/*
 * Registration pair for adding and removing OnParentingTouchListener instances.
 */
package com.dw.btime.parenting.interfaces;

public interface ParentingTouchEmitter {
    void addOnParentingTouchListener(OnParentingTouchListener listener);
    void removeOnParentingTouchListener(OnParentingTouchListener listener);
}
