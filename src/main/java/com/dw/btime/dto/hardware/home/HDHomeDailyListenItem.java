/*
 * One entry of a daily-listen card: its HDAudioFull list, a themeId, a cover string, title,
 * subhead and desc texts, a themeTypeStr and a logTrackInfo. All fields are read-only and may be
 * null. getAudios returns the stored list itself.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import java.util.List;
import java.io.Serializable;

public class HDHomeDailyListenItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HDAudioFull> audios;

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    private Long themeId;

    public Long getThemeId() {
        return themeId;
    }

    private String cover;

    public String getCover() {
        return cover;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String subhead;

    public String getSubhead() {
        return subhead;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    /**
     * Kept as a String, whereas HDTheme stores its type as an Integer.
     */
    private String themeTypeStr;

    public String getThemeTypeStr() {
        return themeTypeStr;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
