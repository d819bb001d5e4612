/*
 * Extends ParentingBaseCard with a day number, an itemCount and a url. All three are read-only and
 * may be null.
 */
package com.dw.btime.dto.parenting;

public class ParentingUnreadCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

    private Integer day;

    public Integer getDay() {
        return day;
    }

    private Integer itemCount;

    public Integer getItemCount() {
        return itemCount;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
