/*
 * Logistics entry with epcnCode, a logistics company string, an invoice number, a send time and a
 * remark, tied to a gid. Every field has a setter, but only gid has a getter, so gid is the only
 * value this class hands back.
 */
package com.dw.btime.dto.mall.afterSale;

import java.util.Date;
import java.io.Serializable;

public class Logistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private String epcnCode;

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

    private String logisticsCompany;

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    private String invoiceNo;

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    private Date sendTime;

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    private String remark;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private Long gid;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }
}
