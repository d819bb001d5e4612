/*
 * Read-only audio entry with a title, a url, a secret string, an albumId with its albumTitle,
 * Integer duration and playCount, and an Integer aId read through getaId.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISAudioData implements Serializable {

    private static final long serialVersionUID = 1L;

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

    /**
     * albumId is a Long while aId is an Integer, so the two need different conversions when
     * compared or copied.
     */
    private Long albumId;

    public Long getAlbumId() {
        return albumId;
    }

    private String albumTitle;

    public String getAlbumTitle() {
        return albumTitle;
    }

    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    private Integer playCount;

    public Integer getPlayCount() {
        return playCount;
    }

    private Integer aId;

    public Integer getaId() {
        return aId;
    }
}
