/*
 * Response that adds an Association and a qbb6Url string to CommonRes; each is null until its
 * setter is called and is returned by reference.
 */
package com.bravero.webser.association.opt;

import com.bravero.webser.association.api.Association;
import com.bravero.webser.commons.api.CommonRes;

public class AssociationOptRes extends CommonRes {
    private Association association;
	private String qbb6Url;

    public Association getAssociation() {
        return association;
    }

    public void setAssociation(Association association) {
        this.association = association;
    }

	public String getQbb6Url() {
		return qbb6Url;
	}

	public void setQbb6Url(String qbb6Url) {
		this.qbb6Url = qbb6Url;
	}
}
