/*
 * Callback that receives a URL string when a jump is requested.
 */
package com.dw.btime;

public interface OnQbbUrlJumpListener {
    void onJump(String url);
}
