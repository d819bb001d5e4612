/*
 * A Long size and Long duration with videoCover and videoUrl strings, each with a getter only; no
 * unit for size or duration is defined in this class.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import java.io.Serializable;

public class VideoModule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long size;

    public Long getSize() {
        return size;
    }

    private String videoCover;

    public String getVideoCover() {
        return videoCover;
    }

    private Long duration;

    public Long getDuration() {
        return duration;
    }

    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }
}
