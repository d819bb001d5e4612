/*
 * Getter-only sale category: a name, logTrackInfo, a numeric cid, an httpUrl and a defaultSelect
 * flag.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private String httpUrl;

    public String getHttpUrl() {
        return httpUrl;
    }

    /**
     * Boxed Boolean, so unboxing a null defaultSelect throws NullPointerException.
     * Boolean.TRUE.equals avoids that.
     */
    private Boolean defaultSelect;

    public Boolean getDefaultSelect() {
        return defaultSelect;
    }
}
