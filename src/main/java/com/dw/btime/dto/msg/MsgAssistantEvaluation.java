/*
 * Serializable message payload for an assistant evaluation. It holds a display date, title,
 * content, detail and url text, a BabyData, an evaId, a random value and an AssistantTimeline, all
 * exposed only through getters.
 */
package com.dw.btime.dto.msg;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.AssistantTimeline;
import java.util.Date;
import java.io.Serializable;

public class MsgAssistantEvaluation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Date is mutable and returned as the stored instance, so altering it changes this payload.
     */
    private Date displayDate;

    public Date getDisplayDate() {
        return displayDate;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String detail;

    public String getDetail() {
        return detail;
    }

    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }

    /**
     * A nullable Long. Compare it with equals, because == on Long compares references outside the
     * small cached range.
     */
    private Long evaId;

    public Long getEvaId() {
        return evaId;
    }

    private Long random;

    public Long getRandom() {
        return random;
    }

    private AssistantTimeline timeline;

    public AssistantTimeline getTimeline() {
        return timeline;
    }
}
