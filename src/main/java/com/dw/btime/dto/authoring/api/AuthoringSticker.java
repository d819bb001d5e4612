/*
 * Serializable sticker description: three Long ids ssId, scId and recoScId, whose names also
 * appear as fields in AuthoringStickerSeries, AuthoringStickerCategory and
 * AuthoringRecommendStickerCategory; a thumbnail and picture string; a default scale; a size,
 * margins, position and type; and an optional AuthoringStickerWord. Only width and height have
 * setters, so the size is the one part callers can change here.
 */
package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

public class AuthoringSticker implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    /**
     * The scale is a boxed Float, so it may be null, and unboxing a null value throws
     * NullPointerException.
     */
    private Float defaultScale;

    public Float getDefaultScale() {
        return defaultScale;
    }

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
     * The getter returns the nested word object as stored, so changes made to it also show through
     * this sticker.
     */
    private AuthoringStickerWord word;

    public AuthoringStickerWord getWord() {
        return word;
    }

    private Integer marginX;

    public Integer getMarginX() {
        return marginX;
    }

    private Integer marginY;

    public Integer getMarginY() {
        return marginY;
    }

    private Integer position;

    public Integer getPosition() {
        return position;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private Long ssId;

    public Long getSsId() {
        return ssId;
    }

    private Long scId;

    public Long getScId() {
        return scId;
    }

    private Long recoScId;

    public Long getRecoScId() {
        return recoScId;
    }
}
