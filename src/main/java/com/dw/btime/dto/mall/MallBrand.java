/*
 * Serializable brand entry with an Integer brandid, text fields, a url and a CountryItem. Every
 * field except logTrackInfo has a setter.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.CountryItem;
import java.io.Serializable;

public class MallBrand implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer brandid;

    public Integer getBrandid() {
        return brandid;
    }

    public void setBrandid(Integer brandid) {
        this.brandid = brandid;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Holds the CountryItem reference exactly as given; the setter stores it and the getter
     * returns that same object.
     */
    private CountryItem country;

    public CountryItem getCountry() {
        return country;
    }

    public void setCountry(CountryItem country) {
        this.country = country;
    }

    /**
     * Read-only here because no setter is declared, so logTrackInfo stays null unless the field is
     * written directly.
     */
    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
