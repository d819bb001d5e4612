/*
 * Serializable sticker category with a title, log track info, a recoScId, a remind window given by
 * two Date values, and a list of AuthoringSticker entries, all readable only.
 */
package com.dw.btime.dto.authoring.api;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

public class AuthoringRecommendStickerCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Long recoScId;

    public Long getRecoScId() {
        return recoScId;
    }

    /**
     * Both remind dates may be null, and this class enforces no order between the start and the
     * end.
     */
    private Date remindStartTime;

    public Date getRemindStartTime() {
        return remindStartTime;
    }

    private Date remindEndTime;

    public Date getRemindEndTime() {
        return remindEndTime;
    }

    private List<AuthoringSticker> stickers;

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }
}
