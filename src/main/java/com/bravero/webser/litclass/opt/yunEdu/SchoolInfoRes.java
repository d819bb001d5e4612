/*
 * Wraps one SchoolInfo; unlike the CommonRes-based responses, it only implements Serializable, so
 * Java serialization of it also needs SchoolInfo to be serializable.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import java.io.Serializable;

public class SchoolInfoRes implements Serializable {

    private SchoolInfo schoolInfo;

    public SchoolInfo getSchoolInfo() {
        return schoolInfo;
    }

    public void setSchoolInfo(SchoolInfo schoolInfo) {
        this.schoolInfo = schoolInfo;
    }

}
