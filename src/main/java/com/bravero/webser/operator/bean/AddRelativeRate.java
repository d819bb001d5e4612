/*
 * Holds one report row of registration and relative-adding counts for a date string and a channel
 * number. It is a Serializable bean with one private field and one getter and setter per value. It
 * has no logic: every value is stored and returned exactly as given. All counters start at 0,
 * while date and channel start as null. No ratio is computed here, so any code dividing by
 * userCount has to handle its default of 0.
 */
package com.bravero.webser.operator.bean;

import java.io.Serializable;

public class AddRelativeRate implements Serializable {

    /**
     * Kept as a String with no parsing, so the class enforces no date format.
     */
    private String date;
    /**
     * Has no default, unlike the counters, so it reads null until setChannel is called.
     */
    private Integer channel;
    private Integer userCount = 0;                      //当日注册用户数
    private Integer babyCount = 0;                      //当日注册用户中有宝宝的人数

    /**
     * The counters come in numbered pairs: a UserCount field and a Count field share each number
     * from 1 to 8. Each is read and written only through its matching getter and setter. Starting
     * them at 0 means an unfilled pair reports zero rather than null.
     */
    private Integer addQinUserCount1 = 0;
    private Integer addQinCount1 = 0;
    private Integer addQinUserCount2 = 0;
    private Integer addQinCount2 = 0;
    private Integer addQinUserCount3 = 0;
    private Integer addQinCount3 = 0;

    private Integer addQinUserCount4 = 0;        //当日注册添加至少1个亲人用户数
    private Integer addQinCount4 = 0;            //当日注册用户中已添加的亲人数
    private Integer addQinUserCount5 = 0;        //7天内注册用户中，7天内添加至少1个亲人用户数
    private Integer addQinCount5 = 0;            //7天内注册用户中，7天内添加的亲人数
    /**
     * Pairs 6 to 8 follow the same pattern as the pairs above and also default to 0.
     */
    private Integer addQinUserCount6 = 0;
    private Integer addQinCount6 = 0;
    private Integer addQinUserCount7 = 0;
    private Integer addQinCount7 = 0;
    private Integer addQinUserCount8 = 0;
    private Integer addQinCount8 = 0;


    public String getDate() {
        return date;
    }

    /**
     * Stores the string unchanged; a null clears the date.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Integer getUserCount() {
        return userCount;
    }

    /**
     * Stores the argument unchanged, including null, which replaces the 0 default. Every counter
     * setter below behaves the same way, so a caller that passes a null Integer gets null back
     * from the getter, not zero.
     */
    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Integer getBabyCount() {
        return babyCount;
    }

    public void setBabyCount(Integer babyCount) {
        this.babyCount = babyCount;
    }

    /**
     * The getters return the stored Integer object, so an unset pair reads 0 and an explicitly
     * nulled one reads null.
     */
    public Integer getAddQinUserCount1() {
        return addQinUserCount1;
    }

    public void setAddQinUserCount1(Integer addQinUserCount1) {
        this.addQinUserCount1 = addQinUserCount1;
    }

    public Integer getAddQinCount1() {
        return addQinCount1;
    }

    public void setAddQinCount1(Integer addQinCount1) {
        this.addQinCount1 = addQinCount1;
    }

    public Integer getAddQinUserCount2() {
        return addQinUserCount2;
    }

    public void setAddQinUserCount2(Integer addQinUserCount2) {
        this.addQinUserCount2 = addQinUserCount2;
    }

    public Integer getAddQinCount2() {
        return addQinCount2;
    }

    public void setAddQinCount2(Integer addQinCount2) {
        this.addQinCount2 = addQinCount2;
    }

    public Integer getAddQinUserCount3() {
        return addQinUserCount3;
    }

    public void setAddQinUserCount3(Integer addQinUserCount3) {
        this.addQinUserCount3 = addQinUserCount3;
    }

    public Integer getAddQinCount3() {
        return addQinCount3;
    }

    public void setAddQinCount3(Integer addQinCount3) {
        this.addQinCount3 = addQinCount3;
    }

    public Integer getAddQinUserCount4() {
        return addQinUserCount4;
    }

    public void setAddQinUserCount4(Integer addQinUserCount4) {
        this.addQinUserCount4 = addQinUserCount4;
    }

    public Integer getAddQinCount4() {
        return addQinCount4;
    }

    public void setAddQinCount4(Integer addQinCount4) {
        this.addQinCount4 = addQinCount4;
    }

    public Integer getAddQinUserCount5() {
        return addQinUserCount5;
    }

    public void setAddQinUserCount5(Integer addQinUserCount5) {
        this.addQinUserCount5 = addQinUserCount5;
    }

    public Integer getAddQinCount5() {
        return addQinCount5;
    }

    public void setAddQinCount5(Integer addQinCount5) {
        this.addQinCount5 = addQinCount5;
    }

    public Integer getAddQinUserCount6() {
        return addQinUserCount6;
    }

    public void setAddQinUserCount6(Integer addQinUserCount6) {
        this.addQinUserCount6 = addQinUserCount6;
    }

    public Integer getAddQinCount6() {
        return addQinCount6;
    }

    public void setAddQinCount6(Integer addQinCount6) {
        this.addQinCount6 = addQinCount6;
    }

    public Integer getAddQinUserCount7() {
        return addQinUserCount7;
    }

    public void setAddQinUserCount7(Integer addQinUserCount7) {
        this.addQinUserCount7 = addQinUserCount7;
    }

    public Integer getAddQinCount7() {
        return addQinCount7;
    }

    public void setAddQinCount7(Integer addQinCount7) {
        this.addQinCount7 = addQinCount7;
    }

    public Integer getAddQinUserCount8() {
        return addQinUserCount8;
    }

    public void setAddQinUserCount8(Integer addQinUserCount8) {
        this.addQinUserCount8 = addQinUserCount8;
    }

    public Integer getAddQinCount8() {
        return addQinCount8;
    }

    public void setAddQinCount8(Integer addQinCount8) {
        this.addQinCount8 = addQinCount8;
    }
}
