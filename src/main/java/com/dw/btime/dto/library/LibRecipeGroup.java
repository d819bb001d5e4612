/*
 * Holds one recipe group entry: Integer gid and parentId with logTrackInfo, title, url and picture
 * strings. All six fields are read-only; parentId is stored as a plain Integer, and no parent
 * object is held.
 */
package com.dw.btime.dto.library;

import java.io.Serializable;

public class LibRecipeGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer gid;

    public Integer getGid() {
        return gid;
    }

    private Integer parentId;

    public Integer getParentId() {
        return parentId;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }
}
