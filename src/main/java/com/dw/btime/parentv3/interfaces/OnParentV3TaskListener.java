/*
 * Callback for a task tap that should open the given url, along with its tracking info.
 */
package com.dw.btime.parentv3.interfaces;

public interface OnParentV3TaskListener {
    void onJumpQbb6Click(String url, String logTrackInfo);
}
