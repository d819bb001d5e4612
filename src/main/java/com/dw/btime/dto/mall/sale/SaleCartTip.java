/*
 * Getter-only cart tip: a tag, display text, a url and logTrackInfo, each returned as stored and
 * null until populated.
 */
package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

public class SaleCartTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;

    public String getTag() {
        return tag;
    }

    private String text;

    public String getText() {
        return text;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
