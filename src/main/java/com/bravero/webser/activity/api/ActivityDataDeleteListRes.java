/*
 * Response on CommonRes that carries one ActivityDataDeleteList; the fixed serialVersionUID keeps
 * its serialized form stable.
 */
package com.bravero.webser.activity.api;

import com.bravero.webser.commons.api.CommonRes;

/**
 * 返回 可删除数据的数量
 *
 */
public class ActivityDataDeleteListRes extends CommonRes {
    private static final long serialVersionUID = 2452174287178371631L;

    private ActivityDataDeleteList list;

    public ActivityDataDeleteList getList() {
        return list;
    }

    public void setList(ActivityDataDeleteList list) {
        this.list = list;
    }

}
