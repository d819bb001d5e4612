/*
 * Pairs a BTRect touch area with a URL and a priority. Only the URL has a setter, so it is the one
 * value that can be replaced through this class.
 */
package com.dw.btime.dto.ad;

import com.dw.btime.dto.img.BTRect;
import java.io.Serializable;

public class AdOverlayRectUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private BTRect touchRt;

    public BTRect getTouchRt() {
        return touchRt;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private Integer priority;

    public Integer getPriority() {
        return priority;
    }
}
