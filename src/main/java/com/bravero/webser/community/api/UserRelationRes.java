/*
 * Response that adds one boxed Integer, relation, to CommonRes; it stays null until set, so
 * unboxing it unchecked can throw.
 */
package com.bravero.webser.community.api;

import com.bravero.webser.commons.api.CommonRes;

public class UserRelationRes extends CommonRes {
    private Integer relation;

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }
}
