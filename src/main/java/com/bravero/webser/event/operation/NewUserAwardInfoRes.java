/*
 * Response wrapper carrying one NewUserAwardInfo on top of CommonRes; info is null until setInfo
 * is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class NewUserAwardInfoRes extends CommonRes {
    private NewUserAwardInfo info;

    public NewUserAwardInfo getInfo() {
        return info;
    }

    public void setInfo(NewUserAwardInfo info) {
        this.info = info;
    }
}
