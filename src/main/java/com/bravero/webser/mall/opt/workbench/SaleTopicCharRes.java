/*
 * Returns topic statistics on top of CommonRes as two arrays of SaleTopicStaticsDTO, one held in
 * listDay and one in listHour.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;

/**专题统计数据返回类-LIST格式
 */
public class SaleTopicCharRes extends CommonRes {
    /**
     * The fixed serial version keeps serialized forms readable across builds as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID      = -3329850023873785609L;
    /**
     * The arrays are stored and returned as given, so a caller can change their elements in place.
     */
    private SaleTopicStaticsDTO[] listDay;
    private SaleTopicStaticsDTO[] listHour;

    public SaleTopicStaticsDTO[] getListDay() {
        return listDay;
    }

    public void setListDay(SaleTopicStaticsDTO[] listDay) {
        this.listDay = listDay;
    }

    public SaleTopicStaticsDTO[] getListHour() {
        return listHour;
    }

    public void setListHour(SaleTopicStaticsDTO[] listHour) {
        this.listHour = listHour;
    }
}
