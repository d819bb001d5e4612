/*
 * Serializable element of a SaleLayout. It carries a url, id, data source code, tracking string
 * and picture, and gives its styling twice: as a SaleLayoutItemStyle object and as a raw styleJson
 * string.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleLayoutItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    private Integer dataSource;

    public Integer getDataSource() {
        return dataSource;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private SaleLayoutItemStyle style;

    public SaleLayoutItemStyle getStyle() {
        return style;
    }

    /**
     * extraInfo is the only field here with a setter, so it can be filled in or replaced after the
     * rest of the item has been built.
     */
    private SaleExtraInfo extraInfo;

    public SaleExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(SaleExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Stored alongside style. Nothing in this class keeps the two in step, so code that changes
     * one must handle the other itself.
     */
    private String styleJson;

    public String getStyleJson() {
        return styleJson;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
