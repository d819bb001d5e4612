/*
 * Serializable, read-only Integer values: a minimum and a maximum file count, a display type and a
 * version. This class does not check that minFileCount is at most maxFileCount.
 */
package com.dw.btime.dto.bbstory;

import java.io.Serializable;

public class BBStoryTemplateSampleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer minFileCount;

    public Integer getMinFileCount() {
        return minFileCount;
    }

    private Integer maxFileCount;

    public Integer getMaxFileCount() {
        return maxFileCount;
    }

    private Integer displayType;

    public Integer getDisplayType() {
        return displayType;
    }

    private Integer version;

    public Integer getVersion() {
        return version;
    }
}
