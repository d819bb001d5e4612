/*
 * Serializable sticker category holding a title, log track info, a scId and a list of
 * AuthoringStickerSeries, each with its own stickers; every value is readable only.
 */
package com.dw.btime.dto.authoring.api;

import java.util.List;
import java.io.Serializable;

public class AuthoringStickerCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Long scId;

    public Long getScId() {
        return scId;
    }

    private List<AuthoringStickerSeries> serieses;

    public List<AuthoringStickerSeries> getSerieses() {
        return serieses;
    }
}
