/*
 * Response wrapping a list of StudentSignInfoByDay from this package. The list reference is kept
 * as given.
 */
package com.bravero.webser.litclass.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class StudentSignInfoByDayListRes extends CommonRes {
    private List<StudentSignInfoByDay> infos;

    public List<StudentSignInfoByDay> getInfos() {
        return infos;
    }

    public void setInfos(List<StudentSignInfoByDay> infos) {
        this.infos = infos;
    }

}
