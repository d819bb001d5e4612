/*
 * Getter-only tip with a title and the target url it links to, both null until populated.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallOrderTip implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String targetUrl;

    public String getTargetUrl() {
        return targetUrl;
    }
}
