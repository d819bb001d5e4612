/*
 * Serializable reminder entry carrying a description, a url and a tracking info string, exposed by
 * getters only.
 */
package com.bravero.webser.pregnant.api;

import java.io.Serializable;

public class PregnantRemindItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String des;

    public String getDes() {
        return des;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
