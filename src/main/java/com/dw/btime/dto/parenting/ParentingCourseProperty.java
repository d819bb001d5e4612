/*
 * Groups a list of ParentingCourseSku entries under one propName. The list getter returns the
 * stored reference, so edits made through it change this object.
 */
package com.dw.btime.dto.parenting;

import java.util.List;
import java.io.Serializable;

public class ParentingCourseProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ParentingCourseSku> skus;

    public List<ParentingCourseSku> getSkus() {
        return skus;
    }

    private String propName;

    public String getPropName() {
        return propName;
    }
}
