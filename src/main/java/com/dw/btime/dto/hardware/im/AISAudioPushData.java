/*
 * Payload that pushes audio to the story device. It has the same fields as AISAlbumPushData, but
 * its list holds AISBaseAudioData entries rather than AISAudioData.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAudioPushData {
    /**
     * Boxed, so an unset play mode is null instead of defaulting to 0.
     */
    private Integer playMode;
    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    /**
     * 数据列表  AISBaseAudioData
     */
    private List<AISBaseAudioData> list;
    private Long albumId;
    private Integer aId;

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public List<AISBaseAudioData> getList() {
        return list;
    }

    public void setList(List<AISBaseAudioData> list) {
        this.list = list;
    }



    /**
     * Declared after the other accessors, but its position has no effect; this getter and setter
     * pair works like the others.
     */
    private String albumTitle;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }
}
