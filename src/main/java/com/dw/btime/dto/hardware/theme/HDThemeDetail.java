/*
 * Serializable detail view of a theme. It holds a themeId, type and source codes, title, subhead,
 * fitAge, desc, cover, a liked flag, logTrackInfo and a list of HDAudioFull items, where
 * HDSleepAlbum uses HDAudio. Every field has only a getter. liked is a Boolean, so using it
 * directly in a condition throws NullPointerException when it is null.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import java.util.List;
import java.io.Serializable;

public class HDThemeDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long themeId;

    public Long getThemeId() {
        return themeId;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String subhead;

    public String getSubhead() {
        return subhead;
    }

    private String fitAge;

    public String getFitAge() {
        return fitAge;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    private String cover;

    public String getCover() {
        return cover;
    }

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }

    private List<HDAudioFull> audios;

    public List<HDAudioFull> getAudios() {
        return audios;
    }
}
