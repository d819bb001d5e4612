/*
 * Serializable bean holding one baby's tag data: gender, age, an id, birthday text, a relationship
 * code and a baby type. It has no logic, since each getter returns its field as stored and each
 * setter overwrites it, so any field stays null until set.
 */
package com.bravero.webser.commons.api;

import java.io.Serializable;

/**
 * 用户宝宝
 *
 */
public class UserBabyInfoTag implements Serializable {

    private String gender_Tag; //性别
    private Long age_Tag; //年龄
    private Long bid;
    /**
     * The birthday is kept as a plain string, and no format is checked or parsed here.
     */
    private String birthday;
    private Long relationship;
    /**
     * babyType is the only Integer field, while the other numbers are Long.
     */
    private Integer babyType;

    public String getGender_Tag() {
        return gender_Tag;
    }

    public void setGender_Tag(String gender_Tag) {
        this.gender_Tag = gender_Tag;
    }

    public Long getAge_Tag() {
        return age_Tag;
    }

    public void setAge_Tag(Long age_Tag) {
        this.age_Tag = age_Tag;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Long getRelationship() {
        return relationship;
    }

    public void setRelationship(Long relationship) {
        this.relationship = relationship;
    }

    public Integer getBabyType(){
        return babyType;
    }

    public void setBabyType(Integer babyType){
        this.babyType = babyType;
    }

}
