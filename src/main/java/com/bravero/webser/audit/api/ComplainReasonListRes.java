/*
 * Response that adds a list of ComplainReason entries and a Long startId to CommonRes; both start
 * null, and the getter hands back the stored list itself rather than a copy.
 */
package com.bravero.webser.audit.api;

import com.dw.btime.dto.audit.ComplainReason;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ComplainReasonListRes extends CommonRes {

    private List<ComplainReason> reasonList;
    
    private Long startId;

    public List<ComplainReason> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<ComplainReason> reasonList) {
        this.reasonList = reasonList;
    }

	public Long getStartId() {
		return startId;
	}

	public void setStartId(Long startId) {
		this.startId = startId;
	}
}
