/*
 * Holds a name, a code, a month string and three day counts in a serializable bean. Each field is
 * set and read on its own, with no checks between fields.
 */
package com.bravero.webser.litclass.api;

import java.io.Serializable;

public class StudentSignInfoByMonth implements Serializable {
    private String name;
    private Integer studentCode;
    /**
     * month is a free-form String; no format is parsed or enforced here.
     */
    private String month;
    /**
     * arriveDays, askLeaveDays and notAppearDays are separate Integers that nothing here sums or
     * bounds. For example, 20, 3 and 10 are accepted even though they total 33 days, more than any
     * month has.
     */
    private Integer arriveDays;
    private Integer askLeaveDays;
    private Integer notAppearDays;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(Integer studentCode) {
        this.studentCode = studentCode;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Integer getArriveDays() {
        return arriveDays;
    }

    public void setArriveDays(Integer arriveDays) {
        this.arriveDays = arriveDays;
    }

    public Integer getAskLeaveDays() {
        return askLeaveDays;
    }

    public void setAskLeaveDays(Integer askLeaveDays) {
        this.askLeaveDays = askLeaveDays;
    }

    public Integer getNotAppearDays() {
        return notAppearDays;
    }

    public void setNotAppearDays(Integer notAppearDays) {
        this.notAppearDays = notAppearDays;
    }
}
