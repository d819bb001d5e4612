/*
 * Holds two strings, an Android view API and an Android click API, each readable only through its
 * getter.
 */
package com.dw.btime.dto.ad;

import java.io.Serializable;

public class AdTrackApi implements Serializable {

    private static final long serialVersionUID = 1L;

    private String androidViewApi;

    public String getAndroidViewApi() {
        return androidViewApi;
    }

    private String androidClickApi;

    public String getAndroidClickApi() {
        return androidClickApi;
    }
}
