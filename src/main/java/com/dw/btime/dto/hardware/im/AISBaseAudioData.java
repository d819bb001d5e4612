/*
 * Holds an aid, a key and a playCount. aid and key are set only through the two-argument
 * constructor, and playCount only through its setter. The no-argument constructor leaves all three
 * null.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISBaseAudioData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer aid;
    private String key;
    private Integer playCount;

    public AISBaseAudioData() {
    }

    public AISBaseAudioData(Integer aid, String key) {
        this.aid = aid;
        this.key = key;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }
}
