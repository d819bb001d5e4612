/*
 * Response extending CommonRes that describes a tab: its url and title, a useDefault flag and a
 * list of SubTabInfo entries.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class TabInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<SubTabInfo> list;

    public List<SubTabInfo> getList() {
        return list;
    }

    private String tabUrl;

    public String getTabUrl() {
        return tabUrl;
    }

    private String tabTitle;

    public String getTabTitle() {
        return tabTitle;
    }

    /**
     * Boolean wrapper, so null is possible alongside true and false.
     */
    private Boolean useDefault;

    public Boolean getUseDefault() {
        return useDefault;
    }
}
