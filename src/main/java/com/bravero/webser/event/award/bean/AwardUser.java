/*
 * Holds one user's award record for an event: ids, an event code, two counts, ten award text slots
 * and a start and end time. Callers reach the slots either through the ten numbered getters and
 * setters or by index 1 to 10 through setAward and getAward, which map the number to the matching
 * field. Every field starts as null, and the class does no validation.
 */
package com.bravero.webser.event.award.bean;

import java.util.Date;

public class AwardUser {
    private Long id;
    private Long uid;
    private Long bid;
    private Integer eventCode;
    private Integer relNum;
    private Integer awardNum;
    /**
     * The ten award slots are addressed by position through setAward and getAward, so award1 is
     * index 1 and award10 is index 10; adding an eleventh slot means extending both index methods
     * as well.
     */
    private String award1;
    private String award2;
    private String award3;
    private String award4;
    private String award5;
    private String award6;
    private String award7;
    private String award8;
    private String award9;
    private String award10;
    private Date startTime;
    private Date endTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getEventCode() {
        return eventCode;
    }

    public void setEventCode(Integer eventCode) {
        this.eventCode = eventCode;
    }

    public Integer getRelNum() {
        return relNum;
    }

    public void setRelNum(Integer relNum) {
        this.relNum = relNum;
    }

    public Integer getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(Integer awardNum) {
        this.awardNum = awardNum;
    }

    public String getAward1() {
        return award1;
    }

    public void setAward1(String award1) {
        this.award1 = award1;
    }

    public String getAward2() {
        return award2;
    }

    public void setAward2(String award2) {
        this.award2 = award2;
    }

    public String getAward3() {
        return award3;
    }

    public void setAward3(String award3) {
        this.award3 = award3;
    }

    public String getAward4() {
        return award4;
    }

    public void setAward4(String award4) {
        this.award4 = award4;
    }

    public String getAward5() {
        return award5;
    }

    public void setAward5(String award5) {
        this.award5 = award5;
    }

    public String getAward6() {
        return award6;
    }

    public void setAward6(String award6) {
        this.award6 = award6;
    }

    public String getAward7() {
        return award7;
    }

    public void setAward7(String award7) {
        this.award7 = award7;
    }

    public String getAward8() {
        return award8;
    }

    public void setAward8(String award8) {
        this.award8 = award8;
    }

    public String getAward9() {
        return award9;
    }

    public void setAward9(String award9) {
        this.award9 = award9;
    }

    public String getAward10() {
        return award10;
    }

    public void setAward10(String award10) {
        this.award10 = award10;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Each branch compares the boxed index with an int literal, which unboxes it, so a null index
     * throws NullPointerException at the first test. An index outside 1 to 10 matches no branch
     * and changes nothing, without any error. For example, setAward(3, "x") sets only award3,
     * since at most one branch can match.
     */
    public void setAward(Integer index, String award) {
        if (index == 1) {
            this.award1 = award;
        }
        if (index == 2) {
            this.award2 = award;
        }
        if (index == 3) {
            this.award3 = award;
        }
        if (index == 4) {
            this.award4 = award;
        }
        if (index == 5) {
            this.award5 = award;
        }
        if (index == 6) {
            this.award6 = award;
        }
        if (index == 7) {
            this.award7 = award;
        }
        if (index == 8) {
            this.award8 = award;
        }
        if (index == 9) {
            this.award9 = award;
        }
        if (index == 10) {
            this.award10 = award;
        }
    }

    /**
     * Walks the chained conditional from 1 to 10 and returns the first match, so getAward(4)
     * returns award4. Any other index returns null, the same value an unset slot returns, so
     * callers cannot tell the two cases apart. A null index throws NullPointerException when it is
     * unboxed.
     */
    public String getAward(Integer index) {
        return index == 1 ? this.award1 :
                index == 2 ? this.award2 :
                        index == 3 ? this.award3 :
                                index == 4 ? this.award4 :
                                        index == 5 ? this.award5 :
                                                index == 6 ? this.award6 :
                                                        index == 7 ? this.award7 :
                                                                index == 8 ? this.award8 :
                                                                        index == 9 ? this.award9 :
                                                                                index == 10 ? this.award10 : null;
    }
}
