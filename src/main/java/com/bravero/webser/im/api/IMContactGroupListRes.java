/*
 * CommonRes subclass that carries one list of IMContactGroup entries; the list is null until
 * setList is called.
 */
package com.bravero.webser.im.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMContactGroupListRes extends CommonRes {

    private List<IMContactGroup> list;

    public List<IMContactGroup> getList() {

        return list;
    }

    public void setList(List<IMContactGroup> list) {

        this.list = list;
    }

}
