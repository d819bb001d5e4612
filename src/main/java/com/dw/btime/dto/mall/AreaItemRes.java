/*
 * Response body that extends CommonRes with a single AreaItem, null until setAreaItem is called.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

public class AreaItemRes extends CommonRes {
    AreaItem areaItem;

    public AreaItem getAreaItem() {
        return areaItem;
    }

    public void setAreaItem(AreaItem areaItem) {
        this.areaItem = areaItem;
    }
}
