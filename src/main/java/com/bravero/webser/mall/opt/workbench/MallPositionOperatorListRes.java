/*
 * Wraps one MallPositionOperator, with its four role lists, in a CommonRes-based result.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;

public class MallPositionOperatorListRes extends CommonRes {
    /**
     * Holds a single holder object, not a list, even though the name is plural.
     */
    private MallPositionOperator positionOperators;

    public MallPositionOperator getPositionOperators() {
        return positionOperators;
    }

    public void setPositionOperators(MallPositionOperator positionOperators) {
        this.positionOperators = positionOperators;
    }
}
