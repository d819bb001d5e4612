/*
 * Serializable ad content with text fields for log track info, type name, display title, button
 * title, description, redirect URL and banner, plus a list of ExtraInfo entries that each pair a
 * button title with a data string. All fields, those of ExtraInfo included, are readable only.
 */
package com.dw.btime.dto.ad;

import java.io.Serializable;
import java.util.List;

public class MultitypeHotkeyCommonAd implements Serializable {

    private static final long serialVersionUID = 1L;

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    private String displayTitle;

    public String getDisplayTitle() {
        return displayTitle;
    }

    private String btnTitle;

    public String getBtnTitle() {
        return btnTitle;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    private String banner;

    public String getBanner() {
        return banner;
    }

    private List<ExtraInfo> extraInfos;

    public List<ExtraInfo> getExtraInfos() {
        return extraInfos;
    }

    /**
     * A static nested class, so an instance needs no enclosing ad object and serializes on its own
     * with its own version id.
     */
    public static class ExtraInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String btnTitle;
        private String data;

        public String getBtnTitle() {
            return btnTitle;
        }

        public String getData() {
            return data;
        }
    }
}
