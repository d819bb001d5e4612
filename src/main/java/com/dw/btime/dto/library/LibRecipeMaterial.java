/*
 * Holds a url and a logTrackInfo string, each readable through a getter and never assigned in this
 * class.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;

public class LibRecipeMaterial implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
