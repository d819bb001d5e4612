/*
 * Holds one mall shipping address as a list item. It is filled from a MallAddress by the
 * constructor and refreshed in place by update.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallAddress;
import com.dw.btime.view.Common;

import java.util.Date;

public class MallAddressItem extends Common.Item {

    public MallAddressItem(MallAddress info, int pos) {
        super(pos);
        // A null info leaves every field at its Java default (0, false, null). Id, uid and status
        // are copied only when non-null. A null isDefault becomes false, and jsonData and the two
        // timestamps are copied as given, nulls included.
        if (info != null) {
            if (info.getId() != null) {
                aid = info.getId();
            }
            if (info.getUid() != null) {
                uid = info.getUid();
            }
            if (info.getIsDefault() != null) {
                isDefault = info.getIsDefault();
            }else {
                isDefault = false;
            }
            if (info.getStatus() != null) {
                status = info.getStatus();
            }
            jsonData = info.getJsonData();
            createTime = info.getCreateTime();
            updateTime = info.getUpdateTime();
        }
    }

    /**
     * Uses the same copy rules as the constructor, so null id, uid or status keep their previous
     * values. isSelected is never touched, so a row's selection survives an update.
     */
    public void update(MallAddress info) {
        if (info != null) {
            if (info.getId() != null) {
                aid = info.getId();
            }
            if (info.getUid() != null) {
                uid = info.getUid();
            }
            if (info.getIsDefault() != null) {
                isDefault = info.getIsDefault();
            }else {
                isDefault = false;
            }
            if (info.getStatus() != null) {
                status = info.getStatus();
            }
            jsonData = info.getJsonData();
            createTime = info.getCreateTime();
            updateTime = info.getUpdateTime();
        }
    }

    public long aid;
    public long uid;
    public int status;
    public boolean isDefault;
    public String jsonData;
    public boolean isSelected = false;
    public Date createTime;
    public Date updateTime;
}
