/*
 * Getter-only summary of one package: its eid, an icon, status text, invoice number text, express
 * text, the items inside as ItemInfo entries, an item count string and a url. Counts and statuses
 * arrive as ready-made strings, so itemNumStr is not derived from itemInfoList here.
 */
package com.dw.btime.dto.mall.express;

import java.util.List;
import java.io.Serializable;

public class PackageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long eid;

    public Long getEid() {
        return eid;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String statusStr;

    public String getStatusStr() {
        return statusStr;
    }

    private String invoiceNoInfoStr;

    public String getInvoiceNoInfoStr() {
        return invoiceNoInfoStr;
    }

    private String expressInfoStr;

    public String getExpressInfoStr() {
        return expressInfoStr;
    }

    private List<ItemInfo> itemInfoList;

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    private String itemNumStr;

    public String getItemNumStr() {
        return itemNumStr;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
