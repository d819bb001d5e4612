/*
 * Handles a url jump with title and log data and returns a boolean result.
 */
package com.dw.btime.parenting.interfaces;

import java.util.HashMap;

public interface OnQbburlJumpListener {
    boolean onJump(String urlString, String sourceTitle, String logTrackInfo, HashMap<String, String> extraLogInfo);
}
