/*
 * Getter-only sale extras: start and end dates, countDownHours, title and description, two prices,
 * a member price title, a status code, tag, scene, prefix, suffix, and ready-made favor, view and
 * sale strings. No setters exist. Nothing here relates countDownHours to startDate or endDate, so
 * any countdown must be computed by the caller.
 */
package com.dw.btime.dto.mall.sale;

import java.util.Date;
import java.io.Serializable;

public class SaleExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The Date getters return the stored objects, so changing a returned date alters this
     * instance.
     */
    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    /**
     * pricePro and price are separate Long values, and neither is derived from the other here.
     */
    private Long pricePro;

    public Long getPricePro() {
        return pricePro;
    }

    private Long price;

    public Long getPrice() {
        return price;
    }

    private String memberPriceTitle;

    public String getMemberPriceTitle() {
        return memberPriceTitle;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private String scene;

    public String getScene() {
        return scene;
    }

    private String favorStr;

    public String getFavorStr() {
        return favorStr;
    }

    private String viewStr;

    public String getViewStr() {
        return viewStr;
    }

    private String saleStr;

    public String getSaleStr() {
        return saleStr;
    }

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    private Integer countDownHours;

    public Integer getCountDownHours() {
        return countDownHours;
    }

    private Date endDate;

    public Date getEndDate() {
        return endDate;
    }
}
