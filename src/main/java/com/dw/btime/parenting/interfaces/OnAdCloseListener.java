/*
 * Callback reporting an ad close with its type, task id and ad id.
 */
package com.dw.btime.parenting.interfaces;

public interface OnAdCloseListener {
    void onAdClose(int type, long taskId, long adId);
}
