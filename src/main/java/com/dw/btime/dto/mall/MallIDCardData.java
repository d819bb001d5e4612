/*
 * Serializable identity card record with a name, an id number, image strings for both sides, an
 * add time and a uid.
 */
package com.dw.btime.dto.mall;

import java.util.Date;
import java.io.Serializable;

public class MallIDCardData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String backSide;

    public String getBackSide() {
        return backSide;
    }

    public void setBackSide(String backSide) {
        this.backSide = backSide;
    }

    /**
     * frontSide and backSide are plain Strings stored exactly as given; this class checks nothing
     * about them.
     */
    private String frontSide;

    public String getFrontSide() {
        return frontSide;
    }

    public void setFrontSide(String frontSide) {
        this.frontSide = frontSide;
    }

    private String idNumber;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    /**
     * addTime and uid have setters but no getters, so code can set them here but cannot read them
     * back through this class.
     */
    private Date addTime;

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    private Long uid;

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
