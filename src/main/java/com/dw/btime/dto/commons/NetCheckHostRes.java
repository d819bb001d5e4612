/*
 * Response extending CommonRes with two host strings, one under pingHost and one under
 * tracertHost, each readable only.
 */
package com.dw.btime.dto.commons;

import com.bravero.webser.commons.api.CommonRes;

public class NetCheckHostRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private String pingHost;

    public String getPingHost() {
        return pingHost;
    }

    private String tracertHost;

    public String getTracertHost() {
        return tracertHost;
    }
}
