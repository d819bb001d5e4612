/*
 * Fuller read-only audio record, held in HDDailyListenData, HDHomeDailyListenItem and
 * HDHomeFestivalCard. Besides the kind of fields HDAudio has, it stores a picture, a liked flag,
 * lrc text, a source code, a play count, a tag and an algorithmId. Every field is boxed and has
 * only a getter, so each may be null.
 */
package com.dw.btime.dto.hardware.audio;

import java.io.Serializable;

public class HDAudioFull implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer aid;

    public Integer getAid() {
        return aid;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String picture;

    public String getPicture() {
        return picture;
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

    /**
     * liked is a Boolean that may be null; check it before using it as a condition, because
     * unboxing null throws NullPointerException.
     */
    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String lrc;

    public String getLrc() {
        return lrc;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }

    private Integer playCount;

    public Integer getPlayCount() {
        return playCount;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private String algorithmId;

    public String getAlgorithmId() {
        return algorithmId;
    }
}
