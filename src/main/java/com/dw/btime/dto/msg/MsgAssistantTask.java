/*
 * Serializable message payload for an assistant task, holding a display date, title, detail and
 * url text alongside an AssistantTask and a BabyData.
 */
package com.dw.btime.dto.msg;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.AssistantTask;
import java.util.Date;
import java.io.Serializable;

public class MsgAssistantTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date displayDate;

    public Date getDisplayDate() {
        return displayDate;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String detail;

    public String getDetail() {
        return detail;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * task and babyData have getters only, so this class offers no way to replace them once the
     * object has been filled.
     */
    private AssistantTask task;

    public AssistantTask getTask() {
        return task;
    }

    private BabyData babyData;

    public BabyData getBabyData() {
        return babyData;
    }
}
