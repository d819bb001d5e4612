/*
 * Serializable attachment entry for a post tag with a type code, text, picture and link strings,
 * and a recommended user held both as a Long id and as a BrandUser object.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagAttachItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String pic;

    public String getPic() {
        return pic;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * The id and the recommendUser object are separate fields; nothing in this class keeps them in
     * step, and either may be null.
     */
    private Long recommendUid;

    public Long getRecommendUid() {
        return recommendUid;
    }

    private BrandUser recommendUser;

    public BrandUser getRecommendUser() {
        return recommendUser;
    }
}
