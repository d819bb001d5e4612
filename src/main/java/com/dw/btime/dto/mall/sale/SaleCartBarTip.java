/*
 * Getter-only tip with an id, a sid, a description, a title, a subtitle and a data string, all
 * null until populated. No setters exist, so instances are not changed through this class.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleCartBarTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Long sid;

    public Long getSid() {
        return sid;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String subTitle;

    public String getSubTitle() {
        return subTitle;
    }

    private String data;

    public String getData() {
        return data;
    }
}
