/*
 * Adds a list of TrialScoreFactor to the fields inherited from CommonRes, storing and returning
 * that list reference unchanged.
 */
package com.bravero.webser.event.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class TrialScoreFactorListRes extends CommonRes {

    private List<TrialScoreFactor> list;

    public List<TrialScoreFactor> getList() {
        return list;
    }

    public void setList(List<TrialScoreFactor> list) {
        this.list = list;
    }
}
