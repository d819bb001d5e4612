/*
 * Festival card with a themeId, an HDAudioFull list, fontColor and background strings, content
 * text and a logTrackInfo. Unlike the daily-listen and habit cards, it does not extend
 * HDHomeBaseCard, so it has no type, title or url of its own.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import java.util.List;
import java.io.Serializable;

public class HDHomeFestivalCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private List<HDAudioFull> audios;

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    private Long themeId;

    public Long getThemeId() {
        return themeId;
    }

    private String fontColor;

    public String getFontColor() {
        return fontColor;
    }

    private String background;

    public String getBackground() {
        return background;
    }

    private String content;

    public String getContent() {
        return content;
    }
}
