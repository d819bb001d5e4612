/*
 * Serializable entry inside a SaleItem list, holding a url, id, tracking string, des text, name
 * and picture, each exposed only through a getter.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * A boxed Integer that may be null. Compare ids with equals rather than ==, because Integer
     * identity holds only for small cached values.
     */
    private Integer id;

    public Integer getId() {
        return id;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
