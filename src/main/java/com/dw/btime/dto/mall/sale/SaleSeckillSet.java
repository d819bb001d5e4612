/*
 * Serializable group of SaleSeckillItem entries for one topicDate. It also holds a status code,
 * countDownHours, a default flag, a type, a title and a separate titleDate string.
 */
package com.dw.btime.dto.mall.sale;

import java.util.List;
import java.util.Date;
import java.io.Serializable;

public class SaleSeckillSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private Date topicDate;

    public Date getTopicDate() {
        return topicDate;
    }

    private Integer countDownHours;

    public Integer getCountDownHours() {
        return countDownHours;
    }

    private Integer skStatus;

    public Integer getSkStatus() {
        return skStatus;
    }

    /**
     * The field is named isDefault, so its getter is getIsDefault. Because the field is a Boolean
     * rather than a boolean, the getter may return null.
     */
    private Boolean isDefault;

    public Boolean getIsDefault() {
        return isDefault;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * titleDate is a String stored independently of topicDate; this class derives neither one from
     * the other.
     */
    private String titleDate;

    public String getTitleDate() {
        return titleDate;
    }

    private List<SaleSeckillItem> itemList;

    public List<SaleSeckillItem> getItemList() {
        return itemList;
    }
}
