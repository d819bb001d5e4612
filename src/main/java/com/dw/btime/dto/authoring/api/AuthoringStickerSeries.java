/*
 * Serializable sticker series holding its own ssId, a scId, a title and a list of AuthoringSticker
 * entries. Each value is readable only and may be null.
 */
package com.dw.btime.dto.authoring.api;

import java.util.List;
import java.io.Serializable;

public class AuthoringStickerSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long scId;

    public Long getScId() {
        return scId;
    }

    private Long ssId;

    public Long getSsId() {
        return ssId;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private List<AuthoringSticker> stickers;

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }
}
