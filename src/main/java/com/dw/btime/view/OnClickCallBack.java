/*
 * Callback that hands a clicked BaseItem to its listener.
 */
package com.dw.btime.view;

public interface OnClickCallBack {
    void onClickCallBack(BaseItem item);
}
