/*
 * Response extending CommonRes that lists LogisticsCompany entries. The getter returns the stored
 * list itself, or null.
 */
package com.dw.btime.dto.mall.afterSale;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LogisticsCompanyRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<LogisticsCompany> logisticsCompanies;

    public List<LogisticsCompany> getLogisticsCompanies() {
        return logisticsCompanies;
    }
}
