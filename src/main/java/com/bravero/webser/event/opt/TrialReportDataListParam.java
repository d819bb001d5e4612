/*
 * Wraps a list of TrialReportData as one serializable parameter, storing and returning the list
 * reference unchanged.
 */
package com.bravero.webser.event.opt;

import java.io.Serializable;
import java.util.List;

public class TrialReportDataListParam implements Serializable {

    private List<TrialReportData> list;

    public List<TrialReportData> getList() {
        return list;
    }

    public void setList(List<TrialReportData> list) {
        this.list = list;
    }
}
