/*
 * Callback that forwards an analytics event name, subject and parameter map to its host.
 */
package com.dw.btime.parentv3.interfaces;

import java.util.HashMap;

public interface OnParentV3AddLogListener {
    void addLog(String event, String subject, HashMap<String, String> params);
}
