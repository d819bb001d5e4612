package com.dw.btime.dto.msg;

import java.util.List;
import java.io.Serializable;

public class MsgAttach implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private List<String> picture;

    public List<String> getPicture() {
        return picture;
    }
}
