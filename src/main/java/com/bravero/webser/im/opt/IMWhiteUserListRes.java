/*
 * CommonRes subclass in the opt package that carries a list of IMWhiteUser entries, which is null
 * until setList runs.
 */
package com.bravero.webser.im.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class IMWhiteUserListRes extends CommonRes {
    private List<IMWhiteUser> list;

    public List<IMWhiteUser> getList() {
        return list;
    }

    public void setList(List<IMWhiteUser> list) {
        this.list = list;
    }
}
