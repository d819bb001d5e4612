/*
 * Serializable holder that pairs an image data string with a list of AdOverlayRectUrl entries.
 * Both are read through getters only and are null until assigned.
 */
package com.bravero.webser.ad.api;

import com.dw.btime.dto.ad.AdOverlayRectUrl;
import java.util.List;
import java.io.Serializable;

public class AdOverlayImg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgData;

    public String getImgData() {
        return imgData;
    }

    private List<AdOverlayRectUrl> urls;

    public List<AdOverlayRectUrl> getUrls() {
        return urls;
    }
}
