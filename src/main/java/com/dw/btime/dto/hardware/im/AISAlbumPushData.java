/*
 * Payload that pushes an album to the story device: the audio list together with the album id and
 * title, a play mode and an aId value.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAlbumPushData {
    /**
     * 数据列表  AISAudioData
     */
    private List<AISAudioData> list;
    private Long albumId;
    private String albumTitle;

    /**
     * 播放模式，见 AISPlayMode
     */
    private Integer playMode;
    /**
     * Boxed like the other fields, so null stands for unset. The getaId and setaId accessor names
     * keep the field's lowercase first letter.
     */
    private Integer aId;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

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

    public List<AISAudioData> getList() {
        return list;
    }

    public void setList(List<AISAudioData> list) {
        this.list = list;
    }
}
