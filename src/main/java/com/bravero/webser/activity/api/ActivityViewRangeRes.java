/*
 * Response on CommonRes wrapping one view range, null until set.
 */
package com.bravero.webser.activity.api;

import com.dw.btime.dto.activity.ActivityViewRange;
import com.bravero.webser.commons.api.CommonRes;

public class ActivityViewRangeRes extends CommonRes {
    /**
     * Package-private, so same-package code can set it directly.
     */
    ActivityViewRange range;

    public ActivityViewRange getRange() {
        return range;
    }

    public void setRange(ActivityViewRange range) {
        this.range = range;
    }


}
