/*
 * Extends WdtReturnData with a list of WdtLogisticsAckError entries; the list is returned exactly
 * as it was set, null included.
 */
package com.bravero.webser.mall.opt.erp.wangdiantong;

import java.util.List;

public class WdtLogisticsAckReturnData extends WdtReturnData {
    private List<WdtLogisticsAckError> errors;

    public List<WdtLogisticsAckError> getErrors() {
        return errors;
    }

    public void setErrors(List<WdtLogisticsAckError> errors) {
        this.errors = errors;
    }
}
