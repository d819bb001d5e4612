/*
 * A goods title, url and picture, a Long price, and a second Long pricePro with its priceProTitle;
 * each has a getter only and is null until deserialized.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class ChildbirthPackageGoods implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private Long price;

    public Long getPrice() {
        return price;
    }

    /**
     * No relation between price and pricePro is enforced here.
     */
    private Long pricePro;

    public Long getPricePro() {
        return pricePro;
    }

    private String priceProTitle;

    public String getPriceProTitle() {
        return priceProTitle;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
