/*
 * Serializable paster entry with a Long pid, material and thumbnail strings, a tracking string and
 * a Float scale; only pid and material have setters.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class PasterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pid;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    private String material;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Boxed Float, so scale may be null; unboxing a null scale in arithmetic throws
     * NullPointerException.
     */
    private Float scale;

    public Float getScale() {
        return scale;
    }
}
