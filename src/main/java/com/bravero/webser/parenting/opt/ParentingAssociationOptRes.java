/*
 * Carries a single ParentingAssociationOpt as the payload of a CommonRes response. It stays null
 * until setAssociation is called.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingAssociationOptRes extends CommonRes {
    private ParentingAssociationOpt association;

    public ParentingAssociationOpt getAssociation() {
        return association;
    }

    public void setAssociation(ParentingAssociationOpt association) {
        this.association = association;
    }
}
