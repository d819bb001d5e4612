/*
 * Response carrying a single TrialReport along with the fields inherited from CommonRes.
 */
package com.dw.btime.dto.event;

import com.bravero.webser.commons.api.CommonRes;

public class TrialReportRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private TrialReport trialReport;

    public TrialReport getTrialReport() {
        return trialReport;
    }
}
