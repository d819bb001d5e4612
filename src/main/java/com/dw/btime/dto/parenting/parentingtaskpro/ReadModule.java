/*
 * A module's Integer type with its content, thumbnail, url and logTrackInfo strings. Each field is
 * readable through a getter and stays null until deserialization fills it.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import java.io.Serializable;

public class ReadModule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
