/*
 * One link within a privacy policy prompt: a url string paired with a title.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class PrivacypolicyUrlData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
