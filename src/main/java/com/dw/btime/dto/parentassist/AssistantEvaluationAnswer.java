/*
 * Serializable answer record with bid, evaId, uid, tid and content. bid and evaId have both
 * getters and setters. uid, tid and content have setters only, so this class lets them be written
 * but offers no getter to read them back.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantEvaluationAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bid;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    private Long evaId;

    public Long getEvaId() {
        return evaId;
    }

    public void setEvaId(Long evaId) {
        this.evaId = evaId;
    }

    private Long uid;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * tid is an Integer, while the other ids in this class are Long.
     */
    private Integer tid;

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
