/*
 * Response holding a list of TrialReport entries, an Integer status, an EventTopic and a single
 * TrialReport.
 */
package com.dw.btime.dto.event;

import com.bravero.webser.event.api.EventTopic;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class TrialReportListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<TrialReport> reportList;

    public List<TrialReport> getReportList() {
        return reportList;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private EventTopic eventTopic;

    public EventTopic getEventTopic() {
        return eventTopic;
    }

    /**
     * The single trialReport is its own field; nothing here requires it to be one of the entries
     * in reportList.
     */
    private TrialReport trialReport;

    public TrialReport getTrialReport() {
        return trialReport;
    }
}
