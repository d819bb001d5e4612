/*
 * Carries one ParentingOperatorTagOpt as the payload of a CommonRes response. It stays null until
 * setTag is called.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingOperatorTagOptRes extends CommonRes {
    private ParentingOperatorTagOpt tag;

    public ParentingOperatorTagOpt getTag() {
        return tag;
    }

    public void setTag(ParentingOperatorTagOpt tag) {
        this.tag = tag;
    }
}
