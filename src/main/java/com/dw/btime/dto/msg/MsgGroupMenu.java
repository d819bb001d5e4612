/*
 * Serializable menu node with a title, icon, url, tracking string and mid, plus a list of child
 * MsgGroupMenu nodes, so menus form a tree.
 */
package com.dw.btime.dto.msg;

import java.util.List;
import java.io.Serializable;

public class MsgGroupMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    /**
     * This field is recursive, and a leaf may carry a null or empty list. Code that walks the tree
     * should handle both cases and limit how deep it recurses.
     */
    private List<MsgGroupMenu> list;

    public List<MsgGroupMenu> getList() {
        return list;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }
}
