/*
 * Getter-only holder of member pricing for a mall item: rank, price title, price, an id, a logo, a
 * description, and a link with its title. No setters are declared, so nothing in this class writes
 * the fields, and each getter returns null until the field is filled.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemMemberData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer rank;

    public Integer getRank() {
        return rank;
    }

    private String memberPriceTitle;

    public String getMemberPriceTitle() {
        return memberPriceTitle;
    }

    /**
     * Long rather than long, so a missing price reads as null, not zero.
     */
    private Long memberPrice;

    public Long getMemberPrice() {
        return memberPrice;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    private String priceLogo;

    public String getPriceLogo() {
        return priceLogo;
    }

    private String memberDes;

    public String getMemberDes() {
        return memberDes;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String urlTitle;

    public String getUrlTitle() {
        return urlTitle;
    }
}
