/*
 * Holds the targeting conditions of a sale topic as boxed Integers and Integer lists, serializable
 * with a fixed serialVersionUID. It performs no validation or conversion, and each getter returns
 * what its setter stored, null included. SaleTopicTypeChangeParam carries one instance as its
 * preCondition.
 */
package com.bravero.webser.mall.opt.workbench;

import java.io.Serializable;
import java.util.List;

public class SaleTopicRecommendTag implements Serializable {

    private static final long serialVersionUID = -4647091238934557953L;

    private Integer babyDays;
    private Integer preBabyBirth;
    private Integer preBabyDays;
    /**
     * preSeason is a single Integer while season further down is a List, so one holds one value
     * and the other any number of values, and the two are not linked.
     */
    private Integer preSeason;
    /**
     * The quality and season lists are stored by reference without copying, so a caller that keeps
     * modifying the list it passed also changes this tag.
     */
    private List<Integer> quality;
    private Integer generation;
    /**
     * gender and babyGender are Integers, so they cannot be copied straight into the String gender
     * fields of SaleTopicPreview.
     */
    private Integer gender;
    private Integer babyGender;
    /**
     * babyAgeStart with babyAgeEnd, and pregnancyStart with pregnancyEnd, form start and end
     * pairs. Nothing enforces that start does not exceed end or that both are set, so a pair such
     * as 12 and 6 is stored unchanged.
     */
    private Integer babyAgeStart;
    private Integer babyAgeEnd;
    private Integer pregnancyStart;
    private Integer pregnancyEnd;
    private Integer area;
    private List<Integer> season;
    
    public Integer getBabyDays() {
        return babyDays;
    }

    public void setBabyDays(Integer babyDays) {
        this.babyDays = babyDays;
    }

    public Integer getPreBabyBirth() {
        return preBabyBirth;
    }

    public void setPreBabyBirth(Integer preBabyBirth) {
        this.preBabyBirth = preBabyBirth;
    }

    public Integer getPreBabyDays() {
        return preBabyDays;
    }

    public void setPreBabyDays(Integer preBabyDays) {
        this.preBabyDays = preBabyDays;
    }

    public Integer getPreSeason() {
        return preSeason;
    }

    public void setPreSeason(Integer preSeason) {
        this.preSeason = preSeason;
    }

    public List<Integer> getQuality() {
        return quality;
    }

    public void setQuality(List<Integer> quality) {
        this.quality = quality;
    }

    public Integer getGeneration() {
        return generation;
    }

    public void setGeneration(Integer generation) {
        this.generation = generation;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getBabyGender() {
        return babyGender;
    }

    public void setBabyGender(Integer babyGender) {
        this.babyGender = babyGender;
    }

    public Integer getBabyAgeStart() {
        return babyAgeStart;
    }

    public void setBabyAgeStart(Integer babyAgeStart) {
        this.babyAgeStart = babyAgeStart;
    }

    public Integer getBabyAgeEnd() {
        return babyAgeEnd;
    }

    public void setBabyAgeEnd(Integer babyAgeEnd) {
        this.babyAgeEnd = babyAgeEnd;
    }

    public Integer getPregnancyStart() {
        return pregnancyStart;
    }

    public void setPregnancyStart(Integer pregnancyStart) {
        this.pregnancyStart = pregnancyStart;
    }

    public Integer getPregnancyEnd() {
        return pregnancyEnd;
    }

    public void setPregnancyEnd(Integer pregnancyEnd) {
        this.pregnancyEnd = pregnancyEnd;
    }

	public Integer getArea() {
		return area;
	}

	public void setArea(Integer area) {
		this.area = area;
	}

	public List<Integer> getSeason() {
		return season;
	}

	public void setSeason(List<Integer> season) {
		this.season = season;
	}

}
