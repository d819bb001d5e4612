/*
 * Getter-only display row of express info: left text, right text, a link url and an icon, each
 * returned as stored or null when unset.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallOrderDetailExpressInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String textLeft;

    public String getTextLeft() {
        return textLeft;
    }

    private String textRight;

    public String getTextRight() {
        return textRight;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }
}
