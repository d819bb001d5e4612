/*
 * Mutable triple of width, height and video bitrate, each with a getter and a setter.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class ClientVideoBitrateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer width;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    private Integer height;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * No unit is fixed here; the setter stores whatever Integer it is given, including null or a
     * negative value.
     */
    private Integer videoBitrate;

    public Integer getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(Integer videoBitrate) {
        this.videoBitrate = videoBitrate;
    }
}
