/*
 * Read-only audio item: a Long aid, a title, a url, a secret string, an Integer duration and a
 * logTrackInfo. HDAudioFull stores aid as an Integer instead, so copying between the two needs a
 * type conversion.
 */
package com.dw.btime.dto.hardware.audio;

import java.io.Serializable;

public class HDAudio implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long aid;

    public Long getAid() {
        return aid;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String secret;

    public String getSecret() {
        return secret;
    }

    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
