/*
 * Serializable complaint record carrying a uid, a reporter id, an Integer source, a reason id and
 * an evidence string. Every field has a setter and none has a getter, so values can be set through
 * this class but not read back through it.
 */
package com.dw.btime.dto.audit;

import java.io.Serializable;

public class Complain implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long uid;

    public void setUid(Long uid) {
        this.uid = uid;
    }

    private Long reporter;

    public void setReporter(Long reporter) {
        this.reporter = reporter;
    }

    private Integer source;

    public void setSource(Integer source) {
        this.source = source;
    }

    private Long reasonId;

    public void setReasonId(Long reasonId) {
        this.reasonId = reasonId;
    }

    private String evidence;

    public void setEvidence(String evidence) {
        this.evidence = evidence;
    }
}
