/*
 * Holds the content text of one habit item together with its logTrackInfo, both read-only and
 * possibly null.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeHabitItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
