package com.dw.btime.util.bturl;

import java.util.Map;

/** Gets the BTUrl modes that only the calling screen can carry out. */
public interface OnBTUrlListener {
    void onActivityTipClick(Map<String, String> params);
}
