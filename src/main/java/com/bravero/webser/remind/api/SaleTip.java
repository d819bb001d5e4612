/*
 * Read-only serializable record of six fields, each with a getter only; nothing in this class
 * assigns them, so each may be null.
 */
package com.bravero.webser.remind.api;

import java.util.Date;
import java.io.Serializable;

public class SaleTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String picture;

    public String getPicture() {
        return picture;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    /**
     * startTime and endTime are independent Dates, and nothing here checks that one comes before
     * the other.
     */
    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
