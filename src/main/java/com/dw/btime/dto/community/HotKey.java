/*
 * Read-only hot key entry: the key text, an id, a type and status, a redirect url, a logTrackInfo
 * string and a list of AdTrackApi entries.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import java.util.List;
import java.io.Serializable;

public class HotKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * The getter returns the stored list reference, so a caller that changes it changes this
     * entry.
     */
    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
