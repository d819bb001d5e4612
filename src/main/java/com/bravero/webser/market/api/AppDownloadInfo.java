/*
 * Serializable record of app download counts for one app id, split by source and OS code. It holds
 * a running total in downloadNum and a separate increasedNum. Nothing in this class links the two,
 * so callers must keep them consistent.
 */
package com.bravero.webser.market.api;

import java.io.Serializable;

public class AppDownloadInfo implements Serializable{
    private Integer id;
    /**
     * This is stored as sent and never derived from increasedNum. For example, setting
     * increasedNum to 5 leaves downloadNum unchanged.
     */
    private Integer downloadNum;
    /**
     * from is not a Java keyword, so it works as a field and bean property name.
     */
    private String from;
    private Integer os;
    private Integer increasedNum;

    public Integer getIncreasedNum() {
        return increasedNum;
    }

    public void setIncreasedNum(Integer increasedNum) {
        this.increasedNum = increasedNum;
    }

    public Integer getOs() {
        return os;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setDownloadNum(Integer downloadNum) {
        this.downloadNum = downloadNum;
    }

    public Integer getDownloadNum() {
        return this.downloadNum;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return this.from;
    }

}
