/*
 * Response that adds a list of ReplyOpt items and a Long replyCount to the CommonRes base fields.
 */
package com.bravero.webser.audit.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

@SuppressWarnings("serial")
public class ReplyOptListRes extends CommonRes {
    private List<ReplyOpt> replyOptList;
    /**
     * Filled separately from replyOptList, so the two can disagree and nothing here recomputes one
     * from the other.
     */
    private Long replyCount;

    public List<ReplyOpt> getReplyOptList() {
        return replyOptList;
    }

    public void setReplyOptList(List<ReplyOpt> replyOptList) {
        this.replyOptList = replyOptList;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }
}
