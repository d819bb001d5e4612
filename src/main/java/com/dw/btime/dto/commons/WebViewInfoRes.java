/*
 * Response extending CommonRes with one WebViewInfo under web and a separate list of url strings.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class WebViewInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private WebViewInfo web;

    public WebViewInfo getWeb() {
        return web;
    }

    private List<String> urlList;

    public List<String> getUrlList() {
        return urlList;
    }
}
