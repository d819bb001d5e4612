/*
 * Serializable bean for one tag record about a child: a gender tag, an age tag, an id, a birthday,
 * a relationship code and a type code. The field names keep their underscores, and the accessor
 * names follow them exactly.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;
import java.util.Date;

public class BabyInfoTag implements Serializable {
    /**
     * The annotation only silences the compiler warning on this private field; the field is still
     * read and written through its accessors.
     */
    @SuppressWarnings("unused")
    private String gender_Tag;
    @SuppressWarnings("unused")
    private Long age_Tag;

    private Long bid;

    private Date birthday;

    private Long relationship;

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

    public Date getBirthday() {
        return birthday;
    }

    /**
     * The Date reference itself is stored, so changing that Date object later also changes this
     * record's birthday.
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Long getRelationship() {
        return relationship;
    }

    public void setRelationship(Long relationship) {
        this.relationship = relationship;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}
