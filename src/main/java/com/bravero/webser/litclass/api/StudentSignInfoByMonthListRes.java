/*
 * Response wrapping a list of StudentSignInfoByMonth on top of CommonRes. The list reference is
 * stored and returned without copying.
 */
package com.bravero.webser.litclass.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class StudentSignInfoByMonthListRes extends CommonRes {
    private List<StudentSignInfoByMonth> infos;

    public List<StudentSignInfoByMonth> getInfos() {
        return infos;
    }

    public void setInfos(List<StudentSignInfoByMonth> infos) {
        this.infos = infos;
    }

}
