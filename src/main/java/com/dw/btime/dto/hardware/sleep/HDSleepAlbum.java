/*
 * Serializable album record with an id, title, des, picture, status code, startMonth and endMonth
 * integers, logTrackInfo text and a list of HDAudio items. Every field is boxed or a reference, so
 * any getter may return null, and unboxing a null Integer or Boolean throws NullPointerException.
 * selected is the only field with a setter, so it is the one value callers can change on an
 * existing instance.
 */
package com.dw.btime.dto.hardware.sleep;

import com.dw.btime.dto.hardware.audio.HDAudio;
import java.util.List;
import java.io.Serializable;

public class HDSleepAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Boolean selected;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private Integer startMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    private Integer endMonth;

    public Integer getEndMonth() {
        return endMonth;
    }

    private List<HDAudio> audios;

    public List<HDAudio> getAudios() {
        return audios;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
