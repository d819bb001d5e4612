/*
 * Serializable holder for a list of AISAudioData entries. getList returns the stored list itself.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;
import java.io.Serializable;

public class AisAlarmMusicRespData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AISAudioData> list;

    public List<AISAudioData> getList() {
        return list;
    }
}
