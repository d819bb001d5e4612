/*
 * Holds the display fields of one shipment package for a list row, copied from a PackageData DTO.
 * The constructor delegates to update, so building and refreshing follow the same rules. The
 * getters and setters expose each field without further checks.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.express.ItemInfo;
import com.dw.btime.dto.mall.express.PackageData;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class PackageDataItem extends BaseItem {
    private String icon;
    private String statusStr;
    private String invoiceNoInfoStr;
    private String expressInfoStr;
    private List<ItemInfo> itemInfoList;
    private String itemNumStr;
    private String url;
    private long eid;

    /**
     * A null packageData leaves all fields at their defaults, with eid 0.
     */
    public PackageDataItem(int itemType, PackageData packageData) {
        super(itemType);
        update(packageData);
    }

    /**
     * A null DTO is ignored. eid keeps its old value when the DTO has none, and itemInfoList is
     * replaced only by a non-empty list, so an update without items keeps the previous ones. Every
     * other field is overwritten, even with null.
     */
    public void update(PackageData packageData) {
        if (packageData == null)
            return;
        if (packageData.getEid() != null) {
            eid = packageData.getEid();
        }
        icon = packageData.getIcon();
        statusStr = packageData.getStatusStr();
        invoiceNoInfoStr = packageData.getInvoiceNoInfoStr();
        expressInfoStr = packageData.getExpressInfoStr();
        List<ItemInfo> items = packageData.getItemInfoList();
        // The DTO's list is stored by reference, not copied.
        if (items != null && items.size() > 0) {
            itemInfoList = items;
        }
        itemNumStr = packageData.getItemNumStr();
        url = packageData.getUrl();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getInvoiceNoInfoStr() {
        return invoiceNoInfoStr;
    }

    public void setInvoiceNoInfoStr(String invoiceNoInfoStr) {
        this.invoiceNoInfoStr = invoiceNoInfoStr;
    }

    public String getExpressInfoStr() {
        return expressInfoStr;
    }

    public void setExpressInfoStr(String expressInfoStr) {
        this.expressInfoStr = expressInfoStr;
    }

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    /**
     * Unlike update, this setter accepts null or an empty list.
     */
    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public String getItemNumStr() {
        return itemNumStr;
    }

    public void setItemNumStr(String itemNumStr) {
        this.itemNumStr = itemNumStr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getEid() {
        return eid;
    }

    public void setEid(long eid) {
        this.eid = eid;
    }
}
