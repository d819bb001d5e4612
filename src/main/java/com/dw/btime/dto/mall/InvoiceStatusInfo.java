/*
 * Serializable invoice status view holding a title, a buyer name and a url string. Each is
 * read-only here and null when absent.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class InvoiceStatusInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String invoiceBuyerName;

    public String getInvoiceBuyerName() {
        return invoiceBuyerName;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
