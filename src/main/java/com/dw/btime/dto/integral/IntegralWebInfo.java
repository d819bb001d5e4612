/*
 * Holds a url and a logTrackInfo string, each exposed through a getter only and never assigned in
 * this class.
 */
package com.dw.btime.dto.integral;

import java.io.Serializable;

public class IntegralWebInfo implements Serializable {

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
