/*
 * List item of a given type that copies title, URL and buyer name from an InvoiceStatusInfo; with
 * null info all three stay null.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.InvoiceStatusInfo;
import com.dw.btime.view.Common;

public class InvoiceItem extends Common.Item {
    public InvoiceItem(int type, InvoiceStatusInfo info) {
        super(type);

        if (info != null) {
            title = info.getTitle();
            url = info.getUrl();
            user = info.getInvoiceBuyerName();
        }
    }

    public String title;
    public String url;
    public String user;
}
