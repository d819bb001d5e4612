/*
 * Callback reporting a purchase with an integer id, fetus id and event time.
 */
package com.dw.btime.course.interfaces;

public interface OnBuyCourseListener {
    void onBuy(int id, long fetusId, long eventTime);
}
