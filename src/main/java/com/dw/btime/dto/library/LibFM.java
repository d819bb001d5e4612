/*
 * Holds a list of LibAudio entries with an Integer id and a logTrackInfo string; getAudioList
 * returns the stored list, so edits to it change this object.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.library.api.LibAudio;
import java.util.List;
import java.io.Serializable;

public class LibFM implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LibAudio> audioList;

    public List<LibAudio> getAudioList() {
        return audioList;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
