/*
 * Serializable holder for a list of spec tags.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;
import java.util.List;

public class MallSpecTagList implements Serializable{
    private List<MallSpecTag> list;

    /**
     * Written out because declaring the list constructor removes the implicit no-argument one, and
     * this keeps creation without arguments possible.
     */
    public MallSpecTagList() {
    }

    /**
     * Keeps the passed list reference itself, so later changes to that list show through getList.
     */
    public MallSpecTagList(List<MallSpecTag> list) {
        this.list = list;
    }

    public List<MallSpecTag> getList() {
        return list;
    }

    public void setList(List<MallSpecTag> list) {
        this.list = list;
    }
}
