/*
 * Response that adds one Association object, readable only, to the fields inherited from
 * CommonRes.
 */
package com.dw.btime.dto.association;

import com.bravero.webser.association.api.Association;
import com.bravero.webser.commons.api.CommonRes;

public class AssociationRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Association association;

    public Association getAssociation() {
        return association;
    }
}
