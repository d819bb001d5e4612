/*
 * Describes one search keyword with its redirect URL, highlight, from and type values, tracking
 * string and AdTrackApi list. Every field has only a getter, so instances are read-only to other
 * Java code.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.List;
import java.io.Serializable;

public class LibSearchKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    /**
     * Boxed Integer stays null when no value was set; unboxing it into an int, as in a condition,
     * throws NullPointerException.
     */
    private Integer highlight;

    public Integer getHighlight() {
        return highlight;
    }

    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private List<AdTrackApi> trackApiList;

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * object.
     */
    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private Integer from;

    public Integer getFrom() {
        return from;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
