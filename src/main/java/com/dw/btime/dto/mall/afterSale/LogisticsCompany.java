/*
 * Getter-only pair of a company string and its code, both null until populated.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class LogisticsCompany implements Serializable {

    private static final long serialVersionUID = 1L;

    private String company;

    public String getCompany() {
        return company;
    }

    private String code;

    public String getCode() {
        return code;
    }
}
