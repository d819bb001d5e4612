/*
 * Serializable, read-only pair of a reason text and a Long id named rid.
 */
package com.dw.btime.dto.audit;

import java.io.Serializable;

public class ComplainReason implements Serializable {

    private static final long serialVersionUID = 1L;

    private String reason;

    public String getReason() {
        return reason;
    }

    private Long rid;

    public Long getRid() {
        return rid;
    }
}
