/*
 * Holds a single URL string given at construction, which the setter can replace.
 */
package com.dw.btime.hardware.model;

public class HdSecretItem {
    private String url;

    public HdSecretItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
