/*
 * Declares a single no-argument, no-result callback for implementers to define.
 */
package com.dw.btime.community.my;

public interface OnResumeLog {
    void onResumeLog();
}
