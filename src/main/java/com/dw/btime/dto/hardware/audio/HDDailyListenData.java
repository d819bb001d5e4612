/*
 * Groups one week number with an HDTheme and that week's HDAudioFull list. getAudioFullList
 * returns the stored list itself, so a caller that edits it changes this object.
 */
package com.dw.btime.dto.hardware.audio;

import java.util.List;
import java.io.Serializable;

public class HDDailyListenData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer week;

    public Integer getWeek() {
        return week;
    }

    private HDTheme theme;

    public HDTheme getTheme() {
        return theme;
    }

    private List<HDAudioFull> audioFullList;

    public List<HDAudioFull> getAudioFullList() {
        return audioFullList;
    }
}
