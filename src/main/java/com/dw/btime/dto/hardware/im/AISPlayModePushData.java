/*
 * Write-only holder for an Integer playMode and a Long albumId, each set through its own setter
 * and null until then.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISPlayModePushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer playMode;

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    private Long albumId;

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }
}
