/*
 * Holds the display fields of one sale coupon, copied from SaleCouponData and its MallCouponModel,
 * either when built or later through update. Null fee, mid and condition become 0, null dates keep
 * the current value, and text fields are copied as they are.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallCouponModel;
import com.dw.btime.dto.mall.sale.SaleCouponData;
import com.dw.btime.view.Common;

import java.util.Date;

public class MallCouponDataItem extends Common.Item {
    public long fee;
    public long mid;
    public long condition;
    public Date startTime;
    public Date endTime;
    public String title;
    public String des;
    public String useTitle;
    public boolean receive;

    /**
     * The type goes to Common.Item. With null data, every field keeps its Java default: 0, null or
     * false.
     */
    public MallCouponDataItem(int type, SaleCouponData data) {
        super(type);
        if (data != null) {
            MallCouponModel model = data.getModel();
            if (model != null) {
                if (model.getFee() != null) {
                    fee = model.getFee();
                } else {
                    fee = 0;
                }
                if (model.getMid() != null) {
                    mid = model.getMid();
                } else {
                    mid = 0;
                }
                if (model.getCondition() != null) {
                    condition = model.getCondition();
                } else {
                    condition = 0;
                }
                // Dates are only set when present, so a null date stays null here but keeps its
                // old value during update.
                if (model.getStartTime() != null) {
                    startTime = model.getStartTime();
                }
                if (model.getEndTime() != null) {
                    endTime = model.getEndTime();
                }
                title = model.getTitle();
                des = model.getDes();
                useTitle = model.getUseTitle();
            }
            // receive is read from the data even when the model is null.
            receive = data.isReceive();
        }
    }

    /**
     * Applies the same copying rules to an existing item so it can be refreshed in place. Null
     * data changes nothing, and a null model only updates receive. Numbers reset to 0 and strings
     * take null, but dates keep their old values.
     */
    public void update(SaleCouponData data) {
        if (data != null) {
            MallCouponModel model = data.getModel();
            if (model != null) {
                if (model.getFee() != null) {
                    fee = model.getFee();
                } else {
                    fee = 0;
                }
                if (model.getMid() != null) {
                    mid = model.getMid();
                } else {
                    mid = 0;
                }
                if (model.getCondition() != null) {
                    condition = model.getCondition();
                } else {
                    condition = 0;
                }
                if (model.getStartTime() != null) {
                    startTime = model.getStartTime();
                }
                if (model.getEndTime() != null) {
                    endTime = model.getEndTime();
                }
                title = model.getTitle();
                des = model.getDes();
                useTitle = model.getUseTitle();
            }
            receive = data.isReceive();
        }
    }
}
