/*
 * Adds to the CommonRes response a list of SaleTopicRemarkDTO entries, stored and returned as the
 * same reference and null when never set.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleTopicRemarkRes extends CommonRes {

    private List<SaleTopicRemarkDTO> list;

    public List<SaleTopicRemarkDTO> getList() {
        return list;
    }

    public void setList(List<SaleTopicRemarkDTO> list) {
        this.list = list;
    }

}
